package com.adventnet.netutils.fw.util;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.adventnet.snmp.LocalSnmpd;
import java.io.File;
import java.util.Hashtable;
import org.junit.Test;

/** The storage areas of a host (hrStorageTable of snmpd on 127.0.0.1), with the MIB the program ships. */
public class HostResourceValuesRetrieverTest {

	private static Hashtable credentials(int port, String community) {
		Hashtable map = new Hashtable();
		map.put("switchIP", "127.0.0.1");
		map.put("readCommunity", community);
		map.put("snmpPort", String.valueOf(port));
		map.put("snmpTimeOut", "2");
		map.put("snmpRetries", "0");
		map.put("snmpVersionInt", "2");
		return map;
	}

	@Test
	public void storageTableIsWalkedFromTheAgent() throws Exception {
		// the program's root holds mibs/HOST-RESOURCES-MIB (the built resources)
		File mib = new File(getClass().getResource("/mibs/HOST-RESOURCES-MIB").toURI());
		System.setProperty("server.dir", mib.getParentFile().getParent());
		LocalSnmpd agent = LocalSnmpd.start();
		try {
			HostResourceValuesRetriever retriever = new HostResourceValuesRetriever();
			String[][] rows = retriever.getHrStorageTableArray("127.0.0.1", credentials(agent.port, "public"));
			assertNotNull(rows);
			assertTrue(rows.length > 0);
			boolean memory = false;
			for (String[] row : rows) {
				// index, type, descr, units, size, used, failures
				assertTrue(row.length >= 6);
				memory |= "Physical memory".equals(row[2]);
			}
			assertTrue("no physical memory row", memory);
			// a wrong community gets no answer
			assertNull(retriever.getHrStorageTableArray("127.0.0.1", credentials(agent.port, "wrong")));
		} finally {
			agent.stop();
		}
	}
}
