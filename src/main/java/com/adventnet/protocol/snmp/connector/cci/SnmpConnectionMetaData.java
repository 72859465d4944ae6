/*
 * Returns fixed placeholder strings for the product name, product version and user name.
 */
package com.adventnet.protocol.snmp.connector.cci;

import javax.resource.cci.ConnectionMetaData;

public class SnmpConnectionMetaData implements ConnectionMetaData
{
	public String getEISProductName()
	{
		return "EISProductName";
	}

	public String getEISProductVersion()
	{
		return "EISProductVersion";
	}

	public String getUserName()
	{
		return "userName";
	}
}
