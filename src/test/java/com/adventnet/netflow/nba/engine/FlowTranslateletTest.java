/*
 * Feeds hand-built export packets of four formats (NetFlow v5, v9, IPFIX and sFlow) to their
 * translatelets and checks chosen fields of the first record each returns. The translate helper
 * looks up the format by name in FormatCatalog and sets it before translating, so the record lands
 * in that format's stream. The v5 test places a reserved address filter in FilterCatalog for its
 * duration and removes it afterwards. The v9 and IPFIX tests share one packet builder that differs
 * only in header and template set id.
 */
package com.adventnet.netflow.nba.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.adventnet.nba.data.Record;
import com.adventnet.nba.dstruct.LongRange;
import com.adventnet.nba.engine.Translatelet;
import com.adventnet.nba.engine.Translator;
import com.adventnet.nba.meta.FieldCatalog;
import com.adventnet.nba.meta.FilterCatalog;
import com.adventnet.nba.meta.FilterKey;
import com.adventnet.nba.meta.Format;
import com.adventnet.nba.meta.FormatCatalog;
import com.adventnet.nba.meta.StreamCatalog;
import com.adventnet.nba.rules.Rule;
import com.adventnet.nba.rules.RuleSet;
import com.adventnet.nba.util.NbaUtil;
import com.adventnet.netflow.flow.packets.TemplateFlow;
import com.adventnet.netflow.flow.packets.V5_Flow;
import com.adventnet.netflow.flow.packets.V9_Flow;
import com.adventnet.netflow.flow.packets.ipfix.IPFIX_Flow;
import com.adventnet.netflow.sflow.SFlowSample;

import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.util.Arrays;
import org.junit.Test;

/**
 * Each export format becomes flow records of its stream through its translatelet, set to its
 * format as the Translator sets it. A NetFlow v5 record becomes a flow record of the v5 stream: addresses, ports, volumes, times
 * from the exporter's boot, and the reserved address category of its source (the authorised
 * category -2 marks SRCAUTH); a record without octets is dropped. A v9 record read with its
 * template (the template flowset before it in the packet) keeps its IPv6 addresses and its times
 * after the exporter's boot; an IPFIX record takes its absolute start and end. An sFlow sample stands for sampling-rate packets of its
 * frame length, with the addresses and ports of its sampled header.
 */
public class FlowTranslateletTest {

	/**
	 * Returns null when the translatelet returns null, as for the dropped zero-octet record;
	 * otherwise only the first record is checked.
	 */
	private static Record translate(Translatelet t, String format, Object raw) {
		for (Format f : FormatCatalog.getInstance().getList()) {
			if (f.getName().equals(format)) {
				t.setFormat(f);
			}
		}
		Record[] recs = t.translate(raw, null);
		return (recs == null) ? null : recs[0];
	}

	private static byte[] packet(long octets) {
		ByteBuffer b = ByteBuffer.allocate(V5_Flow.HEADER_LEN + V5_Flow.RECORD_LEN);
		b.putShort((short) 5).putShort((short) 1).putInt(60000).putInt(1800000000).putInt(0).putInt(1);
		b.putInt(8);
		b.putInt((int) NbaUtil.tolong("10.0.0.5")).putInt((int) NbaUtil.tolong("192.168.1.9")).putInt(0);
		// 10 packets and 1500 octets give BYTEPERPACKET 150. The first and last uptimes, 50000 and
		// 59000, give SPAN 9000. Passing 0 octets makes a record that is dropped.
		b.putShort((short) 3).putShort((short) 4).putInt(10).putInt((int) octets).putInt(50000).putInt(59000);
		b.putShort((short) 40000).putShort((short) 80).put((byte) 0).put((byte) 0x12).put((byte) 6).put((byte) 0);
		b.putShort((short) 0).putShort((short) 0).put((byte) 24).put((byte) 16).putShort((short) 0);
		return b.array();
	}

	@Test
	public void v5RecordBecomesFlow() throws Exception {
		Rule auth = new Rule();
		auth.setId(-2L);
		auth.setName("Authorised");
		auth.add(FieldCatalog.getInstance().getId("IP"), new LongRange(NbaUtil.tolong("10.0.0.0"), NbaUtil.tolong("10.255.255.255")));
		RuleSet reserved = new RuleSet();
		reserved.add(auth);
		FilterCatalog.getInstance().put(new FilterKey(5, -1L), reserved);
		try {
			long router = NbaUtil.tolong("127.0.0.1");
			Record f = translate(new NFv5Translatelet(), "NetFlow_V5_Flow", new V5_Flow(packet(1500), 0, router));
			FieldCatalog fc = FieldCatalog.getInstance();
			assertEquals(StreamCatalog.getInstance().getId("NetFlow_V5_Flow"), f.getStream());
			assertEquals(InetAddress.getByName("10.0.0.5"), f.get(fc.getId("SIP")));
			assertEquals(InetAddress.getByName("10.0.0.0"), f.get(fc.getId("SNET")));
			assertEquals(80L, f.get(fc.getId("DPORT")));
			assertEquals(150L, f.get(fc.getId("BYTEPERPACKET")));
			assertEquals(9000L, f.get(fc.getId("SPAN")));
			assertEquals((byte) 1, f.get(fc.getId("SRCAUTH")));
			assertEquals((byte) 0, f.get(fc.getId("DSTAUTH")));

			// Translator.flowsdropped is a shared static counter, so the test compares against its
			// value before the call rather than against a fixed number.
			long dropped = Translator.flowsdropped;
			assertNull(translate(new NFv5Translatelet(), "NetFlow_V5_Flow", new V5_Flow(packet(0), 0, router)));
			assertEquals(dropped + 1, Translator.flowsdropped);
		} finally {
			FilterCatalog.getInstance().remove(new FilterKey(5, -1L));
		}
	}

	/**
	 * Standard flow field type ids, in order: octets, packets, protocol, source and destination
	 * port, source and destination IPv6, first and last switched uptimes, start and end
	 * milliseconds, and TCP flags. LENS gives each field's byte length, 70 bytes in all.
	 */
	private static final int[] IDS = {1, 2, 4, 7, 11, 27, 28, 22, 21, 152, 153, 6};
	private static final int[] LENS = {4, 4, 1, 2, 2, 16, 16, 4, 4, 8, 8, 1};

	/** An export packet: header, template flowset (set) 256, then a data flowset of one record. */
	private static byte[] export(boolean ipfix) throws Exception {
		ByteBuffer b = ByteBuffer.allocate(200);
		if (ipfix) {
			b.putShort((short) 10).putShort((short) 0).putInt(1800000003).putInt(1).putInt(0);
		} else {
			b.putShort((short) 9).putShort((short) 2).putInt(60000).putInt(1800000000).putInt(1).putInt(0);
		}
		// The template set id is 0 for v9 and 2 for IPFIX. Its length is 8 header bytes plus 4 per
		// field, 56 here.
		b.putShort((short) (ipfix ? 2 : 0)).putShort((short) (8 + 4 * IDS.length)).putShort((short) 256).putShort((short) IDS.length);
		for (int i = 0; i < IDS.length; i++) {
			b.putShort((short) IDS[i]).putShort((short) LENS[i]);
		}
		b.putShort((short) 256).putShort((short) (4 + TemplateFlow.getRecordLength(LENS)));
		// Record values in IDS order: 3000 octets, 3 packets (so BYTEPERPACKET 1000), protocol 17,
		// ports 5353 to 53.
		b.putInt(3000).putInt(3).put((byte) 17).putShort((short) 5353).putShort((short) 53);
		b.put(InetAddress.getByName("2001:db8::1").getAddress()).put(InetAddress.getByName("2001:db8::2").getAddress());
		b.putInt(1000).putInt(4000).putLong(1800000001000L).putLong(1800000002500L).put((byte) 0xc2);
		if (ipfix) {
			// An IPFIX header carries the total message length at offset 2. That length is known
			// only once the record is written, so it is patched in here.
			b.putShort(2, (short) b.position());
		}
		return Arrays.copyOf(b.array(), b.position());
	}

	@Test
	public void templateRecordsBecomeFlows() throws Exception {
		FieldCatalog fc = FieldCatalog.getInstance();
		// The data set starts at 80: after the 20-byte v9 header, the 56-byte template set and the
		// 4-byte set header. The IPFIX header is 4 bytes shorter, hence data - 4.
		int data = 20 + 8 + 4 * IDS.length + 4;
		Record v9 = translate(new NFv9Translatelet(), "NetFlow_V9_Flow", new V9_Flow(IDS, LENS, export(false), data, 60000, 1800000000L, 2130706433L));
		assertEquals(StreamCatalog.getInstance().getId("NetFlow_V9_Flow"), v9.getStream());
		assertEquals(InetAddress.getByName("2001:db8::2"), v9.get(fc.getId("DIPV6")));
		assertEquals(1000L, v9.get(fc.getId("BYTEPERPACKET")));
		// FIRST_SWITCHED 1000 is an uptime, so the start is the export time in milliseconds, minus
		// the 60000 uptime, plus 1000.
		assertEquals(new java.sql.Timestamp(1800000000000L - 60000 + 1000), v9.get(fc.getId("FIRSTON")));

		Record ipfix = translate(new IpFixTranslatelet(), "IpFix", new IPFIX_Flow(IDS, LENS, export(true), data - 4, 1800000003L, 2130706433L));
		assertEquals(StreamCatalog.getInstance().getId("IpFix"), ipfix.getStream());
		// The IPFIX start and end milliseconds, 1800000001000 and 1800000002500, give SPAN 1500.
		assertEquals(1500L, ipfix.get(fc.getId("SPAN")));
		assertEquals("an ECN SYN's flags (CWR set) are kept", (byte) 0xc2, ipfix.get(fc.getId("TCPFLAGS")));
	}

	@Test
	public void sFlowSampleBecomesFlow() throws Exception {
		ByteBuffer h = ByteBuffer.allocate(14 + 20 + 20);
		h.position(12);
		h.putShort((short) 0x0800).put((byte) 0x45).put((byte) 0).putShort((short) 40).putInt(0).put((byte) 64).put((byte) 6).putShort((short) 0);
		h.put(InetAddress.getByName("10.1.1.1").getAddress()).put(InetAddress.getByName("10.2.2.2").getAddress());
		h.putShort((short) 50000).putShort((short) 443).putInt(0).putInt(0).put((byte) 0x50).put((byte) 0x02);
		Record f = translate(new SFlowTranslatelet(), "SFlow", new SFlowSample(h.array(), 1000, 512, 1, 2, 24, 24, 0, 5000, 1800000000000L, 2130706433L));
		FieldCatalog fc = FieldCatalog.getInstance();
		assertEquals(StreamCatalog.getInstance().getId("SFlow"), f.getStream());
		// 512000 is 1000 × 512, the product of the two counts passed after the header.
		assertEquals(512000L, f.get(fc.getId("OCTETS")));
		assertEquals(InetAddress.getByName("10.2.2.2"), f.get(fc.getId("DIP")));
		assertEquals(443L, f.get(fc.getId("DPORT")));
	}
}
