package com.calvodex.opmanager.server.advancedreports.ondemandreports;

/**
 * One inventory filter of an on-demand report: table.column, operator (=, !=, >, <, contains,
 * notcontains, empty, notempty), value and the column's type (TEXT is quoted).
 */
public class OnDemandReportFilterObject {

    private final String columnName;
    private final String columnValue;
    private final String tableName;
    private final String columnType;
    private final String operator;

    public OnDemandReportFilterObject(String columnName, String columnValue, String tableName, String columnType, String operator) {
        this.columnName = columnName;
        this.columnValue = columnValue;
        this.tableName = tableName;
        this.columnType = columnType;
        this.operator = operator;
    }

    public String getColumnName() {
        return columnName;
    }

    public String getColumnValue() {
        return columnValue;
    }

    public String getTableName() {
        return tableName;
    }

    public String getColumnType() {
        return columnType;
    }

    public String getOperator() {
        return operator;
    }
}
