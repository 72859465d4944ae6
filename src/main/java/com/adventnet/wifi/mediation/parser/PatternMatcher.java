package com.adventnet.wifi.mediation.parser;

import com.adventnet.wifi.mediation.util.Util;
import com.adventnet.wifi.mediation.xml.BaseElement;
import com.adventnet.wifi.mediation.xml.Result;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * The result patterns of one device family (a ResultPatterns.xml of Result elements): matches a
 * command sent and the device's reply to the Result that describes the reply.
 */
public class PatternMatcher
{
	private final String patternsFile;
	private List results = new ArrayList();

	public PatternMatcher(String patternsFile)
	{
		this.patternsFile = patternsFile;
	}

	/** Reads the Result elements of the file from the class path. */
	public void load() throws Exception
	{
		BaseElement root = TemplateParser.getBaseElement(patternsFile);
		List loaded = new ArrayList();
		List children = root.getChildSubTagsByName("Result");
		for (int i = 0; i < children.size(); i++)
		{
			loaded.add(children.get(i));
		}
		results = loaded;
	}

	/**
	 * The first Result, in file order, whose pattern is found in the reply (a Result without
	 * pattern matches any reply) and, when it has one, whose cmd_pattern is found in the command.
	 * When that Result has child Results, the child matching the command is returned in its place.
	 */
	public Result match(String command, String reply)
	{
		for (int i = 0; i < results.size(); i++)
		{
			Result result = (Result) results.get(i);
			String pattern = result.getPattern();
			if (pattern != null && !matches(reply, pattern))
			{
				continue;
			}
			if (result.getChildResults().size() == 0)
			{
				String cmdPattern = result.getCmdPattern();
				if (cmdPattern != null && !matches(command, cmdPattern))
				{
					continue;
				}
				return result;
			}
			Result child = result.getMatchingResult(command);
			return (child != null) ? child : result;
		}
		return null;
	}

	/**
	 * True when the regular expression is found in the text; a null text or pattern, or a
	 * pattern that does not compile, does not match.
	 */
	public static boolean matches(String text, String pattern)
	{
		if (text == null || pattern == null)
		{
			return false;
		}
		try
		{
			return Pattern.compile(pattern, Pattern.DOTALL).matcher(text).find();
		}
		catch (PatternSyntaxException ex)
		{
			Util.printLog("Invalid result pattern " + pattern + ": " + ex.getMessage());
			return false;
		}
	}
}
