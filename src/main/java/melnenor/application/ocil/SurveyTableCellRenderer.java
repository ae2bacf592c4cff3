package melnenor.application.ocil;

import java.awt.Color;
import java.awt.Component;
import java.text.DecimalFormat;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Renders the survey table cells. The completion column is shown as a percentage and coloured by its score;
 * the other columns take the background of the column 2 renderer in the same row.
 *
 */
public class SurveyTableCellRenderer extends JLabel implements TableCellRenderer {
    
	/**
	 * Formats with at most one decimal place and no trailing zeros, so 87.5 shows as "87.5" and
	 * 100.0 as "100".
	 */
	DecimalFormat formatter = new DecimalFormat("#.#");

	private static final Color colorError = new Color(235, 180, 180);
	private static final Color colorWarning = new Color(235, 235, 140);
	private static final Color colorOk = new Color(180, 235, 180);

//-------------------------------------------------------------------------
	public Component getTableCellRendererComponent(JTable table, Object obj,
			boolean isSelected, boolean hasFocus, int row, int column) {

		try {
            setOpaque(true);
            //If a cell value exists:
			String value = null;
			if (obj instanceof String) value = (String) obj;
            if (value != null) {
            	//And if the cell is the completion column:
				if(column == 0) { try {
            		//Show the completion score as a percentage.
            		float thisCompletionScore = getFloatValue(value, 100);
            		setText(formatter.format(thisCompletionScore) + "% ");
                    
                    //Set the cell to have the specified background color.
                    if (isSelected) {
                        setBackground(table.getSelectionBackground());
                    } else {
	                    // Bands are 100 and above green, above 80 up to 100 yellow, and 80 or less
	                    // red. So 80.5 is yellow and 80.0 is red.
	                    if (thisCompletionScore >= 100.0f) {
	                		//If the completion is 100%, set the cell to green.
	                        setBackground(colorOk);
	                    } else if (thisCompletionScore > 80.0f) {
	                    	//If the completion is not 100%, but more than 80%, set the cell to yellow.
	                        setBackground(colorWarning);
	                    } else {
	                    	//If the completion is 80% or less, set the cell to red.
	                        setBackground(colorError);
	                    }
                    }
            	} catch (Exception e) {
            		//Do nothing
            	}
            	
            	//Set the completion cell to be right justified.
            	setHorizontalAlignment(RIGHT);
            	
            	//If the cell is any column other than the completion column:
            } else {
            	//Set the text of the cell to the value of the cell.
            	setText(value);
            	
                if (isSelected) {
                    setBackground(table.getSelectionBackground());
                } else {
                    // This cast expects column 2 to use this renderer class. Any exception here is
                    // swallowed by the outer catch, and the background is left as it was.
                    SurveyTableCellRenderer r = (SurveyTableCellRenderer) table.getCellRenderer(row, 2);
                    if (r != null) {
                    	//Use the background of the locator column's renderer for this row.
                        setBackground(r.getBackground());
                    }
                }
                if (column == 2) {
                	//If the column is the locator column, set the text of the locator cell to be right justified.
                	setHorizontalAlignment(RIGHT);
                } else if (column == 3) {
                	setHorizontalAlignment(RIGHT);
                } else {
                	//Other columns are left justified.
                	setHorizontalAlignment(LEFT);
                }
            }
            }
         }
         catch(Exception e) {
        	 //Do nothing
         }

		// One label instance is returned for every cell, so text, colour and alignment carry over
		// from the previous cell unless a branch sets them again.
		return this;
	}

	
//-------------------------------------------------------------------------
   private static float getFloatValue(String value, float defaultValue) {
    	if (value == null) return defaultValue;
    	try {
    		return Float.parseFloat(value);
    	} catch (Exception e) {
    		return defaultValue;
    	}
    	
   }
    
   
   /**
    * Always opaque, so the background set above is painted even if setOpaque is changed elsewhere.
    */
   public boolean isOpaque() {
       return true;
   }

}
