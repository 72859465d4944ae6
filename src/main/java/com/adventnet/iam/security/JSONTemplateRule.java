package com.adventnet.iam.security;

/**
 * The names used in the trace of a failing JSON parameter value: each trace element has a TYPE
 * (KEY of an object member or INDEX of an array element) and the VALUE of that key or index.
 */
public class JSONTemplateRule
{
	public enum JSON_EXCEPTION_TRACE
	{
		TYPE, VALUE
	}

	public enum JSON_ELEMENT_TYPE_INDICATOR
	{
		KEY, INDEX
	}

	private JSONTemplateRule()
	{
	}
}
