/*
 * Creates two module folders, core and ncm, under the server home's lib/resources, each holding a
 * T3Messages.properties. The bundle is then loaded through a class loader rooted at lib/resources
 * that has no parent. The merged bundle must hold keys from both files and take the shared title
 * key from ncm. Files the test made are removed: the ncm file and folder at the end of the test,
 * the rest by the after-method.
 */
package com.adventnet.i18n;

import static org.junit.Assert.assertEquals;

import com.adventnet.persistence.internal.AppResources;
import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.stream.Stream;
import org.junit.After;
import org.junit.Test;

/** A message bundle is the merge of the same properties file of every module under lib/resources, later modules winning. */
public class HierarchicalResourceBundleControlTest {

	/**
	 * Root of what the clean-up deletes: lib itself when the test had to create it, otherwise only
	 * the core folder.
	 */
	private Path made;

	@After
	public void cleanUp() throws Exception {
		if (made != null) {
			try (Stream<Path> s = Files.walk(made)) {
				// Reverse path order puts children before their parents, so each directory is
				// already empty when its delete runs.
				s.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
			}
		}
	}

	@Test
	public void mergesTheModulesBundles() throws Exception {
		Path lib = new File(AppResources.SERVER_HOME, "lib").toPath();
		if (!Files.exists(lib)) {
			made = lib;
		}
		Path resources = lib.resolve("resources");
		Files.createDirectories(resources.resolve("core"));
		Files.createDirectories(resources.resolve("ncm"));
		Files.writeString(resources.resolve("core/T3Messages.properties"), "title=Core title\nok=OK\n");
		Files.writeString(resources.resolve("ncm/T3Messages.properties"), "title=Config title\nbackup=Backup\n");
		// lib existed before the test, so only the core folder is marked for removal, not the
		// existing lib tree.
		if (made == null) {
			made = resources.resolve("core");
		}

		// With a null parent, the loader sees only the files under resources, not the test class
		// path.
		try (URLClassLoader loader = new URLClassLoader(new URL[] {resources.toUri().toURL()}, null)) {
			ResourceBundle bundle = ResourceBundle.getBundle("T3Messages", Locale.ROOT, loader, new HierarchicalResourceBundleControl());
			// ok comes only from core, backup only from ncm, and title is in both and reads the
			// ncm value.
			assertEquals("OK|Backup|Config title", bundle.getString("ok") + "|" + bundle.getString("backup") + "|" + bundle.getString("title"));
		} finally {
			Files.deleteIfExists(resources.resolve("ncm/T3Messages.properties"));
			Files.deleteIfExists(resources.resolve("ncm"));
		}
	}
}
