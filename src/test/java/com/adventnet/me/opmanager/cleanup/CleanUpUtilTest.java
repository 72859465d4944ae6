package com.adventnet.me.opmanager.cleanup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;
import org.junit.After;
import org.junit.Test;

/**
 * Run from the installation's bin folder, the clean-up deletes the jars of classes/lib that the build's
 * conf/jarfiles.txt does not list (keeping the retained ones and lib/fix), then the list itself.
 */
public class CleanUpUtilTest {

	private final String userDir = System.getProperty("user.dir");
	private Path home;

	@After
	public void cleanUp() throws Exception {
		System.setProperty("user.dir", userDir);
		try (Stream<Path> s = Files.walk(home)) {
			s.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
		}
	}

	private File file(String relative) throws Exception {
		File f = home.resolve(relative).toFile();
		f.getParentFile().mkdirs();
		Files.writeString(f.toPath(), "x");
		return f;
	}

	@Test
	public void deletesJarsTheBuildDoesNotList() throws Exception {
		home = Files.createTempDirectory("install");
		Files.createDirectories(home.resolve("bin"));
		Files.createDirectories(home.resolve("WEB-INF"));
		File listed = file("lib/nms.jar");
		File listedSub = file("lib/ext/json.jar");
		File stray = file("lib/old-json.jar");
		File straySub = file("lib/ext/old.jar");
		File retained = file("classes/cryptix-jce-provider.jar");
		File fix = file("lib/fix/hotfix.jar");
		File list = file("conf/jarfiles.txt");
		Files.writeString(list.toPath(), "lib/nms.jar\nlib/ext/json.jar\n");
		System.setProperty("user.dir", home.resolve("bin").toString());

		CleanUpUtil.main(new String[0]);

		assertTrue(listed.exists() && listedSub.exists() && retained.exists() && fix.exists());
		assertFalse(stray.exists() || straySub.exists());
		assertEquals(false, list.exists());

		// a later build without a classes folder: the unlisted jars of lib are still deleted
		try (Stream<Path> s = Files.walk(home.resolve("classes"))) {
			s.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
		}
		File strayLater = file("lib/old-nms.jar");
		Files.writeString(file("conf/jarfiles.txt").toPath(), "lib/nms.jar\nlib/ext/json.jar\n");
		CleanUpUtil.main(new String[0]);
		assertTrue(listed.exists() && listedSub.exists());
		assertFalse(strayLater.exists());
	}
}
