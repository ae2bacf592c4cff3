/*
 * Builds an information dialog with a white background: a title, a version line, a logo image, a
 * list of developer names and a list of bundled-software sites, arranged in one GridBagLayout
 * column of five rows. The constructor runs jbInit and then pack, so the window takes its size
 * from the laid-out labels. Two small static listener classes forward mouse clicks to the dialog.
 * A click on the content pane hides the dialog, and a click on the logo asks the desktop to open a
 * fixed web page. Image and browser failures are caught, so the dialog still appears.
 */
package melnenor.application.ocil;

import java.awt.Color;
import java.awt.Desktop;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class About extends JDialog {
  private final JLabel hsrOcilToolkitLabel = new JLabel();
  private final JLabel labelNISTLogo = new JLabel();
  private final JLabel labelVersion = new JLabel();
  private final JLabel labelLicense = new JLabel();
  private final JLabel labelApache = new JLabel();
  private final JLabel labelJDOM = new JLabel();
  private final JPanel panel = new JPanel();
  private final JPanel panelTeam = new JPanel();
  private final JLabel developedByLabel = new JLabel();
  private final JLabel exeterGovernmentServicesLabel = new JLabel();
  private final JLabel g2IncLabel = new JLabel();
  private final JLabel melnenorIncLabel = new JLabel();
  private final JLabel susanAMillerLabel = new JLabel();
  private final JLabel labelJava = new JLabel();

  /**
   * Any Throwable from building the layout is printed and swallowed, so the caller may get a
   * partly filled dialog. pack is skipped when jbInit throws, because it sits after it in the same
   * try.
   */
  public About()
  {
    try
    {
      jbInit();
      
      pack();
    }
    catch (Throwable e)
    {
      e.printStackTrace();
    }
  }

  /**
   * Each component is added to the content pane or a nested panel with its own GridBagConstraints.
   * The rows are fixed by gridy, so the order of the add calls does not decide the vertical order.
   */
  private void jbInit()
    throws Exception
  {
    GridBagLayout gridBagLayout = new GridBagLayout();
    // Five zero row heights give the content pane rows 0 to 4 without forcing any minimum height:
    // title, version, logo, team panel and license panel.
    gridBagLayout.rowHeights = new int[] { 0, 0, 0, 0, 0 };
    getContentPane().setLayout(gridBagLayout);
    // Clicks on the content pane are forwarded to thisContentPane_mouseClicked, which hides the
    // dialog.
    getContentPane().addMouseListener(new AboutThisContentPaneMouseListener(this));
    
    getContentPane().setBackground(Color.WHITE);
    setTitle("About HSR Toolkit");
    // Closing with the window button releases the dialog.
    setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    
    GridBagConstraints gridBagConstraints_4 = new GridBagConstraints();
    gridBagConstraints_4.weightx = 1.0;
    // In the title row, weightx 1.0 lets this column take extra horizontal space. The 20-pixel top
    // inset and 10-pixel bottom inset separate the title from the window edge and from the version
    // line.
    gridBagConstraints_4.insets = new Insets(20, 80, 10, 80);
    gridBagConstraints_4.gridy = 0;
    gridBagConstraints_4.gridx = 0;
    getContentPane().add(hsrOcilToolkitLabel, gridBagConstraints_4);
    hsrOcilToolkitLabel.setFont(new Font("Tahoma", Font.PLAIN, 24));
    hsrOcilToolkitLabel.setText("HIPAA Security Rule Toolkit");
    
    GridBagConstraints gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.weightx = 1.0;
    // The 40-pixel bottom inset leaves a gap between the version line and the logo.
    gridBagConstraints.insets = new Insets(0, 0, 40, 0);
    gridBagConstraints.gridy = 1;
    gridBagConstraints.gridx = 0;
    getContentPane().add(labelVersion, gridBagConstraints);
    labelVersion.setForeground(Color.GRAY);
    labelVersion.setText("Version 1.0    Build 154");
    
    GridBagConstraints gridBagConstraints_1 = new GridBagConstraints();
    gridBagConstraints_1.insets = new Insets(0, 4, 8, 0);
    gridBagConstraints_1.weightx = 0.0D;
    gridBagConstraints_1.gridy = 2;
    gridBagConstraints_1.gridx = 0;
    getContentPane().add(labelNISTLogo, gridBagConstraints_1);
    // A click on the logo is routed to labelNISTLogo_mouseClicked, which opens a web page.
    labelNISTLogo.addMouseListener(new LabelNISTLogoMouseListener(this));
    // getResource returns null when the image is missing from the classpath, and the ImageIcon URL
    // constructor then throws. The catch shows plain text in place of the logo.
    try
    {
    	ImageIcon logoIcon = new ImageIcon(getClass().getResource("/melnenor/images/nist_logo.jpg"));
    
    	labelNISTLogo.setIcon(logoIcon);
    }
    catch(Exception esc)
    {
    	labelNISTLogo.setText("NIST");
    }
    
	// If the window icon resource is missing, the ImageIcon constructor throws and the error is
	// ignored, so the dialog keeps the platform's default icon.
	try
	{
		Image image = new ImageIcon(getClass().getResource("/melnenor/images/hsrtk.png")).getImage();
		
		if(image != null)
			setIconImage(image);
	}
	catch(Exception ee)
	{
		//ignore image icon state if it doesn't load.
	}
	
    // These constraints are prepared here but used only when the license panel is added below.
    // weighty 0.3 with a SOUTH anchor gives that row part of the extra vertical space and pins the
    // panel to the row's bottom, and fill HORIZONTAL stretches it across the column.
    GridBagConstraints gridBagConstraints_2 = new GridBagConstraints();
    gridBagConstraints_2.weighty = 0.3D;
    gridBagConstraints_2.anchor = GridBagConstraints.SOUTH;
    gridBagConstraints_2.insets = new Insets(0, 5, 24, 120);
    gridBagConstraints_2.weightx = 1.0D;
    gridBagConstraints_2.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints_2.gridy = 4;
    gridBagConstraints_2.gridx = 0;
    
    GridBagConstraints gridBagConstraints_5 = new GridBagConstraints();
    // The team panel sits in row 3 and is pushed right by a 120-pixel left inset.
    gridBagConstraints_5.insets = new Insets(20, 120, 24, 20);
    gridBagConstraints_5.gridy = 3;
    gridBagConstraints_5.gridx = 0;
    getContentPane().add(panelTeam, gridBagConstraints_5);
    panelTeam.setBackground(Color.WHITE);
    
    
    // Inside the team panel the heading in row 0 is anchored WEST, and the four names in rows 1 to
    // 4 are anchored EAST, so the names line up on their right edges.
    panelTeam.setLayout(new GridBagLayout());
    GridBagConstraints gridBagConstraints_6 = new GridBagConstraints();
    gridBagConstraints_6.anchor = GridBagConstraints.WEST;
    gridBagConstraints_6.gridy = 0;
    gridBagConstraints_6.gridx = 0;
    panelTeam.add(developedByLabel, gridBagConstraints_6);
    developedByLabel.setText("Developed by:");
    GridBagConstraints gridBagConstraints_7 = new GridBagConstraints();
    gridBagConstraints_7.anchor = GridBagConstraints.EAST;
    gridBagConstraints_7.gridy = 1;
    gridBagConstraints_7.gridx = 0;
    panelTeam.add(exeterGovernmentServicesLabel, gridBagConstraints_7);
    exeterGovernmentServicesLabel.setText("        Acme Systems, Inc.");
    
    GridBagConstraints gridBagConstraints_8 = new GridBagConstraints();
    gridBagConstraints_8.anchor = GridBagConstraints.EAST;
    gridBagConstraints_8.gridy = 2;
    gridBagConstraints_8.gridx = 0;
    panelTeam.add(g2IncLabel, gridBagConstraints_8);
    g2IncLabel.setText("Sample Labs, Inc.");
    GridBagConstraints gridBagConstraints_9 = new GridBagConstraints();
    gridBagConstraints_9.anchor = GridBagConstraints.EAST;
    gridBagConstraints_9.gridy = 3;
    gridBagConstraints_9.gridx = 0;
    panelTeam.add(melnenorIncLabel, gridBagConstraints_9);
    melnenorIncLabel.setText("Example Software, Inc.");
    GridBagConstraints gridBagConstraints_10 = new GridBagConstraints();
    gridBagConstraints_10.anchor = GridBagConstraints.EAST;
    gridBagConstraints_10.gridy = 4;
    gridBagConstraints_10.gridx = 0;
    panelTeam.add(susanAMillerLabel, gridBagConstraints_10);
    susanAMillerLabel.setText("Jordan R. Sample, J.D.");
    // The license panel goes into row 4 with the constraints prepared earlier.
    getContentPane().add(panel, gridBagConstraints_2);
    panel.setBackground(Color.WHITE);
    
    GridBagLayout gridBagLayout_2 = new GridBagLayout();
    // There are four rows: the heading in row 0, then the Java, JDOM and Apache sites in rows 1, 2
    // and 3, as set by gridy.
    gridBagLayout_2.rowHeights = new int[] { 0, 0, 0, 0 };
    
    
    
    panel.setLayout(gridBagLayout_2);
    GridBagConstraints gridBagConstraints_3 = new GridBagConstraints();
    gridBagConstraints_3.anchor = GridBagConstraints.WEST;
    gridBagConstraints_3.gridy = 0;
    gridBagConstraints_3.gridx = 0;
    panel.add(labelLicense, gridBagConstraints_3);
    labelLicense.setForeground(Color.GRAY);
    labelLicense.setText("Contains software developed by:");
    
    GridBagConstraints gridBagConstraints_11 = new GridBagConstraints();
    gridBagConstraints_11.anchor = GridBagConstraints.EAST;
    gridBagConstraints_11.gridy = 3;
    gridBagConstraints_11.gridx = 0;
    panel.add(labelApache, gridBagConstraints_11);
    labelApache.setForeground(Color.GRAY);
    labelApache.setText("http://www.apache.org/");
    
    GridBagConstraints gridBagConstraints_52 = new GridBagConstraints();
    gridBagConstraints_52.anchor = GridBagConstraints.EAST;
    gridBagConstraints_52.gridy = 2;
    gridBagConstraints_52.gridx = 0;
    panel.add(labelJDOM, gridBagConstraints_52);
    labelJDOM.setForeground(Color.GRAY);
    labelJDOM.setText("http://www.jdom.org/");
    
    GridBagConstraints gridBagConstraints_53 = new GridBagConstraints();
    gridBagConstraints_53.anchor = GridBagConstraints.EAST;
    gridBagConstraints_53.gridy = 1;
    gridBagConstraints_53.gridx = 0;
    panel.add(labelJava, gridBagConstraints_53);
    labelJava.setForeground(Color.GRAY);
    labelJava.setText("http://www.java.com/");
  }
  
  /**
   * This static listener holds its dialog and forwards mouseClicked to that dialog's
   * labelNISTLogo_mouseClicked.
   */
  private static class LabelNISTLogoMouseListener extends MouseAdapter {
    final About about;

    private LabelNISTLogoMouseListener(About about) {
      this.about = about;
    }

    public void mouseClicked(MouseEvent e) {
      about.labelNISTLogo_mouseClicked(e);
    }
  }

  
  /**
   * This static listener holds its dialog and forwards mouseClicked to that dialog's
   * thisContentPane_mouseClicked.
   */
  private static class AboutThisContentPaneMouseListener extends MouseAdapter {
    final About about;

    private AboutThisContentPaneMouseListener(About about) {
      this.about = about;
    }

    public void mouseClicked(MouseEvent event) {
      about.thisContentPane_mouseClicked(event);
    }
  }

  /**
   * Hides the dialog without disposing it, so the same instance can be shown again. The window
   * close button disposes it through DISPOSE_ON_CLOSE.
   */
  protected void thisContentPane_mouseClicked(MouseEvent event)
  {
    this.setVisible(false);
  }
  
  /**
   * Opens the fixed page in the default browser only when java.awt.Desktop is supported. A
   * malformed URL, an unsupported browse action or an I/O failure is caught and ignored, and the
   * dialog stays open.
   */
  protected void labelNISTLogo_mouseClicked(MouseEvent e) 
  {
  	try
  	{
  		URL url = new URL("http://scap.nist.gov/hipaa");
  		
  		if(Desktop.isDesktopSupported())
  			Desktop.getDesktop().browse(url.toURI());
  	}
  	catch(Exception ee)
  	{
  		//failures to open the browser are ignored
  	}
  }
}
