/*
 * Runs the table command in a separate JVM against a local SNMP agent and checks its output and
 * exit code. run builds the java command with the current class path and passes the agent's port
 * as snmptable.port. It works in a bin folder under the agent's directory and writes all output to
 * one file, which the test reads after each run. Tables are asked for by OID and by name, and an
 * unknown host or table must exit with 1.
 */
package com.adventnet.netutils.snmptools.cmdline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import com.adventnet.snmp.LocalSnmpd;

public class SnmpTableCmdTest {

	/** Runs the tool as the README says (in a folder beside ../mibs); returns its exit code, its output in out. */
	private static int run(LocalSnmpd agent, Path out, String... args) throws Exception {
		Path work = Files.createDirectories(agent.dir.resolve("bin"));
		List<String> cmd = new ArrayList<>(List.of(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
				"-cp", System.getProperty("java.class.path"), "-Dsnmptable.port=" + agent.port, SnmpTableCmd.class.getName()));
		cmd.addAll(List.of(args));
		// Merging stderr into the same file lets the error text of the failing runs be checked
		// there, and each run overwrites the previous output.
		Process p = new ProcessBuilder(cmd).directory(work.toFile()).redirectErrorStream(true).redirectOutput(out.toFile()).start();
		assertTrue(p.waitFor(30, TimeUnit.SECONDS));
		return p.exitValue();
	}

	@Test
	public void printsTheTableOfTheAgentThatIsAsked() throws Exception {
		LocalSnmpd agent = LocalSnmpd.start();
		try {
			agent.mibs();
			Path out = agent.dir.resolve("table.out");
			assertEquals(0, run(agent, out, "127.0.0.1", "public", ".1.3.6.1.2.1.17.4.3"));
			String text = Files.readString(out);
			assertTrue(text, text.contains("values: row count:2"));
			assertTrue(text, text.contains("name: dot1dTpFdbPort, value: 9"));
			assertEquals(0, run(agent, out, "127.0.0.1", "public", "ifTable"));
			text = Files.readString(out);
			assertTrue(text, text.contains("name: ifDescr, value: lo"));
			// mistakes end with the error and exit code 1, no table
			assertEquals(1, run(agent, out, "no-such-host.invalid", "public", "ifTable"));
			assertEquals(1, run(agent, out, "127.0.0.1", "public", "noSuchTable"));
			assertTrue(Files.readString(out), Files.readString(out).contains("Error 2001") && !Files.readString(out).contains("row count"));
		} finally {
			agent.stop();
		}
	}
}
