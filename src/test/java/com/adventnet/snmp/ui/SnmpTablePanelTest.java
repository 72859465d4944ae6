/*
 * Points an SnmpTablePanel at the local agent using version number 1 as the panel counts versions,
 * loads BRIDGE-MIB from the agent's MIB folder, and names dot1dTpFdbTable. It then waits for the
 * rows to fill in and checks the row count, the column names and two cells.
 */
package com.adventnet.snmp.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.adventnet.snmp.LocalSnmpd;

public class SnmpTablePanelTest {

	@Test
	public void showsTheRowsOfATableByItsMibName() throws Exception {
		LocalSnmpd agent = LocalSnmpd.start();
		try {
			SnmpTablePanel panel = new SnmpTablePanel();
			panel.setTargetHost("127.0.0.1");
			panel.setTargetPort(agent.port);
			panel.setSnmpVersion(1);
			panel.loadMibs(agent.mibs().resolve("BRIDGE-MIB").toString());
			panel.setTableOID("dot1dTpFdbTable");
			SnmpTablePanelModel model = panel.getModel();
			// Rows arrive in the background, so this polls up to 100 times at 50 ms (5 s) until
			// there are two rows.
			for (int i = 0; i < 100 && model.getRowCount() < 2; i++) Thread.sleep(50);
			assertEquals(2, model.getRowCount());
			assertArrayEquals(new String[] {"dot1dTpFdbAddress", "dot1dTpFdbPort", "dot1dTpFdbStatus"}, panel.getColumnNames());
			// Column 1 is dot1dTpFdbPort, so the second row's port must read "9".
			assertEquals("9", model.getValueAt(1, 1));
			// The second row's dot1dTpFdbStatus cell is expected to hold no value.
			assertEquals(null, model.getValueAt(1, 2));
			panel.removeAll();
		} finally {
			agent.stop();
		}
	}
}
