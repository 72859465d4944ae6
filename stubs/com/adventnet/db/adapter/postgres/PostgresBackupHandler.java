// Stand-in for the persistence platform's PostgreSQL backup (com.adventnet.db.adapter.postgres.PostgresBackupHandler): a full,
// online backup is a pg_dump of the settings file's database plus an index file, zipped into <backupFolder>/<zipFileName>.ezip
// under the folder <zipFileName>/; the product's sanity checker then adds its files to the archive.
package com.adventnet.db.adapter.postgres;

import com.adventnet.db.adapter.BackupDBParams;
import com.adventnet.db.adapter.BackupErrors;
import com.adventnet.db.adapter.BackupRestoreConfigurations;
import com.adventnet.db.adapter.BackupRestoreException;
import com.adventnet.db.adapter.BackupRestoreSanityChecker;
import com.adventnet.db.adapter.BackupResult;
import com.adventnet.db.adapter.BackupStatus;
import com.zoho.framework.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PostgresBackupHandler {
	private static final Logger LOGGER = Logger.getLogger(PostgresBackupHandler.class.getName());

	/** Takes the backup and hands it to the sanity checker; the archive is removed when any step fails. */
	public BackupResult doBackup(BackupDBParams params, BackupRestoreSanityChecker sanityChecker) throws BackupRestoreException {
		validateBackupDBParams(params);
		PgTools pg = new PgTools();
		BackupStatus status = new BackupStatus();
		File workDir = new File(params.backupFolder, params.zipFileName);
		File zip = new File(params.backupFolder, params.zipFileName + ".ezip");
		try {
			workDir.mkdirs();
			boolean binary = params.backupContentType == BackupRestoreConfigurations.BACKUP_CONTENT_TYPE.BINARY;
			File dump = new File(workDir, pg.database + (binary ? ".dump" : ".sql"));
			String failure = pg.run(pg.command("pg_dump", binary ? "-Fc" : "-Fp", "--clean", "--if-exists", "--no-owner", "-f", dump.getAbsolutePath(), pg.database));
			if (failure != null) {
				LOGGER.log(Level.SEVERE, failure);
				throw new BackupRestoreException(BackupErrors.PROBLEM_WHILE_BACKING_UP_DATABASE);
			}
			status.setDumpFileName(dump.getName());
			status.setStatus(BackupStatus.Status.COMPLETED);
			File index = generateIndexFile(params, status);
			if (params.archivePassword != null && !params.archivePassword.isEmpty()) {
				// java.util.zip writes no encrypted entries
				LOGGER.log(Level.SEVERE, "Password-protected archives are not supported");
				throw new BackupRestoreException(BackupErrors.PROBLEM_WHILE_ZIPPING);
			}
			PgTools.zip(zip, new File(params.backupFolder), Arrays.asList(index, dump));
			index.delete();
			dump.delete();
			BackupResult result = new BackupResult(params, status);
			if (sanityChecker != null && !sanityChecker.checkBackup(result)) {
				throw new BackupRestoreException(BackupErrors.PROBLEM_IN_SANITY_CHECK);
			}
			LOGGER.log(Level.INFO, "Backup completed: {0}", zip);
			return result;
		} catch (BackupRestoreException e) {
			zip.delete();
			throw e;
		} catch (IOException | InterruptedException | RuntimeException e) {
			zip.delete();
			throw new BackupRestoreException(BackupErrors.PROBLEM_WHILE_BACKING_UP_DATABASE, e);
		} finally {
			PgTools.deleteTree(workDir);
		}
	}

	/** A full backup into an existing folder, named. */
	protected void validateBackupDBParams(BackupDBParams params) throws BackupRestoreException {
		if (params.backupType != BackupRestoreConfigurations.BACKUP_TYPE.FULL_BACKUP || params.zipFileName == null) {
			throw new BackupRestoreException(BackupErrors.UNSUPPORTED_BACKUP_TYPE);
		}
		if (params.backupFolder == null || !new File(params.backupFolder).isDirectory()) {
			throw new BackupRestoreException(BackupErrors.BACKUP_DIRECTORY_DOES_NOT_EXIST);
		}
	}

	/** Writes <zipFileName>/index.props, which tells the restore what the archive holds. */
	protected File generateIndexFile(BackupDBParams params, BackupStatus status) throws BackupRestoreException {
		Properties p = new Properties();
		p.setProperty("backup_type", params.backupType.name());
		p.setProperty("backup_mode", params.backupMode.name());
		p.setProperty("backup_content_type", params.backupContentType.name());
		p.setProperty("dump_file", status.getDumpFileName());
		p.setProperty("start_time", String.valueOf(status.getStartTime()));
		p.setProperty("end_time", String.valueOf(status.getEndTime()));
		File index = new File(new File(params.backupFolder, params.zipFileName), "index.props");
		try {
			FileUtils.writeToFile(index, p, "backup_index_props");
		} catch (IOException e) {
			throw new BackupRestoreException(BackupErrors.PROBLEM_WHILE_BACKING_UP_DATABASE, e);
		}
		return index;
	}
}
