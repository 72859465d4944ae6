/*
 * Record factory extension that customizes one record or an array of records, or combines an array
 * into one record. Each operation takes a ProtocolContext and an array of assistant IDs.
 */
package com.adventnet.protocol.connector.cci;

import javax.resource.ResourceException;
import javax.resource.cci.Record;
import javax.resource.cci.RecordFactory;

/**
 * The RecordFactory is used to create specific implementations of RequestRecord
 * & ResponseRecord.
 */
public interface ProtocolRecordFactory extends RecordFactory{

    public Record customizeRecord(Record record,ProtocolContext contextId,String[] assistantID) throws ResourceException;

    public Record[] customizeRecords(Record[] records,ProtocolContext contextId,String[] assistantID) throws ResourceException;

    public Record combineRecords(Record[] records,ProtocolContext contextId,String[] assistantID) throws ResourceException;

}
