package com.adventnet.netflow.flow.util;

import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.PersistenceUtil;

/**
 * Hands the flow module the persistence service its tables are read and written through.
 */
public class NetFlowPersistenceRemote
{
	public static Persistence getPersistence()
	{
		return PersistenceUtil.getPersistence();
	}
}
