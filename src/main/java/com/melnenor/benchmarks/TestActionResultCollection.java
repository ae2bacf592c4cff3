package com.melnenor.benchmarks;

import java.util.Hashtable;
import java.util.Iterator;

/**
 * Hashtable keyed by the test_action_ref ID. Hashtable rejects null keys and values, hence the
 * null checks.
 */
public class TestActionResultCollection extends Hashtable {

	public TestActionResultCollection() {
		super();
	}
	
	public TestActionResultCollection(int initialCapacity) {
		super(initialCapacity);
	}
	
	/**
	 * Returns the test action result matching the given ID, or null if not found.
	 * @param identifier
	 * @return 
	 */
	public TestActionResult get (String identifier) {
	    if (identifier == null)
	        return null;

	    return (TestActionResult)super.get(identifier);
	}
	
	/**
	 * Adds the specified TestActionResult to this collection if an object with
	 * the same ID has not already been added.
	 * @param or 
	 */
	public void  add(TestActionResult or) {
	    if (or == null)
	        return;

	    // containsValue is a linear scan. The first object stored for an ID is kept, and later
	    // ones with the same ID are ignored.
	    if (this.containsValue(or))
	        return;

	    String id = or.getId();
	    if (id == null)
	        return;

	    if (this.containsKey(id))
	        return;

	    this.put(id, or);
	}
	
	/**
	 * Returns the number of references to the artifact with the given ID in
	 * the test action results of this collection.
	 * @param id
	 * @return 
	 */
	public int getReferenceUsageCount (String id) {
	    if (id == null)
	        return 0;

	    int count = 0;
	    Iterator i = this.values().iterator();
	    while (i.hasNext()) {
	        TestActionResult tar = (TestActionResult) i.next();
	        if (tar == null)
	            continue;

	        // getArtifacts builds and caches each result's collection, so counting has that side
	        // effect.
	        ArtifactResultCollection arc = tar.getArtifacts();
	        if (arc == null)
	            continue;

	        Iterator it = arc.values().iterator();
	        while (it.hasNext()) {
	            ArtifactResult ar = (ArtifactResult) it.next();
			    if (ar == null)
	                continue;

				String arId = ar.getId();
	            if (arId == null)
	                continue;

	            if (id.equals(arId))
	                ++count;
	        }
	    }

	    return count;
	}	
	
	/**
	 * Removes all references to the artifact with the specified ID from the
	 * artifact collections of all test action results.
	 * @param artifactID 
	 */
	public void removeAllArtifactReferences (String artifactID) {
	    if (artifactID == null)
	        return;

	    Iterator i = this.values().iterator();
	    while (i.hasNext()) {
	        TestActionResult tar = (TestActionResult) i.next();
	        if (tar == null)
	            continue;

	        ArtifactResultCollection arc = tar.getArtifacts();
	        if (arc == null)
	            continue;

	        // This goes to each collection directly, not through TestActionResult.removeArtifact,
	        // so the XML cleanup in that method does not run here.
	        arc.remove(artifactID);
	    }
	}
}
