// Example host program: a frame that opens the toolkit's survey dialog on the survey file named on
// its command line, and ends when the dialog is closed.
//
//   java -cp <toolkit classes and libraries> examples/OpenSurveyDialog.java survey.xml

import javax.swing.JFrame;

import melnenor.application.ocil.ApplicationDialog;

public class OpenSurveyDialog
{
	public static void main(String[] args)
	{
		JFrame host = new JFrame("Host program");
		host.setSize(320, 120);
		host.setVisible(true);
		// With no argument the survey path passed to the dialog is null.
		ApplicationDialog dialog = new ApplicationDialog(host, "Survey", true, args.length > 0 ? args[0] : null);
		dialog.setVisible(true);
		// The visible host frame would otherwise keep the program running after the dialog
		// returns.
		System.exit(0);
	}
}
