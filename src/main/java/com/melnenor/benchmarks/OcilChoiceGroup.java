/*
 * Read-only view over one choice group element, whose children named choice are its options. Each
 * method rescans the direct children on every call, matches the element name exactly, ignores
 * other children and caches nothing. A null group element makes every method return null, and an
 * exception during a scan returns what was collected so far, or null from getChoiceValue.
 */
package com.melnenor.benchmarks;

import com.melnenor.utilities.XmlTools;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;

public class OcilChoiceGroup
{
    private Element element;

    public OcilChoiceGroup(
        Element groupElement
    )
    {
        element = groupElement;
    }

    public String getId()
    {
        if (element == null) return null;
        return XmlTools.getAttributeValue(element, "id");
    }

    /**
     * Returns the live choice elements themselves in document order, so changes made through them
     * affect the tree.
     */
    public ArrayList getChoices()
    {
        if (element == null) return null;
        ArrayList choices = new ArrayList();

        try
        {
            List list = element.getChildren();
            if (list == null) return null;

            for (Iterator i = list.iterator(); i.hasNext(); )
            {
                Element e = (Element)i.next();
                if (e == null) continue;

                String name = e.getName();
                if (name == null) continue;
                if (name.equals("choice"))
                    choices.add(e);
            }

            return choices;
        } catch (Exception ex) { return choices; }
    }

    /**
     * Each value is the element's full text content, descendants included, trimmed. Positions line
     * up with getChoiceIdentifiers because both walk the same children in the same order.
     */
    public ArrayList getChoiceValues()
    {
        if (element == null) return null;
        ArrayList values = new ArrayList();

        try
        {
            List list = element.getChildren();
            if (list == null) return null;

            for (Iterator i = list.iterator(); i.hasNext(); )
            {
                Element e = (Element)i.next();
                if (e == null) continue;

                String name = e.getName();
                if (name == null) continue;
                if (name.equals("choice"))
                {
                    String v = e.getValue().trim();
                    values.add(v);
                }
            }

            return values;
        } catch (Exception ex) { return values; }
    }

    /**
     * A choice without an id attribute contributes whatever XmlTools.getAttributeValue returns,
     * possibly null, which keeps this list aligned with getChoiceValues.
     */
    public ArrayList getChoiceIdentifiers()
    {
        if (element == null) return null;
        ArrayList identifiers = new ArrayList();

        try
        {
            List list = element.getChildren();
            if (list == null) return null;

            for (Iterator i = list.iterator(); i.hasNext(); )
            {
                Element e = (Element)i.next();
                if (e == null) continue;

                String name = e.getName();
                if (name == null) continue;
                if (name.equals("choice"))
                {
                    String v = XmlTools.getAttributeValue(e, "id");
                    identifiers.add(v);
                }
            }

            return identifiers;
        } catch (Exception ex) { return identifiers; }

    }

    /**
     * Returns the trimmed value of the first choice whose id equals reference exactly, case
     * included. Choices without an id are skipped, and no match gives null.
     */
    public String getChoiceValue(
        String reference
    )
    {
        if (element == null) return null;
        if (reference == null) return null;

        try
        {
            List list = element.getChildren();
            if (list == null) return null;

            for (Iterator i = list.iterator(); i.hasNext(); )
            {
                Element e = (Element)i.next();
                if (e == null) continue;

                String name = e.getName();
                if (name == null) continue;
                if (name.equals("choice"))
                {
                    String v = XmlTools.getAttributeValue(e, "id");
                    if (v == null) continue;

                    if (v.equals(reference))
                        return e.getValue().trim();
                }
            }

            return null;
            
        } catch (Exception ex) { return null; }
    }
    
}
