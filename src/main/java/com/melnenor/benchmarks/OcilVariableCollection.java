/*
 * Stores variables in a Hashtable keyed by their id and looks them up either by that id or by the
 * question they reference. Lookups scan the values, so when several variables match, the one
 * returned depends on the Hashtable's iteration order.
 */
package com.melnenor.benchmarks;

import java.util.Hashtable;
import java.util.Iterator;

public class OcilVariableCollection extends Hashtable {

    public OcilVariableCollection() {
        super();
    } // end ctor


    public OcilVariableCollection(int initialCapacity) {
        super(initialCapacity);
    } // end ctor


    public OcilVariableCollection(int initialCapacity, float loadFactor) {
        super(initialCapacity, loadFactor);
    } // end ctor

    
    /**
     * Ignores null variables, variables whose id is null, an id already used as a key, and a
     * variable already stored, so the first variable added under an id keeps it.
     */
    public void add(OcilVariable ova) {
        if(ova == null) return;
        String id = ova.getId();
        if(id == null) return;
        if(containsKey(id)) return;
        if(containsValue(ova)) return;
        super.put(id, ova);
    }

    /**
     * Scans every value and compares ids rather than using the key; returns null for a null id or
     * when nothing matches.
     */
    public OcilVariable getByVariableId(String id) {
        if (id == null) return null;

        Iterator i = this.values().iterator();
        while (i.hasNext()) {
            OcilVariable ova = (OcilVariable)i.next();
            if (ova == null) continue;
            String varid = ova.getId();
            
            if (varid != null && varid.equals(id)) return ova;
        }

        return null;
    } 

    public OcilVariable getByQuestionReference(String questionRef) {
        if (questionRef == null) return null;
        Iterator i = this.values().iterator();
        while (i.hasNext()) {
            OcilVariable ova = (OcilVariable)i.next();
            if (ova == null) continue;
            if (ova.matchesQuestionReference(questionRef)) return ova;
        }
        
        return null;
    }
    
} // end class OcilVariableCollection
