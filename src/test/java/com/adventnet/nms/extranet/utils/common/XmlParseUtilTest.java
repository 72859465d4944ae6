/*
 * Round-trips XML through XmlParseUtil. Properties and attributes added to a parsed document are
 * saved to a file and read back. A value with a literal character-reference sequence survives
 * createNode and loadAttributes. A document with a relative DTD is saved to a new file and
 * reparsed.
 */
package com.adventnet.nms.extranet.utils.common;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.Properties;
import org.apache.crimson.tree.XmlDocument;
import org.junit.Test;
import org.w3c.dom.Element;

public class XmlParseUtilTest {

	@Test
	public void propertiesSavedIntoAnXmlFileReadBackTheSame() throws Exception {
		File f = File.createTempFile("rme", ".xml");
		Files.writeString(f.toPath(), "<Config version='1'/>");
		Element root = XmlParseUtil.getXmlDocument(f, false);
		XmlDocument doc = (XmlDocument) root.getOwnerDocument();
		Properties p = new Properties();
		p.put("host", "127.0.0.1");
		// A newline and a tab in a value must come back unchanged after saving and reparsing.
		p.put("banner", "line1\nline2\ttab");
		root.appendChild(XmlParseUtil.createNodeFromProperties(doc, p, "Props"));
		Properties attrs = new Properties();
		// An attribute key starting with a digit is not a valid XML name, yet the same key is
		// expected back.
		attrs.put("9port", "161");
		root.appendChild(XmlParseUtil.createNode(doc, attrs, "Agent"));
		File out = File.createTempFile("rme", ".xml");
		XmlParseUtil.saveDocument(doc, out, "UTF-8", null);

		Element back = XmlParseUtil.getXmlDocument(out, false);
		assertEquals("1", XmlParseUtil.loadAttributes(back).getProperty("version"));
		// The Props element was appended first, so it is the root's first child.
		Element props = XmlParseUtil.getFirstChild(back);
		// Properties equality compares every key and value, so nothing may be added or lost.
		assertEquals(p, XmlParseUtil.getProperties(props));
		assertEquals(attrs, XmlParseUtil.loadAttributes((Element) back.getElementsByTagName("Agent").item(0)));
	}

	@Test
	public void valueHoldingTheEscapeMarkerReadsBackTheSame() throws Exception {
		File f = File.createTempFile("rme", ".xml");
		Files.writeString(f.toPath(), "<Config/>");
		Element root = XmlParseUtil.getXmlDocument(f, false);
		Properties attrs = new Properties();
		// The value holds a literal character-reference sequence, which createNode and
		// loadAttributes must round-trip as plain text.
		attrs.put("note", "a&#x1Ab");
		root.appendChild(XmlParseUtil.createNode((XmlDocument) root.getOwnerDocument(), attrs, "Agent"));
		assertEquals(attrs, XmlParseUtil.loadAttributes((Element) root.getElementsByTagName("Agent").item(0)));
	}

	@Test
	public void documentIsSavedToANewFile() throws Exception {
		File dir = Files.createTempDirectory("rme").toFile();
		// The DTD sits beside the document because the DOCTYPE names it by a relative id.
		Files.writeString(new File(dir, "config.dtd").toPath(), "<!ELEMENT Config EMPTY><!ATTLIST Config version CDATA #IMPLIED>");
		File f = new File(dir, "config.xml");
		Files.writeString(f.toPath(), "<!DOCTYPE Config SYSTEM \"config.dtd\"><Config version='1'/>");
		Element root = XmlParseUtil.getXmlDocument(f, false);
		// The output goes in the same directory, so a relative DTD id in it still resolves on
		// reload.
		File out = new File(f.getPath() + ".new");
		XmlParseUtil.saveDocument((XmlDocument) root.getOwnerDocument(), out.getPath());
		assertEquals("1", XmlParseUtil.loadAttributes(XmlParseUtil.getXmlDocument(out, false)).getProperty("version"));
	}
}
