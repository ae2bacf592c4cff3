/*
 * Edits a whole-number answer to a question and keeps it in the loaded benchmark's results.
 * showState copies the stored number into a formatted text field, and clearState blanks both the
 * field and the stored answer. Each typed key sets stateChanged, calls saveState and broadcasts a
 * data-changed event. saveState reads the number with the shared integer format and stores it, or
 * clears the answer when the text is blank or has no number. A read-only benchmark stops all three
 * state methods before they touch the results.
 */
package melnenor.application.ocil;

import com.melnenor.benchmarks.OcilBenchmark;
import com.melnenor.benchmarks.OcilQuestion;
import com.melnenor.benchmarks.OcilResults;
import com.melnenor.benchmarks.OcilTestAction;
import com.melnenor.benchmarks.QuestionResult;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.text.NumberFormat;
import java.text.ParseException;

import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class PanelResponseNumeric extends PanelQuestionDetail {
  private OcilTestAction testAction;
  /**
   * Must be true for saveState to write. Typing, showState and clearState on a writable benchmark
   * set it; a read-only benchmark resets it.
   */
  private boolean stateChanged = false;
  private final JPanel panelStart = new JPanel();
  private final JPanel panelEnd = new JPanel();
  /**
   * Integer format for the field, so a committed value is limited to whole numbers; digits are
   * not grouped, so the stored text reads back as a number.
   */
  private final NumberFormat nf = NumberFormat.getIntegerInstance();
  private final JLabel labelStart = new JLabel();
  private final JFormattedTextField textFieldNumber = 
     new JFormattedTextField(nf);
  // Construct the panel.

  public PanelResponseNumeric(OcilTestAction ocilTestAction) {
    super();
    testAction = ocilTestAction;
    nf.setGroupingUsed(false);
    
    try {
      jbInit();
      if (testAction != null) {
        OcilBenchmark bm = 
          OcilBenchmark.getLoadedBenchmark(testAction);
        String question_ref = testAction.getQuestionReference();
        if (question_ref != null) {
          bm.getQuestionVariable(question_ref);
        }
      } //if testAction
    }
    catch(Throwable e) {
      e.printStackTrace();
    }    
  }

  public boolean didStateChange() {
    return stateChanged;
  }
  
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
    // field's text back to the results.
    stateChanged = true;
    OcilResults results = bm.getResults();
    if (results == null) return;
    QuestionResult qr = results.getQuestionResult(q);
    if (qr == null) return;
    // Only a result of the answered type fills the field; any other type, for example a cleared
    // answer, leaves it blank.
    String answer = qr.getResultTypeValue() == OcilResults.RESULT_TYPE_ANSWERED ? "" + qr.getNumericAnswer() : null;
    // The stored number is placed in the field as is, without going through the integer format.
    if (answer != null) textFieldNumber.setText(answer);
    else textFieldNumber.setText("");
  } //showState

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
    // The stored answer is cleared before the field is blanked; when no result exists yet, the
    // method returns and the field keeps its text.
    qr.clearAnswer();
    textFieldNumber.setText("");
  }

  public void saveState() {
    if (!stateChanged) return;
    if (testAction == null) return;
    OcilQuestion q = testAction.getQuestion();
    if (q == null) return;
    OcilBenchmark bm = OcilBenchmark.getLoadedBenchmark(testAction);
    if (bm == null) return;
    if (bm.isReadOnly()) {
      // The flag is reset here so that later calls return at the first check until the panel is
      // marked changed again.
      System.out.println("This benchmark is marked read-only.");
      stateChanged = false;
      return;      
    }
    OcilResults results = bm.getResults();
    if (results == null) return;
    QuestionResult qr = results.getOrCreateQuestionResult(q);
    if (qr == null) return;
    String response = textFieldNumber.getText();
    if (response != null) {
      response = response.trim();
      // Blank input clears the previous answer, so the question is unanswered again. Otherwise
      // only the number that the field's integer format reads from the text is stored; text that
      // it cannot read clears the answer too.
      if (response.length() > 0) {
        try {
          // The format reads whole numbers only and stops at the first character it cannot use, so
          // "12.9" and "12abc" both store "12", while "abc" throws and clears the answer.
          qr.setNumericAnswer(nf.parse(response).toString());
        }
        catch (ParseException e) { qr.clearAnswer(); }
      }
      else qr.clearAnswer();
    }
  } //saveState


  private void jbInit() throws Exception {
    this.setLayout(new GridBagLayout());
    GridBagConstraints gbc =  new GridBagConstraints();
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.weightx = 1.0;
    gbc.gridy = 0;
    // Row 0 stretches across the width and holds the label and the field.
    gbc.gridx = 0;
    this.add(panelStart, gbc);
    panelStart.setLayout(new GridBagLayout());
    GridBagConstraints labelStartGbc =  new GridBagConstraints();
    labelStartGbc.anchor = GridBagConstraints.NORTHEAST;
    labelStartGbc.insets = new Insets(10, 10, 0, 4);
    labelStartGbc.gridy = 0;
    labelStartGbc.gridx = 0;
    panelStart.add(labelStart, labelStartGbc);
    labelStart.setText("Value:");
    
    GridBagConstraints gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.insets = new Insets(10, 0, 0, 15);
    gridBagConstraints.gridy = 0;
    gridBagConstraints.gridx = 1;
    gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
    gridBagConstraints.weightx = 1.0;
    panelStart.add(textFieldNumber, gridBagConstraints);
    // Every typed key saves at once, so the stored answer follows the field without a separate
    // save step.
    textFieldNumber.addKeyListener(new TextFieldNumberKeyListener(this));
    textFieldNumber.setPreferredSize(new Dimension(80, 19));
    GridBagConstraints gbc2 =  new GridBagConstraints();
    gbc2.fill = GridBagConstraints.VERTICAL;
    gbc2.anchor = GridBagConstraints.NORTH;
    
    // The empty panel in row 1 takes all the extra height, which keeps the label and the field at
    // the top.
    gbc2.weighty = 1.0;
    gbc2.gridy = 1;
    gbc2.gridx = 0;
    this.add(panelEnd, gbc2);
    
    
    panelEnd.setLayout(new GridBagLayout());
    
  }
  
  private static class TextFieldNumberKeyListener extends KeyAdapter {
    final PanelResponseNumeric owner;
    private TextFieldNumberKeyListener(PanelResponseNumeric panel) {
      owner = panel;
    }
    
    public void keyTyped(KeyEvent event) {
      owner.textFieldNumber_keyTyped(event);
    }
  }
  
  /**
   * Runs for each typed key: it marks the panel changed, writes through saveState and then tells
   * the rest of the application that data changed.
   */
  protected void textFieldNumber_keyTyped(KeyEvent event) {
    stateChanged = true;
    saveState();
    GlobalEventManager.notifyEvent(EventListener.EVENT_DATA_CHANGED);
  }
  
}
