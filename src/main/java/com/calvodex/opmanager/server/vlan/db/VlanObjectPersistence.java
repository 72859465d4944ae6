package com.calvodex.opmanager.server.vlan.db;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import com.adventnet.db.api.RelationalAPI;

/**
 * The VLANs found on each device (table VlanDetails: MOID, VLANNUMBER, VLANNAME), as the VLAN
 * discovery stores them.
 */
public enum VlanObjectPersistence {
	PERSISTENCE;

	/** Replaces the stored VLANs of a device by the ones just found. */
	public void replaceVlans(long moid, Map<Integer, String> vlans) throws SQLException {
		try (Connection conn = RelationalAPI.getInstance().getConnection()) {
			boolean autoCommit = conn.getAutoCommit();
			conn.setAutoCommit(false);
			try (PreparedStatement del = conn.prepareStatement("DELETE FROM VlanDetails WHERE MOID = ?");//No I18N
					PreparedStatement ins = conn.prepareStatement("INSERT INTO VlanDetails (MOID, VLANNUMBER, VLANNAME) VALUES (?, ?, ?)")) {//No I18N
				del.setLong(1, moid);
				del.executeUpdate();
				for (Map.Entry<Integer, String> vlan : vlans.entrySet()) {
					ins.setLong(1, moid);
					ins.setInt(2, vlan.getKey());
					ins.setString(3, vlan.getValue());
					ins.addBatch();
				}
				ins.executeBatch();
				conn.commit();
			} catch (SQLException e) {
				conn.rollback();
				throw e;
			} finally {
				conn.setAutoCommit(autoCommit);
			}
		}
	}

	/**
	 * Number of distinct VLANs (by number) on the monitored devices; with a customer id (MSP), only on
	 * the devices of that customer
	 * (those of the probes mapped to it in CustomerToRegionalServerMap).
	 */
	public long getAllVlansCount(String customerID) {
		boolean forCustomer = customerID != null && !customerID.trim().isEmpty() && !"-1".equals(customerID.trim());
		String sql = "SELECT COUNT(DISTINCT v.VLANNUMBER) FROM VlanDetails v JOIN ManagedObject mo ON mo.MOID = v.MOID"//No I18N
				+ (forCustomer ? " JOIN CustomerToRegionalServerMap c ON c.REGIONALSERVERID = mo.PROBEID WHERE c.CUSTOMERID = ?" : "");//No I18N
		try (Connection conn = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = conn.prepareStatement(sql)) {
			if (forCustomer) {
				ps.setLong(1, Long.parseLong(customerID.trim()));
			}
			try (ResultSet rs = ps.executeQuery()) {
				return rs.next() ? rs.getLong(1) : 0;
			}
		} catch (Exception e) {
			Logger.getLogger(VlanObjectPersistence.class.getName()).log(Level.WARNING, "Could not count the VLANs for customer " + customerID, e);//No I18N
			return 0;
		}
	}
}
