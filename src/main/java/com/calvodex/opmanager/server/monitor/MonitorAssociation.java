package com.calvodex.opmanager.server.monitor;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import com.adventnet.db.api.RelationalAPI;

/**
 * The monitors every device of a category must have (CategoryMandatoryGraph: CATEGORYID of
 * CategoryDefinition, GRAPHID of GRAPHDETAILS), such as the cartridge levels of printers.
 */
public class MonitorAssociation {
	private static final MonitorAssociation INSTANCE = new MonitorAssociation();

	public static MonitorAssociation getInstance() {
		return INSTANCE;
	}

	/** The graph ids of the category's mandatory monitors, comma separated; "" when it has none. */
	public String fetchMandatoryMonitorsList(String category) throws Exception {
		StringBuilder ids = new StringBuilder();
		try (Connection conn = RelationalAPI.getInstance().getConnection();
				PreparedStatement ps = conn.prepareStatement("SELECT m.GRAPHID FROM CategoryMandatoryGraph m INNER JOIN CategoryDefinition c ON c.CATEGORYID = m.CATEGORYID WHERE c.CATEGORYNAME = ? ORDER BY m.GRAPHID")) {//No I18N
			ps.setString(1, category);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					ids.append(ids.length() > 0 ? "," : "").append(rs.getLong(1));//No I18N
				}
			}
		}
		return ids.toString();
	}
}
