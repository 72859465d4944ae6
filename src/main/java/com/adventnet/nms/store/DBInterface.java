package com.adventnet.nms.store;

/**
 * An object the relational store keeps, known by its key.
 */
public interface DBInterface
{
	public String getKey();
}
