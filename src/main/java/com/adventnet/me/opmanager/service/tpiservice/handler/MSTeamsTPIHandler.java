package com.adventnet.me.opmanager.service.tpiservice.handler;

import com.adventnet.me.opmanager.service.tpiservice.constants.Integration;
import com.adventnet.me.opmanager.service.tpiservice.constants.MSTeamsConstants;
import com.adventnet.me.opmanager.service.tpiservice.queue.TPIQueueHandler;
import com.adventnet.me.opmanager.service.tpiservice.service.MSTeamsService;
import com.adventnet.me.opmanager.service.tpiservice.service.TPIService;
import com.adventnet.me.opmanager.service.tpiservice.service.TPIServiceFactory;

import java.util.logging.Logger;

/**
 * Handler of the Microsoft Teams integration (the settings of product MSTeams): its service, its
 * message queue and the OAuth profile it posts with.
 */
public class MSTeamsTPIHandler implements TPIHandlerInterface {

	private static MSTeamsTPIHandler handle;

	private MSTeamsService service;
	private Logger tpilogout = Logger.getLogger(MSTeamsTPIHandler.class.getName());
	private Logger tpilogerr = Logger.getLogger(MSTeamsTPIHandler.class.getName());

	public static synchronized MSTeamsTPIHandler getInstance() {
		if (handle == null) {
			handle = new MSTeamsTPIHandler();
		}
		return handle;
	}

	@Override
	public void setService(TPIService tpiService) {
		this.service = (MSTeamsService) tpiService;
	}

	/** The service of the saved MSTeams settings, made on first use; null when none are saved. */
	@Override
	public synchronized MSTeamsService getService() {
		if (service == null) {
			TPIService made = TPIServiceFactory.getService(MSTeamsConstants.TEAMS_PRODUCT_NAME);
			service = made instanceof MSTeamsService ? (MSTeamsService) made : null;
		}
		return service;
	}

	@Override
	public void setLogger(Logger tpiLogout, Logger tpiLogerr) {
		this.tpilogout = tpiLogout;
		this.tpilogerr = tpiLogerr;
	}

	/** Enabled when MSTeams settings are saved with status 1. */
	public boolean isIntegrationEnabled() {
		MSTeamsService s = getService();
		return s != null && s.getTpiSettings() != null && MSTeamsConstants.TEAMS_PRODUCT_NAME.equals(s.getTpiSettings().getProductName())
				&& s.getTpiSettings().getStatus() == 1;
	}

	/** Starts the queue that the integration's messages are sent from. */
	public void initializeQueue() {
		TPIQueueHandler.getInstance().initializeQueue(Integration.MSTeams);
	}

	/** Whether the integration posts with the OAuth profile oauthID (so the profile is in use). */
	public boolean isOAuthMapped(long oauthID) {
		MSTeamsService s = getService();
		Long mapped = s != null ? s.getOAuthID() : null;
		return mapped != null && mapped == oauthID;
	}
}
