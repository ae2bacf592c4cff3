/*
 * Checks report output end to end. ReportFormatter.generateReport turns the open survey's tree
 * into an FO file, and Render.renderFO turns that file into a PDF, whose first four bytes are then
 * read. It also checks that the report chooser reopens where the last report went, and that
 * rendering a missing FO file returns false instead of throwing.
 */
package melnenor.application.ocil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;

import javax.swing.JOptionPane;

import com.melnenor.utilities.PersonalSettings;

import melnenor.reporting.fo.Render;

import org.junit.After;
import org.junit.Test;

public class ReportRenderTest
{
	private ApplicationFrame frame;

	@After
	public void tearDown()
	{
		Fixtures.close(frame);
	}

	@Test
	public void everyReportTypeRendersToPdf() throws Exception
	{
		File dir = Fixtures.tempDir("reports");
		frame = Fixtures.open(Fixtures.copyTemplate("hsr-ocil-std.xml", dir, "survey.xml"));
		// Each name drives both the generator and the PDF file name, e.g. FLAGGED.pdf.
		String[] types = { "CATEGORY", "ORDER_FLAGGED", "FLAGGED", "COMMENTS", "ALL" };
		for (int i = 0; i < types.length; i++)
		{
			File pdf = new File(dir, types[i] + ".pdf");
			File fo = ReportFormatter.generateReport(types[i], pdf, null, Fixtures.root(frame));
			assertTrue(types[i], fo != null && fo.isFile());
			assertTrue(types[i], Render.renderFO(fo, pdf, "application/pdf"));
			// A PDF file starts with the ASCII bytes "%PDF".
			byte[] head = new byte[4];
			FileInputStream in = new FileInputStream(pdf);
			in.read(head);
			in.close();
			assertEquals("%PDF", new String(head, "US-ASCII"));
		}
	}

	@Test
	public void reportChooserOpensWhereItWasLastUsed()
	{
		File dir = Fixtures.tempDir("lastreport");
		frame = Fixtures.open(Fixtures.copyTemplate("hsr-ocil-std.xml", dir, "survey.xml"));
		File reports = new File(dir, "reports");
		reports.mkdirs();
		// The setting starts at dir, but the first report is saved into dir/reports. The second
		// chooser must then open in reports, not in dir.
		PersonalSettings.setStringSetting("Reports", "LastDirectory", dir.getPath());
		Fixtures.choose(new File(reports, "first.pdf"));
		// Answers with OK the option pane that the first report run shows.
		Fixtures.answer(JOptionPane.OK_OPTION);
		frame.runReport("ALL");
		assertTrue(new File(reports, "first.pdf").isFile());
		File[] openedIn = new File[1];
		// A null file cancels the second chooser, so only the folder it opened in is recorded.
		Fixtures.choose(null, openedIn);
		frame.runReport("ALL");
		assertEquals(reports, openedIn[0]);
	}

	@Test
	public void renderReportsFailureWithoutThrowing()
	{
		File dir = Fixtures.tempDir("badfo");
		assertTrue(!Render.renderFO(new File(dir, "missing.xml"), new File(dir, "out.pdf"), "application/pdf"));
	}
}
