package com.melnenor.benchmarks;

import com.melnenor.utilities.XmlTools;

import org.jdom.Element;

/**
 * This class stores information associated with an Artifact defined for the
 * OVAL Checklist Language ("OCIL").
 */
public class OcilArtifact extends OcilElement {

	public static final int TYPE_ANY = 0;
	public static final int TYPE_BINARY = 1;
	public static final int TYPE_TEXT = 2;
	public static final int TYPE_REFERENCE = 3;
	public static final int TYPE_ATTACHMENT = 4;

	/**
	 * Maps the "type" attribute to a TYPE_ constant, ignoring case. A missing attribute or unknown
	 * text gives TYPE_ANY, so the result is always one of the five constants.
	 */
	public static int toTypeValue(String type) {
		if (type == null) {
			return TYPE_ANY;
		}
		if (type.equalsIgnoreCase("BINARY")) {
			return TYPE_BINARY;
		} else if (type.equalsIgnoreCase("TEXT")) {
			return TYPE_TEXT;
		} else if (type.equalsIgnoreCase("REFERENCE")) {
			return TYPE_REFERENCE;
		} else if (type.equalsIgnoreCase("ATTACHMENT")) {
			return TYPE_ATTACHMENT;
		}

		return TYPE_ANY;
	}

	/**
	 * C'tor
	 */
	public OcilArtifact(Element e) {
		super();
		element = e;
	}

	/**
	 * Method: getType - Gets the type for the Ocil artifact.
	 */
	public int getType() {
		// The attribute is read again on every call rather than cached.
		return toTypeValue(XmlTools.getAttributeValue(element, "type"));
	}

	/**
	 * Method: isPersistent - Returns true if the artifact should persist for
	 * future use; else false.
	 */
	public boolean isPersistent() {
		String aPers = XmlTools.getAttributeValue(element, "persistent");
		if (aPers == null) {
			return false;
		}
		// Only "true" in any case or exactly "1" count as persistent, so "yes" or " 1" give false.
		if (aPers.equalsIgnoreCase("true") || aPers.equals("1")) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Method: getTitle - Returns the title of the artifact.
	 */
	public String getTitle() {
		// A fixed placeholder keeps toString usable when the artifact was built without an
		// element.
		if (element == null) {
			return "-- not defined --";
		}

		Element eTitle = XmlTools.getChildElement(element, "title");
		if (eTitle == null) {
			return "-- untitled --";
		}

		// getValue returns the text of the title element and all its descendants joined together.
		return eTitle.getValue();
	}

	/**
	 * Method: getDescription - Returns the description of the artifact; or an
	 * empty string if none.
	 */
	public String getDescription() {
		if (element == null) {
			return "";
		}

		Element eDesc = XmlTools.getChildElement(element, "description");
		if (eDesc == null) {
			return "";
		}

		return eDesc.getValue();
	}

	/**
	 * Method: toString - Return a user-readable string value for this object.
	 */
	public String toString() {
		return getTitle();
	}

}
