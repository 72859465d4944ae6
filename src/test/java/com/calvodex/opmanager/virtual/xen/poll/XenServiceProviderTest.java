/*
 * Runs XenServiceProvider.collectData against an HTTP server on the loopback address that serves a
 * fixed RRD update document. It then polls the day's statistics table until the values arrive.
 * Each test seeds ManagedObject, XenEntityMOMap and the Xen property tables, stores a basic-auth
 * REST API credential and maps it to the host. cleanUp removes all of this and the stored values
 * before and after each test. The first test needs both the host and the VM value; the second puts
 * a VM of unknown name first and checks that the host value is still stored.
 */
package com.calvodex.opmanager.virtual.xen.poll;

import static com.calvodex.opmanager.server.restapi.RESTAPIPollProviderTest.execute;
import static com.calvodex.opmanager.server.restapi.RESTAPIPollProviderTest.statsTable;
import static org.junit.Assert.assertEquals;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.nms.poll.PolledData;
import com.adventnet.nms.util.NmsUtil;
import com.calvodex.opmanager.server.restapi.RESTAPIUtil;
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;
import org.junit.Test;

/**
 * The Xen poll (protocol XenService of conf/polling.conf) reads the newest RRD updates of the XenServer host (a
 * local stand-in of its /rrd_updates page, with the host's credential) and stores the value of each polled data's
 * data source: a host metric by the host's UUID, a VM metric by the VM's UUID, read from the host the VM runs on.
 */
public class XenServiceProviderTest {

	/**
	 * HOST is both the host's managed object name and the address the HTTP server binds to.
	 */
	private static final String HOST = "127.0.0.1";
	private static final String VM = "xen-vm-test";
	/**
	 * Managed object ids and poll ids are fixed numbers, and cleanUp and storedValues match rows
	 * by exactly these ids.
	 */
	private static final long HOST_MOID = 880001L;
	private static final long VM_MOID = 880002L;
	private static final long HOST_POLLID = 880001L;
	private static final long VM_POLLID = 880002L;

	/**
	 * The two legend entries name the two value columns of every row in order: column one is the
	 * host's memory_free_kib under h-uuid, column two the VM's cpu0 under v-uuid. The assertions
	 * expect the row with t 200 (2048 and 0.25), not the row with t 100.
	 */
	private static final String UPDATES = "<xport><meta><legend>"
			+ "<entry>AVERAGE:host:h-uuid:memory_free_kib</entry><entry>AVERAGE:vm:v-uuid:cpu0</entry>"
			+ "</legend></meta><data>"
			+ "<row><t>200</t><v>2048</v><v>0.25</v></row>"
			+ "<row><t>100</t><v>1024</v><v>0.5</v></row>"
			+ "</data></xport>";

	@Test
	public void hostAndVmStatisticsAreReadFromTheHostAndStored() throws Exception {
		// Pins JAXP to the JDK's built-in Xerces document builder factory, whatever other parsers
		// are on the class path.
		System.setProperty("javax.xml.parsers.DocumentBuilderFactory", "com.sun.org.apache.xerces.internal.jaxp.DocumentBuilderFactoryImpl");
		// NmsUtil.relapi is only set when it is still null, so a value from an earlier test is
		// kept.
		if (NmsUtil.relapi == null) {
			NmsUtil.relapi = new com.adventnet.nms.store.relational.RelationalAPI();
		}
		// Port 0 lets the system pick a free port, which is read back with getAddress when the
		// credential is built.
		HttpServer xen = HttpServer.create(new InetSocketAddress(HOST, 0), 0);
		xen.createContext("/rrd_updates", exchange -> {
			// The expected header is Basic plus the Base64 of the user and password put in the
			// credential below; a missing or different header gets 401 with no body (length -1),
			// so nothing can be stored.
			boolean authorised = ("Basic " + java.util.Base64.getEncoder().encodeToString("root:secret".getBytes(StandardCharsets.UTF_8)))
					.equals(exchange.getRequestHeaders().getFirst("Authorization"));
			byte[] bytes = UPDATES.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(authorised ? 200 : 401, authorised ? bytes.length : -1);
			if (authorised) {
				exchange.getResponseBody().write(bytes);
			}
			exchange.close();
		});
		xen.start();
		// storedValues and cleanUp both use this one table name, derived from the current time.
		String table = statsTable(System.currentTimeMillis());
		try {
			cleanUp(table);
			execute("INSERT INTO ManagedObject (MOID, NAME) VALUES (?, ?), (?, ?)", HOST_MOID, HOST, VM_MOID, VM);
			// ENTITYID 1 and 2 tie the managed objects to XenServerProps SERVERID 1 and XenVMProps
			// VMID 2; the VM row's SERVERID 1 places the VM on the host.
			execute("INSERT INTO XenEntityMOMap (ENTITYID, ENTITYTYPE, MOID) VALUES (1, 'Server', ?), (2, 'VM', ?)", HOST_MOID, VM_MOID);
			execute("INSERT INTO XenServerProps (SERVERID, UUID) VALUES (1, 'h-uuid')");
			execute("INSERT INTO XenVMProps (VMID, SERVERID, UUID) VALUES (2, 1, 'v-uuid')");
			Map<String, String> cred = new HashMap<String, String>();
			cred.put("credentialName", "xen-poll-test");
			cred.put("protocol", "http");
			cred.put("port", String.valueOf(xen.getAddress().getPort()));
			cred.put("timeout", "5");
			cred.put("authType", "RESTAPIBasicAuthorization");
			cred.put("userName", "root");
			cred.put("password", "secret");
			RESTAPIUtil.getInstance().updateRESTAPICredential(cred, false);
			// Only the host gets the credential, so the VM's value can only come through its host.
			RESTAPIUtil.getInstance().addRestAPIForDevice(HOST_MOID, credentialId());

			Vector batch = new Vector();
			batch.add(polledData(HOST_POLLID, HOST, "memory_free_kib"));
			batch.add(polledData(VM_POLLID, VM, "cpu0"));
			// The values are read back by polling: up to 40 tries, 250 ms apart (about 10
			// seconds), stopping once both poll ids have a row.
			new XenServiceProvider().collectData(batch);

			Map<Long, Double> stored = new HashMap<Long, Double>();
			for (int i = 0; i < 40 && stored.size() < 2; i++) {
				Thread.sleep(250);
				stored = storedValues(table);
			}
			// 2048 is the host column and 0.25 the VM column of the t 200 row, read back as
			// doubles.
			assertEquals(Double.valueOf(2048), stored.get(HOST_POLLID));
			assertEquals(Double.valueOf(0.25), stored.get(VM_POLLID));
		} finally {
			xen.stop(0);
			cleanUp(table);
		}
	}

	@Test
	public void anEntryWithoutUuidDoesNotStopTheRestOfTheBatch() throws Exception {
		System.setProperty("javax.xml.parsers.DocumentBuilderFactory", "com.sun.org.apache.xerces.internal.jaxp.DocumentBuilderFactoryImpl");
		if (NmsUtil.relapi == null) {
			NmsUtil.relapi = new com.adventnet.nms.store.relational.RelationalAPI();
		}
		HttpServer xen = HttpServer.create(new InetSocketAddress(HOST, 0), 0);
		// Unlike the first test, this handler checks no authorization and always answers 200.
		xen.createContext("/rrd_updates", exchange -> {
			byte[] bytes = UPDATES.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, bytes.length);
			exchange.getResponseBody().write(bytes);
			exchange.close();
		});
		xen.start();
		String table = statsTable(System.currentTimeMillis());
		try {
			cleanUp(table);
			// Only the host is inserted; the VM name used below has no managed object, no mapping
			// and no UUID.
			execute("INSERT INTO ManagedObject (MOID, NAME) VALUES (?, ?)", HOST_MOID, HOST);
			execute("INSERT INTO XenEntityMOMap (ENTITYID, ENTITYTYPE, MOID) VALUES (1, 'Server', ?)", HOST_MOID);
			execute("INSERT INTO XenServerProps (SERVERID, UUID) VALUES (1, 'h-uuid')");
			Map<String, String> cred = new HashMap<String, String>();
			cred.put("credentialName", "xen-poll-test");
			cred.put("protocol", "http");
			cred.put("port", String.valueOf(xen.getAddress().getPort()));
			cred.put("timeout", "5");
			cred.put("authType", "RESTAPIBasicAuthorization");
			cred.put("userName", "root");
			cred.put("password", "secret");
			RESTAPIUtil.getInstance().updateRESTAPICredential(cred, false);
			RESTAPIUtil.getInstance().addRestAPIForDevice(HOST_MOID, credentialId());

			Vector batch = new Vector();
			// The unknown VM comes first, so the host entry after it is only stored if the failing
			// entry does not end the batch.
			batch.add(polledData(VM_POLLID, "xen-unknown-test", "cpu0"));
			batch.add(polledData(HOST_POLLID, HOST, "memory_free_kib"));
			new XenServiceProvider().collectData(batch);

			Map<Long, Double> stored = new HashMap<Long, Double>();
			// Polling stops at the first stored value, and only the host's value is asserted.
			for (int i = 0; i < 40 && stored.isEmpty(); i++) {
				Thread.sleep(250);
				stored = storedValues(table);
			}
			assertEquals(Double.valueOf(2048), stored.get(HOST_POLLID));
		} finally {
			xen.stop(0);
			cleanUp(table);
		}
	}

	/**
	 * The oid carries the data source name, the last field of a legend entry, and the agent names
	 * the device whose managed object the poll looks up.
	 */
	private static PolledData polledData(long id, String agent, String metric) {
		PolledData pd = new PolledData();
		pd.setId(id);
		pd.setName("xen-" + metric);
		pd.setAgent(agent);
		pd.setOid(metric);
		pd.setProtocol("XenService");
		pd.setPeriod(300);
		return pd;
	}

	/**
	 * Returns poll id to value for the two test poll ids; an SQLException, such as a missing table
	 * for the day, gives back an empty map and the caller keeps polling.
	 */
	private static Map<Long, Double> storedValues(String table) throws Exception {
		Map<Long, Double> values = new HashMap<Long, Double>();
		try (Connection c = RelationalAPI.getInstance().getConnection();
				PreparedStatement ps = c.prepareStatement("SELECT POLLID, VAL FROM " + table + " WHERE POLLID IN (?, ?)")) {
			ps.setLong(1, HOST_POLLID);
			ps.setLong(2, VM_POLLID);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					values.put(rs.getLong(1), rs.getDouble(2));
				}
			}
		} catch (java.sql.SQLException noTableYet) {
			// the store makes the table of the day on its first value
		}
		return values;
	}

	/**
	 * Looks up the id under which updateRESTAPICredential stored the credential, taking the first
	 * row named xen-poll-test.
	 */
	private static long credentialId() throws Exception {
		try (Connection c = RelationalAPI.getInstance().getConnection();
				PreparedStatement ps = c.prepareStatement("SELECT CREDENTIALID FROM CredentialManager WHERE CREDENTIALNAME = 'xen-poll-test'");
				ResultSet rs = ps.executeQuery()) {
			rs.next();
			return rs.getLong(1);
		}
	}

	/**
	 * Removes the mapping and property rows before the managed objects and the credential. The
	 * statistics delete comes last and may fail, without harm, when the day's table does not
	 * exist.
	 */
	private static void cleanUp(String table) throws Exception {
		execute("DELETE FROM XenEntityMOMap WHERE MOID IN (?, ?)", HOST_MOID, VM_MOID);
		execute("DELETE FROM XenServerProps WHERE SERVERID = 1");
		execute("DELETE FROM XenVMProps WHERE VMID = 2");
		execute("DELETE FROM RESTAPICREDENTIALMAP WHERE MOID IN (?, ?)", HOST_MOID, VM_MOID);
		execute("DELETE FROM ManagedObject WHERE MOID IN (?, ?)", HOST_MOID, VM_MOID);
		execute("DELETE FROM CredentialManager WHERE CREDENTIALNAME = 'xen-poll-test'");
		try {
			execute("DELETE FROM " + table + " WHERE POLLID IN (?, ?)", HOST_POLLID, VM_POLLID);
		} catch (java.sql.SQLException noTableYet) {
			// nothing stored yet today
		}
	}
}
