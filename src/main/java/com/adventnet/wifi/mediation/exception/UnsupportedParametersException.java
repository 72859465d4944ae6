/*
 * Checked exception for bean parameters that were explicitly set but are not supported; its four
 * constructors pass a message, a cause, or both to Exception.
 */
package com.adventnet.wifi.mediation.exception;

/**
 * Thrown when non supported bean parameters are xplicitly set 
 */
public class UnsupportedParametersException extends Exception {
    public UnsupportedParametersException(){
    }
        
    public UnsupportedParametersException(String message){
        super(message);
    }

    public UnsupportedParametersException(Throwable ex){
        super(ex);
    }
        
    public UnsupportedParametersException(String s,Throwable ex){
	super(s,ex);
    }
}
