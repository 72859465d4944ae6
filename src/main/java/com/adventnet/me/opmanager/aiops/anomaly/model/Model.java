/*
 * Mutable record of one anomaly model: its id, created and last-updated times, PD order,
 * last-added times per PD as JSON, and a deviation filter. The constructor sets only the id. The
 * times start at 0, the JSON fields at null, and the filter at AnomalyConstant.DP_FILTER, so
 * callers must set the rest before relying on them.
 */
package com.adventnet.me.opmanager.aiops.anomaly.model;

import com.adventnet.me.opmanager.aiops.anomaly.constants.AnomalyConstant;

import org.json.JSONArray;
import org.json.JSONObject;

public class Model {

    private String modelID;
    private long lastUpdatedTime;
    private long createdTime;

    private JSONArray pdOrder;

    private JSONObject lastPDAddedTime;

    /**
     * Each new instance copies the shared default; changing it here affects only this model.
     */
    private double deviationFilter = AnomalyConstant.DP_FILTER;
    @Override
    public String toString() {
        return "Model{" +
                "modelID='" + modelID + '\'' +
                ", lastUpdatedTime=" + lastUpdatedTime +
                ", createdTime=" + createdTime +
                ", pdOrder=" + pdOrder +
                ", lastPDAddedTime=" + lastPDAddedTime +
                ", deviationFilter=" + deviationFilter +
                '}';
    }


    /**
     * The id can be replaced later through setModelID, so it is not a fixed identity.
     */
    public Model(String modelID) {
        this.modelID = modelID;
     }


    public JSONArray getPdOrder() {
        return pdOrder;
    }


    public void setPdOrder(JSONArray pdOrder) {
        this.pdOrder = pdOrder;
    }

    public String getModelID() {
        return modelID;
    }

    public void setModelID(String modelID) {
        this.modelID = modelID;
    }

    public long getLastUpdatedTime() {
        return lastUpdatedTime;
    }

    public void setLastUpdatedTime(long lastUpdatedTime) {
        this.lastUpdatedTime = lastUpdatedTime;
    }

    public JSONObject getLastPDAddedTime() {
        return lastPDAddedTime;
    }

    public void setLastPDAddedTime(JSONObject lastPDAddedTime) {
        this.lastPDAddedTime = lastPDAddedTime;
    }

    public double getDeviationFilter() {
        return deviationFilter;
    }

    public void setDeviationFilter(double deviationFilter) {
        this.deviationFilter = deviationFilter;
    }

    public long getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(long createdTime) {
        this.createdTime = createdTime;
    }
}
