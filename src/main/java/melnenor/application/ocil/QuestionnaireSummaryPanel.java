/*
 * Shows a bordered summary of one questionnaire subtree: its title, how many question nodes it
 * holds, how many of those have a response state other than not-tested, and the whole-number
 * percent completed. The constructor stores the tree node and the container, builds the grid
 * layout, then fills in the counts from the tree. showStatistics can be called again later to
 * refresh the figures after responses change. Clicking the jump label hands the same root node to
 * the container's jumpToFirstUnansweredQuestion, and a null root leaves placeholder dashes and a
 * gray jump label.
 */
package melnenor.application.ocil;

import com.melnenor.benchmarks.OcilReferencedTestAction;
import com.melnenor.benchmarks.OcilResults;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Enumeration;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.LineBorder;
import javax.swing.tree.DefaultMutableTreeNode;

public class QuestionnaireSummaryPanel extends JPanel {
    /**
     * Questionnaire subtree whose nodes carry OcilReferencedTestAction user objects; may be null,
     * which showStatistics treats as having no data.
     */
    private DefaultMutableTreeNode root;
    /**
     * Receiver of jump requests; when null, clicks on the jump label do nothing.
     */
    private OcilContainer frame;
    private final JLabel labelTitle = new JLabel();
    private final JLabel questionsLabel = new JLabel();
    private final JLabel labelQuestions = new JLabel();
    private final JLabel answeredLabel = new JLabel();
    private final JLabel labelAnswered = new JLabel();
    private final JLabel labelJump = new JLabel();
    private final JLabel percentCompletedLabel = new JLabel();
    private final JLabel labelPercent = new JLabel();

    public QuestionnaireSummaryPanel(DefaultMutableTreeNode questionnaire, OcilContainer f) {
        super();
        try {
            // root must be assigned before showStatistics runs, because that method reads it.
            root = questionnaire;
            frame = f;
            jbInit();
            showStatistics();
            // jbInit has already made the jump label blue, so this choice must come after it to
            // take effect.
            if (root == null) labelJump.setForeground(Color.gray);
            else labelJump.setForeground(Color.blue);
        }
        catch (Throwable t) {
            // Any failure in layout or counting is printed and leaves a partly built panel instead
            // of failing construction.
            t.printStackTrace();
        }
    }

    /**
     * Recounts from the current tree on every call, so it reflects responses changed since
     * construction; on a null root the percent label keeps whatever text it had.
     */
    public void showStatistics () {
        if (root == null) {
            labelTitle.setText("");
            labelQuestions.setText(" - - ");
            labelAnswered.setText(" - - ");
            return;
        }
        // DefaultMutableTreeNode returns null from toString when its user object is null, which is
        // why a placeholder title is substituted.
        String q = root.toString();
        if (q == null) q = " << no title >> ";
        labelTitle.setText(q);
        int questions=0;
        int not_answered=0;
        // count question nodes and those still unanswered (NOT_TESTED)
        for (Enumeration e = root.breadthFirstEnumeration(); e.hasMoreElements();) {
            // The breadth-first enumeration includes root itself, so a root that is a test action
            // is counted as a question too.
            DefaultMutableTreeNode t = (DefaultMutableTreeNode)e.nextElement();
            if (t == null) continue;
            // Any user object other than an OcilReferencedTestAction makes this cast throw; null
            // user objects are skipped.
            OcilReferencedTestAction orta = (OcilReferencedTestAction)t.getUserObject();
            if (orta == null) continue;
            int type = orta.getActionType();
            // Nodes of other action types are not counted, but their descendants still are,
            // because the enumeration visits the whole subtree.
            if (type==OcilReferencedTestAction.ACTION_TYPE_TEST_ACTION) {
                ++questions;
                int state = orta.getResponseState();
                if (state == OcilResults.RESULT_TYPE_NOT_TESTED) {
                    ++not_answered;
                }
            }
        }
        // Anything not NOT_TESTED counts as answered, including states the tree renderer draws as
        // partial.
        int answered = questions - not_answered;
        labelAnswered.setText(String.valueOf(answered));
        labelQuestions.setText(String.valueOf(questions));
        // With zero questions the division is skipped and the percent label keeps its previous
        // text; integer division truncates, so 2 answered of 3 gives 200/3 = 66, shown as 66%.
        if (questions>0) {
            int percent = (answered*100)/questions;
            labelPercent.setText(percent + "%");
        }
    }

    public void setTitle(String title) {
        if (title!=null) labelTitle.setText(title);
    }

    /**
     * Builds a four-row grid: the title across row 0, caption and value pairs for questions and
     * answered in rows 1 and 2, and in row 3 the percent pair plus the jump link in column 2.
     */
    private void jbInit() throws Exception {
        GridBagLayout gridBagLayout = new GridBagLayout();
        gridBagLayout.rowHeights = new int[5];
        setLayout(gridBagLayout);
        setBorder(new LineBorder(Color.black, 1, false));
        final GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.insets = new Insets(10, 5, 5, 5);
        gridBagConstraints.gridwidth = 4;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        // The title cell stretches horizontally across four columns so long titles use the full
        // panel width.
        gridBagConstraints.weightx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridx = 0;
        add(labelTitle, gridBagConstraints);
        labelTitle.setForeground(new Color(0, 128, 0));

        final GridBagConstraints gridBagConstraints_5 = new GridBagConstraints();
        gridBagConstraints_5.anchor = GridBagConstraints.EAST;
        gridBagConstraints_5.insets = new Insets(0, 30, 0, 0);
        gridBagConstraints_5.gridy = 1;
        gridBagConstraints_5.gridx = 0;
        add(questionsLabel, gridBagConstraints_5);
        questionsLabel.setForeground(Color.DARK_GRAY);
        questionsLabel.setText("Questions:");

        final GridBagConstraints gridBagConstraints_2 = new GridBagConstraints();
        gridBagConstraints_2.insets = new Insets(0, 5, 0, 0);
        gridBagConstraints_2.anchor = GridBagConstraints.WEST;
        gridBagConstraints_2.weightx = 0;
        gridBagConstraints_2.gridy = 1;
        gridBagConstraints_2.gridx = 1;
        add(labelQuestions, gridBagConstraints_2);
        labelQuestions.setText(" -- ");

        final GridBagConstraints gridBagConstraints_3 = new GridBagConstraints();
        gridBagConstraints_3.anchor = GridBagConstraints.NORTHEAST;
        gridBagConstraints_3.weighty = 0;
        gridBagConstraints_3.insets = new Insets(0, 30, 0, 0);
        gridBagConstraints_3.gridy = 2;
        gridBagConstraints_3.gridx = 0;
        add(answeredLabel, gridBagConstraints_3);
        answeredLabel.setForeground(Color.DARK_GRAY);
        answeredLabel.setText("Answered:");

        final GridBagConstraints gridBagConstraints_4 = new GridBagConstraints();
        gridBagConstraints_4.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints_4.insets = new Insets(0, 5, 0, 0);
        gridBagConstraints_4.weighty = 0;
        gridBagConstraints_4.weightx = 0;
        gridBagConstraints_4.gridy = 2;
        gridBagConstraints_4.gridx = 1;
        add(labelAnswered, gridBagConstraints_4);
        labelAnswered.setText(" -- ");

        final GridBagConstraints gridBagConstraints_1 = new GridBagConstraints();
        gridBagConstraints_1.weightx = 1;
        gridBagConstraints_1.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints_1.insets = new Insets(0, 15, 5, 5);
        // This cell carries weightx and weighty of 1, so it absorbs the panel's spare space; with
        // the NORTHWEST anchors the rows stay packed at the top left.
        gridBagConstraints_1.weighty = 1;
        gridBagConstraints_1.gridy = 3;
        gridBagConstraints_1.gridx = 2;
        add(labelJump, gridBagConstraints_1);
        labelJump.setForeground(Color.BLUE);
        // Clicks reach labelJump_mouseClicked through the nested listener; the gray color used for
        // a null root does not remove this listener.
        labelJump.addMouseListener(new LabelJumpMouseListener(this));
        labelJump.setText("Jump to first unanswered question...");
        labelJump.setCursor(new Cursor(Cursor.HAND_CURSOR));

        final GridBagConstraints gridBagConstraints_6 = new GridBagConstraints();
        gridBagConstraints_6.insets = new Insets(0, 10, 5, 0);
        gridBagConstraints_6.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints_6.gridy = 3;
        gridBagConstraints_6.gridx = 0;
        add(percentCompletedLabel, gridBagConstraints_6);
        percentCompletedLabel.setForeground(Color.DARK_GRAY);
        percentCompletedLabel.setText("Percent Completed:");

        final GridBagConstraints gridBagConstraints_7 = new GridBagConstraints();
        gridBagConstraints_7.insets = new Insets(0, 5, 5, 0);
        gridBagConstraints_7.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints_7.gridy = 3;
        gridBagConstraints_7.gridx = 1;
        add(labelPercent, gridBagConstraints_7);
        labelPercent.setText(" - - ");
    }

    /**
     * Static nested listener that holds an explicit panel reference and forwards each click to it.
     */
    private static class LabelJumpMouseListener extends MouseAdapter {
        private LabelJumpMouseListener(QuestionnaireSummaryPanel p) {
            summaryPanel = p;
        }

        public void mouseClicked(MouseEvent arg0) {
            summaryPanel.labelJump_mouseClicked(arg0);
        }

        final QuestionnaireSummaryPanel summaryPanel;
    }

    /**
     * root is passed on as it is, so a null root still reaches the container whenever frame is
     * set.
     */
    protected void labelJump_mouseClicked(MouseEvent arg0) {
        if (frame!=null) frame.jumpToFirstUnansweredQuestion(root);
    }
}
