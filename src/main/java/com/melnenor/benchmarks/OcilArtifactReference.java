package com.melnenor.benchmarks;

import com.melnenor.utilities.XmlTools;

import org.jdom.Element;

/**
 * This class stores information associated with an Artifact reference defined
 * for the OVAL Checklist Language ("OCIL").
 */
public class OcilArtifactReference extends OcilElement {

	/**
	 * C'tor
	 */
	public OcilArtifactReference(Element e) {
		super();
		element = e;
	}

	/**
	 * Method: getId - Returns the string value of the "idref" attribute which
	 * identifies the Artifact definition; or null if none.
	 */
	public String getId() {
		return XmlTools.getAttributeValue(element, "idref");
	}

	/**
	 * Method: isRequired - Returns true if the artifact is required; else false
	 * if not.
	 */
	public boolean isRequired() {
		String aRequired = XmlTools.getAttributeValue(element, "required");
		if (aRequired == null) {
			return false;
		}
		// This uses the same rule as persistence: "true" in any case or exactly "1". A missing
		// attribute means not required.
		if (aRequired.equalsIgnoreCase("true") || aRequired.equals("1")) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Method: resolveToArtifact - Returns the associated Artifact for this
	 * reference, if found; else null if not found.
	 */
	public OcilArtifact resolveToArtifact() {
		// Resolution goes through whichever loaded benchmark holds this reference. With no such
		// benchmark, or one with no artifacts, the result is null.
		OcilBenchmark bm = OcilBenchmark.getLoadedBenchmark(this);
		if (bm == null) {
			return null;
		}

		OcilArtifactCollection artifacts = bm.getArtifacts();
		if (artifacts == null || artifacts.size() < 1) {
			return null;
		}

		// A missing idref gives a null id, which the collection's get answers with null.
		return artifacts.get(getId());
	}

}
