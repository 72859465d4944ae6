package com.adventnet.nms.poll;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.adventnet.nms.util.NmsUtil;
import com.adventnet.snmp.LocalSnmpd;
import java.util.List;
import java.util.Properties;
import org.junit.Test;
import testsupport.TestDb;

/**
 * The runner of a poll group (agent::period::protocol) takes the group's polls from the poll
 * manager and collects them through the provider of their protocol: a GET and a table walk of
 * the agent (snmpd on 127.0.0.1), whose values are stored in the raw data table of the day.
 */
public class RunPollTest {

	static List<String> stored(long pollId) {
		try {
			return TestDb.rows("SELECT INSTANCE, VAL FROM " + StoreData.getTableName(System.currentTimeMillis()) + " WHERE POLLID = " + pollId + " ORDER BY INSTANCE");
		} catch (Exception e) {
			return List.of();
		}
	}

	static PolledData poll(PolledData pd, long id, String name, int port, String oid) {
		Properties p = new Properties();
		p.setProperty("port", String.valueOf(port));
		p.setProperty("community", "public");
		pd.setProperties(p);
		pd.setId(id);
		pd.setName(name);
		pd.setAgent("127.0.0.1");
		pd.setOid(oid);
		pd.setProtocol("SNMP");
		pd.setPeriod(300);
		return pd;
	}

	@Test
	public void runnerCollectsTheGroupsPollsAndStoresTheirValues() throws Exception {
		if (NmsUtil.relapi == null) {
			NmsUtil.relapi = new com.adventnet.nms.store.relational.RelationalAPI();
		}
		LocalSnmpd agent = LocalSnmpd.start();
		PollMgr mgr = new PollMgr();
		PollMgr.comapi = mgr;
		Collector.pollmgr = mgr;
		String key = "127.0.0.1::300::SNMP";
		// as the data poll scheduler makes its runners; the scheduler itself is not started
		RunPoll runner = new RunPoll(key);
		PolledData get = poll(new PolledData(), 990201, "RunPollTest-sysUpTime", agent.port, ".1.3.6.1.2.1.1.3.0");
		PolledData walk = poll(new MultiplePolledData(), 990202, "RunPollTest-ifIndex", agent.port, ".1.3.6.1.2.1.2.2.1.1");
		try {
			assertTrue(mgr.addPoll(get));
			assertTrue(mgr.addPoll(walk));
			assertEquals(1, TestDb.rows("SELECT ID FROM PolledData WHERE ID = 990201").size());
			runner.initialize(key);
			runner.run();
			for (int i = 0; i < 40 && (stored(990201).isEmpty() || stored(990202).isEmpty()); i++) {
				Thread.sleep(250);
			}
			List<String> upTime = stored(990201);
			assertEquals(1, upTime.size());
			assertTrue(Double.parseDouble(upTime.get(0).split("\\|")[1]) > 0);
			// instance 1 of the walk: the loopback interface, whose ifIndex is 1
			assertTrue(stored(990202).contains("1|1"));
		} finally {
			mgr.removePoll(get, true);
			mgr.removePoll(walk, true);
			agent.stop();
		}
	}
}
