package com.melnenor.benchmarks;

import com.melnenor.utilities.XmlTools;

import org.jdom.Element;

public class NumericConditionClause extends OcilConditionElement {

    
    /** Constructor
     * @param e Element that this instance describes.
     */
    public NumericConditionClause(Element e) {
        super(e);
    }


    /** Test to determine whether the numeric value
     * passed in applies to this instance.
     * @param value Integer value as a string, corresponding to the user 
     * response to a numeric question.
     * @return True if the "value" passed in applies, false otherwise.
     */
    public boolean appliesTo(String value) {
        if (element == null)
            return false;
        if (value == null)
            return false;
        // -9999 is the parse-failure marker, so a real answer of -9999 can never match.
        int v = intValue(value, -9999);
        if (v == -9999)
            return false;

        try {
            String name = element.getName();
            if (name == null)
                return false;
            if (name.equals("when_equals")) {
                Element ev =  XmlTools.getChildElement(element, "value");
                if (ev == null)
                    return false;
                // An unparseable expected value becomes -9999 and so never equals a valid answer.
                int evV = intValue(ev.getText().trim(), -9999);
                if (evV == v)
                    return true;
                return false;
            }
            if (!name.equals("when_range"))
                return false;
            Element eRange = XmlTools.getChildElement(element, "range");
            if (eRange == null)
                return false;
            Element eMin = XmlTools.getChildElement(eRange, "min");
            if (eMin != null)  {
                int vMin = intValue(eMin.getText().trim(), -9999);
                // Bounds are inclusive: with min 1 and max 5, answers 1 through 5 apply.
                if (vMin > v)
                    return false;
            }
            Element eMax = XmlTools.getChildElement(eRange, "max");
            // A missing max means the range is open above; a missing min means open below.
            if (eMax == null)
                return true;
            // An unparseable max becomes -9999, so no valid answer passes.
            int vMax = intValue(eMax.getText().trim(), -9999);
            if (vMax >= v)
                return true;
            return false;
        } catch (Exception e) {
        }
        return false;
    }


    /** Utility method: get integer value of this string,
     * returning def instead if this can't be converted to a number.
     */
    private static int intValue(String v, int def)  {
        if (v == null)
            return def;
        try  {
            return Integer.parseInt(v);
        }  catch (Exception e)  {
            return def;
        }
    }
}
