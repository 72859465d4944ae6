package com.adventnet.ncm.devicemgmt.utils;

import com.adventnet.ncm.config.DeviceExecutor;
import com.adventnet.ncm.config.ExecutableRecord;
import com.adventnet.ncm.config.ExecutableRecordResult;
import com.adventnet.ncm.config.ExecutableTarget;
import com.adventnet.ncm.config.ExecutableTargetResult;

import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Runs a show command on a device over its CLI and gives the output.
 */
public class ShowCommandUtil
{
	private static final Logger LOGGER = Logger.getLogger(ShowCommandUtil.class.getName());

	private static ShowCommandUtil instance = null;

	private ShowCommandUtil()
	{
	}

	public static synchronized ShowCommandUtil getInstance()
	{
		if(instance == null)
		{
			instance = new ShowCommandUtil();
		}
		return instance;
	}

	/**
	 * The output of the command, or "Show Command '&lt;command&gt;' execution failed" when the
	 * device could not be reached or did not answer in time.
	 */
	public String executeShowCommand(Long resourceId, String command)
	{
		String failed = "Show Command '" + command + "' execution failed";
		try
		{
			ExecutableTarget target = new ExecutableTarget(resourceId, new HashMap());
			target.addExecutableRecord(new ExecutableRecord(command, null));
			ExecutableTargetResult result = new DeviceExecutor().executeTask(target);
			List results = result.getExecutableRecordResults();
			if(!"SUCCESS".equals(result.getExecutionStatus()) || results.isEmpty())
			{
				LOGGER.log(Level.INFO, failed + " on the device " + resourceId + ": " + result.getMessage());
				return failed;
			}
			return (String) ((ExecutableRecordResult) results.get(0)).getNEResult().getResponseRecord().get("Response");
		}
		catch(Exception e)
		{
			LOGGER.log(Level.SEVERE, failed + " on the device " + resourceId, e);
			return failed;
		}
	}
}
