package com.adventnet.protocol.connector.cci;

import java.util.EventListener;

/**
 * Registered through ProtocolInteraction.setInteractionListener.
 */
public interface InteractionListener extends EventListener{


    /**
     * callback will be fired whenever an interaction has completed.
     *
     */

    public void callback(InteractionEvent interactionEvent);

}
