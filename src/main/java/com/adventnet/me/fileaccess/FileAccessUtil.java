package com.adventnet.me.fileaccess;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Properties;

/**
 * File access of the server on the local file system. A file is written to a temporary file
 * next to it first and then moved in place, so that readers never see half a file.
 */
public class FileAccessUtil
{
	private static final FileAccessAPI LOCAL = new FileAccessAPI()
	{
		public boolean isFileExists(String path)
		{
			return new File(path).isFile();
		}

		public InputStream readFile(String path) throws IOException
		{
			return new FileInputStream(path);
		}

		public void writeFile(String path, byte[] content) throws IOException
		{
			writeFileInServer(path, content);
		}

		public boolean deleteFile(String path) throws IOException
		{
			File f = new File(path);
			return !f.exists() || f.delete();
		}
	};

	public static FileAccessAPI getFileAccessAPI()
	{
		return LOCAL;
	}

	/** The properties of the file; empty when it does not exist. */
	public static Properties readProperties(String path) throws IOException
	{
		Properties p = new Properties();
		File f = new File(path);
		if (f.isFile())
		{
			try (InputStream in = new FileInputStream(f))
			{
				p.load(in);
			}
		}
		return p;
	}

	/** Writes the content to the file, its folders made when missing. */
	public static void writeFileInServer(String path, byte[] content) throws IOException
	{
		File f = new File(path).getAbsoluteFile();
		File dir = f.getParentFile();
		if (dir != null)
		{
			dir.mkdirs();
		}
		File tmp = File.createTempFile(f.getName(), ".tmp", dir);//No I18N
		try
		{
			Files.write(tmp.toPath(), content);
			Files.move(tmp.toPath(), f.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
		}
		finally
		{
			Files.deleteIfExists(tmp.toPath());
		}
	}
}
