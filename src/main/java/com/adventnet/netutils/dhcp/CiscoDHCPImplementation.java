package com.adventnet.netutils.dhcp;

import java.util.logging.Level;
import java.util.logging.Logger;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

/**
 * DHCP of a Cisco router, read over telnet/SSH ("show running-config" pools, "show ip dhcp
 * binding"): the router is stored as a router with its CLI login, its pools become the scopes and
 * its bindings the leases, the same way as the CLI scan of the firewalls (PaloAltoImplementation,
 * scan by "CLI"; CiscoDevices reads the router). The router remembers whether it needs the enable
 * login for the DHCP commands (RouterCLI CLISESSIONTYPE).
 */
public class CiscoDHCPImplementation extends PaloAltoImplementation
{
	private static final Logger LOGGER = Logger.getLogger(CiscoDHCPImplementation.class.getName());

	/** Stores the session type (1 plain login first, 2 enable login) of the router of that address. */
	public void updateDHCPCLISessionType(String routerAddress, int cliSessionType)
	{
		try
		{
			DataObject routers = DataAccess.get("RouterDetails", new Criteria(new Column("RouterDetails", "IPADDRESS"), routerAddress, 0));
			Row router = routers.getRow("RouterDetails");
			if (router == null)
			{
				return;
			}
			DataObject data = DataAccess.get("RouterCLI", new Criteria(new Column("RouterCLI", "RID"), router.get("ID"), 0));
			Row cli = data.getRow("RouterCLI");
			if (cli != null)
			{
				cli.set("CLISESSIONTYPE", Integer.valueOf(cliSessionType));
				data.updateRow(cli);
				DataAccess.update(data);
				LOGGER.log(Level.INFO, "CiscoDHCPImplementation: router {0} uses CLI session type {1}", new Object[] {routerAddress, cliSessionType});
			}
		}
		catch (Exception ex)
		{
			LOGGER.log(Level.WARNING, "CiscoDHCPImplementation: cannot store the session type of " + routerAddress, ex);
		}
	}
}
