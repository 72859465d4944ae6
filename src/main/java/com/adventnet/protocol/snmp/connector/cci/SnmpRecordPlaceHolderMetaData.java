/*
 * Carries the OID name and label of the parameter being customized; SnmpRecordFactory builds one
 * per param and passes it to ProtocolContext.get when resolving each "$" placeholder.
 */
package com.adventnet.protocol.snmp.connector.cci;

import com.adventnet.protocol.connector.cci.RecordPlaceHolderMetaData;

/**
 * <code>SnmpRecordPlaceHolderMetaData</code> implementation class.
 */

public class SnmpRecordPlaceHolderMetaData implements RecordPlaceHolderMetaData
{
    String paramName = null,paramLabel = null;

    SnmpRecordPlaceHolderMetaData(String paramName,String paramLabel )
    {
        this.paramName  = paramName;
        this.paramLabel = paramLabel;
    }

    public String getParamName()
    {
        return paramName;
    }

    public String getParamLabel()
    {
        return paramLabel;
    }
}
