package com.adventnet.me.opmanager.server.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.regex.Matcher;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.me.opmanager.message.MessageProvider;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.nms.alertdb.AlertAPI;
import com.adventnet.nms.eventdb.SendEmail;
import com.adventnet.nms.severity.SeverityInfo;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.PureUtils;

/**
 * Common helpers of the server: severities by name, vendor names, byte and speed formatting,
 * mails, UI messages and session flags.
 */
public class OpManagerUtil
{
	private static OpManagerUtil instance = null;

	private Properties uiProps = null;

	private OpManagerUtil()
	{
	}

	public static synchronized OpManagerUtil getInstance()
	{
		if (instance == null)
		{
			instance = new OpManagerUtil();
		}
		return instance;
	}

	public int getCriticalSeverity()
	{
		return SeverityInfo.getInstance().getValue("Critical");//No I18N
	}

	public int getTroubleSeverity()
	{
		return SeverityInfo.getInstance().getValue("Trouble");//No I18N
	}

	/** The warning level of the server's own alarms is Trouble, the level below Critical. */
	public int getWarningSeverity()
	{
		return getTroubleSeverity();
	}

	public int getAttentionSeverity()
	{
		return SeverityInfo.getInstance().getValue("Attention");//No I18N
	}

	public int getClearSeverity()
	{
		return SeverityInfo.getInstance().getValue("Clear");//No I18N
	}

	/** Replaces every match of the regular expression by the replacement taken literally. */
	public String findAndReplaceAll(String source, String regex, String replacement)
	{
		if (source == null)
		{
			return null;
		}
		return source.replaceAll(regex, Matcher.quoteReplacement(replacement == null ? "" : replacement));
	}

	public String getBuildNumber()
	{
		return NmsUtil.getParameter("BUILD_NUMBER");//No I18N
	}

	/** A customer of the extended support has the support address set in the server parameters. */
	public boolean isEBSCustomer()
	{
		return NmsUtil.ebsEmailAddress != null && NmsUtil.ebsEmailAddress.trim().length() > 0;
	}

	public boolean isWinServer()
	{
		return System.getProperty("os.name", "").toLowerCase().startsWith("windows");//No I18N
	}

	/** The settings of the web client, read once from conf/ui.properties. */
	public synchronized Properties getUIProps()
	{
		if (uiProps == null)
		{
			Properties p = new Properties();
			File f = new File(PureUtils.rootDir, "conf" + File.separator + "ui.properties");//No I18N
			if (f.exists())
			{
				try (InputStream in = new FileInputStream(f))
				{
					p.load(in);
				}
				catch (Exception e)
				{
					OpManagerLogger.printErr(1, "OpManagerUtil.getUIProps :: cannot read " + f, e);//No I18N
				}
			}
			uiProps = p;
		}
		return uiProps;
	}

	/** The user of the request: the authenticated user, else the user name kept in its session. */
	public String getUserName(HttpServletRequest request)
	{
		String user = request.getRemoteUser();
		if (user == null)
		{
			HttpSession session = request.getSession(false);
			if (session != null && session.getAttribute("userName") != null)//No I18N
			{
				user = session.getAttribute("userName").toString();//No I18N
			}
		}
		return user;
	}

	/** DOMAIN\\user when a domain is given and the user name has none. */
	public String getUserNameWithDomainName(String userName, String domainName)
	{
		if (userName == null || domainName == null || domainName.trim().length() == 0 || userName.indexOf('\\') != -1 || userName.indexOf('@') != -1)
		{
			return userName;
		}
		return domainName.trim() + "\\" + userName;
	}

	/** A byte count as megabits, two decimals. */
	public double getValueinMbps(long bytes)
	{
		return BigDecimal.valueOf(bytes * 8.0 / 1000000.0).setScale(2, RoundingMode.HALF_UP).doubleValue();
	}

	/** A speed or byte count with a K, M, G or T prefix (1000 based), two decimals at most. */
	public String getFormattedIfSpeed(double value)
	{
		String[] units = {"", " K", " M", " G", " T"};//No I18N
		double v = value;
		int i = 0;
		while (Math.abs(v) >= 1000 && i < units.length - 1)
		{
			v = v / 1000;
			i++;
		}
		BigDecimal bd = BigDecimal.valueOf(v).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros();
		return bd.toPlainString() + units[i];
	}

	/** The vendor name of a vendor id, null when there is no such vendor. */
	public static String getVendorName(long vendorId)
	{
		return queryString("SELECT NAME FROM VendorDetails WHERE VENDORID = ?", Long.valueOf(vendorId));//No I18N
	}

	/** The vendor name of a managed device, null when the device or its vendor is unknown. */
	public static String getVendorName(String deviceName)
	{
		return queryString("SELECT vd.NAME FROM OpManagerObject oo INNER JOIN VendorDetails vd ON vd.VENDORID = oo.VENDORID WHERE oo.NAME = ?", deviceName);//No I18N
	}

	private static String queryString(String sql, Object param)
	{
		try (Connection con = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = con.prepareStatement(sql))
		{
			ps.setObject(1, param);
			try (ResultSet rs = ps.executeQuery())
			{
				return rs.next() ? rs.getString(1) : null;
			}
		}
		catch (Exception e)
		{
			OpManagerLogger.printErr(1, "OpManagerUtil :: query failed for " + param, e);//No I18N
			return null;
		}
	}

	/**
	 * A rediscovered device was updated: it is handed to the other modules as a new device is
	 * (configuration management when addToNCM, IP address management when addToIPAM).
	 */
	public void notifyUpdateToOtherModule(com.adventnet.nms.topodb.TopoObject mo, boolean addToNCM, boolean addToIPAM)
	{
		if (!(mo instanceof com.adventnet.me.opmanager.topodb.OpManagerObject))
		{
			return;
		}
		OPMCommonTopoListener.getInstance().addDevicesToOtherModules((com.adventnet.me.opmanager.topodb.OpManagerObject) mo, String.valueOf(addToNCM), String.valueOf(addToIPAM));
	}

	/** Devices were added: the hint to add devices is no longer shown. */
	public void handleAddDeviceMsgs()
	{
		MessageProvider.getInstance().hideMessageForAction("OpMNoDeviceAdded");//No I18N
	}

	/** Devices with interfaces were added: the hint to monitor interfaces is no longer shown. */
	public void handleInterfaceMsgs()
	{
		MessageProvider.getInstance().hideMessageForAction("OpMNoInterfaceAdded");//No I18N
	}

	/** Keeps whether the switch-port and IP address add-on is enabled in the user's session. */
	public void setOpUtilsInSession(HttpSession session)
	{
		Object enabled = OpManagerServerUtil.systemSettingsProps.get("isOpUtilsAddOnEnabled");//No I18N
		session.setAttribute("isOpUtilsAddOnEnabled", enabled == null ? "false" : enabled.toString());//No I18N
	}

	/** Deletes the alarm of the entity. */
	public void removeAlert(String entity)
	{
		try
		{
			AlertAPI alertAPI = (AlertAPI) NmsUtil.getAPI("AlertAPI");//No I18N
			if (alertAPI != null)
			{
				alertAPI.deleteAlert(entity);
			}
		}
		catch (Exception e)
		{
			OpManagerLogger.printErr(1, "OpManagerUtil.removeAlert :: cannot delete the alarm " + entity, e);//No I18N
		}
	}

	/**
	 * Sends a mail through the configured mail server. format is "HTML", "TEXT" or "BOTH" (empty
	 * means text); a from address of "$defaultFromAddress" or null takes the configured one.
	 * attachmentPath names a file to attach, none when null or empty.
	 */
	public void sendMail(String message, String htmlMessage, String format, String ccAddress, String subject, String[] toAddresses, String fromAddress, String attachmentPath) throws Exception
	{
		if (toAddresses == null || toAddresses.length == 0)
		{
			throw new IllegalArgumentException("No address to send the mail to");//No I18N
		}
		List<String> to = new ArrayList<String>();
		for (String addr : toAddresses)
		{
			if (addr != null && addr.trim().length() > 0)
			{
				to.add(addr.trim());
			}
		}
		if ("$defaultFromAddress".equals(fromAddress))//No I18N
		{
			fromAddress = null;
		}
		String text = "HTML".equalsIgnoreCase(format) ? null : message;//No I18N
		String html = ("HTML".equalsIgnoreCase(format) || "BOTH".equalsIgnoreCase(format)) ? htmlMessage : null;//No I18N
		SendEmail mail = new SendEmail();
		if (attachmentPath != null && attachmentPath.trim().length() > 0)
		{
			mail.sendMail(buildMessageWithAttachment(text, html, fromAddress, ccAddress, subject, to, attachmentPath));
		}
		else
		{
			mail.sendMail(text, fromAddress, ccAddress, html, subject, to.toArray(new String[0]), null, null);
		}
		OpManagerLogger.printLog(4, "OpManagerUtil.sendMail :: mail '" + subject + "' sent to " + Arrays.toString(toAddresses));//No I18N
	}

	private jakarta.mail.internet.MimeMessage buildMessageWithAttachment(String text, String html, String from, String cc, String subject, List<String> to, String attachmentPath) throws Exception
	{
		jakarta.mail.internet.MimeMessage msg = new jakarta.mail.internet.MimeMessage((jakarta.mail.Session) null);
		if (from != null)
		{
			msg.setFrom(new jakarta.mail.internet.InternetAddress(from));
		}
		msg.setRecipients(jakarta.mail.Message.RecipientType.TO, jakarta.mail.internet.InternetAddress.parse(String.join(",", to)));
		if (cc != null && cc.trim().length() > 0)
		{
			msg.setRecipients(jakarta.mail.Message.RecipientType.CC, jakarta.mail.internet.InternetAddress.parse(cc));
		}
		msg.setSubject(subject, "UTF-8");//No I18N
		jakarta.mail.internet.MimeMultipart mp = new jakarta.mail.internet.MimeMultipart();
		jakarta.mail.internet.MimeBodyPart body = new jakarta.mail.internet.MimeBodyPart();
		if (html != null)
		{
			body.setContent(html, "text/html; charset=UTF-8");//No I18N
		}
		else
		{
			body.setText(text == null ? "" : text, "UTF-8");//No I18N
		}
		mp.addBodyPart(body);
		jakarta.mail.internet.MimeBodyPart att = new jakarta.mail.internet.MimeBodyPart();
		att.attachFile(new File(attachmentPath));
		mp.addBodyPart(att);
		msg.setContent(mp);
		return msg;
	}
}
