package com.adventnet.me.opmanager.service.tpiservice.opmimplementation.dao;

import com.adventnet.me.opmanager.service.tpiservice.dao.TPIDao;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Database side of the on-premises service desk integration: the requests raised for alarms
 * (ProcessTicket, and NewProcessTicket on an MSP central server), the CIs that the devices were
 * synced as (SDPAssetDetails) and the devices with an uplink dependency.
 */
public class SDPDao {

	static final String PROCESS_TICKET = "ProcessTicket"; //No I18N
	static final String NEW_PROCESS_TICKET = "NewProcessTicket"; //No I18N
	static final String ASSET_DETAILS = "SDPAssetDetails"; //No I18N

	private static SDPDao handle = null;

	public static synchronized SDPDao getInstance() {
		if (handle == null) {
			handle = new SDPDao();
		}
		return handle;
	}

	private static List<Map<String, Object>> query(String sql, Object... params) {
		List<Map<String, Object>> rows = TPIDao.getInstance().getQueryOutput(sql, new ArrayList<>(Arrays.asList(params)), null);
		return rows != null ? rows : new ArrayList<Map<String, Object>>();
	}

	private static Object column(Map<String, Object> row, String name) {
		for (Map.Entry<String, Object> e : row.entrySet()) {
			if (e.getKey().equalsIgnoreCase(name)) {
				return e.getValue();
			}
		}
		return null;
	}

	/** The request ("id") and its time ("time") last raised for the alarm entity; empty when none. */
	public static HashMap<String, String> getIDAndTime(String entity) {
		return idAndTime(PROCESS_TICKET, entity);
	}

	/** As getIDAndTime, from the requests of an MSP central server. */
	public static HashMap<String, String> getIDAndTimeForOpmMsp(String entity) {
		return idAndTime(NEW_PROCESS_TICKET, entity);
	}

	private static HashMap<String, String> idAndTime(String table, String entity) {
		HashMap<String, String> result = new HashMap<>();
		List<Map<String, Object>> rows = query("SELECT ID, TIME FROM " + table + " WHERE ENTITY = ? ORDER BY TIME DESC", entity); //No I18N
		if (!rows.isEmpty()) {
			Object id = column(rows.get(0), "ID"); //No I18N
			Object time = column(rows.get(0), "TIME"); //No I18N
			result.put("id", id != null ? String.valueOf(id) : null); //No I18N
			result.put("time", time != null ? String.valueOf(time) : null); //No I18N
		}
		return result;
	}

	/** The CI each device was synced as, by MOID: "ciid", "name" and "citype". */
	public static Map<Long, HashMap> getAllAssetsMappings() {
		Map<Long, HashMap> result = new HashMap<>();
		for (Map<String, Object> row : query("SELECT MOID, CIID, CINAME, CITYPE FROM " + ASSET_DETAILS)) { //No I18N
			Object moid = column(row, "MOID"); //No I18N
			if (moid == null) {
				continue;
			}
			HashMap<String, Object> asset = new HashMap<>();
			asset.put("ciid", column(row, "CIID")); //No I18N
			asset.put("name", column(row, "CINAME")); //No I18N
			asset.put("citype", column(row, "CITYPE")); //No I18N
			result.put(((Number) moid).longValue(), asset);
		}
		return result;
	}

	/** The names of the devices that depend on an uplink device. */
	public List<String> getAllUDevicesWithUpLinkDependency() {
		List<String> names = new ArrayList<>();
		for (Map<String, Object> row : query("SELECT NAME FROM OpManagerObject WHERE DEPENDENT IS NOT NULL AND DEPENDENT <> ''")) { //No I18N
			names.add(String.valueOf(column(row, "NAME"))); //No I18N
		}
		return names;
	}
}
