package com.melnenor.benchmarks;

import com.melnenor.utilities.XmlTools;

import org.jdom.Element;

/**
 * Wraps a when_* condition element. The type comes only from the element's name.
 */
public class VariableSet extends OcilElement {
	/**
	* Element named "when_boolean".
	*/
	public static final int TYPE_BOOLEAN = 1;

	/**
	* Element named "when_choice".
	*/
	public static final int TYPE_CHOICE = 2;

	/**
	* Element named "when_range".
	*/
	public static final int TYPE_RANGE = 3;

	/**
	* Element named "when_pattern".
	*/
	public static final int TYPE_PATTERN = 4;

	/**
	* Any other or missing element.
	*/
	public static final int TYPE_UNKNOWN = 0;

	public VariableSet (Element jdomElement) {
	    super(jdomElement);
	}

	/**
	 * Returns a value from the static integer variable type values
	 * TYPE_UNKNOWN, TYPE_BOOLEAN, TYPE_CHOICE, TYPE_RANGE, TYPE_PATTERN
	 * @return 
	 */
	public int getType() {
	    return getType(this.element);
	}

	/**
	* Retrieves the variable type based on the name of the given element.
	*
	* @see getType
	*/
	public static int getType (Element e) {
	    // A null element or any unlisted name gives TYPE_UNKNOWN (0).
	    if (e == null)
	       return TYPE_UNKNOWN;

		String name = e.getName();
	    if (name == null)
			return TYPE_UNKNOWN;

	    if (name.equals("when_boolean"))
			return TYPE_BOOLEAN;

		if (name.equals("when_choice"))
			return TYPE_CHOICE;

		if (name.equals("when_range"))
			return TYPE_RANGE;

		if (name.equals("when_pattern"))
			return TYPE_PATTERN;

	    return TYPE_UNKNOWN;
	}

	/**
	 * Returns the trimmed text of the "value" child element, or null if there
	 * is none.
	 * @return 
	 */
	public String getValue() {
	    Element v = XmlTools.getChildElement(this.element, "value");
	    if (v != null)
			return v.getValue().trim();

		return null;
	}

	/**
	 * Returns -1 if the type is not range, a child is missing or the text is not an integer. A
	 * real minimum of -1 therefore cannot be told apart.
	 */
	public int getMinimum() {
	    // Filter off as invalid non-range types
	    if (getType() != TYPE_RANGE) 
			return -1;

	    Element range = XmlTools.getChildElement(this.element, "range");
	    if (range == null)
			return -1;

	    // Both a range child and a min child of that range must exist.
	    Element min = XmlTools.getChildElement(range, "min");
	    if (min == null)
			return -1;

	    return XmlTools.getIntegerValue(min.getValue(), -1);
	}

	/**
	 * Same rules as getMinimum, using the max child.
	 */
	public int getMaximum() {
	    // Filter off as invalid non-range types
	    if (getType() != TYPE_RANGE)
			return -1;

	    Element range = XmlTools.getChildElement(this.element, "range");
	    if (range == null)
			return -1;

	    Element max = XmlTools.getChildElement(range, "max");
	    if (max == null)
			return -1;

	    return XmlTools.getIntegerValue(max.getValue(), -1);
	}

}
