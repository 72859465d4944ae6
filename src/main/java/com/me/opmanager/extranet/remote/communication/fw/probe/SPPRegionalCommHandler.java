package com.me.opmanager.extranet.remote.communication.fw.probe;

/**
 * The probe's communication with its central server; the central server can tell the probe not to
 * switch to the standby central server when the primary cannot be reached.
 */
public class SPPRegionalCommHandler {
	private static volatile boolean skipFailOverSwitchAction;

	private SPPRegionalCommHandler() {
	}

	public static void setSkipFailOverSwitchAction(boolean skip) {
		skipFailOverSwitchAction = skip;
	}
}
