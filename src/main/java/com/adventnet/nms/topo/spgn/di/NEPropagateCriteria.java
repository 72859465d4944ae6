/*
 * Finds the network IDs whose status must be recomputed for a resource: getIDsToPropagate reads
 * the row's RESOURCEID, loads the NENetwork rows with that RESOURCEID through the persistence
 * layer and returns the NETWORKID of each.
 */
package com.adventnet.nms.topo.spgn.di;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.nms.topo.TopoException;
import com.adventnet.nms.topo.discovery.util.DiscoveryUtil;
import com.adventnet.nms.topo.spgn.model.StatusPropagateCriteria;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;

public class NEPropagateCriteria implements StatusPropagateCriteria
{

    private String className = NEPropagateCriteria.class.getName();
    private Logger logger    = Logger.getLogger(className);
    
    @Override
    public List getIDsToPropagate(Row row) throws TopoException
    {
	
	//This methods should return all the Nodes whose status is to be updated
	//It can be the ancestors and/or descendants

	logger.entering(className,"getIDsToPropagate",row);
	
	// Returned as built, so a resource with no NENetwork row yields an empty list rather than
	// null.
	ArrayList       al =  new ArrayList();
	
	try
	{	
	    Long resourceId = (Long)row.get("RESOURCEID");//$NON-NLS-1$
	    Criteria  cri   =  new Criteria(new Column("NENetwork","RESOURCEID"),resourceId,0);//$NON-NLS-1$ $NON-NLS-2$
	    DataObject netDo =  DiscoveryUtil.getPersistence().get("NENetwork",cri);//$NON-NLS-1$
	    Iterator            i  =  netDo.getRows("NENetwork");//$NON-NLS-1$
	    Row             netrow ;
	    // One entry is added per matching NENetwork row, in the order the iterator gives them.
	    while(i.hasNext())
	    {
		netrow = (Row)i.next();
		al.add(netrow.get("NETWORKID"));//$NON-NLS-1$
	    }   
	}
	catch(DataAccessException dae)
	{
	    throw new TopoException("Exception while finding the related IDs" + dae.getMessage(),dae);
	}
	catch(Exception e)
	{
	    // Any other exception, such as a RESOURCEID that is not a Long, is wrapped the same way,
	    // so callers only handle TopoException.
	    throw new TopoException("Exception while finding the related IDs" + e.getMessage(),e);
	}
	finally
	{
	    logger.exiting(className,"getIDsToPropagate",row);
	}
	return al;
    }
}
