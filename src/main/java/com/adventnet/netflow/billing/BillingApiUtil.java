package com.adventnet.netflow.billing;

import com.adventnet.netflow.beans.ReportDetailsUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * How bills, their costs and taxes read in the billing API and in bill mails.
 */
public class BillingApiUtil
{
	private static final BillingApiUtil INSTANCE = new BillingApiUtil();

	public static BillingApiUtil getInstance()
	{
		return INSTANCE;
	}

	private static DecimalFormat money()
	{
		DecimalFormat df = new DecimalFormat("#.##");
		df.setMinimumFractionDigits(2);
		return df;
	}

	/** The taxes of a plan's costs, each {"taxName", "type" (1 percent, 2 amount), "value"}, in their order. */
	public ArrayList getTaxList(List<BillTaxDataBean> taxes)
	{
		ArrayList list = new ArrayList();
		for (int i = 0; taxes != null && i < taxes.size(); i++)
		{
			BillTaxBean t = taxes.get(i).getTax();
			HashMap map = new HashMap();
			map.put("taxName", t.getTaxName());
			map.put("type", Long.valueOf(t.getType()));
			map.put("value", Double.valueOf(t.getValue()));
			list.add(map);
		}
		return list;
	}

	/**
	 * The taxes charged on a bill, each {"taxName", "value" ("10.00 %" or the amount with the
	 * currency), "taxCost" (the amount with the currency)}; onDemand bills also carry "type".
	 */
	public ArrayList getTaxCostList(List<DeviceTaxBean> taxes, String costUnit, boolean onDemand)
	{
		DecimalFormat df = money();
		ArrayList list = new ArrayList();
		for (int i = 0; taxes != null && i < taxes.size(); i++)
		{
			DeviceTaxBean d = taxes.get(i);
			BillTaxBean t = d.getTax();
			HashMap map = new HashMap();
			map.put("taxName", t.getTaxName());
			map.put("value", (t.getType() == 1) ? df.format(t.getValue()) + " %" : df.format(t.getValue()) + " " + costUnit);
			map.put("taxCost", df.format(d.getTaxAmount()) + " " + costUnit);
			if (onDemand)
			{
				map.put("type", Long.valueOf(t.getType()));
			}
			list.add(map);
		}
		return list;
	}

	/** The usage cost with every tax on it. */
	public double getTotalCost(double usageCost, List<DeviceTaxBean> taxes)
	{
		double total = usageCost;
		for (int i = 0; taxes != null && i < taxes.size(); i++)
		{
			total += taxes.get(i).getTaxAmount();
		}
		return total;
	}

	/** The short name of the time zone as it stands now, e.g. IST or CEST. */
	public String getTZoneAbbrevation(TimeZone zone)
	{
		return zone.getDisplayName(zone.inDaylightTime(new java.util.Date()), TimeZone.SHORT, Locale.getDefault());
	}

	/**
	 * Puts the plan's cost lines into map: "baseCostStr" (the base cost for the base speed or
	 * volume) and "addCostStr" (the cost of each further step), as the bill shows them.
	 */
	public void constructCostStr(BillPlanBean plan, CostDetailsBean cost, HashMap map)
	{
		ReportDetailsUtil ru = ReportDetailsUtil.getInstance();
		boolean speed = plan.getplanType() == 30;
		String unit = plan.getcostUnit();
		map.put("baseCostStr", cost.getbaseCost() + " " + unit + " " + BillingUtil.bundle.getString("Billingdetail.9") + " " + (speed ? ru.getKiloMegaBytesPS(cost.getbaseSpeed()) : ru.getKiloMegaBytes(cost.getbaseSpeed())));
		map.put("addCostStr", cost.getaddCost() + " " + unit + " " + BillingUtil.bundle.getString("Billingdetail.10") + " " + (speed ? ru.getKiloMegaBytesPS(cost.getaddSpeed()) : ru.getKiloMegaBytes(cost.getaddSpeed())));
	}

	/** The plan's description as a line of the bill mail; "" for none. */
	public String constructDescriptionHtml(String desc)
	{
		return (desc == null || desc.trim().isEmpty()) ? "" : "<p>" + escape(desc) + "</p>";
	}

	/**
	 * Appends one device's row to the bill mail's table: its number, name, usage, bill period,
	 * usage cost, taxes and total.
	 */
	public void constructBillHtml(StringBuilder buffer, int slno, String devName, String usage, String billPeriod, double usageCost, List<DeviceTaxBean> taxes)
	{
		DecimalFormat df = money();
		StringBuilder tax = new StringBuilder();
		for (int i = 0; taxes != null && i < taxes.size(); i++)
		{
			tax.append((i == 0) ? "" : "<br>").append(escape(taxes.get(i).getTax().getTaxName())).append(": ").append(df.format(taxes.get(i).getTaxAmount()));
		}
		buffer.append("<tr><td>").append(slno).append("</td><td>").append(escape(devName)).append("</td><td>").append(escape(usage)).append("</td><td>").append(escape(billPeriod))
			.append("</td><td>").append(df.format(usageCost)).append("</td><td>").append(tax).append("</td><td>").append(df.format(getTotalCost(usageCost, taxes))).append("</td></tr>");
	}

	/** The name the bill mail is signed with. */
	public String getProductName()
	{
		return "Flow Analysis";
	}

	private static String escape(String s)
	{
		return (s == null) ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
