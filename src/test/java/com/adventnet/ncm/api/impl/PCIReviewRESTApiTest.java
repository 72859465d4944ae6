/*
 * Calls ComplianceRESTApiModule.getMyReviews directly, with a request proxy whose
 * getParameter("STATUS") returns PENDING and a response proxy that writes into a StringWriter. The
 * test inserts two users with logins that carry the same ids as the users. It adds three reviews:
 * a pending one and a reviewed one for the first login, and a pending one for the second. Running
 * as the first login, exactly one row must come back. tearDown deletes the reviews by reviewer,
 * then the users.
 */
package com.adventnet.ncm.api.impl;

import static org.junit.Assert.assertEquals;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ncm.api.JQGridRequestParams;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;

/**
 * "My reviews" of the PCI review API: the reviews assigned to the calling user in the asked state,
 * shown as configuration reviews; other reviewers' reviews and other states are left out.
 */
public class PCIReviewRESTApiTest {

	private final long[] users = new long[2];
	private final long[] logins = new long[2];

	private static long id(Statement st, String sql) throws Exception {
		try (ResultSet rs = st.executeQuery(sql)) {
			rs.next();
			return rs.getLong(1);
		}
	}

	@After
	public void tearDown() throws Exception {
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
			st.execute("DELETE FROM NCMBulkPCIReview WHERE REVIEWER_ID IN (" + logins[0] + ", " + logins[1] + ")");
			st.execute("DELETE FROM AaaUser WHERE USER_ID IN (" + users[0] + ", " + users[1] + ")");
		}
	}

	@Test
	public void myPendingReviewsOnly() throws Exception {
		long mine;
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
			for (int i = 0; i < 2; i++) {
				// User ids are fixed at 990101 and 990102, and each login takes the same id as its
				// user.
				users[i] = id(st, "INSERT INTO AaaUser (USER_ID, FIRST_NAME) VALUES (" + (990101 + i) + ", 'pci-api-" + i + "') RETURNING USER_ID");
				logins[i] = id(st, "INSERT INTO AaaLogin (LOGIN_ID, USER_ID, NAME) VALUES (" + users[i] + ", " + users[i] + ", 'pci-api-" + i + "') RETURNING LOGIN_ID");
			}
			// Only this review matches both the reviewer and PENDING; its id is kept to check
			// against cell 0.
			mine = id(st, "INSERT INTO NCMBulkPCIReview (LOGIN_NAME, REVIEWER_ID, DESCRIPTION, STATUS, REVIEW_REQUESTED_TIME) VALUES ('admin', " + logins[0]
					+ ", 'PCI review of edge routers', 'PENDING', now()) RETURNING REVIEW_ID");
			// Same reviewer, other state: this review must be left out.
			st.execute("INSERT INTO NCMBulkPCIReview (LOGIN_NAME, REVIEWER_ID, DESCRIPTION, STATUS, REVIEW_REQUESTED_TIME) VALUES ('admin', " + logins[0]
					+ ", 'PCI review done', 'REVIEWED', now())");
			// Same state, other reviewer: this review must be left out.
			st.execute("INSERT INTO NCMBulkPCIReview (LOGIN_NAME, REVIEWER_ID, DESCRIPTION, STATUS, REVIEW_REQUESTED_TIME) VALUES ('admin', " + logins[1]
					+ ", 'PCI review of others', 'PENDING', now())");
		}
		// Returns PENDING only for getParameter with the name STATUS; every other call, including
		// other parameters, gets null.
		HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {HttpServletRequest.class},
				(p, m, a) -> "getParameter".equals(m.getName()) && "STATUS".equals(a[0]) ? "PENDING" : null);
		StringWriter out = new StringWriter();
		PrintWriter writer = new PrintWriter(out);
		HttpServletResponse response = (HttpServletResponse) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {HttpServletResponse.class},
				(p, m, a) -> "getWriter".equals(m.getName()) ? writer : null);
		JQGridRequestParams params = new JQGridRequestParams(request, response, "json", "ncmcompliance", "getMyReviews", null);
		// Both ids are set to the first login's, so the call acts as that reviewer.
		params.csUId = logins[0];
		params.userId = logins[0];

		new ComplianceRESTApiModule().getMyReviews(params, request, response);

		writer.flush();
		JSONArray rows = new JSONObject(out.toString()).getJSONArray("rows");
		assertEquals(1, rows.length());
		JSONArray cell = rows.getJSONObject(0).getJSONArray("cell");
		assertEquals(mine, cell.getLong(0));
		// Cell 3 is expected to hold the reviewer's name, the FIRST_NAME inserted for the first
		// user.
		assertEquals("pci-api-0", cell.getString(3));
		assertEquals("PENDING", cell.getString(4));
		// The stored description is PCI review of edge routers, and it is expected back with PCI
		// review shown as Configuration review.
		assertEquals("Configuration review of edge routers", cell.getString(5));
	}
}
