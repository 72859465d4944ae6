package com.adventnet.nms.util;

import java.net.InetSocketAddress;
import java.net.ServerSocket;

/**
 * Sockets of the server.
 */
public class SocketUtil
{
	/** A server socket listening on the port (all addresses) with that backlog. */
	public static ServerSocket createTCPServerSocket(int port, int backlog) throws java.io.IOException
	{
		ServerSocket s = new ServerSocket();
		try
		{
			s.setReuseAddress(true);
			s.bind(new InetSocketAddress(port), backlog);
		}
		catch (java.io.IOException e)
		{
			s.close();
			throw e;
		}
		return s;
	}
}
