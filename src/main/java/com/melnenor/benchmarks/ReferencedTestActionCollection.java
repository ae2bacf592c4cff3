package com.melnenor.benchmarks;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Raw list of OcilReferencedTestAction objects. Lookup scans in insertion order, so the first
 * entry with a matching ID wins.
 */
public class ReferencedTestActionCollection extends ArrayList {
	/**
	 * Returns the referenced test action for the given ID, or null if not
	 * found.
	 * @param id
	 * @return 
	 */
	public OcilReferencedTestAction getReferencedAction (String id) {
	    if (id == null)
	        return null;

	    if (this.size() < 1)
	        return null;

	    Iterator i = this.iterator();
	    
	    while (i.hasNext()) {
	        OcilReferencedTestAction rta = (OcilReferencedTestAction)i.next();
	        if (rta == null) continue;

	        String rtaId = rta.getId();
	        if (rtaId == null)
				continue;

	        if (rtaId.equals(id))
				return rta;
	    }
	    
	    return null;	
	}
	
	/**
	 * Adds an item if it isn't already in the list.
	 * @param item 
	 */
	public void add (OcilReferencedTestAction item) {
	    if (item == null)
	       return;

	   String key = item.getId();
	   if (key == null)
	       return;

	   // Duplicates are judged by equals(), not by comparing IDs.
	   if (this.contains(item))
	       return;

	   super.add(item);	
	}
	
	/**
	 * Adds the elements of a collection.
	 * @param collection 
	 */
	public void addAll (ReferencedTestActionCollection collection) {
	    if (collection == null)
	        return;

	    try {
	        Iterator i = collection.iterator();
	        while (i.hasNext()) {
	            // The cast makes the call below use the filtering add overload rather than
	            // ArrayList.add(Object).
	            OcilReferencedTestAction ta = (OcilReferencedTestAction)i.next();
	            if (ta == null)
	                continue;

	            this.add(ta);
	        }
	    } catch (Exception e) {
	    }
	}
}
