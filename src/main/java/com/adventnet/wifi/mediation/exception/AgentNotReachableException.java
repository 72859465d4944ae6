package com.adventnet.wifi.mediation.exception;

/**
 * Thrown when the Agent is not reachable
 */
public class AgentNotReachableException extends Exception {
    /**
     * Leaves the message null; callers that need detail should use the String constructor.
     */
    public AgentNotReachableException(){
    }
    
    public AgentNotReachableException(String message){
        super(message);
    }
}
