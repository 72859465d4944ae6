// Stand-in for the web application firewall's throttle rule (com.adventnet.iam.security.ThrottlesRule): the kinds of
// user key a request can be throttled by.
package com.adventnet.iam.security;

public class ThrottlesRule
{
	/** The user key a throttle counts requests by: the user id (ZUID) or the client address. */
	public enum UserKeysName
	{
		ZUID, REMOTE_IP
	}
}
