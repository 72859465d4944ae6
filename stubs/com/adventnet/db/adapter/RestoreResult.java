// Stand-in for the persistence platform's outcome of one restore (com.adventnet.db.adapter.RestoreResult).
package com.adventnet.db.adapter;

import java.io.File;

public class RestoreResult {
	private final RestoreDBParams params;

	public RestoreResult(RestoreDBParams params) {
		this.params = params;
	}

	/** The folder holding the archive. */
	public String getBackupFolder() {
		return new File(params.getSourceFile()).getAbsoluteFile().getParent();
	}

	/** The archive's file name (with ".ezip"). */
	public String getBackupFile() {
		return new File(params.getSourceFile()).getName();
	}

	public String getArchivePassword() {
		return params.getArchivePassword();
	}
}
