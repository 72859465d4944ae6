package com.adventnet.netutils.ipam;

import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.netutils.networkmgmt.IPAddressManagerMailSend;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

/**
 * Mails the address usage of subnets past the usage thresholds after a scan, as a queued job:
 * of the one subnet scanned, or (after a scheduled scan of all) of every subnet with a summary.
 */
public class SendEmailAlert implements Runnable
{
	private static final Logger LOGGER = Logger.getLogger(SendEmailAlert.class.getName());

	private final Double subnetUsage;
	private final String subnetAddress;

	public SendEmailAlert()
	{
		this(null, null);
	}

	public SendEmailAlert(Double subnetUsage, String subnetAddress)
	{
		this.subnetUsage = subnetUsage;
		this.subnetAddress = subnetAddress;
	}

	public void run()
	{
		IPAddressManagerMailSend mail = new IPAddressManagerMailSend();
		try
		{
			if (subnetAddress != null)
			{
				mail.sendMailForIpUsage(subnetUsage, subnetAddress);
				return;
			}
			DataObject subnets = DataAccess.get("SubNetwork", (Criteria) null);
			Iterator rows = subnets.getRows("SubNetwork");
			while (rows.hasNext())
			{
				Row subnet = (Row) rows.next();
				Double usage = mail.getIpUsage((Long) subnet.get("NETID"));
				if (usage != null)
				{
					mail.sendMailForIpUsage(usage, (String) subnet.get("NETWORKADDRESS"));
				}
			}
		}
		catch (Exception e)
		{
			LOGGER.log(Level.WARNING, "Could not send the IP usage alerts", e);
		}
	}
}
