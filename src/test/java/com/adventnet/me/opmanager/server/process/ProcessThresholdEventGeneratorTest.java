/*
 * Each test first deletes every process and threshold row for one fixed ID. It then inserts a
 * details row and a status row in the clear state (STATUS 5, all three states TRUE, all failure
 * counts 0), plus the threshold rows it needs. It drives the singleton generator and reads single
 * ProcessStatus columns back over a new JDBC connection. Because every test rebuilds its rows, the
 * tests do not depend on each other's order. Inside the first test, the three calls do depend on
 * order: each one starts from the failure count and state that the previous call left.
 */
package com.adventnet.me.opmanager.server.process;

import static org.junit.Assert.assertEquals;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.me.opmanager.topodb.OpManagerObject;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;

import org.junit.Test;

/**
 * A process over its CPU threshold is counted, not alarmed, until the violations reach the
 * threshold's failure count; then its status becomes the threshold's severity, and a value under
 * the rearm value clears it again.
 */
public class ProcessThresholdEventGeneratorTest {

	/**
	 * The one key used in all five tables; every test deletes and re-inserts the rows for it, so
	 * it must not match a real process.
	 */
	private static final long ID = 550001;

	/**
	 * Reads one column of the test row; the result of rs.next() is ignored, so the row must exist
	 * before this is called.
	 */
	private static Object status(String column) throws Exception {
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement();
				ResultSet rs = st.executeQuery("SELECT " + column + " FROM ProcessStatus WHERE ID = " + ID)) {
			rs.next();
			return rs.getObject(1);
		}
	}

	@Test
	public void cpuViolationsCountUpToTheFailureThreshold() throws Exception {
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
			// The rows for the ID are cleared in all five tables, so a threshold left from an
			// earlier run cannot take part in the evaluation.
			for (String t : new String[] { "ProcessDetails", "ProcessStatus", "ProcessCPUThreshold", "ProcessMEMThreshold", "ProcessInstanceCountThreshold" }) {
				st.execute("DELETE FROM " + t + " WHERE ID = " + ID);
			}
			st.execute("INSERT INTO ProcessDetails (ID, PROCESSNAME, DISPLAYNAME, DOWNSEVERITY) VALUES (" + ID + ", 'java', 'java', 1)");
			// STATUS 5 with every state TRUE is the clear condition that the asserts below go back
			// to.
			st.execute("INSERT INTO ProcessStatus (ID, STATUS, STATE, CPUSTATE, MEMSTATE, ICSTATE, CPUFAILURECOUNT, MEMFAILURECOUNT, ICFAILURECOUNT) VALUES (" + ID + ", 5, 1, TRUE, TRUE, TRUE, 0, 0, 0)");
			// The threshold alarms at 80 or more, rearms under 50, needs 2 violations and raises
			// severity 2.
			st.execute("INSERT INTO ProcessCPUThreshold (ID, THRESHOLDVALUE, REARMVALUE, THRESHOLDCONDITION, FAILURETHRESHOLD, SEVERITY) VALUES (" + ID + ", 80, 50, '>=', 2, 2)");
		}
		OpManagerObject host = new OpManagerObject();
		host.setName("ptegTestHost");
		host.setType("Linux");
		ProcessThresholdEventGenerator gen = ProcessThresholdEventGenerator.getInstance();
		Timestamp now = new Timestamp(System.currentTimeMillis());

		// The first violation, 90 >= 80, takes the count from 0 to 1; 1 is under the failure
		// threshold 2, so the state stays TRUE and the status stays 5.
		gen.generateThresholdEvent(ID, 90f, 1f, 0L, 1, now, 1, "java", host);
		assertEquals(1, status("CPUFAILURECOUNT"));
		assertEquals(true, status("CPUSTATE"));
		assertEquals(5, status("STATUS"));

		// The second violation, 95, brings the count to 2, which reaches the failure threshold, so
		// the state turns FALSE and the status takes severity 2.
		gen.generateThresholdEvent(ID, 95f, 1f, 0L, 1, now, 1, "java", host);
		assertEquals(false, status("CPUSTATE"));
		assertEquals("the threshold's severity", 2, status("STATUS"));

		// 40 is under the rearm value 50, so the process is cleared back to state TRUE and status
		// 5.
		gen.generateThresholdEvent(ID, 40f, 1f, 0L, 1, now, 1, "java", host);
		assertEquals(true, status("CPUSTATE"));
		assertEquals(5, status("STATUS"));
	}

	/**
	 * Same reset as the first test; each argument is a complete INSERT statement for one threshold
	 * table.
	 */
	private static void process(String... thresholds) throws Exception {
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
			for (String t : new String[] { "ProcessDetails", "ProcessStatus", "ProcessCPUThreshold", "ProcessMEMThreshold", "ProcessInstanceCountThreshold" }) {
				st.execute("DELETE FROM " + t + " WHERE ID = " + ID);
			}
			st.execute("INSERT INTO ProcessDetails (ID, PROCESSNAME, DISPLAYNAME, DOWNSEVERITY) VALUES (" + ID + ", 'java', 'java', 1)");
			st.execute("INSERT INTO ProcessStatus (ID, STATUS, STATE, CPUSTATE, MEMSTATE, ICSTATE, CPUFAILURECOUNT, MEMFAILURECOUNT, ICFAILURECOUNT) VALUES (" + ID + ", 5, 1, TRUE, TRUE, TRUE, 0, 0, 0)");
			for (String t : thresholds) {
				st.execute(t);
			}
		}
	}

	/**
	 * The host is built in memory only, with a name and a type, and is never added to the
	 * topology.
	 */
	private static OpManagerObject host() {
		OpManagerObject host = new OpManagerObject();
		host.setName("ptegTestHost");
		host.setType("Linux");
		return host;
	}

	/** A memory threshold that is not crossed does not lend its severity to the status. */
	@Test
	public void statusTakesOnlyTheSeverityOfTheCrossedThreshold() throws Exception {
		// CPU alarms at once (failure threshold 1) with severity 3; memory alarms at 90% with
		// severity 1. The call passes CPU 90 and memory 10, so only the CPU threshold is crossed.
		process("INSERT INTO ProcessCPUThreshold (ID, THRESHOLDVALUE, REARMVALUE, THRESHOLDCONDITION, FAILURETHRESHOLD, SEVERITY) VALUES (" + ID + ", 80, 50, '>=', 1, 3)",
				"INSERT INTO ProcessMEMThreshold (ID, THRESHOLDVALUE, REARMVALUE, THRESHOLDUNIT, THRESHOLDCONDITION, FAILURETHRESHOLD, SEVERITY) VALUES (" + ID + ", 90, 50, '%', '>=', 1, 1)");
		ProcessThresholdEventGenerator.getInstance().generateThresholdEvent(ID, 90f, 10f, 0L, 1, new Timestamp(System.currentTimeMillis()), 1, "java", host());
		assertEquals(false, status("CPUSTATE"));
		assertEquals(true, status("MEMSTATE"));
		assertEquals("the CPU threshold's severity", 3, status("STATUS"));
	}

	/** A memory threshold in MB compares the used memory with its fraction: 1.75 MB is over 1.5 MB. */
	@Test
	public void memoryThresholdInMegabytesKeepsTheFraction() throws Exception {
		// 1835008 bytes / 1048576 = 1.75 MB, which is >= 1.5; with failure threshold 1 the first
		// call alarms with severity 2.
		process("INSERT INTO ProcessMEMThreshold (ID, THRESHOLDVALUE, REARMVALUE, THRESHOLDUNIT, THRESHOLDCONDITION, FAILURETHRESHOLD, SEVERITY) VALUES (" + ID + ", 1.5, 1, 'MB', '>=', 1, 2)");
		ProcessThresholdEventGenerator.getInstance().generateThresholdEvent(ID, 1f, 1f, 1835008L, 1, new Timestamp(System.currentTimeMillis()), 1, "java", host());
		assertEquals(false, status("MEMSTATE"));
		assertEquals(2, status("STATUS"));
	}
}
