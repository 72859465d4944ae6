package com.adventnet.netflow.billing;

import com.adventnet.netflow.beans.GenerateQuery;
import com.adventnet.netflow.utils.DBQueryUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;
import java.util.TimeZone;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The bill periods of the plans: when a plan's next bill is made, which cost details a period
 * is billed with, and the making of a period's bill. A device's traffic of the period is summed
 * from the raw flow tables of its exporters (RawMetaTable) into 5-minute samples
 * (COLLECTION_TIME, INOCTETS into the interface, OUTOCTETS out of it) kept in a table of its
 * own, billdata_&lt;plan&gt;_&lt;device&gt;_&lt;period start&gt;, from which the billing code takes
 * the usage.
 */
public class BillTaskHandler
{
	private static final Logger LOGGER = Logger.getLogger("com.adventnet.netflow");
	private static final long SLOT = 300000L;

	/** The cost details the plan bills the period from startIndex to endIndex with: those that applied at its start. */
	public CostDetailsBean getCostDetails(long startIndex, long endIndex, long planID)
	{
		return new BillPlanConfig().costDetails(planID, startIndex);
	}

	/**
	 * The first generation of the plan's bill after the time: midnight (in the plan's time
	 * zone) of its day of the month, every month for a monthly plan (period 30), else every
	 * third month from its first month (0-based). A day past the end of a month is its last day.
	 */
	static long nextGenDate(BillPlanBean plan, long after)
	{
		Calendar cal = Calendar.getInstance((plan.getTimeZone() == null) ? TimeZone.getDefault() : TimeZone.getTimeZone(plan.getTimeZone()));
		cal.setTimeInMillis(after);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		for (int i = 0; i < 24; i++)
		{
			boolean month = plan.getplanPeriod() == 30 || ((cal.get(Calendar.MONTH) - Math.max(plan.getgenMonth(), 0)) % 3 + 3) % 3 == 0;
			cal.set(Calendar.DAY_OF_MONTH, (int) Math.min(Math.max(plan.getgenDate(), 1), cal.getActualMaximum(Calendar.DAY_OF_MONTH)));
			if (month && cal.getTimeInMillis() > after)
			{
				return cal.getTimeInMillis();
			}
			cal.set(Calendar.DAY_OF_MONTH, 1);
			cal.add(Calendar.MONTH, 1);
		}
		return cal.getTimeInMillis();
	}

	/**
	 * Makes the bill of the plan's running period, ended at genDate: for each interface and
	 * interface group of the plan its usage (speed plans: the percentile of the 5-minute samples,
	 * in and out merged for percentile type 40, else the busier direction; volume plans: the
	 * bytes in and out for type 50, in for 51, else out) and its cost, saved in BillDetails (a
	 * speed plan's usage as the bytes of its 5-minute sample, which the bill mail turns into bps); then
	 * closes the period and opens the next one. IP groups are not billed: the flow store keeps
	 * no addresses of them.
	 */
	public void generateBill(BillPlanBean plan, long genDate)
	{
		DBQueryUtil db = DBQueryUtil.getInstance();
		Long pid = Long.valueOf(plan.getplanID());
		long start = BillingUtil.getInstance().getBillDate(plan.getplanID(), "START_INDEX");
		if (start < 0)
		{
			LOGGER.log(Level.WARNING, "bill plan {0} has no running period", pid);
			return;
		}
		CostDetailsBean cost = getCostDetails(start, genDate, plan.getplanID());
		long days = Math.max(BillingUtil.getInstance().getDiffOfDays(start, genDate), 1);
		long perc = plan.getPercentile();
		boolean speed = plan.getplanType() == 30;
		long div = GenerateQuery.getInstance().getDivideValue(speed ? "Speed" : "Volume", "5Min", 0);
		List<Object[]> devices = new ArrayList<Object[]>();
		for (Object o : plan.getifIDColl())
		{
			devices.add(new Object[] {o, "select ROUTER_ID, INTERFACE_INDEX from NetFlow_Interface where INTERFACE_ID = ?"});
		}
		for (Object o : plan.getbussIDColl())
		{
			devices.add(new Object[] {o, "select i.ROUTER_ID, i.INTERFACE_INDEX from NetFlow_Interface i join BussDeviceMap b on b.DEVICE_ID = i.INTERFACE_ID where b.BUSS_ID = ?"});
		}
		for (Object[] d : devices)
		{
			Long dev = Long.valueOf(String.valueOf(d[0]).trim());
			String table = "billdata_" + pid + "_" + dev + "_" + start;
			fillSamples(table, db.getResult((String) d[1], 2, list(dev)), start, genDate);
			BillingUtil bu = BillingUtil.getInstance();
			long usage;
			long pt = (cost == null) ? 0 : cost.getpercentile();
			if (speed)
			{
				usage = (pt == 40) ? bu.inOutMerge(days, table, perc) : bu.inOutDiff(days, table, perc);
			}
			else
			{
				usage = (pt == 50) ? bu.uploadDownloadTotal(table) : (pt == 51) ? bu.downloadTotal(table) : bu.uploadTotal(table);
			}
			double charged = speed ? usage * 10.0 / div : usage;
			double total = 0;
			if (cost != null)
			{
				total = cost.getbaseCost();
				if (charged - cost.getbaseSpeed() > 0 && cost.getaddSpeed() > 0 && cost.getaddCost() > 0)
				{
					total += ((charged - cost.getbaseSpeed()) / cost.getaddSpeed()) * cost.getaddCost();
				}
			}
			db.executeUpdate("insert into BillDetails (PLAN_ID, DEVICE_ID, START_INDEX, END_INDEX, ACT_GEN_DATE, TABLE_NAME, PER95TH, TOT_COST) values (?, ?, ?, ?, ?, ?, ?, ?)",
				list(pid, dev, Long.valueOf(start), Long.valueOf(genDate), Long.valueOf(genDate), table, Long.valueOf(usage), Double.valueOf(total)));
		}
		db.executeUpdate("update BillMetaTable set END_INDEX = ? where PLAN_ID = ? and END_INDEX = -1", list(Long.valueOf(genDate), pid));
		db.executeUpdate("insert into BillMetaTable (PLAN_ID, START_INDEX, END_INDEX, GEN_DATE) values (?, ?, -1, ?)", list(pid, Long.valueOf(genDate), Long.valueOf(nextGenDate(plan, genDate))));
	}

	/** Builds the device's 5-minute samples of the period from the raw flows of its interfaces (router id, ifIndex rows). */
	private void fillSamples(String table, Vector interfaces, long start, long end)
	{
		DBQueryUtil db = DBQueryUtil.getInstance();
		db.executeUpdate("drop table if exists " + table, null);
		db.executeUpdate("create table " + table + " (COLLECTION_TIME TIMESTAMP, INOCTETS BIGINT, OUTOCTETS BIGINT)", null);
		StringBuilder union = new StringBuilder();
		List params = new ArrayList();
		for (Object o : interfaces)
		{
			Vector r = (Vector) o;
			Long idx = Long.valueOf((String) r.get(1));
			for (Object t : db.executeQueryForSingleColumn("select LOOKUP_TABLENAME from RawMetaTable where DEVICE_ID = ? and START_INDEX <= ? and (END_INDEX = -1 or END_INDEX >= ?)", list(Long.valueOf((String) r.get(0)), Long.valueOf(end), Long.valueOf(start))))
			{
				union.append((union.length() == 0) ? "" : " union all ").append("select LASTON, case when IINTF = ? then OCTETS else 0 end as INO, case when OINTF = ? then OCTETS else 0 end as OUTO from ")
					.append(t).append(" where (IINTF = ? or OINTF = ?) and LASTON >= ? and LASTON < ?");
				params.addAll(list(idx, idx, idx, idx, Long.valueOf(start), Long.valueOf(end)));
			}
		}
		if (union.length() == 0)
		{
			return;
		}
		params.add(0, Long.valueOf(SLOT));
		params.add(1, Long.valueOf(SLOT));
		db.executeUpdate("insert into " + table + " select to_timestamp((LASTON / ?) * ? / 1000.0), sum(INO), sum(OUTO) from (" + union + ") f group by 1", params);
	}

	private static LinkedList list(Object... values)
	{
		LinkedList l = new LinkedList();
		for (Object o : values)
		{
			l.add(o);
		}
		return l;
	}
}
