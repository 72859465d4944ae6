package com.adventnet.netflow.billing;

import java.util.Vector;

/**
 * A bill plan: its name and description, its type (30 speed, billed on a percentile of the
 * rate; 31 volume, billed on the bytes moved), its costs, its period (30 monthly, 90 quarterly)
 * with the day (and for quarterly plans the first month, 0-based) bills are made, the
 * interfaces, IP groups and interface groups it bills (ids as texts), the currency, whom the
 * bills are mailed to and with what subject, the percentile (95, 90, 85, 80), the time zone of
 * its dates, and for volume plans the three usage percentages ("a,b,c", "-1" for none) that
 * raise alerts.
 */
public class BillPlanBean
{
	private long planID = -1;
	private final String planName;
	private final String planDesc;
	private final long planType;
	private final CostDetailsBean costDetailsBean;
	private final long planPeriod;
	private final long genDate;
	private final long genMonth;
	private final Vector ifIDColl;
	private final Vector ipIDColl;
	private Vector bussIDColl = new Vector();
	private final String costUnit;
	private String emailID;
	private String emailSubject = null;
	private final long percentile;
	private String timeZone = null;
	private String alertPercentage = "-1";

	public BillPlanBean(String planName, String planDesc, long planType, CostDetailsBean costDetailsBean, long planPeriod, long genDate, long genMonth, Vector ifIDColl, Vector ipIDColl,
		String costUnit, String emailID, long percentile)
	{
		this.planName = planName;
		this.planDesc = planDesc;
		this.planType = planType;
		this.costDetailsBean = costDetailsBean;
		this.planPeriod = planPeriod;
		this.genDate = genDate;
		this.genMonth = genMonth;
		this.ifIDColl = (ifIDColl == null) ? new Vector() : ifIDColl;
		this.ipIDColl = (ipIDColl == null) ? new Vector() : ipIDColl;
		this.costUnit = costUnit;
		this.emailID = emailID;
		this.percentile = percentile;
	}

	public long getplanID()
	{
		return planID;
	}

	public void setplanID(long planID)
	{
		this.planID = planID;
	}

	public String getplanName()
	{
		return planName;
	}

	public String getplanDesc()
	{
		return planDesc;
	}

	public long getplanType()
	{
		return planType;
	}

	public CostDetailsBean getCostDetailsBean()
	{
		return costDetailsBean;
	}

	public long getplanPeriod()
	{
		return planPeriod;
	}

	public long getgenDate()
	{
		return genDate;
	}

	public long getgenMonth()
	{
		return genMonth;
	}

	public Vector getifIDColl()
	{
		return ifIDColl;
	}

	public Vector getipIDColl()
	{
		return ipIDColl;
	}

	public Vector getbussIDColl()
	{
		return bussIDColl;
	}

	public void setbussIDColl(Vector bussIDColl)
	{
		this.bussIDColl = (bussIDColl == null) ? new Vector() : bussIDColl;
	}

	public String getcostUnit()
	{
		return costUnit;
	}

	public String getEmailID()
	{
		return emailID;
	}

	public void setEmailID(String emailID)
	{
		this.emailID = emailID;
	}

	public String getEmailSubject()
	{
		return emailSubject;
	}

	public void setEmailSubject(String emailSubject)
	{
		this.emailSubject = emailSubject;
	}

	public long getPercentile()
	{
		return percentile;
	}

	public String getTimeZone()
	{
		return timeZone;
	}

	public void setTimeZone(String timeZone)
	{
		this.timeZone = timeZone;
	}

	public String getAlertPercentage()
	{
		return alertPercentage;
	}

	public void setAlertPercentage(String alertPercentage)
	{
		this.alertPercentage = alertPercentage;
	}
}
