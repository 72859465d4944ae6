package com.adventnet.utils;

import java.util.Enumeration;
import java.util.Hashtable;

/** The registered log clients of the SNMP stack; each gets an id, messages go to all or to one. */
public class LogManager
{
	private static final Hashtable clients = new Hashtable();
	private static int nextId = 1;

	public static synchronized int addLogClient(LogInterface client)
	{
		int id = nextId++;
		clients.put(Integer.valueOf(id), client);
		return id;
	}

	public static synchronized void removeLogClient(int id)
	{
		clients.remove(Integer.valueOf(id));
	}

	public static LogInterface getLogClient(int id)
	{
		return (LogInterface) clients.get(Integer.valueOf(id));
	}

	/** The registered clients, or null when there are none. */
	public static Hashtable getLogClients()
	{
		return clients.isEmpty() ? null : clients;
	}

	/** Debug output to every client. */
	public static void logMessage(String message)
	{
		for (Enumeration e = clients.elements(); e.hasMoreElements();) ((LogInterface) e.nextElement()).dbg(message);
	}

	/** Debug output to the client with this id, or to all when it is unknown. */
	public static void logMessage(String message, int id)
	{
		LogInterface c = getLogClient(id);
		if (c != null) c.dbg(message);
		else logMessage(message);
	}

	public static void logInfoMessage(String message)
	{
		for (Enumeration e = clients.elements(); e.hasMoreElements();) ((LogInterface) e.nextElement()).out(message);
	}

	public static void logErrorMessage(String message)
	{
		for (Enumeration e = clients.elements(); e.hasMoreElements();) ((LogInterface) e.nextElement()).err(message);
	}
}
