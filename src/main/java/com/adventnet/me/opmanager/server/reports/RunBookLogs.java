package com.adventnet.me.opmanager.server.reports;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.me.opmanager.server.util.OpManagerUtil;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.nms.eventdb.EventMgr;

/**
 * The run-book (workflow) logs: the runs of run books for one alarm (initAlarmLogs, by the
 * request's entity or alarmId) or for one device (getAlarmLogs, by the request's deviceID), put in
 * the request as logData: run id to the run's name, times, status and its log lines.
 */
public class RunBookLogs
{
	public static OpManagerUtil opmUtil = OpManagerUtil.getInstance();

	private static final String RUNS_SQL = "SELECT RBExecutionLog.EXECUTIONID, RunBook.NAME, RBExecutionLog.ENTITY, STARTTIME, ENDTIME, STATUS, RBExecutionLog.RBID"//No I18N
			+ " FROM RBExecutionLog INNER JOIN RunBook ON RBExecutionLog.RBID = RunBook.RBID WHERE ";//No I18N
	private static final String LINES_SQL = "SELECT STATUS, MESSAGE, LOGTIME FROM RBExecutionLogLine WHERE EXECUTIONID = ? ORDER BY ID";//No I18N

	/** The runs of run books for the alarm (entity, or the alarm of alarmId). */
	public void initAlarmLogs(HttpServletRequest request, HttpServletResponse response) throws DataNotFoundException
	{
		String entity = request.getParameter("entity");
		String alarmId = request.getParameter("alarmId");
		if ((entity == null || entity.isEmpty()) && alarmId != null && !alarmId.isEmpty())
		{
			entity = EventMgr.getFaultMgr().getEntityForAlarm(alarmId.split(","));
		}
		if (entity == null || entity.isEmpty())
		{
			throw new DataNotFoundException();
		}
		setLogData(request, "RBExecutionLog.ENTITY = ?", entity);//No I18N
	}

	/** The runs of run books for the device deviceID. */
	public void getAlarmLogs(HttpServletRequest request, HttpServletResponse response) throws DataNotFoundException
	{
		long moID;
		try
		{
			moID = Long.parseLong(request.getParameter("deviceID"));
		}
		catch (Exception e)
		{
			throw new DataNotFoundException(e);
		}
		setLogData(request, "RBExecutionLog.MOID = ?", Long.valueOf(moID));//No I18N
	}

	private void setLogData(HttpServletRequest request, String where, Object value) throws DataNotFoundException
	{
		TreeMap<Long, Map> logData = new TreeMap<Long, Map>();
		try (Connection con = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = con.prepareStatement(RUNS_SQL + where + " ORDER BY STARTTIME");//No I18N
				PreparedStatement lines = con.prepareStatement(LINES_SQL))
		{
			ps.setObject(1, value);
			try (ResultSet rs = ps.executeQuery())
			{
				while (rs.next())
				{
					Map run = new HashMap();
					long id = rs.getLong(1);
					run.put("executionID", id);//No I18N
					run.put("name", rs.getString(2));//No I18N
					run.put("entity", rs.getString(3));//No I18N
					run.put("startTime", rs.getLong(4));//No I18N
					run.put("endTime", rs.getLong(5));//No I18N
					run.put("status", rs.getInt(6));//No I18N
					run.put("rbID", rs.getLong(7));//No I18N
					List<Map> logs = new ArrayList<Map>();
					lines.setLong(1, id);
					try (ResultSet lr = lines.executeQuery())
					{
						while (lr.next())
						{
							Map line = new HashMap();
							line.put("status", lr.getInt(1));//No I18N
							line.put("message", lr.getString(2));//No I18N
							line.put("time", lr.getLong(3));//No I18N
							logs.add(line);
						}
					}
					run.put("logs", logs);//No I18N
					logData.put(id, run);
				}
			}
		}
		catch (Exception e)
		{
			OpManagerLogger.printErr(1, "RunBookLogs :: cannot read the run-book logs for " + value, e);//No I18N
			throw new DataNotFoundException(e);
		}
		if (logData.isEmpty())
		{
			throw new DataNotFoundException();
		}
		request.setAttribute("logData", logData);
	}
}
