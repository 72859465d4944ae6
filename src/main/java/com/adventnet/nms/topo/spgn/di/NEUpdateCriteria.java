package com.adventnet.nms.topo.spgn.di;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstructionException;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.nms.topo.TopoException;
import com.adventnet.nms.topo.discovery.util.ModelingUtil;
import com.adventnet.nms.topo.spgn.model.StatusUpdateCriteria;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Computes a network element's propagated status, first from its components and then from the
 * devices it contains.
 */
public class NEUpdateCriteria implements StatusUpdateCriteria
{
    private String className = NEUpdateCriteria.class.getName();
    private Logger logger	 = Logger.getLogger(className);

    @Override
    public int getPropagatedStatus(Row parentRow,DataObject relatedDOForUpdate) throws TopoException
    {
	logger.entering(className,"getPropagatedStatus",new Object[]{parentRow,relatedDOForUpdate});
	int propagatedStatus = 0;

	Connection connection  = null;
	DataSet resultSet      = null;
	DataSet resultSet1	   = null;

	try
	{
	    //This method should return the Propagated status depending upon the
	    //Criteria. The criteria can be the maximum of all the decsendants of the 
	    //said type, or the Minimum of all the lower values.

	    //the logic is - find the maximum of alarm status and propagated status of 
	    //all the components, which will lead to an 'Open' or 'high' level alarm if there's 
	    //any of the components open
	    //if there is not any 'open' alarm, find the maximum of alarm status and propagated
	    //status of the contained devices, which will lead to that level alarm. if the result
	    //is non-zero but lower than the alarm status of the ne itself, the ne's alarm status
	    //is used.

	    int currentStatus      = (Integer)relatedDOForUpdate.getFirstRow("AlarmStateHolder").get("ALARMSTATUS");
	    RelationalAPI relapi = RelationalAPI.getInstance();
	    connection = relapi.getConnection();
	    
	    Long parentResourceID = (Long)parentRow.get("RESOURCEID");//$NON-NLS-1$
	    logger.log(Level.FINEST,"RESOURCEID of the NetworkElement whose PROPAGATEDSTATUS is calculated is {0}",
		    parentResourceID);
	    resultSet = relapi.executeQuery(getSelectQuery(parentResourceID),connection);
	    if(resultSet.next())
	    {
		Integer value1 = (Integer) resultSet.getValue(1);
		Integer value2 = (Integer) resultSet.getValue(2);
		Integer[] values = new Integer[]{value1,value2};
	    logger.log(Level.FINEST,"max value of alarmstatus and propagated status obtained are : {0} & {1} ",values);

		// Aggregates over an empty set come back null, so a null in either column leaves the
		// status at 0.
		if((value1 != null) && (value2 != null))
		{
		    int maxStatus   = value1.intValue();
		    int maxStatus1  = value2.intValue();
		    propagatedStatus = maxStatus;
		    if(maxStatus1>maxStatus)
			propagatedStatus = maxStatus1;
		}
	    }
	    int clearVal = ModelingUtil.getClearValue();
	    //if propagated status is high or open no need to check the contained devices..so return
	    if(propagatedStatus > clearVal)
		return propagatedStatus;
	    //if not, find the maximum status of the devices contained in this ne.
	    resultSet1 = relapi.executeQuery(getContainerSelectQuery(parentResourceID),connection);
	    
	    if(resultSet1.next())
	    {
		Integer value1 = (Integer) resultSet1.getValue(1);
		Integer value2 = (Integer) resultSet1.getValue(2);
                if((value1 != null) && (value2 != null))
                {
                    int tpropagatedStatus = value1.intValue();
                    int maxStatus1  = value2.intValue();
                    if(maxStatus1>tpropagatedStatus)
                        tpropagatedStatus = maxStatus1;
                    logger.log(Level.FINEST,"The Value of the Propagated Status is {0} value 1 is {1}",
                               new Integer[]{new Integer(value1.intValue()),new Integer(value2.intValue())});
                    // Device maxima replace the component result when it was 0 or is lower, e.g.
                    // components 0 and devices 2 give 2.
                    if((propagatedStatus == 0) || (tpropagatedStatus > propagatedStatus)) 
                        propagatedStatus= tpropagatedStatus;
                }
            }
	    // A non-zero result is raised to at least the element's own alarm status; 0 stays 0, e.g.
	    // result 2 with own status 4 gives 4.
	    if((propagatedStatus != 0) && (propagatedStatus < currentStatus))
		propagatedStatus = currentStatus;
	    logger.log(Level.FINEST,"The Value of the Propagated Status is {0}",new Integer(propagatedStatus));                                            
	    return propagatedStatus;

	}
	catch (DataAccessException dae)
	{
	    throw new TopoException("Exception while finding the propagated status" + dae.getMessage(),dae);
	}
	catch(QueryConstructionException qce)
	{
	    throw new TopoException("Exception while finding the propagated status" + qce.getMessage(),qce);
	}
	catch(SQLException dae)
	{
	    throw new TopoException("Exception while finding the propagated status" + dae.getMessage(),dae);
	}
	finally
	{
	    // Closes both result sets before the connection and ignores close failures so they cannot
	    // replace the outcome.
	    try
	    {
		if(resultSet1!=null)
		    resultSet1.close();
		if(resultSet!=null)
		    resultSet.close();
		if(connection!=null)
		    connection.close();
	    }
	    catch(Exception le)
	    {

	    }
	    logger.exiting(className,"getPropagatedStatus");
	}
    }
    /**
     * Builds the query for the maximum alarm and propagated status over all NEComponent rows whose
     * NETWORKELEMENTID is the element.
     */
    private SelectQuery getSelectQuery(Long resourceID)
    {

	SelectQuery selectQuery = new SelectQueryImpl(new Table("AlarmStateHolder"));//$NON-NLS-1$
        String[] cols = new String[]{"RESOURCEID"};//$NON-NLS-1$
	selectQuery.addJoin(new Join("AlarmStateHolder","NEComponent",cols,cols,2));//$NON-NLS-1$ $NON-NLS-2$
        selectQuery.addSelectColumn(new Column("AlarmStateHolder","ALARMSTATUS").maximum());//$NON-NLS-1$ $NON-NLS-2$
        selectQuery.addSelectColumn(new Column("AlarmStateHolder","PROPAGATEDSTATUS").maximum());//$NON-NLS-1$ $NON-NLS-2$
        selectQuery.setCriteria(new Criteria(new Column("NEComponent","NETWORKELEMENTID"), resourceID, 0));//$NON-NLS-1$ $NON-NLS-2$
	logger.log(Level.FINEST,"Query formed for finding maximum of status is {0}",selectQuery);
        return selectQuery;
    }
    /**
     * Builds the query for the maximum statuses of the NCMDevices contained in the element,
     * matched through ResourceContainee.PARENTID.
     */
    private SelectQuery getContainerSelectQuery(Long parentID)
    {

	SelectQuery selectQuery = new SelectQueryImpl(new Table("NCMDevices"));
        String[] cols = new String[]{"RESOURCEID"};
	selectQuery.addJoin(new Join("NCMDevices","AlarmStateHolder",cols,cols,2));//$NON-NLS-1$ $NON-NLS-2$
	selectQuery.addJoin(new Join("NCMDevices","ResourceContainee",cols,cols,2));//$NON-NLS-1$ $NON-NLS-2$
        selectQuery.addSelectColumn(new Column("AlarmStateHolder","ALARMSTATUS").maximum());//$NON-NLS-1$ $NON-NLS-2$
        selectQuery.addSelectColumn(new Column("AlarmStateHolder","PROPAGATEDSTATUS").maximum());//$NON-NLS-1$ $NON-NLS-2$
        selectQuery.setCriteria(new Criteria(new Column("ResourceContainee","PARENTID"),parentID,0));//$NON-NLS-1$ $NON-NLS-2$
	logger.log(Level.FINEST,"Query formed for finding maximum of status is {0}",selectQuery);
        return selectQuery;
    }
    /**
     * Converts a list of Long values to a primitive array; each element must be a non-null Long or
     * the unboxing fails.
     */
    private long[] getlongArray(List l)
    {
	int size = l.size();
	long[] args = new long[size];
	for(int i=0;i < size;i++)
	{
	    args[i] = ((Long)l.get(i)).longValue();
	}
	return args;
    }

}
