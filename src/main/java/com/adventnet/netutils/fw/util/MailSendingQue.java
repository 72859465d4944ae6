/*
 * Holds mails as five-string entries in an in-memory queue and hands them to one daemon thread
 * that sends each over SMTP. The first getInstance call creates the instance and starts that
 * thread. addToSendMail appends under the queue's lock and wakes the thread; run takes entries in
 * arrival order and calls send. The queue is the only state shared by callers and the thread, and
 * every access to it holds its monitor.
 */
package com.adventnet.netutils.fw.util;

import java.util.LinkedList;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import jakarta.mail.Authenticator;
import jakarta.mail.Message;
import jakarta.mail.PasswordAuthentication;
import jakarta.mail.Session;
import jakarta.mail.Transport;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeMessage;

import com.adventnet.netutils.fw.GeneralSettings;

/**
 * Alert mails of the tools module: mails are queued and sent one after the other by a background
 * thread through the mail server of the general settings, so that the caller does not wait for
 * the mail server.
 */
public class MailSendingQue implements Runnable
{
	private static final Logger LOGGER = Logger.getLogger(MailSendingQue.class.getName());
	private static MailSendingQue instance = null;

	/**
	 * Each entry holds content, subject, from, reply-to and to, in that order; run reads them back
	 * by these positions.
	 */
	private final LinkedList<String[]> que = new LinkedList<String[]>();

	private MailSendingQue()
	{
		Thread thread = new Thread(this, "MailSendingQue");
		// A daemon thread does not keep the JVM alive, so mails still queued at exit are never
		// sent.
		thread.setDaemon(true);
		thread.start();
	}

	public static synchronized MailSendingQue getInstance()
	{
		if (instance == null)
		{
			instance = new MailSendingQue();
		}
		return instance;
	}

	/** Queues a mail; the addresses of toAddress are separated by commas. */
	public void addToSendMail(String content, String subject, String fromAddress, String replyTo, String toAddress)
	{
		synchronized (que)
		{
			que.addLast(new String[]{content, subject, fromAddress, replyTo, toAddress});
			que.notifyAll();
		}
	}

	public void run()
	{
		while (true)
		{
			String[] mail;
			synchronized (que)
			{
				while (que.isEmpty())
				{
					try
					{
						// wait releases the queue's lock so addToSendMail can append; the loop
						// checks again for an empty queue after each wake-up.
						que.wait();
					}
					catch (InterruptedException ie)
					{
						// An interrupt ends the thread for good, and later mails stay queued.
						return;
					}
				}
				mail = que.removeFirst();
			}
			try
			{
				// Failures are caught per mail, so one bad mail does not stop the next.
				send(mail[0], mail[1], mail[2], mail[3], mail[4]);
			}
			catch (Exception ex)
			{
				LOGGER.log(Level.WARNING, "Cannot send the mail \"" + mail[1] + "\" to " + mail[4], ex);
			}
		}
	}

	private void send(String content, String subject, String fromAddress, String replyTo, String toAddress) throws Exception
	{
		// The settings are read again for every mail, so a changed mail server applies to mails
		// already queued.
		final GeneralSettings settings = (GeneralSettings) DataPersister.getInstance().getHistoryObject(CommonUtil.getDefaultAdminUser(), "GENERAL_SETTINGS");
		if (settings == null || settings.getSmtpServer() == null || settings.getSmtpServer().trim().length() == 0)
		{
			LOGGER.log(Level.WARNING, "No mail server is set up; the mail \"{0}\" is not sent", subject);
			return;
		}
		Properties props = new Properties();
		props.put("mail.smtp.host", settings.getSmtpServer());
		props.put("mail.smtp.port", String.valueOf(settings.getSmtpPort()));
		Session session;
		if (settings.getAuthRequired())
		{
			props.put("mail.smtp.auth", "true");
			session = Session.getInstance(props, new Authenticator()
			{
				protected PasswordAuthentication getPasswordAuthentication()
				{
					return new PasswordAuthentication(settings.getSmtpUserName(), settings.getSmtpPassword());
				}
			});
		}
		else
		{
			session = Session.getInstance(props);
		}
		MimeMessage message = new MimeMessage(session);
		message.setFrom(new InternetAddress(fromAddress));
		if (replyTo != null && replyTo.trim().length() > 0)
		{
			message.setReplyTo(InternetAddress.parse(replyTo));
		}
		message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(toAddress));
		message.setSubject(subject, "UTF-8");
		message.setContent(content, "text/html; charset=UTF-8");
		Transport.send(message);
	}
}
