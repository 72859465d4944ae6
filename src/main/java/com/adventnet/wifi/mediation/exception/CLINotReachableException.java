package com.adventnet.wifi.mediation.exception;

/**
 * Thrown when the CLI is not reachable
 */
public class CLINotReachableException extends Exception {
    /**
     * Leaves the message null; use the String constructor to carry detail.
     */
    public CLINotReachableException(){
    }
    
    public CLINotReachableException(String message){
        super(message);
    }
}
