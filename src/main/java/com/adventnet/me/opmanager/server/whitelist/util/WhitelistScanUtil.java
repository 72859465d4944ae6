package com.adventnet.me.opmanager.server.whitelist.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

import com.adventnet.me.opmanager.utils.OpManagerLogger;

/**
 * The file whitelist's checksums: the SHA-256 of a file of the installation, in lower-case hex,
 * as the whitelist (WhitelistedFiles.CHECKSUM) stores them.
 */
public class WhitelistScanUtil
{
	private static final WhitelistScanUtil INSTANCE = new WhitelistScanUtil();

	private WhitelistScanUtil()
	{
	}

	public static WhitelistScanUtil getInstance()
	{
		return INSTANCE;
	}

	/** The checksum of the file at that path under the server directory; empty when it cannot be read. */
	public String getFileChecksum(String relativePath)
	{
		File file = new File(System.getProperty("server.dir", System.getProperty("server.home", ".")), relativePath); //No I18N
		if (!file.isFile())
		{
			return ""; //No I18N
		}
		try (InputStream in = new FileInputStream(file))
		{
			MessageDigest digest = MessageDigest.getInstance("SHA-256"); //No I18N
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1)
			{
				digest.update(buf, 0, n);
			}
			StringBuilder sb = new StringBuilder();
			for (byte b : digest.digest())
			{
				sb.append(String.format("%02x", b)); //No I18N
			}
			return sb.toString();
		}
		catch (Exception e)
		{
			OpManagerLogger.printErr(1, "WhitelistScanUtil : cannot read " + file, e); //No I18N
			return ""; //No I18N
		}
	}
}
