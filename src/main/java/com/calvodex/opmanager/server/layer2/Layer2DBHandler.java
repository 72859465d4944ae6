package com.calvodex.opmanager.server.layer2;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import com.adventnet.db.api.RelationalAPI;

/**
 * The stored layer-2 maps: Layer2Configuration (MAPID, MAPNAME, ...) and the address ranges a
 * map discovers, Layer2SubnetConfiguration (MAPID, STARTIP, ENDIP, SUBNETMASK).
 */
public class Layer2DBHandler {
	private static final Layer2DBHandler INSTANCE = new Layer2DBHandler();

	public static Layer2DBHandler getInstance() {
		return INSTANCE;
	}

	/** The name of the map, null when there is no such map. */
	public String getMapName(Long mapId) throws Exception {
		try (Connection conn = RelationalAPI.getInstance().getConnection();
				PreparedStatement ps = conn.prepareStatement("SELECT MAPNAME FROM Layer2Configuration WHERE MAPID = ?")) {//No I18N
			ps.setLong(1, mapId);
			try (ResultSet rs = ps.executeQuery()) {
				return rs.next() ? rs.getString(1) : null;
			}
		}
	}

	/** The address ranges of the map, each with startIp, endIp and (when stored) subnetMask. */
	public List<Properties> getSubnetIpRange(long mapId) throws Exception {
		List<Properties> ranges = new ArrayList<Properties>();
		try (Connection conn = RelationalAPI.getInstance().getConnection();
				PreparedStatement ps = conn.prepareStatement("SELECT STARTIP, ENDIP, SUBNETMASK FROM Layer2SubnetConfiguration WHERE MAPID = ?")) {//No I18N
			ps.setLong(1, mapId);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					Properties range = new Properties();
					range.setProperty("startIp", rs.getString(1));//No I18N
					range.setProperty("endIp", rs.getString(2));//No I18N
					if (rs.getString(3) != null) {
						range.setProperty("subnetMask", rs.getString(3));//No I18N
					}
					ranges.add(range);
				}
			}
		}
		return ranges;
	}
}
