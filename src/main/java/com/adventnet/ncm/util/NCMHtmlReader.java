package com.adventnet.ncm.util;

import com.adventnet.ncm.api.SecureUberspector;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;
import org.apache.velocity.runtime.RuntimeConstants;

/**
 * Fills the module's HTML mail templates (Velocity templates on the class path under
 * ncm/templates/, e.g. "$restURL") with the given values; templates reach no class, file or
 * runtime through the values (SecureUberspector).
 */
public class NCMHtmlReader
{
	private static final String TEMPLATE_DIR = "ncm/templates/";

	private static VelocityEngine engine = null;

	private static synchronized VelocityEngine engine()
	{
		if(engine == null)
		{
			VelocityEngine ve = new VelocityEngine();
			ve.setProperty(RuntimeConstants.UBERSPECT_CLASSNAME, SecureUberspector.class.getName());
			ve.init();
			engine = ve;
		}
		return engine;
	}

	/**
	 * The template filled with the values; a value the map does not give stays as written.
	 */
	public String processTemplate(String templateName, Map<String, String> values) throws Exception
	{
		InputStream in = NCMHtmlReader.class.getClassLoader().getResourceAsStream(TEMPLATE_DIR + templateName);
		if(in == null)
		{
			throw new java.io.FileNotFoundException("No mail template " + templateName);
		}
		VelocityContext context = new VelocityContext();
		for(Map.Entry<String, String> e : values.entrySet())
		{
			context.put(e.getKey(), e.getValue());
		}
		StringWriter out = new StringWriter();
		try(InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8))
		{
			engine().evaluate(context, out, templateName, reader);
		}
		return out.toString();
	}
}
