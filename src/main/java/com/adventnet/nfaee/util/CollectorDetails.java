package com.adventnet.nfaee.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The identity of a flow collector towards its reporting (central) server: id, name, unique id
 * and API key, and, for the reporting server, the collectors it knows and which collector each
 * interface (sensor) id belongs to.
 */
public class CollectorDetails
{
	private final long collID;
	private final String collectorName;
	private final String uniqueID;
	private final String apiKey;
	private static final Map<Long, CollectorDetails> collectors = new ConcurrentHashMap<Long, CollectorDetails>();

	public CollectorDetails(long collID, String collectorName, String uniqueID, String apiKey)
	{
		this.collID = collID;
		this.collectorName = collectorName;
		this.uniqueID = uniqueID;
		this.apiKey = apiKey;
		collectors.put(collID, this);
	}

	public long getCollID()
	{
		return collID;
	}

	public String getCollectorName()
	{
		return collectorName;
	}

	public String getUniqueID()
	{
		return uniqueID;
	}

	public String getApiKey()
	{
		return apiKey;
	}

	/** The details of a collector by its id; null for an unknown one. */
	public CollectorDetails getCollDetails(long id)
	{
		return collectors.get(id);
	}

	/**
	 * The collector an interface (or sensor) id belongs to: ids are handed out in blocks of
	 * NFAEEConstants.LONG_ID_GEN_PER_COLL per collector, collector n's block starting at
	 * n * LONG_ID_GEN_PER_COLL.
	 */
	public long getCollIDforInt(Long id)
	{
		return id.longValue() / NFAEEConstants.LONG_ID_GEN_PER_COLL;
	}
}
