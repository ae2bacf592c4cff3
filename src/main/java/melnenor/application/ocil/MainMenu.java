/*
 * Builds the application's menu bar and forwards every menu choice to the MenuAction held in
 * parent. Each item gets its own small listener class that calls a protected handler. Each handler
 * calls one MenuAction method, passing a fixed key string for the report and new-survey items, and
 * does nothing while parent is null. The owner keeps item states in sync through setChanges, which
 * toggles Save, and setBenchmarkActive, which toggles the report entries; both groups start
 * disabled when the menu is built.
 */
package melnenor.application.ocil;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

/**
 * 
 * The application menu.
 *
 */
public class MainMenu extends JMenuBar {
	
	/**
	 * Public and re-read by every handler at click time, so it can be replaced after construction;
	 * while it is null every item is a no-op.
	 */
	public MenuAction parent;
	private final JMenu menuFile = new JMenu();
	private final JMenu menuReports = new JMenu();
	private final JMenu menuTools = new JMenu();
	private final JMenu menuHelp = new JMenu();
	private final JMenuItem menuFileExit = new JMenuItem();
	private final JMenuItem menuToolsProfileManager = new JMenuItem();
	private final JMenuItem menuHelpUserGuide = new JMenuItem();
	private final JMenuItem menuHelpUpdate = new JMenuItem();
	private final JMenuItem menuHelpAbout = new JMenuItem();
	private final JMenuItem menuReportsFamilies = new JMenuItem();
	/**
	 * Resume stays enabled whatever setChanges or setBenchmarkActive do, as do Import, Save As,
	 * Exit and every Tools and Help item.
	 */
	private final JMenuItem menuFileResume = new JMenuItem();
	private final JMenuItem menuFileImport = new JMenuItem();
	private final JMenuItem menuFileSave = new JMenuItem();
	private final JMenuItem menuFileSaveAs = new JMenuItem();
	private final JMenuItem menuReportComments = new JMenuItem();
	private final JMenuItem menuReportsAll = new JMenuItem();
	private final JMenuItem menuToolsSettings = new JMenuItem();
	private final JMenuItem menuToolsDashboard = new JMenuItem();
	private final JMenu newMenu = new JMenu();
	private final JMenuItem menuNewEnterprise = new JMenuItem();
	private final JMenuItem menuNewStandard = new JMenuItem();
	private final JMenu menuReportFlag = new JMenu();
	private final JMenuItem menuReportFlagLevel = new JMenuItem();
	private final JMenuItem menuReportFlagAppearance = new JMenuItem();
	
	/**
	 * jbInit builds the whole menu; an exception from it is swallowed, leaving only the items
	 * added before the failure.
	 */
	public MainMenu(MenuAction caller) {
		super();
		parent = caller;
		try {
			jbInit();
		} catch (Exception e) {
		
		}
	}
	
	/**
	 * Enable/disable menu items related to changes.
	 * 
	 * @param changed
	 */
	public void setChanges(boolean changed) {
		// Only Save follows the change state; Save As is never disabled in this class.
		menuFileSave.setEnabled(changed);
	}
	
	/**
	 * Turns the three report items and the Flagged Items submenu with its two items on or off
	 * together; the submenu itself is switched too, so a disabled submenu cannot be opened while
	 * inactive.
	 */
	public void setBenchmarkActive(boolean active) {
		menuReportsFamilies.setEnabled(active);
		menuReportComments.setEnabled(active);
		menuReportsAll.setEnabled(active);
		menuReportFlag.setEnabled(active);
		menuReportFlagLevel.setEnabled(active);
		menuReportFlagAppearance.setEnabled(active);
	}
	
	private void jbInit() throws Exception {
		// Menus and items appear in the order they are added, so moving an add call reorders the
		// menu; listeners are attached once here and never removed.
		add(menuFile);
		menuFile.setText("File");
		menuFile.add(newMenu);
		newMenu.setText("New");
		newMenu.add(menuNewStandard);
		menuNewStandard.addActionListener(new MenuNewStandardActionListener());
		menuNewStandard.setText("Standard Survey");
		newMenu.add(menuNewEnterprise);
		menuNewEnterprise.addActionListener(new MenuNewEnterpriseActionListener());
		menuNewEnterprise.setText("Enterprise Survey");
		menuFile.add(menuFileResume);
		menuFileResume.addActionListener(new MenuFileResumeActionListener());
		menuFileResume.setText("Resume...");
		menuFile.add(menuFileImport);
		menuFileImport.addActionListener(new MenuFileImportActionListener());
		menuFileImport.setText("Import");
		menuFile.addSeparator();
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
		add(menuReports);
		menuReports.setText("Reports");
		menuReports.add(menuReportsFamilies);
		menuReportsFamilies.addActionListener(new MenuReportsFamiliesActionListener());
		menuReportsFamilies.setText("HSR Safeguard Families");
		// Flagged Items is a submenu whose two entries ask for different report keys,
		// ORDER_FLAGGED for flag level and FLAGGED for order of appearance.
		menuReports.add(menuReportFlag);
		menuReportFlag.setText("Flagged Items");
		menuReportFlag.add(menuReportFlagLevel);
		menuReportFlagLevel.addActionListener(new MenuReportFlagLevelActionListener());
		menuReportFlagLevel.setText("By order of flag level");
		menuReportFlag.add(menuReportFlagAppearance);
		menuReportFlagAppearance.addActionListener(new MenuReportFlagAppearanceActionListener());
		menuReportFlagAppearance.setText("By order of appearance");
		menuReports.add(menuReportComments);
		menuReportComments.addActionListener(new MenuReportCommentsActionListener());
		menuReportComments.setText("Uncommented Items");
		menuReports.add(menuReportsAll);
		menuReportsAll.addActionListener(new MenuReportsAllActionListener());
		menuReportsAll.setText("All");
		add(menuTools);
		menuTools.setText("Tools");
		menuTools.add(menuToolsProfileManager);
		menuToolsProfileManager.addActionListener(new MenuToolsProfileManagerActionListener());
		menuToolsProfileManager.setText("Profile Manager");
		menuTools.add(menuToolsDashboard);
		menuToolsDashboard.addActionListener(new MenuToolsDashboardActionListener());
		menuToolsDashboard.setText("Show Dashboard");
		menuTools.addSeparator();
		menuTools.add(menuToolsSettings);
		menuToolsSettings.addActionListener(new MenuToolsSettingsActionListener());
		menuToolsSettings.setText("Personal Settings");
		add(menuHelp);
		menuHelp.setText("Help");
		menuHelp.add(menuHelpUserGuide);
		menuHelpUserGuide.addActionListener(new MenuHelpUserGuideActionListener());
		menuHelpUserGuide.setText("User Guide");
		menuHelp.add(menuHelpUpdate);
		menuHelpUpdate.addActionListener(new MenuHelpUpdateActionListener());
		menuHelpUpdate.setText("Check For Updates");
		menuHelp.add(menuHelpAbout);
		menuHelpAbout.addActionListener(new MenuHelpAboutActionListener());
		menuHelpAbout.setText("About");
		
		// This initial state matches calling setChanges(false) and setBenchmarkActive(false): Save
		// and all report entries stay disabled until the owner enables them.
		menuFileSave.setEnabled(false);
		menuReportsFamilies.setEnabled(false);
		menuReportComments.setEnabled(false);
		menuReportsAll.setEnabled(false);
		menuReportFlag.setEnabled(false);
		menuReportFlagLevel.setEnabled(false);
		menuReportFlagAppearance.setEnabled(false);
		
		
	}

	/**
	 * Each listener class forwards to one protected handler, so a subclass can override the
	 * handler without touching the wiring.
	 */
	private class MenuFileExitActionListener implements ActionListener {
		public void actionPerformed(ActionEvent event) {
			menuFileExit_actionPerformed(event);
		}
	}

	private class MenuFileImportActionListener implements ActionListener {
		public void actionPerformed(ActionEvent event) {
			menuFileImport_actionPerformed(event);
		}
	}

	private class MenuToolsProfileManagerActionListener implements ActionListener {
		public void actionPerformed(ActionEvent event) {
			menuToolsProfileManager_actionPerformed(event);
		}
	}

	private class MenuFileResumeActionListener implements ActionListener {
		public void actionPerformed(ActionEvent event) {
			menuFileResume_actionPerformed(event);
		}
	}

	private class MenuFileSaveActionListener implements ActionListener {
		public void actionPerformed(ActionEvent event) {
			menuFileSave_actionPerformed(event);
		}
	}

	private class MenuFileSaveAsActionListener implements ActionListener {
		public void actionPerformed(ActionEvent event) {
			menuFileSaveAs_actionPerformed(event);
		}
	}

	private class MenuToolsSettingsActionListener implements ActionListener {
		public void actionPerformed(ActionEvent event) {
			menuToolsSettings_actionPerformed(event);
		}
	}

	private class MenuHelpAboutActionListener implements ActionListener {
		public void actionPerformed(ActionEvent event) {
			menuHelpAbout_actionPerformed(event);
		}
	}

	private class MenuToolsDashboardActionListener implements ActionListener {
		public void actionPerformed(ActionEvent event) {
			menuToolsDashboard_actionPerformed(event);
		}
	}

	private class MenuHelpUpdateActionListener implements ActionListener {
		public void actionPerformed(ActionEvent event) {
			menuHelpUpdate_actionPerformed(event);
		}
	}

	private class MenuHelpUserGuideActionListener implements ActionListener {
		public void actionPerformed(ActionEvent event) {
			menuHelpUserGuide_actionPerformed(event);
		}
	}

	private class MenuReportsFamiliesActionListener implements ActionListener {
		public void actionPerformed(ActionEvent event) {
			menuReportsFamilies_actionPerformed(event);
		}
	}

	private class MenuReportsAllActionListener implements ActionListener {
		public void actionPerformed(ActionEvent event) {
			menuReportsAll_actionPerformed(event);
		}
	}

	private class MenuNewStandardActionListener implements ActionListener {
		public void actionPerformed(ActionEvent event) {
			menuNewStandard_actionPerformed(event);
		}
	}

	private class MenuNewEnterpriseActionListener implements ActionListener {
		public void actionPerformed(ActionEvent event) {
			menuNewEnterprise_actionPerformed(event);
		}
	}

	private class MenuReportCommentsActionListener implements ActionListener {
		public void actionPerformed(ActionEvent event) {
			menuReportComments_actionPerformed(event);
		}
	}

	private class MenuReportFlagLevelActionListener implements ActionListener {
		public void actionPerformed(ActionEvent event) {
			menuReportFlagLevel_actionPerformed(event);
		}
	}

	private class MenuReportFlagAppearanceActionListener implements ActionListener {
		public void actionPerformed(ActionEvent event) {
			menuReportFlagAppearance_actionPerformed(event);
		}
	}

	/**
	 * Exit is delegated entirely to the MenuAction; the menu itself closes nothing.
	 */
	protected void menuFileExit_actionPerformed(ActionEvent event) {
		if (parent != null) {
			parent.exit();
		}
	}

	protected void menuFileImport_actionPerformed(ActionEvent event) {
		if (parent != null) {
			parent.importSurvey();
		}
	}

	protected void menuToolsProfileManager_actionPerformed(ActionEvent event) {
		if (parent != null) {
			parent.showProfileManager();
		}
	}

	protected void menuFileResume_actionPerformed(ActionEvent event) {
		if (parent != null) {
			parent.resume();
		}
	}

	/**
	 * Users can reach this only while setChanges has left Save enabled.
	 */
	protected void menuFileSave_actionPerformed(ActionEvent event) {
		if (parent != null) {
			parent.save();
		}
	}

	protected void menuFileSaveAs_actionPerformed(ActionEvent event) {
		if (parent != null) {
			parent.saveAs();
		}
	}

	protected void menuToolsSettings_actionPerformed(ActionEvent event) {
		if (parent != null) {
			parent.showSettings();
		}
	}

	protected void menuHelpAbout_actionPerformed(ActionEvent event) {
		if (parent != null) {
			parent.showAbout();
		}
	}

	protected void menuToolsDashboard_actionPerformed(ActionEvent event) {
		if (parent != null) {
			parent.showDashboard();
		}
	}

	protected void menuHelpUpdate_actionPerformed(ActionEvent event) {
		if (parent != null) {
			parent.checkForUpdates();
		}
	}

	protected void menuHelpUserGuide_actionPerformed(ActionEvent event) {
		if (parent != null) {
			parent.showUserGuide();
		}
	}

	/**
	 * Report items differ only in the key string handed to runReport: CATEGORY here, and ALL,
	 * COMMENTS, ORDER_FLAGGED and FLAGGED below. The owner receives nothing else to tell the
	 * reports apart, so renaming a key changes which report is requested.
	 */
	protected void menuReportsFamilies_actionPerformed(ActionEvent event) {
		if (parent != null) {
			parent.runReport("CATEGORY");
		}
	}

	protected void menuReportsAll_actionPerformed(ActionEvent event) {
		if (parent != null) {
			parent.runReport("ALL");
		}
	}

	protected void menuReportComments_actionPerformed(ActionEvent event) {
		if (parent != null) {
			parent.runReport("COMMENTS");
		}
	}

	/**
	 * Both New items share newSurvey and are told apart only by the lowercase type string,
	 * standard or enterprise.
	 */
	protected void menuNewStandard_actionPerformed(ActionEvent event) {
		if (parent != null) {
			parent.newSurvey("standard");
		}
	}

	protected void menuNewEnterprise_actionPerformed(ActionEvent event) {
		if (parent != null) {
			parent.newSurvey("enterprise");
		}
	}

	protected void menuReportFlagLevel_actionPerformed(ActionEvent event) {
		if (parent != null) {
			parent.runReport("ORDER_FLAGGED");
		}
	}

	protected void menuReportFlagAppearance_actionPerformed(ActionEvent event) {
		if (parent != null) {
			parent.runReport("FLAGGED");
		}
	}

}
