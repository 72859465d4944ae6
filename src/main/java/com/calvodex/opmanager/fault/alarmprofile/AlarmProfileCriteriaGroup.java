/*
 * Describes one group of alarm-profile criteria and builds the property map a client uses to list
 * the group's selectable columns. It also checks whether a chosen column belongs to the group. The
 * dynamicModel value picks the source of the columns: "inventory" uses the criteria added through
 * addCriteria, "perfMonitor" and "processMonitor" run SQL queries, and "customField" reads
 * CustomFieldCacheHandler. In inventory mode a criterion's own join and alias take priority over
 * the group's defaults. getProperties fills the "$scopeQuery" placeholder in criteriaQuery with
 * the clause from getBaseModuleQuery before it runs the query.
 */
package com.calvodex.opmanager.fault.alarmprofile;

import com.adventnet.management.transaction.ConnectionPool;
import com.adventnet.me.opmanager.server.util.CustomFieldCacheHandler;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.nms.util.NmsUtil;
import com.calvodex.opmanager.server.advancedreports.AdvReportsConstants;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.logging.Level;

public class AlarmProfileCriteriaGroup {
    private final Integer criteriaID;
    private final String name;
    private final String displayName;
    private final String tableAlias;
    private final String tableJoin;
    private final String criteriaQuery;
    private final String criteriaColumn;
    /**
     * Filled only through addCriteria, and read only when dynamicModel is "inventory".
     */
    private final List<AlarmProfileCriteria> criteriaList;
    /**
     * May be null, in which case getProperties leaves out the "valueTypes" key.
     */
    private final ArrayList<HashMap<String, String>> valueTypes;
    private final Integer module;
    private final String dynamicModel;

    public String getDynamicModel() {
        return dynamicModel;
    }

    public AlarmProfileCriteriaGroup(Integer id, String name, String displayName, String tableJoin, String tableAlias, String criteriaQuery, String criteriaColumn, String module, String dynamicModel, ArrayList<HashMap<String, String>> defValueTypes) {
        this.criteriaID = id;
        this.name = name;
        this.displayName = displayName;
        this.criteriaList = new ArrayList<>();
        this.tableAlias = tableAlias;
        this.tableJoin = tableJoin;
        this.criteriaQuery = criteriaQuery;
        this.criteriaColumn = criteriaColumn;
        // Only the exact string "Interface" maps to 2; any other value, null included, maps to 1.
        this.module = "Interface".equals(module) ? 2 : 1;
        this.dynamicModel = dynamicModel;
        this.valueTypes = defValueTypes;
    }

    public void addCriteria(AlarmProfileCriteria criteria) {
        this.criteriaList.add(criteria);
    }

    /**
     * A column is valid only if the active model knows it; an unrecognised dynamicModel always
     * yields false.
     */
    public boolean isValidColumn(String selectedColumn) {
        if ("inventory".equals(dynamicModel)) {
            for (AlarmProfileCriteria criteria : criteriaList) {
                // The match is exact and case-sensitive against columnName, and the first match
                // returns true.
                if (criteria.columnName.equals(selectedColumn)) {
                    return true;
                }
            }
        } else if ("perfMonitor".equals(dynamicModel) || "processMonitor".equals(dynamicModel)) {
            return doValidateMonitorName(selectedColumn);
        } else if ("customField".equals(dynamicModel)) {
            return doValidateCustomField(selectedColumn);
        }
        return false;
    }

    /**
     * Returns the join of the first criterion whose columnName matches and whose tableJoin is
     * non-empty. Otherwise it returns the group join, which is also the result for every
     * non-inventory model.
     */
    public String getJoin(String criteriaColumn) {
        if ("inventory".equals(dynamicModel)) {
            for (AlarmProfileCriteria criteria : criteriaList) {
                if (criteria.columnName.equals(criteriaColumn) && !"".equals(criteria.tableJoin)) {
                    return criteria.tableJoin;
                }
            }
        }
        return tableJoin;
    }

    /**
     * Same lookup as getJoin but for the alias: a matching criterion's non-empty tableAlias wins,
     * otherwise the group alias is returned.
     */
    public String getTableAlias(String criteriaColumn) {
        if ("inventory".equals(dynamicModel)) {
            for (AlarmProfileCriteria criteria : criteriaList) {
                if (criteria.columnName.equals(criteriaColumn) && !"".equals(criteria.tableAlias)) {
                    return criteria.tableAlias;
                }
            }
        }
        return tableAlias;
    }

    public Integer getModuleID() {
        return module;
    }

    /**
     * Returns the keys name, translated displayName, criteriaID, optional valueTypes and
     * criteriaList, or null when the inventory scope check finds no matches. The module argument
     * here is the scope passed to getBaseModuleQuery, not the module field.
     */
    public HashMap<String, Object> getProperties(int module, int subModule, ArrayList<Long> selectedItems) {
        HashMap<String, Object> criteriaProps = new HashMap<>();
        criteriaProps.put("name", name);
        criteriaProps.put("displayName",NmsUtil.GetString(displayName));
        criteriaProps.put("criteriaID", criteriaID);
        if (valueTypes != null) {
            criteriaProps.put("valueTypes", getTranslatedDefaultValues(valueTypes));
        }

        ArrayList<HashMap<String, Object>> al = new ArrayList<>();
        String criteriaAvailQuery = "";
        // When criteriaQuery is empty, criteriaAvailQuery stays "", so inventory mode skips the
        // database check and lists every criterion.
        if (!"".equals(criteriaQuery)) {
            criteriaAvailQuery = criteriaQuery.replace("$scopeQuery", getBaseModuleQuery(module, subModule, selectedItems, criteriaColumn));
        }
        if ("inventory".equals(dynamicModel)) {
            // A non-empty query must return a first-column count above zero for this scope, or the
            // whole group is reported as not applicable.
            if (criteriaAvailQuery.isEmpty() || checkIfCriteriaApplicable(criteriaAvailQuery)) {
                for (AlarmProfileCriteria alarmProfileCriteria : criteriaList) {
                    HashMap<String, Object> criteriaMap = new HashMap<>();
                    criteriaMap.put("columnName", alarmProfileCriteria.columnName);
                    criteriaMap.put("displayName", NmsUtil.GetString(alarmProfileCriteria.displayName));
                    // TEXT is the default, and only codes 1, 3 and 4 replace it; a code such as 2
                    // stays TEXT.
                    criteriaMap.put("columnType", "TEXT");
                    if (alarmProfileCriteria.columnType == 1) {
                        criteriaMap.put("columnType", "NUMERIC");
                    } else if (alarmProfileCriteria.columnType == 3) {
                        criteriaMap.put("columnType", "IPRANGE");
                    } else if (alarmProfileCriteria.columnType == 4) {
                        criteriaMap.put("columnType", "BOOLEAN");
                    }
                    if (!"".equals(alarmProfileCriteria.unit)) {
                        criteriaMap.put("unit", NmsUtil.GetString(alarmProfileCriteria.unit));
                    }
                    if (alarmProfileCriteria.defaultFilter != null) {
                        criteriaMap.put("defaultValues", getTranslatedDefaultValues(alarmProfileCriteria.defaultFilter));
                    }
                    al.add(criteriaMap);
                }
            } else {
                // Null, rather than an empty list, tells the caller this group has no matches in
                // the selected scope.
                return null;
            }
        } else if (dynamicModel.matches("perfMonitor|customField|processMonitor")) {
            HashMap<String, String[]> map = null;
            if (dynamicModel.matches("perfMonitor|processMonitor")) {
                // isSingleColumn is false, so each row must supply a display-name key in its
                // second column.
                map = getDynamicCriteriaList(criteriaAvailQuery, false);
            } else {
                if (name.equals("INTERFACE_CUSTOM_FIELDS")) {
                    map = generateCustomFields(CustomFieldCacheHandler.INTERFACE_CUSTOM_FIELD);
                } else {
                    map = generateCustomFields(CustomFieldCacheHandler.DEVICE_CUSTOM_FIELD);
                }
            }
            String[] columnNames = map.get("columnNames");
            String[] columnDisplayNames = map.get("columnDisplayNames");
            String[] columnTypes = map.get("columnTypes");
            String[] units = map.get("units");
            // If the query failed, getDynamicCriteriaList returns a map without these keys, so
            // columnNames is null and no entries are added.
            if (columnNames != null && !Arrays.asList(columnNames).isEmpty()) {
                for (int j = 0; j < columnNames.length; j++) {
                    HashMap<String, Object> criteriaMap = new HashMap<>();
                    criteriaMap.put("columnName", columnNames[j]);
                    criteriaMap.put("displayName", NmsUtil.GetString(columnDisplayNames[j]));
                    criteriaMap.put("columnType", columnTypes[j]);
                    // Only the four monitor group names produce a units array, and it gets one
                    // entry per row, so index j lines up with columnNames.
                    if(units != null){
                        criteriaMap.put("unit", NmsUtil.GetString(units[j]));
                    }
                    al.add(criteriaMap);
                }
            }
        }
        criteriaProps.put("criteriaList", al);
        return criteriaProps;
    }

    /**
     * Module 2 builds a join on the group ID in selectedItems.get(0), using the interface group
     * table when subModule is 2. Any other module builds an IN list, which needs at least one
     * item. Example: items [5, 9] and column "C" give ",5,9", then after substring(1) " where C IN
     * (5,9)".
     */
    public String getBaseModuleQuery(int module, int subModule, ArrayList<Long> selectedItems, String column) {
        if (module == 2) {
            if (subModule == 2) {
                return " INNER JOIN LOGICALGROUPTOINTERFACE GT ON GT.MOID=" + column + " and GT.GROUPID=" + selectedItems.get(0);
            }
            return " INNER JOIN LOGICALGROUPTODEVICE GT ON GT.MOID=" + column + " and GT.GROUPID=" + selectedItems.get(0);
        }
        StringBuilder tempStr = new StringBuilder();
        for (Long selectedItem : selectedItems) {
            tempStr.append(",").append(selectedItem);
        }
        tempStr = new StringBuilder("(" + tempStr.substring(1, tempStr.length()) + ")");
        return " where " + column + " IN " + tempStr;
    }

    /**
     * Returns true only when the first row's first column is above zero. An empty result, or any
     * exception (which is logged), returns false.
     */
    public boolean checkIfCriteriaApplicable(String query) {
        ResultSet rs = null;
        PreparedStatement ps = null;
        boolean toRet = false;
        try {
            ps = ConnectionPool.getInstance().getPreparedStatement(query);
            rs = NmsUtil.relapi.executeQuery(ps);
            if (rs.next()) {
                toRet = rs.getInt(1) > 0;
            }
        } catch (Exception e) {
            OpManagerLogger.ALARMPROFILE_ERR.log(Level.SEVERE, "AlarmProfile :: " + this.name + " :: Failed Query - " + query, e);
        } finally {
            try {
                if (ps != null) {
                    ps.close();
                }
                if (rs != null) {
                    rs.close();
                }
            } catch (Exception ee) {
                OpManagerLogger.ALARMPROFILE_ERR.log(Level.SEVERE, "Error occurred while closing statement in CheckIfCriteria", ee);
            }
        }
        return toRet;
    }

    /**
     * Each row supplies a column name from column 1 and the type NUMERIC. The display name is the
     * name itself in single-column mode, otherwise the translated column 2. For the four monitor
     * groups, the protocol from column 3 is appended, e.g. "CPU(SNMP)". Failures are logged, and
     * the returned map is then empty.
     */
    public HashMap<String, String[]> getDynamicCriteriaList(String query, boolean isSingleColumn) {
        HashMap<String, String[]> toRet = new HashMap<>();
        ResultSet rs = null;
        PreparedStatement ps = null;
        try {
            ps = ConnectionPool.getInstance().getPreparedStatement(query);
            ArrayList<String> displayNames = new ArrayList<>();
            ArrayList<String> names = new ArrayList<>();
            ArrayList<String> types = new ArrayList<>();
            ArrayList<String> units = new ArrayList<>();
            rs = NmsUtil.relapi.executeQuery(ps);
            while (rs.next()) {
                String policyName = rs.getString(1);
                names.add(policyName);
                if (isSingleColumn) {
                    displayNames.add(policyName);
                } else {
                    String displayName = NmsUtil.GetString(rs.getString(2));
                    if (name.matches("PERFORMANCE_MONITORS|MSSQL_MONITORS|AD_MONITORS|EXCHANGE_MONITORS")) {
                        String protocol = rs.getString(3);
                        // Protocols listed in storageMonitoringProtocols are all shown under the
                        // single label "Storage".
                        if (AdvReportsConstants.storageMonitoringProtocols.contains(protocol)) {
                            protocol = "Storage";
                        }
                        displayName += "(" + protocol + ")";
                        // Column 4 holds the unit key, read only for the same four group names
                        // that get the protocol suffix.
                        units.add(NmsUtil.GetString(rs.getString(4)));
                    }
                    displayNames.add(displayName);
                }
                types.add("NUMERIC");
            }
            // Keys are set only after the loop completes, so a failure part-way leaves none of
            // them in the map.
            toRet.put("columnDisplayNames", displayNames.toArray(new String[0]));
            toRet.put("columnNames", names.toArray(new String[0]));
            toRet.put("columnTypes", types.toArray(new String[0]));
            if (name.matches("PERFORMANCE_MONITORS|MSSQL_MONITORS|AD_MONITORS|EXCHANGE_MONITORS")) {
                toRet.put("units", units.toArray(new String[0]));
            }
        } catch (Exception e) {
            OpManagerLogger.ALARMPROFILE_ERR.log(Level.SEVERE, "Error occurred while fetching criteria for " + this.name, e);
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
                if (ps != null) {
                    ps.close();
                }
            } catch (Exception ee) {
                OpManagerLogger.ALARMPROFILE_ERR.log(Level.SEVERE, "Error occurred while closing statement in fetching criteria in the UI", ee);
            }
        }
        return toRet;
    }

    /**
     * Builds the same three arrays that getDynamicCriteriaList returns, but from cached field
     * definitions and with no units. Device fields are used when objectType equals
     * DEVICE_CUSTOM_FIELD; any other value uses interface fields.
     */
    public HashMap<String, String[]> generateCustomFields(Integer objectType) {
        ArrayList<String> displayNames = new ArrayList<>();
        ArrayList<String> names = new ArrayList<>();
        ArrayList<String> types = new ArrayList<>();
        ArrayList<HashMap<String, Object>> fieldsList = null;
        if (Objects.equals(objectType, CustomFieldCacheHandler.DEVICE_CUSTOM_FIELD)) {
            fieldsList = CustomFieldCacheHandler.getInstance().getDeviceFields();
        } else {
            fieldsList = CustomFieldCacheHandler.getInstance().getInterfaceFields();
        }
        for (HashMap<String, Object> field : fieldsList) {
            // Concatenating with "" turns a null FIELDNAME into the text "null" instead of storing
            // null.
            displayNames.add((field.get("FIELDNAME") + ""));
            names.add((String)field.get("ALIASNAME"));
            // Only a DATATYPE exactly equal to "Numeric" gives NUMERIC; every other value gives
            // TEXT.
            if (field.get("DATATYPE").equals("Numeric")) {
                types.add("NUMERIC");
            } else {
                types.add("TEXT");
            }
        }
        String[] columnDisplayNames = displayNames.toArray(new String[0]);
        String[] columnNames = names.toArray(new String[0]);
        String[] columnTypes = types.toArray(new String[0]);
        HashMap<String, String[]> toRet = new HashMap<>();
        toRet.put("columnDisplayNames", columnDisplayNames);
        toRet.put("columnNames", columnNames);
        toRet.put("columnTypes", columnTypes);
        return toRet;
    }

    /**
     * Chooses a count query by group name, with one "?" placeholder that doValidateMonitorName
     * fills with the candidate name.
     */
    private String getQuery() {
        String query = null;
        switch (this.name) {
            case "FILE_MONITORS":
                query = "select count(monitorname) from filemonitors where monitorname=?";
                break;
            case "FOLDER_MONITORS":
                query = "select count(monitorname) from foldermonitors where monitorname=?";
                break;
            case "SCRIPT_MONITORS":
                query = "select count(name) from PolledData where protocol='SCRIPT' and name=?";
                break;
            case "URL_MONITORS":
                query = "select count(name) from ManagedObject where name=? and type='URL'";
                break;
            case "SERVICE_MONITORS":
                query = "select count(servicename) from TCPServicesDefinition where servicename=?";
                break;
            case "PROCESS_MONITORS":
                query = "select count(processname) from ProcessDetails where processname=?";
                break;
            default:
                // Group names not listed above compare the candidate against POLICYNAME, an
                // underscore and the PolledData name joined together.
                query = "select count(CONCAT(POLICYNAME,'_',PolledData.NAME)) from PolledData where CONCAT(POLICYNAME,'_',PolledData.NAME)=?";
                break;
        }
        return query;
    }

    /**
     * Returns true when the chosen count query finds at least one row equal to monitorName. Query
     * errors are logged and return false.
     */
    public boolean doValidateMonitorName(String monitorName) {
        ResultSet rs = null;
        PreparedStatement ps = null;
        boolean toRet = false;
        try {
            ps = ConnectionPool.getInstance().getPreparedStatement(getQuery());
            ps.setString(1, monitorName);
            rs = NmsUtil.relapi.executeQuery(ps);
            if (rs.next()) {
                toRet = rs.getInt(1) > 0;
            }
        } catch (Exception e) {
            OpManagerLogger.ALARMPROFILE_ERR.log(Level.SEVERE, "Error occurred in doValidateMonitorName for " + monitorName, e);
        } finally {
            try {
                if (ps != null) {
                    ps.close();
                }
                if (rs != null) {
                    rs.close();
                }
            } catch (Exception ee) {
                OpManagerLogger.ALARMPROFILE_ERR.log(Level.SEVERE, "Error occurred while closing statement in doValidateMonitor", ee);
            }
        }
        return toRet;
    }

    /**
     * Compares against ALIASNAME, the same key generateCustomFields emits as columnName. So any
     * custom-field column that getProperties offers passes this check.
     */
    private boolean doValidateCustomField(String criteriaColumn) {
        int objectType = CustomFieldCacheHandler.DEVICE_CUSTOM_FIELD;
        if (this.name.equals("INTERFACE_CUSTOM_FIELDS")) {
            objectType = CustomFieldCacheHandler.INTERFACE_CUSTOM_FIELD;
        }
        ArrayList<HashMap<String, Object>> fieldsList;
        if (objectType == CustomFieldCacheHandler.DEVICE_CUSTOM_FIELD) {
            fieldsList = CustomFieldCacheHandler.getInstance().getDeviceFields();
        } else {
            fieldsList = CustomFieldCacheHandler.getInstance().getInterfaceFields();
        }
        for (HashMap<String, Object> field : fieldsList) {
            String fieldName =  (String)field.get("ALIASNAME");
            if (criteriaColumn.equals(fieldName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Copies each map so the caller's default filters are left unchanged. It translates "value"
     * when present, otherwise "displayName".
     */
    private ArrayList<HashMap<String, String>> getTranslatedDefaultValues(ArrayList<HashMap<String, String>> defaultFilters) {
        ArrayList<HashMap<String, String>> respList = new ArrayList<>();
        for (HashMap<String, String> map : defaultFilters) {
            HashMap<String, String> tMap = new HashMap<>(map);
            if (map.get("value") != null) {
                tMap.put("value", NmsUtil.GetString(map.get("value")));
            } else {
                tMap.put("displayName", NmsUtil.GetString(map.get("displayName")));
            }
            respList.add(tMap);
        }
        return respList;
    }
}
