package com.melnenor.benchmarks;

import com.melnenor.utilities.XmlTools;

import java.util.Iterator;
import java.util.List;

import org.jdom.Element;

/** A question element represents a series of related questions designed
 * to be answered together and insure that all related conditional questions
 * are answered during the process of testing.  This allows a local set of
 * questions to be asked that relate to the scope of all the questions in
 * the questionnaire.
 *
 *
 */
public class OcilQuestionnaire {

    private Element element = null;    // pointer to the question element
    private OcilBenchmark benchmark = null; // pointer to a loaded benchmark

    public OcilQuestionnaire ( Element e, OcilBenchmark b ) {
        element = e;
        benchmark = b;
    }

    /** Retrieves the title element value associated with this questionnaire.
     *
     * @return  The trimmed title of the questionnaire or null if none is
     * found.
     */
    public String getTitle() {
        Element eTitle = XmlTools.getChildElement(element, "title");
        if ( eTitle == null ) return null;

        return eTitle.getTextTrim();
    }

    /** Retrieves the jdom Element used to create this questionnaire.
     *
     * @return  the jdom element type that was used to set this object, or null
     * if an element was not defined.
     */
    public Element getElement() {
        return element;
    }

    /** Retrieves the id attribute for this object.  This is retrieved from
     * the base element.  If not found, this method returns null.
     *
     * @return the question ID or null if unavailable.
     */
    public String getId() {
        return XmlTools.getAttributeValue(element, "id");
    }

    /** Retrieves the questionnaire's description element for this object.
     *
     * @return  The questionnaire's trimmed text or null if there is no
     * defined questionnaire description.
     */
    public String getDescription() {
        Element eDesc = XmlTools.getChildElement(element, "description");
        if ( eDesc == null ) return null;

        return eDesc.getTextTrim();
    }

    /** This method finds and returns the referenced test actions (more than
     * might be in a specific TestActionCollection).
     *
     * @return  A valid ReferencedTestActionCollection or null if no
     * reference list is found.  If errors occur, the collection may be
     * incomplete.
     */
    public ReferencedTestActionCollection getReferencedActions() {
        // get the list of test action refs...
        Element eActions = XmlTools.getChildElement(element, "actions");
        // The questionnaire's own element is searched; a missing actions element gives null, but
        // an actions element with no refs gives an empty collection.
        if ( eActions == null ) return null;
        List l = XmlTools.getChildren(eActions, "test_action_ref");
        if ( l == null )
            return null;

        ReferencedTestActionCollection tac = new ReferencedTestActionCollection();
        try {
            Iterator i = l.iterator();
            while (i.hasNext()) {
                Element e = (Element)i.next();
                if ( e == null ) continue;

                OcilTestActionReference otra = new OcilTestActionReference(e);

                // a reference may point to a test action or to another questionnaire
                OcilTestAction ota = benchmark.getTestActionByReference(otra.getReference());
                if ( ota != null ) {
                    OcilReferencedTestAction rat = new OcilReferencedTestAction(ota);
                    tac.add(rat);
                }
                else {
                    OcilQuestionnaire oq = benchmark.getQuestionnaireByReference(otra.getReference());
                    if ( oq != null ) {
                        OcilReferencedTestAction rat = new OcilReferencedTestAction(oq);
                        tac.add(rat);
                    }
                }
            }
        }
        catch ( Exception ex ) {
            // On error the loop stops and the references resolved so far are returned.
            ex.printStackTrace();   // todo: record exception
        }
        return tac;
    }

    /** This method returns the element associated with the ID attribute
     * value passed as a parameter.  A matching test action is preferred;
     * otherwise the document is searched for an element with that id.
     *
     * @param idAttribute   the ID to locate in the file.
     * @return  the related jdom element or null if none is found.
     */
    public Element getReferencedElement( String idAttribute ) {
        if ( benchmark == null )
            return null;

        // Called even for a null id; the null check below only protects the document search.
        OcilTestAction ota = benchmark.getTestActionByReference(idAttribute);
        if ( ota != null ) return ota.getElement();

        if ( idAttribute == null )
            return null;

        try {
             // Only the document of this questionnaire's element is searched, for any element
             // whose id attribute matches.
             return XmlTools.findElementByAttribute( element.getDocument(), "id", idAttribute);
        }
        catch ( Exception e ) {
            return null;
        }
    }

    /** This method retrieves an action reference collection for the
     * test actions in this questionnaire.
     *
     * @return A valid OcilActionReferenceCollection object or null if no
     * test_action_refs currently exist.
     */
    public OcilActionReferenceCollection getTestActions() {
        // get the list of test action refs...
        Element eActions = XmlTools.getChildElement(element, "actions");
        if ( eActions == null ) return null;
        List l = XmlTools.getChildren(eActions, "test_action_ref");
        if ( l == null )
            return null;

        // Only the references are wrapped here; unlike getReferencedActions, nothing is resolved
        // against the benchmark.
        OcilActionReferenceCollection arc = new OcilActionReferenceCollection(l.size());
        try {
            Iterator i = l.iterator();
            while (i.hasNext()) {
                Element e = (Element)i.next();
                if ( e == null ) continue;

                OcilTestActionReference otra = new OcilTestActionReference(e);
                arc.add(otra);
            }
        }
        catch ( Exception ex ) {
            // ignore errors...
        }
        return arc;
    }

    /** This method retrieves the references associated with this questionnaire
     * from the references element.  The references are stored in a reference
     * collection as OcilReference objects.
     *
     * @return  a valid OcilReferenceCollection object or null if there is no
     * references element.
     */
    public OcilReferenceCollection getReferences() {
        Element re = XmlTools.getChildElement(element, "references");
        if ( re == null ) return null;

        // No null check on l before size(), unlike the other list readers in this class.
        List l = XmlTools.getChildren(re, "reference");

        OcilReferenceCollection rc = new OcilReferenceCollection(l.size());

        Iterator i = l.iterator();
        while (i.hasNext()) {
            Element e = (Element)i.next();
            if ( e == null ) continue;

            OcilReference or = new OcilReference(e);
            // Duplicate filtering depends on OcilReference equality, which this class does not
            // define, so only the same object is skipped.
            if ( !rc.contains(or))
                rc.add(or);
        }

        return rc;
    }

    /** This method determines if the questionnaire can be called by itself or if
     * it has to be called by another questionnaire.  This information is
     * specified by the value of the child_only attribute.
     *
     * @return true if this is a child-only test
     */
    public boolean isChildOnly() {
        // A missing or unparsable child_only attribute counts as false, so the questionnaire is
        // top-level.
        return XmlTools.getBooleanValue(
                XmlTools.getAttributeValue(element, "child_only"), false);
    }

    /** A convenience method that returns the string of the title as a result.
     *
     * @return the String that represents the title.
     */
    public String toString() {
        String s = getTitle();
        if ( s == null )
            return "";
        else
            return s;
    }
}
