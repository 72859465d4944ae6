package com.adventnet.ncm.api;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Variables of configlet text: "$name" or "${name}".
 */
public class CLIConfigletUtil
{
	private static final Pattern VARIABLE = Pattern.compile("\\$\\{?([A-Za-z_][A-Za-z0-9_]*)\\}?");

	private static CLIConfigletUtil instance = null;

	private CLIConfigletUtil()
	{
	}

	public static synchronized CLIConfigletUtil getInstance()
	{
		if(instance == null)
		{
			instance = new CLIConfigletUtil();
		}
		return instance;
	}

	/**
	 * The variable names of the text, in order, each once.
	 */
	public List<String> getParameter(String template)
	{
		LinkedHashSet<String> names = new LinkedHashSet<>();
		Matcher m = VARIABLE.matcher(template == null ? "" : template);
		while(m.find())
		{
			names.add(m.group(1));
		}
		return new ArrayList<>(names);
	}

	/**
	 * The text with each variable replaced by its value; variables without a value stay as they are.
	 */
	public String parseTemplate(String template, Map values)
	{
		Matcher m = VARIABLE.matcher(template == null ? "" : template);
		StringBuffer sb = new StringBuffer();
		while(m.find())
		{
			Object value = values.get(m.group(1));
			m.appendReplacement(sb, Matcher.quoteReplacement(value == null ? m.group() : String.valueOf(value)));
		}
		m.appendTail(sb);
		return sb.toString();
	}
}
