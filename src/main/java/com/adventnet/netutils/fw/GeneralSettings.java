/*
 * Loads the tools module's general settings once, in the constructor, from StaticProperty keys,
 * and holds them in fields that callers change through setters. Changes stay in memory until the
 * persist method of their group writes that group back, one key per put call. SMTP values are
 * never loaded or stored here; they live only in this object. Syslog values are not held at all:
 * each getter reads the SyslogSettings table again.
 */
package com.adventnet.netutils.fw;

import java.util.logging.Level;
import java.util.logging.Logger;

import com.adventnet.netutils.fw.util.CommonUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

/**
 * General settings of the tools module: ICMP, SNMP, graph and CLI settings kept in the
 * StaticProperty table (keys GS_...), the syslog settings of the SyslogSettings table, and the
 * mail server the server is set up with (not stored: taken over from the server's mail settings).
 */
public class GeneralSettings
{
	private static final Logger LOGGER = Logger.getLogger(GeneralSettings.class.getName());

	/**
	 * ICMP settings, loaded from the GS_ICMP_ keys and written back only by persistICMPData.
	 */
	private int icmpPingCount;
	private int icmpPacketSize;
	private int icmpTimeToLive;
	private int icmpTimeout;

	/**
	 * SNMP settings, written back only by persistSNMPData; snmpCommunities holds the whole
	 * comma-separated list as one string.
	 */
	private String snmpVersion;
	private int snmpPort;
	private String snmpCommunities;
	private int snmpTimeout;
	private int snmpRetries;
	private int snmpMaxRepetitions;
	private int snmpNonRepeaters;

	/**
	 * Graph settings, written back only by persistGraphData.
	 */
	private int pollingInterval;
	private int plotsCount;

	/**
	 * CLI prompts have setters but no getters here; they reach storage only through
	 * persistCLIData.
	 */
	private String systemPrompt;
	private String loginPrompt;
	private String passwordPrompt;

	/**
	 * These start at these values in every new object, because the constructor and the persist
	 * methods leave them alone; a setter change is lost with the object.
	 */
	private String smtpServer = "";
	private int smtpPort = 25;
	private String smtpFromAddress = "";
	private String smtpUserName = "";
	private String smtpPassword = "";
	private boolean authRequired = false;

	/** Settings as stored, each missing one at its default. */
	public GeneralSettings()
	{
		// Each setting is a separate StaticProperty lookup, so a missing or bad key falls back to
		// its own default and does not affect the other keys.
		icmpPingCount = getInt("GS_ICMP_PING_COUNT", 4);
		icmpPacketSize = getInt("GS_ICMP_PACKET_SIZE", 32);
		icmpTimeToLive = getInt("GS_ICMP_TTL", 64);
		icmpTimeout = getInt("GS_ICMP_TIMEOUT", 1);
		snmpVersion = getString("GS_SNMP_VERSION", "v1");
		snmpPort = getInt("GS_SNMP_PORT", 161);
		snmpCommunities = getString("GS_SNMP_COMMUNITIES", "public");
		snmpTimeout = getInt("GS_SNMP_TIMEOUT", 5);
		snmpRetries = getInt("GS_SNMP_RETRIES", 0);
		snmpMaxRepetitions = getInt("GS_SNMP_MAX_REPETITIONS", 50);
		snmpNonRepeaters = getInt("GS_SNMP_NON_REPEATERS", 0);
		pollingInterval = getInt("GS_POLLING_INTERVAL", 5);
		plotsCount = getInt("GS_PLOTS_COUNT", 20);
		systemPrompt = getString("GS_CLI_SYSTEM_PROMPT", "#");
		loginPrompt = getString("GS_CLI_LOGIN_PROMPT", "login:");
		passwordPrompt = getString("GS_CLI_PASSWORD_PROMPT", "Password:");
	}

	/**
	 * Only a missing key (null) takes the default; a stored empty string is returned as it is.
	 */
	private static String getString(String key, String defaultValue)
	{
		String value = CommonUtil.getStaticPropertyValue(key);
		return value == null ? defaultValue : value;
	}

	/**
	 * The stored text is trimmed before parsing, so " 8 " gives 8; an empty or non-numeric value
	 * such as "abc" throws NumberFormatException, which is caught and gives the default.
	 */
	private static int getInt(String key, int defaultValue)
	{
		String value = CommonUtil.getStaticPropertyValue(key);
		try
		{
			return value == null ? defaultValue : Integer.parseInt(value.trim());
		}
		catch (NumberFormatException ex)
		{
			return defaultValue;
		}
	}

	/**
	 * Every value is stored as text through String.valueOf, which is the form getInt and getString
	 * later read back.
	 */
	private static void put(String key, Object value)
	{
		CommonUtil.updateStaticPropertyValue(key, String.valueOf(value));
	}

	/**
	 * Writes only the four ICMP keys; the other groups keep whatever is stored until their own
	 * persist method is called.
	 */
	public void persistICMPData()
	{
		put("GS_ICMP_PING_COUNT", icmpPingCount);
		put("GS_ICMP_PACKET_SIZE", icmpPacketSize);
		put("GS_ICMP_TTL", icmpTimeToLive);
		put("GS_ICMP_TIMEOUT", icmpTimeout);
	}

	public void persistSNMPData()
	{
		put("GS_SNMP_VERSION", snmpVersion);
		put("GS_SNMP_PORT", snmpPort);
		put("GS_SNMP_COMMUNITIES", snmpCommunities);
		put("GS_SNMP_TIMEOUT", snmpTimeout);
		put("GS_SNMP_RETRIES", snmpRetries);
		put("GS_SNMP_MAX_REPETITIONS", snmpMaxRepetitions);
		put("GS_SNMP_NON_REPEATERS", snmpNonRepeaters);
	}

	public void persistGraphData()
	{
		put("GS_POLLING_INTERVAL", pollingInterval);
		put("GS_PLOTS_COUNT", plotsCount);
	}

	public void persistCLIData()
	{
		put("GS_CLI_SYSTEM_PROMPT", systemPrompt);
		put("GS_CLI_LOGIN_PROMPT", loginPrompt);
		put("GS_CLI_PASSWORD_PROMPT", passwordPrompt);
	}

	public int getICMPPingCount() { return icmpPingCount; }
	public void setICMPPingCount(int count) { icmpPingCount = count; }
	public int getICMPPacketSize() { return icmpPacketSize; }
	public void setICMPPacketSize(int size) { icmpPacketSize = size; }
	public int getICMPTimeToLive() { return icmpTimeToLive; }
	public void setICMPTimeToLive(int ttl) { icmpTimeToLive = ttl; }
	public int getICMPTimeout() { return icmpTimeout; }
	public void setICMPTimeout(int timeout) { icmpTimeout = timeout; }

	public String getSNMPVersion() { return snmpVersion; }
	public void setSNMPVersion(String version) { snmpVersion = version; }
	public int getSNMPPort() { return snmpPort; }
	public void setSNMPPort(int port) { snmpPort = port; }
	public int getSNMPTimeout() { return snmpTimeout; }
	public void setSNMPTimeout(int timeout) { snmpTimeout = timeout; }
	public int getSNMPRetries() { return snmpRetries; }
	public void setSNMPRetries(int retries) { snmpRetries = retries; }
	public int getSNMPMaxRepetitions() { return snmpMaxRepetitions; }
	public void setSNMPMaxRepetitions(int max) { snmpMaxRepetitions = max; }
	public int getSNMPNonRepeaters() { return snmpNonRepeaters; }
	public void setSNMPNonRepeaters(int count) { snmpNonRepeaters = count; }

	/** Communities to try, separated by commas. */
	public void setSNMPCommunitiesString(String communities)
	{
		// A null argument becomes "", so snmpCommunities is never null and getDefaultSNMPCommunity
		// can split it without a check.
		snmpCommunities = communities == null ? "" : communities.trim();
	}

	public String getSNMPCommunitiesForDisplay()
	{
		return snmpCommunities;
	}

	/** The first of the communities. */
	public String getDefaultSNMPCommunity()
	{
		// For "public, private" this gives "public". For "" split returns [""], so the result is
		// "". For ",," split drops the trailing empty strings and returns an empty array, which
		// the length check turns into "".
		String[] communities = snmpCommunities.split(",");
		return communities.length == 0 ? "" : communities[0].trim();
	}

	public int getPollingInterval() { return pollingInterval; }
	public void setPollingInterval(int interval) { pollingInterval = interval; }
	public int getPlotsCount() { return plotsCount; }
	public void setPlotsCount(int count) { plotsCount = count; }

	public void setSystemPrompt(String prompt) { systemPrompt = prompt; }
	public void setLoginPrompt(String prompt) { loginPrompt = prompt; }
	public void setPasswordPrompt(String prompt) { passwordPrompt = prompt; }

	public String getSmtpServer() { return smtpServer; }
	public void setSmtpServer(String server) { smtpServer = server; }
	public int getSmtpPort() { return smtpPort; }
	public void setSmtpPort(int port) { smtpPort = port; }
	public String getSmtpFromAddress() { return smtpFromAddress; }
	public void setSmtpFromAddress(String address) { smtpFromAddress = address; }
	public String getSmtpUserName() { return smtpUserName; }
	public void setSmtpUserName(String userName) { smtpUserName = userName; }
	public String getSmtpPassword() { return smtpPassword; }
	public void setSmtpPassword(String password) { smtpPassword = password; }
	public boolean getAuthRequired() { return authRequired; }
	public void setAuthRequired(boolean required) { authRequired = required; }

	/**
	 * Reads the whole SyslogSettings table on each call and uses its first row. It returns null
	 * when there is no row or when the read fails, and a failure is only logged.
	 */
	private Object getSyslogValue(String column)
	{
		try
		{
			DataObject dobj = DataAccess.get("SyslogSettings", (com.adventnet.ds.query.Criteria) null);
			Row row = dobj.getRow("SyslogSettings");
			return row == null ? null : row.get(column);
		}
		catch (Exception ex)
		{
			LOGGER.log(Level.WARNING, "Cannot read the syslog settings", ex);
			return null;
		}
	}

	/**
	 * Each of these getters does a separate table read, so five calls mean five reads, and the
	 * values may differ if the table changes in between.
	 */
	public Object getSyslog_serverName() { return getSyslogValue("SERVER_NAME_OR_IP"); }
	public Object getSyslog_port() { return getSyslogValue("PORT"); }
	public Object getSyslog_protocolType() { return getSyslogValue("PROTOCOL_TYPE"); }
	public Object getSyslog_facility() { return getSyslogValue("FACILITY"); }
	public Object getSyslog_severity() { return getSyslogValue("SEVERITY"); }
}
