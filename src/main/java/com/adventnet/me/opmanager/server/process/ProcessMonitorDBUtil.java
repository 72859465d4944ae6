package com.adventnet.me.opmanager.server.process;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.me.opmanager.server.MonitoringLogger;
import com.adventnet.me.opmanager.server.dynamictables.DynamicTableHandler;
import com.adventnet.me.opmanager.server.reports.ReportParams;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;

/**
 * Database side of the process monitors: a monitor (ProcessDetails) with its last status
 * (ProcessStatus) and its CPU, memory and instance-count thresholds, all keyed by the monitor id.
 */
public class ProcessMonitorDBUtil
{
	private static final String[] DETAIL_TABLES = {"ProcessDetails", "ProcessStatus", "ProcessCPUThreshold", "ProcessMEMThreshold", "ProcessInstanceCountThreshold"};//No I18N

	private static final long ONE_DAY = 24L * 60 * 60 * 1000;

	private static ProcessMonitorDBUtil instance = null;

	private ProcessMonitorDBUtil()
	{
	}

	public static synchronized ProcessMonitorDBUtil getInstance()
	{
		if (instance == null)
		{
			instance = new ProcessMonitorDBUtil();
		}
		return instance;
	}

	/** The table of the family (as ProcessStatistics) the process data is now written to. */
	public String getCurrentTable(String lookupTableName)
	{
		return DynamicTableHandler.getInstance().getCurrentTable(lookupTableName);
	}

	/**
	 * The process statistics tables that hold the period, newest first: the daily family
	 * (ProcessStatisticsDaily) beyond 30 days unless a time window needs the hours, the hourly one
	 * beyond a day or when raw samples are not allowed, else the raw ProcessStatistics tables.
	 */
	public List<String> selectLastingTableForReports(long startTime, long endTime, boolean timeWindow, boolean rawAllowed)
	{
		long span = endTime - startTime;
		String family = "ProcessStatistics";//No I18N
		if (span > 30 * ONE_DAY && !timeWindow)
		{
			family = "ProcessStatisticsDaily";//No I18N
		}
		else if (span > ONE_DAY || !rawAllowed)
		{
			family = "ProcessStatisticsHourly";//No I18N
		}
		return new ArrayList<String>(DynamicTableHandler.getInstance().getTables(family, startTime, endTime));
	}

	/**
	 * The process statistics tables of the report builder: raw samples only when the server
	 * allows raw data in reports (getRawData) and the report is a table, not a graph.
	 */
	public List<String> selectLastingTableForReportBuilder(long startTime, long endTime, boolean getRawData, boolean isGraphView)
	{
		return selectLastingTableForReports(startTime, endTime, false, getRawData && !isGraphView);
	}

	/** Adds the tables of the family (as ProcessStatisticsHourly) that hold the period to the list, newest first. */
	public void getTables(String lookupTableName, List<String> tables, long startTime, long endTime)
	{
		for (Object table : DynamicTableHandler.getInstance().getTables(lookupTableName, startTime, endTime))
		{
			tables.add(String.valueOf(table));
		}
	}

	/**
	 * The process monitors (ProcessDetails) of those display names on the devices of those ids,
	 * with the ManagedObject row of each device.
	 */
	public DataObject getProcessMonitorsDO(String[] monitorDisplayNames, String[] deviceMoIds, ReportParams params) throws DataAccessException
	{
		Long[] moIds = new Long[deviceMoIds.length];
		for (int i = 0; i < deviceMoIds.length; i++)
		{
			moIds[i] = Long.valueOf(deviceMoIds[i].trim());
		}
		SelectQuery query = new SelectQueryImpl(new Table("ProcessDetails"));//No I18N
		query.addJoin(new Join("ProcessDetails", "ManagedObject", new String[] {"RESOURCEID"}, new String[] {"MOID"}, Join.INNER_JOIN));//No I18N
		query.addSelectColumn(new Column("ProcessDetails", "*"));//No I18N
		query.addSelectColumn(new Column("ManagedObject", "*"));//No I18N
		query.setCriteria(new Criteria(new Column("ProcessDetails", "DISPLAYNAME"), monitorDisplayNames, QueryConstants.IN).and(new Criteria(new Column("ManagedObject", "MOID"), moIds, QueryConstants.IN)));//No I18N
		return DataAccess.get(query);
	}

	/** The samples of those monitors in the statistics table within the period. */
	public DataObject getProcessStaticsticsDataDO(String tableName, Long[] processIds, long startTime, long endTime) throws DataAccessException
	{
		Criteria c = new Criteria(new Column(tableName, "ID"), processIds, QueryConstants.IN)//No I18N
				.and(new Criteria(new Column(tableName, "COLLECTIONTIME"), new Timestamp(startTime), QueryConstants.GREATER_EQUAL))//No I18N
				.and(new Criteria(new Column(tableName, "COLLECTIONTIME"), new Timestamp(endTime), QueryConstants.LESS_EQUAL));//No I18N
		return DataAccess.get(tableName, c);
	}

	/** The rows of the monitor in ProcessDetails, ProcessStatus and its threshold tables (those it has). */
	public DataObject getProcessDetails(long id) throws DataAccessException
	{
		DataObject details = DataAccess.constructDataObject();
		for (String table : DETAIL_TABLES)
		{
			details.merge(DataAccess.get(table, new Criteria(new Column(table, "ID"), id, QueryConstants.EQUAL)));//No I18N
		}
		return details;
	}

	/**
	 * Stores the monitor's last status, states and consecutive failure counts. The row is
	 * marked for the central server when syncToCentral is set and this server is a probe.
	 */
	public void insertProcessStatus(long id, int status, int state, boolean cpuState, boolean memState, boolean icState, Timestamp ct, int cpuFailureCount, int memFailureCount, int icFailureCount, boolean syncToCentral) throws Exception
	{
		String update = "UPDATE ProcessStatus SET STATUS = ?, STATE = ?, CPUSTATE = ?, MEMSTATE = ?, ICSTATE = ?, COLLECTIONTIME = ?, CPUFAILURECOUNT = ?, MEMFAILURECOUNT = ?, ICFAILURECOUNT = ?, SYNCTOCENTRAL = ? WHERE ID = ?";//No I18N
		String insert = "INSERT INTO ProcessStatus (STATUS, STATE, CPUSTATE, MEMSTATE, ICSTATE, COLLECTIONTIME, CPUFAILURECOUNT, MEMFAILURECOUNT, ICFAILURECOUNT, SYNCTOCENTRAL, ID) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";//No I18N
		try (Connection con = RelationalAPI.getInstance().getConnection())
		{
			int n;
			try (PreparedStatement ps = con.prepareStatement(update))
			{
				setStatus(ps, id, status, state, cpuState, memState, icState, ct, cpuFailureCount, memFailureCount, icFailureCount, syncToCentral);
				n = ps.executeUpdate();
			}
			if (n == 0)
			{
				try (PreparedStatement ps = con.prepareStatement(insert))
				{
					setStatus(ps, id, status, state, cpuState, memState, icState, ct, cpuFailureCount, memFailureCount, icFailureCount, syncToCentral);
					ps.executeUpdate();
				}
			}
		}
		MonitoringLogger.printLog(4, "ProcessMonitorDBUtil.insertProcessStatus :: id " + id + " status " + status + " state " + state);//No I18N
	}

	private void setStatus(PreparedStatement ps, long id, int status, int state, boolean cpuState, boolean memState, boolean icState, Timestamp ct, int cpuFailureCount, int memFailureCount, int icFailureCount, boolean syncToCentral) throws Exception
	{
		ps.setInt(1, status);
		ps.setInt(2, state);
		ps.setBoolean(3, cpuState);
		ps.setBoolean(4, memState);
		ps.setBoolean(5, icState);
		ps.setTimestamp(6, ct);
		ps.setInt(7, cpuFailureCount);
		ps.setInt(8, memFailureCount);
		ps.setInt(9, icFailureCount);
		ps.setBoolean(10, syncToCentral && com.adventnet.nms.util.NmsUtil.isProbe);
		ps.setLong(11, id);
	}
}
