package com.adventnet.me.opmanager.aiops.recommendation.model;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Impact text of a forecast alert, with the full lists behind its placeholders ($SERVICES,
 * $APPS, $VMS, ...) when the text names only the first of them.
 */
public class ImpactResult
{
	private String message;
	private final Map<String, List<String>> impactProps = new HashMap<String, List<String>>();

	public String getMessage()
	{
		return message;
	}

	public void setMessage(String message)
	{
		this.message = message;
	}

	public Map<String, List<String>> getImpactProps()
	{
		return impactProps;
	}

	public void setImpactProps(String placeholder, List<String> values)
	{
		impactProps.put(placeholder, values);
	}
}
