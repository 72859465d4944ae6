package com.adventnet.cli.transport;

import java.util.Properties;

/** How a CLI session reaches and logs in to a device: host, port, login prompts and answers, the command prompt. */
public class CLIProtocolOptions
{
	String remoteHost;
	int remotePort;
	String loginPrompt;
	String loginName;
	String passwdPrompt = "assword:";
	String password;
	String prompt;
	int loginTimeout = 10000;

	public String getRemoteHost()
	{
		return remoteHost;
	}

	public void setRemoteHost(String host)
	{
		remoteHost = host;
	}

	public int getRemotePort()
	{
		return remotePort;
	}

	public void setRemotePort(int port)
	{
		remotePort = port;
	}

	public String getLoginPrompt()
	{
		return loginPrompt;
	}

	/** The text that asks for the login name; none: no name is sent. */
	public void setLoginPrompt(String p)
	{
		loginPrompt = p;
	}

	public String getLoginName()
	{
		return loginName;
	}

	public void setLoginName(String name)
	{
		loginName = name;
	}

	public String getPasswdPrompt()
	{
		return passwdPrompt;
	}

	public void setPasswdPrompt(String p)
	{
		passwdPrompt = p;
	}

	public String getPassword()
	{
		return password;
	}

	public void setPassword(String p)
	{
		password = p;
	}

	/** The command prompt that ends the output of a command. */
	public String getPrompt()
	{
		return prompt;
	}

	public void setPrompt(String p)
	{
		prompt = p;
	}

	public int getLoginTimeout()
	{
		return loginTimeout;
	}

	/** Milliseconds allowed for connecting and logging in. */
	public void setLoginTimeout(int millis)
	{
		if (millis > 0) loginTimeout = millis;
	}

	/** The options that are set, by name (RemoteHost, RemotePort, LoginName, ..., LoginTimeout). */
	public Properties getProperties()
	{
		Properties p = new Properties();
		if (remoteHost != null) p.setProperty("RemoteHost", remoteHost);
		p.setProperty("RemotePort", String.valueOf(remotePort));
		if (loginPrompt != null) p.setProperty("LoginPrompt", loginPrompt);
		if (loginName != null) p.setProperty("LoginName", loginName);
		if (passwdPrompt != null) p.setProperty("PasswdPrompt", passwdPrompt);
		if (password != null) p.setProperty("Password", password);
		if (prompt != null) p.setProperty("Prompt", prompt);
		p.setProperty("LoginTimeout", String.valueOf(loginTimeout));
		return p;
	}
}
