// Stand-in for the persistence platform's backup request (com.adventnet.db.adapter.BackupDBParams).
package com.adventnet.db.adapter;

public class BackupDBParams {
	/** Folder that receives the archive. */
	public String backupFolder;
	/** Archive name without the ".ezip" extension. */
	public String zipFileName;
	/** Password of the archive; null for none. */
	public String archivePassword;
	public BackupRestoreConfigurations.BACKUP_TYPE backupType = BackupRestoreConfigurations.BACKUP_TYPE.FULL_BACKUP;
	public BackupRestoreConfigurations.BACKUP_MODE backupMode = BackupRestoreConfigurations.BACKUP_MODE.ONLINE_BACKUP;
	public BackupRestoreConfigurations.BACKUP_CONTENT_TYPE backupContentType = BackupRestoreConfigurations.BACKUP_CONTENT_TYPE.BINARY;

	@Override
	public String toString() {
		return "BackupDBParams[backupFolder=" + backupFolder + ", zipFileName=" + zipFileName + ", backupType=" + backupType
				+ ", backupMode=" + backupMode + ", backupContentType=" + backupContentType + "]";
	}
}
