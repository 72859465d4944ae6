package com.adventnet.nms.admin;

import java.io.Serializable;

/**
 * Where a back-end server is reached: its host, the port and protocol (http or https) of its web
 * server. Sent with a failover node's status to the central server.
 */
public class BEServerData implements Serializable
{
	private String hostAddress;
	private int webServerPort;
	private String webProtocol;

	public String getHostAddress()
	{
		return hostAddress;
	}

	public void setHostAddress(String hostAddress)
	{
		this.hostAddress = hostAddress;
	}

	public int getWebServerPort()
	{
		return webServerPort;
	}

	public void setWebServerPort(int webServerPort)
	{
		this.webServerPort = webServerPort;
	}

	public String getWebProtocol()
	{
		return webProtocol;
	}

	public void setWebProtocol(String webProtocol)
	{
		this.webProtocol = webProtocol;
	}
}
