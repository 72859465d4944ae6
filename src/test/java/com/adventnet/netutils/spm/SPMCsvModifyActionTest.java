/*
 * Exercises the approve, bulk update, delete and block actions of the switch modify action, each
 * called with a request built as a dynamic proxy. Each proxy answers only the parameters that test
 * needs. setUp starts the local agent with the bridge rows, clears rows left by an earlier run,
 * adds the switch with the discovered status, and links it to a tree group under parent 1. The
 * approve and update actions run with an admin user set in APIThreadLocal, and finally always
 * removes it. tearDown deletes the group, the user scope rows and the switch, then stops the
 * agent.
 */
package com.adventnet.netutils.spm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.adventnet.me.opmanager.server.util.APIThreadLocal;
import com.adventnet.snmp.LocalSnmpd;
import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import javax.servlet.http.HttpServletRequest;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * A switch found by discovery (tree node under the discovered group 1) is approved from the tree: it moves under
 * the switch group 2 and is scanned against the local agent at once.
 */
public class SPMCsvModifyActionTest {

	static final long CONFIG_ID = 990703L;
	/**
	 * The tree group ID reuses the CONFIG_ID value, and it is this GID that the approve request
	 * sends as CONFIG_ID.
	 */
	static final long GID = 990703L;

	private LocalSnmpd agent;
	private final List<String> cleanup = new ArrayList<>();

	@Before
	public void setUp() throws Exception {
		File mib = new File(getClass().getResource("/mibs/BRIDGE-MIB").toURI());
		System.setProperty("server.dir", mib.getParentFile().getParent());
		agent = LocalSnmpd.start(SPMDataFetchBeanTest.BRIDGE);
		// Clears rows first, so leftovers of a run that stopped before tearDown do not break the
		// inserts below.
		tearDownRows();
		SPMDataFetchBeanTest.addSwitch(CONFIG_ID, agent.port, SPMConstant.SPM_DISCOVERED_SWITCHES_STATUS);
		// GROUPNAME is the switch address, and the relation row makes the group a leaf under
		// parent 1.
		SPMDataFetchBeanTest.sql("INSERT INTO SPMTreeGroups (GID, GROUPNAME) VALUES (" + GID + ", '127.0.0.1')",
				"INSERT INTO SPMTreeRelation (GID, PID, ISLEAF) VALUES (" + GID + ", 1, 1)",
				"INSERT INTO SPMTreeToSwitch (GID, CONFIG_ID) VALUES (" + GID + ", " + CONFIG_ID + ")");
	}

	private static void tearDownRows() throws Exception {
		SPMDataFetchBeanTest.sql("DELETE FROM SPMTreeGroups WHERE GID = " + GID,
				"DELETE FROM OpUUserScopeForDevice WHERE DEVICE_ID = " + CONFIG_ID + " AND Tool_ID = 2");
		SPMDataFetchBeanTest.removeSwitch(CONFIG_ID);
	}

	@After
	public void tearDown() throws Exception {
		tearDownRows();
		SPMDataFetchBeanTest.sql(cleanup.toArray(new String[0]));
		agent.stop();
	}

	@Test
	public void approvedDiscoveredSwitchIsMovedAndScanned() throws Exception {
		HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {HttpServletRequest.class},
				(p, m, a) -> "getParameterValues".equals(m.getName()) && "CONFIG_ID".equals(a[0]) ? new String[] {String.valueOf(GID)}
						: "getParameter".equals(m.getName()) && "IsDiscoveredSwitches".equals(a[0]) ? "true" : null);

		Properties user = new Properties();
		user.setProperty("USERNAME", "admin");
		APIThreadLocal.set(user);
		try {
			assertEquals("Approved_Successfully_" + GID, new SPMCsvModifyAction().approveSwitches(request, null));
		} finally {
			// Removed in finally so the user does not stay on this thread for the tests that
			// follow.
			APIThreadLocal.remove();
		}

		// Approval is expected to move the group under parent 2 and set the switch's TASK_ID to 1.
		assertEquals("2", SPMDataFetchBeanTest.value("SELECT PID FROM SPMTreeRelation WHERE GID = " + GID));
		assertEquals("1", SPMDataFetchBeanTest.value("SELECT TASK_ID FROM SPMInputConfig WHERE CONFIG_ID = " + CONFIG_ID));
		// The approval starts the scan in the background, and waitForScan waits for it to end with
		// status 2.
		assertEquals(2, SPMDataFetchBeanTest.waitForScan(CONFIG_ID));
		String mac = SPMDataFetchBeanTest.fdbOfPort(CONFIG_ID, 1);
		assertTrue(mac, mac != null);
	}

	@Test
	public void bulkUpdateStoresTheVersionTheSwitchAnswers() throws Exception {
		// an agent that also tells its bridge port count, which the switch check asks for
		agent.stop();
		List<String> conf = new ArrayList<>(java.util.Arrays.asList(SPMDataFetchBeanTest.BRIDGE));
		conf.add("override .1.3.6.1.2.1.17.1.2.0 integer 1");
		agent = LocalSnmpd.start(conf.toArray(new String[0]));
		// The restarted agent listens on a new port, so the credential the update uses is pointed
		// at it.
		SPMDataFetchBeanTest.sql("UPDATE SnmpCredentialDetails SET PORT = " + agent.port
				+ " WHERE CREDENTIALID = (SELECT CREDENTIALID FROM CredentialManager WHERE CREDENTIALNAME = 'spm-cred-" + CONFIG_ID + "')");
		// the settings are read once per JVM: the check asks this test's agent
		((com.adventnet.netutils.fw.GeneralSettings) com.adventnet.netutils.fw.util.DataPersister.getInstance().getHistoryObject(null, "GENERAL_SETTINGS")).setSNMPPort(agent.port);
		// Setting version 3 first means the later assert of 2 shows the update replaced the stored
		// value with the one the agent answers.
		SPMDataFetchBeanTest.sql("UPDATE SPMInputConfig SET SNMP_VERSION = 3 WHERE CONFIG_ID = " + CONFIG_ID);
		// An update of the switch with its own credential name. getParameter serves these from the
		// map and returns null for any other name.
		java.util.Map<String, String> params = java.util.Map.of("configId", String.valueOf(CONFIG_ID), "switchIP", "127.0.0.1",
				"credentialName", "spm-cred-" + CONFIG_ID, "actionFromFlag", "update");
		HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {HttpServletRequest.class},
				(p, m, a) -> "getParameter".equals(m.getName()) ? params.get(a[0]) : null);

		Properties user = new Properties();
		user.setProperty("USERNAME", "admin");
		APIThreadLocal.set(user);
		try {
			new SPMCsvModifyAction().modifyMultiSwitchInputs(request, null);
		} finally {
			APIThreadLocal.remove();
		}

		// the agent answers SNMP v2c, stored as 2 (as the scan reads it)
		assertEquals("2", SPMDataFetchBeanTest.value("SELECT SNMP_VERSION FROM SPMInputConfig WHERE CONFIG_ID = " + CONFIG_ID));
	}

	@Test
	public void deleteOfAnUnknownSwitchNameLeavesNoTransactionOpen() throws Exception {
		new SPMCsvModifyAction().deleteSwitchBySwitchName(new String[] {"no-such-switch-" + CONFIG_ID});
		// After the name is not found, no transaction may remain bound to this thread.
		assertEquals(null, com.adventnet.persistence.DataAccess.getTransactionManager().getTransaction());
	}

	@Test
	public void blockWithAnUnknownCredentialReportsAnError() throws Exception {
		java.util.Map<String, Object> attrs = new java.util.HashMap<>();
		java.util.Map<String, String> params = java.util.Map.of("credentialName", "no-such-cred-" + CONFIG_ID, "switchName", "127.0.0.1",
				"switchID", String.valueOf(CONFIG_ID), "ifIndex", "1");
		HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {HttpServletRequest.class},
				(p, m, a) -> "getParameter".equals(m.getName()) ? params.get(a[0])
						: "setAttribute".equals(m.getName()) ? attrs.put((String) a[0], a[1]) : "getAttribute".equals(m.getName()) ? attrs.get(a[0]) : null);
		new SPMCsvModifyAction().blockOrUnblockSwitchPort(request, null, "blockPort");
		// No credential has this name, so the action must set an errorMessage attribute.
		assertTrue(String.valueOf(attrs), attrs.get("errorMessage") != null);
	}
}
