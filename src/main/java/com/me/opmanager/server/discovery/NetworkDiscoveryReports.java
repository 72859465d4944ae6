package com.me.opmanager.server.discovery;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import com.adventnet.db.api.RelationalAPI;

/**
 * The report of a profile discovery (DiscoveryReport rows of the profile, written as the devices
 * are handled); dump() writes its summary, devices per action, to the discovery log.
 */
public class NetworkDiscoveryReports {

	private static final Logger LOGGER = Logger.getLogger(NetworkDiscoveryReports.class.getName());

	private final Long profileId;

	public NetworkDiscoveryReports(Long profileId) {
		this.profileId = profileId;
	}

	public void dump() {
		StringBuilder summary = new StringBuilder("Discovery report of profile ").append(profileId).append(':');//No I18N
		try (Connection conn = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = conn.prepareStatement("SELECT ACTION, COUNT(*) FROM DiscoveryReport WHERE PROFILEID = ? GROUP BY ACTION ORDER BY ACTION")) {//No I18N
			ps.setLong(1, profileId);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					summary.append(' ').append(rs.getString(1)).append('=').append(rs.getInt(2));
				}
			}
			LOGGER.log(Level.INFO, summary.toString());
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Cannot read the discovery report of profile " + profileId, e);//No I18N
		}
	}
}
