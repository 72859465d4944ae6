/*
 * Checks the metrics that the NBA agent provider reads from the live engine by name. Each test
 * opens engine sessions, feeds a Flow record with the Flow category and an SFlow stream key, reads
 * the counters, and removes its sessions in finally so the engine's session count returns to where
 * it was.
 */
package com.adventnet.netflow.nba.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.adventnet.nba.data.RecordKey;
import com.adventnet.nba.engine.NbaEngine;
import com.adventnet.nba.engine.NbaSession;
import com.adventnet.nba.meta.DataCtgyCatalog;
import com.adventnet.nba.meta.StreamCatalog;
import com.adventnet.netflow.nba.data.Flow;

import java.net.InetAddress;
import org.junit.Test;

/**
 * The watch board reads the engine as it is: the sessions, the records cached in them and the
 * count of records ever cached, and the catalogs' dumps.
 */
public class NetFlowNbaAgentProviderTest {

	@Test
	public void metricsOfTheEngine() throws Exception {
		NetFlowNbaAgentProvider agent = NetFlowNbaAgentProvider.getInstance();
		// Session and insert counts are read before the new session, so the assertions compare
		// increments and do not depend on earlier tests.
		long sessions = (Long) agent.get("NbaEngine.Sessions");
		long inserts = (Long) agent.get("RecordCache.Record.inserts");
		NbaSession sess = NbaEngine.getInstance().newSession("board");
		try {
			Flow f = new Flow();
			f.setCtgy(DataCtgyCatalog.getInstance().getId("Flow"));
			f.setRecordKey(new RecordKey(StreamCatalog.getInstance().getId("SFlow")));
			f.add("SIP", InetAddress.getByName("10.9.9.9"));
			assertTrue(sess.input(f));
			assertEquals(sessions + 1, agent.get("NbaEngine.Sessions"));
			assertEquals(inserts + 1, agent.get("RecordCache.Record.inserts"));
			// currcnt counts the records now cached, here just the one input, while inserts counts
			// every record ever cached.
			assertEquals(1L, agent.get("RecordCache.Record.currcnt"));
			assertTrue(agent.getString(1L, "StreamCatalog").contains("SFlow"));
		} finally {
			NbaEngine.getInstance().removeSession(sess.getId());
		}
	}

	@Test
	public void recordsOfAnEarlierSessionMakeTheCacheNotEmpty() throws Exception {
		NbaSession full = NbaEngine.getInstance().newSession("full");
		NbaSession empty = NbaEngine.getInstance().newSession("empty");
		try {
			Flow f = new Flow();
			f.setCtgy(DataCtgyCatalog.getInstance().getId("Flow"));
			f.setRecordKey(new RecordKey(StreamCatalog.getInstance().getId("SFlow")));
			assertTrue(full.input(f));
			// The record sits in the first session's cache, so the cache is not empty even with a
			// later, empty session present.
			assertEquals(Boolean.FALSE, NetFlowNbaAgentProvider.getInstance().get("RecordCache.Record.isEmpty"));
		} finally {
			NbaEngine.getInstance().removeSession(full.getId());
			NbaEngine.getInstance().removeSession(empty.getId());
		}
	}
}
