package com.adventnet.me.opmanager.server.api;

import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.me.opmanager.extranet.remote.communication.fw.DataObject;
import com.me.opmanager.extranet.remote.communication.fw.ITOMEEDataTransfer;
import com.me.opmanager.itomee.fw.EEFrameworkUtil;

import java.util.Properties;

/**
 * Requests of an MSP setup that the central server passes to a probe. The probe answers each with
 * an acknowledgement under the module id of the request.
 */
public class MSPRequestProcessor {
	private static final MSPRequestProcessor INSTANCE = new MSPRequestProcessor();

	public static MSPRequestProcessor getInstance() {
		return INSTANCE;
	}

	/** Takes a request envelope and acknowledges it to the central server. */
	public void processRequest(DataObject dataObject) {
		Properties userProps = dataObject.getUserProperties();
		OpManagerLogger.printLog(1, "MSPRequestProcessor :: request " + dataObject + " " + userProps);//No I18N
		ITOMEEDataTransfer.getInstance().sendData("ack", EEFrameworkUtil.sendACKResponse(), dataObject.getNotificationType(), null, 1);//No I18N
	}

	/** Logs the details of a request that the central server's support (content) sent. */
	public void getRequestDetailsFromCS(String content) {
		OpManagerLogger.printLog(1, "MSPRequestProcessor :: request details from the central server: " + content);//No I18N
	}
}
