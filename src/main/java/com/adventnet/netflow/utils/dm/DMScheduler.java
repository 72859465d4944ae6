/*
 * Builds one shared scheduler that hands data-space names to a DMProcessor and starts
 * warm-cruncher threads. The constructor picks database-specific config paths, creates the
 * processor, and queues every data space the DataSpaceHandler reports. It then forces the NFA1,
 * WLC1 and AS1 base names and collects names for warm crunching. run drains the queue under a
 * lock, registering each name with the processor at most once. startDM runs the queue, then starts
 * threads that share one WarmCruncher built from this processor.
 */
package com.adventnet.netflow.utils.dm;

import com.adventnet.netflow.dynamictable.DataSpaceHandler;
import com.adventnet.netflow.flow.collector.NetFlowService;
import com.adventnet.netflow.flow.util.NetFlowUtil;
import com.adventnet.netflow.la.util.dm.DMProcessor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DMScheduler
{

    /**
     * Volatile so the unlocked fast-path read in getInstance sees a fully constructed instance
     * published inside the synchronized block.
     */
    private static volatile DMScheduler dms = null;

    private static Logger sysout = null;

    private DMProcessor processor = null;

    private String dmXml = null;

    private String dsDMXml = null;

    /**
     * Passed to the processor only for names starting with "AS"; other names get null.
     */
    private static final String[] ASTASKPARAMS = {"AS_tableName","AS_alteredTblName","AS_preprocessor","AS_processName","AS_postprocessName","AS_tableType"};
    
    private ConcurrentLinkedQueue<String> dsQueue = new ConcurrentLinkedQueue<>();

    /**
     * Filled only when meta tables are populated, so it may stay empty and startWarmCruncherForDS
     * then starts no threads.
     */
    private HashSet<String> warmCruncherHashSet = new HashSet<>();

    /**
     * Names already handed to the processor; later requests for the same name are logged and
     * skipped.
     */
    private HashSet<String> dSpace = new HashSet<>();

    public static DMScheduler getInstance()
    {
        if (dms != null)
        {
            return dms;
        }

        synchronized (DMScheduler.class)
        {
            if (dms == null)
            {
                dms = new DMScheduler();
            }
        }

        return dms;
    }

    private DMScheduler()
    {
        // The logger is static but set here, so it must be assigned before any helper below logs.
        sysout = Logger.getLogger("systemprint");

        // Must run before the processor is built, because it sets dmXml and dsDMXml.
        setDMFile();
        processor = new DMProcessor(dmXml);
        //populate the dataspace
        DataSpaceHandler dsh = DataSpaceHandler.getSingletonInstance();
        addDataSpaceTask(dsh.getIntfDataSpace(), false);
        addDataSpaceTask(dsh.getIPGDataSpaceList(), false);
        addDataSpaceTask(dsh.getwlcDataSpaceList(), false);
        addDataSpaceTask(dsh.getWSGDataSpaceList(), false);
        addDataSpaceTask(getASDataSpaceExcludingASOld(dsh.getASDataSpace()), true);
        // Start the base DMScheduler
        addBaseDMScheduler();
        // add new Hash in WarmCruncher
        addWarmCruncherHash();
    }
    
    public void startDM() {
        run();
        startWarmCruncherForDS();
    }
    
    private void addToDataSpaceScheduler(String dsName) {
        dsQueue.offer(dsName);
        sysout.info("DS name is called for dsName "+dsName);
    }
    
    private Lock writerInstLock = new ReentrantLock();
    
    public void run() {
        String dsName = null;
        if (dsQueue.isEmpty()) {
            return;
        }       
        // Draining with poll lets names offered concurrently be picked up in the same pass.
        while((dsName = dsQueue.poll()) != null ) {
            sysout.info("DMScheduler starting for "+dsName);
            try {               
                writerInstLock.lock();       
                // The lock makes the contains-then-add on the plain HashSet atomic across callers.
                if(!dSpace.contains(dsName)){
                boolean isAS = dsName.startsWith("AS");
                processor.addTask(dsName,dsDMXml, isAS ? ASTASKPARAMS : null, isAS);                
                dSpace.add(dsName);
                } else {
                    sysout.info("DMScheduler called once again for  "+dsName);
                }
            } catch (Exception ex) {
                // A failure for one name is printed and the loop continues with the next name.
                ex.printStackTrace();
            } finally {
               writerInstLock.unlock();
            }   
        }
       
    }

    private void addDataSpaceTask(String[] dataSpaces, boolean isAS)
    {
        for (String dsName : dataSpaces)
        {
            sysout.info("Adding to dsQueue : " + dsName);
            addToDataSpaceScheduler(dsName);
        }

    }

    private void startWarmCruncherForDS()
    {
        if (warmCruncherHashSet != null && !warmCruncherHashSet.isEmpty())
        {
            WarmCruncher.setWarmHash();
            ConcurrentLinkedQueue vect = new ConcurrentLinkedQueue<>();
            vect.addAll(warmCruncherHashSet);
            WarmCruncher.setCrunchList(vect);
            // Example: with the default 5 and 3 hashed names, the size is below 5, so one thread
            // runs; with 7 names, 5 threads run.
            long thCount = Long.parseLong(System.getProperty("WarmCrnchCnt", "5"));
            if (warmCruncherHashSet.size() < thCount)
            {
                thCount = 1;
            }

            // A single WarmCruncher instance is created once and shared by every thread started
            // here.
            for (WarmCruncher crmcun = new WarmCruncher(processor); thCount > 0; thCount--)
            {
                // start only the thread count of task
                (new Thread(crmcun, "WarmCruncher" + thCount)).start();
            }
        }
    }

    private void setDMFile()
    {
        Logger.getLogger(NetFlowService.class.getName()).log(Level.INFO, "The dBType is {0}", NetFlowUtil.dbName);
        dmXml = "/conf/DataManagement.xml";
        dsDMXml = "/conf/DataManagementDS.xml";
        // dbType 1 selects the Mssql files, 0 the Postgres files; any other value keeps the
        // generic defaults.
        if (NetFlowUtil.dbType == 1)
        {
            dmXml = "/conf/DataManagement_Mssql.xml";
            dsDMXml = "/conf/DataManagementDS_Mssql.xml";
        }
        else if (NetFlowUtil.dbType == 0)
        {
            dmXml = "/conf/DataManagement_Postgres.xml";
            dsDMXml = "/conf/DataManagementDS_Postgres.xml";
        }
    }

    public void startScheduler()
    {
        processor.startScheduler();
    }

    public DMProcessor getDMProcessorRef()
    {
        return processor;
    }

    /**
     * Calls run, which drains the whole queue, so any names still waiting are registered too, not
     * only this one.
     */
    public void addDMScheduler(String dsName)
    {
        sysout.info("Adding new DataSpace to dsQueue: " + dsName + " ...");
        addToDataSpaceScheduler(dsName);
        run();
    }

    public void addWarmCruncherHash()
    {
        // check whether metatables are populated, only then go for adding hash
        if (NetFlowUtil.isMetaTablePopulated())
        {
            DataSpaceHandler dsh = DataSpaceHandler.getSingletonInstance();
            warmCruncherHashSet.addAll(Arrays.asList(dsh.getIntfDataSpace()));
            warmCruncherHashSet.addAll(Arrays.asList(dsh.getIPGDataSpaceList()));
            warmCruncherHashSet.addAll(Arrays.asList(getASDataSpaceExcludingASOld(dsh.getASDataSpace())));
            warmCruncherHashSet.addAll(Arrays.asList(dsh.getwlcDataSpaceList()));
            warmCruncherHashSet.addAll(Arrays.asList(dsh.getWSGDataSpaceList()));
        }
    }

    private void addBaseDMScheduler()
    {
        // The constructor's earlier offers are still queued here; if NFA1 is absent,
        // addDMScheduler drains them, so the WLC1 and AS1 checks then see an empty queue and add
        // those names, with dSpace preventing double registration.
        if (!dsQueue.contains("NFA1"))
        {
            sysout.info("First warm start without any router, Adding NFA1 DMScheduler...");
            addDMScheduler("NFA1");
        }
        if (!dsQueue.contains("WLC1"))
        {
            sysout.info("First warm start without any router, Adding WLC1 DMScheduler...");
            addDMScheduler("WLC1");
        }
        if (!dsQueue.contains("AS1"))
        {
            sysout.info("First warm start without any AS, Adding AS1 DMScheduler...");
            addDMScheduler("AS1");
        }
    }
    
    public String[] getASDataSpaceExcludingASOld(String[] asDataSpaceArr) {
        // Null or empty input yields an empty array, so callers can pass the result straight to
        // Arrays.asList or a loop.
        if (asDataSpaceArr == null || asDataSpaceArr.length < 1) {
            return new String[0];
        }
        List<String> asList = new ArrayList<String>();
        for (String indASValue : asDataSpaceArr) {
            // Example: {"AS1","ASO1","AS2"} returns {"AS1","AS2"}; only the prefix "ASO" is
            // dropped.
            if (indASValue.startsWith("ASO")) {
                continue;
            }
            asList.add(indASValue);
        }
        return asList.toArray(new String[asList.size()]);
    }
}
