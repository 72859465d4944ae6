package com.adventnet.me.opmanager.server.util;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.me.opmanager.server.audit.AuditUtil;
import com.adventnet.me.opmanager.server.discovery.DiscoveryUtil;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.calvodex.opmanager.server.re.rules.RuleAPI;
import com.me.opmanager.extranet.remote.services.noc.CustomerHandler;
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
import org.json.JSONObject;

public class LogicalGroupUtil {

    private TopoAPI topoAPI = null;
    /**
     * Shared by all instances. "STATE" makes group health follow member state; any other value
     * follows member status.
     */
    public static String defaultAlertType = "STATUS";
    public static boolean disableGroupStatus = false;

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
            addRuleRepresentation(rulesDO, (Object) ruleSetID, (int) ruleLogicalForm);//Adding rule representation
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
}
