package com.adventnet.netflow.flow.util;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.nms.util.NmsUtil;
import com.me.opmanager.server.license.LicenseFrameWorkAPI;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Hashtable;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * State and settings of the flow module that its reports, schedulers and handlers share:
 * database kind, units, report settings, router lookups, and reads of the flow module's
 * property tables (NetFlow_Properties, System_Properties).
 */
public class NetFlowUtil
{
	private static final Logger LOGGER = Logger.getLogger(NetFlowUtil.class.getName());

	/** The database kind: 0 is PostgreSQL, 1 is SQL Server. */
	public static int dbType = "mssql".equalsIgnoreCase(System.getProperty("dbType")) ? 1 : 0;
	public static String dbName = (dbType == 1) ? "mssql" : "postgres";

	/** Query hints of SQL Server; nothing on PostgreSQL. */
	public static String highPriority = (dbType == 1) ? "top 100 percent" : "";
	public static String sqlCache = "";

	public static String Localevalue = System.getProperty("user.language", "en");

	/** Whether volumes are counted in units of 1024 (KiB, MiB, GiB) rather than 1000. */
	public static boolean volCalcWith1024 = Boolean.getBoolean("nfa.volCalcWith1024");
	public static long kilo = volCalcWith1024 ? 1024L : 1000L;
	public static long mega = kilo * kilo;
	public static long giga = mega * kilo;

	/** A divisor and unit the user chose for volume and speed graphs; 1 and null when none. */
	public static long divValueForVolume = 1;
	public static long divValueForSpeed = 1;
	public static String userDefinedUnitForVolume = null;
	public static String userDefinedUnitForSpeed = null;

	/** Whether the low-disk-space mail has been sent (and not yet cleared by more space). */
	public static boolean mailsentFlag = false;

	/** Router IP to router id, and back. */
	public static Hashtable ipVsId = new Hashtable();
	private static Hashtable idVsIp = new Hashtable();
	/** DSCP code point (and its binary form) to DSCP group name. */
	public static Hashtable dscpMapHash = new Hashtable();
	/** Bill plan id to whether its custom bill is being generated. */
	public static Hashtable customBillStatus = new Hashtable();
	/** Router IPs that export Medianet and ASA (NSEL) flows. */
	public static Hashtable medianetHash = new Hashtable();
	public static Hashtable asaHash = new Hashtable();
	private static Vector bussList = new Vector();
	private static Hashtable ipv6Routers = new Hashtable();
	private static Hashtable multicastRouters = new Hashtable();

	/** Scheduled report settings (NetFlow schedule report settings table). */
	public static long ipaddDns = 0;
	public static long speedUtil = 0;
	public static long zipPdf = 0;
	public static long pdfCount = -1;
	public static long qosOption = 0;
	public static long schMaxRow = 10;
	public static String schIPType = null;
	/** How many scheduled reports of each kind are kept. */
	public static long retainDailySch = 0;
	public static long retainWeeklySch = 0;
	public static long retainMonthlySch = 0;
	public static long retainHourlySch = 0;

	/** Switch ports counted so far towards the port licence. */
	public static long spmCumulativeCount = 0;

	public static String NETFLOW_LISTENER_PORT = System.getProperty("netflow.listener.port", "9996");

	public boolean radiusUserEnabled = false;

	/** The licence module id of the flow analysis add-on. */
	private static final int NFA_MODULE_ID = 10;

	private static NetFlowUtil instance = null;
	private final long serverStartTime = System.currentTimeMillis();
	private long lastIDGenID = -1;
	private long lastIPGroupID = -1;

	private NetFlowUtil()
	{
	}

	public static synchronized NetFlowUtil getInstance()
	{
		if (instance == null)
		{
			instance = new NetFlowUtil();
		}
		return instance;
	}

	public static Hashtable getIDVSIP()
	{
		return idVsIp;
	}

	public static void addBussList(Long bussID)
	{
		if (!bussList.contains(bussID))
		{
			bussList.add(bussID);
		}
	}

	public static void setSchReportSettings(long dns, long gOption, long attachType, long isTos, long pdfCnt, long rowCount, String ipType)
	{
		ipaddDns = dns;
		speedUtil = gOption;
		zipPdf = attachType;
		qosOption = isTos;
		pdfCount = pdfCnt;
		schMaxRow = rowCount;
		schIPType = ipType;
	}

	public static void setSchStorateSettings(long daily, long weekly, long monthly, long hourly)
	{
		retainDailySch = daily;
		retainWeeklySch = weekly;
		retainMonthlySch = monthly;
		retainHourlySch = hourly;
	}

	/** Free bytes on the disk that holds the given directory, or -1 if it can't be read. */
	public static long getFreeSpace(String dir)
	{
		if (dir == null)
		{
			return -1;
		}
		File f = new File(dir);
		return f.exists() ? f.getUsableSpace() : -1;
	}

	/** Total bytes of the disk that holds the database data (db.data, else server.home), or -1. */
	public static long getTotalDiskSpace()
	{
		String dir = System.getProperty("db.data", System.getProperty("server.home", "."));
		File f = new File(dir);
		return f.exists() ? f.getTotalSpace() : -1;
	}

	/** Whether the raw flow meta table holds rows yet (the collector has created flow tables). */
	public static boolean isMetaTablePopulated()
	{
		try (Connection con = RelationalAPI.getInstance().getConnection();
			Statement st = con.createStatement();
			ResultSet rs = st.executeQuery("select count(*) from RawMetaTable"))
		{
			return rs.next() && rs.getLong(1) > 0;
		}
		catch (Exception e)
		{
			LOGGER.log(Level.FINE, "RawMetaTable not readable", e);
			return false;
		}
	}

	public long getServerStartTime()
	{
		return serverStartTime;
	}

	/** Hours after which raw flow tables are dropped (NetFlow_Properties.RAW_CLEANUP_HOURS). */
	public long getRawCleanUPHours()
	{
		String v = readSingle("select RAW_CLEANUP_HOURS from NetFlow_Properties", null);
		return (v == null) ? 24 : Long.parseLong(v.trim());
	}

	/** The value of a parameter of System_Properties, or null. */
	public String getSystemProp(String param)
	{
		return readSingle("select PARAMVALUE from System_Properties where PARAMETER=?", param);
	}

	public boolean isIPV6Routers(String rIP)
	{
		return ipv6Routers.containsKey(rIP);
	}

	public boolean isMulticastRouters(String rIP)
	{
		return multicastRouters.containsKey(rIP);
	}

	/** The next id of the IDGen table. */
	public synchronized long getNewIDGenID()
	{
		lastIDGenID = nextId(lastIDGenID, "select max(UNQ_ID) from IDGen");
		return lastIDGenID;
	}

	/** The next id for an IP group (business view) row of IDGen. */
	public synchronized long getNewIPGroupID()
	{
		lastIPGroupID = nextId(Math.max(lastIPGroupID, lastIDGenID), "select max(UNQ_ID) from IDGen");
		lastIDGenID = Math.max(lastIDGenID, lastIPGroupID);
		return lastIPGroupID;
	}

	private long nextId(long last, String maxQuery)
	{
		String max = readSingle(maxQuery, null);
		long dbMax = (max == null) ? 0 : Long.parseLong(max.trim());
		return Math.max(last, dbMax) + 1;
	}

	private String readSingle(String sql, String param)
	{
		try (Connection con = RelationalAPI.getInstance().getConnection();
			PreparedStatement ps = con.prepareStatement(sql))
		{
			if (param != null)
			{
				ps.setString(1, param);
			}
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
			LOGGER.log(Level.WARNING, "could not read: " + sql, e);
		}
		return null;
	}

	/**
	 * Whether flow analysis runs on this server: the flow analysis product itself, or the flow
	 * analysis add-on that the licence allows.
	 */
	public boolean isNFAAvailable()
	{
		return NmsUtil.isNetFlow || NmsUtil.isNetFlowDE || LicenseFrameWorkAPI.getInstance().isAllowed(NFA_MODULE_ID);
	}

	/** The flow exporters by IP, with their interfaces by index, as the database holds them. */
	public Hashtable getRouterHash()
	{
		Hashtable hash = new Hashtable();
		try (Connection con = RelationalAPI.getInstance().getConnection();
			Statement st = con.createStatement();
			ResultSet rs = st.executeQuery("select NetFlow_Router.ROUTER_ID, NetFlow_Router.ROUTER_IP, NetFlow_Interface.INTERFACE_INDEX, NetFlow_Interface.INTERFACE_ID from NetFlow_Router left join NetFlow_Interface on NetFlow_Interface.ROUTER_ID = NetFlow_Router.ROUTER_ID"))
		{
			while (rs.next())
			{
				long rID = rs.getLong(1);
				String rIP = rs.getString(2);
				Router r = (Router) hash.get(rIP);
				if (r == null)
				{
					r = new Router(rID, rIP);
					hash.put(rIP, r);
					ipVsId.put(rIP, Long.valueOf(rID));
					idVsIp.put(Long.valueOf(rID), rIP);
				}
				long ifID = rs.getLong(4);
				if (!rs.wasNull())
				{
					r.ifHash.put(Long.valueOf(rs.getLong(3)), Long.valueOf(ifID));
				}
			}
		}
		catch (Exception e)
		{
			LOGGER.log(Level.WARNING, "could not read the flow exporters", e);
		}
		return hash;
	}

	/**
	 * When flow data of an interface was last stored (ms): the end of the newest raw flow table of
	 * its exporter (RawMetaTable), or the start of the table still being written; 0 when none.
	 */
	public long getInterfaceLastContactTime(long interfaceID)
	{
		try (Connection con = RelationalAPI.getInstance().getConnection();
			PreparedStatement ps = con.prepareStatement("select max(case when END_INDEX = -1 then START_INDEX else END_INDEX end) from RawMetaTable where DEVICE_ID = (select ROUTER_ID from NetFlow_Interface where INTERFACE_ID = ?)"))
		{
			ps.setLong(1, interfaceID);
			try (ResultSet rs = ps.executeQuery())
			{
				return rs.next() ? rs.getLong(1) : 0L;
			}
		}
		catch (Exception e)
		{
			LOGGER.log(Level.WARNING, "could not read the last flow time of interface " + interfaceID, e);
			return 0L;
		}
	}
}
