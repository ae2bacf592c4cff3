package melnenor.application.ocil;

import com.melnenor.benchmarks.OcilBenchmark;
import com.melnenor.benchmarks.OcilReferencedTestAction;
import com.melnenor.utilities.FileTools;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JProgressBar;
import javax.swing.border.TitledBorder;
import javax.swing.text.JTextComponent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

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

	/** Selects a node in the tree the way a key press in the tree does. */
	static void select(Container window, String id)
	{
		BenchmarkTree tree = tree(window);
		tree.setSelectionPath(new TreePath(node(window, id).getPath()));
		KeyListener[] listeners = tree.getKeyListeners();
		for (int i = 0; i < listeners.length; i++)
			listeners[i].keyReleased(new KeyEvent(tree, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0, KeyEvent.VK_DOWN, KeyEvent.CHAR_UNDEFINED));
	}

	/** The answer panel the frame shows for a question. */
	static Container panel(Container window, String id)
	{
		return (Container) ResponsePanelFactory.getPanel(action(window, id).getTestAction());
	}

	/** All components of a type below a container, in order. */
	static ArrayList all(Container parent, Class type, ArrayList found)
	{
		Component[] children = parent.getComponents();
		for (int i = 0; i < children.length; i++)
		{
			if (type.isInstance(children[i]))
				found.add(children[i]);
			if (children[i] instanceof Container)
				all((Container) children[i], type, found);
		}
		return found;
	}

	static AbstractButton button(Container parent, String text)
	{
		ArrayList buttons = all(parent, AbstractButton.class, new ArrayList());
		for (int i = 0; i < buttons.size(); i++)
			if (text.equals(((AbstractButton) buttons.get(i)).getText()))
				return (AbstractButton) buttons.get(i);
		return null;
	}

	/** Types text into a field key by key: the key listeners hear each key before it is inserted. */
	static void type(JTextComponent field, String text)
	{
		KeyListener[] listeners = field.getKeyListeners();
		for (int i = 0; i < text.length(); i++)
		{
			for (int l = 0; l < listeners.length; l++)
				listeners[l].keyTyped(new KeyEvent(field, KeyEvent.KEY_TYPED, System.currentTimeMillis(), 0, KeyEvent.VK_UNDEFINED, text.charAt(i)));
			field.replaceSelection(text.substring(i, i + 1));
		}
	}

	static String progress(Container window)
	{
		return ((JProgressBar) find(window, JProgressBar.class)).getString();
	}

	/** The view of the panel or scroll pane framed with the given title. */
	static Component titled(Container window, String title)
	{
		ArrayList boxes = all(window, JComponent.class, new ArrayList());
		for (int i = 0; i < boxes.size(); i++)
		{
			JComponent box = (JComponent) boxes.get(i);
			if (box.getBorder() instanceof TitledBorder && title.equals(((TitledBorder) box.getBorder()).getTitle()))
				return box instanceof JScrollPane ? ((JScrollPane) box).getViewport().getView() : box;
		}
		return null;
	}
}
