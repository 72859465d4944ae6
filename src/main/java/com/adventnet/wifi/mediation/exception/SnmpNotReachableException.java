package com.adventnet.wifi.mediation.exception;

/**
 * Thrown when SNMP is not reachable
 */
public class SnmpNotReachableException extends Exception {
    public SnmpNotReachableException(){
    }
    
    public SnmpNotReachableException(String message){
        super(message);
    }
}
