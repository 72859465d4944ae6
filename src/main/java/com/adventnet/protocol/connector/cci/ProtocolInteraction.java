package com.adventnet.protocol.connector.cci;

import javax.resource.ResourceException;
import javax.resource.cci.Interaction;

public interface ProtocolInteraction extends Interaction{

    /**
     * Set a class that wishes to know when the end point is done.
     *
     */

    public void setInteractionListener(InteractionListener interactionListener) throws ResourceException;

    /**
     * Return a InteractionListener.
     *
     */

    public InteractionListener getInteractionListener();

    /**
     * Remove an InteractionListener if one is set.
     *
     */

    public void removeInteractionListener();
}
