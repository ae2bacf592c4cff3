/*
 * Renders each questionnaire tree row as a new panel holding a state icon, an optional colored tag
 * marker and the node's text. The constructor loads the icons once and sets up three shared grid
 * constraints for columns 0, 1 and 2. getTreeCellRendererComponent picks the icon from the node's
 * action type and response state, adds the tag marker for test actions whose result carries a tag,
 * and labels the row with either the reference id or toString, as set by displayReferenceLabels.
 * Selected rows get a light blue-gray background.
 */
package melnenor.application.ocil;

import com.melnenor.benchmarks.OcilReferencedTestAction;
import com.melnenor.benchmarks.OcilResults;
import com.melnenor.benchmarks.OcilTestAction;
import com.melnenor.benchmarks.TestActionResult;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

public class QuestionnaireTreeCellRenderer extends DefaultTreeCellRenderer {
    public QuestionnaireTreeCellRenderer() {
        try {
            // These constraint objects are reused for every row; GridBagLayout copies constraints
            // when a component is added, so later rows do not alter earlier ones.
            iconConstraints.insets = new Insets(5, 5, 5, 5);
            iconConstraints.anchor = GridBagConstraints.WEST;
            iconConstraints.fill = GridBagConstraints.NONE;
            iconConstraints.weighty = 0;
            iconConstraints.weightx = 0;
            iconConstraints.gridy = 0;
            iconConstraints.gridx = 0;
            // This later insets assignment replaces the one above, leaving 2 px top and bottom and
            // 5 px on the left.
            iconConstraints.insets = new Insets(2, 5, 2, 0);

            tagConstraints.insets = new Insets(5, 5, 5, 5);
            tagConstraints.anchor = GridBagConstraints.WEST;
            tagConstraints.fill = GridBagConstraints.NONE;
            tagConstraints.weighty = 0;
            tagConstraints.weightx = 0;
            tagConstraints.gridy = 0;
            tagConstraints.gridx = 1;
            tagConstraints.insets = new Insets(2, 5, 2, 0);

            textConstraints.weighty = 0;
            textConstraints.anchor = GridBagConstraints.WEST;
            // Only the text column stretches (weightx 1, horizontal fill), so the icon and tag
            // columns keep their natural width.
            textConstraints.fill = GridBagConstraints.HORIZONTAL;
            textConstraints.weightx = 1;
            textConstraints.gridx = 2;
            textConstraints.gridy = 0;
            textConstraints.insets = new Insets(2, 5, 2, 5);

            // getResource returns null for a missing image and ImageIcon then throws; the catch
            // below prints it, and every icon after the failing one stays null.
            questionClear = new ImageIcon(getClass().getResource("/melnenor/images/circle_light.png"));
            questionPartial = new ImageIcon(getClass().getResource("/melnenor/images/partial.png"));
            questionDone = new ImageIcon(getClass().getResource("/melnenor/images/check.png"));
            groupExpanded = new ImageIcon(getClass().getResource("/melnenor/images/minus.png"));
            groupCollapsed = new ImageIcon(getClass().getResource("/melnenor/images/plus.png"));

            flags[0] = new ImageIcon(getClass().getResource("/melnenor/images/redball.png"));
            flags[1] = new ImageIcon(getClass().getResource("/melnenor/images/blueball.png"));
            flags[2] = new ImageIcon(getClass().getResource("/melnenor/images/yellowball.png"));
            flags[3] = new ImageIcon(getClass().getResource("/melnenor/images/greenball.png"));
            flags[4] = new ImageIcon(getClass().getResource("/melnenor/images/cyanball.png"));
        } catch (Exception s) {
            s.printStackTrace();
        }
    }

    /**
     * Only cells rendered after this call use the new choice.
     */
    public void displayReferenceLabels ( boolean asReference ) {
        labelAsReference = asReference;
    }

    public Component getTreeCellRendererComponent(
            JTree tree,
            Object value,
            boolean sel,
            boolean expanded,
            boolean leaf,
            int row,
            boolean hasFocus) {

        // A new panel and new labels are built on every call rather than reusing one component.
        JPanel jp = new JPanel();
        jp.setLayout(new GridBagLayout());

        try {
            jp.setBackground(Color.white);
            jp.setMinimumSize(new Dimension(200, 0));

            JLabel labelIcon = new JLabel();
            JLabel labelText = new JLabel();

            jp.add(labelIcon, iconConstraints);
            jp.add(labelText, textConstraints);

            labelIcon.setBackground(Color.white);
            labelText.setFont(new Font("SansSerif", Font.PLAIN, 12));

            labelIcon.setOpaque(false);
            labelText.setOpaque(false);
            setOpaque(true);

            // The node must be a DefaultMutableTreeNode whose user object is an
            // OcilReferencedTestAction or null; otherwise the cast throws, the exception is
            // printed and the bare white panel is returned.
            DefaultMutableTreeNode treenode = (DefaultMutableTreeNode) value;
            OcilReferencedTestAction action = (OcilReferencedTestAction) treenode.getUserObject();

            if (action!=null) {
                // Group nodes show the minus icon when expanded or when they are a leaf with
                // nothing to expand, and show plus only when collapsed with children.
                if (action.getType()==OcilReferencedTestAction.ACTION_TYPE_QUESTIONNAIRE) {
                    if (expanded) labelIcon.setIcon(groupExpanded);
                    else if (leaf) labelIcon.setIcon(groupExpanded);
                    else labelIcon.setIcon(groupCollapsed);
                }
                else {
                    int status = action.getResponseState();
                    // ANSWERED shows done, PARTIAL partial, and any other state shows the empty
                    // circle.
                    if (status == OcilResults.RESULT_TYPE_ANSWERED) labelIcon.setIcon(questionDone);
                    else if (status == OcilResults.RESULT_TYPE_PARTIAL) labelIcon.setIcon(questionPartial);
                    else labelIcon.setIcon(questionClear);

                    // Tags are read only for test actions; other non-group types get just the
                    // state icon.
                    if (action.getType()==OcilReferencedTestAction.ACTION_TYPE_TEST_ACTION) {
                        OcilTestAction ta = action.getTestAction();
                        if (ta!=null) {
                            TestActionResult tar = ta.getTestActionResult();
                            if (tar != null) {
                               String tag = tar.getTag();
                               if (tag != null){
                                   JLabel labelTag = new JLabel();
                                   jp.add(labelTag, tagConstraints);
                                   // Tags "2" to "5" pick flags[1] to flags[4], so tag "3" gives
                                   // flags[2]; "1" or any other unmatched value falls back to
                                   // flags[0].
                                   if (tag.equals("2")) labelTag.setIcon(flags[1]);
                                   else if (tag.equals("3")) labelTag.setIcon(flags[2]);
                                   else if (tag.equals("4")) labelTag.setIcon(flags[3]);
                                   else if (tag.equals("5")) labelTag.setIcon(flags[4]);
                                   else labelTag.setIcon(flags[0]);
                                   labelTag.setOpaque(false);
                               }
                            }
                        }
                    }
                }
                if ( labelAsReference ) labelText.setText(action.getReferenceId());
                else labelText.setText(action.toString());

                // The tooltip always uses toString, so the full text stays reachable while
                // reference ids are displayed.
                jp.setToolTipText(action.toString());
            }

            // Selection recolors the whole panel; unselected rows only set label colors, and the
            // panel keeps the white set above.
            if (sel) {
                jp.setBackground(colorSelected);
                jp.setForeground(Color.darkGray);
            }
            else {
                labelText.setBackground(Color.white);
                labelText.setForeground(Color.DARK_GRAY);
            }

        } catch (Exception s) {
            s.printStackTrace();
        }

        return jp;
    }

    /**
     * Set by displayReferenceLabels; false by default, meaning rows show the action's toString.
     */
    private boolean labelAsReference;

    private ImageIcon questionClear;
    private ImageIcon questionPartial;
    private ImageIcon questionDone;
    private ImageIcon groupExpanded;
    private ImageIcon groupCollapsed;
    /**
     * Five tag markers, indexed by tag value where a test action's result tag is read.
     */
    private ImageIcon[] flags = new ImageIcon[5];
    private Color colorSelected = new Color(220, 220, 250);
    private final GridBagConstraints iconConstraints = new GridBagConstraints();
    private final GridBagConstraints tagConstraints = new GridBagConstraints();
    private final GridBagConstraints textConstraints = new GridBagConstraints();
}
