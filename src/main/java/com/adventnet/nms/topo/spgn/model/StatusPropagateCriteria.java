package com.adventnet.nms.topo.spgn.model;

import com.adventnet.nms.topo.TopoException;
import com.adventnet.persistence.Row;

import java.io.Serializable;
import java.util.List;

/**
 * This interface should be implemented by the user criteria classes which returns the resources 
 * whose can be considered . This needs to be set for the status prioritization .
 * 
 */

public interface StatusPropagateCriteria extends Serializable
{

	/**
	 * This is the one that is called by the Status Prioritization Algorithm.
     * This returns ids that should be considered for the status prioritization
     *
	 * @param row The row for which the ids need to be returned
     *
     * @return {@link List} containing the ids ex. resourceid , EntityID etc.
     *         return null if no ids to propagate
     *
     * @throws TopoException if not able to return the value or any error
	 */ 
	public List getIDsToPropagate(Row row) throws TopoException;
}
