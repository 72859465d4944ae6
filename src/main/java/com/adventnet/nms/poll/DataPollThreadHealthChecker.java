/*
 * Runs an endless loop that raises an alarm when the datapoll scheduler appears stuck. Each cycle
 * sleeps for pnsBlockedTimeInMS. It treats the scheduler as blocked when its last query and its
 * oldest active polled data are both older than that span and the database still counts active
 * polled data. On detection it starts a thread dump and, if alerting is enabled, raises a critical
 * event, sends mail and shows a banner. triggeredActions and needToGenClearAlert stop these from
 * repeating until a healthy cycle clears the event and banner.
 */
package com.adventnet.nms.poll;

import com.adventnet.management.scheduler.Scheduler;
import com.adventnet.me.opmanager.server.DataCollLogger;
import com.adventnet.me.opmanager.server.MonitoringLogger;
import com.adventnet.me.opmanager.server.api.APIUtil;
import com.adventnet.me.opmanager.server.hostresource.WMIUtil;
import com.adventnet.me.opmanager.server.util.OpManagerDBUtil;
import com.adventnet.me.opmanager.server.util.OpManagerServerUtil;
import com.adventnet.me.opmanager.server.util.OpManagerUtil;
import com.adventnet.me.opmanager.watchdog.dc.FailedPDCacheHandler;
import com.adventnet.nms.alertdb.Alert;
import com.adventnet.nms.alertdb.AlertAPI;
import com.adventnet.nms.eventdb.SendEmail;
import com.adventnet.nms.util.NmsUtil;
import com.calvodex.opmanager.server.diagnostics.GenerateThreadDump;
import com.calvodex.opmanager.server.info.OpManagerInfoFetcher;
import com.me.opmanager.extranet.remote.communication.fw.NOCServerCommAPI;
import com.me.opmanager.extranet.utils.server.NmsWrapperUtil;
import com.me.opmanager.itomee.OpmeeHandler;

import java.util.Date;
import java.util.Map;
import java.util.Properties;

import org.json.JSONObject;

class DataPollThreadHealthChecker implements Runnable {

	long pnsBlockedTimeInMS = 20*60*1000l; //default is 20mins - overridden from config
	boolean alertingEnabled = true; //default is true - overridden from config
	boolean needToGenClearAlert = false; //false - alert has not been generated
	String bannerKey = "OpManagerPNSSchedling";

	DataPollThreadHealthChecker(){
		// Configured minutes are converted to milliseconds, so the default 20 gives 1,200,000 ms.
		// This value is both the sleep between checks and the age past which the scheduler counts
		// as blocked.
		this.pnsBlockedTimeInMS = FailedPDCacheHandler.getIntegerConfigValue("PNSWatchDog_BlockedTimeInMins", 20)*60*1000;
		this.alertingEnabled = FailedPDCacheHandler.getBooleanConfigValue("PNSWatchDog_EnableAlerting", true);
		MonitoringLogger.printLog(1, "PNS :: Trigger if thread is unresnponsive for more than "+this.pnsBlockedTimeInMS+" ms | Alert "+this.alertingEnabled);
	}

	/**
	 * Allows one thread dump and one alarm per blocked episode. It is reset only in the clear
	 * branch, which runs only when alerting is enabled and an alarm was raised.
	 */
	private boolean triggeredActions = false;
	public void run(){

		MonitoringLogger.printLog(1, "PNS :: Datapoll health checker running");
		// Clears any blocked event still open from an earlier run before the first check.
		this.checkAndClearTheAlert(NmsUtil.GetString("opm.datapoll.thread.unresponsive.rearm.startup"));
		while(true){
			try {
				// The sleep comes first, so the first check runs one full span after start; an
				// interrupted sleep is ignored.
				Thread.sleep(pnsBlockedTimeInMS);
			}
			catch (Exception e) {

			}
			// The name carries the time of the current cycle, so a thread dump shows when the
			// checker last woke.
			Thread.currentThread().setName("DataPollThreadHealthChecker :: "+new Date(System.currentTimeMillis()));

			try{
				boolean needToTriggerActions = false;
				Scheduler dataPollScheduler = Scheduler.getScheduler("datapoll");

				int activePDsCount = -1;
				if(dataPollScheduler != null && dataPollScheduler.isAlive()){
					long numPds = Collector.pollmgr.getCount();
					if(numPds <= 0){
						continue;
					}

					// With a 20-minute span and a check at 10:30, a last query at 10:05 and an
					// oldest active time of 10:02 both fall before 10:10, so the scheduler counts
					// as blocked. A last-query time of 0 means it has never queried and is never
					// judged blocked.
					if(((PollNameScheduler)dataPollScheduler).getLastQuriedTime() > 0 && //Check if the Scheduler has queried at least once
							(((PollNameScheduler)dataPollScheduler).getLastQuriedTime() < (System.currentTimeMillis() - this.pnsBlockedTimeInMS) && //check if the scheduler's last queried time is N mins old
									(((PollNameScheduler)dataPollScheduler).getActivePDsMinTime() < (System.currentTimeMillis() - this.pnsBlockedTimeInMS)))) { //check if the oldest active PD time is N mins old

						//Make sure there is atleast one active PD which has not been processed for the last pnsBlockedTimeInMS
						if(NmsUtil.isDBConnectionAlive) {
							// The database count confirms that active polled data exists; if the
							// connection is down, no alarm is raised this cycle.
							activePDsCount = OpManagerDBUtil.getInstance().getActivePDsCount();
							if(activePDsCount > 0){ 
								needToTriggerActions = true;
							}
						}
						else {
							MonitoringLogger.printLog(1, "PNS :: Unable to check active PDs count as DB Connection is not alive. Skipping alerting");
						}
					}
					else {
						// The first healthy cycle after an alarm clears the event, removes the
						// banner keyed by bannerKey and rearms the latch.
						if(alertingEnabled && needToGenClearAlert){
							this.checkAndClearTheAlert(NmsUtil.GetString("opm.datapoll.thread.unresponsive.rearm")); //clear the event

							OpManagerInfoFetcher.getInstance().removeInstantAlert(bannerKey);
							needToGenClearAlert = false;

							triggeredActions = false;
						}
					}

					if(!triggeredActions && needToTriggerActions){
						DataCollLogger.printLog(1, "PNS :: Datapoll thread health checker :: LastQueriedTime = "+((PollNameScheduler)dataPollScheduler).getLastQuriedTime()+" | Active PDs MinTime = "+((PollNameScheduler)dataPollScheduler).getActivePDsMinTime()+" | Active PD Count = "+activePDsCount);

						// The dump runs on its own thread so the checker is not held up while it
						// is taken.
						new Thread(() -> GenerateThreadDump.getInstance().generate(2, 30)).start();

						if(alertingEnabled){
							String message = NmsUtil.GetString("opm.datapoll.thread.unresponsive.message.alarm");
							String entity = "DatapollThreadBlocked";
							String source = "System";
							String displayName = "";

							if (NmsUtil.isProbe) {
								long probeId = NOCServerCommAPI.getInstance().getProbeID();
								entity += "_"+probeId;
								displayName = OpmeeHandler.getInstance().getProbeDisplayName(probeId);
							}
							OpManagerServerUtil.generateEvent(source, OpManagerUtil.getInstance().getCriticalSeverity(), entity, "OpManager", message, "Datapoll_thread_blocked", displayName);

							needToGenClearAlert = true;

							String productName = WMIUtil.getInstance().getProductDetails();
							String subject = productName + " : " + message;
							SendEmail se = new SendEmail();
							se.sendMail(message, null, null, null, subject, null, null, null);

							initiateBannerMessage();
						}
						triggeredActions = true;
					}
				}
			}
			catch(Exception ex){
				MonitoringLogger.printErr(1, "PNS :: DatapollThreadHealthChecker : Exception while checking datapoll thread health ", ex);
			}
		}
	}

	/**
	 * Raises a clear-severity event for each entity name, among those the blocked event may use,
	 * whose alert exists and is not already clear. On a probe it tries three names; elsewhere it
	 * tries only the plain name. If the alert API cannot be fetched, nothing is cleared.
	 */
	private void checkAndClearTheAlert(String message){
		AlertAPI api = null;
		try{
			api = (AlertAPI) NmsUtil.getAPI("AlertAPI");
		}catch(Exception ex){
			MonitoringLogger.printErr(1, "PNS :: Exception occured while getting AlertAPI", ex);
			return;
		}

		String entity1, entity2, entity3;
		String[] entities;
		if (NmsUtil.isProbe){
			entity1 = "DatapollThreadBlocked_"+NOCServerCommAPI.getInstance().getProbeID();
			entity2 = "DatapollThreadBlocked";
			String setupName = getSetupName();
			entity3 = setupName + "_DatapollThreadBlocked";
			entities = new String[]{entity1, entity2, entity3};
		}
		else {
			entities = new String[]{"DatapollThreadBlocked"};
		}

		for(String entity : entities){
			Alert alert = null;
			try{
				alert = api.checkOutIfAvailable(entity);
			}catch(Exception ex){
				MonitoringLogger.printErr(1, "PNS :: Exception occured while getting the Alert - "+entity, ex);
			}

			if (alert != null){
				try{
					// The alert is checked out only to read its severity, so it is unlocked before
					// any clearing.
					api.unlock(alert);
				}catch(Exception ex){
					MonitoringLogger.printErr(1, "PNS :: Exception occured while unlocking the alert - "+entity, ex);
				}

				if(alert.getSeverity() == NmsWrapperUtil.getSeverityInfo().getClear()){
					continue;
				}

				try{
					String source = "System";
					String displayName = "";
					if (NmsUtil.isProbe) {
						displayName = OpmeeHandler.getInstance().getProbeDisplayName(NOCServerCommAPI.getInstance().getProbeID());
					}

					OpManagerServerUtil.generateEvent(source, NmsWrapperUtil.getSeverityInfo().getClear(), entity, "OpManager", message, "Datapoll_thread_blocked", displayName);
				}
				catch(Exception ex){
					MonitoringLogger.printErr(1, "PNS :: Exception occured while clearing the alert - "+entity, ex);
				}

			}
		}
	}

	private void initiateBannerMessage(){
		try{
			String message = NmsUtil.GetString("opm.datapoll.thread.unresponsive.message.banner");

			Properties dataProps = new Properties();
			dataProps.put("showInstantNotification",message);
			JSONObject jsonObj = APIUtil.getInstance().propertiesToJSONObject(dataProps);
			// The banner is for administrators only and repeats every 3600 seconds. It is
			// registered under bannerKey so the recovery branch can remove it.
			Map notifProps = new Properties();
			notifProps.put("data", jsonObj.toString());
			notifProps.put("showAdminOnly", Boolean.TRUE);
			notifProps.put("notifyInterval", 1*60*60); //repeat for every 1 hour - 1hour * 60mins * 60secs
			OpManagerInfoFetcher.getInstance().addInstantAlert(bannerKey,notifProps);

			MonitoringLogger.printLog(1, "PNS :: Initiated banner message for PollNameScheduler scheduling problem");
		}catch(Exception ex){
			MonitoringLogger.printErr(1, "PNS :: Exception while initiating banner message for PollNameScheduler scheduling problem", ex);
		}
	}

	/**
	 * On a probe, returns the region id. On an MSP probe with a non-empty customer name it adds
	 * that name and a hyphen in front, so customer C and region R give "C-R". It returns an empty
	 * string when not on a probe.
	 */
	private String getSetupName() {
		String setupName="";

		if(NmsUtil.isProbe){ 
			String probeName = NOCServerCommAPI.getInstance().getRegionID();
			
			if(NmsUtil.isMSPProbe){
				String customerName = OpmeeHandler.getInstance().getCustomerName(String.valueOf(OpmeeHandler.getInstance().getCustomerIDVsProbeName(probeName)));
				if(!"".equals(customerName)) {
					setupName = customerName + "-";
				}
			}
			setupName += probeName;
			
		}
		return setupName;
	}
}
