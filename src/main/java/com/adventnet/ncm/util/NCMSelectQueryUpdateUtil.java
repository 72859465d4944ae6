/*
 * Reads stored query IDs out of a table column, and rewrites a stored select query so that it no
 * longer uses the tables NCMDevices, NEComponent, NEInterface, IPv4Address and ManagedStateHolder.
 * The rewrite first flattens the loaded query into a JSONObject with SelectColumns, Joins,
 * Criterias and SortColumns arrays. It then builds a new query on NCMResource from those arrays.
 * Along the way it moves columns to NCMResource or NCMManagedStateHolder, or drops them, and it
 * rebuilds the criteria chain. Finally it saves the new query over the stored one under the same
 * ID.
 */
package com.adventnet.ncm.util;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.util.QueryUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

// Utility class to update SelectQuery for NMSNG
public class NCMSelectQueryUpdateUtil {
    private static final Logger LOGGER = Logger.getLogger(NCMSelectQueryUpdateUtil.class.getName());

    // Method to get the SelectQuery IDs from the particular table
    public static List<Long> getSelectQueryIDs(String tableName, String selQueryIDColName) {
        // Collects every value of selQueryIDColName in tableName, duplicates included. A failure
        // while querying or reading rows is logged and the IDs gathered so far are returned. An
        // exception outside that inner block, such as a null tableName reaching equalsIgnoreCase,
        // makes the method return null instead.
        try {
            List<Long> selQueryIDs = new ArrayList<Long>();

            SelectQuery sq = new SelectQueryImpl(new Table(tableName));
            sq.addSelectColumn(new Column(tableName, selQueryIDColName));
            // The name is matched ignoring case, and this one flag decides both the row filter and
            // how each value is read.
            boolean isDefaultTaskInputTable = tableName.equalsIgnoreCase("Default_Task_Input");

            // For DEFAULT_TASK_INPUT table, fetch only the ASSOCIATED_DEVICES rows
            if (isDefaultTaskInputTable) {
                // Only rows whose VARIABLE_NAME matches "ASSOCIATED_DEVICES" under comparator 0
                // are kept; in these rows the ID column holds text, not a number.
                Criteria cri = new Criteria(new Column("Default_Task_Input", "VARIABLE_NAME"), "ASSOCIATED_DEVICES", 0);
                sq.setCriteria(cri);
            }

            Connection conn = null;
            DataSet ds = null;
            try {
                conn = RelationalAPI.getInstance().getConnection();
                ds = RelationalAPI.getInstance().executeQuery(sq, conn);

                if (ds != null) {
                    try {
                        while (ds.next()) {
                            if (!isDefaultTaskInputTable) {
                                selQueryIDs.add(ds.getAsLong(selQueryIDColName));
                            }
                            else {
                                try {
                                    // The value is cast to String and parsed, so a null,
                                    // non-numeric or non-String value throws here; that row is
                                    // logged and skipped, so the list can be shorter than the row
                                    // count.
                                    selQueryIDs.add(Long.valueOf((String)ds.getValue(selQueryIDColName)));
                                }
                                catch (Exception e) {
                                    // If the value is not a number, just move to the next record
                                    LOGGER.log(Level.SEVERE, "No SelectQuery available for ASSOCIATED_DEVICES in DEFAULT_TASK_INPUT table");
                                }
                            }
                        }
                    }
                    catch (SQLException e) {
                        LOGGER.log(Level.SEVERE, "Error while getting SelectQuery IDs: ", e);
                        e.printStackTrace();
                    }
                }
            }
            catch (Exception e) {
                LOGGER.log(Level.SEVERE, "Error while getting SelectQuery IDs: ", e);
                e.printStackTrace();
            }
            finally {
                // Runs on both success and failure, so the connection and data set are released
                // either way.
                NCMServerUtil.closeConnection(conn);
                NCMServerUtil.closeDataSet(ds);
            }

            return selQueryIDs;
        }
        catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Error while getting SelectQuery IDs from the table "+tableName+" : ", e);
            return null;
        }
    }

    // Method to convert the given SelectQuery to a JSONObject
    private static JSONObject convertSelectQueryToJSONObject(SelectQuery sq) {
        // Flattens the query into the four arrays that removeNMSNGTablesFromSelectQuery reads back
        // by these exact key names.
        JSONObject selQueryJSON = new JSONObject();

        // 1. SelectColumns
        JSONArray columns = new JSONArray();
        for (Column selCol : sq.getSelectColumns()) {
            JSONObject colJSON = new JSONObject();
            // The table alias, not the real table name, is stored under TableName, so an aliased
            // table is later compared by its alias.
            colJSON.put("TableName", selCol.getTableAlias());
            colJSON.put("ColumnName", selCol.getColumnName());
            colJSON.put("ColumnAlias", selCol.getColumnAlias());
            columns.put(colJSON);
        }
        selQueryJSON.put("SelectColumns", columns);

        // 2. Joins
        JSONArray joins = new JSONArray();
        for (Join join : sq.getJoins()) {
            JSONObject joinJSON = new JSONObject();
            joinJSON.put("BaseTableName", join.getBaseTableName());
            joinJSON.put("ReferencedTableName", join.getReferencedTableName());
            // The rewrite later casts these entries straight back to String[] and the join type to
            // int.
            joinJSON.put("BaseTableColumns", join.getBaseTableColumns());
            joinJSON.put("ReferencedTableColumns", join.getReferencedTableColumns());
            joinJSON.put("JoinType", join.getJoinType());
            joins.put(joinJSON);
        }
        selQueryJSON.put("Joins", joins);

        // 3. Criterias
        JSONArray criterias = new JSONArray();
        Criteria cri = sq.getCriteria();
        if (cri != null) {
            // Walks a left-deep tree whose right child at each level is a single condition,
            // pairing that condition with its parent's operator. For root OR(AND(A,B),C) the array
            // becomes [C "OR", B "AND", A "-1"].
            while (cri.getRightCriteria() != null) {
                Criteria rightCri = cri.getRightCriteria();

                JSONObject criJSON = new JSONObject();
                criJSON.put("TableName", rightCri.getColumn().getTableAlias());
                criJSON.put("ColumnName", rightCri.getColumn().getColumnName());
                criJSON.put("Value", rightCri.getValue());
                criJSON.put("Comparator", rightCri.getComparator());
                criJSON.put("Operator", cri.getOperator().trim());
                criterias.put(criJSON);

                cri = cri.getLeftCriteria();
            }

            // For the last left criteria, make the operator "-1"
            JSONObject criJSON = new JSONObject();
            // The leftmost condition left after the walk has no operator of its own, so "-1" marks
            // it as the start of the chain.
            criJSON.put("TableName", cri.getColumn().getTableAlias());
            criJSON.put("ColumnName", cri.getColumn().getColumnName());
            criJSON.put("Value", cri.getValue());
            criJSON.put("Comparator", cri.getComparator());
            criJSON.put("Operator", "-1");
            criterias.put(criJSON);
        }
        selQueryJSON.put("Criterias", criterias);

        // 4. SortColumns
        JSONArray sortColumns = new JSONArray();
        for (SortColumn sortCol : sq.getSortColumns()) {
            JSONObject sortColJSON = new JSONObject();
            sortColJSON.put("TableName", sortCol.getTableAlias());
            sortColJSON.put("ColumnName", sortCol.getColumnName());
            sortColJSON.put("isAscending", sortCol.isAscending());
            sortColumns.put(sortColJSON);
        }
        selQueryJSON.put("SortColumns", sortColumns);

        return selQueryJSON;
    }

    // Method to remove NMSNG tables from the given SelectQuery and update it
    public static void removeNMSNGTablesFromSelectQuery(Long sqId) throws Exception {
        // Does nothing when none of the listed tables appears in the query. Otherwise it replaces
        // the stored query with a rebuilt one, and any exception propagates to the caller.
        try {
        // List of tables which should be removed during the update
        List<String> tablesToBeRemoved = Arrays.asList("NCMDevices", "NEComponent", "NEInterface", "IPv4Address", "ManagedStateHolder");

        // Check if the given SelectQuery is using any NMSNG tables
        SelectQuery sq = QueryUtil.getSelectQuery(sqId);
        // One listed table anywhere in the table list is enough to trigger the rewrite.
        boolean updateNeeded = false;
        List<Table> tables = sq.getTableList();
        for (Table table : tables) {
            if (tablesToBeRemoved.contains(table.getTableName())) {
                updateNeeded = true;
                break;
            }
        }

        if (!updateNeeded) {
            LOGGER.log(Level.SEVERE, "SelectQuery ID:"+sqId+" is not updated as there is no NMSNG table");
            return;
        }

        // Convert the given SelectQuery to a JSONObject
        JSONObject selQueryJSON = convertSelectQueryToJSONObject(sq);

        // Create a new SelectQuery
        SelectQuery newSq = new SelectQueryImpl(new Table("NCMResource"));

        // Process Select Columns
        boolean areColumnsSelectedNCMDevices = false;
        // Set when NCMResource.* or NCMDevices.* is selected; either one collapses all resource
        // columns into a single NCMResource.*.
        boolean areColumnsSelectedNCMResource = false;

        // First pass over the columns. Columns from other tables keep their table and alias, and
        // ManagedStateHolder columns are moved to NCMManagedStateHolder. Named NCMDevices,
        // NCMResource or IPv4Address columns wait for the second pass, and NEComponent and
        // NEInterface columns are dropped.
        JSONArray selColArr = (JSONArray) selQueryJSON.get("SelectColumns");
        for (Object obj : selColArr) {
            JSONObject jsonObj = (JSONObject) obj;

            String tableName = (String) jsonObj.get("TableName");
            String columnName = (String) jsonObj.get("ColumnName");
            String columnAlias = (String) jsonObj.opt("ColumnAlias");

            // Add the columns which are not NMSNG
            if (!tablesToBeRemoved.contains(tableName) && !tableName.equals("NCMResource")) {
                if (columnAlias != null) {
                    newSq.addSelectColumn(new Column(tableName, columnName, columnAlias));
                }
                else {
                    newSq.addSelectColumn(new Column(tableName, columnName));
                }
            }
            else if (tableName.equals("NCMResource") && columnName.equals("*")) {
                areColumnsSelectedNCMResource = true;
            }
            else if (tableName.equals("NCMDevices") && columnName.equals("*")) {
                areColumnsSelectedNCMDevices = true;
            }
            else if (tableName.equals("ManagedStateHolder")) {
                // The column name is kept and the alias is dropped.
                newSq.addSelectColumn(new Column("NCMManagedStateHolder", columnName));
            }
        }

        // If all columns of NCMResource or NCMDevices were selected in the SelectQuery, just add NCMResource.*
        if (areColumnsSelectedNCMDevices || areColumnsSelectedNCMResource) {
            // For example, NCMDevices.* together with IPv4Address.IPADDRESS yields only
            // NCMResource.*, since the named column would already be covered.
            newSq.addSelectColumn(new Column("NCMResource", "*"));
        }
        else {
            // Add the selected NCMDevices, NCMResource and IPv4Address columns from NCMResource table
            for (Object obj : selColArr) {
                JSONObject jsonObj = (JSONObject) obj;

                String tableName = (String) jsonObj.get("TableName");
                String columnName = (String) jsonObj.get("ColumnName");
                String columnAlias = (String) jsonObj.opt("ColumnAlias");

                // Second pass, used only when no star column was seen; it keeps each column name
                // and alias but reads them from NCMResource.
                if (tableName.equals("NCMDevices") || tableName.equals("NCMResource") || tableName.equals("IPv4Address")) {
                    if (columnAlias != null) {
                        newSq.addSelectColumn(new Column("NCMResource", columnName, columnAlias));
                    }
                    else {
                        newSq.addSelectColumn(new Column("NCMResource", columnName));
                    }
                }
            }
        }

        // Process Joins
        JSONArray joinArr = (JSONArray) selQueryJSON.get("Joins");
        for (Object obj : joinArr) {
            JSONObject jsonObj = (JSONObject) obj;

            String baseTableName = (String) jsonObj.get("BaseTableName");
            String referencedTableName = (String) jsonObj.get("ReferencedTableName");
            String[] baseTableColumns = (String[]) jsonObj.get("BaseTableColumns");
            String[] referencedTableColumns = (String[]) jsonObj.get("ReferencedTableColumns");
            // The int cast works only because the flattening stored the join type as an int.
            int joinType = (int) jsonObj.get("JoinType");

            // Replace the appropriate table names of the JOIN
            if (baseTableName.equals("NCMDevices") && !tablesToBeRemoved.contains(referencedTableName) && !referencedTableName.equals("NCMResource")) {
                // A join from NCMDevices to a table that is kept is moved onto NCMResource, with
                // the original column names unchanged.
                Join join = new Join("NCMResource", referencedTableName, baseTableColumns, referencedTableColumns, joinType);
                newSq.addJoin(join);
            }
            else if (referencedTableName.equals("ManagedStateHolder")) {
                // Any join into ManagedStateHolder becomes an NCMResource to NCMManagedStateHolder
                // join with type 2, whatever its original base table and type.
                Join join = new Join("NCMResource", "NCMManagedStateHolder", baseTableColumns, referencedTableColumns, 2);
                newSq.addJoin(join);
            }
            // For any other JOIN, make sure it is not associated with NMSNG tables
            else {
                // Joins whose base table or referenced table is being removed are dropped.
                if (!tablesToBeRemoved.contains(baseTableName) && !tablesToBeRemoved.contains(referencedTableName)) {
                    // Joins touching any removed table in either position are dropped.
                    Join join = new Join(baseTableName, referencedTableName, baseTableColumns, referencedTableColumns, joinType);
                    newSq.addJoin(join);
                }
            }
        }

        // Process Criterias
        JSONArray criArr = (JSONArray) selQueryJSON.get("Criterias");

        Criteria cri = null;
        // Iterates from the end so the chain rebuilds from its leftmost condition. For [C "OR", B
        // "AND", A "-1"], A starts it, then A.and(B), then (A AND B).or(C), which matches the
        // original grouping.
        for (int index=criArr.length()-1; index>=0; index--) {
            JSONObject jsonObj = criArr.getJSONObject(index);

            String tableName = (String) jsonObj.get("TableName");
            String columnName = (String) jsonObj.get("ColumnName");
            Object value = jsonObj.opt("Value");
            int comparator = (int) jsonObj.get("Comparator");

            String operator = (String) jsonObj.get("Operator");

            // Do not use NMSNG criteria
            if (tableName.equals("NEInterface") || (tableName.equals("NCMDevices") && columnName.equals("SIMULATED")))
                continue;

            // Replace the appropriate table names of the Criteria
            if (tableName.equals("NCMDevices") || tableName.equals("IPv4Address")) {
                // Conditions on NEInterface, and on NCMDevices.SIMULATED, have already been
                // skipped. The remaining NCMDevices and IPv4Address conditions move to
                // NCMResource, and ManagedStateHolder conditions move to NCMManagedStateHolder.
                tableName = "NCMResource";
            }
            else if (tableName.equals("ManagedStateHolder")) {
                tableName = "NCMManagedStateHolder";
            }

            // The first kept condition starts the chain and its operator is ignored. This also
            // happens when the leftmost condition was skipped, in which case the next condition's
            // operator is lost.
            if (cri == null) {
                cri = new Criteria(new Column(tableName, columnName), value, comparator);
            }
            else {
                // An operator other than AND or OR leaves cri unchanged, so that condition is not
                // added.
                if (operator.equals("AND"))
                    cri = cri.and(new Criteria(new Column(tableName, columnName), value, comparator));
                else if (operator.equals("OR"))
                    cri = cri.or(new Criteria(new Column(tableName, columnName), value, comparator));
            }
        }

        // When every condition was skipped, the new query has no criteria and so matches all rows
        // of its joined tables.
        if (cri != null) {
            newSq.setCriteria(cri);
        }

        // Process Sort Columns
        boolean isAscending = false;
        JSONArray sortColArr = (JSONArray) selQueryJSON.get("SortColumns");
        for (Object obj : sortColArr) {
            JSONObject jsonObj = (JSONObject) obj;

            String tableName = (String) jsonObj.get("TableName");
            String columnName = (String) jsonObj.get("ColumnName");
            // Reassigned for each column, so every sort column keeps its own direction.
            isAscending = (boolean) jsonObj.get("isAscending");

            // Replace the appropriate table names of the Sort Columns
            if (tableName.equals("NCMDevices") || tableName.equals("IPv4Address"))
                tableName = "NCMResource";
            else if (tableName.equals("ManagedStateHolder"))
                tableName = "NCMManagedStateHolder";

            // Sort columns are added in their original order with the same table mapping as the
            // criteria.
            newSq.addSortColumn(new SortColumn(new Column(tableName, columnName), isAscending));
        }

        // Update the given SelectQuery
        DataObject selectQueryDO = QueryUtil.getSelectQueryDO(sqId);
        // Loads the stored rows for sqId and overwrites them with newSq, so the query keeps its
        // ID; DataAccess.update then persists the change.
        QueryUtil.updateDOWithSelectQuery(selectQueryDO, newSq, sqId);
        DataAccess.update(selectQueryDO);

        LOGGER.log(Level.SEVERE, "SelectQuery ID:"+sqId+" is updated successfully");
        }
        catch (Exception e) {
            throw e;
        }
    }
}
