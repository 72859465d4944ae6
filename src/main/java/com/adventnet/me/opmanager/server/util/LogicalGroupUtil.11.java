package com.adventnet.me.opmanager.server.util;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.management.transaction.PreparedStatementWrapper;
import com.adventnet.me.opmanager.server.api.APIDBUtil;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class LogicalGroupUtil {

	public static boolean groupAlarms = true;
	public static boolean disableGroupStatus = false;

	/**
	 * Returns an empty map if the group is not found or the query fails.
	 */
	public HashMap getGroupEditDetails(String groupName) {
		HashMap prop = new HashMap();

		String query="select LogicalGroup.NAME,LogicalGroup.GROUPID,LogicalGroup.GROUPTYPE,LogicalGroup.DESCRIPTION,ManagedObject.DISPLAYNAME,ManagedObject.POLLINTERVAL,ManagedObject.STATUS,LogicalGroup.SYNCSTATUS FROM LOGICALGROUP,ManagedObject,PolledData where ManagedObject.NAME=? and LogicalGroup.NAME=?";

		int prepareStmtForGetDevicesID=NmsUtil.relapi.getPreparedStatementID(query);
		PreparedStatementWrapper ps = NmsUtil.relapi.fetchPreparedStatement(prepareStmtForGetDevicesID);
		ResultSet rs = null;
		try 
		{

			PreparedStatement preparedStmt = ps.getPreparedStatement();
			// The same name is bound to both placeholders, because a group's ManagedObject NAME is
			// looked up with the same value as its LogicalGroup NAME.
			preparedStmt.setString(1, groupName);
			preparedStmt.setString(2, groupName);
			rs  = APIDBUtil.getInstance().getResultSet(preparedStmt);		
			if ( rs != null ) 
			{
				// If the query returns several rows, each row overwrites the same keys, so the
				// last row wins.
				while ( rs.next() ) 
				{
					String id = rs.getString(2);
					String groupType=rs.getString(3);
					prop.put("groupName",rs.getString(1));
					prop.put("groupID",id);
					prop.put("groupType",groupType);
					String description=rs.getString(4);
					// Both a missing description and the literal text "NULL" are shown as an empty
					// string.
					if(description == null || description.equalsIgnoreCase("NULL")) {
						prop.put("description","");
					} else {
						prop.put("description",description);
					}
					prop.put("groupDisplayName",rs.getString(5));
					// Integer division by 60 truncates, so 900 gives 15 and 90 gives 1. A null or
					// non-numeric value throws, and the catch below returns a map holding only the
					// keys put before this line.
					int pollInterval=Integer.parseInt(rs.getString(6))/60;
					prop.put("pollInterval",pollInterval);
					int syncStatus = rs.getInt(8);
					prop.put("syncStatus", (syncStatus != 0));
				}
			}
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		finally 
		{
			try
			{
				if (rs != null) {
					rs.close();
				}
				NmsUtil.relapi.returnPreparedStatement(ps);
			}catch (Exception ee)
			{
				ee.printStackTrace();
			}
		}
		return prop;
	}

	/**
	 * Follows the first RelationshipTable row linked to idRow, then the first FieldsMetaData row
	 * linked to that one, and returns its ALIASNAME. It returns an empty string when either link
	 * is missing or an error occurs.
	 */
	public String getCustomKey(DataObject dObj, Row idRow) {
		String keyId = "";
		try {
			Iterator idItr = dObj.getRows("RelationshipTable",idRow);
			if(idItr.hasNext()) {
				Row keyRow = (Row) idItr.next();
				Iterator keyItr = dObj.getRows("FieldsMetaData",keyRow);
				if(keyItr.hasNext()) {
					Row valueKey = (Row) keyItr.next();
					keyId = (String)valueKey.get("ALIASNAME");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return keyId;
	}

	public boolean saveGroupThreshold(HttpServletRequest request,long groupId) {
		try {
			DataObject addGroupDO = getGroupThresholdDO(groupId);
			
			String intfEnable =request.getParameter("intfEnabled");
			String statusPoll =request.getParameter("statusPollEnabled");
			String enableIntfUtilTemplate =request.getParameter("enableIntfUtilTemplate");
			String enableIntfErrorTemplate =request.getParameter("enableIntfErrorTemplate");
			String enableIntfDiscTemplate =request.getParameter("enableIntfDiscTemplate");
			
			// An HTML checkbox sends "on" and API callers send "true". Any other value, or a
			// missing parameter, becomes false.
			Boolean intfEnableVal = ("on".equalsIgnoreCase(intfEnable) || "true".equalsIgnoreCase(intfEnable));
			Boolean statusPollVal = ("on".equalsIgnoreCase(statusPoll) || "true".equalsIgnoreCase(statusPoll));
			Boolean enableIntfUtilTemplateVal= ("on".equalsIgnoreCase(enableIntfUtilTemplate) || "true".equalsIgnoreCase(enableIntfUtilTemplate));
			Boolean enableIntfErrorTemplateVal = ("on".equalsIgnoreCase(enableIntfErrorTemplate) || "true".equalsIgnoreCase(enableIntfErrorTemplate));
			Boolean enableIntfDiscTemplateVal = ("on".equalsIgnoreCase(enableIntfDiscTemplate) || "true".equalsIgnoreCase(enableIntfDiscTemplate));

			// With no stored row for this group, a new one is inserted. Otherwise the existing row
			// is updated, matched by GROUPID. Numeric fields are passed as the raw request
			// strings, and a missing parameter is stored as null.
			if ((addGroupDO == null) || (addGroupDO.isEmpty()))  {
				DataObject addGroupDO_new = new WritableDataObject();
				Row addGroupRow = new Row("INTFLOGICALGROUPTHRESHOLD");
				addGroupRow.set("GROUPID",groupId);
				addGroupRow.set("POLLINTERVAL", request.getParameter("interval"));
				addGroupRow.set("FAILURETHRESHOLD", request.getParameter("failureThreshold"));
				addGroupRow.set("INTFENABLE", intfEnableVal);
				addGroupRow.set("STATUSPOLLENABLE", statusPollVal);
				addGroupRow.set("STATUSPOLLFT", request.getParameter("statusPollFailureThreshold"));
				addGroupRow.set("UTILTHENABLE", enableIntfUtilTemplateVal);
				addGroupRow.set("ERRTHENABLE", enableIntfErrorTemplateVal);
				addGroupRow.set("DISCTHENABLE", enableIntfDiscTemplateVal);

				addGroupDO_new.addRow(addGroupRow);

				DataAccess.add(addGroupDO_new);
			} else {
				UpdateQuery addGroupRow = new UpdateQueryImpl("INTFLOGICALGROUPTHRESHOLD");
				addGroupRow.setUpdateColumn("POLLINTERVAL", request.getParameter("interval"));
				addGroupRow.setUpdateColumn("FAILURETHRESHOLD", request.getParameter("failureThreshold"));
				addGroupRow.setUpdateColumn("INTFENABLE", intfEnableVal);
				addGroupRow.setUpdateColumn("STATUSPOLLENABLE", statusPollVal);
				addGroupRow.setUpdateColumn("STATUSPOLLFT", request.getParameter("statusPollFailureThreshold"));
				addGroupRow.setUpdateColumn("UTILTHENABLE", enableIntfUtilTemplateVal);
				addGroupRow.setUpdateColumn("ERRTHENABLE", enableIntfErrorTemplateVal);
				addGroupRow.setUpdateColumn("DISCTHENABLE", enableIntfDiscTemplateVal);
				Criteria crit = new Criteria(new Column("INTFLOGICALGROUPTHRESHOLD", "GROUPID"), groupId, 0);
				addGroupRow.setCriteria(crit);
				DataAccess.update(addGroupRow);
			}

			
		}catch(Exception e){
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * On any error this returns the empty object created above, so callers see the same result as
	 * "no row", and saveGroupThreshold then inserts.
	 */
	public DataObject getGroupThresholdDO(long groupId) {
		DataObject addGroupIdDO = new WritableDataObject();
		try
		{
			SelectQueryImpl addGroupIdSQI = new SelectQueryImpl(new Table("INTFLOGICALGROUPTHRESHOLD"));
			addGroupIdSQI.addSelectColumn(new Column("INTFLOGICALGROUPTHRESHOLD", "*"));
			Criteria crit = new Criteria(new Column("INTFLOGICALGROUPTHRESHOLD", "GROUPID"), groupId, 0);
			addGroupIdSQI.setCriteria(crit);
			addGroupIdDO = DataAccess.get(addGroupIdSQI);			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return addGroupIdDO;
	}

	public Map getGroupThreshold(String groupName) {
		String[] thConditions = new String[]{">=","<=",">","<"};
		String[] thConditionVal = new String[]{"maxequal","minequal","max","min"};
		// The resolved groupId is used both for the lookup and as the default "groupID".
		long groupId = getGroupId(groupName);

		Map responseMap = new HashMap();
		try
		{
			DataObject addGroupIdDO = getGroupThresholdDO(groupId);
			if ((addGroupIdDO != null) && !(addGroupIdDO.isEmpty())){
				Iterator groupRow = addGroupIdDO.getRows("INTFLOGICALGROUPTHRESHOLD");
				while(groupRow.hasNext()) {
					Row r = (Row) groupRow.next();
					responseMap.put("groupID",String.valueOf(r.get("GROUPID")));
					responseMap.put("interval",String.valueOf(r.get("POLLINTERVAL")));
					responseMap.put("failureThreshold",String.valueOf(r.get("FAILURETHRESHOLD")));
					responseMap.put("intfEnabled",String.valueOf(r.get("INTFENABLE")));
					responseMap.put("statusPollEnabled",String.valueOf(r.get("STATUSPOLLENABLE")));
					responseMap.put("statusPollFailureThreshold",String.valueOf(r.get("STATUSPOLLFT")));
					responseMap.put("enableIntfUtilTemplate",String.valueOf(r.get("UTILTHENABLE")));
					responseMap.put("enableIntfErrorTemplate",String.valueOf(r.get("ERRTHENABLE")));
					responseMap.put("enableIntfDiscTemplate",String.valueOf(r.get("DISCTHENABLE")));
				}
			} else {
				// Defaults used when the group has no stored thresholds. Note that "interval" is
				// an Integer here but a String when read from a stored row.
				responseMap.put("groupID",groupId);
				responseMap.put("interval",900);
				responseMap.put("intfEnabled","true");
				responseMap.put("failureThreshold","1");
				responseMap.put("statusPollEnabled","true");
				responseMap.put("statusPollFailureThreshold","1");
				responseMap.put("enableIntfUtilTemplate","false");
				responseMap.put("enableIntfErrorTemplate","false");
				responseMap.put("enableIntfDiscTemplate","false");
			}

			// These two arrays are index-aligned, so thConditionVal[i] names the operator in
			// thConditions[i]. Keep them in the same order.
			responseMap.put("thConditions",thConditions);
			responseMap.put("thConditionVal",thConditionVal);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return responseMap;
	}

	public DataSet getGroupEditIntfThresholdDObjForInterface(Long moID, Connection conn) {

		try {

			SelectQueryImpl selQuery=new SelectQueryImpl(new Table ("MANAGEDOBJECTID"));
			selQuery.addSelectColumn(new Column ("MANAGEDOBJECTID","MOID","ID"));
			selQuery.addSelectColumn(new Column ("IntfUtilThreshold","THRESHOLDVALUE","uth"));
			selQuery.addSelectColumn(new Column ("IntfUtilThreshold","REARMVALUE","utilrearm"));
			selQuery.addSelectColumn(new Column ("IntfUtilThreshold","THRESHOLDTYPE","utilThType"));
			selQuery.addSelectColumn(new Column ("IntfUtilThreshold","SEVERITY","utilSeverity"));
			selQuery.addSelectColumn(new Column ("IntfErrorThreshold","THRESHOLDVALUE","eth"));
			selQuery.addSelectColumn(new Column ("IntfErrorThreshold","REARMVALUE","errrearm"));
			selQuery.addSelectColumn(new Column ("IntfErrorThreshold","THRESHOLDTYPE","errThType"));
			selQuery.addSelectColumn(new Column ("IntfErrorThreshold","SEVERITY","errorSeverity"));
			selQuery.addSelectColumn(new Column ("IntfDiscThreshold","THRESHOLDVALUE","dth"));
			selQuery.addSelectColumn(new Column ("IntfDiscThreshold","REARMVALUE","discrearm"));
			selQuery.addSelectColumn(new Column ("IntfDiscThreshold","THRESHOLDTYPE","discThType"));
			selQuery.addSelectColumn(new Column ("IntfDiscThreshold","SEVERITY","discSeverity"));
			selQuery.addSelectColumn(new Column ("INTFLOGICALGROUPTHRESHOLD","FAILURETHRESHOLD","FAILURETHRESHOLD"));

			// These joins are outer, so an interface without a given threshold row still returns
			// one row, with nulls in that row's columns.
			selQuery.addJoin(new Join("MANAGEDOBJECTID","IntfErrorThreshold",new String[]{"MOID"},new String[]{"ID"},1));
			selQuery.addJoin(new Join("MANAGEDOBJECTID","IntfUtilThreshold",new String[]{"MOID"},new String[]{"ID"},1));
			selQuery.addJoin(new Join("MANAGEDOBJECTID","IntfDiscThreshold",new String[]{"MOID"},new String[]{"ID"},1));
			selQuery.addJoin(new Join("MANAGEDOBJECTID","INTFLOGICALGROUPTHRESHOLD",new String[]{"MOID"},new String[]{"GROUPID"},1));

			Criteria crit = new Criteria(new Column("MANAGEDOBJECTID", "MOID"), moID, 0);
			selQuery.setCriteria(crit);

			RelationalAPI relApi = RelationalAPI.getInstance();
			DataSet dataSet = relApi.executeQuery(selQuery, conn);
			OpManagerLogger.printLog(3, "Query for dataset ::::: " + dataSet);
			return dataSet;
		} catch (Exception expt) {
			expt.printStackTrace();
		}
		// Returns null on any failure, and callers must check for it.
		return null;

	}

	public void generateAlert(long groupId, String groupName, int state, String entity, String eventType, String message) {

		// Both static flags are shared by every instance, and either one can suppress group
		// alarms.
		if(groupAlarms && !disableGroupStatus) {
			OpManagerServerUtil.generateEvent(groupName, state, entity, "LogicalGroup", message, "GROUP_STATE", getDisplayName(groupName), eventType , String.valueOf(groupId));
		}
	}

	public String getRuleSet() {
		String ruleIDs="";
		try
		{
			SelectQueryImpl getGroupDO = new SelectQueryImpl(new Table("LOGICALGROUP"));
			getGroupDO.addSelectColumn(new Column("RULESET", "*"));
			getGroupDO.addSelectColumn(new Column("LOGICALGROUP", "*"));

			getGroupDO.addJoin(new Join("LOGICALGROUP","RULESET",new String[] {"NAME"},new String[] {"NAME"},2));

			DataObject addGroupIdDO = DataAccess.get(getGroupDO);

			Iterator groupRow = addGroupIdDO.getRows("RULESET");
			while(groupRow.hasNext()) {
				Row r = (Row) groupRow.next();
				// This builds ",3,7" one entry at a time, and the leading comma is stripped below
				// to give "3,7".
				ruleIDs = ruleIDs + ","+((Long)r.get("SETID")).longValue();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		// Yields an empty string when no group has a rule set or the query fails.
		if(ruleIDs != null && !ruleIDs.isEmpty()) {
			return ruleIDs.substring(1);
		}
		return ruleIDs;
	}
	

	public ArrayList<Long> getCusProbeBasedRuleSet(Long customerID, Long probeID) {
		ArrayList<Long> ruleIDs = new ArrayList<Long> ();
		try
		{
			SelectQueryImpl getGroupDO = new SelectQueryImpl(new Table("LOGICALGROUP"));
			getGroupDO.addSelectColumn(new Column("LOGICALGROUP", "*"));
			getGroupDO.addSelectColumn(new Column("ManagedObject", "*"));
			getGroupDO.addSelectColumn(new Column("RULESET", "*"));
			getGroupDO.addSelectColumn(new Column("MSPGroupedInfo", "*"));

			getGroupDO.addJoin(new Join("LOGICALGROUP","RULESET",new String[] {"NAME"},new String[] {"NAME"},2));
			getGroupDO.addJoin(new Join("LOGICALGROUP","ManagedObject",new String[] {"NAME"},new String[] {"NAME"},2));
			getGroupDO.addJoin(new Join("ManagedObject","MSPGroupedInfo",new String[] {"NAME"},new String[] {"MONAME"},2));

			Criteria crit = null;
			// The filter applies only when both IDs are given. If either is null, groups are
			// returned for every customer and probe.
			if(customerID != null && probeID != null){
				crit = new Criteria(new Column("MSPGroupedInfo", "CUSTOMERID"), customerID, 0);
				crit = crit.and(new Criteria(new Column("MSPGroupedInfo", "PROBEID"), probeID, 0));
			}
			
			getGroupDO.setCriteria(crit);
			DataObject addGroupIdDO = DataAccess.get(getGroupDO);

			Iterator groupRow = addGroupIdDO.getRows("LOGICALGROUP");
			while(groupRow.hasNext()) {
				Row r = (Row) groupRow.next();
				// This collects the GROUPID of each matching group. It assumes the column holds a
				// Long.
				ruleIDs.add(((Long)r.get("GROUPID")).longValue());
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return ruleIDs;
	}

	/**
	 * Because of the inner join, the result holds only groups that have a RULESET row with the
	 * same NAME.
	 */
	private DataObject getGroupObjWithRuleSet() throws DataAccessException{
		DataObject addGroupIdDO = null;
		SelectQueryImpl getGroupDO = new SelectQueryImpl(new Table("LOGICALGROUP"));
		getGroupDO.addSelectColumn(new Column("RULESET", "*"));
		getGroupDO.addSelectColumn(new Column("LOGICALGROUP", "*"));

		getGroupDO.addJoin(new Join("LOGICALGROUP","RULESET",new String[] {"NAME"},new String[] {"NAME"},2));
		addGroupIdDO = DataAccess.get(getGroupDO);
		return addGroupIdDO;
	}
	
	/**
	 * Maps group NAME to DISPLAYNAME for groups with the given type whose rule set has the given
	 * representation. On a probe, only groups with SYNCSTATUS 0 are included. Unlike the other
	 * lookups, this one throws DataAccessException instead of swallowing it.
	 */
	public HashMap getCriteriaBasedGroupNames(String groupType, int logicalForm) throws DataAccessException {
		HashMap groupObj = new HashMap();
		SelectQueryImpl getGroupDO = new SelectQueryImpl(new Table("LOGICALGROUP"));
		getGroupDO.addSelectColumn(new Column("LOGICALGROUP", "*"));
		getGroupDO.addSelectColumn(new Column("ManagedObject","*"));
		getGroupDO.addSelectColumn(new Column("RULESET","*"));
		getGroupDO.addSelectColumn(new Column("RULESETREPRESENTATION","*"));

		getGroupDO.addJoin(new Join("LOGICALGROUP","ManagedObject",new String[] {"GROUPID"},new String[] {"MOID"},2));
		getGroupDO.addJoin(new Join("LOGICALGROUP","RULESET",new String[] {"NAME"},new String[] {"NAME"},2));	
		getGroupDO.addJoin(new Join("RULESET","RULESETREPRESENTATION",new String[] {"SETID"},new String[] {"SETID"},2));

		Criteria crit = new Criteria(new Column("RULESETREPRESENTATION", "REPRESENTATION"), logicalForm, 0);
		crit = crit.and(new Criteria(new Column("LOGICALGROUP", "GROUPTYPE"), (Object)groupType, 0)); 
		if(NmsUtil.isOPMProbe_OR_OPMPlusProbe){
			crit = crit.and(new Criteria(new Column("LOGICALGROUP", "SYNCSTATUS"), 0, 0));
		}
		getGroupDO.setCriteria(crit);

		DataObject groupIdDO = DataAccess.get(getGroupDO);
		Iterator groupRow = groupIdDO.getRows("ManagedObject");
		while(groupRow.hasNext()) {
			Row r = (Row) groupRow.next();
			groupObj.put(r.get("NAME"),r.get("DISPLAYNAME"));
		}

		return groupObj;
	}

	public HashMap getManualGroupNames(String groupType) {
		HashMap groupObj = new HashMap();
		try{
			DataObject dataObj = getGroupObjWithRuleSet();
				ArrayList groupNames = new ArrayList();
				Iterator groupRow = dataObj.getRows("LOGICALGROUP");
				while(groupRow.hasNext()) {
					Row r = (Row) groupRow.next();
					groupNames.add(r.get("NAME"));
				}

				// The NAME values must be Strings, or toArray throws ArrayStoreException.
				DataObject groupIdDO = getManualGroupNamesDO(groupType,groupNames.toArray(new String[groupNames.size()]));
				Iterator<Row> groupRowObj = groupIdDO.getRows("ManagedObject");
				while(groupRowObj.hasNext()) {
					Row r = groupRowObj.next();
                	String groupDisplayName =  String.valueOf(r.get("DISPLAYNAME"));
                	// On a probe, the display name is rewritten using the group's own LOGICALGROUP
                	// row.
                	if(NmsUtil.isOPMProbe_OR_OPMPlusProbe){
						groupDisplayName=this.getDisplayNameOfGroupForFilter(groupDisplayName, groupIdDO.getRow("LOGICALGROUP", r));
					}
					groupObj.put(r.get("NAME"), groupDisplayName);
				}
		}catch(Exception e) {
			e.printStackTrace();
		}
		return groupObj;
	}
}
