/*
 * Callback interface that receives ProtocolConnectionEvent objects through
 * processProtocolConnectionEvent.
 */
package com.adventnet.protocol.connector.cci;

public interface ProtocolConnectionEventListener{

    public void processProtocolConnectionEvent(ProtocolConnectionEvent pce);

}
