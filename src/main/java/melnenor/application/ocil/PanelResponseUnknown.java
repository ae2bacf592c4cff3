/*
 * A read-only panel that shows a large notice that the question type is not recognized. Under the
 * notice it shows the test action's element name, or a blank label when there is no test action.
 * It has no answer state of its own.
 */
package melnenor.application.ocil;

import com.melnenor.benchmarks.OcilTestAction;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;

public class PanelResponseUnknown extends PanelQuestionDetail {
  private final JLabel thisQuestionTypeLabel = new JLabel();
  private final JLabel labelType = new JLabel();

  public PanelResponseUnknown(OcilTestAction ocilTestAction) {
    super();
    try {
      jbInit();
      if (ocilTestAction != null) {
        // The element name is shown so that the user can see which test action type the panel
        // could not handle.
        labelType.setText("Type indicator: " + ocilTestAction.getElementName());
      } else labelType.setText(" ");
    }
    catch(Throwable e) {
      e.printStackTrace();
    }
  }

  private void jbInit() throws Exception {
    this.setLayout(new GridBagLayout());
    GridBagConstraints gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.insets = new Insets(10, 0, 0, 0);
    gridBagConstraints.weighty = 0.0;
    gridBagConstraints.anchor = GridBagConstraints.NORTH;
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 0;
    this.add(thisQuestionTypeLabel, gridBagConstraints);
    thisQuestionTypeLabel.setFont(new Font("", Font.PLAIN, 18));
    thisQuestionTypeLabel.setText("This question type is not recognized.");
    GridBagConstraints gridBagConstraints_1 = new GridBagConstraints();
    gridBagConstraints_1.insets = new Insets(5, 0, 0, 0);
    gridBagConstraints_1.anchor = GridBagConstraints.NORTH;
    // The second label takes all the extra height and is anchored north, which keeps both labels
    // at the top of the panel.
    gridBagConstraints_1.weighty = 1.0;
    gridBagConstraints_1.gridy = 1;
    gridBagConstraints_1.gridx = 0;
    this.add(labelType, gridBagConstraints_1);
  }
}
