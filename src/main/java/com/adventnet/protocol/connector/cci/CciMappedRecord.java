/*
 * Mapped CCI record backed by a HashMap. Entries go through the map methods, while the record name
 * and description are fields outside the map and never appear among its entries.
 */
package com.adventnet.protocol.connector.cci;

import java.util.HashMap;

import javax.resource.cci.MappedRecord;

public class CciMappedRecord extends HashMap implements MappedRecord {

    /**
     * Null unless given through the one-argument constructor or setRecordName.
     */
    private String recordName = null;
    private String description = null;

    public CciMappedRecord(){
    }

    public CciMappedRecord(String n){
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
