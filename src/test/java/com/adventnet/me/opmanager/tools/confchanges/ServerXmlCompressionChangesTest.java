/*
 * Writes a conf/server.xml with a plain connector and an SSL connector under a temporary home,
 * with backUpDir set to a folder that does not exist yet. It runs updateChanges, checks the
 * connectors and the backup, then runs revertChanges and checks that the file matches the original
 * again. cleanUp clears backUpDir and deletes the whole tree.
 */
package com.adventnet.me.opmanager.tools.confchanges;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;
import javax.xml.parsers.DocumentBuilderFactory;
import org.junit.After;
import org.junit.Test;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * conf/server.xml gets compression on both connectors (a forced one lowered to "on"), the SSL connector loses its
 * UpgradeProtocol, and the unedited file is backed up first (into a backup folder not made yet), which the revert
 * restores.
 */
public class ServerXmlCompressionChangesTest {

	private Path home;

	@After
	public void cleanUp() throws Exception {
		System.clearProperty("backUpDir");
		if (home != null) {
			try (Stream<Path> s = Files.walk(home)) {
				// Reverse path order deletes children before their directories, which File.delete
				// requires.
				s.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
			}
		}
	}

	@Test
	public void enablesCompression() throws Exception {
		home = Files.createTempDirectory("sf5srvxml");
		Files.createDirectories(home.resolve("conf"));
		// The backup folder is not created here, so the backup can only succeed if the step
		// creates it.
		System.setProperty("backUpDir", home.resolve("backup").toString());
		// The plain connector has no compression attribute, while the SSL one forces compression
		// and carries an UpgradeProtocol next to its SSLHostConfig.
		String original = "<Server><Service><Connector port=\"8060\" protocol=\"HTTP/1.1\"/>"
				+ "<Connector port=\"8061\" SSLEnabled=\"true\" compression=\"force\"><UpgradeProtocol className=\"x.Http2Protocol\"/><SSLHostConfig/></Connector>"
				+ "</Service></Server>";
		File serverXml = Files.writeString(home.resolve("conf/server.xml"), original).toFile();
		assertTrue(new ServerXmlCompressionChanges().updateChanges(null, null, home.toFile(), null));

		NodeList connectors = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(serverXml).getElementsByTagName("Connector");
		// getElementsByTagName returns elements in document order, so item 0 is port 8060 and item
		// 1 is 8061.
		Element plain = (Element) connectors.item(0), ssl = (Element) connectors.item(1);
		// The plain connector gains compression on with a compressionMinSize of 1024.
		assertEquals("on|1024", plain.getAttribute("compression") + "|" + plain.getAttribute("compressionMinSize"));
		assertEquals("on", ssl.getAttribute("compression"));
		assertEquals(0, ssl.getElementsByTagName("UpgradeProtocol").getLength());
		// SSLHostConfig stays, so only the UpgradeProtocol child was removed.
		assertEquals(1, ssl.getElementsByTagName("SSLHostConfig").getLength());
		// strip() makes the comparison ignore leading and trailing whitespace in the backup copy.
		assertEquals(original, Files.readString(home.resolve("backup/conf/server.xml_bkp")).strip());

		// the revert of the service pack puts the backed-up file back
		String root = com.adventnet.nms.util.PureUtils.rootDir;
		// revertChanges runs with PureUtils.rootDir pointing at the temporary home, and the
		// finally block restores the old root even if the revert throws.
		com.adventnet.nms.util.PureUtils.rootDir = home.toString();
		try {
			new ServerXmlCompressionChanges().revertChanges(null, null, home.toFile(), null);
		} finally {
			com.adventnet.nms.util.PureUtils.rootDir = root;
		}
		// The file must once more match the original saved before the update.
		assertEquals(original, Files.readString(serverXml.toPath()).strip());
	}
}
