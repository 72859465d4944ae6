package com.adventnet.cli.transport;

/** A CLI session over telnet (port 23 by default). */
public class TelnetProtocolOptionsImpl extends CLIProtocolOptions
{
	public TelnetProtocolOptionsImpl()
	{
		remotePort = 23;
	}
}
