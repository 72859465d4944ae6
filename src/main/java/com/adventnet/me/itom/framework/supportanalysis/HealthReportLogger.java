package com.adventnet.me.itom.framework.supportanalysis;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.FileHandler;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 * This class is used for logging purpose.
 *
 *
 */
public class HealthReportLogger {

    private static final String LOGGER_NAME = "HealthReportTool";

    private static Logger log = null;

    private static HealthReportLogger instance = null;

    /**
     * This is a private constructor of this class.
     *
     * calls the private method
     */
    private HealthReportLogger() {
        initializeLogger();
    }

    /**
     * This method will return the instance of HealthReportLogger.
     * 
     * @return HealthReportLogger
     */
    public static synchronized HealthReportLogger getInstance() {
        if (instance == null) {
            instance = new HealthReportLogger();
        }
        return instance;
    }

    /**
     * This method is used for initializing logger with the filepath and
     * filename.
     */
    private void initializeLogger() {
        // Uses server.home when set, else the working directory, so the logs folder must already
        // exist under that root or the FileHandler creation fails.
        String rootDir = System.getProperty("server.home") != null ? System.getProperty("server.home") : System.getProperty("user.dir");
        String fileName = rootDir + File.separator +"logs"+File.separator+ LOGGER_NAME + "_%g.txt";
        try {
            log = Logger.getLogger(LOGGER_NAME);
            // Keeps records out of the root console handler so they go only to the file below.
            log.setUseParentHandlers(false);
            // Rotates across up to 10 files of about 10,000,000 bytes each, with %g as the
            // generation number (0 to 9), and appends to an existing file instead of truncating
            // it.
            FileHandler fileHandler = new FileHandler(fileName, 10000000, 10, true);
            fileHandler.setLevel(Level.FINE);
            fileHandler.setFormatter(new FileFormatter());
            log.addHandler(fileHandler);
        }catch (Exception ex) {
            ex.printStackTrace();
            if (log != null) {
                log.setUseParentHandlers(true);
            }
        }
    }

    /**
     * This method is used for returning logger.
     * 
     * @return Logger
     */
    public Logger getLogger() {
        return log;
    }

    /**
     * Will format the log statement as [MM-DD-YYYY]|[HH:mm:ss:SSS]|[LOGLEVEL]
     * :"detailed statement".
     * 
     * If it has stacktrace also appended at that too
     *
     */
    private class FileFormatter extends Formatter {

        @Override
        public String format(LogRecord rec) {
            StringBuffer message = new StringBuffer();
            // Stamps the time of formatting, not the record's own time, so queued or late records
            // show when they were written.
            message.append("[" + new SimpleDateFormat("MM-dd-yyyy").format(new Date()) + "]" + "|" + "[" + new SimpleDateFormat("HH:mm:ss:SSS").format(new Date()) + "]" + "|" + "[" + rec.getLevel().toString() + "] : ");
            message.append(formatMessage(rec));
            if (rec.getThrown() != null) {
                try {
                    StringWriter sw = new StringWriter();
                    PrintWriter pw = new PrintWriter(sw);
                    rec.getThrown().printStackTrace(pw);
                    pw.close();
                    message.append(sw.toString());
                    sw.close();
                }
                catch (Exception ex) {
                    // Logging from inside the formatter re-enters this formatter, so a recurring
                    // failure here would recurse.
                    log.log(Level.FINE, "Exception writing log to file.", ex);
                }
            }
            message.append(System.getProperty("line.separator"));
            return message.toString();
        }
    }

    /**
     * This method will close the logger.
     */
    public static void closeLogger() {
        // Throws NullPointerException if called before getInstance has ever run, since log is
        // still null.
        for (Handler handler : log.getHandlers()) {
            handler.close();
        }
    }

}
