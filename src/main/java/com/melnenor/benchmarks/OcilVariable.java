/*
 * Wraps a variable element. Its element name gives the scope, its datatype attribute gives the
 * data type, and its notes, description and value children supply trimmed text. Only local
 * variables expose a set, and a variable is linked to a question through its question_ref
 * attribute.
 */
package com.melnenor.benchmarks;

import com.melnenor.utilities.XmlTools;

import org.jdom.Element;

public class OcilVariable extends OcilElement {
    public static final int SCOPE_UNKNOWN = 0;
    public static final int SCOPE_LOCAL = 1;
    public static final int SCOPE_CONSTANT = 2;
    public static final int SCOPE_EXTERNAL = 3;

    public static final int TYPE_UNKNOWN = 0;
    public static final int TYPE_TEXT = 1;
    public static final int TYPE_NUMERIC = 2;
    public static final int TYPE_DATE = 3;
    
    /**
     * Scope comes from the exact element name, not from an attribute; any other name, or null,
     * gives SCOPE_UNKNOWN.
     */
    public static int getScope(Element e) {
        if (e == null) return SCOPE_UNKNOWN;
        String name = e.getName();
        if (name == null) return SCOPE_UNKNOWN;
        if (name.equals("local_variable")) return SCOPE_LOCAL;
        if (name.equals("constant_variable")) return SCOPE_CONSTANT;
        if (name.equals("external_variable")) return SCOPE_EXTERNAL;

        return SCOPE_UNKNOWN;
    }
    
    /**
     * The datatype attribute is matched ignoring case, so "numeric" and "NUMERIC" both give
     * TYPE_NUMERIC; a missing or different value gives TYPE_UNKNOWN.
     */
    public static int getDataType(Element e) {
        if (e == null) return TYPE_UNKNOWN;
        String type = XmlTools.getAttributeValue(e, "datatype");
        if (type == null) return TYPE_UNKNOWN;
        if (type.equalsIgnoreCase("TEXT")) return TYPE_TEXT;
        if (type.equalsIgnoreCase("NUMERIC")) return TYPE_NUMERIC;
        if (type.equalsIgnoreCase("DATE")) return TYPE_DATE;
        
        return TYPE_UNKNOWN;
    }
    
    public OcilVariable(Element e) {
        super(e);
    }
    
    public int getScope() {
        return getScope(this.element);
    }
    
    public int getDataType() {
        return getDataType(this.element);
    }
    
    public String getQuestionReference() {
        return XmlTools.getAttributeValue(this.element, "question_ref");
    }
    
    /**
     * Returns null when there is no notes child; otherwise returns that child's full text value,
     * trimmed.
     */
    public String getNotes() {
        Element eNotes = XmlTools.getChildElement(this.element, "notes");
        if (eNotes != null) {
        	return eNotes.getValue().trim();
        }
        return null;
    }
    
    public String getDescription() {
        Element eDesc = XmlTools.getChildElement(this.element, "description");
        if (eDesc != null) {
        	return eDesc.getValue().trim();
        }
        return null;
    }
    
    /**
     * Returns the trimmed text of the value child found by XmlTools, or null when there is none;
     * no conversion by data type happens here.
     */
    public String getTextValue() {
        Element child = XmlTools.getChildElement(this.element, "value");
        if (child != null) {
            return child.getValue().trim();
        }
        return null;
    }
    
    /**
     * Only local variables carry a set; constant, external and unknown scopes return null even
     * when a set child exists.
     */
    public VariableSet getSet() {
        if (this.getScope() != SCOPE_LOCAL) return null;
        Element e = XmlTools.getChildElement(this.element, "set");
        if (e == null) return null;
        return new VariableSet(e);
    }
    
    /**
     * Uses an exact, case-sensitive comparison with the question_ref attribute, and returns false
     * when either side is null.
     */
    public boolean matchesQuestionReference(String questionRef) {
        if (questionRef == null) return false;
        if (this.element == null) return false;
        String referencedBy = this.getQuestionReference();
        if (referencedBy != null) {
            return referencedBy.equals(questionRef);
        }
        return false;
    }
}
