/*
 * A serializable bean of three strings: the transport's name and the fully qualified class names
 * of its provider and its options. Nothing here loads or checks those classes, and each setter
 * stores its argument as given, null included.
 */
package com.adventnet.protocol.cli.connector.cci.model;

import java.io.Serializable;

/** A transport of CLI sessions: its name and the classes of its provider and protocol options. */
public class CLITransportProtocol implements Serializable
{
	private String transportProtocolName;
	private String transportProviderClassName;
	private String protocolOptionsClassName;

	public String getTransportProtocolName()
	{
		return transportProtocolName;
	}

	public void setTransportProtocolName(String s)
	{
		transportProtocolName = s;
	}

	public String getTransportProviderClassName()
	{
		return transportProviderClassName;
	}

	public void setTransportProviderClassName(String s)
	{
		transportProviderClassName = s;
	}

	public String getProtocolOptionsClassName()
	{
		return protocolOptionsClassName;
	}

	public void setProtocolOptionsClassName(String s)
	{
		protocolOptionsClassName = s;
	}
}
