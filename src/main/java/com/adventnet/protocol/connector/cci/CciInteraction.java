package com.adventnet.protocol.connector.cci;

import javax.resource.ResourceException;

public abstract class CciInteraction implements ProtocolInteraction {

    /**
      * The <code>InteractionFilter</code> is used to filter the request
      * before execution occurs.
      *
      */

    public static final int EXECUTE=1;

    /**
      * The <code>ResponseFilter</code> is used to filter the Response
      * just prior to returning it to the end user.
      *
      */

    public static final int RESPONSE_FILTER=2;

    /**
     * A value of -1 marks that no filter has been set yet; the getter rejects it.
     */
    private int interactionFilterType = -1;
    private String interactionFilterClass = null;
    private InteractionListener interactionListener = null;

    /**
     * sets the interaction filter type and class name
     * @param interactionFilterType EXECUTE or RESPONSE_FILTER
     * @param interactionFilterClass the filter class name
     */

    public void setInteractionFilter(int interactionFilterType,String interactionFilterClass) throws ResourceException{

        // Only EXECUTE or RESPONSE_FILTER is accepted, with a non-empty class name; otherwise
        // nothing is changed.
        if(interactionFilterType!=EXECUTE && interactionFilterType!=RESPONSE_FILTER || interactionFilterClass==null || interactionFilterClass.length()==0)
            throw new ResourceException("Invalid User Interaction parameters");

        this.interactionFilterType = interactionFilterType;
        this.interactionFilterClass = interactionFilterClass;

    }

    /**
     * Returns the user interaction type
     *
     */

    public int getInteractionFilterType() throws ResourceException{
        // Throws rather than returning the -1 marker to callers.
        if(interactionFilterType==-1) throw new ResourceException("Interaction Filter has been not set");
        return interactionFilterType;
    }

    /**
     * Returns the user interaction definition class reference
     *
     */

    public String getUserInteractionClassName() throws ResourceException{
        // Throws until setInteractionFilter has stored a class name.
        if(interactionFilterClass==null) throw new ResourceException("User Interaction has been not set.");
        return interactionFilterClass;
    }

    /**
     * Set a class that wishes to know when the end point is done.
     *
     */

    public void setInteractionListener(InteractionListener interactionListener) throws ResourceException{

        // Null is refused; use removeInteractionListener to clear the listener.
        if(interactionListener==null) throw new ResourceException("Invalid InteractionListener.");
        this.interactionListener = interactionListener;

    }

    /**
     * Return an InteractionListener.
     *
     */

    public InteractionListener getInteractionListener(){
        // May return null if no listener is set or it has been removed.
        return interactionListener;
    }

    /**
     * Remove an InteractionListener if one is set.
     *
     */

    public void removeInteractionListener(){
        interactionListener = null;
    }

}
