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
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * An implementation of {@link StatusUpdateCriteria StatusUpdateCriteria}
 * used for calculating the alarm status for a Container component.<br>
 * This implementation calculates the propagated status based on the alarm status and
 * propagated status of the devices that are contained in the Container. If the contained
 * devices have no propagated status, the resources below the Container in the topology
 * tree are taken into consideration instead.<br>
 * <b>Table used</b> : AlarmStateHolder<br>
 * <b>Column used</b> : PROPAGATEDSTATUS
 *
 * @see com.adventnet.nms.topo.spgn.model.StatusUpdateCriteria StatusUpdateCriteria
 */

public class ContainerUpdateCriteria implements StatusUpdateCriteria {

    private String className = ContainerUpdateCriteria.class.getName();
    private Logger logger = Logger.getLogger(className);

    /**
     * Returns the <i>PROPAGATEDSTATUS</i> for a Container based on the <i>ALARMSTATUS</i> and
     * <i>PROPAGATEDSTATUS</i> of the containees. The result is never lower than the
     * <i>ALARMSTATUS</i> of the descendant.
     *
     * @param row  the {@link com.adventnet.persistence.Row Row} of the Container for which the propagated status is calculated. The <i>RESOURCEID</i> of the Container is retrieved from the Row
     * @param descendant the {@link com.adventnet.persistence.DataObject DataObject} that has the <i>ALARMSTATUS</i>(from the current descendant node, which needs to be propagated) and the current <i>PROPAGATEDSTATUS</i> of that resource
     */

    @Override
    @SuppressWarnings ("deprecation")
    public int getPropagatedStatus(Row row, DataObject descendant) throws TopoException {
        // Result is the largest of the containees' ALARMSTATUS and PROPAGATEDSTATUS, raised to at
        // least the descendant's ALARMSTATUS. Example: containees give 3 and 5, descendant alarm
        // is 4, so 5 is returned; if the containees give 2 and 1, 4 is returned.
        Object[] args = { row, descendant };
        logger.entering(className, "getPropagatedStatus", args);

        int propagatedStatus = 0;
        Connection connection = null;
        DataSet cds = null;
        DataSet tempDataSet = null;

        try {
            // The descendant must hold an AlarmStateHolder row with a non-null ALARMSTATUS, or
            // unboxing throws a NullPointerException, which none of the catch blocks below handle.
            Integer currentStatusStr = (Integer) (descendant.getFirstRow("AlarmStateHolder")).get("ALARMSTATUS");
            int currentStatus = (currentStatusStr).intValue();
            RelationalAPI relApi = RelationalAPI.getInstance();

            Long resourceID = (Long) row.get("RESOURCEID");
            logger.log(Level.FINEST,"RESOURCEID of the NetworkElement whose PROPAGATEDSTATUS is calculated is {0}", resourceID);
            Row desash = descendant.getFirstRow("AlarmStateHolder");
            logger.log(Level.FINEST,"The descendant Row is {0}",desash);
            Row desr = new Row("NCMDevices");
            desr.set("RESOURCEID", desash.get("RESOURCEID"));
            connection = relApi.getConnection();
            // This first run only probes whether the maximum PROPAGATEDSTATUS of the direct
            // containees is null; the probe decides which query supplies the values used below.
            tempDataSet = relApi.executeQuery(getContainerSelectQuery(resourceID),connection);
            if(tempDataSet.next()) {
                 // A null maximum means no containee has a propagated status, so the resources
                 // below the container in the topology tree are queried instead; otherwise the
                 // same container query is run again.
                 if(((Integer)tempDataSet.getValue(2)) == null) {
                     cds = relApi.executeQuery(getNextContaineeSelectQuery(resourceID),connection);
                 } else {
                     cds = relApi.executeQuery(getContainerSelectQuery(resourceID),connection);
                 }
            }
            // cds is still null when the probe query returns no row, so this line would throw; the
            // aggregate query normally returns one row even when nothing matches.
            while (cds.next()) {
                Integer value=(Integer) cds.getValue(1);
                Integer value1=(Integer) cds.getValue(2);
                // If either maximum is null, the containee result is ignored and only the
                // descendant's ALARMSTATUS counts.
                if(value!=null&&value1!=null){
                logger.log(Level.FINEST,"The Value of the Propagated Status is {0} value 1 is {1}",new Object[]{value, value1});
                int tpropagatedStatus = value.intValue();
                int tpropagatedStatus1 = value1.intValue();
                if (tpropagatedStatus1 > tpropagatedStatus) {
                    tpropagatedStatus = tpropagatedStatus1;
                }
                logger.log(Level.FINEST,"The Value of the Propagated Status is {0} value 1 is {1}",new Object[]{value, value1});
                // On the first row propagatedStatus is 0, so this takes tpropagatedStatus; later rows only raise it.
                if ((propagatedStatus == 0) || (tpropagatedStatus > propagatedStatus)) {
                    propagatedStatus = tpropagatedStatus;
                }								
            }
            }
            if (propagatedStatus < currentStatus) {
                propagatedStatus = currentStatus;
            }
            logger.log(Level.FINEST, "The Value of the Propagated Status is {0}", new Integer(propagatedStatus));
            return propagatedStatus;
        }
        catch (DataAccessException e) {
            throw new TopoException("Exception while finding the propagated status" + e.getMessage(), e);
        }
        catch (QueryConstructionException e) {
            throw new TopoException("Exception while finding the propagated status" + e.getMessage(), e);
        }
        catch (SQLException e) {
            throw new TopoException("Exception while finding the propagated status" + e.getMessage(), e);
        }
        finally {
            // Result sets are closed before the shared connection, and close failures are
            // swallowed so that they never hide the returned value or a thrown TopoException.
            try {
                if(cds !=null) {
                    cds.close();
                }
                if(tempDataSet !=null) {
                    tempDataSet.close();
                }
                if(connection !=null) {
                    connection.close();
                }
            }catch(Exception exe) {}
            logger.exiting(className, "getPropagatedStatus");
        }
    }
    /**
     * Forms a SelectQuery for getting the maximum of the <i>ALARMSTATUS</i> and of the
     * <i>PROPAGATEDSTATUS</i> from the devices contained in the Container passed as a parameter
     *
     * @param parentID The <i>RESOURCEID</i> of the Container for which the propagated status is calculated
     * @return The SelectQuery for getting the maximum <i>ALARMSTATUS</i> and <i>PROPAGATEDSTATUS</i> of the containees
     */
    private SelectQuery getContainerSelectQuery(Long parentID) {
        SelectQuery query = new SelectQueryImpl(new Table("NCMDevices"));
        String[] column = {"RESOURCEID"};
        // Inner joins (type 2): a device with no AlarmStateHolder row or no containee row is left
        // out of the maxima.
        query.addJoin(new Join("NCMDevices", "AlarmStateHolder",  column, column, 2));
        query.addJoin(new Join("NCMDevices", "ResourceContainee", column, column, 2));
        query.addSelectColumn(new Column("AlarmStateHolder", "ALARMSTATUS").maximum());
        query.addSelectColumn(new Column("AlarmStateHolder", "PROPAGATEDSTATUS").maximum());

        query.setCriteria(new Criteria(new Column("ResourceContainee","PARENTID"), parentID, 0));	
        logger.log(Level.FINEST, "Query formed for finding maximum of status is {0}", query);
        return query;
    }
    /**
     * Forms a SelectQuery for getting the maximum <i>ALARMSTATUS</i> and <i>PROPAGATEDSTATUS</i>
     * of the resources below the given parent in the topology tree, grouped by node level.
     */
    private SelectQuery getNextContaineeSelectQuery(Long parentID) {
        SelectQuery query = new SelectQueryImpl(new Table("BaseTopoTreeNode","bttn"));
        String[] resourceColumn = {"RESOURCEID"};
        String[] descedantColumn = {"DESCENDANTID"};
        String[] nodeColumn = {"NODEID"};
        String[] ancestorColumn = {"ANCESTORID"};

        query.addJoin(new Join("BaseTopoTreeNode", "TopoTreePath",  nodeColumn, descedantColumn,"bttn","a1", 2));
        // The second TopoTreePath alias, restricted to NODELEVEL 1 in the criteria, filters the
        // descendants found through alias a1.
        query.addJoin(new Join("TopoTreePath", "TopoTreePath", descedantColumn, descedantColumn,"a1","a2",2));
        query.addJoin(new Join("TopoTreePath", "ResourcesTreeNode", descedantColumn, nodeColumn,"a1","rtn",2));
        query.addJoin(new Join("TopoTreePath", "ResourcesTreeNode", ancestorColumn, nodeColumn,"a1","rtn1",2));
        query.addJoin(new Join("ResourcesTreeNode", "AlarmStateHolder", resourceColumn, resourceColumn,"rtn","ash",2));

        query.addSelectColumn(new Column("ash", "ALARMSTATUS").maximum());
        query.addSelectColumn(new Column("ash", "PROPAGATEDSTATUS").maximum());

        // rtn1 joins on the path's ANCESTORID, so this restricts the rows to descendants of the
        // container's tree node.
        Criteria criteria1 = new Criteria(new Column("rtn1","RESOURCEID"),parentID,0);
        Criteria criteria2 = criteria1.and(new Criteria(new Column ("a2","NODELEVEL"),new Integer(1),0));

        query.setCriteria(criteria2);
        // Grouping by level can return one row per level; the caller reads every row it
        // gets.
        query.addGroupByColumn(new Column("a1","NODELEVEL"));
        logger.log(Level.FINEST, "Query formed for finding maximum of status is {0}", query);
        return query;
    }

    private long[] getlongArray(List list) {
        int size = list.size();
        long ids[] = new long[size];

        for(int i =0; i < size; i++) {
            ids[i] = ((Long)list.get(i)).longValue();
        }
        return ids;
    }
}
