package com.adventnet.me.opmanager.server.api.handler;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A REST API handler: the dispatcher hands it the request of an API path it serves and it writes the
 * response.
 */
public interface APIHandler
{
	void processRequest(HttpServletRequest request, HttpServletResponse response) throws Exception;
}
