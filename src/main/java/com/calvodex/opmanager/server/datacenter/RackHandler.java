package com.calvodex.opmanager.server.datacenter;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Map;

import com.adventnet.db.api.RelationalAPI;

/**
 * The racks of the data center views. Besides the monitored devices mapped into a rack, a rack
 * holds peripherals that are not monitored (patch panels, cable managers, ...), each taking some
 * units: RackPeripherals (RACKMOID, NAME, UNITSIZE).
 */
public class RackHandler {

	/** Rack MOID to the units its peripherals take together; racks without peripherals are left out. */
	public Map<Long, Integer> getRackPeripheralsUnits() throws Exception {
		Map<Long, Integer> units = new HashMap<Long, Integer>();
		try (Connection conn = RelationalAPI.getInstance().getConnection();
				PreparedStatement ps = conn.prepareStatement("SELECT RACKMOID, SUM(UNITSIZE) FROM RackPeripherals GROUP BY RACKMOID")) {//No I18N
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					units.put(rs.getLong(1), rs.getInt(2));
				}
			}
		}
		return units;
	}
}
