package testsupport;

import com.adventnet.nms.util.FileConstants;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Settings files that a test puts under the installation's conf folder (FileConstants.CONF_DIR), removed again
 * afterwards together with the folders made for them.
 */
public final class TestConf {

	private static final Deque<File> made = new ArrayDeque<>();

	private static final java.util.Map<File, byte[]> before = new java.util.HashMap<>();

	private TestConf() {
	}

	public static File put(String name, String content) throws Exception {
		File f = new File(FileConstants.CONF_DIR, name);
		mkdirs(f.getParentFile());
		if (!f.exists()) {
			made.push(f);
		} else if (!before.containsKey(f)) {
			before.put(f, Files.readAllBytes(f.toPath()));
		}
		Files.writeString(f.toPath(), content);
		return f;
	}

	/** A server folder (server.dir) whose Nmap/nmap links to Debian's nmap; the test is skipped without nmap. */
	public static void nmapServerFolder(String prefix) throws Exception {
		File nmap = new File("/usr/bin/nmap");
		org.junit.Assume.assumeTrue("nmap is not installed", nmap.canExecute());
		java.nio.file.Path home = Files.createTempDirectory(prefix);
		Files.createDirectories(home.resolve("Nmap"));
		Files.createSymbolicLink(home.resolve("Nmap").resolve("nmap"), nmap.toPath());
		System.setProperty("server.dir", home.toString());
	}

	/** The test database settings (conf/database_params.conf of the test class path), for code that reads the file itself. */
	public static File putDatabaseParams() throws Exception {
		File f = new File(FileConstants.CONF_DIR, "database_params.conf");
		if (f.exists()) {
			return f;
		}
		try (InputStream in = TestConf.class.getClassLoader().getResourceAsStream("conf/database_params.conf")) {
			return put("database_params.conf", new String(in.readAllBytes()));
		}
	}

	/** A settings file that the code under test may write itself: removed afterwards when it is not there yet. */
	public static void watch(String name) {
		File f = new File(FileConstants.CONF_DIR, name);
		if (!f.exists()) {
			File dir = f.getParentFile();
			java.util.List<File> missing = new java.util.ArrayList<>();
			while (dir != null && !dir.exists()) {
				missing.add(0, dir);
				dir = dir.getParentFile();
			}
			for (File d : missing) {
				made.push(d);
			}
			made.push(f);
		}
	}

	private static void mkdirs(File dir) {
		if (dir != null && !dir.exists()) {
			mkdirs(dir.getParentFile());
			dir.mkdir();
			made.push(dir);
		}
	}

	public static void removeAll() throws Exception {
		for (java.util.Map.Entry<File, byte[]> e : before.entrySet()) {
			Files.write(e.getKey().toPath(), e.getValue());
		}
		before.clear();
		while (!made.isEmpty()) {
			made.pop().delete();
		}
	}
}
