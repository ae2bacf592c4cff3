/*
 * Runs the main window of a questionnaire tool. It loads an OCIL benchmark, shows its
 * questionnaires and referenced actions as a tree, and switches among a dashboard, a category
 * panel and a question panel as the tree selection changes. The open survey, its profile and its
 * file live in static CurrentSettings fields; newSurvey, resume, importSurvey and saveAs replace
 * them before calling setBenchmark and setProfile. Answers being edited stay in PanelQuestion
 * until saveState copies them back, which happens before navigation, saving and report generation.
 * The unsavedChanges flag is raised by edits and data-change events, cleared by saving, and
 * checked before another survey opens or the program exits; saving also records the assessor as an
 * author and writes per-survey statistics into PersonalSettings.
 */
package melnenor.application.ocil;

import com.melnenor.benchmarks.Generator;
import com.melnenor.benchmarks.OcilBenchmark;
import com.melnenor.benchmarks.OcilQuestion;
import com.melnenor.benchmarks.OcilQuestionCollection;
import com.melnenor.benchmarks.OcilQuestionnaire;
import com.melnenor.benchmarks.OcilQuestionnaireCollection;
import com.melnenor.benchmarks.OcilReferenceCollection;
import com.melnenor.benchmarks.OcilReferencedTestAction;
import com.melnenor.benchmarks.OcilResults;
import com.melnenor.benchmarks.OcilTestAction;
import com.melnenor.benchmarks.QuestionResult;
import com.melnenor.benchmarks.QuestionResultCollection;
import com.melnenor.benchmarks.ReferencedTestActionCollection;
import com.melnenor.utilities.FileTools;
import com.melnenor.utilities.PersonalSettings;
import com.melnenor.utilities.PlatformManager;
import com.melnenor.utilities.ReportFileFilter;
import com.melnenor.utilities.TreeTools;
import com.melnenor.utilities.XmlFileFilter;
import com.melnenor.utilities.XmlPickList;
import com.melnenor.utilities.XmlTools;
import com.melnenor.xml.XmlAssistant;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.ToolTipManager;
import javax.swing.WindowConstants;
import javax.swing.border.BevelBorder;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import org.jdom.Element;

import melnenor.reporting.fo.Render;
import melnenor.tools.swing.WindowHelpers;

/**
 * Its type is passed as this to MainMenu, GlobalEventManager.registerListener and
 * UpdateCheckAction, so menu choices, global events and the update result all arrive as calls on
 * this one frame.
 */
public class ApplicationFrame
  extends JFrame
  implements MenuAction,
    EventListener,
    OcilContainer,
    UpdateCheckCallback
{
  /**
   * Raised by setSurveyChanged, showSelectedItem and the Clear button, and lowered only by save
   * and saveAs. newSurvey, resume, importSurvey and exit read it to decide whether to offer a save
   * first.
   */
  private boolean            unsavedChanges = false;
  /**
   * Holds the node shown by the last showSelectedItem call. It is repainted through tm.nodeChanged
   * when the selection moves on or an answer changes, so its row's rendering follows the saved
   * response, and consumeEvent recomputes progress around it.
   */
  private DefaultMutableTreeNode lastSelection;
  /**
   * Uses "HH", a 24-hour field, so a morning and an evening save at the same clock time get
   * different names. SimpleDateFormat is not thread-safe, and this shared instance assumes it is
   * used only on the event thread.
   */
  private static final SimpleDateFormat dateFormatter = new SimpleDateFormat("yyMMdd_HHmmss");
  /**
   * Progress bar colours chosen in calculateProgress: below 50 percent uses colorBad, 50 to 99
   * uses colorModerate, and exactly 100 uses colorGood.
   */
  private static final Color colorBad = new Color(240,120,120);
  private static final Color colorModerate = new Color(200,180,  0);
  private static final Color colorGood = new Color(100,200,100);
  /**
   * Date-only pattern for report names. Two reports of the same type and profile on one day
   * therefore get the same default name, and runReport then asks before overwriting.
   */
  private static final SimpleDateFormat df = new SimpleDateFormat("yyMMdd");

  /**
   * Assigned in jbInit. The methods that flag changes or load a benchmark call setChanges or
   * setBenchmarkActive on it, so they expect jbInit to have run.
   */
  private MainMenu mainMenu;
  private final JSplitPane splitPane = new JSplitPane();
  private final JPanel panel = new JPanel();
  private final JPanel panelDisplay = new JPanel();
  private final JPanel panelStatusBar = new JPanel();
  private final JScrollPane scrollTree = new JScrollPane();
  /**
   * Hidden root of the tree. Each child is a top-level questionnaire added by setBenchmark, with
   * referenced actions nested below it by populateTreeLevel. PanelDashboard and ReportFormatter
   * are handed this same node.
   */
  private final DefaultMutableTreeNode root = new DefaultMutableTreeNode();
  /**
   * All structural changes go through this model. setBenchmark reloads it after rebuilding, and
   * nodeChanged on it repaints a single row after an answer changes.
   */
  private final DefaultTreeModel tm = new DefaultTreeModel(root);
  private final BenchmarkTree tree = new BenchmarkTree(tm);
  private final QuestionnaireTreeCellRenderer treeRenderer = new QuestionnaireTreeCellRenderer();
  private final JPanel panelTitle = new JPanel();
  private final JLabel questionnaireLabel = new JLabel();
  private final JLabel labelTitle = new JLabel();
  private final JLabel profileLabel = new JLabel();
  private final JLabel labelProfile = new JLabel();
  private final JButton buttonSave = new JButton();
  private final JButton buttonExit = new JButton();
  private final JProgressBar progressBar = new JProgressBar();
  private final JPanel panelNavigation = new JPanel();
  private final JButton buttonPrevious = new JButton();
  private final JButton buttonNext = new JButton();
  private final JButton buttonClearQuestion = new JButton();
  /**
   * The three display panels share one grid cell in panelDisplay. showSelectedItem and
   * showDashboard make one of them visible and hide the other two.
   */
  private final PanelQuestion panelQuestion = new PanelQuestion();
  private final PanelCategory panelCategory = new PanelCategory();
  private final PanelDashboard panelDashboard = new PanelDashboard(root,this);
  /**
   * Right-click menu on the tree, wired in jbInit. Its two entries call
   * jumpToFirstUnansweredQuestion for the whole tree or for the top-level questionnaire holding
   * the selection.
   */
  private final JPopupMenu popupMenu = new JPopupMenu();
  private final JMenuItem menuTreeFirstUnanswered = new JMenuItem();
  private final JMenuItem menuTreeFirstUnansweredSection = new JMenuItem();


  /**
   * Accepts -f followed by a survey path. Other arguments are ignored, and a later -f replaces an
   * earlier one: {"-f", "a.xml", "-f", "b.xml"} opens b.xml, while a trailing -f with nothing
   * after it changes nothing.
   */
  public static void main(String[] args)
  {
    String file = null;

    for (int i=0; i<args.length; i++)
    {
      if (args[i] != null && args[i].equals("-f"))
      {
        i++;
        if (i<args.length)
          file = args[i];
      }
    }

    ApplicationFrame frame = new ApplicationFrame();

    frame.setLocation(WindowHelpers.newLocation(null,frame));

    // Without -f, or when the named file does not exist, the window opens empty. The survey is
    // built before the window is shown, so that only this thread creates its results.
    if (file != null && !new File(file).exists())
      file = null;
    if (file != null)
    {
      CurrentSettings.surveyFile = new File(file);
      frame.setTitle("Questionnaire: "+CurrentSettings.surveyFile.getName());
      // Load may return null for a file it cannot read. setBenchmark(null) then leaves the tree
      // empty, while the title still names the file.
      CurrentSettings.ActiveBenchmark = OcilBenchmark.Load(file);
      if (CurrentSettings.ActiveBenchmark != null)
        CurrentSettings.ActiveBenchmark.setReadOnly(false);
      frame.setBenchmark(CurrentSettings.ActiveBenchmark);
    }

    frame.setVisible(true);

    // The silent update check: the frame, as its callback, shows a dialog only when an update is
    // available.
    new UpdateCheckAction(frame).start();

    // Picking the profile comes after setVisible, so any ProfileManager or pick list that
    // determineProfile opens appears over the visible frame.
    if (file != null)
    {
      Element profile = frame.determineProfile(CurrentSettings.ActiveBenchmark);
      if (profile != null)
        frame.setProfile(profile);
    }
  }
  
  /**
   * Builds the default survey file name HSRTK_<profile id>_<yyMMdd_HHmmss>.xml. A profile with a
   * missing or empty id gives HSRTK_unk_<timestamp>.xml, and id Main Office gives
   * HSRTK_Main_Office_ followed by the timestamp and .xml.
   */
  public static String generateSurveyName(Element profile)
  {
    String date = dateFormatter.format(new Date());

    String profile_id = XmlTools.getAttributeValue(profile,"id");
    if (profile_id == null || profile_id.length() < 1)
      return new StringBuffer("HSRTK_")
                        .append("unk")
                        .append("_")
                        .append(date)
                        .append(".xml")
                        .toString();

    // Only spaces are replaced; every other character of the id passes into the file name
    // unchanged.
    profile_id = profile_id.replaceAll(" ","_");

    return new StringBuffer("HSRTK_")
                      .append(profile_id)
                      .append("_")
                      .append(date)
                      .append(".xml")
                      .toString();
  }

  /**
   * Builds the widgets, then registers for global events. An exception from jbInit is swallowed,
   * so the registration after it is skipped and the frame keeps whatever was built before the
   * exception.
   */
  public ApplicationFrame()
  {
    try
    {
      jbInit();
      GlobalEventManager.registerListener(this);
    }

    catch (Exception e) {}
  }

  /**
   * Opens the given questionnaire the way main does, but chooses the profile inside the
   * constructor. A missing file leaves an empty window. When Load returns null, the title already
   * names the file and the tree stays empty.
   */
  public ApplicationFrame(String ocil_questionnaire,boolean modal)
  {
    this();

    if (ocil_questionnaire != null && new File(ocil_questionnaire).exists())
    {
      CurrentSettings.surveyFile = new File(ocil_questionnaire);
      setTitle("Questionnaire: "+CurrentSettings.surveyFile.getName());
      CurrentSettings.ActiveBenchmark = OcilBenchmark.Load(ocil_questionnaire);
      if (CurrentSettings.ActiveBenchmark == null)
        return;
      if (CurrentSettings.ActiveBenchmark != null)
        CurrentSettings.ActiveBenchmark.setReadOnly(false);
      setBenchmark(CurrentSettings.ActiveBenchmark);
      Element profile = determineProfile(CurrentSettings.ActiveBenchmark);
      if (profile != null)
        setProfile(profile);
    }
  }

  /**
   * Ids other than EVENT_DATA_CHANGED do nothing here.
   */
  public void consumeEvent(int id)
  {
    // EVENT_DATA_CHANGED marks an answer change: the survey is flagged, and the current node and
    // progress are refreshed.
    if (id == EVENT_DATA_CHANGED)
    {
      setSurveyChanged(true);
      if (lastSelection != null)
      {
        tm.nodeChanged(lastSelection);
        // Progress is recomputed around the shown node, so the bar counts the section holding the
        // question being answered.
        calculateProgress(lastSelection);
      }
      // Runs even when nothing is selected, so the question panel's artifact status is refreshed
      // on every data change.
      panelQuestion.updateArtifactStatus();
    }
  }

  /**
   * Only true has an effect. False leaves the flag and the buttons as they are, because clearing
   * is done by save, saveAs and the Save button handler. A change is ignored when no survey is
   * open or the survey is read-only, so Save stays disabled for surveys that importSurvey opened
   * read-only.
   */
  public void setSurveyChanged(boolean changed)
  {
    if (changed)
      if (CurrentSettings.ActiveBenchmark == null || CurrentSettings.ActiveBenchmark.isReadOnly())
        return;

    if (changed)
    {
      unsavedChanges = true;
      buttonSave.setEnabled(true);
      mainMenu.setChanges(true);
    }
  }
  
  public void showSettings()
  {
    UserSettings us = new UserSettings(this);
    us.setLocation(WindowHelpers.newLocation(this,us));
    us.setVisible(true);
  }
  
  /**
   * Builds <profile id>-<type>-<yyMMdd>.pdf, or <profile id>-<yyMMdd>.pdf when no type is given.
   * With no active profile the prefix is empty, giving for example -summary-<date>.pdf, and a
   * profile without an id uses UNK. Spaces in the id become underscores, so id Main Office with
   * type summary gives Main_Office-summary-<date>.pdf.
   */
  private static String generateReportName(String n)
  {
    String pf = "";
    if (CurrentSettings.ActiveProfile != null)
    {
      pf = XmlTools.getAttributeValue(CurrentSettings.ActiveProfile,"id");
      if (pf == null)
        pf = "UNK";
      else
        pf = pf.replaceAll(" ","_");
    }

    if (n == null)
      return new StringBuffer(pf).append("-")
                                            .append(df.format(new java.util.Date()))
                                            .append(".pdf")
                                            .toString();
    return new StringBuffer(pf).append("-")
                                          .append(n)
                                          .append("-")
                                          .append(df.format(new java.util.Date()))
                                          .append(".pdf")
                                          .toString();
  }


  /**
   * Produces a report of the given type as a PDF. It proposes a name in the last report folder,
   * lets the user confirm it in a save dialog, forces a .pdf extension and asks before
   * overwriting. It then writes the open answer back, has ReportFormatter produce an FO file from
   * the tree, renders that to the chosen file and opens it in the desktop viewer. A null type does
   * nothing, and unexpected exceptions are printed before the cursor is restored.
   */
  public void runReport(String reporttype)
  {
    if (reporttype == null)
      return;

    File xmlfo = null;
    try
    {
      String reportname = generateReportName(reporttype);
      // Defaults to a Reports folder under PersonalSettings' default home. The folder is created
      // if it is missing so the chooser can open in it.
      String lastdir =
        PersonalSettings.getStringSetting(
          "Reports",
          "LastDirectory",
          PersonalSettings.getDefaultHome() + "/Reports"
        );

      File reportdir = new File(lastdir);
      if (!reportdir.exists())
        reportdir.mkdirs();

      File reportfile =
        new File(
          new StringBuffer(lastdir)
                        .append("/")
                        .append(reportname)
                        .toString()
        );

      JFileChooser fc = new JFileChooser(lastdir);
      fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
      fc.setMultiSelectionEnabled(false);
      fc.setFileFilter(new ReportFileFilter());
      fc.setSelectedFile(reportfile);
      // Only a cancel ends here. Any other result, including an error, goes on with the chooser's
      // current selection, which starts as the proposed file.
      if (fc.showSaveDialog(this) == JFileChooser.CANCEL_OPTION)
        return;

      reportfile = fc.getSelectedFile();
      if (reportfile == null)
        return;
      // The chosen folder is remembered before the extension check and the overwrite question, so
      // it is kept even if the user then declines.
      PersonalSettings.setStringSetting("Reports","LastDirectory",reportfile.getParent());
      reportname = reportfile.getName();
      if (reportname == null)
        return;
      // Any other extension is replaced by .pdf and a missing one is added, ignoring case.
      // report.txt becomes report.pdf, a.b.txt becomes a.b.pdf, report becomes report.pdf, and
      // REPORT.PDF is kept. A name whose only dot comes first, such as .hidden, has pos 0 and so
      // gains .pdf without losing anything.
      if (!reportname.toLowerCase().endsWith(".pdf"))
      {
        int pos = reportname.lastIndexOf('.');
        if (pos > 0)
          reportname = reportname.substring(0,pos);
        reportname = new StringBuffer(reportname)
                             .append(".pdf")
                             .toString();

        reportfile =
          new File(
              PlatformManager.toLocalFileSpec(
                  reportfile.getParentFile() + "/" + reportname
              )
          );
      }

      // The overwrite check runs on the final .pdf name, not on the name typed in the dialog.
      if (reportfile.exists())
      {
        int answer =
          JOptionPane.showConfirmDialog(
              this,
              "A report by that name already exists.\n\n" +
                  "Do you want to overwrite it with the new report?",
              "Report Exists",
              JOptionPane.YES_NO_OPTION
          );
  
          if (answer != JOptionPane.YES_OPTION)
            return;
      }

      // The wait cursor is reset by hand on each early return below, because those returns skip
      // the reset at the end.
      setCursor(new Cursor(Cursor.WAIT_CURSOR));
      // Writes the answer being edited back to the benchmark first, so the report includes it.
      panelQuestion.saveState();
      // The report is built from the tree under root and the active profile. A null or missing
      // result means the FO step failed.
      xmlfo = ReportFormatter.generateReport(reporttype,reportfile,CurrentSettings.ActiveProfile,root);
      if (xmlfo == null || !xmlfo.exists())
      {
        JOptionPane.showMessageDialog
        (
            this,
            new StringBuffer("The system was unable to render your report into the")
                          .append("\n")
                          .append("requested format.")
                          .toString(),
            "Report Error",
            JOptionPane.ERROR_MESSAGE
        );
        setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        return;
      }

      File dir = new File(lastdir);
      if (!dir.exists())
        dir.mkdirs();

      try
      {
        // Loading the renderer by name first lets a missing rendering library be reported together
        // with the FO file's location. The exception path shows the same message.
        Class c = Class.forName("melnenor.reporting.fo.Render");
        if (c == null)
        {
          JOptionPane.showMessageDialog
          (
              this,
              new StringBuffer("Your report has been generated and saved as an XML FO file as:")
                            .append("\n\n")
                            .append("  \"")
                            .append(xmlfo.getCanonicalPath())
                            .append("\"\n\n")
                            .append("However the rendering facility could not be located so the report data could not be")
                            .append("\n")
                            .append("rendered to its final form.")
                            .toString(),
            "Unable To Render",
            JOptionPane.ERROR_MESSAGE
          );
          setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
          return;
        }
      }

      catch (Exception ex)
      {
        JOptionPane.showMessageDialog
        (
            this,
            new StringBuffer("Your report has been generated and saved as an XML FO file as:")
                          .append("\n\n")
                          .append("  \"")
                          .append(xmlfo.getCanonicalPath())
                          .append("\"\n\n")
                          .append("However the rendering facility could not be located so the report data could not be")
                          .append("\n")
                          .append("rendered to its final form.")
                          .toString(),
            "Unable To Render",
            JOptionPane.ERROR_MESSAGE
        );
        setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        return;
      }


      // renderFO reports failure as false, which gets only a generic error message.
      if (!Render.renderFO(xmlfo,reportfile,"application/pdf"))
      {
        JOptionPane.showMessageDialog
        (
            this,
            "An unexpected error happened while trying to render your report.",
            "Report Error",
            JOptionPane.ERROR_MESSAGE
        );
      }

      else
      {
        // Without Desktop support the report still exists on disk. The message gives its full path
        // so it can be opened by hand.
        if (!Desktop.isDesktopSupported())
        {
          JOptionPane.showMessageDialog
          (
              this,
              new StringBuffer("Your report has been saved as")
                            .append("\n\n")
                            .append("\"")
                            .append(reportfile.getCanonicalPath())
                            .append("\"")
                            .append("\n\n")
                            .append("However this system is not able to locate an appropriate viewer")
                            .append("\n")
                            .append("for this type of document.")
                            .toString(),
              "Report Generated",
              JOptionPane.ERROR_MESSAGE
          );
        }
        else
        {
          try
          {
            // Opens the PDF with the system's default application for the file type. Any failure
            // here gets the same message as missing Desktop support.
            Desktop.getDesktop().open(reportfile);
          }
  
          catch (Exception ex)
          {
            JOptionPane.showMessageDialog
            (
                this,
                new StringBuffer("Your report has been saved as")
                              .append("\n\n")
                              .append("\"")
                              .append(reportfile.getCanonicalPath())
                              .append("\"")
                              .append("\n\n")
                              .append("However this system is not able to locate an appropriate viewer")
                              .append("\n")
                              .append("for this type of document.")
                              .toString(),
                "Report Generated",
                JOptionPane.ERROR_MESSAGE
            );
          }
        }
      }
    }

    catch (Exception ex)
    {
      // Exceptions from file handling or rendering are only printed; the cursor reset below still
      // runs.
      ex.printStackTrace();
    }

    setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
  }
  
  /**
   * The guide is looked up by a relative name, so it is found only when the working directory
   * holds HSRToolkit_UG.pdf. A missing file, missing Desktop support and a launch error each get
   * their own message.
   */
  public void showUserGuide()
  {
    try
    {
      File pdfFile = new File("HSRToolkit_UG.pdf");
      if (pdfFile.exists())
      {
        if (!Desktop.isDesktopSupported())
        {
          JOptionPane.showMessageDialog
          (
              this,
              new StringBuffer("Launching a viewer for the user guide is not")
                            .append("\n")
                            .append("supported on this system.")
                            .toString(),
              "Option Not Supported",
              JOptionPane.ERROR_MESSAGE
          );
      }
      else
      {
        Desktop.getDesktop().open(pdfFile);
      }

      }
      else
      {
        JOptionPane.showMessageDialog
        (
            this,
            new StringBuffer("The user guide \"HSRToolkit_UG.pdf\" could not be found")
                          .append("\n")
                          .append("in the application directory.")
                          .toString(),
            "File Not Found",
            JOptionPane.ERROR_MESSAGE
        );
      }

    }

    catch (Exception ex)
    {
      JOptionPane.showMessageDialog
      (
          this,
          new StringBuffer("The following error occurred while trying to launch the user guide:")
                        .append("\n\n")
                        .append(ex.getMessage())
                        .toString(),
          "Application Error",
          JOptionPane.ERROR_MESSAGE
      );
    }
  }

  /**
   * Returns the reference text for a node. For a question leaf with non-empty notes it returns
   * those notes trimmed, so "  see section 2  " gives "see section 2". Otherwise it falls back to
   * getParentReferenceText: when the notes are empty, when the node is not a question, or when its
   * object is not an OcilReferencedTestAction.
   */
  private String getReferenceText(DefaultMutableTreeNode node)
  {
    if (node == null)
      return null;

    try
    {
      OcilReferencedTestAction rta =
                   (OcilReferencedTestAction)node.getUserObject();
  
      if (rta != null && rta.getActionType() == OcilReferencedTestAction.ACTION_TYPE_TEST_ACTION)
      {
        OcilTestAction ta = rta.getTestAction();
        if (ta != null)
        {
          OcilQuestion question = ta.getQuestion();
          if (question != null)
          {
            String notes = question.getNotesText();
            if (notes != null && notes.length() > 0)
              return notes.trim();
          }
        }
      }
    }

    catch (Exception ex) {}

    return getParentReferenceText(node);
  }

  /**
   * Walks the node's user-object path from the node itself up to root and returns the formatted
   * references of the first questionnaire that has any. Root's object is null and is skipped. A
   * question inside a section without references thus shows those of an enclosing questionnaire,
   * and null comes back when nothing on the path has any.
   */
  private String getParentReferenceText(DefaultMutableTreeNode node)
  {
    if (node == null)
      return null;

    Object[] path = node.getUserObjectPath();
    if (path != null)
    {
      for (int i=path.length-1; i>=0; i--)
      {
        if (path[i] != null)
        {
          OcilReferencedTestAction ta = (OcilReferencedTestAction)path[i];
          if (ta != null)
          {
            OcilQuestionnaire q = ta.getQuestionnaire();
            if (q != null)
            {
              OcilReferenceCollection rc = q.getReferences();
              if (rc != null && rc.size() > 0)
                return rc.formatReferences(false);
            }
          }
        }
      }
    }
    return null;
  }

  /**
   * Central routine for a selection change. It first saves edits from the question shown before,
   * then picks the panel: no selection shows the dashboard, a node with children shows the
   * category panel, a question leaf shows the question panel, and a leaf of any other action type
   * shows the category panel. Afterwards it repaints the previous row, recomputes progress for the
   * new node and updates lastSelection. Navigation, clicks, key presses and the Clear button all
   * come through here.
   */
  private void showSelectedItem()
  {
    // Saving comes before clear() so the previous question's edits reach the benchmark before the
    // panel is reused for the new selection. The flags are set directly here rather than through
    // setSurveyChanged.
    if (panelQuestion.didStateChange())
    {
      panelQuestion.saveState();
      unsavedChanges = true;
      buttonSave.setEnabled(true);
      mainMenu.setChanges(true);
    }

    panelQuestion.clear();

    DefaultMutableTreeNode node =
                 (DefaultMutableTreeNode)tree.getLastSelectedPathComponent();

    if (node == null)
    {
      buttonClearQuestion.setEnabled(false);
      panelQuestion.setVisible(false);
      panelDashboard.setVisible(true);
      panelCategory.setVisible(false);
      buttonClearQuestion.setEnabled(false);
    }

    else
    {
      // this code forces the tree to move left
      Rectangle bounds = tree.getPathBounds
          (new TreePath(node.getPath()));
      bounds.x = 0;
      tree.scrollRectToVisible(bounds);

      // A node with children has no single answer, so Clear is disabled and the category panel is
      // given the node.
      if (!node.isLeaf())
      {
        buttonClearQuestion.setEnabled(false);
        panelCategory.setCategory(node);
        panelQuestion.setVisible(false);
        panelDashboard.setVisible(false);
        panelCategory.setVisible(true);
        buttonClearQuestion.setEnabled(false);
      }

      else
      {
        String references = getReferenceText(node);
        panelQuestion.setReferences(references);

        OcilReferencedTestAction ta = (OcilReferencedTestAction)node
                                                      .getUserObject();

        if (ta != null)
        {
          // Only ACTION_TYPE_TEST_ACTION leaves are questions with an answer to show and clear.
          // Leaves of any other type are handed to the category panel, as sections are.
          if (ta.getActionType() == OcilReferencedTestAction.ACTION_TYPE_TEST_ACTION)
          {
            buttonClearQuestion.setEnabled(true);
            panelQuestion.setVisible(true);
            panelQuestion.setTestAction(ta
                                            .getTestAction());
            panelDashboard.setVisible(false);
            panelCategory.setVisible(false);
          }

          else
          {
            buttonClearQuestion.setEnabled(false);
            panelCategory.setCategory(node);
            panelQuestion.setVisible(false);
            panelDashboard.setVisible(false);
            panelCategory.setVisible(true);
            buttonClearQuestion.setEnabled(false);
          }
        }

        else
        {
          // A leaf with no user object empties the question panel but leaves the visible panel
          // unchanged.
          panelQuestion.setTestAction(null);
          buttonClearQuestion.setEnabled(false);
        }
      }
    }

    // Repaints the row just left, whose answer may have just been saved, so its rendering matches
    // the new state.
    if (lastSelection != null)
      tm.nodeChanged(lastSelection);

    // On an editable survey, a null node makes calculateProgress show No selection active.
    calculateProgress(node);
    lastSelection = node;
  }


  /**
   * Selects and shows the first question whose state is anything but answered, below category or
   * in the whole tree when category is null. The enumeration is post-order, but leaves come out in
   * the same top-to-bottom order as in the tree, so the match is the first unanswered question as
   * displayed. When every question is answered, the selection stays as it was.
   */
  public void jumpToFirstUnansweredQuestion(DefaultMutableTreeNode category)
  {
    if (category == null)
      category = root;

    Enumeration e = category.depthFirstEnumeration();
    while (e.hasMoreElements())
    {
      DefaultMutableTreeNode node = (DefaultMutableTreeNode)e.nextElement();
      if (node == null || !node.isLeaf())
        continue;

      OcilReferencedTestAction ta = (OcilReferencedTestAction)node
                                                    .getUserObject();
      // Leaves of other action types are skipped, so only question leaves can be selected.
      if (ta == null || ta.getType() != OcilReferencedTestAction.ACTION_TYPE_TEST_ACTION)
        continue;

      int status = ta.getResponseState();
      if (status != OcilResults.RESULT_TYPE_ANSWERED)
      {
        tree.setSelectionPath(new TreePath(node.getPath()));
        showSelectedItem();
        break;
      }
    }
  }


  /**
   * Updates the progress bar for the part of the survey around node. A leaf counts its parent's
   * subtree, the section it belongs to; a node with children, including root, counts its own
   * subtree. Every ACTION_TYPE_TEST_ACTION node in that subtree is a question, and those still in
   * NOT_TESTED state count as unanswered. With a read-only survey or none open, the bar shows
   * [READ ONLY] at zero.
   */
  public void calculateProgress(DefaultMutableTreeNode node)
  {
    if (CurrentSettings.ActiveBenchmark != null && !CurrentSettings.ActiveBenchmark.isReadOnly())
    {
      if (node == null)
      {
        progressBar.setValue(0);
        progressBar.setString("No selection active");
        progressBar.setBackground(java.awt.Color.lightGray);
        return;
      }

      // A leaf directly under root has root as its parent, so such a question counts the whole
      // tree.
      DefaultMutableTreeNode baseNode =
                         (DefaultMutableTreeNode)node.getParent();
      if (baseNode == null)
        baseNode = node;

      if (!node.isLeaf())
        baseNode = node;

      int questions =  0;
      int not_answered = 0;

      // count the questions below the base node and those still unanswered
      Enumeration e = baseNode.breadthFirstEnumeration();
      while (e.hasMoreElements())
      {
        DefaultMutableTreeNode n = (DefaultMutableTreeNode)e.nextElement();
        if (n == null)
          continue;
        OcilReferencedTestAction orta =
                     (OcilReferencedTestAction)n.getUserObject();
        if (orta == null)
          continue;
        int type = orta.getActionType();
        if (type == OcilReferencedTestAction.ACTION_TYPE_TEST_ACTION)
        {
          questions++;
          int state = orta.getResponseState();
          // Only NOT_TESTED counts as unanswered here. Elsewhere, jumpToFirstUnansweredQuestion
          // treats any state other than ANSWERED as unanswered, so the two rules do not always agree.
          if (state == OcilResults.RESULT_TYPE_NOT_TESTED)
            not_answered++;
        }
      }

      // For example, a section of 8 questions with 3 still NOT_TESTED shows 5 out of 8 answered.
      // Integer arithmetic gives (5 * 100) / 8 = 62, which falls in the moderate colour. A section
      // without questions gives 0 out of 0 and 0 percent, with no division by zero.
      int answered = questions - not_answered;
      progressBar.setString(answered + " out of " + questions + " answered");
      int percent =  questions > 0 ? (answered * 100) / questions : 0;
      progressBar.setValue(percent);

      if (percent < 50)
        progressBar.setForeground(colorBad);
      else if (percent < 100)
        progressBar.setForeground(colorModerate);
      else
        progressBar.setForeground(colorGood);
    }

    else
    {
      progressBar.setValue(0);
      progressBar.setString("[READ ONLY]");
      progressBar.setBackground(java.awt.Color.lightGray);
    }
  }


  /**
   * Moves to the next question in tree order and shows it. With no selection it selects the first
   * top-level node. From a node with children it goes to that node's first leaf, and from a leaf
   * to the next leaf anywhere in the tree, crossing into the following section. After the last
   * leaf it wraps to the first top-level node; on an empty tree nothing is selected and
   * showSelectedItem shows the dashboard.
   */
  public void nextQuestion()
  {
    DefaultMutableTreeNode node = (DefaultMutableTreeNode)tree.getLastSelectedPathComponent();
    if (node == null)
    {
      if (!root.isLeaf())
      {
        node = (DefaultMutableTreeNode)root.getChildAt(0);
        if (node != null)
        {
          TreePath path = new TreePath(node.getPath());
          tree.setSelectionPath(path);
        }
      }
    }
    else
    {
      if (!node.isLeaf())
        node = node.getFirstLeaf();
      else
        node = node.getNextLeaf();

      if (node != null)
      {
        TreePath path = new TreePath(node.getPath());
        tree.setSelectionPath(path);
      }

      else if (!root.isLeaf())
      {
        node = (DefaultMutableTreeNode)root.getChildAt(0);
        if (node != null)
        {
          TreePath path = new TreePath(node.getPath());
          tree.setSelectionPath(path);
        }
      }
    }

    showSelectedItem();
  }


  /**
   * Moves to the question before the selection and shows it. With no selection, or from the first
   * leaf, it selects the first top-level node rather than wrapping to the last question.
   */
  public void previousQuestion()
  {
    DefaultMutableTreeNode node = (DefaultMutableTreeNode)tree.getLastSelectedPathComponent();
    if (node == null)
    {
      if (!root.isLeaf())
      {
        node = (DefaultMutableTreeNode)root.getChildAt(0);
        if (node != null)
        {
          TreePath path = new TreePath(node.getPath());
          tree.setSelectionPath(path);
        }
      }
    }
    else
    {
      // On a category, as on a question, moving back goes to the last leaf before the node. This
      // lands on the last question before the category.
      node = node.getPreviousLeaf();

      if (node != null)
      {
        TreePath path = new TreePath(node.getPath());
        tree.setSelectionPath(path);
      }

      else if (!root.isLeaf())
      {
        node = (DefaultMutableTreeNode)root.getChildAt(0);
        if (node != null)
        {
          TreePath path = new TreePath(node.getPath());
          tree.setSelectionPath(path);
        }
      }
    }

    showSelectedItem();
  }


  /**
   * Makes profile the active one and shows its id in the header. When no id is found, the label
   * reads < no profile selected >. Nothing is saved and no change is flagged here.
   */
  public void setProfile(Element profile)
  {
    CurrentSettings.ActiveProfile = profile;

    String profile_id = XmlTools.getAttributeValue(CurrentSettings.ActiveProfile,"id");
    if (profile_id == null)
      labelProfile.setText(" < no profile selected > ");
    else
      labelProfile.setText(profile_id);
  }

  /**
   * Records the active profile's assessor as an author in the benchmark's generator, at most once
   * per profile id. Existing authors are matched through the Profile Identifier line in their
   * notes, ignoring case, so saving one survey repeatedly with one profile adds no further
   * authors. The assessor is read from CurrentSettings.ActiveProfile, which save and saveAs pass
   * as profile. It stops for a read-only or absent survey, a profile without an id, a missing
   * assessor, or an assessor with neither name.
   */
  public void addAuthor(Element profile)
  {
    if (CurrentSettings.ActiveBenchmark == null || CurrentSettings.ActiveBenchmark.isReadOnly())
      return;

    if (profile == null)
      return;

    String mypid = profile.getAttributeValue("id");
    if (mypid == null)
      return;
    Generator generator = CurrentSettings.ActiveBenchmark.getGenerator();
    List authors =  generator.getAuthors();
    if (authors != null && authors.size() > 0)
    {
      Iterator i = authors.iterator();
      Element  author;
      Element  enotes;
      while (i.hasNext())
      {
        author = (Element)i.next();
        if (author == null)
          continue;
        enotes = XmlTools.getChildElement(author,"notes");
        String pid = extractProfileIdentifier(enotes);
        if (pid == null)
          continue;
        if (pid.equalsIgnoreCase(mypid))
          return;
      }
    }

    Element eAssessor = CurrentSettings.ActiveProfile.getChild("assessor");
    if (eAssessor == null)
      return;

    String first = eAssessor.getAttributeValue("first_name");
    String last = eAssessor.getAttributeValue("last_name");
    if (first == null && last == null)
      return;

    // The name is the first and last names joined by a space, each trimmed. With only a last name
    // it starts with the space: first A and last B give "A B", and last B alone gives " B".
    StringBuilder sb = new StringBuilder();
    if (first != null)
      sb.append(first.trim());
    if (last != null)
      sb.append(" ").append(last.trim());

    String name = sb.toString();

    // The notes carry a Profile Identifier: <id> line, which extractProfileIdentifier reads back
    // here and in determineProfile. Changing this wording would stop both from recognising
    // existing authors.
    sb = new StringBuilder();

    String id = CurrentSettings.ActiveProfile.getAttributeValue("id");

    sb.append("HSRToolkit Version: 1.0").append("\n");
    if (id != null)
      sb.append("Profile Identifier: ").append(id).append("\n");

    sb.append("Survey author added on ");
    Date now = new Date();
    sb.append(now.toString());
    
    String notes = sb.toString();

    String email = null;
    // Email and location come from the text of the assessor's email and location children;
    // organization stays null.
    Element e = eAssessor.getChild("email");
    if (e != null)
      email = e.getTextTrim();
    
    String organization = null;
    
    String location = null;
    e = eAssessor.getChild("location");
    if (e != null)
      location = e.getTextTrim();
    

    Generator g = CurrentSettings.ActiveBenchmark.getGenerator();
    g.updateAuthor(name,email,location,organization,notes);
  }

  /**
   * Writes the survey to CurrentSettings.surveyFile. Before the write, saveState copies the open
   * answer into the benchmark and addAuthor updates the generator; after it, the statistics entry
   * is updated. The Save button and the menu change marker are reset by the Save button handler,
   * not here. With no survey open, nothing happens.
   */
  public void save()
  {
    if (CurrentSettings.ActiveBenchmark != null)
    {
      panelQuestion.saveState();
      addAuthor(CurrentSettings.ActiveProfile);
      CurrentSettings.ActiveBenchmark.save(CurrentSettings.surveyFile);
      unsavedChanges = false;
      saveStatistics(CurrentSettings.ActiveBenchmark);
    }
  }

  /**
   * Starts a new survey after offering to save. It picks a template: hsr-ocil-std.xml for level
   * standard, hsr-ocil-ent.xml for anything else including null, or a user-chosen file when the
   * template prompt is on. It then asks for a profile and the target file, loads the template,
   * copies the profile's assessor and assessment details into the results, shows the survey and
   * saves it at once.
   */
  public void newSurvey(String level)
  {
    if (unsavedChanges)
    {
      int answer =
        JOptionPane.showConfirmDialog
        (
            this,
            "There are unsaved changes.  Would you like to save them before " +
                "starting a new survey?",
            "Unsaved Changes",
            JOptionPane.YES_NO_CANCEL_OPTION,
            JOptionPane.INFORMATION_MESSAGE
        );

      // Cancel, or closing the question, aborts. No goes on without saving, and the open survey is
      // replaced later in this method.
      if (answer == JOptionPane.CANCEL_OPTION || answer == JOptionPane.CLOSED_OPTION)
        return;
    
      else if (answer == JOptionPane.YES_OPTION)
        save();
    }

    try
    {
      String templateDir = null;
      File template = null;

      if (level != null && level.equalsIgnoreCase("standard"))
        template = new File("hsr-ocil-std.xml");
      else
        template = new File("hsr-ocil-ent.xml");

      // The template prompt is off unless DisablePrompt is set to false, since the lookup defaults
      // to true. Normally the file named by level in the working directory is used.
      if (!PersonalSettings.getBooleanSetting("SurveyTemplate","DisablePrompt",true))
      {
        String LastDir = PersonalSettings.getStringSetting("Questionnaires","LastDirectory",".");

        JFileChooser open = new JFileChooser(LastDir);
          open.setFileSelectionMode(JFileChooser.FILES_ONLY);
          open.setSelectedFile(template);
          open.setMultiSelectionEnabled(false);
          open.setFileFilter(new XmlFileFilter());

          // Approve takes the chosen file and remembers its folder, Cancel aborts, and any other
          // result keeps the default template.
          int action = open.showDialog(this,"Select Template");
          if (action == JFileChooser.APPROVE_OPTION)
          {
            template = open.getSelectedFile();
            if (template != null)
            {
              PersonalSettings.setStringSetting
                ("Questionnaires","LastDirectory",template.getParent());
              templateDir = template.getParent();
            }
          }
          else if (action == JFileChooser.CANCEL_OPTION)
            return;
      }

      if (template == null)
        return;

      if (!template.exists())
      {
        // When the default template was used, the message names the working directory, where the
        // relative template name is resolved.
        if (templateDir == null)
        {
          File here = new File(".");
          templateDir = here.getCanonicalPath();
        }

        JOptionPane.showMessageDialog
        (
            this,
            new StringBuffer("The survey template '")
                          .append(template.getName())
                          .append("' cannot be located.")
                          .append("\n")
                          .append("You may be able to replace the default survey template by updating")
                          .append("\n")
                          .append("or re-installing the application.")
                          .append("\n\n")
                          .append("Template location:  ")
                          .append(templateDir)
                          .toString(),
            "Survey Template Not Found",
            JOptionPane.ERROR_MESSAGE
        );

        return;
      }

      // The profile is read after setVisible returns, and the dialog is then disposed. With no
      // profile chosen no survey is created, and only the remembered template folder may have
      // changed.
      ProfileManager pm = new ProfileManager(this);
      pm.setLocation(WindowHelpers.newLocation(this,pm));
      pm.setVisible(true);
      Element profile = pm.getSelectedProfile();
      pm.dispose();
      if (profile == null)
        return;

      CurrentSettings.ActiveProfile = profile;

      String DefaultHome = PersonalSettings.getDefaultHome();
      String lastdir = PersonalSettings.getStringSetting
                                        (
                                            "WorkingCopies",
                                            "LastDirectory",
                                            DefaultHome+"/Completed Surveys"
                                        );

      // The default target is generateSurveyName in the last working-copy folder, which defaults
      // to Completed Surveys under the default home. A profile with id Main Office therefore
      // proposes HSRTK_Main_Office_<timestamp>.xml there.
      CurrentSettings.surveyFile =
                  new File
                  (
                      PlatformManager.toLocalFileSpec
                      (
                          new StringBuffer(lastdir)
                                         .append("/")
                                         .append(generateSurveyName(profile))
                                         .toString()
                      )
                  );

      // Unlike the template prompt, the target-file prompt shows unless DisablePrompt is
      // explicitly true. The folder is created first so the chooser can open in it.
      if (!PersonalSettings.getBooleanSetting("WorkingCopies","DisablePrompt",false))
      {
        File ld = new File(lastdir);
        if (!ld.exists())
          ld.mkdirs();
        JFileChooser open = new JFileChooser(lastdir);
          open.setFileSelectionMode(JFileChooser.FILES_ONLY);
          open.setSelectedFile(CurrentSettings.surveyFile);
          open.setMultiSelectionEnabled(false);
          open.setFileFilter(new XmlFileFilter());

          int action = open.showDialog(this,"Create New Survey");
          if (action == JFileChooser.APPROVE_OPTION)
          {
            CurrentSettings.surveyFile = open.getSelectedFile();
            if (CurrentSettings.surveyFile == null)
              return;
            // A name without .xml gets it appended, so survey becomes survey.xml, while survey.XML
            // is kept as typed.
            if (!CurrentSettings.surveyFile.getName().toLowerCase().endsWith(".xml"))
              CurrentSettings.surveyFile = new File(CurrentSettings.surveyFile.getPath()+".xml");
          }
          else if (action == JFileChooser.CANCEL_OPTION)
            return;

          // Runs for any dialog result other than cancel, including an error, in which case the
          // default file's folder is stored.
          if (CurrentSettings.surveyFile != null)
            PersonalSettings.setStringSetting
              ("WorkingCopies","LastDirectory",CurrentSettings.surveyFile.getParent());
      }

      if (CurrentSettings.surveyFile == null)
        return;

      // The overwrite question comes after the name is final, so it checks the file that will
      // really be written.
      if (CurrentSettings.surveyFile.exists())
      {
        int answer =
          JOptionPane.showConfirmDialog 
          (
              this,
              "A file by that name already exists.\n\nOverwrite?",
              "File Exists",
              JOptionPane.YES_NO_OPTION
          );
        
        if (answer != JOptionPane.YES_OPTION)
          return;
      }

      // A new survey is loaded from the template file and saved to surveyFile right away. Until
      // that save, the template on disk is left unchanged. A template with no questionnaires is
      // refused before the title changes.
      OcilBenchmark bm = OcilBenchmark.Load(template);
      if (bm.getQuestionnaires() == null)
      {
        JOptionPane.showMessageDialog
        (
            this,
            new StringBuffer("The survey template '")
                          .append(template.getName())
                          .append("' is not a survey.")
                          .toString(),
            "Survey Template Not Valid",
            JOptionPane.ERROR_MESSAGE
        );
        return;
      }
      setTitle("Questionnaire: "+CurrentSettings.surveyFile.getName());
      CurrentSettings.ActiveBenchmark = bm;
      CurrentSettings.ActiveBenchmark.setReadOnly(false);

      // The results get a user element built from the profile's assessor. It uses only last_name
      // as the name, the email value, and the location value as notes, with organization and
      // position left null.
      OcilResults results = CurrentSettings.ActiveBenchmark.getResults();

      String name =
             XmlAssistant.getFirstMatch(profile,"assessor/last_name");
      String email =
             XmlAssistant.getFirstMatch(profile,"assessor/email/@value");
      String organization = null;
      String position = null;
      String notes = XmlAssistant.getFirstMatch
                                  (profile,"assessor/location/@value");

      Element user =
          OcilResults.createUserElement
          (
              results.getElement(),
              name,
              organization,
              position,
              email,
              notes
          );

      if (user != null)
        results.setUser(user);

      // The organization element is filled from the profile's assessment section: subject as
      // organization, scope as unit, plus type, contact, location, and description as notes.
      organization =
          XmlAssistant.getFirstMatch(profile,"assessment/subject");
      String type =
          XmlAssistant.getFirstMatch(profile,"assessment/type/@value");
      String unit =
          XmlAssistant.getFirstMatch(profile,"assessment/scope/@value");
      String contact =
          XmlAssistant.getFirstMatch(profile,"assessment/contact/@value");
      String location =
          XmlAssistant.getFirstMatch(profile,"assessment/location/@value");
      notes =
          XmlAssistant.getFirstMatch(profile,"assessment/description/@value");
      name = null;

      Element org =
          OcilResults.createOrganizationElement
          (
              results.getElement(),
              organization,
              unit,
              type,
              contact,
              location,
              notes
          );

      results.setOrganization(org);

      // setBenchmark rebuilds the tree and shows the dashboard, and setProfile labels the header.
      // save then writes the new file at once, with author and statistics, so the survey exists on
      // disk as soon as it is created.
      setBenchmark(CurrentSettings.ActiveBenchmark);

      setProfile(profile);

      save();

      showDashboard();
    }

    catch (Exception ex)
    {
      // Any exception, such as a failed canonical path lookup, is only printed.
      ex.printStackTrace();
    }
  }


  /**
   * Reopens a saved survey picked in LoadQuestionnaireDialog, which also reports a profile id. The
   * survey is loaded editable and its folder remembered. The profile is looked up by that id among
   * the saved profiles; when none matches, determineProfile chooses from the survey's recorded
   * authors or asks. If Load returns null the tree is emptied, and without a matching id the
   * profile becomes null, since determineProfile returns null for a null survey.
   */
  public void resume()
  {
    if (unsavedChanges)
    {
      int answer =
        JOptionPane.showConfirmDialog
        (
            this,
            "There are unsaved changes.  Would you like to save them before " +
            "resuming a new survey?",
            "Unsaved Changes",
            JOptionPane.YES_NO_CANCEL_OPTION,
            JOptionPane.INFORMATION_MESSAGE
        );

      if (answer == JOptionPane.CANCEL_OPTION || answer == JOptionPane.CLOSED_OPTION)
        return;
      else if (answer == JOptionPane.YES_OPTION)
        save();
    }

    LoadQuestionnaireDialog ld = new LoadQuestionnaireDialog();
    ld.setLocation(WindowHelpers.newLocation(this,ld));
    ld.setVisible(true);
    if (ld.wasCancelled())
      return;
      
    File chosen = ld.getSelectedFile();
    if (chosen == null)
      return;
    String pid = ld.getSelectedProfileIdentifier();
    ld.dispose();
    
    Element profile = getProfile(pid);
    
    CurrentSettings.surveyFile = chosen;
    PersonalSettings.setStringSetting
                      ("WorkingCopies","LastDirectory",chosen.getParent());

    setTitle("Questionnaire: "+chosen.getName());
    CurrentSettings.ActiveBenchmark = OcilBenchmark.Load(chosen);
    if (CurrentSettings.ActiveBenchmark != null)
      CurrentSettings.ActiveBenchmark.setReadOnly(false);
    setBenchmark(CurrentSettings.ActiveBenchmark);
    if (profile == null)
      profile = determineProfile(CurrentSettings.ActiveBenchmark);
    setProfile(profile);
  }
  
  /**
   * Finds the saved profile that belongs to the survey. Each author whose notes hold a Profile
   * Identifier line is looked up by id among the saved profiles, and each distinct profile found
   * is a candidate. With no candidate, ProfileManager asks; one candidate is returned directly;
   * several are offered in an XmlPickList keyed by id. The generator comes from
   * CurrentSettings.ActiveBenchmark, which every caller passes as bm, and a null bm or a missing
   * generator gives null.
   */
  public Element determineProfile(OcilBenchmark bm)
  {
    if (bm == null)
      return null;
      
    Generator generator = CurrentSettings.ActiveBenchmark.getGenerator();
    if (generator == null)
      return null;
    
    ArrayList matches = new ArrayList();
    List authors =  generator.getAuthors();
    if (authors != null && authors.size() > 0)
    {
      Iterator i = authors.iterator();
      Element  author;
      Element  enotes;
      String   pid;
      Element  profile;
      while (i.hasNext())
      {
        author = (Element)i.next();
        if (author == null)
          continue;
        enotes = XmlTools.getChildElement(author,"notes");
        pid = extractProfileIdentifier(enotes);
        if (pid == null)
          continue;
        profile = getProfile(pid);
        if (profile != null)
        {
          // contains uses equals, so a profile named by several authors is offered once when
          // getProfile returns the same element for it.
          if (!matches.contains(profile))
            matches.add(profile);
        }        
      }
    }
    
    if (matches.size() == 0)
    {
      ProfileManager pm = new ProfileManager(this,true);
      pm.setLocation(WindowHelpers.newLocation(this,pm));
      pm.setVisible(true);
      Element profile = pm.getSelectedProfile();
      pm.dispose();
      return profile;
    }

    if (matches.size() == 1)
    {
      Element profile = (Element)matches.get(0);
      return profile;
    }
    
    XmlPickList picker = new XmlPickList(this,matches,"id");
    picker.setSize(200,260);
    picker.setLocation(WindowHelpers.newLocation(this,picker));
    picker.setVisible(true);
    Element p = picker.getSelectedItem();
    picker.dispose();
    return p;
  }
  
  /**
   * Returns the first saved profile whose id equals the given id, ignoring case, among the profile
   * children of the profiles settings section. Id main office thus finds a profile stored as Main
   * Office. A null id, no list or no match gives null.
   */
  public Element getProfile(String id)
  {
    if (id == null)
      return null;
    
    Element profiles = PersonalSettings.getSection("profiles");
    List l = XmlTools.getChildren(profiles,"profile");
    if (l == null)
      return null;
    
    Iterator i = l.iterator();
    Element  profile;
    while (i.hasNext())
    {
      profile = (Element)i.next();
      if (profile == null)
        continue;
      String pid = profile.getAttributeValue("id");
      if (pid != null)
        if (pid.equalsIgnoreCase(id))
          return profile;
    }

    return null;
  }

  /**
   * Reads a profile id back from an author's notes as addAuthor writes them. It takes the first
   * line containing Profile Identifier:, splits it at the first colon and trims the rest, so that
   * line with Main Office after it gives Main Office. An id with its own colon, such as a:b,
   * survives whole because of the split limit of 2. trim also drops a carriage return left from
   * CRLF line ends. Notes without such a line give null.
   */
  private String extractProfileIdentifier(Element e)
  {
    if (e == null)
      return null;
    String notes = e.getTextTrim();
    if (notes == null || notes.length() < 1)
      return null;
    String[] lines = notes.split("\n");
    int p=0;
    for (; p<lines.length; p++)
      if (lines[p] != null)
        if (lines[p].indexOf("Profile Identifier:") >= 0)
          break;
    if (p >= lines.length)
      return null;
    String[] parts = lines[p].split(":",2);
    if (parts == null || parts.length < 2 || parts[1] == null)
      return null;
    return parts[1].trim();
  }
  
  public void showAbout()
  {
    About about = new About();
    about.setLocation(WindowHelpers.newLocation(this,about));
    about.setVisible(true);
  }

  /**
   * Opens the update dialog directly, unlike the silent check started by main, which reaches
   * updateStatus and shows a dialog only when an update exists.
   */
  public void checkForUpdates()
  {
    UpdateCheck uc = new UpdateCheck(this);
    uc.setLocation(WindowHelpers.newLocation(this,uc));
    uc.setVisible(true);
  }

  /**
   * Saves the open survey under a new name. The user picks a file, with a default name from the
   * active profile in the last working-copy folder, and .xml is appended when missing. The results
   * are pointed at the new attachment folder, the old one is copied there, the author is recorded
   * and the survey written. Only when both the copy and the write succeed are the flag cleared,
   * the title changed and statistics updated; with no survey open, only surveyFile and the
   * remembered folder change.
   */
  public void saveAs()
  {
    String DefaultHome = PersonalSettings.getDefaultHome();

    String lastdir = PersonalSettings.getStringSetting
                                      (
                                          "WorkingCopies",
                                          "LastDirectory",
                                          DefaultHome+"/Completed Surveys"
                                      );

    File startDir = new File(lastdir);
    try
    {
      if (!startDir.exists())
        startDir.mkdirs();
    }
    catch (Exception ex) {}

    File saveFile = new File(
        PlatformManager.toLocalFileSpec
        (
                lastdir+"/"+generateSurveyName(CurrentSettings.ActiveProfile)
        )
    );
    // Read while surveyFile still names the current file, so it is the attachment folder being
    // left; newdir is read after surveyFile changes.
    String olddir = CurrentSettings.getAttachmentDirectory();


    setCursor(new Cursor(Cursor.WAIT_CURSOR));

    try
    {
      JFileChooser open = new JFileChooser(startDir);
      open.setFileSelectionMode(JFileChooser.FILES_ONLY);
      open.setMultiSelectionEnabled(false);
      open.setFileFilter(new XmlFileFilter());
      open.setSelectedFile(saveFile);

      int action =  open.showSaveDialog(this);
      // Any result other than approve leaves everything as it was.
      if (action == JFileChooser.APPROVE_OPTION)
      {
          File chosen = open.getSelectedFile();
          if (chosen == null)
            return;

          PersonalSettings.setStringSetting
            ("WorkingCopies","LastDirectory",chosen.getParent());

          String newName = chosen.getName();
          // survey becomes survey.xml and survey.XML is kept. The file is then rebuilt from the
          // chosen folder and the final name.
          if (!newName.toLowerCase().endsWith(".xml"))
            newName = newName + ".xml";

          CurrentSettings.surveyFile = new File(chosen.getParent(),newName);

          String newdir =  CurrentSettings.getAttachmentDirectory();

          if (CurrentSettings.ActiveBenchmark != null)
          {
            panelQuestion.saveState();
            OcilResults or = CurrentSettings.ActiveBenchmark.getResults();
            File fnewdir = new File(newdir);
            // Only the final name component of the new folder is stored in the results, not its
            // full path.
            String newdirrel = fnewdir.getName();
            if (or != null)
            {
              or.updateAttachmentDirectory(newdirrel);
            }
            // A survey without an attachment folder has nothing to copy.
            boolean copied = olddir == null || !new File(olddir).isDirectory() || FileTools.copyDirectory(olddir,newdir);
            // The copy is made editable, so a survey that importSurvey opened read-only from the
            // working directory can be saved elsewhere and then changed.
            CurrentSettings.ActiveBenchmark.setReadOnly(false);
            // The author is recorded before the write so it appears in the new file.
            addAuthor(CurrentSettings.ActiveProfile);
            // A folder that is not copied or a file that is not written is reported, and the
            // changes stay unsaved.
            if (!CurrentSettings.ActiveBenchmark.save(CurrentSettings.surveyFile) || !copied)
            {
              JOptionPane.showMessageDialog
              (
                  this,
                  new StringBuffer("Unable to save the survey as:")
                                .append("\n")
                                .append(CurrentSettings.surveyFile.getPath())
                                .toString(),
                  "Save Error",
                  JOptionPane.ERROR_MESSAGE
              );
              setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
              return;
            }
            unsavedChanges = false;
            setTitle("Questionnaire: "+CurrentSettings.surveyFile.getName());

            saveStatistics(CurrentSettings.ActiveBenchmark);
          }
      }
    }

    catch (Exception e) {}

    setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
  }

  /**
   * Updates this survey's entry in the surveys section of PersonalSettings, matched by the
   * canonical path of surveyFile, and creates the entry if none exists. The entry records the
   * profile id, question totals, the last edit time and the user identifier. PersonalSettings.save
   * runs even when building the entry throws. The counts come from
   * CurrentSettings.ActiveBenchmark, which every caller passes as bm.
   */
  public void saveStatistics(OcilBenchmark bm)
  {
    if (bm == null)
      return;

    int questions = 0;
    int answered = 0;
    Element eSystem = null;
    Element eUser = null;

    OcilQuestionCollection qc =
      CurrentSettings.ActiveBenchmark.getQuestions();
    if (qc != null)
      questions = qc.size();

    OcilResults or =
      CurrentSettings.ActiveBenchmark.getResults();

    if (or != null)
    {
      QuestionResultCollection qr = or.getQuestionResults();
      if (qr != null)
      {
        // Only answered results count; viewing or clearing a question stores a NOT_TESTED one.
        Iterator i = qr.values().iterator();
        while (i.hasNext())
          if (((QuestionResult)i.next()).getResultTypeValue() == OcilResults.RESULT_TYPE_ANSWERED)
            answered++;
      }
      eSystem = or.getSystemElement();
      eUser = or.getUserElement();
    }

    Element surveys = PersonalSettings.getSection("surveys");
    if (surveys == null)
      return;

    try
    {
      // getCurrentSurvey compares paths ignoring case, so the same file reached with different
      // letter case updates one entry.
      Element currentSurvey = getCurrentSurvey
                                        (
                                            surveys,
                                            CurrentSettings.surveyFile.getCanonicalPath()
                                        );
      
      if (currentSurvey == null)
      {
        currentSurvey = new Element("survey");
        surveys.addContent(currentSurvey);
        currentSurvey.setAttribute
          (
              "save_file",
              CurrentSettings.surveyFile.getCanonicalPath()
          );
      }
      
      if (CurrentSettings.ActiveProfile != null)
      {
	      // A profile without an id leaves any id from an earlier save in place.
	      String id = CurrentSettings.ActiveProfile.getAttributeValue("id");
	      if (id != null)
	        currentSurvey.setAttribute("id",id);
      }
      
      else
      {
        // With no active profile, a line goes to standard output and the entry keeps its previous
        // id.
        System.out.println("\n$$$ Current profile is null");
      }
      
      Element q = currentSurvey.getChild("questions");
      if (q == null)
      {
        q = new Element("questions");
        currentSurvey.addContent(q);
      }

      // For a survey of 40 questions of which 25 have ANSWERED results, total becomes 40 and
      // answered 25. Both attributes are overwritten on each save.
      q.setAttribute("total",String.valueOf(questions));
      q.setAttribute("answered",String.valueOf(answered));
      Element actions = currentSurvey.getChild("actions");
      if (actions == null)
      {
        actions = new Element("actions");
        currentSurvey.addContent(actions);
      }

      // last_edit is human-readable; last_edit_time holds epoch milliseconds.
      actions.setAttribute("last_edit",new java.util.Date().toString());
      actions.setAttribute("last_edit_time",String.valueOf(System.currentTimeMillis()));
      
      if (eUser != null)
      {
	      // The user child is written only when the OCIL results name a user that
	      // getUserIdentifier can resolve.
	      String uid = getUserIdentifier(eUser);
	      if (uid != null)
	      {
	        Element user = currentSurvey.getChild("user");
	        if (user == null)
	        {
	          user = new Element("user");
	          currentSurvey.addContent(user);
	        }
	        user.setText(uid);
	      }      
      }
      
      if (eSystem != null)
      {
	      String sid = getSystemIdentifier(eSystem);
	      if (sid != null)
	      {
	        Element org = currentSurvey.getChild("organization");
	        if (org == null)
	        {
	          org = new Element("organization");
	          currentSurvey.addContent(org);
	        }
	        org.setText(sid);
	      }
      }
    }

    catch (Exception ex) {}

    PersonalSettings.save();
  }

  public static String getUserIdentifier(Element ocilUserElement)
  {
    if (ocilUserElement == null)
      return null;

    Element ocilNameElement =
      XmlTools.getChildElement(ocilUserElement,"name");
    if (ocilNameElement == null)
      return null;

    String ocilName = ocilNameElement.getValue();
    if (ocilName == null)
      return null;
    ocilName = ocilName.trim();

    Element psUsers = PersonalSettings.getSection("users");
    if (psUsers == null)
      return null;

    List list = psUsers.getChildren();
    if (list == null)
      return null;

    Iterator i = list.iterator();
    Element  user;
    String   userName;
    while (i.hasNext())
    {
      user = (Element)i.next();
      if (user == null)
        continue;
      userName = XmlAssistant.getFirstMatch(user,"name/@value");
      if (userName != null)
        if (userName.equalsIgnoreCase(ocilName))
          return userName;
    }

    // A name not listed in the "users" section is the survey's own OCIL user name.
    return ocilName;
  }

  public static String getSystemIdentifier(Element ocilSystemElement)
  {
    if (ocilSystemElement == null)
      return null;

    return null;
  }

  /**
   * Opens the profile manager. With an editable survey it is opened with true, as determineProfile
   * does, and the profile chosen becomes active and enables Save. Otherwise it is opened with
   * false and nothing is read back.
   */
  public void showProfileManager()
  {
    if (CurrentSettings.ActiveBenchmark != null && !CurrentSettings.ActiveBenchmark.isReadOnly())
    {
	    ProfileManager profileManager =
	                       new ProfileManager(this,true);
	
	    profileManager.setLocation(WindowHelpers.newLocation(this,profileManager));
	
	    profileManager.setVisible(true);
	
	    Element profile = profileManager.getSelectedProfile();
	    if (profile != null)
	    {
	      CurrentSettings.ActiveProfile = profile;
	      setProfile(profile);
	      buttonSave.setEnabled(true);
	    }
	
	    profileManager.dispose();
    }
    
    else
    {
      ProfileManager profileManager =
        new ProfileManager(this,false);

      profileManager.setLocation(WindowHelpers.newLocation(this,profileManager));

      profileManager.setVisible(true);
      profileManager.dispose();
    }
    
  }

  /**
   * Returns the first child of surveys whose save_file attribute equals file, ignoring case.
   * Either argument being null, or no match, gives null.
   */
  public static Element getCurrentSurvey(Element surveys,String file)
  {
    if (file == null)
      return null;
      
    if (surveys == null)
      return null;
      
    List list = surveys.getChildren();
    if (list == null)
      return null; 
    
    Iterator i = list.iterator();
    Element  child; 
    String   aFile;
    while (i.hasNext())
    {
      child = (Element)i.next();
      if (child == null)
        continue;
      aFile = child.getAttributeValue("save_file");
      if (aFile != null)
        if (aFile.equalsIgnoreCase(file))
          return child;
    }

    return null;
  }

  /**
   * Also reached from the window's close box, because jbInit sets DO_NOTHING_ON_CLOSE and routes
   * windowClosing here. Yes saves first, No exits without saving, and Cancel or closing the
   * question keeps the program running.
   */
  public void exit()
  {
    if (unsavedChanges)
    {
      int answer =
        JOptionPane.showConfirmDialog
        (
            this,
            "There are unsaved changes.  Would you like to save them before " +
            "exiting?","Unsaved Changes",
            JOptionPane.YES_NO_CANCEL_OPTION,
            JOptionPane.INFORMATION_MESSAGE
        );

      if (answer == JOptionPane.CANCEL_OPTION || answer == JOptionPane.CLOSED_OPTION)
        return;
      else if (answer == JOptionPane.YES_OPTION)
        save();
    }

    // System.exit ends the whole JVM, including any other windows of the program.
    System.exit(0);
  }
  

  /**
   * Opens any survey file the user picks, after the usual offer to save. Files without
   * questionnaires are refused. Files inside the working directory open read-only and their folder
   * is not remembered; other files are editable and their folder is remembered. The profile is
   * then chosen by determineProfile, which may prompt.
   */
  public void importSurvey()
  {
    if (unsavedChanges)
    {
      int answer =
        JOptionPane.showConfirmDialog
        (
            this,
            "There are unsaved changes.  Would you like to save them before " +
            "importing a new survey?",
            "Unsaved Changes",
            JOptionPane.YES_NO_CANCEL_OPTION,
            JOptionPane.INFORMATION_MESSAGE
        );

      if (answer == JOptionPane.CANCEL_OPTION || answer == JOptionPane.CLOSED_OPTION)
        return;
      else if (answer == JOptionPane.YES_OPTION)
        save();
    }

    String DefaultHome = PersonalSettings.getDefaultHome();

    String lastdir = PersonalSettings.getStringSetting
                                      (
                                          "WorkingCopies",
                                          "LastDirectory",
                                          DefaultHome+"/Completed Surveys"
                                      );

    File startDir = new File(lastdir);
    try
    {
      if (!startDir.exists())
        startDir.mkdirs();
    }
    catch (Exception ex) {}

    JFileChooser open = new JFileChooser(startDir);
      open.setFileSelectionMode(JFileChooser.FILES_ONLY);
      open.setMultiSelectionEnabled(false);
      open.setFileFilter(new XmlFileFilter());

      int action =  open.showOpenDialog(this);
      if (action == JFileChooser.APPROVE_OPTION)
      {
          File chosen = open.getSelectedFile();
          if (chosen == null)
            return;
          // A file with no questionnaires is refused, and the open survey stays.
          OcilBenchmark bm = OcilBenchmark.Load(chosen);
          if (bm.getQuestionnaires() == null)
          {
            JOptionPane.showMessageDialog
            (
                this,
                new StringBuffer("The file '")
                              .append(chosen.getName())
                              .append("' is not a survey.")
                              .toString(),
                "Not A Survey",
                JOptionPane.ERROR_MESSAGE
            );
            return;
          }
          CurrentSettings.surveyFile = chosen;
          setTitle("Questionnaire: "+CurrentSettings.surveyFile.getName());
          CurrentSettings.ActiveBenchmark = bm;
          if (CurrentSettings.ActiveBenchmark != null)
          {
            // Read-only makes setSurveyChanged ignore edits and calculateProgress show [READ
            // ONLY], so changes to such a file are not flagged and Save stays disabled.
            if (isInInstallDirectory(chosen))
              CurrentSettings.ActiveBenchmark.setReadOnly(true);
            else
            {
              CurrentSettings.ActiveBenchmark.setReadOnly(false);
              PersonalSettings.setStringSetting
                ("WorkingCopies","LastDirectory",CurrentSettings.surveyFile.getParent());
            }
          }
          setBenchmark(CurrentSettings.ActiveBenchmark);
          
          Element profile = determineProfile(CurrentSettings.ActiveBenchmark);
          setProfile(profile);
      }
  }

  /**
   * For example, with working directory /opt/tool, /opt/tool/data/x.xml is inside and
   * /opt/tools/x.xml is not. A null or missing file, or any failure to resolve a path, gives
   * false.
   */
  public boolean isInInstallDirectory(File f)
  {
    if (f == null)
      return false;
    if (!f.exists())
      return false;
    try
    {
      File here = new File(".");
      // Both paths are lowercased before the prefix test, so the comparison ignores case. The
      // prefix ends with a separator, so a sibling directory whose name starts with the same text
      // does not count as inside.
      String herePath = here.getCanonicalPath().toLowerCase();
      String filePath = f.getCanonicalPath().toLowerCase();
      if (!filePath.startsWith(herePath + File.separator))
        return false;
      return true;
    }

    catch (Exception ex) {}
      return false;
    }

    /**
     * Replaces the survey shown. The tree is emptied, rebuilt from the benchmark's questionnaires
     * and expanded; the first top-level node is selected, and the dashboard is shown with progress
     * for the whole survey. With null, the tree is left empty and the title, menu and progress
     * keep their previous state.
     */
    public void setBenchmark(OcilBenchmark bm)
    {
      CurrentSettings.ActiveBenchmark = bm;

      root.removeAllChildren();
      // Reloading right after clearing makes the tree drop the old rows before the new survey is
      // built.
      tm.reload();

      if (CurrentSettings.ActiveBenchmark == null)
        return;

      tree.setRootVisible(false);

      String t = bm.getTitle();
      if (t == null)
      {
        labelTitle.setText("-- no title --");
        labelTitle.setForeground(Color.MAGENTA);
      }
      else
      {
        labelTitle.setText(t);
        labelTitle.setForeground(Color.BLUE);
      }

      OcilQuestionnaireCollection occ = CurrentSettings.ActiveBenchmark.getQuestionnaires();
      Iterator i = occ.iterator();
      OcilQuestionnaire q;
      while (i.hasNext())
      {
        q = (OcilQuestionnaire)i.next();
        // Questionnaires marked child-only get no top-level node, and null entries are skipped.
        if (q == null || q.isChildOnly())
          continue;
        // Each top-level questionnaire is wrapped in an OcilReferencedTestAction, so every node
        // below root holds that type of user object, which the casts elsewhere rely on.
        OcilReferencedTestAction action = new OcilReferencedTestAction(q);
        DefaultMutableTreeNode node = new DefaultMutableTreeNode(action);
        node.setAllowsChildren(true);
        root.add(node);
        populateTreeLevel(node);
      }

      tm.reload();
      TreeTools.expandNode(tree,root,true);
      if (!root.isLeaf())
      {
        DefaultMutableTreeNode node = (DefaultMutableTreeNode)root.getChildAt(0);
        if (node != null)
        {
          TreePath path = new TreePath(node.getPath());
          tree.setSelectionPath(path);
        }
      }
      // With root as the node, calculateProgress counts every question in the survey.
      calculateProgress(root);
      mainMenu.setBenchmarkActive(true);
      showDashboard();
    }
    
     
    /**
     * Shows the dashboard and whole-survey progress without changing the tree selection. Reached
     * from setBenchmark, newSurvey and a click on the survey title.
     */
    public void showDashboard()
    {
      panelQuestion.setVisible(false);
      panelDashboard.setVisible(true);
      panelCategory.setVisible(false);
      buttonClearQuestion.setEnabled(false);
      calculateProgress(root);
    }

    /**
     * Adds under owner a node for each action that the benchmark lists as referenced by owner's
     * element, then recurses into each. The tree thus mirrors the reference structure to its full
     * depth, and an owner whose element references nothing stays a leaf.
     */
    private void populateTreeLevel(DefaultMutableTreeNode owner)
    {
      if (owner == null)
        return;

      if (CurrentSettings.ActiveBenchmark == null)
        return;

      OcilReferencedTestAction ownerAction = (OcilReferencedTestAction)owner.getUserObject();
      if (ownerAction == null)
        return;

      ReferencedTestActionCollection collection = CurrentSettings.ActiveBenchmark.getReferencedActions(ownerAction.getElement());
      if (collection == null)
        return;
      Iterator i = collection.iterator();
      OcilReferencedTestAction ta;
      DefaultMutableTreeNode node;
      while (i.hasNext())
      {
        ta = (OcilReferencedTestAction)i.next();
        if (ta == null)
          continue;
        node = new DefaultMutableTreeNode(ta);
        owner.add(node);
        populateTreeLevel(node);
      }
    }

    /**
     * Callback from the update check. Only a reported update that comes with a message opens an
     * UpdateCheck dialog showing that text; other results are ignored.
     */
    public void updateStatus(boolean update,String text)
    {
      if (!update)
        return;
      if (text == null)
        return;
      UpdateCheck check = new UpdateCheck(this);
      check.setLocation(WindowHelpers.newLocation(this,check));
      check.updateStatus(update,text);
      check.setVisible(true);
    }

    public void increment() {}




  //------------------------------------------------------------------------
  // user interface setup past this point
  //------------------------------------------------------------------------

  private void jbInit()
    throws Exception
  {
    // Builds the window once, from the constructor: the menu, the tree with its renderer and
    // listeners, the left tree pane, the navigation row, the status bar with progress, Save and
    // Exit, the header with survey title and profile, and the three stacked display panels.
    mainMenu = new MainMenu(this);
    setJMenuBar(mainMenu);

    tree.setCellRenderer(treeRenderer);
    // Key releases and mouse clicks both call showSelectedItem, so moving the selection with the
    // arrow keys switches panels and saves edits just as a click does.
    tree.addKeyListener(new TreeKeyListener(this));
    tree.addMouseListener(new TreeMouseListener(this));
    tree.addMouseMotionListener(new TreeMouseMotionListener());

    treeRenderer.setTextSelectionColor(java.awt.Color.white);
    treeRenderer.setBackgroundSelectionColor(java.awt.Color.white);
    treeRenderer.setBorderSelectionColor(java.awt.Color.white);
    // Single selection keeps getLastSelectedPathComponent the one selected node, which every
    // navigation method works from.
    tree.getSelectionModel().setSelectionMode
      (TreeSelectionModel.SINGLE_TREE_SELECTION);
    tree.setRootVisible(false);
    tree.putClientProperty("JTree.lineStyle", "Angled");
    // A JTree shows cell tooltips only after it is registered with the ToolTipManager.
    ToolTipManager.sharedInstance().registerComponent(tree);

    try
    {
      // A missing icon resource raises an exception that is ignored, leaving the default frame
      // icon.
      Image image = (new javax.swing.ImageIcon(getClass().getResource(
        "/melnenor/images/hsrtk.png"))).getImage();
      if (image != null)
        setIconImage(image);
    }

    catch (Exception e) {}

    this.setSize(1000,580);

    // Closing is handled by ThisWindowListener, which calls exit so the unsaved-changes question
    // can cancel the close.
    this.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
    addWindowListener(new ThisWindowListener(this));
    this.setTitle("HSR Toolkit");

    splitPane.setDividerLocation(340);
    //gridbag constraints to force panels in split pane to fill
    getContentPane().add(splitPane);
    splitPane.setLeftComponent(panel);
    panel.setLayout(new GridBagLayout());
    GridBagConstraints gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.fill = GridBagConstraints.BOTH;
    gridBagConstraints.weighty = 1;
    gridBagConstraints.weightx = 1;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.gridx = 0;
    panel.add(scrollTree,  gridBagConstraints);
    scrollTree.setViewportView(tree);

    addPopup(tree, popupMenu);

    popupMenu.add(menuTreeFirstUnanswered);
    menuTreeFirstUnanswered.addActionListener(new MenuTreeFirstUnansweredActionListener());
    menuTreeFirstUnanswered.setText("First unanswered question");
    popupMenu.add(menuTreeFirstUnansweredSection);
    menuTreeFirstUnansweredSection.addActionListener(new MenuTreeFirstUnansweredSectionActionListener());
    menuTreeFirstUnansweredSection.setText("First unanswered question for this section");
    splitPane.setRightComponent(panelDisplay);
    panelDisplay.setLayout(new GridBagLayout());
    GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
    // The navigation row sits in grid row 2 of panelDisplay, below the display panels in row 0.
    // Its small vertical weight leaves the extra height to them.
    gridBagConstraints1.insets = new java.awt.Insets(0, 0, 5, 0);
    gridBagConstraints1.weighty = 0.001;
    gridBagConstraints1.weightx = 1.0;
    gridBagConstraints1.fill = java.awt.GridBagConstraints.HORIZONTAL;
    gridBagConstraints1.anchor = java.awt.GridBagConstraints.SOUTH;
    gridBagConstraints1.gridy = 2;
    panelDisplay.add(panelNavigation,
                     gridBagConstraints1);
    panelNavigation.setBackground(new Color(240, 255, 240));
    panelNavigation.setLayout(new GridBagLayout());
    GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
    gridBagConstraints2.insets = new java.awt.Insets(0, 5, 0, 2);
    panelNavigation.add(buttonPrevious,
                        gridBagConstraints2);
    buttonPrevious.addActionListener(new ButtonPreviousActionListener());
    try
    {
      ImageIcon image = new ImageIcon(getClass().getResource("/melnenor/images/arrow_left.png"));
      buttonPrevious.setIcon(image);
    }

    catch (Exception ex) { buttonPrevious.setText("<<"); }

    GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
    gridBagConstraints3.insets = new java.awt.Insets(0, 2, 0, 0);
    panelNavigation.add(buttonNext,
                        gridBagConstraints3);
    buttonNext.addActionListener(new ButtonNextActionListener());
    try
    {
      ImageIcon image = new ImageIcon(getClass().getResource("/melnenor/images/arrow_right.png"));
      buttonNext.setIcon(image);
    }

    catch (Exception ex) { buttonNext.setText(">>"); }

    GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
    gridBagConstraints4.insets = new java.awt.Insets(0, 0, 0, 5);
    // Clear sits at the right end of the row because of its weight and its east anchor.
    gridBagConstraints4.anchor = java.awt.GridBagConstraints.EAST;
    gridBagConstraints4.weightx = 1.0;
    panelNavigation.add(buttonClearQuestion,
                        gridBagConstraints4);
    buttonClearQuestion.addActionListener(new ButtonClearQuestionActionListener());
    buttonClearQuestion.setText("Clear");
    getContentPane().add(panelStatusBar,  BorderLayout.SOUTH);
    panelStatusBar.setBorder(new BevelBorder(BevelBorder.LOWERED));
    GridBagLayout gridBagLayout1 = new GridBagLayout();
    gridBagLayout1.columnWidths = new int[]{0, 0, 0, 0};
    panelStatusBar.setLayout(gridBagLayout1);
    GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
    gridBagConstraints5.insets = new java.awt.Insets(2, 5, 2, 10);
    gridBagConstraints5.weightx = 1.0;
    gridBagConstraints5.fill = java.awt.GridBagConstraints.HORIZONTAL;
    gridBagConstraints5.gridy = 0;
    gridBagConstraints5.gridx = 0;
    panelStatusBar.add(progressBar,
                       gridBagConstraints5);
    // Starts as [READ ONLY] until calculateProgress runs for an editable survey. The text is
    // painted over the bar.
    progressBar.setString("[READ ONLY]");
    progressBar.setStringPainted(true);
    GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
    gridBagConstraints6.insets = new java.awt.Insets(2, 0, 2, 5);
    gridBagConstraints6.gridx = 2;
    panelStatusBar.add(buttonSave,
                       gridBagConstraints6);
    buttonSave.addActionListener(new ButtonSaveActionListener());
    buttonSave.setText("Save");
    GridBagConstraints gridBagConstraints7 = new GridBagConstraints();
    gridBagConstraints7.gridx = 3;
    gridBagConstraints7.insets = new java.awt.Insets(2, 5, 2, 5);
    panelStatusBar.add(buttonExit,
                       gridBagConstraints7);
    buttonExit.addActionListener(new ButtonExitActionListener());
    buttonExit.setText("Exit");
    getContentPane().add(panelTitle,  BorderLayout.NORTH);
    panelTitle.setLayout(new GridBagLayout());
    GridBagConstraints gridBagConstraints8 = new GridBagConstraints();
    gridBagConstraints8.insets = new java.awt.Insets(2, 5, 2, 0);
    panelTitle.add(questionnaireLabel,
                   gridBagConstraints8);
    questionnaireLabel.setFont(new java.awt.Font("", Font.BOLD, 14));
    questionnaireLabel.setText("Questionnaire:");
    GridBagConstraints gridBagConstraints9 = new GridBagConstraints();
    gridBagConstraints9.weightx = 0.1;
    gridBagConstraints9.fill = java.awt.GridBagConstraints.HORIZONTAL;
    gridBagConstraints9.insets = new java.awt.Insets(2, 2, 2, 10);
    panelTitle.add(labelTitle,
                   gridBagConstraints9);
    // Clicking the survey title returns to the dashboard, and clicking the profile name opens
    // showProfileManager; both labels use the hand cursor.
    labelTitle.addMouseListener(new LabelTitleMouseListener(this));
    labelTitle.setPreferredSize(new Dimension(300, 19));
    labelTitle.setFont(new java.awt.Font("", Font.PLAIN, 14));
    labelTitle.setForeground(Color.blue);
    labelTitle.setText(" - - ");
    labelTitle.setCursor(new java.awt.Cursor(java.awt.Cursor.HAND_CURSOR));
    GridBagConstraints gridBagConstraints10 = new GridBagConstraints();
    gridBagConstraints10.insets = new java.awt.Insets(2, 0, 2, 0);
    panelTitle.add(profileLabel,
                   gridBagConstraints10);
    profileLabel.setFont(new java.awt.Font("", Font.BOLD, 14));
    profileLabel.setText("Profile:");
    GridBagConstraints gridBagConstraints11 = new GridBagConstraints();
    gridBagConstraints11.weightx = 0.5;
    gridBagConstraints11.anchor = java.awt.GridBagConstraints.WEST;
    gridBagConstraints11.insets = new java.awt.Insets(2, 2, 2, 5);
    panelTitle.add(labelProfile,
                   gridBagConstraints11);
    labelProfile.addMouseListener(new LabelProfileMouseListener(this));
    labelProfile.setFont(new java.awt.Font("", Font.PLAIN, 14));
    labelProfile.setForeground(Color.blue);
    labelProfile.setText(" - - ");
    labelProfile.setCursor(new java.awt.Cursor(java.awt.Cursor.HAND_CURSOR));
    GridBagConstraints gridBagConstraints_displays = new GridBagConstraints();
    gridBagConstraints_displays.weighty = 1.0;
    gridBagConstraints_displays.anchor = java.awt.GridBagConstraints.NORTH;
    gridBagConstraints_displays.fill = java.awt.GridBagConstraints.BOTH;
    gridBagConstraints_displays.weightx = 1.0;
    gridBagConstraints_displays.gridx = 0;
    gridBagConstraints_displays.gridy = 0;
    // All three panels are added with these same constraints, so they occupy one cell and
    // visibility alone decides which one is seen. The dashboard starts visible.
    gridBagConstraints_displays.insets = new java.awt.Insets(0,5,10,5); 

    panelDisplay.add(panelDashboard,gridBagConstraints_displays);
    panelDashboard.setVisible(true);

    panelDisplay.add(panelQuestion,gridBagConstraints_displays);
    panelQuestion.setVisible(false);

    panelDisplay.add(panelCategory,gridBagConstraints_displays);
    panelCategory.setVisible(false);

    // Save starts disabled. It is enabled only when a change is flagged or a profile is chosen in
    // showProfileManager.
    buttonSave.setEnabled(false);
  }
  
  /**
   * Forwards a close request to exit through this_windowClosing. As a static class it holds the
   * frame explicitly.
   */
  private static class ThisWindowListener
    extends WindowAdapter {
    final ApplicationFrame frame;

    private ThisWindowListener(ApplicationFrame frame) {
      this.frame = frame;
    }

    public void windowClosing(WindowEvent arg0) {
      frame.this_windowClosing(arg0);
    }
  }

  /**
   * Only mouseMoved forwards; drags are ignored.
   */
  private  class TreeMouseMotionListener
    implements MouseMotionListener {
    public void mouseDragged(MouseEvent e) {
    }

    public void mouseMoved(MouseEvent e) {
      ApplicationFrame.this.treeMouse_moved(e);
    }
  }

  private  class ButtonExitActionListener
    implements ActionListener {
    public void actionPerformed(ActionEvent e) {
      ApplicationFrame.this.buttonExit_actionPerformed(e);
    }
  }

  private  class ButtonSaveActionListener
    implements ActionListener {
    public void actionPerformed(ActionEvent e) {
      ApplicationFrame.this.buttonSave_actionPerformed(e);
    }
  }

  private  class ButtonPreviousActionListener
    implements ActionListener {
    public void actionPerformed(ActionEvent arg0) {
      ApplicationFrame.this.buttonPrevious_actionPerformed(arg0);
    }
  }

  private  class ButtonNextActionListener
    implements ActionListener {
    public void actionPerformed(ActionEvent e) {
      ApplicationFrame.this.buttonNext_actionPerformed(e);
    }
  }

  private  class ButtonClearQuestionActionListener
    implements ActionListener {
    public void actionPerformed(ActionEvent e) {
      ApplicationFrame.this.buttonClearQuestion_actionPerformed(e);
    }
  }

  private   static class TreeMouseListener
    extends MouseAdapter {
    final ApplicationFrame frame;

    private TreeMouseListener(ApplicationFrame frame) {
      this.frame = frame;
    }

    public void mouseClicked(MouseEvent arg0) {
      frame.tree_mouseClicked(arg0);
    }
  }

  private   static class TreeKeyListener
    extends KeyAdapter {
    final ApplicationFrame frame;

    private TreeKeyListener(ApplicationFrame frame) {
      this.frame = frame;
    }

    public void keyReleased(KeyEvent arg0) {
      frame.tree_keyReleased(arg0);
    }
  }

  private  class MenuTreeFirstUnansweredActionListener
    implements ActionListener {
    public void actionPerformed(ActionEvent arg0) {
      ApplicationFrame.this.menuTreeFirstUnanswered_actionPerformed(arg0);
    }
  }

  private  class MenuTreeFirstUnansweredSectionActionListener
    implements ActionListener {
    public void actionPerformed(ActionEvent e) {
      ApplicationFrame.this.menuTreeFirstUnansweredSection_actionPerformed(e);
    }
  }

  private   static class LabelTitleMouseListener
    extends MouseAdapter {
    final ApplicationFrame frame;

    private LabelTitleMouseListener(ApplicationFrame frame) {
      this.frame = frame;
    }

    public void mouseClicked(MouseEvent e) {
      frame.labelTitle_mouseClicked(e);
    }
  }

  private   static class LabelProfileMouseListener
    extends MouseAdapter {
    final ApplicationFrame frame;

    private LabelProfileMouseListener(ApplicationFrame frame) {
      this.frame = frame;
    }

    public void mouseClicked(MouseEvent arg0) {
      frame.labelProfile_mouseClicked(arg0);
    }
  }

  protected void this_windowClosing(WindowEvent arg0) {
    exit();
  }

  protected void buttonExit_actionPerformed(ActionEvent e) {
    exit();
  }

  /**
   * Saves the open answer, writes the survey, then disables Save and clears the menu change
   * marker. With no survey open, save does nothing, but the button is still disabled.
   */
  protected void buttonSave_actionPerformed(ActionEvent e) {
    panelQuestion.saveState();
    save();
    buttonSave.setEnabled(false);
    mainMenu.setChanges(false);
  }

  protected void buttonPrevious_actionPerformed(ActionEvent arg0) {
    previousQuestion();
  }

  /**
   * When a question is shown, a change in its detail panel is flagged through setSurveyChanged
   * before moving. nextQuestion then goes through showSelectedItem, which saves the panel.
   */
  protected void buttonNext_actionPerformed(ActionEvent e) {
    if (panelQuestion.isVisible())
    {
      PanelQuestionDetail dp =
        panelQuestion.getCurrentDetailPanel();

      if (dp.didStateChange())
        setSurveyChanged(true);
    }
    nextQuestion();
  }


  /**
   * Clears the shown answer, then shows the same selection again so the panel, row and progress
   * reflect the cleared state. The survey is then flagged as changed directly.
   */
  protected void buttonClearQuestion_actionPerformed(ActionEvent e) {
    if (panelQuestion.isVisible())
    {
      panelQuestion.clearResponse();
      showSelectedItem();
      unsavedChanges = true;
      buttonSave.setEnabled(true);
      mainMenu.setChanges(true);
    }
  }

  protected void tree_mouseClicked(MouseEvent arg0) {
    showSelectedItem();
  }

  protected void tree_keyReleased(KeyEvent arg0) {
    showSelectedItem();
  }

  protected void treeMouse_moved(MouseEvent e) {
    int x = (int)e.getPoint().getX();
    int y = (int)e.getPoint().getY();

    TreePath path = tree.getPathForLocation(x,y);
    if (path == null)
      return;
  }
  
  /**
   * The popup is offered on both press and release, because the popup trigger comes on press on
   * some platforms and on release on others.
   */
  private void addPopup(Component component, final JPopupMenu popup)
  {
    component.addMouseListener(new MouseAdapter()
      {
        public void mousePressed(MouseEvent e)
        {
          if (e.isPopupTrigger())
          {
            showMenu(e);
          }
        }
        public void mouseReleased(MouseEvent e)
        {
          if (e.isPopupTrigger())
          {
            showMenu(e);
          }
        }
        private void showMenu(MouseEvent e)
        {
          popup.show(e.getComponent(), e.getX(), e.getY());
        }
    });
  }

  protected void menuTreeFirstUnanswered_actionPerformed(ActionEvent e) {
    jumpToFirstUnansweredQuestion(null);
  }

  /**
   * Limits the search to the top-level questionnaire holding the selection: path[0] is the hidden
   * root and path[1] is its child on the way to the node. For the path root, Q, S, leaf, the
   * search runs over Q. For a selected top-level node the path has two entries, and the search
   * covers that node.
   */
  protected void menuTreeFirstUnansweredSection_actionPerformed(
    ActionEvent e) {
    DefaultMutableTreeNode node = (DefaultMutableTreeNode)tree.
      getLastSelectedPathComponent();
    if (node != null)
    {
      TreeNode[] path = node.getPath();
      if (path != null && path.length > 1)
        jumpToFirstUnansweredQuestion((DefaultMutableTreeNode)path[1]);
    }
  }

  protected void labelTitle_mouseClicked(MouseEvent e) {
    showDashboard();
  }

  protected void labelProfile_mouseClicked(MouseEvent arg0) {
    showProfileManager();
  }
}
