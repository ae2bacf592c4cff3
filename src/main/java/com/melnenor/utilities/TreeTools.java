/*
 * Expands or collapses a JTree around a given DefaultMutableTreeNode, either just that node or its
 * whole subtree when full is set. Both methods return quietly on a null tree or node, and swallow
 * any exception the tree throws.
 */
package com.melnenor.utilities;

import java.util.Enumeration;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

public class TreeTools {    
	
	public static void expandNode(JTree tree, DefaultMutableTreeNode level, boolean full) {
		if (tree == null) return;
		if (level == null) return;

		try {
	        TreePath  path = new TreePath(level.getPath());
	        tree.expandPath(path);

	        if (!full) return;
	        
	        // The depth-first enumeration ends with level itself, so a non-leaf level is expanded
	        // a second time; leaves are skipped because they have nothing to open.
	        Enumeration e = level.depthFirstEnumeration();
	        if (e != null) {
		        while(e.hasMoreElements()) {
		        	DefaultMutableTreeNode node = (DefaultMutableTreeNode) e.nextElement();
		        	if (node != null) {
		        		if (!node.isLeaf()) {
					        path = new TreePath(node.getPath());
					        tree.expandPath(path);
		        		}
		        	}
		        }
	        }
    
		} catch (Exception e) { }

        
	}
	
	/**
	 * With full false, no path is collapsed and only a root level gets re-expanded. With full set,
	 * every node in the subtree is collapsed deepest first, level included.
	 */
	public void collapseNode(JTree tree, DefaultMutableTreeNode level, boolean full) {
		if (tree == null) return;
		if (level == null) return;

		try {
	        if (full) {
			    Enumeration e = level.depthFirstEnumeration();
			    if (e != null) {
			        while(e.hasMoreElements()) {
			        	DefaultMutableTreeNode node = (DefaultMutableTreeNode) e.nextElement();
			        	if (node != null) {
				        	TreePath path = new TreePath(node.getPath());	
			        	    tree.collapsePath(path);
			        	}
			        }
			     }
		        }
	        
	        // keep the root's direct children visible
	        if (level.isRoot()) {
	        	expandNode(tree, level, false);
	        }

        
		} catch (Exception e) { }

        
	}
	
		

}
