package com.adventnet.netutils.fw.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import com.adventnet.netutils.fw.threadpool.ThreadPool;
import com.adventnet.snmp.beans.SnmpTarget;
import com.adventnet.snmp.mibs.MibNode;
import com.adventnet.snmp.mibs.MibOperations;

import javax.swing.table.DefaultTableModel;

/**
 * Reads named SNMP groups (conf/netutils/SnmpGroups.properties) from a device: the MIB objects of
 * the group by their names, each scalar as its text (empty when the agent has none) and each
 * table as a Vector of rows, a row being the Vector of its column values.
 */
public class SnmpUtilities
{
	private static final Logger LOGGER = Logger.getLogger(SnmpUtilities.class.getName());
	private static final String GROUPS = "/conf/netutils/SnmpGroups.properties";

	private static final SnmpUtilities INSTANCE = new SnmpUtilities();

	private static Properties groups;

	public static SnmpUtilities getInstance()
	{
		return INSTANCE;
	}

	private static synchronized Properties getGroups()
	{
		if (groups == null)
		{
			Properties props = new Properties();
			try (InputStream in = SnmpUtilities.class.getResourceAsStream(GROUPS))
			{
				if (in != null)
				{
					props.load(in);
				}
			}
			catch (IOException ex)
			{
				LOGGER.log(Level.WARNING, "SnmpUtilities: cannot read " + GROUPS, ex);
			}
			groups = props;
		}
		return groups;
	}

	/**
	 * The objects of the group read from the host with a v1 community; the pool of the caller's
	 * session is not needed for a single device.
	 */
	public Hashtable getGroupSnmpData(String host, String community, int port, int retries, int timeout, String group, ThreadPool pool)
	{
		Hashtable result = new Hashtable();
		String objects = getGroups().getProperty(group + ".objects");
		if (objects == null)
		{
			LOGGER.log(Level.WARNING, "SnmpUtilities: no SNMP group {0}", group);
			return result;
		}
		MibOperations mibOps = MibCollector.getInstance().getMibOperations();
		loadMibs(mibOps, getGroups().getProperty(group + ".mibs"));
		SnmpTarget target = NetUtilsSnmpTargetFactory.getInstance().getSnmpTarget();
		try
		{
			target.setTargetHost(host);
			target.setTargetPort(port);
			target.setCommunity(community);
			target.setRetries(retries);
			target.setTimeout(timeout);
			target.setSnmpVersion(SnmpTarget.SNMP_VERSION_1);
			for (StringTokenizer st = new StringTokenizer(objects); st.hasMoreTokens();)
			{
				String name = st.nextToken();
				MibNode node = mibOps.getMibNode(name);
				if (node != null && node.isTable())
				{
					result.put(name, readTable(target, mibOps, node));
				}
				else if (node == null && name.endsWith("Table"))
				{
					result.put(name, new Vector());
				}
				else
				{
					result.put(name, readScalar(target, node));
				}
			}
		}
		finally
		{
			NetUtilsSnmpTargetFactory.getInstance().returnSnmpTarget(target);
		}
		return result;
	}

	/**
	 * The objects of the group read with the credentials of a scan (v1/v2c community or the v3
	 * credentials: username, securityLevel, authProtocol, authPassword, privProtocol, privPassword,
	 * coname); each table comes as a TableModel whose column names are the MIB column names.
	 * The pool, the label and the two flags of the callers are not needed for a single device.
	 */
	public Map getGroupSnmpData(String host, String community, int port, int retries, int timeout, String group, ThreadPool pool, String label, boolean isDnsLookup, boolean asTableModel, Hashtable v3Credentials, int snmpVersion)
	{
		return getSnmpTableData(host, community, port, retries, timeout, group, label, isDnsLookup, asTableModel, v3Credentials, snmpVersion);
	}

	/** As getGroupSnmpData, the tables walked column by column. */
	public Map getSnmpTableData(String host, String community, int port, int retries, int timeout, String group, String label, boolean isDnsLookup, boolean asTableModel, Hashtable v3Credentials, int snmpVersion)
	{
		Hashtable result = new Hashtable();
		String objects = getGroups().getProperty(group + ".objects");
		if (objects == null)
		{
			LOGGER.log(Level.WARNING, "SnmpUtilities: no SNMP group {0}", group);
			return result;
		}
		MibOperations mibOps = MibCollector.getInstance().getMibOperations();
		loadMibs(mibOps, getGroups().getProperty(group + ".mibs"));
		SnmpTarget target = NetUtilsSnmpTargetFactory.getInstance().getSnmpTarget();
		try
		{
			target.setTargetHost(host);
			target.setTargetPort(port);
			target.setRetries(retries);
			target.setTimeout(timeout);
			setCredentials(target, community, v3Credentials, snmpVersion);
			for (StringTokenizer st = new StringTokenizer(objects); st.hasMoreTokens();)
			{
				String name = st.nextToken();
				MibNode node = mibOps.getMibNode(name);
				if (node != null && node.isTable())
				{
					result.put(name, toTableModel(mibOps, node, readTable(target, mibOps, node)));
				}
				else if (node == null && name.endsWith("Table"))
				{
					result.put(name, new DefaultTableModel());
				}
				else
				{
					result.put(name, readScalar(target, node));
				}
			}
		}
		finally
		{
			NetUtilsSnmpTargetFactory.getInstance().returnSnmpTarget(target);
		}
		return result;
	}

	/**
	 * The rows of a table of the group read with the caller's target: the property
	 * &lt;group&gt;.&lt;table&gt; names the MIB columns in the order the caller reads them; each row is the
	 * Vector of its column values.
	 */
	public Vector getGroupSnmpTableData(SnmpTarget target, String group, String table)
	{
		String columns = getGroups().getProperty(group + "." + table);
		if (columns == null)
		{
			LOGGER.log(Level.WARNING, "SnmpUtilities: no table {0} in SNMP group {1}", new Object[] {table, group});
			return new Vector();
		}
		MibOperations mibOps = MibCollector.getInstance().getMibOperations();
		loadMibs(mibOps, getGroups().getProperty(group + ".mibs"));
		StringTokenizer st = new StringTokenizer(columns);
		String[] oids = new String[st.countTokens()];
		for (int i = 0; st.hasMoreTokens(); i++)
		{
			String name = st.nextToken();
			MibNode column = mibOps.getMibNode(name);
			if (column == null)
			{
				LOGGER.log(Level.INFO, "SnmpUtilities: MIB object {0} of {1} unknown", new Object[] {name, group});
				return new Vector();
			}
			oids[i] = column.getNumberedOIDString();
		}
		return getTableVector(target, oids);
	}

	/** The rows of the columns (numbered OIDs) walked together; each row is the Vector of its values. */
	public Vector getTableVector(SnmpTarget target, String[] oids)
	{
		Vector rows = new Vector();
		target.setObjectIDList(oids);
		String[][] values = target.snmpGetAllList();
		if (values != null)
		{
			for (String[] row : values)
			{
				Vector cells = new Vector();
				for (String cell : row)
				{
					cells.add(cell == null ? "" : cell);
				}
				rows.add(cells);
			}
		}
		return rows;
	}

	private static void setCredentials(SnmpTarget target, String community, Hashtable v3, int snmpVersion)
	{
		if (snmpVersion == 3 && v3 != null)
		{
			target.setSnmpVersion(SnmpTarget.SNMP_VERSION_3);
			target.setPrincipal(String.valueOf(v3.get("username")));
			if (v3.get("authPassword") != null)
			{
				target.setAuthPassword(String.valueOf(v3.get("authPassword")));
			}
			if (v3.get("privPassword") != null)
			{
				target.setPrivPassword(String.valueOf(v3.get("privPassword")));
			}
			if (v3.get("authProtocol") != null && CommonUtil.isNumber("" + v3.get("authProtocol")))
			{
				target.setAuthProtocol(Integer.parseInt("" + v3.get("authProtocol")));
			}
			if (v3.get("privProtocol") != null && CommonUtil.isNumber("" + v3.get("privProtocol")))
			{
				target.setPrivProtocol(Integer.parseInt("" + v3.get("privProtocol")));
			}
			if (v3.get("securityLevel") != null && CommonUtil.isNumber("" + v3.get("securityLevel")))
			{
				target.setSecurityLevel(Byte.parseByte("" + v3.get("securityLevel")));
			}
			if (v3.get("coname") != null)
			{
				target.setContextName(String.valueOf(v3.get("coname")));
			}
			target.create_v3_tables();
			return;
		}
		target.setCommunity(community);
		target.setSnmpVersion(snmpVersion == 2 ? SnmpTarget.SNMP_VERSION_2C : SnmpTarget.SNMP_VERSION_1);
	}

	private static DefaultTableModel toTableModel(MibOperations mibOps, MibNode table, Vector rows)
	{
		Vector columns = new Vector(table.getTableItems());
		DefaultTableModel model = new DefaultTableModel(columns, 0);
		for (Object row : rows)
		{
			model.addRow((Vector) row);
		}
		return model;
	}

	private static void loadMibs(MibOperations mibOps, String mibs)
	{
		if (mibs == null)
		{
			return;
		}
		for (StringTokenizer st = new StringTokenizer(mibs); st.hasMoreTokens();)
		{
			String mib = st.nextToken();
			if (mibOps.getMibModule(mib) != null)
			{
				continue;
			}
			try
			{
				mibOps.loadMibModule(CommonUtil.getMibPath(mib));
			}
			catch (Exception ex)
			{
				LOGGER.log(Level.INFO, "SnmpUtilities: MIB {0} not loaded: {1}", new Object[] {mib, ex.getMessage()});
			}
		}
	}

	private static String readScalar(SnmpTarget target, MibNode node)
	{
		if (node == null)
		{
			return "";
		}
		target.setObjectID(node.getNumberedOIDString() + ".0");
		String value = target.snmpGet();
		return value == null ? "" : value;
	}

	private static Vector readTable(SnmpTarget target, MibOperations mibOps, MibNode table)
	{
		Vector rows = new Vector();
		Vector columns = table.getTableItems();
		String[] oids = new String[columns.size()];
		for (int i = 0; i < oids.length; i++)
		{
			MibNode column = mibOps.getMibNode((String) columns.get(i));
			oids[i] = column == null ? null : column.getNumberedOIDString();
		}
		target.setObjectIDList(oids);
		String[][] values = target.snmpGetAllList();
		if (values != null)
		{
			for (String[] row : values)
			{
				Vector cells = new Vector();
				for (String cell : row)
				{
					cells.add(cell == null ? "" : cell);
				}
				rows.add(cells);
			}
		}
		return rows;
	}
}
