package com.me.opmanager.extranet.remote.services.noc;

import com.adventnet.db.api.RelationalAPI;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Central-side view of the probes (regional servers): the address a probe is reached at and the
 * changes a probe reports about itself. A probe is the ManagedObject of TYPE 'Region' whose NAME
 * is also the NAME of its RegionalServerInfo row.
 */
public class RegionalServerHandler {
	private static final Logger LOGGER = Logger.getLogger(RegionalServerHandler.class.getName());
	private static final RegionalServerHandler INSTANCE = new RegionalServerHandler();

	public static RegionalServerHandler getInstance() {
		return INSTANCE;
	}

	/**
	 * protocol://host:port of the probe's web server, from its RegionalServerInfo row (DNSNAME,
	 * else IPADDRESS; PROTOCOL; PORT); null when the probe is unknown.
	 */
	public String getProbeURL(long probeID) {
		String sql = "SELECT rsi.DNSNAME, rsi.IPADDRESS, rsi.PROTOCOL, rsi.PORT FROM RegionalServerInfo rsi INNER JOIN ManagedObject mo ON rsi.NAME = mo.NAME WHERE mo.MOID = ?";
		try (Connection con = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = con.prepareStatement(sql)) {
			ps.setLong(1, probeID);
			try (ResultSet rs = ps.executeQuery()) {
				if (!rs.next()) {
					return null;
				}
				String host = rs.getString(1) != null && !rs.getString(1).isEmpty() ? rs.getString(1) : rs.getString(2);
				String protocol = rs.getString(3) == null ? "https" : rs.getString(3);
				return protocol + "://" + host + ":" + rs.getInt(4);
			}
		} catch (Exception ex) {
			LOGGER.log(Level.WARNING, "Cannot read the address of probe " + probeID, ex);
			return null;
		}
	}

	/** Applies the display name a probe reports (keys "name" and "displayName") to its ManagedObject. */
	public void doAndNotifyMOChange(Properties probeDetails) {
		String name = probeDetails.getProperty("name");
		String displayName = probeDetails.getProperty("displayName");
		if (name == null || displayName == null || displayName.isEmpty()) {
			return;
		}
		try (Connection con = RelationalAPI.getInstance().getConnection();
				PreparedStatement ps = con.prepareStatement("UPDATE ManagedObject SET DISPLAYNAME = ? WHERE NAME = ? AND TYPE = 'Region'")) {
			ps.setString(1, displayName);
			ps.setString(2, name);
			ps.executeUpdate();
		} catch (Exception ex) {
			LOGGER.log(Level.WARNING, "Cannot update probe " + name, ex);
		}
	}
}
