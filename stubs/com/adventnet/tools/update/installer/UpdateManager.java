// Stand-in for the patch installer of the update manager (com.adventnet.tools.update.installer): a small working replacement.
package com.adventnet.tools.update.installer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import com.adventnet.nms.util.FileConstants;

/**
 * The patch installer's records: the product statistics (values kept across a patch and its
 * revert, in conf/productstats.properties) and the sub-product of a context.
 */
public class UpdateManager
{
	private static final String STATS = FileConstants.CONF_DIR + "productstats.properties";

	private static Properties load()
	{
		Properties p = new Properties();
		File f = new File(STATS);
		if (f.exists())
		{
			try (InputStream in = new FileInputStream(f))
			{
				p.load(in);
			}
			catch (Exception e)
			{
				System.out.println("Unable to read " + STATS + ": " + e);
			}
		}
		return p;
	}

	public static synchronized String getProductStat(String key)
	{
		return load().getProperty(key);
	}

	public static synchronized void setProductStats(String key, String value)
	{
		Properties p = load();
		p.setProperty(key, value);
		try (OutputStream out = new FileOutputStream(STATS))
		{
			p.store(out, null);
		}
		catch (Exception e)
		{
			System.out.println("Unable to write " + STATS + ": " + e);
		}
	}

	/** The sub-product the context belongs to (system property subProductName), null when none is set. */
	public static String getSubProductName(String context)
	{
		return System.getProperty("subProductName");
	}
}
