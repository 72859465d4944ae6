package com.adventnet.protocol.snmp.connector.cci;

import java.util.HashMap;

/**
 * The <code>SnmpSecurityModelParams</code> represents the set of parameters
 * that are required to configure a security model for the Snmp connection. 
 */

public class SnmpSecurityModelParams extends HashMap 
{
	/**
	 * Each setting is kept as a map entry under a fixed string key, so the getters and setters
	 * must use the same key names.
	 */
	long crid = 0L;

	/** 
	 * Sets SnmpSecurityModelParamsID. This id is used to track the instance of
	 * this class. 
	 * 
	 * @param snmpSecModelParamsID the SnmpSecurityModelParam ID
	 */
	public void setSnmpSecurityModelParamsID(String snmpSecModelParamsID)
	{
		put("SnmpSecurityModelParamsID",snmpSecModelParamsID);
	}

	/** 
	 * Gets SnmpSecurityModelParamsID.
	 *  
	 * @return the SnmpSecurityModelParamsID parameter.
	 */

	public String getSnmpSecurityModelParamsID()
	{
		return (String)get("SnmpSecurityModelParamsID");
	}

	/**
	 * Gets the security model.
	 * 
	 * @return the security model.
	 */
	public int getSecurityModel()
	{
		// Throws NullPointerException if the security model was never set, because the stored
		// Integer is unboxed.
		return ((Integer)get("SecurityModel")).intValue();
	}

	/** 
	 * Sets the security model
	 * 
     * @param securityModel - the security model used by the SNMP connection
	 */
	public void setSecurityModel(int securityModel)
	{
		put("SecurityModel",new Integer(securityModel));
	}

	/** 
     * Sets the name of the class which represents the security model
     * table for this security model.
     * 
	 * @param secModelTableClassName the name of the class. This class should implement 
	 * SecurityModelTable.
	 */
	public void setSecurityModelTableClassName(String secModelTableClassName)
	{
		put("SecurityModelTableClassName",secModelTableClassName);
	}

	/**
	 * Gets the name of the class which represents the security model
	 * table for this security model.
	 * 
	 * @return the name of the class which represents the security model table for this security model.
	 */

	public String getSecurityModelTableClassName()
	{
		return (String)get("SecurityModelTableClassName");
	}

	/**
     * Sets the name of the class which represents the entry for the security model
     * table for this security model.
     * 
	 * @param secModelEntryClassName the name of the class. This class should implement 
	 * SecurityModelEntry.
	 */

	public void setSecurityModelEntryClassName(String secModelEntryClassName)
	{
		put("SecurityModelEntryClassName",secModelEntryClassName);
	}

	/**
     * Gets the name of the class which represents the entry for the security model
     * table for this security model.
     * 
     * @return the name of the class which represents the 
     * entry for the security model table for this security model.
     */
	public String getSecurityModelEntryClassName()
	{
		return (String)get("SecurityModelEntryClassName");
	}

	/**
     * This is the name of the class which is used to initialize the security parameters of 
     * the particular security model.
     */ 
	public void setSnmpSecurityModelInitializerClassName(String secModelEntryClassName)
	{
		// The parameter is named after the entry class, but it is stored under the initializer
		// key.
		put("SnmpSecurityModelInitializerClassName",secModelEntryClassName);
	}

	/**
	 * Gets the SNMPSecurity Model Initializer class name.
	 */
	public String getSnmpSecurityModelInitializerClassName()
	{
		return (String)get("SnmpSecurityModelInitializerClassName");
	}
}
