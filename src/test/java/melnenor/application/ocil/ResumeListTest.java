/*
 * Tests the list of saved surveys behind Resume. Copies of the template are saved with different
 * numbers of answered questions under the stored profile "Lister". The SelectQuestionnairePanel
 * table is then read through its cell renderers and sorted by header clicks. A
 * LoadQuestionnaireDialog loads and removes entries. The frame field holds the frame of the survey
 * last made and is closed before each new one and after each test.
 */
package melnenor.application.ocil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;

import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.text.JTextComponent;

import org.junit.After;
import org.junit.Test;

public class ResumeListTest
{
	private ApplicationFrame frame;

	@After
	public void tearDown()
	{
		Fixtures.close(frame);
	}

	/** Saves a survey with its first questions answered and the others only viewed. */
	private File survey(File dir, String name, int answered) throws Exception
	{
		Fixtures.close(frame);
		File survey = Fixtures.copyTemplate("hsr-ocil-std.xml", dir, name);
		frame = Fixtures.open(survey);
		// The active profile is set before saving, so the saved survey is listed under Lister.
		CurrentSettings.ActiveProfile = new ApplicationFrame().getProfile("Lister");
		String[] ids = { "ocil:hsr:testaction:1", "ocil:hsr:testaction:4", "ocil:hsr:testaction:2", "ocil:hsr:testaction:3", "ocil:hsr:testaction:5" };
		String[] answers = { "Yes", "True", "Fully in practice", "7", "none" };
		for (int i = 0; i < ids.length; i++)
		{
			Fixtures.select(frame, ids[i]);
			if (i < answered && i < 3)
				((JRadioButton) Fixtures.button(Fixtures.panel(frame, ids[i]), answers[i])).doClick();
			else if (i < answered)
				Fixtures.type((JTextComponent) Fixtures.find(Fixtures.panel(frame, ids[i]), JTextComponent.class), answers[i]);
		}
		frame.save();
		// Pauses between consecutive saves so the three surveys made in a row get distinct save
		// times for the edit-time sort.
		Thread.sleep(5);
		return survey;
	}

	/**
	 * Selects each row in turn and fires the panel's click handler, so getSelectedSurvey follows
	 * that row, then compares its save_file with the canonical path. It returns -1 when no row
	 * matches. Otherwise the matching row is left selected, which the Load and Remove steps rely
	 * on.
	 */
	static int row(JTable table, File survey) throws Exception
	{
		// The panel is the fourth container above the table.
		SelectQuestionnairePanel panel = (SelectQuestionnairePanel) table.getParent().getParent().getParent().getParent();
		for (int r = 0; r < table.getRowCount(); r++)
		{
			table.setRowSelectionInterval(r, r);
			panel.table_mouseClicked(new MouseEvent(table, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false));
			if (survey.getCanonicalPath().equals(panel.getSelectedSurvey().getAttributeValue("save_file")))
				return r;
		}
		return -1;
	}

	private static String shown(JTable table, int row, int column)
	{
		// Returns the text the renderer would paint, not the model value, so formatting such as
		// the trailing space in "20% " is checked too.
		return ((JLabel) table.getCellRenderer(row, column).getTableCellRendererComponent(table, table.getValueAt(row, column), false, false, row, column)).getText();
	}

	private static void clickHeader(JTable table, int column)
	{
		// The click lands 2 pixels inside the column's header rectangle, so the header listener
		// resolves it to that column. This needs the header size set in the test.
		Rectangle r = table.getTableHeader().getHeaderRect(column);
		MouseListener[] listeners = table.getTableHeader().getMouseListeners();
		for (int i = 0; i < listeners.length; i++)
			listeners[i].mouseClicked(new MouseEvent(table.getTableHeader(), MouseEvent.MOUSE_CLICKED, 0, 0, r.x + 2, r.y + 2, 1, false, MouseEvent.BUTTON1));
	}

	@Test
	public void listShowsEachColumnCountsAnsweredOnlyAndSortsInRealOrder() throws Exception
	{
		Fixtures.storeProfile("Lister", "Lee", "List");
		File dir = Fixtures.tempDir("resume");
		// Five, none and one of the five questions answered.
		File full = survey(dir, "full.xml", 5);
		File none = survey(dir, "none.xml", 0);
		File one = survey(dir, "one.xml", 1);

		SelectQuestionnairePanel panel = new SelectQuestionnairePanel(null);
		// Sizes are set by hand so that layout and header rectangles exist without showing a
		// window.
		panel.setSize(800, 400);
		panel.doLayout();
		JTable table = panel.table;
		table.setSize(800, 300);
		table.getTableHeader().setSize(800, 20);
		int r = row(table, one);
		// One answered question out of five shows "20% ". The last column must look like a date
		// with two three-letter words and a four-digit year.
		assertEquals("20% ", shown(table, r, 0));
		assertEquals("Lister", shown(table, r, 1));
		assertEquals("5", shown(table, r, 2));
		assertTrue(shown(table, r, 3), shown(table, r, 3).matches("\\w{3} \\w{3} .*\\d{4}"));
		// Questions that were only selected, not answered, add nothing, so the survey with none
		// answered shows "0% ".
		assertEquals("0% ", shown(table, row(table, none), 0));

		// A header click may sort either way, so the assert accepts the three surveys in this
		// order or its reverse.
		File[] byCompletion = { none, one, full };
		File[] byEdit = { full, none, one };
		int[] columns = { 0, 3 };
		File[][] orders = { byCompletion, byEdit };
		for (int c = 0; c < columns.length; c++)
		{
			clickHeader(table, columns[c]);
			int a = row(table, orders[c][0]), b = row(table, orders[c][1]), z = row(table, orders[c][2]);
			assertTrue("column " + columns[c] + ": " + a + " " + b + " " + z, (a < b && b < z) || (a > b && b > z));
		}
	}

	@Test
	public void resumeLoadsTheChosenSurveyAndRemoveTakesItOffTheList() throws Exception
	{
		Fixtures.storeProfile("Lister", "Lee", "List");
		final File survey = survey(Fixtures.tempDir("load"), "resumed.xml", 1);
		Fixtures.close(frame);
		// A frame with no survey. The watcher waits for the load dialog, selects the survey's row
		// and presses Load while resume is blocked on that dialog.
		frame = new ApplicationFrame();
		Fixtures.whenShown(LoadQuestionnaireDialog.class, new Fixtures.DialogAction() { public void act(javax.swing.JDialog d) throws Exception {
			JTable table = (JTable) Fixtures.find(d, JTable.class);
			row(table, survey);
			Fixtures.button(d, "Load").doClick();
		} });
		frame.resume();
		assertEquals(survey, CurrentSettings.surveyFile);
		assertEquals("Questionnaire: resumed.xml", frame.getTitle());
		assertEquals("Lister", CurrentSettings.ActiveProfile.getAttributeValue("id"));
		assertEquals(7, Fixtures.action(frame, "ocil:hsr:testaction:1").getResponseState());

		// A second dialog, never shown. Selecting the row and confirming Remove must drop one row,
		// and a fresh panel must no longer list the survey.
		LoadQuestionnaireDialog ld = new LoadQuestionnaireDialog();
		JTable table = (JTable) Fixtures.find(ld, JTable.class);
		int count = table.getRowCount();
		row(table, survey);
		Fixtures.answer(javax.swing.JOptionPane.YES_OPTION);
		Fixtures.button(ld, "Remove").doClick();
		ld.dispose();
		assertEquals(count - 1, table.getRowCount());
		assertEquals(-1, row(new SelectQuestionnairePanel(null).table, survey));
	}
}
