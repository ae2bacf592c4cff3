/*
 * Presents a yes/no or true/false question as two mutually exclusive radio buttons and keeps the
 * choice in the loaded benchmark's results. showState copies a stored answered result into the
 * buttons. Each click stores the selection through saveState and raises a data-changed event, and
 * clearState erases both the stored answer and the selection. stateChanged gates saveState: it
 * becomes true once showState, clearState or a click runs with a writable benchmark, and false for
 * a read-only one.
 */
package melnenor.application.ocil;

import com.melnenor.benchmarks.OcilBenchmark;
import com.melnenor.benchmarks.OcilQuestion;
import com.melnenor.benchmarks.OcilResults;
import com.melnenor.benchmarks.OcilTestAction;
import com.melnenor.benchmarks.QuestionResult;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JRadioButton;

public class PanelResponseBoolean extends PanelQuestionDetail {
  private boolean stateChanged = false;
  private ButtonGroup buttonGroup = new ButtonGroup();
  private OcilTestAction testAction;
  private final JRadioButton radioButtonTrue = new JRadioButton();
  private final JRadioButton radioButtonFalse = new JRadioButton();
  
  /**
   * The true/false subtype labels the choices True/False; any other subtype with a question uses
   * Yes/No.
   */
  public PanelResponseBoolean(OcilTestAction ocilTestAction) {
		super();
		testAction = ocilTestAction;
		try {
		  jbInit();
		  // jbInit has already set the True/False labels, so they are replaced only when a
		  // question is present; with no question the defaults stay.
		  if (testAction != null) {
			  OcilQuestion q = testAction.getQuestion();
			  if (q != null) {
			  	if (q.getSubType() == OcilQuestion.SUBTYPE_TRUEFALSE) {
				  radioButtonTrue.setText("True");
				  radioButtonFalse.setText("False");
			  	}
			  	else {
					radioButtonTrue.setText("Yes");
					radioButtonFalse.setText("No");
				}
			  }
		  }
		}
		catch (Throwable e) {
			e.printStackTrace();
		}
  }

  public boolean didStateChange() {
	  return stateChanged;
  }
  
  public void showState() {
	  if (testAction == null)
		  return;
	  OcilQuestion q = testAction.getQuestion();
	  if (q == null)
		  return;
	  OcilBenchmark bm = OcilBenchmark.getLoadedBenchmark(testAction);
	  if (bm == null)
		  return;
	  if (bm.isReadOnly()) {
		  stateChanged = false;
		  return;
	  }
	  // This is set before any click, so a later setHidden(true) saves whatever selection the
	  // buttons hold.
	  stateChanged = true;
	  OcilResults or = bm.getResults();
	  if (or == null)
		  return;
	  QuestionResult qr = or.getQuestionResult(q);
	  // Only an answered result changes the buttons; otherwise the current selection is left as it
	  // is.
	  if (qr == null || qr.getResultTypeValue() != OcilResults.RESULT_TYPE_ANSWERED)
		  return;
	  boolean b = qr.getBooleanAnswer();
	  if (b)
	  	radioButtonTrue.setSelected(true);
	  else
	  	radioButtonFalse.setSelected(true);
	}

	public void clearState() {
	  if (testAction == null)
		  return;
	  OcilQuestion q = testAction.getQuestion();
	  if (q == null)
		  return;
	  OcilBenchmark bm = OcilBenchmark.getLoadedBenchmark(testAction);
	  if (bm == null)
		  return;
	  if (bm.isReadOnly()) {
		  stateChanged = false;
		  return;
	  }
	  stateChanged = true;
	  OcilResults or = bm.getResults();
	  if (or == null)
		  return;
	  QuestionResult qr = or.getQuestionResult(q);
	  if (qr == null)
		  return;
	  // Both the stored answer and the button selection are cleared, so a following saveState with
	  // nothing selected writes no answer.
	  qr.clearAnswer();
	  buttonGroup.clearSelection();
	}

	// If a benchmark has been loaded, we write the question
	// state into its results set.
	//
	public void saveState() {
	  if (!stateChanged)
		  return;
	  if (testAction == null)
		  return;
	  OcilQuestion q = testAction.getQuestion();
	  if (q == null)
		  return;
	  OcilBenchmark bm = OcilBenchmark.getLoadedBenchmark(testAction);
	  if (bm == null)
		  return;
	  if (bm.isReadOnly()) {
		  System.out.println("This benchmark is marked read-only.");
		  stateChanged = false;
		  return;
	  }
	  OcilResults or = bm.getResults();
	  if (or == null)
		  return;
	  // Creates the result entry if it is missing. When neither button is selected, the entry
	  // exists but no answer is set on it.
	  QuestionResult qr = or.getOrCreateQuestionResult(q);
	  if (qr == null)
		  return;
	  if (radioButtonTrue.isSelected())
		  qr.setBooleanAnswer(true);
	  else if (radioButtonFalse.isSelected())
		  qr.setBooleanAnswer(false);
	}

  private void jbInit() throws Exception {
	GridBagLayout gridBagLayout = new GridBagLayout();
	gridBagLayout.rowHeights = new int[2];
	this.setLayout(gridBagLayout);
    GridBagConstraints gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
    gridBagConstraints.weightx = 1.0;
    gridBagConstraints.insets = new Insets(15, 15, 0, 0);
    gridBagConstraints.gridy = 0;
    gridBagConstraints.gridx = 0;
    this.add(radioButtonTrue, gridBagConstraints);
    radioButtonTrue.addActionListener(new RadioButtonTrueActionListener());
    // Both buttons join one ButtonGroup, so selecting one deselects the other.
    buttonGroup.add(radioButtonTrue);
    radioButtonTrue.setText("True");
    GridBagConstraints gridBagConstraints_1 = new GridBagConstraints();
    gridBagConstraints_1.anchor = GridBagConstraints.NORTHWEST;
    // weighty 1.0 on the second row takes the spare height, keeping both buttons at the top left.
    gridBagConstraints_1.weighty = 1.0;
    gridBagConstraints_1.weightx = 1.0;
    gridBagConstraints_1.insets = new Insets(5, 15, 5, 15);
    gridBagConstraints_1.gridy = 1;
    gridBagConstraints_1.gridx = 0;
    this.add(radioButtonFalse, gridBagConstraints_1);
    radioButtonFalse.addActionListener(new RadioButtonFalseActionListener());
    buttonGroup.add(radioButtonFalse);
    radioButtonFalse.setText("False");

  }


  
  private class RadioButtonTrueActionListener implements ActionListener {
    public void actionPerformed(ActionEvent event) {
		radioButtonTrue_actionPerformed(event);
    }
  }

  private class RadioButtonFalseActionListener implements ActionListener {
    public void actionPerformed(ActionEvent e) {
		radioButtonFalse_actionPerformed(e);
    }
  }

  /**
   * Every click saves at once and then raises EVENT_DATA_CHANGED, so listeners see the answer
   * already stored.
   */
  private void answerChanged() {
	  stateChanged = true;
	  saveState();
	  GlobalEventManager.notifyEvent(EventListener.EVENT_DATA_CHANGED);
  }
  
  protected void radioButtonTrue_actionPerformed(ActionEvent event) {
	  answerChanged();
  }
  
  protected void radioButtonFalse_actionPerformed(ActionEvent e) {
	  answerChanged();
  }
}
