/*
 * Calls NFGServlet.doPost with an install request built from proxy objects, then checks the
 * headers it sets and the NetFlow_Sensor table. The static isNetFlow flag is forced on around the
 * call and put back afterwards.
 */
package com.adventnet.nfg.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.nms.util.NmsUtil;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import org.junit.Test;

/**
 * A sensor's install request carrying this server's installation key is still refused while the
 * licence is the free one: the answer says so and no sensor is registered.
 */
public class NFGServletTest {

	@Test
	public void installIsRefusedUnderTheFreeLicence() throws Exception {
		RelationalAPI db = RelationalAPI.getInstance();
		db.execute("DELETE FROM NetFlow_Sensor WHERE SENSOR_ID = -1 OR SENSOR_IP = '127.0.0.1'");
		// Sensor -1 holds the key 'nfg-test-key' that the install header carries.
		db.execute("INSERT INTO NetFlow_Sensor (SENSOR_ID, UNIQUE_ID, SENSOR_NAME, SENSOR_TYPE, SENSOR_IP, STATE) VALUES (-1, 'nfg-test-key', 'NFA Server', '-1', 'localhost', 0)");
		Map<String, String> headers = new HashMap<>();
		headers.put("DATA_REG", "INSTALL");
		headers.put("SENSOR_INSTALLATION_KEY", "nfg-test-key");
		Map<String, String> params = new HashMap<>();
		params.put("SENSOR_TYPE", "0");
		params.put("SENSOR_NAME", "nps-test");
		params.put("BUILD_NO", "2100");
		params.put("OS_TYPE", "linux");
		HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(HttpServletRequest.class.getClassLoader(), new Class[] {HttpServletRequest.class}, (p, m, a) -> {
			switch (m.getName()) {
				case "getHeader": return headers.get((String) a[0]);
				case "getParameter": return params.get((String) a[0]);
				case "getRemoteAddr": return "127.0.0.1";
				default: return null;
			}
		});
		Map<String, String> answer = new HashMap<>();
		// Every add or set call with two arguments is kept as name-to-value strings, e.g.
		// setHeader("isValid", "false") stores "false"; other calls are ignored.
		HttpServletResponse response = (HttpServletResponse) Proxy.newProxyInstance(HttpServletResponse.class.getClassLoader(), new Class[] {HttpServletResponse.class}, (p, m, a) -> {
			if (m.getName().startsWith("add") || m.getName().startsWith("set")) {
				if (a != null && a.length == 2) {
					answer.put(String.valueOf(a[0]), String.valueOf(a[1]));
				}
			}
			return null;
		});
		boolean netflow = NmsUtil.isNetFlow;
		NmsUtil.isNetFlow = true;
		try {
			new NFGServlet().doPost(request, response);
		} finally {
			NmsUtil.isNetFlow = netflow;
		}
		// The request is refused, the free-licence flag is set, and no SENSOR_ID is handed out.
		assertEquals("false", answer.get("isValid"));
		assertEquals("true", answer.get("isNFAAddonFree"));
		assertNull(answer.get("SENSOR_ID"));
		try (Connection c = db.getConnection(); Statement st = c.createStatement();
				ResultSet rs = st.executeQuery("SELECT COUNT(*) FROM NetFlow_Sensor WHERE SENSOR_IP = '127.0.0.1'")) {
			rs.next();
			assertEquals(0, rs.getInt(1));
		} finally {
			// The key row is removed even if the count check fails.
			db.execute("DELETE FROM NetFlow_Sensor WHERE SENSOR_ID = -1");
		}
	}
}
