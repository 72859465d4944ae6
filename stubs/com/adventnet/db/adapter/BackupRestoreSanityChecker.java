// Stand-in for the persistence platform's product hook around backup/restore (com.adventnet.db.adapter.BackupRestoreSanityChecker).
package com.adventnet.db.adapter;

public interface BackupRestoreSanityChecker {
	/** Called after the database dump is archived; false or an exception fails the backup. */
	boolean checkBackup(BackupResult backupResult);

	/** Called after the database is restored; false or an exception fails the restore. */
	boolean checkRestore(RestoreResult restoreResult);
}
