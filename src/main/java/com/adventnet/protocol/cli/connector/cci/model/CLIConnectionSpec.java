package com.adventnet.protocol.cli.connector.cci.model;

import com.adventnet.protocol.connector.cci.CciConnectionSpec;
import com.adventnet.protocol.connector.cci.TransportParams;

import javax.resource.ResourceException;

/** How to connect to a device's command line: the transport and its parameters, and session habits. */
public class CLIConnectionSpec extends CciConnectionSpec
{
	private CLITransportProtocol transportProtocol;
	private String transportProtocolName;
	private CLITransportParameters transportParameters;
	private boolean ignoreSplChar;
	private String interruptCmd;
	private int keepAliveTimeout;

	public CLITransportProtocol getTransportProtocol()
	{
		return transportProtocol;
	}

	public void setTransportProtocol(CLITransportProtocol tp)
	{
		transportProtocol = tp;
		if (tp != null && tp.getTransportProtocolName() != null) transportProtocolName = tp.getTransportProtocolName();
	}

	public String getTransportProtocolName()
	{
		return transportProtocolName;
	}

	public void setTransportProtocolName(String name)
	{
		transportProtocolName = name;
	}

	public CLITransportParameters getTransportParameters()
	{
		return transportParameters;
	}

	public void setTransportParameters(CLITransportParameters tp)
	{
		transportParameters = tp;
	}

	public TransportParams getTransportParams() throws ResourceException
	{
		return transportParameters;
	}

	public void setTransportParams(TransportParams tp) throws ResourceException
	{
		if (!(tp instanceof CLITransportParameters)) throw new ResourceException("CLITransportParameters expected");
		transportParameters = (CLITransportParameters) tp;
	}

	/** Whether control characters and escape sequences are dropped from the output. */
	public boolean getIgnoreSplChar()
	{
		return ignoreSplChar;
	}

	public void setIgnoreSplChar(Boolean b)
	{
		ignoreSplChar = b != null && b.booleanValue();
	}

	/** The character that interrupts a running command (such as Ctrl-C). */
	public String getInterruptCmd()
	{
		return interruptCmd;
	}

	public void setInterruptCmd(String cmd)
	{
		interruptCmd = cmd;
	}

	/** Seconds an idle connection is kept. */
	public int getKeepAliveTimeout()
	{
		return keepAliveTimeout;
	}

	public void setKeepAliveTimeout(Integer t)
	{
		if (t != null) keepAliveTimeout = t.intValue();
	}
}
