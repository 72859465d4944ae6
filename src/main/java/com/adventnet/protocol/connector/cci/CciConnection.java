package com.adventnet.protocol.connector.cci;

import java.util.ArrayList;
import java.util.List;

public abstract class CciConnection implements ProtocolConnection{

    /**
     * Stays null until the first listener is added, so no list is allocated for connections that
     * never register one.
     */
    private ArrayList connEvtListeners=null;

    /**
     * Adds a connection event listener to the connection. This event will
     * notify the listener if the underlying connection to the resource goes
     * down.
     *
     */

    public void addProtocolConnectionEventListener (ProtocolConnectionEventListener pcel){

        // Lazy creation here; duplicates are kept, so adding the same listener twice stores it
        // twice.
        if(connEvtListeners==null) connEvtListeners=new ArrayList();
        connEvtListeners.add(pcel);

    }

    /**
     * Removes a connection event listener from the connection.
     *
     */

    public boolean removeProtocolConnectionEventListener (ProtocolConnectionEventListener pcel){

        // No listener was ever added, so there is nothing to remove.
        if(connEvtListeners==null) return false;
        return connEvtListeners.remove(pcel);

    }

    /**
     * Returns a list of ProtocolConnectionEventListeners which are connected
     * with this connection.
     *
     */

    public List getProtocolConnectionEventListeners (){
        // Returns the live list itself, or null if no listener was ever added; callers must handle
        // null and see later changes.
        return connEvtListeners;
    }

}
