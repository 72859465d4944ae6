/*
 * Builds a temporary server home holding the fixes applied in the setup and an upgrade pack
 * folder, then runs the quick-patch check through a handler whose error dialog only records codes.
 * The first run stops with 1601 because FIX-102 is applied but the pack lists only FIX-101 and
 * FIX-200. After FIX-102 is written to issuecompromise.properties, the second run passes. cleanUp
 * restores the system properties and deletes the folder.
 */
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
 * A quick-patch fix applied in the setup (conf/JarTracker/fixes_id.properties) that the upgrade pack does not carry
 * (PreInstall/JarTracker/accepted_changes.txt) stops the upgrade with error 1601; once the pack carries it, the check
 * passes. The handler's dialog and exit are replaced by recording the error codes.
 */
public class QPMChecksTest {

	/**
	 * The property snapshot is taken when the test object is built, so cleanUp can undo the
	 * server.home setting made by the test.
	 */
	private final Properties before = (Properties) System.getProperties().clone();

	private Path home;

	@After
	public void cleanUp() throws Exception {
		PPMPreCheckHandler.ppmCheckHandler = null;
		System.setProperties(before);
		if (home != null) {
			try (Stream<Path> s = Files.walk(home)) {
				// Reverse order visits files before their folders, so each folder is already empty
				// when File.delete reaches it.
				s.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
			}
		}
	}

	private List<String> runChecks() throws Exception {
		List<String> codes = new ArrayList<>();
		PPMPreCheckHandler handler = new PPMPreCheckHandler() {
			@Override
			protected void showErrAndExit(PPMPreChecks check) {
				codes.add(check.getErrorObject().getErrorCode());
			}
		};
		Properties patch = new Properties();
		// patchversion and context match the folder the test creates,
		// Patch/OpManager-128600/OpManager/PreInstall/JarTracker, where the pack files are
		// written.
		patch.setProperty("patchversion", "OpManager-128600");
		patch.setProperty("context", "OpManager");
		handler.setPatchProps(patch);
		// The static handler is set before preInvoke and invoke, so both steps run with the
		// handler that records codes.
		PPMPreCheckHandler.ppmCheckHandler = handler;
		QPMChecks checks = new QPMChecks();
		checks.preInvoke();
		checks.invoke();
		return codes;
	}

	@Test
	public void appliedFixesMustBeInThePack() throws Exception {
		home = Files.createTempDirectory("sf5qpm");
		System.setProperty("server.home", home.toString());
		Path fixes = Files.createDirectories(home.resolve("conf/JarTracker"));
		Files.writeString(fixes.resolve("fixes_id.properties"), "unique_id=FIX-101,FIX-102\n");
		Path pack = Files.createDirectories(home.resolve("Patch/OpManager-128600/OpManager/PreInstall/JarTracker"));
		Files.writeString(pack.resolve("accepted_changes.txt"), "FIX-101\nFIX-200\n");
		// FIX-101 is in accepted_changes.txt but FIX-102 is not, so exactly one 1601 is recorded.
		assertEquals(List.of("1601"), runChecks());
		Files.writeString(pack.resolve("issuecompromise.properties"), "FIX-102\n");
		assertEquals(List.of(), runChecks());
	}
}
