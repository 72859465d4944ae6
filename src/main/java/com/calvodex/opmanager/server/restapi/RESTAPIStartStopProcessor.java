package com.calvodex.opmanager.server.restapi;

import com.adventnet.mfw.modulestartup.ModuleStartStopProcessor;
import com.calvodex.opmanager.server.restapi.fw.RestAPIProtocolManager;

/**
 * Readies REST API monitoring when the server starts: the discovery connectors, containers and
 * pollers of each API type (RESTAPIConstants), which the poll provider and the VPN discovery look
 * up by type; stops the REST API discovery and collection threads when it stops.
 */
public class RESTAPIStartStopProcessor implements ModuleStartStopProcessor
{
	public void initialize() throws Exception
	{
		RESTAPIConstants.initializeConnectors();
	}

	public void preStartProcess() throws Exception
	{
	}

	public void postStartProcess() throws Exception
	{
	}

	/** Stops the discovery and data collection threads of the REST API devices. */
	public void stopProcess() throws Exception
	{
		RestAPIProtocolManager.getInstance().shutDown();
	}
}
