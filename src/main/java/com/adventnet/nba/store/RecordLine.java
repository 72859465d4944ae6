package com.adventnet.nba.store;

import com.adventnet.nba.data.Record;

import java.util.ArrayList;

/**
 * The records of one stream cached in a session, in the order they came.
 */
public class RecordLine
{
	private final ArrayList<Record> list = new ArrayList<Record>();

	synchronized void add(Record rec)
	{
		list.add(rec);
	}

	synchronized boolean remove(Record rec)
	{
		for (int i = 0; i < list.size(); i++)
		{
			if (list.get(i) == rec)
			{
				list.remove(i);
				return true;
			}
		}
		return false;
	}

	public synchronized long size()
	{
		return list.size();
	}

	public synchronized Record[] getList()
	{
		return list.toArray(new Record[0]);
	}
}
