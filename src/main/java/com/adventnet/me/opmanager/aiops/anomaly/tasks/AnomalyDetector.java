/*
 * Runs anomaly detection for one device's batch of time-series rows as a pool task: with no stored
 * model it trains one, and otherwise it queries the existing matrix-sketching model. Each anomaly
 * the query explains becomes a row in the shared addDO, and a new model becomes a DeviceToModel
 * row in the same object. Successfully queried devices are added to the shared devicesToUpdate
 * list, which the queue processor writes after all detectors finish. A concept drift reported by
 * the query deletes the device's model and ends the task with an exception.
 */
package com.adventnet.me.opmanager.aiops.anomaly.tasks;

import com.adventnet.me.opmanager.aiops.AIOpsLogger;
import com.adventnet.me.opmanager.aiops.anomaly.constants.AnomalyConstant;
import com.adventnet.me.opmanager.aiops.anomaly.model.DeviceData;
import com.adventnet.me.opmanager.aiops.anomaly.utils.AnomalyDBUtil;
import com.adventnet.me.opmanager.aiops.anomaly.utils.AnomalyUtil;
import com.adventnet.me.opmanager.server.dynamictables.AnomalyDynamicTableHandler;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.zlabs.ml.algo.anomalydetection.matrixsketching.MatrixSketching;
import com.zlabs.ml.algo.anomalydetection.matrixsketching.MatrixSketchingParameters;
import com.zlabs.ml.algo.anomalydetection.matrixsketching.MatrixSketchingQuery;
import com.zlabs.ml.algo.anomalydetection.matrixsketching.MatrixSketchingTrainer;
import com.zlabs.ml.algo.anomalydetection.matrixsketching.StreamingAnomalyDetector;
import com.zlabs.ml.wrapper.api.ModelKey;
import com.zlabs.ml.wrapper.api.algorithm.Algorithm;
import com.zlabs.ml.wrapper.api.data.TimeSeriesData;
import com.zlabs.ml.wrapper.api.query.QueryParameters;
import com.zlabs.ml.wrapper.api.train.TrainerParameters;
import com.zlabs.ml.wrapper.exception.MLException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AnomalyDetector implements Runnable {

    /**
     * The device's rows, PD order, model metadata and row-to-timestamp map; the task reads it and
     * also changes it (removing the first row, setting the model's last updated time).
     */
    DeviceData deviceData;
    /**
     * Static, so one trainer and one query object serve every detector running in the pool.
     */
    public static MatrixSketchingTrainer trainer = new MatrixSketchingTrainer();
    public static MatrixSketchingQuery query = new MatrixSketchingQuery();
    /**
     * One object shared by all detectors of a schedule, so every addRow on it is made inside a
     * synchronized block on it.
     */
    WritableDataObject addDO;
    /**
     * Shared across detectors; the queue processor wraps it in Collections.synchronizedList.
     */
    List<String> devicesToUpdate;

    public AnomalyDetector(DeviceData deviceData, WritableDataObject addDO, List<String> devicesToUpdate) {
        this.deviceData = deviceData;
        this.addDO = addDO;
        this.devicesToUpdate = devicesToUpdate;
    }

    @Override
    public void run() {
        AIOpsLogger.printLog(4, "AnomalyDetector.run :: Going to check for anomalies in " + deviceData);
        try {
            // A device without a stored model is trained from its current rows, and only a device
            // that has one is queried for anomalies.
            if (deviceData.getModel() == null) {
                createModel();
            } else {
                updateModel();
            }
        } catch (Exception ex) {
            // Concept drift also ends here as a thrown Exception, so a drifted device is logged
            // but never reaches devicesToUpdate.
            AIOpsLogger.printErr(4, "AnomalyDetector.run" + deviceData, ex);
        }
    }

    private void updateModel() throws Exception {
        Algorithm algorithm = Algorithm.getAlgorithm("matrixsketching");
        ModelKey modelKey = new ModelKey(algorithm);
        modelKey.setModelId(deviceData.getModel().getModelID());
        // Shared by both query passes below, so an anomaly raised in the first-row pass can
        // suppress the same PD's anomaly one interval later in the second pass.
        Map<String, Long> pdVsAnomalyRaisedTime = new HashMap<>();
        if (deviceData.isPdRemoved()) {
            // With a PD removed, the first row is queried on its own with drift in feature space,
            // then dropped, and the remaining rows are queried normally.
            if (deviceData.getData().size() > 1) {
                //1st row doesnt have all the old PDs' values,therefore just to update the models excluding already removed PDs
                deletePDFromModel(modelKey, pdVsAnomalyRaisedTime);
                deviceData.getData().remove(0);
                updateModelWithNewData(modelKey, pdVsAnomalyRaisedTime);
            } else {
                // Only the first row exists, so the removal pass is the only query.
                deletePDFromModel(modelKey, pdVsAnomalyRaisedTime);
            }
        } else {
            updateModelWithNewData(modelKey, pdVsAnomalyRaisedTime);
        }
        // Reached only when neither query threw, so only devices whose model was queried without
        // drift get their update time written.
        devicesToUpdate.add(deviceData.getDeviceName());

    }

    private void updateModelWithNewData(ModelKey modelKey, Map<String, Long> pdVsAnomalyRaisedTime) throws Exception {
        TimeSeriesData timeSeriesData = new TimeSeriesData();
        QueryParameters queryParameters = new QueryParameters(modelKey, timeSeriesData);
        // On the base parameters, PD removal has already set the attribute order and feature-space
        // drift; the order is set here in every case.
        MatrixSketchingParameters parameters = getMatrixSketchingParametersForQuery();
        parameters.setAttributeOrder(deviceData.getPdOrder());
        timeSeriesData.setList(deviceData.getData());
        // The model's stored deviation filter is passed to the query as the level below which
        // anomalies are filtered.
        parameters.setRpcaFilterAnomaliesBelow(deviceData.getModel().getDeviationFilter());
        MatrixSketching result = query.query(queryParameters, parameters);
        // Anomalies are recorded before the drift check, so even a drifted batch leaves its
        // anomaly rows in addDO.
        if(!result.getAnomalyIndices().isEmpty())
        {
            addAnomaliesToDO(result.getDeepExplanation(), pdVsAnomalyRaisedTime);
        }
        // On drift, the model is removed from the device's cache and DB state, and the exception
        // stops the last-updated-time and PD-order updates.
        if (result.getSketch().getConceptDriftTracker().isDriftIdentified()) {
            AIOpsLogger.printLog(4, "AnomalyDetector.updateModelWithNewData :: Concept drift is identified, so deleting the model now. It will be created in next schedule ");
            AnomalyUtil.getInstance().deleteModelForDevice(deviceData.getDeviceName());
            throw new Exception("Concept drift identified. So, deleting the model and not proceeding further");
        }
        // AnomalyQueueProcessor.currentTime is used as this batch's update time.
        deviceData.getModel().setLastUpdatedTime(AnomalyQueueProcessor.currentTime);
        updateAnomaliesMetadata();
    }

    private void deletePDFromModel(ModelKey modelKey, Map<String, Long> pdVsAnomalyRaisedTime) throws Exception {
        TimeSeriesData timeSeriesData = new TimeSeriesData();
        // Only the first row is sent, as a query JSON rather than a row list.
        timeSeriesData.setQueryJSON(deviceData.getFirstRow());
        QueryParameters queryParameters = new QueryParameters(modelKey, timeSeriesData);
        MatrixSketchingParameters parameters = getMatrixSketchingParametersForQuery();
        // Feature-space drift lets the model take the smaller attribute order given on the next
        // line.
        parameters.setDriftInFeatureSpace(true);
        parameters.setAttributeOrder(deviceData.getPdOrder());
        parameters.setRpcaFilterAnomaliesBelow(deviceData.getModel().getDeviationFilter());
        MatrixSketching result = query.query(queryParameters, parameters);
        if(!result.getAnomalyIndices().isEmpty())
        {
            addAnomaliesToDO(result.getDeepExplanation(), pdVsAnomalyRaisedTime);
        }
        if (result.getSketch().getConceptDriftTracker().isDriftIdentified()) {
            AIOpsLogger.printLog(4, "AnomalyDetector.updateModelWithNewData :: Concept drift is identified, so deleting the model now. It will be created in next schedule ");
            AnomalyUtil.getInstance().deleteModelForDevice(deviceData.getDeviceName());
            throw new Exception("Concept drift identified. So, deleting the model and not proceeding further");
        }
        deviceData.getModel().setLastUpdatedTime(AnomalyQueueProcessor.currentTime);
        updateAnomaliesMetadata();
    }

    /**
     * Persists the device's PD order and refreshes the cached anomaly metadata; called only after
     * a query that found no drift.
     */
    private void updateAnomaliesMetadata() throws DataAccessException {
        AnomalyDBUtil.getInstance().updatePDOrderForDevice(deviceData);
        AnomalyUtil.getInstance().updateAnomaliesMetaDataToCache(deviceData);
    }

    // Add anomaly for each point in anomalyIndices*****************
    private void addAnomaliesToDO(Map<Integer, Map<String, Map<String, Map<String, Double>>>> deepExplanation, Map<String, Long> pdVsAnomalyRaisedTime) throws DataAccessException {
        // Keys are row indexes in the queried data; each is mapped back to a timestamp through the
        // device's row-to-timestamp map.
        for (Integer index : deepExplanation.keySet()) {
            Long anomalyTime = deviceData.getRowToTimestampMap().get(index);
            Map<String, Map<String, Map<String, Double>>> explanations = deepExplanation.get(index);
            for (String pdKey : explanations.keySet()) {
                // Rows whose value for this PD was filled in are recorded as "pdKey_index", so an
                // anomaly on such a row is dropped.
                if (deviceData.getManuallyValuesFilledPDs().contains(pdKey + "_" + index)) {
                    AIOpsLogger.printLog(4, "AnomalyDetector.addAnomaliesToDO :: This anomaly was raised due to manually filled values(since not even 1 datacollected value was present in this interval ). So, not considering this as anomaly " + pdKey + " " + anomalyTime);
                    continue;
                }
                Map<String, Map<String, Double>> pdExplanation = explanations.get(pdKey);
                // Explanations that have a CombinatorialEffect entry, or that are missing, produce
                // no row.
                if (pdExplanation == null || pdExplanation.containsKey("CombinatorialEffect")) {
                    continue;
                }
                for (String riseOrFall : pdExplanation.keySet()) {
                    // With a 5-minute interval, a PD raised at 1,000,000 ms and flagged again at
                    // 1,300,000 ms is skipped; the map then moves to 1,300,000, so a flag at
                    // 1,600,000 is skipped too, and only the first interval of a run gets a row.
                    if (pdVsAnomalyRaisedTime.containsKey(pdKey) && pdVsAnomalyRaisedTime.get(pdKey) + AnomalyConstant.lastNMinInterval * 60000L == anomalyTime) {
                        AIOpsLogger.printLog(4, "AnomalyDetector.addAnomaliesToDO :: Already anomaly raised for this PD in previous interval of this same schedule. So, not considering this as anomaly " + pdKey + " " + anomalyTime);
                        pdVsAnomalyRaisedTime.put(pdKey, anomalyTime);
                        continue;
                    }
                    Map<String, Double> anomalyDetails = pdExplanation.get(riseOrFall);
                    addAnomaliesToDO(pdKey, anomalyTime, riseOrFall, anomalyDetails);
                    pdVsAnomalyRaisedTime.put(pdKey, anomalyTime);
                }
            }
        }
    }

    /**
     * Builds one row of the current anomaly table from the explanation's values, which are keyed
     * as ContextualSignificance, DeviationPercentage, Difference, Actual and Expected.
     */
    private void addAnomaliesToDO(String pdKey, Long anomalyTime, String trend, Map<String, Double> anomalyDetails) throws DataAccessException {
        Row row = new Row(AnomalyDynamicTableHandler.getInstance().getCurrentAnomalyTable());
        row.set("CONTEXTUAL_SIGNIFICANCE", anomalyDetails.get("ContextualSignificance"));
        row.set("DEVIATION_PERCENT", anomalyDetails.get("DeviationPercentage"));
        row.set("DIFFERENCE", anomalyDetails.get("Difference"));
        row.set("ACTUAL", anomalyDetails.get("Actual"));
        row.set("EXPECTED", anomalyDetails.get("Expected"));
        // The PD key is split at its first underscore only: "12_eth0_1" gives metric id "12" and
        // instance "eth0_1"; a key with no underscore makes index 1 throw
        // ArrayIndexOutOfBoundsException.
        row.set("METRIC_ID", pdKey.split("_", 2)[0]);
        row.set("INSTANCE", pdKey.split("_", 2)[1]);
        row.set("METRIC_TYPE", AnomalyConstant.MetricType.PERFORMANCE_MONITORS.value);
        row.set("ANOMALY_TIME", anomalyTime);
        row.set("RESOURCE_TREND", trend);
        synchronized (addDO) {
            addDO.addRow(row);
        }
    }
    // Create a model for the data**********
    private void createModel() throws MLException, DataAccessException {
        // Training uses the device's PD order and the configured drift tolerance and window, so
        // later queries can detect drift against this model.
        MatrixSketchingParameters parameters = getMatrixSketchingParametersForTrain();
        Algorithm algorithm = Algorithm.getAlgorithm("matrixsketching");
        ModelKey modelKey = new ModelKey(algorithm);
        TrainerParameters trainerParameters = getTrainerParameters(modelKey);
        trainer.train(trainerParameters, parameters);
        // The model id is read from the same key after train returns and then stored with the
        // device.
        String modelId = modelKey.getModelId();
        addNewModelToDB(deviceData.getDeviceName(), modelId);
    }

    // store model id and mo name in db**********
    private void addNewModelToDB(String deviceName, String modelId) throws DataAccessException {
        JSONObject pdVsAddedTime = new JSONObject();
        // The new-PD time map starts with the single entry "-1" to -1, both in the DB row and in
        // the cache.
        pdVsAddedTime.put("-1", -1);
        addNewDeviceModels(deviceName, modelId, deviceData.getPdOrder(), pdVsAddedTime);
        AnomalyUtil.addNewDeviceToCache(deviceData, modelId, AnomalyQueueProcessor.currentTime, pdVsAddedTime);
    }

    /**
     * Queues a DeviceToModel row whose created and updated times are both the schedule's current
     * time; the row is written only when the queue processor saves addDO.
     */
    public void addNewDeviceModels(String deviceName, String modelId, JSONArray pdOrder, JSONObject newPDAddedTime) throws DataAccessException {
        Row row = new Row("DeviceToModel");
        row.set("MONAME", deviceName);
        row.set("MODEL_ID", modelId);
        row.set("PD_ORDER", pdOrder.toString());
        row.set("CREATED_TIME", AnomalyQueueProcessor.currentTime);
        row.set("UPDATED_TIME", AnomalyQueueProcessor.currentTime);
        row.set("NEWPD_ADDEDTIME", newPDAddedTime.toString());
        synchronized (addDO) {
            addDO.addRow(row);
        }
    }

    // Giving parameters for creating model********
    private MatrixSketchingParameters getMatrixSketchingParametersForTrain() throws MLException {
        MatrixSketchingParameters parameters = new MatrixSketchingParameters();
        parameters.setDeepExplain(true);
        parameters.setCriterion(StreamingAnomalyDetector.MatrixSketchingCriterion.CUSTOM_AUTO_SET_THRESHOLD);
        parameters.setAttributeOrder(deviceData.getPdOrder());

        parameters.setConceptDriftTolerance(AnomalyConstant.anomalyThresholdInsideWindow);
        parameters.setCDIdentificationWindow(AnomalyConstant.windowSize);
        return parameters;
    }

    /**
     * Base query parameters; PD order and feature-space drift are set here only when a PD was
     * removed, and callers add the rest.
     */
    private MatrixSketchingParameters getMatrixSketchingParametersForQuery() {
        MatrixSketchingParameters parameters = new MatrixSketchingParameters();
        parameters.setDeepExplain(true);
        parameters.setCriterion(StreamingAnomalyDetector.MatrixSketchingCriterion.CUSTOM_AUTO_SET_THRESHOLD);
        if (deviceData.isPdRemoved()) {
            parameters.setAttributeOrder(deviceData.getPdOrder());
            parameters.setDriftInFeatureSpace(true);
        }
        return parameters;
    }

    /**
     * Trains on the device's whole row list.
     */
    private TrainerParameters getTrainerParameters(ModelKey modelKey) {
        TimeSeriesData timeSeriesData = new TimeSeriesData();
        timeSeriesData.setList(deviceData.getData());
        return new TrainerParameters(timeSeriesData, modelKey);
    }
}
