package com.melnenor.xml;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import javax.swing.table.AbstractTableModel;

import org.jdom.Element;

/**
 * Takes one
 * XML nodeList and uses it as data for a Table display. Columns may be
 * specified as either XPATH values or as attributes, which will list a
 * corresponding attribute in the node of that row. The underlying logic
 * handles both plain and conditional Xpath values.
 * 
 * <br>Conditional Xpaths currently supported:
 * <ul>
 * <li>% used for performing percentage calculations. To use, separate two fields (the numerator and denominator) with a comma. Example: <code>%misc/textual_alarms,misc/alarms_sent</code></li>
 * <li># used for counting the number of fields matched. To use, list the Xpath you want to count. Example: <code>#/proc/cpu</code></li>
 * <li>: used for combining two fields. To use, list two fields and separate them with a comma. Example: <code>:[proc/runningCPUTime],[proc/startTime]</code></li>
 * <li>! used for returning a value with a fallback. Name the target Xpath, followed by a comma and the text to show when the Xpath has no match. Example: <code>!connect/avail,DOWN</code></li>
 * <li>Default returned if no match found: " - - "<br>&nbsp;</li> 
 * </ul>
 */
public class XmlTableModel
   extends AbstractTableModel
{

   /**
    * version seal
    */
    static private final long serialVersionUID = 8262674860945158043L;

    /**
     * Internal data list
     */
    private ArrayList data;
    private ArrayList columns;
    private Hashtable sortAttributes;
    private Element parent;
    private int last_sort_column = -1;
    private boolean sort_ascending = true;

    

    /**
     * Constructor for an XmlTableModel
     */
    public XmlTableModel()
    {

    } // end ctor


	/**
	 * Constructor for an XmlTableModel
	 * @param columnCount Size of the column list, don't change this unless you know what you are doing!
	 */
	 public XmlTableModel(int columnCount)
	 {
		// This only presizes the list. The list stays empty until addColumn is called.
		if (columnCount > 0) {
			columns = new ArrayList(columnCount);
		} // end if
	 } // end ctor

    
    
    /**
     * Constructor for an XmlTableModel
     */
    public XmlTableModel(Element e)
    {
        populate(e);

    } // end ctor
    

    /**
     * Adds a new column to the model
     * @param xtc column to add; null and already added columns are ignored
     */
    public void addColumn(XmlTableColumn xtc)
    {
        if (xtc == null) {return;} // end if

        if (columns == null) {
            columns = new ArrayList();
        } // end if
        
        // contains uses equals, so a column equal to one already added is ignored.
        if (! columns.contains(xtc)) {
            columns.add(xtc);
        } // end if
        
    } // end addColumn method

    

    /**
     * Convenience method for retrieving the xpath for a column.
     * @return How we collect the data for a specific column. If the column list
     * isn't defined OR if there is a problem with the index, we return "@value".
     */
    public String getColumnXpath(int columnIndex) 
    {
        // A missing list, a bad index or a null entry all read as "@value", so getColumnCount's
        // single default column still resolves to a field.
        if (columns == null) {return "@value";} // end if
        if ((columnIndex < 0) || (columnIndex >= columns.size())) {return "@value";} // end if

        try {
            // Cast vector entry as XmlTableColumn, return entry's xpath
            XmlTableColumn xtc = (XmlTableColumn)columns.get(columnIndex);
            if (xtc == null) {
                 return "@value";
            } else {
            return xtc.getXpath();
            }// end if/else
        }
        
        catch (Exception e) {
            return "@value";
        }
        
    } // end getColumnXpath method

    

    /**
     * @return true if the column allows edits, false for everything else
     */      
    public boolean isCellEditable(int rowIndex, int columnIndex)
    {
        if (columns == null) {return false;} // end if
        if ((columnIndex < 0) || (columnIndex >= columns.size())) {return false;} // end if

        try {

            // Cast vector entry as XmlTableColumn
            XmlTableColumn xtc = (XmlTableColumn)columns.get(columnIndex);

            if (xtc == null) {return false;} // end if
            
            return xtc.allowsEdit();
        }
        
        catch (Exception e) {
            return false;
        }
        
    } // end isCellEditable method
    


    /**
     * @return int value of the column data type (see XmlTableColumn for column types)
     */
    public int getColumnDataType(int columnIndex)
    {
       // Any problem reads as DATA_TYPE_STRING, which sorts as text.
       if (columns == null) {return XmlTableColumn.DATA_TYPE_STRING;} // end if
       if ((columnIndex < 0) || (columnIndex >= columns.size())) {return XmlTableColumn.DATA_TYPE_STRING;} // end if

       try {
          // Cast vector entry as XmlTableColumn
          XmlTableColumn xtc = (XmlTableColumn)columns.get(columnIndex);
          if (xtc == null) {return XmlTableColumn.DATA_TYPE_STRING;} // end if
          return xtc.getDataType();
       }
       catch (Exception e) {
          return XmlTableColumn.DATA_TYPE_STRING;
       }
    } // end getColumnDataType method



    /**
     * Returns the root jdom Element node
     */
    public Element getRootElement()
    {
        return parent;
    
    } // end getRootElement method
    

    
    /**
     * Loads our data from the children of the given element
     */
    public void populate(Element e)
    {
        // The root is kept even when it is null, and getRootElement then returns null.
        parent = e;
        if (data == null) {data = new ArrayList();} // end if
        // The same list is reused and cleared, so a list passed in before is never aliased here.
        data.clear();
        if (e != null) {
            try {    
                // Get our child list
                List l = e.getChildren();
                if (l != null) {

                    // Walk the list to extract our children
                    Iterator i = l.iterator();
                    while (i.hasNext()) {
                        Element child = (Element)i.next();
                        if (child == null) {continue;} // end if
                        data.add(child);
                    } // end while
                } // end if
            }
        
            catch (Exception e2) {}
        } // end if
        fireTableDataChanged();
        return;
    } // end populate method


    
    /**
     * Loads our data from a pre-existing arrayList. Make sure the list is
     * a linear list of child entries. The benefit to using the populate(List)
     * over populate(Element) is that you don't have to have the children already
     * in a jdom structure, they only need to be subclasses of the jdom Element.
     */
    public void populate(List l)
    {
        if (data == null) {data = new ArrayList();} // end if
        data.clear();
        if (l != null) {
            try {        
                Iterator i = l.iterator();
                while (i.hasNext()) {
                    // A non-Element entry throws ClassCastException here, which stops the load at
                    // that point.
                    Element child = (Element)i.next();
                    if (child == null) {continue;} // end if
                    data.add(child);
                } // end while
            }
        
            catch (Exception e) {}
        } // end if
        fireTableDataChanged();
        return;
    } // end populate method



    /**
     * Clears all data
     */
    public void clear()
    {
        if (data != null) {
            data.clear();
        } // end if
        fireTableDataChanged();
        
    } // end clear method
    
    
    
    /**
     * Adds a new entry
     * @param e Entry to add
     */
    public void add(Element e)
    {
        if (data == null) {data = new ArrayList();} // end if
        data.add(e);
        // The event covers only the appended last index. A null element is accepted and stored.
        fireTableRowsInserted(data.size()-1, data.size()-1);
        
    } // end add method
    

    
    public int getRowCount()
    {
         if (data == null) {
             return 0;       
         } // end if

         return data.size();   
         
    } // end getRowCount method

    
    
    public int getColumnCount()
    {
       if (columns != null) {
            return columns.size();
       } // end if
       
       // With no columns defined, the table shows one column.
       return 1;
       
    } // end getColumnCount method
    

    
    /**
     * @param index location in our list of Elements
     * @return the Element located at 'index' pointer
     */     
    public Element getItem(int index)
    {
        if (data == null) {return null;} // end if
        if ((index < 0) || (index >= data.size())) {return null;} // end if
        return (Element)data.get(index);
        
    } // end getItem method


    
    /**
     * Does exactly as the title suggests!
     */
    public void removeItem(Element e)
    {
        // An element that is not found yields -1, which removeItem(int) ignores.
        removeItem(getIndexOfItem(e));
        
    } // end removeItem method
    


    /**
     * Does exactly as the title suggests!
     */
    public void removeItem(int index)
    {
        if (data == null) {return;} // end if
        // An out of range index is ignored with no event.
        if (index >= data.size()) {return;} // end if
        if (index < 0) {return;} // end if
        data.remove(index);
        fireTableRowsDeleted(index, index);
        
    } // end removeItem method
    


    /**
     * Convenience method for retrieving a list position, searching by value
     * @param xpath (path to the field to search against, may include attributes
     * @param value string value that should match the xpath for the returned position to be valid)
     * @return int value for the index in our arrayList of Elements that had the value that we searched
     * for. Note that this only finds one instance of the value, there may be multiple in your data
     * but this is intended for a certain type of search operation. When the
     * search is performed, case is very important because we are using the String
     * class equals() method on you value to its counterpart in the point in the data
     * the xpath points at.
     */ 
    public int getIndexOfItem(String xpath, String value)
    {
        if (xpath == null) {return -1;} // end if
        if (value == null) {return -1;} // end if
        if (data == null) {return -1;} // end if
        if (data.size() < 1) {return -1;} // end if
        
        try {
            String evalue = null;
            for (int i=0; i<data.size(); i++) {
                Element c = (Element)data.get(i);
                if (c == null) {continue;} // end if

                String field = xpath;
                int pos = field.indexOf("/");
                // Every segment but the last is descended into; the last segment names the field.
                // For example "a/b/c" reads attribute c of child b of child a.
                if (pos > -1) {
                    String[] parts = field.split("/");
                    if ((parts != null) && (parts.length > 1)) {
                        for (int k = 0; (c != null) && (k < parts.length - 1); k++) {
                            c = c.getChild(parts[k]);
                        } // end for
                        field = parts[parts.length - 1];
                    } // end if
                } // end if
                if (c == null) {continue;} // end if

                // The pseudo field "@value", matched in any case, compares the element's text
                // value instead of an attribute.
                if (field.equalsIgnoreCase("@value")) {
                    evalue = c.getValue();   
                } else {
                    evalue = c.getAttributeValue(field);
                } // end if
                
                if (evalue == null) {

                } else if (evalue.equals(value)) {
                    // Only the first match in row order is returned, and the comparison is case
                    // sensitive.
                    return i;
                } // end if
            } // end for
            
            return -1;
        }
        
        catch (Exception e2) {}
        return -1;
	    
    } // end getIndexOfItem method
    

    
    /**
     * Convenience method for retrieving a list position
     * @param e Element pointer
     * @return int value for the index in our arrayList of Elements that corresponds with our pointer,
     * note that we will continue to search until we reach the point in our list that we have tested
     * all of our elements --- if multiple elements match the lookup pointer to an element you'll
     * end up with the first one we found
     */        
    public int getIndexOfItem(Element e)
    {
        if (e == null) {return -1;} // end if
        if (data == null) {return -1;} // end if
        if (data.size() < 1) {return -1;} // end if
        
        try {
            for (int i=0; i<data.size(); i++) {
                Element c = (Element)data.get(i);
                if (c == null) {continue;} // end if
                // This relies on Element.equals, which JDOM does not override, so it looks for the
                // same instance rather than an equal copy.
                if (c.equals(e)) {return i;} // end if
            } // end for
            
            return -1;
        }
        
        catch (Exception e2) {}
        return -1;
        
    } // end getIndexOfItem method
    

    
    /**
     * Sets a custom column array attribute pair for sorting.
     * @param col data column that this entry applies to
     * @param attribute Xpath name of attribute to check when performing
     * comparisons
     */
    public void setColumnSortValue(int col, String attribute)
    {
        if (col < 0) {return;} // end if
        if (attribute == null) {return;} // end if
        
        try {
            if (sortAttributes == null) {sortAttributes = new Hashtable();} // end if
            // This replaces any earlier attribute for the same column.
            sortAttributes.put(new Integer(col), attribute);
        }
        
        catch (Exception e) {
            // Ignore
        }
        
    } // end setColumnSortValue method
    
    

    /**
     * Does a table quick sort on the sort attribute set for the column, or on the
     * column's xpath when none is set. Sorting the same column again reverses the order.
     */
    public void sort(int col)
    {
        if (data == null) {return;} // end if
        // Sorting the same column twice in a row flips the direction. Any other column starts
        // again in ascending order.
        if (last_sort_column == col) {
            sort_ascending = (sort_ascending == false);
        } else {
            sort_ascending = true;    
        } // end if/else
        last_sort_column = col;

        // Local var.
        String xpath = null;
        
        // Get sort value
        try {
            // A sort attribute set through setColumnSortValue takes precedence over the column's
            // own xpath.
            if ((sortAttributes != null) && (sortAttributes.size() > 0)) {
                xpath = (String)sortAttributes.get(new Integer(col));
            } // end if
        }
        
        catch (Exception e) {
            // Ignore
        }
        
        // Handle null sort pointers
        if (xpath == null) {
            xpath = getColumnXpath(col);
            if (xpath == null) {xpath = "@value";} // end if
        } // end if

        // Got to shuffle out items before processing (maximizes chances of best time performance here)
        shuffle();

        // Sort ascending first, then reverse the list if descending order was requested
        QuickSort(0, data.size()-1, xpath, this.getColumnDataType(col));

        // Swapping from both ends toward the middle reverses the list in place. An odd length
        // leaves the middle row where it is.
        if (! sort_ascending) {
            int j = data.size() - 1;
            for (int i = 0; i < j; i++, j--) {
                exch(i,j);
            } // end for
        } // end if
        
        fireTableDataChanged();

        
    } // end sort method
    

    
    /**
     * Used to properly shuffle our data list
     */
    private void shuffle()
    {
        if (data == null) {return;} // end if
        if (data.size() < 2) {return;} // end if

        int N = data.size();
        for (int i=0; i<N; i++) {
            // Each step picks r uniformly in [i, N-1], giving the Fisher-Yates shuffle. For
            // example, with N=5 and i=2, r is 2, 3 or 4.
            int r = i + (int) (Math.random() * (N-i));   // int between i and N-1
            exch(i, r);
        } // end for

    } // end shuffle method
    
    
        
    /**
     * Swaps two elements in our data list
     */
    private void exch(int l, int r)
    {
        Object tmp = data.get(l);
        data.set(l, data.get(r));
        data.set(r, tmp);
        
    } // end exch method

        
        
    /**
     * Recursive quick sort over the rows between i and j
     */
    private void QuickSort(int i, int j, String xpath, int dataType)
    {
        if (data == null) {return;} // end if
        if (data.size() < 1) {return;} // end if
        
        // This is a Hoare style partition. The returned q splits the range into [i, q] and [q + 1,
        // j], so q itself stays in the left half rather than being excluded.
        if (i < j) {
            int q = 0;
            
            if (dataType == XmlTableColumn.DATA_TYPE_NUMERIC) {
                q = NumericPartition(i,j,xpath, true);
                QuickSort(i,q,xpath,dataType);
                QuickSort(q+1,j,xpath,dataType);
            } else {
                q = Partition(i,j,xpath,true);
                QuickSort(i,q,xpath,dataType);
                QuickSort(q+1,j,xpath,dataType);
            } // end if/else
            
        } // end if

            
        
   } // end QuickSort method
   
   
   
    /**
     * Does text comparisons of values
     */
    private int Partition(int p, int r, String xpath, boolean asc)
    {          
        // Local var.
        String comp = null;
        Object tmp = null;

        // Pivot is the first value of the range
        String x = getValueAt(p, xpath);
        int i = (p-1);
        int j = (r+1);
        
        // Runs until the pointers cross
        while (true) {

            // Decrease pointer
            boolean found = false;
            do {
                j--;
                comp = getValueAt(j, xpath);
                // A null value stops either scan at once, so the row is treated as belonging on
                // whichever side that scan is filling.
                if (comp == null) {
                    found = true;
                } else if (asc == true) {
                    if (comp.compareTo(x) <= 0) {
                        found = true;    
                    } // end if
                } else {
                    if (comp.compareTo(x) >= 0) {
                        found = true;    
                    } // end if
                } // end if/else
            } while ((! found) && (j >= 0)); // end do/while
            
            // Increase pointer
            found = false;
            do {
                i++;
                comp = getValueAt(i, xpath);
                if (comp == null) {
                    found = true;
                } else if (asc == true) {
                    if (comp.compareTo(x) >= 0) {
                        found = true;    
                    } // end if
                } else {
                    if (comp.compareTo(x) <= 0) {
                        found = true;    
                    } // end if
                } // end if/else
            } while ((! found) && (i < data.size())); // end do/while
        
            // If lo/hi pointers meet, we're done here...
            if (i >= j) {
                // Every row in [p, j] now compares at or below the pivot, and every row in [j + 1,
                // r] compares at or above it.
                return j;
            } // end if
            
            // Data exchange
            tmp = data.get(i);
            data.set(i, data.get(j));
            data.set(j, tmp);
            
        } // end while

        
    } // end Partition method

    
    
    /**
     * Does numerical comparisons of values
     */
    private int NumericPartition(int p, int r, String xpath, boolean asc)
    {
          // Local var.
          double comp = -1;
          Object tmp = null;

          // Pivot is the first value of the range
          double x = getDoubleValue(p, xpath, 9.9999999E07);
          int i = (p-1);
          int j = (r+1);
          
          // Runs until the pointers cross
          while (true) {

             // Decrease pointer
             boolean found = false;
             do {
                 j--;
                 // This scan has no bounds check of its own. It relies on the pivot value still
                 // being inside the range to stop it.
                 comp = getDoubleValue(j, xpath, 9.9999999E07);
                 if (asc == true) {
                     found = (comp <= x);
                 } else {
                     found = (comp >= x);    
                } // end if/else
             } while (! found); // end do/while
             
             // Increase pointer
             found = false;
             do {
                 i++;
                 comp = getDoubleValue(i, xpath, 9.9999999E07);
                 if (asc == true) {
                     found = (comp >= x);
                 } else {
                     found = (comp <= x);    
                } // end if/else
             } while (! found); // end do/while
         
             // If lo/hi pointers meet, we're done here...
             if (i >= j) {
                 return j;
             } // end if
             
             // Data exchange
             tmp = data.get(i);
             data.set(i, data.get(j));
             data.set(j, tmp);
             
         } // end while

           
     } // end NumericPartition method
    

   
    /**
     * Executes an insertion sort with manual control. Namely: this means that you
     * should be cautious on your field choice and decide if this needs to be a numerical sort or alphabetical.
     */
    public void sort(int col, boolean asc)
    {
        if (data == null) {return;} // end if
        if (data.size() < 2) {return;} // end if
        // The column must fall within getColumnCount(), which is 1 when no columns are defined.
        if ((col < 0) || (col >= this.getColumnCount())) {return;} // end if
        
        try {
            ArrayList sorted = new ArrayList(data.size());
            // The first row seeds the result, and each later row is inserted before the first row
            // it strictly beats.
            sorted.add(data.get(0));

            for (int i=1; i<data.size(); i++) {
                String oldV = getRawValueAt(data,columns,i,col);
                if (oldV == null) {continue;} // end if
                
                boolean added = false;
                for (int j=0; j<sorted.size(); j++) {
                    String newV = getRawValueAt(sorted,columns,j,col);
                    if (newV == null) {continue;} // end if
                    if (asc) {
                        // Because the comparison is strict, a row equal to one already placed goes
                        // after it, so equal values keep their original order.
                        if (oldV.compareTo(newV) < 0) {
                            sorted.add(j, data.get(i));
                            added = true;
                            break;
                        } // end if
                    } else {
                        if (oldV.compareTo(newV) > 0) {
                            sorted.add(j, data.get(i));
                            added = true;
                            break;
                        } // end if
                    } // end if/else
                } // end for

                // If we couldn't find a place to 
                // insert the node, we just have to
                // add it to the END of the list...
                if (! added) {
                    // A row that beats nothing in the result goes to the end.
                    sorted.add(data.get(i));
                } // end if
                
            } // end for

            // The new list replaces data only after the whole pass succeeds. An exception leaves
            // the earlier order in place, although the change event still fires.
            data = sorted;
        }
        
        catch (Exception e) {
            // ignore
        }
        
        fireTableDataChanged();
        
    } // end sort method
    

   
    
    /**
     * Executes a numeric insertion sort with manual control.
     */
    public void numericSort(int col, boolean asc)
    {
        if (data == null) {return;} // end if
        if (data.size() < 2) {return;} // end if
        if ((col < 0) || (col >= this.getColumnCount())) {return;} // end if
        
        try {
            ArrayList sorted = new ArrayList(data.size());
            sorted.add(data.get(0));

            for (int i=1; i<data.size(); i++) {
                // Values are read through the static getValueAt, which takes each column's xpath
                // from its XmlTableColumn.
                String oldV = getValueAt(data,columns,i,col);
                if (oldV == null) {continue;} // end if
                // A value that will not parse as a number counts as -1, so in ascending order it
                // sorts ahead of the positive numbers.
                double oldDoubleValue = getDoubleValue(oldV,-1);
                
                boolean added = false;
                for (int j=0; j<sorted.size(); j++) {
                    String newV = getValueAt(sorted,columns,j,col);
                    if (newV == null) {continue;} // end if
                    double newDoubleValue = getDoubleValue(newV,-1);

                    if (asc) {
                        if (oldDoubleValue < newDoubleValue) {
                            sorted.add(j, data.get(i));
                            added = true;
                            break;
                        } // end if
                    } else {
                        if (oldDoubleValue > newDoubleValue) {
                            sorted.add(j, data.get(i));
                            added = true;
                            break;
                        } // end if
                    } // end if/else
                } // end for

                // If we couldn't find a place to 
                // insert the node, we just have to
                // add it to the END of the list...
                if (! added) {
                    sorted.add(data.get(i));
                } // end if
                
            } // end for

            data = sorted;
        }
        
        catch (Exception e) {
            // ignore
        }
        
        fireTableDataChanged();
        
    } // end numericSort method
    

    
    /**
     * @param row location in our list of Elements
     * @return double value for the element located at 'row' pointer, or def if there is none
     */        
    private double getDoubleValue(int row, String xpath, double def)
    {
         // Local var.
         double result = def;
         String value = null;
             
         // Check pointers
         if (data == null) {return result;} // end if
         if (data.size() < 1) {return result;} // end if
         if (xpath == null) {return result;} // end if
         if ((row >= 0) && (row < data.size())) {

             try {
                   // Read as the cell shows it, so computed fields such as "%a,b" sort too.
                   value = getValueAt(row, xpath);
                   if (value == null) {
                       return result;
                   } // end if
                   // A matched but non-numeric value throws here and falls back to def.
                   return Double.parseDouble(value);
                 }
                 
                 catch (Exception e2) {
                     // Ignore
                 }
             } // end if
             
             return result;
                
    } // end getDoubleValue method
    

    
    /**
     * @param s value to evaluate as a double
     * @return double value of 's', or def if it can't be parsed
     */        
    static private double getDoubleValue(String s, double def)
    {
    	// Local var.
    	double result = def;
        
    	// Check pointers
    	if (s == null) {return result;} // end if

    	try {
    		return Double.parseDouble(s);
    	}
    	
    	catch (Exception e) {
    		// Ignore exception for now, we'll return our fail mode when something breaks
    	}

    	return result;
               
    } // end getDoubleValue method

    
    /**
     * Searches our underlying Element list for a value matching our search
     * pointer and returns the index location in list where found
     * @param xpath Name of the specified attribute that we want to find the requested value of and compare against our value pointer
     * @param value string pointer representation of the value that we want to find in our list
     * @return index location of the first matching element instance, use the getItem call to retrieve it if its found
     */
    public int getItemIndex(String xpath, String value)
    {
        if (xpath == null) {return -1;} // end if
        if (value == null) {return -1;} // end if
        if (data == null) {return -1;} // end if
        if (data.size() < 1) {return -1;} // end if
        for (int i=0; i<data.size(); i++) {
            Element e = (Element)data.get(i);
            if (e == null) {continue;} // end if
            
            String field = xpath;
            int pos = field.indexOf("/");
            // Like getIndexOfItem, this walks every segment but the last. For example "a/b/c"
            // reads attribute c of a's child b.
            if (pos > -1) {
                String[] parts = field.split("/");
                if ((parts != null) && (parts.length > 1)) {
                    for (int j=0; (e != null) && (j<parts.length-1); j++) {
                        e = e.getChild(parts[j]);
                    } // end for
                    field = parts[parts.length - 1];
                } // end if
            } // end if
            // A missing intermediate child skips the row rather than ending the search.
            if (e == null) {continue;} // end if
                        
            String comp = null;
            if (field.equalsIgnoreCase("@value")) {
                comp = e.getValue();   
            } else {
                comp = e.getAttributeValue(field);
            } // end if
            
            if (comp == null) {

            } else if (comp.equals(value)) {
                return i;
            } // end if
            
        } // end for
        
        return -1;
        
    } // end getItemIndex method
    

   /**
    * Convenience method for retrieving the field for one of the columns
    * @param columnList The list of XmlTableColumn entries that defined the column fields
    * @param column The XmlTableColumn index
    * @return the xpath field that we want to sample for this column
    */
   public static String getXpath(ArrayList columnList, int column)
   {
      // This fallback is "name", while getColumnXpath falls back to "@value".
      if (columnList == null) {return "name";} // end if
      if ((column < 0) || (column >= columnList.size())) {return "name";} // end if

      try {
         // Cast vector entry as XmlTableColumn
         XmlTableColumn xtc = (XmlTableColumn)columnList.get(column);
         if (xtc == null) {return "name";} // end if
         return xtc.getXpath();
       }
       catch (Exception e) {
          return "name";
       }
    } // end getXpath method


    
   /**
    * Correctly formats an XML field for display
    * @return The raw value of the column's field; special symbols in the field are not evaluated
    */
    public static String getRawValueAt(ArrayList l, ArrayList columnList, int row, int column)
    {
        // Integrity
        if (l == null) {return "";} // end if
        if ((row < 0) || (row >= l.size())) {return "";} // end if

        // Get stuff
        Element e = (Element)l.get(row);
        String att = getXpath(columnList,column);
        // getXpath never returns null; it falls back to "name" for a bad list or index, so this
        // branch does not run in practice.
        if (att == null) {
            if (column == 0) {
                return e.getAttributeValue("name");
            } else {
                return "";
            } // end if/else
        } // end if
                        
        // The third argument false is passed to getFirstMatch, and the operator prefixes are never
        // interpreted here.
        String value = XmlAssistant.getFirstMatch(e, att, false);
        if (value == null) {return "";} // end if
        return value;

    } // end getRawValueAt method

    
   /**
    * Correctly formats an XML field for display
    * @param row Row or Element index
    * @param att Xpath pointer to the attribute that we want to display, note the special symbols in our data that may be mixed into this field for displaying computed or specially formatted values
    * @return The formatted value of the data
    */
    public String getValueAt(int row, String att)
    {
        // Integrity
        if (data == null) {return "";} // end if
        if ((row < 0) || (row >= data.size())) {return "";} // end if

        // Get stuff
        Element e = (Element)data.get(row);
        if (att == null) {return "";} // end if
                        
        String value = null;
        if (att.startsWith("%")) {

        	// Example '%/proc/cpu[attribute=runtime],/proc[attribute=startTime]

            // Split field types on comma
            att = att.substring(1);
            String[] parts = att.split(",");
            // A % field needs both a numerator and a denominator, and anything after a second
            // comma is ignored.
            if ((parts == null) || (parts.length <= 1)) {return "";} // end if

            try {
                // Top
                String v = XmlAssistant.getFirstMatch(e, parts[0]);
                if (v == null) {return " - - ";} // end if
                float t = Float.parseFloat(v);

                // Bottom
                v = XmlAssistant.getFirstMatch(e, parts[1]);
                if (v == null) {return " - - ";} // end if
                float b = Float.parseFloat(v);
                // A zero denominator shows the placeholder instead of an Infinity or NaN result.
                if (b == 0) {return " - - ";} // end if

                // Only t*100 is truncated to an int; the division by b stays in float. For example
                // t=3 and b=4 give 300/4.0, shown as "75.0", and t=1 and b=3 give "33.333332".
                return ""+((int)(t*100)/b);
            }

            catch (Exception ex) {
                return " - - ";
            }

        } else if (att.startsWith("#")) {

            // Example '#/proc/cpu[attribute=me]'
        	att = att.substring(1);
        	// The count replaces the field value entirely, so the null checks below do not apply
        	// to it.
        	int c = XmlAssistant.getChildCount(e, att);
        	return ""+c;

        } else if (att.startsWith(":")) {

            // Example ':[proc/runtime.value],[proc/starttime.value]'
        	att = att.substring(1);
        	// The limit of 2 keeps every comma after the first inside the right-hand path. For
        	// example "a,b,c" splits into "a" and "b,c".
        	String[] atts = att.split(",", 2);
        	if ((atts.length < 2) || (atts[0] == null) || (atts[1] == null)) {return "";} // end if

        	String li = XmlAssistant.getFirstMatch(e, atts[0]);
        	// A side with no match shows as "0", so a row with neither value shows "0/0".
        	if (li == null) li="0";

        	String ri = XmlAssistant.getFirstMatch(e, atts[1]);
        	if (ri == null) ri="0";

        	value = li + "/" + ri;

        } else {
            value = XmlAssistant.getFirstMatch(e, att);
	    } // end if
                        
        if (value == null) {return "";} // end if
        return value;

    } // end getValueAt method
    

    
   /**
    * Correctly formats an XML field for display
    * @return The formatted value of the data
    */
    public static String getValueAt(ArrayList l, ArrayList displayFields, int row, int column)
    {
        // Integrity
        if (l == null) {return "";} // end if
        if ((row < 0) || (row >= l.size())) {return "";} // end if

        // Get stuff
        Element e = (Element)l.get(row);
        if (displayFields == null) {
            // With no column list, column 0 shows the name attribute ("" when it has none) and
            // every other column shows "".
            if (column == 0) {return e.getAttributeValue("name", "");} // end if
            return "";
        } // end if
        if (column >= displayFields.size()) {return "";} // end if
        String att = getXpath(displayFields, column);
        if (att == null) {return "";} // end if
                        
        String value = null;
        if (att.startsWith("%")) {

       	    // Example '%%proc/cpu[attribute=runtime],/proc[attribute=startTime]

            // Split field types on comma (always 2 fields for this one)
            att = att.substring(1);
            String[] parts = att.split(",");
            if ((parts == null) || (parts.length <= 1)) { return "";} // end if

            try {
                // Top
                String v = XmlAssistant.getFirstMatch(e, parts[0]);
                if (v == null) {return " - - ";} // end if
                float t = Float.parseFloat(v);

                // Bottom
                v = XmlAssistant.getFirstMatch(e, parts[1]);
                if (v == null) {return " - - ";} // end if
                float b = Float.parseFloat(v);
                if (b == 0) {return " - - ";} // end if

                return ""+((int)(t*100)/b);
            }

            catch (Exception ex) {
                return " - - ";
            }

        } else if (att.startsWith("#")) {

            // Example '#/proc/cpu[attribute=me]'
        	att = att.substring(1);
        	int c = XmlAssistant.getChildCount(e, att);
        	return ""+c;

        } else if (att.startsWith(":")) {

            // Example ':[proc/runtime.value],[proc/starttime.value]'
        	att = att.substring(1);
        	String[] atts = att.split(",", 2);
        	if ((atts.length < 2) || (atts[0] == null) || (atts[1] == null)) { return "";} // end if

        	String li = XmlAssistant.getFirstMatch(e, atts[0]);
        	if (li == null) {li="0";} // end if

        	String ri = XmlAssistant.getFirstMatch(e, atts[1]);
        	if (ri == null) {ri="0";} // end if

        	value = li + "/" + ri;

        } else {
            value = XmlAssistant.getFirstMatch(e, att);
	    } // end if

        if (value == null) {return "";} // end if
        return value;

    } // end getValueAt method
    

    
   /**
    * Correctly formats an XML field for display
    * @return The formatted value of the data
    */
    public Object getValueAt(int row, int column)
    {
        // Integrity
        if (data == null) {return "";} // end if
        // A row outside the range shows " - - ", but a model with no data returns "".
        if ((row < 0) || (row >= data.size())) {return " - - ";} // end if

        // Get stuff
        Element e = (Element)data.get(row);
        String att = getColumnXpath(column);
        if (att == null) {return " - - ";} // end if
                        
        String value = null;
        if (att.startsWith("%")) {

        	// Example '%%proc/cpu[attribute=runtime],/proc[attribute=startTime]

            // Split field types on comma (always 2 fields for this one)
            att = att.substring(1);
            String[] parts = att.split(",");
            if ((parts == null) || (parts.length <= 1)) {return " - - ";} // end if

            try {
                // Top
                String v = XmlAssistant.getFirstMatch(e, parts[0]);
                if (v == null) {return " - - ";} // end if
                float t = Float.parseFloat(v);

                // Bottom
                v = XmlAssistant.getFirstMatch(e, parts[1]);
                if (v == null) {return " - - ";} // end if
                float b = Float.parseFloat(v);
                if (b == 0) {return " - - ";} // end if

                return ""+((int)(t*100)/b);
            }

            catch (Exception ex) {
                return " - - ";
            }

        } else if (att.startsWith("#")) {

            // Example '#/proc/cpu[attribute=me]'
        	att = att.substring(1);
        	int c = XmlAssistant.getChildCount(e, att);
        	return ""+c;

        } else if (att.startsWith(":")) {

            // Example ':[proc/runtime.value],[proc/starttime.value]'
        	att = att.substring(1);
        	String[] atts = att.split(",", 2);
        	if ((atts.length < 2) || (atts[0] == null) || (atts[1] == null)) {return "";} // end if

        	String li = XmlAssistant.getFirstMatch(e, atts[0]);
        	if (li == null) {li="0";} // end if

        	String ri = XmlAssistant.getFirstMatch(e, atts[1]);
        	if (ri == null) {ri="0";} // end if

        	value = li + "/" + ri;

        } else if (att.startsWith("!")) {

        	// Example '!connect/avail,DOWN' (the text after the comma is shown when nothing matches)
        	att = att.substring(1);
        	// The limit of 2 lets the fallback text contain commas. For example "!x,UP,DOWN" shows
        	// "UP,DOWN" when x has no match.
        	String[] parts = att.split(",", 2);
        	// A ! field with no comma shows the placeholder. An empty fallback after the comma is
        	// returned as the empty string.
        	if ((parts == null) || (parts.length != 2)) {return " - - ";} // end if
        	String v = XmlAssistant.getFirstMatch(e, parts[0]);
        	if (v == null) return parts[1];
            return v;

        } else {
        	value = XmlAssistant.getFirstMatch(e, att);
	    } // end if
                        
        if (value == null) {return " - - ";} // end if
        return value;

    } // end getValueAt method
    

    
} // end XmlTableModel class
