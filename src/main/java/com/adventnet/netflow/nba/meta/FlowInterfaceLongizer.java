/*
 * Converts an interface display name or numeric id string to an interface id through
 * FlowInterfaceCatalog.getId, which may query the database; the other conversions return null.
 */
package com.adventnet.netflow.nba.meta;

import com.adventnet.nba.meta.Formatizer;

import java.math.BigInteger;

public class FlowInterfaceLongizer implements Formatizer
{
	public FlowInterfaceLongizer()
	{
	}

	public Long toLong(String value)
	{
		if (value == null) return null;

		Long id = FlowInterfaceCatalog.getInstance().getId(value);

		return ((id == null) ? null : new Long(id.longValue()));
	}

	public BigInteger toBigInteger(String value)
	{
		return null;
	}

	public String toString(Object value)
	{
		return null;
	}
}
