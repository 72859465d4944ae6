/*
 * Wraps a Result element describing a response status: pattern, status, message and nested Result
 * children, mostly read as child text. getMatchingResult walks the children and returns the first
 * one whose pattern matches a given command pattern through PatternMatcher. toString renders the
 * node and its children recursively for debugging.
 */
package com.adventnet.wifi.mediation.xml;

import com.adventnet.wifi.mediation.parser.PatternMatcher;
import com.adventnet.wifi.mediation.util.Util;

import java.util.List;

import org.w3c.dom.Element;

/**
 * <code>Result</code> class extends BaseElement class..<br>
 * <code>Result</code> class wrapper class for Status of the Response
 */

public class Result extends BaseElement
{
	public Result(Element element)
	{
		super(element);
	}
	
	public String getPattern()
	{	
		return getTextNodeAsString("pattern");
	}

	public String getCmdPattern()
	{
		return getTextNodeAsString("cmd_pattern");
	}

	public List getCmdPatterns()
	{
		return getTextNodesAsList("cmd_pattern");
	}
	
	public String getMessage()
	{
		return getTextNodeAsString("message");
	}
	
	public int getStatus()
	{
		int stat = getTextNodeAsInt("status");
		// A status of -1, which is also what a missing status gives, is reported as 0.
		if(stat == -1 || stat == 0)
		{
			stat = 0;
		}
		return stat;
	}
	
	public int getRootCauseId()
	{
		return getTextNodeAsInt("root_cause_id");
	}
	
	public String getResultAttr()
	{
		return getTextNodeAsString("result_attr");
	}
	
	public List getChildResults()
	{
		return getChildSubTagsByName("Result");
	}
	
	public Result getMatchingResult(String cmdPattern)
	{
		List children = getChildSubTagsByName("Result");
		
		int size = children.size();
		
		// The parent sets the mode: if it has its own cmd_pattern, each child is tested by its
		// single pattern; otherwise each child's cmd_pattern list is tried in order.
		boolean multiCmdPattern = true;
		String errMsg = "ResultPattern:SyntaxErr:> Child result object without cmd_pattern element";
		if(getCmdPattern() != null)
		{
			multiCmdPattern = false;
			errMsg = "ResultPattern:SyntaxErr:> Child result object without pattern element";
		}	 
		for(int index = 0; index < size; index++)
		{
			Result result = (Result)children.get(index);
			int counter = 0;
			List cmdPatterns = null;
			String pattern = null;
			// Example: for a parent without cmd_pattern and a child with cmd_patterns "a" and "b",
			// counter goes 0 then 1, and the loop stops once counter reaches the list size; the
			// child is returned on the first match.
			do
			{
				if(multiCmdPattern)
				{
					if(cmdPatterns == null)
						cmdPatterns = result.getCmdPatterns();
					
					// A child with no cmd_pattern elements gives an empty list, which is
					// treated as a missing pattern.
					pattern = cmdPatterns.isEmpty() ? null : (String)cmdPatterns.get(counter);
					counter++;
				}
				else
					pattern = result.getPattern();
				
				// A missing pattern is only logged and is still passed to PatternMatcher; later
				// patterns and children are tried if it does not match.
				if(pattern == null)
				{
					Util.printLog(errMsg);
					Util.printLog("> must add the specified tag otherwise the parent status will reflect.");
				}	
				boolean match = PatternMatcher.matches(cmdPattern,pattern);
				if(match)
					return result;
			}while(multiCmdPattern && (cmdPatterns.size() > counter));
		}
		return null;
	}
	
	public String toString()
	{
		StringBuffer buffer = new StringBuffer();
		buffer.append("----------------------------------------------\n");
		String pattern = "pattern|"+getPattern();
		String cmdPattern = "cmd_pattern|"+getCmdPattern();
		String status = "status|"+getStatus();
		String message = "message|"+getMessage();
		String resultAttr = "result_attr|"+getResultAttr();
		appendLine(buffer, "Result");
		appendIndented(buffer, pattern);
		appendIndented(buffer, cmdPattern);
		appendIndented(buffer,status);
		appendIndented(buffer,message);
		appendIndented(buffer,resultAttr);
		buffer.append("Child Result Start");
		List childResults = getChildResults();
		for(int index = 0; index < childResults.size();index++)
		{
			Result result = (Result)childResults.get(index);
			// Each child's dump is wrapped in '+' characters and nests recursively.
			buffer.append("+"+result.toString()+"+");
		}
		buffer.append("Child Result End");
		buffer.append("\n----------------------------------------------");
		return buffer.toString();
	}
	
	private void appendLine(StringBuffer buffer, String text) {
		if (!text.equals("")) {
			buffer.append(text+"\n");
		}
	}
	private void appendIndented(StringBuffer buffer, String text) {
		if (!text.equals("")) {
			appendLine(buffer, "\t"+text);
		}
	}
}
