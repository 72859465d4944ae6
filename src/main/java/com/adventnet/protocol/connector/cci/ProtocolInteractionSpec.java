package com.adventnet.protocol.connector.cci;

import java.util.Map;

import javax.resource.cci.InteractionSpec;

/**
 * ProtocolInteractionSpec provides configuration information to the Connector
 * instance. Implementation of java.util.Map has been done to store and
 * maintain all calling information.
 */
public interface ProtocolInteractionSpec extends InteractionSpec, Map {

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
     * These constants repeat those in CciInteractionSpec; keep the two sets equal.
     */
    public void setInteractionID(String guid);

    public String getInteractionID();

    /**
     * Takes one of the verb constants; CciInteractionSpec stores any int without checking.
     */
    public void setInteractionVerb(int verb);

    public int getInteractionVerb();

    public void setFunctionName(String functionName);

    public String getFunctionName();

    /**
     * CciInteractionSpec ignores values of zero or less.
     */
    public void setTimeout(int timeout);

    public int getTimeout();

    public String getProtocol();

    public void setProtocol(String proto);

    /**
     * CciInteractionSpec has no default retry count, so getRetries throws before a value is set.
     */
    public void setRetries(int tries);

    public int getRetries();

}
