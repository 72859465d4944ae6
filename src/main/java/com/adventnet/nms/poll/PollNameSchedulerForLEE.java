/*
 * Schedules polled-data work in two stages. A fetcher thread repeatedly asks the shared
 * CommonMgrInterface for PolledData groups due from the current minimum time onward and queues
 * them. An executor thread takes each group, waits until it is nearly due, builds a fresh task of
 * the configured class and submits it to the status-poll or data-poll pool according to protocol.
 * The fetcher and updateMinIFRequired share min and updateMin under syncInt, so a newly added
 * earlier poll pulls the next query back. comifc must be assigned before start, which creates the
 * threads; shutdown stops them so a later start can rebuild everything.
 */
package com.adventnet.nms.poll;

import com.adventnet.management.transaction.ConnectionPool;
import com.adventnet.me.opmanager.server.util.OpmCommonUtil;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;
import com.calvodex.opmanager.server.diagnostics.GenerateThreadDump;
import com.me.opmanager.server.poll.DevicePollScheduler;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicBoolean;

class PollNameSchedulerForLEE {

    /**
     * Default only; the constructor replaces it with RunPoll.DATA_COLLECTION_QUERY_INTERVAL, and
     * setQueryInterval can change it while running.
     */
    private long queryInterval = 1500L;
    /**
     * Time at which the last fetch pass began; the fetcher waits until queryInterval has passed
     * since this value before querying again.
     */
    private long lastQueriedTime;

    /**
     * Hand-off queue of Vector groups from the fetcher to the executor thread; it is cleared when
     * the clock is found to have moved back.
     */
    private LinkedBlockingQueue times;

    private LinkedBlockingQueue storeDataVector;
    private ThreadPoolExecutor pollDataExecutor;
    private ThreadPoolExecutor storeDataExecutor;
    private ThreadPoolExecutor statusPollExecutor;

    /**
     * Set to true at construction and again by shutdown, and false once start has launched the
     * threads; start and shutdown each act only in the matching state.
     */
    private AtomicBoolean isnotStarted;

    /**
     * Source of scheduled PolledData. RunPoll assigns it after construction, and the fetcher
     * thread calls it without a null check.
     */
    CommonMgrInterface comifc;

    /**
     * Lock guarding min and updateMin between the fetcher thread and updateMinIFRequired.
     */
    private Integer syncInt = new Integer(0);

    /**
     * Earliest due time the next fetch starts from. While updateMin is true, the fetcher reloads
     * min from comifc before its next query. Setting updateMin to false keeps a directly lowered
     * min.
     */
    private volatile long min;
    private volatile boolean updateMin = true;

    private Thread pdFetcherThread;
    private Thread pdExecutorThread;

    /**
     * Class instantiated once per group by the executor; it must implement WebNMSRunnable and have
     * a public no-argument constructor. If the lookup fails, this stays null and every task
     * creation fails and is logged.
     */
    private Class classInstance;

    private PollNameSchedulerForLEE(String className) {

        try {
            classInstance = Class.forName(className);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        queryInterval = RunPoll.DATA_COLLECTION_QUERY_INTERVAL;
        times = new LinkedBlockingQueue();
        isnotStarted = new AtomicBoolean(true);
    }

    public static PollNameSchedulerForLEE createScheduler(String name, String className) {
        return new PollNameSchedulerForLEE(className);
    }

    boolean start() {

        // A repeated call while started does nothing and still returns true.
        if (isnotStarted.get()) {
            if (!NmsUtil.isRemotePoller) {
                // Remote pollers skip the database restaggering of due times.
                updateTimeVal();
            }
            // Pool sizes come from the "datapoll" and "statuspoll" entries, which must be Integer
            // objects or the casts fail.
            Properties threads = OpmCommonUtil.getInstance().readTheConfFile();
            // An existing pool is reused unless it is missing or was shut down by a previous
            // shutdown.
            if (pollDataExecutor == null || pollDataExecutor.isShutdown()) {
                pollDataExecutor = (ThreadPoolExecutor) Executors.newFixedThreadPool(((Integer) threads.get("datapoll")).intValue());
            }
            if (statusPollExecutor == null || statusPollExecutor.isShutdown()) {
                statusPollExecutor = (ThreadPoolExecutor) Executors.newFixedThreadPool(((Integer) threads.get("statuspoll")).intValue());
            }

            pdFetcherThread = new Thread(new PDFetcherThread());
            pdFetcherThread.start();

            pdExecutorThread = new Thread(new PDExecutorThread());
            pdExecutorThread.start();

            DevicePollScheduler.getInstance().startIntfDataPolling();
            // The flag clears only after both threads and interface polling have been started.
            isnotStarted.set(false);
        }
        return true;
    }

    /**
     * Lowers min to one less than a new poll's due time when that time is at or before min. For
     * example, min 10000 and newPdTime 8000 give min 7999. It also clears updateMin, so the
     * fetcher's next query uses this value instead of reloading from comifc. Later due times leave
     * min unchanged.
     */
    synchronized void updateMinIFRequired(long newPdTime) {

        if (Collector.DEBUGGING_MODE) {
            SimpleDateFormat sdf = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss:SSS");
            NmsLogMgr.POLLUSER.log("PollNameScheduler:updateMinIFRequired:: newPdTime :" + sdf.format(newPdTime)+", Min - "+sdf.format(min), 3);
        }
        synchronized (syncInt) {
            if (newPdTime <= min) {
                min = newPdTime - 1;
                updateMin = false;
            }
        }
    }

    class PDExecutorThread implements Runnable {

        public PDExecutorThread() {

        }

        @Override
        public void run() {
            while (true) {
                try {

                    // Blocks until the fetcher has queued a group.
                    Vector v = (Vector) times.take();
                    // The group's first element decides both when the whole group runs and which
                    // pool receives it.
                    PolledData pd = (PolledData) v.elementAt(0);
                    // Groups due within the next 10 s are submitted at once; later ones sleep
                    // until 10 s before they are due. For example, a group due now+25 s sleeps 15
                    // s. Because this is a single thread, everything queued behind that group
                    // waits too.
                    long currTime = System.currentTimeMillis() + 10000;
                    long pdTimeVal = pd.getTimeVal();

                    if (pdTimeVal > currTime) {
                        try {
                            Thread.sleep(pdTimeVal - currTime);
                        } catch (Exception e) {
                            NmsLogMgr.MISCERR.fail(NmsUtil.GetString("Exception while trying to wait in PollNameScheduler"), e); //No I18N
                        }
                    }
                    // Each group gets a new task instance, initialized with the whole Vector.
                    WebNMSRunnable task = (WebNMSRunnable) classInstance.newInstance();

                    task.initialize(v);
                    // SPOLL groups go to the status pool and INTF groups are dropped here, since
                    // interface data polling is started separately in start. Every other protocol
                    // goes to the data pool.
                    if (pd.getProtocol().equals("SPOLL")) {
                        statusPollExecutor.submit(task);
                    } else if (pd.getProtocol().equals("INTF")) {
                        // INTF tasks are not submitted here
                    } else {
                        pollDataExecutor.submit(task);
                    }
                } catch (Exception e) {
                    NmsLogMgr.MISCERR.fail(NmsUtil.GetString("Exception while creating the runnable instance in PollNameScheduler"), e); //No I18N
                }
            }
        }
    }

    private class PDFetcherThread implements Runnable {

        /**
         * Clock reading from the previous loop, used to detect the system time moving backward.
         */
        long prevTime = System.currentTimeMillis();

        /**
         * Handles a backward clock jump of more than two minutes since the last loop. Stored due
         * times are shifted back by the jump through reduceTimeVal and min is shifted equally.
         * Queued groups, timed on the old clock, are dropped, and min is kept from being reloaded.
         * For example, prevTime 1,000,000 and now 800,000 give diff 200,000 > 120,000, so
         * everything shifts by 200 s. Smaller backward jumps and forward jumps are ignored.
         */
        private void checkAndadjustForTimeReversion() {
            long temp = System.currentTimeMillis();
            long diff = prevTime - temp;
            if (diff > 2 * 60 * 1000) {
                comifc.reduceTimeVal(diff);
                synchronized (syncInt) {
                    min = min - diff;
                    times.clear();
                    updateMin = false;
                }
            }

            prevTime = temp;
        }

        @Override
        public void run() {
            Vector temp = null;
            long tempTime1 = System.currentTimeMillis();
            while (true) {
                try {

                    // With no polled data registered, the thread idles in 1 s steps and skips the
                    // clock check.
                    if (comifc.getPdCount() <= 0) {
                        Thread.sleep(1000);
                        continue;
                    }

                    checkAndadjustForTimeReversion();
                    synchronized (syncInt) {
                        // min is reloaded from comifc only after a completed fetch, not after a
                        // direct lowering.
                        if (updateMin) {
                            min = comifc.getMinElement(min);
                            updateMin = false;
                        }
                    }

                    // If the earliest due time is more than 5 s away, no query is made; the loop
                    // rechecks every second.
                    if (min > System.currentTimeMillis() + 5000) {
                        Thread.sleep(1000);
                        continue;
                    }

                    long currTime = System.currentTimeMillis();
                    long diffTime = currTime - lastQueriedTime;

                    // Every 30 minutes (1,800,000 ms), the pool and save queue sizes are logged.
                    if ((currTime - tempTime1) > 1800000) {
                        printPollQueueSize();
                        tempTime1 = currTime;
                    }

                    // Throttles queries to one per queryInterval. For example, with 1500 ms and a
                    // last query 1000 ms ago, it sleeps 500 ms. A zero or negative difference, as
                    // on the first pass or after the clock moved back, causes no sleep.
                    if (diffTime < queryInterval && diffTime > 0) {
                        try {
                            Thread.sleep(queryInterval - diffTime);
                        } catch (Exception e) {
                            NmsLogMgr.MISCERR.fail("PDFetcherThread: Exception while trying to wait in PollNameScheduler", e);//No I18N
                        }
                    }
                    long tempTime = System.currentTimeMillis();

                    // Fetches from just before min over a window of queryInterval plus 1000 ms;
                    // 1500 ms gives 2500 ms. Setting updateMin afterwards makes the next pass
                    // reload min from comifc.
                    temp = comifc.getScheduledObjects(min - 1, (int) (queryInterval + 1000), 2000);
                    updateMin = true;

                    if (Collector.DEBUGGING_MODE) {
                        NmsLogMgr.POLLUSER.log("PDFetcherThread: Time to get the scheduledobjects  of size :::" + temp.size() + ":: took "
                                + (System.currentTimeMillis() - tempTime) + " msecs. queryInterval - " + queryInterval + " min - " + min, 4);
                    }

                    times.addAll(temp);
                    // Records the time taken before any throttle sleep, so the next interval is
                    // measured from the start of this pass.
                    lastQueriedTime = currTime;

                } catch (Exception e) {
                    NmsLogMgr.MISCERR.fail("PDFetcherThread: Exception while trying to get the scheduled objects", e); //NO I18N
                }
            }
        }
    }

    boolean isnotStarted() {

        return isnotStarted.get();
    }

    /**
     * Acts only when started. It stops both loop threads, shuts down both pools (already queued
     * tasks may still run) and stops interface polling. It then marks the scheduler stopped, so
     * start recreates the threads and pools.
     */
    boolean shutdown() {
        if (!isnotStarted.get()) {
            pdFetcherThread.stop();
            pdExecutorThread.stop();
            pollDataExecutor.shutdown();
            statusPollExecutor.shutdown();
            DevicePollScheduler.getInstance().stopIntfDataPolling();
            isnotStarted.set(true);
        }
        return true;
    }

    /**
     * The new value changes both the throttle sleep and the fetch window from the next fetcher
     * pass on.
     */
    void setQueryInterval(long time) {

        NmsLogMgr.POLLUSER.log("PollNameScheduler:setQueryInterval:: time :" + time, 3);
        this.queryInterval = time;
    }

    /**
     * Logs the backlog of the data, status and save queues and requests a thread dump when any of
     * them exceeds 500. Errors are printed, not thrown, so the fetcher loop continues.
     */
    private void printPollQueueSize() {
        try {
            int dataPollQueueSize = pollDataExecutor.getQueue().size();
            int statusPollQueueSize = statusPollExecutor.getQueue().size();
            int savePollQueueSize = SaveDataScheduler.getInstance().getQueueSize();
            OpManagerLogger.DAIO_ERR.log("dataPollQueueSize : " + dataPollQueueSize, 3);//No I18N
            OpManagerLogger.DAIO_ERR.log("statusPollQueueSize : " + statusPollQueueSize, 3);//No I18N
            OpManagerLogger.DAIO_ERR.log("savePollQueueSize : " + savePollQueueSize, 3);//No I18N
            if (dataPollQueueSize > 500 || statusPollQueueSize > 500 || savePollQueueSize > 500) {
                GenerateThreadDump.getInstance().generate();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Spreads the stored due times (TIMEVAL) of active SNMP and INTF rows so they don't all fall
     * due at startup. For each distinct period, the IDs in order get times 1 s apart starting at
     * currTime+1000, wrapping back to currTime+1000 once the offset reaches the cap. For example,
     * period 300 gives offsets 1 s to 300 s, then 1 s again. updateTime carries over between
     * periods, so a new period continues from the previous offset.
     */
    private void updateTimeVal() {

        ResultSet rs = null;
        try {
            NmsLogMgr.POLLUSER.log("PollNameSchedulerForLEE:: Inside updateTimeVal", 3);
            long currTime = System.currentTimeMillis();
            ConnectionPool conn = ConnectionPool.getInstance();
            rs = conn.executeQueryStmt("select PERIOD from PolledData where (PROTOCOL='SNMP' or PROTOCOL='INTF') and ACTIVE='true' group by PERIOD order by PERIOD");

            List<Map> list = new ArrayList<Map>();//No I18N
            Map resultMap = null;
            while (rs.next()) {
                resultMap = new HashMap();
                resultMap.put("period", Long.valueOf(rs.getLong(1)).intValue());//NO I18N
                list.add(resultMap);
            }
            NmsLogMgr.POLLUSER.log(list.toString(), 3);
            PreparedStatement preStmt = conn.getPreparedStatement("Update POLLEDDATA set TIMEVAL=? where ID=?");//NO I18N
            int batchCount = 0;
            long updateTime = currTime;
            for (Map map : list) {
                int period = (Integer) map.get("period");//NO I18N
                rs = conn.executeQueryStmt("select ID from PolledData where (PROTOCOL='SNMP' or PROTOCOL='INTF') and ACTIVE='true' and PERIOD=" + period + " order by ID");//NO I18N
                // Periods longer than 900 s are still spread over at most 15 minutes.
                long upperLimit = Math.min(period, 900) * 1000l;

                while (rs.next()) {
                    long id = rs.getLong(1);
                    if ((updateTime - currTime) >= upperLimit) {
                        updateTime = (currTime + 1000);
                    } else {
                        updateTime += 1000;
                    }
                    preStmt.setLong(1, updateTime);
                    preStmt.setLong(2, id);
                    preStmt.addBatch();
                    // Sends the accumulated updates roughly every 5000 rows to bound the batch
                    // size.
                    if (batchCount++ >= 5000) {
                        preStmt.executeBatch();
                        batchCount = 0;
                    }
                }
            }
            // Flushes the final partial batch.
            if (batchCount != 0) {
                preStmt.executeBatch();
            }
            NmsLogMgr.POLLUSER.log("Time to update pd time val - " + (System.currentTimeMillis() - currTime) + " msecs.", 3);    //NO I18N

        } catch (Exception ex) {
            // A failure is only printed, and batches already executed stay applied.
            ex.printStackTrace();
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}
