package com.adventnet.nba.data;

/**
 * An event of an event (resource) stream: what a transformlet makes of records or of other
 * events for one stream and resource, kept in the engine's event cache under its key, and the
 * time span (ms) it covers.
 */
public interface Event extends Streamizable
{
	public EventKey getEventKey();

	public Long getStartOn();

	public Long getEndOn();
}
