/*
 * Shows a large, centred, read-only text message above a progress bar. The constructor sets the
 * bar's maximum to the step count, each increment call advances one step, and setMessage replaces
 * the text.
 */
package melnenor.application.ocil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;

import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

public class BusyPanel extends JPanel 
{
  private final JPanel panel = new JPanel();
  private final JTextField message = new JTextField();
  private final JProgressBar progress = new JProgressBar();
  
  private int stepCount = 100;
  private int currentStep = 0;
  
/**
 * A steps value of zero or less keeps the default of 100 steps.
 */
public BusyPanel(int steps)
{
	try
	{
		jbInit();
		
		if(steps > 0)
			stepCount = steps;
		
		progress.setMaximum(stepCount);
	} 
	catch (Throwable e) 
	{
		e.printStackTrace();
	}
	}

/**
 * The counter is not capped, but the bar's model clamps values to its maximum. With 4 steps, a
 * fifth call leaves the bar full at 4 of 4.
 */
public void increment()
{
	currentStep++;
	
	progress.setValue(currentStep);
}
/**
 * A null text restores the default wait message.
 */
public void setMessage(String text)
{
	if(text == null)
	message.setText("Please wait...");
	else
		message.setText(text);
	}

private void jbInit() throws Exception
{
	setLayout(new BorderLayout());
	add(panel, BorderLayout.SOUTH);
	FlowLayout flowLayout = new FlowLayout();
	flowLayout.setHgap(10);
	panel.setLayout(flowLayout);
	panel.setBackground(Color.WHITE);
	panel.add(progress);
	progress.setForeground(Color.GREEN);
	progress.setBackground(Color.WHITE);
	
    add(message, BorderLayout.CENTER);
    message.setEditable(false);
    message.setBorder(new EmptyBorder(0, 0, 0, 0));
    message.setBackground(Color.WHITE);
    message.setFont(new Font("", Font.PLAIN, 24));
    message.setHorizontalAlignment(SwingConstants.CENTER);
    message.setText("Please wait...");
	}

}
