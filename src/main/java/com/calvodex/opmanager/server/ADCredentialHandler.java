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
