package com.melnenor.benchmarks;

import com.melnenor.utilities.XmlTools;

import java.util.Iterator;
import java.util.List;

import org.jdom.Element;

/**
 * OCIL generator element, generally attached below the root element
 * "ocil" within an OCIL file.
 */
public class Generator {

    
    /** Element above the generator.
     */
    private Element root;


    /** generator element corresponding to this class.
     */
    private Element element;


    /** Constructor
     * @param parent Parent element
     * @param e generator Element, null if doesn't exist.
     */
    public Generator(Element parent, Element e)   {
        element = e;
        root = parent;
    }


    /** Gets the first author with the name passed in
     * @param name The name to be matched to author elements
     * @return The first matching author element, null if no match
     */
    public Element getAuthor(String name)   {
        if (name == null || name.length() < 1)
            return null;
        if (element == null)
            return null;
        List l = element.getChildren();
        // Children are scanned in document order, so the first matching author wins when names
        // repeat.
        Iterator i = l.iterator();
        while (i.hasNext())  {
            Element e = (Element) i.next();
            if (e == null)
                continue;
            String eName = e.getName();
            if (eName == null || !eName.equals("author"))
                continue;
            Element n = XmlTools.getChildElement(e, "name");
            if (n == null)
                continue;
            String t = n.getText();
            if (t == null)
                continue;
            // Both names are trimmed and compared ignoring case, so " Ann" matches "ann".
            if (t.trim().equalsIgnoreCase(name.trim()))
                return e;
        }
        return null;
    }


    /** Gets all of the children with name "author"
     * @return The matching author elements.
     */
    public List getAuthors()   {
         return XmlTools.getChildren(element, "author");
    }


    /** Updates the author information for "name" 
     * (if "name" doesn't exist, a new author
     * with the following values is added).
     * @param name Required, must be non-null and non-zero length.
     * @param email Value to be stored in email child
     * @param location Value to be stored in organization child
     * @param position Value to be stored in position child
     * @param notes Value to be stored in notes child
     * @return Element modified or added, null if didn't succeed
     */
    public Element updateAuthor(String name, String email, String location, 
        String position, String notes)   {
        if (name == null || name.length() < 1)
            return null;
        if (element == null)  {
            if (root == null)
                return null;
            // A generator element already under root is reused before a new one is created,
            // avoiding duplicates.
            element = XmlTools.getChildElement(root, "generator");
            if (element == null)  {
                element = new Element("generator", root.getNamespace());
                root.addContent(element);
            }
        }
        Element author = getAuthor(name);
        if (author == null)  {
            author = new Element("author", element.getNamespace());
            element.addContent(author);
            Element eName = new Element("name", element.getNamespace());
            author.addContent(eName);
            // New authors store the trimmed name, which getAuthor matches.
            eName.setText(name.trim());
        }
            
        Element eMail = XmlTools.getChildElement(author, "email");
        if (email != null)  {
            if (eMail == null)  {
                eMail = new Element("email", element.getNamespace());
                author.addContent(eMail);
            }
            eMail.setText(email.trim());
        } else  {
            if (eMail != null)
                author.removeContent(eMail);
        }

        Element eOrg = XmlTools.getChildElement(author, "organization");
        // The location argument is stored under the organization child.
        if (location != null)  {
            if (eOrg == null)  {
                eOrg = new Element("organization", element.getNamespace());
                author.addContent(eOrg);
            }
            eOrg.setText(location.trim());
        } else  {
            if (eOrg != null)
                author.removeContent(eOrg);
        }

        Element ePos = XmlTools.getChildElement(author, "position");
        if (position != null)  {
            if (ePos == null)  {
                ePos = new Element("position", element.getNamespace());
                author.addContent(ePos);
            }
            ePos.setText(position.trim());
        } else  {
            if (ePos != null)
                author.removeContent(ePos);
        }

        Element eNotes = XmlTools.getChildElement(author, "notes");
        if (notes != null)  {
            if (eNotes == null)  {
                eNotes = new Element("notes", element.getNamespace());
                author.addContent(eNotes);
            }
            eNotes.setText(notes.trim());
        } else  {
            if (eNotes != null)
                author.removeContent(eNotes);
        }

        return author;
    }
}
