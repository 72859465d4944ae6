package com.adventnet.me.itom.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.After;
import org.junit.Test;

import testsupport.TestDb;

/**
 * A command-line tool opens the database outside the server (its own process, on a server directory
 * without settings of its own: the shipped database settings), loads the modules and works on it.
 */
public class ITOMStandAlonePersistenceTest {

	private Path home;

	/** The tool: opens the database without the super-admin prompt and counts the users. */
	public static class Tool {
		public static void main(String[] args) throws Exception {
			new ITOMStandAlonePersistence(false);
			System.out.println("users=" + TestDb.rows("SELECT COUNT(*) FROM AaaUser").get(0));
			System.exit(0);
		}
	}

	/** The tool that asks for the super-admin password. */
	public static class PromptingTool {
		public static void main(String[] args) throws Exception {
			new ITOMStandAlonePersistence();
			System.exit(0);
		}
	}

	@After
	public void cleanUp() throws Exception {
		Files.deleteIfExists(home.resolve("out.txt"));
		Files.deleteIfExists(home);
	}

	@Test
	public void toolOpensTheDatabaseAndLoadsTheModules() throws Exception {
		// the schema is in place (not a fresh start, which the tool refuses)
		TestDb.rows("SELECT COUNT(*) FROM AaaUser");
		home = Files.createTempDirectory("standalone");
		Process p = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java", "-cp", System.getProperty("java.class.path"),
				"-Dserver.home=" + home, Tool.class.getName()).redirectErrorStream(true).redirectOutput(home.resolve("out.txt").toFile()).start();
		int exit = p.waitFor();
		String out = Files.readString(home.resolve("out.txt"));
		assertEquals(out, 0, exit);
		assertTrue(out, out.contains("Loading module..."));
		assertTrue(out, out.matches("(?s).*users=\\d+.*"));
	}

	@Test
	public void toolRunWithoutATerminalRefusesWithAMessage() throws Exception {
		TestDb.rows("SELECT COUNT(*) FROM AaaUser");
		home = Files.createTempDirectory("standalone");
		Process p = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java", "-cp", System.getProperty("java.class.path"),
				"-Dserver.home=" + home, PromptingTool.class.getName()).redirectErrorStream(true).redirectOutput(home.resolve("out.txt").toFile()).start();
		int exit = p.waitFor();
		String out = Files.readString(home.resolve("out.txt"));
		assertEquals(out, 2, exit);
		assertTrue(out, out.contains("No interactive console is available"));
	}
}
