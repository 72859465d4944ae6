package com.adventnet.netflow.schedule;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Vector;

/**
 * One scheduled flow report: its name, the kind of sources it covers (interface, ipgroup,
 * intfgroup, WlcDevices, ...) and the chosen sources (none for all), the report type and time
 * frame (reportConstant), when it runs (once, hourly, daily, weekly, monthly; the day, date and
 * time in its own time zone; weekends left out or not; business hours), whom it is mailed to,
 * its output options and, for custom reports, its filters. A status of 0 runs it, 1 holds it.
 */
public class ScheduleBean
{
	private Long scheduleID = null;
	private String scheduleName = null;
	private String scheduleDesc = null;
	private String scheduleSrc = null;
	private String emailId = null;
	private Long status = Long.valueOf(0);
	private String reportSchedule = null;
	private Timestamp lastGenTime = null;
	private String timeZone = null;
	private long repGenType = 0;
	private String emailSubject = null;
	private String emailMessage = null;
	private boolean weekDay = false;
	private String repDay = null;
	private long reportConstant = 1;
	private String startTime = "00";
	private String endTime = "00";
	private String repDate = null;
	private String reportType = null;
	private String matCriteria = null;
	private HashMap<String, Boolean> consReportOptions = new HashMap<String, Boolean>();
	private HashMap<String, Boolean> wlcConsReportOptions = new HashMap<String, Boolean>();
	private Vector<String> source = new Vector<String>();
	private long speedUtil = 0;
	private long ipaddDns = 0;
	private long zipPdf = 0;
	private long pdfCount = -1;
	private long qosOption = 0;
	private long maxRow = 10;
	private String geoBased = null;
	private String dataDirection = null;
	private String iPType = null;
	private Timestamp repGenTime = null;
	private final Vector<ScheduleCriteria> ipCriteria = new Vector<ScheduleCriteria>();
	private final Vector<ScheduleCriteria> macCriteria = new Vector<ScheduleCriteria>();
	private final Vector<ScheduleCriteria> ssidCriteria = new Vector<ScheduleCriteria>();
	private final Vector<ScheduleCriteria> dscpCriteria = new Vector<ScheduleCriteria>();
	private ArrayList<ArrayList> appList = null;
	private ArrayList<ArrayList> nbar2AppList = null;

	public ScheduleBean(String scheduleName, String scheduleDesc, String scheduleSrc, String reportSchedule, String emailId)
	{
		this.scheduleName = scheduleName;
		this.scheduleDesc = scheduleDesc;
		this.scheduleSrc = scheduleSrc;
		this.reportSchedule = reportSchedule;
		this.emailId = emailId;
	}

	/** The time of day the report is made: hour, minute and second as read in the schedule's time zone. */
	public Object getRepGenTime()
	{
		return repGenTime;
	}

	/**
	 * Sets the time of day the report is made, given as hour, minute and second in the
	 * schedule's time zone (timeZone); the returned Timestamp reads back those fields.
	 */
	public void setRepGenTime(long hour, long min, long sec, String timeZone)
	{
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.HOUR_OF_DAY, (int) hour);
		cal.set(Calendar.MINUTE, (int) min);
		cal.set(Calendar.SECOND, (int) sec);
		cal.set(Calendar.MILLISECOND, 0);
		this.repGenTime = new Timestamp(cal.getTimeInMillis());
		if (timeZone != null)
		{
			this.timeZone = timeZone;
		}
	}

	void setRepGenTime(Timestamp repGenTime)
	{
		this.repGenTime = repGenTime;
	}

	/** Address, port, protocol, TOS, TCP-flag, AS and next-hop filters of a custom report. */
	public Vector getIPCriteria()
	{
		return ipCriteria;
	}

	public void addIPCriteria(ScheduleCriteria c)
	{
		ipCriteria.add(c);
	}

	/** A filter other than an address (port, protocol, TOS, ...): kept with the address filters. */
	public void setCriteria(ScheduleCriteria c)
	{
		ipCriteria.add(c);
	}

	public Vector getMACCriteria()
	{
		return macCriteria;
	}

	public void addMACCriteria(ScheduleCriteria c)
	{
		macCriteria.add(c);
	}

	public Vector getSSIDCriteria()
	{
		return ssidCriteria;
	}

	public void addSSIDCriteria(ScheduleCriteria c)
	{
		ssidCriteria.add(c);
	}

	public Vector getDSCPCriteria()
	{
		return dscpCriteria;
	}

	public void addDSCPCriteria(ScheduleCriteria c)
	{
		dscpCriteria.add(c);
	}

	/** The application filters, each [name, exclude]; null when there are none. */
	public ArrayList getCriteriaAppList()
	{
		return appList;
	}

	/** Adds one application filter [name, exclude]. */
	public void setCriteriaAppList(ArrayList app)
	{
		if (appList == null)
		{
			appList = new ArrayList<ArrayList>();
		}
		appList.add(app);
	}

	/** The NBAR2 application filters, each [name, exclude, "NBARApplication"]; null when there are none. */
	public ArrayList getCriteriaNBAR2AppList()
	{
		return nbar2AppList;
	}

	/** Adds one NBAR2 application filter [name, exclude, "NBARApplication"]. */
	public void setCriteriaNBAR2AppList(ArrayList app)
	{
		if (nbar2AppList == null)
		{
			nbar2AppList = new ArrayList<ArrayList>();
		}
		nbar2AppList.add(app);
	}

	public Long getScheduleID()
	{
		return scheduleID;
	}

	public void setScheduleID(Long scheduleID)
	{
		this.scheduleID = scheduleID;
	}

	public String getScheduleName()
	{
		return scheduleName;
	}

	public String getScheduleDesc()
	{
		return scheduleDesc;
	}

	public String getScheduleSrc()
	{
		return scheduleSrc;
	}

	public String getEmailId()
	{
		return emailId;
	}

	public Long getStatus()
	{
		return status;
	}

	public void setStatus(Long status)
	{
		this.status = status;
	}

	public String getReportSchedule()
	{
		return reportSchedule;
	}

	public void setReportSchedule(String reportSchedule)
	{
		this.reportSchedule = reportSchedule;
	}

	public Timestamp getLastGenTime()
	{
		return lastGenTime;
	}

	public void setLastGenTime(Timestamp lastGenTime)
	{
		this.lastGenTime = lastGenTime;
	}

	public String getTimeZone()
	{
		return timeZone;
	}

	public void setTimeZone(String timeZone)
	{
		this.timeZone = timeZone;
	}

	public long getRepGenType()
	{
		return repGenType;
	}

	public void setRepGenType(long repGenType)
	{
		this.repGenType = repGenType;
	}

	public String getEmailSubject()
	{
		return emailSubject;
	}

	public void setEmailSubject(String emailSubject)
	{
		this.emailSubject = emailSubject;
	}

	public String getEmailMessage()
	{
		return emailMessage;
	}

	public void setEmailMessage(String emailMessage)
	{
		this.emailMessage = emailMessage;
	}

	public boolean getWeekDay()
	{
		return weekDay;
	}

	public void setWeekday(boolean weekDay)
	{
		this.weekDay = weekDay;
	}

	public String getRepDay()
	{
		return repDay;
	}

	public void setRepDay(String repDay)
	{
		this.repDay = repDay;
	}

	public long getReportConstant()
	{
		return reportConstant;
	}

	public void setReportConstant(long reportConstant)
	{
		this.reportConstant = reportConstant;
	}

	public String getStartTime()
	{
		return startTime;
	}

	public void setStartTime(String startTime)
	{
		this.startTime = startTime;
	}

	public String getEndTime()
	{
		return endTime;
	}

	public void setEndTime(String endTime)
	{
		this.endTime = endTime;
	}

	public String getRepDate()
	{
		return repDate;
	}

	public void setRepDate(String repDate)
	{
		this.repDate = repDate;
	}

	public String getReportType()
	{
		return reportType;
	}

	public void setReportType(String reportType)
	{
		this.reportType = reportType;
	}

	public String getMatCriteria()
	{
		return matCriteria;
	}

	public void setMatCriteria(String matCriteria)
	{
		this.matCriteria = matCriteria;
	}

	public HashMap<String, Boolean> getConsReportOptions()
	{
		return consReportOptions;
	}

	public void setConsReportOptions(HashMap<String, Boolean> consReportOptions)
	{
		this.consReportOptions = consReportOptions;
	}

	public HashMap<String, Boolean> getWlcConsReportOptions()
	{
		return wlcConsReportOptions;
	}

	public void setWlcConsReportOptions(HashMap<String, Boolean> wlcConsReportOptions)
	{
		this.wlcConsReportOptions = wlcConsReportOptions;
	}

	public Vector<String> getSource()
	{
		return source;
	}

	public void setSource(Vector<String> source)
	{
		this.source = source;
	}

	public long getSpeedUtil()
	{
		return speedUtil;
	}

	public void setSpeedUtil(long speedUtil)
	{
		this.speedUtil = speedUtil;
	}

	public long getIpaddDns()
	{
		return ipaddDns;
	}

	public void setIpaddDns(long ipaddDns)
	{
		this.ipaddDns = ipaddDns;
	}

	public long getZipPdf()
	{
		return zipPdf;
	}

	public void setZipPdf(long zipPdf)
	{
		this.zipPdf = zipPdf;
	}

	public long getPdfCount()
	{
		return pdfCount;
	}

	public void setPdfCount(long pdfCount)
	{
		this.pdfCount = pdfCount;
	}

	public long getQosOption()
	{
		return qosOption;
	}

	public void setQosOption(long qosOption)
	{
		this.qosOption = qosOption;
	}

	public long getMaxRow()
	{
		return maxRow;
	}

	public void setMaxRow(long maxRow)
	{
		this.maxRow = maxRow;
	}

	public String getGeoBased()
	{
		return geoBased;
	}

	public void setGeoBased(String geoBased)
	{
		this.geoBased = geoBased;
	}

	public String getDataDirection()
	{
		return dataDirection;
	}

	public void setDataDirection(String dataDirection)
	{
		this.dataDirection = dataDirection;
	}

	public String getIPType()
	{
		return iPType;
	}

	public void setIPType(String iPType)
	{
		this.iPType = iPType;
	}
}
