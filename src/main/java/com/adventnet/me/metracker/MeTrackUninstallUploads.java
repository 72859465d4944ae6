package com.adventnet.me.metracker;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * What is offered for upload when the product is uninstalled: the log files named by the last
 * failed start, kept in conf/METracking/UninstallUploads.properties for the uninstaller.
 */
public class MeTrackUninstallUploads
{
	private static final Logger LOGGER = Logger.getLogger(MeTrackUninstallUploads.class.getName());

	private static volatile String fileNamesToUpload = "";

	/** Comma-separated names of the files to offer. */
	public static void setFileNamesToUpload(String fileNames)
	{
		fileNamesToUpload = fileNames == null ? "" : fileNames;
		writeUninstallProps(null);
	}

	/** Writes the file list, with the given properties added. */
	public static synchronized void writeUninstallProps(Properties extra)
	{
		Properties props = new Properties();
		if (extra != null)
		{
			props.putAll(extra);
		}
		props.setProperty("FilesToUpload", fileNamesToUpload);//No I18N
		File file = new File(METrackerUtil.trackingDir(), "UninstallUploads.properties");//No I18N
		file.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(file))
		{
			props.store(out, "Files offered for upload at uninstall");//No I18N
		}
		catch (Exception e)
		{
			LOGGER.log(Level.WARNING, "MeTrackUninstallUploads : cannot write " + file, e);//No I18N
		}
	}
}
