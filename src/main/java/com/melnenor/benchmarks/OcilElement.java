package com.melnenor.benchmarks;

import com.melnenor.utilities.XmlTools;

import org.jdom.Document;
import org.jdom.Element;

/** Every element in an OCIL document should have the right to be able to call to
 * their parent document or elements to find the data they require as well as
 * allow the user to retrieve their own element.  This allows a parent member
 * that gets fed to another object to then handle portions of the document.
 *
 *
 */

public class OcilElement {

    protected Element element;

    /**  Creates a new OcilElement using the jdom element specified.  In
     * most cases, if OcilElement is extended then the element should be
     * an object of the class type.
     * @param   jdomElement     a correctly formatted, non-null JDOM Element.
     */
    public OcilElement(Element jdomElement) {
        element = jdomElement;
    }

    /**  Creates an empty OcilElement object with no associated JDOM Element.
     * @see #OcilElement(Element)
     */
    public OcilElement () {}

    /** Retrieves the JDOM element associated with this class object
     * @return the JDOM Element originally passed to the constructor.
     */
    public Element getElement() { return element; }

    /**  Retrieves the element tag name associated with the JDOM Element of
     * this OCIL element.
     * @return the tag/element name as a String or null if the element is not
     * set.
     */
    public String getElementName() {
        // Guards getName; getId and getDocument-style callers below rely on XmlTools for a null
        // element instead.
        if ( element == null ) return null;

        return element.getName();
    }

    /** This method finds the required ID attribute that most elements in an
     * OCIL file contain.  This ID attribute is used to reference question,
     * artifacts, and test actions uniquely.
     *
     * @return the attribute's text value or null if not found.
     */
    public String getId() {
        // No null check on element here; behavior with a null element depends on
        // XmlTools.getAttributeValue.
        return XmlTools.getAttributeValue( element, "id");
    }

    /** Retrieves the document associated with this element.
     *
     * @return The document defined by JDOM or null if not set.
     */
    public Document getDocument () {
        if ( element != null )
            return element.getDocument();
        else
            return null;
    }

    /** If a &lt;notes&gt;element is found as a child of this object's Element
     * and the Element has text, then it is returned.
     *
     * @return  The trimmed contents of the notes element text or null if
     * an error occurred or the &lt;notes&gt; element was not found.
     */
    public String getNotesText() {
        if ( element == null ) return null;

        Element eNotes = XmlTools.getChildElement(element, "notes");
        if ( eNotes == null ) return null;

        return eNotes.getTextTrim();
    }
}
