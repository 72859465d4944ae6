/*
 * Sets up java.util.logging file output for the mediation layer from a configuration file loaded
 * through ConfigLoader. init runs at most once: it loads the file and makes sure the MEDOUT logger
 * has a handler. It then creates one FileHandler per handler entry, stores it in fileHandlers
 * under its FileName, and gives each logger entry its level and the handler with the matching
 * FileName. Every handler comes from createFileHandler, which formats output with WLANFormatter
 * and writes the start-up banner in initRecord first. Handlers must exist before loggers are
 * configured, since loggers find them only through fileHandlers.
 */
package com.adventnet.wifi.mediation.log;

import com.adventnet.wifi.mediation.config.ConfigLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

/**
 * <p>
 * GeneralJDKLogger provides for creating unique File Handlers for different Logger Objects.
 * At initialization if the config file path or name is specified as NULL or empty then
 * the default config file ./logging_parameters.conf will be used
 * </p>
 */
public class GeneralJDKLogger {

    private static final String PATH_SEPARATOR_DEFAULT = ".";
    private static final String DEFAULT_CONFIG_FILE = "logging_parameters.conf";
    private static final String DEFAULT_LOGS_DIR = "logs";
    private static final String DEFAULT_FILE_NAME = "wlanout";
    /**
     * Logger named MEDOUT, set by ensureMedoutLogger and returned by getLogger only in its null
     * branch.
     */
    private static java.util.logging.Logger medoutLogger = null;
    /**
     * Set before the configuration is read, so later init calls never retry a failed load.
     */
    private static boolean initialized = false;
    private static HashMap loggerMap = new HashMap();
    /**
     * Maps a FileName value to its FileHandler; a second handler with the same FileName replaces
     * the first in the map.
     */
    private static HashMap fileHandlers = new HashMap();
    /**
     * Captured once when the class loads, so later System.setOut or System.setErr calls do not
     * change these references.
     */
    public static final PrintStream COUT = System.out;
    public static final PrintStream CERR = System.err;

    /**
     * <p> init() method reads the property file and creates file handlers.
     * The created file handlers are put in a hashmap keyed by their FileName,
     * and each configured logger is attached to the file handler referred to by
     * its FileName property. Initialization is done only once. </p>
     *
     * @param configFilePath
     *                path of the config file containing the property
     * @param configFileName
     *                name of the config file containing the property
     */
    public static synchronized void init(String configFilePath,
            String configFileName) {
        if (initialized) {
            return;
        }
        initialized = true;
        // Set default configuration file if String is null or empty.
        if (configFilePath == null || configFilePath.trim().equals("")) {
            configFilePath = PATH_SEPARATOR_DEFAULT;
        }
        if (configFileName == null || configFileName.trim().equals("")) {
            configFileName = DEFAULT_CONFIG_FILE;
        }
        ConfigLoader config;
        try {
            // Path and name are joined with the platform separator; with both defaults on a system
            // using '/' this reads ./logging_parameters.conf from the working directory.
            config = ConfigLoader.load(new FileInputStream(new File(
                    configFilePath + File.separator + configFileName)));
        } catch (Exception e) {
            // A missing or unreadable file is only printed, and init returns with no configured
            // handlers or loggers; the finally block still runs before the return.
            e.printStackTrace();
            return;
        } finally {
            // Runs on both the success and the failure path, before any configured handler exists,
            // so a MEDOUT logger without handlers gets the default one even when the configuration
            // could not be loaded.
            ensureMedoutLogger();
        }
        HashMap logHandlerConfig = config.getHandlerConfigs();
        Iterator props = logHandlerConfig.keySet().iterator();
        while (props.hasNext()) {
            String handlerName = (String) props.next();
            Properties handlerProps = (Properties) logHandlerConfig
                    .get(handlerName);
            // An IOException for one handler is printed and the loop moves on, so the remaining
            // handlers are still created.
            try {
                createFileHandler(handlerProps);
            } catch (IOException x) {
                x.printStackTrace();
            }
        }
        // Loggers are configured only after every handler is created, because configureLogger
        // finds handlers through fileHandlers alone.
        HashMap logConfig = config.getLoggerConfigs();
        props = logConfig.keySet().iterator();
        while (props.hasNext()) {
            String loggerName = (String) props.next();
            Properties p = (Properties) logConfig.get(loggerName);
            configureLogger(p);
        }
    }

    /**
     * If MEDOUT already has handlers it is left untouched, level included.
     */
    private static void ensureMedoutLogger() {
        medoutLogger = getLogger("MEDOUT");
        // A MEDOUT without handlers gets the default file handler and the INFO level.
        if (medoutLogger.getHandlers().length == 0) {
            medoutLogger = Logger.getLogger("MEDOUT");
            try {
                FileHandler fh = (FileHandler) fileHandlers
                        .get(DEFAULT_FILE_NAME);
                if (fh == null) // No default handler created yet
                {
                    // Empty properties give the default file name, logs directory, count of 10 and
                    // limit of 10000000 bytes.
                    fh = createFileHandler(new Properties());
                }
                medoutLogger.addHandler(fh);
            } catch (IOException x) {
                x.printStackTrace();
            }
            medoutLogger.setLevel(Level.INFO);
        }
    }

    private static void buildFilePattern(Properties config, String fileName) {
        String baseFilePattern = config.getProperty("FileName");
        String logDirectory = config.getProperty("LogsDirectory");
        if (logDirectory == null) {
            logDirectory = DEFAULT_LOGS_DIR;
        }
        StringBuffer fp = new StringBuffer();
        fp.append(logDirectory).append(File.separator).append(baseFilePattern)
                .append("%u.%g.log");
        String filePattern = fp.toString();
    }

    /**
     * The level comes from LogLevel through toLevel and defaults to 8, which is Level.ALL, when
     * the value is missing, empty or not a number. A Logging value other than true turns the
     * logger off regardless of LogLevel. Always returns true.
     */
    private static boolean configureLogger(Properties config) {
        String loggerName = config.getProperty("Name");
        String fileName = config.getProperty("FileName");
        String logLevel = config.getProperty("LogLevel");
        int logLevelVal = 8;
        if (logLevel != null && !logLevel.equals("")) {
            try {
                logLevelVal = Integer.parseInt(logLevel);
            } catch (Exception x) {
            }
        }
        String logging = config.getProperty("Logging");
        boolean enableLogging = true;
        if (logging != null && !logging.equals("")) {
            // Boolean's string constructor yields true only for "true" in any letter case, so a
            // value such as "yes" disables the logger.
            enableLogging = (new Boolean(logging)).booleanValue();
        }
        Level level = toLevel(logLevelVal);
        if (!enableLogging) {
            level = Level.OFF;
        }
        // addHandler keeps any handlers the logger already has, so a logger named by several
        // entries collects a handler from each.
        java.util.logging.Logger wlanLogger = Logger.getLogger(loggerName);
        // If no handler was made for this FileName, fh is null and the logger gets only its level.
        FileHandler fh = (FileHandler) fileHandlers.get(fileName);
        if (fh != null) {
            wlanLogger.addHandler(fh);
        }
        wlanLogger.setLevel(level);
        return true;
    }

    /**
     * A missing FileName becomes wlanout and is written back into config, so the map key matches
     * what callers look up. Missing or unparsable FileCount and MaxLines fall back to 10 files and
     * 10000000 bytes.
     */
    private static FileHandler createFileHandler(Properties config)
            throws IOException {
        String baseFilePattern = config.getProperty("FileName");
        if (baseFilePattern == null) {
            baseFilePattern = DEFAULT_FILE_NAME;
            config.setProperty("FileName", baseFilePattern);
        }
        String logDirectory = config.getProperty("LogsDirectory",
                DEFAULT_LOGS_DIR);
        String fileCount = config.getProperty("FileCount");
        int fileCountVal = 10;
        if (fileCount != null && !fileCount.equals("")) {
            try {
                fileCountVal = Integer.parseInt(fileCount);
            } catch (Exception x) {
            }
        }
        String maxLines = config.getProperty("MaxLines");
        // The value goes to FileHandler as its byte limit per file, not a line count.
        int maxLinesVal = 10000000;
        if (maxLines != null && !maxLines.equals("")) {
            try {
                maxLinesVal = Integer.parseInt(maxLines);
            } catch (Exception x) {
            }
        }
        // mkdir creates only the last directory level, so a LogsDirectory whose parent is missing
        // raises the IOException.
        File logDir = new File(logDirectory);
        if (!logDir.exists()) {
            if (!logDir.mkdir()) {
                throw new IOException("cannot create the directory" + logDir);
            }
        }
        // %u is the handler's unique number and %g the generation; with the defaults and separator
        // '/' the files are logs/wlanout0.0.log through logs/wlanout0.9.log.
        StringBuffer fp = new StringBuffer();
        fp.append(logDirectory).append(File.separator).append(baseFilePattern)
                .append("%u.%g.log");
        String filePattern = fp.toString();
        // The false append flag means files from an earlier run are overwritten when the handler
        // opens; rotation to the next generation happens when a file reaches the byte limit.
        FileHandler fh = new FileHandler(filePattern, maxLinesVal,
                fileCountVal, false);
        fh.setFormatter(new WLANFormatter());
        // Published straight to the handler, bypassing logger levels, so the banner is the first
        // record the handler writes.
        fh.publish(initRecord);
        fileHandlers.put(baseFilePattern, fh);
        return fh;
    }

    /**
     * Numbers 0 to 8 run from OFF to ALL in increasing detail, and any other number, such as 9 or
     * -1, also gives ALL. Example: 3 gives INFO.
     */
    private static Level toLevel(int logLevel) {
        switch (logLevel) {
        case 0:
            return Level.OFF;
        case 1:
            return Level.SEVERE;
        case 2:
            return Level.WARNING;
        case 3:
            return Level.INFO;
        case 4:
            return Level.CONFIG;
        case 5:
            return Level.FINE;
        case 6:
            return Level.FINER;
        case 7:
            return Level.FINEST;
        case 8:
            return Level.ALL;
        }
        return Level.ALL;
    }

    /**
     * Gets the logger associated with a particular identification name
     *
     * @param loggerName
     *                The identifying name of the logger.
     * @return Returns the identified logger.
     */
    public static synchronized Logger getLogger(String loggerName) {
        // Logger.getLogger returns an existing or new logger for any non-null name, so the
        // medoutLogger branch is not taken. A null name makes it throw NullPointerException, which
        // is printed and answered with the MEDOUT logger.
        Logger logger = null;
        try {
            logger = Logger.getLogger(loggerName);
            if (logger != null) {
                return logger;
            } else
                return medoutLogger;
        } catch (Exception ex) {
            ex.printStackTrace();
            return Logger.getLogger("MEDOUT");
        }
    }

    static class WLANFormatter extends SimpleFormatter {

        /**
         * A timed record gets a header of time, logger name, level, class and method, then the
         * message and a blank line. The message is appended exactly as stored in the record,
         * without parameter substitution or localization, and a null message prints as null.
         */
        public String format(LogRecord record) {
            StringBuffer buffer = new StringBuffer();
            long millisTime = record.getMillis();
            String time = null;
            if (millisTime != 0) {
                time = dateFormat.format(new Date(millisTime));
                time = time + " : ";
            }
            // Separators are added only to parts that are present, so a record without a class
            // name shows just the method name after the level.
            String className = record.getSourceClassName();
            String methodName = record.getSourceMethodName();
            if (className == null) {
                className = "";
            } else {
                className = className + " - ";
            }
            if (methodName == null) {
                methodName = "";
            }
            String loggerName = record.getLoggerName();
            if (loggerName == null) {
                loggerName = "";
            } else {
                loggerName = loggerName + " : ";
            }
            // Records with zero time (the start-up banner) get no header line
            if (time != null) {
                buffer.append(time);
                buffer.append(loggerName + record.getLevel() + " : ");
                buffer.append(className + methodName + "\n");
            }
            buffer.append(record.getMessage() + "\n\n");
            return buffer.toString();
        }

        /**
         * The pattern gives abbreviated month, day, year, 12-hour time and an AM/PM marker; each
         * formatter instance has its own SimpleDateFormat.
         */
        private SimpleDateFormat dateFormat = new SimpleDateFormat(
                "MMM d, yyyy hh:mm:ss aaa");
    }
    /**
     * The static block below runs after this null initializer because static initializers execute
     * in textual order; moving the block above this line would leave initRecord null.
     */
    private static LogRecord initRecord = null;
    static{
        // The banner lists operating system and Java runtime properties read once when the class
        // loads; a property the runtime does not define appears as null.
        String lineSep = System.getProperty("line.separator");
        StringBuffer buffer = new StringBuffer("~~~~~~~~~ Logging Started ~~~~~~~~~\n");
        buffer.append("         -------General Information------"+lineSep+ "\t  " + "Product = AdventNet WiFiMediation Version 1.0");
        buffer.append(lineSep + "\t  " + "os name=" + System.getProperty("os.name"));
        buffer.append(lineSep + "\t  " + "os version=" + System.getProperty("os.version"));
        buffer.append(lineSep + "\t  " + "os architecture=" + System.getProperty("os.arch"));
        buffer.append(lineSep + "\t  " + "java version=" + System.getProperty("java.version"));
        buffer.append(lineSep + "\t  " + "java vendor=" + System.getProperty("java.vendor"));
        buffer.append(lineSep + "\t  " + "java specification=" + System.getProperty("java.specification.name"));
        buffer.append(lineSep + "\t  " + "java specification version="  + System.getProperty("java.specification.version"));
        buffer.append(lineSep + "\t  " + "java vm name=" + System.getProperty("java.vm.name"));
        buffer.append(lineSep + "\t  " + "java vm information ="  + System.getProperty("java.vm.info"));
        buffer.append(lineSep + "\t  " + "java compiler=" + System.getProperty("java.compiler"));
        buffer.append(lineSep + "\t  " + "********************************************************" + lineSep);
        initRecord = new LogRecord(Level.ALL,buffer.toString());
        // Zero is the value WLANFormatter tests for, so the banner is written as bare text without
        // a timestamp.
        initRecord.setMillis(0);
    }
}
