/*
 * Maps a component to its network element for status propagation: getIDsToPropagate looks up the
 * NEComponent row with the given row's RESOURCEID and returns a list holding that row's
 * NETWORKELEMENTID. Any failure is rethrown as TopoException.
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
import java.util.List;
import java.util.logging.Logger;

public class ServicePropagateCriteria implements StatusPropagateCriteria
{

    private String className = ServicePropagateCriteria.class.getName();
    private Logger logger    = Logger.getLogger(className);

    @Override
    public List getIDsToPropagate(Row row) throws TopoException
    {
	//This methods should return all the Nodes whose status is to be updated
	//It can be the ancestors and/or descendants

	logger.entering(className,"getIDsToPropagate",row);
	ArrayList       al =  new ArrayList();
	try
	{	
	    Long resourceId = (Long)row.get("RESOURCEID");//$NON-NLS-1$
	    Criteria  cri   =  new Criteria(new Column("NEComponent","RESOURCEID"),resourceId,0);//$NON-NLS-1$ $NON-NLS-2$
	    DataObject neDo =  DiscoveryUtil.getPersistence().get("NEComponent",cri);//$NON-NLS-1$
	    // Only the first matching NEComponent row is read, so the returned list never holds more
	    // than one ID.
	    Row        ncrow = neDo.getFirstRow("NEComponent");//$NON-NLS-1$
	    // The value is added as stored, so a null NETWORKELEMENTID becomes a null entry in the
	    // list.
	    al.add(ncrow.get("NETWORKELEMENTID"));//$NON-NLS-1$
	    
	}
	catch(DataAccessException dae)
	{
	    throw new TopoException("Exception while finding the related IDs" + dae.getMessage(),dae);
	}
	catch(Exception e)
	{
	    // Runtime failures, such as a cast error on RESOURCEID, are wrapped the same way, so
	    // callers see only TopoException.
	    throw new TopoException("Exception while finding the related IDs" + e.getMessage(),e);
	}
	finally
	{
	    logger.exiting(className,"getIDsToPropagate",row);
	}
	return al;
    }
}
