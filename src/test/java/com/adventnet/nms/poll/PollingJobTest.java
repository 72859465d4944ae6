package com.adventnet.nms.poll;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.nms.startnms.NmsService;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.snmp.LocalSnmpd;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Properties;
import org.junit.Test;

/**
 * The polling started by its service collects the polls of an agent (snmpd on 127.0.0.1) on their
 * schedule, a GET for a single value and a walk of the column for a table poll, and stores the
 * values in the raw data table of the day.
 */
public class PollingJobTest {

	/** The value stored for the poll (of its first instance when instance is null), or null. */
	private static Double storedValue(long pollId, String instance) throws Exception {
		String table = StoreData.getTableName(System.currentTimeMillis());
		try (Connection c = RelationalAPI.getInstance().getConnection();
				PreparedStatement ps = c.prepareStatement("SELECT VAL, INSTANCE FROM " + table + " WHERE POLLID = ? ORDER BY INSTANCE")) {
			ps.setLong(1, pollId);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					if (instance == null || instance.equals(rs.getString(2))) {
						return rs.getDouble(1);
					}
				}
				return null;
			}
		} catch (java.sql.SQLException e) {
			return null;
		}
	}

	private static PolledData poll(LocalSnmpd agent, PolledData pd, String name, String oid) {
		Properties p = new Properties();
		p.setProperty("port", String.valueOf(agent.port));
		p.setProperty("community", "public");
		pd.setProperties(p);
		pd.setName(name);
		pd.setAgent("127.0.0.1");
		pd.setOid(oid);
		pd.setProtocol("SNMP");
		pd.setPeriod(300);
		return pd;
	}

	@Test
	public void snmpPollIsCollectedOnItsScheduleAndStored() throws Exception {
		LocalSnmpd agent = LocalSnmpd.start();
		NmsService service = new NmsService();
		PollAPI api = null;
		PolledData pd = new PolledData();
		MultiplePolledData table = new MultiplePolledData();
		try {
			service.create(null);
			service.start();
			api = (PollAPI) NmsUtil.getAPI("PollAPI");
			poll(agent, pd, "PollingJobTest-sysUpTime", ".1.3.6.1.2.1.1.3.0");
			poll(agent, table, "PollingJobTest-ifInOctets", ".1.3.6.1.2.1.2.2.1.10");
			for (PolledData p : new PolledData[] {pd, table}) {
				PolledData old = api.getPolledData(p.getKey());
				if (old != null) {
					api.removePoll(old, true);
				}
				assertTrue(api.addPoll(p));
			}
			long id = api.getPolledData(pd.getKey()).getId();
			long tableId = api.getPolledData(table.getKey()).getId();
			Double value = null;
			Double loopback = null;
			for (int i = 0; i < 60 && (value == null || loopback == null); i++) {
				Thread.sleep(500);
				value = storedValue(id, null);
				loopback = storedValue(tableId, "1");
			}
			assertNotNull("no value stored for the GET", value);
			assertTrue(value > 0);
			assertNotNull("no value stored for instance 1 of the walk", loopback);
		} finally {
			for (PolledData p : new PolledData[] {pd, table}) {
				PolledData stored = api == null ? null : api.getPolledData(p.getKey());
				if (stored != null) {
					api.removePoll(stored, true);
				}
			}
			service.stop();
			service.destroy();
			agent.stop();
		}
	}
}
