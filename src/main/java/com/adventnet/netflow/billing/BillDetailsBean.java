package com.adventnet.netflow.billing;

import java.util.ArrayList;
import java.util.List;

/**
 * The bill of one device (interface, IP group or interface group) for one bill period: the
 * period (start and end, ms), when it was made, the table holding its traffic samples, the usage
 * it is charged for (the percentile speed or the volume), its usage cost and its taxes.
 */
public class BillDetailsBean
{
	private final long devID;
	private final long startIndex;
	private final long endIndex;
	private final long actGenDate;
	private final String tableName;
	private long actPer95th;
	private double totCost;
	private List<DeviceTaxBean> deviceTaxList = new ArrayList<DeviceTaxBean>();

	public BillDetailsBean(long devID, long startIndex, long endIndex, long actGenDate, String tableName, long actPer95th, double totCost)
	{
		this.devID = devID;
		this.startIndex = startIndex;
		this.endIndex = endIndex;
		this.actGenDate = actGenDate;
		this.tableName = tableName;
		this.actPer95th = actPer95th;
		this.totCost = totCost;
	}

	public long getdevID()
	{
		return devID;
	}

	public long getStartIndex()
	{
		return startIndex;
	}

	public long getEndIndex()
	{
		return endIndex;
	}

	public long getActGenDate()
	{
		return actGenDate;
	}

	public String getTableName()
	{
		return tableName;
	}

	public long getactPer95th()
	{
		return actPer95th;
	}

	public void setactPer95th(long actPer95th)
	{
		this.actPer95th = actPer95th;
	}

	public double gettotCost()
	{
		return totCost;
	}

	public void settotCost(double totCost)
	{
		this.totCost = totCost;
	}

	public List<DeviceTaxBean> getDeviceTaxList()
	{
		return deviceTaxList;
	}

	public void setDeviceTaxList(List<DeviceTaxBean> deviceTaxList)
	{
		this.deviceTaxList = (deviceTaxList == null) ? new ArrayList<DeviceTaxBean>() : deviceTaxList;
	}
}
