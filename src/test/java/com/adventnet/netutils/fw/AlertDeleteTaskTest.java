package com.adventnet.netutils.fw;

import static org.junit.Assert.assertEquals;

import com.adventnet.db.api.RelationalAPI;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Alert clean-up: a tool keeps only its configured number of alerts, the newest ones.
 */
public class AlertDeleteTaskTest {

	private boolean addedTool;
	private boolean addedConfig;

	private static long query(Statement st, String sql) throws Exception {
		try (ResultSet rs = st.executeQuery(sql)) {
			rs.next();
			return rs.getLong(1);
		}
	}

	@Before
	public void setUp() throws Exception {
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
			addedTool = st.executeUpdate("INSERT INTO Tool (TOOL_ID, DISPLAY) VALUES ('SWITCH_PORT_MAPPER', 'Switch Port Mapper') ON CONFLICT DO NOTHING") == 1;
			addedConfig = query(st, "SELECT COUNT(*) FROM AlertCountConfig WHERE TOOL_ID = 'SWITCH_PORT_MAPPER'") == 0;
			if (addedConfig) {
				st.execute("INSERT INTO AlertCountConfig (TOOL_ID, HISTORY_STATUS, COUNT, NUMBEROFLINES, MAINTAIN_NUMBER_OF_FILE, PERSIST_LINE_NUMBER) VALUES ('SWITCH_PORT_MAPPER', 0, 2, 100, 1, 0)");
			}
			for (int i = 0; i < 5; i++) {
				st.execute("INSERT INTO SPMAlerts (IFINDEX, DESCRIPTION_I18NKEY) VALUES (" + i + ", 'alert-delete-test')");
			}
		}
	}

	@After
	public void tearDown() throws Exception {
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
			st.execute("DELETE FROM SPMAlerts WHERE DESCRIPTION_I18NKEY = 'alert-delete-test'");
			if (addedConfig) {
				st.execute("DELETE FROM AlertCountConfig WHERE TOOL_ID = 'SWITCH_PORT_MAPPER'");
			}
			if (addedTool) {
				st.execute("DELETE FROM Tool WHERE TOOL_ID = 'SWITCH_PORT_MAPPER'");
			}
		}
	}

	@Test
	public void onlyTheNewestConfiguredCountOfAlertsStays() throws Exception {
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
			long kept = query(st, "SELECT COUNT FROM AlertCountConfig WHERE TOOL_ID = 'SWITCH_PORT_MAPPER'");
			new AlertDeleteTask().deleteAlerts();
			assertEquals(kept, query(st, "SELECT COUNT(*) FROM SPMAlerts"));
			assertEquals(Math.min(kept, 5), query(st, "SELECT COUNT(*) FROM SPMAlerts WHERE DESCRIPTION_I18NKEY = 'alert-delete-test' AND IFINDEX >= " + (5 - Math.min(kept, 5))));
		}
	}
}
