/*
 * Starts one local SNMP agent for the whole class and runs NCMSnmpTable against its port twice.
 * The v2c run walks two columns and expects two rows. The v3 run expects startTableListener to
 * come back within ten seconds with no rows. The switch name set through SPMUtil is the agent's
 * loopback address.
 */
package com.adventnet.ncm.client.tools.switchportmapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.adventnet.snmp.LocalSnmpd;

import java.util.Vector;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The switch port mapper's walk of the bridge forwarding table (dot1dTpFdbAddress,
 * dot1dTpFdbPort) of a switch, here the local snmpd with two forwarding rows.
 */
public class NCMSnmpTableTest {

	private static LocalSnmpd agent;

	@BeforeClass
	public static void setUp() throws Exception {
		agent = LocalSnmpd.start();
	}

	@AfterClass
	public static void tearDown() {
		// Null when start threw, so there is nothing to stop.
		if (agent != null) {
			agent.stop();
		}
	}

	@Test
	public void walksForwardingTableIntoRows() {
		SPMUtil.setSwitchName("127.0.0.1");
		NCMSnmpTable table = new NCMSnmpTable();
		table.setTargetPort(agent.port);
		table.setVersion("v2c");
		table.setCommunity("public");
		table.setTimeOut(2);
		table.setRetries(1);
		// Each row vector holds one value per column in this order, so index 1 of a row is the
		// port column.
		table.setOids(new String[] {".1.3.6.1.2.1.17.4.3.1.1", ".1.3.6.1.2.1.17.4.3.1.2"});
		// The table is started before collectTableAsVectorData reads the collected rows.
		table.startTableListener();
		Vector rows = table.collectTableAsVectorData();
		assertEquals(2, rows.size());
		// Rows are compared in the order the agent returns them.
		assertEquals("7", ((Vector) rows.get(0)).get(1));
		assertEquals("9", ((Vector) rows.get(1)).get(1));
	}

	@Test
	public void failedTableSetupEndsTheWait() {
		SPMUtil.setSwitchName("127.0.0.1");
		NCMSnmpTable table = new NCMSnmpTable();
		table.setTargetPort(agent.port);
		// Version v3 with only a user name and auth password; the check is that startTableListener
		// does not block for long and leaves zero rows.
		table.setVersion("v3");
		table.setUsername("admin");
		table.setAuthPassword("authpass1");
		table.setOids(new String[] {".1.3.6.1.2.1.17.4.3.1.1"});
		long start = System.currentTimeMillis();
		table.startTableListener();
		assertTrue(System.currentTimeMillis() - start < 10000);
		assertEquals(0, table.collectTableAsVectorData().size());
	}
}
