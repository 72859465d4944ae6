package com.adventnet.netutils.dhcp;

import java.util.LinkedHashMap;

import javax.servlet.http.HttpServletRequest;

import com.adventnet.persistence.Row;

/**
 * A kind of DHCP server that IP address management reads scopes, reservations and leases from
 * (Windows, ISC, Palo Alto, Cisco, Fortinet).
 */
public interface DHCPServerImplementation
{
	/** Adds the server and scans it; null on success, else the error message. */
	String scanAndAddDHCPServer(String dhcpServerIP, HttpServletRequest request, String requestType);

	/** Scans the server of the DHCPServers row again; null on success, else the error message. */
	String scanDHCPServer(Row dhcpServerRow);

	/** The credential settings of the server, for the edit form. */
	LinkedHashMap getDHCPCredentialDetails(Row serverRow);

	/** Stores the credential settings of the request for the server; null on success, else the error message. */
	String updateDHCPCredentialDetails(Row serverRow, HttpServletRequest request);
}
