/*
 * Lets callers ask a container to jump to the first unanswered question, starting from a given
 * tree node.
 */
package melnenor.application.ocil;

import javax.swing.tree.DefaultMutableTreeNode;

public interface OcilContainer {

	public void jumpToFirstUnansweredQuestion(DefaultMutableTreeNode start);

}
