package com.melnenor.benchmarks;

import com.melnenor.utilities.XmlTools;

import java.util.Iterator;
import java.util.List;

import org.jdom.Element;

/** This class offers a convenience wrapper for the QuestionResult and
 * TestActionResult objects to handle their shared action testing elements,
 * since they have common fields but are not dependent upon one another.
 *
 *
 */
public class OcilConditionElement extends OcilElement {

    public OcilConditionElement( Element e ) {
        element = e;
    }

    /** Checks to see if a result string applies to a value, based on the
     * choice conditions specified.
     *
     * @param result    the value.
     * @return false in all cases, as it is up to the classes that understand
     * Choices to determine how that would map to a value.  Internal classes
     * extending this one can override it.
     */
	public boolean appliesTo( String result ) {
        // Always false here; only a subclass that overrides this can match a result string.
        return false;
    }

    /** This method retrieves the result text from a OCIL condition by returning
     * the text child of the &lt;result&gt; element.
     *
     * @return a trimmed result text value.
     */
    public String getResultValueText() {
        Element eResult = XmlTools.getChildElement(element, "result");
        if ( eResult == null ) return null;

        // Unlike getResultValue, this reads trimmed text, so internal whitespace is also
        // normalized by JDOM's getTextTrim.
        return eResult.getTextTrim();
    }

    /** This method tries to get the result value as an integer value, which can be
     * used when the result value is mapped to a Result Type value.  The numeric
     * value is mapped using the OcilBenchmark.getResultValue static method.  If
     * no result element is found, then -1 is returned.
     *
     * @return the mapped result value or -1.
     */
    public int getResultValue() {
        Element eResult = XmlTools.getChildElement(element, "result");
        // -1 marks "no result element", distinct from whatever OcilBenchmark.getResultValue
        // returns for unknown text.
        if ( eResult == null ) return -1;

        return OcilBenchmark.getResultValue(eResult.getText().trim());
    }

    /** This method retrieves the OCIL test action reference from the &lt;test_action_ref&gt;
     * element and then resolves this reference to the appropriate test action from
     * within the OCIL benchmark.  If no reference is found or the loaded benchmark
     * is not found, no value is returned.
     *
     * @return the OcilTestAction or null if no reference is found or no loaded
     * OCIL file can be found.  In addition, if an error occurs looking up the test
     * action by reference, the same result happens.
     */
    public OcilTestAction getNextTestAction() {
        Element eRef = XmlTools.getChildElement(element, "test_action_ref");
        if ( eRef == null ) return null;

        String taId = eRef.getText();
        if ( taId != null ) taId = taId.trim();

        // The benchmark is looked up from this element, so a condition not attached to a loaded
        // benchmark yields null even when the reference is present.
        OcilBenchmark bm = OcilBenchmark.getLoadedBenchmark(this);
        if ( bm == null ) return null;

        // taId may still be null here if the element had no text; the lookup receives it as is.
        return bm.getTestActionByReference( taId );
    }

    /** This method attempts to retrieve the list of required and optional
     * artifacts that have references as associated with this particular section
     * of an OCIL file.  This is necessary because multiple elements within
     * an OCIL document can have artifacts to be processed, so this object
     * is able to determine the artifacts required based on how a question
     * or test action is evaluated.
     *
     * @return  A valid OcilArtifactReferenceCollection object.  If the
     * the artifact_refs element is empty or not found, null is returned.
     * If any errors occur, the object returned may not contain all possible
     * references.
     */
    public OcilArtifactReferenceCollection getArtifactReferences() {
       // find the 'artifact_refs' element.  If this exists, then
       // there are artifacts that need to be processed.
       Element eRefs = XmlTools.getChildElement(element, "artifact_refs");
       if ( eRefs == null ) return null;

       // now get the 'artifact_ref' elements as a List
       List l = XmlTools.getChildren(eRefs, "artifact_ref" );
       // An empty artifact_refs element is treated the same as a missing one and returns null, not
       // an empty collection.
       if (( l == null) || (l.size()<1))
           return null;

       // if we got here, then we have something...
       OcilArtifactReferenceCollection reflist =
                       new OcilArtifactReferenceCollection(l.size());

       // loop through the elements and add them to the requested artifact
       // list.  Errors are ignored, so the user may see only some artifacts
       // that are required or optional.
       try {
            Iterator i = l.iterator();
            while ( i.hasNext()) {
               Element eRef = (Element)i.next();
               if ( eRef == null ) continue;

               // If this constructor or add throws, the loop stops and the partly filled list is
               // returned by the catch path below.
               OcilArtifactReference art = new OcilArtifactReference(eRef);
               reflist.add(art);
            }
            return reflist;
       }
       catch ( Exception ex ) {
           // do nothing -- the list is what we have
       }
       // Reached only after an exception; the references added before the failure are kept.
       return reflist;
    }

    /** This method attempts to retrieve the list of required artifacts that
     * have references as associated with this particular section
     * of an OCIL file.  This is necessary because multiple elements within
     * an OCIL document can have artifacts to be processed, so this object
     * is able to determine the artifacts required based on how a question
     * or test action is evaluated.
     *
     * @return  A valid OcilArtifactReferenceCollection object.  If the
     * the artifact_refs element is empty or not found, null is returned.
     * If any errors occur, the object returned may not contain all possible
     * references.
     */
    public OcilArtifactReferenceCollection getRequiredArtifactReferences() {
       // find the 'artifact_refs' element.  If this exists, then
       // there are artifacts that need to be processed.
       Element eRefs = XmlTools.getChildElement(element, "artifact_refs");
       if ( eRefs == null ) return null;

       // now get the 'artifact_ref' elements as a List
       List l = XmlTools.getChildren(eRefs, "artifact_ref" );
       if (( l == null) || (l.size()<1))
           return null;

       // if we got here, then we have something...
       OcilArtifactReferenceCollection reflist =
                       new OcilArtifactReferenceCollection(l.size());

       // loop through the elements and add the required ones to the
       // artifact list.  Errors are ignored, so the user may see only some
       // of the required artifacts.
       try {
            Iterator i = l.iterator();
            while ( i.hasNext()) {
               Element eRef = (Element)i.next();
               if ( eRef == null ) continue;

               OcilArtifactReference art = new OcilArtifactReference(eRef);
               // Optional references are skipped; the capacity is still sized for all of them.
               if ( art.isRequired() )
                   reflist.add(art);
            }
            // May be empty if none are required, which differs from the null returned when there
            // are no references at all.
            return reflist;
       }
       catch ( Exception ex ) {
           // do nothing -- the list is what we have
       }
       return reflist;
    }
}
