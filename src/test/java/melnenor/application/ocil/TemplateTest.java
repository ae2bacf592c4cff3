/*
 * Loads each of the two OCIL templates into a fresh ApplicationFrame and checks the tree built
 * from it, then checks how one tree row is drawn. The first test validates each template against
 * ocil-schema.xsd before loading it, so a schema error fails the pass before any tree check runs.
 * It then checks the title, that the root has two children, and that one questionnaire is nested
 * under another. Finally it walks every node to count questions and to collect the response panel
 * classes ResponsePanelFactory returns. The second test renders a single row through the tree's
 * own cell renderer and checks its icon and tooltip.
 */
package melnenor.application.ocil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.melnenor.benchmarks.OcilBenchmark;
import com.melnenor.benchmarks.OcilReferencedTestAction;

import java.io.File;
import java.util.Enumeration;
import java.util.HashSet;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToolTip;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.xml.XMLConstants;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.SchemaFactory;

import org.junit.After;
import org.junit.Test;

public class TemplateTest
{
	/**
	 * Kept in a field so tearDown closes whichever frame the last test, or the last loop pass,
	 * opened.
	 */
	private ApplicationFrame frame;

	@After
	public void tearDown()
	{
		Fixtures.close(frame);
	}

	@Test
	public void bothTemplatesBuildATreeWithEveryQuestionType() throws Exception
	{
		String[] templates = { "hsr-ocil-std.xml", "hsr-ocil-ent.xml" };
		String[] titles = { "Security Rule Self-Assessment (Standard)", "Security Rule Self-Assessment (Enterprise)" };
		// Expected counts of action-type-2 nodes, index-matched to templates: 5 for the standard
		// template, 6 for the enterprise one.
		int[] questions = { 5, 6 };
		for (int t = 0; t < templates.length; t++)
		{
			// Closes the previous pass's frame before the next is opened; on the first pass frame
			// is still null.
			Fixtures.close(frame);
			// A schema violation makes validate throw, failing this pass before the template is
			// loaded.
			SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI).newSchema(new File("ocil-schema.xsd"))
				.newValidator().validate(new StreamSource(new File(templates[t])));
			frame = new ApplicationFrame();
			OcilBenchmark bm = OcilBenchmark.Load(templates[t]);
			assertEquals(titles[t], bm.getTitle());
			frame.setBenchmark(bm);

			DefaultMutableTreeNode root = Fixtures.root(frame);
			assertEquals("top-level sections only", 2, root.getChildCount());
			// The node for questionnaire:2 must have questionnaire:3 as its parent, so nested
			// questionnaires hang below their parent and are not counted among the root's two
			// children.
			DefaultMutableTreeNode child = Fixtures.node(frame, "ocil:hsr:questionnaire:2");
			assertEquals("ocil:hsr:questionnaire:3",
				((OcilReferencedTestAction) ((DefaultMutableTreeNode) child.getParent()).getUserObject()).getId());

			HashSet types = new HashSet();
			int count = 0;
			// The depth-first walk includes the root itself, so nodes with a null user object are
			// skipped.
			Enumeration e = root.depthFirstEnumeration();
			while (e.hasMoreElements())
			{
				OcilReferencedTestAction a = (OcilReferencedTestAction) ((DefaultMutableTreeNode) e.nextElement()).getUserObject();
				if (a == null || a.getActionType() != 2)
					continue;
				count++;
				// The set drops duplicate classes, so the four checks below only require that each
				// panel kind appears at least once in the template.
				types.add(ResponsePanelFactory.getPanel(a.getTestAction()).getClass());
			}
			assertEquals(questions[t], count);
			assertTrue(types.contains(PanelResponseBoolean.class));
			assertTrue(types.contains(PanelResponseChoice.class));
			assertTrue(types.contains(PanelResponseNumeric.class));
			assertTrue(types.contains(PanelResponseString.class));
		}
	}

	@Test
	public void treeRowsShowTheirIcons()
	{
		frame = new ApplicationFrame();
		frame.setBenchmark(OcilBenchmark.Load("hsr-ocil-std.xml"));
		BenchmarkTree tree = Fixtures.tree(frame);
		DefaultMutableTreeNode node = Fixtures.node(frame, "ocil:hsr:testaction:1");
		// Calls the renderer directly with selected false, expanded false, leaf true, row 0 and no
		// focus; the result is cast to a JPanel whose first component is the icon label.
		JPanel row = (JPanel) tree.getCellRenderer().getTreeCellRendererComponent(tree, node, false, false, true, 0, false);
		assertNotNull(((JLabel) row.getComponent(0)).getIcon());
		assertEquals(((OcilReferencedTestAction) node.getUserObject()).toString(), row.getToolTipText());
		JToolTip tip = tree.createToolTip();
		tip.setTipText("one");
		// A two-line tip must be taller than a one-line tip, showing that the tree's tooltip
		// breaks the text at the newline.
		int oneLine = tip.getPreferredSize().height;
		tip.setTipText("one\ntwo");
		assertTrue(tip.getPreferredSize().height > oneLine);
	}
}
