/*
 * Seeds three users, each with a login, an account and a role of its own; one dashboard open only
 * to the Operator role; and the admin's dashboard and CCTV layouts. It then runs the
 * dashboard-position update and counts layout rows per user. Both tests empty the user, role,
 * dashboard and CCTV tables over one connection, seed, run the update and compare grouped counts.
 * The second test leaves the guest without a role to show that such a user is skipped and does not
 * stop the copy.
 */
package com.adventnet.me.opmanager.tools.confchanges;

import static org.junit.Assert.assertEquals;

import com.adventnet.db.api.RelationalAPI;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import testsupport.TestDb;

/**
 * The copy of dashboard layouts to other users reads through joins and criteria, relates rows by their foreign
 * keys and writes new rows whose generated keys the child rows take.
 */
public class UpdateUserSpecificDashPositionTest {

	@After
	public void removeUsers() throws Exception {
		// Deletes by the fixed ids as a safety net; each test empties these tables outright before
		// seeding.
		TestDb.sql("DELETE FROM AaaUser WHERE USER_ID IN (1, 2, 3)", "DELETE FROM AaaRole WHERE ROLE_ID IN (1, 2, 3)", "DELETE FROM Dashboard WHERE DASHBOARDID = 10");
	}


	/**
	 * Flattens each result row into its columns joined by '|', in the query's order. A null column
	 * shows up as 'null', because StringBuilder.append(String) writes that for null.
	 */
	private static List<String> rows(Statement st, String query) throws Exception {
		List<String> l = new ArrayList<>();
		try (ResultSet rs = st.executeQuery(query)) {
			while (rs.next()) {
				StringBuilder sb = new StringBuilder();
				for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
					sb.append(i > 1 ? "|" : "").append(rs.getString(i));
				}
				l.add(sb.toString());
			}
		}
		return l;
	}

	@Test
	public void copiesLayoutsOnlyToUsersWhoMaySeeTheDashboard() throws Exception {
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
			// ALL_USER_ACCESS is FALSE and only role 2 is mapped to dashboard 10, so only the
			// operator gains access. The admin owns layout 100 with two positions and CCTV layout
			// 200, whose single position points at dashboard 10.
			for (String s : new String[] { "DELETE FROM AaaUser", "DELETE FROM AaaRole", "DELETE FROM Dashboard", "DELETE FROM CCTVProperties",
					"INSERT INTO AaaUser (USER_ID) VALUES (1), (2), (3)",
					"INSERT INTO AaaLogin (LOGIN_ID, USER_ID, NAME) VALUES (1, 1, 'admin'), (2, 2, 'op'), (3, 3, 'guest')",
					"INSERT INTO AaaAccount (ACCOUNT_ID, LOGIN_ID) VALUES (1, 1), (2, 2), (3, 3)",
					"INSERT INTO AaaRole (ROLE_ID, NAME) VALUES (1, 'Admin'), (2, 'Operator'), (3, 'Guest')",
					"INSERT INTO AaaAuthorizedRole VALUES (1, 1), (2, 2), (3, 3)",
					"INSERT INTO Dashboard (DASHBOARDID, NAME, ALL_USER_ACCESS) VALUES (10, 'ops', FALSE)",
					"INSERT INTO DashboardRoleMapping VALUES (10, 2)",
					"INSERT INTO DashboardProperties (DASH_PROP_ID, USER_ID, DASHBOARDID, NO_OF_COLUMNS, VIEW_TYPE) VALUES (100, 1, 10, 3, 'grid')",
					"INSERT INTO DashboardPosition (DASH_PROP_ID, ROW_POSITION, COLUMN_POSITION, WIDGET_TYPE) VALUES (100, 1, 1, 'alarms'), (100, 1, 2, 'map')",
					"INSERT INTO CCTVProperties (CCTV_PROP_ID, USER_ID, CCTVID, NO_OF_COLUMNS) VALUES (200, 1, 7, 2)",
					"INSERT INTO CCTVPosition (CCTV_PROP_ID, ROW_POSITION, COLUMN_POSITION, DASHBOARDID) VALUES (200, 1, 1, 10)" }) {
				st.execute(s);
			}

			// In the expected '2|3|grid|2', user 2 gets the admin's 3 columns and 'grid' view, and
			// both positions join to the copy; the child rows therefore carry the copy's generated
			// key, not 100. The guest, with no mapped role, gets no row.
			new UpdateUserSpecificDashPosition().executeUpdate(new Hashtable());

			// the operator's role is mapped to the dashboard; the guest gets nothing
			assertEquals(List.of("1|3|grid|2", "2|3|grid|2"), rows(st, "SELECT p.USER_ID, NO_OF_COLUMNS, VIEW_TYPE, count(*) FROM DashboardProperties p"
					+ " JOIN DashboardPosition q ON q.DASH_PROP_ID = p.DASH_PROP_ID GROUP BY 1, 2, 3 ORDER BY 1"));
			// The CCTV layout follows the dashboard its position refers to. In '2|7|1' the copy
			// keeps CCTVID 7, and its single position joins under the new key rather than 200.
			assertEquals(List.of("1|7|1", "2|7|1"), rows(st, "SELECT p.USER_ID, CCTVID, count(*) FROM CCTVProperties p"
					+ " JOIN CCTVPosition q ON q.CCTV_PROP_ID = p.CCTV_PROP_ID GROUP BY 1, 2 ORDER BY 1"));
		}
	}

	@Test
	public void aLoginWithoutARoleDoesNotStopTheCopyForOthers() throws Exception {
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
			// This is the same fixture as above without role 3 or the guest's authorized-role row,
			// and with a single dashboard position.
			for (String s : new String[] { "DELETE FROM AaaUser", "DELETE FROM AaaRole", "DELETE FROM Dashboard", "DELETE FROM CCTVProperties",
					"INSERT INTO AaaUser (USER_ID) VALUES (1), (2), (3)",
					"INSERT INTO AaaLogin (LOGIN_ID, USER_ID, NAME) VALUES (1, 1, 'admin'), (2, 2, 'op'), (3, 3, 'guest')",
					"INSERT INTO AaaAccount (ACCOUNT_ID, LOGIN_ID) VALUES (1, 1), (2, 2), (3, 3)",
					"INSERT INTO AaaRole (ROLE_ID, NAME) VALUES (1, 'Admin'), (2, 'Operator')",
					"INSERT INTO AaaAuthorizedRole VALUES (1, 1), (2, 2)",
					"INSERT INTO Dashboard (DASHBOARDID, NAME, ALL_USER_ACCESS) VALUES (10, 'ops', FALSE)",
					"INSERT INTO DashboardRoleMapping VALUES (10, 2)",
					"INSERT INTO DashboardProperties (DASH_PROP_ID, USER_ID, DASHBOARDID, NO_OF_COLUMNS, VIEW_TYPE) VALUES (100, 1, 10, 3, 'grid')",
					"INSERT INTO DashboardPosition (DASH_PROP_ID, ROW_POSITION, COLUMN_POSITION, WIDGET_TYPE) VALUES (100, 1, 1, 'alarms')" }) {
				st.execute(s);
			}

			// If the missing role for login 3 aborted the whole copy, user 2 would have no row;
			// '2|3|grid|1' shows the copy still reaches the operator.
			new UpdateUserSpecificDashPosition().executeUpdate(new Hashtable());

			// the guest has no role and is passed over; the operator still gets the layout
			assertEquals(List.of("1|3|grid|1", "2|3|grid|1"), rows(st, "SELECT p.USER_ID, NO_OF_COLUMNS, VIEW_TYPE, count(*) FROM DashboardProperties p"
					+ " JOIN DashboardPosition q ON q.DASH_PROP_ID = p.DASH_PROP_ID GROUP BY 1, 2, 3 ORDER BY 1"));
		}
	}
}
