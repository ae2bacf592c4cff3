package com.melnenor.utilities;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Filter for file choosers that shows directories and report files
 * (.pdf, .rtf, .txt, .html).
 */
public class ReportFileFilter extends FileFilter {
	/**
	 * Directories are always accepted so the chooser can navigate. Extensions match
	 * case-insensitively, so "X.PDF" passes but ".htm" does not.
	 */
	public boolean accept (File file) {
		if (file == null)
			return false;

		if (file.isDirectory())
			return true;

		String ext = file.getName().toLowerCase();
		if (ext == null)
			return false;

		if (ext.endsWith(".pdf"))
			return true;

		if (ext.endsWith(".rtf"))
			return true;

		if (ext.endsWith(".txt"))
			return true;

		if (ext.endsWith(".html"))
			return true;

		return false;
	}

	public String getDescription() {
		return "Reports";
	}
}
