package com.adventnet.netflow.alerting;

import com.adventnet.nms.eventdb.SendEmail;
import com.adventnet.nms.util.NmsUtil;

import java.text.MessageFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Mails of the flow module sent through the server's mail server settings.
 */
public class MailServerSettings
{
	private static final Logger LOGGER = Logger.getLogger("com.adventnet.netflow");
	private static final MailServerSettings INSTANCE = new MailServerSettings();

	public static MailServerSettings getInstance()
	{
		return INSTANCE;
	}

	/**
	 * Tells that the free space of the database disk fell below the given percentage, to the
	 * given address (the server's mail id when null). Answers whether the mail was sent.
	 */
	public boolean sendFreespaceMail(long percentage, String toAddress)
	{
		if (!NmsUtil.hasPrimaryMailServerSettings())
		{
			LOGGER.log(Level.INFO, "no mail server configured: low disk space mail not sent");
			return false;
		}
		String subject = "Low disk space on the flow analysis server";
		String message = MessageFormat.format("The free space of the disk that holds the flow database is below {0}% of the disk. Raw flow data older than the retention period is being removed; free some space or lower the retention.", String.valueOf(percentage));
		try
		{
			new SendEmail().sendMail(message, null, null, null, subject, (toAddress == null) ? null : new String[] {toAddress}, null, null);
			return true;
		}
		catch (Exception e)
		{
			LOGGER.log(Level.WARNING, "low disk space mail not sent", e);
			return false;
		}
	}
}
