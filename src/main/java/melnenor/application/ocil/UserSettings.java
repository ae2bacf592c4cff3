/*
 * Shows a modal Swing dialog that loads personal settings through PersonalSettings into its
 * controls and writes each one back as the user changes it. The settings are the update source
 * choice, a custom update URL, a working-copy directory and two "don't prompt" flags. The
 * constructor first builds and wires the controls in jbInit, then fills them from storage in
 * showSettings. Private listener classes forward Swing events to protected handler methods, and
 * each handler persists one section/key pair. saveSettings writes every displayed value at once,
 * for a parent that wants to force a save.
 */
package melnenor.application.ocil;

import com.melnenor.utilities.PersonalSettings;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.File;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

/**
 * User settings dialog class.
 * Displays a modal dialog to the user, allowing them to configure
 * personal settings, such as automatic update and default directories.
 */
public class UserSettings extends JDialog
{
	/**
	 * Keeps the two update radios mutually exclusive, so checking radioUpdateDefault alone tells
	 * which source is chosen.
	 */
	private ButtonGroup buttonGroupUpdate = new ButtonGroup();
	private final JPanel panelUpdates = new JPanel();
	private final JPanel panelSaveDefaults = new JPanel();
	private final JPanel panelNewDefaults = new JPanel();
	private final JRadioButton radioUpdateDefault = new JRadioButton();
	private final JRadioButton radioUpdateCustom = new JRadioButton();
	/**
	 * Custom URL field; it is editable with a white background only while the custom radio is
	 * selected, otherwise read-only with a pale blue background.
	 */
	private final JTextField textCustomUpdate = new JTextField();
	private final JLabel urlLabel = new JLabel();
	private final JCheckBox checkNewDefault = new JCheckBox();
	private final JCheckBox checkSavePrompt = new JCheckBox();
	/**
	 * Never made editable; only the Browse handler changes its text.
	 */
	private final JTextField textSaveDirectory = new JTextField();
	private final JLabel defaultSaveDirectoryLabel = new JLabel();
	private final JButton buttonSaveBrowse = new JButton();
	private final JButton buttonDone = new JButton();

	/**
	 * Public dialog constructor, just like JDialog.
	 * @param parent the parent dialog's JFrame.
	 * @see JDialog
	 */
	public UserSettings(JFrame parent)
	{
		super(parent);
		// Any Throwable from building or loading is printed and swallowed, so the caller still
		// gets a dialog that may be only partly built.
		try
		{
			jbInit();
			// Being modal means a caller's setVisible(true) blocks until Done or the window close
			// disposes the dialog.
			setModal(true);
			// Runs after jbInit so that stored values override the built-in defaults jbInit sets
			// (default radio selected, new-survey box checked). Programmatic setSelected fires no
			// ActionEvent, so loading does not write anything back.
			showSettings();
		}
		catch(Throwable e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Retrieves the current settings, and populates the form.
	 */
	public void showSettings()
	{
		// A missing setting reads as "true". Only "false" in any letter case selects the custom
		// source, so "FALSE" picks custom, while "no" or null fall to the default radio.
		String update = PersonalSettings.getStringSetting("AutoUpdate", "UseDefault", "true");
		if(update != null && update.equalsIgnoreCase("false"))
		{
			radioUpdateCustom.setSelected(true);
			textCustomUpdate.setEditable(true);
			textCustomUpdate.setBackground(Color.white);
		}
		else
		{
			radioUpdateDefault.setSelected(true);
			textCustomUpdate.setEditable(false);
			textCustomUpdate.setBackground(new Color(240, 248, 255));
		}

		// Guards against a null return so the field never receives null text.
		String url = PersonalSettings.getStringSetting("AutoUpdate", "CustomURL", "");
		if(url != null)
		{
			textCustomUpdate.setText(url);
		}
		else
		{
			textCustomUpdate.setText("");  // sanity check for null
		}

		// A missing directory shows as empty here, whereas the Browse handler starts from
		// defaultHome plus "/Completed Surveys" when nothing is stored.
		String savedir = PersonalSettings.getStringSetting("WorkingCopies", "LastDirectory", "");
		if(savedir != null)
		{
			textSaveDirectory.setText(savedir);
		}
		else
		{
			textSaveDirectory.setText("");  // sanity check for null
		}

		// The box is cleared only for "false" (any case), and any other value, including null,
		// checks it. A missing key defaults to "false", so it shows unchecked.
		String promptsave = PersonalSettings.getStringSetting("WorkingCopies", "DisablePrompt", "false");
		if(promptsave != null && promptsave.equalsIgnoreCase("false"))
		{
			checkSavePrompt.setSelected(false);
		}
		else
		{
			checkSavePrompt.setSelected(true);
		}

		// This test is the inverse of the save-prompt one: the box is checked only for "true", and
		// null or any other text clears it. A missing key reads "true", so it shows checked.
		String promptnew = PersonalSettings.getStringSetting("SurveyTemplate", "DisablePrompt", "true");
		if(promptnew != null && promptnew.equalsIgnoreCase("true"))
		{
			checkNewDefault.setSelected(true);
		}
		else
		{
			checkNewDefault.setSelected(false);
		}
	}

	/**
	 * Lays out four content-pane rows, with updates at row 0, saving at row 1, new surveys at row
	 * 2 and the Done button at row 3. It also attaches each control's listener.
	 */
	private void jbInit() throws Exception
	{
		this.setTitle("Personal Settings");
		this.setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		GridBagLayout gridBagLayout1 = new GridBagLayout();
		// Declares four rows with zero minimum height, one for each row used below.
		gridBagLayout1.rowHeights = new int[] {0, 0, 0, 0};
		getContentPane().setLayout(gridBagLayout1);
		//======================================================
		// Automatic Update Panel
		//======================================================
		GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.insets = new Insets(5, 5, 0, 5);
		gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
		// A horizontal weight of 1 with HORIZONTAL fill lets each panel stretch to the dialog
		// width.
		gridBagConstraints1.weightx = 1.0D;
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 0;
		getContentPane().add(panelUpdates, gridBagConstraints1);
		panelUpdates.setBorder(new TitledBorder(null, " Updates ", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, new Color(128, 128, 128)));
		GridBagLayout gridBagLayout2 = new GridBagLayout();
		gridBagLayout2.columnWidths = new int[] {0, 0};
		panelUpdates.setLayout(gridBagLayout2);
		GridBagConstraints gridBagConstraints02 = new GridBagConstraints();
		// Spans both columns of the panel so the radio sits above the URL label and field.
		gridBagConstraints02.gridwidth = 2;
		gridBagConstraints02.insets = new Insets(0, 10, 0, 10);
		gridBagConstraints02.anchor = GridBagConstraints.WEST;
		gridBagConstraints02.weighty = 1.0D;
		gridBagConstraints02.gridy = 0;
		gridBagConstraints02.gridx = 0;
		panelUpdates.add(radioUpdateDefault, gridBagConstraints02);
		radioUpdateDefault.addActionListener(new RadioUpdateDefaultActionListener());
		radioUpdateDefault.setSelected(true);
		buttonGroupUpdate.add(radioUpdateDefault);
		radioUpdateDefault.setText("Use default update source (NIST)");
		GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
		gridBagConstraints2.gridwidth = 2;
		gridBagConstraints2.insets = new Insets(0, 10, 0, 10);
		gridBagConstraints2.anchor = GridBagConstraints.WEST;
		gridBagConstraints2.weightx = 1.0D;
		gridBagConstraints2.gridy = 1;
		gridBagConstraints2.gridx = 0;
		panelUpdates.add(radioUpdateCustom, gridBagConstraints2);
		radioUpdateCustom.addActionListener(new RadioUpdateCustomActionListener());
		buttonGroupUpdate.add(radioUpdateCustom);
		radioUpdateCustom.setText("Use custom update source:");
		GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
		gridBagConstraints3.insets = new Insets(0, 5, 5, 20);
		gridBagConstraints3.anchor = GridBagConstraints.WEST;
		gridBagConstraints3.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints3.weightx = 1.0D;
		gridBagConstraints3.gridy = 2;
		gridBagConstraints3.gridx = 1;
		// The URL label goes in column 0 of row 2 and the text field in column 1, which indents
		// the field under the custom radio.
		GridBagConstraints gridBagConstraints13 = new GridBagConstraints();
		gridBagConstraints13.insets = new Insets(0, 20, 5, 0);
		gridBagConstraints13.gridy = 2;
		gridBagConstraints13.gridx = 0;
		panelUpdates.add(urlLabel, gridBagConstraints13);
		urlLabel.setText("URL:");
		panelUpdates.add(textCustomUpdate, gridBagConstraints3);
		// Passes the dialog explicitly because this listener is a static nested class with no
		// implicit outer reference. Each key release stores the URL, so typed text is kept without
		// pressing Done.
		textCustomUpdate.addKeyListener(new TextCustomUpdateKeyListener(this));
		textCustomUpdate.setBackground(new Color(240, 248, 255));
		textCustomUpdate.setEditable(false);
		//======================================================
		// Working Copy Save Directory Panel
		//======================================================
		GridBagConstraints gridBagConstraints11 = new GridBagConstraints();
		gridBagConstraints11.insets = new Insets(5, 5, 0, 5);
		gridBagConstraints11.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints11.weightx = 1.0D;
		gridBagConstraints11.gridx = 0;
		gridBagConstraints11.gridy = 1;
		getContentPane().add(panelSaveDefaults, gridBagConstraints11);
		panelSaveDefaults.setBorder(new TitledBorder(null, " Saving Surveys ", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, new Color(128, 128, 128)));
		panelSaveDefaults.setLayout(new GridBagLayout());
		GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
		gridBagConstraints6.insets = new Insets(0, 10, 0, 0);
		// Spans three columns so the long checkbox label is not squeezed into column 0.
		gridBagConstraints6.gridwidth = 3;
		gridBagConstraints6.anchor = GridBagConstraints.WEST;
		gridBagConstraints6.weightx = 1.0D;
		gridBagConstraints6.gridy = 0;
		gridBagConstraints6.gridx = 0;
		panelSaveDefaults.add(checkSavePrompt, gridBagConstraints6);
		checkSavePrompt.addActionListener(new CheckSavePromptActionListener());
		checkSavePrompt.setText("Always use default save directory (don't prompt)");
		GridBagConstraints gridBagConstraints7 = new GridBagConstraints();
		gridBagConstraints7.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints7.anchor = GridBagConstraints.WEST;
		gridBagConstraints7.weightx = 1.0D;
		gridBagConstraints7.insets = new Insets(0, 0, 0, 5);
		gridBagConstraints7.gridy = 1;
		gridBagConstraints7.gridx = 1;
		panelSaveDefaults.add(textSaveDirectory, gridBagConstraints7);
		textSaveDirectory.setBackground(new Color(240, 248, 255));
		textSaveDirectory.setEditable(false);
		GridBagConstraints gridBagConstraints8 = new GridBagConstraints();
		gridBagConstraints8.insets = new Insets(5, 10, 5, 2);
		gridBagConstraints8.gridy = 1;
		gridBagConstraints8.gridx = 0;
		panelSaveDefaults.add(defaultSaveDirectoryLabel, gridBagConstraints8);
		defaultSaveDirectoryLabel.setText("Working Directory:");
		GridBagConstraints gridBagConstraints10 = new GridBagConstraints();
		gridBagConstraints10.insets = new Insets(0, 5, 5, 5);
		gridBagConstraints10.anchor = GridBagConstraints.EAST;
		gridBagConstraints10.gridy = 2;
		// Sits in column 1 of row 2, anchored east, so the button lines up under the right end of
		// the directory field.
		gridBagConstraints10.gridx = 1;
		panelSaveDefaults.add(buttonSaveBrowse, gridBagConstraints10);
		buttonSaveBrowse.addActionListener(new ButtonSaveBrowseActionListener());
		buttonSaveBrowse.setText("Browse");
		//======================================================
		// New Survey Default Panel
		//======================================================
		GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
		gridBagConstraints4.insets = new Insets(5, 5, 5, 5);
		gridBagConstraints4.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints4.gridx = 0;
		gridBagConstraints4.gridy = 2;
		getContentPane().add(panelNewDefaults, gridBagConstraints4);
		panelNewDefaults.setBorder(new TitledBorder(null, " New Surveys ", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, new Color(128, 128, 128)));
		panelNewDefaults.setLayout(new GridBagLayout());
		GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
		gridBagConstraints5.insets = new Insets(0, 10, 5, 0);
		gridBagConstraints5.weightx = 1.0D;
		gridBagConstraints5.anchor = GridBagConstraints.WEST;
		// Default constraints with no gridx or gridy place this single checkbox in the panel's
		// only cell.
		panelNewDefaults.add(checkNewDefault, gridBagConstraints5);
		checkNewDefault.addActionListener(new CheckNewDefaultActionListener());
		checkNewDefault.setSelected(true);
		checkNewDefault.setText("Always use the default template survey (don't prompt)");
		//======================================================
		// Button Panel
		//======================================================
		GridBagConstraints gridBagConstraints9 = new GridBagConstraints();
		gridBagConstraints9.insets = new Insets(5, 5, 5, 5);
		gridBagConstraints9.anchor = GridBagConstraints.SOUTHEAST;
		// A vertical weight of 1 gives this row all spare height, pushing the panels to the top
		// and the button to the bottom-right via SOUTHEAST.
		gridBagConstraints9.weighty = 1.0D;
		gridBagConstraints9.weightx = 1.0D;
		gridBagConstraints9.gridy = 3;
		gridBagConstraints9.gridx = 0;
		getContentPane().add(buttonDone, gridBagConstraints9);
		buttonDone.addActionListener(new ButtonDoneActionListener());
		buttonDone.setText("Done");
		//======================================================
		// Set overall size
		//======================================================
		this.setSize(500, 395);
	}

	/**
	 * Done only closes the dialog; the handlers below have already saved each change as it
	 * happened.
	 */
	private class ButtonDoneActionListener implements ActionListener
	{
		public void actionPerformed(ActionEvent e)
		{
			buttonDone_actionPerformed(e);
		}
	}

	private class RadioUpdateCustomActionListener implements ActionListener
	{
		public void actionPerformed(ActionEvent e)
		{
			radioUpdateCustom_actionPerformed(e);
		}
	}

	private class RadioUpdateDefaultActionListener implements ActionListener
	{
		public void actionPerformed(ActionEvent e)
		{
			radioUpdateDefault_actionPerformed(e);
		}
	}

	private class ButtonSaveBrowseActionListener implements ActionListener
	{
		public void actionPerformed(ActionEvent e)
		{
			buttonSaveBrowse_actionPerformed(e);
		}
	}

	/**
	 * Holds its dialog in a field set at construction rather than through an inner-class
	 * reference; the forwarding works the same way.
	 */
	private static class TextCustomUpdateKeyListener extends KeyAdapter
	{
		final UserSettings owner;

		private TextCustomUpdateKeyListener(UserSettings owner)
		{
			this.owner = owner;
		}

		public void keyReleased(KeyEvent e)
		{
			owner.textCustomUpdate_keyReleased(e);
		}
	}

	private class CheckSavePromptActionListener implements ActionListener
	{
		public void actionPerformed(ActionEvent e)
		{
			checkSavePrompt_actionPerformed(e);
		}
	}

	private class CheckNewDefaultActionListener implements ActionListener
	{
		public void actionPerformed(ActionEvent e)
		{
			checkNewDefault_actionPerformed(e);
		}
	}

	protected void buttonDone_actionPerformed(ActionEvent e)
	{
		// Hides and then disposes, which matches what DISPOSE_ON_CLOSE does when the window is
		// closed.
		this.setVisible(false);  // close the dialog
		this.dispose();
	}

	/**
	 * Both radio handlers branch on radioUpdateDefault. Because the ButtonGroup leaves exactly one
	 * radio selected, the result matches the new choice whichever radio fired.
	 */
	protected void radioUpdateCustom_actionPerformed(ActionEvent e)
	{
		if(radioUpdateDefault.isSelected())
		{
			textCustomUpdate.setEditable(false);
			textCustomUpdate.setBackground(new Color(240, 248, 255));
			PersonalSettings.setStringSetting("AutoUpdate", "UseDefault", "true");
		}
		else
		{
			textCustomUpdate.setEditable(true);
			textCustomUpdate.setBackground(java.awt.Color.white);
			PersonalSettings.setStringSetting("AutoUpdate", "UseDefault", "false");
		}
	}

	protected void radioUpdateDefault_actionPerformed(ActionEvent e)
	{
		if(radioUpdateDefault.isSelected())
		{
			textCustomUpdate.setEditable(false);
			textCustomUpdate.setBackground(new Color(240, 248, 255));
			PersonalSettings.setStringSetting("AutoUpdate", "UseDefault", "true");
		}
		else
		{
			textCustomUpdate.setEditable(true);
			textCustomUpdate.setBackground(java.awt.Color.white);
			PersonalSettings.setStringSetting("AutoUpdate", "UseDefault", "false");
		}
	}

	protected void buttonSaveBrowse_actionPerformed(ActionEvent e)
	{
		// Any exception, including an IOException from getCanonicalPath, ends the handler silently
		// and leaves both the field and the stored directory as they were.
		try
		{
			// Determine start directory
			String defaultHome = PersonalSettings.getDefaultHome();
			// When no directory is stored, the chooser opens at "/Completed Surveys" under the
			// default home.
			String lastdir = PersonalSettings.getStringSetting("WorkingCopies", "LastDirectory", defaultHome + "/Completed Surveys");
			File startDir = new File(lastdir);
			// Ask for a working directory
			JFileChooser open = new JFileChooser(startDir);
			// Restricts selection to directories, because the result is used as the working-copy
			// folder.
			open.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
			open.setMultiSelectionEnabled(false);
			// Blocks until the user closes the chooser and returns APPROVE_OPTION only when the
			// user confirms with "Select".
			int action = open.showDialog(this, "Select");
			// If they didn't cancel, process selection
			if(action == JFileChooser.APPROVE_OPTION)
			{
				File f = open.getSelectedFile();
				// A typed path that does not exist is ignored, so only existing directories are
				// stored.
				if(f != null && f.exists())
				{
					// The canonical form resolves relative parts such as "..", and the same string
					// is shown and stored.
					textSaveDirectory.setText(f.getCanonicalPath());
					PersonalSettings.setStringSetting("WorkingCopies", "LastDirectory", f.getCanonicalPath());
				}
			}
		}
		catch(Exception ex)
		{
			// we don't care
		}
	}

	protected void textCustomUpdate_keyReleased(KeyEvent e)
	{
		// Leading and trailing spaces are dropped from the stored value, though the field still
		// shows them.
		PersonalSettings.setStringSetting("AutoUpdate", "CustomURL", textCustomUpdate.getText().trim());
	}

	protected void checkSavePrompt_actionPerformed(ActionEvent e)
	{
		// Concatenating a boolean with "" yields "true" or "false", which are the spellings
		// showSettings compares against without regard to case.
		PersonalSettings.setStringSetting("WorkingCopies", "DisablePrompt", "" + checkSavePrompt.isSelected());
	}

	protected void checkNewDefault_actionPerformed(ActionEvent e)
	{
		// Stores the same "true"/"false" text that showSettings tests when it sets this checkbox.
		PersonalSettings.setStringSetting("SurveyTemplate", "DisablePrompt", "" + checkNewDefault.isSelected());
	}

	/**
	 * Public method, allows the parent window to immediately save 
	 * whatever is presently displayed.  No validation is performed,
	 * the values are saved as provided.
	 */
	public void saveSettings()
	{
		// Writes all five keys from the current control state, regardless of what the per-control
		// handlers already saved.
		PersonalSettings.setStringSetting("SurveyTemplate", "DisablePrompt", "" + checkNewDefault.isSelected());
		PersonalSettings.setStringSetting("WorkingCopies", "DisablePrompt", "" + checkSavePrompt.isSelected());
		
		if(radioUpdateDefault.isSelected())
			PersonalSettings.setStringSetting("AutoUpdate", "UseDefault", "true");
		else
			PersonalSettings.setStringSetting("AutoUpdate", "UseDefault", "false");
		
		PersonalSettings.setStringSetting("AutoUpdate", "CustomURL", textCustomUpdate.getText().trim());
		// An empty directory field is stored as an empty string, which showSettings later shows as
		// an empty field.
		PersonalSettings.setStringSetting("WorkingCopies", "LastDirectory", textSaveDirectory.getText().trim());
	}
}
