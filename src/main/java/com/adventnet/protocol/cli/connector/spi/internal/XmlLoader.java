package com.adventnet.protocol.cli.connector.spi.internal;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Builds CLI commands from XML: a command set file (.ccs) holds COMMAND elements (attribute
 * name, text: the command with $param or ${param} places, nested in elements whose name
 * attributes form the command object path "a/b"), a data set file (.dat) holds DATA elements
 * (attribute name) with PARAM children (attributes name and value).
 */
public class XmlLoader
{
	private static XmlLoader instance;
	private final Map<String, Document> docs = new HashMap<String, Document>();

	public static synchronized XmlLoader getInstance()
	{
		if (instance == null) instance = new XmlLoader();
		return instance;
	}

	/** Reads (or rereads) the command set and data set files. */
	public synchronized void loadCcs_n_dat(String ccsFile, String datFile) throws Exception
	{
		docs.put(ccsFile, parse(ccsFile));
		docs.put(datFile, parse(datFile));
	}

	private static Document parse(String file) throws Exception
	{
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setExpandEntityReferences(false);
		f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		return f.newDocumentBuilder().parse(new File(file));
	}

	/** The command cmdName of the command set with the values of data set entry dataName put in. */
	public synchronized String getCmdUsingCmdDataName(String cmdName, String dataName, String ccsFile, String datFile,
			String cmdObjPath) throws Exception
	{
		Document ccs = docs.get(ccsFile), dat = docs.get(datFile);
		if (ccs == null || dat == null) {
			loadCcs_n_dat(ccsFile, datFile);
			ccs = docs.get(ccsFile);
			dat = docs.get(datFile);
		}
		Element cmd = find(ccs, "COMMAND", cmdName, cmdObjPath);
		if (cmd == null) throw new IllegalArgumentException("No command " + cmdName + " in " + ccsFile);
		Element data = find(dat, "DATA", dataName, null);
		if (data == null) throw new IllegalArgumentException("No data " + dataName + " in " + datFile);
		String text = cmd.getTextContent().trim();
		NodeList params = data.getElementsByTagName("PARAM");
		for (int i = 0; i < params.getLength(); i++) {
			Element p = (Element) params.item(i);
			String n = p.getAttribute("name"), v = p.getAttribute("value");
			text = text.replace("${" + n + "}", v).replaceAll("\\$" + java.util.regex.Pattern.quote(n) + "\\b", java.util.regex.Matcher.quoteReplacement(v));
		}
		return text;
	}

	private static Element find(Document doc, String tag, String name, String path)
	{
		NodeList l = doc.getElementsByTagName(tag);
		for (int i = 0; i < l.getLength(); i++) {
			Element e = (Element) l.item(i);
			if (!name.equals(e.getAttribute("name"))) continue;
			if (path == null || path.length() == 0 || path.equals(pathOf(e))) return e;
		}
		return null;
	}

	private static String pathOf(Element e)
	{
		StringBuilder sb = new StringBuilder();
		for (Node n = e.getParentNode(); n instanceof Element; n = n.getParentNode()) {
			String a = ((Element) n).getAttribute("name");
			if (a.length() > 0) sb.insert(0, sb.length() == 0 ? a : a + "/");
		}
		return sb.toString();
	}
}
