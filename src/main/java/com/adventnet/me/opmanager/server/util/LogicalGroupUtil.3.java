package com.adventnet.me.opmanager.server.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.calvodex.opmanager.server.re.rules.RuleUtil;
import com.me.opmanager.extranet.remote.communication.fw.ITOMEEDataTransfer;
import com.me.opmanager.extranet.remote.services.noc.CustomerHandler;
import com.me.opmanager.itomee.OpmeeCacheHandler;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;

/**
 * Helpers for logical groups: they build rule rows into a caller's DataObject, map central group
 * names to probe names, send group delete requests to probes and check member nesting for loops
 * and depth.
 */
public class LogicalGroupUtil
{
	public boolean useImprovedCriteria = false;
	/**
	 * This flag is static, so one value is shared by every instance. It is sent with each central
	 * delete request.
	 */
	public static boolean syncDeleteActionFromCentral=false;
	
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
		return (Object)rulesetRow.get("SETID");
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
}
