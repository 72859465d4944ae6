package com.adventnet.netflow.billing;

/**
 * A tax as charged on one device's bill: the tax and the amount it comes to.
 */
public class DeviceTaxBean
{
	private final BillTaxBean tax;
	private final double taxAmount;

	public DeviceTaxBean(BillTaxBean tax, double usageCost)
	{
		this.tax = tax;
		this.taxAmount = tax.getTaxAmount(usageCost);
	}

	public BillTaxBean getTax()
	{
		return tax;
	}

	public double getTaxAmount()
	{
		return taxAmount;
	}
}
