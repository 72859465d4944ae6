/*
 * Every queued router is scanned one at a time by doTask, which keeps taking ids from the shared
 * static routerIDList until it is empty. For each id, scanRouter reloads the RouterDetails row and
 * writes STATUS and LASTUPDATETIME before and after the SNMP read. The choice between the v3 path
 * and the community path of PerformRouterTask comes from the credential table. getRouterInfoForCLI
 * works apart from the scan: it joins RouterDetails to RouterCLI by ID to build a login table.
 */
package com.adventnet.netutils.fw.util;

import java.sql.Timestamp;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.logging.Level;
import java.util.logging.Logger;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.netutils.api.spm.SPMAPIUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

/**
 * Scheduled scan of the routers (RouterDetails): the ARP table of each router is read over SNMP
 * (v1/v2c community or v3 credentials of its CREDENTIALID) into the MAC-to-IP data of the tools.
 * Routers queued in routerIDList (a router just added goes first) are scanned before the others;
 * an empty queue is filled with all routers.
 */
public class RouterTask extends SchedulerTask
{
	private static final Logger LOGGER = Logger.getLogger(RouterTask.class.getName());
	/** STATUS of RouterDetails: 1 scanned, 2 scan running, 3 scan failed. */
	static final Integer SCANNED = Integer.valueOf(1);
	static final Integer SCANNING = Integer.valueOf(2);
	static final Integer FAILED = Integer.valueOf(3);

	/**
	 * Shared by every RouterTask and by any code that queues RouterDetails ID values; each read or
	 * change must synchronize on the list itself.
	 */
	public static LinkedList routerIDList = new LinkedList();

	public void doTask() throws Exception
	{
		synchronized (routerIDList)
		{
			// When ids are already queued, only those are scanned this run; the other routers wait
			// for a run that starts with an empty queue.
			if (routerIDList.isEmpty())
			{
				DataObject routers = DataAccess.get("RouterDetails", (Criteria) null);
				for (Iterator it = routers.getRows("RouterDetails"); it.hasNext();)
				{
					routerIDList.add(((Row) it.next()).get("ID"));
				}
			}
		}
		while (true)
		{
			Object id;
			// The lock is held only while an id is taken, not during a scan, so ids queued during
			// a scan are picked up by this same loop.
			synchronized (routerIDList)
			{
				if (routerIDList.isEmpty())
				{
					break;
				}
				id = routerIDList.removeFirst();
			}
			// scanRouter catches its own exceptions, so one failing router does not stop the
			// routers after it.
			scanRouter(id);
		}
	}

	void scanRouter(Object id)
	{
		Row router = null;
		try
		{
			DataObject data = DataAccess.get("RouterDetails", new Criteria(new Column("RouterDetails", "ID"), id, 0));
			router = data.getRow("RouterDetails");
			// A router deleted after its id was queued has no row and is skipped with no status
			// written.
			if (router == null)
			{
				return;
			}
			String routerName = String.valueOf(router.get("ROUTERNAME"));
			setStatus(router, SCANNING);
			// Keys read below: snmpPort, snmpTimeOut, snmpRetries, snmpVersionInt and
			// readCommunity.
			Hashtable credentials = SPMAPIUtil.getCredentialTable(routerName, String.valueOf(router.get("CREDENTIALID")), false, true);
			if (credentials == null)
			{
				LOGGER.log(Level.WARNING, "RouterTask: router {0} has no credential", routerName);
				setStatus(router, FAILED);
				return;
			}
			// A missing value becomes the text "null", which parseInt rejects; the catch below
			// then marks the router FAILED.
			int port = Integer.parseInt("" + credentials.get("snmpPort"));
			int timeout = Integer.parseInt("" + credentials.get("snmpTimeOut"));
			int retries = Integer.parseInt("" + credentials.get("snmpRetries"));
			// Only version "3" takes the v3 path; any other value, including a missing one, reads
			// the ARP table with the read community.
			if ("3".equals("" + credentials.get("snmpVersionInt")))
			{
				PerformRouterTask.getARPSNMPV3AndUpdateMAC(port, retries, timeout, credentials);
			}
			else
			{
				PerformRouterTask.updateMAC(routerName, "" + credentials.get("readCommunity"), port, retries, timeout);
			}
			setStatus(router, SCANNED);
			LOGGER.log(Level.INFO, "RouterTask: ARP table of {0} read", routerName);
		}
		catch (Exception ex)
		{
			LOGGER.log(Level.WARNING, "RouterTask: cannot scan the router " + id, ex);
			// The router is null when the lookup itself failed, so there is no row to mark.
			if (router != null)
			{
				try
				{
					setStatus(router, FAILED);
				}
				catch (Exception statusEx)
				{
					LOGGER.log(Level.WARNING, "RouterTask: cannot set the status of the router " + id, statusEx);
				}
			}
		}
	}

	/**
	 * The telnet/SSH login of the router of that address (RouterDetails with its RouterCLI row) in
	 * the keys of PerformRouterTask.getCredentialTable, with cliSessionType (1 plain login first,
	 * 2 enable login); empty when the router has no CLI login.
	 */
	public Hashtable getRouterInfoForCLI(String routerAddress)
	{
		// Returned even when reading fails, so the caller gets an empty table or one holding only
		// the keys put before the failure.
		Hashtable credentials = new Hashtable();
		try
		{
			readRouterInfoForCLI(routerAddress, credentials);
		}
		catch (Exception ex)
		{
			LOGGER.log(Level.WARNING, "RouterTask: cannot read the CLI login of " + routerAddress, ex);
		}
		return credentials;
	}

	private static void readRouterInfoForCLI(String routerAddress, Hashtable credentials) throws Exception
	{
		DataObject routers = DataAccess.get("RouterDetails", new Criteria(new Column("RouterDetails", "IPADDRESS"), routerAddress, 0));
		Row router = routers.getRow("RouterDetails");
		if (router == null)
		{
			return;
		}
		Row cli = DataAccess.get("RouterCLI", new Criteria(new Column("RouterCLI", "RID"), router.get("ID"), 0)).getRow("RouterCLI");
		if (cli == null)
		{
			return;
		}
		// Missing columns become "" because a Hashtable rejects null values.
		credentials.put("deviceType", value(cli.get("DEVICETYPE")));
		credentials.put("username", value(cli.get("USERNAME")));
		credentials.put("password", value(cli.get("PASSWORD")));
		credentials.put("prompt", value(cli.get("SYSPROMPT")));
		credentials.put("enUserName", value(cli.get("ENUSERNAME")));
		credentials.put("enPassword", value(cli.get("ENABPASSWORD")));
		credentials.put("enPrompt", value(cli.get("ENABSYSPROMPT")));
		Object cliOption = router.get("CLIOPTION");
		if (cliOption != null)
		{
			// cliOption is put only when the column is set; a non-numeric value throws, which
			// getRouterInfoForCLI catches.
			credentials.put("cliOption", Integer.valueOf(String.valueOf(cliOption)));
		}
		Object sessionType = cli.get("CLISESSIONTYPE");
		credentials.put("cliSessionType", sessionType == null ? Integer.valueOf(1) : Integer.valueOf(String.valueOf(sessionType)));
	}

	private static String value(Object value)
	{
		return value == null ? "" : String.valueOf(value);
	}

	/**
	 * Each status change also stamps the current time, and the row is written at once.
	 */
	private static void setStatus(Row router, Integer status) throws Exception
	{
		router.set("STATUS", status);
		router.set("LASTUPDATETIME", new Timestamp(System.currentTimeMillis()));
		DataAccess.update(router);
	}
}
