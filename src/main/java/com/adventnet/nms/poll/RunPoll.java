/*
 * Task run for one group of PolledData sharing agent, period and protocol. initialize fills the
 * group from a key or a Vector. run filters the group by edition, server role, protocol and
 * reporting server, then hands it to the ProtocolProvider registered for the protocol. Static
 * methods create and control one scheduler. The choice is the LEE scheduler or PollNameScheduler
 * in JDBC mode, depending on NmsUtil.leeEnabled, or NameScheduler otherwise. comifc must be set
 * before initializeScheduler, because it is copied into the scheduler there.
 */
package com.adventnet.nms.poll;

import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;
import com.calvodex.opmanager.nutanix.NutanixConstants;

import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The Class RunPoll.
 */
public class RunPoll implements WebNMSRunnable {

    /** The key. */
    public String key;

    /** The use JDBC flag. */
    static boolean useJDBC = true;

    /** The comifc. */
    static com.adventnet.nms.poll.CommonMgrInterface comifc;

    /** The data collection query interval. */
    static long DATA_COLLECTION_QUERY_INTERVAL = 1500L;

    static long STATUS_POLL_QUERY_INTERVAL = 1500L;

    /** The check for connection. */
    static CustomDataCollection checkForConnection;

    /**
     * Hashtable of all the protocols supported in OP Manager.
     */
    static Hashtable providerHash = null;

    /**
     * The data decoder.
     */
    static DataDecoder decoder = null;

    /** The polling interval. */
    private int pollInterval;

    /** The pdatas. */
    private Vector pdatas;

    /** The howmany. */
    private static int howmany = 0;

    /** The counter. */
    private static int counter = 0;

    /** The sync int. */
    private static Integer syncInt = new Integer(0);

    /** Instance of the protocolProvider. */
    private ProtocolProvider protocolProv = null;

    /** The rdbms mode scheduler. */
    private static PollNameScheduler rdbmsModeScheduler;

    /**
     * Used instead of rdbmsModeScheduler whenever NmsUtil.leeEnabled is set; created in
     * initializeScheduler.
     */
    private static PollNameSchedulerForLEE rdbmsModeScheduler_Lee;

    /** The ser mode scheduler. */
    private static NameScheduler serModeScheduler;

    /**
     * Instantiates a new run poll.
     */
    public RunPoll() {
        // Static count of instances created, decremented in finalize.
        howmany++;
    }

    /**
     * Instantiates a new run poll.
     * 
     * @param key
     *            the key
     */
    public RunPoll(String key) {
        // The first keyed construction creates the scheduler lazily, checking only the pair of
        // schedulers that matches the current mode.
        if (NmsUtil.leeEnabled) {
            if ((rdbmsModeScheduler_Lee == null) && (serModeScheduler == null)) {
                RunPoll.initializeScheduler();
            }
        }
        else {
            if ((rdbmsModeScheduler == null) && (serModeScheduler == null)) {
                RunPoll.initializeScheduler();
            }
        }
        this.key = key;
        howmany++;
    }

    /**
     * Run.
     */
    @Override
    public void run() {
        collectAndStoreData();
    }

    /**
     * Collect and store data.
     */
    public void collectAndStoreData() {
        long startTime = System.currentTimeMillis();
        long period = 0;
        try {
            // A task that never received a group through initialize does nothing.
            if (this.pdatas == null) {
                return;
            }
            Vector v = this.pdatas;
            // The first element's protocol and policy name label the thread, assuming the rest of
            // the group matches.
            PolledData pd1 = (PolledData) this.pdatas.elementAt(0);
            String pdProtocol = pd1.getProtocol();
            String pdPolicyName = pd1.getPolicyName();

            // Each protocol label is applied only while its PollMgr flag is set. SPOLL groups
            // whose flag is off keep the current thread name.
            if (PollMgr.isURLPoll && "URL".equals(pdProtocol)) {
                Thread.currentThread().setName("URL_POLL ::  " + new Date() + pd1.getKey());
            }
            else if (PollMgr.isCLIPoll && "CLI".equals(pdProtocol)) {
                Thread.currentThread().setName("CLI_POLL ::  " + new Date() + pd1.getKey());
            }
            else if (PollMgr.isVIWebservicePoll && "VIWebService".equals(pdProtocol) && pdPolicyName != null && ! "VMMonitor".equals(pdPolicyName)) {
                Thread.currentThread().setName("VIWEBSERVICE_POLL ::  " + new Date() + pd1.getKey());
            }
            else if (PollMgr.isSMPoll && "SM_POLL".equals(pdProtocol)) {
                Thread.currentThread().setName("SM_POLL ::  " + new Date() + pd1.getKey());
            }
            else if (PollMgr.isWMIPoll && "WMI".equals(pdProtocol)) {
                Thread.currentThread().setName("WMI_POLL ::  " + new Date() + pd1.getKey());
            }
            else if (PollMgr.isSPOLL && "SPOLL".equals(pdProtocol)) {
                Thread.currentThread().setName("STATUSPOLL ::  " + new Date() + pd1.getKey());
            }
            else if (PollMgr.isINTF && "INTF".equals(pdProtocol)) {
                Thread.currentThread().setName("INTF_POLL ::  " + new Date() + pd1.getKey());
            }
            else if (PollMgr.isVIWMIPoll && "VIWMI".equals(pdProtocol)) {
                Thread.currentThread().setName("VIWMI_POLL ::  " + new Date() + " " + pd1.getKey());
            }
            else if (PollMgr.isSNMPPoll && "SNMP".equals(pdProtocol)) {
                Thread.currentThread().setName("SNMP_POLL ::  " + new Date() + " " + pd1.getKey());
            }
            else if (PollMgr.isScriptPoll && "SCRIPT".equalsIgnoreCase(pdProtocol)) {
                Thread.currentThread().setName("SCRIPT_POLL ::  " + new Date() + " " + pd1.getKey());
            }
            else if (! "SPOLL".equals(pdProtocol)) {
                Thread.currentThread().setName("DATAPOLL ::  " + new Date() + pd1.getKey());
            }
            Vector pdTokens = new Vector();
            // The key has the form agent::period::protocol, as built in initialize(Vector). For
            // example, "host1::300::SNMP" gives agent host1, period 300 and protocol SNMP. A
            // non-numeric period throws and is logged below.
            pdTokens = NmsUtil.getStringTokens(this.key, "::");//No I18N
            String agent = (String) pdTokens.elementAt(0);
            period = Integer.parseInt((String) pdTokens.elementAt(1));
            String protocol = (String) pdTokens.elementAt(2);//e.g SNMP
            String oid = null;
            oid = pd1.getOid();
            // Standard edition skips these virtualization and hardware protocols entirely.
            if (NmsUtil.isOPMStandardEdition) {
                if (protocol.equals("VIWebService") || protocol.equals("VIWMI") || protocol.equals("XenService") || protocol.equals("UCS") || protocol.equals("HWMON") || protocol.equals("VLAN") || protocol.equals(NutanixConstants.nutanix_PROTOCOL) || protocol.equals("IPMI")) {
                    return;
                }
            }
            // Lite edition runs only SPOLL and SM_POLL.
            if (NmsUtil.isOPMLiteEdition) {
                if (! (protocol.equals("SPOLL") || protocol.equals("SM_POLL"))) {
                    return;
                }
            }
            // For these protocols, a group is skipped when its parent object matches the reporting
            // server, compared case-insensitively.
            if (protocol.equals("WMI") || protocol.equals("SCRIPT") || protocol.equals("SNMP") || protocol.equals("HWMON") || protocol.equals("URL") || protocol.equals("INTF") || protocol.equals("NETWORKPATH")) {
                if (pd1.getParentObj().equalsIgnoreCase(pd1.getReportingServer())) {
                    return;
                }
            }
            // VIWebService groups under VMMonitor are not collected here, and neither are VIWMI
            // groups whose policy lacks "HyperV-".
            if ((protocol.equals("VIWebService") && pdPolicyName != null && pdPolicyName.equals("VMMonitor")) || (protocol.equals("VIWMI") && pdPolicyName != null && pdPolicyName.indexOf("HyperV-") == -1)) {
                return;
            }
            // An optional hook can veto collection per agent.
            if (checkForConnection != null) {
                if (! checkForConnection.canProceedDataCollection(agent)) {
                    return;
                }
            }
            // On server role 1, only the four listed status and monitoring protocols are
            // collected.
            if ((NmsUtil.getServerRole() == 1) && ! (protocol.equals("SM_POLL") || protocol.equals("PROBE_SPOLL") || protocol.equals("FOSSM_POLL") || protocol.equals("EE_SM_POLL"))) {
                return;
            }
            // Without a provider table, SNMP collection is used. Otherwise a protocol absent from
            // the table yields null, and the resulting failure is caught and logged below.
            if (RunPoll.providerHash == null) {
                this.protocolProv = new SnmpProtocolProvider();
            }
            else {
                this.protocolProv = (ProtocolProvider) RunPoll.providerHash.get(protocol);
            }

            if (DataCollectionConstants.DEBUGGING_MODE) {
                com.adventnet.nms.util.NmsLogMgr.POLLUSER.log(NmsUtil.GetString("Data Collection is started for ") + agent + NmsUtil.GetString(" at ") + new Date(), 2);

            }
            this.protocolProv.collectData(v);
        }
        catch (Exception e) {

            // Errors are logged with the key and not rethrown, so the pool thread survives.
            com.adventnet.nms.util.NmsLogMgr.POLLERR.fail(NmsUtil.GetString("Problem in executing the task for the key ") + this.key + e.getMessage(), e);
        }
        // After about 1000 runs across all instances, the shared counter resets and garbage
        // collection is requested.
        if (counter >= 1000) {
            synchronized (syncInt)
            {
                counter = 0;
                System.gc();
            }
        }
        counter++;
    }

    /**
     * New schedule.
     * 
     * @param key
     *            the key
     * @param period
     *            the period
     */
    static void newSchedule(String key, long period) {
        // Only the serialized scheduler takes explicit schedules; in JDBC mode due times come from
        // the database query.
        if (!RunPoll.useJDBC) {
            RunPoll.serModeScheduler.scheduleTask(key, period);
        }
    }

    /**
     * Schedule.
     * 
     * @param when
     *            the when
     */
    void schedule(long when) {
        RunPoll.serModeScheduler.scheduleTask(this.key, when);
    }

    /**
     * Initialize scheduler.
     */
    static void initializeScheduler() {
        // comifc is copied into the JDBC scheduler at this point, so a later change to
        // RunPoll.comifc does not reach it.
        if (RunPoll.useJDBC) {
            if (NmsUtil.leeEnabled) {
                RunPoll.rdbmsModeScheduler_Lee = PollNameSchedulerForLEE.createScheduler("datapoll", "com.adventnet.nms.poll.RunPoll");
                RunPoll.rdbmsModeScheduler_Lee.comifc = RunPoll.comifc;
            }
            else {
                RunPoll.rdbmsModeScheduler = PollNameScheduler.createScheduler("datapoll", "com.adventnet.nms.poll.RunPoll");//No I18N
                RunPoll.rdbmsModeScheduler.comifc = RunPoll.comifc;
            }
        }
        else {
            RunPoll.serModeScheduler = NameScheduler.createScheduler("datapoll", "com.adventnet.nms.poll.RunPoll");//No I18N
        }
    }

    /**
     * Passes a new poll's due time so the JDBC scheduler can move its next query earlier; in
     * serialized mode nothing happens.
     */
    public static void notifySchedulerAboutNewPoll(long time) {
        if (RunPoll.useJDBC) {
            if (NmsUtil.leeEnabled) {
                rdbmsModeScheduler_Lee.updateMinIFRequired(time);
            }
            else {
                RunPoll.rdbmsModeScheduler.updateMinIFRequired(time);
            }
        }
    }

    /**
     * Start scheduler.
     */
    static void startScheduler() {
        // A DATA_COLLECTION parameter of "false", in any case, prevents starting; a missing or
        // other value proceeds.
        String canproceed = NmsUtil.getParameter("DATA_COLLECTION");
        if ((canproceed != null) && canproceed.equalsIgnoreCase("false")) {
            return;
        }
        if (RunPoll.useJDBC) {
            if (NmsUtil.leeEnabled) {
                if (rdbmsModeScheduler_Lee.isnotStarted()) {
                    rdbmsModeScheduler_Lee.start();
                }
            }
            else {
                if (! RunPoll.rdbmsModeScheduler.isAlive()) {
                    RunPoll.rdbmsModeScheduler.start();
                }
            }
        }
        else {
            if (! RunPoll.serModeScheduler.isAlive()) {
                RunPoll.serModeScheduler.start();
            }
        }
    }

    /**
     * Stop scheduler.
     * 
     * @return true, if successful
     */
    static boolean stopScheduler() {
        // The LEE branch returns shutdown's result, which the shown shutdown always sets to true.
        // The other schedulers return their cleanUp result.
        if (RunPoll.useJDBC) {
            if (NmsUtil.leeEnabled) {
                return rdbmsModeScheduler_Lee.shutdown();
            }
            else {
                RunPoll.rdbmsModeScheduler.stopThis();
                RunPoll.rdbmsModeScheduler.stopProtocolBasedThread();
                if (RunPoll.rdbmsModeScheduler.cleanUp()) {
                    return true;
                }
            }
        }
        else {
            RunPoll.serModeScheduler.stopThis();
            if (RunPoll.serModeScheduler.cleanUp()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Unschedule.
     */
    private void unschedule() {
        // Only the serialized scheduler holds per-key tasks to remove.
        if (RunPoll.serModeScheduler != null) {
            RunPoll.serModeScheduler.removeTask(this.key);
        }
    }

    /**
     * Initialize.
     * 
     * @param name
     *            the name
     */
    @Override
    public void initialize(String name) {
        // Resolves a group key into its PolledData through snmppolls and then PollMgr.comapi.
        // Entries whose lookup fails are skipped. A key with no entry or an empty list is removed
        // from the serialized scheduler. If every lookup fails, the task is neither initialized
        // nor unscheduled, so run returns immediately.
        this.key = name;
        Vector v = null;
        try {
            // A failure in the lookup is logged and the key is left scheduled.
            v = Collector.pollmgr.snmppolls.get(this.key);
        }
        catch (Exception e) {
            com.adventnet.nms.util.NmsLogMgr.POLLERR.fail(NmsUtil.GetString("Problem in getting the polls for the key ") + this.key + e.getMessage(), e);
            return;
        }
        if ((v != null) && (v.size() > 0)) {
            Vector polls = new Vector();
            for (int i = 0; i < v.size(); i++) {
                String pdkey = (String) v.elementAt(i);
                PolledData pd = null;
                try {
                    pd = (PolledData) PollMgr.comapi.getObject(pdkey);
                }
                catch (Exception nse) {
                    com.adventnet.nms.util.NmsLogMgr.POLLUSER.log(NmsUtil.GetString("Problem in getting the object with key  ") + this.key + NmsUtil.GetString(" in RunPoll "), 2);
                }
                // Skips the entry when the lookup fails, so the group holds no null entries.
                if (pd != null) {
                    polls.addElement(pd);
                }
            }
            if (polls.size() > 0) {
                initialize(polls);
            }
            return;
        }
        unschedule();
    }

    /**
     * Initialize.
     * 
     * @param pdatas
     *            Vector of PolledData objects
     */
    @Override
    public void initialize(Vector pdatas) {
        // The key is rebuilt from the first element. If that element is null, the previous key is
        // kept; an empty Vector throws.
        PolledData pd = (PolledData) pdatas.elementAt(0);
        if (pd != null) {
            this.key = pd.getAgent() + "::" + pd.getPeriod() + "::" + pd.getProtocol();
        }
        this.pdatas = pdatas;
    }

    @Override
    public void finalize() {
        howmany--;
    }

    /**
     * Sets the query interval.
     * 
     * @param interval
     *            the new query interval
     */
    static void setQueryInterval(long interval) {
        // Forwards to whichever JDBC scheduler leeEnabled selects.
        if (NmsUtil.leeEnabled) {
            RunPoll.rdbmsModeScheduler_Lee.setQueryInterval(interval);
        }
        else {
            RunPoll.rdbmsModeScheduler.setQueryInterval(interval);
        }
    }

}
