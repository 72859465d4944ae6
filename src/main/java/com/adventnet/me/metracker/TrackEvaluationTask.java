/*
 * Runs as a scheduled task for new evaluation users. While LicenseUtil reports a new evaluation
 * user, each run merges the in-memory module tracking JSON into TrackTrial.json under
 * server.home/conf/METracking, then decides from a stored run count whether to post METrack data.
 * When that check fails, the task deletes its own Schedule row and the JSON file and does nothing
 * else. The post count and first-run time are kept as properties through EvaluatorTrackerUtil, so
 * the posting cadence depends on state carried across runs. Each helper catches and logs its own
 * exceptions.
 */
package com.adventnet.me.metracker;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.me.fileaccess.FileAccessAPI;
import com.adventnet.me.fileaccess.FileAccessUtil;
import com.adventnet.me.opmanager.server.benchmark.BenchmarkUtil;
import com.adventnet.me.opmanager.server.util.LicenseUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.taskengine.Task;
import com.adventnet.taskengine.TaskContext;
import com.adventnet.taskengine.TaskExecutionException;
import com.me.tools.zcutil.METrack;

import java.io.File;
import java.io.InputStreamReader;
import java.util.Date;
import java.util.HashMap;
import java.util.Properties;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.io.IOUtils;
import org.json.JSONObject;

public class TrackEvaluationTask implements Task {

    /**
     * Static, so it is resolved once when the class loads and shared by every instance.
     */
    private static FileAccessAPI fileAccessAPI = FileAccessUtil.getFileAccessAPI();
    private Logger logger = Logger.getLogger(TrackEvaluationTask.class.getName());

    @Override
    public void executeTask(TaskContext taskContext) throws TaskExecutionException {
        // Teardown replaces the normal work: once this check fails, the run neither updates the
        // file nor posts.
        if (!LicenseUtil.isEvaluationUserNew()) {
            deleteTrackEvaluationTask(taskContext);
            return;
        }
        // The file merge always runs before the post decision in the same run.
        updateTrackerFile();
        sendMETrackDataIfRequired();
    }

    /**
     * Does nothing, so stopping leaves the file and stored properties as they are.
     */
    @Override
    public void stopTask() throws TaskExecutionException {

    }

    /**
     * If the file exists, it is parsed, merged with the module JSON through JsonUpdateExecutor,
     * and written back. Otherwise the module JSON is written as the whole file.
     * cleanUpEvaluatorTrack runs only after a write returns, so a failed read or write skips the
     * cleanup.
     */
    private void updateTrackerFile() {
        String trackerFile = System.getProperty("server.home") + File.separator + "conf" + File.separator + "METracking" + File.separator + "TrackTrial.json";
        try {
            if (fileAccessAPI.isFileExists(trackerFile)) {
                JSONObject jsonFromFile;
                // Try-with-resources closes the reader before the merge. Both this reader and
                // getBytes below use the platform default charset.
                try (InputStreamReader fileReader = new InputStreamReader(fileAccessAPI.readFile(trackerFile))) {
                    jsonFromFile = new JSONObject(IOUtils.toString(fileReader));
                }
                JSONObject jsonFromServer = EvaluatorTrackerUtil.getModuleJSONObject();
                logger.log(Level.INFO,"JSON From File"+jsonFromFile);
                logger.log(Level.INFO,"JSON From Memory"+jsonFromServer);
                // The file is rewritten from jsonFromFile after this call, so server values reach
                // disk only through what the update leaves in that object.
                JsonUpdateExecutor.addOrUpdateJSON(new ModuleJsonUpdator(), jsonFromFile, jsonFromServer);
                fileAccessAPI.writeFile(trackerFile, jsonFromFile.toString().getBytes());
                EvaluatorTrackerUtil.cleanUpEvaluatorTrack();
            } else {
                fileAccessAPI.writeFile(trackerFile, EvaluatorTrackerUtil.getModuleJSONObject().toString().getBytes());
                 EvaluatorTrackerUtil.cleanUpEvaluatorTrack();
            }
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception in writing json to file TrackTrial.json", ex);
        }
    }

    /**
     * The schedule row is removed before the file. Each step logs its own failure, so a failed
     * schedule delete does not stop the file delete. A false return from deleteFile is only
     * logged.
     */
    public void deleteTrackEvaluationTask(TaskContext taskContext) {
        logger.log(Level.SEVERE,"Deleting evaluator track task");
        removeTrackSchedule(taskContext);
        String trackerFile = System.getProperty("server.home") + File.separator + "conf" + File.separator + "METracking" + File.separator + "TrackTrial.json";
        try {
            boolean deletedSuccessfully = FileAccessUtil.getFileAccessAPI().deleteFile(trackerFile);
            if (!deletedSuccessfully) {
                logger.log(Level.SEVERE, "Unable to delete the TrackTrial.json file : " + trackerFile);
            }
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception in deleting the file " + trackerFile, ex);
        }
    }

    /**
     * Deletes Schedule rows whose SCHEDULE_ID equals this run's schedule ID.
     */
    private void removeTrackSchedule(TaskContext taskContext) {
        try {
            long scheduleId = taskContext.getScheduleID();
            logger.info("Schedule ID : " + scheduleId);
            DataAccess.delete(new Criteria(new Column("Schedule", "SCHEDULE_ID"), scheduleId, QueryConstants.EQUAL));
            logger.info("Evaluator track schedule deleted.");
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception in deleting the evaluation tracker schedule ", ex);
        }
    }

    private void sendMETrackDataIfRequired() {
        try {
            logger.info("Inside send METRackData method for evaluation task.");
            EvaluatorTrackerUtil taskUtil = EvaluatorTrackerUtil.getInstance();
            // -1 marks a run where no count has been stored yet.
            int mePostCount = -1;
            String countInString = taskUtil.getUninstallationTrackProperty("EvaluatorMEPostCount");
            if (countInString != null) {
                // A non-numeric stored value throws here, and the catch then skips saving any
                // properties for this run.
                mePostCount = Integer.parseInt(countInString);
            }
            logger.info("MEPostCount = " + mePostCount);
            HashMap<String, String> propertyMap = new HashMap<String, String>();
            // First run: it stores count 1 and the creation time, and never posts.
            if (mePostCount == -1) {
                logger.info("Adding MEPost properties to DB");
                propertyMap.put("EvaluatorMEPostCount", "1");
                propertyMap.put("EvaluatorMETaskCreationTime", String.valueOf(System.currentTimeMillis()));
            } else {
                mePostCount++;
                propertyMap.put("EvaluatorMEPostCount", String.valueOf(mePostCount));
                propertyMap.put("EvaluatorMEPostLastCompletionTime", new Date().toString());
                // Reads the creation time stored on the first run. If it is missing,
                // Long.parseLong(null) throws NumberFormatException and nothing is saved.
                long taskCreationTime = Long.parseLong(taskUtil.getUninstallationTrackProperty("EvaluatorMETaskCreationTime"));
                long difference = (System.currentTimeMillis() - taskCreationTime);
                // toDays truncates: 23h59m gives 0, so posting is still possible, while 24h gives
                // 1. After that the count still grows but no post is made.
                long dateDiff = TimeUnit.MILLISECONDS.toDays(difference);
                logger.info("Date difference with installation date = " + dateDiff);
                // Example: counts 2, 4, …, 12 post. Then 13 through 15 do not, 16 does, and 20
                // does next.
                if (dateDiff < 1) {
                    // within the first day: post on every second run up to the 12th, otherwise on every fourth run
                    if (((mePostCount <= 12) && (mePostCount % 2 == 0)) || (mePostCount % 4 == 0)) {
                        logger.info("posting METrackData from evaluator task");
                        postMETrackingData();
                        // Recorded whenever a post is attempted, even if the upload was disabled
                        // or failed, because postMETrackingData swallows its errors.
                        propertyMap.put("EvaluatorMEPostLastPostedTime", new Date().toString());
                    }
                }
            }
            // All changes of the run are saved in one call, and only when no earlier step threw.
            taskUtil.updateTaskProperties(propertyMap);
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception while sending Evaluators ME Track data.", ex);
        }
    }

    /**
     * Uploads only when the "metrackupload" benchmark flag is enabled. The upload uses proxy
     * properties from METrackerHandler.
     */
    private void postMETrackingData() {
        logger.log(Level.INFO, "From TrackEvaluation Task, Posting ME Tracking data @" + new Date(System.currentTimeMillis()));
        try {
            boolean doUploadMETrack = BenchmarkUtil.getInstance().isUploadDataenable("metrackupload");
            if (doUploadMETrack) {
                Properties proxyProps = METrackerHandler.getProxyProps();
                METrack.ZCScheduler(proxyProps);
                // Post-upload handling runs only after ZCScheduler returns without throwing.
                METrackerHandler.getInstance().postUploadHandling();
                logger.info("METrack data from evaluator's task posted.");
            } else {
                logger.info("METrack upload has been disabled, data can't be posted.");
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception occurred during postMETrackingData", e);
            e.printStackTrace();
        }
    }
}
