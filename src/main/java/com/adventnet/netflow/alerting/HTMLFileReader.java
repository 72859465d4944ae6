package com.adventnet.netflow.alerting;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The HTML mails of the flow module, filled from templates under netflow/templates on the class
 * path: each $name in a template is replaced by the value of name (left as it is when there is
 * no such value). Template 7 is the bill of a bill plan.
 */
public class HTMLFileReader
{
	private static final Map<Integer, String> TEMPLATES = new TreeMap<Integer, String>();
	private static final Pattern KEY = Pattern.compile("\\$([A-Za-z][A-Za-z0-9_]*)");

	static
	{
		TEMPLATES.put(Integer.valueOf(7), "BillMail.html");
	}

	/** The mail of the template filled with the values; an exception for an unknown template. */
	public static String getMailContent(int template, Map values) throws IOException
	{
		String name = TEMPLATES.get(Integer.valueOf(template));
		InputStream in = (name == null) ? null : HTMLFileReader.class.getClassLoader().getResourceAsStream("netflow/templates/" + name);
		if (in == null)
		{
			throw new IOException("no mail template " + template);
		}
		String text;
		try
		{
			text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		finally
		{
			in.close();
		}
		Matcher m = KEY.matcher(text);
		StringBuffer out = new StringBuffer();
		while (m.find())
		{
			Object v = values.get(m.group(1));
			m.appendReplacement(out, Matcher.quoteReplacement((v == null) ? m.group(0) : String.valueOf(v)));
		}
		m.appendTail(out);
		return out.toString();
	}
}
