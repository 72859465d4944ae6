package com.adventnet.nba.engine;

import com.adventnet.nba.data.Record;
import com.adventnet.nba.meta.Format;

/**
 * Translates the raw input of one format (an exporter's flow) into records of the engine.
 */
public interface Translatelet
{
	public Format getFormat();

	public void setFormat(Format fmt);

	public boolean isInput(Object rawdata);

	public Record[] translate(Object rawdata, NbaSession session);
}
