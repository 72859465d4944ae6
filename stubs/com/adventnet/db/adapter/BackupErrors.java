// Stand-in for the persistence platform's backup error codes (com.adventnet.db.adapter.BackupErrors).
package com.adventnet.db.adapter;

public enum BackupErrors {
	UNSUPPORTED_BACKUP_TYPE,
	INSUFFICIENT_STORAGE_SPACE,
	BACKUP_DIRECTORY_DOES_NOT_EXIST,
	NOT_ENOUGH_PERMISSION_FOR_BACKUP,
	PROBLEM_WHILE_BACKING_UP_DATABASE,
	PROBLEM_WHILE_ZIPPING,
	PROBLEM_IN_SANITY_CHECK
}
