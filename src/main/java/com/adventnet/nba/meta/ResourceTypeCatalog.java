package com.adventnet.nba.meta;

/**
 * The types of resources the engine keeps events for, named for display ("Source IP: 10.0.0.1").
 * Ids are given in the order of TYPES, from 1; resource context n (ResourceContextCatalog, the
 * contexts after "Resource") maps to type n.
 */
public class ResourceTypeCatalog implements Catalog
{
	static final String[] TYPES = {
		"Source IP", "Destination IP", "Source Network", "Destination Network", "Router",
		"Source IP and Protocol", "Destination IP and Protocol", "Source IP and TCP Flags", "Destination IP and TCP Flags",
		"Source End Point", "Destination End Point", "Source IP and Destination Port", "Destination IP and Source Port",
		"IP Link", "Source End Point Link", "Destination End Point Link", "Source End Point Link and TCP Flags",
		"Destination End Point Link and TCP Flags", "Byte per Packet", "Source Flow Key", "Destination Flow Key"
	};
	private static final ResourceTypeCatalog INSTANCE = new ResourceTypeCatalog();

	public static ResourceTypeCatalog getInstance()
	{
		return INSTANCE;
	}

	/** The name of a type id; null for an unknown id. */
	public String getName(Long id)
	{
		return (id == null || id < 1 || id > TYPES.length) ? null : TYPES[(int) (id - 1)];
	}

	public boolean isInit()
	{
		return true;
	}

	public void reinit()
	{
	}
}
