/*
 * Runs a monitor's script for a device and turns the outcome into a ScriptResult. executeScript
 * picks the path. An unknown device type ends at once with exit code 4. A script set to run
 * locally, or a device polled through the local host, goes to executeScriptLocally. A device
 * without remote execution support gets exit code 4 and a message, and every other device goes to
 * CLIScriptExecutionHandler. The local path checks the working directory, writes the script body
 * to a generated file there, fills placeholders in each word of the command line, then runs the
 * process under a timer-driven timeout while a listener thread gathers its output, and finally
 * deletes the file.
 */
package com.adventnet.me.opmanager.server.script;

import com.adventnet.me.opmanager.server.api.APIUtil;
import com.adventnet.me.opmanager.server.audit.AuditUtil;
import com.adventnet.me.opmanager.server.audit.DataCollectionAudit;
import com.adventnet.me.opmanager.server.hostresource.HRDetails;
import com.adventnet.me.opmanager.server.util.APIThreadLocal;
import com.adventnet.me.opmanager.server.util.MODBUtil;
import com.adventnet.me.opmanager.server.util.OpManagerDBUtil;
import com.adventnet.me.opmanager.server.util.OpManagerServerUtil;
import com.adventnet.me.opmanager.server.util.OpManagerUtil;
import com.adventnet.me.opmanager.server.util.OpmCommonUtil;
import com.adventnet.me.opmanager.watchdog.dc.FailedPDUtil;
import com.adventnet.nms.poll.PollingInfo;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.PureUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.text.MessageFormat;
import java.util.Map;
import java.util.Properties;
import java.util.Scanner;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeoutException;

public class ExecuteScriptHandler {

	private String[] deviceTypes = {"windows", "linux", "solaris", "hp-ux", "hp-ux system", "ibm aix", "ibm x", "linux freebsd", "mac os"};
	/**
	 * Shared audit instance; its script poll count is raised once for each run that is actually
	 * dispatched, never for the early exit-code-4 returns.
	 */
	private DataCollectionAudit audit = DataCollectionAudit.getInstance();
	public ScriptResult executeScript(ScriptObject scriptObject) {
		String deviceName = scriptObject.getDeviceName();
		ScriptLogger.printLog(4,"ExecuteScriptHandler:: executeScript for the device:"+scriptObject.getDeviceName()+" ,scriptID:"+scriptObject.getScriptID()+" ,MonitorName:"+scriptObject.getMonitorName());
		// Lowercased so the "unknown" comparison and the later windows substring check ignore
		// case.
		String deviceType = (scriptObject.getOpManagerObject().getType()).toLowerCase();
		boolean hasRemoteExecSupport = false;
		ScriptResult scriptResult = new ScriptResult();
		scriptResult.setScriptID(scriptObject.getScriptID());
		
		// A device whose type was never set cannot be matched to a way of running the script, so
		// the poll is reported as unknown status and nothing is executed.
		if(deviceType.equals("unknown"))
		{
			// exit code 4: unknown status
			scriptResult.setExitCode(4);
			scriptResult.setMessage(scriptObject.getMonitorName()+":"+NmsUtil.GetString("webclient.script.configdevicetype"));
			scriptResult.setErrMessage(NmsUtil.GetString("webclient.script.configdevicetype"));
			// With the watchdog on, this flag makes canStopDataColl return true and adds
			// isPollFailed to the result's toString.
			if(FailedPDUtil.isWatchDogEnabled()) {
                            scriptResult.setStopDataColl(true);
            }
			scriptObject = null;
			return scriptResult;
		}
		int executeFrom = scriptObject.getExecuteFrom();
		// Any non-zero value is treated as remote, but the next check can still send the run to
		// the local path.
		if (executeFrom == 0) {// configured as local
			audit.incrementScriptPollCount();
			ScriptResult tempResult = executeScriptLocally(scriptObject);
			scriptObject = null;
			return tempResult;
		}
		// If the address the device is polled through resolves to the local host, the script runs
		// here even though remote execution was configured.
		if (OpmCommonUtil.isResourceLocalHost(APIUtil.getInstance().getPollUsing(scriptObject.getDeviceName(), true))){
			audit.incrementScriptPollCount();
            ScriptResult tempResult = executeScriptLocally(scriptObject);
            scriptObject = null;
            return tempResult;
        }
		
		// Remote execution depends on the device's host-resource details; without support no
		// script runs and the result carries exit code 4.
		hasRemoteExecSupport = ScriptUtil.getInstance().hasRemoteExecSupport(scriptObject.getHRDetails());
		if (!hasRemoteExecSupport) {
			scriptResult.setExitCode(4);
			// Devices that are neither windows-type nor from the vendor named in this check get
			// the missing CLI credential text; the rest get the windows-check text with the
			// device's display name.
			if(deviceType.toLowerCase().indexOf("windows") == -1 && !"Microsoft".equalsIgnoreCase( OpManagerUtil.getInstance().getVendorName((scriptObject.getOpManagerObject().getVendorID())))) { //vendor should be MS for execute from as REMOTE    
				scriptResult.setMessage(scriptObject.getMonitorName()+":"+MessageFormat.format(NmsUtil.GetString("opm.perf.watchdog.no.credential"), "CLI"));
				scriptResult.setErrMessage(MessageFormat.format(NmsUtil.GetString("opm.perf.watchdog.no.credential"),"CLI"));
			} else {
				scriptResult.setMessage(scriptObject.getMonitorName()+":"+MessageFormat.format(NmsUtil.GetString("webclient.script.windowscheck"),scriptObject.getOpManagerObject().getDisplayName()));
				scriptResult.setErrMessage(MessageFormat.format(NmsUtil.GetString("webclient.script.windowscheck"),scriptObject.getOpManagerObject().getDisplayName()));
			}
			if(FailedPDUtil.isWatchDogEnabled()) {
                scriptResult.setStopDataColl(true);
            }
			scriptObject = null;
			return scriptResult;
		}

		audit.incrementScriptPollCount();
        // The remote run is handed over whole and its result is returned unchanged.
        ScriptResult tempResult = CLIScriptExecutionHandler.getInstance().execute(scriptObject);
        scriptObject = null;
        return tempResult;

	}

	/**
	 * Executes the script locally.
	 * 
	 * @param scriptObject
	 * @return
	 */
	public ScriptResult executeScriptLocally(ScriptObject scriptObject) {
		
		// The result takes the script's data type first, so output lines parsed later into the
		// data map are typed as integer, string or decimal.
		ScriptResult result = new ScriptResult();
		result.setDataType(scriptObject.getDataType());
		result.setScriptID(scriptObject.getScriptID());
		String fileNameWithExt = null;
		PollingInfo pinfo = scriptObject.getPollingInfo();
		// t2 stays 0 unless the script ran to the end, which is how the timing block after the try
		// is skipped on failure.
		long t1 = 0, t2 = 0;
		try {
			ScriptUtil util = ScriptUtil.getInstance();
			String ext = util.getFileExtension(scriptObject.getCmdLine());
			File workingDir = getWorkingDir(scriptObject);
			String fileName = util.getScriptFileName();

			// The path is the working directory plus the generated name, with the command line's
			// extension appended directly when one is found.
			fileNameWithExt = workingDir.getPath() + File.separator + fileName;
			fileNameWithExt = ((ext == null) || (ext.equals(""))) ? fileNameWithExt : fileNameWithExt + ext;
			
			ScriptLogger.printLog(4, "ExecuteScriptHandler:: fileNameWithExt: " + fileNameWithExt + " for device:"+scriptObject.getDeviceName()+" monitor:"+scriptObject.getMonitorName()+" scriptID:"+scriptObject.getScriptID());

			// The body must be on disk before the command starts, because the command refers to it
			// by its bare name and the process runs inside workingDir.
			util.writeScriptToFile(fileNameWithExt, scriptObject.getScriptBody());

			String[] command = getCommand(scriptObject, fileName);
			t1 = System.currentTimeMillis();
			runScriptAndGetOutput(result, command, workingDir, scriptObject.getTimeout());
			// Prefixes the monitor name once, unless the message is blank or already contains it;
			// ScriptResult starts with an empty message, so the trim has a string to work on.
			if (result.getMessage().trim().length() != 0 && !result.getMessage().contains(scriptObject.getMonitorName())) {
				result.setMessage(scriptObject.getMonitorName() + ":" + result.getMessage());
			}
			command = null;
			t2 = System.currentTimeMillis();
			ScriptLogger.printLog(4, "ExecuteScriptHandler:: Script execution finished for device:"+scriptObject.getDeviceName()+" ,ScriptID:"+scriptObject.getScriptID()+" ,MonitorName:"+scriptObject.getMonitorName()+"; Script Result:" + result);
		}
		catch(ScriptExecutionException ex ) {
			ScriptLogger.printLog(1, "ExecuteScriptHandler:: ScriptExecutionException for device:"+scriptObject.getDeviceName()+" ,ScriptID:"+scriptObject.getScriptID()+" ,MonitorName:"+scriptObject.getMonitorName());
			result.setExitCode(4);
			result.setMessage(scriptObject.getMonitorName() + ":" + ex.getMessage());
			result.setErrMessage(ex.getMessage());
			if(FailedPDUtil.isWatchDogEnabled()) {
                            result.setStopDataColl(true);
            }
		}
		catch(TimeoutException tex) {
			ScriptLogger.printErr(1, "ExecuteScriptHandler:: TimeoutException Occured for device:"+scriptObject.getDeviceName()+ " ,scriptID:"+scriptObject.getScriptID()+ " ,monitorName:"+scriptObject.getMonitorName(), tex);
			result.setExitCode(4);
			result.setMessage(scriptObject.getMonitorName()+":"+tex.getMessage());
			result.setErrMessage(tex.getMessage());
			if(FailedPDUtil.isWatchDogEnabled()) {
                            result.setStopDataColl(true);
            }
		}
		catch(Exception ex) {
			ScriptLogger.printErr(1, "ExecuteScriptHandler:: Exception Occured for device:"+scriptObject.getDeviceName()+ " ,scriptID:"+scriptObject.getScriptID()+ " ,monitorName:"+scriptObject.getMonitorName(), ex);
			result.setExitCode(4);
			result.setMessage(scriptObject.getMonitorName()+":"+NmsUtil.GetString("webclient.general.unknownerror"));
			result.setErrMessage(NmsUtil.GetString("webclient.general.unknownerror"));
			if(FailedPDUtil.isWatchDogEnabled()) {
                            result.setStopDataColl(true);
            }
		}
		finally {
		    // The script file is removed whatever the outcome; the path is null only when the
		    // failure came before it was built.
		    if (fileNameWithExt != null) {
		        new File(fileNameWithExt).delete();
		    }
		}
		// Timing goes into the polling info only after a completed run: t1 is when the process was
		// requested and t2 when it ended.
		if (pinfo != null && t2 > 0) {
			pinfo.setReqToDevTime(t1);
			pinfo.setReqProcessOffset(t1, t2,Boolean.TRUE);
			result.setPollInfo(pinfo);
		}
		scriptObject = null;
		return result;
	}

	/**
	 * Gets the command based on the device type (Agent/Agentless), one argument per
	 * space-separated word of the script's command line.
	 * @param scriptObject
	 * @return
	 * @throws ScriptExecutionException
	 */
	private String[] getCommand(ScriptObject scriptObject,String fileName)
	throws ScriptExecutionException{
		// Splitting on single spaces gives one argument per word; consecutive spaces produce empty
		// arguments, and a quoted value with spaces becomes several arguments.
		String[] command = scriptObject.getCmdLine().split(" ");
		// Agent-monitored devices have each word filled by ScriptUtil, with the display name
		// looked up once for all words; other devices use getCommand_AgentLess per word.
		if(APIUtil.getInstance().isAgentMonitoredDevice(scriptObject.getDeviceName())){
			String displayName = OpManagerDBUtil.getInstance().getDisplayName(scriptObject.getDeviceName());
			for (int i = 0; i < command.length; i++) {
				command[i] = ScriptUtil.getInstance().getCommand_Agent(command[i],
						fileName,
						displayName,
						scriptObject.getDNSName(),
						scriptObject.getOpManagerObject().getIpAddress()
				);
			}
		}else{
			for (int i = 0; i < command.length; i++) {
				command[i] = getCommand_AgentLess(scriptObject,command[i],fileName);
			}
		}
		return command;
	}
	/**
	 * Returns the word cmdLine of the script's command line with its key words
	 * replaced: ${FileName}-Script file name ${IPAddress}-Device IPAddress
	 * ${DisplayName}-Device Display Name ${DeviceName}-Device DNS name
	 * 
	 * @param scriptObject -
	 *                        ScriptObject containing the command line and all other values.
	 * @param cmdLine -
	 *                        One space-separated word of the command line
	 * @param fileName -
	 *                        Generated script file name
	 * @return - Command
	 * @throws ScriptExecutionException
	 */
	private String getCommand_AgentLess(ScriptObject scriptObject,String cmdLine,String fileName)
	throws ScriptExecutionException {
		ScriptLogger.printLog(4, "ExecuteScriptHandler:: Command to execute before Args replacement: " + cmdLine+ " for the monitor:" + scriptObject.getMonitorName() + " ,scriptID:" + scriptObject.getScriptID()+ ", device:"+scriptObject.getDeviceName());
		// Each call sees one word, so a placeholder must sit inside one word; a value containing
		// spaces still stays a single argument.
		cmdLine = cmdLine.replace("${FileName}", fileName);
		cmdLine = cmdLine.replace("${DeviceName}", scriptObject.getDNSName());
		cmdLine = cmdLine.replace("${SNMPRead}", scriptObject.getOpManagerObject().getCommunity());
		cmdLine = cmdLine.replace("${IPAddress}", scriptObject.getOpManagerObject().getIpAddress());
		// The display name and poll address need lookups, so they are resolved only when the word
		// uses them.
		if (cmdLine.contains("${DisplayName}")) {
			cmdLine = cmdLine.replace("${DisplayName}", OpManagerDBUtil.getInstance().getDisplayName(scriptObject.getDeviceName()));
		}
		if (cmdLine.contains("${pollUsing}")) {
			cmdLine = cmdLine.replace("${pollUsing}", APIUtil.getInstance().getPollUsing(scriptObject.getDeviceName(), true));
		}
		HRDetails hrDet = scriptObject.getHRDetails();
		// Without host-resource details, ${UserName} and ${Password} stay in the word exactly as
		// typed.
		if (hrDet != null) {
			// A missing or empty credential becomes a pair of double-quote characters, so the
			// argument stays in place instead of becoming empty.
			String userName = ((hrDet.getUserName() != null) && (hrDet.getUserName().length() > 0)) ? hrDet.getUserName() : "\"\"";
			String password = ((hrDet.getPassWord() != null) && (hrDet.getPassWord().length() > 0)) ? hrDet.getPassWord() : "\"\"";
			cmdLine = cmdLine.replace("${UserName}", userName);
			cmdLine = cmdLine.replace("${Password}", password);
			userName = null;
			password = null;

		}
		hrDet = null;
		scriptObject = null;
		return cmdLine;
	}

	/**
	 * Returns a File object set to working Directory.
	 * 
	 * @param scriptObject -
	 *                        holds the directory path or special strings- ${TempDir},${UserHomeDir}
	 * @return
	 * @throws ScriptExecutionException
	 */
	private File getWorkingDir(ScriptObject scriptObject)
	throws ScriptExecutionException {
		File file = null;
		String workingDir = scriptObject.getWorkingDir();
		int executeFrom = scriptObject.getExecuteFrom();
		
		boolean chkHome =false;
		
		// Parent-directory segments, a trailing .., and doubled slashes or backslashes are refused
		// before anything else; the refusal is written to the audit log and then thrown.
		if(workingDir.contains("../") || workingDir.contains("..\\") || workingDir.endsWith("..") || workingDir.contains("\\\\") || workingDir.contains("//")) {
			ScriptLogger.printLog(1, "ExecuteScriptHandler:: Script - workingDir - Filepath is not complete path : " + workingDir + " for device:"+scriptObject.getDeviceName()+ " ,scriptID:"+scriptObject.getScriptID()+ " ,monitorName:"+scriptObject.getMonitorName());
			Properties auditProps = new Properties();
			Map auditOperations = OpManagerServerUtil.auditOperations;
		    auditProps.put("OPERATIONID", auditOperations.get("webclient.audit.script.testScript") + "");
		    auditProps.put("TIME", System.currentTimeMillis() + "");
		    auditProps.put("DESCRIPTION", scriptObject.getMonitorName()+" - "+MessageFormat.format(NmsUtil.GetString("webclient.script.workingdir.notcompletepath"), workingDir));
		    auditProps.put("LEVEL", 1);
		    auditProps.put("MOID",MODBUtil.getInstance().getMoID(scriptObject.getDeviceName())+"");
		    Properties auditMap = (Properties) APIThreadLocal.get();
	        // When the current thread carries neither a user name nor a client address, the entry
	        // is attributed to System at the local host's canonical name; if that lookup fails the
	        // entry goes out without a client address.
	        if (auditMap == null || (auditMap != null && !auditMap.containsKey("USERNAME") && !auditMap.containsKey("CLIENTADDRESS"))) {
	            auditProps.put("USERNAME", "System");

	            try {
	                auditProps.put("CLIENTADDRESS", InetAddress.getLocalHost().getCanonicalHostName());
	            } catch (Exception e) {
	                e.printStackTrace();
	            }

	        }
	        AuditUtil.getInstance().auditEntry(auditProps);
			throw new ScriptExecutionException(MessageFormat.format(NmsUtil.GetString("webclient.script.workingdir.notcompletepath"),workingDir));
		}
		
		// ${TempDir} must match exactly and maps to the temp folder under the product root,
		// created with a single mkdir if it is absent.
		if (workingDir.equals("${TempDir}")) {
			workingDir = PureUtils.rootDir + File.separator + "temp"; //$NON-NLS-1$
			file = new File(workingDir);
			if (!file.exists()) {
				if(!file.mkdir()){
					throw new ScriptExecutionException(MessageFormat.format(NmsUtil.GetString("webclient.script.createtempfail"),file.getPath()));
				}
			}
			chkHome = true;
		} else if (workingDir.startsWith("${UserHomeDir}")) {
			String userDir = System.getProperty("user.home"); //$NON-NLS-1$
			if (userDir == null) {
				throw new ScriptExecutionException(NmsUtil.GetString("webclient.script.gethomedirfail"));
			}
			workingDir = workingDir.replace("${UserHomeDir}", userDir);
			chkHome = true;
		}
	
		// Only the two placeholder forms in local mode are held to server.home: their canonical
		// path must start with the server home's. If canonicalising fails, null is returned, and
		// executeScriptLocally ends in its generic error branch.
		if(chkHome && executeFrom == 0 ) {
			File serverHome = new File(System.getProperty("server.home")); //NO I18N
			File f = new File(workingDir);
			
			try {
				if(!f.getCanonicalPath().startsWith(serverHome.getCanonicalPath()) ) {
					ScriptLogger.printLog(1, "ExecuteScriptHandler:: Script - workingDir - Filepath is invalid/out of scope for device:"+scriptObject.getDeviceName()+ " ,scriptID:"+scriptObject.getScriptID()+ " ,monitorName:"+scriptObject.getMonitorName());
					throw new ScriptExecutionException(MessageFormat.format(NmsUtil.GetString("webclient.script.workingdirnotexists"),workingDir));
				}
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}
		}
		// The final path must be an existing, writable directory; a missing path and a plain file
		// both end in the not-exists error.
		file = new File(workingDir);
		if (file.exists() && file.isDirectory()) {
			if (!file.canWrite()) {
				throw new ScriptExecutionException(MessageFormat.format(NmsUtil.GetString("webclient.script.workingdirnopermission"), file.getPath()));
			} else {
				return file;
			}
		}
		throw new ScriptExecutionException(MessageFormat.format(NmsUtil.GetString("webclient.script.workingdirnotexists"), file.getPath()));
	}

    private ScriptResult runScriptAndGetOutput(ScriptResult result,
            String[] command, File workingDir, int timeout) throws Exception {

        ProcessBuilder pb = new ProcessBuilder(command);
        // Merging stderr into stdout lets one listener thread drain everything, so the process
        // cannot stall on a full error pipe.
        pb.redirectErrorStream(true);
        pb.directory(workingDir);

        Process p = null;
        try {
            p = pb.start();
        } catch (Exception e) {
            throw new ScriptExecutionException(
                    NmsUtil.GetString("webclient.process.wrong.cmd"));
        }
        // The script gets no input; closing stdin at once means a script that reads from it sees
        // end of stream.
        p.getOutputStream().close();
        StringBuilder buffer = new StringBuilder();
        CommandOutputListener col;
        try {
            // The timeout is in seconds, e.g. 30 schedules InterruptCommand after 30000 ms, and it
            // bounds only the wait for the process.
            Timer timer = new Timer();

            // interrupts this thread's waitFor once the timeout elapses
            timer.schedule(new InterruptCommand(Thread.currentThread()),
                    (long) timeout * 1000);

            col = new CommandOutputListener(p, buffer);
            col.start();

            try {
                p.waitFor();
            } catch (InterruptedException e) {
                // Clears the interrupt flag so later blocking calls on this thread are not cut
                // short, then reports the timeout.
                Thread.interrupted();
                throw new TimeoutException(MessageFormat.format(NmsUtil
                        .GetString("webclient.script.timeout"), timeout));
            } finally {
                // Cancelling in every case keeps a late interrupt from reaching this thread after
                // the process has already ended.
                timer.cancel();
            }

            result.setExitCode(p.exitValue());
            // The reader gets up to another timeout period to finish; if it is still running it is
            // interrupted and whatever was gathered is parsed.
            col.join((long) timeout * 1000); // the output is read to its end before it is parsed
            if(col.isAlive()) {
                col.interrupt();
            }
            String output;
            // Read under the same lock the listener appends with.
            synchronized (buffer) {
                output = buffer.toString();
            }
            ScriptUtil.getInstance().getExecResult(result, output);
            
        } finally {
            // Destroying the process on every exit also ends a script still running after a
            // timeout.
            if (p != null)
                p.destroy();
            command = null;
        }

        return result;
    }

	/**
	 * Copies the merged output line by line into the shared buffer, joining lines with a newline
	 * and adding none after the last.
	 */
	private class CommandOutputListener extends Thread {
		Process p;
		StringBuilder sb;

		public CommandOutputListener(Process p, StringBuilder sb) {
			this.p = p;
			this.sb = sb;
		}

		public void run() {
			Scanner s = null;
			try {
			    
			    	// Output is decoded with the charset named by the CHAR_ENCODING parameter.
			    	s = new Scanner(new BufferedReader(new InputStreamReader(
					p.getInputStream(),NmsUtil.getParameter("CHAR_ENCODING")))); //$NON-NLS-1$
				if (s.hasNextLine()) {
					String line = s.nextLine();
					synchronized (sb) {
						sb.append(line);
					}
				}
				while (s.hasNextLine()) {
					String line = s.nextLine();
					synchronized (sb) {
						sb.append("\n").append(line); //$NON-NLS-1$
					}
				}
			} catch(Exception ex){
				ScriptLogger.printErr(3, "ExecuteScriptHandler:: Exception while reading output for the command.", ex);
			}
			finally {
			    try { if (s != null) { s.close(); } } catch (Exception ex) { ScriptLogger.printErr(3, "ExecuteScriptHandler:: Exception while closing Scanner.", ex); }
			}
		}
	}
	/**
	 * Timer task that interrupts the thread waiting on the script process once the timeout
	 * elapses.
	 */
	private class InterruptCommand extends TimerTask {
		Thread target = null;

		public InterruptCommand(Thread target) {
			this.target = target;
		}

		public void run() {

			target.interrupt();
		}
	}

}
