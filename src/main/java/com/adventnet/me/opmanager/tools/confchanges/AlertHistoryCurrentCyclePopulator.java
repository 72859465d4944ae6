/*
 * Creates AlarmCycleHistory rows for alerts that are not cleared, but only when
 * ALARM_CYCLE_ENABLED was already on. executeUpdate takes one row per entity from
 * fetchEntititesToBeUpdated and finds the current event table with fetchCurrEventTable. For each
 * entity it looks up when the current cycle started, gives it a cycle id, and adds all rows in one
 * DataAccess.add call. The helpers share the conn field with executeUpdate, whose finally closes
 * that connection, so they must run inside it before the close.
 */
package com.adventnet.me.opmanager.tools.confchanges;

import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.concurrent.atomic.AtomicLong;

public class AlertHistoryCurrentCyclePopulator implements DBMigrationIfc {
	private Connection conn = DBConnection.getInstance().getDatabaseConnection();
	@Override
	public void executeUpdate(Hashtable args) {
		ResultSet rs = null;
		PreparedStatement ps = null;
		// Ids are handed out in HashMap iteration order: the first entity gets 1, the second 2,
		// and so on.
		AtomicLong cycleId=new AtomicLong(1);
		try {
			NmsUtil.readServerParams();
			// Only the exact string "true" enables the migration; a missing parameter takes the
			// else branch.
			if("true".equals(NmsUtil.getParameter("ALARM_CYCLE_ENABLED"))) {
				HashMap<String, Row> nonClearEntities = fetchEntititesToBeUpdated();
				// Above 10000 entities nothing is written; with zero entities nothing is written
				// or logged.
				if(nonClearEntities.keySet().size() > 10000)
					OpManagerLogger.printLog(1, "Alarm Cycle History Migration SKIPPED due to large number of activeAlerts :  " +nonClearEntities.keySet().size());
				else if(nonClearEntities.keySet().size() > 0) {
					OpManagerLogger.printLog(1, "Alarm Cycle History Migration started for entities : " + nonClearEntities.keySet());
					DataObject alertDO = DataAccess.constructDataObject();
					String currEventTable = fetchCurrEventTable();
					String dbType = DBConnection.getInstance().getDatabaseType();
					// First event of the entity after its latest clear event marks the start of the current cycle
					String eventQry = "";
					if (dbType.equalsIgnoreCase("MSSQL")) {
					 eventQry = "select top 1 ttime from "+currEventTable+" where id > (select top 1 id from "+currEventTable+" where severity=5" +
							" and entity=? order by ttime desc ) and entity=? order by ttime asc";
					} else if(dbType.equalsIgnoreCase("POSTGRESQL")) {
						 // If the entity has no clear event, the subquery yields NULL, "id > NULL"
						 // matches no row, and the entity keeps the MODTIME start set by
						 // fetchEntititesToBeUpdated.
						 eventQry = "select ttime from "+currEventTable+" where id > (select id from "+currEventTable+" where severity=5" +
									" and entity=? order by ttime desc limit 1 ) and entity=? order by ttime asc limit 1";
					}
					for(String ent : nonClearEntities.keySet()) {
						// A new statement is prepared per entity after the previous ps and rs are
						// closed; the last pair is closed in finally.
						if(rs != null)
							rs.close();
						if(ps != null)
							ps.close();
						ps = conn.prepareStatement(eventQry);
						ps.setString(1, ent);
						ps.setString(2, ent);
						rs = ps.executeQuery();
						Row alarmHistRow = nonClearEntities.get(ent);
						alarmHistRow.set("CYCLE_ID",cycleId.getAndIncrement());
						// TOP 1 / LIMIT 1 returns at most one row, so this replaces STARTTIME at
						// most once.
						while(rs.next()) {
							alarmHistRow.set("STARTTIME",rs.getLong("ttime"));
						}
						alertDO.addRow(alarmHistRow);
					}
					// Any exception before this line skips the insert entirely, so the whole set
					// of rows is added or none is.
					DataAccess.add(alertDO);
					OpManagerLogger.printLog(1, "Alarm Cycle History Migration Completed... ");
				}
			}
			else {
				OpManagerLogger.printLog(1, "Alarm Cycle History Migration SKIPPED since the ALARM_CYCLE_ENABLED param was not enabled prior to upgrade. ");
			}
		} catch (Exception e) {
			OpManagerLogger.printErr(1, "Exception in AlertHistoryCurrentCyclePopulator, Message : " + e.getMessage(), e);
		} finally{
			try {
				if(rs != null) 
					rs.close();
				if(ps != null)
					ps.close();
				if(conn != null) {
					conn.close();
				}					
			} catch(Exception e) {
				OpManagerLogger.printErr(1, "Exception in AlertHistoryCurrentCyclePopulator, Message : " + e.getMessage(), e);
			}
		}
	}

	@Override
	public void executeRevert(Hashtable args) {
	
	}
	/**
	 * Looks up the event archive table whose ENDTIME is -1, taken here as the table now being
	 * written. Returns null when no row matches or the query fails.
	 */
	private String fetchCurrEventTable() {
		ResultSet rs = null;
		PreparedStatement ps = null;
		try {
			ps=conn.prepareStatement("Select ARCHIVETABLENAME from MetaTable where LOOKUPTABLENAME = 'Event' and ENDTIME = -1");
			rs = ps.executeQuery();
			if(rs.next()) {
				return rs.getString("ARCHIVETABLENAME"); 
			}
		} catch (Exception e) {
			OpManagerLogger.printErr(1, "Exception in AlertHistoryCurrentCyclePopulator, Message : " + e.getMessage(), e);
		} finally{
			try {
				if(rs != null) 
					rs.close();
				if(ps != null)
					ps.close();
			} catch(Exception e) {
				OpManagerLogger.printErr(1, "Exception in AlertHistoryCurrentCyclePopulator, Message : " + e.getMessage(), e);
			}
		}
		return null;
	}
	/**
	 * Builds one AlarmCycleHistory row per non-clear alert entity, excluding syslog, eventlog,
	 * trap and forecast alarm types. The left join keeps alerts whose source matches no managed
	 * object.
	 */
	private HashMap<String, Row> fetchEntititesToBeUpdated() {
		HashMap<String, Row> nonClearEntities = new HashMap<String, Row>();
		ResultSet rs = null;
		PreparedStatement ps = null;
		try {
			String query = "select MOID, ENTITY, MODTIME, SEVERITY, ALARMCODE, EVENTTYPE from alert left join managedobject mo on mo.name=alert.source where severity != 5" +" AND EventType not in ('Syslog Alarm Down', 'Eventlog Alarm', 'Trap','Forecast Alarm')";
			ps = conn.prepareStatement(query);
			rs = ps.executeQuery();
			while (rs.next()) {
				Row alarmCycleObj = new Row("AlarmCycleHistory");
				long moid = -1;
				String moidStr = rs.getString("MOID");
				// getLong returns 0 for SQL NULL, so the string is checked first to keep -1 for
				// alerts without a managed object.
				if(moidStr != null && !"".equals(moidStr)){
					moid = rs.getLong("MOID");
				}
				alarmCycleObj.set("MOID",moid);
				alarmCycleObj.set("ELEMENT_ID",-1);
				alarmCycleObj.set("ENTITY", rs.getString("ENTITY"));
				alarmCycleObj.set("SEVERITY", rs.getString("SEVERITY"));
				alarmCycleObj.set("STARTTIME",rs.getLong("MODTIME"));
				alarmCycleObj.set("ENDTIME", -1);
				alarmCycleObj.set("ALARMCODE", rs.getString("ALARMCODE"));
				alarmCycleObj.set("EVENTTYPE",rs.getString("EVENTTYPE"));
				// Keyed by ENTITY, so if two alerts share an entity, the later row replaces the
				// earlier one.
				nonClearEntities.put(rs.getString("ENTITY"), alarmCycleObj);
			}
		} catch (Exception e) {
			// On failure the partial map is dropped, so the caller sees it as empty and writes
			// nothing.
			nonClearEntities.clear();
			OpManagerLogger.printErr(1, "Exception in AlertHistoryCurrentCyclePopulator, Message : " + e.getMessage(), e);
		} finally{
			try {
				if(rs != null) 
					rs.close();
				if(ps != null)
					ps.close();
			} catch(Exception e) {
				OpManagerLogger.printErr(1, "Exception in AlertHistoryCurrentCyclePopulator, Message : " + e.getMessage(), e);
			}
		}
		return nonClearEntities;
	}		
}
