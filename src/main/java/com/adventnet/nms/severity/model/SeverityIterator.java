package com.adventnet.nms.severity.model;

import com.adventnet.nms.severity.exception.SeverityException;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * An Iterator for iterating over the Severity Configuration
 * The Rows that constitute the model configuration is given
 * as an Input to this class which will present the same in a queriable fashion
 */
public class SeverityIterator implements Serializable
{
	private static Logger logger = Logger.getLogger(SeverityIterator.class.getName());

	private Row currentSeverityNode = null;
	private int currentSeverityNodeIndex = 0;
	private DataObject dataObject = null;
	private List severityNodeList = null;

	/**
	 * Constructor.
	 * @param dObject - DataObject which has all the SeverityNodes configured.
	 */
	public SeverityIterator(DataObject dObject) throws SeverityException
	{
		this.dataObject = dObject;
		// The list keeps the order in which the DataObject holds the rows; the lowest and highest
		// lookups assume the caller's query sorted them by SEVERITYVALUE ascending.
		this.severityNodeList = this.getSeverityNodeList(this.dataObject);

		// On an empty list the current node stays null at index 0, and every move call then throws
		// IndexOutOfBoundsException from List.get.
		if(this.severityNodeList.size() > 0)
		{
			currentSeverityNodeIndex = 0;
			this.currentSeverityNode = (Row)severityNodeList.get(this.currentSeverityNodeIndex);
		}
	}

	/**
	 * Returns the current node
	 * @return Row
	 */
	public Row getCurrentSeverityNode()
	{
		logger.log(Level.FINEST, "Going to return : {0}",this.currentSeverityNode);
		return this.currentSeverityNode;
	}

	/**
	 * This methods fetches the prevoius node of the current node
	 * and make this node as the current node.  The same is returned
	 * by this method.
	 * @return the previous severity node for the current node
	 */
	public Row getPreviousSeverityNode()
	{
		int tempInt = this.currentSeverityNodeIndex;
		logger.log(Level.FINEST, "getPreviousSeverityNode() called.");

		// There is no bounds check, so stepping back from index 0 throws
		// IndexOutOfBoundsException. Call hasPrevious() first.
		--tempInt;

		this.currentSeverityNode = (Row)severityNodeList.get(tempInt);
		this.currentSeverityNodeIndex = tempInt;

		logger.log(Level.FINEST, "getPreviousSeverityNode() : Going to return SeverityNode : {0}",this.currentSeverityNode);

		return this.currentSeverityNode;
	}

	/**
	 * This methods fetches the previous nth node of the current node
	 * and makes it the current node.
	 * @param previousIndex
	 * @return the nth previous SeverityNode Row object
	 */
	public Row getPreviousSeverityNode(int previousIndex)
	{
		if(previousIndex < 0)
		{
			throw new IllegalArgumentException("Invalid argument.  Negative input is not allowed : "+previousIndex);
		}
		int tempInt = this.currentSeverityNodeIndex;

		logger.log(Level.FINEST, "getPreviousSeverityNode() called for nth node : {0}",new Integer(previousIndex));

		// A count of 0 leaves the position unchanged and re-reads the current row. If it passes
		// the start, for example 2 steps back from index 1 gives -1, the call throws
		// IndexOutOfBoundsException.
		tempInt -= previousIndex;
		// The index is read before the assignment below, so a failed get leaves both the current
		// node and the index unchanged.
		this.currentSeverityNode = (Row)severityNodeList.get(tempInt);
		this.currentSeverityNodeIndex = tempInt;

		logger.log(Level.FINEST, "Going to return SeverityNode : {0}",this.currentSeverityNode);

		return this.currentSeverityNode;
	}

	/**
	 * This methods fetches the next node of the current node
	 * and make this node as the current node.  The same is returned
	 * by this method.
	 * @return the next SeverityNode  Row object.
	 */
	public Row getNextSeverityNode()
	{
		int tempInt = this.currentSeverityNodeIndex;
		logger.log(Level.FINEST, "getNextSeverityNode() called.");

		// Stepping past the last row throws IndexOutOfBoundsException, so callers must check
		// hasNext() first.
		++tempInt;

		this.currentSeverityNode = (Row)severityNodeList.get(tempInt);
		this.currentSeverityNodeIndex = tempInt;

		logger.log(Level.FINEST, "Going to return SeverityNode : {0}",this.currentSeverityNode);

		return this.currentSeverityNode;
	}

	/**
	 * This methods fetches the next nth node of the current node
	 * and makes it the current node.
	 * @param nextIndex
	 * @return the nth next SeverityNode Row object
	 */
	public Row getNextSeverityNode(int nextIndex)
	{
		if(nextIndex < 0)
		{
			throw new IllegalArgumentException("Invalid argument.  Negative input is not allowed.");
		}
		int tempInt = this.currentSeverityNodeIndex;

		logger.log(Level.FINEST, "Called with nextIndex {0}",new Integer(nextIndex));

		// With 3 rows at index 1, a step of 2 gives index 3 and the call throws. hasNext(2) would
		// have returned false here.
		tempInt += nextIndex;
		this.currentSeverityNode = (Row)severityNodeList.get(tempInt);
		this.currentSeverityNodeIndex = tempInt;

		logger.log(Level.FINEST, "Going to return SeverityNode : {0}",this.currentSeverityNode);

		return this.currentSeverityNode;
	}

	/**
	 * This method gets the first SeverityNode in the list, i.e. the one
	 * with the lowest Severity, and makes it the current node.
	 * @return SeverityNode the SeverityNode with the lowest Seeverity
	 */
	public Row getLowestSeverityNode()
	{
		logger.log(Level.FINEST, "getLowestSeverityNode() called.");

		this.currentSeverityNodeIndex = 0;
		this.currentSeverityNode = (Row)severityNodeList.get(currentSeverityNodeIndex);

		logger.log(Level.FINEST, "Going to return SeverityNode : {0}",this.currentSeverityNode);

		return this.currentSeverityNode;
	}

	/**
	 * This method gets the last SeverityNode in the list, i.e. the one
	 * with the highest Severity, and makes it the current node.
	 * @return SeverityNode the SeverityNode with the highest Seeverity node
	 */
	public Row getHighestSeverityNode()
	{
		logger.log(Level.FINEST, "getHighestSeverityNode() called.");

		// An empty list gives index -1, and get then throws.
		this.currentSeverityNodeIndex = this.severityNodeList.size() - 1;
		this.currentSeverityNode = (Row) this.severityNodeList.get(currentSeverityNodeIndex);

		logger.log(Level.FINEST, "Going to return SeverityNode : {0}",currentSeverityNode);

		return this.currentSeverityNode;
	}

	/**
	 * This method will check whether there exists a next node for the current node.
	 * @return true if there is a node after the current node else return false
	 */
	public boolean hasNext()
	{
		return this.hasNext(1);
	}

	/**
	 * This methods checks whether there is a next nth node 
	 * @param nextIndex
	 * @return true if has nth next node, else return false
	 */
	public boolean hasNext(int nextIndex)
	{
		if(nextIndex < 0)
		{
			throw new IllegalArgumentException("Invalid argument.  Negative input is not allowed : "+nextIndex);
		}

		// This is true when the target index is still inside the list. With 5 rows at index 3,
		// hasNext(1) is true and hasNext(2) is false. hasNext(0) is true only when the list is
		// non-empty.
		if( (this.currentSeverityNodeIndex + nextIndex) < this.severityNodeList.size() )
		{
			return true;
		}

		return false;
	}

	/**
	 * This methods checks whether there is a previous node 
	 * @return true if has a previous node, else return false
	 */
	public boolean hasPrevious()
	{
		return this.hasPrevious(1);
	}

	/**
	 * This methods checks whether there is a previous nth node 
	 * @param previousIndex
	 * @return true if has nth previous node, else return false
	 */
	public boolean hasPrevious(int previousIndex)
	{
		if(previousIndex < 0)
		{
			throw new IllegalArgumentException("Invalid argument.  Negative input is not allowed : "+previousIndex);
		}
		// Only the lower bound is checked, because moving backwards cannot exceed the size.
		if( (this.currentSeverityNodeIndex - previousIndex) >= 0)
		{
			return true;
		}
		return false;
	}

	public int size()
	{
		return this.severityNodeList.size();
	}

	/**
	 * This method fetches the requested SeverityNode object and makes it the current node.
	 * @param severityId
	 * @return the matching SeverityNode Row
	 */
	public Row getSeverityNode(String severityId) throws SeverityException
	{
		boolean matched = false;
		int size = severityNodeList.size();
		for(int i=0; i < size; i++)
		{
			Row row = (Row)this.severityNodeList.get(i);
			// Each row must hold a non-null String SEVERITYID, or the equals call fails with
			// NullPointerException. The first match wins when ids repeat.
			String severityIdValue = (String)row.get("SEVERITYID");
			if(severityIdValue.equals(severityId))
			{
				matched = true;
				this.currentSeverityNode = row;
				this.currentSeverityNodeIndex = i;
				break;
			}
		}//end of for
		// When nothing matches, the current node and index stay as they were before the call.
		if(!matched)
		{
			throw new SeverityException("SeverityNode with severityId : "+ severityId +" does not exist in the system.");
		}

		return this.currentSeverityNode;
	}

	/**
	 * This method fetches the requested SeverityNode object and makes it the current node.
	 * @param severityValue
	 * @return the matching SeverityNode Row
	 */
	public Row getSeverityNode(int severityValue) throws SeverityException
	{
		boolean matched = false;
		int size = severityNodeList.size();
		for(int i=0; i < size; i++)
		{
			Row row = (Row)this.severityNodeList.get(i);
			// SEVERITYVALUE must be a non-null Integer. Any other type throws ClassCastException,
			// and null throws NullPointerException.
			int severityValueArg = ((Integer)row.get("SEVERITYVALUE")).intValue();
			if(severityValue == severityValueArg)
			{
				matched = true;
				this.currentSeverityNode = row;
				this.currentSeverityNodeIndex = i;
				break;
			}
		}//end of for
		if(!matched)
		{
			throw new SeverityException("SeverityNode with severityId : "+ severityValue +" does not exist in the system.");
		}

		return this.currentSeverityNode;
	}

	/**
	 * This method returns a list with all the SeverityNode rows
	 * @param dObject
	 * @return a non-null List having the Severity Nodes
	 * @throws SeverityException
	 */
	private List getSeverityNodeList(DataObject dObject) throws SeverityException
	{
		Iterator iterator = null;
		try
		{
			iterator = dObject.getRows("SeverityNode");
		}
		catch(DataAccessException de)
		{
			throw new SeverityException("Exception while fetching rows from DataObject passed.", de);
		}

		List list = new ArrayList();
		// The rows are copied into a new list, so later navigation never goes back to the
		// DataObject.
		while(iterator.hasNext())
		{
			Row row = (Row)iterator.next();
			list.add(row);
		}

		return list;
	}
}
