package com.adventnet.nms.topodb;

/**
 * An interface of an SNMP device.
 */
public class SnmpInterface extends IpAddress
{
	private static final long serialVersionUID = 1L;

	public SnmpInterface()
	{
		setClassname("SnmpInterface");
		setIsSNMP(true);
	}
}
