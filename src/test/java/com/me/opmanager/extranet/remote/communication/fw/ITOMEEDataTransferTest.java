/*
 * Before each test, an HTTP server on the loopback address is bound at TRANSFER_PATH and answers
 * with the serialized answer field. The server role is set to 2 and the central server's details
 * are pointed at the HTTP server; tearDown restores the role and stops the server. ask sends a
 * DR_VALIDATION request envelope through sendOnDemandData and returns the decoded answer. Every
 * request's URI and Proxy-Authorization header are recorded in requests.
 */
package com.me.opmanager.extranet.remote.communication.fw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.adventnet.nms.util.NmsUtil;
import com.me.opmanager.itomee.fw.EEFrameworkUtil;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** A probe asks its central server (a local stand-in) and reads the answer envelope. */
public class ITOMEEDataTransferTest {

	/**
	 * A temp directory shared by the class; as server.home it is where conf/OpManager/proxy.conf
	 * is looked up, and it also holds the NOC details file.
	 */
	private static Path home;
	private HttpServer central;
	/**
	 * volatile because the handler reads it on a server thread while the test thread sets it
	 * before each ask.
	 */
	private volatile Object answer;
	/**
	 * A copy-on-write list, because the handler adds to it from a server thread and the test
	 * thread reads it.
	 */
	private final List<String> requests = new CopyOnWriteArrayList<String>();
	/**
	 * The role as it was before setUp, put back in tearDown so later tests see the original role.
	 */
	private int previousRole;

	@BeforeClass
	public static void settingsFiles() throws Exception {
		home = Files.createTempDirectory("eetransfer");
		System.setProperty("noc.details.file", home.resolve("NOCServerDetails.xml").toString());
		System.setProperty("server.home", home.toString());
	}

	@Before
	public void setUp() throws Exception {
		central = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		central.createContext(ITOMEEDataTransfer.TRANSFER_PATH, exchange -> {
			// When the request comes through a proxy, the URI is the absolute target URL, which
			// the proxy test compares.
			requests.add(exchange.getRequestURI() + " " + exchange.getRequestHeaders().getFirst("Proxy-Authorization"));
			byte[] body = serialize(answer);
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream os = exchange.getResponseBody()) {
				os.write(body);
			}
		});
		central.start();
		previousRole = NmsUtil.getServerRole();
		NmsUtil.setServerRole(2);
		central("127.0.0.1", central.getAddress().getPort());
	}

	@After
	public void tearDown() {
		NmsUtil.setServerRole(previousRole);
		central.stop(0);
	}

	private static void central(String host, int port) {
		NOCServerCommAPI api = NOCServerCommAPI.getInstance();
		api.updateNOCDetails("Details", "NOCServerName", host);
		api.updateNOCDetails("Details", "NOCServerPort", String.valueOf(port));
		api.updateNOCDetails("Details", "Protocol", "http");
		api.updateNOCDetails("Details", "RegionID", "probe-1");
		// update runs once, after all four details are set; a later call to central repoints the
		// same entries.
		api.update();
	}

	private static byte[] serialize(Object o) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject(o);
		}
		return bytes.toByteArray();
	}

	private static DataObject ask() throws Exception {
		Map<String, Object> request = new HashMap<String, Object>();
		request.put("OPERATION", "DR_VALIDATION");
		// Wraps the map in a request envelope and returns the answer envelope; an answer the
		// reader refuses surfaces from here as InvalidClassException.
		return ITOMEEDataTransfer.getInstance().sendOnDemandData(DataObjectUtil.getDataObject(request), 585, "probe-1", "DR_VALIDATION", "GET");
	}

	/** A payload class that no answer of the central server carries. */
	static class Foreign implements Serializable {
		private static final long serialVersionUID = 1L;
	}

	@Test
	public void theAnswerMapIsReadAndOtherClassesAreNot() throws Exception {
		Map<String, Object> status = new HashMap<String, Object>();
		status.put("STATUS", "SUCCESS");
		status.put("DATA", Boolean.TRUE);
		answer = DataObjectUtil.getDataObject(status);
		// The map answer comes back equal in content through getObjectData.
		assertEquals(status, ask().getObjectData());
		// This answer is built with the true flag, and its STATUS is read from getUserProperties,
		// not from the object data.
		answer = DataObjectUtil.getDataObject(EEFrameworkUtil.sendACKResponse(), true);
		assertEquals("SUCCESS", ask().getUserProperties().getProperty("STATUS"));
		// Reading this answer must fail with InvalidClassException, which the empty catch takes as
		// a pass; any other exception fails the test.
		answer = DataObjectUtil.getDataObject(new Foreign());
		try {
			ask();
			fail("an answer holding another class is read");
		} catch (InvalidClassException expected) {
		}
	}

	@Test
	public void theCentralServerIsReachedThroughTheConfiguredProxy() throws Exception {
		// the central server is reachable only through the proxy, which the stand-in plays
		Path proxyConf = home.resolve("conf/OpManager/proxy.conf");
		Files.createDirectories(proxyConf.getParent());
		// The proxy port is the HTTP server's own port, so a request sent through the proxy
		// reaches the same handler.
		Files.write(proxyConf, ("status=true\nhost=127.0.0.1\nport=" + central.getAddress().getPort() + "\nusername=proxyuser\npassword=secret\n").getBytes("UTF-8"));
		int closedPort;
		// Binding and then closing a socket yields a port where nothing listens, so a direct
		// connection to the configured central server cannot succeed.
		try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			closedPort = s.getLocalPort();
		}
		central("127.0.0.1", closedPort);
		answer = DataObjectUtil.getDataObject(EEFrameworkUtil.sendACKResponse(), true);
		try {
			assertEquals("SUCCESS", ask().getUserProperties().getProperty("STATUS"));
			// Exactly one request is expected: the absolute URL on the closed port as its URI,
			// with a Basic proxy header made from the proxy.conf user and password.
			assertEquals(Arrays.asList("http://127.0.0.1:" + closedPort + ITOMEEDataTransfer.TRANSFER_PATH + " Basic "
					+ Base64.getEncoder().encodeToString("proxyuser:secret".getBytes("UTF-8"))), requests);
		} finally {
			// The file is removed even when an assertion fails, so the other test, which shares
			// the same home, does not find it.
			Files.delete(proxyConf);
		}
	}
}
