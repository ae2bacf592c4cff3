package melnenor.application.ocil;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.table.DefaultTableModel;

/**
 * Two-column table model, document name and attached flag, backed by a raw list of
 * AttachmentListEntry objects that may be null until the first add.
 */
public class AttachmentListTableModel extends DefaultTableModel
{
  private ArrayList data;
  
  /**
   * Starting with column 1 and descending means a first sort(1) flips to ascending.
   */
  private int last_sort_column = 1;
  private boolean sort_ascending = false;
  
/**
 * Create empty AttachmentListTableModel
 */
public AttachmentListTableModel(){}

/**
 * @param items Initializes the ArrayList that defines the data in the table.
 * Each element in the ArrayList is an AttachmentListEntry instance
 */  
 public AttachmentListTableModel(ArrayList items)
  {
    data = items;
  }

/**
 * Clear the data from the model
 */ 
public void clear()
  {
    if(data != null)
      data.clear();

    fireTableDataChanged();
  }

/**
 * @param index The (0-based) index of the AttachmentListEntry to return
 * @return The AttachmentListEntry at the given index or null if index is out of bounds
 */  
public AttachmentListEntry getItem(int index)
  {
    // getRowCount returns 0 when data is null, so this check also guards a null list before
    // data.get.
    if(index >= this.getRowCount())
      return null;
    if(index < 0)
      return null;

    return (AttachmentListEntry)data.get(index);
  }

/**
 * @param item An AttachmentListEntry instance
 * @return The index of the given item or -1 if not found.
 */  
 public int getItemIndex(Object item)
  {
    if(data == null || data.size() < 1)
      return -1;

    for(int i = 0; i < data.size(); i++)
    {
      Object o = data.get(i);

      if(o == null)
        continue;

      if(o.equals(item))
        return i;
    }

    return -1;
  }

/**
 * @param item Adds the given item instance to the data in the AttachmentListTableModel
 */  
 public void addItem(AttachmentListEntry item)
  {
    if(item == null)
      return;

    if(data == null)
      data = new ArrayList();

    data.add(item);

    fireTableDataChanged();
  }

/**
 * @param index Removes the item at the given (0-based) index from the data in the AttachmentListTableModel
 * If the index is out of bounds, nothing happens
 */ 
 public void removeItem(int index)
  {
    if(data == null)
      return;

    if(index >= 0 && index < this.getRowCount())
      data.remove(index);
    else
      return;

    // Only the single removed row is reported, unlike the other mutators which refresh the whole
    // table.
    fireTableRowsDeleted(index, index);
  }

/**
 * @param item Removes the item at from the data in the AttachmentListTableModel
 * If the item is not contained, nothing happens.
 */   
     public void removeItem(Object item)
  {
    if(item == null)
      return;

    if(this.getRowCount() < 1)
      return;

    // Removal goes by equals, which for AttachmentListEntry is identity, so only the same instance
    // is removed.
    data.remove(item);

    fireTableDataChanged();
  }

/**
 * Implemented method from the TableModel interface which returns the number of columns for the data
 */   
     public int getColumnCount() { return 2; }

/**
 * Implemented method from the TableModel interface which returns the number of rows in the data.
 */    
     public int getRowCount() 
  {
    if(data == null)
      return 0;

    return data.size(); 
  }

/**
 * Implemented method from the TableModel interface which returns String.class.
 */    
   @Override
           public Class getColumnClass(int column) 
  { 
    // Every column reports String.
    return String.class;
  }

/**
 * @param column The (0-based) index of the column to retrieve the name from
 * @return "Referenced Document" if column = 0, else "Attached"
 */
    @Override
            public String getColumnName(int column)
  {
    if(column == 0)
      return "Referenced Document";
    else
      return "Attached";
  }

/**
 * @param row The (0-based) row index to retrieve the data from
 * @param column The (0-based) column index to retrieve the data from
 * @return The String value from the data stored at the given row and column index.
 */    
    @Override
            public Object getValueAt(int row, int column)
  {
    if(data == null)
      return null;

    if(column < 0 || column >= getColumnCount())
      return null;
    if(row < 0 || row >= getRowCount())
      return null;

    AttachmentListEntry entry = (AttachmentListEntry)data.get(row);

    if(column == 0)
    {
    	if(entry.artifact == null)
		  return "";
    	else
    	{
    		String ref = entry.artifact.getReferencedValue();
      
    		if(ref != null)
    		{
				File f = new File(ref);
		
				// Only the last path component is shown, so "dir/report.pdf" displays as
				// "report.pdf".
				return f.getName();
    		}
				
    		return "";
    	}
    }
    else
      return entry.attached + "";
  }

/**
 * Implemented method from the TableModel interface which always returns false.
 */    
    @Override
            public boolean isCellEditable(int row, int column) 
  { 
    return false; 
  }

/**
 * @param id The id String to compare against for selection
 * For an entry with a matching id, this method sets that entry's attached value to TRUE
 * If no entry matches the given id, nothing happens.
 */  
public void setSelected(String id)
  {
    // Only the first entry whose artifact id matches is marked; duplicates later in the list stay
    // unchanged.
    if(id == null)
      return;

    if(data == null || data.size() < 1)
      return;

    Iterator i = data.iterator();

    while(i.hasNext())
    {
      AttachmentListEntry e = (AttachmentListEntry)i.next();

      if(e == null)
        continue;
      else if(e.artifact == null)
        continue;
      else if(id.equals(e.artifact.getId()))
      {
        e.attached = true;
        fireTableDataChanged();
        return;
      }
    }
  }

/**
 * @param col The (0-based) index of the column to base the sort order from
 * @param ascending If true, sorting is performed in ascending order based on the String set,
 * if false, sorting is performed in descending order
 * Performs ascending or descending sort based on the given column data
 */    
   public void sort(int col, boolean ascending)
  {
    // Storing the inverse here makes sort(col) flip it back, leaving the requested direction in
    // effect.
    last_sort_column = col;
    //sort(col) toggles the order for the same column, so store the opposite sense
    sort_ascending = !ascending;

    sort(col);
  }

/**
 * @param col The (0-based) index of the column to base the sort order from
 * Performs an ascending order sort on the given column and toggles the order sense if the
 * same column is repeatedly selected
 */  
public void sort(int col)
  {
    if(data == null)
      return;

    if(last_sort_column == col)
      sort_ascending = !sort_ascending;
    else
      sort_ascending = true;

    last_sort_column = col;

    // Randomizing first keeps the quicksort from hitting its worst case on already ordered data.
    shuffle();
    // The list is always sorted ascending; a descending order is produced afterwards by reversing
    // it in place.
    QuickSort(0, data.size() - 1, col);  
    
    if(!sort_ascending)
    {
      for(int i = 0, j = data.size() - 1; i < j; i++, j--)
        exch(i, j);
    }

    fireTableDataChanged();
  }

/**
 * Randomizes the order of the data for sorting purposes
 */
  private void shuffle()
  {
    if(data == null)
      return;
    if(data.size() < 2)
      return;

    int N = data.size();

    for(int i = 0; i < N; i++)
    {
      // choose index uniformly in [i, N-1]
      int r = i + (int) (Math.random() * (N - i)); 
      exch(i, r);
    }
  }

  private void exch(int l, int r)
  {
    Object tmp = data.get(l);
    data.set(l, data.get(r));
    data.set(r, tmp);
  }

  /**
   * Hoare-style quicksort on the displayed column strings; the recursion uses q, not q - 1,
   * because the partition returns the last index of the left part.
   */
  private void QuickSort(int i, int j, int col)
  {
    if(data == null || data.size() < 1)
      return;

    if(i < j)
    {
      int q = Partition(i, j, col, true);

      QuickSort(i, q, col);

      QuickSort(q + 1, j, col);
    }
  }

  private int Partition(int p, int r, int col, boolean asc)
  {
    // The pivot is the value of the first row in the range.
    String x = (String)this.getValueAt(p, col);   //  x = A[p]
    int i = p - 1;
    int j = r + 1;

    Object tmp = null;
    boolean found = false;

    while(true)
    {
      found = false;

      do      //  repeat j = j - 1
      {
        j--;

        String comp = (String)this.getValueAt(j, col);

        // A null cell value stops the scan at that position, treating it as the stopping element.
        if(comp == null)
          found = true;
        else if(asc)
        {
          if(comp.compareTo(x) <= 0)   //  until A[j] <= x
            break;
        }
        else
        {
          if(comp.compareTo(x) >= 0)   //  until A[j] >= x
            break;
        }

        if(found || j < 0)
          break;

      }
      while(true);

      found = false;

      do    // repeat i = i + 1
      {
        i++;

        String comp = (String)this.getValueAt(i, col);

        if(comp == null)
          found = true;
        else if(asc)
        {
          if(comp.compareTo(x) >= 0)   //  until A[i] >= x
            break;
        }
        else
        {
          if(comp.compareTo(x) <= 0)   //  until A[i] <= x
            break;
        }


        if(found || i >= data.size())
          break;

      }
      while(true);

      // When the two scans cross, j splits the range into elements not above and not below the
      // pivot.
      if(i < j)
      {
        tmp = data.get(i);      //  exchange A[i] <-> A[j]
        data.set(i, data.get(j));
        data.set(j, tmp);
      }
      else
        return j;
    }
  }
}
