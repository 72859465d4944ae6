/*
 * Holds the Slack integration's service and its two loggers for the handler interface; the service
 * is only what setService last stored, with no lookup of saved settings.
 */
package com.adventnet.me.opmanager.service.tpiservice.handler;

import com.adventnet.me.opmanager.service.tpiservice.service.TPIService;

import java.util.logging.Logger;

/**
 * Handler of the Slack chat integration; the webhook handler logs under its name.
 */
public class SlackTPIHandler implements TPIHandlerInterface {

	private TPIService service;
	private Logger tpiLogout = Logger.getLogger(SlackTPIHandler.class.getName());
	private Logger tpiLogerr = Logger.getLogger(SlackTPIHandler.class.getName());

	@Override
	public void setService(TPIService tpiService) {
		this.service = tpiService;
	}

	@Override
	public TPIService getService() {
		// Returns null until setService has been called, because nothing here builds the service
		// on first use.
		return service;
	}

	@Override
	public void setLogger(Logger tpiLogout, Logger tpiLogerr) {
		// Replaces both default loggers, which start out as the same logger of this class's name.
		this.tpiLogout = tpiLogout;
		this.tpiLogerr = tpiLogerr;
	}
}
