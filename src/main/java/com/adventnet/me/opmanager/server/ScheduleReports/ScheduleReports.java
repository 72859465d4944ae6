package com.adventnet.me.opmanager.server.ScheduleReports;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.me.opmanager.server.report.ReportUtil;
import com.adventnet.me.opmanager.server.reports.CustomReportUtil;
import com.adventnet.me.opmanager.server.reports.ReportDataSource;
import com.adventnet.me.opmanager.server.reports.ReportParams;
import com.adventnet.me.opmanager.server.reports.ReportResponse;
import com.adventnet.me.opmanager.server.util.OpManagerUtil;
import com.adventnet.me.opmanager.server.util.PDFUtil;
import com.adventnet.me.opmanager.server.util.PersistLogs;
import com.adventnet.me.opmanager.server.util.ScheduleReportUtil;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.nms.util.NmsUtil;
import com.calvodex.opmanager.server.lazyloading.ReportLazyLoading;
import com.calvodex.opmanager.server.lazyloading.ReportLazyLoadingTask;
import com.calvodex.opmanager.server.lazyloading.SXSSFStream;
import com.calvodex.opmanager.server.queryreports.QueryServiceConstants;
import com.lowagie.text.Document;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;

/**
 * One run of a report schedule. The schedule (ScheduleReports, with its format and delivery in
 * ScheduleSettings, its user in SCHEDULETOUSERMAPPING and its reports in ScheduleReportTypes)
 * names reports of ReportDefinition; each is made by its data source class (ReportDataSource
 * CLASSNAME) over the schedule's time period and written as a PDF or XLSX file into a directory
 * named after the schedule and the run. The files are then mailed or kept, the run is logged and
 * the next run time is set. Its advanced and query reports (no data source) are handed, as one
 * scheduled task, to the report export queue, whose scheduler writes, sends and re-times them. The exporters of the other report kinds fill the same file list
 * (full file names, comma-joined, newest first) and total length, and send through sendType.
 */
public class ScheduleReports
{
	/** Where the runs' directories are made. */
	public static String scheduleReportDirectory = NmsUtil.AIM_ROOT + "ScheduleReports" + File.separator;//No I18N

	/** Files over this total length are zipped before they are mailed. */
	private static final long ZIP_THRESHOLD = 5L * 1024 * 1024;

	private static final String SCHEDULE_SQL = "SELECT SR.SCHEDULENAME, SR.DESCRIPTION, SR.TIMEPERIOD, SS.REPORTFORMAT, SS.XLSMERGE, SU.LAST_MODIFIED_USERID, SR.TYPEID FROM ScheduleReports SR LEFT JOIN ScheduleSettings SS ON SR.SCHEDULEID = SS.SCHEDULEID LEFT JOIN SCHEDULETOUSERMAPPING SU ON SR.SCHEDULEID = SU.SCHEDULEID WHERE SR.SCHEDULEID = ?";//No I18N

	private static final String REPORTS_SQL = "SELECT RD.ID, RD.NAME, RD.DESCRIPTION, DS.CLASSNAME, RD.TYPE FROM ScheduleReportTypes ST INNER JOIN ReportDefinition RD ON RD.NAME = ST.REPORTNAMES LEFT JOIN ReportDataSource DS ON RD.DATASOURCE = DS.ID WHERE ST.SCHEDULEID = ? ORDER BY RD.NAME";//No I18N

	private static final String PARAMS_SQL = "SELECT KEYCOLUMN, VALUECOLUMN FROM AddnlReportParams WHERE ID = ?";//No I18N

	private static final String SEND_SQL = "SELECT SR.SCHEDULENAME, SS.SENDTYPE, SS.EMAILID, SS.SUBJECT FROM ScheduleReports SR LEFT JOIN ScheduleSettings SS ON SR.SCHEDULEID = SS.SCHEDULEID WHERE SR.SCHEDULEID = ?";//No I18N

	private static final String TIME_SQL = "SELECT FREQUENCY, NEXTSCHEDULETIME FROM ScheduleReports WHERE SCHEDULEID = ?";//No I18N

	private String dirName = null;
	private String fullFileNameforRep = "";
	private long lengthofReportFiles = 0;
	private Long scheduleUserID = null;
	private boolean updated = false;
	private boolean updatedMonthly = false;

	/**
	 * Makes, sends and re-times the schedule's run. A schedule without reports that can be made
	 * here still gets its next run time, so it is not fetched again.
	 */
	public void scheduleReportForID(Long scheduleId) throws Exception
	{
		try
		{
			runSchedule(scheduleId);
		}
		catch (Exception e)
		{
			// the refresh runs this on an executor that keeps the failure to itself
			OpManagerLogger.printErr(1, "ScheduleReports: run of schedule " + scheduleId + " failed", e);//No I18N
			throw e;
		}
	}

	private void runSchedule(long scheduleId) throws Exception
	{
		String scheduleName;
		String description;
		String timePeriod;
		String format;
		boolean xlsMerge;
		Object typeId;
		try (Connection con = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = con.prepareStatement(SCHEDULE_SQL))
		{
			ps.setLong(1, scheduleId);
			try (ResultSet rs = ps.executeQuery())
			{
				if (!rs.next())
				{
					OpManagerLogger.printLog(1, "ScheduleReports: no schedule with id " + scheduleId);//No I18N
					return;
				}
				scheduleName = rs.getString(1);
				description = rs.getString(2);
				timePeriod = rs.getString(3);
				format = rs.getString(4) == null ? "PDF" : rs.getString(4);//No I18N
				xlsMerge = rs.getBoolean(5);
				long userId = rs.getLong(6);
				scheduleUserID = rs.wasNull() ? null : userId;
				typeId = rs.getObject(7);
			}
		}
		String proper = getProperDateFormat(scheduleId);
		String dir = scheduleReportDirectory + scheduleName + "-" + proper;
		if (!ReportUtil.getInstance().checkLFI(dir, "Schedule Reports"))//No I18N
		{
			OpManagerLogger.printLog(1, "ScheduleReports: directory of schedule " + scheduleId + " refused: " + dir);//No I18N
			return;
		}
		setDirName(dir);
		new File(dir).mkdirs();
		boolean pdf = "PDF".equalsIgnoreCase(format);//No I18N
		SXSSFStream merged = null;
		String mergedFile = dir + File.separator + scheduleName + " - " + proper + ".xlsx";//No I18N
		List<Map> queued = new ArrayList<Map>();
		for (Map<String, Object> report : getScheduledReports(scheduleId))
		{
			String reportName = (String) report.get("NAME");//No I18N
			Object type = report.get("TYPE");//No I18N
			if (report.get("CLASSNAME") == null && (CustomReportUtil.advReportType.equals(type) || QueryServiceConstants.reportType.equals(type)))//No I18N
			{
				// the settings AdvancedReportScheduler reads of each report of the schedule
				Map props = new HashMap();
				props.put("REPORTFORMAT", format);//No I18N
				props.put("REPORTNAMES", reportName);//No I18N
				props.put("SCHEDULENAME", scheduleName);//No I18N
				props.put("DESCRIPTION", description);//No I18N
				props.put("USERID", scheduleUserID);//No I18N
				if (typeId != null)
				{
					props.put("TYPEID", typeId);//No I18N
				}
				queued.add(props);
				continue;
			}
			ReportResponse response = generate(report, timePeriod);
			if (response == null)
			{
				continue;
			}
			List headers = response.headers instanceof Map ? new ArrayList(((Map) response.headers).keySet()) : response.headers instanceof List ? (List) response.headers : new ArrayList();
			List rows = toRows(response.reportData, headers);
			Object skip = response.additionalRespData != null ? response.additionalRespData.get("SKIPCOLUMNS") : null;//No I18N
			if (skip instanceof Collection)
			{
				rows = skipColumns(rows, (Collection) skip);
			}
			String baseName = dir + File.separator + scheduleName + " - " + reportName + " - " + proper;//No I18N
			if (pdf)
			{
				String fileName = baseName + ".pdf";//No I18N
				writePDF(fileName, reportName, (String) report.get("DESCRIPTION"), headers, rows);//No I18N
				addFile(fileName);
			}
			else
			{
				SXSSFStream stream = merged;
				if (stream == null)
				{
					stream = new SXSSFStream(xlsMerge ? mergedFile : baseName + ".xlsx");//No I18N
				}
				stream.createSheet(reportName, scheduleName, "Report Name : " + reportName, "Report Description : " + (report.get("DESCRIPTION") == null ? "" : report.get("DESCRIPTION")));//No I18N
				stream.writeCells(headers, true);
				for (Object row : rows)
				{
					stream.writeCells((List) row, false);
				}
				if (xlsMerge)
				{
					merged = stream;
				}
				else
				{
					stream.generateXLSX(stream.getSxssfWB(), new File(stream.getFileName()));
					addFile(stream.getFileName());
				}
			}
		}
		if (merged != null)
		{
			merged.generateXLSX(merged.getSxssfWB(), new File(mergedFile));
			addFile(mergedFile);
		}
		if (fullFileNameforRep.length() > 0)
		{
			sendType(scheduleId, getDirName(), getFullfileNameforRep(), getlengthofReportFiles());
			setfullFileNameforRep("");
			setlengthofReportFiles(0);
			new PersistLogs().addReportLog(scheduleId, "Report generated successfully");//No I18N
		}
		if (!queued.isEmpty())
		{
			// the queue's run sends its own files and sets the next run time, once
			ReportLazyLoadingTask task = new ReportLazyLoadingTask(scheduleId, pdf ? "PDF" : "XLS", xlsMerge, queued, new HashMap());//No I18N
			task.schReport = this;
			ReportLazyLoading.getInstance().addToLazyQueue(task);
			OpManagerLogger.printLog(1, "ScheduleReports: " + queued.size() + " advanced reports of schedule " + scheduleId + " handed to the report export queue");//No I18N
			return;
		}
		updateScheduleTime(scheduleId);
		setupdated(true);
		setupdatedmonthly(true);
	}

	/** The schedule's reports: ID, NAME, DESCRIPTION, the CLASSNAME of their data source and their TYPE. */
	private List<Map<String, Object>> getScheduledReports(long scheduleId) throws Exception
	{
		List<Map<String, Object>> reports = new ArrayList<Map<String, Object>>();
		try (Connection con = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = con.prepareStatement(REPORTS_SQL))
		{
			ps.setLong(1, scheduleId);
			try (ResultSet rs = ps.executeQuery())
			{
				while (rs.next())
				{
					Map<String, Object> report = new HashMap<String, Object>();
					report.put("ID", rs.getLong(1));//No I18N
					report.put("NAME", rs.getString(2));//No I18N
					report.put("DESCRIPTION", rs.getString(3));//No I18N
					report.put("CLASSNAME", rs.getString(4));//No I18N
					long type = rs.getLong(5);
					report.put("TYPE", rs.wasNull() ? null : Long.valueOf(type));//No I18N
					reports.add(report);
				}
			}
		}
		return reports;
	}

	/**
	 * Makes one report through its data source over the schedule's period, as an export (no row
	 * cap); null when it has no data source class or the data source fails.
	 */
	private ReportResponse generate(Map<String, Object> report, String timePeriod)
	{
		String className = (String) report.get("CLASSNAME");//No I18N
		Long reportId = (Long) report.get("ID");//No I18N
		if (className == null)
		{
			OpManagerLogger.printLog(1, "ScheduleReports: report " + report.get("NAME") + " has no data source, skipped");//No I18N
			return null;
		}
		try
		{
			ReportDataSource dataSource = (ReportDataSource) Class.forName(className).getDeclaredConstructor().newInstance();
			ReportParams params = new ReportParams();
			params.reportID = reportId;
			params.name = (String) report.get("NAME");//No I18N
			params.userId = scheduleUserID;
			params.dataSource = dataSource;
			params.addnlParams = getAddnlParams(reportId);
			params.parameterMap = new HashMap();
			params.parameterMap.put("viewAs", "PDF");//No I18N
			params.parameterMap.put("timePeriodFromScheduleParams", timePeriod);//No I18N
			params.parameterMap.put("time", timePeriod);//No I18N
			params.initializeTimeObject();
			params.time.timePeriod = timePeriod;
			Map<String, String> dates = ReportUtil.getInstance().getDates(timePeriod);
			params.time.startTime = Long.parseLong(dates.get("StartTime"));//No I18N
			params.time.endTime = Long.parseLong(dates.get("EndTime"));//No I18N
			params.initializeRange();
			return dataSource.generateReport(params);
		}
		catch (Exception e)
		{
			OpManagerLogger.printErr(1, "ScheduleReports: cannot generate report " + report.get("NAME"), e);//No I18N
			return null;
		}
	}

	private Map getAddnlParams(long reportId) throws Exception
	{
		Map params = new HashMap();
		try (Connection con = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = con.prepareStatement(PARAMS_SQL))
		{
			ps.setLong(1, reportId);
			try (ResultSet rs = ps.executeQuery())
			{
				while (rs.next())
				{
					params.put(rs.getString(1), rs.getString(2));
				}
			}
		}
		return params;
	}

	/** The report data as rows of cells: a row list as it is, a map's values in header order (or its own order), else the value alone. */
	private List toRows(Object reportData, List headers)
	{
		List rows = new ArrayList();
		if (!(reportData instanceof Collection))
		{
			return rows;
		}
		for (Object row : (Collection) reportData)
		{
			if (row instanceof List)
			{
				rows.add(row);
			}
			else if (row instanceof Map)
			{
				Map map = (Map) row;
				List cells = new ArrayList();
				if (!headers.isEmpty() && map.keySet().containsAll(headers))
				{
					for (Object header : headers)
					{
						cells.add(map.get(header));
					}
				}
				else
				{
					cells.addAll(map.values());
				}
				rows.add(cells);
			}
			else if (row instanceof Object[])
			{
				rows.add(java.util.Arrays.asList((Object[]) row));
			}
			else
			{
				List cells = new ArrayList();
				cells.add(row);
				rows.add(cells);
			}
		}
		return rows;
	}

	/** The rows without the cells at the positions the report hides (SKIPCOLUMNS). */
	private List skipColumns(List rows, Collection skip)
	{
		List kept = new ArrayList();
		for (Object row : rows)
		{
			List cells = new ArrayList();
			List all = (List) row;
			for (int i = 0; i < all.size(); i++)
			{
				if (!skip.contains(i))
				{
					cells.add(all.get(i));
				}
			}
			kept.add(cells);
		}
		return kept;
	}

	private void writePDF(String fileName, String reportName, String description, List headers, List rows) throws Exception
	{
		PDFUtil pdfUtil = new PDFUtil();
		Document document = new Document();
		try (FileOutputStream out = new FileOutputStream(fileName))
		{
			PdfWriter writer = PdfWriter.getInstance(document, out);
			document.open();
			document.add(new Paragraph(reportName, pdfUtil.newCellHeaderFont));
			if (description != null)
			{
				document.add(new Paragraph(description, pdfUtil.newCellValueFont));
			}
			int columns = headers.size();
			for (Object row : rows)
			{
				columns = Math.max(columns, ((List) row).size());
			}
			if (columns > 0)
			{
				PdfPTable table = new PdfPTable(columns);
				table.setWidthPercentage(100);
				table.setSpacingBefore(10);
				for (int i = 0; i < columns; i++)
				{
					Object header = i < headers.size() ? headers.get(i) : "";
					table.addCell(pdfUtil.generateCellForAdvancedReport(new Phrase(String.valueOf(header), pdfUtil.newCellHeaderFont), true));
				}
				table.setHeaderRows(1);
				for (Object row : rows)
				{
					List cells = (List) row;
					for (int i = 0; i < columns; i++)
					{
						Object value = i < cells.size() && cells.get(i) != null ? cells.get(i) : "";
						table.addCell(pdfUtil.generateCellForAdvancedReport(new Phrase(String.valueOf(value), pdfUtil.newCellValueFont), false));
					}
				}
				document.add(table);
			}
			else
			{
				document.add(new Paragraph(NmsUtil.GetString("webclient.common.nodata"), pdfUtil.newCellValueFont));//No I18N
			}
			pdfUtil.addNewDisclaimerForPdf(document, writer);
			document.close();
		}
	}

	/** Puts the file in front of the run's file list and adds its length to the total. */
	private void addFile(String fileName)
	{
		setfullFileNameforRep(fileName + "," + getFullfileNameforRep());
		setlengthofReportFiles(getlengthofReportFiles() + new File(fileName).length());
	}

	/**
	 * Delivers the run's files as the schedule's settings say: SENDTYPE "email" mails them to
	 * EMAILID (comma separated), one file as it is, several (or more than 5 MB of them) zipped
	 * together; any other send type keeps them in the run's directory.
	 */
	public void sendType(long scheduleId, String dirName, String fileNames, long length) throws Exception
	{
		String scheduleName = null;
		String sendType = null;
		String emailIds = null;
		String subject = null;
		try (Connection con = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = con.prepareStatement(SEND_SQL))
		{
			ps.setLong(1, scheduleId);
			try (ResultSet rs = ps.executeQuery())
			{
				if (rs.next())
				{
					scheduleName = rs.getString(1);
					sendType = rs.getString(2);
					emailIds = rs.getString(3);
					subject = rs.getString(4);
				}
			}
		}
		List<String> files = new ArrayList<String>();
		for (String f : (fileNames == null ? "" : fileNames).split(","))
		{
			if (f.trim().length() > 0 && new File(f.trim()).exists())
			{
				files.add(f.trim());
			}
		}
		if (!"email".equalsIgnoreCase(sendType) || emailIds == null || emailIds.trim().isEmpty() || files.isEmpty())//No I18N
		{
			OpManagerLogger.printLog(1, "ScheduleReports: " + files.size() + " report files of schedule " + scheduleId + " kept in " + dirName);//No I18N
			return;
		}
		String attachment = files.get(0);
		if (files.size() > 1 || length > ZIP_THRESHOLD)
		{
			attachment = dirName + ".zip";//No I18N
			zip(files, attachment);
		}
		String title = subject != null && !subject.isEmpty() ? subject : "Scheduled Report : " + scheduleName;//No I18N
		String message = "Please find attached the reports of the schedule " + scheduleName + ".";//No I18N
		OpManagerUtil.getInstance().sendMail(message, null, "TEXT", null, title, emailIds.split(","), "$defaultFromAddress", attachment);//No I18N
		OpManagerLogger.printLog(1, "ScheduleReports: report files of schedule " + scheduleId + " mailed to " + emailIds);//No I18N
	}

	private void zip(List<String> files, String zipFile) throws Exception
	{
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile)))
		{
			byte[] buf = new byte[8192];
			for (String f : files)
			{
				out.putNextEntry(new ZipEntry(new File(f).getName()));
				try (FileInputStream in = new FileInputStream(f))
				{
					for (int n; (n = in.read(buf)) > 0;)
					{
						out.write(buf, 0, n);
					}
				}
				out.closeEntry();
			}
		}
	}

	/**
	 * Sets the schedule's next run by its FREQUENCY (hourly, daily, weekly, monthly) past now; a
	 * schedule run once (or of an unknown frequency) is disabled.
	 */
	public void updateScheduleTime(long scheduleId) throws Exception
	{
		try (Connection con = RelationalAPI.getInstance().getConnection())
		{
			String frequency = null;
			long next = 0;
			try (PreparedStatement ps = con.prepareStatement(TIME_SQL))
			{
				ps.setLong(1, scheduleId);
				try (ResultSet rs = ps.executeQuery())
				{
					if (!rs.next())
					{
						return;
					}
					frequency = rs.getString(1);
					next = rs.getLong(2);
				}
			}
			long nextTime = nextRunTime(frequency, next, System.currentTimeMillis());
			String sql = nextTime < 0 ? "UPDATE ScheduleReports SET STATUS = ? WHERE SCHEDULEID = ?" : "UPDATE ScheduleReports SET NEXTSCHEDULETIME = ? WHERE SCHEDULEID = ?";//No I18N
			try (PreparedStatement ps = con.prepareStatement(sql))
			{
				if (nextTime < 0)
				{
					ps.setString(1, "disable");//No I18N
				}
				else
				{
					ps.setLong(1, nextTime);
				}
				ps.setLong(2, scheduleId);
				ps.executeUpdate();
			}
			OpManagerLogger.printLog(1, "ScheduleReports: next run of schedule " + scheduleId + (nextTime < 0 ? ": none, disabled" : ": " + new Date(nextTime)));//No I18N
		}
	}

	/** The first time after now of the frequency's steps from last; -1 for none. */
	static long nextRunTime(String frequency, long last, long now)
	{
		int field;
		int amount = 1;
		switch (frequency == null ? "" : frequency.toLowerCase())
		{
		case "hourly"://No I18N
			field = Calendar.HOUR_OF_DAY;
			break;
		case "daily"://No I18N
			field = Calendar.DAY_OF_MONTH;
			break;
		case "weekly"://No I18N
			field = Calendar.DAY_OF_MONTH;
			amount = 7;
			break;
		case "monthly"://No I18N
			field = Calendar.MONTH;
			break;
		default:
			return -1;
		}
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(last);
		int day = cal.get(Calendar.DAY_OF_MONTH);
		do
		{
			cal.add(field, amount);
			if (field == Calendar.MONTH)
			{
				// a run on the 31st comes back on the last day of shorter months and on the 31st again after them
				cal.set(Calendar.DAY_OF_MONTH, Math.min(day, cal.getActualMaximum(Calendar.DAY_OF_MONTH)));
			}
		}
		while (cal.getTimeInMillis() <= now);
		return cal.getTimeInMillis();
	}

	/** The stamp of the run in file and directory names: its due time, e.g. Dec_18_2026_10_05. */
	public String getProperDateFormat(long scheduleId)
	{
		long time = System.currentTimeMillis();
		try (Connection con = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = con.prepareStatement(TIME_SQL))
		{
			ps.setLong(1, scheduleId);
			try (ResultSet rs = ps.executeQuery())
			{
				if (rs.next() && rs.getLong(2) > 0)
				{
					time = rs.getLong(2);
				}
			}
		}
		catch (Exception e)
		{
			OpManagerLogger.printErr(1, "ScheduleReports: cannot read the run time of schedule " + scheduleId, e);//No I18N
		}
		return new SimpleDateFormat("MMM_dd_yyyy_HH_mm").format(new Date(time));//No I18N
	}

	public String getDirName()
	{
		return dirName;
	}

	public void setDirName(String dirName)
	{
		this.dirName = dirName;
	}

	public String getFullfileNameforRep()
	{
		return fullFileNameforRep;
	}

	public void setfullFileNameforRep(String fullFileNameforRep)
	{
		this.fullFileNameforRep = fullFileNameforRep == null ? "" : fullFileNameforRep;
	}

	public long getlengthofReportFiles()
	{
		return lengthofReportFiles;
	}

	public void setlengthofReportFiles(long lengthofReportFiles)
	{
		this.lengthofReportFiles = lengthofReportFiles;
	}

	/** The user the schedule runs as, null until a run has read it. */
	public Long getScheduleUserID()
	{
		return scheduleUserID;
	}

	/** Marks that the run has set the schedule's next time. */
	public void setupdated(boolean updated)
	{
		this.updated = updated;
	}

	/** Marks that the run has set the schedule's next monthly time. */
	public void setupdatedmonthly(boolean updatedMonthly)
	{
		this.updatedMonthly = updatedMonthly;
	}
}
