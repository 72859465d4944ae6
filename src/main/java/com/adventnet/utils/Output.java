package com.adventnet.utils;

/** Output of the SNMP beans for the user: to the log clients, else to standard output. */
public class Output
{
	public static void put(String message)
	{
		if (LogManager.getLogClients() != null) LogManager.logInfoMessage(message);
		else System.out.println(message);
	}
}
