/*
 * Lets the background update check report progress and its final HTML result to a UI such as the
 * UpdateCheck dialog.
 */
package melnenor.application.ocil;

public interface UpdateCheckCallback {
	/**
	 * Called at the end of a run; description is HTML text.
	 */
	public void updateStatus (boolean updateAvailable, String description);
	/**
	 * Called once per checked file, before that file is checked.
	 */
	public void increment ();
}
