/*
 * Runs a PowerShell DHCP MAC-filter script against DHCP servers and mirrors what it reports into
 * the DHCPIPv4FilterResources and RogueResources tables. executeDHCPMacFilerScripts looks up the
 * requested servers with their joined AD domain credentials and runs the script once per server
 * through executeScriptLocally. executeScriptLocally builds the argument array in getCommand and
 * runs it in executeScript, where processResult turns the script's stdout into a map keyed by MAC.
 * Successful results then drive addOrUpdateFilterData or removeFilterData, which update the
 * database, rogue types and the audit trail. Before any script run, isDHCPFilterScriptFileModified
 * checks the script file against a stored checksum and timestamp held in static fields shared by
 * every instance.
 */
package com.adventnet.netutils.dhcp;

import com.adventnet.authentication.util.AuthUtil;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.me.itom.framework.ITOMSecurityUtil;
import com.adventnet.me.opmanager.server.script.ScriptExecutionException;
import com.adventnet.netutils.api.ipam.IPAMAPIUtil;
import com.adventnet.netutils.fw.Audit;
import com.adventnet.netutils.fw.i18n.I18nUtil;
import com.adventnet.netutils.fw.util.CommonUtil;
import com.adventnet.netutils.fw.util.NetUtilities;
import com.adventnet.netutils.fw.util.WebClientUtilities;
import com.adventnet.nms.util.FileConstants;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.calvodex.server.pns.PNSProvider;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Properties;
import java.util.Scanner;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeoutException;
import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.codec.digest.DigestUtils;
import org.json.JSONObject;

public class DHCPActions{
	 public static java.util.logging.Logger logger = java.util.logging.Logger.getLogger("com.adventnet.netutils.dhcp");

	 /**
	  * Working directory for the launched process; the command line names the script as
	  * .\DHCPScripts.ps1, so it is resolved relative to this folder.
	  */
	 private static final String SCRIPTPATH = NmsUtil.AIM_ROOT+File.separator+"conf"+File.separator+"OpManager"+File.separator+"application"+File.separator+"scripts"+File.separator;

	 /**
	  * Tri-state cache of the checksum check: null until hasCheckSumChanged first runs, then that
	  * outcome for the rest of the process, since nothing here resets it.
	  */
	 private static Boolean checkSumModified = null;
	 /**
	  * File timestamp recorded only when the checksum matched; isDHCPFilterScriptFileModified
	  * reports a change whenever the file's current timestamp differs from it.
	  */
	 private static long lastModified;

	/**
	 * Applies one MAC-filter operation (the actionFrom parameter: block, unblock or removeMac) to
	 * each server in the comma-separated dhcpServerId parameter. It syncs the database for servers
	 * whose script succeeded and sets successMessage and errorMessage request attributes for the
	 * page. Returns the per-server results keyed by server address; an exception leaves whatever
	 * was gathered so far.
	 */
	public LinkedHashMap<String, DHCPScriptObject> executeDHCPMacFilerScripts(HttpServletRequest request, HttpServletResponse response) {
		LinkedHashMap<String, DHCPScriptObject> dhcpScriptObjList = new LinkedHashMap<>();
		HashMap errorHashMap = new HashMap();
		// Both counters are read in the finally block, so they are declared outside the try; they
		// stay 0 if an exception occurs before the summary loop, which suppresses the
		// notification.
		int actualLength = 0, failureLength = 0;
		try {
			DHCPScriptObject resp = null;
			String operationType = request.getParameter("actionFrom");
			String dhcpServerIDs = request.getParameter("dhcpServerId");
			String selectedMACs = request.getParameter("macAddress");
			// The query returns both DHCPServers and the joined ADDomain rows; the whole
			// DataObject is handed on so getCommand can find the matching domain credentials.
			DataObject dataObject = getDHCPServerDetails(dhcpServerIDs);
			Iterator itr = dataObject.getRows("DHCPServers");
			logger.log(Level.INFO, "DHCPActions::executeDHCPMacFilerScripts:: operation performed :" + operationType);
			while (itr.hasNext()) {
				Row dhcpServerRow = (Row) itr.next();
				if (dhcpServerRow != null) {
					resp = executeScriptLocally(request, operationType, dhcpServerRow, dataObject);
					logger.log(Level.INFO, "DHCPActions::executeDHCPMacFilerScripts:: response data:" + resp.toString());
					if (resp != null) {
						// Keyed by address in a LinkedHashMap, so servers keep query order, and
						// two rows with the same address would leave only the later result.
						dhcpScriptObjList.put("" + dhcpServerRow.get("ServerAddress"), resp);
						logger.log(Level.INFO, "DHCPActions::executeDHCPMacFilerScripts:: dhcpScriptObjList data:" + dhcpScriptObjList.toString());
					}
				}
			}
			if (dhcpScriptObjList.size() > 0) {
				Set<String> successDevice = new HashSet<>();
				Set<String> failureDevice = new HashSet<>();
				actualLength = dhcpScriptObjList.size();
				failureLength = 0;
				Set<String> serverIDList = dhcpScriptObjList.keySet();
				for (String dhcpServerAddress : serverIDList) {
					DHCPScriptObject filterDetailsObj = dhcpScriptObjList.get(dhcpServerAddress);
					logger.log(Level.INFO, "DHCPActions::executeDHCPMacFilerScripts:: filterDetailsObj data:" + filterDetailsObj);
					// Three outcomes: a non-zero exit code is a failure; exit 0 with parsed filter
					// data syncs that data; exit 0 with nothing parsed only leads to a database
					// change for removeMac.
					if (filterDetailsObj != null && filterDetailsObj.getExitCode() != 0) {
						logger.log(Level.INFO, "DHCPActions::executeDHCPMacFilerScripts:: failed server:::" + dhcpServerAddress + " with the msg:::" + filterDetailsObj.getOutput());
						failureLength++;
						failureDevice.add(dhcpServerAddress);
						String errorResp = null;
						// Prefers the raw script output as the error text and falls back to the
						// result message when the output is empty.
						if (IPAMAPIUtil.isNotNull(filterDetailsObj.getOutput())) {
							errorResp = filterDetailsObj.getOutput();
						} else {
							errorResp = filterDetailsObj.getMessage();
						}
						errorHashMap.put(dhcpServerAddress, errorResp);
					} else if ((filterDetailsObj != null) && (filterDetailsObj.getDataMap().size() > 0)) {
						logger.log(Level.INFO, "DHCPActions::executeDHCPMacFilerScripts:: success servers:::" + dhcpServerAddress);
						successDevice.add(dhcpServerAddress);
						// block and unblock both go through addOrUpdateFilterData, since the
						// status in each parsed entry already carries the new state; removeMac,
						// and a missing operation, go to removeFilterData.
						if (IPAMAPIUtil.isNotNull(operationType) && (!operationType.equalsIgnoreCase("removeMac"))) {
							addOrUpdateFilterData(filterDetailsObj, dhcpServerAddress, selectedMACs, operationType);
						} else {
							removeFilterData(filterDetailsObj, selectedMACs, dhcpServerAddress, operationType);
						}
					} else if (filterDetailsObj != null && filterDetailsObj.getExitCode() == 0) {
						// Reached with an empty data map, which removeFilterData treats as
						// deleting every requested MAC for this server.
						logger.log(Level.INFO, "DHCPActions::executeDHCPMacFilerScripts:: remove all servers:::" + dhcpServerAddress);
						successDevice.add(dhcpServerAddress);
						if (IPAMAPIUtil.isNotNull(operationType) && (operationType.equalsIgnoreCase("removeMac"))) {
							removeFilterData(filterDetailsObj, selectedMACs, dhcpServerAddress, operationType);
						}
					}
				}
				// On any failure, successMessage carries the partial-failure text for the
				// operation; errorMessage is added on top only when every server failed.
				if (failureLength > 0) {
					if (IPAMAPIUtil.isNotNull(operationType)) {
						if (operationType.equalsIgnoreCase("removeMac")) {
							request.setAttribute("successMessage", I18nUtil.getMsg("opu.dhcp.FILTER_MODIFY_ERR_RESP", I18nUtil.getMsg("ncm.mid.Remove")));
						} else if (operationType.equalsIgnoreCase("block")) {
							request.setAttribute("successMessage", I18nUtil.getMsg("opu.dhcp.FILTER_MODIFY_ERR_RESP", I18nUtil.getMsg("opu.common.BLOCKED")));
						} else if (operationType.equalsIgnoreCase("unblock")) {
							request.setAttribute("successMessage", I18nUtil.getMsg("opu.dhcp.FILTER_MODIFY_ERR_RESP", I18nUtil.getMsg("webclient.fwa.allowed")));
						}
					}
					if ((failureLength == actualLength) && (IPAMAPIUtil.isNotNull(operationType))) {
						if (operationType.equalsIgnoreCase("removeMac")) {
							request.setAttribute("errorMessage", I18nUtil.getMsg("opu.dhcp.FILTER_REMOVE_ERR_RESP"));
						} else {
							request.setAttribute("errorMessage", I18nUtil.getMsg("opu.dhcp.FILTER_MODIFY_ALLERR_RESP"));
						}
					}
				} else if (IPAMAPIUtil.isNotNull(operationType)) {
					if (operationType.equalsIgnoreCase("removeMac")) {
						request.setAttribute("successMessage", I18nUtil.getMsg("opu.dhcp.FILTER_REMOVE_SUCCESS_RESP"));
					} else if (operationType.equalsIgnoreCase("block")) {
						request.setAttribute("successMessage", I18nUtil.getMsg("opu.dhcp.FILTER_MODIFY_SUCCESS_RESP", I18nUtil.getMsg("opu.common.BLOCKED")));
					} else if (operationType.equalsIgnoreCase("unblock")) {
						request.setAttribute("successMessage", I18nUtil.getMsg("opu.dhcp.FILTER_MODIFY_SUCCESS_RESP", I18nUtil.getMsg("webclient.fwa.allowed")));
					}
				}
			}
		} catch (Exception ex) {
			logger.log(Level.INFO, "DHCPActions::executeDHCPMacFilerScripts:: Exception occured:" + ex);
			ex.printStackTrace();
		} finally {
			try {
				// Only a partial failure produces a push notification; when all servers fail the
				// page shows errorMessage instead, and when none fail nothing is sent.
				if (failureLength > 0 && (failureLength < actualLength)) {
					// Total is put in and taken straight back out, so after the removal the map
					// holds only per-server errors and its size is the failure count. With 3
					// servers and 1 failure, the JSON gets Total 3 and errorCount 1.
					errorHashMap.put("Total", actualLength);
					logger.log(Level.WARNING, "executeDHCPMacFilerScripts() :: errorHashMap :: {0}",   errorHashMap);
					JSONObject notifObj = new JSONObject();
					Object total = errorHashMap.remove("Total");
					Object errorCount = errorHashMap.size();
					JSONObject errorJson = new JSONObject();
					errorJson.put("title", I18nUtil.getMsg("opu.dhcp.FilterSummary"));
					errorJson.put("toolName", "DHCP");
					// failedswitches maps each failed server address to its output or message
					// text.
					errorJson.put("failedswitches", errorHashMap);
					errorJson.put("Total", total);
					errorJson.put("errorCount", errorCount);
					logger.log(Level.WARNING, "DHCPActions :: executeDHCPMacFilerScripts() :: errorJson with count :: {0}", errorJson.toString());
					notifObj.put("spmImportErrorHashMap", errorJson.toString());
					// Broadcast to every connected session, not only to the requesting user.
					PNSProvider.sendToAllConnectedSessions(notifObj.toString());
				}
			}catch (Exception e) {
				logger.log(Level.WARNING,
						"Exception occurred while adding errorHashMap to spmImportErrorHashMap " +
								"in executeDHCPMacFilerScripts.java");
				e.printStackTrace();
			}
		}
		return dhcpScriptObjList;
	}

	/**
	 * Runs the filter script for a single server row and returns its outcome. Every local failure
	 * is reported as exit code 4 with a message rather than thrown: a changed script file, a
	 * missing command, a start failure, a timeout or any other exception.
	 */
	public DHCPScriptObject executeScriptLocally(HttpServletRequest request, String operationType, Row dhcpServerRow, DataObject dataObject) {
		DHCPScriptObject result = new DHCPScriptObject();
		try {
			// The integrity check runs before getCommand, so a changed script file is never
			// launched with the domain credentials. An IOException from the check falls into the
			// generic catch and yields the unknown-error message.
			if (isDHCPFilterScriptFileModified()) {
				logger.log(Level.WARNING, "DHCP Filter Script file has been modified. Skipping DHCP filter operation Execution");
				result.setExitCode(4);
				result.setMessage("Message: DHCP Filter Script file has been modified.");
				return result;
			}
			String[] command = getCommand(request, operationType, dhcpServerRow, dataObject);
			result.setOperationType(operationType);
			// getCommand returns null when the server address cannot be resolved, no domain row
			// matches, no valid MAC is given, the credentials are empty, or building the command
			// throws.
			if (IPAMAPIUtil.isNotNull(command)) {
				executeScript(result, command, DHCPConstants.DHCP_FILTER_TIMEOUT);
			} else {
				logger.log(Level.WARNING, "DHCPActions::executeScriptLocally:: command script not found.");
				result.setExitCode(4);
				result.setMessage("Message: Error while creating Command script.");
			}
			// A non-empty message from the script is prefixed with the localized opu.views.MESSAGE
			// label and a colon.
			if (result.getMessage().trim().length() != 0) {
				result.setMessage(I18nUtil.getMsg("opu.views.MESSAGE") + ":" + result.getMessage());
			}
			command = null;
			logger.log(Level.INFO, "DHCPActions::executeScriptLocally:: Script execution finished for device:" + request.getParameter("dhcpServerId"));
		} catch (ScriptExecutionException ex) {
			logger.log(Level.INFO, "DHCPActions::executeScriptLocally:: ScriptExecutionException occured:" + ex);
			result.setExitCode(4);
			result.setMessage(ex.getMessage());
		} catch (TimeoutException tex) {
			logger.log(Level.INFO, "DHCPActions::executeScriptLocally:: TimeoutException occured:" + tex);
			result.setExitCode(4);
			result.setMessage(tex.getMessage());
		} catch (Exception ex) {
			logger.log(Level.INFO, "DHCPActions::executeScriptLocally:: Exception occured:" + ex);
			result.setExitCode(4);
			result.setMessage(NmsUtil.GetString("webclient.general.unknownerror"));
			ex.printStackTrace();
		}
		return result;
	}

	/**
	 * Fetches the full filter list (operation allFilters) from one server using the given
	 * credentials and stores it through addOrUpdateFilterData. Missing credentials, an unresolved
	 * name, a changed script file or any failure are all returned as exit code 4.
	 */
	public DHCPScriptObject retriveDHCPMACFilters(String dhcpServerName, String userName, String password) {
		DHCPScriptObject result = new DHCPScriptObject();
		try {
			if(	IPAMAPIUtil.isNull(userName) ||
					IPAMAPIUtil.isNull(password)) {
				logger.log(Level.INFO, "Unable to retrive dhcp mac filters username or password is null.");
				result.setExitCode(4);
				result.setMessage("Message: Retrive DHCP MAC filters username or password is null .");
				return result;
			}
			// A host name is resolved to an IP first; if resolution yields nothing, the call stops
			// before the script is checked or run.
			if (!CommonUtil.validateIP(dhcpServerName)) {
				dhcpServerName = NetUtilities.getIP(dhcpServerName);
				if (!IPAMAPIUtil.isNotNull(dhcpServerName)) {
					logger.log(Level.INFO, "Unable to retrive dhcp Server IP.");
					result.setExitCode(4);
					result.setMessage("Message: Retrive DHCP Server IP Not resolved.");
					return result;
				}
			}
			if (isDHCPFilterScriptFileModified()) {
				logger.log(Level.INFO, "DHCP Filter Script file has been modified. Skipping DHCP filter operation Execution");
				result.setExitCode(4);
				result.setMessage("Message: DHCP Filter Script file has been modified.");
				return result;
			}
			// The template is split on single spaces before the placeholders are replaced, so each
			// substituted value stays one argument even if it contains spaces. The trailing
			// svchost.exe is passed to the script as a literal last argument.
			String cmdLine = "powershell.exe -ExecutionPolicy RemoteSigned -File .\\${FileName} ${DeviceName} ${UserName} ${Password} ${Operation} svchost.exe";
			String fileName = "DHCPScripts.ps1";
			String operationType = "allFilters";
			String[] command = null;
			if (IPAMAPIUtil.isNotNull(fileName) && IPAMAPIUtil.isNotNull(cmdLine)) {
				command = cmdLine.split(" ");
				for (int i = 0; i < command.length; i++) {
					command[i] = command[i].replace("${FileName}", fileName).replace("${DeviceName}", dhcpServerName).replace("${Operation}", operationType).replace("${UserName}", userName).replace("${Password}", password);
				}
			}
			result.setOperationType(operationType);
			if (IPAMAPIUtil.isNotNull(command)) {
				executeScript(result, command, DHCPConstants.DHCP_FILTER_TIMEOUT);
				logger.log(Level.INFO, "DHCPActions::retriveDHCPMACFilters:: response Data:{0}", new Object[] {result.toString()});
			} else {
				logger.log(Level.INFO, "DHCPActions::retriveDHCPMACFilters:: command script not found.");
				result.setExitCode(4);
				result.setMessage("Message: Command script not found.");
			}
			if (result.getMessage().trim().length() != 0) {
				result.setMessage(I18nUtil.getMsg("opu.views.MESSAGE") + ":" + result.getMessage());
			}
			if (result != null) {
				// Synced with the resolved IP as the server address and a null selection;
				// splitAndUpdateMACs then returns null, so no MAC is collected for auditing.
				addOrUpdateFilterData(result, dhcpServerName, null, operationType);
			}
			command = null;
			logger.log(Level.INFO, "DHCPActions::retriveDHCPMACFilters:: Script execution finished for device:" + dhcpServerName);
		} catch (ScriptExecutionException ex) {
			logger.log(Level.INFO, "DHCPActions::retriveDHCPMACFilters:: ScriptExecutionException occured:" + ex);
			result.setExitCode(4);
			result.setMessage(ex.getMessage());
		} catch (TimeoutException tex) {
			logger.log(Level.INFO, "DHCPActions::retriveDHCPMACFilters:: TimeoutException occured:" + tex);
			result.setExitCode(4);
			result.setMessage(tex.getMessage());
		} catch (Exception ex) {
			logger.log(Level.INFO, "DHCPActions::retriveDHCPMACFilters:: Exception occured:" + ex);
			result.setExitCode(4);
			result.setMessage(NmsUtil.GetString("webclient.general.unknownerror"));
			ex.printStackTrace();
		}
		return result;
	}

	/**
	 * Runs the command in SCRIPTPATH, waits up to timeout seconds, then stores the exit code and
	 * the parsed output in result. Setting the system property skipDDIScript to true, in any case,
	 * skips the launch and reports exit code 4.
	 */
	private void executeScript(DHCPScriptObject result, String[] command, int timeout) throws Exception {
		String skipDDIScript = System.getProperty("skipDDIScript", "false");
		if ("true".equalsIgnoreCase(skipDDIScript)) {
			logger.log(Level.INFO, "DHCPActions:: Script execution has been skipped due to property entry.");
			result.setExitCode(4);
			result.setMessage("Message: Script execution has been skipped due to property entry.");
			return;
		}
		ProcessBuilder pb = new ProcessBuilder(command);
		// stderr is merged into stdout, so the single listener thread captures error text too and
		// the process cannot block on an unread error pipe.
		pb.redirectErrorStream(true);
		pb.directory(new File(SCRIPTPATH));
		Process process = null;
		try {
			// A start failure, such as an executable that cannot be found, becomes
			// ScriptExecutionException with the localized wrong-command text.
			process = pb.start();
		} catch (Exception e) {
			throw new ScriptExecutionException(NmsUtil.GetString("webclient.process.wrong.cmd"));
		}
		StringBuilder buffer = new StringBuilder();
		try {
			Timer timer = new Timer();
			// The timer interrupts this calling thread after timeout*1000 ms; a timeout of 60
			// gives 60000 ms. The interrupt makes waitFor or join throw InterruptedException,
			// which is turned into TimeoutException.
			timer.schedule(new InterruptCommand(Thread.currentThread()), Long.valueOf(timeout * 1000).longValue());
			// Output is drained on a separate thread while this one waits; without it, a script
			// writing more than the pipe buffer holds could stall before exiting.
			CommandOutputListener col = new CommandOutputListener(process, buffer);
			col.start();
			try {
				process.waitFor();
				// Joining after waitFor makes sure the buffer holds the complete output before it
				// is parsed.
				col.join();
			} catch (InterruptedException e) {
				// Clears the pending interrupt flag so it does not carry over into later blocking
				// calls on this request thread.
				Thread.interrupted();
				throw new TimeoutException(MessageFormat.format(NmsUtil.GetString("webclient.script.timeout"), new Object[] { Integer.valueOf(timeout) }));
			} finally {
				// Cancelling in finally stops the timer on both paths, so a late interrupt cannot
				// hit the thread after the wait has ended.
				timer.cancel();
			}
			// The exit code is stored before parsing, so a parse error still leaves the real exit
			// code in the result.
			result.setExitCode(process.exitValue());
			processResult(result, buffer.toString());
			if (col.isAlive()) {
				col.interrupt();
			}
		} finally {
			// destroy runs on every path, including a timeout, so a hung script is not left
			// running.
			if (process != null)
				process.destroy();
		}
	}

	/**
	 * Builds the argument array for one server from the request's macAddress and description
	 * parameters and the USER_NAME and PASSWORD of the matching ADDomain row. Returns null for any
	 * missing piece and turns exceptions into null, which executeScriptLocally reports as a
	 * command error.
	 */
	private String[] getCommand(HttpServletRequest request, String operationType, Row dhcpServerRow, DataObject dataObject) throws ScriptExecutionException {
		String[] cmdLine = null;
		try {
			String macList = request.getParameter("macAddress");
			String filterDescription = request.getParameter("description");
			if (IPAMAPIUtil.isNotNull(filterDescription)) {
				// Every character other than a letter, digit, underscore, dot or hyphen becomes an
				// underscore, so the description stays one token: 'Lab PC #1' becomes 'Lab_PC__1'.
				filterDescription = filterDescription.replaceAll("[^\\p{L}\\p{N}_.\\-]", "_");
			}
			// Invalid entries are dropped and valid ones become upper-case and hyphenated, so
			// 'aa:bb:cc:dd:ee:ff' gives 'AA-BB-CC-DD-EE-FF'; the result is null if none survive.
			macList = formatMacAddress(macList, true);
			logger.log(Level.INFO, "DHCPActions:: getCommand to execute before Args replacement:");
			if (dhcpServerRow == null) {
				return cmdLine;
			}
			String dhcpServerName = dhcpServerRow.get("ServerAddress") + "";
			// A non-IP address is resolved, then checked again so that an unresolvable name stops
			// here.
			if (!CommonUtil.validateIP(dhcpServerName)) {
				dhcpServerName = NetUtilities.getIP(dhcpServerName);
			}
			if (!CommonUtil.validateIP(dhcpServerName)) {
				logger.log(Level.INFO, "DHCPActions getCommand():: Invalid DHCP Server Address found.", dhcpServerName);
				return cmdLine;
			}
			// Picks the ADDomain row joined to this server by DOMAIN_ID out of the shared
			// DataObject; with no such row, cmdLine stays null.
			Criteria criteria = new Criteria(new Column("ADDomain", "DOMAIN_ID"), dhcpServerRow.get("DOMAIN_ID"), 0);
			Row adDomainRow = dataObject.getRow("ADDomain", criteria);
			if (adDomainRow != null) {
				String fileName = "DHCPScripts.ps1";
				cmdLine = "powershell.exe -ExecutionPolicy RemoteSigned -File .\\${FileName} ${DeviceName} ${UserName} ${Password} ${Operation} ${macList} ${description} svchost.exe".split(" ");
				if (IPAMAPIUtil.isNotNull(fileName) && IPAMAPIUtil.isNotNull(cmdLine) && IPAMAPIUtil.isNotNull(macList)) {
					String adDomainUname = adDomainRow.get("USER_NAME") + "";
					String adDomainPwd = adDomainRow.get("PASSWORD") + "";
					if (IPAMAPIUtil.isNotNull(adDomainUname) && IPAMAPIUtil.isNotNull(adDomainPwd)) {
						for (int i = 0; i < cmdLine.length; i++) {
							// An empty description is passed as '-' so that the positional
							// arguments after it keep their places.
							cmdLine[i] = cmdLine[i].replace("${FileName}", fileName).replace("${DeviceName}", dhcpServerName).replace("${Operation}", operationType).replace("${macList}", (IPAMAPIUtil.isNotNull(macList) ? macList : "")).replace("${description}", (IPAMAPIUtil.isNotNull(filterDescription) ? filterDescription : "-")).replace("${UserName}", adDomainUname).replace("${Password}", adDomainPwd);
						}
					} else {
						return null;
					}
				} else {
					return null;
				}
			}
		} catch (Exception ex) {
			cmdLine = null;
			logger.log(Level.INFO, "DHCPActions:: Error occur while execute command creator: " + ex);
			ex.printStackTrace();
		}
		return cmdLine;
	}


	/**
	 * Drains the process output line by line into the shared StringBuilder, joining lines with a
	 * newline and adding none at the end. Read errors are logged, and what was read so far is
	 * kept.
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
				// Decodes with the charset named by the CHAR_ENCODING parameter.
				s = new Scanner(new BufferedReader(new InputStreamReader(p.getInputStream(), NmsUtil.getParameter("CHAR_ENCODING"))));
				// The first line is appended without a separator so the result does not start with
				// a newline.
				if (s.hasNextLine()) {
					sb.append(s.nextLine());
				}
				while (s.hasNextLine()) {
					sb.append("\n").append(s.nextLine());
				}
			} catch (Exception ex) {
				logger.log(Level.WARNING, "DHCPActions:: Exception while reading output for the command.", ex);
			} finally {
				try {
					if (s != null) {
						s.close();
					}
				} catch (Exception ex) {
					logger.log(Level.WARNING, "DHCPActions:: Exception while closing Scanner.", ex);
				}
			}
		}
	}

	/**
	 * Loads the DHCPServers rows for the comma-separated IDs, limited to ServerType_Int 1,
	 * together with their joined ADDomain rows. Returns null when no IDs are given or the query
	 * fails.
	 */
	private DataObject getDHCPServerDetails(String dhcpServerIDs) {
		DataObject dataObject = null;
		try {
			if (IPAMAPIUtil.isNotNull(dhcpServerIDs)) {
				String[] serverIDs = dhcpServerIDs.trim().split(",");
				SelectQuery selectQuery = new SelectQueryImpl(new Table("DHCPServers"));
				// The join on DOMAIN_ID brings the domain credentials into the same DataObject
				// that getCommand later searches.
				Join join = new Join("DHCPServers", "ADDomain", new String[] { "DOMAIN_ID" }, new String[] { "DOMAIN_ID" }, 1);
				selectQuery.addJoin(join);
				selectQuery.addSelectColumn(new Column("DHCPServers", "DHCPServerID"));
				selectQuery.addSelectColumn(new Column("DHCPServers", "ServerAddress"));
				selectQuery.addSelectColumn(new Column("DHCPServers", "AddrInLong"));
				selectQuery.addSelectColumn(new Column("DHCPServers", "ServerType"));
				selectQuery.addSelectColumn(new Column("DHCPServers", "ServerType_Int"));
				selectQuery.addSelectColumn(new Column("DHCPServers", "DOMAIN_ID"));
				selectQuery.addSelectColumn(new Column("ADDomain", "DOMAIN_ID", "ADDomain.DOMAIN_ID"));
				selectQuery.addSelectColumn(new Column("ADDomain", "DOMAIN_NAME", "ADDomain.DOMAIN_NAME"));
				selectQuery.addSelectColumn(new Column("ADDomain", "USER_NAME", "ADDomain.USER_NAME"));
				selectQuery.addSelectColumn(new Column("ADDomain", "PASSWORD", "ADDomain.PASSWORD"));
				Criteria criteria = new Criteria(new Column("DHCPServers", "DHCPServerID"), serverIDs, 8);
				selectQuery.setCriteria(criteria.and((new Criteria(new Column("DHCPServers", "ServerType_Int"), new Integer(1), 0))));

				dataObject = DataAccess.get(selectQuery);
			}
		} catch (Exception ex) {
			logger.log(Level.WARNING, "getDHCPserverDetails():: Exception while reading output for the command.", ex);
		}
		return dataObject;
	}

	/**
	 * Turns a comma-separated MAC list into a comma-separated list of upper-case MACs, using
	 * hyphens when isHyphen is true and colons otherwise. Entries that fail CommonUtil.validateMAC
	 * are logged and dropped; null means nothing valid was found.
	 */
	private String formatMacAddress(String macAddress, boolean isHyphen) {
		String convertedMac = null;
		if (IPAMAPIUtil.isNotNull(macAddress)) {
			// Only the whole string is trimmed, so a space after a comma becomes part of the next
			// entry passed to validateMAC.
			String[] macList = macAddress.trim().split(",");
			for (int j = 0; j < macList.length; j++) {
				String macAddr = macList[j];
				if (!CommonUtil.validateMAC(macAddr)) {
					logger.log(Level.INFO, "DHCPActions formatMacAddress():: Invalid MAC Address {0} found.", macAddr);
				} else {
					String cleanedMacAddress = macAddr.replaceAll("[^a-fA-F0-9]", "");
					String formattedMacAddress = null;
					if (isHyphen) {
						// The lookahead adds a separator after every pair that another character
						// follows, so there is none at the end: 'aabbccddeeff' becomes
						// 'aa-bb-cc-dd-ee-ff'.
						formattedMacAddress = cleanedMacAddress.replaceAll(".{2}(?=.)", "$0-");
					} else {
						formattedMacAddress = cleanedMacAddress.replaceAll(".{2}(?=.)", "$0:");
					}
					if (IPAMAPIUtil.isNotNull(formattedMacAddress)) {
						if (convertedMac != null) {
							convertedMac = convertedMac + "," + formattedMacAddress.toUpperCase();
						} else {
							convertedMac = formattedMacAddress.toUpperCase();
						}
					}
				}
			}
		}
		return convertedMac;
	}

	/**
	 * Timer task that interrupts the thread waiting on the script; executeScript relies on this
	 * interrupt to enforce its timeout.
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

	/**
	 * Parses the merged script output into result. The full text becomes the output, the last
	 * 'Message: ' line becomes the message, and each row after the 'Data:' marker becomes a
	 * Properties entry keyed by its colon-formatted MAC.
	 */
	private void processResult(DHCPScriptObject result, String output) {
		Scanner s = null;
		try {
			s = new Scanner(output);
			result.setOutput(output);
			LinkedHashMap<String, Properties> resultProp = new LinkedHashMap<String, Properties>();
			while (s.hasNextLine()) {
				String line = s.nextLine();
				if (line.startsWith("Message: ")) {
					result.setMessage(line.substring("Message: ".length()).trim());
				} else if (line.startsWith("Data:")) {
					// This inner loop consumes every remaining line, so Message lines that come
					// after Data: are read as data rows rather than as messages.
					while (s.hasNextLine()) {
						String dataLine = s.nextLine();
						// Skips the PSComputerName header, the dashed underline and blank lines.
						if (!(dataLine.contains("PSComputerName") || dataLine.contains("----") || (dataLine.trim().length() <= 0))) {
							// Runs of whitespace collapse to one space before splitting. '  host1
							// Deny   00-11-22-33-44-55  lab' gives the keys host1, Deny,
							// 00-11-22-33-44-55 and lab, and the MAC becomes '00:11:22:33:44:55'.
							dataLine=dataLine.trim().replaceAll("\\s{2,}", " ");
							String[] keys = dataLine.trim().split("\\s");
							Properties prop = new Properties();
							String formattedMac = (keys.length >= 3) ? formatMacAddress(keys[2], false) : null;
							if (formattedMac != null) {
								prop.setProperty("deviceName", keys[0]);
								// Only the word Deny, in any case, maps to deny; any other second
								// column counts as allow.
								if(IPAMAPIUtil.isNotNull(keys[1]) && keys[1].equalsIgnoreCase("Deny")){
									prop.setProperty("status", String.valueOf(DHCPConstants.FILTER_TYPE_DENY));
								}else{
									prop.setProperty("status", String.valueOf(DHCPConstants.FILTER_TYPE_ALLOW));
								}
								prop.setProperty("MacAddress", formattedMac);
							}
							// Only the fourth token becomes the description, so any words after it
							// are lost.
							if (keys.length >= 4) {
								prop.setProperty("description", (IPAMAPIUtil.isNotNull(keys[3]) ? keys[3] : ""));
							}
							// Rows without a valid MAC are dropped, and a repeated MAC keeps its
							// last row.
							if (formattedMac != null) {
								resultProp.put(formattedMac, prop);
							}
						}
					}
				}
			}
			// An exception during parsing skips this line, so the result keeps whatever data map
			// it had before.
			result.setDataMap(resultProp);
		} catch (Exception ex) {
			logger.log(Level.WARNING, "DHCPActions getExecResult():: Exception while reading results.", ex);
			ex.printStackTrace();
		} finally {
			try {
				if (s != null) {
					s.close();
				}
			} catch (Exception ex) {
				logger.log(Level.WARNING, "DHCPActions getExecResult():: Exception while closing the scanner.", ex);
			}
		}
	}

	/**
	 * Loads the IPResources rows for the given MACs with their joined RogueResources rows, so that
	 * callers can change ROGUETYPE for the same addresses; returns null on failure.
	 */
	private DataObject getRogueResources(String[] macList) {
		DataObject dataObj = null;
		try {
			SelectQuery selectQuery = new SelectQueryImpl(new Table("IPResources"));
			selectQuery.addSelectColumn(new Column("IPResources", "RESOURCEID"));
			selectQuery.addSelectColumn(new Column("IPResources", "MACADDRESS"));
			selectQuery.addSelectColumn(new Column("IPResources", "IP_INDEX"));
			selectQuery.addSelectColumn(new Column("RogueResources", "RESOURCEID"));
			selectQuery.addSelectColumn(new Column("RogueResources", "ROGUETYPE"));
			Join join = new Join("IPResources", "RogueResources", new String[] { "RESOURCEID" }, new String[] { "RESOURCEID" }, 1);
			selectQuery.addJoin(join);
			Criteria criteria = new Criteria(new Column("IPResources", "MACADDRESS"), macList, 8, false);
			selectQuery.setCriteria(criteria);
			dataObj = DataAccess.get(selectQuery);
		} catch (Exception ex) {
			logger.log(Level.WARNING, "DHCPActions updateRogueStatus():: Exception while reading results.", ex);
			ex.printStackTrace();
		}
		return dataObj;
	}

	/**
	 * Splits the comma-separated selection into a set, which removes duplicates: 'AA,BB,AA' gives
	 * {AA, BB}. Entries are not trimmed or reformatted, and null comes back for an empty input or
	 * any exception.
	 */
	public Set<String> splitAndUpdateMACs(String selectedMACs) {
		if (!IPAMAPIUtil.isNotNull(selectedMACs)) {
			return null;
		}
		try {
			String[] selectedList = selectedMACs.trim().split(",");
			if (selectedList.length <= 0) {
				return null;
			}
			return new HashSet<>(Arrays.asList(selectedList));
		} catch (Exception ex) {
			logger.log(Level.WARNING, "DHCPActions updateRogueStatus():: Exception while reading results.", ex);
			ex.printStackTrace();
		}
		return null;
	}

	/**
	 * Writes each parsed filter entry into DHCPIPv4FilterResources for one server: existing rows
	 * get a new BLOCK_STATUS and time, new MACs get a row, and the linked RogueResources rows get
	 * a new ROGUETYPE. The rogue changes are saved before the filter changes, and the audit lists
	 * the changed MACs that were also in the user's selection.
	 */
	private void addOrUpdateFilterData(DHCPScriptObject filterDetailsObj, String dhcpServerAddress, String selectedMACs, String operationType) {
		DataObject dataObj = null;
		try {
			Set<String> selectedList = splitAndUpdateMACs(selectedMACs);
			List<String> modifiedMACs = new ArrayList<>();
			// Without a stored server ID for the address, nothing is loaded or written.
			Long dhcpServerID = DHCPUtils.getDHCPServerId(dhcpServerAddress);
			String userName = WebClientUtilities.getLoggedInUserName();
			Long userId = AuthUtil.getUserId(userName);
			Set<String> macIDList = filterDetailsObj.getDataMap().keySet();
			if ((macIDList.size() > 0) && (dhcpServerID != null)) {
				// One query loads all existing rows for the parsed MACs on this server; the loop
				// then finds each row in that in-memory DataObject instead of querying once per
				// MAC.
				Criteria criteria = new Criteria(new Column("DHCPIPv4FilterResources", "MACADDRESS"), macIDList.toArray(), 8, false);
				criteria = criteria.and(new Criteria(new Column("DHCPIPv4FilterResources", "DHCPServerID"), dhcpServerID, 0));
				dataObj = DataAccess.get("DHCPIPv4FilterResources", criteria);
				DataObject rogueDO = getRogueResources(macIDList.stream().toArray(String[]::new));
				for (String macAddress : macIDList) {
					if (IPAMAPIUtil.isNotNull(macAddress)) {
						Properties macProp = (Properties) filterDetailsObj.getDataMap().get(macAddress);
						if (macProp != null) {
							Criteria filterCriteria = new Criteria(new Column("DHCPIPv4FilterResources", "MACADDRESS"), macAddress, 0, false);
							filterCriteria = filterCriteria.and(new Criteria(new Column("DHCPIPv4FilterResources", "DHCPServerID"), dhcpServerID, 0));
							Row filterRow = dataObj.getRow("DHCPIPv4FilterResources", filterCriteria);
							if (filterRow != null) {
								logger.log(Level.INFO, "DHCPActions::addOrUpdateFilterData:: update filter called for the MAC - " + macAddress + " In - " + dhcpServerAddress);
								// An unchanged status is skipped entirely: no write, no rogue
								// change and no audit entry.
								if (macProp.getProperty("status").equalsIgnoreCase("" + filterRow.get("BLOCK_STATUS"))) {
									continue;
								}
								long currentTime = System.currentTimeMillis();
								filterRow.set("LAST_UPDATE_TIME", new Timestamp(currentTime));
								filterRow.set("BLOCK_STATUS", Integer.valueOf(macProp.getProperty("status")));
								dataObj.updateRow(filterRow);
								// Only MACs the user selected are audited; entries outside the
								// selection are still written but are not audited.
								if ((selectedList != null) && (selectedList.size() > 0) && selectedList.stream().anyMatch(macAddress::equalsIgnoreCase)) {
									modifiedMACs.add(macAddress);
								}
								if (rogueDO != null) {
									filterCriteria = new Criteria(new Column("IPResources", "MACADDRESS"), macAddress, 0, false);
									Row ipResourcesRow = rogueDO.getRow("IPResources", filterCriteria);
									if (ipResourcesRow != null) {
										filterCriteria = new Criteria(new Column("RogueResources", "RESOURCEID"), ipResourcesRow.get("RESOURCEID"), 0);
										Row rogueResourcesRow = rogueDO.getRow("RogueResources", filterCriteria);
										if (rogueResourcesRow != null && filterRow != null) {
											// BLOCK_STATUS was just set, so this reads the new
											// status: '2' gives ROGUETYPE 3, and anything else
											// gives 2.
											if(IPAMAPIUtil.isNotNull("" + filterRow.get("BLOCK_STATUS")) && (("" + filterRow.get("BLOCK_STATUS")).equalsIgnoreCase("2"))) {
												rogueResourcesRow.set("ROGUETYPE", new Integer(3));
											} else {
												rogueResourcesRow.set("ROGUETYPE", new Integer(2));
											}
											rogueDO.updateRow(rogueResourcesRow);
										}
									}
								}
							} else {
								logger.log(Level.INFO, "DHCPActions::addOrUpdateFilterData:: add filter called for the MAC - " + macAddress + " In - " + dhcpServerAddress);
								long currentTime = System.currentTimeMillis();
								Row filerRow2 = new Row("DHCPIPv4FilterResources");
								// OUI is the first 8 characters, which for a colon-formatted MAC
								// such as '00:11:22:33:44:55' is '00:11:22'.
								String nic = macAddress.substring(0, 8);
								filerRow2.set("OUI", nic);
								filerRow2.set("MACADDRESS", macAddress);
								filerRow2.set("DHCPServerID", dhcpServerID);
								filerRow2.set("USER_ID", userId);
								filerRow2.set("DESCRIPTION", IPAMAPIUtil.isNotNull("" + macProp.getProperty("description")) ? "" + macProp.getProperty("description") : "");
								filerRow2.set("LAST_UPDATE_TIME", new Timestamp(currentTime));
								filerRow2.set("BLOCK_STATUS", Integer.valueOf(macProp.getProperty("status")));
								// The added row is only inserted when this DataObject is passed to
								// DataAccess.update below.
								dataObj.addRow(filerRow2);
								if ((selectedList != null) && (selectedList.size() > 0) && selectedList.stream().anyMatch(macAddress::equalsIgnoreCase)) {
									modifiedMACs.add(macAddress);
								}
								if (rogueDO != null) {
									filterCriteria = new Criteria(new Column("IPResources", "MACADDRESS"), macAddress, 0, false);
									Row ipResourcesRow = rogueDO.getRow("IPResources", filterCriteria);
									if (ipResourcesRow != null) {
										filterCriteria = new Criteria(new Column("RogueResources", "RESOURCEID"), ipResourcesRow.get("RESOURCEID"), 0);
										Row rogueResourcesRow = rogueDO.getRow("RogueResources", filterCriteria);
										if (rogueResourcesRow != null && filerRow2 != null) {
											if(IPAMAPIUtil.isNotNull("" + filerRow2.get("BLOCK_STATUS")) && (("" + filerRow2.get("BLOCK_STATUS")).equalsIgnoreCase("2"))) {
												rogueResourcesRow.set("ROGUETYPE", new Integer(3));
											} else {
												rogueResourcesRow.set("ROGUETYPE", new Integer(2));
											}
											rogueDO.updateRow(rogueResourcesRow);
										}
									}
								}
							}
						}
					}
				}
				if (rogueDO != null) {
					logger.log(Level.INFO, "DHCPActions::addOrUpdateFilterData:: rogue status change called::::");
					// Persists the ROGUETYPE changes made on rogueDO during the loop.
					DataAccess.update(rogueDO);
				}
			}
			logger.log(Level.INFO, "DHCPActions::addOrUpdateFilterData:: dataObject::::" + dataObj);
			if (dataObj != null) {
				// Applies all updates and inserts on the filter rows in one call.
				DataAccess.update(dataObj);
			}
			if (modifiedMACs.size() > 0) {
				logger.log(Level.INFO, "DHCPActions::addOrUpdateFilterData:: Audit called::::");
				Audit audit = new Audit();
				// Any operation other than block is audited as allowed.
				if (IPAMAPIUtil.isNotNull(operationType) && (operationType.equalsIgnoreCase("block"))) {
					audit.addAuditData("IP_ADDRESS_MANAGER", 2, dhcpServerAddress, "The MAC filtering has been successfully Blocked for " + modifiedMACs.toString(), "opu.audit.DHCP_FILTER_MODIFIED", (I18nUtil.getMsg("opu.common.BLOCKED") + "@@@" + modifiedMACs.toString()), WebClientUtilities.getLoggedInUserName());
				} else {
					audit.addAuditData("IP_ADDRESS_MANAGER", 2, dhcpServerAddress, "The MAC filtering has been successfully Allowed for " + modifiedMACs.toString(), "opu.audit.DHCP_FILTER_MODIFIED", (I18nUtil.getMsg("webclient.fwa.allowed") + "@@@" + modifiedMACs.toString()), WebClientUtilities.getLoggedInUserName());
				}
			}
		} catch (DataAccessException ex) {
			logger.log(Level.WARNING, "DHCPActions addOrUpdateFilterData():: Exception while accessing data.", ex);
			ex.printStackTrace();
		} catch (Exception ex) {
			logger.log(Level.WARNING, "DHCPActions addOrUpdateFilterData():: Exception while reading results.", ex);
			ex.printStackTrace();
		}
	}

	/**
	 * Deletes the database filter rows for the requested MACs on one server, resets their rogue
	 * rows to ROGUETYPE 1, then audits the selected MACs that were removed. The requested list is
	 * taken from selectedMACs as given, and nothing happens when it is empty or the server ID is
	 * unknown.
	 */
	private void removeFilterData(DHCPScriptObject filterDetailsObj, String selectedMACs, String dhcpServerAddress, String operationType) {
		DataObject dataObj = null;
		try {
			Set<String> selectedList = splitAndUpdateMACs(selectedMACs);
			List<String> modifiedMACs = new ArrayList<>();
			Long dhcpServerID = DHCPUtils.getDHCPServerId(dhcpServerAddress);
			Set<String> macIDList = filterDetailsObj.getDataMap().keySet();
			if (IPAMAPIUtil.isNotNull(selectedMACs) && (dhcpServerID != null)) {
				String[] inputMAC = selectedMACs.trim().split(",");
				Criteria criteria = new Criteria(new Column("DHCPIPv4FilterResources", "MACADDRESS"), inputMAC, 8, false);
				criteria = criteria.and(new Criteria(new Column("DHCPIPv4FilterResources", "DHCPServerID"), dhcpServerID, 0));
				dataObj = DataAccess.get("DHCPIPv4FilterResources", criteria);
				DataObject rogueDO = getRogueResources(inputMAC);
				// A non-empty parsed list is what the server reported after the removal, so only
				// requested MACs missing from it have their rows deleted.
				if (macIDList.size() > 0) {
					for (int i = 0; i < inputMAC.length; i++) {
						if (!macIDList.contains(inputMAC[i])) {
							Criteria filterCriteria = new Criteria(new Column("DHCPIPv4FilterResources", "MACADDRESS"), inputMAC[i], 0, false);
							filterCriteria = filterCriteria.and(new Criteria(new Column("DHCPIPv4FilterResources", "DHCPServerID"), dhcpServerID, 0));
							Row filterRow = dataObj.getRow("DHCPIPv4FilterResources", filterCriteria);
							if (filterRow != null) {
								logger.log(Level.INFO, "DHCPActions::removeFilterData:: remove filter called for the MAC - " + inputMAC[i] + " In - " + dhcpServerAddress);
								dataObj.deleteRow(filterRow);
								if ((selectedList != null) && (selectedList.size() > 0) && selectedList.stream().anyMatch(inputMAC[i]::equalsIgnoreCase)) {
									modifiedMACs.add(inputMAC[i]);
								}
								if (rogueDO != null) {
									filterCriteria = new Criteria(new Column("IPResources", "MACADDRESS"), inputMAC[i], 0, false);
									Row ipResourcesRow = rogueDO.getRow("IPResources", filterCriteria);
									if (ipResourcesRow != null) {
										filterCriteria = new Criteria(new Column("RogueResources", "RESOURCEID"), ipResourcesRow.get("RESOURCEID"), 0);
										Row rogueResourcesRow = rogueDO.getRow("RogueResources", filterCriteria);
										if (rogueResourcesRow != null && filterRow != null) {
											rogueResourcesRow.set("ROGUETYPE", new Integer(1));
											rogueDO.updateRow(rogueResourcesRow);
										}
									}
								}
							}
						}
					}
				} else {
					// An empty parsed list leads to deleting every requested row for this server
					// in one call.
					Criteria filterCriteria = new Criteria(new Column("DHCPIPv4FilterResources", "MACADDRESS"), inputMAC, 8);
					filterCriteria = filterCriteria.and(new Criteria(new Column("DHCPIPv4FilterResources", "DHCPServerID"), dhcpServerID, 0));
					dataObj.deleteRows("DHCPIPv4FilterResources", filterCriteria);
					for (int j = 0; j < inputMAC.length; j++) {
						logger.log(Level.INFO, "DHCPActions::removeFilterData:: remove filter called for the MAC - " + inputMAC[j] + " In - " + dhcpServerAddress);
						if ((selectedList != null) && (selectedList.size() > 0) && selectedList.stream().anyMatch(inputMAC[j]::equalsIgnoreCase)) {
							modifiedMACs.add(inputMAC[j]);
						}
					}
					// Every rogue row linked to a requested MAC is reset, whether or not a filter
					// row existed for it.
					if (rogueDO != null) {
						Iterator itr = rogueDO.getRows("IPResources");
						while (itr.hasNext()) {
							Row ipResourcesRow = (Row) itr.next();
							filterCriteria = new Criteria(new Column("RogueResources", "RESOURCEID"), ipResourcesRow.get("RESOURCEID"), 0);
							Row rogueResourcesRow = rogueDO.getRow("RogueResources", filterCriteria);
							logger.log(Level.INFO, "DHCPActions::removeFilterData:: rogueResourcesRow - " + rogueResourcesRow);
							if (rogueResourcesRow != null) {
								rogueResourcesRow.set("ROGUETYPE", new Integer(1));
								rogueDO.updateRow(rogueResourcesRow);
							}
						}
					}
				}
				logger.log(Level.INFO, "DHCPActions::removeFilterData:: dataObject::::" + dataObj);
				if (dataObj != null) {
					// The deletes, and then the rogue changes, are only persisted here.
					DataAccess.update(dataObj);
				}
				if (rogueDO != null) {
					logger.log(Level.INFO, "DHCPActions::removeFilterData:: rogue status change called::::");
					DataAccess.update(rogueDO);
				}
				if (modifiedMACs.size() > 0) {
					logger.log(Level.INFO, "DHCPActions::removeFilterData:: Audit called::::");
					Audit audit = new Audit();
					audit.addAuditData("IP_ADDRESS_MANAGER", 3, dhcpServerAddress, "MAC addresses -" + modifiedMACs.toString() + "has been deleted", "opu.audit.DHCP_FILTER_DELETED", modifiedMACs.toString(), WebClientUtilities.getLoggedInUserName());
				}
			}
		} catch (DataAccessException ex) {
			logger.log(Level.WARNING, "DHCPActions removeFilterData():: Exception while accessing data.", ex);
			ex.printStackTrace();
		} catch (Exception ex) {
			logger.log(Level.WARNING, "DHCPActions removeFilterData():: Exception while reading results.", ex);
			ex.printStackTrace();
		}
	}

	/**
	 * The file whose integrity is checked; its path is built from
	 * FileConstants.CONF_APPLICATION_DIR, separately from the SCRIPTPATH used as the working
	 * directory.
	 */
	private File getDHCPMacFilterScriptFile() {
		return new File(FileConstants.CONF_APPLICATION_DIR + "scripts" + File.separator + "DHCPScripts.ps1");
	}

	/**
	 * Reports whether the script file may have changed. The checksum is computed only on the first
	 * call, and a mismatch is cached and reported on every later call. After a match, each call
	 * compares the file's current timestamp with the one recorded then, so touching the file later
	 * makes this return true.
	 */
	public boolean isDHCPFilterScriptFileModified() throws IOException {
		if (checkSumModified == null) {
			if (hasCheckSumChanged()) {
				return true;
			}
		} else if (checkSumModified) {
			return true;
		}

		File dhcpFilterScriptFile = getDHCPMacFilterScriptFile();
		return lastModified != dhcpFilterScriptFile.lastModified();
	}

	/**
	 * Hashes the script file with MD5 and compares the hex digest with the key that
	 * ITOMSecurityUtil returns for ddi and macfilter. A match records the timestamp, and the
	 * outcome is cached in checkSumModified so later calls of isDHCPFilterScriptFileModified skip
	 * the hash.
	 */
	public boolean hasCheckSumChanged() throws IOException {
		boolean modified = true;
		File dhcpFilterScriptFile = getDHCPMacFilterScriptFile();
		String md5Val = getFileChecksum(dhcpFilterScriptFile);
		String loggedOnUserKey = ITOMSecurityUtil.getInstance().getExternalAuthKey("ddi", "macfilter");
		if (loggedOnUserKey.equals(md5Val)) {
			lastModified = dhcpFilterScriptFile.lastModified();
			modified = false;
		}
		checkSumModified = modified;
		return modified;
	}

	/**
	 * Returns the lower-case hex MD5 of the whole file. A missing or unreadable file throws
	 * IOException to the caller, which executeScriptLocally and retriveDHCPMACFilters turn into an
	 * unknown-error result.
	 */
	private String getFileChecksum(File file) throws IOException {
		InputStream is = null;
		String md5Str = "";
		try {
			is = new FileInputStream(file);
			md5Str = DigestUtils.md5Hex(is);
		} finally {
			try {
				if (is != null) {
					// The stream is closed on both paths, and a close failure is only printed, so
					// it cannot replace the digest or its exception.
					is.close();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return md5Str;
	}
}
