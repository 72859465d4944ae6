package com.calvodex.itom.upgrade.standalone;

import java.io.File;

/**
 * Files of the upgrade manager, under the server's Patch/upgrade directory.
 */
public class UpgradeManagerConstants {
	public static final String UPGRADE_DIR = System.getProperty("server.home", ".") + File.separator + "Patch" + File.separator + "upgrade";//No I18N

	/** Written while the upgrade manager stops and starts the primary server; a start that finds it removes it on exit. */
	public static final String PRIMARY_START_STOP_TEMP_FILE = UPGRADE_DIR + File.separator + "primary_start_stop.tmp";//No I18N

	/** The service pack the upgrade manager works on (PPM_NAME, PPM_BUILD) and how far it got (UPGRADE_STATUS). */
	public static final String STORED_PPM_PROPS_FILE = UPGRADE_DIR + File.separator + "ppm.props";//No I18N
}
