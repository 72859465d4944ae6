package com.adventnet.beans.utilbeans;

public  class Sort
{
   private Sort()
   {   }

  /** To sort the data in pluggable SortInterface pane */
  public static void quickSort(SortInterface  sort, int left, int right)
   {
	// Partitions the inclusive range left..right around the middle element and recurses on both
	// sides; SortInterface supplies comparison and swapping, so data is sorted in place. A range
	// of one element or none returns at once.
	int woTree = left;
        int stupid = right;

        if( right > left )
        {
            // Use the middle element as the pivot
            Object pivot = sort.elementAt( ( left + right) / 2 );
	    
	    for(;;)
		{ 
		while( ( woTree < right ) && sort.lt( sort.elementAt(woTree), pivot ) ) woTree++;
		while( ( stupid > left ) && sort.lt( pivot, sort.elementAt(stupid) ) ) stupid--;

                // Equal indices still swap and step past each other, so the loop always ends with
                // woTree > stupid.
                if( woTree <= stupid )
                {
                   sort.swap( woTree, stupid );
                    woTree++;
                    stupid--;
                }

                if( woTree > stupid )
                {
                    break;
                }
            } // end for

            // Elements up to stupid are not greater than the pivot and those from woTree are not
            // less, so each side is sorted separately.
            if( left < stupid )
            {
                quickSort( sort, left, stupid );
            }

            if( woTree < right )
            {
                quickSort( sort, woTree, right );
            }
        } // end if
    } // end quickSort()

} // end Sort
