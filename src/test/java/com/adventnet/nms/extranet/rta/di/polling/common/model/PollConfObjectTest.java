/*
 * Reads a polling rule file holding escaped characters into a PollConfObject and writes it out
 * with XMLDataWriter. It then reads the written file again and checks that the name, both
 * comparisons, the match class and the polling period come back the same. The second test checks
 * that setName(null) keeps the name already set.
 */
package com.adventnet.nms.extranet.rta.di.polling.common.model;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.Vector;

import org.junit.Test;

import com.adventnet.nms.util.XMLDataReader;
import com.adventnet.nms.util.XMLDataWriter;

public class PollConfObjectTest {

	@Test
	public void aPollingRuleSurvivesWritingAndReadingItsFile() throws Exception {
		File dir = Files.createTempDirectory("polling").toFile();
		File in = new File(dir, "polling.xml");
		// The entities decode to "CPU & memory" and <Windows> "2019". These characters must be
		// escaped again on writing for the second read to succeed.
		Files.writeString(in.toPath(), "<POLLING_OBJECT name=\"CPU &amp; memory\">\n"
				+ "  <MATCH_CRITERIA>\n"
				+ "    <MO_PROPERTIES>\n"
				+ "      <STRING_TYPE property=\"type\" value=\"&lt;Windows&gt; &quot;2019&quot;\" condition=\"equals\"/>\n"
				+ "      <NUMERIC_TYPE property=\"snmpport\" value=\"161\" condition=\"equals\"/>\n"
				+ "    </MO_PROPERTIES>\n"
				+ "    <USER_CLASS>\n"
				+ "      <CLASS_NAME class=\"com.example.Match\"/>\n"
				+ "    </USER_CLASS>\n"
				+ "  </MATCH_CRITERIA>\n"
				+ "  <DATA_COLLECTION pollingPeriod=\"600\"/>\n"
				+ "</POLLING_OBJECT>\n");

		PollConfObject rule = new PollConfObject(new XMLDataReader(in.getPath(), false).getRootNode());
		File out = new File(dir, "polling-out.xml");
		// The file is written by this constructor alone; the next line reads it straight back.
		new XMLDataWriter(out.getPath(), rule.createXmlElement());
		PollConfObject again = new PollConfObject(new XMLDataReader(out.getPath(), false).getRootNode());

		// Quotes, ampersands and angle brackets in the values are escaped on the way out and
		// come back unchanged.
		assertEquals("CPU & memory", again.getName());
		// Both the string and the numeric comparison are read back.
		Vector compares = (Vector) again.getMCProperties().get("Compare");
		assertEquals(2, compares.size());
		assertEquals("NUMERIC_TYPE", ((Compare) compares.get(1)).getType());
		Compare first = (Compare) compares.get(0);
		assertEquals("STRING_TYPE", first.getType());
		assertEquals("type", first.getProperty());
		assertEquals("<Windows> \"2019\"", first.getValue());
		// "Class" holds the class names taken from USER_CLASS.
		assertEquals("com.example.Match", ((Vector) again.getMCProperties().get("Class")).get(0));
		// The DATA_COLLECTION attributes become common properties, kept as strings.
		assertEquals("600", again.getCommonProperties().getProperty("pollingPeriod"));
	}

	@Test
	public void anEmptyNameKeepsTheRuleName() {
		PollConfObject rule = new PollConfObject();
		rule.setName("cpu");
		// Setting null leaves the earlier name "cpu" in place.
		rule.setName(null);
		assertEquals("cpu", rule.getName());
	}
}
