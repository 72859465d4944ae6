package com.adventnet.me.opmanager.server.util;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.me.opmanager.topodb.OpManagerObject;
import com.adventnet.nms.topodb.ManagedObject;
import com.adventnet.nms.topodb.SnmpInterface;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.calvodex.opmanager.server.re.discovery.LogicalGroupDiscoveryActionObsever;
import com.calvodex.opmanager.server.re.rules.RuleEvaluationTarget;
import com.calvodex.opmanager.server.re.rules.RuleScheduler;
import com.calvodex.opmanager.server.re.rules.RuleSet;
import com.calvodex.opmanager.server.re.rules.RuleSetEvaluator;
import com.calvodex.opmanager.server.re.rules.RuleUtil;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class LogicalGroupUtil {

    /**
     * Built once at class load. It maps each group id (Long) to its rule set id, for groups whose
     * rule set has at least one custom-field row and representation 1.
     */
    public static Map cfGroupRules=LogicalGroupUtil.getInstance().getCFRules();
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
       DataObject groupDO=DataAccess.get(newgetGroupDO);
       return groupDO;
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
        DataObject dObj = DataAccess.get(addGroupIdSQI);
        return dObj;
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
        DataObject dObj = DataAccess.get(addGroupIdSQI);
        return dObj;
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

    
}
