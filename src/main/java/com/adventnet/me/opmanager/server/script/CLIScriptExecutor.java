package com.adventnet.me.opmanager.server.script;

import com.adventnet.cli.CLIMessage;
import com.adventnet.cli.CLISession;
import com.adventnet.me.opmanager.server.api.APIUtil;
import com.adventnet.me.opmanager.server.audit.AuditUtil;
import com.adventnet.me.opmanager.server.hostresource.CLITelnetHandler;
import com.adventnet.me.opmanager.server.hostresource.HRDetails;
import com.adventnet.me.opmanager.server.util.APIThreadLocal;
import com.adventnet.me.opmanager.server.util.MODBUtil;
import com.adventnet.me.opmanager.server.util.OpManagerServerUtil;
import com.adventnet.me.opmanager.watchdog.dc.FailedPDUtil;
import com.adventnet.nms.poll.PollingInfo;
import com.adventnet.nms.util.NmsUtil;

import java.net.InetAddress;
import java.text.MessageFormat;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.locks.ReentrantLock;

/**
 * <code>CLIScriptExecutor</code>
 *
 * Executes scripts on a device over a CLI session.
 */
public class CLIScriptExecutor {

	ReentrantLock lock;

	private boolean isPromptEnabled;
	private boolean scriptInProgress;
	private boolean disposed;
	boolean isInitialized;
	private String userDir;
	private String cmd;
	private static final String COMMAND_PROMPT = "OPM_SCRIPT";

	private CLISession cliSession;
	private CLITelnetHandler telnetHandler = CLITelnetHandler.getInstance();
	private String errMsg;
	private String key;
	long lastExecutedTime;

	/**
	 * 
	 * @param hostProps
	 * @param isDedicated
	 * @throws ScriptExecutionException is used to throw the cause of exception
	 */
	public void initialize(Properties hostProps, boolean isDedicated) throws ScriptExecutionException {
		if (isDedicated) {
			this.lock = new ReentrantLock(true);
		} else {
			key = hostProps.getProperty("dnsName", hostProps.getProperty("agentName")) + "-" + hostProps.getProperty("userName");
			this.lock = CLIScriptExecutionHandler.getInstance().getLock(key);
		}
		openConnection(hostProps);
		hostProps = null;
		isInitialized = true;
	}
	/**
	 * To open the connection to the device
	 * @param hostProps
	 * @throws ScriptExecutionException
	 */
	private void openConnection(Properties hostProps) throws ScriptExecutionException {
		try {
			cliSession = telnetHandler.getDedicatedSession(hostProps);
			cliSession.setIgnoreSpecialCharacters(true);
		} catch (Exception ex) {
			String deviceName = hostProps.getProperty("agentName");
			ScriptLogger.printErr(1, "CLIScriptExecutor:: Exception while connect to the device: " + deviceName, ex);
			if (ex instanceof RuntimeException) {
				errMsg = NmsUtil.GetString("webclient.general.unknownerror");
				throw new ScriptExecutionException(errMsg, ex);
			}
			errMsg = ex.getMessage();
			throw new ScriptExecutionException(errMsg, ex);
		} finally {
			hostProps = null;
		}
		return;
	}
	public String getErrorMsg() {
		return errMsg;
	}

	public void setDisposed(boolean disposed) {
		this.disposed = disposed;
	}


	/**
	 * To execute the script in the CLI client
	 * @param scriptObject
	 * @return ScriptResult
	 */
	public ScriptResult executeScript(ScriptObject scriptObject) {
		ScriptResult result = new ScriptResult();
		String fileName;
		String fileNameWithDir = "";
		result.setDataType(scriptObject.getDataType());
		result.setScriptID(scriptObject.getScriptID());
		PollingInfo pinfo = scriptObject.getPollingInfo();
		long t1 = 0; long t2 = 0;
		lock.lock();
		try {
			scriptInProgress = true;
			ScriptUtil util = ScriptUtil.getInstance();
			String ext = util.getFileExtension(scriptObject.getCmdLine());
			if(!isPromptEnabled) {
				setPrompt(cliSession);
			}
			if ((userDir == null) && scriptObject.getWorkingDir().startsWith("${UserHomeDir}")) {
				userDir = getUserDir(cliSession);
			}
			String workingDir = getWorkingDir(cliSession, scriptObject);
			fileName = util.getScriptFileName();
			fileNameWithDir = workingDir + "/" + fileName;
			fileNameWithDir = ((ext == null) || (ext.equals(("")))) ? fileNameWithDir : fileNameWithDir + ext;
			ScriptLogger.printLog(4, "CLIScriptExecutor:: ExecuteScript for device:" + scriptObject.getDeviceName() + " ,scriptID:" + scriptObject.getScriptID() + " ,MonitorName:" + scriptObject.getMonitorName() + " fileNameWithDir: " + fileNameWithDir);
			uploadFileUsingCat(cliSession, scriptObject.getScriptBody(),
					fileNameWithDir);
			changeMode(cliSession, fileNameWithDir);
			final String cmdLine = getFormattedCmdLine(scriptObject, fileName);
			t1 = System.currentTimeMillis();
			String output = runScriptAndGetOutput(cliSession, cmdLine, fileName, scriptObject.getTimeout());
			t2 = System.currentTimeMillis();
			util.getExecResult(result, output);
			int exitCode = getExitCode(cliSession);
			result.setExitCode(exitCode);
			ScriptLogger.printLog(4, "CLIScriptExecutor:: Script Execution finished for the device:" + scriptObject.getDeviceName() + " ,ScriptID:" + scriptObject.getScriptID() + " ,MonitorName:" + scriptObject.getMonitorName() + "; Script Result:" + result);
		} catch (ScriptExecutionException ex) {
			ScriptLogger.printErr(1, scriptObject.logString() + "ScriptExecutionException Occured", ex);
			result.setExitCode(4);
			result.setMessage(scriptObject.getMonitorName() + ":" + ex.getMessage());
			result.setErrMessage(ex.getMessage());
			if (FailedPDUtil.isWatchDogEnabled()) {
				result.setStopDataColl(true);
			}
			return result;
		} catch (Exception ex) {
			ScriptLogger.printErr(1, scriptObject.logString() + "CLIScriptExecutor:: Exception Occured", ex);
			result.setExitCode(4);
			result.setMessage(scriptObject.getMonitorName() + ":" + NmsUtil.GetString("webclient.general.unknownerror"));
			result.setErrMessage(NmsUtil.GetString("webclient.general.unknownerror"));
			if (FailedPDUtil.isWatchDogEnabled()) {
				result.setStopDataColl(true);
			}
			return result;
		} finally {
			//cleaned up
			deleteFile(cliSession, fileNameWithDir);

			//setting the last executed time
			lastExecutedTime = System.currentTimeMillis();

			if (disposed) {
				try {
					close();
				} catch (Exception ex) {
					ScriptLogger.printErr(1, "CLIScriptExecutor.execute :: Exception while closing disposed session for device:" + scriptObject.getDeviceName() + " after executing the scriptMonitor:" + scriptObject.getMonitorName() + " with scriptID:" + scriptObject.getScriptID(), ex);
				}
			}
			scriptInProgress = false;
			if (pinfo != null && t2 > 0) {
				//protocol level poll request metrics are calculated only in case of success
				pinfo.setReqToDevTime(t1);
				pinfo.setReqProcessOffset(t1, System.currentTimeMillis(), Boolean.TRUE);
				result.setPollInfo(pinfo);
			}
			lock.unlock();
		}
		return result;
	}

	private String getFormattedCmdLine(ScriptObject scriptObject, String fileName) {
		String cmdLine = scriptObject.getCmdLine();
		cmdLine = cmdLine.replace("${FileName}", fileName);
		cmdLine = cmdLine.replace("${DeviceName}", scriptObject.getDNSName());
		cmdLine = cmdLine.replace("${SNMPRead}", scriptObject.getOpManagerObject().getCommunity());
		cmdLine = cmdLine.replace("${IPAddress}", scriptObject.getOpManagerObject().getIpAddress());
		cmdLine = cmdLine.replace(("${DisplayName}"), MODBUtil.getInstance().getDisplayName(scriptObject.getDeviceName()));
		if (cmdLine.contains("${pollUsing}")) {
			cmdLine = cmdLine.replace("${pollUsing}", APIUtil.getInstance().getPollUsing(scriptObject.getDeviceName(), true));
		}
		HRDetails hrDet = scriptObject.getHRDetails();
		if (hrDet != null) {
			String userName = ((hrDet.getUserName() != null) && (hrDet.getUserName().length() > 0)) ? hrDet.getUserName() : "\"\"";
			String password = ((hrDet.getPassWord() != null) && (hrDet.getPassWord().length() > 0)) ? hrDet.getPassWord() : "\"\"";
			cmdLine = cmdLine.replace("${UserName}", userName);
			cmdLine = cmdLine.replace("${Password}", password);
			userName = null;
			password = null;
			hrDet    = null;
		}
		return cmdLine;
	}

	private String runScriptAndGetOutput(CLISession cliSession, String cmdLine, String fileName, int timeout) throws Exception {
		ScriptExecutionException ex;
		CLIMessage cliMessage = executeCmd(cliSession, cmdLine, false, false, null,timeout * 1000);
		String output = cliMessage.getData().trim();
		cmdLine = null;
		ScriptLogger.printLog(4, "CLIScriptExecutor:: command output: " + output);
		if (cliMessage.getPartialResponse()) {
			ScriptLogger.printLog(4, "CLIScriptExecutor:: Ctrl+C command output: " + executeCommand(cliSession, "\u0003"));
			ex = new ScriptExecutionException(MessageFormat.format(NmsUtil.GetString("webclient.script.timeout"), timeout));
			throw ex;
		} 
		return output;
	}

	private void uploadFileUsingCat(CLISession cliSession,
			String scriptContent, String fileName) throws Exception {
		//uploading the file-content to the device using the command "cat"
		cmd = "cat>" + fileName;
		cliSession.setCLIPrompt(cmd);
		String output = executeCommand(cliSession, cmd);
		ScriptLogger.printLog(4, "CLIScriptExecutor::" + cmd + " command output: " + output);
		cliSession.setCLIPrompt(" ");
		output = executeCommand(cliSession, scriptContent);
		ScriptLogger.printLog(4, "CLIScriptExecutor::upload script output: " + output);
		cliSession.setCLIPrompt(COMMAND_PROMPT);
		output = executeCommand(cliSession, "\u0004");
		ScriptLogger.printLog(4, "CLIScriptExecutor:: Ctrl+D command output : " + output);
	}

	private int getExitCode(CLISession cliSession) throws Exception {
		final String cmdLine = "echo $?";
		String output = executeCommand(cliSession, cmdLine);
		ScriptLogger.printLog(4, "CLIScriptExecutor::getExitCode: " + output);
		return (Integer.valueOf(output)).intValue();
	}

	private void changeMode(CLISession cliSession, String fileName) throws Exception {
		//changing file permission to execution
		cmd = "chmod +x " + fileName;
		String output = executeCommand(cliSession, cmd);
		ScriptLogger.printLog(4, "CLIScriptExecutor:: " + cmd + " command output : " + output);
	}

	private String getUserDir(CLISession cliSession) throws Exception {
		cmd = "cd ~;pwd";
		String output = executeCommand(cliSession, cmd);
		ScriptLogger.printLog(4, "CLIScriptExecutor::" + cmd + " command ouput : " + output);
		return output;
	}

	private String getWorkingDir(CLISession cliSession, ScriptObject scriptObject) throws Exception {
		String workingDir = scriptObject.getWorkingDir();
		ScriptExecutionException ex;
		if (workingDir.contains("../") || workingDir.contains("..\\") || workingDir.endsWith("..") ||
				workingDir.contains("\\\\") || workingDir.contains("//")) {
			ScriptLogger.printLog(1, "CLIScriptExecutor:: Script - workingDir - Filepath is not complete path : " + workingDir);
			Properties auditProps = new Properties();
			Map auditOperations = OpManagerServerUtil.auditOperations;
			auditProps.put("OPERATIONID", auditOperations.get("webclient.audit.script.testScript") + "");
			auditProps.put("TIME", System.currentTimeMillis() + ""); 
			auditProps.put("DESCRIPTION", scriptObject.getMonitorName() + " - " + MessageFormat.format(NmsUtil.GetString("webclient.script.workingdir.notcompletepath"), workingDir));
			auditProps.put("LEVEL", 1);
			auditProps.put("MOID", MODBUtil.getInstance().getMoID(scriptObject.getDeviceName()) + "");
			Properties auditMap = (Properties) APIThreadLocal.get();
			if (auditMap == null || (auditMap != null && !auditMap.containsKey("USERNAME") && !auditMap.containsKey("CLIENTADDRESS"))) {
				auditProps.put("USERNAME", "System");
				try {
					auditProps.put("CLIENTADDRESS", InetAddress.getLocalHost().getCanonicalHostName());
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
			AuditUtil.getInstance().auditEntry(auditProps);
			ex = new ScriptExecutionException(MessageFormat.format(NmsUtil.GetString("webclient.script.workingdir.notcompletepath"), workingDir));
			throw ex;
		}
		boolean isTempDir = false;
		if (workingDir.equals("${TempDir}")) {
			workingDir = "/tmp";
			isTempDir = true;
		} else if (workingDir.startsWith("${UserHomeDir}")) {
			workingDir = workingDir.replace("${UserHomeDir}", userDir);
		}
		cmd = "cd " + workingDir;
		String output = executeCommand(cliSession, cmd);
		ScriptLogger.printLog(4, "CLIScriptExecutor::" + cmd + " command output : " + output);
		cmd = "echo $?";
		int errCode = Integer.valueOf(executeCommand(cliSession, cmd));
		if (errCode != 0) {
			ScriptLogger.printLog(4, "CLIScriptExecutor::" + cmd + " command output : " + errCode);
			if (isTempDir) {
				workingDir = ".";
			} else {
				ex = new ScriptExecutionException(MessageFormat.format(NmsUtil.GetString("webclient.script.workingdirchangefailed"), output));
				throw ex;
			}
		}
		return workingDir;
	}

	private void setPrompt(CLISession cliSession) throws Exception {
		final String prompt = (new StringBuffer()).append("PS1='").append(COMMAND_PROMPT).append("'\r\n").append(COMMAND_PROMPT).toString();
		cmd = "PS1='" + COMMAND_PROMPT + "'";
		final String output = executeCommand(cliSession, cmd, true,true,prompt,10 * 1000);
		ScriptLogger.printLog(4, "CLIScriptExecutor:: " + cmd + " command output: " + output);
		isPromptEnabled = true;
		cliSession.setCLIPrompt(COMMAND_PROMPT);
	}

	private void deleteFile(CLISession cliSession, String fileName) {
		try {
			cmd = "rm -f " + fileName;
			String output = executeCommand(cliSession, cmd);
			ScriptLogger.printLog(4, "CLIScriptExecutor::" + cmd + " command output : " + output);
		} catch (Exception ex) {
			//ignore the exception
			ScriptLogger.printErr(1, "Exception Occured", ex);
		}
	}

	private String executeCommand(CLISession cliSession, String command, boolean isPromptEcho, boolean isCommandEcho, String prompt, int milliSeconds) throws ScriptExecutionException {
		ScriptExecutionException ex;
		try {
			return telnetHandler.executeCommand(cliSession, command, isPromptEcho, isCommandEcho, prompt,milliSeconds);
		} catch (Exception ex1) {
			ScriptLogger.printErr(1, "CLIScriptExecutor:: Exception while executing the command: " + command, ex1);
			removeExecutor();
			String msg = (ex1.getMessage() != null && ex1.getMessage().contains("Timed out")) ? (" " + NmsUtil.GetString("webclient.api.testmonitor.reqtimeout")) : NmsUtil.GetString("webclient.script.commandexecfailed");
			ex = new ScriptExecutionException(msg);
			throw ex;
		} 
	}

	private CLIMessage executeCmd(CLISession cliSession, String command,
			boolean isPromptEcho, boolean isCommandEcho, String prompt,
			int milliSeconds) throws ScriptExecutionException {
		ScriptExecutionException ex;
		try {
			CLIMessage tempMsg = telnetHandler.executeCmd(cliSession, command, isPromptEcho, isCommandEcho, prompt,milliSeconds);
			command = null;
			return tempMsg;
		} catch (Exception ex1) {
			ScriptLogger.printErr(1, "CLIScriptExecutor:: Exception while executing the command: ", ex1);
			removeExecutor();
			String msg = (ex1.getMessage() != null && ex1.getMessage().contains("Timed out")) ? (" " + NmsUtil.GetString("webclient.api.testmonitor.reqtimeout")) : NmsUtil.GetString("webclient.script.commandexecfailed");
			ex = new ScriptExecutionException(msg);
			throw ex;
		} 
	}

	private String executeCommand(CLISession cliSession, String command) throws ScriptExecutionException {
		return this.executeCommand(cliSession, command, false, false, null,10 * 1000);
	}

	private void removeExecutor() {
		try {
			close();
			cliSession.getCLIProtocolOptions().getProperties();
			//this key the format of "MachineName-UserName"
			CLIScriptExecutionHandler.getInstance().removeExecutor(key);
		} catch (Exception e) {
			ScriptLogger.printErr(1, "CLIScriptExecutor:: Exception while removing executor: ", e);
		}
	}

	public boolean isScriptInProgress() {
		return this.scriptInProgress;
	}

	public CLISession getCLISession(){
		return cliSession;
	}

	public void close() throws Exception {
		if (cliSession != null) {
			cliSession.close();
		}
	}


}
