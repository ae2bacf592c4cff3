package melnenor.reporting.fo;

import java.util.Properties;

/**
 * This class defines a text block format that will be used to customize the look of a text block.
 */
public class TextBlockFormat
{
	/**
	 * Created lazily like PageFormat's table, and it also never keeps null values.
	 */
	private Properties properties;
	// Standard text block format properties	
	public static final String BLOCK_NAME="name";
	public static final String FONT_NAME="font-name";
	public static final String FONT_SIZE="font-size";
	public static final String FONT_WEIGHT="font-weight";
	public static final String FONT_STYLE="font-style";
	public static final String COLOR="color";
	public static final String TEXT_ALIGN="text-align";
	public static final String START_INDENT="start-indent";
	public static final String END_INDENT="end-indent";
	public static final String WHITE_SPACE_TREATMENT="white-space-treatment";
	public static final String WHITE_SPACE_COLLAPSE="white-space-collapse";
	public static final String LINEFEED_TREATMENT="linefeed-treatment";
	
	// Constructor
	public TextBlockFormat(String name)
	{
		set(BLOCK_NAME,name);
	}
	
	/**
	 * Sets a property value by name.
	 */
	public void set(String name,String value)
	{
		if (name==null) return;
		if (properties==null) properties=new Properties();
		// Null removes an existing key, so Builder.addTextBlock uses its default again.
		if (properties.containsKey(name))
		{
			if (value==null)
			{
				properties.remove(name);
			}
			else
			{
				properties.put(name,value);
			}
		}
		else
		{
			// Properties extends Hashtable and rejects null, so a null value for a new key is left
			// out.
			if (value!=null) properties.put(name, value);	
		}
	}
	
	/**
	 * Returns a property by name.
	 */
	public String get(String name)
	{
		// A null name returns null because Properties cannot look up null.
		if (name==null) return null;
		if (properties==null) return null;
		// getProperty returns only String values; the put() calls in this class store nothing
		// else.
		return properties.getProperty(name);
	}
	
}
