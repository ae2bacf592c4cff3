package com.melnenor.xml;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Iterator;
import java.util.List;

import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.jdom.Attribute;
import org.jdom.Content;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.Namespace;
import org.jdom.Text;
import org.jdom.input.SAXBuilder;
import org.jdom.output.DOMOutputter;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;
import org.jdom.xpath.XPath;

/**
 * The XmlAssistant class is a utility class that provides helpful
 * functions for working with JDOM XML documents.
 */
public class XmlAssistant
{

   public static void main (String[] args)
   {
      System.out.println ("\n  Copyright 2011 (c) Sample Vendor, Inc.  All rights reserved, and that kinda stuff.");
      System.out.println ("      For use with JDOM Documents (sold separately -- see www.jdom.org");
   }

   /**
    * Looks in the parent's namespace first, then falls back to no namespace, so both qualified and
    * unqualified children are found. Null or empty name gives null.
    */
   public static Element getChildElement (Element parent, String name)
   {
      //
      // Get desired child from parent element (parent.getChild(name)
      //
      if (parent == null)
        return null;

      if (name == null)
        return null;

      if (name.length () < 1)
         return null;

      Element child = null;
      try
      {
         Namespace ns = parent.getNamespace ();
         if (ns != null)
            child = parent.getChild (name, ns);

         if (child == null)
            child = parent.getChild (name);
      }
      catch (Exception ex)
         {}

    return (child);
   }

   /**
    * Tries the parent's namespace first, then no namespace. Any exception is swallowed and gives
    * null.
    */
   public static String getAttributeValue (Element parent, String name)
   {
     //
     // Get value of desired attribute from parent element
     // (parent.getAttributeValue(name))
     //
      if (parent == null)
         return (null);

      if (name == null)
         return (null);

      if (name.length () < 1)
         return (null);

      String value = null;
      try
      {
         Namespace ns = parent.getNamespace ();
         if (ns != null)
            value = parent.getAttributeValue (name, ns);

         if (value == null)
            value = parent.getAttributeValue (name);
      }
      catch (Exception ex)
         {}

      return (value);
   }

   /**
    * The namespaced lookup returns an empty list when nothing matches, not null, so the
    * unqualified fallback runs only if the first call returns null.
    */
   public static List getChildren (Element parent, String name)
   {
    //
    // Get list of all desired children from parent element
    // (parent.getChildren(name))
    //
      if (parent == null)
         return (null);

      if (name == null)
         return (null);

      if (name.length () < 1)
         return (null);

      List list = null;
      try
      {
         Namespace ns = parent.getNamespace ();
         if (ns != null)
            list = parent.getChildren (name, ns);

         if ((list == null) || list.isEmpty ())
            list = parent.getChildren (name);
      }
      catch (Exception ex)
         {}

      return (list);
   }

   /**
    * Any non-null value other than "true" or "yes" gives false, not def.
    */
   public static boolean getBooleanValue (String v, boolean def)
   {
      //
      // If boolean string is NULL, return the provided default
      // value -- def.  If it represents a valid boolean TRUE value,
      // return true.  Otherwise, return false.
      // Valid boolean values = "true", "yes" (not case sensitive)
      //
      if (v == null)
         return (def);

      if ((v.equalsIgnoreCase ("true")) || (v.equalsIgnoreCase ("yes")))
         return (true);

      return (false);
   }

   /**
    * External general and parameter entities are switched off before parsing. Missing files,
    * directories and parse failures all give null.
    */
   public static Document readXmlDocument (File docfile)
   {
    try
    {
      if ((docfile == null) || (!docfile.exists ()) || (!docfile.isFile ()))
         return (null);

      SAXBuilder builder = new SAXBuilder ();
      builder.setFeature ("http://xml.org/sax/features/external-general-entities", false);
      builder.setFeature ("http://xml.org/sax/features/external-parameter-entities", false);
      // The canonical path makes the URL absolute, so relative references inside the document
      // resolve against the file's own folder.
      URL src = new URL (new StringBuffer ("file:///").append (docfile.getCanonicalPath ()).toString ());
      return (builder.build (src));
    }
    catch (Exception e)
    {
      return (null);
    }
   }

    public static String documentToString (Document doc)
    {
        if (doc == null)
            return (null);

        try
        {
            XMLOutputter writer = new XMLOutputter ();
            writer.setFormat (Format.getPrettyFormat ());
            return (writer.outputString (doc));
        }
        catch (Exception x)
        {
            return (null);
        }
    }

    public static String elementToString (Element e)
    {
        if (e == null)
            return (null);

        try
        {
            XMLOutputter writer = new XMLOutputter ();
            writer.setFormat (Format.getPrettyFormat ());
            return (writer.outputString (e));
        }
        catch (Exception x)
        {
            return (null);
        }
    }

   public static Document readXmlDocument (String filename)
   {
      if (filename == null)
         return (null);

      File docfile = new File (filename);
      return (readXmlDocument (docfile));
   }

   /**
    * Synchronized so that two writers do not interleave within one process. An element without a
    * document gets a new one.
    */
   public synchronized static boolean writeXmlDocument (Element root, File dst)
   {
      //
      // Write specified Element to the specified dst file as an XML document.
      //
      // Returns TRUE if successful, FALSE otherwise.
      //
      if (root == null)
        return (false);

      if (dst == null)
        return (false);

      FileOutputStream out = null;
      try
      {
        out = new FileOutputStream (dst);
        XMLOutputter writer = new XMLOutputter ();

        //
        // Let's get the parent document associated with the Element, if available
        //
        Document xdoc = root.getDocument ();
        if (xdoc == null)
            xdoc = new Document (root);

        writer.setFormat (Format.getPrettyFormat ());
        writer.output (xdoc, out);
        out.flush ();
        out.close ();
        writer = null;
        out = null;
        return (true);
      }
      catch (Exception ex)
      {
        ex.printStackTrace ();
        try { if (out != null) out.close (); } catch (Exception ex2) {}
        return (false);
   }
    }

    /**
     * The string is encoded as UTF-8 bytes, so the parser reads it as UTF-8 unless the XML
     * declaration names another encoding.
     */
    public static Document createDocumentFromXmlString (String s)
    {
        if ((s == null) || (s.length () < 1))
            return (null);

        Document xdoc = null;
        try
        {
            ByteArrayInputStream bais = new ByteArrayInputStream (s.getBytes ("UTF-8"));
            SAXBuilder builder = new SAXBuilder ();
            builder.setFeature ("http://xml.org/sax/features/external-general-entities", false);
            builder.setFeature ("http://xml.org/sax/features/external-parameter-entities", false);
            xdoc = builder.build (bais);
        }
        catch (Exception ex)
        {
            xdoc = null;
        }

        return (xdoc);
    }

   /**
    * Performs an XSL transformation on the specified JDOM Document, using an XSLT stylesheet,
    * and writes the transformed XML data to the specified dst file.
    *
    * Returns TRUE if successful, FALSE otherwise.
    *
    */
   public static boolean writeTransformedXml (File dst, Document doc, File transform)
   {
      // The document is turned into DOM first because the JAXP transformer takes a DOM source, not
      // a JDOM one.
      if ((dst == null) || (doc == null) || (transform == null))
        return (false);

        try
        {
            TransformerFactory tFactory = TransformerFactory.newInstance ();
            DOMOutputter outputter = new DOMOutputter ();

            org.w3c.dom.Document domDocument = outputter.output (doc);
            Source xmlSource = new DOMSource (domDocument);

       // Given the file itself, the transformer opens and closes the stylesheet.
       StreamSource xsltSource = new StreamSource (transform);
       StreamResult xmlResult = new StreamResult (dst);
       Transformer transformer = tFactory.newTransformer (xsltSource);
       transformer.transform (xmlSource, xmlResult);
       return (true);
      }
      catch (Exception e)
      {
        return (false);
      }
    }

    /**
     * Prints the specified Element to an OutputStream
     * @return false if nothing was given or the output failed
     */
    public static boolean printElement (Element e, OutputStream out)
    {
        if ((e == null) || (out == null))
            return (false);

        try
        {
            XMLOutputter writer = new XMLOutputter ();
            writer.setFormat (Format.getPrettyFormat ());
            writer.output (e, out);
        }
        catch (Exception ex)
            {
                return (false);
            }

        return (true);
    }

    public static Document loadXmlDocument (File file)
    {
        if (file == null)
          return (null);

        if (!file.exists ())
          return (null);

        try
        {
            SAXBuilder builder = new SAXBuilder ();
            builder.setFeature ("http://xml.org/sax/features/external-general-entities", false);
            builder.setFeature ("http://xml.org/sax/features/external-parameter-entities", false);
        URL src = new URL (new StringBuffer ("file:///").append (file.getCanonicalPath ()).toString ());
        return (builder.build (src));
      }
        catch (Exception e)
        {
            return (null);
    }
    }

   /**
    * Accepts only a well-formed file whose root is named "xccdf_results" and whose namespace URI
    * contains "xccdf-tiger".
    */
   public static boolean isValidTigerDocument (File file)
   {
      //
      // This function checks to be sure that the document specified by the given File
      // object represents a valid Tigger XML document.  If so, then return TRUE.
      //
      // Otherwise, return FALSE.
      //
      //
      // If file to check is NULL, then return FALSE
      //
      if (file == null)
       return (false);

      //
      // If File does not represent a valid file, then return FALSE
      //
      if (!file.isFile ())
         return (false);

      //
      // Attempt to parse specified File as an XML Document
      //
      try
      {
         Document tigger = loadXmlDocument (file);
         if (tigger == null)
            return (false);

         //
         // If we be here, then file has a well formed XML document
         // Let's see if it looks like a Tigger results document --
         // check "xccdf_results" token for root element name
         //
         Element root = tigger.getRootElement ();
         if (root == null)
            return (false);

         String name = root.getName ();
         if (name == null)
            return (false);

         if (!name.equals ("xccdf_results"))
            return (false);

         //
         //  Now, let's ensure that root element's namespace is
         //  some form of Tigger XCCDF XML document
         //
         Namespace ns = root.getNamespace ();
         if (ns == null)
            return (false);

         String uri = ns.getURI ();
         if (uri == null)
            return (false);

         if (uri.indexOf ("xccdf-tiger") < 0)
            return (false);
    }
      catch (Exception e)
    {
         return (false);
      }

      return (true);
    }

   /**
    * The buffer is sized from available() and filled by one read(), so the result holds only what
    * that call returned. The bytes are decoded as UTF-8.
    */
   public synchronized static String getFileContents (File src)
   {
      if ((src == null) || (!src.isFile ()))
      {
           return (null);
    }

      String contents = null;
      BufferedInputStream bi = null;
        try
        {
         bi=new BufferedInputStream(new FileInputStream(src));
         int available = bi.available ();
            byte[] data=new byte[available];
            bi.read(data);
         bi.close ();
         contents = new String(data, "UTF-8");
        }
      catch (Exception e)
            {
               contents = null;
               try { if (bi != null) bi.close (); } catch (Exception ex) {}
            }

      return (contents);
    }

   /**
    * Same single available()/read() sizing as getFileContents, but the raw bytes are returned.
    */
   public synchronized static byte[] getRawFileContents (File src)
   {
      if ((src == null) || (!src.isFile ()))
         return (null);

      byte[] contents = null;
      BufferedInputStream bi = null;
        try
        {
         bi=new BufferedInputStream(new FileInputStream(src));
         int available = bi.available ();
            byte[] data=new byte[available];
            bi.read(data);
         bi.close ();
         contents = data;
        }
      catch (Exception e)
            {
               contents = null;
               try { if (bi != null) bi.close (); } catch (Exception ex) {}
            }


      return (contents);
   }

    /**
     * Formatted output of element
     */
    public static String getElementText (Element e)
    {
        if (e == null)
            return (null);

        try
        {
            XMLOutputter writer = new XMLOutputter ();
            writer.setFormat (Format.getPrettyFormat ());
            ByteArrayOutputStream out = new ByteArrayOutputStream ();
            writer.output (e, out);
            // The outputter writes UTF-8, so the bytes are decoded as UTF-8.
            return (new String (out.toByteArray (), "UTF-8"));
        }
        catch (Exception ex)
        {
            return (null);
        }
    }

    /**
     * Two spaces per level, so level 3 gives six spaces.
     */
    private static String makePadding (int amt)
    {
        String pad = "";
        for (int i=0; i<amt; i++)
            pad = pad + "  ";

        return (pad);
    }

    /**
     * Each element becomes a " + name:" line, followed by one "   - name = value" line per
     * attribute. Children are added recursively one level deeper, each after a blank line. If an
     * exception occurs, the text built so far is returned.
     */
    public static String toFormattedText (Element e, int level)
    {
        if (e == null)
            return (null);

        String formatted = "";
        try
        {
            //
            // Create line header for this level
            formatted = formatted + makePadding (level) + " + " + e.getName () + ":\n";

            //
            // Add each attribute text to output
            //
            List att = e.getAttributes ();
            if ((att != null) && (att.size () > 0))
            {
          Iterator i = att.iterator ();
          while (i.hasNext ())
          {
                    Attribute a = (Attribute) i.next ();
                    if (a == null)
                       continue;

                    formatted = formatted + makePadding (level) + "   - " + a.getName () + " = " + a.getValue () + "\n";
          }
            }

            //
            // Now, let's process any children
            //
            List children = e.getChildren ();
            if ((children != null) && (children.size () > 0))
            {
                Iterator i = children.iterator ();
                while (i.hasNext ())
                {
                    Element c = (Element) i.next ();
                    if (c == null)
                        continue;

                    formatted = formatted + "\n" + toFormattedText (c, level+1);
            }
            }
        }
        catch (Exception ex)
              {
              }

        return (formatted);
    }

   /**
    * Decodes every attribute value and text node under root in place, so '+' becomes a space and
    * %XX sequences are decoded as UTF-8. Comments and CDATA are left as they are.
    */
   public static Element dereferenceUrlEncodings (Element root)
   {
      if (root == null)
         return (null);

      try
      {
         Iterator i = root.getDescendants ();
         while (i.hasNext ())
         {
            Content content = (Content) i.next ();
            if (content == null)
               continue;

            // Matches the exact class name only. Subclasses of Element or Text fail this test and
            // are left undecoded.
            if (content.getClass ().getName ().equalsIgnoreCase ("org.jdom.element"))
            {
               Element e = (Element) content;
               List attributeList = e.getAttributes ();
               if ((attributeList != null) && (attributeList.size () > 0))
               {
                  Iterator attributes = attributeList.iterator ();
                  while (attributes.hasNext ())
                  {
                     Attribute att = (Attribute) attributes.next ();
                     if (att == null)
                        continue;

                     att.setValue (URLDecoder.decode (att.getValue (), "UTF-8"));
                  }
               }
            }
            else if (content.getClass ().getName ().equalsIgnoreCase ("org.jdom.text"))
            {
               Text t = (Text) content;
               t.setText (URLDecoder.decode (t.getText (), "UTF-8"));
            }
         }
      }
      catch (Exception ex)
              {
                 // An undecodable value, such as a '%' not followed by two hex digits, fails the call.
                 return (null);
              }

      return (root);
   }

   public static int getChildCount (Element element, String xpath)
   {
      if ((element == null) || (xpath == null))
         return 0;

        try
        {
         List list = XPath.selectNodes (element, xpath);
         if (list == null)
            return (0);

         return (list.size ());
        }
      catch (Exception ex)
            {
         ex.printStackTrace ();
               return (0);
            }
      }

   public static String getXpathValue (Element element, String xpath)
   {
      if ((element == null) || (xpath == null))
         return (null);

      //
      // Handle the "ip::" prefix first
      //
      boolean ip_convert = false;
      if (xpath.startsWith ("ip::"))
      {
         ip_convert = true;
         xpath = xpath.substring (4);
      }

      //
      // Now, time to parse out the xpath of interest
      //
      String[] parts = xpath.split ("/");
      // Given "a/b/id", the code walks children a and b and then reads attribute "id".
      int count = parts.length-1;
      for (int i=0; i<count; i++)
      {
         element = element.getChild (parts[i]);
         if (element == null)
            return (null);
      }

      //
      // If we hit this stmt, then process last element in Xpath -- the attribute request
      //
      String att = parts[count];
      String value = null;
      if (att.equals ("@value"))
         value = element.getValue ();
      else if (att.equals ("@"))
         value = element.getName ();
      else
         value = element.getAttributeValue (att);

      //
      // Now, if ip_convert == true, convert value string to dotted-style IP address value
      //
      if (ip_convert)
         value = NetworkAssistant.displayAddress (value);

      return (value);
   }

    public static String getFirstMatch (Element e, String xlist)
    {
      return (getFirstMatch (e, xlist, true));
    }

    /**
     * Tries each comma-separated path in order and returns the first non-null value. An "ip::"
     * prefix applies only to its own clause.
     */
    public static String getFirstMatch (Element e, String xlist, boolean doIpConvert)
    {
        //
        // This method returns the first match of the given Element that
        // matches the comma separated XPath expressions provided in xlist.
        //
        if ((e == null) || (xlist == null))
            return (null);


      String[] xpaths = xlist.split (",");
      String value = null;
      boolean ip_convert = false;
      for (int i=0; i<xpaths.length; i++)
      {
         if (xpaths[i] == null)
            continue;

         if (xpaths[i].startsWith ("ip::"))
         {
            // A bare "ip::" is passed on unchanged, so getXpathValue then strips it and looks up
            // an empty attribute name.
            if (xpaths[i].length () > 4)
            {
               ip_convert = true;
               xpaths[i] = xpaths[i].substring (4);
            }
            else
               ip_convert = false;
         }
         else
            ip_convert = false;   // needed for addresses in succeeding clauses

         value = getXpathValue (e, xpaths[i]);
         if (value != null)
         {
           if (doIpConvert && ip_convert)
              return (NetworkAssistant.displayAddress (value));

           return (value);
                     }
      }

      return (null);
    }

   /**
    * Gives def for null or unparsable input, including overflow.
    */
   public static long getLongValue (String v, long def)
   {
      if (v == null)
         return (def);

      try
      {
         return (Long.parseLong (v));
      }
      catch (Exception e)
            {
               return (def);
         }
         }

   public static float getFloatValue (String v, float def)
   {
      if (v == null)
         return (def);

      try
      {
         return (Float.parseFloat (v));
      }
      catch (Exception e)
            {
               return (def);
         }
   }

   public static int getIntValue (String v, int def)
   {
      if (v == null)
         return (def);

      try
      {
         return (Integer.parseInt (v));
      }
      catch (Exception e)
      {
         return (def);
      }
   }
}
