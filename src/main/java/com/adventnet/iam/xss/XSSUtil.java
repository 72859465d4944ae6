package com.adventnet.iam.xss;

import java.util.regex.Pattern;

/**
 * Detects text that would run script when shown in a page: script or active elements, event
 * handler attributes, script URLs and expressions.
 */
public class XSSUtil
{
	private static final Pattern XSS = Pattern.compile("(?is)<\\s*/?\\s*(script|iframe|frame|object|embed|applet|svg|img|link|meta|style|base|form|body|math)\\b"//No I18N
		+ "|\\bon[a-z]+\\s*=|(java|vb)script\\s*:|data\\s*:\\s*text/html|expression\\s*\\(|&#x?0*(60|3c);?");//No I18N

	/** true when the value holds markup or script that could run in a page. */
	public static boolean detectXSS(String value)
	{
		return value != null && XSS.matcher(value).find();
	}
}
