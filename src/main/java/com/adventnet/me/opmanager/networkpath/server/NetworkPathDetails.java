package com.adventnet.me.opmanager.networkpath.server;

import java.util.Properties;

/**
 * One network path monitor: its managed object name, the device it is traced from (source), the
 * destination host and the TCP port the trace connects to.
 */
public class NetworkPathDetails
{
	private final String pathName;
	private final String source;
	private final String destination;
	private final int port;

	public NetworkPathDetails(String pathName, String source, String destination, int port)
	{
		this.pathName = pathName;
		this.source = source;
		this.destination = destination;
		this.port = port;
	}

	/** The path monitored under the managed object of the name, from NetworkPathDetails; null when there is none. */
	public static NetworkPathDetails getNetworkPathDetails(String pathName)
	{
		Properties props = NetworkPathDBUtils.getInstance().getNetworkPathProps(pathName, -1L);
		if (props == null)
		{
			return null;
		}
		return new NetworkPathDetails(props.getProperty("PATHNAME"), props.getProperty("SOURCE"), props.getProperty("DESTINATION"), Integer.parseInt(props.getProperty("PORT").trim()));//No I18N
	}

	public String getPathName()
	{
		return pathName;
	}

	public String getSource()
	{
		return source;
	}

	public String getDestination()
	{
		return destination;
	}

	public int getPort()
	{
		return port;
	}
}
