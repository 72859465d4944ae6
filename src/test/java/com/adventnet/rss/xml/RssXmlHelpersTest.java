/*
 * Checks three helpers of this package. XMLDataReader builds an XMLNode tree from a stream,
 * JaxpUtils.getNodeByName looks among a node's children, and
 * XMLEscapeInserter.readAndInsertEscapes rewrites a file in place with line breaks between tags.
 * Temporary files are deleted in finally blocks.
 */
package com.adventnet.rss.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import javax.xml.parsers.DocumentBuilderFactory;
import org.junit.Test;
import org.w3c.dom.Document;

/** The feed XML helpers: a file parsed into an XMLNode tree (no outside entities read), child lookup by name, one tag a line. */
public class RssXmlHelpersTest {

	static {
		// as the start sets it (conf/startup.conf): the Crimson jar on the class path would answer otherwise
		System.setProperty("javax.xml.parsers.DocumentBuilderFactory", "com.sun.org.apache.xerces.internal.jaxp.DocumentBuilderFactoryImpl");
	}

	@Test
	public void parsesIntoANodeTreeWithoutReadingOutsideFiles() throws Exception {
		// The text in this temporary file is the marker that must not appear anywhere in the
		// parsed tree.
		File secret = File.createTempFile("t3secret", ".txt");
		Files.writeString(secret.toPath(), "TOPSECRET");
		// Declares an external entity that points at that file by its file URI; resolving it would
		// put TOPSECRET into the second feed's value.
		String xml = "<?xml version=\"1.0\"?><!DOCTYPE feeds [<!ENTITY x SYSTEM \"" + secret.toURI() + "\">]>"
				+ "<feeds version=\"2\"><feed name=\"alarms\">Alarms feed</feed><feed name=\"x\">&x;</feed></feeds>";
		try {
			XMLNode root = new XMLDataReader(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getRootNode();
			// Packs the name, the version attribute and the child count into one string: the root
			// has two feed children.
			assertEquals("feeds|2|2", root.getNodeName() + "|" + root.getAttribute("version") + "|" + root.getChildNodes().size());
			XMLNode first = (XMLNode) root.getChildNodes().get(0);
			assertEquals("feed|alarms|Alarms feed", first.getNodeName() + "|" + first.getAttribute("name") + "|" + first.getNodeValue());
			XMLNode second = (XMLNode) root.getChildNodes().get(1);
			// String.valueOf keeps the check working whether the value is null or an empty string.
			assertFalse(String.valueOf(second.getNodeValue()).contains("TOPSECRET"));
		} finally {
			secret.delete();
		}
	}

	@Test
	public void findsChildrenByNameAndPutsEachTagOnItsLine() throws Exception {
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream("<rss><channel><title>T</title><item/></channel></rss>".getBytes(StandardCharsets.UTF_8)));
		assertEquals("item", JaxpUtils.getNodeByName(JaxpUtils.getNodeByName(doc.getDocumentElement(), "channel"), "item").getNodeName());
		// Only direct children are searched: item sits under channel, so asking the root for it
		// gives null.
		assertNull(JaxpUtils.getNodeByName(doc.getDocumentElement(), "item"));

		File f = File.createTempFile("t3feed", ".xml");
		try {
			Files.writeString(f.toPath(), "<rss><channel><title>T</title></channel></rss>");
			XMLEscapeInserter.readAndInsertEscapes(f.getPath());
			// A newline goes between adjacent tags, but not inside <title>T</title>, where text
			// separates the tags.
			assertEquals("<rss>\n<channel>\n<title>T</title>\n</channel>\n</rss>", Files.readString(f.toPath()));
		} finally {
			f.delete();
		}
	}

	@Test
	public void aFileIsReadPastAnFFByte() throws Exception {
		File f = File.createTempFile("t3feed", ".xml");
		try {
			Files.writeString(f.toPath(), "<a>\u00ff<b/></a>", StandardCharsets.ISO_8859_1);
			XMLEscapeInserter.readAndInsertEscapes(f.getPath());
			// The only break here falls before </a>, because text sits between <a> and <b/>.
			assertEquals("<a>\u00ff<b/>\n</a>", Files.readString(f.toPath(), StandardCharsets.ISO_8859_1));
		} finally {
			f.delete();
		}
	}
}
