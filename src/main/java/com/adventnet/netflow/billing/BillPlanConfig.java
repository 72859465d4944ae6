package com.adventnet.netflow.billing;

import com.adventnet.netflow.utils.DBQueryUtil;

import com.adventnet.netflow.beans.GenerateQuery;
import com.adventnet.netflow.beans.ReportDetailsBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;

import javax.servlet.http.HttpSession;

/**
 * The bill plans (BillPlan; devices in BillDeviceMap, DEVICE_TYPE 10 interface, 11 IP group,
 * 12 interface group; cost details by the time they apply from in BillCostDetails with their
 * taxes in BillTax; the bill periods in BillMetaTable, END_INDEX -1 and GEN_DATE the next
 * generation for the period running) and the bills made (BillDetails, one row a device and
 * period). A plan's name is also held in the task schedules (Schedule), where new names are
 * checked.
 */
public class BillPlanConfig
{
	private static final String PLAN_COLUMNS = "PLAN_ID, PLAN_NAME, PLAN_DESC, PLAN_TYPE, PLAN_PERIOD, GEN_DATE, GEN_MONTH, COST_UNIT, EMAIL_ID, EMAIL_SUBJECT, PERCENTILE, TIMEZONE, ALERT_PERCENTAGE";

	/** The plan of that id (all, by name, for -1) by id, with its current cost details. */
	public LinkedHashMap getBillPlanList(long planID)
	{
		return getBillPlanList(planID, false);
	}

	/**
	 * As getBillPlanList(planID); the cost details are those that apply now, or with
	 * withLatest those last set (a change made for the next period).
	 */
	public LinkedHashMap getBillPlanList(long planID, boolean withLatest)
	{
		DBQueryUtil db = DBQueryUtil.getInstance();
		LinkedList params = new LinkedList();
		String sql = "select " + PLAN_COLUMNS + " from BillPlan";
		if (planID != -1)
		{
			sql += " where PLAN_ID = ?";
			params.add(Long.valueOf(planID));
		}
		LinkedHashMap plans = new LinkedHashMap();
		for (Object o : db.getResult(sql + " order by PLAN_NAME", 13, params))
		{
			Vector r = (Vector) o;
			long id = Long.parseLong((String) r.get(0));
			CostDetailsBean cb = costDetails(id, withLatest ? Long.MAX_VALUE : System.currentTimeMillis());
			Vector[] devs = {new Vector(), new Vector(), new Vector()};
			for (Object d : db.getResult("select DEVICE_ID, DEVICE_TYPE from BillDeviceMap where PLAN_ID = ? order by DEVICE_ID", 2, list(Long.valueOf(id))))
			{
				Vector dv = (Vector) d;
				devs[(int) (Long.parseLong((String) dv.get(1)) - 10)].add(dv.get(0));
			}
			BillPlanBean b = new BillPlanBean((String) r.get(1), (String) r.get(2), num(r.get(3)), cb, num(r.get(4)), num(r.get(5)), num(r.get(6)), devs[0], devs[1], (String) r.get(7), (String) r.get(8), num(r.get(10)));
			b.setplanID(id);
			b.setbussIDColl(devs[2]);
			b.setEmailSubject((String) r.get(9));
			b.setTimeZone((String) r.get(11));
			b.setAlertPercentage((r.get(12) == null) ? "-1" : (String) r.get(12));
			plans.put(Long.valueOf(id), b);
		}
		return plans;
	}

	/** As getBillPlanList. */
	public LinkedHashMap getBillPlanInfo(long planID)
	{
		return getBillPlanList(planID);
	}

	/**
	 * The cost details of the plan that apply at the time (the last set from before it, else
	 * the first); null when the plan has none.
	 */
	CostDetailsBean costDetails(long planID, long at)
	{
		DBQueryUtil db = DBQueryUtil.getInstance();
		Vector rows = db.getResult("select START_INDEX, BASE_SPEED, BASE_COST, ADD_SPEED, ADD_COST, PERCENTILE from BillCostDetails where PLAN_ID = ? "
			+ "order by case when START_INDEX <= ? then 0 else 1 end, case when START_INDEX <= ? then -START_INDEX else START_INDEX end limit 1", 6, list(Long.valueOf(planID), Long.valueOf(at), Long.valueOf(at)));
		if (rows.isEmpty())
		{
			return null;
		}
		Vector r = (Vector) rows.get(0);
		long start = num(r.get(0));
		List<BillTaxBean> taxes = new ArrayList<BillTaxBean>();
		for (Object t : db.getResult("select TAX_NAME, TAX_TYPE, TAX_VALUE, TAX_INDEX from BillTax where PLAN_ID = ? and START_INDEX = ? order by TAX_INDEX", 4, list(Long.valueOf(planID), Long.valueOf(start))))
		{
			Vector tv = (Vector) t;
			taxes.add(new BillTaxBean((String) tv.get(0), num(tv.get(1)), Double.parseDouble((String) tv.get(2)), num(tv.get(3))));
		}
		CostDetailsBean cb = new CostDetailsBean(num(r.get(1)), Double.parseDouble((String) r.get(2)), num(r.get(3)), Double.parseDouble((String) r.get(4)), num(r.get(5)));
		cb.setplanID(planID);
		CostDetailsBean withStart = new CostDetailsBean(cb.getbaseSpeed(), cb.getbaseCost(), cb.getaddSpeed(), cb.getaddCost(), cb.getpercentile(), start, taxes);
		withStart.setplanID(planID);
		return withStart;
	}

	/**
	 * Saves a new plan with its devices, its cost details from now on and its first bill period
	 * (from now to its first generation), and holds its name in the task schedules.
	 */
	public void addBillPlan(BillPlanBean bp) throws Exception
	{
		DBQueryUtil db = DBQueryUtil.getInstance();
		long id = db.getLong("select coalesce(max(PLAN_ID), 0) + 1 from BillPlan", null);
		if (!db.executeUpdate("insert into BillPlan (" + PLAN_COLUMNS + ") values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", list(Long.valueOf(id), bp.getplanName(), bp.getplanDesc(),
			Long.valueOf(bp.getplanType()), Long.valueOf(bp.getplanPeriod()), Long.valueOf(bp.getgenDate()), Long.valueOf(bp.getgenMonth()), bp.getcostUnit(), bp.getEmailID(), bp.getEmailSubject(),
			Long.valueOf(bp.getPercentile()), bp.getTimeZone(), bp.getAlertPercentage())))
		{
			throw new Exception("bill plan " + bp.getplanName() + " not saved");
		}
		bp.setplanID(id);
		long now = System.currentTimeMillis();
		addDevices(id, bp.getifIDColl(), 10);
		addDevices(id, bp.getipIDColl(), 11);
		addDevices(id, bp.getbussIDColl(), 12);
		addCostDetails(id, now, bp.getCostDetailsBean());
		db.executeUpdate("insert into BillMetaTable (PLAN_ID, START_INDEX, END_INDEX, GEN_DATE) values (?, ?, -1, ?)", list(Long.valueOf(id), Long.valueOf(now), Long.valueOf(BillTaskHandler.nextGenDate(bp, now))));
		db.executeUpdate("insert into Schedule (SCHEDULE_NAME) values (?) on conflict (SCHEDULE_NAME) do nothing", list(bp.getplanName()));
	}

	/** Removes the plan with its devices, costs, periods and bills, and gives up its name. */
	public void deleteBillPlan(long planID) throws Exception
	{
		DBQueryUtil db = DBQueryUtil.getInstance();
		db.executeUpdate("delete from Schedule where SCHEDULE_NAME = (select PLAN_NAME from BillPlan where PLAN_ID = ?)", list(Long.valueOf(planID)));
		if (!db.executeUpdate("delete from BillPlan where PLAN_ID = ?", list(Long.valueOf(planID))))
		{
			throw new Exception("bill plan " + planID + " not removed");
		}
	}

	/**
	 * The bills made for the plan (all plans for -1): plan id to a TreeMap of generation time
	 * to a Vector of {the cost details used (a Vector of one CostDetailsBean), the devices'
	 * bills (a Vector of BillDetailsBean)}. Plans without bills are left out.
	 */
	public LinkedHashMap getGeneratedBillList(long planID)
	{
		LinkedHashMap result = new LinkedHashMap();
		Set speedPlans = new HashSet();
		for (PlanBill b : bills(planID, -1, null))
		{
			Long pid = Long.valueOf(b.planID);
			TreeMap byDate = (TreeMap) result.get(pid);
			if (byDate == null)
			{
				byDate = new TreeMap();
				result.put(pid, byDate);
				if ("30".equals(DBQueryUtil.getInstance().executeQueryForSingleValue("select PLAN_TYPE from BillPlan where PLAN_ID = ?", list(pid))))
				{
					speedPlans.add(pid);
				}
			}
			Long gen = Long.valueOf(b.getActGenDate());
			Vector v = (Vector) byDate.get(gen);
			if (v == null)
			{
				v = new Vector();
				Vector cost = new Vector();
				CostDetailsBean cb = costDetails(b.planID, b.getStartIndex());
				if (cb != null)
				{
					cost.add(cb);
				}
				v.add(cost);
				v.add(new Vector());
				byDate.put(gen, v);
			}
			// a speed bill keeps the bytes of its 5-minute sample; the report shows the rate (bps)
			if (speedPlans.contains(pid))
			{
				b.setactPer95th(b.getactPer95th() * 10 / GenerateQuery.getInstance().getDivideValue("Speed", "5Min", 0));
			}
			((Vector) v.get(1)).add(b);
		}
		return result;
	}

	/**
	 * The devices' bills of the plan made at genDate: plan id to a Vector of BillDetailsBean
	 * (kind 1, the only one kept); empty when there are none.
	 */
	public HashMap getMetatableInfo(long planID, long kind, long genDate)
	{
		HashMap map = new HashMap();
		Vector v = new Vector();
		for (BillDetailsBean b : bills(planID, genDate, null))
		{
			v.add(b);
		}
		if (!v.isEmpty())
		{
			map.put(Long.valueOf(planID), v);
		}
		return map;
	}

	/**
	 * The usage cost of a device's bill kept in tableName: "usageCost" (Double), "taxList" (the
	 * DeviceTaxBeans) and "costUnit".
	 */
	public LinkedHashMap getGeneratedBillCost(long planID, long devID, String tableName)
	{
		LinkedHashMap map = new LinkedHashMap();
		double usage = 0;
		List<DeviceTaxBean> taxes = new ArrayList<DeviceTaxBean>();
		for (BillDetailsBean b : bills(planID, -1, tableName))
		{
			if (b.getdevID() == devID)
			{
				usage = b.gettotCost();
				taxes = b.getDeviceTaxList();
			}
		}
		map.put("usageCost", Double.valueOf(usage));
		map.put("taxList", taxes);
		LinkedList p = list(Long.valueOf(planID));
		map.put("costUnit", DBQueryUtil.getInstance().executeQueryForSingleValue("select COST_UNIT from BillPlan where PLAN_ID = ?", p));
		return map;
	}

	/** The taxes on a usage cost, in the order of the plan's taxes. */
	public List<DeviceTaxBean> calculateOnDemandTax(double usageCost, List<BillTaxDataBean> taxes)
	{
		List<DeviceTaxBean> list = new ArrayList<DeviceTaxBean>();
		for (int i = 0; taxes != null && i < taxes.size(); i++)
		{
			list.add(new DeviceTaxBean(taxes.get(i).getTax(), usageCost));
		}
		return list;
	}

	/**
	 * The bill a usage comes to under the costs: the usage by the costs' percentile type (40 in
	 * and out merged, 41 the busier direction, 50 in and out together, 51 in, else out), as a
	 * rate (bytes of a sample times 10 over tabDivValue) when tabDivValue is that of a speed
	 * graph (over 1). Answers "p95v" (the usage charged, Long), "totcos" (its cost, Double) and
	 * "deviceTaxList" (the taxes on it).
	 */
	public Hashtable getOnDemand(CostDetailsBean cost, double in95, double out95, long tabDivValue, double merge95)
	{
		long pt = cost.getpercentile();
		double usage = (pt == 40) ? merge95 : (pt == 41) ? Math.max(in95, out95) : (pt == 50) ? in95 + out95 : (pt == 51) ? in95 : out95;
		double charged = (tabDivValue > 1) ? usage * 10 / tabDivValue : usage;
		double total = cost.getbaseCost();
		if (charged - cost.getbaseSpeed() > 0 && cost.getaddSpeed() > 0 && cost.getaddCost() > 0)
		{
			total += ((charged - cost.getbaseSpeed()) / cost.getaddSpeed()) * cost.getaddCost();
		}
		Hashtable h = new Hashtable();
		h.put("p95v", Long.valueOf((long) charged));
		h.put("totcos", Double.valueOf(total));
		h.put("deviceTaxList", calculateOnDemandTax(total, cost.getTaxDataBeanList()));
		return h;
	}

	/**
	 * The bill so far of one device of the plan for the running period (from its start to now,
	 * 5-minute samples of the raw flows; type "speed" or "volume"; the percentile-th sample):
	 * "datahash" {"inData", "outData" (sample time as Date to bytes), "tableDivValue"},
	 * "bDetails" (a BillDetailsBean with the usage charged and its cost and taxes), "cBean" (the
	 * costs that apply) and "yaxis". The session keeps the samples as "dataset" for the graph.
	 */
	public Hashtable getOnDemandStatusOfDevice(long devID, long planID, String type, HttpSession session, String timeZone, long percentile)
	{
		BillPlanBean plan = (BillPlanBean) getBillPlanList(planID).get(Long.valueOf(planID));
		long start = BillingUtil.getInstance().getBillDate(planID, "START_INDEX");
		long now = System.currentTimeMillis();
		String id = String.valueOf(devID);
		Hashtable ht = new ReportDetailsBean().getGraphPageResults(start, now, id, session, type, 0L, "0", "0", plan.getbussIDColl().contains(id), 0L, 0, 24L, plan.getipIDColl().contains(id), false, timeZone);
		LinkedHashMap in = (LinkedHashMap) ht.get("TrafficINData");
		LinkedHashMap out = (LinkedHashMap) ht.get("TrafficOUTData");
		long div = ((Long) ht.get("tableDivValue")).longValue();
		ArrayList<Double> pooled = new ArrayList<Double>(in.values());
		pooled.addAll(out.values());
		Collections.sort(pooled);
		long cut = (percentile == 95) ? 1 : (percentile == 90) ? 2 : (percentile == 85) ? 3 : (percentile == 80) ? 4 : 5;
		double merge95 = (pooled.size() < 20) ? 0 : pooled.get((int) (pooled.size() - pooled.size() * 5 * cut / 100 - 1)).doubleValue();
		boolean speed = "speed".equalsIgnoreCase(type);
		CostDetailsBean cost = costDetails(planID, now);
		Hashtable bill = getOnDemand(cost, speed ? ((Double) ht.get("95thIN")).doubleValue() : ((Double) ht.get("TrafficINDoubleTotal")).doubleValue(),
			speed ? ((Double) ht.get("95thOUT")).doubleValue() : ((Double) ht.get("TrafficOUTDoubleTotal")).doubleValue(), div, merge95);
		BillDetailsBean details = new BillDetailsBean(devID, start, now, now, null, ((Long) bill.get("p95v")).longValue(), ((Double) bill.get("totcos")).doubleValue());
		details.setDeviceTaxList((List<DeviceTaxBean>) bill.get("deviceTaxList"));
		TreeMap inData = new TreeMap();
		TreeMap outData = new TreeMap();
		HashMap<Long, Double> inSeries = new HashMap<Long, Double>();
		HashMap<Long, Double> outSeries = new HashMap<Long, Double>();
		for (Object t : in.keySet())
		{
			inData.put(new Date(((Long) t).longValue()), in.get(t));
			outData.put(new Date(((Long) t).longValue()), out.get(t));
			inSeries.put((Long) t, (Double) in.get(t));
			outSeries.put((Long) t, (Double) out.get(t));
		}
		if (session != null)
		{
			HashMap dataset = new HashMap();
			dataset.put("IN", inSeries);
			dataset.put("OUT", outSeries);
			session.setAttribute("dataset", dataset);
		}
		Hashtable data = new Hashtable();
		data.put("inData", inData);
		data.put("outData", outData);
		data.put("tableDivValue", Long.valueOf(div));
		Hashtable whole = new Hashtable();
		whole.put("datahash", data);
		whole.put("bDetails", details);
		whole.put("cBean", cost);
		whole.put("yaxis", speed ? BillingUtil.bundle.getString("Units") : "in bytes");
		return whole;
	}

	/** A made bill with the plan it belongs to. */
	private static class PlanBill extends BillDetailsBean
	{
		final long planID;

		PlanBill(long planID, long devID, long start, long end, long gen, String table, long usage, double cost)
		{
			super(devID, start, end, gen, table, usage, cost);
			this.planID = planID;
		}
	}

	/** The bills of the plan (-1 all), made at genDate (-1 any), kept in tableName (null any), by generation and device. */
	private List<PlanBill> bills(long planID, long genDate, String tableName)
	{
		StringBuilder sql = new StringBuilder("select PLAN_ID, DEVICE_ID, START_INDEX, END_INDEX, ACT_GEN_DATE, TABLE_NAME, PER95TH, TOT_COST from BillDetails where 1 = 1");
		LinkedList params = new LinkedList();
		if (planID != -1)
		{
			sql.append(" and PLAN_ID = ?");
			params.add(Long.valueOf(planID));
		}
		if (genDate != -1)
		{
			sql.append(" and ACT_GEN_DATE = ?");
			params.add(Long.valueOf(genDate));
		}
		if (tableName != null)
		{
			sql.append(" and TABLE_NAME = ?");
			params.add(tableName);
		}
		List<PlanBill> list = new ArrayList<PlanBill>();
		for (Object o : DBQueryUtil.getInstance().getResult(sql + " order by PLAN_ID, ACT_GEN_DATE, DEVICE_ID", 8, params))
		{
			Vector r = (Vector) o;
			PlanBill b = new PlanBill(num(r.get(0)), num(r.get(1)), num(r.get(2)), num(r.get(3)), num(r.get(4)), (String) r.get(5), num(r.get(6)), Double.parseDouble((String) r.get(7)));
			CostDetailsBean cb = costDetails(b.planID, b.getStartIndex());
			if (cb != null)
			{
				b.setDeviceTaxList(calculateOnDemandTax(b.gettotCost(), cb.getTaxDataBeanList()));
			}
			list.add(b);
		}
		return list;
	}

	void addDevices(long planID, Vector ids, long type)
	{
		for (int i = 0; ids != null && i < ids.size(); i++)
		{
			DBQueryUtil.getInstance().executeUpdate("insert into BillDeviceMap (PLAN_ID, DEVICE_ID, DEVICE_TYPE) values (?, ?, ?)", list(Long.valueOf(planID), Long.valueOf(String.valueOf(ids.get(i)).trim()), Long.valueOf(type)));
		}
	}

	void addCostDetails(long planID, long start, CostDetailsBean cb)
	{
		DBQueryUtil db = DBQueryUtil.getInstance();
		db.executeUpdate("insert into BillCostDetails (PLAN_ID, START_INDEX, BASE_SPEED, BASE_COST, ADD_SPEED, ADD_COST, PERCENTILE) values (?, ?, ?, ?, ?, ?, ?)", list(Long.valueOf(planID), Long.valueOf(start),
			Long.valueOf(cb.getbaseSpeed()), Double.valueOf(cb.getbaseCost()), Long.valueOf(cb.getaddSpeed()), Double.valueOf(cb.getaddCost()), Long.valueOf(cb.getpercentile())));
		List<BillTaxDataBean> taxes = cb.getTaxDataBeanList();
		for (int i = 0; taxes != null && i < taxes.size(); i++)
		{
			BillTaxBean t = taxes.get(i).getTax();
			db.executeUpdate("insert into BillTax (PLAN_ID, START_INDEX, TAX_INDEX, TAX_NAME, TAX_TYPE, TAX_VALUE) values (?, ?, ?, ?, ?, ?)", list(Long.valueOf(planID), Long.valueOf(start),
				Long.valueOf(t.getIndex()), t.getTaxName(), Long.valueOf(t.getType()), Double.valueOf(t.getValue())));
		}
	}

	static long num(Object v)
	{
		return (v == null) ? 0L : (long) Double.parseDouble(((String) v).trim());
	}

	static LinkedList list(Object... values)
	{
		LinkedList l = new LinkedList();
		for (Object o : values)
		{
			l.add(o);
		}
		return l;
	}
}
