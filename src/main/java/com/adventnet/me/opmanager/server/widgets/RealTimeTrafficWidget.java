/*
 * Serves a real-time interface traffic widget and its edit dialog. generateWidget, outside the
 * standard and lite editions, first reads the widget's interface, poll interval and time window
 * into the request and the response map. It then starts a traffic poll with that request and
 * returns the data collected so far under the widget id. showEdit loads the selectable SNMP
 * devices, the current interface selection and the timing settings from the widget's data object.
 * saveEdit writes the new interface and real-time settings back and stops the running poll for the
 * widget. Widget rows are read by association id throughout, and generateWidget passes reportID as
 * that id.
 */
package com.adventnet.me.opmanager.server.widgets;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.management.transaction.ConnectionPool;
import com.adventnet.me.opmanager.server.RealTimeMonitors;
import com.adventnet.me.opmanager.server.api.APIUtil;
import com.adventnet.me.opmanager.server.apminteg.CustomerSiteHandler;
import com.adventnet.me.opmanager.server.apminteg.IT360Util;
import com.adventnet.me.opmanager.server.reports.DataNotFoundException;
import com.adventnet.me.opmanager.server.util.GroupUserUtil;
import com.adventnet.me.opmanager.server.util.OpManagerDBUtil;
import com.adventnet.me.opmanager.server.util.UserUtil;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;

import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class RealTimeTrafficWidget extends IntfLastPolledBandwidthUtil {

    @Override
    public WidgetResponse generateWidget(WidgetParams params) throws DataNotFoundException {
        WidgetResponse response = new WidgetResponse();
        // Standard and lite editions get an empty response with no forward page.
        if(!NmsUtil.isOPMStandardEdition && !NmsUtil.isOPMLiteEdition) {
            this.startRealTimePoll(params, response);
            response.forward = "RealTimeTrafficGraph";
        }
        return response;
    }

    protected void startRealTimePoll(WidgetParams params, WidgetResponse response) throws DataNotFoundException {
        // A new map replaces any earlier additionalRespData, and setRequestAttributes fills it.
        response.additionalRespData = new HashMap();
        // This runs before the poll starts, so the interface attributes are already on the request
        // handed to startWidgetTrafficPoll. If the widget has no matching interface row,
        // DataNotFoundException is thrown here and no poll starts.
        this.setRequestAttributes(params.reportID, params.request, response.additionalRespData);
        RealTimeMonitors.getInstance().startWidgetTrafficPoll(params.request);
        params.parameterMap.put("time","seconds");
        response.additionalRespData.put("xAxis",NmsUtil.GetString("webclient.devices.intftypes.time"));
        response.additionalRespData.put("yAxis",NmsUtil.GetString("webclient.devices.intftypes.bps"));
        // The collected data is looked up by the same reportID that was used as the association id
        // above, turned into a string.
        HashMap toRet = RealTimeMonitors.getInstance().getRealTimeCollectedData(params.reportID+"", true);
        // The widgetType attribute is not set in this file. When it is "BWUtilization", only the
        // y-axis label changes.
        if("BWUtilization".equals(params.request.getAttribute("widgetType"))) {
            response.additionalRespData.put("yAxis", NmsUtil.GetString("weblient.cpuutil.unit"));
        }
        response.reportData = toRet;
    }

    public EditWidgetResponse showEdit(Long widgetAssocID, HttpServletRequest request, HttpServletResponse response, EditWidgetResponse widgetResponse) throws WidgetException {
        // isRealTime is set before anything that can fail, so it is present even when a
        // WidgetException follows.
        widgetResponse.setResponse("isRealTime", Boolean.valueOf(true));
        try {
            long userId = APIUtil.getInstance().getUserId();
            Long intfGrpLoginID = GroupUserUtil.getInstance().getIntfGroupUserLoginID();
            // Interface-group users get only their authorised parent devices, limited to SNMP
            // devices and including probe names. Everyone else gets all SNMP devices for their
            // user id.
            if(intfGrpLoginID != null) {
                Properties customProps = new Properties();
                customProps.setProperty("snmpAlone", "true");
                customProps.setProperty("needProbeName", "true");
                widgetResponse.setResponse("devices",GroupUserUtil.getInstance().getAuthorisedParentDevices(intfGrpLoginID, customProps));
            } else {
                widgetResponse.setResponse("devices", OpManagerDBUtil.getInstance().getAllSNMPDevicesAndID(userId));
            }
            // The current interface selection is filled in for unscoped users, and for scoped
            // users only when checkUserAccess grants access to this widget.
            if(!UserUtil.getInstance().isBVOrDeviceGrpScopedUser(userId) || this.checkUserAccess(widgetAssocID, userId)) {
                WidgetUtil.setMOIDsInRequest(widgetAssocID, widgetResponse);
            }
            // The widget's data object supplies the saved poll interval and time window for the
            // form.
            DataObject widgetDO = getDeviceSpecificDO(widgetAssocID);
            WidgetUtil.setPollIntervalTimeWindow(widgetDO, widgetResponse);
        } catch (DataAccessException e) {
            // Only DataAccessException is wrapped; runtime exceptions reach the caller unchanged.
            throw new WidgetException(e);
        }
        widgetResponse.setPage("editIfLastPolledUtil");
        return widgetResponse;
    }

    public void saveEdit(Long widgetAssocID, HttpServletRequest request, HttpServletResponse response) throws WidgetException {
        try {
            DataObject widgetDO = this.getDeviceSpecificDO(widgetAssocID);
            // The moID parameter must be numeric. A missing or non-numeric value throws a runtime
            // exception before anything is saved.
            WidgetUtil.setMoIDInDO(widgetDO, widgetAssocID, new Long(request.getParameter("moID")));
            WidgetUtil.saveRealTimeEditDetails(widgetDO, widgetAssocID, request);
            // The new selection and settings are stored first, and then this widget's running poll
            // is stopped by its association id.
            DataAccess.update(widgetDO);
            RealTimeMonitors.getInstance().stopPolling(widgetAssocID+"", request);
        } catch (DataAccessException e) {
            throw new WidgetException(e);
        }
    }

    protected void setRequestAttributes(Long widgetAssocID, HttpServletRequest request, Map additionalRespData) throws DataNotFoundException {
        Statement stmt = null;
        ResultSet rs = null;
        try {
            stmt = ConnectionPool.getInstance().getConnection().createStatement();
            String query;
            // With leeEnabled, PolledData is not tied to the interface by PARENTOBJ, so it is tied
            // to the interface's device by AGENT.
            if(NmsUtil.leeEnabled){
                // wmd.MOID is the interface MOID, and AGENT is the device name used in the
                // customer-site check. The LEFT JOIN keeps the widget row when no
                // RealTimeWidgetDetails row exists, so pollInterval and timeWindow then come back
                // null.
                query = "select wmd.MOID,TYPE,rtw.POLLINTERVAL,TIMEWINDOW,AGENT,si.IFINDEX,si.IFSPEEDIN,si.IFSPEEDOUT,mo.NAME,mo.DISPLAYNAME FROM ManagedObject mo,PolledData pd,SnmpInterface si,WidgetMOIDDetails wmd LEFT JOIN RealTimeWidgetDetails rtw on wmd.ID=rtw.ASSOCIATIONID where mo.MOID=wmd.MOID AND si.NAME=mo.NAME and pd.AGENT=si.PARENTNODE and pd.NAME='IntfStats' and wmd.ID="+widgetAssocID;
            } else {
                // Without leeEnabled, the IntfStats row is matched through PARENTOBJ to the
                // interface's own name.
                query = "select wmd.MOID,TYPE,rtw.POLLINTERVAL,TIMEWINDOW,AGENT,si.IFINDEX,si.IFSPEEDIN,si.IFSPEEDOUT,mo.NAME,mo.DISPLAYNAME FROM ManagedObject mo,PolledData pd,SnmpInterface si,WidgetMOIDDetails wmd LEFT JOIN RealTimeWidgetDetails rtw on wmd.ID=rtw.ASSOCIATIONID where mo.MOID=wmd.MOID and pd.PARENTOBJ=mo.NAME AND si.NAME=mo.NAME and pd.NAME='IntfStats' and wmd.ID="+widgetAssocID;
            }

            OpManagerLogger.printLog(4, "WidgetID : "+widgetAssocID+" : Widget Query : \n" + query);
            rs = stmt.executeQuery(query);
            // Only the first matching row is used; any other rows are ignored.
            if(rs.next()) {
                String deviceName = rs.getString(5);
                // In the SP edition, a device outside the currently selected customer site is
                // treated as missing data.
                if(IT360Util.isSPEdition && !CustomerSiteHandler.isObjectUnderSelectedCustomerSite(deviceName)) {
                    throw new DataNotFoundException();
                }
                request.setAttribute("intfID", rs.getString(1));
                request.setAttribute("type", rs.getString(2));
                request.setAttribute("pollInterval", rs.getString(3));
                request.setAttribute("timeWindow", rs.getString(4));
                request.setAttribute("deviceName", rs.getString(5));
                request.setAttribute("ifIndex", rs.getString(6));
                request.setAttribute("ifInSpeed", rs.getString(7));
                request.setAttribute("ifOutSpeed", rs.getString(8));
                request.setAttribute("intfName", rs.getString(9));
                request.setAttribute("displayName", rs.getString(10));
                additionalRespData.put("source", rs.getString(9));
                additionalRespData.put("displayName", rs.getString(10));
                // The type sent to the client is always "Interface", whatever TYPE column 2 holds.
                additionalRespData.put("type", "Interface");
                additionalRespData.put("pollInterval", rs.getString(3));
                additionalRespData.put("timeWindow", rs.getString(4));
            } else {
                throw new DataNotFoundException();
            }
        } catch (Exception e) {
            // Every failure, including the DataNotFoundException thrown inside the try, is
            // rethrown as DataNotFoundException. Callers therefore see one exception type for
            // missing, out-of-site and broken data.
            throw new DataNotFoundException(e);
        } finally {
            try {
                if(stmt != null) {
                    stmt.close();
                }
                if(rs != null) {
                    rs.close();
                }
            } catch (Exception e) {}
        }
    }

    protected DataObject getDeviceSpecificDO(Long widgetAssocID) throws DataAccessException {
        // WidgetAssociation is joined to Widget by WIDGETID. It is joined to the default range and
        // time period by REPORTID, to WidgetMOIDDetails by ID and to RealTimeWidgetDetails by
        // ASSOCIATIONID. The whole query is restricted by a criterion on ASSOCIATIONID with
        // widgetAssocID.
        SelectQuery sqi = new SelectQueryImpl(new Table("WidgetAssociation"));
        sqi.addSelectColumn(new Column("WidgetAssociation", "*"));
        sqi.addSelectColumn(new Column("Widget", "*"));
        sqi.addSelectColumn(new Column("ReportDefaultRange", "*"));
        sqi.addSelectColumn(new Column("ReportDefaultTimePeriod", "*"));
        sqi.addSelectColumn(new Column("WidgetMOIDDetails", "*"));
        sqi.addSelectColumn(new Column("RealTimeWidgetDetails", "*"));
        sqi.addJoin(new Join("WidgetAssociation", "Widget", new String[]{"WIDGETID"}, new String[]{"WIDGETID"}, 1));
        sqi.addJoin(new Join("WidgetAssociation", "ReportDefaultRange", new String[]{"ASSOCIATIONID"}, new String[]{"REPORTID"}, 1));
        sqi.addJoin(new Join("WidgetAssociation", "ReportDefaultTimePeriod", new String[]{"ASSOCIATIONID"}, new String[]{"REPORTID"}, 1));
        sqi.addJoin(new Join("WidgetAssociation", "WidgetMOIDDetails", new String[]{"ASSOCIATIONID"}, new String[]{"ID"}, 1));
        sqi.addJoin(new Join("WidgetAssociation", "RealTimeWidgetDetails", new String[]{"ASSOCIATIONID"}, new String[]{"ASSOCIATIONID"}, 1));
        sqi.setCriteria(new Criteria(new Column("WidgetAssociation", "ASSOCIATIONID"), widgetAssocID, 0));
        // The returned data object carries rows from all these tables. showEdit reads the timing
        // settings from it, and saveEdit modifies it in place before DataAccess.update.
        return DataAccess.get(sqi);
    }
}
