package com.adventnet.nba.engine;

import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.PersistenceUtil;

/**
 * Hands the behaviour-analysis engine the persistence service that its catalogs and
 * alert profiles read and write.
 */
public class NbaPersistenceRemote
{
	public static Persistence getPersistence()
	{
		return PersistenceUtil.getPersistence();
	}
}
