/*
 * Starts LocalSnmpd and points server.home at its directory so IosBean can load the agent's MIBs.
 * It then runs the task with the right community and again with a wrong one. A successful run
 * returns null, reports data, and fills sysDescr, while the flash and ROM fields hold the no-data
 * message. A refused run returns a non-null value and reports no data. The finally block restores
 * server.home and stops the agent even when an assertion fails.
 */
package com.adventnet.netutils.ciscomgmt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.LinkedHashMap;

import org.junit.Test;

import com.adventnet.netutils.fw.i18n.I18nUtil;
import com.adventnet.snmp.LocalSnmpd;

public class IosBeanTest {

	/**
	 * A timeout of 2 with 0 retries keeps the refused-community run from waiting long on an agent
	 * that will not answer.
	 */
	private static LinkedHashMap<String, String> settings(int port) {
		LinkedHashMap<String, String> settings = new LinkedHashMap<String, String>();
		settings.put("snmpPort", String.valueOf(port));
		settings.put("snmpTimeout", "2");
		settings.put("snmpRetries", "0");
		return settings;
	}

	@Test
	public void routerSnapshotReadsTheAgentAndRefusesAWrongCommunity() throws Exception {
		LocalSnmpd agent = LocalSnmpd.start();
		// the message bundles are found under the server home: read one before pointing it at the agent's MIBs
		String noData = I18nUtil.getMsg("opu.views.NO_DATA_AVAILABLE");
		// Saved so it can be restored; null means the property was unset, which is why finally
		// clears it instead of setting it.
		String home = System.getProperty("server.home");
		try {
			agent.mibs();
			System.setProperty("server.home", agent.dir.toString());
			LinkedHashMap<String, String> inputs = new LinkedHashMap<String, String>();
			inputs.put("IP Address", "127.0.0.1");
			inputs.put("Community", "public");
			IosBean bean = new IosBean();
			// A null return from runTask is taken as success here.
			assertNull(bean.runTask(inputs, settings(agent.port)));
			assertTrue(bean.isDataAvailable());
			assertTrue(String.valueOf(bean.getResult().get("sysDescr")).length() > 0);
			// a Linux agent has no flash directory: the snapshot says so instead of a size
			assertEquals(noData, bean.getResult().get("flashSize"));
			assertEquals(noData, bean.getResult().get("romSysVersion"));

			inputs.put("Community", "wrong");
			IosBean refused = new IosBean();
			assertNotNull(refused.runTask(inputs, settings(agent.port)));
			assertTrue(!refused.isDataAvailable());
		} finally {
			if (home == null) {
				System.clearProperty("server.home");
			} else {
				System.setProperty("server.home", home);
			}
			agent.stop();
		}
	}
}
