/*
 * Copies two MIB files from test resources into a temporary directory, loads the directory, and
 * checks that nodes from both modules resolve. It then unloads the bridge module by the module
 * name mapped to its file and checks that only that module's nodes are gone. A directory that does
 * not exist loads nothing and raises no error.
 */
package com.adventnet.protocol.snmp.connector.spi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.adventnet.snmp.mibs.MibOperations;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.After;
import org.junit.Test;

/** MIB files of a directory are loaded into the MibOperations, and one module is unloaded by the file it maps to. */
public class MIBLoaderTest {

	/**
	 * Set only by the test that creates a directory; removeDir does nothing when it is null.
	 */
	private Path dir;

	@After
	public void removeDir() throws Exception {
		if (dir == null) return;
		// The files are deleted first because Files.delete refuses a non-empty directory.
		for (File f : dir.toFile().listFiles()) f.delete();
		Files.delete(dir);
	}

	@Test
	public void loadsTheDirectoryAndUnloadsAModuleByItsFile() throws Exception {
		dir = Files.createTempDirectory("mibs");
		for (String f : new String[] {"BRIDGE-MIB", "RFC1213-MIB"}) {
			try (InputStream in = getClass().getResourceAsStream("/snmp/mibs/" + f)) {
				Files.copy(in, dir.resolve(f));
			}
		}
		MIBLoader loader = new MIBLoader();
		loader.loadMibs(dir.toFile());
		MibOperations ops = loader.getMibOperations();
		assertNotNull(ops.getMibNode("dot1dTpFdbPort"));
		assertNotNull(ops.getMibNode("sysLocation"));
		// Each copied file is counted once: two files give 2.
		assertEquals(2, loader.getLoadedMibFiles().size());

		// getFileModuleMapping maps a file name to its module name, and unloadMibs takes the
		// module name.
		loader.unloadMibs((String) loader.getFileModuleMapping().get("BRIDGE-MIB"));
		assertNull(ops.getMibNode("dot1dTpFdbPort"));
		// Nodes of the other module stay loaded after the unload.
		assertNotNull(ops.getMibNode("sysLocation"));
	}

	@Test
	public void aMissingDirectoryLoadsNothing() throws Exception {
		MIBLoader loader = new MIBLoader();
		// A missing directory gives an empty file list instead of an exception.
		loader.loadMibs(new File("no-such-mibs-dir"));
		assertEquals(0, loader.getLoadedMibFiles().size());
	}
}
