package melnenor.application.ocil;

import com.melnenor.benchmarks.OcilBenchmark;
import com.melnenor.benchmarks.OcilReferencedTestAction;
import com.melnenor.utilities.FileTools;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.util.Enumeration;

import javax.swing.tree.DefaultMutableTreeNode;

/** Shared set-up for the tests: survey copies, the frame and its tree. */
class Fixtures
{
	/** A fresh folder under target/ for one test. */
	static File tempDir(String name)
	{
		File dir = new File("target/test-work/" + name + "-" + System.nanoTime());
		dir.mkdirs();
		return dir.getAbsoluteFile();
	}

	/** A working copy of a template from the application directory. */
	static File copyTemplate(String template, File dir, String name)
	{
		File copy = new File(dir, name);
		FileTools.copyFile(new File(template), copy);
		return copy;
	}

	/** Opens a survey file the way Resume does, in a new frame. */
	static ApplicationFrame open(File survey)
	{
		ApplicationFrame frame = new ApplicationFrame();
		CurrentSettings.surveyFile = survey;
		OcilBenchmark bm = OcilBenchmark.Load(survey);
		bm.setReadOnly(false);
		frame.setBenchmark(bm);
		return frame;
	}

	static void close(Component window)
	{
		if (window == null)
			return;
		if (window instanceof EventListener)
			GlobalEventManager.removeListener((EventListener) window);
		((java.awt.Window) window).dispose();
	}

	static Component find(Container parent, Class type)
	{
		Component[] children = parent.getComponents();
		for (int i = 0; i < children.length; i++)
		{
			if (type.isInstance(children[i]))
				return children[i];
			if (children[i] instanceof Container)
			{
				Component c = find((Container) children[i], type);
				if (c != null)
					return c;
			}
		}
		return null;
	}

	static BenchmarkTree tree(Container window)
	{
		return (BenchmarkTree) find(window, BenchmarkTree.class);
	}

	static DefaultMutableTreeNode root(Container window)
	{
		return (DefaultMutableTreeNode) tree(window).getModel().getRoot();
	}

	/** The tree node of a test action or questionnaire by its id. */
	static DefaultMutableTreeNode node(Container window, String id)
	{
		Enumeration e = root(window).depthFirstEnumeration();
		while (e.hasMoreElements())
		{
			DefaultMutableTreeNode n = (DefaultMutableTreeNode) e.nextElement();
			OcilReferencedTestAction a = (OcilReferencedTestAction) n.getUserObject();
			if (a != null && id.equals(a.getId()))
				return n;
		}
		return null;
	}

	static OcilReferencedTestAction action(Container window, String id)
	{
		return (OcilReferencedTestAction) node(window, id).getUserObject();
	}
}
