/*
 * Lazily created singleton for startup logging. writeStartupAction appends timestamped lines to
 * the startup action file and can also echo them to the STARTUPLOG logger. The logMessage
 * overloads format column-aligned text for that logger.
 */
package com.adventnet.start.checks;

import com.adventnet.nms.util.FileConstants;

import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

public class StartupLogUtil {
	private static final Logger LOGGER = Logger.getLogger("STARTUPLOG");
	private static StartupLogUtil startupLogUtil = null;
	private StartupLogUtil() {

	}

	/**
	 * Synchronized so that concurrent first calls still create only one instance.
	 */
	public static synchronized StartupLogUtil getInstance() {
		if (startupLogUtil == null) {
			startupLogUtil = new StartupLogUtil();
		}
		return startupLogUtil;
	}

	public void writeStartupAction(String message) {
		writeStartupAction(message, false);

	}

	/**
	 * The file is opened in append mode on every call and closed in finally. Each line is a
	 * bracketed month-day-year time with milliseconds, then " : " and the message. The echo to the
	 * logger happens only if the write succeeded.
	 */
	public void writeStartupAction(String message, boolean isLoggingRequired) {
		FileWriter writer = null;
		try {
			writer = new FileWriter(FileConstants.STARTUP_LOGACTION_FILE, true);
			writer.write("[" + new SimpleDateFormat("MM-dd-yyyy HH:mm:ss:SSS").format(new Date()) + "] : " + message);
			writer.write(System.getProperty("line.separator"));
			writer.flush();
			if(isLoggingRequired){
				log(message);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			try {
				if (writer != null) {
					writer.close();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

	}


    public void log(String message) {
	    try {
		LOGGER.log(Level.INFO, message);
	    } catch (Exception ex) {
		ex.printStackTrace();
	    }
    }
    public void logMessage( String name, String action ){
	    try {
		// The name is left-aligned in 30 columns, so "StartupControllerService" (24 characters) is
		// followed by 6 spaces.
		log(String.format("%-30s %s", name, action));
	    } catch (Exception ex) {
		ex.printStackTrace();
	    }
    }

    public void logMessage( String name, String action , long time) {
	    try {
		// The elapsed time is appended after a padded action column, for example "[1200 ms]".
		log(String.format("%-30s %-30s %s",  name, action, "["+time+" ms]"));
	    } catch (Exception ex) {
		ex.printStackTrace();
	    }
    }
}
