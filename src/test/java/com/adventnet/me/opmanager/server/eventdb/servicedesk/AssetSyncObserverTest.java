/*
 * Drives AssetSyncObserver end to end. A loopback HTTP server takes each CMDB call, NmsService
 * brings up the topology, and TPISettings saved through TPIDao point the service desk handler at
 * that server with automatic sync on and relationship sync off. The test adds a device to the
 * topology, polls the recorded forms until the CI add request appears, then polls SDPAssetDetails
 * until the CIID from the server's answer is stored against the device's MOID. Setup and teardown
 * both delete the device and its asset rows.
 */
package com.adventnet.me.opmanager.server.eventdb.servicedesk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.me.opmanager.service.tpiservice.dao.TPIDao;
import com.adventnet.me.opmanager.service.tpiservice.handler.SDPTPIHandler;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIProps;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIServiceFactoryModel;
import com.adventnet.me.opmanager.service.tpiservice.model.TPISettings;
import com.adventnet.me.opmanager.service.tpiservice.service.SDPService;
import com.adventnet.me.opmanager.topodb.OpManagerObject;
import com.adventnet.nms.startnms.NmsService;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsUtil;
import com.me.opmanager.extranet.utils.server.NmsWrapperUtil;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * With the on-premises service desk (a stand-in on 127.0.0.1) syncing CIs automatically, a device
 * added to the topology is added to its CMDB as a CI, which is kept as the device's: a server, named by its DNS name,
 * which the asset's build finds by its IP address.
 */
public class AssetSyncObserverTest {

	private NmsService nms;
	private HttpServer server;
	/**
	 * The server's handler threads add to this list while the test thread scans it, hence the
	 * copy-on-write list.
	 */
	private final List<String> forms = new CopyOnWriteArrayList<>();

	@Before
	public void setUp() throws Exception {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/api/cmdb/", ex -> {
			// The body is URL-decoded before it is stored, so assertions match XML values as plain
			// text rather than percent-encoded.
			String form = URLDecoder.decode(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), StandardCharsets.UTF_8);
			forms.add(ex.getRequestURI().getPath() + " " + form);
			String body;
			// A CI read is answered with no field values; any other call, the add included, gets a
			// record carrying CIID 63, the value later expected in SDPAssetDetails.
			if (ex.getRequestURI().getPath().endsWith("/ci") && form.contains("OPERATION_NAME=read")) {
				body = "<API><response><operation><result><statuscode>200</statuscode></result><Details><field-names/><field-values/></Details></operation></response></API>";
			} else {
				body = "<API><response><operation><result><statuscode>200</statuscode></result><Details><records><record><parameter><name>CIID</name><value>63</value></parameter></record></records></Details></operation></response></API>";
			}
			byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
			// The length sent up front is the byte count of the UTF-8 body, not its character
			// count.
			ex.sendResponseHeaders(200, bytes.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(bytes);
			}
		});
		server.start();
		nms = new NmsService();
		nms.create(null);
		nms.start();
		TPISettings settings = new TPISettings("SDPRESTAPI");
		settings.setServerURL("http://127.0.0.1:" + server.getAddress().getPort());
		settings.setApikey("key1");
		settings.setStatus(1);
		settings.setTpiProps(new ArrayList<>(Arrays.asList(new TPIProps("AutoSync", "true"), new TPIProps("SDPRelationshipSync", "false"))));
		// Removing the service first lets addTPIService start without an SDPRESTAPI row, even
		// after an aborted run.
		TPIDao.getInstance().removeTPIService("SDPRESTAPI");
		SDPTPIHandler.getInstance().setService(new SDPService(new TPIServiceFactoryModel(TPIDao.getInstance().addTPIService(settings), null)));
		removeDevice();
	}

	private static void removeDevice() throws Exception {
		TopoAPI topo = (TopoAPI) NmsUtil.getAPI("TopoAPI");
		// Only an existing object is deleted from the topology; the SQL below then removes any
		// OpManagerObject row left behind.
		if (topo.getByName("cmdb-new-srv") != null) {
			topo.deleteObject(topo.getByName("cmdb-new-srv"), false, true);
		}
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement()) {
			st.execute("DELETE FROM OpManagerObject WHERE NAME = 'cmdb-new-srv'");
			// Asset rows are cleared by CI name, since the MOID of an earlier run is not known
			// here.
			st.execute("DELETE FROM SDPAssetDetails WHERE CINAME IN ('Branch server', 'sdp-sync-sw')");
		}
	}

	@After
	public void tearDown() throws Exception {
		server.stop(0);
		removeDevice();
		// Clearing the handler's service and the stored settings keeps later tests from reaching a
		// stopped server.
		SDPTPIHandler.getInstance().setService(null);
		TPIDao.getInstance().removeTPIService("SDPRESTAPI");
		nms.stop();
		nms.destroy();
	}

	@Test
	public void addedDeviceBecomesACI() throws Exception {
		// the observer of the start, watching this topology (an earlier one may have made it)
		AssetSyncObserver observer = AssetSyncObserver.getInstance();
		// Both registrations are made, through NmsWrapperUtil and as a listener on the current
		// TopoAPI, so the singleton follows the topology this test's NmsService made.
		NmsWrapperUtil.registerWithTopoAPI(observer);
		((TopoAPI) NmsUtil.getAPI("TopoAPI")).addTopoListener(observer);
		OpManagerObject d = new OpManagerObject();
		Properties p = new Properties();
		p.setProperty("sysDescr", "Linux 6.1");
		d.setProperties(p);
		d.setName("cmdb-new-srv");
		d.setDisplayName("Branch server");
		d.setIpAddress("127.0.0.9");
		d.setCategory("Server");
		d.setDnsName("cmdb-new-srv");
		d.setType("Linux");
		TopoAPI topo = (TopoAPI) NmsUtil.getAPI("TopoAPI");
		topo.addObject(d);
		// The MOID is read back from the topology, as none was set on d; it keys the
		// SDPAssetDetails lookup.
		long moID = topo.getByName("cmdb-new-srv").getMoID();

		String add = null;
		// Polls every 100 ms for up to 100 rounds, about ten seconds, since the sync happens after
		// addObject returns; each round rescans the whole list.
		for (int i = 0; i < 100 && add == null; i++) {
			Thread.sleep(100);
			for (String form : forms) {
				if (form.startsWith("/api/cmdb/ci ") && form.contains("OPERATION_NAME=add")) {
					add = form;
				}
			}
		}
		// The add form must carry the display name and the category as XML values; a failure
		// prints every recorded form.
		assertTrue(forms.toString(), add != null && add.contains("<value>Branch server</value>") && add.contains("<value>Server</value>"));
		String ciid = null;
		// Up to 50 rounds; the query runs before each sleep, so a row already present is found at
		// once.
		for (int i = 0; i < 50 && ciid == null; i++) {
			try (Connection c = RelationalAPI.getInstance().getConnection(); PreparedStatement q = c.prepareStatement("SELECT CIID FROM SDPAssetDetails WHERE MOID = ?")) {
				q.setLong(1, moID);
				try (ResultSet rs = q.executeQuery()) {
					ciid = rs.next() ? rs.getString(1) : null;
				}
			}
			Thread.sleep(100);
		}
		assertEquals("63", ciid);
	}
}
