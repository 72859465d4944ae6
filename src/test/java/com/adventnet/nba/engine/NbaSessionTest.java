/*
 * Builds a temporary server home whose Streams.xml wires test streams to the nested maplet and
 * transformlet classes, then reloads the stream catalog from it. The first test adds a rule and a
 * discard filter, inputs flows and runs the scheduler's tasks once. The second test only inputs
 * flows and reads the per-stream record count. Both restore server.home and reload the catalog in
 * finally, because the catalogs and the engine are singletons that later tests share.
 */
package com.adventnet.nba.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.adventnet.nba.data.Event;
import com.adventnet.nba.data.EventKey;
import com.adventnet.nba.data.Record;
import com.adventnet.nba.data.RecordKey;
import com.adventnet.nba.data.Resource;
import com.adventnet.nba.data.Streamizable;
import com.adventnet.nba.dstruct.LongRange;
import com.adventnet.nba.meta.DataCtgyCatalog;
import com.adventnet.nba.meta.FieldCatalog;
import com.adventnet.nba.meta.FilterCatalog;
import com.adventnet.nba.meta.FilterKey;
import com.adventnet.nba.meta.NbaRule;
import com.adventnet.nba.meta.Stream;
import com.adventnet.nba.meta.StreamCatalog;
import com.adventnet.nba.rules.Rule;
import com.adventnet.nba.rules.RuleSet;
import com.adventnet.nba.rules.RulesEngine;
import com.adventnet.netflow.nba.data.Flow;
import com.adventnet.persistence.Row;

import java.io.File;
import java.math.BigInteger;
import java.net.InetAddress;
import java.nio.file.Files;
import org.junit.Test;

/**
 * Flows put into a session are cached unless the discard-facts filter matches them; the
 * scheduler's run processes them through the rules into one event per stream and source
 * address, queues the done events as pending and inserts each once.
 */
public class NbaSessionTest {

	/** Maps a flow to its source address. */
	public static class SrcMaplet implements ResourceMaplet {
		public Resource[] mapResourceList(Streamizable data, Long context, NbaSession session) {
			InetAddress sip = (InetAddress) data.get(FieldCatalog.getInstance().getId("SIP"));
			if (sip == null) {
				return null;
			}
			Resource r = new Resource();
			r.setType(1L);
			r.setBigId(new BigInteger(1, sip.getAddress()));
			return new Resource[] {r};
		}
	}

	/** Counts the flows of a source in one event per event key. */
	public static class CountTransformlet implements Transformlet {
		public void setStream(Stream stream) {
		}

		public void load() {
		}

		public Event[] transform(Streamizable data, EventKey ekey, NbaSession session) {
			Object line = session.getStore().getEventCache().get(ekey);
			if (line != null) {
				CountEvent e = (CountEvent) session.getStore().getEventCache().get(ekey).getList()[0];
				e.count++;
				return new Event[] {e};
			}
			return new Event[] {new CountEvent(ekey)};
		}

		public Record[] transform(Streamizable data, RecordKey rkey, NbaSession session) {
			return null;
		}
	}

	public static class CountEvent implements Event {
		final EventKey ekey;
		long count = 1;
		long state = 0;

		CountEvent(EventKey ekey) {
			this.ekey = ekey;
		}

		public EventKey getEventKey() {
			return ekey;
		}

		public Long getStartOn() {
			return null;
		}

		public Long getEndOn() {
			return null;
		}

		public Long getStream() {
			return ekey.getStream();
		}

		public Long getCtgy() {
			return DataCtgyCatalog.getInstance().getId("Aggregate");
		}

		public Object get(Long id) {
			return null;
		}

		public long getState() {
			return state;
		}

		public void setState(long state) {
			this.state = state;
		}
	}

	/** Gives no rows, so the insert touches no table. */
	public static class NoRowMaplet implements DbMaplet {
		public String[] mapTableList(Streamizable data, NbaSession session) {
			return new String[] {"NBA_FE"};
		}

		public Row[] mapRowList(Streamizable data, String table, NbaSession session, Long[] profIds) {
			return null;
		}
	}

	/**
	 * Makes a flow of category Flow keyed to the NetFlow_V5_Flow stream, carrying the SIP and
	 * DPORT fields that the maplet and the discard filter read.
	 */
	private static Flow flow(String sip, long dport) throws Exception {
		Flow f = new Flow();
		f.setCtgy(DataCtgyCatalog.getInstance().getId("Flow"));
		f.setRecordKey(new RecordKey(StreamCatalog.getInstance().getId("NetFlow_V5_Flow")));
		f.add("SIP", InetAddress.getByName(sip));
		f.add("DPORT", Long.valueOf(dport));
		return f;
	}

	@Test
	public void flowsBecomeEventsPerSource() throws Exception {
		File home = Files.createTempDirectory("nbahome").toFile();
		new File(home, "conf/nba").mkdirs();
		String p = NbaSessionTest.class.getName();
		// The first stream carries the flows and names the resource maplet; the second names the
		// transformlet and the db maplet. Nested classes are given by binary name, with $.
		Files.write(new File(home, "conf/nba/Streams.xml").toPath(), ("<streams>"
				+ "<stream name=\"NetFlow_V5_Flow\" type=\"0\" state=\"1\" rsrcmaplet=\"" + p + "$SrcMaplet\"/>"
				+ "<stream name=\"FlowsBySource\" type=\"1\" state=\"1\" transformlet=\"" + p + "$CountTransformlet\" dbmaplet=\"" + p + "$NoRowMaplet\"/>"
				+ "</streams>").getBytes("UTF-8"));
		// Selects the JDK's built-in XML parser factory before the catalog parses the file.
		System.setProperty("javax.xml.parsers.DocumentBuilderFactory", "com.sun.org.apache.xerces.internal.jaxp.DocumentBuilderFactoryImpl");
		// The previous server.home is kept so finally can restore it, or clear it when it was
		// unset.
		String old = System.getProperty("server.home");
		System.setProperty("server.home", home.getPath());
		try {
			// The reload must follow the server.home change so that it picks up the file written
			// above.
			StreamCatalog.getInstance().reinit();
			Long evstm = StreamCatalog.getInstance().getId("FlowsBySource");

			NbaRule rule = new NbaRule();
			rule.setId(1L);
			rule.setCtgy(DataCtgyCatalog.getInstance().getId("Flow"));
			rule.addStream(1L, evstm);
			RulesEngine.getInstance().add(rule);

			Rule dns = new Rule();
			dns.setId(1L);
			dns.add(FieldCatalog.getInstance().getId("DPORT"), new LongRange(53));
			RuleSet discard = new RuleSet();
			discard.add(dns);
			// This rule set has one rule on DPORT 53; placed under this key, it is what makes the
			// port-53 flow below be refused.
			FilterCatalog.getInstance().put(new FilterKey(3, -1L), discard);

			NbaSession sess = NbaEngine.getInstance().newSession("test");
			// The counter is engine-wide, so the test compares against this baseline rather than
			// zero.
			long inserted = NbaStatsAgent.getInstance().getEventsInserted();
			// Port 53 matches the discard filter, so input returns false and the flow is not
			// cached; the other three flows are cached, giving 3 records.
			assertFalse(sess.input(flow("10.0.0.1", 53)));
			assertTrue(sess.input(flow("10.0.0.1", 80)));
			assertTrue(sess.input(flow("10.0.0.1", 443)));
			assertTrue(sess.input(flow("10.0.0.2", 80)));
			assertEquals(3, sess.getStore().getRecordCache().records());

			NbaEngine.getInstance().getSchedulerTask().runTasks();

			assertEquals(2, NbaStatsAgent.getInstance().getEventsInserted() - inserted);
			assertTrue(sess.getStore().getRecordCache().isEmpty());
			assertTrue(sess.getStore().getEventCache().isEmpty());
			assertTrue(sess.getStore().getEventCache().isPendingEmpty());
			NbaEngine.getInstance().removeSession(sess.getId());
		} finally {
			// The filter and the catalog are shared singletons, so they are put back even when an
			// assertion fails.
			FilterCatalog.getInstance().remove(new FilterKey(3, -1L));
			if (old == null) {
				System.clearProperty("server.home");
			} else {
				System.setProperty("server.home", old);
			}
			StreamCatalog.getInstance().reinit();
		}
	}

	/**
	 * Only the input stream exists here. The empty session is made first, so the stream's count is
	 * taken over sessions that include one holding no records, and it still gives 2.
	 */
	@Test
	public void recordsOfAStreamAreCountedOverSessionsThatHoldNone() throws Exception {
		File home = Files.createTempDirectory("nbahome").toFile();
		new File(home, "conf/nba").mkdirs();
		Files.write(new File(home, "conf/nba/Streams.xml").toPath(), ("<streams>"
				+ "<stream name=\"NetFlow_V5_Flow\" type=\"0\" state=\"1\" rsrcmaplet=\"" + NbaSessionTest.class.getName() + "$SrcMaplet\"/>"
				+ "</streams>").getBytes("UTF-8"));
		System.setProperty("javax.xml.parsers.DocumentBuilderFactory", "com.sun.org.apache.xerces.internal.jaxp.DocumentBuilderFactoryImpl");
		String old = System.getProperty("server.home");
		System.setProperty("server.home", home.getPath());
		try {
			StreamCatalog.getInstance().reinit();
			NbaSession empty = NbaEngine.getInstance().newSession("empty");
			NbaSession sess = NbaEngine.getInstance().newSession("flows");
			assertTrue(sess.input(flow("10.0.0.1", 80)));
			assertTrue(sess.input(flow("10.0.0.2", 80)));
			assertEquals(2, NbaStatsAgent.getInstance().getRecords(StreamCatalog.getInstance().getId("NetFlow_V5_Flow")));
			NbaEngine.getInstance().removeSession(sess.getId());
			NbaEngine.getInstance().removeSession(empty.getId());
		} finally {
			if (old == null) {
				System.clearProperty("server.home");
			} else {
				System.setProperty("server.home", old);
			}
			StreamCatalog.getInstance().reinit();
		}
	}
}
