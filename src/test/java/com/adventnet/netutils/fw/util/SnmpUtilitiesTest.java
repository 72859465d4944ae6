/*
 * Tests that getSnmpTableData reads the "SystemData" group from the local snmpd with SNMPv3
 * credentials. The test starts the agent, loads RFC1213-MIB into the shared MibCollector, reads
 * with an authentication-only user and checks sysLocation. The agent is stopped even when the read
 * fails.
 */
package com.adventnet.netutils.fw.util;

import static org.junit.Assert.assertEquals;

import com.adventnet.snmp.LocalSnmpd;
import com.adventnet.snmp.snmp2.SnmpAPI;
import java.util.Hashtable;
import java.util.Map;
import org.junit.Test;

/** The objects of a group read from snmpd on 127.0.0.1 with the credentials of a scan. */
public class SnmpUtilitiesTest {

	@Test
	public void groupIsReadWithV3Credentials() throws Exception {
		LocalSnmpd agent = LocalSnmpd.start();
		try {
			// The module is loaded from the agent's MIB directory into the shared collector before
			// the read.
			MibCollector.getInstance().getMibOperations().loadMibModule(agent.mibs().resolve("RFC1213-MIB").toString());
			// the agent's authNoPriv user
			Hashtable v3 = new Hashtable();
			v3.put("username", "md5only");
			// The authentication protocol is passed as the string form of the library constant,
			// not as a protocol name.
			v3.put("authProtocol", String.valueOf(SnmpAPI.MD5_AUTH));
			v3.put("authPassword", "authpass123");
			v3.put("securityLevel", "1");
			Map data = new SnmpUtilities().getSnmpTableData("127.0.0.1", null, agent.port, 0, 2, "SystemData", null, false, true, v3, 3);
			// The expected value is the sysLocation that the local agent reports.
			assertEquals("testlab", data.get("sysLocation"));
		} finally {
			agent.stop();
		}
	}
}
