/*
 * Tests the start's backup and repair of settings files. doFileBackup copies server.xml and
 * Ports.properties into FILEBACKUP_DIR/conf, and then both files are damaged. isXmlFileCorrupted
 * detects the truncated XML, and handleError puts both files back from the backup. It keeps the
 * broken server.xml beside them under a name starting server.xml_corrupted.
 */
package com.adventnet.start.checks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.adventnet.nms.util.FileConstants;
import java.io.File;
import java.nio.file.Files;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;
import org.junit.After;
import org.junit.Test;
import testsupport.TestConf;

/**
 * The start backs up its settings files; a server.xml found corrupted is put back from that backup (with the
 * corrupted one kept beside it), together with the port settings.
 */
public class FileCorruptionHandlerTest {

	static {
		// as the start sets it (conf/startup.conf): the Crimson jar on the class path would answer otherwise
		System.setProperty("javax.xml.parsers.DocumentBuilderFactory", "com.sun.org.apache.xerces.internal.jaxp.DocumentBuilderFactoryImpl");
	}

	/**
	 * Whether the backup folder existed before the test decides how much cleanUp may delete.
	 */
	private final File backup = new File(FileConstants.FILEBACKUP_DIR);
	private final boolean backupExisted = backup.exists();

	@After
	public void cleanUp() throws Exception {
		TestConf.removeAll();
		// If the folder existed before, only its conf subfolder is walked, and only entries for
		// server.xml and Ports.properties are removed. Otherwise the whole folder the test created
		// is deleted.
		File dir = backupExisted ? new File(FileConstants.FILEBACKUP_DIR, "conf") : backup;
		if (dir.exists()) {
			try (Stream<java.nio.file.Path> s = Files.walk(dir.toPath())) {
				// Reverse order visits children before their parents, so each directory is already
				// empty when its turn comes.
				s.sorted(Comparator.reverseOrder()).filter(p -> backupExisted ? p.toString().contains("server.xml") || p.toString().contains("Ports.properties") : true)
						.forEach(p -> p.toFile().delete());
			}
		}
	}

	@Test
	public void restoresACorruptedServerXmlFromItsBackup() throws Exception {
		TestConf.watch("startup_status.properties");
		TestConf.watch("StartupLogAction.properties");
		String good = "<Server port=\"18005\"><Service name=\"Catalina\"/></Server>";
		File serverXml = TestConf.put("server.xml", good);
		File ports = TestConf.put("Ports.properties", "WEBSERVER_PORT=18080\n");
		FileCorruptionHandler handler = FileCorruptionHandler.getInstance();
		handler.doFileBackup(List.of(FileConstants.SERVER_XML, FileConstants.PORT_PROPERTIES));

		// The XML is cut mid-element so it no longer parses. The port file gets a changed but
		// valid value, which shows that it is restored along with server.xml.
		Files.writeString(serverXml.toPath(), "<Server port=\"18005\"><Serv");
		Files.writeString(ports.toPath(), "WEBSERVER_PORT=1\n");
		assertTrue(handler.isXmlFileCorrupted(FileConstants.SERVER_XML));

		handler.handleError(1000, false);

		assertEquals(good, Files.readString(serverXml.toPath()));
		assertEquals("WEBSERVER_PORT=18080\n", Files.readString(ports.toPath()));
		assertFalse(handler.isXmlFileCorrupted(FileConstants.SERVER_XML));
		// Exactly one copy of the broken file is kept.
		String[] kept = new File(FileConstants.FILEBACKUP_DIR, "conf").list((d, n) -> n.startsWith("server.xml_corrupted"));
		assertEquals(1, kept.length);
	}
}
