// Stand-in for the persistence platform's database initializer (com.adventnet.db.adapter.DBInitializer), which runs the
// database's own commands. Only dump is given: it drains the output and error streams of a command the program
// started, into the log, so that the command never blocks on a full pipe while the caller waits for it.
package com.adventnet.db.adapter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DBInitializer {
	private static final Logger LOGGER = Logger.getLogger(DBInitializer.class.getName());

	/** Reads the command's standard output and error (each in a thread of its own) until it ends, logging each line. */
	public void dump(Process p) {
		drain(p.getInputStream(), "out");
		drain(p.getErrorStream(), "err");
	}

	private static void drain(InputStream in, String name) {
		Thread t = new Thread(() -> {
			try (BufferedReader r = new BufferedReader(new InputStreamReader(in, Charset.defaultCharset()))) {
				String line;
				while ((line = r.readLine()) != null) {
					LOGGER.log(Level.INFO, "[{0}] {1}", new Object[] { name, line });
				}
			} catch (IOException e) {
				LOGGER.log(Level.FINE, "Stream of the command closed: " + e.getMessage());
			}
		}, "DBInitializer-dump-" + name);
		t.setDaemon(true);
		t.start();
	}
}
