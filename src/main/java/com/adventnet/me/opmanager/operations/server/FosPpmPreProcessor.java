/*
 * Pre-processing step for update install on a failover setup. When the system property
 * isMickeyFosEnabled is true, it sets the fos.isppm and skipOpmPreProcessor system properties and
 * delegates to the superclass install; otherwise it returns 1 at once.
 */
package com.adventnet.me.opmanager.operations.server;

import com.adventnet.persistence.FOSPreProcessor;
import com.calvodex.itom.backup.VssBackupHandler;

import java.util.Properties;
import java.util.logging.Logger;

public class FosPpmPreProcessor extends FOSPreProcessor{
	private static final Logger LOGGER = Logger.getLogger(FosPpmPreProcessor.class.getName());
	 
	@Override
	public int install(Properties prop) 
	{
		LOGGER.info("Entering FosPpmPreProcessor.install()");
		LOGGER.info("FosPpmPreProcessor :: isMickeyFosEnabled : "+System.getProperty("isMickeyFosEnabled"));
		if(!Boolean.getBoolean("isMickeyFosEnabled"))
		{
			LOGGER.info("FosPpmPreProcessor :: FOS is not enabled in current setup. Hence skipping the fos ppm handling");
			return 1;
		}
		System.setProperty("fos.isppm", "true");
		System.setProperty("skipOpmPreProcessor", "true");
		LOGGER.info("FosPpmPreProcessor :: proceeding to super.install");
		return super.install(prop);
	}
	
	@Override
	public int revert(Properties props) 
	{
		// revert always runs the superclass revert first, and the backup handler's listener can
		// then replace its status.
		int status =  super.revert(props);
		status = VssBackupHandler.getInstance().upgradeRevertListener(status, FosPpmPreProcessor.class.getName());
		return status;
	}
}
