package com.adventnet.me.opmanager.server.discovery;

import java.io.FileInputStream;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.List;
import java.util.Properties;
import java.util.regex.Pattern;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.nms.util.FileConstants;

/**
 * Helpers of the discovery of devices.
 */
public class DiscoveryUtil
{
	private static final Pattern IPV4 = Pattern.compile("((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)");//No I18N

	private static final Pattern IPV6 = Pattern.compile("[0-9a-fA-F:]*:[0-9a-fA-F:.]*(%[\\w.]+)?");//No I18N

	private static final DiscoveryUtil INSTANCE = new DiscoveryUtil();

	/** The rule sets of the automatic groups, that newly discovered devices and interfaces are evaluated against (set again whenever a group changes). */
	public static volatile List ruleSets = null;

	/**
	 * What a rediscovery of a known device may overwrite (DISPLAYNAME, DEVICETYPE, IPADDRESS,
	 * PERFORMANCE_MONITORS, RAMSIZE, HARDDISKSIZE, HARDWAREDETAILS: "true" to refresh it), from
	 * conf/RediscoverySettings.properties; nothing is overwritten when the file is missing.
	 */
	public static final Properties rediscProps = loadRediscoverySettings();

	private static final String NAME_SQL = "SELECT NAME FROM TopoObject WHERE NAME = ? OR (ISNODE = TRUE AND IPADDRESS = ?) ORDER BY CASE WHEN NAME = ? THEN 0 ELSE 1 END";//No I18N

	private static Properties loadRediscoverySettings()
	{
		Properties props = new Properties();
		try (InputStream in = new FileInputStream(FileConstants.CONF_DIR + "RediscoverySettings.properties"))//No I18N
		{
			props.load(in);
		}
		catch (Exception e)
		{
			OpManagerLogger.printLog(3, "DiscoveryUtil :: no rediscovery settings read: " + e.getMessage());//No I18N
		}
		return props;
	}

	public static DiscoveryUtil getInstance()
	{
		return INSTANCE;
	}

	/** Whether the text is an IPv4 or IPv6 address (not a host name). */
	public boolean isIPAddress(String text)
	{
		if (text == null)
		{
			return false;
		}
		String t = text.trim();
		if (IPV4.matcher(t).matches())
		{
			return true;
		}
		if (!IPV6.matcher(t).matches())
		{
			return false;
		}
		try
		{
			// a literal with ':' is parsed without any name lookup
			return java.net.InetAddress.getByName(t.contains("%") ? t.substring(0, t.indexOf('%')) : t) instanceof java.net.Inet6Address;
		}
		catch (Exception e)
		{
			return false;
		}
	}

	/** The discovery settings (conf/Discovery.properties); empty when the file is missing or unreadable. */
	public Properties getDiscoveryProperties()
	{
		Properties props = new Properties();
		try (InputStream in = new FileInputStream(FileConstants.DISCOVERY_PROPERTIES))
		{
			props.load(in);
		}
		catch (Exception e)
		{
			OpManagerLogger.printLog(3, "DiscoveryUtil :: no discovery settings read from " + FileConstants.DISCOVERY_PROPERTIES + ": " + e.getMessage());//No I18N
		}
		return props;
	}

	/**
	 * The name of the managed device known by the name or IP address given (a device is named by
	 * its DNS name or its address, as discovery found it); the given text itself when no device
	 * has it.
	 */
	public static String getMOName(String nameOrAddress)
	{
		if (nameOrAddress == null)
		{
			return null;
		}
		try (Connection con = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = con.prepareStatement(NAME_SQL))
		{
			ps.setString(1, nameOrAddress);
			ps.setString(2, nameOrAddress);
			ps.setString(3, nameOrAddress);
			try (ResultSet rs = ps.executeQuery())
			{
				if (rs.next())
				{
					return rs.getString(1);
				}
			}
		}
		catch (Exception e)
		{
			OpManagerLogger.printErr(2, "DiscoveryUtil.getMOName :: cannot look up " + nameOrAddress, e);//No I18N
		}
		return nameOrAddress;
	}
}
