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
import com.adventnet.nms.topo.discovery.util.DiscoveryUtil;
import com.adventnet.nms.topo.spgn.model.StatusUpdateCriteria;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * An implementation of {@link StatusUpdateCriteria StatusUpdateCriteria}
 * used for calculating the alarm status for a Group component.<br>
 * This implementation calculates the propagated status based on the alarm status and
 * propagated status of the members of the Group. The member table and the member and
 * group columns are looked up from the group's meta data.<br>
 * <b>Table used</b> : AlarmStateHolder<br>
 * <b>Column used</b> : PROPAGATEDSTATUS
 *
 * @see com.adventnet.nms.topo.spgn.model.StatusUpdateCriteria StatusUpdateCriteria
 */

public class GroupUpdateCriteria implements StatusUpdateCriteria {

    private String className = GroupUpdateCriteria.class.getName();
    private Logger logger = Logger.getLogger(className);

    /**
     * Returns the <i>PROPAGATEDSTATUS</i> for a Group
     * based on the <i>ALARMSTATUS</i> and <i>PROPAGATEDSTATUS</i> of its members
     *
     * @param row  the {@link com.adventnet.persistence.Row Row} of the Group for which the propagated status is calculated. The <i>RESOURCEID</i> of the Group is retrieved from the Row
     * @param descendant the {@link com.adventnet.persistence.DataObject DataObject} that has the <i>ALARMSTATUS</i>(from the current descendant node, which needs to be propagated) and the current <i>PROPAGATEDSTATUS</i> of that resource
     */

    @Override
    @SuppressWarnings ("deprecation")
    public int getPropagatedStatus(Row row, DataObject descendant) throws TopoException {
        // Unlike the container criteria, the descendant's own ALARMSTATUS is not used here; the
        // result depends only on the group members, and it is 0 when there are no members or
        // either maximum is null.
        Object[] args = { row, descendant };
        logger.entering(className, "getPropagatedStatus", args);

        int propagatedStatus = 0;
        Connection connection = null;
        DataSet ds = null;

        try {
            RelationalAPI relApi = RelationalAPI.getInstance();

            Long groupid = (Long) row.get("RESOURCEID");
            SelectQuery query = new  SelectQueryImpl(new Table("AaaGroups"));
            String column[] = {"GROUPID"};
            query.addJoin(new Join("AaaGroups","GroupMetaData",column,column,2));
            query.addSelectColumn(new Column("AaaGroups","*"));
            query.addSelectColumn(new Column("GroupMetaData","*"));
            // The group is found through GroupMetaData.COLUMNVALUE matching the RESOURCEID of the
            // group row, not through GROUPID.
            query.setCriteria(new Criteria(new Column("GroupMetaData","COLUMNVALUE"),groupid,0));
            DataObject groupDao = DiscoveryUtil.getPersistence().get(query);
            
            // groupName is read but not used later in this method.
            String groupName=(String)groupDao.getFirstValue("AaaGroups","GROUPNAME");
            // The member table name and the two column aliases come from stored metadata and go
            // straight into the query as identifiers, so they must name a real table and real
            // columns.
            String tableName=(String)groupDao.getFirstValue("AaaGroups","GROUPMEMBERTABLENAME");
            String groupColumnName=(String)groupDao.getFirstValue("GroupMetaData","GROUPALIAS");
            String memberColumnName=(String)groupDao.getFirstValue("GroupMetaData","MEMBERALIAS");
             

            logger.log(Level.FINEST, "RESOURCEID of the Group whose PROPAGATEDSTATUS is calculated is {0}", groupid);
            SelectQuery equery = getSelectQuery(tableName,groupColumnName,memberColumnName,groupid);
            connection = relApi.getConnection();
            ds = relApi.executeQuery(equery,connection);

            // The aggregate query returns at most one row. Example: member maxima of 2 and 6 give
            // 6.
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
            // The result set is closed before the connection, and any close failure is ignored.
            try {
                if(ds !=null){
                    ds.close();
                }
                if(connection !=null){
                    connection.close();
                }
            }catch(Exception exe) {}
            logger.exiting(className, "getPropagatedStatus");
        }
    }
    /*
      Forms a SelectQuery for getting the maximum of the ALARMSTATUS and of the PROPAGATEDSTATUS
      of the members of the Group passed as a parameter
      tableName  the member table of the Group
      gcName     the column of the member table holding the group id
      mcName     the column of the member table holding the member's RESOURCEID
      resourceID the RESOURCEID of the Group for which the propagated status is calculated
    */
    private SelectQuery getSelectQuery(String tableName,String gcName,String mcName,Long resourceID) {
        SelectQuery query = new SelectQueryImpl(new Table(tableName));
        String[] column = {"RESOURCEID"};
        String[] baseCol = {mcName};
        // Inner join from the member column to AlarmStateHolder.RESOURCEID; members without an
        // alarm row do not contribute.
        query.addJoin(new Join(tableName, "AlarmStateHolder",  baseCol, column, 2));
        query.addSelectColumn(new Column("AlarmStateHolder", "ALARMSTATUS").maximum());
        query.addSelectColumn(new Column("AlarmStateHolder", "PROPAGATEDSTATUS").maximum());

        query.setCriteria(new Criteria(new Column(tableName,gcName), resourceID, 0));
        logger.log(Level.FINEST, "Query formed for finding maximum of status is {0}", query);
        return query;
    }
}
