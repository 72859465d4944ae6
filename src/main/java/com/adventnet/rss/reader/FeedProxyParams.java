/*
 * Proxy host, port and credentials as a plain bean. RetrieveFeed uses a proxy only when proxyHost
 * is non-empty. It sends Basic Proxy-Authorization only when proxyUserName is non-empty, and then
 * treats a null password as empty.
 */
package com.adventnet.rss.reader;

/** The proxy through which feeds are fetched. */
public class FeedProxyParams
{
	private String proxyHost;
	private int proxyPort;
	private String proxyUserName;
	private String proxyPassword;

	public String getProxyHost()
	{
		return proxyHost;
	}

	public void setProxyHost(String proxyHost)
	{
		this.proxyHost = proxyHost;
	}

	public int getProxyPort()
	{
		return proxyPort;
	}

	public void setProxyPort(int proxyPort)
	{
		this.proxyPort = proxyPort;
	}

	public String getProxyUserName()
	{
		return proxyUserName;
	}

	public void setProxyUserName(String proxyUserName)
	{
		this.proxyUserName = proxyUserName;
	}

	public String getProxyPassword()
	{
		return proxyPassword;
	}

	public void setProxyPassword(String proxyPassword)
	{
		this.proxyPassword = proxyPassword;
	}
}
