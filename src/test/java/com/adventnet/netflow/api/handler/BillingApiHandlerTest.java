/*
 * These tests run the billing API handler inside the test process. Each test saves a plan through
 * BillPlanConfig, calls listBillPlan with proxy request and response objects, and checks the JSON
 * the handler writes. After every test, the plan row, the Schedule row with the same name and
 * router 9103 are deleted.
 */
package com.adventnet.netflow.api.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.netflow.billing.BillPlanBean;
import com.adventnet.netflow.billing.BillPlanConfig;
import com.adventnet.netflow.billing.BillTaxBean;
import com.adventnet.netflow.billing.CostDetailsBean;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Map;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;

/**
 * A saved speed plan lists with its interface by name, its tax and no bill made yet.
 */
public class BillingApiHandlerTest {

	/**
	 * This runs after each test, including a failed one, so the next test starts without a
	 * 'TestSpeedPlan' plan. The Schedule row is matched by the plan's name.
	 */
	@After
	public void removePlan() throws Exception {
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
			st.execute("DELETE FROM BillPlan WHERE PLAN_NAME = 'TestSpeedPlan'");
			st.execute("DELETE FROM Schedule WHERE SCHEDULE_NAME = 'TestSpeedPlan'");
			st.execute("DELETE FROM NetFlow_Router WHERE ROUTER_ID = 9103");
		}
	}

	@Test
	public void planListsWithItsInterfaceAndTax() throws Exception {
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
			// Leftover rows are cleared before the inserts so an earlier run that stopped part way
			// does not break them. The router display name 'edge3' and link name 'wan' are the
			// values the listing later joins into "edge3(wan)".
			for (String s : new String[] { "DELETE FROM BillPlan WHERE PLAN_NAME = 'TestSpeedPlan'", "DELETE FROM Schedule WHERE SCHEDULE_NAME = 'TestSpeedPlan'",
					"DELETE FROM NetFlow_Router WHERE ROUTER_ID = 9103", "INSERT INTO NetFlow_Router (ROUTER_ID, ROUTER_IP, ROUTER_NAME, ROUTER_DISPLAYNAME) VALUES (9103, '127.0.0.1', 'edge3', 'edge3')",
					"INSERT INTO NetFlow_Interface (INTERFACE_ID, ROUTER_ID, INTERFACE_INDEX, LINK_NAME) VALUES (910301, 9103, 1, 'wan')" }) {
				st.execute(s);
			}
		}
		// The 100.0 here comes back in the listing as basecost "100.0 USD", joined with the plan's
		// currency.
		CostDetailsBean cb = new CostDetailsBean(1000000L, 100.0, 100000L, 5.0, 41);
		cb.setTaxBeanList(Arrays.asList(new BillTaxBean("VAT", 1, 10.0, 0)));
		// The interface is referred to by its ID as a string, "910301", which is the row inserted
		// above.
		BillPlanBean bp = new BillPlanBean("TestSpeedPlan", "uplink", 30, cb, 30, 5, -1, new Vector<Object>(Arrays.asList("910301")), new Vector<Object>(), "USD", "ops@localhost", 95);
		bp.setTimeZone("UTC");
		// Saving the plan sets the ID that getplanID returns afterwards, and that ID selects this
		// plan in the listing.
		new BillPlanConfig().addBillPlan(bp);

		// The method name is taken from the request path, the plan ID is a request parameter, and
		// only the first entry of data.bpList is checked.
		JSONObject plan = call("listBillPlan", Map.of("planID", String.valueOf(bp.getplanID()))).getJSONObject("data").getJSONArray("bpList").getJSONObject(0);
		assertEquals("TestSpeedPlan", plan.getString("name"));
		assertEquals("speed", plan.getString("type"));
		// An interface is named as its router's display name followed by its link name in
		// parentheses.
		assertEquals("edge3(wan)", plan.getJSONArray("intfList").getJSONObject(0).getString("name"));
		assertEquals("VAT", plan.getJSONArray("taxList").getJSONObject(0).getString("taxName"));
		assertEquals("100.0 USD", plan.getString("basecost"));
		assertFalse(plan.getBoolean("hasReport"));
	}

	@Test
	public void quarterlyPlanWithoutMonthLists() throws Exception {
		// This plan has no interfaces and no tax. Its only change from the first test is 90 in
		// place of 30 before the 5.
		BillPlanBean bp = new BillPlanBean("TestSpeedPlan", "uplink", 30, new CostDetailsBean(1000000L, 100.0, 100000L, 5.0, 41), 90, 5, -1, new Vector<Object>(), new Vector<Object>(), "USD", "ops@localhost", 95);
		bp.setTimeZone("UTC");
		new BillPlanConfig().addBillPlan(bp);

		JSONObject plan = call("listBillPlan", Map.of("planID", String.valueOf(bp.getplanID()))).getJSONObject("data").getJSONArray("bpList").getJSONObject(0);
		// The comparison is exact, so the mixed month spellings, the space before each comma and
		// the trailing space are all part of what is checked.
		assertEquals("Jan 5 ,Apr 5 ,July 5 ,October 5 ", plan.getString("genDate"));
	}

	/**
	 * Both proxies return null for any call they do not handle. If the handler calls a method that
	 * returns a primitive, that null becomes a NullPointerException.
	 */
	private static JSONObject call(String method, Map<String, String> parameters) throws Exception {
		HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(HttpServletRequest.class.getClassLoader(), new Class[] { HttpServletRequest.class }, (pr, m, a) -> {
			switch (m.getName()) {
				case "getParameter": return parameters.get((String) a[0]);
				// With an empty context path, the method name is the last part of the request URI.
				case "getRequestURI": return "/api/json/nfabilling/" + method;
				case "getContextPath": return "";
				default: return null;
			}
		});
		StringWriter out = new StringWriter();
		PrintWriter writer = new PrintWriter(out);
		// The response answers only getWriter, so the handler's output ends up in the
		// StringWriter.
		HttpServletResponse response = (HttpServletResponse) Proxy.newProxyInstance(HttpServletResponse.class.getClassLoader(), new Class[] { HttpServletResponse.class },
				(pr, m, a) -> "getWriter".equals(m.getName()) ? writer : null);
		new BillingApiHandler().processRequest(request, response);
		writer.flush();
		// The whole output is parsed as one JSON object, so the handler must write exactly one.
		return new JSONObject(out.toString());
	}
}
