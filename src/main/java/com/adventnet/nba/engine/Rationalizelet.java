package com.adventnet.nba.engine;

import com.adventnet.nba.data.Event;
import com.adventnet.nba.data.Streamizable;

/**
 * Draws conclusions from the processed data of a stream (the problem an event shows); gives
 * back the event it concluded on, or null.
 */
public interface Rationalizelet
{
	public Event rationalize(Streamizable data, NbaSession session);
}
