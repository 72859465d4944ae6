package com.adventnet.ncm.util;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ncm.client.credential.NCMCredentialUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Server-side helpers of the configuration-management module: closing JDBC resources, array and
 * list conversions, plain SQL to property lists, and look-ups of personality, protocol, CLI login
 * parameters and schedule details.
 */
public class NCMServerUtil
{
	private static final Logger LOGGER = Logger.getLogger(NCMServerUtil.class.getName());

	public static final String SERVER_HOME = System.getProperty("server.home", ".");

	private static final String[] ENABLE_KEYS = {"EnableUserNamePrompt", "EnableUserName", "EnablePasswordPrompt", "EnablePassword", "EnablePrompt", "EnablePasswordType"};

	public static void closeConnection(Connection conn)
	{
		if(conn != null)
		{
			try
			{
				conn.close();
			}
			catch(Exception e)
			{
				LOGGER.log(Level.FINE, "Exception while closing connection", e);
			}
		}
	}

	public static void closeDataSet(DataSet ds)
	{
		if(ds != null)
		{
			try
			{
				ds.close();
			}
			catch(Exception e)
			{
				LOGGER.log(Level.FINE, "Exception while closing data set", e);
			}
		}
	}

	public static void closeResultSet(ResultSet rs)
	{
		if(rs != null)
		{
			try
			{
				rs.close();
			}
			catch(Exception e)
			{
				LOGGER.log(Level.FINE, "Exception while closing result set", e);
			}
		}
	}

	public static void closeStatement(Statement st)
	{
		if(st != null)
		{
			try
			{
				st.close();
			}
			catch(Exception e)
			{
				LOGGER.log(Level.FINE, "Exception while closing statement", e);
			}
		}
	}

	/**
	 * Joins the elements with commas, e.g. {1, 2} gives "1,2"; null or empty gives "".
	 */
	public static String ObjectArrayToString(Object[] arrObj)
	{
		StringBuilder sb = new StringBuilder();
		if(arrObj != null)
		{
			for(Object obj : arrObj)
			{
				if(sb.length() > 0)
				{
					sb.append(",");
				}
				sb.append(obj);
			}
		}
		return sb.toString();
	}

	/**
	 * Quotes each comma-separated value for an SQL IN list: "1,2" gives "'1','2'". Quotes inside
	 * a value are doubled.
	 */
	public static String addColumnWithSingleQuotes(String values)
	{
		if(values == null || values.trim().isEmpty())
		{
			return "''";
		}
		StringBuilder sb = new StringBuilder();
		for(String value : values.split(","))
		{
			if(sb.length() > 0)
			{
				sb.append(",");
			}
			sb.append("'").append(value.trim().replace("'", "''")).append("'");
		}
		return sb.toString();
	}

	public static Long[] convertToLongArray(Collection values)
	{
		if(values == null)
		{
			return new Long[0];
		}
		Long[] result = new Long[values.size()];
		int i = 0;
		for(Object value : values)
		{
			result[i++] = value instanceof Long ? (Long) value : Long.valueOf(String.valueOf(value).trim());
		}
		return result;
	}

	public static List<Long> getAsList(String[] values)
	{
		List<Long> list = new ArrayList<>();
		if(values != null)
		{
			for(String value : values)
			{
				if(value != null && !value.trim().isEmpty())
				{
					list.add(Long.valueOf(value.trim()));
				}
			}
		}
		return list;
	}

	/**
	 * Runs the SQL and returns one Properties per row, keyed by column label; null values are left
	 * out (Properties holds no nulls).
	 */
	public static List<Properties> getListFromExecutedQuery(String sql) throws Exception
	{
		return getListFromExecutedQuery(sql, null, null);
	}

	/**
	 * As above; when keys are given, they name the columns in order instead of the labels. A
	 * non-null defaultValue stands in for null column values.
	 */
	public static List<Properties> getListFromExecutedQuery(String sql, String[] keys, String defaultValue) throws Exception
	{
		List<Properties> list = new ArrayList<>();
		Connection conn = null;
		Statement st = null;
		ResultSet rs = null;
		try
		{
			conn = RelationalAPI.getInstance().getConnection();
			st = conn.createStatement();
			rs = st.executeQuery(sql);
			ResultSetMetaData meta = rs.getMetaData();
			int count = meta.getColumnCount();
			while(rs.next())
			{
				Properties prop = new Properties();
				for(int i = 1; i <= count; i++)
				{
					String key = keys != null && keys.length >= i ? keys[i - 1] : meta.getColumnLabel(i);
					Object value = rs.getObject(i);
					if(value == null)
					{
						value = defaultValue;
					}
					if(value != null)
					{
						prop.put(key, value);
					}
				}
				list.add(prop);
			}
		}
		finally
		{
			closeResultSet(rs);
			closeStatement(st);
			closeConnection(conn);
		}
		return list;
	}

	/**
	 * The level of the module's logger ("INFO" unless it is set otherwise).
	 */
	public static String getLogLevel()
	{
		Logger logger = Logger.getLogger("com.adventnet.ncm");
		Level level = logger.getLevel();
		return level == null ? "INFO" : level.getName();
	}

	/**
	 * The personality name of the device (NCMDevicePersonality joined to NCMPersonality), or null.
	 */
	public static String getPersonality(Long resourceId)
	{
		try
		{
			SelectQuery sq = new SelectQueryImpl(new Table("NCMDevicePersonality"));
			sq.addSelectColumn(new Column("NCMDevicePersonality", "*"));
			sq.addSelectColumn(new Column("NCMPersonality", "*"));
			sq.addJoin(new Join("NCMDevicePersonality", "NCMPersonality", new String[]{"PERSONALITYID"}, new String[]{"PERSONALITYID"}, 2));
			sq.setCriteria(new Criteria(new Column("NCMDevicePersonality", "RESOURCEID"), resourceId, QueryConstants.EQUAL));
			DataObject dobj = NCMLookupUtil.getInstance().getPersistence().get(sq);
			if(!dobj.isEmpty() && dobj.containsTable("NCMPersonality"))
			{
				return (String) dobj.getFirstValue("NCMPersonality", "PERSONALITYNAME");
			}
		}
		catch(Exception e)
		{
			LOGGER.log(Level.SEVERE, "Exception while fetching personality of resource " + resourceId, e);
		}
		return null;
	}

	/**
	 * The id of the personality with the given name or display name, or null.
	 */
	public static Long getPersonalityID(String personality)
	{
		try
		{
			Criteria cri = new Criteria(new Column("NCMPersonality", "PERSONALITYNAME"), personality, QueryConstants.EQUAL);
			cri = cri.or(new Column("NCMPersonality", "DISPLAYNAME"), personality, QueryConstants.EQUAL);
			DataObject dobj = DataAccess.get("NCMPersonality", cri);
			if(!dobj.isEmpty())
			{
				return (Long) dobj.getFirstValue("NCMPersonality", "PERSONALITYID");
			}
		}
		catch(Exception e)
		{
			LOGGER.log(Level.SEVERE, "Exception while fetching personality id of " + personality, e);
		}
		return null;
	}

	/**
	 * The management protocol of the device (TELNET, SSH, SNMP, ...), or null.
	 */
	public static String getMgmtProtocolName(Long resourceId) throws Exception
	{
		SelectQuery sq = new SelectQueryImpl(new Table("NCMResourcesProtocol"));
		sq.addSelectColumn(new Column("NCMResourcesProtocol", "*"));
		sq.addSelectColumn(new Column("NCMProtocolCombination", "*"));
		sq.addSelectColumn(new Column("NCMProtocol", "*"));
		sq.addJoin(new Join("NCMResourcesProtocol", "NCMProtocolCombination", new String[]{"DEVICEPROTOCOLID"}, new String[]{"DEVICEPROTOCOLID"}, Join.INNER_JOIN));
		sq.addJoin(new Join("NCMProtocolCombination", "NCMProtocol", new String[]{"MANAGEMENTPROTOCOLID"}, new String[]{"PROTOCOLID"}, Join.INNER_JOIN));
		sq.setCriteria(new Criteria(new Column("NCMResourcesProtocol", "RESOURCEID"), resourceId, QueryConstants.EQUAL));
		DataObject dobj = DataAccess.get(sq);
		return dobj.containsTable("NCMProtocol") ? (String) dobj.getFirstValue("NCMProtocol", "PROTOCOLNAME") : null;
	}

	/**
	 * The id of the protocol (TELNET, SSH, SNMP, TFTP, ...) in NCMProtocol, or null.
	 */
	public static Long getProtocolId(String protocolName)
	{
		try
		{
			DataObject dobj = DataAccess.get("NCMProtocol", new Criteria(new Column("NCMProtocol", "PROTOCOLNAME"), protocolName, QueryConstants.EQUAL, false));
			if(!dobj.isEmpty())
			{
				return (Long) dobj.getFirstValue("NCMProtocol", "PROTOCOLID");
			}
		}
		catch(Exception e)
		{
			LOGGER.log(Level.SEVERE, "Exception while fetching protocol id of " + protocolName, e);
		}
		return null;
	}

	/**
	 * The CLI login parameters of the device (ENABLECOMMAND, COMMANDSUFFIX, LOGINPREFIXCOMMAND);
	 * an empty row when none are stored.
	 */
	public static Row getCLILoginParams(Long resourceId) throws Exception
	{
		DataObject dobj = DataAccess.get("NCMCLILoginParams", new Criteria(new Column("NCMCLILoginParams", "RESOURCEID"), resourceId, QueryConstants.EQUAL));
		if(!dobj.isEmpty())
		{
			return dobj.getFirstRow("NCMCLILoginParams");
		}
		Row row = new Row("NCMCLILoginParams");
		row.set("RESOURCEID", resourceId);
		return row;
	}

	/**
	 * The enable-mode credentials of the device for the management protocol, keyed
	 * "<PROTOCOL>_EnableUserName" and so on.
	 */
	public static HashMap getCLIEnableLoginParams(Long resourceId, String mgmtProtocol) throws Exception
	{
		String[] keys = new String[ENABLE_KEYS.length];
		for(int i = 0; i < keys.length; i++)
		{
			keys[i] = mgmtProtocol + "_" + ENABLE_KEYS[i];
		}
		return NCMCredentialUtil.getInstance().getNewCredentialValues(resourceId, getProtocolId(mgmtProtocol), keys);
	}

	/**
	 * The user-defined custom column names (NCMCustomColumnDetails).
	 */
	public static DataObject getCustomColumnDetails() throws Exception
	{
		SelectQuery sq = new SelectQueryImpl(new Table("NCMCustomColumnDetails"));
		sq.addSelectColumn(new Column("NCMCustomColumnDetails", "*"));
		return NCMLookupUtil.getInstance().getPersistence().get(sq);
	}

	private static Row getNCMScheduleRow(Object scheduleId) throws Exception
	{
		DataObject dobj = DataAccess.get("NCMSchedule", new Criteria(new Column("NCMSchedule", "SCHEDULE_ID"), scheduleId, QueryConstants.EQUAL));
		return dobj.isEmpty() ? null : dobj.getFirstRow("NCMSchedule");
	}

	/**
	 * The login id of the user who created the schedule, or null.
	 */
	public static Long getScheduleCreatedLoginID(Long scheduleId) throws Exception
	{
		Row row = getNCMScheduleRow(scheduleId);
		return row == null ? null : (Long) row.get("LOGIN_ID");
	}

	/**
	 * The login name of the user who created the schedule, or null.
	 */
	public static String getScheduleCreatedLoginName(Object scheduleId) throws Exception
	{
		Row row = getNCMScheduleRow(scheduleId);
		if(row == null || row.get("LOGIN_ID") == null)
		{
			return null;
		}
		return NCMUserMgmtUtil.getInstance().getLoginName((Long) row.get("LOGIN_ID"));
	}

	public static String getScheduleName(Object scheduleId) throws Exception
	{
		DataObject dobj = DataAccess.get("Schedule", new Criteria(new Column("Schedule", "SCHEDULE_ID"), scheduleId, QueryConstants.EQUAL));
		return dobj.isEmpty() ? null : (String) dobj.getFirstValue("Schedule", "SCHEDULE_NAME");
	}

	/**
	 * The name the schedule's report mails go out under: the schedule name.
	 */
	public static String getScheduleReportName(Object scheduleId) throws Exception
	{
		return getScheduleName(scheduleId);
	}

	/**
	 * True when the schedule's mail notification is switched off (NCMSchedule.SKIP_MAIL).
	 */
	public static boolean getScheduleReportNotifType(Object scheduleId) throws Exception
	{
		Row row = getNCMScheduleRow(scheduleId);
		return row != null && Boolean.TRUE.equals(row.get("SKIP_MAIL"));
	}

	/**
	 * The rows of the query as a table model (columns in the order of the query's select
	 * columns); the view name only names the model in the log.
	 */
	public static com.adventnet.model.table.CVTableModel getCVModelUsingSQ(String viewName, SelectQuery sq) throws Exception
	{
		List<String> names = new ArrayList<>();
		List<Object[]> rows = new ArrayList<>();
		Connection conn = null;
		DataSet ds = null;
		try
		{
			conn = RelationalAPI.getInstance().getConnection();
			ds = RelationalAPI.getInstance().executeQuery(sq, conn);
			int count = ds.getColumnCount();
			for(int i = 1; i <= count; i++)
			{
				names.add(ds.getColumnName(i));
			}
			while(ds.next())
			{
				Object[] row = new Object[count];
				for(int i = 0; i < count; i++)
				{
					Object value = ds.getValue(i + 1);
					row[i] = value instanceof byte[] ? new java.io.ByteArrayInputStream((byte[]) value) : value;
				}
				rows.add(row);
			}
		}
		finally
		{
			closeDataSet(ds);
			closeConnection(conn);
		}
		LOGGER.log(Level.FINEST, "{0}: {1} rows", new Object[]{viewName, rows.size()});
		return new com.adventnet.model.table.CVTableModel(names, rows);
	}
}
