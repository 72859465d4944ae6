package com.adventnet.snmp.beans;

import java.util.EventListener;

/** Told of every trap or inform an SnmpTrapReceiver accepts. */
public interface TrapListener extends EventListener
{
	void receivedTrap(TrapEvent trap);
}
