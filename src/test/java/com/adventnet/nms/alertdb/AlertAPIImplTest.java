package com.adventnet.nms.alertdb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.nms.util.NmsUtil;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import org.junit.Before;
import org.junit.Test;

/** Alerts are written through to the Alert table in the columns that the reports read. */
public class AlertAPIImplTest {

	@Before
	public void clean() throws Exception {
		NmsUtil.relapi = new com.adventnet.nms.store.relational.RelationalAPI();
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
			st.execute("DELETE FROM Alert");
		}
	}

	private static Alert alert(String entity, int severity, String message) {
		Alert a = new Alert();
		a.setEntity(entity);
		a.setSource("router1");
		a.setCategory("Router");
		a.setSeverity(severity);
		a.setMessage(message);
		a.setModTime(1000L);
		a.setUserProperty("EVENTTYPE", "WMI_THREAD_BLOCKS");
		return a;
	}

	@Test
	public void storedAlertIsReadByTheReportQueryAndAfterARestart() throws Exception {
		AlertAPIImpl api = new AlertAPIImpl();
		api.storeAlert(alert("router1_cpu", 1, "CPU is high"), AlertActionInformer.UPDATE);
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement();
				ResultSet rs = st.executeQuery("Select SOURCE, ENTITY, ALARMCODE, MMESSAGE from Alert where EVENTTYPE='WMI_THREAD_BLOCKS' and SEVERITY!=5")) {
			assertTrue(rs.next());
			assertEquals("router1_cpu", rs.getString("ENTITY"));
			assertEquals("CPU is high", rs.getString("MMESSAGE"));
		}
		AlertAPIImpl restarted = new AlertAPIImpl();
		restarted.load();
		assertEquals("CPU is high", restarted.getAlert("router1_cpu").getMessage());
	}

	@Test
	public void clearingKeepsTheSeverityItHadAsPreviousAndDropsItFromTheActiveAlarms() throws Exception {
		AlertAPIImpl api = new AlertAPIImpl();
		api.storeAlert(alert("router1_if", 2, "Interface down"), AlertActionInformer.UPDATE);
		assertTrue(api.clearAlert(api.getAlert("router1_if"), false, 2000L));
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement();
				ResultSet rs = st.executeQuery("SELECT SEVERITY, PREVIOUSSEVERITY, MODTIME, CREATETIME FROM Alert WHERE ENTITY='router1_if'")) {
			assertTrue(rs.next());
			assertEquals(5, rs.getInt(1));
			assertEquals(2, rs.getInt(2));
			assertEquals(2000L, rs.getLong(3));
			assertEquals(1000L, rs.getLong(4));
		}
	}
}
