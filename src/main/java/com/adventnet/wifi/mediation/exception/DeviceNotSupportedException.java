package com.adventnet.wifi.mediation.exception;

/**
 * Thrown when the Device mediation is not supported
 */
public class DeviceNotSupportedException extends Exception {
    /**
     * Leaves the message null, so getMessage() returns null for this form.
     */
    public DeviceNotSupportedException(){
    }
    
    public DeviceNotSupportedException(String message){
        super(message);
    }
}
