/*
 * Runs one NetFlow v5 packet per flow through a live session and reads the aggregation events that
 * come out. The test writes its own Streams.xml under a temporary server.home and reloads
 * StreamCatalog from it. It registers a rule sending the Sip resource of Flow records to the
 * SrcAgg stream, feeds three flows, and runs the scheduler tasks before reading the event cache.
 * The finally block removes the session, restores server.home and reloads the catalog, in that
 * order, so later tests load the default streams again.
 */
package com.adventnet.netflow.nba.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.adventnet.nba.data.Event;
import com.adventnet.nba.engine.NbaEngine;
import com.adventnet.nba.engine.NbaSession;
import com.adventnet.nba.meta.DataCtgyCatalog;
import com.adventnet.nba.meta.FieldCatalog;
import com.adventnet.nba.meta.NbaRule;
import com.adventnet.nba.meta.ResourceContextCatalog;
import com.adventnet.nba.meta.StreamCatalog;
import com.adventnet.nba.rules.RulesEngine;
import com.adventnet.nba.util.NbaUtil;
import com.adventnet.nba.util.XLong;
import com.adventnet.netflow.flow.packets.V5_Flow;
import com.adventnet.netflow.nba.data.FlowSDAggEvent;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import org.junit.Test;

/**
 * NetFlow v5 flows of one source go, through the rules and the source-address resource, to the
 * source-destination aggregation stream: overlapping flows of the source make one event that
 * counts them and sums their octets; another source gets its own event.
 */
public class FlowSDAggTransformletTest {

	private static V5_Flow flow(String sip, long octets, int first, int last) {
		ByteBuffer b = ByteBuffer.allocate(V5_Flow.HEADER_LEN + V5_Flow.RECORD_LEN);
		b.putShort((short) 5).putShort((short) 1).putInt(60000).putInt(1800000000).putInt(0).putInt(1).putInt(0);
		b.putInt((int) NbaUtil.tolong(sip)).putInt((int) NbaUtil.tolong("192.168.1.9")).putInt(0);
		b.putShort((short) 3).putShort((short) 4).putInt(10).putInt((int) octets).putInt(first).putInt(last);
		b.putShort((short) 40000).putShort((short) 80).put((byte) 0).put((byte) 0x12).put((byte) 6).put((byte) 0);
		b.putShort((short) 0).putShort((short) 0).put((byte) 24).put((byte) 16).putShort((short) 0);
		return new V5_Flow(b.array(), 0, NbaUtil.tolong("127.0.0.1"));
	}

	@Test
	public void overlappingFlowsOfASourceMakeOneEvent() throws Exception {
		File home = Files.createTempDirectory("sdagg").toFile();
		new File(home, "conf/nba").mkdirs();
		Files.write(new File(home, "conf/nba/Streams.xml").toPath(), ("<streams>"
				+ "<stream name=\"NetFlow_V5_Flow\" type=\"0\" rsrcmaplet=\"com.adventnet.netflow.nba.engine.FlowResourceMaplet\"/>"
				+ "<stream name=\"SrcAgg\" type=\"1\" transformlet=\"com.adventnet.netflow.nba.engine.FlowSDAggTransformlet\">"
				+ "<field name=\"CNT_FLOWS\"/><field name=\"SUM_OCTETS\"/><field name=\"LDIST_DPORT\"/>"
				+ "<parameter id=\"MSGOFFSETS\"><value>5000,5000</value></parameter></stream>"
				+ "</streams>").getBytes("UTF-8"));
		// Fixes the parser used to read Streams.xml to the JDK's built-in one.
		System.setProperty("javax.xml.parsers.DocumentBuilderFactory", "com.sun.org.apache.xerces.internal.jaxp.DocumentBuilderFactoryImpl");
		// The previous value is kept so the finally block can restore or clear it.
		String old = System.getProperty("server.home");
		System.setProperty("server.home", home.getPath());
		NbaSession sess = null;
		try {
			StreamCatalog.getInstance().reinit();
			Long agg = StreamCatalog.getInstance().getId("SrcAgg");
			NbaRule rule = new NbaRule();
			rule.setId(1L);
			rule.setCtgy(DataCtgyCatalog.getInstance().getId("Flow"));
			rule.addStream(ResourceContextCatalog.getInstance().getId("Sip"), agg);
			RulesEngine.getInstance().add(rule);

			sess = NbaEngine.getInstance().newSession("sdagg");
			assertTrue(sess.input(flow("10.0.0.1", 1000, 50000, 52000)));
			assertTrue(sess.input(flow("10.0.0.1", 500, 53000, 54000)));
			assertTrue(sess.input(flow("10.0.0.2", 700, 50000, 51000)));
			// Runs the scheduled tasks at once, so the aggregated events reach the event cache
			// before the asserts read it.
			NbaEngine.getInstance().getSchedulerTask().runTasks();

			Event[] events = sess.getStore().getEventCache().getList();
			assertEquals(2, events.length);
			FieldCatalog fc = FieldCatalog.getInstance();
			FlowSDAggEvent first = (FlowSDAggEvent) events[0];
			assertEquals("Source IP: 10.0.0.1", first.getResource().getName());
			assertEquals(2L, ((XLong) first.get(fc.getId("CNT_FLOWS"))).getlong());
			assertEquals(1500L, ((XLong) first.get(fc.getId("SUM_OCTETS"))).getlong());
			assertEquals(1L, ((XLong) events[1].get(fc.getId("CNT_FLOWS"))).getlong());
		} finally {
			if (sess != null) {
				NbaEngine.getInstance().removeSession(sess.getId());
			}
			if (old == null) {
				System.clearProperty("server.home");
			} else {
				System.setProperty("server.home", old);
			}
			// Reloaded after server.home is restored, so the catalog reads the default streams
			// again rather than the temporary file.
			StreamCatalog.getInstance().reinit();
		}
	}
}
