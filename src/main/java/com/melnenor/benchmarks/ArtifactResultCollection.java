package com.melnenor.benchmarks;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

import org.jdom.Element;

/**
 * Collection of ArtifactResult objects,
 * used to map from identifier(e.g., "ocil:binary:artifact:1")
 * to ArtifactResult instances(see get below)
 *
 * @see OcilArtifact
 */
public class ArtifactResultCollection extends Hashtable  {


    /** Parent Element to which newly created artifact results are attached.
    */
    Element parent;


    /** Constructor
     */
    public ArtifactResultCollection()  {
    }


    /** Constructor
     * @param initialCapacity The initial number of buckets.
     */
    public ArtifactResultCollection(int initialCapacity) {
        // Capacity counts hash buckets, not a maximum; the table grows past it.
        super(initialCapacity);
    }


    /** Assign this collection a parent element.  In general
     * created instances will have the same namespace as the parents.
     * @param p The parent element(e.g., "artifact_results") 
     * which should reference newly generated elements.
     */
    public void setParent(Element p)  { parent = p; }


    /** Get the parent Element associated with this class.  This
     * is also the parent Element to which new instanced will be attached.
     */
    public Element getParent() { return parent; }


    /** Get the ArtifactResult object associated with "identifier".
     * @param identifier Identifier of artifacts(e.g., "ocil:binary:artifact:1")
     */
    public ArtifactResult get(String identifier)  {
        // Hashtable rejects null keys, so null is answered here instead of throwing.
        if (identifier == null) return null;
        return (ArtifactResult) super.get(identifier);
    }


    /** Retrieves the first ArtifactResult with the referenced value passed in
     */
    public ArtifactResult getByReference(String reference, boolean ignoreCase)  {
        if (reference == null)
            return null;

        // Hashtable values have no defined order, so "first" match is arbitrary when several
        // results share a reference.
        Iterator i = values().iterator();
        while (i.hasNext())  {
            ArtifactResult ar = (ArtifactResult) i.next();
            if (ar == null)
                continue;

            String ref = ar.getReferencedValue();
            if (ref == null)
                continue;

            if (ignoreCase)  {
                if (ref.equalsIgnoreCase(reference))
                    return ar;
            } else  {
                if (ref.equals(reference))
                    return ar;
            }
        }
        return null;
    }


    /** Removes the instance value associated with "identifier".
     * @param identifier Identifier of instance(e.g., "ocil:binary:artifact:1")
     * @return True if the item's element was removed from its parent or no
     * item was found, false otherwise.
     */
    public boolean remove(String identifier)  {
        if (identifier == null) return false;
        ArtifactResult ar = get(identifier);
        // Returning true on a missing entry makes removal idempotent for callers.
        if (ar == null)  return true;
        if (super.containsKey(identifier))
            super.remove(identifier);
        // The map entry is already gone here, so a false return still means the result has left
        // this collection; only its element may remain in the document.
        OcilBenchmark bm = OcilBenchmark.getLoadedBenchmark(ar);
        if (bm == null) 
            return false;
        Element eAR = ar.getElement();
        if (eAR == null)
            return false;
        Element eParent = eAR.getParentElement();
        if (eParent != null)  {
            eParent.removeContent(eAR);
            return true;
        }
        return false;
    }
        

    /** Creates a new ArtifactResult with a generated identifier,
     * attaches it to the parent element and adds it to this collection.
     * @param type_code OcilArtifact.TYPE_BINARY, TYPE_TEXT or TYPE_REFERENCE
     * @return The new ArtifactResult, null if the type is not recognized
     */
    public ArtifactResult createArtifactResult(int type_code, String provider, String submitter) {
        String id = null;
        if (type_code == OcilArtifact.TYPE_BINARY)
            id = generateBinaryIdentifier();
        else if (type_code == OcilArtifact.TYPE_REFERENCE)
            id = generateReferenceIdentifier();
        else if (type_code == OcilArtifact.TYPE_TEXT)
            id = generateTextIdentifier();
        // Other codes produce no identifier and create nothing.
        if (id == null)
            return null;
        // A null parent gives a detached, namespace-free element that is still added to the
        // collection.
        ArtifactResult arf = new ArtifactResult(parent, id, type_code, provider, submitter);
        add(arf);
        return arf;
    }


    /** Adds the ArtifactResult object to this collection.
     * @param artifactResult ArtifactResult instance to be added
     */
    public void add(ArtifactResult artifactResult)  {
        if (artifactResult == null) return;
        // containsValue scans every entry, so adding costs linear time in the collection size.
        if (containsValue(artifactResult)) return;
        String id = artifactResult.getId();
        if (id == null) return;
        // An existing id is never replaced; the first result with that id is kept.
        if (containsKey(id)) return;
        put(id, artifactResult);
    }


    /** Generates a text identifier(e.g., "ocil:text:artifact:1")
     */
    public String generateTextIdentifier()  {
        int max = 0;
        Enumeration e = keys();
        while (e.hasMoreElements())  {
            String key = (String) e.nextElement();
            if (key == null)
                continue;
            // Limit 4 keeps any further colons in the index part, so "ocil:text:artifact:2:x"
            // fails to parse and is skipped.
            String[] p = key.split(":", 4);
            if (p == null || p.length < 4)
                continue;
            if (p[1] == null)
                continue;
            // Only keys with "text" in the second field count; ids of other types do not affect
            // the numbering.
            if (p[1].equals("text"))  {
                int index = toIntegerValue(p[3], -1);
                if (index > max)
                    max = index;
            }
        }
        // The next id is one past the highest index, e.g. keys ending 1 and 4 give
        // "ocil:text:artifact:5"; gaps are never reused.
        return (new StringBuffer("ocil:text:artifact:")).append(max+1).toString();
    }


    /** Generates a reference identifier(e.g., "ocil:reference:artifact:1")
     */
    public String generateReferenceIdentifier()  {
        int max = 0;
        Enumeration e = keys();
        while (e.hasMoreElements())  {
            String key = (String) e.nextElement();
            if (key == null)
                continue;
            String[] p = key.split(":", 4);
            if (p == null || p.length < 4)
                continue;
            if (p[1] == null)
                continue;
            if (p[1].equals("reference"))  {
                int index = toIntegerValue(p[3], -1);
                if (index > max)
                    max = index;
            }
        }
        return (new StringBuffer("ocil:reference:artifact:")).append(max+1).toString();
    }
            


    /** Generates a binary file identifier(e.g., "ocil:binary:artifact:1")
     */
    public String generateBinaryIdentifier()  {
        int max = 0;
        Enumeration e = keys();
        while (e.hasMoreElements())  {
            String key = (String) e.nextElement();
            if (key == null)
                continue;
            String[] p = key.split(":", 4);
            if (p == null || p.length < 4)
                continue;
            if (p[1] == null)
                continue;
            if (p[1].equals("binary"))  {
                int index = toIntegerValue(p[3], -1);
                if (index > max)
                    max = index;
            }
        }
        return (new StringBuffer("ocil:binary:artifact:")).append(max+1).toString();
    }
            

    /** Utility method: get integer value of this string,
     * returning def instead if this can't be converted to a number.
     */
    private static int toIntegerValue(String s, int def)  {
        if (s == null)
            return def;
        try  {
            // Non-numeric or out-of-int-range indexes fall back to def, which never beats the
            // starting max of 0.
            return Integer.parseInt(s);
        }  catch (Exception e)  {
            return def;
        }
    }


    /** Checks to see whether any instances in this collection
     * reference the reference passed in.
     * @param reference String corresponding to a file reference(e.g., "C:\foo.txt")
     * @return True if any artifacts reference this file, false otherwise
     */
    public boolean containsFileReference(String reference) {
        if (reference == null) 
            return false;
        Iterator i = values().iterator();
        while (i.hasNext())  {
            ArtifactResult arf = (ArtifactResult) i.next();
            if (arf == null)
                continue;
            // Only reference results are checked; comparison ignores case, so "C:\FOO.TXT" matches
            // "c:\foo.txt".
            if (arf.getType() != OcilArtifact.TYPE_REFERENCE)
                continue;
            String ref = arf.getReferencedValue();
            if (ref != null && ref.equalsIgnoreCase(reference))
                return true;
        }
        return false;
    }
}
