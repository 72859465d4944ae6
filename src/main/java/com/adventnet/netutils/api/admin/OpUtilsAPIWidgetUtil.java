/*
 * Serves one dashboard framework data source for IP address management (IPAM), switch port mapping
 * (SPM) and rogue device widgets. generateWidget matches the widget name to a branch, checks the
 * matching read permission, narrows any stored subnet or switch filter to what the user may see,
 * and calls a provider. It copies the provider's "WidgetData" part into the response, sometimes
 * with extra display data. showEdit and saveEdit read and write that per-widget filter as a
 * key/value row in AddnlReportParams, which generateWidget later receives through addnlParams.
 * drawChart and escapeHtml serve only the subnet utilization trend widget, which renders a chart
 * image instead of returning data.
 */
package com.adventnet.netutils.api.admin;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.me.itom.framework.usermgmnt.ITOMAAAUtil;
import com.adventnet.me.opmanager.server.report.ReportingAPI;
import com.adventnet.me.opmanager.server.reports.DataNotFoundException;
import com.adventnet.me.opmanager.server.util.OpManagerChartUtil;
import com.adventnet.me.opmanager.server.widgets.DefaultWidgetDataSource;
import com.adventnet.me.opmanager.server.widgets.EditWidgetResponse;
import com.adventnet.me.opmanager.server.widgets.WidgetException;
import com.adventnet.me.opmanager.server.widgets.WidgetParams;
import com.adventnet.me.opmanager.server.widgets.WidgetResponse;
import com.adventnet.me.opmanager.server.widgets.WidgetUtil;
import com.adventnet.netutils.api.ipam.IPAMAPIConstants;
import com.adventnet.netutils.api.ipam.IPAMAPIUtil;
import com.adventnet.netutils.api.ipam.IPAMAPIWidgetUtil;
import com.adventnet.netutils.api.rogue.RogueAPIUtil;
import com.adventnet.netutils.api.spm.SPMAPIUtil;
import com.adventnet.netutils.api.spm.SPMAPIWidgetUtil;
import com.adventnet.netutils.fw.util.CommonUtil;
import com.adventnet.netutils.fw.util.OpUtilsUserScopeUtil;
import com.adventnet.netutils.ipam.IPAMTreeAction;
import com.adventnet.netutils.ipam.SubnetUsageProvider;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.HashMap;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

/**
 * Does not override saveEdit's exception contract loosely: edit failures surface as
 * WidgetException, while generation and edit display failures are only logged.
 */
public class OpUtilsAPIWidgetUtil extends DefaultWidgetDataSource
{
    /**
     * Shared logger named "OpUtilsAPI"; every failure path in this class writes a WARNING here
     * rather than failing the request.
     */
    private static Logger logger = Logger.getLogger("OpUtilsAPI");
    /**
     * Maps a widget name to the numeric id string that the IPAM or SPM widget provider expects.
     * The ids are only unique per provider, so "6" means one thing for the IPAM top-ten call and
     * another for the IPAM dashboard graph call. Lookups use the widget name exactly as received,
     * unlike the trimmed, case-insensitive branch tests.
     */
    private static final HashMap<String, String> WIDGET_ID_MAP = new HashMap<String, String>(){{
        put("widget.name.ipamTopTenSubnetsOccupied", "1");
        put("widget.name.ipamTopTenGroupsOccupied", "6");
        put("widget.name.dnsstatuswidget", "2");
        put("widget.name.nictypewidget", "5");
        put("widget.name.adstatuswidget", "7");
        put("widget.name.devicetypewidget", "6");
        put("widget.name.spmTopTenSwitchesOccupied", "1");
        put("widget.name.spmTopTenGroupsOccupied", "3");
        put("widget.name.spmTopTenSwitchesWithFree", "2");
        put("widget.name.spmTopTenGroupsWithFree", "4");
    }};
    /**
     * Builds the response for one widget. It picks a branch by the trimmed, case-insensitive
     * widget name and sets a display hint ("graphType" or "type") before checking permissions. A
     * user without the permission still gets the hint, but reportData stays null. Names that match
     * no branch also yield null data with forward "OpUtilsWidget".
     */
    public WidgetResponse generateWidget(WidgetParams widgetParams) throws DataNotFoundException {
        WidgetResponse widgetResponse = new WidgetResponse();
        // Default view for every branch except the subnet utilization trend, which switches it to
        // "ShowImage" after drawing.
        widgetResponse.forward = "OpUtilsWidget";
        Object resultObj = null;
        try {
            // Makes sure the hint map exists before any branch writes into it; the heatmap
            // branches may later replace the whole map.
            if(widgetResponse.additionalRespData == null) {
                widgetResponse.additionalRespData = new HashMap<>();
            }
            // All widget handling needs a non-empty name; otherwise only a warning is logged and
            // reportData ends up null.
            if(widgetParams != null && IPAMAPIUtil.isNotNull(widgetParams.widgetName)) {
                // Created once per call and used only by the branches that check whether a chosen
                // subnet or switch belongs to the user.
                OpUtilsUserScopeUtil opuscopeutil = new OpUtilsUserScopeUtil();
                if(widgetParams.widgetName.trim().equalsIgnoreCase("widget.name.ipamTopTenSubnetsOccupied") || widgetParams.widgetName.trim().equalsIgnoreCase("widget.name.ipamTopTenGroupsOccupied")) {
                    widgetResponse.additionalRespData.put("graphType","TopN");
                    if(ITOMAAAUtil.checkUserPermission("ipamRead")) {
                        // Passes the provider id for the top-ten view, e.g.
                        // "widget.name.ipamTopTenGroupsOccupied" sends "6". The provider's
                        // JSONObject is then reduced to its mapped "WidgetData" entry.
                        resultObj = new IPAMAPIWidgetUtil().getTopTenSummaryDatav2(WIDGET_ID_MAP.get(widgetParams.widgetName));
                        if(resultObj != null) {
                            resultObj = ((JSONObject)resultObj).get(IPAMAPIConstants.DB_TO_API_MAPPING.get("WidgetData"));
                        }
                    }
                } else if(widgetParams.widgetName.trim().equalsIgnoreCase("widget.name.spmTopTenSwitchesOccupied") || widgetParams.widgetName.trim().equalsIgnoreCase("widget.name.spmTopTenGroupsOccupied") || widgetParams.widgetName.trim().equalsIgnoreCase("widget.name.spmTopTenSwitchesWithFree") || widgetParams.widgetName.trim().equalsIgnoreCase("widget.name.spmTopTenGroupsWithFree")) {
                    widgetResponse.additionalRespData.put("graphType","TopN");
                    if(ITOMAAAUtil.checkUserPermission("spmRead")) {
                        resultObj = new SPMAPIWidgetUtil().getTopTenSummaryDatav2(WIDGET_ID_MAP.get(widgetParams.widgetName));
                        if(resultObj != null) {
                            resultObj = ((JSONObject)resultObj).get(IPAMAPIConstants.DB_TO_API_MAPPING.get("WidgetData"));
                        }
                    }
                } else if(widgetParams.widgetName.trim().equalsIgnoreCase("widget.name.central.dnsstatuswidget")) {
                    widgetResponse.additionalRespData.put("type","Grid");                    
                    if(ITOMAAAUtil.checkUserPermission("ipamRead")) {
                        resultObj = new IPAMAPIUtil().getDNSStatusSummary();
                        if(resultObj != null && ((JSONObject) resultObj).length() > 0) {
                            resultObj = ((JSONObject)resultObj).get(IPAMAPIConstants.DB_TO_API_MAPPING.get("WidgetData"));
                        }
                    }
                } else if(widgetParams.widgetName.trim().equalsIgnoreCase("widget.name.central.recently.discovered.devices")) {
                    widgetResponse.additionalRespData.put("type","Grid");                    
                    if(ITOMAAAUtil.checkUserPermission("rougueDetectionRead")) {
                        resultObj = new RogueAPIUtil().getRecentlyDiscoveredDevicesSummary();
                        if(resultObj != null && ((JSONObject) resultObj).length() > 0) {
                            resultObj = ((JSONObject)resultObj).get(IPAMAPIConstants.DB_TO_API_MAPPING.get("WidgetData"));
                        }
                    }
                } else if(widgetParams.widgetName.trim().equalsIgnoreCase("widget.name.central.adstatuswidget")) {
                    widgetResponse.additionalRespData.put("type","Grid");                    
                    if(ITOMAAAUtil.checkUserPermission("ipamRead")) {
                        resultObj = new IPAMAPIUtil().getADStatusSummary();
                        if(resultObj != null && ((JSONObject) resultObj).length() > 0) {
                            resultObj = ((JSONObject)resultObj).get(IPAMAPIConstants.DB_TO_API_MAPPING.get("WidgetData"));
                        }
                    }
                } else if(widgetParams.widgetName.trim().equalsIgnoreCase("widget.name.central.spmsummary")) {
                    widgetResponse.additionalRespData.put("type","Grid");                    
                    if(ITOMAAAUtil.checkUserPermission("spmRead")) {
                        resultObj = new SPMAPIUtil().getPortAvailabilitySummary();
                        if(resultObj != null && ((JSONObject) resultObj).length() > 0) {
                            resultObj = ((JSONObject)resultObj).get(IPAMAPIConstants.DB_TO_API_MAPPING.get("WidgetData"));
                        }
                    }
                } else if(widgetParams.widgetName.trim().equalsIgnoreCase("opu.chart.IP_AVAILABILITY_SUMMARY")) {
                    widgetResponse.additionalRespData.put("type","Grid");
                    if(ITOMAAAUtil.checkUserPermission("ipamRead")) {
                        resultObj = new IPAMAPIUtil().getIPAvailabilitySummary();
                        if(resultObj != null && ((JSONObject) resultObj).length() > 0) {
                            resultObj = ((JSONObject)resultObj).get(IPAMAPIConstants.DB_TO_API_MAPPING.get("WidgetData"));
                        }
                    }
                } else if(widgetParams.widgetName.trim().equalsIgnoreCase("widget.name.dnsstatuswidget") || widgetParams.widgetName.trim().equalsIgnoreCase("widget.name.nictypewidget") || widgetParams.widgetName.trim().equalsIgnoreCase("widget.name.adstatuswidget") || widgetParams.widgetName.trim().equalsIgnoreCase("widget.name.devicetypewidget")) {
                    widgetResponse.additionalRespData.put("graphType","PieChart");
                    String subnetId = null;
                    if(widgetParams.addnlParams != null) {
                        // String concatenation turns the stored value into text. A value of "All"
                        // or one that isNotNull rejects is treated as no filter (null).
                        subnetId = ""+widgetParams.addnlParams.get("subnetId");
                        if(!IPAMAPIUtil.isNotNull(subnetId) || subnetId.equalsIgnoreCase("All")) {
                            subnetId = null;
                        }
                    }
                    
                    if(ITOMAAAUtil.checkUserPermission("ipamRead")) {
                        // The filter holds a tree group id, not a subnet id. It is resolved to the
                        // subnet id, and if the user is not associated with that subnet the filter
                        // falls back to null, the same value used for "All". If the group has no
                        // subnet id, the filter is kept.
                        if (IPAMAPIUtil.isNotNull(subnetId)) {
                            Long netid = new IPAMTreeAction().getSubnetIDFromGID(Long.valueOf(subnetId));
                            if (netid != null && !opuscopeutil.isIPAMSubnetAssociateWithUser(netid)) {
                                subnetId = null;
                            }
                        }
                        // The second argument is always null here; the id comes from
                        // WIDGET_ID_MAP, e.g. "widget.name.nictypewidget" sends "5".
                        resultObj = new IPAMAPIWidgetUtil().getGraphDataForDashboard(WIDGET_ID_MAP.get(widgetParams.widgetName), null, subnetId);
                        if(resultObj != null && ((JSONObject) resultObj).length() > 0) {
                            resultObj = ((JSONObject)resultObj).get(IPAMAPIConstants.DB_TO_API_MAPPING.get("WidgetData"));
                        }
                    }
                    // Set after the data fetch, so this one widget ends with "HollowPie" instead
                    // of "PieChart", even when the permission check failed.
                    if(widgetParams.widgetName.trim().equalsIgnoreCase("widget.name.nictypewidget")) {
                        widgetResponse.additionalRespData.put("graphType","HollowPie");
                    }
                } else if(widgetParams.widgetName.trim().equalsIgnoreCase("widget.name.ipavailabilityheatmap")) {
                    // The heatmap reads the subnet from the saved parameters but the severity from
                    // the live request. Both are read only when addnlParams is present.
                    String subnetId = null;
                    String severity = null;
                    if(widgetParams.addnlParams != null) {
                        subnetId = ""+widgetParams.addnlParams.get("subnetId");
                        severity = ""+widgetParams.request.getParameter("severity");
                    }
                    // Before any scope check, the subnet group id must exist as a TreeGroups row
                    // with that GID; an unknown id falls back to null just like "All".
                    if (IPAMAPIUtil.isNotNull(subnetId) && !subnetId.equalsIgnoreCase("All")) {
                        Criteria criteria = new Criteria(new Column("TreeGroups","GID"),subnetId,QueryConstants.EQUAL);
                        DataObject DO = DataAccess.get("TreeGroups",criteria);
                        if (DO.size("TreeGroups") <= 0) {
                            subnetId = null;
                        }
                    } else {
                        subnetId = null;
                    }
                    // Same user-association narrowing as the pie widgets, applied only to an id
                    // that survived the existence check.
                    if (IPAMAPIUtil.isNotNull(subnetId)) {
                        Long netid = new IPAMTreeAction().getSubnetIDFromGID(Long.valueOf(subnetId));
                        if (netid != null && !opuscopeutil.isIPAMSubnetAssociateWithUser(netid)) {
                            subnetId = null;
                        }
                    }
                    if(ITOMAAAUtil.checkUserPermission("ipamRead")) {
                        // When the provider returns a non-empty result, its "WidgetAdditionalData"
                        // map replaces additionalRespData completely. "graphType" is therefore
                        // added after the replacement, or it would be lost.
                        resultObj = new IPAMAPIWidgetUtil().getIPAMSubnetUsageMapv2(subnetId,severity);
                        if(resultObj != null && ((JSONObject) resultObj).length() > 0) {
                            widgetResponse.additionalRespData = (HashMap) ((JSONObject)resultObj).get(IPAMAPIConstants.DB_TO_API_MAPPING.get("WidgetAdditionalData"));
                            widgetResponse.additionalRespData.put("graphType","Heatmap");
                            resultObj = ((JSONObject)resultObj).get(IPAMAPIConstants.DB_TO_API_MAPPING.get("WidgetData"));
                        }
                    }
                } else if(widgetParams.widgetName.trim().equalsIgnoreCase("widget.name.spmsummaryheatmap")) {
                    String switchAddress = null;
                    String severity = null;
                    if(widgetParams.addnlParams != null) {
                        switchAddress = ""+widgetParams.addnlParams.get("switchAddress");
                        severity = ""+widgetParams.request.getParameter("severity");
                    }
                    // A missing switch filter or "All" becomes null before the permission check.
                    if(!IPAMAPIUtil.isNotNull(switchAddress) || switchAddress.equalsIgnoreCase("All")) {
                        switchAddress = null;
                    }
                    if(ITOMAAAUtil.checkUserPermission("spmRead")) {
                        // A named switch the user is not associated with is dropped to null
                        // instead of rejecting the request.
                        if(IPAMAPIUtil.isNotNull(switchAddress) && !opuscopeutil.isSPMSwitchAssociateWithUser(switchAddress)) {
                            switchAddress = null;
                        }
                        resultObj = new SPMAPIWidgetUtil().getSPMSwitchUsageMapv2(switchAddress,severity);
                        if(resultObj != null && ((JSONObject) resultObj).length() > 0) {
                            // As with the subnet heatmap, the provider's additional data map
                            // becomes the hint map and receives "Heatmap" afterwards.
                            widgetResponse.additionalRespData = (HashMap) ((JSONObject)resultObj).get(IPAMAPIConstants.DB_TO_API_MAPPING.get("WidgetAdditionalData"));
                            widgetResponse.additionalRespData.put("graphType","Heatmap");
                            resultObj = ((JSONObject)resultObj).get(IPAMAPIConstants.DB_TO_API_MAPPING.get("WidgetData"));
                        }
                    }
                }
                else if(widgetParams.widgetName.trim().equalsIgnoreCase("widget.name.subnetUtilizationTrend")) {
                    // The trend widget sends no data object; drawChart puts the chart data and
                    // title on the request as attributes, and the "ShowImage" view reads them.
                    widgetResponse.additionalRespData.put("graphType","TopN");
                    if(ITOMAAAUtil.checkUserPermission("ipamRead")) {
                        drawChart(widgetParams);
                        widgetResponse.forward = "ShowImage";
                    }
                } else if(widgetParams.widgetName.trim().equalsIgnoreCase("widget.name.ipamsummary")) {
                    // This "PieChart" hint is overwritten by "SummaryBar" a few lines below, so
                    // "SummaryBar" is the value the client sees.
                    widgetResponse.additionalRespData.put("graphType","PieChart");
                    String subnetId = null;
                    if(widgetParams.addnlParams != null) {
                        subnetId = ""+widgetParams.addnlParams.get("subnetId");
                    }
                    if(!IPAMAPIUtil.isNotNull(subnetId) || subnetId.equalsIgnoreCase("All")) {
                        subnetId = null;
                    }
                    widgetResponse.additionalRespData.put("graphType","SummaryBar");
                    if(ITOMAAAUtil.checkUserPermission("ipamRead")) {
                        // The subnet group id is narrowed to the user's scope as in the pie
                        // widgets. The provider result is then used whole, without extracting
                        // "WidgetData".
                        if (IPAMAPIUtil.isNotNull(subnetId)) {
                            Long netid = new IPAMTreeAction().getSubnetIDFromGID(Long.valueOf(subnetId));
                            if (netid != null && !opuscopeutil.isIPAMSubnetAssociateWithUser(netid)) {
                                subnetId = null;
                            }
                        }
                        resultObj = new IPAMAPIWidgetUtil().getIPAvailabilityWidgetv2(subnetId);
                    }
                } else if(widgetParams.widgetName.trim().equalsIgnoreCase("widget.name.spmsummary")) {
                    // Unlike the SPM heatmap, this summary does not check whether the switch
                    // belongs to the user; only the "All"/empty normalisation is applied.
                    String switchAddress = null;
                    widgetResponse.additionalRespData.put("graphType","SummaryBar");
                    if(widgetParams.addnlParams != null) {
                        switchAddress = ""+widgetParams.addnlParams.get("switchAddress");
                    }
                    if(!IPAMAPIUtil.isNotNull(switchAddress) || switchAddress.equalsIgnoreCase("All")) {
                        switchAddress = null;
                    }
                    if(ITOMAAAUtil.checkUserPermission("spmRead")) {
                        // The full provider result becomes reportData, with no "WidgetData"
                        // unwrapping.
                        resultObj = new SPMAPIWidgetUtil().getPortAvailabilityWidgetv2(switchAddress);
                    }
                } else if(widgetParams.widgetName.trim().equalsIgnoreCase("widget.name.central.ostype.summary")) {
                    widgetResponse.additionalRespData.put("type","Grid");                    
                    if(ITOMAAAUtil.checkUserPermission("ipamRead")) {
                        resultObj = new IPAMAPIUtil().getOStypeSummary();
                        if(resultObj != null && ((JSONObject) resultObj).length() > 0) {
                            resultObj = ((JSONObject)resultObj).get(IPAMAPIConstants.DB_TO_API_MAPPING.get("WidgetData"));
                        }
                    }
                } else if(widgetParams.widgetName.trim().equalsIgnoreCase("widget.name.central.nictype.summary")) {
                    widgetResponse.additionalRespData.put("type","Grid");                    
                    if(ITOMAAAUtil.checkUserPermission("ipamRead")) {
                        resultObj = new IPAMAPIUtil().getNictypeSummary();
                        if(resultObj != null && ((JSONObject) resultObj).length() > 0) {
                            resultObj = ((JSONObject)resultObj).get(IPAMAPIConstants.DB_TO_API_MAPPING.get("WidgetData"));
                        }
                    }
                }
            } else {
                logger.log(Level.WARNING, "WidgetParams in OpUtilsAPIWidgetUtil.java is null");
            }
            // Reached only when no exception was thrown, so any failure leaves reportData at its
            // default while keeping the hints already written.
            widgetResponse.reportData = resultObj;
        } catch(Exception ex) {
            logger.log(Level.WARNING, "Exception occured in generateWidget() in OpUtilsAPIWidgetUtil.java ==>{0} ", ex);
            ex.printStackTrace();
        }
        return widgetResponse;
    }

    /**
     * Prepares the edit form for one widget association. It loads the widget and its related rows
     * with one query and then restores either the saved subnet or switch filter or the time range.
     * Any failure is logged and the page is still set.
     */
    public EditWidgetResponse showEdit(Long widgetAssocID, HttpServletRequest request, HttpServletResponse response, EditWidgetResponse widgetResponse) throws WidgetException {
        try {
            // WidgetUtil.getWidgetSQ builds the query for the association; the same DataObject
            // serves the Widget row and the AddnlReportParams lookup below.
            DataObject DO = DataAccess.get(WidgetUtil.getWidgetSQ(widgetAssocID));
            Row row = DO.getRow("Widget");
            if (row != null) {
                String widgetName = ""+row.get("WIDGETNAME");
                // The subnet-filtered widget list here differs from saveEdit's list, so the set of
                // widgets whose filter can be shown is not the same as the set that can be saved.
                if(IPAMAPIUtil.isNotNull(widgetName) && (widgetName.equalsIgnoreCase("widget.name.ipavailabilityheatmap") || 
                        widgetName.equalsIgnoreCase("widget.name.subnetUtilizationTrend") || 
                        widgetName.equalsIgnoreCase("widget.name.ipamsummary") || widgetName.equalsIgnoreCase("widget.name.central.recently.discovered.devices") || widgetName.equalsIgnoreCase("opu.chart.IP_AVAILABILITY_SUMMARY")
                        || widgetName.equalsIgnoreCase("widget.name.dnsstatuswidget") || widgetName.equalsIgnoreCase("widget.name.nictypewidget") ||
                        widgetName.equalsIgnoreCase("widget.name.central.adstatuswidget") || widgetName.equalsIgnoreCase("widget.name.central.dnsstatuswidget") || 
                        widgetName.equalsIgnoreCase("widget.name.adstatuswidget") || widgetName.equalsIgnoreCase("widget.name.devicetypewidget"))) {
                    // Picks the parameter row keyed "subnetId" among the rows loaded with the
                    // widget.
                    Criteria criteria = new Criteria(new Column("AddnlReportParams", "KEYCOLUMN"),"subnetId",QueryConstants.EQUAL); 
                    Row AddnlReportParamsRow = DO.getRow("AddnlReportParams",criteria);
                    // "All" is only a local default; when no row exists, nothing is set on the
                    // response, and the form shows its own default.
                    String subnetAddress = "All";
                    if(AddnlReportParamsRow != null) {
                        subnetAddress = ""+AddnlReportParamsRow.get("VALUECOLUMN");
                        widgetResponse.setResponse("subnetId", subnetAddress);
                    }
                } else if(IPAMAPIUtil.isNotNull(widgetName) && (widgetName.equalsIgnoreCase("widget.name.spmsummary") || widgetName.equalsIgnoreCase("widget.name.central.spmsummary") || widgetName.equalsIgnoreCase("widget.name.spmsummaryheatmap"))) {
                    Criteria criteria = new Criteria(new Column("AddnlReportParams", "KEYCOLUMN"),"switchAddress",QueryConstants.EQUAL); 
                    Row AddnlReportParamsRow = DO.getRow("AddnlReportParams",criteria);
                    String switchAddress = "All";
                    if(AddnlReportParamsRow != null) {
                        switchAddress = ""+AddnlReportParamsRow.get("VALUECOLUMN");
                        widgetResponse.setResponse("switchAddress", switchAddress);
                    }
                } else {
                    // Widgets with no subnet or switch filter get their saved time range restored
                    // instead.
                    WidgetUtil.setTimeRangeInRequest(DO, widgetResponse);
                }
            }
        } catch(Exception ex) {
            logger.log(Level.WARNING, "Exception occured in showEdit() in OpUtilsAPIWidgetUtil.java ==>{0} ", ex);
            ex.printStackTrace();
        }
        // Always runs, even after an exception, so the edit view is the same for every widget in
        // this data source.
        widgetResponse.setPage("OpUtilsWidget");
        return widgetResponse;
    }

    /**
     * Stores the filter chosen in the edit form for subnet-based or switch-based widgets; other
     * widget names are left unchanged. Data access failures are wrapped in WidgetException, while
     * other runtime exceptions propagate.
     */
    public void saveEdit(Long widgetAssocID, HttpServletRequest request, HttpServletResponse response) throws WidgetException {
        try {
            DataObject dataObjToUpdate = DataAccess.get(WidgetUtil.getWidgetSQ(widgetAssocID));
            Row row = dataObjToUpdate.getRow("Widget");
            if (row != null) {
                String widgetName = ""+row.get("WIDGETNAME");
                if(IPAMAPIUtil.isNotNull(widgetName) && (widgetName.equalsIgnoreCase("widget.name.ipavailabilityheatmap") || 
                        widgetName.equalsIgnoreCase("widget.name.subnetUtilizationTrend") || widgetName.equalsIgnoreCase("widget.name.ipamsummary") || widgetName.equalsIgnoreCase("widget.name.cental.ipamsummary")
                        || widgetName.equalsIgnoreCase("widget.name.central.dnsstatuswidget") || widgetName.equalsIgnoreCase("widget.name.dnsstatuswidget") || widgetName.equalsIgnoreCase("widget.name.nictypewidget") ||
                        widgetName.equalsIgnoreCase("widget.name.adstatuswidget") || widgetName.equalsIgnoreCase("widget.name.central.adstatuswidget") || widgetName.equalsIgnoreCase("widget.name.devicetypewidget"))) {
                    // String concatenation makes an absent request parameter the text "null",
                    // which generateWidget later treats through isNotNull.
                    String subnetAddress = ""+request.getParameter("subnetId");
                    // Takes the first AddnlReportParams row loaded for the widget without
                    // filtering on KEYCOLUMN, so it updates whichever parameter row exists; only a
                    // new row gets the "subnetId" key.
                    Row AddnlReportParamsRow = dataObjToUpdate.getRow("AddnlReportParams");
                    if(AddnlReportParamsRow != null) {
                        AddnlReportParamsRow.set("VALUECOLUMN", subnetAddress);
                        dataObjToUpdate.updateRow(AddnlReportParamsRow);
                    } else {
                        // A new parameter row is tied to the widget association through ID, which
                        // is how getWidgetSQ finds it on the next load.
                        AddnlReportParamsRow = new Row("AddnlReportParams");
                        AddnlReportParamsRow.set("KEYCOLUMN", "subnetId");
                        AddnlReportParamsRow.set("VALUECOLUMN", subnetAddress);
                        AddnlReportParamsRow.set("ID", widgetAssocID);
                        dataObjToUpdate.addRow(AddnlReportParamsRow);
                    }
                    // Commits either the changed or the added row in one update of the loaded
                    // DataObject.
                    DataAccess.update(dataObjToUpdate);
                } else if(IPAMAPIUtil.isNotNull(widgetName) && (widgetName.equalsIgnoreCase("widget.name.spmsummary") || widgetName.equalsIgnoreCase("widget.name.central.spmsummary") || widgetName.equalsIgnoreCase("widget.name.spmsummaryheatmap"))) {
                    // Same absent-parameter behaviour as the subnet case: a missing value is
                    // stored as "null".
                    String switchAddress = ""+request.getParameter("switchAddress");
                    Row AddnlReportParamsRow = dataObjToUpdate.getRow("AddnlReportParams");
                    if(AddnlReportParamsRow != null) {
                        AddnlReportParamsRow.set("VALUECOLUMN", switchAddress);
                        dataObjToUpdate.updateRow(AddnlReportParamsRow);
                    } else {
                        // New switch filter rows use the key "switchAddress", matching the key
                        // showEdit looks up.
                        AddnlReportParamsRow = new Row("AddnlReportParams");
                        AddnlReportParamsRow.set("KEYCOLUMN", "switchAddress");
                        AddnlReportParamsRow.set("VALUECOLUMN", switchAddress);
                        AddnlReportParamsRow.set("ID", widgetAssocID);
                        dataObjToUpdate.addRow(AddnlReportParamsRow);
                    }
                    DataAccess.update(dataObjToUpdate);
                }
            }
        } catch(DataAccessException ex) {
            logger.log(Level.WARNING, "Exception occured in saveEdit() in OpUtilsAPIWidgetUtil.java ==>{0} ", ex);
            throw new WidgetException(ex);
        }
    }
    /**
     * Fetches the subnet usage series for the widget's time range through the reporting API and
     * converts it to CSV chart data. It puts the data and an HTML title link on the request. When
     * no data comes back, it only logs, and the request gets no attributes.
     */
    private void drawChart(WidgetParams widgetParams) throws Exception
    {
        Properties prop = new Properties();
        // The chart is half as tall as it is wide, using integer division, e.g. width 401 gives
        // Height "200" and Width "401".
        prop.setProperty("Height", (widgetParams.width/2)+"");
        prop.setProperty("Width", widgetParams.width+"");
        prop.setProperty("NewPeriodRanges","true");
        prop.setProperty("chartType", "AREA");
        prop.setProperty("Type", "AREA");
        prop.setProperty("snapshot", "IPAMSnapshot");
        Long startTime = null;
        Long endTime = null;
        // Without a time window, startTime and endTime stay null, are passed as null to the
        // reporting call, and no time properties are set.
        if (widgetParams.time != null) {
            startTime = widgetParams.time.startTime;
            endTime = widgetParams.time.endTime;
            prop.setProperty("startTime", startTime.toString());
            prop.setProperty("endTime", endTime.toString());
        }
        // The subnet address comes from the "subnetAddress" parameter (not "subnetId"); a missing
        // entry becomes the text "null".
        String subnetAddress = ""+widgetParams.addnlParams.get("subnetAddress");
        if(IPAMAPIUtil.isNotNull(subnetAddress) && subnetAddress.equalsIgnoreCase("All")) {
            subnetAddress = "All";
        }
        prop.setProperty("graphName", "IPAMSubnetUtilization");
        prop.setProperty("Instance", "SubnetUsage");
        prop.setProperty("source", ("IPAM_" + subnetAddress).toLowerCase());
        prop.setProperty("displayName", subnetAddress+" Utilization");

        String subnetId = SubnetUsageProvider.getSubNetId(subnetAddress);
        String pollDataKey = "IPAMAvailabilityMonitor" + "\t" + ("IPAM_" + subnetAddress).toLowerCase().trim() + "\t" + ("IPAM_" + subnetId);
        Properties responseProperties = ReportingAPI.getInstance().getCollectedDataForDevice("SubnetUsage", pollDataKey, startTime, endTime, prop);
        String userName = null;
        // Chart formatting needs a user name; a request without one is formatted as the default
        // admin user.
        if((userName = widgetParams.userName) == null) {
            userName = CommonUtil.getDefaultAdminUser();
        }
        // Both null and an empty Properties count as no data.
        if(responseProperties !=null && responseProperties.size() != 0) {
            responseProperties.setProperty("seriesName", subnetAddress);
            Vector dataVector = new Vector();
            dataVector.addElement(responseProperties);
            // getCSVData takes a list of series, so the single result, labelled with the subnet
            // address as seriesName, is wrapped in a Vector.
            responseProperties = new OpManagerChartUtil().getCSVData(userName, dataVector);
            String encodedSubnetAddress = escapeHtml(subnetAddress);
            // The address is HTML-escaped before it goes into both the link path and the visible
            // text of the title markup.
            String title = "<a title=\"View Details\" href=\"/IPAM/Group/AllSubnets/Subnet/"+encodedSubnetAddress+"/Summary"+"\"><b>Subnet Utilization for " + encodedSubnetAddress + "</b></a>";
            widgetParams.request.setAttribute("title", title);
            widgetParams.request.setAttribute("data",responseProperties);
        } else {
            logger.log(Level.WARNING, "No Data Available For the given Subnet :: {0} For Trend Graph",subnetAddress);
        }
    }

    /**
     * Replaces the five HTML-significant characters with entities and copies all other characters
     * unchanged, e.g. `a<b"c` becomes `a&lt;b&quot;c`. A null value throws a NullPointerException,
     * but drawChart always passes a concatenated string.
     */
    private static String escapeHtml(String value)
    {
        // The builder starts at the input length; escaped characters only make the result longer,
        // and StringBuilder grows as needed.
        StringBuilder sb = new StringBuilder(value.length());
        for (char c : value.toCharArray()) {
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                // Single quotes use the numeric entity, so the result is also usable inside
                // single-quoted attributes.
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
}
