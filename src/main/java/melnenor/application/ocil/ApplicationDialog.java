/*
 * Runs an OCIL survey window: a tree of questionnaires and test actions on the left, and on the
 * right a dashboard, category panel or question panel with navigation buttons, a progress bar and
 * Save/Exit controls. Opening a survey (the file constructor, newSurvey, resume, importSurvey)
 * stores the benchmark, survey file and assessor profile in CurrentSettings statics and calls
 * setBenchmark, which rebuilds the tree through populateTreeLevel. Tree clicks, key releases, the
 * arrow buttons and the popup menu all end in showSelectedItem, which commits pending edits, swaps
 * the visible panel and recomputes progress. Saving commits the question panel, adds the active
 * profile as an author, writes the benchmark to CurrentSettings.surveyFile and records statistics
 * in the personal settings "surveys" section. The unsavedChanges and renamed flags together decide
 * when the Save controls are enabled and whether Save acts as Save As.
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
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.ToolTipManager;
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
 * Registered with GlobalEventManager in the constructor so consumeEvent receives event ids; the
 * survey data lives in the CurrentSettings statics ActiveBenchmark, ActiveProfile and surveyFile,
 * which this dialog both reads and replaces, and the dashboard panel is handed the shared tree
 * root and this dialog.
 */
public class ApplicationDialog extends JDialog implements EventListener, OcilContainer {
	/** Flag to indicate if any unsaved changes exist */
	private boolean unsavedChanges = false;

	
	/** Flag to indicate if survey has been renamed */
	private boolean renamed = false;



	
	/** Holds the last selected question or dashboard so we can refresh it when something changes */
	private DefaultMutableTreeNode lastSelection;
	

	/** This instance of a numerical name generator */
	private static final SimpleDateFormat dateFormatter = new SimpleDateFormat("yyMMdd_HHmmss");
	
	
	/** This is the default color of the progress bar when the progress is at less than 50% complete */
	private static final Color colorBad		= new Color(240, 120, 120);
	
	/** This is the default color of the progress bar when the progress is at between 50% and 99% complete */
	private static final Color colorModerate	= new Color(200, 180,   0);
	
	/** This is the default color of the progress bar when the progress is at 100% complete */
	private static final Color colorGood		= new Color(100, 200, 100);



	
	/** This used to format the date for report generation */
	private static final SimpleDateFormat df = new SimpleDateFormat("yyMMdd");
	



	
	
	/** The main display pane on this dialog */
	private final JSplitPane splitPane = new JSplitPane();
	
	
	
	/** The left panel used to hold the tree display */
	private final JPanel panel = new JPanel();
	
	/** The panel on the right that will hold the data displays */
	private final JPanel panelDisplay = new JPanel();
	
	/** The control panel at the bottom of the display for buttons */
	private final JPanel panelStatusBar = new JPanel();
	


	/** This scroll pane is used to show the questionnaire structure */
	private final JScrollPane scrollTree = new JScrollPane();
	
	/** This is the top node from which all others hang from */
	private final DefaultMutableTreeNode root = new DefaultMutableTreeNode();
	
	/** This is used to create the display tree of items */
	private final DefaultTreeModel tm = new DefaultTreeModel(root);
	
	/** This is the tree showing the various components of the questionnaire */
	private final BenchmarkTree tree = new BenchmarkTree(tm);
	
	/** This is the tree renderer object we use to color symbols in the tree */
	private final QuestionnaireTreeCellRenderer treeRenderer = new QuestionnaireTreeCellRenderer();
	
	
	
	/** This panel holds the title row */
	private final JPanel panelTitle = new JPanel();
	
	/** This is the caption label shown in front of the questionnaire title */
	private final JLabel questionnaireLabel = new JLabel();
	
	/** This is the label that displays the title of the questionnaire */
	private final JLabel labelTitle = new JLabel();
	
	
	/** This is the button used to save the completed questions */
	private final JButton buttonSave = new JButton();
	
	/** This is the button used to exit this application */
	private final JButton buttonExit = new JButton();
	
	
	/** This is the application progress bar */
	private final JProgressBar progressBar = new JProgressBar();
	
	
	/** This is panel holding the navigation buttons */
	private final JPanel panelNavigation = new JPanel();
	
	/** This is the button used to go back one question */
	private final JButton buttonPrevious = new JButton();
	
	
	/** This is the button used to go to the next question */
	private final JButton buttonNext = new JButton();
	
	/** This is the button used to clear an answered question */
	private final JButton buttonClearQuestion = new JButton();
	
	
	
	
	/** This is the display panel that shows the currently selected question */
	private final PanelQuestion panelQuestion = new PanelQuestion();
	
	/** This is the display panel that shows the currently selected category */
	private final PanelCategory panelCategory = new PanelCategory();
	
	/** This is the top-level dashboard panel */
	private final PanelDashboard panelDashboard = new PanelDashboard(root, this);
	
	/** This popup menu is displayed when clicking on the tree */
	private final JPopupMenu popupMenu = new JPopupMenu();
	
	/** This item is used to display the first unanswered question from the start of the questionnaire */
	private final JMenuItem menuTreeFirstUnanswered = new JMenuItem();
	
	/** This item is used to display the first unanswered question for the selected Section */
	private final JMenuItem menuTreeFirstUnansweredSection = new JMenuItem();
	
	
	
	/** This is the menu bar document menu */
	private final JMenuBar menuBar = new JMenuBar();
	
	/** This is the menu bar File option */
	private final JMenu menuFile = new JMenu();
	
	/** The Save option on the File menu */
	private final JMenuItem menuFileSave = new JMenuItem();
	
	/** The Save As... option on the File menu */
	private final JMenuItem menuFileSaveAs = new JMenuItem();
	
	
	/** This is the menu bar File > Exit option */
	private final JMenuItem menuFileExit = new JMenuItem();
	

	
	/** The JFrame that spawned this dialog */
	private JFrame caller;
	

	
	
	
	
	
	
	/** Builds the dialog and registers it for global events */
	
public ApplicationDialog(JFrame parent, String title, boolean modal) {
	// The parent frame is kept as caller because the settings, profile manager, update check and
	// pick list windows opened later are created with it rather than with this dialog.
	super(parent, title, modal);
	caller = parent;

	// Registration follows jbInit, so an exception while building the components skips it and the
	// dialog receives no global events.
	try {
		jbInit();
		GlobalEventManager.registerListener(this);
	}
	catch(Exception e) {}
}
/**
 * Builds the empty dialog, then loads the given file; a null path, a missing file or a failed load
 * each return quietly and leave the dialog empty.
 */
public ApplicationDialog(JFrame parent, String title, boolean modal, String ocil_questionnaire_file) {
	this(parent, title, modal);
	
	if (ocil_questionnaire_file == null) return;
	
	File infile = new File(ocil_questionnaire_file);
	if (!infile.exists()) return;
	
	// surveyFile is set before Load runs, so it stays pointing at this file even when Load returns
	// null.
	CurrentSettings.surveyFile = infile;
	CurrentSettings.ActiveBenchmark = OcilBenchmark.Load(ocil_questionnaire_file);
	if (CurrentSettings.ActiveBenchmark == null) return;

	if (CurrentSettings.ActiveBenchmark != null) CurrentSettings.ActiveBenchmark.setReadOnly(false);
	// setBenchmark builds the tree first; determineProfile then matches the survey's authors
	// against local profiles and may open a profile manager or a pick list.
	setBenchmark(CurrentSettings.ActiveBenchmark);
	CurrentSettings.ActiveProfile = determineProfile(CurrentSettings.ActiveBenchmark);
}
	/**
	 * Two calls within the same second give the same name; newSurvey asks before overwriting an
	 * existing file of that name.
	 */
	public static String generateSurveyName() {
		String date = dateFormatter.format(new Date());
		return "OCIL_" + date + ".xml";
	}
	/**
	 * EVENT_DATA_CHANGED marks the survey changed, repaints and recounts the current node, and
	 * refreshes the artifact status.
	 */
	public void consumeEvent(int id) {
		
		// EVENT_DATA_CHANGED signals a change to the survey
		if (id == EVENT_DATA_CHANGED) {
			// Marks the survey changed, which enables the status-bar Save button.
			setSurveyChanged(true);
			
			if (lastSelection != null) {
				// nodeChanged lets the renderer redraw the node's symbol after its answer changed,
				// and the progress bar is recounted for the same selection.
				tm.nodeChanged(lastSelection);
				calculateProgress(lastSelection);
			}
			
			panelQuestion.updateArtifactStatus();
		}
	}
	public void setSurveyChanged(boolean changed) {
		// Only ever sets the flag: passing false does nothing, so clearing unsavedChanges is left
		// to save and saveAs.
		if (changed == false) return;
		
		unsavedChanges = true;
		buttonSave.setEnabled(true);
		
		// File > Save is enabled only after a Save As has given the survey its own name; until
		// then the status-bar Save opens Save As instead.
		if (renamed) menuFileSave.setEnabled(true);
	}
	
	
	
	
	
	public void showSettings() {
		// The window is placed relative to this dialog by WindowHelpers.newLocation and parented
		// to the caller frame.
		UserSettings us = new UserSettings(caller);
		us.setLocation(WindowHelpers.newLocation(this, us));
		us.setVisible(true);
	}
	
	
	
	
	
	/**
	 * Builds "<profile id>-<name>-<yyMMdd>.pdf" with today's date; for example a profile id "Main
	 * Office" and name "Summary" give "Main_Office-Summary-" followed by six date digits and
	 * ".pdf".
	 */
	private static String generateReportName(String name) {
		// With no active profile the prefix stays empty, so the name starts with "-".
		String pf = "";
		if (CurrentSettings.ActiveProfile != null) {
			pf = XmlTools.getAttributeValue(CurrentSettings.ActiveProfile, "id");
			// A profile without an id attribute is written as "UNK"; otherwise every space in the
			// id becomes an underscore.
			if (pf == null) pf = "UNK";
			else pf = pf.replaceAll(" ", "_");
		}
		
		// A null name drops the middle part and its hyphen.
		if (name == null)
			return pf + "-" + df.format(new Date()) + ".pdf";
		else
			return pf + "-" + name + "-" + df.format(new Date()) + ".pdf";
	}
	/**
	 * Asks for a target PDF, confirms any overwrite, writes an intermediate FO file from the tree,
	 * renders it to PDF and opens the result in the desktop viewer; exceptions are printed and the
	 * wait cursor is reset at the end.
	 */
	public void runReport(String name) {
		if (name == null) return;
		
		File xmlfo = null;
		
		try {
			String reportname = generateReportName(name);
			
			// The last report folder comes from personal settings, defaulting to a Reports folder
			// under the default home; it is created if missing so the chooser can open in it.
			String lastdir = PersonalSettings.getStringSetting("Reports", "LastDirectory", 
					PersonalSettings.getDefaultHome() + "/Reports");
			
			File reportdir = new File(lastdir);
			if (!reportdir.exists()) reportdir.mkdirs();
			
			File report = new File(lastdir + "/" + reportname);
			
			JFileChooser fc = new JFileChooser(lastdir);
			fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
			fc.setMultiSelectionEnabled(false);
			fc.setFileFilter(new ReportFileFilter());
			// The generated name is preselected in the chooser so accepting without typing uses
			// it.
			fc.setSelectedFile(report);
			
			// Cancel returns before any setting, cursor or file is touched.
			if (fc.showSaveDialog(this) == JFileChooser.CANCEL_OPTION) return;
			
			report = fc.getSelectedFile();
			if (report == null) return;
			// The chosen folder is remembered at once, even if the overwrite prompt that follows
			// is declined.
			PersonalSettings.setStringSetting("Reports", "LastDirectory", report.getParent());
			
			if (report.exists()) {
				int answer = JOptionPane.showConfirmDialog(this, 
						"A report by that name already exists.\n\nDo you want to overwrite it with the new report?",
						"Report Exists", JOptionPane.YES_NO_OPTION);
				// Anything other than Yes, including closing the prompt, leaves the existing
				// report untouched.
				if (answer != JOptionPane.YES_OPTION) return;
			}
			

			
			// The wait cursor stays on through generation and rendering; each return after this
			// point resets it first.
			setCursor(new Cursor(Cursor.WAIT_CURSOR));
			// Commits the answer currently being edited so the report includes it.
			panelQuestion.saveState();
			// ReportFormatter builds the FO file from the whole tree and the active profile; a
			// null result or a file that does not exist is treated as a failed rendering.
			xmlfo = ReportFormatter.generateReport(name, report, CurrentSettings.ActiveProfile, (root));
			
			if ((xmlfo == null) || (!xmlfo.exists())) {
				JOptionPane.showMessageDialog(this, 
						"The system was unable to render your report into the\n"
						+ "requested format.", 
						"Report Error", JOptionPane.ERROR_MESSAGE);
				
			} else {
				
				File dir = new File(lastdir);
				if (!dir.exists()) dir.mkdirs();
				
			    try {
			      // Loads the renderer class by name before calling it; if loading fails the catch
			      // reports that only the FO file was produced and returns, so that FO file is
			      // kept on disk at the path shown.
			      Class c = Class.forName("melnenor.reporting.fo.Render");
			      if (c == null) {
			        JOptionPane.showMessageDialog(this,
			          "Your report has been generated and saved as an XML FO file as:\n\n  \"" + xmlfo.getCanonicalPath() + "\"\n\n"
			            + "However the rendering facility could not be located so the report data could not be\n"
			            + "rendered to its final form.",
			          "Unable To Render", JOptionPane.ERROR_MESSAGE);
			        setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
			        return;
			      }
			    }
			    catch (Exception ex) {
			      JOptionPane.showMessageDialog(this,
			        "Your report has been generated and saved as an XML FO file as:\n\n  \"" + xmlfo.getCanonicalPath() + "\"\n\n"
			          + "However the rendering facility could not be located so the report data could not be\n"
			          + "rendered to its final form.",
			        "Unable To Render", JOptionPane.ERROR_MESSAGE);
			      setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
			      return;
			    }
			    
				// renderFO turns the FO file into the chosen PDF and reports success as a boolean;
				// on success the PDF is opened with the platform's default application when the
				// Desktop API is available.
				if (Render.renderFO(xmlfo, report, "application/pdf")) {
					if (Desktop.isDesktopSupported()) {
						// A failure to open the viewer is not an error for the report itself,
						// which is already saved; the message gives its full path.
						try { Desktop.getDesktop().open(report); }
						catch (Exception ex) {
							JOptionPane.showMessageDialog(this, 
									"Your report has been saved as\n\n\"" + report.getCanonicalPath() + "\"\n\n" +
									"However this system is not able to locate an appropriate viewer\n" +
									"for this type of document.", 
									"Report Generated", JOptionPane.ERROR_MESSAGE);
						}
					} else {
						JOptionPane.showMessageDialog(this, 
								"Your report has been saved as\n\n\"" + report.getCanonicalPath() + "\"\n\n" +
								"However this system is not able to locate an appropriate viewer\n" +
								"for this type of document.", 
								"Report Generated", JOptionPane.ERROR_MESSAGE);
					}
					
				} else {
					JOptionPane.showMessageDialog(this, 
							"An unexpected error happened while trying to render your report.",
							"Report Error", JOptionPane.ERROR_MESSAGE);
				}
				
				
			}
			
			
		}
		catch (Exception ex) { ex.printStackTrace(); }
		
		
		// Reached after success, a rendering failure or a caught exception; the FO file is a
		// temporary step and is removed here, whereas the renderer-missing branches return earlier
		// and keep it.
		try {
			if ((xmlfo != null) && xmlfo.exists()) xmlfo.delete(); 
		}
		catch (Exception ex) {}
		
		setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
	}
	
	public void showUserGuide() {
		try {
			// The relative name resolves against the process's working directory, not the survey
			// folder.
			File pdfFile = new File("HSRToolkit_UG.pdf");
			if (pdfFile.exists()) {
				if (Desktop.isDesktopSupported()) Desktop.getDesktop().open(pdfFile);
				else JOptionPane.showMessageDialog(this, 
						"Launching a viewer for the user guide is not\n"
						+ "supported on this system.",
						"Option Not Supported", JOptionPane.ERROR_MESSAGE);
				
			} else {
				JOptionPane.showMessageDialog(this, 
						"The user guide \"HSRToolkit_UG.pdf\" could not be found\n"
						+ "in the application directory.",
						"File Not Found", JOptionPane.ERROR_MESSAGE);
			}
			
		} catch (Exception ex) {
			// Any failure, including the viewer refusing to open the file, is shown with the
			// exception message.
			JOptionPane.showMessageDialog(this,
					"The following error occurred while trying to launch the user guide:\n\n"
					+ ex.getMessage(),
					"Application Error", JOptionPane.ERROR_MESSAGE);
		}
	}
	
	
	
	
	
	
	/**
	 * For a leaf holding a test action, returns that question's trimmed notes; empty notes,
	 * another action type or any failure falls back to the nearest questionnaire references above
	 * the node.
	 */
	private String getReferenceText(DefaultMutableTreeNode node) {
		if (node == null) return null;
		
		try {
			// A user object of another class throws ClassCastException here, which the catch turns
			// into the fallback.
			OcilReferencedTestAction rta = (OcilReferencedTestAction)node.getUserObject();
			if ((rta != null) && (rta.getActionType() == OcilReferencedTestAction.ACTION_TYPE_TEST_ACTION)) {
				OcilTestAction ta = rta.getTestAction();
				if (ta != null) {
					OcilQuestion question = ta.getQuestion();
					if (question != null) {
						String notes = question.getNotesText();
						if ((notes != null) && (notes.length() > 0)) return notes.trim();
					}
				}
			}
		}
		catch (Exception ex) {}
		
		return getParentReferenceText(node);
	}
	/**
	 * Walks the node's user object path from the node itself back toward the root; the root's user
	 * object is null and is skipped, so the first entry whose questionnaire has at least one
	 * reference supplies the text.
	 */
	private String getParentReferenceText(DefaultMutableTreeNode node) {
		if (node == null) return null;
		
		Object[] path = node.getUserObjectPath();
		if (path == null) return null;
		
		// For example, with a path root, questionnaire A, questionnaire B, leaf, the leaf and B
		// are tried first and A's references are used only if neither has any.
		for (int i = path.length - 1; i >= 0; i--) {
			if (path[i] == null) continue;
			OcilReferencedTestAction ta = (OcilReferencedTestAction)path[i];
			if (ta == null) continue;
			
			OcilQuestionnaire q = ta.getQuestionnaire();
			if (q == null) continue;
			
			OcilReferenceCollection rc = q.getReferences();
			if ((rc == null) || (rc.size() < 1)) continue;
			
			return rc.formatReferences(false);
		}
		
		
		// No questionnaire on the path has references, so the question panel gets null.
		return null;
	}
	
	
	
	
	/**
	 * Commits any pending edit on the question panel, then shows the panel that fits the current
	 * selection: the dashboard for no selection, the category panel for inner nodes and
	 * non-question leaves, and the question panel for leaves whose action is a test action.
	 */
	private void showSelectedItem() {
		
		// Edits are committed before the panel is cleared below, otherwise an answer typed into
		// the current question would be lost when the selection moves.
		if (panelQuestion.didStateChange()) {
			panelQuestion.saveState();
			unsavedChanges = true;
			buttonSave.setEnabled(true);
			
			if (renamed) menuFileSave.setEnabled(true);
		}
		
		// Cleared on every call, including when the same node is selected again.
		panelQuestion.clear();
		
		
		// jbInit sets single selection, so the last selected path component is the whole
		// selection.
		DefaultMutableTreeNode node = (DefaultMutableTreeNode)tree.getLastSelectedPathComponent();
		if (node == null) {
			buttonClearQuestion.setEnabled(false);
			panelQuestion.setVisible(false);
			panelDashboard.setVisible(true);
			panelCategory.setVisible(false);
			buttonClearQuestion.setEnabled(false);
			
		} else {
			// The row is scrolled into view with x set to 0, so only vertical scrolling happens
			// and the tree stays at its left edge.
			Rectangle bounds = tree.getPathBounds(new TreePath(node.getPath()));
			bounds.x = 0;
			tree.scrollRectToVisible(bounds);
			
			
			if (node.isLeaf() == false) {
				buttonClearQuestion.setEnabled(false);
				panelCategory.setCategory(node);
				panelQuestion.setVisible(false);
				panelDashboard.setVisible(false);
				panelCategory.setVisible(true);
				buttonClearQuestion.setEnabled(false);
				
			} else {
				// References are set for every leaf, even when the category panel is shown below
				// instead of the question panel.
				String references = getReferenceText(node);
				panelQuestion.setReferences(references);
				
				OcilReferencedTestAction ta = (OcilReferencedTestAction)node.getUserObject();
				if (ta != null) {
					
					if (ta.getActionType() == OcilReferencedTestAction.ACTION_TYPE_TEST_ACTION) {
						buttonClearQuestion.setEnabled(true);
						panelQuestion.setVisible(true);
						panelQuestion.setTestAction(ta.getTestAction());
						panelDashboard.setVisible(false);
						panelCategory.setVisible(false);
						
					} else {
						buttonClearQuestion.setEnabled(false);
						panelCategory.setCategory(node);
						panelQuestion.setVisible(false);
						panelDashboard.setVisible(false);
						panelCategory.setVisible(true);
						buttonClearQuestion.setEnabled(false);
					}
					
				} else {
					// A leaf without a user object only empties the question panel; which panel is
					// visible stays as before.
					panelQuestion.setTestAction(null);
					buttonClearQuestion.setEnabled(false);
				}
			}
		}
		
		// Redraws the previously selected node so its symbol reflects an answer saved above.
		if (lastSelection != null) tm.nodeChanged(lastSelection);
		// Called also for a null node, which shows "No selection active" on the bar unless the
		// survey is read-only.
		calculateProgress(node);
		// Kept so consumeEvent can redraw and recount the node that is on screen.
		lastSelection = node;
	}
	
	
	/**
	 * This method is used to jump the selection to the first unanswered question of the category item.  If
	 * category is null, then it is assumed to be the entire tree, starting from the root.
	 * 
	 * @param category The category to search for the next unanswered question.
	 */
	public void jumpToFirstUnansweredQuestion(DefaultMutableTreeNode category) {
		if (category == null) category = root;
		
		
		// depthFirstEnumeration is postorder, but leaves still come out in the top-to-bottom order
		// of the tree, so the first match is the highest unanswered question on screen.
		Enumeration e = category.depthFirstEnumeration();
		while (e.hasMoreElements()) {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode)e.nextElement();
			if ((node == null) || (!node.isLeaf())) continue;
			
			OcilReferencedTestAction ta = (OcilReferencedTestAction)node.getUserObject();
			// This checks getType(), while the rest of the class checks getActionType(); both give
			// the same type.
			if ((ta == null) || (ta.getType() != OcilReferencedTestAction.ACTION_TYPE_TEST_ACTION)) continue;
			
			int status = ta.getResponseState();
			// Any response state other than ANSWERED counts as not yet done. If nothing matches, the
			// selection is left as it was.
			if (status != OcilResults.RESULT_TYPE_ANSWERED) {
				// setSelectionPath alone does not update the right-hand panel, since the panel is
				// driven from the tree's mouse and key listeners, hence the explicit
				// showSelectedItem.
				tree.setSelectionPath(new TreePath(node.getPath()));
				showSelectedItem();
				return;
			}
		}
	}
	
	
	/**
	 * This method is used to calculate the progress for a tree selection and show it on the progress bar.
	 * 
	 * @param node The selected tree node
	 */
	public void calculateProgress(DefaultMutableTreeNode node) {
		// With no survey or a read-only one the bar shows "[READ ONLY]" and nothing is counted.
		if ((CurrentSettings.ActiveBenchmark == null) || (CurrentSettings.ActiveBenchmark.isReadOnly())) {
			progressBar.setValue(0);
			progressBar.setString("[READ ONLY]");
			progressBar.setBackground(Color.lightGray);
			return;
		}
		
		
		
		if (node == null) {
			progressBar.setValue(0);
			progressBar.setString("No selection active");
			progressBar.setBackground(Color.lightGray);

		} else {
			// A leaf is measured with its parent's whole subtree and an inner node with its own; a
			// top-level leaf has the root as parent, so the whole survey is counted, and a lone
			// root with no children counts itself.
			DefaultMutableTreeNode baseNode = (DefaultMutableTreeNode)node.getParent();
			if (baseNode == null) baseNode = node;
			if (node.isLeaf() == false) baseNode = node;
			
			int questions = 0, not_answered = 0;
			// breadthFirstEnumeration includes baseNode itself, so an inner node holding a test
			// action is counted with its descendants; the root's null user object is skipped.
			Enumeration e = baseNode.breadthFirstEnumeration();
			while (e.hasMoreElements()) {
				DefaultMutableTreeNode n = (DefaultMutableTreeNode)e.nextElement();
				if (n == null) continue;
				
				OcilReferencedTestAction orta = (OcilReferencedTestAction)n.getUserObject();
				if (orta == null) continue;
				
				int type = orta.getActionType();
				if (type == OcilReferencedTestAction.ACTION_TYPE_TEST_ACTION) {
					questions++;
					
					int state = orta.getResponseState();
					// Only NOT_TESTED counts as unanswered here, while jumpToFirstUnansweredQuestion
					// treats any state other than ANSWERED as unanswered, so the two can disagree on the
					// same question.
					if (state == OcilResults.RESULT_TYPE_NOT_TESTED) not_answered++;
				}
			}
			
			int answered = questions - not_answered;
			// For example, a section with 4 questions of which 1 is NOT_TESTED shows "3 out of 4
			// answered" at 75 percent, in the moderate colour.
			progressBar.setString(answered + " out of " + questions + " answered");
			
			// Integer division rounds down, so 199 of 200 shows 99 percent and keeps the moderate
			// colour until every question is answered; zero questions gives 0 percent and the bad
			// colour.
			int percent = (questions > 0) ? answered*100/questions : 0;
			progressBar.setValue(percent);
			
			// Below 50 percent uses colorBad, 50 to 99 colorModerate and exactly 100 colorGood;
			// these set the foreground, while the read-only and no-selection cases set the
			// background.
			if (percent < 50) progressBar.setForeground(colorBad);
			else if (percent < 100) progressBar.setForeground(colorModerate);
			else progressBar.setForeground(colorGood);
		}
	}
	
	
	
	
	
	/**
	 * With no selection it selects the first top-level node; from an inner node it goes to that
	 * node's first leaf and from a leaf to the next leaf in preorder, crossing into the next
	 * section; after the last leaf it wraps to the first top-level node.
	 */
	public void nextQuestion() {
		DefaultMutableTreeNode node = (DefaultMutableTreeNode)tree.getLastSelectedPathComponent();
		if (node == null) {
			// An empty tree selects nothing, and showSelectedItem then shows the dashboard.
			if (root.isLeaf() == false) {
				node = (DefaultMutableTreeNode)root.getChildAt(0);
				if (node != null) {
					TreePath path = new TreePath(node.getPath());
					tree.setSelectionPath(path);
				}
			}

		} else {
			if (node.isLeaf() == false) node = node.getFirstLeaf();
			else node = node.getNextLeaf();

			if (node != null) {
				TreePath path = new TreePath(node.getPath());
				tree.setSelectionPath(path);

			} else {
				if (root.isLeaf() == false) {
					node = (DefaultMutableTreeNode)root.getChildAt(0);
					if (node != null) {
						TreePath path = new TreePath(node.getPath());
						tree.setSelectionPath(path);
					}
				}
			}
		}

		// The new selection is only displayed through this call, as setSelectionPath does not
		// update the panels.
		showSelectedItem();
	}
	
	/**
	 * Moves to the previous leaf, wrapping to the first top-level node at the start. For an inner
	 * node it moves to the last leaf before that node.
	 */
	public void previousQuestion() {
		DefaultMutableTreeNode node = (DefaultMutableTreeNode)tree.getLastSelectedPathComponent();
		// Without a selection this selects the first top-level node, the same start nextQuestion
		// uses.
		if (node == null) {
			if (root.isLeaf() == false) {
				node = (DefaultMutableTreeNode)root.getChildAt(0);
				if (node != null) {
					TreePath path = new TreePath(node.getPath());
					tree.setSelectionPath(path);
				}
			}

		} else {
			// For an inner node, as for a leaf, this is the last leaf before it in preorder.
			node = node.getPreviousLeaf();

			if (node != null) {
				TreePath path = new TreePath(node.getPath());
				tree.setSelectionPath(path);

			} else {
				if (root.isLeaf() == false) {
					node = (DefaultMutableTreeNode)root.getChildAt(0);
					if (node != null) {
						TreePath path = new TreePath(node.getPath());
						tree.setSelectionPath(path);
					}
				}
			}
		}

		showSelectedItem();
	}
	
	
	/**
	 * This method is used to add an assessor profile as an author in the benchmark, if one does not
	 * already exist.
	 * 
	 * @param profile The assessor profile to add
	 */
	public void addAuthor(Element profile) {
		// A missing or read-only survey is never given new authors.
		if ((CurrentSettings.ActiveBenchmark == null) || (CurrentSettings.ActiveBenchmark.isReadOnly())) return;
		if (profile == null) return;
		
		// A profile is identified by its id attribute, compared without regard to case against the
		// "Profile Identifier:" line stored in each author's notes; a match means the profile is
		// already recorded and nothing is added.
		String mypid = profile.getAttributeValue("id");
		if (mypid == null) return;
		
		Generator generator = CurrentSettings.ActiveBenchmark.getGenerator();
		List authors = generator.getAuthors();
		
		if ((authors != null) && (authors.size() > 0)) {
			Iterator i = authors.iterator();
			while (i.hasNext()) {
				Element author = (Element)i.next();
				if (author == null) continue;
				
				Element enotes = XmlTools.getChildElement(author, "notes");
				String pid = extractProfileIdentifier(enotes);
				
				if ((pid != null) && (pid.equalsIgnoreCase(mypid))) return;
			}
		}
		
		// Name, email and location are read from CurrentSettings.ActiveProfile rather than from
		// the parameter; both callers in this class pass that same element.
		Element eAssessor = CurrentSettings.ActiveProfile.getChild("assessor");
		if (eAssessor != null) {
			String first = eAssessor.getAttributeValue("first_name");
			String last = eAssessor.getAttributeValue("last_name");
			
			// With neither a first nor a last name there is nothing to record, so no author is
			// added.
			if ((first == null) && (last == null)) return;

			StringBuilder sb = new StringBuilder();
			// Each part is trimmed and joined with one space; a profile with only a last name
			// gives a name that begins with a space.
			if (first != null) sb.append(first.trim());
			if (last != null) sb.append(" " + last.trim());
			
			String name = sb.toString();
			
			sb = new StringBuilder();
			
			String id = CurrentSettings.ActiveProfile.getAttributeValue("id");
			// The notes are a version line, a "Profile Identifier: <id>" line and a line with the
			// current time; extractProfileIdentifier looks for that exact label, so changing it
			// would stop addAuthor and determineProfile from recognising earlier authors.
			sb.append("HSRToolkit Version: 1.0\n");
			if (id != null) sb.append("Profile Identifier: " + id + "\n");
			sb.append("Survey author added on ");
			
			Date now = new Date();
			sb.append(now.toString());
			
			
			String notes = sb.toString();

			
			// A missing email or location child leaves that value null.
			Element e = eAssessor.getChild("email");
			String email = null;
			if (e != null) email = e.getTextTrim();
			
			e = eAssessor.getChild("location");
			String location = null;
			if (e != null) location = e.getTextTrim();
			
			Generator g = CurrentSettings.ActiveBenchmark.getGenerator();
			// The generator receives the built name, contact details and notes; the fourth
			// argument is passed as null.
			g.updateAuthor(name, email, location, null, notes);
		}
	}



	
	
	public void save() {
		// Nothing is written and the flag keeps its value when no survey is loaded.
		if (CurrentSettings.ActiveBenchmark == null) return;
		
		
		// Pending edits are committed first, and the author is added before writing, so both end
		// up in the file written next.
		panelQuestion.saveState();
		addAuthor(CurrentSettings.ActiveProfile);
		
		
		CurrentSettings.ActiveBenchmark.save(CurrentSettings.surveyFile);
		unsavedChanges = false;
		
		// Statistics follow the file write and are keyed by the canonical path of surveyFile.
		saveStatistics(CurrentSettings.ActiveBenchmark);
	}
	
	/**
	 * This method is used to create a new survey file in our completed surveys folder.  It is named
	 * using a timestamp.
	 * 
	 */
	public void newSurvey(String level) {
		// Cancel or closing the prompt aborts; No goes ahead and drops the unsaved changes.
		if (unsavedChanges) {
			int answer = JOptionPane.showConfirmDialog(
				this, "There are unsaved changes.  Would you like to save them before starting a new survey?", 
				"Unsaved Changes", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.INFORMATION_MESSAGE);
			if (answer == JOptionPane.CANCEL_OPTION || answer == JOptionPane.CLOSED_OPTION) return;
			if (answer == JOptionPane.YES_OPTION) save();
		}
		
		try {
			String templateDir = null;
			
			File template = null;
			// "standard" in any case picks the standard template and anything else, null included,
			// the other one; both names resolve against the working directory.
			if ((level != null) && (level.equalsIgnoreCase("standard"))) {
				template = new File("hsr-ocil-std.xml");
				
			} else {
				template = new File("hsr-ocil-ent.xml");
			}
			
			
			// The template chooser appears only when the DisablePrompt setting is false; its
			// default of true means the built-in template is used unless the setting has been
			// changed.
			if (!PersonalSettings.getBooleanSetting("SurveyTemplate", "DisablePrompt", true)) {
				String LastDir = PersonalSettings.getStringSetting("Questionnaires", "LastDirectory", ".");
				
				
				JFileChooser open = new JFileChooser(LastDir);
				open.setFileSelectionMode(JFileChooser.FILES_ONLY);
				open.setSelectedFile(template);
				open.setMultiSelectionEnabled(false);
				open.setFileFilter(new XmlFileFilter());
				
				
				int action = open.showDialog(this, "Select Template");
				// Approve takes the chosen file and Cancel aborts; any other result, such as an
				// error, keeps the default template.
				if (action == JFileChooser.APPROVE_OPTION) {
					template = open.getSelectedFile();
					
					if (template != null) {
						PersonalSettings.setStringSetting("Questionnaires", "LastDirectory", template.getParent());
						templateDir = template.getParent();
					}
					
				} else if (action == JFileChooser.CANCEL_OPTION) {
					return;
				}
			}
			
			
			if (template == null) return;
			
			
			if (!template.exists()) {
				// templateDir is set only when a template was picked, so a missing default
				// template is reported with the working directory.
				if (templateDir == null) {
					File here = new File(".");
					templateDir = here.getCanonicalPath();
				}
				
				JOptionPane.showMessageDialog(this,
						"The survey template '" + template.getName() + "' cannot be located.\n"
								+ "You may be able to replace the default survey template by updating\n"
								+ "or re-installing the application.\n\n"
								+ "Template location:  " + templateDir,
								"Survey Template Not Found",
								JOptionPane.ERROR_MESSAGE);
				return;
			}
			
			// The profile is chosen before the survey file; closing the manager without a choice
			// aborts, while a chosen profile becomes active even if a later step is cancelled.
			ProfileManager pm = new ProfileManager(caller);
			pm.setLocation(WindowHelpers.newLocation(this, pm));
			pm.setVisible(true);
			Element profile = pm.getSelectedProfile();
			pm.dispose();
			if (profile == null) return;
			CurrentSettings.ActiveProfile = profile;
			
			
			
			
			
			String DefaultHome = PersonalSettings.getDefaultHome();
			
			String lastdir = PersonalSettings.getStringSetting("WorkingCopies", "LastDirectory", 
					DefaultHome + "/Completed Surveys");
			
			// The default file name is timestamped, for example "OCIL_240131_133005.xml", on a
			// 24-hour clock.
			CurrentSettings.surveyFile = new File(PlatformManager.toLocalFileSpec(lastdir + "/" + generateSurveyName()));
			
			
			// Unlike the template chooser, this one is shown by default; with the prompt disabled
			// the timestamped name is used as is.
			if (!PersonalSettings.getBooleanSetting("WorkingCopies", "DisablePrompt", false)) {
				File ld = new File(lastdir);
				if (!ld.exists()) ld.mkdirs();
				
				
				JFileChooser open = new JFileChooser(lastdir);
				open.setFileSelectionMode(JFileChooser.FILES_ONLY);
				open.setSelectedFile(CurrentSettings.surveyFile);
				open.setMultiSelectionEnabled(false);
				open.setFileFilter(new XmlFileFilter());
				
				
				int action = open.showDialog(this, "Create New Survey");
				if (action == JFileChooser.APPROVE_OPTION) {
					// The chosen path is used as typed; no ".xml" is added here, unlike saveAs.
					CurrentSettings.surveyFile = open.getSelectedFile();
					if (CurrentSettings.surveyFile == null) return;
					
				} else if (action == JFileChooser.CANCEL_OPTION) {
					return;
				}

				
				
				if (CurrentSettings.surveyFile != null)
					PersonalSettings.setStringSetting("WorkingCopies", "LastDirectory", CurrentSettings.surveyFile.getParent());
			}
			
			
			if (CurrentSettings.surveyFile == null) return;
			
			// Overwriting needs an explicit Yes; closing the prompt counts as No.
			if (CurrentSettings.surveyFile.exists()) {
				int answer = JOptionPane.showConfirmDialog(
						this, "A file by that name already exists.\n\nOverwrite?", 
						"File Exists", JOptionPane.YES_NO_OPTION);
				if (answer != JOptionPane.YES_OPTION) return;
			}
			
			// A template with no questionnaires is refused before the title changes.
			OcilBenchmark bm = OcilBenchmark.Load(template);
			if (bm.getQuestionnaires() == null) {
				JOptionPane.showMessageDialog(this, "The survey template '" + template.getName() + "' is not a survey.",
						"Survey Template Not Valid", JOptionPane.ERROR_MESSAGE);
				return;
			}
			this.setTitle("Questionnaire: " + CurrentSettings.surveyFile.getName());
			// The title changes only after the template has proved to be a survey.
			CurrentSettings.ActiveBenchmark = bm;
			
			
			CurrentSettings.ActiveBenchmark.setReadOnly(false);
			setBenchmark(CurrentSettings.ActiveBenchmark);
			// Writing at once puts the new survey on disk from the template and creates its
			// statistics entry; renamed is left as it was, so the status-bar Save still opens Save
			// As until one has been done.
			save();
			
			showDashboard();
		}
		catch (Exception ex) { ex.printStackTrace(); }
	}
	public void resume() {
		// Cancel or closing aborts; No continues and drops the unsaved changes.
		if (unsavedChanges) {
			int answer = JOptionPane.showConfirmDialog(
					this, "There are unsaved changes.  Would you like to save them before resuming a new survey?", 
					"Unsaved Changes", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.INFORMATION_MESSAGE);
			if (answer == JOptionPane.CANCEL_OPTION || answer == JOptionPane.CLOSED_OPTION) return;
			if (answer == JOptionPane.YES_OPTION) save();
		}

		LoadQuestionnaireDialog ld = new LoadQuestionnaireDialog();
		ld.setLocation(WindowHelpers.newLocation(this, ld));
		ld.setVisible(true);

		if (ld.wasCancelled()) return;


		// The chosen file is remembered as the working copy and its folder as the next starting
		// folder before loading.
		File chosen = ld.getSelectedFile();
		if (chosen == null) return;

		ld.dispose();


		CurrentSettings.surveyFile = chosen;
		PersonalSettings.setStringSetting("WorkingCopies", "LastDirectory", chosen.getParent());


		this.setTitle("Questionnaire: " + chosen.getName());
		// Title and surveyFile are already switched; if Load returns null, setBenchmark clears the
		// tree and the earlier profile stays active.
		CurrentSettings.ActiveBenchmark = OcilBenchmark.Load(chosen);
		if (CurrentSettings.ActiveBenchmark != null) CurrentSettings.ActiveBenchmark.setReadOnly(false);		
		setBenchmark(CurrentSettings.ActiveBenchmark);

		if (CurrentSettings.ActiveBenchmark == null) return;
		CurrentSettings.ActiveProfile = determineProfile(CurrentSettings.ActiveBenchmark);
	}
	/**
	 * Collects the local profiles whose ids appear in the survey's author notes: none opens the
	 * profile manager, exactly one is returned directly, and several open a pick list keyed on the
	 * id attribute.
	 */
	public Element determineProfile(OcilBenchmark bm) {
		if (bm == null) return null;

		Generator generator = CurrentSettings.ActiveBenchmark.getGenerator();
		if (generator == null) return null;
		
		ArrayList matches = new ArrayList();
		List authors = generator.getAuthors();
		
		if ((authors != null) && (authors.size() > 0)) {
			Iterator i = authors.iterator();
			while (i.hasNext()) {
				Element author = (Element)i.next();
				if (author == null) continue;
				
				Element enotes = XmlTools.getChildElement(author, "notes");
				String pid = extractProfileIdentifier(enotes);
				if (pid == null) continue;
				
				Element profile = getProfile(pid);
				if (profile == null) continue;

				// getProfile returns the element held in the settings, so two authors naming the
				// same id yield one match, since JDOM elements compare by identity.
				if (!matches.contains(profile)) matches.add(profile);
			}
		}
		
		if (matches.size() == 0) {
			ProfileManager pm = new ProfileManager(caller, true);
			pm.setLocation(WindowHelpers.newLocation(this, pm));
			
			pm.setVisible(true);
			
			Element profile = pm.getSelectedProfile();
			pm.dispose();
			
			// Closing the manager without a choice returns null, which the callers store as the
			// active profile.
			return profile;
			
		} else if (matches.size() == 1) {
			Element profile = (Element)matches.get(0);
			return profile;
			
		} else {
			XmlPickList picker = new XmlPickList(caller, matches, "id");
			picker.setSize(200, 260);
			picker.setLocation(WindowHelpers.newLocation(this, picker));
			picker.setVisible(true);
			
			Element p = picker.getSelectedItem();
			picker.dispose();
			
			return p;
		}
		
	}
	/**
	 * Returns the first profile in the personal settings "profiles" section whose id equals the
	 * argument without regard to case, or null if none does.
	 */
	public Element getProfile(String id) {
		if (id == null) return null;

		Element profiles = PersonalSettings.getSection("profiles");

		List l = XmlTools.getChildren(profiles, "profile");
		if (l == null) return null;

		Iterator i = l.iterator();
		while (i.hasNext()) {
			Element profile = (Element)i.next();
			if (profile == null) continue;

			String pid = profile.getAttributeValue("id");
			if ((pid != null) && (pid.equalsIgnoreCase(id))) return profile;
		}

		return null;
	}
	/**
	 * For notes such as "Version line", "Profile Identifier: Main Office" and a date line, returns
	 * "Main Office"; notes with no such line give null.
	 */
	private String extractProfileIdentifier(Element e) {
		if (e == null) return null;
		
		String notes = e.getTextTrim();
		if ((notes == null) || (notes.length() < 1)) return null;
		
		// Only "\n" splits lines; a trailing "\r" on a line is removed by the final trim.
		String[] lines = notes.split("\n");
		
		int p;
		for (p = 0; p < lines.length; p++) {
			if (lines[p] == null) continue;
			
			// The first line containing the label anywhere wins.
			if (lines[p].indexOf("Profile Identifier:") >= 0) break;
		}
		
		if (p >= lines.length) return null;
		
		// Splitting at the first colon only keeps identifiers that contain colons whole, so
		// "Profile Identifier: a:b" gives "a:b".
		String[] parts = lines[p].split(":", 2);
		if ((parts == null) || (parts.length < 2) || (parts[1] == null)) return null;
		
		return parts[1].trim();
	}
	public void showAbout() {
		// Not parented to the caller frame, unlike the other windows opened here; placement still
		// uses this dialog.
		About about = new About();
		about.setLocation(WindowHelpers.newLocation(this, about));
		about.setVisible(true);
	}
	public void checkForUpdates() {
		// Opened with the caller frame as parent and positioned relative to this dialog.
		UpdateCheck uc = new UpdateCheck(caller);
		uc.setLocation(WindowHelpers.newLocation(this, uc));
		uc.setVisible(true);
	}
	/**
	 * Saves under a new name, in the folder the user browsed to. The attachment directory is copied
	 * and its relative name updated in the results before saving.
	 */
	public void saveAs() {
		String DefaultHome = PersonalSettings.getDefaultHome();
		String lastdir = PersonalSettings.getStringSetting("WorkingCopies", "LastDirectory", 
				DefaultHome + "/Completed Surveys");
		
		File startDir = new File(lastdir);
		
		// The attachment directory is read here, before surveyFile is replaced, and again after,
		// giving the source and target of the copy.
		String olddir = CurrentSettings.getAttachmentDirectory();
		
		
		// The wait cursor is set before the chooser opens and reset at the end or on a failed
		// save.
		setCursor(new Cursor(Cursor.WAIT_CURSOR));
		
		try {
			JFileChooser open = new JFileChooser(startDir);
			open.setFileSelectionMode(JFileChooser.FILES_ONLY);
			open.setMultiSelectionEnabled(false);
			open.setFileFilter(new XmlFileFilter());
			
			
			int action = open.showSaveDialog(this);
			if (action == JFileChooser.APPROVE_OPTION) {
				File chosen = open.getSelectedFile();
				if (chosen == null) return;

				String newName = chosen.getName();
				// For example "audit" becomes "audit.xml", while "Audit.XML" is kept as is because
				// the check ignores case.
				if (!newName.toLowerCase().endsWith(".xml")) newName = newName + ".xml";
				
				
				CurrentSettings.surveyFile = new File(chosen.getParent(), newName);
				// renamed is set as soon as a name is chosen, before the save result is known;
				// from then on Save writes to this file directly.
				renamed = true;
				
				String newdir = CurrentSettings.getAttachmentDirectory();
				
				// With no survey loaded only surveyFile and renamed change and nothing is written.
				if (CurrentSettings.ActiveBenchmark != null) {
					panelQuestion.saveState();
					OcilResults or = CurrentSettings.ActiveBenchmark.getResults();

					File fnewdir = new File(newdir);
					// Only the folder's last name is stored in the results, so the reference stays
					// relative to the survey's folder.
					String newdirrel = fnewdir.getName();

					if (or != null) or.updateAttachmentDirectory(newdirrel);
					// A survey without an attachment folder has nothing to copy.
					boolean copied = (olddir == null) || !new File(olddir).isDirectory() || FileTools.copyDirectory(olddir, newdir);
					
					
					addAuthor(CurrentSettings.ActiveProfile);
					// A folder that is not copied or a file that is not written is reported, and the
					// changes stay unsaved.
					if (!CurrentSettings.ActiveBenchmark.save(CurrentSettings.surveyFile) || !copied) {
						JOptionPane.showMessageDialog(this, "Unable to save the survey as:\n" + CurrentSettings.surveyFile.getPath(),
								"Save Error", JOptionPane.ERROR_MESSAGE);
						setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
						return;
					}
					
					// Reached only when both the copy and the write succeeded.
					unsavedChanges = false;
					CurrentSettings.ActiveBenchmark.setReadOnly(false);
					this.setTitle("Questionnaire: " + CurrentSettings.surveyFile.getName());
					
					saveStatistics(CurrentSettings.ActiveBenchmark);
				}
			}
		}
		catch (Exception e) {}
		
		setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
	}
	/**
	 * Records one entry per survey file in the personal settings "surveys" section, holding the
	 * profile id, question totals, last edit time and any user or organisation text, then saves
	 * the personal settings.
	 */
	public void saveStatistics(OcilBenchmark bm) {
		if (bm == null) return;
		
		int questions = 0;
		int answered = 0;

		Element eSystem = null;
		Element eUser = null;
		
		OcilQuestionCollection qc = CurrentSettings.ActiveBenchmark.getQuestions();
		// total is every question in the benchmark, not just one section; for example 40 questions
		// with 25 answered results store total="40" and answered="25".
		if (qc != null) questions = qc.size();
		
		OcilResults or = CurrentSettings.ActiveBenchmark.getResults();
		if (or != null) {
			QuestionResultCollection qr = or.getQuestionResults();
			// Only answered results count, as on the progress bar; viewing or clearing a question
			// stores a NOT_TESTED one.
			if (qr != null) {
				Iterator i = qr.values().iterator();
				while (i.hasNext())
					if (((QuestionResult)i.next()).getResultTypeValue() == OcilResults.RESULT_TYPE_ANSWERED) answered++;
			}
			
			
			eSystem = or.getSystemElement();
			eUser = or.getUserElement();
		}
		
		Element surveys = PersonalSettings.getSection("surveys");
		if (surveys == null) return;
		
		
		
		try {
			// getCurrentSurvey matches the canonical path without regard to case; the first save
			// of a file appends a new survey element for it.
			Element currentSurvey = getCurrentSurvey(surveys, CurrentSettings.surveyFile.getCanonicalPath());

			if (currentSurvey == null) {
				currentSurvey = new Element("survey");
				surveys.addContent(currentSurvey);

				currentSurvey.setAttribute("save_file", CurrentSettings.surveyFile.getCanonicalPath());
			}
			
			
			// A null profile leaves any id already stored on the entry unchanged.
			if (CurrentSettings.ActiveProfile != null) {
				String id = CurrentSettings.ActiveProfile.getAttributeValue("id");
				if (id != null) currentSurvey.setAttribute("id", id);
				
			} else {
				System.out.println("\n$$$ Current profile is null");
			}
			
			
			// Child elements are created once and then updated in place, so repeated saves never
			// duplicate them.
			Element q = currentSurvey.getChild("questions");
			if (q == null) {
				q = new Element("questions");
				currentSurvey.addContent(q);
			}
			q.setAttribute("total", String.valueOf(questions));
			q.setAttribute("answered", String.valueOf(answered));
			
			
			Element actions = currentSurvey.getChild("actions");
			if (actions == null) {
				actions = new Element("actions");
				currentSurvey.addContent(actions);
			}
			// Both a readable date string and epoch milliseconds are stored.
			actions.setAttribute("last_edit", new Date().toString());
			actions.setAttribute("last_edit_time", String.valueOf(System.currentTimeMillis()));
			
			
			// The user text is written only when getUserIdentifier gives a value, otherwise any
			// earlier text stays.
			if (eUser != null) {
				String uid = getUserIdentifier(eUser);
				if (uid != null) {
					Element user = currentSurvey.getChild("user");
					if (user == null) {
						user = new Element("user");
						currentSurvey.addContent(user);
					}
					user.setText(uid);
				}
			}
			
			
			// The organisation element is created or updated only when getSystemIdentifier gives a
			// non-null value.
			if (eSystem != null) {
				String sid = getSystemIdentifier(eSystem);
				if (sid != null) {
					Element org = currentSurvey.getChild("organization");
					if (org == null) {
						org = new Element("organization");
						currentSurvey.addContent(org);
					}
					org.setText(sid);
				}
			}
		}
		catch (Exception e) {}
		
		// Also reached after an exception in the block above, so changes already made to the
		// section are still saved.
		PersonalSettings.save();
	}
	public static String getUserIdentifier(Element ocilUserElement) {
		if (ocilUserElement == null) return null;
		
		
		Element ocilNameElement = XmlTools.getChildElement(ocilUserElement, "name");
		if (ocilNameElement == null) return null;
		
		String ocilName = ocilNameElement.getValue();
		if (ocilName == null) return null;

		ocilName = ocilName.trim();
		
		
		Element psUsers = PersonalSettings.getSection("users");
		if (psUsers == null) return null;
		
		List list = psUsers.getChildren();
		if (list == null) return null;
		
		Iterator i = list.iterator();
		while (i.hasNext()) {
			Element user = (Element)i.next();
			if (user == null) continue;
			
			String userName = XmlAssistant.getFirstMatch(user, "name/@value");
			if ((userName != null) && (userName.equalsIgnoreCase(ocilName))) return userName;
		}
		
		
		// A name not listed in the "users" section is the survey's own OCIL user name.
		return ocilName;
	}
	public static String getSystemIdentifier(Element ocilSystemElement) {
		if (ocilSystemElement == null) return null;
		
		return null;
	}
	/**
	 * Returns the first child whose save_file attribute equals the path without regard to case, or
	 * null when either argument is null or nothing matches.
	 */
	public static Element getCurrentSurvey(Element surveys, String file) {
		if (file == null) return null;
		if (surveys == null) return null;
		
		List list = surveys.getChildren();
		if (list == null) return null;
		
		Iterator i = list.iterator();
		while (i.hasNext()) {
			Element child = (Element)i.next();
			if (child == null) continue;
			
			String aFile = child.getAttributeValue("save_file");
			if ((aFile != null) && (aFile.equalsIgnoreCase(file))) return child;
		}
		
		return null;
	}
	/**
	 * Hides the dialog rather than disposing it; Cancel or closing the prompt keeps it open, and
	 * No discards the changes.
	 */
	public void exit() {
		if (unsavedChanges) {
			int answer = JOptionPane.showConfirmDialog(
				this, "There are unsaved changes.  Would you like to save them before exiting?", 
				"Unsaved Changes", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.INFORMATION_MESSAGE);
			if (answer == JOptionPane.CANCEL_OPTION || answer == JOptionPane.CLOSED_OPTION) return;
			if (answer == JOptionPane.YES_OPTION) save();
		}

		setVisible(false);
	}
	/**
	 * Loads any XML survey file; a file with no questionnaires is refused and the open survey stays.
	 */
	public void importSurvey() {
		// Cancel or closing aborts; No drops the unsaved changes before the file chooser opens.
		if (unsavedChanges) {
			int answer = JOptionPane.showConfirmDialog(
					this, "There are unsaved changes.  Would you like to save them before importing a new survey?", 
					"Unsaved Changes", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.INFORMATION_MESSAGE);
			if (answer == JOptionPane.CANCEL_OPTION || answer == JOptionPane.CLOSED_OPTION) return;
			if (answer == JOptionPane.YES_OPTION) save();
		}

		
		String DefaultHome = PersonalSettings.getDefaultHome();
		String lastdir = PersonalSettings.getStringSetting("WorkingCopies", "LastDirectory", 
				(DefaultHome + "/Completed Surveys"));
		
		
		File startDir = new File(lastdir);
		JFileChooser open = new JFileChooser(startDir);
		open.setFileSelectionMode(JFileChooser.FILES_ONLY);
		open.setMultiSelectionEnabled(false);
		open.setFileFilter(new XmlFileFilter());
		
		
		int action = open.showOpenDialog(this);
		if (action == JFileChooser.APPROVE_OPTION) {
			File chosen = open.getSelectedFile();
			if (chosen == null) return;
			
			// The file is checked as a survey before surveyFile or the title change, so a refused
			// file leaves the open survey in place.
			OcilBenchmark bm = OcilBenchmark.Load(chosen);
			if (bm.getQuestionnaires() == null) {
				JOptionPane.showMessageDialog(this, "The file '" + chosen.getName() + "' is not a survey.",
						"Not A Survey", JOptionPane.ERROR_MESSAGE);
				return;
			}
			
			CurrentSettings.surveyFile = chosen;
			
			PersonalSettings.setStringSetting("WorkingCopies", "LastDirectory", CurrentSettings.surveyFile.getParent());
			
			
			this.setTitle("Questionnaire: " + CurrentSettings.surveyFile.getName());
			CurrentSettings.ActiveBenchmark = bm;
			
			CurrentSettings.ActiveBenchmark.setReadOnly(false);
			setBenchmark(CurrentSettings.ActiveBenchmark);
			// The profile is chosen from the imported survey's authors, possibly through the
			// profile manager or the pick list.
			CurrentSettings.ActiveProfile = determineProfile(CurrentSettings.ActiveBenchmark);
		}
	}
	
	
	/**
	 * The old tree is cleared and reloaded even for a null benchmark, so passing null empties the
	 * display.
	 */
	public void setBenchmark(OcilBenchmark bm) {
		CurrentSettings.ActiveBenchmark = bm;
		root.removeAllChildren();
		tm.reload();
		
		
		if (CurrentSettings.ActiveBenchmark == null) return;
		
		// The root node has no data of its own and stays hidden; the top-level nodes are one per
		// questionnaire.
		tree.setRootVisible(false);
		
		String t = bm.getTitle();
		// A survey without a title shows a placeholder in magenta instead of blue.
		if (t == null) {
		   labelTitle.setText("-- no title --");
		   labelTitle.setForeground(Color.magenta);
		} else {
		   labelTitle.setText(t);
		   labelTitle.setForeground(Color.blue);
		}
		
		
		OcilQuestionnaireCollection occ = CurrentSettings.ActiveBenchmark.getQuestionnaires();
		Iterator i = occ.iterator();
		while (i.hasNext()) {
			OcilQuestionnaire q = (OcilQuestionnaire)i.next();
			// Questionnaires marked child-only are skipped here, so they do not become top-level
			// nodes.
			if ((q == null) || (q.isChildOnly())) continue;
			
			OcilReferencedTestAction action = new OcilReferencedTestAction(q);
			DefaultMutableTreeNode node = new DefaultMutableTreeNode(action);
			node.setAllowsChildren(true);
			root.add(node);
			populateTreeLevel(node);
		}
		
		
		// One reload after all nodes are added lets the tree pick up the whole structure at once
		// before everything is expanded.
		tm.reload();
		
		TreeTools.expandNode(tree, root, true);
		
		// Selecting the first top-level node does not call showSelectedItem, so the dashboard
		// stays visible and lastSelection is unchanged.
		if (root.isLeaf() == false) {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode)root.getChildAt(0);
			if (node != null) {
				TreePath path = new TreePath(node.getPath());
				tree.setSelectionPath(path);
			}
		}

		// Counting from the root measures the whole survey.
		calculateProgress(root);
		showDashboard();
	}
	public void showDashboard() {
		panelQuestion.setVisible(false);
		panelDashboard.setVisible(true);
		panelCategory.setVisible(false);
		
		buttonClearQuestion.setEnabled(false);
	}
	/**
	 * Adds a child node for each referenced action of the owner's element and recurses into it,
	 * building the tree depth first.
	 */
	private void populateTreeLevel(DefaultMutableTreeNode owner) {
		if (owner == null) return;
		if (CurrentSettings.ActiveBenchmark == null) return;
		
		OcilReferencedTestAction ownerAction = (OcilReferencedTestAction)owner.getUserObject();
		if (ownerAction == null) return;
		
		// The benchmark resolves which actions the owner's element refers to; a null collection
		// ends this branch.
		ReferencedTestActionCollection collection = CurrentSettings.ActiveBenchmark.getReferencedActions(ownerAction.getElement());
		if (collection == null) return;
		
		Iterator i = collection.iterator();
		while (i.hasNext()) {
			OcilReferencedTestAction ta = (OcilReferencedTestAction)i.next();
			if (ta == null) continue;
			
			DefaultMutableTreeNode node = new DefaultMutableTreeNode(ta);
			owner.add(node);
			
			populateTreeLevel(node);
		}
	}
	
	
	
	
	
	/**
	 * Lays out the title row at the top, the status bar at the bottom and a split pane between;
	 * the right side stacks the dashboard, question and category panels in one grid cell with only
	 * one visible at a time, and the navigation row below them.
	 */
	private void jbInit() throws Exception {
		tree.setCellRenderer(treeRenderer);
		tree.addKeyListener(new TreeKeyListener(this));
		tree.addMouseListener(new TreeMouseListener(this));
		tree.addMouseMotionListener(new TreeMouseMotionListener());
		
		
		treeRenderer.setTextSelectionColor(Color.white);
		treeRenderer.setBackgroundSelectionColor(Color.white);
		treeRenderer.setBorderSelectionColor(Color.white);
		
		
		// Single selection lets the rest of the class treat getLastSelectedPathComponent as the
		// one selected node.
		tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		tree.putClientProperty("JTree.lineStyle", "Angled");
		
		
		tree.setRootVisible(false);
		// Registering the tree lets tooltips supplied by its cells appear.
		ToolTipManager.sharedInstance().registerComponent(tree);
		

		try {
			// A missing image resource makes the icon construction throw; the catch keeps the
			// default window icon.
			Image image = new ImageIcon(this.getClass().getResource("/melnenor/images/hsrtk.png")).getImage();
			if (image != null) setIconImage(image);
		}
		catch (Exception e) {}
		
		
		this.setSize(1000, 580);
		// Closing the window does nothing on its own; the listener routes it to exit so the
		// unsaved-changes prompt appears.
		this.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		this.addWindowListener(new ThisWindowListener(this));
		
		
		this.setTitle("OCIL Survey");
		splitPane.hashCode();
		// The divider starts 340 pixels from the left, giving the tree that width.
		splitPane.setDividerLocation(340);
		
		this.getContentPane().add(splitPane);
		
		splitPane.setLeftComponent(panel);
		panel.setLayout(new GridBagLayout());
		
		
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.weighty = 1.0;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.gridx = 0;
		panel.add(scrollTree, gridBagConstraints);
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

		GridBagConstraints navigationConstraints = new GridBagConstraints();
		navigationConstraints.insets = new Insets(0, 0, 5, 0);
		// The small vertical weight gives almost all extra height to the panel row above it.
		navigationConstraints.weighty = 0.001;
		navigationConstraints.weightx = 1.0;
		navigationConstraints.fill = GridBagConstraints.HORIZONTAL;
		navigationConstraints.anchor = GridBagConstraints.SOUTH;
		navigationConstraints.gridy = 2;
		panelDisplay.add(panelNavigation, navigationConstraints);
		
		
		panelNavigation.setBackground(new Color(240, 255, 240)); // a very light green
		panelNavigation.setLayout(new GridBagLayout());

		
		GridBagConstraints previousConstraints = new GridBagConstraints();
		previousConstraints.insets = new Insets(0, 5, 0, 2);
		panelNavigation.add(buttonPrevious, previousConstraints);
		buttonPrevious.addActionListener(new ButtonPreviousActionListener());

		try {
			// If the arrow image cannot be loaded the button falls back to the text "<<".
			ImageIcon image = new ImageIcon(this.getClass().getResource("/melnenor/images/arrow_left.png"));
			buttonPrevious.setIcon(image);
		}
		catch (Exception ex) { buttonPrevious.setText("<<"); }
		
		
		GridBagConstraints nextConstraints = new GridBagConstraints();
		nextConstraints.insets = new Insets(0, 2, 0, 0);
		panelNavigation.add(buttonNext, nextConstraints);
		buttonNext.addActionListener(new ButtonNextActionListener());

		try {
			// If the arrow image cannot be loaded the button falls back to the text ">>".
			ImageIcon image = new ImageIcon(this.getClass().getResource("/melnenor/images/arrow_right.png"));
			buttonNext.setIcon(image);
		}
		catch (Exception ex) { buttonNext.setText(">>"); }
		
		
		GridBagConstraints clearConstraints = new GridBagConstraints();
		clearConstraints.insets = new Insets(0, 0, 0, 5);
		clearConstraints.anchor = GridBagConstraints.EAST;
		// The horizontal weight with an east anchor pushes the Clear button to the right end of
		// the row.
		clearConstraints.weightx = 1.0;
		panelNavigation.add(buttonClearQuestion, clearConstraints);
		buttonClearQuestion.addActionListener(new ButtonClearQuestionActionListener());
		buttonClearQuestion.setText("Clear");
		
		
		
		
		
		this.getContentPane().add(panelStatusBar, BorderLayout.SOUTH);
		panelStatusBar.setBorder(new BevelBorder(BevelBorder.LOWERED));
		
		
		GridBagLayout gridBagLayout = new GridBagLayout();
		// Four columns are declared; the progress bar is in column 0 and Save and Exit in columns
		// 2 and 3, leaving column 1 empty.
		gridBagLayout.columnWidths = new int[]{0, 0, 0, 0};
		panelStatusBar.setLayout(gridBagLayout);
		
		
		GridBagConstraints progressConstraints = new GridBagConstraints();
		progressConstraints.insets = new Insets(2, 5, 2, 10);
		progressConstraints.weightx = 1.0;
		progressConstraints.fill = GridBagConstraints.HORIZONTAL;
		progressConstraints.gridy = 0;
		progressConstraints.gridx = 0;
		panelStatusBar.add(progressBar, progressConstraints);
		
		// Until a survey is loaded the bar shows "[READ ONLY]" as its painted text.
		progressBar.setString("[READ ONLY]");
		progressBar.setStringPainted(true);
		
		
		
		GridBagConstraints saveConstraints = new GridBagConstraints();
		saveConstraints.insets = new Insets(2, 0, 2, 5);
		saveConstraints.gridx = 2;
		panelStatusBar.add(buttonSave, saveConstraints);
		buttonSave.addActionListener(new ButtonSaveActionListener());
		buttonSave.setText("Save");
		
		
		
		GridBagConstraints exitConstraints = new GridBagConstraints();
		exitConstraints.gridx = 3;
		exitConstraints.insets = new Insets(2, 5, 2, 5);
		panelStatusBar.add(buttonExit, exitConstraints);
		buttonExit.addActionListener(new ButtonExitActionListener());
		buttonExit.setText("Exit");

		
		
		
		
		
		
		this.getContentPane().add(panelTitle, BorderLayout.NORTH);
		panelTitle.setLayout(new GridBagLayout());
		
		GridBagConstraints questionnaireLabelConstraints = new GridBagConstraints();
		questionnaireLabelConstraints.insets = new Insets(2, 5, 2, 0);
		panelTitle.add(questionnaireLabel, questionnaireLabelConstraints);
		// An empty family name makes the labels use the default font in bold and plain at size 14.
		questionnaireLabel.setFont(new Font("", Font.BOLD, 14));
		questionnaireLabel.setText("Questionnaire:");
		
		
		GridBagConstraints labelTitleConstraints = new GridBagConstraints();
		labelTitleConstraints.weightx = 0.1;
		labelTitleConstraints.fill = GridBagConstraints.HORIZONTAL;
		labelTitleConstraints.insets = new Insets(2, 2, 2, 10);
		panelTitle.add(labelTitle, labelTitleConstraints);
		labelTitle.setPreferredSize(new Dimension(300, 19));
		labelTitle.setFont(new Font("", Font.PLAIN, 14));
		labelTitle.setForeground(Color.BLUE);
		labelTitle.setText(" - - ");

		
		
		
		
		
		
		GridBagConstraints gridBagConstraints_displays = new GridBagConstraints();
		gridBagConstraints_displays.weighty = 1.0;
		gridBagConstraints_displays.anchor = GridBagConstraints.NORTH;
		gridBagConstraints_displays.fill = GridBagConstraints.BOTH;
		gridBagConstraints_displays.weightx = 1.0;
		gridBagConstraints_displays.gridx = 0;
		gridBagConstraints_displays.gridy = 0;
		gridBagConstraints_displays.insets = new Insets(0, 5, 10, 5);
		// The three panels share one constraints object and the same cell; GridBagLayout copies
		// the constraints when each is added.
		panelDisplay.add(panelDashboard, gridBagConstraints_displays);
		panelDashboard.setVisible(true);
		

		panelDisplay.add(panelQuestion, gridBagConstraints_displays);
		panelQuestion.setVisible(false);
		
		panelDisplay.add(panelCategory, gridBagConstraints_displays);
		panelCategory.setVisible(false);
		
		// Save stays disabled until a change is made.
		buttonSave.setEnabled(false);
		// File > Save waits, like setSurveyChanged, until the survey has a name of its own.
		menuFileSave.setEnabled(false);
		
		this.setJMenuBar(menuBar);
		menuBar.add(menuFile);
		menuFile.setText("File");
		
		menuFile.add(menuFileSave);
		menuFileSave.addActionListener(new MenuFileSaveActionListener());
		menuFileSave.setText("Save");
		menuFile.add(menuFileSaveAs);
		menuFileSaveAs.addActionListener(new MenuFileSaveAsActionListener());
		menuFileSaveAs.setText("Save As...");
		
		menuFile.addSeparator();
		
		menuFile.add(menuFileExit);
		menuFileExit.addActionListener(new MenuFileExitActionListener());
		menuFileExit.setText("Exit");
	}
  /**
   * Static listener holding the dialog explicitly; closing the window runs exit.
   */
  private static class ThisWindowListener extends WindowAdapter {
    final ApplicationDialog dialog;

    private ThisWindowListener(ApplicationDialog dialog) {
      this.dialog = dialog;
    }
    
    public void windowClosing(WindowEvent event) {
      dialog.this_windowClosing(event);
    }
  }
  /**
   * Only mouse movement is forwarded; drags are ignored.
   */
  private class TreeMouseMotionListener implements MouseMotionListener {
    public void mouseDragged(MouseEvent e) {}

    public void mouseMoved(MouseEvent e) {
      treeMouse_moved(e);
    }
  }
  private class ButtonExitActionListener implements ActionListener {
    public void actionPerformed(ActionEvent e) {
      buttonExit_actionPerformed(e);
    }
  }
  private class ButtonSaveActionListener implements ActionListener {
    public void actionPerformed(ActionEvent e) {
      buttonSave_actionPerformed(e);
    }
  }
  private class ButtonPreviousActionListener implements ActionListener {
    public void actionPerformed(ActionEvent event) {
      buttonPrevious_actionPerformed(event);
    }
  }
  private class ButtonNextActionListener implements ActionListener {
    public void actionPerformed(ActionEvent e) {
      buttonNext_actionPerformed(e);
    }
  }
  private class ButtonClearQuestionActionListener implements ActionListener {
    public void actionPerformed(ActionEvent e) {
      buttonClearQuestion_actionPerformed(e);
    }
  }
  /**
   * Every click on the tree, whether or not it changes the selection, reruns showSelectedItem.
   */
  private static class TreeMouseListener extends MouseAdapter {
    final ApplicationDialog dialog;

    private TreeMouseListener(ApplicationDialog dialog) {
      this.dialog = dialog;
    }
    
    public void mouseClicked(MouseEvent event) {
      dialog.tree_mouseClicked(event);
    }
  }
  /**
   * Key releases rather than presses are used, so arrow-key navigation is handled after the tree
   * has moved its selection.
   */
  private static class TreeKeyListener extends KeyAdapter {
    final ApplicationDialog dialog;

    private TreeKeyListener(ApplicationDialog dialog) {
      this.dialog = dialog;
    }
    
    public void keyReleased(KeyEvent event) {
      dialog.tree_keyReleased(event);
    }
  }
  private class MenuTreeFirstUnansweredActionListener implements ActionListener {
    public void actionPerformed(ActionEvent event) {
      menuTreeFirstUnanswered_actionPerformed(event);
    }
  }
  private class MenuTreeFirstUnansweredSectionActionListener implements ActionListener {
    public void actionPerformed(ActionEvent e) {
      menuTreeFirstUnansweredSection_actionPerformed(e);
    }
  }
  private class MenuFileExitActionListener implements ActionListener {
    public void actionPerformed(ActionEvent event) {
      menuFileExit_actionPerformed(event);
    }
  }
  private class MenuFileSaveActionListener implements ActionListener {
    public void actionPerformed(ActionEvent e) {
      menuFileSave_actionPerformed(e);
    }
  }
  private class MenuFileSaveAsActionListener implements ActionListener {
    public void actionPerformed(ActionEvent e) {
      menuFileSaveAs_actionPerformed(e);
    }
  }
	
  /**
   * Same path as the Exit button and File > Exit, so all three share the unsaved-changes prompt.
   */
  protected void this_windowClosing(WindowEvent event) {
    exit();
  }

	protected void buttonExit_actionPerformed(ActionEvent e) {
		exit();
	}
	
	/**
	 * The question panel state is committed first so the current answer is included. Before any
	 * Save As this opens Save As; both save buttons are disabled afterwards only when the survey
	 * was saved, so a cancelled Save As leaves them as they were.
	 */
	protected void buttonSave_actionPerformed(ActionEvent e) {
		panelQuestion.saveState();
		
		if (renamed) save();
		else saveAs();
		
		if (renamed && !unsavedChanges) {
			buttonSave.setEnabled(false);
			menuFileSave.setEnabled(false);
		}
	}


	protected void buttonPrevious_actionPerformed(ActionEvent e) { previousQuestion(); }
	/**
	 * A change in the current detail panel is flagged before moving; nextQuestion then ends in
	 * showSelectedItem, which commits it.
	 */
	protected void buttonNext_actionPerformed(ActionEvent e) {
		if (panelQuestion.isVisible()) {
			PanelQuestionDetail dp = panelQuestion.getCurrentDetailPanel();
			if (dp.didStateChange()) setSurveyChanged(true);
		}
		
		nextQuestion();
	}
	
	/**
	 * Clears the response, then reruns showSelectedItem on the same node so the cleared state is
	 * shown and progress recounted; the survey is then marked changed.
	 */
	protected void buttonClearQuestion_actionPerformed(ActionEvent e) {
		if (panelQuestion.isVisible()) {
			panelQuestion.clearResponse();
			showSelectedItem();
			
			unsavedChanges = true;
			buttonSave.setEnabled(true);
			
			if (renamed) menuFileSave.setEnabled(true);
		}
	}
	
	
	/**
	 * Any click, even one that leaves the selection as it was, clears and redisplays the
	 * right-hand panel.
	 */
	protected void tree_mouseClicked(MouseEvent event) { showSelectedItem(); }
	protected void tree_keyReleased(KeyEvent event) { showSelectedItem();	}
	protected void treeMouse_moved(MouseEvent e) {
		int x = (int)e.getPoint().getX();
		int y = (int)e.getPoint().getY();
		TreePath path = tree.getPathForLocation(x, y);
		
		if (path == null) return;
	}

	/**
	 * Both press and release are checked because platforms differ in which one reports the popup
	 * trigger.
	 */
	private void addPopup(Component component, final JPopupMenu popup) {
		component.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {maybeShowPopup(e); }
			public void mouseReleased(MouseEvent e) {maybeShowPopup(e); }
			private void maybeShowPopup(MouseEvent e) {
				if (e.isPopupTrigger()) {
					popup.show(e.getComponent(), e.getX(), e.getY());
				}
			}
		});
	}
	protected void menuTreeFirstUnanswered_actionPerformed(ActionEvent event) {
		// A null category makes the search start from the root, covering the whole survey.
		jumpToFirstUnansweredQuestion(null);
	}
	/**
	 * path[0] is the hidden root, so path[1] is the top-level questionnaire containing the
	 * selection; for a path root, Q, S, leaf the search covers all of Q, and with nothing selected
	 * it does nothing.
	 */
	protected void menuTreeFirstUnansweredSection_actionPerformed(ActionEvent e) {
		DefaultMutableTreeNode node = (DefaultMutableTreeNode)tree.getLastSelectedPathComponent();

		if (node != null) {
			TreeNode[] path = node.getPath();
			
			if ((path != null) && (path.length > 1))
				jumpToFirstUnansweredQuestion((DefaultMutableTreeNode)path[1]);
		}
	}
	protected void menuFileExit_actionPerformed(ActionEvent event) {
		exit();
	}
	protected void menuFileSave_actionPerformed(ActionEvent e) {
		// Unlike the status-bar Save, this always writes to the current surveyFile and does not
		// disable any Save control.
		save();
	}
	protected void menuFileSaveAs_actionPerformed(ActionEvent e) {
		saveAs();
	}
}
