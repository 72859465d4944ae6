package com.adventnet.netutils.ipam;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.netutils.api.ipam.IPAMAPIConstants;
import com.adventnet.netutils.dhcp.CiscoDHCPImplementation;
import com.adventnet.netutils.dhcp.DHCPServerImplementation;
import com.adventnet.netutils.dhcp.FortinetDHCPImplementation;
import com.adventnet.netutils.dhcp.ISCDHCPImplementation;
import com.adventnet.netutils.dhcp.PaloAltoImplementation;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

/**
 * The DHCP servers of IP address management as a whole: each server (DHCPServers) is scanned by
 * the implementation of its kind (ServerType_Int 2 Palo Alto, 3 ISC, 4 Cisco, 5 Fortinet). Windows
 * servers (1) are read with the Windows DHCP tools, which only a server running on Windows has: they
 * are skipped here.
 */
public class DHCPImplementation
{
	private static final Logger LOGGER = Logger.getLogger(DHCPImplementation.class.getName());

	/** The implementation of that kind of server, or null for a kind not scanned here. */
	private static DHCPServerImplementation getImplementation(int serverType)
	{
		switch (serverType)
		{
			case 2:
				return new PaloAltoImplementation();
			case 3:
				return new ISCDHCPImplementation();
			case 4:
				return new CiscoDHCPImplementation();
			case 5:
				return new FortinetDHCPImplementation();
			default:
				return null;
		}
	}

	/**
	 * After the login of a stored server was changed: its kind and scan type are set from the
	 * request and the server is scanned again.
	 */
	public void updateDHCPServer(HttpServletRequest request, String dhcpServerIP, String dhcpServerType, String scanType) throws Exception
	{
		DataObject data = DataAccess.get("DHCPServers", new Criteria(new Column("DHCPServers", "ServerAddress"), dhcpServerIP, 0));
		Row row = data.getRow("DHCPServers");
		if (row == null)
		{
			LOGGER.log(Level.WARNING, "DHCPImplementation: no DHCP server {0} to update", dhcpServerIP);
			return;
		}
		int type = Integer.parseInt(dhcpServerType.trim());
		row.set("ServerType_Int", Integer.valueOf(type));
		row.set("ServerType", IPAMAPIConstants.DHCP_SERVER_TYPE_MAP.get(Integer.valueOf(type)));
		row.set("Scanby", scanType);
		data.updateRow(row);
		DataAccess.update(data);
		DHCPServerImplementation implementation = getImplementation(type);
		if (implementation != null)
		{
			String error = implementation.scanDHCPServer(row);
			LOGGER.log(Level.INFO, "DHCPImplementation: server {0} updated and scanned, error {1}", new Object[] {dhcpServerIP, error});
		}
	}

	/** Scans every stored DHCP server with the implementation of its kind, one after the other. */
	public void scanAllDHCPServers() throws Exception
	{
		DataObject data = DataAccess.get("DHCPServers", (Criteria) null);
		List rows = new ArrayList();
		for (Iterator it = data.getRows("DHCPServers"); it.hasNext();)
		{
			rows.add(it.next());
		}
		for (Object o : rows)
		{
			Row row = (Row) o;
			Object type = row.get("ServerType_Int");
			DHCPServerImplementation implementation = type == null ? null : getImplementation(Integer.parseInt(String.valueOf(type)));
			if (implementation == null)
			{
				LOGGER.log(Level.INFO, "DHCPImplementation: server {0} of kind {1} is not scanned here", new Object[] {row.get("ServerAddress"), type});
				continue;
			}
			try
			{
				String error = implementation.scanDHCPServer(row);
				LOGGER.log(Level.INFO, "DHCPImplementation: server {0} scanned, error {1}", new Object[] {row.get("ServerAddress"), error});
			}
			catch (Exception ex)
			{
				LOGGER.log(Level.WARNING, "DHCPImplementation: cannot scan the server " + row.get("ServerAddress"), ex);
			}
		}
	}
}
