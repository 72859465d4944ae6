package com.adventnet.wifi.mediation.beans;

import java.util.List;

/**
 * Text of the configuration beans' toString: the elements of a list or array, one per line.
 */
public class BeanFormat
{
	public static void appendList(StringBuffer sb, List list)
	{
		if (list == null)
		{
			sb.append("null");
			return;
		}
		for (Object element : list)
		{
			sb.append("\n\t").append(element);
		}
	}

	public static void appendArray(StringBuffer sb, float[] values)
	{
		if (values == null)
		{
			sb.append("null");
			return;
		}
		for (float value : values)
		{
			sb.append("\t").append(value).append("\n");
		}
	}
}
