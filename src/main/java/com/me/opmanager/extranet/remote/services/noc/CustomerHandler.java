package com.me.opmanager.extranet.remote.services.noc;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.me.opmanager.server.api.APIUtil;

/**
 * Customers of the MSP edition. Each customer has its probes (CustomerToRegionalServerMap: CUSTOMERID,
 * REGIONALSERVERID; RegionalServerInfo: STARTID, NAME); a device belongs to the customer of its
 * SITEID; users are given customers in UsertoCustomerMap (USERID, CUSTOMERID), and a user given none
 * sees every customer. A logical group created on the central server is kept with its customer and
 * probe in MSPGroupedInfo (MONAME, CUSTOMERID, PROBEID); the details a customer shows in its reports
 * in CustomerDetails (CUSTOMERID, DETAILKEY, DETAILVALUE).
 */
public class CustomerHandler {
	private static final CustomerHandler INSTANCE = new CustomerHandler();
	private static final Logger LOGGER = Logger.getLogger(CustomerHandler.class.getName());

	public static CustomerHandler getInstance() {
		return INSTANCE;
	}

	/** Whether the user may see the customer: it is one of the user's customers, or the user has none assigned. */
	public boolean isAuthorizedUser(Long userId, long customerId) {
		if (userId == null) {
			return false;
		}
		List<Long> assigned = queryLongs("SELECT CUSTOMERID FROM UsertoCustomerMap WHERE USERID = ?", userId);//No I18N
		return assigned != null && (assigned.isEmpty() || assigned.contains(customerId));
	}

	/** The customers the current user may see; none when they cannot be read. */
	public List getCustomerIdList() {
		Long userId = APIUtil.getInstance().getUserId();
		List<Long> assigned = (userId == null) ? new ArrayList<Long>() : queryLongs("SELECT CUSTOMERID FROM UsertoCustomerMap WHERE USERID = ?", userId);//No I18N
		if (assigned == null) {
			return new ArrayList<Long>();
		}
		if (userId != null && assigned.isEmpty()) {
			List<Long> all = queryLongs("SELECT DISTINCT CUSTOMERID FROM CustomerToRegionalServerMap ORDER BY CUSTOMERID", null);//No I18N
			return all == null ? new ArrayList<Long>() : all;
		}
		return assigned;
	}

	/** A WHERE clause keeping the devices (table alias) of the current user's customers. */
	public String getCustomerFilter(String alias) {
		List ids = getCustomerIdList();
		if (ids.isEmpty()) {
			return " WHERE 1 = 0 ";//No I18N
		}
		StringBuilder in = new StringBuilder();
		for (Object id : ids) {
			in.append(in.length() == 0 ? "" : ",").append(((Number) id).longValue());
		}
		return " WHERE " + alias + ".SITEID IN (" + in + ") ";//No I18N
	}

	/** A WHERE clause keeping the devices (table alias) of one customer, when the current user may see it. */
	public String getCustomerFilter(String alias, Long customerId) {
		if (customerId == null || !isAuthorizedUser(APIUtil.getInstance().getUserId(), customerId)) {
			return " WHERE 1 = 0 ";//No I18N
		}
		return " WHERE " + alias + ".SITEID = " + customerId.longValue() + " ";//No I18N
	}

	/** The probes of a customer: probe id to probe name. */
	public HashMap getProbeIdVsNameForCustomer(Long customerId) {
		HashMap probes = new HashMap();
		String sql = "SELECT c.REGIONALSERVERID, r.NAME FROM CustomerToRegionalServerMap c LEFT JOIN RegionalServerInfo r ON r.STARTID = c.REGIONALSERVERID WHERE c.CUSTOMERID = ?";//No I18N
		try (Connection conn = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = conn.prepareStatement(sql)) {
			ps.setLong(1, customerId);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					probes.put(rs.getLong(1), rs.getString(2));
				}
			}
		} catch (SQLException e) {
			LOGGER.log(Level.WARNING, "Cannot read the probes of customer " + customerId, e);//No I18N
		}
		return probes;
	}

	/** Whether every one of the devices (managed object names) belongs to the customer and is monitored by the probe. */
	public boolean isSameCustomer(List<String> moNames, Long customerId, Long probeId) {
		String sql = "SELECT SITEID, PROBEID FROM ManagedObject WHERE NAME = ?";//No I18N
		try (Connection conn = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = conn.prepareStatement(sql)) {
			for (String moName : moNames) {
				ps.setString(1, moName.trim());
				try (ResultSet rs = ps.executeQuery()) {
					if (!rs.next() || rs.getLong(1) != customerId || rs.getLong(2) != probeId) {
						return false;
					}
				}
			}
			return true;
		} catch (SQLException e) {
			LOGGER.log(Level.WARNING, "Cannot check the customer of " + moNames, e);//No I18N
			return false;
		}
	}

	/** Records the customer and probe of a logical group created (isEdit "false") or changed (isEdit "true") on the central server. */
	public void updateSelectedCustomer(String groupName, long customerId, long probeId, String isEdit, long groupId) {
		String sql = Boolean.parseBoolean(isEdit)
				? "UPDATE MSPGroupedInfo SET CUSTOMERID = ?, PROBEID = ? WHERE MONAME = ?"//No I18N
				: "INSERT INTO MSPGroupedInfo (CUSTOMERID, PROBEID, MONAME) VALUES (?, ?, ?)";//No I18N
		try (Connection conn = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = conn.prepareStatement(sql)) {
			ps.setLong(1, customerId);
			ps.setLong(2, probeId);
			ps.setString(3, groupName);
			ps.executeUpdate();
		} catch (SQLException e) {
			LOGGER.log(Level.WARNING, "Cannot record the customer of group " + groupName + " (" + groupId + ")", e);//No I18N
		}
	}

	/** The customer id of a central logical group, null when it has none. */
	public String getSelectedCustomer(String groupName) {
		List<Long> ids = queryLongs("SELECT CUSTOMERID FROM MSPGroupedInfo WHERE MONAME = ?", groupName);//No I18N
		return ids == null || ids.isEmpty() ? null : String.valueOf(ids.get(0));
	}

	/** The probe id of a central logical group, null when it has none. */
	public String getSelProbeForCustomer(String groupName) {
		List<Long> ids = queryLongs("SELECT PROBEID FROM MSPGroupedInfo WHERE MONAME = ?", groupName);//No I18N
		return ids == null || ids.isEmpty() ? null : String.valueOf(ids.get(0));
	}

	/**
	 * Replaces the report details (name, address, ...) of a customer as the central server sends them to
	 * a probe. The report logo and header, when given here, are kept as the details logo and reportHeader.
	 */
	public void updateCustomerDetails(long customerId, Hashtable<String, String> details, boolean updateLogo, byte[] logo, boolean updateHeader, String reportHeader) throws SQLException {
		Map<String, String> toStore = new HashMap<String, String>();
		if (details != null) {
			toStore.putAll(details);
		}
		if (updateHeader && reportHeader != null) {
			toStore.put("reportHeader", reportHeader);//No I18N
		}
		if (updateLogo && logo != null) {
			toStore.put("logo", java.util.Base64.getEncoder().encodeToString(logo));//No I18N
		}
		try (Connection conn = RelationalAPI.getInstance().getConnection()) {
			boolean autoCommit = conn.getAutoCommit();
			conn.setAutoCommit(false);
			try (PreparedStatement del = conn.prepareStatement("DELETE FROM CustomerDetails WHERE CUSTOMERID = ?");//No I18N
					PreparedStatement ins = conn.prepareStatement("INSERT INTO CustomerDetails (CUSTOMERID, DETAILKEY, DETAILVALUE) VALUES (?, ?, ?)")) {//No I18N
				del.setLong(1, customerId);
				del.executeUpdate();
				for (Map.Entry<String, String> entry : toStore.entrySet()) {
					ins.setLong(1, customerId);
					ins.setString(2, entry.getKey());
					ins.setString(3, entry.getValue());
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

	/** The first column of the rows, null when the query fails. */
	private List<Long> queryLongs(String sql, Object param) {
		List<Long> values = new ArrayList<Long>();
		try (Connection conn = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = conn.prepareStatement(sql)) {
			if (param != null) {
				ps.setObject(1, param);
			}
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					values.add(rs.getLong(1));
				}
			}
		} catch (SQLException e) {
			LOGGER.log(Level.WARNING, "Customer lookup failed: " + sql, e);//No I18N
			return null;
		}
		return values;
	}
}
