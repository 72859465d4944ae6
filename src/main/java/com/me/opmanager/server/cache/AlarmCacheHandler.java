/*
 * Keeps a cache of AlarmCache entries keyed by alarm entity in the "AlarmCache" region of
 * ITOMCacheUtil, plus a local map from alarm id to entity. Construction bulk-loads every Alert
 * row. After that, a cache miss falls back to a database query for that entity or id. Callers keep
 * the cache current through addOrUpdateAlarm, updateAlarmInCache and the remove methods. The add
 * paths write both the region and the id map, and removal clears both.
 */
package com.me.opmanager.server.cache;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.me.opmanager.server.cache.ITOMCacheUtil;
import com.adventnet.me.opmanager.server.util.OpManagerUtil;
import com.adventnet.nms.alertdb.Alert;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.opmanager.itomee.OpmeeHandler;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class AlarmCacheHandler {


	/**
	 * Built on the first getInstance call, which is synchronized so only one instance is created.
	 */
	private static AlarmCacheHandler singleton = null;
	private ITOMCacheUtil cacheUtil = null;
	/**
	 * Reverse index from alarm id to entity, used by getEntityById before it goes to the database.
	 */
	private Map<String,String> alarmDetails = null;

	private AlarmCacheHandler(){
		cacheUtil = ITOMCacheUtil.getInstance();
		alarmDetails = new HashMap<String, String>();
		// Because the load runs in the constructor, the first getInstance call pays for a full
		// Alert table query.
		loadAlarmDetails();
	}

	public static synchronized AlarmCacheHandler getInstance(){
		if(singleton == null){
			singleton = new AlarmCacheHandler();
		}
		return singleton;
	}

	private void loadAlarmDetails(){
		loadAlarmDetails(null);
	}

	/**
	 * With a null entity it loads every row and returns null. With an entity it adds a WHERE
	 * clause and returns the first matching entry, or null when no row matches or the query fails.
	 * Errors are only logged, so a failure part-way leaves the rows read so far in the cache.
	 */
	private AlarmCache loadAlarmDetails(String entity) {
		ResultSet rs = null;
		PreparedStatement ps = null;
		AlarmCache returnVal = null;
		try{
			String query ="";
			if("true".equals(NmsUtil.getParameter("ALARM_CYCLE_ENABLED"))) {
				// Joins the highest CYCLE_ID recorded for each entity in ALARMCYCLEHISTORY.
				query = "SELECT Alert.ENTITY,Alert.SEVERITY,Alert.SOURCE,Alert.ID,Alert.EVENTTYPE,ManagedObject.PROBEID, alarmCycle.CycleId FROM Alert "+
						"LEFT JOIN ManagedObject ON ManagedObject.NAME=Alert.SOURCE "+
						"LEFT JOIN (SELECT MAX(CYCLE_ID) as CycleId, ALARMCYCLEHISTORY.ENTITY FROM ALARMCYCLEHISTORY GROUP BY ALARMCYCLEHISTORY.ENTITY) AS alarmCycle ON alarmCycle.ENTITY=Alert.ENTITY";
			}else {
				query = "SELECT Alert.ENTITY,Alert.SEVERITY,Alert.SOURCE,Alert.ID,Alert.EVENTTYPE,ManagedObject.PROBEID FROM Alert LEFT JOIN ManagedObject ON ManagedObject.NAME=Alert.SOURCE";
			}
			if(entity != null) {
				query = query + " WHERE Alert.ENTITY = ?";
			}
			ps = NmsUtil.relapi.getPreparedStatement(query);
			if(entity != null) {
				ps.setString(1, entity);
			}
			rs = NmsUtil.relapi.executeQuery(ps);
			while(rs.next()){
				long probeID = -1;
				Properties alertProps = new Properties();
				alertProps.setProperty("entity", rs.getString("ENTITY"));
				alertProps.setProperty("severity", rs.getString("SEVERITY"));
				alertProps.setProperty("source", rs.getString("SOURCE"));
				alertProps.setProperty("id", rs.getString("ID"));
				alertProps.setProperty("eventType", rs.getString("EVENTTYPE"));
				// getLong returns 0 for SQL NULL, so an alarm whose source has no ManagedObject
				// row keeps probeID -1.
				if(rs.getLong("PROBEID") != 0) {
					probeID = rs.getLong("PROBEID");
				}
				// Only a positive cycle id is passed on; otherwise AlarmCache falls back to -1.
				if(("true".equals(NmsUtil.getParameter("ALARM_CYCLE_ENABLED"))) && rs.getLong("CycleId") > 0) {
					alertProps.setProperty("cycleId", String.valueOf(rs.getLong("CycleId")));
				}
				// Always set, so the AlarmCache constructor never parses a missing probeID.
				alertProps.setProperty("probeID", probeID+"");
				AlarmCache ac = new AlarmCache(alertProps);
				cacheUtil.put("AlarmCache", ac.getEntity(), ac);
				alarmDetails.put(ac.getAlarmID(), ac.getEntity());
				// a single entity lookup only needs the first row
				if(entity != null) {
					returnVal = ac;
					break;
				}
			}
		}catch(Exception e) {
			NmsLogMgr.faultErr.fail("Failed to load alarms in Cache", e);
		}finally {
			try {
				if(ps != null) {ps.close();}
				if(rs != null) {rs.close();}
			}catch(Exception e) {}
		}
		return returnVal;
	}

	/**
	 * A miss triggers a single-entity database load, which also caches the result. Null means the
	 * alarm is not in the Alert table either.
	 */
	public AlarmCache getAlarmCache(String entity) {
		if(entity == null) {
			return null;
		}
		AlarmCache alarmCache = (AlarmCache) cacheUtil.get("AlarmCache",entity);
		if(alarmCache == null){
			return loadAlarmDetails(entity);
		}
		return alarmCache;
	}

	/**
	 * A hit from the database is not added to alarmDetails, so the same miss queries again next
	 * time.
	 */
	public String getEntityById(String id){
		String entity = alarmDetails.get(id);
		if(entity == null){
			return getEntityByAlarmID(id);
		}
		return entity;
	}

	private String getEntityByAlarmID(String alarmID){
		if(alarmID == null) {
			return null;
		}
		ResultSet rs = null;
		PreparedStatement ps = null;
		String entity = null;
		try {
			// A non-numeric id is logged as a NumberFormatException and null is returned.
			int id = Integer.parseInt(alarmID);
			String query = "SELECT Alert.ENTITY FROM Alert WHERE Alert.ID = ?";
			ps = NmsUtil.relapi.getPreparedStatement(query);
			ps.setInt(1, id);
			rs = NmsUtil.relapi.executeQuery(ps);
			// If several rows match, the last row's entity is kept.
			while(rs.next()) {
				entity = rs.getString("ENTITY");
			}
		}catch(NumberFormatException ex) {
			NmsLogMgr.faultErr.fail("Wrong id sent",ex);
		}catch(Exception ex) {
			NmsLogMgr.faultErr.fail("Failed to load alarms id",ex);
		}finally {
			try {
				if(ps != null) {ps.close();}
				if(rs != null) {rs.close();}
			}catch(Exception ex) {
				NmsLogMgr.faultErr.fail("Exception in getEntityByAlarmID",ex);
			}
		}
		return entity;
	}

	/**
	 * Resolves the probe name to its id, then delegates.
	 */
	public void addOrUpdateAlarm(Alert alt, String entity, String probeName) {
		Long probeId = OpmeeHandler.getInstance().getProbeIDForProbeName(probeName);
		addOrUpdateAlarmWithProbeID(alt, entity, probeId);
	}

	public void addOrUpdateAlarmWithProbeID(Alert alt, String entity, Long probeID) {
		// For an entity already cached, only severity, cycle id and device name are refreshed, and
		// the probeID argument is ignored.
		if(cacheUtil.containsKey("AlarmCache", entity)){
			updateAlarmInCache(entity,alt);
		}else{
			AlarmCache altCache = new AlarmCache(alt, probeID);
			cacheUtil.put("AlarmCache", altCache.getEntity(), altCache);
			alarmDetails.put(altCache.getAlarmID(), altCache.getEntity());
		}
	}

	public void removeAlarms(String entities) {
		// An empty string splits to a single "" element, for which removeAlarm only logs a miss.
		List<String> entityList = Arrays.asList(entities.split(","));
		for (String entity : entityList) {
			removeAlarm(entity);
		}
	}
	public void removeAlarm(String entity){
		AlarmCache al = (AlarmCache) cacheUtil.removeAndReturn("AlarmCache", entity);
		if(al == null){
			NmsLogMgr.ALERT_AUDITUSER.log("AlarmCache: remove alarm from cache failed. alarm not found in the cache - " + entity, 3);
		}else{
			alarmDetails.remove(al.getAlarmID());
		}
	}

	public void removeAlarmsForDevice(String deviceMO) {
		try {
			String[] deviceList = deviceMO.split(",");
			SelectQuery selectQuery = new SelectQueryImpl(new Table("Alert"));
			selectQuery.addSelectColumn(new Column("Alert", "*"));
			// Selects Alert rows by the given names on SOURCE, OR'd with the same test on
			// ALARMCODE. Their entities are joined into one comma list for removeAlarms.
			Criteria criteria = new Criteria(Column.getColumn("Alert", "SOURCE"), deviceList, 8);
			criteria = criteria.or(new Criteria(Column.getColumn("Alert", "ALARMCODE"), deviceList, 8));
			selectQuery.setCriteria(criteria);
			DataObject dObj = DataAccess.get(selectQuery);
			String entities = "";
			String seperator = "";
			for (final Iterator it = dObj.getRows("Alert"); it.hasNext();) {
				final Row respRow = (Row)it.next();
				entities = entities+seperator+respRow.getString("ENTITY");
				seperator = ",";
			}
			removeAlarms(entities);
			NmsLogMgr.ALERT_AUDITUSER.log("Alerts are removed from AlarmCache for the source : "+deviceMO , 4);
		} catch(Exception e) {
			NmsLogMgr.faultErr.fail("Failed to remove alarms from Cache when source gets deleted for : "+deviceMO, e);
		}
	}
	
	public void updateAlarmInCache(String entity,Alert al){
		// Goes through getAlarmCache, so an entity missing from the cache is loaded from the
		// database first. The returned entry's fields are changed and it is not put back into the
		// region.
		AlarmCache alertToBeUpdated = (AlarmCacheHandler.getInstance()).getAlarmCache(entity);
		if(alertToBeUpdated == null){
			return;
		}
		if(alertToBeUpdated.getSeverity() != al.getSeverity()){
			alertToBeUpdated.setSevertity(al.getSeverity());
			// The cycle id is refreshed only when the severity changed, cycles are enabled and the
			// previous severity was the clear severity.
			if(("true".equals(NmsUtil.getParameter("ALARM_CYCLE_ENABLED"))) && (al.getPreviousSeverity() == OpManagerUtil.getInstance().getClearSeverity())) {
				alertToBeUpdated.setCycleId(al.getCycleId());
			}
		}
		if(!alertToBeUpdated.getDeviceName().equals(al.getSource())){
			alertToBeUpdated.setDeviceName(al.getSource());
		}
	}

	/**
	 * Copies the region's values into a new list that callers can change.
	 */
	public List<AlarmCache> getAllAlarms() {
		List<AlarmCache> alarms = new ArrayList<AlarmCache>();
		Map<String,AlarmCache> data = cacheUtil.getAll("AlarmCache");
		for (Map.Entry<String, AlarmCache> entry : data.entrySet())
		{
			alarms.add(entry.getValue());
		}
		return alarms;
	}
}
