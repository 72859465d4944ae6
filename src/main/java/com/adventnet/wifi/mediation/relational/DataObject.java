package com.adventnet.wifi.mediation.relational;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * DataObject corresponds to DataObjects in DB world. There may be many tables
 * involved in SNMP get oper. And we are giving list of rows for each table because many snmp OIDs come under this category 
 * This DO is used to hold the response of multiple Walks in snmp or 
 * parser response.
 **/ 
public class DataObject implements Cloneable {
    /**
     * Holds table names in first-insertion order; toString, clone, merge and add walk tables in
     * this order.
     */
    private List tableNames = new ArrayList(10);
    /**
     * Maps each table name to its mutable List of Row objects. LinkedHashMap keeps insertion
     * order.
     */
    private HashMap rowsByTable = new LinkedHashMap(10);

    /**
    * clones the dataobject
    * @return clone which is DataObject
    **/
    public Object clone() throws CloneNotSupportedException {
        // Builds a deep-ish copy: each Row is cloned and re-added, so tables are rebuilt through
        // addRow. A table name with no stored rows is not carried into the clone.
        DataObject clone = new DataObject();
        for (int i = 0; i < tableNames.size(); i++) {
            String table = (String) tableNames.get(i);
            List rows = getRows(table);
            for (int j = 0; j < rows.size(); j++) {
                // Each row is cloned so that edits on the copy do not reach rows held by this
                // object.
                Row row = ((Row) ((Row) rows.get(j)).clone());
                clone.add(row);
            }

        }
        return clone;
    }

    /**
    * merges the dataobject
    * @param dataObj DataObject to merge
    **/
    public void merge(DataObject dataObj) {
        // Shadows the field: these are the names of the incoming object. Rows are appended to any
        // existing rows of the same table, not replaced.
        List tableNames = dataObj.getTableNames();
        for (int i = 0; i < tableNames.size(); i++) {
            String table = (String) tableNames.get(i);
            // The incoming Row objects are shared, not cloned, so later edits to them show in both
            // objects.
            addRows(table, dataObj.getRows(table));
        }
    }
    /**
     * To remove all the data in Dataobject
     **/
    public void clear() {
        tableNames.clear();
        rowsByTable.clear();
    }

    /**
     * To remove the given tableName if exists
     * @param tableName
     **/
    public void removeTable(String tableName) {
        // The table list is the guard. A name not in the list leaves the row map untouched.
        if (!tableNames.remove(tableName)) {
            return;
        }
        rowsByTable.remove(tableName);
    }

    /**
     * To check weather the rows are present or not
     * @param tableName
     * @return boolean
     **/
    public boolean isRowsPresent(String tableName) {
        // A table counts as present only when a list is stored for it, even if that list is empty.
        if (rowsByTable.get(tableName) == null) {
            return false;
        }
        return true;
    }

    /**
     * To get the row count
     * @param tableName
     * @return int
     **/
    public int getRowCount(String tableName) {
        // Never throws for an unknown table: getRows returns an empty list, so the count is 0.
        return getRows(tableName).size();
    }

    /**
     * To check weather this dataobject is empty or not
     * @return boolean
     **/

    public boolean isEmpty() {
        // Empty means no table names, regardless of how many rows the tables hold.
        if (tableNames.size() == 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
         * To Get First Row of Given table if any row is present
         * @param tableName  table from which first row has to be fetched
         * @return first Row in the paramater table
         *
         **/
    public Row getFirstRow(String tableName) {
        return getRow(tableName, 0);
    }

    /**
     * To Get  Last Row of Given table if any row is present
     * @param tableName table from which last row has to be fetched
     * @return last Row in the paramater table
     *
     **/
    public Row getLastRow(String tableName) {
        // -1 is the sentinel getRow treats as "last row".
        return getRow(tableName, -1);
    }

    /**
     * Return Row from paramater table at row index position
     * if row index is -1 then it is same as getLastRow(tableName);
     * @param tableName
     * @param rowIndex
     * @return Row at Paramater tableName and rowIndex position, if it is not present it will return null
     **/
    public Row getRow(String tableName, int rowIndex) {
        List rows = getRows(tableName);
        // Covers an index past the end. For an unknown table, getRows returns an empty list, not
        // null, so size 0 sends any index of 0 or more to null.
        if ((rows == null) || (rows.size() <= rowIndex)) {
            return null;
        }
        // With 3 rows, -1 returns the row at index 2. With no rows, it returns null.
        if (rowIndex == -1) {
            if (rows.size() == 0) return null;
            return (Row) rows.get(rows.size() - 1);
        } else return (Row) rows.get(rowIndex);
    }

    /**
         * Return All the tables Stored in the DataObject,
         * List has to be type casted to String and then used in program
         * @return names of all tables in the DataObject
         *
         *
         **/
    public List getTableNames() {
        // Returns the live list, so callers that modify it change this object's table order and
        // membership.
        return tableNames;
    }

    /**
     * To get the rows in the paramater table
     * @param tableName table for which rows has to be fetched
     * @return List of All rows present in the tableName
     *
     **/
    public List getRows(String tableName) {
        // An unknown table yields a fresh empty list that is not stored. Adding to it does not
        // change this object; use addRow or addRows for that.
        List rows = (List) rowsByTable.get(tableName);
        // The fresh list lets callers loop or call size() without a null check.
        if (rows == null) rows = new ArrayList(10);
        return rows;
    }

    /**
     * To add the row to the DataObject
     *
     */
    public void add(Row newRow) {
        addRow(newRow);
    }

    /**
     * To add the row to the DataObject
     *
     */
    public void addRow(Row newRow) {
        // The row's own table name decides where it is stored.
        String tableName = newRow.getTableName();
        List rows = getRows(tableName);
        // An empty result may be the unstored list from getRows, so a new list is registered and
        // the name is recorded before the row is added.
        if(rows.size()==0){
        	rows = new ArrayList(10);
            rowsByTable.put(tableName, rows);
            if (!tableNames.contains(tableName)) tableNames.add(tableName);
        }
        rows.add(newRow);
    }

    /**
     * To check weather the DataObject contains given tableName
     * @param tableName to check for its presence
     * @return returns true(which means present) or false(which means not present)
     **/
    public boolean containsTable(String tableName) {
        return tableNames.contains(tableName);
    }

    /**
     * To Add the list of rows to DataObject
     * Elements of the list have to be Row objects
     **/
    public void addRows(List rows) {
        // Each row goes to the table named inside it, so one list may fill several tables.
        for (int i = 0; i < rows.size(); i++) {
            Row newRow = (Row) rows.get(i);
            addRow(newRow);
        }
    }

    /**
     * To Add the list of rows to DataObject at paramater tableName
     * Elements of the list have to be Row objects
     **/
    public void addRows(String tableName, List rows) {
        // A null list is ignored; an empty list still registers the table when it has no rows yet.
        if (rows == null) {
            return;
        }

        // Same registration rule as addRow: with no stored rows, a new list is put in the map
        // before the rows are appended.
        List tableRows = getRows(tableName);
        if(tableRows.size() == 0){
        	tableRows = new ArrayList(10);
            rowsByTable.put(tableName, tableRows);
            if (!tableNames.contains(tableName)) tableNames.add(tableName);
        }
        // The given Row objects are shared, not copied.
        tableRows.addAll(rows);
    }

    /**
     * This method will overwrite the existing table rows. 
     */
    public void setRows(String tableName, List rows) {
        // A null list leaves the table as it is. An empty list replaces it with no rows.
        if (rows == null) {
            return;
        }
        List tableRows = null;
        // A new name is appended to the order once. An existing name keeps its position.
        if (!tableNames.contains(tableName)) {
            tableNames.add(tableName);
            tableRows = new ArrayList(10);
        } else {
            List olds = (List) rowsByTable.get(tableName);
            tableRows = new ArrayList(5);
        }
        // The caller's list is copied into a new list, so later changes to the caller's list do
        // not affect this object.
        tableRows.addAll(rows);
        rowsByTable.put(tableName, tableRows);
    }

    /**
     * Adds the DataObject(that has to be passed) to the existing DataObject
     * @param dataObject
     **/
    public void add(DataObject dataObject) {
        // Behaves the same as merge: rows are appended per table, in the other object's table
        // order.
        List tableNames = dataObject.getTableNames();
        for (int i = 0; i < tableNames.size(); i++) {
            String table = (String) tableNames.get(i);
            addRows(table, dataObject.getRows(table));
        }

    }

    /**
     * Returns the row of the given table which has the row that is passed in the Row object <br>
     * @param tableName the table name in which this method will search for the row. 
     * @param row Row that conains the column name(which is used for searching) and its value. 
     * Eg: To search for a Row in Table1 whose name column has a given value,
     * construct a Row Object with TableName Table1 and set the name column. <br>
     * <code>
     * Row row = new Row("Table1");
     * row.set("name", value);
     * </code>
     * @return first matching Row, or null if no row matches
     **/

    public Row getRow(String tableName, Row row) {
        // Returns only the first match in stored order, or null when nothing matches.
        List rows = getRows(tableName, row);
        if ((rows == null) || (rows.size() == 0)) return null;
        else return (Row) rows.get(0);
    }

    /**
     * Returns the List of rows of the given table which has the row that is passed in the Row object <br>
     * @param tableName the table name in which this method will search for the row. 
     * @param row Row that conains the column name(which is used for searching) and its value. 
     * Eg: To search for Rows in Table1 whose name column has a given value,
     * construct a Row Object with TableName Table1 and set the name column. <br>
     * <code>
     * Row row = new Row("Table1");
     * row.set("name", value);
     * </code>
     * @return List Object that has the Rows which have the values set in the paramater row
     **/

    public List getRows(String tableName, Row row) {
        ArrayList requiredRows = new ArrayList(10);
        String rowTableName = row.getTableName();

        // Only the first column of the probe row is used as the search key. Any other columns set
        // on it are ignored.
        String keyColumn = (String) row.getColumns().get(0);

        Object keyColumnValue = row.get(keyColumn);
        // A probe whose key column has no value matches nothing, so an empty list comes back.
        if (keyColumnValue == null) return requiredRows;

        //This row consist of only rowTable Name, column key and its value
        Row keyRow = new Row(tableName);
        // The key row is built with the tableName argument, so getMatchedRows keeps rows of that
        // table only.
        keyRow.set(keyColumn, keyColumnValue);
        List rows = getRows(tableName);
        // An unknown or empty table gives an empty list rather than null.
        if ((rows == null) || (rows.size() == 0)) return requiredRows;

        return getMatchedRows(rows, keyRow);

    }

    /**
     * Take two parameters list of rows and the comparing row.
     * Procedure 
     *     for each row in given list
     *          for each column in the rowTobeChecked
     *              if(rowTobeCheckedColumnsValue != null&&!rowTobeCheckedColumnsValue.equals(row.get(column)))
     *                      compare next row in list
     *              else add this row to returnedList
     * @param rows List of Rows
     * @param rowTobeChecked
     * @return List of MatchedRows
     **/
    public List getMatchedRows(List rows, Row rowTobeChecked) {
        // Always returns a list, empty when nothing matches. The order follows the input list.
        List requiredRows = new ArrayList(10);

        for (int i = 0; i < rows.size(); i++) {
            Row row = (Row) rows.get(i);
            // Rows of a different table are skipped even when their column values match.
            if (!row.getTableName().equals(rowTobeChecked.getTableName())) {
                continue;
            }
            boolean isMatched = true;
            List columns = rowTobeChecked.getColumns();
            for (int j = 0; j < columns.size(); j++) {
                String column = (String) columns.get(j);
                Object oid_value = rowTobeChecked.get(column);
                // Null values in the probe act as wildcards. A probe with all columns null matches
                // every row of its table.
                if ((oid_value != null) && (!oid_value.equals(row.get(column)))) {
                    isMatched = false;
                    break;
                }
            }
            if (isMatched) requiredRows.add(row);

        }
        return requiredRows;
    }

    /**
     * To get the string representation of the DataObject
     **/
    public String toString() {
        int noOfTableNames = tableNames.size();

        // The initial size of 100 is only a starting capacity; the buffer grows as needed.
        StringBuffer buff = new StringBuffer(100);

        for (int i = 0; i < noOfTableNames; i++) {
            String tableName = (String) tableNames.get(i);
            buff.append("\n Table:" + tableName + "\n");
            List table = getRows(tableName);
            for (int k = 0; k < table.size(); k++) {
                Row tempRow = (Row) table.get(k);
                buff.append(tempRow.toString() + "\n");
            }
        }
        return buff.toString();
    }
}
