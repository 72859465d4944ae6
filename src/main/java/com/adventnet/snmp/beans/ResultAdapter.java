package com.adventnet.snmp.beans;

/** A ResultListener that ignores results; subclasses take the ones they want. */
public class ResultAdapter implements ResultListener
{
	public void setResult(ResultEvent event)
	{
	}
}
