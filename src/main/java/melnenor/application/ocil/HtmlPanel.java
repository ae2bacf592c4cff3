/*
 * Shows read-only HTML in a scrolling text pane and hands activated web and mail links to the
 * desktop's browse action. The panel registers itself as the pane's HyperlinkListener.
 */
package melnenor.application.ocil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Desktop;
import java.net.URL;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

public class HtmlPanel extends JPanel implements HyperlinkListener
{
  private final JScrollPane scrollPane = new JScrollPane();
  private final JTextPane textPane = new JTextPane();

public HtmlPanel()
{
	try
	{
		jbInit();
	} catch (Throwable e) {
		e.printStackTrace();
	}
}

public void setText(String t)
{
	if(t == null)
		textPane.setText("<HTML></HTML>");
	else
		textPane.setText(t);
}

/**
 * This runs for every link event, including entering and leaving a link, so the cursor switches to
 * wait and back each time. Only ACTIVATED links starting with http, https or mailto, checked
 * case-insensitively, are browsed, and any failure is swallowed before the cursor resets.
 */
public void hyperlinkUpdate(HyperlinkEvent e) 
{
	this.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		
  try 
  {
    HyperlinkEvent.EventType event = e.getEventType();

    if(event == HyperlinkEvent.EventType.ACTIVATED )
    {
    	URL url = e.getURL();

    	if(url != null)
    	{
      	  String s_url = url.toString();
      	  String lower_url = s_url.toLowerCase();

      	  if(lower_url.startsWith("http://") || lower_url.startsWith("mailto:") || lower_url.startsWith("https://"))
      	  {
      		if(Desktop.isDesktopSupported())
      		{
      			Desktop.getDesktop().browse(url.toURI());
      		}
      	  }
    	}
    }
  }
  catch(Exception ee)
  {
  	//ignore the link
  }

  this.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
}

private void jbInit() throws Exception
{
	setLayout(new BorderLayout());
	add(scrollPane);
	scrollPane.setViewportView(textPane);
	textPane.setForeground(new Color(128, 128, 128));
	textPane.setBackground(Color.WHITE);
	// The pane must be non-editable for JEditorPane to fire hyperlink events.
	textPane.setEditable(false);
	textPane.setContentType("text/html");
	textPane.addHyperlinkListener(this);
	}

}
