package com.adventnet.me.opmanager.server.process;

import static org.junit.Assert.assertEquals;

import com.adventnet.nms.topodb.DBServer;
import com.adventnet.nms.util.NmsUtil;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.junit.Test;

/**
 * The processes of a device's SNMP process table, keyed by their index: the idle entry "." and
 * over-long names are left out; and the three processes using the most memory, most first.
 */
public class ProcessMonitorUtilTest {

	@Test
	public void processesOfTheSnmpTableAndTheTopThree() throws Exception {
		NmsUtil.setAPI("TopoAPI", DBServer.topodb);
		ProcessMonitorUtil util = ProcessMonitorUtil.getInstance();
		String[][] table = {
				{"412", "sshd", "/usr/sbin/sshd", "-D"},
				{"1", ".", "", ""},
				{"77", "x".repeat(101), "/opt/x", ""},
				{"9", "postgres", "/usr/lib/postgresql/15/bin/postgres", "-D /var/lib/postgresql"}};
		Map found = util.discoverProcessesFromSNMPDevice(table);
		assertEquals(List.of(9L, 412L), List.copyOf(found.keySet()));
		Properties sshd = (Properties) found.get(412L);
		assertEquals("/usr/sbin/sshd", sshd.getProperty("path"));
		assertEquals("-D", sshd.getProperty("cmdLineArgs"));

		Map<String, Long> memory = new LinkedHashMap<>();
		memory.put("sshd", 4000L);
		memory.put("postgres", 90000L);
		memory.put("java", 500000L);
		memory.put("cron", 1000L);
		String[][] top = util.getTop3InstancesFromMap(memory);
		assertEquals("java", top[0][0]);
		assertEquals("postgres", top[1][0]);
		assertEquals("sshd", top[2][0]);
		assertEquals("4000", top[2][1]);
	}

	@Test
	public void aNewAgentProcessDoesNotStopTheCpuOfTheOthers() {
		ProcessMonitorUtil util = ProcessMonitorUtil.getInstance();
		util.getCpuUtilizationUsingAgent(List.of(agentProcess("20", "100", "1000")), 99071L);
		// process 30 started since the last poll and comes first; 20 still gets its CPU value
		Map cpu = util.getCpuUtilizationUsingAgent(List.of(agentProcess("30", "0", "2000"), agentProcess("20", "600", "2000")), 99071L);
		assertEquals(List.of("20"), List.copyOf(cpu.keySet()));
		assertEquals(50f, ((ProcessDetails) cpu.get("20")).cpuUtil, 0.01f);
	}

	private static Map<String, String> agentProcess(String id, String ppt, String time) {
		return Map.of("IDProcess", id, "Name", "p" + id, "PercentProcessorTime", ppt, "Timestamp_Sys100NS", time);
	}
}
