package com.calvodex.opmanager.server.rca;

import java.util.Map;

import org.json.JSONObject;

import com.adventnet.me.opmanager.server.api.APIUtil;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.nms.util.NmsUtil;

/**
 * Notes on root-cause analyses (RCANotes) and annotations on the points of monitor graphs
 * (MonitorAnnotation: the polled data, the time and value annotated, the note).
 */
public class RCANotesUtil
{
	/** Adds a note to the analysis, or (isEdit) changes the note notesId of it. */
	public Map addOrUpdateRCANotes(long rcaId, String notes, String notesId, boolean isEdit)
	{
		String who = APIUtil.getInstance().getUserName();
		try
		{
			if (new RCADBUtil().getRCA(rcaId) == null)
			{
				return RCADBUtil.result(false, NmsUtil.GetString("webclient.rca.notexist"));//No I18N
			}
			boolean done;
			if (isEdit)
			{
				done = RCADBUtil.update("UPDATE RCANotes SET NOTES = ?, WHO = ?, MODTIME = ? WHERE NOTESID = ? AND RCAID = ?", notes, who, System.currentTimeMillis(), Long.valueOf(notesId.trim()), rcaId) == 1;//No I18N
			}
			else
			{
				done = RCADBUtil.update("INSERT INTO RCANotes (RCAID, NOTES, WHO, MODTIME) VALUES (?, ?, ?, ?)", rcaId, notes, who, System.currentTimeMillis()) == 1;//No I18N
			}
			return RCADBUtil.result(done, NmsUtil.GetString(done ? "webclient.fault.alarm.notes.success" : "webclient.fault.alarm.notes.failure"));//No I18N
		}
		catch (Exception e)
		{
			OpManagerLogger.printErr(1, "RCANotesUtil.addOrUpdateRCANotes :: failed for " + rcaId, e);//No I18N
			return RCADBUtil.result(false, NmsUtil.GetString("webclient.fault.alarm.notes.failure"));//No I18N
		}
	}

	/**
	 * Annotates the point (time, value) of a monitor graph (graphData: JSON with pollId and
	 * monitorType), or (isEdit) changes the annotation notesId.
	 */
	public Map addOrUpdateMonitorAnnotation(String graphData, String notes, long collectedTime, double collectedValue, boolean isEdit, long notesId)
	{
		String who = APIUtil.getInstance().getUserName();
		try
		{
			JSONObject graph = new JSONObject(graphData);
			long pollId = graph.getLong("pollId");//No I18N
			String monitorType = graph.optString("monitorType", "Performance");//No I18N
			boolean done;
			if (isEdit)
			{
				done = RCADBUtil.update("UPDATE MonitorAnnotation SET NOTES = ?, WHO = ?, MODTIME = ? WHERE NOTESID = ?", notes, who, System.currentTimeMillis(), notesId) == 1;//No I18N
			}
			else
			{
				done = RCADBUtil.update("INSERT INTO MonitorAnnotation (POLLID, MONITORTYPE, COLLECTEDTIME, COLLECTEDVALUE, NOTES, WHO, MODTIME) VALUES (?, ?, ?, ?, ?, ?, ?)", pollId, monitorType, collectedTime, collectedValue, notes, who, System.currentTimeMillis()) == 1;//No I18N
			}
			return RCADBUtil.result(done, NmsUtil.GetString(done ? "webclient.fault.alarm.notes.success" : "webclient.fault.alarm.notes.failure"));//No I18N
		}
		catch (Exception e)
		{
			OpManagerLogger.printErr(1, "RCANotesUtil.addOrUpdateMonitorAnnotation :: failed for " + graphData, e);//No I18N
			return RCADBUtil.result(false, NmsUtil.GetString("webclient.fault.alarm.notes.failure"));//No I18N
		}
	}

	/** Removes the annotation (of the monitor type, when one is given). */
	public Map deleteGraphAnnotation(long notesId, String monitorType)
	{
		try
		{
			boolean done = (monitorType == null ? RCADBUtil.update("DELETE FROM MonitorAnnotation WHERE NOTESID = ?", notesId)//No I18N
					: RCADBUtil.update("DELETE FROM MonitorAnnotation WHERE NOTESID = ? AND MONITORTYPE = ?", notesId, monitorType)) == 1;//No I18N
			return RCADBUtil.result(done, NmsUtil.GetString(done ? "webclient.alarm.notes.delete.success" : "webclient.alarm.notes.delete.failure"));//No I18N
		}
		catch (Exception e)
		{
			OpManagerLogger.printErr(1, "RCANotesUtil.deleteGraphAnnotation :: failed for " + notesId, e);//No I18N
			return RCADBUtil.result(false, NmsUtil.GetString("webclient.alarm.notes.delete.failure"));//No I18N
		}
	}
}
