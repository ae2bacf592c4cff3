package com.melnenor.benchmarks;

import com.melnenor.utilities.XmlTools;

import java.util.List;

import org.jdom.Element;

/**
 * Represents an artifact result,  which is a user-submitted 
 * regarding an artifact; the artifact may be a text, binary file, or
 * reference.
 * 
 * ArtifactValueElement may be:
 * -binary_artifact_value: data
 * -text_artifact_value: data
 * -reference_artifact_value: reference.attribute("href")
 *
 * Type codes are OcilArtifact's TYPE_BINARY, TYPE_TEXT and TYPE_REFERENCE, or TYPE_ANY when
 * unknown.
 * @see OcilArtifact
 */
public class ArtifactResult extends OcilElement {


    /** Mapping from the ocil artifact value element name to
     * an integer type code (TYPE_ANY if null or not recognized).
     */
    public static int getResultType(String typeName) {
        // A null name maps to TYPE_ANY like any unrecognized name, so callers never need a separate
        // null check.
        if (typeName == null)
            return OcilArtifact.TYPE_ANY;
        // Matching ignores case, so "TEXT_ARTIFACT_VALUE" also yields TYPE_TEXT; getType relies on
        // this for names read from parsed elements.
        if (typeName.equalsIgnoreCase("text_artifact_value"))
            return OcilArtifact.TYPE_TEXT; 
        if (typeName.equalsIgnoreCase("reference_artifact_value"))
            return OcilArtifact.TYPE_REFERENCE; 
        if (typeName.equalsIgnoreCase("binary_artifact_value"))
            return OcilArtifact.TYPE_BINARY; 
        return OcilArtifact.TYPE_ANY;
    }


    /** Constructor
     * @param e Element which should be added to this instance.
     */
    public ArtifactResult(Element e)  {
        super(e);
    }


    /** Constructor.
     * Creates a OcilElement object, the corresponding ocil
     * element, and adds it to the Element passed in.
     * @param parent Element to which generated Element should be added.
     * @param identifier The corresponding artifact_result's "artifact_ref" value.
     * @param type Type code (OcilArtifact.TYPE_BINARY, TYPE_TEXT or TYPE_REFERENCE).
     * @param provider Value of child provider element
     * @param submitter Value of child name element
     * @see OcilArtifact
     */
    public ArtifactResult(Element parent, String identifier, int type,
        String provider, String submitter) {
        if (parent != null) {
            // Every element built here takes the parent's namespace, so the new result and its
            // children match the document they join.
            element = new Element("artifact_result", parent.getNamespace());
            // Only those three codes add a value element; any other code leaves no value child, so
            // getType later reports TYPE_ANY.
            if (type == OcilArtifact.TYPE_BINARY) {
                Element eValue = new Element("binary_artifact_value", parent.getNamespace());
                element.addContent(eValue);
            } else if (type == OcilArtifact.TYPE_TEXT) {
                Element eValue = new Element("text_artifact_value", parent.getNamespace());
                element.addContent(eValue);
            } else if (type == OcilArtifact.TYPE_REFERENCE) {
                Element eValue = new Element("reference_artifact_value", parent.getNamespace());
                element.addContent(eValue);
            }
            // The result is attached to the parent before its attributes and provider/submitter
            // children are added; later additions still land in the attached element.
            parent.addContent(element);
            if (identifier != null) 
                element.setAttribute("artifact_ref", identifier);

            // The timestamp is set fresh at construction time, so each new result carries its
            // creation time and not a caller-supplied one.
            element.setAttribute("timestamp", OcilBenchmark.currentTimestamp());
            Element eProv = new Element("provider", parent.getNamespace());
            if (provider != null)
                eProv.setText(provider.trim());
            element.addContent(eProv);

            Element eSubmitter = new Element("submitter", parent.getNamespace());
            element.addContent(eSubmitter);
            Element eName = new Element("name", parent.getNamespace());
            // A null submitter still yields submitter/name elements, just with no text.
            if (submitter != null)
                eName.setText(submitter.trim());
            eSubmitter.addContent(eName);
        } else  {
            // Without a parent the element is built in no namespace and stays detached; the caller
            // owns attaching it.
            element = new Element("artifact_result");
            if (type == OcilArtifact.TYPE_BINARY)  {
                Element eValue = new Element("binary_artifact_value");
                element.addContent(eValue);
            } else if (type == OcilArtifact.TYPE_TEXT)  {
                Element eValue = new Element("text_artifact_value");
                element.addContent(eValue);
            } else if (type == OcilArtifact.TYPE_REFERENCE)  {
                Element eValue = new Element("reference_artifact_value");
                element.addContent(eValue);
            }
            if (identifier != null) 
                element.setAttribute("artifact_ref", identifier);
            element.setAttribute("timestamp", OcilBenchmark.currentTimestamp());

            Element eProv = new Element("provider");
            if (provider != null)
                eProv.setText(provider.trim());
            element.addContent(eProv);

            Element eSubmitter = new Element("submitter");
            element.addContent(eSubmitter);
            Element eName = new Element("name");
            if (submitter != null)
                eName.setText(submitter.trim());
            eSubmitter.addContent(eName);
        }
    }
        

    /** Duplicates this ArtifactResult, keeping the artifact reference
     * and assigning a new timestamp.
     * @return duplicated ArtifactResult, null if this instance has no element
     */
    public ArtifactResult duplicate() {
        if (element == null)
            return null;
        Element e = new Element("artifact_result", element.getNamespace());
        // Only artifact_ref, timestamp and the value element are copied; provider and submitter
        // children are not carried into the duplicate.
        e.setAttribute("artifact_ref", XmlTools.getAttributeValue(element, "artifact_ref"));
        e.setAttribute("timestamp", OcilBenchmark.currentTimestamp());

        Element eAV = getArtifactValueElement();
        if (eAV != null)  {
            // The copy takes this element's namespace, not the source value element's, so a
            // mixed-namespace source is normalized.
            Element cpAV = new Element(eAV.getName(), element.getNamespace());
            e.addContent(cpAV);
            Element eData = XmlTools.getChildElement(eAV, "data");
            if (eData != null) {
                Element cpData = new Element("data", element.getNamespace());
                cpAV.addContent(cpData);
                // Data text is copied verbatim because base64 or user text may depend on its
                // whitespace.
                String cp = eData.getText(); // don't trim -- may be binary, whitespace significant!
                if (cp != null)
                    cpData.setText(cp);
            }  else  {
                Element eRef = XmlTools.getChildElement(eAV, "reference");
                if (eRef != null) {
                    Element cpRef = new Element("reference", element.getNamespace());
                    cpAV.addContent(cpRef);
                    String r = XmlTools.getAttributeValue(eRef, "href");
                    if (r != null)
                        cpRef.setAttribute("href", r);
                }
            }
        }
                    
        // The duplicate is not attached to any parent and not added to a collection; the caller
        // must do both.
        ArtifactResult arf = new ArtifactResult(e);
        return arf;
    }


    /**Get the artifact type(int)
     * @return OcilArtifact.TYPE_BINARY, TYPE_TEXT or TYPE_REFERENCE, or TYPE_ANY if unknown.
     */
    public int getType()  {
        // The type comes from the first child only, so the value element must stay the first child
        // of artifact_result.
        Element eValue = getArtifactValueElement();
        if (eValue == null)
            return OcilArtifact.TYPE_ANY;
        return getResultType(eValue.getName());
    }


    /** Gets the referenced value for reference(file references) artifacts
     * (e.g., "C:\foo.txt").
     * @return Returns the referenced file, "" if this is not a reference artifact
     * or no reference is present
     */
    public String getReferencedValue()  {
        // This looks up the reference value by name rather than by first child, so it can return a
        // reference even when getType would report another type.
        Element eValue = XmlTools.getChildElement(element, "reference_artifact_value");
        if (eValue == null)
            return "";
        Element eRef = XmlTools.getChildElement(eValue, "reference");
        if (eRef != null)
            return XmlTools.getAttributeValue(eRef, "href");
        return "";
    }
            
        
    /** Get the String name of the artifact type
     * (for example, "Reference" for TYPE_REFERENCE).
     */
    public String getTypeName()  {
        int t = getType();
        switch (t)  {
            case OcilArtifact.TYPE_REFERENCE:
                return "Reference"; // artifact value is a reference(file reference)
            case OcilArtifact.TYPE_TEXT: 
                return "Text";  // artifact value is text
            case OcilArtifact.TYPE_BINARY: 
                // A binary value is the base64-encoded data produced by setData.
                return "Embedded attachement";  // artifact value is embedded(BASE-64)
        }
        // Unknown types, including a missing value element, are reported as "Any".
        return "Any";
    }


    /** Gets the id(the artifact reference) for this instance.
     */
    public String getId()  {
        return XmlTools.getAttributeValue(element, "artifact_ref");
    }


    /** Gets the timestamp for this instance.
     */
    public String getTimestamp()  {
        return XmlTools.getAttributeValue(element, "timestamp");
    }


    /** Returns the referenced value for reference artifacts,
     * or the type name(e.g., "Reference") for other artifact types.
     */
    public String toString()  {
        // Non-reference results always fall through to the type name because getReferencedValue
        // returns "" for them.
        String v = getReferencedValue();
        if (v != null && v.length() > 0)
            return v;
        return getTypeName();
    }


    /** Gets the element that contains the artifact value.
     * May be:
     * -binary_artifact_value: data
     * -text_artifact_value: data
     * -reference_artifact_value: reference.href=REFERENCE
     */
    public Element getArtifactValueElement() {
        if (element == null)
            return null;
        // This returns the first child of any kind; the constructor always adds the value element
        // first, before provider and submitter.
        List l = element.getChildren();
        if (l == null || l.size() < 1)
            return null;
        // No name check is made, so a result without a value element returns its provider child
        // here.
        Element eValue = (Element) l.get(0);
        return eValue;
    }


    /** Gets the OcilArtifact instance that this ArtifactResult
     * corresponds to.
     * @return Instance of OcilArtifact - if null, could not find corresponding information,
     * most likely information not loaded or not consistent.
     */
    public OcilArtifact getMeta()  {
        // Null at any step means the benchmark or its artifact definitions are not loaded, not
        // that the id is invalid.
        OcilBenchmark bm = OcilBenchmark.getLoadedBenchmark(this);
        if (bm == null)
            return null;
        OcilArtifactCollection coll = bm.getArtifacts();
        if (coll == null)
            return null;
        return coll.get(getId());
    }


    /** Set this instance's data
     * @param data Array of bytes containing artifact data, may be null if calling method 
     * wishes to delete existing data.
     */
    public void setData(byte[] data)  {
        Element eValue = getArtifactValueElement();
        if (eValue == null)  {
            if (element == null)
                return;
            eValue = new Element("binary_artifact_value", element.getNamespace());
            // A value element appended after provider/submitter is not first, so getType still
            // reads the first child and the type check below can fail.
            element.addContent(eValue);
        }
        // Data is written only for binary results; on other types the call does nothing.
        if (getType() != OcilArtifact.TYPE_BINARY)
            return;
        Element eData = XmlTools.getChildElement(eValue, "data");
        if (eData == null)  {
            eData = new Element("data", element.getNamespace());
            eValue.addContent(eData);
        }
        // Null clears the data to empty text but keeps the data element.
        if (data == null)
            eData.setText("");
        else
            eData.setText(XmlTools.toBase64(data));
    }


    /** Set this instance's reference
     * @param reference The refererenced file, generally an HTTP or FTP address(e.g., "ftp://user@files.example/foo.txt")
     * or a file reference(e.g., "C:\foo.txt"), may be null if calling method wishes to delete existing data.
     */
    public void setReference(String reference) {
        Element eValue = getArtifactValueElement();
        if (eValue == null)  {
            if (element == null)
                return;
            eValue = new Element("reference_artifact_value", element.getNamespace());
            element.addContent(eValue);
        }
        // On a non-reference result the call is ignored, so a text or binary result is never
        // converted here.
        if (getType() != OcilArtifact.TYPE_REFERENCE)
            return;
        Element eData = XmlTools.getChildElement(eValue, "reference");
        if (eData == null)  {
            eData = new Element("reference", element.getNamespace());
            eValue.addContent(eData);
        }
        // Null stores an empty href, which getReferencedValue returns as "".
        if (reference == null)
            eData.setAttribute("href", "");
        else
            eData.setAttribute("href", reference.trim());
    }


    /** Set this instance's text
     * @param text Text associated with this artifact.
     */
    public void setText(String text) {
        Element eValue = getArtifactValueElement();
        if (eValue == null)  {
            if (element == null)
                return;
            eValue = new Element("text_artifact_value", element.getNamespace());
            element.addContent(eValue);
        }
        // Only text results accept text; other types are left unchanged.
        if (getType() != OcilArtifact.TYPE_TEXT)
            return;
        Element eData = XmlTools.getChildElement(eValue, "data");
        if (eData == null)  {
            eData = new Element("data", element.getNamespace());
            eValue.addContent(eData);
        }
        if (text == null)
            eData.setText("");
        else
            eData.setText(text.trim());
    }


    /** Get this instance's text(only applies to text artifacts)
     * @return The text described by this ArtifactResult, 
     * or null if not a text artifact or no data element found
     */
    public String getText()  {
        Element eValue = getArtifactValueElement();
        if (eValue == null)
            return null;
        if (getType() != OcilArtifact.TYPE_TEXT)
            return null;
        Element eData = XmlTools.getChildElement(eValue, "data");
        if (eData != null)
            return eData.getTextTrim();
        return null;
    }
}
