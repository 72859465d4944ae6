package com.adventnet.nms.topo.spgn.model;

import com.adventnet.nms.topo.TopoException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.io.Serializable;

/**
 * This interface must be implemented by the user criteria classes.
 * This has to return the status as an integer which needs to be propagated.
 * This will be set through StatusPropagationModel.
 * 
 */

public interface StatusUpdateCriteria extends Serializable
{
  /**
	 * This is the one that is called from Algorithm
     *
	 * @param resourceRow {@link Row} of Resource for which the status needs to be propagated
     * @param statusDO {@link DataObject} - for which the status needs to propagate.
     *                 In case of {@link StatusUpdatePropagationAlgorithm} , this will be a row from
     *                 {@link AlarmStatus} table .
     * 
     * For other classifier values this statusDO will be customer DO which has to be set through 
     * {@link StatusPropagationModel}.
     *
     * @return int The propagated status .
     *             Returns -1 if it not able to return the status.
     *
     * @throws TopoException if it cannot return the status or any other error. 
	 */
	
    public int getPropagatedStatus(Row resourceRow, DataObject statusDO) throws TopoException;
}
