package com.adventnet.fa.server.rules;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.XMLConstants;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

/**
 * Rules of Palo Alto firewalls as their XML API hands them.
 */
public class PaloaltoRuleMgmtUtil
{
	/** The XML text indented, one element a line; the text as it is when it is no XML. */
	public static String prettyXMLData(String xml)
	{
		if (xml == null)
		{
			return null;
		}
		try
		{
			TransformerFactory tf = TransformerFactory.newInstance();
			tf.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
			tf.setAttribute(XMLConstants.ACCESS_EXTERNAL_STYLESHEET, "");
			tf.setAttribute("indent-number", Integer.valueOf(2));
			Transformer t = tf.newTransformer();
			t.setOutputProperty(OutputKeys.INDENT, "yes");
			t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			StringWriter out = new StringWriter();
			t.transform(new StreamSource(new StringReader(xml.trim())), new StreamResult(out));
			return out.toString();
		}
		catch (Exception e)
		{
			return xml;
		}
	}
}
