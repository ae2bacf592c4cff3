/*
 * A modal "Select Destination" dialog that shows a wrapped, bold blue message above an embedded
 * save-file chooser, which lists XML files and picks one file. A caller constructs it, may preset
 * a file with setFile, then calls setVisible(true), which blocks until an approve or cancel in the
 * chooser hides the dialog. getDestination then returns the chosen file, or null. The `cancelled`
 * flag is shared between the chooser listener and getDestination.
 */
package melnenor.application.ocil;

import com.melnenor.utilities.XmlFileFilter;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextArea;

public class SurveySaveAs extends JDialog {

	private final JPanel panelText = new JPanel();
	private final JTextArea message = new JTextArea();
	private final JFileChooser fileChooser = new JFileChooser();
	// Only an approve clears it, so closing through the window frame counts as cancelled.
	private boolean cancelled = true;
	
	// modal dialog showing a message above a save file chooser
	public SurveySaveAs(JFrame caller, String msg) {
		
		// Passing true makes the dialog modal, so the caller's setVisible(true) returns only after
		// fileChooser_actionPerformed hides it.
		super(caller, "Select Destination", true);
		try {
            if (this.message != null) {
                this.message.setText(msg);
                this.message.setLineWrap(true);
                this.message.setWrapStyleWord(true);
                this.message.setFont(new Font("", Font.BOLD, 16));
                this.message.setForeground(Color.blue);
                this.message.setOpaque(false);
                this.message.setEditable(false);
                this.message.setPreferredSize(new Dimension(300, 27));
            } else {
                this.message.setText("");
                this.message.setPreferredSize(new Dimension(0, 0));
            }
			jbInit();
			pack();
			this.setModal(true);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		
	}
	
	// method to return the file info to the caller
	public File getDestination() {
		// Null too when the dialog closes through its window frame.
		if (this.cancelled) return null;
		// Returns whatever file the chooser holds. The XML filter only limits which files are
		// listed; it adds no extension and does not require the file to exist.
		return this.fileChooser.getSelectedFile();
	}
	
	// preselect a file in the chooser
	public void setFile(File f) {
		// Call before showing the dialog, so the chooser opens with this name and folder filled
		// in.
		fileChooser.setSelectedFile(f);
	}

	private void jbInit() throws Exception {
		GridBagLayout layout = new GridBagLayout();
		layout.rowHeights = new int[2];
		
		this.getContentPane().setLayout(layout);
		GridBagConstraints textConstraints = new GridBagConstraints();
		textConstraints.insets = new Insets(10, 20, 10, 20);
		textConstraints.fill = GridBagConstraints.HORIZONTAL;
		textConstraints.weightx = 1.0;
		textConstraints.gridy = 0;
		textConstraints.gridx = 0;
		this.getContentPane().add(this.panelText, textConstraints);
		this.panelText.setPreferredSize(new Dimension(200, 45));
		this.panelText.setLayout(new GridBagLayout());

        GridBagConstraints messageConstraints = new GridBagConstraints();
		messageConstraints.fill = GridBagConstraints.BOTH;
		messageConstraints.weighty = 1.0;
		messageConstraints.weightx = 1.0;
		this.panelText.add(this.message, messageConstraints);
		GridBagConstraints chooserConstraints = new GridBagConstraints();
		chooserConstraints.fill = GridBagConstraints.BOTH;
		chooserConstraints.weighty = 1.0;
		chooserConstraints.weightx = 1.0;
		chooserConstraints.gridy = 1;
		chooserConstraints.gridx = 0;
		this.getContentPane().add(this.fileChooser, chooserConstraints);
		
		// add an action listener for actions
		this.fileChooser.addActionListener(new FileChooserActionListener());
		this.fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		this.fileChooser.setMultiSelectionEnabled(false);
		this.fileChooser.setFileFilter(new XmlFileFilter());
		this.fileChooser.setApproveButtonText("Save");

	}
	
	private class FileChooserActionListener implements ActionListener {
		public void actionPerformed(ActionEvent event) {
			SurveySaveAs.this.fileChooser_actionPerformed(event);
		}
	}
	
	protected void fileChooser_actionPerformed(ActionEvent e) {
		// "CancelSelection" is JFileChooser.CANCEL_SELECTION and "ApproveSelection" is
		// JFileChooser.APPROVE_SELECTION; every chooser action hides the dialog.
		if (e != null && e.getActionCommand().equalsIgnoreCase("CancelSelection")) {
			this.cancelled = true;
		} else if (e != null && e.getActionCommand().equalsIgnoreCase("ApproveSelection")) {
			this.cancelled = false;
		}
		// Hiding a modal dialog ends the caller's blocked setVisible(true) call, after which
		// getDestination can be read.
		this.setVisible(false);
	}

}
