/*
 * Builds and runs named poll schedulers that turn due polled-data entries into runnable tasks and
 * route each one to a per-protocol thread pool. createScheduler either reuses the scheduler
 * already registered under a name or makes a new one. It sizes the new scheduler's threads from
 * configuration, loads the runnable class, and lazily creates static fixed-size pools for each
 * protocol key found in the thread configuration, setting the matching PollMgr flags. getTheWork,
 * the override through which the Scheduler base obtains work, fetches batches from comifc and
 * either routes them inline or, when more than one dispatch thread is configured, pushes them onto
 * a bounded queue drained by dispatch workers calling dispatchTask. An hourly timer logs queue
 * sizes and raises or clears poll-drop alerts for URL, CLI and SCRIPT. Shutdown is
 * stopProtocolBasedThread followed by cleanUp.
 */
package com.adventnet.nms.poll;

import com.adventnet.management.scheduler.Scheduler;
import com.adventnet.me.opmanager.server.DataCollLogger;
import com.adventnet.me.opmanager.server.MonitoringLogger;
import com.adventnet.me.opmanager.server.audit.DataCollectionAudit;
import com.adventnet.me.opmanager.server.hostresource.WMIUtil;
import com.adventnet.me.opmanager.server.util.OPMLitePDUpdate;
import com.adventnet.me.opmanager.server.util.OpManagerServerUtil;
import com.adventnet.me.opmanager.server.util.OpmCommonUtil;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.me.opmanager.watchdog.dc.FailedPDCacheHandler;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;
import com.calvodex.opmanager.server.util.SnmpLogger;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * This class takes care of creating Polls based on a name input
 */

class PollNameScheduler extends Scheduler  {

    /**
     * Source of polled data for getTheWork and adjustForTimeReversion (count, minimum time,
     * scheduled batches, time shift); createScheduler does not set it, so it must be assigned
     * before the first getTheWork call.
     */
    CommonMgrInterface comifc;
    /**
     * className is the runnable class name given to createScheduler; classInstance is loaded from
     * it once and one new instance is made per dispatched batch entry.
     */
    private String className="";
    private Class classInstance;
    /**
     * min is the earliest schedule time the next query starts from; lastQuriedTime is the clock
     * value taken just before the last fetch and is used to space fetches by queryInterval.
     */
    private long min=0,lastQuriedTime=0;
    /**
     * Current fetched batch; each element is a Vector whose first element is the PolledData that
     * decides protocol and due time. Entries are consumed from the head.
     */
    private Vector times=new Vector();
    /**
     * Static, so it counts updateMinIFRequired calls across every instance, and getNumTasks
     * reports that shared total.
     */
    static int totalNumTasks=0;
    /**
     * Default gap between fetches in milliseconds; createScheduler overwrites it with
     * RunPoll.DATA_COLLECTION_QUERY_INTERVAL.
     */
    private long queryInterval=1500L;
    /**
     * Runnables placed here are handed out first by getTheWork, in insertion order, before any new
     * fetch.
     */
    Vector storeDataVector=new Vector();
    /**
     * Pools are static and shared by every PollNameScheduler instance; createScheduler creates one
     * only when its key is in the configuration and the pool is null or shut down, so later calls
     * reuse running pools.
     */
    private static ThreadPoolExecutor urlPollExecuter=null;
    private static ThreadPoolExecutor cliPollExecuter=null;
    private static ThreadPoolExecutor viWebservicePollExecuter = null;
    private static ThreadPoolExecutor viwmiPollExecutor = null;
    private static ThreadPoolExecutor smPollExecutor = null;
    private static ThreadPoolExecutor wmiPollExecutor = null;
    private static ThreadPoolExecutor spollExecutor = null;
    private static ThreadPoolExecutor intfExecutor = null;
    private static ThreadPoolExecutor snmpPollExecutor = null;
    private static ThreadPoolExecutor scriptPollExecutor = null;
    private static ThreadPoolExecutor customMonitorPollExecutor = null;
    /**
     * Hosts the long-running dispatch workers; it is created only when dispatch_threads is greater
     * than 1.
     */
    private static ThreadPoolExecutor dispatchExecutor = null;

    /**
     * Polls submitted per protocol since the last hourly log; printPollQueueSize reads and zeroes
     * each with getAndSet(0). They stay null until initPollQueueLog runs.
     */
    private AtomicInteger urlPollsProcessed = null;
    private AtomicInteger cliPollsProcessed = null;
    private AtomicInteger viWebservicePollsProcessed = null;
    private AtomicInteger viwmiPollsProcessed = null;
    private AtomicInteger smPollsProcessed = null;
    private AtomicInteger wmiPollsProcessed = null;
    private AtomicInteger statusPollsProcessed = null;
    private AtomicInteger intfPollsProcessed = null;
    private AtomicInteger snmpPollsProcessed = null;
    private AtomicInteger scriptPollsProcessed = null;
    private AtomicInteger customMonitorPollsProcessed = null;

    /**
     * Fires printPollQueueSize hourly; created in initPollQueueLog.
     */
    Timer printPollQTimer = null;

    /**
     * Polls skipped because the queue was over its limit. Unlike the processed counters, these are
     * reset only when the queue falls back under its limit, so they keep growing across
     * consecutive hours over the limit.
     */
    private AtomicInteger cliDroppedPollsCount = null;
    private AtomicInteger urlDroppedPollsCount = null;
    private AtomicInteger scriptDroppedPollsCount = null;

    /**
     * Static switch between modes: 1 or less makes getTheWork route the head entry itself; above 1
     * makes it push the whole batch onto queue for the dispatch workers.
     */
    static int dispatchThreadCount = 1;
    // Maximum size of the bounded dispatch queue; tasks beyond it are dropped.
    private static final int MAX_DISPATCH_QUEUE_SIZE = 100000;
    /**
     * Holds batch entries (Vectors) for the dispatch workers; offer fails once it holds
     * MAX_DISPATCH_QUEUE_SIZE entries instead of blocking the scheduler.
     */
    final BlockingQueue<Object> queue = new LinkedBlockingQueue<>(MAX_DISPATCH_QUEUE_SIZE);

    /**
     * Return an instance of PollNameScheduler that describes a scheduler that has the name nam
     * @param nam The name of the scheduler instance needed
     * @param className name of the runnable class instantiated for each poll
     * @return the instance or null if one could not be created for eg. because of name conflict with a pre-existing non-PollName scheduler instance
     */

    static PollNameScheduler createScheduler(String nam,String className){
        // A null name yields null before any lookup or configuration reading.
        if(nam==null) {
            return null;
        }
        // A scheduler already registered under this name is returned as is when it is a
        // PollNameScheduler, so none of the setup below runs again; any other scheduler type under
        // that name causes a logged refusal and null.
        Scheduler sch=getScheduler(nam);
        if(sch!=null){
            if(sch instanceof PollNameScheduler) {
                return (PollNameScheduler)sch;
            } else {
                NmsLogMgr.POLLUSER.log(NmsUtil.GetString("Cannot instantiate scheduler.  Scheduler with the name  ")+nam+NmsUtil.GetString(" already exists"),3);
                return null;
            }
        }

        try {
            // When this parameter is "true", the calling thread sleeps two minutes before building
            // the scheduler; an interrupt during the sleep is printed and setup continues.
            if("true".equals(NmsUtil.getParameter("DELAY_POLL_SCHEDULER"))){

                OpManagerLogger.DAIO_ERR.log("PNS createScheduler >> Start delay for 2 minutes",3);
                Thread.sleep(120000);
                OpManagerLogger.DAIO_ERR.log("PNS createScheduler >> Delay for 2 minutes ended.",3);

            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        PollNameScheduler pnsch = null;
        // The lite edition's datapoll scheduler is built under the OPMLitePDUpdate name with its
        // own default thread count, and its runnable control count comes from a parameter. A
        // non-numeric value makes parseInt throw NumberFormatException out of createScheduler,
        // since this part is not inside a try.
        if(NmsUtil.isOPMLiteEdition && nam.equalsIgnoreCase("datapoll"))
        {
          int threadsSpecifiedInConf = getNoOfThreadsSpecified(OPMLitePDUpdate.lite_dataPoll);
          if(threadsSpecifiedInConf != -1){
              pnsch = new PollNameScheduler(OPMLitePDUpdate.lite_dataPoll, threadsSpecifiedInConf);
          } else {
              pnsch = new PollNameScheduler(OPMLitePDUpdate.lite_dataPoll, OPMLitePDUpdate.default_lite_dataPoll);
          }

          String count = NmsUtil.getParameter(OPMLitePDUpdate.runnable_count);

          if(count != null)
          {
            pnsch.setRunnableControlCount(Integer.parseInt(count));
          }
          else
          {
            pnsch.setRunnableControlCount(OPMLitePDUpdate.default_runnable_count);
          }
        }
        else
        {
          // getNoOfThreadsSpecified returns -1 when no count is configured, in which case the
          // single-argument constructor leaves sizing to the base Scheduler.
          int threadsSpecifiedInConf = getNoOfThreadsSpecified(nam);
          if(threadsSpecifiedInConf != -1){
              pnsch = new PollNameScheduler(nam,threadsSpecifiedInConf);
          } else {
              pnsch = new PollNameScheduler(nam);
          }
          pnsch.setRunnableControlCount(10);
        }
        pnsch.className=className;
        // A new instance has no class yet; if Class.forName fails, the exception is printed,
        // classInstance stays null, and each later newInstance call in getTheWork or dispatchTask
        // throws and is handled there.
        if(pnsch.classInstance == null){
            try{
                pnsch.classInstance=Class.forName(pnsch.className);
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
        pnsch.setWaitTime(5);
        pnsch.queryInterval=RunPoll.DATA_COLLECTION_QUERY_INTERVAL;
        boolean isProtocolBasedThread =false;
        try{
            OpManagerLogger.DAIO_ERR.log("PNS createScheduler- Initiating ThreadPoolExecutor",3);

            // Values are cast to Integer below, so every protocol entry in these properties must
            // be an Integer object, not a String; a wrong type throws ClassCastException into the
            // catch, and the pools after it are not created.
            Properties threads = OpmCommonUtil.getInstance().readTheConfFile();
            List<String> dctmEnabledThreads = DataCollectionThreadManagerUtil.getInstance().getEnabledThreads();

            // On a server role other than 1, names the thread manager reports as enabled may have
            // their configured counts replaced by auto-tuned ones before any pool is sized.
            if(NmsUtil.getServerRole() != 1 && dctmEnabledThreads!=null && !dctmEnabledThreads.isEmpty()) {
                checkAndUpdateAutoThread(threads, dctmEnabledThreads);
            }

            OpManagerLogger.DAIO_ERR.log("PNS createScheduler- threads :" + threads,3);
            List<String> protocolsToClearAlarmOnRestart = new ArrayList<String>();

            // Each block follows the same pattern: size the pool from its key, set the PollMgr
            // flag that getTheWork and printPollQueueSize test, and mark that at least one pool
            // was created in this call.
            if(threads.containsKey("url_poll") && (urlPollExecuter == null || urlPollExecuter.isShutdown())) {
                int urlThreadCount = ((Integer)threads.get("url_poll")).intValue();
                urlPollExecuter = (ThreadPoolExecutor)Executors.newFixedThreadPool(urlThreadCount);
                PollMgr.isURLPoll = true;
                isProtocolBasedThread=true;
                OpManagerLogger.DAIO_ERR.log("PNS createScheduler-  urlPollExecuter initiated with "+urlThreadCount+" threads",3);
                // URL and CLI pools created fresh while their drop alarm feature is on are
                // collected so any alarm left from before the restart is cleared below.
                if(PollMgr.urlPollQueueAlarmNeeded){
                    protocolsToClearAlarmOnRestart.add("URL");
                }
            }

            if(threads.containsKey("cli_poll") && (cliPollExecuter == null || cliPollExecuter.isShutdown())) {
                int cliThreadCount = ((Integer)threads.get("cli_poll")).intValue();
                cliPollExecuter = (ThreadPoolExecutor)Executors.newFixedThreadPool(cliThreadCount);
                PollMgr.isCLIPoll = true;
                isProtocolBasedThread=true;
                OpManagerLogger.DAIO_ERR.log("PNS createScheduler-  cliPollExecuter initiated with "+cliThreadCount+" threads",3);
                if(PollMgr.cliPollQueueAlarmNeeded){
                    protocolsToClearAlarmOnRestart.add("CLI");
                }
            }

            if(threads.containsKey("viwebservice_poll") && (viWebservicePollExecuter == null || viWebservicePollExecuter.isShutdown())) {
                int viWebserviceThreadCount = ((Integer)threads.get("viwebservice_poll")).intValue();
                viWebservicePollExecuter = (ThreadPoolExecutor)Executors.newFixedThreadPool(viWebserviceThreadCount);
                PollMgr.isVIWebservicePoll = true;
                isProtocolBasedThread=true;
                OpManagerLogger.DAIO_ERR.log("PNS createScheduler-  viWebservicePollExecuter initiated with "+viWebserviceThreadCount+" threads",3);
            }

            if(threads.containsKey("sm_poll") && (smPollExecutor == null || smPollExecutor.isShutdown())) {
                int smThreadCount = ((Integer)threads.get("sm_poll")).intValue();
                smPollExecutor = (ThreadPoolExecutor)Executors.newFixedThreadPool(smThreadCount);
                PollMgr.isSMPoll = true;
                isProtocolBasedThread=true;
                OpManagerLogger.DAIO_ERR.log("PNS createScheduler-  smPollExecuter initiated with "+smThreadCount+" threads",3);
            }

            if(threads.containsKey("wmi_poll") && (wmiPollExecutor == null || wmiPollExecutor.isShutdown())) {
                int wmiThreadCount = ((Integer)threads.get("wmi_poll")).intValue();
                wmiPollExecutor = (ThreadPoolExecutor)Executors.newFixedThreadPool(wmiThreadCount);
                PollMgr.isWMIPoll = true;
                isProtocolBasedThread=true;
                OpManagerLogger.DAIO_ERR.log("PNS createScheduler-  wmiPollExecutor initiated with "+wmiThreadCount+" threads",3);
            }
            if(threads.containsKey("statuspoll") && (spollExecutor == null || spollExecutor.isShutdown())) {
                int spollThreadCount = ((Integer)threads.get("statuspoll")).intValue();
                spollExecutor = (ThreadPoolExecutor)Executors.newFixedThreadPool(spollThreadCount);
                PollMgr.isSPOLL = true;
                isProtocolBasedThread=true;
                OpManagerLogger.DAIO_ERR.log("PNS createScheduler-  statusPollExecutor initiated with "+spollThreadCount+" threads",3);
            }
            if(threads.containsKey("intf_poll") && (intfExecutor == null || intfExecutor.isShutdown())) {
                int intfThreadCount = ((Integer)threads.get("intf_poll")).intValue();
                intfExecutor = (ThreadPoolExecutor)Executors.newFixedThreadPool(intfThreadCount);
                PollMgr.isINTF = true;
                // The interface pool is also handed to StartIntfPoll, so that class submits to the
                // same executor getTheWork uses.
                StartIntfPoll.setIntfExecutor(intfExecutor);
                isProtocolBasedThread=true;
                OpManagerLogger.DAIO_ERR.log("PNS createScheduler-  intfPollExecutor initiated with "+intfThreadCount+" threads",3);
            }
            if(threads.containsKey("viwmi_poll") && (viwmiPollExecutor == null || viwmiPollExecutor.isShutdown())) {
                int viwmiThreadCount = ((Integer)threads.get("viwmi_poll")).intValue();
                viwmiPollExecutor = (ThreadPoolExecutor)Executors.newFixedThreadPool(viwmiThreadCount);
                PollMgr.isVIWMIPoll = true;
                isProtocolBasedThread=true;
                OpManagerLogger.DAIO_ERR.log("PNS createScheduler-  viwmiPollExecutor initiated with "+viwmiThreadCount+" threads",3);
            }
            if(threads.containsKey("snmp_poll") && (snmpPollExecutor == null || snmpPollExecutor.isShutdown())) {
                int snmpThreadCount = ((Integer)threads.get("snmp_poll")).intValue();
                snmpPollExecutor = (ThreadPoolExecutor)Executors.newFixedThreadPool(snmpThreadCount);
                PollMgr.isSNMPPoll = true;
                isProtocolBasedThread=true;
                OpManagerLogger.DAIO_ERR.log("PNS createScheduler-  snmpPollExecutor initiated with "+snmpThreadCount+" threads",3);
            }

            if(threads.containsKey("script_poll") && (scriptPollExecutor == null || scriptPollExecutor.isShutdown())) {
                int scriptThreadCount = ((Integer)threads.get("script_poll")).intValue();
                scriptPollExecutor = (ThreadPoolExecutor)Executors.newFixedThreadPool(scriptThreadCount);
                PollMgr.isScriptPoll = true;
                isProtocolBasedThread=true;
                OpManagerLogger.DAIO_ERR.log("PNS createScheduler-  scriptPollExecutor initiated with "+scriptThreadCount+" threads",3);
            }

            if(threads.containsKey("customMonitor_poll") && (customMonitorPollExecutor == null || customMonitorPollExecutor.isShutdown())) {
                int customMonitorThreadCount = ((Integer)threads.get("customMonitor_poll")).intValue();
                customMonitorPollExecutor = (ThreadPoolExecutor)Executors.newFixedThreadPool(customMonitorThreadCount);
                PollMgr.isCustomMonitorPoll = true;
                isProtocolBasedThread=true;
                OpManagerLogger.DAIO_ERR.log("PNS createScheduler-  customMonitorPollExecutor initiated with "+customMonitorThreadCount+" threads",3);
            }
            // The count is stored even when it is 1 or less, which keeps getTheWork in inline
            // mode. For example, dispatch_threads=1 creates no executor and no workers, while 4
            // creates a four-thread pool running four blocking workers.
            if(threads.containsKey("dispatch_threads") && (dispatchExecutor == null || dispatchExecutor.isShutdown())) {
                dispatchThreadCount = ((Integer)threads.get("dispatch_threads")).intValue();
                if(dispatchThreadCount > 1 )  {
                    dispatchExecutor = (ThreadPoolExecutor)Executors.newFixedThreadPool(dispatchThreadCount);
                    isProtocolBasedThread=true;
                    OpManagerLogger.DAIO_ERR.log("PNS createScheduler-  dispatchExecutor initiated with "+dispatchThreadCount+" threads",3);
                    pnsch.scheduleDispatchWorkers();
                }
            }

            // Only the clear list is filled here; the empty first list means no critical alert is
            // raised at startup.
            if (!protocolsToClearAlarmOnRestart.isEmpty()) {
                OpManagerServerUtil.raisePollDropAlerts(new ArrayList<String>(), protocolsToClearAlarmOnRestart, true);
            }

            // The hourly log and its counters are set up only when this call created at least one
            // pool.
            if(isProtocolBasedThread){
                OpManagerLogger.DAIO_ERR.log("PNS createScheduler-  ThreadPoolExecutors are created  :",3);
                pnsch.initPollQueueLog();
            } else {
                OpManagerLogger.DAIO_ERR.log("PNS createScheduler - Protocol based polling is disabled",3);
            }
        } catch (Exception ex) {
            // Any failure while building pools is logged, and the scheduler is still returned with
            // whatever pools were created before the failure.
            ex.printStackTrace();
            OpManagerLogger.DAIO_ERR.log("PNS createScheduler - Problem in creating protocol based Schedulers - Exception_poll :" + ex.getMessage(),3);
        }
        return pnsch;
    }

    /**
     * Creates the counters and the hourly timer for printPollQueueSize; the counters must exist
     * before any inline or dispatched submission increments them.
     */
    private void initPollQueueLog() {
        try {
            // The first run is put at minute 14 of the next hour. For example, at 10:05 adding an
            // hour gives 11:05, which becomes 11:14; at 10:59 it becomes 11:14 too. The first run
            // therefore falls 15 to 74 minutes away, and runs repeat every hour after that.
            Calendar firstTime = Calendar.getInstance();
            firstTime.setTimeInMillis(firstTime.getTimeInMillis() + 3600*1000);
            firstTime.set(Calendar.MINUTE, 14);
            firstTime.set(Calendar.SECOND, 0);
            firstTime.set(Calendar.MILLISECOND, 0);
            // new Timer() runs on a non-daemon thread that lives until the timer is cancelled.
            printPollQTimer = new Timer();
            urlPollsProcessed = new AtomicInteger();
            cliPollsProcessed = new AtomicInteger();
            viWebservicePollsProcessed = new AtomicInteger();
            viwmiPollsProcessed = new AtomicInteger();
            smPollsProcessed = new AtomicInteger();
            wmiPollsProcessed = new AtomicInteger();
            statusPollsProcessed = new AtomicInteger();
            intfPollsProcessed = new AtomicInteger();
            snmpPollsProcessed = new AtomicInteger();
            scriptPollsProcessed = new AtomicInteger();
            customMonitorPollsProcessed = new AtomicInteger();

            cliDroppedPollsCount = new AtomicInteger();
            urlDroppedPollsCount = new AtomicInteger();
            scriptDroppedPollsCount = new AtomicInteger();

            OpManagerLogger.DAIO_ERR.log("PNS initPollQueueLog-  printPollQTimer started:",3);
            printPollQTimer.scheduleAtFixedRate(new TimerTask(){
                @Override
                public void run(){
                    printPollQueueSize();
                }
            },firstTime.getTime(),3600*1000);

        } catch (Exception ex) {
            OpManagerLogger.DAIO_ERR.log("PNS createScheduler- Problem in creating Timer scheduler - Exception_poll :" + ex.getMessage(),3);
            ex.printStackTrace();
        }
    }

    /**
     * used to monitor the size of the Poll Processor Queue.
     */

    private void printPollQueueSize() {
        // Each exception is logged and swallowed so one failed run does not cancel the timer's
        // later runs.
        try {

            List<String> criticalAlertNeededProtocols = new ArrayList<String>();
            List<String> clearAlertNeededProtocols = new ArrayList<String>();

            OpManagerLogger.DAIO_ERR.log("PNS printPollQueueSize called",3);
            // For URL, a queue above urlMaxPollQueueSize sets urlPollQueueCheck, which turns on
            // dropping in getTheWork and dispatchTask, and adds a critical alert once drops exceed
            // the threshold. For example, with max 1000, size 1200, 50 drops and threshold 20, URL
            // goes on the critical list. When a later run sees size 300 while the check is still
            // set, it goes on the clear list and the drop count is zeroed.
            if(PollMgr.isURLPoll){
                int urlQueueSize = urlPollExecuter.getQueue().size();

                if(urlQueueSize > PollMgr.urlMaxPollQueueSize){
                    DataCollLogger.printLog(1,"PollQueueSize reached maximum size for URL , currentQSize --> " + urlQueueSize + " , URLMaxPollQueueSize --> " + PollMgr.urlMaxPollQueueSize + " , dropped polls count in last one hour --> " + urlDroppedPollsCount.get());
                    PollMgr.urlPollQueueCheck = true;
                    if(PollMgr.urlPollQueueAlarmNeeded && urlDroppedPollsCount.get() > PollMgr.urlPollDropThresholdLimit){
                        criticalAlertNeededProtocols.add("URL");
                    }
                }else if(PollMgr.urlPollQueueCheck){
                    DataCollLogger.printLog(1,"PollQueueSize became normal for URL , currentQSize --> " + urlQueueSize);
                    clearAlertNeededProtocols.add("URL");

                    urlDroppedPollsCount.set(0);
                    PollMgr.urlPollQueueCheck = false;
                }

                // getAndSet(0) reports the polls submitted since the previous run and starts the
                // next hour's count from zero.
                OpManagerLogger.DAIO_ERR.log("URLPollQueueSize : "+urlPollExecuter.getQueue().size()+", Total URL Polls handled in last one Hour="+urlPollsProcessed.getAndSet(0),3);
            }
            // CLI follows the same over-limit, alert and recovery sequence as URL, using its own
            // limit, threshold and drop counter.
            if(PollMgr.isCLIPoll){
                int queueSize = cliPollExecuter.getQueue().size();
                if(queueSize > PollMgr.cliMaxPollQueueSize){
                    DataCollLogger.printLog(1,"PollQueueSize reached maximum size for CLI , currentQSize --> " + queueSize + " , CLIMaxPollQueueSize --> " + PollMgr.cliMaxPollQueueSize + " , dropped polls count in last one hour --> " + cliDroppedPollsCount.get());
                    PollMgr.cliPollQueueCheck = true;
                    if(PollMgr.cliPollQueueAlarmNeeded && cliDroppedPollsCount.get() > PollMgr.cliPollDropThresholdLimit){
                        criticalAlertNeededProtocols.add("CLI");
                    }
                }else if(PollMgr.cliPollQueueCheck){
                    DataCollLogger.printLog(1,"PollQueueSize became normal for CLI , currentQSize --> " + queueSize);
                    clearAlertNeededProtocols.add("CLI");

                    cliDroppedPollsCount.set(0);
                    PollMgr.cliPollQueueCheck = false;
                }

                OpManagerLogger.DAIO_ERR.log("CLIPollQueueSize : "+queueSize+", Total CLI Polls handled in last one Hour="+cliPollsProcessed.getAndSet(0),3);
            }
            // The remaining protocols only log queue size and the hourly count; they have no
            // alerting here.
            if(PollMgr.isVIWebservicePoll){
                OpManagerLogger.DAIO_ERR.log("VIWebServicePollQueueSize : "+viWebservicePollExecuter.getQueue().size()+", Total VIWebService Polls handled in last one Hour="+viWebservicePollsProcessed.getAndSet(0),3);
            }
            if(PollMgr.isVIWMIPoll){
                OpManagerLogger.DAIO_ERR.log("VIWMIPollQueueSize : "+viwmiPollExecutor.getQueue().size()+", Total VIWMI Polls handled in last one Hour="+viwmiPollsProcessed.getAndSet(0),3);
            }
            if(PollMgr.isSMPoll){
                OpManagerLogger.DAIO_ERR.log("SMPollQueueSize : "+smPollExecutor.getQueue().size()+", Total SM Polls handled in last one Hour="+smPollsProcessed.getAndSet(0),3);
            }
            if(PollMgr.isWMIPoll){
                OpManagerLogger.DAIO_ERR.log("WMIPollQueueSize : "+wmiPollExecutor.getQueue().size()+", Total WMI Polls handled in last one Hour="+wmiPollsProcessed.getAndSet(0),3);
            }
            if(PollMgr.isSPOLL){
                OpManagerLogger.DAIO_ERR.log("SPollQueueSize : "+spollExecutor.getQueue().size()+", Total SPOLL Polls handled in last one Hour="+statusPollsProcessed.getAndSet(0),3);
            }
            if(PollMgr.isINTF){
                OpManagerLogger.DAIO_ERR.log("INTFPollQueueSize : "+intfExecutor.getQueue().size()+", Total INTF Polls handled in last one Hour="+intfPollsProcessed.getAndSet(0),3);
                OpManagerLogger.DAIO_ERR.log("INTFSavePollQueueSize : "+IntfSaveDataScheduler.getInstance().getQueueSize(),3);
            }
            if(PollMgr.isSNMPPoll){
                OpManagerLogger.DAIO_ERR.log("SNMPPollQueueSize : "+snmpPollExecutor.getQueue().size()+", Total SNMP Polls handled in last one Hour="+snmpPollsProcessed.getAndSet(0),3);
            }
            if(PollMgr.isCustomMonitorPoll){
                OpManagerLogger.DAIO_ERR.log("customMonitorPollQueueSize : "+customMonitorPollExecutor.getQueue().size()+", Total customMonitor Polls handled in last one Hour="+customMonitorPollsProcessed.getAndSet(0),3);
            }
            // In dispatch mode the backlog waiting for dispatch workers is logged as well.
            if(dispatchThreadCount > 1){
                OpManagerLogger.DAIO_ERR.log("DispatchQueueSize : "+queue.size()+", current dispatching Queue size ="+queue.size(),3);
            }
            // SCRIPT uses the same over-limit, alert and recovery sequence as URL and CLI.
            if(PollMgr.isScriptPoll) {
                int scriptPollQueueSize = scriptPollExecutor.getQueue().size();

                if (scriptPollQueueSize > PollMgr.scriptPollMaxQueueSize) {
                    DataCollLogger.printLog(1,"PollQueueSize reached maximum size for SCRIPT , currentQSize --> " + scriptPollQueueSize + " , ScriptMaxPollQueueSize --> " + PollMgr.scriptPollMaxQueueSize + " , dropped polls count in last one hour --> " + scriptDroppedPollsCount.get());
                    PollMgr.scriptPollQueueCheck = true;
                    if(PollMgr.scriptPollQueueAlarmNeeded && scriptDroppedPollsCount.get() > PollMgr.scriptPollDropThresholdLimit){
                        criticalAlertNeededProtocols.add("SCRIPT");
                    }
                } else if (PollMgr.scriptPollQueueCheck) {
                    DataCollLogger.printLog(1, "PollQueueSize became normal for SCRIPT , currentQSize --> " + scriptPollQueueSize);
                    clearAlertNeededProtocols.add("SCRIPT");

                    scriptDroppedPollsCount.set(0);
                    PollMgr.scriptPollQueueCheck = false;
                }

                OpManagerLogger.DAIO_ERR.log("ScriptPollQueueSize : " + scriptPollQueueSize + ", Total Script Polls handled in last one Hour=" + scriptPollsProcessed.getAndSet(0), 3);
            }

            OpManagerLogger.DAIO_ERR.log("SavePollQueueSize : "+SaveDataScheduler.getInstance().getQueueSize(),3);

            // Critical and clear lists gathered above are sent in one call, and only when at least
            // one of them is non-empty.
            if(!criticalAlertNeededProtocols.isEmpty() || !clearAlertNeededProtocols.isEmpty()){
                OpManagerServerUtil.raisePollDropAlerts(criticalAlertNeededProtocols, clearAlertNeededProtocols);
            }

            // The set size and contents of high-latency WMI polled data are logged each hour.
            Set<Long> wmiHighLatecyPdSet = WMIUtil.getInstance().getHighLatencyPdSet();
            OpManagerLogger.DAIO_ERR.log("WMI Latency polls : ["+wmiHighLatecyPdSet.size()+"] - "+wmiHighLatecyPdSet, 3);
        }catch (Exception ex) {
            OpManagerLogger.DAIO_ERR.log("PNS printPollQueueSize - Problem in printing polls status - Exception_Poll : "+ex.getMessage(),3);
            ex.printStackTrace();
        }

    }
    
    /**
     * For each enabled name, the configured count is replaced only when an auto count exists
     * (greater than 0) and the configuration default is below the allowed maximum. For example,
     * default 10, max 40, current 25 puts 25 into the properties; default 40, max 40 keeps the
     * configured value.
     */
    private static void checkAndUpdateAutoThread(Properties p, List<String> dctmEnabledThreads){
    	
    	int currentThreadCountFromDCTM = -1;
		int maxThreadCountFromDCTM = -1;
		int defaultThreadCountFromConfFile = -1;
    	
    	for (String threadName : dctmEnabledThreads) {
    		
			currentThreadCountFromDCTM = DataCollectionThreadManagerUtil.getInstance().getCurrentThreadCount(threadName);
			maxThreadCountFromDCTM = DataCollectionThreadManagerUtil.getInstance().getMinOrMaxThreadCount(threadName,"max");
			defaultThreadCountFromConfFile = DataCollectionThreadManagerUtil.getInstance().getThreadCountFromConfFile(threadName);
			 
			if(currentThreadCountFromDCTM>0 && defaultThreadCountFromConfFile<maxThreadCountFromDCTM){ // Use the auto-updated thread count when the configured default is below the allowed maximum.
				DataCollLogger.printLog(1, "PNS checkAndUpdateAutoThread threadName:"+threadName+" assigning auto updated threadCount:"+currentThreadCountFromDCTM);
				// Stored as an Integer so the cast in createScheduler still holds for replaced
				// entries.
				p.put(threadName, new Integer(currentThreadCountFromDCTM));
			}else{
				DataCollLogger.printLog(1, "PNS checkAndUpdateAutoThread threadName:"+threadName+" assigning default threads threadCount:"+defaultThreadCountFromConfFile);
			}
		}
    }
    
    /**
     * Maps a configuration key to its shared pool. Keys without a case, such as customMonitor_poll
     * and dispatch_threads, yield null, as does a pool not yet created; a null name throws
     * NullPointerException from the String switch.
     */
    static ThreadPoolExecutor getThreadPoolExecutor(String threadName){
    	ThreadPoolExecutor tpe = null;
    	switch(threadName){
    	case "snmp_poll":tpe = snmpPollExecutor;
    	break;
    	case "cli_poll":tpe = cliPollExecuter;
    	break;
    	case "script_poll":tpe = scriptPollExecutor;
    	break;
    	case "url_poll":tpe = urlPollExecuter;
    	break;
    	case "viwebservice_poll":tpe = viWebservicePollExecuter ;
    	break;
    	case  "sm_poll":tpe = smPollExecutor;
    	break;
    	case "wmi_poll":tpe = wmiPollExecutor;
    	break;
    	case "statuspoll":tpe = spollExecutor;
    	break;
    	case  "intf_poll":tpe = intfExecutor;
    	break;
    	case  "viwmi_poll":tpe = viwmiPollExecutor;
    	break;
    	}
    	return tpe;
    }
   
    /**
     * Instantiates the scheduler with the input name
     * @param nam the name of the scheduler
     */

    private PollNameScheduler(String nam,int maxThreads){
        // maxThreads is the base scheduler's thread count, taken from configuration or the lite
        // edition default.
        super(nam,maxThreads);
    }

    private PollNameScheduler(String nam){
        super(nam);
    }

    /**
     * Method from Scheduler.  Called when timereversion is detected.
     */

    protected synchronized void adjustForTimeReversion(long diff){
        // After a backward clock jump of diff milliseconds, the stored schedule times and min are
        // shifted back by the same amount. The fetched batch is discarded so it is fetched again
        // with the shifted times, and updateMin is cleared so the shifted min is kept instead of
        // being recomputed from comifc.
        comifc.reduceTimeVal(diff);
        min=min-diff;
        times=new Vector();
        updateMin=false;
    }

    /**
     * Method that checks if min has to reset
     */

    synchronized void updateMinIFRequired(long newPdTime){
        // Lowers min when a new entry is due at or before it, so the next fetch, which starts at
        // min-1, includes it. For example, min 5000 and a new time of 4000 give min 3999, and the
        // next query starts at 3998. Clearing updateMin stops getMinElement from replacing that
        // value.
        totalNumTasks++;
        if(newPdTime<=min){
            min=newPdTime-1;
            updateMin=false;
        }
    }
    private long loopCount=0;
    /**
     * True means min is refreshed from comifc before the next fetch; set after each fetch and
     * cleared whenever min was adjusted directly.
     */
    private boolean updateMin=true;

    /**
     * Method from Scheduler return the task that has to be scheduled
     */


    protected synchronized Runnable getTheWork(){
        // Runnables left in storeDataVector are returned one per call, first in first out, before
        // polled data is consulted.
        if(!storeDataVector.isEmpty()){
            Runnable r=(Runnable)storeDataVector.elementAt(0);
            storeDataVector.removeElementAt(0);
            return r;
        }
        // With no polled data at all there is nothing to fetch, so the base scheduler gets null.
        long numPds=comifc.getPdCount();
        if (numPds  <= 0) {
            return(null);
        }

        // A new fetch happens only once the current batch is used up.
        if(times.size()==0){
            if (updateMin == true)
            {
                min = comifc.getMinElement(min);
                updateMin = false;
            }
            // Nothing is fetched while the earliest entry is more than 5 seconds in the future.
            if(min>System.currentTimeMillis()+5000){
                return(null);
            }

            long currentTime=System.currentTimeMillis();

            // Fetches are spaced by queryInterval. For example, an interval of 1500 with 400 ms
            // since the last fetch waits 1100 ms; wait releases this object's monitor so
            // synchronized callers such as updateMinIFRequired can run meanwhile. A zero or
            // negative gap, as after a clock jump back, skips the wait.
            long diffTime=currentTime-lastQuriedTime;
            if(diffTime<queryInterval && diffTime>0){
                try{
                    wait(queryInterval-diffTime);
                }catch(Exception e){
                    NmsLogMgr.MISCERR.fail(NmsUtil.GetString("Exception while trying to wait in PollNameScheduler"),e);
                }
            }
            try{
                // The query starts just below min and passes queryInterval+1000 and 2000 as its
                // other arguments; with the 1500 default that is 2500. Setting updateMin makes the
                // next empty batch refresh min first. A failed fetch returns null and leaves
                // lastQuriedTime unchanged.
                times=comifc.getScheduledObjects(min-1, (int)(queryInterval+1000),  2000);
                updateMin = true;
                OpManagerLogger.DAIO_ERR.log("Queried new objects "+times.size(),3);
            }catch(Exception e){
                NmsLogMgr.MISCERR.fail(NmsUtil.GetString("Exception while trying to get the scheduled objects"),e);
                return( null );
            }

            // The clock value stored is the one taken before any wait, so the next spacing is
            // measured from then.
            lastQuriedTime=currentTime;
        }
        if(times.size()==0){
            return(null);
        }
        // Inline mode handles only the head entry per call; if it is not yet due, null is returned
        // and the entry stays at the head for the next call.
        if(dispatchThreadCount <= 1 ){
            PolledData pd = null;
            Vector v = null;
            long first=0;
            String protocol="";
            v = (Vector)times.firstElement();
            pd = (PolledData)v.elementAt(0);
            first=pd.getTimeVal();

            if(first>System.currentTimeMillis()){
                return(null);
            }
            protocol = pd.getProtocol();
			String policyName = pd.getPolicyName();
            // The entry is removed before the runnable is built, so a failure in newInstance or
            // initialize drops it rather than retrying it on the next call.
            times.removeElementAt(0);
            try{
                WebNMSRunnable task=(WebNMSRunnable)classInstance.newInstance();
                task.initialize(v);

                // Every routed branch returns null because the protocol pool runs the task; only
                // entries matching no enabled protocol reach the final else and are returned for
                // the base scheduler to run. URL drops happen only after the hourly check has set
                // urlPollQueueCheck and the queue is still over its limit, and the drop count
                // grows by the number of polled data in the entry.
                if(PollMgr.isURLPoll && ("URL").equals(protocol)){

                    if(PollMgr.urlPollQueueCheck && (urlPollExecuter.getQueue().size() > PollMgr.urlMaxPollQueueSize)){
                        DataCollectionAudit.getInstance().logFailure(v, "Poll skipped due to poll queue size reached threshold limit");
                        urlDroppedPollsCount.addAndGet(v.size());
                        return null;
                    }

                    urlPollExecuter.submit(task);
                    urlPollsProcessed.incrementAndGet();
                    return null;
                } else if(PollMgr.isCLIPoll && ("CLI").equals(protocol)){
                    if(PollMgr.cliPollQueueCheck && (cliPollExecuter.getQueue().size() > PollMgr.cliMaxPollQueueSize)){
                        DataCollectionAudit.getInstance().logFailure(v, "Poll skipped due to poll queue size reached threshold limit");
                        cliDroppedPollsCount.addAndGet(v.size());
                        return null;
                    }

                    cliPollExecuter.submit(task);
                    cliPollsProcessed.incrementAndGet();
                    return null;
                } else if(PollMgr.isVIWebservicePoll && ("VIWebService").equals(protocol) && policyName!=null && !("VMMonitor").equals(policyName) ){
                    viWebservicePollExecuter.submit(task);
                    viWebservicePollsProcessed.incrementAndGet();
                    return null;
                } else if(PollMgr.isVIWMIPoll && ("VIWMI").equals(protocol) ){
                    viwmiPollExecutor.submit(task);
                    viwmiPollsProcessed.incrementAndGet();
                    return null;
                } else if(PollMgr.isSMPoll && ("SM_POLL").equals(protocol) ){
                    smPollExecutor.submit(task);
                    smPollsProcessed.incrementAndGet();
                    return null;
                } else if(PollMgr.isWMIPoll && ("WMI").equals(protocol) ){
                    wmiPollExecutor.submit(task);
                    wmiPollsProcessed.incrementAndGet();
                    return null;
                } else if(PollMgr.isSPOLL && ("SPOLL").equals(protocol) ){

                    // SPOLL, INTF, SNMP and Custom_Protocol use fixed caps of 10000, 200000,
                    // 200000 and 10000 queued tasks; a skipped entry is only logged, with no audit
                    // record or drop count.
                    if(spollExecutor.getQueue().size() < 10000){
                    spollExecutor.submit(task);
                    statusPollsProcessed.incrementAndGet();
                    } else {
                        DataCollLogger.printLog(1, "PollNameScheduler :: SPOLL executor queue size greater than 10000 so skipping pd :"+pd.getKey());
                    }
                    return null;

                }else if(PollMgr.isINTF && ("INTF").equals(protocol) ){
                    if(intfExecutor.getQueue().size() < 200000){
                    intfExecutor.submit(task);
                    intfPollsProcessed.incrementAndGet();
                    } else {
                        DataCollLogger.printLog(1, "PollNameScheduler :: INTF executor queue size greater than 10000 so skipping pd :"+pd.getKey());
                    }
                    return null;
                    }
                else if(PollMgr.isSNMPPoll && ("SNMP").equals(protocol)) {
                    if(snmpPollExecutor.getQueue().size() < 200000){
                    snmpPollExecutor.submit(task);
                    snmpPollsProcessed.incrementAndGet();
                    }else {
                        SnmpLogger.logSnmpOut(1, "PollNameScheduler :: SNMP executor queue size greater than 10000 so skipping pd :"+pd.getKey());
                    }
                    return null;
                    }
                else if(PollMgr.isCustomMonitorPoll && ("Custom_Protocol").equals(protocol)) {
                    if(customMonitorPollExecutor.getQueue().size() < 10000){
                        customMonitorPollExecutor.submit(task);
                        customMonitorPollsProcessed.incrementAndGet();
                    }else {
                        SnmpLogger.logSnmpOut(1, "PollNameScheduler :: customMonitor executor queue size greater than 10000 so skipping pd :"+pd.getKey());
                    }
                    return null;
                }
                else if (PollMgr.isScriptPoll && ("SCRIPT").equalsIgnoreCase(protocol)) {
                    if (PollMgr.scriptPollQueueCheck && (scriptPollExecutor.getQueue().size() > PollMgr.scriptPollMaxQueueSize)) {
                        DataCollectionAudit.getInstance().logFailure(v, "Poll skipped due to poll queue size reached threshold limit");
                        scriptDroppedPollsCount.addAndGet(v.size());
                    }
                    else {
                        scriptPollExecutor.submit(task);
                        scriptPollsProcessed.incrementAndGet();
                    }
                    return null;
                }
                else {
                    return(task);
                }
            }catch(Exception e){
                NmsLogMgr.MISCERR.fail(NmsUtil.GetString("Exception while creating the runnable instance in PollNameScheduler"),e);
                return(null);
            }

        }else{
            // In dispatch mode the whole batch is moved onto the dispatch queue at once, and the
            // base scheduler gets no task.
            quickDispatchTasks();
            return (null);

        }
    }
    /**
     * Moves every entry of the current batch onto the dispatch queue without blocking; getTheWork
     * calls it while holding this object's monitor, which guards times. Entries that do not fit
     * are counted and lost. For example, 99,990 queued plus a batch of 25 queues 10 and drops 15.
     * The batch is cleared afterwards either way.
     */
    public void quickDispatchTasks(){
        if (times != null && !times.isEmpty()) {
            OpManagerLogger.DAIO_ERR.log("PNS quickDispatchTasks - Dispatching tasks :: size : "+times.size(),3);
            int droppedCount = 0;
            for (Object task : times) {
                if (!queue.offer(task)) {
                    // Queue is full, the task is dropped
                    droppedCount++;
                }
            }
            if (droppedCount > 0) {
                DataCollLogger.printLog(1,"PNS quickDispatchTasks :: Dispatch queue full (max size: "+MAX_DISPATCH_QUEUE_SIZE+"), dropped "+droppedCount+" tasks");
            }
            times.clear();
        }
    }
    /**
     * Starts dispatchThreadCount workers, each taking up one pool thread. A worker blocks in take
     * until an entry arrives and loops until isStopCalled reports stop. Any error for one entry,
     * including the interrupt from shutdownNow, is logged and the loop checks the stop state
     * again.
     */
    private void scheduleDispatchWorkers(){
        try{
            for (int i = 0; i < dispatchThreadCount; i++) {
                dispatchExecutor.submit(new Runnable() {
                    public void run() {
                        while (!isStopCalled()) {
                            try {
                                Vector obj = (Vector)queue.take();
                                dispatchTask(obj);
                            } catch (Throwable e) {
                                NmsLogMgr.MISCERR.fail(NmsUtil.GetString("Exception while dispatching runnable in PollNameScheduler"),e);
                            }
                        }
                    }
                });
            }
        } catch (Exception e){
            // If workers cannot be submitted, the count falls back to 1 so getTheWork routes
            // entries inline instead of queuing them for workers that may not exist.
            NmsLogMgr.MISCERR.fail(NmsUtil.GetString("Exception in scheduleDispatchWorkerse in PollNameScheduler"),e);
            dispatchThreadCount = 1;
        }
    }
    /**
     * Routes one queued entry with the same protocol rules as getTheWork's inline path, but
     * skipped entries are logged with their key. Unmatched protocols are started through the base
     * scheduler's startTask instead of being returned. Errors from newInstance or initialize
     * propagate to the calling worker, which logs them.
     */
    private void dispatchTask(Vector v) throws Exception{
        PolledData pd = (PolledData)v.elementAt(0);
        String protocol = pd.getProtocol();
		String policyName = pd.getPolicyName();
        WebNMSRunnable task=(WebNMSRunnable)classInstance.newInstance();
        task.initialize(v);
        if(PollMgr.isURLPoll && ("URL").equals(protocol)){
            if(PollMgr.urlPollQueueCheck && (urlPollExecuter.getQueue().size() > PollMgr.urlMaxPollQueueSize)){
                DataCollectionAudit.getInstance().logFailure(v, "Poll skipped due to poll queue size reached threshold limit");
                urlDroppedPollsCount.addAndGet(v.size());
                DataCollLogger.printLog(1,"PNS dispatchTask :: URL executor queue size exceeds "+PollMgr.urlMaxPollQueueSize+", skipping pd: " + pd.getKey());
            }
            else{
                safeSubmit(urlPollExecuter, task);
                urlPollsProcessed.incrementAndGet();
            }
        } else if(PollMgr.isCLIPoll && ("CLI").equals(protocol)){
            if(PollMgr.cliPollQueueCheck && (cliPollExecuter.getQueue().size() > PollMgr.cliMaxPollQueueSize)){
                DataCollectionAudit.getInstance().logFailure(v, "Poll skipped due to poll queue size reached threshold limit");
                cliDroppedPollsCount.addAndGet(v.size());
                DataCollLogger.printLog(1,"PNS dispatchTask :: CLI executor queue size exceeds "+PollMgr.cliMaxPollQueueSize+", skipping pd: " + pd.getKey());
            }
            else{
                safeSubmit(cliPollExecuter, task);
                cliPollsProcessed.incrementAndGet();
            }
        } else if(PollMgr.isVIWebservicePoll && ("VIWebService").equals(protocol) && policyName!=null && !("VMMonitor").equals(policyName)){
            safeSubmit(viWebservicePollExecuter, task);
            viWebservicePollsProcessed.incrementAndGet();
        } else if(PollMgr.isVIWMIPoll && ("VIWMI").equals(protocol) ){
            safeSubmit(viwmiPollExecutor, task);
            viwmiPollsProcessed.incrementAndGet();
        } else if(PollMgr.isSMPoll && ("SM_POLL").equals(protocol) ){
            safeSubmit(smPollExecutor, task);
            smPollsProcessed.incrementAndGet();
        } else if(PollMgr.isWMIPoll && ("WMI").equals(protocol) ){
            safeSubmit(wmiPollExecutor, task);
            wmiPollsProcessed.incrementAndGet();
        } else if(PollMgr.isSPOLL && ("SPOLL").equals(protocol) ){
            int queueSize = spollExecutor.getQueue().size();
            if(queueSize < 10000){
                safeSubmit(spollExecutor, task);
                statusPollsProcessed.incrementAndGet();
            } else {
                DataCollLogger.printLog(1,"PNS dispatchTask :: SPOLL executor queue size "+queueSize+" >= 10000, skipping pd: " + pd.getKey());
            }
        }else if(PollMgr.isINTF && ("INTF").equals(protocol) ){
            int queueSize = intfExecutor.getQueue().size();
            if(queueSize < 200000){
                safeSubmit(intfExecutor, task);
                intfPollsProcessed.incrementAndGet();
            } else {
                DataCollLogger.printLog(1,"PNS dispatchTask :: INTF executor queue size "+queueSize+" >= 200000, skipping pd: " + pd.getKey());
            }
        }else if(PollMgr.isSNMPPoll && ("SNMP").equals(protocol)) {
            int queueSize = snmpPollExecutor.getQueue().size();
            if(queueSize < 200000){
                safeSubmit(snmpPollExecutor, task);
                snmpPollsProcessed.incrementAndGet();
            } else {
                SnmpLogger.logSnmpOut(1, "PNS dispatchTask :: SNMP executor queue size "+queueSize+" >= 200000, skipping pd: " + pd.getKey());
            }
        }else if(PollMgr.isCustomMonitorPoll && ("Custom_Protocol").equals(protocol)) {
            int queueSize = customMonitorPollExecutor.getQueue().size();
            if(queueSize < 10000){
                safeSubmit(customMonitorPollExecutor, task);
                customMonitorPollsProcessed.incrementAndGet();
            } else {
                SnmpLogger.logSnmpOut(1, "PNS dispatchTask :: customMonitor executor queue size "+queueSize+" >= 10000, skipping pd: " + pd.getKey());
            }
        }else if (PollMgr.isScriptPoll && ("SCRIPT").equalsIgnoreCase(protocol)) {
            if (PollMgr.scriptPollQueueCheck && (scriptPollExecutor.getQueue().size() > PollMgr.scriptPollMaxQueueSize)) {
                DataCollectionAudit.getInstance().logFailure(v, "Poll skipped due to poll queue size reached threshold limit");
                scriptDroppedPollsCount.addAndGet(v.size());
                DataCollLogger.printLog(1,"PNS dispatchTask :: SCRIPT executor queue size exceeds " + PollMgr.scriptPollMaxQueueSize + ", skipping pd: " + pd.getKey());
            }
            else {
                safeSubmit(scriptPollExecutor, task);
                scriptPollsProcessed.incrementAndGet();
            }
        }
        else {
            startTask(task);
        }
    }

    /**
     * Submits a task to an executor, logging a RejectedExecutionException
     * instead of propagating it.
     */
    private void safeSubmit(ExecutorService executor, Runnable task) {
        // A rejected submission, for example to a pool already shut down, is logged and the task
        // is lost instead of stopping the dispatch worker.
        try {
            executor.submit(task);
        } catch (RejectedExecutionException e) {
            NmsLogMgr.MISCERR.fail("Executor queue full. Dropping task.", e);
        }
    }

    /**
     * Reports the static count shared by every instance, not this scheduler's own.
     */
    public int getNumTasks(){
        return totalNumTasks;
    }

    void setQueryInterval(long time){
        // Takes effect at the next fetch spacing check and query window in getTheWork.
        queryInterval=time;
    }

    long getLastQuriedTime(){
        return lastQuriedTime;
    }

    long getQueryInterval(){
        return queryInterval;
    }

    /**
     * Pools are static, so this stops polling for every instance. shutdown lets already queued
     * polls finish but rejects new ones, while the dispatch pool gets shutdownNow so workers
     * blocked in take are interrupted. The PollMgr flags stay set, so later routing still targets
     * these pools until createScheduler replaces them.
     */
    void stopProtocolBasedThread() {
        try {
            if (urlPollExecuter != null) {
                urlPollExecuter.shutdown();
            }
            if (cliPollExecuter != null) {
                cliPollExecuter.shutdown();
            }
            if (viWebservicePollExecuter != null) {
                viWebservicePollExecuter.shutdown();
            }
            if (viwmiPollExecutor != null) {
                viwmiPollExecutor.shutdown();
            }
            if (smPollExecutor != null) {
                smPollExecutor.shutdown();
            }
            if(wmiPollExecutor!=null){
                wmiPollExecutor.shutdown();
            }
            if(spollExecutor!=null){
                spollExecutor.shutdown();
            }
            if(intfExecutor!=null){
               intfExecutor.shutdown();
            }
            if(snmpPollExecutor!=null){
                snmpPollExecutor.shutdown();

            }
            if (scriptPollExecutor != null) {
                scriptPollExecutor.shutdown();
            }
            if(customMonitorPollExecutor!=null){
                customMonitorPollExecutor.shutdown();
            }
            if(dispatchExecutor != null){
                dispatchExecutor.shutdownNow();
            }
        } catch (Exception ex) {
            OpManagerLogger.DAIO_ERR.log("PNS Problem in stopping Protocol Based Threads Exception_Poll"+ex.getMessage(),3);
            ex.printStackTrace();
        }
    }

    /**
     * Called after stopThis and stopProtocolBasedThread: drops the polls not yet handed out and waits
     * up to 30 seconds for the polls that still run on the scheduler's threads and the protocol pools.
     * @return true when they all ended in that time
     */
    public boolean cleanUp() {
        synchronized (this) {
            // The batch is cleared under the monitor because getTheWork and quickDispatchTasks
            // change it while holding it.
            times.clear();
        }
        // Entries still waiting for dispatch workers are dropped.
        queue.clear();
        // One 30-second deadline is shared by all pools and the active-thread wait. For example,
        // if the first pool takes 25 seconds, everything after it shares the remaining 5. Math.max
        // keeps each timeout at least 1 ms once the deadline has passed.
        long deadline = System.currentTimeMillis() + 30000L;
        ThreadPoolExecutor[] executors = {urlPollExecuter, cliPollExecuter, viWebservicePollExecuter, viwmiPollExecutor, smPollExecutor,
                wmiPollExecutor, spollExecutor, intfExecutor, snmpPollExecutor, scriptPollExecutor, customMonitorPollExecutor, dispatchExecutor};
        try {
            for (ThreadPoolExecutor executor : executors) {
                // awaitTermination on a pool that was never shut down waits out the remaining time
                // and returns false, so stopProtocolBasedThread must run first for this to
                // succeed.
                if (executor != null && !executor.awaitTermination(Math.max(1L, deadline - System.currentTimeMillis()), TimeUnit.MILLISECONDS)) {
                    OpManagerLogger.DAIO_ERR.log("PNS cleanUp - protocol pool did not end in time",3);
                    return false;
                }
            }
            // After the pools end, the base scheduler's own running tasks are checked every 100 ms
            // until none remain or the deadline passes.
            while (getActiveThreads() > 0) {
                if (System.currentTimeMillis() > deadline) {
                    OpManagerLogger.DAIO_ERR.log("PNS cleanUp - "+getActiveThreads()+" polls still running",3);
                    return false;
                }
                Thread.sleep(100);
            }
        } catch (InterruptedException ie) {
            // The interrupt flag is restored so callers can still see it, and the cleanup is
            // reported as incomplete.
            Thread.currentThread().interrupt();
            return false;
        }
        return true;
    }

    public static ThreadPoolExecutor getIntfExecutor() {
        // Returns the shared interface pool, or null when intf_poll was not configured.
        return intfExecutor;
    }

    /**
     * Get the next min time to be processed
     * @return long - time in millis
     */
    public long getActivePDsMinTime() {
        // The value may lag behind comifc until the next refresh in getTheWork.
        return min;
    }

    public static void startHealthCheckerThread() {
        try {
            // The watchdog runs only in OPM or OPMPLUS, not in a central server, and only when
            // PNSWatchDog_Enabled is true, which it defaults to. Each qualifying call starts a new
            // checker thread.
            boolean enabled = FailedPDCacheHandler.getBooleanConfigValue("PNSWatchDog_Enabled", true);
            if((NmsUtil.isOPM || NmsUtil.isOPMPLUS )&& !NmsUtil.isCentral && enabled){
                Thread healthCheckerThread = new Thread(new DataPollThreadHealthChecker(), "DataPollThreadHealthChecker");
                healthCheckerThread.start();
                MonitoringLogger.printLog(1,"PNS :: Datapoll health checker started");
            }else{
                MonitoringLogger.printLog(1,"PNS :: Datapoll health checker is not started for installation. Enabled param is "+enabled);
            }
        } catch (Exception ex) {
            MonitoringLogger.printErr(1,"PNS :: Exception while starting health check thread",ex);
        }
    }
}
