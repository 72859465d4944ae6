package com.adventnet.iam.xss;

/**
 * Encodes text for safe output in an HTML page: the characters that could start markup, an
 * attribute or an entity become character references.
 */
public class IAMEncoder
{
	public static String encodeHTML(String text)
	{
		if (text == null)
		{
			return null;
		}
		StringBuilder sb = new StringBuilder(text.length() + 16);
		for (int i = 0; i < text.length(); i++)
		{
			char c = text.charAt(i);
			switch (c)
			{
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&#x27;"); break;
			case '/': sb.append("&#x2F;"); break;
			case '%': sb.append("&#x25;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}
}
