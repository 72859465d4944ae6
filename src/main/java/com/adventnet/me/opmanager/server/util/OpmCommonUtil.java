package com.adventnet.me.opmanager.server.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Properties;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.nms.poll.PolledData;
import com.adventnet.nms.util.FileConstants;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.PureUtils;
import com.adventnet.start.opm.StartupHandlerUtil;
import com.zoho.ear.encryptagent.EncryptAgent;
import com.zoho.framework.utils.crypto.CryptoUtil;

/**
 * Helpers shared by the start and the polling: threshold comparisons, the build number of the
 * installation and the database, the thread counts of the data collection (conf/threads.conf)
 * and the kind of database and set-up.
 */
public class OpmCommonUtil
{
	public static final String THREADS_CONF = FileConstants.CONF_DIR + "threads.conf";//No I18N

	private static final OpmCommonUtil INSTANCE = new OpmCommonUtil();

	private OpmCommonUtil()
	{
	}

	public static OpmCommonUtil getInstance()
	{
		return INSTANCE;
	}

	// ---- thresholds -----------------------------------------------------------------------------

	/** Whether the value violates the threshold: max above it, min below it, equal at it. */
	public static boolean checkThresholdValue(double value, String thresholdType, double thresholdValue)
	{
		if ("min".equalsIgnoreCase(thresholdType))//No I18N
		{
			return value < thresholdValue;
		}
		if ("equal".equalsIgnoreCase(thresholdType) || "equals".equalsIgnoreCase(thresholdType))//No I18N
		{
			return value == thresholdValue;
		}
		return value > thresholdValue;
	}

	public static boolean checkThresholdValue(long value, String thresholdType, long thresholdValue)
	{
		return checkThresholdValue((double) value, thresholdType, (double) thresholdValue);
	}

	/**
	 * Whether a violated threshold is re-armed: for max the value fell below the rearm value, for
	 * min it rose above it, for equal it left the threshold value.
	 */
	public static boolean checkRearmValue(double value, String thresholdType, double thresholdValue, double rearmValue)
	{
		if ("min".equalsIgnoreCase(thresholdType))//No I18N
		{
			return value > rearmValue;
		}
		if ("equal".equalsIgnoreCase(thresholdType) || "equals".equalsIgnoreCase(thresholdType))//No I18N
		{
			return value != thresholdValue;
		}
		return value < rearmValue;
	}

	public static boolean checkRearmValue(long value, String thresholdType, long thresholdValue, long rearmValue)
	{
		return checkRearmValue((double) value, thresholdType, (double) thresholdValue, (double) rearmValue);
	}

	/**
	 * Whether the text matches the comma separated values the way the type says: equals (the
	 * default), notequals, contains, notcontains, startswith, endswith; case is ignored.
	 */
	private static boolean textMatches(String value, String type, String values)
	{
		if (value == null || values == null)
		{
			return false;
		}
		String v = value.trim().toLowerCase();
		String t = type == null ? "equals" : type.trim().toLowerCase();//No I18N
		boolean negate = t.startsWith("not") || t.startsWith("doesnot");//No I18N
		String op = t.replaceFirst("^(doesnot|not)", "");//No I18N
		boolean any = false;
		for (String s : values.split(","))
		{
			String c = s.trim().toLowerCase();
			boolean m;
			switch (op)
			{
			case "contains"://No I18N
				m = v.contains(c);
				break;
			case "startswith"://No I18N
				m = v.startsWith(c);
				break;
			case "endswith"://No I18N
				m = v.endsWith(c);
				break;
			default:
				m = v.equals(c);
				break;
			}
			if (m)
			{
				any = true;
				break;
			}
		}
		return negate ? !any : any;
	}

	/** Whether the polled text violates the textual threshold on the values. */
	public static boolean checkTextualThresholdValue(String value, String type, String values)
	{
		return textMatches(value, type, values);
	}

	/** Whether the polled text re-arms the textual threshold on the values. */
	public static boolean checkTextualRearmValue(String value, String type, String values)
	{
		return textMatches(value, type, values);
	}

	// ---- build and set-up -----------------------------------------------------------------------

	/** The build number written in a properties file (BUILD_NUMBER), null when it has none. */
	public static String getBuildNumber(String propertiesFile)
	{
		Properties p = StartupHandlerUtil.loadProperties(propertiesFile);
		String b = p.getProperty("BUILD_NUMBER");//No I18N
		return b == null ? null : b.trim();
	}

	/** The build row of the database (BuildDetails: BASE_BUILD_VERSION, CURRENT_BUILD_VERSION, ...). */
	public Properties getBuildDetailsFromDB()
	{
		Properties p = new Properties();
		try (Connection con = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = con.prepareStatement("SELECT * FROM BuildDetails"); ResultSet rs = ps.executeQuery())//No I18N
		{
			if (rs.next())
			{
				for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++)
				{
					Object v = rs.getObject(i);
					if (v != null)
					{
						p.setProperty(rs.getMetaData().getColumnName(i).toUpperCase(), v.toString());
					}
				}
			}
		}
		catch (Exception e)
		{
			OpManagerLogger.printErr(1, "OpmCommonUtil.getBuildDetailsFromDB :: cannot read the build details", e);//No I18N
		}
		return p;
	}

	/** Whether the server runs in FIPS mode: it is started with the FIPS wrapper settings. */
	public static boolean isFIPSModeEnabled()
	{
		return new File(FileConstants.FIPS_WRAPPER_CONF_FILE).exists();
	}

	/**
	 * Whether a service pack has been applied to this installation: the upgrade writes
	 * ppm-applied.txt into the server home when it ends (OpmPatchPostProcessor.postInstall).
	 */
	public boolean isPPMSetup()
	{
		return new File(PureUtils.rootDir + "ppm-applied.txt").exists();//No I18N
	}

	public boolean isPgsqlDB()
	{
		return StartupHandlerUtil.getInstance().isPgsql();
	}

	public static boolean isResourceLocalHost(String host)
	{
		return NmsUtil.isResourceLocalHost(host);
	}

	/**
	 * The thread counts of the data collection pools from conf/threads.conf (lines
	 * "name=count" or "name count", # for comments), as Integers by name.
	 */
	public Properties readTheConfFile()
	{
		Properties threads = new Properties();
		File f = new File(THREADS_CONF);
		if (!f.exists())
		{
			return threads;
		}
		try (BufferedReader r = new BufferedReader(new FileReader(f)))
		{
			String line;
			while ((line = r.readLine()) != null)
			{
				line = line.trim();
				if (line.length() == 0 || line.startsWith("#"))
				{
					continue;
				}
				String[] kv = line.split("[=\\s]+", 2);
				if (kv.length == 2)
				{
					try
					{
						threads.put(kv[0].trim(), Integer.valueOf(kv[1].trim()));
					}
					catch (NumberFormatException e)
					{
						OpManagerLogger.printLog(1, "OpmCommonUtil.readTheConfFile :: not a count : " + line);//No I18N
					}
				}
			}
		}
		catch (Exception e)
		{
			OpManagerLogger.printErr(1, "OpmCommonUtil.readTheConfFile :: cannot read " + THREADS_CONF, e);//No I18N
		}
		return threads;
	}

	// ---- secrets --------------------------------------------------------------------------------

	/**
	 * The clear text of a password kept in a settings file: settings written by the installation
	 * hold it encrypted (the platform cipher, mode 2); a password that is no cipher text was
	 * written by hand and is taken as it stands.
	 */
	public static String decryptPassword(String password)
	{
		if (password == null || password.isEmpty())
		{
			return password;
		}
		try
		{
			return CryptoUtil.decrypt(password, 2);
		}
		catch (Exception e)
		{
			OpManagerLogger.printLog(4, "OpmCommonUtil.decryptPassword :: the password is not encrypted, taken as it is");//No I18N
			return password;
		}
	}

	/**
	 * The password encrypted as the installation keeps it in its settings (the platform cipher
	 * under the installation's crypt tag, the system property CryptTag), so that decryptPassword
	 * gives it back.
	 */
	public static String encryptPassword(String password) throws Exception
	{
		String cryptTag = System.getProperty("CryptTag");//No I18N
		if (cryptTag == null)
		{
			throw new IllegalStateException("No CryptTag is set for this installation");//No I18N
		}
		return EncryptAgent.getInstance().encrypt(cryptTag, password);
	}

	// ---- MSSQL monitors -------------------------------------------------------------------------

	/** The SQL Server performance objects: the default instance's prefix and a named instance's. */
	private static final String MSSQL_DEFAULT_OBJECT = "SQLServer:";//No I18N
	private static final String MSSQL_NAMED_OBJECT = "MSSQL$";//No I18N

	private static boolean isMSSQLCounter(String oid)
	{
		return oid != null && (oid.contains(MSSQL_DEFAULT_OBJECT) || oid.contains(MSSQL_NAMED_OBJECT));
	}

	/** Whether the polled data reads a counter of an SQL Server instance. */
	public boolean isMSSQLMonitor(long pollId)
	{
		try (Connection con = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = con.prepareStatement("SELECT OID FROM PolledData WHERE ID = ?"))//No I18N
		{
			ps.setLong(1, pollId);
			try (ResultSet rs = ps.executeQuery())
			{
				return rs.next() && isMSSQLCounter(rs.getString(1));
			}
		}
		catch (Exception e)
		{
			OpManagerLogger.printErr(1, "OpmCommonUtil.isMSSQLMonitor :: cannot read polled data " + pollId, e);//No I18N
			return false;
		}
	}

	public String getMSSQLInstanceFromPD(PolledData pd)
	{
		return getMSSQLInstanceFromPD(pd.getOid());
	}

	/**
	 * The prefix naming the SQL Server instance of a counter in alarm messages,
	 * "MSSQL Instance [name] - ": a named instance's counters are under MSSQL$name:, the default
	 * instance's under SQLServer:.
	 */
	public String getMSSQLInstanceFromPD(String oid)
	{
		if (!isMSSQLCounter(oid))
		{
			return "";
		}
		String instance = "Default";//No I18N
		int start = oid.indexOf(MSSQL_NAMED_OBJECT);
		if (start != -1)
		{
			start += MSSQL_NAMED_OBJECT.length();
			int end = oid.indexOf(':', start);
			instance = end == -1 ? oid.substring(start) : oid.substring(start, end);
		}
		return "MSSQL Instance [" + instance + "] - ";//No I18N
	}
}
