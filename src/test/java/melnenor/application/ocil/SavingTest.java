/*
 * Tests starting, creating, saving and importing surveys through ApplicationFrame. Each check
 * reloads the written file with OcilBenchmark. Dialogs the frame will show are answered beforehand
 * by Fixtures watchers, so calls that open a chooser or an option pane return without a user. A
 * few tests read or call private or static members directly. The frame field is closed after each
 * test.
 */
package melnenor.application.ocil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import com.melnenor.benchmarks.OcilBenchmark;
import com.melnenor.benchmarks.OcilQuestion;
import com.melnenor.benchmarks.OcilTestAction;
import com.melnenor.utilities.FileTools;
import com.melnenor.utilities.XmlTools;

import java.awt.Frame;
import java.io.File;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;
import javax.swing.tree.DefaultMutableTreeNode;

import org.jdom.Element;

import org.junit.After;
import org.junit.Test;

public class SavingTest
{
	private ApplicationFrame frame;

	@After
	public void tearDown()
	{
		Fixtures.close(frame);
	}

	/**
	 * Loads the file fresh from disk and returns the question's result as text, or null when it
	 * has none. For example, clicking "Yes" on testaction:1 reads back as "True" for question:1.
	 */
	private static String answer(File survey, String question)
	{
		OcilBenchmark bm = OcilBenchmark.Load(survey);
		OcilQuestion q = bm.getQuestionByReference(question);
		return q.getQuestionResult() == null ? null : q.getQuestionResult().toString();
	}

	@Test
	public void startWithFileThenSaveWritesThatFile()
	{
		File survey = Fixtures.copyTemplate("hsr-ocil-std.xml", Fixtures.tempDir("start"), "started.xml");
		Fixtures.storeProfile("Starter", "Sam", "Start");
		// Records the profile as an author of the file; starting with -f must then make it the
		// active profile.
		Fixtures.addAuthor(survey, "Starter");
		ApplicationFrame.main(new String[] { "-f", survey.getPath() });
		Frame[] frames = Frame.getFrames();
		// main opens a new frame, taken here as the last one Frame.getFrames returns.
		frame = (ApplicationFrame) frames[frames.length - 1];
		assertEquals("Questionnaire: started.xml", frame.getTitle());
		assertEquals("Starter", CurrentSettings.ActiveProfile.getAttributeValue("id"));
		Fixtures.select(frame, "ocil:hsr:testaction:1");
		((JRadioButton) Fixtures.button(Fixtures.panel(frame, "ocil:hsr:testaction:1"), "Yes")).doClick();
		// Goes through the Save button rather than calling save directly.
		Fixtures.button(frame, "Save").doClick();
		assertEquals("True", answer(survey, "ocil:hsr:question:1"));
	}

	@Test
	public void newSurveyNamedWithoutXmlGetsTheProfileAndAnAttachmentFolder() throws Exception
	{
		Fixtures.storeProfile("Newcomer", "Nel", "Newman");
		File dir = Fixtures.tempDir("new");
		frame = new ApplicationFrame();
		// Two watchers wait at once, each for its own dialog type: the profile manager and the
		// file chooser.
		Fixtures.useProfile("Newcomer");
		// The chosen name has no .xml. The survey must be written as mysurvey.xml, and the
		// attachment folder must be the name without the extension.
		Fixtures.choose(new File(dir, "mysurvey"));
		frame.newSurvey("standard");
		File survey = new File(dir, "mysurvey.xml");
		assertEquals(survey, CurrentSettings.surveyFile);
		assertTrue(survey.isFile());
		assertEquals(new File(dir, "mysurvey").getPath(), CurrentSettings.getAttachmentDirectory());
		assertEquals("Questionnaire: mysurvey.xml", frame.getTitle());
		OcilBenchmark bm = OcilBenchmark.Load(survey);
		assertEquals("Security Rule Self-Assessment (Standard)", bm.getTitle());
		// The user element of the results must hold the profile's last name.
		assertEquals("Newman", bm.getResults().getUserElement().getChildTextTrim("name", bm.getRootElement().getNamespace()));
		SelectQuestionnairePanel resume = new SelectQuestionnairePanel(null);
		// Selecting the survey's row fills the panel's labels. These are joined with "|", so
		// "Newman" must match one whole label.
		ResumeListTest.row(resume.table, survey);
		ArrayList labels = Fixtures.all(resume, JLabel.class, new ArrayList());
		String shown = "";
		for (int i = 0; i < labels.size(); i++)
			shown += ((JLabel) labels.get(i)).getText() + "|";
		assertTrue("the Resume list shows the assessor: " + shown, shown.contains("|Newman|"));
	}

	@Test
	public void closingNewsOverwriteBoxKeepsTheExistingSurvey()
	{
		Fixtures.storeProfile("Keeper", "Kim", "Keep");
		// An enterprise survey is the target of a new standard one. Closing the overwrite box must
		// leave its length and title as they were.
		File survey = Fixtures.copyTemplate("hsr-ocil-ent.xml", Fixtures.tempDir("overwrite"), "kept.xml");
		long length = survey.length();
		frame = new ApplicationFrame();
		Fixtures.useProfile("Keeper");
		Fixtures.choose(survey);
		Fixtures.closeWhenShown(JOptionPane.class);
		frame.newSurvey("standard");
		assertEquals(length, survey.length());
		assertEquals("Security Rule Self-Assessment (Enterprise)", OcilBenchmark.Load(survey).getTitle());
	}

	@Test
	public void startWithAMissingFileOpensTheEmptyWindow()
	{
		File missing = new File(Fixtures.tempDir("missing"), "gone.xml");
		ApplicationFrame.main(new String[] { "-f", missing.getPath() });
		Frame[] frames = Frame.getFrames();
		frame = (ApplicationFrame) frames[frames.length - 1];
		// A missing file leaves the title without its name and the tree with no children.
		// Constructing a frame with the path must do the same.
		assertFalse(frame.getTitle().contains("gone.xml"));
		assertEquals(0, Fixtures.root(frame).getChildCount());
		Fixtures.close(frame);
		frame = new ApplicationFrame(missing.getPath(), false);
		assertEquals(0, Fixtures.root(frame).getChildCount());
	}

	/** The survey is built before the window shows, so the event thread never creates results beside it. */
	@Test
	public void startWithAFlaggedSurveyShowsItBuiltAndSavesOneResultPerTestAction() throws Exception
	{
		File survey = Fixtures.copyTemplate("hsr-ocil-std.xml", Fixtures.tempDir("starts"), "flagged.xml");
		Fixtures.storeProfile("Flagger", "Fay", "Flag");
		Fixtures.addAuthor(survey, "Flagger");
		// Sets the tag "2" on every test action result and saves before starting.
		OcilBenchmark bm = OcilBenchmark.Load(survey);
		bm.setReadOnly(false);
		List actions = bm.getTestActions();
		for (int i = 0; i < actions.size(); i++)
			((OcilTestAction) actions.get(i)).getTestActionResult().setTag("2");
		bm.save(survey);
		// Frames that existed before main are excluded. The watcher records the root's child count
		// of the first new ApplicationFrame seen showing, or leaves -1 if none shows within ten
		// seconds.
		final List before = Arrays.asList(Frame.getFrames());
		final int[] shown = { -1 };
		Thread watcher = new Thread() { public void run() {
			for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.yield())
			{
				Frame[] frames = Frame.getFrames();
				for (int i = 0; i < frames.length; i++)
					if (frames[i] instanceof ApplicationFrame && frames[i].isShowing() && !before.contains(frames[i]))
					{
						shown[0] = Fixtures.root(frames[i]).getChildCount();
						return;
					}
			}
		} };
		watcher.start();
		ApplicationFrame.main(new String[] { "-f", survey.getPath() });
		Frame[] frames = Frame.getFrames();
		frame = (ApplicationFrame) frames[frames.length - 1];
		// Joined so shown[0] is read only after the watcher has finished.
		watcher.join();
		assertEquals(2, shown[0]);
		frame.save();
		Element results = XmlTools.getChildElement(OcilBenchmark.Load(survey).getRootElement(), "results");
		// After saving, there must be exactly one test_action_result per test action.
		assertEquals(actions.size(), XmlTools.getChildren(XmlTools.getChildElement(results, "test_action_results"), "test_action_result").size());
	}

	@Test
	public void saveAndSaveAsStoreTheLastCharacterTyped()
	{
		File survey = Fixtures.copyTemplate("hsr-ocil-std.xml", Fixtures.tempDir("typed"), "typed.xml");
		frame = Fixtures.open(survey);
		Fixtures.select(frame, "ocil:hsr:testaction:5");
		JTextArea answer = (JTextArea) Fixtures.find(Fixtures.panel(frame, "ocil:hsr:testaction:5"), JTextArea.class);
		// Key listeners hear each key before it is inserted, so the last character typed reaches
		// only the field. Save must still store "abc", and the later "d" must reach the copy as
		// "abcd".
		Fixtures.type(answer, "abc");
		frame.save();
		assertEquals("abc", answer(survey, "ocil:hsr:question:5"));
		Fixtures.type(answer, "d");
		File copy = new File(survey.getParentFile(), "copy.xml");
		Fixtures.choose(copy);
		frame.saveAs();
		assertEquals("abcd", answer(copy, "ocil:hsr:question:5"));
	}

	@Test
	public void saveAsOfAnImportedReadOnlySurveyWritesAWritableCopy()
	{
		File dir = Fixtures.tempDir("import");
		File survey = Fixtures.copyTemplate("hsr-ocil-std.xml", dir, "imported.xml");
		Fixtures.storeProfile("Importer", "Ida", "Import");
		Fixtures.addAuthor(survey, "Importer");
		frame = new ApplicationFrame();
		Fixtures.choose(survey);
		frame.importSurvey();
		// The copied survey lies under the working directory, so the import opens it read-only.
		// Save As to "copy" must write copy.xml and clear that flag.
		assertTrue("under the application directory", CurrentSettings.ActiveBenchmark.isReadOnly());
		File copy = new File(dir, "copy.xml");
		Fixtures.choose(new File(dir, "copy"));
		frame.saveAs();
		assertTrue(copy.isFile());
		assertFalse(CurrentSettings.ActiveBenchmark.isReadOnly());
		assertEquals("Questionnaire: copy.xml", frame.getTitle());
	}

	@Test
	public void namesMadeTwelveHoursApartDiffer() throws Exception
	{
		Field f = ApplicationFrame.class.getDeclaredField("dateFormatter");
		f.setAccessible(true);
		// The private static formatter is read by reflection. Times of 9:00 and 21:00 on one day
		// must format differently.
		SimpleDateFormat format = (SimpleDateFormat) f.get(null);
		Calendar c = Calendar.getInstance();
		c.set(2026, 0, 5, 9, 0, 0);
		String morning = format.format(c.getTime());
		c.set(Calendar.HOUR_OF_DAY, 21);
		assertNotSame(morning, format.format(c.getTime()));
		assertFalse(morning.equals(format.format(c.getTime())));
	}

	@Test
	public void onlyFilesBelowTheApplicationDirectoryCountAsInstalled() throws Exception
	{
		// The frame is closed straight away; only isInInstallDirectory is used.
		ApplicationFrame f = new ApplicationFrame();
		Fixtures.close(f);
		File here = new File(".").getCanonicalFile();
		// The folder named as the working directory plus "-data" shares its path prefix but is not
		// below it, so a file there must not count.
		File sibling = new File(here.getPath() + "-data");
		File outside = new File(sibling, "survey.xml");
		sibling.mkdirs();
		try
		{
			FileTools.copyFile(new File("hsr-ocil-std.xml"), outside);
			assertFalse(f.isInInstallDirectory(outside));
			assertTrue(f.isInInstallDirectory(new File("hsr-ocil-std.xml")));
		}
		finally
		{
			outside.delete();
			sibling.delete();
		}
	}

	@Test
	public void surveyInAFolderWithAHashReopensWithItsAnswers()
	{
		// A '#' in the folder name; the answer must still be saved and read back.
		File dir = new File(Fixtures.tempDir("hash"), "a#b");
		File survey = Fixtures.copyTemplate("hsr-ocil-std.xml", dir, "survey.xml");
		frame = Fixtures.open(survey);
		Fixtures.select(frame, "ocil:hsr:testaction:1");
		((JRadioButton) Fixtures.button(Fixtures.panel(frame, "ocil:hsr:testaction:1"), "No")).doClick();
		frame.save();
		assertEquals("False", answer(survey, "ocil:hsr:question:1"));
	}

	@Test
	public void copyingAnAttachmentFolderOntoItselfKeepsItsFiles()
	{
		File dir = Fixtures.tempDir("self");
		File file = Fixtures.copyTemplate("hsr-ocil-std.xml", dir, "kept.xml");
		long length = file.length();
		// Copying a folder onto itself through "/." must succeed and leave the file's length
		// unchanged.
		assertTrue(FileTools.copyDirectory(dir.getPath(), dir.getPath() + "/."));
		assertEquals(length, file.length());
	}

	@Test
	public void reportFoFileIsNamedAfterTheReport()
	{
		File dir = Fixtures.tempDir("foname");
		frame = Fixtures.open(Fixtures.copyTemplate("hsr-ocil-std.xml", dir, "survey.xml"));
		// The FO file for report.pdf must be named report.xml.
		File fo = ReportFormatter.generateReport("ALL", new File(dir, "report.pdf"), null, Fixtures.root(frame));
		assertEquals("report.xml", fo.getName());
	}

	@Test
	public void previousFromANestedFirstSectionGoesToTheQuestionBeforeIt()
	{
		frame = Fixtures.open(Fixtures.copyTemplate("hsr-ocil-std.xml", Fixtures.tempDir("previous"), "survey.xml"));
		// From the nested questionnaire:2, Previous must land on testaction:2.
		Fixtures.select(frame, "ocil:hsr:questionnaire:2");
		frame.previousQuestion();
		DefaultMutableTreeNode selected = (DefaultMutableTreeNode) Fixtures.tree(frame).getLastSelectedPathComponent();
		assertNotNull(selected);
		assertEquals("ocil:hsr:testaction:2", ((com.melnenor.benchmarks.OcilReferencedTestAction) selected.getUserObject()).getId());
	}

	@Test
	public void aSaveAsThatCannotWriteKeepsTheChangesUnsaved() throws Exception
	{
		File dir = Fixtures.tempDir("unwritten");
		frame = Fixtures.open(Fixtures.copyTemplate("hsr-ocil-std.xml", dir, "survey.xml"));
		Fixtures.select(frame, "ocil:hsr:testaction:1");
		((JRadioButton) Fixtures.button(Fixtures.panel(frame, "ocil:hsr:testaction:1"), "Yes")).doClick();
		File taken = new File(dir, "taken.xml");
		// A folder named taken.xml stands where the file should go. The error box is closed, and
		// unsavedChanges must stay true.
		taken.mkdirs();
		Fixtures.choose(taken);
		Fixtures.closeWhenShown(JOptionPane.class);
		frame.saveAs();
		Field unsaved = ApplicationFrame.class.getDeclaredField("unsavedChanges");
		unsaved.setAccessible(true);
		assertTrue(unsaved.getBoolean(frame));
	}

	@Test
	public void importingAFileThatIsNotASurveyKeepsTheOpenOne() throws Exception
	{
		File dir = Fixtures.tempDir("notasurvey");
		frame = Fixtures.open(Fixtures.copyTemplate("hsr-ocil-std.xml", dir, "survey.xml"));
		String title = frame.getTitle();
		// Well-formed XML that is not a survey. The import's option pane is closed, and the title
		// and the two top-level tree nodes must stay.
		File notes = new File(dir, "notes.xml");
		java.io.FileWriter w = new java.io.FileWriter(notes);
		w.write("<notes/>");
		w.close();
		Fixtures.choose(notes);
		Fixtures.closeWhenShown(JOptionPane.class);
		frame.importSurvey();
		assertEquals(title, frame.getTitle());
		assertEquals(2, Fixtures.root(frame).getChildCount());
	}

	@Test
	public void closingTheSaveAsBoxChoosesNothing()
	{
		SurveySaveAs box = new SurveySaveAs(null, "Save the survey");
		box.setFile(new File(Fixtures.tempDir("saveasbox"), "survey.xml"));
		// Shutting the chooser's window by its close box must leave no destination.
		Fixtures.closeWhenShown(JFileChooser.class);
		box.setVisible(true);
		assertNull(box.getDestination());
	}
}
