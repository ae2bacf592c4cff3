package melnenor.application.ocil;

import com.melnenor.utilities.FileTools;
import com.melnenor.utilities.PersonalSettings;

import java.io.BufferedInputStream;
import java.io.File;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

/**
 * This class checks, off the UI thread, whether the local toolkit files match the signatures on the update site,
 * and informs the UI (via UpdateCheckCallback) of the check progress and result.
 */
public class UpdateCheckAction extends Thread {
	private static String DEFAULT_URL = "http://scap.nist.gov/hipaa/downloads";
	private static String UPDATE_BASE_URL = "http://scap.nist.gov/hipaa";
	private static String[] FILE_LIST = {
        "hsr-ocil-std.xml",
        "hsr-ocil-ent.xml",
        "ocil-schema.xsd",
        "HSRToolkit.jar",
        "FORender.jar",
        "HSRToolkit_UG.pdf",
	};

	private UpdateCheckCallback parent;
	
//--------------------------------------------------------------------------
	public UpdateCheckAction (UpdateCheckCallback caller) {
		parent = caller;
	}
	
	public static int checkCount() {
		return FILE_LIST.length;
	}

	
//--------------------------------------------------------------------------
	public void run () {
		// A custom URL is used only when UseDefault is "false", ignoring case. Any other value, or
		// a missing setting, uses the default site.
		String use = PersonalSettings.getStringSetting("AutoUpdate", "UseDefault", "true");
		String webdir = null;
		if ((use != null) && use.equalsIgnoreCase("false")) {
			webdir = PersonalSettings.getStringSetting("AutoUpdate", "CustomURL", "");
		} else {
			webdir = DEFAULT_URL;
		}
		
		if (webdir == null) {
			parent.updateStatus(false, "An update source is not set.");
			return;
		}
		// Ensures file names are appended as path segments, e.g. "x/downloads" plus
		// "ocil-schema.xsd" gives "x/downloads/ocil-schema.xsd".
		if (!webdir.endsWith("/")) webdir = webdir + "/";

		ArrayList missing = new ArrayList();
		ArrayList expired = new ArrayList();
		ArrayList inaccessible = new ArrayList();
		
		for (int i = 0; i < FILE_LIST.length; i++) {
			if (parent != null) parent.increment();
			// Progress is advanced before this skip, so the bar still reaches its full count.
			if (FILE_LIST[i] == null) continue;
			try {
				String getURL = webdir + FILE_LIST[i] + ".sig";
			    // Reads at most 40 characters of the signature file.
			    String remoteSig = downloadFileContentsViaUrl(getURL, 40);
			    // A failed download returns an empty string, so empty content counts as
			    // inaccessible.
			    if (remoteSig != null && remoteSig.length() >= 1) {
			    	//Remove new line characters.
			    	remoteSig = remoteSig.trim();
			        // The local file path is relative, so it resolves against the process working
			        // directory.
			        File localFile = new File(FILE_LIST[i]);
			        String localSig = FileTools.calculateMD5Sum(localFile);
			        if (localSig == null) {
			        	//If no checksum could be computed for the local file, indicate the file is missing.
			        	if (!missing.contains(FILE_LIST[i])) {
			        		missing.add(FILE_LIST[i]);
			        	}
			        } else if (!localSig.equalsIgnoreCase(remoteSig)) {
			        	//If the local copy of the file does not match the remote copy, add this file to the list of expired files.
			        	if (!expired.contains(FILE_LIST[i])) {
			        		expired.add(FILE_LIST[i]);
			        	}
			        }
			    } else {
			        if (!inaccessible.contains(FILE_LIST[i])) {
			        	//If the remote signature cannot be downloaded, indicate the file is inaccessible. 
			        	inaccessible.add(FILE_LIST[i]);
			        }
			    }
			} catch (Exception e) {
				//Do nothing.
			}
		}
		
		// The installation is reported current only when every file was reachable and matched.
		if ((missing.size() < 1)
				&& (expired.size() < 1)
				&& (inaccessible.size() < 1)) {
			if (parent != null) {
				parent.updateStatus(false,"<BR><center><font size=\"6\" color=\"black\">This toolkit installation is up to date.</font></center>\n");
			}
			return;
		}
		
		StringBuilder status = new StringBuilder();
		
		// One unreachable signature reports an error even if other files were found out of date.
		if (inaccessible.size() > 0) {
			status.append("<BR><center><font color=\"red\" size=\"5\">Error contacting the update web site</font></center>\n");
			status.append("<center><font size=\"4\" color=\"black\">The currency of the toolkit could not be verified.</font></center><BR>\n");
			// This call has no null check on parent, unlike the other calls to it.
			parent.updateStatus(false, status.toString());
			return;
		}
		
		if ((missing.size() > 0) || (expired.size() > 0)) {
			status.append("<BR><center><font size=\"6\"><A href=\"" + UPDATE_BASE_URL + "\">An update is available.</A></font></center>\n");
			status.append("<center><font size=\"4\" color=\"black\">Click on the link above to go to the installer download page.</font></center>\n");
		}
		
		if (parent != null) parent.updateStatus(true, status.toString());
	}
//--------------------------------------------------------------------------
	private static synchronized String downloadFileContentsViaUrl (String urlString, int MAX_LEN) {
		if (urlString == null) return null;
		BufferedInputStream in = null;
		
		StringBuilder contents = new StringBuilder();
		
		try {
			URL remoteFileLocation = new URL(urlString);
			URLConnection con = remoteFileLocation.openConnection();
			
			//HTTPS connections use the default certificate and host name checks.
			in = new BufferedInputStream(con.getInputStream());
			
			int total_read = 0;
			int ch = 0;
			// The length is checked before reading, so no byte past the cap is consumed.
			while ((total_read < MAX_LEN) && (ch = in.read()) >= 0) {
				contents.append((char) ch);
				total_read++;
			}
			in.close();
		} catch (Exception e) {
			//do nothing
		} finally {
			try {
				if (in != null) in.close();
			} catch (Exception f) {
			}
		}
		
		// Returns whatever was read before a failure, possibly empty. It returns null only when
		// the URL string is null.
		return contents.toString();
	}

}
