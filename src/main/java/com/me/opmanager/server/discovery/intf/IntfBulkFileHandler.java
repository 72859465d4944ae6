package com.me.opmanager.server.discovery.intf;

import java.io.File;

/**
 * Data files for bulk loads of a table: each load writes its rows to a new file under the
 * server home, which DBDumpUtil then loads into the table.
 */
public class IntfBulkFileHandler
{
	static final String BULK_DIR = "bulkdata";//No I18N

	/** Path of a new, not yet existing data file for the table, under server.home/bulkdata. */
	public static synchronized String createFile(String tableName)
	{
		File dir = new File(System.getProperty("server.home", "."), BULK_DIR);//No I18N
		dir.mkdirs();
		long stamp = System.currentTimeMillis();
		File file = new File(dir, tableName + "_" + stamp + ".txt");//No I18N
		while (file.exists())
		{
			stamp++;
			file = new File(dir, tableName + "_" + stamp + ".txt");//No I18N
		}
		return file.getPath();
	}
}
