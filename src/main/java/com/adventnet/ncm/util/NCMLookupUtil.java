package com.adventnet.ncm.util;

import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.persistence.Persistence;

/**
 * Looks up the persistence beans the configuration-management code stores through: the shared
 * "Persistence" bean and "PurePersistence", which runs each call in a transaction of its own.
 */
public class NCMLookupUtil
{
	private static NCMLookupUtil instance = null;

	private NCMLookupUtil()
	{
	}

	public static synchronized NCMLookupUtil getInstance()
	{
		if(instance == null)
		{
			instance = new NCMLookupUtil();
		}
		return instance;
	}

	public Persistence getPersistence()
	{
		return lookup("Persistence");
	}

	public Persistence getNewTxnPersistence()
	{
		return lookup("PurePersistence");
	}

	private Persistence lookup(String beanName)
	{
		try
		{
			return (Persistence) BeanUtil.lookup(beanName);
		}
		catch(Exception e)
		{
			throw new IllegalStateException("Persistence bean " + beanName + " is not available", e);
		}
	}
}
