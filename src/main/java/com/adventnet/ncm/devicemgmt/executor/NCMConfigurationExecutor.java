package com.adventnet.ncm.devicemgmt.executor;

import com.adventnet.ncm.NCMException;
import com.adventnet.ncm.config.DeviceExecutor;
import com.adventnet.ncm.config.ExecutableRecord;
import com.adventnet.ncm.config.ExecutableRecordResult;
import com.adventnet.ncm.config.ExecutableTarget;
import com.adventnet.ncm.config.ExecutableTargetResult;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;

/**
 * Backs up and uploads device configurations over the CLI: the running configuration is read
 * with "show running-config" (the startup one with "show startup-config") after
 * "terminal length 0", and uploaded line by
 * line in configuration mode ("configure terminal" ... "end"); comment lines ("!") are skipped.
 */
public class NCMConfigurationExecutor
{
	private static NCMConfigurationExecutor instance = null;

	private NCMConfigurationExecutor()
	{
	}

	public static synchronized NCMConfigurationExecutor getInstance()
	{
		if(instance == null)
		{
			instance = new NCMConfigurationExecutor();
		}
		return instance;
	}

	/**
	 * The configuration of the type ("Running" or "Startup") as the device prints it.
	 */
	public String backupConfig(Long resourceId, String fileType) throws Exception
	{
		String command = "Startup".equalsIgnoreCase(fileType) ? "show startup-config" : "show running-config";
		ExecutableTarget target = new ExecutableTarget(resourceId, new HashMap());
		// the whole configuration at once, without pager pauses
		target.addExecutableRecord(new ExecutableRecord("terminal length 0", null));
		target.addExecutableRecord(new ExecutableRecord(command, null));
		ExecutableTargetResult result = new DeviceExecutor().executeTask(target);
		List results = result.getExecutableRecordResults();
		if(!"SUCCESS".equals(result.getExecutionStatus()) || results.size() < 2)
		{
			throw new NCMException("Backup of the " + fileType + " configuration failed: " + result.getMessage());
		}
		return (String) ((ExecutableRecordResult) results.get(1)).getNEResult().getResponseRecord().get("Response");
	}

	/**
	 * Uploads the configuration; only "UploadRunningConfig" goes over the CLI. A failure after
	 * some lines were applied is reported with the error code 20070 (partial configuration).
	 */
	public ExecutableTargetResult uploadConfig(Long resourceId, String operation, byte[] contents) throws Exception
	{
		if(!"UploadRunningConfig".equals(operation))
		{
			throw new NCMException(operation + " is not supported over the CLI");
		}
		ExecutableTarget target = new ExecutableTarget(resourceId, new HashMap());
		target.addExecutableRecord(new ExecutableRecord("configure terminal", null));
		int lines = 0;
		for(String line : new String(contents, StandardCharsets.UTF_8).split("\r?\n"))
		{
			String l = line.trim();
			if(l.length() == 0 || l.startsWith("!"))
			{
				continue;
			}
			target.addExecutableRecord(new ExecutableRecord(line, null));
			lines++;
		}
		target.addExecutableRecord(new ExecutableRecord("end", null));
		ExecutableTargetResult result = new DeviceExecutor().executeTask(target);
		if(!"SUCCESS".equals(result.getExecutionStatus()))
		{
			int sent = result.getExecutableRecordResults().size();
			if(sent > 1)
			{
				throw new NCMException("Upload stopped after " + (sent - 1) + " of " + lines + " lines: " + result.getMessage(), 20070);
			}
			throw new NCMException("Upload failed: " + result.getMessage());
		}
		return result;
	}
}
