/*
 * Checks a subnet's usage percentage against two thresholds and, when one is crossed and that
 * alert type is enabled for mail, builds a localized HTML mail and queues it. getIpUsage reads the
 * percentage from the summary table. sendMailForIpUsage chooses the alert type with threshold and
 * passes the subject and body to sendEmailForIpUtilization. That method reads the mail alert
 * settings and hands the mail to MailSendingQue. Errors in the mail step are logged and not
 * thrown, while getIpUsage throws to its caller.
 */
package com.adventnet.netutils.networkmgmt;

import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.netutils.fw.GeneralSettings;
import com.adventnet.netutils.fw.NetUtilsUserHistory;
import com.adventnet.netutils.fw.alert.IPAMAlert;
import com.adventnet.netutils.fw.i18n.I18nUtil;
import com.adventnet.netutils.fw.util.CommonUtil;
import com.adventnet.netutils.fw.util.MailSendingQue;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

/**
 * Mails of IP address management about address usage: a subnet's usage past the high or below the
 * low threshold (StaticProperty HIGH_IP_UTILIZATION / LOW_IP_UTILIZATION, in percent) goes to the
 * address of the IPAM mail alert settings (EMailAlertConfig), when that alert type is selected.
 */
public class IPAddressManagerMailSend
{
	private static final Logger LOGGER = Logger.getLogger(IPAddressManagerMailSend.class.getName());

	/** The used percentage of the subnet (IPAMSummary.IPUSAGE), or null when it has no summary. */
	public Double getIpUsage(Long netId) throws Exception
	{
		DataObject summary = DataAccess.get("IPAMSummary", new Criteria(new Column("IPAMSummary", "NETID"), netId, 0));
		Row row = summary.getRow("IPAMSummary");
		// A subnet with no summary row or no stored usage gives null, which sendMailForIpUsage
		// treats as nothing to send.
		if (row == null || row.get("IPUSAGE") == null)
		{
			return null;
		}
		// Going through Number accepts whatever numeric type the column holds, not only Double.
		return Double.valueOf(((Number) row.get("IPUSAGE")).doubleValue());
	}

	public void sendMailForIpUsage(Double subnetUsage, String subnetAddress)
	{
		if (subnetUsage == null)
		{
			return;
		}
		Double high = threshold("HIGH_IP_UTILIZATION");
		Double low = threshold("LOW_IP_UTILIZATION");
		String alertType = null;
		Double limit = null;
		// The high threshold is checked first, so overlapping settings favour it: with high 80,
		// low 90 and usage 85, the high alert is chosen. Both comparisons include the limit
		// itself. A missing or unparsable threshold turns that side off.
		if (high != null && subnetUsage.doubleValue() >= high.doubleValue())
		{
			alertType = "HIGH_IP_UTILIZATION";
			limit = high;
		}
		else if (low != null && subnetUsage.doubleValue() <= low.doubleValue())
		{
			alertType = "LOW_IP_UTILIZATION";
			limit = low;
		}
		// No crossed threshold, or an alert type not selected for mail, means no mail.
		if (alertType == null || !IPAMAlert.getInstance().isSelectedFor(alertType, "EMAIL_ENABLED"))
		{
			return;
		}
		// Message keys come from the alert type, for example
		// "opu.mail.HIGH_IP_UTILIZATION_SUBJECT" for the subject and
		// "opu.mail.HIGH_IP_UTILIZATION" for the body.
		String subject = I18nUtil.getMsg("opu.mail." + alertType + "_SUBJECT", subnetAddress);
		String message = "<html><body><p>" + I18nUtil.getMsg("opu.mail." + alertType, subnetAddress, CommonUtil.roundDouble(subnetUsage, 2), limit)
				+ "</p></body></html>";
		sendEmailForIpUtilization(message, subject);
	}

	/** Queues the mail to the IPAM mail alert address, when the IPAM mail alert is on. */
	public void sendEmailForIpUtilization(String message, String subject)
	{
		try
		{
			Criteria criteria = new Criteria(new Column("EMailAlertConfig", "TOOL_ID"), "IP_ADDRESS_MANAGER", 0)
					.and(new Criteria(new Column("EMailAlertConfig", "FEATURE_ID"), "IPAM", 0));
			DataObject config = DataAccess.get("EMailAlertConfig", criteria);
			Row row = config.getRow("EMailAlertConfig");
			// STATUS must equal Integer 1 exactly, so a stored Long 1 or any other type counts as
			// off.
			if (row == null || !Integer.valueOf(1).equals(row.get("STATUS")))
			{
				LOGGER.log(Level.INFO, "IPAM mail alerts are off; not sending {0}", subject);
				return;
			}
			// The recipient is read by column index, not by column name.
			String toAddress = (String) row.get(3);
			if (toAddress == null || toAddress.trim().length() == 0)
			{
				return;
			}
			// The SMTP from address in the general settings is passed as both of the first two
			// address arguments.
			GeneralSettings settings = (GeneralSettings) NetUtilsUserHistory.getInstance().getHistoryObject("userName", "GENERAL_SETTINGS");
			String senderAddr = settings.getSmtpFromAddress();
			MailSendingQue.getInstance().addToSendMail(message, subject, senderAddr, senderAddr, toAddress);
		}
		catch (Exception e)
		{
			// Any failure, including missing settings, is logged with the subject and swallowed,
			// so callers never see mail errors.
			LOGGER.log(Level.WARNING, "Could not queue the IP usage mail " + subject, e);
		}
	}

	private static Double threshold(String key)
	{
		// The value is looked up under the same key in the returned table. For example, "  75 "
		// gives 75.0, while blank or non-numeric text gives null.
		Hashtable props = CommonUtil.getStaticPropertyString(key);
		Object value = props.get(key);
		if (value == null || value.toString().trim().length() == 0)
		{
			return null;
		}
		try
		{
			return Double.valueOf(value.toString().trim());
		}
		catch (NumberFormatException e)
		{
			return null;
		}
	}
}
