/*
 * Serves the alarm, event, note, push-notification, RCA and alarm-profile HTTP endpoints. Each
 * public method reads request parameters, checks them, calls a helper singleton, and writes one
 * JSON or message reply through params.resp. The fmgr field turns comma-separated alarm IDs into
 * comma-separated entity strings, and most alarm operations start from those entity strings.
 * Several endpoints hand their work to private int-returning workers (getAlarms, addEvent,
 * ackAndUnAckAlarm, clearDeleteAlarm): 0 means the worker has already replied, and any other value
 * is an error code that getResponseData turns into a localized error reply. On NFA reporting or
 * collector servers, changes to NFA alarms are also passed to handleNFAAlarm, which either leaves
 * values in NFAEEThreadLocal or sends a row through CriticalDataSender.
 */
package com.adventnet.me.opmanager.server.api.handler;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.la.enterprise.dc.SyncUtil;
import com.adventnet.la.enterprise.startup.StartUPUtil;
import com.adventnet.me.itom.framework.usermgmnt.ITOMAAAUtil;
import com.adventnet.me.opmanager.adaptivethresholds.AdaptiveThresholdDBUtil;
import com.adventnet.me.opmanager.aiops.recommendation.util.RecommendationUtil;
import com.adventnet.me.opmanager.server.NotificationFilter;
import com.adventnet.me.opmanager.server.alert.AlarmNotesHandler;
import com.adventnet.me.opmanager.server.api.APIDBUtil;
import com.adventnet.me.opmanager.server.api.APIRequestParams;
import com.adventnet.me.opmanager.server.api.APIResponse;
import com.adventnet.me.opmanager.server.api.APIUtil;
import com.adventnet.me.opmanager.server.api.AlarmApiUtil;
import com.adventnet.me.opmanager.server.audit.AuditUtil;
import com.adventnet.me.opmanager.server.eventdb.AnsibleAction;
import com.adventnet.me.opmanager.server.reports.DataNotFoundException;
import com.adventnet.me.opmanager.server.reports.RunBookLogs;
import com.adventnet.me.opmanager.server.sm.ProblemHandler;
import com.adventnet.me.opmanager.server.util.APIThreadLocal;
import com.adventnet.me.opmanager.server.util.LogicalGroupUtil;
import com.adventnet.me.opmanager.server.util.MODBUtil;
import com.adventnet.me.opmanager.server.util.NotificationHandler;
import com.adventnet.me.opmanager.server.util.OpManagerDBUtil;
import com.adventnet.me.opmanager.server.util.OpManagerServerUtil;
import com.adventnet.me.opmanager.server.util.OpmanagerLogicalGroupCache;
import com.adventnet.me.opmanager.server.util.SuppressAlarmDBUtil;
import com.adventnet.me.opmanager.server.util.UserUtil;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.ncm.util.NCMUserMgmtUtil;
import com.adventnet.netflow.api.ApiDBUtil;
import com.adventnet.netflow.flow.util.NetFlowUtil;
import com.adventnet.netflow.utils.DBQueryUtil;
import com.adventnet.netflow.utils.IfInfo;
import com.adventnet.nfaee.util.CriticalDataSender;
import com.adventnet.nfaee.util.NFAEEConstants;
import com.adventnet.nfaee.util.NFAEEThreadLocal;
import com.adventnet.nfaee.util.NFAEEUtil;
import com.adventnet.nms.alertdb.Alert;
import com.adventnet.nms.alertdb.AlertAPI;
import com.adventnet.nms.alertdb.FaultMgr;
import com.adventnet.nms.eventdb.EventMgr;
import com.adventnet.nms.eventdb.MailServerMonitor;
import com.adventnet.nms.poll.PollAPI;
import com.adventnet.nms.poll.PolledData;
import com.adventnet.nms.severity.SeverityInfo;
import com.adventnet.nms.util.GenericUtility;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.calvodex.opmanager.fault.alarmprofile.AlarmProfileAPIHandler;
import com.calvodex.opmanager.fault.alarmprofile.AlarmProfileUtil;
import com.calvodex.opmanager.fault.util.FaultSettingsHandler;
import com.calvodex.opmanager.server.rca.RCADBUtil;
import com.calvodex.opmanager.server.rca.RCANotesUtil;
import com.calvodex.opmanager.server.rca.RCAUtil;
import com.calvodex.server.pns.PNSManager;
import com.me.opmanager.extranet.remote.communication.fw.DataObjectUtil;
import com.me.opmanager.extranet.remote.communication.fw.ITOMEEDataTransfer;
import com.me.opmanager.extranet.utils.common.LicenseQueryUtil;
import com.me.opmanager.itomee.OpmeeHandler;
import com.me.opmanager.server.cache.DeviceCache;
import com.me.opmanager.server.cache.DeviceCacheHandler;

import java.rmi.RemoteException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The util and dbUtil references used throughout are not declared in this class, so they come from
 * DefaultAPIHandler or its ancestors. Two methods, clearDeleteAlarms and ackAndUnAckAlarms,
 * declare a local OpManagerServerUtil named util that hides the inherited one inside those
 * methods.
 */
public class AlarmApiHandler extends DefaultAPIHandler{

	/**
	 * Points at the shared static map in OpManagerServerUtil rather than a copy. Only
	 * updateSeverityColors reads it, to find the audit operation id for the system-settings audit
	 * key.
	 */
	private Map auditOperations = OpManagerServerUtil.auditOperations;
	/**
	 * Resolved once per handler instance. Every caller passes alarmId split on commas and treats
	 * the returned entity string as a comma-separated list again, for example splitting it before
	 * checkAlarmExists.
	 */
	FaultMgr fmgr = EventMgr.getFaultMgr();
	
	/**
	 * 1. Registers a mobile device for push notifications
	 */
	public void  pnsRegisterDevice(APIRequestParams params, HttpServletRequest request, HttpServletResponse response) throws Exception{
		// Validation runs in two passes over the same errList. Any null parameter fails first with
		// 5003 (parameter missing), listing every missing name. Only when both are present does an
		// empty value fail with 5006 (parameter empty). For example, deviceToken absent and
		// isAndroid "" yields only 5003 naming deviceToken.
		String deviceToken = request.getParameter("deviceToken");		
		String isAndroid = request.getParameter("isAndroid");
		List errList = new ArrayList();
		if (deviceToken ==null) {errList.add("deviceToken");}			
		if(isAndroid == null) {errList.add("isAndroid");}
		if(!errList.isEmpty()) {
			params.resp.prop.put("params", util.getListAsString(errList));
			params.resp.sendResponse(response, getResponseData(params.resp, 5003));
			return;
		}
		if("".equals(deviceToken)) {errList.add("deviceToken");}			
		if("".equals(isAndroid)) {errList.add("isAndroid");}
		if(!errList.isEmpty()) {
			params.resp.prop.put("params", util.getListAsString(errList));
			params.resp.sendResponse(response, getResponseData(params.resp, 5006));
			return;
		}		
		// Pulls the caller's details from the apiKey. Unlike the other pns methods, which read
		// USERID, this method stores the LOGIN_ID property as the device owner.
		Properties userProp = UserUtil.getInstance().getUserDetailsForKey(request.getParameter("apiKey"));
					
		Properties prop = new Properties();
		prop.setProperty("deviceToken", deviceToken);
		prop.setProperty("loginID", userProp.getProperty("LOGIN_ID"));
		prop.setProperty("isAndroid", isAndroid);
		
		boolean success = false;
		// A failure inside addDevice is logged and becomes a 5000 failure reply instead of an
		// exception, so the caller always gets a response body.
		try {
			PNSManager.getInstance().addDevice(prop);
			success = true;
		} catch (Exception ex) {
			success = false;
			OpManagerLogger.MSERR.fail("Exception occured while adding a mobile device :", ex);
		}

		if(success) {
			params.resp.sendResponse(response, params.resp.generateResponse(NmsUtil.GetString("webclient.admin.filemonitor.template.resultsuccess")));
		}
		else
			params.resp.sendResponse(response, params.resp.getErrorResponse(5000,NmsUtil.GetString("widget.status.failure")));
		return;
	}
	
		

	/**
	 * 2. Sends a test push notification to a mobile device
	 */
	public void pnsTestNotification(APIRequestParams params, HttpServletRequest request, HttpServletResponse response) throws Exception{
		// Sends no validation replies. Both parameters go straight into the Properties passed to
		// testNotification, and the boolean it returns picks between the success message and a
		// 5000 error.
		String deviceToken = request.getParameter("deviceToken");		
		String isAndroidStr = request.getParameter("isAndroid");
			
		Properties prop = new Properties();
		prop.setProperty("deviceToken", deviceToken);
		prop.setProperty("isAndroid", isAndroidStr);
		boolean resp = PNSManager.getInstance().testNotification(prop);
		if(resp)
			params.resp.sendResponse(response, params.resp.generateResponse(NmsUtil.GetString("Test Notification Successful")));
		else
			params.resp.sendResponse(response, params.resp.getErrorResponse(5000,NmsUtil.GetString("Test Notification Failed")));
		return;
	}
	
	/**
	 * 3. Updates the push notification settings of the user
	 */
	public void pnsUpdateNotificationSettings(APIRequestParams params, HttpServletRequest request, HttpServletResponse response) throws Exception{
		// Accepts two input shapes. With settingProps, severities come from the pnsSeverityProps
		// JSON object and devices from selectedDevices, or from the pnsDeviceProps array when that
		// parameter is absent. Without settingProps, the plain severity and selectedDevices
		// parameters are used.
		String severity = request.getParameter("severity");		
		String selectedDevices = request.getParameter("selectedDevices");		
		String isNotificationEnabled = request.getParameter("notificationEnabled");
		
		String pnsSettingProps = request.getParameter("settingProps");		
		
		HashMap severityProps = new HashMap();
		List selectedDevicesList = null;
		if(pnsSettingProps != null){
			JSONObject settingPropsJSON = new JSONObject(pnsSettingProps);
			
			JSONObject severityPropsJSON = settingPropsJSON.getJSONObject("pnsSeverityProps");
			if (!severityPropsJSON.isEmpty()) {
					// JSON keys are severity numbers held as strings, so each is parsed into an
					// Integer key. Their values are copied unchanged. For example, {"2":"loud"}
					// becomes {2:"loud"}.
					for (Object prop : severityPropsJSON.keySet()) {
		                severityProps.put(Integer.parseInt(prop.toString()), severityPropsJSON.get((String) prop));
					}
			}
			if(selectedDevices != null){
				selectedDevicesList = Arrays.asList(selectedDevices.split(","));
			}else{
				JSONArray selectedUserDevicesJSON = settingPropsJSON.getJSONArray("pnsDeviceProps");
				selectedDevicesList = selectedUserDevicesJSON.toList();
	        }
		}else{
			// In the plain form every listed severity gets the value "default". "all" is first
			// expanded to "1,2,3,4,5", so severity=all produces five entries and severity=2,4
			// produces {2:"default",4:"default"}. A severity that is not an integer makes parseInt
			// throw.
			if(severity != null){
				if (severity.equals("all")) {
				severity = "1,2,3,4,5";
				}
				for (String sev : severity.split(",")) {
					severityProps.put(Integer.parseInt(sev), "default");
				}
			}

			// To handle multiple ids
			if (selectedDevices != null) {
				selectedDevicesList = Arrays.asList(selectedDevices.split(","));
			}
		}
		
		List errList = new ArrayList();
		// selectedDevicesList stays null only in the plain form when selectedDevices is absent.
		// With settingProps, getJSONArray either supplies a list or throws. The null case is
		// answered with 5003 naming selectedDevices.
		if (selectedDevicesList == null) {errList.add("selectedDevices");}			
		
		if (!errList.isEmpty()) {
			params.resp.prop.put("params", util.getListAsString(errList));
			params.resp.sendResponse(response, getResponseData(params.resp, 5003));
			return;
		}

		Properties userProp = UserUtil.getInstance().getUserDetailsForKey(request.getParameter("apiKey"));
		String loginID = userProp.getProperty("USERID");
		
		HashMap settingsProp = new HashMap();
		settingsProp.put("loginID", loginID);
		settingsProp.put("devices", selectedDevicesList);
		// notificationEnabled is passed through as the raw parameter string, so it may be null
		// when the client omits it.
		settingsProp.put("notificationEnabled", isNotificationEnabled);
		settingsProp.put("severity", severityProps);
		
		boolean success = PNSManager.getInstance().updateNotificationSettings(settingsProp);
		if (success)
			params.resp.sendResponse(response, params.resp.generateResponse(NmsUtil.GetString("webclient.api.edituser.sucess")));
		else
			params.resp.sendResponse(response, params.resp.getErrorResponse(5000, NmsUtil.GetString("widget.status.failure")));
		return;
	}
	
	/**
	 4. Returns the push notification settings of the user
	 */
	public void pnsGetNotificationSettings(APIRequestParams params, HttpServletRequest request, HttpServletResponse response) throws Exception {

		// The user id comes from the apiKey's details. A null id gives 5003 and an empty one gives
		// 5006, both reporting the parameter name loginID.
		Properties userProp = UserUtil.getInstance().getUserDetailsForKey(request.getParameter("apiKey"));
		String loginID = userProp.getProperty("USERID");
		
		if(loginID == null) {
			params.resp.prop.put("params", "loginID");
			params.resp.sendResponse(response, getResponseData(params.resp, 5003));
			return;
		}		
		if("".equals(loginID)){
			params.resp.prop.put("params", "loginID");
			params.resp.sendResponse(response, getResponseData(params.resp, 5006));
			return;
		}
		

		// The settings map returned for this user is serialized directly as the reply body.
		params.resp.sendResponse(response,  util.mapToJSON(PNSManager.getInstance().getNotificationSettingsForUser(loginID)));
		return;
	
	}
	
	/**
	 5. Silently removes the alarm notification from the user's other devices
	 */
	public void pnsReadNotifySilently(APIRequestParams params, HttpServletRequest request, HttpServletResponse response) throws Exception{
		// The alarm id is resolved to an entity before any validation, so alarmId must be present.
		// Once deviceToken and the resolved entity pass the null and then empty checks, the other
		// devices are cleared. The success path writes nothing to the response; only the
		// validation failures send a reply.
		String deviceToken = request.getParameter("deviceToken");
		String alarmid = request.getParameter("alarmId");
		
		String entityID = null;
		entityID = fmgr.getEntityForAlarm(alarmid.split(","));

		List errList = new ArrayList();
		if (deviceToken ==null) {errList.add("deviceToken");}			
		if (entityID ==null) {errList.add("entityID");}
		if(!errList.isEmpty()) {
			params.resp.prop.put("params", util.getListAsString(errList));
			params.resp.sendResponse(response, getResponseData(params.resp, 5003));
			return;
		}
		if("".equals(deviceToken)) {errList.add("deviceToken");}			
		if("".equals(entityID)) {errList.add("entityID");}
		if(!errList.isEmpty()) {
			params.resp.prop.put("params", util.getListAsString(errList));
			params.resp.sendResponse(response, getResponseData(params.resp, 5006));
			return;
		}		

		Properties userProp = UserUtil.getInstance().getUserDetailsForKey(request.getParameter("apiKey"));
		String loginID = userProp.getProperty("USERID");
		
		Properties deviceProp = new Properties();
		deviceProp.setProperty("loginID", loginID);
		deviceProp.setProperty("deviceToken", deviceToken);
		deviceProp.setProperty("entityID", entityID);
		
		PNSManager.getInstance().removeOtherDevicesSilently(deviceProp);	
		return;
	}
	
	/**
	 6. Deregisters a mobile device from push notifications
	 */
	public void  pnsDeRegisterDevice(APIRequestParams params, HttpServletRequest request, HttpServletResponse response) throws Exception{
		// Uses the same two-pass validation as registration, with deviceToken as the only required
		// parameter. The boolean from removeDeviceDetails chooses between the success text and a
		// 5000 failure.
		String deviceToken = request.getParameter("deviceToken");		
		List errList = new ArrayList();
		if (deviceToken ==null) {errList.add("deviceToken");}			

		if(!errList.isEmpty()) {
			params.resp.prop.put("params", util.getListAsString(errList));
			params.resp.sendResponse(response, getResponseData(params.resp, 5003));
			return;
		}
		if("".equals(deviceToken)) {errList.add("deviceToken");}			
		if(!errList.isEmpty()) {
			params.resp.prop.put("params", util.getListAsString(errList));
			params.resp.sendResponse(response, getResponseData(params.resp, 5006));
			return;
		}		
		Properties userProp = UserUtil.getInstance().getUserDetailsForKey(request.getParameter("apiKey"));
		String loginID = userProp.getProperty("USERID");
		
		boolean success = PNSManager.getInstance().removeDeviceDetails(loginID, deviceToken);	
		if(success) {
			params.resp.sendResponse(response, params.resp.generateResponse(NmsUtil.GetString("DeRegisterd App Device Successfully")));
		}
		else
			params.resp.sendResponse(response, params.resp.getErrorResponse(5000,NmsUtil.GetString("widget.status.failure")));
		return;
	}
	
	
	
	/**
	 * Checks that profileID is present and non-empty, then gates AnsibleAction profiles on the
	 * tpiSettingsWrite permission. Next it resolves alarmId to an entity, loads the Alert, and
	 * only fires the profile when the alarm is allowed to use it.
	 */
	public void  triggerNotificationProfile(APIRequestParams params, HttpServletRequest request, HttpServletResponse response) throws Exception{
		String profileId = request.getParameter("profileID");
		String alarmid = request.getParameter("alarmId");
		
		List errList = new ArrayList();
		if (profileId ==null) {errList.add("profileID");}			
				
		if(!errList.isEmpty()) {
			params.resp.prop.put("params", util.getListAsString(errList));
			params.resp.sendResponse(response, getResponseData(params.resp, 5003));
			return;
		}
		if("".equals(profileId)) {errList.add("profileID");}						
								
		if(!errList.isEmpty()) {
			params.resp.prop.put("params", util.getListAsString(errList));
			params.resp.sendResponse(response, getResponseData(params.resp, 5006));
			return;
		}		
		
		try {
			// When the profile's filter action is an AnsibleAction and the caller lacks
			// tpiSettingsWrite, the reply is 5050 (no privilege). Any exception from this check is
			// only logged, and processing continues to the normal trigger path.
			Object filterActionObj = NotificationFilter.getInstance().getFilterAction(profileId);
			if(filterActionObj instanceof AnsibleAction && !ITOMAAAUtil.checkUserPermission("tpiSettingsWrite")){
				OpManagerLogger.printLog(1, "TPI - Restricting the ansible action Notification Profile triggered by unauthorized user.");
				params.resp.sendResponse(response, getResponseData(params.resp, 5050));
				return;
			}
		} catch (Exception ex) {
			OpManagerLogger.printErr(1, "Exception Occurred while processing the request trigger notification profile on Ansible Action check", ex);
		}
		
		String entity = null;
		entity = fmgr.getEntityForAlarm(alarmid.split(","));	

		NotificationHandler notifHandler = NotificationHandler.getInstance();
		AlertAPI alertAPI = (AlertAPI)NmsUtil.getAPI("AlertAPI");
		Alert alt;
		try {
			alt = alertAPI.getAlert(entity);
			if(alt != null){
				String deviceName = alt.getSource();
				// The profile is allowed when the alarm's ALARMCODE contains "AlarmProfile" or
				// when the device's associated profile ids include this profileID. Otherwise the
				// reply is 5050. The early return stops the no-alert branch below from running
				// after a reply has been sent.
				if(alt.getProperties().get("ALARMCODE").toString().contains("AlarmProfile") || notifHandler.getAssociatedProfileIdsForAgents(deviceName).contains(profileId)){
					notifHandler.notify(NotificationFilter.getInstance().getFilterAction(profileId),profileId,alt);
					params.resp.sendResponse(response, params.resp.generateResponse(NmsUtil.GetString("webclient.fault.testaction.successmsg")));
				} else {
					params.resp.sendResponse(response, getResponseData(params.resp, 5050));

				}
				return;
			}else{
				// A missing Alert or a RemoteException while fetching it both end in 5195, which
				// getResponseData maps to the test-action error message.
				OpManagerLogger.printLog(1, "Alert object is not present for the entity :"+entity + "to trigger notification profile");
				params.resp.sendResponse(response, getResponseData(params.resp, 5195));
			}
		} catch (RemoteException e) {
			OpManagerLogger.printErr(1, "Exception Occurred while processing the request trigger notification profile", e);
			params.resp.sendResponse(response, getResponseData(params.resp, 5195));
		}
	}
	
	
	/**
	 * Builds the action panel data for one alarm. It computes three permission flags, loads and
	 * customizes the alarm properties, adds per-entity-kind fields, and finally lets AlarmApiUtil
	 * attach the message and action settings before the Properties are sent as JSON.
	 */
	public void getAlarmActions(APIRequestParams params, HttpServletRequest request, HttpServletResponse response)throws Exception{
		String alarmid = request.getParameter("alarmId");

    		String entity = null;
		entity = fmgr.getEntityForAlarm(alarmid.split(","));	
	    	
	    	String apiKey = request.getParameter("apiKey");
	    	
		Properties userDetails = util.getUserDetailsForKey(apiKey);
		String userName = userDetails.getProperty("USERNAME");
		// A user without a domain is checked against the literal string "NULL". The permission map
		// toRet is filled here but is not part of the reply built below.
		String domainName = userDetails.getProperty("DOMAINNAME","NULL");

		Map toRet = new HashMap();
		toRet.put("showTestActions", GenericUtility.isAuthorized(userName, domainName, "TestActions"));
		toRet.put("showExecuteWorkflow", GenericUtility.isAuthorized(userName, domainName, "ExecuteWorkflow"));
		toRet.put("showManageUnManage", GenericUtility.isAuthorized(userName, domainName, "ManageUnManage"));
		
		Properties alarmProps = AlarmApiUtil.getInstance().getAlertProperties(userName,entity);
	    	
	    	Properties customizedValue = AlarmApiUtil.getInstance().customizeTheProperties(userName, alarmProps);
	    	
    
	    	// Entities with one of the two DeviceExpert markers only set request attributes (a
	    	// flag and the source's IP address). Failures here are printed and do not stop the
	    	// response.
	    	if(entity.contains("DeviceExpert Change Management") || entity.contains("DeviceExpert Operation Failure")) {
	    	        try {
	    	        	request.setAttribute("DeviceExpert", "true");
	    	        	request.setAttribute("ipAddress",OpManagerDBUtil.getIPAddress(customizedValue.getProperty("source")));
	    	        }catch(Exception e) {
	    	        		e.printStackTrace();
	    	        }
			}else if(entity.endsWith("_URL_Poll")) {
				String sourceStr = customizedValue.getProperty("source");
				customizedValue.put("parentObj",sourceStr);
				if(sourceStr.endsWith("_URL")) {
					customizedValue.put("entType","Url");
				}
					
			}else if(entity.endsWith("_Url")){
				int length = entity.length();
				long pollId = Long.parseLong(entity.substring(0, length-4));
				ResultSet rs = null;
				PreparedStatement ps=null;
				try {
					String query = "select PARENTOBJ from PolledData where ID=?";
					// The statement and result set are closed in the finally block even when the
					// query fails, and a failed lookup still leaves entType set to Url.
					ps= NmsUtil.relapi.getConnection().prepareStatement(query);
					ps.setLong(1, pollId);
					rs = ps.executeQuery();
					if(rs.next()) {
						customizedValue.put("parentObj",rs.getString(1));
					}
				}catch(Exception e) {
					e.printStackTrace();
				}finally {
					if(rs!=null) {
						try { rs.close(); }catch(Exception e) {}
					}
					if(ps!=null) {
						try { ps.close(); }catch(Exception e) {}
					}
				}
				customizedValue.put("entType","Url");
			}
			OpManagerDBUtil.getInstance();
			// isDeviceAvailable is true exactly when the entity resolves to a managed-object id.
			customizedValue.put("isDeviceAvailable", OpManagerDBUtil.getMoIDForEntity(entity) != null);

			if (entity.contains("NCM")) {
				String ipAddress = OpManagerDBUtil.getIPAddressForEntity(entity);
				if (ipAddress != null) {
					customizedValue.put("NCM_IP_ADDRESS", ipAddress);
				}

			}

			// getTypeForEntity must return a non-null type here, because equals is called on it
			// directly. Only "VMware-Datastore" sets isDatastore.
			String typeOfEntity = OpManagerDBUtil.getTypeForEntity(entity);

			boolean isDatastore = false;
			if (typeOfEntity.equals("VMware-Datastore")) {
				isDatastore = true;
			}
			customizedValue.put("isDatastore", isDatastore);

	    	// The alarm message is customized before setAlarmActions runs on the same Properties,
	    	// so the action settings see the customized values.
	    	AlarmApiUtil.getInstance().customizeAlarmMessage(customizedValue);
	    	
	    	AlarmApiUtil.getInstance().setAlarmActions(customizedValue);
	    	
        	params.resp.sendResponse(response, util.propertiesToJson(customizedValue));
    	}
	
	
	/**
	 *	1. List all events for TimeRange, category and severity filter
	 */	
	public void listEvents(APIRequestParams params, HttpServletRequest request, HttpServletResponse response) throws Exception{
		// Collects event filters into one Properties object, adds role- and edition-specific
		// restrictions, resolves the time window, and then returns either a plain event list or a
		// list with severity or category counts.
		Properties props = new Properties();

		String deviceName = request.getParameter("deviceName");
		String entity = request.getParameter("entity");
		String severity = request.getParameter("severity");
		String category = request.getParameter("category");
		String fromTime = request.getParameter("fromTime");
		String toTime = request.getParameter("toTime");
		// eventCount defaults to 10000 when absent, and a value that is not an integer makes
		// parseInt throw.
		Integer eventCount = request.getParameter("eventCount") == null ? 10000 : Integer.parseInt(request.getParameter("eventCount"));
		String statusNum = request.getParameter("statusNum");
		String eventType = request.getParameter("eventType");
		String selCustomerID = request.getParameter("selCustomerID");
		String regionID = request.getParameter("regionID");
		String withCount = request.getParameter("isCountNeeded");
		String sortingType = request.getParameter("sortByCategory");
		String period = request.getParameter("period");
		
		if(deviceName != null){props.setProperty("deviceName", deviceName);}
		if(entity != null){props.setProperty("entity", entity);}
		if(severity != null){props.setProperty("severity", severity);}
		if(category != null){props.setProperty("category", category);}
		if(statusNum != null){props.setProperty("statusNum", statusNum);}
		if(eventType != null){props.setProperty("eventType", eventType);}
		
                // In NCM editions, callers whose login is not an admin server are marked so the
                // event query can restrict them.
                if((NmsUtil.isNCM ||NmsUtil.isNCMEE) && !NCMUserMgmtUtil.getInstance().isAdminServer(APIUtil.getInstance().getLoginId())){
                        props.put("isNCMUnAuthorisedUser","true");
                }
                
        // In NetFlow editions, a caller the apiKey does not authorize is marked isAdmin=false.
        if((NmsUtil.isNetFlow || NmsUtil.isNetFlowDE) && !UserUtil.getInstance().isUserAuthorized(request.getParameter("apiKey"))){
        	props.setProperty("isAdmin", "false");
        }
         // On an NFA reporting server the collector filter nfaCollID is taken from collOpt unless
         // collOpt is exactly "-1".
         if(NFAEEUtil.getInstance().isReportingServer() && !"-1".equals(request.getParameter("collOpt")))
		{
			props.setProperty("nfaCollID",request.getParameter("collOpt"));
		}   
        // In FWA, a caller without adminAccess is limited to their own user id, read from the
        // per-request user Properties in APIThreadLocal.
        if(NmsUtil.isFWA) {
        	Properties userProps = (Properties)APIThreadLocal.get();
        	if(!ITOMAAAUtil.checkUserPermission("adminAccess")){
				props.setProperty("fwaOpr",userProps.getProperty("USERID"));
			}
		}
        
        // On MSP central, customer and region filters are applied only when the value is not "-1"
        // and passes APIUtil.isNumber, so a non-numeric id is silently ignored.
        if(NmsUtil.isMSPCentral){
			if(!"-1".equals(selCustomerID)){
				if(APIUtil.getInstance().isNumber(selCustomerID)){
					props.setProperty("selCustomerID", selCustomerID);
				}
			}
			if(!"-1".equals(regionID)){
				if(APIUtil.getInstance().isNumber(regionID)){
					props.setProperty("regionID",regionID);
				}
			}
		}
		
		props.setProperty("eventCount", String.valueOf(eventCount));
		
		
		 // Only the exact string "true" enables category sorting. Null or any other value means
		 // sort by severity.
		 boolean sorByCategory = sortingType != null ? sortingType.equals("true") ? true : false :false;
		 props.setProperty("sortByCategory", ""+sorByCategory);
		
			// A named period takes precedence over fromTime/toTime and is converted by
			// util.getTimeForGraph into start and end times.
			if(period != null) {
				Properties timeprop = util.getTimeForGraph(period);
				String startTime = timeprop.getProperty("startTime");
				String endTime = timeprop.getProperty("endTime");
				props.setProperty("fromTime", startTime);
				props.setProperty("toTime", endTime);
			}
			else if(fromTime!= null && toTime != null){
				// An explicit range needs both ends. Each end that fails to parse answers 5009
				// with its parameter name, and an end earlier than the start answers 5136. Both
				// ends are stored as epoch-millisecond strings.
				Date fromDate = util.getDate(fromTime);
				if(fromDate == null){
					params.resp.prop.put("param", "fromTime");
					params.resp.sendResponse(response, getResponseData(params.resp, 5009));
					return;
				}
				Date toDate =  util.getDate(toTime);
				if(toDate == null){
					params.resp.prop.put("param", "toTime");
					params.resp.sendResponse(response, getResponseData(params.resp, 5009));
					return;
				}
				if(toDate.before(fromDate)){
					params.resp.sendResponse(response, getResponseData(params.resp, 5136));
					return;
				}
				props.setProperty("toTime", Long.toString(toDate.getTime()));
				props.setProperty("fromTime",Long.toString(fromDate.getTime()));
			}


		// Any value of isCountNeeded, even "false", selects the counted reply shape. getAllEvents
		// fills countProp, sevCountProp and catCountProp as output parameters while returning the
		// list.
		if(withCount != null){
			Map map = new LinkedHashMap();
			Properties countProp = new Properties();
			Properties catCountProp = new Properties();
			Properties sevCountProp = new Properties();
			map.put("List",AlarmApiUtil.getInstance().getAllEvents(props,countProp,sevCountProp,catCountProp));


			// countProp maps each key to a Properties of severity name to count. Each entry
			// becomes a list of {label, status, value} rows, where status is the numeric severity
			// from SeverityInfo. For example, {"r1":{"Critical":3}} becomes Details
			// {"r1":[{label:"Critical", status:<Critical's value>, value:3}]}.
			Iterator keys = countProp.keySet().iterator();

			LinkedHashMap detailsMap = new LinkedHashMap();

			while(keys.hasNext()){
				String peoperty = (String)keys.next();
				Properties tempProp = (Properties)countProp.get(peoperty);
				Iterator tempPropKeys = tempProp.keySet().iterator();
				ArrayList al = new ArrayList();
				while(tempPropKeys.hasNext()){
					String severityTemp = (String)tempPropKeys.next();
					Properties tProp = new Properties();
					tProp.put("label", severityTemp);
					tProp.put("status",  SeverityInfo.getInstance().getValue(severityTemp));
					tProp.put("value", tempProp.get(severityTemp));
					al.add(tProp);
				}
				detailsMap.put(peoperty, al);
			}

			// Only one summary is returned: severityVsCount when sorting by severity,
			// categoryVsCount when sorting by category.
			if(!sorByCategory){
				map.put("severityVsCount", sevCountProp);
			}else{
				map.put("categoryVsCount", catCountProp);
			}

			map.put("Details", detailsMap);
			params.resp.sendResponse(response, new JSONObject(map).toString());              
		}else{
			// Without isCountNeeded, the reply is just the event list as a JSON array.
			List eventList=AlarmApiUtil.getInstance().getAllEvents(props);
			params.resp.sendResponse(response, util.listToJSON(eventList));          
		}
	}
	
	/**
	 * 2. Shows the workflow logs of an alarm. Error message will be shown, if the entity is not exist or does not have alarm.
	 */	
	public void getAlarmWorkflowLogs(APIRequestParams params, HttpServletRequest request, HttpServletResponse response) throws Exception{
	
	// A non-empty alarmId overrides any entity parameter. The resolved entity must have a live
	// alarm or the reply is 5139, naming whichever identifier the caller supplied.
	try {
	    	
	    	String alarmid = request.getParameter("alarmId");
	    	String entity = request.getParameter("entity");
	    	
	    	if(alarmid != null && !"".equals(alarmid)){
	    		entity = null;
	    	    entity = fmgr.getEntityForAlarm(alarmid.split(","));
	    	}
	    	
		  if(!AlarmApiUtil.getInstance().checkAlarmExists(new String[] {entity}))
		  {
	    		if(alarmid != null && !"".equals(alarmid))
	    		 params.resp.prop.put("entity", alarmid);
	    		else
		  	 params.resp.prop.put("entity", entity);	  	   
		    	params.resp.sendResponse(response, getResponseData(params.resp, 5139));
		    	return;
	    	}    	
	    	
	    	Properties returnProp = new Properties();
	    	
	    	RunBookLogs rbLogs = new RunBookLogs();
		try {
			// RunBookLogs hands its result back through the request attribute logData.
			// alarmSpecific=false together with deviceID selects the device-wide getAlarmLogs, and
			// every other combination uses initAlarmLogs. DataNotFoundException is swallowed, so a
			// missing log simply produces an empty workflows list.
			if("false".equals(request.getParameter("alarmSpecific"))&&request.getParameter("deviceID")!=null)
				rbLogs.getAlarmLogs(request, response);
			else
				rbLogs.initAlarmLogs(request, response);
		}catch(DataNotFoundException e) {
			//Do nothing. It is not necessary to do any operation.
		}
		if(request.getAttribute("logData") == null || request.getAttribute("logData").equals(""))
		{
			  returnProp.put("workflows",new ArrayList());
		}else
		{
			   // logData is a TreeMap keyed by Long, so the workflows list comes out in ascending
			   // key order.
			   TreeMap<Long, Map> logData = (TreeMap) request.getAttribute("logData");
			    List rblogs = new ArrayList();
			    Iterator itr = logData.keySet().iterator();
			    while(itr.hasNext())
			    {
			    		Map temp = logData.get((Long)itr.next());
			    		rblogs.add(temp);
			    }
			    returnProp.put("workflows", rblogs);
		}
	    		    	
		params.resp.prop.put("alarmList", returnProp);
		
    	// The result travels to alarmPropertiesResponse under the alarmList key of
    	// params.resp.prop rather than being written here directly.
    	params.resp.alarmPropertiesResponse(params, request, response);
	} catch (Exception e) {
		e.printStackTrace();
		params.resp.sendResponse(response, params.resp.getErrorResponse(5000, NmsUtil.GetString("webclient.general.unknownerror")));
	}
    }
	
	
	
	/**
	 * 2. Shows alarm properties for an entity. Error message will be shown, if the entity is not exist or does not have alarm.
	 */	
	public void alarmProperties(APIRequestParams params, HttpServletRequest request, HttpServletResponse response)throws Exception{
		// Assembles the full detail view for one alarm. It checks existence, loads the properties,
		// localizes the display fields, and attaches events, workflow logs and device ids. It then
		// adds alarm-code-specific interface or SSID fields, an actionType, and NFA
		// cross-reference fields, and hands the result to alarmPropertiesResponse.
		try{
			String alarmid = request.getParameter("alarmId");
			String entity = request.getParameter("entity");

			if(alarmid != null && !"".equals(alarmid)){
				entity = null;
				entity = fmgr.getEntityForAlarm(alarmid.split(","));
			}

			String apiKey = request.getParameter("apiKey");

			// The alarm must exist first; otherwise the reply is 5139 naming the alarmId, or the
			// entity when no alarmId was given.
			if(!AlarmApiUtil.getInstance().checkAlarmExists(new String[] {entity})){
				if(alarmid != null && !"".equals(alarmid))
					params.resp.prop.put("entity", alarmid);
				else
					params.resp.prop.put("entity", entity);	  	   
				params.resp.sendResponse(response, getResponseData(params.resp, 5139));
				return;
			}

			Properties userDetailsForKey = APIUtil.getInstance().getUserDetailsForKey(apiKey);

			Properties returnProp = AlarmApiUtil.getInstance().getAlertProperties(userDetailsForKey.getProperty("USERNAME"), entity);

			// In MSP editions, index 0 of the device properties is stored as customerID. On
			// central servers index 1 is also stored as regionID.
			if(NmsUtil.isMSPEdition){
				String[] deviceProps = OpManagerDBUtil.getInstance().getDeviceProps(returnProp.getProperty("source"));
				if(deviceProps != null){
					returnProp.put("customerID", deviceProps[0]);
					if(NmsUtil.isMSPCentral){
						returnProp.put("regionID", deviceProps[1]);
					}
				}
			}

			if(returnProp != null){
				String message = (String)returnProp.get("message");
				// For messages beginning with the instance prefix, the text between the first "["
				// and "] - " becomes instanceName. For example, "... Instance [SALES] - down"
				// gives "SALES". The name "Default" is upper-cased to "DEFAULT".
				if(message != null && message.startsWith("MSSQL Instance [") && message.contains("] - ")){
					String instanceName = message.substring(message.indexOf("[") + 1, message.indexOf("] - "));
					if(instanceName.equals("Default")){
						instanceName = instanceName.toUpperCase();
					}
					returnProp.setProperty("instanceName", instanceName);
				}
			}

			// The order matters: the numeric severity is copied to statusNum before severity is
			// overwritten with an icon path. Severity "1" ends as statusNum "1" and severity
			// "/images/devices/status1.gif".
			returnProp.setProperty("statusNum", returnProp.getProperty("severity"));
			returnProp.setProperty("statusStr", returnProp.getProperty("stringseverity"));
			returnProp.setProperty("severity", "/images/devices/status"+returnProp.getProperty("statusNum")+".gif");

			// categoryString holds the localized group label only for LogicalGroup and the raw
			// category otherwise, while category itself is replaced by its localized resource
			// string.
			String category = returnProp.getProperty("category");
			String categoryString = ("LogicalGroup".equalsIgnoreCase(category) ? NmsUtil.GetString("widget.name.logicalgroup"): category);
			returnProp.setProperty("category",NmsUtil.GetString(category));
			returnProp.setProperty("categoryString", categoryString);
			String severityString = returnProp.getProperty("stringseverity");
			returnProp.setProperty("stringseverity", NmsUtil.GetString(severityString));
			// events is always present in the reply, as the fetched Vector or an empty list.
			Vector eventVec = AlarmApiUtil.getInstance().getData("Events", userDetailsForKey.getProperty("USERNAME"), entity);

			if(eventVec != null)
			{
				returnProp.put("events", eventVec);
			}
			else
			{
				returnProp.put("events", new ArrayList());
			}

			// For logical groups the group type is derived from the source of the first event, so
			// a non-null but empty event Vector would make get(0) throw into the 5000 handler.
			if(category.equals("LogicalGroup") && eventVec != null){
				Properties prop = (Properties) eventVec.get(0);
				returnProp.setProperty("groupType", LogicalGroupUtil.getInstance().getGroupType(prop.getProperty("source")));
			}

			if(category.equals("NetworkPath")){
				returnProp.setProperty("moID", MODBUtil.getInstance().getMoID(returnProp.getProperty("source"))+"");
			}

			// Workflow logs are fetched only for users with workflowWrite while module id 1 is
			// enabled. Without that, logData is normally absent and workflows stays empty.
			Set<Integer> enabledModules = OpManagerServerUtil.getEnabledModuleIds();
			boolean isOPMEnabled = enabledModules.contains(1);
			
			if(ITOMAAAUtil.checkUserPermission("workflowWrite") && isOPMEnabled) {
				
				RunBookLogs rbLogs = new RunBookLogs();
				try {
					if("false".equals(request.getParameter("alarmSpecific"))&&request.getParameter("deviceID")!=null)
						rbLogs.getAlarmLogs(request, response);
					else
						rbLogs.initAlarmLogs(request, response);
				}catch(DataNotFoundException e) {
					//Do nothing. It is not necessary to do any operation.
				}
				
			}	    	
				if(request.getAttribute("logData") == null || request.getAttribute("logData").equals(""))
				{
					returnProp.put("workflows",new ArrayList());
				}else
				{
					TreeMap<Long, Map> logData = (TreeMap) request.getAttribute("logData");
					List rblogs = new ArrayList();
					Iterator itr = logData.keySet().iterator();
					while(itr.hasNext())
					{
						Map temp = logData.get((Long)itr.next());
						rblogs.add(temp);
					}
					returnProp.put("workflows", rblogs);
				}

			// The managed-object id is added as deviceID except in NetFlow and FWA editions. A
			// lookup failure is printed and the field is omitted.
			if(!NmsUtil.isNetFlow && !NmsUtil.isFWA){
				try {
					Long moid = OpManagerDBUtil.getMoIDForEntity(entity);
					if(moid!=null) {
						returnProp.put("deviceID", moid);
					}
				}catch(Exception e) {
					e.printStackTrace();
				}
			}
			
			// ALARMCODE must be present here, because its string methods are called without a null
			// check.
			String alarmCode = returnProp.getProperty("ALARMCODE");
			if(alarmCode.startsWith("IF_UTIL_DOWN") || alarmCode.startsWith("IF_ERROR_DOWN") || alarmCode.startsWith("IF_DISCARD_DOWN") || alarmCode.startsWith("IF_UTIL_UP") || alarmCode.startsWith("IF_ERROR_UP") || alarmCode.startsWith("IF_DISCARD_UP") || alarmCode.startsWith("IF_BANDWIDTH_EXCEEDED")){
				// The pattern takes the digits immediately before "_Poll" or the end of the
				// entity. "IF_12_Poll" yields "12", which is then looked up as a managed-object id
				// for the interface names. An entity with no such digits yields an empty match,
				// whose parse fails into the 5000 reply.
				Pattern pattern = Pattern.compile("\\d*(?=_Poll|$)");
				Matcher matcher = pattern.matcher(entity);
				if(matcher.find()){
					Map intfDetails = MODBUtil.getInstance().getMoDetailsForID(Long.parseLong(matcher.group(0)));
					returnProp.put("Interfacedisplayname", intfDetails.get("displayname"));
					returnProp.put("InterfaceName", intfDetails.get("name"));
				}
			}else if(alarmCode.contains("BSSIDReceivedBytes") || alarmCode.contains("BSSIDTransmittedBytes") || alarmCode.contains("H3CAPSSIDReceivedBytes") || alarmCode.contains("H3CAPSSIDTransmittedBytes")){
				String[] ent = entity.split("_");
				LinkedList whereCri = new LinkedList();
				whereCri.add(Long.parseLong(ent[0]));
				whereCri.add(ent[1]);
				String ssidName = DBQueryUtil.getInstance().executeQueryForSingleValue("select VALUE from InstanceData where POLLID=? and INSTANCE=?", whereCri);
				JSONObject map = new JSONObject();
				map.put("SSID", ssidName);
				JSONArray arr = new JSONArray();
				arr.put(map);
				JSONObject criteria = new JSONObject();
				criteria.put("includeList", arr);
				returnProp.put("ssidName", criteria);
			}else if(alarmCode.startsWith("IF-DOWN") || alarmCode.startsWith("IF-UP")){
				String interfaceName = entity.split("_Poll")[0];
				String dispName = OpManagerDBUtil.getInstance().getDisplayName(interfaceName);
				returnProp.put("Interfacedisplayname", dispName);
				returnProp.put("InterfaceName", interfaceName);
			}
			if (entity.contains("NCM")) {
				String ipAddress = OpManagerDBUtil.getIPAddressForEntity(entity);
				if (ipAddress != null) {
					returnProp.put("NCM_IP_ADDRESS", ipAddress);
				}
			}
			
			// actionType defaults to "None". It becomes "Device" when the source's MO id is in the
			// device cache, or "Group-<groupType>" when it is found in the logical group cache.
			returnProp.put("actionType", "None");
			long moID = MODBUtil.getInstance().getMoID(returnProp.getProperty("source"));
			if(DeviceCacheHandler.getInstance().getDevice(Long.valueOf(moID)) != null){
				returnProp.put("actionType", "Device");
			}else{
				Properties groupProps = (Properties)OpmanagerLogicalGroupCache.getInstance().getObject(Long.valueOf(moID));
				if(groupProps != null){
					returnProp.put("actionType", "Group-"+groupProps.get("groupType"));
				}
			}

			// nfaID starts at -1. Event types other than the three interface utilization types go
			// through the NFA_TRAFFIC or BSSID branches. Those three types go through the
			// OPM-to-NFA mapping branch at the bottom.
			String eventType = returnProp.getProperty("EVENTTYPE");
			returnProp.put("nfaID", -1);
			if(!eventType.equals("IF_UTIL_DOWN") && !eventType.equals("IF_UTIL_UP") && !eventType.equals("IF_BANDWIDTH_EXCEEDED")) 
			{
				if(eventType.equals("NFA_TRAFFIC"))
				{
					// NFA_TRAFFIC entities are underscore-separated. The part before the first "_"
					// is the NFA id, the second part is the device type, and the part after the
					// last "_" is the probe id, so "15_10_2" gives nfaID "15", devType "10" and
					// probeID "2".
					returnProp.put("nfaID", entity.substring(0, entity.indexOf("_")));
					// Raw data counts as disabled globally when RAW_CLEANUP_HOURS reads "0".
					// Otherwise, for device type "10", the router's own RAW_DISABLED flag is
					// checked, where "1" means disabled.
					boolean isRawDisabled = "0".equals(DBQueryUtil.getInstance().executeQueryForSingleValue("select RAW_CLEANUP_HOURS from NetFlow_Properties", null));
					String str[] = entity.split("_");
					String devType = str[1];
					LinkedList whereCri =new LinkedList();
					String rID = "-1";
					if("10".equals(devType))
					{
						whereCri.add(Long.parseLong((String)returnProp.get("source")));
						rID =  ApiDBUtil.getInstance().getRouterID((String)returnProp.get("source"));
						// When ApiDBUtil reports router id "0", the router id is looked up instead
						// from NetFlow_APMac by the source used as an APMAC_ID.
						if(rID.equals("0"))
							rID = DBQueryUtil.getInstance().executeQueryForSingleValue("select ROUTER_ID from NetFlow_APMac where APMAC_ID=?", whereCri);
						if(!isRawDisabled)
						{
							whereCri.set(0, Long.parseLong(rID));
							isRawDisabled = "1".equals(DBQueryUtil.getInstance().executeQueryForSingleValue("select RAW_DISABLED from NetFlow_Router where ROUTER_ID=?", whereCri));
						}
					}
					
					if(!isRawDisabled)
					{

						returnProp.put("RawDisabled", false);
						returnProp.put("ShowCStorePromotionPage", false);
						// ShowCStorePromotionPage becomes true when the alarm's modTime is older
						// than the raw retention window. With 168 hours the window is
						// 168*60*60*1000 = 604,800,000 ms, so an alarm last modified eight days
						// ago qualifies. The arithmetic runs in long because rawCleanupHrs is
						// long.
						long eventTime = Long.parseLong(returnProp.getProperty("modTime"));
						// Central and NFA reporting servers use a fixed 168-hour window; other
						// servers use the configured raw cleanup hours.
						long rawCleanupHrs = (NmsUtil.isOPMCentral_OR_OPMPlusCentral || (NFAEEUtil.getInstance().isReportingServer()))?168:NetFlowUtil.getInstance().getRawCleanUPHours();
						if(eventTime < (System.currentTimeMillis() - (rawCleanupHrs * 60 * 60 * 1000)))
						{
							returnProp.put("ShowCStorePromotionPage", true);
						}
					}
					else
					{
						returnProp.put("RawDisabled", true);
						returnProp.put("ShowCStorePromotionPage", false);
					}
					returnProp.put("probeID",entity.substring(entity.lastIndexOf("_") + 1, entity.length()));
					
				} else if (alarmCode.startsWith("THRESHOLD-DOWN_BSSID") || alarmCode.startsWith("THRESHOLD-UP_BSSID") || alarmCode.startsWith("THRESHOLD-DOWN_H3CAPSSID") || alarmCode.startsWith("THRESHOLD-UP_H3CAPSSID")) {
					LinkedList whereCri = new LinkedList();
					whereCri.add(returnProp.getProperty("source"));
					String opmAPMac = DBQueryUtil.getInstance().executeQueryForSingleValue("select MACADDRESS from APDetails where NAME=?", whereCri);
					
					// Each colon-separated MAC part is left-padded with "0" unless it already has
					// two characters, so "a:1b:c" becomes "0a:1b:0c". The trailing colon added by
					// the loop is cut off afterwards.
					String[] opMac = opmAPMac.split(":");
					opmAPMac = "";
					for(int i = 0;i<opMac.length;i++) {
						opmAPMac += (opMac[i].length() == 2 ? "" : "0")+opMac[i]+":";
					}
					opmAPMac=opmAPMac.substring(0,opmAPMac.length() - 1);
					
					// whereCri is reused: slot 0 changes from the AP name to 0 for STATE, and the
					// normalized MAC is appended as the second bind value.
					whereCri.set(0, 0);
					whereCri.add(opmAPMac);
					
					ArrayList devInfo = DBQueryUtil.getInstance().execForTwoColumns("select APMAC_ID,ROUTER_ID from NetFlow_APMac where STATE=? and APMAC=?", whereCri);
					if(!devInfo.isEmpty())
					{
						ArrayList tmp = (ArrayList) devInfo.get(0);
						// The first column of the first match is stored as nfaID and is then
						// overwritten by the second column parsed as a long. The router id is the
						// value that remains and is also used for the RAW_DISABLED lookup.
						returnProp.put("nfaID", tmp.get(0));
						boolean isRawDisabled = "0".equals(DBQueryUtil.getInstance().executeQueryForSingleValue("select RAW_CLEANUP_HOURS from NetFlow_Properties", null));
						returnProp.put("nfaID",Long.parseLong((String)tmp.get(1)));
						if(!isRawDisabled)
						{
							whereCri.set(0, Long.parseLong((String)tmp.get(1)));
							isRawDisabled = "1".equals(DBQueryUtil.getInstance().executeQueryForSingleValue("select RAW_DISABLED from NetFlow_Router where ROUTER_ID=?", whereCri));
						}
						if(!isRawDisabled)
						{

							returnProp.put("RawDisabled", false);
							returnProp.put("ShowCStorePromotionPage", false);
							long eventTime = Long.parseLong(returnProp.getProperty("modTime"));
							long rawCleanupHrs = NetFlowUtil.getInstance().getRawCleanUPHours();
							if(eventTime < (System.currentTimeMillis() - (rawCleanupHrs * 60 * 60 * 1000)))
							{
								returnProp.put("ShowCStorePromotionPage", true);
							}
						}
						else
						{
							returnProp.put("RawDisabled", true);
							returnProp.put("ShowCStorePromotionPage", false);
						}
						// probeID defaults to the eeProbeID parameter or "-1". Central servers
						// replace it with the PROBE_ID mapped to the router.
						returnProp.put("probeID", request.getParameter("eeProbeID") != null ? request.getParameter("eeProbeID"):"-1");
						if(NmsUtil.isOPMCentral_OR_OPMPlusCentral) {
							whereCri.clear();
							whereCri.add(Long.parseLong((String)tmp.get(1)));
							String probeID = DBQueryUtil.getInstance().executeQueryForSingleValue("select PROBE_ID from Router_ProbeMap where ROUTER_ID=?", whereCri);
							returnProp.put("probeID",probeID);
						}
					}else {
						returnProp.put("DeviceNotAddedInNFA",true);
						returnProp.put("nfaID", -1L);
					}
					// The managed NFA interface count comes from the license. A count of 0 falls
					// back to the database count of managed interfaces and APs.
					int interfaceCount = LicenseQueryUtil.getManagedNfaIntfCount();
					if(interfaceCount == 0){
						interfaceCount = (int) IfInfo.getIfInfoInstance().getManagedIfAndAPCountFromDB();
					}
					returnProp.put("nfaManagedInterfaceCount", interfaceCount);
				
				}
			}
			else
			{
				// Interface utilization alarms are linked to NFA through the OPMToNFAMapping row
				// for the alarm's managed object. Without a row, DeviceNotAddedInNFA is set.
				LinkedList whereCri = new LinkedList();
				whereCri.add(moID);
				String res = DBQueryUtil.getInstance().executeQueryForSingleValue("select ROUTERID from OPMToNFAMapping where MOID=?", whereCri);
				if(res!=null)
				{
					// The interface index is the text after the last "_" of the alarm code, so a
					// code ending "_7" gives index 7. The mapped router id selects the router IP
					// from NetFlowUtil.getIDVSIP.
					long intfIndex = Long.parseLong(alarmCode.substring(alarmCode.lastIndexOf("_")+1, alarmCode.length()));
					String ip = (String) NetFlowUtil.getIDVSIP().get(Long.parseLong(res));
					
					// nfaID first holds the interface id for that IP and index, and is then used
					// to look up the router id that replaces it. The RAW_DISABLED and probe
					// lookups both use that router id.
					returnProp.put("nfaID",ApiDBUtil.getInstance().getInterfaceID(ip, intfIndex));
					boolean isRawDisabled = "0".equals(DBQueryUtil.getInstance().executeQueryForSingleValue("select RAW_CLEANUP_HOURS from NetFlow_Properties", null));	
					String rID =  ApiDBUtil.getInstance().getRouterID(String.valueOf((Long)returnProp.get("nfaID")));
					returnProp.put("nfaID",rID);
					if(!isRawDisabled)
					{
						whereCri.set(0, Long.parseLong(rID));
						isRawDisabled = "1".equals(DBQueryUtil.getInstance().executeQueryForSingleValue("select RAW_DISABLED from NetFlow_Router where ROUTER_ID=?",whereCri));	
					}
					if(!isRawDisabled)
					{

						returnProp.put("RawDisabled", false);
						returnProp.put("ShowCStorePromotionPage", false);
						long eventTime = Long.parseLong(returnProp.getProperty("modTime"));
						long rawCleanupHrs = (NmsUtil.isOPMCentral_OR_OPMPlusCentral || (NFAEEUtil.getInstance().isReportingServer()))?168:NetFlowUtil.getInstance().getRawCleanUPHours();
						if(eventTime < (System.currentTimeMillis() - (rawCleanupHrs * 60 * 60 * 1000)))
						{
							returnProp.put("ShowCStorePromotionPage", true);
						}
					}
					else
					{
						returnProp.put("RawDisabled", true);
						returnProp.put("ShowCStorePromotionPage", false);
					}
					returnProp.put("probeID", request.getParameter("eeProbeID") != null ? request.getParameter("eeProbeID"):"-1");
					if(NmsUtil.isOPMCentral_OR_OPMPlusCentral) {
						whereCri.clear();
						whereCri.add(Long.parseLong(rID));
						String probeID = DBQueryUtil.getInstance().executeQueryForSingleValue("select PROBE_ID from Router_ProbeMap where ROUTER_ID=?", whereCri);
						returnProp.put("probeID",probeID);
					}
				}
				else {
					returnProp.put("DeviceNotAddedInNFA",true);
					returnProp.put("nfaID", -1L);
				}
				int interfaceCount = LicenseQueryUtil.getManagedNfaIntfCount();
				if(interfaceCount==0){
					interfaceCount = (int) IfInfo.getIfInfoInstance().getManagedIfAndAPCountFromDB();
				}
				returnProp.put("nfaManagedInterfaceCount", interfaceCount);
			}
			// The assembled Properties go out under the alarmList key through
			// alarmPropertiesResponse.
			params.resp.prop.put("alarmList", returnProp);
			params.resp.alarmPropertiesResponse(params, request, response);
		}catch(Exception e){
			e.printStackTrace();
			params.resp.sendResponse(response, params.resp.getErrorResponse(5000, NmsUtil.GetString("webclient.general.unknownerror")));
		}
  	}
	
	
	/**
	 * 	3. Add an event to OpManager Server
	 */	
	public void addEvent(APIRequestParams params, HttpServletRequest request, HttpServletResponse response)throws Exception{
		// The worker's code becomes the reply. 3000 is the success message. The delete operation
		// returns 0, which has no case in getResponseData, so its reply is an error response with
		// code 0 and a null message.
		int respCode = addEvent(params, request);
		params.resp.sendResponse(response, getResponseData(params.resp, respCode));
	}
	
	
	/**
	 * 4. Returns the list of devices having the most alarms 
	 */
	public void getTopDevicesByAlarms(APIRequestParams params, HttpServletRequest request, HttpServletResponse response)throws Exception{
		// eventType is required: null answers 5003 and blank answers 5009. On MSP central, siteID
		// and probeID filters are added only when the value is present and not "-1".
		String eventType = request.getParameter("eventType");
		String selCustomerID = request.getParameter("selCustomerID");
		String regionID = request.getParameter("regionID");
		if(eventType == null){
			params.resp.prop.put("param", "eventType");
			params.resp.sendResponse(response, getResponseData(params.resp, 5003));
			return;
		}
		if("".equals(eventType.trim())){
			params.resp.prop.put("param", "eventType");
			params.resp.sendResponse(response, getResponseData(params.resp, 5009));
			return;
		}
		
		Map filters = new HashMap();
		if(NmsUtil.isMSPCentral){
			if((selCustomerID != null) && !"-1".equals(selCustomerID)){
				filters.put("siteID", selCustomerID);
			}
			if((regionID != null) && !"-1".equals(regionID)){
				filters.put("probeID", regionID);
			}
		}
		
  		// dbUtil is the inherited database helper. Its ranked rows are sent unchanged as a JSON
  		// array.
  		List alarmsList = dbUtil.getTopAlarmsCount(eventType, filters);
  		params.resp.sendResponse(response, util.listToJSON(alarmsList));
	}
	
	/**
	 * 5. Returns the list of devices having the most events 
	 */
	public void getTopDevicesByEvents(APIRequestParams params, HttpServletRequest request, HttpServletResponse response)throws Exception{
		// Same validation and MSP filters as getTopDevicesByAlarms, but ranked by event count.
		String eventType = request.getParameter("eventType");
		String selCustomerID = request.getParameter("selCustomerID");
		String regionID = request.getParameter("regionID");
		if(eventType == null){
			params.resp.prop.put("param", "eventType");
			params.resp.sendResponse(response, getResponseData(params.resp, 5003));
			return;
		}
		if("".equals(eventType.trim())){
			params.resp.prop.put("param", "eventType");
			params.resp.sendResponse(response, getResponseData(params.resp, 5009));
			return;
		}
		Map filters = new HashMap();
		if(NmsUtil.isMSPCentral){
			if((selCustomerID != null) && !"-1".equals(selCustomerID)){
				filters.put("siteID", selCustomerID);
			}
			if((regionID != null) && !"-1".equals(regionID)){
				filters.put("probeID", regionID);
			}
		}
  		List alarmsList = dbUtil.getTopEventsCount(eventType, filters);
  		params.resp.sendResponse(response, util.listToJSON(alarmsList));
	}

	/**
	 * To store the currently selected Probe Details, for Alert Pop ups
	 */
	public void setProbeIdForAlertPopup(APIRequestParams params, HttpServletRequest request, HttpServletResponse response) throws Exception {
		// The probe id must parse as a long, and it is kept in the caller's session as
		// eeSelectedProbeInUI for later alert pop-up requests.
		long probeId = Long.parseLong(request.getParameter("probeId"));
		HttpSession session = request.getSession();
		if (session != null) {
			session.setAttribute("eeSelectedProbeInUI", probeId);
			params.resp.sendResponse(response, params.resp.generateResponse("Successfully updated the selected probe"));
		} else {
			params.resp.sendResponse(response, params.resp.generateResponse("Failed to update the selected probe"));
		}
	}

	
	/**
	 * 	Add an event to OpManager Server
	 */	
	private int addEvent(APIRequestParams params, HttpServletRequest request)throws Exception{
	  				       
		String source = request.getParameter("source");
		// severity must be present and an integer. eventTime defaults to the current time and
		// pollID to -1 when absent.
		int severity = Integer.parseInt(request.getParameter("severity"));
		String message = request.getParameter("message");
		String alarmCode = request.getParameter("alarmCode");
		String entity = request.getParameter("entity");
		String eventType = request.getParameter("eventType");
		long eventTime = request.getParameter("eventTime") != null ? Long.parseLong(request.getParameter("eventTime")): System.currentTimeMillis();
		String operation = request.getParameter("operation");
		long pollID = request.getParameter("pollID") != null ? Long.parseLong(request.getParameter("pollID")): -1; 
		
	
		// Requests under the /apmplugin URI are treated as APM alarms. On probe servers their
		// source gets "." plus the probe key appended so it matches the probe's device naming.
		boolean isAPMAlarm = request.getRequestURI().startsWith("/apmplugin");
		if(isAPMAlarm && NmsUtil.isProbe){
			source = source+"."+NmsUtil.getProbeKey();
		}
		// A delete removes the alert under the "APM" category before any device lookup, and 0 is
		// returned.
		if ("delete".equals(operation)) {
			EventMgr.getFaultMgr().deleteAlert(entity, "APM");
			return 0;
		}
		String displayName = null;
		String category = null;
		// An APM alarm for a device with no display name is refused with 5051 (device does not
		// exist) unless the syncAlarmsFromAPM setting is "true". In that case the raw source is
		// used as its name.
		if(isAPMAlarm){
			displayName = OpManagerDBUtil.getInstance().getDisplayNameIfAvailable(source);
			category = "APM";
			if(displayName == null)
			{
				boolean allAPMAlarmCheck =Boolean.parseBoolean((String)OpManagerServerUtil.systemSettingsProps.get("syncAlarmsFromAPM"));
				if(!allAPMAlarmCheck)
				{
					params.resp.prop.put("deviceName", source);
					return 5051;
				}
				else
					 displayName=source;
			}
		}else{
			// A non-APM source missing from the device cache is still accepted, as an "External
			// Object" whose display name is the source itself.
			DeviceCache devCache =DeviceCacheHandler.getInstance().getDevice(source);
			if(devCache ==null){
				displayName = source; 
				category = "External Object";
			}else{
				displayName = devCache.getDisplayName();
				category = devCache.getCategory();
			}
		}
		// 3000 tells the public addEvent to send the event success message.
		OpManagerServerUtil.generateEvent(source, severity, entity, category, message, alarmCode, displayName, eventType, eventTime,pollID);
		return 3000;
	}
	
	
	/**
	 * 1. Lists the alarms details based on the filters 
	 */	
	public void listAlarms(APIRequestParams params, HttpServletRequest request, HttpServletResponse response)throws Exception{
		// 0 means getAlarms already wrote the reply. Only error codes are converted here.
		int respCode = getAlarms(params, request, response);
	    	if(respCode != 0){
	    		params.resp.sendResponse(response, getResponseData(params.resp, respCode));
	    	}
	    	return;
	}
	/**
	 * Lists the entity and source of every Alert row, optionally narrowed to one device and, on
	 * MSP central, to one customer site and region.
	 */
	public void fetchAlarmEntities(APIRequestParams params, HttpServletRequest request, HttpServletResponse response) throws Exception{
		String deviceName = request.getParameter("deviceName");

		String selCustomerID = request.getParameter("selCustomerID");
		String regionID = request.getParameter("regionID");

		SelectQuery alertQry = new SelectQueryImpl(new Table("Alert"));
		alertQry.addSelectColumn(new Column("Alert","*"));

		Criteria criteria = null;
		// The ManagedObject join on SOURCE = NAME is added only on MSP central with a customer id
		// that is not "-1". The region criterion is added unless regionID is "-1".
		if(NmsUtil.isMSPCentral && (selCustomerID != null) && !"-1".equals(selCustomerID)){
			alertQry.addJoin(new Join("Alert", "ManagedObject", new String[]{"SOURCE"}, new String[] {"NAME"}, 2));
			criteria = new Criteria(Column.getColumn("ManagedObject","SITEID"), selCustomerID, 0);
			if(!"-1".equals(regionID)){
				criteria = criteria.and(new Criteria(Column.getColumn("ManagedObject","PROBEID"), regionID, 0));
			}
		}

		// A deviceName criterion on Alert.SOURCE is combined with the site criteria when those
		// exist, or becomes the only criterion.
		if (deviceName != null) {
			if (criteria != null) {
				criteria = criteria.and(new Criteria(Column.getColumn("Alert","SOURCE"), deviceName, 0));
			} else {
				criteria = new Criteria(Column.getColumn("Alert","SOURCE"), deviceName, 0);
			}
		}
		
		if(criteria!=null) {
			alertQry.setCriteria(criteria);
		}

		DataObject dObj = DataAccess.get(alertQry);
		List<HashMap<String,String>> alertList = new ArrayList<>();
		Iterator it = dObj.getRows("Alert");
		// Each Alert row is reduced to its ENTITY and SOURCE columns for the reply.
		while(it.hasNext()){
			HashMap<String,String> resp = new HashMap<>();
			Row respRow = (Row)it.next();
			resp.put("entity", respRow.getString("ENTITY"));
			resp.put("source", respRow.getString("SOURCE"));
			alertList.add(resp);
		}
		params.resp.sendResponse(response, APIUtil.getInstance().listToJSON(alertList));
	}
	
	/**
	 * Builds one filters map from about thirty optional parameters and passes it to AlarmApiUtil.
	 * The map is returned either as a paged map with counts (isFluidic) or as a plain list. It
	 * returns an error code when validation fails and 0 once it has written the reply itself.
	 */
	private int getAlarms(APIRequestParams params, HttpServletRequest request, HttpServletResponse response) throws Exception {
		String deviceName = request.getParameter("deviceName");
		String severity = request.getParameter("severity");
		String category = request.getParameter("category");
		String period = request.getParameter("period");
		String entity = request.getParameter("entity");
		String alarmCode = request.getParameter("alarmCode");
		String eventType = request.getParameter("eventType");
    	String alertType = request.getParameter("alertType");
    	String fromTime = request.getParameter("fromTime");
    	String toTime = request.getParameter("toTime");
    	String isFromIPSLA = request.getParameter("isFromIPSLA");
    	String monitorType = request.getParameter("monitorType");
		String selCustomerID = request.getParameter("selCustomerID");
		String regionID = request.getParameter("regionID");
		String urlName= request.getParameter("urlName");
		String policyName = request.getParameter("policyName");
		String groupID = request.getParameter("groupID");
		String businessViewID = request.getParameter("businessViewID");
		String ipslaProbeID = null;
		// The IPSLA probe id is read only when isFromIPSLA is "true" and monitorType starts with
		// "IPSLA".
		if("true".equals(isFromIPSLA) && (monitorType != null) && monitorType.startsWith("IPSLA")) {
			ipslaProbeID = request.getParameter("probeId");
		}
		
		String limit = request.getParameter("limit");
		String pageNumber = request.getParameter("pageNumber");
		String isAcknowledge = request.getParameter("isAcknowledge");
		 String page = request.getParameter("page");
		 String rows = request.getParameter("rows");
		String isNotes = request.getParameter("isNotes");
		
		// alertType, when given, must match the listed view names as a whole (matches anchors the
		// pattern). Otherwise 5009 is returned naming alertType.
		if((alertType != null) && (!alertType.matches("ActiveAlarms||EventLogAlarms||SyslogAlarms||TrapAlarms||NCMAlarms||NFAAlarms||WebAlarms||FWAAlarms||StorageAlarms||CorrelatedAlarms||APMAlarms||Server||Network||Virtualization"))){
			params.resp.prop.put("param", "alertType");
			return 5009;
		}

    	Map filters = new HashMap();
    	
    	// For Grid and Colored views, the selected custom fields list is flattened to a compact
    	// comma list, so [cf1, cf2] becomes "cf1,cf2".
    	if("Grid".equals(request.getParameter("alarmView")) || "Colored".equals(request.getParameter("alarmView"))) {
    		   ArrayList<String> selectedCFs = AlarmApiUtil.getInstance().getSelectedCFs(request);
				if(selectedCFs.size()>0) {
					filters.put("selectedCFs",selectedCFs.toString().replace("[", "").replace("]", "").replace(" ", "")) ;
				}
    	}
    	
    	// On MSP central a customer id other than "-1" is passed as selCustomerID.
    	if(NmsUtil.isMSPCentral && ((selCustomerID != null) && !"-1".equals(selCustomerID))){
			filters.put("selCustomerID",selCustomerID);
		}
    	
    	if(deviceName != null){
    		String[] deviceProp = OpManagerDBUtil.getInstance().getDeviceProps(deviceName); 
    		// An unknown device is refused with 5051. It is accepted anyway for the URL category
    		// or when fromNFA, fromFWA or isVirtualEntity is "true"; then deviceName is still
    		// filtered and fromNFA is passed along.
    		if((deviceProp == null) && (!"URL".equalsIgnoreCase(category)) && (!"true".equals(request.getParameter("fromNFA"))) && (!"true".equals(request.getParameter("fromFWA"))) && (!"true".equals(request.getParameter("isVirtualEntity"))))
			{
				params.resp.prop.put("deviceName", deviceName);
				return 5051;
			}
    		else if((deviceProp == null) && ("URL".equalsIgnoreCase(category) || "true".equals(request.getParameter("fromNFA")) || "true".equals(request.getParameter("fromFWA")) || "true".equals(request.getParameter("isVirtualEntity"))))
			{
				filters.put("deviceName", deviceName);
                filters.put("fromNFA", request.getParameter("fromNFA"));
			}else if("true".equals(request.getParameter("showHWAlarms"))){
				filters.put("deviceName", deviceName);
				filters.put("eventType", "Hardware");
			}
			else
			{
    		filters.put("deviceName", deviceName);
			}
   	}
    	 
    	
        // Rules come from the "rules" array of the first filters parameter parsed as JSON. A parse
        // failure is printed and leaves the list empty, and an empty list adds no rulesList
        // filter.
        JSONArray rulesList = new JSONArray();
        String reqParamsVal[] = request.getParameterValues("filters");
        if(reqParamsVal != null){
            try {
            	JSONObject obj = new JSONObject(reqParamsVal[0]);
            	rulesList = obj.getJSONArray("rules");
            } catch(Exception ex) {
            	ex.printStackTrace();
            }
        }
        
        if (rulesList != null && rulesList.length()!=0 ) {
        	filters.put("rulesList",rulesList);
        }
    	
    	// A period takes precedence. Otherwise a full fromTime/toTime pair is checked: a bad end
    	// returns 5009 and a reversed range returns 5136, and both ends are stored as epoch
    	// milliseconds.
    	if(period != null){
    		Properties timeprop = util.getTimeForGraph(period);	
    		String startTime = timeprop.getProperty("startTime");
			String endTime = timeprop.getProperty("endTime");
    		filters.put("fromTime", startTime);
    		filters.put("toTime", endTime);
    	}else if(fromTime != null && toTime != null){
    		Date fromDate = util.getDate(fromTime);
			if(fromDate == null){
				params.resp.prop.put("param", "fromTime");
				return 5009;
			}
			Date toDate =  util.getDate(toTime);
			if(toDate == null){
				params.resp.prop.put("param", "toTime");
				return 5009;
			}
			if(toDate.before(fromDate)){
				return 5136;
			}
			filters.put("toTime", Long.toString(toDate.getTime()));
			filters.put("fromTime",Long.toString(fromDate.getTime()));
    	}
    	
		if(businessViewID != null){
			filters.put("businessViewID",businessViewID);
			
		}
		if(groupID != null){
			filters.put("groupID",groupID);
			
		}
		if(isAcknowledge != null){
			filters.put("isAcknowledge",isAcknowledge);
			
		}
		if(policyName != null){
			filters.put("policyName",policyName);
			
		}
    	
		if(severity != null){
    		filters.put("severity", severity);
    	}
    	
    	if(category != null){
    		filters.put("category", category);
    	}
    	
    	if(entity != null){
    		filters.put("entity", entity);
    	}
    	
    	if(alarmCode != null){
    		filters.put("alarmCode", alarmCode);
    	}
    	
    	if(eventType != null){
    		filters.put("eventType", eventType);
    	}
    	
    	if(alertType != null){
    		filters.put("viewId", alertType);
    	}


		// limit and pageNumber are kept only when they parse as integers. rows and page are
		// applied afterwards and replace them, so limit=50&rows=20 leaves limit "20".
		if((limit != null) && isValidInteger(limit)){
			filters.put("limit", limit);
		}

		if((pageNumber != null) && isValidInteger(pageNumber)){
			filters.put("pageNumber", pageNumber);
		}
		if((rows != null) && isValidInteger(rows)){
			filters.put("limit", rows);
		}
		if((page != null) && isValidInteger(page)){
			filters.put("pageNumber", page);
		}

    	String sortByColumn = request.getParameter("sortByColumn");
    	if(sortByColumn != null ){
    		filters.put("sortByColumn", sortByColumn);		
    	}
    	
    	String  sortByType = request.getParameter("sortByType");
    	if(sortByType != null){
    		filters.put("sortByType", sortByType);
    	}
    	
    	// Any value of isNotes, even "false", turns the notes filter on as "true".
    	if(isNotes != null){
    		filters.put("isNotes", "true");
    	}
    	
    	// On server role 1, probeName is accepted only when it is one of the known probe names.
    	if(NmsUtil.getServerRole() == 1){
        	String probeName = request.getParameter("probeName");
    		List probeNames  = OpmeeHandler.getInstance().getAllProbeNames();
    		if(probeName != null && probeNames.contains(probeName)){
    			filters.put("probeName", probeName);
    		}
    	}
    	
    	// On MSP central a region other than "-1" is converted to its probe name. That name
    	// replaces any probeName set just above.
    	if(NmsUtil.isMSPCentral){
    		if(!"-1".equals(regionID)){
		    	String probeName = OpmeeHandler.getInstance().getProbeName(regionID);
				if(probeName != null){
					filters.put("probeName", probeName);
				}
    		}
    	}

    	// WebAlarms views are per user, so the apiKey owner's USERID is added.
    	if(alertType != null){
	    	if(alertType.equals("WebAlarms")){
	    		String userId = util.getUserDetailsForKey(request.getParameter("apiKey")).getProperty("USERID");
	    		filters.put("userID", userId);
	    	}
    	}
		// As in listEvents, a reporting server filters by collector unless collOpt is exactly
		// "-1".
		if(NFAEEUtil.getInstance().isReportingServer() && (!"-1".equals(request.getParameter("collOpt"))))
		{
			filters.put("nfaCollID",request.getParameter("collOpt"));
		}
		  
		// URL alarms are matched by custom ENTITY criteria carrying ? placeholders. When the URL's
		// statistics PolledData exists, three placeholders are used and its poll id is passed as
		// pollID; otherwise a single placeholder is used. urlName travels with both forms.
		if(urlName != null) {
			PollAPI pollApi= (PollAPI)NmsUtil.getAPI("PollAPI");
			// The key joins "stat", the lower-cased trimmed URL and a fixed OID string with tabs,
			// which is how the URL's PolledData is addressed in PollAPI.
			String pollDataKey = "stat"+"\t"+urlName.toLowerCase().trim()+"\t"+"2.2.1.16";
			PolledData pd = pollApi.getPolledData(pollDataKey);
			if(pd != null) {
				String pollid = String.valueOf(pd.getId());
				filters.put("customCriteria"," ENTITY = ?  or ENTITY = ? or ENTITY = ? ");
				filters.put("isPdNull", "false");
				filters.put("pollID", pollid);
				filters.put("urlName", urlName);
			}
			else {
				filters.put("customCriteria"," ENTITY = ? ");
				filters.put("urlName", urlName);
			}
		}
		
		// A non-empty IPSLA probe id adds an ENTITY LIKE criterion together with monitorType and
		// the probe id.
		if((ipslaProbeID != null) && !"".equals(ipslaProbeID)) {
			filters.put("customIPSLACriteria"," ENTITY like ? ");
			filters.put("monitorType", monitorType);
			filters.put("ipslaProbeID", ipslaProbeID);
		}
		
		String sdpRequest = request.getParameter("sdpRequest");
		 if(sdpRequest != null && sdpRequest.equalsIgnoreCase("true")){
		    	filters.put("sdpRequest",sdpRequest);
		 }
		 
		// limitVal and pageVal read back the validated filters, with -1 meaning the parameter was
		// not given.
		if(request.getParameter("isFluidic")!=null) {
			int limitVal = filters.get("limit") == null ? -1 : Integer.parseInt(filters.get("limit")+"");
    		int pageVal = filters.get("pageNumber") == null ? -1 : Integer.parseInt(filters.get("pageNumber")+"");
    		// The paged map and the total row count are two separate queries over the same
    		// filters.
    		Map toRet = AlarmApiUtil.getInstance().getAlertDetails(filters);
			int rowCount = AlarmApiUtil.getInstance().getTotalAlarms(filters);
			// Paging fields are added only when a limit was given. total is the page count,
			// rounded up: 45 rows with limit 20 gives 45 % 20 = 5, so 45 / 20 + 1 = 3 pages. A
			// limit of 0 gives total 0 and pageLength equal to rowCount.
			if(limitVal != -1)
			{
    			int total=0;
    			int	pageLength = limitVal;
    			if (pageLength > 0)
    				total = rowCount % pageLength == 0 ? rowCount / pageLength
    				: rowCount / pageLength + 1;
    			else
    				pageLength = rowCount;
    			toRet.put("page", pageVal);
    			toRet.put("total", total);
    			toRet.put("pageLength", pageLength);
    			toRet.put("records",rowCount);
			}
    		toRet.put("rowCount", rowCount);
    		// This call removes isAcknowledge from filters while adding the count summaries.
    		setListAlarmDialDetails(filters,toRet);
    		// Clients other than the web client get the rows under the key List instead of rows.
    		if(request.getParameter("isWebclient")==null){
    			toRet.put("List", toRet.remove("rows"));
    		}
        	params.resp.sendResponse(response, util.mapToJSON(toRet));		
		}else {
			// Without isFluidic an empty result is answered with a not-found message object rather
			// than an empty array.
			List alarmList = AlarmApiUtil.getInstance().getAlarms(filters);
			if(alarmList.isEmpty()){
				JSONObject json = new JSONObject();
				json.put("message", NmsUtil.GetString("webclient.api.listalarms.notfound"));
				params.resp.sendResponse(response, json.toString());
			}else {
				params.resp.sendResponse(response, APIUtil.getInstance().listToJSON(alarmList));
			}
		}

		
		// 0 tells listAlarms that the reply has already been written.
		return 0;
	}

    /**
     * Adds three count summaries to the paged reply: counts by category and severity under
     * Details, counts by severity alone, and acknowledged versus unacknowledged totals.
     */
    private void setListAlarmDialDetails(Map filters, Map toRet) {
		HashMap map = AlarmApiUtil.getInstance().getAlarmCountFilter(filters,"Alert.CATEGORY,Alert.SEVERITY");
    	toRet.put("Details", map);
		toRet.put("severityVsCount", AlarmApiUtil.getInstance().getAlarmCountFilter(filters,"Alert.SEVERITY"));    		
		// isAcknowledge is removed from the caller's filters map so both acknowledged and
		// unacknowledged counts are computed. The map stays changed after this method returns.
		filters.remove("isAcknowledge");
    	HashMap ackProp = AlarmApiUtil.getInstance().getAckAndUnAcknowlegeCount(filters);
    	// Both Acknowledge and Unacknowledge entries must be present in the returned map, because
    	// toString is called on each.
    	toRet.put("Acknowledge", ackProp.get("Acknowledge").toString());
		toRet.put("Unacknowledge", ackProp.get("Unacknowledge").toString());
	}

	/**
	 * True only when Integer.parseInt accepts the string: "10" passes, while "ten", "" and
	 * "3000000000" (beyond int range) return false.
	 */
	private boolean isValidInteger(String str){
    	try{
    		Integer.parseInt(str);
    		return true;
    	}catch(Exception ex){
    		return false;
    	}
    }
    
	/**
	 * 2. Exports alarms in the requested format
	 */	

    public void exportAlarms(APIRequestParams params, HttpServletRequest request, HttpServletResponse response)throws Exception{
    	// Only alarmId is accepted here: null answers 5003. Every comma-separated entity it
    	// resolves to must have an alarm, or the reply is 5139.
    	String alarmid = request.getParameter("alarmId");
		if(alarmid == null){
			params.resp.prop.put("params", "alarmId");
			params.resp.sendResponse(response, getResponseData(params.resp, 5003));
			return;
		}
		String entity = null;
		entity = fmgr.getEntityForAlarm(alarmid.split(","));
    	  
		if(!AlarmApiUtil.getInstance().checkAlarmExists(entity.split(",")))
		{
	    		if(alarmid != null && !"".equals(alarmid))
	    		 params.resp.prop.put("entity", alarmid);
	    		else
	    		 params.resp.prop.put("entity", entity);
		    	params.resp.sendResponse(response, getResponseData(params.resp, 5139));
	    	return;
	    	}
		
    	// retType must be non-blank. It is passed to AlarmApiUtil.exportAlarms, and it decides
    	// which message pair is used for the reply.
    	String retType = request.getParameter("retType");

		if(retType == null || "".equals(retType.trim())){
			params.resp.prop.put("params", "retType");
			params.resp.sendResponse(response, getResponseData(params.resp, 5003));
			return;
		}
		
		Map<String,String> filters= new HashMap<String, String>();
		List<String> selectedCFs = new ArrayList<>();
		// Grid and Colored views export with their selected custom fields, both as a comma filter
		// and as the list handed to exportAlarms.
		if("Grid".equals(request.getParameter("alarmView")) || "Colored".equals(request.getParameter("alarmView"))){
			selectedCFs = AlarmApiUtil.getInstance().getSelectedCFs(request);
			if(selectedCFs.size()>0) {
				filters.put("selectedCFs",selectedCFs.toString().replace("[", "").replace("]", "").replace(" ", "")) ;
			}
		}
		// The entity filter holds the whole comma list, so the export covers every alarm resolved
		// from alarmId.
		filters.put("entity", entity);
		LinkedHashMap alarmDetails = AlarmApiUtil.getInstance().getAlertDetails(filters); 
		Vector alarmData = new Vector((List) alarmDetails.get("rows")); 
		// A return value of 0 means the export succeeded. EMAIL uses the mail sent or mail failure
		// messages, and every other retType uses the export messages.
		int success = AlarmApiUtil.getInstance().exportAlarms(alarmData,retType,response,request,selectedCFs);
		if(retType.equalsIgnoreCase("EMAIL")) {
			if(success == 0)
			{
				params.resp.sendResponse(response,params.resp.generateResponse(NmsUtil.GetString("webclient.general.mailsentsucc")));		
			}
			else
			{
				params.resp.sendResponse(response,params.resp.getErrorResponse(5000, NmsUtil.GetString("webclient.support.upload.mail.failure")));
			}
		}
		else 
		{
			if(success == 0)
			{
				params.resp.sendResponse(response,params.resp.generateResponse(NmsUtil.GetString("webclient.alarms.exportsuccess")));
			}
			else
			{
				params.resp.sendResponse(response,params.resp.getErrorResponse(5000,NmsUtil.GetString("webclient.alarms.exportfail")));
			}
		}
		return;
	}
    
    /**
	 * 2. send Alarm details to Email
	 */
    
    public void emailAlarms(APIRequestParams params, HttpServletRequest request, HttpServletResponse response)throws Exception{
    	String alarmid = request.getParameter("alarmId");
		// Follows the exportAlarms path without the alarmId null check. Only an EMAIL retType
		// produces a message from this method; for any other retType the reply is whatever
		// exportAlarms writes.
		String entity = null;
		entity = fmgr.getEntityForAlarm(alarmid.split(","));
    	  
		if(!AlarmApiUtil.getInstance().checkAlarmExists(entity.split(",")))
		{
	    		if(alarmid != null && !"".equals(alarmid))
	    		 params.resp.prop.put("entity", alarmid);
	    		else
	    		 params.resp.prop.put("entity", entity);
		    	params.resp.sendResponse(response, getResponseData(params.resp, 5139));
	    	return;
	    	}
		
    	String retType = request.getParameter("retType");

		if(retType == null || "".equals(retType.trim())){
			params.resp.prop.put("params", "retType");
			params.resp.sendResponse(response, getResponseData(params.resp, 5003));
			return;
		}
		
		Map<String,String> filters= new HashMap<String, String>();
		List<String> selectedCFs = new ArrayList<>();
		if("Grid".equals(request.getParameter("alarmView")) || "Colored".equals(request.getParameter("alarmView"))){
			selectedCFs = AlarmApiUtil.getInstance().getSelectedCFs(request);
			if(selectedCFs.size()>0) {
				filters.put("selectedCFs",selectedCFs.toString().replace("[", "").replace("]", "").replace(" ", "")) ;
			}
		}
		filters.put("entity", entity);
		LinkedHashMap alarmDetails = AlarmApiUtil.getInstance().getAlertDetails(filters);
		Vector alarmData = new Vector((List) alarmDetails.get("rows")); 
		int success = AlarmApiUtil.getInstance().exportAlarms(alarmData,retType,response, request,selectedCFs);
		if(retType.equalsIgnoreCase("EMAIL")) {
			if(success == 0)
			{
				params.resp.sendResponse(response,params.resp.generateResponse(NmsUtil.GetString("webclient.general.mailsentsucc")));		
			}
			else
			{
				params.resp.sendResponse(response,params.resp.getErrorResponse(5000, NmsUtil.GetString("webclient.support.upload.mail.failure")));
			}
		}
		return;
	}
    
	/**
	 * 3. Acknowledge an alarm in OpManager Server
	 */	

	public void acknowledgeAlarm(APIRequestParams params, HttpServletRequest request, HttpServletResponse response) throws Exception {
		// On an NFA collector server, a request carrying sendConf is passed to cstocollUpdater,
		// which takes over the reply. Other requests go through the local acknowledge path, and
		// only its error codes are converted here.
		if(NFAEEUtil.getInstance().isCollectorServer() && request.getParameter("sendConf")!=null) {
			Logger.getLogger(NFAEEUtil.class.getName()).log(Level.FINER, "From cs accessing acknowledgeAlarm");
			AlarmApiUtil.getInstance().cstocollUpdater(params, request, response);
		}else {
			int respCode = ackAndUnAckAlarm("Ack", params, request, response);
			if(respCode != 0){
				params.resp.sendResponse(response, getResponseData(params.resp, respCode));
			}
		}
	}


	/**
	 * 4. UnAcknowledge an alarm in OpManager Server
	 */	

	public void unAcknowledgeAlarm(APIRequestParams params, HttpServletRequest request, HttpServletResponse response) throws Exception {
		// Mirrors acknowledgeAlarm with the "UnAck" operation.
		if(NFAEEUtil.getInstance().isCollectorServer() && request.getParameter("sendConf")!=null){
			Logger.getLogger(NFAEEUtil.class.getName()).log(Level.INFO, "From cs accessing unAcknowledgeAlarm");
			AlarmApiUtil.getInstance().cstocollUpdater(params, request, response);
		}else {
			int respCode = ackAndUnAckAlarm("UnAck", params, request, response);
			if(respCode != 0) {
				params.resp.sendResponse(response, getResponseData(params.resp, respCode));
			}
		}
	}


	/**
	 * 	Acknowledge or unAcknowledge an alarm in OpManager Server
	 */


	private int ackAndUnAckAlarm(String operation, APIRequestParams params, HttpServletRequest request, HttpServletResponse response) throws Exception{


		String alarmid = request.getParameter("alarmId");
		String entity = request.getParameter("entity");

		// A non-empty alarmId overrides entity. Each comma-separated entity must have an alarm, or
		// 5139 names whichever identifier the caller used.
		if(alarmid != null && !"".equals(alarmid)){
			entity = null;
			entity = fmgr.getEntityForAlarm(alarmid.split(","));
		}

		if(!AlarmApiUtil.getInstance().checkAlarmExists(entity.split(",")))
		{
			if(alarmid != null && !"".equals(alarmid))
			{
				params.resp.prop.put("entity", alarmid);
				return 5139;
			}else
			{
				params.resp.prop.put("entity", entity);
				return 5139;
			}
		}
		String type = request.getParameter("type");
		// type=Multi hands the whole comma list to ackAndUnAckAlarms; the rest of this method
		// handles one entity.
		if(type!=null && type.equals("Multi")){
			return ackAndUnAckAlarms(operation, params, request, response);
		}

		String userName =  util.getUserDetailsForKey(request.getParameter("apiKey")).getProperty("USERNAME");

		// The entity is loaded again as seen by this user. Null or empty properties are also
		// answered with 5139.
		Properties returnProp = AlarmApiUtil.getInstance().getAlertProperties(userName, entity);

		if(returnProp == null || returnProp.size() == 0){

			if(alarmid != null && !"".equals(alarmid))
			{
				params.resp.prop.put("entity", alarmid);
				return 5139;
			}else
			{
				params.resp.prop.put("entity", entity);
				return 5139;
			}
		}			


		// Properties are customized and the message formatted before performOperation so the
		// operation receives the display-ready values.
		Properties customizedValue = AlarmApiUtil.getInstance().customizeTheProperties(userName, returnProp);

		AlarmApiUtil.getInstance().customizeAlarmMessage(customizedValue);

		// With isFluidic, performOperation is asked for a status string. "true" means success and
		// leads to an NFA relay plus a success message. Failure returns 5255 for Ack and 5252 for
		// UnAck.
		if(request.getParameter("isFluidic")!=null) {
			String status=AlarmApiUtil.getInstance().performOperation(entity, operation, userName, customizedValue,"true");
			if(operation.equalsIgnoreCase("Ack")) {
				if(status.equalsIgnoreCase("true")) {
					// For NFA alarms, the operation numbers 39 (Ack) and 40 (UnAck) and their
					// registration names are forwarded. handleNFAAlarm treats 40 specially by
					// recording "Unacknowledge" as who.
					if(AlarmApiUtil.getInstance().isNfaAlarm(entity)!=null) {
						handleNFAAlarm(request,entity,null,userName,39,"ALS_PICKUP_ALERT");
					}
					params.resp.sendResponse(response,params.resp.generateResponse(NmsUtil.GetString("webclient.fault.alarm.acknowledge.status.success")));		
				}
				else
				{
					return 5255;
				}
			}
			else {
				if(status.equalsIgnoreCase("true")) {
					if(AlarmApiUtil.getInstance().isNfaAlarm(entity)!=null) {
						handleNFAAlarm(request,entity,null,userName,40,"ALS_UNPICK_ALERT");
					}
					params.resp.sendResponse(response,params.resp.generateResponse(NmsUtil.GetString("webclient.fault.alarm.unacknowledge.status.success")));		
				}
				else
				{
					return 5252;
				}
			}
		}else {
			// Without isFluidic, the returned message becomes operationStatus. The alarm is then
			// reloaded so the reply shows its state after the operation.
			String message = AlarmApiUtil.getInstance().performOperation(entity, operation, userName, customizedValue,null);
			returnProp = AlarmApiUtil.getInstance().getAlertProperties(userName, entity);
			customizedValue = AlarmApiUtil.getInstance().customizeTheProperties(userName, returnProp);		
			AlarmApiUtil.getInstance().customizeAlarmMessage(customizedValue);
			params.resp.prop.put("operationStatus", message);

			// Display-only fields are dropped, and ALARMCODE and EVENTTYPE are renamed to
			// camel-case keys before alarmOperationsResponse renders the reply.
			returnProp.remove("strCreateTime");
			returnProp.remove("groupName");
			returnProp.remove("stringpreviousseverity");
			returnProp.remove("strModTime");
			returnProp.setProperty("alarmCode", returnProp.getProperty("ALARMCODE"));
			returnProp.setProperty("eventType", returnProp.getProperty("EVENTTYPE"));
			returnProp.remove("owner");
			returnProp.remove("ALARMCODE");
			returnProp.remove("EVENTTYPE");
			params.resp.prop.put("alarmProp", returnProp);
			params.resp.alarmOperationsResponse(params, request, response);
		}
    	
    	return 0;
    }
	
	/**
     *  Clear an alarm in OpManager Server
     */
	public void clearAlarm(APIRequestParams params, HttpServletRequest request, HttpServletResponse response)throws Exception{
		// Collector servers pass sendConf requests to cstocollUpdater. Otherwise errors from the
		// clear path are answered only when multiProbe is not "true", so multi-probe callers get
		// no error body.
		if(NFAEEUtil.getInstance().isCollectorServer() && request.getParameter("sendConf")!=null){
			Logger.getLogger(NFAEEUtil.class.getName()).log(Level.INFO, "From cs accessing clearAlarm");
			AlarmApiUtil.getInstance().cstocollUpdater(params, request, response);
		}else {
			int respCode = clearDeleteAlarm("Clear", params, request, response);
			if((respCode != 0) && !"true".equals(request.getParameter("multiProbe"))){
				params.resp.sendResponse(response, getResponseData(params.resp, respCode));
			}
		}
	}

	/**
     *  Delete an alarm in OpManager Server
     */
	public void deleteAlarm(APIRequestParams params, HttpServletRequest request, HttpServletResponse response)throws Exception{
		if(NFAEEUtil.getInstance().isCollectorServer() && request.getParameter("sendConf")!=null){
			Logger.getLogger(NFAEEUtil.class.getName()).log(Level.INFO, "From cs accessing deleteAlarm");
			AlarmApiUtil.getInstance().cstocollUpdater(params, request, response);
		}
		else
		{
			// The per-request user Properties must hold a Boolean isUserAuthorized, because it is
			// unboxed directly. Unauthorized callers get 5050, which is suppressed for multiProbe
			// requests.
			Properties userProps = (Properties)APIThreadLocal.get();
			boolean isUserAuthorized = (Boolean)userProps.get("isUserAuthorized");
			if(isUserAuthorized == false){	
				params.resp.prop.put("params", "name");
				if(!"true".equals(request.getParameter("multiProbe"))){
					params.resp.sendResponse(response, getResponseData(params.resp, 5050));
				}
				return;
			}
			int respCode = clearDeleteAlarm("Delete", params, request, response);
			if((respCode != 0) && !"true".equals(request.getParameter("multiProbe"))){
				params.resp.sendResponse(response, getResponseData(params.resp, respCode));
			}
        }
    }

	private int clearDeleteAlarm(String operation, APIRequestParams params, HttpServletRequest request, HttpServletResponse response) throws Exception{

		String alarmid = request.getParameter("alarmId");
		String entity = request.getParameter("entity");
		String probeId = request.getParameter("eeProbeID");

		if ((entity != null && !"".equals(entity)) &&  (probeId != null && !"".equals(probeId))) {
           alarmid = null; //If entity and probeID are passed, the entity is used instead of the alarm id
       }

		// The existence check runs on each comma-separated entity, and failure returns 5139 naming
		// the identifier the caller supplied.
		if(alarmid != null && !"".equals(alarmid)){
			entity = null;
			entity = fmgr.getEntityForAlarm(alarmid.split(","));
		}

		if(!AlarmApiUtil.getInstance().checkAlarmExists(entity.split(",")))
		{
			if(alarmid != null && !"".equals(alarmid))
			{
				params.resp.prop.put("entity", alarmid);
				return 5139;
			}else
			{
				params.resp.prop.put("entity", entity);
				return 5139;
			}
		}
		String type = request.getParameter("type");

		// Recommendations for the entity are deleted before the Multi hand-off and before the
		// operation runs, so they are gone even when the clear or delete then fails.
		if(("Clear".equals(operation)) || ("Delete".equals(operation))){
			RecommendationUtil.getInstance().deleteRecommendations(entity);
		}

		if(type!=null && type.equals("Multi")){
			return clearDeleteAlarms(operation, params, request, response);
		}

		String userName =  util.getUserDetailsForKey(request.getParameter("apiKey")).getProperty("USERNAME");

		Properties alarmProp = AlarmApiUtil.getInstance().getAlertProperties(userName, entity);

		if(alarmProp == null || alarmProp.size() == 0){
			if(alarmid != null && !"".equals(alarmid))
			{
				params.resp.prop.put("entity", alarmid);
				return 5139;
			}else
			{
				params.resp.prop.put("entity", entity);
				return 5139;
			}
		}			

		AlarmApiUtil.getInstance().customizeTheProperties(userName, alarmProp);

		OpManagerDBUtil.getInstance();
		// isDeviceAvailable is added before customizeAlarmMessage, so the message step can see it.
		alarmProp.put("isDeviceAvailable", OpManagerDBUtil.getMoIDForEntity(entity) != null);

		AlarmApiUtil.getInstance().customizeAlarmMessage(alarmProp);
		// With isFluidic, the status string "true" means success. NFA alarms are relayed with 37
		// for Clear and 38 for Delete, and the success message is skipped for multiProbe. Failures
		// return 5253 for Clear and 5254 for Delete.
		if(request.getParameter("isFluidic")!=null) {
			String status=AlarmApiUtil.getInstance().performOperation(entity, operation, userName, alarmProp,"true");
			// The two MailServerMonitor entities also get the operation result pushed into their
			// monitor state, on both the fluidic and non-fluidic paths.
			if("MailServerMonitor_Down".equals(entity) || "MailServerMonitor_Delay".equals(entity)){
				MailServerMonitor.getInstance().updateAlertProperties(entity, status);
			}
			Logger.getLogger(NFAEEUtil.class.getName()).log(Level.INFO,"entity :"+entity+"  operation:"+operation+" status:"+status);
			if(operation.equalsIgnoreCase("Clear")) {
				if(status.equalsIgnoreCase("true")) {
					if(AlarmApiUtil.getInstance().isNfaAlarm(entity)!=null) {
						handleNFAAlarm(request,entity,null,userName,37,"ALS_CLEAR_ALERT");
					}
					if(!"true".equals(request.getParameter("multiProbe"))){
						params.resp.sendResponse(response,params.resp.generateResponse(NmsUtil.GetString("webclient.fault.alarm.clear.status.success")));		
					}
				}
				else
				{
					return 5253;
				}
			}
			else {
				if(status.equalsIgnoreCase("true")) {
					if(AlarmApiUtil.getInstance().isNfaAlarm(entity)!=null) {
						handleNFAAlarm(request,entity,null,userName,38,"ALS_DELETE_ALERT");
					}
					if(!"true".equals(request.getParameter("multiProbe"))){
						params.resp.sendResponse(response,params.resp.generateResponse(NmsUtil.GetString("webclient.fault.alarm.delete.status.success")));		
					}
				}
				else
				{
					return 5254;
				}
			}
		}else {
			String message = AlarmApiUtil.getInstance().performOperation(entity, operation, userName, alarmProp,null);
			if("MailServerMonitor_Down".equals(entity) || "MailServerMonitor_Delay".equals(entity)){
				MailServerMonitor.getInstance().updateAlertProperties(entity, message);
			}

			// After a Clear the alarm still exists, so it is reloaded and given a numeric status
			// from its severity name. After a Delete it is not reloaded, because nothing remains
			// to show.
			if(!operation.equals("Delete")) {
				alarmProp = AlarmApiUtil.getInstance().getAlertProperties(userName, entity);
				if(alarmProp != null && alarmProp.size() > 0) {
					AlarmApiUtil.getInstance().customizeTheProperties(userName, alarmProp);
					int status = SeverityInfo.getInstance().getValue(alarmProp.getProperty("stringseverity"));
					alarmProp.setProperty("status", String.valueOf(status));
				}
			}
			params.resp.prop.put("operationStatus", message);

			// A Clear reply carries the reshaped alarm properties. EVENTTYPE is renamed only when
			// present, unlike the acknowledge path. A Delete reply carries only the operation
			// status.
			if(operation.equals("Clear")) {
				params.resp.prop.put("operationStatus", message);

				alarmProp.remove("strCreateTime");
				alarmProp.remove("groupName");
				alarmProp.remove("stringpreviousseverity");
				alarmProp.remove("strModTime");
				alarmProp.setProperty("alarmCode", alarmProp.getProperty("ALARMCODE"));
				if(alarmProp.getProperty("EVENTTYPE") != null)
					alarmProp.setProperty("eventType", alarmProp.getProperty("EVENTTYPE"));
				alarmProp.remove("owner");
				alarmProp.remove("ALARMCODE");
				alarmProp.remove("EVENTTYPE");
				params.resp.prop.put("alarmProp", alarmProp);
				params.resp.alarmOperationsResponse(params, request, response);
			}
			if(operation.equals("Delete")) {			
				params.resp.alarmOperationsResponse(params, request, response);
			}
		}

    	return 0;
    }
    
    /**
	 * 3. Update notes for an alarm
	 */
    public void updateAlarmNote(APIRequestParams params, HttpServletRequest request, HttpServletResponse response)throws Exception{
    	// Collector servers pass sendConf requests to cstoCollUpdaterForNotes. Otherwise the note
    	// is rewritten with the caller's user name as author.
    	if(NFAEEUtil.getInstance().isCollectorServer() && request.getParameter("sendConf")!=null) {
			Logger.getLogger(NFAEEUtil.class.getName()).log(Level.INFO, "From cs accessing updateAlarmNote");
			AlarmNotesHandler.getInstance().cstoCollUpdaterForNotes(request);
		}else {
    	String selectedNoteID = request.getParameter("noteID");
    	String notes = request.getParameter("notes");	
    		
		Properties userProps = (Properties)APIThreadLocal.get();
    	
    	  Properties noteProps=new Properties();
    	  noteProps.setProperty("noteID", selectedNoteID);
    	  noteProps.setProperty("notes", notes);
    	  noteProps.setProperty("who", userProps.getProperty("USERNAME"));
    	  // noteID must parse as a long once the update succeeds, since it is used to find the
    	  // note's entity. NFA alarms are relayed with operation 3010.
    	  if(AlarmNotesHandler.getInstance().updateNote(noteProps)){
    		  String entity = AlarmNotesHandler.getInstance().getEntityForNoteID(Long.parseLong(selectedNoteID));
    	    	if(AlarmApiUtil.getInstance().isNfaAlarm(entity)!= null)
    	    	{
    	    		AlarmNotesHandler.getInstance().handleNFAAlarmNotes(request,entity, null, noteProps,3010,"ALS_UPDATE_NOTES");
    	    	}
    		params.resp.sendResponse(response,params.resp.generateResponse(NmsUtil.GetString("opmee.alarm.notes.update.success")));		
    	  }else{
    		  params.resp.sendResponse(response,params.resp.getErrorResponse(5000, NmsUtil.GetString("webclient.alarm.notes.update.failure")));
    	  }
    	}
    	return;
    }
    
    
    /**
	 * 2. Delete a specific notes for an alarm
	 */
    public void deleteAlarmNote(APIRequestParams params, HttpServletRequest request, HttpServletResponse response)throws Exception{
    	// The note's entity is read before the note is deleted, so it is still known for the NFA
    	// relay (operation 3011) after a successful delete. noteID must parse as a long.
    	if(NFAEEUtil.getInstance().isCollectorServer() && request.getParameter("sendConf")!=null) {
			Logger.getLogger(NFAEEUtil.class.getName()).log(Level.INFO, "From cs accessing deleteAlarmNote");
			AlarmNotesHandler.getInstance().cstoCollUpdaterForNotes(request);
		}else {
    	String selectedNoteID = request.getParameter("noteID");
		Properties userProps = (Properties)APIThreadLocal.get();
		String entity = AlarmNotesHandler.getInstance().getEntityForNoteID(Long.parseLong(selectedNoteID));
    	
    	
   	  if(AlarmNotesHandler.getInstance().deleteNote(Long.parseLong(selectedNoteID))){
    	    if(AlarmApiUtil.getInstance().isNfaAlarm(entity)!= null)
    	    {
    	    	Properties noteProps = new Properties();
    			noteProps.setProperty("noteID", selectedNoteID);
    			noteProps.setProperty("who", userProps.getProperty("USERNAME"));
    	    	AlarmNotesHandler.getInstance().handleNFAAlarmNotes(request,entity, null, noteProps,3011,"ALS_DELETE_NOTES");
    	    }
  		  params.resp.sendResponse(response,params.resp.generateResponse(NmsUtil.GetString("webclient.alarm.notes.delete.success")));		
    	  }else{
    		  params.resp.sendResponse(response,params.resp.getErrorResponse(5000, NmsUtil.GetString("webclient.alarm.notes.delete.failure")));
    	  }
    	}
    	return;
    }

	/**
	 * 1. Add notes for an alarm
	 */
	public void addNotes(APIRequestParams params, HttpServletRequest request, HttpServletResponse response) throws Exception {
		if(NFAEEUtil.getInstance().isCollectorServer() && request.getParameter("sendConf")!=null) {
			Logger.getLogger(NFAEEUtil.class.getName()).log(Level.INFO, "From cs accessing addNotes");
			AlarmNotesHandler.getInstance().cstoCollUpdaterForNotes(request);
		}else {
			String alarmid = request.getParameter("alarmId");
			String entity = request.getParameter("entity");

			// A non-empty alarmId overrides entity, and the resolved value may be a comma list
			// that addMultipleNote splits.
			if (alarmid != null && !"".equals(alarmid)) {
				entity = null;
				entity = fmgr.getEntityForAlarm(alarmid.split(","));
			}

			String notes = request.getParameter("notes");

            // Requests carrying an APM_AUTHTOKEN header are recorded as written by "System". All
            // others use the user name in APIThreadLocal.
            String apmAuthToken = request.getHeader("APM_AUTHTOKEN");

			String userName = "";
            if (apmAuthToken != null) {
                        	
                userName = "System";
            } else{
            	Properties userProps = (Properties) APIThreadLocal.get();
                userName = userProps.getProperty("USERNAME");
            }

			Properties noteProps = new Properties();
			noteProps.setProperty("entity", entity);
			noteProps.setProperty("notes", notes);
			noteProps.setProperty("who", userName);
			if (addMultipleNote(noteProps,request)) {
				params.resp.sendResponse(response, params.resp.generateResponse(NmsUtil.GetString("webclient.fault.alarm.notes.success")));
			} else {
				params.resp.sendResponse(response, params.resp.getErrorResponse(5000, NmsUtil.GetString("webclient.fault.alarm.notes.failure")));
			}
		}
		return;
	}
	
	private boolean addMultipleNote(Properties noteProps, HttpServletRequest request){
		// Adds one note per comma-separated entity from a cloned copy of noteProps, so the
		// caller's entity value stays untouched. It returns false if any add fails or any
		// exception occurs.
		boolean isAddedProperly = true;
          	try{
          		String entityArr[] = noteProps.getProperty("entity").split(",");
          		Properties cloneProp = (Properties) noteProps.clone();
          		cloneProp.remove("entity");
          		// The NFA check runs once on the whole comma list, not per entity.
          		String nfaAlarmEntity = AlarmApiUtil.getInstance().isNfaAlarm(noteProps.getProperty("entity"));
          		for(String entity: entityArr){
          			cloneProp.setProperty("entity", entity);
          			// A failed add marks the result false but the loop continues. With "a,b" where
          			// b fails, a's note stays and the method returns false.
          			if(!(AlarmNotesHandler.getInstance().addNote(cloneProp))){
          				isAddedProperly = false;
          			}
          		}
				// The NFA relay happens once, after the loop, with type Multi and operation 3009.
				// The cloned properties passed along hold the last entity of the list.
				if(!("".equals(nfaAlarmEntity))) { 
					if(nfaAlarmEntity!= null){
					AlarmNotesHandler.getInstance().handleNFAAlarmNotes(request, nfaAlarmEntity.toString(), "Multi", cloneProp,3009,"ALS_ADD_NOTES");
					}
				}
          	}catch(Exception ex){
          		isAddedProperly = false;
          		ex.printStackTrace();
          	}
          	return isAddedProperly;
	}

  	/*
 	* Get all the annotations for an alarm
  	*
  	**/
  	public void getAnnotation(APIRequestParams params, HttpServletRequest request, HttpServletResponse response) throws Exception {
  	 	// The alarm must still load for this user; otherwise 5139. notesList is added only when
  	 	// notes exist, so an alarm without notes gets a reply without that key.
  	 	String alarmid = request.getParameter("alarmId");
    	String entity = request.getParameter("entity");

    	if (alarmid != null && !"".equals(alarmid)) {
      		entity = null;
      		entity = fmgr.getEntityForAlarm(alarmid.split(","));
    	}

    	String userName = util.getUserDetailsForKey(request.getParameter("apiKey")).getProperty("USERNAME");

    	Properties returnProp = AlarmApiUtil.getInstance().getAlertProperties(userName, entity);

		if (returnProp == null || returnProp.isEmpty()) {
    		if (alarmid != null && !"".equals(alarmid)) {
      			params.resp.prop.put("entity", alarmid);
    		} else {
      			params.resp.prop.put("entity", entity);
    		}
			params.resp.sendResponse(response, getResponseData(params.resp, 5139));
    		return;
  	 	}

   		 Vector<Properties> v = AlarmNotesHandler.getInstance().getNotesWithoutAlarmCycle(entity);

    		if (v != null && v.size() > 0) {
    			params.resp.prop.put("notesList", v);
    		}
	   		params.resp.getAnnotationResponse(params, request, response);
  	}
  	
	   private int clearDeleteAlarms(String operation,APIRequestParams params, HttpServletRequest request, HttpServletResponse response)throws Exception{
       	String alarmid = request.getParameter("alarmId");
       	String entity = request.getParameter("entity");
       	String probeId = request.getParameter("eeProbeID");

           // As in clearDeleteAlarm, an entity plus eeProbeID makes the entity list win over
           // alarmId. Entries are trimmed after splitting, so "a, b" yields "a" and "b".
           if((entity != null && !"".equals(entity)) && (probeId != null && !"".equals(probeId))){
               alarmid = null; //If entity and probeID are passed, the entity is used instead of the alarm id
           }

       	if( alarmid != null &&!"".equals(alarmid)){
       		entity = null;
       		entity = fmgr.getEntityForAlarm(alarmid.split(","));
       	}
    		String []entitystr = APIUtil.getInstance().trimArray(entity.split(","));	
    		String userName =  APIUtil.getInstance().getUserDetailsForKey(request.getParameter("apiKey")).getProperty("USERNAME");
        	// This local util hides the inherited one; within this method
        	// util.actionForClearOrDeleteAlarm refers to OpManagerServerUtil.
        	OpManagerServerUtil util = new OpManagerServerUtil();
	    	String nfaAlarmDetails=AlarmApiUtil.getInstance().isNfaAlarm(entity);
        	// With isFluidic, status tracks only the latest entity, while failed stays true once
        	// any entity fails. The final result is success only if every entity succeeded. For
        	// three entities where the second fails, the reply is 5253 for Clear or 5254 for
        	// Delete.
        	if(request.getParameter("isFluidic")!=null) {	
            	boolean status = false;
            	boolean failed = false;
        		ArrayList list = new ArrayList();
				for(String entityvalue:entitystr) {
					Properties alarmProp =  AlarmApiUtil.getInstance().getAlertProperties(userName, entityvalue);
					String source = alarmProp != null ? alarmProp.getProperty("source") : null;
					if((alarmProp != null) && (util.actionForClearOrDeleteAlarm(alarmProp.getProperty("source"),entityvalue,operation,userName))){
						status = true; 
					}
					else
					{
						status = false;
						failed = true;
					}
					// Each MailServerMonitor entity is told its own per-entity result, not the
					// overall one.
					if("MailServerMonitor_Down".equals(entityvalue) || "MailServerMonitor_Delay".equals(entityvalue)){
						MailServerMonitor.getInstance().updateAlertProperties(entityvalue, ""+status);
					}
				}
				status = status && !failed;
				if(operation.equalsIgnoreCase("Clear")) {
					if(status) {
						if(nfaAlarmDetails!=null) {
							handleNFAAlarm(request,nfaAlarmDetails,"Multi",userName,37,"ALS_CLEAR_ALERT");
						}
						if(!"true".equals(request.getParameter("multiProbe"))){
							params.resp.sendResponse(response,params.resp.generateResponse(NmsUtil.GetString("webclient.fault.alarm.clear.status.success")));		
						}
					}
					else
					{
						return 5253;
					}
				}
				else {
					if(status) {
						if(nfaAlarmDetails!=null) {
							handleNFAAlarm(request,nfaAlarmDetails,"Multi",userName,38,"ALS_DELETE_ALERT");
						}
						if(!"true".equals(request.getParameter("multiProbe"))){
							params.resp.sendResponse(response,params.resp.generateResponse(NmsUtil.GetString("webclient.fault.alarm.delete.status.success")));		
						}
					}
					else
					{
						return 5254;
					}
				}
			}else {
			// Without isFluidic, one result record per entity (source, operation, entity, success
			// or failure) is collected. The batch is always answered through alarmModuleOperation
			// and 0 is returned. An entity without an alarm gets source "".
			ArrayList list = new ArrayList();
			for(String entityvalue:entitystr) {
				Properties alarmProp =  AlarmApiUtil.getInstance().getAlertProperties(userName, entityvalue);
				String source = alarmProp != null ? alarmProp.getProperty("source") : "";
				if((alarmProp != null) && (util.actionForClearOrDeleteAlarm(alarmProp.getProperty("source"),entityvalue,operation,userName))){
					Properties prop = new Properties();
					prop.setProperty("source", source);
					prop.setProperty("operation", operation);
					prop.setProperty("entity", entityvalue);
					prop.setProperty("result", "success");
					list.add(prop);
					if("MailServerMonitor_Down".equals(entityvalue) || "MailServerMonitor_Delay".equals(entityvalue)){
						MailServerMonitor.getInstance().updateAlertProperties(entityvalue, "true");
					}
				}else{
					Properties prop = new Properties();
					prop.setProperty("source", source);
					prop.setProperty("operation", operation);
					prop.setProperty("entity", entityvalue);
					prop.setProperty("result", "failure");
					list.add(prop);
					if("MailServerMonitor_Down".equals(entityvalue) || "MailServerMonitor_Delay".equals(entityvalue)){
						MailServerMonitor.getInstance().updateAlertProperties(entityvalue, "false");
					}
				}
			}
			
			params.resp.prop.put("operationList", list);
			params.resp.alarmModuleOperation(params, request, response);
			}
			return 0;
	   }
	   private int ackAndUnAckAlarms(String operation,APIRequestParams params, HttpServletRequest request, HttpServletResponse response)throws Exception{
       	// Acknowledges or unacknowledges the whole comma list in one handleAckUnAck call. Ack
       	// passes "true" and UnAck passes "false".
       	String alarmid = request.getParameter("alarmId");
       	String entity = request.getParameter("entity");
       	if( alarmid != null &&!"".equals(alarmid)){
       		entity = null;
       		entity = fmgr.getEntityForAlarm(alarmid.split(","));
       	}
    		String userName =  APIUtil.getInstance().getUserDetailsForKey(request.getParameter("apiKey")).getProperty("USERNAME");
		OpManagerServerUtil util = new OpManagerServerUtil();
			ArrayList list = new ArrayList();
			String action = operation.equals("Ack") ? "true" : "false";
			Properties prop = new Properties();
			// The NFA check and the relay with type Multi both use the whole comma-separated
			// entity string.
			String nfaAlarmDetails=AlarmApiUtil.getInstance().isNfaAlarm(entity);
			if(request.getParameter("isFluidic")!=null) {
				// With isFluidic, one boolean covers the whole batch. Failure returns 5255 for Ack
				// and 5252 for UnAck.
				boolean status=AlarmApiUtil.getInstance().handleAckUnAck(entity,action,userName);	
				if(operation.equalsIgnoreCase("Ack")) {
					if(status) {
						if(nfaAlarmDetails!=null) {
							handleNFAAlarm(request,nfaAlarmDetails,"Multi",userName,39,"ALS_PICKUP_ALERT");
						}
						params.resp.sendResponse(response,params.resp.generateResponse(NmsUtil.GetString("webclient.fault.alarm.acknowledge.status.success")));		
					}
					else
					{
						return 5255;
					}
				}
				else {
					if(status) {
						if(nfaAlarmDetails!=null) {
							handleNFAAlarm(request,nfaAlarmDetails,"Multi",userName,40,"ALS_UNPICK_ALERT");
						}
						params.resp.sendResponse(response,params.resp.generateResponse(NmsUtil.GetString("webclient.fault.alarm.unacknowledge.status.success")));		
					}
					else
					{
						return 5252;
					}
				}
			}else {
				// Without isFluidic, a single summary record (operation, result, owner) is sent,
				// not one per entity.
				if (AlarmApiUtil.getInstance().handleAckUnAck(entity,action,userName)){		
					prop.setProperty("Operation", operation);
		            prop.setProperty("result", "success");
		            prop.setProperty("owner", userName);
				}else
				{
					prop.setProperty("Operation", operation);
					prop.setProperty("result", "failure");
					prop.setProperty("owner", userName);
				}
				list.add(prop);
			    params.resp.prop.put("operationList", list);
			    params.resp.alarmModuleOperation(params, request, response);
			}
		return 0;
	  }
	   
	
	
	   /**
	    * Turns a numeric code into a localized error reply. 5003 and 5006 read the prop "params",
	    * 5009 reads "param", 5051 and 5052 read "deviceName", and 5139 reads "entity". Callers
	    * must set the matching prop before calling.
	    */
	   private String getResponseData(APIResponse resp, int respCode){
		   String msg = null;
		   switch(respCode){
		   case 5003:
			   msg = MessageFormat.format(NmsUtil.GetString("webclient.api.parametermissing"), resp.prop.get("params"));
			   break;
		   case 5006:
			   msg = MessageFormat.format(NmsUtil.GetString("webclient.api.parameterempty"), resp.prop.get("params"));
			   break;
		   case 5009:
			   msg = MessageFormat.format(NmsUtil.GetString("webclient.api.parameterinvalidvalue"), resp.prop.get("param"));
			   break;
		   case 5194:
			   msg = NmsUtil.GetString("webclient.fault.alarm.nodeviceassoc");
			   break;
		   // 3000 is the only success code; it returns a normal generated response instead of an
		   // error.
		   case 3000: 
			   return resp.generateResponse(NmsUtil.GetString("webclient.api.event.successmsg"));
		   case 5050 :
			   msg = NmsUtil.GetString("webclient.general.noprivilege");
			   break;
		   case 5051:
			   msg = MessageFormat.format(NmsUtil.GetString("webclient.api.opmanager.devicenotexist"), resp.prop.get("deviceName"));
			   break;
		   case 5136 :
			   msg = NmsUtil.GetString("webclient.api.listalarms.invalidtime");
			   break;
		   case 5139: 
			   msg = MessageFormat.format(NmsUtil.GetString("webclient.api.alarmdetails.notfound"), resp.prop.get("entity"));
			   break;
		   case 5255:
			   msg = NmsUtil.GetString("webclient.alarm.acknowledge.status.failure");
			   break;
		   case 5252:
			   msg=NmsUtil.GetString("webclient.alarm.unacknowledge.status.failure");
			   break;
		   case 5253:
			   msg = NmsUtil.GetString("webclient.fault.alarm.clear.status.failure");
			   break;
		   case 5254:
			   msg = NmsUtil.GetString("webclient.fault.alarm.delete.status.failure");
			   break;
		   case 5174:
			   msg = NmsUtil.GetString("webclient.api.rca.addon.notenabled");
			   break;
		   case 5195:
			   msg = NmsUtil.GetString("webclient.fault.testaction.errormsg");
			   break;
		   case 5052:
			   msg = MessageFormat.format(NmsUtil.GetString("webclient.api.opmanager.deviceduplicated"), resp.prop.get("deviceName"));
			   break;
		   }
		   // Codes with no case, such as 0 or 5000, fall through with a null message but keep
		   // their code.
		   return resp.getErrorResponse(respCode, msg);
	   }

	public void muteWebAlarms(APIRequestParams params, HttpServletRequest request, HttpServletResponse response)throws Exception{
		// The user id comes from the session attribute userId, not from the apiKey. Each resolved
		// entity is updated separately, setting MUTE on the WebAlarms rows for that entity and
		// user.
		String alarmid = request.getParameter("alarmId");
		String entities = "";
		entities = fmgr.getEntityForAlarm(alarmid.split(","));
		String[] entityNames = entities.split(",");
		String userId =   (String)request.getSession().getAttribute("userId");
		try{
			// If one update throws, earlier updates remain and the reply is a 5000 error.
			for(int i=0;i<entityNames.length;i++){
				Criteria cr=new Criteria(new Column("WebAlarms", "ENTITY"), entityNames[i], 0);
				cr=cr.and(new Column("WebAlarms", "USERID"), userId, 0);
				UpdateQueryImpl muteWebAlarm = new UpdateQueryImpl("WebAlarms");
				muteWebAlarm.setUpdateColumn("MUTE", true);
				muteWebAlarm.setCriteria(cr);
				DataAccess.update(muteWebAlarm);
			}
	    		params.resp.sendResponse(response, params.resp.generateResponse(NmsUtil.GetString("webclient.mute.webalarms")));
		}catch(Exception ex){
			params.resp.sendResponse(response, params.resp.getErrorResponse(5000, NmsUtil.GetString("webclient.general.unknownerror")));
			ex.printStackTrace();
		}
	 }
	
	public void deleteWebAlarms(APIRequestParams params, HttpServletRequest request, HttpServletResponse response)throws Exception{
		// Deletes the WebAlarms rows for each resolved entity and the session user, one criteria
		// delete per entity. A failure part-way leaves earlier deletions in place.
		String alarmid = request.getParameter("alarmId");
		String entities = "";
		entities = fmgr.getEntityForAlarm(alarmid.split(","));
		String[] entityNames = entities.split(",");
		String userId =   (String)request.getSession().getAttribute("userId");
		try{
			for(int i=0;i<entityNames.length;i++){
				Criteria cr=new Criteria(new Column("WebAlarms", "ENTITY"), entityNames[i], 0);
				cr=cr.and(new Column("WebAlarms", "USERID"), userId, 0);
				DataAccess.delete(cr);
			}
	    		params.resp.sendResponse(response, params.resp.generateResponse(NmsUtil.GetString("webclient.dismis.webalarm")));
		}catch(Exception ex){
			params.resp.sendResponse(response, params.resp.getErrorResponse(5000, NmsUtil.GetString("webclient.general.unknownerror")));
			ex.printStackTrace();
		}
	 }

	public void isDeviceInSuppressionState(APIRequestParams params, HttpServletRequest request, HttpServletResponse response) throws Exception {
		//The deviceName parameter may hold a device name or an interface name, so the type of the component is also read.
		
		String configValue = request.getParameter("deviceName");    
		String type = request.getParameter("type");
		
		// A missing type means a device lookup. Any type other than "Devices" means the value is
		// treated as an interface name.
		boolean isDeviceSpecific = true;
		if(type!=null){
			isDeviceSpecific = (type.equals("Devices")) ? true : false;
		}
		
		// A null or empty deviceName answers 5003 under the name configValue.
		if(configValue==null || configValue.equals("")){
			params.resp.prop.put("params", "configValue");
			params.resp.sendResponse(response, getResponseData(params.resp, 5003));
			return;
		}
		
		boolean isAlarmSuppressed = false;
		HashMap rulemap = null;
		String message="";
		// A rule is active when ENDTIME is at or after now, or is -1 for no end, and STARTTIME is
		// at or before now. With start 1000, end -1 and now 5000 the device is suppressed; with
		// start in the future it is not.
		if(isDeviceSpecific){
			HashMap deviceConfigMap = (HashMap)SuppressAlarmDBUtil.suppressAlarmMap.get("Devices");
			rulemap = (HashMap)deviceConfigMap.get(configValue.trim());
			if((rulemap!=null && !rulemap.isEmpty())
					&& (((Long)rulemap.get("ENDTIME") >= System.currentTimeMillis()) || ((Long)rulemap.get("ENDTIME")==-1))){ //only device specific data is checked.
				if((Long)rulemap.get("STARTTIME")<=System.currentTimeMillis()){
					isAlarmSuppressed = true;
				}else{
					isAlarmSuppressed = false;
				}
			}else{
				isAlarmSuppressed = false;
			}
		}else{
			// An interface is suppressed first by its parent device's rule. Only when the parent
			// has no active rule is the interface's own rule checked.
			String parentDeviceName = ProblemHandler.getInstance().getParentNodeForInterface(configValue.trim());
			HashMap deviceConfigMap = (HashMap)SuppressAlarmDBUtil.suppressAlarmMap.get("Devices");
			rulemap = (HashMap)deviceConfigMap.get(parentDeviceName);
			if((rulemap!=null && !rulemap.isEmpty())
					&& (((Long)rulemap.get("ENDTIME") >= System.currentTimeMillis()) || ((Long)rulemap.get("ENDTIME")==-1))){ //device specific suppression is checked.
				if((Long)rulemap.get("STARTTIME")<=System.currentTimeMillis()){
					isAlarmSuppressed = true;
				}else{
					isAlarmSuppressed = false;
				}
			}else{
				//device suppression is not enabled so checking for interface specific
				HashMap intfConfigMap = (HashMap)SuppressAlarmDBUtil.suppressAlarmMap.get("Interfaces");
				rulemap = (HashMap)intfConfigMap.get(configValue.trim());
				if((rulemap!=null && !rulemap.isEmpty())
						&& (((Long)rulemap.get("ENDTIME") >= System.currentTimeMillis()) || ((Long)rulemap.get("ENDTIME")==-1))){ //interface specific suppression is checked.
					if((Long)rulemap.get("STARTTIME") <= System.currentTimeMillis()){
						isAlarmSuppressed = true;
					}else{
						isAlarmSuppressed = false;
					}
				}else{
					isAlarmSuppressed = false;
				}
			}
		}

		// The interval message is built only for an active suppression; otherwise message stays
		// "".
		if(isAlarmSuppressed){
			message = SuppressAlarmDBUtil.getSuppressionIntervalMessage(rulemap); //get the proper suppression interval message to display in UI.
		}
			
		params.resp.sendResponse(response, new JSONObject().put("isAlarmSuppressed",isAlarmSuppressed).put("message",message).toString());
	}
	public void handleNFAAlarm(HttpServletRequest request, String entity, String type,String userName,int operation,String data_Reg){
		// On a reporting server nothing is sent from here; the values are left in NFAEEThreadLocal
		// for the current thread. On a collector server a row is sent to the server. On any other
		// server the method does nothing.
		if(NFAEEUtil.getInstance().isReportingServer()) {
			Logger.getLogger(NFAEEUtil.class.getName()).log(Level.INFO, "From cs accessing data_Reg :"+entity);
			NFAEEThreadLocal.setVal("entity", entity);
			// collOpt must parse as an int. For Multi, collOpt -1 means apply to "alarm",
			// otherwise to the collector option. For a single alarm the target is always collOpt,
			// and -1 is replaced by the alarm's own collector id.
			if(type!=null && ("Multi".equalsIgnoreCase(type))){
				NFAEEThreadLocal.setVal("ApplyConfTo",Integer.parseInt(request.getParameter("collOpt"))==-1?"alarm":"collOpt");
				NFAEEThreadLocal.setVal("collOpt",request.getParameter("collOpt"));
			}else {
				NFAEEThreadLocal.setVal("ApplyConfTo","collOpt");
				NFAEEThreadLocal.setVal("collOpt",Integer.parseInt(request.getParameter("collOpt"))==-1?AlarmApiUtil.getInstance().getNfaCollectorID(entity):request.getParameter("collOpt"));
			}
			NFAEEThreadLocal.setVal("sendConf","true");
			// Operation 40 records "Unacknowledge" as who instead of the user name. Operation 38
			// stamps the current time as modTime, and other operations use the alarm's stored
			// modification time.
			NFAEEThreadLocal.setVal("who",40==operation?"Unacknowledge":userName);
			NFAEEThreadLocal.setVal("userName", userName);
			if(38==operation)
				NFAEEThreadLocal.setVal("modTime", String.valueOf(System.currentTimeMillis()));
			else
				NFAEEThreadLocal.setVal("modTime", AlarmApiUtil.getInstance().getModTime(entity));
			NFAEEThreadLocal.setVal("operation", operation);
			// The client address is recorded with a "NOC\" prefix on this path.
			NFAEEThreadLocal.setVal("NOC_CLIENTADDRESS", "NOC\\"+request.getRemoteAddr());
		}else if(NFAEEUtil.getInstance().isCollectorServer()) {
			Logger.getLogger(NFAEEUtil.class.getName()).log(Level.INFO, "From collector accessing data_Reg :"+entity);
			// The collector row carries the same who, modTime and operation rules. type is
			// included only for Multi. The row is sent under the data_Reg registration name
			// through CriticalDataSender.
			HashMap row = new HashMap();
			if(type!=null  && ("Multi".equalsIgnoreCase(type)))
				row.put("type",type);
			row.put("entity",entity);
			row.put("who",40==operation?"Unacknowledge":userName);
			row.put("userName", userName);
			row.put("operation", operation);
			row.put("alertUpdate", "true");
			if(38==operation)
				row.put("modTime", String.valueOf(System.currentTimeMillis()));
			else
				row.put("modTime", AlarmApiUtil.getInstance().getModTime(entity) );
			row.put("clientAddress",request.getRemoteAddr());
			row.put("collectorName",NFAEEConstants.collDetails.getCollectorName());
			CriticalDataSender.getInstance().informServer(row,data_Reg,false);
		}
	}
	
	/**
	 * Method to mark adaptive alarm as False Alarm
	 */
	public void markFalseAlarm(APIRequestParams params, HttpServletRequest request, HttpServletResponse response) throws Exception {
		// pollID must parse as a long. The instance is "Device" or "Packet_Loss" when the alarm
		// code ends with that text, and "-1" otherwise.
		Long pollID = Long.parseLong(request.getParameter("pollID"));
		String alarmCode = request.getParameter("alarmCode");
		String instance="-1";
		if(alarmCode.endsWith("Device")){
			instance = "Device";
		}else if(alarmCode.endsWith("Packet_Loss")){
			instance = "Packet_Loss";
		}
		// The adaptive-threshold utility reports two flags. isAtDisabled=true takes precedence and
		// answers an error even if the update succeeded; then isUpdationSuccess=true gives
		// success; anything else is a failure.
		Properties result = AdaptiveThresholdDBUtil.getInstance().increaseFalseAlarmCountForPD(pollID, instance);
		String isAtDisabled = result.getProperty("isAtDisabled");
		String isUpdationSuccess = result.getProperty("isUpdationSuccess");
		if(isAtDisabled!=null && isAtDisabled.equals("true"))
		{
			String errorMsg = "webclient.atthreshold.falsealarm.disabled";
			params.resp.sendResponse(response, params.resp.getErrorResponse(5000, NmsUtil.GetString(errorMsg)));
		}
		else if(isUpdationSuccess!=null && isUpdationSuccess.equals("true"))
		{
			String successMsg = "webclient.atthreshold.falsealarm.success";
			params.resp.sendResponse(response, params.resp.generateResponse(NmsUtil.GetString(successMsg)));
		}
		else
		{
			String errorMsg = "webclient.atthreshold.falsealarm.failure";
			params.resp.sendResponse(response, params.resp.getErrorResponse(5000, NmsUtil.GetString(errorMsg)));
		}
	}
	
	public void fetchMonitors(APIRequestParams params, HttpServletRequest request, HttpServletResponse response) throws Exception {
		
		// Free editions get a plain-text refusal instead of an error code, a pattern repeated by
		// every RCA endpoint below.
		if(NmsUtil.isFreeEdition) {
			params.resp.sendResponse(response, " fetchMonitors API is not supported in this Edition of OpManager");
			return;
		}
		String deviceNames = request.getParameter("deviceNames");
		boolean isInterfaceSelected = Boolean.parseBoolean(request.getParameter("isInterfaceSelected"));
		boolean isUrlsSelected = Boolean.parseBoolean(request.getParameter("isUrlsSelected"));
		
		List monitorsList = new RCAUtil().fetchMonitors(deviceNames,isInterfaceSelected,isUrlsSelected);
		// A null monitor list leaves the response without a body.
		if(monitorsList!=null) {
			params.resp.sendResponse(response, util.listToJSON(monitorsList));
		}
	}
	/**
	 * The graph is built from the whole request. As with fetchMonitors, a null map sends no reply.
	 */
	public void generateRCAGraph(APIRequestParams params, HttpServletRequest request, HttpServletResponse response) throws Exception {
		if(NmsUtil.isFreeEdition) {
			params.resp.sendResponse(response, " generateRCAGraph API is not supported in this Edition of OpManager");
			return;
		}
		Map rcaGraph = new RCAUtil().generateRCAGraphForMultiSeries(request); 
		if(rcaGraph!=null) {
			params.resp.sendResponse(response, util.mapToJSON(rcaGraph));
		}
		
	}
	/**
	 * Saves the RCA described by rcaData, replies with the result map, and then records use of the
	 * Root Cause Analysis feature.
	 */
	public void saveRCA(APIRequestParams params, HttpServletRequest request, HttpServletResponse response) throws Exception {
		if(NmsUtil.isFreeEdition) {
			params.resp.sendResponse(response, " saveRCA API is not supported in this Edition of OpManager");
			return;
		}
		Map reponseMap = new RCAUtil().saveRCA(request.getParameter("rcaData")); 
		params.resp.sendResponse(response, APIUtil.getInstance().mapToJSON(reponseMap));
		APIDBUtil.getInstance().updateMETrackFeatureDetails("Root Cause Analysis");
	}
	/**
	 * Reads RCA data for the request and sends nothing when the result is null.
	 */
	public void getRCAData(APIRequestParams params, HttpServletRequest request, HttpServletResponse response) throws Exception {
		if(NmsUtil.isFreeEdition) {
			params.resp.sendResponse(response, " getRCAData API is not supported in this Edition of OpManager");
			return;
		}
		Map rcaData = new RCAUtil().getRCAData(request);
		if(rcaData!=null) {
			params.resp.sendResponse(response, util.mapToJSON(rcaData));
		}
		
	}
	public void listRCAProfiles(APIRequestParams params, HttpServletRequest request, HttpServletResponse response) throws Exception {
		if(NmsUtil.isFreeEdition) {
			params.resp.sendResponse(response, " listRCAProfiles API is not supported in this Edition of OpManager");
			return;
		}
		// Lists the RCAs for the current user id, optionally narrowed by selCustomerID passed as
		// the raw parameter.
		List rcaDetails = new RCADBUtil().listAllRCA(util.getUserId(),request.getParameter("selCustomerID"));
		params.resp.sendResponse(response, util.listToJSON(rcaDetails));
	}

	public void markAsFavoriteRCA(APIRequestParams params, HttpServletRequest request, HttpServletResponse response) throws Exception {
		if(NmsUtil.isFreeEdition) {
			params.resp.sendResponse(response, " markAsFavoriteRCA API is not supported in this Edition of OpManager");
			return;
		}
		String rcaId = request.getParameter("rcaId");
		
		// rcaId must be non-empty and a valid long. The favorite mark is stored for the current
		// user id.
		if(rcaId == null || rcaId.equals("")) {
			params.resp.prop.put("params", "rcaId");
			params.resp.sendResponse(response, getResponseData(params.resp, 5003));
			return;
		}
		long userId = APIUtil.getInstance().getUserId();
		Map markedAsFav = new RCADBUtil().markRCAAsFav(Long.parseLong(rcaId),userId);
		
		params.resp.sendResponse(response, util.mapToJSON(markedAsFav));
	}
	
	public void unMarkAsFavoriteRCA(APIRequestParams params, HttpServletRequest request, HttpServletResponse response) throws Exception {
		if(NmsUtil.isFreeEdition) {
			params.resp.sendResponse(response, " unMarkAsFavoriteRCA API is not supported in this Edition of OpManager");
			return;
		}
		
		// Same rcaId rule as markAsFavoriteRCA; removes the current user's favorite mark.
		String rcaId = request.getParameter("rcaId");
		
		if(rcaId == null || rcaId.equals("")) {
			params.resp.prop.put("params", "rcaId");
			params.resp.sendResponse(response, getResponseData(params.resp, 5003));
			return;
		}
		long userId = APIUtil.getInstance().getUserId();
		Map unMarkedAsFav = new RCADBUtil().unMarkRCAAsFav(Long.parseLong(rcaId),userId);
		
		params.resp.sendResponse(response, util.mapToJSON(unMarkedAsFav));
	}
	
	public void getRCAEditDetails(APIRequestParams params, HttpServletRequest request, HttpServletResponse response) throws Exception {
		if(NmsUtil.isFreeEdition) {
			params.resp.sendResponse(response, " getRCAEditDetails API is not supported in this Edition of OpManager");
			return;
		}

		// rcaId is required and must parse as a long.
		String rcaId = request.getParameter("rcaId");
		if(rcaId == null || rcaId.equals("")) {
			params.resp.prop.put("params", "rcaId");
			params.resp.sendResponse(response, getResponseData(params.resp, 5003));
			return;
		}
		
		Map editDetailsForRCA = new RCAUtil().getEditDetailsForRCA(Long.parseLong(rcaId));
		params.resp.sendResponse(response, util.mapToJSON(editDetailsForRCA));
	}
	
	public void getMonitorInstances(APIRequestParams params, HttpServletRequest request, HttpServletResponse response) throws Exception {
		if(NmsUtil.isFreeEdition) {
			params.resp.sendResponse(response, " getMonitorInstances API is not supported in this Edition of OpManager");
			return;
		}
		
		
		// policyName, entityMoName and timePeriod are each required and answered with 5003 when
		// null or empty. The start and end date and hour values are optional and passed through as
		// given.
		String policyName = request.getParameter("policyName"); 
		if(policyName == null || policyName.equals("")) {
			params.resp.prop.put("params", "policyName");
			params.resp.sendResponse(response, getResponseData(params.resp, 5003));
			return;
		}
		
		String entityMoName = request.getParameter("entityMoName");
		if(entityMoName == null || entityMoName.equals("")) {
			params.resp.prop.put("params", "entityMoName");
			params.resp.sendResponse(response, getResponseData(params.resp, 5003));
			return;
		}
		
		String timePeriod = request.getParameter("timePeriod");
		if(timePeriod == null || timePeriod.equals("")) {
			params.resp.prop.put("params", "timePeriod");
			params.resp.sendResponse(response, getResponseData(params.resp, 5003));
			return;
		}
		
		String startDate = request.getParameter("startDate");
		String startHour = request.getParameter("startHour");
		String endDate = request.getParameter("endDate");
		String endHour = request.getParameter("endHour");
		
		List monitorInstances = new RCAUtil().getMonitorInstances(policyName,entityMoName,timePeriod,startDate,startHour,endDate,endHour);
		params.resp.sendResponse(response, util.listToJSON(monitorInstances));
	}
	
	public void getDeviceAncestorAndChildDetails(APIRequestParams params, HttpServletRequest request, HttpServletResponse response) throws Exception {
		if(NmsUtil.isFreeEdition) {
			params.resp.sendResponse(response, " getDeviceAncestorAndChildDetails API is not supported in this Edition of OpManager");
			return;
		}
		// deviceNames is a required comma list, and each name is sent for ancestor and child
		// lookup. A null result sends no reply.
		String deviceNames = request.getParameter("deviceNames");
		if(deviceNames==null || deviceNames.equals("")) {
			params.resp.prop.put("params", "deviceNames");
			params.resp.sendResponse(response, getResponseData(params.resp, 5003));
			return;
		}
		List parentAndChildDevices = new RCAUtil().getParentAndChildDevices(deviceNames.split(","));
		if(parentAndChildDevices!=null) {
			params.resp.sendResponse(response, util.listToJSON(parentAndChildDevices));
		}
		
	}
	
	public void deleteRCA(APIRequestParams params, HttpServletRequest request, HttpServletResponse response) throws Exception {
		if(NmsUtil.isFreeEdition) {
			params.resp.sendResponse(response, " deleteRCA API is not supported in this Edition of OpManager");
			return;
		}
		// rcaId is required and must parse as a long.
		String rcaId = request.getParameter("rcaId");
		if(rcaId == null || rcaId.equals("")) {
			params.resp.prop.put("params", "rcaId");
			params.resp.sendResponse(response, getResponseData(params.resp, 5003));
			return;
		}
		Map responseMap = new RCADBUtil().deleteRCA(Long.parseLong(rcaId));
		params.resp.sendResponse(response, APIUtil.getInstance().mapToJSON(responseMap));
	}
	
	public void copyRCA(APIRequestParams params, HttpServletRequest request, HttpServletResponse response) throws Exception {
		if(NmsUtil.isFreeEdition) {
			params.resp.sendResponse(response, " copyRCA API is not supported in this Edition of OpManager");
			return;
		}
		// rcaId and rcaName are required. rcaDescription is passed to the copy as given.
		String rcaId = request.getParameter("rcaId");
		if(rcaId == null || rcaId.equals("")) {
			params.resp.prop.put("params", "rcaId");
			params.resp.sendResponse(response, getResponseData(params.resp, 5003));
			return;
		}
		String rcaName = request.getParameter("rcaName");
		if(rcaName == null || rcaName.equals("")) {
			params.resp.prop.put("params", "rcaName");
			params.resp.sendResponse(response, getResponseData(params.resp, 5003));
			return;
		}
		
		String rcaDescription = request.getParameter("rcaDescription");
		if(rcaName == null || rcaName.equals("")) {
			params.resp.prop.put("params", "rcaDescription");
			params.resp.sendResponse(response, getResponseData(params.resp, 5003));
			return;
		}
		Map responseMap = new RCAUtil().copyExistingRCA(Long.parseLong(rcaId), rcaName, rcaDescription);
		params.resp.sendResponse(response, APIUtil.getInstance().mapToJSON(responseMap));
	}
	
	public void getEventsForRCA(APIRequestParams params, HttpServletRequest request, HttpServletResponse response) throws Exception {
		if(NmsUtil.isFreeEdition) {
			params.resp.sendResponse(response, " getEventsForRCA API is not supported in this Edition of OpManager");
			return;
		}
		// The events are derived from the raw rcaData parameter.
		String rcaData = request.getParameter("rcaData");
		Map rcaEvents = new RCAUtil().getRCAEvents(rcaData);
		params.resp.sendResponse(response, APIUtil.getInstance().mapToJSON(rcaEvents));
	}

	public void getGroupAssociatedRCA(APIRequestParams params, HttpServletRequest request, HttpServletResponse response) throws Exception {
		if(NmsUtil.isFreeEdition) {
			params.resp.sendResponse(response, " getGroupAssociatedRCA API is not supported in this Edition of OpManager");
			return;
		}
		
		// groupId must be present and parse as a long.
		String groupId = request.getParameter("groupId");
		RCADBUtil dbUtil = new RCADBUtil();
		List groupAssociatedRCA = dbUtil.getGroupAssociatedRCA(Long.parseLong(groupId));
		params.resp.sendResponse(response, APIUtil.getInstance().listToJSON(groupAssociatedRCA));
	}

	public void getRCADetailsForEvent(APIRequestParams params, HttpServletRequest request, HttpServletResponse response) throws Exception {
		if(NmsUtil.isFreeEdition) {
			params.resp.sendResponse(response, " getRCADetailsForEvent API is not supported in this Edition of OpManager");
			return;
		}
		String entity = request.getParameter("entity");
		Map responseMap = new HashMap();
		RCAUtil util = new RCAUtil();
		// Message is "Qualified" whenever the alarm qualifies. associatedRCADetails is added only
		// when an RCA is already linked to the alarm.
		boolean isQualified = util.checkIfAlarmIsQualifiedForRCA(entity);
		
		if(isQualified) {
			RCADBUtil dbUtil = new RCADBUtil();
			Map associatedRCADetails = dbUtil.getAlarmAssociatedRCA(entity);
			if(associatedRCADetails == null) {
				responseMap.put("Message", "Qualified");
			}
			else {
				responseMap.put("Message", "Qualified");
				responseMap.put("associatedRCADetails",associatedRCADetails);
			}
		}
		else {
			responseMap.put("Message", "Not Qualified");
		}
		params.resp.sendResponse(response, APIUtil.getInstance().mapToJSON(responseMap));
	}
	public void exportRCA(APIRequestParams params, HttpServletRequest request, HttpServletResponse response) throws Exception {
		if(NmsUtil.isFreeEdition) {
			params.resp.sendResponse(response, " exportRCA API is not supported in this Edition of OpManager");
			return;
		}
		RCAUtil util = new RCAUtil();
		// The export writes straight to the servlet response, so no params.resp reply follows.
		util.exportRCA(request.getParameter("rcaData"),response);
	}
	
	public void addRCANotes(APIRequestParams params, HttpServletRequest request, HttpServletResponse response) throws Exception {
		if(NmsUtil.isFreeEdition) {
			params.resp.sendResponse(response, " addRCANotes API is not supported in this Edition of OpManager");
			return;
		}
		RCANotesUtil util = new RCANotesUtil();
		boolean isEdit = Boolean.parseBoolean(request.getParameter("isEdit"));
		// rcaId must parse as a long. isEdit=true with notesId updates an existing note; otherwise
		// a note is added.
		Map responseMap = util.addOrUpdateRCANotes(Long.parseLong(request.getParameter("rcaId")), request.getParameter("notes"), request.getParameter("notesId"),isEdit);
		params.resp.sendResponse(response, APIUtil.getInstance().mapToJSON(responseMap));
	}
	public void deleteRCANotes(APIRequestParams params, HttpServletRequest request, HttpServletResponse response) throws Exception {
		
		if(NmsUtil.isFreeEdition) {
			params.resp.sendResponse(response, " deleteRCANotes API is not supported in this Edition of OpManager");
			return;
		}
		RCADBUtil util = new RCADBUtil();
		// Both notesId and rcaId must parse as longs.
		Map responseMap = util.deleteRCANotes(Long.parseLong(request.getParameter("notesId")), Long.parseLong(request.getParameter("rcaId")));
		params.resp.sendResponse(response, APIUtil.getInstance().mapToJSON(responseMap));
	}
	
	public void getRCANotes(APIRequestParams params, HttpServletRequest request, HttpServletResponse response) throws Exception {
		if(NmsUtil.isFreeEdition) {
			params.resp.sendResponse(response, " getRCANotes API is not supported in this Edition of OpManager");
			return;
		}
		RCADBUtil util = new RCADBUtil();
		// rcaId must parse as a long, and the notes list is returned as a JSON array.
		List rcaNotes = util.getNotes(Long.parseLong(request.getParameter("rcaId")));
		params.resp.sendResponse(response, APIUtil.getInstance().listToJSON(rcaNotes));
	}
	
	public void changeRCAStatus(APIRequestParams params, HttpServletRequest request, HttpServletResponse response) throws Exception {
		if(NmsUtil.isFreeEdition) {
			params.resp.sendResponse(response, " changeRCAStatus API is not supported in this Edition of OpManager");
			return;
		}
		RCADBUtil util = new RCADBUtil();
		// rcaId must parse as a long. The status string is passed through unchanged.
		Map responseMap = util.changeRCAStatus(Long.parseLong(request.getParameter("rcaId")),request.getParameter("status"));
		params.resp.sendResponse(response, APIUtil.getInstance().mapToJSON(responseMap));
	}
	
	public void addGraphAnnotationFromRCA(APIRequestParams params, HttpServletRequest request, HttpServletResponse response) throws Exception {
		if(NmsUtil.isFreeEdition) {
			params.resp.sendResponse(response, " addGraphAnnotationFromRCA API is not supported in this Edition of OpManager");
			return;
		}
		boolean isEdit = Boolean.parseBoolean(request.getParameter("isEdit"));
		RCANotesUtil util = new RCANotesUtil();
		String notesId = request.getParameter("notesId");
		// notesId is -1 when absent, which with isEdit=false means a new annotation. collectedTime
		// must parse as a long and collectedValue as a double.
		long updateNotesId = -1;
		if(notesId!=null) {
			updateNotesId = Long.parseLong(notesId);
		}
		Map responseMap = util.addOrUpdateMonitorAnnotation(request.getParameter("graphData"), request.getParameter("notes"),Long.parseLong(request.getParameter("collectedTime")),Double.parseDouble(request.getParameter("collectedValue")),isEdit, updateNotesId);
		params.resp.sendResponse(response, APIUtil.getInstance().mapToJSON(responseMap));
	}
	
	public void deleteGraphAnnotation(APIRequestParams params, HttpServletRequest request, HttpServletResponse response) throws Exception {
		if(NmsUtil.isFreeEdition) {
			params.resp.sendResponse(response, " deleteGraphAnnotation API is not supported in this Edition of OpManager");
			return;
		}
		String notesId = request.getParameter("notesId");
		RCANotesUtil util = new RCANotesUtil();
		// notesId must parse as a long. monitorType is passed through with it.
		Map responseMap = util.deleteGraphAnnotation(Long.parseLong(notesId), request.getParameter("monitorType"));
		params.resp.sendResponse(response, APIUtil.getInstance().mapToJSON(responseMap));
	}
	
	public void getRCAProperties(APIRequestParams params, HttpServletRequest request, HttpServletResponse response) throws Exception {
		if(NmsUtil.isFreeEdition) {
			params.resp.sendResponse(response, " getRCAProperties API is not supported in this Edition of OpManager");
			return;
		}
		
		// Replies with the RCA property map as JSON.
		params.resp.sendResponse(response, APIUtil.getInstance().mapToJSON(new RCAUtil().getRCAProperties()));
	}
	public void getAlarmProfileCriteria(APIRequestParams params, HttpServletRequest request, HttpServletResponse response) throws Exception{
		String selectedItems = request.getParameter("selectedItems");
		ArrayList<Long> moids = new ArrayList<Long>();
		// selectedItems is a comma list of managed-object ids, each parsed as a Long. moduleID
		// must be an integer.
		for (String moidString : selectedItems.split(",")) {
			moids.add(Long.valueOf((moidString)));
		}
		HashMap map = AlarmProfileUtil.getInstance().getCriteriaProps(moids, Integer.parseInt(request.getParameter("moduleID")));
		params.resp.sendResponse(response, APIUtil.getInstance().mapToJSON(map));
	}

	public void listAlarmProfiles(APIRequestParams params, HttpServletRequest request, HttpServletResponse response) throws Exception{
		// Region and customer ids default to -1 when absent.
		Long regionID = (request.getParameter("regionID")==null?-1L:Long.parseLong(request.getParameter("regionID")));
		long customerID = (request.getParameter("selCustomerID")==null?-1L:Long.parseLong(request.getParameter("selCustomerID")));
		ArrayList<HashMap<String, Object>> list = AlarmProfileAPIHandler.getInstance().getAlarmProfiles(customerID,regionID);
		params.resp.sendResponse(response, APIUtil.getInstance().listToJSON(list));
	}
	public void getAlarmProfile(APIRequestParams params, HttpServletRequest request, HttpServletResponse response) throws Exception{
		// profileID is required and must parse as a long.
		HashMap map = AlarmProfileAPIHandler.getInstance().getAlarmProfile(Long.parseLong(request.getParameter("profileID")));
		params.resp.sendResponse(response, APIUtil.getInstance().mapToJSON(map));
	}

	public void saveAlarmProfile(APIRequestParams params, HttpServletRequest request, HttpServletResponse response) throws Exception{
		// A save without profileID is a new profile and is refused once the profile limit is
		// reached. The limit value is shown in the message. Updates with a profileID are not
		// blocked.
		if(request.getParameter("profileID") == null && AlarmProfileUtil.getInstance().isProfileExceeded()){
			params.resp.sendResponse(response, params.resp.getErrorResponse(5000,
					MessageFormat.format(NmsUtil.GetString("webclient.alarmprofile.saveprofile.exceeded"), AlarmProfileUtil.getInstance().getMaxProfileLimit()+"")));
			return;
		}

		String selectedItems = request.getParameter("selectedItems");
		JSONObject triggerJSON = new JSONObject(request.getParameter("triggerCriteria"));
		JSONObject rearmJSON = new JSONObject(request.getParameter("rearmCriteria"));
		// At most 50 comma-separated selected items are accepted. length() counts top-level JSON
		// keys, so at most 10 criteria keys are allowed in each of the trigger and rearm objects.
		if(selectedItems.split(",").length > 50){
			params.resp.sendResponse(response, params.resp.getErrorResponse(5000,"Max of 50 items allowed in selectedItems"));
			return;
		}
		if(triggerJSON.length()>10){
			params.resp.sendResponse(response, params.resp.getErrorResponse(5000,"Max of 10 criteria allowed in Trigger Criteria"));
			return;
		}

		if(rearmJSON.length()>10){
			params.resp.sendResponse(response, params.resp.getErrorResponse(5000,"Max of 10 criteria allowed in Rearm Criteria"));
			return;
		}
		
		HashMap<String, Object> profileMap = new HashMap<String, Object>();
		profileMap.put("triggerCriteria", triggerJSON);
		profileMap.put("rearmCriteria", rearmJSON);

		// Every request parameter's first value is copied into the profile map after the parsed
		// JSON objects. The triggerCriteria and rearmCriteria entries therefore end up holding the
		// raw parameter strings.
		Map<String, String[]> requestParams = request.getParameterMap();
		for (Map.Entry<String, String[]> entry : requestParams.entrySet()) {
			String paramKey = entry.getKey();
			String paramValue = entry.getValue()[0]; // Getting the first value of the array
			profileMap.put(paramKey, paramValue);
		}

		// The returned success flag must be present, since equals is called on it. profileName
		// fills the success or failure message.
		Properties tempProps = AlarmProfileAPIHandler.getInstance().saveAlarmProfile(profileMap);
		if(tempProps.getProperty("success").equals("true"))
			params.resp.sendResponse(response, params.resp.generateResponse(MessageFormat.format(NmsUtil.GetString("webclient.alarmprofile.saveprofile.success"), tempProps.getProperty("profileName"))));
		else
			params.resp.sendResponse(response, params.resp.getErrorResponse(5000,MessageFormat.format(NmsUtil.GetString("webclient.alarmprofile.saveprofile.failure"), tempProps.getProperty("profileName"))));
	}

	public void manageAlarmProfile(APIRequestParams params, HttpServletRequest request, HttpServletResponse response) throws Exception{
		boolean manage = Boolean.parseBoolean(request.getParameter("manage"));
		long profileID = Long.parseLong(request.getParameter("profileID"));
		Properties tempProps = AlarmProfileAPIHandler.getInstance().manageAlarmProfile(profileID,manage);

		// An empty profileName is answered with the association failure text, sent through
		// generateResponse rather than as an error. Otherwise the success flag chooses the
		// message.
		if(tempProps.getProperty("profileName").isEmpty())
			params.resp.sendResponse(response, params.resp.generateResponse(NmsUtil.GetString("webclient.admin.notification.association.failure")));
		else if(tempProps.getProperty("success").equals("true"))
			params.resp.sendResponse(response, params.resp.generateResponse(MessageFormat.format(NmsUtil.GetString("webclient.alarmprofile.manage.success"), tempProps.getProperty("profileName"))));
		else
			params.resp.sendResponse(response, params.resp.getErrorResponse(5000,MessageFormat.format(NmsUtil.GetString("webclient.alarmprofile.manage.failure"), tempProps.getProperty("profileName"))));

	}

	public void deleteAlarmProfile(APIRequestParams params, HttpServletRequest request, HttpServletResponse response) throws Exception{
		// profileID must parse as a long, and the success flag chooses the delete message.
		long profileID = Long.valueOf(request.getParameter("profileID"));
		Properties tempProps = AlarmProfileAPIHandler.getInstance().deleteAlarmProfile(profileID);

		if(tempProps.getProperty("success").equals("true"))
			params.resp.sendResponse(response, params.resp.generateResponse(MessageFormat.format(NmsUtil.GetString("webclient.alarmprofile.delete.success"), tempProps.getProperty("profileName"))));
		else
			params.resp.sendResponse(response, params.resp.getErrorResponse(5000,MessageFormat.format(NmsUtil.GetString("webclient.alarmprofile.delete.failure"), tempProps.getProperty("profileName"))));
	}
	
	public void updateSeverityColors(APIRequestParams params, HttpServletRequest request, HttpServletResponse response) throws Exception {
		Properties faultSeverityColors =APIUtil.getInstance().JSONObjectToMap(new JSONObject(request.getParameter("colorCodes")));
		Set<Object> values = new HashSet<Object>();
		// Every colour must be distinct among the keys that count. info is always skipped;
		// unmanaged is skipped in NCM, NetFlow and FWA; servicedown is skipped in FWA.
		// fltSevClrSize ends as the number of counted keys.
		int fltSevClrSize = faultSeverityColors.size();
		for(Object key: faultSeverityColors.keySet() )
		{
			if(key.equals("info"))
			{
				--fltSevClrSize;
				continue;
			}
			if(key.equals("unmanaged") && (NmsUtil.isNCM || NmsUtil.isNetFlow || NmsUtil.isFWA))
			{
				--fltSevClrSize;
				continue;
			}
			if(key.equals("servicedown") && (NmsUtil.isFWA))
			{
				--fltSevClrSize;
				continue;
			}
			values.add(faultSeverityColors.get(key));
		}
		// With critical=#f00, major=#f00 and info=#f00, the counted size is 2 but only one
		// distinct colour is found, so the duplicate-colour error is returned and nothing is
		// saved.
		if(values.size() != fltSevClrSize)
		{
			params.resp.sendResponse(response, params.resp.getErrorResponse(5000, NmsUtil.GetString("webclient.alarm.severitycolors.duplicate")));	
			return;
		}
		// The colours are saved and audited before they are passed on to other servers.
		FaultSettingsHandler.getInstance().updateSeverityColors(faultSeverityColors);
		AuditUtil.getInstance().doAudit((Long)auditOperations.get("webclient.audit.updatesyssettings"), NmsUtil.GetString("webclient.alarm.severitycolors.success") + " :: "+faultSeverityColors,3, String.valueOf(-1));
		// A central server sends the colour map to its probes through the data transfer channel.
		if(NmsUtil.isCentral){
			OpManagerLogger.printLog(4,"Severity colors prop will be sent to probe : color properties : "+faultSeverityColors);
			ITOMEEDataTransfer.getInstance().sendData("update",DataObjectUtil.getDataObject(faultSeverityColors,true),583,null,1);
		}
		// A reporting server only sets NFAEEThreadLocal flags so the change applies to all
		// collectors; nothing is sent from this method.
		if(NFAEEUtil.getInstance().isReportingServer())
		{
			OpManagerLogger.printLog(4,"Severity colors prop will be sent to NFA Collector : color properties : "+faultSeverityColors);
			NFAEEThreadLocal.setVal("sendConf", "true");
			NFAEEThreadLocal.setVal("ApplyConfTo","All");
		}
		// An admin server passes the colours to its FWA collectors through SyncUtil before the
		// success reply.
		if(StartUPUtil.getInstance().isAdminServer()){
			OpManagerLogger.printLog(4,"Severity colors prop will be sent to FWA Collector : color properties : "+faultSeverityColors);
			SyncUtil.getInstance().updateFaultSettingsProps(faultSeverityColors);
		} 
		params.resp.sendResponse(response, params.resp.generateResponse(NmsUtil.GetString("webclient.alarm.severitycolors.success")));
	}
}
