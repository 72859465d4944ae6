package com.adventnet.me.opmanager.service.tpiservice.handler;

import com.adventnet.me.itom.framework.oauth.OAuthUtil;
import com.adventnet.me.opmanager.server.eventdb.servicedesk.AssetSyncObserver;
import com.adventnet.me.opmanager.service.tpiservice.service.TPIService;
import com.adventnet.me.opmanager.service.tpiservice.service.TPIServiceFactory;

/**
 * Brings up the third-party integrations when the server starts: the OAuth profiles (and the
 * refresh of their tokens) first, then, for each integration with saved settings, the start-up
 * tasks of TPIStartupHandler on a thread of their own (the cloud service desk and the webhooks
 * start theirs when their service is set), and the observer that pushes device changes to the
 * integrations' CMDBs.
 */
public class TPIServiceStarter implements Runnable {

	private static TPIServiceStarter instance;

	public static synchronized TPIServiceStarter getInstance() {
		if (instance == null) {
			instance = new TPIServiceStarter();
		}
		return instance;
	}

	@Override
	public void run() {
		OAuthUtil.loadAllOAuthDetails();
		start("SDP", SDPTPIHandler.getInstance().getService()); //No I18N
		start("SERVICENOW", ServiceNowTPIHandler.getInstance().getService()); //No I18N
		start("JIRA", JiraTPIHandler.getInstance().getService()); //No I18N
		start("MSTeams", MSTeamsTPIHandler.getInstance().getService()); //No I18N
		TPIService sdpod = TPIServiceFactory.getService("SDPOD"); //No I18N
		if (sdpod != null) {
			// set with or without saved settings: the ticketing code asks the service for them
			SDPODTPIHandler.getInstance().setService(sdpod);
		}
		TPIService webhook = TPIServiceFactory.getService("Webhook"); //No I18N
		if (webhook != null) {
			WebhookTPIHandler.getInstance().setService(webhook);
		}
		AssetSyncObserver.getInstance();
	}

	private static void start(String serviceName, TPIService service) {
		if (service != null && service.getTpiSettings() != null) {
			new Thread(new TPIStartupHandler(serviceName), "TPIStartup-" + serviceName).start(); //No I18N
		}
	}
}
