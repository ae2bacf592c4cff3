package com.melnenor.utilities;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Filter for file choosers that shows directories and XML files (.xml), such as
 * survey templates and saved surveys.
 */
public class XmlFileFilter extends FileFilter {
	/**
	 * Directories are always accepted so the chooser can navigate. The extension
	 * matches case-insensitively, so "X.XML" passes.
	 */
	public boolean accept (File file) {
		// A null file gives false instead of an exception.
		if (file == null)
			return false;

		if (file.isDirectory())
			return true;

		// Only the name is checked, never the content.
		return file.getName().toLowerCase().endsWith(".xml");
	}

	public String getDescription() {
		return "XML Files";
	}
}
