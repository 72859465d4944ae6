package com.adventnet.nba.store;

import com.adventnet.nba.data.Record;
import com.adventnet.nba.data.RecordKey;

import java.util.TreeMap;

/**
 * The records cached in a session, one line per record stream. The static counters, over all
 * sessions, are read by the engine's watch board: "rkey" for record keys (lines), "recd" for
 * records, and the records processed, skipped, inserted and dropped.
 */
public class RecordCache
{
	public static long rkeyinserts = 0, rkeyupdates = 0, rkeydeletes = 0, rkeyclears = 0, rkeyoverflows = 0, rkeylaston = 0;
	public static long recdinserts = 0, recdupdates = 0, recddeletes = 0, recdclears = 0, recdoverflows = 0, recdlaston = 0;
	public static long recdsprocessed = 0, recdsskipped = 0, recdsinserted = 0, recdsdropped = 0;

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
			rkeyinserts++;
		}
		else
		{
			rkeyupdates++;
		}
		line.add(rec);
		recdinserts++;
		rkeylaston = recdlaston = System.currentTimeMillis();
		return line;
	}

	synchronized void remove(Record rec, RecordLine line)
	{
		if (line != null && line.remove(rec))
		{
			recddeletes++;
			recdlaston = System.currentTimeMillis();
			if (line.size() == 0)
			{
				lines.values().remove(line);
				rkeydeletes++;
				rkeylaston = recdlaston;
			}
		}
	}

	synchronized void clear()
	{
		if (!lines.isEmpty())
		{
			rkeyclears++;
			recdclears++;
			rkeylaston = recdlaston = System.currentTimeMillis();
		}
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
