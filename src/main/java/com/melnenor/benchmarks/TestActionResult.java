package com.melnenor.benchmarks;

import com.melnenor.utilities.XmlTools;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;

/**
 * Wraps a test action result element. artifactResults caches the artifact_results children, and
 * the add/remove methods update it and the XML together.
 */
public class TestActionResult extends OcilElement {
	private ArtifactResultCollection artifactResults;

	public TestActionResult(Element e) {
	    super(e);
	}

	/**
	 * Get the ID of the referenced test action.
	 * @return 
	 */
	public String getId() {
	    return XmlTools.getAttributeValue(element, "test_action_ref");
	}

	/**
	 * Finds out the result contained in this object as a type as defined in
	 * OcilResults.
	 * 
	 * @see OcilResults
	 * @return
	 */
	public int getResult() {
	    return OcilResults.getResultTypeValue(XmlTools.getAttributeValue(element, "result"));
	}

	public String getTimestamp() {
	    return XmlTools.getAttributeValue(element, "timestamp");
	}

	/**
	 * Returns a comma-separated list of the artifact results stored in this
	 * object, or an empty string if there are none.
	 *
	 * Text artifact results are not included.
	 * @return 
	 */
	public String listAttachments() {
	    ArtifactResultCollection arc = this.getArtifacts();
	    if (arc != null) {
	        ArrayList list = new ArrayList();
	        Iterator i = arc.values().iterator();
	        while (i.hasNext()) {
	            ArtifactResult ar = (ArtifactResult) i.next();

	            if (ar == null) continue;

	            if (ar.getType() == OcilArtifact.TYPE_TEXT)
					continue;

	            // Equal artifacts are joined once. For example, three distinct artifacts give "a,
	            // b, c".
	            if (!(list.contains(ar)))
					list.add(ar);
	        }

	        if (list.size() < 1)
	            return "";

	        StringBuilder sb = new StringBuilder();
	        Iterator i1 = list.iterator();
	        while (i1.hasNext()) {
	            ArtifactResult ar = (ArtifactResult) i1.next();
	            if (ar == null) continue;
	            sb.append(ar.toString());
	            // The separator goes only between entries, never after the last.
	            if (i1.hasNext())
					sb.append(", ");
	        }
	        return sb.toString();
	    }

	    return "";
	}

	/**
	 * Returns the collection of the referenced artifacts, or null if none
	 * were found.
	 *
	 * If a collection was already created, it is returned.
	 * @return 
	 */
	public ArtifactResultCollection getArtifacts() {
	    // Once built, the cache is returned as is. XML changes made outside this class are not
	    // seen.
	    if (this.artifactResults != null)
	        return this.artifactResults;

	    Element eTA = XmlTools.getChildElement(this.element, "artifact_results");
	    // No artifact_results child means null is returned.
	    if (eTA == null)
	        return this.artifactResults;

	    try {
	        List childList = eTA.getChildren();
	        // An empty artifact_results leaves the cache null, so every call re-reads the XML.
	        if (childList != null && childList.size() > 0) {
	            this.artifactResults = new ArtifactResultCollection(childList.size());
	            Iterator i = childList.iterator();
	            while (i.hasNext()) {
	                Element e = (Element) i.next();
	                if (e == null) continue;
	                ArtifactResult oa = new ArtifactResult(e);
	                this.artifactResults.add(oa);
	            }
	        }
	    } catch (Exception e) {
	    }

	    return this.artifactResults;
	}

	/**
	 * Adds a copy of the artifact with the specified identifier to this object.
	 * 
	 * @param identifier The artifact's unique identifier
	 * @return The ArtifactResult that was created locally, for manipulating
	 * regarding attachments and such.
	 */
	public ArtifactResult addArtifact (String identifier) {
	    if (identifier == null)
			return null;

	    // Get the master collection for this benchmark
	    OcilBenchmark bm = OcilBenchmark.getLoadedBenchmark(this);
	    if (bm == null)
			return null;

	    ArtifactResultCollection col = bm.getArtifactResults();
	    if (col == null)
			return null;

	    // An unknown identifier gives null here, and the overload then returns null.
	    ArtifactResult arf = col.get(identifier);
	    return this.addArtifact(arf);
	}

	/**
	 * Adds a copy of the specified artifact to this object.
	 * @param arf
	 * @return The ArtifactResult that was created locally, for manipulating.
	 */
	public ArtifactResult addArtifact (ArtifactResult arf) {
        if (arf == null)
			return null;

        if (element == null)
			return null;

        Element artifacts = XmlTools.getChildElement(element, "artifact_results");
        // The element is created on demand in the parent's namespace.
        if (artifacts == null) {
            // Create the <artifact_results> element
            artifacts = new Element("artifact_results", element.getNamespace());
            element.addContent(artifacts);
        }

        // myArf's element is attached, not arf's. A JDOM element can have only one parent.
        ArtifactResult myArf = arf.duplicate();
        
        // The cache is built from the XML first, so artifacts already held there stay listed.
        if (artifactResults == null)
            getArtifacts();
        if (artifactResults == null) {
            artifactResults = new ArtifactResultCollection();
        }

        artifactResults.setParent(element);

        // Add it to the local collection
        if (artifactResults.containsValue(myArf) == false) {
            Element eArf = myArf.getElement();
            if (eArf== null)
				return null;

            // The XML and the collection are updated together so they stay in step.
            artifacts.addContent(eArf);
            artifactResults.add(myArf);
            return myArf;
        }

        return null;
	}

	/**
	 * Removes the specified artifact result from this object.
	 * @param arf
	 */
	public void removeArtifact (ArtifactResult arf) {
        if (arf == null)
			return;

        this.removeArtifact(arf.getId());
	}

	/**
	 * Removes all references to the artifact result with the specified ID from
	 * this object.
	 * @param id
	 */
	public void removeArtifact (String id) {
        if (id == null)
			return;

        if (element == null)
			return;

        // Without a built cache, the XML is left untouched as well. Call getArtifacts first if it
        // must be cleaned.
        if (this.artifactResults == null)
			return;
        this.artifactResults.remove(id);

        Element artifacts = XmlTools.getChildElement(element, "artifact_results");
        if (artifacts != null) {
            List list = artifacts.getChildren();
            if (list == null)
				return;

            // Matches are collected first and removed afterwards. JDOM's getChildren list is live,
            // and removing while iterating it would break the iterator.
            ArrayList removeList = new ArrayList();
            Iterator i = list.iterator();
            while (i.hasNext()) {
                Element c = (Element) i.next();
                if (c == null) continue;
                // Children are matched by artifact_ref, so every entry with this ID is removed.
                String ref = XmlTools.getAttributeValue(c, "artifact_ref");
                if (ref != null) {
                    if (ref.equals(id))
						removeList.add(c);
                }
            }

            Iterator it = removeList.iterator();
            while (it.hasNext()) {
                Element c = (Element) it.next();
                if (c == null) continue;
                artifacts.removeContent(c);
            }

            return;
        }
	}

	/**
	 * Empties the cache and the artifact_results children but keeps that element. Resets the
	 * result to NOT_TESTED and leaves other attributes such as tag and timestamp.
	 */
	public void clear() {
	    if (artifactResults != null)
			artifactResults.clear();

	    Element artifacts = XmlTools.getChildElement(this.element, "artifact_results");
	    if (artifacts != null)
			artifacts.removeContent();

	    if (this.element != null)
			this.element.setAttribute("result", "NOT_TESTED");
	}

	/**
	 * Sets the "tag" attribute of this object, or removes it if the value is
	 * null.
	 * @param value 
	 */
	public void setTag (String value) {
	    if (this.element != null) {
	        if (value == null) {
	            this.element.removeAttribute("tag");
	        } else {
	            this.element.setAttribute("tag", value);
	        }
	    }
	}

	public String getTag() {
	    return XmlTools.getAttributeValue(this.element, "tag");
	}	
}
