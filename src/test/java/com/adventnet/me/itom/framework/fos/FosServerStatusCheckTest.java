package com.adventnet.me.itom.framework.fos;

import static org.junit.Assert.assertEquals;

import com.zoho.mickey.ha.HAImpl;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.Test;

/**
 * The failover pre-start check, run as its own program on a server directory: exit 1 while a server
 * of the installation holds the shutdown port, 2 when failover is not configured, 3 when failover is
 * configured and no other node of the pair is serving (this node may serve on its own).
 */
public class FosServerStatusCheckTest {

	private Path home;

	@After
	public void cleanUp() throws Exception {
		try (Stream<Path> s = Files.walk(home)) {
			s.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
		}
	}

	@Test
	public void exitCodesOfTheCheck() throws Exception {
		home = Files.createTempDirectory("fosstatus");
		Files.createDirectories(home.resolve("conf"));
		try (ServerSocket running = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			assertEquals(1, run(running.getLocalPort()));
			int port = running.getLocalPort();
			running.close();
			assertEquals(2, run(port));
			Files.writeString(home.resolve("conf/module-startstop-processors.xml"), "<processors><processor class=\"" + HAImpl.class.getName() + "\"/></processors>");
			assertEquals(3, run(port));
		}
	}

	private int run(int shutdownPort) throws Exception {
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
				"-Dserver.home=" + home, "-Dshutdown.port=" + shutdownPort, FosServerStatusCheck.class.getName())
				.redirectErrorStream(true).redirectOutput(home.resolve("out.txt").toFile()).start();
		return p.waitFor();
	}
}
