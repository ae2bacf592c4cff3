/*
 * Holds test actions in insertion order and finds one by its id attribute with a linear scan.
 */
package com.melnenor.benchmarks;

import java.util.ArrayList;
import java.util.Iterator;

public class OcilTestActionCollection extends ArrayList {

    public OcilTestActionCollection() {
        super();
    } 

    public OcilTestActionCollection(int arg0) {
        super(arg0);
    } 


    /**
     * Skips null actions, actions without an id, and any action already present by equals. Two
     * distinct actions that share an id are both kept, and getTestAction then returns the earlier
     * one.
     */
    public void add(OcilTestAction ta) {
        if (ta == null) return;
        String id = ta.getId();
        if (id == null) return;
        if (this.contains(ta)) return;
        super.add(ta);
    } 
    
    public OcilTestAction getTestAction(String id) {
        if (id == null) return null;
        if (size() < 1) return null;
        Iterator i = iterator();
        while (i.hasNext()) {
            OcilTestAction ta = (OcilTestAction)i.next();
            if (ta == null) continue;
            String taId = ta.getId();
            if (taId != null && taId.equals(id)) return ta;
        }
        
        return null;
    }
}
