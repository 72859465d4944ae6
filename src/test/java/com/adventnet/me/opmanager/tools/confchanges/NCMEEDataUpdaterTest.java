/*
 * Builds a temporary home holding a list of conf files to remove and a conf/ncm/conf-files.xml
 * that names three files. It sets the probe role, the OPManager proType and central build 125400,
 * calls updateChanges with that home, then parses conf-files.xml again to read the URLs that
 * remain. cleanUp is both the @After hook and the first step of the test, and deletes the home
 * tree when one was made.
 */
package com.adventnet.me.opmanager.tools.confchanges;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static testsupport.TestDb.sql;

import com.adventnet.nms.util.NmsUtil;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;
import javax.xml.parsers.DocumentBuilderFactory;
import org.junit.After;
import org.junit.Test;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import testsupport.TestConf;

/**
 * On a probe whose central base build is 125311 or later, the conf files listed in ConfFileChangesForNCMEE.xml leave
 * conf/ncm/conf-files.xml, except the default device group, which an OpManager edition keeps.
 */
public class NCMEEDataUpdaterTest {

	/**
	 * Kept in a field so that cleanUp can delete the tree; it is null until the test creates it.
	 */
	private Path home;

	@After
	public void cleanUp() throws Exception {
		System.clearProperty("proType");
		TestConf.removeAll();
		NmsUtil.readServerParams();
		sql("DELETE FROM NCMClientProps WHERE PROPERTYNAME = 'CENTRAL_BASE_BUILD_NO'");
		if (home != null) {
			try (Stream<Path> s = Files.walk(home)) {
				// Reverse order puts children before their parents, since File.delete cannot
				// remove a directory that is not empty.
				s.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
			}
		}
	}

	@Test
	public void prunesTheListedConfFiles() throws Exception {
		// home is still null here, so this only resets properties, conf and the build row.
		cleanUp();
		home = Files.createTempDirectory("sf5ncmee");
		Files.createDirectories(home.resolve("conf/OpManager"));
		Files.createDirectories(home.resolve("conf/ncm"));
		Files.writeString(home.resolve("conf/OpManager/ConfFileChangesForNCMEE.xml"),
				"<ConfFiles><ConfFile url=\"ncm/rules.xml\"/><ConfFile url=\"ncmclient/devicegroup/default_devicegroup.xml\"/></ConfFiles>");
		Path confFiles = Files.writeString(home.resolve("conf/ncm/conf-files.xml"), "<ConfFiles><ConfFile url=\"ncm/rules.xml\"/>"
				+ "<ConfFile url=\"ncmclient/devicegroup/default_devicegroup.xml\"/><ConfFile url=\"ncm/templates.xml\"/></ConfFiles>");
		TestConf.put("serverparameters.conf", "SERVER_ROLE PROBE\n");
		// Reloads the parameters so that the step sees SERVER_ROLE PROBE.
		NmsUtil.readServerParams();
		System.setProperty("proType", "OPManager");
		// 125400 is above the threshold 125311, so the pruning applies.
		sql("INSERT INTO NCMClientProps (PROPERTYNAME, PROPERTYVALUE) VALUES ('CENTRAL_BASE_BUILD_NO', '125400')");

		// Only the home directory is passed; the step finds both XML files under it.
		assertTrue(new NCMEEDataUpdater().updateChanges(null, null, home.toFile(), null));
		NodeList left = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(confFiles.toFile()).getElementsByTagName("ConfFile");
		List<String> urls = new ArrayList<>();
		for (int i = 0; i < left.getLength(); i++) {
			urls.add(((Element) left.item(i)).getAttribute("url"));
		}
		// rules.xml is removed; the device group, although listed, stays for this edition;
		// templates.xml is not listed and stays, and document order is kept.
		assertEquals(List.of("ncmclient/devicegroup/default_devicegroup.xml", "ncm/templates.xml"), urls);
	}
}
