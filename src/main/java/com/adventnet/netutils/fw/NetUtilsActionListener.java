package com.adventnet.netutils.fw;

import java.util.EventListener;

/**
 * Listener of a running tool (ping, subnet scan): told of each piece of data found and of the end.
 */
public interface NetUtilsActionListener extends EventListener
{
	void netutilsDataFound(NetUtilsActionEvent event);

	void netutilsActionCompleted(NetUtilsActionEvent event);
}
