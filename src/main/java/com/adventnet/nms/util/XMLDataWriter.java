/*
 * Writes an XMLNode tree to a file as UTF-8 after an XML declaration, creating missing parent
 * directories first. The constructor writes at once and logs any failure. The recursive write puts
 * each node on its own line, with one tab of indent per depth.
 */
package com.adventnet.nms.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Writes a tree of XMLNodes to a file (UTF-8, indented with tabs), overwriting it.
 */
public class XMLDataWriter
{
	public XMLDataWriter(String fileName, XMLNode root)
	{
		try
		{
			write(fileName, root);
		}
		catch (Exception e)
		{
			NmsLogMgr.MISCERR.fail("Unable to write the XML file " + fileName, e);
		}
	}

	private static void write(String fileName, XMLNode root) throws Exception
	{
		File f = new File(fileName);
		if (f.getParentFile() != null)
		{
			f.getParentFile().mkdirs();
		}
		try (Writer w = new OutputStreamWriter(new FileOutputStream(f), StandardCharsets.UTF_8))
		{
			w.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
			write(w, root, 0);
		}
	}

	private static void write(Writer w, XMLNode node, int depth) throws Exception
	{
		StringBuilder indent = new StringBuilder();
		for (int i = 0; i < depth; i++)
		{
			indent.append('\t');
		}
		if (node.getNodeType() == XMLNode.COMMENT)
		{
			w.write(indent + "<!--" + (node.getNodeValue() == null ? "" : node.getNodeValue()) + "-->\n");
			return;
		}
		w.write(indent + "<" + node.getNodeName());
		Vector keys = node.getAttrKeysVector();
		for (int i = 0; i < keys.size(); i++)
		{
			String k = (String) keys.elementAt(i);
			w.write(" " + k + "=\"" + escape(String.valueOf(node.getAttribute(k))) + "\"");
		}
		String value = node.getNodeValue();
		// Whitespace-only text counts as none, which also drops the indentation whitespace that
		// XMLDataReader keeps in node values. A node with no children and no text then closes
		// itself, as <b/>.
		boolean hasText = value != null && value.trim().length() > 0;
		if (node.getChildCount() == 0 && !hasText)
		{
			w.write("/>\n");
			return;
		}
		w.write(">");
		if (hasText)
		{
			w.write(escape(value.trim()));
		}
		// Text sits right after the start tag and children go on the following lines: node a with
		// value "hi" and child b at depth 0 gives "<a>hi", a tab and "<b/>", then "</a>".
		if (node.getChildCount() > 0)
		{
			w.write("\n");
			for (Enumeration e = node.children(); e.hasMoreElements();)
			{
				write(w, (XMLNode) e.nextElement(), depth + 1);
			}
			w.write(indent.toString());
		}
		w.write("</" + node.getNodeName() + ">\n");
	}

	private static String escape(String s)
	{
		// & is replaced first, so the & of the entities added after it is not escaped a second
		// time.
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
