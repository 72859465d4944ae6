/*
 * Keeps the snapshot dial settings in a two-level map: device type ID, then graph ID, then a
 * Properties holding DIALTYPE and UNIT. The map is shared through getInstance. setDialProps
 * rebuilds the whole map from SNAPSHOTDIALGRAPHS, and addAll inserts rows for new graphs and
 * records them in the same map. Both methods are synchronized on the instance, so a reload and an
 * add do not interleave.
 */
package com.me.opmanager.server.util;

import com.adventnet.db.api.RelationalAPI;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The dial graphs of the device snapshot page per device type (SNAPSHOTDIALGRAPHS: DEVICETYPEID,
 * GRAPHID, DIALTYPE, UNIT), kept in memory by device type and graph.
 */
public class DeviceSnapShotDialsHandler {
	private static final Logger LOGGER = Logger.getLogger(DeviceSnapShotDialsHandler.class.getName());
	private static final DeviceSnapShotDialsHandler INSTANCE = new DeviceSnapShotDialsHandler();
	/**
	 * Maps a device type ID to its graph ID to dial properties map; the outer map and every inner
	 * map are concurrent maps.
	 */
	private final Map<Long, Map<Long, Properties>> dials = new ConcurrentHashMap<Long, Map<Long, Properties>>();

	public static DeviceSnapShotDialsHandler getInstance() {
		return INSTANCE;
	}

	/** Loads the dials of all device types. */
	public synchronized void setDialProps() {
		// Rows are collected in a local map first, so a query that fails part way leaves the
		// previous dials in place rather than a half-filled map.
		Map<Long, Map<Long, Properties>> loaded = new HashMap<Long, Map<Long, Properties>>();
		try (Connection con = RelationalAPI.getInstance().getConnection(); Statement st = con.createStatement();
				ResultSet rs = st.executeQuery("SELECT DEVICETYPEID, GRAPHID, DIALTYPE, UNIT FROM SNAPSHOTDIALGRAPHS")) {
			while (rs.next()) {
				// A device type seen for the first time gets its own concurrent inner map, and a
				// repeated type and graph pair keeps the last row read. For example, rows (5, 12,
				// gauge, %) and (5, 13, null, null) give type 5 the dials 12 as gauge with unit %
				// and 13 as number with an empty unit.
				loaded.computeIfAbsent(rs.getLong(1), k -> new ConcurrentHashMap<Long, Properties>()).put(rs.getLong(2), dial(rs.getString(3), rs.getString(4)));
			}
			dials.clear();
			dials.putAll(loaded);
		} catch (SQLException ex) {
			LOGGER.log(Level.WARNING, "Cannot load the snapshot dials", ex);
		}
	}

	/** Adds the graphs as number dials of the device type; graphs that are dials already are left as they are. */
	public synchronized void addAll(Long deviceTypeID, Long[] graphIDs) {
		// The device type's entry is created before any insert, so it exists in memory even when
		// no row can be added.
		Map<Long, Properties> typeDials = dials.computeIfAbsent(deviceTypeID, k -> new ConcurrentHashMap<Long, Properties>());
		try (Connection con = RelationalAPI.getInstance().getConnection();
				PreparedStatement ps = con.prepareStatement("INSERT INTO SNAPSHOTDIALGRAPHS (DEVICETYPEID, GRAPHID, DIALTYPE, UNIT) VALUES (?,?,?,?)")) {
			for (Long graphID : graphIDs) {
				// A graph already known for this type is skipped. This includes one repeated
				// earlier in the same array, because it is put into typeDials right after its
				// insert.
				if (graphID == null || typeDials.containsKey(graphID)) {
					continue;
				}
				ps.setLong(1, deviceTypeID);
				ps.setLong(2, graphID);
				ps.setString(3, "number");
				ps.setString(4, "");
				// Each row is inserted on its own. If one insert throws, the graphs before it stay
				// in the table and in memory, and the rest of the array is not tried.
				ps.executeUpdate();
				typeDials.put(graphID, dial("number", ""));
			}
		} catch (SQLException ex) {
			LOGGER.log(Level.WARNING, "Cannot add the snapshot dials of device type " + deviceTypeID, ex);
		}
	}

	/**
	 * A null type falls back to number and a null unit to an empty string, so every dial holds
	 * both keys.
	 */
	private static Properties dial(String type, String unit) {
		Properties p = new Properties();
		p.setProperty("DIALTYPE", type == null ? "number" : type);
		p.setProperty("UNIT", unit == null ? "" : unit);
		return p;
	}
}
