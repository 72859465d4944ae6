/*
 * Writes a process table into a temporary server home and points the server.home property at it
 * for the whole class. The earlier value is restored and the folder deleted afterwards. Five
 * processes are passed to searchProcessOutput, each given as a command line, an id and a name. The
 * call must return each matched type once, in the order first met.
 */
package com.adventnet.me.appmanager;

import static org.junit.Assert.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.Vector;
import java.util.stream.Stream;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Running processes map to the application types of the plug-in's process table (working/conf/ADMProcessList.xml):
 * by a search text in the command line or by the process name itself, each type once.
 */
public class ADMProcessSearchTest {

	/**
	 * Temporary server home holding AppManager/working/conf/ADMProcessList.xml, shared by all
	 * tests and deleted after them.
	 */
	private static Path home;

	/**
	 * server.home as it was before the class ran; null means it was unset and must be cleared
	 * again.
	 */
	private static String homeBefore;

	@BeforeClass
	public static void processTable() throws Exception {
		home = Files.createTempDirectory("sf5adm");
		Path conf = Files.createDirectories(home.resolve("AppManager/working/conf"));
		// Each process name holds search keys mapped to types: java has catalina and jboss, and
		// mysqld has mysqld.
		Files.writeString(conf.resolve("ADMProcessList.xml"), "<processes><process name=\"java\"><search key=\"catalina\" type=\"Tomcat Server\"/>"
				+ "<search key=\"jboss\" type=\"JBoss Server\"/></process><process name=\"mysqld\"><search key=\"mysqld\" type=\"MySQL\"/></process></processes>");
		homeBefore = System.getProperty("server.home");
		System.setProperty("server.home", home.toString());
	}

	@AfterClass
	public static void cleanUp() throws Exception {
		// Restores server.home exactly: cleared if it had no value before, otherwise set back.
		if (homeBefore == null) {
			System.clearProperty("server.home");
		} else {
			System.setProperty("server.home", homeBefore);
		}
		try (Stream<Path> s = Files.walk(home)) {
			// Reverse path order deletes files before the folders holding them.
			s.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
		}
	}

	private static Vector<String> process(String commandLine, String name) {
		// Each row is, in order, the command line, the process id and the process name.
		return new Vector<>(List.of(commandLine, "1234", name));
	}

	@Test
	public void mapsProcessesToTypes() {
		Vector<Vector<String>> processes = new Vector<>();
		processes.add(process("/opt/java -Dcatalina.home=/opt/tomcat org.apache.catalina.startup.Bootstrap", "java"));
		processes.add(process("/opt/java -Dcatalina.home=/srv/tomcat2 Bootstrap", "java"));
		processes.add(process("/usr/sbin/mysqld --user=mysql", "mysqld"));
		processes.add(process("/opt/java -jar app.jar", "java"));
		processes.add(process("/usr/sbin/sshd -D", "sshd"));
		// Two catalina command lines give Tomcat Server only once, and mysqld gives MySQL. The
		// java line with no key and sshd, which is not in the table, give nothing.
		assertEquals(List.of("Tomcat Server", "MySQL"), ADMProcessSearch.searchProcessOutput(processes));
	}
}
