package com.adventnet.netutils.fw;

/**
 * Data the tools module keeps for a signed-in user, by user name.
 */
public class UserData
{
	private final String userName;

	public UserData(String userName)
	{
		this.userName = userName;
	}

	public String getUserName()
	{
		return userName;
	}
}
