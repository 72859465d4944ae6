/*
 * ConvertThreshToXML keeps the threshold conf in step with added, modified and deleted thresholds.
 * The test seeds the conf with one entry, adds a threshold, changes its value and reads the file
 * back. It checks that the modified entry replaced the old one in place and that the seeded entry
 * stayed. It also checks that a backup was written and that deleting by name removes only that
 * entry. cleanUp removes the backups after each test.
 */
package com.adventnet.nms.poll;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.adventnet.nms.util.FileConstants;
import com.adventnet.nms.util.XMLDataReader;
import com.adventnet.nms.util.XMLNode;
import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import testsupport.TestConf;

/**
 * The threshold conf follows the thresholds added, modified and deleted: a modified threshold
 * replaces the entry of its name, the other entries stay, and the file is backed up first.
 */
public class ConvertThreshToXMLTest {

	/**
	 * Rereads THRESHOLD_CONF on every call and keeps only THRESHOLD element nodes, skipping text
	 * and whitespace. It returns their attribute tables in file order.
	 */
	private static List<Hashtable> thresholds() {
		List<Hashtable> found = new ArrayList<>();
		XMLNode root = new XMLDataReader(FileConstants.THRESHOLD_CONF, false).getRootNode();
		for (Enumeration e = root.children(); e.hasMoreElements();) {
			XMLNode n = (XMLNode) e.nextElement();
			if (n.getNodeType() == XMLNode.ELEMENT && "THRESHOLD".equals(n.getNodeName())) {
				found.add(n.getAttributeList());
			}
		}
		return found;
	}

	@After
	public void cleanUp() throws Exception {
		// Deletes only the threshold.conf backups. Deleting the directory afterwards succeeds only
		// when nothing else is left in it.
		File[] backups = new File(FileConstants.CONF_BACKUP_DIR).listFiles();
		for (int i = 0; backups != null && i < backups.length; i++) {
			if (backups[i].getName().startsWith("threshold.conf.")) {
				backups[i].delete();
			}
		}
		new File(FileConstants.CONF_BACKUP_DIR).delete();
		TestConf.removeAll();
	}

	@Test
	public void modifiedThresholdReplacesItsEntryAndDeleteRemovesOnlyIt() throws Exception {
		// The seeded "disk" entry lets the test check that entries of other names are kept.
		TestConf.put("threshold.conf", "<THRESHOLDS>\n<THRESHOLD name=\"disk\" kind=\"long\" thresholdType=\"max\" thresholdValue=\"70.0\" rearmValue=\"60.0\" severity=\"3\"/>\n</THRESHOLDS>\n");
		Hashtable a = new Hashtable();
		a.put("name", "cpu");
		a.put("kind", "long");
		a.put("thresholdType", "max");
		a.put("thresholdValue", "90.0");
		a.put("rearmValue", "80.0");
		a.put("severity", "2");
		a.put("message", "CPU high");
		a.put("clrMessage", "CPU normal");
		ConvertThreshToXML conf = new ConvertThreshToXML();
		conf.addThresholdObject(new ThresholdObject(a));
		// The same table is reused, so the modified object differs from the added one only in
		// thresholdValue.
		a.put("thresholdValue", "95.0");
		conf.modifyThresholdObject(new ThresholdObject(a));

		List<Hashtable> t = thresholds();
		assertEquals(2, t.size());
		assertEquals("disk", t.get(0).get("name"));
		// The added threshold follows the seeded one, and modifying it kept that position.
		assertEquals("cpu", t.get(1).get("name"));
		ThresholdObject back = new ThresholdObject(t.get(1));
		assertEquals(95.0, back.getThresholdValue(), 0.0);
		// Fields left unchanged by the modify keep their added values.
		assertEquals(80.0, back.getRearmValue(), 0.0);
		assertEquals(2, back.getSeverity());
		assertEquals("CPU normal", back.getClrMessage());
		// The writes left at least one backup file.
		assertTrue(new File(FileConstants.CONF_BACKUP_DIR).list().length > 0);

		conf.deleteThresholdObject("cpu");
		t = thresholds();
		assertEquals(1, t.size());
		// Deleting "cpu" leaves the seeded "disk" entry alone.
		assertEquals("disk", t.get(0).get("name"));
	}
}
