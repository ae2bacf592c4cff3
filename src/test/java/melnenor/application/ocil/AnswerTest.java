package melnenor.application.ocil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.melnenor.benchmarks.ArtifactResult;
import com.melnenor.benchmarks.OcilBenchmark;
import com.melnenor.benchmarks.OcilQuestion;

import java.awt.Color;
import java.io.File;

import javax.swing.JFormattedTextField;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class AnswerTest
{
	private File survey;
	private ApplicationFrame frame;

	@Before
	public void setUp()
	{
		survey = Fixtures.copyTemplate("hsr-ocil-std.xml", Fixtures.tempDir("answers"), "survey.xml");
		frame = Fixtures.open(survey);
	}

	@After
	public void tearDown()
	{
		Fixtures.close(frame);
	}

	private void reopen()
	{
		frame.save();
		Fixtures.close(frame);
		frame = Fixtures.open(survey);
	}

	private int state(String id)
	{
		return Fixtures.action(frame, id).getResponseState();
	}

	private JRadioButton radio(String id, String text)
	{
		return (JRadioButton) Fixtures.button(Fixtures.panel(frame, id), text);
	}

	private JTextArea textAnswer()
	{
		return (JTextArea) Fixtures.find(Fixtures.panel(frame, "ocil:hsr:testaction:5"), JTextArea.class);
	}

	@Test
	public void answeringEachQuestionTypeCountsAsAnswered()
	{
		Fixtures.select(frame, "ocil:hsr:testaction:1");
		radio("ocil:hsr:testaction:1", "Yes").doClick();
		assertEquals(7, state("ocil:hsr:testaction:1"));
		assertEquals("1 out of 2 answered", Fixtures.progress(frame));

		Fixtures.select(frame, "ocil:hsr:testaction:2");
		radio("ocil:hsr:testaction:2", "Fully in practice").doClick();
		assertEquals(7, state("ocil:hsr:testaction:2"));
		assertEquals("2 out of 2 answered", Fixtures.progress(frame));

		Fixtures.select(frame, "ocil:hsr:testaction:3");
		Fixtures.type((JFormattedTextField) Fixtures.find(Fixtures.panel(frame, "ocil:hsr:testaction:3"), JFormattedTextField.class), "12");
		Fixtures.select(frame, "ocil:hsr:testaction:5");
		assertEquals(7, state("ocil:hsr:testaction:3"));
		Fixtures.type(textAnswer(), "abc");
		Fixtures.select(frame, "ocil:hsr:testaction:1");
		assertEquals(7, state("ocil:hsr:testaction:5"));
		frame.calculateProgress(Fixtures.root(frame));
		assertEquals("4 out of 5 answered", Fixtures.progress(frame));
	}

	@Test
	public void clearLeavesYesNoAndChoiceUnansweredAfterReopen()
	{
		Fixtures.select(frame, "ocil:hsr:testaction:1");
		radio("ocil:hsr:testaction:1", "No").doClick();
		Fixtures.button(frame, "Clear").doClick();
		Fixtures.select(frame, "ocil:hsr:testaction:2");
		radio("ocil:hsr:testaction:2", "Partly in practice").doClick();
		Fixtures.button(frame, "Clear").doClick();
		assertEquals(5, state("ocil:hsr:testaction:1"));
		assertEquals(5, state("ocil:hsr:testaction:2"));
		Fixtures.select(frame, "ocil:hsr:testaction:1");
		reopen();
		assertEquals(5, state("ocil:hsr:testaction:1"));
		assertEquals(5, state("ocil:hsr:testaction:2"));
		Fixtures.select(frame, "ocil:hsr:testaction:2");
		assertFalse(radio("ocil:hsr:testaction:2", "Partly in practice").isSelected());
	}

	@Test
	public void viewedYesNoQuestionStaysUnansweredAndReportsNoResponse() throws Exception
	{
		Fixtures.select(frame, "ocil:hsr:testaction:1");
		Fixtures.select(frame, "ocil:hsr:testaction:2");
		reopen();
		Fixtures.select(frame, "ocil:hsr:testaction:1");
		assertFalse(radio("ocil:hsr:testaction:1", "No").isSelected());
		Fixtures.select(frame, "ocil:hsr:testaction:2");
		assertEquals(5, state("ocil:hsr:testaction:1"));
		OcilQuestion q = Fixtures.action(frame, "ocil:hsr:testaction:1").getTestAction().getQuestion();
		assertNull(q.getQuestionResult().toString());
	}

	@Test
	public void numericAnswerIsStoredWithoutGroupingAndShownAgain() throws Exception
	{
		Fixtures.select(frame, "ocil:hsr:testaction:3");
		JFormattedTextField field = (JFormattedTextField) Fixtures.find(Fixtures.panel(frame, "ocil:hsr:testaction:3"), JFormattedTextField.class);
		field.setText("1234");
		field.commitEdit();
		field.setValue(field.getValue());
		Fixtures.select(frame, "ocil:hsr:testaction:1");
		OcilQuestion q = Fixtures.action(frame, "ocil:hsr:testaction:3").getTestAction().getQuestion();
		assertEquals(1234, q.getQuestionResult().getNumericAnswer());
		reopen();
		Fixtures.select(frame, "ocil:hsr:testaction:3");
		field = (JFormattedTextField) Fixtures.find(Fixtures.panel(frame, "ocil:hsr:testaction:3"), JFormattedTextField.class);
		assertEquals("1234", field.getText());
	}

	@Test
	public void emptyingATextAnswerLeavesItUnanswered()
	{
		Fixtures.select(frame, "ocil:hsr:testaction:5");
		Fixtures.type(textAnswer(), "abc");
		Fixtures.select(frame, "ocil:hsr:testaction:1");
		assertEquals(7, state("ocil:hsr:testaction:5"));
		Fixtures.select(frame, "ocil:hsr:testaction:5");
		textAnswer().setText("");
		Fixtures.select(frame, "ocil:hsr:testaction:1");
		assertEquals(5, state("ocil:hsr:testaction:5"));
	}

	@Test
	public void missingRequiredCommentStaysMarkedWhenOnlyAFileIsAttached()
	{
		Fixtures.select(frame, "ocil:hsr:testaction:2");
		radio("ocil:hsr:testaction:2", "Not in practice").doClick();
		ArtifactResult file = CurrentSettings.ActiveBenchmark.createArtifactResults().createArtifactResult(3, null, null);
		file.setReference("survey/plan.txt");
		Fixtures.action(frame, "ocil:hsr:testaction:2").getTestAction().getTestActionResult().addArtifact(file.getId());
		Fixtures.select(frame, "ocil:hsr:testaction:1");
		Fixtures.select(frame, "ocil:hsr:testaction:2");
		assertEquals(8, state("ocil:hsr:testaction:2"));
		assertEquals(new Color(240, 120, 120), Fixtures.titled(frame, " Comments ").getBackground());
	}

	@Test
	public void savingTwiceKeepsOneAuthor()
	{
		OcilBenchmark bm = CurrentSettings.ActiveBenchmark;
		bm.getGenerator().updateAuthor("Ann Lee", null, null, null, "first");
		bm.getGenerator().updateAuthor("Ann Lee", null, null, null, "second");
		assertEquals(1, bm.getGenerator().getAuthors().size());
	}
}
