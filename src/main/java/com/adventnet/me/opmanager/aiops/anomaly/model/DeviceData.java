/*
 * Mutable holder for one device's anomaly state. The name is fixed at construction. Every other
 * field stays null or false until its setter is called: first row, PD order, data rows, model,
 * per-row timestamps, added/removed flags and the set of manually filled PDs. Setters store the
 * given references as they are, so callers sharing a list, set or JSON value see each other's
 * changes.
 */
package com.adventnet.me.opmanager.aiops.anomaly.model;

import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class DeviceData {

    private String deviceName;
    private JSONObject firstRow;
    private JSONArray pdOrder;
    private List<String> data;
     private Model model;
     /**
      * Despite its name, this is a List, so timestamps are held by position rather than by key.
      */
     private List<Long> rowToTimestampMap;
     private boolean pdAdded;
     private boolean pdRemoved;

    /**
     * Not part of toString(), unlike the other fields.
     */
    private Set<String> manuallyValuesFilledPDs;

    public Set<String> getManuallyValuesFilledPDs() {
        return manuallyValuesFilledPDs;
    }

    public void setManuallyValuesFilledPDs(Set<String> manuallyValuesFilledPDs) {
        this.manuallyValuesFilledPDs = manuallyValuesFilledPDs;
    }



    /**
     * Only the name is set here, so getters on a new instance return null or false until the
     * setters run.
     */
    public DeviceData(String deviceName) {
        this.deviceName = deviceName;
     }

    public String getDeviceName() {
        return deviceName;
    }

    public JSONObject getFirstRow() {
        return firstRow;
    }

    public void setFirstRow(JSONObject firstRow) {
        this.firstRow = firstRow;
    }

    public JSONArray getPdOrder() {
        return pdOrder;
    }

    public void setPdOrder(JSONArray pdOrder) {
        this.pdOrder = pdOrder;
    }

    public List<String> getData() {
        return data;
    }

    public void setData(List<String> data) {
        this.data = data;
    }

    public Model getModel() {
        return model;
    }

    public void setModel(Model model) {
        this.model = model;
    }

    public List<Long> getRowToTimestampMap() {
        return rowToTimestampMap;
    }

    public void setRowToTimestampMap(List<Long> rowToTimestampMap) {
        this.rowToTimestampMap = rowToTimestampMap;
    }

    public boolean isPdAdded() {
        return pdAdded;
    }

    public void setPDAdded(boolean pdAdded) {
        this.pdAdded = pdAdded;
    }

    public boolean isPdRemoved() {
        return pdRemoved;
    }

    public void setPDRemoved(boolean pdRemoved) {
        this.pdRemoved = pdRemoved;
    }

    @Override
    public String toString() {
        return "DeviceData{" +
                "deviceName='" + deviceName + '\'' +
                ", firstRow=" + firstRow +
                ", pdOrder=" + pdOrder +
                ", data=" + data +
                ", model=" + model +
                ", rowToTimestampMap=" + rowToTimestampMap +
                ", pdAdded=" + pdAdded +
                ", pdRemoved=" + pdRemoved +
                '}';
    }
}
