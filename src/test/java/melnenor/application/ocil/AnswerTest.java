/*
 * Drives the survey frame through its Swing components to check how answers are kept: yes/no,
 * choice, numeric and text answers, clearing, comments, flag levels, progress counts, navigation
 * and the dashboard. Each test works on a fresh copy of the standard template opened in a new
 * frame. reopen saves, closes and opens that same file again, so checks made after it read what
 * was written to disk. Response states are read from the referenced test action by id; the tests
 * expect 7 where an answer is kept, 5 where none is, and 8 in the required-comment case.
 */
package melnenor.application.ocil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.melnenor.benchmarks.ArtifactResult;
import com.melnenor.benchmarks.OcilBenchmark;
import com.melnenor.benchmarks.OcilQuestion;
import com.melnenor.benchmarks.OcilReferencedTestAction;

import java.awt.Color;
import java.awt.Container;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.util.ArrayList;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class AnswerTest
{
	/**
	 * Copy of the template in a temporary folder; tests save only to this copy.
	 */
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

	/**
	 * Saves before closing, so values must survive the file round trip; the frame field is
	 * replaced, and components found before the call belong to the closed frame and must be looked
	 * up again.
	 */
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

	/**
	 * Finds the button with this text inside the answer panel of the given test action; the cast
	 * expects a radio button.
	 */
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
		// The progress text counts out of 2 while these two choices are answered, and out of 5
		// once it is recalculated from the tree root below.
		Fixtures.select(frame, "ocil:hsr:testaction:1");
		radio("ocil:hsr:testaction:1", "Yes").doClick();
		assertEquals(7, state("ocil:hsr:testaction:1"));
		assertEquals("1 out of 2 answered", Fixtures.progress(frame));

		Fixtures.select(frame, "ocil:hsr:testaction:2");
		radio("ocil:hsr:testaction:2", "Fully in practice").doClick();
		assertEquals(7, state("ocil:hsr:testaction:2"));
		assertEquals("2 out of 2 answered", Fixtures.progress(frame));

		Fixtures.select(frame, "ocil:hsr:testaction:3");
		// Numeric and text answers are checked only after another action has been selected.
		Fixtures.type((JFormattedTextField) Fixtures.find(Fixtures.panel(frame, "ocil:hsr:testaction:3"), JFormattedTextField.class), "12");
		Fixtures.select(frame, "ocil:hsr:testaction:5");
		assertEquals(7, state("ocil:hsr:testaction:3"));
		Fixtures.type(textAnswer(), "abc");
		Fixtures.select(frame, "ocil:hsr:testaction:1");
		assertEquals(7, state("ocil:hsr:testaction:5"));
		// Recalculating from the root covers all five questions; four answers give "4 out of 5
		// answered".
		frame.calculateProgress(Fixtures.root(frame));
		assertEquals("4 out of 5 answered", Fixtures.progress(frame));
	}

	@Test
	public void showingAChoiceQuestionAgainKeepsOneButtonPerChoice()
	{
		Fixtures.select(frame, "ocil:hsr:testaction:2");
		PanelResponseChoice choices = (PanelResponseChoice) Fixtures.panel(frame, "ocil:hsr:testaction:2");
		int shown = choices.getButtonCount();
		// Showing the choice panel again must not add a second set of buttons.
		choices.setVisible(true);
		assertEquals(shown, choices.getButtonCount());
	}

	@Test
	public void clearLeavesYesNoAndChoiceUnansweredAfterReopen()
	{
		// Each answer is undone with the frame's Clear button; both actions must go back to 5 and
		// stay there after save and reopen, with no choice button left selected.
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
		// Only viewing question 1 and moving on must not record an answer: after reopen No is not
		// preselected, the state is 5 and the result's text is null.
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
		// commitEdit parses the text into the value and setValue formats it back; the stored
		// answer must be the number 1234, and the field must show "1234" after reopen, with no
		// grouping separator.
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
	public void lettersTypedIntoANumericAnswerAreNeverStored()
	{
		Fixtures.select(frame, "ocil:hsr:testaction:3");
		JFormattedTextField field = (JFormattedTextField) Fixtures.find(Fixtures.panel(frame, "ocil:hsr:testaction:3"), JFormattedTextField.class);
		// Typing "12ab" must store only 12, while typing only letters must store nothing, so the
		// reloaded result's text is null.
		Fixtures.type(field, "12ab");
		frame.save();
		// The survey is loaded from disk rather than read from the frame, so the check sees what
		// save wrote.
		OcilQuestion q = OcilBenchmark.Load(survey).getQuestionByReference("ocil:hsr:question:3");
		assertEquals("12", q.getQuestionResult().toString());
		field.setText("");
		Fixtures.type(field, "ab");
		frame.save();
		q = OcilBenchmark.Load(survey).getQuestionByReference("ocil:hsr:question:3");
		assertNull(q.getQuestionResult().toString());
	}

	@Test
	public void emptyingATextAnswerLeavesItUnanswered()
	{
		Fixtures.select(frame, "ocil:hsr:testaction:5");
		Fixtures.type(textAnswer(), "abc");
		Fixtures.select(frame, "ocil:hsr:testaction:1");
		assertEquals(7, state("ocil:hsr:testaction:5"));
		Fixtures.select(frame, "ocil:hsr:testaction:5");
		// Emptying the text must take the action back to 5 once another action is selected.
		textAnswer().setText("");
		Fixtures.select(frame, "ocil:hsr:testaction:1");
		assertEquals(5, state("ocil:hsr:testaction:5"));
	}

	@Test
	public void missingRequiredCommentStaysMarkedWhenOnlyAFileIsAttached()
	{
		Fixtures.select(frame, "ocil:hsr:testaction:2");
		radio("ocil:hsr:testaction:2", "Not in practice").doClick();
		// A file artifact of type 3 is attached to the chosen answer with no comment; after
		// leaving the action and selecting it again the state must be 8, and the Comments box must
		// have the background 240, 120, 120.
		ArtifactResult file = CurrentSettings.ActiveBenchmark.createArtifactResults().createArtifactResult(3, null, null);
		file.setReference("survey/plan.txt");
		Fixtures.action(frame, "ocil:hsr:testaction:2").getTestAction().getTestActionResult().addArtifact(file.getId());
		Fixtures.select(frame, "ocil:hsr:testaction:1");
		Fixtures.select(frame, "ocil:hsr:testaction:2");
		assertEquals(8, state("ocil:hsr:testaction:2"));
		assertEquals(new Color(240, 120, 120), Fixtures.titled(frame, " Comments ").getBackground());
	}

	@Test
	public void firstUnansweredNextSectionAndDashboardFollowTheAnswers()
	{
		Fixtures.select(frame, "ocil:hsr:testaction:1");
		radio("ocil:hsr:testaction:1", "Yes").doClick();
		// With question 1 answered, the jump must land on action 2, and nextQuestion then moves on
		// to 3.
		frame.jumpToFirstUnansweredQuestion(null);
		assertEquals("ocil:hsr:testaction:2", selected());
		frame.nextQuestion();
		assertEquals("ocil:hsr:testaction:3", selected());

		// Selecting the questionnaire node must show the section panel with its description and
		// title; the sixth label in the panel is expected to read "1".
		Fixtures.select(frame, "ocil:hsr:questionnaire:1");
		PanelCategory section = (PanelCategory) Fixtures.find(frame, PanelCategory.class);
		assertTrue(section.isVisible());
		ArrayList texts = texts(section);
		assertTrue(texts.toString(), texts.contains("How risks to health information are found and handled."));
		assertTrue(texts.toString(), texts.toString().contains("Administrative safeguards: security management process"));
		assertEquals("1", ((JLabel) Fixtures.all(section, JLabel.class, new ArrayList()).get(5)).getText());

		// With a single yes answer, the dashboard must show the survey title, 20% and 50%, which
		// is one answer out of five and one out of two.
		frame.showDashboard();
		texts = texts((PanelDashboard) Fixtures.find(frame, PanelDashboard.class));
		assertTrue(texts.toString(), texts.contains("Security Rule Self-Assessment (Standard)"));
		assertTrue(texts.toString(), texts.contains("20%"));
		assertTrue(texts.toString(), texts.contains("50%"));
	}

	@Test
	public void commentAndFlagAreStoredAndShownAgain()
	{
		Fixtures.select(frame, "ocil:hsr:testaction:4");
		JTextArea comments = (JTextArea) Fixtures.titled(frame, " Comments ");
		// setText fires no key events, so each key listener gets a synthetic key release, as if
		// the comment had been typed.
		comments.setText("training log kept by the office");
		KeyListener[] keys = comments.getKeyListeners();
		for (int i = 0; i < keys.length; i++)
			keys[i].keyReleased(new KeyEvent(comments, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_E, 'e'));
		JComboBox flag = (JComboBox) Fixtures.find((Container) Fixtures.titled(frame, " Flag Level "), JComboBox.class);
		// Flag level "3" must come back after reopen, both in the combo box and as the tag of the
		// test action result.
		flag.setSelectedItem("3");
		reopen();
		Fixtures.select(frame, "ocil:hsr:testaction:4");
		assertEquals("training log kept by the office", ((JTextArea) Fixtures.titled(frame, " Comments ")).getText());
		flag = (JComboBox) Fixtures.find((Container) Fixtures.titled(frame, " Flag Level "), JComboBox.class);
		assertEquals("3", flag.getSelectedItem());
		assertEquals("3", Fixtures.action(frame, "ocil:hsr:testaction:4").getTestAction().getTestActionResult().getTag());
	}

	/**
	 * Id of the test action held by the tree's last selected node; the cast fails when a node of
	 * another kind is selected.
	 */
	private String selected()
	{
		DefaultMutableTreeNode n = (DefaultMutableTreeNode) Fixtures.tree(frame).getLastSelectedPathComponent();
		return ((OcilReferencedTestAction) n.getUserObject()).getId();
	}

	/**
	 * Collects the text of every label and text area under the container, in the order the fixture
	 * lists them, so tests can look for shown strings.
	 */
	private static ArrayList texts(Container c)
	{
		ArrayList found = new ArrayList();
		ArrayList parts = Fixtures.all(c, JComponent.class, new ArrayList());
		for (int i = 0; i < parts.size(); i++)
		{
			Object p = parts.get(i);
			if (p instanceof JLabel)
				found.add(((JLabel) p).getText());
			if (p instanceof JTextArea)
				found.add(((JTextArea) p).getText());
		}
		return found;
	}

	@Test
	public void savingTwiceKeepsOneAuthor()
	{
		// Updating the same author twice must leave a single author entry rather than one per
		// call.
		OcilBenchmark bm = CurrentSettings.ActiveBenchmark;
		bm.getGenerator().updateAuthor("Ann Lee", null, null, null, "first");
		bm.getGenerator().updateAuthor("Ann Lee", null, null, null, "second");
		assertEquals(1, bm.getGenerator().getAuthors().size());
	}
}
