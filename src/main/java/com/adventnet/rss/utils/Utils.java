package com.adventnet.rss.utils;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/** The form feed passwords are kept in (FEED_LOGIN_PARAMS.PASSWORD): Base64 of the UTF-8 text. */
public class Utils
{
	public static String convertToNewBase(String text)
	{
		return (text == null) ? null : Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
	}

	public static String convertFromBase(String stored)
	{
		return (stored == null) ? null : new String(Base64.getDecoder().decode(stored), StandardCharsets.UTF_8);
	}
}
