/*
 * Carries the inputs a report or widget request may need, as public mutable fields that callers
 * set directly. Time and range settings live in inner TimeObject and RangeObject instances. These
 * stay null until initializeTimeObject or initializeRange creates them.
 */
package com.adventnet.me.opmanager.server.reports;

import java.io.Serializable;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ReportParams implements Serializable
{
	public static final int RANGE_ALL=0;
	public static final int RANGE_TOP=1;
	public static final int RANGE_BOTTOM=2;	
	public String apiVersion="v1";
	public Long reportID = null;
	public String name = null;
	public ReportDataSource dataSource = null;
	public String category = null;
	public String pollingObject = null;
	public String deviceName = null;
	public String userName = null;
	public Long userId = null;
	public String bview = null;
	public String logicalGroup = null;
	public long logicalGroupId = 0;
	public String selectedGroupIds;
	public Map parameterMap = null;
	public Map addnlParams=null;
	public String groupSubCategory = null;
	public String businessRuleID = null;
	public String ssidName = null;
	public String probeId = null;
	public String orgMoid = null;
	public String downAPs=null;
	public String unmanagedAPs =  null;
	public boolean addTimeWindowOrBHRule = true;
	public String seriesType = "VAL";
	public String eventType = null;
	public int eventSeverity = -1; 
	public long perfGroupId =-1;
	public long cpRuleId = -1;
	public String cpResult = null;
	public boolean isThresholdState =  false;
	public Long customerId = null;
	public String siteIds = null;
    public HttpServletRequest request = null;
	public HttpServletResponse response = null;
	public TimeObject time = null;
	public RangeObject range = null;
	public String availabilityRange = null;
	public boolean isAvailabilityDashboard = false;
	public boolean isIntf = false;
	public boolean isBVScopedUser = false;
	public boolean isDeviceGroupScopedUser = false;
	public boolean isIntfGroupScopedUser = false;

	/**
	 * This is a non-static inner class, so each instance is built through an existing
	 * ReportParams, as initializeTimeObject does; every call replaces any earlier time object.
	 */
	public class TimeObject implements Serializable {
		public String timePeriod;
        public String timeWindowValue;
        public long startTime;
        public long endTime;
        public boolean timeWindow;
        public int startHour;
        public int endHour;
    }

	public void initializeTimeObject()
	{
		this.time = new TimeObject();
	}

	public class RangeObject implements Serializable {
		/**
		 * Starts at 0, the value of RANGE_ALL; showOnly defaults to 10.
		 */
		public int type = 0;
		public int showOnly = 10;
	}

	public void initializeRange()
	{
		this.range = new RangeObject();
	}
}
