package melnenor.application.ocil;

import com.melnenor.benchmarks.OcilBenchmark;
import com.melnenor.benchmarks.OcilReferencedTestAction;
import com.melnenor.benchmarks.Generator;
import com.melnenor.utilities.FileTools;
import com.melnenor.utilities.PersonalSettings;
import com.melnenor.utilities.XmlTools;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.JProgressBar;
import javax.swing.border.TitledBorder;
import javax.swing.text.JTextComponent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.jdom.Element;

/** Shared set-up for the tests: survey copies, the frame and its tree. */
class Fixtures
{
	/**
	 * Runs once, when the class is first used. Every test here touches Fixtures before it opens a
	 * frame, so no frame starts with the default update settings.
	 */
	static
	{
		// No test reaches the default update site: the source is a closed port on this machine.
		PersonalSettings.setStringSetting("AutoUpdate", "UseDefault", "false");
		PersonalSettings.setStringSetting("AutoUpdate", "CustomURL", "http://127.0.0.1:9/");
	}

	/** A fresh folder under target/ for one test. */
	static File tempDir(String name)
	{
		// The nanoTime suffix gives each call its own folder, so repeated runs and tests that pass
		// the same name never share files.
		File dir = new File("target/test-work/" + name + "-" + System.nanoTime());
		dir.mkdirs();
		// Relative to the working directory, which is also where copyTemplate reads the templates
		// from.
		return dir.getAbsoluteFile();
	}

	/** A working copy of a template from the application directory. */
	static File copyTemplate(String template, File dir, String name)
	{
		File copy = new File(dir, name);
		// The template name resolves against the working directory, so the tests must run from the
		// application directory.
		FileTools.copyFile(new File(template), copy);
		return copy;
	}

	/** Opens a survey file the way Resume does, in a new frame. */
	static ApplicationFrame open(File survey)
	{
		ApplicationFrame frame = new ApplicationFrame();
		// Global state: with several frames open, the survey opened last is the current one.
		CurrentSettings.surveyFile = survey;
		OcilBenchmark bm = OcilBenchmark.Load(survey);
		// A copy under target/ lies below the application directory. Such a survey can count as
		// installed and read-only, so it is made writable here for the tests to save.
		bm.setReadOnly(false);
		frame.setBenchmark(bm);
		return frame;
	}

	/**
	 * Watcher threads started by whenShown. They are used from the test thread only and cleared by
	 * close.
	 */
	private static final ArrayList watchers = new ArrayList();

	/** Disposes a window and stops watching for dialogs that never came. */
	static void close(Component window)
	{
		// Interrupting ends a watcher in its sleep. Without this, a watcher whose dialog never
		// came could answer a dialog in the next test.
		for (int i = 0; i < watchers.size(); i++)
			((Thread) watchers.get(i)).interrupt();
		watchers.clear();
		// Null is allowed, for a test that failed before it opened a window. The watchers are
		// still stopped.
		if (window == null)
			return;
		if (window instanceof EventListener)
			GlobalEventManager.removeListener((EventListener) window);
		((java.awt.Window) window).dispose();
	}

	/**
	 * Searches the children in pre-order and returns the first match; the parent itself is not
	 * tested. Returns null when nothing matches.
	 */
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
		// Null when the window holds no tree, and then root() throws.
		return (BenchmarkTree) find(window, BenchmarkTree.class);
	}

	static DefaultMutableTreeNode root(Container window)
	{
		return (DefaultMutableTreeNode) tree(window).getModel().getRoot();
	}

	/** The tree node of a test action or questionnaire by its id. */
	static DefaultMutableTreeNode node(Container window, String id)
	{
		// depthFirstEnumeration is post-order, so children are visited before their parents. The
		// first node with the id wins.
		Enumeration e = root(window).depthFirstEnumeration();
		while (e.hasMoreElements())
		{
			DefaultMutableTreeNode n = (DefaultMutableTreeNode) e.nextElement();
			// Every user object must be an OcilReferencedTestAction or null; another type throws
			// here. A null id that is not found gives null, and action() and select() then throw.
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
		// Calling the key listeners directly reaches the code a released down arrow would, without
		// a shown or focused window.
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
		// Only an exact text match counts; null if no button has it.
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
			// Each character is put at the end whatever the caret was. Typing "abc" and then "d"
			// gives "abcd".
			field.setCaretPosition(field.getDocument().getLength());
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
			// The title must match exactly. For a scroll pane the view is returned rather than the
			// pane itself, so callers get the framed content.
			if (box.getBorder() instanceof TitledBorder && title.equals(((TitledBorder) box.getBorder()).getTitle()))
				return box instanceof JScrollPane ? ((JScrollPane) box).getViewport().getView() : box;
		}
		return null;
	}

	/** Stores a profile in the settings, as Profile Manager's Save does. */
	static Element storeProfile(String id, String first, String last)
	{
		SurveyProfile sp = new SurveyProfile(new Element("profile"));
		sp.setIdentifier(id);
		sp.setFirstName(first);
		sp.setLastName(last);
		Element profile = sp.commit();
		// Each call appends, so the same id stored twice gives two entries. Saving makes the
		// profile visible to any new ApplicationFrame.
		PersonalSettings.getSection("profiles").addContent(profile);
		PersonalSettings.save();
		return profile;
	}

	/** Records a profile as an author of a survey file, as saving with that profile does. */
	static void addAuthor(File survey, String profileId)
	{
		OcilBenchmark bm = OcilBenchmark.Load(survey);
		Generator g = bm.getGenerator();
		// Only the identifier text is given. Opening the file relies on this record to make that
		// profile active, as startWithFileThenSaveWritesThatFile checks.
		g.updateAuthor(profileId, null, null, null, "Profile Identifier: " + profileId);
		XmlTools.writeXmlDocument(bm.getRootElement(), survey);
	}

	/** What to do with a dialog once it shows. */
	interface DialogAction
	{
		void act(JDialog dialog) throws Exception;
	}

	/**
	 * Waits in the background for a dialog holding a component of the given type and acts on it on
	 * the event thread, so the test can call the method that shows it. A dialog that does not come
	 * within ten seconds is left alone.
	 */
	static void whenShown(final Class type, final DialogAction action)
	{
		Thread watcher = new Thread()
		{
			public void run()
			{
				// Polls every 50 ms for up to ten seconds.
				long end = System.currentTimeMillis() + 10000;
				while (System.currentTimeMillis() < end)
				{
					Window[] windows = Window.getWindows();
					for (int i = 0; i < windows.length; i++)
					{
						final Window w = windows[i];
						// Matches a dialog that is of the type itself, such as ProfileManager, or
						// one that holds such a component. Only showing dialogs count.
						if (w instanceof JDialog && w.isShowing() && (type.isInstance(w) || find((JDialog) w, type) != null))
						{
							// An option pane resets its value when the event of its showing is
							// handled, so the answer is given only after that event is queued.
							try { Thread.sleep(100); } catch (InterruptedException e) { return; }
							try
							{
								// The showing call is modal and blocks the test thread. The event
								// thread keeps running inside the modal loop, so the action runs
								// there, as Swing requires.
								SwingUtilities.invokeAndWait(new Runnable() { public void run() {
									// If the action fails, the dialog is disposed so the modal
									// call returns and the test does not hang.
									try { action.act((JDialog) w); } catch (Exception e) { e.printStackTrace(); w.dispose(); }
								} });
							}
							catch (Exception e)
							{
								e.printStackTrace();
							}
							// One watcher handles one dialog; a second dialog needs a second
							// whenShown.
							return;
						}
					}
					try { Thread.sleep(50); } catch (InterruptedException e) { return; }
				}
			}
		};
		// A daemon, so a watcher still waiting does not keep the JVM alive.
		watcher.setDaemon(true);
		// Registered before start, so close can always interrupt it.
		watchers.add(watcher);
		watcher.start();
	}

	/** Picks a file in the next file chooser; a null file cancels it. */
	static void choose(final File file)
	{
		// A throwaway array for callers that don't need the folder.
		choose(file, new File[1]);
	}

	/** As choose, noting the folder the chooser opened in. */
	static void choose(final File file, final File[] openedIn)
	{
		whenShown(JFileChooser.class, new DialogAction() { public void act(JDialog d) {
			JFileChooser chooser = (JFileChooser) find(d, JFileChooser.class);
			// Read before a file is set, so this is the folder the chooser opened in, not the
			// folder of the chosen file.
			openedIn[0] = chooser.getCurrentDirectory();
			if (file == null)
			{
				chooser.cancelSelection();
				return;
			}
			// The file need not exist and may lack an extension, as "mysurvey" does.
			chooser.setSelectedFile(file);
			chooser.approveSelection();
		} });
	}

	/** Answers the next option pane with one of its options, e.g. JOptionPane.YES_OPTION. */
	static void answer(final int option)
	{
		// Setting the value closes the pane's dialog, and the showing call returns this option.
		whenShown(JOptionPane.class, new DialogAction() { public void act(JDialog d) {
			((JOptionPane) find(d, JOptionPane.class)).setValue(Integer.valueOf(option));
		} });
	}

	/** Closes the next dialog holding a component of the type with its window's close box. */
	static void closeWhenShown(Class type)
	{
		whenShown(type, new DialogAction() { public void act(JDialog d) {
			// The same event the close box sends. An option pane then reports CLOSED_OPTION, and a
			// chooser returns no file.
			d.dispatchEvent(new WindowEvent(d, WindowEvent.WINDOW_CLOSING));
		} });
	}

	/** Picks a stored profile in the next Profile Manager and presses Use Selected. */
	static void useProfile(final String id)
	{
		whenShown(ProfileManager.class, new DialogAction() { public void act(JDialog d) {
			JComboBox combo = (JComboBox) find(d, JComboBox.class);
			// Items are matched by toString, and the last match wins. With no match the selection
			// is left as it was, and Use Selected is still pressed.
			for (int i = 0; i < combo.getItemCount(); i++)
				if (id.equals(combo.getItemAt(i).toString()))
					combo.setSelectedIndex(i);
			button(d, "Use Selected").doClick();
		} });
	}
}
