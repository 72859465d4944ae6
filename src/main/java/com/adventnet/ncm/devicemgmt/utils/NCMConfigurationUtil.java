package com.adventnet.ncm.devicemgmt.utils;

import com.adventnet.ncm.NCMException;
import com.adventnet.ncm.config.DeviceExecutor;
import com.adventnet.ncm.config.ExecutableRecord;
import com.adventnet.ncm.config.ExecutableTarget;
import com.adventnet.ncm.config.ExecutableTargetResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Runs configuration operations over a device's CLI and checks their outcome. The commands of
 * an operation come from the user input: "{UserInput:CommandToExecute}" holds the script, one
 * command a line, or an advanced script of &lt;command prompt='' timeout='' suffix=''&gt; lines;
 * CopyRunningToStartup runs "copy running-config startup-config" and confirms it.
 */
public class NCMConfigurationUtil
{
	private static final Logger LOGGER = Logger.getLogger(NCMConfigurationUtil.class.getName());

	public static final String COMMAND_KEY = "{UserInput:CommandToExecute}";

	private static NCMConfigurationUtil instance = null;

	private NCMConfigurationUtil()
	{
	}

	public static synchronized NCMConfigurationUtil getInstance()
	{
		if(instance == null)
		{
			instance = new NCMConfigurationUtil();
		}
		return instance;
	}

	public HashMap executeCommandAndGetResult(String operationType, Long resourceId, HashMap userInput) throws Exception
	{
		return executeCommandAndGetResult(operationType, resourceId, userInput, null);
	}

	/**
	 * Runs the operation on the device; the map holds "EXECUTION_RESULT" (the
	 * ExecutableTargetResult), "isSuccess", "statusMsg" and "response" (the device's output), and
	 * "BULKEXECUTIONID" when one is given.
	 */
	public HashMap executeCommandAndGetResult(String operationType, Long resourceId, HashMap userInput, Long bulkExecutionId) throws Exception
	{
		ExecutableTarget target = new ExecutableTarget(resourceId, userInput);
		for(Object record : getRecords(operationType, userInput == null ? new HashMap() : userInput))
		{
			target.addExecutableRecord((ExecutableRecord) record);
		}
		if(target.getExecutableRecords().isEmpty())
		{
			throw new NCMException("No commands to run for the operation " + operationType);
		}
		long start = System.currentTimeMillis();
		ExecutableTargetResult result = new DeviceExecutor().executeTask(target);
		LOGGER.log(Level.FINEST, "{0} on the device {1} : {2} in {3} ms", new Object[]{operationType, resourceId, result.getExecutionStatus(), System.currentTimeMillis() - start});
		boolean success = "SUCCESS".equals(result.getExecutionStatus());
		HashMap map = new HashMap();
		map.put("EXECUTION_RESULT", result);
		map.put("isSuccess", Boolean.valueOf(success));
		map.put("statusMsg", success ? operationType + " completed" : result.getMessage());
		map.put("response", result.getTranscript());
		if(bulkExecutionId != null)
		{
			map.put("BULKEXECUTIONID", bulkExecutionId);
		}
		return map;
	}

	/**
	 * The commands of the operation, in order.
	 */
	ArrayList getRecords(String operationType, HashMap userInput) throws Exception
	{
		ArrayList records = new ArrayList();
		if("CopyRunningToStartup".equals(operationType))
		{
			ExecutableRecord copy = new ExecutableRecord("copy running-config startup-config", null);
			// the device asks for the destination file name; the default is taken
			copy.setMessageSuffix("");
			records.add(copy);
			return records;
		}
		Object script = userInput.get(COMMAND_KEY);
		if(script == null)
		{
			return records;
		}
		ArrayList lines = new ArrayList();
		for(String line : String.valueOf(script).split("\r?\n"))
		{
			if(line.trim().length() > 0)
			{
				lines.add(line);
			}
		}
		if(AdvancedScriptExecUtil.checkIfAdvancedScriptExecution(lines))
		{
			for(Object o : AdvancedScriptExecUtil.parseAdvancedCustomScript(lines))
			{
				AdvancedScriptInfo info = (AdvancedScriptInfo) o;
				ExecutableRecord rec = new ExecutableRecord(info.getCommand(), info.getPrompt());
				if(info.getTimeout() != null && info.getTimeout().trim().matches("\\d+"))
				{
					rec.setTimeout(Integer.parseInt(info.getTimeout().trim()) * 1000);
				}
				rec.setMessageSuffix(info.getMessageSuffix());
				records.add(rec);
			}
			return records;
		}
		for(Object line : lines)
		{
			records.add(new ExecutableRecord(((String) line).trim(), null));
		}
		return records;
	}

	/**
	 * Throws when the operation did not complete on the device.
	 */
	public void checkResult(String operationType, Long resourceId, HashMap executionMap) throws Exception
	{
		if(executionMap == null)
		{
			throw new NCMException(operationType + " did not run on the device " + resourceId);
		}
		ExecutableTargetResult result = (ExecutableTargetResult) executionMap.get("EXECUTION_RESULT");
		if(result == null || !"SUCCESS".equals(result.getExecutionStatus()))
		{
			throw new NCMException(operationType + " failed on the device " + resourceId + (result == null || result.getMessage() == null ? "" : ": " + result.getMessage()));
		}
	}
}
