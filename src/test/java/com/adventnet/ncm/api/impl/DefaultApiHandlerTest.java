/*
 * Exercises the dispatcher two ways. The first test calls BackupRESTApiModule.processRequest with
 * proxy request and response objects built by call. A known method must return the seeded backup
 * row with status 200; an unknown one must return isSuccess false with status 404. The second test
 * starts the real WebServer on a free port and registers a reader user in the API key caches, then
 * checks paging of getBackupsList and the refusal of exeBackup. Both tests store their seeded
 * device in resourceId; tearDown deletes its audits before the device, plus the seeded users and
 * the thread-local user.
 */
package com.adventnet.ncm.api.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.me.opmanager.server.cache.ITOMCacheUtil;
import com.adventnet.me.opmanager.server.util.APIThreadLocal;
import com.adventnet.me.opmanager.server.util.OpManagerAPICache;
import com.adventnet.mfw.Starter;
import com.adventnet.mfw.WebServer;

import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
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

import testsupport.TestDb;

/**
 * The REST dispatcher: /api/json/&lt;module&gt;/&lt;method&gt; calls that method of the module with the
 * request's parameters and writes its answer as JSON; a method the module lacks is answered as an
 * unknown URL.
 */
public class DefaultApiHandlerTest {

	/**
	 * Set by whichever test runs; tearDown deletes the audit rows and the device by this id.
	 */
	private long resourceId;

	private final WebServer web = new WebServer();

	@After
	public void tearDown() throws Exception {
		web.stop();
		APIThreadLocal.remove();
		TestDb.sql("DELETE FROM AaaLogin WHERE USER_ID IN (990020, 990021)", "DELETE FROM AaaUser WHERE USER_ID IN (990020, 990021)");
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
			st.execute("DELETE FROM NCMOperationAudit WHERE RESOURCEID = " + resourceId);
			st.execute("DELETE FROM NCMResource WHERE RESOURCEID = " + resourceId);
		}
	}

	/**
	 * The request proxy answers getRequestURI with uri and getParameter from the map, and returns
	 * null for every other method. The response proxy hands out one PrintWriter over a
	 * StringWriter and writes any setStatus value into status[0]. The writer is flushed before the
	 * collected text is parsed as JSON.
	 */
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
						// A handler that never calls setStatus leaves status[0] unchanged.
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
		// Starts at 200 because the proxy changes it only on setStatus; the same array is reused,
		// so the 404 must come from the second call.
		int[] status = {200};

		JSONObject list = call("/api/json/ncmbackup/getBackupsList", p, status);
		assertEquals(1, list.getJSONArray("rows").length());
		assertEquals(200, status[0]);

		JSONObject unknown = call("/api/json/ncmbackup/noSuchMethod", p, status);
		assertFalse(unknown.getBoolean("isSuccess"));
		assertEquals(404, status[0]);
	}

	/**
	 * Through the web server of the start (conf/startup.conf maps /ncmbackup): a user without a write
	 * permission of the module is refused a changing method (exe...), but reads the backup grid, one
	 * jqGrid page at a time.
	 */
	@Test
	public void webRequestIsDispatchedPagedAndRestricted() throws Exception {
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
			ResultSet rs = st.executeQuery("INSERT INTO NCMResource (RESOURCEID, RESOURCENAME, ADDRESS) SELECT COALESCE(MAX(RESOURCEID), 0) + 1, 'dispatch-web', '127.0.0.1' FROM NCMResource RETURNING RESOURCEID");
			rs.next();
			resourceId = rs.getLong(1);
			for (int day = 1; day <= 3; day++) {
				// The loop variable gives each row a different day and a matching message, so the
				// row order on the page can be checked.
				st.execute("INSERT INTO NCMOperationAudit (RESOURCEID, OPERATION, OPERATIONSTATUS, INVOKEDBY, MESSAGE, EXECUTEDON) VALUES (" + resourceId + ", 'Backup', 'SUCCESS', 'admin', 'day " + day + "', TIMESTAMP '2026-12-0" + day + " 10:00')");
			}
		}
		// 990020 comes first, so that the reader is not taken for the super administrator when alone; the reader's
		// login id is the administrator's user id: the checks must go by the login's user
		TestDb.sql("DELETE FROM AaaLogin WHERE USER_ID IN (990020, 990021)", "DELETE FROM AaaUser WHERE USER_ID IN (990020, 990021)",
				"INSERT INTO AaaUser (USER_ID, FIRST_NAME) VALUES (990020, 'ncm-admin'), (990021, 'ncm-reader')",
				"INSERT INTO AaaLogin (LOGIN_ID, USER_ID, NAME) VALUES (990022, 990020, 'ncm-admin'), (990020, 990021, 'ncm-reader')");
		// The reader's cache entry has user id 990021 and login id 990020. It is registered both
		// under its API key and under its user id.
		OpManagerAPICache user = new OpManagerAPICache();
		user.setUserId(990021L);
		user.setLoginId(990020L);
		user.setUserName("ncm-reader");
		user.setAPIKey("ncmReaderKey");
		user.setRestAPIAccessStatus(true);
		ITOMCacheUtil.getInstance().put("apicache", "ncmReaderKey", user);
		ITOMCacheUtil.getInstance().put("userIdcache", 990021L, user);
		Starter.loadSystemProperties();
		int port;
		// Binding port 0 lets the system choose a free port; the socket is closed so the server
		// can bind that port.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		web.start("127.0.0.1", port);
		String base = "http://127.0.0.1:" + port + "/api/json/ncmbackup/";

		// Three rows at two per page make 2 pages, with records reported as the string "3". Page 2
		// holds one row, and that row is "day 1", so the grid lists newest first. Cell 4 holds the
		// message.
		JSONObject page = get(base + "getBackupsList?RESOURCEID=" + resourceId + "&rows=2&page=2");
		assertEquals(page.toString(), 2, page.getInt("total"));
		assertEquals("3", page.getString("records"));
		assertEquals(1, page.getJSONArray("rows").length());
		assertEquals("day 1", page.getJSONArray("rows").getJSONObject(0).getJSONArray("cell").getString(4));

		JSONObject refused = get(base + "exeBackup?DEVICE_IDS=" + resourceId);
		assertFalse(refused.toString(), refused.getBoolean("isSuccess"));
		// The refusal must carry the localized ncm.AuthorizationRestriction text.
		assertEquals(com.adventnet.nms.util.NmsUtil.GetString("ncm.AuthorizationRestriction"), refused.getString("statusMsg"));
		// Still three rows, so the refused backup added no audit row.
		assertEquals(3, TestDb.rows("SELECT 1 FROM NCMOperationAudit WHERE RESOURCEID = " + resourceId).size());
	}

	private static JSONObject get(String url) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setRequestProperty("apiKey", "ncmReaderKey");
		// For status 400 and above the body is read from the error stream, since getInputStream
		// would throw; this lets refusals be parsed as JSON too.
		try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}
}
