/*
 * Default ProtocolTableRecord on top of the indexed record. Every table method throws
 * NotSupportedException, so a protocol subclass overrides the ones its data supports, and callers
 * must expect that exception from any method left as is. Rows can still be stored through the
 * inherited ArrayList methods, but none of these accessors read them.
 */
package com.adventnet.protocol.connector.cci;

import javax.resource.ResourceException;
import javax.resource.cci.ResourceWarning;

/**
 * Because it is also a CciIndexedRecord, an instance carries the name PROTOCOL_INDEXED_RECORD
 * unless renamed, and it can be passed wherever an IndexedRecord is expected.
 */
public class CciTableRecord extends CciIndexedRecord implements ProtocolTableRecord{

    /**
     * Warnings are not kept. clearWarnings throws as well, so a caller cannot even reset warnings
     * on this class.
     */
    public ResourceWarning getWarnings() throws ResourceException{
        throw new javax.resource.NotSupportedException("Default Implementation Does Not implement this");
    }

    public void clearWarnings() throws ResourceException{
        throw new javax.resource.NotSupportedException("Default Implementation Does Not implement this");
    }

    /**
     * Neither count is derived from the list contents: a record holding 3 rows still throws here
     * instead of returning 3.
     */
    public int getColumnCount() throws ResourceException{
        throw new javax.resource.NotSupportedException("Default Implementation Does Not implement this");
    }

    public int getRowCount() throws ResourceException{
        throw new javax.resource.NotSupportedException("Default Implementation Does Not implement this");
    }

    public String getColumnName(int columnIndex) throws ResourceException{
        throw new javax.resource.NotSupportedException("Default Implementation Does Not implement this");
    }

    public int findColumn(String colName) throws ResourceException{
        throw new javax.resource.NotSupportedException("Default Implementation Does Not implement this");
    }

    public String getColumnType(String colName) throws ResourceException{
         throw new javax.resource.NotSupportedException("Default Implementation Does Not implement this");
    }

    /**
     * Getters by index, name and label all throw, so no index or column name is ever checked at
     * this level.
     */
    public String getString(int colIndex) throws ResourceException{
         throw new javax.resource.NotSupportedException("Default Implementation Does Not implement this");
    }

    public Object getObject(int colIndex) throws ResourceException{
        throw new javax.resource.NotSupportedException("Default Implementation Does Not implement this");
    }

    public String getString(String colName) throws ResourceException{
        throw new javax.resource.NotSupportedException("Default Implementation Does Not implement this");
    }

    public Object getObject(String colName) throws ResourceException{
        throw new javax.resource.NotSupportedException("Default Implementation Does Not implement this");
    }

    /**
     * The cursor methods next, absolute, first, last and getRow keep no position here. A subclass
     * that overrides next also needs getRow and the value getters to agree on the current row.
     */
    public boolean next() throws ResourceException{
        throw new javax.resource.NotSupportedException("Default Implementation Does Not implement this");
    }

    public boolean absolute(int rowIndex) throws ResourceException{
        throw new javax.resource.NotSupportedException("Default Implementation Does Not implement this");
    }

    public boolean first() throws ResourceException{
        throw new javax.resource.NotSupportedException("Default Implementation Does Not implement this");
    }

    public boolean last() throws ResourceException{
        throw new javax.resource.NotSupportedException("Default Implementation Does Not implement this");
    }

    public int getRow() throws ResourceException{
        throw new javax.resource.NotSupportedException("Default Implementation Does Not implement this");
    }

    /**
     * close throws too, so a caller that closes every table record in a finally block gets
     * NotSupportedException from an instance that is not subclassed.
     */
    public void close() throws ResourceException{
        throw new javax.resource.NotSupportedException("Default Implementation Does Not implement this");
    }

    public void setFetchSize(int rows) throws ResourceException{
        throw new javax.resource.NotSupportedException("Default Implementation Does Not implement this");
    }

    public int getFetchSize() throws ResourceException{
        throw new javax.resource.NotSupportedException("Default Implementation Does Not implement this");
    }

    public int[] findKeyColumns() throws ResourceException{
        throw new javax.resource.NotSupportedException("Default Implementation Does Not\timplement this");
    }

    /**
     * The label lookups mirror the name lookups above and are equally unsupported by default.
     */
    public String getColumnLabel(int colIndex) throws ResourceException{
        throw new javax.resource.NotSupportedException("Default Implementation Does Not\timplement this");
    }

    public int findColumnByLabel(String colLabel) throws ResourceException{
        throw new javax.resource.NotSupportedException("Default Implementation Does Not\timplement this");
    }

    public Object getObjectByLabel(String colLabel) throws ResourceException{
        throw new javax.resource.NotSupportedException("Default Implementation Does Not\timplement this");
    }

    public String getStringByLabel(String colLabel) throws ResourceException{
        throw new javax.resource.NotSupportedException("Default Implementation Does Not\timplement this");
    }

}
