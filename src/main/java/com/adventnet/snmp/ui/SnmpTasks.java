package com.adventnet.snmp.ui;

/**
 * The MIB browser's tasks: the dialogs reach the browser's MIB operations, view, model and
 * applet through it.
 */
public class SnmpTasks
{
	MibBrowser browser;

	public SnmpTasks(MibBrowser browser)
	{
		this.browser = browser;
	}
}
