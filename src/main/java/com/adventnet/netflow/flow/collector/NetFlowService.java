package com.adventnet.netflow.flow.collector;

import com.adventnet.mfw.service.Service;
import com.adventnet.netflow.nba.meta.ApplicationCatalog;
import com.adventnet.netflow.nba.meta.ProtocolCatalog;
import com.adventnet.netflow.utils.dm.DMScheduler;
import com.adventnet.persistence.DataObject;

import java.util.logging.Logger;

/**
 * The service of the flow module: starts the data management of the flow data (the DM
 * scheduler with its task groups per data space, and the warm crunch of what came in while the
 * server was down), loads the protocol and application catalogs, and stops the data management again.
 */
public class NetFlowService implements Service
{
	private static final Logger LOGGER = Logger.getLogger(NetFlowService.class.getName());

	public void create(DataObject configuration) throws Exception
	{
	}

	public void start() throws Exception
	{
		DMScheduler dms = DMScheduler.getInstance();
		dms.startDM();
		dms.startScheduler();
		// the names the flow reports show for protocol and application numbers
		ProtocolCatalog.getInstance().reinit();
		ApplicationCatalog.getInstance().reinit();
		LOGGER.info("flow data management started");
	}

	public void stop() throws Exception
	{
		DMScheduler.getInstance().getDMProcessorRef().shutdown();
	}

	public void destroy() throws Exception
	{
	}
}
