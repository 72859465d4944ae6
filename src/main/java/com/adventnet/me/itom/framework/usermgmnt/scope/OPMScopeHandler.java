/*
 * Decides whether the current request may reach a widget, dashboard, device, interface, group,
 * report, view or similar entity, returning true to allow and false to deny. Every public check
 * takes the ScopeValidationData (parameter value, user id, login id and user-kind flags) and the
 * servlet request. Most device-style checks follow the same ladder: on MSP central, resolve the
 * entity to a cached device and test the device's site against the user's customers; otherwise
 * send business-view or device-group scoped users to APIDBUtil; otherwise allow. Widget and
 * dashboard denials usually store a message and error code as request attributes under the
 * "ScopeFramework.authorizationError" keys. The private checkAuthorized and checkAuthorizedURL
 * helpers can also push probe details into MSPUtil, so calling them has a side effect beyond their
 * result.
 */
package com.adventnet.me.itom.framework.usermgmnt.scope;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.me.itom.framework.FrameworkUtil;
import com.adventnet.me.itom.framework.customviews.CustomViewConfigParser;
import com.adventnet.me.itom.framework.customviews.ViewConfig;
import com.adventnet.me.itom.framework.usermgmnt.CurrentUserDetails;
import com.adventnet.me.itom.framework.usermgmnt.ITOMAAAUtil;
import com.adventnet.me.opmanager.server.NotificationFilter;
import com.adventnet.me.opmanager.server.alert.AlarmNotesHandler;
import com.adventnet.me.opmanager.server.api.APIDBUtil;
import com.adventnet.me.opmanager.server.api.APIUtil;
import com.adventnet.me.opmanager.server.api.AlarmApiUtil;
import com.adventnet.me.opmanager.server.api.UserApiUtil;
import com.adventnet.me.opmanager.server.api.WidgetApiUtil;
import com.adventnet.me.opmanager.server.devicetype.DevicePackageHandler;
import com.adventnet.me.opmanager.server.eventdb.AnsibleAction;
import com.adventnet.me.opmanager.server.eventdb.servicedesk.LogaTicket;
import com.adventnet.me.opmanager.server.realtime.RealTimeHandler;
import com.adventnet.me.opmanager.server.report.ReportData;
import com.adventnet.me.opmanager.server.report.ReportDataUtil;
import com.adventnet.me.opmanager.server.report.ReportsDataStore;
import com.adventnet.me.opmanager.server.util.BusinessViewUtil;
import com.adventnet.me.opmanager.server.util.GraphInfoDBUtil;
import com.adventnet.me.opmanager.server.util.GroupUserUtil;
import com.adventnet.me.opmanager.server.util.MODBUtil;
import com.adventnet.me.opmanager.server.util.MSPUtil;
import com.adventnet.me.opmanager.server.util.NotificationUtil;
import com.adventnet.me.opmanager.server.util.OpManagerDBUtil;
import com.adventnet.me.opmanager.server.util.OpManagerServerUtil;
import com.adventnet.me.opmanager.server.util.OpmanagerLogicalGroupCache;
import com.adventnet.me.opmanager.server.util.UserUtil;
import com.adventnet.me.opmanager.server.widgets.WidgetUtil;
import com.adventnet.me.opmanager.urlmonitor.UrlDataUtils;
import com.adventnet.me.opmanager.wireless.api.MerakiAPIUtil;
import com.adventnet.ncm.util.NCMUserMgmtUtil;
import com.adventnet.nms.alertdb.FaultMgr;
import com.adventnet.nms.eventdb.EventMgr;
import com.adventnet.nms.eventdb.FilterAction;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.opmeenfa.service.CentralProbeDetailsHandler;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.calvodex.opmanager.fault.alarmprofile.AlarmProfileCriteriaGroup;
import com.calvodex.opmanager.fault.alarmprofile.AlarmProfileUtil;
import com.calvodex.opmanager.server.advancedreports.AdvReportsConstants;
import com.calvodex.opmanager.server.advancedreports.AdvancedReportsDataStore;
import com.calvodex.opmanager.server.advancedreports.AdvancedReportsUtil;
import com.calvodex.opmanager.server.advancedreports.Component;
import com.calvodex.opmanager.server.advancedreports.Module;
import com.calvodex.opmanager.server.queryreports.QueryUtil;
import com.calvodex.opmanager.server.sdn.ACIDBHandler;
import com.calvodex.opmanager.virtual.util.VirtualizationUtil;
import com.calvodex.opmanager.virtual.vmware.util.VMwareUtil;
import com.me.opmanager.extranet.remote.services.noc.CustomerHandler;
import com.me.opmanager.itomee.OpmeeCacheHandler;
import com.me.opmanager.itomee.OpmeeHandler;
import com.me.opmanager.server.cache.DeviceCache;
import com.me.opmanager.server.cache.DeviceCacheHandler;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONObject;

public class OPMScopeHandler {

	/**
	 * Checks one widget association id, given as the parameter value, for write-side use. The
	 * denials run in a fixed order: the non-OPM-user widget restriction, MSP dashboard
	 * association, the custom HTML or scoped-user ownership rule, report builder licensing, and
	 * finally the datasource-specific or plain dashboard check. Each early denial stores the
	 * message and error code 5000 before returning false, so the caller can report why access
	 * failed.
	 */
	public boolean isAuthorisedWidget(ScopeValidationData scopeData,HttpServletRequest request) throws Exception{
		boolean isAuthorised=false;
		String widgetIdStr=scopeData.getParamValue();
		Long mspDashboardId=UserApiUtil.getInstance().getDashboardId("dashboard.name.mspdashboard");
		// dashboardId can be null for a widget with no associated dashboard. The equality test
		// below checks it for null before unboxing it.
		Long dashboardId=UserApiUtil.getInstance().getAssociatedDashboardId(Long.valueOf(widgetIdStr));
		// Users flagged by isNonOPMUser must have this widget in their authorized widget set. This
		// test runs before the dashboard id matters, so it applies even to widgets that have no
		// dashboard.
		if (UserUtil.getInstance().isNonOPMUser() && !UserApiUtil.getInstance().isAuthorizedWidget(Long.valueOf(widgetIdStr))){
			request.setAttribute("ScopeFramework.authorizationError.customMsg",NmsUtil.GetString("webclient.customwidget.unauthorizedWidget"));
			request.setAttribute("ScopeFramework.authorizationError.errorCode",5000);
			return isAuthorised;
		}

		// Because && short-circuits, the assignment inside the condition runs only after the MSP
		// central, MSP customer and MSP dashboard tests have all passed. A widget on the MSP
		// dashboard that is associated with the user sets isAuthorised to true and carries on to
		// the later checks, which can still overwrite that value.
		if (NmsUtil.isMSPCentral && scopeData.isMSPCustomer() && dashboardId != null && (dashboardId.longValue() == mspDashboardId.longValue()) && !(isAuthorised=MSPUtil.getInstance().isWidgetAssociatedWithUser(Long.valueOf(widgetIdStr)))){
			request.setAttribute("ScopeFramework.authorizationError.customMsg",NmsUtil.GetString("opm.dashboard.user.AccessRestriction"));
			request.setAttribute("ScopeFramework.authorizationError.errorCode",5000);
			return isAuthorised;
		}

	    /*Check for restriction of access to Adding Custom HTML Widget*/
		List<Long> customHTMLWidgetIds = WidgetUtil.getWidgetAssociationIdsByName("widget.name.customhtml");
		// The custom HTML restriction applies only when the widget id is one of the custom HTML
		// association ids and custom HTML is not enabled for all users. A null id list means no
		// restriction.
		boolean isCustomHTMLWidgetRestriction = customHTMLWidgetIds != null && customHTMLWidgetIds.contains(Long.valueOf(widgetIdStr)) && !UserApiUtil.getInstance().isCustomHTMLEnabledForAllUsers();
		boolean isBVOrDeviceGrpScopedUser = (UserUtil.getInstance().isBVOrDeviceGrpScopedUser(scopeData.getUserId()));
		// Restricted-widget users and BV or device group scoped users may use the widget only on a
		// dashboard they own. Requests ending in /embedWidget skip this owner test, and so do
		// widgets with no dashboard. For example, a scoped user with id 12 opening a widget on a
		// dashboard owned by user 7 is denied here.
		if((isCustomHTMLWidgetRestriction || isBVOrDeviceGrpScopedUser) && !scopeData.getReqUrl().endsWith("/embedWidget") && dashboardId != null && UserApiUtil.getInstance().getDashboardOwnerId(dashboardId.longValue()).longValue() != scopeData.getUserId()){
				request.setAttribute("ScopeFramework.authorizationError.customMsg",NmsUtil.GetString("webclient.customwidget.unauthorizedWidget"));
				request.setAttribute("ScopeFramework.authorizationError.errorCode",5000);
				return isAuthorised;
			}
		// Module ids are fetched for APIUtil's current user id. Whether the set contains id 1 is
		// kept as isOPMEnabled, which gates report builder widgets below.
		Set<Integer> enabledModules = OpManagerServerUtil.getEnabledModuleIds(APIUtil.getInstance().getUserId());
        boolean isOPMEnabled = enabledModules.contains(1);

        /*Check for restriction of access to Adding Report Builder Widget without OPM license*/
        if(isReportBuilderWidget(widgetIdStr) && !isOPMEnabled) {
            request.setAttribute("ScopeFramework.authorizationError.customMsg",NmsUtil.GetString("webclient.customwidget.unauthorizedWidget"));
            request.setAttribute("ScopeFramework.authorizationError.errorCode",5000);
            return false;

        }	    
	    // A missing isListPage parameter parses as false, so the widget is then treated as being
	    // shown on a dashboard.
	    boolean isListPage =  Boolean.parseBoolean(request.getParameter("isListPage")) ;
	    DataObject obj = WidgetUtil.getCustomWidgetDetails(Long.parseLong(widgetIdStr),isListPage);
        // A WidgetDataSource row marks a custom widget backed by a datasource. A widget without
        // one goes to the plain dashboard check in the else branch.
        Row row = obj.getRow("WidgetDataSource");

        if (row != null) {  //If it's custom Advanced, Query widget
            // Datasource widgets start out denied. A datasource name that matches neither case
            // leaves them denied. This path returns without setting any error attributes.
            isAuthorised = false;
            String datasourceName = row.get("DATASOURCENAME").toString();
            switch(datasourceName) {
            case "Advanced Widget":
            // Outside the list page, or whenever the widget sits on a dashboard, the user must be
            // authorized for that dashboard. Only a list-page widget with no dashboard is judged
            // instead by write permission against the widget owner's user id.
            if(!isListPage || dashboardId != null) {
                isAuthorised = UserApiUtil.getInstance().isUserAuthorizedForDashboard(dashboardId);
            }
            else {
                // The owner id is read from the REPORTUSERDETAILS row. A null USERID leaves the
                // widget denied.
                Object userId = obj.getRow("REPORTUSERDETAILS").get("USERID");
                if(userId != null) {
                    Long widgetUserId = Long.parseLong(userId.toString());
                    isAuthorised = ReportDataUtil.getInstance().advancedWidgetWritePermission(widgetUserId);
                }
            }
            break;
            case "Query Widget":
            if(!isListPage || dashboardId != null) {
                isAuthorised = UserApiUtil.getInstance().isUserAuthorizedForDashboard(dashboardId);
            }
            else {
                // On the list page with no dashboard, a query widget needs both the query report
                // permission and the query report admin console flag. This is stricter than the
                // dashboard branch above.
                isAuthorised = ReportDataUtil.getInstance().validateQueryReportPermission() && QueryUtil.getInstance().isQueryReportAdminConsoleEnabled();
            }
            break;
            }
        } 
		else {
			// A widget without a datasource is allowed only when it is attached to a dashboard the
			// user is authorized for. A null dashboard id denies with the access-restriction
			// message.
			isAuthorised=dashboardId != null ?  UserApiUtil.getInstance().isUserAuthorizedForDashboard(dashboardId):false;
			if (!isAuthorised) {
				request.setAttribute("ScopeFramework.authorizationError.customMsg",NmsUtil.GetString("opm.dashboard.user.AccessRestriction"));
				request.setAttribute("ScopeFramework.authorizationError.errorCode",5000);
				return isAuthorised;
			}
		}

		return isAuthorised;
	}
	/**
	 * Read-side counterpart of isAuthorisedWidget. It accepts a comma-separated list of widget
	 * association ids, every id must pass, and the first failing id returns false. Dashboards are
	 * tested for accessibility rather than authorization, and datasource widgets need module and
	 * read permissions rather than write permissions.
	 */
	public boolean isAccessibleWidget(ScopeValidationData scopeData,HttpServletRequest request) throws Exception{

		// A request marked reqFrm=CServ is allowed outright when FrameworkUtil.isNetFlowDE is set
		// and the product context is 2; none of the per-widget checks run.
		if (FrameworkUtil.isNetFlowDE && FrameworkUtil.getProductContext() == 2 && "CServ".equalsIgnoreCase(request.getParameter("reqFrm"))) {
			return true;
		}

		boolean isAuthorised=false;
		String param=scopeData.getParamValue();
		// For "11,12" the loop checks 11 and then 12. An empty parameter splits to one empty
		// string, which Long.valueOf rejects with a NumberFormatException that propagates to the
		// caller.
		String[] widgetIDArr=param.split(",");
		Long mspDashboardId=UserApiUtil.getInstance().getDashboardId("dashboard.name.mspdashboard");

		for (int i=0; i<widgetIDArr.length; i++){
			if (UserUtil.getInstance().isNonOPMUser() && !UserApiUtil.getInstance().isAuthorizedWidget(Long.valueOf(widgetIDArr[i]))){
				request.setAttribute("ScopeFramework.authorizationError.customMsg",NmsUtil.GetString("webclient.customwidget.unauthorizedWidget"));
				request.setAttribute("ScopeFramework.authorizationError.errorCode",5000);
				return false;
			}
			Long accDashboardId=UserApiUtil.getInstance().getAssociatedDashboardId(Long.valueOf(widgetIDArr[i]));
			if (NmsUtil.isMSPCentral && scopeData.isMSPCustomer() && (accDashboardId.longValue() == mspDashboardId.longValue()) && !(isAuthorised=MSPUtil.getInstance().isWidgetAssociatedWithUser(Long.valueOf(widgetIDArr[i])))){
				request.setAttribute("ScopeFramework.authorizationError.customMsg",NmsUtil.GetString("opm.dashboard.user.AccessRestriction"));
				request.setAttribute("ScopeFramework.authorizationError.errorCode",5000);
				return isAuthorised;
			}

			// If the widget's dashboard is not accessible, the widget is still allowed when its id
			// string is a key in RealTimeHandler.requestMap. Otherwise the request is denied with
			// the access-restriction message.
			isAuthorised=accDashboardId != null ?  UserApiUtil.getInstance().isDashboardAccessibleForUser(accDashboardId):false;
			if(!isAuthorised){
				Object widObj = RealTimeHandler.requestMap.get(widgetIDArr[i]);
                if(widObj == null) {
    				request.setAttribute("ScopeFramework.authorizationError.customMsg",NmsUtil.GetString("opm.dashboard.user.AccessRestriction"));
    				request.setAttribute("ScopeFramework.authorizationError.errorCode",5000);
    				return isAuthorised;
                }
                else {
                    isAuthorised = Boolean.TRUE;
                }

			}

			/*Check for restriction of access to Report builder widget without OPM license*/
			Set<Integer> enabledModules = OpManagerServerUtil.getEnabledModuleIds(APIUtil.getInstance().getUserId());
            boolean isOPMEnabled = enabledModules.contains(1);
			if(isReportBuilderWidget(widgetIDArr[i]) && !isOPMEnabled) {
			    request.setAttribute("ScopeFramework.authorizationError.customMsg",NmsUtil.GetString("webclient.customwidget.unauthorizedWidget"));
			    request.setAttribute("ScopeFramework.authorizationError.errorCode",5000);
			    return false;
			}

            /*
             * check for advanced report permission
             */
            DataObject widgetObject=WidgetUtil.getCustomWidgetDetails(Long.parseLong(widgetIDArr[i]), false);
            Row row=widgetObject.getRow("WidgetDataSource");

            if (row != null) {  //If it's custom Advanced, Query widget
                isAuthorised = false;
                String datasourceName = row.get("DATASOURCENAME").toString();
                switch(datasourceName) {
                case "Advanced Widget":
                    row = widgetObject.getRow("Widget");
                    if(row != null) {
                        // An advanced widget needs both module permission for its Widget row and
                        // advanced widget read permission. A missing Widget row leaves it denied.
                        isAuthorised = ReportDataUtil.getInstance().checkAdvWidgetModulePermission(widgetObject,row) && ReportDataUtil.getInstance().advancedWidgetReadPermission();
                    }
                    break;
                case "Query Widget":
                    isAuthorised = ReportDataUtil.getInstance().validateQueryReportPermission();
                    break;
                }
                if(!isAuthorised) {
                    // The literal "Access Denied" is passed to NmsUtil.GetString as the resource
                    // key.
                    request.setAttribute("ScopeFramework.authorizationError.customMsg",NmsUtil.GetString("Access Denied"));
                    request.setAttribute("ScopeFramework.authorizationError.errorCode",5000);
                    return false;
                }
            }
		}
		// Every iteration that completes leaves isAuthorised true, so this branch is reached only
		// when the loop ran zero times. That happens for a parameter of ",", which splits to an
		// empty array and is then denied here.
		if (!isAuthorised){
			request.setAttribute("ScopeFramework.authorizationError.customMsg",NmsUtil.GetString("opm.dashboard.user.AccessRestriction"));
			request.setAttribute("ScopeFramework.authorizationError.errorCode",5000);
		}
		return isAuthorised;
	}
	/**
	 * Checks that the dashboard id in the parameter is accessible to the user. Client requests get
	 * a JSON message with dashboardUnavailable set to true and no error code. Other requests get
	 * the access-restriction message with code 5000.
	 */
	public boolean isAccessibleDashboard(ScopeValidationData scopeData,HttpServletRequest request) throws Exception{
		if (!UserApiUtil.getInstance().isDashboardAccessibleForUser(Long.valueOf(scopeData.getParamValue()))){
			if(scopeData.isClientReq()) {
			    JSONObject json = new JSONObject();
			    json.put("message", NmsUtil.GetString("opm.dashboard.doesNotExist"));
			    json.put("dashboardUnavailable", true);
			    request.setAttribute("ScopeFramework.authorizationError.customMsg",json.toString());
			}
			else{
			    request.setAttribute("ScopeFramework.authorizationError.customMsg",NmsUtil.GetString("opm.dashboard.user.AccessRestriction"));
			    request.setAttribute("ScopeFramework.authorizationError.errorCode",5000);
			}
			return false;
		}
		return true;
	}
	/**
	 * Write-side dashboard check. The user must be authorized for the dashboard id, and BV or
	 * device group scoped users must also own it. A failed ownership test returns false without
	 * setting error attributes.
	 */
	public boolean isAuthorizedDashboard(ScopeValidationData scopeData,HttpServletRequest request) throws Exception{
		if (!UserApiUtil.getInstance().isUserAuthorizedForDashboard(Long.valueOf(scopeData.getParamValue()))){
			request.setAttribute("ScopeFramework.authorizationError.customMsg",NmsUtil.GetString("opm.dashboard.user.AccessRestriction"));
			request.setAttribute("ScopeFramework.authorizationError.errorCode",5000);
			return false;
		}
	    if(UserUtil.getInstance().isBVOrDeviceGrpScopedUser(scopeData.getUserId())) {
		    // Both sides are primitive longs after getDashboardOwnerId's result is unboxed, so ==
		    // compares values, not references.
		    return scopeData.getUserId() == UserApiUtil.getInstance().getDashboardOwnerId(Long.valueOf(scopeData.getParamValue())).longValue();
		}
		return true;
	}
	/**
	 * Same rule and error reporting as isAccessibleDashboard, but the dashboard is first resolved
	 * by name. An unknown name gives a null id and is reported like an inaccessible dashboard.
	 */
	public boolean isAccessibleDashboardName(ScopeValidationData scopeData,HttpServletRequest request) throws Exception{
		Long accDashboardIdForName=UserApiUtil.getInstance().getDashboardId(scopeData.getParamValue());
		if (accDashboardIdForName == null || !UserApiUtil.getInstance().isDashboardAccessibleForUser(accDashboardIdForName)) {
		    if(scopeData.isClientReq()) {
                JSONObject json = new JSONObject();
                json.put("message", NmsUtil.GetString("opm.dashboard.doesNotExist"));
                json.put("dashboardUnavailable", true);

                request.setAttribute("ScopeFramework.authorizationError.customMsg",json.toString());
            }
            else{
                request.setAttribute("ScopeFramework.authorizationError.customMsg",NmsUtil.GetString("opm.dashboard.user.AccessRestriction"));
                request.setAttribute("ScopeFramework.authorizationError.errorCode",5000);
            }
            return false;
		}
		return true;
	}

	/**
	 * Resolves the dashboard by name and requires the user to be authorized for it; scoped users
	 * must also own it. An unknown name or a failed authorization sets the access-restriction
	 * attributes. A failed ownership test returns false with no attributes set.
	 */
	public boolean isAuthorizedDashboardName(ScopeValidationData scopeData,HttpServletRequest request) throws Exception{
		Long dashboardIdForName=UserApiUtil.getInstance().getDashboardId(scopeData.getParamValue());
		if (dashboardIdForName != null && UserApiUtil.getInstance().isUserAuthorizedForDashboard(dashboardIdForName)) {
		    if(UserUtil.getInstance().isBVOrDeviceGrpScopedUser(scopeData.getUserId())) {
		        return scopeData.getUserId() == UserApiUtil.getInstance().getDashboardOwnerId(dashboardIdForName).longValue();
		    }
		    return true;
		}
		request.setAttribute("ScopeFramework.authorizationError.customMsg",NmsUtil.GetString("opm.dashboard.user.AccessRestriction"));
        request.setAttribute("ScopeFramework.authorizationError.errorCode",5000);
        return false;
	}
	/**
	 * Checks a business view name. On a server whose role is 2, a business view that
	 * BusinessViewUtil reports as a central user's view is denied to everyone. After that, BV
	 * users need the view authorised, device group users are denied, and all other users pass.
	 */
	public boolean isAuthorizedBV(ScopeValidationData scopeData, HttpServletRequest request) throws Exception{
        String bvName = scopeData.getParamValue();
        // A null or blank name skips the central-user check and goes straight to the user-kind
        // tests.
        if(NmsUtil.getServerRole() == 2 && bvName != null && !"".equals(bvName.trim())) {
            String bvGroupName = bvName;
            // The name is normalised to its group form ending in _bv. For example,
            // "Core_bview.netmap" becomes "Core_bv", "Core" becomes "Core_bv", and a name already
            // containing "_bv" is kept unchanged.
            if(bvGroupName.contains("_bview.netmap")) {
                bvGroupName = bvGroupName.replace("_bview.netmap", "_bv");
            }
            else if(!bvGroupName.contains("_bv")) {
                bvGroupName += "_bv";
            }
            if(BusinessViewUtil.getInstance().isCentralUserBV(bvGroupName)) {
                return false;
            }
        }
        // The original, un-normalised name is what is passed to isBVAuthorised.
        if (scopeData.isBvUser()) {
		    return APIDBUtil.getInstance().isBVAuthorised(bvName);
		}
		//device group users get no access to business views
		else if(scopeData.isDeviceGroupUser()) {
		    return false;
		}
	    return true;
	}
	/**
	 * Checks a map object named by the parameter value. The iconType request parameter picks the
	 * branch, tested in this order: Probe on MSP central, Group, any type other than Layer2 on MSP
	 * central, the Layer2 map permission, and finally the BV-user check.
	 */
	public boolean isAuthorisedMO(ScopeValidationData scopeData,HttpServletRequest request) throws Exception{
		String iconType=request.getParameter("iconType");

		if (iconType != null && iconType.equalsIgnoreCase("Probe") && NmsUtil.isMSPCentral) {
            String probeName=request.getParameter("name");
            // A probe passes only when its name appears in the full probe name list. No customer
            // or site check is made for probes here.
            List probeNames=OpmeeHandler.getInstance().getAllProbeNames();
            if (probeNames.contains(probeName)) {
                return true;
            }
            return false;
		}
		if (iconType != null && iconType.equalsIgnoreCase("Group")) {
		    // Group access is denied to bvRestricted users and to users without
		    // deviceAndInterfaceGroupsRead. Interface or device group users are also limited to
		    // their own groups, and the interface type wins when both flags are set.
		    if(ITOMAAAUtil.checkUserPermission("bvRestricted")) {
		        return false;
		    }
            if(!ITOMAAAUtil.checkUserPermission(Long.valueOf(APIUtil.getInstance().getUserId()),"deviceAndInterfaceGroupsRead")) {
                return false;
            }
            String groupName = scopeData.getParamValue();
            if((scopeData.isIntfGroupUser() || scopeData.isDeviceGroupUser())) {
                String groupType = scopeData.isIntfGroupUser() ? "interface" : "device";
                return GroupUserUtil.getInstance().isAuthorisedGroupsForUser(scopeData.getLoginId(),groupName,groupType);
            }
            return true;
        }
		// A null iconType skips every branch above and below, so it reaches only the BV-user check
		// at the end.
		if ( iconType != null && !iconType.equalsIgnoreCase("Layer2") && NmsUtil.isMSPCentral ) {
			DeviceCache devCache = DeviceCacheHandler.getInstance().getDevice(scopeData.getParamValue());
			return checkAuthorized(devCache,scopeData.isAuthReqFromMSP());
		}
		if (iconType != null && iconType.equalsIgnoreCase("Layer2") && !ITOMAAAUtil.checkUserPermission(Long.valueOf(APIUtil.getInstance().getUserId()),"mapsRead")){
		    return false;
		}
		if (scopeData.isBvUser()){
			return APIDBUtil.getInstance().isAuthorised(scopeData.getParamValue());
		}
		return true;

	}
	/**
	 * Checks a single device name. MerakiUplink requests, flagged by either the type or the
	 * instance parameter, go to the uplink check first. On MSP central the device must be cached
	 * and its site authorised. Otherwise BV and device group users need the device authorised.
	 */
	public boolean isAuthorisedDevice(ScopeValidationData scopeData,HttpServletRequest request) throws Exception{
		String type = request.getParameter("type");
		String instance = request.getParameter("instance");
		if((type != null && "MerakiUplink".equalsIgnoreCase(type))||(instance !=null && "MerakiUplink".equalsIgnoreCase(instance))){
			return isAuthorizedMerakiUplink(scopeData,request);
		}
		if (NmsUtil.isMSPCentral) {
			DeviceCache devCache = DeviceCacheHandler.getInstance().getDevice(scopeData.getParamValue());
			return checkAuthorized(devCache,scopeData.isAuthReqFromMSP());
		}
		if (scopeData.isBvUser() || scopeData.isDeviceGroupUser()){
			return APIDBUtil.getInstance().isAuthorised(scopeData.getParamValue());
		}

		return true;
	}
	/**
	 * Checks a comma-separated list of device names. On /admin/associateCredential the list
	 * arrives as a JSON array instead. On MSP central, a list made only of authorised URL monitors
	 * passes; otherwise every name must be a cached device whose site the user may access.
	 */
	public boolean isAuthorisedDevices(ScopeValidationData scopeData,HttpServletRequest request) throws Exception{
		String deviceNames=scopeData.getParamValue();
		if(scopeData.getReqUrl().endsWith("/admin/associateCredential"))
		{
			// A JSON array such as ["r1","r2"] is joined into "r1,r2", so the rest of the method
			// can split on commas as for other URLs.
			JSONArray deviceArray = new JSONArray(deviceNames);
			StringBuilder devices = new StringBuilder();
			for (int i = 0; i < deviceArray.length(); i++) {
				devices.append(deviceArray.getString(i));
				if (i < deviceArray.length() - 1) {
					devices.append(",");
				}
			}
			deviceNames = devices.toString();
		}
		if (NmsUtil.isMSPCentral) {
		    // On MSP central, a request flagged isAuthReqFromMSP is denied before any lookup.
		    // Every later call therefore runs with that flag false and never stores probe details.
		    if(scopeData.isAuthReqFromMSP())
		    {
		    	return false;
		    }
		    
            boolean isUrl = true;
            // isUrl ends true only when every name is a URL monitor of an authorised customer. For
            // "u1,d1", where u1 is such a URL monitor and d1 is not, isUrl becomes false and both
            // names are then looked up as devices.
            for (String devicename : deviceNames.split(",")) {
                if (checkAuthorizedURL(devicename, scopeData.isAuthReqFromMSP())) {
                    isUrl &= true;
                }
                else {
                    isUrl &= false;
                }               
            }
       	   if(isUrl)
       	   {
       	       return true;
       	   }
       	   
		    // The first name that is not a cached device, or whose site the user is not authorised
		    // for, denies the whole list.
		    for(String deviceName : deviceNames.split(",")){
			    DeviceCache devCache = DeviceCacheHandler.getInstance().getDevice(deviceName);
				if(!checkAuthorized(devCache,scopeData.isAuthReqFromMSP()))
				{
					return false;
				}
		    }
		    return true;
		}

		// Outside MSP central, scoped users have the whole comma-separated list checked in one
		// APIDBUtil call.
		if (scopeData.isBvUser() || scopeData.isDeviceGroupUser()){
			return APIDBUtil.getInstance().isAuthorisedDevices(deviceNames);
		}
		return true;
	}
    /**
     * Dispatches on the type parameter, compared case-insensitively: "device" uses the device list
     * check and "interface" uses the interface check. Any other or missing type is denied.
     */
    public boolean isAuthorisedDevicesOrInterfaces(ScopeValidationData scopeData, HttpServletRequest request) throws Exception {
        String type = request.getParameter("type");
        boolean toReturn = false;
        if("device".equalsIgnoreCase(type)) {
            toReturn = isAuthorisedDevices(scopeData, request);
        }
        else if("interface".equalsIgnoreCase(type)) {
            toReturn = isAuthorisedInterfaces(scopeData, request);
        }
        return toReturn;
    }
    /**
     * Checks whether the listed devices may have their Meraki-side monitoring changed. On MSP
     * central a "stop" action is judged as a plain device list. Other actions require every
     * controller of the devices to pass the site check. BV and device group users are denied
     * whenever the method gets past the MSP branch.
     */
    public boolean isMerakiDevicesMonitoringAllowed(ScopeValidationData scopeData, HttpServletRequest request) throws Exception {
    	if (NmsUtil.isMSPCentral) {
			String action = request.getParameter("action");

			// The action parameter is compared with equals, so it must be present whenever this
			// runs on MSP central.
			if(action.equals("stop"))
			{
				return (isAuthorisedDevices(scopeData, request));
			}
            // The comma-separated devices are resolved to controller names. Finding no controller
            // denies. Otherwise each controller must be cached and its site authorised.
            List<String> merakiController = MerakiAPIUtil.getInstance().getMerakiControllerNameForDevice(scopeData.getParamValue().split(","));
			if (merakiController == null || merakiController.isEmpty()) {
				return false;
			}
			for(String controllerName : merakiController) {
				DeviceCache devCache = DeviceCacheHandler.getInstance().getDevice(controllerName);
				if (!checkAuthorized(devCache,scopeData.isAuthReqFromMSP())) {
					return false;
				}
			}
    	}
		// This test also runs on MSP central after the controller checks pass, so scoped users are
		// denied there as well.
		if (scopeData.isBvUser() || scopeData.isDeviceGroupUser()){
			return false;
		}
		return true;
    }
	/**
	 * Checks notification-profile access for a device. A named device is denied on MSP central or
	 * when the server role is 1. For BV and device group users, a named device must be authorised.
	 * With no device name, only device group users who send a groupName parameter pass.
	 */
	public boolean isAuthorizedForNProfile(ScopeValidationData scopeData,HttpServletRequest request) throws Exception {
		String deviceName=scopeData.getParamValue();
		// A null device name skips this block, so profile requests without a device still reach
		// the scoped-user rules.
		if (deviceName != null && (NmsUtil.isMSPCentral || NmsUtil.getServerRole() == 1)) {
			return false;
		}
		if (scopeData.isBvUser() || scopeData.isDeviceGroupUser()){
			// A null device name with a BV user, or with a device group user who gives no
			// groupName, is denied.
			if(deviceName == null) {
				if(scopeData.isDeviceGroupUser() && request.getParameter("groupName") != null)
				{
					return true;
				}
				return false;
			}
			return APIDBUtil.getInstance().isAuthorised(deviceName); 
		}
		return true;
	}
	/**
	 * Same rules as isAuthorizedForNProfile, except that only MSP central, not server role 1,
	 * blocks a named device.
	 */
	public boolean isAuthorizedForAssocNProfile(ScopeValidationData scopeData,HttpServletRequest request) throws Exception {
		String deviceName=scopeData.getParamValue();
		if (deviceName != null && NmsUtil.isMSPCentral) {
			return false;
		}
		if (scopeData.isBvUser() || scopeData.isDeviceGroupUser()){
			if(deviceName == null) {
				if(scopeData.isDeviceGroupUser() && request.getParameter("groupName") != null)
				{
					return true;
				}
				return false;
			}
			return APIDBUtil.getInstance().isAuthorised(deviceName); 
		}
		return true;
	}
	/**
	 * Report variant of the notification-profile check: scoped users need a device name that is
	 * authorised, and a null name is denied. Everyone else passes, and no MSP rule applies.
	 */
	public boolean isAuthorizedForNProfileReports(ScopeValidationData scopeData,HttpServletRequest request) throws Exception {
		String deviceName=scopeData.getParamValue();
		
		if (scopeData.isBvUser() || scopeData.isDeviceGroupUser()){
			if(deviceName == null) {
				return false;
			}
			return APIDBUtil.getInstance().isAuthorised(deviceName); 
		}
		return true;
	}
	/**
	 * Checks alarm entities. They come either from the alarmId parameter, when present and
	 * non-empty, or else from the parameter value. MSP central checks each entity against
	 * customers. OPM builds check each product's entities. Other builds check all entities in one
	 * call.
	 */
	public boolean isAuthorisedEntityOrAlarmID(ScopeValidationData scopeData,HttpServletRequest request) throws Exception {
		String alarmid=request.getParameter("alarmId");
                String entities = "";
		if (alarmid != null && !alarmid.equals("")) {
			alarmid = request.getParameter("alarmId");
			FaultMgr fmgr=EventMgr.getFaultMgr();
			// The comma-separated alarm ids are mapped to their entities by the fault manager. The
			// resulting string is split on commas again below.
			entities=fmgr.getEntityForAlarm(alarmid.split(","));
		}
		else {
		                entities = scopeData.getParamValue();
                }
		if (NmsUtil.isMSPCentral) {
                    // On MSP central, each NFA alarm entity must belong to a probe whose customer
                    // is authorized for the user. Other entities pass if either their
                    // device or their site customer is authorized for the user.
                    for(String entity:entities.split(",")){
                        if(AlarmApiUtil.getInstance().isNfaAlarm(entity)!=null){
                            // An NFA alarm entity is skipped without any check when the request is
                            // not from MSP and the user is not an MSP customer user.
                            if ((!scopeData.isAuthReqFromMSP()) && !UserUtil.getInstance().isMSPCustomerUser(APIUtil.getInstance().getUserId())) {
                                continue;
                            }
                            String deviceIDForEntity = AlarmApiUtil.getInstance().getDeviceNameForEntity(entity);
                            // The entity's device id resolves to a probe id, and the probe id
                            // resolves to a customer id. On success with isAuthReqFromMSP set, the
                            // probe id, customer id and cached probe name are handed to MSPUtil
                            // for that entity.
                            long regionID=CentralProbeDetailsHandler.getInstance().getProbeID(Long.valueOf(deviceIDForEntity));
                            long customerID=MSPUtil.getInstance().getCustomerIDForProbeId(regionID);
                            if(CustomerHandler.getInstance().isAuthorizedUser(APIUtil.getInstance().getUserId(),customerID)){
                                if (scopeData.isAuthReqFromMSP()) {
                                    Map<String,Object> probeDetails = new HashMap<>();
                                    probeDetails.put("PROBEID",regionID);
                                    probeDetails.put("CUSTOMERID",customerID);
                                    probeDetails.put("PROBENAME",new OpmeeCacheHandler().get(regionID));
                                    MSPUtil.getInstance().setProbeDetails(probeDetails);
                                }
                                continue;
                            }
                            return false;
                        }
                        String deviceNameForEntity = AlarmApiUtil.getInstance().getDeviceNameForEntity(entity);
                        DeviceCache devCache = DeviceCacheHandler.getInstance().getDevice(deviceNameForEntity);
                        // When the device check fails, the entity's site id is tried as a customer
                        // id instead, so matching either one allows the entity.
                        if (!checkAuthorized(devCache, scopeData.isAuthReqFromMSP())) {
                            long customerID = AlarmApiUtil.getInstance().getSiteIDForEntity(entity);
                            if (!CustomerHandler.getInstance().isAuthorizedUser(APIUtil.getInstance().getUserId(), customerID)) {
                                return false;
                            }
                        }
                    }
                    return true;
		}

                // Outside MSP central, enabled modules are fetched without a user id.
                Set<Integer> enabledModules = OpManagerServerUtil.getEnabledModuleIds();
                String userID=String.valueOf(scopeData.getUserId());
                if (NmsUtil.isOPM || NmsUtil.isOPMPLUS) {
                    if(ITOMAAAUtil.isSuperAdmin(scopeData.getUserId())){
                        return true;
                    }
                    // Entities are grouped by product id. Each product must be enabled, and its
                    // entities must be authorised for the user; the first failure denies. An empty
                    // map returns true, because hasAccess starts true.
                    Map productIDVsEntities = AlarmApiUtil.getInstance().getProductIDForEntity(entities);
                    Iterator<Map.Entry<Integer, String>> iterator = productIDVsEntities.entrySet().iterator();
                    boolean hasAccess=true;
                    while(iterator.hasNext()){
                        Map.Entry<Integer, String> entry = iterator.next();
                        int entitiesProductID = entry.getKey();
                        String entity=entry.getValue();
                        if (!enabledModules.contains(entitiesProductID)) {
                            return false;
                        }
                        hasAccess = AlarmApiUtil.getInstance().isEntityAuthorised(entitiesProductID,entity,userID,false);
                        if (!hasAccess) {
                            return false;
                        }
                    }
                    return hasAccess;
                }
                else{
                    // Builds that are neither OPM nor OPMPLUS check every entity in one call,
                    // passing product id -1.
                    return AlarmApiUtil.getInstance().isEntityAuthorised(-1, entities, userID,false);
                }
	}
	/**
	 * Checks who may act on an alarm note. A missing or empty noteID denies. Super admins may act
	 * on any note; other users only on notes whose "who" property equals their user name.
	 */
	public boolean isAuthorisedNoteID(ScopeValidationData scopeData,HttpServletRequest request) throws Exception {
		String noteID=request.getParameter("noteID");
		String noteAddedBy="";
		if (noteID != null && !noteID.equals(""))
		{
			noteAddedBy=AlarmNotesHandler.getInstance().getNotesProp(Long.parseLong(noteID)).getProperty("who");
			if(!ITOMAAAUtil.isSuperAdmin(scopeData.getUserId()) && !scopeData.getUserName().equals(noteAddedBy))
			{
				return false;
			}
		}
		else
			return false;
		return true;
	}
	/**
	 * Checks a managed object id. On MSP central only requests from MSP are tested against the
	 * device cache, using the one-argument checkAuthorized, which stores probe details on success.
	 * Other MSP central requests fall through to the scoped-user check.
	 */
	public boolean isAuthorisedMoID(ScopeValidationData scopeData,HttpServletRequest request) throws Exception {
		if (NmsUtil.isMSPCentral && scopeData.isAuthReqFromMSP()) {
			DeviceCache devCache = DeviceCacheHandler.getInstance().getDevice(Long.valueOf(scopeData.getParamValue()));
			return checkAuthorized(devCache);
		}
		if (scopeData.isBvUser() || scopeData.isDeviceGroupUser()){
			return APIDBUtil.getInstance().isAuthorisedUsingID(scopeData.getParamValue(),"moid");
		}
		return true;
	}
	/**
	 * Checks an interface MOID. For MSP requests on MSP central, the interface's parent device is
	 * looked up and put through the site check. Otherwise scoped users are checked by interface
	 * id.
	 */
	public boolean isAuthorisedIntfId(ScopeValidationData scopeData,HttpServletRequest request) throws Exception {
		if (NmsUtil.isMSPCentral && scopeData.isAuthReqFromMSP()) {
			DeviceCache devCache = DeviceCacheHandler.getInstance().getDevice(APIDBUtil.getInstance().getInterfaceParentDeviceForMOID(Long.parseLong(scopeData.getParamValue())));
			return checkAuthorized(devCache,scopeData.isAuthReqFromMSP());
		}
		if (scopeData.isBvUser() || scopeData.isDeviceGroupUser()){
			return APIDBUtil.getInstance().isAuthorisedUsingID(scopeData.getParamValue(),"intfID");
		}
		return true;
	}
	/**
	 * Checks service ids. On MSP central the ids are resolved through getParentDeviceForServiceIDs
	 * to a device name, which must pass the site check. Otherwise scoped users are checked by
	 * service id.
	 */
	public boolean isAuthorisedServiceId(ScopeValidationData scopeData,HttpServletRequest request) throws Exception {
		if (NmsUtil.isMSPCentral) {
			DeviceCache devCache = DeviceCacheHandler.getInstance().getDevice(APIDBUtil.getInstance().getParentDeviceForServiceIDs(scopeData.getParamValue()));
			return checkAuthorized(devCache,scopeData.isAuthReqFromMSP());
		}

		if (scopeData.isBvUser() || scopeData.isDeviceGroupUser()){
			return APIDBUtil.getInstance().isAuthorisedUsingIDs(scopeData.getParamValue(),"serviceId");
		}
		return true;
	}
	/**
	 * Checks a file or folder monitor id. On MSP central it is resolved to its parent device for
	 * the site check. Otherwise scoped users are checked by filefolderid.
	 */
	public boolean isAuthorisedFileFolderId(ScopeValidationData scopeData,HttpServletRequest request) throws Exception {
		if (NmsUtil.isMSPCentral) {
			DeviceCache devCache = DeviceCacheHandler.getInstance().getDevice(APIDBUtil.getInstance().getParentDeviceForIds("FileFolderID",scopeData.getParamValue()));
			return checkAuthorized(devCache,scopeData.isAuthReqFromMSP());
		}
		if (scopeData.isBvUser() || scopeData.isDeviceGroupUser()){
			return APIDBUtil.getInstance().isAuthorisedUsingID(scopeData.getParamValue(), "filefolderid");
		}
		return true;
	}
	/**
	 * Checks a polled data id. It is resolved to its parent device name once, up front, and both
	 * the MSP and the scoped-user branches use that name.
	 */
	public boolean isAuthorisedPolledDataID(ScopeValidationData scopeData,HttpServletRequest request) throws Exception {
		String deviceName=APIDBUtil.getInstance().getParentDeviceForIds("pollid",scopeData.getParamValue());
		if (NmsUtil.isMSPCentral) {
		    DeviceCache devCache = DeviceCacheHandler.getInstance().getDevice(deviceName);
			if (devCache == null) {
				// A name missing from the device cache is treated as a datastore. The name
				// returned by getVcNameForDsMoName must resolve, and that parent device takes the
				// site check instead.
				String nameOfParentDevice = VMwareUtil.getInstance().getVcNameForDsMoName(deviceName);
				if (nameOfParentDevice == null) {
				    return false;
				}
				DeviceCache vmwareParentDevCache = DeviceCacheHandler.getInstance().getDevice(nameOfParentDevice);
				return checkAuthorized(vmwareParentDevCache,scopeData.isAuthReqFromMSP());
			}
			return checkAuthorized(devCache,scopeData.isAuthReqFromMSP());
		}
		if (scopeData.isBvUser() || scopeData.isDeviceGroupUser()){
			// For scoped users, device authorisation is tried first and virtual datastore
			// authorisation second, so either one allows.
			boolean isAuthorised=APIDBUtil.getInstance().isAuthorised(deviceName);
			if(!isAuthorised)
			{
				isAuthorised=APIDBUtil.getInstance().isAuthorisedVirtualDatastore(deviceName);
			}
			return isAuthorised;
		}
		return true;
	}
	/**
	 * Checks a poll id. MSP requests on MSP central are denied outright. Otherwise scoped users
	 * are checked by pollid.
	 */
	public boolean isAuthorisedPollId(ScopeValidationData scopeData,HttpServletRequest request) throws Exception {
		if (NmsUtil.isMSPCentral && scopeData.isAuthReqFromMSP()) {
			return false;
		}
		if (scopeData.isBvUser() || scopeData.isDeviceGroupUser()){
			return APIDBUtil.getInstance().isAuthorisedUsingID(scopeData.getParamValue(),"pollid");
		}
		return true;
	}
	/**
	 * Checks a process monitor id. On MSP central it is resolved to its parent device for the site
	 * check. Otherwise scoped users are checked by processID.
	 */
	public boolean isAuthorisedProcessId(ScopeValidationData scopeData,HttpServletRequest request) throws Exception {
		if (NmsUtil.isMSPCentral) {
			DeviceCache devCache = DeviceCacheHandler.getInstance().getDevice(APIDBUtil.getInstance().getParentDeviceForIds("ProcessID",scopeData.getParamValue()));
			return checkAuthorized(devCache,scopeData.isAuthReqFromMSP());
		}
		if (scopeData.isBvUser() || scopeData.isDeviceGroupUser()){
			return APIDBUtil.getInstance().isAuthorisedUsingID(scopeData.getParamValue(),"processID");
		}
		return true;
	}
	/**
	 * Checks a virtual entity. The entityID and virtualType request parameters are used instead of
	 * the parameter value. On MSP central the entity is mapped to an MO name and checked with the
	 * one-argument checkAuthorized, which always stores probe details on success.
	 */
	public boolean isAuthorisedEntityId(ScopeValidationData scopeData,HttpServletRequest request) throws Exception {
		if (NmsUtil.isMSPCentral) {
			String vcname = VirtualizationUtil.getMONameForVirtualDevActions(Long.valueOf(request.getParameter("entityID")), request.getParameter("virtualType"));
			DeviceCache devCache = DeviceCacheHandler.getInstance().getDevice(vcname);
			return checkAuthorized(devCache);
		}
		if (scopeData.isBvUser() || scopeData.isDeviceGroupUser()){
			return VirtualizationUtil.isUserAuthorizedForVirtualDevActions(Long.valueOf(request.getParameter("entityID")), request.getParameter("virtualType"));
		}
		return true;
	}
	/**
	 * Checks a vSAN disk given by the diskID parameter. On MSP central the disk's owning MO is
	 * resolved and checked with the one-argument checkAuthorized. Otherwise scoped users are
	 * checked by disk.
	 */
	public boolean isAuthorisedVSANDisk(ScopeValidationData scopeData,HttpServletRequest request) throws Exception {
		if (NmsUtil.isMSPCentral) {
			String vcname = VMwareUtil.getInstance().getvCenterMOForVSANDisk(Long.valueOf(request.getParameter("diskID")));
			DeviceCache devCache = DeviceCacheHandler.getInstance().getDevice(vcname);
			return checkAuthorized(devCache);
		}
		if (scopeData.isBvUser() || scopeData.isDeviceGroupUser()){
			return VMwareUtil.getInstance().isUserAuthorizedForVSANDisk(Long.valueOf(request.getParameter("diskID")));
		}
		return true;
	}
	/**
	 * Checks an IP address or host. MSP requests on MSP central are denied outright. Otherwise
	 * scoped users need the IP address authorised.
	 */
	public boolean isAuthorisedIPHost(ScopeValidationData scopeData,HttpServletRequest request) throws Exception {
		if (NmsUtil.isMSPCentral && scopeData.isAuthReqFromMSP()) {
			return false;
		}
		if (scopeData.isBvUser() || scopeData.isDeviceGroupUser()){
			return APIDBUtil.getInstance().isAuthorisedIPAddress(scopeData.getParamValue());
		}
		return true;
	}
	/**
	 * Checks a URL monitor name. On MSP central it uses checkAuthorizedURL, so a name that is not
	 * a URL monitor is denied. Otherwise scoped users need the URL authorised.
	 */
	public boolean isAuthorisedURL(ScopeValidationData scopeData,HttpServletRequest request) throws Exception {
		if (NmsUtil.isMSPCentral) {
			return checkAuthorizedURL(scopeData.getParamValue(),scopeData.isAuthReqFromMSP());
		}
		if (scopeData.isBvUser() || scopeData.isDeviceGroupUser()){
			return APIDBUtil.getInstance().isAuthorisedURL(scopeData.getParamValue());
		}
		return true;
	}
	/**
	 * Checks a service by name. On MSP central the service's parent device must pass the site
	 * check. Otherwise scoped users need the service authorised.
	 */
	public boolean isAuthorisedService(ScopeValidationData scopeData,HttpServletRequest request) throws Exception {
		if (NmsUtil.isMSPCentral) {
			DeviceCache devCache = DeviceCacheHandler.getInstance().getDevice(APIDBUtil.getInstance().getParentDeviceForServiceName(scopeData.getParamValue()));
			return checkAuthorized(devCache,scopeData.isAuthReqFromMSP());
		}
		if (scopeData.isBvUser() || scopeData.isDeviceGroupUser()){
			return APIDBUtil.getInstance().isAuthorisedService(scopeData.getParamValue());
		}
		return true;
	}
	/**
	 * Checks a performance monitor or interface target. On MSP central the type parameter picks
	 * the lookup. Outside MSP central, scoped users pass with either device or virtual datastore
	 * authorisation.
	 */
	public boolean isAuthorisedDeviceOrInterface(ScopeValidationData scopeData,HttpServletRequest request) throws Exception {
		if (NmsUtil.isMSPCentral) {
			String type = request.getParameter("type");
			DeviceCache devCache = null;
			// performanceMonitor tries the device cache and then the datastore parent; interface
			// uses the interface's parent device. Any other type leaves devCache null, which
			// checkAuthorized denies.
			if(type.equals("performanceMonitor")){
				devCache = DeviceCacheHandler.getInstance().getDevice(scopeData.getParamValue());
				if (devCache == null) {
					String nameOfParentDevice = VMwareUtil.getInstance().getVcNameForDsMoName(scopeData.getParamValue());
					if (nameOfParentDevice == null) {
					    return false;
					}
					devCache = DeviceCacheHandler.getInstance().getDevice(nameOfParentDevice);
				}
			}
			else if(type.equals("interface")){
				devCache = DeviceCacheHandler.getInstance().getDevice(APIDBUtil.getInstance().getInterfaceParentDevice(scopeData.getParamValue()));
			}
			return checkAuthorized(devCache,scopeData.isAuthReqFromMSP());
		}
		if (scopeData.isBvUser() || scopeData.isDeviceGroupUser()){
			boolean isAuthorised=APIDBUtil.getInstance().isAuthorised(scopeData.getParamValue());
			if(!isAuthorised)
			{
				isAuthorised=APIDBUtil.getInstance().isAuthorisedVirtualDatastore(scopeData.getParamValue());
			}
			return isAuthorised;
			
		}
		return true;
	}
	/**
	 * Checks a comma-separated interface list. On MSP central it looks up the parent device for
	 * the whole parameter value and puts it through the site check. Scoped users have each
	 * interface checked. Other users pass unless they are interface group users.
	 */
	public boolean isAuthorisedInterfaces(ScopeValidationData scopeData,HttpServletRequest request) throws Exception{
	    if (NmsUtil.isMSPCentral) {
	        String interfaceName=scopeData.getParamValue();
	        DeviceCache devCache = DeviceCacheHandler.getInstance().getDevice(APIDBUtil.getInstance().getInterfaceParentDevice(interfaceName));
	        return checkAuthorized(devCache,scopeData.isAuthReqFromMSP());
	    }
	    if(!scopeData.isBvUser() && !scopeData.isDeviceGroupUser()) {
	        // A user who is neither BV nor device group scoped can still be an interface group
	        // user. A non-null login id limits them to their own interfaces.
	        Long intfGrpLoginID = GroupUserUtil.getInstance().getIntfGroupUserLoginID();
	        if(intfGrpLoginID != null) {
	            String interfaceName=scopeData.getParamValue();
	            return GroupUserUtil.getInstance().isAuthorisedIntfs(intfGrpLoginID, interfaceName);
	        }
	        return true;
	    }
	    // scopeData.isBvUser() || scopeData.isDeviceGroupUser()
	    String interfaceName=scopeData.getParamValue();
	    String interfaces[] = interfaceName.split(",");
	    return APIDBUtil.getInstance().isAuthorisedInterfaces(interfaces);
	}

	/**
	 * Checks interfaces sent as a JSON array of objects in the intfObj parameter, each carrying a
	 * name. On MSP central every parent device must pass the site check. Otherwise only scoped
	 * users are tested.
	 */
	public boolean isAuthorisedInterfaceList(ScopeValidationData scopeData,HttpServletRequest request) throws Exception {
		JSONArray interfaceArr = new JSONArray(request.getParameter("intfObj"));
		// Names are joined with a trailing comma, which split then drops. Names a and b give
		// "a,b," and then ["a","b"]. An empty array gives "", which splits to one empty string.
		String interfaceName = "";
		int len = interfaceArr.length();
		for(int i =0;i<len;i++){
			JSONObject jObj = interfaceArr.getJSONObject(i);
			String name = jObj.getString("name");
			interfaceName += name+ ",";
		}
		String interfaces[] = interfaceName.split(",");
		if (NmsUtil.isMSPCentral) {
			// On MSP central, each parent device of the listed interfaces must be cached and pass
			// the site check. The first failure denies.
			String deviceNames = APIDBUtil.getInstance().getAllParentDevices(interfaces);
			for (String deviceName : deviceNames.split(",")) {
				DeviceCache devCache = DeviceCacheHandler.getInstance().getDevice(deviceName);
				if (!checkAuthorized(devCache, scopeData.isAuthReqFromMSP())) {
					return false;
				}
			}
			return true;
		}
		if(!scopeData.isBvUser() && !scopeData.isDeviceGroupUser()) {
		    return true;
		}
		return APIDBUtil.getInstance().isAuthorisedInterfaces(interfaces);
	}

	/**
	 * Checks a VLAN name. On MSP central every parent device of the VLAN must pass the site check.
	 * Otherwise scoped users need the VLAN authorised.
	 */
	public boolean isAuthorisedVlanName(ScopeValidationData scopeData,HttpServletRequest request) throws Exception{
		String vlanName=scopeData.getParamValue();
		if (NmsUtil.isMSPCentral) {
            String deviceNames = APIDBUtil.getInstance().getVlanParents(vlanName);
            for (String deviceName : deviceNames.split(",")) {
                DeviceCache devCache = DeviceCacheHandler.getInstance().getDevice(deviceName);
                if (!checkAuthorized(devCache,scopeData.isAuthReqFromMSP())) {
                    return false;
                }
            }
            return true;
		}
		if(scopeData.isBvUser() || scopeData.isDeviceGroupUser())
		{
			return OpManagerDBUtil.getInstance().isAuthorisedVlanName(vlanName);
		}
		return true;
	}

	/**
	 * Remote desktop access is restricted only for BV and device group users, checked against the
	 * user id and the parameter value; all other users pass.
	 */
	public boolean isRDPAccessibleForUser(ScopeValidationData scopeData,HttpServletRequest request) throws Exception {
		if (scopeData.isBvUser() || scopeData.isDeviceGroupUser()){
			return UserUtil.getInstance().checkRDPAccessForUser(scopeData.getUserId(),scopeData.getParamValue());
		}
		return true;
	}
	/**
	 * Checks a device or URL target. The MSP branch tests the parameter value as a cached device
	 * only. The scoped branch reads the name request parameter instead, trying device
	 * authorisation first and URL authorisation second.
	 */
	public boolean isAuthorisedDeviceOrURL(ScopeValidationData scopeData,HttpServletRequest request) throws Exception {
		if (NmsUtil.isMSPCentral) {
			DeviceCache devCache = DeviceCacheHandler.getInstance().getDevice(scopeData.getParamValue());
			return checkAuthorized(devCache,scopeData.isAuthReqFromMSP());
		}
		if (scopeData.isBvUser() || scopeData.isDeviceGroupUser()){
			boolean isAuthorised=APIDBUtil.getInstance().isAuthorised(request.getParameter("name"));
			if(!isAuthorised)
			{
				isAuthorised=APIDBUtil.getInstance().isAuthorisedURL(request.getParameter("name"));
			}
			return isAuthorised;
			
		}
		return true;
	}
	/**
	 * A user whose role name contains "Operator" may create a dashboard only for themselves:
	 * selectedRoleIDs must be empty and selectedUserIDs must hold exactly their own id. For user
	 * 42, [42] with [] passes, and [42,43] fails. Other roles always pass.
	 */
	public boolean isDashboardCreationAllowed(ScopeValidationData scopeData, HttpServletRequest request) throws Exception{
	    if(scopeData.getUserRole().contains("Operator")) {
	        JSONArray selectedUserIDs = new JSONArray(request.getParameter("selectedUserIDs"));
	        JSONArray selectedRoleIDs = new JSONArray(request.getParameter("selectedRoleIDs"));
	        if(selectedRoleIDs.isEmpty() && selectedUserIDs.length() == 1 && scopeData.getUserId() == selectedUserIDs.getLong(0)) {
	            return true;
	        }
	        return false;
	    }
	    return true;
	}

    /**
     * Grants access to a URL monitor when its probe details name a customer that the current user
     * is authorised for. Names that are not URL monitors, and monitors without probe details, are
     * denied. On success with isReqToProbe set, the details are handed to MSPUtil.
     */
    private boolean checkAuthorizedURL(String name, boolean isReqToProbe) {
        if(UrlDataUtils.getInstance().isUrlMonitor(name)) {
            Map<String,Object> probeDetails = UrlDataUtils.getInstance().getProbeDetails(name);
            if(probeDetails != null && !probeDetails.isEmpty()) {
                // The cast expects CUSTOMERID to be stored in the map as a Long.
                long customerId = (long) probeDetails.get("CUSTOMERID");
                long userId = APIUtil.getInstance().getUserId();
                boolean isAuthorizedUser = CustomerHandler.getInstance().isAuthorizedUser(userId, customerId);
                if(isAuthorizedUser && isReqToProbe){
                    MSPUtil.getInstance().setProbeDetails(probeDetails);
                }
                return isAuthorizedUser;

            }
        }
        return false;
    }
    /**
     * Used where the caller always wants probe details stored on success.
     */
    private boolean checkAuthorized(DeviceCache devCache) {
        return checkAuthorized(devCache, true);
    }
    /**
     * Grants access when the current user is authorised for the cached device's site id; a null
     * device is denied. When access is granted and isReqToProbe is true, the device's probe id,
     * site id and region id are stored through MSPUtil.setProbeDetails.
     */
    private boolean checkAuthorized(DeviceCache devCache, boolean isReqToProbe) {
        if (devCache == null) {
        	return false;
        }
        Map<String,Object> probeDetails = new HashMap<>();
        long probeId = devCache.getProbeID();
        long siteId = devCache.getSiteID();
        // The region id string is stored under PROBENAME, and the site id under CUSTOMERID.
        String regionId = devCache.getRegionID();
        boolean isValidCus = CustomerHandler.getInstance().isAuthorizedUser(APIUtil.getInstance().getUserId(),siteId);
        if(isValidCus && isReqToProbe){
            probeDetails.put("PROBEID",probeId);
            probeDetails.put("CUSTOMERID",siteId);
            probeDetails.put("PROBENAME",regionId);
            MSPUtil.getInstance().setProbeDetails(probeDetails);
        }
        return isValidCus;
    }
    /**
     * The privilege parameter must name an existing role id. An unknown id stores the formatted
     * invalid-value message for "privilege" with error code 5009. A non-numeric value throws
     * NumberFormatException from Long.valueOf.
     */
    public boolean isValidUserRole(ScopeValidationData scopeData, HttpServletRequest request) throws Exception{
        Long roleId = Long.valueOf(request.getParameter("privilege"));
	    if(ITOMAAAUtil.getRoleName(roleId) == null) {
	        request.setAttribute("ScopeFramework.authorizationError.customMsg",MessageFormat.format(NmsUtil.GetString("webclient.api.parameterinvalidvalue"),"privilege"));
	        request.setAttribute("ScopeFramework.authorizationError.errorCode",5009);
	        return false;
	    }
	    return true;
	}
	/**
	 * Checks inventory snapshot report targets by the inventorysnapType parameter. A missing or
	 * empty type, and any type other than MonitoringDevice or MonitoringInterface, passes.
	 * Interface group users may only ask for interfaces.
	 */
	public boolean isAuthorisedDevicesOrInterfacesForReports(ScopeValidationData scopeData,HttpServletRequest request) throws Exception {
	    boolean isAuth = true;
        String invenType = request.getParameter("inventorysnapType");
        Long intfGrpLoginID = GroupUserUtil.getInstance().getIntfGroupUserLoginID();

        // isAuth starts true, so every path that sets no other value allows the request.
        if(invenType != null && !invenType.equals("")) {
            boolean isIntf = invenType.equals("MonitoringInterface");
            if(intfGrpLoginID != null && !isIntf) {
                return false;
            }
            if(invenType.equals("MonitoringDevice")) {
                isAuth = isAuthorisedDevicesOrDatastores(scopeData,request);
            }
            else if(isIntf){
                if (NmsUtil.isMSPCentral) {
                    String interfaceName=scopeData.getParamValue();
                    DeviceCache devCache = DeviceCacheHandler.getInstance().getDevice(APIDBUtil.getInstance().getInterfaceParentDevice(interfaceName));
                    if(!checkAuthorized(devCache,scopeData.isAuthReqFromMSP())){
                        return false;
                    }
                    isAuth = true;
                }
                // The MSP branch above may already have passed, but scoped users and interface
                // group users are still checked afterwards.
                if ((scopeData.isBvUser() || scopeData.isDeviceGroupUser())) {
                    String interfaceName=scopeData.getParamValue();
                    String interfaces[] = interfaceName.split(",");
                    return APIDBUtil.getInstance().isAuthorisedInterfaces(interfaces);
                }
                else if(intfGrpLoginID != null) {
                    String interfaceName=scopeData.getParamValue();
                    return GroupUserUtil.getInstance().isAuthorisedIntfs(intfGrpLoginID, interfaceName);
                }
            }
        }
        return isAuth;
    }
    
    /**
     * Routes MOID-list checks by report category, or by typeName when the category is missing or
     * empty. A missing type denies. createWidget and createCustomReport requests with entity-based
     * group parameters are judged as group permissions before the type is consulted.
     */
    public boolean isAuthorizedDeviceOrInterfaceMOIDList(ScopeValidationData scopeData,HttpServletRequest request) throws Exception {
        String type = request.getParameter("reportCategory");
        type = (type!=null && !type.isEmpty())?type:request.getParameter("typeName");
        if(type == null || type.isEmpty()){
            return false;
        }
                    
        // On createWidget with an entityType, only Device_Group and Interface_Group are allowed,
        // and the parameter value is the group MOID. Any other entity type denies.
        if(scopeData.getReqUrl().endsWith("/createWidget") && request.getParameter("entityType") != null){
            String entityType = request.getParameter("entityType");
            if (entityType.equals("Device_Group") || entityType.equals("Interface_Group")) {
                String groupMoid = scopeData.getParamValue();
                return this.checkGroupUserPermission(Long.parseLong(groupMoid), scopeData);
            }
            return false;	    	
        }
        else if(scopeData.getReqUrl().endsWith("/createCustomReport") &&  Boolean.parseBoolean(request.getParameter("isEntityBased"))){
            String entityType = request.getParameter("entityType");
            if (entityType.equals("LogicalDeviceGroup") || entityType.equals("LogicalIntfGroup")) {
                String groupMoid = request.getParameter("entityMOID");
                return this.checkGroupUserPermission(Long.parseLong(groupMoid), scopeData);
            }
            return false;
        }
        else if ("Device".equals(type) || "widget.typename.customWidget".equals(type)) {
            return this.isAuthorizedDeviceMOIDList(scopeData,request);
        }
        else if ("customInterface".equals(type) || "Interface".equals(type) || "widget.typename.customInterface".equals(type)) {
            return this.isAuthorizedInterfaceMOIDList(scopeData,request);
        }
        else if("widget.typename.customNetworkPath".equals(type)) {
        	return this.isAuthorizedNetPathMOIDList(scopeData,request);
        }
        return false;
    }
    /**
     * Reads the group's properties from OpmanagerLogicalGroupCache. The group must exist, with
     * type "device" or "interface". The user needs deviceAndInterfaceGroupsRead. Device or
     * interface group users are further limited to their own groups. Each failure denies.
     */
    public boolean checkGroupUserPermission(Long groupMOID, ScopeValidationData scopeData) {
        Properties groupMemberMOProps = (Properties) OpmanagerLogicalGroupCache.getInstance().getObject(groupMOID);
        if(groupMemberMOProps != null  && !groupMemberMOProps.isEmpty()) {
            String groupType = groupMemberMOProps.get("groupType").toString();
            String groupName = groupMemberMOProps.get("groupName").toString();
            if(!(groupType.equals("device") || groupType.equals("interface"))) {
                return false;
            }
            // The group's own type, not the user's kind, is passed on, so a device group user
            // asking for an interface group is checked against interface groups.
            if(ITOMAAAUtil.checkUserPermission("deviceAndInterfaceGroupsRead")) {
                if(scopeData.isDeviceGroupUser() || scopeData.isIntfGroupUser()) {
                    return GroupUserUtil.getInstance().isAuthorisedGroupsForUser(scopeData.getLoginId(),groupName,groupType);
                }
                else {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

	/**
	 * Checks a comma-separated list of device MOIDs. MSP central uses the MSP list check and
	 * scoped users use the scoped list check. For other users each MOID must only exist, either as
	 * a cached device or as a datastore whose parent device is cached.
	 */
	public boolean isAuthorizedDeviceMOIDList(ScopeValidationData scopeData,HttpServletRequest request) throws Exception {
		
        if (NmsUtil.isMSPCentral) {
        	return this.isAuthorizedMOIDListForMSP(scopeData,"device");
        }
        if (!scopeData.isBvUser() && !scopeData.isDeviceGroupUser()) {
            String deviceMOIDs = scopeData.getParamValue();
            String datastoreIds = "";
            for (String deviceMOID : deviceMOIDs.split(",")) {
                // Long.parseLong throws NumberFormatException for a non-numeric MOID, and the
                // exception propagates.
                DeviceCache devCache = DeviceCacheHandler.getInstance().getDevice(Long.valueOf(Long.parseLong(deviceMOID)));
                if (devCache == null) {
                	// For "101,202,303" where only 202 is not cached, datastoreIds becomes "202,",
                	// and the trailing comma is then cut off to give "202".
                	datastoreIds += deviceMOID+ ",";
                }
            }
            if(!datastoreIds.isEmpty()){
            	datastoreIds = datastoreIds.substring(0, datastoreIds.length()-1);
            	// Parent names come back as a comma-separated string. A null result, or any name
            	// missing from the device cache, denies.
            	String parentDevice = VMwareUtil.getInstance().getVcNameForDsMOIDList(datastoreIds);                
                if (parentDevice == null) {
                    return false;
                }
                for (String deviceName : parentDevice.split(",")) {
                	DeviceCache vmwareParentDevCache = DeviceCacheHandler.getInstance().getDevice(deviceName);
                	if(vmwareParentDevCache == null) {
                	    return false;
                	}
				}
            }
            return true;
        }
        else {
            return this.isAuthorizedMOIDListForOPMScopedUser(scopeData,"device");
        }
    
	}
	
    /**
     * Checks a comma-separated list of interface MOIDs. MSP central and scoped users have their
     * own list checks. Interface group users are limited to their interfaces. Other users pass
     * when at least one parent device is found.
     */
    public boolean isAuthorizedInterfaceMOIDList(ScopeValidationData scopeData,HttpServletRequest request) throws Exception {
        if (NmsUtil.isMSPCentral) {
            return this.isAuthorizedMOIDListForMSP(scopeData,"interface");
        }
        if (!scopeData.isBvUser() && !scopeData.isDeviceGroupUser()) {
            Long intfGrpLoginID = GroupUserUtil.getInstance().getIntfGroupUserLoginID();
            if(intfGrpLoginID != null) {
                return GroupUserUtil.getInstance().isAuthorisedIntfMOIDList(intfGrpLoginID, scopeData.getParamValue());
            }
            
            // An empty or null parent-device result denies, so MOIDs that match no interface are
            // rejected.
            String[] interfaceMOIDs = scopeData.getParamValue().split(",");
            String parentDevices = APIDBUtil.getInstance().getAllParentDevicesForMOIDList(interfaceMOIDs);                
            if (parentDevices == null || parentDevices.isEmpty()) {
                return false;
            }
            return true;
        }
        else {
            return this.isAuthorizedMOIDListForOPMScopedUser(scopeData,"interface");
        }
    }

    /**
     * On MSP central, checks device or interface MOIDs against the current user's customer id
     * list. Every device, datastore parent or interface parent must be cached and have its site in
     * the list. Any other type string, or a call off MSP central, returns false.
     */
    private boolean isAuthorizedMOIDListForMSP(ScopeValidationData scopeData,String type) throws Exception {
    	boolean isAuthorised = false;
    	if (NmsUtil.isMSPCentral) {
    		switch(type) {
                case "device":
                {
                    // Device lists from MSP requests are denied before any lookup.
                    if (scopeData.isAuthReqFromMSP()) {
                        return isAuthorised;
                    }
                    String deviceMOIDs = scopeData.getParamValue();
                    String datastoreIds = "";
                    // The customer id list is fetched once and reused for every device and
                    // datastore parent in the list.
                    List customerIdList = CustomerHandler.getInstance().getCustomerIdList();
                    for (String deviceMOID : deviceMOIDs.split(",")) {
                        DeviceCache devCache = DeviceCacheHandler.getInstance().getDevice(Long.valueOf(Long.parseLong(deviceMOID)));
                        if (devCache == null) {
                            datastoreIds += deviceMOID+ ",";
                            continue;
                        }
                        if(!(customerIdList.size() == 1 && customerIdList.contains(-1L))) {  //so no need to check when all MSP customer
                            if (!customerIdList.contains(devCache.getSiteID())){
                                return isAuthorised;
                            }
                        }
                    }
                    if(!datastoreIds.isEmpty()){
                        datastoreIds = datastoreIds.substring(0, datastoreIds.length()-1);
                        String parentDevice = VMwareUtil.getInstance().getVcNameForDsMOIDList(datastoreIds);
                        if (parentDevice == null) {
                            return isAuthorised;
                        }
                        for (String deviceName : parentDevice.split(",")) {
                            DeviceCache vmwareParentDevCache = DeviceCacheHandler.getInstance().getDevice(deviceName);
                            if (vmwareParentDevCache == null) {
                                return isAuthorised;
                            }
                            if(!(customerIdList.size() == 1 && customerIdList.contains(-1L))) {
                                if (!customerIdList.contains(vmwareParentDevCache.getSiteID())) {
                                    return isAuthorised;
                                }
                            }
                        }
                    }
                    return true;
                }
                // Interface parents are resolved first, and the all-customers shortcut applies
                // only after at least one parent is found.
                case "interface":
                {
                    String[] interfaceMOIDs = scopeData.getParamValue().split(",");
                    String parentDevices = APIDBUtil.getInstance().getAllParentDevicesForMOIDList(interfaceMOIDs);                
                    if (parentDevices == null || parentDevices.isEmpty()) {
                        return isAuthorised;
                    }
                    List customerIdList = CustomerHandler.getInstance().getCustomerIdList();
                    if((customerIdList.size() == 1 && customerIdList.contains(-1L))) {
                        return true;
                    }
                    for (String parentDevice : parentDevices.split(",")) {
                        DeviceCache parentDevCache = DeviceCacheHandler.getInstance().getDevice(parentDevice);
                        if (parentDevCache == null) {
                            return isAuthorised;
                        }
                        if (!customerIdList.contains(parentDevCache.getSiteID())) {
                            return isAuthorised;
                        }
                    }
                    return true;
                }
    		}
    	}
    	return isAuthorised;
    }
    
    /**
     * Scoped-user list check, used only for BV and device group users; anyone else gets false.
     * Device lists try the combined MOID check first. When that fails, MOIDs missing from the
     * device cache are treated as datastores, and the result becomes the authorisation of their
     * parent devices.
     */
    private boolean isAuthorizedMOIDListForOPMScopedUser(ScopeValidationData scopeData,String type) throws Exception {
        if(scopeData.isBvUser() || scopeData.isDeviceGroupUser()) {
            switch(type) {
                case "device":
                {
                    // The whole comma-separated list is checked in one call with the "moid" column
                    // key.
                    boolean isAuthorised =  APIDBUtil.getInstance().isAuthorisedMOIDList(scopeData.getParamValue(),"moid");
                    if (!isAuthorised) {
                        String deviceMOIDs = scopeData.getParamValue();
                        String datastoreIds = "";
                        for (String deviceMOID : deviceMOIDs.split(",")) {
                            DeviceCache devCache = DeviceCacheHandler.getInstance().getDevice(Long.valueOf(Long.parseLong(deviceMOID)));
                            if (devCache == null) {
                                datastoreIds += deviceMOID+ ",";
                            }
                        }
                        if(!datastoreIds.isEmpty()){
                            datastoreIds = datastoreIds.substring(0, datastoreIds.length()-1);
                            String parentDevice = VMwareUtil.getInstance().getVcNameForDsMOIDList(datastoreIds);                
                            if (parentDevice == null) {
                                return isAuthorised;
                            }
                            isAuthorised = APIDBUtil.getInstance().isAuthorisedDevices(parentDevice);
                        }
                    }
                    return isAuthorised;
                }
                case "interface":
                {
                    String interfaceMOID = scopeData.getParamValue();
                    return APIDBUtil.getInstance().isAuthorisedMOIDList(interfaceMOID, "intfID");
                }
            }
        }
        return false;
    }	
    
	/**
	 * Network path MOID lists need monitoringWrite and a user who is not BV or device group
	 * scoped. Each id must match a ManagedObject row of TYPE NetworkPath.
	 */
	public boolean isAuthorizedNetPathMOIDList(ScopeValidationData scopeData,HttpServletRequest request) throws Exception {		
		if(ITOMAAAUtil.checkUserPermission("monitoringWrite")
		&& !(scopeData.isBvUser() || scopeData.isDeviceGroupUser())){
	        String[] deviceMOIDs = scopeData.getParamValue().split(",");
	        SelectQuery sq = new SelectQueryImpl(new Table("ManagedObject"));
	        sq.addSelectColumn(new Column("ManagedObject", "*"));
	        Criteria criteria = new Criteria(new Column("ManagedObject", "MOID"), deviceMOIDs, QueryConstants.IN);
	        criteria = criteria.and(new Criteria(new Column("ManagedObject", "TYPE"),"NetworkPath",QueryConstants.EQUAL));
	        sq.setCriteria(criteria);        
	        DataObject obj = DataAccess.get(sq);
	        int count=0;
	        for (Iterator it = obj.getRows("ManagedObject");it.hasNext();) {
	        	it.next();
	        	count++;
	        }
	        // The row count must equal the number of ids given. For "5,5", one row matches against
	        // two ids, so the list is denied; a list with no match is denied as well.
	        if(count>0 && count==deviceMOIDs.length){
	        	return true;
	        }
	        else{
	        	return false;
	        }
	    }
		else{
			return false;
		}
    }
	
	 /**
	  * Decides by the type parameter which device-filter or settings API may be used. Each type
	  * has its own mix of product flags, edition, the OPM module switch, permissions and user
	  * kind. A missing or blank type, and any type that matches no rule, is denied.
	  */
	 public boolean isDevFilterApiAccessAllowed(ScopeValidationData scopeData,HttpServletRequest request) throws Exception {
	        String type = request.getParameter("type");
	        if(type == null || type.trim().equals("")){
	            return false;
	        }
	        scopeData.getPermissions();
	        Map enabledModulesMap = UserUtil.getInstance().getEnabledModules(scopeData.getUserId());
	        // String.valueOf turns a missing key into "null", so only a value whose text is
	        // "true", in any case, counts as enabled.
	        boolean isOPMEnabled = String.valueOf(enabledModulesMap.get("enableOPMModule")).equalsIgnoreCase("true") ;
	        
	        if((NmsUtil.isOPM || NmsUtil.isOPMPLUS) && isOPMEnabled){
	            // && binds tighter than ||, so the lite-edition exclusion applies only to
	            // rackView. businessView needs only the permission tests that follow.
	            if(("rackView".equals(type) && !NmsUtil.isOPMLiteEdition || "businessView".equals(type)) && !ITOMAAAUtil.checkUserPermission("customerAdminAccess") && ITOMAAAUtil.checkUserPermission("mapsWrite")){
	                return true;
	            }
	            else if(("importcategory".equals(type) || "ConfigureDisplayName".equals(type) && !NmsUtil.isMSPCentral) && !NmsUtil.isOPMCentral_OR_OPMPlusCentral && !ITOMAAAUtil.checkUserPermission("customerAdminAccess") && ITOMAAAUtil.checkUserPermission("configurationWrite")){
	                return true;
	            }
	            else if("DeviceTemplate".equals(type) && !NmsUtil.isOPMCentral_OR_OPMPlusCentral && ITOMAAAUtil.checkUserPermission("configurationWrite")){
	                return true;
	            }
	            else if("RuleEngine".equals(type) && !(scopeData.isBvUser() || scopeData.isDeviceGroupUser()) && ITOMAAAUtil.checkUserPermission("discoveryWrite")){
	                return true;
	            }
	        }
	        // customLink does not depend on the OPM product or module flags, only on build type
	        // and monitoringWrite.
	        if("customLink".equals(type) && !NmsUtil.isOPMCentral_OR_OPMPlusCentral && ITOMAAAUtil.checkUserPermission("monitoringWrite")){
	            return true;
	        }
	        else if((NmsUtil.isOPM || NmsUtil.isOPMPLUS) && isOPMEnabled && !NmsUtil.isOPMLiteEdition && ITOMAAAUtil.checkUserPermission("monitoringWrite") && !ITOMAAAUtil.checkUserPermission("operatorAccess") && !(scopeData.isBvUser() || scopeData.isDeviceGroupUser())){
	            if("scriptTemplate".equals(type)){
	                return true;
	            }
	            else if(!NmsUtil.isOPMCentral_OR_OPMPlusCentral && ("processTemplate".equals(type) || "urlTemplate".equals(type) || "windowsServiceTemplate".equals(type))){
	                // On MSP central a process, URL or Windows service template must name a
	                // specific customer and region. A value of -1 in either selCustomerID or
	                // regionID denies.
	                if(NmsUtil.isMSPCentral){
	                    String selCustomerID = request.getParameter("selCustomerID");
	                    String regionID = request.getParameter("regionID");
	                    return !("-1".equals(selCustomerID) ||"-1".equals(regionID));
	                }
	                return true;
	            }
	        }
	        // workflow has two routes: OPM builds with the module enabled that are not lite,
	        // standard, MSP central or central and have workflowWrite; or NCM builds with
	        // adminAccess and without ncmRestricted.
	        if("workflow".equals(type) && (NmsUtil.isOPM || NmsUtil.isOPMPLUS) && isOPMEnabled && !NmsUtil.isOPMLiteEdition && !NmsUtil.isOPMStandardEdition && !NmsUtil.isMSPCentral && !NmsUtil.isOPMCentral_OR_OPMPlusCentral && ITOMAAAUtil.checkUserPermission("workflowWrite")){
	            return true;
	        }
	        else if("workflow".equals(type) && (NmsUtil.isNCM) && (ITOMAAAUtil.checkUserPermission("adminAccess")) && !ITOMAAAUtil.checkUserPermission("ncmRestricted")){
	            return true;
	        }
	        else if("trap".equals(type) && (NmsUtil.isOPM || NmsUtil.isOPMPLUS) && isOPMEnabled && !NmsUtil.isOPMLiteEdition && !NmsUtil.isOPMCentral_OR_OPMPlusCentral && ITOMAAAUtil.checkUserPermission("monitoringWrite") && !(scopeData.isBvUser() || scopeData.isDeviceGroupUser())){
	            return true;
	        }
	        else if("Notification".equals(type) && (NmsUtil.isOPM || NmsUtil.isOPMPLUS) && isOPMEnabled && ITOMAAAUtil.checkUserPermission("notificationProfileRead") && !ITOMAAAUtil.checkUserPermission("customerAdminAccess") && !ITOMAAAUtil.checkUserPermission("operatorAccess") && !(scopeData.isBvUser() || scopeData.isDeviceGroupUser())){
	            return true;
	        }
	        // Only the license checks use isAllModulesEnabled, which is fetched only when none of
	        // the earlier rules have returned.
	        boolean isAllModulesEnabled = UserUtil.getInstance().isAllModulesEnabled(scopeData.getUserId());
	        if(("License".equals(type) || "license_APs".equals(type)) && (NmsUtil.isOPM || NmsUtil.isOPMPLUS) && ITOMAAAUtil.checkUserPermission("adminAccess") && isAllModulesEnabled && !(scopeData.isBvUser() || scopeData.isDeviceGroupUser()) && !ITOMAAAUtil.checkUserPermission("ncmRestricted") && !ITOMAAAUtil.checkUserPermission("customerAdminAccess")){
	            return true;
	        }
	        else if ("credentialqcw".equals(type) && (NmsUtil.isOPM || NmsUtil.isOPMPLUS) && !NmsUtil.isOPMCentral_OR_OPMPlusCentral && isOPMEnabled && ITOMAAAUtil.checkUserPermission("discoveryRead") && !ITOMAAAUtil.checkUserPermission("operatorAccess") && !(scopeData.isBvUser() || scopeData.isDeviceGroupUser()) && !ITOMAAAUtil.checkUserPermission("customerAdminAccess")){
	            return true;
	        }	
	        else if ("credential".equals(type) && (NmsUtil.isOPM || NmsUtil.isOPMPLUS) && !NmsUtil.isOPMCentral_OR_OPMPlusCentral && isOPMEnabled && ITOMAAAUtil.checkUserPermission("discoveryWrite") && !ITOMAAAUtil.checkUserPermission("operatorAccess") && !(scopeData.isBvUser() || scopeData.isDeviceGroupUser())){
	            return true;
	        }	
	        else if ("AuditReport".equals(type) && (NmsUtil.isOPM || NmsUtil.isOPMPLUS || NmsUtil.isOPMCentral_OR_OPMPlusCentral || NmsUtil.isMSPCentral || NmsUtil.isRMMCentral) && ITOMAAAUtil.checkUserPermission("adminAccess")){
	            return true;
	        }
	        return false;
	    }
	 
	 /**
	  * Checks a sensor id. On MSP central it is resolved to its parent device for the site check.
	  * Otherwise scoped users need the sensor authorised.
	  */
	 public boolean isAuthorisedSensorId(ScopeValidationData scopeData,HttpServletRequest request) throws Exception {
	        if (NmsUtil.isMSPCentral) {
	            DeviceCache devCache = DeviceCacheHandler.getInstance().getDevice(APIDBUtil.getInstance().getParentDeviceForIds("SensorID",scopeData.getParamValue()));
	            return checkAuthorized(devCache,scopeData.isAuthReqFromMSP());
	        }
	        if (scopeData.isBvUser() || scopeData.isDeviceGroupUser()){
	            return APIDBUtil.getInstance().isAuthorisedSensorID(scopeData.getParamValue());
	        }
	        return true;
	    }
	 
	 /**
	  * Checks a device or datastore name. On MSP central a cached device takes the site check; a
	  * name missing from the cache must resolve to a parent device, which takes the check instead.
	  * Scoped users pass with either device or virtual datastore authorisation.
	  */
	 public boolean isAuthorisedDeviceOrDatastore(ScopeValidationData scopeData,HttpServletRequest request) throws Exception {
	        if (NmsUtil.isMSPCentral) {
	        	DeviceCache devCache = DeviceCacheHandler.getInstance().getDevice(scopeData.getParamValue());
		        if (devCache == null) {
					String nameOfParentDevice = VMwareUtil.getInstance().getVcNameForDsMoName(scopeData.getParamValue());
					if (nameOfParentDevice == null) {
					    return false;
					}
					DeviceCache vmwareParentDevCache = DeviceCacheHandler.getInstance().getDevice(nameOfParentDevice);
					return checkAuthorized(vmwareParentDevCache, scopeData.isAuthReqFromMSP());
				}
				return checkAuthorized(devCache, scopeData.isAuthReqFromMSP());
	        }
	        if (!scopeData.isBvUser() && !scopeData.isDeviceGroupUser()) {
	            return true;
	        }
	        boolean isAuthorised=APIDBUtil.getInstance().isAuthorised(scopeData.getParamValue());
	        if(!isAuthorised)
	        {
	            isAuthorised=APIDBUtil.getInstance().isAuthorisedVirtualDatastore(scopeData.getParamValue());
	        }
	        return isAuthorised;
	    }
	 
	 /**
	  * MOID form of isAuthorisedDeviceOrDatastore. On MSP central the id is looked up in the
	  * device cache, with getVcNameForDsMoid as the fallback. Scoped users try moid authorisation
	  * and then virtual datastore authorisation by id.
	  */
	 public boolean isAuthorisedDeviceOrDatastoreForMOID(ScopeValidationData scopeData,HttpServletRequest request) throws Exception {
	        if (NmsUtil.isMSPCentral) {
	            DeviceCache devCache = DeviceCacheHandler.getInstance().getDevice(Long.valueOf(scopeData.getParamValue()));
	            if (devCache == null) {
	                String nameOfParentDevice = VMwareUtil.getInstance().getVcNameForDsMoid(Long.valueOf(scopeData.getParamValue()));
	                if (nameOfParentDevice == null) {
	                    return false;
	                }
	                DeviceCache vmwareParentDevCache = DeviceCacheHandler.getInstance().getDevice(nameOfParentDevice);
	                return checkAuthorized(vmwareParentDevCache,scopeData.isAuthReqFromMSP());
	            }
	            return checkAuthorized(devCache,scopeData.isAuthReqFromMSP());
	        }
	        if (!scopeData.isBvUser() && !scopeData.isDeviceGroupUser()) {
	            return true;
	        }
	        boolean isAuthorised=APIDBUtil.getInstance().isAuthorisedUsingID(scopeData.getParamValue(),"moid");
	        if(!isAuthorised)
	        {
	            isAuthorised=APIDBUtil.getInstance().isAuthorisedVirtualDatastore(Long.valueOf(scopeData.getParamValue()));
	        }
	        return isAuthorised;
	    }
	 
	/**
	 * Checks a name that may be a URL monitor, a device or a datastore. On MSP central an
	 * authorised URL monitor passes first, then the device cache, then the datastore parent.
	 * Scoped users try device, URL and virtual datastore authorisation in that order, and the
	 * first success allows.
	 */
	public boolean isAuthorisedDeviceOrURLOrDatastore(ScopeValidationData scopeData, HttpServletRequest request)
			throws Exception {
		if (NmsUtil.isMSPCentral) {

			if(checkAuthorizedURL(scopeData.getParamValue(), scopeData.isAuthReqFromMSP())){
				return true;
			}
			DeviceCache devCache = DeviceCacheHandler.getInstance().getDevice(scopeData.getParamValue());
			if (devCache == null) {
				String nameOfParentDevice = VMwareUtil.getInstance().getVcNameForDsMoName(scopeData.getParamValue());
				if (nameOfParentDevice == null) {
                    return false;
                }
				DeviceCache vmwareParentDevCache = DeviceCacheHandler.getInstance().getDevice(nameOfParentDevice);
				return checkAuthorized(vmwareParentDevCache,scopeData.isAuthReqFromMSP());
			}
			return checkAuthorized(devCache,scopeData.isAuthReqFromMSP());
		}
		if (!scopeData.isBvUser() && !scopeData.isDeviceGroupUser()) {
			return true;
		}
		boolean isAuthorised = APIDBUtil.getInstance().isAuthorised(scopeData.getParamValue());
		if (!isAuthorised) {
			isAuthorised = APIDBUtil.getInstance().isAuthorisedURL(scopeData.getParamValue());
		}
		if(!isAuthorised)
		{
			isAuthorised=APIDBUtil.getInstance().isAuthorisedVirtualDatastore(scopeData.getParamValue());
		}
		return isAuthorised;
	}
	
    /**
     * Checks a datastore name. On MSP central the datastore's parent device must pass the site
     * check. Otherwise scoped users need the virtual datastore authorised.
     */
    public boolean isAuthorisedDatastore(ScopeValidationData scopeData, HttpServletRequest request) throws Exception {
        if (NmsUtil.isMSPCentral) {
            String nameOfParentDevice = VMwareUtil.getInstance().getVcNameForDsMoName(scopeData.getParamValue());
            if (nameOfParentDevice == null) {
                return false;
            }
            DeviceCache devCache = DeviceCacheHandler.getInstance().getDevice(nameOfParentDevice);
            return checkAuthorized(devCache, scopeData.isAuthReqFromMSP());
        }
        if (!scopeData.isBvUser() && !scopeData.isDeviceGroupUser()) {
            return true;
        }
        return APIDBUtil.getInstance().isAuthorisedVirtualDatastore(scopeData.getParamValue());
    }
	
	/**
	 * Checks an ACI tenant name. A tenant that is unknown or has no rows is denied on every build.
	 * Otherwise the tenant's ACIID is used as the device id for the cache lookup on MSP central,
	 * or turned into an MO name for the scoped-user device check.
	 */
	public boolean isAuthorisedACITenant(ScopeValidationData scopeData, HttpServletRequest request) throws Exception {
		DataObject tenantDO = ACIDBHandler.getInstance().getACITenants(scopeData.getParamValue());
		if(tenantDO == null || tenantDO.isEmpty()){
			return false;
		}
		Long aciId = (Long)tenantDO.getFirstValue("ACITenants", "ACIID");
		if (NmsUtil.isMSPCentral) {
			DeviceCache devCache = DeviceCacheHandler.getInstance().getDevice(aciId);
			return checkAuthorized(devCache, scopeData.isAuthReqFromMSP());
		}
		if (!scopeData.isBvUser() && !scopeData.isDeviceGroupUser()) {
			return true;
		}
		String aciName = MODBUtil.getInstance().getMONameForId(aciId);
        return APIDBUtil.getInstance().isAuthorised(aciName);
	}
	
    /**
     * Checks availability targets by the instance parameter. Interface lists use the interface
     * rules. MerakiUplink uses the uplink check. Anything else is treated as a device list.
     * Interface group users may only ask for interfaces.
     */
    public boolean isAuthorisedAvailEntity(ScopeValidationData scopeData, HttpServletRequest request) throws Exception {
        String instance = request.getParameter("instance");
        boolean isInterface = "Interface".equals(instance);
        Long intfGrpLoginID = GroupUserUtil.getInstance().getIntfGroupUserLoginID();

        // "Interface" is matched case-sensitively, unlike MerakiUplink below, which is compared
        // case-insensitively.
        if(intfGrpLoginID != null && !isInterface) {
            return false;
        }
        if(isInterface) {
            String interfaceName=scopeData.getParamValue();
            String[] interfaces = interfaceName.split(",");
            if (NmsUtil.isMSPCentral) {
                String deviceNames = APIDBUtil.getInstance().getAllParentDevices(interfaces);
                for (String deviceName : deviceNames.split(",")) {
                    DeviceCache devCache = DeviceCacheHandler.getInstance().getDevice(deviceName);
                    if (!checkAuthorized(devCache, scopeData.isAuthReqFromMSP())) {
                        return false;
                    }
                }
                return true;
            }

            if (scopeData.isBvUser() || scopeData.isDeviceGroupUser()) {
                return APIDBUtil.getInstance().isAuthorisedInterfaces(interfaces);
            }
            if(intfGrpLoginID != null) {
                return GroupUserUtil.getInstance().isAuthorisedIntfs(intfGrpLoginID,interfaceName);
            }
            return true;
        }
        else if("MerakiUplink".equalsIgnoreCase(instance)){
            return isAuthorizedMerakiUplink(scopeData,request);
        }
        return isAuthorisedDevices(scopeData, request);
    }
	
    /**
     * Checks a comma-separated list of uplink names. On MSP central every parent device must pass
     * the site check. Scoped users must be allowed every uplink. Other users pass.
     */
    public boolean isAuthorizedMerakiUplink(ScopeValidationData scopeData,HttpServletRequest request) throws Exception {

        String uplinkNames = scopeData.getParamValue();
        String[] uplinks = uplinkNames.split(",");
        if (NmsUtil.isMSPCentral) {
            List<String> deviceNames = MerakiAPIUtil.getInstance().getParentDeviceForUplink(uplinks);
            for(String deviceName : deviceNames) {
                DeviceCache devCache = DeviceCacheHandler.getInstance().getDevice(deviceName);
                if (!checkAuthorized(devCache,scopeData.isAuthReqFromMSP())) {
                    return false;
                }
            }
            return true;
        }
        if (scopeData.isBvUser() || scopeData.isDeviceGroupUser()){
            List<String> uplinkList = Arrays.asList(uplinks);
            List<String> resultantUplinkList = MerakiAPIUtil.getInstance().getMerakiUplinkOfScopedUser(Arrays.asList(uplinks));
            // Only the sizes are compared: for three requested names, the scoped result must also
            // hold three entries.
            if(uplinkList.size() != resultantUplinkList.size()) {
                return false;
            }
        }
        return true;
    
	}
    
    /**
     * Checks a polled data id. Scoped users have it checked as a pollid, with no MSP branch; all
     * other users pass.
     */
    public boolean isAuthorisedPD(ScopeValidationData scopeData, HttpServletRequest request) throws Exception {
        if (scopeData.isBvUser() || scopeData.isDeviceGroupUser()){
            return APIDBUtil.getInstance().isAuthorisedUsingID(scopeData.getParamValue(), "pollid");
        }
        return true;
    }
    
    /**
     * Checks a device for ping, and also for adding a device when fromAddDevice is true. NCM-only
     * setups use NCM device ownership. MSP central uses the site check. Otherwise scoped users
     * need the device authorised.
     */
    public boolean isPingDeviceAuthorized(ScopeValidationData scopeData, HttpServletRequest request) throws Exception{
		// String.valueOf turns a null parameter into the text "null" for the lookups below. The
		// NCM branch tests the raw parameter for null before deviceName is used.
		String deviceName = String.valueOf(scopeData.getParamValue());
		Map enabledModulesMap = UserUtil.getInstance().getEnabledModules(scopeData.getUserId());
		boolean isOPMEnabled = String.valueOf(enabledModulesMap.get("enableOPMModule")).equalsIgnoreCase("true") ;
		boolean isNCMEnabled = String.valueOf(enabledModulesMap.get("enableNCMModule")).equalsIgnoreCase("true") ;
		// Boolean.valueOf accepts "true" in any case; any other value, including a missing
		// parameter, means false.
		Boolean fromAddDevice =  Boolean.valueOf(request.getParameter("fromAddDevice")) ? Boolean.TRUE : Boolean.FALSE;

		if(fromAddDevice) {	//For adding a device
			// Adding a device needs discoveryWrite. In OPM add-on mode, or on OPMPLUS builds, it
			// also needs the OPM module enabled.
			if (((UserUtil.getInstance().isOPMAddOnModeEnabled() || NmsUtil.isOPMPLUS ) && !isOPMEnabled)|| !ITOMAAAUtil.checkUserPermission("discoveryWrite")){
				return false;
			}
		}

		// NCM builds, and OPM builds where only NCM is enabled, use NCM ownership. Admin servers
		// and requests with no parameter pass, ncmRestricted users fail, and others need the
		// device's MOID among their MOIDs. Any exception is printed and denies.
		if (NmsUtil.isNCM || NmsUtil.isNCMEE || ((NmsUtil.isOPM || NmsUtil.isOPMPLUS) && !isOPMEnabled && isNCMEnabled)){
			try {
				Boolean isAdminServer = NCMUserMgmtUtil.getInstance().isAdminServer(APIUtil.getInstance().getUserId());
				if(scopeData.getParamValue()==null || isAdminServer){
					return true;
				}
				if(ITOMAAAUtil.checkUserPermission("ncmRestricted")){
					return false;
				}
				Long moID = MODBUtil.getInstance().getMoID(deviceName);
				if ((moID!=null) && !moID.equals("-1")){
					HashMap moidMap = NCMUserMgmtUtil.getInstance().getMOIDsForUser(APIUtil.getInstance().getLoginId());
					if((moidMap!=null)&&(!moidMap.isEmpty())&&(moidMap.containsKey(moID))) {
						return true;
					}
					return false;
				}
				return false;
			}catch (Exception e){
				e.printStackTrace();
				return false;
			}
		}
		else if (NmsUtil.isMSPCentral) {
			DeviceCache devCache = DeviceCacheHandler.getInstance().getDevice(deviceName);
			return checkAuthorized(devCache,scopeData.isAuthReqFromMSP());
		}
		else if (scopeData.isBvUser() || scopeData.isDeviceGroupUser()){
				return APIDBUtil.getInstance().isAuthorised(deviceName);
		}
		else {
			return true;
		}
	}
    
	/**
	 * Checks a device for map placement. Group requests need deviceAndInterfaceGroupsWrite. Users
	 * who are not BV or device group scoped pass. Scoped users need the device authorised, except
	 * on central builds, where a name with a non-zero probe id passes at once.
	 */
	public boolean checkDevAuthorisedInGMap(ScopeValidationData scopeData, HttpServletRequest request) throws Exception{
	 	String type=request.getParameter("type");
        if(type!=null && type.equalsIgnoreCase("Group") && !ITOMAAAUtil.checkUserPermission(Long.valueOf(APIUtil.getInstance().getUserId()),"deviceAndInterfaceGroupsWrite")) {
            return false;
        }
        if (!scopeData.isBvUser() && !scopeData.isDeviceGroupUser()) {
            return true;
        }
        
        // A non-zero probe id for the name lets a scoped user pass without the device check.
        if (NmsUtil.isOPMCentral_OR_OPMPlusCentral ) {
        	if(APIDBUtil.getInstance().getProbeId(scopeData.getParamValue()) !=0){
        		return true;
        	}
        }
        
		return APIDBUtil.getInstance().isAuthorised(scopeData.getParamValue());
	}

	/**
	 * Checks devices or probes given as a comma-separated list. Group icons use the group-user
	 * rule. On MSP central or central builds each name is checked before the final scoped-user
	 * test.
	 */
	public boolean isAuthorisedDeviceOrProbe(ScopeValidationData scopeData, HttpServletRequest request) throws Exception {
	 	String iconType=request.getParameter("iconType");
        if(iconType!=null && iconType.equalsIgnoreCase("Group")) {
            String groupName = scopeData.getParamValue();
            if(scopeData.isIntfGroupUser() || scopeData.isDeviceGroupUser()) {
                String groupType = scopeData.isIntfGroupUser() ? "interface" : "device";
                return GroupUserUtil.getInstance().isAuthorisedGroupsForUser(scopeData.getLoginId(),groupName,groupType);
            }
            return true;
        }

        if (NmsUtil.isMSPCentral || NmsUtil.isOPMCentral_OR_OPMPlusCentral  ) {
            String deviceNameList=scopeData.getParamValue();
            String deviceSpecificList = request.getParameter("deviceSpecificList");

            // A parameter value of "0" together with any deviceSpecificList parameter passes
            // immediately.
            if(deviceSpecificList != null && deviceNameList != null && "0".equalsIgnoreCase(deviceNameList)) {
                return true;
            }

            // Names whose probe id is non-zero are skipped. A name with probe id 0 must be a
            // cached device on central builds, or pass the site check on MSP central. Scoped users
            // are still checked after the loop.
            for (String name : deviceNameList.split(",")) {
                if (APIDBUtil.getInstance().getProbeId(name) == 0) {
                    DeviceCache devCache = DeviceCacheHandler.getInstance().getDevice(name);
                    if (NmsUtil.isOPMCentral_OR_OPMPlusCentral) {
                        if(devCache==null) {
                            return false;
                        }
                    }
                    else if (NmsUtil.isMSPCentral) {
                        if(!checkAuthorized(devCache,scopeData.isAuthReqFromMSP())) {
                            return false;
                        }
                    }
                }
                
            }
        }

		if (!scopeData.isBvUser() && !scopeData.isDeviceGroupUser()) {
			return true;
		}
		else{
			return APIDBUtil.getInstance().isAuthorisedDevices(scopeData.getParamValue());
		}
	}
	/**
	 * Only filter values ending in "_bv" are treated as business views and sent to isAuthorizedBV;
	 * any other filter passes.
	 */
	public boolean isAuthorisedBVFilter(ScopeValidationData scopeData, HttpServletRequest request) throws Exception{
		String filter = scopeData.getParamValue();
		if(filter.endsWith("_bv")){
			return isAuthorizedBV(scopeData,request);
		}
		return true;
	}
	
	/**
	 * Checks a managed object id. On MSP central every request, not only MSP ones, uses the
	 * one-argument checkAuthorized, which stores probe details on success. Otherwise scoped users
	 * are checked by moid.
	 */
	public boolean isAuthorisedManagedObjectID(ScopeValidationData scopeData,HttpServletRequest request) throws Exception {
		if (NmsUtil.isMSPCentral) {
            DeviceCache devCache = DeviceCacheHandler.getInstance().getDevice(Long.valueOf(scopeData.getParamValue()));
            return checkAuthorized(devCache);
        }
        if (scopeData.isBvUser() || scopeData.isDeviceGroupUser()) {
            return APIDBUtil.getInstance().isAuthorisedUsingID(scopeData.getParamValue(), "moid");
        }
        
	    return true;
	}

    /**
     * Since && binds tighter than ||, users who are not BV or device group scoped pass, and so
     * does the value "all" for anyone. Only the remaining scoped requests are checked as a device
     * list.
     */
    public boolean isAuthorisedPNSDevices(ScopeValidationData scopeData,HttpServletRequest request) throws Exception{
    	String deviceName=scopeData.getParamValue();
    	if (!scopeData.isBvUser() && !scopeData.isDeviceGroupUser() || "all".equals(deviceName)) {
		    return true;
	    }
		return APIDBUtil.getInstance().isAuthorisedDevices(scopeData.getParamValue());
    }
    
    /**
     * Checks a map name. Business view maps ending in _bview.netmap are denied when
     * BusinessViewUtil reports them as a central user's view; after that, BV users need the view
     * authorised and device group users are denied. Interface group users may open only the
     * InventoryInterfaces map.
     */
    public boolean isAuthorisedMapName(ScopeValidationData scopeData,HttpServletRequest request) throws Exception {
        String mapName = scopeData.getParamValue();
        if(mapName.endsWith("_bview.netmap")) {
            if(BusinessViewUtil.getInstance().isCentralUserBV(mapName.replace("_bview.netmap","_bv"))) {
                return false;
            }
            if (scopeData.isBvUser()) {
                return  APIDBUtil.getInstance().isBVAuthorised(mapName);
            }
            if(scopeData.isDeviceGroupUser()) {
                return false;
            }
        }
        // This runs for every map name, so an interface group user asking for any other map,
        // business view or not, is denied.
        if(scopeData.isIntfGroupUser() && !"InventoryInterfaces".equals(scopeData.getParamValue())) {
            return false;
        }
        return true;
    }
    
    /**
     * On /listNonGMapDevices, only the group instance needs deviceAndInterfaceGroupsWrite. For
     * other URLs, interface or device group users are limited to their own groups, and other users
     * pass.
     */
    public boolean isAuthorisedGroup(ScopeValidationData scopeData,HttpServletRequest request) throws Exception {
        if(scopeData.getReqUrl().endsWith("/listNonGMapDevices")) {
            String instance = request.getParameter("instance");
            if(instance != null && "group".equalsIgnoreCase(instance)) {
                return ITOMAAAUtil.checkUserPermission(Long.valueOf(APIUtil.getInstance().getUserId()),"deviceAndInterfaceGroupsWrite");
            }
            else {
                return true;
            }
        }
        String groupName = scopeData.getParamValue();
        if(!(scopeData.isIntfGroupUser() || scopeData.isDeviceGroupUser())) {
            return true;
        }
        String groupType = scopeData.isIntfGroupUser() ? "interface" : "device";
        return GroupUserUtil.getInstance().isAuthorisedGroupsForUser(scopeData.getLoginId(),groupName,groupType);
    }
    /**
     * The report id "Audit", in any case, passes without checks. Any other value must be numeric
     * and pass validateReportId.
     */
    public boolean isAuthorizedReportId(ScopeValidationData scopeData,HttpServletRequest request) throws Exception{
        String reportId = request.getParameter("reportID");
        if(reportId.equalsIgnoreCase("Audit")) {
            return true;
        }
        return ReportDataUtil.getInstance().validateReportId(Long.valueOf(reportId),request);
    }
    /**
     * Checks the columns, filters, group-by and sort-by of an advanced report request. Module id
     * "7" skips every check. Otherwise the module must be permitted, and each component's selected
     * monitors must belong to that component. NCM and SPM components need those modules enabled.
     */
    public boolean isAuthorisedAdvancedReportColumn(ScopeValidationData scopeData,HttpServletRequest request) throws Exception {
        JSONObject selectedColumns = new JSONObject(request.getParameter("selectedColumns"));
        String moduleId = request.getParameter("moduleId");
        Long userId = scopeData.getUserId();
        if (moduleId.equals("7")) {
			return true;
		}
        if(!ReportDataUtil.getInstance().checkAdvReportModuleIDPermission(moduleId)) {
            return false;
        }

        if (selectedColumns == null || selectedColumns.equals("")) {
			return false;
		}
        else if(moduleId == null || moduleId.equals("")) {
            return false;
        }

        //for clearing filters if access is removed on particular filter column
        String filtersData = request.getParameter("filtersData");
        JSONObject filterObject = null;

        if(filtersData != null && !filtersData.isEmpty()) {
            JSONObject filter = new JSONObject(filtersData);
            if (filter.keySet().contains("filters")){
                filterObject = (JSONObject)filter.get("filters");
            }
        }

        // The NCM and SPM module statuses are each checked at most once per request, on the first
        // component that needs them.
        boolean ncmModuleVerified = false;
        boolean spmModuleVerified = false;
        for(String id : selectedColumns.keySet()) {
            if (id == null || id.equals("")) {
				return false;
			}

            List<String> monitorsList = APIUtil.getInstance().JSONArrayToList((JSONArray)selectedColumns.get(id));
            List<Integer> ncmComponents = Arrays.asList(AdvReportsConstants.DEVICES_NCM_COMPONENT_IDS);
            if(!ncmModuleVerified && ncmComponents.contains(Integer.parseInt(id))) {
                ncmModuleVerified = true;
                if(!ReportDataUtil.getInstance().checkModuleStatusForReports("NCM",userId)) {
                    return false;
                }
            }
            List<Integer> spmDeviceComponents = Arrays.asList(AdvReportsConstants.DEVICES_SPM_COMPONENT_IDS);
            List<Integer> spmIntfComponents = Arrays.asList(AdvReportsConstants.INTERFACES_SPM_COMPONENT_IDS);
            if(!spmModuleVerified && (spmDeviceComponents.contains(Integer.parseInt(id)) || spmIntfComponents.contains(Integer.parseInt(id)))) {
            		spmModuleVerified = true;
                if(!ReportDataUtil.getInstance().checkModuleStatusForReports("SPM",userId)) {
                    return false;
                }
            }
            // Component ids are matched as strings. 1000 holds performance monitors, 1001 holds
            // availability monitors, and any other id is checked against the component's inventory
            // columns.
            switch(id) {
            case "1000" :
                if (moduleId.equals(AdvReportsConstants.DEVICE_MODULE_ID.toString())) {
                    List<String> devicePerfMonitorList = DevicePackageHandler.getInstance().getGraphNames();
                    // The list is lowercased in place, so the filter-clearing step below compares
                    // filter column names with these lowercased names.
                    monitorsList.replaceAll(String::toLowerCase);   //device graph names are compared in lowercase
                    if (!devicePerfMonitorList.containsAll(monitorsList)) {
                        return false;
                    } 
                }
                else if (moduleId.equals(AdvReportsConstants.INTERFACE_MODULE_ID.toString())) {
                    Set interfacePerfMonitorList = AdvancedReportsUtil.interfaceMonitorsNamevsDisplayName.keySet();
                    if (!interfacePerfMonitorList.containsAll(monitorsList)) {
                        return false;
                    }
                }
                else {
                    return false;
                }
            break;

            case "1001" :
                if (AdvReportsConstants.MODULES_CONTAINS_AVAILABILITY_MONITORS.contains(moduleId)) {
                    List<String> availabilityMonitorList = new ArrayList<>(AdvancedReportsUtil.allAvailabilityMonitorsNamevsDisplayName.keySet());
                    List<String> addnlAvailabilitMonitorlist = new ArrayList <String>(Arrays.asList("Packet_Loss","ResponseTime"));//also accepted as availability monitors
                    List<String> deviceDownTimeMonitorList = new ArrayList <String>(Arrays.asList("DownTimeHistory"));
                    availabilityMonitorList.addAll(addnlAvailabilitMonitorlist);
                    availabilityMonitorList.addAll(deviceDownTimeMonitorList);

                    if (!availabilityMonitorList.containsAll(monitorsList)) {
                        return false;
                    }
                    break;
                }
            // A 1001 component whose module is not in MODULES_CONTAINS_AVAILABILITY_MONITORS has
            // no break, so it falls through into this default case and is checked as an ordinary
            // component.
            default:
                {
                    // Performance groups of the device module must all be known group ids; an
                    // empty or missing group map denies.
                    if(moduleId.equals(AdvReportsConstants.DEVICE_MODULE_ID.toString()) && id.equals("1002")) {    //Performance groups in Device module
                        Map<String,String> allPerfGroups = GraphInfoDBUtil.getInstance().getAllPerfGroups();
                        if(allPerfGroups != null && !allPerfGroups.isEmpty()) {
                            Set<String> perfGroupIds = allPerfGroups.keySet();
                            if (!perfGroupIds.containsAll(monitorsList)) {
                                return false;
                            }
                            // continue skips the filter-clearing step for this component id.
                            continue;
                        }
                        else {
                            return false;
                        }
                    }
                    else {
                        Module module = AdvancedReportsDataStore.getInstance().getModuleData(Integer.parseInt(moduleId));
                        Component component = module.componentData.get(Integer.parseInt(id));
                        Set columnNameList = component.inventoryData.keySet();

                        if (!columnNameList.containsAll(monitorsList)) {
                            return false;
                        }
                    }
                }
                break;
            }
            // The loop walks a copy parsed from the filter's text while removing from the live
            // array, and each removal shifts later entries down by one, hence index j-i. With
            // filters at 0, 1 and 2, where 0 and 2 match, entry 0 is removed (i becomes 1), and at
            // j=2 entry 1 is removed.
            if(filterObject != null && filterObject.keySet().contains(id)) {  //for clearing filters if access is removed
                JSONArray filterArray = new JSONArray(filterObject.get(id).toString());
                int size = filterArray.length();
                int i = 0;
                for (int j = 0 ; j < size ; j++) {
                    JSONObject filters = (JSONObject)filterArray.get(j);
                    String filterColumnName = filters.get("columnName").toString();
                    if(filterColumnName != null && monitorsList.contains(filterColumnName)) {
                        ((JSONArray) filterObject.get(id)).remove(j-i);
                        i++;
                    }
                }
            }
        }
        // Every remaining filter must name a column of its component. For component 1001 outside
        // module 5, the only allowed column is "Availability". A filter id with no component and
        // no such rule is not checked.
        if(filterObject != null && !filterObject.isEmpty()) {
            Module module = AdvancedReportsDataStore.getInstance().getModuleData(Integer.parseInt(moduleId));
            for(String filterId : filterObject.keySet()) {
                JSONArray filterArray = (JSONArray)filterObject.get(filterId);
                if(filterArray != null && !filterArray.isEmpty()) {
                    Component component = module.componentData.get(Integer.parseInt(filterId));
                    Set columnNameList = null;
                    if(component != null) {
                        columnNameList = component.inventoryData.keySet();
                    }
                    else if("1001".equals(filterId) && !"5".equals(moduleId)){
                        columnNameList = new HashSet();
                        columnNameList.add("Availability");
                    }
                    int size = filterArray.length();
                    for (int j = 0 ; j < size ; j++) {
                        JSONObject filters = (JSONObject)filterArray.get(j);
                        String filterColumnName = filters.get("columnName").toString();
                        if(filterColumnName != null && columnNameList != null && !columnNameList.contains(filterColumnName)) {
                            return false;
                        }
                    }
                }
            }
        }
        String groupBy = request.getParameter("groupBy");
        if(groupBy == null || moduleId.equals("")) {
            //User has access since group by field not passed
        }
        else {
            JSONArray groupByArray = new JSONArray(groupBy);
            for (int i = 0; i < groupByArray.length(); i++) {
                JSONObject dataMap = groupByArray.getJSONObject(i);
                String componentId = dataMap.get("id").toString();
                String columnName = dataMap.get("columnName").toString();
                // && binds tighter than ||, so component 1000 is always refused for grouping, and
                // 1001 is refused except in module 5. Any other group-by column must be among that
                // component's selected columns.
                if(componentId.equals("1000") || componentId.equals("1001") && !moduleId.equals("5")) {
                    return false;
                }

                List<String> monitorsList = APIUtil.getInstance().JSONArrayToList((JSONArray)selectedColumns.get(componentId));
                if(!monitorsList.contains(columnName)) {
                    return false;
                }
            }
        }
        // Sort-by entries have no 1000 or 1001 restriction, but each sort column must also be
        // among the selected columns of its component.
        String sortBy = request.getParameter("sortBy");
        if(sortBy == null || moduleId.equals("")) {
            //User has access since sort by field not passed
        }
        else {
            JSONArray sortByArray = new JSONArray(sortBy);
            for (int i = 0; i < sortByArray.length(); i++) {
                JSONObject dataMap = sortByArray.getJSONObject(i);
                String componentId = dataMap.get("id").toString();
                String columnName = dataMap.get("columnName").toString();

                List<String> monitorsList = APIUtil.getInstance().JSONArrayToList((JSONArray)selectedColumns.get(componentId));
                if(!monitorsList.contains(columnName)) {
                    return false;
                }
            }
        }
        return true;
    }
    /**
     * Checks general create permission: CustomWidget needs advanced widget write permission, and
     * AdvancedReport needs advanced report write permission, both called with no owner id and a
     * true flag. Any other value is denied.
     */
    public boolean validateAdvReportVsWidgetPermission(ScopeValidationData scopeData,HttpServletRequest request) throws Exception {
        String apiType = scopeData.getParamValue();
        boolean isAuthorized = false;
        switch(apiType) {
        case "CustomWidget":
            isAuthorized = ReportDataUtil.getInstance().advancedWidgetWritePermission(null,true);
            break;
        case "AdvancedReport":
            isAuthorized = ReportDataUtil.getInstance().advancedReportWritePermission(null , true);
            break;
        default : isAuthorized = false;
        }
        return isAuthorized;
    }
    /**
     * Checks an advanced report or widget id for editing, with the type parameter picking the
     * kind; an unknown type is denied. Module permission comes first, then write permission
     * against the widget owner or the report.
     */
    public boolean isAuthorizedAdvancedReportID(ScopeValidationData scopeData, HttpServletRequest request) throws Exception {
        String repId = scopeData.getParamValue();
        boolean isEdit = "true".equalsIgnoreCase(request.getParameter("isEdit"));
        boolean isListPage =  "true".equalsIgnoreCase(request.getParameter("isWidgetListPage")) ;
        boolean isAuthorized = false;
        String apiType = request.getParameter("type");

        switch(apiType) {
        case "CustomWidget":
            DataObject widgetObject=WidgetUtil.getCustomWidgetDetails(Long.parseLong(repId), isListPage);
            Row widgetRow = widgetObject.getRow("Widget");
            if(widgetRow != null) {
                isAuthorized = ReportDataUtil.getInstance().checkAdvWidgetModulePermission(widgetObject,widgetRow);
                if(isAuthorized) {
                    // repId is the parameter value, so whenever it is non-null the owner-based
                    // branch runs, even when isEdit is false.
                    if(isEdit || repId != null) {
                        Row userRow = widgetObject.getRow("REPORTUSERDETAILS");
                        if(userRow != null && userRow.get("USERID") != null) {
                            Long userId = Long.parseLong(userRow.get("USERID").toString());
                            isAuthorized = ReportDataUtil.getInstance().advancedWidgetWritePermission(userId);
                        }
                    }
                    else {
                        isAuthorized = ReportDataUtil.getInstance().advancedWidgetWritePermission(null,true);
                    }
                }
            }
            break;
        case "AdvancedReport":
            isAuthorized = ReportDataUtil.getInstance().checkAdvReportModulePermissionForReportId(Long.parseLong(repId));
            if(isAuthorized) {
                if(isEdit || repId != null) {
                    isAuthorized = ReportDataUtil.getInstance().advancedReportWritePermission(Long.parseLong(repId));
                }
                else {
                    isAuthorized = ReportDataUtil.getInstance().advancedReportWritePermission(null,true);
                }
            }
            break;
        }
        return isAuthorized;
    }
    /**
     * Read access to an advanced report is granted by module permission for that report id alone.
     */
    public boolean checkAdvancedReportReadPermission (ScopeValidationData scopeData, HttpServletRequest request) throws Exception {
        String repId = scopeData.getParamValue();
        return ReportDataUtil.getInstance().checkAdvReportModulePermissionForReportId(Long.parseLong(repId));

    }
    /**
     * Adding a report as a widget is refused on default dashboards and on dashboards the user is
     * not authorized for, each with its own message and code 5000. Otherwise the report-as-widget
     * permission for the id decides.
     */
    public boolean validateReportAsWidgetPermission(ScopeValidationData scopeData, HttpServletRequest request) throws Exception {
        String repId = scopeData.getParamValue();
        String dashboardName = request.getParameter("dashboardName");
        if(WidgetApiUtil.isDefaultDashBoard(dashboardName)){
            request.setAttribute("ScopeFramework.authorizationError.customMsg",NmsUtil.GetString("webclient.customwidget.addInDefaultDashboard"));
            request.setAttribute("ScopeFramework.authorizationError.errorCode",5000);
            return false;
        }
        if(!isAuthorisedDashboardName(dashboardName)) {
            request.setAttribute("ScopeFramework.authorizationError.customMsg",NmsUtil.GetString("opm.dashboard.user.AccessRestriction"));
            request.setAttribute("ScopeFramework.authorizationError.errorCode",5000);
            return false;
        }
        return ReportDataUtil.getInstance().reportAsWidgetPermission(Long.parseLong(repId));
    }

    /**
     * Only reports whose type is "Advanced Reports" need module permission. Every other scheduled
     * report passes.
     */
    public boolean checkSchReportUserPermission(ScopeValidationData scopeData, HttpServletRequest request) throws Exception{
        Long reportId = Long.parseLong(scopeData.getParamValue());
        ReportData reportData = ReportsDataStore.getInstance().getReportsData(reportId);
        if("Advanced Reports".equals(reportData.reportType)) {
            return ReportDataUtil.getInstance().checkAdvReportModulePermissionForReportId(reportId);
        }
        return true;
    }
    
    /**
     * On MSP central, except RMM central, users with customerAdminAccess are denied. Everyone else
     * passes.
     */
    public boolean isAuthorisedEdition(ScopeValidationData scopeData,HttpServletRequest request) throws Exception {
        if(NmsUtil.isMSPCentral && !NmsUtil.isRMMCentral && (ITOMAAAUtil.checkUserPermission("customerAdminAccess"))){
            return false;
        }
        return true;
    }
    
    /**
     * Checks a monitor id. MSP requests on MSP central are denied. For scoped users, monitorType
     * "monitor" is checked as a pollid, and any other value as an interface id.
     */
    public boolean isAuthorisedMonitorID(ScopeValidationData scopeData,HttpServletRequest request) throws Exception {
        if(NmsUtil.isMSPCentral && scopeData.isAuthReqFromMSP()) {
            return false;
        }
        if (scopeData.isBvUser() || scopeData.isDeviceGroupUser()){
            if("monitor".equals(request.getParameter("monitorType"))){
                return APIDBUtil.getInstance().isAuthorisedUsingID(scopeData.getParamValue(), "pollid");
            }
            else {
                return APIDBUtil.getInstance().isAuthorisedUsingID(scopeData.getParamValue(), "intfID");
            }
        }
        return true;
    }
    
	/**
	 * Checks a comma-separated list of device or datastore names. On MSP central, lists made only
	 * of authorised URL monitors pass, a groupMOID parameter is judged as a group, and every other
	 * name must pass the site check directly or through its datastore parent.
	 */
	public boolean isAuthorisedDevicesOrDatastores(ScopeValidationData scopeData, HttpServletRequest request) throws Exception {
		if (NmsUtil.isMSPCentral) {
			if (scopeData.isAuthReqFromMSP()) {
				return false;
			}
			String deviceNames = scopeData.getParamValue();
			boolean isUrl = true;
			for (String devicename : deviceNames.split(",")) {
				if (checkAuthorizedURL(devicename, scopeData.isAuthReqFromMSP())) {
					isUrl &= true;
				} else {
					isUrl &= false;
				}
			}
			if (isUrl) {
				return true;
			}
			else if("groupMOID".equals(scopeData.getParamName())){
				return checkGroupUserPermission(Long.parseLong(deviceNames), scopeData);
			}
			for(String deviceName : deviceNames.split(",")){
				DeviceCache devCache = DeviceCacheHandler.getInstance().getDevice(deviceName);
				if (devCache == null) {
					String parentDevice = VMwareUtil.getInstance().getVcNameForDsMoName(deviceName);                
	                if (parentDevice == null) {
	                    return false;
	                }
	                DeviceCache vmwareParentDevCache = DeviceCacheHandler.getInstance().getDevice(parentDevice);
					if (!checkAuthorized(vmwareParentDevCache,scopeData.isAuthReqFromMSP())) {
						return false;
					}
					continue;
				}
				if (!checkAuthorized(devCache,scopeData.isAuthReqFromMSP())) {
					return false;
				}
			}
			return true;
		}
		if("groupMOID".equals(scopeData.getParamName())){
			return checkGroupUserPermission(Long.parseLong(scopeData.getParamValue()), scopeData);
		}
		// For users who are not scoped, each name only has to exist, as a cached device or as a
		// datastore whose parent device is cached; no permission is tested.
		if (!scopeData.isBvUser() && !scopeData.isDeviceGroupUser()) {
			String deviceNames = scopeData.getParamValue();
			for(String deviceName : deviceNames.split(",")){
				DeviceCache devCache = DeviceCacheHandler.getInstance().getDevice(deviceName);
				if (devCache == null) {
					String parentDevice = VMwareUtil.getInstance().getVcNameForDsMoName(deviceName);                
	                if (parentDevice == null) {
	                    return false;
	                }
	                DeviceCache vmwareParentDevCache = DeviceCacheHandler.getInstance().getDevice(parentDevice);
					if(vmwareParentDevCache == null){
					    return false;
					}
				}
			}
			return true;
		}
		else{
			return APIDBUtil.getInstance().isAuthorisedDevices(scopeData.getParamValue());
		}
	}
	
    /**
     * The customer id must exactly match one of the string ids OpmeeHandler returns; there is no
     * numeric parsing, so "007" does not match "7".
     */
    public boolean isAuthorisedCustomerID(ScopeValidationData scopeData, HttpServletRequest request) throws Exception{
	    String customerID = scopeData.getParamValue();
	    List<String> customerIDs = OpmeeHandler.getInstance().getAllCustomerIDs();
	    if(customerIDs.contains(customerID))
        {
            return true;
        }
        return false;
    }
	/**
	 * Checks suppression targets. A missing type defaults to "Devices", and only the exact
	 * "Interfaces" selects interfaces. Interface group users may only suppress interfaces.
	 */
	public boolean isAuthorisedDevicesOrInterfacesForSuppression(ScopeValidationData scopeData, HttpServletRequest request) throws Exception {
	    String instance = request.getParameter("type");
	    if(instance == null){
	        instance = "Devices";
	    }
	    boolean isInterface = "Interfaces".equals(instance);
	    Long intfGrpLoginID = GroupUserUtil.getInstance().getIntfGroupUserLoginID();

	    if(intfGrpLoginID != null && !isInterface) {
	        return false;
	    }
	    if(isInterface) {
	        String interfaceName=scopeData.getParamValue();
	        String[] interfaces = interfaceName.split(",");
	        if (NmsUtil.isMSPCentral) {
	            String deviceNames = APIDBUtil.getInstance().getAllParentDevices(interfaces);
	            for (String deviceName : deviceNames.split(",")) {
	                DeviceCache devCache = DeviceCacheHandler.getInstance().getDevice(deviceName);
	                if (!checkAuthorized(devCache, scopeData.isAuthReqFromMSP())) {
	                    return false;
	                }
	            }
	            return true;
	        }

	        if (scopeData.isBvUser() || scopeData.isDeviceGroupUser()) {
	            return APIDBUtil.getInstance().isAuthorisedInterfaces(interfaces);
	        }
	        // For interface requests, users who are not scoped and not interface group users fall
	        // through to the final true.
	        if(intfGrpLoginID != null) {
	            return GroupUserUtil.getInstance().isAuthorisedIntfs(intfGrpLoginID,interfaceName);
	        }
	    }	
        else {
            if (NmsUtil.isMSPCentral) {
                String deviceNames = scopeData.getParamValue();
                for (String deviceName : deviceNames.split(",")) {
                    DeviceCache devCache = DeviceCacheHandler.getInstance().getDevice(deviceName);
                    if (!checkAuthorized(devCache, scopeData.isAuthReqFromMSP())) {
                        return false;
                    }
                }
                return true;
            }

            if (scopeData.isBvUser() || scopeData.isDeviceGroupUser()) {
                return APIDBUtil.getInstance().isAuthorisedDevices(scopeData.getParamValue());
            }
        }
	    return true;
	}
	/**
	 * Checks alarm-profile criteria JSON named by the parameter name. Each entry's numeric id
	 * picks a criteria handler, and every entry's name must be a valid column for that handler.
	 * The first invalid entry denies.
	 */
	public boolean isValidCriteria(ScopeValidationData scopeData, HttpServletRequest request) throws Exception{
		String requestData = request.getParameter(scopeData.getParamName());
		// No value, "-1" or the exact text "{}" passes without parsing. "{ }" with a space parses
		// to an empty object, has no keys, and returns false because toRet starts false.
		if(requestData == null || "-1".equals(requestData) || "{}".equals(requestData)){
		    return true;
		}
		JSONObject criteriaJSON = new JSONObject(requestData);
		boolean toRet = false;
		Map<Integer,AlarmProfileCriteriaGroup> criteriaHandlers = AlarmProfileUtil.getInstance().getCriteriaHandlers();
		for(String id : criteriaJSON.keySet()){
			JSONObject criteriaObj = (JSONObject) criteriaJSON.get(id);
			// The cast needs the JSON id value to be an integer; a string id throws
			// ClassCastException.
			int handlerID = (int) criteriaObj.get("id");
			AlarmProfileCriteriaGroup handler = criteriaHandlers.get(handlerID);
			if(handler.isValidColumn((String) criteriaObj.get("name"))){
				toRet = true;
			}
			else{
				toRet = false;
				break;
			}
		}
		return toRet;
	}

    /**
     * Only the CustomWidget and QueryReport API types, in any case, are accepted. Because the test
     * uses &&, a request is refused only when both the query report permission and the admin
     * console flag are off.
     */
    public boolean isAuthorisedQueryParams(ScopeValidationData scopeData,HttpServletRequest request) throws Exception{
        String apiType = scopeData.getParamValue();
        if(!apiType.equalsIgnoreCase("CustomWidget") && !apiType.equalsIgnoreCase("QueryReport")) {
            return false;
        }
        else if(!ReportDataUtil.getInstance().validateQueryReportPermission() && !QueryUtil.getInstance().isQueryReportAdminConsoleEnabled()) { //If feature is disabled both admin flag and user permission
            request.setAttribute("ScopeFramework.authorizationError.customMsg",NmsUtil.GetString("webclient.customwidget.unauthorizedWidget"));
            request.setAttribute("ScopeFramework.authorizationError.errorCode",5000);
            return false;
        }
        return true;
    }
    /**
     * Name-based dashboard authorization used by validateReportAsWidgetPermission. An unknown name
     * denies, and any exception is printed and denies instead of propagating.
     */
    public boolean isAuthorisedDashboardName(String dashboardName) {
        Long dashboardIdForName;
        try {
            dashboardIdForName = UserApiUtil.getInstance().getDashboardId(dashboardName);
            if (dashboardIdForName != null && UserApiUtil.getInstance().isUserAuthorizedForDashboard(dashboardIdForName)) {
                return true;
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
    /**
     * Checks that every widget in selectedWidgets may be added to the named dashboard. Each
     * selected type's module must be enabled; report widgets need their datasource permission;
     * scoped users must own the dashboard on addWidgets; every id must be among the dashboard's
     * applicable widgets. Any exception denies.
     */
    public boolean isWidgetsAllowedToAdd(ScopeValidationData scopeData,HttpServletRequest request) throws Exception{
        try {
            DataObject widgetDataObject = APIUtil.getInstance().getApplicableWidgetsDO(request.getParameter("dashboardName"));
            String selectedWidgets = request.getParameter("selectedWidgets");
            String[] widgetArr = selectedWidgets.split(",");
            // Types are filtered from the applicable-widget data object, so ids that are not
            // applicable contribute no type rows here.
            DataObject selectedWidgetTypesDO = widgetDataObject.getDataObject("WidgetType", new Criteria(new Column("Widget","WIDGETID"),widgetArr, QueryConstants.IN));
            Iterator<Row> typeRows = selectedWidgetTypesDO.getRows("WidgetType");
            while(typeRows.hasNext()) {
                Row typeRow = typeRows.next();

                String widTypeName = (String) typeRow.get("TYPENAME");
                //Advanced report,Query report,reports
                if("widget.typename.reports".equalsIgnoreCase(widTypeName)) {
                    List widgetIds = new ArrayList();
                    Iterator<Row> widgetRows = widgetDataObject.getDataObject("Widget",new Criteria(new Column("WidgetType","TYPENAME"),widTypeName,QueryConstants.EQUAL)).getRows("Widget");
                    while(widgetRows.hasNext()) {
                        Row widgetRow = widgetRows.next();
                        String widgetId = widgetRow.get("WIDGETID").toString();
                        if(Arrays.asList(widgetArr).contains(widgetId)) {
                            widgetIds.add(widgetId);
                        }
                    }
                    DataObject datasourceObj = widgetDataObject.getDataObject("WidgetDataSource", new Criteria(new Column("Widget", "WIDGETID"), widgetIds.toArray(), QueryConstants.IN));
                    Iterator<Row> datasourceRow = datasourceObj.getRows("WidgetDataSource");
                    while(datasourceRow.hasNext()) {
                        Row datasourceNameRow = datasourceRow.next();
                        String datasourceName = datasourceNameRow.get("DATASOURCENAME").toString();
                        boolean isAuthorized = false;
                        switch(datasourceName) {
                        case "Advanced Widget" :
                            isAuthorized = ReportDataUtil.getInstance().advancedWidgetWritePermission(null,true);
                            break;
                        case "Query Widget" :
                            isAuthorized = ReportDataUtil.getInstance().validateQueryReportPermission();
                            break;
                        }
                        if(!isAuthorized) { //Returns false if even a single module doesn't have access;
                            return false;
                        }
                    }
                }
                // A type with no module mapping skips this check; a mapped module that is not
                // enabled for the user denies with the access-restriction message.
                String widgetModule = APIUtil.getInstance().getModuleForWidgetType(widTypeName);
                if(widgetModule != null && !UserUtil.getInstance().isModuleEnabledForCurrentUser(widgetModule)) {
                    request.setAttribute("ScopeFramework.authorizationError.customMsg",NmsUtil.GetString("opm.dashboard.user.AccessRestriction"));
                    request.setAttribute("ScopeFramework.authorizationError.errorCode",5000);
                    return false;
                }
            }
            // endsWith("addWidgets") has no leading slash, so any request URL ending in that text
            // applies the ownership test.
            if(scopeData.getReqUrl().endsWith("addWidgets") && UserUtil.getInstance().isBVOrDeviceGrpScopedUser(scopeData.getUserId()) ){
                if(scopeData.getUserId() != UserApiUtil.getInstance().getDashboardOwnerId(UserApiUtil.getInstance().getDashboardId(request.getParameter("dashboardName"))).longValue()){
                    return false;
                }
            }
                
            // The count of selected ids found among the applicable widgets must equal the number
            // requested. For "3,4,9" where 9 is not applicable, two rows match against three ids,
            // so the request is denied.
            DataObject selectedWidgetDO = widgetDataObject.getDataObject("Widget", new Criteria(new Column("Widget","WIDGETID"),widgetArr, QueryConstants.IN));
            int rows = selectedWidgetDO.size("Widget");
            if(rows == widgetArr.length){
                return true;
            }
            return false;
        }catch(Exception ex) {
            ex.printStackTrace();
        }
        return false;

    }
    /**
     * Joins WidgetAssociation to Widget and WidgetDataSource by the association id. It returns
     * true only when the datasource name is "ReportBuilder", in any case. No match and any
     * exception both return false.
     */
    public boolean isReportBuilderWidget(String widgetAssocID) {
        try {
            SelectQuery sqi= new SelectQueryImpl(new Table("WidgetAssociation"));
            sqi.addSelectColumn(new Column("WidgetAssociation","*"));
            sqi.addSelectColumn(new Column("Widget","*"));
            sqi.addSelectColumn(new Column("WidgetDataSource","*"));
            sqi.addJoin(new Join("WidgetAssociation","Widget",new String[] {"WIDGETID"}, new String[] {"WIDGETID"},Join.INNER_JOIN));
            sqi.addJoin(new Join("Widget","WidgetDataSource",new String[] {"DATASOURCEID"}, new String[] {"DATASOURCEID"},Join.INNER_JOIN));
            sqi.setCriteria(new Criteria(new Column("WidgetAssociation", "ASSOCIATIONID"),widgetAssocID, QueryConstants.EQUAL));            
            DataObject res = DataAccess.get(sqi);
            Row repDef = res.getRow("WidgetDataSource");
            if(repDef==null)
            {
                return false;
            }
            String dsName = repDef.getString("DATASOURCENAME");
            if(!"ReportBuilder".equalsIgnoreCase(dsName))
            {
                return false;
            }
            return true;
            
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
    /**
     * A notification template may be used for forecast alarms when it is valid for the current
     * user and its filter action is a LogaTicket, or an AnsibleAction held by a user with
     * tpiSettingsWrite. Any exception, including a non-numeric id, is printed and denies.
     */
    public boolean isAuthorisedNotificationTemplateForForecastAlarm(ScopeValidationData scopeData, HttpServletRequest request){
        try{
           Long notificationTemplateID = Long.parseLong(scopeData.getParamValue());
           Long userID = APIUtil.getInstance().getUserId();
           if(!NotificationUtil.isNotificationTemplateValid(notificationTemplateID,userID)) {
               return false;
           }
           FilterAction filterAction = NotificationFilter.getInstance().getFilterAction(notificationTemplateID+"");
            // instanceof is false for a null filter action, so an unknown template denies here.
            if(filterAction instanceof LogaTicket || (filterAction instanceof AnsibleAction && ITOMAAAUtil.checkUserPermission(userID,"tpiSettingsWrite"))){
                return true;
            }else{
                return false;
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return false;
    }
    /**
     * A custom view is allowed only when it exists and was created by the current user. Its
     * module's view config must then exist, with either no permissions listed or at least one of
     * them held. A non-numeric viewId throws NumberFormatException.
     */
    public boolean isAuthorisedCustomView(ScopeValidationData scopeData, HttpServletRequest request) throws Exception{
        String viewId = request.getParameter("viewId");
        SelectQuery sq = new SelectQueryImpl(Table.getTable("ViewDetails"));
        sq.addSelectColumn(Column.getColumn(null, "*"));
        sq.addJoin(new Join("ViewDetails", "ViewConfig",
            new String[] {"VIEW_ID"}, new String[] {"VIEW_ID"}, Join.LEFT_JOIN));
        sq.setCriteria(new Criteria(Column.getColumn("ViewDetails", "VIEW_ID"), Long.parseLong(viewId), QueryConstants.EQUAL)
            .and(Column.getColumn("ViewDetails", "CREATEDBY"), CurrentUserDetails.getCurrentUser().getUserId(), QueryConstants.EQUAL));
        DataObject dobj = DataAccess.get(sq);
        if(!dobj.isEmpty()) {
            ViewConfig vc = CustomViewConfigParser.getInstance().getViewConfig((String)dobj.getFirstValue("ViewDetails","MODULE"));
            if(vc!=null && (vc.getPermissions().isEmpty()
                || ITOMAAAUtil.checkUserHasAnyPermission(vc.getPermissions()))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Module form of the custom view check. An unknown module gives no view config and denies; a
     * config with an empty permission list allows everyone.
     */
    public boolean isAuthorisedCustomViewModule(ScopeValidationData scopeData, HttpServletRequest request) throws Exception{
        String module = request.getParameter("moduleName");
        ViewConfig vc = CustomViewConfigParser.getInstance().getViewConfig(module);
        if(vc!=null && (vc.getPermissions().isEmpty()
                || ITOMAAAUtil.checkUserHasAnyPermission(vc.getPermissions()))) {
            return true;
        }
        return false;
    }
}
