package com.adventnet.me.itom.framework.usermgmnt;

import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;

import java.io.File;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The first download of the central server's users to a probe: the central sends the user rows
 * (a map whose values are the DataObjects of the user tables); once they are stored the probe
 * takes the later user changes of the central server. That the download is done is kept as a
 * marker file (system property central.usersync.file, default conf/CentralUserSync.done).
 */
public class DownloadUserMgmntDOUtil {
	private static final Logger LOGGER = Logger.getLogger(DownloadUserMgmntDOUtil.class.getName());
	private static final DownloadUserMgmntDOUtil INSTANCE = new DownloadUserMgmntDOUtil();

	public static DownloadUserMgmntDOUtil getInstance() {
		return INSTANCE;
	}

	private File marker() {
		return new File(System.getProperty("central.usersync.file", "conf/CentralUserSync.done"));
	}

	public boolean isCentralUserSyncCompleted() {
		return marker().exists();
	}

	/** Stores the downloaded rows; true when all were stored, and the download is then marked done. */
	public boolean updateDBWithDownloadedData(Map reqMap) {
		try {
			for (Object value : reqMap.values()) {
				if (value instanceof DataObject && !((DataObject) value).isEmpty()) {
					DataAccess.add((DataObject) value);
				}
			}
			File marker = marker();
			if (marker.getParentFile() != null) {
				marker.getParentFile().mkdirs();
			}
			marker.createNewFile();
			return true;
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Cannot store the users downloaded from the central server", e);
			return false;
		}
	}
}
