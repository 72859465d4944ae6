package com.adventnet.netutils.snmptools.cmdline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import com.adventnet.snmp.LocalSnmpd;

public class SnmpTableCmdTest {

	@Test
	public void printsTheBridgeForwardingTableOfTheAgent() throws Exception {
		LocalSnmpd agent = LocalSnmpd.start();
		try {
			agent.mibs();
			Path work = Files.createDirectories(agent.dir.resolve("bin"));
			Path out = agent.dir.resolve("table.out");
			Process p = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
					"-cp", System.getProperty("java.class.path"), "-Dsnmptable.port=" + agent.port,
					SnmpTableCmd.class.getName(), "127.0.0.1", "public", ".1.3.6.1.2.1.17.4.3")
					.directory(work.toFile()).redirectErrorStream(true).redirectOutput(out.toFile()).start();
			assertTrue(p.waitFor(30, TimeUnit.SECONDS));
			String text = Files.readString(out);
			assertEquals(text, 0, p.exitValue());
			assertTrue(text, text.contains("values: row count:2"));
			assertTrue(text, text.contains("name: dot1dTpFdbPort, value: 9"));
		} finally {
			agent.stop();
		}
	}
}
