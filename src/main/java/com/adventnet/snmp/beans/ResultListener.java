package com.adventnet.snmp.beans;

import java.util.EventListener;

/** Gets the results of the asynchronous requests of an SnmpRequestServer. */
public interface ResultListener extends EventListener
{
	void setResult(ResultEvent event);

	/** The result of the request as text; listeners that read the ResultEvent leave it empty. */
	default void setStringResult(String result)
	{
	}

	/** The result of the request as a number; listeners that read the ResultEvent leave it empty. */
	default void setNumericResult(long result)
	{
	}
}
