package com.adventnet.protocol.connector.cci;

import java.util.HashMap;

/**
 * ProtocolInteractionSpec provides configuration information to the Connector
 * instance. Implementation of java.util.Map has been done to store and
 * maintain all calling information.
 */

public class CciInteractionSpec extends HashMap
        implements
            ProtocolInteractionSpec {

    /**
     * The <code>ASYNC_SEND_RECEIVE</code> Verb is used with the
     * <code>interaction.execute</code> method to send an asycnchronous
     * request and return an acknowledgement that the request has been made or
     * it could also register an InteractionListener to call back when the
     * result has been received.
     *
     */

    public static final int ASYNC_SEND_RECEIVE = 4;

    /**
     * The <code>ASYNC_RECEIVE</code> is used to receive asynchronous data
     * as it is being broadcasted by the end point. End Point would acknowledge
     * the request and start service the asychronous data. If the end point is
     * able to receive unsolicited asynchronous data then it must broadcast
     * the data to all the active users and notify the same through an event or
     * callback.
     *
     */

    public static final int ASYNC_RECEIVE = 5;

    /**
     * The <code>DISABLE_ASYNC_RECEIVE</code> is used to disable asynchronous
     * notification from the end point. Future asynchronous messages will not
     * be sent to the client.
     *
     */

    public static final int DISABLE_ASYNC_RECEIVE = 6;

    /**
     * Defaults so the verb and timeout getters can parse a value: verb 1 and a timeout of 5000.
     */
    public CciInteractionSpec() {
        // Verbs are kept as strings in the map and parsed back in getInteractionVerb.
        put("InteractionVerb", String.valueOf(1));
        put("Timeout", String.valueOf(5000));
    }

    public void setInteractionID(String guid) {
        put("InteractionID", guid);
    }

    public String getInteractionID() {
        return (String) get("InteractionID");
    }

    /**
     * Any int is stored; it is not checked against the ASYNC constants.
     */
    public void setInteractionVerb(int verb) {
        put("InteractionVerb", String.valueOf(verb));
    }

    public int getInteractionVerb() {
        // Throws NumberFormatException if the entry was replaced by a non-numeric string through
        // the Map methods.
        return Integer.parseInt((String) get("InteractionVerb"));
    }

    public void setFunctionName(String functionName) {
        put("FunctionName", functionName);
    }

    public String getFunctionName() {
        return (String) get("FunctionName");
    }

    /**
     * Zero or negative values are ignored silently, so the previous timeout, 5000 by default,
     * stays in effect.
     */
    public void setTimeout(int timeout) {
        if (timeout > 0) {
            put("Timeout", String.valueOf(timeout));
        }
    }

    public int getTimeout() {
        return Integer.parseInt((String) get("Timeout"));
    }

    public void setRetries(int tries) {
        put("Retries", String.valueOf(tries));
    }

    /**
     * No default is seeded for retries, so calling this before setRetries parses null and throws
     * NumberFormatException.
     */
    public int getRetries() {
        return Integer.parseInt((String) get("Retries"));
    }

    public String getProtocol() {
        return (String) get("Protocol");
    }

    public void setProtocol(String proto) {
        put("Protocol", proto);
    }
}
