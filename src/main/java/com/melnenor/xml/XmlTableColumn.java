/*
 * Holds the settings of one table column: a header name, an XPath expression, a data type code and
 * an edit flag. The constructor sets all four, and setters can change them later.
 */
package com.melnenor.xml;

public class XmlTableColumn
{
    /**
     * Data type codes kept in type; the setters accept any int without checking it against these.
     */
    public final static int DATA_TYPE_STRING = 0;
    public final static int DATA_TYPE_NUMERIC = 1;

    private String name = null;
    private String xpath = null;
    /**
     * The constructor always overwrites this default.
     */
    private int type = DATA_TYPE_STRING;
    private boolean editable = false;


    public XmlTableColumn (String headerName, String xpathExpression, int dataType, boolean allowEdit)
    {
        name = headerName;
        editable = allowEdit;
        type = dataType;
        xpath = xpathExpression;
    }

    //
    // Same as getHeaderName
    //
    public String toString ()
    {
        return (name);
    }

    public String getHeaderName ()
    {
        return (name);
    }

    public void setHeaderName (String headerName)
    {
        name = headerName;
    }

     public String getXpath ()
    {
        return (xpath);
    }

    public void setXpath (String xpathExpression)
    {
        xpath = xpathExpression;
    }

    public boolean allowsEdit ()
    {
        return (editable);
    }

    public void setEditable (boolean allowEdit)
    {
        editable = allowEdit;
    }

    public int getDataType ()
    {
        return (type);
    }

    public void setDataType (int dataType)
    {
        type = dataType;
    }

}
