package com.calvodex.opmanager.lama.archive;

import java.sql.Connection;
import java.sql.PreparedStatement;

import com.adventnet.db.api.RelationalAPI;
import com.calvodex.opmanager.lama.LamaLogger;

/**
 * The device and interface groups whose data the LaMa archive takes, as the central server sends
 * them to the probe (comma separated group names), kept in LaMaArchiveGroups (GROUPTYPE "device"
 * or "interface", GROUPNAMES) for the archive query.
 */
public class LaMaArchiver {
	private static final LaMaArchiver INSTANCE = new LaMaArchiver();

	public static LaMaArchiver getInstance() {
		return INSTANCE;
	}

	/** Replaces the groups of the archive query; a null list keeps the groups of that type. */
	public synchronized void updateGroupNamesInQuery(String deviceGroupNames, String interfaceGroupNames) {
		try (Connection conn = RelationalAPI.getInstance().getConnection();
				PreparedStatement ps = conn.prepareStatement("INSERT INTO LaMaArchiveGroups (GROUPTYPE, GROUPNAMES) VALUES (?, ?) ON CONFLICT (GROUPTYPE) DO UPDATE SET GROUPNAMES = EXCLUDED.GROUPNAMES")) {//No I18N
			if (deviceGroupNames != null) {
				ps.setString(1, "device");//No I18N
				ps.setString(2, normalize(deviceGroupNames));
				ps.executeUpdate();
			}
			if (interfaceGroupNames != null) {
				ps.setString(1, "interface");//No I18N
				ps.setString(2, normalize(interfaceGroupNames));
				ps.executeUpdate();
			}
			LamaLogger.printLog(1, "LaMaArchiver: archive groups updated :: device [" + deviceGroupNames + "] interface [" + interfaceGroupNames + "]");//No I18N
		} catch (Exception e) {
			LamaLogger.printErr(1, "LaMaArchiver: archive groups not updated", e);//No I18N
		}
	}

	/** Trimmed names, blanks and repeats dropped, comma separated. */
	static String normalize(String groupNames) {
		java.util.LinkedHashSet<String> names = new java.util.LinkedHashSet<String>();
		for (String name : groupNames.split(",")) {//No I18N
			if (!name.trim().isEmpty()) {
				names.add(name.trim());
			}
		}
		return String.join(",", names);//No I18N
	}
}
