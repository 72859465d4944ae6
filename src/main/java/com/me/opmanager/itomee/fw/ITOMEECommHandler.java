package com.me.opmanager.itomee.fw;

import java.util.Map;

/**
 * Reads the answers that the central server and the probes exchange: an answer is a map whose
 * STATUS is SUCCESS or FAILURE (as EEFrameworkUtil.sendACKResponse builds them) and whose DATA
 * holds what was asked for.
 */
public class ITOMEECommHandler {

	private static final ITOMEECommHandler INSTANCE = new ITOMEECommHandler();

	public static ITOMEECommHandler getInstance() {
		return INSTANCE;
	}

	public boolean isSuccessResponse(Map response) {
		return response != null && "SUCCESS".equals(String.valueOf(response.get("STATUS")));//No I18N
	}

	public Object getResponseData(Map response) {
		return response == null ? null : response.get("DATA");//No I18N
	}
}
