/*
 * A JTree built on a given tree model that creates a JMultiLineToolTip for each of its tooltips.
 */
package melnenor.application.ocil;

import javax.swing.JToolTip;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeModel;

import melnenor.tools.swing.JMultiLineToolTip;

public class BenchmarkTree extends JTree
{
public BenchmarkTree(DefaultTreeModel tm)
{
	super(tm);
}
	
public JToolTip createToolTip() 
{
	return new JMultiLineToolTip();
  }

}
