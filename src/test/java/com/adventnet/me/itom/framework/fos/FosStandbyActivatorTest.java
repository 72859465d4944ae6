/*
 * A temporary server home is built with a conf folder and a copy of the test database settings,
 * and FosStandbyActivator runs in a child JVM through run. A loopback ServerSocket holds the
 * primary's poll port. relay forwards IPv6 loopback connections to the database port, so a URL
 * naming [::1] is seen as a database elsewhere. The steps run in a fixed order: activate with the
 * local URL, activate with the relay URL, then start_opm before and after a serving primary row is
 * inserted.
 */
package com.adventnet.me.itom.framework.fos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static testsupport.TestDb.rows;
import static testsupport.TestDb.sql;

import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.Properties;
import java.util.stream.Stream;
import org.junit.After;
import org.junit.Test;

/**
 * The standby activator, run as its own program on a server directory. "activate" records the standby in
 * itom_fos.conf and refuses a database on this machine; the local PostgreSQL reached over the IPv6 loopback stands
 * for a remote one. "start_opm" answers 20 while a serving primary listens, else 10, and stores the install folder.
 */
public class FosStandbyActivatorTest {

	/**
	 * Created in the test and removed with all its contents in cleanUp, which also builds the
	 * canonical path used in the row filter.
	 */
	private Path home;

	@After
	public void cleanUp() throws Exception {
		// Removes only what the test adds: the serving node row and the install-directory
		// parameter holding this home's canonical path.
		sql("DELETE FROM FOSNodeDetails WHERE IP = 'fostest-primary'",
				"DELETE FROM FOSParams WHERE PARAM_NAME = 'SECONDARY_INSTALL_DIR' AND PARAM_VALUE = '" + home.toFile().getCanonicalPath() + "'");
		try (Stream<Path> s = Files.walk(home)) {
			s.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
		}
	}

	@Test
	public void activateAndStart() throws Exception {
		home = Files.createTempDirectory("fosstandby");
		Files.createDirectories(home.resolve("conf"));
		Properties db = new Properties();
		try (InputStream in = getClass().getClassLoader().getResourceAsStream("conf/database_params.conf")) {
			db.load(in);
		}
		String url = db.getProperty("url");
		Files.writeString(home.resolve("conf/database_params.conf"), "url=" + url + "\nusername=" + db.getProperty("username") + "\npassword=" + db.getProperty("password") + "\n");
		// The primary socket never accepts, but connections still complete in its backlog of 5, so
		// its port answers as listening.
		try (ServerSocket primary = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
				ServerSocket relay = relay(URI.create(url.substring(5)).getPort())) {
			// The poll port is the primary socket's port, and the remote install directory is this
			// home.
			String fosConf = "fos.primary.server=localhost\nfos.secondary.server=localhost\nhttp.poll.connectorport=" + primary.getLocalPort() + "\nrepl.remoteinstallationDir=" + home + "\n";
			Path conf = home.resolve("conf/itom_fos.conf");
			Files.writeString(conf, fosConf);
			assertEquals(1, run("activate"));
			assertTrue(Files.readString(home.resolve("out.txt")).contains("Database is not located in remote"));
			// The standby's address is recorded even though activation is refused.
			assertTrue(Files.readString(conf).contains("ipaddr=localhost"));

			// replaceFirst swaps the host and port, so //localhost:5432/ becomes //[::1]:<relay
			// port>/ while the database name is kept.
			Files.writeString(home.resolve("conf/database_params.conf"), "url=" + url.replaceFirst("//[^/]+/", "//[::1]:" + relay.getLocalPort() + "/")
					+ "\nusername=" + db.getProperty("username") + "\npassword=" + db.getProperty("password") + "\n");
			// Rewritten to the original content so the second activate starts from the same file,
			// without the ipaddr line the first run added.
			Files.writeString(conf, fosConf);
			assertEquals(100, run("activate"));
			assertTrue(Files.readString(conf).contains("ipaddr=localhost"));

			// With no serving row the answer is 10; the inserted serving row then makes it 20.
			assertEquals(10, run("start_opm"));
			sql("INSERT INTO FOSNodeDetails (IP, STATUS) VALUES ('fostest-primary', 'serving')");
			assertEquals(20, run("start_opm"));
			// The canonical path is compared because that is the form the row is stored in.
			assertEquals(List.of(home.toFile().getCanonicalPath()), rows("SELECT PARAM_VALUE FROM FOSParams WHERE PARAM_NAME = 'SECONDARY_INSTALL_DIR' AND PARAM_VALUE = '" + home.toFile().getCanonicalPath() + "'"));
		}
	}

	/**
	 * A child JVM with this classpath and server home; output goes to out.txt and the method
	 * returns the exit code.
	 */
	private int run(String action) throws Exception {
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
				"-Dserver.home=" + home, FosStandbyActivator.class.getName(), action)
				.redirectErrorStream(true).redirectOutput(home.resolve("out.txt").toFile()).start();
		return p.waitFor();
	}

	/** Forwards connections on the IPv6 loopback to the database port. */
	private static ServerSocket relay(int dbPort) throws Exception {
		// Bound to ::1 only, so only the rewritten URL reaches the database through it.
		ServerSocket server = new ServerSocket(0, 5, InetAddress.getByName("::1"));
		daemon(() -> {
			// For each accepted connection, two daemon threads pump bytes one way each; when one
			// side's input ends, that pump closes the other socket.
			while (true) {
				Socket in = server.accept();
				Socket out = new Socket(InetAddress.getLoopbackAddress(), dbPort);
				daemon(() -> {
					in.getInputStream().transferTo(out.getOutputStream());
					out.close();
				});
				daemon(() -> {
					out.getInputStream().transferTo(in.getOutputStream());
					in.close();
				});
			}
		});
		return server;
	}

	/**
	 * Like Runnable but allowed to throw checked exceptions, as accept and transferTo do.
	 */
	private interface Work {
		void run() throws Exception;
	}

	/**
	 * Daemon threads don't keep the JVM alive, so the accept loop blocked after the test can't
	 * stop the run from ending; any exception just ends the thread.
	 */
	private static void daemon(Work w) {
		Thread t = new Thread(() -> {
			try {
				w.run();
			} catch (Exception e) {
				// the relay or a connection was closed
			}
		});
		t.setDaemon(true);
		t.start();
	}
}
