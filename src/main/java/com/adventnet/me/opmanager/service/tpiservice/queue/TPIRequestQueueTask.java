package com.adventnet.me.opmanager.service.tpiservice.queue;

import com.adventnet.me.opmanager.service.tpiservice.constants.Integration;
import com.adventnet.me.opmanager.service.tpiservice.constants.TPIConfHandler;
import com.adventnet.me.opmanager.service.tpiservice.handler.JiraTPIHandler;
import com.adventnet.me.opmanager.service.tpiservice.handler.SDPTPIHandler;
import com.adventnet.me.opmanager.service.tpiservice.handler.ServiceNowTPIHandler;
import com.adventnet.me.opmanager.service.tpiservice.handler.WebhookTPIHandler;

import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * One request of an integration, sent by the integration's queue: the details that the raising
 * code gathered (alarm properties, profile, trigger, ...): a CI template trigger, or an alarm's
 * ticket (service desk request, ServiceNow incident or event, Jira issue).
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
			case SDP:
				SDPTPIHandler.getInstance().sendRequest((String) details.get("severity"), (Properties) details.get("properties"), (Long) details.get("woId"), (String) details.get("newModTime")); //No I18N
				break;
			case SDP_MSP:
				Properties props = (Properties) details.get("properties"); //No I18N
				String woID = props.getProperty("woID"); //No I18N
				SDPTPIHandler.getInstance().sendRequest((String) details.get("severity"), props, woID != null ? Long.valueOf(woID) : null, props.getProperty("newModTime")); //No I18N
				break;
			case ServiceNow:
				ServiceNowTPIHandler.getInstance().sendIncident((String) details.get("severity"), (Properties) details.get("props"), (String) details.get("sysId")); //No I18N
				break;
			case ServiceNowEvent:
				ServiceNowTPIHandler.getInstance().sendEvent((Properties) details.get("props")); //No I18N
				break;
			case Jira:
				JiraTPIHandler.getInstance().getService().createIssue((Map<String, String>) details.get("dynamicFields"), (Map<String, String>) details.get("props"), //No I18N
						(String) details.get("subject"), (String) details.get("message")); //No I18N
				break;
			default:
				TPILOGERR.log(Level.SEVERE, "TPIRequestQueueTask :: no sender for the requests of {0}", integration);
			}
		} catch (Exception ex) {
			TPILOGERR.log(Level.SEVERE, "TPIRequestQueueTask :: request of " + integration + " failed", ex);
		}
	}
}
