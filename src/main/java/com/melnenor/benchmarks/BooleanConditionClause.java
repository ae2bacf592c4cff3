package com.melnenor.benchmarks;

import org.jdom.Element;

/**
 * Condition clause that decides whether a boolean answer selects this branch, based on the element
 * name.
 */
public class BooleanConditionClause extends OcilConditionElement {

    
    /** Constructor
     * @param e Element that this instance describes.
     */
    public BooleanConditionClause(Element e) {
        super(e);
    }


    /** Test to determine whether the boolean value passed in
     * applies to this instance.
     * @param value Either "true" or "false", corresponding to the user 
     * response to a boolean question.
     * @return True if the this applies to value passed in, false otherwise.
     */
    public boolean appliesTo(String value) {
        if (element == null)
            return false;
        try {
            String name = element.getName();
            if (name == null)
                return false;
            if (name.equals("when_true")) {
                if (value != null) {
                    // "true", "yes" and "1" in any case all count as true.
                    if (value.equalsIgnoreCase("true"))
                        return true;
                    if (value.equalsIgnoreCase("yes"))
                        return true;
                    if (value.equalsIgnoreCase("1"))
                        return true;
                }
                return false;
            }
            if (name.equals("when_false")) {
                if (value == null) return false;
                // "false", "no" and "0" in any case count as false; other values match neither
                // clause.
                if (value.equalsIgnoreCase("false"))
                    return true;
                if (value.equalsIgnoreCase("no"))
                    return true;
                if (value.equalsIgnoreCase("0"))
                    return true;
                return false;
            }
        } catch (Exception e) {
        }
        // Element names other than when_true and when_false never apply.
        return false;
    }
}
