package com.adventnet.ncm.devicemgmt.utils;

import com.adventnet.nms.eventdb.SendEmail;

import jakarta.mail.Message;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeBodyPart;
import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;

import java.io.File;
import java.util.Date;
import java.util.List;

/**
 * Sends the module's mails (reports, configuration differences, failures) through the server's
 * mail server: an HTML body, and the report file attached when one is given.
 */
public class EmailReportUtil
{
	private static EmailReportUtil instance = null;

	private EmailReportUtil()
	{
	}

	public static synchronized EmailReportUtil getInstance()
	{
		if(instance == null)
		{
			instance = new EmailReportUtil();
		}
		return instance;
	}

	public void sendEmail(String fromAddress, List toAddresses, List ccAddresses, String subject, String htmlBody, String attachmentPath) throws Exception
	{
		sendEmail(fromAddress, toAddresses, ccAddresses, subject, htmlBody, attachmentPath, true);
	}

	/**
	 * Sends the mail to the addresses (blank ones are skipped); the body is HTML or plain text.
	 * A null sender means the mail server's from address. An attachment path that names no file
	 * sends the mail without it.
	 */
	public void sendEmail(String fromAddress, List toAddresses, List ccAddresses, String subject, String body, String attachmentPath, boolean isHtml) throws Exception
	{
		MimeMessage msg = new MimeMessage((jakarta.mail.Session) null);
		if(fromAddress != null && !fromAddress.trim().isEmpty())
		{
			msg.setFrom(new InternetAddress(fromAddress.trim()));
		}
		addRecipients(msg, Message.RecipientType.TO, toAddresses);
		addRecipients(msg, Message.RecipientType.CC, ccAddresses);
		msg.setSubject(subject, "UTF-8");
		msg.setSentDate(new Date());
		MimeBodyPart text = new MimeBodyPart();
		if(isHtml)
		{
			text.setContent(body == null ? "" : body, "text/html;charset=utf-8");
		}
		else
		{
			text.setText(body == null ? "" : body, "UTF-8");
		}
		MimeMultipart multipart = new MimeMultipart();
		multipart.addBodyPart(text);
		if(attachmentPath != null && new File(attachmentPath).isFile())
		{
			MimeBodyPart attachment = new MimeBodyPart();
			attachment.attachFile(new File(attachmentPath));
			multipart.addBodyPart(attachment);
		}
		msg.setContent(multipart);
		new SendEmail().sendMail(msg);
	}

	private static void addRecipients(MimeMessage msg, Message.RecipientType type, List addresses) throws Exception
	{
		if(addresses == null)
		{
			return;
		}
		for(Object address : addresses)
		{
			if(address != null && !String.valueOf(address).trim().isEmpty())
			{
				msg.addRecipients(type, InternetAddress.parse(String.valueOf(address).trim(), false));
			}
		}
	}
}
