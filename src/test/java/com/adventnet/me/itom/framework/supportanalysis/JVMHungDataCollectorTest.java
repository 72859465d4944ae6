/*
 * Runs JVMHungDataCollector as a child JVM, with this JVM's class path and a temporary directory
 * as its working directory, so its logs/supportAnalysis tree lands inside that directory. The
 * child's output goes to out.txt, and it must exit with status 0. One test checks the files a
 * single run writes; the other first creates 100 dated folders and checks that pruning keeps the
 * newest 100. cleanUp deletes the temporary tree.
 */
package com.adventnet.me.itom.framework.supportanalysis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.Test;

/**
 * The collector run when the server's JVM hangs: each run writes all processes and the top 10 by CPU and by
 * memory (ps) into a new folder of logs/supportAnalysis, and only the newest 100 folders are kept.
 */
public class JVMHungDataCollectorTest {

	private Path home;

	@After
	public void cleanUp() throws Exception {
		try (Stream<Path> s = Files.walk(home)) {
			// Reverse order visits children before their parent, so each directory is already
			// empty when it is deleted.
			s.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
		}
	}

	@Test
	public void writesTheTopProcessesIntoANewFolder() throws Exception {
		home = Files.createTempDirectory("jvmhung");
		run();
		File[] dirs = home.resolve("logs/supportAnalysis").toFile().listFiles(File::isDirectory);
		assertEquals(1, dirs.length);
		for (String type : new String[] {"cpu", "memory"}) {
			List<String> all = Files.readAllLines(new File(dirs[0], "all_processes_" + type + ".txt").toPath());
			List<String> top = Files.readAllLines(new File(dirs[0], "top10_processes_" + type + ".txt").toPath());
			// The first line of each listing is the ps header, which holds PID.
			assertTrue(all.get(0), all.get(0).contains("PID"));
			assertEquals(all.subList(0, 11), top);
		}
	}

	@Test
	public void keepsTheNewest100Folders() throws Exception {
		home = Files.createTempDirectory("jvmhung");
		Path logs = Files.createDirectories(home.resolve("logs/supportAnalysis"));
		// old is one hour ago and folder i gets old + i seconds, so old0 is the oldest; with the
		// run's new folder there are 101, and keeping the newest 100 removes only old0.
		long old = System.currentTimeMillis() - 3600_000L;
		for (int i = 0; i < 100; i++) {
			File d = Files.createDirectory(logs.resolve("old" + i)).toFile();
			d.setLastModified(old + i * 1000L);
		}
		run();
		File[] dirs = logs.toFile().listFiles(File::isDirectory);
		assertEquals(100, dirs.length);
		assertFalse(new File(logs.toFile(), "old0").exists());
		assertTrue(new File(logs.toFile(), "old1").exists());
	}

	private void run() throws Exception {
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
				JVMHungDataCollector.class.getName()).directory(home.toFile()).redirectErrorStream(true)
				.redirectOutput(home.resolve("out.txt").toFile()).start();
		assertEquals(0, p.waitFor());
	}
}
