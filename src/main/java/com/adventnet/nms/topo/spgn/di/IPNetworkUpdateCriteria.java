package com.adventnet.nms.topo.spgn.di;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.Query;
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

/**
 * The <i>PROPAGATEDSTATUS</i> for the IPNetwork is
 * updated by this class. In the implementation of this class, the <i>ALARMSTATUS</i>
 * and the <i>PROPAGATEDSTATUS</i> of the IPInterfaces that belong to the IPNetwork
 * are reflected in the corresponding IPNetwork
 */

public class IPNetworkUpdateCriteria implements StatusUpdateCriteria {

    private String className = IPNetworkUpdateCriteria.class.getName();
    private Logger logger = Logger.getLogger(className);

    /**
     * Returns the <i> PROPAGATEDSTATUS</i> for an IPNetwork
     * based on the <i> ALARMSTATUS</i> and <i> PROPAGATEDSTATUS</i> of the IPInterfaces
     * that are present under it
     * @param row the {@link com.adventnet.persistence.Row Row} of the
     * IPNetwork for which the
     * propagated status is calculated. The <i> RESOURCEID</i> of the Network is retrieved from the Row
     * @param descendant the {@link com.adventnet.persistence.DataObject DataObject} that has the <i>ALARMSTATUS</i>
     * (from the current descendant) and the current<i> PROPAGATEDSTATUS</i> of the Resource
     */

    @Override
    @SuppressWarnings ("deprecation")
    public int getPropagatedStatus(Row row, DataObject descendant) throws TopoException {

        // The descendant argument is not read. The result is the larger of the interfaces' maximum
        // ALARMSTATUS and maximum PROPAGATEDSTATUS, and 0 when no interface matches or either
        // maximum is null.
        Object[] args = { row, descendant };
        int propagatedStatus = 0;
        logger.entering(className, "getPropagatedStatus", args);

        Connection connection = null;
        DataSet ds = null;

        try {
            RelationalAPI relApi = RelationalAPI.getInstance();

            Long resourceID = (Long) row.get("RESOURCEID");
            logger.log(Level.FINEST, "RESOURCEID of the NetworkElement whose PROPAGATEDSTATUS is calculated is {0}", resourceID);

            connection = relApi.getConnection();
            ds = relApi.executeQuery(getSelectQuery(resourceID), connection);

            // The aggregate returns a single row. Example: interfaces with alarm maxima 1 and
            // propagated maxima 4 give 4.
            if (ds.next()) {
                Integer value=(Integer) ds.getValue(1);
                Integer value1=(Integer) ds.getValue(2);
                if(value!=null&&value1!=null){
                    propagatedStatus = value.intValue();
                    int propagatedStatus1 = value1.intValue();
                    if (propagatedStatus1 > propagatedStatus) {
                        propagatedStatus = propagatedStatus1;
                    }
                }
                logger.log(Level.FINEST, "The Value of the Propagated Status is {0} value 1 is {1}",new Object[]{value, value1});
            }
            logger.log(Level.FINEST, "The Value of the Propagated Status is {0}", new Integer(propagatedStatus));
            return propagatedStatus;
        }
        catch (QueryConstructionException e) {
            throw new TopoException("Exception while finding the propagated status" + e.getMessage(), e);
        }
        catch (SQLException e) {
            throw new TopoException("Exception while finding the propagated status" + e.getMessage(), e);
        }
        finally {
            // The result set is closed before the connection; close failures are ignored so they
            // cannot replace the result or the thrown exception.
            try {
                if(ds !=null) ds.close();
                if(connection !=null) connection.close();
            }catch(Exception exe) {}
            logger.exiting(className, "getPropagatedStatus");
        }
    }

    /**
     * Returns a query that is used for updating the alarm status of the Network based on
     * the alarm status and propagated status of all the associated Interfaces
     * @param resourceID The<i> RESOURCEID</i> of the Network
     * @return The Query that returns the maximum alarm status and the maximum propagated status of the Interfaces under the Network
     */
    private Query getSelectQuery(Long resourceID) {
        SelectQuery query = new SelectQueryImpl(new Table("IPInterface"));
        String[] column = {"RESOURCEID"};
        // Inner joins: only interfaces that are mapped to a network and have an AlarmStateHolder
        // row take part in the maxima.
        query.addJoin(new Join("IPInterface", "IPInterfaceNetwork",  column, column, 2));
        query.addJoin(new Join("IPInterfaceNetwork", "AlarmStateHolder", column, column, 2));
        query.addSelectColumn(new Column("AlarmStateHolder", "ALARMSTATUS").maximum());
        query.addSelectColumn(new Column("AlarmStateHolder", "PROPAGATEDSTATUS").maximum());

        // NETWORKID holds the network's RESOURCEID, which links the interfaces to this network.
        query.setCriteria(new Criteria(new Column("IPInterfaceNetwork","NETWORKID"), resourceID, 0));
        logger.log(Level.FINEST, "Query formed for finding maximum of status is {0}", query);
        return query;
    }
}
