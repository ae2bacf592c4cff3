package com.melnenor.benchmarks;

import java.util.Hashtable;

/**
 * This class is a collection of Artifacts defined for the OVAL Checklist
 * Language ("OCIL").
 */
public class OcilArtifactCollection extends Hashtable {

	/**
	 * C'tor
	 */
	public OcilArtifactCollection() {
		super();
	}

	/**
	 * C'tor
	 */
	public OcilArtifactCollection(int initialSize) {
		super(initialSize);
	}

	/**
	 * Method: get - Returns an OcilArtifact from the collection given the
	 * artifact identifier; or null if not found.
	 */
	public OcilArtifact get(String identifier) {
		// Hashtable.get throws on a null key, so a null identifier is answered here instead.
		if (identifier == null) {
			return null;
		}
		return (OcilArtifact) super.get(identifier);
	}

	/**
	 * Method: add - Adds the given OcilArtifact to the collection. Does nothing
	 * if the value is null or already present, if the identifier is null, or
	 * if an artifact is already defined for the identifier.
	 */
	public void add(OcilArtifact or) {
		if (or == null) {
			return;
		}
		// containsValue scans every entry, so each add takes time in proportion to the collection
		// size.
		if (containsValue(or)) {
			return;
		}

		String id = or.getId();
		if (id == null) {
			return;
		}
		// The first artifact stored for an identifier is kept, and later ones with the same id are
		// silently dropped.
		if (containsKey(id)) {
			return;
		}

		put(id, or);
	}

}
