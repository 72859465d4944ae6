package com.adventnet.nba.engine;

import com.adventnet.nba.data.Streamizable;
import com.adventnet.persistence.Row;

/**
 * Turns the data of a stream into database rows: the tables it is written to, and its rows of
 * one table (with the ids of the alert profiles it raised).
 */
public interface DbMaplet
{
	public String[] mapTableList(Streamizable data, NbaSession session);

	public Row[] mapRowList(Streamizable data, String table, NbaSession session, Long[] profIds);
}
