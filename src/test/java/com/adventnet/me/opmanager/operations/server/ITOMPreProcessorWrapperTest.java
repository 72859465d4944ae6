package com.adventnet.me.opmanager.operations.server;

import static org.junit.Assert.assertEquals;

import com.adventnet.me.opmanager.operations.server.ppm.checks.PPMPreCheckHandler;
import com.adventnet.me.opmanager.operations.server.ppm.checks.PPMPreChecks;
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
 * The update manager's pre-process step (ITOMPreProcessorWrapper) runs the upgrade pre-checks: a pack whose build is not
 * newer than the installed one is refused (1102) by the first check. The handler's dialog and exit are replaced by
 * recording the error and stopping there, as the exit would.
 */
public class ITOMPreProcessorWrapperTest {

	private final Properties before = (Properties) System.getProperties().clone();

	private Path home;

	@After
	public void cleanUp() throws Exception {
		PPMPreCheckHandler.ppmCheckHandler = null;
		System.setProperties(before);
		try (Stream<Path> s = Files.walk(home)) {
			s.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
		}
	}

	@Test
	public void packNotNewerThanTheInstalledBuildIsRefused() throws Exception {
		home = Files.createTempDirectory("ppmpre");
		System.setProperty("server.home", home.toString());
		System.setProperty("server.dir", home.toString());
		Files.createDirectories(home.resolve("html"));
		Files.writeString(home.resolve("html/About.properties"), "BUILD_NUMBER=128610\n");
		System.setProperty("ppmBuildNumber", "128600");
		List<String> codes = new ArrayList<>();
		PPMPreCheckHandler.ppmCheckHandler = new PPMPreCheckHandler() {
			@Override
			protected void showErrAndExit(PPMPreChecks check) throws Exception {
				codes.add(check.getClass().getSimpleName() + ":" + check.getErrorObject().getErrorCode());
				throw new IllegalStateException("refused " + check.getErrorObject().getErrorCode());
			}
		};
		Properties p = new Properties();
		p.setProperty("patchversion", "OpManager-128600");

		ITOMPreProcessorWrapper step = new ITOMPreProcessorWrapper();
		step.install(p);

		assertEquals(List.of("BuildNumberChecks:1102"), codes);
		assertEquals("refused 1102", step.getErrorMsg());
	}
}
