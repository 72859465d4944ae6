package com.adventnet.me.opmanager.server.hostresource;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import com.adventnet.cli.CLIMessage;
import com.adventnet.cli.CLISession;
import com.adventnet.cli.transport.CLIProtocolOptions;
import com.adventnet.cli.transport.TelnetProtocolOptionsImpl;
import com.adventnet.cli.transport.ssh.SshProtocolOptionsImpl;
import com.adventnet.me.opmanager.utils.OpManagerLogger;

/**
 * Telnet and SSH sessions to servers and network devices, and running commands on them. The host
 * properties name the device (agentName), protocol (TELNET or SSH), port, userName, passWord,
 * the command prompt (prompt), the login and password prompts and cliTimeout (seconds).
 */
public class CLITelnetHandler
{
	private static final int DEFAULT_TIMEOUT = 10000;

	private static CLITelnetHandler instance = new CLITelnetHandler();

	public static CLITelnetHandler getInstance()
	{
		return instance;
	}

	/** An open session to the device; the caller closes it. */
	public CLISession getSession(Properties hostProps) throws Exception
	{
		return open(hostProps, true);
	}

	/** An open session of its own for a long task (a script run), not shared with polling. */
	public CLISession getDedicatedSession(Properties hostProps) throws Exception
	{
		return open(hostProps, false);
	}

	private CLISession open(Properties hostProps, boolean pooling) throws Exception
	{
		String protocol = hostProps.getProperty("protocol", "TELNET");//No I18N
		boolean ssh = "SSH".equalsIgnoreCase(protocol);//No I18N
		CLIProtocolOptions options = ssh ? new SshProtocolOptionsImpl() : new TelnetProtocolOptionsImpl();
		options.setRemoteHost(hostProps.getProperty("agentName"));//No I18N
		String port = hostProps.getProperty("port");//No I18N
		options.setRemotePort(port == null || port.trim().isEmpty() ? (ssh ? 22 : 23) : Integer.parseInt(port.trim()));
		options.setLoginName(hostProps.getProperty("userName"));//No I18N
		options.setPassword(hostProps.getProperty("passWord", hostProps.getProperty("password")));//No I18N (HRDetails.getProperties names it password)
		if (hostProps.getProperty("loginPrompt") != null)//No I18N
		{
			options.setLoginPrompt(hostProps.getProperty("loginPrompt"));//No I18N
		}
		if (hostProps.getProperty("passwordPrompt") != null)//No I18N
		{
			options.setPasswdPrompt(hostProps.getProperty("passwordPrompt"));//No I18N
		}
		String prompt = hostProps.getProperty("prompt");//No I18N
		if (prompt != null && !prompt.isEmpty())
		{
			options.setPrompt(prompt);
		}
		options.setLoginTimeout(Integer.parseInt(hostProps.getProperty("cliTimeout", "10")) * 1000);//No I18N
		CLISession session = new CLISession(options, pooling);
		session.open();
		return session;
	}

	/** The prompt the device shows after login: the last line of the login message. */
	public String getExactPrompt(String loginMessage)
	{
		if (loginMessage == null)
		{
			return null;
		}
		String text = loginMessage.replace("\r", "").trim();
		int nl = text.lastIndexOf('\n');
		return nl >= 0 ? text.substring(nl + 1).trim() : text;
	}

	/** Runs each command of the table (its keys) and gives, per command, its output or its error. */
	public Hashtable getCommandOutput(CLISession session, Hashtable commands) throws Exception
	{
		return getCommandOutput(session, commands, DEFAULT_TIMEOUT);
	}

	public Hashtable getCommandOutput(CLISession session, Hashtable commands, int milliSeconds) throws Exception
	{
		Hashtable outputs = new Hashtable();
		for (Enumeration e = commands.keys(); e.hasMoreElements();)
		{
			String cmd = (String) e.nextElement();
			try
			{
				CLIMessage response = executeCmd(session, cmd, false, true, null, milliSeconds);
				if (response.getPartialResponse())
				{
					outputs.put(cmd, new ProcessOutput("Timed out waiting for the output of " + cmd));//No I18N
					continue;
				}
				Vector<String> lines = new Vector<String>();
				for (String line : response.getData().split("\n"))
				{
					if (!line.trim().isEmpty())
					{
						lines.add(line);
					}
				}
				outputs.put(cmd, new ProcessOutput(lines));
			}
			catch (Exception ex)
			{
				OpManagerLogger.printErr(1, "CLITelnetHandler :: command " + cmd + " failed", ex);//No I18N
				outputs.put(cmd, new ProcessOutput(ex.getMessage()));
			}
		}
		return outputs;
	}

	/**
	 * Sends the command and gives the response up to the prompt (the given one, else the
	 * session's). isCommandEcho says that the device echoes the command back, which is then cut
	 * from the output. The wait for the prompt is the session's (the CLI message has no public
	 * timeout setting), so milliSeconds is not applied yet.
	 */
	public CLIMessage executeCmd(CLISession session, String command, boolean isPromptEcho, boolean isCommandEcho, String prompt, int milliSeconds) throws Exception
	{
		CLIMessage msg = new CLIMessage(command);
		msg.setCommandEcho(isCommandEcho);
		if (prompt != null)
		{
			msg.setCLIPrompt(prompt);
		}
		return session.syncSend(msg);
	}

	/** As executeCmd, the output as text; a response cut short by the timeout is an error. */
	public String executeCommand(CLISession session, String command, boolean isPromptEcho, boolean isCommandEcho, String prompt, int milliSeconds) throws Exception
	{
		CLIMessage response = executeCmd(session, command, isPromptEcho, isCommandEcho, prompt, milliSeconds);
		if (response.getPartialResponse())
		{
			throw new Exception("Timed out waiting for the output of " + command);//No I18N
		}
		return response.getData().trim();
	}
}
