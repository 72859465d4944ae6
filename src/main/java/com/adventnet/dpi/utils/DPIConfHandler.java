package com.adventnet.dpi.utils;

import com.adventnet.dpi.db.DPIDataDumper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The DPI settings file (conf/netflow/DPIConf.properties under server.home): reads a setting,
 * and writes one, keeping the running DPI settings in step.
 */
public class DPIConfHandler
{
	private static final Logger LOGGER = Logger.getLogger("com.adventnet.netflow");

	private static File confFile()
	{
		return new File(System.getProperty("server.home", "."), "conf" + File.separator + "netflow" + File.separator + "DPIConf.properties");
	}

	private static synchronized Properties load()
	{
		Properties p = new Properties();
		File f = confFile();
		if (f.exists())
		{
			try (InputStream in = new FileInputStream(f))
			{
				p.load(in);
			}
			catch (Exception e)
			{
				LOGGER.log(Level.WARNING, "could not read " + f, e);
			}
		}
		return p;
	}

	/** A setting of the file; def when it is not set. */
	public static String getProp(String key, String def)
	{
		return load().getProperty(key, def);
	}

	/** Writes a setting to the file and to the running DPI settings. */
	public static synchronized void updateProp(String key, String value)
	{
		Properties p = load();
		p.setProperty(key, value);
		File f = confFile();
		f.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(f))
		{
			p.store(out, "DPI settings");
		}
		catch (Exception e)
		{
			LOGGER.log(Level.WARNING, "could not write " + f, e);
		}
		if ("DPI_ENABLE_DISABLE".equals(key))
		{
			DPIDataDumper.dpiEnabled = Boolean.parseBoolean(value);
		}
		else if ("DPI_CLEANUP_DAYS".equals(key))
		{
			DPIDataDumper.retainDPIHrs = Long.parseLong(value.trim()) * 24L;
		}
		else if ("DPI_COUNT_PER_NFA".equals(key))
		{
			DPIDataDumper.countPerNFA = Long.parseLong(value.trim());
		}
	}
}
