/*
 * Manages the kind of devices seen by rogue detection. updateRogueType rewrites the kind of the
 * given devices in one update. getRogueSubnetAddress maps a page tab to a kind and lists the
 * subnets holding devices of that kind. sendAlertMessage mails the devices of kind new added since
 * the previous check, and lastAlertTime carries that window from one call to the next.
 */
package com.adventnet.netutils.lanmgmt;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.netutils.fw.GeneralSettings;
import com.adventnet.netutils.fw.NetUtilsUserHistory;
import com.adventnet.netutils.fw.util.MailSendingQue;
import com.adventnet.netutils.fw.util.WebClientUtilities;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

/**
 * Rogue detection: the kinds of a device found on the network (RogueResources ROGUETYPE), marking
 * devices trusted or rogue, the subnets holding devices of a kind, and the mail about devices newly
 * discovered (EMailAlertConfig of FEATURE_ID ROGUE).
 */
public class RogueUtils
{
	private static final Logger LOGGER = Logger.getLogger(RogueUtils.class.getName());

	public static final Integer ROGUE_TYPE_NEW = Integer.valueOf(1);
	public static final Integer ROGUE_TYPE_TRUSTED = Integer.valueOf(2);
	public static final Integer ROGUE_TYPE_ROGUE = Integer.valueOf(3);
	public static final Integer ROGUE_TYPE_GUEST = Integer.valueOf(4);

	/**
	 * This is the start of the next alert window, set when the class loads. It is changed only in
	 * sendAlertMessage, under the class lock.
	 */
	private static long lastAlertTime = System.currentTimeMillis();

	/** Sets the kind of the devices (RogueResources RESOURCEID) and the time they were managed. */
	public static void updateRogueType(String[] ids, Integer rogueType, HttpServletRequest request) throws Exception
	{
		if (ids == null || ids.length == 0)
		{
			return;
		}
		Long[] resourceIds = new Long[ids.length];
		for (int i = 0; i < ids.length; i++)
		{
			// An id that is not a number throws before anything is read or written.
			resourceIds[i] = Long.valueOf(ids[i].trim());
		}
		// All rows are fetched at once. Ids that have no RogueResources row are skipped without
		// error.
		DataObject data = DataAccess.get("RogueResources", new Criteria(new Column("RogueResources", "RESOURCEID"), resourceIds, 8));
		for (Iterator it = data.getRows("RogueResources"); it.hasNext();)
		{
			Row row = (Row) it.next();
			row.set("ROGUETYPE", rogueType);
			row.set("MANAGEDTIME", Long.valueOf(System.currentTimeMillis()));
			data.updateRow(row);
		}
		// A single update writes every changed row.
		DataAccess.update(data);
		// The count logged is the number of ids given. It can be larger than the number of rows
		// changed.
		LOGGER.log(Level.INFO, "RogueUtils: {0} devices set to kind {1} by {2}", new Object[] {ids.length, rogueType, request == null ? null : WebClientUtilities.getUserName(request)});
	}

	/**
	 * The subnets ("address/mask") that hold devices of the kind of the tab (new, trusted, rogue,
	 * guest; all subnets with devices for any other tab).
	 */
	public List getRogueSubnetAddress(String selectedTab) throws Exception
	{
		SelectQuery query = new SelectQueryImpl(new Table("SubNetwork"));
		query.addSelectColumn(new Column(null, "*"));
		query.addJoin(new Join("SubNetwork", "IPResources", new String[] {"NETID"}, new String[] {"NETID"}, 2));
		query.addJoin(new Join("IPResources", "RogueResources", new String[] {"RESOURCEID"}, new String[] {"RESOURCEID"}, 2));
		Integer type = getRogueType(selectedTab);
		if (type != null)
		{
			query.setCriteria(new Criteria(new Column("RogueResources", "ROGUETYPE"), type, 0));
		}
		DataObject data = DataAccess.get(query);
		List subnets = new ArrayList();
		for (Iterator it = data.getRows("SubNetwork"); it.hasNext();)
		{
			Row row = (Row) it.next();
			// The contains check keeps each subnet once, in the order it was first seen.
			String subnet = row.get("NETWORKADDRESS") + "/" + row.get("SUBNETMASK");
			if (!subnets.contains(subnet))
			{
				subnets.add(subnet);
			}
		}
		return subnets;
	}

	static Integer getRogueType(String tab)
	{
		if (tab == null)
		{
			return null;
		}
		// Tab names are matched without regard to case, and "discovered" is the same tab as "new".
		switch (tab.toLowerCase())
		{
			case "new":
			case "discovered":
				return ROGUE_TYPE_NEW;
			case "trusted":
				return ROGUE_TYPE_TRUSTED;
			case "rogue":
				return ROGUE_TYPE_ROGUE;
			case "guest":
				return ROGUE_TYPE_GUEST;
			default:
				return null;
		}
	}

	/**
	 * Mails the devices discovered (kind new) since the last mail, when the rogue mail alert is
	 * enabled and has a recipient.
	 */
	public static synchronized void sendAlertMessage()
	{
		try
		{
			Criteria configCriteria = new Criteria(new Column("EMailAlertConfig", "FEATURE_ID"), "ROGUE", 0);
			DataObject config = DataAccess.get("EMailAlertConfig", configCriteria);
			if (config == null || config.isEmpty())
			{
				return;
			}
			Row configRow = config.getFirstRow("EMailAlertConfig");
			String toAddress = (String) configRow.get(3);
			// When the alert is off or has no recipient, the method returns before lastAlertTime
			// moves. The devices found meanwhile are then mailed at the first check after the
			// alert is enabled.
			if (toAddress == null || toAddress.isEmpty() || !Integer.valueOf(1).equals(configRow.get("STATUS")))
			{
				return;
			}
			// The window is read, and the next start is taken, before the query runs.
			long since = lastAlertTime;
			long now = System.currentTimeMillis();
			SelectQuery query = new SelectQueryImpl(new Table("RogueResources"));
			query.addSelectColumn(new Column(null, "*"));
			query.addJoin(new Join("RogueResources", "IPResources", new String[] {"RESOURCEID"}, new String[] {"RESOURCEID"}, 2));
			query.setCriteria(new Criteria(new Column("RogueResources", "ROGUETYPE"), ROGUE_TYPE_NEW, 0)
					.and(new Criteria(new Column("RogueResources", "ADDEDTIME"), Long.valueOf(since), 5)));
			DataObject data = DataAccess.get(query);
			StringBuilder content = new StringBuilder("<table>");
			int count = 0;
			// count grows after each row, so it ends equal to the number of devices listed.
			for (Iterator it = data.getRows("IPResources"); it.hasNext(); count++)
			{
				Row ip = (Row) it.next();
				content.append("<tr><td>").append(ip.get("IPADDRESS")).append("</td><td>").append(ip.get("MACADDRESS")).append("</td><td>")
						.append(ip.get("DNSNAME") == null ? "" : ip.get("DNSNAME")).append("</td></tr>");
			}
			content.append("</table>");
			// The window moves forward even when nothing was found, so later checks do not search
			// the same period again.
			lastAlertTime = now;
			if (count == 0)
			{
				return;
			}
			GeneralSettings settings = (GeneralSettings) NetUtilsUserHistory.getInstance().getHistoryObject("userName", "GENERAL_SETTINGS");
			// Without general settings the recipient is also used as the sender.
			String sender = settings == null ? toAddress : settings.getSmtpFromAddress();
			// The subject gives the count, and the body is an HTML table of address, MAC address
			// and DNS name.
			MailSendingQue.getInstance().addToSendMail(content.toString(), "Rogue Detection : " + count + " new devices discovered", sender, sender, toAddress);
		}
		catch (Exception ex)
		{
			LOGGER.log(Level.WARNING, "RogueUtils: cannot send the new devices alert", ex);
		}
	}
}
