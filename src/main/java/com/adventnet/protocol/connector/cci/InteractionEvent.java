/*
 * Carries the outcome of one interaction to an InteractionListener callback: the interaction and
 * connection specs, the input and output records, the connection and any exception. Each is set
 * separately and stays null until set.
 */
package com.adventnet.protocol.connector.cci;

import java.io.Serializable;

import javax.resource.cci.Connection;
import javax.resource.cci.ConnectionSpec;
import javax.resource.cci.InteractionSpec;
import javax.resource.cci.Record;

public class InteractionEvent implements Serializable{

    private InteractionSpec interactionSpec = null;
    private ConnectionSpec connectionSpec = null;
    private Record inputRecord = null;
    private Record outputRecord = null;
    /**
     * Transient, so a serialized copy of the event returns null from getConnection. The other
     * fields are serialized, so the specs, records and exception placed here must be serializable
     * for writing the event to succeed.
     */
    private transient Connection connection = null;
    private Exception exception = null;

    public void setInteractionSpec(InteractionSpec interactionSpec){
        this.interactionSpec = interactionSpec;
    }

    public InteractionSpec getInteractionSpec(){
        return interactionSpec;
    }

    public void setInputRecord(Record inputRecord){
        this.inputRecord = inputRecord;
    }

    public Record getInputRecord(){
        return inputRecord;
    }

    public void setOutputRecord(Record outputRecord){
        this.outputRecord = outputRecord;
    }

    public Record getOutputRecord(){
        return outputRecord;
    }

    public void setConnection(Connection connection){
        this.connection = connection;
    }

    public Connection getConnection(){
        return connection;
    }

    public void setConnectionSpec(ConnectionSpec connectionSpec){
        this.connectionSpec = connectionSpec;
    }

    public ConnectionSpec getConnectionSpec(){
        return connectionSpec;
    }

    public void setException(Exception exception){
        this.exception = exception;
    }

    public Exception getException(){
        return exception;
    }

}
