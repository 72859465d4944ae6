/*
 * Queues subnet Nmap scan tasks in two FIFO lists, one for on-demand scans and one for scheduled
 * scans, each drained by its own worker thread that startScanManager creates. addToQue changes the
 * lists under a shared write lock and keeps each list paired with a map keyed by subnet id, so a
 * subnet waits in at most one list, once. An on-demand request pulls its subnet out of the
 * scheduled list. Each worker waits on its own monitor until notified or timed out, takes the head
 * task and runs its scan, while deleteSubnetFromScan drops queued entries and kills running scans;
 * startScanManager must run before the add methods, which call the thread objects it creates.
 */
package com.adventnet.netutils.networkmgmt;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.netutils.api.ipam.IPAMAPIUtil;
import com.adventnet.netutils.ipam.RunNmap;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.sql.Timestamp;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/** Maintains two queues for Subnet scan.One is for on demand scan Que & other for schedule scan Que.
 * Each Que is served by its own thread.
 */
public class SubnetNmapScanManager 
{
   /**
    * Volatile because the worker wait loops read it from other threads; it becomes true only after
    * both workers are started, and setting it false lets waiting workers leave their loops.
    */
   private static volatile boolean isScanMgrStarted = false;
   /**
    * Both lists hold RunNmap tasks in scan order and are changed only while THREADQUEWRITELOCK is
    * held, by add, take and delete.
    */
   private static LinkedList schedulerQue = new LinkedList();
   private static LinkedList onDemandQue = new LinkedList();
   /**
    * Subnet id to the exact task object in the matching list, used for constant-time duplicate
    * checks and to find the object LinkedList.remove needs; 100 is only the initial capacity.
    */
   private static ConcurrentHashMap schedulerQueMap = new ConcurrentHashMap(100);
   private static ConcurrentHashMap onDemandQueMap = new ConcurrentHashMap(100);
   private static Logger logger = Logger.getLogger("IPAM_Logger");
   /**
    * Null until startScanManager runs, so addToOnDemandQue and addToSchedulerQue must only be
    * called after it.
    */
   private ThreadQueManager onDemandThread;
   private ThreadQueManager schedulerThread;
   /**
    * Status written to the SubNetwork STATUS column for every subnet sitting in a list.
    */
   public static final Integer WAITING_IN_QUEUE = new Integer(4);
   
   /**
    * Each worker waits on its own monitor, and notifyTaskAdd notifies the same object, so a
    * wake-up reaches only the worker for that list.
    */
   private static final Object SCHEDULERQUELOCK = new Object();
   private static final Object ONDEMANDQUELOCK = new Object();
   /**
    * Serialises all list and map changes so a take, an add and a delete never interleave.
    */
   private static final Object THREADQUEWRITELOCK = new Object();
   
   /**
    * Serialises both updateStatus overloads so their database writes do not overlap.
    */
   private static final Object THREADQUE_STATUS_UPDATE_LOCK = new Object();
   
   /**
    * Operation codes for addToQue; they share values with the queue-type codes below but are kept
    * separate.
    */
   private static final int ADD_TO_ONDEMAND_QUE = 1;
   private static final int ADD_TO_SCHEDULER_QUE = 2;
   
   private static final int ON_DEMAND_QUE = 1;
   private static final int SCHEDULER_QUE = 2;
   
   private static SubnetNmapScanManager nmapScanManager = null;
   
   /**
    * The task each worker last took, kept so deleteSubnetFromScan can kill the scan that is
    * running for a deleted subnet.
    */
   private RunNmap onDemandTask = null;
   private RunNmap schedulerTask = null;
   
   /**
    * Set to a new object the first time the matching worker starts waiting and never reset here,
    * so non-null means that worker has waited at least once.
    */
   public static Object isOnDemandThreadMovedToWait = null;
   public static Object isOnSchedulerThreadMovedToWait = null;
   
   public static boolean isScanManagerStarted()
    {
        return isScanMgrStarted;
    }
    
   /**
    * Synchronized on the class so concurrent first calls still create a single instance.
    */
   public static synchronized SubnetNmapScanManager getInstance()
   {
       if(nmapScanManager == null)
       {
           nmapScanManager = new SubnetNmapScanManager();
       }
       return nmapScanManager;
   }
   
    private SubnetNmapScanManager()
    {
    }
   
    /** On Demand & Scheduler Que manager threads are started.
     */
    public synchronized void startScanManager()
    {
        try
        {
            // Makes repeated calls no-ops once both workers are running.
            if(!isScanMgrStarted)
            {
                onDemandThread = new ThreadQueManager(ON_DEMAND_QUE);
                Thread onDemandThrd = new Thread(onDemandThread);
                onDemandThrd.start();

                schedulerThread = new ThreadQueManager(SCHEDULER_QUE);
                Thread schedulerThrd = new Thread(schedulerThread);
                schedulerThrd.start();
                isScanMgrStarted = true;
            }
        }
        catch (Exception ex)
        {
            logger.log(Level.WARNING, "Exception in startScanManager() in SubnetNmapScanManager ===> {0}",ex);
        }
    }
    
    public synchronized void stopScanManager()
    {
        // Cleared before halting so the woken workers see the flag false and leave their wait
        // loops; a scan already running still completes, since run is only checked between tasks.
        isScanMgrStarted = false;
        onDemandThread.halt();
        schedulerThread.halt();
    }
    
    public synchronized void addToOnDemandQue(RunNmap scanTask)
    {
        // The task is queued before the notify, so the worker that wakes finds it on its next
        // poll.
        addToQue(ADD_TO_ONDEMAND_QUE, scanTask);
        onDemandThread.notifyTaskAdd(ON_DEMAND_QUE);
    }
    
    public synchronized void addToSchedulerQue(RunNmap scanTask)
    {
        addToQue(ADD_TO_SCHEDULER_QUE, scanTask);
        schedulerThread.notifyTaskAdd(SCHEDULER_QUE);
    }
    
    private synchronized void addToQue(int operation, RunNmap scanTask)
    {
        try
        {
            //THREADQUEWRITELOCK is made to avoid concurrent add of on demand & scheduler task
            synchronized(THREADQUEWRITELOCK)
            {
                if(operation == ADD_TO_ONDEMAND_QUE)
                {
                    // Example: if subnet 7 waits in the scheduled list, an on-demand request for 7
                    // removes it there and appends it here, so the on-demand worker scans it
                    // instead.
                    if (schedulerQueMap.containsKey(scanTask.getSubnetId()))
                    {
                        schedulerQue.remove(schedulerQueMap.get(scanTask.getSubnetId()));
                        schedulerQueMap.remove(scanTask.getSubnetId());
                    }
                    if (onDemandQue.isEmpty())
                    {
                        // An empty list means any keys left in the map are stale, so the map is
                        // reset to mirror the list before the new entry goes in.
                        onDemandQueMap.clear();
                        onDemandQue.addFirst(scanTask);
                        onDemandQueMap.put(scanTask.getSubnetId(), scanTask);
                        logger.log(Level.INFO, "addToQue() : Subnet Address : {0} : Subnet ID : {1} Added to OnDemandQue", new Object[]{scanTask.getSubnetInAction(), scanTask.getSubnetId()});
                        // Passes every id now waiting in this list, not just the new one, so all
                        // of their rows are rewritten to WAITING_IN_QUEUE within the criteria used
                        // by the private updateStatus.
                        updateStatus(onDemandQueMap.keySet().toArray(), WAITING_IN_QUEUE);
                    } 
                    else if (!onDemandQueMap.containsKey(scanTask.getSubnetId()))
                    {
                        onDemandQue.addLast(scanTask);
                        onDemandQueMap.put(scanTask.getSubnetId(), scanTask);
                        logger.log(Level.INFO, "addToQue() : Subnet Address : {0} : Subnet ID : {1} Added to OnDemandQue", new Object[]{scanTask.getSubnetInAction(), scanTask.getSubnetId()});
                        updateStatus(onDemandQueMap.keySet().toArray(), WAITING_IN_QUEUE);
                    } 
                }
                else if(operation == ADD_TO_SCHEDULER_QUE)
                {
                    if (schedulerQue.isEmpty())
                    {
                        // Same resynchronisation as for the on-demand map: an empty list drops
                        // every key left in its map.
                        schedulerQueMap.clear();
                    }
                    //Subnets already waiting in either Que are not added again
                    if (!schedulerQueMap.containsKey(scanTask.getSubnetId()) && !onDemandQueMap.containsKey(scanTask.getSubnetId()))
                    {
                        schedulerQue.addLast(scanTask);
                        schedulerQueMap.put(scanTask.getSubnetId(), scanTask);
                        logger.log(Level.INFO, "addToQue() : Subnet Address : {0} : Subnet ID : {1} Added to Scheduler Que", new Object[]{scanTask.getSubnetInAction(), scanTask.getSubnetId()});
                        updateStatus(schedulerQueMap.keySet().toArray(), WAITING_IN_QUEUE);
                    }
                    // Logged on every scheduled add, including when the task was skipped as a
                    // duplicate.
                    logger.log(Level.WARNING, "addToQue() : Scheduler que size : {0}", new Object[]{schedulerQue.size()});
                }
            }
        }
        catch(Exception e)
        {
            logger.log(Level.WARNING, "Exception in addToQue() in SubnetNmapScanManager.java : {0}", e);
            e.printStackTrace();
        }
    }
    
    /**
     * Gets the Task on Demand & Scheduler Que for scanning.<br>
     * Task that is retrieved is removed from the Que.
     */
    private static synchronized RunNmap getFromQue(int queType)
    {
        RunNmap removedTask = null;
        if(queType == ON_DEMAND_QUE)
        {
            if(!onDemandQue.isEmpty())
            {
                removedTask = (RunNmap) onDemandQue.removeFirst(); 
                onDemandQueMap.remove(removedTask.getSubnetId());
                logger.log(Level.INFO, "Removed scanTask for scanning from OnDemand Que: subnet ID {0} || subnet Address : {1}", new Object[]{removedTask.getSubnetId(), removedTask.getSubnetInAction()});
            }
        }
      
        else if(queType == SCHEDULER_QUE)
        {
            if(!schedulerQue.isEmpty())
            {
                removedTask = (RunNmap) schedulerQue.removeFirst();
                schedulerQueMap.remove(removedTask.getSubnetId());
                logger.log(Level.INFO, "Removed scanTask for scanning from Scheduler Que: subnet ID {0} || subnet Address : {1}", new Object[]{removedTask.getSubnetId(), removedTask.getSubnetInAction()});
            }
        }
        return removedTask;
    }
    
    private static RunNmap getTaskForScanning(int queType)
    {
        try
        {
            // Taking under the write lock keeps the list and its map in step with concurrent adds
            // and deletes; any exception becomes null, which the caller treats as an empty list
            // and waits.
            synchronized (THREADQUEWRITELOCK)
            {
                return getFromQue(queType);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }       
    }
   
    /**
     * Blocks until a task is available in the Que of the given queType.
     */
    private RunNmap getFirstSubnetTaskFromQue(int queType)
    {
        // Polls once without waiting; only when nothing is queued does the worker enter the wait
        // loop below.
        RunNmap task = getTaskForScanning(queType);
        if (queType == ON_DEMAND_QUE)
        {
            synchronized (ONDEMANDQUELOCK)
            {
                /*
                 * Wait until a task is added to the que, checking again at least every 100 seconds.
                 */
                while (task == null && isScanMgrStarted)
                {
                    try
                    {
                        if(isOnDemandThreadMovedToWait == null)
                        isOnDemandThreadMovedToWait = new Object();
                        // The timed wait bounds the delay when a notification arrives while this
                        // worker is not waiting, because a notify is not remembered for a later
                        // wait.
                        ONDEMANDQUELOCK.wait(100000L);
                    }
                    catch (InterruptedException e)
                    {
                        // An interrupt is only logged; the loop polls again and keeps waiting
                        // while the manager runs.
                        logger.log(Level.WARNING, "InterruptedException in getFirstThreadFromQue() : {0}", e);
                    }
                    // Returns null only once isScanMgrStarted is false, which the worker loop
                    // treats as nothing to scan.
                    task = getTaskForScanning(ON_DEMAND_QUE);
                }
            }
        }
        else if (queType == SCHEDULER_QUE)
        {
            synchronized (SCHEDULERQUELOCK)
            {
                /*
                 * Wait until a task is added to the que, checking again at least every 100 seconds.
                 */
                while (task == null && isScanMgrStarted)
                {
                    try
                    {
                        if(isOnSchedulerThreadMovedToWait == null)
                        isOnSchedulerThreadMovedToWait = new Object();
                        SCHEDULERQUELOCK.wait(100000L);
                    }
                    catch (InterruptedException e)
                    {
                        logger.log(Level.WARNING, "InterruptedException in getFirstThreadFromQue() : {0}", e);
                    }
                    task = getTaskForScanning(SCHEDULER_QUE);
                }
            }
        }
        return task;
    }
    
    /**
     * Inner, non-static class so its run method can write the outer instance's onDemandTask and
     * schedulerTask fields.
     */
    class ThreadQueManager implements Runnable
    {
        /**
         * Volatile so the false written by halt from another thread is seen by the worker loop.
         */
        volatile boolean run = true;
        int queType;
        
        ThreadQueManager(int queType)
        {
            this.queType = queType;
        }
        
        public void run()
        {
            // Each pass takes one task and scans it synchronously, so each list has at most one
            // scan running at a time; exceptions are logged and the loop continues.
            while (run)
            {
                try
                {
                    if(queType == ON_DEMAND_QUE)
                    {
                        // Stored in the field before scanning so deleteSubnetFromScan can find the
                        // running task; the field keeps the last task after its scan ends until
                        // the next take replaces it.
                        onDemandTask = getFirstSubnetTaskFromQue(ON_DEMAND_QUE);
                        if (onDemandTask != null)
                        {
                            onDemandTask.scanSubnetWithNMap();
                        }
                    }
                    else if(queType == SCHEDULER_QUE)
                    {
                        schedulerTask = getFirstSubnetTaskFromQue(SCHEDULER_QUE);
                        if (schedulerTask != null)
                        {
                            schedulerTask.scanSubnetWithNMap();
                        }
                    }
                }
                catch (Exception e)
                {
                    logger.log(Level.WARNING, "Exception in ThreadQueManager in SubnetNmapScanManager.java : {0}", e);
                }
            }
        }
        
        protected void halt()
        {
            // Clearing run, together with the flag cleared in stopScanManager, makes the woken
            // worker get null and exit its loop.
            run = false;
            notifyTaskAdd(queType);
        }
        
        /**
         * The parameter, not this instance's queType, picks the monitor; callers pass the type
         * matching the worker they hold.
         */
        protected void notifyTaskAdd(int queType)
        {
            if(queType == ON_DEMAND_QUE)
            {
                synchronized (ONDEMANDQUELOCK)
                {
                    ONDEMANDQUELOCK.notifyAll();
                }
            }
            else if(queType == SCHEDULER_QUE)
            {
                synchronized (SCHEDULERQUELOCK)
                {
                    SCHEDULERQUELOCK.notifyAll();
                }
            }
        }
    }
    
    /**
     * Only reads the row, returning false when PROBEID holds a value and true otherwise, so the
     * caller knows whether to set it.
     */
    private boolean updateProbeId(Criteria criteria)
    {
        try
        {
            SelectQuery query = new SelectQueryImpl(new Table("SubNetwork"));
            query.addSelectColumn(new Column("SubNetwork", "NETID"));
            query.addSelectColumn(new Column("SubNetwork", "PROBEID"));
            query.setCriteria(criteria);
            DataObject dataObj = DataAccess.get(query);
            Row r = dataObj.getRow("SubNetwork", criteria);
            // String concatenation turns a null column into text, so isNotNull receives a string
            // in every case.
            String probeid = "" + r.get("PROBEID");
            if (IPAMAPIUtil.isNotNull(probeid))
            {
                return false;
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return true;
    }
    
    /**
     * Overload used by addToQue: the netAddress argument is an array of subnet ids, matched
     * against NETID and filtered further by STATUS relative to RunNmap.IN_PROGRESS, using the
     * comparator codes passed.
     */
    private void updateStatus(Object netAddress, Integer status)
    {
        try
        {
            synchronized (THREADQUE_STATUS_UPDATE_LOCK)
            {
                Criteria netIdCriteria = new Criteria(new Column("SubNetwork", "NETID"), netAddress, 8);
                Criteria criteria = new Criteria(new Column("SubNetwork", "STATUS"), RunNmap.IN_PROGRESS, 1).and(netIdCriteria);
                UpdateQuery query = new UpdateQueryImpl("SubNetwork");
                query.setUpdateColumn("STATUS", status);
                query.setCriteria(criteria);
                DataAccess.update(query);
            }
        }
        catch (Exception ex)
        {
            logger.log(Level.WARNING,"Exception in updateStatus() method in SubnetNmapScanManager.java===>{0}",ex);
        }
    }
    
    /**
     * Sets STATUS for one subnet; a finished scan also stamps LAST_SCAN_TIME with the current
     * time, and an empty PROBEID is filled with this server's probe key when the server role is 2.
     */
    public void updateStatus(Long netId, Integer status)
    {
        try
        {
            synchronized (THREADQUE_STATUS_UPDATE_LOCK)
            {
                Criteria criteria = new Criteria(new Column("SubNetwork", "NETID"), netId, 0);
                UpdateQuery query = new UpdateQueryImpl("SubNetwork");
                query.setUpdateColumn("STATUS", status);
                query.setCriteria(criteria);
                // Read inside the status lock, so no other status write interleaves between this
                // check and the update below.
                boolean isProbeIdNull = updateProbeId(criteria);
                if (status.equals(RunNmap.FINISHED_SCAN))
                {
                    query.setUpdateColumn("LAST_SCAN_TIME", new Timestamp(System.currentTimeMillis()));
                }
                if (isProbeIdNull && NmsUtil.getServerRole() == 2)
                {
                    query.setUpdateColumn("PROBEID", Long.valueOf(NmsUtil.getProbeKey()).longValue());
                }
                DataAccess.update(query);
            }
        }
        catch (Exception ex)
        {
            logger.log(Level.WARNING,"Exception in updateStatus(netId,status) method in SubnetNmapScanManager.java===>{0}",ex);
        }
    }
    
    /** Invoked after the network or subnet is deleted. This is needed to remove the subnet whos id is deleted from
     *  the scanning Que, or to kill its scan if it is being scanned.
     * @param subnetId
     */
    public synchronized void deleteSubnetFromScan(Long subnetId)
    {
        try
        {
            if(subnetId != null)
            {
                synchronized(THREADQUEWRITELOCK)
                {
                    // else-if suffices because addToQue keeps a subnet in one list at most.
                    if (onDemandQueMap.containsKey(subnetId))
                    {
                        onDemandQue.remove(onDemandQueMap.get(subnetId));
                        onDemandQueMap.remove(subnetId);
                    }
                    else if (schedulerQueMap.containsKey(subnetId))
                    {
                        schedulerQue.remove(schedulerQueMap.get(subnetId));
                        schedulerQueMap.remove(subnetId);
                    }
                }
                // Compares long values, not Long references, because two equal Long objects need
                // not be the same instance.
                if (onDemandTask != null && subnetId.longValue() == onDemandTask.getSubnetId().longValue())
                {
                    onDemandTask.killCurrentSubnetScanProcess();
                }
                if (schedulerTask != null && subnetId.longValue() == schedulerTask.getSubnetId().longValue())
                {
                    schedulerTask.killCurrentSubnetScanProcess();
                }
            }
            // Wake both Que threads so they check their Que again
            if (onDemandThread != null)
            {
                onDemandThread.notifyTaskAdd(ON_DEMAND_QUE);
            }
            if (schedulerThread != null)
            {
                schedulerThread.notifyTaskAdd(SCHEDULER_QUE);
            }
        }
        catch(Exception ex)
        {
           logger.log(Level.WARNING,"Exception in deleteSubnetFromScan() method in SubnetNmapScanManager.java===>{0}",ex);
        }
    }
    
    public void deleteSubnetFromScan(String deleteFrom, DataObject data)
    {
        try
        {
            // Each SubNetwork row's column 1 is read as the subnet id and removed through the
            // single-id overload; an exception on one row stops the loop in the catch below.
            Iterator itr = data.getRows("SubNetwork");
            while(itr.hasNext())
            {
                Row row = (Row) itr.next();
                Long subnetId = (Long) row.get(1);
                deleteSubnetFromScan(subnetId);
            }
        }
        catch(Exception ex)
        {
           logger.log(Level.WARNING,"Exception in deleteSubnetFromScan(delFrom, resIDs) method in SubnetNmapScanManager.java===>{0}",ex);
        }
    }
}
