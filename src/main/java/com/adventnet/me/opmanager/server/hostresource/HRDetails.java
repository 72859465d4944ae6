package com.adventnet.me.opmanager.server.hostresource;

import java.util.Properties;

/**
 * The host-resource (CLI/WMI) access details of one device: its agent name, its OS type and the
 * login. getProperties gives them as the properties the collectors read (agentName, type, userName,
 * password), to which the collectors add their own keys.
 */
public class HRDetails
{
	private String agentName;
	private String type;
	private String userName;
	private String passWord;
	private final Properties props = new Properties();

	public String getAgentName()
	{
		return agentName;
	}

	public void setAgentName(String agentName)
	{
		this.agentName = agentName;
		put("agentName", agentName); //No I18N
	}

	public String getType()
	{
		return type;
	}

	public void setType(String type)
	{
		this.type = type;
		put("type", type); //No I18N
	}

	public String getUserName()
	{
		return userName;
	}

	public void setUserName(String userName)
	{
		this.userName = userName;
		put("userName", userName); //No I18N
	}

	public String getPassWord()
	{
		return passWord;
	}

	public void setPassWord(String passWord)
	{
		this.passWord = passWord;
		put("password", passWord); //No I18N
	}

	private void put(String key, String value)
	{
		if (value == null)
		{
			props.remove(key);
		}
		else
		{
			props.setProperty(key, value);
		}
	}

	/** The details as properties; the collectors may add keys to them. */
	public Properties getProperties()
	{
		return props;
	}
}
