package com.adventnet.me.opmanager.server.alert;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.HashMap;
import java.util.Properties;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.nfaee.util.CriticalDataSender;
import com.adventnet.nfaee.util.NFAEEConstants;
import com.adventnet.nfaee.util.NFAEEThreadLocal;
import com.adventnet.nfaee.util.NFAEEUtil;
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

	/** Changes the text (notes) and author (who) of the note of that id (noteID); false when there is no such note. */
	public boolean updateNote(Properties noteProps)
	{
		String id = noteProps.getProperty("noteID");//No I18N
		if (id == null || id.trim().isEmpty())
		{
			return false;
		}
		try (Connection con = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = con.prepareStatement("UPDATE AlarmNotes SET NOTES = ?, WHO = ?, MODTIME = ? WHERE NOTEID = ?"))//No I18N
		{
			ps.setString(1, noteProps.getProperty("notes", ""));//No I18N
			ps.setString(2, noteProps.getProperty("who", "System"));//No I18N
			ps.setLong(3, System.currentTimeMillis());
			ps.setLong(4, Long.parseLong(id.trim()));
			return ps.executeUpdate() == 1;
		}
		catch (Exception e)
		{
			OpManagerLogger.printErr(1, "AlarmNotesHandler.updateNote :: cannot change note " + id, e);//No I18N
			return false;
		}
	}

	/** Removes the note of that id; false when there is no such note. */
	public boolean deleteNote(long noteId)
	{
		try (Connection con = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = con.prepareStatement("DELETE FROM AlarmNotes WHERE NOTEID = ?"))//No I18N
		{
			ps.setLong(1, noteId);
			return ps.executeUpdate() == 1;
		}
		catch (Exception e)
		{
			OpManagerLogger.printErr(1, "AlarmNotesHandler.deleteNote :: cannot remove note " + noteId, e);//No I18N
			return false;
		}
	}

	/** The alarm (entity) the note of that id is written on, null when there is no such note. */
	public String getEntityForNoteID(long noteId)
	{
		return getNotesProp(noteId).getProperty("entity");//No I18N
	}

	/** The notes of the alarm's current occurrence, oldest first, each as getNotesProp gives it (with noteID). */
	public Vector<Properties> getNotesWithoutAlarmCycle(String entity)
	{
		Vector<Properties> notes = new Vector<Properties>();
		try (Connection con = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = con.prepareStatement("SELECT NOTEID, NOTES, WHO, MODTIME FROM AlarmNotes WHERE ENTITY = ? AND CYCLE_ID = -1 ORDER BY MODTIME, NOTEID"))//No I18N
		{
			ps.setString(1, entity);
			try (java.sql.ResultSet rs = ps.executeQuery())
			{
				while (rs.next())
				{
					Properties p = new Properties();
					p.setProperty("noteID", String.valueOf(rs.getLong(1)));//No I18N
					p.setProperty("entity", entity);//No I18N
					p.setProperty("notes", rs.getString(2) == null ? "" : rs.getString(2));//No I18N
					p.setProperty("who", rs.getString(3) == null ? "" : rs.getString(3));//No I18N
					p.setProperty("modTime", String.valueOf(rs.getLong(4)));//No I18N
					notes.add(p);
				}
			}
		}
		catch (Exception e)
		{
			OpManagerLogger.printErr(1, "AlarmNotesHandler.getNotesWithoutAlarmCycle :: cannot read the notes of " + entity, e);//No I18N
		}
		return notes;
	}

	/**
	 * Passes a note change on flow analysis alarms between the flow reporting server and its
	 * collectors: on the reporting server the change is set up to be sent with the request
	 * (NFAEEThreadLocal), on a collector it is sent to the reporting server (CriticalDataSender,
	 * under dataReg). operation is 3009 add, 3010 update, 3011 delete; type "Multi" for several alarms.
	 */
	public void handleNFAAlarmNotes(HttpServletRequest request, String entity, String type, Properties noteProps, int operation, String dataReg)
	{
		if (NFAEEUtil.getInstance().isReportingServer())
		{
			NFAEEThreadLocal.setVal("entity", entity);//No I18N
			NFAEEThreadLocal.setVal("ApplyConfTo", "alarm");//No I18N
			NFAEEThreadLocal.setVal("sendConf", "true");//No I18N
			NFAEEThreadLocal.setVal("operation", operation);//No I18N
			NFAEEThreadLocal.setVal("noteProps", noteProps);//No I18N
			NFAEEThreadLocal.setVal("NOC_CLIENTADDRESS", "NOC\\" + request.getRemoteAddr());//No I18N
		}
		else if (NFAEEUtil.getInstance().isCollectorServer())
		{
			HashMap row = new HashMap();
			if ("Multi".equalsIgnoreCase(type))//No I18N
			{
				row.put("type", type);//No I18N
			}
			row.put("entity", entity);//No I18N
			row.put("operation", operation);//No I18N
			row.put("notesUpdate", "true");//No I18N
			for (String key : noteProps.stringPropertyNames())
			{
				row.put(key, noteProps.getProperty(key));
			}
			row.put("clientAddress", request.getRemoteAddr());//No I18N
			row.put("collectorName", NFAEEConstants.collDetails.getCollectorName());//No I18N
			CriticalDataSender.getInstance().informServer(row, dataReg, false);
		}
	}

	/**
	 * On a flow collector, applies the note change its reporting server sent (parameters operation
	 * 3009 add, 3010 update, 3011 delete, entity, notes, who, noteID).
	 */
	public void cstoCollUpdaterForNotes(HttpServletRequest request)
	{
		int operation = Integer.parseInt(request.getParameter("operation"));//No I18N
		Properties note = new Properties();
		for (String key : new String[] {"entity", "notes", "who", "noteID"})//No I18N
		{
			if (request.getParameter(key) != null)
			{
				note.setProperty(key, request.getParameter(key));
			}
		}
		boolean done;
		switch (operation)
		{
		case 3009:
			done = true;
			for (String entity : note.getProperty("entity", "").split(","))//No I18N
			{
				Properties one = (Properties) note.clone();
				one.setProperty("entity", entity.trim());//No I18N
				done &= addNote(one);
			}
			break;
		case 3010:
			done = updateNote(note);
			break;
		case 3011:
			done = deleteNote(Long.parseLong(note.getProperty("noteID")));//No I18N
			break;
		default:
			done = false;
		}
		OpManagerLogger.printLog(3, "AlarmNotesHandler.cstoCollUpdaterForNotes :: operation " + operation + " from the reporting server: " + done);//No I18N
	}
}
