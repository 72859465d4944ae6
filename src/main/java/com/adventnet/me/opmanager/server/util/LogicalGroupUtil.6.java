package com.adventnet.me.opmanager.server.util;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.management.transaction.PreparedStatementWrapper;
import com.adventnet.me.opmanager.server.api.APIDBUtil;
import com.adventnet.me.opmanager.server.api.APIUtil;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.nms.severity.SeverityInfo;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

public class LogicalGroupUtil {

    private TopoAPI topoAPI = null;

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
            DataObject getGroupDO = DataAccess.get(getGroupSQI);
            return getGroupDO;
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
        ArrayList groupMemberList = getMembersFromMappingTable(groupName,getTableNamefromType(groupType), groupType);
        return groupMemberList;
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
            DataObject dObj = DataAccess.get(addGroupIdSQI);
            return dObj;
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
}
