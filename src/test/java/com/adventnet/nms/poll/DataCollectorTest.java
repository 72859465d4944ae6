package com.adventnet.nms.poll;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.adventnet.nms.util.NmsUtil;
import com.adventnet.snmp.LocalSnmpd;
import java.net.DatagramSocket;
import java.util.HashMap;
import java.util.Vector;
import org.junit.Test;

/**
 * A collection of table polls grouped by table stores once the last table has answered; while it
 * is in flight, another cycle of the same polls is skipped; once it stored, the polls run again.
 */
public class DataCollectorTest {

	private static HashMap tables(PolledData... pds) {
		HashMap m = new HashMap();
		for (PolledData pd : pds) {
			String oid = pd.getOid();
			Vector v = new Vector();
			v.add(pd);
			m.put(oid.substring(0, oid.lastIndexOf('.')), v);
		}
		return m;
	}

	private static CollectedInfo info() {
		CollectedInfo info = new CollectedInfo();
		info.setAgent("127.0.0.1");
		info.setTime(System.currentTimeMillis());
		return info;
	}

	@Test
	public void storesOnceAllTablesAnsweredAndSkipsPollsInFlight() throws Exception {
		if (NmsUtil.relapi == null) {
			NmsUtil.relapi = new com.adventnet.nms.store.relational.RelationalAPI();
		}
		LocalSnmpd agent = LocalSnmpd.start();
		int silentPort;
		try (DatagramSocket s = new DatagramSocket(0)) {
			silentPort = s.getLocalPort();
		}
		String timeout = NmsUtil.getParameter("SNMP_TIMEOUT");
		String retries = NmsUtil.getParameter("SNMP_RETRIES");
		NmsUtil.setParameter("SNMP_TIMEOUT", "2");
		NmsUtil.setParameter("SNMP_RETRIES", "0");
		PolledData live = RunPollTest.poll(new MultiplePolledData(), 990211, "DataCollectorTest-sysUpTime", agent.port, ".1.3.6.1.2.1.1.3");
		PolledData silent = RunPollTest.poll(new MultiplePolledData(), 990212, "DataCollectorTest-ifIndex", silentPort, ".1.3.6.1.2.1.2.2.1.1");
		try {
			new DataCollector(info(), tables(live, silent));
			Thread.sleep(1000);
			// the agent has answered, the silent port not yet: nothing stored
			assertTrue(RunPollTest.stored(990211).isEmpty());
			// a second cycle while the first is in flight is skipped
			new DataCollector(info(), tables(live));
			// the first stores when the silent port has timed out (2 s)
			Thread.sleep(2500);
			assertEquals(1, RunPollTest.stored(990211).size());
			assertTrue(RunPollTest.stored(990212).isEmpty());

			new DataCollector(info(), tables(live));
			for (int i = 0; i < 40 && RunPollTest.stored(990211).size() < 2; i++) {
				Thread.sleep(250);
			}
			assertEquals(2, RunPollTest.stored(990211).size());
		} finally {
			NmsUtil.setParameter("SNMP_TIMEOUT", timeout);
			NmsUtil.setParameter("SNMP_RETRIES", retries);
			StoreData.deleteData(990211);
			StoreData.deleteData(990212);
			agent.stop();
		}
	}
}
