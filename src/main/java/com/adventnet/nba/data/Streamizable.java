package com.adventnet.nba.data;

/**
 * What flows through the behaviour analysis engine's streams (a flow record or an event): the
 * stream and data category it belongs to, its values by field id, and how far the engine has
 * taken it (its state).
 */
public interface Streamizable
{
	/** The id of the stream (StreamCatalog) it belongs to. */
	public Long getStream();

	/** The id of its data category (DataCtgyCatalog): a flow, an aggregate, a correlation. */
	public Long getCtgy();

	/** The value of a field (FieldCatalog id); null when it has none. */
	public Object get(Long id);

	public long getState();

	public void setState(long state);
}
