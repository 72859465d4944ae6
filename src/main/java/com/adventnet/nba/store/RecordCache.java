package com.adventnet.nba.store;

import com.adventnet.nba.data.Record;
import com.adventnet.nba.data.RecordKey;

import java.util.TreeMap;

/**
 * The records cached in a session, one line per record stream.
 */
public class RecordCache
{
	private final TreeMap<RecordKey, RecordLine> lines = new TreeMap<RecordKey, RecordLine>();

	public synchronized RecordLine get(RecordKey rkey)
	{
		return (rkey == null) ? null : lines.get(rkey);
	}

	synchronized RecordLine add(Record rec)
	{
		RecordKey rkey = new RecordKey(rec.getStream());
		RecordLine line = lines.get(rkey);
		if (line == null)
		{
			line = new RecordLine();
			lines.put(rkey, line);
		}
		line.add(rec);
		return line;
	}

	synchronized void remove(Record rec, RecordLine line)
	{
		if (line != null && line.remove(rec) && line.size() == 0)
		{
			lines.values().remove(line);
		}
	}

	synchronized void clear()
	{
		lines.clear();
	}

	/** The number of record streams with cached records. */
	public synchronized long size()
	{
		return lines.size();
	}

	/** The number of cached records. */
	public synchronized long records()
	{
		long n = 0;
		for (RecordLine l : lines.values())
		{
			n += l.size();
		}
		return n;
	}

	public synchronized boolean isEmpty()
	{
		return lines.isEmpty();
	}

	/** All cached records, stream by stream. */
	public synchronized Record[] getList()
	{
		java.util.ArrayList<Record> all = new java.util.ArrayList<Record>();
		for (RecordLine l : lines.values())
		{
			all.addAll(java.util.Arrays.asList(l.getList()));
		}
		return all.toArray(new Record[0]);
	}

	public synchronized String toString()
	{
		StringBuilder sb = new StringBuilder("<RecordCache streams=\"" + lines.size() + "\">\n");
		for (RecordKey k : lines.keySet())
		{
			sb.append("  ").append(k).append(" records=").append(lines.get(k).size()).append('\n');
		}
		return sb.append("</RecordCache>").toString();
	}
}
