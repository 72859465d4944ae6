/*
 * Builds a dashboard widget that reports four counts: managed devices, unavailable devices,
 * unhealthy devices, and alarms per severity. generateWidget reads the widget's saved severity
 * codes through getDataObject. It then assembles four SQL strings plus one shared list of bind
 * values and types, shaped by the business view, logical group and category filters, by the user's
 * scope and by the APM role. It runs the queries in a fixed order through TopoDBUtil and returns
 * the counts in reportData, with the filter details in additionalRespData. showEdit and saveEdit
 * load and store the severity and group choices for the widget's edit form.
 */
package com.adventnet.me.opmanager.server.widgets;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.me.appmanager.AppManagerUtil;
import com.adventnet.me.opmanager.server.api.APIUtil;
import com.adventnet.me.opmanager.server.api.AlarmApiUtil;
import com.adventnet.me.opmanager.server.reports.DataNotFoundException;
import com.adventnet.me.opmanager.server.util.APIThreadLocal;
import com.adventnet.me.opmanager.server.util.GroupUserUtil;
import com.adventnet.me.opmanager.server.util.LogicalGroupUtil;
import com.adventnet.me.opmanager.server.util.MODBUtil;
import com.adventnet.me.opmanager.server.util.OpManagerDBUtil;
import com.adventnet.me.opmanager.server.util.TopoDBUtil;
import com.adventnet.me.opmanager.server.util.UserCacheUtil;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class AvailabilityHealthAlarmsSummary extends DefaultWidgetDataSource{
	
	/**
	 * Joined to WidgetAssociation by getWidgetDO, which is the only place it is used.
	 */
	private static final String ADDITIONAL_PARAMS_TABLE = "AddnlReportParams";
	private static final String WIDGET_ASSOCIATION_TABLE = "WidgetAssociation";
	/**
	 * Maps the labels produced by the CASE expression in the alarms query back to severity codes.
	 * A label that differs from those CASE strings would make SEVERITY.get return null for that
	 * row's status.
	 */
	private static final Map<String, Integer> SEVERITY = new HashMap<>();

    static {
		SEVERITY.put("Critical", 1);
		SEVERITY.put("Trouble", 2);
		SEVERITY.put("Attention", 3);
		SEVERITY.put("Service Down", 4);
		SEVERITY.put("Clear", 5);
    }
    /**
     * Reads USERID from the thread-local Properties before the try block. If that property is
     * missing, Long.parseLong throws here, and this method does not catch it.
     */
    @Override
    public WidgetResponse generateWidget(WidgetParams params) throws DataNotFoundException{
		Long userID = Long.parseLong(((Properties) APIThreadLocal.get()).getProperty("USERID"));
		String userName = APIUtil.getInstance().getUserNameWithDomainName(userID);
		// Admin NOC users are looked up as "admin". The resulting APM role decides, at every later
		// APM check, whether the APM variants of the alarms query are built.
		String tempName = AppManagerUtil.isAdminNoc(userName) ? "admin" : userName;
		String apmRole = UserCacheUtil.getInstance().getAPMRole(userID, tempName);
		 ResultSet resultSet = null;
		 PreparedStatement ps = null;
		 // Any exception inside the try is printed, and this response is still returned, so
		 // reportData may be unset or partly filled.
		 WidgetResponse response = new WidgetResponse();
		 try{
	    	Long widgetAssocID = params.reportID;
	    	ArrayList psStmtValues = new ArrayList();
	    	ArrayList<Integer> psStmtValTypes = new ArrayList<Integer>();
	    	// Collects the saved severity codes as a comma list. For example, rows 1, 2 and 5 give
	    	// "1,2,5," and then "1,2,5" once the trailing comma is trimmed.
	    	StringBuffer severity = new StringBuffer();

			DataObject widgetDO = getDataObject(widgetAssocID);
			// A widget with no saved severities yields no rows here, so severity stays empty and
			// the defaults 1,2,3,4 apply later.
			Iterator<Row> it = widgetDO.getRows("WidgetAlarmSeverity");
			while (it.hasNext()) {
				Row severityRow = it.next();
				Integer temp = (Integer) severityRow.get("SEVERITY");
				severity.append(temp).append(",");
			}
			// Any saved row adds at least two characters, a digit and a comma, so this removes the
			// trailing comma whenever rows exist; "1," becomes "1".
			if (severity.length() > 1) {
				severity.setLength(severity.length() - 1);

			}
			HashMap map = new HashMap();
	    	ArrayList<String> availabilityColour = new ArrayList();
	    	 //Total Devices-----
	    	//Unavailable Devices-----
	    	//Unhealthy Devices-----
	    	//Alarms-----
	    	map.put("isSeverityClearEnabled", severity.toString().contains("5") ? "true" : "false");
	    	// Each base query below is extended by string concatenation: joins first, then the
	    	// WHERE clause, then filters, so the order of the appends matters.
	    	String deviceCountBaseQuery = "SELECT COUNT(DISTINCT OpManagerObject.NAME) as COUNT from OpManagerObject JOIN ManagedObject ON ManagedObject.NAME = OpManagerObject.NAME ";
	    	// Grouped per device name near the end, so each result row is one device.
	    	String availabilityBaseQuery = "SELECT OpManagerObject.NAME,COUNT(DISTINCT OpManagerObject.NAME) AS record_count FROM Alert JOIN OpManagerObject ON Alert.SOURCE = OpManagerObject.NAME JOIN ManagedObject ON ManagedObject.NAME = OpManagerObject.NAME ";
	    	// The inner Alert join means a device is counted only if it has at least one alert.
	    	String healthBaseQuery = "SELECT COUNT(DISTINCT OpManagerObject.NAME) AS COUNT FROM OpManagerObject INNER JOIN ManagedObject ON ManagedObject.NAME = OpManagerObject.NAME JOIN Alert ON Alert.SOURCE = OpManagerObject.NAME ";
	    	// Set in every branch below, depending on whether a filter is applied and on the APM
	    	// role.
	    	String alarmsBaseQuery = null;
	    	// A filter counts as applied when a business view, a nonzero logical group, or a
	    	// category is given; params.userName is not part of this test.
	    	if (!(params.bview == null && params.logicalGroupId == 0 && params.category ==null)) {
	    			map.put("isFilterApplied", "true");
					// The APM variant left-joins APMOBJECT and OpManagerObject, so alerts from APM
					// sources without an OpManagerObject row can still match through the OR
					// subquery added later.
					if (AppManagerUtil.getInstance().isAPMEscalationSupported() && ("ADMIN".equals(apmRole) || "USERS".equals(apmRole) || "ENTERPRISEADMIN".equals(apmRole))) {
						alarmsBaseQuery = "SELECT CASE WHEN Severity = 1 THEN 'Critical' WHEN Severity = 2 THEN 'Trouble' WHEN Severity = 3 THEN 'Attention' WHEN Severity = 4 THEN 'Service Down' WHEN Severity = 5 THEN 'Clear' END AS AlarmType, COUNT(DISTINCT(Alert.ENTITY)) AS Count FROM Alert "
								+ "JOIN ManagedObject ON ManagedObject.NAME = Alert.SOURCE "
								+ "LEFT JOIN APMOBJECT ON APMOBJECT.NAME = ALERT.SOURCE "
								+ "LEFT JOIN OpManagerObject ON OpManagerObject.NAME = ManagedObject.NAME ";
					} else {
						alarmsBaseQuery = "SELECT CASE WHEN Severity = 1 THEN 'Critical' WHEN Severity = 2 THEN 'Trouble' WHEN Severity = 3 THEN 'Attention' WHEN Severity = 4 THEN 'Service Down' WHEN Severity = 5 THEN 'Clear' END AS AlarmType, COUNT(DISTINCT(Alert.ENTITY)) AS Count FROM Alert "
								+ "JOIN ManagedObject ON ManagedObject.NAME = Alert.SOURCE "
								+ "JOIN OpManagerObject ON OpManagerObject.NAME = ManagedObject.NAME ";
					}
				} else {
					// The unfiltered query starts with only Alert. ManagedObject is joined below
					// only for a user name or a device-group scoped user.
					alarmsBaseQuery = "SELECT CASE WHEN Severity = 1 THEN 'Critical' WHEN Severity = 2 THEN 'Trouble' WHEN Severity = 3 THEN 'Attention' WHEN Severity = 4 THEN 'Service Down' WHEN Severity = 5 THEN 'Clear' END AS AlarmType, COUNT(DISTINCT(Alert.ENTITY)) AS Count FROM Alert " 
							+ " ";
					if (AppManagerUtil.getInstance().isAPMEscalationSupported() && ("ADMIN".equals(apmRole) || "USERS".equals(apmRole) || "ENTERPRISEADMIN".equals(apmRole))) {
						alarmsBaseQuery += "LEFT JOIN ApmObject ON ApmObject.NAME = Alert.SOURCE ";
					}
					map.put("isFilterApplied","false");
					// The device-group scope branch adds the same ManagedObject join only when
					// userName is null, so the join is never added twice.
					if (params.userName!=null) {
						alarmsBaseQuery += "INNER JOIN ManagedObject on ManagedObject.NAME = Alert.SOURCE " ;
					}
				}
		    
		    //Group filters
				if (params.bview != null) {
					// Each of the three base queries gets exactly one placeholder for the view
					// name, bound from baseStmtValues.
					deviceCountBaseQuery += " INNER JOIN GroupTable ON ManagedObject.NAME=GroupTable.MEMBERNAME AND GroupTable.NAME=? ";
					availabilityBaseQuery += " INNER JOIN GroupTable ON ManagedObject.NAME=GroupTable.MEMBERNAME AND GroupTable.NAME=? ";
					healthBaseQuery += " INNER JOIN GroupTable ON ManagedObject.NAME=GroupTable.MEMBERNAME AND GroupTable.NAME=? ";
					// The APM variant joins GroupTable without a name condition and tests
					// GroupTable.NAME=? in the WHERE clause instead, so the test can be ORed with
					// the APM subquery. Its value is then added there rather than here.
					if (AppManagerUtil.getInstance().isAPMEscalationSupported() && ("ADMIN".equals(apmRole) || "USERS".equals(apmRole) || "ENTERPRISEADMIN".equals(apmRole))) {
						alarmsBaseQuery += " LEFT JOIN GROUPTABLE ON MANAGEDOBJECT.NAME=GROUPTABLE.MEMBERNAME ";

					} else {
						alarmsBaseQuery += " INNER JOIN GroupTable ON ManagedObject.NAME=GroupTable.MEMBERNAME AND GroupTable.NAME=? ";
						// psStmtValues and psStmtValTypes are shared by all four queries up to the
						// APM OR clause. Values
						// must be appended in the same order as the "?" placeholders appear in the
						// final alarms query text, and each value needs a type at the same index.
						psStmtValues.add(params.bview);
						psStmtValTypes.add(TopoDBUtil.STRING);
					}
				}
				else if (params.logicalGroupId != 0) {
					// The IN (?) placeholder is bound with params.selectedGroupIds as a LONG,
					// although the branch is chosen by params.logicalGroupId.
					deviceCountBaseQuery += " INNER JOIN LOGICALGROUPTODEVICE ON LOGICALGROUPTODEVICE.MOID=ManagedObject.MOID"
							+ " INNER JOIN LOGICALGROUP ON LOGICALGROUP.GROUPID=LOGICALGROUPTODEVICE.GROUPID AND LOGICALGROUP.GROUPID IN (?) ";
					availabilityBaseQuery += " INNER JOIN LOGICALGROUPTODEVICE ON LOGICALGROUPTODEVICE.MOID=ManagedObject.MOID"
							+ " INNER JOIN LOGICALGROUP ON LOGICALGROUP.GROUPID=LOGICALGROUPTODEVICE.GROUPID AND LOGICALGROUP.GROUPID IN (?) ";
					healthBaseQuery += " INNER JOIN LOGICALGROUPTODEVICE ON LOGICALGROUPTODEVICE.MOID=ManagedObject.MOID"
							+ " INNER JOIN LOGICALGROUP ON LOGICALGROUP.GROUPID=LOGICALGROUPTODEVICE.GROUPID AND LOGICALGROUP.GROUPID IN (?) ";
					
					// As with the view filter, the APM variant uses left joins and moves the
					// group-id test into the parenthesised WHERE condition.
					if (AppManagerUtil.getInstance().isAPMEscalationSupported() && ("ADMIN".equals(apmRole) || "USERS".equals(apmRole) || "ENTERPRISEADMIN".equals(apmRole))) {
						alarmsBaseQuery += " LEFT JOIN LOGICALGROUPTODEVICE ON LOGICALGROUPTODEVICE.MOID=MANAGEDOBJECT.MOID " +
								"LEFT JOIN LOGICALGROUP ON LOGICALGROUP.GROUPID=LOGICALGROUPTODEVICE.GROUPID ";
					} else {
						alarmsBaseQuery += " INNER JOIN LOGICALGROUPTODEVICE ON LOGICALGROUPTODEVICE.MOID=ManagedObject.MOID"
								+ " INNER JOIN LOGICALGROUP ON LOGICALGROUP.GROUPID=LOGICALGROUPTODEVICE.GROUPID AND LOGICALGROUP.GROUPID IN (?) ";
						psStmtValues.add(params.selectedGroupIds);
						psStmtValTypes.add(TopoDBUtil.LONG);
					}
				}

				// Business-view scoped users are limited to the views mapped to their login.
				// params.userId is concatenated into the text, so this adds no bind value. When a
				// view filter is already set, GroupTable is already joined and bvQueryStr stays
				// empty, which avoids joining it twice.
				if (params.isBVScopedUser) {
					String bvQueryStr = "";

					if (params.bview == null) {
						bvQueryStr = " inner join GroupTable on ManagedObject.NAME=GroupTable.MEMBERNAME";
					}

					deviceCountBaseQuery = deviceCountBaseQuery
							+ bvQueryStr
							+ " inner join BusinessViewDetails on GroupTable.NAME=BusinessViewDetails.GROUPNAME"
							+ " inner join USERTOBUSINESSVIEWMAPPINGS on BusinessViewDetails.ID=USERTOBUSINESSVIEWMAPPINGS.BV_ID"
							+ " inner join AaaLogin on AaaLogin.LOGIN_ID=USERTOBUSINESSVIEWMAPPINGS.LOGIN_ID and AaaLogin.USER_ID= "
							+ params.userId + " ";
					availabilityBaseQuery = availabilityBaseQuery
							+ bvQueryStr
							+ " inner join BusinessViewDetails on GroupTable.NAME=BusinessViewDetails.GROUPNAME"
							+ " inner join USERTOBUSINESSVIEWMAPPINGS on BusinessViewDetails.ID=USERTOBUSINESSVIEWMAPPINGS.BV_ID"
							+ " inner join AaaLogin on AaaLogin.LOGIN_ID=USERTOBUSINESSVIEWMAPPINGS.LOGIN_ID and AaaLogin.USER_ID= "
							+ params.userId + " ";
					healthBaseQuery = healthBaseQuery
							+ bvQueryStr
							+ " inner join BusinessViewDetails on GroupTable.NAME=BusinessViewDetails.GROUPNAME"
							+ " inner join USERTOBUSINESSVIEWMAPPINGS on BusinessViewDetails.ID=USERTOBUSINESSVIEWMAPPINGS.BV_ID"
							+ " inner join AaaLogin on AaaLogin.LOGIN_ID=USERTOBUSINESSVIEWMAPPINGS.LOGIN_ID and AaaLogin.USER_ID= "
							+ params.userId + " ";
					alarmsBaseQuery = alarmsBaseQuery
							+ bvQueryStr
							+ " inner join BusinessViewDetails on GroupTable.NAME=BusinessViewDetails.GROUPNAME"
							+ " inner join USERTOBUSINESSVIEWMAPPINGS on BusinessViewDetails.ID=USERTOBUSINESSVIEWMAPPINGS.BV_ID"
							+ " inner join AaaLogin on AaaLogin.LOGIN_ID=USERTOBUSINESSVIEWMAPPINGS.LOGIN_ID and AaaLogin.USER_ID= "
							+ params.userId + " ";

				} else if (params.isDeviceGroupScopedUser) {
					String groupQueryStr = "";
					// The authorized group ids are concatenated into IN lists below rather than
					// bound.
					String groupIdsStr = GroupUserUtil.getInstance().getAuthorizedGroupIdsForUser(params.userId, "device");
					
					// With a logical group filter, LOGICALGROUP is already joined, so the scope
					// narrows it further with an "and" condition on the join.
					if (params.logicalGroupId != 0) {
						groupQueryStr = " and LOGICALGROUP.GROUPID in (" + groupIdsStr + ") ";
					}
					else {
						if (params.bview == null && params.logicalGroupId == 0 && params.category == null && params.userName == null) {
							// With no filter and no user name, the alarms query has no ManagedObject join
							// yet. The device group filter on ManagedObject.MOID needs one.
							alarmsBaseQuery += " inner join ManagedObject on ManagedObject.NAME=Alert.SOURCE";
						}
						// Otherwise the scope is expressed as a filter on ManagedObject.MOID
						// supplied by GroupUserUtil.
						groupQueryStr = GroupUserUtil.getInstance().getQueryFilterForDevGroupUser("ManagedObject.MOID");
					}
					deviceCountBaseQuery = deviceCountBaseQuery + groupQueryStr;
					availabilityBaseQuery = availabilityBaseQuery + groupQueryStr;
					healthBaseQuery = healthBaseQuery + groupQueryStr;
					// Alarms also include entities whose alert source is a logical group in the
					// user's authorized ids, through the OR subquery.
					alarmsBaseQuery = alarmsBaseQuery + groupQueryStr + 
							" OR Alert.ENTITY in (select ENTITY from Alert inner join LOGICALGROUP on Alert.SOURCE = LOGICALGROUP.NAME and LOGICALGROUP.GROUPID in (" + groupIdsStr + ")) ";
				}
				// Availability counts managed devices in state 2 that have a non-clear poll or
				// device-down alert. Each device forms one group with a count of 1.
				availabilityBaseQuery += " WHERE Alert.SEVERITY < 5 AND ManagedObject.STATE = 2 AND Alert.ALARMCODE IN ('ONE POLL', 'THREE POLL', 'DEVICE DOWN') ";
				// Counts distinct devices whose ManagedObject.STATUS is below 5 and that have an
				// alert row.
				healthBaseQuery += " WHERE ManagedObject.STATUS < 5 ";

				// Severity codes are concatenated directly. With none saved, the query uses
				// 1,2,3,4, which excludes 5, and the else-if is always true when reached.
				if (severity.length() > 0) {
					alarmsBaseQuery += " WHERE Severity IN (" + severity + ") ";
				} else if (severity.length() == 0) {
					alarmsBaseQuery += " WHERE Severity IN (1,2,3,4) ";
				}
				// The product filter is added with AND only when AlarmApiUtil returns non-empty
				// text.
				String filterQuery = AlarmApiUtil.getInstance().getProductFilterAlertQuery("Alert");
				if (!"".equals(filterQuery)) {
					alarmsBaseQuery += " AND " + filterQuery;
				}

				// Opens a parenthesis that is closed just before GROUP BY. For example, a view
				// filter gives "AND (GroupTable.NAME=? ... OR LOWER(APMOBJECT.SOURCE) IN (...))".
				// The bind values added here land before the base-list copy, so the base queries
				// receive the view or group value too.
				if (AppManagerUtil.getInstance().isAPMEscalationSupported() && ("ADMIN".equals(apmRole) || "USERS".equals(apmRole) || "ENTERPRISEADMIN".equals(apmRole))) {
					if (params.bview != null) {
						alarmsBaseQuery += " AND (GroupTable.NAME=? ";
						psStmtValues.add(params.bview);
						psStmtValTypes.add(TopoDBUtil.STRING);
					} else if (params.logicalGroupId != 0) {
						alarmsBaseQuery += " AND (LOGICALGROUP.GROUPID IN (?) ";
						psStmtValues.add(params.selectedGroupIds);
						psStmtValTypes.add(TopoDBUtil.LONG);
					} else {
						alarmsBaseQuery += " AND (1=1 ";
					}
				}
	    	
				//Category
		    	if (params.category != null) {
					// The device count query has no WHERE yet, so it starts one. The other three
					// already have WHERE and use AND.
					deviceCountBaseQuery += " WHERE OpManagerObject.Category=? ";
					availabilityBaseQuery +=" AND OpManagerObject.Category=? ";
					healthBaseQuery += " AND OpManagerObject.Category=? ";
					alarmsBaseQuery += " AND OpManagerObject.Category=? ";

					// One category value serves the single category placeholder in each base
					// query, and it follows the group value in the list, matching the placeholder
					// order.
					psStmtValues.add(params.category);
					psStmtValTypes.add(TopoDBUtil.STRING);
		    	}
		    	// One group per device, so each row's record_count is 1.
		    	availabilityBaseQuery += " GROUP BY OpManagerObject.NAME ";
		    	// The first three queries take only the values added before the APM OR clause.
		    	ArrayList baseStmtValues = new ArrayList(psStmtValues);
		    	ArrayList<Integer> baseStmtValTypes = new ArrayList<Integer>(psStmtValTypes);
		    	
		    	// The OR clause is appended inside the parenthesis opened with the group condition,
		    	// which is closed after it, so APM sources matching the subquery still pass the
		    	// severity and product filters. A category placeholder inside the subquery follows
		    	// the outer one in value order.
		    	if (AppManagerUtil.getInstance().isAPMEscalationSupported() && ("ADMIN".equals(apmRole) || "USERS".equals(apmRole) || "ENTERPRISEADMIN".equals(apmRole))) {
					if (params.bview != null) {
						alarmsBaseQuery += "OR LOWER(APMOBJECT.SOURCE) IN (SELECT DISTINCT MEMBERNAME FROM GROUPTABLE GT LEFT JOIN MANAGEDOBJECT MO ON GT.MEMBERNAME = MO.NAME JOIN OPMANAGEROBJECT OO ON OO.NAME = MO.NAME WHERE GT.NAME=? ";
						psStmtValues.add(params.bview);
						psStmtValTypes.add(TopoDBUtil.STRING);
						if(params.category != null) {
							alarmsBaseQuery += "and oo.CATEGORY=?)";
							psStmtValues.add(params.category);
							psStmtValTypes.add(TopoDBUtil.STRING);

						}else {
							alarmsBaseQuery += ")";
						}
					} else if (params.logicalGroupId != 0) {
						alarmsBaseQuery += "OR LOWER(APMOBJECT.SOURCE) IN (SELECT MO.NAME FROM LOGICALGROUPTODEVICE LGD JOIN MANAGEDOBJECT MO ON LGD.MOID = MO.MOID " +
								"LEFT JOIN OPMANAGEROBJECT OO ON OO.NAME= MO.NAME WHERE LGD.GROUPID IN (?) ";
						psStmtValues.add(params.selectedGroupIds);
						psStmtValTypes.add(TopoDBUtil.LONG);
						if(params.category != null) {
							alarmsBaseQuery += "and oo.CATEGORY=?)";
							psStmtValues.add(params.category);
							psStmtValTypes.add(TopoDBUtil.STRING);

						}else {
							alarmsBaseQuery += ")";
						}
					} else {
						if (params.bview == null && params.logicalGroupId == 0) {
							if(params.category != null) {
								// With no group filter, an APM source passes if it names any
								// managed device, or only devices of the chosen category when one
								// is set.
								alarmsBaseQuery += "OR LOWER(APMOBJECT.SOURCE) IN (SELECT DISTINCT MANAGEDOBJECT.NAME FROM MANAGEDOBJECT JOIN OPMANAGEROBJECT ON MANAGEDOBJECT.NAME=OPMANAGEROBJECT.NAME WHERE OPMANAGEROBJECT.CATEGORY=?)";
								psStmtValues.add(params.category);
								psStmtValTypes.add(TopoDBUtil.STRING);
							}else if(params.category == null) {
								alarmsBaseQuery += "OR LOWER(APMOBJECT.SOURCE) IN (SELECT DISTINCT NAME FROM MANAGEDOBJECT)";
							}
							
						}
					}
				} 
		    	
		    	// Closes the parenthesis opened with the group condition.
		    	if (AppManagerUtil.getInstance().isAPMEscalationSupported() && ("ADMIN".equals(apmRole) || "USERS".equals(apmRole) || "ENTERPRISEADMIN".equals(apmRole))) {
		    		alarmsBaseQuery += ")";
		    	}
		    	// One result row per severity, labelled by the CASE expression.
		    	alarmsBaseQuery += " GROUP BY Severity ";
		      
		    	TopoDBUtil.getInstance();
				// ps is passed as null, and the base queries use the copied lists that exclude the
				// APM subquery values.
				resultSet = TopoDBUtil.getResultSet(ps, deviceCountBaseQuery, baseStmtValues, baseStmtValTypes);
				long totalCount = 0;
				// totalCount goes into the map only when a result set comes back, so the key can
				// be absent.
				if (resultSet != null) {
					if (resultSet.next()) {
						totalCount = resultSet.getLong("COUNT");
					}
					map.put("totalCount", totalCount);
				}
				
				//Device Availability
				TopoDBUtil.getInstance();
				// Each statement closes with its result set (TopoDBUtil.getResultSet).
				OpManagerDBUtil.getInstance().closeResultSetAndStmt(resultSet, null);
				// The previous result set is closed first, because resultSet is reused for each
				// query.
				resultSet = TopoDBUtil.getResultSet(ps, availabilityBaseQuery, baseStmtValues, baseStmtValTypes);
				long deviceDownCount = 0;
				if (resultSet != null) {
				    while (resultSet.next()) {
				    	// Each row is one device with a count of 1, so the sum counts every
				    	// unavailable device once.
				    	deviceDownCount += resultSet.getLong("RECORD_COUNT");
				    }
				}
				// Put even when the query returns no result set, in which case it is 0.
				map.put("availability",deviceDownCount);
				
				//Health
				long unhealthyElements = 0;
				TopoDBUtil.getInstance();
				OpManagerDBUtil.getInstance().closeResultSetAndStmt(resultSet, null);
				resultSet = TopoDBUtil.getResultSet(ps, healthBaseQuery, baseStmtValues, baseStmtValTypes);
				if (resultSet != null) {
					if (resultSet.next()) {
						// The result column is read by the name "count"; the health query aliases
						// it as COUNT.
						unhealthyElements = resultSet.getLong("count");
					}
					map.put("health",unhealthyElements);
				}
				
				
				//Alarms
				ArrayList<Map<String, Object>> alarms = new ArrayList<Map<String, Object>>();
		    	TopoDBUtil.getInstance();
				OpManagerDBUtil.getInstance().closeResultSetAndStmt(resultSet, null);
				// The alarms query is the only one that takes the full value lists, including the
				// APM subquery values.
				resultSet = TopoDBUtil.getResultSet(ps, alarmsBaseQuery, psStmtValues, psStmtValTypes);
				if (resultSet != null) {
					while (resultSet.next()) {
						Map<String, Object> alarmMap = new HashMap<String,Object>();
						// String.valueOf of a long is never null or empty, so this test keeps only
						// rows whose count is not zero.
						String alarmCount = String.valueOf(resultSet.getLong("count"));
						if(alarmCount!=null && !alarmCount.isEmpty() && !alarmCount.equals("0")) {
							// status is the numeric code from SEVERITY, and text comes from
							// passing the same label to NmsUtil.GetString.
							alarmMap.put("status", SEVERITY.get(resultSet.getString("alarmtype")));
							alarmMap.put("text", NmsUtil.GetString(resultSet.getString("alarmtype")));
							alarmMap.put("count", resultSet.getLong("count"));
							alarms.add(alarmMap);
						}
					}
				}
				
				map.put("alarms",alarms);
				response.reportData = map;
				
				HashMap additionalParam = new HashMap<>();
				// availabilityColour is never added to in this class, so it is always sent as an
				// empty list.
				additionalParam.put("availabilityColour", availabilityColour);
				additionalParam.put("category", params.category);
				if (params.bview != null) {
					// bviewMoID is the display name and id joined by "__", for example
					// "Servers__12".
					long bvId = MODBUtil.getInstance().getIdForMOName(params.bview);
					additionalParam.put("bviewMoID", MODBUtil.getInstance().getDisplayNameForID(bvId)+"__"+bvId);
				}
				if (params.logicalGroupId != 0) {
					// Same "name__id" form, built from the logical group's MO name.
					additionalParam.put("logicalGroupMoID", LogicalGroupUtil.getInstance().getMoName(params.logicalGroupId) + "__" + params.logicalGroupId);
				}
				// Reports the same default 1,2,3,4 that the alarms WHERE clause used. Otherwise
				// the StringBuffer itself is stored, not a String.
				if (severity.length() == 0) {
					additionalParam.put("severity","1,2,3,4");
				} else {
					additionalParam.put("severity", severity);
				}

				response.additionalRespData = additionalParam;
				
				
				}catch (Exception e) {
					e.printStackTrace();
				}
		finally{
			// Only the last result set is closed here; the earlier ones were closed before each
			// reassignment.
			try{
				if(resultSet != null)
					resultSet.close();
			} catch(Exception e){
				e.printStackTrace();
			}
		}
		return response;
    }
    
    /**
     * Runs the same WidgetAssociation and WidgetAlarmSeverity query as getDataObject, with the
     * table name written out.
     */
    public static DataObject getSeverityDataObject(Long widgetAssocID) throws com.adventnet.persistence.DataAccessException {
		SelectQuery sqi = (SelectQuery) (new SelectQueryImpl(new Table("WidgetAssociation")));
		sqi.addSelectColumn(new Column("WidgetAssociation", "*"));
		sqi.addSelectColumn(new Column("WidgetAlarmSeverity", "*"));
		sqi.addJoin(new Join("WidgetAssociation", "WidgetAlarmSeverity", new String[] { "ASSOCIATIONID" },
				new String[] { "ID" }, 1));
		sqi.setCriteria(new Criteria(new Column("WidgetAssociation", "ASSOCIATIONID"), widgetAssocID, 0));
		return DataAccess.get(sqi);
	}
    /**
     * Marks the severities checked on the edit form. With no saved rows, Critical, Trouble,
     * Attention and ServiceDown are set and Clear is not. An unknown code sets the same four.
     */
    @Override
    public EditWidgetResponse showEdit(Long widgetAssocID, HttpServletRequest request, HttpServletResponse response,
    		EditWidgetResponse widgetResponse) throws WidgetException {
    	try {
			widgetResponse.setPage("editWidget");
			DataObject dObj = getDataObject(widgetAssocID);
			// Only the severity rows related to this widget's association row are iterated.
			Iterator it = dObj.getRows("WidgetAlarmSeverity", dObj.getRow("WidgetAssociation"));
			if (!it.hasNext()) {
				widgetResponse.setResponse("Critical", "true");
				widgetResponse.setResponse("Trouble", "true");
				widgetResponse.setResponse("Attention", "true");
				widgetResponse.setResponse("ServiceDown", "true");
			}
			while (it.hasNext()) {
				Row severityRow = (Row) it.next();
				int severity = (Integer)severityRow.get("SEVERITY");
				switch (severity) {
				case 1:
					widgetResponse.setResponse("Critical", "true");
					break;
				case 2:
					widgetResponse.setResponse("Trouble", "true");
					break;
				case 3:
					widgetResponse.setResponse("Attention", "true");
					break;
				case 4:
					widgetResponse.setResponse("ServiceDown", "true");
					break;
				case 5:
					widgetResponse.setResponse("Clear", "true");
					break;
				default:
					widgetResponse.setResponse("Critical", "true");
					widgetResponse.setResponse("Trouble", "true");
					widgetResponse.setResponse("Attention", "true");
					widgetResponse.setResponse("ServiceDown", "true");
				}
			}

			// WidgetUtil fills the logical group map, name list and id list read below, and this
			// method then prunes them.
			WidgetUtil.setValuesInRequest(widgetAssocID, request, widgetResponse);
			
			HashMap<Long, String> LogicalGroupMap = (HashMap<Long, String>) widgetResponse
					.getResponseValue("LogicalGroupMap");
			ArrayList<String> LogicalGroupNameList = (ArrayList<String>) widgetResponse
					.getResponseValue("LogicalGroupNameList");
			ArrayList<Long> LogicalGroupList = (ArrayList<Long>) widgetResponse
					.getResponseValue("LogicalGroupList");
			
			// Ids are collected and removed after the loop, because removing from LogicalGroupList
			// while indexing by i would skip elements.
			List<Long> groupIdsToBeRemoved = new ArrayList<Long>();
			for(int i = 0; i<LogicalGroupList.size();i++) {
				SelectQuery sq = new SelectQueryImpl(new Table("LOGICALGROUP"));
				sq.addSelectColumn(new Column("LOGICALGROUP", "*"));
				sq.addSelectColumn(new Column("MANAGEDOBJECT", "*"));
		        // Joins the group to its managed object by name, to read both the group type and
		        // the display name used in the name list.
		        sq.addJoin(new Join("LOGICALGROUP", "MANAGEDOBJECT", new String[]{"NAME"}, new String[]{"NAME"}, 2));
		        sq.setCriteria(new Criteria(new Column("LOGICALGROUP", "GROUPID"), LogicalGroupList.get(i), 0));
		        DataObject dataObj = DataAccess.get(sq);
		        if(!dataObj.isEmpty()) {
		        	Row grpRow = dataObj.getRow("LOGICALGROUP");
		        	Row moRow = dataObj.getRow("MANAGEDOBJECT");
		            String groupType = (String)grpRow.get("GROUPTYPE");
		            String groupName = (String)moRow.get("DISPLAYNAME");
		            // A group whose type is not "device" is removed from the map by id, from the
		            // name list by display name, and from the id list after the loop.
		            if(!(groupType.equals("device")) ){
		            	LogicalGroupMap.remove(LogicalGroupList.get(i));
		            	LogicalGroupNameList.remove(groupName);
		            	groupIdsToBeRemoved.add(LogicalGroupList.get(i));
					}
		        }
			}
			LogicalGroupList.removeAll(groupIdsToBeRemoved);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return widgetResponse;
	}
    
    /**
     * Used by both generateWidget and showEdit to read the widget row together with its saved
     * severity rows.
     */
    public static DataObject getDataObject(Long widgetAssocID) throws com.adventnet.persistence.DataAccessException {
		SelectQuery sqi = (SelectQuery) (new SelectQueryImpl(new Table(WIDGET_ASSOCIATION_TABLE)));
		sqi.addSelectColumn(new Column(WIDGET_ASSOCIATION_TABLE, "*"));
		sqi.addSelectColumn(new Column("WidgetAlarmSeverity", "*"));
		sqi.addJoin(new Join(WIDGET_ASSOCIATION_TABLE, "WidgetAlarmSeverity", new String[] { "ASSOCIATIONID" },
				new String[] { "ID" }, 1));
		sqi.setCriteria(new Criteria(new Column(WIDGET_ASSOCIATION_TABLE, "ASSOCIATIONID"), widgetAssocID, 0));
		return DataAccess.get(sqi);
	}
    /**
     * Loads the widget row together with its rows from AddnlReportParams, matched on
     * ASSOCIATIONID.
     */
    protected DataObject getWidgetDO(Long widgetAssocID) throws DataAccessException {

		SelectQuery sq = new SelectQueryImpl(new Table(WIDGET_ASSOCIATION_TABLE));
		sq.addSelectColumn(new Column(WIDGET_ASSOCIATION_TABLE, "*"));
		sq.addSelectColumn(new Column(ADDITIONAL_PARAMS_TABLE, "*"));
		sq.addJoin(new Join(WIDGET_ASSOCIATION_TABLE, ADDITIONAL_PARAMS_TABLE,
				new String[] { "ASSOCIATIONID" }, new String[] { "ID" }, 1));
		sq.setCriteria(new Criteria(new Column(WIDGET_ASSOCIATION_TABLE, "ASSOCIATIONID"), widgetAssocID, 0));
		return DataAccess.get(sq);

	}
    
    /**
     * Copies the form values into the widget's rows and updates them, then saves the severity
     * selection through RecentAlarmWidget. Only DataAccessException is wrapped in WidgetException;
     * unchecked exceptions pass through.
     */
    @Override
    public void saveEdit(Long widgetAssocID, HttpServletRequest request, HttpServletResponse response)
    		throws WidgetException {
    	try {
			DataObject dObj = DataAccess.get(WidgetUtil.getWidgetSQ(widgetAssocID));
			WidgetUtil.setValuesinDO(dObj, request);
			DataAccess.update(dObj);
			RecentAlarmWidget.updateSeverity(request, widgetAssocID);
		} catch (DataAccessException e) {
			throw (new WidgetException(e));
		}
	}
}
