package com.melnenor.benchmarks;

import com.melnenor.utilities.XmlTools;

import java.util.Iterator;
import java.util.List;

import org.jdom.Element;

/**
 * Condition clause that selects a branch when the user's choice is listed in its choice_ref
 * children.
 */
public class ChoiceConditionClause extends OcilConditionElement {


        /** Constructor
         * @param e Element that this instance describes.
         */
    public ChoiceConditionClause(Element e)   {
        super(e);
    }


    /** Tests if this element applies to a specific user choice
     * @param referenceId Reference to a choice variable.
     * @return True if this applies to the "referenceId" passed in, false otherwise.
     */
    public boolean appliesTo(String referenceId)  {
        if (referenceId == null)
            return false;
        try {
            List l = XmlTools.getChildren(element, "choice_ref");
            if (l == null || l.size() < 1)
                return false;
            Iterator i = l.iterator();
            while (i.hasNext())  {
                Element eCR = (Element) i.next();
                if (eCR == null)
                    continue;
                String id = eCR.getTextTrim();
                // Choice ids are compared ignoring case and with surrounding whitespace removed
                // from the element text.
                if (id != null && id.equalsIgnoreCase(referenceId))
                    return true;
            }
        } catch (Exception e) {
        }
        return false;
    }


    /** Get the list of artifact references
     * @return All of the "OcilArtifactReference" objects 
     * (e.g., artifact_reference elements) contained with the artifact_refs set.
     */
    public OcilArtifactReferenceCollection getArtifactReferences()  {
        Element eRefs = XmlTools.getChildElement(element, "artifact_refs");
        if (eRefs == null)
            return null;
        List l = XmlTools.getChildren(eRefs, "artifact_ref");
        // An empty artifact_refs yields null rather than an empty collection; callers must check
        // for both.
        if (l == null || l.size() < 1)
            return null;
        OcilArtifactReferenceCollection reflist = 
            new OcilArtifactReferenceCollection(l.size());
        try  {
            Iterator i = l.iterator();
            while (i.hasNext())  {
                Element eRef = (Element) i.next();
                if (eRef == null)
                    continue;
                OcilArtifactReference art = new  OcilArtifactReference(eRef);
                reflist.add(art);
            }
        }  catch (Exception e)  {
        }
        return reflist;
    }


    /** Get the required list of artifact references
     * @return A subset of "OcilArtifactReference" objects 
     * (e.g., artifact_reference elements) contained with the artifact_refs set.
     * These are the artifact references with required = true.
     */
    public OcilArtifactReferenceCollection getRequiredArtifactReferences()  {
        Element eRefs = XmlTools.getChildElement(element, "artifact_refs");
        if (eRefs == null)
            return null;
        List l = XmlTools.getChildren(eRefs, "artifact_ref");
        // Also returns null, not an empty collection, when artifact_refs is missing or has no
        // children.
        if (l == null || l.size() < 1)
            return null;
        OcilArtifactReferenceCollection reflist = 
            new OcilArtifactReferenceCollection(l.size());
        try  {
            Iterator i = l.iterator();
            while (i.hasNext())  {
                Element eRef = (Element) i.next();
                if (eRef == null)
                    continue;
                OcilArtifactReference art = new  OcilArtifactReference(eRef);
                // The returned collection may be empty when refs exist but none are required.
                if (art.isRequired())  {
                    reflist.add(art);
                }
            }
        }  catch (Exception e)  {
        }
        return reflist;
    }


    /** Gets the result assigned to the current element's test
     * action.  This describes the result if the current element's
     * test action referenced in the choice is true.
     * @return String representation of the result(e.g., "pass"),
     * or null if no result element is present.
     */
    public String getResultValueText()  {
        Element eResult = XmlTools.getChildElement(element, "result");
        if (eResult == null)
            return null;
        return eResult.getTextTrim();
    }


    /** Gets the integer represenation of the result to 
     * be assigned when this action is executed.
     * @return The result value as mapped by OcilBenchmark.getResultValue,
     * -1 if no result element is present.
     */
    public int getResultValue()  {
        Element eResult = XmlTools.getChildElement(element, "result");
        if (eResult == null)
            return -1;
        // Unlike getResultValueText, this can throw if the result element has no text.
        return OcilBenchmark.getResultValue(eResult.getText().trim());
    }


    /** Gets the next test action to be used when executing the current
     * path.
     * @return Next test action
     */
    public OcilTestAction getNextTestAction()  {
        Element eRef = XmlTools.getChildElement(element, "test_action_ref");
        if (eRef == null)
            return null;
        String taId = eRef.getText();
        if (taId != null)
            taId = taId.trim();
        OcilBenchmark bm = OcilBenchmark.getLoadedBenchmark(this);
        if (bm == null) 
            return null;
        // The id is trimmed before lookup; a missing benchmark returns null like a missing
        // reference.
        return bm.getTestActionByReference(taId);
    }
            
}
