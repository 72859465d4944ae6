package com.adventnet.wifi.mediation.exception;

import java.util.ArrayList;

/**
 * Thrown when the device Specific validation fails.
 */
 public class InvalidInputsException extends Exception {
	/**
	 *	Default constuctor
	 */
	public InvalidInputsException(){
		super();
	}
	/**
	 *	Constructor
	 *	@param ex the cause
	 */
        public InvalidInputsException(Throwable ex){
	    super(ex);
	}
        /*
         *This is a Constructor
         *@param s String
         */
	public InvalidInputsException(String s){
	    super(s);
	}
        /*
         *This adds the error code to a arraylist
         *@param errorCode given
         */
	public void addErrorCode(int errorCode){
	    // Codes are boxed because the raw ArrayList holds only objects; getErrors unboxes them
	    // again.
	    Integer i = new Integer(errorCode);
	    errList.add(i);
	}
        /*
         *This sets the errorlist
         *@param errList
         */
	public void setErrList(ArrayList errList){
	    // Replaces the list given at construction, so a null here makes addErrorCode and getErrors
	    // throw.
	    this.errList = errList;
	}
        /*
        *This returns the list of error codes
        *@return the error code list
        */
	public ArrayList getErrList(){
	    // Returns the live list, so changes by the caller show up in getErrors.
	    return errList;
	}
        /*
        *This returns the list of error codes in an integer array
        *@return int array list
        */
	public int[] getErrors(){
	    // An empty list gives an empty array, never null.
	    int s = errList.size();
	    int[] be = new int[s];
	    for(int i = 0; i < s; ++i){
            // The cast fails if setErrList put anything other than Integer objects in the list.
            be[i] = ((Integer)errList.get(i)).intValue();
	    }
	    return be;
	}
        /*Arraylist that stores the error codes as Integer objects*/
	ArrayList errList;

	{
	    // Instance initializer, so every constructor starts with an empty list and addErrorCode
	    // never sees null.
	    errList = new ArrayList(10);
	}
}
