/*
 * Shows the details of one questionnaire node from the navigation tree: its title, description and
 * formatted references in three read-only wrapped text areas, plus counts of subtopics, questions
 * and unanswered questions beneath it. jbInit builds the fixed layout once, from the constructor.
 * setCategory is then called with each selected node and rewrites every text area and count label
 * from that node's questionnaire and its descendants. The panel holds no model state of its own,
 * so each call replaces whatever the previous node left behind.
 */
package melnenor.application.ocil;

import com.melnenor.benchmarks.OcilQuestionnaire;
import com.melnenor.benchmarks.OcilReferenceCollection;
import com.melnenor.benchmarks.OcilReferencedTestAction;
import com.melnenor.benchmarks.OcilResults;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Enumeration;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.TitledBorder;
import javax.swing.tree.DefaultMutableTreeNode;

//
// This is the category panel which normally displays on the lower portion
// of the screen when a category is highlighted on the navigation tree.
//
public class PanelCategory extends JPanel {
  private final JTextArea textTopic = new JTextArea();
  /**
   * scrollPane holds textDescription, scrollPane_1 holds textReferences and scrollPaneTopic holds
   * textTopic; the pairing is set up in jbInit.
   */
  private final JScrollPane scrollPane = new JScrollPane();
  private final JScrollPane scrollPaneTopic = new JScrollPane();
  private final JScrollPane scrollPane_1 = new JScrollPane();
  private final JTextArea textDescription = new JTextArea();
  private final JTextArea textReferences = new JTextArea();
  /**
   * Bottom row of the panel, holding the three caption labels and their blue count labels in a
   * two-column grid.
   */
  private final JPanel panel = new JPanel();
  private final JLabel subtopicsLabel = new JLabel();
  private final JLabel labelTopicCount = new JLabel();
  private final JLabel totalQuestionsLabel = new JLabel();
  private final JLabel labelQuestionTotal = new JLabel();
  private final JLabel questionsPendingResponsesLabel = new JLabel();
  private final JLabel labelPending = new JLabel();
  
  /**
   * A failure in jbInit is printed and swallowed, so construction still succeeds and the panel may
   * be left only partly built.
   */
  public PanelCategory() {
    try {
		jbInit();
	}
	catch (Throwable e) {
		e.printStackTrace();
	}
  }

  /**
   * The node's user object must be an OcilReferencedTestAction or null, because it is cast without
   * a type check. The text comes only from the questionnaire of the node itself, while the counts
   * come from the node and every one of its descendants.
   */
  public void setCategory(DefaultMutableTreeNode node) {
	// Null node, null user object and null questionnaire all reset the topic, description,
	// references and all three counts.
	if (node == null) {
		labelTopicCount.setText("0");
		labelQuestionTotal.setText("0");
		labelPending.setText("0");
		textReferences.setText("");
    	textDescription.setText("");
    	textTopic.setText("");

		return;
	}
	else {
		OcilReferencedTestAction ta = (OcilReferencedTestAction)node.getUserObject();
		if (ta == null) {
			labelTopicCount.setText("0");
			labelQuestionTotal.setText("0");
			labelPending.setText("0");
			textReferences.setText("");
	    	textDescription.setText("");
	    	textTopic.setText("");
			
			return;
		}
		OcilQuestionnaire q = ta.getQuestionnaire();
		if (q == null) {
			labelTopicCount.setText("0");
			labelQuestionTotal.setText("0");
			labelPending.setText("0");
			textReferences.setText("");
	    	textDescription.setText("");
	    	textTopic.setText("");
			
			return;
		}
		String s = q.getTitle();
		if (s != null)
			textTopic.setText(s);
		else
			textTopic.setText("");
		s = q.getDescription();
		if (s != null)
			textDescription.setText(s);
		else
			textDescription.setText("");
		// Moves the caret to the start so a long description is shown from its first line rather
		// than scrolled to where the caret last was.
		textDescription.setCaretPosition(0);
		OcilReferenceCollection rc = q.getReferences();
		if (rc != null) {
			textReferences.setText(rc.formatReferences(false));
			textReferences.setCaretPosition(0);
		}
		else
			textReferences.setText("");
	}
	// Iterate children to determine number of subtopics
	// and questions
	                                                                                                                        
	int topics = -1;
    int questions = 0;
    int not_answered = 0;
    // breadthFirstEnumeration yields the node itself first and then every descendant at all
    // depths, not just direct children. topics starts at -1 so the selected questionnaire, counted
    // when it is visited first, is not reported as its own subtopic. For example, a questionnaire
    // with two child questionnaires holding five test actions in all gives -1 + 1 + 2 = 2
    // subtopics and 5 questions.
    Enumeration e = node.breadthFirstEnumeration();
    while (e.hasMoreElements()) {
    	DefaultMutableTreeNode n = (DefaultMutableTreeNode)e.nextElement();
    	if (n == null)
    		continue;
    	OcilReferencedTestAction orta = (OcilReferencedTestAction)n.getUserObject();
    	if (orta == null)
    		continue;
    	int type = orta.getActionType();
    	// Questionnaire nodes count as topics and test actions as questions; any other type adds to
    	// no counter.
    	if (type == OcilReferencedTestAction.ACTION_TYPE_QUESTIONNAIRE)
    		topics++;
    	else if (type == OcilReferencedTestAction.ACTION_TYPE_TEST_ACTION) {
    		questions++;
    		int state = orta.getResponseState();
    		// Only questions whose response state is NOT_TESTED are counted as pending.
    		if (state == OcilResults.RESULT_TYPE_NOT_TESTED)
    			not_answered++;
    	}
    }
    // If neither the node itself nor anything below it is a questionnaire, topics ends at -1, and
    // clamping shows 0 instead.
    if (topics < 0)
    	topics = 0;
    // Counts are written as decimal text; the early returns set all three to zero.
    labelTopicCount.setText(String.valueOf(topics));
    labelQuestionTotal.setText(String.valueOf(questions));
    labelPending.setText(String.valueOf(not_answered));
  }
  
  
  private void jbInit() throws Exception {
	// Components are stacked in four rows of one column: topic, description, references and the
	// count panel.
	GridBagLayout gridBagLayout = new GridBagLayout();
	gridBagLayout.rowHeights = new int[2];
	this.setLayout(gridBagLayout);
    GridBagConstraints gridBagConstraints = new GridBagConstraints();
    // The rows share extra height by weighty 0.3, 0.4, 0.2 and 0.1, so the description grows most
    // when the panel is enlarged.
    gridBagConstraints.weighty = 0.3;
    gridBagConstraints.weightx = 1.0;
    gridBagConstraints.fill = GridBagConstraints.BOTH;
    gridBagConstraints.insets = new Insets(0, 5, 0, 5);
    gridBagConstraints.gridy = 0;
    gridBagConstraints.gridx = 0;
    // The topic area carries its titled border on the text area itself, while description and
    // references put the titled border on their scroll panes.
    scrollPaneTopic.setViewportView(textTopic);
    scrollPaneTopic.setAutoscrolls(true);
    textTopic.setAutoscrolls(false);
    this.add(scrollPaneTopic, gridBagConstraints);
    textTopic.setLineWrap(true);
    textTopic.setWrapStyleWord(true);
    textTopic.setBorder(new TitledBorder(null, " Topic ", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
    textTopic.setEditable(false);
    // Matching the panel background makes the non-editable area read as a label rather than as an
    // input field.
    textTopic.setBackground(this.getBackground());
    GridBagConstraints gridBagConstraints_1 = new GridBagConstraints();
    gridBagConstraints_1.weighty = 0.4;
    gridBagConstraints_1.insets = new Insets(0, 5, 0, 5);
    gridBagConstraints_1.fill = GridBagConstraints.BOTH;
    gridBagConstraints_1.weightx = 1.0;
    gridBagConstraints_1.gridy = 1;
    gridBagConstraints_1.gridx = 0;
    this.add(scrollPane, gridBagConstraints_1);
    scrollPane.setAutoscrolls(true);
    scrollPane.setBorder(new TitledBorder(null, " Description ", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
    scrollPane.setViewportView(textDescription);
    textDescription.setAutoscrolls(false);
    textDescription.setEditable(false);
    textDescription.setWrapStyleWord(true);
    textDescription.setLineWrap(true);
	textDescription.setBackground(this.getBackground());
    GridBagConstraints gridBagConstraints_2 = new GridBagConstraints();
    gridBagConstraints_2.weighty = 0.2;
    gridBagConstraints_2.insets = new Insets(0, 5, 0, 5);
    gridBagConstraints_2.fill = GridBagConstraints.BOTH;
    gridBagConstraints_2.weightx = 1.0;
    gridBagConstraints_2.gridy = 2;
    gridBagConstraints_2.gridx = 0;
    this.add(scrollPane_1, gridBagConstraints_2);
    scrollPane_1.setAutoscrolls(true);
    scrollPane_1.setBorder(new TitledBorder(null, " References ", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
    scrollPane_1.setViewportView(textReferences);
    textReferences.setAutoscrolls(false);
    textReferences.setWrapStyleWord(true);
    textReferences.setEditable(false);
    textReferences.setLineWrap(true);
	textReferences.setBackground(this.getBackground());
    GridBagConstraints gridBagConstraints_3 = new GridBagConstraints();
    // The count panel fills only horizontally and anchors to the top of its row, so it keeps its
    // natural height.
    gridBagConstraints_3.anchor = GridBagConstraints.NORTH;
    gridBagConstraints_3.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints_3.weighty = 0.1;
    gridBagConstraints_3.weightx = 1.0;
    gridBagConstraints_3.gridy = 3;
    gridBagConstraints_3.gridx = 0;
    this.add(panel, gridBagConstraints_3);
    GridBagLayout gridBagLayout_1 = new GridBagLayout();
    gridBagLayout_1.rowHeights = new int[3];
    panel.setLayout(gridBagLayout_1);
    // Caption labels sit in column 0 aligned right and their values in column 1 aligned left, one
    // pair per row.
    GridBagConstraints gridBagConstraints_4 = new GridBagConstraints();
    gridBagConstraints_4.insets = new Insets(0, 15, 2, 0);
    gridBagConstraints_4.anchor = GridBagConstraints.EAST;
    gridBagConstraints_4.gridy = 0;
    gridBagConstraints_4.gridx = 0;
    panel.add(subtopicsLabel, gridBagConstraints_4);
    subtopicsLabel.setText("Subtopics:");
    GridBagConstraints gridBagConstraints_5 = new GridBagConstraints();
    gridBagConstraints_5.anchor = GridBagConstraints.WEST;
    gridBagConstraints_5.insets = new Insets(0, 5, 2, 5);
    gridBagConstraints_5.gridy = 0;
    gridBagConstraints_5.gridx = 1;
    panel.add(labelTopicCount, gridBagConstraints_5);
    labelTopicCount.setForeground(Color.BLUE);
    // This placeholder stays until the first setCategory call replaces it with a number.
    labelTopicCount.setText(" -- ");
    GridBagConstraints gridBagConstraints_6 = new GridBagConstraints();
    gridBagConstraints_6.insets = new Insets(0, 15, 2, 0);
    gridBagConstraints_6.anchor = GridBagConstraints.EAST;
    gridBagConstraints_6.gridy = 1;
    gridBagConstraints_6.gridx = 0;
    panel.add(totalQuestionsLabel, gridBagConstraints_6);
    totalQuestionsLabel.setText("Total Questions:");
    GridBagConstraints gridBagConstraints_7 = new GridBagConstraints();
    gridBagConstraints_7.insets = new Insets(0, 5, 2, 0);
    gridBagConstraints_7.anchor = GridBagConstraints.WEST;
    gridBagConstraints_7.gridy = 1;
    gridBagConstraints_7.gridx = 1;
    panel.add(labelQuestionTotal, gridBagConstraints_7);
    labelQuestionTotal.setForeground(Color.BLUE);
    labelQuestionTotal.setText(" -- ");
    GridBagConstraints gridBagConstraints_8 = new GridBagConstraints();
    gridBagConstraints_8.anchor = GridBagConstraints.EAST;
    // The larger bottom inset leaves a gap beneath the last caption and value pair.
    gridBagConstraints_8.insets = new Insets(0, 0, 15, 0);
    gridBagConstraints_8.gridy = 2;
    gridBagConstraints_8.gridx = 0;
    panel.add(questionsPendingResponsesLabel, gridBagConstraints_8);
    questionsPendingResponsesLabel.setText("Questions Pending Responses:");
    GridBagConstraints gridBagConstraints_9 = new GridBagConstraints();
    gridBagConstraints_9.insets = new Insets(0, 5, 15, 0);
    gridBagConstraints_9.anchor = GridBagConstraints.WEST;
    gridBagConstraints_9.gridy = 2;
    gridBagConstraints_9.gridx = 1;
    panel.add(labelPending, gridBagConstraints_9);
    labelPending.setForeground(Color.BLUE);
    labelPending.setText("0");

  }

}
