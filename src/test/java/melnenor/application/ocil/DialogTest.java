/*
 * Checks the dialog form of the survey application as a host program uses it. It covers opening a
 * survey by path, choosing the active profile, when File > Save is enabled, and Save As into
 * another folder along with the attachments. It also covers creating a new survey, reports with a
 * profile page, and keeping changes when exit or Save As is cancelled or fails. Each test assigns
 * the dialog field so that tearDown closes it, and chooser and message answers are queued through
 * the fixtures before the action that shows them.
 */
package melnenor.application.ocil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.melnenor.benchmarks.OcilBenchmark;
import com.melnenor.utilities.XmlTools;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;

import melnenor.reporting.fo.Render;

import org.jdom.Element;
import org.junit.After;
import org.junit.Test;

public class DialogTest
{
	private ApplicationDialog dialog;

	@After
	public void tearDown()
	{
		Fixtures.close(dialog);
	}

	/**
	 * First item of the first menu, which the assertions use as File > Save.
	 */
	private JMenuItem menuSave()
	{
		return dialog.getJMenuBar().getMenu(0).getItem(0);
	}

	private void answer(String text)
	{
		((JRadioButton) Fixtures.button(Fixtures.panel(dialog, "ocil:hsr:testaction:1"), text)).doClick();
	}

	@Test
	public void attachBeforeTheFirstSaveThenSaveAsIntoTheFolderBrowsedTo() throws Exception
	{
		File dir = Fixtures.tempDir("dialog");
		File survey = Fixtures.copyTemplate("hsr-ocil-std.xml", dir, "hosted.xml");
		Fixtures.storeProfile("Hoster", "Hal", "Host");
		Fixtures.useProfile("Hoster");
		// The survey has no authors, so the profile picked through the fixtures must become the
		// active one.
		dialog = new ApplicationDialog(null, "Survey", false, survey.getPath());
		assertEquals("a survey without authors asks", "Hoster", CurrentSettings.ActiveProfile.getAttributeValue("id"));
		// Save stays disabled for this survey opened by path, even after an attachment and an
		// answer, until it is saved under a name of its own.
		assertFalse("File > Save waits for a name of its own", menuSave().isEnabled());

		Fixtures.select(dialog, "ocil:hsr:testaction:1");
		File evidence = new File(dir, "evidence.txt");
		FileWriter w = new FileWriter(evidence);
		w.write("e");
		w.close();
		Fixtures.choose(evidence);
		Fixtures.button(dialog, "Add").doClick();
		// The attachment is copied beside the survey into a folder named after it without .xml,
		// before any save.
		assertTrue(new File(dir, "hosted/evidence.txt").isFile());
		answer("Yes");
		assertFalse(menuSave().isEnabled());

		// A null choice cancels the Save As that the Save button opens, and the button must stay
		// enabled.
		Fixtures.choose(null);
		Fixtures.button(dialog, "Save").doClick();
		assertTrue("a cancelled Save As leaves Save enabled", Fixtures.button(dialog, "Save").isEnabled());

		File elsewhere = new File(dir, "elsewhere");
		elsewhere.mkdirs();
		// The chosen name has no extension; Save As must add .xml and copy the attachments folder
		// next to the new file.
		Fixtures.choose(new File(elsewhere, "named"));
		dialog.saveAs();
		File named = new File(elsewhere, "named.xml");
		assertTrue(named.isFile());
		assertTrue(new File(elsewhere, "named/evidence.txt").isFile());
		// The saved yes answer reads back as "True"; after the answer changes and File > Save
		// runs, it reads "False".
		assertEquals("True", OcilBenchmark.Load(named).getQuestionByReference("ocil:hsr:question:1").getQuestionResult().toString());

		answer("No");
		assertTrue(menuSave().isEnabled());
		menuSave().doClick();
		assertEquals("False", OcilBenchmark.Load(named).getQuestionByReference("ocil:hsr:question:1").getQuestionResult().toString());

		Fixtures.select(dialog, "ocil:hsr:testaction:5");
		Fixtures.type((JTextArea) Fixtures.find(Fixtures.panel(dialog, "ocil:hsr:testaction:5"), JTextArea.class), "Badges returned");
		menuSave().doClick();
		assertEquals("Badges returned", OcilBenchmark.Load(named).getQuestionByReference("ocil:hsr:question:5").getQuestionResult().toString());
	}

	@Test
	public void newSurveyAsksForTheProfileAndWritesItAsTheAuthor()
	{
		Fixtures.storeProfile("Newer", "Nia", "New");
		File survey = new File(Fixtures.tempDir("dialognew"), "fresh.xml");
		dialog = new ApplicationDialog(null, "Survey", false);
		Fixtures.useProfile("Newer");
		Fixtures.choose(survey);
		dialog.newSurvey("standard");
		Element author = (Element) OcilBenchmark.Load(survey).getGenerator().getAuthors().get(0);
		assertTrue(XmlTools.getChildElement(author, "notes").getText().contains("Profile Identifier: Newer"));
	}

	/**
	 * Counts pages by matching "/Type /Page" followed by any character but s, so "/Type /Pages"
	 * nodes are skipped; splitting gives one more piece than there are matches. ISO-8859-1 keeps
	 * each byte as one character.
	 */
	private static int pages(File pdf) throws Exception
	{
		String text = new String(Files.readAllBytes(pdf.toPath()), "ISO-8859-1");
		return text.split("/Type /Page[^s]").length - 1;
	}

	@Test
	public void profileNamedByTheAuthorsIsSavedOnceAndGivesTheReportItsProfilePage() throws Exception
	{
		File dir = Fixtures.tempDir("dialogprofile");
		File survey = Fixtures.copyTemplate("hsr-ocil-std.xml", dir, "authored.xml");
		Fixtures.storeProfile("Author", "Ann", "Author");
		// The survey names this profile as an author, so opening must select it, and save must not
		// add it as a second author.
		Fixtures.addAuthor(survey, "Author");
		dialog = new ApplicationDialog(null, "Survey", false, survey.getPath());
		assertEquals("Author", CurrentSettings.ActiveProfile.getAttributeValue("id"));
		dialog.save();
		assertEquals(1, OcilBenchmark.Load(survey).getGenerator().getAuthors().size());

		File plain = new File(dir, "plain.pdf");
		// A report rendered straight from the formatter is the baseline; the report that runReport
		// writes is expected to have exactly one more page.
		Render.renderFO(ReportFormatter.generateReport("ALL", plain, null, Fixtures.root(dialog)), plain, "application/pdf");
		File report = new File(dir, "report.pdf");
		Fixtures.choose(report);
		Fixtures.answer(JOptionPane.OK_OPTION);
		dialog.runReport("ALL");
		assertEquals(pages(plain) + 1, pages(report));
	}

	@Test
	public void closingTheExitPromptOrAFailedSaveAsKeepsTheChangesUnsaved()
	{
		File dir = Fixtures.tempDir("dialogkeep");
		File survey = Fixtures.copyTemplate("hsr-ocil-std.xml", dir, "kept.xml");
		Fixtures.storeProfile("Keeper", "Kim", "Keep");
		Fixtures.addAuthor(survey, "Keeper");
		dialog = new ApplicationDialog(null, "Survey", false, survey.getPath());
		dialog.setVisible(true);
		Fixtures.select(dialog, "ocil:hsr:testaction:1");
		answer("Yes");
		// The exit prompt is closed without a choice, and the dialog must stay visible with the
		// answer unsaved.
		Fixtures.closeWhenShown(JOptionPane.class);
		dialog.exit();
		assertTrue(dialog.isVisible());

		// A directory named taken.xml makes saving to that name fail; closing the error box must
		// leave Save enabled because the change is still unsaved.
		File taken = new File(dir, "taken.xml");
		taken.mkdirs();
		Fixtures.choose(taken);
		Fixtures.closeWhenShown(JOptionPane.class);
		Fixtures.button(dialog, "Save").doClick();
		assertTrue(Fixtures.button(dialog, "Save").isEnabled());
	}
}
