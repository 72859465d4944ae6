/*
 * Runs the on-premises desk's asset sync, and on a first start the relationship push, against a
 * local HTTP server, with a real NmsService and database underneath. setUp creates device
 * sdp-sync-sw in the topology, saves auto-sync settings that point at the server, and maps the
 * device to CI 41 in SDPAssetDetails. It also writes the device's DNS name into the
 * OpManagerObject table, and the update must carry that name. tearDown removes both test devices,
 * their rows in three tables, the settings and the service, then stops the NmsService. Test
 * methods run in name order.
 */
package com.adventnet.me.opmanager.service.tpiservice.opmimplementation.scheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.me.opmanager.service.tpiservice.dao.RDBDao;
import com.adventnet.me.opmanager.service.tpiservice.dao.TPIDao;
import com.adventnet.me.opmanager.service.tpiservice.handler.SDPTPIHandler;
import com.adventnet.me.opmanager.service.tpiservice.handler.TPIServiceStarter;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIProps;
import com.adventnet.me.opmanager.service.tpiservice.model.TPIServiceFactoryModel;
import com.adventnet.me.opmanager.service.tpiservice.model.TPISettings;
import com.adventnet.me.opmanager.service.tpiservice.service.RDBService;
import com.adventnet.me.opmanager.service.tpiservice.service.SDPService;
import com.adventnet.me.opmanager.topodb.OpManagerObject;
import com.adventnet.nms.startnms.NmsService;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsUtil;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import testsupport.TestDb;

/**
 * The asset sync pushes each monitored device that was synced as a CI before to the on-premises
 * service desk (a stand-in on 127.0.0.1) as an update of that CI, and counts it as updated; the CI sync records, where
 * the relationship sync (TPIRelationshipProcessor) reads the devices' CIs, get the CI.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SDPAssetSyncTest {

	private NmsService nms;
	private HttpServer server;
	/**
	 * Each entry is the request path, a space and the URL-decoded form; appended by server
	 * threads.
	 */
	private final List<String> forms = new CopyOnWriteArrayList<>();
	/**
	 * The MOID the topology gives sdp-sync-sw; it keys the SDPAssetDetails row and the expected
	 * report row.
	 */
	private long moID;

	@Before
	public void setUp() throws Exception {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/api/cmdb/", ex -> {
			String form = URLDecoder.decode(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), StandardCharsets.UTF_8);
			forms.add(ex.getRequestURI().getPath() + " " + form);
			// A read on /citype gets one "CI Name" attribute; any other request gets a record
			// whose CIID is 42 when the form names sdp-rel-sw and 41 otherwise, matching the CIs
			// mapped in SDPAssetDetails.
			String body = form.contains("OPERATION_NAME=read") && ex.getRequestURI().getPath().endsWith("/citype")
					? "<API><response><operation><result><statuscode>200</statuscode></result><Details><attributes><attribute><name>CI Name</name></attribute></attributes></Details></operation></response></API>"
					: "<API><response><operation><result><statuscode>200</statuscode></result><Details><records><record><parameter><name>CIID</name><value>"
							+ (form.contains("sdp-rel-sw") ? 42 : 41) + "</value></parameter></record></records></Details></operation></response></API>";
			byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, bytes.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(bytes);
			}
		});
		server.start();
		nms = new NmsService();
		// create comes before start; tearDown calls stop and then destroy in the reverse order.
		nms.create(null);
		nms.start();
		TopoAPI topo = (TopoAPI) NmsUtil.getAPI("TopoAPI");
		// Deletes a device left by an earlier run, so addObject does not meet the same name again.
		if (topo.getByName("sdp-sync-sw") != null) {
			topo.deleteObject(topo.getByName("sdp-sync-sw"), false, true);
		}
		OpManagerObject d = new OpManagerObject();
		Properties p = new Properties();
		// This sysDescr must reappear in the update form sent by the sync.
		p.setProperty("sysDescr", "Cisco IOS Software, C2960");
		d.setProperties(p);
		d.setName("sdp-sync-sw");
		d.setIpAddress("127.0.0.1");
		d.setDnsName("127.0.0.1");
		d.setDisplayName("Core switch");
		d.setCategory("Switch");
		d.setType("Cisco Catalyst");
		d.setMacAddress("00:11:22:33:44:41");
		topo.addObject(d);
		moID = topo.getByName("sdp-sync-sw").getMoID();

		TPISettings settings = new TPISettings("SDPRESTAPI");
		settings.setServerURL("http://127.0.0.1:" + server.getAddress().getPort());
		settings.setApikey("key1");
		settings.setStatus(1);
		// The props list is a mutable ArrayList because the relationship test appends
		// SDPRelationshipSync to it.
		settings.setTpiProps(new ArrayList<>(Arrays.asList(new TPIProps("AutoSync", "true"))));
		TPIDao.getInstance().removeTPIService("SDPRESTAPI");
		SDPTPIHandler.getInstance().setService(new SDPService(new TPIServiceFactoryModel(TPIDao.getInstance().addTPIService(settings), null)));
		// Deleting and then inserting leaves exactly one mapping for the MOID, to CI 41 named
		// sdp-sync-sw, so the device counts as synced before and is sent as an update.
		try (Connection c = RelationalAPI.getInstance().getConnection();
				PreparedStatement del = c.prepareStatement("DELETE FROM SDPAssetDetails WHERE MOID = ?");
				PreparedStatement add = c.prepareStatement("INSERT INTO SDPAssetDetails (MOID, CIID, CINAME, CITYPE) VALUES (?, '41', 'sdp-sync-sw', 'Switch')")) {
			del.setLong(1, moID);
			del.execute();
			add.setLong(1, moID);
			add.execute();
			// the device's row of the properties read by SQL (discovery writes it)
			try (PreparedStatement dns = c.prepareStatement("INSERT INTO OpManagerObject (NAME, CATEGORY, DNSNAME) VALUES ('sdp-sync-sw', 'Switch', 'core-sw.lan') ON CONFLICT (NAME) DO UPDATE SET DNSNAME = 'core-sw.lan'")) {
				dns.execute();
			}
		}
	}

	@After
	public void tearDown() throws Exception {
		server.stop(0);
		SDPTPIHandler.getInstance().setService(null);
		TPIDao.getInstance().removeTPIService("SDPRESTAPI");
		TopoAPI topo = (TopoAPI) NmsUtil.getAPI("TopoAPI");
		// sdp-rel-sw exists only after the relationship test; the null check skips it otherwise.
		for (String name : new String[] {"sdp-rel-sw", "sdp-sync-sw"}) {
			if (topo.getByName(name) != null) {
				topo.deleteObject(topo.getByName(name), false, true);
			}
		}
		// The TPICISYNCREPORT rows are the ones the sync wrote for the two test CIs.
		try (Connection c = RelationalAPI.getInstance().getConnection(); PreparedStatement del = c.prepareStatement("DELETE FROM OpManagerObject WHERE NAME IN ('sdp-sync-sw', 'sdp-rel-sw')");
				PreparedStatement unmap = c.prepareStatement("DELETE FROM SDPAssetDetails WHERE CINAME IN ('sdp-sync-sw', 'sdp-rel-sw')");
				PreparedStatement report = c.prepareStatement("DELETE FROM TPICISYNCREPORT WHERE CINAME IN ('sdp-sync-sw', 'sdp-rel-sw')")) {
			del.execute();
			unmap.execute();
			report.execute();
		}
		nms.stop();
		nms.destroy();
	}

	/**
	 * The first start with relationship sync, on a database whose relationship types the relationship store has not
	 * written yet (run TPIServiceStarter): the service desk's types are mapped to the server's, and the uplink of a
	 * switch that depends on the other goes to the service desk as a relationship of their CIs.
	 */
	@Test
	public void firstStartWithRelationshipSyncSendsTheUplink() throws Exception {
		// HttpServer picks the context with the longest matching path, so v3 CMDB calls reach this
		// handler while /api/cmdb/ keeps the setUp one.
		List<String> v3 = new CopyOnWriteArrayList<>();
		server.createContext("/api/v3/cmdb/", ex -> {
			v3.add(ex.getRequestMethod() + " " + ex.getRequestURI().getPath() + " " + URLDecoder.decode(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), StandardCharsets.UTF_8));
			// relationship_types returns ConnectedTo with id 301 as its own inverse; POSTs get id
			// 900; other GETs get an empty ci_relationships list, so no relationship exists on the
			// desk yet.
			String body = ex.getRequestURI().getPath().endsWith("/relationship_types")
					? "{\"response_status\":{\"status\":\"success\"},\"relationship_types\":[{\"id\":\"301\",\"name\":\"ConnectedTo\",\"inverse_type\":{\"id\":\"301\"}}]}"
					: "POST".equals(ex.getRequestMethod()) ? "{\"response_status\":[{\"status\":\"success\",\"id\":\"900\"}]}"
					: "{\"response_status\":{\"status\":\"success\"},\"ci_relationships\":[]}";
			byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, bytes.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(bytes);
			}
		});
		// Empties the relationship mappings, relationships and types, so the database looks as it
		// does before any relationship type was written, which is the first-start case.
		TestDb.sql("DELETE FROM ITOM_TPI_RELATIONSHIP_TYPE_MAPPING", "DELETE FROM ITOM_TPI_RELATIONSHIP_MAPPING", "DELETE FROM ITOM_RELATIONSHIPS", "DELETE FROM RELATIONSHIP_TYPE");
		OpManagerObject d = new OpManagerObject();
		d.setName("sdp-rel-sw");
		d.setDisplayName("Access switch");
		d.setIpAddress("127.0.0.2");
		d.setCategory("Switch");
		d.setMacAddress("00:11:22:33:44:42");
		// sdp-rel-sw depends on sdp-sync-sw; that dependency is the uplink expected as a
		// relationship from parent CI 41 to child CI 42.
		d.setDependent("sdp-sync-sw");
		d.setManaged(true);
		((TopoAPI) NmsUtil.getAPI("TopoAPI")).addObject(d);
		// Maps the new device to CI 42, the id its uplink must name as child.
		TestDb.sql("INSERT INTO SDPAssetDetails (MOID, CIID, CINAME, CITYPE) VALUES (" + ((TopoAPI) NmsUtil.getAPI("TopoAPI")).getByName("sdp-rel-sw").getMoID() + ", '42', 'sdp-rel-sw', 'Switch')");
		TPISettings settings = SDPTPIHandler.getInstance().getService().getTpiSettings();
		settings.getTpiProps().add(new TPIProps("SDPRelationshipSync", "true"));
		// Saves the settings with the new flag and puts the saved copy back on the service, so the
		// start reads SDPRelationshipSync.
		SDPTPIHandler.getInstance().getService().setTpiSettings(TPIDao.getInstance().updateTPIService(settings));

		TPIServiceStarter.getInstance().run();
		String post = null;
		// Waits up to 60 seconds (600 tries, 100 ms apart) for the first POST.
		for (int i = 0; i < 600 && post == null; i++) {
			Thread.sleep(100);
			post = v3.stream().filter(r -> r.startsWith("POST ")).findFirst().orElse(null);
		}
		// The desk's type 301 must be mapped to the server's ConnectedTo type, one row in all.
		assertEquals(List.of("ConnectedTo|301"), TestDb.rows("SELECT t.TYPE_NAME, m.TPI_RELATIONSHIP_TYPE_ID FROM ITOM_TPI_RELATIONSHIP_TYPE_MAPPING m"
				+ " JOIN RELATIONSHIP_TYPE t ON t.RELATIONSHIP_TYPE_ID = m.RELATIONSHIP_TYPE_ID"));
		// The POST goes to parent CI 41 and names child 42 and type 301.
		assertTrue(v3.toString(), post != null && post.startsWith("POST /api/v3/cmdb/ci/41/relationships ") && post.contains("\"child_ci\":{\"id\":42}")
				&& post.contains("\"type\":{\"id\":\"301\"}"));
	}

	@Test
	public void syncedDeviceIsUpdatedInTheCMDB() throws Exception {
		// Set before the run; the sync must reset it to false when it ends, as asserted below.
		SDPTPIHandler.isAssetSyncInprocess = true;
		// the sync ends the thread that runs it
		Thread sync = new Thread(SDPAssetSync.getInstance());
		sync.start();
		// Waits at most 60 seconds; if the sync does not end by then, the assertions still run and
		// fail.
		sync.join(60000);

		String update = null;
		// Keeps the last update posted to /api/cmdb/ci; the space after "ci" excludes longer paths
		// such as /citype.
		for (String form : forms) {
			if (form.startsWith("/api/cmdb/ci ") && form.contains("OPERATION_NAME=update")) {
				update = form;
			}
		}
		assertTrue(forms.toString(), update != null);
		// The update carries category, name, the DNS name from the table and the sysDescr from the
		// topology properties.
		assertTrue(update, update.contains("<name>Switch</name>") && update.contains("<value>sdp-sync-sw</value>") && update.contains("<value>core-sw.lan</value>") && update.contains("<value>Cisco IOS Software, C2960</value>"));
		// The API key is sent as TECHNICIAN_KEY.
		assertTrue(update, update.contains("TECHNICIAN_KEY=key1"));
		assertEquals(false, SDPTPIHandler.isAssetSyncInprocess);
		// the CI as the relationship sync reads it for the service desk
		List<String> cis = new ArrayList<>();
		// Reads the sync records for this integration's id and turns each row into
		// "RESOURCEID>CIID".
		for (Map<String, Object> r : RDBDao.getInstance().getTPISyncReportData(new RDBService(null), SDPTPIHandler.getInstance().getService().getTpiSettings().getId())) {
			cis.add(r.get("RESOURCEID") + ">" + r.get("CIID"));
		}
		// Exactly one record is expected: the device's MOID with CI 41.
		assertEquals(List.of(moID + ">41"), cis);
	}
}
