package melnenor.application.ocil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.melnenor.benchmarks.OcilBenchmark;

import java.io.File;
import java.io.FileWriter;

import javax.swing.JMenuItem;
import javax.swing.JRadioButton;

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
		dialog = new ApplicationDialog(null, "Survey", false, survey.getPath());
		assertFalse("File > Save waits for a name of its own", menuSave().isEnabled());

		Fixtures.select(dialog, "ocil:hsr:testaction:1");
		File evidence = new File(dir, "evidence.txt");
		FileWriter w = new FileWriter(evidence);
		w.write("e");
		w.close();
		Fixtures.choose(evidence);
		Fixtures.button(dialog, "Add").doClick();
		assertTrue(new File(dir, "hosted/evidence.txt").isFile());
		answer("Yes");
		assertFalse(menuSave().isEnabled());

		Fixtures.choose(null);
		Fixtures.button(dialog, "Save").doClick();
		assertTrue("a cancelled Save As leaves Save enabled", Fixtures.button(dialog, "Save").isEnabled());

		File elsewhere = new File(dir, "elsewhere");
		elsewhere.mkdirs();
		Fixtures.choose(new File(elsewhere, "named"));
		dialog.saveAs();
		File named = new File(elsewhere, "named.xml");
		assertTrue(named.isFile());
		assertTrue(new File(elsewhere, "named/evidence.txt").isFile());
		assertEquals("True", OcilBenchmark.Load(named).getQuestionByReference("ocil:hsr:question:1").getQuestionResult().toString());

		answer("No");
		assertTrue(menuSave().isEnabled());
		menuSave().doClick();
		assertEquals("False", OcilBenchmark.Load(named).getQuestionByReference("ocil:hsr:question:1").getQuestionResult().toString());
	}
}
