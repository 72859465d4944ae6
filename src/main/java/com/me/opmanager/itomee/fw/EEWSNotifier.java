package com.me.opmanager.itomee.fw;

import java.util.Properties;

import com.adventnet.nms.util.NmsUtil;
import com.me.opmanager.extranet.remote.communication.fw.ITOMEEDataTransfer;

/**
 * Web-socket notifications between a probe and its central server: a user on the central console
 * who starts a long task on a probe (a switch scan, ...) gets its progress through the central web
 * session. When the task is over on the probe, the probe tells the central server to stop relaying
 * that module's notifications to the session.
 */
public class EEWSNotifier {
	private static final EEWSNotifier INSTANCE = new EEWSNotifier();

	/** Module id of the notification-session data sent to the central server. */
	static final int WS_SESSION_MODULE_ID = Integer.getInteger("ee.ws.session.moduleid", 598);

	public static EEWSNotifier getInstance() {
		return INSTANCE;
	}

	/** Ends the relay of a module's notifications to a central web session; only a probe has one. */
	public void removeCentralSessionID(String module, String sessionId) {
		if (NmsUtil.getServerRole() != 2 || sessionId == null) {
			return;
		}
		Properties session = new Properties();
		session.setProperty("MODULE", module);
		session.setProperty("SESSIONID", sessionId);
		ITOMEEDataTransfer.getInstance().sendData("delete", session, WS_SESSION_MODULE_ID);//No I18N
	}
}
