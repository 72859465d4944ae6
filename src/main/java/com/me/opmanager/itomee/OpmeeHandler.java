package com.me.opmanager.itomee;

import com.adventnet.db.api.RelationalAPI;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Cache of the probes that report to this central server and of the customers they belong to.
 * A probe is a ManagedObject of TYPE 'Region' (MOID = probe id, NAME = probe name, DISPLAYNAME);
 * CustomerToRegionalServerMap maps probe ids to customer ids and CustomerInfo names the customers.
 */
public class OpmeeHandler {
	private static final Logger LOGGER = Logger.getLogger(OpmeeHandler.class.getName());
	private static final OpmeeHandler INSTANCE = new OpmeeHandler();

	private volatile boolean loaded;
	private final Map<Long, String> probeIDVsName = new LinkedHashMap<Long, String>();
	private final Map<Long, String> probeIDVsDisplayName = new LinkedHashMap<Long, String>();
	private final Map<Long, Long> probeIDVsCustomerID = new HashMap<Long, Long>();
	private final Map<Long, String> customerIDVsName = new LinkedHashMap<Long, String>();

	public static OpmeeHandler getInstance() {
		return INSTANCE;
	}

	/** Drops the cache; the next call reads the tables again. */
	public synchronized void reInitializeCache() {
		loaded = false;
	}

	private synchronized void load() {
		if (loaded) {
			return;
		}
		probeIDVsName.clear();
		probeIDVsDisplayName.clear();
		probeIDVsCustomerID.clear();
		customerIDVsName.clear();
		try (Connection con = RelationalAPI.getInstance().getConnection(); Statement st = con.createStatement()) {
			try (ResultSet rs = st.executeQuery("SELECT MOID, NAME, DISPLAYNAME FROM ManagedObject WHERE TYPE='Region' ORDER BY DISPLAYNAME")) {
				while (rs.next()) {
					probeIDVsName.put(rs.getLong(1), rs.getString(2));
					probeIDVsDisplayName.put(rs.getLong(1), rs.getString(3) == null ? rs.getString(2) : rs.getString(3));
				}
			}
			try (ResultSet rs = st.executeQuery("SELECT REGIONALSERVERID, CUSTOMERID FROM CustomerToRegionalServerMap")) {
				while (rs.next()) {
					probeIDVsCustomerID.put(rs.getLong(1), rs.getLong(2));
				}
			}
			try (ResultSet rs = st.executeQuery("SELECT CUSTOMERID, CUSTOMERNAME FROM CustomerInfo ORDER BY CUSTOMERNAME")) {
				while (rs.next()) {
					customerIDVsName.put(rs.getLong(1), rs.getString(2));
				}
			}
			loaded = true;
		} catch (Exception ex) {
			LOGGER.log(Level.WARNING, "Cannot load the probe and customer details", ex);
		}
	}

	public List getAllProbeNames() {
		load();
		synchronized (this) {
			return new ArrayList<String>(probeIDVsName.values());
		}
	}

	public synchronized Map<Long, String> getProbeIDVsDisplayName() {
		load();
		return new LinkedHashMap<Long, String>(probeIDVsDisplayName);
	}

	public synchronized String getProbeDisplayName(long probeID) {
		load();
		return probeIDVsDisplayName.get(probeID);
	}

	/** The probe name for a probe id, or the name itself when a probe of that name exists. */
	public synchronized String getProbeName(String probeIDOrName) {
		load();
		if (probeIDOrName == null) {
			return null;
		}
		try {
			String name = probeIDVsName.get(Long.valueOf(probeIDOrName.trim()));
			if (name != null) {
				return name;
			}
		} catch (NumberFormatException nfe) {
			// not an id
		}
		return probeIDVsName.containsValue(probeIDOrName) ? probeIDOrName : null;
	}

	/** The probe id of a probe name, -1 when unknown. */
	public synchronized long getProbeIDForProbeName(String probeName) {
		load();
		for (Map.Entry<Long, String> e : probeIDVsName.entrySet()) {
			if (e.getValue().equals(probeName)) {
				return e.getKey();
			}
		}
		return -1;
	}

	public synchronized String getProbeNameFromDisplayName(String displayName) {
		load();
		for (Map.Entry<Long, String> e : probeIDVsDisplayName.entrySet()) {
			if (e.getValue().equals(displayName)) {
				return probeIDVsName.get(e.getKey());
			}
		}
		return null;
	}

	/** The customer id of a probe, -1 when the probe belongs to no customer. */
	public synchronized long getCustomerIDForProbe(long probeID) {
		load();
		Long id = probeIDVsCustomerID.get(probeID);
		return id == null ? -1 : id;
	}

	public long getCustomerIDVsProbeName(String probeName) {
		return getCustomerIDForProbe(getProbeIDForProbeName(probeName));
	}

	public synchronized List<String> getAllCustomerIDs() {
		load();
		List<String> ids = new ArrayList<String>();
		for (Long id : customerIDVsName.keySet()) {
			ids.add(String.valueOf(id));
		}
		return ids;
	}

	public synchronized String getCustomerName(String customerID) {
		load();
		try {
			return customerIDVsName.get(Long.valueOf(customerID.trim()));
		} catch (Exception ex) {
			return null;
		}
	}

	/** CUSTOMERID and CUSTOMERNAME of one customer, empty when unknown. */
	public Map getCustomerMap(String customerID) {
		Map<String, Object> map = new HashMap<String, Object>();
		String name = getCustomerName(customerID);
		if (name != null) {
			map.put("CUSTOMERID", Long.valueOf(customerID.trim()));
			map.put("CUSTOMERNAME", name);
		}
		return map;
	}
}
