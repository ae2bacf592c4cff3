/*
 * Edits a free-text answer to a question in a wrapping, scrollable text area and keeps it in the
 * loaded benchmark's results. showState loads the stored string, converted with
 * toHumanReadableString, into the area. Each typed key sets stateChanged, calls saveState and
 * broadcasts a data-changed event. saveState trims the text and stores it after toXmlSafeString,
 * or clears the answer when nothing is left. A read-only benchmark stops showState, clearState and
 * saveState before they touch the results.
 */
package melnenor.application.ocil;

import com.melnenor.benchmarks.OcilBenchmark;
import com.melnenor.benchmarks.OcilQuestion;
import com.melnenor.benchmarks.OcilResults;
import com.melnenor.benchmarks.OcilTestAction;
import com.melnenor.benchmarks.QuestionResult;
import com.melnenor.utilities.XmlTools;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.TitledBorder;

public class PanelResponseString extends PanelQuestionDetail {
  private OcilTestAction testAction;
  /**
   * saveState writes only while this is true; showState and clearState on a writable benchmark and
   * each typed key set it.
   */
  private boolean stateChanged = false;
  private final JScrollPane scrollPane = new JScrollPane();
  private final JTextArea textArea = new JTextArea();

  //**===================================
  //** Construct the panel.
  //**===================================
  public PanelResponseString(OcilTestAction ocilTestAction) {
    super();
    testAction = ocilTestAction;
    try {
      jbInit();
    }
    catch(Throwable e) {
      e.printStackTrace();
    }    
  }

  //**===================================
  //** Whether state changed
  //**===================================
  public boolean didStateChange() {
    return stateChanged;
  }
  
  //**===================================
  //** Show state
  //**===================================
  public void showState() {
    if (testAction == null) return;
    OcilQuestion q = testAction.getQuestion();
    if (q == null) return;
    OcilBenchmark bm = OcilBenchmark.getLoadedBenchmark(testAction);
    if (bm == null) return;
    if (bm.isReadOnly()) {
      stateChanged = false;
      return;      
    }
    // Showing the panel on a writable benchmark marks it changed, so a later saveState writes the
    // area's text back.
    stateChanged = true;
    OcilResults results = bm.getResults();
    if (results == null) return;
    QuestionResult qr = results.getQuestionResult(q);
    if (qr == null) return;
    String answer = qr.getStringAnswer();
    if (answer != null) {
      textArea.setText(XmlTools.toHumanReadableString(answer));
    } else textArea.setText("");
    // Puts the caret back at the start so that a long answer is shown from its first line.
    textArea.setCaretPosition(0);
  } //showState

  //**===================================
  //** Clear state
  //**===================================
  public void clearState() {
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
    // The text is blanked only after the stored answer is cleared; when no result exists, the
    // method returns earlier and the area keeps its text.
    textArea.setText("");
  }

  //**===================================
  //** Save the text as the answer
  //**===================================
  public void saveState() {
    if (!stateChanged) return;
    if (testAction == null) return;
    OcilQuestion q = testAction.getQuestion();
    if (q == null) return;
    OcilBenchmark bm = OcilBenchmark.getLoadedBenchmark(testAction);
    if (bm == null) return;
    if (bm.isReadOnly()) {
      System.out.println("This benchmark is marked read-only.");
      // Resets the flag so that later calls return at once until the panel is marked changed
      // again.
      stateChanged = false;
      return;      
    }
    OcilResults results = bm.getResults();
    if (results == null) return;
    QuestionResult qr = results.getOrCreateQuestionResult(q);
    if (qr == null) return;
    String response = textArea.getText();
    if (response != null) {
      response = response.trim();
      // Empty or whitespace-only text clears the answer, so deleting all text leaves the
      // question unanswered.
      if (response.length() > 0) {
        // Leading and trailing whitespace is removed before storing; "  yes  " is stored as "yes".
        qr.setStringAnswer(XmlTools.toXmlSafeString(response));
      }
      else qr.clearAnswer();
    }
  } //saveState

  //**===================================
  //** Layout
  //**===================================
  private void jbInit() throws Exception {
    this.setLayout(new GridBagLayout());
    GridBagConstraints gridBagConstraints = new GridBagConstraints();
    // The scroll pane fills the whole panel in both directions.
    gridBagConstraints.fill = GridBagConstraints.BOTH;
    gridBagConstraints.weighty = 1.0;
    gridBagConstraints.weightx = 1.0;
    this.add(scrollPane, gridBagConstraints);
    scrollPane.setBorder(new TitledBorder(null, " Text Response: ", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
    scrollPane.setViewportView(textArea);
    textArea.addKeyListener(new TextAreaKeyListener(this));
    textArea.setWrapStyleWord(true);
    // With line wrap on, the text area follows the viewport width, so long lines wrap at word
    // boundaries instead of scrolling sideways.
    textArea.setLineWrap(true);
  }
  
  //**===================================
  //** Key listener
  //**===================================
  private static class TextAreaKeyListener extends KeyAdapter {
    final PanelResponseString owner;
    private TextAreaKeyListener(PanelResponseString panel) {
      owner = panel;
    }
    public void keyTyped(KeyEvent event) {
      owner.textArea_keyTyped(event);
    }
  }
  
  /**
   * Runs for each typed key: it marks the panel changed, saves through saveState and notifies the
   * rest of the application that data changed.
   */
  protected void textArea_keyTyped(java.awt.event.KeyEvent event) {
    stateChanged = true;
    saveState();
    GlobalEventManager.notifyEvent(EventListener.EVENT_DATA_CHANGED);
  }
  
}
