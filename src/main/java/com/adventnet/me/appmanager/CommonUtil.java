package com.adventnet.me.appmanager;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Properties;

/**
 * Where the application-monitoring plug-in lives: its home is the AppManager folder of the
 * server home, and it is installed when that folder holds its working folder.
 */
public class CommonUtil
{
	public static final String FS = File.separator;

	public static final String APM_HOME = System.getProperty("server.home", ".") + FS + "AppManager";//No I18N

	public static boolean isAppManagerInstalled()
	{
		return new File(APM_HOME + FS + "working").isDirectory();//No I18N
	}

	/**
	 * Connection to the plug-in's own database, from the JDBC settings in its
	 * working/conf/database_params.conf (url, username, password); null when the plug-in is not
	 * installed or has no such settings.
	 */
	public static Connection getAPMDBConnection() throws Exception
	{
		File conf = new File(APM_HOME + FS + "working" + FS + "conf" + FS + "database_params.conf");//No I18N
		if (!isAppManagerInstalled() || !conf.isFile())
		{
			return null;
		}
		Properties props = new Properties();
		try (InputStream in = new FileInputStream(conf))
		{
			props.load(in);
		}
		String url = props.getProperty("url");//No I18N
		if (url == null)
		{
			return null;
		}
		return DriverManager.getConnection(url, props.getProperty("username"), props.getProperty("password"));//No I18N
	}
}
