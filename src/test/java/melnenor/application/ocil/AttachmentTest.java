/*
 * Checks the attachments table shown for test action 2 of a fresh survey copy. Adding copies each
 * file into a folder named after the survey, and the checkbox column adds the artifact to the
 * result or drops it. A second file of the same name is refused, Remove asks before deleting,
 * header clicks sort, and the flagged-questions report lists the files. Dialog and chooser answers
 * are queued through the fixtures before the action that shows them.
 */
package melnenor.application.ocil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.melnenor.benchmarks.ArtifactResult;
import com.melnenor.benchmarks.TestActionResult;
import com.melnenor.utilities.PersonalSettings;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.io.FileWriter;

import javax.swing.JOptionPane;
import javax.swing.JTable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class AttachmentTest
{
	private File dir;
	private ApplicationFrame frame;
	private JTable table;

	@Before
	public void setUp()
	{
		// Each test gets its own temporary folder, which holds the survey copy, the source files
		// and the folder of copied attachments.
		dir = Fixtures.tempDir("attach");
		frame = Fixtures.open(Fixtures.copyTemplate("hsr-ocil-std.xml", dir, "survey.xml"));
		Fixtures.select(frame, "ocil:hsr:testaction:2");
		table = (JTable) Fixtures.find(frame, JTable.class);
	}

	@After
	public void tearDown()
	{
		Fixtures.close(frame);
	}

	private static File write(File folder, String name, String text) throws Exception
	{
		folder.mkdirs();
		File f = new File(folder, name);
		FileWriter w = new FileWriter(f);
		w.write(text);
		w.close();
		return f;
	}

	private static String read(File f) throws Exception
	{
		// Reads the whole file as UTF-8, which matches the plain ASCII text the tests write.
		return new String(java.nio.file.Files.readAllBytes(f.toPath()), "UTF-8");
	}

	/** Clicks a cell of the attachments table. */
	private void click(int row, int column)
	{
		// The cell is selected first, then a single click with count 1 is sent straight to each of
		// the table's mouse listeners.
		table.changeSelection(row, column, false, false);
		MouseListener[] listeners = table.getMouseListeners();
		for (int i = 0; i < listeners.length; i++)
			listeners[i].mouseClicked(new MouseEvent(table, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 1, 1, 1, false));
	}

	private void clickHeader(int column)
	{
		// Gives the table and header, which are never shown, a size and layout before the header
		// rectangle is read; the click lands two pixels inside it with button 1.
		table.setSize(400, 100);
		table.getTableHeader().setSize(400, 20);
		table.doLayout();
		java.awt.Rectangle r = table.getTableHeader().getHeaderRect(column);
		MouseListener[] listeners = table.getTableHeader().getMouseListeners();
		for (int i = 0; i < listeners.length; i++)
			listeners[i].mouseClicked(new MouseEvent(table.getTableHeader(), MouseEvent.MOUSE_CLICKED, 0, 0, r.x + 2, r.y + 2, 1, false, MouseEvent.BUTTON1));
	}

	/**
	 * Queues file as the chooser's answer, with openedIn receiving the folder the chooser opens
	 * in, then presses Add.
	 */
	private void add(File file, File[] openedIn)
	{
		Fixtures.choose(file, openedIn);
		Fixtures.button(frame, "Add").doClick();
	}

	@Test
	public void addRefusesASecondFileOfTheSameNameAndRemoveDeletesTheCopy() throws Exception
	{
		File first = write(new File(dir, "one"), "evidence.txt", "first");
		File second = write(new File(dir, "two"), "evidence.txt", "second");
		File copy = new File(dir, "survey/evidence.txt");
		// LastDirectory starts at the test folder, but the second add expects the chooser to open
		// in folder one, where the last added file came from.
		PersonalSettings.setStringSetting("Attachments", "LastDirectory", dir.getPath());

		add(first, new File[1]);
		assertEquals("first", read(copy));
		assertEquals(1, table.getRowCount());
		// Column 1 holds the include flag as the text "true" or "false"; each click toggles both
		// the cell and whether the artifact is in the test action result.
		assertEquals("true", table.getValueAt(0, 1));
		TestActionResult tar = Fixtures.action(frame, "ocil:hsr:testaction:2").getTestAction().getTestActionResult();
		click(0, 1);
		assertEquals("false", table.getValueAt(0, 1));
		assertEquals(0, tar.getArtifacts().size());
		click(0, 1);
		assertEquals("true", table.getValueAt(0, 1));
		assertEquals(1, tar.getArtifacts().size());

		File[] openedIn = new File[1];
		// OK answers the warning about the repeated name; the copy must keep the first file's
		// text, and no row is added.
		Fixtures.answer(JOptionPane.OK_OPTION);
		add(second, openedIn);
		assertEquals("the chooser opens where it was last used", first.getParentFile(), openedIn[0]);
		assertEquals("first", read(copy));
		assertEquals(1, table.getRowCount());

		click(0, 0);
		// The first Remove prompt is closed without an answer, which must keep both the file and
		// the row; the second is answered Yes and deletes the copy.
		Fixtures.closeWhenShown(JOptionPane.class);
		Fixtures.button(frame, "Remove").doClick();
		assertTrue("closing the box keeps the attachment", copy.isFile());
		assertEquals(1, table.getRowCount());

		Fixtures.answer(JOptionPane.YES_OPTION);
		Fixtures.button(frame, "Remove").doClick();
		assertEquals(0, table.getRowCount());
		assertFalse(copy.exists());
	}

	@Test
	public void flagLevelReportListsEveryAttachmentOfAFlaggedQuestion() throws Exception
	{
		add(write(new File(dir, "in"), "policy.pdf", "p"), new File[1]);
		add(write(new File(dir, "in"), "plan.txt", "q"), new File[1]);
		String first = String.valueOf(table.getValueAt(0, 0));
		clickHeader(0);
		String sorted = String.valueOf(table.getValueAt(0, 0));
		clickHeader(0);
		// With two rows, two header clicks must give different first rows, so the second click
		// reverses the order of the first.
		assertTrue(first + " " + sorted, !sorted.equals(String.valueOf(table.getValueAt(0, 0))));
		TestActionResult tar = Fixtures.action(frame, "ocil:hsr:testaction:2").getTestAction().getTestActionResult();
		// Tag 2 is set on this action's result so that the ORDER_FLAGGED report lists it; the
		// generated FO text must name both attachments.
		tar.setTag("2");
		File fo = ReportFormatter.generateReport("ORDER_FLAGGED", new File(dir, "flags.pdf"), null, Fixtures.root(frame));
		String text = read(fo);
		assertTrue(text, text.contains("policy.pdf"));
		assertTrue(text, text.contains("plan.txt"));
	}
}
