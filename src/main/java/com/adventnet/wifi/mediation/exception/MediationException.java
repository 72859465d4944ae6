package com.adventnet.wifi.mediation.exception;

/**
 * Thrown when an error happens during mediation. 
 */
public class MediationException extends Exception {

	/**
	 * Constructor
	 */
	public MediationException(Throwable ex){
		super(ex);
	}
        
        /**
	 * Constructor
	 * @param s the error message
	 */
	public MediationException(String s){
	    super(s);
	}
	
	/**
	 * Constructor
	 */
	public MediationException(String s, Throwable ex){
		// Keeps both the message and the cause, unlike the single-argument forms.
		super(s, ex);
	}
}
