/*
 * Base panel for a question's response controls, adding a Hidden flag that overrides visibility.
 * Subclasses override showState, saveState, clearState, didStateChange and getResponseId, which
 * here do nothing or return null or false.
 */
package melnenor.application.ocil;

import javax.swing.JPanel;

public class PanelQuestionDetail extends JPanel {
  private boolean Hidden = false;

  public void setHidden(boolean hidden) {
	  Hidden = hidden;
	  if (hidden) {
		  super.setVisible(false);
		  saveState();
	  }
	  else
		  super.setVisible(true);
  }

  public boolean isHidden() {
	  return Hidden;
  }

  public String getResponseId() {
	  return null;
  }
  
  /**
   * While Hidden is set, setVisible(true) is ignored; otherwise showState fills the controls
   * before the panel appears.
   */
  public void setVisible(boolean v) {
	  if (v) {
		  if (Hidden)
			  return;
		  showState();		// populate the control state based on benchmark answers
	  }
	  super.setVisible(v);
  }
  
  public boolean didStateChange() {
	  return false;
  }

  // Notifies listeners that the panel state changed
  //
  public void setStateChanged() {
	  GlobalEventManager.notifyEvent(EventListener.EVENT_DATA_CHANGED);
  }
  
  public void saveState() {
	  ;
  }
  
  public void clearState() {
	  ;
  }
  
  public void showState() {
	  ;
  }
  
}
