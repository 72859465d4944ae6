package com.adventnet.me.opmanager.wireless.meraki.restapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static testsupport.TestDb.rows;
import static testsupport.TestDb.sql;

import com.adventnet.nms.poll.PolledData;
import com.calvodex.opmanager.server.restapi.RESTAPIUtil;
import java.util.HashMap;
import java.util.Map;
import org.junit.After;
import org.junit.Test;
import testsupport.TestConf;

/**
 * A Meraki poll finds the REST credential of its organisation controller: a network poll through the network's
 * controller, a controller poll directly; a network of no known controller has none.
 */
public class MerakiPollDBUtilTest {

	@After
	public void cleanUp() throws Exception {
		TestConf.removeAll();
		sql("DELETE FROM RESTAPICREDENTIALMAP WHERE MOID = 9001", "DELETE FROM MerakiCtrlrNetworkDetails WHERE CONTROLLERMONAME = 't3-meraki-org'",
				"DELETE FROM ManagedObject WHERE MOID = 9001", "DELETE FROM CredentialManager WHERE CREDENTIALNAME = 't3-meraki-cred'");
	}

	private static PolledData pd(String name, String agent) {
		PolledData pd = new PolledData();
		pd.setName(name);
		pd.setAgent(agent);
		return pd;
	}

	@Test
	public void findsTheControllersCredential() throws Exception {
		// the credential's password is kept encrypted with a key the security layer stores on first use
		TestConf.watch("itom_secured_keys.conf");
		Map<String, String> cred = new HashMap<>();
		cred.put("credentialName", "t3-meraki-cred");
		cred.put("protocol", "https");
		cred.put("port", "443");
		cred.put("timeout", "10");
		cred.put("authType", "RESTAPIBasicAuthorization");
		cred.put("userName", "api");
		cred.put("password", "secret");
		RESTAPIUtil.getInstance().updateRESTAPICredential(cred, false);
		sql("INSERT INTO ManagedObject (MOID, NAME) VALUES (9001, 't3-meraki-org')",
				"INSERT INTO MerakiCtrlrNetworkDetails (CONTROLLERMONAME, NETWORKMONAME, NETWORKID) VALUES ('t3-meraki-org', 't3-meraki-net', 'N_1')");
		RESTAPIUtil.getInstance().addRestAPIForDevice(9001, Long.parseLong(rows("SELECT CREDENTIALID FROM CredentialManager WHERE CREDENTIALNAME = 't3-meraki-cred'").get(0)));

		Map<String, Object> viaNetwork = MerakiPollDBUtil.getRESTAPICredentialDetails(pd(MerakiConstants.MERAKI_NETWORKS_PD, "t3-meraki-net"));
		assertEquals("t3-meraki-cred|https|443", viaNetwork.get("credentialName") + "|" + viaNetwork.get("protocol") + "|" + viaNetwork.get("port"));
		Map<String, Object> direct = MerakiPollDBUtil.getRESTAPICredentialDetails(pd("MerakiUplinkUsage", "t3-meraki-org"));
		assertEquals("t3-meraki-cred", direct.get("credentialName"));
		assertNull(MerakiPollDBUtil.getRESTAPICredentialDetails(pd(MerakiConstants.MERAKI_NETWORKS_PD, "t3-meraki-unknown-net")));
	}
}
