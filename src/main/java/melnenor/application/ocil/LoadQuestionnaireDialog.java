/*
 * Modal dialog that lets the user pick a survey from a history list and hands the choice back to
 * the caller. The caller shows it with setVisible(true), which blocks because the dialog is modal,
 * then reads wasCancelled, getSelectedFile and getSelectedProfileIdentifier once it is hidden.
 * Load, a childSelected property change and Cancel all end by hiding the dialog. The selection
 * itself lives in the embedded SelectQuestionnairePanel and is read through its selected survey
 * element. Load and Remove stay disabled until a childSelectionChanged property change arrives on
 * the dialog.
 */
package melnenor.application.ocil;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.jdom.Element;

public class LoadQuestionnaireDialog extends JDialog {

	private final JPanel panel = new JPanel();
	/**
	 * Holds the survey list; the dialog reads the selected survey element from this panel each
	 * time it needs it and never caches it.
	 */
	private final SelectQuestionnairePanel panelSelect = new SelectQuestionnairePanel(this);
	private final JButton buttonLoad = new JButton();
	private final JButton buttonCancel = new JButton();
	
	/**
	 * Set only by Cancel and cleared by loadSelected; getSelectedFile returns null while it is
	 * true.
	 */
	private boolean cancelled = false;
	private File selectedFile = null;
	private final JButton buttonRemove = new JButton();

	
	/**
	 * Create the dialog.
	 */
	public LoadQuestionnaireDialog() {
		super();
		try {
			jbInit();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	public boolean wasCancelled() {
		return cancelled;
	}
	
	public File getSelectedFile() {
		if (cancelled) return null;
		return selectedFile;
	}
	
	/**
	 * Reads the id attribute of the selected survey element, or returns null when nothing is
	 * selected or the attribute is absent; unlike getSelectedFile it ignores the cancelled flag.
	 */
	public String getSelectedProfileIdentifier() {
		Element survey = panelSelect.getSelectedSurvey();
		if (survey != null) {
			return survey.getAttributeValue("id");
		}
		return null;
	}
	
	/**
	 * Clears the cancel flag and takes the save_file attribute of the selected survey as the
	 * chosen file, or null when the attribute is absent. With no selection the previous
	 * selectedFile is left as it was. Hiding the dialog returns control to the caller blocked in
	 * setVisible(true).
	 */
	public void loadSelected() {
		cancelled = false;
		Element survey = panelSelect.getSelectedSurvey();
		if (survey != null) {
			String save_file = survey.getAttributeValue("save_file");
			if (save_file != null) {
				selectedFile = new File(save_file);
			} else {
				selectedFile = null;
			}
		}
		setVisible(false);
	}
	
	public void removeSelected() {
		// Closing the prompt or choosing No returns early and leaves the list untouched.
		int answer = JOptionPane.showConfirmDialog(this, "Do you really want to remove the selected item from the survey history list?", "Confirm Action", JOptionPane.YES_NO_OPTION);
		if (answer != JOptionPane.YES_OPTION) {
			return;
		}
		panelSelect.removeSelectedSurvey();		
		// Both actions stay disabled until the next childSelectionChanged event enables them
		// again.
		buttonRemove.setEnabled(false);
		buttonLoad.setEnabled(false);
	}
	
	
	private void jbInit() throws Exception {
		setTitle("Start Questionnaire");
		getContentPane().add(panel, BorderLayout.SOUTH);
		{
			GridBagLayout gridBagLayout = new GridBagLayout();
			// Three button columns; the Load column gets weightx 1.0 below, so all extra width
			// goes to it and its EAST anchor pushes the three buttons together at the right edge.
			gridBagLayout.columnWidths = new int[]{0, 0, 0};
			panel.setLayout(gridBagLayout);
			{
				GridBagConstraints gridBagConstraints = new GridBagConstraints();
				gridBagConstraints.insets = new Insets(5, 5, 5, 15);
				gridBagConstraints.anchor = GridBagConstraints.EAST;
				gridBagConstraints.gridy = 0;
				gridBagConstraints.gridx = 0;
				gridBagConstraints.weightx = 1.0;
				panel.add(buttonLoad, gridBagConstraints);
				buttonLoad.addActionListener(new ButtonLoadActionListener());
				buttonLoad.setText("Load");
				buttonLoad.setEnabled(false);
			}
			{
				GridBagConstraints gridBagConstraints = new GridBagConstraints();
				gridBagConstraints.insets = new Insets(5, 5, 5, 5);
				gridBagConstraints.gridy = 0;
				gridBagConstraints.gridx = 1;
				panel.add(buttonRemove, gridBagConstraints);
				buttonRemove.addActionListener(new ButtonRemoveActionListener());
				buttonRemove.setText("Remove");
				buttonRemove.setEnabled(false);
			}
			{
				GridBagConstraints gridBagConstraints = new GridBagConstraints();
				gridBagConstraints.insets = new Insets(5, 5, 5, 5);
				gridBagConstraints.gridy = 0;
				gridBagConstraints.gridx = 2;
				panel.add(buttonCancel, gridBagConstraints);
				buttonCancel.addActionListener(new ButtonCancelActionListener());
				buttonCancel.setText("Cancel");
			}
		}
		{
			getContentPane().add(panelSelect, BorderLayout.CENTER);
		}
		// The listener is registered on the dialog itself, not on panelSelect, so only property
		// changes fired on this dialog reach panelSelect_propertyChange.
		addPropertyChangeListener(new PanelSelectPropertyChangeListener());
		
		// set icon image
		try {
			// getResource yields null if the image is missing, which makes the ImageIcon
			// constructor throw; the empty catch then leaves the default icon in place.
			Image image = new ImageIcon(this.getClass().getResource("/melnenor/images/hsrtk.png")).getImage();
			if (image != null) {
				this.setIconImage(image);
			}
		} catch (Exception e) {
		
		}
		
		setSize(660, 300);
		setModal(true);
	}

	private class ButtonCancelActionListener implements ActionListener {
		public void actionPerformed(ActionEvent event) {
			buttonCancel_actionPerformed(event);
		}
	}

	private class ButtonLoadActionListener implements ActionListener {
		public void actionPerformed(ActionEvent event) {
			buttonLoad_actionPerformed(event);
		}
	}

	private class PanelSelectPropertyChangeListener implements PropertyChangeListener {
		public void propertyChange(PropertyChangeEvent event) {
			panelSelect_propertyChange(event);
		}
	}
	private class ButtonRemoveActionListener implements ActionListener {
		public void actionPerformed(ActionEvent event) {
			buttonRemove_actionPerformed(event);
		}
	}

	protected void buttonCancel_actionPerformed(ActionEvent event) {
		cancelled = true;
		selectedFile = null;
		setVisible(false);
	}

	protected void buttonLoad_actionPerformed(ActionEvent event) {
		loadSelected();
	}

	/**
	 * childSelectionChanged enables Load and Remove, childSelected loads at once and hides the
	 * dialog, and any other property name disables both buttons.
	 */
	protected void panelSelect_propertyChange(PropertyChangeEvent event) {
		if (event == null) return;
		String name = event.getPropertyName();
		if (name == null) return;
		if (name.equals("childSelectionChanged")) {
			buttonLoad.setEnabled(true);
			buttonRemove.setEnabled(true);
		} else if (name.equals("childSelected")) {
			loadSelected();
		} else {
			buttonLoad.setEnabled(false);
			buttonRemove.setEnabled(false);
		}
	}
	protected void buttonRemove_actionPerformed(ActionEvent event) {
		removeSelected();
	}
}
