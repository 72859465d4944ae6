package com.calvodex.opmanager.server.util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.me.opmanager.server.discovery.NetworkDiscovery;
import com.adventnet.me.opmanager.server.util.OpManagerDBUtil;
import com.adventnet.me.opmanager.utils.OpManagerLogger;

/**
 * Brings the devices another module added (NCM's configuration inventory) into monitoring, one
 * at a time on its own thread: a device already monitored at that address is linked to the
 * module's resource (OPMToNCMMapping: MOID, RESOURCEID); any other is discovered with the stored
 * SNMP credentials, and discovery links it when it is added.
 */
public class DeviceSynchHandler {
	private static final DeviceSynchHandler INSTANCE = new DeviceSynchHandler();

	private final LinkedBlockingQueue<Object[]> queue = new LinkedBlockingQueue<Object[]>();
	private Thread worker;

	public static DeviceSynchHandler getInstance() {
		return INSTANCE;
	}

	/** Queues the device that the module added as its resource. */
	public synchronized void addDeviceInQueue(String ipAddress, String module, long resourceId) {
		queue.add(new Object[] { ipAddress, module, resourceId });
		if (worker == null || !worker.isAlive()) {
			worker = new Thread(this::drain, "DeviceSynchHandler");//No I18N
			worker.setDaemon(true);
			worker.start();
		}
	}

	private void drain() {
		Object[] next;
		while ((next = nextDevice()) != null) {
			try {
				synch((String) next[0], (String) next[1], (Long) next[2]);
			} catch (Exception e) {
				OpManagerLogger.printErr(1, "DeviceSynchHandler: " + next[1] + " device " + next[0] + " not synchronised", e);//No I18N
			}
		}
	}

	private synchronized Object[] nextDevice() {
		Object[] next = queue.poll();
		if (next == null) {
			worker = null;
		}
		return next;
	}

	void synch(String ipAddress, String module, long resourceId) throws Exception {
		Long moid = getMonitoredMoid(ipAddress);
		if (moid != null) {
			if ("NCM".equals(module)) {//No I18N
				linkToNCM(moid, resourceId);
			}
			return;
		}
		List<String> credentials = getSnmpCredentialNames();
		OpManagerLogger.printLog(1, "DeviceSynchHandler: discovering " + module + " device " + ipAddress + " with " + credentials.size() + " credentials");//No I18N
		NetworkDiscovery.getInstance().startDevicesDiscovery(new ArrayList<String>(Collections.singletonList(ipAddress)), credentials.toArray(new String[0]), "255.255.255.0");//No I18N
	}

	private Long getMonitoredMoid(String ipAddress) throws Exception {
		try (Connection conn = RelationalAPI.getInstance().getConnection();
				PreparedStatement ps = conn.prepareStatement("SELECT mo.MOID FROM ManagedObject mo INNER JOIN TopoObject t ON t.NAME = mo.NAME WHERE t.IPADDRESS = ? AND t.ISNODE = TRUE")) {//No I18N
			ps.setString(1, ipAddress);
			try (ResultSet rs = ps.executeQuery()) {
				return rs.next() ? rs.getLong(1) : null;
			}
		}
	}

	private void linkToNCM(long moid, long resourceId) throws Exception {
		try (Connection conn = RelationalAPI.getInstance().getConnection();
				PreparedStatement ps = conn.prepareStatement("INSERT INTO OPMToNCMMapping (MOID, RESOURCEID) VALUES (?, ?) ON CONFLICT (MOID) DO UPDATE SET RESOURCEID = EXCLUDED.RESOURCEID")) {//No I18N
			ps.setLong(1, moid);
			ps.setLong(2, resourceId);
			ps.executeUpdate();
		}
		OpManagerDBUtil.opmToNCMMapping.put(moid, resourceId);
		OpManagerDBUtil.ncmToOPMMapping.put(resourceId, moid);
	}

	private List<String> getSnmpCredentialNames() throws Exception {
		List<String> names = new ArrayList<String>();
		try (Connection conn = RelationalAPI.getInstance().getConnection();
				PreparedStatement ps = conn.prepareStatement("SELECT cm.CREDENTIALNAME FROM CredentialManager cm WHERE cm.CREDENTIALID IN (SELECT CREDENTIALID FROM SnmpCredentialDetails UNION SELECT CREDENTIALID FROM SNMPV3CREDENTIALDETAILS) ORDER BY cm.CREDENTIALID");//No I18N
				ResultSet rs = ps.executeQuery()) {
			while (rs.next()) {
				names.add(rs.getString(1));
			}
		}
		return names;
	}
}
