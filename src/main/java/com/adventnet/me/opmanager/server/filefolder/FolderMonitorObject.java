package com.adventnet.me.opmanager.server.filefolder;

import com.adventnet.me.opmanager.topodb.OpManagerObject;

/**
 * One folder monitor of a device as a poll hands it to FolderMonitorEventGenerator: the monitor
 * (FOLDERMONITORS), the device it runs on and when the values were collected.
 */
public class FolderMonitorObject {
	public long fileMonitorId;
	public long lastPolledtime;
	private String monitorName;
	private long moid;
	private OpManagerObject opmanagerObject;

	public FolderMonitorObject(long fileMonitorId, String monitorName, long moid, OpManagerObject opmanagerObject, long lastPolledtime) {
		this.fileMonitorId = fileMonitorId;
		this.monitorName = monitorName;
		this.moid = moid;
		this.opmanagerObject = opmanagerObject;
		this.lastPolledtime = lastPolledtime;
	}

	public long getFolderMonitorID() {
		return fileMonitorId;
	}

	public String getMonitorName() {
		return monitorName;
	}

	public long getMOID() {
		return moid;
	}

	public OpManagerObject getOpmanagerObject() {
		return opmanagerObject;
	}
}
