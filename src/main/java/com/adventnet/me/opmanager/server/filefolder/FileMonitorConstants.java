package com.adventnet.me.opmanager.server.filefolder;

/**
 * The choices of the folder-existence and file-contains thresholds (stored as the codes 1 and 2
 * in COMMONTHRESHOLDVALUES.THRESHOLDVALUES / COMMONREARMVALUES.REARMVALUES).
 */
public class FileMonitorConstants {
	public static final String SELECT_FOLDER_EXITS = "Exists";
	public static final String SELECT_FOLDER_DOES_NOT_EXITS = "Does not exist";
	public static final String SELECT_CONTAINS = "Contains";
	public static final String SELECT_NOT_CONTAINS = "Does not contain";
}
