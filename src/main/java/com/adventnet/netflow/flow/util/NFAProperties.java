/*
 * Reads the flow module's settings file, at the path NFInstallUtil gives, once, on the first
 * getInstance call, and serves its keys with a caller-supplied default. A missing file leaves the
 * settings empty, so every lookup returns its default.
 */
package com.adventnet.netflow.flow.util;

import com.adventnet.netflow.dbutils.NFInstallUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The flow module's settings file, conf/netflow/nfa.properties under server.home (working mode,
 * raw table list, ...), read when first asked for.
 */
public class NFAProperties
{
	private static final Logger LOGGER = Logger.getLogger("com.adventnet.netflow");
	private static NFAProperties instance = null;
	private final Properties props = new Properties();

	private NFAProperties()
	{
		File f = new File(NFInstallUtil.getNFPropertiesFile());
		if (f.exists())
		{
			try (InputStream in = new FileInputStream(f))
			{
				props.load(in);
			}
			catch (Exception e)
			{
				LOGGER.log(Level.WARNING, "could not read " + f, e);
			}
		}
	}

	/**
	 * Synchronized so that concurrent first calls build and read the file only once; later calls
	 * reuse that instance.
	 */
	public static synchronized NFAProperties getInstance()
	{
		if (instance == null)
		{
			instance = new NFAProperties();
		}
		return instance;
	}

	public String getProperty(String key, String def)
	{
		return props.getProperty(key, def);
	}
}
