/*
 * The first test saves a plan through BillPlanConfig and reads it back through BillingUtil and
 * getBillPlanList. The second fills a raw flow table for one interface and moves the plan's period
 * start back a day. It then runs CustomBillPlan for the end of that period and checks the stored
 * bill, the next period's start and the run status.
 */
package com.adventnet.netflow.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.adventnet.db.api.RelationalAPI;

import java.sql.Connection;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.Vector;

import org.junit.After;
import org.junit.Test;

/**
 * A saved monthly bill plan bills its interfaces, holds its name, and its first bill falls on its
 * day of the next month at midnight of its time zone, so no bill is missed yet. A missed bill of a
 * volume plan charges the bytes its interface moved in the period over the base at the
 * additional rate, and opens the next period.
 */
public class BillPlanConfigTest {

	static {
		// BillingUtil reads the database kind once, when it is first loaded
		System.setProperty("dbType", "postgres");
	}

	/**
	 * Router 9102 is removed here too; the raw table and bill table are dropped at the end of the
	 * second test.
	 */
	@After
	public void removePlans() throws Exception {
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
			st.execute("DELETE FROM BillPlan WHERE PLAN_NAME IN ('TestPlan', 'TestVolPlan')");
			st.execute("DELETE FROM Schedule WHERE SCHEDULE_NAME IN ('TestPlan', 'TestVolPlan')");
			st.execute("DELETE FROM NetFlow_Router WHERE ROUTER_ID = 9102");
		}
	}

	@Test
	public void savedPlanAsTheBillingCodeReadsIt() throws Exception {
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
			st.execute("DELETE FROM BillPlan WHERE PLAN_NAME = 'TestPlan'");
			st.execute("DELETE FROM Schedule WHERE SCHEDULE_NAME = 'TestPlan'");
		}
		CostDetailsBean cb = new CostDetailsBean(1000000L, 100.0, 100000L, 5.0, 50);
		cb.setTaxBeanList(Arrays.asList(new BillTaxBean("VAT", 1, 10.0, 0)));
		// The 5 matches the day of the month that the first bill date is asserted to fall on.
		BillPlanBean bp = new BillPlanBean("TestPlan", "uplink", 30, cb, 30, 5, -1, new Vector<Object>(Arrays.asList("910101", "910102")), new Vector<Object>(), "USD", "ops@localhost", 95);
		bp.setTimeZone("UTC");
		// Taken before saving, so the bill date must come after it.
		long before = System.currentTimeMillis();
		new BillPlanConfig().addBillPlan(bp);

		BillingUtil bu = BillingUtil.getInstance();
		assertEquals(Arrays.asList("910101", "910102"), bu.getAssignedDeviceList(bp.getplanID()));
		assertTrue(bu.doesBillPlanNameExists("TestPlan"));
		assertFalse(bu.isLastBillMissed(bp.getplanID()));
		long gen = bu.getBillDate(bp.getplanID(), "GEN_DATE");
		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		cal.setTimeInMillis(gen);
		assertEquals(5, cal.get(Calendar.DAY_OF_MONTH));
		assertEquals(0, cal.get(Calendar.HOUR_OF_DAY));
		// The first bill lies in the future but no more than 31 days ahead.
		assertTrue(gen > before && gen <= before + 31L * 86400000L);

		// getBillPlanList returns a map keyed by plan id.
		BillPlanBean back = (BillPlanBean) new BillPlanConfig().getBillPlanList(bp.getplanID()).get(bp.getplanID());
		CostDetailsBean costs = back.getCostDetailsBean();
		assertEquals(5.0, costs.getaddCost(), 0);
		assertEquals(50, costs.getpercentile());
		assertEquals("VAT", costs.getTaxDataBeanList().get(0).getTax().getTaxName());
	}

	@Test
	public void missedBillOfAVolumePlan() throws Exception {
		// A one-day billing period, from the fixed start to the generation time one day later.
		long start = 1797000000000L;
		long gen = start + 86400000L;
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
			// Only flows on interface index 1 inside the period count: 1000 in plus 2000 out.
			// Traffic on 3 to 2 and the 9000 after the period must be left out.
			for (String s : new String[] { "DELETE FROM BillPlan WHERE PLAN_NAME = 'TestVolPlan'", "DELETE FROM Schedule WHERE SCHEDULE_NAME = 'TestVolPlan'",
					"DELETE FROM RawMetaTable WHERE DEVICE_ID = 9102", "DELETE FROM NetFlow_Router WHERE ROUTER_ID = 9102", "DROP TABLE IF EXISTS raw_test_9102",
					"CREATE TABLE raw_test_9102 (LIKE RawFlowTemplate)",
					"INSERT INTO RawMetaTable (LOOKUP_TABLENAME, DEVICE_ID, START_INDEX, END_INDEX) VALUES ('raw_test_9102', 9102, " + start + ", -1)",
					"INSERT INTO NetFlow_Router (ROUTER_ID, ROUTER_IP, ROUTER_NAME) VALUES (9102, '127.0.0.1', 'edge2')",
					"INSERT INTO NetFlow_Interface (INTERFACE_ID, ROUTER_ID, INTERFACE_INDEX, LINK_NAME) VALUES (910201, 9102, 1, 'wan')",
					// 1000 bytes in, 2000 out in the period; one flow on another interface, one after the period
					"INSERT INTO raw_test_9102 (IINTF, OINTF, OCTETS, LASTON) VALUES (1, 2, 1000, " + (start + 60000) + "), (2, 1, 2000, " + (start + 3600000) + "),"
							+ " (3, 2, 7000, " + (start + 60000) + "), (1, 2, 9000, " + (gen + 60000) + ")" }) {
				st.execute(s);
			}
		}
		// The expected total of 120 fits a base of 100.0 plus 5.0 for each 500 bytes over 1000:
		// (3000 - 1000) / 500 = 4, 4 × 5.0 = 20.
		BillPlanBean bp = new BillPlanBean("TestVolPlan", "", 31, new CostDetailsBean(1000L, 100.0, 500L, 5.0, 50), 30, 1, -1, new Vector<Object>(Arrays.asList("910201")), new Vector<Object>(), "USD", "", 95);
		bp.setTimeZone("UTC");
		new BillPlanConfig().addBillPlan(bp);
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
			// Both period starts are moved back to the start of the flows, so the run at gen bills
			// exactly that day.
			st.execute("UPDATE BillMetaTable SET START_INDEX = " + start + " WHERE PLAN_ID = " + bp.getplanID());
			st.execute("UPDATE BillCostDetails SET START_INDEX = " + start + " WHERE PLAN_ID = " + bp.getplanID());
		}
		// Runs the bill job directly for the generation time.
		new CustomBillPlan(gen, bp).run();

		BillDetailsBean bill = (BillDetailsBean) ((Vector) new BillPlanConfig().getMetatableInfo(bp.getplanID(), 1, gen).get(bp.getplanID())).get(0);
		// For this volume plan the field holds the period's bytes, 3000, not a percentile.
		assertEquals(3000, bill.getactPer95th());
		assertEquals(120.0, bill.gettotCost(), 0.001);
		// After the run the period start has moved on to gen.
		assertEquals(gen, BillingUtil.getInstance().getBillDate(bp.getplanID(), "START_INDEX"));
		assertEquals(Boolean.FALSE, com.adventnet.netflow.flow.util.NetFlowUtil.customBillStatus.get(bp.getplanID()));
		// The bill table's name is only known from the bill, so it is dropped here and not in
		// removePlans.
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
			st.execute("DELETE FROM RawMetaTable WHERE DEVICE_ID = 9102");
			st.execute("DROP TABLE IF EXISTS raw_test_9102");
			st.execute("DROP TABLE IF EXISTS " + bill.getTableName());
		}
	}
}
