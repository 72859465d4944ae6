package com.adventnet.me.opmanager.server.api;

/**
 * API answers in XML: &lt;response&gt;&lt;result&gt;&lt;message&gt;...
 * for a success, &lt;response&gt;&lt;error code="..."&gt;&lt;message&gt;... for an error.
 */
public class XmlResponse extends APIResponse
{
	protected String getContentType()
	{
		return "text/xml";//No I18N
	}

	private static String escape(String s)
	{
		if (s == null)
		{
			return "";
		}
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");//No I18N
	}

	public String generateResponse(String message)
	{
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><response><result><message>" + escape(message) + "</message></result></response>";//No I18N
	}

	public String getErrorResponse(int code, String message)
	{
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><response><error code=\"" + code + "\"><message>" + escape(message) + "</message></error></response>";//No I18N
	}
}
