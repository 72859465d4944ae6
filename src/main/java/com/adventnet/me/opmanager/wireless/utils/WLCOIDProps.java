package com.adventnet.me.opmanager.wireless.utils;

/**
 * One property of an access point read from its controller by SNMP: the property's name (as the
 * access point's properties carry it) and the column OID that the access point's instance is
 * appended to.
 */
public class WLCOIDProps
{
	private final String propertyName;
	private final String oid;

	public WLCOIDProps(String propertyName, String oid)
	{
		this.propertyName = propertyName;
		this.oid = oid;
	}

	public String getPropertyName()
	{
		return propertyName;
	}

	public String getOID()
	{
		return oid;
	}
}
