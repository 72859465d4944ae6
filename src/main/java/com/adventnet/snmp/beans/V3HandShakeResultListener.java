package com.adventnet.snmp.beans;

import java.util.EventListener;

/** Told how the background v3 discovery and time synchronization of a user ended. */
public interface V3HandShakeResultListener extends EventListener
{
	void receiveHandShakeResult(V3HandShakeResultEvent event);
}
