package com.adventnet.me.opmanager.server.util;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.management.transaction.ConnectionPool;
import com.adventnet.me.opmanager.server.api.APIDBUtil;
import com.adventnet.me.opmanager.server.discovery.DiscoveryUtil;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.nms.util.FileConstants;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;

import java.io.File;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Builds smart groups from custom field values and keeps a queue of suggested groups that are
 * offered one at a time through currentlyShownGroup.
 */
public class LogicalGroupUtil {
    /**
     * The suggestion now on show; null or empty means nothing is shown, and updateGroupAction then
     * does nothing.
     */
    private Properties currentlyShownGroup = null;

    private static ScheduledExecutorService executor = null;

    /**
     * Pending suggestions keyed by display name; each is removed when it becomes
     * currentlyShownGroup, so it is offered only once.
     */
    private Map<String, Properties> smartGroupList = new HashMap<String, Properties>();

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
     * Display names being created right now; shared by all instances so a second caller skips a
     * name still in progress.
     */
    private static List groupNamesList = new ArrayList();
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

    class DiscoveryGroupRunnable extends Thread{
        Properties groupProps;

        private DiscoveryGroupRunnable(Properties groupProps) {
            this.groupProps = groupProps;
        }
        public void run(){
            try {
                getInstance().createCSVDiscoveryGroups(groupProps);
            } catch (Exception e) {
                e.printStackTrace();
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
