/*
 * Computes a port's propagated status: getPropagatedStatus takes the RESOURCEID from the port row,
 * runs the aggregate query built by getSelectQuery over the port's interfaces and their alarm
 * state, and returns the larger of the highest alarm status and the highest propagated status
 * found. Each call opens its own connection and closes it, with the result set, before returning.
 * Query-building and SQL failures surface as TopoException.
 */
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
import com.adventnet.nms.topo.spgn.model.StatusUpdateCriteria;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class NEPortUpdateCriteria implements StatusUpdateCriteria
{
    private String className = NEPortUpdateCriteria.class.getName();
    private Logger logger    = Logger.getLogger(className);
    //The status is the maximum of the alarm status and propagated status of the port's interfaces
    @Override
    public int getPropagatedStatus(Row parentRow,DataObject relatedDOForUpdate) throws TopoException
    {
        logger.entering(className,"getPropagatedStatus",new Object[]{parentRow,relatedDOForUpdate});
        // Stays 0 when the query returns no row.
        int propagatedStatus = 0;
        
        Connection connection = null;
        DataSet resultSet = null;
        
        try
        {
            RelationalAPI relapi = RelationalAPI.getInstance();
            Long parentResourceID = (Long)parentRow.get("RESOURCEID");
            logger.log(Level.FINEST,"RESOURCEID of the NEPort whose PROPAGATEDSTATUS is calculated is {0}",parentResourceID);
            connection = relapi.getConnection();
            resultSet = relapi.executeQuery(getSelectQuery(parentResourceID),connection);
            // The query has aggregates and no grouping, so it yields a single row; when no
            // interface of the port has alarm state, both maxima in that row are null.
            if(resultSet.next())
            {
        	int row = resultSet.getRow();
        	// A null maximum is read as 0, so the comparison below needs no null checks.
        	int maxStatus1  = resultSet.getValue(row) == null ? 0 : ((Integer) resultSet.getValue(row)).intValue();
        	int maxStatus2  = resultSet.getValue(row+1) == null ? 0 : ((Integer) resultSet.getValue(row+1)).intValue();
        	
        	
        	// Keeps the larger of the two maxima; for example, a highest ALARMSTATUS of 3 and a
        	// highest PROPAGATEDSTATUS of 5 give 5, and 4 with null gives 4.
        	propagatedStatus = maxStatus1;
        	if(maxStatus2>maxStatus1)
        	    propagatedStatus = maxStatus2;
        	logger.log(Level.FINEST,"The Value of the Propagated Status is {0} value 1 is {1}",
        		   new Integer[]{new Integer(maxStatus1),new Integer(maxStatus2)});
            }

                logger.log(Level.FINEST,"The Value of the Propagated Status is {0}",new Integer(propagatedStatus));                                            
                return propagatedStatus;
            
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
            // The result set is closed before the connection it was read from, and any error while
            // closing is ignored so it cannot replace the returned value or a TopoException
            // already being thrown.
            try
            {
                if(resultSet!=null)
                   resultSet.close();
                if(connection!=null)
                   connection.close();
            }
            catch(Exception e)
            {
                
            }
            logger.exiting(className,"getPropagatedStatus");
        }
    }
    /**
     * Joins NEPort to NEInterface where NEPort.RESOURCEID matches NEInterface.PORTID, then
     * NEInterface to AlarmStateHolder on RESOURCEID. It selects the maximum ALARMSTATUS first and
     * the maximum PROPAGATEDSTATUS second, restricted to the given port's RESOURCEID; this column
     * order is the order in which getPropagatedStatus reads the two values.
     */
    private SelectQuery getSelectQuery(Long resourceID)
    {

	SelectQuery selectQuery = new SelectQueryImpl(new Table("NEPort"));//$NON-NLS-1$
        String[] cols = new String[]{"RESOURCEID"};//$NON-NLS-1$
	selectQuery.addJoin(new Join("NEPort","NEInterface",cols,new String[]{"PORTID"},2));//$NON-NLS-1$ $NON-NLS-2$
	selectQuery.addJoin(new Join("NEInterface","AlarmStateHolder",cols,cols,2));//$NON-NLS-1$ $NON-NLS-2$	
	
        selectQuery.addSelectColumn(new Column("AlarmStateHolder","ALARMSTATUS").maximum());//$NON-NLS-1$ $NON-NLS-2$
        selectQuery.addSelectColumn(new Column("AlarmStateHolder","PROPAGATEDSTATUS").maximum());//$NON-NLS-1$ $NON-NLS-2$
        selectQuery.setCriteria(new Criteria(new Column("NEPort","RESOURCEID"),resourceID,0));//$NON-NLS-1$ $NON-NLS-2$
	logger.log(Level.FINEST,"Query formed for finding maximum of status is {0}",selectQuery);
        return selectQuery;
    }
}
