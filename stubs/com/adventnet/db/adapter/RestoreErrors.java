// Stand-in for the persistence platform's restore error codes (com.adventnet.db.adapter.RestoreErrors).
package com.adventnet.db.adapter;

public enum RestoreErrors {
	PROBLEM_PRE_RESTORE_DATABASE,
	UNSUPPORTED_RESTORE_TYPE,
	INCOMPATIBLE_BACKUP,
	BACKUP_FILE_NOT_FOUND,
	PROBLEM_WHILE_UNZIPPING,
	PROBLEM_WHILE_RESTORING_DATABASE,
	PROBLEM_IN_SANITY_CHECK
}
