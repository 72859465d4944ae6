package com.adventnet.netutils.fw;

import java.util.EventObject;

/**
 * What a running tool reports to its listener: the tool and the result data it found or ended with.
 */
public class NetUtilsActionEvent extends EventObject
{
	private final Object resultData;

	public NetUtilsActionEvent(Object source, Object resultData)
	{
		super(source);
		this.resultData = resultData;
	}

	public Object getResultData()
	{
		return resultData;
	}
}
