/*
 * Holds one DPI engine's sensor ID, state and display name, and keeps a process-wide registry of
 * these entries keyed by sensor ID. The static add, lookup and remove methods each lock on the
 * registry map before touching it.
 */
package com.adventnet.dpi.util;

import java.util.LinkedHashMap;

public class DPIDetails {

    public static final long DPI_ENABLED = 0;
    public static final long DPI_NEW = 1;
    public static final long DPI_DISABLED = 2;
    public static final long DPI_DELETED = 3;
    /**
     * Insertion-ordered registry keyed by the boxed sensor ID; re-adding an ID replaces its entry
     * but keeps the position it was first inserted at.
     */
    private static LinkedHashMap dpiDetMap = new LinkedHashMap();

    private long sensorID = -1;
    private long state = DPI_ENABLED;
    private String displayName = null;

    /**
     * The key is the sensor ID read at add time, so set the ID before adding; a later setSensorID
     * call does not re-key the entry.
     */
    public static void addDPIDetails(DPIDetails dpiDet) {
        synchronized (dpiDetMap) {
            dpiDetMap.put(dpiDet.getSensorID(), dpiDet);
        }
    }

    /**
     * The key must be a Long matching the boxed key used by addDPIDetails; an absent key returns
     * without removing anything.
     */
    public static void removeDPIDetails(Long nfgID) {
        synchronized (dpiDetMap) {
            if (!dpiDetMap.containsKey(nfgID)) {
                return;
            }
            DPIDetails details = (DPIDetails) dpiDetMap.remove(nfgID);
        }
    }

    public void setDPIProperties(long sensorID, long state, String dispName) {
        this.sensorID = sensorID;
        this.state = state;
        this.displayName = dispName;
    }

    /**
     * Returns the shared map itself, not a copy, and unlike the other static methods it takes no
     * lock on it.
     */
    public static LinkedHashMap getAllDPIDetails() {
        return dpiDetMap;
    }

    /**
     * The long is boxed to a Long key, matching addDPIDetails; an unregistered ID returns null.
     */
    public static DPIDetails getDPIDetails(long nfgID) {
        synchronized (dpiDetMap) {
            return (DPIDetails) dpiDetMap.get(nfgID);
        }
    }

    public void setState(long state) {
        this.state = state;
    }

    public long getState() {
        return state;
    }

    public void setSensorID(long dpiID) {
        this.sensorID = dpiID;
    }

    public long getSensorID() {
        return sensorID;
    }

    public void setDisplayName(String name) {
        this.displayName = name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String toString() {
        return "\n DPI Id = " + this.sensorID
                + "\n DPI state =  " + this.state;
    }
}
