package com.adventnet.me.opmanager.server.util;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.management.transaction.ConnectionPool;
import com.adventnet.management.transaction.PreparedStatementWrapper;
import com.adventnet.me.appmanager.AppManagerUtil;
import com.adventnet.me.opmanager.server.api.APIDBUtil;
import com.adventnet.me.opmanager.server.api.APIUtil;
import com.adventnet.me.opmanager.server.apminteg.unifiedmo.APMObject;
import com.adventnet.me.opmanager.server.audit.AuditUtil;
import com.adventnet.me.opmanager.server.availability.AvailabilityDataTableHandler;
import com.adventnet.me.opmanager.server.availability.AvailabilityHandler;
import com.adventnet.me.opmanager.server.availability.TimeObject;
import com.adventnet.me.opmanager.server.cache.ITOMCacheUtil;
import com.adventnet.me.opmanager.server.discovery.DiscoveryUtil;
import com.adventnet.me.opmanager.server.report.ReportUtil;
import com.adventnet.me.opmanager.server.widgets.WidgetParams;
import com.adventnet.me.opmanager.topodb.OpManagerObject;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.nms.poll.PollAPI;
import com.adventnet.nms.severity.SeverityInfo;
import com.adventnet.nms.topodb.ManagedObject;
import com.adventnet.nms.topodb.SnmpInterface;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.FileConstants;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.PureServerUtils;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.calvodex.opmanager.server.layer2.Layer2DBHandler;
import com.calvodex.opmanager.server.re.discovery.LogicalGroupDiscoveryActionObsever;
import com.calvodex.opmanager.server.re.group.LogicalGroupRuleEvaluator;
import com.calvodex.opmanager.server.re.rules.RuleAPI;
import com.calvodex.opmanager.server.re.rules.RuleEvaluationTarget;
import com.calvodex.opmanager.server.re.rules.RuleScheduler;
import com.calvodex.opmanager.server.re.rules.RuleSet;
import com.calvodex.opmanager.server.re.rules.RuleSetEvaluator;
import com.calvodex.opmanager.server.re.rules.RuleUtil;
import com.me.opmanager.extranet.remote.communication.fw.ITOMEEDataTransfer;
import com.me.opmanager.extranet.remote.services.noc.CustomerHandler;
import com.me.opmanager.itomee.OpmeeCacheHandler;
import com.me.opmanager.server.cache.DeviceCache;
import com.me.opmanager.server.cache.DeviceCacheHandler;
import java.io.File;
import java.net.InetAddress;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Queue;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Helpers for logical groups: they build rule rows into a caller's DataObject, map central group
 * names to probe names, send group delete requests to probes and check member nesting for loops
 * and depth.
 *
 * Utility methods for Logical Group Management
 *
 * Read and write helpers for logical groups, built on the ManagedObject and LOGICALGROUP tables
 * and the group-to-device and group-to-interface mapping tables. Every method catches any
 * exception, prints the stack trace and returns whatever it had built so far. An empty result can
 * therefore mean either that no rows matched or that the query failed.
 *
 * Builds interface moid lists, inventory views, custom field columns, group member lists, rule sets
 * and group edit properties for logical groups.
 *
 * Builds smart groups from custom field values and keeps a queue of suggested groups that are
 * offered one at a time through currentlyShownGroup.
 */
public class LogicalGroupUtil {
    private TopoAPI topoAPI = null;
    private PollAPI pollAPI = null;
    private static LogicalGroupUtil handle=null;
    private String elementCount = null;
    private static Long groupElementCount = -1L;
    private static Long maxElementCountInGrp =-1L;
    private static Long totalMaxElementGroups = -1L;
    public static boolean allowHigherGroups =false;
    public static String defaultAlertType = "STATUS";
    public static boolean alertNotificationProfileEnabled = false;
    public static boolean groupAlarms = true;
    public static boolean disableGroupStatus = false;
    public static boolean enable_Group_Archiving_Central = false;
    public boolean useImprovedCriteria = false;
    public static boolean isSmartGroupingEnabled = true;
    public static boolean syncDeleteActionFromCentral = false;
    private String upMessage = NmsUtil.GetString("webclient.logicalgroup.currently.up");
    private String downMessage = NmsUtil.GetString("webclient.logicalgroup.currently.down");
    /**
     * This runs the constructor while the class is still being initialized. Static fields declared
     * above already hold their initial values at that point. Those declared below are assigned
     * only after the constructor returns.
     */
    public static Map cfGroupRules = getInstance().getCFRules();
    private static List groupStatusList = Collections.synchronizedList(new ArrayList());
    private static List groupNamesList = new ArrayList();
    private Map<String,Properties> smartGroupList = new HashMap<String, Properties>();
    private Properties currentlyShownGroup = null;
    private static ScheduledExecutorService executor = null;
    ExecutorService discoveryGroupThread = Executors.newFixedThreadPool(1);

    private LogicalGroupUtil() {
	try {
	    // Polls every 50 ms with no timeout until the TopoAPI is registered. Because getInstance
	    // is synchronized, every caller waits here on the first call.
	    while (topoAPI == null) {
		topoAPI = (TopoAPI) NmsUtil.getAPI("TopoAPI");
		Thread.sleep(50);
	    }
	    while(pollAPI == null)
		{
		    pollAPI = (PollAPI)NmsUtil.getAPI("PollAPI");
		    Thread.sleep(50);
		}

	    // The settings must be loaded before the check below, since it reads
	    // isSmartGroupingEnabled from the GroupSettings table.
	    loadGroupConfigProperties();
            executor = Executors.newScheduledThreadPool(1);
            // Scheduling happens only on a server that is not a probe, MSP central or RMM central,
            // and only when SMART_GROUPING is true.
            if(isSmartGroupingEnabled && !NmsUtil.isProbe && !NmsUtil.isMSPCentral && !NmsUtil.isRMMCentral){
            		scheduleLogicalGroup();
            	}

	} catch(Exception e) {
	    OpManagerLogger.printErr(2,"Exception while creating instance in LogicalGroupUtil",e);
	}
    }
    /**
     * The single instance is created lazily. Callers that arrive during the first call block until
     * both APIs are found.
     */
    public static synchronized LogicalGroupUtil getInstance()
    {
	if(handle==null)
	    {
		handle=new LogicalGroupUtil();
	    }
	return handle;
    }
     private void loadGroupConfigProperties() {
	try {
	    Properties groupSettingsProps = getGroupSettingsProps();
	    OpManagerLogger.printLog(3," [LogicalGroupUtil] groupSettingsProps --> "+groupSettingsProps);
	    setMaxGroupElementCounts(groupSettingsProps);
	    // GROUP_ALERT_TYPE falls back to STATUS when there is no row for it.
	    defaultAlertType = (String) groupSettingsProps.get("GROUP_ALERT_TYPE")==null ? "STATUS" : (String) groupSettingsProps.get("GROUP_ALERT_TYPE");
        OpManagerLogger.printLog(4," [LogicalGroupUtil] Default alert type  --> "+defaultAlertType);
        // Boolean.parseBoolean gives false for a missing row. So groupAlarms and
        // isSmartGroupingEnabled end up false when their rows are absent, even though their fields
        // start out true.
        groupAlarms = Boolean.parseBoolean((String)groupSettingsProps.get("GROUP_ALARMS"));
        OpManagerLogger.printLog(4," [LogicalGroupUtil] DISABLE_GROUP_ALARMS --> "+groupAlarms);
        disableGroupStatus = Boolean.parseBoolean((String)groupSettingsProps.get("DISABLE_GROUP_STATUS"));
        OpManagerLogger.printLog(4," [LogicalGroupUtil] DISABLE_GROUP_STATUS --> "+disableGroupStatus);
	    allowHigherGroups = Boolean.parseBoolean((String)groupSettingsProps.get("ALLOW_HIGH_CONFIG_GROUPS"));
	    OpManagerLogger.printLog(4," [LogicalGroupUtil] ALLOW_HIGH_CONFIG_GROUPS --> "+allowHigherGroups);
	    enable_Group_Archiving_Central = Boolean.parseBoolean((String)groupSettingsProps.get("ENABLE_GROUP_ARCHIVING_CENTRAL"));
	    OpManagerLogger.printLog(4," [LogicalGroupUtil] ENABLE_GROUP_ARCHIVING_CENTRAL --> "+enable_Group_Archiving_Central);
	    isSmartGroupingEnabled = Boolean.parseBoolean((String)groupSettingsProps.get("SMART_GROUPING"));
	    OpManagerLogger.printLog(4," [LogicalGroupUtil] SMART_GROUPING --> "+isSmartGroupingEnabled);
	    // Unlike the other flags, this one comes from the discovery properties, not the
	    // GroupSettings table.
	    useImprovedCriteria = Boolean.parseBoolean(DiscoveryUtil.getInstance().getDiscoveryProperties().getProperty("USE_IMPROVED_CRITERIA"));
	    OpManagerLogger.printLog(4," [LogicalGroupUtil] USE_IMPROVED_CRITERIA --> "+useImprovedCriteria);
	    syncDeleteActionFromCentral = Boolean.parseBoolean((String)groupSettingsProps.get("SYNC_DELETE_ACTION_FROM_CENTRAL"));
	    OpManagerLogger.printLog(4," [LogicalGroupUtil] SYNC_DELETE_ACTION_FROM_CENTRAL --> "+syncDeleteActionFromCentral);
	} catch (Exception e) {
	    // An exception stops the remaining assignments. Fields set before the failure keep their
	    // new values, and later fields keep the values they had before.
	    e.printStackTrace();
	}
    }
    public Properties getGroupSettingsProps() {
	   Properties  groupSettingsProps = new Properties();
       try
       {
	   SelectQuery groupPropertiesQuery = new SelectQueryImpl(new Table("GroupSettings"));
	   groupPropertiesQuery.addSelectColumn(new Column("GroupSettings","*"));
	   DataObject groupPropertiesDO = DataAccess.get(groupPropertiesQuery);
	   Iterator groupDO = groupPropertiesDO.getRows("GroupSettings");
	   Row propertiesNameRow = null;
	   while(groupDO.hasNext()) {
	       propertiesNameRow = (Row) groupDO.next();
	       // The original values are read, so edits to the row that are not yet committed are
	       // ignored.
	       String propName = (String) propertiesNameRow.getOriginalValue("PROPNAME");
	       String propValue = (String) propertiesNameRow.getOriginalValue("PROPVAL");
	       // Properties rejects a null name or value. A row with a null PROPNAME or PROPVAL
	       // therefore throws, and only the rows read before it are returned.
	       groupSettingsProps.setProperty(propName, propValue);
	   }
       } catch(Exception e)
       {
           e.printStackTrace();
       }
	return groupSettingsProps;
    }
     public Long getMaxGroupElementCount() {
    	return groupElementCount;
    }

	public Long getMaximumElementGroupsCount() {
		return totalMaxElementGroups;
	}
	
	public Long getMaxofMaxGroupElementCount() {
		return maxElementCountInGrp;
	}

	 /**
	  * Each limit stays -1 when its key is absent. A non-numeric value throws
	  * NumberFormatException, which skips the limits after it and the log lines.
	  */
	 private void setMaxGroupElementCounts(Properties groupSettingsProps)
	    {
	        try
	        {
	                    if(groupSettingsProps.containsKey("ELEMENTS_PER_GROUPCOUNT"))
	                    {
	                        String elementCount = (String)groupSettingsProps.get("ELEMENTS_PER_GROUPCOUNT");
	                        if(elementCount!=null)
	                        {
	                            groupElementCount= Long.parseLong(elementCount);
	                        }
	                    }
	                    if(groupSettingsProps.containsKey("MAX_ELEMENTS_PER_GROUP_COUNT"))
	                    {
	                        String elementCount = (String)groupSettingsProps.get("MAX_ELEMENTS_PER_GROUP_COUNT");
	                        if(elementCount!=null)
	                        {
	                            maxElementCountInGrp= Long.parseLong(elementCount);
	                        }
	                    }
	                    if(groupSettingsProps.containsKey("MAX_ELEMENT_GROUPS_COUNT"))
	                    {
	                        String elementCount = (String)groupSettingsProps.get("MAX_ELEMENT_GROUPS_COUNT");
	                        if(elementCount!=null)
	                        {
	                            totalMaxElementGroups= Long.parseLong(elementCount);
	                        }
	                    }
	                    OpManagerLogger.printLog(3," [LogicalGroupUtil] Maximum number of elements in a group --> "+groupElementCount);
	                    OpManagerLogger.printLog(4," [LogicalGroupUtil] Maximum number of elements in a high config group --> "+maxElementCountInGrp);
	                    OpManagerLogger.printLog(4," [LogicalGroupUtil] Total number of high config groups --> "+totalMaxElementGroups);
	        }catch(Exception e)
	        {
	             e.printStackTrace();
	        }
	    }

    public List getMoNamesVsDisplayNamesOfDevices(String categoryID,String customerID,String probeID){
    	List devicesList = new ArrayList();
    	String criteria=null;
		try {
			// On MSP central with both ids given, the probe filter is added only when the probe
			// belongs to that customer. Otherwise the criteria stay null.
			if(NmsUtil.isMSPCentral && customerID != null && !customerID.trim().equals("") && probeID != null && !probeID.trim().equals("")){
				HashMap probeIDList =  CustomerHandler.getInstance().getProbeIdVsNameForCustomer(Long.valueOf(customerID));
				if(probeIDList.containsKey(Long.valueOf(probeID)))
				 criteria = " ManagedObject.PROBEID="+Long.valueOf(probeID)+" ";
			} else if(customerID!=null && !"-1".equals(customerID)) {
				criteria = " ManagedObject.PROBEID="+Long.valueOf(customerID)+" ";
			}

			Map devices = APIUtil.getInstance().getFilteredDevicesWIthMOID(categoryID, criteria,null);
	    	Set entrySet = devices.entrySet();
	        Iterator it = entrySet.iterator();
	        Map.Entry me=null;
	        Map temp=null;
	        Properties prop=null;
	        while(it.hasNext()){
	        	me=(Map.Entry)it.next();
	        	temp = (HashMap)me.getValue();
	        	prop = new Properties();
	        	// Each entry maps key to the device name and value to its display name. A null
	        	// name or display name makes Properties throw, which ends the loop with a partial
	        	// list.
	        	prop.put("key",temp.get("name"));
	        	prop.put("value",temp.get("displayName"));
	        	devicesList.add(prop);
	        }
		} catch (Exception e) {
			e.printStackTrace();
		}
    	return devicesList;

    }


    public List getMoNamesVsDisplayNamesOfGroup(String groupName) {

    	return getMoNamesVsDisplayNamesOfGroup(groupName,null,null);

    }

    public List getMoNamesVsDisplayNamesOfGroup(String groupName,String customerID,String probeID) {
    	// This local list shadows the static groupNamesList, so the static field is not changed
    	// here.
    	List groupNamesList = new ArrayList();
	    try {
	        SelectQueryImpl addGroupIdSQI = new SelectQueryImpl(new Table("ManagedObject"));
	        addGroupIdSQI.addJoin(new Join("ManagedObject", "LOGICALGROUP", new String[] { "MOID"}, new String[] {"GROUPID"}, 2));
	        addGroupIdSQI.addSelectColumn(new Column("ManagedObject","*"));
	        addGroupIdSQI.addSelectColumn(new Column("LOGICALGROUP","*"));
	        Criteria crit = new Criteria(new Column("ManagedObject","TYPE"),"LogicalGroup",0);
	        // A null groupName leaves only the TYPE criterion, so every logical group is returned.
	        if(groupName!=null)
	            crit = crit.and(new Criteria(new Column("ManagedObject","NAME"),groupName,1));
	        // The MSPGroupedInfo join and its filters are added only on MSP central when both
	        // customerID and probeID are non-blank.
	        if(NmsUtil.isMSPCentral && customerID != null && !customerID.trim().equals("") && probeID != null && !probeID.trim().equals("")){
		        	addGroupIdSQI.addJoin(new Join("ManagedObject","MSPGroupedInfo",new String[] { "MOID" },new String[] { "MOID" },2));
		        	crit = crit.and(new Criteria(new Column("MSPGroupedInfo","CUSTOMERID"),customerID,0));
		        	crit = crit.and(new Criteria(new Column("MSPGroupedInfo","PROBEID"),probeID,0));
		     }
	        addGroupIdSQI.setCriteria(crit);
	        DataObject addGroupIdDO = DataAccess.get(addGroupIdSQI);
	        Iterator groupRow = addGroupIdDO.getRows("ManagedObject");
	        while(groupRow.hasNext()) {
	            Row r = (Row)groupRow.next();
	            Properties prop = new Properties();
	            prop.put("key",r.get("NAME"));
	            // String.valueOf turns a null DISPLAYNAME into the text "null".
	            String groupDisplayName = String.valueOf(r.get("DISPLAYNAME"));
	            // On probes the shown name is derived from the matching LOGICALGROUP row.
	            if(NmsUtil.isOPMProbe_OR_OPMPlusProbe) {
	        	groupDisplayName = getDisplayNameOfGroupForFilter(groupDisplayName, addGroupIdDO.getRow("LOGICALGROUP", r));
	            }
	            prop.put("value", groupDisplayName);
	            groupNamesList.add(prop);
	        }
	    } catch(Exception e) {
		e.printStackTrace();
	    }
	return groupNamesList;
    }

    public DataObject getGroupDO() {
    	return getGroupDO(null,false);
    }
    /**
     * A null groupType applies no criteria and returns every group. isAllGroups matters only when
     * groupType is given, and adds groups of type "group". The method returns null on any
     * exception.
     */
    public DataObject getGroupDO(String groupType,boolean isAllGroups) {
    	  try
          {
   	        SelectQueryImpl getGroupDO = new SelectQueryImpl(new Table("LOGICALGROUP"));
   	        getGroupDO.addSelectColumn(new Column("ManagedObject","*"));
   	        getGroupDO.addSelectColumn(new Column("LOGICALGROUP","*"));
   	        getGroupDO.addJoin(new Join("LOGICALGROUP", "ManagedObject", new String[] { "NAME"}, new String[] {"NAME"}, 2));
   	        if(groupType!=null)
   	        {
   	        	Criteria crit = new Criteria(new Column("LOGICALGROUP","GROUPTYPE"),groupType,0);
   	        	if(isAllGroups){
   	        		crit = crit.or(new Criteria(new Column("LOGICALGROUP","GROUPTYPE"),"group",0));
   	        	}
   	        	getGroupDO.setCriteria(crit);
   	        }
   	        return DataAccess.get(getGroupDO);
   	  }catch(Exception e)
   	  {
   		  e.printStackTrace();
   		  return null;
   	  }
    }
    
    /**
     * Only groups of type "device" or "interface" are included. The map is keyed by NAME, so a
     * later row with the same name replaces the earlier one.
     */
    public HashMap getAllGroupsExceptSubGroups() {
    	HashMap groupNamesList = new HashMap();
       try
       {
	        SelectQueryImpl getGroupDO = new SelectQueryImpl(new Table("LOGICALGROUP"));
	        getGroupDO.addSelectColumn(new Column("ManagedObject","*"));
	        getGroupDO.addSelectColumn(new Column("LOGICALGROUP","*"));
	        getGroupDO.addJoin(new Join("LOGICALGROUP", "ManagedObject", new String[] { "NAME"}, new String[] {"NAME"}, 2));
        	Criteria crit = new Criteria(new Column("LOGICALGROUP","GROUPTYPE"),"device",0);
        	crit = crit.or(new Criteria(new Column("LOGICALGROUP","GROUPTYPE"),"interface",0));
        	getGroupDO.setCriteria(crit);
	        DataObject addGroupIdDO = DataAccess.get(getGroupDO);
	        Row groupRow;
	        String groupDisplayName;
	        // An empty or null result gives an empty map rather than null.
	        if(addGroupIdDO == null || addGroupIdDO.isEmpty()) return groupNamesList;
	        Iterator itr = addGroupIdDO.getRows("ManagedObject");
	        while(itr.hasNext()) {
	        	 groupRow = (Row)itr.next();
	        	 groupDisplayName = String.valueOf(groupRow.get("DISPLAYNAME"));
	        	if(NmsUtil.isOPMProbe_OR_OPMPlusProbe) {
	            	groupDisplayName = getDisplayNameOfGroupForFilter(groupDisplayName, addGroupIdDO.getRow("LOGICALGROUP", groupRow));
	        	}
	           groupNamesList.put(groupRow.get("NAME"), groupDisplayName);
	        }
       }catch(Exception e)
   	  {
   		  e.printStackTrace();
   	  }
    	return groupNamesList;
    }
    
    public HashMap getTypeBasedGroupsList(String groupType)
    {
    	  return getTypeBasedGroupsList(groupType,true);
    }
    
    /**
     * Passing includeGroupsOfGroup=false leaves out groups of type "group". When they are
     * included, a "group" entry survives only if its cached properties list child groups of the
     * requested type.
     */
    public HashMap getTypeBasedGroupsList(String groupType,final boolean includeGroupsOfGroup)
    {

    	HashMap groupNamesList = new HashMap();
        try
        {
 	        SelectQueryImpl getGroupDO = new SelectQueryImpl(new Table("LOGICALGROUP"));
 	        getGroupDO.addSelectColumn(new Column("ManagedObject","*"));
 	        getGroupDO.addSelectColumn(new Column("LOGICALGROUP","*"));
 	        getGroupDO.addJoin(new Join("LOGICALGROUP", "ManagedObject", new String[] { "NAME"}, new String[] {"NAME"}, 2));
         	Criteria crit = new Criteria(new Column("LOGICALGROUP","GROUPTYPE"),groupType,0);
         	if(includeGroupsOfGroup){
         		crit = crit.or(new Criteria(new Column("LOGICALGROUP","GROUPTYPE"),"group",0));
         	}
         	getGroupDO.setCriteria(crit);
 	        DataObject addGroupIdDO = DataAccess.get(getGroupDO);
 	        Row groupRow;
 	        String groupDisplayName;
 	        if(addGroupIdDO == null || addGroupIdDO.isEmpty()) return groupNamesList;
 	        Iterator itr = addGroupIdDO.getRows("ManagedObject");
 	        while(itr.hasNext()) {
 	        	 groupRow = (Row)itr.next();
 	             long groupId =groupRow.getLong("MOID");
 	             // Groups missing from the cache are kept without the child-list check.
 	             Properties prop=(Properties)OpmanagerLogicalGroupCache.getInstance().getObject(groupId);
 	             // Skip groups of groups that hold no child groups of the requested type
 	             if(prop!=null && "group".equals(prop.get("groupType"))){
 	            	 // Only "device" and "interface" are checked here. For any other groupType,
 	            	 // every group of type "group" passes.
 	            	 if((groupType.equals("device") && !prop.containsKey("deviceChildGroupList")) || (groupType.equals("interface") && !prop.containsKey("interfaceChildGroupList"))){
 	            		continue;
 	            	 }
 	             }
 	        	 groupDisplayName = String.valueOf(groupRow.get("DISPLAYNAME"));
 	        	if(NmsUtil.isOPMProbe_OR_OPMPlusProbe) {
 	            	groupDisplayName = getDisplayNameOfGroupForFilter(groupDisplayName, addGroupIdDO.getRow("LOGICALGROUP", groupRow));
 	        	}
 	           groupNamesList.put(groupRow.get("NAME"), groupDisplayName);
 	        }
        }catch(Exception e)
    	  {
    		  e.printStackTrace();
    	  }
    	  return groupNamesList;
     }
    /**
     * Delegates with false as the second argument.
     */
    public Map getCriteriasForGroup(String groupType){
    	return getCriteriasForGroup(groupType,false);
    }

    // for getting all the criterias for the particular group
    public Map getCriteriasForGroup(String groupType, boolean isIntfDiscovery) {
        // The result holds RULETYPES only when a criteria DataObject was found, plus
        // STRINGOPERATORS and NUMERICOPERATORS. Exceptions are printed, so a partly filled map can
        // come back.
        Map toRet = new HashMap();
        try {
            DataObject dObj = getGroupCriteriaDO(groupType);
            if (dObj != null) {
                ArrayList propertiesRuleList = new ArrayList();
                ArrayList customFieldRuleList = new ArrayList();

                Iterator typeIter = dObj.getRows("RULETYPES");

                HashMap rulesMap = new HashMap();//[ProperitesRuleList,CustomFields Rulelist]

                while (typeIter.hasNext()) {
                    Row typeRow = (Row) typeIter.next();
                    NmsUtil.GetString((String) typeRow.get("DISPLAYNAME"));
                    Iterator itr = dObj.getRows("RULEKEYS", typeRow);
                    while (itr.hasNext()) {
                        Row r = (Row) itr.next();
                        String keyId = String.valueOf(r.get("RULEKEYID"));
                        String keyTypeId = String.valueOf(r.get("RULEKEYTYPEID"));
                        String displayName = (String) r.get("DISPLAYNAME");
                        String typeID = String.valueOf(r.get("RTID"));
                        // Each group type takes keys only from its own rule type: 1 for device, 5
                        // for interface, 6 for group. Other rows are ignored. ruleKey is
                        // keyId_keyTypeId, e.g. 501 and 2 give "501_2".
                        if ((groupType.equals("device")) && (typeID.equals("1"))) {
                            // rule keys 108 to 111 are not offered for device groups
                            if (!keyId.equals("108") && !keyId.equals("109") && !keyId.equals("110") && !keyId.equals("111")) {
                                Properties prop = new Properties();
                                prop.setProperty("ruleKey", keyId + "_" + keyTypeId);
                                prop.setProperty("ruleName", NmsUtil.GetString(displayName));
                                propertiesRuleList.add(prop);
                            }
                        }
                        if ((groupType.equals("interface"))
                                && (typeID.equals("5"))) {
                            if (isIntfDiscovery) //if interfaceDiscovery
                            {
                                Properties prop = new Properties();
                                prop.setProperty("ruleKey", keyId + "_" + keyTypeId);
                                prop.setProperty("ruleName", NmsUtil.GetString(displayName));
                                propertiesRuleList.add(prop);
                            } else if (!keyId.equals("508") && !keyId.equals("509")) //rule keys 508 and 509 only for interface discovery
                            {
                                Properties prop = new Properties();
                                prop.setProperty("ruleKey", keyId + "_" + keyTypeId);
                                prop.setProperty("ruleName", NmsUtil.GetString(displayName));
                                propertiesRuleList.add(prop);
                            }
                        }
                        if ((groupType.equals("group"))
                                && (typeID.equals("6"))) {
                            Properties prop = new Properties();
                            prop.setProperty("ruleKey", keyId + "_" + keyTypeId);
                            prop.setProperty("ruleName", NmsUtil.GetString(displayName));
                            propertiesRuleList.add(prop);
                        }
                    }
                }
                // Only interface (2) and device (1) groups get custom field rules, so a "group"
                // type never has a CUSTOMFIELDS entry.
                if (groupType.equals("interface")) {
                    customFieldRuleList = getColumnNameCFs(2);//2 for interfaceMember else devicemember- 1
                } else if (groupType.equals("device")) {
                    customFieldRuleList = getColumnNameCFs(1);
                }
                // Empty lists are left out, so callers must expect a missing key rather than an
                // empty list.
                if (!propertiesRuleList.isEmpty()) {//if not empty , add to rulesMap
                    rulesMap.put("PROPERTIES", propertiesRuleList);
                }
                if (!customFieldRuleList.isEmpty()) {//if not empty , add to rulesMap
                    rulesMap.put("CUSTOMFIELDS", customFieldRuleList);
                }
                toRet.put("RULETYPES", rulesMap);
            }

            DataObject operatorsObj = RuleAPI.STRINGOPERATORS;
            if (operatorsObj != null) {
                ArrayList stringOperatorsList = new ArrayList();
                Iterator itr = operatorsObj.getRows("OPERATORS");
                while (itr.hasNext()) {
                    Row r = (Row) itr.next();
                    String operatorId = String.valueOf(r.get("OPERATORID"));
                    String operator = NmsUtil.GetString((String) r.get("OPERATOR"));
                    // Operators 13 and 14 are left out of the string list; the numeric list keeps
                    // every operator.
                    if (!operatorId.equals("13") && !operatorId.equals("14")) {
                        Properties prop = new Properties();
                        prop.setProperty("operatorId", operatorId);
                        prop.setProperty("operator", operator);
                        stringOperatorsList.add(prop);
                    }
                }
                toRet.put("STRINGOPERATORS", stringOperatorsList);

            }
            DataObject operatorsNumObj = RuleAPI.NUMERICOPERATORS;

            if (operatorsNumObj != null) {
                ArrayList numericOperatorsList = new ArrayList();
                Iterator itr = operatorsNumObj.getRows("OPERATORS");
                while (itr.hasNext()) {
                    Row r = (Row) itr.next();
                    String operatorId = String.valueOf(r.get("OPERATORID"));
                    String operator = NmsUtil.GetString((String) r.get("OPERATOR"));
                    Properties prop = new Properties();
                    prop.setProperty("operatorId", operatorId);
                    prop.setProperty("operator", operator);
                    numericOperatorsList.add(prop);
                }
                toRet.put("NUMERICOPERATORS", numericOperatorsList);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return toRet;
    }

    public DataObject getGroupCriteriaDO(String groupType) {
        // Starts as an empty DataObject, so a query failure returns an empty object, not null. For
        // "device" the shared RuleAPI.RULETYPES object itself is returned.
        DataObject dObj = new WritableDataObject();
        try {
            if (groupType.equalsIgnoreCase("device")) {
                dObj = RuleAPI.RULETYPES;
            } else {
                String[] rtIds = {"RTID"};
                String[] rkTypeIds = {"RULEKEYTYPEID"};
                String[] moduleIds = {"MODULEID"};

                SelectQuery selQ = new SelectQueryImpl(new Table("RULEKEYS"));
                selQ.addSelectColumn(new Column("RULEKEYS", "*"));
                selQ.addSelectColumn(new Column("RULETYPES", "*"));
                selQ.addSelectColumn(new Column("RULEKEYTYPES", "*"));
                selQ.addSelectColumn(new Column("RULETYPESVSMODULES", "*"));
                selQ.addSelectColumn(new Column("OPMModule", "*"));
                selQ.addJoin(new Join("RULEKEYS", "RULETYPES", rtIds, rtIds, 1));
                selQ.addJoin(new Join("RULEKEYS", "RULEKEYTYPES", rkTypeIds, rkTypeIds, 1));
                selQ.addJoin(new Join("RULETYPES", "RULETYPESVSMODULES", rtIds, rtIds, 1));
                selQ.addJoin(new Join("RULETYPESVSMODULES", "OPMModule", moduleIds, moduleIds, 2));
                selQ.addSortColumn(new SortColumn("RULEKEYS", "RULEKEYID", true));
                Criteria criteria = new Criteria(new Column("OPMModule", "MODULENAME"), "logicalgroup", 0);
                // On hosts whose OS name lacks "Windows", rule types are also filtered on
                // SUPPORTEDOS against "windows". Rule keys come back sorted by RULEKEYID
                // ascending.
                if (System.getProperty("os.name").indexOf("Windows") == -1) {
                    criteria = criteria.and(new Column("RULETYPES", "SUPPORTEDOS"), "windows", 1);
                }
                selQ.setCriteria(criteria);
                dObj = DataAccess.get(selQ);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dObj;
    }

    public boolean isDisplayNameExist(String groupName) {
        // All LogicalGroup rows are read on every call. A query error leaves the list empty and
        // the method answers false.
        ArrayList nameList = new ArrayList();
        try {
            SelectQueryImpl addGroupIdSQI = new SelectQueryImpl(new Table("ManagedObject"));
            addGroupIdSQI.addSelectColumn(new Column("ManagedObject", "*"));
            Criteria criteria = new Criteria(new Column("ManagedObject", "TYPE"), "LogicalGroup", 0);
            addGroupIdSQI.setCriteria(criteria);
            DataObject addGroupIdDO = DataAccess.get(addGroupIdSQI);
            if (addGroupIdDO != null) {
                Iterator itr1 = addGroupIdDO.getRows("ManagedObject");
                while (itr1.hasNext()) {
                    Row r = (Row) itr1.next();
                    String deviceName = String.valueOf(r.get("DISPLAYNAME"));
                    nameList.add(deviceName.toLowerCase());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (nameList.isEmpty()) {
            return false;
        }
        // stored names are lower case, so compare case-insensitively
        return nameList.contains(groupName != null ? groupName.toLowerCase() : null);
    }

    /**
     * Returns 0 on success, 5054 when members belong to another customer or probe, a nonzero code
     * from the validation helpers, or 7505 on any exception. The finally block writes an audit
     * entry on every exit path, early returns included.
     */
    public int addLogicalGroup(Properties groupProp, JSONObject js) {
        OpManagerLogger.printLog(4, " [LogicalGroupUtil] Group Creation Initiated" + groupProp);
        Properties auditProps = new Properties();
        HashMap auditOperations = OpManagerServerUtil.auditOperations;
        String displayName = (String) groupProp.get("displayName");
        int proceed = 0;
        try {
            String customerID = (String) groupProp.get("customerID");
            String probeID = (String) groupProp.get("probeID");
            String groupType = (String) groupProp.get("groupType");
            // The customer check runs only on MSP central and only when both customerID and
            // probeID are non-blank. Non-numeric IDs throw and end in 7505.
            if (NmsUtil.isMSPCentral && customerID != null && !"".equals(customerID.trim()) && probeID != null && !"".equals(probeID.trim())) {
                String grpMembers = groupType.equals("device") ? (String) groupProp.get("device") : (String) groupProp.get("group");
                if ((grpMembers != null) && (!"".equals(grpMembers.trim())) && (!CustomerHandler.getInstance().isSameCustomer(Arrays.asList(grpMembers.split(",")), Long.valueOf(customerID), Long.valueOf(probeID)))) {
                    return 5054;
                }
            }
            HashMap auditNonMODetailsMap = new HashMap();
            String groupElements = getElementListForGroups(groupProp);
            // The size limit is checked only when an element list was produced; a null list goes
            // straight to validation.
            if (groupElements != null) {
                String[] elementsArr = groupElements.split(",");
                int groupsCount = checkMaxElementGroupsCount();
                int countExceeded = validateMaxElementsinGroup(elementsArr.length, groupsCount);
                if (countExceeded != 0) {
                    return countExceeded;
                }
            }

            int validElements = validateGroupElementsMickey(groupElements, auditNonMODetailsMap, groupType);
            if (validElements != 0) {
                if (!auditNonMODetailsMap.isEmpty()) {
                    auditProps.put("DESCRIPTION", MessageFormat.format(NmsUtil.GetString("webclient.logicalgroup.add.failure"), displayName.trim()) + auditNonMODetailsMap);
                }
                auditProps.put("OPERATIONID", auditOperations.get("webclient.logicalgroup.add.failure") + "");
                return validElements;
            }

            // The ID is reserved before the subgroup loop check, and it must be in groupProp
            // before addGroupMO, which builds groupName from it and reads it back as a Long.
            Long groupID = -1L;
            groupID = addToManagedObjectID(groupID);
            groupProp.put("groupID", groupID);
            if (groupType.equalsIgnoreCase("group")) {
                int isLoopExist = checkallSubGroupsLoop(groupElements, groupID);
                if (isLoopExist != 0) {
                    return isLoopExist;
                }
            }
            Set<Long> memberMoids = getMOIDvsMONames(groupElements);
            Set<Long> memberMoidsForStatus = new HashSet<>();
            // selectedMembers is the subset whose status feeds group alerts. When it is absent,
            // every group element is used.
            String selectedMembers = (String) groupProp.get("selectedMembers");
            if (selectedMembers == null) {
                selectedMembers = groupElements;
                memberMoidsForStatus = memberMoids;
            } else {
                memberMoidsForStatus = getMOIDvsMONames(selectedMembers);
            }

            // This must run before addGroupMO, which unboxes "status" and "state" from groupProp;
            // without them it fails and the group object is never handed to topoAPI.
            getStatusAndStateForGroups(groupProp, selectedMembers);
            // Group Mo
            int selectionType = (Integer) groupProp.get("selectionType");
            LogicalGroupObject logicalGroupObject = addGroupMO(groupProp);
            // RuleSet, RuleRepresentation,RuleDefinition
            if (selectionType == 2) {
                String groupName = logicalGroupObject.getName();
                String logicalForm = (String) groupProp.get("logicalForm");
                int logicForm = 2;
                if ("and".equalsIgnoreCase(logicalForm)) {
                    logicForm = 1;
                }

                Properties ruleSet = (Properties) groupProp.get("ruleSet");
                Properties rules = (Properties) ruleSet.get("rules");
                List ruleList = (List) rules.get("PROPERTIES");
                addRuleSet(groupName, groupType, ruleList, logicForm);
            }
            //Group member
            String tableName = getTableNamefromType(groupType);
            addMembersToGroup(groupID, memberMoids, memberMoidsForStatus, tableName);

            if (groupType.equalsIgnoreCase("group")) {
                getAllChildGroupsList(groupProp, groupID.longValue());
            }
            if (NmsUtil.isMSPCentral && customerID != null && probeID != null) {
                CustomerHandler.getInstance().updateSelectedCustomer((String) groupProp.get("groupName"), Long.parseLong(customerID), Long.parseLong(probeID), "false", groupID.longValue());
            }

            ArrayList memberMoNamesForStatusList = new ArrayList();
            String[] selectedMembersArr = selectedMembers.split(",");
            for (String member : selectedMembersArr) {
                memberMoNamesForStatusList.add(member);
            }
            // From here on, "selectedMembers" and groupProp[groupType] hold lists (member names
            // and MOIDs) instead of comma strings. The cache entries below store the mutated
            // groupProp, and getElementListForGroups would no longer read it as a String.
            groupProp.put("selectedMembers", memberMoNamesForStatusList);
            ArrayList groupMembersMOIDList = new ArrayList();
            groupMembersMOIDList.addAll(memberMoids);
            // Throws when groupElements is null, which turns the whole call into 7505 after the
            // group has already been stored.
            String[] groupElementsArr = groupElements.split(",");
            ArrayList memberMoNamesList = new ArrayList();
            for (String member : groupElementsArr) {
                memberMoNamesList.add(member);
            }
            groupProp.put(groupType, groupMembersMOIDList);
            groupProp.put(groupType + "_Names", memberMoNamesList);
            String groupName = (String) groupProp.get("groupName");
            OpManagerLogger.printLog(4, groupName + "[LogicalGroupUtil] Group status Notification list----> " + memberMoNamesForStatusList);
            OpManagerLogger.printLog(4, groupName + "[LogicalGroupUtil] Group Member list while creating----> " + memberMoNamesList);
            OpManagerLogger.printLog(4, "[LogicalGroupUtil] Group Properties while creating----> " + displayName + " is " + groupProp);
            // Adding the cache
            OpmanagerLogicalGroupCache.getInstance().addGroupPropsCache(groupID, groupProp);
            OpmanagerLogicalGroupCache.getInstance().addMONamesvsGroupIDCache(memberMoNamesList, memberMoNamesForStatusList, groupProp, logicalGroupObject);

            // Adding the ruleset to DiscoveryUtil
            DiscoveryUtil.ruleSets = getInstance().getRuleSets();

            CRCMonitorUtil.getInstance().associateCRCMonitorForInterfaces(groupProp);

            if (groupType.equals("group")) {
                if (NmsUtil.isOPMCentral_OR_OPMPlusCentral) {
                    int syncStatus = (Integer) groupProp.get("syncStatus");
                    if (syncStatus != 0) {
                        LogicalGroupSyncUtil.getInstance().initiateSyncToSubGroups(groupName, 1);
                    }
                }
            }

            auditProps.put("OPERATIONID", auditOperations.get("webclient.logicalgroup.add.success") + "");
            auditProps.put("DESCRIPTION", MessageFormat.format(NmsUtil.GetString("webclient.logicalgroup.add.success"), displayName.trim()));
        } catch (Exception e) {
            e.printStackTrace();
            auditProps.put("OPERATIONID", auditOperations.get("webclient.logicalgroup.add.failure") + "");
            auditProps.put("DESCRIPTION", MessageFormat.format(NmsUtil.GetString("webclient.logicalgroup.add.failure"), displayName.trim()));
            proceed = 7505;
        } finally {
            auditLogicalGroup(auditProps, displayName);
        }
        return proceed;
    }

    public LogicalGroupObject addGroupMO(Properties groupProp) {
        LogicalGroupObject logicalGroupObject = new LogicalGroupObject();
        try {
            String groupDisplayName = (String) groupProp.get("displayName");
            Long groupID = (Long) groupProp.get("groupID");
            // The name is the lower-cased display name plus "-" plus the ID. For example, "Core
            // Switches" with ID 302 becomes "core switches-302", so two groups with the same
            // display name still get distinct names.
            String groupName = groupDisplayName.toLowerCase() + "-" + groupID;
            groupProp.put("groupName", groupName);
            logicalGroupObject.setName(groupName);
            logicalGroupObject.setGroupName(groupName);
            logicalGroupObject.setGroupID(groupID);
            logicalGroupObject.setMoID(groupID);
            logicalGroupObject.setType("LogicalGroup");
            logicalGroupObject.setStatus((Integer) groupProp.get("status"));
            logicalGroupObject.setState((Integer) groupProp.get("state"));
            logicalGroupObject.setIsEnabled(true);
            logicalGroupObject.setDisplayName(groupDisplayName);
            logicalGroupObject.setDescription((String) groupProp.get("description"));
            logicalGroupObject.setGroupType((String) groupProp.get("groupType"));
            logicalGroupObject.setSyncStatus((Integer) groupProp.get("syncStatus"));
            topoAPI.addObject(logicalGroupObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return logicalGroupObject;
    }

    private void auditLogicalGroup(Properties auditProps, String displayName) {
        try {
            HashMap auditOperations = OpManagerServerUtil.auditOperations;
            if (auditProps != null) {
                auditProps.put("TIME", "" + System.currentTimeMillis());
                auditProps.put("LEVEL", 3);
                // On a probe, an entry not made through an API call is attributed to "System" from
                // "Central".
                if ((NmsUtil.isOPMProbe_OR_OPMPlusProbe || NmsUtil.isMSPProbe) && APIThreadLocal.get() == null) {
                    auditProps.put("USERNAME", "System");//NO I18N
                    auditProps.put("CLIENTADDRESS", "Central");//NO I18N
                }
                AuditUtil.getInstance().auditEntry(auditProps);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getElementListForGroups(Properties groupProp) {
        String groupElements = null;
        try {
            // selectionType 1 takes the comma-separated list stored under the group type key. Any
            // other value evaluates the group's criteria. Returns null on error.
            int selectionType = (Integer) groupProp.get("selectionType");
            String groupType = (String) groupProp.get("groupType");
            if (selectionType == 1) {
                groupElements = (String) groupProp.get(groupType);
            } else {
                groupElements = getAllMembersForCriteria(groupProp);
            }
            OpManagerLogger.printLog(4, " [LogicalGroupUtil] Group Elements in group creation --> " + groupElements);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return groupElements;
    }

    public void getStatusAndStateForGroups(Properties groupProp, String groupElements) {
        try {
            // With group status disabled, every group gets the fixed state 7 and status 5,
            // whatever its members report.
            if (LogicalGroupUtil.disableGroupStatus) { //If ignore Group Status Is Enabled, Set fixed State and Status
                groupProp.put("state", 7);
                groupProp.put("status", 5);
                return;
            }
            // A "selectedMembers" property takes precedence over the passed element list.
            String selectedMembers = (String) groupProp.get("selectedMembers") == null ? groupElements : (String) groupProp.get("selectedMembers");
            int status = 5;
            int state = 1;
            if (selectedMembers != null && !LogicalGroupUtil.disableGroupStatus) {
                // In STATE mode status stays 5 and state is the helper's value, or 2 when it
                // returns -1. Otherwise status is the helper's value (5 on -1) and state stays 1
                // only while status is 5. For example, a result of 3 gives status 3, state 2.
                if (LogicalGroupUtil.defaultAlertType.equalsIgnoreCase("STATE")) {
                    int temp = getMinValueOfElementMickey(selectedMembers, "state");
                    state = temp != -1 ? temp : 2;
                } else {
                    int temp = getMinValueOfElementMickey(selectedMembers, "status");
                    status = temp != -1 ? temp : 5;
                    state = (status == 5) ? state : 2;
                }
            }
            groupProp.put("state", state);
            groupProp.put("status", status);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * tableName holds the membership rows, while LOGICALGROUPMEMBERTOALERT holds the members whose
     * status drives the group.
     */
    public void addMembersToGroup(Long groupID, Set<Long> memberMoids, Set<Long> memeberMoidsForStatus, String tableName) {
        try {
            DataObject membersDO = new WritableDataObject();
            for (Long moid : memberMoids) {
                Row addGroupMemberRow = new Row(tableName);
                addGroupMemberRow.set("GROUPID", groupID);
                addGroupMemberRow.set("MOID", moid);
                membersDO.addRow(addGroupMemberRow);
            }
            for (Long moid : memeberMoidsForStatus) {
                Row addAlertRow = new Row("LOGICALGROUPMEMBERTOALERT");
                addAlertRow.set("GROUPID", groupID);
                addAlertRow.set("MEMBERID", moid);
                membersDO.addRow(addAlertRow);
            }
            // Member rows and alert rows go to the database in one add call. Sets keep duplicate
            // MOIDs out. Errors are only printed, and the caller gets no signal.
            DataAccess.add(membersDO);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * UDF keys get ruleType equal to objectType (1 for device and group, 2 for interface). Other
     * keys get 1, 5 or 6 by group type, matching the RTIDs offered in getCriteriasForGroup.
     */
    public void addRuleSet(String groupName, String groupType, List rulesList, int ruleLogicalForm) {
        try {
            DataObject rulesDO = new WritableDataObject();
            Object ruleSetID = addRuleSetID(rulesDO, groupName);
            addRuleRepresentation(rulesDO, ruleSetID, ruleLogicalForm);//Adding rule representation
            int ruleType = 0;
            int objectType = 1; //used for customfield
            if ("interface".equals(groupType)) {
                objectType = 2;
            }
            Map<String, Integer> udffieldvsCFIDMap = CustomFieldsDBUtil.getInstance().getUDFColumnsVSCFID(objectType);
            for (Object rules : rulesList) {
                Properties ruleProps = (Properties) rules;
                String key = (String) ruleProps.get("key");
                if (key != null && key.startsWith("UDF")) {
                    ruleType = objectType;
                    if (!ruleProps.containsKey("cfID")) {
                        // This unboxes the map value, so a UDF key with no CFID mapping throws.
                        // Because rulesDO is added only at the end, nothing of the rule set is
                        // written then.
                        int fieldID = udffieldvsCFIDMap.get(key);
                        ruleProps.put("cfID", fieldID);
                    }
                    populateCustomDefinition(rulesDO, ruleProps, ruleSetID, ruleType);
                } else {
                    switch (groupType) {
                        case "device":
                            ruleType = 1;
                            break;
                        case "interface":
                            ruleType = 5;
                            break;
                        case "group":
                            ruleType = 6;
                            break;
                    }
                    populateRuleDefinition(rulesDO, ruleProps, ruleSetID, ruleType);
                }
            }
            // A single add writes the rule set, its representation and all definitions together.
            // Any exception before this line leaves none of them stored.
            DataAccess.add(rulesDO);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
	
	/**
	 * Adds a CUSTOMFIELDRULEDEFINITION row and its rule-set mapping to rulesDO. cfID and operator
	 * must be Integer values. On any exception the trace is printed and rulesDO is returned
	 * holding whatever was added before the failure.
	 */
	public DataObject populateCustomDefinition(DataObject rulesDO, Properties ruleProp, Object ruleSetID, int ruleType )
	{
		try{
		
		       	Row ruleRow = new Row("CUSTOMFIELDRULEDEFINITION");
			ruleRow.set("RTID", ruleType);
			
			int keyid = (Integer)ruleProp.get("cfID");
			
			ruleRow.set("RULEKEYID", keyid);
			ruleRow.set("OPERATORID", ((Integer)ruleProp.get("operator")).intValue());
			ruleRow.set("RULEVALUE", (String)ruleProp.get("value"));
			
			rulesDO.addRow(ruleRow);
			// RULEID is read back from the row after it is added, so the mapping refers to that
			// same rule row.
			addRuleSetVsCFRuleMapping(rulesDO, ruleSetID, ruleRow.get("RULEID"));
		
             	}
		catch(Exception e){
		    e.printStackTrace();
		}
		
		return rulesDO;
	}

	/**
	 * Same as populateCustomDefinition, but "key" is a String parsed to int. A non-numeric key
	 * throws before any row is added, and the exception is caught.
	 */
	public DataObject populateRuleDefinition(DataObject rulesDO, Properties ruleProp, Object ruleSetID, int ruleType)
	{
		try{
		
		       	Row ruleRow = new Row("RULEDEFINITION");
			ruleRow.set("RTID", ruleType);
			
			// Example: key "12" gives RULEKEYID 12.
			int keyid = Integer.parseInt((String)ruleProp.get("key"));
			
			ruleRow.set("RULEKEYID", keyid);
			ruleRow.set("OPERATORID", ((Integer)ruleProp.get("operator")).intValue());
			ruleRow.set("RULEVALUE", (String)ruleProp.get("value"));
			
			rulesDO.addRow(ruleRow);
			rulesDO.addRow(RuleUtil.getInstance().addRuleSetVsRuleMapping(ruleSetID, ruleRow.get("RULEID")));
		
             	}
		catch(Exception e){
		    e.printStackTrace();
		}
		
		return rulesDO;
	}
	
	/**
	 * Rewrites the comma lists "group" and "selectedMembers" in p into probe names, in place. When
	 * "group" is present, a selected member is kept only if it also appears in "group".
	 */
	public Properties setSubGroupNamesForGroups(Properties p){
	    try{
	    	String [] groupMembers = null;
		if((String)p.get("group") != null){//No I18N
		    groupMembers = ((String)p.get("group")).split(",");//No I18N
		}
		HashMap map = LogicalGroupUtil.getInstance().getCentralVsProbeSyncedGroupNameMap();
		StringBuffer groupMembersObj = new StringBuffer("");//No I18N
		StringBuffer selectedMembersObj = new StringBuffer("");//No I18N
		String subGrpName =null;
		ArrayList<String> selectedMembersList = null;
		if((String)p.get("selectedMembers") != null){//No I18N
		    selectedMembersList = new ArrayList<String>(Arrays.asList(((String)p.get("selectedMembers")).split(",")));//No I18N
		}
		if(groupMembers != null){	
		    for(String group : groupMembers){
			subGrpName = getProbeGroupName(group, map);
			groupMembersObj.append(subGrpName+",");//No I18N
			if(selectedMembersList != null && selectedMembersList.contains(group)){
			    selectedMembersObj.append(subGrpName+",");//No I18N
			}
		    }
		}
		// selectedMembers is mapped by itself only when no group list was given.
		if(groupMembers == null && selectedMembersList != null && !selectedMembersList.isEmpty()){
		    for(String group : selectedMembersList){
			selectedMembersObj.append(getProbeGroupName(group, map)+",");//No I18N
		    }
		}
		// This drops the trailing comma. An empty result leaves the existing property unchanged.
		if(groupMembersObj.length() > 0){
		    groupMembersObj.setLength(groupMembersObj.length() - 1);
		    p.put("group",groupMembersObj.toString());//No I18N
		}
		if(selectedMembersObj.length() > 0){
		    selectedMembersObj.setLength(selectedMembersObj.length() - 1);
		    p.put("selectedMembers", selectedMembersObj.toString());//No I18N
		}
	    }catch(Exception ex){
		ex.printStackTrace();
	    }
	    return p;
	}
	
	/**
	 * Names without "-" come back unchanged. In MSP edition the text from the last "-" is stripped
	 * first, so "Servers-12" is looked up as "Servers". A hyphenated name that is not in the map
	 * returns null.
	 */
	public String getProbeGroupName(String groupName,HashMap map){
	    String groupNameInProbe = groupName;
	    if( groupName.contains("-")){    //No I18N
		if(NmsUtil.isMSPEdition){
		    groupNameInProbe = groupName.substring(0, groupName.lastIndexOf("-"));   //No I18N
		}
		if(!map.containsKey(groupNameInProbe.toLowerCase())){
		    return null;
		}
		groupNameInProbe = (String)map.get(groupNameInProbe);   //No I18N
	    }
	    return groupNameInProbe;
	}
	
	/**
	 * Names without "-" are left out of the result. Hyphenated names with no map entry are kept
	 * after any MSP suffix is stripped. Input "A,B" with no hyphens gives "".
	 */
	public String getProbeGroupNames(String groupNames,HashMap map){
		String[] groups = groupNames.split(",");    //No I18N
		String grpName = null;
		String groupNameInProbe = null;
		List<String> groupNamesInProbe = new ArrayList<String>();
		for(int i=0; i<groups.length; i++){
		    grpName = groups[i];
		    groupNameInProbe = null;
		    if( grpName.contains("-")){    //No I18N
			groupNameInProbe = grpName;
			if(NmsUtil.isMSPEdition){
			    groupNameInProbe = grpName.substring(0, grpName.lastIndexOf("-"));    //No I18N
			}
			if(map.containsKey(groupNameInProbe.toLowerCase())){
			    groupNameInProbe = (String)map.get(groupNameInProbe);
			}
			groupNamesInProbe.add(groupNameInProbe);
		    }
		}		
		return String.join(",",groupNamesInProbe);    //No I18N
	}
    	
	public void deleteLogicalGroupInProbe(String groupName){ deleteLogicalGroupInProbe(groupName, null); }
	
	/**
	 * Sends a delete request for groupName to the probes. Outside MSP central, probeName stays
	 * null. Failures are only printed.
	 */
	public void deleteLogicalGroupInProbe(String groupName, Properties threadLocalProps){
	    try{	
		Properties groupPropsObj = new Properties();
		groupPropsObj.setProperty("groupName", groupName);  //No I18N 
		if(threadLocalProps != null){
		    // putAll runs after setProperty, so a "groupName" in threadLocalProps replaces the
		    // argument.
		    groupPropsObj.putAll(threadLocalProps);
		}
		if(NmsUtil.isOPMCentral_OR_OPMPlusCentral){
		    groupPropsObj.setProperty("syncDeleteActionFromCentral", String.valueOf(syncDeleteActionFromCentral)); //No I18N
		}
		com.me.opmanager.extranet.remote.communication.fw.DataObject sendDo = new com.me.opmanager.extranet.remote.communication.fw.DataObject();
		sendDo.setObjectData(groupPropsObj);
		String probeName = null;
		if(NmsUtil.isMSPCentral){
		    String probeID = CustomerHandler.getInstance().getSelProbeForCustomer(groupName);
		    OpmeeCacheHandler probeCache = new OpmeeCacheHandler();
		    // A null or non-numeric probeID throws here. The catch then means no request is sent.
		    probeName = probeCache.get(Long.valueOf(probeID));
		}
		OpManagerLogger.printLog(1, "deleteLogicalGroupInProbe() :: sending logical group delete request to Probes. GroupName : "+groupName);
		ITOMEEDataTransfer.getInstance().sendData("delete", sendDo,556, probeName, 1);
            }catch(Exception e){
                e.printStackTrace();
            }
        }
	
	
	/**
	 * Inserts an empty MANAGEDOBJECTID row to obtain a new MOID. On failure the given groupID is
	 * returned unchanged.
	 */
	public long addToManagedObjectID(long groupID){
		try{
			DataObject addGroupDO       = new WritableDataObject();
		    Row addGrouprow          = new Row("MANAGEDOBJECTID");    //No I18N
		    addGroupDO.addRow(addGrouprow);
		    DataAccess.add(addGroupDO);
		    Object moid=addGrouprow.get("MOID");    //No I18N
		    groupID=(Long) moid;
		}
		catch(Exception e){
		    e.printStackTrace();
		}
		return groupID;
	}
	
	/**
     * getParentLevel(HashMap groupObject)
     * Used to get the noOf levels of PG or LG resides in a parent group of hierarchy .
     *
     **/

    public HashMap getParentLevel(HashMap groupObject){
	    // Each call replaces groupList with the parents of the current groups and adds 1 to
	    // levelCount. It then recurses until no parents remain, mutating groupObject. Starting
	    // from 0, a group with no parents ends at 1.
	    List childIDList = new ArrayList();
	    List groupList = (List)groupObject.get("groupList");    //No I18N
	    for (int i=0;i<groupList.size();i++){
		List parentGroupList = new ArrayList();
		Properties groupProps = (Properties)OpmanagerLogicalGroupCache.getInstance().getObject(((Long)groupList.get(i)).longValue());
		if(groupProps != null){
		    String groupName = (String)groupProps.get("groupName");
		    Properties groupMemberMOProps = (Properties)OpmanagerLogicalGroupCache.getInstance().getObject(groupName);

		    if(groupMemberMOProps != null){
			parentGroupList = (List)groupMemberMOProps.get("groupsList");    //No I18N
		    }

		}
		if (parentGroupList != null && !parentGroupList.isEmpty())
		{
		    childIDList.addAll(parentGroupList);
		}
	    }

	    groupObject.put("groupList",childIDList);    //No I18N
		int levelCount = (Integer)groupObject.get("levelCount");    //No I18N
		levelCount = levelCount+1;
		groupObject.put("levelCount",levelCount);    //No I18N

	    if(!childIDList.isEmpty()){
		getParentLevel(groupObject);
	    }

	    return groupObject;
	}
	
	/**
	 * This is the downward twin of getParentLevel and follows each group's "group" child list.
	 * Starting from 1, members with no subgroups end at 2.
	 */
	public HashMap getSubGroupLevel(HashMap groupObject){
	    List childIDList = new ArrayList();
	    List groupList = (List)groupObject.get("groupList");    //No I18N
	    for (int i=0;i<groupList.size();i++){
		List parentGroupList = new ArrayList();
		Properties groupProps = (Properties)OpmanagerLogicalGroupCache.getInstance().getObject(((Long)groupList.get(i)).longValue());
		if(groupProps != null){

		    parentGroupList = (List)groupProps.get("group");    //No I18N
		}
		if (parentGroupList != null && !parentGroupList.isEmpty())
		{
		    childIDList.addAll(parentGroupList);
		}
	    }

	    groupObject.put("groupList",childIDList);    //No I18N
		int levelCount = (Integer)groupObject.get("levelCount");    //No I18N
		levelCount = levelCount+1;
		groupObject.put("levelCount",levelCount);    //No I18N

	    if(!childIDList.isEmpty()){
		getSubGroupLevel(groupObject);
	    }

	    return groupObject;
	}	
	
    /**
     * Checks adding the comma-separated member names to groupID. It returns 0 when all checks pass
     * and the first non-zero code otherwise. A null or empty typeMember returns 0 with no checks.
     */
    public int checkallSubGroupsLoop(String typeMember,long groupID){
	List typeMemberList = new ArrayList();
	if(typeMember != null && !typeMember.isEmpty()){
	    String[] groupMemberMOIDarray=typeMember.split(",");    //No I18N
	    try{
		// Member names are resolved to MOIDs through ManagedObject.NAME.
		Criteria crit = new Criteria(new Column("ManagedObject", "NAME"),  groupMemberMOIDarray, 8);    //No I18N
		SelectQueryImpl  addGroupIdSQI = new SelectQueryImpl(new Table("ManagedObject"));    //No I18N
		addGroupIdSQI.addSelectColumn(new Column("ManagedObject", "*"));    //No I18N
		addGroupIdSQI.setCriteria(crit);
		DataObject dObj = DataAccess.get(addGroupIdSQI);
		if(dObj != null){
		    Iterator itr = dObj.getRows("ManagedObject");    //No I18N
		    while(itr.hasNext()){
			Row r = (Row)itr.next();
			String subGroupId = String.valueOf(r.get("MOID"));    //No I18N
			typeMemberList.add(Long.parseLong(subGroupId));
		    }
		}
	    }catch(Exception e){
		e.printStackTrace();
	    }
	    
	    // The group is listed among its own members.
	    if(typeMemberList.contains(groupID)){
		return 7504;
	    }
	    
	    int value = 0;
	    value = checkSubGroupsLoop(typeMemberList, groupID, value);
	    if(value != 0){
		return value;
	    }
	    value = checkParentGroupsLoop(typeMemberList, groupID);
	    if(value != 0){
		return value;
	    }
	    value = checkGroupDepth(typeMember, groupID);
	    if(value != 0){
		return value;
	    }
	}
	return 0;
    }
	
	
	/**
	 * Depth is the parent levels including the group itself, plus the member sub-levels. Example:
	 * no parents gives 1, and members with no subgroups give 2, for a total of 3. Anything over 5
	 * returns 7503.
	 */
	public int checkGroupDepth(String typeMember,long groupId){
	    HashMap groupObject = new HashMap();
	    List groupList = new ArrayList();
	    groupList.add(groupId);
	    groupObject.put("groupList",groupList);    //No I18N
	    groupObject.put("levelCount",0);    //No I18N
	    
	    groupObject = getParentLevel(groupObject);
	    int level =  ((Integer)groupObject.get("levelCount")).intValue();    //No I18N
	    //This groupLevel is the level Count for this group including the all parent group.
	    if(level > 5){
		return 7503;
	    }
	    groupObject = new HashMap();
	    groupList = new ArrayList();
	    String[] groupMember=typeMember.split(",");	 //No I18N
	    for(int i=0;i<groupMember.length;i++){
		long groupMemberID = getGroupId(groupMember[i]);
		groupList.add(groupMemberID);
	    }
	    groupObject.put("groupList",groupList);    //No I18N
	    groupObject.put("levelCount",1);    //No I18N
	    
	    groupObject = getSubGroupLevel(groupObject);
	    level += (((Integer)groupObject.get("levelCount")).intValue());    //No I18N
	    //This groupLevel is the level Count for this groupCount including Sub group
	    if(level > 5){
		return 7503;
	    }
	    return 0;
	}
		    
		
	/**
	 * Builds a map from member MOID to (parent GROUPID, parent NAME), with every key and value
	 * held as a String. It returns an empty map on failure.
	 */
	public HashMap getAllParentGroupsMap(){
	    HashMap<String,HashMap<String,String>> allParentGroupsMap = new HashMap<String,HashMap<String,String>>();
	    try{
		SelectQueryImpl parentGroupsSQI = new SelectQueryImpl(new Table("LOGICALGROUPTOSUBGROUP")); //No I18N
		parentGroupsSQI.addSelectColumn(new Column("LOGICALGROUPTOSUBGROUP", "*")); //No I18N
		parentGroupsSQI.addSelectColumn(new Column("LOGICALGROUP", "*")); //No I18N
		parentGroupsSQI.addJoin(new Join("LOGICALGROUPTOSUBGROUP", "LOGICALGROUP", new String[]{"GROUPID"}, new String[]{"GROUPID"}, 2)); //No I18N
		DataObject dObj = DataAccess.get(parentGroupsSQI);
		if(dObj != null){
		    Iterator itr = dObj.getRows("LOGICALGROUPTOSUBGROUP"); //No I18N
		    while(itr.hasNext()){
			Row grpRow = (Row)itr.next();
			Row nameRow = dObj.getRow("LOGICALGROUP", grpRow); //No I18N
			String moid = String.valueOf(grpRow.get("MOID")); //No I18N
			allParentGroupsMap.computeIfAbsent(moid, k -> new HashMap<String,String>()).put(String.valueOf(grpRow.get("GROUPID")), String.valueOf(nameRow.get("NAME"))); //No I18N
		    }
		}
	    }catch(Exception ex){
		ex.printStackTrace();
	    }
	    return allParentGroupsMap;
	}
		
	/**
	 * Adds every ancestor of groupID, transitively, to the caller's completeParentGroups. An ID
	 * that is already present is not revisited, which ends recursion on cyclic data.
	 */
	public void getCompleteParentGroups(HashMap<String,HashMap<String,String>> allParentGroupsMap, HashMap<String,String> completeParentGroups, String groupID){
	    try{
		HashMap<String,String> parentGroups = allParentGroupsMap.get(groupID);
		if(parentGroups != null && !parentGroups.isEmpty()){
		    Set<String> parentGroupsSet = parentGroups.keySet();
		    for(String ID : parentGroupsSet){
			if(!completeParentGroups.containsKey(ID)){
			    completeParentGroups.put(ID, parentGroups.get(ID));
			    getCompleteParentGroups(allParentGroupsMap, completeParentGroups, ID);
			}
		    }
		}
	    }catch(Exception ex){
		ex.printStackTrace();
	    }
	    return;
	}
		
	/**
	 * Walks up from groupID and returns 7504 when any member MOID is a parent of groupID or of one
	 * of its ancestors. A non-zero proceed returns at once, carrying the result out of the
	 * recursion.
	 */
	public int checkSubGroupsLoop(List groupMemberMOIDList,long groupID,int proceed){

	    if(proceed != 0){
		return proceed;
	    }
	    
	    List parentGroupList =new ArrayList();

	    Properties groupProps = (Properties)OpmanagerLogicalGroupCache.getInstance().getObject(Long.valueOf(groupID));
	    if(groupProps != null){
		String groupName = (String)groupProps.get("groupName");
		Properties groupMemberMOProps = (Properties)OpmanagerLogicalGroupCache.getInstance().getObject(groupName);

		if(groupMemberMOProps != null){
		    parentGroupList = (List)groupMemberMOProps.get("groupsList");    //No I18N

		    if(parentGroupList != null && !parentGroupList.isEmpty()){
			for(int i=0;i<groupMemberMOIDList.size();i++){
			    // The long is boxed to Long, so parentGroupList must hold Long values for contains
			    // to match.
			    if(parentGroupList.contains(((Long)groupMemberMOIDList.get(i)).longValue())){
				proceed = 7504;
				return 7504;
			    }
			}
		    }
		}
	    }

	    if(parentGroupList != null){
		for(int i=0;i<parentGroupList.size();i++){
		    proceed = checkSubGroupsLoop(groupMemberMOIDList,(Long)parentGroupList.get(i),proceed);

		}
	    }
	   
	    return proceed;
	}
		
	/**
	 * Returns 7504 when a member of type "group" directly lists groupID as a child.
	 */
	public int checkParentGroupsLoop(List groupMemberList,long groupID){

	    int proceed =0;
	    List childGroupList = new ArrayList();
	    if(groupMemberList != null && !groupMemberList.isEmpty()){
		for(int i=0;i < groupMemberList.size() ; i++){
		    Properties groupProps = (Properties)OpmanagerLogicalGroupCache.getInstance().getObject(((Long)groupMemberList.get(i)).longValue());
		    if(groupProps != null){
			// Cached entries must carry a non-null groupType, or this throws.
			if(groupProps.get("groupType").equals("group")){    //No I18N
			    childGroupList = (List)groupProps.get("group");    //No I18N
			    if(childGroupList!= null && !childGroupList.isEmpty()){
				if(childGroupList.contains(groupID)){
				    return 7504;
				}
			    }
			}
		    }
		    if(childGroupList != null){
			for(int j=0;j<childGroupList.size();j++){
			    checkParentGroupsLoop(childGroupList,groupID);
			}
		    }
		}
	    }
	    return proceed;
	}
	
	
	/**
	 * Returns the CUSTOMFIELDID whose alias is key for objectType, taking the first row if several
	 * match. It returns 0 when there is no match or on error.
	 */
	public int getRuleKeyValue(String key,int objectType){
		int fieldid=0;
		try{
			SelectQueryImpl sqi = new SelectQueryImpl(new Table("CustomFieldsDefinition"));    //No I18N
			sqi.addSelectColumn(new Column("CustomFieldsDefinition", "*"));    //No I18N
			sqi.addSelectColumn(new Column("FieldsMetaData", "*"));    //No I18N
			sqi.addSelectColumn(new Column("RelationshipTable", "*"));    //No I18N
			Criteria crit =new Criteria(new Column("CustomFieldsDefinition", "OBJECTTYPE"), objectType, 0);    //No I18N
			crit = crit.and(new Criteria(new Column("FieldsMetaData", "ALIASNAME"), key, 0)) ;    //No I18N
			sqi.setCriteria(crit);
			sqi.addJoin(new Join("CustomFieldsDefinition","RelationshipTable",new String[] {"CUSTOMFIELDID"},new String [] {"CUSTOMFIELDID"},1));    //No I18N
			sqi.addJoin(new Join("RelationshipTable","FieldsMetaData",new String[] {"ID"},new String [] {"ID"},1));    //No I18N
			DataObject dobj = DataAccess.get(sqi);
			if(!dobj.isEmpty()){
				fieldid = (Integer) dobj.getFirstValue("CustomFieldsDefinition","CUSTOMFIELDID");    //No I18N;
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
		return fieldid;
		
	}
	
	/**
	 * Returns null rather than rsDO on failure.
	 */
	public DataObject addRuleSetVsCFRuleMapping(DataObject rsDO, Object rsId, Object ruleId)
	{
		try{
		Row ruleSetVsCFRow = new Row("RULESETVSCUSTOMFIELDS");
		ruleSetVsCFRow.set("SETID", rsId);
		ruleSetVsCFRow.set("RULEID", ruleId);
		rsDO.addRow(ruleSetVsCFRow);
		return rsDO;
		}catch(Exception e)
		{
			e.printStackTrace();
			return  null;
		}
		
	}
	
	/**
	 * All exceptions are caught here, so callers get null instead of a throw.
	 */
	public DataObject addRuleRepresentation(DataObject rsDO, Object setId, int logicalForm) throws Exception
	{
	    try {
		Row ruleRepresentationRow = new Row("RULESETREPRESENTATION");
		ruleRepresentationRow.set("SETID", setId);
		ruleRepresentationRow.set("REPRESENTATION", logicalForm);
		rsDO.addRow(ruleRepresentationRow);
		return rsDO;
	    } catch (Exception e) {
		e.printStackTrace();
		return null;
	    }
	}
	
	/**
	 * Returns the SETID of the new RULESET row, or null on failure.
	 */
	public Object addRuleSetID(DataObject rulesetDO, String groupName) throws Exception
	{
	    try{
		Row rulesetRow = new Row("RULESET");
		rulesetRow.set("NAME", groupName);
		rulesetDO.addRow(rulesetRow);
		return rulesetRow.get("SETID");
	    }catch(Exception e){
		e.printStackTrace();
		return null;
	    } 
	}
	
	 	
	/**
	 * When useImprovedCriteria is set, this moves #groupDisplayName out of props into the rule
	 * set, which must be non-null. customerID and probeID are passed only in MSP central and are
	 * null otherwise.
	 */
	public List getMoNamesFromRules(Properties props) {
	    Properties rules = (Properties) props.get("ruleSet");
	    if(useImprovedCriteria && props.get("#groupDisplayName")!= null){
		String displayName = (String)props.remove("#groupDisplayName");
		rules.setProperty("#groupDisplayName", displayName);
	    }
	    String groupName = (String) props.get("groupName");
	    String groupType = (String) props.get("groupType");
	    String logicalForm = (String) props.get("logicalForm");
	    String customerID = null;
	    String probeID = null;
	    if (NmsUtil.isMSPCentral) {
		customerID = (String) props.get("customerID");
		probeID = (String) props.get("probeID");
	    }
	    return getMoNamesFromRules(rules, groupName, groupType, logicalForm, customerID, probeID);
	}

	public List getMoNamesFromRules(Properties rules, String groupName,String groupType,String logicalForm,String customerID,String probeID ){ 
		List groupMemberMONames = new ArrayList();
		// The "rules" entry must hold a Properties object; a missing entry makes ruleSet null, and
		// the improved-criteria branch below then throws before any query runs.
		Properties ruleSet = (Properties)rules.get("rules");
		LogicalGroupRuleEvaluator groupRuleEvalObj = new LogicalGroupRuleEvaluator();
		if ( useImprovedCriteria ) {
			String displayName;
			if ( rules.get("#groupDisplayName") != null ) {
				// remove() takes the display name out of the caller's rules object, so a second
				// call with the same object falls back to groupName.
				displayName = (String)rules.remove("#groupDisplayName");
			}
			else {
				displayName = groupName;
			}
			ruleSet.setProperty("groupName", displayName);
		}
		PreparedStatement preparedStmt = groupRuleEvalObj.getRuleProperties(ruleSet,groupType, logicalForm,customerID,probeID);
		OpManagerLogger.printLog(3, "[LogicalGroupUtil] Query for Group Criteria is Group Name :: "+groupName+" Query ::  "+preparedStmt);
		ResultSet rs = null;
		try {
			rs = APIDBUtil.getInstance().getResultSet(preparedStmt); 
			if( rs != null ){
				while(rs.next()){
					// to avoid group name checking itself for adding to the group 
					if (groupName.equalsIgnoreCase(rs.getString(1)) 
							|| groupName.equalsIgnoreCase(rs.getString(2))) {
						continue;
					}
					Properties prop = new Properties();
					prop.put("key",rs.getString(1));
					prop.put("value",rs.getString(2));
					// Only interface rule queries return a third column, the parent device name;
					// reading it for other types would fail.
					if(groupType.equals("interface")) {
						prop.put("deviceName",getDisplayName(rs.getString(3)));
					}
					groupMemberMONames.add(prop);			
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			try {
				if( rs != null ){
					rs.close();
				}
			} catch (Exception ee) {
				ee.printStackTrace();
			}

		}
		return groupMemberMONames;
	}
	public boolean isGroupNameExist(String groupNames) {

	  ArrayList groupNameList= new ArrayList();
		try
		{
			SelectQueryImpl addGroupIdSQI = new SelectQueryImpl(new Table("LOGICALGROUP"));
			addGroupIdSQI.addSelectColumn(new Column("LOGICALGROUP", "*"));     
			DataObject addGroupIdDO =DataAccess.get(addGroupIdSQI);
			if(addGroupIdDO!=null){
				Iterator itr=addGroupIdDO.getRows("LOGICALGROUP");
				while(itr.hasNext()){
					Row r=(Row)itr.next();
					// String.valueOf turns a null NAME into the text "null", so that row never
					// matches a real name.
					String othergroupNames=String.valueOf(r.get("NAME"));
					groupNameList.add(othergroupNames);
				}
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
		// With no groups stored at all, the answer is false even for an empty input string.
		if(groupNameList.isEmpty()){
			  return false;
		}
		else{
		// Names are split on commas without trimming and compared case-sensitively, so "a, b"
		// fails on " b". The result is true only when every name exists.
		String[] groupNamesArray=groupNames.split(",");
		for(String groupName :groupNamesArray){
		   if(groupNameList.contains(groupName)){
			   continue;
		   }
		   else
		   {
			   return false;
		   }
		}
		return true;
		}
	}
	public boolean deleteLogicalGroup(String groupName){
		return deleteLogicalGroup(groupName, null);
	}
	public boolean deleteLogicalGroup(String groupNames, Properties apiThreadLocalProps){ // Support for multiple group deletion in a single call
		Properties auditProps = new Properties();
		HashMap auditOperations = OpManagerServerUtil.auditOperations;
		String displayName = "", clientAddress;
		try {
			// Deletes that run on a probe with no API caller are audited as the system user from
			// the central server. Values in apiThreadLocalProps replace these in the finally
			// block.
			if ((NmsUtil.isOPMProbe_OR_OPMPlusProbe || NmsUtil.isMSPProbe) && (APIThreadLocal.get() == null)) {
				auditProps.put("USERNAME", "System");
				auditProps.put("CLIENTADDRESS", "Central");
			}
			String[] groupNameArray = groupNames.split(",");
			int groupsCount = groupNameArray.length;
			for(String groupName : groupNameArray){
				// Each group has its own try block, so a failure on one name is printed and the
				// remaining names are still deleted.
				try {
					OpManagerLogger.printLog(1,  " [LogicalGroupUtil] Gonna delete Group ::: "+groupName);
					ManagedObject logicalGroupObject = topoAPI.getByName(groupName);
					if(logicalGroupObject != null){
						displayName += logicalGroupObject.getDisplayName() + ",";
						long groupID = logicalGroupObject.getMoID();
						logicalGroupObject.setName(groupName);
						String groupType = getGroupType(groupName);
						// Interface groups skip this step. For other types it runs before the
						// topology and database rows are removed, because groupMemberList reads
						// the members by groupID. If the maintenance update fails, the group is
						// still deleted.
						try {
							if(!"interface".equals(groupType)) {
								Properties dtgrpProps = new Properties();
								dtgrpProps.setProperty("filterType", "GROUP");
								dtgrpProps.setProperty("isGroupUpdate", "true");
								dtgrpProps.setProperty("selectedLogicalGroups", groupName);
								dtgrpProps.setProperty("logicalGroupID", String.valueOf(groupID));
								dtgrpProps.setProperty("groupType", groupType);
								List updateRemoveList = groupMemberList(groupID, getTableNamefromType(groupType));
								dtgrpProps.put("removedElements", updateRemoveList);
								dtgrpProps.setProperty("isDeleteGroup", "true");
								// The total number of groups in this call travels with each
								// per-group update.
								dtgrpProps.put("groupsCount",groupsCount);
								if ("device".equals(groupType)){
									OpmanagerLogicalGroupCache.getInstance().removeDeviceFromPollConfigGrpMap(updateRemoveList,groupName);
								}
								APIUtil.getInstance().associateMaintenanceElements(dtgrpProps);
							}
						}
						catch(Exception ex) {
							ex.printStackTrace();
						}
						
						topoAPI.deleteObjectAndSubElements(logicalGroupObject.getName());
						DataAccess.delete(new Criteria(new Column("MANAGEDOBJECTID", "MOID"), new Long(groupID), QueryConstants.EQUAL));
						DataAccess.delete(new Criteria(new Column("RULESET", "NAME"), groupName, QueryConstants.EQUAL));

						// These cache and report clean-ups use only the name and ID captured
						// above, because the group object and its rows are gone by now.
						NotificationHandler.getInstance().deleteFromAssociatedProfile(groupName);	// delete the associated notification profiles		 
						getInstance().updateGroupStateStatusAfterMODeletion(groupName);
						OpmanagerLogicalGroupCache.getInstance().deleteGroupFromMONamesvsGroupIDCache(groupID);
						OpmanagerLogicalGroupCache.getInstance().deletegroupIDFromCache(groupID);
						GroupUserUtil.getInstance().removeGroupFromCache(groupID);
						OpmanagerReportCache reportCache = OpmanagerReportCache.getInstance();
						reportCache.handleGroupModification(groupID);
						if("device".equals(groupType) || "interface".equals(groupType)) {
							ReportUtil.getInstance().deleteIntegratedReportForGroup(groupID);
						}
					}
				}
				catch(Exception ex) {
					ex.printStackTrace();
				}
			}
			Layer2DBHandler.getInstance().deleteL2GroupMapping(groupNameArray);
			// Each found group added "name,", so this drops the final comma before the name list
			// goes into the audit message.
			displayName = displayName.trim().substring(0, displayName.length() - 1);
			auditProps.put("TIME", System.currentTimeMillis()+"");
			auditProps.put("LEVEL", 3);
			auditProps.put("OPERATIONID", auditOperations.get("webclient.logicalgroup.delete.success")+"");
			auditProps.put("DESCRIPTION", MessageFormat.format(NmsUtil.GetString("webclient.logicalgroup.delete.success"), displayName));
			// Rule sets used by discovery are reloaded once after all deletions, so later
			// discovery no longer applies deleted groups' rules.
			DiscoveryUtil.ruleSets=LogicalGroupUtil.getInstance().getRuleSets();
		} catch (Exception e) {
			auditProps.put("OPERATIONID", auditOperations.get("webclient.logicalgroup.delete.failure")+"");
			auditProps.put("DESCRIPTION", MessageFormat.format(NmsUtil.GetString("webclient.logicalgroup.delete.failure"), displayName.trim()));
			e.printStackTrace();
			return true;
		}
		finally {
			if(apiThreadLocalProps != null) {
				String userName = apiThreadLocalProps.getProperty("USERNAME");
				if(userName != null) {
					auditProps.put("USERNAME", userName);
				}
				clientAddress = apiThreadLocalProps.getProperty("clientAddress");
				if(clientAddress != null) {
					auditProps.put("CLIENTADDRESS",clientAddress);
				}
			}
			// An audit entry is written on both paths, success or failure.
			auditLogicalGroup(auditProps, displayName);
		}
		return true;
	}

	public void deleteFailedLogicalGroup(String groupName){
		try 
		{
			if(groupName != null){
				ManagedObject logicalGroupObject = topoAPI.getByName(groupName);
				if(logicalGroupObject != null){
					long groupID = logicalGroupObject.getMoID();                
					logicalGroupObject.setName(groupName);
					// Unlike deleteLogicalGroup, this removes only the group object and its two
					// rows, with no cache, notification or report clean-up.
					topoAPI.deleteObject(logicalGroupObject);

					// A zero ID means no MANAGEDOBJECTID row is deleted by ID. The RULESET row is
					// still deleted by name.
					if(groupID != 0){
						DataAccess.delete(new Criteria(new Column("MANAGEDOBJECTID", "MOID"), new Long(groupID), QueryConstants.EQUAL));
					}
					DataAccess.delete(new Criteria(new Column("RULESET", "NAME"), groupName, QueryConstants.EQUAL));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} 
	}
	public LinkedHashMap getAvailabilityForGroups(TimeObject timeObj,WidgetParams params) throws DataAccessException {
		ResultSet rs = null;

		PreparedStatementWrapper ps = null;
		LinkedHashMap avail = new LinkedHashMap();
		try {
			// This overwrites tableName on the caller's TimeObject. The hourly table name is the
			// base used to look up the tables covering the time range.
			timeObj.tableName = "ElementAvailabilityHourly";
			List<String> tableList = AvailabilityDataTableHandler.getInstance().getTableListForTimeFrame(new Long(timeObj.startTime.getTime()),new Long(timeObj.endTime.getTime()), timeObj.tableName);
			StringBuffer sb = new StringBuffer();

			// Each table gives one grouped SELECT, and the SELECTs are joined with UNION ALL. Only
			// the last table gets no trailing UNION ALL.
			for(String table : tableList){
				sb.append(" select DISPLAYNAME,mo.NAME,mo.PARENTKEY,"
						+"SUM(UPTIME) AS UPTIME,"
						+"SUM(ONHOLD) AS ONHOLD,"
						+"SUM(ONMAINTENANCE) AS ONMAINTENANCE,"
						+"SUM(DEPENDENTUNAVAILABLE) AS DEPENDENTUNAVAILABLE,"
						+"SUM(PARENTDOWN) AS PARENTDOWN,"
						+"SUM(ELEMENTDOWN) AS ELEMENTDOWN,"
						+"SUM(NOTMONITORED) AS  NOTMONITORED,"
						+ "ROUND(((1-(((ELEMENTDOWN+PARENTDOWN+DEPENDENTUNAVAILABLE)*1.0)/(ELEMENTDOWN+PARENTDOWN+DEPENDENTUNAVAILABLE+UPTIME+.0001)))*100), 3) as avail,"
						+ "SUM(UPTIME+ONHOLD+ONMAINTENANCE+DEPENDENTUNAVAILABLE+PARENTDOWN+ELEMENTDOWN) as totaltime from ");
				sb.append(table);
				sb.append(" , ManagedObject mo,LogicalGroup LGrp"
						+ " where ELEMENTID=LGrp.GROUPID AND mo.NAME=LGrp.NAME "
						+" AND COLLECTIONTIME >= '");
				sb.append(timeObj.startTime);
				sb.append("' AND COLLECTIONTIME <= '");
				sb.append(timeObj.endTime); 
				sb.append("'  group by mo.NAME,mo.DISPLAYNAME,mo.PARENTKEY,PARENTDOWN,ELEMENTDOWN,DEPENDENTUNAVAILABLE,UPTIME");
				   if(tableList.indexOf(table) != tableList.size()-1  )
				     {
				       sb.append(" UNION ALL ");
				     }
			}
		
			// The outer query sums across all tables per group and computes availability from
			// those sums. The per-table avail column is not used here. The .0001 keeps the divisor
			// above zero. Example: ELEMENTDOWN 30, UPTIME 570 and the rest 0 gives (1 -
			// 30/600.0001)*100 = 95.00. All zeros gives 100.00.
			String query = "select NAME,ROUND(((1-(((TEMPELEMENTDOWN+TEMPPARENTDOWN+TEMPDEPENDENTUNAVAILABLE)*1.0)/(TEMPELEMENTDOWN+TEMPPARENTDOWN+TEMPDEPENDENTUNAVAILABLE+TEMPUPTIME+.0001)))*100), 2) as avail from "+
		               "(select DISPLAYNAME,NAME,PARENTKEY,"
		               +"SUM(UPTIME) AS TEMPUPTIME,"
		               +"SUM(ONHOLD) AS TEMPONHOLD,"
		               +"SUM(ONMAINTENANCE) AS TEMPONMAINTENANCE,"
		               +"SUM(DEPENDENTUNAVAILABLE) AS TEMPDEPENDENTUNAVAILABLE,"
		               +"SUM(PARENTDOWN) AS TEMPPARENTDOWN,"
		               +"SUM(ELEMENTDOWN) AS TEMPELEMENTDOWN,"
		               +"SUM(TOTALTIME) as TEMPTOTALTIME,"
		               +"SUM(NOTMONITORED) AS NOTMONITORED from"
		               + " ("+sb.toString()+" ) as TEMP group by NAME,DISPLAYNAME,PARENTKEY ) as finalBlock order by avail DESC";

			OpManagerLogger.printLog(4,"WidgetID : "+params.reportID+" : "+params.name+" Widget Availability Query : \n" + query); 

			
			int prepareStmtForGroupAvailID = NmsUtil.relapi.getPreparedStatementID(query);
			ps = NmsUtil.relapi.fetchPreparedStatement(prepareStmtForGroupAvailID);
			PreparedStatement preparedStmt = ps.getPreparedStatement();
			rs = APIDBUtil.getInstance().getResultSet(preparedStmt); 
			while(rs.next()){
				Float availability = rs.getFloat("avail");
				// Negative results are reported as 0.
				availability = availability<0 ? 0.0f : availability ;
				// The LinkedHashMap keeps the query's descending-availability order, keyed by
				// group name.
				avail.put(rs.getString("NAME"), availability);
			}
		} 
		catch(Exception ex ){
			ex.printStackTrace();
		}
		finally {
			try {
				if(rs != null){
					rs.close();
				}
				NmsUtil.relapi.returnPreparedStatement(ps);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return avail;
	}
	
public HashMap getLogicalGroupsAvailability(WidgetParams params, boolean isAllGroups) {
         
	HashMap groupsMap=new HashMap();
	PreparedStatement preparedStatement=null;
	boolean isIntfGrpScopeUser = UserUtil.getInstance().isIntfGroupUser(params.userId);
	boolean isDeviceGrpScopeUser = UserUtil.getInstance().isDeviceGroupScopedUser(params.userId);
	Map<Long,Properties> allGroupsDetails = getAllGroupDetails();
	try {
		String query = "SELECT LG.GROUPID AS ID,MO.NAME AS GROUPNAME,"
				+ "*FROM LOGICALGROUP LG "
				+ "INNER JOIN ManagedObject MO ON LG.NAME=MO.NAME "
				+ "LEFT JOIN ((Select GROUPID,count(MOID) AS DeviceCount FROM LOGICALGROUPTODEVICE LGT group by GROUPID)) AS DeviceTable ON DeviceTable.GROUPID=LG.GROUPID "
				+ "LEFT JOIN ((Select GROUPID,count(MOID) AS IntfCount FROM LOGICALGROUPTOINTERFACE LGT group by GROUPID)) AS IntfTable ON IntfTable.GROUPID=LG.GROUPID "
				+ "LEFT JOIN ((SELECT GROUPID,count(MOID) AS SubGroupcount FROM LOGICALGROUPTOSUBGROUP LGT group by GROUPID)) AS SubGroupTable ON SubGroupTable.GROUPID=LG.GROUPID ";
		// Three scopes apply. With a report, only that report's default groups are read. A scoped
		// user gets only the authorised groups. Everyone else gets all groups.
		if(!isAllGroups){
			query = query + " LEFT JOIN ReportDefaultLogicalGroup RDP ON RDP.LOGICALGROUPID = LG.GROUPID WHERE REPORTID = ?";
		    preparedStatement=ConnectionPool.getInstance().getPreparedStatement(query);
	        preparedStatement.setLong(1,params.reportID);
        } else if (isIntfGrpScopeUser || isDeviceGrpScopeUser){
        	int i=1;
        	long loginId = UserUtil.getInstance().getLoginIdFromUserId(params.userId);
			// If the user is scoped to both interface and device groups, the interface group scope
			// is used.
			List<Long> authGroups = GroupUserUtil.getInstance().getAuthorisedGroupIDs(loginId, (isIntfGrpScopeUser? "interface" : "device"));
			query = query + " WHERE LG.GROUPID IN ( ";
			for(Long authGroup : authGroups) {
				// One placeholder is added per authorised group. The substring then drops the
				// final comma before the closing bracket.
				query = query + " ? ," ;
			}
			query = query.substring(0, query.length()-1) + ")";
			preparedStatement=ConnectionPool.getInstance().getPreparedStatement(query);
			for(Long authGroup : authGroups) {
				preparedStatement.setLong(i++,authGroup);
			}
		} else {
        	 preparedStatement=ConnectionPool.getInstance().getPreparedStatement(query);
        }
        List groupsList = getAllGroups(preparedStatement);
            Iterator itr=groupsList.iterator();
            while(itr.hasNext()){
                Properties prop=(Properties)itr.next();
                String groupname=prop.getProperty("groupName");
                // "NA" is the default and is never replaced in this method. problematicMembers is
                // copied only when the group's ID appears in the details map.
                prop.setProperty("availability", "NA");
                if ( allGroupsDetails != null && !allGroupsDetails.isEmpty() && prop.containsKey("groupID") && prop.getProperty("groupID") != null && !prop.getProperty("groupID").isEmpty() && allGroupsDetails.containsKey(Long.parseLong(prop.getProperty("groupID")))) {
            	prop.setProperty("problematicMembers", allGroupsDetails.get(Long.parseLong(prop.getProperty("groupID"))).getProperty("problematicMembers"));
     			}
                groupsMap.put(groupname,prop);
            }
		        // A report with no default groups falls back to the all-groups view, and the
		        // user's scope still applies in that call.
		        if(groupsList.isEmpty() && !isAllGroups){
			        groupsMap  =getLogicalGroupsAvailability(params, true);
		        }
       } catch (Exception e) {
		e.printStackTrace();
	}
	return groupsMap;
 
}

public ArrayList getAllDeviceAndInterfaceGroups() {
    ArrayList groupsList = new ArrayList();
    try
    {
        SelectQueryImpl getGroupSQI = new SelectQueryImpl(new Table("LOGICALGROUP"));
        getGroupSQI.addSelectColumn(new Column("LOGICALGROUP", "*"));
        getGroupSQI.addSelectColumn(new Column("ManagedObject", "*"));
		// The inner join leaves out groups that have no matching ManagedObject row.
		getGroupSQI.addJoin(new Join("LOGICALGROUP", "ManagedObject", new String[] {
    			"NAME"
			}, new String[] {
	    		"NAME"
	        }, Join.INNER_JOIN));
        DataObject dObj = DataAccess.get(getGroupSQI);
        groupsList = getDeviceAndInterfaceGroupProperty(dObj);   
    }
    catch(Exception e){
      e.printStackTrace();  
   }
    return groupsList;
}

public ArrayList getAllLogicalGroups(){
	// Nulls and FALSE are the defaults for the no-argument form.
	return getAllLogicalGroups(null, null, Boolean.FALSE);
}
	
/**
 * In the non-group-page mode this returns every group visible to the user, unpaged. In the
 * group-page mode it applies the request filters, counts the matches, pages and sorts, and fills
 * retMap with page, total pages and records. On any exception the list built so far, possibly
 * empty, is returned.
 */
public ArrayList getAllLogicalGroups(HttpServletRequest request, Map retMap, boolean isGroupPage) {
        
        PreparedStatement preparedStatement=null;
		ArrayList groupsList = new ArrayList();        
        try
        {
			Long loginId  = APIUtil.getInstance().getLoginId();
	        Long userId = APIUtil.getInstance().getUserId();
	        
	        boolean isIntfGrpScopeUser  = UserUtil.getInstance().isIntfGroupUser(userId);
			boolean isDeviceGrpScopeUser = UserUtil.getInstance().isDeviceGroupScopedUser(userId);
	        
	        List<Long> selGroupIds = new ArrayList<Long>();
	        String grpUserCrit = "";
	        // For group-scoped users the result is limited to their authorised group ids. The list
	        // is joined as "1,2,3" for the inline IN clauses.
	        if(isIntfGrpScopeUser || isDeviceGrpScopeUser) {
	        	selGroupIds = GroupUserUtil.getInstance().getAuthorisedGroupIDs(loginId, isIntfGrpScopeUser ? "interface" : "device" );
				if(selGroupIds != null && !selGroupIds.isEmpty()) {
					grpUserCrit = selGroupIds.stream().map(groupId -> String.valueOf(groupId)).collect(Collectors.joining(","));
				}
	        }
	        
        	 StringBuilder query = new StringBuilder();
        	 
	         if(!isGroupPage) {
	        	 // The value -1 means no id filter. Otherwise one placeholder is appended per
	        	 // authorised id, and the bind loop walks the same list, so the count and order of
	        	 // ids must match.
	        	 long subQueryPSLength = selGroupIds.isEmpty() ? -1 : selGroupIds.size();
	        	 
                 query.append("SELECT LG.GROUPID AS ID,MO.NAME AS GROUPNAME,* ");
                 query.append("FROM LOGICALGROUP LG INNER JOIN ManagedObject MO ON LG.NAME=MO.NAME ");
                 query.append("LEFT JOIN ((Select GROUPID,count(MOID) AS DeviceCount ");
                 query.append("FROM LOGICALGROUPTODEVICE LGT group by GROUPID)) AS DeviceTable ");
                 query.append("ON DeviceTable.GROUPID=LG.GROUPID ");
                 query.append("LEFT JOIN ((Select GROUPID,count(MOID) AS IntfCount ");
                 query.append("FROM LOGICALGROUPTOINTERFACE LGT group by GROUPID)) AS IntfTable ");
                 query.append("ON IntfTable.GROUPID=LG.GROUPID ");
                 query.append("LEFT JOIN ((SELECT GROUPID,count(MOID) AS SubGroupcount ");
                 query.append("FROM LOGICALGROUPTOSUBGROUP LGT ");
                 if(isIntfGrpScopeUser || isDeviceGrpScopeUser) {
	             	query.append("where MOID in ("+grpUserCrit+")");
	             }
                 query.append("group by GROUPID)) AS SubGroupTable ");
                 query.append("ON SubGroupTable.GROUPID=LG.GROUPID");
                 
                 if(subQueryPSLength != -1) {
                     query.append(" where LG.GROUPID in ( ");
                     String subquery = "";
                     for(int ps=0;ps<subQueryPSLength;ps++) {
                    	 subquery += ",?";
                     }
                     // This drops the leading comma, so 3 ids give "?,?,?".
                     subquery = subquery.substring(1);
                     query.append(subquery).append(" )");
                 }
                 OpManagerLogger.printLog(4, "[LogicalGroupUtil] getAllLogicalGroups:: Query for Group --> "+isGroupPage+" :: "+query.toString());
                 
	             preparedStatement = ConnectionPool.getInstance().getPreparedStatement(query.toString());
	             int index = 1;
				 if(selGroupIds!=null && !selGroupIds.isEmpty()) {				 	
					 for (Object groupId : selGroupIds) {
						preparedStatement.setLong(index++, (Long)groupId);
					 }
	 	     	 }

	             groupsList = getAllGroups(preparedStatement);
	        	 
	        	 return groupsList;
	         }
	         
	         // SQL Server-style ISNULL and PostgreSQL COALESCE both turn a missing count from the
	         // LEFT JOINs into 0.
	         boolean ispgsqlDB = (PureServerUtils.getDatabaseName()).equalsIgnoreCase("POSTGRESQL");
             String nullFunctSt = !ispgsqlDB ? "ISNULL" : "COALESCE";
	         
    	     ArrayList psValList = null;
		     ArrayList<Integer> psValTypeList = null;
		     StringBuilder countQry = new StringBuilder();
		     // The COUNT alias picks the count that matches the group type. Sorting by "count"
		     // orders on this alias.
		     countQry.append("CASE WHEN GROUPTYPE = 'DEVICE' THEN ").append(nullFunctSt).append("(DeviceTable.DeviceCount, 0) ");
		     countQry.append("WHEN GROUPTYPE = 'INTERFACE' THEN ").append(nullFunctSt).append("(IntfTable.IntfCount, 0) ");
		     countQry.append("WHEN GROUPTYPE = 'GROUP' THEN ").append(nullFunctSt).append("(SubGroupTable.SubGroupcount, 0) END AS COUNT,");
		     
                 // This query has no leading SELECT. The count query and both paging wrappers
                 // below put their own SELECT or SELECT TOP n in front, so the keyword must not be
                 // added here.
                 query.append(" LG.GROUPID AS ID,MO.NAME AS GROUPNAME,DESCRIPTION,GROUPTYPE,STATUS,DISPLAYNAME,SYNCSTATUS,");
                 query.append(countQry).append(nullFunctSt).append("(SubGroupTable.SubGroupcount,0) as SubGroupcount,");
                 query.append(nullFunctSt).append("(DeviceTable.DeviceCount,0) as DeviceCount,");
                 query.append(nullFunctSt).append("(IntfTable.IntfCount,0) as IntfCount ");
                 query.append("FROM LOGICALGROUP LG INNER JOIN ManagedObject MO ON LG.NAME=MO.NAME ");
                 query.append("LEFT JOIN ((Select GROUPID,count(MOID) AS DeviceCount ");
                 query.append("FROM LOGICALGROUPTODEVICE LGT group by GROUPID)) AS DeviceTable ");
                 query.append("ON DeviceTable.GROUPID=LG.GROUPID ");
                 query.append("LEFT JOIN ((Select GROUPID,count(MOID) AS IntfCount ");
                 query.append("FROM LOGICALGROUPTOINTERFACE LGT group by GROUPID)) AS IntfTable ");
                 query.append("ON IntfTable.GROUPID=LG.GROUPID ");
                 query.append("LEFT JOIN ((SELECT GROUPID,count(MOID) AS SubGroupcount ");
                 query.append("FROM LOGICALGROUPTOSUBGROUP LGT "); 
	             if(isIntfGrpScopeUser || isDeviceGrpScopeUser) {
	            	query.append("where MOID in ("+grpUserCrit+")");
	             }
                 query.append(" group by GROUPID)) AS SubGroupTable ");
                 query.append("ON SubGroupTable.GROUPID=LG.GROUPID ");
                 
                 // This decides whether the request filter is joined with AND or starts the WHERE
                 // clause.
                 boolean isCritAdded = Boolean.FALSE;
	             if(isIntfGrpScopeUser || isDeviceGrpScopeUser) {
	            	 query.append(" WHERE LG.GROUPID in ( ").append(grpUserCrit).append(" )");
	            	 isCritAdded = Boolean.TRUE;
	             }
                 
	         // The filter bind values and their types come back in the returned map. The local
	         // psValList and psValTypeList stay null, so only the map's lists may be used for
	         // binding.
	         Map<String, Object> qryFilters = getQueryFilter(request, psValList, psValTypeList, ispgsqlDB);
	         String qryCritera = (String) qryFilters.get("qryCritera");
	         if(qryCritera != null && !"".equals(qryCritera)){
	        	 query.append(isCritAdded ? " AND " : " WHERE ").append(qryCritera);
	         }
	         
	         StringBuilder totCntQry = new StringBuilder(" SELECT COUNT(*) from ( SELECT ").append(query.toString()).append(") as Table1");
	         OpManagerLogger.printLog(4, "[LogicalGroupUtil] getAllLogicalGroups:: Total Count Query for Group:: --> "+isGroupPage+" :: "+totCntQry.toString());
	         long total = getTotalCount(totCntQry.toString(), (ArrayList) qryFilters.get("psValList"), (ArrayList) qryFilters.get("psValTypeList"));
	         
       	     int currentPage = Integer.valueOf((String) qryFilters.get("page"));
             int pageLength = Integer.valueOf((String) qryFilters.get("rows"));
             long pages = 0L;
             if(pageLength > 0) {
        	     // Total 25 with 10 rows per page gives 3 pages. Total 0 gives 0, which is raised
        	     // to 1. When pageLength is not positive, the whole result is one page of total
        	     // rows and pages stays 0.
        	     pages = ((total % pageLength) == 0) ? (int)total/pageLength : ((int)total/pageLength)+1;        	     
        	     if(pages == 0) {
        		     pages = 1;
        	     }
             } 
             else {
        	     pageLength = Long.valueOf(total).intValue();
             }
             
             // Page 3 with 10 rows gives offset 20.
             int offSet = (currentPage-1)*pageLength;
             
             retMap.put("page", currentPage);
             retMap.put("total", pages);
             retMap.put("records", total);	
             
             // Page 0 on the group page fills retMap with the counts only and returns an empty
             // list.
             if(isGroupPage && currentPage == 0) {
            	 return groupsList;
             }
             
			 // Any value other than "desc" becomes "asc", so only these two words reach the ORDER
			 // BY.
			 String sortByType = "desc".equalsIgnoreCase((String) qryFilters.get("sortByType")) ? "desc" : "asc";
			 Properties qryPropMap = (Properties) qryFilters.get("qryPropMap");
			 String sortByColumn = (String) qryFilters.get("sortByColumn");
             // The request column is mapped through qryPropMap, and unknown names fall back to
             // DISPLAYNAME. Only the first comma-separated entry is used for ordering.
             String[] sortByColStTmp = qryPropMap.getProperty(sortByColumn, "DISPLAYNAME").split(",");
            
             StringBuilder qrySB = new StringBuilder();
             if(ispgsqlDB) {
            	 qrySB.append(" SELECT ").append(query).append(" ORDER BY ");
                 if(!"count".equalsIgnoreCase(sortByColumn)) {
                	 // Display names are ordered by LOWER(...) so the order ignores case.
                	 if(sortByColumn.equalsIgnoreCase("groupDisplayName")){
                		 qrySB.append(" LOWER(").append(sortByColStTmp[0]).append(") ").append(sortByType);
                	 } else {
                		 qrySB.append(sortByColStTmp[0]).append(" ").append(sortByType);
                	 }                    
                 } else {
                	 qrySB.append("COUNT").append(" ").append(sortByType);
                 }
	             qrySB.append(" limit ").append(pageLength).append(" offset ").append(offSet);
             } else {
            	 // Without LIMIT/OFFSET, the page is cut out with nested TOP queries sorted in opposite orders
            	 String sortByTypeRev = "asc".equalsIgnoreCase(sortByType)? "desc" : "asc";
			        	 
                 // Without LIMIT/OFFSET the page is cut with three nested TOP queries. The inner
                 // one takes the first currentPage*pageLength rows in sort order, the middle one
                 // reverses the order and keeps the last pageLength of them, and the outer one
                 // restores the order. For page 3 of 10 rows, TOP 30 then TOP 10 gives rows 21-30.
                 // With 25 rows in total it gives rows 21-25.
                 qrySB.append(" SELECT * from ( SELECT TOP ").append(pageLength)
                 						 		.append(" * from ( SELECT TOP ").append(((currentPage - 1)*pageLength)+pageLength)
                 						 										.append(" ").append(query.toString());
                 
                 if(!"count".equalsIgnoreCase(sortByColumn)) {
                     if(sortByColumn.equalsIgnoreCase("groupDisplayName")){
                    	 qrySB.append(" ORDER BY LOWER(").append(sortByColStTmp[0]).append(") ").append(sortByType).append(" ) as table1");
                    	 qrySB.append(" ORDER BY LOWER(").append(sortByColStTmp[0]).append(") ").append(sortByTypeRev).append(" ) as table2");
                    	 qrySB.append(" ORDER BY LOWER(").append(sortByColStTmp[0]).append(") ").append(sortByType);
                     } else {
                    	 qrySB.append(" ORDER BY ").append(sortByColStTmp[0]).append(" ").append(sortByType).append(" ) as table1");
                    	 qrySB.append(" ORDER BY ").append(sortByColStTmp[0]).append(" ").append(sortByTypeRev).append(" ) as table2");
                    	 qrySB.append(" ORDER BY ").append(sortByColStTmp[0]).append(" ").append(sortByType);
                     }                    
                 } else {
                	 qrySB.append(" ORDER BY ").append("COUNT").append(" ").append(sortByType).append(" ) as table1");
                	 qrySB.append(" ORDER BY ").append("COUNT").append(" ").append(sortByTypeRev).append(" ) as table2");
                	 qrySB.append(" ORDER BY ").append("COUNT").append(" ").append(sortByType);
                 }
             }
             
             OpManagerLogger.printLog(4, "[LogicalGroupUtil] getAllLogicalGroups:: Query for Group:: --> "+isGroupPage+" :: "+qrySB);
             // On the group page the statement passed is still null. getAllGroups runs qrySB
             // through TopoDBUtil with the filter bind values instead.
             groupsList = getAllGroups(preparedStatement, qrySB.toString(), (ArrayList) qryFilters.get("psValList"),
				     							(ArrayList) qryFilters.get("psValTypeList"), isGroupPage);
             // Availability is not a column of the query, so this ordering is applied in memory to
             // the rows of the fetched page. It returns maps rather than Properties.
             if(sortByColumn != null && ("availability").equalsIgnoreCase(sortByColumn)){
             	return sortByAvailability(groupsList, sortByType);  
             }
             return groupsList;
        }
        catch(Exception e) 
		{
        	e.printStackTrace();
        }
	    return groupsList;
	}
	
	
	 public ArrayList getAllGroups(PreparedStatement preparedStatement){
		 return getAllGroups(preparedStatement, null, null, null, Boolean.FALSE);
	 }


	 /**
	  * With isGroupPage false, the given statement is executed as is and availability is "NA".
	  * With it true, the query is run with its bind lists and today's availability is looked up by
	  * group name. The result set and the statement are closed in every case.
	  */
	 public ArrayList getAllGroups(PreparedStatement preparedStatement, String query, ArrayList psStmtValues, ArrayList<Integer> psStmtValTypes, boolean isGroupPage){
         
		    ArrayList<Properties> groupsList = new ArrayList<Properties>();
		    HashMap availability =  (isGroupPage) ? getAvailabilityForGroups() : null;

	        ResultSet rs = null;
	        try {
	        	rs = ((!isGroupPage) ? preparedStatement.executeQuery() : TopoDBUtil.getResultSet(preparedStatement, query, psStmtValues, psStmtValTypes));
	            while (rs.next()) {
	                Properties groupProp=new Properties();
	                
	                String groupID  = String.valueOf(rs.getLong("ID"));
	                Properties prop = (Properties)OpmanagerLogicalGroupCache.getInstance().getObject(Long.valueOf(groupID));
	                String groupName = rs.getString("GROUPNAME");
	                String groupDescr = rs.getString("DESCRIPTION");
	                String groupStatus = String.valueOf(rs.getInt("STATUS"));
	                String groupType = rs.getString("GROUPTYPE");
					int syncStatus = rs.getInt("SYNCSTATUS");
					
					groupProp.setProperty("groupID",groupID);
					groupProp.setProperty("groupName", groupName);
					groupProp.setProperty("status", groupStatus);
					// On a probe, rows with a non-zero SYNCSTATUS are marked as coming from the
					// central server.
					if(NmsUtil.isOPMProbe_OR_OPMPlusProbe && syncStatus != 0){
						groupProp.setProperty("fromCentral", "true");
					}
					
					if (disableGroupStatus) {
						// every group is shown with status 7 and a "disabled" label
						groupProp.setProperty("status", "7"); 
						groupProp.put("statusLabel",NmsUtil.GetString("webclient.devices.intftypes.disabled"));
					} else if (groupStatus.equals("7")) {
						groupProp.put("statusLabel", NmsUtil.GetString("webclient.map.view.unmanaged"));
					} else {
	                	groupProp.setProperty("statusLabel",NmsUtil.GetString(SeverityInfo.getInstance().getName(Integer.parseInt(groupStatus))));
	                }
	                
	                groupProp.setProperty("statusImg","/images/devices/status"+Integer.parseInt(groupStatus)+".gif");
	                groupProp.setProperty("groupDisplayName", rs.getString("DISPLAYNAME"));
	                // A literal "NULL" or an empty description counts as missing.
	                if((groupDescr != null) && !groupDescr.equalsIgnoreCase("NULL") && !groupDescr.equalsIgnoreCase("")){
	                    groupProp.setProperty("description",groupDescr);
	                }
	                else{
	                    groupProp.setProperty("description",NmsUtil.GetString("webclient.logicalgroup.nodescription"));
	                }
	                
	                // Only the lowercase types below get a display type and a count. A null
	                // GROUPTYPE throws here, and the catch ends the loop, keeping the rows read so
	                // far.
	                switch (groupType) {
					
						case "group":
							groupProp.setProperty("displayGroupType", NmsUtil.GetString("webclient.audit.logicalgroup"));
							groupProp.setProperty("count", String.valueOf(rs.getInt("SubGroupcount")));
						break;
						case "device" :	
							groupProp.setProperty("displayGroupType", NmsUtil.GetString("webclient.wf.category.device"));
							groupProp.setProperty("count", String.valueOf(rs.getInt("DeviceCount")));
						break;
						case "interface" :
							groupProp.setProperty("displayGroupType", NmsUtil.GetString("webclient.snapshot.desc.interface"));
							groupProp.setProperty("count", String.valueOf(rs.getInt("IntfCount")));
						break;
					}				    
				    
					 // The first letter is upper-cased, so "device" becomes "Device".
					 String upperGroupType = groupType.substring(0, 1).toUpperCase() + groupType.substring(1);
					 String availValue = (availability != null && !availability.isEmpty() && availability.containsKey(groupName)) ? String.valueOf(availability.get(groupName)) : "NA"; 
					
					groupProp.setProperty("groupType", upperGroupType);
					groupProp.setProperty("availability", availValue);
					
	                groupsList.add(groupProp);
	            }
	            
	        }
	        catch(Exception e) {
				e.printStackTrace();
	        }
	        finally {
	            OpManagerDBUtil.getInstance().closeResultSetAndStmt(rs,preparedStatement);
	        }
	        return groupsList;
		}
	 
	 /**
	  * This copies each Properties into an ordered map and sorts on the availability string, not
	  * on a number. In ascending order "100" comes before "9.5", and "NA" sorts after all digits.
	  */
	 private ArrayList<Map<String, Object>> sortByAvailability(ArrayList<Properties> groupsList, String sortByType) {
		 ArrayList<Map<String, Object>> groupList = new ArrayList<Map<String, Object>>();
		 Map propertyMap = new LinkedHashMap();
		 for (Properties group : groupsList) {
			propertyMap =  new LinkedHashMap(group);
			groupList.add(propertyMap);
		 }
		 
		 if("DESC".equalsIgnoreCase(sortByType)) {
			 Collections.sort(groupList, Comparator.comparing(o -> (String) o.get("availability"), Comparator.reverseOrder()));			
		 } else {
			 Collections.sort(groupList, Comparator.comparing(o -> (String) o.get("availability")));
		 }
		 
		return groupList;
	 }

	 
	 /**
	  * This computes today's availability per group name from the hourly tables of the day, joined
	  * with UNION ALL. Values are formatted "#.##" and clamped at 0. An empty map is returned when
	  * the query fails, which includes the case of no tables for today.
	  */
	 public HashMap getAvailabilityForGroups(){
		 
		 ResultSet rs = null;
		 Statement stmt = null;
		 HashMap avail = new HashMap();
		 try{
	         HashMap dates = ReportUtil.getInstance().getDates("Today");
	         long startTime = Long.valueOf((String)dates.get("StartTime"));
	         long endTime = Long.valueOf((String)dates.get("EndTime"));
	         List<String> tableList = AvailabilityDataTableHandler.getInstance().getTableListForTimeFrame(Long.valueOf(startTime), Long.valueOf(endTime),"ElementAvailabilityHourly");
	         StringBuffer sb = new StringBuffer();
	         for(String table: tableList){
	        	 sb.append(" select DISPLAYNAME,mo.NAME,mo.PARENTKEY,SUM(UPTIME) AS UPTIME,SUM(ONHOLD) AS ONHOLD,SUM(ONMAINTENANCE) AS ONMAINTENANCE,SUM(DEPENDENTUNAVAILABLE) AS DEPENDENTUNAVAILABLE,SUM(PARENTDOWN) AS PARENTDOWN,SUM(ELEMENTDOWN) AS ELEMENTDOWN,SUM(NOTMONITORED) AS  NOTMONITORED,ROUND(((1-(((ELEMENTDOWN+PARENTDOWN+DEPENDENTUNAVAILABLE)*1.0)/(ELEMENTDOWN+PARENTDOWN+DEPENDENTUNAVAILABLE+UPTIME+.0001)))*100), 3) as avail,SUM(UPTIME+ONHOLD+ONMAINTENANCE+DEPENDENTUNAVAILABLE+PARENTDOWN+ELEMENTDOWN) as totaltime from ");
	        	 sb.append(table);
	        	 sb.append(" , ManagedObject mo,LogicalGroup LGrp where ELEMENTID=LGrp.GROUPID AND mo.NAME=LGrp.NAME ");
	        	 sb.append(" AND COLLECTIONTIME >= '");
	        	 sb.append(new OpManagerTimeStamp(startTime).toString());
	        	 sb.append("' AND COLLECTIONTIME <= '");
	        	 sb.append(new OpManagerTimeStamp(endTime).toString());
	        	 
	        	 sb.append("'  group by mo.NAME,mo.DISPLAYNAME,mo.PARENTKEY,PARENTDOWN,ELEMENTDOWN,DEPENDENTUNAVAILABLE,UPTIME");
	        	 
	        	 // UNION ALL goes between tables, never after the last one.
	        	 if(tableList.indexOf(table) != tableList.size()-1){
	        		 sb.append(" UNION ALL ");
	        		 }
	         }
	         
	         // The formula is (1 - down/(down + up + .0001)) * 100. With up 3500 and down 100 it
	         // gives 97.222. The .0001 keeps an all-zero row from dividing by zero and yields 100
	         // for it.
	         String query = "select NAME,ROUND(((1-(((TEMPELEMENTDOWN+TEMPPARENTDOWN+TEMPDEPENDENTUNAVAILABLE)*1.0)/(TEMPELEMENTDOWN+TEMPPARENTDOWN+TEMPDEPENDENTUNAVAILABLE+TEMPUPTIME+.0001)))*100), 3) as avail from "+
	        	 		"(select DISPLAYNAME,NAME,PARENTKEY,SUM(UPTIME) AS TEMPUPTIME,SUM(ONHOLD) AS TEMPONHOLD,SUM(ONMAINTENANCE) AS TEMPONMAINTENANCE,SUM(DEPENDENTUNAVAILABLE) AS TEMPDEPENDENTUNAVAILABLE,SUM(PARENTDOWN) AS TEMPPARENTDOWN,SUM(ELEMENTDOWN) AS TEMPELEMENTDOWN,SUM(TOTALTIME) as TEMPTOTALTIME,SUM(NOTMONITORED) AS NOTMONITORED from ("
					+ sb.toString() + " ) as TEMP group by NAME,DISPLAYNAME,PARENTKEY ) as finalBlock";
	         
			 stmt =  ConnectionPool.getInstance().getConnection().createStatement();
			 rs = stmt.executeQuery(query);
			 OpManagerLogger.printLog(4, "[LogicalGroupUtil] getAvailabilityForGroups:: Query --> "+query);
			 
			 Float availability;
			 // A value of 97.222 becomes "97.22", and 100.0 becomes "100".
			 DecimalFormat df = new DecimalFormat("#.##");
			 while(rs.next()){
				availability = rs.getFloat("AVAIL");
			    availability = (availability < 0)? 0 : availability; 
				avail.put(rs.getString("NAME"), df.format(availability));
			 }
	     } catch (Exception e) {
	    	 e.printStackTrace();
	     }
		 finally {
			 OpManagerDBUtil.getInstance().closeResultSetAndStmt(rs, stmt);
			}
		 
	     return avail;
	 }

    /**
     * Builds one Properties per logical group of type device or interface found in the DataObject.
     * Other group types are skipped. Any exception stops the loop, and the rows collected so far
     * are still returned.
     */
    public ArrayList getDeviceAndInterfaceGroupProperty(DataObject dObj) {
        ArrayList groupsList = new ArrayList();
        try {
            if(!dObj.isEmpty()) {
                Iterator itr  = dObj.getRows("LOGICALGROUP");
                while(itr.hasNext()){
                    Properties prop = new Properties();
                    Row r = (Row) itr.next();
                    String id = String.valueOf(r.get("GROUPID"));
                    String name = (String)r.get("NAME");
                    String desc = (String)r.get("DESCRIPTION");
                    String groupType = (String)r.get("GROUPTYPE");
                    prop.setProperty("groupID", id);
                    prop.setProperty("groupName", name);
                    // Looks up the ManagedObject row linked to this group row, so dObj must have
                    // been fetched with ManagedObject joined in. A missing row makes the next line
                    // throw and ends the loop.
                    Row moRow = dObj.getRow("ManagedObject",r);
                    String displayName = String.valueOf(moRow.get("DISPLAYNAME"));
                    prop.setProperty("groupDisplayName", displayName);
                    String status = String.valueOf(moRow.get("STATUS"));
                    prop.setProperty("status", status);
                    // The check ignores case but the switch below does not. A type such as
                    // "Device" is still added, but without displayGroupType.
                    if(groupType.equalsIgnoreCase("device") || groupType.equalsIgnoreCase("interface")) {
                    switch (groupType) {
                        case "device":
                            prop.setProperty("displayGroupType", NmsUtil.GetString("webclient.wf.category.device"));
                            break;
                        case "interface":
                            prop.setProperty("displayGroupType", NmsUtil.GetString("webclient.snapshot.desc.interface"));
                            break;
                    }
                    // Capitalises the first letter, e.g. "interface" becomes "Interface". The
                    // check above guarantees groupType is not empty here.
                    String upperGroupType = groupType.substring(0,1).toUpperCase() + groupType.substring(1);
                    prop.setProperty("groupType", upperGroupType );
                    groupsList.add(prop);

                    }
                }       
            }
        }
        catch (Exception  e) {
            e.printStackTrace();
        }
        return groupsList;
    }

    
    /**
     * Returns 0 both when no ManagedObject has this name and when the query fails.
     */
    public int getGroupStatus(String name) {
        int status = 0;
        try {
            Criteria crit =new Criteria(new Column("ManagedObject","NAME"),name,0);
            SelectQueryImpl getStatusSQI = new SelectQueryImpl(new Table("ManagedObject"));
            getStatusSQI.addSelectColumn(new Column("ManagedObject","*"));
            getStatusSQI.setCriteria(crit);
            DataObject getStatusDO = DataAccess.get(getStatusSQI);
            if(getStatusDO!= null && !getStatusDO.isEmpty()) {
                status = (int)getStatusDO.getFirstValue("ManagedObject", "STATUS");
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return status;
    }

    /**
     * An unrecognised type yields "", which is not a valid table name for the queries that use it.
     */
    public String getTableNamefromType(String groupType) {
        String tableName = "";
        switch(groupType) {
            case "device":
                tableName = "LOGICALGROUPTODEVICE";
                break;
            case "interface":
                tableName = "LOGICALGROUPTOINTERFACE";
                break;
            case "group":
                tableName = "LOGICALGROUPTOSUBGROUP";
                break;
        }
        return tableName;
    }

    /**
     * Returns the mapping rows of one group joined to their ManagedObject rows, or null if the
     * query throws.
     */
    public DataObject getGroupDO(long groupID, String tableName) {
        try {
            SelectQueryImpl getGroupSQI = new SelectQueryImpl(new Table(tableName));
            getGroupSQI.addSelectColumn(new Column(tableName,"*"));
            getGroupSQI.addSelectColumn(new Column("ManagedObject","*"));
            Criteria crit = new Criteria(new Column(tableName,"GROUPID"),groupID,0);
            getGroupSQI.setCriteria(crit);
            Join join = new Join(tableName,"ManagedObject",new String[]{"MOID"},new String[]{"MOID"},2);
            getGroupSQI.addJoin(join);
            return DataAccess.get(getGroupSQI);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 0 means the name was not found or the query failed.
     */
    public long getGroupId(String groupName){
        long groupid = 0L;
        try{
            SelectQueryImpl getGroupIdSQI = new SelectQueryImpl(new Table("LOGICALGROUP"));
            getGroupIdSQI.addSelectColumn(new Column("LOGICALGROUP","*"));
            Criteria crit = new Criteria(new Column("LOGICALGROUP","NAME"),groupName,0);
            getGroupIdSQI.setCriteria(crit);
            DataObject getGroupIdDO = DataAccess.get(getGroupIdSQI);
            if(getGroupIdDO != null && !getGroupIdDO.isEmpty()){
                groupid = (long)getGroupIdDO.getFirstValue("LOGICALGROUP","GROUPID");
            }
        }
        catch(Exception e){
            e.printStackTrace();
        }
        return groupid;
    }
    
    /**
     * groupId is stored as a Long via put, so getProperty("groupId") returns null. Use get and
     * cast instead. An unknown name gives empty Properties.
     */
    public Properties getGroupProperties(String groupName){
        Properties groupProp = new Properties();
        long groupid = 0L;
        try{
            SelectQueryImpl getGroupIdSQI = new SelectQueryImpl(new Table("LOGICALGROUP"));
            getGroupIdSQI.addSelectColumn(new Column("LOGICALGROUP","*"));
            Criteria crit = new Criteria(new Column("LOGICALGROUP","NAME"),groupName,0);
            getGroupIdSQI.setCriteria(crit);
            DataObject getGroupIdDO = DataAccess.get(getGroupIdSQI);
            if(getGroupIdDO != null && !getGroupIdDO.isEmpty()){
                groupProp.put("groupId",(long)getGroupIdDO.getFirstValue("LOGICALGROUP","GROUPID"));
                groupProp.put("groupType",(String)getGroupIdDO.getFirstValue("LOGICALGROUP","GROUPTYPE"));
            }
        }
        catch(Exception e){
            e.printStackTrace();
        }
        return groupProp;
    }

    public String getDisplayName(String moName){
        String displayName = "";
        try {
            SelectQueryImpl addGroupIdSQI = new SelectQueryImpl(new Table("ManagedObject"));
            addGroupIdSQI.addSelectColumn(new Column("ManagedObject","*"));
            Criteria crit = new Criteria(new Column("ManagedObject","NAME"),moName,0);
            addGroupIdSQI.setCriteria(crit);
            DataObject addGroupIdDO = DataAccess.get(addGroupIdSQI);
            displayName = (String)addGroupIdDO.getFirstValue("ManagedObject","DISPLAYNAME");
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        return displayName;
    }

    /**
     * A group's ID is used as its ManagedObject MOID. The same link is used by the alias join in
     * getMembersDO.
     */
    public String getDisplayName(long groupId){
        String displayName = "";
        try {
            SelectQueryImpl addGroupIdSQI = new SelectQueryImpl(new Table("ManagedObject"));
            addGroupIdSQI.addSelectColumn(new Column("ManagedObject","*"));
            Criteria crit = new Criteria(new Column("ManagedObject","MOID"),groupId,0);
            addGroupIdSQI.setCriteria(crit);
            DataObject addGroupIdDO = DataAccess.get(addGroupIdSQI);
            displayName = (String)addGroupIdDO.getFirstValue("ManagedObject","DISPLAYNAME");
        }
        catch(Exception e){
            e.printStackTrace();
        }
        return displayName;
    }

    /**
     * The group's stored type decides which mapping table is read. An unknown group has type ""
     * and yields an empty list.
     */
    public ArrayList getLogicalGroupMembersList(String groupName) {
        String groupType = getGroupType(groupName);
        return getMembersFromMappingTable(groupName,getTableNamefromType(groupType), groupType);
    }

    public String getGroupType(String groupName){
        String groupType = "";
        try{
            SelectQueryImpl getGroupIdSQI = new SelectQueryImpl(new Table("LOGICALGROUP"));
            getGroupIdSQI.addSelectColumn(new Column("LOGICALGROUP","*"));
            Criteria crit = new Criteria(new Column("LOGICALGROUP","NAME"),groupName,0);
            getGroupIdSQI.setCriteria(crit);
            DataObject getGroupIdDO = DataAccess.get(getGroupIdSQI);
            if(getGroupIdDO != null && !getGroupIdDO.isEmpty()){
                groupType = (String)getGroupIdDO.getFirstValue("LOGICALGROUP","GROUPTYPE");
            }
        }
        catch(Exception e){
            e.printStackTrace();
        }
        return groupType;
    }

    public String getGroupType(long groupID){
        String groupType = "";
        try{
            SelectQueryImpl getGroupIdSQI = new SelectQueryImpl(new Table("LOGICALGROUP"));
            getGroupIdSQI.addSelectColumn(new Column("LOGICALGROUP","*"));
            Criteria crit = new Criteria(new Column("LOGICALGROUP","GROUPID"),groupID,0);
            getGroupIdSQI.setCriteria(crit);
            DataObject getGroupIdDO = DataAccess.get(getGroupIdSQI);
            if(getGroupIdDO != null && !getGroupIdDO.isEmpty()){
                groupType = (String)getGroupIdDO.getFirstValue("LOGICALGROUP","GROUPTYPE");
            }
        }
        catch(Exception e){
            e.printStackTrace();
        }
        return groupType;
    }

    /**
     * Selects, for members of the named group, the mapping row, the member ManagedObject, and the
     * member's own LOGICALGROUP row when the member is itself a group. Returns null if the query
     * throws.
     */
    private DataObject getMembersDO(String groupName,String tableName) throws Exception {
        try {
            SelectQueryImpl addGroupIdSQI = new SelectQueryImpl(new Table(tableName));
            addGroupIdSQI.addSelectColumn(new Column("LOGICALGROUP","*"));
            addGroupIdSQI.addSelectColumn(new Column(tableName,"*"));
            addGroupIdSQI.addSelectColumn(new Column("ManagedObject","*"));
            // TopoObject is needed only for device groups, where the member's IPADDRESS is read.
            if ("LOGICALGROUPTODEVICE".equals(tableName)) {
              addGroupIdSQI.addSelectColumn(new Column("TopoObject","*"));
            }
            addGroupIdSQI.addSelectColumn(new Column("LogicalGroupTypeObject","*"));
            addGroupIdSQI.addJoin(new Join(tableName,"LOGICALGROUP",new String[]{"GROUPID"},new String[]{"GROUPID"},1));
            addGroupIdSQI.addJoin(new Join(tableName,"ManagedObject",new String[]{"MOID"},new String[]{"MOID"},1));
            if ("LOGICALGROUPTODEVICE".equals(tableName)) {
              addGroupIdSQI.addJoin(new Join("ManagedObject","TopoObject",new String[]{"NAME"},new String[]{"NAME"},2));
            }
            // LOGICALGROUP joined again under an alias, to get the group type of member groups
            addGroupIdSQI.addJoin(new Join(new Table(tableName),new Table("LOGICALGROUP","LogicalGroupTypeObject"),new String[]{"MOID"},new String[]{"GROUPID"},1));
            Criteria crit = new Criteria(new Column("LOGICALGROUP","NAME"),groupName,0);
            addGroupIdSQI.setCriteria(crit);
            return DataAccess.get(addGroupIdSQI);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    
    /**
     * Lists the members of a group as Properties, using the mapping table chosen for its type.
     * Interface members are enriched from getTypeOfInterface. Device members also carry the IP
     * address from TopoObject.
     */
    private ArrayList getMembersFromMappingTable(String groupName,String tableName, String groupType) {
        ArrayList memberMOIDList = new ArrayList();
        HashMap interfaceMOIDPropList = new HashMap<>();
        String interfaceList = "";
        try{
            DataObject getGroupDO = getMembersDO(groupName,tableName);
            if(!getGroupDO.isEmpty()){
                // For device- or interface-group scoped users, member groups outside their
                // authorised set stay in the list but are marked isDisabled.
                Long userId = APIUtil.getInstance().getUserId();
                List<Long> associatedGroupIds = GroupUserUtil.getInstance().getAuthorisedGroupIDs(APIUtil.getInstance().getLoginId(), groupType);
                boolean isDeviceGroupScopeUser = UserUtil.getInstance().isDeviceGroupScopedUser(userId);
                boolean isIntfGroupScopeUser = UserUtil.getInstance().isIntfGroupUser(userId);
                Iterator groupRow = getGroupDO.getRows("ManagedObject");
                while (groupRow.hasNext()){
                    Row r = (Row) groupRow.next();
                    Properties prop = new Properties();
                    String deviceName = String.valueOf(r.get("DISPLAYNAME"));
                    String moName =String.valueOf(r.get("NAME"));
                    String devicetype = String.valueOf(r.get("TYPE"));
                    String status =String.valueOf(r.get("STATUS"));
                    String id = String.valueOf( r.get("MOID"));
                    prop.put("name",moName);
                    prop.put("displayname",deviceName);
                    if(devicetype.equalsIgnoreCase("LogicalGroup")){
                        // id is the member's MOID as a string. It must be boxed as Long to match
                        // the authorised ID list.
                        if((isDeviceGroupScopeUser || isIntfGroupScopeUser) && !associatedGroupIds.contains(Long.valueOf(id))){
                                prop.put("isDisabled", true);
                            }
                        Criteria crit = new Criteria(new Column("LogicalGroupTypeObject","GROUPID"), id, 0);
                        Iterator itr = getGroupDO.getRows("LogicalGroupTypeObject", crit);
                        while (itr.hasNext()){
                            Row gRow = (Row) itr.next();
                            Row r1 = getGroupDO.getFirstRow("LogicalGroupTypeObject",gRow);
                            devicetype = (String)r1.get("GROUPTYPE");
                        }
                    }
                    switch (groupType) {
                        case "group":
                            prop.put("type", NmsUtil.GetString("webclient.audit.logicalgroup"));
                            // Runs one more LOGICALGROUP query per member group. A member of type
                            // "device" yields "device_snap".
                            String memberGroupType = getGroupType(moName) + "_snap";
                            prop.put("elemRedir", memberGroupType);
                            break;
                        case "device":
                            prop.put("type", NmsUtil.GetString("webclient.wf.category.device"));
                            // Only mapping table LOGICALGROUPTODEVICE selects and joins
                            // TopoObject, so this lookup is valid only in the device case.
                            Row topoRow = getGroupDO.getRow("TopoObject", r);
                            prop.put("ipAddress",String.valueOf(topoRow.get("IPADDRESS")));
                            prop.put("elemRedir","device");
                            break;
                        case "interface":
                            prop.put("type", NmsUtil.GetString("webclient.snapshot.desc.interface"));
                            prop.put("elemRedir","interface");
                            break;
                    }
                    prop.put("statusNum",status);
                    // STATUS must be numeric. A parse failure ends the loop, and the members
                    // gathered so far are returned by the catch below.
                    prop.put("statusStr",NmsUtil.GetString(SeverityInfo.getInstance().getName(Integer.parseInt(status))));
                    prop.put("moid",id);
                    // An empty groupType would throw here, so only a group with a known type gets
                    // this far with rows.
                    String upperGroupType = groupType.substring(0,1).toUpperCase() + groupType.substring(1);
                    prop.put("groupType",upperGroupType);
                    memberMOIDList.add(prop);
                    if (groupType.equals("interface")) {
                         // Builds ",a,b" with a leading comma, which is removed before the
                         // interface query, e.g. ",a,b" becomes "a,b".
                         interfaceList = interfaceList + "," + moName;
                    }
                 }
            }
           // No interface members means no interface query is run, and the plain list is returned.
           if (interfaceList.equalsIgnoreCase("")) {
               return memberMOIDList;
           }
           interfaceMOIDPropList = getTypeOfInterface(interfaceList.substring(1));
           // Only members that have a row in the interface query survive. Others are dropped from
           // the result.
           return compareAndUpdateTypeofInterface(interfaceMOIDPropList,memberMOIDList);
        }
        catch(Exception e){
            e.printStackTrace();
        }
        return memberMOIDList;
    }

    public HashMap getTypeOfInterface(String members) {
        HashMap interfaceList = new HashMap();
        String query = "select InterfaceDefinitionTemplate.NAME,IpAddress.PARENTNODE,ManagedObject.DISPLAYNAME,SnmpInterface.NAME from SnmpInterface " +
        "inner join InterfaceDefinitionTemplate on InterfaceDefinitionTemplate.TYPEID=SnmpInterface.PHYSMEDIA " +
                "inner join IpAddress on IpAddress.NAME=SnmpInterface.NAME " +
                "inner join ManagedObject on ManagedObject.NAME=IpAddress.PARENTNODE " +
                "where SnmpInterface.NAME IN ( " ;
        // One placeholder per name, e.g. "a,b,c" gives "?,?,?". Each name is bound as a parameter,
        // not concatenated.
        String[] memberarray = members.split(",");
        String subQuery = "";
        for (int i = 0; i < memberarray.length; i++) {
            subQuery = subQuery + ",?";
        }
        if (!subQuery.equals("")) {
            query = query+subQuery.substring(1)+")";
        }
        // The statement comes from a shared pool and is handed back in the finally block, even
        // when binding or execution fails.
        int prepareStmtForGetDevicesID = NmsUtil.relapi.getPreparedStatementID(query);
        PreparedStatementWrapper ps = NmsUtil.relapi.fetchPreparedStatement(prepareStmtForGetDevicesID);
        ResultSet rs = null;
        try {
            PreparedStatement preparedStmt = ps.getPreparedStatement();
            int index=1;
            for (int i = 0; i < memberarray.length; i++) {
                // JDBC parameter indexes start at 1.
                preparedStmt.setString((index++), memberarray[i]);
            }
            rs = APIDBUtil.getInstance().getResultSet(preparedStmt);
            if (rs != null) {
                while (rs.next()) {
                    Properties prop = new Properties();
                    // Column positions follow the select list: 1 template name, 2 parent node, 3
                    // parent display name, 4 interface name. The map is keyed by interface name,
                    // so a repeated name keeps the last row.
                    String moNAme = rs.getString(4);
                    prop.put("type", rs.getString(1));
                    prop.put("source", rs.getString(2));
                    prop.put("parentName", rs.getString(3));
                    interfaceList.put(moNAme, prop);
                }
            }
        } catch (Exception x) {
            x.printStackTrace();
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
                NmsUtil.relapi.returnPreparedStatement(ps);
            } catch (Exception ee) {
                ee.printStackTrace();
            }
        }
        return interfaceList;
    }

    public ArrayList compareAndUpdateTypeofInterface(HashMap interfaceMOIDPropList,ArrayList memberMOIDList) {
        ArrayList propList = new ArrayList();
        for (int i = 0; i < memberMOIDList.size(); i++) {
            Properties prop = (Properties) memberMOIDList.get(i);
            String moName = (String) prop.get("name");
            if (interfaceMOIDPropList.containsKey(moName)) {
                Properties intfprop = (Properties) interfaceMOIDPropList.get(moName);
                // Keys from the interface query overwrite same-named keys. In particular, "type"
                // becomes the interface template name.
                prop.putAll(intfprop);
                propList.add(prop);
            }
        }
        return propList;
    }
    /**
     * Returns 0 on success and 5294 on any failure. Only the display name is changed, and the
     * group's syncStatus is carried with it.
     */
    public int updateLogicalGroup(Properties groupProps) {
        LogicalGroupObject logicalGroupObject = null;
        int proceed = 0;
        try {
            String groupName = (String) groupProps.get("groupName");
            logicalGroupObject = (LogicalGroupObject) topoAPI.checkOut(groupName, 5);
            logicalGroupObject.getGroupType();
            Long groupID = logicalGroupObject.getGroupID();
            Properties groupPropsCache = (Properties) OpmanagerLogicalGroupCache.getInstance().getObject(groupID);
            Properties props = new Properties();
            // Without displayName, an empty Properties is still set and the object is still
            // updated.
            if(groupProps.get("displayName") != null) {
                props.setProperty("displayName", (String) groupProps.get("displayName"));
                props.put("syncStatus", String.valueOf(logicalGroupObject.getSyncStatus()));
                groupPropsCache.put("displayName", (String) groupProps.get("displayName"));
            }
            logicalGroupObject.setProperties(props);
            OpManagerLogger.printLog(3, "[LogicalGroupUtil] Group MO DisplayName updated :: "+logicalGroupObject.getProperties());
            topoAPI.updateObject(logicalGroupObject, true, true);
            // The group cache is refreshed only after updateObject returns without error.
            OpmanagerLogicalGroupCache.getInstance().addGroupPropsCache(groupID, groupPropsCache);
        } catch (Exception e) {
            proceed = 5294;
            e.printStackTrace();
        }finally{
            // Runs whether or not the update succeeded. logicalGroupObject is still null if
            // checkOut itself failed.
            unlockTopo(logicalGroupObject);
        }
        return proceed;
    }

	public int updateLogicalGroup(Properties groupProp, JSONObject json) {

		LogicalGroupObject logicalGroupObject = null;
		String displayName = null;
		Properties auditProps=new Properties();
		HashMap auditOperations = OpManagerServerUtil.auditOperations;
		int proceed = 0;
		try {
			String groupName = (String) groupProp.get("groupName");
			String groupType = (String) groupProp.get("groupType");
			// checkOut is paired with unlockTopo in the finally block, so the object is released
			// on every return path, including the early validation returns.
			logicalGroupObject = (LogicalGroupObject) topoAPI.checkOut(groupName, 5);
			Long groupID = logicalGroupObject.getMoID();
			displayName = logicalGroupObject.getDisplayName();
			if (useImprovedCriteria) {
				groupProp.setProperty("#groupDisplayName", displayName);
			}
			// Keeps the stored sync status when the caller sent none. updateGroupMO and the sync
			// check near the end both read this key.
			if (!groupProp.containsKey("syncStatus")) {
				groupProp.put("syncStatus", logicalGroupObject.getSyncStatus());
			}
			// THE CODE SNIPPET BELOW IS NEEDED TO CHECK THE COUNT OF GROUP ELEMENTS
			String groupElements = getElementListForGroups(groupProp);
			// The element-count limit is checked before anything is written. A non-zero code is
			// returned to the caller as is.
			if (groupElements != null) {
				String[] elementsArr = groupElements.split(",");
				int groupsCount = checkMaxElementGroupsCount();
				int countExceeded = validateMaxElementsinGroup(elementsArr.length, groupsCount);
				if (countExceeded != 0) {
					return countExceeded;
				}
			}
			HashMap auditNonMODetailsMap = new HashMap();
			// A validation failure returns its code before any write. The audit entry is still
			// written by the finally block.
			int validElements = validateGroupElementsMickey(groupElements, auditNonMODetailsMap, groupType);
			if (validElements != 0) {
				if(!auditNonMODetailsMap.isEmpty()){
					auditProps.put("DESCRIPTION", MessageFormat.format(NmsUtil.GetString("webclient.logicalgroup.add.failure"), displayName.trim())+auditNonMODetailsMap);	
				}
				auditProps.put("OPERATIONID", auditOperations.get("webclient.logicalgroup.add.failure")+"");
				return validElements;
			}
			groupProp.put("isEnabled", logicalGroupObject.getIsEnabled());
			groupProp.put("displayName", displayName);
			groupProp.put("groupID", groupID);
			if (groupType.equalsIgnoreCase("group")) {
				// Only groups of groups can form a cycle, so the loop check is limited to that
				// type and runs before membership changes.
				int isLoopExist = checkallSubGroupsLoop(groupElements, groupID);
				if (isLoopExist != 0) {
					return isLoopExist;
				}
			}
			// Runs before updateGroupMO, which sets the object's status and state from the
			// "status" and "state" keys of groupProp.
			getStatusAndStateForGroups(groupProp, groupElements);
			Set<Long> memberMoids = getMOIDvsMONames(groupElements);
			Set<Long> memberMoidsForStatus = new HashSet<Long>();
			String selectedMembers = (String) groupProp.get("selectedMembers");
			// With no explicit selection, every member gets status notifications.
			if(selectedMembers== null){
				selectedMembers =  groupElements;
				memberMoidsForStatus = memberMoids;
			}else{
				memberMoidsForStatus = getMOIDvsMONames(selectedMembers);
			}
			String tableName = getTableNamefromType(groupType);
			// Must be read before updateMembersToGroup clears the mapping table. Otherwise the
			// removal list would always be empty.
			Set<Long> existingGroupElements = getExistingElementListForGroups(groupID, tableName);
			Set<Long> membersRemovalList = new HashSet<>();

			// Removal list is existing minus new: existing {1,2,3} and new {2,3,4} give {1}.
			for (Long moid : existingGroupElements) {
				if (!memberMoids.contains(moid)) {
					membersRemovalList.add(moid);
				}
			}
			// Also puts "oldStatus" and "oldState" into groupProp, which the alert logic below
			// compares against.
			logicalGroupObject = updateGroupMO(logicalGroupObject, groupProp);
			// Replaces the whole membership, not just the difference.
			updateMembersToGroup(groupID, memberMoids, memberMoidsForStatus, tableName);
			int selectionType = (Integer) groupProp.get("selectionType");
			// Only selectionType 2 rewrites the rule set. logicForm is 1 for "and" and 2 for
			// anything else, including null.
			if (selectionType == 2) {
				String logicalForm = (String) groupProp.get("logicalForm");
				int logicForm = 2;
				if ("and".equalsIgnoreCase(logicalForm)) {
					logicForm = 1;
				}
				Properties ruleSet = (Properties) groupProp.get("ruleSet");
				Properties rules = (Properties) ruleSet.get("rules");
				List ruleList = (List) rules.get("PROPERTIES");
				// Rows for this name are deleted first, so afterwards the rule set holds only
				// ruleList.
				DataAccess.delete(new Criteria(new Column("RULESET", "NAME"), groupName, 0));
				addRuleSet(groupName, groupType, ruleList, logicForm);
			}

			String customerID = (String) groupProp.get("customerID");
			String probeID = (String) groupProp.get("probeID");
			// Only on MSP central with a non-blank probe. A non-numeric id throws here, and the
			// update is then audited as failed.
			if (NmsUtil.isMSPCentral) {
				if (customerID != null && customerID != null && probeID != null && !"".equals(probeID.trim())) {
					CustomerHandler.getInstance().updateSelectedCustomer(groupName, Long.parseLong(customerID),
							Long.parseLong(probeID), "true", groupID.longValue());
				}
			}
			if (groupType.equalsIgnoreCase("group")) {
				getAllChildGroupsList(groupProp, groupID.longValue());
			}

			// Property for member list against which status notification(down/up)has to
			// be sent.
			ArrayList memberMoNamesForStatusList = new ArrayList<>();
			// From here on, "selectedMembers" in groupProp is a list, not a comma-separated
			// string.
			String[] selectedMembersArr = selectedMembers.split(",");
			for (String member : selectedMembersArr) {
				memberMoNamesForStatusList.add(member);
			}
			groupProp.put("selectedMembers", memberMoNamesForStatusList);

			ArrayList groupMembersMOIDList = new ArrayList();
			groupMembersMOIDList.addAll(memberMoids);
			String[] groupElementsArr = groupElements.split(",");

			ArrayList memberMoNamesList = new ArrayList();
			for (String member : groupElementsArr) {
				memberMoNamesList.add(member);
			}

			List groupMembersRemovalList = new ArrayList();
			groupMembersRemovalList.addAll(membersRemovalList);

			// The key named by groupType holds member MOIDs, and groupType + "_Names" holds member
			// names.
			groupProp.put(groupType, groupMembersMOIDList);
			groupProp.put(groupType + "_Names", memberMoNamesList);

			// True whenever the new member set is non-empty, not only when members were actually
			// added.
			boolean newEntriesAdded = groupMembersMOIDList != null && !groupMembersMOIDList.isEmpty();
			boolean entriesRemoved = groupMembersRemovalList != null && !groupMembersRemovalList.isEmpty();
			if(newEntriesAdded || entriesRemoved){
				OpmanagerReportCache reportCache = OpmanagerReportCache.getInstance();
				reportCache.handleGroupModification(groupID);
			}
			

			// Updating the Group MO name vs MOID and member names cache
			OpmanagerLogicalGroupCache.getInstance().updateGroupInMOvsGroupIDCache(memberMoNamesList, memberMoNamesForStatusList, groupProp,
					logicalGroupObject);
			// The group's cached entry is dropped here and rebuilt from groupProp further down.
			OpmanagerLogicalGroupCache.getInstance().deletegroupIDFromCache(groupID);
			OpManagerLogger.printLog(4, groupName + "[LogicalGroupUtil] Group Properties while updating--> " + groupProp);
			OpManagerLogger.printLog(4,
					groupName + "[LogicalGroupUtil] Group status Notification list while updating--> " + memberMoNamesForStatusList);
			OpManagerLogger.printLog(4,
					groupName + "[LogicalGroupUtil] Group Member list while updating--> " + groupMembersMOIDList);

			OpmanagerLogicalGroupCache.getInstance().addGroupPropsCache(groupID, groupProp);
			OpmanagerLogicalGroupCache.getInstance().updateChildGroupsInParentGroup(groupMembersMOIDList, groupMembersRemovalList, groupID, groupName,1);

			if (!disableGroupStatus) {
				// "oldStatus" is only present if updateGroupMO reached topoAPI.updateObject.
				// Otherwise the unboxing throws into the catch.
				int oldStatus = (Integer) groupProp.get("oldStatus");
				if (oldStatus != logicalGroupObject.getStatus()) {
					String message = MessageFormat.format(NmsUtil.GetString("webclient.logicalgroup.severity.change"),
							NmsUtil.GetString(SeverityInfo.getInstance().getName(oldStatus)),
							NmsUtil.GetString(SeverityInfo.getInstance().getName(logicalGroupObject.getStatus())));
					if(defaultAlertType.equalsIgnoreCase("STATUS")){
						LogicalGroupUtil.getInstance().generateAlert(groupID, groupName, logicalGroupObject.getStatus(),
							groupName+"_STATUS", "SEVERITY_CHANGE", message);
					}
				}

				int oldState = (Integer) groupProp.get("oldState");
				// State 2 is the down state here. Down periods start and end on every transition,
				// but alerts are raised only when defaultAlertType is STATE.
				if (logicalGroupObject.getState() == 2 && oldState != 2) {
					AvailabilityHandler.getInstance().startDownState(groupID, System.currentTimeMillis());
					if (defaultAlertType.equalsIgnoreCase("STATE")) {
						generateAlert(groupID, groupName, logicalGroupObject.getStatus(),
								groupName + "_STATE", "GROUP_MEMBER_DOWN", downMessage);
					}
				} else if (logicalGroupObject.getState() != 2 && oldState == 2) {
					AvailabilityHandler.getInstance().endDownState(groupID, System.currentTimeMillis());
					if (defaultAlertType.equalsIgnoreCase("STATE")) {
						generateAlert(groupID, groupName, logicalGroupObject.getStatus(),
								groupName + "_STATE", "GROUP_MEMBER_UP", upMessage);
					}
				}
			}
			
				// Removed interfaces are dropped from widgets. Other group types instead
				// re-associate maintenance elements on any membership change.
				if("interface".equals(groupType) && entriesRemoved){
					GroupUserUtil.getInstance().removeWidgetIntfs(groupMembersRemovalList);
				}
				
				if (!"interface".equals(groupType) && (newEntriesAdded || entriesRemoved)){
					Properties dtgrpProps = new Properties();
					dtgrpProps.setProperty("filterType", "GROUP");
					dtgrpProps.setProperty("isGroupUpdate", "true");
					dtgrpProps.setProperty("selectedLogicalGroups", groupName);
					dtgrpProps.setProperty("logicalGroupID", String.valueOf(groupID));
					dtgrpProps.setProperty("groupType", groupType);
					dtgrpProps.put("removedElements", groupMembersRemovalList);
					dtgrpProps.setProperty("isEditGroup", "true");
					APIUtil.getInstance().associateMaintenanceElements(dtgrpProps);
			}

			// Refreshes the shared rule-set list after a possible rule change.
			DiscoveryUtil.ruleSets = LogicalGroupUtil.getInstance().getRuleSets();

			if(groupType.equals("group")){
				if(NmsUtil.isOPMCentral_OR_OPMPlusCentral){
					// Only group-type groups on a central server with a non-zero sync status push
					// to their subgroups.
					int syncStatus = (Integer) groupProp.get("syncStatus"); 
					if(syncStatus != 0) {
						LogicalGroupSyncUtil.getInstance().initiateSyncToSubGroups(groupName, 1);
					}
				}
			}
			auditProps.put("OPERATIONID", auditOperations.get("webclient.logicalgroup.update.success")+"");
			auditProps.put("DESCRIPTION", MessageFormat.format(NmsUtil.GetString("webclient.logicalgroup.update.success"), displayName.trim()));
		} catch (Exception e) {
			auditProps.put("OPERATIONID", auditOperations.get("webclient.logicalgroup.update.failure")+"");
			auditProps.put("DESCRIPTION", MessageFormat.format(NmsUtil.GetString("webclient.logicalgroup.update.failure"), displayName.trim()));
			e.printStackTrace();
			return proceed;
		} finally {
			// Always runs, so the lock is released and an audit entry is written even after early
			// returns.
			unlockTopo(logicalGroupObject);
			auditLogicalGroup(auditProps, displayName);
		}
		return proceed;
	}

	/**
	 * Clears both the alert mapping and the member rows before re-adding them. Errors are only
	 * printed.
	 */
	public void updateMembersToGroup(Long groupID, Set<Long> memberMoids, Set<Long> memberMoidsForStatus, String tableName) {
		try {
			DataAccess.delete(new Criteria(new Column("LOGICALGROUPMEMBERTOALERT", "GROUPID"), groupID, 0));
			DataAccess.delete(new Criteria(new Column(tableName, "GROUPID"), groupID, 0));
			addMembersToGroup(groupID, memberMoids, memberMoidsForStatus, tableName);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns an empty set when the group has no rows or the query fails.
	 */
	public Set<Long> getExistingElementListForGroups(Long groupID, String tableName) {
		Set<Long> moidList = new HashSet<>();
		try {
			SelectQueryImpl getElementsSQI = new SelectQueryImpl(new Table(tableName));
			getElementsSQI.addSelectColumn(new Column(tableName, "*"));
			Criteria crit = new Criteria(new Column(tableName, "GROUPID"), groupID, 0);
			getElementsSQI.setCriteria(crit);
			DataObject dObj = DataAccess.get(getElementsSQI);
			if (!dObj.isEmpty()) {
				Iterator itr = dObj.getRows(tableName);
				while (itr.hasNext()) {
					Row r = (Row) itr.next();
					Long moid = (Long) r.get("MOID");
					moidList.add(moid);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return moidList;
	}

	/**
	 * Always re-enables the group, and sets sync status to 0 if absent. The previous status and
	 * state are saved into groupProp for the caller.
	 */
	public LogicalGroupObject updateGroupMO(LogicalGroupObject logicalGroupObject, Properties groupProp) {
		try {
			String groupName = (String) groupProp.get("groupName");
			int oldStatus = logicalGroupObject.getStatus();
			int oldState = logicalGroupObject.getState();
			logicalGroupObject.setStatus((Integer) groupProp.get("status"));
			logicalGroupObject.setState((Integer) groupProp.get("state"));
			logicalGroupObject.setIsEnabled(true);
			logicalGroupObject.setDescription((String) groupProp.get("description"));
			int syncStatus = groupProp.containsKey("syncStatus") ? (Integer) groupProp.get("syncStatus") : 0; 
			logicalGroupObject.setSyncStatus(syncStatus);
			topoAPI.updateObject(logicalGroupObject);
			groupProp.put("oldState", oldState);
			groupProp.put("oldStatus", oldStatus);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return logicalGroupObject;
	}

	/**
	 * Mutates every argument. Existing {1,2} with members {2,3} leaves removal {1} and members
	 * {3}, and both are taken out of the status set.
	 */
	public void fetchElementListsforUpdate(Set<Long> existingGroupElements, Set<Long> memberMoids, Set<Long> memberMoidsForStatus,
			Set<Long> membersRemovalList) {
		try {
			Iterator i = existingGroupElements.iterator();
			while (i.hasNext()) {
				Long moid = (Long) i.next();
				if (!memberMoids.contains(moid)) {
					membersRemovalList.add(moid);
					if(memberMoidsForStatus.contains(moid)){
						memberMoidsForStatus.remove(moid);
					}
				} else {
					if (memberMoids.contains(moid)) {
						memberMoids.remove(moid);
						if(memberMoidsForStatus.contains(moid)){
							memberMoidsForStatus.remove(moid);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The object may be null if checkOut failed before it was assigned.
	 */
	protected void unlockTopo(ManagedObject mObj) {
		try {
			if (mObj != null)
				topoAPI.unlock(mObj);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	/**
	 * The empty WritableDataObject is always replaced by the result of getGroupDO.
	 */
	public DataObject getGroupMembersFromMappingTables(String groupType,long groupID){
		DataObject dObj=new WritableDataObject();
		dObj = getGroupDO(groupID, getTableNamefromType(groupType));
		return dObj;
	}

	/**
	 * Without "snapType", the dashboard data and summary are returned; with it, only the snapshot.
	 * An error leaves the map partly filled or empty.
	 */
	public Map getGroupSnapShotProps(String groupName,String period,HttpServletRequest request, HttpServletResponse response,String category){
		HashMap summaryList=new HashMap();
		try {
			if(request.getParameter("snapType")==null){
				summaryList.put("DashBoardDetails",APIUtil.getInstance().getAvailabilityDashboardData(period,groupName,request, response,null));
				summaryList.put("GroupDetails",getGroupPropsForSummary(groupName));
			}else{
				summaryList.put("GroupDetails",getGroupPropsForSnapshot(groupName));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return summaryList;
	}
	
	/**
	 * groupName is bound twice: once to match alerts whose source is the group itself, and once to
	 * select the group by name. Alerts are grouped by ID so each counts once. Returns 0 when there
	 * is no row or an error occurs.
	 */
	public int getGroupAlertCount(String groupName, String groupType)
	{
		int alertCount = 0;
		String tableName= getTableNamefromType(groupType);
		String query = "select count(*) from (select count(Alert.ID) as Names from Alert inner join ManagedObject on  ManagedObject.NAME=Alert.SOURCE or Alert.SOURCE =? inner join "+tableName+" on "+tableName+".MOID=ManagedObject.MOID inner join LOGICALGROUP on LOGICALGROUP.GROUPID="+tableName+".GROUPID where LOGICALGROUP.NAME=?  and Alert.SEVERITY <5  group by Alert.ID) as count";
		int prepareStmtForGetDevicesID = NmsUtil.relapi.getPreparedStatementID(query);
		PreparedStatementWrapper ps = NmsUtil.relapi.fetchPreparedStatement(prepareStmtForGetDevicesID);
		ResultSet rs = null;
		try {
			PreparedStatement preparedStmt = ps.getPreparedStatement();
			preparedStmt.setString(1, groupName);
			preparedStmt.setString(2, groupName);
			rs = APIDBUtil.getInstance().getResultSet(preparedStmt);
			if (rs != null) {
				if (rs.next()) {
					alertCount = rs.getInt(1);
				} else if (rs.next()) {
					alertCount = rs.getInt(1);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally
		{
			try
			{
				if(rs != null)
				 {
					 rs.close();
				 }
				 // Hands the statement back to the pool whether or not the query succeeded.
				 NmsUtil.relapi.returnPreparedStatement(ps);
			}
			catch(Exception ee)
			{
				ee.printStackTrace();
			}
		}
		return alertCount;
	}

	/**
	 * Members with STATUS below 5 are counted once per name. Returns 0 when there is no row or an
	 * error occurs.
	 */
	public int getGroupMemberStatusCount(String groupName, String groupType)
	{
		int otherStatusCount = 0;
		String tableName= getTableNamefromType(groupType);
		String query ="select count(*) from (select ManagedObject.NAME as Names from  ManagedObject inner join "+tableName+" on "+tableName+".MOID=ManagedObject.MOID inner join LOGICALGROUP on LOGICALGROUP.GROUPID="+tableName+".GROUPID where LOGICALGROUP.NAME=?  and ManagedObject.STATUS <5  group by ManagedObject.NAME) as count";
		int prepareStmtForGetDevicesID = NmsUtil.relapi.getPreparedStatementID(query);
		PreparedStatementWrapper ps = NmsUtil.relapi.fetchPreparedStatement(prepareStmtForGetDevicesID);
		ResultSet rs = null;
		try {
			PreparedStatement preparedStmt = ps.getPreparedStatement();
			preparedStmt.setString(1, groupName);
			rs = APIDBUtil.getInstance().getResultSet(preparedStmt);
			if (rs != null) {
				if (rs.next()) {
					otherStatusCount = rs.getInt(1);
				} else if (rs.next()) {
					otherStatusCount = rs.getInt(1);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally
		{
			try
			{
				if(rs != null)
				 {
					 rs.close();
				 }
				 NmsUtil.relapi.returnPreparedStatement(ps);
			}
			catch(Exception ee)
			{
				ee.printStackTrace();
			}
		}
		return otherStatusCount;
	}
    
 
    /**
     * Method to get the count of alarms for a Group and the count of members of group in a 
     * particular status.
     * 
     * @param groupName the GroupName of the Group
     * @return List the List contains the counts of alarms and Members with status.
     */
    
    public List getGroupAlertCountAndMemberStatusCount(String groupName, String groupType){
        List<Integer> alertAndStatusCountList = new ArrayList<Integer>();
        String tableName=getTableNamefromType(groupType);
        // The OR join links every member row to any alert whose SOURCE is the group itself. The
        // DISTINCT counts keep those repeated rows from being counted more than once. The inner
        // joins and the member STATUS filter mean the group's own alerts are counted only when at
        // least one member has STATUS below 5.
        String query="select count(DISTINCT Alert.ID) as alertCount "
        		+ ",count(DISTINCT  ManagedObject.NAME) as statusCount from Alert "
        		+ "inner join ManagedObject on  ManagedObject.NAME=Alert.SOURCE or Alert.SOURCE =? "
        		+ "inner join "+tableName+" on "+tableName+".MOID=ManagedObject.MOID "
        		+ "inner join LOGICALGROUP on LOGICALGROUP.GROUPID="+tableName+".GROUPID "
        		+ "where LOGICALGROUP.NAME=?  and Alert.SEVERITY <5 and ManagedObject.STATUS <5  ";
                
            ArrayList psStmtValues = new ArrayList();
            ArrayList<Integer> psStmtValTypes = new ArrayList<Integer>();
            PreparedStatement ps = null;
            ResultSet rs = null;
            try{
        		// The bind order follows the placeholders: the first binds Alert.SOURCE and the
        		// second binds LOGICALGROUP.NAME. Both take the group name.
        		psStmtValues.add(groupName);
        		psStmtValTypes.add(TopoDBUtil.STRING);
        		psStmtValues.add(groupName);
        		psStmtValTypes.add(TopoDBUtil.STRING);
                rs=TopoDBUtil.getInstance().getResultSet(ps, query, psStmtValues, psStmtValTypes);
            	if(rs.next()){
            		alertAndStatusCountList.add(rs.getInt(1));
            		alertAndStatusCountList.add(rs.getInt(2));
            	}
            }catch(Exception e){
            	e.printStackTrace();
            }finally{
            	OpManagerDBUtil.getInstance().closeResultSetAndPreparedStmt(rs, ps);
            }
        return alertAndStatusCountList;
    	
    }
    
    
    public Properties getGroupPropsForSummary(String groupName) {
        Properties prop = new Properties();
        // The type is looked up first only to pick the member table. It is overwritten below by
        // the GROUPTYPE read from the row.
        String groupType = getGroupType(groupName);
        String tableName=getTableNamefromType(groupType);
        // The left join keeps a group with no members in the result. count() on the member column
        // skips the resulting NULL, so an empty group reports DEVICECOUNT 0 rather than 1.
        String query="select LOGICALGROUP.NAME,LOGICALGROUP.GROUPID,LOGICALGROUP.GROUPTYPE,LOGICALGROUP.DESCRIPTION,"
        		+ "ManagedObject.DISPLAYNAME,ManagedObject.STATUS, count("+tableName+".GROUPID) as DEVICECOUNT, "
        		+ "LOGICALGROUP.SYNCSTATUS FROM LOGICALGROUP inner join ManagedObject on ManagedObject.NAME=LOGICALGROUP.NAME "
        		+ "left join "+tableName+" on "+tableName+".GROUPID=LOGICALGROUP.GROUPID where LOGICALGROUP.NAME=? "
        		+ "group by LOGICALGROUP.NAME,LOGICALGROUP.GROUPID,LOGICALGROUP.GROUPTYPE,LOGICALGROUP.DESCRIPTION,"
        		+ "ManagedObject.DISPLAYNAME,ManagedObject.STATUS, LOGICALGROUP.SYNCSTATUS";
                
            ArrayList psStmtValues = new ArrayList();
            ArrayList<Integer> psStmtValTypes = new ArrayList<Integer>();
            PreparedStatement ps = null;
            ResultSet rs = null;
            try{
                psStmtValues.add(groupName);
                psStmtValTypes.add(TopoDBUtil.STRING);
                rs = TopoDBUtil.getInstance().getResultSet(ps, query, psStmtValues, psStmtValTypes);
                if(rs!=null){
            	while(rs.next()) {
                     String id = rs.getString(2);
                     groupType = rs.getString(3);
                     String status=rs.getString(6);
                     prop.put("groupName", rs.getString(1));
                     prop.put("groupID", id);
                     // This capitalises the first letter, e.g. "device" becomes "Device". An empty
                     // type throws, leaving the properties filled so far.
                     String upperGroupType=groupType.substring(0, 1).toUpperCase() + groupType.substring(1);
                     prop.put("groupType", upperGroupType);
                     String desc=rs.getString(4);
                     // A null value, the literal text "NULL" in any case, and an empty string are
                     // all treated as having no description.
                     if((desc !=null) && !(desc.equalsIgnoreCase("NULL")) && !(desc.equalsIgnoreCase(""))){
                    	 prop.put("description", desc);
                     }else{
                    	 prop.put("description", "No Description");
                     }
                     prop.put("groupDisplayName", rs.getString(5));
                     prop.put("status", status);
                     // A status of "7" gets the disabled or unmanaged label depending on
                     // disableGroupStatus. Any other value is turned into a severity name and then
                     // localised.
                     if(status.equals("7")) {
                    	 if(disableGroupStatus)
                    		 prop.put("statusLabel", NmsUtil.GetString("webclient.devices.intftypes.disabled"));
                    	 else 
                    		 prop.put("statusLabel", NmsUtil.GetString("webclient.map.view.unmanaged"));
                     } else{
                     // A non-numeric status throws NumberFormatException, and a null status throws
                     // at the equals above. Either way the outer catch returns the properties
                     // filled so far.
                     prop.put("statusLabel", NmsUtil.GetString(SeverityInfo.getInstance().getName(Integer.parseInt(status))));
                     }
                     // For example, status 3 gives "/images/devices/status3.gif".
                     prop.put("statusImg", "/images/devices/status"+ Integer.parseInt(status) +".gif");
                     int count=rs.getInt(7);
                     switch (groupType) {
             		case "group":
             			prop.setProperty("displayGroupType", NmsUtil.GetString("webclient.audit.logicalgroup"));
             			break;
             		case "device":
             			prop.setProperty("displayGroupType", NmsUtil.GetString("webclient.wf.category.device"));
             			break;
             		case "interface":
             			prop.setProperty("displayGroupType", NmsUtil.GetString("webclient.snapshot.desc.interface"));
             			break;
             		}
                     // For type "device" the key becomes "deviceDevice_Count".
                     prop.put(groupType+upperGroupType+"_Count", String.valueOf(count));
                     prop.put("count", String.valueOf(count));
    		    	 // Interface groups count matched alerts in Java. Other types use the single
    		    	 // count query.
    		    	 if(groupType.equals("interface")){
                         List groupAlertMap = getGroupAlerts(Long.parseLong(id), groupType,groupName);
                     	 prop.put("alertCount", groupAlertMap.size());
                     	 prop.put("statusChangeCount", getGroupMemberStatusCount(groupName,groupType));
    		    	 }
    		    	 else{
    		    		 // The count query always returns one row unless it fails. On failure the
    		    		 // list is empty and alertCount and statusChangeCount are left unset.
    		    		 List alertAndStatusCountList=getGroupAlertCountAndMemberStatusCount(groupName,groupType);
    		    		 if(!alertAndStatusCountList.isEmpty() && alertAndStatusCountList!=null){
    		    			 prop.put("alertCount",alertAndStatusCountList.get(0));
    		    			 prop.put("statusChangeCount", alertAndStatusCountList.get(1));
    		    		 }
    		    	 }
                     // SYNCSTATUS is read only on probe installations; any non-zero value counts
                     // as synced.
                     if(NmsUtil.isOPMProbe_OR_OPMPlusProbe) {
                     	prop.put("isSyncedFromCentral", (0 != rs.getInt(8)));
                     }
                }
              }
                
        }catch(Exception e){
        	e.printStackTrace();
        }finally{
        	OpManagerDBUtil.getInstance().closeResultSetAndPreparedStmt(rs, ps);
        }
        return prop;
    }
    
    /**
     * Method that builds the basic and additional details shown in a group's tooltip
     * @param group the Group Name
     * @return Map holding the "basicDetails" and "moreDetails" maps
     */
    public Map getGroupToolTipInfo(String group){
    	 Map moreDetails = new HashMap<>();
         Map basicDetails = new HashMap<>();
         Map resultSet = new HashMap<>();
         // Keys missing from the summary are copied as null values.
         Properties summaryList  = LogicalGroupUtil.getInstance().getGroupPropsForSummary(group);
         basicDetails.put("groupId", summaryList.get("groupID"));
         basicDetails.put("statusText", summaryList.get("statusLabel"));
         basicDetails.put("status", summaryList.get("status"));
         basicDetails.put("name", summaryList.get("groupName"));
         basicDetails.put("displayName", summaryList.get("groupDisplayName"));
         moreDetails.put("groupType", summaryList.get("displayGroupType"));
         moreDetails.put("count", summaryList.get("count"));
         moreDetails.put("alertCount", summaryList.get("alertCount"));
         // "NA" stays when there is no recent alert. Otherwise the first returned alert replaces
         // it.
         basicDetails.put("alarm", "NA");
         List recentAlrm=APIDBUtil.getInstance().getRecentAlertAndItsNote(group, "Group");
         if(recentAlrm.size()>0){
        	 basicDetails.put("alarm", recentAlrm.get(0));
         }
         resultSet.put("basicDetails", basicDetails);
         resultSet.put("moreDetails", moreDetails);
         return resultSet;
    	
    }
    
    public Properties getGroupPropsForSnapshot(String groupName) {
        Properties prop = new Properties();
        String query="select LOGICALGROUP.NAME,LOGICALGROUP.GROUPID,LOGICALGROUP.GROUPTYPE,LOGICALGROUP.DESCRIPTION,"
        		+ "ManagedObject.DISPLAYNAME, LOGICALGROUP.SYNCSTATUS FROM LOGICALGROUP inner join ManagedObject "
        		+ "on ManagedObject.NAME=LOGICALGROUP.NAME where LOGICALGROUP.NAME=? ";
                
            ArrayList psStmtValues = new ArrayList();
            ArrayList<Integer> psStmtValTypes = new ArrayList<Integer>();
            PreparedStatement ps = null;
            ResultSet rs = null;
            try{
                psStmtValues.add(groupName);
                psStmtValTypes.add(TopoDBUtil.STRING);
                rs = TopoDBUtil.getInstance().getResultSet(ps, query, psStmtValues, psStmtValTypes);
                if(rs!=null){
            	while (rs.next()) {
                    String id = rs.getString(2);
                    String groupType = rs.getString(3);
                    prop.put("groupName", rs.getString(1));
                    prop.put("groupID", id);
                    String upperGroupType=groupType.substring(0, 1).toUpperCase() + groupType.substring(1);
                    prop.put("groupType", upperGroupType);
                    String desc=rs.getString(4);
                    if((desc !=null) && !(desc.equalsIgnoreCase("NULL")) && !(desc.equalsIgnoreCase("")))
                   	 prop.put("description", desc);
                    else
                    prop.put("description", "No Description");
                    prop.put("groupDisplayName", rs.getString(5));
                    if(NmsUtil.isOPMProbe_OR_OPMPlusProbe) {
                    	prop.put("isSyncedFromCentral", (0 != rs.getInt(6)));
                    }
               }
            }
        }catch(Exception e){
        	e.printStackTrace();
        }finally{
        	OpManagerDBUtil.getInstance().closeResultSetAndPreparedStmt(rs, ps);
        }
        return prop;
    }
    
    public List getGroupAlerts(String groupName){
    	Properties prop = getGroupProperties(groupName);
    	// Auto-unboxing throws NullPointerException when "groupId" is absent. "groupType" must be
    	// a String.
    	long groupID = (Long) prop.get("groupId");
    	String groupType = (String)prop.get("groupType");
    	List groupAlertMap =  getGroupAlerts(groupID,groupType,groupName);
    	
    	return groupAlertMap;
    }
    
    public List getGroupAlerts(long groupID, String groupType, String groupName){
    	APIUtil util = APIUtil.getInstance();

    	List groupAlertMap = new ArrayList();
        ArrayList groupMemberMOList = new ArrayList();
        Long userID;
        // The thread's APIThreadLocal must hold Properties with a numeric USERID. A missing or
        // non-numeric value throws out of this method, because this line sits outside the try.
        userID = Long.parseLong(((Properties) APIThreadLocal.get()).getProperty("USERID"));
        String userName = APIUtil.getInstance().getUserNameWithDomainName(userID);
        // Admin NOC users are looked up under "admin" when resolving the APM role.
        String tempName = AppManagerUtil.isAdminNoc(userName) ? "admin" : userName;
        String apmRole = UserCacheUtil.getInstance().getAPMRole(userID, tempName);

        
        groupMemberMOList = groupMemberList(groupID, getTableNamefromType(groupType));
	try {
		// Add the MOIDs of APM monitors attached to the group members
		if (AppManagerUtil.getInstance().isAPMEscalationSupported() && ("ADMIN".equals(apmRole) || "USERS".equals(apmRole) ||"ENTERPRISEADMIN".equals(apmRole))) {
			List<String> apmMonitorsList = new ArrayList<>();
			
			groupMemberMOList.forEach(member->{
				DeviceCache devCache = DeviceCacheHandler.getInstance().getDevice((Long)member);
				
                		if(devCache != null) {
                        apmMonitorsList.addAll(util.getAPMMonitors(devCache.getName()));
                         }
                  
			});
			// APM MOIDs are gathered in a separate list and added only after every lookup
			// succeeds. A failing device or cache lookup therefore leaves the member list with no
			// APM entries at all.
			List<String> apmMOList = new ArrayList<>();
			for (String apm : apmMonitorsList) {
				Long moID = ((APMObject) ITOMCacheUtil.getInstance().get("APMObjectCache", apm)).getMoID();
				apmMOList.add(Long.toString(moID));
			}
			groupMemberMOList.addAll(apmMOList);
		}
	} catch(Exception e) {
		e.printStackTrace();
	}
        // A group with no members returns no alerts, not even alerts raised on the group itself.
        if (!groupMemberMOList.isEmpty()) {
        	if (groupType.equals("device")  || groupType.equals("group")){ 
        		// The extra last slot holds the group's own ID, so alerts raised on the group are
        		// fetched along with its members' alerts. getAlertFromTable writes that slot after
        		// the members.
        		String[] groupMemberMOarray = new String[groupMemberMOList.size()+1];
                getAlertFromTable(groupMemberMOList,groupAlertMap,groupID,groupMemberMOarray,groupType);
        	}
        else if(groupType.equals("interface")){
        		// Interface member alerts are matched by entity name. The group's own alerts are
        		// then fetched by its ID alone. A null list is passed so the one-element array is
        		// used as it stands.
        		getInterfaceAlerts(groupMemberMOIDvsMONameList(groupID, getTableNamefromType(groupType)),groupAlertMap,groupName,groupID);
                  String []groupMemberMOarray= new String[] {String.valueOf(groupID)};
	        	  getAlertFromTable(null,groupAlertMap,groupID,groupMemberMOarray,groupType);
        	}

        }
		return groupAlertMap;
        
	}
    
    public void getInterfaceAlerts(ArrayList groupMemberMOList,List groupAlertMap,String groupName,long groupID){
    	
    	List alertMap = new ArrayList();
    	String queryBuf = new String();
        PreparedStatementWrapper ps = null;
    	// SQL LIKE treats '_' as a single-character wildcard, so these patterns fetch more than
    	// entities beginning with the literal "IF_". The query is also not limited to this group.
    	// The exact per-member matching is done in Java further down.
    	queryBuf ="select MMESSAGE,SEVERITY,MODTIME,ID,ENTITY from Alert where ENTITY like 'IF_%_%' or ENTITY like 'IF-%_Poll'";
    	ResultSet rs = null;
        try {
        	// The prepared statement comes from a shared pool and is handed back in the finally
        	// block.
        	int prepareStmtForGetDevicesID = NmsUtil.relapi.getPreparedStatementID(queryBuf);
            ps = NmsUtil.relapi.fetchPreparedStatement(prepareStmtForGetDevicesID);
            PreparedStatement preparedStmt = ps.getPreparedStatement();
            rs = APIDBUtil.getInstance().getResultSet(preparedStmt);
            if(rs != null){
            	while (rs.next()){
            		Properties prop = new Properties();
    				prop.put("message",rs.getString(1));
    				int status= rs.getInt(2);
    				prop.put("status",status );
    				prop.put("severity",NmsUtil.GetString(SeverityInfo.getInstance().getName(status)));
    				prop.put("severityString","/images/devices/status"+ status +".gif");
    				prop.put("modTime",ReportUtil.getInstance().formatDefaultTime(rs.getLong(3)));
    				// The alert ID is stored as a String under both "entity" and "alarmId".
    				String alarmId=Integer.toString(rs.getInt(4));
    				prop.put("entity",alarmId);
    				prop.put("entityName",rs.getString(5));
    				prop.put("groupType", "interface");
    				prop.put("alarmId",alarmId);
    				alertMap.add(prop);
            		
            	}
            	
            }
            // Match interface alerts to group members by "<name>_Poll" or "IF_..._<moid>" entities
            for(int i=0;i<groupMemberMOList.size();i++){
            	Properties prop = (Properties) groupMemberMOList.get(i);
            	String intfName=(String) prop.get("moName");
            	long moid=(Long) prop.get("moid");
            	for(int j=0;j<alertMap.size();j++){
            		Properties prop1=(Properties)alertMap.get(j);
            		// A null entity throws at startsWith and ends the matching. Alerts already
            		// added to groupAlertMap stay there.
            		String entity=(String)prop1.get("entityName");
            		String temp= "_" + moid;
            		String name=intfName+"_Poll";
            		if(name.equals(entity)){
            			prop1.put("name", intfName);
        				prop1.put("displayName",(String)prop.get("displayName"));
        				groupAlertMap.add(prop1);
            		}
            		else if ((entity.startsWith("IF_"))&&(entity.endsWith(temp))){
        				prop1.put("name", intfName);
        				prop1.put("displayName",(String)prop.get("displayName"));
        				groupAlertMap.add(prop1);
        				
        			}
            	}

            }
            } 
        catch (final Exception e) {
            e.printStackTrace();
        }
			finally {
				try {
					if (rs != null) {
						rs.close();
					}
					NmsUtil.relapi.returnPreparedStatement(ps);
				} catch (final Exception ee) {
					ee.printStackTrace();
				}

        }
    	
    }
    
    public List getAlertFromTable(ArrayList groupMemberMOList,List groupAlertMap,long groupID,String[] groupMemberMOarray,String groupType){
    	
    	// groupType is tested first, so the null list passed for interface groups is never
    	// dereferenced here. For scoped users, only authorised group IDs are kept. Array slots
    	// past the retained entries stay null.
    	if((groupType.equals("group"))&&(UserUtil.getInstance().isDeviceGroupScopedUser(APIUtil.getInstance().getUserId()) || UserUtil.getInstance().isIntfGroupUser(APIUtil.getInstance().getUserId())) ){
    		groupMemberMOList.retainAll(GroupUserUtil.getInstance().getAuthorisedGroupIDs(APIUtil.getInstance().getUserId(),groupType));
			}
    	
    	if(groupMemberMOList!=null && !groupMemberMOList.isEmpty()){
	 for (int i=0; i<groupMemberMOList.size(); i++) {
			groupMemberMOarray[i]=String.valueOf(groupMemberMOList.get(i));
		}
   groupMemberMOarray[groupMemberMOList.size()]=String.valueOf(groupID);
	}
    try{
    	SelectQueryImpl getGroupIdSQI=new SelectQueryImpl(new Table("Alert"));
    	getGroupIdSQI.addSelectColumn(new Column("Alert","*"));
    	getGroupIdSQI.addSelectColumn(new Column("ManagedObject","*"));
    	Join join1=new Join("Alert","ManagedObject",new String[] {"SOURCE"}, new String[] {"NAME"},2);
    	Criteria crit = new Criteria(new Column("ManagedObject","MOID"), groupMemberMOarray, 8);
    	crit = crit.and(new Criteria(new Column("Alert","SEVERITY"), Integer.valueOf(5), 7));
    	// Users who lack complete admin access and are not MSP customer admins get an extra
    	// ALARMCODE condition on "AlarmProfile_*".
    	if(!UserUtil.getInstance().isOPMCompleteAccessAdminUser() && !UserUtil.getInstance().isMSPCustomerAdmin()){
    		crit = crit.and(new Criteria(new Column("Alert","ALARMCODE"),"AlarmProfile_*", 3));
    	}
	    getGroupIdSQI.setCriteria(crit);
	    getGroupIdSQI.addJoin(join1);
	    DataObject addGroupIdDO = DataAccess.get(getGroupIdSQI);
	    Iterator itr = addGroupIdDO.getRows("Alert");
	    while(itr.hasNext()){
	    	Row r = (Row)itr.next();
	    	Properties prop = new Properties();
	    	String name=(String)r.get(("SOURCE"));
	        prop.put("name", name);
	        prop.put("displayName",(String)r.get("DISPLAYNAME"));
	    	prop.put("message",r.get("MMESSAGE"));
	    	prop.put("status",r.get("SEVERITY"));
			prop.put("severity",NmsUtil.GetString(SeverityInfo.getInstance().getName((Integer)r.get("SEVERITY"))));
			prop.put("severityString","/images/devices/status"+ (Integer)r.get("SEVERITY") +".gif");
			prop.put("modTime",ReportUtil.getInstance().formatDefaultTime((Long)r.get("MODTIME")));
			prop.put("entity",r.get("ID"));
			prop.put("alarmId",r.get("ID"));
			prop.put("groupType",groupType);
			String type=groupType;
			// Only "group" keeps its own type. Interface and device groups both label their alerts
			// "device".
			if(type.equalsIgnoreCase("group")){
				prop.put("type", "group");
			}
			else {
				prop.put("type", "device");
			}
			groupAlertMap.add(prop);
			
    	}
    	
    }catch(Exception e){
    	e.printStackTrace();
    }
    return groupAlertMap;
		
    }
    
    public ArrayList groupMemberList(long groupID,String tableName){
    	
    	ArrayList memberList=new ArrayList();
		
    	try{
    		
    		DataObject getGroupDO = getGroupDO(groupID,tableName);
    		if(getGroupDO!=null && !getGroupDO.isEmpty()){
    			Iterator groupRow = getGroupDO.getRows(tableName);
    			while(groupRow.hasNext()){
    	    		Row r1 = (Row)groupRow.next();
    	    		// Going through String.valueOf accepts any numeric MOID column type. The list
    	    		// always holds Long values.
    	    		String deviceId=(String.valueOf(r1.get("MOID")));
    	    		memberList.add(Long.parseLong(deviceId));
    	    			    		
    	    	 }
    		}
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    	
    	return memberList;
    	
    	
    }
    
    
public ArrayList groupMemberMOIDvsMONameList(long groupID,String tableName){
    	
    	ArrayList memberList=new ArrayList();
		
    	try{
    		
    		DataObject getGroupDO = getGroupDO(groupID,tableName);
    		if(getGroupDO!=null && !getGroupDO.isEmpty()){
    			// This reads the ManagedObject rows of the same DataObject, not the member table
    			// rows. The moid is stored as read, and getInterfaceAlerts casts it to Long.
    			Iterator groupRow = getGroupDO.getRows("ManagedObject");
    			while(groupRow.hasNext()){
    	    		Row r1 = (Row)groupRow.next();
    	    		
    	    		Properties prop=new Properties();
    				prop.put("moid",r1.get("MOID"));
    				prop.put("moName",r1.get("NAME"));
    				prop.put("displayName", r1.get("DISPLAYNAME"));
    	    		memberList.add(prop);
    	    			    		
    	    	 }
    		}
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    	
    	return memberList;
    	
    	
    }

public String getMoName(long moid){
	String moName = "";
	try{
		SelectQueryImpl sqi = new SelectQueryImpl(new Table("ManagedObject"));
		sqi.addSelectColumn(new Column("ManagedObject", "*"));
		Criteria crit = new Criteria(new Column("ManagedObject", "MOID"), Long.valueOf(moid), 0);
		sqi.setCriteria(crit);
		DataObject dobj = DataAccess.get(sqi);
		moName = (String) dobj.getFirstValue("ManagedObject", "NAME");
	}catch(Exception e){
		e.printStackTrace();
	}
	// Returns an empty string when the lookup throws.
	return moName;
}

    /**
     * Returns null for a null or empty id list, but an empty map when the query matches nothing or
     * throws, so callers must handle both. Keys are MOIDs and values are the NAME column.
     */
    public HashMap getMoNames(ArrayList moid) {
        HashMap<Long, String> moNamesList = new HashMap<Long, String>();
        try {
            if (moid == null || moid.isEmpty()) {
                return null;
            }
            SelectQueryImpl sqi = new SelectQueryImpl(new Table("ManagedObject"));
            sqi.addSelectColumn(new Column("ManagedObject", "*"));
            // The whole id list goes into one criteria, so a single query runs however many ids
            // are passed.
            Criteria crit = new Criteria(new Column("ManagedObject", "MOID"), moid.toArray(), 8);
            sqi.setCriteria(crit);
            DataObject dobj = DataAccess.get(sqi);
            Iterator iter = dobj.getRows("ManagedObject");
            while (iter.hasNext()) {
                Row row = (Row) iter.next();
                moNamesList.put((Long) row.get("MOID"), (String) row.get("NAME"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return moNamesList;
    }

    public Map getGroupNames(String groupids) {
        // The split runs outside the try, so a null groupids throws NullPointerException to the
        // caller. "1,2," becomes ["1","2"] because trailing empty strings are dropped. The ids are
        // matched against MOID as strings.
        String[] groupID = groupids.split(",");
        Map groupNames = new HashMap();
        try {
            SelectQueryImpl sqi = new SelectQueryImpl(new Table("ManagedObject"));
            sqi.addSelectColumn(new Column("ManagedObject", "*"));
            Criteria crit = new Criteria(new Column("ManagedObject", "MOID"), groupID, 8);
            sqi.setCriteria(crit);
            DataObject dObj = DataAccess.get(sqi);
            if (!dObj.isEmpty()) {
                Iterator itr = dObj.getRows("ManagedObject");
                while (itr.hasNext()) {
                    Row r = (Row) itr.next();
                    String name = (String) r.get("NAME");
                    String displayName = (String) r.get("DISPLAYNAME");
                    // The map is keyed by NAME, not by the ids passed in, so two rows with the
                    // same NAME leave only the later display name.
                    groupNames.put(name, displayName);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return groupNames;
    }

    /**
     * Joins the "key" property of each Properties entry with commas. For example, keys "a" and "b"
     * build ",a,b", which is returned as "a,b". An empty list returns "".
     */
    public String getAllMembersForCriteria(Properties groupProp) {
        List moNamesofElementsinGroups = getMoNamesFromRules(groupProp);
        int elementsSize = moNamesofElementsinGroups.size();
        String members = "";
        for (int i = 0; i < elementsSize; i++) {
            Properties prop = (Properties) moNamesofElementsinGroups.get(i);
            members = members + "," + ((String) prop.get("key"));
        }
        // Drops the leading comma that the loop adds before every entry, including the first.
        if (members != null && !members.equalsIgnoreCase("")) {
            members = members.substring(1);
        }
        return members;
    }

    public ArrayList getGroupDisplayNameList() {
        ArrayList groupNames = new ArrayList();
        try {
            SelectQueryImpl addGroupIdSQI = new SelectQueryImpl(new Table("ManagedObject"));
            addGroupIdSQI.addSelectColumn(new Column("ManagedObject", "*"));
            Criteria crit = new Criteria(new Column("ManagedObject", "TYPE"), "LogicalGroup", 0);
            addGroupIdSQI.setCriteria(crit);
            DataObject addGroupIdDO = DataAccess.get(addGroupIdSQI);
            Iterator groupRow = addGroupIdDO.getRows("ManagedObject");
            while (groupRow.hasNext()) {
                Row r = (Row) groupRow.next();
                // Appending "" turns a null DISPLAYNAME into the text "null" instead of skipping
                // the row.
                groupNames.add(r.get("DISPLAYNAME") + "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return groupNames;
    }

    public ArrayList getDisplayNamebasedTypeList(String groupType) {
        ArrayList displayNameList = new ArrayList();
        try {
            SelectQueryImpl addGroupIdSQI = new SelectQueryImpl(new Table("LOGICALGROUP"));
            addGroupIdSQI.addSelectColumn(new Column("LOGICALGROUP", "*"));
            addGroupIdSQI.addSelectColumn(new Column("ManagedObject", "*"));
            Criteria crit = new Criteria(new Column("LOGICALGROUP", "GROUPTYPE"), groupType, 0);
            // Rows whose GROUPTYPE is "group" are always included, whatever groupType is passed.
            // The same rule holds in the other type-filtered queries here.
            crit = crit.or(new Criteria(new Column("LOGICALGROUP", "GROUPTYPE"), "group", 0));
            addGroupIdSQI.setCriteria(crit);
            addGroupIdSQI.addJoin(new Join("LOGICALGROUP", "ManagedObject", new String[]{"NAME"}, new String[]{"NAME"}, 2));
            DataObject addGroupIdDO = DataAccess.get(addGroupIdSQI);
            Iterator groupRow = addGroupIdDO.getRows("ManagedObject");
            while (groupRow.hasNext()) {
                Row r = (Row) groupRow.next();
                String groupDisplayName = r.get("DISPLAYNAME") + "";
                // On probe editions the display name is rewritten using the LOGICALGROUP row
                // joined to this ManagedObject row. Otherwise the raw DISPLAYNAME is used.
                if(NmsUtil.isOPMProbe_OR_OPMPlusProbe){
                  groupDisplayName = getDisplayNameOfGroupForFilter(groupDisplayName, addGroupIdDO.getRow("LOGICALGROUP", r));
                }
                displayNameList.add(groupDisplayName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return displayNameList;
    }

    public ArrayList getGroupNamesbasedOnType(String groupType) {
        ArrayList groupNames = new ArrayList();
        try {
            SelectQueryImpl addGroupIdSQI = new SelectQueryImpl(new Table("LOGICALGROUP"));
            addGroupIdSQI.addSelectColumn(new Column("LOGICALGROUP", "*"));
            addGroupIdSQI.addSelectColumn(new Column("ManagedObject", "*"));
            Criteria crit = new Criteria(new Column("LOGICALGROUP", "GROUPTYPE"), groupType, 0);
            crit = crit.or(new Criteria(new Column("LOGICALGROUP", "GROUPTYPE"), "group", 0));
            addGroupIdSQI.setCriteria(crit);
            addGroupIdSQI.addJoin(new Join("LOGICALGROUP", "ManagedObject", new String[]{"NAME"}, new String[]{"NAME"}, 2));
            DataObject addGroupIdDO = DataAccess.get(addGroupIdSQI);
            Iterator groupRow = addGroupIdDO.getRows("ManagedObject");
            while (groupRow.hasNext()) {
                Row r = (Row) groupRow.next();
                groupNames.add(r.get("NAME") + "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return groupNames;
    }

    public ArrayList getGroupNamesList() {
        ArrayList groupNames = new ArrayList();
        try {
            SelectQueryImpl addGroupIdSQI = new SelectQueryImpl(new Table("LOGICALGROUP"));
            addGroupIdSQI.addSelectColumn(new Column("LOGICALGROUP", "*"));
            DataObject addGroupIdDO = DataAccess.get(addGroupIdSQI);
            Iterator groupRow = addGroupIdDO.getRows("LOGICALGROUP");
            while (groupRow.hasNext()) {
                Row r = (Row) groupRow.next();
                groupNames.add(r.get("NAME") + "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return groupNames;
    }

    public ArrayList getGroupIDList(String groupType) {
        ArrayList groupIDs = new ArrayList();
        try {
            SelectQueryImpl addGroupIdSQI = new SelectQueryImpl(new Table("LOGICALGROUP"));
            addGroupIdSQI.addSelectColumn(new Column("LOGICALGROUP", "*"));
            Criteria crit = new Criteria(new Column("LOGICALGROUP", "GROUPTYPE"), groupType, 0);
            crit = crit.or(new Criteria(new Column("LOGICALGROUP", "GROUPTYPE"), "group", 0));
            addGroupIdSQI.setCriteria(crit);
            DataObject addGroupIdDO = DataAccess.get(addGroupIdSQI);
            Iterator groupRow = addGroupIdDO.getRows("LOGICALGROUP");
            while (groupRow.hasNext()) {
                Row r = (Row) groupRow.next();
                groupIDs.add(r.getLong("GROUPID"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return groupIDs;
    }

    /**
     * Maps each matching group's MOID to its display name. Matching uses the same
     * groupType-or-"group" rule and the same probe rewrite as getDisplayNamebasedTypeList.
     */
    public HashMap getMoidGroupNamesForWidget(String groupType,String name) {
        HashMap groupNames = new HashMap<Long, String>();
        try {
            SelectQueryImpl addGroupIdSQI = new SelectQueryImpl(new Table("ManagedObject"));
            addGroupIdSQI.addSelectColumn(new Column("ManagedObject", "*"));
            addGroupIdSQI.addSelectColumn(new Column("LOGICALGROUP", "*"));
            addGroupIdSQI.addJoin(new Join("ManagedObject", "LOGICALGROUP", new String[]{"NAME"}, new String[]{"NAME"}, 2));
            Criteria crit = new Criteria(new Column("LOGICALGROUP", "GROUPTYPE"), groupType, 0);
            crit = crit.or(new Criteria(new Column("LOGICALGROUP", "GROUPTYPE"), "group", 0));
            addGroupIdSQI.setCriteria(crit);
            DataObject addGroupIdDO = DataAccess.get(addGroupIdSQI);
            Iterator groupRow = addGroupIdDO.getRows("ManagedObject");
            while (groupRow.hasNext()) {
                Row r = (Row) groupRow.next();
                String groupDisplayName = r.get("DISPLAYNAME") + "";
                if(NmsUtil.isOPMProbe_OR_OPMPlusProbe){
                  groupDisplayName = getDisplayNameOfGroupForFilter(groupDisplayName, addGroupIdDO.getRow("LOGICALGROUP", r));
                }
                groupNames.put(r.get("MOID"), groupDisplayName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return groupNames;
    }

    public HashMap getMoidGroupNames() {
        HashMap groupNames = new HashMap<Long, String>();
        try {
            SelectQueryImpl addGroupIdSQI = new SelectQueryImpl(new Table("ManagedObject"));
            addGroupIdSQI.addSelectColumn(new Column("ManagedObject", "*"));
            Criteria crit = new Criteria(new Column("ManagedObject", "TYPE"), "LogicalGroup", 0);
            addGroupIdSQI.setCriteria(crit);
            DataObject addGroupIdDO = DataAccess.get(addGroupIdSQI);
            Iterator groupRow = addGroupIdDO.getRows("ManagedObject");
            while (groupRow.hasNext()) {
                Row r = (Row) groupRow.next();
                groupNames.put(r.get("MOID"), r.get("DISPLAYNAME") + "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return groupNames;
    }

    public HashMap getGroupandDisplayNames() {
        HashMap groupNames = new HashMap<String, String>();
        try {
            SelectQueryImpl addGroupIdSQI = new SelectQueryImpl(new Table("ManagedObject"));
            addGroupIdSQI.addSelectColumn(new Column("ManagedObject", "*"));
            Criteria crit = new Criteria(new Column("ManagedObject", "TYPE"), "LogicalGroup", 0);
            addGroupIdSQI.setCriteria(crit);
            DataObject addGroupIdDO = DataAccess.get(addGroupIdSQI);
            Iterator groupRow = addGroupIdDO.getRows("ManagedObject");
            while (groupRow.hasNext()) {
                Row r = (Row) groupRow.next();
                groupNames.put(r.get("NAME"), r.get("DISPLAYNAME") + "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return groupNames;
    }

    /**
     * The MSP flag is checked first, so it wins if both edition flags are set. Returns null when
     * neither flag is set.
     */
    public HashMap getCentralVsProbeSyncedGroupNameMap() {
        if (NmsUtil.isMSPEdition) {
            return getLowerCaseGroupNameVsDisplayNameMap();
        } else if (NmsUtil.isOPMProbe_OR_OPMPlusProbe) {
            return LogicalGroupSyncUtil.getInstance().getAllCentralVsProbeGroupNames();
        }
        return null;
    }

    private HashMap getLowerCaseGroupNameVsDisplayNameMap() {
        HashMap groupMONameVsDisplayMap = new HashMap();
        try {
            SelectQueryImpl groupSQI = new SelectQueryImpl(new Table("LOGICALGROUP"));
            groupSQI.addSelectColumn(new Column("ManagedObject", "*"));
            groupSQI.addSelectColumn(new Column("LOGICALGROUP", "*"));
            groupSQI.addJoin(new Join("LOGICALGROUP", "ManagedObject", new String[]{"NAME"}, new String[]{"NAME"}, 2));
            DataObject getGroupMONameDO = DataAccess.get(groupSQI);
            Iterator groupRow = getGroupMONameDO.getRows("ManagedObject");
            while (groupRow.hasNext()) {
                Row r = (Row) groupRow.next();
                // Keys are lower-cased display names and values are NAME. Display names that
                // differ only by case, such as "Core" and "CORE", share the key "core", and the
                // later row wins.
                groupMONameVsDisplayMap.put((r.get("DISPLAYNAME") + "").toLowerCase(), r.get("NAME") + "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return groupMONameVsDisplayMap;
    }

    public HashMap getGroupNamesForFilters(String groupType) {
        HashMap groupNames = new HashMap();
        try {
            SelectQueryImpl addGroupIdSQI = new SelectQueryImpl(new Table("LOGICALGROUP"));
            addGroupIdSQI.addSelectColumn(new Column("ManagedObject", "*"));
            addGroupIdSQI.addSelectColumn(new Column("LOGICALGROUP", "*"));
            addGroupIdSQI.addJoin(new Join("LOGICALGROUP", "ManagedObject", new String[]{"NAME"}, new String[]{"NAME"}, 2));
            Criteria crit = new Criteria(new Column("LOGICALGROUP", "GROUPTYPE"), groupType, 0);
            crit = crit.or(new Criteria(new Column("LOGICALGROUP", "GROUPTYPE"), "group", 0));
            addGroupIdSQI.setCriteria(crit);
            DataObject addGroupIdDO = DataAccess.get(addGroupIdSQI);
            Iterator groupRow = addGroupIdDO.getRows("ManagedObject");
            while (groupRow.hasNext()) {
                Row r = (Row) groupRow.next();
                String groupDisplayName = r.get("DISPLAYNAME") + "";
                if(NmsUtil.isOPMProbe_OR_OPMPlusProbe){
                  groupDisplayName = getDisplayNameOfGroupForFilter(groupDisplayName, addGroupIdDO.getRow("LOGICALGROUP", r));
                }
                // The "group_" prefix keys entries by MOID, so MOID 42 becomes "group_42".
                groupNames.put("group_" + r.get("MOID"), groupDisplayName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return groupNames;
    }

    public DataObject getDevicesDO(long groupID) {
        // Starts as an empty writable object, so callers get a non-null result even when the query
        // throws. It is replaced only when the query succeeds.
        DataObject addGroupIdDO = new WritableDataObject();
        try {
            SelectQueryImpl addGroupIdSQI = new SelectQueryImpl(new Table("LOGICALGROUPTODEVICE"));
            addGroupIdSQI.addSelectColumn(new Column("ManagedObject", "*"));
            addGroupIdSQI.addSelectColumn(new Column("LOGICALGROUPTODEVICE", "*"));
            Criteria crit = new Criteria(new Column("LOGICALGROUPTODEVICE", "GROUPID"), Long.valueOf(groupID), 0);
            addGroupIdSQI.setCriteria(crit);
            addGroupIdSQI.addJoin(new Join("LOGICALGROUPTODEVICE", "ManagedObject", new String[]{"MOID"}, new String[]{"MOID"}, 1));
            addGroupIdDO = DataAccess.get(addGroupIdSQI);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return addGroupIdDO;
    }

    public DataObject getMultipleGroupsDevicesDO(String[] groupID) {
        DataObject addGroupIdDO = new WritableDataObject();
        try {
            SelectQueryImpl addGroupIdSQI = new SelectQueryImpl(new Table("LOGICALGROUPTODEVICE"));
            addGroupIdSQI.addSelectColumn(new Column("ManagedObject", "*"));
            addGroupIdSQI.addSelectColumn(new Column("LOGICALGROUPTODEVICE", "*"));
            // The ids stay strings from the caller and are matched against GROUPID in one query.
            Criteria crit = new Criteria(new Column("LOGICALGROUPTODEVICE", "GROUPID"), groupID, 8);
            addGroupIdSQI.setCriteria(crit);
            addGroupIdSQI.addJoin(new Join("LOGICALGROUPTODEVICE", "ManagedObject", new String[]{"MOID"}, new String[]{"MOID"}, 1));
            addGroupIdDO = DataAccess.get(addGroupIdSQI);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return addGroupIdDO;
    }

    public ArrayList getDevices(long groupID) {
        ArrayList deviceList = new ArrayList();
        try {
            DataObject addGroupIdDO = getDevicesDO(groupID);
            Iterator groupRow = addGroupIdDO.getRows("LOGICALGROUPTODEVICE");
            while (groupRow.hasNext()) {
                Row r = (Row) groupRow.next();
                // MOIDs are returned as strings, so 1001L becomes "1001". A null MOID would become
                // "null".
                deviceList.add(r.get("MOID") + "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return deviceList;
    }

    public Vector getDeviceNames(String groupName) {
        // The group name is resolved to an id first, and the devices are then looked up by that
        // id.
        long groupID = getGroupId(groupName);
        Vector deviceNames = new Vector();
        try {
            DataObject addGroupIdDO = getDevicesDO(groupID);
            Iterator groupRow = addGroupIdDO.getRows("ManagedObject");
            while (groupRow.hasNext()) {
                Row r = (Row) groupRow.next();
                deviceNames.add(r.get("NAME") + "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return deviceNames;
    }

    public Vector getDeviceNamesFromMultipleGroups(String groupids) {
        // Same splitting as getGroupNames: a null groupids throws before the try, and trailing
        // empty ids are dropped.
        String[] groupID = groupids.split(",");
        Vector deviceNames = new Vector();
        try {
            DataObject addGroupIdDO = getMultipleGroupsDevicesDO(groupID);
            Iterator groupRow = addGroupIdDO.getRows("ManagedObject");
            while (groupRow.hasNext()) {
                Row r = (Row) groupRow.next();
                deviceNames.add(r.get("NAME") + "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return deviceNames;
    }

    public DataObject getInterfaceDO(long groupID) {
        DataObject addGroupIdDO = new WritableDataObject();
        try {
            SelectQueryImpl addGroupIdSQI = new SelectQueryImpl(new Table("LOGICALGROUPTOINTERFACE"));
            addGroupIdSQI.addSelectColumn(new Column("ManagedObject", "*"));
            addGroupIdSQI.addSelectColumn(new Column("LOGICALGROUPTOINTERFACE", "*"));
            Criteria crit = new Criteria(new Column("LOGICALGROUPTOINTERFACE", "GROUPID"), Long.valueOf(groupID), 0);
            addGroupIdSQI.setCriteria(crit);
            addGroupIdSQI.addJoin(new Join("LOGICALGROUPTOINTERFACE", "ManagedObject", new String[]{"MOID"}, new String[]{"MOID"}, 1));
            addGroupIdDO = DataAccess.get(addGroupIdSQI);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return addGroupIdDO;
    }

    public Vector getInterfaceNames(String groupName) {
        long groupID = getGroupId(groupName);
        Vector interfaceNames = new Vector();
        try {
            DataObject addGroupIdDO = getInterfaceDO(groupID);
            if (addGroupIdDO != null && !addGroupIdDO.isEmpty()) {
                Iterator groupRow = addGroupIdDO.getRows("ManagedObject");
                while (groupRow.hasNext()) {
                    Row r = (Row) groupRow.next();
                    interfaceNames.add(r.get("NAME") + "");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return interfaceNames;
    }

    public boolean getIsEnabled(String groupName) {
        // Defaults to true, so a group with no LOGICALGROUP row, or a failed query, reads as
        // enabled. If ISENABLED is null, the unboxing throws before the assignment, the exception
        // is caught, and true is returned. If more than one row matches the name, only the first
        // value is read.
        boolean isEnable = true;
        try {
            Criteria crit = new Criteria(new Column("LOGICALGROUP", "NAME"), groupName, 0);
            SelectQueryImpl getStatusSQI = new SelectQueryImpl(new Table("LOGICALGROUP"));
            getStatusSQI.addSelectColumn(new Column("LOGICALGROUP", "*"));
            getStatusSQI.setCriteria(crit);
            DataObject getStatusDO = DataAccess.get(getStatusSQI);
            if (getStatusDO != null && !getStatusDO.isEmpty()) {
                isEnable = (Boolean) getStatusDO.getFirstValue("LOGICALGROUP", "ISENABLED");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isEnable;
    }

    /**
     * Inserts one mapping row without checking whether the pair already exists. Any exception from
     * the insert is printed and not rethrown, so the caller cannot tell whether the row was added.
     */
    public void adddeviceToMapTable(long moid, long groupID) {
        try {
            DataObject addGroupDO = new WritableDataObject();
            Row addGroupRow1 = new Row("LOGICALGROUPTODEVICE");
            addGroupRow1.set("GROUPID", Long.valueOf(groupID));
            addGroupRow1.set("MOID", Long.valueOf(moid));
            addGroupDO.addRow(addGroupRow1);
            DataAccess.add(addGroupDO);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same contract as adddeviceToMapTable, but writes to the interface mapping table.
     */
    public void addInterfaceToMapTable(long moid, long groupID) {
        try {
            DataObject addGroupDO = new WritableDataObject();
            Row addGroupRow1 = new Row("LOGICALGROUPTOINTERFACE");
            addGroupRow1.set("GROUPID", Long.valueOf(groupID));
            addGroupRow1.set("MOID", Long.valueOf(moid));
            addGroupDO.addRow(addGroupRow1);
            DataAccess.add(addGroupDO);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Joins the interface MOIDs of every named group into one comma-separated string, optionally
     * filtered by interface media type. Returns an empty string when nothing matches or the query
     * fails; errors are only printed.
     */
    public String getInterfaceMoid(final String groupName, final long typeId) {
        final String[] groupNameArr = groupName.split(",");
        final long[] groupIDArr = new long[groupNameArr.length];
        String param = "";
        // split always yields at least one element, so at least one placeholder is built and
        // trimming the trailing comma below is safe. For "A,B" the list is "?,?," and becomes
        // "?,?".
        for (int i = 0; i < groupNameArr.length; ++i) {
            final long groupID = this.getGroupId(groupNameArr[i]);
            groupIDArr[i] = groupID;
            param += "?,";
        }
        String query = "select LOGICALGROUPTOINTERFACE.MOID from ManagedObject inner join LOGICALGROUPTOINTERFACE on LOGICALGROUPTOINTERFACE.MOID=ManagedObject.MOID inner join SnmpInterface on ManagedObject.NAME=SnmpInterface.NAME where LOGICALGROUPTOINTERFACE.GROUPID IN ( ";
        query = query + param.substring(0, param.length() - 1) + ")";
        // A typeId of -1 means no media filter. Any other value adds one more placeholder after
        // the group IDs.
        if (typeId != -1L) {
            query += " and SnmpInterface.PHYSMEDIA=?";
        }
        int index = 1;
        String moid = "";
        int prepareStmtForGetDevicesID = -1;
        PreparedStatementWrapper ps = null;
        prepareStmtForGetDevicesID = NmsUtil.relapi.getPreparedStatementID(query);
        ps = NmsUtil.relapi.fetchPreparedStatement(prepareStmtForGetDevicesID);
        ResultSet rs = null;
        try {
            final PreparedStatement preparedStmt = ps.getPreparedStatement();
            // Group IDs bind to positions 1..n in input order, and typeId binds to n+1. With two
            // groups, typeId goes to position 3.
            for (final long groupID : groupIDArr) {
                preparedStmt.setLong(index++, groupID);
            }
            if (typeId != -1L) {
                preparedStmt.setLong(index, typeId);
            }
            rs = APIDBUtil.getInstance().getResultSet(preparedStmt);
            if (rs != null) {
                while (rs.next()) {
                    // Each MOID gets a leading comma, so the rows 12 and 15 build ",12,15". The
                    // first character is removed after the loop.
                    moid = moid + "," + rs.getString(1);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
                // The wrapper is handed back in finally, so it returns to the relapi pool even
                // when binding or reading fails.
                NmsUtil.relapi.returnPreparedStatement(ps);
            } catch (Exception ee) {
                ee.printStackTrace();
            }
        }
        if (!moid.equals("")) {
            moid = moid.substring(1);
        }
        return moid;
    }

    /**
     * Lists groups with their device, interface and sub-group counts. The LEFT JOINs keep groups
     * with no members; their counts come back as SQL NULL.
     */
    public ArrayList getInventoryViewOfGroups(final String severity, final String groupType) {
        ArrayList groupsList = new ArrayList();
        PreparedStatement preparedStatement = null;
        try {
            String query = "SELECT LG.GROUPID AS ID,MO.NAME AS GROUPNAME,*FROM LOGICALGROUP LG INNER JOIN ManagedObject MO ON LG.NAME=MO.NAME LEFT JOIN ((Select GROUPID,count(MOID) AS DeviceCount FROM LOGICALGROUPTODEVICE LGT group by GROUPID)) AS DeviceTable ON DeviceTable.GROUPID=LG.GROUPID LEFT JOIN ((Select GROUPID,count(MOID) AS IntfCount FROM LOGICALGROUPTOINTERFACE LGT group by GROUPID)) AS IntfTable ON IntfTable.GROUPID=LG.GROUPID LEFT JOIN ((SELECT GROUPID,count(MOID) AS SubGroupcount FROM LOGICALGROUPTOSUBGROUP LGT group by GROUPID)) AS SubGroupTable ON SubGroupTable.GROUPID=LG.GROUPID ";
            if (severity != null && !severity.equals("")) {
                query += " WHERE MO.STATUS = ?";
            }
            if (groupType != null && !groupType.equals("")) {
                query += " WHERE GROUPTYPE = ?";
            }
            preparedStatement = ConnectionPool.getInstance().getPreparedStatement(query);
            if (severity != null && !severity.equals("")) {
                // severity must be an integer string, or parseInt throws and the empty list is
                // returned.
                preparedStatement.setInt(1, Integer.parseInt(severity));
            }
            if (groupType != null && !groupType.equals("")) {
                preparedStatement.setString(1, groupType);
            }
            groupsList = this.getAllGroups(preparedStatement);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return groupsList;
    }

    /**
     * Returns one Properties per custom field of the given object type, holding ruleKey, ruleName,
     * datatype and, for non-numeric fields, fieldLength. Errors yield an empty list.
     */
    public ArrayList getColumnNameCFs(final int objectType) throws Exception {
        final ArrayList tempList = new ArrayList();
        try {
            final SelectQueryImpl sqi = new SelectQueryImpl(new Table("CustomFieldsDefinition"));
            sqi.addSelectColumn(new Column("CustomFieldsDefinition", "*"));
            sqi.addSelectColumn(new Column("FieldsMetaData", "*"));
            sqi.addSelectColumn(new Column("RelationshipTable", "*"));
            final Criteria crit = new Criteria(new Column("CustomFieldsDefinition", "OBJECTTYPE"), Integer.valueOf(objectType), 0);
            sqi.setCriteria(crit);
            sqi.addJoin(new Join("CustomFieldsDefinition", "RelationshipTable", new String[] { "CUSTOMFIELDID" }, new String[] { "CUSTOMFIELDID" }, 1));
            sqi.addJoin(new Join("RelationshipTable", "FieldsMetaData", new String[] { "ID" }, new String[] { "ID" }, 1));
            final DataObject dobj = DataAccess.get(sqi);
            if (!dobj.isEmpty()) {
                final Iterator groupRow = dobj.getRows("RelationshipTable");
                while (groupRow.hasNext()) {
                    final Properties prop = new Properties();
                    final Row r = (Row) groupRow.next();
                    final Row field = dobj.getRow("FieldsMetaData", r);
                    prop.put("ruleKey", String.valueOf(field.get("ALIASNAME")));
                    final Row alias = dobj.getRow("CustomFieldsDefinition", r);
                    prop.put("ruleName", NmsUtil.GetString((String) alias.get("FIELDNAME")));
                    final String datatype = (String) alias.get("DATATYPE");
                    prop.put("datatype", datatype);
                    if (!"numeric".equalsIgnoreCase(datatype)) {
                        // fieldLength is stored as an Integer, so callers must read it with get,
                        // because Properties.getProperty returns null for non-String values.
                        // Numeric fields carry no fieldLength entry.
                        final int fieldLength = alias.getInt("FIELDLENGTH");
                        prop.put("fieldLength", fieldLength);
                    }
                    tempList.add(prop);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tempList;
    }

    public ArrayList getGroupMembersNameVsDisplayName(final long groupID, final String groupType) {
        final String tableName = this.getTableNamefromType(groupType);
        final ArrayList memberList = new ArrayList();
        try {
            if (groupType.equals("interface")) {
                // The inner join on IpAddress leaves out interfaces that have no IpAddress row.
                final String query = "select mo.NAME,DISPLAYNAME,PARENTNODE from ManagedObject mo inner join IpAddress on IpAddress.NAME=mo.NAME inner join LOGICALGROUPTOINTERFACE ON LOGICALGROUPTOINTERFACE.MOID=mo.MOID where LOGICALGROUPTOINTERFACE.GROUPID=?";
                int prepareStmtForGetDevicesID = -1;
                PreparedStatementWrapper ps = null;
                prepareStmtForGetDevicesID = NmsUtil.relapi.getPreparedStatementID(query);
                ps = NmsUtil.relapi.fetchPreparedStatement(prepareStmtForGetDevicesID);
                ResultSet rs = null;
                try {
                    final PreparedStatement preparedStmt = ps.getPreparedStatement();
                    preparedStmt.setLong(1, groupID);
                    rs = APIDBUtil.getInstance().getResultSet(preparedStmt);
                    if (rs != null) {
                        while (rs.next()) {
                            final Properties prop = new Properties();
                            prop.put("key", rs.getString(1));
                            prop.put("value", rs.getString(2));
                            // Only interface members carry deviceName, taken from PARENTNODE.
                            // Other group types give just key and value.
                            prop.put("deviceName", rs.getString(3));
                            memberList.add(prop);
                        }
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                } finally {
                    try {
                        if (rs != null) {
                            rs.close();
                        }
                        NmsUtil.relapi.returnPreparedStatement(ps);
                    } catch (Exception ee) {
                        ee.printStackTrace();
                    }
                }
            } else {
                final SelectQueryImpl addGroupIdSQI = new SelectQueryImpl(new Table("ManagedObject"));
                addGroupIdSQI.addSelectColumn(new Column(tableName, "*"));
                addGroupIdSQI.addSelectColumn(new Column("ManagedObject", "*"));
                addGroupIdSQI.addJoin(new Join("ManagedObject", tableName, new String[] { "MOID" }, new String[] { "MOID" }, 2));
                final Criteria crit = new Criteria(new Column(tableName, "GROUPID"), Long.valueOf(groupID), 0);
                addGroupIdSQI.setCriteria(crit);
                final DataObject addGroupIdDO = DataAccess.get(addGroupIdSQI);
                final Iterator groupRow = addGroupIdDO.getRows("ManagedObject");
                while (groupRow.hasNext()) {
                    final Row r = (Row) groupRow.next();
                    final Properties prop = new Properties();
                    prop.put("key", String.valueOf(r.get("NAME")));
                    prop.put("value", String.valueOf(r.get("DISPLAYNAME")));
                    memberList.add(prop);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return memberList;
    }

    /**
     * Members to alert are linked by MEMBERID to ManagedObject.MOID. On failure the list is
     * returned empty rather than null.
     */
    public ArrayList getStatusNotificationMemberList(final String groupName) {
        final ArrayList statusNotificationMOList = new ArrayList();
        try {
            final SelectQueryImpl getGroupSQI = new SelectQueryImpl(new Table("LOGICALGROUPMEMBERTOALERT"));
            getGroupSQI.addSelectColumn(new Column("LOGICALGROUPMEMBERTOALERT", "*"));
            getGroupSQI.addSelectColumn(new Column("ManagedObject", "*"));
            final Criteria crit = new Criteria(new Column("LOGICALGROUPMEMBERTOALERT", "GROUPID"), Long.valueOf(this.getGroupId(groupName)), 0);
            getGroupSQI.setCriteria(crit);
            getGroupSQI.addJoin(new Join("LOGICALGROUPMEMBERTOALERT", "ManagedObject", new String[] { "MEMBERID" }, new String[] { "MOID" }, 2));
            final DataObject addGroupIdDO = DataAccess.get(getGroupSQI);
            final Iterator groupRow = addGroupIdDO.getRows("ManagedObject");
            while (groupRow.hasNext()) {
                final Row r = (Row) groupRow.next();
                final Properties prop = new Properties();
                prop.put("key", String.valueOf(r.get("NAME")));
                prop.put("value", String.valueOf(r.get("DISPLAYNAME")));
                statusNotificationMOList.add(prop);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return statusNotificationMOList;
    }

    /**
     * Loads the rule set named like the group, with its standard and custom-field rules, operators
     * and field metadata. On failure it returns an empty WritableDataObject, never null, so
     * callers can test isEmpty.
     */
    public DataObject getRulesDO(final String groupName) {
        DataObject addGroupIdDO = new WritableDataObject();
        try {
            final SelectQueryImpl addGroupIdSQI = new SelectQueryImpl(new Table("RULESET"));
            addGroupIdSQI.addSelectColumn(new Column("RULESET", "*"));
            addGroupIdSQI.addSelectColumn(new Column("RULEDEFINITION", "*"));
            addGroupIdSQI.addSelectColumn(new Column("RULESETREPRESENTATION", "*"));
            addGroupIdSQI.addSelectColumn(new Column("OPERATORS", "*"));
            addGroupIdSQI.addSelectColumn(new Column("CUSTOMFIELDRULEDEFINITION", "*"));
            addGroupIdSQI.addSelectColumn(new Column("RULESETVSCUSTOMFIELDS", "*"));
            addGroupIdSQI.addSelectColumn(new Column("RULEKEYS", "*"));
            addGroupIdSQI.addSelectColumn(new Column("CUSTOMOPERATORS", "*"));
            addGroupIdSQI.addSelectColumn(new Column("CustomFieldsDefinition", "*"));
            addGroupIdSQI.addSelectColumn(new Column("FieldsMetaData", "*"));
            addGroupIdSQI.addSelectColumn(new Column("RelationshipTable", "*"));
            final Criteria crit = new Criteria(new Column("RULESET", "NAME"), groupName, 0);
            addGroupIdSQI.setCriteria(crit);
            addGroupIdSQI.addJoin(new Join("RULESET", "RULESETREPRESENTATION", new String[] { "SETID" }, new String[] { "SETID" }, 1));
            addGroupIdSQI.addJoin(new Join("RULESET", "RULESETVSRULES", new String[] { "SETID" }, new String[] { "SETID" }, 1));
            addGroupIdSQI.addJoin(new Join("RULESETVSRULES", "RULEDEFINITION", new String[] { "RULEID" }, new String[] { "RULEID" }, 1));
            addGroupIdSQI.addJoin(new Join("RULEDEFINITION", "OPERATORS", new String[] { "OPERATORID" }, new String[] { "OPERATORID" }, 1));
            addGroupIdSQI.addJoin(new Join("RULEDEFINITION", "RULEKEYS", new String[] { "RULEKEYID" }, new String[] { "RULEKEYID" }, 1));
            addGroupIdSQI.addJoin(new Join("RULESET", "RULESETVSCUSTOMFIELDS", new String[] { "SETID" }, new String[] { "SETID" }, 1));
            addGroupIdSQI.addJoin(new Join("RULESETVSCUSTOMFIELDS", "CUSTOMFIELDRULEDEFINITION", new String[] { "RULEID" }, new String[] { "RULEID" }, 1));
            // This join matches on two columns: RULEKEYID to CUSTOMFIELDID and RTID to OBJECTTYPE.
            // A custom field therefore resolves only when both agree.
            addGroupIdSQI.addJoin(new Join("CUSTOMFIELDRULEDEFINITION", "CustomFieldsDefinition", new String[] { "RULEKEYID", "RTID" }, new String[] { "CUSTOMFIELDID", "OBJECTTYPE" }, 1));
            addGroupIdSQI.addJoin(new Join("CustomFieldsDefinition", "RelationshipTable", new String[] { "CUSTOMFIELDID" }, new String[] { "CUSTOMFIELDID" }, 1));
            addGroupIdSQI.addJoin(new Join("RelationshipTable", "FieldsMetaData", new String[] { "ID" }, new String[] { "ID" }, 1));
            // OPERATORS is joined a second time under the alias CUSTOMOPERATORS. Operators of
            // custom-field rules then stay separate from those reached through RULEDEFINITION.
            addGroupIdSQI.addJoin(new Join(new Table("CUSTOMFIELDRULEDEFINITION"), new Table("OPERATORS", "CUSTOMOPERATORS"), new String[] { "OPERATORID" }, new String[] { "OPERATORID" }, 1));
            addGroupIdDO = DataAccess.get(addGroupIdSQI);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return addGroupIdDO;
    }

    /**
     * Returns an empty map when the group has no rule set. getGroupEditProps relies on this to
     * choose the selection method.
     */
    public Map getGroupRulesEditProps(final String groupName) throws Exception {
        final Map toRet = new HashMap();
        final DataObject dObj = this.getRulesDO(groupName);
        final ArrayList tempList = new ArrayList();
        if (dObj != null && !dObj.isEmpty()) {
            // The cast picks String.valueOf(Object), so a missing value becomes "null". Only the
            // value 1 maps to "and"; anything else, including "null", maps to "or".
            String ruleLogic = String.valueOf((Integer) dObj.getFirstValue("RULESETREPRESENTATION", "REPRESENTATION"));
            if (ruleLogic.equalsIgnoreCase("1")) {
                ruleLogic = "and";
            } else {
                ruleLogic = "or";
            }
            toRet.put("RuleLogic", ruleLogic);
            Iterator typeIter = dObj.getRows("RULEDEFINITION");
            while (typeIter.hasNext()) {
                final Row typeRow = (Row) typeIter.next();
                final String ruleValue = (String) typeRow.get("RULEVALUE");
                final String ruleID = String.valueOf(typeRow.get("RULEID"));
                Iterator opItr = dObj.getRows("OPERATORS", typeRow);
                final Properties prop = new Properties();
                // Only the first operator row is used. If none exists, the operator keys are left
                // out of the properties.
                if (opItr.hasNext()) {
                    final Row opRow = (Row) opItr.next();
                    final String operatorId = String.valueOf(opRow.get("OPERATORID"));
                    final String operator = NmsUtil.GetString((String) opRow.get("OPERATOR"));
                    prop.setProperty("operatorId", operatorId);
                    prop.setProperty("operator", operator);
                }
                final Iterator keyItr = dObj.getRows("RULEKEYS", typeRow);
                // A standard rule with no RULEKEYS row is dropped from the result entirely, even
                // when it has an operator.
                if (keyItr.hasNext()) {
                    final Row keyRow = (Row) keyItr.next();
                    final String keyId = String.valueOf(keyRow.get("RULEKEYID"));
                    final String keyTypeId = String.valueOf(keyRow.get("RULEKEYTYPEID"));
                    final String displayName = (String) keyRow.get("DISPLAYNAME");
                    // The rule key combines the key ID and the key type ID with an underscore,
                    // e.g. 12 and 3 give "12_3".
                    prop.setProperty("ruleKey", keyId + "_" + keyTypeId);
                    prop.setProperty("ruleName", NmsUtil.GetString(displayName));
                    prop.setProperty("ruleValue", ruleValue);
                    if (keyId.equals("504") || keyId.equals("505") || keyId.equals("102")) {
                        if (keyId.equals("504")) {
                            // Only "1" and "2" are matched. Every other value, including null-free
                            // unknowns, is shown as "Testing".
                            final String key = ruleValue.equals("1") ? "Up" : (ruleValue.equals("2") ? "Down" : "Testing");
                            prop.setProperty("ruleValueKey", key);
                        }
                        if (keyId.equals("505")) {
                            // Values "1" to "6" map to named states. Any other value falls through
                            // to "Lower Layer Down".
                            final String key = ruleValue.equals("1") ? "Up" : (ruleValue.equals("2") ? "Down" : (ruleValue.equals("3") ? "Testing" : (ruleValue.equals("4") ? "Unknown" : (ruleValue.equals("5") ? "Dormant" : (ruleValue.equals("6") ? "Not Present" : "Lower Layer Down")))));
                            prop.setProperty("ruleValueKey", key);
                        }
                        if (keyId.equals("102")) {
                            prop.setProperty("ruleValueKey", NmsUtil.GetString(ruleValue));
                        }
                    }
                    prop.setProperty("ruleID", ruleID);
                    tempList.add(prop);
                }
            }
            Iterator itr = dObj.getRows("CUSTOMFIELDRULEDEFINITION");
            while (itr.hasNext()) {
                final Row typeRow = (Row) itr.next();
                final String ruleValue = (String) typeRow.get("RULEVALUE");
                final String ruleID = String.valueOf(typeRow.get("RULEID"));
                final Iterator opItr = dObj.getRows("CUSTOMOPERATORS", typeRow);
                final Properties prop = new Properties();
                if (opItr.hasNext()) {
                    final Row opRow = (Row) opItr.next();
                    final String operatorId = String.valueOf(opRow.get("OPERATORID"));
                    final String operator = NmsUtil.GetString((String) opRow.get("OPERATOR"));
                    prop.setProperty("operatorId", operatorId);
                    prop.setProperty("operator", operator);
                }
                final Iterator keyItr = dObj.getRows("CustomFieldsDefinition", typeRow);
                // A custom-field rule without a matching CustomFieldsDefinition row is skipped.
                // Its key comes from getCustomKey, not from the key ID plus type.
                if (keyItr.hasNext()) {
                    final Row keyRow = (Row) keyItr.next();
                    final String keyId = this.getCustomKey(dObj, keyRow);
                    final String keyTypeId = String.valueOf(keyRow.get("OBJECTTYPE"));
                    final String displayName = (String) keyRow.get("FIELDNAME");
                    prop.setProperty("ruleKey", keyId);
                    prop.setProperty("ruleName", NmsUtil.GetString(displayName));
                    prop.setProperty("ruleValue", ruleValue);
                    prop.setProperty("ruleID", ruleID);
                    tempList.add(prop);
                }
            }
            // tempList is never null here, so RULETYPES is always present whenever a rule set was
            // found.
            if (tempList != null) {
                toRet.put("RULETYPES", tempList);
            }
        }
        return toRet;
    }

    public Map getGroupEditProps(final String groupName, final String selCustomerID) {
        HashMap groupEditProps = new HashMap();
        final Map updateDetails = new HashMap();
        try {
            groupEditProps = this.getGroupEditDetails(groupName);
            final List statusNotificationMOList = this.getStatusNotificationMemberList(groupName);
            if (statusNotificationMOList != null && !statusNotificationMOList.isEmpty()) {
                groupEditProps.put("alertMembers", statusNotificationMOList);
            }
            // groupID must be stored as a String in the edit details. If it is absent or not
            // numeric, parseLong throws, and the catch below returns without GroupDetails.
            final long groupId = Long.parseLong((String) groupEditProps.get("groupID"));
            final String groupType = (String) groupEditProps.get("groupType");
            final List groupMembersMOList = this.getGroupMembersNameVsDisplayName(groupId, groupType);
            if (!groupMembersMOList.isEmpty()) {
                groupEditProps.put("selectedMembers", groupMembersMOList);
            }
            final Map ruleMap = this.getGroupRulesEditProps(groupName);
            // selectionMethod is "1" when no rule set exists and "2" otherwise. Rule details are
            // added only in the second case.
            if (ruleMap.isEmpty()) {
                groupEditProps.put("selectionMethod", "1");
            } else {
                groupEditProps.put("selectionMethod", "2");
                updateDetails.put("ruleDetails", ruleMap);
            }
            // Customer and probe are looked up only on MSP central, and only when the caller
            // passes "-1" as the selected customer.
            if (NmsUtil.isMSPCentral && "-1".equals(selCustomerID)) {
                updateDetails.put("customerID", CustomerHandler.getInstance().getSelectedCustomer(groupName));
                updateDetails.put("probeId", CustomerHandler.getInstance().getSelProbeForCustomer(groupName));
            }
            // GroupDetails is added last, so any earlier exception leaves it out of the returned
            // map.
            updateDetails.put("GroupDetails", groupEditProps);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return updateDetails;
    }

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

    private DataObject getManualGroupNamesDO(String groupType, Object[] groupNames)throws DataAccessException
    {
       SelectQueryImpl newgetGroupDO=new SelectQueryImpl(new Table("LOGICALGROUP"));
       newgetGroupDO.addSelectColumn(new Column("LOGICALGROUP", "*"));
       newgetGroupDO.addSelectColumn(new Column("ManagedObject", "*"));
       newgetGroupDO.addJoin(new Join("LOGICALGROUP","ManagedObject",new String[]{"GROUPID"},new String[]{"MOID"}, 2));
       Criteria crit=new Criteria(new Column("LOGICALGROUP","NAME"),groupNames,9).and(new Criteria(new Column("LOGICALGROUP", "GROUPTYPE"),groupType,0));
       // On probe installations, only groups whose SYNCSTATUS is 0 are returned.
       if(NmsUtil.isOPMProbe_OR_OPMPlusProbe) {
           crit=crit.and(new Criteria(new Column("LOGICALGROUP", "SYNCSTATUS"),0,0));
       }
       newgetGroupDO.setCriteria(crit);
       return DataAccess.get(newgetGroupDO);
    }
    
    
    
    /**
     * This never returns null. On failure it returns an empty list.
     */
    public ArrayList getAllLogicalGroupsForCache(){
        ArrayList groupPropList=new ArrayList();
        try{
           DataObject allGroupObj=getAllGroupsDO();
           groupPropList=getLogicalGroupsForCache(groupPropList,allGroupObj);
        }catch(Exception e){
            e.printStackTrace();
        }
        return groupPropList;
    }
    
     public DataObject getAllGroupsDO() {
    try{
        SelectQueryImpl addGroupIdSQI = new SelectQueryImpl(new Table("LOGICALGROUP"));
        addGroupIdSQI.addSelectColumn(new Column("LOGICALGROUP", "*"));
        addGroupIdSQI.addSelectColumn(new Column("ManagedObject", "*"));
        addGroupIdSQI.addJoin(new Join("LOGICALGROUP", "ManagedObject", new String[]{"GROUPID"}, new String[]{"MOID"}, 2));
        Criteria crit=new Criteria(new Column("ManagedObject", "TYPE"), "LogicalGroup", 0);
        addGroupIdSQI.setCriteria(crit);
        return DataAccess.get(addGroupIdSQI);
     } catch (Exception e) {
         e.printStackTrace();
         return null;
     }

    }                              
    
    /**
     * Any exception, including one from a single bad row, discards all the work and returns the
     * list passed in. A null DataObject from getAllGroupsDO ends up the same way.
     */
    public ArrayList getLogicalGroupsForCache(ArrayList groupPropList,DataObject allGroupdObj) {
          try{
       
        ArrayList devGroupIds=new ArrayList();
        Map<String, Properties> groupDetails=new HashMap<String, Properties>();
        ArrayList intfGroupIds=new ArrayList();
        ArrayList grpGroupIds=new ArrayList();
        
        Iterator itr=allGroupdObj.getRows("LOGICALGROUP");
           // The whole subgroup table is loaded once and reused for every group, so no query runs
           // per group.
           DataObject subGroupDO=getAllSubGroupDO();
        while (itr.hasNext()) {
            Properties prop=new Properties();
            Row r=(Row)itr.next();
            String id=String.valueOf(r.get("GROUPID"));
            String name=(String)r.get("NAME");
            Boolean isEnabled=(Boolean)r.get("ISENABLED");
                  String groupType=(String)r.get("GROUPTYPE");
                  Integer syncStatus=(Integer)r.get("SYNCSTATUS");
                  Row moRow=allGroupdObj.getRow("ManagedObject", r);
                  Integer status=(Integer)moRow.get("STATUS");
                  Integer state=(Integer)moRow.get("STATE");
                  long groupId=Long.parseLong(id);
                 String displayName=(String)moRow.get("DISPLAYNAME");
                prop.put("groupID", groupId);
                prop.put("groupName", name);
                prop.put("groupDisplayName", moRow.getString("DISPLAYNAME"));
                prop.put("isEnabled", isEnabled);
                // The type is stored lowercased, but the member-list keys below use the type as
                // read. The switch caches only exact lowercase types, so for cached groups both
                // spellings match, and getGroupMembersForCache relies on that when it looks the
                // lists up by "groupType".
                prop.put("groupType",groupType.toLowerCase());
                prop.put("status", status);
                prop.put("state", state);
                prop.put("syncStatus", syncStatus);
                // Properties rejects null values, so the display name is added only when present.
                if (displayName != null) {
                    prop.put("displayName", displayName);
                }
                prop.put("selectedMembers",new ArrayList());
                prop.put(groupType,new ArrayList());  
                prop.put(groupType+"_Names",new ArrayList());
                // only group, device and interface groups are cached
                switch(groupType){
                        case "group":grpGroupIds.add(id);
                        groupDetails.put(id, prop);
                        break;
                        case "device":devGroupIds.add(id);
                        groupDetails.put(id, prop);
                        break;
                        case "interface":intfGroupIds.add(id);
                        groupDetails.put(id, prop);
                        break; 
                }
            }
         // Each type's members come from its own table, chosen by getTableNamefromType.
         getGroupMembersForCache(devGroupIds,getTableNamefromType("device"),groupDetails,subGroupDO);
         getGroupMembersForCache(grpGroupIds,getTableNamefromType("group"),groupDetails,subGroupDO);
         getGroupMembersForCache(intfGroupIds,getTableNamefromType("interface"),groupDetails,subGroupDO);
        // The order of the result follows the HashMap, not the database.
        groupPropList=new ArrayList(groupDetails.values());
        }catch(Exception ex){
            ex.printStackTrace();
        }
          return groupPropList;
    }
    private void getGroupMembersForCache(ArrayList groupIds,String tableName,Map<String, Properties> groupDetails,DataObject subGroupDO){
        ArrayList statusNotificationList=new ArrayList();
        ArrayList groupMemberMOIDList=new ArrayList();
        ArrayList groupMemberMONameList=new ArrayList();
        List existingGroupList=new ArrayList();
       // members are fetched in batches of 50 group ids
       for (int i = 0; i < groupIds.size(); i += 50) {
            int maxLength = Math.min(i + 50, groupIds.size());
            PreparedStatement ps= null;
            ResultSet rs= null; 
            String grpIDsinString = String.join(",", groupIds.subList(i, maxLength));
            try {
                ArrayList psStmtValues = new ArrayList();
                ArrayList<Integer> psStmtValTypes = new ArrayList<Integer>();
                // Each result row is one member of one group. The LEFT JOIN gives a non-null
                // MEMBERID only when that member also has a LOGICALGROUPMEMBERTOALERT row for the
                // same group.
                String query = "Select ManagedObject.NAME, ManagedObject.MOID,"+tableName+"" + ".GROUPID,LOGICALGROUPMEMBERTOALERT.MEMBERID FROM ManagedObject AS ManagedObject INNER JOIN "+tableName+" AS "+tableName+" ON ManagedObject.MOID="+tableName+".MOID LEFT JOIN LOGICALGROUPMEMBERTOALERT AS LOGICALGROUPMEMBERTOALERT ON ((ManagedObject.MOID = LOGICALGROUPMEMBERTOALERT.MEMBERID) AND ("+tableName+".GROUPID = LOGICALGROUPMEMBERTOALERT.GROUPID)) WHERE "+tableName+".GROUPID IN (" +TopoDBUtil.getInstance().getQuesCommasforPS(grpIDsinString)+")";
                TopoDBUtil.getInstance().addPsValueTypeForList(grpIDsinString, psStmtValues, psStmtValTypes, TopoDBUtil.LONG);
                rs = TopoDBUtil.getInstance().getResultSet(ps, query, psStmtValues, psStmtValTypes);
                Properties prop=new Properties();
                  while (rs.next()) {
                      long moId=rs.getLong("MOID");
                      long groupId=rs.getLong("GROUPID");
                      String memName=rs.getString("NAME");
                      String memberId=rs.getString("MEMBERID");
                      groupMemberMOIDList=new ArrayList();
                      groupMemberMONameList=new ArrayList();
                      statusNotificationList=new ArrayList();
                      // Rows for groups that were not cached are skipped.
                      if(groupDetails.get(String.valueOf(groupId))!=null){
                          prop=groupDetails.get(String.valueOf(groupId));
                          String groupType=(String)prop.get("groupType");
                      statusNotificationList=(ArrayList)prop.get("selectedMembers")==null?new ArrayList():(ArrayList)prop.get("selectedMembers");
                      groupMemberMOIDList=(ArrayList)prop.get(groupType)==null?new ArrayList():(ArrayList)prop.get(groupType);
                      groupMemberMONameList=(ArrayList)prop.get(groupType+"_Names")==null?new ArrayList():(ArrayList)prop.get(groupType+"_Names");
                       // The lists are appended to in place, so calling this twice for the same
                       // groupDetails would list every member twice.
                       groupMemberMOIDList.add(moId);
                       groupMemberMONameList.add(memName);
                       if(memberId!=null){
                       statusNotificationList.add(memName);
                       }
                         prop.put("selectedMembers",statusNotificationList);
                         prop.put(groupType,groupMemberMOIDList);
                         prop.put(groupType+"_Names",groupMemberMONameList);
                         // existingGroupList outlives the batches, so child groups are expanded
                         // once per group, not once per member row.
                         if (groupType.equalsIgnoreCase("group") && !existingGroupList.contains(groupId)){
                              getAllChildGroupsList(prop,groupId,subGroupDO);
                              existingGroupList.add(groupId);
                         }
                      }
                  }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                OpManagerDBUtil.getInstance().closeResultSetAndPreparedStmt(rs, ps);
            }
        }
    }
    
    public void scheduleInterfaceRuleEvaluation(SnmpInterface si,List<RuleSet> ruleSets)
    {
        RuleEvaluationTarget target=new RuleEvaluationTarget();
        try
        {
            if(si==null)
                return;                           
            // On MSP central, only rule sets mapped to the object's customer and probe are
            // evaluated. si is non-null here, so the filtered list is never null.
            if(NmsUtil.isMSPCentral){
                ArrayList<RuleSet> newRuleSets =(ArrayList)getRuleSetForSpecificMO(si,ruleSets);
                if(newRuleSets!=null){
                    target.setRuleSets(newRuleSets);
                }
            }else{
                target.setRuleSets(ruleSets);
            }
            target.setSnmpInterface(si);
            RuleSetEvaluator evaluator=new RuleSetEvaluator(target);
            evaluator.addObserver(new LogicalGroupDiscoveryActionObsever());
            RuleScheduler.getInstance().scheduleNow(evaluator);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }
  public void scheduleDeviceRuleEvaluation(OpManagerObject opmObj,List<RuleSet> ruleSets)
    {
        RuleEvaluationTarget target=new RuleEvaluationTarget();
        try
        {
            if(opmObj==null)
                return;                          
            if(NmsUtil.isMSPCentral){
                ArrayList<RuleSet> newRuleSets =(ArrayList)getRuleSetForSpecificMO(opmObj,ruleSets);
                if(newRuleSets!=null){
                    target.setRuleSets(newRuleSets);
                }
            }else{
                target.setRuleSets(ruleSets);
            }
            target.setOpManagerObject(opmObj);
            RuleSetEvaluator evaluator=new RuleSetEvaluator(target);
            evaluator.addObserver(new LogicalGroupDiscoveryActionObsever());
            RuleScheduler.getInstance().scheduleNow(evaluator);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }
    /**
     * This returns a copy, so the caller's list is left untouched. The result is null only when mo
     * is null. If the site or probe id is missing, the allowed list stays empty and every rule set
     * is removed. If the lookup returns null, every rule set is kept.
     */
    public  List<RuleSet> getRuleSetForSpecificMO(ManagedObject mo, List<RuleSet> ruleSets) {
        List<RuleSet> newRuleSets = null;
        if(mo!=null){
            Long customerID=mo.getSiteID();
            Long probeID=mo.getProbeID();
            newRuleSets = new ArrayList<>(ruleSets);
            ArrayList<Long> cusprobeRuleSetId=new ArrayList<>();
            if(customerID!=null && probeID!=null){
               cusprobeRuleSetId=getCusProbeBasedRuleSet(customerID,probeID);
            }
            // Removal happens on the copy while iterating the original, which avoids a
            // ConcurrentModificationException.
            for (RuleSet ruleSet : ruleSets) {
                Long groupRuleId=(Long)ruleSet.getDTId();
                if(cusprobeRuleSetId!=null && !cusprobeRuleSetId.contains(groupRuleId)){
                  newRuleSets.remove(ruleSet);   
                }
            }
        }
        return newRuleSets;
    }
     /**
      * The configured string is a comma-separated list of rule set ids, for example "12,15" gives
      * {12, 15}. An empty string gives an empty list. A non-numeric entry aborts the method, which
      * returns an empty list and skips the cfGroupRules refresh.
      */
     public List getRuleSets()
    {
        List ruleList=new ArrayList();
        try
        {
            String ruleStr=LogicalGroupUtil.getInstance().getRuleSet();//No I18N
            if(!ruleStr.isEmpty())
            {
                String[] ruleArray = ruleStr.split(",");//No I18N
                long[] ruleIDs = new long[ruleArray.length];
                for (int i = 0; i < ruleArray.length; i++) 
                {
                    ruleIDs[i] = Long.parseLong(String.valueOf(ruleArray[i]));
                }
                ruleList=RuleUtil.getInstance().getGroupDiscoveryRuleSetsList(ruleIDs);
            }  
            // The static custom-field map is rebuilt each time the rule sets are reloaded, so
            // validateCFRule reflects the latest load.
            cfGroupRules=LogicalGroupUtil.getInstance().getCFRules();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return ruleList;
    }
     public Map getCFRules(){
     Map customFieldRuleMap=new HashMap<>();
     try{
     SelectQueryImpl selectGroupQry = new SelectQueryImpl(new Table("LOGICALGROUP"));
     selectGroupQry.addSelectColumn(new Column("LOGICALGROUP", "*"));
     selectGroupQry.addSelectColumn(new Column("RULESET", "*"));
     selectGroupQry.addSelectColumn(new Column("RULESETREPRESENTATION", "*"));
     selectGroupQry.addSelectColumn(new Column("RULESETVSCUSTOMFIELDS", "*"));
     selectGroupQry.addJoin(new Join("LOGICALGROUP", "RULESET", new String[]{"NAME"}, new String[]{"NAME"}, 1));
     selectGroupQry.addJoin(new Join("RULESET", "RULESETREPRESENTATION", new String[]{"SETID"}, new String[]{"SETID"}, 1));
     selectGroupQry.addJoin(new Join("RULESET", "RULESETVSCUSTOMFIELDS", new String[]{"SETID"}, new String[]{"SETID"}, 2));
     Criteria criteria =new Criteria(new Column ("RULESETREPRESENTATION", "REPRESENTATION"),Integer.valueOf(1),0);
     selectGroupQry.setCriteria(criteria);
       DataObject groupDObj = DataAccess.get(selectGroupQry);
       if(groupDObj != null) {
        Iterator logicalGroupItr = groupDObj.getRows("LOGICALGROUP");
        while (logicalGroupItr.hasNext()) {
           Row logicalGroupRow = (Row) logicalGroupItr.next();
            String logicalGroupName=logicalGroupRow.get("NAME").toString();
            long groupid=(long)logicalGroupRow.get("GROUPID");
            Row ruleSetRow = groupDObj.getRow("RULESET", logicalGroupRow);
            Row ruleSetRepRow = groupDObj.getRow("RULESETREPRESENTATION", ruleSetRow);
            Integer representation = Integer.parseInt(ruleSetRepRow.get("REPRESENTATION").toString());
            long ruleSetId=(long)ruleSetRow.get("SETID");
            customFieldRuleMap.put(groupid, ruleSetId);
        }
      }
     }catch(Exception e){
         e.printStackTrace();
     } 
     
    return customFieldRuleMap;
    }  
     
     /**
      * The keys are Long, so only a Long id can match. A failed load leaves the map empty, and
      * then every group answers false.
      */
     public boolean validateCFRule(Long groupId){
         Map cfMap=cfGroupRules;
         if(cfMap !=null && !cfMap.isEmpty() && cfMap.containsKey(groupId)){
             return true;
         }
         return false;
     }
     public void getAllChildGroupsList(Properties groupProps,long groupID){
         try{
          DataObject subGroupDO=getAllSubGroupDO();
        getAllChildGroupsList(groupProps,groupID,subGroupDO);
     }catch(Exception ex){
         ex.printStackTrace();
     }
     }
    /**
     * subGroupsList holds every nested "group" id at any depth, not just the direct children.
     */
    private void getAllChildGroupsList(Properties groupProps,long groupID,DataObject subGroupDO){
         try{
     HashMap subGroupMap = new HashMap();
     getAllChildGroupsList(groupID, subGroupMap,subGroupDO);
     if (subGroupMap != null && !subGroupMap.isEmpty()) {
            List allDeviceGroupsList = (List) subGroupMap.get("device");
            if (allDeviceGroupsList != null && !allDeviceGroupsList.isEmpty()) {
                groupProps.put("deviceChildGroupList",allDeviceGroupsList);
            }
            List allInterfaceGroupsList = (List) subGroupMap.get("interface");
            if (allInterfaceGroupsList != null && !allInterfaceGroupsList.isEmpty()) {
                 groupProps.put("interfaceChildGroupList",allInterfaceGroupsList);
            }
            List allSubGroupsList=new ArrayList();
            if(subGroupMap.containsKey("group")){
                allSubGroupsList.addAll((List)subGroupMap.get("group"));
                 groupProps.put("subGroupsList",allSubGroupsList);
            }
         }
    }catch(Exception ex){
        ex.printStackTrace();
    }
     }
    
    public DataObject getAllSubGroupDO() throws Exception {
        SelectQueryImpl addGroupIdSQI = new SelectQueryImpl(new Table("LOGICALGROUPTOSUBGROUP"));
        addGroupIdSQI.addSelectColumn(new Column("LOGICALGROUPTOSUBGROUP", "*"));
        addGroupIdSQI.addSelectColumn(new Column("LOGICALGROUP", "*"));
        // LOGICALGROUPTOSUBGROUP.MOID is joined to the child's GROUPID, while its own GROUPID
        // column holds the parent. No criteria is applied, so the whole hierarchy is loaded into
        // memory.
        addGroupIdSQI.addJoin(new Join("LOGICALGROUPTOSUBGROUP", "LOGICALGROUP", new String[]{"MOID"}, new String[]{"GROUPID"}, 2));
        return DataAccess.get(addGroupIdSQI);
    }

    /**
     * The subgroup links must not form a cycle. No visited set is kept here, so a group that
     * reaches itself recurses until the stack overflows, and the catch blocks in this class do not
     * catch that error.
     */
    private void getAllChildGroupsList(long groupID, HashMap subGroupMap,DataObject subGroupDO) {
        ArrayList subGroupList = getSubGroupList(groupID, subGroupMap,subGroupDO);
        if (!subGroupList.isEmpty()) {
            for (int i = 0; i < subGroupList.size(); i++) {
                getAllChildGroupsList((long) subGroupList.get(i), subGroupMap,subGroupDO);
            }
        }
    }

    /**
     * Only children of type "group" are returned for further descent. Device and interface groups
     * are leaves and are only recorded in subGroupMap, without duplicates per type.
     */
    private ArrayList getSubGroupList(long groupID, HashMap subGroupMap,DataObject DObj) {
        ArrayList subGroupList = new ArrayList();
        try {
            DataObject dObj = DObj;
            if (dObj != null) {
                Criteria crit = new Criteria(
                        new Column("LOGICALGROUPTOSUBGROUP",
                                "GROUPID"), groupID,
                        0);
                Iterator itr = dObj.getRows(
                        "LOGICALGROUPTOSUBGROUP", crit);
                while (itr.hasNext()) {
                    Row gRow = (Row) itr.next();
                    Row r = dObj.getFirstRow(
                            "LOGICALGROUP", gRow);
                    long subGroupId = (long) r.get("GROUPID");
                    String groupType = String.valueOf(r.get("GROUPTYPE"));
                      if(subGroupMap.containsKey(groupType)){
                         List groupTypesGroupList=(List)subGroupMap.get(groupType);
                          if(!groupTypesGroupList.contains(subGroupId))
                              groupTypesGroupList.add(subGroupId);
                          subGroupMap.put(groupType,groupTypesGroupList);
                      }
                      else{
                          List groupTypesGroupList=new ArrayList();
                         if(!groupTypesGroupList.contains(subGroupId))
                             groupTypesGroupList.add(subGroupId);
                            subGroupMap.put(groupType,groupTypesGroupList);
                      }
                  
                    if (groupType.equals("group")) {

                        subGroupList.add(subGroupId);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return subGroupList;
    }

   
    
     public String getLogicalGroupChildGroups(String groupName){
        long groupID=LogicalGroupUtil.getInstance().getGroupId(groupName);
       return getLogicalGroupChildGroups(groupID);
   }
     
     /**
      * This returns the group's device child group ids as a comma-separated string. For children
      * [7, 9] the loop builds ",7,9" and substring(1) yields "7,9". The group's own id is returned
      * instead when it is not cached or has no device children.
      */
     public String getLogicalGroupChildGroups(long groupID){
         String groupids="";
         Properties prop=(Properties)OpmanagerLogicalGroupCache.getInstance().getObject(groupID);
           if(prop!=null){
               List deviceGroupsList=(List)prop.get("deviceChildGroupList");
               if(deviceGroupsList!=null && !deviceGroupsList.isEmpty()){
                  for(int i=0;i<deviceGroupsList.size();i++){
                      groupids=groupids+","+deviceGroupsList.get(i);
                  }
              groupids= groupids.substring(1);
               }else{
                  groupids=groupids+groupID; 
               }
           }else{
                groupids=groupids+groupID; 
           }
       return groupids;
     }
    /**
     * A cached group without device children is dropped from the result. A group missing from the
     * cache is kept as is.
     */
    public Set<Long> getAllLogicalGroupChildGroups(List<Long> groupIds) {
        Set<Long> allChildGroupIds = new HashSet<Long>();
        for (Long groupId : groupIds) {
            allChildGroupIds.add(groupId);
            Properties prop = (Properties) OpmanagerLogicalGroupCache.getInstance().getObject(groupId);
            if (prop != null) {
                List deviceGroupsList = (List) prop.get("deviceChildGroupList");
                if (deviceGroupsList != null && !deviceGroupsList.isEmpty()) {
                    allChildGroupIds.addAll(deviceGroupsList);
                } else {
                    allChildGroupIds.remove(groupId);
                }
                // subGroupsList is already transitive, so the recursion revisits nested groups,
                // and the Set absorbs the repeats.
                List<Long> subGroupsList = (List) prop.get("subGroupsList");
                if (subGroupsList != null && !subGroupsList.isEmpty()) {
                        allChildGroupIds.addAll(getAllLogicalGroupChildGroups(subGroupsList));
                }
            }
        }
        return allChildGroupIds;
    }

    public String getInterfaceLogicalGroupChildGroups(String strGroupName) {
        long groupId = getInstance().getGroupId(strGroupName);
        return getInterfaceLogicalGroupChildGroups(groupId);
        
    }

    // Comma separated ids of the interface child groups, or the group id itself when it has none
    public String getInterfaceLogicalGroupChildGroups(long groupID) {
        String groupids = "";
        Properties prop = (Properties) OpmanagerLogicalGroupCache.getInstance().getObject(Long.valueOf(groupID));
        if (prop != null) {
            List interfaceGroupsList = (List) prop.get("interfaceChildGroupList");
            if (interfaceGroupsList != null && !interfaceGroupsList.isEmpty()) {
                for (int i = 0; i < interfaceGroupsList.size(); i++) {
                    groupids = groupids + "," + interfaceGroupsList.get(i);
                }
                // This drops the leading comma. For example, [12, 15] builds ",12,15" and returns
                // "12,15".
                groupids = groupids.substring(1);
            } else {
                groupids = groupids + groupID;
            }
        } else {
            groupids = groupids + groupID;
        }
        return groupids;
    }

    public Set<Long> getAllInterfaceLogicalGroupChildGroups(List<Long> groupIds) {
        Set<Long> allChildGroupIds = new HashSet();
        for (Long groupId : groupIds) {
            allChildGroupIds.add(groupId);
            Properties prop = (Properties) OpmanagerLogicalGroupCache.getInstance().getObject(groupId);
            if (prop != null) {
                List interfaceGroupsList = (List) prop.get("interfaceChildGroupList");
                if (interfaceGroupsList != null && !interfaceGroupsList.isEmpty()) {
                    allChildGroupIds.addAll(interfaceGroupsList);
                } else {
                    // A group with no interface children is taken back out of the result. Its
                    // subgroups are still walked below.
                    allChildGroupIds.remove(groupId);
                }
                List<Long> subGroupsList = (List) prop.get("subGroupsList");
                if (subGroupsList != null && !subGroupsList.isEmpty()) {
                    // This recurses into subgroups. The set absorbs ids reached through more than
                    // one path.
                    allChildGroupIds.addAll(getAllInterfaceLogicalGroupChildGroups(subGroupsList));
                }
            }
        }
        return allChildGroupIds;
    }

    public Properties getParentNodeAndTypeForIntfDisc(String name) {
        Properties intfMap = new Properties();
        ResultSet rs = null;
        PreparedStatementWrapper ps = null;
        try {
            String query = "select INTERFACEDEFINITIONTEMPLATE.NAME,SNMPINTERFACE.NAME,PARENTNODE,man.DISPLAYNAME from SNMPINTERFACE inner join INTERFACEDEFINITIONTEMPLATE on PHYSMEDIA=TYPEID  inner join IPADDRESS ON SNMPINTERFACE.NAME=IPADDRESS.NAME inner join ManagedObject as man on man.NAME=IPADDRESS.PARENTNODE where SNMPINTERFACE.NAME=?";
            int prepareStmtForGetDevicesID = NmsUtil.relapi.getPreparedStatementID(query);
            ps = NmsUtil.relapi.fetchPreparedStatement(prepareStmtForGetDevicesID);

            PreparedStatement preparedStmt = ps.getPreparedStatement();
            preparedStmt.setString(1, name);
            rs = APIDBUtil.getInstance().getResultSet(preparedStmt);
            if (rs != null) {
                // If several rows match, the values from the last row are kept.
                while (rs.next()) {
                    intfMap.setProperty("PARENTNODE", rs.getString(3));
                    intfMap.setProperty("TYPE", rs.getString(1));
                    intfMap.setProperty("DISPLAYNAME", rs.getString(4));
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
                NmsUtil.relapi.returnPreparedStatement(ps);
            } catch (Exception ee) {
                ee.printStackTrace();
            }

        }
        // The Properties are empty when nothing matched or the query failed.
        return intfMap;
    }
    
    public Map getMinStatusOfGroup(List groupNames,boolean isManage) {
        Map statusVsGroupNameMap = new HashMap();
        ResultSet rs = null;
        PreparedStatementWrapper ps = null;
        try {
            if (groupNames != null && !groupNames.isEmpty()) {

                StringBuilder query = new StringBuilder();
                // One "?" is appended per list element, so the placeholder count always matches
                // the ids bound below.
                query.append("select").append(" ").append("min(status) as STATUS").append(",").append("LG.GROUPID").append(" ").append("from ManagedObject MO INNER JOIN LOGICALGROUPMEMBERTOALERT LG on LG.MEMBERID=MO.MOID where").
                        append(" ").append("LG.GROUPID in").append("(");
                String groupids = "";
                Iterator itr = groupNames.iterator();
                while (itr.hasNext()) {
                    itr.next();
                    groupids = groupids +""+  "," + "?";
                }
                if (!groupids.equals("")) {
                    groupids = groupids.substring(1);
                }
                query.append(groupids).append(" ").append(")").append("group by LG.GROUPID");
                int prepareStmtForGetDevicesID = NmsUtil.relapi.getPreparedStatementID(query.toString());
                ps = NmsUtil.relapi.fetchPreparedStatement(prepareStmtForGetDevicesID);

                PreparedStatement preparedStmt = ps.getPreparedStatement();
                int index = 1;
                itr = groupNames.iterator();
                while (itr.hasNext()) {
                    // The list holds Long group ids. Any other element type throws here, and the
                    // caught exception leaves the map empty.
                    Long tempName = (Long) itr.next();
                    preparedStmt.setLong(index++, tempName);
                }
                rs = APIDBUtil.getInstance().getResultSet(preparedStmt);
                while (rs.next()) {
                    // Groups with no member rows get no entry. Callers have to supply their own
                    // default.
                    statusVsGroupNameMap.put(rs.getLong("GROUPID"), rs.getInt("STATUS"));
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
                NmsUtil.relapi.returnPreparedStatement(ps);
            } catch (Exception ee) {
                ee.printStackTrace();
            }

        }
        return statusVsGroupNameMap;
    }
    public Map getMinStatusAfterMoDeletion(List groupNames,String moName) {
        Map statusVsGroupNameMap = new HashMap();
        ResultSet rs = null;
        PreparedStatementWrapper ps = null;
        try {
            if (groupNames != null && !groupNames.isEmpty()) {

                StringBuilder query = new StringBuilder();
                query.append("select").append(" ").append("min(status)").append(",").append("LG.GROUPID").append(" ").append("from ManagedObject MO INNER JOIN LOGICALGROUPMEMBERTOALERT LG on LG.MEMBERID=MO.MOID where").
                        append(" ").append("LG.GROUPID in").append("(");
                String groupids = "";
                Iterator itr = groupNames.iterator();
                while (itr.hasNext()) {
                    itr.next();
                    groupids = groupids +""+  "," + "?";
                }
                if (!groupids.equals("")) {
                    groupids = groupids.substring(1);
                }
                query.append(groupids).append(" ").append(")").append(" ").append("and").append(" ").
                        append("NAME!=").append(" ").append("?").append(" ").append("group by LG.GROUPID");
                int prepareStmtForGetDevicesID = NmsUtil.relapi.getPreparedStatementID(query.toString());
                ps = NmsUtil.relapi.fetchPreparedStatement(prepareStmtForGetDevicesID);

                PreparedStatement preparedStmt = ps.getPreparedStatement();
                int index = 1;
                itr = groupNames.iterator();
                while (itr.hasNext()) {
                    Long tempName = (Long) itr.next();

                    preparedStmt.setLong(index++, tempName);
                }
                 // The MO name placeholder follows all the group id placeholders, so index
                 // continues from the last id.
                 preparedStmt.setString(index++, moName);

                rs = APIDBUtil.getInstance().getResultSet(preparedStmt);
                while (rs.next()) {
                    // Values are read by position: column 1 is the minimum status and column 2 is
                    // GROUPID.
                    statusVsGroupNameMap.put(rs.getLong(2), rs.getInt(1));
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
                NmsUtil.relapi.returnPreparedStatement(ps);
            } catch (Exception ee) {
                ee.printStackTrace();
            }

        }
        return statusVsGroupNameMap;
    }
    
    public Map getMinStateAfterMoDeletion(List groupNames,String moName) {
        Map statusVsGroupNameMap = new HashMap();
        ResultSet rs = null;
        PreparedStatementWrapper ps = null;
        try {
            if (groupNames != null && !groupNames.isEmpty()) {

                StringBuilder query = new StringBuilder();
                query.append("select").append(" ").append("STATE").append(",").append("LG.GROUPID").append(" ").append("from ManagedObject MO INNER JOIN LOGICALGROUPMEMBERTOALERT LG on LG.MEMBERID=MO.MOID where").
                        append(" ").append("LG.GROUPID in").append("(");
                String groupids = "";
                Iterator itr = groupNames.iterator();
                while (itr.hasNext()) {
                    itr.next();
                    groupids = groupids +""+  "," + "?";
                }
                if (!groupids.equals("")) {
                    groupids = groupids.substring(1);
                }
                query.append(groupids).append(" ").append(")").append(" ").append("and").append(" ").
                        append("NAME!=").append(" ").append("?").append(" ").append("and STATE=2").append(" ").append("group by LG.GROUPID,STATE");
                int prepareStmtForGetDevicesID = NmsUtil.relapi.getPreparedStatementID(query.toString());
                ps = NmsUtil.relapi.fetchPreparedStatement(prepareStmtForGetDevicesID);

                PreparedStatement preparedStmt = ps.getPreparedStatement();
                int index = 1;
                itr = groupNames.iterator();
                while (itr.hasNext()) {
                    Long tempName = (Long) itr.next();

                    preparedStmt.setLong(index++, tempName);
                }
                 preparedStmt.setString(index++, moName);

                rs = APIDBUtil.getInstance().getResultSet(preparedStmt);
                while (rs.next()) {
                    statusVsGroupNameMap.put(rs.getLong(2), rs.getInt(1));
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
                NmsUtil.relapi.returnPreparedStatement(ps);
            } catch (Exception ee) {
                ee.printStackTrace();
            }

        }
        return statusVsGroupNameMap;
    }
    
    public void updateGroupStateStatusAfterMODeletion(String moName){
        updateGroupStateStatusAfterMODeletion(moName, null);
    }

    public void updateGroupStateStatusAfterMODeletion(String moName, String category) {
        try {
            // When group status is disabled, nothing is recomputed.
            if(disableGroupStatus)
            {
                return;
            }
            ArrayList statusMoListForGroup = new ArrayList();
            // The cache is keyed by MO name here, and "statusList" holds the ids of the groups
            // whose status depends on this MO.
            Properties prop = (Properties) OpmanagerLogicalGroupCache.getInstance().getObject(moName);
            if (prop != null) {
                statusMoListForGroup = (ArrayList) prop.get("statusList");
            }
            // If the cache has no entry, the list stays empty and the loop does nothing.
            if (statusMoListForGroup != null) {
                Map statusVsGroupIdMap = getMinStatusAfterMoDeletion(statusMoListForGroup, moName);
                Map groupVsStateMap = null;
                if(defaultAlertType.equalsIgnoreCase("STATE"))
                {
                    groupVsStateMap = getMinStateAfterMoDeletion(statusMoListForGroup, moName);
                }
                for (int i = 0; i < statusMoListForGroup.size(); i++) {
                    // These defaults apply when no other member of the group remains after
                    // excluding moName.
                    int minStatus = 5;
                    int minState = 1;
                    Long groupID = (Long) statusMoListForGroup.get(i);
                    if (statusVsGroupIdMap.containsKey(groupID)) {
                        minStatus = (Integer) statusVsGroupIdMap.get(groupID);
                    }
                    // This guard keeps one group from being updated twice at once. The return
                    // leaves the whole method, so groups later in the list are not updated in this
                    // call.
                    if(groupStatusList.contains(groupID))
                    {
                        OpManagerLogger.printLog(3,"The same Group is getting updated "+groupID );
                        return;
                    }
                    groupStatusList.add(groupID);
                    if(defaultAlertType.equalsIgnoreCase("STATE"))
                    {
                        if (groupVsStateMap != null && groupVsStateMap.containsKey(groupID)) {
                            minState = (Integer) groupVsStateMap.get(groupID);
                        }
                    }
                    // Any remaining minimum status other than 5 forces state 2. For example,
                    // minStatus 1 gives state 2 even when the state query found nothing. Only an
                    // all-5 group keeps the state from the query, or 1.
                    minState = minStatus != 5 ? 2 : minState;
                    getInstance().updateGroupStateStatus(groupID, minStatus, minState);
                    // groupID is a Long, so this calls remove(Object) and drops the id, not an
                    // entry by index.
                    groupStatusList.remove(groupID);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    
    public boolean isInterfaceGroup(String groupName){
        boolean status = false;
        // The name may be a comma-separated list. The result is true if any listed name is an
        // interface group.
        String[] groupNameArr = groupName.split(",");
        String param = "";
        for(int i = 0; i < groupNameArr.length; i++){
            param += "?,";
        }
        
        String query = "select count(*) as COUNT from LOGICALGROUP where GROUPTYPE = 'interface' and NAME IN ( ";
        // The trailing comma of the placeholder list is cut off. For example, two names give
        // "?,?".
        query = query + param.substring(0, param.length() - 1) + ")";
        
        int index = 1;
        
        int prepareStmtForIsInterfaceID = NmsUtil.relapi.getPreparedStatementID(query);
        PreparedStatementWrapper ps = NmsUtil.relapi.fetchPreparedStatement(prepareStmtForIsInterfaceID);
        ResultSet rs = null;
        try {
            PreparedStatement preparedStmt = ps.getPreparedStatement();
            for(String gName : groupNameArr){
                preparedStmt.setString(index++, gName);
            }
            rs = APIDBUtil.getInstance().getResultSet(preparedStmt);
            if (rs.next()) {
                if(rs.getInt("COUNT") != 0){
                    status = true;
                }else{
                    status = false;
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
                NmsUtil.relapi.returnPreparedStatement(ps);
            } catch (Exception ee) {
                ee.printStackTrace();
            }

        }
        return status;
    }
    
    // Starts the group element count code.
    
    public int checkMaxElementGroupsCount(){

		// This counts the groups whose joined device, interface and subgroup rows number more than
		// groupElementCount.
		int groupsCount = 0; PreparedStatement ps = null; ResultSet rs = null;
		try {
	        String query = "Select COUNT(*) as MaxGroups from (Select COUNT(LG.GROUPID) as Groupcount from LOGICALGROUP LG left join LOGICALGROUPTODEVICE LGD on LG.GROUPID=LGD.GROUPID left " +
	            		   "join LOGICALGROUPTOINTERFACE LGI on LG.GROUPID=LGI.GROUPID LEFT join LOGICALGROUPTOSUBGROUP LGS on LG.GROUPID=LGS.GROUPID GROUP " +
	            		   "BY LG.GROUPID having COUNT(LG.GROUPID) > ? ) as MAXELEMENTGROUPS";
	
			NmsUtil.relapi.getConnectionPool();
	        ps = ConnectionPool.getInstance().getRestAPIConnection().prepareStatement(query);
	        ps.setLong(1, groupElementCount);
	        rs = APIDBUtil.getInstance().getResultSet(ps);
	        while(rs.next())
	        {
	        	groupsCount = rs.getInt("MaxGroups");
	        }		
		}
		catch (Exception e) {
			e.printStackTrace();
		} finally {
			OpManagerDBUtil.getInstance().closeResultSetAndPreparedStmt(rs, ps);
		}
		return groupsCount;
    }

    /**
     * Returns 7507 when the group has too many elements, 7509 when too many oversized groups
     * already exist, and 0 otherwise. For example, with allowHigherGroups true, groupElementCount
     * 100, totalMaxElementGroups 5, groupsCount 5 and elementsCount 150, the result is 7509.
     */
    public int validateMaxElementsinGroup(int elementsCount, int groupsCount)
    {
        int errMsg = 0;
        // A limit of -1 means the check is not set and is skipped.
        if (allowHigherGroups && maxElementCountInGrp != -1 && elementsCount > maxElementCountInGrp){
            return 7507;
        }
        if (allowHigherGroups && groupsCount != 0 && elementsCount > groupElementCount && groupsCount >= totalMaxElementGroups){
            return 7509;
        }
        if(!allowHigherGroups && groupElementCount != -1 && elementsCount > groupElementCount){
            return 7507;
        }
        return errMsg;
    }

    public int addToGroup(String groupName,String groupType,ArrayList newMOIDList, String associatedTableName){
    
    	int errMsg = 0;
    	// The count is read once, and all three validations below compare against this same value.
    	int groupsCount = checkMaxElementGroupsCount();
    	try {
			// The incoming list is checked on its own before the existing members are loaded.
			errMsg = validateMaxElementsinGroup(newMOIDList.size(), groupsCount );
			if(errMsg != 0)
			{
				return errMsg;
			}
			Long groupID =getGroupId(groupName);
			DataObject dObj = new WritableDataObject();
			// The WritableDataObject built above is replaced here. A null result returns 0 without
			// adding anything.
			dObj =getGroupMembersFromMappingTables(groupType,groupID);
			if(dObj==null){
    			return errMsg;
			}
			ArrayList oldMOIDList = new ArrayList();
	        Iterator groupRow = dObj.getRows(associatedTableName);
			while(groupRow.hasNext()) {
	            Row r1 = (Row) groupRow.next();
	            oldMOIDList.add((Long) (r1.get("MOID")));
	        }
			// The existing membership is checked again so that an already oversized group is
			// rejected.
			errMsg = validateMaxElementsinGroup(oldMOIDList.size(), groupsCount );
			if(errMsg != 0)
			{
				return errMsg;
			}
			// Remove the duplicate values.
			newMOIDList.removeAll(oldMOIDList);
			// After the duplicates are removed this is the size of the union. For example, new
			// [1,2,3] and old [2,3,4] leave new as [1], so count is 4. The caller's list is
			// changed in place.
			int count = newMOIDList.size() + oldMOIDList.size();
			errMsg = validateMaxElementsinGroup(count, groupsCount );
			if(errMsg == 0)
			{
				// The rows are added to dObj first, and DataAccess.update then persists them in
				// one call.
				addSelectedMembersToGroup(groupName,groupType,newMOIDList,associatedTableName,dObj,groupID);
				DataAccess.update(dObj);
				// Maintenance association runs only when new members were actually added and the
				// group is not an interface group.
				if(!newMOIDList.isEmpty() && !"interface".equals(groupType)){
	            	Properties dtgrpProps = new Properties();
	            	dtgrpProps.setProperty("filterType","GROUP");
	            	dtgrpProps.setProperty("isGroupUpdate", "true");
	            	dtgrpProps.setProperty("selectedLogicalGroups", groupName);
	            	dtgrpProps.setProperty("logicalGroupID", String.valueOf(groupID));
	            	dtgrpProps.setProperty("groupType", groupType);
	            	dtgrpProps.put("removedElements", new ArrayList());
	            	dtgrpProps.setProperty("isAddToGroup", "true");
                        APIUtil.getInstance().associateMaintenanceElements(dtgrpProps);
                    }
                if (NmsUtil.isOPMCentral_OR_OPMPlusCentral) {

                    int syncStatus = LogicalGroupSyncUtil.getInstance().getGroupSyncStatus(groupName);
                    // Only groups with a non-zero sync status are pushed from the central server.
                    if (syncStatus != 0) {
                        Map<String, Properties> grpProps = LogicalGroupSyncUtil.getInstance().getGroupPropsForOPMEESync(groupName);
                        com.me.opmanager.extranet.remote.communication.fw.DataObject sendDo = new com.me.opmanager.extranet.remote.communication.fw.DataObject();
                        sendDo.setObjectData(grpProps.get(groupName));
                        ITOMEEDataTransfer.getInstance().sendData("update", sendDo, 555, null, 1);
                        OpManagerLogger.printLog(1, "addToGroup - sent group update request to Probes. Group Name : " + groupName);
                    }
                }
            }
            return errMsg;
		}	catch (Exception e) {
			e.printStackTrace();
			// Any exception returns 7505, including one raised during the central sync after
			// DataAccess.update has already saved the rows.
			return 7505;
		}
    }
    // Ends the code for Group Element count Validation .
    

    /**
     * Rows are only added to dObj here; the caller must persist it. The caches are updated at
     * once, before any write.
     */
    private void addSelectedMembersToGroup(String groupName, String groupType, ArrayList newMOIDList, String tableName, DataObject dObj, Long groupID) {
        try {
            Row addAlertRow;
            // The rule sets are loaded once, outside the per-member loop.
            DataObject ruleObj = getGroupObjWithRuleSet();
            // Names for all members are fetched in one lookup; a missing MOID gives a null name to
            // the cache calls.
            HashMap<Long, String> moidVsMoNameMap = this.getMoNames(newMOIDList);
            Iterator itr = newMOIDList.iterator();
            while (itr.hasNext()) {
                long id = (Long) itr.next();
                Row addGrouprow = new Row(tableName);
                addGrouprow.set("MOID", id);
                addGrouprow.set("GROUPID", groupID);
                dObj.addRow(addGrouprow);
                addAlertRow = new Row("LOGICALGROUPMEMBERTOALERT");
                addAlertRow.set("GROUPID", groupID);
                addAlertRow.set("MEMBERID", id);
                dObj.addRow(addAlertRow);
                String moName = moidVsMoNameMap.get(id);
                OpmanagerLogicalGroupCache.getInstance().addMOvsGroupIDCache(moName, groupID);
                OpmanagerLogicalGroupCache.getInstance().addMoToGroupPropsCache(id, moName, groupID);
                // groupType must not be null.
                if (groupType.equals("interface")) {
                    Iterator it = ruleObj.getRows("RULESET");
                    while (it.hasNext()) {
                        Row dRow = (Row) it.next();
                        String name = (String) dRow.get("NAME");
                        // Only the rule sets whose name equals the group name, ignoring case, get
                        // a definition for the member.
                        if (groupName.equalsIgnoreCase(name)) {
                            APIDBUtil.getInstance().populateRuleDefinition(dObj, MODBUtil.getInstance().getDisplayNameForID(id), 5, "501", dRow.get("SETID").toString(), "7", null);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Set getAllDevicesFromGroup(String groupName) {
        Set toRet = new HashSet();
        Vector devices = new Vector();
        // A null group name yields an empty set without querying.
        if (groupName == null) {
            return toRet;
        }
        // The result is a comma-separated list of child group IDs; when it is empty, the group's
        // own ID is used instead.
        String groupIds = getInstance().getLogicalGroupChildGroups(groupName);
        if (groupIds != null && !groupIds.equals("")) {
            devices = getInstance().getDeviceNamesFromMultipleGroups(groupIds);
        } else {
            long groupId = getInstance().getGroupId(groupName);
            devices = getInstance().getDeviceNamesFromMultipleGroups(String.valueOf(groupId));
        }
        // The set removes devices that belong to more than one of the groups.
        toRet.addAll(devices);
        return toRet;
    }

    /**
     * Unlike the bulk path, this writes the row to the database at once.
     */
    public void addToAlertTable(long groupID, long moid) {
        try {
            DataObject addAlertDO = new WritableDataObject();
            Row addAlertRow = new Row("LOGICALGROUPMEMBERTOALERT");
            addAlertRow.set("GROUPID", groupID);
            addAlertRow.set("MEMBERID", moid);
            addAlertDO.addRow(addAlertRow);
            DataAccess.add(addAlertDO);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Set<Long> getMOIDvsMONames(String moNames) {
        Set moidList = new HashSet();
        try {
            // A null argument throws inside the try and yields an empty set.
            String[] moNamesArr = moNames.split(",");
            SelectQueryImpl addGroupIdSQI = new SelectQueryImpl(new Table("MANAGEDOBJECT"));
            addGroupIdSQI.addSelectColumn(new Column("MANAGEDOBJECT", "*"));
            // The whole array goes into one criteria, so a single query covers all names.
            Criteria crit = new Criteria(new Column("MANAGEDOBJECT", "NAME"), moNamesArr, 8);
            addGroupIdSQI.setCriteria(crit);
            DataObject dObj = DataAccess.get(addGroupIdSQI);
            if (!dObj.isEmpty()) {
                Row r;
                Long moid;
                Iterator itr = dObj.getRows("MANAGEDOBJECT");
                while (itr.hasNext()) {
                    r = (Row) itr.next();
                    moid = (Long) r.get("MOID");
                    moidList.add(moid);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return moidList;
    }

    public Set<String> getMoNamesFromMoids(Set<Long> moids) {
        Set<String> moidNames = new HashSet();
        try {
            Long[] moidsArray = moids.toArray(new Long[moids.size()]);
            SelectQueryImpl addGroupIdSQI = new SelectQueryImpl(new Table("MANAGEDOBJECT"));
            addGroupIdSQI.addSelectColumn(new Column("MANAGEDOBJECT", "*"));
            Criteria crit = new Criteria(new Column("MANAGEDOBJECT", "MOID"), moidsArray, 8);
            addGroupIdSQI.setCriteria(crit);
            DataObject dObj = DataAccess.get(addGroupIdSQI);
            if (!dObj.isEmpty()) {
                Row r;
                String moNames;
                Iterator itr = dObj.getRows("MANAGEDOBJECT");
                while (itr.hasNext()) {
                    r = (Row) itr.next();
                    moNames = (String) r.get("NAME");
                    moidNames.add(moNames);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return moidNames;
    }

    /**
     * Returns -1 when nothing matches, the aggregate is null, or the query fails.
     */
    public int getMinValueOfElementMickey(String groupMoMembers, String type) {
        int minimumValue = -1;
        Connection conn = null;
        DataSet ds = null;
        try {
            RelationalAPI relAPI = RelationalAPI.getInstance();
            SelectQuery sq = new SelectQueryImpl(new Table("MANAGEDOBJECT"));
            Criteria colCriteria = new Criteria(new Column("MANAGEDOBJECT", "NAME"), groupMoMembers.split(","), 8);
            sq.setCriteria(colCriteria);
            if ("status".equalsIgnoreCase(type)) {
                Column minStatus = new Column("MANAGEDOBJECT", "STATUS").minimum();
                minStatus.setColumnAlias("minValue");
                sq.addSelectColumn(minStatus);
            } else if ("state".equalsIgnoreCase(type)) {
                Column minState = new Column("MANAGEDOBJECT", "STATE");
                minState.setColumnAlias("minValue");
                sq.addSelectColumn(minState);
                // In the state branch the rows are filtered on STATE and grouped by it, so the
                // loop below may see several rows.
                colCriteria = colCriteria.and(new Criteria(new Column("MANAGEDOBJECT", "STATE"), "2", 0));
                sq.setCriteria(colCriteria);
                sq.addGroupByColumn(new Column("MANAGEDOBJECT", "STATE"));
            }
            relAPI.getSelectSQL(sq);
            conn = relAPI.getConnection();
            ds = relAPI.executeQuery(sq, conn);
            if (ds != null) {
                // Only the last row's value survives the loop.
                while (ds.next()) {
                    minimumValue = ds.getValue("minValue") != null ? (Integer) ds.getValue("minValue") : -1;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (ds != null) {
                    ds.close();
                }
                if (conn != null) {
                    conn.close();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return minimumValue;
    }

    /**
     * Returns 0 when every name exists, the input is empty, or no audit map is given; otherwise it
     * returns 7501 for device groups and 7500 for other types, and puts the unknown names in
     * auditMap.
     */
    public int validateGroupElementsMickey(String elementsInGroup, HashMap auditMap, String groupType) {
        try {
            if (elementsInGroup == null || elementsInGroup.equals("")) {
                return 0;
            }
            String[] elemnentsArray = elementsInGroup.split(",");
            List elementList = new ArrayList();
            SelectQueryImpl addGroupIdSQI = new SelectQueryImpl(new Table("MANAGEDOBJECT"));
            addGroupIdSQI.addSelectColumn(new Column("MANAGEDOBJECT", "*"));
            Criteria crit = new Criteria(new Column("MANAGEDOBJECT", "NAME"), elemnentsArray, 8);
            addGroupIdSQI.setCriteria(crit);
            DataObject dObj = DataAccess.get(addGroupIdSQI);
            if (!dObj.isEmpty()) {
                Row r;
                String moName;
                Iterator itr = dObj.getRows("MANAGEDOBJECT");
                while (itr.hasNext()) {
                    r = (Row) itr.next();
                    moName = String.valueOf(r.get("NAME"));
                    elementList.add(moName);
                }
            }
            List invalidElementsList = new ArrayList();
            if (elemnentsArray.length != 0) {
                for (String elements : elemnentsArray) {
                    // The comparison is exact and case-sensitive against the stored names.
                    if (elementList.contains(elements)) continue;
                    invalidElementsList.add(elements);
                }
            }
            if (invalidElementsList == null || (invalidElementsList != null && invalidElementsList.isEmpty()) || auditMap == null) {
                return 0;
            }
            if (groupType.equalsIgnoreCase("device")) {
                auditMap.put("Devices", invalidElementsList);
                return 7501;
            }
            auditMap.put("Interfaces", invalidElementsList);
            return 7500;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    public Map getAlertProps(List groupIDs) {
        Map alertProps = new HashMap();
        try {
            // Group IDs are passed to the criteria as strings.
            String[] groupIDsArray = new String[groupIDs.size()];
            for (int i=0; i<groupIDs.size(); i++) {
                groupIDsArray[i] = String.valueOf(groupIDs.get(i));
            }

            SelectQueryImpl groupSQI = new SelectQueryImpl(new Table("LOGICALGROUPADDITIONALPARAMS"));
            groupSQI.addSelectColumn(new Column("LOGICALGROUPADDITIONALPARAMS", "*"));
            Criteria crit = new Criteria(new Column("LOGICALGROUPADDITIONALPARAMS", "GROUPID"), groupIDsArray, 8);
            groupSQI.setCriteria(crit);

            DataObject dObj = DataAccess.get(groupSQI);
            if (!dObj.isEmpty()) {
                Iterator itr = dObj.getRows("LOGICALGROUPADDITIONALPARAMS");
                while (itr.hasNext()) {
                    Row r = (Row) itr.next();
                    // Rows for the same group are merged into one Properties object: names are
                    // upper-cased and values lower-cased.
                    long groupID = (long)r.get("GROUPID");
                    Properties props = (Properties) alertProps.get(groupID);
                    if (props != null) {
                        props.put(String.valueOf(r.get("PROPNAME")).toUpperCase(), String.valueOf(r.get("PROPVALUE")).toLowerCase());
                    } else {
                        props = new Properties();
                        props.put(String.valueOf(r.get("PROPNAME")).toUpperCase(), String.valueOf(r.get("PROPVALUE")).toLowerCase());
                    }
                    // ALERTTYPE falls back to the class-wide default only while no row for the
                    // group has set it; a later ALERTTYPE row overwrites the default.
                    if (!props.containsKey("ALERTTYPE")) {
                        props.put("ALERTTYPE", defaultAlertType);
                    }

                    // The map is keyed by the primitive group ID boxed to Long, so lookups must
                    // use Long.
                    alertProps.put(groupID, props);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return alertProps;
    }

    /**
     * Both maps are built from the same query; this one maps name to ID and the next maps ID to
     * name, with both values as strings.
     */
    public HashMap getAllDeviceGroupNamevsIdmap() throws Exception {
        HashMap namevsId = new HashMap();
        try {
            SelectQuery sq = new SelectQueryImpl(new Table("LOGICALGROUP"));
            sq.addSelectColumn(new Column("LOGICALGROUP", "*"));
            sq.setCriteria(new Criteria(new Column("LOGICALGROUP", "GROUPTYPE"), "interface", 1, false));
            DataObject dobj = DataAccess.get(sq);
            Iterator groups = dobj.getRows("LOGICALGROUP");
            while (groups.hasNext()) {
                Row group = (Row) groups.next();
                namevsId.put(String.valueOf(group.get("NAME")), String.valueOf(group.get("GROUPID")));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return namevsId;
    }

    public HashMap getAllDeviceGroupIdVsNamemap() throws Exception {
        HashMap namevsId = new HashMap();
        try {
            SelectQuery sq = new SelectQueryImpl(new Table("LOGICALGROUP"));
            sq.addSelectColumn(new Column("LOGICALGROUP", "*"));
            sq.setCriteria(new Criteria(new Column("LOGICALGROUP", "GROUPTYPE"), "interface", 1, false));
            DataObject dobj = DataAccess.get(sq);
            Iterator groups = dobj.getRows("LOGICALGROUP");
            while (groups.hasNext()) {
                Row group = (Row) groups.next();
                namevsId.put(String.valueOf(group.get("GROUPID")), String.valueOf(group.get("NAME")));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return namevsId;
    }

    public void updateInterfaceGroupStatus(Map interfaceMoNames) {
        // disableGroupStatus turns off every group status update in this class.
        if (disableGroupStatus) {
            return;
        }

        Set groupsStatusUpdate = new HashSet();
        try {
            Set entry = interfaceMoNames.entrySet();
            List interfaceList = new ArrayList();
            Iterator itr = entry.iterator();
            while (itr.hasNext()) {
                Map.Entry me = (Map.Entry) itr.next();
                String moName = (String) me.getKey();
                Long moid = (Long) me.getValue();
                interfaceList.add(moName);
                try {
                    // The cache entry for an interface name carries "statusList", the IDs of the
                    // groups whose status depends on it; gathering them into one set means a group
                    // shared by several changed interfaces is recomputed only once.
                    ArrayList statusMoListForGroup = new ArrayList();
                    Properties prop = (Properties) OpmanagerLogicalGroupCache.getInstance().getObject(moName);
                    if (prop != null) {
                        statusMoListForGroup = (ArrayList) prop.get("statusList");
                        groupsStatusUpdate.addAll(statusMoListForGroup);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            List groupsStatusList = new ArrayList(groupsStatusUpdate);
            this.updateInterfaceGroupStatus(groupsStatusList, interfaceList);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void updateInterfaceGroupStatus(List statusMoListForGroup, List interfaceList) {
        try {
            if (disableGroupStatus) {
                return;
            }

            if (statusMoListForGroup != null ) {
                List groupsStatusList = this.getMinStatusAfterintfMoDeletion(statusMoListForGroup, interfaceList);
                // Index 0 holds the group-to-status map and index 1 the group-to-state map;
                // swapping them would write states as statuses.
                Map groupVsStateMap = (Map)groupsStatusList.get(1);
                Map groupVsStatusMap = (Map)groupsStatusList.get(0);
                for (int i = 0; i < statusMoListForGroup.size(); i++) {
                    // A group with no entry in the status map keeps the defaults, status 5 and
                    // state 1.
                    int minStatus = 5;
                    int minState = 1;
                    // Each element must be a Long, because the cast unboxes it; an Integer here
                    // throws ClassCastException.
                    long groupID = (long) statusMoListForGroup.get(i);
                    if (groupVsStatusMap.containsKey(groupID)) {
                        minStatus = (int) groupVsStatusMap.get(groupID);
                    }
                    if (groupVsStateMap.containsKey(groupID)) {
                        if (defaultAlertType.equalsIgnoreCase("STATE")) {
                            minState = (int) groupVsStateMap.get(groupID);
                        } else {
                            // Unless the alert type is STATE, state follows status: status 5 keeps
                            // state 1, any other status gives state 2. For example, status 3
                            // yields state 2.
                            minState = minStatus == 5 ? minState : 2; //Assigning min state based on status
                        }
                    }
                    this.updateGroupStateStatus(groupID, minStatus, minState);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void updateDeviceGroupStateStatus(String moName, Long groupID, Long deviceMOID, String moCategory) {
        try {
            if (disableGroupStatus) {
                return;
            }

            Properties prop = this.getMinValues(groupID);
            int minstatus = 5;
            int minstate = 1;
            if (prop != null) {
                minstatus = (int) prop.get("STATUS");
                // Same derivation as for interfaces: state is read from the database only for the
                // STATE alert type.
                if (defaultAlertType.equals("STATE")) {
                    minstate = (int) prop.get("STATE");
                } else {
                    minstate = minstatus == 5 ? minstate : 2;
                }
            }
            // With notification profiles enabled, this path reads the alert properties and group
            // cache entry but never calls updateGroupStateStatus.
            if (alertNotificationProfileEnabled) {
                List groupIDs = new ArrayList();
                groupIDs.add(groupID);
                Map alertProps = LogicalGroupUtil.getInstance().getAlertProps(groupIDs);
                if (alertProps != null && alertProps.containsKey(groupID)) {
                    Properties groupProp = (Properties) OpmanagerLogicalGroupCache.getInstance().getObject(groupID);
                    String s = (String) groupProp.get("groupName");
                }
            } else {
                updateGroupStateStatus(groupID, minstatus, minstate);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void updateMOGroupStateStatus(String moName) {
        if (disableGroupStatus) {
            return;
        }

        Properties prop = (Properties) OpmanagerLogicalGroupCache.getInstance().getObject(moName);
        if (prop != null && !prop.isEmpty()) {
            List groupIDList = (List)prop.get("statusList");
            Map groupVSStatusStateMap = this.getMultiGroupMinValues(groupIDList, moName);
            for (int i =0; i < groupIDList.size(); i++) {
                Long groupID = (Long)groupIDList.get(i);
                int minState = 1;
                int minStatus = 5;
                // Every group in the status list needs at least one alert member row; otherwise
                // groupValues is null on the next line.
                Properties groupValues = (Properties)groupVSStatusStateMap.get(groupID);
                minStatus = (Integer)groupValues.get("STATUS");
                if (defaultAlertType.equals("STATE")) {
                    minState = (Integer)groupValues.get("STATE");
                } else {
                    minState = minStatus == 5 ? minState : 2; //assigning the state based on status value
                }
                this.updateGroupStateStatus(groupID, minStatus, minState);
            }
        }
    }

    public void updateMOGroupStateStatus(Long groupID) {
        this.updateMOGroupStateStatus(groupID, null);
    }

    public void updateMOGroupStateStatus(Long groupID, String moCategory) {
        try {
            if (disableGroupStatus) {
                return;
            }

            Properties prop = this.getMinValues(groupID);
            int minstatus = 5;
            int minstate = 1;
            if (prop != null) {
                minstatus = (int) prop.get("STATUS");
                if (defaultAlertType.equals("STATE")) {
                    minstate = (int) prop.get("STATE");
                } else {
                    minstate = minstatus == 5 ? minstate : 2;
                }
            }

            this.updateGroupStateStatus(groupID, minstatus, minstate);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public Map getMultiGroupMinValues(List groupMOList, String moName) {
        Map groupVSStatusStateMap = new HashMap();
        ResultSet rs = null;
        PreparedStatementWrapper ps = null;
        try {
            if (groupMOList != null && !groupMOList.isEmpty()) {
                // One query returns the minimum status and state of the alert members of every
                // listed group, one row per group.
                String query = "select min(STATUS) as STATUS,min(MO.STATE) as STATE,LG.GROUPID from ManagedObject MO INNER JOIN LOGICALGROUPMEMBERTOALERT LG on LG.MEMBERID=MO.MOID where LG.GROUPID in(";
                String groupids = "";
                // Builds one placeholder per group. For three groups the string is ",?,?,?", which
                // becomes "?,?,?" once the leading comma is cut.
                for (int i =0; i < groupMOList.size(); i++) {
                    groupids = groupids + ",?";
                }

                if (!groupids.equals("")) {
                    groupids = groupids.substring(1);
                }
                query = query + groupids + " ) group by LG.GROUPID";
                int prepareStmtForGetDevicesID = NmsUtil.relapi.getPreparedStatementID(query);
                ps = NmsUtil.relapi.fetchPreparedStatement(prepareStmtForGetDevicesID);
                PreparedStatement preparedStmt = ps.getPreparedStatement();
                int index = 1;
                // Parameters bind from index 1 in list order, matching the placeholders above;
                // every element must be a Long.
                for(Object groupId : groupMOList) {
                    preparedStmt.setLong(index++, (long) groupId);
                }
                rs = APIDBUtil.getInstance().getResultSet(preparedStmt);

                while (rs.next()) {
                    Properties groupValues = new Properties();
                    groupValues.put("STATUS" , rs.getInt(1));
                    groupValues.put("STATE" , rs.getInt(2));
                    groupValues.put("GROUPID" , rs.getLong(3));
                    // Keys are Long group IDs, so callers must look results up with a Long, not an
                    // Integer or a String.
                    groupVSStatusStateMap.put(rs.getLong(3), groupValues);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if(rs != null) rs.close();
                // The prepared statement goes back to the pool even when the query fails.
                NmsUtil.relapi.returnPreparedStatement(ps);
            } catch (Exception ee) {
                ee.printStackTrace();
            }
        }
        return groupVSStatusStateMap;
    }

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

    public boolean verifyGroupNameRegex(String groupDisplayName) {
        boolean groupNamePatternMatches = true;
        try {
            // Accepts one or more letters, digits, whitespace, hyphens or any character outside
            // Basic Latin. An empty name fails because of the trailing +, and ASCII punctuation
            // such as an underscore or dot is rejected.
            Pattern pattern = Pattern.compile("^([\\p{L}\\p{N}\\P{InBasicLatin}\\s\\-])+$");
            Matcher matcher = pattern.matcher(groupDisplayName);
            groupNamePatternMatches = matcher.matches();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return groupNamePatternMatches;
    }
    public Map<Long, Properties> getAllGroupDetails(String classification) {
        Map<Long, Properties> groupDetails = new HashMap<>();
        PreparedStatement statement = null;
        ResultSet resultSet = null;
        try {
            if (classification != null && classification.equals("Network")) {
                APIDBUtil apidbUtil = APIDBUtil.getInstance();
				ArrayList psStmtValues = new ArrayList();
				ArrayList<Integer> psStmtValTypes = new ArrayList();
                String categoriesList = apidbUtil.getCategoryListForClassification(classification);
                // A member comes from the device, subgroup or interface link, taking the first
                // non-null moid in that order.
                String joinQuery = "FROM LogicalGroup lg " +
                                   "LEFT JOIN LogicalGroupToDevice lgtd ON lg.groupid = lgtd.groupid " +
                                   "LEFT JOIN LogicalGroupToInterface lgti ON lg.groupid = lgti.groupid " +
                                   "LEFT JOIN LogicalGroupToSubgroup lgto ON lg.groupid = lgto.groupid " +
                                   "LEFT JOIN ManagedObject mo ON COALESCE(lgtd.moid, lgto.moid, lgti.moid) = mo.moid " +
                                   "LEFT JOIN OpManagerObject oo ON mo.name = oo.name";

                // In this branch both counts only include members whose OpManagerObject category
                // is in the classification's list. The other branch counts every member.
                String query = "WITH ProblematicMembers AS (" +
                               "SELECT lg.groupid, COUNT(DISTINCT CASE WHEN mo.name = oo.name " +
                               "AND oo.category IN " + apidbUtil.getInCondtionPS(categoriesList) + " THEN COALESCE(lgtd.moid, " +
                               "lgto.moid, lgti.moid) ELSE NULL END) AS problematic_member_count " + joinQuery + " " +
                               "WHERE mo.status < 5 " +
                               "GROUP BY lg.groupid" +
                               "), MemberCounts AS (" +
                               "SELECT lg.groupid, COUNT(DISTINCT CASE WHEN mo.name = oo.name " +
                               "AND oo.category IN " + apidbUtil.getInCondtionPS(categoriesList) + " THEN COALESCE(lgtd.moid, " +
                               "lgto.moid, lgti.moid) ELSE NULL END) AS member_count " + joinQuery + " " +
                               "WHERE lg.grouptype IN ('group', 'device', 'interface') " +
                               "GROUP BY lg.groupid" +
                               ") SELECT lg.groupid, " +
                               "lg.name, " +
                               "lg.grouptype, " +
                               "mo.displayname AS displayName, " +
                               "mo.status AS group_status, " +
                               "COALESCE(mc.member_count, 0) AS member_count, " +
                               "COALESCE(pm.problematic_member_count, 0) AS problematic_member_count, " +
                               "COUNT(gc.child_count) AS child_group_count " +
                               "FROM LogicalGroup lg " +
                               "LEFT JOIN LogicalGroupToDevice lgtd ON lg.groupid = lgtd.groupid " +
                               "LEFT JOIN LogicalGroupToInterface lgti ON lg.groupid = lgti.groupid " +
                               "LEFT JOIN LogicalGroupToSubgroup lgto ON lg.groupid = lgto.groupid " +
                               "LEFT JOIN ManagedObject mo ON lg.groupid = mo.moid " +
                               "LEFT JOIN OpManagerObject oo ON mo.name = oo.name " +
                               "LEFT JOIN (" +
                               "SELECT lg.groupid, COUNT(*) AS child_count FROM LogicalGroup lg " +
                               "WHERE lg.grouptype = 'group' GROUP BY lg.groupid" +
                               ") gc ON lg.groupid = gc.groupid " +
                               "LEFT JOIN ProblematicMembers pm ON lg.groupid = pm.groupid " +
                               "LEFT JOIN MemberCounts mc ON lg.groupid = mc.groupid " +
                               "WHERE lg.grouptype IN ('group', 'device', 'interface') " +
                               "GROUP BY lg.groupid, lg.name, lg.grouptype, mo.displayname, " +
                               "mo.status, gc.child_count, pm.problematic_member_count, mc.member_count " +
                               "ORDER BY lg.groupid";
        		// One string value is bound per comma-separated category, in the order the
        		// classification returns them.
        		for (String categoryStr : categoriesList.split(",")) {
        			psStmtValues.add(categoryStr);
					psStmtValTypes.add(TopoDBUtil.STRING);
				}
        		
				// the category IN list appears twice in the query
				psStmtValues.addAll(psStmtValues);
				psStmtValTypes.addAll(psStmtValTypes);
				TopoDBUtil.getInstance();
				resultSet = TopoDBUtil.getResultSet(statement, query, psStmtValues, psStmtValTypes);    
                
            } else {
                // Same shape as the Network query, but with no category filter, so no parameters
                // are bound.
                String query = "WITH ProblematicMembers AS ( " +
                               "SELECT lg.groupid, COUNT(DISTINCT COALESCE(lgtd.moid, lgto.moid, lgti.moid)) AS problematic_member_count " +
                               "FROM LogicalGroup lg " +
                               "LEFT JOIN LogicalGroupToDevice lgtd ON lg.groupid = lgtd.groupid " +
                               "LEFT JOIN LogicalGroupToInterface lgti ON lg.groupid = lgti.groupid " +
                               "LEFT JOIN LogicalGroupToSubgroup lgto ON lg.groupid = lgto.groupid " +
                               "LEFT JOIN ManagedObject mo ON COALESCE(lgtd.moid, lgto.moid, lgti.moid) = mo.moid " +
                               "WHERE mo.status < 5 " +
                               "GROUP BY lg.groupid " +
                               ") " +
                               "SELECT lg.groupid, " +
                               "lg.name, " +
                               "lg.grouptype, " +
                               "mo.displayname AS displayName," +
                               "mo.status AS group_status, " +
                               "COUNT(DISTINCT COALESCE(lgtd.moid, lgto.moid, lgti.moid)) AS member_count, " +
                               "COALESCE(pm.problematic_member_count, 0) AS problematic_member_count, " +
                               "COUNT(gc.child_count) AS child_group_count " +
                               "FROM LogicalGroup lg " +
                               "LEFT JOIN LogicalGroupToDevice lgtd ON lg.groupid = lgtd.groupid " +
                               "LEFT JOIN LogicalGroupToInterface lgti ON lg.groupid = lgti.groupid " +
                               "LEFT JOIN LogicalGroupToSubgroup lgto ON lg.groupid = lgto.groupid " +
                               "LEFT JOIN ManagedObject mo ON lg.groupid = mo.moid " +
                               "LEFT JOIN ( " +
                               "SELECT lg.groupid, COUNT(*) AS child_count FROM LogicalGroup lg " +
                               "WHERE lg.grouptype = 'group' GROUP BY lg.groupid " +
                               ") gc ON lg.groupid = gc.groupid " +
                               "LEFT JOIN ProblematicMembers pm ON lg.groupid = pm.groupid " +
                               "WHERE (lg.grouptype = 'group' OR lg.grouptype = 'device' OR lg.grouptype = 'interface') " +
                               "GROUP BY lg.groupid, lg.name, lg.grouptype, mo.displayname," +
                               "mo.status, gc.child_count, pm.problematic_member_count " +
                               "ORDER BY lg.groupid";
            statement = ConnectionPool.getInstance().getPreparedStatement(query);
            resultSet = statement.executeQuery();
            }
            // getInt yields 0 for a SQL NULL, so a group with no ManagedObject row reports status
            // 0. A null name or display name makes setProperty throw, and the catch below then
            // returns only the groups read so far.
            while (resultSet.next()) {
                Properties groupProperties = new Properties();
                long groupID = resultSet.getLong("groupid");
                groupProperties.setProperty("groupID", String.valueOf(groupID));
                groupProperties.setProperty("groupName", resultSet.getString("name"));
                groupProperties.setProperty("groupType", resultSet.getString("grouptype"));
                groupProperties.setProperty("groupStatus", String.valueOf(resultSet.getInt("group_status")));
                groupProperties.setProperty("totalMembers", String.valueOf(resultSet.getInt("member_count")));
                groupProperties.setProperty("problematicMembers", String.valueOf(resultSet.getInt("problematic_member_count")));
                groupProperties.setProperty("childrenCount", String.valueOf(resultSet.getInt("child_group_count")));
                groupProperties.setProperty("groupDisplayName", resultSet.getString("displayName"));
                // Keyed by group id, so a later row for the same id replaces the earlier one.
                groupDetails.put(groupID, groupProperties);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (statement != null) {
                    statement.close();
                }
                if (resultSet != null) {
                    resultSet.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return groupDetails;
    }

    /**
     * Only settings that already have a GroupSettings row are updated. Unknown parameters are
     * ignored and no rows are inserted. Only the first value of each parameter array is used.
     * Returns true even when nothing changed.
     */
    public boolean updateGroupSettings(Map<String, String[]> paramMap) {
        Properties auditProps = new Properties();
        boolean isUpdated = Boolean.FALSE;
        boolean isChanged = Boolean.FALSE;
        try {
			OpManagerLogger.printLog(4, "[LogicalGroupUtil] Group Properties :: Group Settings while updating--> " + paramMap);
			auditProps.put("TIME", String.valueOf(System.currentTimeMillis()));
			SelectQuery selQ = new SelectQueryImpl(new Table("GroupSettings"));
			selQ.addSelectColumn(new Column("GroupSettings", "*"));
			selQ.addSortColumn(new SortColumn("GroupSettings", "PROPNAME", true));
			DataObject dataObj = DataAccess.get(selQ);
			Iterator itr = dataObj.getRows("GroupSettings");
			while(itr.hasNext()) {
				Row dataRow = (Row) itr.next();
				String propName = (String) dataRow.get("PROPNAME");
				String oldPropValue = (String) dataRow.get("PROPVAL");
				if (paramMap.containsKey(propName)) {
					String newPropValue = paramMap.get(propName)[0];
					// Compared ignoring case, so a case-only change such as "true" to "TRUE" is
					// not saved.
					if (!oldPropValue.equalsIgnoreCase(newPropValue)) {
						dataRow.set("PROPVAL", newPropValue);
						dataObj.updateRow(dataRow);
						isChanged = Boolean.TRUE;
					}
				}
			}
			
			// The database is written only when at least one row actually differs.
			if (isChanged) {
				DataAccess.update(dataObj);
			}
			isUpdated = Boolean.TRUE;
			auditProps.put("OPERATIONID",
					String.valueOf(OpManagerServerUtil.auditOperations.get("webclient.logicalgroup.threshold.settings.success")));
			auditProps.put("DESCRIPTION", NmsUtil.GetString("webclient.audit.logicalgroup.settings.success"));
			auditProps.put("LEVEL", 3);
			
		} catch (Exception ex) {
			auditProps.put("OPERATIONID",
					String.valueOf(OpManagerServerUtil.auditOperations.get("webclient.logicalgroup.threshold.settings.failure")));
			auditProps.put("DESCRIPTION", NmsUtil.GetString("webclient.audit.logicalgroup.settings.failure"));
			auditProps.put("LEVEL", 1);
			OpManagerLogger.printLog(1, "[LogicalGroupUtil] Group Properties :: Group Settings failed while updating");
			ex.printStackTrace();
		} finally {
            // Reloads on success and on failure, so the in-memory settings follow whatever the
            // table now holds.
            loadGroupConfigProperties(); // Reload the group configuration properties
			// No audit entry is written when nothing changed. A failure entry appears only if a
			// row had already been marked changed before the exception.
			if (isChanged) {
				AuditUtil.getInstance().auditEntry(auditProps);
			}
		}
		return isUpdated;
	}

    public Map getGroupSettingsMap() {
        Map groupSettingMap = new HashMap();
        try {
            List<String> paramGroupList = new ArrayList<>();
            paramGroupList.add("GROUP_ALARMS");
            // SMART_GROUPING is exposed only outside probe, MSP and RMM editions. A key missing
            // from the settings is put with a null value.
            if(!NmsUtil.isProbe && !NmsUtil.isMSPEdition && !NmsUtil.isRMMEdition){
            	paramGroupList.add("SMART_GROUPING");
            }
            Properties groupSettingsProp = getGroupSettingsProps();
            for (String key : paramGroupList) {
                String value = (String) groupSettingsProp.get(key);
                groupSettingMap.put(key, value);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return groupSettingMap;
    }

    public int getLogicalMembersCount(long groupId, String groupType){
		Connection con=null;
		DataSet ds=null;
		try {
			String table = "LOGICALGROUPTODEVICE";
			// Any other type, including null, counts device members.
			if("Interface_Group".equals(groupType)){
				table = "LOGICALGROUPTOINTERFACE";
			}
			SelectQueryImpl query = new SelectQueryImpl(new Table(table));
			// Counts non-null MOIDs linked to the group.
			Column countCol = new Column(table, "MOID").count();
			countCol.setColumnAlias("COUNT");
			query.addSelectColumn(countCol);
			query.setCriteria(new Criteria(new Column(table, "GROUPID"), groupId, 0));
			con = RelationalAPI.getInstance().getConnection();
            ds = RelationalAPI.getInstance().executeQuery(query, con);
            if(ds.next()) {
                Long count = (Long)ds.getAsLong("COUNT");
                return count.intValue();
            }
		} catch (Exception e) {
			OpManagerLogger.printErr(1, "Exception occured in getLogicalMembersCount, Message "+ e.getMessage() ,e);
		} finally {
			if(ds!=null) {
				try {
					ds.close();
			} catch (SQLException e) {
				OpManagerLogger.printErr(1, "Exception occured in getLogicalMembersCount, Message "+ e.getMessage() ,e);
			}
		}
			if(con!=null) {
				try {
					con.close();
				} catch (SQLException e) {
					OpManagerLogger.printErr(1, "Exception occured in getLogicalMembersCount, Message "+ e.getMessage() ,e);
				}
			}
		}
		
		// -1 means the query failed or returned no row, as distinct from a real count of 0.
		return -1;
	}
        
        public String getDisplayNameOfGroupForFilter(String groupDisplayName, long groupId){
            // Only on probes: a cached group with a non-zero syncStatus gets the localized central
            // suffix. Groups missing from the cache keep their name unchanged.
            if (NmsUtil.isOPMProbe_OR_OPMPlusProbe) {
                Properties groupProps = (Properties) OpmanagerLogicalGroupCache.getInstance().getObject(groupId);
                if (groupProps != null && ((Integer) groupProps.get("syncStatus")) != 0) {
                    groupDisplayName = groupDisplayName + " [" + NmsUtil.GetString("webclient.audit.central") + "]";
                }
            }
            return groupDisplayName;
        }
        
        /**
         * A null row leaves the name unchanged.
         */
        private String getDisplayNameOfGroupForFilter(String groupDisplayName, Row groupRow) {
            if (groupRow != null) {
                Long groupId = (Long) groupRow.getLong("GROUPID");
                return getDisplayNameOfGroupForFilter(groupDisplayName, groupId.longValue());
            }
            return groupDisplayName;
        }
        
        /**
         * Does nothing outside probes. Sets syncStatus to 0 on the topology object first and then
         * in the cache. If the topology update throws, the cache and parent groups are left
         * untouched.
         */
        public void convertToProbeSpecificGroup(String groupName){
            LogicalGroupObject logicalGroupObject = null;
            try {
                if (!NmsUtil.isOPMProbe_OR_OPMPlusProbe) {
                    return;
                }
                logicalGroupObject = (LogicalGroupObject) topoAPI.checkOut(groupName, 5);
                logicalGroupObject.setSyncStatus(0);
                topoAPI.updateObject(logicalGroupObject, true, true);
                OpManagerLogger.printLog(3, "[LogicalGroupUtil] Group MO updated :: " + logicalGroupObject.getProperties());
                long groupId = getGroupId(groupName);
                OpmanagerLogicalGroupCache.getInstance().updateSyncStatusInCache(groupId, 0);
               
                removeGroupsFromSyncedParentGroups(groupId , groupName);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Runs even when checkOut failed, in which case it gets null.
                unlockTopo(logicalGroupObject);
            }
        }
       private void removeGroupsFromSyncedParentGroups(long groupId, String groupName)
     {
           // Parents missing from the cache are skipped. The user-group cache is reloaded once,
           // after all parents, and only when there was at least one parent.
           List<Long> syncedParentGroupIds =   LogicalGroupSyncUtil.getInstance().getSyncedParentGroupList(groupId);
           if (!syncedParentGroupIds.isEmpty()) {

                OpManagerLogger.printLog(3, "[LogicalGroupUtil] Group Membership updated by removing the converted group in synced parent group :: " + syncedParentGroupIds);
                for (Long parentGrpId : syncedParentGroupIds) {
                    Properties groupProps = (Properties) OpmanagerLogicalGroupCache.getInstance().getObject(parentGrpId);
                    if (groupProps != null) {
                        String parentGrpName =(String) groupProps.get("groupName");
                        Map<String, Properties> grpMapData = LogicalGroupSyncUtil.getInstance().getGroupPropsForOPMEESync(parentGrpName);
                        groupProps = grpMapData.get(parentGrpName);
                        // Stored as a Long, since the props come from the sync lookup without the
                        // id.
                        groupProps.put("groupID", parentGrpId);
                        // The member list is stored under the key named by the group's own type
                        // value.
                        String memberNames = (String) groupProps.get((String) groupProps.get("groupType"));
                        ArrayList groupMembersMONames = new ArrayList();
                        groupMembersMONames.addAll(Arrays.asList(memberNames.split(",")));
                        // ArrayList.remove(Object) drops only the first match, e.g. "a,b,c"
                        // becomes "a,c" after removing "b".
                        groupMembersMONames.remove(groupName);
                        groupProps.put((String) groupProps.get("groupType"), String.join(",", groupMembersMONames));

                        String statusNotificationMOList = (String) groupProps.get("selectedMembers");
                        ArrayList selectedMembers = new ArrayList();
                        selectedMembers.addAll(Arrays.asList(statusNotificationMOList.split(",")));
                        // selectedMembers holds ids as strings, so the id is compared by its
                        // decimal text.
                        selectedMembers.remove(String.valueOf(groupId));
                        groupProps.put("selectedMembers", String.join(",", selectedMembers));

                        updateLogicalGroup(groupProps, new JSONObject(groupProps));
                    }

                }
                GroupUserUtil.getInstance().reloadUserGroupsCache();
            }
     }
        
        public Map<String, Properties> getGroupsVSBasicProps() {
            Map<String, Properties> displayNamevsProp = new HashMap<>();
            try {
                SelectQueryImpl getGroupSQI = new SelectQueryImpl(new Table("LOGICALGROUP"));
                getGroupSQI.addSelectColumn(new Column("ManagedObject", "*"));
                getGroupSQI.addSelectColumn(new Column("LOGICALGROUP", "*"));
                getGroupSQI.addSelectColumn(new Column("RULESET", "*"));
                getGroupSQI.addJoin(new Join("LOGICALGROUP", "ManagedObject", new String[] { "NAME" }, new String[] { "NAME" },2));
                getGroupSQI.addJoin(new Join("LOGICALGROUP", "RULESET", new String[] { "NAME" }, new String[] { "NAME" },1));
                DataObject getGroupDO = DataAccess.get(getGroupSQI);
                Iterator groupRow = getGroupDO.getRows("LOGICALGROUP");
                while (groupRow.hasNext()) {
                    Properties prop = new Properties();
                    Row r = (Row) groupRow.next();
                    String groupType = (String) r.get("GROUPTYPE");
                    prop.put("groupType", groupType);
                    prop.put("groupName", (String) r.get("NAME"));
                    prop.put("groupID", (Long) r.get("GROUPID"));
                    Row moRow = getGroupDO.getRow("ManagedObject", r);
                    String displayName = (String) moRow.get("DISPLAYNAME");
                    prop.put("displayName", displayName);
                    Row ruleRow = getGroupDO.getRow("RULESET", r);
                    if (ruleRow != null) {
                        // A matching RULESET row means selectionType 2, otherwise 1.
                        prop.put("selectionType", 2);
                    } else {
                        prop.put("selectionType", 1);
                    }
                    // Keyed by lower-cased display name, so names differing only in case collapse
                    // and the later row wins. A group with no ManagedObject row makes displayName
                    // access throw, which ends the loop with a partial map.
                    displayNamevsProp.put(displayName.toLowerCase(), prop);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return displayNamevsProp;
        }
        public Map<String, Properties> runPeriodicSmartGroup() {
            Map<String, Properties> customFieldGroup = new HashMap<>();    
            try {
                OpManagerLogger.printLog(3," Smart Group Scheduler - runPeriodicSmartGroup is invoked");
                // Device groups run before interface groups and both fill the same map. An
                // exception in the device pass skips the interface pass, and the partial map is
                // returned.
                runPeriodicDeviceGroup(customFieldGroup);
                runPeriodicInterfaceGroup(customFieldGroup);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return customFieldGroup;
        }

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

    /**
     * Returns one entry per CUSTOMFIELDTOSMARTGROUP row, keyed "fieldName-fieldValue", e.g.
     * "Location-Rack1".
     */
    public Map<String,Properties> getCFActionsVsGroups(){
        Map<String, Properties> cfGroupsVsAction = new HashMap<String, Properties>();
    	try {
            SelectQuery selQ = new SelectQueryImpl(new Table("CUSTOMFIELDTOSMARTGROUP"));
            selQ.addSelectColumn(new Column("CUSTOMFIELDTOSMARTGROUP", "*"));
            selQ.addSelectColumn(new Column("CustomFieldsDefinition", "*"));
            selQ.addJoin(new Join("CUSTOMFIELDTOSMARTGROUP", "CustomFieldsDefinition", new String[]{"CUSTOMFIELDID"}, new String[]{"CUSTOMFIELDID"},1));
            DataObject dataObj = DataAccess.get(selQ);
            if(dataObj == null || dataObj.isEmpty()){
            	return cfGroupsVsAction;
            }
            
            Iterator itr = dataObj.getRows("CUSTOMFIELDTOSMARTGROUP");
            String fieldName,fieldValue;
            Integer cfID,action,objectType;
            while(itr.hasNext()) {
                Row cfGrouprow = (Row) itr.next();
                Row row = dataObj.getRow("CustomFieldsDefinition",cfGrouprow);
                // A mapping row with no matching field definition is skipped.
                if(row == null){
                	continue;
                }
                Properties prop = new Properties();
                cfID = (Integer)cfGrouprow.get("CUSTOMFIELDID");
                fieldValue = (String)cfGrouprow.get("FIELDVALUE");
                action = (Integer)cfGrouprow.get("ACTION");
                fieldName = (String)row.get("FIELDNAME");
                objectType = (Integer) row.get("OBJECTTYPE");
                prop.put("cfID",cfID);
                prop.put("fieldValue",fieldValue);
                prop.put("action",action);
                prop.put("fieldName",fieldName);
                prop.put("objectType",objectType);
                // Two rows with the same field name and value share a key, so the later row
                // replaces the earlier one.
                cfGroupsVsAction.put(fieldName+"-"+fieldValue,prop);
            }
            
        } catch (Exception e) {
            e.printStackTrace();
        }
    	
        return cfGroupsVsAction;
    }
    /**
     * Creates one group per map entry and returns false on the first exception. Entries whose name
     * already exists are skipped, and true is returned even if every entry was skipped.
     */
    public boolean createAutomatedGroup(Map<String,Properties> customFieldGroup,String groupType,String tableName){
        String groupDisplayName = "";
        Properties auditProps = new Properties();
        HashMap auditOperations = OpManagerServerUtil.auditOperations;
    
        try{
            Iterator itr = customFieldGroup.entrySet().iterator();
            while (itr.hasNext()) {
                Map.Entry<String, Properties> entry = (Map.Entry<String, Properties>) itr.next();
                groupDisplayName = entry.getKey( );
                // Keeps the original key, since groupDisplayName may be rewritten below and
                // ruleProps must be looked up by the original key.
                String tempDisplayName = new String(groupDisplayName);
                boolean regexBool = verifyGroupNameRegex(groupDisplayName);
                if(!regexBool){
                    // Replaces any character that is not a letter, digit, non-Basic-Latin,
                    // whitespace or hyphen with a space, e.g. "Core_Switch#1" becomes "Core Switch
                    // 1".
                    String regex = "[^\\p{L}\\p{N}\\P{InBasicLatin}\\s\\-]";
                    groupDisplayName = groupDisplayName.replaceAll(regex, " ");
                }
    
                List<String> existingGroupsList = getExistingGroupDisplayNameList();
                // Checked after the rewrite, so two keys that differ only in replaced characters
                // produce just one group.
                if(existingGroupsList.contains(groupDisplayName) || groupNamesList.contains(groupDisplayName)) {
                    continue;
                }
                groupNamesList.add(groupDisplayName);
            
                Properties ruleProps = customFieldGroup.get(tempDisplayName);
                Set<Long> memberMoids = new HashSet<Long>();
                Set<String> memberMoNames = new HashSet<String>();
                String groupElements = getelementListFromRules(ruleProps,memberMoids,memberMoNames,tableName);
            
                Properties groupProp = new Properties();
                groupProp.put("displayName", groupDisplayName);
                groupProp.put("description", NmsUtil.GetString("webclient.devices.smartgroup.description"));
                groupProp.put("groupType", groupType);
                groupProp.put("selectionType", 1);
                groupProp.put("isEnabled", true);
                groupProp.put("syncStatus", NmsUtil.isMSPEdition ? 1 : 0);
                getStatusAndStateForGroups(groupProp, groupElements);
                // groupID is replaced by the value addToManagedObjectID returns before any row
                // uses it.
                Long groupID = -1L;
                groupID = addToManagedObjectID(groupID);
                groupProp.put("groupID", groupID);
                LogicalGroupObject logicalGroupObject = addGroupMO(groupProp);
                // This method never puts groupName into groupProp; it is read back after
                // addGroupMO.
                String groupName = (String) groupProp.get("groupName");
                List rulesList = new ArrayList();
                rulesList.add(ruleProps);
                if("device".equalsIgnoreCase(groupType)) {
                    // Ruleset type 1 is device and 2 is interface, matching the objectType mapping
                    // used for custom fields.
                    addRuleSet(groupName, groupType, rulesList, 1);
                    addMembersToGroup(groupID, memberMoids, memberMoids, "LOGICALGROUPTODEVICE");
                }else if("interface".equalsIgnoreCase(groupType)){
                    addRuleSet(groupName, groupType, rulesList, 2);
                    addMembersToGroup(groupID, memberMoids, memberMoids, "LOGICALGROUPTOINTERFACE");
                }
                ArrayList groupMembersMOIDList = new ArrayList();
                groupMembersMOIDList.addAll(memberMoids);
                // A trailing comma yields no empty last element, so "r1,r2," gives ["r1","r2"]; an
                // empty string gives one element holding the empty string.
                String[] groupElementsArr = groupElements.split(",");
                ArrayList memberMoNamesList = new ArrayList();
                for(String member : groupElementsArr){
                    memberMoNamesList.add(member);
                }
                groupProp.put(groupType, groupMembersMOIDList);
                groupProp.put(groupType+"_Names", memberMoNamesList);
                groupProp.put("selectedMembers",memberMoNamesList);
                OpManagerLogger.printLog(4,groupName+"[LogicalGroupUtil] Group status Notification list SmartGroup----> "+memberMoNamesList);
                OpManagerLogger.printLog(4,"[LogicalGroupUtil] Group Properties while creating SmartGroup----> "+groupDisplayName+" is "+groupProp);
                OpmanagerLogicalGroupCache.getInstance().addGroupPropsCache(groupID, groupProp);
                OpmanagerLogicalGroupCache.getInstance().addMONamesvsGroupIDCache(memberMoNamesList, memberMoNamesList, groupProp,logicalGroupObject);
                // Refreshed after each group so discovery uses the ruleset just added.
                DiscoveryUtil.ruleSets = LogicalGroupUtil.getInstance().getRuleSets();
                auditProps.put("OPERATIONID", auditOperations.get("webclient.logicalgroup.add.success")+"");
                auditProps.put("DESCRIPTION",MessageFormat.format(NmsUtil.GetString("webclient.logicalgroup.add.success"),groupDisplayName.trim()));
                // Releases the name reservation once this group is done, so the finally block only
                // needs to release the last one.
                groupNamesList.remove(groupDisplayName);
            }
            
        }catch(Exception e){
            auditProps.put("OPERATIONID", auditOperations.get("webclient.logicalgroup.add.failure")+"");
            auditProps.put("DESCRIPTION",MessageFormat.format(NmsUtil.GetString("webclient.logicalgroup.add.failure"),groupDisplayName.trim()));
            e.printStackTrace();
            return false;
        } finally {
            // Runs once per call and records whatever auditProps holds last: the last success, or
            // the failure.
            auditLogicalGroup(auditProps, groupDisplayName);
            groupNamesList.remove(groupDisplayName);
        }
        return true;
    }
    
    /**
     * Fills memberMoids and memberMoNames and returns the device names comma-joined with a
     * trailing comma, e.g. "r1,r2,". Any error is logged and yields the names collected so far, or
     * "" if there are none.
     */
    public String getelementListFromRules(Properties ruleProps,Set<Long> memberMoids,Set<String> memberMoNames,String tableName){
        ResultSet rs = null;
        PreparedStatement ps = null;
        // The leading comma is cut off at the end, so each name can simply be followed by one.
        String elements = ",";
        try {
            String query ="";
            int objectType = tableName.equalsIgnoreCase("CustomFieldsForInterfaces") ? 2 : 1;
            String ruleKey = (String)ruleProps.get("key");
            // The column name is placed straight into the SQL, so only a name found in the known
            // UDF column list is accepted. The rule value is bound as a parameter.
            String column = getCustomFieldColumn(ruleKey, objectType);
            if(column == null){
                // Caught below, so an unknown key gives "" and no members.
                throw new IllegalArgumentException("Unknown custom field column: " + ruleKey);
            }
            if(tableName.equalsIgnoreCase("CustomFieldsForInterfaces")){
                query = "SELECT DEVICENAME,MOID from CustomFieldsForInterfaces INNER JOIN ManagedObject on CustomFieldsForInterfaces.DEVICENAME=ManagedObject.NAME where "+column+" = ? ";
            }else{
                query = "SELECT DEVICENAME,MOID from CustomFieldsForDevices INNER JOIN ManagedObject on CustomFieldsForDevices.DEVICENAME=ManagedObject.NAME where "+column+" = ? ";
            }
            NmsUtil.relapi.getConnectionPool();
            ps = ConnectionPool.getInstance().getRestAPIConnection().prepareStatement(query);
            ps.setString(1,(String)ruleProps.get("value"));
            rs = APIDBUtil.getInstance().getResultSet(ps);
            while(rs.next()){
                Long moid = rs.getLong("MOID");
                memberMoids.add(moid);
                String deviceName = rs.getString("DEVICENAME");
                memberMoNames.add(deviceName);
                elements =  elements + deviceName + ",";
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closed here so the statement is released even when the query or a row read throws.
            OpManagerDBUtil.getInstance().closeResultSetAndPreparedStmt(rs, ps);
        }
        return elements.substring(1);
    }

    /**
     * Matches the key case-insensitively after trimming and returns the column name as stored.
     * Returns null for a null key, a missing map, or no match.
     */
    private String getCustomFieldColumn(String key, int objectType) throws Exception {
        if(key == null){
            return null;
        }
        Map<String, Integer> udfColumns = CustomFieldsDBUtil.getInstance().getUDFColumnsVSCFID(objectType);
        if(udfColumns == null){
            return null;
        }
        for(String column : udfColumns.keySet()){
            if(column != null && column.equalsIgnoreCase(key.trim())){
                return column;
            }
        }
        return null;
    }
    
    /**
     * Type "interface" maps to objectType 2, anything else to 1. Each group is stored with action
     * 3, the value updateGroupAction keeps when the action is neither add nor ignore.
     */
    public List<Properties> getCFGroupActionList(List<Properties> customFieldGroup,String type){
        List<Properties> customFieldGroupList = new ArrayList<>();
    	try {
            int objectType = 1;
            if("interface".equals(type)){
                objectType = 2;
            }
            Map<String, Integer> fieldNamevsID = CustomFieldsDBUtil.getInstance().getFieldNamesVSCFID(objectType);
            for(Properties groupProp : customFieldGroup){
                Properties cfProp = new Properties();
                String fieldName = (String)groupProp.get("fieldName");
                String fieldValue =(String) groupProp.get("value");
                // Null when the field name is unknown for this object type; the null is stored as
                // is.
                Integer fieldID = fieldNamevsID.get(fieldName);
                cfProp.put("cfID",fieldID);
                cfProp.put("value",fieldValue);
                cfProp.put("groupAction",3);
                customFieldGroupList.add(cfProp);
            }
            addCustomFieldGroupMapping(customFieldGroupList);
        } catch (Exception e) {
            e.printStackTrace();
        }
    	return customFieldGroupList;
    }
    
    public Map<String, Integer> getCFIDvsFieldName(){
        Map<String, Integer> fieldvsCFMap = new HashMap<>();
        ResultSet rs = null;
        PreparedStatement ps = null;
    	try {
            String query = "SELECT * FROM CustomFieldsDefinition where OBJECTTYPE";
            NmsUtil.relapi.getConnectionPool();
            ps = ConnectionPool.getInstance().getRestAPIConnection().prepareStatement(query);
            rs = APIDBUtil.getInstance().getResultSet(ps);
            while(rs.next()){
                Integer cfID = rs.getInt("CUSTOMFIELDID");
                String fieldName = rs.getString("FIELDNAME");
                fieldvsCFMap.put(fieldName,cfID);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            OpManagerDBUtil.getInstance().closeResultSetAndPreparedStmt(rs, ps);
        }
    	
    	return fieldvsCFMap;
    }
    
    

    public void addCustomFieldGroupMapping(List<Properties> customFieldGroupList){
    	
    	try {
            DataObject membersDO = new WritableDataObject();
            for (Properties groupCFProp : customFieldGroupList) {
                String fieldvalue = (String) groupCFProp.get("value");
                Integer groupAction = (Integer) groupCFProp.get("groupAction");
                Integer cfID = (Integer) groupCFProp.get("cfID");
                Row addGroupMemberRow = new Row("CUSTOMFIELDTOSMARTGROUP");
                addGroupMemberRow.set("CUSTOMFIELDID", cfID);
                addGroupMemberRow.set("FIELDVALUE", fieldvalue);
                addGroupMemberRow.set("ACTION", groupAction);
                membersDO.addRow(addGroupMemberRow);
            }
            DataAccess.add(membersDO);
            
        } catch (Exception e) {
            e.printStackTrace();
        }
    	
    }
    
    /**
     * Acts only on the suggestion now shown. "add" (1) also creates the group, "ignore" is 2,
     * anything else stays 3. The mapping is then updated and the next suggestion is shown.
     */
    public boolean updateGroupAction(String key,String groupType,String groupAction,String displayName){
        boolean success = true;
        try {
            int objectType = 1;
            if("interface".equals(groupType)){
                objectType = 2;
            }
            Map<String,Properties> customFieldGroup = new HashMap<>();
            Integer fieldID=0;
            Map<String, Integer> udffieldvsCFIDMap = CustomFieldsDBUtil.getInstance().getUDFColumnsVSCFID(objectType);
            
            if(currentlyShownGroup != null && !currentlyShownGroup.isEmpty()){
                String udfKey = (String)currentlyShownGroup.get("key");
                String currentGrouptype = (String)currentlyShownGroup.get("groupType");
                fieldID = udffieldvsCFIDMap.get(udfKey);
                if(udfKey.equalsIgnoreCase(key) && currentGrouptype.equalsIgnoreCase(groupType)){
                    displayName = (String)currentlyShownGroup.get("displayName");
                    customFieldGroup.put(displayName,currentlyShownGroup);
                }
                
                int groupActionID = 3;
                Properties cfProp = customFieldGroup.get(displayName);
                
                if("add".equalsIgnoreCase(groupAction)){
                    groupActionID = 1;
                    String tableName = "CustomFieldsForDevices";
                    if("interface".equalsIgnoreCase(groupType)){
                        tableName = "CustomFieldsForInterfaces";
                    }
                    success = createAutomatedGroup(customFieldGroup,groupType,tableName);
                    
                }else if("ignore".equalsIgnoreCase(groupAction)){
                    groupActionID = 2;
                }
                cfProp.put("groupAction", groupActionID);
                cfProp.put("cfID", fieldID);
                updateCustomFieldGroupMapping(cfProp);
                // Moves on to the next queued suggestion whatever action was taken.
                updateCurrentlyShownGroup();
            }
            
        } catch (Exception e) {
            e.printStackTrace();
        }
        return success;
    }
    
    public void updateCustomFieldGroupMapping(Properties groupCFProp){
    
    	try {
            String fieldValue = (String) groupCFProp.get("value");
            Integer groupAction = (Integer) groupCFProp.get("groupAction");
            Integer cfID = (Integer) groupCFProp.get("cfID");
            UpdateQuery updateQry = new UpdateQueryImpl("CUSTOMFIELDTOSMARTGROUP");
            Criteria crit = new Criteria(new Column("CUSTOMFIELDTOSMARTGROUP", "CUSTOMFIELDID"), cfID, 0);
            // With no field value, every mapping row for the custom field is updated.
            if(fieldValue != null && !fieldValue.isEmpty()){
                crit = crit.and(new Criteria(new Column("CUSTOMFIELDTOSMARTGROUP", "FIELDVALUE"), fieldValue, 0));
            }
            updateQry.setUpdateColumn("ACTION", groupAction);
            updateQry.setCriteria(crit);
            DataAccess.update(updateQry);
            
        } catch (Exception e) {
            e.printStackTrace();
        }
    	
    }
    
    /**
     * Returns the shown suggestion if there is one, otherwise moves the first queued one to
     * currentlyShownGroup. A HashMap has no set order, so which one comes first is not fixed.
     */
    public Properties loadGroupPropertiesToShow(){
        Properties groupProp = new Properties();
    	try {
            if(currentlyShownGroup != null && !currentlyShownGroup.isEmpty()){
                return currentlyShownGroup;
            }
            if(smartGroupList == null || smartGroupList.isEmpty()){
                return groupProp;
            }
            Map.Entry<String,Properties> entry = smartGroupList.entrySet().iterator().next();
            groupProp = entry.getValue();
            String displayName = entry.getKey();
            currentlyShownGroup = groupProp;
            smartGroupList.remove(displayName);
            
        } catch (Exception e) {
            e.printStackTrace();
        }
    	return groupProp;
    }
    
    public Properties updateCurrentlyShownGroup(){
        Properties groupProp = new Properties();
    	try {
            if(smartGroupList == null || smartGroupList.isEmpty()){
                // Clears the shown group once the queue is empty, so loadGroupPropertiesToShow
                // returns empty Properties.
                currentlyShownGroup = null;
                return groupProp;
            }
            Map.Entry<String,Properties> entry = smartGroupList.entrySet().iterator().next();
            groupProp = entry.getValue();
            String displayname = entry.getKey();
            currentlyShownGroup = groupProp;
            smartGroupList.remove(displayname);
            
        } catch (Exception e) {
            e.printStackTrace();
        }
    	
    	return groupProp;
    }

    public void scheduleLogicalGroup(){
        try{
            LogicalGroupRunnable grprunnable = new LogicalGroupRunnable();
            long initDelay = 5;
            // 24 * 60 = 1440 minutes, so the task runs daily, first 5 minutes after scheduling.
            long interval = 24 * 60;
            // The executor is shared across instances; each call to this method adds another daily
            // schedule to it.
            if(executor == null ){
                executor = Executors.newScheduledThreadPool(1);
            }
            executor.scheduleAtFixedRate(grprunnable, initDelay, interval, TimeUnit.MINUTES);
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    public class LogicalGroupRunnable implements Runnable{
        LogicalGroupRunnable(){
        }
        public void run(){
            try{
                // Replaces the whole queue with this run's results, then shows its first entry.
                LogicalGroupUtil.getInstance().smartGroupList = LogicalGroupUtil.getInstance().runPeriodicSmartGroup();
                updateCurrentlyShownGroup();
                
            }
            catch(Exception ex){
                ex.printStackTrace();
            }
        }
    }
    
    // Breadth-first walk that collects every descendant of parentNode.
    public List<String> getAllChildren(Map<String, List<String>> treeMap, String parentNode) {
        List<String> result = new ArrayList<>();
        Queue<String> queue = new ConcurrentLinkedQueue<>();
        queue.add(parentNode);
        while (!queue.isEmpty()) {
            String current = queue.poll();
            List<String> children = treeMap.get(current);
            if (children != null) {
                for (String child : children) {
                    result.add(child);
                    queue.add(child);
                }
            }
        }
        // parentNode can only be in the result if it is its own descendant; remove drops just its
        // first occurrence.
        result.remove(parentNode);
        return result;
    }

    public Map getParentChildGroupMap() {
        Map<String, ArrayList<String>> treeMap = new HashMap<>();
        try {
            SelectQueryImpl parentGroupsSQI = new SelectQueryImpl(new Table("LOGICALGROUPTOSUBGROUP"));
            parentGroupsSQI.addSelectColumn(new Column("LOGICALGROUPTOSUBGROUP","*"));
            DataObject dObj = DataAccess.get(parentGroupsSQI);
            if (dObj != null) {
                Iterator itr = dObj.getRows("LOGICALGROUPTOSUBGROUP");
                while (itr.hasNext()) {
                    Row grpRow = (Row) itr.next();
                    // Ids become strings so lookups by string id match; a null column becomes
                    // "null".
                    String groupID = String.valueOf(grpRow.get("GROUPID"));
                    String subGroupMoid = String.valueOf(grpRow.get("MOID"));
                    treeMap.computeIfAbsent(groupID, k -> new ArrayList<>()).add(subGroupMoid);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return treeMap;
    }
    
    /**
     * Reads Groups_ImprovedCriteria.xml into a map of lower-cased group name to its ordered rules
     * and rule pattern. An error is logged and leaves only the groups read so far.
     */
    public HashMap<String, HashMap> getImprovedCriteria() {
        HashMap<String, HashMap> groupsMap = new HashMap<String, HashMap>();
        try {
            String fileName = FileConstants.CONF_DIR + File.separator + "Groups_ImprovedCriteria.xml";
            Document doc = XmlUtil.parseXML(fileName);

            if (doc != null) {
                Element rootElem  = doc.getDocumentElement();

                NodeList list = rootElem.getElementsByTagName("Group");

                for (int i = 0; i < list.getLength(); i++) {
                    Element grpElem = (Element)list.item(i);
                    String groupName = grpElem.getAttribute("NAME");
                    OpManagerLogger.printLog(3,"LGRE.getImprovedCriteria() >> groupName :: " + groupName);

                    // Only the first RULES and RULEPATTERN of a group are read; a group missing
                    // either throws, and that ends the loop.
                    Element rulesElem = (Element)grpElem.getElementsByTagName("RULES").item(0);
                    NodeList rules    = rulesElem.getElementsByTagName("RULE");

                    // Linked so rules keep file order; a repeated ID replaces the earlier rule.
                    LinkedHashMap<String, Properties> rulesMap = new LinkedHashMap<String, Properties>();
                    for(int j = 0; j < rules.getLength(); j++) {
                        Element ruleElem  = (Element)rules.item(j);

                        String id         = ruleElem.getAttribute("ID");
                        String key        =  ruleElem.getAttribute("key");
                        String operator   =  ruleElem.getAttribute("operator");
                        String value      =  ruleElem.getAttribute("value");
                        String dataType   =  ruleElem.getAttribute("dataType");

                        Properties singleRuleProps = new Properties();

                        // String rules compare the lower-cased column, e.g. key "name" with
                        // operator "like" becomes "lower(name) like".
                        key = "String".equals(dataType) ? "lower(" + key + ")" : key;

                        singleRuleProps.setProperty("key", key + " " + operator);
                        singleRuleProps.setProperty("value", value);
                        singleRuleProps.setProperty("dataType", dataType);

                        rulesMap.put(id, singleRuleProps);
                    }

                    Element filterPatternElem = (Element)grpElem.getElementsByTagName("RULEPATTERN").item(0);
                    String  filterPattern     = filterPatternElem.getTextContent();

                    HashMap groupPropsMap = new HashMap();
                        groupPropsMap.put("rules", rulesMap);
                        groupPropsMap.put("filterPattern", filterPattern);

                    // Names are stored lower-cased, so callers must lower-case a name before
                    // looking it up.
                    groupsMap.put(groupName.toLowerCase(), groupPropsMap);

                    OpManagerLogger.printLog(3,"LGRE.getImprovedCriteria() >> groupsMap :: " + groupsMap);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return groupsMap;
    }

    public boolean verifyGrpNameRegex(String groupName) {
        try {
            // Allows letters, digits, non-Basic-Latin characters, whitespace and . ! : @ # $ - _ \
            // / ' , and needs at least one character.
            String pattern = "^([\\p{L}\\p{N}\\P{InBasicLatin}.!:@#$\\s\\-_\\\\/',])+$";
            return Pattern.matches(pattern, groupName);
        } catch (Exception e) {
            // Any exception, such as a null name, counts as a failed match.
            return false;
        }
    }
	}
