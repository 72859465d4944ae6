package com.adventnet.netutils.cli;

import java.util.Hashtable;
import java.util.List;

/**
 * A router reached over telnet or SSH: its ARP table gives the MAC address of each IP address,
 * and where it serves DHCP, its scopes and leases.
 */
public interface CLIRouter
{
	/** Null when the router answers with the credentials, else the key of the error message. */
	String checkValidCliDevice(String remoteHost, Hashtable credTable);

	/** Logs in, runs the command (the vendor's "show arp") and returns its output. */
	String processLoginInfo(String command) throws Exception;

	/** Puts each IP address of the ARP output with its MAC address into the table. */
	void parsingArpInfo(Hashtable macByIP, String showArp);

	List getdhcpScope() throws Exception;

	List getdhcpScopeLease() throws Exception;

	List getDHCPDetails();
}
