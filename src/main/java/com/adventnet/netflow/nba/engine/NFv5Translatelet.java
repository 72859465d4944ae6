/*
 * Converts NetFlow version 5 flow packets (V5_Flow) into Flow records for the analysis engine. The
 * two-argument translate drops flows with no octets or a negative packet count. It then orders the
 * start and end times and copies counters, ports, interfaces and addresses, deriving network
 * addresses. It also looks up IP categories for both endpoints to set auth, pref, cast and zone
 * fields. Every field is guarded by is(id), which reads the bits array by field id. The
 * three-argument Flow overload refills a caller-supplied Flow with a smaller set of fields.
 * Category and stream ids are looked up lazily and cached in fields that every call shares.
 */
package com.adventnet.netflow.nba.engine;

import com.adventnet.nba.data.FlowSequence;
import com.adventnet.nba.data.Record;
import com.adventnet.nba.data.RecordKey;
import com.adventnet.nba.engine.NbaSession;
import com.adventnet.nba.engine.Translatelet;
import com.adventnet.nba.engine.Translator;
import com.adventnet.nba.meta.DataCtgyCatalog;
import com.adventnet.nba.meta.Format;
import com.adventnet.nba.meta.StreamCatalog;
import com.adventnet.nba.util.NbaUtil;
import com.adventnet.netflow.flow.packets.V5_Flow;
import com.adventnet.netflow.nba.data.Flow;
import com.adventnet.netflow.nba.meta.IpCtgyCatalog;

import java.math.BigInteger;
import java.net.Inet4Address;
import java.sql.Timestamp;

public class NFv5Translatelet implements Translatelet {

	private Format fmt = null;
	/**
	 * Indexed by field id 0 to 47; a zero slot means translate emits that field, and every slot
	 * starts at zero.
	 */
	private long[] bits = new long[48];
	private Long ctgy = null;
	private Long stmid = null;
	private Long ipfid = null;

	/**
	 * @return Format
	 */
	public Format getFormat() {
		return fmt;
	}

	public void setFormat(Format fmt) {
		this.fmt = fmt;
	}

	public boolean isInput(Object rawdata) {
		return rawdata != null && rawdata instanceof V5_Flow;
	}

	// A field id is enabled when its slot is zero; out-of-range ids count as enabled
	private boolean is(long i) {
		try {
			return bits[(int) i] == 0;
		} catch (Exception ex) {
			return true;
		}
	}

	private void set(long[] bits) {
	}

	private Long getCtgy() {
		// Cached after the first non-null lookup; a null id is looked up again on the next call.
		if (ctgy != null)
			return ctgy;
		ctgy = DataCtgyCatalog.getInstance().getId("Flow");
		return ctgy;
	}

	private Long getStream() {
		if (stmid != null)
			return stmid;
		// With no Format set the result is null and nothing is cached; once cached, a later
		// setFormat does not change the stream id.
		stmid = getFormat() == null ? null : StreamCatalog.getInstance().getId(
				getFormat().getName());
		return stmid;
	}

	public Flow[] translate(Object rawdata, NbaSession session) {

		// Non-V5_Flow input yields null rather than an empty array, so callers must check for
		// null.
		if (!isInput(rawdata))
			return null;
		V5_Flow v5flow = (V5_Flow) rawdata;
		// Drop flows without octets or with a negative packet count
		if ((v5flow.getDOctets() <= 0 || v5flow.getDPkts() < 0))
		{
			// Shared static counter on Translator, incremented for each rejected flow.
			Translator.flowsdropped++;
			return null;
		}
		Timestamp fon = new Timestamp(v5flow.getActualFlowStartTime());
		Timestamp lon = new Timestamp(v5flow.getActualFlowEndTime());
		Flow flow = new Flow();
		flow.setCtgy(getCtgy());
		flow.setRecordKey(new RecordKey(getStream()));
		FlowSequence flowseq = new FlowSequence();
		// Uses the raw start time, before the swap below.
		flowseq.setFirstOn(fon.getTime());
		flowseq.setSeqNo(Translator.getInstance().getOutputs(-1l));
		flow.setSeqNo(flowseq);
		if (is(1L))
			flow.add("BOOTON", new Timestamp(v5flow.getBootTime()));

		// When the reported start is after the end, the two are swapped so FIRSTON <= LASTON and
		// SPAN is not negative; e.g. start 5000 and end 3000 give FIRSTON 3000, LASTON 5000, SPAN
		// 2000.
		long c = fon.compareTo(lon);
		Timestamp firston = c <= 0 ? fon : lon;
		Timestamp laston = c <= 0 ? lon : fon;
		if (c > 0) {
			Translator.timeswappedflows++;
		}
		if (is(2L))
			flow.add("FIRSTON", firston);

		if (is(3L)) {
			flow.add("LASTON", laston);
		}
		if (is(4L)) {
			flow.add("SPAN", new Long(laston.getTime() - firston.getTime()));
		}
		if (is(5L)) {
			flow.add("OCTETS", v5flow.getDOctets());
		}
		if (is(6L)) {
			flow.add("PACKETS", v5flow.getDPkts());
		}
		if (is(7L)) {
			// Skips the zero-packet case to avoid dividing by zero; integer division truncates, so
			// 1500 octets over 4 packets gives 375.
			if (v5flow.getDPkts() > 0) {
				flow.add("BYTEPERPACKET", Long.valueOf(v5flow.getDOctets().longValue() / v5flow.getDPkts().longValue()));
			}
		}
		Long proto = v5flow.getProto();
		if (is(8L))
			flow.add("PROTOCOL", new Short(proto.shortValue()));

		if (is(11L)) {
			flow.add("TCPFLAGS", new Byte(v5flow.getTCPFlags().byteValue()));
		}
		if (is(12L)) {
			flow.add("TOS", Short.valueOf((short) (int) v5flow.getTOS()));
		}
		if (is(13L)) {
			flow.add("APP", Long.valueOf(v5flow.getFlowAppID()));
		}
		if (is(14L)) {
			flow.add("SPORT", Long.valueOf((int) v5flow.getSrcPort()));
		}
		if (is(15L)) {
			flow.add("DPORT", Long.valueOf((int) v5flow.getDstPort()));
		}
		if (is(16L)) {
			flow.add("IINTF", Long.valueOf(v5flow.getInIf()));
		}
		if (is(17L)) {
			flow.add("OINTF", Long.valueOf(v5flow.getOutIf()));
		}
		Inet4Address sip = NbaUtil.toInet4Address(v5flow.getSrcAddrlong());
		if (is(20L))
			flow.add("SIP", sip);

		Inet4Address dip = NbaUtil.toInet4Address(v5flow.getDstAddrlong());
		if (is(21L))
			flow.add("DIP", dip);

		Inet4Address nxip = NbaUtil.toInet4Address(v5flow.getNextHopLong());
		if (is(22L))
			flow.add("NXIP", nxip);

		Inet4Address rip = NbaUtil.toInet4Address(v5flow.getRouterIPLong());
		if (is(23L))
			flow.add("RIP", rip);

		if (is(24L))
			flow.add("SMSK", Byte.valueOf((byte) (int) v5flow.getSrcMask()));

		if (is(25L))
			flow.add("DMSK", Byte.valueOf((byte) (int) v5flow.getDstMask()));

		// Network addresses come from masking each address with its prefix length through
		// NbaUtil.getNetIp.
		if (is(28L)) {
			flow.add("SNET", NbaUtil.toInet4Address(NbaUtil.getNetIp(v5flow
					.getSrcAddrlong(), (byte) (int) v5flow.getSrcMask())));
		}
		if (is(29L)) {
			flow.add("DNET", NbaUtil.toInet4Address(NbaUtil.getNetIp(v5flow
					.getDstAddrlong(), (byte) (int) v5flow.getDstMask())));
		}

		// Categories: -2 marks auth, -1 marks pref, the highest other id is the zone
		Long[] sipctgys = IpCtgyCatalog.getInstance().lookup(0L,
				new Long(v5flow.getSrcAddrlong()));
		Long[] dipctgys = IpCtgyCatalog.getInstance().lookup(0L,
				new Long(v5flow.getDstAddrlong()));
		// Slot 0 holds -2, slot 1 holds -1 and slot 2 the largest other id; a slot stays null when
		// no such id exists. For a lookup of {-1, 3, 7} the result is {null, -1, 7}.
		Long[] resSipCtgys = new Long[3];
		Long[] resDipCtgys = new Long[3];
		if (sipctgys != null) {
			for (int i = 0; i < sipctgys.length; i++) {
				if (sipctgys[i].longValue() == -2) {
					resSipCtgys[0] = sipctgys[i];
				} else if (sipctgys[i].longValue() == -1) {
					resSipCtgys[1] = sipctgys[i];
				} else {
					if (resSipCtgys[2] == null || resSipCtgys[2] < sipctgys[i])
						resSipCtgys[2] = sipctgys[i];
				}
			}
		}
		if (dipctgys != null) {
			for (int i = 0; i < dipctgys.length; i++) {
				if (dipctgys[i].longValue() == -2) {
					resDipCtgys[0] = dipctgys[i];
				} else if (dipctgys[i].longValue() == -1) {
					resDipCtgys[1] = dipctgys[i];
				} else {
					if (resDipCtgys[2] == null || resDipCtgys[2] < dipctgys[i])
						resDipCtgys[2] = dipctgys[i];
				}
			}
		}
		// FLOWAUTH is 1 when either endpoint is marked auth, but only the SRCAUTH/DSTAUTH branches
		// that are enabled can set it.
		byte flowauth = 0;
		if (is(36L)) {
			if (resSipCtgys[0] != null && resSipCtgys[0] == -2) {
				flow.add("SRCAUTH", new Byte((byte) (1)));
				flowauth = 1;
			} else {
				flow.add("SRCAUTH", new Byte((byte) (0)));
			}
		}
		if (is(37L)) {
			if (resDipCtgys[0] != null && resDipCtgys[0] == -2) {
				flow.add("DSTAUTH", new Byte((byte) (1)));
				flowauth = 1;
			} else {
				flow.add("DSTAUTH", new Byte((byte) (0)));
			}
		}
		if (is(38L)) {
			flow.add("FLOWAUTH", new Byte(flowauth));
		}
		// FLOWPREF follows the same rule as FLOWAUTH, using the pref slot.
		byte flowpref = 0;
		if (is(39L)) {
			if (resSipCtgys[1] != null && resSipCtgys[1] == -1) {
				flow.add("SRCPREF", new Byte((byte) (1)));
				flowpref = 1;
			} else {
				flow.add("SRCPREF", new Byte((byte) (0)));
			}
		}
		if (is(40L)) {
			if (resDipCtgys[1] != null && resDipCtgys[1] == -1) {
				flow.add("DSTPREF", new Byte((byte) (1)));
				flowpref = 1;
			} else {
				flow.add("DSTPREF", new Byte((byte) (0)));
			}
		}
		if (is(41L)) {
			flow.add("FLOWPREF", new Byte(flowpref));
		}
		if (is(42L)) {
			byte smask = (byte) (int) v5flow.getSrcMask();
			boolean isbroadcast = false;
			if (v5flow.getSrcAddrlong() == 4294967295l) {
				isbroadcast = true;
			} else if (smask >= 31) {
				isbroadcast = false;
			} else {
				isbroadcast = NbaUtil
						.isBroadcast(v5flow.getSrcAddrlong(), smask);
			}
			boolean isnetwork = false;
			if (v5flow.getSrcAddrlong() == 0) {
				isnetwork = true;
			} else if (smask >= 31) {
				isnetwork = false;
			} else {
				isnetwork = NbaUtil.isNet(v5flow.getSrcAddrlong(), smask);
			}
			if (resSipCtgys[2] != null && resSipCtgys[2].longValue() == 5) {
				flow.add("SRCCAST", new Byte((byte) 2));
			} else if (isbroadcast) {
				flow.add("SRCCAST", new Byte((byte) 3));
			} else if (isnetwork) {
				flow.add("SRCCAST", new Byte((byte) 4));
			} else {
				flow.add("SRCCAST", new Byte((byte) 1));
			}
		}
		if (is(43L)) {
			// Same classification as SRCCAST, applied to the destination address and mask.
			byte dmask = (byte) (int) v5flow.getDstMask();
			boolean isbroadcast = false;
			if (v5flow.getDstAddrlong() == 4294967295l) {
				isbroadcast = true;
			} else if (dmask >= 31) {
				isbroadcast = false;
			} else {
				isbroadcast = NbaUtil
						.isBroadcast(v5flow.getDstAddrlong(), dmask);
			}
			boolean isnetwork = false;
			if (v5flow.getDstAddrlong() == 0) {
				isnetwork = true;
			} else if (dmask >= 31) {
				isnetwork = false;
			} else {
				isnetwork = NbaUtil.isNet(v5flow.getDstAddrlong(), dmask);
			}
			if (resDipCtgys[2] != null && resDipCtgys[2].longValue() == 5) {
				flow.add("DSTCAST", new Byte((byte) 2));
			} else if (isbroadcast) {
				flow.add("DSTCAST", new Byte((byte) 3));
			} else if (isnetwork) {
				flow.add("DSTCAST", new Byte((byte) 4));
			} else {
				flow.add("DSTCAST", new Byte((byte) 1));
			}
		}
		// Source zone is the high byte and destination zone the low byte. BigInteger reads them as
		// big-endian two's complement, so source 3 and destination 7 give 775; a missing zone
		// leaves its byte at 0.
		byte[] flowzone = new byte[2];
		if (is(44L) && resSipCtgys[2] != null) {
			flow.add("SRCZONE", new Byte(resSipCtgys[2].byteValue()));
			flowzone[0] = resSipCtgys[2].byteValue();
		}
		if (is(45L) && resDipCtgys[2] != null) {
			flow.add("DSTZONE", new Byte(resDipCtgys[2].byteValue()));
			flowzone[1] = resDipCtgys[2].byteValue();
		}
		if (is(46L)) {
			BigInteger b = new BigInteger(flowzone);
			flow.add("FLOWZONE", new Short(b.shortValue()));
		}
		if (is(47L)) {
			// LAND is 1 when source and destination addresses are equal, otherwise 0.
			if (v5flow.getSrcAddrlong() == v5flow.getDstAddrlong()) {
				flow.add("LAND", new Long(1));
			} else {
				flow.add("LAND", new Long(0));
			}
		}

		return new Flow[] { flow };
	}

	/**
	 * The cast is unchecked, so rawdata must be a V5_Flow. A non-null output is cleared and
	 * reused. Only protocol, TOS, app, ports, interfaces and addresses are filled; no category,
	 * record key or sequence is set.
	 */
	public Flow translate(Object rawdata, NbaSession session, Flow output) {

		V5_Flow v5flow = (V5_Flow) rawdata;
		// Drop flows without octets or with a negative packet count
		if ((v5flow.getDOctets() <= 0 || v5flow.getDPkts() < 0))
		{
			Translator.flowsdropped++;
			return null;
		}
		if (output == null) {
			output = new Flow();
		} else {
			output.clear();
		}
		Long proto = v5flow.getProto();
		if (is(8L))
			output.add("PROTOCOL", Short.valueOf(proto.shortValue()));

		if (is(12L)) {
			output.add("TOS", Short.valueOf((short) (int) v5flow.getTOS()));
		}
		if (is(13L)) {
			output.add("APP", Long.valueOf(v5flow.getFlowAppID()));
		}
		if (is(14L)) {
			output.add("SPORT", Long.valueOf((int) v5flow.getSrcPort()));
		}
		if (is(15L)) {
			output.add("DPORT", Long.valueOf((int) v5flow.getDstPort()));
		}
		if (is(16L)) {
			output.add("IINTF", Long.valueOf(v5flow.getInIf()));
		}
		if (is(17L)) {
			output.add("OINTF", Long.valueOf(v5flow.getOutIf()));
		}
		Inet4Address sip = NbaUtil.toInet4Address(v5flow.getSrcAddrlong());
		if (is(20L))
			output.add("SIP", sip);

		Inet4Address dip = NbaUtil.toInet4Address(v5flow.getDstAddrlong());
		if (is(21L))
			output.add("DIP", dip);

		return output;
	}

	/**
	 * Always returns null for any input.
	 */
	public Record translate(Object rawdata, NbaSession session, Record record) {
		return null;
	}
}
