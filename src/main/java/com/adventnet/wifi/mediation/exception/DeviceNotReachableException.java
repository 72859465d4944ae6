package com.adventnet.wifi.mediation.exception;

/**
 * Thrown when device is not reachable 
 */
public class DeviceNotReachableException extends Exception{
    /**
     * Leaves the message null; use the String constructor to carry detail.
     */
    public DeviceNotReachableException(){
    }
    
    public DeviceNotReachableException(String message){
        super(message);
    }
}
