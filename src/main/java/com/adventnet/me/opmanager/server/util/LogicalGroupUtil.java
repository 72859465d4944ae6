package com.adventnet.me.opmanager.server.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.me.opmanager.server.api.APIUtil;
import com.adventnet.me.opmanager.server.discovery.DiscoveryUtil;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.nms.poll.PollAPI;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.opmanager.extranet.remote.services.noc.CustomerHandler;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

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
   	        DataObject addGroupIdDO = DataAccess.get(getGroupDO);
   	        return addGroupIdDO;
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
	}
