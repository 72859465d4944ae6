/*
 * Collects database and system usage figures and writes them as CSV files under the
 * support-analysis logs folder. run works through a fixed sequence: active queries, then
 * data-collection rates (skipped when the server role is 1), then system CPU and memory samples,
 * then SQL Server CPU and memory samples when the database is not PostgreSQL. The SQL text is
 * chosen per database type from isPgsqlDB, which is fixed when the object is created. The 7-day
 * stats writers look up the statistics tables for the period, keep those that exist and match
 * statsRegex, union them into one query and pass it to the inherited executeQryAndWriteData. The
 * other reports go through writeToCSV.
 */
package com.adventnet.me.itom.framework.supportanalysis;

import java.io.File;
import java.io.FileWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ProcessUsageTask extends SupportAnalysisTasks implements Runnable {

	/**
	 * Read once per instance from HealthCheckUtil. Every later choice between PostgreSQL and SQL
	 * Server SQL depends on it, so a change of database type needs a new instance.
	 */
	private boolean isPgsqlDB = HealthCheckUtil.getInstance().getDBType().equals("PGSQL");
	/**
	 * Matches a statistics table name: 'statsdata', a month 1 to 12 (optional leading zero), an
	 * underscore, a day 1 to 31, an underscore and four digits. Callers lowercase the name first
	 * and use find(), so the pattern may sit anywhere in the name.
	 */
	private String statsRegex = "statsdata(0?[1-9]|1[012])\\_(0?[1-9]|[12][0-9]|3[01])\\_\\d{4}";
	private static final Logger LOGGER = HealthReportLogger.getInstance().getLogger();

	/**
	 * Writes the process usage reports to csv files
	 */
	public void run() {
		long st = System.currentTimeMillis();

		// All reports land in the supportAnalysis subfolder of LOGS_DIR. writeToCSV refuses any
		// path whose canonical form falls outside SupportAnalysisTool.root_Dir.
		String supportAnalysisFolderPath = SupportAnalysisTool.LOGS_DIR + "supportAnalysis" + File.separator;

		//ACTIVE RUNNING QUERIES
		writeToCSV(supportAnalysisFolderPath + "ActiveRunningQueries.csv", getActiveRunningQueries());
		LOGGER.log(Level.INFO, "SupportAnalysisTool :: writeToCSV > ActiveRunningQueries in milliseconds :: {0}", (System.currentTimeMillis() - st));

		//DATA COLLECTION RATE	
		int serverRole = SupportAnalysisTool.getInstance().getServerRole();
		// Data-collection rates are written for every server role except 1.
		if (serverRole != 1) {
			st = System.currentTimeMillis();
			writeToCSV(supportAnalysisFolderPath + "DataCollectionRate.csv", getDataCollectionStats());
			LOGGER.log(Level.INFO, "SupportAnalysisTool :: writeToCSV > DataCollectionRate in milliseconds :: {0}", (System.currentTimeMillis() - st));
		}

		//SYSTEM CPU Utilization		
		st = System.currentTimeMillis();
		// The three monitor names become the IN list on PolledData.NAME, so one file holds system,
		// PostgreSQL and Java rows, ordered by time.
		writeSystemPerfStatsFor7Days(supportAnalysisFolderPath + "SystemCpuUtilization.csv", new String[]{"SystemCpuUtilization", "PgsqlCpuUtilization", "JavaCpuUtilization"});
		LOGGER.log(Level.INFO, "SupportAnalysisTool :: writeToCSV > SystemCpuUtilization in milliseconds :: {0}", (System.currentTimeMillis() - st));

		//SYSTEM MEMORY Utilization
		st = System.currentTimeMillis();
		writeSystemPerfStatsFor7Days(supportAnalysisFolderPath + "SystemMemoryUtilization.csv", new String[]{"SystemMemoryUtilization", "PgsqlMemoryUtilization", "JavaMemoryUtilization"});
		LOGGER.log(Level.INFO, "SupportAnalysisTool :: writeToCSV > SystemMemoryUtilization in milliseconds :: {0}", (System.currentTimeMillis() - st));

		//MSSQL SERVER CPU
		if (!isPgsqlDB) {
			writeMSSQLSystemPerfStatsFor7Days(supportAnalysisFolderPath + "MSSQLServerCPUUtilization.csv", new String[]{"MSSQL_SERVER_CPU", "MSSQL_PROCESS_CPU"});
		}

		//MSSQL SERVER MEMORY
		if (!isPgsqlDB) {
			writeMSSQLSystemPerfStatsFor7Days(supportAnalysisFolderPath + "MSSQLServerMemoryUtilization.csv", new String[]{"MSSQL_SERVER_MEMORY", "MSSQL_PROCESS_MEMORY"});
		}
	}

	/**
	 * Gets list of active running queries
	 *
	 * @return list containing query details
	 */
	private List getActiveRunningQueries() {
		List toRet = new LinkedList();

		StringBuilder sb = new StringBuilder();
		// PostgreSQL reads active sessions from pg_stat_activity. Elapsed time is now minus
		// query_start as epoch seconds, negative values are clamped to 0, and the longest-running
		// query comes first.
		if (isPgsqlDB) {
			sb.append("select temp.StartTime, CASE WHEN temp.TotalElapsedTime_ms>0 THEN temp.TotalElapsedTime_ms ELSE 0 END AS TotalElapsedTime_ms,");
			sb.append("temp.Query from (select query_start as StartTime,extract('epoch' from (now()-query_start)) as TotalElapsedTime_ms,");
			sb.append("query as Query from pg_stat_activity where state = 'active' order by TotalElapsedTime_ms desc) as temp;");
		} else {
			// SQL Server divides total_elapsed_time by 1000. The statement offsets are byte
			// offsets into Unicode text, so they are halved and 1 is added for SUBSTRING's 1-based
			// start; a start offset of 20 becomes character 11. An end offset of -1 means the
			// statement runs to the end of the text, which is then measured with DATALENGTH.
			sb.append("SELECT r.start_time AS StartTime, r.total_elapsed_time/1000 AS TotalElapsedTime_ms");
			sb.append(",SUBSTRING(").append("t.[text], r.statement_start_offset / 2 + 1, ");
			sb.append("(CASE WHEN r.statement_end_offset = -1 THEN DATALENGTH (t.[text]) ");
			sb.append("ELSE r.statement_end_offset ").append("END - r.statement_start_offset ) / 2 + 1 ");
			sb.append(") AS [Query] ").append("FROM sys.dm_exec_requests r");
			sb.append(" CROSS APPLY ").append("sys.dm_exec_sql_text(r.sql_handle) AS t ");
			sb.append("CROSS APPLY ").append("sys.dm_exec_query_plan(r.plan_handle) AS p ");
			sb.append("where status = 'running'").append(" ORDER BY ").append("r.total_elapsed_time DESC;");
		}

		String qry = sb.toString();
		LOGGER.log(Level.INFO, "SupportAnalysisTool::  getActiveRunningQueries: query to execute : {0}", qry);

		ResultSet rs = null;
		PreparedStatement ps = null;
		Connection conn = null;
		try {
			conn = SupportAnalysisTool.getInstance().getConnection();

			ps = conn.prepareStatement(qry);
			rs = ps.executeQuery();

			// The first list entry is the row of column names, so writeToCSV emits it as the first
			// CSV line even when no query row follows.
			List header = new ArrayList();
			ResultSetMetaData metaData = rs.getMetaData();
			int cols = metaData.getColumnCount();
			for (int i = 1; i <= cols; i++) {
				//get column name
				header.add(metaData.getColumnName(i));
			}
			toRet.add(header);

			while (rs.next()) {
				List record = new ArrayList();
				// Column 3 is the query text in both branches, and rows whose text hits
				// isValidQuery's list are left out. A null text makes the matcher throw, which
				// ends the loop through the catch and returns the rows gathered so far.
				qry = rs.getString(3);
				if (isValidQuery(qry)) {
					for (int i = 1; i <= cols; i++) {
						record.add(rs.getString(i));
					}
					toRet.add(record);
				}
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception occurred", e);
		} finally {
			//closing all objects
			SupportAnalysisTool.getInstance().closeAllObjects(rs, ps, conn);
		}
		return toRet;
	}

	/**
	 * Gets data collection stats
	 *
	 * @return data collection stats
	 */
	private List getDataCollectionStats() {
		Map period = getTimePeriod_Last7Days();
		return getDataCollectionStats(period);
	}

	/**
	 * Gets list of values within last 7 days
	 *
	 * @return map containing start- and end-time
	 */
	private Map getTimePeriod_Last7Days() {
		// Runs from today at 23:59:59.000 back to 00:00 six days earlier, which is seven calendar
		// days. On the 15th of a month the window is the 9th 00:00:00 to the 15th 23:59:59. A day
		// below 1 rolls back into the previous month, because Calendar is lenient by default.
		Map toRet = new HashMap();
		//end of today
		Calendar end = Calendar.getInstance();
		end.set(Calendar.DATE, end.get(Calendar.DATE));
		end.set(Calendar.HOUR_OF_DAY, 23);
		end.set(Calendar.MINUTE, 59);
		end.set(Calendar.SECOND, 59);
		end.set(Calendar.MILLISECOND, 0);
		long endTime = end.getTimeInMillis();
		//start of the day 6 days before
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(endTime);
		cal.set(Calendar.DATE, cal.get(Calendar.DATE) - 6);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		long startTime = cal.getTimeInMillis();

		toRet.put("endTime", endTime);
		toRet.put("startTime", startTime);

		return toRet;
	}

	//to restrict certain queries
	private boolean isValidQuery(String qry) {
		// Each entry is quoted and matched case-insensitively anywhere in the text, which amounts
		// to a case-insensitive contains, and the first hit returns false. The single-backslash
		// entry rejects any text that holds a backslash.
		String[] invalidStrings = {"--", "**", "/*", "*/", "//", "\\", "!!", "show databases", "mysql.", "\\l", "\\g", "pg_", "waitfor", "information_schema.", "generate_series", "PQescape"};
		for (String checkString : invalidStrings) {
			if (java.util.regex.Pattern.compile(java.util.regex.Pattern.quote(checkString), java.util.regex.Pattern.CASE_INSENSITIVE).matcher(qry).find()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Gets data collection stats
	 *
	 * @param period start and end time
	 * @return data collection stats
	 */
	private List getDataCollectionStats(Map period) {
		StringBuilder sb = new StringBuilder();

		long startTime = 0;
		long endTime = 0;

		// With an empty map both bounds stay 0, so both timestamps are the epoch instant.
		if (!period.isEmpty()) {
			startTime = (Long) period.get("startTime");
			endTime = (Long) period.get("endTime");
		}

		Timestamp st = new Timestamp(startTime);
		Timestamp et = new Timestamp(endTime);
		// Timestamp.toString gives local time as yyyy-mm-dd hh:mm:ss.fffffffff, and the two values
		// are inlined as string literals for an inclusive COLLECTIONTIME range, newest rows first.
		// The result of the inherited getDataAsArrayOfArrays is returned unchanged.
		sb.append("select PROTOCOL,COLLECTIONTIME,EXPECTEDPOLLS,SUCCESSCOUNT,FAILURECOUNT,NOTPOLLEDCOUNT,ACTUALPOLLS from DataCollectionRate where ");
		sb.append("COLLECTIONTIME <='").append(et.toString()).append("' and COLLECTIONTIME >='").append(st.toString()).append("' order by COLLECTIONTIME DESC;");
		String qry = sb.toString();

		LOGGER.log(Level.INFO, "SupportAnalysisTool::  getDataCollectionStats: query to execute : {0}", qry);
		return getDataAsArrayOfArrays(qry);
	}

	/**
	 * Writes to csv file
	 *
	 * @param filePath path of file to be written
	 * @param data data to be written
	 */
	private void writeToCSV(String filePath, List data) {

		try {
			// Both paths are made canonical and given forward slashes, so the prefix test compares
			// like with like. A path outside root_Dir, or an error while resolving either path,
			// writes nothing.
			String filePathForValidation = (new File(filePath)).getCanonicalPath().replaceAll("\\\\", "/");
			String rootDir = (new File(SupportAnalysisTool.root_Dir)).getCanonicalPath().replaceAll("\\\\", "/");
			// ensure that file is present inside the root directory
			if (!filePathForValidation.startsWith(rootDir)) {
				LOGGER.log(Level.INFO, "ProcessUsageTask ::writeToCSV() directory validation failed :: {0}", filePathForValidation);
				return;
			}
		} catch (Exception e1) {
			LOGGER.log(Level.SEVERE, "Exception occurred", e1);
			return;
		}

		// FileWriter replaces any existing file. Fields holding a comma, quote or line break are
		// quoted, and a null field appears as "null".
		try (FileWriter fw = new FileWriter(new File(filePath))) {
			// Each element of data must itself be a List and becomes one CSV line, in list order.
			for (int i = 0; i < data.size(); i++) {
				List record = (List) data.get(i);

				StringBuilder sb = new StringBuilder();
				for (int j = 0; j < record.size(); j++) {
					String field = String.valueOf(record.get(j));
					if (field.contains(",") || field.contains("\"") || field.contains("\n") || field.contains("\r")) {
						field = "\"" + field.replace("\"", "\"\"") + "\"";
					}
					sb.append(field).append(",");
				}

				// Drops the comma after the last field. An empty record has no comma, so
				// lastIndexOf gives -1 and delete throws; the catch logs it, and the remaining
				// records are not written.
				int index = sb.lastIndexOf(",");
				sb.delete(index, index + 1).append("\n");

				fw.write(sb.toString());
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception occurred", e);
		}
	}

	/**
	 * Writes data to files related to system perf stats within 7 days
	 *
	 * @param filePath path of file to be written
	 * @param monitors array of monitor name
	 */
	private void writeSystemPerfStatsFor7Days(String filePath, String[] monitors) {
		StringBuilder sb = new StringBuilder();
		String condition = new String();

		// Builds a quoted, comma-separated IN list such as 'A','B','C'. The substring then trims
		// the final comma, so monitors must not be empty.
		for (String monitor : monitors) {
			condition += "'" + monitor + "',";
		}
		condition = condition.substring(0, condition.length() - 1);

		long startTime = 0;
		long endTime = 0;
		// getTimePeriod(7) spans nine calendar days, from 00:00 eight days back to 23:59:59 today.
		Map period = getTimePeriod(7);
		if (!period.isEmpty()) {
			startTime = (Long) period.get("startTime");
			endTime = (Long) period.get("endTime");
		}

		//get tables within given time frame
		List<String> tableList = SupportAnalysisTool.getInstance().getStatsDataTables("STATSDATA", startTime, endTime);
		// Only tables that exist in INFORMATION_SCHEMA and match statsRegex remain. With none
		// left, no file is written.
		tableList = checkAndGetExistingTables(tableList);

		if (tableList.isEmpty()) {
			return;
		}
		//union the data of each table
		sb.append("select * from (");
		for (String tableName : tableList) {
			// Each accepted table adds one SELECT followed by ' union all '. TTIME is in
			// milliseconds and is divided by 1000 before it becomes a timestamp. On SQL Server the
			// result is also shifted from UTC by the server's current local offset, GETDATE minus
			// GETUTCDATE.
			if (isValidString(statsRegex, tableName.toLowerCase())) {
				sb.append("select pd.NAME as name , ");
				sb.append(isPgsqlDB ? "to_timestamp(st.TTIME/1000)" : "DATEADD(ms, DATEDIFF(ms, GETUTCDATE(), GETDATE())," + "dateadd(ss, st.TTIME /1000,'1970-01-01')" + ")").append(" as time");
				sb.append(", st.VAL as value from ").append(tableName.toUpperCase()).append(" st inner join PolledData pd on pd.ID = st.POLLID where pd.PROTOCOL = 'SM_POLL' and pd.NAME in (");
				sb.append(condition).append(") union all ");
			}
		}
		// Removes the trailing 'union all' so the derived table ends in a complete SELECT, then
		// orders the result newest first by the time alias.
		int index = sb.lastIndexOf("union all");
		sb.delete(index, index + ("union all").length()).append(") as temp order by temp.time desc;");
		String qry = sb.toString();
		executeQryAndWriteData(qry, filePath);
	}

	/**
	 * Writes data to files related to MSSQL system perf stats within 7 days
	 *
	 * @param filePath path of file to be written
	 * @param monitors array of monitor name
	 */
	private void writeMSSQLSystemPerfStatsFor7Days(String filePath, String[] monitors) {
		StringBuilder sb = new StringBuilder();
		String condition = new String();

		for (String monitor : monitors) {
			condition += "'" + monitor + "',";
		}
		condition = condition.substring(0, condition.length() - 1);

		long startTime = 0;
		long endTime = 0;
		// Uses the same period and the same table lookup as writeSystemPerfStatsFor7Days.
		Map period = getTimePeriod(7);
		if (!period.isEmpty()) {
			startTime = (Long) period.get("startTime");
			endTime = (Long) period.get("endTime");
		}

		//get tables within given time frame
		List<String> tableList = SupportAnalysisTool.getInstance().getStatsDataTables("STATSDATA", startTime, endTime);
		tableList = checkAndGetExistingTables(tableList);

		if (tableList.isEmpty()) {
			return;
		}
		//union the data of each table
		sb.append("select * from (");
		for (String tableName : tableList) {
			if (isValidString(statsRegex, tableName.toLowerCase())) {
				// Rows are named by st.instance and filtered on it, and the time conversion is
				// always the SQL Server form.
				sb.append("select st.instance as name , ");
				sb.append("DATEADD(ms, DATEDIFF(ms, GETUTCDATE(), GETDATE())," + "dateadd(ss, st.TTIME /1000,'1970-01-01')" + ")").append(" as time");
				sb.append(", st.VAL as value from ").append(tableName.toUpperCase()).append(" st inner join PolledData pd on pd.ID = st.POLLID where pd.PROTOCOL = 'SM_POLL' and st.instance in (");
				sb.append(condition).append(") union all ");
			}
		}
		int index = sb.lastIndexOf("union all");
		sb.delete(index, index + ("union all").length()).append(") as temp order by temp.time desc;");
		String qry = sb.toString();
		executeQryAndWriteData(qry, filePath);
	}

	/**
	 * Gets time period depending on number of days
	 *
	 * @param days number of days
	 * @return map containing start- and end-time
	 */
	private Map getTimePeriod(int days) {
		// The end is today at 23:59:59.000 and the start is days + 1 days earlier at 00:00. For
		// days = 7 on the 15th, the start is the 7th at 00:00:00, so the span covers nine calendar
		// days.
		Map toRet = new HashMap();
		//end of today
		Calendar end = Calendar.getInstance();
		end.set(Calendar.DATE, end.get(Calendar.DATE));
		end.set(Calendar.HOUR_OF_DAY, 23);
		end.set(Calendar.MINUTE, 59);
		end.set(Calendar.SECOND, 59);
		end.set(Calendar.MILLISECOND, 0);
		long endTime = end.getTimeInMillis();
		//start of the day (days + 1) days before
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(endTime);
		cal.set(Calendar.DATE, cal.get(Calendar.DATE) - days - 1);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		long startTime = cal.getTimeInMillis();

		toRet.put("endTime", endTime);
		toRet.put("startTime", startTime);

		return toRet;
	}

	/**
	 * Checks and gets list of existing tables
	 *
	 * @param tables table list
	 * @return list of tables
	 */
	private List checkAndGetExistingTables(List<String> tables) {
		List toRet = new ArrayList();
		// An empty input skips the query and returns an empty list.
		if (!tables.isEmpty()) {
			StringBuilder sb = new StringBuilder();
			String condition = new String();
			for (String table : tables) {
				// Only names that match statsRegex enter the IN list. At least one must match, or
				// substring(0, -1) throws to the caller.
				if (isValidString(statsRegex, table.toLowerCase())) {
					condition += "'" + table + "',";
				}
			}
			condition = condition.substring(0, condition.length() - 1);
			sb.append("select TABLE_NAME from INFORMATION_SCHEMA.TABLES where TABLE_NAME");
			// On PostgreSQL the column is cast to citext, so table names match regardless of case.
			sb.append(isPgsqlDB ? "::citext" : "");
			sb.append(" in (").append(condition).append(");");
			String qry = sb.toString();
			LOGGER.log(Level.INFO, "SupportAnalysisTool::  checkAndGetExistingTables: query to execute : {0}", qry);

			toRet = getDataAsList(qry);
		}
		return toRet;
	}

	/**
	 * Gets data as list
	 *
	 * @param qry query to be executed
	 * @return data as list
	 */
	private List getDataAsList(String qry) {
		// Returns the first column of every row as a string. On failure it logs the error and
		// returns whatever was read, possibly an empty list, and it releases rs, ps and conn
		// through closeAllObjects in every case.
		List toRet = new ArrayList();
		ResultSet rs = null;
		PreparedStatement ps = null;
		Connection conn = null;
		try {
			conn = SupportAnalysisTool.getInstance().getConnection();

			ps = conn.prepareStatement(qry);
			rs = ps.executeQuery();

			while (rs.next()) {
				toRet.add(rs.getString(1));
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception occurred", e);
		} finally {
			//closing all objects
			SupportAnalysisTool.getInstance().closeAllObjects(rs, ps, conn);
		}
		return toRet;
	}

	/**
	 * find() accepts a match anywhere in tableName, not only across the whole string. The pattern
	 * is compiled again on each call.
	 */
	private boolean isValidString(String regex, String tableName) {
		Pattern pattern = Pattern.compile(regex);
		Matcher matcher = pattern.matcher(tableName);
		return matcher.find();
	}
}
