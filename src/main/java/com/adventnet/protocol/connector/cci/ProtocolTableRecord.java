/*
 * Cursor-style table view of protocol data, shaped like a JDBC result set. It offers column
 * metadata lookups, value getters by index, name or label, row movement, fetch size, and key
 * column lookup.
 */
package com.adventnet.protocol.connector.cci;

import javax.resource.ResourceException;
import javax.resource.cci.ResourceWarning;

public interface ProtocolTableRecord{

    public ResourceWarning getWarnings() throws ResourceException;

    public void clearWarnings() throws ResourceException;

    public int getColumnCount() throws ResourceException;

    public int getRowCount() throws ResourceException;

    public String getColumnName(int columnIndex) throws ResourceException;

    public int findColumn(String colName) throws ResourceException;

    /**
     * A column label is a second way of addressing a column, separate from its name, with its own
     * find and getter methods below.
     */
    public String getColumnLabel(int colIndex) throws ResourceException;

    public int findColumnByLabel(String colLabel) throws ResourceException;

    public String getColumnType(String colName) throws ResourceException;

    public String getString(int colIndex) throws ResourceException;

    public Object getObject(int colIndex) throws ResourceException;

    public String getString(String colName) throws ResourceException;

    public Object getObject(String colName) throws ResourceException;

    public String getStringByLabel(String colLabel) throws ResourceException;

    public Object getObjectByLabel(String colLabel) throws ResourceException;

    /**
     * Row movement and position: next, absolute, first and last return a boolean, while getRow
     * returns the current row as an int.
     */
    public boolean next() throws ResourceException;

    public boolean absolute(int rowIndex) throws ResourceException;

    public boolean first() throws ResourceException;

    public boolean last() throws ResourceException;

    public int getRow() throws ResourceException;

    public void close() throws ResourceException;

    public void setFetchSize(int rows) throws ResourceException;

    public int getFetchSize() throws ResourceException;

    /**
     * Key columns come back as an int array of column indexes, not as names.
     */
    public int[] findKeyColumns() throws ResourceException;
}
