/*
 * Checks the syslog match-rule parser in both directions. The first test builds a rule in memory,
 * turns it into an XML node with constructXmlNode, writes that node to a temporary file and reads
 * the file back through getMatchIds. The second test reads a hand-written file. It shows which
 * defaults absent attributes take and that elements other than MATCH yield no rule.
 */
package com.adventnet.nms.syslog.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.adventnet.nms.syslog.common.model.MatchCriteriaObject;
import com.adventnet.nms.syslog.common.model.SLMatchObject;
import com.adventnet.nms.util.XMLDataReader;
import com.adventnet.nms.util.XMLDataWriter;
import com.adventnet.nms.util.XMLNode;
import java.io.File;
import java.nio.file.Files;
import java.util.Vector;
import org.junit.Test;

public class SyslogXmlParserTest {

	@Test
	public void matchRulesSurviveAWriteAndReadOfTheConfigFile() throws Exception {
		SLMatchObject m = new SLMatchObject();
		m.setMatchId("m1");
		m.setSeverityName("Critical");
		m.setConditionStr("AND");
		// Two criteria are added so the read-back can show their order is kept: index 1 below must
		// be the FACILITY criterion, which was added second.
		m.addMatchCriteriaObject(new MatchCriteriaObject("MESSAGE", "link down", "contains"));
		m.addMatchCriteriaObject(new MatchCriteriaObject("FACILITY", "kern", "equals"));
		Vector<SLMatchObject> in = new Vector<>();
		in.add(m);
		File f = File.createTempFile("syslog", ".xml");
		// The writer is used only through its constructor, which must have written the node to the
		// file before the reader opens it on the next line.
		new XMLDataWriter(f.getPath(), SyslogXmlParser.getInstance().constructXmlNode(in));
		Vector out = SyslogXmlParser.getInstance().getMatchIds(new XMLDataReader(f.getPath(), false).getRootNode());
		assertEquals(1, out.size());
		SLMatchObject r = (SLMatchObject) out.get(0);
		assertEquals("m1", r.getMatchId());
		assertEquals("Critical", r.getSeverityName());
		assertEquals("AND", r.getConditionStr());
		assertEquals(2, r.getMatchCriteriaObjects().size());
		MatchCriteriaObject c = (MatchCriteriaObject) r.getMatchCriteriaObjects().get(1);
		assertEquals("FACILITY kern equals", c.getMatchKey() + " " + c.getMatchValue() + " " + c.getMatchCriteria());
	}

	@Test
	public void missingAttributesTakeTheirDefaultsAndOtherElementsAreSkipped() throws Exception {
		File f = File.createTempFile("syslog", ".xml");
		// OTHER comes before MATCH and must yield no rule, so out holds one entry. MATCH has no
		// severity or condition, and CRITERIA has only a key.
		Files.writeString(f.toPath(), "<SYSLOG-CONFIG><OTHER ID='x'/><MATCH ID='m2'><CRITERIA matchKey='HOST'/></MATCH></SYSLOG-CONFIG>");
		XMLNode root = new XMLDataReader(f.getPath(), false).getRootNode();
		Vector out = SyslogXmlParser.getInstance().getMatchIds(root);
		assertEquals(1, out.size());
		SLMatchObject r = (SLMatchObject) out.get(0);
		assertEquals("", r.getSeverityName());
		assertEquals("OR", r.getConditionStr());
		MatchCriteriaObject c = (MatchCriteriaObject) r.getMatchCriteriaObjects().get(0);
		assertEquals("equals", c.getMatchCriteria());
		assertNull(c.getMatchValue());
	}
}
