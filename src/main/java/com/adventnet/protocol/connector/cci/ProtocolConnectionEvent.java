/*
 * Connection status event. The status comes from the constructor, and an exception and connection
 * spec can be attached afterwards.
 */
package com.adventnet.protocol.connector.cci;

public class ProtocolConnectionEvent{

    /**
     * Status values. The constructor and setStatus accept any int without checking it against
     * these two.
     */
    public static final int CONNECTION_DOWN = 1;
    public static final int CONNECTION_UP = 2;

    private Exception exception = null;
    private ProtocolConnectionSpec cxSpec = null;
    private int status;

    public ProtocolConnectionEvent(int status){
        this.status = status;
    }

    public void setException(Exception e){
        this.exception = e;
    }

    public Exception getException(){
        return exception;
    }

    public void setConnectionSpec(ProtocolConnectionSpec ps){
        cxSpec = ps;
    }

    public ProtocolConnectionSpec getConnectionSpec(){
        return cxSpec;
    }

    public void setStatus(int status){
        this.status = status;
    }

    public int getStatus(){
        return status;
    }

}
