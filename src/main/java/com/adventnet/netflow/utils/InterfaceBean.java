package com.adventnet.netflow.utils;

/**
 * An interface of a flow exporter (NetFlow_Interface) as lists show it.
 */
public class InterfaceBean
{
	private final long interfaceID;
	private final long ifIndex;
	private final String intefaceDisp;

	public InterfaceBean(long interfaceID, long ifIndex, String intefaceDisp)
	{
		this.interfaceID = interfaceID;
		this.ifIndex = ifIndex;
		this.intefaceDisp = intefaceDisp;
	}

	public long getInterfaceID()
	{
		return interfaceID;
	}

	public long getIfIndex()
	{
		return ifIndex;
	}

	/** The link name of the interface, else its ifIndex. */
	public String getIntefaceDisp()
	{
		return intefaceDisp;
	}
}
