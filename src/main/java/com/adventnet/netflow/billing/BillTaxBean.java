package com.adventnet.netflow.billing;

/**
 * A tax of a bill plan as the user gives it: its name, its type (1 a percentage of the usage
 * cost, 2 a fixed amount), its value, and its place among the plan's taxes (from 0).
 */
public class BillTaxBean
{
	private final String taxName;
	private final long type;
	private final double value;
	private final long index;

	public BillTaxBean(String taxName, long type, double value, long index)
	{
		this.taxName = taxName;
		this.type = type;
		this.value = value;
		this.index = index;
	}

	public String getTaxName()
	{
		return taxName;
	}

	public long getType()
	{
		return type;
	}

	public double getValue()
	{
		return value;
	}

	public long getIndex()
	{
		return index;
	}

	/** The tax on a usage cost: value percent of it for type 1, value itself for type 2. */
	public double getTaxAmount(double usageCost)
	{
		return (type == 1) ? usageCost * value / 100 : value;
	}
}
