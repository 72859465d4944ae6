/*
 * Sets up one shared java.util.logging logger for the cleanup tool, which writes only to rotating
 * text files under the server's logs folder. The first getInstance call builds the singleton. Its
 * constructor finds the logs path from the working directory, attaches a file handler that uses
 * the inner formatter, and stores the logger in the static field that getLogger returns.
 */
package com.adventnet.me.opmanager.cleanup;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.FileHandler;
import java.util.logging.Formatter;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

public class CleanUpLogger {

	private static final String LOGGER_NAME = "CleanUpLog";
	private static Logger log = null;
	private static CleanUpLogger instance = null;

	private CleanUpLogger() {
		initializeLogger();
	}

	public static CleanUpLogger getInstance() {

		if (instance == null) {
			synchronized (CleanUpLogger.class) {
				// The null test is repeated under the class lock, so two threads that both passed
				// the outer test still create only one instance.
				instance = instance == null ? new CleanUpLogger() : instance;
			}
		}

		return instance;
	}

	private void initializeLogger() {

		final String rootDir = System.getProperty("user.dir") + File.separator;
		// The server home is the working directory cut off just before its bin segment, e.g.
		// /srv/app/bin/ gives /srv/app. If the working directory has no bin segment, indexOf
		// returns -1 and substring throws.
		String serverHome = rootDir.substring(0, rootDir.indexOf(File.separator + "bin" + File.separator));

		final String logDirPath = serverHome + File.separator + "logs";

		File logDir = new File(logDirPath);
		if (!logDir.exists()) {
			logDir.mkdirs();
		}

		final String fileName = logDirPath + File.separator + LOGGER_NAME + "_%g" + ".txt";

		try {

			log = Logger.getLogger(LOGGER_NAME);
			// Turning off parent handlers keeps cleanup records out of the console and the root
			// logger's output.
			log.setUseParentHandlers(false);
			// The pattern CleanUpLog_%g.txt, a 10,000,000-byte limit and a count of 10 rotate the
			// log through generations 0 to 9. The true flag appends to existing files instead of
			// truncating them.
			FileHandler fileHandler = new java.util.logging.FileHandler(fileName, 10000000, 10, true);
			fileHandler.setLevel(Level.FINE);
			fileHandler.setFormatter(new FileFormatter());
			log.addHandler(fileHandler);

		} catch (Exception ex) {

			log.log(Level.SEVERE, "Exception occured while initializing logger ", ex);

		}

	}

	public Logger getLogger() {

		return log;

	}

	private class FileFormatter extends Formatter {

		@Override
		public String format(LogRecord rec) {

			StringBuffer message = new StringBuffer();

			// Date and time are read from the clock at formatting time, not from the record's
			// timestamp. The prefix reads [date]|[time]|[LEVEL]|[thread id] :::: followed by the
			// message.
			message.append("[" + new SimpleDateFormat("MM-dd-yyyy").format(new Date()) + "]" + "|" + "["
					+ new SimpleDateFormat("HH:mm:ss:SSS").format(new Date()) + "]" + "|" + "[" + rec.getLevel().toString()
					+ "]" + "|" + "[" + rec.getThreadID() + "] :::: ");

			message.append(formatMessage(rec));

			if (rec.getThrown() != null) {
				try {
					final StringWriter sw = new StringWriter();
					final PrintWriter pw = new PrintWriter(sw);
					// An attached throwable's stack trace follows the message text directly,
					// before the closing line separator.
					rec.getThrown().printStackTrace(pw);
					pw.close();
					message.append(sw.toString());
					sw.close();
				} catch (Exception ex) {
					log.log(Level.SEVERE, "Exception writing log to file.", ex);
				}
			}

			message.append(System.getProperty("line.separator"));

			return message.toString();
		}

	}

}
