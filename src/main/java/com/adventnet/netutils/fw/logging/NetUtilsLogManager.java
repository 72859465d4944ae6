package com.adventnet.netutils.fw.logging;

import java.io.File;
import java.io.IOException;
import java.util.Hashtable;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

/**
 * Loggers of the tools module: one named logger per part ("framework_util", "trap_receiver", ...),
 * all written to logs/netutils_N.txt under the server home (rotating, 5 files of 5 MB), and
 * passed on to the server's own log.
 */
public class NetUtilsLogManager
{
	private static NetUtilsLogManager instance = null;
	private static final Hashtable<String, Logger> LOGGERS = new Hashtable<String, Logger>();
	private static Handler fileHandler = null;

	private NetUtilsLogManager()
	{
		String home = System.getProperty("server.home", System.getProperty("server.dir", System.getProperty("user.dir")));
		File logDir = new File(home, "logs");
		try
		{
			logDir.mkdirs();
			FileHandler handler = new FileHandler(new File(logDir, "netutils_%g.txt").getPath(), 5 * 1024 * 1024, 5, true);
			handler.setFormatter(new SimpleFormatter());
			fileHandler = handler;
		}
		catch (IOException ex)
		{
			Logger.getLogger(NetUtilsLogManager.class.getName()).log(Level.WARNING, "Cannot open the log of the tools module in " + logDir, ex);
		}
	}

	public static synchronized NetUtilsLogManager getInstance()
	{
		if (instance == null)
		{
			instance = new NetUtilsLogManager();
		}
		return instance;
	}

	/** The logger of the given part of the module, created on first use. */
	public static synchronized Logger getNetUtilsLogger(String name)
	{
		Logger logger = LOGGERS.get(name);
		if (logger == null)
		{
			getInstance();
			logger = new NetUtilsSystemLogger("netutils." + name);
			logger.setParent(Logger.getLogger(""));
			if (fileHandler != null)
			{
				logger.addHandler(fileHandler);
			}
			LogManager.getLogManager().addLogger(logger);
			LOGGERS.put(name, logger);
		}
		return logger;
	}
}
