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

		String name = file.getName().toLowerCase();
		if (name == null)
			return false;

		if (name.endsWith(".pdf"))
			return true;

		if (name.endsWith(".rtf"))
			return true;

		if (name.endsWith(".txt"))
			return true;

		if (name.endsWith(".html"))
			return true;

		return false;
	}

	public String getDescription() {
		return "Reports";
	}
}
