package com.adventnet.me.opmanager.service.tpiservice.handler;

import com.adventnet.me.opmanager.service.tpiservice.service.TPIService;

import java.util.logging.Logger;

/**
 * The handler of one integration: holds the service built from its settings and its loggers.
 */
public interface TPIHandlerInterface {

	public void setService(TPIService tpiService);

	public TPIService getService();

	public void setLogger(Logger tpiLogout, Logger tpiLogerr);
}
