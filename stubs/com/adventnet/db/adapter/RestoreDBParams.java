// Stand-in for the persistence platform's restore request read from a backup archive (com.adventnet.db.adapter.RestoreDBParams).
package com.adventnet.db.adapter;

public class RestoreDBParams {
	private final String sourceFile;
	private final String archivePassword;
	private final BackupRestoreConfigurations.BACKUP_MODE restoreBackupMode;
	private final BackupRestoreConfigurations.BACKUP_CONTENT_TYPE restoreBackupContentType;

	public RestoreDBParams(String sourceFile, String archivePassword, BackupRestoreConfigurations.BACKUP_MODE mode,
			BackupRestoreConfigurations.BACKUP_CONTENT_TYPE contentType) {
		this.sourceFile = sourceFile;
		this.archivePassword = archivePassword;
		this.restoreBackupMode = mode;
		this.restoreBackupContentType = contentType;
	}

	/** Absolute path of the archive. */
	public String getSourceFile() {
		return sourceFile;
	}

	public String getArchivePassword() {
		return archivePassword;
	}

	public BackupRestoreConfigurations.BACKUP_MODE getRestoreBackupMode() {
		return restoreBackupMode;
	}

	public BackupRestoreConfigurations.BACKUP_CONTENT_TYPE getRestoreBackupContentType() {
		return restoreBackupContentType;
	}

	@Override
	public String toString() {
		return "RestoreDBParams[sourceFile=" + sourceFile + ", mode=" + restoreBackupMode + ", contentType=" + restoreBackupContentType + "]";
	}
}
