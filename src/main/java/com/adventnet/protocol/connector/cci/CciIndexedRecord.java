/*
 * Indexed CCI record backed by an ArrayList. Elements go through the list methods, while the
 * record name and short description are held in separate fields outside the list.
 */
package com.adventnet.protocol.connector.cci;

import java.util.ArrayList;

import javax.resource.cci.IndexedRecord;

public class CciIndexedRecord extends ArrayList implements IndexedRecord{

    /**
     * Starts as PROTOCOL_INDEXED_RECORD. The one-argument constructor replaces it, even with null.
     */
    private String recordName = "PROTOCOL_INDEXED_RECORD";
    private String description = null;

    public CciIndexedRecord(){
    }

    public CciIndexedRecord(String n){
        recordName = n;
    }

    public void setRecordName(String recordName){
        this.recordName = recordName;
    }

    public String getRecordName(){
        return recordName;
    }

    public void setRecordShortDescription(String description){
        this.description = description;
    }

    public String getRecordShortDescription(){
        return description;
    }

}
