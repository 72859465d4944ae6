package com.adventnet.protocol.ip;

import java.util.List;

/** The IP operations (commands such as ping and arp, and their parsed output) of the IP protocol API. */
public interface IPAPI
{
	List getAliveDevices(String netAddress, String netmask, Long addressID) throws IPException;

	boolean evaluateResponse(String operation, String input, Long addressID) throws IPException;

	List getParsedResponse(String operation, String input) throws IPException;
}
