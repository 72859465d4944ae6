package com.adventnet.me.opmanager.server.util;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.management.transaction.ConnectionPool;
import com.adventnet.me.opmanager.server.api.APIDBUtil;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.opmanager.extranet.remote.communication.fw.ITOMEEDataTransfer;
import com.me.opmanager.extranet.remote.services.noc.CustomerHandler;
import com.me.opmanager.itomee.OpmeeCacheHandler;
import java.net.InetAddress;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LogicalGroupUtil {
	private TopoAPI topoAPI=null;
	private static List groupNamesList = new ArrayList();
	/**
	 * A pool of one thread runs the queued CSV group tasks one at a time, in the order they were
	 * submitted.
	 */
	ExecutorService discoveryGroupThread = Executors.newFixedThreadPool(1);

    /**
     * This class extends Thread, but it is only handed to the executor as a Runnable. run()
     * executes on the pool thread and the thread is never started itself.
     */
    class DiscoveryGroupRunnable extends Thread {
        Properties groupProps = null;
        private DiscoveryGroupRunnable(Properties groupProps) {
            this.groupProps = groupProps;
        }
        @Override
        public void run() {
            try {
            	LogicalGroupUtil.getInstance().createCSVDiscoveryGroups(groupProps);
            } catch (Exception e) {
            	e.printStackTrace();
            }
        }
    }
   
    /**
     * This returns as soon as the task is queued. Failures inside the task are printed on the pool
     * thread and never reach the caller.
     */
    public synchronized void createCSVDiscoveryManualGroups( Properties groupProp){
    	try {
        	DiscoveryGroupRunnable groupRunnable = new DiscoveryGroupRunnable(groupProp);
        	discoveryGroupThread.execute(groupRunnable); 	
    	}catch (Exception e) {
    		e.printStackTrace();
    	}
    }
    
	/**
	 * A display name holding "|" becomes one group per trimmed part, and each part gets its own
	 * copy of the properties. For example, "a | b" yields "a" and "b". A null name, or the text
	 * "NULL" in any case, creates nothing.
	 */
	public synchronized void createCSVDiscoveryGroups( Properties groupProp){
		try {
			String groupName = (String) groupProp.get("displayName");
			// The existing groups are fetched once and the same map is passed to every part.
			Map<String, Properties> groupsVSProps = getGroupsVSBasicProps();
			if(groupName !=null && !"NULL".equalsIgnoreCase(groupName) && groupName.contains("|")) {
				String[] groupNameArr = groupName.split("\\|");
				for(String group : groupNameArr) {
					Properties prop = new Properties();
					prop.putAll(groupProp);
					prop.put("displayName", group.trim());
					createCSVDiscoveryGroups(prop,groupsVSProps);
				}
			}else if(groupName !=null && !"NULL".equalsIgnoreCase(groupName)) {
				createCSVDiscoveryGroups(groupProp,groupsVSProps);
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Existing groups are looked up by the lower-cased display name. A match that is not a device
	 * group, or that has selectionType 2, is left untouched. Any other match takes the update
	 * path.
	 */
	public synchronized void createCSVDiscoveryGroups( Properties groupProp, Map<String, Properties> allGroupProps){
		Properties auditProps = new Properties();
		HashMap auditOperations = OpManagerServerUtil.auditOperations;
		String displayName = (String) groupProp.get("displayName");
		String localHostAddress = "";
		auditProps.put("USERNAME","System");
		boolean isUpdate = false;
		try {
			Long groupID = -1L;
			localHostAddress = InetAddress.getLocalHost().getCanonicalHostName();
			auditProps.put("CLIENTADDRESS",localHostAddress);

			if(allGroupProps != null && allGroupProps.containsKey(displayName.toLowerCase())) {
				Properties prop = allGroupProps.get(displayName.toLowerCase());
				int selectionType = (int) prop.get("selectionType");
				String groupType = (String) prop.get("groupType");
				if(!"device".equalsIgnoreCase(groupType) || 2 == selectionType) {
					OpManagerLogger.printLog(3, "Already a group with same name exist of type "+groupType+" selection type "+selectionType+" exist. So returning");
					return;
				}
				groupID = (Long) prop.get("groupID");
				groupProp.put("selectionType", selectionType);
				isUpdate = true;
			}
			// groupElements must be a Set of MO ids. If it is null, the resulting exception is
			// caught and audited as an add failure.
			Set<Long> memberMoids = (Set<Long>) groupProp.get("groupElements");
			String groupElements = memberMoids.toString();
			// On an MSP probe, both customerID and probeID must be present. The probe branches
			// further down rely on this check.
			if(NmsUtil.isMSPProbe && (!groupProp.containsKey("customerID") || !groupProp.containsKey("probeID"))) {
				OpManagerLogger.printLog(3, "Returning the group since customerID and probeID are not present ");
				return;
			}
			// The copy is taken before the generated fields are added, so the probe receives only
			// the caller's original properties.
			Properties mspGroupProps = new Properties();
			mspGroupProps.putAll(groupProp);

			// -1 means no existing group matched, so a new group is created.
			if(groupID == -1){
				groupID = addToManagedObjectID(groupID);
				groupProp.put("groupID", groupID);
				groupProp.put("description", NmsUtil.GetString("webclient.logicalgroup.smartgroup.description"));
				groupProp.put("selectionType", 1);
				groupProp.put("isEnabled", true);
				groupProp.put("groupType","device");
				groupProp.put("syncStatus", NmsUtil.isMSPEdition?1:0);

				// The member set is passed in its string form, for example "[1, 2]".
				getStatusAndStateForGroups(groupProp, groupElements);

				LogicalGroupObject logicalGroupObject = addGroupMO(groupProp);
				String groupName = (String) groupProp.get("groupName");

				addMembersToGroup(groupID, memberMoids, memberMoids, "LOGICALGROUPTODEVICE");				
				ArrayList groupMembersMOIDList = new ArrayList();
				groupMembersMOIDList.addAll(memberMoids);
				ArrayList memberMoNamesList = new ArrayList();
				memberMoNamesList.addAll(getMoNamesFromMoids(memberMoids));
				groupProp.put("device", groupMembersMOIDList);
				groupProp.put("device_Names", memberMoNamesList);
				groupProp.put("selectedMembers", memberMoNamesList);
				if(NmsUtil.isMSPCentral){
					Long customerID = (Long) groupProp.get("customerID");
					Long probeID = (Long) groupProp.get("probeID");
					if(customerID != null && probeID != null) {
						CustomerHandler.getInstance().updateSelectedCustomer(groupName, customerID, probeID, "false", groupID);
					}
				}
				OpManagerLogger.printLog(4,groupName+"[LogicalGroupUtil] Group status Notification list SmartGroup----> "+memberMoNamesList);
				OpManagerLogger.printLog(4,"[LogicalGroupUtil] Group Properties while creating SmartGroup----> "+displayName+" is "+groupProp);
				OpmanagerLogicalGroupCache.getInstance().addGroupPropsCache(groupID, groupProp);
				OpmanagerLogicalGroupCache.getInstance().addMONamesvsGroupIDCache(memberMoNamesList, memberMoNamesList, groupProp,logicalGroupObject);

				// The success audit is set only after every step has passed. An exception before
				// this point records the failure audit instead.
				auditProps.put("OPERATIONID",auditOperations.get("webclient.logicalgroup.add.success")+"");		
				auditProps.put("DESCRIPTION",MessageFormat.format(NmsUtil.GetString("webclient.logicalgroup.add.success"),new Object[]{displayName.trim()}));
				if(NmsUtil.isMSPProbe && groupProp.containsKey("customerID") && groupProp.containsKey("probeID")) {
					Long probeID = (Long)groupProp.get("probeID");
					com.me.opmanager.extranet.remote.communication.fw.DataObject sendObj = new com.me.opmanager.extranet.remote.communication.fw.DataObject();
					sendObj.setObjectData( mspGroupProps);
					OpmeeCacheHandler probeCache = new OpmeeCacheHandler();
					String probeName = probeCache.get(probeID);
					ITOMEEDataTransfer.getInstance().sendData("add", sendObj,554, probeName, 1);
				}
			}else{
				// The cached lists are extended in place, so the cache entry is updated even
				// before it is stored again.
				Properties prop = (Properties) OpmanagerLogicalGroupCache.getInstance().getObject(groupID);
				// This holds the selection type copied from the existing group. Only type 1 gets
				// new members; any other type does nothing.
				int selectionType = (Integer)groupProp.get("selectionType");
				if(selectionType == 1) {
					addMembersToGroup(groupID, memberMoids, memberMoids, "LOGICALGROUPTODEVICE");				
					String groupName = (String) prop.get("groupName");
					LogicalGroupObject logicalGroupObject =(LogicalGroupObject) topoAPI.getByName(groupName);
					ArrayList groupMembersMOIDList = (ArrayList) prop.get("device");
					if(groupMembersMOIDList == null) {
						groupMembersMOIDList = new ArrayList();
					}
					groupMembersMOIDList.addAll(memberMoids);
					ArrayList memberMoNamesList = (ArrayList) prop.get("device_Names");
					if(memberMoNamesList == null) {
						memberMoNamesList = new ArrayList();
					}
					Set<String> moNames = getMoNamesFromMoids(memberMoids);
					memberMoNamesList.addAll(moNames);
					ArrayList groupMemberstatusMOIDList = (ArrayList) prop.get("selectedMembers");
					if(groupMemberstatusMOIDList == null) {
						groupMemberstatusMOIDList = new ArrayList();
					}
					groupMemberstatusMOIDList.addAll(moNames);
					OpmanagerLogicalGroupCache.getInstance().updateGroupInMOvsGroupIDCache(memberMoNamesList, groupMemberstatusMOIDList, prop,logicalGroupObject);
					// The entry is removed and then added again with the merged properties.
					OpmanagerLogicalGroupCache.getInstance().deletegroupIDFromCache(groupID);

					OpManagerLogger.printLog(4,groupName+"[LogicalGroupUtil] Smart Group Properties while updating--> "+prop);
					OpManagerLogger.printLog(4,groupName+"[LogicalGroupUtil] Smart Group status Notification list while updating--> "+groupMemberstatusMOIDList);
					OpManagerLogger.printLog(4,groupName+"[LogicalGroupUtil] Smart Group Member list while updating--> "+groupMembersMOIDList);
					OpmanagerLogicalGroupCache.getInstance().addGroupPropsCache(groupID, prop);
					if(NmsUtil.isMSPProbe) {
						Long probeID = (Long)groupProp.get("probeID");
						com.me.opmanager.extranet.remote.communication.fw.DataObject sendDo = new com.me.opmanager.extranet.remote.communication.fw.DataObject();
						sendDo.setObjectData( mspGroupProps);	
						OpmeeCacheHandler probeCache = new OpmeeCacheHandler();
						String probeName = probeCache.get(probeID);
						ITOMEEDataTransfer.getInstance().sendData("update", sendDo,555, probeName, 1);
					}
				}
			}
		}catch(Exception e) {
			auditProps.put("OPERATIONID",auditOperations.get("webclient.logicalgroup.add.failure")+"");
			auditProps.put("DESCRIPTION",MessageFormat.format(NmsUtil.GetString("webclient.logicalgroup.add.failure"),new Object[]{displayName.trim()}));
			e.printStackTrace();
		} finally {
			// Only create attempts are audited, whether they succeed or fail. Updates are never
			// audited, even when they fail.
			if(!isUpdate) {
				auditLogicalGroup(auditProps,displayName);
			}
		}
	}
	
	/**
	 * Proposed groups that are not skipped are merged into the caller's map. Only those without a
	 * stored action are passed on to be created.
	 */
	public void runPeriodicDeviceGroup(Map<String, Properties> customFieldGroup) {
		try {
			String type = "device";
			String tableName = "CustomFieldsForDevices";
			int totalRows = getTotalCountOfElements("OpManagerObject");			
			Map<String, Properties> allCFGroupsList = evaluateCFGroups(tableName, type,totalRows);
			List<Properties> cfToGroupToAddList = new ArrayList();
			Map<String, Properties> modifiedCFGroups = removeCreatedAndIgnoredGroups(allCFGroupsList,cfToGroupToAddList);
			customFieldGroup.putAll(modifiedCFGroups);
			getCFGroupActionList(cfToGroupToAddList,type);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	public void runPeriodicInterfaceGroup(Map<String, Properties> customFieldGroup) {
		try {
			String type = "interface";
			String tableName = "CustomFieldsForInterfaces";
			int totalRows = getTotalCountOfElements("SnmpInterface");			
			Map<String, Properties> allCFGroupsList = evaluateCFGroups(tableName, type,totalRows);
			List<Properties> cfToGroupToAddList = new ArrayList();
			Map<String, Properties> modifiedCFGroups = removeCreatedAndIgnoredGroups(allCFGroupsList,cfToGroupToAddList);
			customFieldGroup.putAll(modifiedCFGroups);
			getCFGroupActionList(cfToGroupToAddList,type);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Names are matched exactly against stored actions. Actions 1 and 2 drop the group entirely.
	 * Any other action is kept as groupAction. A group with no stored action is both returned and
	 * queued for adding.
	 */
	public Map<String, Properties> removeCreatedAndIgnoredGroups(Map<String, Properties> allCFGroupsList, List cfToGroupToAddList){
		Map<String, Properties> modifiedCFGroups = new HashMap<>();
		Map<String, Properties> cfActionsVsGroups = getCFActionsVsGroups();		
		try {
			for(Map.Entry<String,Properties> entry : allCFGroupsList.entrySet()) {
				Properties groupProp = entry.getValue();
				String groupName = entry.getKey();
				if(cfActionsVsGroups.containsKey(groupName)) {	
					Properties cfProp = cfActionsVsGroups.get(groupName);
					Integer action = (Integer) cfProp.get("action");					
					if(action == 1 || action == 2){
						continue;
					}else{
						groupProp.put("groupAction", action);
					}
					modifiedCFGroups.put(groupName, groupProp);
				}else {
					modifiedCFGroups.put(groupName, groupProp);		
					cfToGroupToAddList.add(groupProp);
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return modifiedCFGroups;
	}
	/**
	 * The table name is concatenated into the SQL, so only fixed table names are passed. The
	 * result is 0 when the table is empty or the query fails.
	 */
	public int getTotalCountOfElements(String tableName)  {
		ResultSet rs = null;
		PreparedStatement ps = null;
		int count = 0;
		try {
			String query = "SELECT COUNT(*) as  ELEMENTSCOUNT FROM "+tableName;
			NmsUtil.relapi.getConnectionPool();
			ps = ConnectionPool.getInstance().getRestAPIConnection().prepareStatement(query);
			rs = APIDBUtil.getInstance().getResultSet(ps);

			if (rs.next()){
				count = rs.getInt("ELEMENTSCOUNT");
			}
		}catch (Exception e) {
			e.printStackTrace();
		}finally {   
			OpManagerDBUtil.getInstance().closeResultSetAndPreparedStmt(rs, ps);
		}			
		return count;
	}	
	/**
	 * With totalCount 37 the threshold is round(7.4) = 7. Counts are keyed only by the lower-cased
	 * value, so the same value in different columns adds to one count. The first occurrence is
	 * never checked, so a value must be seen at least twice. With totalCount 0 the threshold is 0,
	 * and any repeated value qualifies.
	 */
	public Map<String, Properties> evaluateCFGroups(String tableName,String type,int totalCount) {
		ResultSet rs = null;
		PreparedStatement ps = null;
		//This is to remove the duplicate values and to get the count of same values
		//EX: location - jt : a group is proposed once the value reaches 20% of the rows
		// and no group with that display name exists yet
		Map<String,Integer> valuesVsCount = new HashMap();
		Map<String,Properties> customFieldGroup = new HashMap();
		List<String> existingGroupsList = getExistingGroupDisplayNameList();
		try {
			HashMap<String,String> udfVsFieldNames = CustomFieldsDBUtil.getInstance().getUDFVsFieldNames(type);
			String query = "SELECT *FROM "+tableName;
			NmsUtil.relapi.getConnectionPool();
			ps = ConnectionPool.getInstance().getRestAPIConnection().prepareStatement(query);
			rs = APIDBUtil.getInstance().getResultSet(ps);
			ResultSetMetaData metaData = rs.getMetaData();
			int columnCount = metaData.getColumnCount();
			// 20% of the total element count.
			double percentage = (totalCount * .2);
			long roundedPercentage = Math.round(percentage);
			while (rs.next()) {
				for (int i = 1; i <= columnCount; i++) {
					String columnName = metaData.getColumnName(i);
					if(columnName != null) {
						columnName = columnName.toUpperCase();
					}
					String columnVal = rs.getString(columnName);
					// Empty values, and "NA" or "NULL" in any case, never count toward a group.
					if(columnVal != null && !columnVal.isEmpty() && !"NA".equalsIgnoreCase(columnVal) && !"NULL".equalsIgnoreCase(columnVal)) {
						String columnValue = columnVal.toLowerCase();
						if(valuesVsCount.containsKey(columnValue)) {
							int valueCounts = valuesVsCount.get(columnValue);
							valueCounts = valueCounts + 1;
							valuesVsCount.put(columnValue, valueCounts);	
							if(valueCounts>=roundedPercentage) {
								Properties prop = new Properties();
								String fieldName = udfVsFieldNames.get(columnName);
								// The name keeps the casing of the row that reached the threshold.
								// A column missing from the field-name map yields the prefix
								// "null".
								String groupDisplayName = fieldName +"-"+ columnVal;
								// Names that already exist, that are held in the static list, or
								// that are 50 characters or longer are never proposed.
								if(!existingGroupsList.contains(groupDisplayName) && !groupNamesList.contains(groupDisplayName) && groupDisplayName.length() < 50) {
									// Once a name is proposed, later rows update only the count.
									// The key and value stay as first recorded.
									if(customFieldGroup.containsKey(groupDisplayName)){
										prop = customFieldGroup.get(groupDisplayName);				
										prop.put("columnValueCount", valueCounts);
										customFieldGroup.put(groupDisplayName,prop);
									}else {
										prop.put("key", columnName);
										prop.put("value", columnVal);
										prop.put("operator", 7);
										prop.put("columnValueCount", valueCounts);
										prop.put("fieldName", fieldName);
										prop.put("displayName", groupDisplayName);
										prop.put("groupType", type);

										customFieldGroup.put(groupDisplayName,prop);
									}
								}
							}
						}else {
							valuesVsCount.put(columnValue, 1);
						}
					}
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}finally {   
			OpManagerDBUtil.getInstance().closeResultSetAndPreparedStmt(rs, ps);
		}			
		return customFieldGroup;
	}
	public List<String> getExistingGroupDisplayNameList() {
		List<String> nameList = new ArrayList();
		try {
			SelectQueryImpl getGroupSQI = new SelectQueryImpl(new Table("ManagedObject"));
			getGroupSQI.addSelectColumn(new Column("ManagedObject", "*"));
			Criteria criteria = new Criteria(new Column("ManagedObject", "TYPE"), "LogicalGroup", 0);
			getGroupSQI.setCriteria(criteria);
			DataObject getGroupDO = DataAccess.get(getGroupSQI);
			if (getGroupDO != null) {
				Iterator itr = getGroupDO.getRows("ManagedObject");
				while (itr.hasNext()) {
					Row r = (Row) itr.next();
					// A null display name is added as the text "null".
					String groupDisplayName = String.valueOf(r.get("DISPLAYNAME"));
					nameList.add(groupDisplayName);
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		return nameList;
	}
	/**
	 * The displayName argument is overwritten for every row, and key is stored as given.
	 * Definition rows that have no match are skipped.
	 */
	public Map<String, Properties> getCFDetailsforGroups(int cfID,
			int action, String key, String displayName) {
		Map<String, Properties> cfGroupsVsAction = new HashMap<>();
		try {
			SelectQuery selQ = new SelectQueryImpl(new Table("CUSTOMFIELDTOSMARTGROUP"));
			selQ.addSelectColumn(new Column("CUSTOMFIELDTOSMARTGROUP", "*"));
			selQ.addSelectColumn(new Column("CustomFieldsDefinition", "*"));
			selQ.addJoin(new Join("CUSTOMFIELDTOSMARTGROUP", "CustomFieldsDefinition", new String[]{"CUSTOMFIELDID"}, new String[]{"CUSTOMFIELDID"}, 1));
			Criteria criteria = new Criteria(new Column("CUSTOMFIELDTOSMARTGROUP", "CUSTOMFIELDID"),(Object) cfID,0);
			Criteria criteria1 = new Criteria(new Column("CUSTOMFIELDTOSMARTGROUP", "ACTION"),(Object) action,0);
			criteria = criteria.and(criteria1);
			selQ.setCriteria(criteria);
			DataObject dataObj = DataAccess.get(selQ);
			if(dataObj != null && !dataObj.isEmpty()) {
				Iterator itr= dataObj.getRows("CUSTOMFIELDTOSMARTGROUP"); 
				while(itr.hasNext()) {
					Row cfGrouprow = (Row) itr.next();
					Row row = dataObj.getRow("CustomFieldsDefinition", cfGrouprow);
					if(row == null) {
						continue;
					}
					Properties prop = new Properties();
					String fieldValue = (String) cfGrouprow.get("FIELDVALUE");
					String fieldName = (String) row.get("FIELDNAME");
					Integer objectType = (Integer) row.get("OBJECTTYPE");
					prop.put("cfID", cfID);
					prop.put("value", fieldValue);
					prop.put("action", action);
					prop.put("fieldName", fieldName);
					prop.put("objectType", objectType);
					prop.put("operator", 7);
					prop.put("key", key);
					// Built as fieldName-value, the same form evaluateCFGroups uses, so the two
					// maps can be matched by name. A later row with the same name replaces the
					// earlier one.
					displayName = fieldName +"-"+ fieldValue;
					cfGroupsVsAction.put(displayName,prop);		
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		return cfGroupsVsAction;
	}

}
