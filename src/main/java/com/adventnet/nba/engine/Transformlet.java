package com.adventnet.nba.engine;

import com.adventnet.nba.data.Event;
import com.adventnet.nba.data.EventKey;
import com.adventnet.nba.data.Record;
import com.adventnet.nba.data.RecordKey;
import com.adventnet.nba.data.Streamizable;
import com.adventnet.nba.meta.Stream;

/**
 * Makes the data of a stream out of an input: the events of an event stream for one resource
 * (EventKey), or the records of a record stream (RecordKey). The stream catalog gives each
 * transformlet its stream and then has it load its settings.
 */
public interface Transformlet
{
	public void setStream(Stream stream);

	public void load();

	public Event[] transform(Streamizable data, EventKey ekey, NbaSession session);

	public Record[] transform(Streamizable data, RecordKey rkey, NbaSession session);
}
