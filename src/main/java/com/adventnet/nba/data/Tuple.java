package com.adventnet.nba.data;

/**
 * Values by field id that filters are looked up with, outside a record or an event.
 */
public interface Tuple
{
	public Object get(Long id);
}
