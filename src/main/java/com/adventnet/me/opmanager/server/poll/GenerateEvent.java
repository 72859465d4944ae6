/*
 * Turns a polled threshold result into an alarm event. genInputEvent resolves the agent, category
 * and display name from topology and builds an entity from the poll id and instance. For non-clear
 * severities it may add top-process details to the message, and it rewrites FOS self-monitor
 * messages. It then fills InputEvent properties whose alarm code and event type are chosen by
 * substrings of the caller's category, and adds the event through EventAPI. The API handles are
 * static, fetched lazily on first use and shared by all instances; releaseResources clears them so
 * the next call fetches them again.
 */
package com.adventnet.me.opmanager.server.poll;

import com.adventnet.me.itom.framework.fos.ITOMFosUtil;
import com.adventnet.me.opmanager.server.audit.PollDataCollAudit;
import com.adventnet.me.opmanager.server.hostresource.HostResourceUtil;
import com.adventnet.me.opmanager.server.hostresource.Monitor;
import com.adventnet.me.opmanager.server.sm.SMConfiguration;
import com.adventnet.me.opmanager.server.util.CustomGraphInfoParser;
import com.adventnet.me.opmanager.server.util.OpManagerServerUtil;
import com.adventnet.me.opmanager.server.util.ProcessUtil;
import com.adventnet.me.opmanager.server.util.SuppressAlarmDBUtil;
import com.adventnet.me.opmanager.topodb.OpManagerObject;
import com.adventnet.me.opmanager.urlmonitor.UrlObject;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.nms.eventdb.EventAPI;
import com.adventnet.nms.eventdb.InputEvent;
import com.adventnet.nms.poll.PollToFaultIfc;
import com.adventnet.nms.poll.PolledData;
import com.adventnet.nms.poll.SnmpProtocolProvider;
import com.adventnet.nms.severity.SeverityInfo;
import com.adventnet.nms.topodb.ManagedObject;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;

import java.util.Properties;

/**
 * This class is responsible for generating Alarms
 */
public class GenerateEvent implements PollToFaultIfc {
	/**
	 * Shared by all instances; null until first fetched and again after releaseResources.
	 */
	private static EventAPI eventapi = null;
	private static TopoAPI topoAPI = null;

	/**
	 * Blocks the caller until EventAPI is available, retrying once a second; through
	 * printTheMessage it logs on every 16th failed retry, so about every 16 seconds.
	 */
	private void getHandle() {
		eventapi = (EventAPI) NmsUtil.getAPI("EventAPI");
		int i = 0;
		while (eventapi == null) {
			try {
				Thread.currentThread();
				Thread.sleep(1000);
				eventapi = (EventAPI) NmsUtil.getAPI("EventAPI");
			} catch (InterruptedException ex) {
			}
			i = printTheMessage(i, "Problem in getting the handle of eventapi");
		}
	}

	/**
	 * A single attempt with no retry; if it yields null, the getByName call below throws, which is
	 * caught and logged, leaving displayName null and the category as passed in.
	 */
	public void getTopoAPIHandle() {
		topoAPI = (TopoAPI) NmsUtil.getAPI("TopoAPI");
	}

	public void genInputEvent(int sev, String msg, String agent, String oid, String category, String instance) {
	}

	/*
	 * pd --> polleddata object
	 * 
	 * category --> object type.
	 */
	public void genInputEvent(int sev, String msg, String category, PolledData pd) {
		String agent = pd.getAgent();
		// URL and VIWebService polls, and VIWMI polls whose agent differs (ignoring case) from the
		// parent, raise the alarm against the parent object.
		if ((pd.getProtocol().equals("VIWMI") && !pd.getAgent().equalsIgnoreCase(pd.getParentObj())) || (pd.getProtocol().equals("URL")) || (pd.getProtocol().equals("VIWebService"))) {
			agent = pd.getParentObj();
		}
		long id = pd.getId();
		String instance = pd.getInstance();
		String severity = "";
		String displayName = null;
		// Keeps the caller's category, because category may be replaced from topology below, while
		// the alarm-code branches test the original.
		String incomingCategory = category;
		System.out.println("incoming category:" + incomingCategory);
		if (eventapi == null) {
			this.getHandle();
		}

		// Severities that SeverityInfo does not know produce no event at all.
		if (SeverityInfo.getInstance().contains(sev)) {
			severity = SeverityInfo.getInstance().getName(sev);
			if (severity == null) {
				severity = "All";
			}

			if (topoAPI == null) {
				this.getTopoAPIHandle();
			}
			try {
				// Self-monitoring policies skip the topology lookup, so the agent and category
				// stay as passed, with displayName "System".
				if (pd.getPolicyName().equals("SelfMonitoring") || "FOSSelfMonitor".equals(pd.getPolicyName())) {
					displayName = "System";
				} else {
					ManagedObject obj = topoAPI.getByName(agent);
					displayName = obj.getDisplayName();
					// A URL object with a parent takes its category and agent from the parent
					// device; one without a parent gets category "URL" and its own name as agent.
					if (obj instanceof UrlObject) {
						if (obj.getParentKey() != null) {
							OpManagerObject urlParentObj = null;
							try {
								urlParentObj = (OpManagerObject) topoAPI.getByName(obj.getParentKey());
								category = urlParentObj.getCategory();
								agent = urlParentObj.getName();

								// The URL object's own status is updated only when sev is below
								// its current status or sev is the clear value.
								if ((sev >= obj.getStatus()) && (sev != SeverityInfo.getInstance().getClear())) {
									// status is only updated when it rises or clears
								} else if (!topoAPI.updateStatus(obj.getName(), sev)) {
									System.err.println("Unable to update the status for the objecy " + obj.getName());
								}
							} catch (Exception exp) {
								exp.printStackTrace();
							}

						} else {
							category = "URL";
							agent = obj.getName();
						}
					} else {
						category = ((OpManagerObject) obj).getCategory();
					}
				}
			} catch (Exception e) {
				OpManagerServerUtil.printLog("PERFORMANCE", 1, "Error while getting the topoAPI handle");
			}
			// Example: id 1201 with instance "C:" gives "1201_C:"; a null, "-1" or empty instance
			// gives "1201".
			String entity = id + "";
			if ((instance != null) && !instance.equals("-1") && !instance.equals("")) {
				entity = entity + "_" + instance;
			}

			String diagnosticName = null;
			// Non-SNMP, non-clear polls get top processes added only when a diagnostic name is
			// configured for the poll name and protocol; the count label defaults to 3 unless a
			// CPU or memory count overrides it.
			if (!pd.getProtocol().equals("SNMP")) {
				if (sev != SeverityInfo.getInstance().getClear()) {
					if ((diagnosticName = CustomGraphInfoParser.getInstance().getDiagnosticName(pd.getName(), pd.getProtocol())) != null) {
						try {
							NmsLogMgr.MONITORS.log("Diagnostic Name when generating Alarm Msg: " + diagnosticName, 4);
							String procMsg = "";
							int topProcessCount = 3;
							long reqTime = System.currentTimeMillis();

							if (pd.getName().equalsIgnoreCase("WMI-CPUUtilization")) {
								procMsg = Monitor.getInstance().getTop3ProcessForCPU(agent);
								topProcessCount = HostResourceUtil.getInstance().getTopCPUProcessCount();
							}
							else if (pd.getName().equals("WMI-MemoryUtilization") && pd.getParentObj().equalsIgnoreCase(pd.getReportingServer())) {
								procMsg = Monitor.getInstance().getTop3ProcessForMemory(agent);
								topProcessCount = HostResourceUtil.getInstance().getTopMemoryProcessCount();
							} else {
								procMsg = ProcessUtil.getInstance().getTopThreeProcesses(agent, diagnosticName);
								if (diagnosticName.contains("CPU")) {
									topProcessCount = HostResourceUtil.getInstance().getTopCPUProcessCount();
								} else if (diagnosticName.contains("Memory")) {
									topProcessCount = HostResourceUtil.getInstance().getTopMemoryProcessCount();
								}
							}
							NmsLogMgr.MONITORS.log("Process Message in Alarm: " + procMsg, 4);
							PollDataCollAudit.getInstance().debugLog(pd.getProtocol(), " Time to Fetch Data(millis) for Poll ID " + pd.getId() + " = " + (System.currentTimeMillis() - reqTime));
							if (procMsg != null && !procMsg.equals("")) {
								// Example: msg "CPU high" with count 3 becomes "CPU high: Top 3
								// Processes:-" followed by the process text.
								msg = msg + ": Top " + topProcessCount + " Processes:-" + procMsg;
							}
						} catch (Exception en) {
							en.printStackTrace();
						}
					}
				}
			}
			// Updating the Top 3 Process for SNMP Polling.
			if (pd.getProtocol().equals("SNMP") && sev != SeverityInfo.getInstance().getClear() && 
					(pd.getName().equalsIgnoreCase("Win-MemoryUtilization") || pd.getName().equalsIgnoreCase("Lin-MemoryUtilization"))) {
				// For SNMP memory polls, runs only when the parameter is exactly "true"; it reads
				// the cached per-agent text, and the label stays fixed at 3.
				if(NmsUtil.getParameter("ENABLE_TOP_PROCESS_SNMP")!=null && "true".equals(NmsUtil.getParameter("ENABLE_TOP_PROCESS_SNMP"))) {
					try {
						String procMsg = "";
						int topProcessCount = 3;
						long reqTime = System.currentTimeMillis();
						procMsg = (String) SnmpProtocolProvider.top3MemProcesses.get(agent);
						NmsLogMgr.MONITORS.log("Process Message in Alarm for SNMP: " + procMsg, 4);
						PollDataCollAudit.getInstance().debugLog(pd.getProtocol(), " Time to Fetch Data(millis) for Poll ID " + pd.getId() + " = " + (System.currentTimeMillis() - reqTime));
						if (procMsg != null && !"".equals(procMsg.trim())) {
							msg = msg + ": Top " + topProcessCount + " Processes:-" + procMsg;
						}
					} catch (Exception en) {
						en.printStackTrace();
					}
				}
			}
			// FOS self-monitor messages are replaced entirely by the clear or alert text for the
			// poll name.
			if (incomingCategory.indexOf("FOSSelfMonitor") != -1) {
				ITOMFosUtil itomFosUtil = ITOMFosUtil.getInstance();
				if (sev == SeverityInfo.getInstance().getClear()) {
					msg = itomFosUtil.getFOSSMClearMessage(pd.getName(), msg);
				} else {
					msg = itomFosUtil.getFOSSMAlertMessage(pd.getName(), msg);
				}
			}
			
			if ("SelfMonitoring".equals(pd.getPolicyName()) && "SystemCpuUtilization".equals(pd.getName())) {
				msg = msg + ". Top 3 Processes:-" + SMConfiguration.getTopProcessesForAlert("CPU", 3);
				OpManagerLogger.DAIO_ERR.log("GenerateEvent ::  SelfMonitoring : " + msg, 3);
			}			
			// The same agent value fills both trailing arguments.
			InputEvent inp = new InputEvent(category, msg, severity, entity, agent, agent);

			// Clear events: the first matching category substring wins, so the branch order
			// matters; "stat" polls use the instance in the code instead of the poll name. The
			// event type defaults to "Threshold Up".
			if (sev == SeverityInfo.getInstance().getClear()) {
				Properties alarmCodeProp = new Properties();
				String eventType = "Threshold Up";
				if (incomingCategory.indexOf("AD_Threshold") != -1) {
					alarmCodeProp.put("ALARMCODE", "AD_THRESHOLD_UP_" + pd.getName());
				} else if (incomingCategory.indexOf("Exchange") != -1) {
					alarmCodeProp.put("ALARMCODE", "EXCHANGE_THRESHOLD_UP_" + pd.getName());
				} else if (incomingCategory.indexOf("MSSQL") != -1) {
					alarmCodeProp.put("ALARMCODE", "MSSQL_THRESHOLD_UP_" + pd.getName());
				} else if (incomingCategory.indexOf("ML_") != -1) {
					if (pd.getName().equals("stat")) {
						alarmCodeProp.put("ALARMCODE", "ML_THRESHOLD-UP_" + instance);
					} else {
						alarmCodeProp.put("ALARMCODE", "ML_THRESHOLD-UP_" + pd.getName());
					}
				} else if (incomingCategory.indexOf("DataCollection") != -1) {
					alarmCodeProp.put("ALARMCODE", "DATACOLL_UP_" + pd.getId());
					eventType = "DataCollection Up";
				} else if (incomingCategory.indexOf("SCRIPT_THRESHOLD") != -1) {
					alarmCodeProp.put("ALARMCODE", "SCRIPT_THRESHOLD_UP_" + pd.getId());
					eventType = "Script Up";
				} else if (incomingCategory.indexOf("SelfMonitoring") != -1){
					alarmCodeProp.put("ALARMCODE", "SM_THRESHOLD_CLEAR_" + pd.getName());
					// Example: id 7, empty instance, poll name "CPU" gives entity "7_CPU"; with
					// instance "0" it gives "7_0".
					alarmCodeProp.put("entity", pd.getId()+"_"+(!pd.getInstance().equals("") ? pd.getInstance() : pd.getName()));
					eventType = "SelfMonitoring Alarm";
				} else if (incomingCategory.indexOf("FOSSelfMonitor") != -1){
					alarmCodeProp.put("ALARMCODE", "FOS_SM_THRESHOLD_CLEAR_" + pd.getName());
					alarmCodeProp.put("entity", pd.getId()+"_"+(!pd.getInstance().equals("") ? pd.getInstance() : pd.getName()));
					eventType = "FOS SelfMonitor Alarm";
				} else {
					if(pd.getName().equals("stat")){
						alarmCodeProp.put("ALARMCODE", "THRESHOLD-UP_" + instance);
					}
					else{
						alarmCodeProp.put("ALARMCODE", "THRESHOLD-UP_" + pd.getName());
					}	
				}
				if (displayName != null) {
					alarmCodeProp.put("displayName", displayName);
				}
				alarmCodeProp.put("EVENTTYPE", eventType);
				if (instance != null) {
					alarmCodeProp.put("instance", instance);
				}
				alarmCodeProp.put("pollid", Long.toString(pd.getId()));
				inp.setProperties(alarmCodeProp);
			} else {
				// Non-clear events also carry monitorTypeID, PERFORMANCE_MONITOR by default and
				// overridden for AD, Exchange, MSSQL and script categories, plus monitorID set to
				// the poll id.
				Properties alarmCodeProp = new Properties();
				String eventType = "Threshold Down";
				alarmCodeProp.put("monitorTypeID", SuppressAlarmDBUtil.PERFORMANCE_MONITOR + "");
				if (incomingCategory.indexOf("AD_Threshold") != -1) {
					alarmCodeProp.put("ALARMCODE", "AD_THRESHOLD_DOWN_" + pd.getName());
					alarmCodeProp.put("monitorTypeID", SuppressAlarmDBUtil.AD_MONITOR + "");
				} else if (incomingCategory.indexOf("Exchange") != -1) {
					alarmCodeProp.put("ALARMCODE", "EXCHANGE_THRESHOLD_DOWN_" + pd.getName());
					alarmCodeProp.put("monitorTypeID", SuppressAlarmDBUtil.EXCHANGE_MONITOR + "");
				} else if (incomingCategory.indexOf("MSSQL") != -1) {
					alarmCodeProp.put("ALARMCODE", "MSSQL_THRESHOLD_DOWN_" + pd.getName());
					alarmCodeProp.put("monitorTypeID", SuppressAlarmDBUtil.MSSQL_MONITOR + "");
				} else if (incomingCategory.indexOf("ML_") != -1) {
					if (pd.getName().equals("stat")) {
						alarmCodeProp.put("ALARMCODE", "ML_THRESHOLD-DOWN_" + instance);
					} else {
						alarmCodeProp.put("ALARMCODE", "ML_THRESHOLD-DOWN_" + pd.getName());
					}
				} else if (incomingCategory.indexOf("DataCollection") != -1) {
					alarmCodeProp.put("ALARMCODE", "DATACOLL_DOWN_" + pd.getId());
					eventType = "DataCollection Down";
				} else if (incomingCategory.indexOf("SCRIPT_THRESHOLD") != -1) {
					alarmCodeProp.put("monitorTypeID", SuppressAlarmDBUtil.SCRIPT_MONITOR + "");
					alarmCodeProp.put("ALARMCODE", "SCRIPT_THRESHOLD_DOWN_" + pd.getId());
					eventType = "Script Down";
				} else if (incomingCategory.indexOf("SelfMonitoring") != -1){
					alarmCodeProp.put("ALARMCODE", "SM_THRESHOLD_DOWN_" + pd.getName());
					alarmCodeProp.put("entity", pd.getId()+"_"+(!pd.getInstance().equals("") ? pd.getInstance() : pd.getName()));
					eventType = "SelfMonitoring Alarm";
				} else if (incomingCategory.indexOf("FOSSelfMonitor") != -1){
					alarmCodeProp.put("ALARMCODE", "FOS_SM_THRESHOLD_DOWN_" + pd.getName());
					// As in the clear branch, the FOS entity uses the instance, or the poll name
					// when the instance is empty.
					alarmCodeProp.put("entity", pd.getId()+"_"+(!pd.getInstance().equals("") ? pd.getInstance() : pd.getName()));
					eventType = "FOS SelfMonitor Alarm";
				} else {
					if(pd.getName().equals("stat")){
						alarmCodeProp.put("ALARMCODE", "THRESHOLD-DOWN_" + instance);
					}
					else{
						alarmCodeProp.put("ALARMCODE", "THRESHOLD-DOWN_" + pd.getName());
					}	
					alarmCodeProp.put("monitorTypeID", SuppressAlarmDBUtil.PERFORMANCE_MONITOR + "");
				}
				alarmCodeProp.put("monitorID", id + "");
				if (displayName != null) {
					alarmCodeProp.put("displayName", displayName);
				}
				alarmCodeProp.put("EVENTTYPE", eventType);
				alarmCodeProp.put("pollid", Long.toString(pd.getId()));
				if (instance != null) {
					alarmCodeProp.put("instance", instance);
				}
				inp.setProperties(alarmCodeProp);
			}
			try {
				// A failure here is printed and logged but not rethrown, so the caller cannot tell
				// that no event was added.
				eventapi.addEvent(inp);
			} catch (Exception e) {
				e.printStackTrace();
				NmsLogMgr.POLLUSER.log("Unable to add a event in the category " + category, 3);
			}
		}
	}

	/**
	 * Counts calls and logs once the count passes 15, then resets to 0; callers must pass back the
	 * returned value for the count to advance.
	 */
	private int printTheMessage(int count, String message) {
		if (++count > 15) {
			count = 0;
			NmsLogMgr.POLLUSER.log(message, 2);
		}
		return count;
	}
	
	/**
	 * Clears the shared handles for every instance; the next genInputEvent fetches them again.
	 */
	public static void releaseResources() {
		topoAPI = null;
		eventapi = null;
	}
}
