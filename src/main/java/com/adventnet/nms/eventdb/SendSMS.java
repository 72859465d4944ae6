package com.adventnet.nms.eventdb;

import java.util.Properties;

import com.adventnet.nms.alertdb.Alert;

/**
 * The SMS notification. Its properties give toAddress (the mail-to-SMS address of the phone)
 * and message ($name stands for the alert's property); the SMS goes out as a short mail through
 * the mail server. Gateways other than mail (modems, HTTP gateways) are not reachable from here.
 */
public class SendSMS extends FilterAction
{
	public Alert runAction(Alert alert)
	{
		runAction(alert, "EMAIL", profileID);
		return alert;
	}

	/** Sends the SMS of the alert through the gateway of that type, for the profile. */
	public void runAction(Alert alert, String gatewayTypeName, String profileId)
	{
		Properties p = getProperties();
		if (gatewayTypeName != null && !gatewayTypeName.toUpperCase().contains("MAIL"))
		{
			addErrorLog(alert, "SMS gateway " + gatewayTypeName + " of profile " + profileId + " is not available");
			return;
		}
		SendEmail mail = new SendEmail();
		String text = mail.modifyMessage(p.getProperty("message", "$source : $message"), alert.getProperties(), null);
		if (text.length() > 160)
		{
			text = text.substring(0, 160);
		}
		try
		{
			String to = p.getProperty("toAddress");
			mail.sendMail(text, null, null, null, "", to == null ? null : to.split(","), null, null);
		}
		catch (Exception e)
		{
			addErrorLog(alert, e);
		}
	}
}
