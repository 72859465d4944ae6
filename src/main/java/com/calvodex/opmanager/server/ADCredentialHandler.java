package com.calvodex.opmanager.server;

import java.sql.Connection;
import java.sql.PreparedStatement;

import com.adventnet.db.api.RelationalAPI;

/**
 * The resources the modules give the users of an Active Directory domain, one row per resource in
 * ADAuthConfig (AD_ID, FILTERID: -1 for all users, MODULEID: 1 OPM, 2 NFA, 3 FWA, 4 NCM,
 * RESOURCETYPE, RESOURCEID).
 */
public class ADCredentialHandler {
	private static final ADCredentialHandler INSTANCE = new ADCredentialHandler();

	public static ADCredentialHandler getInstance() {
		return INSTANCE;
	}

	/** The ids of a parameter value: a collection, an array, or a comma-separated text; none for null. */
	public static java.util.List<String> toIds(Object value) {
		java.util.List<String> ids = new java.util.ArrayList<>();
		if (value == null) {
			return ids;
		}
		if (value.getClass().isArray()) {
			for (int i = 0; i < java.lang.reflect.Array.getLength(value); i++) {
				ids.addAll(toIds(java.lang.reflect.Array.get(value, i)));
			}
		} else if (value instanceof java.util.Collection) {
			for (Object o : (java.util.Collection) value) {
				ids.addAll(toIds(o));
			}
		} else {
			for (String id : value.toString().split(",")) {//No I18N
				if (!id.trim().isEmpty()) {
					ids.add(id.trim());
				}
			}
		}
		return ids;
	}

	/** Keeps the resources of one type of a module for each filter of the domain (null filters: -1, all users). */
	public void addResources(long domainId, java.util.List filterIds, int moduleId, String resourceType, Object resources) throws Exception {
		java.util.List<String> ids = toIds(resources);
		if (ids.isEmpty()) {
			return;
		}
		java.util.List filters = filterIds == null ? java.util.Collections.singletonList(-1L) : filterIds;
		try (Connection conn = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = conn.prepareStatement("INSERT INTO ADAuthConfig (AD_ID, FILTERID, MODULEID, RESOURCETYPE, RESOURCEID) VALUES (?, ?, ?, ?, ?) ON CONFLICT DO NOTHING")) {//No I18N
			for (Object filterId : filters) {
				for (String id : ids) {
					ps.setLong(1, domainId);
					ps.setLong(2, ((Number) filterId).longValue());
					ps.setInt(3, moduleId);
					ps.setString(4, resourceType);
					ps.setString(5, id);
					ps.executeUpdate();
				}
			}
		}
	}

	/** The resources of one type that a module keeps for the domain's filter. */
	public java.util.List<String> getResources(long domainId, long filterId, int moduleId, String resourceType) throws Exception {
		java.util.List<String> ids = new java.util.ArrayList<>();
		try (Connection conn = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = conn.prepareStatement("SELECT RESOURCEID FROM ADAuthConfig WHERE AD_ID = ? AND FILTERID = ? AND MODULEID = ? AND RESOURCETYPE = ? ORDER BY RESOURCEID")) {//No I18N
			ps.setLong(1, domainId);
			ps.setLong(2, filterId);
			ps.setInt(3, moduleId);
			ps.setString(4, resourceType);
			try (java.sql.ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					ids.add(rs.getString(1));
				}
			}
		}
		return ids;
	}

	/** Removes what one module keeps for the domain's filter. */
	public void deleteResources(long domainId, long filterId, int moduleId) throws Exception {
		try (Connection conn = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = conn.prepareStatement("DELETE FROM ADAuthConfig WHERE AD_ID = ? AND FILTERID = ? AND MODULEID = ?")) {//No I18N
			ps.setLong(1, domainId);
			ps.setLong(2, filterId);
			ps.setInt(3, moduleId);
			ps.executeUpdate();
		}
	}

	/** The ids as numbers; null when there are none. */
	public static Long[] toLongs(java.util.List<String> ids) {
		if (ids == null || ids.isEmpty()) {
			return null;
		}
		Long[] longs = new Long[ids.size()];
		for (int i = 0; i < longs.length; i++) {
			longs[i] = Long.valueOf(ids.get(i));
		}
		return longs;
	}

	/** Removes what every module keeps for the domain's filter; filter -1 removes all of the domain's. */
	public void deleteADAuthConfig(long domainId, long filterId) throws Exception {
		String sql = filterId == -1L ? "DELETE FROM ADAuthConfig WHERE AD_ID = ?" : "DELETE FROM ADAuthConfig WHERE AD_ID = ? AND FILTERID = ?";//No I18N
		try (Connection conn = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = conn.prepareStatement(sql)) {
			ps.setLong(1, domainId);
			if (filterId != -1L) {
				ps.setLong(2, filterId);
			}
			ps.executeUpdate();
		}
	}
}
