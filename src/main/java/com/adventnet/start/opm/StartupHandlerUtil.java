package com.adventnet.start.opm;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.sql.Connection;
import java.util.Collections;
import java.util.Date;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import jakarta.mail.Message;
import jakarta.mail.PasswordAuthentication;
import jakarta.mail.Session;
import jakarta.mail.Transport;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeMessage;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.nms.admin.ShutDownServer;
import com.adventnet.nms.util.FileConstants;
import com.adventnet.opm.util.DBParamsParser;

/**
 * State of the server start kept across starts in the start-up properties file
 * (conf/startup_status.properties): errors already handled, module failures, mail settings for
 * mails sent before the database is up, and the start-up settings. Also: which node of a
 * failover pair this is, the database kind and whether it can be reached, and the restart after
 * an error was mended.
 */
public class StartupHandlerUtil
{
	private static final Logger LOGGER = Logger.getLogger("STARTUPLOG");//No I18N

	public static final String STARTUP_PROPERTIES_FILE = FileConstants.CONF_DIR + "startup_status.properties";//No I18N

	private static final String HANDLED_PREFIX = "HANDLED_";//No I18N
	private static final String MAIL_PREFIX = "MAIL_SERVER_";//No I18N

	private static StartupHandlerUtil instance = null;

	private final Properties localProperties = new Properties();
	private volatile boolean holdOn = false;
	private volatile boolean maintenanceModeActive = false;
	private volatile int fileCorruptionErrorCode = 0;

	private StartupHandlerUtil()
	{
	}

	public static synchronized StartupHandlerUtil getInstance()
	{
		if (instance == null)
		{
			instance = new StartupHandlerUtil();
		}
		return instance;
	}

	// ---- properties files -----------------------------------------------------------------------

	/** The properties of the file, empty when it does not exist or cannot be read. */
	public static Properties loadProperties(String path)
	{
		Properties p = new Properties();
		File f = new File(path);
		if (f.exists())
		{
			try (InputStream in = new FileInputStream(f))
			{
				p.load(in);
			}
			catch (Exception e)
			{
				LOGGER.log(Level.WARNING, "StartupHandlerUtil.loadProperties :: cannot read " + path, e);//No I18N
			}
		}
		return p;
	}

	/** Writes the properties to the file (replacing it); false when it cannot be written. */
	public boolean updateProperties(Properties props, String path)
	{
		File f = new File(path);
		if (f.getParentFile() != null)
		{
			f.getParentFile().mkdirs();
		}
		try (OutputStream out = new FileOutputStream(f))
		{
			props.store(out, null);
			return true;
		}
		catch (Exception e)
		{
			LOGGER.log(Level.WARNING, "StartupHandlerUtil.updateProperties :: cannot write " + path, e);//No I18N
			return false;
		}
	}

	public synchronized Properties getStartupProperties()
	{
		return loadProperties(STARTUP_PROPERTIES_FILE);
	}

	/** Adds the properties to those of the start-up properties file. */
	public synchronized void updateStartupProperties(Properties props)
	{
		Properties all = getStartupProperties();
		all.putAll(props);
		updateProperties(all, STARTUP_PROPERTIES_FILE);
	}

	public synchronized void updateStartupFileProperties(String key, String value)
	{
		Properties p = new Properties();
		p.setProperty(key, value);
		updateStartupProperties(p);
	}

	/** A start-up property, the value set for this run only taking precedence. */
	public String getStartupPropValue(String key)
	{
		String local = localProperties.getProperty(key);
		return local != null ? local : getStartupProperties().getProperty(key);
	}

	/** A value for this run only, not written to the file. */
	public void setLocalStartupProperties(String key, String value)
	{
		localProperties.setProperty(key, value);
	}

	private int intProperty(String key, int defaultValue)
	{
		String v = getStartupPropValue(key);
		try
		{
			return v == null ? defaultValue : Integer.parseInt(v.trim());
		}
		catch (NumberFormatException e)
		{
			return defaultValue;
		}
	}

	// ---- errors handled -------------------------------------------------------------------------

	/** Whether the mending of that error was done at an earlier start. */
	public boolean isActionAlreadyPerformed(String action)
	{
		return "true".equals(getStartupProperties().getProperty(HANDLED_PREFIX + action));//No I18N
	}

	/** Records that the error was mended, so that it is not mended again at the next start. */
	public void updateHandleErrorProp(String action)
	{
		updateStartupFileProperties(HANDLED_PREFIX + action, "true");//No I18N
	}

	/** Records that the error was mended and ends the server so that it is started again. */
	public void updateHandleErrorPropAndRestart(String action)
	{
		updateHandleErrorProp(action);
		LOGGER.log(Level.INFO, "StartupHandlerUtil :: {0} handled, the server is restarted", action);//No I18N
		ShutDownServer.restartService();
	}

	public void setModuleFailureErrors(String key, String value)
	{
		updateStartupFileProperties(key, value);
	}

	/** The module failure recorded at start (e.g. TABLE_LOAD_FAILED), null when there is none. */
	public String getModuleFailureErrors()
	{
		return getStartupProperties().getProperty("MODULE_FAILURE_ERRORS");//No I18N
	}

	public void setFileCorruptionErrorCode(int code)
	{
		this.fileCorruptionErrorCode = code;
	}

	public int getFileCorruptionErrorCode()
	{
		return fileCorruptionErrorCode;
	}

	// ---- state of the start ---------------------------------------------------------------------

	/** While held on, the start waits for the checks; set before the checks run. */
	public void setHoldOn(boolean holdOn)
	{
		this.holdOn = holdOn;
	}

	public boolean isHoldOn()
	{
		return holdOn;
	}

	public void setMaintenanceModeActive(boolean active)
	{
		this.maintenanceModeActive = active;
	}

	/** Whether the start stopped on an error and the maintenance page is shown instead. */
	public boolean isMaintenanceModeActive()
	{
		return maintenanceModeActive;
	}

	/** Whether the start-up checks are on (STARTUP_CHECKS_ENABLED, on unless set to false). */
	public boolean isChecksEnabled()
	{
		return !"false".equalsIgnoreCase(getStartupPropValue("STARTUP_CHECKS_ENABLED"));//No I18N
	}

	/** Whether the persistence framework failed: its database cannot be reached. */
	public boolean isMickeyFailure()
	{
		try (Connection con = RelationalAPI.getInstance().getConnection())
		{
			return !con.isValid(10);
		}
		catch (Exception e)
		{
			return true;
		}
	}

	public boolean isWindows()
	{
		return System.getProperty("os.name", "").toLowerCase().startsWith("windows");//No I18N
	}

	public DBParamsParser getDbParamsParser()
	{
		try
		{
			return DBParamsParser.getInstance(new File(FileConstants.DBPARAMS_CONF));
		}
		catch (Exception e)
		{
			LOGGER.log(Level.WARNING, "StartupHandlerUtil.getDbParamsParser :: cannot read " + FileConstants.DBPARAMS_CONF, e);//No I18N
			return null;
		}
	}

	public boolean isPgsql()
	{
		DBParamsParser p = getDbParamsParser();
		return p != null && "postgres".equals(p.getDatabaseName());//No I18N
	}

	/**
	 * Whether this is the primary node: failover is not set up, or the primary server of
	 * itom_fos.conf (fos.primary.server) is this host.
	 */
	public boolean isPrimaryServer()
	{
		String primary = loadProperties(FileConstants.ITOM_FOS_CONF).getProperty("fos.primary.server");//No I18N
		if (primary == null || primary.trim().length() == 0)
		{
			return true;
		}
		try
		{
			InetAddress primaryAddr = InetAddress.getByName(primary.trim());
			if (primaryAddr.isLoopbackAddress() || primary.trim().equalsIgnoreCase(InetAddress.getLocalHost().getHostName()))
			{
				return true;
			}
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces()))
			{
				for (InetAddress a : Collections.list(ni.getInetAddresses()))
				{
					if (a.equals(primaryAddr))
					{
						return true;
					}
				}
			}
		}
		catch (Exception e)
		{
			LOGGER.log(Level.WARNING, "StartupHandlerUtil.isPrimaryServer :: cannot resolve " + primary, e);//No I18N
		}
		return false;
	}

	/** Minutes between two tries of the database watchdog (DB_WATCHDOG_RETRY_INTERVAL_IN_MINS, 5). */
	public long getDBWatchDogRetryIntervalInMins()
	{
		return intProperty("DB_WATCHDOG_RETRY_INTERVAL_IN_MINS", 5);//No I18N
	}

	/** Free space the SQL Server disk needs to start (SQL_DISK_SPACE_LIMIT_IN_MB, 1024). */
	public long getSQLDiskSpaceLimitInMB()
	{
		return intProperty("SQL_DISK_SPACE_LIMIT_IN_MB", 1024);//No I18N
	}

	/** Free space the SQL Server log or data file needs (SQL_&lt;TYPE&gt;_LIMIT_IN_MB, 500). */
	public double getSQLTransactionOrDataLimitInMB(String type)
	{
		return intProperty("SQL_" + type.toUpperCase() + "_LIMIT_IN_MB", 500);//No I18N
	}

	/** Where to ask for the failover add-on (FOS_ADDON_GET_QUOTE_LINK), empty when not set. */
	public String getFosAddonGetQuoteLink()
	{
		String link = getStartupPropValue("FOS_ADDON_GET_QUOTE_LINK");//No I18N
		return link == null ? "" : link;
	}

	/** The program listening on the TCP port (ss on Linux, netstat and tasklist on Windows). */
	public String getEXENameFromPort(int port)
	{
		try
		{
			if (isWindows())
			{
				String pid = null;
				for (String line : run("netstat", "-ano", "-p", "TCP"))//No I18N
				{
					String[] f = line.trim().split("\\s+");
					if (f.length >= 5 && f[1].endsWith(":" + port) && "LISTENING".equalsIgnoreCase(f[3]))//No I18N
					{
						pid = f[4];
						break;
					}
				}
				if (pid != null)
				{
					for (String line : run("tasklist", "/FI", "PID eq " + pid, "/FO", "CSV", "/NH"))//No I18N
					{
						if (line.startsWith("\""))
						{
							return line.substring(1, line.indexOf('"', 1));
						}
					}
				}
			}
			else
			{
				for (String line : run("ss", "-ltnpH", "sport = :" + port))//No I18N
				{
					int i = line.indexOf("((\"");
					if (i != -1)
					{
						return line.substring(i + 3, line.indexOf('"', i + 3));
					}
				}
			}
		}
		catch (Exception e)
		{
			LOGGER.log(Level.WARNING, "StartupHandlerUtil.getEXENameFromPort :: failed for " + port, e);//No I18N
		}
		return "";
	}

	private static java.util.List<String> run(String... cmd) throws Exception
	{
		java.util.List<String> lines = new java.util.ArrayList<String>();
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream())))
		{
			String line;
			while ((line = r.readLine()) != null)
			{
				lines.add(line);
			}
		}
		p.waitFor();
		return lines;
	}

	/** Points java.io.tmpdir at the temp folder of the installation, made when missing. */
	public static void setDefaultTempDir()
	{
		File tmp = new File(FileConstants.ROOT_DIR, "temp");//No I18N
		if (tmp.isDirectory() || tmp.mkdirs())
		{
			System.setProperty("java.io.tmpdir", tmp.getAbsolutePath());//No I18N
		}
	}

	// ---- mail before the database is up ---------------------------------------------------------

	/**
	 * Keeps the mail server settings (mailservername, mailserverport, from, to, username,
	 * password) in the start-up properties. With replace, settings not given are removed.
	 */
	public synchronized void saveMailSettingsInStartupProperties(Properties mailProps, boolean replace)
	{
		Properties all = getStartupProperties();
		if (replace)
		{
			all.keySet().removeIf(k -> k.toString().startsWith(MAIL_PREFIX));
		}
		for (String k : mailProps.stringPropertyNames())
		{
			all.setProperty(MAIL_PREFIX + k.toUpperCase(), mailProps.getProperty(k));
		}
		updateProperties(all, STARTUP_PROPERTIES_FILE);
	}

	/** The mail settings kept in the start-up properties, null when there are none. */
	public Properties getMailProperties()
	{
		Properties mail = new Properties();
		Properties all = getStartupProperties();
		for (String k : all.stringPropertyNames())
		{
			if (k.startsWith(MAIL_PREFIX))
			{
				mail.setProperty(k.substring(MAIL_PREFIX.length()).toLowerCase(), all.getProperty(k));
			}
		}
		return mail.getProperty("mailservername") == null ? null : mail;//No I18N
	}

	/** Sends a plain mail through the mail server of the settings to their "to" addresses. */
	public void sendEmail(Properties mailProps, String subject, String content)
	{
		try
		{
			Properties sp = new Properties();
			sp.setProperty("mail.smtp.host", mailProps.getProperty("mailservername"));//No I18N
			sp.setProperty("mail.smtp.port", mailProps.getProperty("mailserverport", "25"));//No I18N
			final String user = mailProps.getProperty("username");//No I18N
			final String password = mailProps.getProperty("password", "");//No I18N
			Session session;
			if (user != null && user.length() > 0)
			{
				sp.setProperty("mail.smtp.auth", "true");//No I18N
				session = Session.getInstance(sp, new jakarta.mail.Authenticator()
				{
					protected PasswordAuthentication getPasswordAuthentication()
					{
						return new PasswordAuthentication(user, password);
					}
				});
			}
			else
			{
				session = Session.getInstance(sp);
			}
			MimeMessage msg = new MimeMessage(session);
			msg.setFrom(new InternetAddress(mailProps.getProperty("from")));//No I18N
			msg.setRecipients(Message.RecipientType.TO, InternetAddress.parse(mailProps.getProperty("to"), false));//No I18N
			msg.setSubject(subject, "UTF-8");//No I18N
			msg.setSentDate(new Date());
			msg.setText(content, "UTF-8");//No I18N
			Transport.send(msg);
		}
		catch (Exception e)
		{
			LOGGER.log(Level.WARNING, "StartupHandlerUtil.sendEmail :: cannot send '" + subject + "'", e);//No I18N
		}
	}
}
