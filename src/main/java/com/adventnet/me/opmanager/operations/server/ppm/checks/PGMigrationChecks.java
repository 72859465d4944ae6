package com.adventnet.me.opmanager.operations.server.ppm.checks;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Stream;

/**
 * When the PPM brings its own PostgreSQL (a pgsql folder in the patch) and the installation runs
 * the bundled one, the data directory is migrated into a copy: the disk must hold another copy of it.
 */
public class PGMigrationChecks extends PPMPreChecks {

	private static final Logger LOGGER = Logger.getLogger(PGMigrationChecks.class.getName());

	private PreCheckErrorObject preCheckErrorObject = null;

	@Override
	protected String getProgressMsg() {
		return "Validating PostgreSQL migration requirements";
	}

	@Override
	protected void preInvoke() {
	}

	@Override
	protected void invoke() throws Exception {
		if (!preCheckHandler.isPgsql() || !preCheckHandler.isBundledPgsql()) {
			return;
		}
		if (!new File(preCheckHandler.getPatchDir(), "pgsql").isDirectory()) {
			return;
		}
		if (!hasSpaceForMigration(new File(preCheckHandler.getHomeDir(), "pgsql" + File.separator + "data"))) {
			setExitInfo(preCheckErrorObject, true);
		}
	}

	/** False, with error 2401, when the free space of its disk is below the size of dataDir. */
	boolean hasSpaceForMigration(File dataDir) throws IOException {
		if (!dataDir.isDirectory()) {
			return true;
		}
		long size;
		try (Stream<Path> files = Files.walk(dataDir.toPath())) {
			size = files.filter(Files::isRegularFile).mapToLong(p -> p.toFile().length()).sum();
		}
		long free = dataDir.getUsableSpace();
		LOGGER.log(Level.INFO, "PGMigrationChecks :: data size {0} :: free {1}", new Object[]{size, free});
		if (free < size) {
			preCheckErrorObject = preCheckErrorHandler.getError("2401").setErrorParams(size / (1024 * 1024), free / (1024 * 1024)).setSolutionParams(dataDir.getAbsolutePath());
			return false;
		}
		return true;
	}
}
