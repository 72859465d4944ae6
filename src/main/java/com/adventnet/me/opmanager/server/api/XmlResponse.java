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

	protected String serialize(Object data)
	{
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><response><result>");//No I18N
		write(sb, data);
		return sb.append("</result></response>").toString();//No I18N
	}

	/** Maps become one element a key, lists one item element a value, everything else text. */
	private static void write(StringBuilder sb, Object data)
	{
		if (data instanceof java.util.Map)
		{
			for (java.util.Map.Entry<?, ?> e : ((java.util.Map<?, ?>) data).entrySet())
			{
				String name = String.valueOf(e.getKey()).replaceAll("[^A-Za-z0-9_.-]", "_");//No I18N
				name = name.matches("[A-Za-z_].*") ? name : "_" + name;//No I18N
				sb.append('<').append(name).append('>');
				write(sb, e.getValue());
				sb.append("</").append(name).append('>');
			}
		}
		else if (data instanceof java.util.Collection)
		{
			for (Object o : (java.util.Collection<?>) data)
			{
				sb.append("<item>");//No I18N
				write(sb, o);
				sb.append("</item>");//No I18N
			}
		}
		else if (data != null)
		{
			sb.append(escape(String.valueOf(data)));
		}
	}
}
