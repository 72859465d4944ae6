package com.adventnet.start.checks;

import static org.junit.Assert.assertTrue;

import com.adventnet.db.api.RelationalAPI;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.Comparator;
import java.util.stream.Stream;

import org.junit.Assume;
import org.junit.Test;

/**
 * When the bundled PostgreSQL does not start, the diagnosis runs its pg_ctl on the data folder and
 * keeps what pg_ctl says (here: the folder holds no database cluster) for the maintenance page.
 */
public class PgsqlErrorHandlerTest {

	@Test(timeout = 120000)
	public void pgCtlOutputIsKept() throws Exception {
		Path pgCtl;
		try (Stream<Path> versions = Files.list(Paths.get("/usr/lib/postgresql"))) {
			pgCtl = versions.map(v -> v.resolve("bin/pg_ctl")).filter(Files::isExecutable).max(Comparator.naturalOrder()).orElse(null);
		}
		Assume.assumeNotNull(pgCtl);
		// an installation of its own: conf (the database settings, with the bundled server to be started), pgsql/bin/pg_ctl, pgsql/data
		Path home = Files.createTempDirectory("pgdiag");
		Files.setPosixFilePermissions(home, PosixFilePermissions.fromString("rwxr-xr-x"));
		System.setProperty("server.home", home.toString());
		Files.createDirectories(home.resolve("conf"));
		try (InputStream in = getClass().getClassLoader().getResourceAsStream("conf/database_params.conf")) {
			Files.writeString(home.resolve("conf/database_params.conf"), new String(in.readAllBytes()).replace("StartDBServer=false", "StartDBServer=true"));
		}
		Files.createDirectories(home.resolve("pgsql/bin"));
		Files.createSymbolicLink(home.resolve("pgsql/bin/pg_ctl"), pgCtl);
		Path data = Files.createDirectories(home.resolve("pgsql/data"));
		if ("root".equals(System.getProperty("user.name"))) {
			// pg_ctl is run as the owner of the data folder
			new ProcessBuilder("chown", "postgres", data.toString()).inheritIO().start().waitFor();
		}
		try {
			RelationalAPI.initialize(home.resolve("conf").toString());

			PgsqlErrorHandler.getInstance().parseCommandAndLogsOutput();

			String output = PgsqlErrorHandler.getInstance().getCmdAndLogsOutput();
			assertTrue(output, output.contains("not a database cluster directory"));
		} finally {
			try (Stream<Path> files = Files.walk(home)) {
				files.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
			}
		}
	}
}
