/*
 * Runs the update client as a separate java process against a fake update server in this JVM. The
 * server is either a raw TCP socket or a JDK HttpServer, and the test checks the client's exit
 * code, the files under a temporary home and the messages the server saw. Both transports pass
 * each deserialized SUMPDU to answer, which plays the server side: open session, status, download
 * start, frames and close, with every request after the session open recorded in received. The
 * status and revert fields choose the status reply and must be set before the server starts.
 */
package com.adventnet.tools.sum.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.Test;

import com.adventnet.tools.sum.protocol.SUMPDU;
import com.sun.net.httpserver.HttpServer;

/**
 * The update-manager client (SUMClient main, in its own JVM) against a small update server on this machine, over
 * TCP and over HTTP: it reports its patch level, downloads the service pack the server lists into Patch/ frame by
 * frame and hands over to the installer (exit 126, Patch/smarttmp.txt), or to the uninstaller, or stops when the
 * versions are the same.
 */
public class SUMClientTest {

	/**
	 * Twenty-one bytes, which the client fetches in 8-byte frames at offsets 0, 8 and 16.
	 */
	private static final byte[] PATCH = "service pack contents".getBytes(StandardCharsets.UTF_8);

	private Path home;
	private ServerSocket tcp;
	private HttpServer http;
	/** The answer to the client's patch status: status, download enabled, patch list, patch type. */
	private int status = 1;
	/**
	 * When true, the patch list holds a bare name to remove instead of a name,version pair to
	 * download, and the reply's last int is 3 instead of 1.
	 */
	private boolean revert = false;
	/**
	 * Filled by the server thread or the HTTP handler, and read by the test after the client
	 * process has exited.
	 */
	private final ArrayList<String> received = new ArrayList<String>();

	@After
	public void cleanUp() throws Exception {
		// Closing the listening socket also ends a server thread still blocked in accept.
		if (tcp != null) {
			tcp.close();
		}
		if (http != null) {
			http.stop(0);
		}
		// Deletes the temporary home deepest-first so that directories are empty when removed.
		try (Stream<Path> s = Files.walk(home)) {
			s.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
		}
	}

	@Test
	public void downloadsTheServicePackOverTcpAndStartsTheInstall() throws Exception {
		startTcpServer();
		// 126 is the exit code with which the client hands over to the installer.
		assertEquals(126, runClient("SUMTcpClientImpl", tcp.getLocalPort()));
		assertArrayEquals(PATCH, Files.readAllBytes(home.resolve("Patch/SP_2.ppm")));
		assertTrue(Files.exists(home.resolve("Patch/smarttmp.txt")));
		// Twenty-one bytes take three frames, at 0, 8 and 16, followed by the close.
		assertEquals(Arrays.asList("status product 1.0", "download SP_2.ppm", "frame 0", "frame 8", "frame 16", "close"), received);
	}

	@Test
	public void downloadsTheServicePackOverHttp() throws Exception {
		http = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		// The client fetches this page first, and the cookie set here must come back on each
		// servlet call.
		http.createContext("/html/SUMPort.html", ex -> {
			ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=S42; Path=/");
			ex.sendResponseHeaders(200, -1);
			ex.close();
		});
		http.createContext("/SUM/com.adventnet.tools.sum.transport.SUMCommunicationServlet", ex -> {
			try {
				// Without the session cookie and the authKey header, the handler answers with code
				// 1000 and an empty body instead of a reply.
				boolean session = "JSESSIONID=S42".equals(ex.getRequestHeaders().getFirst("Cookie"))
						&& "key1".equals(ex.getRequestHeaders().getFirst("authKey"));
				DataInputStream in = new DataInputStream(ex.getRequestBody());
				// The request body is a length-prefixed serialized PDU, the same framing the TCP
				// server reads.
				byte[] pdu = new byte[in.readInt()];
				in.readFully(pdu);
				byte[] reply = session ? answer(SUMPDU.deSerializePDU(pdu)) : null;
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				DataOutputStream out = new DataOutputStream(bytes);
				// The reply is a status int (0 on success) and then the PDU length and bytes. A
				// null reply, which is the close, goes out as length 0.
				out.writeInt(session ? 0 : 1000);
				out.writeInt(reply == null ? 0 : reply.length);
				out.write(reply == null ? new byte[0] : reply);
				ex.sendResponseHeaders(200, bytes.size());
				ex.getResponseBody().write(bytes.toByteArray());
			} catch (Exception e) {
				// Any failure while answering is sent to the client as a bare 500.
				ex.sendResponseHeaders(500, -1);
			}
			ex.close();
		});
		http.start();
		home = Files.createTempDirectory("sumclient");
		Files.createDirectories(home.resolve("conf"));
		// The HTTP transport reads this file; the handler expects its AuthKey, key1, in the
		// authKey header.
		Files.write(home.resolve("conf/NOCServerDetails.xml"), "<NOC><Details RegionID=\"1\" AuthKey=\"key1\"/></NOC>".getBytes(StandardCharsets.UTF_8));
		assertEquals(126, runClient("SUMHttpClientImpl", http.getAddress().getPort()));
		assertArrayEquals(PATCH, Files.readAllBytes(home.resolve("Patch/SP_2.ppm")));
		assertEquals("close", received.get(received.size() - 1));
	}

	@Test
	public void uninstallsAServicePackTheServerDoesNotKnow() throws Exception {
		// Status 3 with revert set makes the client write SP_3 to Patch/revdet.tmp and exit 126
		// without downloading anything.
		status = 3;
		revert = true;
		startTcpServer();
		assertEquals(126, runClient("SUMTcpClientImpl", tcp.getLocalPort()));
		assertEquals(Arrays.asList("SP_3"), Files.readAllLines(home.resolve("Patch/revdet.tmp")));
		assertTrue(Files.exists(home.resolve("Patch/smarttmp.txt")));
		assertEquals(Arrays.asList("status product 1.0", "close"), received);
	}

	@Test
	public void stopsWhenTheVersionsAreTheSame() throws Exception {
		// With status 0 the client closes the session and exits 0 without leaving the install
		// marker.
		status = 0;
		startTcpServer();
		assertEquals(0, runClient("SUMTcpClientImpl", tcp.getLocalPort()));
		assertEquals(Arrays.asList("status product 1.0", "close"), received);
		assertFalse(Files.exists(home.resolve("Patch/smarttmp.txt")));
	}

	/** The update server's answer to one message of the session; null when it ends the session. */
	private byte[] answer(SUMPDU pdu) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		// The session open is answered with type 1 and session id S42, which later replies carry
		// as their PDU id.
		if (pdu.id.equals("OPEN_SESSION")) {
			out.writeInt(1);
			out.writeObject("S42");
		} else {
			ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(pdu.data));
			// The first int of the data is the request type: 2 is status, 3 is download start and
			// 5 is a frame. Anything else is treated as the close.
			int request = in.readInt();
			if (request == 2) {
				received.add("status " + in.readObject() + " " + in.readObject());
				ArrayList<Object> list = new ArrayList<Object>();
				// A revert lists a bare name; a download lists a String array holding one
				// name,version entry.
				list.add(revert ? "SP_3" : new String[] {"SP_2.ppm,2.0"});
				out.writeInt(2);
				out.writeInt(status);
				out.writeObject("versions differ");
				out.writeBoolean(true);
				out.writeObject(list);
				out.writeInt(revert ? 3 : 1);
			} else if (request == 3) {
				// The first two objects and the int of the download request are skipped, and the
				// next object is the file name.
				in.readObject();
				in.readObject();
				in.readInt();
				received.add("download " + in.readObject());
				out.writeInt(4);
				out.writeInt(0);
				// The client then asks for frames 8 bytes apart, up to the patch length written
				// here.
				out.writeLong(PATCH.length);
				out.writeLong(3);
				out.writeInt(8);
				out.writeObject("SP_2.ppm");
			} else if (request == 5) {
				int pos = (int) in.readLong();
				received.add("frame " + pos);
				// The last frame is cut at the end of the patch, so offset 16 yields 5 bytes.
				byte[] frame = Arrays.copyOfRange(PATCH, pos, Math.min(PATCH.length, pos + 8));
				out.writeInt(6);
				out.writeInt(frame.length);
				out.write(frame);
			} else {
				received.add("close");
				// null stops the TCP loop, and the HTTP handler turns it into an empty reply.
				return null;
			}
		}
		out.flush();
		// The session open keeps its own id, and every other reply goes out under S42.
		return SUMPDU.serializePDU(new SUMPDU(pdu.id.equals("OPEN_SESSION") ? "OPEN_SESSION" : "S42", "0", bytes.toByteArray()));
	}

	private void startTcpServer() throws Exception {
		// Backlog 1 on loopback, since the client makes a single connection that the thread
		// serves.
		tcp = new ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress());
		new Thread(() -> {
			try (Socket s = tcp.accept()) {
				DataInputStream in = new DataInputStream(s.getInputStream());
				DataOutputStream out = new DataOutputStream(s.getOutputStream());
				while (true) {
					// Each message is an int length followed by the PDU bytes, and replies use the
					// same framing.
					byte[] pdu = new byte[in.readInt()];
					in.readFully(pdu);
					byte[] reply = answer(SUMPDU.deSerializePDU(pdu));
					if (reply == null) {
						break;
					}
					out.writeInt(reply.length);
					out.write(reply);
					out.flush();
				}
			} catch (Exception e) {
				// the client went away
			}
		}).start();
	}

	/** SmartUpdateManager.xml naming the transport and this machine's server, then the client's exit code. */
	private int runClient(String transport, int port) throws Exception {
		// The HTTP test creates home first so it can add NOCServerDetails.xml, while the TCP tests
		// leave the creation to this method.
		if (home == null) {
			home = Files.createTempDirectory("sumclient");
		}
		Files.createDirectories(home.resolve("conf"));
		// Host and Port point the client at the fake server, and the className attributes pick the
		// transport and the session analyzer under test.
		String conf = "<SmartUpdateManager><General ProductName=\"product\" ProductVersion=\"1.0\"/>"
				+ "<Client SmartUpdate=\"true\" Host=\"localhost\" Port=\"" + port + "\" AutoUpdate=\"true\" SmartRevert=\"true\" AutoRevert=\"true\""
				+ " BufferSize=\"8192\" MaxRetryCount=\"2\" DiskSpaceCheckEnabled=\"true\"/>"
				+ "<TransportClient className=\"com.adventnet.tools.sum.transport." + transport + "\"/>"
				+ "<SessionClient className=\"com.adventnet.tools.sum.client.session.SUMClientIOAndDataAnalyzer\"/></SmartUpdateManager>";
		Files.write(home.resolve("conf/SmartUpdateManager.xml"), conf.getBytes(StandardCharsets.UTF_8));
		// The client runs with this JVM's java and class path. -rootDir is home, so Patch/ and
		// conf/ resolve under it, and its output goes to out.txt.
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
				SUMClient.class.getName(), "-rootDir", home.toString(), "-confDir", "conf").directory(home.toFile())
				.redirectErrorStream(true).redirectOutput(home.resolve("out.txt").toFile()).start();
		// Blocks until the client exits; its exit code shows which path it took.
		return p.waitFor();
	}
}
