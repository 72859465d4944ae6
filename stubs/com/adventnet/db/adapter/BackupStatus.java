// Stand-in for the persistence platform's progress of one backup (com.adventnet.db.adapter.BackupStatus).
package com.adventnet.db.adapter;

public class BackupStatus {
	public enum Status {
		STARTED, COMPLETED, FAILED
	}

	private final long startTime = System.currentTimeMillis();
	private long endTime = -1;
	private Status status = Status.STARTED;
	private String dumpFileName;

	public long getStartTime() {
		return startTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public Status getStatus() {
		return status;
	}

	public void setStatus(Status status) {
		this.status = status;
		if (status != Status.STARTED) {
			endTime = System.currentTimeMillis();
		}
	}

	public String getDumpFileName() {
		return dumpFileName;
	}

	public void setDumpFileName(String dumpFileName) {
		this.dumpFileName = dumpFileName;
	}
}
