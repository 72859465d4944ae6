/*
 * Feeds TPIUnManagedObject.SDPOPAssetSyncFlow a selected switch, chosen by resource id, and a
 * port, chosen by MAC, that exist only in the switch-port mapping tables. It checks the returned
 * map from element ids to CI ids and the add form sent for the switch. setUp starts a local HTTP
 * server on /api/cmdb/ci and saves on-premises settings that point at it. It also turns on the
 * add-on flag in SystemSettings when the flag is absent, and inserts rows under id 990601 for
 * switch rdb-sw1, port ge-5 on ifindex 5, its VLAN and the MAC 00:99:06:00:00:02 seen there.
 * tearDown deletes the config, resource, port and VLAN rows, and removes the flag only if setUp
 * added it.
 */
package com.adventnet.me.opmanager.service.tpiservice.rdb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.me.opmanager.service.tpiservice.constants.RDBConstants;
import com.adventnet.me.opmanager.service.tpiservice.dao.TPIDao;
import com.adventnet.me.opmanager.service.tpiservice.handler.SDPTPIHandler;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIServiceFactoryModel;
import com.adventnet.me.opmanager.service.tpiservice.model.TPISettings;
import com.adventnet.me.opmanager.service.tpiservice.service.SDPService;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The selected switch and switch port of the port mapping, which the monitoring does not manage,
 * are added to the on-premises service desk's CMDB (a stand-in on 127.0.0.1) as CIs, and their
 * elements are mapped to the CIs' IDs.
 */
public class TPIUnManagedObjectTest {

	private HttpServer server;
	/**
	 * Decoded request forms, appended by server threads.
	 */
	private final List<String> forms = new CopyOnWriteArrayList<>();
	/**
	 * Records whether the flag row existed before setUp, so an existing setting is neither
	 * duplicated nor deleted.
	 */
	private boolean toolsWereOn;

	/**
	 * Runs the statements in order on one connection; an exception stops the remaining ones.
	 */
	private static void sql(String... statements) throws Exception {
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
			for (String s : statements) {
				st.execute(s);
			}
		}
	}

	@Before
	public void setUp() throws Exception {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/api/cmdb/ci", ex -> {
			String form = URLDecoder.decode(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), StandardCharsets.UTF_8);
			forms.add(form);
			// Reads get empty field names and values; any other form gets CIID 71 when it names
			// rdb-sw1 and 72 otherwise, so the switch and the port receive different CIs.
			String body = form.contains("OPERATION_NAME=read")
					? "<API><response><operation><result><statuscode>200</statuscode></result><Details><field-names/><field-values/></Details></operation></response></API>"
					: "<API><response><operation><result><statuscode>200</statuscode></result><Details><records><record><parameter><name>CIID</name><value>"
							+ (form.contains("<value>rdb-sw1</value>") ? "71" : "72") + "</value></parameter></record></records></Details></operation></response></API>";
			byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, bytes.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(bytes);
			}
		});
		server.start();
		TPISettings settings = new TPISettings("SDPRESTAPI");
		settings.setServerURL("http://127.0.0.1:" + server.getAddress().getPort());
		settings.setApikey("key1");
		settings.setStatus(1);
		TPIDao.getInstance().removeTPIService("SDPRESTAPI");
		SDPTPIHandler.getInstance().setService(new SDPService(new TPIServiceFactoryModel(TPIDao.getInstance().addTPIService(settings), null)));
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement();
				ResultSet rs = st.executeQuery("SELECT 1 FROM SystemSettings WHERE PROPNAME = 'isOpUtilsAddOnEnabled'")) {
			// True when the flag row is already present.
			toolsWereOn = rs.next();
		}
		if (!toolsWereOn) {
			sql("INSERT INTO SystemSettings (PROPNAME, PROPVAL) VALUES ('isOpUtilsAddOnEnabled', 'true')");
		}
		// The rows share 990601 as their key: the config's switch id, the IP and SNMP resource,
		// the port's resource and the VLAN; FDBTable ties the MAC to VLAN 990601 as a non-trunk
		// port.
		sql("INSERT INTO SPMInputConfig (CONFIG_ID, SWITCH_ID, SWITCHNAME, STATUS) VALUES (990601, 990601, 'rdb-sw1.lan', 1)",
				"INSERT INTO IPResources (RESOURCEID, IPADDRESS, MACADDRESS) VALUES (990601, '10.99.6.1', '00:99:06:00:00:01')",
				"INSERT INTO SNMPResources (RESOURCEID, SYSNAME) VALUES (990601, 'rdb-sw1')",
				"INSERT INTO SwitchPort (RESOURCEID, IFINDEX, IFNAME, STATUS, OPERATIONALSTATUS, MULTIMACPORT) VALUES (990601, 5, 'ge-5', 1, 1, 0)",
				"INSERT INTO SPMVlan (ID, RESOURCEID, IFINDEX) VALUES (990601, 990601, 5)",
				"INSERT INTO FDBTable (VLAN_ID, MACADDRESS, ISTRUNKPORT) VALUES (990601, '00:99:06:00:00:02', FALSE)");
	}

	@After
	public void tearDown() throws Exception {
		server.stop(0);
		SDPTPIHandler.getInstance().setService(null);
		TPIDao.getInstance().removeTPIService("SDPRESTAPI");
		sql("DELETE FROM SPMInputConfig WHERE CONFIG_ID = 990601", "DELETE FROM IPResources WHERE RESOURCEID = 990601",
				"DELETE FROM SNMPResources WHERE RESOURCEID = 990601", "DELETE FROM SwitchPort WHERE RESOURCEID = 990601",
				"DELETE FROM SPMVlan WHERE ID = 990601");
		if (!toolsWereOn) {
			sql("DELETE FROM SystemSettings WHERE PROPNAME = 'isOpUtilsAddOnEnabled'");
		}
	}

	@Test
	public void selectedSwitchAndPortBecomeCIs() throws Exception {
		Map<String, Set<Object>> selected = new HashMap<>();
		// Both sets hold one value each: the switch's resource id as a string and the MAC learned
		// on its port.
		selected.put("SPMParent", Collections.singleton("990601"));
		selected.put("SPMChild", Collections.singleton("00:99:06:00:00:02"));
		// Element keys take the form "appID_selection"; with an appID of 3, for example, the
		// switch key is "3_990601", mapped to element 990611.
		long appID = RDBDataStore.getInstance().getApplicationID(RDBConstants.ITOMApplication.OPU);
		Map<String, Long> elements = new HashMap<>();
		elements.put(appID + "_990601", 990611L);
		elements.put(appID + "_00:99:06:00:00:02", 990612L);

		// The result maps each element id to the CI id the desk returned for it.
		Map<Object, Object> ciIDs = new TPIUnManagedObject().SDPOPAssetSyncFlow(RDBConstants.ITOMApplication.OPU, selected, null, elements);

		// Switch element 990611 gets 71 from the rdb-sw1 add, and port element 990612 gets 72.
		assertEquals("71", ciIDs.get(990611L));
		assertEquals("72", ciIDs.get(990612L));
		String switchAdd = null;
		// Keeps the last add form that names rdb-sw1.
		for (String form : forms) {
			if (form.contains("OPERATION_NAME=add") && form.contains("<value>rdb-sw1</value>")) {
				switchAdd = form;
			}
		}
		assertTrue(forms.toString(), switchAdd != null && switchAdd.contains("<value>Switch</value>") && switchAdd.contains("<value>10.99.6.1</value>"));
	}
}
