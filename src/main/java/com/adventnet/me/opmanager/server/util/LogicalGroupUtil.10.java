package com.adventnet.me.opmanager.server.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.management.transaction.ConnectionPool;
import com.adventnet.management.transaction.PreparedStatementWrapper;
import com.adventnet.me.opmanager.server.api.APIDBUtil;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.me.opmanager.extranet.remote.services.noc.CustomerHandler;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

// Builds interface moid lists, inventory views, custom field columns, group member lists, rule sets
// and group edit properties for logical groups.
public class LogicalGroupUtil {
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
}
