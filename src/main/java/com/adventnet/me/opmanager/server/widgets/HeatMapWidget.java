/*
 * Builds the data behind a heat map dashboard widget and handles editing that widget's saved
 * settings. generateWidget takes one of three paths. For the NFA product it hands the request to
 * DashBoardApiHandler. For a "Groups" heat map it lists logical groups. Otherwise it builds and
 * runs a SQL query over devices, then shapes the rows into a plain list or, for API "v2", a list
 * plus per-status counts. showEdit and saveEdit read and write the same three settings tables that
 * getWidgetDO loads, and checkUserAccess applies extra access rules to group heat maps.
 */
package com.adventnet.me.opmanager.server.widgets;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.me.itom.framework.usermgmnt.ITOMAAAUtil;
import com.adventnet.me.opmanager.server.availability.AvailabilityReportConstants;
import com.adventnet.me.opmanager.server.reports.DataNotFoundException;
import com.adventnet.me.opmanager.server.util.GroupUserUtil;
import com.adventnet.me.opmanager.server.util.LogicalGroupUtil;
import com.adventnet.me.opmanager.server.util.OpManagerDBUtil;
import com.adventnet.me.opmanager.server.util.TopoDBUtil;
import com.adventnet.me.opmanager.server.util.UserUtil;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.netflow.api.ApiDBUtil;
import com.adventnet.netflow.api.handler.DashBoardApiHandler;
import com.adventnet.nms.severity.SeverityInfo;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class HeatMapWidget extends DefaultWidgetDataSource {

	/**
	 * The result always forwards to "HeatMap". reportData holds a map on the NFA and "v2" paths
	 * and a bare list otherwise. In the non-NFA path any exception is printed and swallowed, so
	 * the response can carry whatever was collected before the failure.
	 */
	public WidgetResponse generateWidget(WidgetParams params) throws DataNotFoundException{
			
			WidgetResponse response = new WidgetResponse();
			
			// Gets one map per listed group or device; on the "v2" path this becomes the "List"
			// entry.
			ArrayList deviceList = new ArrayList();

			// Counts entries per status name, mapping the name to an Integer count; it feeds the
			// "Details" entry and is filled only by the Groups path or by device rows when the API
			// is "v2".
			HashMap propObj = new HashMap();
			HashMap toRet = null;
			ResultSet rs = null;
			PreparedStatement ps = null;
			// The product is resolved from the widget's report ID, and that decides whether the
			// NFA handler or the local database logic produces the data.
			String prdName = ApiDBUtil.getInstance().getProductName(params.reportID);
			boolean isAvailability = false;
			// On the NFA path the v2 shaping further down is not reached, so reportData is the
			// handler's map whatever the API version.
			if("NFA".equalsIgnoreCase(prdName)) {
				toRet = new HashMap();
				// Both handler methods fill toRet in place from the request; the WLC flag only
				// picks which one.
				boolean isWLCHeatmap = ApiDBUtil.getInstance().isWlcHeatMap(params.reportID);
				
				if(!isWLCHeatmap) {
					new DashBoardApiHandler().getHeatMapData(params.request, toRet);
				} else {
					new DashBoardApiHandler().getWlcHeatMapData(params.request, toRet);
				}
				response.reportData = toRet;
			}
			else {
				try{
					// Holds the association row plus any heat map size, additional parameter and
					// saved severity rows for this widget.
					DataObject widgetDO = getWidgetDO(params.reportID);
					// These two lists run in parallel: each '?' appended to the query must get its
					// value and its type pushed here in the same order, or bound values land on
					// the wrong placeholders.
					ArrayList psStmtValues = new ArrayList();
					ArrayList psStmtValTypes = new ArrayList();
					// Gets a comma-separated severity list. For example, saved rows 1 and 2 give
					// "1,2," and the trailing comma is trimmed further down.
					StringBuffer severity = new StringBuffer();
					boolean isSeverityAvailable = false;
					if(params.addnlParams != null && params.addnlParams.get("heatMapType") != null && params.addnlParams.get("heatMapType").equals("Groups")){
						 String severityFilter = params.request.getParameter("severity");
						 // The selectedLogicalGroups value is a comma list of group IDs or "All".
						 // If the row is absent, no groups are listed, but additionalRespData is
						 // still filled.
						 Row paramRow = widgetDO.getRow("AddnlReportParams", new Criteria(new Column("AddnlReportParams","KEYCOLUMN"), "selectedLogicalGroups", 0));
						 if(paramRow != null){
							 // The split tolerates spaces around commas: "3, 5 ,7" yields "3", "5"
							 // and "7".
							 List<String> groupIDs = Arrays.asList(paramRow.getString("VALUECOLUMN").split("\\s*,\\s*"));
							 List<String> filterSeverities = new ArrayList<String>();
							 if(severityFilter != null) {
								 filterSeverities = Arrays.asList(severityFilter.split("\\s*,\\s*"));
							 }
							 List<Long> userAssociatedGroupIds = new ArrayList<>();
							 // Only device-group scoped users need their authorised group IDs,
							 // which are looked up through their login ID.
							 if(params.isDeviceGroupScopedUser) {
								 Long loginId = UserUtil.getInstance().getLoginIdFromUserId(params.userId);
								 userAssociatedGroupIds = GroupUserUtil.getInstance().getAuthorisedGroupIDs(loginId,"device");
							 }
							 Map<Long,Properties> allGroupsDetails = LogicalGroupUtil.getInstance().getAllGroupDetails();
							 if(allGroupsDetails != null && !allGroupsDetails.isEmpty()) {
								 for(Map.Entry<Long, Properties> iterator : allGroupsDetails.entrySet()) {
										 Long groupId = iterator.getKey();
										 // A group is listed only if the user may see it (a
										 // device-group scoped user sees only authorised groups)
										 // and, when a severity filter is given, its groupStatus
										 // is one of the requested values.
										 if((!params.isDeviceGroupScopedUser || userAssociatedGroupIds.contains(groupId)) && ((severityFilter == null) || filterSeverities.contains(iterator.getValue().getProperty("groupStatus")))){
										 HashMap map = new HashMap();
										 // The group's numeric ID is compared as a string, so ID 5
										 // matches a saved "5"; "All" admits every group that
										 // passed the scope and severity test above.
										 if(groupIDs.contains("All") || groupIDs.contains(String.valueOf(groupId))){
											// groupStatus is parsed as an integer to get a
											// severity name. A non-numeric value throws into the
											// outer catch and stops the listing at that group.
											String statusString = SeverityInfo.getInstance().getName((Integer.parseInt(iterator.getValue().getProperty("groupStatus"))));
											for(String prop : iterator.getValue().stringPropertyNames()){
												map.put(prop, iterator.getValue().getProperty(prop));
												map.put("statusStr", statusString);
											}
											// The first group with a given status starts its count
											// at 1, and each later one adds 1.
											if(!propObj.containsKey(statusString)){
												propObj.put(statusString, 1);
											}else{
												propObj.put(statusString, (Integer)propObj.get(statusString)+1);
											}
										    deviceList.add(map);
									     }
								   }
							 }
						}
						// For group heat maps, the extra response data is "type" set to "Groups"
						// plus every saved parameter except the group selection itself.
						Map map = new HashMap();
						if(params.addnlParams.get("heatMapType").equals("Groups")){
							map.put("type", "Groups");
						}
						Iterator<Row> itr = widgetDO.getRows("AddnlReportParams");
						while(itr.hasNext()){
							Row addnlParamsRow = itr.next();
							if(!"selectedLogicalGroups".equals(addnlParamsRow.get("KEYCOLUMN"))){
								map.put(addnlParamsRow.get("KEYCOLUMN"), addnlParamsRow.get("VALUECOLUMN"));
							}
						}
						response.additionalRespData = map;
					  }
				}
				else{
				// A severity parameter on the request overrides the saved severities and is used
				// as-is as a comma list.
				if (params.request.getParameter("severity") != null){
					isSeverityAvailable = true;
					severity.append(params.request.getParameter("severity"));
				}
				else{
				Iterator<Row> itr = widgetDO.getRows("WidgetAlarmSeverity");
				while(itr.hasNext()){
					isSeverityAvailable = true;
					Row severityRow = itr.next();
					Integer temp = (Integer) severityRow.get("SEVERITY");
					severity.append(temp).append(",");
				}
				// The trailing comma is trimmed only when at least one saved row was appended;
				// with no rows the string stays empty and no severity filter is added.
				if(isSeverityAvailable){
				severity.setLength(severity.length() - 1);
				}
				}
				// Availability mode reads ManagedObject.STATE instead of STATUS and uses 6 rather
				// than 8 as the substitute value for unreachable devices.
				if(params.addnlParams != null && params.addnlParams.get("heatMapType") != null && params.addnlParams.get("heatMapType").equals("availability")){
					isAvailability = true ;
				}
				// Devices whose DeviceReachable property is 'no' report 8 in place of their
				// STATUS; the left join keeps devices that have no such property. The column order
				// matters because rows are read by position 1 to 6 below.
				String query = "SELECT DISTINCT ManagedObject.NAME as MONAME, ManagedObject.DISPLAYNAME as DEVICENAME, (case when reachablestatus = 'no' then 8 else ManagedObject.STATUS end) as STATUS,ManagedObject.TYPE,OpManagerObject.CATEGORY,TopoObject.IPADDRESS FROM OpManagerObject inner join ManagedObject on OpManagerObject.NAME=ManagedObject.NAME INNER JOIN TopoObject on OpManagerObject.NAME=TopoObject.NAME left join (SELECT NAME, PROPVAL as reachablestatus from TOPOUSERPROPS where PROPNAME = 'DeviceReachable') as REACHABLESTATS on ManagedObject.NAME=REACHABLESTATS.NAME";
				if(isAvailability){
					// This variant also selects ManagedObject.STATE as a seventh column, which the
					// row loop below never reads.
					query = "SELECT DISTINCT ManagedObject.NAME as MONAME, ManagedObject.DISPLAYNAME as DEVICENAME, (case when reachablestatus = 'no' then 6 else ManagedObject.STATE end) as STATUS,ManagedObject.TYPE,OpManagerObject.CATEGORY,TopoObject.IPADDRESS,ManagedObject.STATE FROM OpManagerObject inner join ManagedObject on OpManagerObject.NAME=ManagedObject.NAME INNER JOIN TopoObject on OpManagerObject.NAME=TopoObject.NAME left join (SELECT NAME, PROPVAL as reachablestatus from TOPOUSERPROPS where PROPNAME = 'DeviceReachable') as REACHABLESTATS on ManagedObject.NAME=REACHABLESTATS.NAME";
				}
				
				// The fabric join keeps only devices that have a matching ACIFabricObject row.
				if(params.addnlParams != null && params.addnlParams.get("isFabric") != null){
					query += " INNER JOIN ACIFabricObject fabric ON fabric.ACIFABRICID = ManagedObject.MOID";
				}
				
				// Only one scope restriction is applied, in this priority: business view name,
				// then selected logical groups, then business-view scoped user, then device-group
				// scoped user.
				if(params.bview != null){
					query = query + " INNER JOIN GroupTable GT ON ManagedObject.NAME=GT.MEMBERNAME AND GT.NAME=?";
					psStmtValues.add(params.bview);
					psStmtValTypes.add(TopoDBUtil.STRING);
				}else if(params.logicalGroupId != 0){
					// selectedGroupIds supplies both the placeholder list and the bound values, so
					// their counts match.
					query = query + " INNER JOIN LOGICALGROUPTODEVICE LGD ON LGD.MOID=ManagedObject.MOID"
							      + " INNER JOIN LOGICALGROUP LG ON LG.GROUPID=LGD.GROUPID"
							      + " AND LG.GROUPID IN ("+TopoDBUtil.getInstance().getQuesCommasforPS(params.selectedGroupIds)+") ";
					TopoDBUtil.getInstance().addPsValueTypeForList(params.selectedGroupIds, psStmtValues, psStmtValTypes, TopoDBUtil.LONG);
				}else if(params.isBVScopedUser){
					// The user filters are fragments returned as SQL text, so nothing is added to
					// the bound value lists for them.
					query += OpManagerDBUtil.getInstance().getQueryFilterIfBVUser("ManagedObject.NAME", params.userId);
				}else if(params.isDeviceGroupScopedUser){
					query += GroupUserUtil.getInstance().getQueryFilterForDevGroupUser("ManagedObject.MOID");
				}
				// Category opens the WHERE clause; the severity filter below joins with AND when a
				// category was given and opens WHERE itself otherwise.
				if(params.category != null){
					query = query + " WHERE OpManagerObject.Category=?";
					psStmtValues.add(params.category);
					psStmtValTypes.add(TopoDBUtil.STRING);
				}
				if(isSeverityAvailable){
					if(params.category != null){
						query = query + " AND ";
					}
					else{
						query = query + " WHERE ";
					}
					// The CASE expression is repeated rather than using the STATUS alias, because
					// standard SQL does not allow a select-list alias in WHERE.
					if(isAvailability){
						query += " (case when reachablestatus = 'no' then 6 else ManagedObject.STATE end) in ";
					}
					else{
						query += " (case when reachablestatus = 'no' then 8 else ManagedObject.STATUS end) in ";
					}
					query += "(" +TopoDBUtil.getInstance().getQuesCommasforPS(severity.toString())+ ")";
					TopoDBUtil.getInstance().addPsValueTypeForList(severity.toString(), psStmtValues, psStmtValTypes, TopoDBUtil.INT);
				}
				// Availability results sort by the raw STATE descending; other results sort by the
				// computed STATUS ascending.
				if(isAvailability){
					query += " ORDER BY ManagedObject.STATE DESC" ;
				}
				else{
					query += " ORDER BY STATUS" ;
				}
				OpManagerLogger.printLog(4,"WidgetID : "+params.reportID+" : "+params.name+" Widget Query : \n"+query);
				// Runs the query with the values collected in the two parallel lists.
				rs = TopoDBUtil.getResultSet(ps,query,psStmtValues,psStmtValTypes);
				// Column 3, the computed status, is stored twice as a string ("numericStatus",
				// "status") and once as an int ("statusNum").
				while(rs.next()){
					HashMap deviceMap = new HashMap();
					 deviceMap.put("deviceName", rs.getString(1));
					 deviceMap.put("displayName", rs.getString(2));
					 deviceMap.put("numericStatus", rs.getString(3));
					 deviceMap.put("status", rs.getString(3));
					 deviceMap.put("statusNum", rs.getInt(3));
					 String statusStr;
					 if(isAvailability){
					     // The availability label comes from DEVICE_STATE_MAP and is then passed
					     // through NmsUtil.GetString before it is stored.
					     statusStr = AvailabilityReportConstants.DEVICE_STATE_MAP.get(rs.getInt(3));
					     deviceMap.put("statusStr", NmsUtil.GetString(statusStr));
					 }
					 else{
					     statusStr = SeverityInfo.getInstance().getName(rs.getInt(3));
						 // A device with status 8 is labelled "Not Monitored" unless its raw
						 // category equals "virtualdevice" (ignoring case), in which case it keeps
						 // the severity name.
						 if(rs.getInt(3)==8 && !("virtualdevice").equalsIgnoreCase(rs.getString(5))){
							 statusStr="Not Monitored";
						 }
					     deviceMap.put("statusStr", NmsUtil.GetString(statusStr));
					 }
					 deviceMap.put("type", rs.getString(4));
					 deviceMap.put("category", NmsUtil.GetString(rs.getString(5)));
					 deviceMap.put("ipaddress", rs.getString(6));
					  deviceList.add(deviceMap);
					  // Counts are keyed by the label before NmsUtil.GetString, so the Details
					  // step can map the label back to a number and format it there.
					  if("v2".equals(params.apiVersion)){
						  if(!propObj.containsKey(statusStr)){
							  propObj.put(statusStr, 1);
						  }else{
							  propObj.put(statusStr, Integer.parseInt(propObj.get(statusStr).toString())+1);
						  }
					  }
				}
				// Size defaults to 10 when the widget has no WidgetHeatMapDetails row; every saved
				// parameter, heatMapType included, is copied alongside it.
				Map map = new HashMap();
				Row tempRow = null;
				if ((tempRow = widgetDO.getRow("WidgetHeatMapDetails")) != null){
					map.put("size", tempRow.get("SIZE"));
				}
				else{
				map.put("size", 10);
				}
				Iterator<Row> itr = widgetDO.getRows("AddnlReportParams");
				while(itr.hasNext()){
					Row addnlParamsRow = itr.next();
					map.put(addnlParamsRow.get("KEYCOLUMN"), addnlParamsRow.get("VALUECOLUMN"));
				}
				response.additionalRespData = map;
				}
			} catch(Exception e){
					e.printStackTrace();
				} finally{
					OpManagerDBUtil.getInstance().closeResultSetAndPreparedStmt(rs, ps);
				}
			
			if("v2".equals(params.apiVersion)){
				toRet = new HashMap();
				// A group heat map viewed by a user with the "bvRestricted" permission gets empty
				// "List" and "Details", even if groups were collected.
				if(params.addnlParams != null && params.addnlParams.get("heatMapType") != null && params.addnlParams.get("heatMapType").equals("Groups") 
						&& ITOMAAAUtil.checkUserPermission("bvRestricted")){
					toRet.put("List", new ArrayList());
					toRet.put("Details", new ArrayList());
				}
				else{
					ArrayList detailsList = new ArrayList();
					// Each Details entry has the formatted label, the numeric status recovered
					// from the label's name, and the count collected above.
					Iterator tempPropKeys = propObj.keySet().iterator();
					while(tempPropKeys.hasNext()){
						String sev = (String)tempPropKeys.next();
						HashMap tProp = new HashMap();
						tProp.put("Label", NmsUtil.GetString(sev));
						if(isAvailability){
							 // getState returns null when the label is not a value of
							 // DEVICE_STATE_MAP.
							 tProp.put("Status",getState(sev));
						}
	                    else{
	                    	// "Not Monitored" is not a severity name, so it is mapped straight
	                    	// back to 8, the status that produced it.
	                    	if("Not Monitored".equalsIgnoreCase(sev)){
	                    		tProp.put("Status", 8);
	                    	}
	                    	else{
	                    		tProp.put("Status", SeverityInfo.getInstance().getValue(sev));
	                    	}
	                    }
						tProp.put("Count", propObj.get(sev));
						detailsList.add(tProp);
					}
					toRet.put("List", deviceList);
					toRet.put("Details", detailsList);
				}
				response.reportData = toRet;
			}else{
				// Callers that are not on API "v2" receive only the list, with no per-status
				// counts and no wrapping map.
				response.reportData = deviceList;
			}
		}		
		response.forward="HeatMap";
		return response;
	}
        // Reverse lookup of the numeric device state for a state name
        private Integer getState(String stateStr){
    	Set<Map.Entry<Integer, String>> entrySet = AvailabilityReportConstants.DEVICE_STATE_MAP.entrySet();
    	// A linear scan with case-sensitive equals: the first matching entry's key is returned,
    	// and null when none matches.
    	for (Map.Entry<Integer, String> entry : entrySet) {
    	    if(entry.getValue().equals(stateStr)){
    	    	return entry.getKey();
    	    }
    	 }
    	return null;
          }	
		/**
		 * Fills the edit form from the saved settings and sends it to the "editHeatMap" page; only
		 * DataAccessException is wrapped as a WidgetException.
		 */
		public EditWidgetResponse showEdit(Long widgetAssocID,
                HttpServletRequest request, HttpServletResponse response, EditWidgetResponse widgetResponse) throws WidgetException{
                try {
                        // Common widget values are set first; the heat map specific keys below are
                        // added to the same response.
                        WidgetUtil.setValuesInRequest(widgetAssocID, request, widgetResponse);
                        DataObject widgetDO = getWidgetDO(widgetAssocID);
                        Row tempRow = null;
                        if((tempRow = widgetDO.getRow("WidgetHeatMapDetails")) != null){
                            // Size is sent only when a WidgetHeatMapDetails row exists, and then
                            // as a string.
                            widgetResponse.setResponse("size", tempRow.get("SIZE").toString());
                        }
                        Iterator<Row> itr = widgetDO.getRows("AddnlReportParams");
						if (itr != null) {
                			while (itr.hasNext()) {
                				Row row = itr.next();
								String paramKey = row.getString("KEYCOLUMN");
								String paramValue = row.getString("VALUECOLUMN");
								// A saved "All" group selection is shown as an empty value, so the
								// form shows no specific group.
								if(paramKey != null && paramKey.equalsIgnoreCase("selectedLogicalGroups") && paramValue.equalsIgnoreCase("All")) {
									paramValue = "";
								}
                    			widgetResponse.setResponse(paramKey, paramValue);
                			}
                		}
                        // The saved severities go to the form as a list of Integers under
                        // "selectedSeverities".
                        itr = widgetDO.getRows("WidgetAlarmSeverity");
                        List<Integer> severityList = new ArrayList<Integer>();
                        while (itr.hasNext()) {
                        	Row severityRow = itr.next();
                        	Integer temp = (Integer) severityRow.get("SEVERITY");
                        	severityList.add(temp);
                        }
                        widgetResponse.setResponse("selectedSeverities",severityList);
                } catch (DataAccessException e) {
                        throw new WidgetException(e);
                }
                widgetResponse.setPage("editHeatMap");
                return widgetResponse;
        }

        /**
         * Saves in two passes: common values are written through toUpdate and persisted first; the
         * widget is then reloaded so the heat map settings changed below start from the updated
         * state and are persisted together at the end.
         */
        public void saveEdit(Long widgetAssocID, HttpServletRequest request,
                HttpServletResponse response) throws WidgetException {
                try {
                        DataObject toUpdate = DataAccess.get(WidgetUtil
                                        .getWidgetSQ(widgetAssocID));
						// Group heat maps store their common values through setLogicalGroupInDO;
						// other types use setValuesinDO.
						boolean ifGrp = "Groups".equals(request.getParameter("heatMapType"));
						if (ifGrp) {
                        	WidgetUtil.setLogicalGroupInDO(toUpdate, request);
                        }
                        else {
                        	WidgetUtil.setValuesinDO(toUpdate, request);
                        }
                        DataAccess.update(toUpdate);
                        DataObject widgetDO = getWidgetDO(widgetAssocID);
                        if(request.getParameter("size") != null){
                    			// Long.valueOf throws an unchecked NumberFormatException on a
                    			// non-numeric size, which the DataAccessException catch does not
                    			// handle, so it leaves the method.
                    			Long size = Long.valueOf(request.getParameter("size"));
                    			// The size row is updated when present and otherwise created,
                    			// keyed by the association ID.
                    			Row row = widgetDO.getRow("WidgetHeatMapDetails");
                    			if(row != null){
                    				row.set("SIZE", size);
                    				widgetDO.updateRow(row);
                    			}
                    			else{
                    				row = new Row("WidgetHeatMapDetails");
                    				row.set("ASSOCIATIONID", widgetAssocID);
                    				row.set("SIZE", size);
                    				widgetDO.addRow(row);
                    			}
                        	}
                        // The graph type is stored as one AddnlReportParams row, updated in place
                        // or added.
                        if(request.getParameter("heatMapGraphType") != null){
                        	String heatMapGraphType =  request.getParameter("heatMapGraphType");
                        	Row row = widgetDO.getRow("AddnlReportParams", new Criteria(new Column("AddnlReportParams","KEYCOLUMN"), "heatMapGraphType", 0));
                        	if(row != null){
                        		row.set("VALUECOLUMN", heatMapGraphType);
                        		widgetDO.updateRow(row);
                        	}
                        	else{
                        		row = new Row("AddnlReportParams");
                        		row.set("ID", widgetAssocID);
                        		row.set("KEYCOLUMN", "heatMapGraphType");
                        		row.set("VALUECOLUMN", heatMapGraphType);
                        		widgetDO.addRow(row);
                        	}
                        }  
                        if(request.getParameter("heatmapGraphLabel") != null){
                        	String heatmapGraphLabel =  request.getParameter("heatmapGraphLabel");
                        	// Anything other than exactly "true" is stored as "false"; for example
                        	// "TRUE" becomes "false".
                        	if(heatmapGraphLabel.equals("true")){
                        		heatmapGraphLabel = "true";
                        	}else{
                        		heatmapGraphLabel = "false";
                        	}
                        	Row row = widgetDO.getRow("AddnlReportParams", new Criteria(new Column("AddnlReportParams","KEYCOLUMN"), "heatmapGraphLabel", 0));
                        	if(row != null){
                        		row.set("VALUECOLUMN", heatmapGraphLabel);
                        		widgetDO.updateRow(row);
                        	}
                        	else{
                        		row = new Row("AddnlReportParams");
                        		row.set("ID", widgetAssocID);
                        		row.set("KEYCOLUMN", "heatmapGraphLabel");
                        		row.set("VALUECOLUMN", heatmapGraphLabel);
                        		widgetDO.addRow(row);
                        	}
                        }
                        // The heat map type and severity settings follow three paths: a Groups
                        // type, a non-empty severity list, or any other given type.
                        if(request.getParameter("heatMapType") != null && request.getParameter("heatMapType").equals("Groups")){
                        	Row row = widgetDO.getRow("AddnlReportParams", new Criteria(new Column("AddnlReportParams","KEYCOLUMN"), "heatMapType", 0));
                        	String heatMapType =  request.getParameter("heatMapType");
                        	// A missing group selection is saved as "All".
                        	String selectedLogicalGroups = request.getParameter("selectedLogicalGroups") == null ? "All" : request.getParameter("selectedLogicalGroups");
                        	// When a heatMapType row already exists, it and the group selection
                        	// row are updated, or the selection row is added.
                        	if(row != null){
                        		row.set("VALUECOLUMN", heatMapType);
                        		widgetDO.updateRow(row);
                        		Row groupRow = widgetDO.getRow("AddnlReportParams", new Criteria(new Column("AddnlReportParams","KEYCOLUMN"), "selectedLogicalGroups", 0));
                        		if(groupRow != null){
                        			if(heatMapType != null && heatMapType.equalsIgnoreCase("Groups")){
                        				groupRow.set("VALUECOLUMN", selectedLogicalGroups);
                        				widgetDO.updateRow(groupRow);	
                        			}
                        			else{
                        				DataAccess.delete(groupRow);	
                        			}
                        		}else if(heatMapType != null && heatMapType.equalsIgnoreCase("Groups") && selectedLogicalGroups != null){
                        			Row selectedLogicalGroupsRow = new Row("AddnlReportParams");
    								selectedLogicalGroupsRow.set("ID", widgetAssocID);
    								selectedLogicalGroupsRow.set("KEYCOLUMN", "selectedLogicalGroups");
    								selectedLogicalGroupsRow.set("VALUECOLUMN", selectedLogicalGroups);
    								widgetDO.addRow(selectedLogicalGroupsRow);
                        		}
                        	}
                        	else{
                        		// On the first save as Groups, both the type row and the group
                        		// selection row are added.
                        		Row heatMapTypeRow = new Row("AddnlReportParams");
								heatMapTypeRow.set("ID", widgetAssocID);
								heatMapTypeRow.set("KEYCOLUMN", "heatMapType");
								heatMapTypeRow.set("VALUECOLUMN", heatMapType);
                    			Row selectedLogicalGroupsRow = new Row("AddnlReportParams");
                    			selectedLogicalGroupsRow.set("ID", widgetAssocID);
                    			selectedLogicalGroupsRow.set("KEYCOLUMN", "selectedLogicalGroups");
                    			selectedLogicalGroupsRow.set("VALUECOLUMN", selectedLogicalGroups);
                    			widgetDO.addRow(heatMapTypeRow);
                    			widgetDO.addRow(selectedLogicalGroupsRow);
                        	}
                        }
                        else if(request.getParameter("selectedSeverities") != null && !(("").equals(request.getParameter("selectedSeverities")))){
                        	String heatMapType =  request.getParameter("heatMapType");
                        	Row row = widgetDO.getRow("AddnlReportParams", new Criteria(new Column("AddnlReportParams","KEYCOLUMN"), "heatMapType", 0));
                        	// "2,3" becomes [2, 3]; a non-numeric entry throws
                        	// NumberFormatException out of the method.
                        	String []arr = request.getParameter("selectedSeverities").split(",");
                        	List<Integer> selectedSev = new ArrayList<Integer>();
                        	for (String s : arr){
                        		selectedSev.add(Integer.parseInt(s));
                        	}
                        	if(row != null){
                        		// The previous type decides the update: with the same type the
                        		// saved severities are adjusted; with a different type they are
                        		// all replaced.
                        		String heatMapFromDB = row.getString("VALUECOLUMN");
                        		row.set("VALUECOLUMN", heatMapType);
                        		widgetDO.updateRow(row);
                        		Row widgetAssocRow = widgetDO.getRow("WidgetAssociation");
                        		if(heatMapFromDB.equals(heatMapType)){
                        			Iterator<Row> itr = widgetDO.getRows("WidgetAlarmSeverity");
                        			List<Integer> severityList = new ArrayList<Integer>();
                        			while(itr.hasNext()){
                        				Row severityRow = itr.next();
                        				Integer temp = (Integer) severityRow.get("SEVERITY");
                        				severityList.add(temp);
                        			}
                        			// Adjusts the saved severities to match the selection. For
                        			// example, saved [1, 2] and selected [2, 3] adds 3 and deletes
                        			// 1, leaving 2 untouched.
                        			for (Integer sev : selectedSev){
                        				if(!severityList.contains(sev)){
                        					Row severityRow = new Row("WidgetAlarmSeverity");
                        					severityRow.set("ID", widgetAssocID);
                        					severityRow.set("SEVERITY", sev);
                        					widgetDO.addRow(severityRow);
                        				}
                        			}
                        			for (Integer s : severityList){
                        				if(!selectedSev.contains(s)){
                        					Row severityRow = widgetDO.getRow("WidgetAlarmSeverity", new Criteria(new Column("WidgetAlarmSeverity","SEVERITY"), s, 0));
                        					severityRow.set("SEVERITY", s);
                        					widgetDO.deleteRow(severityRow);
                        				}
                        			}
                        		}else{
                        			// Removes every severity row linked to the association row,
                        			// then adds each selected severity.
                        			widgetDO.deleteRows("WidgetAlarmSeverity", widgetAssocRow);
                        			for (Object sev : selectedSev){
                        				Row severityRow = new Row("WidgetAlarmSeverity");
                        				severityRow.set("ID", widgetAssocID);
                        				severityRow.set("SEVERITY", sev);
                						widgetDO.addRow(severityRow);
                        			}
                        		}
                        	}
                        	else{
                        		// With no saved type yet, the type row and all selected severities
                        		// are added.
                        		row = new Row("AddnlReportParams");
    							row.set("ID", widgetAssocID);
    							row.set("KEYCOLUMN", "heatMapType");
    							row.set("VALUECOLUMN", heatMapType);
    							widgetDO.addRow(row);
                    			for (Integer sev : selectedSev){
                    				Row severityRow = new Row("WidgetAlarmSeverity");
                    				severityRow.set("ID", widgetAssocID);
                    				severityRow.set("SEVERITY", sev);
            						widgetDO.addRow(severityRow);
                    			}
                        	}
                        	
                        }
                        else if(request.getParameter("heatMapType") != null){
                        	// A type change without severities sets the type and clears any saved
                        	// severities, so generateWidget then applies no severity filter unless
                        	// the request supplies one.
                        	String heatMapType =  request.getParameter("heatMapType");
                        	Row row = widgetDO.getRow("AddnlReportParams", new Criteria(new Column("AddnlReportParams","KEYCOLUMN"), "heatMapType", 0));
                        	if(row != null){
                        		row.set("VALUECOLUMN", heatMapType);
                        		widgetDO.updateRow(row);
                        	}
                        	else{
                        		row = new Row("AddnlReportParams");
    							row.set("ID", widgetAssocID);
    							row.set("KEYCOLUMN", "heatMapType");
    							row.set("VALUECOLUMN", heatMapType);
    							widgetDO.addRow(row);
                        	}
                        	Iterator<Row> itr =  widgetDO.getRows("WidgetAlarmSeverity");
                        	if(itr.hasNext()){
                        		Row widgetAssocRow = widgetDO.getRow("WidgetAssociation");
                        		widgetDO.deleteRows("WidgetAlarmSeverity", widgetAssocRow);
                        		
                        	}
                        } 
                        // All heat map specific changes above are persisted in this single update.
                        DataAccess.update(widgetDO);
                } catch (DataAccessException e) {
                        throw new WidgetException(e);
                }

        }
        /**
         * Loads one DataObject for the widget: the association row joined to WidgetHeatMapDetails
         * on ASSOCIATIONID and to AddnlReportParams and WidgetAlarmSeverity on their ID column.
         * Every method in this class reads its settings through it.
         */
        protected DataObject getWidgetDO(Long widgetAssocID)
        throws DataAccessException {
		SelectQuery sq = new SelectQueryImpl(new Table("WidgetAssociation"));
		sq.addSelectColumn(new Column("WidgetAssociation", "*"));
		sq.addSelectColumn(new Column("WidgetHeatMapDetails", "*"));
		sq.addSelectColumn(new Column("AddnlReportParams", "*"));
		sq.addSelectColumn(new Column("WidgetAlarmSeverity", "*"));
		sq.addJoin(new Join("WidgetAssociation","WidgetHeatMapDetails",new String[]{"ASSOCIATIONID"},new String[]{"ASSOCIATIONID"},1));
		sq.addJoin(new Join("WidgetAssociation","AddnlReportParams",new String[]{"ASSOCIATIONID"},new String[]{"ID"},1));
		sq.addJoin(new Join("WidgetAssociation","WidgetAlarmSeverity",new String[]{"ASSOCIATIONID"},new String[]{"ID"},1));
		sq.setCriteria(new Criteria(new Column("WidgetAssociation",
		"ASSOCIATIONID"), widgetAssocID, 0));
		return DataAccess.get(sq);
   }
   /**
    * Only widgets whose saved heatMapType is "Groups" get extra rules here; other widgets, and any
    * exception, fall through to the parent class check.
    */
   public boolean checkUserAccess(Long widgetAssocID, long userId) {
	   
	   try{
      	  DataObject widgetDO = getWidgetDO(widgetAssocID);
      	  Row typeRow = widgetDO.getRow("AddnlReportParams", new Criteria(new Column("AddnlReportParams","KEYCOLUMN"), "heatMapType", 0));
      	  if (typeRow != null && typeRow.getString("VALUECOLUMN").equals("Groups")){
      		  // Business-view scoped users are always denied access to group heat maps.
      		  if(UserUtil.getInstance().isBVScopedUser(userId)){
      			  return false;
      		  }
      		  // A device-group scoped user is allowed when the selection is "All" or when every
      		  // selected group is authorised. For example, selection "3,5" with authorised [3, 5,
      		  // 9] is allowed, but with [3] it is denied; a missing selection row denies.
      		  if(UserUtil.getInstance().isDeviceGroupScopedUser(userId)){
      			  Row paramRow = widgetDO.getRow("AddnlReportParams", new Criteria(new Column("AddnlReportParams","KEYCOLUMN"), "selectedLogicalGroups", 0));
      			  if(paramRow != null){
         			 List<String> groupIDs = Arrays.asList(paramRow.getString("VALUECOLUMN").split("\\s*,\\s*"));
         			 if(groupIDs.contains("All")){
         				 return true;
         			 }
         			Long loginId = UserUtil.getInstance().getLoginIdFromUserId(userId);
         			 List<Long> userAssociatedGroupIds = GroupUserUtil.getInstance().getAuthorisedGroupIDs(loginId,"device");
         			 for(String groupId : groupIDs){
         				// A non-numeric group ID throws here; the exception is caught below and
         				// the parent class check decides.
         				if(!userAssociatedGroupIds.contains(Long.valueOf(groupId))){
         					return false;
         				} 
         			 }
         			 return true;
      			  }else{
      				  return false;
      			  }
      		  }
      		  // Users who are neither business-view nor device-group scoped are also denied for
      		  // group heat maps.
      		  return false;
      	  }
      	} catch (Exception e) {
      		// The error is only printed, and the decision passes to the parent class check.
      		e.printStackTrace();
      	}return super.checkUserAccess(widgetAssocID, userId);
   }

}
