package com.adventnet.me.opmanager.networkpath.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static testsupport.TestDb.sql;

import org.junit.After;
import org.junit.Test;

/**
 * The network path settings come from NetworkPathSettings (a missing one is an error); the per-agent limit counts
 * managed paths of an agent only, and the local agent is never limited.
 */
public class NetworkPathDBUtilsTest {

	@After
	public void cleanUp() throws Exception {
		sql("DELETE FROM NetworkPathDetails WHERE MONAME LIKE 't3b-np%'", "DELETE FROM ManagedObject WHERE MOID BETWEEN 9701 AND 9706",
				"DELETE FROM NetworkPathSettings WHERE PROPNAME IN ('TRACETCP_MAXHOPS', 'LOCAL_POLL_USING', 'REMOTE_POLL_USING')");
	}

	@Test
	public void settingsAndAgentLimits() throws Exception {
		cleanUp();
		// the limits' class reads the poll kinds when it loads
		sql("INSERT INTO NetworkPathSettings (PROPNAME, PROPVAL) VALUES ('TRACETCP_MAXHOPS', '30')",
				"INSERT INTO NetworkPathSettings (PROPNAME, PROPVAL) VALUES ('LOCAL_POLL_USING', 'TRACETCP')",
				"INSERT INTO NetworkPathSettings (PROPNAME, PROPVAL) VALUES ('REMOTE_POLL_USING', 'TRACETCP')");
		for (int i = 1; i <= 6; i++) {
			// three managed paths from agent-a; from agent-b two managed and one unmanaged
			String agent = i <= 3 ? "t3b-agent-a" : "t3b-agent-b";
			sql("INSERT INTO ManagedObject (MOID, NAME, MANAGED) VALUES (" + (9700 + i) + ", 't3b-np" + i + "', " + (i != 6) + ")",
					"INSERT INTO NetworkPathDetails (MONAME, SOURCE, DESTINATION, PORT) VALUES ('t3b-np" + i + "', '" + agent + "', '127.0.0.1', 80)");
		}
		NetworkPathDBUtils utils = NetworkPathDBUtils.getInstance();
		assertEquals("30", utils.getNetworkPathSettings("TRACETCP_MAXHOPS"));
		try {
			utils.getNetworkPathSettings("t3b-unknown");
			fail("a missing setting is an error");
		} catch (RuntimeException expected) {
		}
		assertTrue(NetworkPathDBUtils.checkIfAgentVsPathCountExceeds("t3b-agent-a"));
		assertFalse(NetworkPathDBUtils.checkIfAgentVsPathCountExceeds("t3b-agent-b"));
		NetworkPathDBUtils.incrementAgentVsPathCount("t3b-agent-b");
		assertTrue(NetworkPathDBUtils.checkIfAgentVsPathCountExceeds("t3b-agent-b"));
		for (int i = 0; i < 5; i++) {
			NetworkPathDBUtils.incrementAgentVsPathCount("127.0.0.1");
		}
		assertFalse(NetworkPathDBUtils.checkIfAgentVsPathCountExceeds("127.0.0.1"));
	}

	@Test
	public void theTotalCountWorksAfterItsQueryFailedAtStart() throws Exception {
		java.lang.reflect.Field instance = NetworkPathDBUtils.class.getDeclaredField("dbUtils");
		instance.setAccessible(true);
		instance.set(null, null);
		NetworkPathDBUtils.networkPathCount = null;
		// the paths' table cannot be read while the utilities start
		sql("ALTER TABLE NetworkPathDetails RENAME TO t3b_paths");
		try {
			NetworkPathDBUtils utils = NetworkPathDBUtils.getInstance();
			utils.incrementNetworkPathCount();
			assertFalse(utils.checkIfTotalMonitorCountExceeds());
		} finally {
			sql("ALTER TABLE t3b_paths RENAME TO NetworkPathDetails");
			instance.set(null, null);
		}
	}
}
