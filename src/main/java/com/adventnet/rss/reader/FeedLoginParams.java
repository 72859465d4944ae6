/*
 * A plain bean holding one server's login settings. RetrieveFeed builds the base address of
 * relative feed URLs from protocol, remoteHost, remotePort and contextPath. It posts userName and
 * password to loginUrl under the field names labelUser and labelPass. FeedObject pairs this object
 * with the proxy settings.
 */
package com.adventnet.rss.reader;

import java.util.Collection;

/**
 * How the feeds of one product's server are fetched (FEED_LOGIN_PARAMS row): protocol, host, port
 * and context path of the server; the user, password and the names of the login form fields
 * (labelUser, labelPass) posted to loginUrl; the proxy id; and the feeds fetched with it.
 */
public class FeedLoginParams
{
	private long feedLoginId;
	private String productName;
	private String protocol;
	private String remoteHost;
	/**
	 * RetrieveFeed appends :port to the server address only when this is above 0; 0 or a negative
	 * value leaves the protocol's default port.
	 */
	private int remotePort;
	private String userName;
	/**
	 * RetrieveFeed skips the login entirely when this is null.
	 */
	private String password;
	/**
	 * Form field names for the user and the password; RetrieveFeed falls back to username and
	 * password when they are null.
	 */
	private String labelUser;
	/**
	 * RetrieveFeed posts an empty value when this is null.
	 */
	private String labelPass;
	/**
	 * May be absolute, or relative and then resolved against the server like a feed URL; a null or
	 * empty value means no login is made.
	 */
	private String loginUrl;
	private String actionClass;
	/**
	 * Stored with the login settings only; RetrieveFeed takes its proxy from the FeedProxyParams
	 * of the FeedObject, not from this id.
	 */
	private long proxyID;
	private String contextPath;
	/**
	 * RetrieveFeed never reads this collection; each feed is fetched by passing its FeedURL to
	 * getDataAndParse.
	 */
	private Collection feedURLObjects;

	public long getFeedLoginId()
	{
		return feedLoginId;
	}

	public void setFeedLoginID(long feedLoginId)
	{
		this.feedLoginId = feedLoginId;
	}

	public String getProductName()
	{
		return productName;
	}

	public void setProductName(String productName)
	{
		this.productName = productName;
	}

	public String getProtocol()
	{
		return protocol;
	}

	public void setProtocol(String protocol)
	{
		this.protocol = protocol;
	}

	public String getRemoteHost()
	{
		return remoteHost;
	}

	public void setRemoteHost(String remoteHost)
	{
		this.remoteHost = remoteHost;
	}

	public int getRemotePort()
	{
		return remotePort;
	}

	public void setRemotePort(int remotePort)
	{
		this.remotePort = remotePort;
	}

	public String getUserName()
	{
		return userName;
	}

	public void setUserName(String userName)
	{
		this.userName = userName;
	}

	public String getPassword()
	{
		return password;
	}

	public void setPassword(String password)
	{
		this.password = password;
	}

	public String getLabelUser()
	{
		return labelUser;
	}

	public void setLabelUser(String labelUser)
	{
		this.labelUser = labelUser;
	}

	public String getLabelPass()
	{
		return labelPass;
	}

	public void setLabelPass(String labelPass)
	{
		this.labelPass = labelPass;
	}

	public String getLoginUrl()
	{
		return loginUrl;
	}

	public void setLoginUrl(String loginUrl)
	{
		this.loginUrl = loginUrl;
	}

	public String getActionClass()
	{
		return actionClass;
	}

	public void setActionClass(String actionClass)
	{
		this.actionClass = actionClass;
	}

	public long getProxyID()
	{
		return proxyID;
	}

	public void setProxyID(long proxyID)
	{
		this.proxyID = proxyID;
	}

	public String getContextPath()
	{
		return contextPath;
	}

	public void setContextPath(String contextPath)
	{
		this.contextPath = contextPath;
	}

	public Collection getFeedURLObjects()
	{
		return feedURLObjects;
	}

	public void setFeedURLObjects(Collection feedURLObjects)
	{
		this.feedURLObjects = feedURLObjects;
	}
}
