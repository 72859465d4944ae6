package com.adventnet.me.opmanager.server;

import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.nms.eventdb.SendEmail;

/**
 * Sends the SMS of the notifications that have no alert of their own (the flow-analysis attack
 * profiles): as SendSMS does, the SMS goes out as a short mail to the mail-to-SMS addresses of the
 * phones, through the configured mail server.
 */
public class OPMSMSManager
{
	private static final int SMS_LENGTH = 160;

	private static OPMSMSManager instance = null;

	private OPMSMSManager()
	{
	}

	public static synchronized OPMSMSManager getInstance()
	{
		if (instance == null)
		{
			instance = new OPMSMSManager();
		}
		return instance;
	}

	/**
	 * Sends the message to the comma separated mail-to-SMS addresses, cut to the length of one SMS.
	 * The profile id only names the sender in the log. Nothing is sent when there is no address.
	 */
	public void sendSMS(String toAddresses, String message, String profileId)
	{
		if (toAddresses == null || toAddresses.trim().length() == 0)
		{
			OpManagerLogger.printLog(3, "OPMSMSManager : no SMS address for profile " + profileId);//No I18N
			return;
		}
		String text = message == null ? "" : message;
		if (text.length() > SMS_LENGTH)
		{
			text = text.substring(0, SMS_LENGTH);
		}
		try
		{
			new SendEmail().sendMail(text, null, null, null, "", toAddresses.split(","), null, null);
		}
		catch (Exception e)
		{
			OpManagerLogger.printErr(1, "OPMSMSManager : cannot send the SMS of profile " + profileId + " to " + toAddresses, e);//No I18N
		}
	}
}
