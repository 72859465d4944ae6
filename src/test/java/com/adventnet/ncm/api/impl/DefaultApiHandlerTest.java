package com.adventnet.ncm.api.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.me.opmanager.server.util.APIThreadLocal;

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
import org.junit.After;
import org.junit.Test;

/**
 * The REST dispatcher: /api/json/&lt;module&gt;/&lt;method&gt; calls that method of the module with the
 * request's parameters and writes its answer as JSON; a method the module lacks is answered as an
 * unknown URL.
 */
public class DefaultApiHandlerTest {

	private long resourceId;

	@After
	public void tearDown() throws Exception {
		APIThreadLocal.remove();
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
			st.execute("DELETE FROM NCMOperationAudit WHERE RESOURCEID = " + resourceId);
			st.execute("DELETE FROM NCMResource WHERE RESOURCEID = " + resourceId);
		}
	}

	private static JSONObject call(String uri, Map<String, String> parameters, int[] status) throws Exception {
		HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(DefaultApiHandlerTest.class.getClassLoader(), new Class[] {HttpServletRequest.class},
				(p, m, a) -> "getRequestURI".equals(m.getName()) ? uri : "getParameter".equals(m.getName()) ? parameters.get(a[0]) : null);
		StringWriter out = new StringWriter();
		PrintWriter writer = new PrintWriter(out);
		HttpServletResponse response = (HttpServletResponse) Proxy.newProxyInstance(DefaultApiHandlerTest.class.getClassLoader(), new Class[] {HttpServletResponse.class},
				(p, m, a) -> {
					if ("getWriter".equals(m.getName())) {
						return writer;
					}
					if ("setStatus".equals(m.getName())) {
						status[0] = (Integer) a[0];
					}
					return null;
				});
		new BackupRESTApiModule().processRequest(request, response);
		writer.flush();
		return new JSONObject(out.toString());
	}

	@Test
	public void methodOfTheUrlIsCalledAndUnknownOnesRefused() throws Exception {
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
			ResultSet rs = st.executeQuery("INSERT INTO NCMResource (RESOURCEID, RESOURCENAME, ADDRESS) SELECT COALESCE(MAX(RESOURCEID), 0) + 1, 'dispatch-test', '127.0.0.1' FROM NCMResource RETURNING RESOURCEID");
			rs.next();
			resourceId = rs.getLong(1);
			st.execute("INSERT INTO NCMOperationAudit (RESOURCEID, OPERATION, OPERATIONSTATUS, INVOKEDBY, MESSAGE, EXECUTEDON) VALUES (" + resourceId + ", 'Backup', 'SUCCESS', 'admin', 'done', now())");
		}
		Map<String, Object> user = new HashMap<>();
		user.put("LOGIN_ID", -1L);
		user.put("USERID", -1L);
		user.put("USERNAME", "admin");
		APIThreadLocal.set(user);
		Map<String, String> p = new HashMap<>();
		p.put("RESOURCEID", String.valueOf(resourceId));
		int[] status = {200};

		JSONObject list = call("/api/json/ncmbackup/getBackupsList", p, status);
		assertEquals(1, list.getJSONArray("rows").length());
		assertEquals(200, status[0]);

		JSONObject unknown = call("/api/json/ncmbackup/noSuchMethod", p, status);
		assertFalse(unknown.getBoolean("isSuccess"));
		assertEquals(404, status[0]);
	}
}
