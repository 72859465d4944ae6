package com.me.opmanager.extranet.utils.common;

import com.adventnet.db.api.RelationalAPI;
import com.me.opmanager.server.license.LicenseFrameWorkAPI;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Counts what the licence limits: managed devices, switch ports scanned by switch port mapping
 * (SPMSummary.TOTAL) and interfaces of the flow module (NetFlow_Interface); and numbers the
 * licence data requests a probe sends to its central server.
 */
public class LicenseQueryUtil {
	private static final Logger LOGGER = Logger.getLogger(LicenseQueryUtil.class.getName());
	private static final LicenseQueryUtil INSTANCE = new LicenseQueryUtil();
	/** The licence module id of managed devices. */
	static final int DEVICE_MODULE_ID = 1;
	private final AtomicInteger requestId = new AtomicInteger();

	public static LicenseQueryUtil getInstance() {
		return INSTANCE;
	}

	public int getRequestId() {
		return requestId.incrementAndGet();
	}

	private static long count(String sql) {
		try (Connection con = RelationalAPI.getInstance().getConnection(); Statement st = con.createStatement(); ResultSet rs = st.executeQuery(sql)) {
			return rs.next() ? rs.getLong(1) : 0;
		} catch (Exception ex) {
			LOGGER.log(Level.WARNING, "Cannot count licence usage: " + sql, ex);
			return 0;
		}
	}

	public static long getTotalSpmPortCount() {
		return count("SELECT COALESCE(SUM(TOTAL), 0) FROM SPMSummary");
	}

	public static int getManagedNfaIntfCount() {
		return (int) count("SELECT COUNT(*) FROM NetFlow_Interface");
	}

	/** True when more devices are managed than the licence allows. */
	public static boolean isDeviceCountExceed() {
		long managed = count("SELECT COUNT(*) FROM ManagedObject mo INNER JOIN Node n ON mo.NAME = n.NAME WHERE mo.MANAGED = true");
		return managed > LicenseFrameWorkAPI.getInstance().getAllowedModuleCount(DEVICE_MODULE_ID);
	}
}
