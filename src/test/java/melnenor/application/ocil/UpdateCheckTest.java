/*
 * Tests the update check against a local HTTP server process started from stubs/UpdateSite.java
 * before each test; it answers each ".sig" request with the MD5 hex of the named file in a temp
 * folder. startSite fills that folder and points the AutoUpdate CustomURL setting at the server.
 * stopSite kills the process, resets the URL, disposes any UpdateCheck windows and closes the
 * frame. Tests either run UpdateCheckAction as a thread that reports through a Result callback, or
 * start the whole application and wait for the dialog.
 */
package melnenor.application.ocil;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.melnenor.utilities.FileTools;
import com.melnenor.utilities.PersonalSettings;

import java.awt.Frame;
import java.awt.Window;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.net.ServerSocket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class UpdateCheckTest
{
	private Process site;
	private Frame frame;

	/** Serves a folder holding every listed file, with the standard template changed. */
	@Before
	public void startSite() throws Exception
	{
		File folder = Fixtures.tempDir("site");
		// Copied unchanged, so their signatures match the local files.
		String[] files = { "hsr-ocil-ent.xml", "HSRToolkit_UG.pdf" };
		for (int i = 0; i < files.length; i++)
			FileTools.copyFile(new File(files[i]), new File(folder, files[i]));
		// Written with the text "newer <name>", so their MD5 differs from the local files and the
		// check should report an update.
		String[] others = { "hsr-ocil-std.xml", "ocil-schema.xsd", "HSRToolkit.jar", "FORender.jar" };
		for (int i = 0; i < others.length; i++)
		{
			FileWriter w = new FileWriter(new File(folder, others[i]));
			w.write("newer " + others[i]);
			w.close();
		}
		// Port 0 lets the system pick a free port; the socket is closed again so the child process
		// can bind to that number.
		ServerSocket s = new ServerSocket(0);
		int port = s.getLocalPort();
		s.close();
		// Runs the stub in source-file mode with the same java executable as the tests; stderr is
		// merged into stdout so any startup error is what readLine returns.
		site = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/UpdateSite.java", "" + port, folder.getPath())
			.redirectErrorStream(true).start();
		// Blocks until the stub prints its first line, which it does only after server.start(), so
		// no test runs before the server listens.
		String line = new BufferedReader(new InputStreamReader(site.getInputStream())).readLine();
		assertTrue(line, line != null && line.startsWith("Update site on"));
		PersonalSettings.setStringSetting("AutoUpdate", "CustomURL", "http://127.0.0.1:" + port + "/");
	}

	@After
	public void stopSite()
	{
		site.destroy();
		// Resets the setting so it never keeps the port of a server that has just been stopped.
		PersonalSettings.setStringSetting("AutoUpdate", "CustomURL", "http://127.0.0.1:9/");
		Window[] windows = Window.getWindows();
		for (int i = 0; i < windows.length; i++)
			if (windows[i] instanceof UpdateCheck)
				windows[i].dispose();
		Fixtures.close(frame);
	}

	/**
	 * Keeps the last status reported by the check; the action thread writes the fields, and the
	 * test reads them after join.
	 */
	private static class Result implements UpdateCheckCallback
	{
		boolean update;
		String text;

		public void updateStatus(boolean updateAvailable, String description)
		{
			update = updateAvailable;
			text = description;
		}

		public void increment() {}
	}

	private static Result check() throws Exception
	{
		Result result = new Result();
		UpdateCheckAction action = new UpdateCheckAction(result);
		action.start();
		// Waits at most 20 seconds; if the thread has not reported by then, update stays false and
		// text stays null.
		action.join(20000);
		return result;
	}

	@Test
	public void aDifferingFileOnTheSiteIsAnUpdate() throws Exception
	{
		Result result = check();
		assertTrue(result.update);
		assertTrue(result.text, result.text.contains("An update is available."));
	}

	@Test
	public void aSiteThatIsDownIsReportedAsAnError() throws Exception
	{
		// Overrides the URL set in startSite, so the check contacts an address other than the stub
		// and must report an error with no update.
		PersonalSettings.setStringSetting("AutoUpdate", "CustomURL", "http://127.0.0.1:9/");
		Result result = check();
		assertFalse(result.update);
		assertTrue(result.text, result.text.contains("Error contacting the update web site"));
	}

	@Test
	public void startingTheToolkitOpensTheUpdateDialogByItself() throws Exception
	{
		ApplicationFrame.main(new String[0]);
		Frame[] frames = Frame.getFrames();
		// The last frame in Frame.getFrames() is taken as the one main opened, so stopSite can
		// close it.
		frame = frames[frames.length - 1];
		UpdateCheck shown = null;
		// Polls up to 200 times at 50 ms, about ten seconds, because the update dialog may appear
		// after main has returned.
		for (int t = 0; t < 200 && shown == null; t++)
		{
			Thread.sleep(50);
			Window[] windows = Window.getWindows();
			for (int i = 0; i < windows.length; i++)
				if (windows[i] instanceof UpdateCheck && windows[i].isShowing())
					shown = (UpdateCheck) windows[i];
		}
		assertNotNull(shown);
	}
}
