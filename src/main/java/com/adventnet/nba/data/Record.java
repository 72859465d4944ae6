package com.adventnet.nba.data;

/**
 * A record of a record stream (a flow as an exporter reported it), identified by its key.
 */
public interface Record extends Streamizable
{
	public RecordKey getRecordKey();

	public void setRecordKey(RecordKey rkey);
}
