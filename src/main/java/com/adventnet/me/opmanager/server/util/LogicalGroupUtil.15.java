package com.adventnet.me.opmanager.server.util;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.management.transaction.ConnectionPool;
import com.adventnet.management.transaction.PreparedStatementWrapper;
import com.adventnet.me.opmanager.server.api.APIDBUtil;
import com.adventnet.me.opmanager.server.availability.AvailabilityHandler;
import com.adventnet.nms.severity.SeverityInfo;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONObject;

public class LogicalGroupUtil {

	private TopoAPI topoAPI = null;

	public static String defaultAlertType = "STATUS";
	public static boolean alertNotificationProfileEnabled = false;

	public static boolean disableGroupStatus = false;

	/**
	 * Resolved once per instance, when the instance is built.
	 */
	private String upMessage = NmsUtil.GetString("webclient.logicalgroup.currently.up");
	private String downMessage = NmsUtil.GetString("webclient.logicalgroup.currently.down");

	/**
	 * Minimum member STATUS and STATE for one group. Returns null when the group has no members or
	 * the query fails.
	 */
	private Properties getMinValues(Long groupID) {
		String query = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		Properties groupValues = null;
		try {

			query = "select min(STATUS) as STATUS,min(MO.STATE) as STATE,LG.GROUPID from ManagedObject MO INNER JOIN LOGICALGROUPMEMBERTOALERT LG on LG.MEMBERID=MO.MOID where LG.GROUPID = ? group by LG.GROUPID";
			ps = NmsUtil.relapi.getPreparedStatement(query);
			ps.setLong(1, groupID);
			rs = NmsUtil.relapi.executeQuery(ps);
			while (rs.next()) {
				groupValues = new Properties();
				groupValues.put("STATUS", rs.getInt(1));
				groupValues.put("STATE", rs.getInt(2));
				groupValues.put("GROUPID", rs.getLong(3));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			OpManagerDBUtil.getInstance().closeResultSetAndPreparedStmt(rs, ps);
		}
		return groupValues;
	}


	/**
	 * Recomputed group status and state are written to the topology object, the cache, the
	 * availability record and alerts.
	 */
	public void updateGroupStateStatus(Long groupID, int minStatus, int minState) {
		try {

			// The group status switch turns group status handling off entirely.
			if(disableGroupStatus){
				return;
			}
			
			// A group missing from the cache gives null here. The resulting exception is caught
			// below, and the group is left unchanged.
			Properties groupProp = (Properties) OpmanagerLogicalGroupCache.getInstance().getObject(groupID);
			String groupName = (String)groupProp.get("groupName");
			int oldStatus = (int)groupProp.get("status");
			int oldState = (int)groupProp.get("state");
			
 			
			String message = MessageFormat.format(NmsUtil.GetString("webclient.logicalgroup.severity.change"),
					NmsUtil.GetString(SeverityInfo.getInstance().getName(oldStatus)),
					NmsUtil.GetString(SeverityInfo.getInstance().getName(minStatus)));

 			// Only a status change is acted on. A state change with an unchanged status updates
 			// nothing here.
 			if (oldStatus != minStatus) {
				// State 2 is treated as down. A down period is opened or closed only on a
				// transition into or out of 2.
				if (minState == 2 && oldState != 2) {
					AvailabilityHandler.getInstance().startDownState(groupID, System.currentTimeMillis());
					// Alerts follow defaultAlertType, "STATE" or "STATUS", compared
					// case-insensitively.
					if (defaultAlertType.equalsIgnoreCase("STATE")) {
						generateAlert(groupID, groupName , minStatus, groupName + "_STATE", "GROUP_MEMBER_DOWN",  downMessage);
					}
				} else if (minState != 2 && oldState == 2) {
					AvailabilityHandler.getInstance().endDownState(groupID, System.currentTimeMillis());
					if (defaultAlertType.equalsIgnoreCase("STATE")) {
						generateAlert(groupID, groupName , minStatus, groupName + "_STATE", "GROUP_MEMBER_UP",  upMessage);
					}
				}
				if (defaultAlertType.equalsIgnoreCase("STATUS")) {
					getInstance().generateAlert(groupID, groupName , minStatus, groupName + "_STATUS", "SEVERITY_CHANGE",  message);
				}

				LogicalGroupObject logicalGroupObject = null;
				try {
					logicalGroupObject = (LogicalGroupObject) topoAPI.checkOut(groupName, 5);
					logicalGroupObject.setState(minState);
					logicalGroupObject.setStatus(minStatus);
					topoAPI.updateObject(logicalGroupObject, true, false);
					OpmanagerLogicalGroupCache.getInstance().updateStatusInCache(groupID, minStatus);
					OpmanagerLogicalGroupCache.getInstance().updateStateInCache(groupID, minState);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Runs even when the update fails, so the checked-out object is always
					// released. The cache is updated only after the topology update succeeds.
					unlockTopo(logicalGroupObject);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	public List getMinStatusAfterintfMoDeletion(List groupMOList, List interfacelist) {
		Map statusVsGroupNameMap = new HashMap();
		Map stateVsGroupNameMap = new HashMap();
		List returnList = new ArrayList();
		String query = null;
		ResultSet rs = null;
        PreparedStatementWrapper ps = null;
		try {

			if (groupMOList != null && !groupMOList.isEmpty()) {
				String groupids = "";
				String interfaceList = "";
				// Placeholders are built to match the list sizes. For example, 2 groups and 3
				// interfaces give "in (?,?) AND SN.NAME NOT IN (?,?,?)".
				query = "select min(STATUS) as STATUS,min(MO.STATE) as STATE,LG.GROUPID from ManagedObject MO INNER JOIN SnmpInterface SN ON SN.NAME=MO.NAME LEFT JOIN LOGICALGROUPMEMBERTOALERT LG on LG.MEMBERID=MO.MOID where LG.GROUPID in (";
				for (int i = 0; i < interfacelist.size(); i++) {
					interfaceList = interfaceList + ",?";
				}
				if (interfaceList.length() > 1) {
					interfaceList = interfaceList.substring(1);
				}
				for (int i = 0; i < groupMOList.size(); i++) {
					groupids = groupids + ",?";
				}
				if (!groupids.equals("")) {
					groupids = groupids.substring(1);
				}
				query = query + groupids + ") AND SN.NAME NOT IN (" + interfaceList + ") group by LG.GROUPID";
				int prepareStmtForGetDevicesID = NmsUtil.relapi.getPreparedStatementID(query);
				ps = NmsUtil.relapi.fetchPreparedStatement(prepareStmtForGetDevicesID);
				PreparedStatement preparedStmt = ps.getPreparedStatement();
				int index = 1;
				// Binding order must follow the SQL text: all group IDs first, then all interface
				// names.
				for (Object groupId : groupMOList) {
					preparedStmt.setLong(index++, (Long) groupId);
				}
				for (Object interfacename : interfacelist) {
					preparedStmt.setString(index++, (String) interfacename);
				}
				rs = APIDBUtil.getInstance().getResultSet(preparedStmt);
				while (rs.next()) {

					statusVsGroupNameMap.put(rs.getLong(3), rs.getInt(1));
					stateVsGroupNameMap.put(rs.getLong(3), rs.getInt(2));
				}
			}
			// Index 0 maps group ID to minimum status and index 1 maps group ID to minimum state.
			// Both are present even for empty input, but an exception before this point leaves the
			// list empty.
			returnList.add(statusVsGroupNameMap);
			returnList.add(stateVsGroupNameMap);

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (rs != null) {
	    			rs.close();
	    		}
				NmsUtil.relapi.returnPreparedStatement(ps);
			} catch(Exception ee){
				ee.printStackTrace();
            }
        }
		return returnList;
	}

	public void handleGroupStatusAfterMoDeletion(String deviceMoName, String category, String moid,  Map interfaceMoNames)
	{
		try {

			if(disableGroupStatus){
				return;
			}
			
			// When alert notification profiles are enabled, only interface groups are recalculated
			// and the device's own groups are left as they are.
			if(alertNotificationProfileEnabled)
			{
				updateInterfaceGroupStatus(interfaceMoNames);
			}
			else{
				updateGroupStateStatusAfterMODeletion(deviceMoName);
				updateInterfaceGroupStatus(interfaceMoNames);

			}
			// The cache is cleared only after the status recalculation above. A non-numeric moid
			// throws here and skips all four cache deletions.
			OpmanagerLogicalGroupCache.getInstance().deleteMOFromGroupPropsCache(deviceMoName,Long.parseLong(moid));
			OpmanagerLogicalGroupCache.getInstance().deleteMoNameFromCache(deviceMoName);
			OpmanagerLogicalGroupCache.getInstance().deleteIntfFromGroups(interfaceMoNames);
			OpmanagerLogicalGroupCache.getInstance().deleteAllInterfaceMoNamesFromCache(interfaceMoNames);
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}

	public static Map<String, Object> getQueryFilter(HttpServletRequest request, ArrayList psValList, ArrayList<Integer> psValTypeList,boolean pgsql) {
		Map<String, Object> qryFilters = new HashMap<String, Object>();
		try {
			Properties qryPropMap = new Properties();

			qryPropMap.setProperty("groupDisplayName", "DISPLAYNAME");
			qryPropMap.setProperty("groupType", "GROUPTYPE");
			qryPropMap.setProperty("displayGroupType", "GROUPTYPE");
			qryPropMap.setProperty("status", "STATUS");
			qryPropMap.setProperty("count","DeviceCount,IntfCount,SubGroupcount");
			qryPropMap.setProperty("description", "DESCRIPTION");


			qryFilters.put("qryPropMap", qryPropMap);
			// With a null request the map holds only qryPropMap, with no paging, sorting or
			// criteria.
			if(request != null){
				String reqParam = request.getParameter("page");
				// Defaults are page 1, 100 rows, ascending, sorted by groupDisplayName.
				if (reqParam != null && !"".equals(reqParam)) {
					qryFilters.put("page", String.valueOf(reqParam));
				} else {
					qryFilters.put("page", String.valueOf("1"));
				}
				reqParam = request.getParameter("rows");
				if (reqParam != null && !"".equals(reqParam)) {
					qryFilters.put("rows", String.valueOf(reqParam));
				} else {
					qryFilters.put("rows", String.valueOf("100"));
				}
				reqParam = request.getParameter("sortByType");
				if (reqParam != null && !"".equals(reqParam)) {
					qryFilters.put("sortByType", reqParam);
				} else {
					qryFilters.put("sortByType", "asc");
				}
				reqParam = request.getParameter("sortByColumn");
				if (reqParam != null && !"".equals(reqParam)) {
					qryFilters.put("sortByColumn", reqParam);
				} else {
					qryFilters.put("sortByColumn", "groupDisplayName");
				}
				// Only the first "filters" value is parsed. It is a JSON object with "rules"
				// (field and data) and "groupOp".
				String[] reqParamsVal = request.getParameterValues("filters");

				if (psValList == null) {
					psValList = new ArrayList();
				}
				// A list created here is reachable only through the returned map. The caller must
				// read it from there when it passed null.
				qryFilters.put("psValList", psValList);
				if (psValTypeList == null) {
					psValTypeList = new ArrayList<Integer>();
				}
				qryFilters.put("psValTypeList", psValTypeList);
				if (reqParamsVal != null) {
					try {
						String likeStr = pgsql?"ilike":"like";
						JSONObject obj = new JSONObject(reqParamsVal[0]);
						JSONArray rulesList = obj.getJSONArray("rules");
						if (rulesList.length() > 0) {
							JSONObject fobj = new JSONObject(String.valueOf(rulesList.get(0)));
							StringBuilder critSB = new StringBuilder();
							String field = fobj.getString("field");
							String data = fobj.getString("data");
							String crit = getQueryCriteria(field, data, likeStr, psValList, psValTypeList);
							if (crit != null) {
								critSB.append(crit);
							}
							// Rules are joined with AND only when groupOp is "AND",
							// case-insensitive. Any other value joins them with OR.
							boolean andOpr = "AND".equalsIgnoreCase(obj.getString("groupOp"));
							int j = rulesList.length();
							for (int i = 1; i < j; i++) {
								fobj = new JSONObject(String.valueOf(rulesList.get(i)));
								field = fobj.getString("field");
								data = fobj.getString("data");
								crit = getQueryCriteria(field, data, likeStr, psValList, psValTypeList);
								if (crit != null) {
									if (andOpr) {
										critSB.append(" AND ").append(crit);
									} else {
										critSB.append(" OR ").append(crit);
									}
								}
							}

							qryFilters.put("qryCritera", critSB.toString());
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return qryFilters;
	}

	/**
	 * Each case appends exactly one value and type per "?", in the same order. For example, data
	 * "core" gives "%core%".
	 */
	private static String getQueryCriteria(String field, String data, String likeStr, ArrayList psValues, ArrayList<Integer> psValTypes) {
		StringBuilder sb = new StringBuilder();
		try{
			switch (field) {
				case "groupDisplayName":
					sb.append("DISPLAYNAME ").append(likeStr).append(" ? ");
					psValues.add("%" + data + "%");
					psValTypes.add(TopoDBUtil.STRING);
					break;
				case "description":
					sb.append("DESCRIPTION ").append(likeStr).append(" ? ");
					psValues.add("%" + data + "%");
					psValTypes.add(TopoDBUtil.STRING);
					break;
				// Group type is compared exactly, after lowercasing the input.
				case "groupType":
				case "displayGroupType":
					sb.append("GROUPTYPE ").append("=? ");
					psValues.add(data.toLowerCase());
					psValTypes.add(TopoDBUtil.STRING);
					break;
				case "status":
					sb.append("STATUS ").append("=?");
					psValues.add(data);
					psValTypes.add(TopoDBUtil.INT);
					break;
				// One count value is matched against three columns, so it is added three times.
				case "count":
					sb.append(" ( DeviceCount=?").append(" OR IntfCount=?").append(" OR SubGroupcount=?").append(" ) ");
					psValues.add(data);psValTypes.add(TopoDBUtil.INT);
					psValues.add(data);psValTypes.add(TopoDBUtil.INT);
					psValues.add(data);psValTypes.add(TopoDBUtil.INT);
					break;
				// Unknown fields fall back to a display-name substring match.
				default:
					sb.append("DISPLAYNAME ").append(likeStr).append(" ? ");
					psValues.add("%" + data + "%");
					psValTypes.add(TopoDBUtil.STRING);
			}
			return sb.toString();
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}

	/**
	 * Maps group NAME to DISPLAYNAME. The map is empty on failure.
	 */
	public HashMap<String, String> getDisplayNameofGroups() {
		ResultSet rs = null;
		PreparedStatement ps = null;
		String query;
		HashMap<String, String> groupDisplayNames = new HashMap<String, String>();
		try {
			query = "select NAME,DISPLAYNAME from ManagedObject where type='LogicalGroup'";
	        NmsUtil.relapi.getConnectionPool();
	        ps = ConnectionPool.getInstance().getRestAPIConnection().prepareStatement(query);
			rs = ps.executeQuery();
			while (rs.next()) {
				groupDisplayNames.put(rs.getString("NAME"), rs.getString("DISPLAYNAME"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			OpManagerDBUtil.getInstance().closeResultSetAndPreparedStmt(rs, ps);
		}
		return groupDisplayNames;
	}

	/**
	 * Returns the first column of the first row. Both no row and an error give 0.
	 */
	private static int getTotalCount(String query, ArrayList psStmtValues, ArrayList<Integer> psStmtValTypes){
		PreparedStatement ps = null;
	    ResultSet rs = null;
	    try{
	        ps = ConnectionPool.getInstance().getPreparedStatement(query);
	        rs = TopoDBUtil.getInstance().getResultSet(ps, query, psStmtValues, psStmtValTypes);
	 		if (rs.next()) {
	            return rs.getInt(1);
	        }
	    }catch(Exception ex){
	        ex.printStackTrace();
	    }finally{
	        OpManagerDBUtil.getInstance().closeResultSetAndStmt(rs, ps);
	    }
	    return 0;
	}

	public void updateGroupStatusToDefault(){
		try{
			// Old values are read before the bulk update so they can still be compared afterwards.
			Map<Long, Properties> groupsMap = getGroupsListForDisabling();
			Set<Long> groups = groupsMap.keySet();
			Long[] groupArray = groups.toArray(new Long[groups.size()]);
			UpdateQuery addGroupRow = new UpdateQueryImpl("ManagedObject");
			Criteria crit = new Criteria(new Column("ManagedObject", "MOID"), groupArray, 8);
			addGroupRow.setCriteria(crit);
			addGroupRow.setUpdateColumn("STATUS", 7);
			addGroupRow.setUpdateColumn("STATE", 1);
			DataAccess.update(addGroupRow);

			//Update groups to cache
			for(Long groupID : groups){
				Properties prop = groupsMap.get(groupID);
				int oldStatus = (int) prop.get("Status");
				int oldState = (int) prop.get("State");
				// Only groups that were not already at status 5 and state 1 get their down period
				// closed.
				if(!(oldStatus == 5 && oldState == 1)){
					AvailabilityHandler.getInstance().endDownState(groupID, System.currentTimeMillis());
					OpmanagerLogicalGroupCache.getInstance().updateStateStatusInCache(groupID, oldStatus, oldState);
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Keyed by MOID. Property keys are "GroupName", "Status" and "State", capitalised unlike the
	 * cache's keys. The map is empty when there are no groups or on failure.
	 */
	private Map getGroupsListForDisabling(){
		Map<Long, Properties> groupsMap = new HashMap();
		try{
			SelectQueryImpl getGroupSQI = new SelectQueryImpl(new Table("MANAGEDOBJECT"));
			getGroupSQI.addSelectColumn(new Column("MANAGEDOBJECT", "*"));
			Criteria crit = new Criteria(new Column("MANAGEDOBJECT", "TYPE"), "LogicalGroup", 0);
			getGroupSQI.setCriteria(crit);
			DataObject dObj = DataAccess.get(getGroupSQI);
			if (!dObj.isEmpty()) {
				Iterator itr = dObj.getRows("MANAGEDOBJECT");
				while (itr.hasNext()) {
					Row r = (Row)itr.next();
					Long groupID = r.getLong("MOID");
					Properties prop = new Properties();
					prop.put("GroupName", r.getString("NAME"));
					prop.put("Status", r.getInt("STATUS"));
					prop.put("State", r.getInt("STATE"));
					groupsMap.put(groupID,prop);
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return groupsMap;
	}

	public  Map<Long,Properties> getAllGroupDetails(){
		return getAllGroupDetails( null );
	}

}
