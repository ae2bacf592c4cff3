package com.melnenor.utilities;

import java.io.File;

import org.jdom.Document;
import org.jdom.Element;

/**
 * General settings class used for storing settings in a user's ~/Documents
 * or at the very least, the user's HOME directory.  Uses XML to store data
 * and it's not locked for threads.
 *
 */
public class PersonalSettings {
	/**
	 * One Document is shared by the whole JVM and loaded lazily on first use. No access is
	 * synchronized.
	 */
	private static Document settingsDocument;
	private static final String SETTINGS_FILE  = ".otk.settings";

	/**
	 * Called any time an internal Document cannot be found.  This will attempt
	 * to load the current file if it isn't loaded, or if that fails, it will
	 * construct the basic structure for the PersonalSettings XML document.
	 * @return
	 */
	private static boolean load() {
		if (settingsDocument != null)
			return true;

		// The file is .otk.settings inside getDefaultHome(), normally Documents/OCILToolkit under
		// user.home.
		String Path = getDefaultHome() +"/"+ SETTINGS_FILE;
		settingsDocument = XmlTools.readXmlDocument (Path);
		// A null result is treated as unreadable, and an empty document is built instead.
		if (settingsDocument != null)
			return true;

		// The file could not be loaded
		try {
		// Create an empty settings document
			settingsDocument = new Document();
			// The new document exists only in memory until the next save().
			settingsDocument.setRootElement (new Element("PersonalSettings"));
			return true;
		} catch (Exception e) {
		}

		return false;
	}

	/**
	 * Saves the settings to the default file.  Returns without doing
	 * anything of note if the internal data Document is null.
	 * @return false if nothing was written
	 */
	public static boolean save() {
		if (settingsDocument == null)
			return false;

		String Path = getDefaultHome() +"/"+ SETTINGS_FILE;

		try {
			File dst = new File (Path);
			File parent = dst.getParentFile();
			if (parent != null) {
				if (!parent.exists())
					parent.mkdirs();
			}

			// Write errors are reported, so callers such as setStringSetting report false.
			return XmlTools.writeXmlDocument (settingsDocument.getRootElement(), dst);
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * Returns the Element with the specified <sectionName>.  If it
	 * doesn't exist, it is created on demand.
	 * @param sectionName
	 * @return
	 */
	public static Element getSection (String sectionName) {
		if (load() == false)
			return null;

		try {
			Element root = settingsDocument.getRootElement();
			Element section = XmlTools.getChildElement(root, sectionName);
			if (section == null) {
				// A new section is added in memory only and is written on the next save().
				section = new Element (sectionName);
				root.addContent (section);
			}

			return section;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Stores a string value under the given section and name, creating them
	 * on demand, and saves the settings file.  A null value is stored as an
	 * empty string.
	 *
	 * @param section
	 * @param name
	 * @param value
	 * @return
	 */
	public static boolean setStringSetting (String section, String name, String value) {
		// Load the existing settings first so saving doesn't discard them
		if (load() == false)
			return false;

        try {
			Element root = settingsDocument.getRootElement();

			Element eSection = XmlTools.getChildElement(root, section);
			if (eSection == null) {
				// Section and name become element names. A name not legal in XML throws and gives
				// false.
				eSection = new Element (section);
				root.addContent (eSection);
			}

			Element eName = XmlTools.getChildElement(eSection, name);
			if (eName == null) {
				eName = new Element (name);
				eSection.addContent(eName);
			}

            if (value == null) {
                // A null value is stored as "", so getStringSetting later returns "" rather than
                // its default.
                eName.setText("");
            } else {
                eName.setText(value);
            }

			// Every set rewrites the whole file.
            return save();
        } catch (Exception e) {
        }

        return false;
	}

	/**
	 * Saves the specified integer to the user's personal settings file.
	 * 
	 * @see setStringSetting
	 * @param section
	 * @param name
	 * @param value
	 * @return 
	 */
	public static boolean setIntegerSetting (String section, String name, int value) {
		// For example, 42 is stored as the text "42".
		return setStringSetting (section, name, ""+ value);
	}

	/**
	 * Saves the given boolean to the user's personal settings file.
	 * @param section
	 * @param name
	 * @param value
	 * @return 
	 */
	public static boolean setBooleanSetting (String section, String name, boolean value) {
		return setStringSetting (section, name, ""+ value);
	}

	/**
	 * Returns the trimmed string stored under the given section and name, or
	 * defaultValue if there is none.
	 * @param section
	 * @param name
	 * @param defaultValue
	 * @return
	 */
	public static String getStringSetting (String section, String name, String defaultValue) {
		if (load() == false)
			return defaultValue;

		try {
			Element root = settingsDocument.getRootElement();

			Element eSection = XmlTools.getChildElement (root, section);
			if (eSection == null)
				return defaultValue;

			Element eName = XmlTools.getChildElement (eSection, name);
			if (eName == null)
				return defaultValue;

			return eName.getValue().trim();
		} catch (Exception e) {
		}

		return defaultValue;
	}

	/**
	 * @see getStringSetting
	 * @param section
	 * @param name
	 * @param defaultValue
	 * @return
	 */
	public static boolean getBooleanSetting (String section, String name, boolean defaultValue) {
		if (load() == false)
			return defaultValue;

		try {
			String v = getStringSetting (section, name, null);
			if (v == null)
				return defaultValue;

			return getBooleanValue (v, defaultValue);
		} catch (Exception e) {
		}
		return defaultValue;
	}

	/**
	* @see getStringSetting
	* @param section
	* @param name
	* @param defaultValue
	* @return
	*/
	public static int getIntegerSetting (String section, String name, int defaultValue) {
		if (load() == false)
			return defaultValue;

		try {
			String v = getStringSetting (section, name, null);
			if (v == null)
				return defaultValue;

			return getIntegerValue (v, defaultValue);
		} catch (Exception e) {
		}
		return defaultValue;
	}

	/**
	* Parses a boolean, or returns defaultValue if the string is null.
	* @param s
	* @param defaultValue
	* @return
	*/
	public static boolean getBooleanValue (String s, boolean defaultValue) {
		if (s == null)
			return defaultValue;

		try {
			// parseBoolean never throws. It gives true only for "true" in any case, so other text
			// gives false, not the default.
			return Boolean.parseBoolean(s);
		} catch (Exception e) {
		}

		return defaultValue;
	}

	/**
	 * Parses an integer, or returns defaultValue if the string is null or
	 * not a number.
	 * @param s
	 * @param defaultValue
	 * @return
	 */
	public static int getIntegerValue (String s, int defaultValue) {
		if (s == null)
			return defaultValue;

		try {
			// Text outside the int range, such as "3000000000", throws and gives the default.
			return Integer.parseInt(s);
		} catch (Exception e) {
		}

		return defaultValue;
	}

	/**
	 * Returns the user's home directory, or a platform-specific shared
	 * directory if it is unknown.
	 */
	public static String getUserHome() {
		String USER_HOME = System.getProperty("user.home");
		if (USER_HOME != null)
			return USER_HOME;

		// Reached only when user.home is unset. LocalPlatform only ever holds these four values,
		// so one case always assigns.
		switch (PlatformManager.getFlavor()) {
			case PlatformManager.PLATFORM_LINUX:
				USER_HOME = "/home";
				break;
			case PlatformManager.PLATFORM_OSX:
				USER_HOME = "/Users/Shared";
				break;
			case PlatformManager.PLATFORM_SOLARIS:
				USER_HOME = "/home";
				break;
			case PlatformManager.PLATFORM_WINDOWS:
				USER_HOME = "C:\\Users\\Public";
				break;
		}

		return USER_HOME;
	}

	public static String getDefaultHome() {
		String USER_HOME = System.getProperty("user.home");
		if (USER_HOME == null) {
			// Without user.home, paths are relative to the working directory.
			USER_HOME = ".";
		}

		// Use the application directory inside the user's Documents/ directory
		try {
			// Create it if it doesn't exist yet
			File appdir = new File (USER_HOME + "/Documents/OCILToolkit");
			// The directory is created as a side effect. mkdirs is not checked, so the path is
			// returned even if creation failed.
			if (appdir.exists() == false) {
				appdir.mkdirs();
			}

			// An IOException from getCanonicalPath falls back to the home directory itself.
			return appdir.getCanonicalPath();
		} catch (Exception e) {
		}

		// Fall back to the home directory itself
		return PlatformManager.toLocalFileSpec(USER_HOME);
	}
}
