package com.adventnet.snmp.ui;

/** A panel of a settings dialog whose fields are switched on and off together. */
interface StateTransmitter
{
	void setChildrenEnabled(boolean state);
}
