package com.adventnet.me.opmanager.server.alert;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.Properties;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.nms.severity.SeverityInfo;

/**
 * The notes written on alarms (AlarmNotes). A note belongs to the alarm's current occurrence
 * (CYCLE_ID -1) until the alarm clears; then the notes of that occurrence are stamped with its
 * cycle id, and the next occurrence of the alarm starts without notes.
 */
public class AlarmNotesHandler
{
	private static AlarmNotesHandler instance = null;

	private AlarmNotesHandler()
	{
	}

	public static synchronized AlarmNotesHandler getInstance()
	{
		if (instance == null)
		{
			instance = new AlarmNotesHandler();
		}
		return instance;
	}

	/** Adds the note (entity, notes, who) to the alarm's current occurrence; false when it is not stored. */
	public boolean addNote(Properties noteProps)
	{
		String entity = noteProps.getProperty("entity");//No I18N
		if (entity == null || "".equals(entity))
		{
			return false;
		}
		String sql = "INSERT INTO AlarmNotes (ENTITY, CYCLE_ID, NOTES, WHO, MODTIME) VALUES (?, -1, ?, ?, ?)";//No I18N
		try (Connection con = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = con.prepareStatement(sql))
		{
			ps.setString(1, entity);
			ps.setString(2, noteProps.getProperty("notes", ""));//No I18N
			ps.setString(3, noteProps.getProperty("who", "System"));//No I18N
			ps.setLong(4, System.currentTimeMillis());
			return ps.executeUpdate() == 1;
		}
		catch (Exception e)
		{
			OpManagerLogger.printErr(1, "AlarmNotesHandler.addNote :: cannot add the note of " + entity, e);//No I18N
			return false;
		}
	}

	/**
	 * Called for every alarm change: when the alarm (its properties entity, severity, cycleId) has
	 * cleared, the notes of the occurrence that just ended are stamped with its cycle id.
	 */
	public void handleAlarmCycle(Properties alertProps)
	{
		String entity = alertProps.getProperty("entity");//No I18N
		String severity = alertProps.getProperty("severity");//No I18N
		if (entity == null || severity == null)
		{
			return;
		}
		int sev = Integer.parseInt(severity.trim());
		if (sev != 5 && sev != SeverityInfo.getInstance().getSpecialPurposeSeverity())
		{
			return;
		}
		long cycleId = Long.parseLong(alertProps.getProperty("cycleId", "-1").trim());//No I18N
		if (cycleId < 0)
		{
			return;
		}
		String sql = "UPDATE AlarmNotes SET CYCLE_ID = ? WHERE ENTITY = ? AND CYCLE_ID = -1";//No I18N
		try (Connection con = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = con.prepareStatement(sql))
		{
			ps.setLong(1, cycleId);
			ps.setString(2, entity);
			ps.executeUpdate();
		}
		catch (Exception e)
		{
			OpManagerLogger.printErr(1, "AlarmNotesHandler.handleAlarmCycle :: cannot close the notes of " + entity, e);//No I18N
		}
	}

	/** The note of that id: entity, notes, who, modTime and cycleId; empty when there is none. */
	public Properties getNotesProp(long noteId)
	{
		Properties props = new Properties();
		try (Connection con = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = con.prepareStatement("SELECT ENTITY, NOTES, WHO, MODTIME, CYCLE_ID FROM AlarmNotes WHERE NOTEID = ?"))//No I18N
		{
			ps.setLong(1, noteId);
			try (java.sql.ResultSet rs = ps.executeQuery())
			{
				if (rs.next())
				{
					props.setProperty("entity", rs.getString(1));//No I18N
					props.setProperty("notes", rs.getString(2) == null ? "" : rs.getString(2));//No I18N
					props.setProperty("who", rs.getString(3) == null ? "" : rs.getString(3));//No I18N
					props.setProperty("modTime", String.valueOf(rs.getLong(4)));//No I18N
					props.setProperty("cycleId", String.valueOf(rs.getLong(5)));//No I18N
				}
			}
		}
		catch (Exception e)
		{
			OpManagerLogger.printErr(1, "AlarmNotesHandler.getNotesProp :: cannot read note " + noteId, e);//No I18N
		}
		return props;
	}
}
