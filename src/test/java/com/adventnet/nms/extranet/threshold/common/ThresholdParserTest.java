/*
 * Parses threshold XML into one ThresholdData per THRESHOLD element, in document order. Each
 * LEVEL's values are stored under the severity its LEVEL-NAME names. Comments and other elements
 * add no entry.
 */
package com.adventnet.nms.extranet.threshold.common;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Test;

import com.adventnet.nms.util.XMLDataReader;

public class ThresholdParserTest {

	@Test
	public void takesTheLevelsOfEachThresholdBySeverityName() throws Exception {
		File f = File.createTempFile("threshold", ".xml");
		Files.writeString(f.toPath(), "<THRESHOLDS>\n"
				+ "  <!-- levels are named after the severities -->\n"
				+ "  <THRESHOLD NAME=\"CPU\" TYPE=\"increasing\">\n"
				+ "    <LEVEL LEVEL-NAME=\"Critical\" THRESHOLD-VALUE=\"90\" REARM-VALUE=\"80\"/>\n"
				+ "    <LEVEL LEVEL-NAME=\"Attention\" THRESHOLD-VALUE=\"70\" REARM-VALUE=\"60\"/>\n"
				+ "  </THRESHOLD>\n"
				+ "  <THRESHOLD NAME=\"FreeDisk\" TYPE=\"decreasing\">\n"
				+ "    <LEVEL LEVEL-NAME=\"Trouble\" THRESHOLD-VALUE=\"10\" REARM-VALUE=\"15\"/>\n"
				+ "  </THRESHOLD>\n"
				+ "</THRESHOLDS>\n");

		ArrayList list = new ThresholdParser().getThresholdObjects(new XMLDataReader(f.getPath(), false).getRootNode());

		// The comment is kept in the tree but is no element, so it adds no entry.
		assertEquals(2, list.size());
		ThresholdData cpu = (ThresholdData) list.get(0);
		assertEquals("CPU", cpu.toString());
		assertEquals(ThresholdData.INCREASING, cpu.getThresholdType());
		// The assertions map Critical to 1, Trouble to 2 and Attention to 3.
		assertEquals(90, cpu.getThresholdValue(1));
		assertEquals(80, cpu.getThresholdRearmValue(1));
		assertEquals(70, cpu.getThresholdValue(3));
		ThresholdData disk = (ThresholdData) list.get(1);
		assertEquals(ThresholdData.DECREASING, disk.getThresholdType());
		// For the decreasing type, the rearm value of 15 sits above the threshold of 10.
		assertEquals(10, disk.getThresholdValue(2));
	}

	@Test
	public void anElementOtherThanThresholdAddsNoEntry() throws Exception {
		File f = File.createTempFile("threshold", ".xml");
		// HEADER elements on both sides of the THRESHOLD are skipped. A THRESHOLD with no LEVEL
		// children still yields an entry.
		Files.writeString(f.toPath(), "<THRESHOLDS><HEADER/>"
				+ "<THRESHOLD NAME=\"CPU\" TYPE=\"increasing\"/><HEADER/></THRESHOLDS>");

		ArrayList list = new ThresholdParser().getThresholdObjects(new XMLDataReader(f.getPath(), false).getRootNode());

		assertEquals(1, list.size());
		// toString gives the threshold's NAME.
		assertEquals("CPU", list.get(0).toString());
	}
}
