/*
 * Builds a scrolling dashboard of QuestionnaireSummaryPanel rows: one for the whole navigation
 * tree, followed by one for each direct child of the tree root. The rows are rebuilt from root
 * each time the panel is made visible. setNavigationRoot and clearAll only empty the list, so a
 * new root's rows appear on the next setVisible(true) or showCategoryStatistics call. root and
 * frame are passed unchanged to every summary panel created.
 */
package melnenor.application.ocil;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Enumeration;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.tree.DefaultMutableTreeNode;

// This panel, the top-level "dashboard", provides summary statistics
// for each top-level category of questions, beneath a summary
// for the whole survey.
//
public class PanelDashboard extends JPanel {
  private DefaultMutableTreeNode root;
  private OcilContainer frame;
  private final JPanel panel = new JPanel();
  private final JLabel benchmarkDashboardLabel = new JLabel();
  private final JScrollPane scrollPane = new JScrollPane();
  /**
   * Only this view's children are replaced on each rebuild; the header label and the scroll pane
   * stay in place.
   */
  private final JPanel panelView = new JPanel();	// JViewPort "view" panel
  
  public PanelDashboard(DefaultMutableTreeNode treeRoot, OcilContainer af) {
	try {
	  root = treeRoot;
	  frame = af;
	  jbInit();
	}
	catch (Throwable e) {
		e.printStackTrace();
	}
  }

  /**
   * Rebuilding before super.setVisible makes the rows reflect the tree's current answers every
   * time the dashboard is shown, while hiding does no extra work.
   */
  public void setVisible(boolean v) {
	if (v) {
		showCategoryStatistics();
		paintAll(this.getGraphics());
	}
	super.setVisible(v);
  }

  public void setNavigationRoot(DefaultMutableTreeNode treeRoot) {
	clearAll();
	root = treeRoot;
  }
  
  // Rebuilds the summary panels; called when the panel is made visible
  //
  public void showCategoryStatistics() {
  	clearAll();
	if (root == null)
		return;
    int index = 0;
    Enumeration e = root.children();
    if (e == null)
    	return;
	// A root with no children gets no rows at all, not even the whole-tree row.
	if (e.hasMoreElements()) {
		// Add panel for "whole tree"
		    QuestionnaireSummaryPanel sp = new QuestionnaireSummaryPanel(root, frame);
			if (CurrentSettings.ActiveBenchmark != null)
				sp.setTitle(CurrentSettings.ActiveBenchmark.getTitle());
			else
				sp.setTitle("Entire Survey");
	    	GridBagConstraints gridBagConstraintsRoot = new GridBagConstraints();
	    	gridBagConstraintsRoot.gridx = 0;
	    	gridBagConstraintsRoot.gridy = index++;
	    	gridBagConstraintsRoot.insets = new Insets(5, 5, 0, 5);
	    	gridBagConstraintsRoot.fill = GridBagConstraints.HORIZONTAL;
	    	gridBagConstraintsRoot.weightx = 1.0;
	    	gridBagConstraintsRoot.weighty = 0.0;
	    	gridBagConstraintsRoot.anchor = GridBagConstraints.NORTHWEST;
	    	panelView.add(sp, gridBagConstraintsRoot);
		// Child rows take gridy 1, 2 and so on after the whole-tree row at 0. With three children
		// that is rows 1 to 3, and only the last gets weighty 1.0, so it absorbs the leftover
		// height and keeps the rows packed at the top. continue jumps to the while test, so a null
		// child is skipped without ending the loop.
		do {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode)e.nextElement();
			if (node == null)
				continue;
			sp = new QuestionnaireSummaryPanel(node, frame);
			GridBagConstraints gridBagConstraints_1 = new GridBagConstraints();
			gridBagConstraints_1.gridx = 0;
			gridBagConstraints_1.gridy = index++;
			gridBagConstraints_1.insets = new Insets(5, 5, 0, 5);
			gridBagConstraints_1.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints_1.weightx = 1.0;
			gridBagConstraints_1.anchor = GridBagConstraints.NORTHWEST;
			if (!e.hasMoreElements())
				gridBagConstraints_1.weighty = 1.0;
			panelView.add(sp, gridBagConstraints_1);
		} while (e.hasMoreElements());
	}
  }

  private void jbInit() throws Exception {
	GridBagLayout gridBagLayout = new GridBagLayout();
	gridBagLayout.rowHeights = new int[2];
	this.setLayout(gridBagLayout);
    GridBagConstraints gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.insets = new Insets(15, 5, 5, 5);
    gridBagConstraints.weightx = 1.0;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.gridx = 0;
    this.add(panel, gridBagConstraints);
    panel.setLayout(new GridBagLayout());
    panel.add(benchmarkDashboardLabel, new GridBagConstraints());
    benchmarkDashboardLabel.setFont(new Font("", Font.PLAIN, 18));
    benchmarkDashboardLabel.setText("Survey Dashboard");
    GridBagConstraints gridBagConstraints_1 = new GridBagConstraints();
    gridBagConstraints_1.fill = GridBagConstraints.BOTH;
    gridBagConstraints_1.weighty = 1.0;
    gridBagConstraints_1.weightx = 1.0;
    gridBagConstraints_1.gridy = 1;
    gridBagConstraints_1.gridx = 0;
    this.add(scrollPane, gridBagConstraints_1);
    scrollPane.setViewportView(panelView);
    panelView.setLayout(new GridBagLayout());

  }
  
  public void clearAll() {
  	try {
    	// Any exception from removing or repainting is ignored.
    	panelView.removeAll();
    	paintAll(this.getGraphics());
  	}
  	catch (Exception e) {
  	}
  }
  
}
