package com.adventnet.me.itom.framework.msp;

import com.adventnet.db.api.RelationalAPI;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.Map;

/**
 * The device licences the central server of an MSP setup allocates to a probe, by name (customer
 * or licence type) to count, kept in MSPAllocatedLicense. Only counts are stored; no licence check
 * reads them to allow more than the licence gives.
 */
public class MSPAllocatedLicenseQueryUtil {
	private static final MSPAllocatedLicenseQueryUtil INSTANCE = new MSPAllocatedLicenseQueryUtil();

	public static MSPAllocatedLicenseQueryUtil getInstance() {
		return INSTANCE;
	}

	public void updateLicenseCountInProbe(Map data) throws Exception {
		try (Connection con = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = con.prepareStatement("INSERT INTO MSPAllocatedLicense (NAME, ALLOCATEDCOUNT) VALUES (?,?) ON CONFLICT (NAME) DO UPDATE SET ALLOCATEDCOUNT = EXCLUDED.ALLOCATEDCOUNT")) {//No I18N
			for (Object e : data.entrySet()) {
				Map.Entry entry = (Map.Entry) e;
				ps.setString(1, String.valueOf(entry.getKey()));
				ps.setLong(2, Long.parseLong(String.valueOf(entry.getValue())));
				ps.executeUpdate();
			}
		}
	}
}
