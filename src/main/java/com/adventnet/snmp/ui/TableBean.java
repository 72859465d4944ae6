package com.adventnet.snmp.ui;

import com.adventnet.snmp.beans.CustomizerTemplate;

/** A table bean whose SNMP settings the v3 user customizer can edit. */
public interface TableBean
{
	CustomizerTemplate getSnmpTableModel();
}
