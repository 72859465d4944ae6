package com.adventnet.netflow.nba.data;

import com.adventnet.nba.data.Tuple;

/**
 * A tuple of one field and its value (an address to look up in the address categories).
 */
public class OneTuple implements Tuple
{
	private final Long field;
	private final Object value;

	public OneTuple(Long field, Object value)
	{
		this.field = field;
		this.value = value;
	}

	public Object get(Long id)
	{
		return (id != null && id.equals(field)) ? value : null;
	}
}
