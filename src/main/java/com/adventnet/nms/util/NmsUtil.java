package com.adventnet.nms.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import com.adventnet.management.scheduler.Scheduler;
import com.adventnet.nms.store.relational.RelationalAPI;

/**
 * Server-wide settings and helpers: the server parameters (conf/serverparameters.conf), the
 * product type and server role flags, the registered module APIs and the translated strings.
 */
public class NmsUtil
{
	/** Server roles: a standalone server, a central server, a probe. */
	public static final int STANDALONE = 0;
	public static final int CENTRAL = 1;
	public static final int PROBE = 2;

	public static String AIM_ROOT = PureUtils.rootDir;
	public static String language = System.getProperty("user.language", "en");
	public static String country = System.getProperty("user.country", "US");
	public static String localHostName = findLocalHostName();
	public static String ebsEmailAddress = null;

	/** Set by the start (or a tool) once the database is known. */
	public static RelationalAPI relapi = null;
	public static Scheduler scheduler = null;

	/**
	 * Mail server settings by priority (1 = primary), each with mailservername, mailserverport,
	 * fromemailid, emailid, requiresauth, mailusername, mailpassword; the primary one comes from
	 * the MAIL_* server parameters.
	 */
	public static Hashtable mailServerDetailsHash = new Hashtable();

	public static boolean leeEnabled = false;
	public static boolean nativePing = false;
	public static boolean fileDumpSupported = false;
	public static boolean isDBConnectionAlive = true;
	public static boolean webNMSModulesStarted = false;
	public static boolean isLicensePopupTerminated = false;
	public static boolean isRemotePoller = false;

	public static boolean isOPM = false;
	public static boolean isOPMPLUS = false;
	public static boolean isNCM = false;
	public static boolean isNCMEE = false;
	public static boolean isNetFlow = false;
	public static boolean isNetFlowDE = false;
	public static boolean isNFAStdEdition = false;
	public static boolean isFWA = false;
	public static boolean isFWAStdEdition = false;
	public static boolean isFWADistributed = false;
	public static boolean isOpUtils = false;
	public static boolean isNDP = false;
	public static boolean isCIM = false;
	public static boolean isFreeEdition = false;
	public static boolean isOPMLiteEdition = false;
	public static boolean isOPMStandardEdition = false;
	public static boolean isMSPEdition = false;
	public static boolean isMSPCentral = false;
	public static boolean isMSPProbe = false;
	public static boolean isRMMEdition = false;
	public static boolean isRMMCentral = false;
	public static boolean isRMMProbe = false;
	public static boolean isCentral = false;
	public static boolean isProbe = false;
	public static boolean isOPMCentral = false;
	public static boolean isOPMPlusCentral = false;
	public static boolean isOPMPlusProbe = false;
	public static boolean isOPMCentral_OR_OPMPlusCentral = false;
	public static boolean isOPMProbe_OR_OPMPlusProbe = false;
	public static boolean isOPMEE_OR_OPMPlusEE = false;

	private static Properties serverParams = new Properties();
	private static Hashtable apis = new Hashtable();
	private static Properties i18n = null;
	private static int serverRole = STANDALONE;

	static
	{
		readServerParams();
	}

	/**
	 * (Re)reads conf/serverparameters.conf of the server home, or of the class path ("NAME value" or
	 * "NAME=value" lines), and derives the
	 * server role, the product flags and the switches from it.
	 */
	public static void readServerParams()
	{
		Properties p = new Properties();
		File f = new File(FileConstants.SERVERPARAMETERS_CONF);
		try (InputStream in = f.exists() ? new FileInputStream(f) : NmsUtil.class.getClassLoader().getResourceAsStream("conf/serverparameters.conf"))
		{
			if (in != null)
			{
				p.load(in);
			}
		}
		catch (Exception e)
		{
			System.err.println("Unable to read " + f + ": " + e);
		}
		serverParams = p;
		String role = p.getProperty("SERVER_ROLE", "STANDALONE").trim();
		if (role.equalsIgnoreCase("CENTRAL") || role.equals("1"))
		{
			serverRole = CENTRAL;
		}
		else if (role.equalsIgnoreCase("PROBE") || role.equals("2"))
		{
			serverRole = PROBE;
		}
		else
		{
			serverRole = STANDALONE;
		}
		leeEnabled = "true".equalsIgnoreCase(p.getProperty("LEE_ENABLED"));
		nativePing = "true".equalsIgnoreCase(p.getProperty("NATIVE_PING"));
		fileDumpSupported = "true".equalsIgnoreCase(p.getProperty("FILE_DUMP_SUPPORTED"));
		isRemotePoller = "true".equalsIgnoreCase(p.getProperty("REMOTE_POLLER"));
		ebsEmailAddress = p.getProperty("EBS_EMAIL_ADDRESS");
		if (p.getProperty("LANGUAGE") != null)
		{
			language = p.getProperty("LANGUAGE");
		}
		if (p.getProperty("COUNTRY") != null)
		{
			country = p.getProperty("COUNTRY");
		}
		i18n = null;
		mailServerDetailsHash.remove(Integer.valueOf(1));
		if (p.getProperty("MAIL_SERVER_NAME") != null)
		{
			Properties mail = new Properties();
			mail.setProperty("mailservername", p.getProperty("MAIL_SERVER_NAME").trim());
			mail.setProperty("mailserverport", p.getProperty("MAIL_SERVER_PORT", "25").trim());
			mail.setProperty("fromemailid", p.getProperty("MAIL_FROM_ADDRESS", "").trim());
			mail.setProperty("emailid", p.getProperty("MAIL_TO_ADDRESS", "").trim());
			mail.setProperty("requiresauth", String.valueOf(p.getProperty("MAIL_USER_NAME") != null));
			if (p.getProperty("MAIL_USER_NAME") != null)
			{
				mail.setProperty("mailusername", p.getProperty("MAIL_USER_NAME").trim());
				mail.setProperty("mailpassword", p.getProperty("MAIL_PASSWORD", ""));
			}
			mailServerDetailsHash.put(Integer.valueOf(1), mail);
		}
		setProductType();
	}

	/**
	 * Sets the product and edition flags from the PRODUCT_TYPE (OPM, OPMPLUS, NCM, NCMEE, NETFLOW,
	 * NETFLOWDE, FWA, OPUTILS, NDP, CIM) and EDITION (PROFESSIONAL, STANDARD, ENTERPRISE, FREE,
	 * LITE, MSP, RMM) server parameters and the server role.
	 */
	public static void setProductType()
	{
		String product = serverParams.getProperty("PRODUCT_TYPE", "OPM").trim().toUpperCase();
		String edition = serverParams.getProperty("EDITION", "PROFESSIONAL").trim().toUpperCase();
		isOPM = product.equals("OPM");
		isOPMPLUS = product.equals("OPMPLUS");
		isNCM = product.equals("NCM");
		isNCMEE = product.equals("NCMEE");
		isNetFlow = product.equals("NETFLOW");
		isNetFlowDE = product.equals("NETFLOWDE");
		isFWA = product.equals("FWA");
		isOpUtils = product.equals("OPUTILS");
		isNDP = product.equals("NDP");
		isCIM = product.equals("CIM");

		isFreeEdition = edition.equals("FREE");
		isOPMLiteEdition = (isOPM || isOPMPLUS) && edition.equals("LITE");
		isOPMStandardEdition = (isOPM || isOPMPLUS) && edition.equals("STANDARD");
		isNFAStdEdition = (isNetFlow || isNetFlowDE) && edition.equals("STANDARD");
		isFWAStdEdition = isFWA && edition.equals("STANDARD");
		isFWADistributed = isFWA && edition.equals("ENTERPRISE");
		isMSPEdition = edition.equals("MSP");
		isRMMEdition = edition.equals("RMM");

		isCentral = serverRole == CENTRAL;
		isProbe = serverRole == PROBE;
		isMSPCentral = isMSPEdition && isCentral;
		isMSPProbe = isMSPEdition && isProbe;
		isRMMCentral = isRMMEdition && isCentral;
		isRMMProbe = isRMMEdition && isProbe;
		boolean enterprise = edition.equals("ENTERPRISE");
		isOPMCentral = isOPM && enterprise && isCentral;
		isOPMPlusCentral = isOPMPLUS && enterprise && isCentral;
		isOPMPlusProbe = isOPMPLUS && enterprise && isProbe;
		isOPMCentral_OR_OPMPlusCentral = (isOPM || isOPMPLUS) && enterprise && isCentral;
		isOPMProbe_OR_OPMPlusProbe = (isOPM || isOPMPLUS) && enterprise && isProbe;
		isOPMEE_OR_OPMPlusEE = (isOPM || isOPMPLUS) && enterprise;
	}

	public static String getParameter(String name)
	{
		return serverParams.getProperty(name);
	}

	public static void setParameter(String name, String value)
	{
		if (value == null)
		{
			serverParams.remove(name);
		}
		else
		{
			serverParams.setProperty(name, value);
		}
	}

	/** 0 for a standalone server, 1 for a central server, 2 for a probe. */
	public static int getServerRole()
	{
		return serverRole;
	}

	public static void setServerRole(int role)
	{
		serverRole = role;
		setProductType();
	}

	/** The probe's id in a distributed setup (serverparameters PROBE_ID), as a string. */
	public static String getProbeKey()
	{
		return serverParams.getProperty("PROBE_ID", "1").trim();
	}

	/** Start of the id range of this server: its probe id. */
	public static long getBatch_StartID()
	{
		return Long.parseLong(getProbeKey());
	}

	/** Module APIs (TopoAPI, PollAPI, AlertAPI, EventAPI, ...) by name. */
	public static Object getAPI(String name)
	{
		return name == null ? null : apis.get(name);
	}

	public static void setAPI(String name, Object api)
	{
		if (api == null)
		{
			apis.remove(name);
		}
		else
		{
			apis.put(name, api);
		}
	}

	public static void unbindObjectFromRegistry(String name)
	{
		apis.remove(name);
	}

	/**
	 * The translation of a message key for the server's language
	 * (html/EnglishToNative_&lt;language&gt;_&lt;country&gt;.properties), the key itself when none.
	 */
	public static String GetString(String key)
	{
		if (key == null)
		{
			return null;
		}
		Properties p = i18n;
		if (p == null)
		{
			p = new Properties();
			File f = new File(FileConstants.HTML_DIR + "EnglishToNative_" + language + "_" + country + ".properties");
			if (f.exists())
			{
				try (InputStream in = new FileInputStream(f))
				{
					p.load(in);
				}
				catch (Exception e)
				{
					System.err.println("Unable to read " + f + ": " + e);
				}
			}
			i18n = p;
		}
		return p.getProperty(key, key);
	}

	public static String GetString(Object key)
	{
		return key == null ? null : GetString(key.toString());
	}

	/** Whether this start is the first one (this start created the schema in an empty database, or conf/freshstart.txt present). */
	public static boolean isFreshStart()
	{
		String param = serverParams.getProperty("FRESH_START");
		if (param != null)
		{
			return "true".equalsIgnoreCase(param.trim());
		}
		return new File(FileConstants.CONF_DIR + "freshstart.txt").exists() || com.adventnet.db.api.RelationalAPI.getInstance().isColdStart();
	}

	/** The "serverRole" and other implementation classes of the server (conf/interfaces.conf). */
	public static Properties loadInterfacesList()
	{
		Properties p = new Properties();
		File f = new File(FileConstants.CONF_DIR + "interfaces.conf");
		if (f.exists())
		{
			try (InputStream in = new FileInputStream(f))
			{
				p.load(in);
			}
			catch (Exception e)
			{
				System.err.println("Unable to read " + f + ": " + e);
			}
		}
		return p;
	}

	public static boolean isHttpsEnabled()
	{
		return "true".equalsIgnoreCase(serverParams.getProperty("HTTPS_ENABLED", "false").trim());
	}

	public static String getProtocolName()
	{
		return isHttpsEnabled() ? "https" : "http";
	}

	/** HTTP_PORT and HTTPS_PORT of the web server. */
	public static HashMap getWebServerPortDetails()
	{
		HashMap ports = new HashMap();
		ports.put("HTTP_PORT", serverParams.getProperty("HTTP_PORT", "8060").trim());
		ports.put("HTTPS_PORT", serverParams.getProperty("HTTPS_PORT", "8443").trim());
		return ports;
	}

	/** The port the web server answers on for the protocol in use. */
	public static String getWebServerPort()
	{
		return (String) getWebServerPortDetails().get(isHttpsEnabled() ? "HTTPS_PORT" : "HTTP_PORT");
	}

	/** Port of the remote desktop gateway. */
	public static String getRdpPort()
	{
		return serverParams.getProperty("RDP_PORT", "8443").trim();
	}

	public static boolean hasPrimaryMailServerSettings()
	{
		Object primary = mailServerDetailsHash.get(Integer.valueOf(1));
		return primary instanceof Properties && ((Properties) primary).getProperty("mailservername") != null;
	}

	/** Whether the bulk copy program (bcp) of the SQL Server client is installed. */
	public static boolean isBCPFilePresent()
	{
		return new File(FileConstants.BCP_EXECUTABLE).exists() || new File(FileConstants.BIN_DIR + "bcp").exists();
	}

	/**
	 * Without a shell in between, the quotes around the arguments would reach bcp: removes them
	 * on Linux. The list is returned as it is on Windows.
	 */
	public static List<String> modifyCmdListForLinux(List<String> cmdList)
	{
		if (System.getProperty("os.name", "").toLowerCase().startsWith("windows"))
		{
			return cmdList;
		}
		for (int i = 0; i < cmdList.size(); i++)
		{
			String arg = cmdList.get(i);
			if (arg != null && arg.length() >= 2 && arg.startsWith("\"") && arg.endsWith("\""))
			{
				cmdList.set(i, arg.substring(1, arg.length() - 1));
			}
		}
		return cmdList;
	}

	/** Whether the host named is this machine (loopback or one of its addresses). */
	public static boolean isResourceLocalHost(String host)
	{
		if (host == null || host.trim().length() == 0)
		{
			return false;
		}
		try
		{
			InetAddress addr = InetAddress.getByName(host.trim());
			return addr.isLoopbackAddress() || addr.isAnyLocalAddress() || NetworkInterface.getByInetAddress(addr) != null;
		}
		catch (Exception e)
		{
			return false;
		}
	}

	/** The properties of a managed object for the log: passwords, communities and keys are masked. */
	public static Properties getLogMOProps(Properties props)
	{
		Properties copy = new Properties();
		if (props == null)
		{
			return copy;
		}
		for (Object k : props.keySet())
		{
			String key = k.toString();
			String lower = key.toLowerCase();
			boolean secret = lower.contains("password") || lower.contains("community") || lower.contains("passwd") || lower.contains("secret") || lower.contains("authkey") || lower.contains("privkey");
			copy.put(key, secret ? "*****" : props.get(k));
		}
		return copy;
	}

	/** Removes control characters (but tab, newline and return) from a value read from a device. */
	public static String removeUnwantedChars(String value)
	{
		if (value == null)
		{
			return null;
		}
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++)
		{
			char c = value.charAt(i);
			if (!Character.isISOControl(c) || c == '\t' || c == '\n' || c == '\r')
			{
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/** The parts of a string between the separators, in order; empty parts are kept. */
	public static Vector getStringTokens(String str, String separator)
	{
		Vector tokens = new Vector();
		if (str == null)
		{
			return tokens;
		}
		int from = 0;
		int at;
		while ((at = str.indexOf(separator, from)) >= 0)
		{
			tokens.addElement(str.substring(from, at));
			from = at + separator.length();
		}
		tokens.addElement(str.substring(from));
		return tokens;
	}

	private static String findLocalHostName()
	{
		try
		{
			return InetAddress.getLocalHost().getHostName();
		}
		catch (Exception e)
		{
			return "localhost";
		}
	}
}
