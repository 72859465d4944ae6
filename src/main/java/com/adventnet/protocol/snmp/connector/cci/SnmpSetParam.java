package com.adventnet.protocol.snmp.connector.cci;

/**
 * The <code>SnmpSetParam</code> represents the OID parameter which is used for 
 * SET operation. This class is an extended form of SnmpGetParam.
 */
public class SnmpSetParam extends SnmpGetParam implements Cloneable
{
	/**
	 * The single-value accessors use element 0. setValues may replace the array with one from the
	 * context holding several values, or none.
	 */
	String[] valueArray   	= null;
    String   typeValue     	= "STRING";

	public SnmpSetParam()  {
		valueArray = new String[1];
		valueArray[0]  = null;
	}

	/**
	 * Creates SnmpSetParams object from the specified params.
	 * @param paramValue is an identifier for the SNMP parameter.
     *
	 * @param oidName  is the name of the SnmpGetParam object.
     * 
	 * @param type is the type of the value. 
     *
	 * @param value is the value of the SnmpGetParam object.
     * 
	 * @see SnmpGetParam
	 */

	public SnmpSetParam(int paramValue, String oidName,
	String type, String value) {
		super(paramValue,oidName);
		valueArray = new String[1];
		valueArray[0]  = null;
    	  
		if (value != null) {
			valueArray[0]  = value;
		}	
		if (type != null) {
			this.typeValue = type;
		}
	}
	
	/**
	 * Creates SnmpSetParams object from the specified params.
	 * @param oidName is the name of the SnmpGetParam object.
     * 
     * @param instance is the portion of the string form of the OID after which you can specify your index.
     * 
	 * @param type is the type of the value. 
     * 
     * @param value is the value of the SnmpGetParam object.
     * 
	 * @see SnmpGetParam
	 */
	public SnmpSetParam(String oidName,
                        String instance,
                        String type,
						String value) {
		super(oidName,instance);
		valueArray = new String[1];
		valueArray[0]  = null;
		if (value != null) {
			valueArray[0]  = value;
		}
        if (type != null) {
			this.typeValue = type;
		}
	}


    /**
     * Returns the type of the SnmpGetParam object.
     * 
     * @return the <code>String</code> type of the object.
     */
    public String getType()
    {
        return typeValue; 
    }	

	/**
	 * Sets the type of the SnmpGetParam object.
     * 
     * @param type sets type of the SnmpGetParam object.
	 */
    public void setType(String type) {
        this.typeValue = type;   
    }

	/**
     * Gets the value of the SnmpGetParam object.
     * 
     * @return value of the SnmpGetParam object.
	 */
    public String getValue()
	{
		// Throws ArrayIndexOutOfBoundsException if setValues was given an empty array, and
		// NullPointerException if it was given null.
		return valueArray[0];
	}
	
	/**
     * Sets the value for the SnmpGetParam object.
     * 
     * @param value sets the value of the SnmpGetParam object.
	 */
    public void setValue(String value)
	{
		valueArray[0] = value;
	}

    /**
     * Gets all the values of the associated OID parameters.
     * 
     * @return all the values of the associated OID's parameters.
     */
	public String[] getValues() {
		return valueArray;
	}

    /**
     * Sets all the values of the associated OID parameters.
     * 
     * @param values the String array to be set as the values of the associated OID's parameters.
     */
	public void setValues(String[] values) {
		// The array is stored without a copy, so later changes by the caller show through this
		// param.
		valueArray = values;
	}    

	/**
	 * Returns the string representation of this object
	 */
	public String toString() {
		String text  = "\t SET-Value="+getValue();
		text  = super.toString() + text;
		return text;
	}
    
    /** 
     * Exact clone of the SnmpSetParam is created and returned.
     * 
     * @return an object of the exact clone
     */
    public Object clone()
    {
        // The value array is copied so that customizing a clone never changes the original's
        // values.
        SnmpSetParam snmpSetParam = (SnmpSetParam)super.clone();
        if(valueArray != null)
            snmpSetParam.valueArray = (String[])valueArray.clone();
        snmpSetParam.typeValue = typeValue;
        
        return snmpSetParam;
    }

}
