package com.melnenor.utilities;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.commons.lang.StringEscapeUtils;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.Namespace;
import org.jdom.input.SAXBuilder;
import org.jdom.output.DOMOutputter;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;
import org.jdom.xpath.XPath;

/** This class contains a number of useful XML methods. */
public class XmlTools {

	public static void main(String[] args) {		
		System.out.println("\nXML Tools.  Copyright 2011, Example Corp.");
	}
	
	public static String toBase64(byte b[]) {
		if (b == null) return "";
		return java.util.Base64.getEncoder().encodeToString(b);
	}

    /** Convert string into an XML-safe string (all odd chars converted into XML entities. */
    public static synchronized String toXmlSafeString(String s) {
            // Null input gives an empty string, never null, so callers can concatenate the result
            // directly.
            if (s == null) return "";
            
        	String x = StringEscapeUtils.escapeXml(s);
        	if (x == null) return "";
        	return x;
        
    }
    
    /** Convert an XML-safe sting into a human-readable string (XML entities converted back into normal chars. */
    public static synchronized String toHumanReadableString(String x) {
            // Null input gives an empty string, never null.
            if (x == null) return "";
            
        	String s = StringEscapeUtils.unescapeXml(x);
        	if (s == null) return "";
        	return s;
        
    }

    /** Return array list of all elements matching specified name in the tree of XML elements
     * starting at the root supplied.  This is a recursive method, it descends through all children
     * of the supplied root element.
     *
     * @param root           JDOM element of root
     * @param name           must be non-null, name of the child tag to find
     * @return               ArrayList of matching JDOM elements, null if root has no children
     */
    public static  ArrayList getDescendents(Element root, String name) {
        if (root == null) return null;
        if (name == null) return null;
        
        List l = root.getChildren();
        // A root with no children gives null rather than an empty list, so callers must check for
        // null as well as for empty.
        if (l == null || l.size() < 1) return null;    
        
        ArrayList list = new ArrayList();
        Iterator i = l.iterator();
        while (i.hasNext()) {
            Element e = (Element)i.next();
            if (e == null) continue;
            String childName = e.getName();
            if (childName == null) continue;
            if (childName.equals(name)) {
            	list.add(e);
            }
            // Recursion continues below a match too, so nested elements with the same name all
            // appear, parents before their children.
            ArrayList sublist = getDescendents(e, name);
            if (sublist != null && sublist.size() > 0) {
            	list.addAll(sublist);
            }
            
        }
        return list;
}    
    
    public static Element getChildElement(Element parent, String name) {
    	if (parent == null) return null;
    	if (name == null) return null;
    	if (name.length() < 1) return null;
    	
    	Element child = null;
    	try { 
        	Namespace ns = parent.getNamespace();
        	if (ns != null) {
        		// Tries the parent's namespace first, then falls back to a lookup with no
        		// namespace.
        		child = parent.getChild(name, ns);	
        	}
    		if (child == null) {
    			child = parent.getChild(name);
    		}    			
    	} catch (Exception e) { }

    	return child;
    }
    
    public static String getAttributeValue(Element parent, String name) {
    	if (parent == null) return null;
    	if (name == null) return null;
    	if (name.length() < 1) return null;
    	
    	String value = null;
    	try { 
        	Namespace ns = parent.getNamespace();
        	if (ns != null) {
        		// Same lookup order as getChildElement: the parent's namespace first, then no
        		// namespace.
        		value = parent.getAttributeValue(name, ns);	
        	}
    		if (value == null) {
    			value = parent.getAttributeValue(name);
    		}    	
    	} catch (Exception e) { }
    	
    	return value;
    }
    
    public static List getChildren(Element parent, String name) {
    	if (parent == null) return null;
    	if (name == null) return null;
    	if (name.length() < 1) return null;
    	
    	List list = null;
    	try { 
        	Namespace ns = parent.getNamespace();
        	if (ns != null) {
        		list = parent.getChildren(name, ns);	
        	}
    		// JDOM gives an empty list rather than null when nothing matches, so an empty list
    		// falls back to the lookup with no namespace too.
    		if (list == null || list.isEmpty()) {
    			list = parent.getChildren(name);
    		}    			
    	} catch (Exception e) { }
    	
    	return list;
    }
    
    /*
     *  Returns def if value is null, true if value is "yes" or "true"
     *  (case-insensitive), false otherwise.
     */
    public static boolean getBooleanValue(String v, boolean def) {
    	if (v == null) return def; 
    	
    	// Any string other than true or yes (case ignored) gives false, not def; def is returned
    	// only for null.
    	if (v.equalsIgnoreCase("true") || 
    		v.equalsIgnoreCase("yes") == true) {
     		
        	return true;
    	}
    
    	return false;
    }
    
    /** Creates a SAX builder that does not resolve external entities. */
    private static SAXBuilder createBuilder() {
    	// External entities are switched off on every builder, so parsed files cannot pull in
    	// outside content.
    	SAXBuilder builder = new SAXBuilder();
    	builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
    	builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    	return builder;
    }
    
    public static Document readXmlDocument(File docfile) {
    	if (docfile == null) return null;
    	if (!docfile.exists() || !docfile.isFile()) return null;
    	
    	try {
	    	SAXBuilder builder = createBuilder();
	        // The file is read as a file, so characters such as '#' or '%' in its path are kept;
	        // any parse or I/O failure gives null.
	        return builder.build(docfile);
    		
    	} catch (Exception e) { }
    	
    	return null;
    }
    
  	public static String documentToString(Document doc) {
  		if (doc == null) return null;
  		try {
  	        XMLOutputter writer = new XMLOutputter();
  	        writer.setFormat(Format.getPrettyFormat());
  	        return writer.outputString(doc);  	        		
  		} catch (Exception e) { return null; }
  	}
  	
	public static String elementToString(Element e) {
		if (e == null) return null;
		try {
	        XMLOutputter writer = new XMLOutputter();
	        writer.setFormat(Format.getPrettyFormat());
	        return writer.outputString(e);  	        		
		} catch (Exception ex) { return null; }
	}
	
  	public static boolean printElement(Element e, OutputStream out) {
  		if (e == null || out == null) return false;
  		try {
  	        XMLOutputter writer = new XMLOutputter();
  	        writer.setFormat(Format.getPrettyFormat());
  	        writer.output(e, out);
  	        return true;
  		} catch (Exception ex) { return false; }
  	}
  	
  	
    public static Document readXmlDocument(String filename) {
    	if (filename == null) return null;
    	
    	File docfile = new File(filename);
    	if (!docfile.exists() || !docfile.isFile()) return null;
    	
    	try {
	    	SAXBuilder builder = createBuilder();
	        return builder.build(docfile);
    		
    	} catch (Exception e) { }
    	
    	return null;
    }
    
    public synchronized static boolean writeXmlDocument(Element root, File dst) {
       	if (root == null) return false;
       	if (dst == null) return false;
       	FileOutputStream out = null;
    	try {
    		// The output file is created or truncated before serialization starts, so a failure
    		// partway through can leave it incomplete.
    		out = new FileOutputStream(dst);
            XMLOutputter writer = new XMLOutputter();
            Document xdoc = root.getDocument();
            // An element that is detached from any document gets wrapped in a new Document so it
            // can be written.
            if (xdoc == null) {
            	xdoc = new Document(root);
            }
            writer.setFormat(Format.getPrettyFormat());
            writer.output(xdoc, out);
            out.flush();
            out.close();  
            writer = null;
            out = null;
            return true;
    		
    	} catch (Exception e) {
    		e.printStackTrace();
    		try { if (out != null) out.close(); } catch (Exception ex) { }
    		return false;
    	}
    	
    	
    }

    public static Document createDocumentFromXmlString(String s) {
    	Document xdoc = null;
    	
        if (s == null || s.length() < 1) return null;
        
        try {
            // The string is encoded as UTF-8 bytes for the parser; malformed XML gives null.
            ByteArrayInputStream bais = new ByteArrayInputStream(s.getBytes("UTF-8"));
            SAXBuilder builder = createBuilder();
            xdoc = builder.build(bais);
            
        } catch (Exception e) { }
        
        return xdoc;
    }
    
    	
    public static boolean writeTransformedXml(File dst, Document doc, File xsl) {
    	if (dst == null || doc == null || xsl == null) return false;
    
    	try {
    	  //Setup XSLT
    	  TransformerFactory tFactory = TransformerFactory.newInstance();
    	  // The JDOM document is converted to DOM because the JAXP transformer takes a DOMSource.
    	  DOMOutputter outputter = new DOMOutputter();
    	  org.w3c.dom.Document domDocument = outputter.output(doc);
    	  Source xmlSource = new DOMSource(domDocument);
    	  // Given the file itself, the transformer opens and closes the stylesheet.
    	  StreamSource xsltSource = new StreamSource(xsl);

    	  //Setup output
    	  StreamResult xmlResult = new StreamResult(dst);

    	  //Do the transform
    	  Transformer transformer = tFactory.newTransformer(xsltSource);
    	  transformer.transform(xmlSource, xmlResult);
    	  
    	  return true;
    		
    	} catch (Exception e) { return false; }
    	
    }  
  	    	

  	public static String constructXPath(String att, String value) {
  	    // XPath 1.0 has no escaping, so switch quotes when the value holds an apostrophe
  	    String quote = (value != null && value.indexOf('\'') >= 0) ? "\"" : "\'";
  	    return "//*[@" + att + "=" + quote + value + quote + "]";
  	}
  	
  	public static Element findElementByAttribute(Document document, String attributeName, String attributeValue) {
  		if (document == null || attributeName == null || attributeValue == null) return null;
  		
  		// The search terms and the built XPath are printed to standard output on every call.
  		System.out.println("## Finding element ID (" + attributeName + "): " + attributeValue);
      	    
  		try {
  			Element root = document.getRootElement();
  		    
  	  	    String path = constructXPath(attributeName, attributeValue);
  	  	    System.out.println("## XPATH >>" + path + "<<");
  	  	    if (path == null) return null;
  		    
  	  	  // Only the first matching element in document order is returned; no match gives null.
  	  	  return (Element)XPath.selectSingleNode(root, path);
  			
  		} catch (Exception e) { e.printStackTrace(); return null; }
  		
  	}
  	
  	// Convert integer string to integer, return default if string is invalid
  	public static int getIntegerValue(String value, int def) {
  		if (value == null) return def;
  		try {
  			// Surrounding whitespace or an out-of-range number also fall back to def.
  			return Integer.parseInt(value);
  		} catch (Exception e) { return def; }
  		
  	}




}
