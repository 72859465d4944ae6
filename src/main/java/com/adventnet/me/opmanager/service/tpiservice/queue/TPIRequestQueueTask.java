package com.adventnet.me.opmanager.service.tpiservice.queue;

import com.adventnet.me.opmanager.service.tpiservice.constants.Integration;
import com.adventnet.me.opmanager.service.tpiservice.constants.TPIConfHandler;
import com.adventnet.me.opmanager.service.tpiservice.handler.WebhookTPIHandler;

import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * One request of an integration, sent by the integration's queue: the details that the raising
 * code gathered (alarm properties, profile, trigger, ...).
 */
public class TPIRequestQueueTask implements Runnable {

	private static final Logger TPILOGERR = Logger.getLogger(TPIConfHandler.ERR_LOGGER);

	private final Map<String, Object> details;
	private final Integration integration;

	public TPIRequestQueueTask(Map<String, Object> details, Integration integration) {
		this.details = details;
		this.integration = integration;
	}

	public Integration getIntegration() {
		return integration;
	}

	@Override
	@SuppressWarnings("unchecked")
	public void run() {
		try {
			switch (integration) {
			case CITemplate:
				WebhookTPIHandler.getInstance().triggerCITemplate((String) details.get("feature"), (String) details.get("profileId"), //No I18N
						(String) details.get("triggerName"), (String) details.get("mapValue"), //No I18N
						(Map<String, Properties>) details.get("dynamicVariableProps"), (Map<String, Properties>) details.get("otherProps")); //No I18N
				break;
			default:
				TPILOGERR.log(Level.SEVERE, "TPIRequestQueueTask :: no sender for the requests of {0}", integration);
			}
		} catch (Exception ex) {
			TPILOGERR.log(Level.SEVERE, "TPIRequestQueueTask :: request of " + integration + " failed", ex);
		}
	}
}
