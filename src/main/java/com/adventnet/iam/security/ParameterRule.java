package com.adventnet.iam.security;

/**
 * What a request parameter may hold: its name, data type, the pattern of allowed values, how
 * often it may occur, its length and, for an array, its size.
 */
public class ParameterRule
{
	private final String paramName;
	private final String dataType;
	private final String allowedValueRegex;
	private final int minOccurrences;
	private final int maxOccurrences;
	private final int minLength;
	private final int maxLength;
	private final String arraySize;

	public ParameterRule(String paramName, String dataType, String allowedValueRegex, int minOccurrences, int maxOccurrences, int minLength, int maxLength, String arraySize)
	{
		this.paramName = paramName;
		this.dataType = dataType;
		this.allowedValueRegex = allowedValueRegex;
		this.minOccurrences = minOccurrences;
		this.maxOccurrences = maxOccurrences;
		this.minLength = minLength;
		this.maxLength = maxLength;
		this.arraySize = arraySize;
	}

	public String getParamName()
	{
		return paramName;
	}

	public String getDataType()
	{
		return dataType;
	}

	public String getAllowedValueRegex()
	{
		return allowedValueRegex;
	}

	public int getMinOccurrences()
	{
		return minOccurrences;
	}

	public int getMaxOccurrences()
	{
		return maxOccurrences;
	}

	public int getMinLength()
	{
		return minLength;
	}

	public int getMaxLength()
	{
		return maxLength;
	}

	public String getArraySize()
	{
		return arraySize;
	}
}
