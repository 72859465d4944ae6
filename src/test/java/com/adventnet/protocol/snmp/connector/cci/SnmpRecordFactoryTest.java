/*
 * Checks that the record and connection-spec factories fill $name placeholders from a
 * ProtocolContext into a new object while the configured template stays as it was. CTX answers
 * each key from the fixed VALUES map, and param builds a GET param with at most one index. The
 * record tests cover three things: choosing and ordering params by label, escaping a placeholder
 * with a backslash, and how an unknown placeholder is treated in a common index versus a param
 * index. The connection tests cover a plain spec and a v3 template that is customized once per
 * host.
 */
package com.adventnet.protocol.snmp.connector.cci;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.adventnet.protocol.connector.cci.ProtocolContext;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import javax.resource.ResourceException;
import org.junit.Test;

/** $name placeholders of configured SNMP requests are filled from the discovery context. */
public class SnmpRecordFactoryTest {

	/**
	 * ifIdx maps to a two-element array, so an index filled from it carries several values (read
	 * through getValues) instead of one value; host and conn map to plain strings.
	 */
	private static final Map<String, Object> VALUES = Map.of("ifIdx", new String[] {"1", "2"}, "host", "127.0.0.1", "conn", "c-127.0.0.1");
	/**
	 * The meta argument is ignored; any key missing from VALUES yields null, which the tests use
	 * as the "no value" case.
	 */
	private static final ProtocolContext CTX = (key, meta) -> VALUES.get(key);

	/**
	 * A null index leaves the param with no indexes, as for the speed param below.
	 */
	private static SnmpGetParam param(String label, String oid, String index) {
		SnmpGetParam p = new SnmpGetParam(oid);
		p.setLabel(label);
		if (index != null) {
			List<IndexOIDParam> l = new ArrayList<>();
			l.add(new IndexOIDParam("ifIndex", index));
			p.setIndexes(l);
		}
		return p;
	}

	@Test
	public void recordParamsAreSelectedInOrderAndPlaceholdersFilled() throws Exception {
		SnmpGetRecord rec = new SnmpGetRecord();
		rec.addParam(param("descr", "ifDescr", "$ifIdx"));
		// In Java source this is a backslash followed by $lit; the assertions expect the backslash
		// to be dropped and "$lit" kept literally rather than looked up.
		rec.addParam(param("type", "ifType", "\\$lit"));
		rec.addParam(param("speed", "ifSpeed", null));
		ArrayList<IndexOIDParam> common = new ArrayList<>();
		common.add(new IndexOIDParam("ifIndex", "$host"));
		// An unknown placeholder in a common index is kept as written ("$unknown"); the same
		// placeholder in a param index makes the call fail, as the loop below shows.
		common.add(new IndexOIDParam("ifIndex", "$unknown"));
		rec.setCommonIndices(common);

		// The selection both filters and orders by label: type comes first and descr second, and
		// speed, which is not named, is dropped.
		SnmpRecord out = (SnmpRecord) new SnmpRecordFactory().customizeRecord(rec, CTX, new String[] {"type", "descr"});
		assertEquals(2, out.getParams().size());
		SnmpGetParam type = (SnmpGetParam) out.getParams().get(0);
		SnmpGetParam descr = (SnmpGetParam) out.getParams().get(1);
		assertEquals("ifType", type.getOIDName());
		assertEquals("$lit", ((IndexOIDParam) type.getIndexes().get(0)).getValue());
		assertArrayEquals(new String[] {"1", "2"}, ((IndexOIDParam) descr.getIndexes().get(0)).getValues());
		assertEquals("127.0.0.1", ((IndexOIDParam) out.getCommonIndices().get(0)).getValue());
		assertEquals("$unknown", ((IndexOIDParam) out.getCommonIndices().get(1)).getValue());
		// The input record still has its three params and the unfilled $ifIdx, so customizeRecord
		// returns a separate record.
		assertEquals(3, rec.getParams().size());
		assertEquals("$ifIdx", ((IndexOIDParam) ((SnmpGetParam) rec.getParams().get(0)).getIndexes().get(0)).getValue());

		// Two failing cases: the selection {"nosuch"} matches no label even though the index is
		// literal, and the null selection keeps a param index whose $unknown has no value; each
		// must throw ResourceException.
		for (String[] select : new String[][] {{"nosuch"}, null}) {
			SnmpGetRecord bad = new SnmpGetRecord();
			bad.addParam(param("descr", "ifDescr", select == null ? "$unknown" : "1"));
			bad.setCommonIndices(new ArrayList<>());
			try {
				new SnmpRecordFactory().customizeRecord(bad, CTX, select);
				fail();
			} catch (ResourceException expected) {
			}
		}
	}

	@Test
	public void aRecordWithoutCommonIndicesIsCustomized() throws Exception {
		SnmpGetRecord rec = new SnmpGetRecord();
		rec.addParam(param("descr", "ifDescr", "$ifIdx"));
		// A null selection keeps every param, and a record that never had setCommonIndices called
		// is still customized.
		SnmpRecord out = (SnmpRecord) new SnmpRecordFactory().customizeRecord(rec, CTX, null);
		assertArrayEquals(new String[] {"1", "2"}, ((IndexOIDParam) ((SnmpGetParam) out.getParams().get(0)).getIndexes().get(0)).getValues());
	}

	@Test
	public void connectionSpecPlaceholdersAreFilledOnACopy() throws Exception {
		SnmpConnectionSpec spec = new SnmpConnectionSpec();
		spec.setConnectionID("$conn");
		IPParameters ip = new IPParameters();
		ip.setTransportParamsID("udp");
		ip.setTransportProtocol("UDP");
		ip.setRemoteHost("$host");
		spec.setTransportParams(ip);
		SnmpConnectionSpec out = (SnmpConnectionSpec) new SnmpConnectionSpecFactory().customizeConnectionSpec(spec, CTX);
		assertEquals("c-127.0.0.1", out.getConnectionID());
		// getRemoteAddress reports the host as filled from $host.
		assertEquals("127.0.0.1", out.getRemoteAddress());
		assertEquals("$conn", spec.getConnectionID());
		// $missing has no value in CTX, so customizing with this host must throw
		// ResourceException.
		ip.setRemoteHost("$missing");
		try {
			new SnmpConnectionSpecFactory().customizeConnectionSpec(spec, CTX);
			fail();
		} catch (ResourceException expected) {
		}
	}

	/** Discovery customizes one cached v3 template per host: each host's copy keeps its own USM params ID. */
	@Test
	public void v3CopiesPerHostKeepTheirOwnSecurityParams() throws Exception {
		// $nediscovery is not a key of either context; the assertions expect each copy's USM
		// params ID to be replaced by that copy's filled connection ID.
		SnmpV3ConnectionSpec template = new SnmpV3ConnectionSpec();
		template.setConnectionID("$conn");
		template.setSnmpSecurityModelParamsID("$nediscovery");
		SnmpUSMParams usm = new SnmpUSMParams();
		usm.setSnmpSecurityModelParamsID("$nediscovery");
		template.setSnmpSecurityModelParams(usm);
		IPParameters ip = new IPParameters();
		ip.setTransportParamsID("udp");
		ip.setRemoteHost("$host");
		template.setTransportParams(ip);
		SnmpConnectionSpecFactory factory = new SnmpConnectionSpecFactory();
		SnmpV3ConnectionSpec first = (SnmpV3ConnectionSpec) factory.customizeConnectionSpec(template, CTX);
		SnmpV3ConnectionSpec second = (SnmpV3ConnectionSpec) factory.customizeConnectionSpec(template,
				(key, meta) -> "conn".equals(key) ? "c-127.0.0.2" : "127.0.0.2");
		assertEquals("c-127.0.0.1", ((SnmpUSMParams) first.getSnmpSecurityModelParams()).getSnmpSecurityModelParamsID());
		assertEquals("c-127.0.0.2", ((SnmpUSMParams) second.getSnmpSecurityModelParams()).getSnmpSecurityModelParamsID());
		// The usm object shared by the template keeps its placeholder, so each customized copy has
		// its own USM params and the two hosts do not overwrite each other.
		assertEquals("$nediscovery", usm.getSnmpSecurityModelParamsID());
	}
}
