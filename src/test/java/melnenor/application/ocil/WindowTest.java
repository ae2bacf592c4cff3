/*
 * Drives ApplicationFrame, UserSettings and About through Fixtures helpers, answering modal option
 * panes with a handler registered before the action that shows them. answerNoting copies the
 * pane's message into a one-element array and answers with a given option, so the test can read
 * the prompt text after the blocking call returns. The tests cover the unsaved-changes prompt on
 * Exit and on window closing, the storing of each setting in PersonalSettings as its control is
 * clicked or saved, and the user guide lookup and the About logo.
 */
package melnenor.application.ocil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.melnenor.utilities.PersonalSettings;

import java.awt.Window;
import java.awt.event.WindowEvent;

import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.Test;

public class WindowTest
{
	private ApplicationFrame frame;

	@After
	public void tearDown()
	{
		Fixtures.close(frame);
	}

	/** Notes the message of the next option pane and answers it. */
	private static void answerNoting(final String[] message, final int option)
	{
		// Must be registered before the triggering call, since the modal pane blocks that call
		// until it is answered; the array carries the message out of the anonymous class.
		Fixtures.whenShown(JOptionPane.class, new Fixtures.DialogAction() { public void act(JDialog d) {
			JOptionPane pane = (JOptionPane) Fixtures.find(d, JOptionPane.class);
			message[0] = String.valueOf(pane.getMessage());
			// Setting the pane's value ends the modal wait, and the triggering call receives
			// option as the answer.
			pane.setValue(Integer.valueOf(option));
		} });
	}

	@Test
	public void exitAndClosingTheWindowAskToSaveUnsavedChanges()
	{
		// Works on a copy in a temp folder, so answering a question changes the copy and not the
		// template.
		frame = Fixtures.open(Fixtures.copyTemplate("hsr-ocil-std.xml", Fixtures.tempDir("exit"), "survey.xml"));
		Fixtures.select(frame, "ocil:hsr:testaction:1");
		((JRadioButton) Fixtures.button(Fixtures.panel(frame, "ocil:hsr:testaction:1"), "Yes")).doClick();
		String[] asked = new String[1];
		answerNoting(asked, JOptionPane.CANCEL_OPTION);
		Fixtures.button(frame, "Exit").doClick();
		assertTrue(asked[0], asked[0].contains("unsaved changes"));
		asked[0] = null;
		answerNoting(asked, JOptionPane.CANCEL_OPTION);
		// Sending WINDOW_CLOSING must raise the same prompt as the Exit button.
		frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
		assertTrue(asked[0], asked[0].contains("unsaved changes"));
		// This time the pane is closed without an answer; the frame must still be displayable
		// afterwards.
		Fixtures.closeWhenShown(JOptionPane.class);
		Fixtures.button(frame, "Exit").doClick();
		assertTrue("a closed prompt keeps the window", frame.isDisplayable());
	}

	@Test
	public void personalSettingsStoreTheSourceFolderAndPrompts()
	{
		UserSettings us = new UserSettings(null);
		try
		{
			((JRadioButton) Fixtures.button(us, "Use default update source (NIST)")).doClick();
			// Each radio click writes AutoUpdate/UseDefault at once, without a call to
			// saveSettings.
			assertEquals("true", PersonalSettings.getStringSetting("AutoUpdate", "UseDefault", null));
			((JRadioButton) Fixtures.button(us, "Use custom update source:")).doClick();
			assertEquals("false", PersonalSettings.getStringSetting("AutoUpdate", "UseDefault", null));
			((JTextField) Fixtures.find(us, JTextField.class)).setText("http://127.0.0.1:9/");
			JCheckBox save = (JCheckBox) Fixtures.button(us, "Always use default save directory (don't prompt)");
			save.doClick();
			// Compared with isSelected, so the check holds whichever state the box started in; the
			// setting is stored as the string "true" or "false".
			assertEquals("" + save.isSelected(), PersonalSettings.getStringSetting("WorkingCopies", "DisablePrompt", null));
			JCheckBox template = (JCheckBox) Fixtures.button(us, "Always use the default template survey (don't prompt)");
			template.doClick();
			assertEquals("" + template.isSelected(), PersonalSettings.getStringSetting("SurveyTemplate", "DisablePrompt", null));
			// Clicking both boxes again returns them to their starting states.
			save.doClick();
			template.doClick();
			// The typed URL reaches PersonalSettings only when saveSettings runs.
			us.saveSettings();
			assertEquals("http://127.0.0.1:9/", PersonalSettings.getStringSetting("AutoUpdate", "CustomURL", null));
		}
		finally
		{
			// Fixed values are written whatever happened above, so later tests, including
			// UpdateCheckTest's use of CustomURL, start from known settings.
			PersonalSettings.setStringSetting("AutoUpdate", "UseDefault", "false");
			PersonalSettings.setStringSetting("AutoUpdate", "CustomURL", "http://127.0.0.1:9/");
			PersonalSettings.setStringSetting("WorkingCopies", "DisablePrompt", "false");
			PersonalSettings.setStringSetting("SurveyTemplate", "DisablePrompt", "true");
			us.dispose();
		}
	}

	@Test
	public void userGuideIsFoundAndAboutShowsItsLogo() throws Exception
	{
		frame = new ApplicationFrame();
		String[] message = new String[1];
		answerNoting(message, JOptionPane.OK_OPTION);
		frame.showUserGuide();
		// String.valueOf turns a null message into "null", so the check also passes when no pane
		// was shown.
		assertFalse(message[0], String.valueOf(message[0]).contains("could not be found"));

		frame.showAbout();
		About about = null;
		Window[] windows = Window.getWindows();
		for (int i = 0; i < windows.length; i++)
			if (windows[i] instanceof About && windows[i].isShowing())
				about = (About) windows[i];
		assertNotNull(about);
		boolean logo = false;
		// Gathers every JLabel inside the About window; the logo check passes if any of them has
		// an icon.
		java.util.ArrayList labels = Fixtures.all(about, JLabel.class, new java.util.ArrayList());
		for (int i = 0; i < labels.size(); i++)
			logo |= ((JLabel) labels.get(i)).getIcon() != null;
		// Disposed before the assertion, so a failing check does not leave the window open.
		about.dispose();
		assertTrue(logo);
	}
}
