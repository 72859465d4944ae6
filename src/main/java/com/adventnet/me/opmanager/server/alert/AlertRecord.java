package com.adventnet.me.opmanager.server.alert;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.Properties;
import java.util.concurrent.LinkedBlockingQueue;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.me.opmanager.utils.OpManagerLogger;

/**
 * The record of every alarm change, kept in AlertRecord for the advanced reports when the server
 * parameter IGNORE_ADVREP_LIMIT is "true" (those reports then read more than the current
 * alarms). The alert observer queues the alarm's properties; one thread writes them in order.
 */
public class AlertRecord
{
	private static final String INSERT_SQL = "INSERT INTO AlertRecord (ENTITY, SOURCE, CATEGORY, ALARMCODE, SEVERITY, PREVIOUSSEVERITY, MESSAGE, MODTIME) VALUES (?, ?, ?, ?, ?, ?, ?, ?)";//No I18N

	private static AlertRecord instance = null;

	private final LinkedBlockingQueue<Properties> queue = new LinkedBlockingQueue<Properties>();

	private AlertRecord()
	{
		Thread writer = new Thread(this::writeRecords, "AlertRecord");//No I18N
		writer.setDaemon(true);
		writer.start();
	}

	public static synchronized AlertRecord getInstance()
	{
		if (instance == null)
		{
			instance = new AlertRecord();
		}
		return instance;
	}

	public void addAlertTOQueue(Properties alertProps)
	{
		if (alertProps != null)
		{
			queue.add((Properties) alertProps.clone());
		}
	}

	private void writeRecords()
	{
		while (true)
		{
			Properties p;
			try
			{
				p = queue.take();
			}
			catch (InterruptedException e)
			{
				return;
			}
			try
			{
				addRecord(p);
			}
			catch (Exception e)
			{
				OpManagerLogger.printErr(1, "AlertRecord :: cannot record the alarm " + p.getProperty("entity"), e);//No I18N
			}
		}
	}

	void addRecord(Properties p) throws Exception
	{
		try (Connection con = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = con.prepareStatement(INSERT_SQL))
		{
			ps.setString(1, p.getProperty("entity"));//No I18N
			ps.setString(2, p.getProperty("source"));//No I18N
			ps.setString(3, p.getProperty("category"));//No I18N
			ps.setString(4, p.getProperty("ALARMCODE"));//No I18N
			ps.setInt(5, Integer.parseInt(p.getProperty("severity", "-1")));//No I18N
			ps.setInt(6, Integer.parseInt(p.getProperty("previousSeverity", "-1")));//No I18N
			ps.setString(7, p.getProperty("message"));//No I18N
			ps.setLong(8, Long.parseLong(p.getProperty("modTime", String.valueOf(System.currentTimeMillis()))));//No I18N
			ps.executeUpdate();
		}
	}
}
