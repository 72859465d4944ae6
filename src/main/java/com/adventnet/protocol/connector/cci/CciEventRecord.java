/*
 * Event record built on the mapped record. Its protocol-name, protocol-record and data-record
 * getters return null here.
 */
package com.adventnet.protocol.connector.cci;

import javax.resource.cci.Record;

public class CciEventRecord extends CciMappedRecord {

    public String getProtocolName(){
        return null;
    }

    public Record getProtocolRecord(){
        return null;
    }

    public Record getDataRecord(){
        return null;
    }

}
