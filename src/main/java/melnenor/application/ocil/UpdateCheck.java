package melnenor.application.ocil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextArea;

/**
* This class is used to perform an update check in its own user interface.
*/
@SuppressWarnings("serial")
public class UpdateCheck extends JDialog implements UpdateCheckCallback {
    
    private final JPanel panel = new JPanel();
    private final JButton buttonDone = new JButton();
    private UpdateCheckAction updateChecker;
    private final JTextArea textArea = new JTextArea();
    /**
     * The bar is sized to the number of files checked, so each increment() from the checker is one
     * step.
     */
    private final BusyPanel busy = new BusyPanel(UpdateCheckAction.checkCount());
    private final HtmlPanel html = new HtmlPanel();
    
//-------------------------------------------------------------------------------------------------    
	public UpdateCheck (JFrame owner) {    	
        try {
            // Components are built before the thread starts, so callbacks from the checker always
            // find them in place.
            jbInit();
            buttonDone.setText("Cancel");
            
            //Run the update check on its own thread.
            updateChecker = new UpdateCheckAction(this);
            setCursor(new Cursor(Cursor.WAIT_CURSOR));	//WAIT_CURSOR = hourglass cursor
            busy.setMessage("Checking for updates...");
            busy.setBackground(Color.WHITE);
            // The checker calls increment and updateStatus from its own thread, not from the Swing
            // event thread.
            updateChecker.start();
            
        } catch (Throwable e) { 
        	//Errors are ignored.
        }
	}

	//PURPOSE: This will advance the progress shown while the update check runs, once per checked file. 
	public void increment() {
		// Called once per entry in the file list, including entries that are skipped.
		if (busy != null) busy.increment();
	}

	//PURPOSE: This will show the result of the update check on the screen. 
	public void updateStatus(boolean updateAvailable, String description) {
		// A null description clears the text area rather than keeping old text.
		if (description == null) {
			textArea.setText("");
		} else {
			textArea.setText(description);
		}
		
		setCursor(new Cursor(Cursor.DEFAULT_CURSOR));	//DEFAULT_CURSOR = screen arrow cursor
		buttonDone.setText("Done");
		if (busy != null) busy.setMessage("Check complete.");
		if (html != null) {
			// The busy panel and the HTML panel share one grid cell, so hiding one and showing the
			// other swaps what fills the dialog.
			if (busy != null) busy.setVisible(false);
			html.setVisible(true);
			if (description != null) {
				// A description is treated as an HTML fragment and wrapped in a body. It takes
				// priority over the updateAvailable flag.
				html.setText("<HTML><BODY>" + description + "</BODY></HTML>\n");
			} else if (updateAvailable) {
				html.setText("<HTML><BODY><CENTER><FONT size=\"5\">An update is available.</FONT></CENTER></BODY></HTML>\n");
			} else {
				html.setText("<HTML><BODY><CENTER><FONT size=\"5\">The application is up to date.</FONT></BODY></HTML>\n");
			}
		}
	}
	
	
//-------------------------------------------------------------------------------------------------
	private void jbInit() throws Exception {
		//Create the screen that the end user sees.
		this.setTitle("Update Check");
		this.getContentPane().setBackground(Color.WHITE);
        this.setSize(new Dimension(440, 180));
        this.getContentPane().add(panel, BorderLayout.CENTER);
        panel.setBackground(Color.WHITE);
        panel.setLayout(new GridBagLayout());
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new Insets(0, 0, 0,0);
        
        //A status bar will be created in the panel of the dialog.
        panel.add(busy, gridBagConstraints);
        
        //An HTML panel will be placed in the same cell as the status bar.
        //This HTML panel will first be invisible and will not appear on the screen until the check completes.
        html.setVisible(false);
        html.setBackground(Color.WHITE);
        // These are the same constraints as the busy panel (cell 0,0), so both components overlap
        // in one cell.
        panel.add(html, gridBagConstraints);
        
        //A button will be added along the bottom of the dialog which closes the update check dialog.
        this.getContentPane().add(buttonDone, BorderLayout.SOUTH);
        buttonDone.addActionListener(new ButtonDoneActionListener());
        buttonDone.setText("Cancel");
        
        //The application icon will be added to the title bar of the update check dialog.
        try {
            Image icon = (new ImageIcon(this.getClass().getResource("/melnenor/images/hsrtk.png"))).getImage();
            if (icon != null) {
                this.setIconImage (icon);
            }
        } catch (Exception e) {
            // The icon is optional, so do nothing.
        }
        
	}

	//PURPOSE: This will set the action listener to execute when the user clicks the "done" button.
    private class ButtonDoneActionListener implements ActionListener {
        public void actionPerformed(ActionEvent evt) {
            buttonDone_actionPerformed(evt);
        }
    }
    
    //PURPOSE: This will close the update check dialog and interrupt the actual update check if it is still running.
	protected void buttonDone_actionPerformed (ActionEvent event) {
		// Interrupting only signals the checker thread. The dialog is hidden whether or not the
		// check has finished.
		try {
		    //Tell the update checker thread to stop running.
			if (updateChecker != null) updateChecker.interrupt();
    	} catch (Exception e) {
    		//Do nothing if cancel fails.
    	}
    	
		//Hide the update check dialog.
		setVisible(false);
	}
    
}
