package com.adventnet.me.opmanager.operations.server.ppm.checks;

import static org.junit.Assert.assertEquals;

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
 * The initial upgrade pre-checks run in their order (system, JRE, patch, licence, quick patch, tray icon), each failure
 * reported as it comes: here a licence file that does not validate (1501), then a quick-patch fix the pack lacks (1601).
 * The handler's dialog and exit are replaced by recording the error codes (those of the system checks, which need a
 * whole installation, are left out).
 */
public class PPMPreCheckHandlerTest {

	private final Properties before = (Properties) System.getProperties().clone();

	private Path home;

	@After
	public void cleanUp() throws Exception {
		PPMPreCheckHandler.ppmCheckHandler = null;
		System.setProperties(before);
		if (home != null) {
			try (Stream<Path> s = Files.walk(home)) {
				s.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
			}
		}
	}

	@Test
	public void initialChecksReportInOrder() throws Exception {
		home = Files.createTempDirectory("sf5ppm");
		System.setProperty("server.home", home.toString());
		System.setProperty("server.dir", home.toString());
		Files.createDirectories(home.resolve("html"));
		Files.writeString(home.resolve("html/About.properties"), "BUILD_NUMBER=128600\n");
		Files.createDirectories(home.resolve("lib"));
		Files.writeString(home.resolve("lib/AdventNetLicense.xml"), "<License/>");
		Files.createDirectories(home.resolve("conf/JarTracker"));
		Files.writeString(home.resolve("conf/JarTracker/fixes_id.properties"), "unique_id=FIX-101\n");
		Files.createDirectories(home.resolve("Patch/OpManager-128700/OpManager/PreInstall/JarTracker"));

		List<String> codes = new ArrayList<>();
		PPMPreCheckHandler handler = new PPMPreCheckHandler() {
			@Override
			protected void showErrAndExit(PPMPreChecks check) {
				// the system checks look at a whole installation (its files, cold start), which this folder is not
				if (!(check instanceof SystemChecks)) {
					codes.add(check.getClass().getSimpleName() + ":" + check.getErrorObject().getErrorCode());
				}
			}
		};
		Properties patch = new Properties();
		patch.setProperty("patchversion", "OpManager-128700");
		patch.setProperty("context", "OpManager");
		handler.setPatchProps(patch);
		PPMPreCheckHandler.ppmCheckHandler = handler;
		handler.doInitialChecks();
		assertEquals(List.of("LicenseChecks:1501", "QPMChecks:1601"), codes);
	}
}
