// Stand-in for the UI builder's settings writer (com.adventnet.builder.xmlparser.XmlDumpConfig): writes
// the settings as an XML file.
package com.adventnet.builder.xmlparser;

import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

public class XmlDumpConfig
{
	/**
	 * Writes the file: a root element of that name with, for each key of the table, one element
	 * of the key's name per table of its vector, whose attributes are that table's entries.
	 * When showMessage, the message (or the error) is printed.
	 */
	public XmlDumpConfig(String fileName, Hashtable sections, String rootName, boolean showMessage, String message, Object parent)
	{
		try (Writer w = new OutputStreamWriter(new FileOutputStream(fileName), StandardCharsets.UTF_8))
		{
			w.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<" + rootName + ">\n");
			for (Enumeration e = sections.keys(); e.hasMoreElements();)
			{
				String name = e.nextElement().toString();
				Object v = sections.get(name);
				Vector list = v instanceof Vector ? (Vector) v : new Vector();
				for (int i = 0; i < list.size(); i++)
				{
					w.write("\t<" + name);
					if (list.elementAt(i) instanceof Map)
					{
						for (Object o : ((Map) list.elementAt(i)).entrySet())
						{
							Map.Entry en = (Map.Entry) o;
							w.write(" " + en.getKey() + "=\"" + escape(String.valueOf(en.getValue())) + "\"");
						}
					}
					w.write("/>\n");
				}
			}
			w.write("</" + rootName + ">\n");
			if (showMessage)
			{
				System.out.println(message);
			}
		}
		catch (Exception ex)
		{
			System.out.println("Unable to write " + fileName + ": " + ex);
		}
	}

	private static String escape(String s)
	{
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
