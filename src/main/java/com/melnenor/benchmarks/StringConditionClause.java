/*
 * Tests a string against a when_pattern condition. The pattern child's var_ref names a variable of
 * the loaded benchmark, and that variable's text value is used as a regular expression. Any
 * missing piece, other element name, non-text variable or thrown exception gives false.
 */
package com.melnenor.benchmarks;

import com.melnenor.utilities.XmlTools;

import org.jdom.Element;

public class StringConditionClause extends OcilConditionElement {
	public StringConditionClause (Element e) {
		super(e);	
	}
	
	/**
	 * Tests if a given string matches this object's <when> clause.
	 * @param value
	 * @return 
	 */
	public boolean appliesTo (String value) {
	    if (this.element == null)
	        return false;

	    OcilBenchmark bm = OcilBenchmark.getLoadedBenchmark(this);
	    if (bm == null)
	        return false;

	    OcilVariableCollection vc = bm.getVariables();
	    if (vc == null)
	        return false;

	    // An empty variable collection cannot resolve any var_ref, so it fails before the element
	    // is read.
	    if (vc.size() < 1)
	        return false;

	    try {
	        String name = this.element.getName();
	        if (name == null)
	            return false;

	        if (!name.equals("when_pattern"))
	            return false;

	        if (value == null)
	            return false;

	        Element ePatternReference = XmlTools.getChildElement(this.element, "pattern");
	        if (ePatternReference == null)
	            return false;

	        String variable_id = XmlTools.getAttributeValue(ePatternReference, "var_ref");
	        if (variable_id == null)
	            return false;

	        OcilVariable ova = vc.getByVariableId(variable_id);
	        if (ova == null)
	            return false;

	        if (ova.getDataType() != OcilVariable.TYPE_TEXT)
	            return false;

	        String regex = ova.getTextValue();
	        if (regex == null)
	            return false;

	        // String.matches must match the whole string, so regex "ab" matches "ab" but not
	        // "abc".
	        if (!value.matches(regex))
	            return false;

	        return true;
	    } catch (Exception e) {
	    }

	    // Reached when an exception is caught above, such as one thrown for an invalid regular
	    // expression.
	    return false;
	}
}
