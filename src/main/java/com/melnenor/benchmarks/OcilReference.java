package com.melnenor.benchmarks;

import org.jdom.Element;

/** With the loosening of results, we now allow all sorts of reference data.
 *
 *
 */

public class OcilReference {

    private Element element = null;

    /**  Creates a new Reference to be able to interact with the parseable
     * value posted in the OCIL document.
     */
    public OcilReference() {
    }

    /**  Creates a new Reference to be able to interact with the parseable
     * value posted in the OCIL document and will maintain the element
     * provided so that it can be manipulated.
     *
     * @param   e   a valid JDOM Element for the reference.
     */
    public OcilReference(Element e) {
        element = e;
    }
    public String toString() {
        if ( element == null )
            return "";
        else {
            // getValue joins all descendant text, so nested markup in a reference flattens to
            // plain text.
            String s = element.getValue();
            if ( s != null )
                return s.trim();
            else
                return "";
        }
    }

}
