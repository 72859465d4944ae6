// Stand-in for the persistence platform's outcome of one backup (com.adventnet.db.adapter.BackupResult).
package com.adventnet.db.adapter;

public class BackupResult {
	private final String backupFolder;
	private final String backupFile;
	private final String archivePassword;
	private final BackupRestoreConfigurations.BACKUP_TYPE backupType;
	private final BackupRestoreConfigurations.BACKUP_MODE backupMode;
	private final BackupRestoreConfigurations.BACKUP_CONTENT_TYPE backupContentType;
	private final long startTime;
	private final long endTime;

	public BackupResult(BackupDBParams params, BackupStatus status) {
		this.backupFolder = params.backupFolder;
		this.backupFile = params.zipFileName + ".ezip";
		this.archivePassword = params.archivePassword;
		this.backupType = params.backupType;
		this.backupMode = params.backupMode;
		this.backupContentType = params.backupContentType;
		this.startTime = status.getStartTime();
		this.endTime = status.getEndTime();
	}

	/** The folder holding the archive. */
	public String getBackupFolder() {
		return backupFolder;
	}

	/** The archive's file name (with ".ezip"). */
	public String getBackupFile() {
		return backupFile;
	}

	public String getArchivePassword() {
		return archivePassword;
	}

	public BackupRestoreConfigurations.BACKUP_TYPE getBackupType() {
		return backupType;
	}

	public BackupRestoreConfigurations.BACKUP_MODE getBackupMode() {
		return backupMode;
	}

	public BackupRestoreConfigurations.BACKUP_CONTENT_TYPE getBackupContentType() {
		return backupContentType;
	}

	public long getStartTime() {
		return startTime;
	}

	public long getEndTime() {
		return endTime;
	}
}
