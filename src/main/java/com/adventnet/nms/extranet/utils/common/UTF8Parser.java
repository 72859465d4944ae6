package com.adventnet.nms.extranet.utils.common;

import java.nio.charset.StandardCharsets;

/**
 * Conversions between text and its UTF-8 bytes.
 */
public class UTF8Parser
{
	/** The UTF-8 bytes of the text. */
	public static byte[] parse(String text)
	{
		return text.getBytes(StandardCharsets.UTF_8);
	}

	/** The characters of UTF-8 bytes. */
	public static char[] parse(byte[] bytes)
	{
		return new String(bytes, StandardCharsets.UTF_8).toCharArray();
	}
}
