package com.adventnet.protocol.connector.cci;

import com.adventnet.protocol.config.ProtocolConnectionSpecVO;

import java.io.Serializable;
import java.util.HashMap;

import javax.resource.NotSupportedException;
import javax.resource.ResourceException;

/**
 * ProtocolConnectionSpec provides connection configuration information to the
 * Connector instance. This is the base class. For each individual protocol, a
 * specialized implementation has to be created. java.util.Map interface has
 * been implemented to store all the connection relevant parameters from a
 * running application.
 */

public class CciConnectionSpec extends HashMap implements Serializable,
        ProtocolConnectionSpecVO {

    /**
     * Defaults to zero and is kept as a field, not as a map entry like the other settings.
     */
    long crid = 0;

    public CciConnectionSpec() {
        // Seeds the flag as the string "false" so the boolean getters always find a parseable
        // value.
        put("DedicatedConnection", String.valueOf(false));
    }

    public long getCrid() {
        return crid;
    }

    public void setCrid(long cr) {
        crid = cr;
    }

    public void setDedicatedConnection(boolean bool) {
        put("DedicatedConnection", String.valueOf(bool));
    }

    public boolean isDedicatedConnection() {
        // Values are stored as strings; a missing or non-"true" entry reads as false.
        return Boolean.valueOf((String) get("DedicatedConnection"))
                .booleanValue();
    }

    /**
     * Same result as isDedicatedConnection; both bean-style names are offered for the interface.
     */
    public boolean getDedicatedConnection() {
        return Boolean.valueOf((String) get("DedicatedConnection"))
                .booleanValue();
    }

    public void setConnectionID(String guid) {
        put("ConnectionID", guid);
    }

    public String getConnectionID() {
        return (String) get("ConnectionID");
    }

    public String getRemoteAddress() {
        // This base spec has no remote endpoint; subclasses supply the real address and port.
        return null;
    }

    public int getRemotePort() {
        // A value of -1 means no port is known.
        return -1;
    }

    public String getProtocol() {
        return (String) get("Protocol");
    }

    public void setProtocol(String proto) {
        put("Protocol", proto);
    }

    public TransportParams getTransportParams() throws ResourceException {
        // Transport parameters must come from a protocol-specific subclass; this base always
        // throws.
        throw new NotSupportedException(
                "Default Implementation Does Not implement this");
    }

    public void setTransportParams(TransportParams tp) throws ResourceException {
        throw new NotSupportedException(
                "Default Implementation Does Not implement this");
    }

}
