package com.adventnet.snmp.beans;

import java.util.EventListener;

/** Gets the results of the asynchronous requests of an SnmpRequestServer. */
public interface ResultListener extends EventListener
{
	void setResult(ResultEvent event);
}
