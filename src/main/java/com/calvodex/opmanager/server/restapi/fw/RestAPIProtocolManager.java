/*
 * Singleton that runs REST API discovery, rediscovery and data collection on two fixed thread
 * pools: discovery and rediscovery handlers share one pool, and data-collection handlers use the
 * other. Data collection keeps one long-lived handler per device key (the PolledData's reporting
 * server, else its agent) and tracks its Future so that a stopped handler can be resubmitted.
 * Status checks use a separate per-device handler map and run on the caller's thread. Every map
 * change after construction happens while holding the manager's monitor.
 */
package com.calvodex.opmanager.server.restapi.fw;

import com.adventnet.management.scheduler.Scheduler;
import com.adventnet.nms.poll.PolledData;
import com.calvodex.opmanager.server.restapi.RESTAPILogger;

import java.text.MessageFormat;
import java.util.Hashtable;
import java.util.Properties;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class RestAPIProtocolManager {

    /**
     * Created lazily by getInstance and never replaced; shutDown stops its pools but leaves the
     * instance in place.
     */
    private static RestAPIProtocolManager manager = null;
    private ExecutorService executorService = null;
    private ExecutorService dataCollectionExecutorService = null;
    /**
     * Maps each device key to the DataCollectionHandler that runs on
     * dataCollectionExecutorService.
     */
    private Hashtable deviceDataCollectionMap = null;
    private Hashtable deviceStatusCollectionMap = null;
    /**
     * Maps each device key to the Future of that handler's latest submission, which is checked
     * before resubmitting.
     */
    private Hashtable deviceDataCollectionFutureMap = null;

    private RestAPIProtocolManager(){
        deviceDataCollectionMap=new Hashtable();
        deviceStatusCollectionMap=new Hashtable();
        deviceDataCollectionFutureMap=new Hashtable();
        int discoveryThreadCount = Scheduler.getNoOfThreadsSpecified("restapi_discovery");
        int dataCollectionThread = Scheduler.getNoOfThreadsSpecified("restapi_datacollection");
        // Only a negative configured count falls back to the default (2 here, 10 for data
        // collection). Zero is passed on, and newFixedThreadPool rejects it with
        // IllegalArgumentException.
        if(discoveryThreadCount< 0){
            discoveryThreadCount = 2;
        }
        if(dataCollectionThread < 0){
            dataCollectionThread = 10;
        }

        executorService = Executors.newFixedThreadPool(discoveryThreadCount);
        dataCollectionExecutorService = Executors.newFixedThreadPool(dataCollectionThread);
    }

    public static synchronized RestAPIProtocolManager getInstance(){
        // Synchronized, so concurrent first calls create only one manager.
        return (manager== null) ? manager = new RestAPIProtocolManager() : manager;
    }

    /**
     * Always blocks until the handler finishes. Returns its result, or null if the wait is
     * interrupted or the handler threw.
     */
    public String doDiscover(String deviceName,String model , String category, String credential, Properties toBeSendProps){
        String result = null;
        DiscoveryHandler discoveryHandler = new DiscoveryHandler(deviceName, model, category, credential);
        discoveryHandler.setTobeSendProps(toBeSendProps);
        Future<?> future = executorService.submit(discoveryHandler);
        try{
            future.get();
            result = discoveryHandler.getResult();
        }catch(InterruptedException | ExecutionException interruptedException){
            interruptedException.printStackTrace();
        }
        return result;
    }


    /**
     * When not waiting, returns "SUCCESS" right after submitting, whatever the discovery later
     * does.
     */
    public String doDiscover(String deviceName,String model,String category,String credential,boolean waitForResult){
        String deviceDiscoveryResultValue = null;
        DiscoveryHandler deviceDiscoveryWorker = new DiscoveryHandler(deviceName,model,category,credential);
        Future<?> deviceDiscoveryResult = executorService.submit(deviceDiscoveryWorker);
        if(waitForResult){
            try {
                deviceDiscoveryResult.get();
                deviceDiscoveryResultValue = deviceDiscoveryWorker.getResult();
            } catch (InterruptedException | ExecutionException e) {
                e.printStackTrace();
            }
            return deviceDiscoveryResultValue;
        }
        return "SUCCESS";
    }

    public boolean reDiscover(String dataToBeReDiscovered, String moName){
        return reDiscover(dataToBeReDiscovered, moName, null);
    }

    public boolean reDiscover(String dataToBeReDiscovered, String moName, Properties additionalProps){
        return reDiscover(dataToBeReDiscovered, moName, additionalProps ,true);
    }

    public boolean reDiscover(String dataToBeReDiscovered, String moName,Properties additionalProps,boolean waitForResult){
        return  reDiscover(dataToBeReDiscovered, moName,additionalProps,waitForResult,null);
    }

    /**
     * The shorter overloads fill in null props, waiting, and a null credential.
     */
    public boolean reDiscover(String dataToBeReDiscovered, String moName,Properties additionalProps,boolean waitForResult, String credential){
        RESTAPILogger.critical(MessageFormat.format("RestAPI :: Rediscovery started for device {0} , the data to be discovered is {1} using Credential {2}" ,moName, dataToBeReDiscovered,credential));
        Properties deviceDiscoveryResultValue = null;
        ReDiscoveryHandler deviceReDiscoveryWorker = new ReDiscoveryHandler(dataToBeReDiscovered,moName,credential);
        deviceReDiscoveryWorker.setTobeSendProps(additionalProps);
        Future<?> deviceDiscoveryResult = executorService.submit(deviceReDiscoveryWorker);
        if(waitForResult){
            try {
                deviceDiscoveryResult.get();
                deviceDiscoveryResultValue =deviceReDiscoveryWorker.getResult();
            } catch (InterruptedException | ExecutionException e) {
                e.printStackTrace();
                return false;
            }
        }

        // Returns false only when waiting fails. The rediscovery result is read when waiting, but it is not used.
        return true;
    }

    public  boolean startDataCollection(PolledData pd){
        try{

            // The handler is keyed by reporting server, falling back to the agent when that is
            // blank.
            String device = pd.getReportingServer();
            boolean flag = false;
            DataCollectionHandler collector = null;
            synchronized (this){
                if(device == null || device.trim().equals("")){
                    device = pd.getAgent();
                }
                // The first PD for a key creates and submits a handler; later PDs join the
                // existing handler.
                collector = (DataCollectionHandler) deviceDataCollectionMap.get(device);
                if(collector == null){
                    collector=new DataCollectionHandler(device);
                    deviceDataCollectionMap.put(device,collector);
                    flag =true;
                }
                collector.addPD(pd);
                // An existing handler is resubmitted only when it reports not running and has
                // either no Future or a finished last run, so a handler still queued or running is
                // not submitted twice.
                if(!flag && !collector.getSchedulerStatus() && (!deviceDataCollectionFutureMap.containsKey(device) || ((Future<?>) deviceDataCollectionFutureMap.get(device)).isDone())){
                    flag = true;
                    deviceDataCollectionMap.put(device,collector);
                }
                if(flag){
                    deviceDataCollectionFutureMap.put(device, dataCollectionExecutorService.submit(collector));
                }
                // Waits up to 10 × 100 ms for the handler to report running. Each wait releases
                // the monitor, so other callers can enter meanwhile. The method returns true
                // whether or not the handler started in time.
                for (int counter=0 ; !collector.getSchedulerStatus() && counter < 10 ; counter++){
                    wait(100);
                }
            }
        }catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    public Properties successProp(){
        Properties toBeReturned =  new Properties();
        toBeReturned.setProperty("Success", "OPERATION_SUCCESS");
        return toBeReturned;
    }

    public boolean shutDown(){
        try {
            if(executorService !=null){
                // shutdown stops new submissions but does not wait for running handlers; the
                // method always returns true.
                executorService.shutdown();
            }
            if(dataCollectionExecutorService != null){
                dataCollectionExecutorService.shutdown();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return true;
    }

    public Properties getStatusForDevice(PolledData pd){
        Properties rowProp;
        Properties failureProp =new Properties();
        failureProp.put("status", "false");
        try {
            String device = pd.getReportingServer();
            DataCollectionHandler collector = null;
            synchronized (this) {
                // Status handlers are kept apart from data-collection handlers and are keyed
                // by the reporting server, falling back to the poll agent.
                if (device == null || device.trim().equals("")) {
                    device = pd.getAgent();
                }
                if (deviceStatusCollectionMap.containsKey(device)) {
                    collector = (DataCollectionHandler) deviceStatusCollectionMap.get(device);
                } else {
                    collector = new DataCollectionHandler(device);
                    deviceStatusCollectionMap.put(device, collector);
                }
            }
            // Runs on the caller's thread outside the lock, so two calls for the same device can
            // use the same handler at once.
            rowProp = collector.getAvailStatus(pd);
            // Only the first row is returned, and it is null if the result has no ROW_0. The
            // {status=false} props are returned only when an exception occurs.
            return (Properties) rowProp.get("ROW_0");
        }catch (Exception e){
            e.printStackTrace();
        }
        return failureProp;
    }
}
