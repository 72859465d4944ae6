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
 * A licence file (lib/AdventNetLicense.xml) that does not validate stops the upgrade with error 1501. The handler's
 * dialog and exit are replaced by recording the error codes, and its home by a temporary folder.
 */
public class LicenseChecksTest {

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
	public void unvalidatedLicenceStopsTheUpgrade() throws Exception {
		home = Files.createTempDirectory("sf5lic");
		Files.createDirectories(home.resolve("lib"));
		Files.writeString(home.resolve("lib/AdventNetLicense.xml"), "<License/>");
		List<String> codes = new ArrayList<>();
		PPMPreCheckHandler.ppmCheckHandler = new PPMPreCheckHandler() {
			@Override
			protected void showErrAndExit(PPMPreChecks check) {
				codes.add(check.getErrorObject().getErrorCode());
			}

			@Override
			protected String getHomeDir() {
				return home.toString();
			}
		};
		LicenseChecks checks = new LicenseChecks();
		checks.preInvoke();
		checks.invoke();
		assertEquals(List.of("1501"), codes);
	}
}
