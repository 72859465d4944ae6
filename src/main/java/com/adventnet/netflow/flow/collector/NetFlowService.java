package com.adventnet.netflow.flow.collector;

import com.adventnet.mfw.service.Service;
import com.adventnet.netflow.utils.dm.DMScheduler;
import com.adventnet.persistence.DataObject;

import java.util.logging.Logger;

/**
 * The service of the flow module: starts the data management of the flow data (the DM
 * scheduler with its task groups per data space, and the warm crunch of what came in while the
 * server was down) and stops it again.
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
