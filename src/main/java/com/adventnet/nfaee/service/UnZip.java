package com.adventnet.nfaee.service;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unpacks the zip files that collectors and sensors exchange (collector data, sensor upgrade packs).
 */
public class UnZip
{
	/**
	 * Unpacks zipFile into destDir; with deleteZip the zip file is removed afterwards, with
	 * overwrite files already in destDir are replaced (else kept). Entries that would leave destDir
	 * are refused.
	 */
	public static void unZip(String zipFile, String destDir, boolean deleteZip, boolean overwrite) throws IOException
	{
		File dest = new File(destDir).getCanonicalFile();
		dest.mkdirs();
		try (InputStream fin = new FileInputStream(zipFile); ZipInputStream zin = new ZipInputStream(fin))
		{
			ZipEntry entry;
			while ((entry = zin.getNextEntry()) != null)
			{
				File out = new File(dest, entry.getName()).getCanonicalFile();
				if (!out.toPath().startsWith(dest.toPath()))
				{
					throw new IOException("zip entry outside the target folder: " + entry.getName());
				}
				if (entry.isDirectory())
				{
					out.mkdirs();
					continue;
				}
				out.getParentFile().mkdirs();
				if (out.exists() && !overwrite)
				{
					continue;
				}
				Files.copy(zin, out.toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
		}
		if (deleteZip)
		{
			new File(zipFile).delete();
		}
	}
}
