package com.adventnet.netflow.profile;

/**
 * A user as the flow module lists users: id, name, description, how the user signs in
 * ("local", "domain" or "radius"; local unless set), and for a probe of a central server,
 * whether the user comes from the central server and may sign in on the probe.
 */
public class User
{
	private final long id;
	private final String name;
	private final String desc;
	private String authType = "local";
	private boolean centralUser = false;
	private boolean loginAllowed = false;

	public User(long id, String name, String desc)
	{
		this.id = id;
		this.name = name;
		this.desc = desc;
	}

	public long getID()
	{
		return id;
	}

	public String getName()
	{
		return name;
	}

	public String getDesc()
	{
		return desc;
	}

	public String getAuthType()
	{
		return authType;
	}

	public void setAuthType(String authType)
	{
		this.authType = authType;
	}

	public boolean isCentralUser()
	{
		return centralUser;
	}

	public void setCentralUser(boolean centralUser)
	{
		this.centralUser = centralUser;
	}

	public boolean isLoginAllowed()
	{
		return loginAllowed;
	}

	public void setLoginAllowed(boolean loginAllowed)
	{
		this.loginAllowed = loginAllowed;
	}
}
