package com.adventnet.utils;

import java.awt.Font;

/** Look of the SNMP user interface beans. */
public class SnmpUIUtils
{
	private static Font font = new Font("Dialog", Font.PLAIN, 12);

	/** The font of the beans' labels and fields. */
	public static Font getFont()
	{
		return font;
	}
}
