package com.adventnet.me.opmanager.operations.server.ppm.checks;

import static org.junit.Assert.assertEquals;
import static testsupport.TestDb.sql;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Properties;
import java.util.stream.Stream;
import org.junit.After;
import org.junit.Test;

/**
 * The failover upgrade pre-check on a node of a failover pair (FOSNodeDetails): a node behind the build of its peer
 * stops the upgrade with 2304, a serving node whose peer is still alive with 2307; the peer's installation share,
 * not reachable from here, gives 2309 each time. The handler's dialog and exit are replaced by recording the codes.
 */
public class FOSChecksTest {

	private final Properties before = (Properties) System.getProperties().clone();

	private Path home;

	@After
	public void cleanUp() throws Exception {
		PPMPreCheckHandler.ppmCheckHandler = null;
		System.setProperties(before);
		sql("DELETE FROM FOSNodeDetails WHERE IP IN ('127.0.0.1', '127.0.0.2')");
		if (home != null) {
			try (Stream<Path> s = Files.walk(home)) {
				s.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
			}
		}
	}

	private List<String> runChecks() throws Exception {
		List<String> codes = new ArrayList<>();
		PPMPreCheckHandler.ppmCheckHandler = new PPMPreCheckHandler() {
			@Override
			protected void showErrAndExit(PPMPreChecks check) {
				codes.add(check.getErrorObject().getErrorCode());
			}
		};
		new FOSChecks().invoke();
		return codes;
	}

	@Test
	public void upgradeStopsOnAnOlderBuildOrALivePeer() throws Exception {
		cleanUp();
		home = Files.createTempDirectory("sf6fos");
		System.setProperty("server.home", home.toString());
		Path conf = Files.createDirectories(home.resolve("conf"));
		Files.writeString(conf.resolve("module-startstop-processors.xml"),
				"<processors><processor class=\"com.adventnet.persistence.fos.FOS\"/></processors>\n");
		Files.writeString(conf.resolve("itom_fos.conf"), "ipaddr=127.0.0.1\n");
		Files.writeString(Files.createDirectories(home.resolve("html")).resolve("About.properties"), "BUILD_NUMBER=990200\n");

		sql("INSERT INTO FOSNodeDetails (IP, STATUS, BUILD_NUMBER) VALUES ('127.0.0.1', 'serving', 990100), ('127.0.0.2', 'down', 990200)");
		assertEquals(List.of("2304", "2309"), runChecks());

		sql("UPDATE FOSNodeDetails SET BUILD_NUMBER = 990200, STATUS = 'alive' WHERE IP = '127.0.0.2'",
				"UPDATE FOSNodeDetails SET BUILD_NUMBER = 990200 WHERE IP = '127.0.0.1'");
		assertEquals(List.of("2307", "2309"), runChecks());
	}
}
