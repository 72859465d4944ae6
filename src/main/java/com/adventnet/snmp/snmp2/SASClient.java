package com.adventnet.snmp.snmp2;

/**
 * The client side of the applet-server (SAS) relay, through which an applet reaches agents.
 * No relay server is part of this program: a client only holds its settings.
 */
public class SASClient
{
	/** 1 for the TCP relay, 2 for the HTTP relay */
	int protocol = 1;
	String remoteHost;
	private int clientID;

	/** Whether files (MIBs) can be read and written through the relay; never without one. */
	public static boolean isFileReadWrite()
	{
		return false;
	}

	/** Sends a request to the relay and returns its reply; with no relay server there is no reply (null). */
	public byte[] clientCall(byte[] request)
	{
		return null;
	}

	/** Stores a file on the relay server's side; with no relay server this fails. */
	public void saveFile(String fileName, byte[] data) throws java.io.IOException
	{
		throw new java.io.IOException("No relay server to save " + fileName + " on");
	}

	public int getClientID()
	{
		return clientID;
	}
}
