package com.adventnet.snmp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.adventnet.snmp.LocalSnmpd;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import testsupport.VirtualDisplay;

/**
 * The README's example of the Swing beans, run as it says (jshell on a virtual X display, Debian's
 * Xvfb; skipped without it): the SNMP table panel reads the local agent's hrStorageTable, and its
 * rows are exported as TSV.
 */
public class SwingBeansExampleTest {

	@Test(timeout = 180000)
	public void readmeExampleShowsTheAgentsTable() throws Exception {
		VirtualDisplay.assumeAvailable();
		String readme = Files.readString(Path.of("README.md"));
		int start = readme.indexOf("```jshell\n") + "```jshell\n".length();
		String script = readme.substring(start, readme.indexOf("```", start));
		LocalSnmpd agent = LocalSnmpd.start();
		try (VirtualDisplay display = new VirtualDisplay(agent.dir.resolve("xvfb.txt"))) {
			// the working folder of the example: the built mibs/
			Path work = Files.createDirectories(agent.dir.resolve("classes/mibs")).getParent();
			for (String mib : new String[] {"HOST-RESOURCES-MIB", "BRIDGE-MIB"}) {
				try (InputStream in = getClass().getResourceAsStream("/mibs/" + mib)) {
					Files.copy(in, work.resolve("mibs/" + mib));
				}
			}
			Files.writeString(work.resolve("beans.jsh"), script);
			Path out = work.resolve("out.txt");
			ProcessBuilder pb = new ProcessBuilder(System.getProperty("java.home") + "/bin/jshell", "--class-path", System.getProperty("java.class.path"),
					"-R-Dsnmp.port=" + agent.port, "beans.jsh").directory(work.toFile()).redirectErrorStream(true).redirectOutput(out.toFile());
			pb.environment().put("DISPLAY", display.name);
			Process p = pb.start();
			assertTrue(p.waitFor(150, TimeUnit.SECONDS));
			String text = Files.readString(out);
			assertEquals(text, 0, p.exitValue());
			assertTrue(text, text.contains("rows, MIBs: HOST-RESOURCES-MIB BRIDGE-MIB"));
			String tsv = Files.readString(work.resolve("hrStorageTable.tsv"));
			assertTrue(tsv, tsv.startsWith("hrStorageIndex\thrStorageType\thrStorageDescr") && tsv.contains("\tPhysical memory\t"));
		} finally {
			agent.stop();
		}
	}

	/** The MIB description window and the file dialog's bean icon open with the images they read (blank placeholders). */
	@Test(timeout = 120000)
	public void mibDescriptionAndFileDialogIconFindTheirImages() throws Exception {
		assertTrue(new SasFileDialogBeanInfo().getIcon(java.beans.BeanInfo.ICON_COLOR_16x16) != null);
		VirtualDisplay.assumeAvailable();
		Path work = Files.createTempDirectory("mibdescr");
		try (VirtualDisplay display = new VirtualDisplay(work.resolve("xvfb.txt"))) {
			Files.writeString(work.resolve("d.jsh"), "new com.adventnet.snmp.ui.MibDescription();\nSystem.out.println(\"opened\");\n/exit\n");
			Path out = work.resolve("out.txt");
			ProcessBuilder pb = new ProcessBuilder(System.getProperty("java.home") + "/bin/jshell", "--class-path", System.getProperty("java.class.path"),
					"d.jsh").directory(work.toFile()).redirectErrorStream(true).redirectOutput(out.toFile());
			pb.environment().put("DISPLAY", display.name);
			Process p = pb.start();
			assertTrue(p.waitFor(90, TimeUnit.SECONDS));
			String text = Files.readString(out);
			assertTrue(text, text.contains("opened") && !text.contains("Exception"));
		}
	}
}
