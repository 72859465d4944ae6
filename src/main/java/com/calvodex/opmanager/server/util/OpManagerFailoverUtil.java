package com.calvodex.opmanager.server.util;

import java.util.Properties;

import com.adventnet.nms.admin.BEServerData;
import com.me.opmanager.extranet.remote.communication.fw.ITOMEEDataTransfer;
import com.me.opmanager.extranet.remote.communication.fw.NOCServerCommAPI;

/** Failover helpers of a probe server: tells its central server the state of each failover node. */
public class OpManagerFailoverUtil {
	/** Module id of the probe failover status sent to the central server. */
	public static final int PROBE_FOS_STATUS_MODULE_ID = 578;

	/**
	 * Sends the status of one failover node of this probe (its address, web port and protocol in be;
	 * role "PRIMARY" or "STANDBY") to the central server.
	 */
	public static void sendStandbyStatusToCentral(String status, BEServerData be, String role) {
		Properties props = new Properties();
		props.setProperty("PROBEID", String.valueOf(NOCServerCommAPI.getInstance().getProbeID()));//No I18N
		props.setProperty("ROLE", role);//No I18N
		if (status != null) {
			props.setProperty("STATUS", status);//No I18N
		}
		if (be.getHostAddress() != null) {
			props.setProperty("HOST", be.getHostAddress());//No I18N
		}
		props.setProperty("PORT", String.valueOf(be.getWebServerPort()));//No I18N
		if (be.getWebProtocol() != null) {
			props.setProperty("PROTOCOL", be.getWebProtocol());//No I18N
		}
		ITOMEEDataTransfer.getInstance().sendData("update", props, PROBE_FOS_STATUS_MODULE_ID);//No I18N
	}
}
