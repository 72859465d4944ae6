package com.adventnet.protocol.cli.connector.cci.model;

import com.adventnet.protocol.connector.cci.TransportParams;

import java.util.HashMap;

/** The settings (property name to value) of a CLI connection's transport, such as host, port and prompts. */
public class CLITransportParameters extends HashMap implements TransportParams
{
	private String transportParamsID;
	private String transportProtocol;

	public String getTransportParamsID()
	{
		return transportParamsID;
	}

	public void setTransportParamsID(String id)
	{
		transportParamsID = id;
	}

	public String getTransportProtocol()
	{
		return transportProtocol;
	}

	public void setTransportProtocol(String name)
	{
		transportProtocol = name;
	}

	/** The parameters themselves. */
	public Object getObject()
	{
		return this;
	}
}
