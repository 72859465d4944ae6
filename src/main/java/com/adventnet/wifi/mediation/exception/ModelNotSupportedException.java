package com.adventnet.wifi.mediation.exception;

/**
 * Thrown when the Device Model is not supported
 */
public class ModelNotSupportedException extends Exception {
    /**
     * Leaves both message and cause null.
     */
    public ModelNotSupportedException(){
    }
	/**
	 * Constructor
	 */
	public ModelNotSupportedException(Throwable ex){
		super(ex);
	}
        
    /**
     * Use this form to keep the device detail in the message and the stack trace of the cause.
     */
    public ModelNotSupportedException(String s,Throwable ex){
	super(s,ex);
    }
        
    public ModelNotSupportedException(String message){
        super(message);
    }
}
