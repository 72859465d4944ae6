package com.adventnet.netutils.fw.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.swing.table.TableModel;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.netutils.fw.threadpool.ThreadPool;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.nms.util.XMLDataReader;
import com.adventnet.utilities.xml.dom.XMLNode;

/**
 * Helpers shared by the tools module: key/value properties of the StaticProperty and IPAMProperty
 * tables, the module's directories, thread pools, and checks of user input (IP, MAC, mask, names).
 */
public class CommonUtil
{
	private static final Logger LOGGER = Logger.getLogger(CommonUtil.class.getName());

	public static final String FS = File.separator;

	/** Number of ports shown in one group of the switch view (StaticProperty SPM_PORT_GROUP_COUNT). */
	public static String spmPortGroupCount = "16";

	private static final Map<String, ThreadPool> THREAD_POOLS = new HashMap<String, ThreadPool>();

	private static final Pattern IP_PATTERN = Pattern.compile("^((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)$");
	private static final Pattern MAC_PATTERN = Pattern.compile("^([0-9A-Fa-f]{2}[:-]){5}[0-9A-Fa-f]{2}$|^([0-9A-Fa-f]{4}\\.){2}[0-9A-Fa-f]{4}$|^[0-9A-Fa-f]{12}$");
	private static final Pattern DNS_PATTERN = Pattern.compile("^[A-Za-z0-9]([A-Za-z0-9_-]{0,62})(\\.[A-Za-z0-9_-]{1,63})*\\.?$");
	private static final Pattern PHONE_PATTERN = Pattern.compile("^\\+?[0-9 ()./-]{1,30}$");
	private static final Pattern VALID_CHARS_PATTERN = Pattern.compile("^[^<>\"'%;&\\\\]*$");

	/** Home directory of the server. */
	public static String getRootDir()
	{
		return System.getProperty("server.home", System.getProperty("server.dir", System.getProperty("user.dir")));
	}

	/** Directory of a LocationProperty entry (a path relative to the server home unless absolute). */
	public static String getspmHistoryRoot(String locationKey)
	{
		String dir = NetUtilsData.getInstance().getNetUtilsMap(locationKey);
		if (dir == null)
		{
			dir = locationKey;
		}
		File file = new File(dir);
		return file.isAbsolute() ? file.getPath() : getRootDir() + FS + dir;
	}

	public static String getSPMAuditRoot(String locationKey)
	{
		String root = getspmHistoryRoot(locationKey);
		new File(root).mkdirs();
		return root;
	}

	public static String getMibPath(String mib)
	{
		File file = new File(mib);
		if (file.isAbsolute())
		{
			return mib;
		}
		return getRootDir() + FS + "mibs" + FS + mib;
	}

	/** Login name of the built-in administrator, whose saved settings are the server's. */
	public static String getDefaultAdminUser()
	{
		return "admin";
	}

	/** True when the logged-in user is the default administrator, who sees every group of the tools. */
	public boolean isSuperAdmin()
	{
		String userName = WebClientUtilities.getLoggedInUserName();
		return userName != null && userName.equals(getDefaultAdminUser());
	}

	/** Address of this server. */
	public static String getServerIP()
	{
		try
		{
			return java.net.InetAddress.getLocalHost().getHostAddress();
		}
		catch (IOException ex)
		{
			return "127.0.0.1";
		}
	}

	public static boolean isFreeUser()
	{
		return NmsUtil.isFreeEdition;
	}

	/** True when the tools add-on is switched on (SystemSettings isOpUtilsAddOnEnabled). */
	public static Boolean checkforOPUModuleEnableandVisibled()
	{
		try
		{
			DataObject dobj = DataAccess.get("SystemSettings", new Criteria(Column.getColumn("SystemSettings", "PROPNAME"), "isOpUtilsAddOnEnabled", 0));
			Row row = dobj.getRow("SystemSettings");
			return Boolean.valueOf(row != null && "true".equalsIgnoreCase(String.valueOf(row.get("PROPVAL"))));
		}
		catch (Exception ex)
		{
			LOGGER.log(Level.WARNING, "checkforOPUModuleEnableandVisibled", ex);
			return Boolean.FALSE;
		}
	}

	// ---------------------------------------------------------------- properties

	public static String getStaticPropertyValue(String key)
	{
		return getPropertyValueFromDB("StaticProperty", key);
	}

	public static Hashtable getStaticPropertyString(String key)
	{
		Hashtable table = new Hashtable();
		String value = getStaticPropertyValue(key);
		if (value != null)
		{
			table.put(key, value);
		}
		return table;
	}

	public static String getPropertyValueFromDB(String tableName, String key)
	{
		try
		{
			DataObject dobj = DataAccess.get(tableName, new Criteria(Column.getColumn(tableName, "KEY"), key, 0));
			Row row = dobj.getRow(tableName);
			return row == null ? null : (String) row.get("VALUE");
		}
		catch (Exception ex)
		{
			LOGGER.log(Level.WARNING, "Cannot read " + key + " of " + tableName, ex);
			return null;
		}
	}

	public static void updateStaticPropertyValue(String key, String value)
	{
		updatePropertyValueInDB("StaticProperty", key, value);
	}

	public static void addStaticPropertyValue(String key, String value)
	{
		updatePropertyValueInDB("StaticProperty", key, value);
	}

	public static void updatePropertyMapInDB(String tableName, Map<String, String> properties)
	{
		for (Map.Entry<String, String> entry : properties.entrySet())
		{
			updatePropertyValueInDB(tableName, entry.getKey(), entry.getValue());
		}
	}

	private static void updatePropertyValueInDB(String tableName, String key, String value)
	{
		try
		{
			DataObject dobj = DataAccess.get(tableName, new Criteria(Column.getColumn(tableName, "KEY"), key, 0));
			Row row = dobj.getRow(tableName);
			if (row == null)
			{
				row = new Row(tableName);
				row.set("KEY", key);
				row.set("VALUE", value);
				dobj.addRow(row);
				DataAccess.add(dobj);
			}
			else
			{
				row.set("VALUE", value);
				DataAccess.update(row);
			}
		}
		catch (Exception ex)
		{
			LOGGER.log(Level.WARNING, "Cannot store " + key + " in " + tableName, ex);
		}
	}

	public static Properties getPropertiesObject(File file)
	{
		Properties props = new Properties();
		try (InputStream in = new FileInputStream(file))
		{
			props.load(in);
		}
		catch (IOException ex)
		{
			LOGGER.log(Level.WARNING, "Cannot read " + file, ex);
		}
		return props;
	}

	public static Persistence getCachedPersistence() throws Exception
	{
		return (Persistence) BeanUtil.lookup("CachedPersistence");
	}

	/** The element of that name in the XML file (the root or the first one below it), or null. */
	public static XMLNode getNode(String fileName, String nodeName)
	{
		try
		{
			com.adventnet.nms.util.XMLNode root = new XMLDataReader(fileName, false).getRootNode();
			return root == null ? null : find(copyOf(root), nodeName);
		}
		catch (Exception ex)
		{
			LOGGER.log(Level.WARNING, "Cannot read " + fileName, ex);
			return null;
		}
	}

	/** The first element of that name below the node (depth first), or null. */
	public static XMLNode getNode(XMLNode node, String nodeName)
	{
		for (Object child : node.getChildNodes())
		{
			XMLNode found = find((XMLNode) child, nodeName);
			if (found != null)
			{
				return found;
			}
		}
		return null;
	}

	private static XMLNode find(XMLNode node, String nodeName)
	{
		if (nodeName.equals(node.getNodeName()))
		{
			return node;
		}
		return getNode(node, nodeName);
	}

	private static XMLNode copyOf(com.adventnet.nms.util.XMLNode node)
	{
		XMLNode copy = new XMLNode();
		copy.setNodeName(node.getNodeName());
		copy.setNodeType(node.getNodeType());
		copy.setNodeValue(node.getNodeValue());
		if (node.getAttributeList() != null)
		{
			copy.setAttributeList(new Hashtable(node.getAttributeList()));
		}
		for (Object child : node.getChildNodes())
		{
			XMLNode childCopy = copyOf((com.adventnet.nms.util.XMLNode) child);
			copy.addChildNode(childCopy);
		}
		return copy;
	}

	// ---------------------------------------------------------------- thread pools

	/** The pool of the given name, sized from the ThreadPoolByName table, started on first use. */
	public static synchronized ThreadPool getThreadPoolByName(String name)
	{
		ThreadPool pool = THREAD_POOLS.get(name);
		if (pool == null)
		{
			int max = 10;
			int min = 1;
			try
			{
				Object maxCount = NetUtilsData.getInstance().getTharedPoolMap(name, "MAX_THREAD_COUNT");
				Object minCount = NetUtilsData.getInstance().getTharedPoolMap(name, "MIN_THREAD_COUNT");
				max = Integer.parseInt(String.valueOf(maxCount).trim());
				min = Integer.parseInt(String.valueOf(minCount).trim());
			}
			catch (RuntimeException ex)
			{
				LOGGER.log(Level.FINE, "No ThreadPoolByName entry for {0}, using the default size", name);
			}
			try
			{
				max = Math.max(1, max);
				pool = new ThreadPool(Thread.NORM_PRIORITY, Math.max(1, Math.min(min, max)), max, name);
			}
			catch (Exception ex)
			{
				throw new IllegalStateException("Thread pool " + name + " is misconfigured", ex);
			}
			pool.startThreadPool();
			THREAD_POOLS.put(name, pool);
		}
		return pool;
	}

	public static ThreadPool getCommonThreadPool()
	{
		return getThreadPoolByName("common");
	}

	public static boolean isThreadCountPrintEnabled()
	{
		return Boolean.getBoolean("netutils.threadcount.print");
	}

	public static void printActiveThreadCount(String msg)
	{
		LOGGER.log(Level.INFO, msg);
	}

	// ---------------------------------------------------------------- formatting

	public static double roundDouble(double value, int places)
	{
		if (Double.isNaN(value) || Double.isInfinite(value))
		{
			return value;
		}
		return new BigDecimal(Double.toString(value)).setScale(places, RoundingMode.HALF_UP).doubleValue();
	}

	public static String formatDate(Date date, String pattern)
	{
		return new SimpleDateFormat(pattern).format(date);
	}

	/** Date in the server's time zone and locale. */
	public static String formatDateLocal(Date date, String pattern)
	{
		SimpleDateFormat format = new SimpleDateFormat(pattern, java.util.Locale.getDefault());
		format.setTimeZone(TimeZone.getDefault());
		return format.format(date);
	}

	/**
	 * MAC address as six upper-case pairs separated by ':' (accepts '-', '.', ':' or none, or the six octets
	 * as the text an SNMP agent's MacAddress gives when its bytes all print).
	 */
	public static String formatMAC(String mac)
	{
		if (mac == null)
		{
			return null;
		}
		if (mac.length() == 6)
		{
			StringBuilder octets = new StringBuilder(17);
			for (int i = 0; i < 6; i++)
			{
				octets.append(i > 0 ? ":" : "").append(String.format("%02X", mac.charAt(i) & 0xff));
			}
			return octets.toString();
		}
		String hex = mac.trim().replaceAll("[:\\-. ]", "").toUpperCase();
		if (hex.length() != 12 || !hex.matches("[0-9A-F]{12}"))
		{
			return mac.trim();
		}
		StringBuilder sb = new StringBuilder(17);
		for (int i = 0; i < 12; i += 2)
		{
			if (i > 0)
			{
				sb.append(':');
			}
			sb.append(hex, i, i + 2);
		}
		return sb.toString();
	}

	/** Text of a VLAN name that a switch sent as hex octets ("0x41:42" or "41 42"); other text stays. */
	public static String convertHexaDecimal(String value)
	{
		if (value == null)
		{
			return null;
		}
		String hex = value.trim();
		if (hex.startsWith("0x") || hex.startsWith("0X"))
		{
			hex = hex.substring(2);
		}
		else if (!hex.matches("([0-9A-Fa-f]{2}[: ])+[0-9A-Fa-f]{2}"))
		{
			return value;
		}
		hex = hex.replaceAll("[: ]", "");
		if (hex.length() % 2 != 0 || !hex.matches("[0-9A-Fa-f]*"))
		{
			return value;
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < hex.length(); i += 2)
		{
			int c = Integer.parseInt(hex.substring(i, i + 2), 16);
			if (c != 0)
			{
				sb.append((char) c);
			}
		}
		return sb.toString();
	}

	/** Text without HTML tags. */
	public static String removeHtmlCode(String text)
	{
		if (text == null)
		{
			return null;
		}
		return text.replaceAll("<[^>]*>", "");
	}

	public static String getTableModelAsString(TableModel tm)
	{
		if (tm == null)
		{
			return "null";
		}
		StringBuilder sb = new StringBuilder();
		for (int r = 0; r < tm.getRowCount(); r++)
		{
			sb.append('[');
			for (int c = 0; c < tm.getColumnCount(); c++)
			{
				if (c > 0)
				{
					sb.append(", ");
				}
				sb.append(tm.getColumnName(c)).append('=').append(tm.getValueAt(r, c));
			}
			sb.append(']');
		}
		return sb.toString();
	}

	/** Path and query of the request, to come back to after a redirect. */
	public static String getUrlTail(HttpServletRequest req)
	{
		String uri = req.getRequestURI();
		String query = req.getQueryString();
		return query == null ? uri : uri + "?" + query;
	}

	// ---------------------------------------------------------------- checks

	public static boolean validateIP(String ip)
	{
		return ip != null && IP_PATTERN.matcher(ip.trim()).matches();
	}

	/** A mask of contiguous one bits, written as four octets. */
	public static boolean validateSubnetMask(String mask)
	{
		if (!validateIP(mask))
		{
			return false;
		}
		long value = 0;
		for (String octet : mask.trim().split("\\."))
		{
			value = (value << 8) | Integer.parseInt(octet);
		}
		long inverted = ~value & 0xFFFFFFFFL;
		return (inverted & (inverted + 1)) == 0;
	}

	public static boolean isMAC(String mac)
	{
		return mac != null && MAC_PATTERN.matcher(mac.trim()).matches();
	}

	public static boolean validateMAC(String mac)
	{
		return isMAC(mac) && !formatMAC(mac).equals("00:00:00:00:00:00");
	}

	/** Status names an IP address may be imported with. */
	public static boolean validateIPStatus(String status)
	{
		if (status == null)
		{
			return false;
		}
		String s = status.trim().toLowerCase();
		return s.equals("used") || s.equals("available") || s.equals("transient") || s.equals("not scanned") || s.equals("reserved");
	}

	public static boolean isNumber(String value)
	{
		return value != null && value.trim().matches("-?\\d+");
	}

	public static boolean getValidDNSName(String name)
	{
		return name != null && DNS_PATTERN.matcher(name.trim()).matches();
	}

	public static boolean getValidTelePhoneNumber(String number)
	{
		return number != null && PHONE_PATTERN.matcher(number.trim()).matches();
	}

	/** Text free of the characters that would break HTML or SQL text (< > " ' % ; & \). */
	public static boolean getValidCharacters1(String value)
	{
		return value != null && VALID_CHARS_PATTERN.matcher(value).matches();
	}

	/** True when the value holds any of the given characters (or texts). */
	public boolean isStringHavingChar(String value, String[] chars)
	{
		if (value == null || chars == null)
		{
			return false;
		}
		for (String ch : chars)
		{
			if (ch != null && ch.length() > 0 && value.contains(ch))
			{
				return true;
			}
		}
		return false;
	}

	/** A file inside the server's home (no escape through "..") */
	public static boolean isValidFilePath(File file)
	{
		try
		{
			String root = new File(getRootDir()).getCanonicalPath();
			String tmp = new File(System.getProperty("java.io.tmpdir")).getCanonicalPath();
			String path = file.getCanonicalPath();
			return path.startsWith(root + File.separator) || path.startsWith(tmp + File.separator);
		}
		catch (IOException ex)
		{
			return false;
		}
	}

	/** Rows of a CSV file, each a String[] of its fields (quoted fields may hold commas and ""). */
	public static List readCSVFile(BufferedReader reader, File file) throws IOException
	{
		List rows = new ArrayList();
		String line;
		while ((line = reader.readLine()) != null)
		{
			if (line.trim().length() == 0)
			{
				continue;
			}
			List<String> fields = new ArrayList<String>();
			StringBuilder field = new StringBuilder();
			boolean quoted = false;
			for (int i = 0; i < line.length(); i++)
			{
				char ch = line.charAt(i);
				if (quoted)
				{
					if (ch == '"' && i + 1 < line.length() && line.charAt(i + 1) == '"')
					{
						field.append('"');
						i++;
					}
					else if (ch == '"')
					{
						quoted = false;
					}
					else
					{
						field.append(ch);
					}
				}
				else if (ch == '"')
				{
					quoted = true;
				}
				else if (ch == ',')
				{
					fields.add(field.toString());
					field.setLength(0);
				}
				else
				{
					field.append(ch);
				}
			}
			fields.add(field.toString());
			rows.add(fields.toArray(new String[0]));
		}
		return rows;
	}

	/**
	 * Time of the next run of the named schedule (Schedule row of that SCHEDULE_NAME, its Periodic
	 * row: START_DATE and a TIME_PERIOD in minutes), as text; "-" when it has none.
	 */
	public static String getNextScanTime(String schedulerName)
	{
		try
		{
			DataObject schedule = DataAccess.get("Schedule", new Criteria(Column.getColumn("Schedule", "SCHEDULE_NAME"), schedulerName, 0));
			Row scheduleRow = schedule.getRow("Schedule");
			if (scheduleRow == null)
			{
				return "-";
			}
			DataObject periodic = DataAccess.get("Periodic", new Criteria(Column.getColumn("Periodic", "SCHEDULE_ID"), scheduleRow.get("SCHEDULE_ID"), 0));
			Row periodicRow = periodic.getRow("Periodic");
			if (periodicRow == null || periodicRow.get("TIME_PERIOD") == null || periodicRow.get("START_DATE") == null)
			{
				return "-";
			}
			long period = Long.parseLong(String.valueOf(periodicRow.get("TIME_PERIOD"))) * 60000L;
			long next = Long.parseLong(String.valueOf(periodicRow.get("START_DATE")));
			long now = System.currentTimeMillis();
			if (period > 0 && next <= now)
			{
				next += ((now - next) / period + 1) * period;
			}
			return formatDateLocal(new Date(next), "d MMM yyyy hh:mm:ss a");
		}
		catch (Exception ex)
		{
			LOGGER.log(Level.WARNING, "getNextScanTime " + schedulerName, ex);
			return "-";
		}
	}

	/**
	 * What is known of the host: "dns" (its name from a reverse look-up) and, when it answers SNMP
	 * with the default settings (first community, port, timeout, retries of GENERAL_SETTINGS),
	 * "sysName", "sysDescr" and "sysLocation".
	 */
	public Hashtable getSNMPSystemDetails(String ipAddress)
	{
		Hashtable details = new Hashtable();
		try
		{
			details.put("dns", java.net.InetAddress.getByName(ipAddress).getCanonicalHostName());
		}
		catch (IOException ex)
		{
			details.put("dns", ipAddress);
		}
		com.adventnet.netutils.fw.GeneralSettings settings = (com.adventnet.netutils.fw.GeneralSettings) DataPersister.getInstance().getHistoryObject(getDefaultAdminUser(), "GENERAL_SETTINGS");
		if (settings != null)
		{
			Hashtable snmp = SnmpUtilities.getInstance().getGroupSnmpData(ipAddress, settings.getDefaultSNMPCommunity(), settings.getSNMPPort(), settings.getSNMPRetries(), settings.getSNMPTimeout(), "SystemData", null);
			for (Object key : snmp.keySet())
			{
				Object value = snmp.get(key);
				if (value != null && !"".equals(value))
				{
					details.put(key, value);
				}
			}
		}
		return details;
	}
}
