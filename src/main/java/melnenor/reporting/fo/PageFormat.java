package melnenor.reporting.fo;

import java.util.Hashtable;

/**
 * This class defines a page format that will be used to create a simple page for our report.
 */
public class PageFormat
{
	/**
	 * Created lazily on the first non-null set; null values are never stored.
	 */
	private Hashtable attributes;
	// Standard page format attributes
	public static final String MASTER_NAME="master-name";
	public static final String PAGE_HEIGHT="page-height";
	public static final String PAGE_WIDTH="page-width";
	public static final String MARGIN_TOP="margin-top";
	public static final String MARGIN_BOTTOM="margin-bottom";
	public static final String MARGIN_LEFT="margin-left";
	public static final String MARGIN_RIGHT="margin-right";
	
	// Constructor
	public PageFormat(String name)
	{
		// A null name stores nothing, so getMasterName() returns "letter".
		setAttributeValue(MASTER_NAME,name);
	}
	
	/**
	 * Returns the master name, or "letter" if no master name is specified.
	 */
	public String getMasterName()	
	{
		String value=getAttributeValue(MASTER_NAME);
		if (value==null)
		{
			return "letter";
		}
		else
		{
			return value;
		}
	}
	
	/**
	 * Returns the page height, or 11 inches if no page height is specified.
	 */
	public String getPageHeight()
	{
		String value=getAttributeValue(PAGE_HEIGHT);
		if (value==null)
		{
			return "11in";
		}
		else
		{
			return value;
		}		
	}
	
	/**
	 * Returns the page width, or 8.5 inches if no page width is specified.
	 */
	public String getPageWidth()
	{
		String value=getAttributeValue(PAGE_WIDTH);
		if (value==null)
		{
			return "8.5in";
		}
		else
		{
			return value;
		}					
	}
	
	/**
	 * Returns the top margin, or 0.6 inch by default.
	 */
	public String getMarginTop()
	{
		String value=getAttributeValue(MARGIN_TOP);
		if (value==null)
		{
			// Written as ".6in", which is the same length as "0.6in" used for the bottom margin.
			return ".6in";
		}
		else
		{
			return value;
		}		
	}
	
	/**
	 * Returns the bottom margin, or 0.6 inch by default.
	 */
	public String getMarginBottom()
	{
		String value=getAttributeValue(MARGIN_BOTTOM);
		if (value==null)
		{
			return "0.6in";
		}
		else
		{
			return value;
		}		
	}
	
	/**
	 * Returns the left margin, or 1 inch by default
	 */
	public String getMarginLeft()
	{
		String value=getAttributeValue(MARGIN_LEFT);
		if (value==null)
		{
			return "1in";
		}
		else
		{
			return value;
		}		
	}
	
	/**
	 * Returns the right margin, or 1 inch by default.
	 */
	public String getMarginRight()
	{
		String value=getAttributeValue(MARGIN_RIGHT);
		if (value==null)
		{
			return "1in";
		}
		else
		{
			return value;
		}
	}
	
	/**
	 * Sets an attribute value by name.
	 */
	public void setAttributeValue(String name,String value)
	{
		if (name==null) return;
		if (attributes==null) attributes=new Hashtable();
		// Setting null removes the key, so the getter falls back to its default; setting a
		// non-null value adds or replaces it.
		if (attributes.containsKey(name))
		{
			if (value==null)
			{
				attributes.remove(name);
			}
			else
			{
				attributes.put(name,value);
			}
		}
		else
		{
			if (value!=null) attributes.put(name, value);	
		}
	}
	
	/**
	 * Returns an attribute by name.
	 */
	public String getAttributeValue(String name)
	{
		if (attributes==null) return null;
		// Non-String values placed in the table directly would make this cast fail.
		return (String)attributes.get(name);
	}
	
}
