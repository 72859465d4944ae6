package com.adventnet.nms.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Properties;

import com.adventnet.snmp.beans.SnmpTarget;

/**
 * Server-side helpers: the database in use (conf/database_params.conf), the shared SNMP target
 * and file backups.
 */
public class PureServerUtils
{
	/** JDBC url of the database, from conf/database_params.conf. */
	public static String url = readDBUrl();

	private static SnmpTarget snmpTarget = null;

	private static String readDBUrl()
	{
		Properties p = new Properties();
		File f = new File(FileConstants.DBPARAMS_CONF);
		try (InputStream in = f.exists() ? new FileInputStream(f) : PureServerUtils.class.getClassLoader().getResourceAsStream("conf/database_params.conf"))
		{
			if (in != null)
			{
				p.load(in);
			}
		}
		catch (Exception e)
		{
			System.err.println("Unable to read " + f + ": " + e);
		}
		return p.getProperty("url", "jdbc:postgresql://127.0.0.1:5432/opmdb").trim();
	}

	/** POSTGRESQL, MSSQL or MYSQL, after the JDBC url of the database. */
	public static String getDatabaseName()
	{
		String u = url == null ? "" : url.toLowerCase();
		if (u.startsWith("jdbc:sqlserver") || u.startsWith("jdbc:jtds:sqlserver"))
		{
			return "MSSQL";
		}
		if (u.startsWith("jdbc:mysql"))
		{
			return "MYSQL";
		}
		return "POSTGRESQL";
	}

	/** The SNMP target shared by the server's modules (its MIB operations and security provider). */
	public static synchronized SnmpTarget getSnmpTarget()
	{
		if (snmpTarget == null)
		{
			snmpTarget = new SnmpTarget();
		}
		return snmpTarget;
	}

	/** Copies a file into the backup directory, under the name &lt;name&gt;.&lt;time&gt;; a failure is logged. */
	public static void backupFile(File file, File backupDir)
	{
		if (file == null || !file.exists())
		{
			return;
		}
		if (!backupDir.exists())
		{
			backupDir.mkdirs();
		}
		File target = new File(backupDir, file.getName() + "." + System.currentTimeMillis());
		try
		{
			Files.copy(file.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		catch (Exception e)
		{
			NmsLogMgr.MISCERR.fail("Unable to back up " + file + " to " + backupDir, e);
		}
	}
}
