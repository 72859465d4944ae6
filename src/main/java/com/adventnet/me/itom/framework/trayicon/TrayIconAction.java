package com.adventnet.me.itom.framework.trayicon;

/**
 * What can be done with the tray icon program of the server on Windows: start it, stop it,
 * install it, remove it.
 */
public enum TrayIconAction
{
	START,
	STOP,
	INSTALL,
	REMOVE
}
