package com.adventnet.nms.eventdb;

import java.util.Date;
import java.util.Enumeration;
import java.util.Properties;

import com.adventnet.nms.alertdb.Alert;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;

import jakarta.mail.Authenticator;
import jakarta.mail.Message;
import jakarta.mail.PasswordAuthentication;
import jakarta.mail.Session;
import jakarta.mail.Transport;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeMessage;

/**
 * The mail notification: sends mail through the primary mail server of the server settings
 * (NmsUtil.mailServerDetailsHash entry 1: mailservername, mailserverport, fromemailid, emailid,
 * requiresauth, mailusername, mailpassword). As an action, its properties give toAddress,
 * fromAddress, subject, message and htmlMessage, in which $name stands for the alert's property.
 */
public class SendEmail extends FilterAction
{
	private boolean retryMailConnection = false;

	/** When true, a failed send is tried once more. */
	public void setRetryMailConnection(boolean retry)
	{
		this.retryMailConnection = retry;
	}

	/** The HTML template of the mail, null when the action has none. */
	public String getHtmlMessage()
	{
		return getProperties().getProperty("htmlMessage");
	}

	/** The message with each $key replaced by the value of key in alertProps, then in postProps. */
	public String modifyMessage(String message, Properties alertProps, Properties postProps)
	{
		if (message == null)
		{
			return null;
		}
		String result = message;
		Properties[] all = { alertProps, postProps };
		for (Properties p : all)
		{
			if (p == null)
			{
				continue;
			}
			for (Enumeration e = p.propertyNames(); e.hasMoreElements();)
			{
				String k = (String) e.nextElement();
				Object v = p.get(k);
				if (v != null)
				{
					result = result.replace("$" + k, String.valueOf(v));
				}
			}
		}
		return result;
	}

	public Alert runAction(Alert alert)
	{
		Properties p = getProperties();
		Properties alertProps = alert.getProperties();
		String to = p.getProperty("toAddress");
		String html = getHtmlMessage();
		String body = modifyMessage(html != null ? html : p.getProperty("message", "$message"), alertProps, null);
		String subject = modifyMessage(p.getProperty("subject", "$source : $message"), alertProps, null);
		try
		{
			sendMail(html != null ? null : body, p.getProperty("fromAddress"), null, html != null ? body : null, subject, to == null ? null : to.split(","), null, null);
		}
		catch (Exception e)
		{
			addErrorLog(alert, e);
		}
		return alert;
	}

	/**
	 * Sends a mail: message as plain text (or htmlMessage as HTML), from fromAddress (the
	 * server's from address when null) to toAddresses (the server's mail id when null), copied
	 * to ccAddress. The last two arguments are a user name and password for the mail server,
	 * instead of the configured ones.
	 */
	public void sendMail(String message, String fromAddress, String ccAddress, String htmlMessage, String subject, String[] toAddresses, String userName, String password) throws Exception
	{
		Properties server = getMailServer();
		Session session = getSession(server, userName, password);
		MimeMessage msg = new MimeMessage(session);
		msg.setFrom(new InternetAddress(fromAddress != null ? fromAddress : server.getProperty("fromemailid")));
		if (toAddresses == null || toAddresses.length == 0)
		{
			toAddresses = new String[] { server.getProperty("emailid") };
		}
		for (String to : toAddresses)
		{
			if (to != null && to.trim().length() > 0)
			{
				msg.addRecipients(Message.RecipientType.TO, InternetAddress.parse(to.trim(), false));
			}
		}
		if (ccAddress != null)
		{
			msg.setRecipients(Message.RecipientType.CC, InternetAddress.parse(ccAddress, false));
		}
		msg.setSubject(subject, "UTF-8");
		msg.setSentDate(new Date());
		if (htmlMessage != null)
		{
			msg.setContent(htmlMessage, "text/html;charset=utf-8");
		}
		else
		{
			msg.setText(message == null ? "" : message, "UTF-8");
		}
		send(msg);
	}

	/** Sends a message made elsewhere (its session may be null) through the primary mail server. */
	public void sendMail(MimeMessage message) throws Exception
	{
		Properties server = getMailServer();
		if (message.getFrom() == null)
		{
			message.setFrom(new InternetAddress(server.getProperty("fromemailid")));
		}
		message.saveChanges();
		Transport transport = getSession(server, null, null).getTransport("smtp");
		try
		{
			transport.connect();
			transport.sendMessage(message, message.getAllRecipients());
		}
		finally
		{
			transport.close();
		}
	}

	private void send(MimeMessage msg) throws Exception
	{
		try
		{
			Transport.send(msg);
		}
		catch (Exception e)
		{
			if (!retryMailConnection)
			{
				throw e;
			}
			NmsLogMgr.NOTIFICATION.log("Sending the mail failed, trying once more: " + e, 2);
			Transport.send(msg);
		}
	}

	private static Properties getMailServer() throws Exception
	{
		Object primary = NmsUtil.mailServerDetailsHash.get(Integer.valueOf(1));
		if (!(primary instanceof Properties) || ((Properties) primary).getProperty("mailservername") == null)
		{
			throw new Exception("No mail server configured");
		}
		return (Properties) primary;
	}

	private static Session getSession(Properties server, String userName, String password)
	{
		Properties props = new Properties();
		props.setProperty("mail.smtp.host", server.getProperty("mailservername"));
		props.setProperty("mail.smtp.port", server.getProperty("mailserverport", "25"));
		final String user = userName != null ? userName : server.getProperty("mailusername");
		final String pass = password != null ? password : server.getProperty("mailpassword");
		boolean auth = userName != null || "true".equalsIgnoreCase(server.getProperty("requiresauth"));
		props.setProperty("mail.smtp.auth", String.valueOf(auth));
		if (!auth)
		{
			return Session.getInstance(props);
		}
		return Session.getInstance(props, new Authenticator()
		{
			protected PasswordAuthentication getPasswordAuthentication()
			{
				return new PasswordAuthentication(user, pass);
			}
		});
	}
}
