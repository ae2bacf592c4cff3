/*
 * Detects the operating system once, on first use, from the os.name property. The result is kept
 * in static state that getFlavor and toLocalFileSpec both read, and toLocalFileSpec uses it to
 * choose path separators.
 */
package com.melnenor.utilities;

/**
 * Detects the local operating system and converts file paths to its
 * separator convention.
 */
public class PlatformManager {
	public static final int PLATFORM_WINDOWS = 1;
	public static final int PLATFORM_LINUX = 2;
    public static final int PLATFORM_OSX = 3;
    public static final int PLATFORM_SOLARIS = 4;
	/**
	 * Stays Windows until init runs, and also when os.name is null or names none of the other
	 * checked systems.
	 */
	private static int LocalPlatform = PLATFORM_WINDOWS;
	private static boolean DidInit = false;

	public static int getFlavor() {
		if (DidInit == false)
			init();

		return LocalPlatform;
	}

	public static void init() {
        String osname = System.getProperty("os.name");
        if (osname != null) {
            osname = osname.toLowerCase();

            if (osname.contains("linux")) {
                LocalPlatform = PLATFORM_LINUX;
            } else if (osname.contains("mac os x")) {
                LocalPlatform = PLATFORM_OSX;
            } else if (osname.contains("solaris")) {
                LocalPlatform = PLATFORM_SOLARIS;
            } else {
                LocalPlatform = PLATFORM_WINDOWS;
            }
        }
        // Set even when os.name is missing, so detection is not retried.
        DidInit = true;
    }

	/**
	 * Converts the specified file specification to the local system specification.
	 * @param filepath
	 * @return
	 */
	public static String toLocalFileSpec (String filepath) {
		if (filepath == null)
			return null;
		
		if (DidInit == false)
			init();

		if (LocalPlatform == PLATFORM_WINDOWS) {
			// Both calls use replaceAll's escaping: here "\\\\" as a replacement yields one
			// backslash, and below it is a regex matching one. For example, "a/b" becomes "a\b" on
			// Windows, and the reverse happens elsewhere.
			return filepath.replaceAll("/", "\\\\");
		}

		return filepath.replaceAll("\\\\", "/");
	}
}
