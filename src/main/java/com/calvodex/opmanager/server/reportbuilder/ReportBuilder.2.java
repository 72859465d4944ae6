/*
 * Turns an HTTP report request into a filled CustomReportParams object, and binds typed string
 * values to a prepared statement. buildCustomReportParams first copies optional request parameters
 * and resolves the entity IDs. It then splits the requested monitors into availability and
 * performance groups, maps series names, and narrows the entities to the current user's scope.
 * Last, it decides on lazy loading for client graph requests. setPSValues stands apart and fills
 * statement placeholders by position from two parallel lists.
 */
package com.calvodex.opmanager.server.reportbuilder;
import com.adventnet.me.opmanager.server.api.APIUtil;
import com.adventnet.me.opmanager.server.reports.CustomReportParams;
import com.adventnet.me.opmanager.server.reports.CustomReportUtil;
import com.adventnet.me.opmanager.server.util.APIThreadLocal;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

public class ReportBuilder {

    /**
     * Index i of both lists binds JDBC placeholder i + 1, because placeholders are 1-based;
     * psTypes must be at least as long as psValues. Type names match case-insensitively, and a
     * type other than STRING, DOUBLE or LONG binds nothing for that position. A value that does
     * not parse as a number throws NumberFormatException.
     */
    public void setPSValues(PreparedStatement ps, List<String> psTypes, List<String> psValues) throws Exception
    {
        for(int i = 0; i < psValues.size(); i++)
        {
            String type = psTypes.get(i);
            if(type.equalsIgnoreCase("STRING"))
            {
                ps.setString(i + 1, psValues.get(i));
            }
            else if(type.equalsIgnoreCase("DOUBLE"))
            {
                ps.setDouble(i + 1, Double.parseDouble(psValues.get(i)));
            }
            else if(type.equalsIgnoreCase("LONG"))
            {
                ps.setLong(i + 1, Long.parseLong(psValues.get(i)));
            }
        }
    }

    /**
     * Fields whose parameter is absent keep whatever CustomReportParams starts with, except view,
     * monitorList and tabletypetoView, which are assigned even when null. Several fields are set
     * more than once, so the later step decides the final value.
     */
    public CustomReportParams buildCustomReportParams(HttpServletRequest request) {
        String deviceMOIDList = request.getParameter("deviceMOIDList");
        String deviceList = request.getParameter("deviceList");
        CustomReportParams customReportParams = new CustomReportParams();
        customReportParams.userId = APIUtil.getInstance().getUserId();
        if (request.getParameter("reportCategory") != null) {
            customReportParams.reportCategory = request.getParameter("reportCategory");
        }
        // An interface list takes the place of the device ID list and forces the interface
        // category, though the request URI check further down can still change the category.
        if (request.getParameter("intfList") != null) {
            deviceMOIDList = request.getParameter("intfList");
            customReportParams.reportCategory = "customInterface";
        }
        if (request.getParameter("repName") != null) {
            customReportParams.reportName = request.getParameter("repName");
        }
        if (request.getParameter("timePeriod") != null) {
            customReportParams.timePeriod = request.getParameter("timePeriod");
        }
        if (request.getParameter("timeToDisplay") != null) {
            customReportParams.timeToDisplay = request.getParameter("timeToDisplay");
        }
        if (request.getParameter("timeWindow") != null) {
            customReportParams.timeWindow = request.getParameter("timeWindow");
        }
        if (request.getParameter("endHour") != null) {
            customReportParams.endHour = request.getParameter("endHour");
        }
        if (request.getParameter("endDate") != null) {
            customReportParams.endTime = request.getParameter("endDate");
        }
        if (request.getParameter("tableView") != null) {
            customReportParams.tableview = request.getParameter("tableView");
        }
        if (request.getParameter("startHour") != null) {
            customReportParams.startHour = request.getParameter("startHour");
        }
        if (request.getParameter("startDate") != null) {
            customReportParams.startTime = request.getParameter("startDate");
        }
        if (request.getParameter("tableType") != null) {
            customReportParams.tableType = request.getParameter("tableType");
        }
        // Business-hour data is recorded only when isBusinessHour parses as true
        // (case-insensitively) and a rule ID is also given.
        if (Boolean.parseBoolean(request.getParameter("isBusinessHour")) && request.getParameter("bhRuleId") != null) {
            customReportParams.additionalData.put("isBusinessHour", "true");
            customReportParams.additionalData.put("bhRuleId", request.getParameter("bhRuleId"));
        }
        customReportParams.view = request.getParameter("view");
        // The export module type follows the view: graph gives "2" and table gives "3"; any other
        // view leaves it unchanged.
        if ("graph".equals(customReportParams.view)) {
            customReportParams.moduleTypeForExport = "2";
        } else if ("table".equals(customReportParams.view)) {
            customReportParams.moduleTypeForExport = "3";
        }
        customReportParams.monitorList = request.getParameter("monitorList");
        // This value is temporary, because devicelist is replaced by the resolved ID list after
        // the lookups below.
        customReportParams.devicelist = request.getParameter("deviceList");
        customReportParams.tabletypetoView = request.getParameter("tabletypetoView");
        if (request.getParameter("combinedTable") != null) {
            customReportParams.combinedTable = request.getParameter("combinedTable");
        }
        if (request.getParameter("graphType") != null) {
            customReportParams.graphType = request.getParameter("graphType");
        }
        // When present, viewType wins over the earlier tabletypetoView parameter.
        if (request.getParameter("viewType") != null) {
            customReportParams.tabletypetoView = request.getParameter("viewType");
        }
        String graphReportType = request.getParameter("graphReportType");
        if (graphReportType != null) {
            customReportParams.graphReportType = graphReportType;
        }
        String seriesType = request.getParameter("seriesType");
        if (seriesType != null && !seriesType.isEmpty()) {
            customReportParams.seriesType = seriesType;
        }
        // When neither deviceMOIDList nor intfList supplied IDs, the comma-separated device names
        // in deviceList are turned into IDs, so deviceList must be present in that case.
        if (deviceMOIDList == null || deviceMOIDList.isEmpty()) {
            deviceMOIDList = CustomReportUtil.getInstance().getMoIdFromDeviceName(deviceList.split(","));
        }
        customReportParams.devicelist = deviceMOIDList;
        // For a custom period the display text joins the bounds, for example start "S", hour "9",
        // end "E", hour "17" gives "S :9 - E :17"; any other period is shown by its own name.
        if ("custom".equalsIgnoreCase(customReportParams.timePeriod)) {
            customReportParams.timeToDisplay = customReportParams.startTime + " :" + customReportParams.startHour + " - " + customReportParams.endTime + " :" + customReportParams.endHour;
        } else {
            customReportParams.timeToDisplay = customReportParams.timePeriod;
        }
        customReportParams.timeKey = customReportParams.timePeriod;
        // monitorList must be present. The two Meraki uplink monitors are dropped from both
        // groups, and remove(Object) deletes only the first matching entry.
        ArrayList<String> monitorsList = new ArrayList<String>(Arrays.asList(customReportParams.monitorList.split(",")));
        if (monitorsList.contains("MerakiUplinkLossAndLatency"))
        {
            monitorsList.remove("MerakiUplinkLossAndLatency");
        }
        if (monitorsList.contains("MerakiUplinkUsage")) {
            monitorsList.remove("MerakiUplinkUsage");
        }
        customReportParams.availMonitorsList = new ArrayList();
        customReportParams.perfMonitorsList = new ArrayList();
        // Interface availability excludes the device availability checks, so with
        // "InterfacesAvailability,ResponseTime,CPU" the availability group is
        // [InterfacesAvailability] and ResponseTime stays with CPU in the performance group.
        if (monitorsList.contains("InterfacesAvailability")) {
            monitorsList.remove("InterfacesAvailability");
            customReportParams.availMonitorsList.add("InterfacesAvailability");
        } else {
            if (monitorsList.contains("DevicesAvailability")) {
                monitorsList.remove("DevicesAvailability");
                customReportParams.availMonitorsList.add("DevicesAvailability");
            }
            if (monitorsList.contains("ResponseTime")) {
                monitorsList.remove("ResponseTime");
                customReportParams.availMonitorsList.add("ResponseTime");
            }
            if (monitorsList.contains("Packet_Loss")) {
                monitorsList.remove("Packet_Loss");
                customReportParams.availMonitorsList.add("Packet_Loss");
            }
        }
        // Every monitor not moved to the availability group, duplicates included, counts as a
        // performance monitor.
        customReportParams.perfMonitorsList = monitorsList;
        if (customReportParams.seriesType != null) {
            // MIN, MAX and AVG are renamed to their stored column names; any other series type
            // passes through unchanged.
            switch (customReportParams.seriesType) {
                case "MIN":
                    customReportParams.seriesType = "MINVALUE";
                    break;
                case "MAX":
                    customReportParams.seriesType = "MAXVALUE";
                    break;
                case "AVG":
                    customReportParams.seriesType = "VAL";
                    break;
            }
        }
        // The endpoint path overrides any category taken from parameters or set by intfList.
        if (request.getRequestURI().contains("/getReportData")) {
            customReportParams.reportCategory = "Device";
        } else if (request.getRequestURI().contains("/getInterfaceReports")) {
            customReportParams.reportCategory = "customInterface";
        }
        // Restrict the entities to those the logged-in user may see
        if (APIUtil.getInstance().getUserName() != null) {
            // Interface categories are checked against the interface scope and all others against
            // the device scope; the returned value replaces devicelist.
            if("Interface".equals(customReportParams.reportCategory) || "customInterface".equals(customReportParams.reportCategory)){
                customReportParams.devicelist = CustomReportUtil.getInstance().getValidInterfaceMOIDsForScopedUser(Arrays.asList(customReportParams.devicelist.split(",")));
            }else{
                customReportParams.devicelist = CustomReportUtil.getInstance().getValidDeviceMOIDsForScopedUser(Arrays.asList(customReportParams.devicelist.split(",")));
            }
        }
        // Counts comma-separated entries, so an empty string still counts as 1.
        customReportParams.entitiesSize = customReportParams.devicelist.split(",").length;
        Properties props = (Properties) APIThreadLocal.get();
        // The thread-local Properties must already hold isClientRequest for this thread, otherwise
        // the toString call fails.
        Boolean isClientRequest = Boolean.parseBoolean(props.get("isClientRequest").toString());
        customReportParams.additionalData.put("isClientRequest", isClientRequest+"");
        // Checks run left to right, so graphReportType is read only for client graph requests,
        // where it must be non-null. Lazy loading applies only to Individual or Average graphs on
        // the two report endpoints.
        if(isClientRequest && "graph".equals(customReportParams.view) && (customReportParams.graphReportType.equals("Individual") || customReportParams.graphReportType.equals("Average") ) && (request.getRequestURI().contains("/getReportData") || request.getRequestURI().contains("/getInterfaceReports"))){
            CustomReportUtil.getInstance().setLazyLoadingParams(customReportParams, request, true);
            // The preview message is flagged only when setLazyLoadingParams chose server-side lazy
            // loading.
            if (customReportParams.additionalData.containsKey("lazyLoadInServer")) {
                customReportParams.additionalData.put("showPreviewMessage", true);
            }
        }
        return customReportParams;
    }

}
