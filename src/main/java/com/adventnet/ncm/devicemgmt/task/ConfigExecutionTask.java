/*
 * Runs one scheduled device-configuration operation for a single resource, chosen by the
 * OPERATIONTYPE entry of the task's user-object map. Most branches bracket the main action with
 * configuration backups and write OPERATION_NATURE into that same map as PRE_OPERATION,
 * MAIN_OPERATION or POST_OPERATION before each phase. Because the map is the context's own object
 * and not a copy, the ERRORCODE and PARTIAL_CONFIGURATION entries written here are visible to
 * anything else holding the task context. A normal return leaves ERRORCODE at -1, and every
 * failure path sets it to 1 before rethrowing.
 */
package com.adventnet.ncm.devicemgmt.task;

import com.adventnet.ncm.NCMException;
import com.adventnet.ncm.api.RESTApiQueryUtil;
import com.adventnet.ncm.client.util.NCMClientUtil;
import com.adventnet.ncm.config.ExecutableTargetResult;
import com.adventnet.ncm.deviceconfig.util.HardwareWorkflowsExecutor;
import com.adventnet.ncm.devicemgmt.audit.NCMAudit;
import com.adventnet.ncm.devicemgmt.executor.NCMConfigurationExecutor;
import com.adventnet.ncm.devicemgmt.schedule.task.NCMScheduleTask;
import com.adventnet.ncm.devicemgmt.utils.DeviceMgmtUtils;
import com.adventnet.ncm.devicemgmt.utils.NCMConfigurationUtil;
import com.adventnet.ncm.util.SystemProperties;
import com.adventnet.persistence.DataObject;
import com.adventnet.taskengine.TaskContext;
import com.adventnet.taskengine.TaskExecutionException;

import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ConfigExecutionTask extends NCMScheduleTask{
	
	private static Logger logger = Logger.getLogger(ConfigExecutionTask.class.getName());	
	/**
	 * Both helpers are reassigned from their singletons at the start of each executeSchedule call,
	 * so they are only meaningful during a run.
	 */
	private NCMConfigurationUtil ncmConfigurationUtil     = null;
	private NCMConfigurationExecutor configurationExecutor = null;

	public ConfigExecutionTask(){
		
	}
	
	@Override
	public void executeSchedule(TaskContext taskContext,
			DataObject resourcesDO) throws TaskExecutionException {
		
		// Starts as an empty map so the catch blocks always have a map to write ERRORCODE into. If
		// the cast below fails, that code lands in this local map and not in the task's user
		// object.
		HashMap executionDetails = new HashMap();
		try{
			DeviceMgmtUtils deviceMgmtUtils = DeviceMgmtUtils.getInstance();
			this.ncmConfigurationUtil = NCMConfigurationUtil.getInstance();
			this.configurationExecutor = NCMConfigurationExecutor.getInstance();

			Object userObject             = taskContext.getUserObject();
			executionDetails             = (HashMap)userObject;
			String operationType         = (String)executionDetails.get("OPERATIONTYPE");
			Long resourceId              = (Long)executionDetails.get("RESOURCEID");
			
			String userName              = (String)executionDetails.get("USERNAME");
			String changedBy             = (String)executionDetails.get("CHANGEDBY");
			String annotation            = (String)executionDetails.get("ANNOTATION");
			
			HashMap backup_enabled = new HashMap();
			if (executionDetails.containsKey("BACKUP_ENABLED"))
			{
				backup_enabled = (HashMap)executionDetails.get("BACKUP_ENABLED");
			}
			logger.severe("****************** backupObj *************   "+backup_enabled);
			Long bulkTaskExecutionId = (Long)executionDetails.get("BULKEXECUTIONID");
			// Boolean.valueOf(String) yields false for null or any text other than a
			// case-insensitive "true", so a missing IS_ROLLBACK means no rollback.
			boolean isRollback = Boolean.valueOf((String)executionDetails.get("IS_ROLLBACK"));

			// A null OPERATIONTYPE throws NullPointerException here, which the RuntimeException
			// handler records as ERRORCODE 1 and rethrows.
			if(operationType.equals("Backup")) {
				final HashMap operationInfoMap = (HashMap)executionDetails.get("OPERATIONMAP");
				executionDetails.put("OPERATION_NATURE", "MAIN_OPERATION");
				long startTime = System.currentTimeMillis();
				deviceMgmtUtils.backupConfiguration(resourceId, userName, changedBy, annotation, operationInfoMap);
				long endTime = System.currentTimeMillis();
				logger.log(Level.FINEST, "**** Manual backup completed for the resourceid={0} in {1} ms",new Object[]{resourceId,""+( endTime - startTime)});
				// Hardware-property workflows run after the backup, and their failure is only
				// logged, so a backup that succeeded still ends with ERRORCODE -1.
				try
				{
					logger.finest("Going to execute WFs for Hardware Properties Fetch : "+resourceId);
					long hardStartTime = System.currentTimeMillis();
					HardwareWorkflowsExecutor.getInstance().executeWF(resourceId);	
					logger.log(Level.FINEST, "**** Manual hardware population completed for the resourceid={0} in {1} ms",new Object[]{resourceId,""+( System.currentTimeMillis() - hardStartTime)});
				}
				catch(Exception ex)
				{
					logger.log(Level.SEVERE,"Hardware properties population failed for the resourceid="+resourceId,ex);
				}
				endTime = System.currentTimeMillis();
				// endTime is re-read, so this total includes the hardware workflow time, unlike
				// the earlier backup-only timing.
				logger.log(Level.FINEST, "MANUAL BACKUP COMPLETED for ResourceID {0} in {1} ms",   new Object[]{resourceId, ""+(endTime - startTime)});

			}

			else if(operationType.equals("Upload")) {
				final HashMap operationInfoMap = (HashMap)executionDetails.get("OPERATIONTOCONTENTMAP");
				long startTime = System.currentTimeMillis();
				// Both backups default to on when BACKUP_ENABLED is absent or empty; otherwise
				// each flag comes from its own entry.
				boolean beforeBackup = true;
				boolean afterBackup = true;
				if (!backup_enabled.isEmpty())
				{
					beforeBackup = (Boolean)backup_enabled.get("BACKUP_BEFORE_TEMPLATE");
					afterBackup = (Boolean)backup_enabled.get("BACKUP_AFTER_TEMPLATE");
				}
				if (beforeBackup)
				{
					executionDetails.put("OPERATION_NATURE", "PRE_OPERATION");
					deviceMgmtUtils.backupConfiguration(resourceId, userName, null, "Configuration backup before upload operation");
				}

				executionDetails.put("OPERATION_NATURE", "MAIN_OPERATION");
				deviceMgmtUtils.uploadConfiguration(resourceId, operationInfoMap, isRollback);

				if (afterBackup)
				{
					executionDetails.put("OPERATION_NATURE", "POST_OPERATION");
					deviceMgmtUtils.backupConfiguration(resourceId, userName, "NCM User: "+userName, "Configuration backup after successful upload operation");
				}
				long endTime = System.currentTimeMillis();
				logger.log(Level.FINEST, "**** UPLOAD Operation completed. Total time taken = {0} ms for the resource {1}",new Object[]{(endTime - startTime) + "",resourceId});

			}

			else if (operationType.equals("CopyRunningToStartup")){
				logger.finest("Going to upload configuration before configuration sync operation"+resourceId);
				executionDetails.put("OPERATION_NATURE", "PRE_OPERATION");
				deviceMgmtUtils.backupConfiguration(resourceId, userName, null,"Configuration backup taken before configuration sync operation");
				executionDetails.put("OPERATION_NATURE", "MAIN_OPERATION");
				List supportedOperations = deviceMgmtUtils.getSupportedOperations(resourceId);
				// Prefers the device's direct copy command. Otherwise it falls back to uploading
				// the running configuration as startup. If neither is supported, the thrown
				// TaskExecutionException is caught by the outer catch(Exception) and rewrapped as
				// "Exception in UploadConfig Task".
				if(supportedOperations.contains("CopyRunningToStartup")){
					HashMap executionMap = ncmConfigurationUtil.executeCommandAndGetResult("CopyRunningToStartup", resourceId, new HashMap(),bulkTaskExecutionId);
					deviceMgmtUtils.updateExecutionInfo(resourceId, executionMap);
					ncmConfigurationUtil.checkResult("CopyRunningToStartup", resourceId, executionMap);
				}else if(supportedOperations.contains("UploadStartupConfig")){
					deviceMgmtUtils.uploadCurrentConfigAndCheckResult(resourceId, "Running", "Startup");
				}else{
					throw new TaskExecutionException("ConfigSync Action not possible. Should Not come here");
				}
				logger.finest("Going to upload configuration after configuration sync operation"+resourceId);
				executionDetails.put("OPERATION_NATURE", "POST_OPERATION");
				deviceMgmtUtils.backupConfiguration(resourceId, userName, "NCM User: "+userName,"Configuration backup taken after configuration sync operation");
			}
			else if(operationType.equals("ScriptExecution")) {

				// Unlike the Upload branch, both flags are read unconditionally. BACKUP_ENABLED
				// must therefore hold both Boolean entries; a missing one unboxes null and fails
				// with NullPointerException.
				boolean beforeBackup = (Boolean)backup_enabled.get("BACKUP_BEFORE_TEMPLATE");
				boolean afterBackup = (Boolean)backup_enabled.get("BACKUP_AFTER_TEMPLATE");

				logger.severe("****************** SCRIPT_EXECUTION_OPERATION_NAME *************   "+backup_enabled);

				logger.finest("Going to upload configuration before script execution "+resourceId);
				if (beforeBackup)
				{
					logger.severe("****************** backupConfiguration BEFORE *************   "+beforeBackup);
					executionDetails.put("OPERATION_NATURE", "PRE_OPERATION");
					deviceMgmtUtils.backupConfiguration(resourceId, userName, null, "Configuration backup taken before script execution");
					logger.severe("****************** backupConfiguration BEFORE DONE *************   "+beforeBackup);
				}
				// Clears any stored execution info for the resource before the script runs.
				deviceMgmtUtils.deleteExecutionInfo(resourceId);
				executionDetails.put("OPERATION_NATURE", "MAIN_OPERATION");
				HashMap userInput = (HashMap)executionDetails.get("CONFIG_USER_INPUT");

				HashMap executionMap = null;
				int configletsRetry = 0;
				try  {
					// A missing or unparsable property leaves configletsRetry at 0, which gives
					// exactly one attempt.
					configletsRetry = Integer.parseInt(SystemProperties.getInstance().get("ncm.configlets.execution.failure.retryCount", "0"));
					logger.log(Level.FINEST, "@@@@ Configlets Retry Count: " + configletsRetry);
				} catch (Exception e) {
					logger.log(Level.FINEST, "Exception while fetching Configlets Retry Count", e);
				}
				int retryCount = 0;
				// Attempts run for retryCount 0 through configletsRetry. For example, with a value
				// of 2 there are up to three tries, and a negative value runs none, leaving
				// executionMap null.
				while (retryCount <= configletsRetry) {
					boolean isException = false;
					try {
						// Retries stop early once the device reports INTERRUPTED. executionMap
						// then holds the previous attempt's result, or null if every earlier
						// attempt threw.
						if(retryCount > 0 ) {
							if(DeviceMgmtUtils.getInstance().getDeviceStatus(resourceId).equalsIgnoreCase("INTERRUPTED")) {
								break;
							}
						}
						logger.log(Level.SEVERE, "@@@@@ Configlet Retry Count: " + retryCount);
						executionMap = ncmConfigurationUtil.executeCommandAndGetResult(operationType, resourceId, userInput);		
					} catch (RuntimeException rune) {
						isException = true;
						if (retryCount == configletsRetry) {
							executionDetails.put("ERRORCODE", 1);
							throw rune;
						}
					} catch(com.adventnet.ncm.NCMException ncmex) {
						isException = true;
						ncmex.printStackTrace();
						if (retryCount == configletsRetry) {
							executionDetails.put("ERRORCODE", 1);
							String msgStr = "Exception in backing up config file";
							if(ncmex.getErrorCode() == 20070){
								executionDetails.put("PARTIAL_CONFIGURATION", Boolean.TRUE);
								msgStr += ". Partial Configuration uploaded.";
							}
							// Thrown from the catch clause, this TaskExecutionException propagates
							// to the outer catch(Exception), which sets ERRORCODE again and wraps
							// it once more. The PARTIAL_CONFIGURATION flag set for code 20070
							// stays in the map.
							throw new TaskExecutionException(msgStr, ncmex);
						}
					} catch (Exception exec) {
						isException = true;
						if (retryCount == configletsRetry) {
							executionDetails.put("ERRORCODE", 1);
							throw new TaskExecutionException("Exception in UploadConfig Task", exec);
						}
					}
					retryCount++;

					String execution_status = "FAILURE";

					// A result is read only when the attempt did not throw. A thrown attempt keeps
					// the default FAILURE status.
					if (!isException) {
						ExecutableTargetResult targetResult = (ExecutableTargetResult)executionMap.get("EXECUTION_RESULT");
						execution_status = targetResult.getExecutionStatus();
					}

					if(execution_status.equals("SUCCESS")) {

						String templateName = RESTApiQueryUtil.getInstance().getScriptExecutionTemplateName(bulkTaskExecutionId);
						HashMap map = new HashMap();
						map.put("templateName", templateName);
						// The success event is sent only when the previous run of this template on
						// this resource was FAILURE, so consecutive successes raise no further
						// events.
						String prevOperationStatus = RESTApiQueryUtil.getInstance().getPrevScriptExeStatus(map, resourceId, operationType);
						if (prevOperationStatus.equalsIgnoreCase("FAILURE"))
						{
							String resName = NCMClientUtil.getInstance().getResourceName(resourceId);
							String eventMsg = "NCM '"+templateName+"' Script Execution Operation Success for "+resName;
							NCMAudit.getInstance().sendEventToOPM(resourceId, resName, eventMsg, 5, "NCM_Script Execution",resName+"_NCM_Script_Execution_Failure_"+templateName.trim(), "NCM_EVENT");
						}
					}
					// Any status other than FAILURE ends the loop, including statuses that are
					// neither SUCCESS nor FAILURE. FAILURE continues to the next attempt, or exits
					// when the count is exhausted.
					if(!execution_status.equals("FAILURE")) {
						break;
					}
				}

				deviceMgmtUtils.updateExecutionInfo(resourceId, executionMap);
				// checkResult runs after the result is stored, so the execution info is saved even
				// if the check fails.
				ncmConfigurationUtil.checkResult(operationType, resourceId, executionMap);

				logger.finest("Going to upload configuration after script execution "+resourceId);
				if (afterBackup)
				{
					logger.severe("****************** backupConfiguration AFTER *************   "+afterBackup);

					executionDetails.put("OPERATION_NATURE", "POST_OPERATION");
					deviceMgmtUtils.backupConfiguration(resourceId, userName, "NCM User: "+userName,"Configuration backup taken after script execution");

					logger.severe("****************** backupConfiguration AFTER DONE *************   "+afterBackup);
				}
				// Clears and then re-stores executionMap after the post-operation backup, so the
				// stored info at the end of the branch is the script result.
				deviceMgmtUtils.deleteExecutionInfo(resourceId);

				deviceMgmtUtils.updateExecutionInfo(resourceId, executionMap);

			}

			else if (operationType.equals("EnableConfigChangeTrackingThruSyslog") || operationType.equals("DisableConfigChangeTrackingThruSyslog")){				
				executionDetails.put("OPERATION_NATURE", "PRE_OPERATION");
				deviceMgmtUtils.backupConfiguration(resourceId, userName, null,"Configuration backup before upload operation");
				executionDetails.put("OPERATION_NATURE", "MAIN_OPERATION");
				// Both syslog tracking types share one path: a backup, the command with
				// CONFIG_USER_INPUT, stored and checked results, then a backup.
				HashMap userInput = (HashMap)executionDetails.get("CONFIG_USER_INPUT"); 
				HashMap executionMap = ncmConfigurationUtil.executeCommandAndGetResult(operationType, resourceId, userInput);

				deviceMgmtUtils.updateExecutionInfo(resourceId, executionMap);
				ncmConfigurationUtil.checkResult(operationType, resourceId, executionMap);

				String stateToUpdate = null;
				if (operationType.equals("EnableConfigChangeTrackingThruSyslog")){
					stateToUpdate = "Enabled";
				}else if (operationType.equals("DisableConfigChangeTrackingThruSyslog")){
					stateToUpdate = "Disabled";
				}				
				executionDetails.put("OPERATION_NATURE", "POST_OPERATION");
				deviceMgmtUtils.backupConfiguration(resourceId, userName, "NCM User: "+userName,"Configuration backup after successful upload operation");				
			}else if (operationType.equals("SNMPConfiguration") || operationType.equals("SyslogConfiguration")) {
				logger.finest("Going to upload configuration before configuration operation"+resourceId);
				executionDetails.put("OPERATION_NATURE", "PRE_OPERATION");
				deviceMgmtUtils.backupConfiguration(resourceId, userName, null,"Configuration backup taken before configuration operation");
				executionDetails.put("OPERATION_NATURE", "MAIN_OPERATION");
				HashMap userInput = (HashMap)executionDetails.get("CONFIG_USER_INPUT");
				// CONFIG_USER_INPUT must contain CONTENT_TO_DOWNLOAD; a null map or entry throws
				// NullPointerException. The text is converted with the platform default charset
				// before being pushed as running configuration.
				String contentToDownload = (String)userInput.get("CONTENT_TO_DOWNLOAD");
				this.configurationExecutor.uploadConfig(resourceId, "UploadRunningConfig", contentToDownload.getBytes());
				executionDetails.put("OPERATION_NATURE", "POST_OPERATION");
				logger.finest("Going to upload configuration after configuration sync operation"+resourceId);
				deviceMgmtUtils.backupConfiguration(resourceId, userName, "NCM User: "+userName,"Configuration backup taken after configuration operation");
			}else{
				logger.severe("Unsupported Operation Type "+operationType);
				// Thrown inside the try, so the catch(Exception) below rewraps it under the
				// generic upload message with ERRORCODE 1.
				throw new TaskExecutionException("UnSupported Operation Type "+operationType);
			}

			// Reached only when the chosen branch finished without throwing; -1 marks success for
			// readers of the map.
			executionDetails.put("ERRORCODE", -1);
		} catch (RuntimeException rune){
			executionDetails.put("ERRORCODE", 1);
			throw rune;
		} catch(com.adventnet.ncm.NCMException ncmex) {
			executionDetails.put("ERRORCODE", 1);
			ncmex.printStackTrace();
			String msgStr = "Exception in backing up config file";
			// Error code 20070 sets PARTIAL_CONFIGURATION to TRUE and extends the message. Every
			// other NCMException gets only the base message.
			if(ncmex.getErrorCode() == 20070){
				executionDetails.put("PARTIAL_CONFIGURATION", Boolean.TRUE);
				msgStr += ". Partial Configuration uploaded.";
			}
			throw new TaskExecutionException(msgStr, ncmex);
		} catch (Exception exec) {
			executionDetails.put("ERRORCODE", 1);
			throw new TaskExecutionException("Exception in UploadConfig Task", exec);
		}
	}
}
