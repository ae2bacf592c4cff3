package melnenor.application.ocil;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JList;
import javax.swing.plaf.basic.BasicComboBoxRenderer;

/***
 * This class renders the entries of the tag choice dropdown box, colouring each value
 * as Red, Blue, Yellow, Green, or Cyan.
 *
 */
public class TagChoiceRenderer extends BasicComboBoxRenderer {
	public Component getListCellRendererComponent (JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
		try {
			if (value != null) {
				// A non-String value throws here and is swallowed, and the renderer keeps the
				// previous entry's text and colours.
				String v = (String) value;
		    	setText(v);
		    	setHorizontalAlignment(CENTER);
		    	// The setters are called through super because this class turns its own
		    	// setBackground and setForeground into no-ops.
		    	super.setBackground(getBackground(v));
		    	super.setForeground(getForeground(v));
			}
		} catch (Exception e) {
			//Do nothing.
		}
		return this;
	}


//------------------------------------------------------------------------------------
    //Colours are only set through super in the renderer, so outside calls are ignored.
    public void setBackground(Color c) {}
    /**
     * These no-ops also stop the Swing look and feel from resetting selection colours, so a
     * selected entry keeps its tag colour.
     */
    public void setForeground(Color c) {}


//------------------------------------------------------------------------------------
	public static Color getBackground (String v) {
		// Null and unknown values get a white background.
		if (v == null) return Color.white;
		if(v.equals("1")) return Color.red;
		if(v.equals("2")) return Color.blue;
		if(v.equals("3")) return Color.yellow;
		if(v.equals("4")) return Color.green;
		if(v.equals("5")) return Color.cyan;
		return Color.white;
	}

    
//------------------------------------------------------------------------------------
	public static Color getForeground (String v) {
		// A null value also gets a white foreground, which matches its white background.
		if (v == null) return Color.white;
		if(v.equals("1")) return Color.white;
		if(v.equals("2")) return Color.white;
		if(v.equals("3")) return Color.darkGray;
		if(v.equals("4")) return Color.darkGray;
		if(v.equals("5")) return Color.darkGray;
		// Unknown values get dark gray text on the white background from getBackground.
		return Color.darkGray;
	}
}
