package com.adventnet.snmp.beans;

import java.util.EventListener;

/** Told when the rows of an SnmpTable change, the walk ends or fails. */
public interface SnmpTableListener extends EventListener
{
	void tableChanged(SnmpTableEvent event);
}
