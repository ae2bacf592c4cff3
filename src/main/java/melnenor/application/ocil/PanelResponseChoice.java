/*
 * Shows a question's choices as radio buttons and keeps the chosen choice id in the loaded
 * benchmark's results. showState rebuilds the buttons from the question's choice group, then
 * selects the question's default answer and, after that, any answer already stored. When a button
 * is clicked, its listener sets the stateChanged flag and calls saveState, which writes the
 * selected id to the question result. The flag is shared by all these steps: saveState does
 * nothing while it is false, and it goes back to false after a successful write or when the
 * benchmark is read-only.
 */
package melnenor.application.ocil;

import com.melnenor.benchmarks.OcilBenchmark;
import com.melnenor.benchmarks.OcilChoiceGroup;
import com.melnenor.benchmarks.OcilQuestion;
import com.melnenor.benchmarks.OcilResults;
import com.melnenor.benchmarks.OcilTestAction;
import com.melnenor.benchmarks.QuestionResult;
import com.melnenor.utilities.XmlTools;

import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import org.jdom.Element;

public class PanelResponseChoice extends PanelQuestionDetail {
  /**
   * Replaced with a new group on every showState, so buttons from an earlier build cannot stay
   * linked to the new ones.
   */
  private ButtonGroup buttonGroup = new ButtonGroup();
  private OcilTestAction testAction;
  private final JPanel panelButtons = new JPanel();
  private final JPanel shoveLeft = new JPanel();
  private final JPanel shoveUp = new JPanel();
  private ActionListener changeListener;

  public PanelResponseChoice(OcilTestAction ocilTestAction) {
    super();
    try {
      jbInit();
      testAction = ocilTestAction;
    } catch(Throwable e) {
      e.printStackTrace();
    }
  }

  /**
   * Returns the number of choice buttons currently shown.
   */
  public int getButtonCount() {
    return panelButtons.getComponentCount();
  }
  
  /**
   * Maps each choice id to its button. A duplicate id replaces the earlier entry, so only the
   * later button can be reported by getResponseId or restored from a stored answer.
   */
  private final Hashtable buttonCollection = new Hashtable();

  /**
   * Falls back to a fixed placeholder when the panel has no test action.
   */
  public String getIdentifier( ) {
    if (testAction != null) {
      return testAction.getId();
    }
    return "---";
  } //getIdentifier
  
  /**
   * Builds the buttons anew on each call, so showing the panel again does not add a second set of
   * buttons to the panel and group.
   */
  public void showState() {
    panelButtons.removeAll();
    buttonGroup = new ButtonGroup();
    buttonCollection.clear();
    if (testAction == null) {
      repaint();
      return;
    }
    OcilQuestion q = testAction.getQuestion();
    if (q == null) {
      repaint();
      return;
    }
    OcilChoiceGroup cg = q.getChoiceGroup();
    if (cg == null) {
      repaint();
      return;
    }
    // The default answer is selected first and the stored answer later, and selecting a button in
    // a group deselects the others. So if the default is "c1" and the stored answer is "c2", "c2"
    // ends up selected.
    String defaultRef = q.getDefaultAnswerReference();
    ArrayList list = cg.getChoices();
    if (list != null) {
      Iterator iterator = list.iterator();
      while (iterator.hasNext()) {
        Element item = (Element)iterator.next();
        if (item == null) continue;
        String id = XmlTools.getAttributeValue(item, "id");
        String itemName = item.getValue().trim();
        if (itemName == null) continue;
        JRadioButton rb = new JRadioButton (itemName);
        if (changeListener != null) {
          rb.addActionListener(changeListener);
        }
        buttonGroup.add(rb);
        buttonCollection.put(id, rb);
        if ((defaultRef != null) && 
          (id.equals(defaultRef))) rb.setSelected(true);
        // A "Not Answered" choice is still put in the group and the collection, so a default or
        // stored answer can select it. It is never added to the panel, so it is not displayed and
        // getButtonCount does not count it.
        if (itemName.equalsIgnoreCase("Not Answered")) continue;
        panelButtons.add(rb);
      } //while
    } //if list
    OcilBenchmark bm = OcilBenchmark.getLoadedBenchmark(testAction);
    if (bm != null) {
      QuestionResult qr = bm.getQuestionResult(q);
      if (qr != null) {
        String id = qr.getChoiceAnswer();
        if (id != null) {
          JRadioButton rb = 
            (JRadioButton)buttonCollection.get(id);
          if (rb != null) rb.setSelected(true);
        }
      } //if qr
    } //if bm
    
    repaint();    
  } //showState
  
  /**
   * Set by a button click or by clearState on a writable benchmark; saveState reads it and resets
   * it.
   */
  private boolean stateChanged = false;
  public boolean didStateChange() {
    return stateChanged;
  }
  
  public void clearState() {
    // The selection is cleared before the read-only check, so the buttons are emptied even when no
    // stored answer changes.
    buttonGroup.clearSelection();
    
    if (testAction == null) return;
    OcilQuestion q = testAction.getQuestion();
    if (q == null) return;    
    OcilBenchmark bm = OcilBenchmark.getLoadedBenchmark(testAction);
    if (bm == null) return;
    if (bm.isReadOnly()) {
      stateChanged = false;
      return;      
    }
    
    stateChanged = true;
    OcilResults results = bm.getResults();
    if (results == null) return;
    QuestionResult qr = results.getQuestionResult(q);
    if (qr == null) return;
    qr.clearAnswer();
  }
  
  public String getResponseId() {
    // The group lets at most one button be selected, so the unordered key walk of the Hashtable
    // still finds the single selected id, or returns null when none is selected.
    Enumeration keys = buttonCollection.keys();
    while (keys.hasMoreElements()) {
      String id = (String)keys.nextElement();
      if (id == null) continue;
      JRadioButton rb = (JRadioButton)(buttonCollection.get(id));
      if (rb == null) continue;
      if (rb.isSelected()) return id;      
    }
    return null;    
  }
  
  public void saveState() {
    if (!stateChanged) return;
    if (testAction == null) return;
    OcilQuestion q = testAction.getQuestion();
    if (q == null) return;    
    OcilBenchmark bm = OcilBenchmark.getLoadedBenchmark(testAction);
    if (bm == null) return;
    if (bm.isReadOnly()) {
      stateChanged = false;
      return;      
    }
    OcilResults results = bm.getResults();
    if (results == null) return;
    QuestionResult qr = results.getOrCreateQuestionResult(q);
    if (qr == null) return;
      
    //read current value...
    Enumeration keys = buttonCollection.keys();
    while (keys.hasMoreElements()) {
      String id = (String)keys.nextElement();
      if (id == null) continue;
      JRadioButton rb = (JRadioButton)(buttonCollection.get(id));
      if (rb == null) continue;
      if (rb.isSelected()) {
        //we found the selected item...
        qr.setChoiceAnswer(id);
        stateChanged = false;
        break; //done searching one way or the other
      }
    }        
  }
  
  /**
   * Saves as soon as a button is clicked and then broadcasts a data-changed event, so the answer
   * does not wait for an explicit save.
   */
  private class RadioChoiceActionListener implements ActionListener {
    public void actionPerformed(ActionEvent e) {
      stateChanged = true;
      saveState();
      GlobalEventManager.notifyEvent(EventListener.EVENT_DATA_CHANGED);
    }    
  }
  
  private void jbInit() throws Exception {
    changeListener = new RadioChoiceActionListener();
    
    FlowLayout flowLayout = new FlowLayout();
    flowLayout.setAlignment(FlowLayout.LEFT);
    this.setLayout(flowLayout);
    panelButtons.setName("panelButtons");
    this.add(panelButtons);
    // Zero rows with two columns means two buttons per row and as many rows as needed; five
    // visible choices give three rows.
    panelButtons.setLayout(new GridLayout(0,2));
    shoveLeft.setName("shoveLeft");
    this.add(shoveLeft);
    shoveUp.setName("shoveUp");
    this.add(shoveUp);

  }
}
