package com.adventnet.netflow.billing;

/**
 * A tax as stored with the cost details of a bill plan: the tax, the plan and the start of the
 * cost details (ms) it belongs to.
 */
public class BillTaxDataBean
{
	private final BillTaxBean tax;
	private long planID = -1;
	private long startIndex = -1;

	public BillTaxDataBean(BillTaxBean tax, long planID, long startIndex)
	{
		this.tax = tax;
		this.planID = planID;
		this.startIndex = startIndex;
	}

	public BillTaxBean getTax()
	{
		return tax;
	}

	public boolean equals(Object o)
	{
		if (!(o instanceof BillTaxDataBean))
		{
			return false;
		}
		BillTaxBean t = ((BillTaxDataBean) o).tax;
		return t.getType() == tax.getType() && Double.compare(t.getValue(), tax.getValue()) == 0 && t.getIndex() == tax.getIndex() && String.valueOf(t.getTaxName()).equals(String.valueOf(tax.getTaxName()));
	}

	public int hashCode()
	{
		return String.valueOf(tax.getTaxName()).hashCode() * 31 + (int) tax.getIndex();
	}
}
