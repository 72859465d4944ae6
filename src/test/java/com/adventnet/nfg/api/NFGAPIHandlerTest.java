/*
 * Drives NFGAPIHandler with proxy request and response objects and reads the error message from
 * the JSON it writes. A generator row inserted with state 1 and loaded into the registry shows
 * that a refused delete changes neither the table nor the registry. The static working mode is
 * switched per call and restored in the finally block, where the row is also removed.
 */
package com.adventnet.nfg.api;

import static org.junit.Assert.assertEquals;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.nfaee.util.NFAEEConstants;
import com.adventnet.nfg.util.NFGDetails;
import com.adventnet.nfg.util.NFGUtil;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import org.json.JSONObject;
import org.junit.Test;

/**
 * The flow-generator API refuses its operations on the central server and under the free
 * licence: listing and deleting a generator answer the error, and the generator stays as it was.
 */
public class NFGAPIHandlerTest {

	/**
	 * Only getParameter, getRequestURI (/api/json/nfg/ plus the method) and getContextPath (empty)
	 * are answered. The response hands out a writer whose text must be JSON with an error.message,
	 * else JSONObject throws.
	 */
	private static String call(String method, Map<String, String> parameters) throws Exception {
		HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(HttpServletRequest.class.getClassLoader(), new Class[] {HttpServletRequest.class}, (pr, m, a) -> {
			switch (m.getName()) {
				case "getParameter": return parameters.get((String) a[0]);
				case "getRequestURI": return "/api/json/nfg/" + method;
				case "getContextPath": return "";
				default: return null;
			}
		});
		StringWriter out = new StringWriter();
		PrintWriter writer = new PrintWriter(out);
		HttpServletResponse response = (HttpServletResponse) Proxy.newProxyInstance(HttpServletResponse.class.getClassLoader(), new Class[] {HttpServletResponse.class},
				(pr, m, a) -> "getWriter".equals(m.getName()) ? writer : null);
		new NFGAPIHandler().processRequest(request, response);
		writer.flush();
		return new JSONObject(out.toString()).getJSONObject("error").getString("message");
	}

	/**
	 * Expects the row to exist, and returns the STATE of that SENSOR_ID as a long.
	 */
	private static long state(long id) throws Exception {
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement();
				ResultSet rs = st.executeQuery("SELECT STATE FROM NetFlow_Generator WHERE SENSOR_ID = " + id)) {
			rs.next();
			return rs.getLong(1);
		}
	}

	@Test
	public void refusedOnTheCentralServerAndUnderTheFreeLicence() throws Exception {
		RelationalAPI db = RelationalAPI.getInstance();
		db.execute("DELETE FROM NetFlow_Generator WHERE SENSOR_ID = 9301");
		db.execute("INSERT INTO NetFlow_Generator (SENSOR_ID, STATE, DISPLAY_NAME, LISTENER_PORT, FLOW_COUNT) VALUES (9301, 1, 'nfg-api-test', '9996', 2000)");
		// Loads the rows into the registry so that NFGDetails holds 9301 before the calls.
		NFGUtil.getInstance().populateAllNFGDetails();
		Map<String, String> p = new HashMap<>();
		p.put("nfgID", "9301");
		p.put("task", "delete");
		long mode = NFAEEConstants.workingMode;
		try {
			NFAEEConstants.workingMode = NFAEEConstants.REPORTING_SERVER;
			assertEquals("Not allowed on the central server", call("updateNFGStatus", p));
			// In standalone mode it is the free licence that refuses both operations.
			NFAEEConstants.workingMode = NFAEEConstants.STANDALONE;
			assertEquals("Free edition", call("updateNFGStatus", p));
			assertEquals("Free edition", call("getNFGList", new HashMap<>()));
			// State 1 in both the table and the registry shows the delete did not happen.
			assertEquals(1, state(9301));
			assertEquals(1, NFGDetails.getNFGDetails(9301).getState());
		} finally {
			NFAEEConstants.workingMode = mode;
			db.execute("DELETE FROM NetFlow_Generator WHERE SENSOR_ID = 9301");
		}
	}
}
