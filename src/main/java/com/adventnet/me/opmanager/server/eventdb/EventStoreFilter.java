package com.adventnet.me.opmanager.server.eventdb;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.Properties;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.nms.alertdb.Alert;
import com.adventnet.nms.eventdb.Event;
import com.adventnet.nms.eventdb.FilterClient;

/**
 * Stores every event that reaches it in Event (the events the alarm API lists and counts), and
 * passes it on unchanged. An event that cannot be stored is logged and still passed on.
 */
public class EventStoreFilter implements FilterClient
{
	private static final String INSERT_SQL = "INSERT INTO Event (SOURCE, ENTITY, CATEGORY, SEVERITY, TEXT, TTIME, EVENTTYPE, ALARMCODE) VALUES (?, ?, ?, ?, ?, ?, ?, ?)";//No I18N

	public void init()
	{
	}

	public Event filter(Event event)
	{
		if (event == null)
		{
			return null;
		}
		Properties user = event.getUserProperties();
		try (Connection con = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = con.prepareStatement(INSERT_SQL))
		{
			ps.setString(1, event.getSource());
			ps.setString(2, event.getEntity());
			ps.setString(3, event.getCategory());
			ps.setInt(4, event.getSeverity());
			ps.setString(5, event.getText());
			ps.setLong(6, event.getTime() == 0L ? System.currentTimeMillis() : event.getTime());
			ps.setString(7, user.getProperty("EVENTTYPE"));//No I18N
			ps.setString(8, user.getProperty("ALARMCODE"));//No I18N
			ps.executeUpdate();
		}
		catch (Exception e)
		{
			OpManagerLogger.printErr(1, "EventStoreFilter :: cannot store the event of " + event.getEntity(), e);//No I18N
		}
		return event;
	}

	public Alert filter(Alert alert)
	{
		return alert;
	}
}
