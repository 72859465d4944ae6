package com.adventnet.netflow.billing;

import java.util.ArrayList;
import java.util.List;

/**
 * The costs of a bill plan from a start time (ms) on: the base cost for usage up to the base
 * speed (bps, or bytes for a volume plan), the additional cost for each further step of
 * additional speed, how the usage is taken (percentile type: 40 in and out merged, 41 its own
 * label, 50 upload and download, 51 download, else upload) and the taxes on the cost.
 */
public class CostDetailsBean
{
	private long planID = -1;
	private final long baseSpeed;
	private final double baseCost;
	private final long addSpeed;
	private final double addCost;
	private final long percentile;
	private long startIndex = -1;
	private List<BillTaxDataBean> taxDataBeanList = new ArrayList<BillTaxDataBean>();

	public CostDetailsBean(long baseSpeed, double baseCost, long addSpeed, double addCost, long percentile)
	{
		this.baseSpeed = baseSpeed;
		this.baseCost = baseCost;
		this.addSpeed = addSpeed;
		this.addCost = addCost;
		this.percentile = percentile;
	}

	public CostDetailsBean(long baseSpeed, double baseCost, long addSpeed, double addCost, long percentile, long startIndex, List<BillTaxBean> taxBeanList)
	{
		this(baseSpeed, baseCost, addSpeed, addCost, percentile);
		this.startIndex = startIndex;
		setTaxBeanList(taxBeanList);
	}

	/** The taxes of the costs, in the order given; none for null. */
	public void setTaxBeanList(List<BillTaxBean> taxBeanList)
	{
		taxDataBeanList = new ArrayList<BillTaxDataBean>();
		for (int i = 0; taxBeanList != null && i < taxBeanList.size(); i++)
		{
			taxDataBeanList.add(new BillTaxDataBean(taxBeanList.get(i), planID, startIndex));
		}
	}

	public List<BillTaxDataBean> getTaxDataBeanList()
	{
		return taxDataBeanList;
	}

	public long getbaseSpeed()
	{
		return baseSpeed;
	}

	public double getbaseCost()
	{
		return baseCost;
	}

	public long getaddSpeed()
	{
		return addSpeed;
	}

	public double getaddCost()
	{
		return addCost;
	}

	public long getpercentile()
	{
		return percentile;
	}

	public long getStartIndex()
	{
		return startIndex;
	}

	public void setplanID(long planID)
	{
		this.planID = planID;
	}

	/** Same speeds, costs, percentile type, start and taxes. */
	public boolean equals(Object o)
	{
		if (!(o instanceof CostDetailsBean))
		{
			return false;
		}
		CostDetailsBean c = (CostDetailsBean) o;
		return c.baseSpeed == baseSpeed && Double.compare(c.baseCost, baseCost) == 0 && c.addSpeed == addSpeed && Double.compare(c.addCost, addCost) == 0 && c.percentile == percentile
			&& c.startIndex == startIndex && c.taxDataBeanList.equals(taxDataBeanList);
	}

	public int hashCode()
	{
		return (int) (baseSpeed ^ addSpeed ^ percentile ^ startIndex);
	}
}
