package com.calvodex.opmanager.virtual.vmware.poll;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.calvodex.opmanager.virtual.util.VirtualLogger;
import com.calvodex.opmanager.virtual.vmware.sdk.connection.ServerConnection;

/** The open SDK sessions of the monitored vCenter/ESXi devices, by device name. */
public class VMwareSessionHandler {
	private static final VMwareSessionHandler INSTANCE = new VMwareSessionHandler();

	private final Map<String, ServerConnection> sessions = new ConcurrentHashMap<String, ServerConnection>();

	public static VMwareSessionHandler getInstance() {
		return INSTANCE;
	}

	/** The open session of the device; null when none is open. */
	public ServerConnection getServerConnection(String deviceName) {
		ServerConnection sc = (deviceName == null) ? null : sessions.get(deviceName);
		if (sc == null) {
			VirtualLogger.printLog(1, "VMware SDK::No session open for " + deviceName);//No I18N
		}
		return sc;
	}
}
