/*
 * Callbacks the menu bar invokes on its owner, one per menu command; runReport and newSurvey take
 * key strings.
 */
package melnenor.application.ocil;

public interface MenuAction {
	public void save();
	public void resume();
	public void saveAs();
	public void exit();
	public void importSurvey();
	public void showProfileManager();
	public void showSettings();
	public void showAbout();
	public void showDashboard();
	public void checkForUpdates();
	public void showUserGuide();
	public void runReport(String type);
	public void newSurvey(String type);
}
