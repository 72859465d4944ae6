/*
 * Seeds two active polls of one host, only the first with a CurrentPollStatistics value. It then
 * calls SIFUtil.getServerHealthReport and keeps the report lines that start with the host name.
 * The fixed ids are deleted before the inserts, so a rerun starts from the same rows.
 */
package com.adventnet.me.opmanager.server.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.adventnet.db.api.RelationalAPI;

import java.sql.Connection;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * The server health part of the support file: one line per device, protocol and poll with the
 * time of the poll's last value, "Not collected" for a poll that never got one.
 */
public class SIFUtilTest {

	@Test
	public void healthLinesOfTheDevicePolls() throws Exception {
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
			st.execute("DELETE FROM CurrentPollStatistics WHERE POLLID IN (990001, 990002)");
			st.execute("DELETE FROM PolledData WHERE ID IN (990001, 990002)");
			st.execute("INSERT INTO PolledData (ID, NAME, AGENT, PROTOCOL, ACTIVE) VALUES (990001, 'CPUUtilization', 'sifTestHost', 'SNMP', TRUE), (990002, 'DiskUtilization', 'sifTestHost', 'WMI', TRUE)");
			// Only poll 990001 gets a value, at TTIME 1700000000000; 990002 is left without any.
			st.execute("INSERT INTO CurrentPollStatistics (POLLID, NAME, INSTANCE, TTIME, VAL) VALUES (990001, 'CPUUtilization', '1', 1700000000000, 12)");
		}
		ArrayList lines = SIFUtil.getServerHealthReport();
		List<String> host = new ArrayList<>();
		for (Object l : lines) {
			// Lines begin with the device name, which separates this host's two polls from every
			// other device's lines.
			if (l.toString().startsWith("sifTestHost")) {
				host.add(l.toString());
			}
		}
		// One line per poll: exactly two for the host.
		assertEquals(2, host.size());
		String cpu = host.stream().filter(l -> l.contains("CPUUtilization")).findFirst().get();
		assertTrue(cpu, cpu.contains("SNMP") && !cpu.contains("Not collected"));
		String disk = host.stream().filter(l -> l.contains("DiskUtilization")).findFirst().get();
		// The WMI disk poll, which never got a value, is the one shown as Not collected, and its
		// protocol still appears.
		assertTrue(disk, disk.contains("WMI") && disk.contains("Not collected"));
	}
}
