/* Stands in for the algorithm names of the machine-learning library (com.zlabs.ml), which no registry serves. */
package com.zlabs.ml.wrapper.api.algorithm;

public class Algorithm
{
	private final String name;

	private Algorithm(String name)
	{
		this.name = name;
	}

	/** forecast or matrixsketching. */
	public static Algorithm getAlgorithm(String name)
	{
		if (!"forecast".equalsIgnoreCase(name) && !"matrixsketching".equalsIgnoreCase(name))
		{
			throw new IllegalArgumentException("Unknown algorithm: " + name);
		}
		return new Algorithm(name.toLowerCase());
	}

	public String getName()
	{
		return name;
	}
}
