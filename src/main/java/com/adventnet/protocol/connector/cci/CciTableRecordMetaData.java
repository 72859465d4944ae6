/*
 * Table metadata defaults: a column count of -1, and null name and type name for any column index,
 * which is never checked.
 */
package com.adventnet.protocol.connector.cci;

import javax.resource.ResourceException;

public class CciTableRecordMetaData{

    public int getColumnCount(){
        return -1;
    }

    public String getColumnName(int column) throws ResourceException{
        return null;
    }

    public String getColumnTypeName(int column) throws ResourceException{
        return null;
    }

}
