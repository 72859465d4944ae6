/*
 * Keeps USM settings as named entries in the inherited map. The constructor stores the table,
 * entry and initializer class names that SnmpUSMInitializer reads when it registers the model. The
 * typed setters and getters store and read values under fixed keys.
 */
package com.adventnet.protocol.snmp.connector.cci;

public class SnmpUSMParams extends SnmpSecurityModelParams
{
	/**
	 * These defaults are in place before any setter runs, so a new instance can be passed straight
	 * to SnmpUSMInitializer.
	 */
	public SnmpUSMParams()
	{
		put("SecurityModelTableClassName", "com.adventnet.snmp.snmp2.usm.USMUserTable");
		put("SecurityModelEntryClassName", "com.adventnet.snmp.snmp2.usm.USMUserEntry");
		put("SnmpSecurityModelInitializerClassName", 
				"com.adventnet.protocol.snmp.connector.cci.SnmpUSMInitializer");		
	}

	public void setSnmpSecurityModelParamsID(String snmpSecModelParamsID)
	{
		put("SnmpSecurityModelParamsID", snmpSecModelParamsID);
	}
	
	public String getSnmpSecurityModelParamsID()
	{
		return (String)get("SnmpSecurityModelParamsID");
	}

	public void setUserName(String userName)
	{
		put("UserName", userName);
	}

	public String getUserName()
	{
		return (String)get("UserName");
	}
	
	public void setAuthProtocol(int authProtocol)
	{
		put("AuthenticationProtocol", new Integer(authProtocol));
	}
	
	/**
	 * Unboxes the stored Integer, so calling this before setAuthProtocol throws. The same holds
	 * for getPrivProtocol.
	 */
	public int getAuthProtocol()
	{
		return ((Integer)get("AuthenticationProtocol")).intValue();
	}
	
	public void setAuthPassword(String authPassword)
	{
		put("AuthenticationPassword", authPassword);
	}
	
	public String getAuthPassword()
	{
		return (String)get("AuthenticationPassword");
	}
	
	public void setPrivProtocol(int privProtocol)
	{
		put("PrivacyProtocol", new Integer(privProtocol));
	}
	
	public int getPrivProtocol()
	{
		return ((Integer)get("PrivacyProtocol")).intValue();
	}	
	
	public void setPrivPassword(String privPassword)
	{
		put("PrivacyPassword", privPassword);
	}
	
	public String getPrivPassword()
	{
		return (String)get("PrivacyPassword");
	}	
}
