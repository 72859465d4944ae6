/*
 * Opens an SSH session with JSch using the login name, password and login timeout, starts a shell
 * channel on it and hands that channel's streams to the CLI session; any JSch failure disconnects
 * what was opened and becomes an SshException.
 */
package com.adventnet.cli.transport.ssh;

import com.adventnet.cli.ssh.SshException;
import com.adventnet.cli.transport.CLIProtocolOptions;
import com.adventnet.cli.transport.CLITransportProvider;

import com.jcraft.jsch.ChannelShell;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** A CLI session over an SSH shell channel, authenticated by the login name and password. */
public class SshTransportProviderImpl implements CLITransportProvider
{
	private Session session;
	private ChannelShell channel;
	private InputStream in;
	private OutputStream out;

	public void open(CLIProtocolOptions o) throws Exception
	{
		try {
			session = new JSch().getSession(o.getLoginName(), o.getRemoteHost(), o.getRemotePort());
			session.setPassword(o.getPassword());
			// devices are reached by address; their host keys are not kept
			session.setConfig("StrictHostKeyChecking", "no");
			session.connect(o.getLoginTimeout());
			channel = (ChannelShell) session.openChannel("shell");
			// Asks for a pseudo-terminal, as an interactive login would have.
			channel.setPty(true);
			in = channel.getInputStream();
			out = channel.getOutputStream();
			channel.connect(o.getLoginTimeout());
		} catch (JSchException e) {
			// close() checks channel and session for null, so it also works when connecting failed
			// early.
			close();
			throw new SshException("SSH to " + o.getRemoteHost() + ":" + o.getRemotePort() + " failed : " + e.getMessage());
		}
	}

	public InputStream getInputStream() throws IOException
	{
		return in;
	}

	public OutputStream getOutputStream() throws IOException
	{
		return out;
	}

	public void close()
	{
		// The channel goes first, then the session that carries it.
		if (channel != null) channel.disconnect();
		if (session != null) session.disconnect();
	}
}
