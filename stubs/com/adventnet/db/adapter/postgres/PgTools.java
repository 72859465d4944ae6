// Part of the stand-in for the persistence platform's PostgreSQL backup/restore (com.adventnet.db.adapter.postgres): runs
// the PostgreSQL client tools (pg_dump, pg_restore, psql) against the database of the settings file, and zips/unzips archives.
package com.adventnet.db.adapter.postgres;

import com.adventnet.db.api.RelationalAPI;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

class PgTools {
	final String host;
	final String port;
	final String database;
	final String user;
	final String password;

	PgTools() {
		RelationalAPI api = RelationalAPI.getInstance();
		// jdbc:postgresql://host:port/database?options
		URI uri = URI.create(api.getParameter("url").substring("jdbc:".length()));
		this.host = uri.getHost() == null ? "localhost" : uri.getHost();
		this.port = String.valueOf(uri.getPort() < 0 ? 5432 : uri.getPort());
		this.database = uri.getPath().substring(1);
		this.user = api.getParameter("username");
		this.password = api.getParameter("password");
	}

	/** The tool's connection options followed by the given arguments. */
	List<String> command(String tool, String... args) {
		List<String> cmd = new ArrayList<>();
		cmd.add(tool);
		cmd.add("-h");
		cmd.add(host);
		cmd.add("-p");
		cmd.add(port);
		cmd.add("-U");
		cmd.add(user);
		cmd.add("-w");
		for (String a : args) {
			cmd.add(a);
		}
		return cmd;
	}

	/** Runs the command; returns null on exit code 0, else its output. */
	String run(List<String> cmd) throws IOException, InterruptedException {
		ProcessBuilder pb = new ProcessBuilder(cmd).redirectErrorStream(true);
		Map<String, String> env = pb.environment();
		if (password != null) {
			env.put("PGPASSWORD", password);
		}
		Process p = pb.start();
		String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		return p.waitFor() == 0 ? null : cmd.get(0) + " exited with " + p.exitValue() + ": " + out;
	}

	/** Writes the files into a new zip; each entry is named by its path relative to baseDir. */
	static void zip(File zipFile, File baseDir, List<File> files) throws IOException {
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile))) {
			for (File f : files) {
				out.putNextEntry(new ZipEntry(baseDir.toPath().relativize(f.toPath()).toString().replace(File.separatorChar, '/')));
				Files.copy(f.toPath(), out);
				out.closeEntry();
			}
		}
	}

	/** Extracts the entries whose names start with prefix into destDir, keeping their relative paths. */
	static void unzip(File zipFile, String prefix, File destDir) throws IOException {
		try (ZipInputStream in = new ZipInputStream(new FileInputStream(zipFile))) {
			for (ZipEntry e; (e = in.getNextEntry()) != null;) {
				if (!e.getName().startsWith(prefix)) {
					continue;
				}
				File target = new File(destDir, e.getName());
				if (!target.toPath().normalize().startsWith(destDir.toPath().normalize())) {
					throw new IOException("Entry outside the target folder: " + e.getName());
				}
				if (e.isDirectory()) {
					target.mkdirs();
					continue;
				}
				target.getParentFile().mkdirs();
				try (OutputStream o = new FileOutputStream(target)) {
					in.transferTo(o);
				}
			}
		}
	}

	static void deleteTree(File f) {
		File[] children = f.listFiles();
		if (children != null) {
			for (File c : children) {
				deleteTree(c);
			}
		}
		f.delete();
	}
}
