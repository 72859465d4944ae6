package com.adventnet.netutils.fw.login;

/**
 * Names of the sign-in of the tools module.
 */
public class AuthConstants
{
	/** The user recorded for changes that no signed-in user made (scheduled tasks, start-up). */
	public static final String userNAME = "admin";
}
