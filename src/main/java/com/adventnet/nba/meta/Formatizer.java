package com.adventnet.nba.meta;

import java.math.BigInteger;

/**
 * Converts the value of a field between its stored form and the text shown to users:
 * text to a long or a BigInteger key, and a value (map, list, ...) to text.
 */
public interface Formatizer
{
	public Long toLong(String value);

	public BigInteger toBigInteger(String value);

	public String toString(Object value);
}
