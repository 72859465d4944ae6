// Stand-in for the persistence platform's backup/restore kinds (com.adventnet.db.adapter.BackupRestoreConfigurations).
package com.adventnet.db.adapter;

public class BackupRestoreConfigurations {
	public enum BACKUP_TYPE {
		FULL_BACKUP, INCREMENTAL_BACKUP
	}

	/** Online: taken while the database server runs. */
	public enum BACKUP_MODE {
		ONLINE_BACKUP, OFFLINE_BACKUP
	}

	/** BINARY: a pg_dump archive (custom format) restored by pg_restore; DUMP: a plain SQL script restored by psql. */
	public enum BACKUP_CONTENT_TYPE {
		BINARY, DUMP
	}
}
