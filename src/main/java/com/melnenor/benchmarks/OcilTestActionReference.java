/*
 * Reads a test action reference element: the trimmed text is the referenced id, the priority
 * attribute gives a PRIORITY_ code, and the negate attribute gives a flag.
 */
package com.melnenor.benchmarks;

import com.melnenor.utilities.XmlTools;

import org.jdom.Element;

public class OcilTestActionReference {
    public static final int PRIORITY_HIGH = 0;
    public static final int PRIORITY_MEDIUM = 1;
    public static final int PRIORITY_LOW = 2;
    
    /**
     * Comparison is exact and case-sensitive, so null, "HIGH", "medium" or anything other than
     * "MEDIUM" or "LOW" gives PRIORITY_HIGH.
     */
    public static final int getPriorityValue(String p) {
        if (p == null) return PRIORITY_HIGH;
        if (p.equals("MEDIUM")) return PRIORITY_MEDIUM;
        if (p.equals("LOW")) return PRIORITY_LOW;
        return PRIORITY_HIGH;
    }
    
    private Element element;
    
    public OcilTestActionReference(Element e) {
        this.element = e;
    }
    
    public String getReference() {
        if (element == null) return null;
        String t = element.getText();
        if (t == null) return null;
        return t.trim();
    }
    
    public String toString() {
        return getReference();
    }
    
    public int getPriority() {
        return getPriorityValue(XmlTools.getAttributeValue(this.element, "priority"));
    }
    
    /**
     * A missing attribute falls back to the default false passed to XmlTools.getBooleanValue.
     */
    public boolean negate() {
        return XmlTools.getBooleanValue(XmlTools.getAttributeValue(this.element, "negate"), false);
    }
}
