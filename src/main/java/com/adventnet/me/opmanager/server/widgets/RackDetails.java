/*
 * Builds the rack list for the rack builder widget: each rack's size, numbering, orientation,
 * power and temperature capacity, free units and device count. getViewData picks one of three SQL
 * queries by the user's scope. It then subtracts peripheral units reported by the rack handler
 * from each rack's free units and drops some empty racks. generateWidget stores a non-empty list
 * on the request and in reportData. Every path except the standard edition forwards to showPage.
 */
package com.adventnet.me.opmanager.server.widgets;

import com.adventnet.management.transaction.ConnectionPool;
import com.adventnet.me.opmanager.server.reports.DataNotFoundException;
import com.adventnet.me.opmanager.server.util.GroupUserUtil;
import com.adventnet.me.opmanager.server.util.OpManagerDBUtil;
import com.adventnet.me.opmanager.server.util.UserUtil;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.nms.util.NmsUtil;
import com.calvodex.opmanager.server.datacenter.DataCenterFactory;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class RackDetails extends DefaultWidgetDataSource {
    protected String type = "racks";
    protected String showPage = "RackBuilder";

    public WidgetResponse generateWidget(WidgetParams params) throws DataNotFoundException {
        WidgetResponse response = new WidgetResponse();
        // Standard edition returns an empty response without a forward page.
        if(NmsUtil.isOPMStandardEdition) {
            return response;
        }
        try {
            ArrayList viewData = this.getViewData(params);
            if (!viewData.isEmpty()) {
                params.request.setAttribute("viewData", viewData);
                response.reportData = viewData;
            }
        } catch (Exception e) {
            // A WidgetException from getViewData is only printed here, so the caller still gets
            // the forward page with no data.
            e.printStackTrace();
        }
        response.forward = this.showPage;
        return response;
    }

    public ArrayList getViewData(WidgetParams params) throws WidgetException {
        ArrayList data = new ArrayList();
        LinkedHashMap viewData = null;
        ResultSet rs = null;
        PreparedStatement prepStmt = null;
        Statement stmt = null;
        // The user name is resolved before the query runs and is used only in the empty-rack skip
        // test below.
        String userName = UserUtil.getInstance().getUserNameFromUserId(params.userId);
        try {
            String query = null;
            // Device mappings are narrowed inside the LEFT JOIN subquery to members of groups in
            // business views mapped to this user's login. Racks with no visible devices therefore
            // still appear, with count 0 and free units equal to RACKLENGTH. Example: RACKLENGTH
            // 42 and visible devices of 2 and 4 units give availablecapacity 36 and devicecount 2.
            if(params.isBVScopedUser) {
                query = "SELECT RackObject.NAME, RackObject.RACKLENGTH, RackObject.RACKBREADTH, RackObject.RACKNUMBERING, RackObject.RACKORIENTATION, RackObject.POWERCAPACITY, RackObject.TEMPERATURECAPACITY, RackObject.RACKLENGTH - COALESCE(SUM(UNITSIZE), 0) AS availablecapacity, COUNT(RackToDeviceMap.DEVICEMOID) AS devicecount, ManagedObject.DISPLAYNAME, ManagedObject.MOID FROM RackObject INNER JOIN ManagedObject ON ManagedObject.NAME = RackObject.NAME LEFT JOIN (SELECT rm.DEVICEMOID, rm.UNITSIZE, rm.RACKMOID FROM RackToDeviceMap rm INNER JOIN ManagedObject mo ON rm.DEVICEMOID = mo.MOID INNER JOIN (select distinct(membername) as MEMBERNAME from grouptable inner join BusinessViewDetails on GroupTable.NAME=BusinessViewDetails.GROUPNAME inner join USERTOBUSINESSVIEWMAPPINGS on BusinessViewDetails.ID=USERTOBUSINESSVIEWMAPPINGS.BV_ID inner join AaaLogin on AaaLogin.LOGIN_ID=USERTOBUSINESSVIEWMAPPINGS.LOGIN_ID and AaaLogin.USER_ID="+params.userId+") as BVTable on BVTable.MEMBERNAME = mo.name) RackToDeviceMap ON RackToDeviceMap.RACKMOID = ManagedObject.MOID GROUP BY RackObject.NAME, RackObject.RACKLENGTH, RackObject.RACKBREADTH, RackObject.RACKNUMBERING, RackObject.RACKORIENTATION, RackObject.POWERCAPACITY, RackObject.TEMPERATURECAPACITY, ManagedObject.DISPLAYNAME, ManagedObject.MOID ORDER BY RackObject.NAME";
            } else if(params.isDeviceGroupScopedUser) {
                // Same shape as the business-view query, but the device-group filter inside the
                // subquery decides which mapped devices count toward capacity and device count.
                query = "SELECT RackObject.NAME, RackObject.RACKLENGTH, RackObject.RACKBREADTH, RackObject.RACKNUMBERING, RackObject.RACKORIENTATION, RackObject.POWERCAPACITY, RackObject.TEMPERATURECAPACITY, RackObject.RACKLENGTH - COALESCE(SUM(UNITSIZE), 0) AS availablecapacity, COUNT(RackToDeviceMap.DEVICEMOID) AS devicecount, ManagedObject.DISPLAYNAME, ManagedObject.MOID FROM RackObject INNER JOIN ManagedObject ON ManagedObject.NAME = RackObject.NAME LEFT JOIN (SELECT rm.DEVICEMOID, rm.UNITSIZE, rm.RACKMOID FROM RackToDeviceMap rm INNER JOIN ManagedObject mo ON rm.DEVICEMOID = mo.MOID "+GroupUserUtil.getInstance().getQueryFilterForDevGroupUser("mo.MOID")+") RackToDeviceMap ON RackToDeviceMap.RACKMOID = ManagedObject.MOID GROUP BY RackObject.NAME, RackObject.RACKLENGTH, RackObject.RACKBREADTH, RackObject.RACKNUMBERING, RackObject.RACKORIENTATION, RackObject.POWERCAPACITY, RackObject.TEMPERATURECAPACITY, ManagedObject.DISPLAYNAME, ManagedObject.MOID ORDER BY RackObject.NAME";
            } else {
                // Unscoped users count every mapping in RackToDeviceMap against the rack's length.
                query = "select RackObject.NAME,RackObject.RACKLENGTH,RackObject.RACKBREADTH, RackObject.RACKNUMBERING, RackObject.RACKORIENTATION, RackObject.POWERCAPACITY, RackObject.TEMPERATURECAPACITY,RackObject.RACKLENGTH - COALESCE(SUM(UNITSIZE),0) as availablecapacity,count(RackToDeviceMap.DEVICEMOID) as devicecount,ManagedObject.DISPLAYNAME,ManagedObject.MOID FROM  RackObject INNER JOIN ManagedObject ON ManagedObject.NAME=RackObject.NAME LEFT JOIN RackToDeviceMap ON RackToDeviceMap.RACKMOID=ManagedObject .MOID GROUP BY RackObject.NAME,RackObject.RACKLENGTH,RackObject.RACKBREADTH, RackObject.RACKNUMBERING, RackObject.RACKORIENTATION, RackObject.POWERCAPACITY, RackObject.TEMPERATURECAPACITY, ManagedObject.DISPLAYNAME, ManagedObject.MOID order by RackObject.NAME";
            }
            stmt = ConnectionPool.getInstance().getConnection().createStatement();
            rs = stmt.executeQuery(query);
            OpManagerLogger.printLog(4, "WidgetID : "+params.reportID+" : " + params.name + " Widget Query : \n" + query);
            // Map keyed by rack MOID. rackId is autoboxed to Long for containsKey, so only Long
            // keys can match.
            Map unitMap = DataCenterFactory.getRackHandler().getRackPeripheralsUnits();
            boolean isAdminUser = UserUtil.getInstance().isAdminUser();
            while(rs.next()){
                // Column 9 is read as text and parsed; it drives the skip test below.
                long deviceCount=Long.parseLong(rs.getString(9));
                long rackId= rs.getLong(11);
                // Column 8 goes through string concatenation before parsing. Any value that is not
                // a plain integer throws, and the generic catch below then returns only the racks
                // collected so far.
                int availableCapacity = Integer.parseInt(""+rs.getObject(8));
                // Racks with peripheral units are always kept, even when empty. For example, 36
                // free units minus 3 peripheral units gives 33.
                if(!unitMap.isEmpty() && unitMap.containsKey(rackId)) {
                    int peripheralsUnit = Integer.parseInt(unitMap.get(rackId).toString());
                    availableCapacity -= peripheralsUnit;
                }else if(deviceCount <= 0 && (userName!= null || !isAdminUser)) {
                    continue;
                }
                // Every value is stored as a String under the key names the RackBuilder view
                // reads.
                viewData = new LinkedHashMap();
                viewData.put("name",rs.getString(1));
                viewData.put("unitSize",rs.getLong(2)+"");
                viewData.put("breadth",rs.getString(3)+"");
                viewData.put("numbering",rs.getString(4));
                viewData.put("orientation",rs.getString(5));
                viewData.put("capacityPower",rs.getLong(6)+"");
                viewData.put("capacityTemperature",rs.getLong(7)+"");
                viewData.put("AvailableCapacity",availableCapacity+"");
                // The device count is the raw column 9 value made into text, not the parsed
                // deviceCount.
                viewData.put("DevicesCount",rs.getObject(9)+"");
                viewData.put("displayName",rs.getString(10));
                viewData.put("moid",rackId+"");
                data.add(viewData);
            }
        } catch (SQLException e) {
            // SQL errors are rethrown as WidgetException. Other exceptions are printed and return
            // the partial list.
            throw new WidgetException(e);
        } catch(Exception e){
            e.printStackTrace();
        }
        finally {
            if (stmt != null) {
                OpManagerDBUtil.getInstance().closeResultSetAndStmt(rs, stmt);
            }
            if (prepStmt != null) {
                OpManagerDBUtil.getInstance().closeResultSetAndStmt(rs, prepStmt);
            }
        }
        return data;
    }
}
