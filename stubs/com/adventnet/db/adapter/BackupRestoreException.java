// Stand-in for the persistence platform's backup/restore failure (com.adventnet.db.adapter.BackupRestoreException).
package com.adventnet.db.adapter;

public class BackupRestoreException extends Exception {
	private final BackupErrors backupError;
	private final RestoreErrors restoreError;

	public BackupRestoreException(BackupErrors error) {
		super(String.valueOf(error));
		this.backupError = error;
		this.restoreError = null;
	}

	public BackupRestoreException(RestoreErrors error) {
		super(String.valueOf(error));
		this.backupError = null;
		this.restoreError = error;
	}

	public BackupRestoreException(BackupErrors error, Throwable cause) {
		super(String.valueOf(error), cause);
		this.backupError = error;
		this.restoreError = null;
	}

	public BackupRestoreException(RestoreErrors error, Throwable cause) {
		super(String.valueOf(error), cause);
		this.backupError = null;
		this.restoreError = error;
	}

	public BackupRestoreException(String message) {
		super(message);
		this.backupError = null;
		this.restoreError = null;
	}

	public BackupErrors getBackupError() {
		return backupError;
	}

	public RestoreErrors getRestoreError() {
		return restoreError;
	}
}
