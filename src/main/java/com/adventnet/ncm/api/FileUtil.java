package com.adventnet.ncm.api;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * File helpers of the module: reading a text file and deleting a file that lies inside a given
 * folder.
 */
public class FileUtil
{
	private static final Logger LOGGER = Logger.getLogger(FileUtil.class.getName());

	private static FileUtil instance = null;

	private FileUtil()
	{
	}

	public static synchronized FileUtil getInstance()
	{
		if(instance == null)
		{
			instance = new FileUtil();
		}
		return instance;
	}

	/**
	 * The file's text (UTF-8), or null when the file is missing or unreadable.
	 */
	public String readFile(String path)
	{
		File file = new File(path);
		if(!file.isFile())
		{
			return null;
		}
		try
		{
			return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
		}
		catch(Exception e)
		{
			LOGGER.log(Level.SEVERE, "Unable to read " + path, e);
			return null;
		}
	}

	/**
	 * Deletes the file only when it lies inside the base folder (so a path such as
	 * "base/../other" is refused); true when it was deleted.
	 */
	public boolean deleteFile(String path, String baseDir)
	{
		try
		{
			File file = new File(path).getCanonicalFile();
			File base = new File(baseDir).getCanonicalFile();
			if(!file.toPath().startsWith(base.toPath()) || file.equals(base))
			{
				LOGGER.log(Level.SEVERE, "Refused to delete " + path + " outside " + baseDir);
				return false;
			}
			return Files.deleteIfExists(file.toPath());
		}
		catch(Exception e)
		{
			LOGGER.log(Level.SEVERE, "Unable to delete " + path, e);
			return false;
		}
	}
}
