package com.adventnet.cli.transport.ssh;

import com.adventnet.cli.transport.CLIProtocolOptions;

/** A CLI session over SSH (port 22 by default); the password authenticates the login name. */
public class SshProtocolOptionsImpl extends CLIProtocolOptions
{
	public SshProtocolOptionsImpl()
	{
		setRemotePort(22);
	}
}
