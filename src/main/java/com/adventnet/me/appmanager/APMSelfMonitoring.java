/*
 * Watches the local Application Manager web endpoint on a single-thread scheduler and tries to
 * restart it when it cannot be reached. getInstance builds one shared instance, and its
 * constructor schedules the first run. Each run polls the URL, pushes the result to every
 * connected push-notification session and reschedules itself, but only while the plugin is
 * installed and the APMMonitor configuration is enabled. Restarts are counted in the instance and
 * capped by the configured restart count; past the cap, a refused connection raises a critical
 * alert instead. The next poll time is also recorded in system settings.
 */
package com.adventnet.me.appmanager;

import com.adventnet.management.scheduler.Scheduler;
import com.adventnet.me.opmanager.server.SystemPerformanceDetails;
import com.adventnet.me.opmanager.server.api.APIUtil;
import com.adventnet.me.opmanager.server.sm.SMConfiguration;
import com.adventnet.me.opmanager.server.util.OpManagerServerUtil;
import com.calvodex.server.pns.PNSProvider;
import com.me.opmanager.extranet.utils.server.NmsWrapperUtil;

import java.io.File;
import java.io.IOException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Properties;

import org.json.JSONObject;

public class APMSelfMonitoring implements Runnable  {
    /**
     * Singleton held for the life of the JVM and created lazily in getInstance.
     */
    private static APMSelfMonitoring apmSchd = null;
    Scheduler scheduler = null;
    /**
     * Restarts triggered by this instance; it is only ever incremented, so once it reaches the
     * configured limit this instance makes no more restarts.
     */
    private int restartedCount = 0;

            
    /**
     * Scheduling happens in the constructor, so each new instance schedules its own first run when
     * monitoring is enabled.
     */
    public APMSelfMonitoring() {
        initialize();
    }

    public static synchronized APMSelfMonitoring getInstance() {
        if (apmSchd == null) {
            apmSchd = new APMSelfMonitoring();
        }
        return apmSchd;
    }

    public void initialize() {
        try {
            String threadName = "apm_reachability_scheduler_thread";
            // An existing scheduler with this thread name is reused; a one-thread scheduler is
            // created and started only when none exists and monitoring is on.
            scheduler = Scheduler.getScheduler(threadName);
            if (AppManagerAuthUtil.isAppManagerInstalled() && SystemPerformanceDetails.getInstance().getConfiguration("APMMonitor").isEnabled()) {
                if (scheduler == null) {
                    scheduler = Scheduler.createScheduler(threadName, 1);
                    scheduler.start();
                }
    
                long nextPollTime = getNextPollTime();
                // The task gets an absolute time in milliseconds; if the interval is negative or
                // reading the configuration fails, -1 is passed.
                scheduler.scheduleTask(this, nextPollTime);
                APMPluginLogger.critical("APMSelfMonitoring :: initialized successfully");
            }
        } catch (Exception e) {
            APMPluginLogger.error(1,"APMSelfMonitoring : exception in initializing the apm reachability scheduler : ", e); 
        }
    }

    /*poll the Application Manager URL and schedule the next poll */
    @Override
    public void run() {
        try {
            APMPluginLogger.critical("APMSelfMonitoring :: Thread started");
            if (AppManagerAuthUtil.isAppManagerInstalled() && SystemPerformanceDetails.getInstance().getConfiguration("APMMonitor").isEnabled()) {
                // The next time is computed before the check, so time spent in the check, up to
                // two 15 s timeouts or a restart, counts toward the interval instead of adding to
                // it.
                long nextPollTime = getNextPollTime();
                checkAPMReachability();
                // When the plugin is gone or monitoring is disabled, nothing is rescheduled and
                // the polling chain stops.
                scheduler.scheduleTask(this, nextPollTime);
            }
            APMPluginLogger.critical("APMSelfMonitoring :: ended");
        } catch (Exception ex) {
            APMPluginLogger.error(1,"APMSelfMonitoring :: Exception while starting APMSelfMonitoring", ex);
        }
    }

    private void checkAPMReachability() throws IOException {
        try {
            String urlStr=AppManagerAuthUtil.getURL("","localhost");
            Properties returnProps = new Properties();
            HttpURLConnection con = null;
            try {
                URL url=new URL(urlStr);
                con=AppManagerUtil.getInstance().getConnection(url);
                con.setRequestMethod("GET"); 
                con.setReadTimeout(15000);
                con.setConnectTimeout(15000);
                con.setUseCaches(false);
                con.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
                // Only status 200 counts as reachable and clears the alert; any other code leaves
                // returnProps empty, and an empty status object is still pushed.
                int respCode=con.getResponseCode();
                if(respCode==200){
                    returnProps.put("responseCode",200);
                    returnProps.put("success", "APM is reachable");
                    AppManagerUtil.getInstance().updateAlert(NmsWrapperUtil.getSeverityInfo().getClear());
                }
	    } catch (ConnectException ce) {
                long restartCount = SystemPerformanceDetails.getInstance().getConfiguration("APMMonitor").getAPMRestartCount();
                if(restartedCount < restartCount){
                    AppManagerProcess apmProcess = new AppManagerProcess();
    		    File amLock=new File(CommonUtil.APM_HOME + CommonUtil.FS + "working" + CommonUtil.FS + "am.lock");
    		    // When am.lock exists under the working directory, the running instance is shut
    		    // down first; a shutdown failure is logged and callMain still starts it again.
    		    if(amLock.exists()){
    			try{
    		            APMPluginLogger.critical("APMSelfMonitoring : Going to invoke ShutDown APM method by calling apmprocess...");
    		            apmProcess.shutDown(30);
    			}catch(Exception ex){
    			    APMPluginLogger.error(1,"APMSelfMonitoring : Exception occurred in shutting down the APM  : ", ex);
    			}
    		    }
                    apmProcess.callMain(null);
                    restartedCount++;
                    returnProps.put("APMStatus", "Reconnecting");
                }else{
                    returnProps.put("errormsg", "APM is not reachable");
                    returnProps.put("APMStatus", "Error");
                    AppManagerUtil.getInstance().updateAlert(NmsWrapperUtil.getSeverityInfo().getValue("Critical"));
                    APMPluginLogger.critical("APMSelfMonitoring : RestartCount has reached its limit : "+restartedCount);
                }
                APMPluginLogger.error(1, "APMSelfMonitoring : connection exception occurred in connecting to the APM's URL  : "+urlStr, ce);
            } catch (Exception e) {
                returnProps.put("errormsg", "APM is not reachable");
                returnProps.put("APMStatus", "Error");
                APMPluginLogger.error(1, "APMSelfMonitoring : exception occurred in connecting to the APM's URL : "+urlStr, e);
            } finally {
                if (con != null) {
                    con.disconnect();
                }
            }
            // The status properties are wrapped under showAPMRunningStatus and broadcast to every
            // connected session, whatever the outcome.
            JSONObject dataObj = APIUtil.getInstance().propertiesToJSONObject(returnProps);
            JSONObject notifObj = new JSONObject();
            notifObj.put("showAPMRunningStatus", dataObj);
            PNSProvider.sendToAllConnectedSessions(notifObj.toString());
        } catch (Exception e) {
            APMPluginLogger.error(1, "APMSelfMonitoring : checkAPMReachability : error in getting the response : ", e);
        }
    }

    /*get Next polling time for the Scheduler based on configured polling interval*/
    private long getNextPollTime() {
        // Stays -1 when the interval is negative or reading the configuration throws.
        long nextPollTime = -1;
        try {
            long lastScheduledtime = 0L;
            SMConfiguration smDetails = SystemPerformanceDetails.getInstance().getConfiguration("APMMonitor");
            long pollTime = smDetails.getAPMPollInterval();
            if (pollTime >= 0 ) {
                nextPollTime = System.currentTimeMillis() + pollTime;
            }
            // The setting holds epoch milliseconds as a string; missing or empty means no earlier
            // schedule.
            String lastScheduledStr = (String)OpManagerServerUtil.systemSettingsProps.getOrDefault("APM_SELF_MONITOR_LAST_SCHEDULE_TIME", "");
            if ( lastScheduledStr != null && !"".equals(lastScheduledStr)) {
                lastScheduledtime = Long.parseLong(lastScheduledStr);
            }
            // On first use the value is added; later it is overwritten only once the stored time
            // has passed, so a stored future time is left alone. Example: a stored time one second
            // in the past is replaced by now plus the interval.
            if ( lastScheduledtime == 0L ) {
                OpManagerServerUtil.addToSystemSettings("APM_SELF_MONITOR_LAST_SCHEDULE_TIME", nextPollTime+"");
            } else if ( lastScheduledtime < System.currentTimeMillis() ) { 
                Properties dbProps = new Properties();
                dbProps.put("APM_SELF_MONITOR_LAST_SCHEDULE_TIME", nextPollTime+"");
                (new OpManagerServerUtil()).updateSystemSettings(dbProps, false);
            }
        } catch (Exception e ) {
            APMPluginLogger.error(1, "APMSelfMonitoring : getNextPollTime : Exception occured : ", e);
        }
        APMPluginLogger.critical("APMSelfMonitoring :  getNextPollTime : nextPollTime : "+nextPollTime);
        return nextPollTime;
    }
}
