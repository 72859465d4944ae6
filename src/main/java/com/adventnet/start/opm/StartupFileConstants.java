package com.adventnet.start.opm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.adventnet.nms.util.FileConstants;

/**
 * The files the start-up checks guard: the installation folder, the folder their backups are
 * kept in (same relative paths), the configuration files backed up at each good start, and the
 * file the database start errors are written to.
 */
public class StartupFileConstants
{
	public static final String ROOT_DIR = FileConstants.ROOT_DIR;
	public static final String FILEBACKUP_DIR = FileConstants.FILEBACKUP_DIR;
	public static final String PGSQL_ERR_FILE = FileConstants.PGSQL_ERR_FILE;

	/** Backed up after a good start, restored when found corrupted at the next one. */
	public static final List<String> filesToBackup = new ArrayList<String>(Arrays.asList(
		FileConstants.SERVERPARAMETERS_CONF,
		FileConstants.DBPARAMS_CONF,
		FileConstants.SYSTEM_PROPERTIES,
		FileConstants.SERVER_XML,
		FileConstants.MODULE_STARTSTOP_PROCESSORS_XML,
		FileConstants.CUSTOMER_CONFIG_XML,
		FileConstants.NOCSERVERDETAILS_XML,
		FileConstants.COMMUNICATIONINFO_XML,
		FileConstants.SMARTUPDATEMANAGER_XML,
		FileConstants.DOWNLOAD_DO_CONF,
		FileConstants.ITOM_FOS_CONF));
}
