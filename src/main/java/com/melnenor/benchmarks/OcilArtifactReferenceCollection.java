package com.melnenor.benchmarks;

import java.util.Hashtable;

/**
 * This class is a collection of Artifact references defined for the OVAL
 * Checklist Language ("OCIL").
 */
public class OcilArtifactReferenceCollection extends Hashtable {

	/**
	 * C'tor
	 */
	public OcilArtifactReferenceCollection() {
		super();
	}

	/**
	 * C'tor
	 */
	public OcilArtifactReferenceCollection(int initialSize) {
		super(initialSize);
	}

	/**
	 * Method: get - Returns the entry stored for the given artifact
	 * identifier, cast to OcilArtifactReference; or null if the identifier is null or
	 * not found.
	 */
	public OcilArtifactReference get(String identifier) {
		// Hashtable.get throws on a null key, so a null identifier is answered here instead.
		if (identifier == null) {
			return null;
		}
		return (OcilArtifactReference) super.get(identifier);
	}

	/**
	 * Method: add - Adds the given OcilArtifactReference to the collection.
	 * Does nothing if the value is null or already present, if the identifier
	 * is null, or if a reference is already defined for the identifier.
	 */
	public void add(OcilArtifactReference oar) {
		if (oar == null) {
			return;
		}
		// containsValue scans every entry, so each add takes time in proportion to the collection
		// size.
		if (containsValue(oar)) {
			return;
		}

		// Entries are keyed by the idref attribute, so two references to the same artifact share
		// one key.
		String id = oar.getId();
		if (id == null) {
			return;
		}
		// The first reference stored for an idref is kept, and later ones are silently dropped.
		if (containsKey(id)) {
			return;
		}

		put(id, oar);
	}

}
