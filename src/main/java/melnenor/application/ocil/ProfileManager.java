/*
 * Runs a modal dialog that lets the user pick, create, rename, copy, clear and delete survey
 * profiles stored as XML "profile" elements under the "profiles" section of PersonalSettings. The
 * constructor builds the layout and wraps each stored element in a SurveyProfile in the combo box.
 * Each time the selection changes, processSelectedProfile copies that profile's values into the
 * text controls. Typed text goes back into the selected profile only when a field loses focus,
 * while key events just enable Save through checkIfCanSave. Save's enabled state serves as the
 * unsaved-changes flag for Close, the window close box and Use Selected, and the cancelled flag
 * decides whether getSelectedProfile returns anything once the modal dialog has been hidden.
 */
package melnenor.application.ocil;

import com.melnenor.utilities.PersonalSettings;
import com.melnenor.utilities.XmlTools;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Iterator;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import org.jdom.Element;
import org.jdom.Parent;

public class ProfileManager extends JDialog {
  
  /**
   * Background for both name fields when at least one of them has non-blank text; colorBad is used
   * when both are blank after trimming.
   */
  private final static Color colorGood = new Color(200, 240, 202); 
  private final static Color colorBad = new Color(240, 200, 202);
  
  /**
   * Set to true by Close and by the window close box, and to false by Use Selected; while it is
   * true, getSelectedProfile returns null whatever the combo shows.
   */
  private boolean cancelled = false;
  private final JPanel panel = new JPanel();
  private final JPanel panel_1 = new JPanel();
  private final JButton buttonSelect = new JButton();
  private final JButton buttonCancel = new JButton();
  private final JPanel panel_2 = new JPanel();
  private final JButton buttonDelete = new JButton();
  private final JPanel panel_3 = new JPanel();
  private final JLabel firstNameLabel = new JLabel();
  private final JLabel subjectLabel = new JLabel();
  private final JTextField textFirstName = new JTextField();
  private final JTextField textSubject = new JTextField();
  /**
   * Holds SurveyProfile items only, which is why every reader casts the selection. The selected
   * item decides what the fields show and which profile the focus-lost handlers write into.
   */
  private final JComboBox comboProfiles = new JComboBox();
  private final JLabel profileLabel = new JLabel();
  private final JPanel panel_4 = new JPanel();
  private final JLabel typeLabel = new JLabel();
  private final JLabel scopeLabel = new JLabel();
  private final JLabel locationLabel = new JLabel();
  private final JLabel descriptionLabel = new JLabel();
  private final JTextField textType = new JTextField();
  private final JTextField textScope = new JTextField();
  private final JTextField textLocation = new JTextField();
  private final JLabel lastNameLabel = new JLabel();
  private final JLabel emailLabel = new JLabel();
  private final JLabel phoneLabel = new JLabel();
  private final JTextField textPhone = new JTextField();
  private final JTextField textEMail = new JTextField();
  private final JScrollPane scrollPane = new JScrollPane();
  private final JEditorPane editorDescription = new JEditorPane();
  private final JTextField textLastName = new JTextField();
  /**
   * Besides saving, its enabled state is what the close, select and cancel paths test to decide
   * whether there are unsaved changes. Handlers that change profile data enable it, and saving
   * disables it.
   */
  private final JButton buttonSave = new JButton();
  private final JButton buttonClear = new JButton();
  private final JButton buttonCopy = new JButton();
  private final JButton buttonChangeId = new JButton();
  
  /**
   * The dialog is modal, so showing it blocks the caller until it is hidden again. A failure while
   * building the layout is printed and swallowed, so the stored profiles are still loaded into the
   * combo.
   */
  public ProfileManager(final JFrame caller)
  {
    super(caller, "Select Profile",true);
    
    try {
      jbInit();
      pack();
    }
    catch(Throwable e)
    {
      e.printStackTrace();
    }
    loadSavedProfiles();
  }
  /**
   * Passing false for showSelect hides "Use Selected", leaving Close and the close box as the only
   * exits; both set cancelled, so getSelectedProfile then returns null.
   */
  public ProfileManager(final JFrame caller, final boolean showSelect)
  {
    this(caller);
    setTitle("Profile Manager");
    buttonSelect.setVisible(showSelect);
  }
  
  public boolean wasCancelled()
  {
    return cancelled;
  }
  
  /**
   * Meant to be read after a modal setVisible(true) has returned. It gives the XML element wrapped
   * by the selected profile, or null if the dialog was cancelled or the combo is empty.
   */
  public Element getSelectedProfile()
  {
    if (cancelled)
      return null;
    SurveyProfile sp = (SurveyProfile)comboProfiles.getSelectedItem();
    if (sp != null)
      return sp.getElement();
    return null;
  }

  /**
   * Showing the dialog while no profiles exist first asks for a name and creates an empty profile
   * under it. If that prompt is cancelled, the method returns without ever showing the dialog, so
   * the caller's blocking call returns at once. cancelled stays false, but getSelectedProfile
   * still returns null because the combo is empty.
   */
  public void setVisible(final boolean v)
  {
    if ((v) && (comboProfiles.getItemCount() < 1))
    {
      // showInputDialog returns null only when the prompt is cancelled or closed; an empty string
      // is accepted as a profile name.
      String id=JOptionPane.showInputDialog(this, "You do not have any profiles defined.\n\nEnter a name to create a new one.", "NEW PROFILE");
      if (id == null)
        return;

      // The new element has no parent yet. saveProfiles adds a parentless element returned by
      // commit to the profiles section, which is how a profile created here gets stored.
      Element profile = new Element("profile");
      SurveyProfile sp = new SurveyProfile(profile);
      sp.setIdentifier(id);
      comboProfiles.addItem(sp);
      comboProfiles.setSelectedItem(sp);
      comboProfiles.repaint();
      // Loads the new profile's (empty) values and enables the edit controls. Save is then turned
      // on so the profile counts as an unsaved change.
      processSelectedProfile();
      buttonSave.setEnabled(true);
    }
    super.setVisible(v);
  }
  /**
   * Brings the edit controls in line with the current selection. With a profile selected, it
   * enables the profile buttons and fields, fills each field from the profile through
   * XmlTools.toHumanReadableString and recolours the name fields. It never touches Save, so
   * selecting another profile neither marks nor clears unsaved changes.
   */
  private void processSelectedProfile()
  {
    final SurveyProfile profile = (SurveyProfile)comboProfiles.getSelectedItem();
    if (profile != null)
    {
      buttonClear.setEnabled(true);
      buttonSelect.setEnabled(true);
      buttonDelete.setEnabled(true);
      buttonCopy.setEnabled(true);
      buttonChangeId.setEnabled(true);
      textType.setEnabled(true);
      textScope.setEnabled(true);
      editorDescription.setEnabled(true);
      textSubject.setEnabled(true);
      textFirstName.setEnabled(true);
      textLastName.setEnabled(true);
      textLocation.setEnabled(true);
      textPhone.setEnabled(true);
      textEMail.setEnabled(true);

      textType.setText(XmlTools.toHumanReadableString(profile.getAssessmentType()));
      textScope.setText(XmlTools.toHumanReadableString(profile.getAssessmentScope()));
      editorDescription.setText(XmlTools.toHumanReadableString(profile.getAssessmentDescription()));
      textSubject.setText(XmlTools.toHumanReadableString(profile.getAssessmentSubject()));
      textFirstName.setText(XmlTools.toHumanReadableString(profile.getFirstName()));
      textLastName.setText(XmlTools.toHumanReadableString(profile.getLastName()));
      textLocation.setText(XmlTools.toHumanReadableString(profile.getLocation()));
      textPhone.setText(XmlTools.toHumanReadableString(profile.getPhone()));
      textEMail.setText(XmlTools.toHumanReadableString(profile.getEMail()));
      // This is the same rule the name key handlers apply. For example, first name "  " with last
      // name "" is blank after trimming and shows colorBad, while first name "" with last name "K"
      // shows colorGood in both fields.
      if ((textFirstName.getText().trim().length() <= 0) &&
          (textLastName.getText().trim().length() <= 0))
      {
        textFirstName.setBackground(colorBad);
        textLastName.setBackground(colorBad);
      }
      else
      {
        textFirstName.setBackground(colorGood);
        textLastName.setBackground(colorGood);
      }
    }
    else
    {
      buttonSelect.setEnabled(false);
      buttonDelete.setEnabled(false);
      buttonClear.setEnabled(false);
      buttonCopy.setEnabled(false);
      buttonChangeId.setEnabled(false);
      textType.setEnabled(false);
      textScope.setEnabled(false);
      editorDescription.setEnabled(false);
      textSubject.setEnabled(false);
      textFirstName.setEnabled(false);
      textLastName.setEnabled(false);
      textLocation.setEnabled(false);
      textPhone.setEnabled(false);
      textEMail.setEnabled(false);
      textFirstName.setBackground(Color.white);
      textLastName.setBackground(Color.white);
    }    
  }

  /**
   * Appends one SurveyProfile per stored "profile" child to whatever the combo already holds, then
   * syncs the controls. If the settings have no profiles section, nothing is added and the
   * controls simply reflect the existing selection.
   */
  public void loadSavedProfiles()
  {
    final Element section = PersonalSettings.getSection("profiles");
    if (section != null)
    {
      // Only direct children named "profile" are read; other children of the section are ignored.
      final List list = section.getChildren("profile");
      if (list == null)
        return;
      for(Iterator i = list.iterator();i.hasNext();)
      {
        final Element e = (Element)i.next();
        if (e == null)
          continue;
        final SurveyProfile sp = new SurveyProfile(e);
        comboProfiles.addItem(sp);
      }
    }
    processSelectedProfile();
  }
  
  /**
   * Empties the text controls only; the selected profile's data is untouched. It disables Save and
   * Clear, so it suits the state where no profile is left to edit.
   */
  public void clearAll()
  {
    this.textFirstName.setText("");
    this.textLastName.setText("");
    this.textLocation.setText("");
    this.textPhone.setText("");
    this.textEMail.setText("");
    this.textSubject.setText("");
    this.textScope.setText("");
    this.textType.setText("");
    this.editorDescription.setText("");
    buttonSave.setEnabled(false); 
    buttonClear.setEnabled(false);
  }

  /**
   * Calls commit on every combo entry and adds any returned element that has no parent to the
   * profiles section; elements already in the tree stay where they are. Deleted profiles were
   * already detached by the delete handler, so writing the settings drops them. If the section is
   * missing, nothing is written at all. The caller decides whether to disable Save afterwards.
   */
  public void saveProfiles()
  {
    final Element profiles = PersonalSettings.getSection("profiles");
    if (profiles == null)
      return;
    // An exception from any profile ends the loop early and is dropped. PersonalSettings.save()
    // still runs, writing whatever was attached before the failure.
    try
    {
      final int count = comboProfiles.getItemCount();
      for(int i=0;i<count;i++)
      {
        final SurveyProfile sp = (SurveyProfile)comboProfiles.getItemAt(i);
        if (sp == null)
          continue;
        final Element p = sp.commit();
        if (p == null)
          continue;
        final Parent pp = p.getParent();
        if (pp == null)
          profiles.addContent(p);
      }
    }
    catch(Exception e) {}
    PersonalSettings.save();
  }

  /**
   * Called by the key handlers on each edit. Once Save is enabled it returns at once, so only the
   * first edit after a save changes button states. With an empty combo, typing enables only Clear,
   * because there is nothing to save or delete.
   */
  protected void checkIfCanSave()
  {
    if (buttonSave.isEnabled())
      return;
    if (comboProfiles.getItemCount() > 0)
    {
      buttonDelete.setEnabled(true);
      buttonSave.setEnabled(true);
    }
    buttonClear.setEnabled(true);   
  }

  /**
   * Builds the window: a row of buttons at the bottom, and in the centre three stacked rows with
   * the profile chooser (row 0), the "Assessment Subject" box (row 1) and the "Assessor" box (row
   * 2). It also wires every control to its forwarding listener.
   */
  private void jbInit() throws Exception
  {
    setTitle("Profile Manager");
    // Closing the window does nothing by itself; ThisWindowListener routes the close box to
    // this_windowClosing, which can refuse when there are unsaved changes.
    this.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
    this.addWindowListener(new ThisWindowListener(this));
    this.getContentPane().add(panel, BorderLayout.SOUTH);
    final GridBagLayout gridBagLayout_1 = new GridBagLayout();
    gridBagLayout_1.columnWidths = new int[] {0, 0, 0, 0, 0, 0, 0};
    panel.setLayout(gridBagLayout_1);
    final GridBagConstraints gridBagConstraints_1 = new GridBagConstraints();
    gridBagConstraints_1.gridy = 0;
    gridBagConstraints_1.gridx = 5;
    gridBagConstraints_1.anchor = GridBagConstraints.EAST;
    gridBagConstraints_1.weightx = 0;
    gridBagConstraints_1.insets = new Insets(5, 5, 5, 5);
    final GridBagConstraints gridBagConstraints_5 = new GridBagConstraints();
    gridBagConstraints_5.anchor = GridBagConstraints.WEST;
    // Delete is the only button in the bottom row with horizontal weight, so its cell takes up any
    // extra width. This pushes "Use Selected" and Close to the right edge, with Save, "Save As..."
    // and Clear in columns 1 to 3 on the left.
    gridBagConstraints_5.weightx = 1;
    gridBagConstraints_5.insets = new Insets(5, 5, 5, 5);
    gridBagConstraints_5.gridy = 0;
    gridBagConstraints_5.gridx = 4;
    final GridBagConstraints gridBagConstraints_27 = new GridBagConstraints();
    gridBagConstraints_27.insets = new Insets(5, 5, 5, 5);
    gridBagConstraints_27.gridy = 0;
    gridBagConstraints_27.gridx = 1;
    panel.add(buttonSave, gridBagConstraints_27);
    buttonSave.addActionListener(new ButtonSaveActionListener());
    buttonSave.setText("Save");
    final GridBagConstraints gridBagConstraints_29 = new GridBagConstraints();
    gridBagConstraints_29.insets = new Insets(0, 5, 0, 5);
    gridBagConstraints_29.gridy = 0;
    gridBagConstraints_29.gridx = 3;
    final GridBagConstraints gridBagConstraints_3 = new GridBagConstraints();
    gridBagConstraints_3.insets = new Insets(5, 5, 5, 0);
    gridBagConstraints_3.gridy = 0;
    gridBagConstraints_3.gridx = 2;
    panel.add(buttonCopy, gridBagConstraints_3);
    buttonCopy.addActionListener(new ButtonCopyActionListener());
    buttonCopy.setText("Save As...");
    panel.add(buttonClear, gridBagConstraints_29);
    buttonClear.addActionListener(new ButtonClearActionListener());
    buttonClear.setText("Clear");
    panel.add(buttonDelete, gridBagConstraints_5);
    buttonDelete.addActionListener(new ButtonDeleteActionListener());
    buttonDelete.setText("Delete");
    // Delete and Use Selected start disabled. processSelectedProfile, run from loadSavedProfiles
    // at the end of construction, enables them once a profile is selected.
    buttonDelete.setEnabled(false);
    panel.add(buttonSelect, gridBagConstraints_1);
    buttonSelect.addActionListener(new ButtonSelectActionListener());
    buttonSelect.setText("Use Selected");
    buttonSelect.setEnabled(false);
    buttonSave.setEnabled(false);
    final GridBagConstraints gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 6;
    gridBagConstraints.insets = new Insets(5, 5, 5, 5);
    panel.add(buttonCancel, gridBagConstraints);
    buttonCancel.addActionListener(new ButtonCancelActionListener());
    buttonCancel.setText("Close");
    getContentPane().add(panel_1, BorderLayout.CENTER);
    final GridBagLayout gridBagLayout_2 = new GridBagLayout();
    gridBagLayout_2.columnWidths = new int[] {0};
    gridBagLayout_2.rowHeights = new int[] {0, 0, 0};
    panel_1.setLayout(gridBagLayout_2);
    final GridBagConstraints gridBagConstraints_4 = new GridBagConstraints();
    gridBagConstraints_4.anchor = GridBagConstraints.NORTH;
    gridBagConstraints_4.weighty = 1;
    gridBagConstraints_4.insets = new Insets(0, 5, 0, 5);
    gridBagConstraints_4.fill = GridBagConstraints.BOTH;
    gridBagConstraints_4.weightx = 1;
    gridBagConstraints_4.gridy = 2;
    gridBagConstraints_4.gridx = 0;
    panel_1.add(panel_2, gridBagConstraints_4);
    panel_2.setBorder(new TitledBorder(null, " Assessor ", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, new Color(0, 0, 128)));
    final GridBagLayout gridBagLayout = new GridBagLayout();
    gridBagLayout.columnWidths = new int[] {};
    gridBagLayout.rowHeights = new int[] {};
    panel_2.setLayout(gridBagLayout);
    final GridBagConstraints gridBagConstraints_20 = new GridBagConstraints();
    gridBagConstraints_20.insets = new Insets(0, 5, 4, 5);
    gridBagConstraints_20.anchor = GridBagConstraints.EAST;
    gridBagConstraints_20.gridy = 0;
    gridBagConstraints_20.gridx = 0;
    panel_2.add(firstNameLabel, gridBagConstraints_20);
    firstNameLabel.setText("First Name:");
    final GridBagConstraints gridBagConstraints_26 = new GridBagConstraints();
    gridBagConstraints_26.insets = new Insets(0, 0, 4, 0);
    gridBagConstraints_26.anchor = GridBagConstraints.WEST;
    panel_2.add(textFirstName, gridBagConstraints_26);
    // The name fields react on key release rather than key typed, so their handler sees the text
    // with the key already applied when it recolours them.
    textFirstName.addKeyListener(new TextFirstNameKeyListener(this));
    textFirstName.addFocusListener(new TextFirstNameFocusListener(this));
    textFirstName.setMinimumSize(new Dimension(140, 0));
    textFirstName.setPreferredSize(new Dimension(140, 23));
    final GridBagConstraints gridBagConstraints_13 = new GridBagConstraints();
    gridBagConstraints_13.insets = new Insets(0, 5, 2, 5);
    gridBagConstraints_13.anchor = GridBagConstraints.EAST;
    gridBagConstraints_13.gridy = 1;
    gridBagConstraints_13.gridx = 0;
    panel_2.add(locationLabel, gridBagConstraints_13);
    locationLabel.setText("Location:");
    final GridBagConstraints gridBagConstraints_18 = new GridBagConstraints();
    gridBagConstraints_18.anchor = GridBagConstraints.WEST;
    gridBagConstraints_18.insets = new Insets(0, 0, 2, 5);
    gridBagConstraints_18.gridwidth = 3;
    gridBagConstraints_18.weightx = 1;
    gridBagConstraints_18.weighty = 0;
    gridBagConstraints_18.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints_18.gridy = 1;
    gridBagConstraints_18.gridx = 1;
    panel_2.add(textLocation, gridBagConstraints_18);
    textLocation.addKeyListener(new TextLocationKeyListener(this));
    textLocation.addFocusListener(new TextLocationFocusListener(this));
    textLocation.setMinimumSize(new Dimension(220, 0));
    textLocation.setPreferredSize(new Dimension(280, 21));
    final GridBagConstraints gridBagConstraints_24 = new GridBagConstraints();
    gridBagConstraints_24.insets = new Insets(0, 10, 4, 5);
    gridBagConstraints_24.anchor = GridBagConstraints.EAST;
    panel_2.add(lastNameLabel, gridBagConstraints_24);
    lastNameLabel.setText("Last Name:");
    final GridBagConstraints gridBagConstraints_21 = new GridBagConstraints();
    gridBagConstraints_21.weighty = 1;
    gridBagConstraints_21.insets = new Insets(2, 5, 4, 5);
    gridBagConstraints_21.anchor = GridBagConstraints.NORTHEAST;
    gridBagConstraints_21.gridy = 3;
    gridBagConstraints_21.gridx = 0;
    panel_2.add(emailLabel, gridBagConstraints_21);
    emailLabel.setText("E-Mail:");
    final GridBagConstraints gridBagConstraints_19 = new GridBagConstraints();
    gridBagConstraints_19.insets = new Insets(0, 5, 2, 5);
    gridBagConstraints_19.anchor = GridBagConstraints.EAST;
    gridBagConstraints_19.gridy = 2;
    gridBagConstraints_19.gridx = 0;
    panel_2.add(phoneLabel, gridBagConstraints_19);
    phoneLabel.setText("Phone:");
    final GridBagConstraints gridBagConstraints_22 = new GridBagConstraints();
    gridBagConstraints_22.gridwidth = 2;
    gridBagConstraints_22.insets = new Insets(0, 0, 2, 0);
    gridBagConstraints_22.anchor = GridBagConstraints.WEST;
    gridBagConstraints_22.gridy = 2;
    gridBagConstraints_22.gridx = 1;
    panel_2.add(textPhone, gridBagConstraints_22);
    textPhone.addKeyListener(new TextPhoneKeyListener(this));
    textPhone.addFocusListener(new TextPhoneFocusListener(this));
    textPhone.setMinimumSize(new Dimension(140, 0));
    textPhone.setPreferredSize(new Dimension(180, 21));
    final GridBagConstraints gridBagConstraints_23 = new GridBagConstraints();
    gridBagConstraints_23.gridwidth = 3;
    gridBagConstraints_23.insets = new Insets(0, 0, 4, 5);
    gridBagConstraints_23.weighty = 1;
    gridBagConstraints_23.anchor = GridBagConstraints.NORTHWEST;
    // The e-mail row takes all extra height in the Assessor box, anchored to the top-left, so the
    // rows above stay packed when the dialog grows.
    gridBagConstraints_23.gridy = 3;
    gridBagConstraints_23.gridx = 1;
    panel_2.add(textEMail, gridBagConstraints_23);
    textEMail.addKeyListener(new TextEMailKeyListener(this));
    textEMail.addFocusListener(new TextEMailFocusListener(this));
    textEMail.setMinimumSize(new Dimension(220, 0));
    textEMail.setPreferredSize(new Dimension(260, 21));
    final GridBagConstraints gridBagConstraints_25 = new GridBagConstraints();
    gridBagConstraints_25.insets = new Insets(0, 0, 4, 5);
    gridBagConstraints_25.anchor = GridBagConstraints.WEST;
    panel_2.add(textLastName, gridBagConstraints_25);
    textLastName.addKeyListener(new TextLastNameKeyListener(this));
    textLastName.addFocusListener(new TextLastNameFocusListener(this));
    textLastName.setMinimumSize(new Dimension(140, 0));
    textLastName.setPreferredSize(new Dimension(140, 21));
    final GridBagConstraints gridBagConstraints_6 = new GridBagConstraints();
    gridBagConstraints_6.anchor = GridBagConstraints.NORTH;
    gridBagConstraints_6.weighty = 1;
    gridBagConstraints_6.insets = new Insets(0, 5, 0, 5);
    gridBagConstraints_6.fill = GridBagConstraints.BOTH;
    gridBagConstraints_6.weightx = 1;
    gridBagConstraints_6.gridx = 0;
    gridBagConstraints_6.gridy = 1;
    panel_1.add(panel_3, gridBagConstraints_6);
    panel_3.setBorder(new TitledBorder(null, " Assessment Subject ", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, new Color(0, 128, 0)));
    final GridBagLayout gridBagLayout_3 = new GridBagLayout();
    gridBagLayout_3.rowHeights = new int[] {0, 0, 0, 0};
    panel_3.setLayout(gridBagLayout_3);
    final GridBagConstraints gridBagConstraints_9 = new GridBagConstraints();
    gridBagConstraints_9.anchor = GridBagConstraints.EAST;
    gridBagConstraints_9.gridx = 0;
    gridBagConstraints_9.gridy = 0;
    gridBagConstraints_9.insets = new Insets(7, 5, 2, 0);
    panel_3.add(subjectLabel, gridBagConstraints_9);
    subjectLabel.setText("Subject:");
    final GridBagConstraints gridBagConstraints_10 = new GridBagConstraints();
    gridBagConstraints_10.anchor = GridBagConstraints.WEST;
    gridBagConstraints_10.gridwidth = 3;
    gridBagConstraints_10.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints_10.weightx = 1;
    gridBagConstraints_10.gridx = 1;
    gridBagConstraints_10.gridy = 0;
    gridBagConstraints_10.insets = new Insets(5, 5, 2, 5);
    panel_3.add(textSubject, gridBagConstraints_10);
    textSubject.addFocusListener(new TextSubjectFocusListener(this));
    textSubject.addKeyListener(new TextSubjectKeyListener(this));
    textSubject.setMinimumSize(new Dimension(220, 0));
    textSubject.setPreferredSize(new Dimension(280, 23));
    final GridBagConstraints gridBagConstraints_11 = new GridBagConstraints();
    gridBagConstraints_11.insets = new Insets(0, 0, 5, 0);
    gridBagConstraints_11.anchor = GridBagConstraints.EAST;
    gridBagConstraints_11.gridy = 1;
    gridBagConstraints_11.gridx = 0;
    panel_3.add(typeLabel, gridBagConstraints_11);
    typeLabel.setText("Type:");
    final GridBagConstraints gridBagConstraints_12 = new GridBagConstraints();
    gridBagConstraints_12.anchor = GridBagConstraints.EAST;
    gridBagConstraints_12.insets = new Insets(0, 5, 5, 0);
    gridBagConstraints_12.gridy = 1;
    gridBagConstraints_12.gridx = 2;
    final GridBagConstraints gridBagConstraints_15 = new GridBagConstraints();
    gridBagConstraints_15.insets = new Insets(0, 5, 5, 0);
    gridBagConstraints_15.gridy = 1;
    gridBagConstraints_15.gridx = 1;
    panel_3.add(textType, gridBagConstraints_15);
    textType.addKeyListener(new TextTypeKeyListener(this));
    textType.addFocusListener(new TextTypeFocusListener(this));
    textType.setMinimumSize(new Dimension(140, 0));
    textType.setPreferredSize(new Dimension(140, 23));
    panel_3.add(scopeLabel, gridBagConstraints_12);
    scopeLabel.setText("Scope:");
    final GridBagConstraints gridBagConstraints_14 = new GridBagConstraints();
    gridBagConstraints_14.insets = new Insets(0, 5, 0, 0);
    gridBagConstraints_14.anchor = GridBagConstraints.NORTHEAST;
    gridBagConstraints_14.gridy = 3;
    gridBagConstraints_14.gridx = 0;
    final GridBagConstraints gridBagConstraints_16 = new GridBagConstraints();
    gridBagConstraints_16.insets = new Insets(0, 5, 5, 0);
    gridBagConstraints_16.anchor = GridBagConstraints.WEST;
    gridBagConstraints_16.gridy = 1;
    gridBagConstraints_16.gridx = 3;
    panel_3.add(textScope, gridBagConstraints_16);
    textScope.addKeyListener(new TextScopeKeyListener(this));
    textScope.addFocusListener(new TextScopeFocusListener(this));
    textScope.setMinimumSize(new Dimension(140, 0));
    textScope.setPreferredSize(new Dimension(140, 23));
    panel_3.add(descriptionLabel, gridBagConstraints_14);
    descriptionLabel.setText("Description:");
    final GridBagConstraints gridBagConstraints_17 = new GridBagConstraints();
    gridBagConstraints_17.insets = new Insets(0, 5, 5, 5);
    gridBagConstraints_17.gridwidth = 3;
    gridBagConstraints_17.fill = GridBagConstraints.BOTH;
    // The description scroll pane takes the extra height and width in the Assessment Subject box.
    gridBagConstraints_17.weighty = 1;
    gridBagConstraints_17.weightx = 1;
    gridBagConstraints_17.gridy = 3;
    gridBagConstraints_17.gridx = 1;
    panel_3.add(scrollPane, gridBagConstraints_17);
    scrollPane.setMinimumSize(new Dimension(200, 80));
    scrollPane.setPreferredSize(new Dimension(200, 80));
    scrollPane.setViewportView(editorDescription);
    // The editor gets both a key-typed listener, for marking changes, and a key-pressed listener,
    // which handles Tab before the editor can insert it.
    editorDescription.addKeyListener(new EditorDescriptionKeyListener(this));
    editorDescription.addFocusListener(new EditorDescriptionFocusListener(this));
    final GridBagConstraints gridBagConstraints_8 = new GridBagConstraints();
    gridBagConstraints_8.insets = new Insets(5, 5, 0, 5);
    gridBagConstraints_8.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints_8.weightx = 1;
    gridBagConstraints_8.gridy = 0;
    gridBagConstraints_8.gridx = 0;
    panel_1.add(panel_4, gridBagConstraints_8);
    final GridBagLayout gridBagLayout_4 = new GridBagLayout();
    gridBagLayout_4.columnWidths = new int[] {0, 0, 0};
    panel_4.setLayout(gridBagLayout_4);
    final GridBagConstraints gridBagConstraints_2 = new GridBagConstraints();
    gridBagConstraints_2.gridx = 1;
    gridBagConstraints_2.gridy = 0;
    gridBagConstraints_2.insets = new Insets(5, 5, 5, 0);
    panel_4.add(comboProfiles, gridBagConstraints_2);
    comboProfiles.addKeyListener(new ComboProfilesKeyListener(this));
    // Fires on each selection change, including setSelectedItem calls made by this code, and
    // reloads the fields from the newly selected profile.
    comboProfiles.addActionListener(new ComboProfilesActionListener());
    comboProfiles.setPreferredSize(new Dimension(220, 25));
    final GridBagConstraints gridBagConstraints_7 = new GridBagConstraints();
    gridBagConstraints_7.anchor = GridBagConstraints.EAST;
    gridBagConstraints_7.gridx = 0;
    gridBagConstraints_7.gridy = 0;
    gridBagConstraints_7.insets = new Insets(9, 10, 10, 5);
    panel_4.add(profileLabel, gridBagConstraints_7);
    profileLabel.setText("Profile:");
    final GridBagConstraints gridBagConstraints_30 = new GridBagConstraints();
    gridBagConstraints_30.insets = new Insets(5, 5, 5, 5);
    gridBagConstraints_30.gridy = 0;
    gridBagConstraints_30.gridx = 2;
    panel_4.add(buttonChangeId, gridBagConstraints_30);
    buttonChangeId.addActionListener(new ButtonChangeIdActionListener());
    buttonChangeId.setText("Change Name");
    // Clear stays disabled until checkIfCanSave or processSelectedProfile turns it on.
    buttonClear.setEnabled(false);
  }


  
  /**
   * Each non-static listener forwards its event to the matching handler on the enclosing dialog.
   */
  private class ButtonCancelActionListener implements ActionListener {
    public void actionPerformed(ActionEvent arg0) {
      buttonCancel_actionPerformed(arg0);
    }
  }



  private class ButtonDeleteActionListener implements ActionListener {
    public void actionPerformed(ActionEvent e) {
      buttonDelete_actionPerformed(e);
    }
  }

  private class ButtonSelectActionListener implements ActionListener {
    public void actionPerformed(ActionEvent e) {
      buttonSelect_actionPerformed(e);
    }
  }

  private class ButtonSaveActionListener implements ActionListener {
    public void actionPerformed(ActionEvent arg0) {
      buttonSave_actionPerformed(arg0);
    }
  }

  private class ComboProfilesActionListener implements ActionListener {
    public void actionPerformed(ActionEvent e) {
      comboProfiles_actionPerformed(e);
    }
  }

  /**
   * The static adapters receive the dialog explicitly and forward a single event type to the
   * matching handler on it.
   */
  private static class ComboProfilesKeyListener extends KeyAdapter {
    final ProfileManager owner;

    ComboProfilesKeyListener(ProfileManager manager) {
      owner = manager;
    }

    public void keyTyped(KeyEvent arg0) {
      owner.comboProfiles_keyTyped(arg0);
    }
  }

  private static class TextSubjectKeyListener extends KeyAdapter {
    final ProfileManager owner;

    TextSubjectKeyListener(ProfileManager manager) {
      owner = manager;
    }

    public void keyTyped(KeyEvent arg0) {
      owner.textSubject_keyTyped(arg0);
    }
  }

  private static class TextSubjectFocusListener extends FocusAdapter {
    final ProfileManager owner;

    TextSubjectFocusListener(ProfileManager manager) {
      owner = manager;
    }

    public void focusLost(FocusEvent arg0) {
      owner.textSubject_focusLost(arg0);
    }
  }

  private static class TextTypeFocusListener extends FocusAdapter {
    final ProfileManager owner;

    TextTypeFocusListener(ProfileManager manager) {
      owner = manager;
    }

    public void focusLost(FocusEvent arg0) {
      owner.textType_focusLost(arg0);
    }
  }

  private static class TextScopeFocusListener extends FocusAdapter {
    final ProfileManager owner;

    TextScopeFocusListener(ProfileManager manager) {
      owner = manager;
    }

    public void focusLost(FocusEvent e) {
      owner.textScope_focusLost(e);
    }
  }

  private static class EditorDescriptionFocusListener extends FocusAdapter {
    final ProfileManager owner;

    EditorDescriptionFocusListener(ProfileManager manager) {
      owner = manager;
    }

    public void focusLost(FocusEvent e) {
      owner.editorDescription_focusLost(e);
    }
  }

  private static class TextFirstNameFocusListener extends FocusAdapter {
    final ProfileManager owner;

    TextFirstNameFocusListener(ProfileManager manager) {
      owner = manager;
    }

    public void focusLost(FocusEvent e) {
      owner.textFirstName_focusLost(e);
    }
  }

  private static class TextLastNameFocusListener extends FocusAdapter {
    final ProfileManager owner;

    TextLastNameFocusListener(ProfileManager manager) {
      owner = manager;
    }

    public void focusLost(FocusEvent e) {
      owner.textLastName_focusLost(e);
    }
  }

  private static class TextLocationFocusListener extends FocusAdapter {
    final ProfileManager owner;

    TextLocationFocusListener(ProfileManager manager) {
      owner = manager;
    }

    public void focusLost(FocusEvent e) {
      owner.textLocation_focusLost(e);
    }
  }

  private static class TextPhoneFocusListener extends FocusAdapter {
    final ProfileManager owner;

    TextPhoneFocusListener(ProfileManager manager) {
      owner = manager;
    }

    public void focusLost(FocusEvent e) {
      owner.textPhone_focusLost(e);
    }
  }

  private static class TextEMailFocusListener extends FocusAdapter {
    final ProfileManager owner;

    TextEMailFocusListener(ProfileManager manager) {
      owner = manager;
    }

    public void focusLost(FocusEvent e) {
      owner.textEMail_focusLost(e);
    }
  }

  private static class TextTypeKeyListener extends KeyAdapter {
    final ProfileManager owner;

    TextTypeKeyListener(ProfileManager manager) {
      owner = manager;
    }

    public void keyTyped(KeyEvent arg0) {
      owner.textType_keyTyped(arg0);
    }
  }

  private static class TextScopeKeyListener extends KeyAdapter {
    final ProfileManager owner;

    TextScopeKeyListener(ProfileManager manager) {
      owner = manager;
    }

    public void keyTyped(KeyEvent e) {
      owner.textScope_keyTyped(e);
    }
  }

  /**
   * Forwards key presses as well as typed keys, so editorDescription_keyPressed can consume Tab
   * before the editor acts on it.
   */
  private static class EditorDescriptionKeyListener extends KeyAdapter {
    final ProfileManager owner;

    EditorDescriptionKeyListener(ProfileManager manager) {
      owner = manager;
    }

    public void keyTyped(KeyEvent e) {
      owner.editorDescription_keyTyped(e);
    }

    public void keyPressed(KeyEvent arg0) {
      owner.editorDescription_keyPressed(arg0);
    }
  }

  /**
   * Listens for key release, unlike most text fields here, so the highlight is recomputed from the
   * text after the edit has been applied.
   */
  private static class TextFirstNameKeyListener extends KeyAdapter {
    final ProfileManager owner;

    TextFirstNameKeyListener(ProfileManager manager) {
      owner = manager;
    }

    public void keyReleased(KeyEvent arg0) {
      owner.textFirstName_keyReleased(arg0);
    }
  }

  private static class TextLastNameKeyListener extends KeyAdapter {
    final ProfileManager owner;

    TextLastNameKeyListener(ProfileManager manager) {
      owner = manager;
    }

    public void keyReleased(KeyEvent e) {
      owner.textLastName_keyReleased(e);
    }
  }

  private static class TextLocationKeyListener extends KeyAdapter {
    final ProfileManager owner;

    TextLocationKeyListener(ProfileManager manager) {
      owner = manager;
    }

    public void keyTyped(KeyEvent e) {
      owner.textLocation_keyTyped(e);
    }
  }

  private static class TextPhoneKeyListener extends KeyAdapter {
    final ProfileManager owner;

    TextPhoneKeyListener(ProfileManager manager) {
      owner = manager;
    }

    public void keyTyped(KeyEvent e) {
      owner.textPhone_keyTyped(e);
    }
  }

  private static class TextEMailKeyListener extends KeyAdapter {
    final ProfileManager owner;

    TextEMailKeyListener(ProfileManager manager) {
      owner = manager;
    }

    public void keyTyped(KeyEvent e) {
      owner.textEMail_keyTyped(e);
    }
  }

  /**
   * Because the default close operation does nothing, this is the only path by which the window's
   * close box can hide the dialog.
   */
  private static class ThisWindowListener extends WindowAdapter {
    final ProfileManager owner;

    ThisWindowListener(ProfileManager manager) {
      owner = manager;
    }

    public void windowClosing(WindowEvent arg0) {
      owner.this_windowClosing(arg0);
    }
  }

  private class ButtonClearActionListener implements ActionListener {
    public void actionPerformed(ActionEvent e) {
      buttonClear_actionPerformed(e);
    }
  }

  private class ButtonCopyActionListener implements ActionListener {
    public void actionPerformed(ActionEvent arg0) {
      buttonCopy_actionPerformed(arg0);
    }
  }

  private class ButtonChangeIdActionListener implements ActionListener {
    public void actionPerformed(ActionEvent arg0) {
      buttonChangeId_actionPerformed(arg0);
    }
  }

  ////////////////////////////////////////////////////////////////////////////////
  //
  // EVENT HANDLERS
  //
  protected void buttonCancel_actionPerformed(ActionEvent arg0)
  {
    // Only an explicit Yes closes the dialog with unsaved changes, setting cancelled and
    // discarding them. No, or dismissing the confirm box, keeps it open.
    if (buttonSave.isEnabled())
    {
      int answer = JOptionPane.showConfirmDialog(this, "There are unsaved changes.\n\nDo you really want to close this editor?","Confirm Cancel",JOptionPane.YES_NO_OPTION);
      if (answer != JOptionPane.YES_OPTION)
        return;
    }
    cancelled = true;
    setVisible(false);    
  }
  /**
   * Asks for confirmation, then removes the selected profile from the combo and detaches its
   * element from the settings tree at once. The deletion becomes permanent at the next
   * PersonalSettings.save, including the one run by "Save As...".
   */
  protected void buttonDelete_actionPerformed(ActionEvent e)
  {
    final SurveyProfile sp = (SurveyProfile)comboProfiles.getSelectedItem();
    if (sp != null)
    {
      int answer = JOptionPane.showConfirmDialog(this, "Would you really like to delete this profile?", "Confirm Deletion", JOptionPane.YES_NO_OPTION);
      if (answer != JOptionPane.YES_OPTION)
        return;
      
      // Removing the selected entry makes the combo's model select a neighbouring entry, or
      // nothing when it was the last one.
      comboProfiles.removeItem(sp);
      Element profileElement = sp.getElement();
      if (profileElement != null)
      {
        Parent p = profileElement.getParent();
        if (p != null)
          p.removeContent(profileElement);
      }
      // This runs after the removal so the controls show whichever profile the combo now selects,
      // as it is, or become disabled when none is left. Only then does clearAll() empty the
      // fields; it turns Save off, so Save is re-enabled afterwards to record the deletion as
      // unsaved.
      processSelectedProfile();
      if (comboProfiles.getItemCount() < 1)
        clearAll();
      buttonSave.setEnabled(true);
    }
  }
  protected void buttonSelect_actionPerformed(ActionEvent e)
  {
    // If there are unsaved changes, Cancel, or dismissing the prompt, aborts the selection. Yes
    // saves and then closes. No closes without saving, while still reporting a selection.
    if (buttonSave.isEnabled())
    {
      int answer = JOptionPane.showConfirmDialog(this, "There are unsaved changes.\n\nDo you like to save these changes before continuing?","Unsaved Changes",JOptionPane.YES_NO_CANCEL_OPTION);
      if ((answer == JOptionPane.CANCEL_OPTION) || (answer == JOptionPane.CLOSED_OPTION))
        return;
      if (answer == JOptionPane.YES_OPTION)
        saveProfiles();
    }
    // Reported as a selection even when the user chose No; unsaved edits then stay only in the
    // in-memory profiles.
    cancelled = false;
    setVisible(false);
  }
  /**
   * Writes every profile, not just the selected one, and clears the unsaved-changes state.
   */
  protected void buttonSave_actionPerformed(ActionEvent arg0)
  {
    saveProfiles();
    buttonSave.setEnabled(false);
  }
  /**
   * The fields of the previous profile are not written back here; their values reached that
   * profile only through the focus-lost handlers.
   */
  protected void comboProfiles_actionPerformed(ActionEvent e)
  {
    processSelectedProfile();
  }
  /**
   * Any character typed while the combo has focus counts as a change.
   */
  protected void comboProfiles_keyTyped(KeyEvent arg0)
  {
    checkIfCanSave();
  }
  protected void textSubject_keyTyped(KeyEvent arg0)
  {
    checkIfCanSave();
  }
  /**
   * Writes the trimmed field text into the currently selected profile. Text reaches a profile only
   * when its field loses focus, and this handler does not mark a change; the key handlers do that.
   * For example, "  Lab 3 " is stored as "Lab 3".
   */
  protected void textSubject_focusLost(FocusEvent arg0)
  {
    SurveyProfile sp = (SurveyProfile)comboProfiles.getSelectedItem();
    if (sp == null)
      return;
    sp.setAssessmentSubject(textSubject.getText().trim());
  }
  protected void textType_focusLost(FocusEvent arg0)
  {
    SurveyProfile sp = (SurveyProfile)comboProfiles.getSelectedItem();
    if (sp == null)
      return;
    sp.setAssessmentType(textType.getText().trim());
  }
  protected void textScope_focusLost(FocusEvent e)
  {
    SurveyProfile sp = (SurveyProfile)comboProfiles.getSelectedItem();
    if (sp == null)
      return;
    sp.setAssessmentScope(textScope.getText().trim());
  }
  /**
   * Trimming also strips leading and trailing line breaks from the multi-line description.
   */
  protected void editorDescription_focusLost(FocusEvent e)
  {
    SurveyProfile sp = (SurveyProfile)comboProfiles.getSelectedItem();
    if (sp == null)
      return;
    sp.setAssessmentDescription(editorDescription.getText().trim());
  }
  /**
   * Recolouring the name fields is left to the key-released handlers; losing focus only stores the
   * value.
   */
  protected void textFirstName_focusLost(FocusEvent e)
  {
    SurveyProfile sp = (SurveyProfile)comboProfiles.getSelectedItem();
    if (sp == null)
      return;
    sp.setFirstName(textFirstName.getText().trim());
  }
  protected void textLastName_focusLost(FocusEvent e)
  {
    SurveyProfile sp = (SurveyProfile)comboProfiles.getSelectedItem();
    if (sp == null)
      return;
    sp.setLastName(textLastName.getText().trim());
  }
  protected void textLocation_focusLost(FocusEvent e)
  {
    SurveyProfile sp = (SurveyProfile)comboProfiles.getSelectedItem();
    if (sp == null)
      return;
    sp.setLocation(textLocation.getText().trim());
  }
  protected void textPhone_focusLost(FocusEvent e)
  {
    SurveyProfile sp = (SurveyProfile)comboProfiles.getSelectedItem();
    if (sp == null)
      return;
    sp.setPhone(textPhone.getText().trim());
  }
  protected void textEMail_focusLost(FocusEvent e)
  {
    SurveyProfile sp = (SurveyProfile)comboProfiles.getSelectedItem();
    if (sp == null)
      return;
    sp.setEMail(textEMail.getText().trim());
  }
  /**
   * Key-typed events fire only for keys that produce a character, so arrows, Shift and similar
   * keys never mark a change here.
   */
  protected void textType_keyTyped(KeyEvent arg0)
  {
    checkIfCanSave();
  }
  protected void textScope_keyTyped(KeyEvent e)
  {
    checkIfCanSave();
  }
  /**
   * Without consuming Tab, the editor would insert a tab character. Instead, focus jumps to the
   * first name field in the Assessor box.
   */
  protected void editorDescription_keyPressed(KeyEvent e)
  {
    if (e.getKeyCode() == KeyEvent.VK_TAB)
    {
      e.consume();
      textFirstName.requestFocus();
    }
  }
  protected void editorDescription_keyTyped(KeyEvent e)
  {
    checkIfCanSave();
  }
  /**
   * Location, phone and e-mail also use key-typed events, so moving through them with navigation
   * keys leaves Save unchanged.
   */
  protected void textLocation_keyTyped(KeyEvent e)
  {
    checkIfCanSave();
  }
  protected void textPhone_keyTyped(KeyEvent e)
  {
    checkIfCanSave();
  }
  protected void textEMail_keyTyped(KeyEvent e)
  {
    checkIfCanSave();
  }
  /**
   * Same rule as the Close button: only an explicit Yes closes the dialog with unsaved changes.
   */
  protected void this_windowClosing(WindowEvent arg0)
  {
    if (buttonSave.isEnabled())
    {
      int answer = JOptionPane.showConfirmDialog(this, "There are unsaved changes.\n\nDo you really want to close this editor?","Confirm Cancel",JOptionPane.YES_NO_OPTION);
      if (answer != JOptionPane.YES_OPTION)
        return;
    }
    cancelled = true;
    setVisible(false);    
  }
  /**
   * Empties the selected profile's own data through SurveyProfile.clearAll, then reloads the
   * now-empty values into the fields, which also recolours the name fields as blank. Save is
   * enabled even when no profile is selected.
   */
  protected void buttonClear_actionPerformed(ActionEvent e)
  {
    SurveyProfile profile = (SurveyProfile)comboProfiles.getSelectedItem();
    if (profile != null)
      profile.clearAll();
    processSelectedProfile();
    buttonSave.setEnabled(true);
  }
  /**
   * Copies the selected profile under a new name, selects the copy and writes all profiles
   * straight away. Any other pending changes are saved along with it, which is why Save is
   * disabled afterwards. Cancelling the prompt changes nothing; names are not checked, so a blank
   * or repeated name is accepted.
   */
  protected void buttonCopy_actionPerformed(ActionEvent e)
  {
    SurveyProfile sp = (SurveyProfile)comboProfiles.getSelectedItem();
    // With no selection, this just resyncs the controls so the buttons that need a profile become
    // disabled.
    if (sp == null)
    {
      processSelectedProfile();
      return;
    }

    String id=JOptionPane.showInputDialog(this, "Enter a new Profile Identifier", "DUPLICATE PROFILE");
    if (id == null)
      return;

    // The copy is not attached to the settings tree yet; saveProfiles adds it as a parentless
    // element.
    SurveyProfile nsp = sp.duplicate();
    nsp.setIdentifier(id);
    comboProfiles.addItem(nsp);
    comboProfiles.setSelectedItem(nsp);
    comboProfiles.repaint();
    processSelectedProfile();
    saveProfiles();
    buttonSave.setEnabled(false);
  }
  protected void buttonChangeId_actionPerformed(ActionEvent arg0)
  {
    SurveyProfile sp = (SurveyProfile)comboProfiles.getSelectedItem();
    if (sp == null)
    {
      processSelectedProfile();
      return;
    }
    // The prompt is prefilled with the current name; cancelling it leaves the profile unchanged.
    String id=JOptionPane.showInputDialog(this, "Enter a new Profile Identifier", sp.getIdentifier());
    if (id == null)
      return;
    
    sp.setIdentifier(id);
    // Repainting makes the combo redraw the renamed entry. The rename is marked unsaved and is
    // stored only by a later save.
    comboProfiles.repaint();
    buttonSave.setEnabled(true);
  }
  /**
   * Both name fields are recoloured together, since the highlight depends on the two values
   * combined.
   */
  protected void textFirstName_keyReleased(KeyEvent arg0)
  {
    if ((textFirstName.getText().trim().length() <= 0) &&
        (textLastName.getText().trim().length() <= 0))
    {
      textFirstName.setBackground(colorBad);
      textLastName.setBackground(colorBad);
    }
    else
    {
      textFirstName.setBackground(colorGood);
      textLastName.setBackground(colorGood);
    }
    // The release of the Tab that moved focus here edits nothing.
    if (arg0.getKeyCode() != KeyEvent.VK_TAB)
      checkIfCanSave();
  }
  /**
   * Mirrors the first-name handler so the highlight stays correct whichever of the two fields is
   * being edited.
   */
  protected void textLastName_keyReleased(KeyEvent e)
  {
    if ((textFirstName.getText().trim().length() <= 0) &&
        (textLastName.getText().trim().length() <= 0))
    {
      textFirstName.setBackground(colorBad);
      textLastName.setBackground(colorBad);
    }
    else
    {
      textFirstName.setBackground(colorGood);
      textLastName.setBackground(colorGood);
    }
    // As in the first-name handler, releasing the Tab that moved focus here does not count as an
    // edit.
    if (e.getKeyCode() != KeyEvent.VK_TAB)
      checkIfCanSave();
  }
}
