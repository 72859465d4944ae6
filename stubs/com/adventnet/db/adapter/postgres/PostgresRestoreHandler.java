// Stand-in for the persistence platform's PostgreSQL restore (com.adventnet.db.adapter.postgres.PostgresRestoreHandler): reads an
// archive written by PostgresBackupHandler, restores its dump into the settings file's database (pg_restore for a binary dump,
// psql for a plain one), then hands the archive to the product's sanity checker.
package com.adventnet.db.adapter.postgres;

import com.adventnet.db.adapter.BackupRestoreConfigurations;
import com.adventnet.db.adapter.BackupRestoreException;
import com.adventnet.db.adapter.BackupRestoreSanityChecker;
import com.adventnet.db.adapter.RestoreDBParams;
import com.adventnet.db.adapter.RestoreErrors;
import com.adventnet.db.adapter.RestoreResult;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PostgresRestoreHandler {
	private static final Logger LOGGER = Logger.getLogger(PostgresRestoreHandler.class.getName());

	private File tempBackupDirectory;
	private Properties indexProps;

	/** Restores the archive; the extracted dump is removed afterwards. */
	public RestoreResult doRestore(String backupZipName, String password, BackupRestoreSanityChecker sanityChecker) throws BackupRestoreException {
		try {
			RestoreDBParams params = preRestoreDB(backupZipName, password);
			restoreDB(params);
			resetPassword();
			RestoreResult result = new RestoreResult(params);
			if (sanityChecker != null && !sanityChecker.checkRestore(result)) {
				throw new BackupRestoreException(RestoreErrors.PROBLEM_IN_SANITY_CHECK);
			}
			LOGGER.log(Level.INFO, "Restore completed from {0}", backupZipName);
			return result;
		} finally {
			if (tempBackupDirectory != null) {
				PgTools.deleteTree(tempBackupDirectory.getParentFile());
			}
		}
	}

	/** Extracts the archive's index file and dump and reads what the archive holds. */
	protected RestoreDBParams preRestoreDB(String backupZipName, String password) throws BackupRestoreException {
		File zip = new File(backupZipName).getAbsoluteFile();
		if (!zip.isFile()) {
			throw new BackupRestoreException(RestoreErrors.BACKUP_FILE_NOT_FOUND);
		}
		if (password != null && !password.isEmpty()) {
			// java.util.zip reads no encrypted entries
			throw new BackupRestoreException(RestoreErrors.PROBLEM_WHILE_UNZIPPING);
		}
		String name = zip.getName().replace(".ezip", "");
		try {
			File extractRoot = java.nio.file.Files.createTempDirectory("restore_").toFile();
			tempBackupDirectory = new File(extractRoot, name);
			PgTools.unzip(zip, name + "/index.props", extractRoot);
			indexProps = new Properties();
			try (InputStream in = new FileInputStream(new File(tempBackupDirectory, "index.props"))) {
				indexProps.load(in);
			}
			PgTools.unzip(zip, name + "/" + indexProps.getProperty("dump_file"), extractRoot);
		} catch (IOException | RuntimeException e) {
			throw new BackupRestoreException(RestoreErrors.PROBLEM_WHILE_UNZIPPING, e);
		}
		try {
			return new RestoreDBParams(zip.getPath(), password,
					BackupRestoreConfigurations.BACKUP_MODE.valueOf(indexProps.getProperty("backup_mode")),
					BackupRestoreConfigurations.BACKUP_CONTENT_TYPE.valueOf(indexProps.getProperty("backup_content_type")));
		} catch (RuntimeException e) {
			throw new BackupRestoreException(RestoreErrors.INCOMPATIBLE_BACKUP, e);
		}
	}

	/** Replaces the database's objects by those of the dump. */
	protected void restoreDB(RestoreDBParams params) throws BackupRestoreException {
		PgTools pg = new PgTools();
		File dump = new File(tempBackupDirectory, indexProps.getProperty("dump_file"));
		try {
			String failure;
			if (params.getRestoreBackupContentType() == BackupRestoreConfigurations.BACKUP_CONTENT_TYPE.BINARY) {
				failure = pg.run(pg.command("pg_restore", "--clean", "--if-exists", "--no-owner", "--single-transaction", "-d", pg.database, dump.getAbsolutePath()));
			} else {
				failure = pg.run(pg.command("psql", "-q", "-v", "ON_ERROR_STOP=1", "--single-transaction", "-d", pg.database, "-f", dump.getAbsolutePath()));
			}
			if (failure != null) {
				LOGGER.log(Level.SEVERE, failure);
				throw new BackupRestoreException(RestoreErrors.PROBLEM_WHILE_RESTORING_DATABASE);
			}
		} catch (IOException | InterruptedException e) {
			throw new BackupRestoreException(RestoreErrors.PROBLEM_WHILE_RESTORING_DATABASE, e);
		}
	}

	/** Database users keep the passwords of the database restored into; nothing to reset here. */
	protected void resetPassword() throws BackupRestoreException {
	}

	/** The folder holding the extracted index.props and dump of the archive being restored. */
	protected File getTempBackupDirectory() {
		return tempBackupDirectory;
	}
}
