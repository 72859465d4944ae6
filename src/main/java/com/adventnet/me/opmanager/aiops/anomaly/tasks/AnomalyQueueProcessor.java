/*
 * Drains the static queue of device batches by submitting one AnomalyDetector per device to a
 * bounded thread pool. All detectors share one WritableDataObject and one synchronized list of
 * device names. After the pool finishes, the collected rows are written in a single call, and then
 * the listed devices get their last updated time set to currentTime. Detectors read currentTime as
 * the schedule's timestamp, so it has to hold that time while a run is in progress.
 */
package com.adventnet.me.opmanager.aiops.anomaly.tasks;

import com.adventnet.me.itom.framework.FrameworkUtil;
import com.adventnet.me.itom.framework.concurrent.ITOMThreadPoolExecutor;
import com.adventnet.me.opmanager.aiops.AIOpsLogger;
import com.adventnet.me.opmanager.aiops.anomaly.constants.AnomalyConstant;
import com.adventnet.me.opmanager.aiops.anomaly.model.DeviceData;
import com.adventnet.me.opmanager.aiops.anomaly.utils.AnomalyDBUtil;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.WritableDataObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;

public class AnomalyQueueProcessor implements Runnable {

    /**
     * Concurrent queue, so producers can add device batches while a run is taking entries out of
     * it.
     */
    public static Queue<DeviceData> anomalyQueue = new ConcurrentLinkedQueue<>();
    public static long currentTime = -1;

    @Override
    public void run() {
        AIOpsLogger.printLog(4, "AnomalyQueueProcessor.run :: Started Queue Processor");
        // The work queue holds at most AnomalyConstant.maxQueueSize tasks; once the threads and
        // the queue are full, submit throws RejectedExecutionException.
        ITOMThreadPoolExecutor exec = new ITOMThreadPoolExecutor("ANOMALY_DETECTOR", FrameworkUtil.getThreadCount("ANOMALY_DETECTOR"), 0L,
                TimeUnit.MILLISECONDS, new LinkedBlockingQueue<>(AnomalyConstant.maxQueueSize));

        AIOpsLogger.printLog(4, "AnomalyQueueProcessor.run :: Going to process " + anomalyQueue.size());
        WritableDataObject addDO = new WritableDataObject();
        List<String> devicesToUpdate = Collections.synchronizedList(new ArrayList<>());
        // An empty queue skips submission, and the empty addDO and list below then only log.
        if (!anomalyQueue.isEmpty()) {
            Iterator<DeviceData> iterator = anomalyQueue.iterator();
            while (iterator.hasNext()) {
                DeviceData deviceData = iterator.next();
                AnomalyDetector processor = new AnomalyDetector(deviceData, addDO, devicesToUpdate);
                try {
                    exec.submit(processor);
                } catch (RejectedExecutionException e) {
                    AIOpsLogger.printErr(4, "AnomalyQueueProcessor.run", e);
                    // A rejected device is left in the queue and submission stops, so it and every
                    // device after it wait for the next run.
                    break;
                }
                // Removed only after a successful submit, so a device is never lost from the queue
                // without a detector.
                iterator.remove();
            }
        }
        exec.shutdown();
        try {
            // The wait repeats one scheduler interval at a time until every detector has finished,
            // so the DB writes below see the complete addDO.
            while (!exec.awaitTermination(AnomalyConstant.schedulerInterval, TimeUnit.MINUTES)) {
                AIOpsLogger.printLog(1, "AnomalyQueueProcessor.run :: Detectors still running, waiting further");
            }
        } catch (Exception e) {
            // An interrupted wait is logged and the writes below still run, possibly with
            // detectors unfinished.
            AIOpsLogger.printErr(4, "AnomalyQueueProcessor.run", e);
        }
        // New rows go in before update times are set, since both read from state the detectors
        // filled.
        addDataToDB(addDO);
        updateDataToDB(devicesToUpdate);
        AIOpsLogger.printLog(1, "AnomalyQueueProcessor.run :: " + (System.currentTimeMillis() - currentTime) / (60 * 1000) + " minutes taken to process AnomlayQueue.. ");
        AIOpsLogger.printLog(1, "AnomalyQueueProcessor.run :: Cache at end of scheduler is " + AnomalyConstant.deviceVsModel);
    }

    private void addDataToDB(WritableDataObject addDO) {
        if (!addDO.isEmpty()) {
            AIOpsLogger.printLog(4, "AnomalyQueueProcessor.addDataToDB :: Adding data to DB");
            try {
                AnomalyDBUtil.getInstance().addData(addDO);
            } catch (DataAccessException e) {
                AIOpsLogger.printErr(4, "AnomalyQueueProcessor.addDataToDB" + addDO, e);
            }
        } else {
            AIOpsLogger.printLog(1, "AnomalyQueueProcessor.addDataToDB :: No data to add to DB");
        }
    }

    /**
     * The device names come only from detectors that queried an existing model without drift;
     * newly trained models already carry their update time in their insert row.
     */
    private void updateDataToDB(List<String> devicesToUpdate) {
        if (!devicesToUpdate.isEmpty()) {
            AIOpsLogger.printLog(4, "AnomalyQueueProcessor.updateDataToDB :: Updating last updated time for devices");
            try {
                AnomalyDBUtil.getInstance().updateLastUpdatedTimeForDevices(devicesToUpdate, currentTime);
            } catch (DataAccessException e) {
                AIOpsLogger.printErr(1, "AnomalyQueueProcessor.updateDataToDB" + devicesToUpdate, e);
            }
        } else {
            AIOpsLogger.printLog(1, "AnomalyQueueProcessor.updateDataToDB :: No devices to update");
        }
    }
}
