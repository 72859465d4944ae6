package com.calvodex.opmanager.server.dependencymapping;

import java.sql.Connection;
import java.sql.PreparedStatement;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.me.opmanager.utils.OpManagerLogger;

/**
 * The unified layer-2 map: the links of every layer-2 map in one map, UNIFIEDLAYER2MAPPING
 * (MAPID, SOURCE, DESTINATION, IFNAME), each link kept with the map that found it.
 */
public class UnifiedLayer2MapSchedule {
	private static final UnifiedLayer2MapSchedule INSTANCE = new UnifiedLayer2MapSchedule();

	public static UnifiedLayer2MapSchedule getInstance() {
		return INSTANCE;
	}

	/** Takes the links of a map into the unified map again after a run, or out of it when the map is deleted. */
	public synchronized void startUnifiedLayer2Mapping(long mapId, boolean isDelete) {
		try (Connection conn = RelationalAPI.getInstance().getConnection()) {
			conn.setAutoCommit(false);
			try {
				try (PreparedStatement ps = conn.prepareStatement("DELETE FROM UNIFIEDLAYER2MAPPING WHERE MAPID = ?")) {//No I18N
					ps.setLong(1, mapId);
					ps.executeUpdate();
				}
				if (!isDelete) {
					try (PreparedStatement ps = conn.prepareStatement("INSERT INTO UNIFIEDLAYER2MAPPING (MAPID, SOURCE, DESTINATION, IFNAME) SELECT MAPID, SOURCE, DESTINATION, IFNAME FROM LAYER2LINKPROPS WHERE MAPID = ? ON CONFLICT DO NOTHING")) {//No I18N
						ps.setLong(1, mapId);
						ps.executeUpdate();
					}
				}
				conn.commit();
			} catch (Exception ex) {
				conn.rollback();
				throw ex;
			}
		} catch (Exception ex) {
			OpManagerLogger.printErr(1, "UnifiedLayer2MapSchedule: startUnifiedLayer2Mapping: MapId " + mapId, ex);//No I18N
		}
	}

	/** Builds the unified map again from the links of every layer-2 map (before a relationship sync). */
	public synchronized void syncUnifiedLayer2Map() {
		try (Connection conn = RelationalAPI.getInstance().getConnection()) {
			conn.setAutoCommit(false);
			try {
				try (PreparedStatement ps = conn.prepareStatement("DELETE FROM UNIFIEDLAYER2MAPPING")) {//No I18N
					ps.executeUpdate();
				}
				try (PreparedStatement ps = conn.prepareStatement("INSERT INTO UNIFIEDLAYER2MAPPING (MAPID, SOURCE, DESTINATION, IFNAME) SELECT MAPID, SOURCE, DESTINATION, IFNAME FROM LAYER2LINKPROPS ON CONFLICT DO NOTHING")) {//No I18N
					ps.executeUpdate();
				}
				conn.commit();
			} catch (Exception ex) {
				conn.rollback();
				throw ex;
			}
		} catch (Exception ex) {
			OpManagerLogger.printErr(1, "UnifiedLayer2MapSchedule: syncUnifiedLayer2Map", ex);//No I18N
		}
	}
}
