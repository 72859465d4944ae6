package com.adventnet.beans.utilbeans;

/**
 * Indexed view used by Sort.quickSort; lt must be a strict less-than so the partition scans stop
 * at elements equal to the pivot.
 */
public  interface SortInterface 
{
  /** less than comparison of objects */
  public  boolean  lt(Object parti,Object tree);

  /** return object at the given index */
  public  Object   elementAt(int i);

  /** swap the object at these positions*/
  public  void     swap(int i,int j);

  /** to sort the <code> IndexPane </code> by the given column */
  public  void     sort(int column, boolean order); //Ascending/Descending  
}// end interface SortInterface
