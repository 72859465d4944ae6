package com.adventnet.netflow.reportfilter;

import java.util.ArrayList;
import java.util.Vector;

/**
 * A report profile: the interfaces (ids as texts) or the interface group (bussID, -1 for none)
 * it reports on, its reports (1 application, 2 conversation, 3 source, 4 destination, 5 source
 * network, 6 destination network, 7 conversation network, 8 QoS), its time period (1 last hour
 * to 11 custom, with start and end "yyyy-MM-dd HH:mm"; otherwise start and end are business
 * hours "HH", "00" and "00" for the whole day), whether weekends are left out, its filters and
 * whether a flow must pass all of them ("true") or any.
 */
public class ReportProfileBean
{
	private long reportProfileID = 0;
	private String profName = null;
	private Vector interfaceIDs = null;
	private long bussID = -1;
	private ArrayList reportIDs = null;
	private long timePeriod = 0;
	private String profileType = null;
	private String startTime = "00";
	private String endTime = "00";
	private boolean weekDay = false;
	private ArrayList<Long> associatedFilterIDs = new ArrayList<Long>();

	/** builtIn: whether the profile ships with the product; the API makes none such (false). */
	public ReportProfileBean(String profName, Vector interfaceIDs, long bussID, ArrayList reportIDs, long timePeriod, boolean builtIn, String profileType)
	{
		this.profName = profName;
		this.interfaceIDs = (interfaceIDs == null) ? new Vector() : interfaceIDs;
		this.bussID = bussID;
		this.reportIDs = (reportIDs == null) ? new ArrayList() : reportIDs;
		this.timePeriod = timePeriod;
		this.profileType = profileType;
	}

	public long getReportProfileID()
	{
		return reportProfileID;
	}

	public void setReportProfileID(long reportProfileID)
	{
		this.reportProfileID = reportProfileID;
	}

	public String getProfName()
	{
		return profName;
	}

	public Vector getInterfaceIDs()
	{
		return interfaceIDs;
	}

	public long getBussID()
	{
		return bussID;
	}

	public ArrayList getReportIDs()
	{
		return reportIDs;
	}

	public long getTimePeriod()
	{
		return timePeriod;
	}

	/** "true" when a flow must pass every filter, else any one. */
	public String getProfileType()
	{
		return profileType;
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

	public boolean getWeekDay()
	{
		return weekDay;
	}

	public void setWeekDay(boolean weekDay)
	{
		this.weekDay = weekDay;
	}

	public ArrayList<Long> getAssociatedFilterIDs()
	{
		return associatedFilterIDs;
	}

	public void setAssociatedFilterIDs(ArrayList<Long> associatedFilterIDs)
	{
		this.associatedFilterIDs = (associatedFilterIDs == null) ? new ArrayList<Long>() : associatedFilterIDs;
	}
}
