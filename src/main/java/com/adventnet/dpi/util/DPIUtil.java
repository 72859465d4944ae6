/*
 * Manages DPI engines stored in the NetFlow_DPI table and mirrors them into in-memory state.
 * addDPIEngine persists the row, plus a collector mapping on an internal collector, and then
 * registers a DPIDetails entry, raises the DPI count in IfInfo, records the state in
 * NetFlowExtendedUtil.dpiStateMap and creates the engine's raw table. populateAllDPIDetails
 * reloads non-deleted rows into the DPIDetails registry. updateDPIStateInMem keeps the count,
 * registry and state map in step on state changes. The other methods query engine lists and IDs,
 * or parse DPI file names.
 */
package com.adventnet.dpi.util;

import com.adventnet.dpi.db.DPIDataDumper;
import com.adventnet.dpi.utils.DPIConfHandler;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.me.opmanager.message.MessageProvider;
import com.adventnet.netflow.flow.util.NetFlowExtendedUtil;
import com.adventnet.netflow.flow.util.NetFlowPersistenceRemote;
import com.adventnet.netflow.help.MessagingUtil;
import com.adventnet.netflow.utils.IfInfo;
import com.adventnet.nfaee.cs.NFAEEMigration;
import com.adventnet.nfaee.util.NFAEEConstants;
import com.adventnet.nfaee.util.NFAEEUtil;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.sensor.beans.SensorBean;
import com.adventnet.sensor.util.SensorUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DPIUtil {

    private static final Logger LOGGER = Logger.getLogger("com.adventnet.nfg");
    /**
     * Eagerly created singleton; the class has no instance fields, so every caller works on the
     * same static and external state.
     */
    private static DPIUtil dpiUtilInstance = new DPIUtil();
    public static final String DPI_FILE_EXT = "txt";
    public static final long MAX_SIZE = 500000000L;
    public static final long MAX_FILES = 3;

    public static DPIUtil getInstance() {
        return dpiUtilInstance;
    }

    /**
     * Both rows go into one DataObject and are written by a single add call, so the registry,
     * count, state map and raw table are touched only after the insert succeeds.
     */
    public void addDPIEngine(long sensorID, long state) {
        // Records whether incrementDPICount has run, so the DataAccessException handler undoes the
        // increment only in that case.
        boolean counted = false;
        try {
            DataObject dataObject = NetFlowPersistenceRemote.getPersistence().constructDataObject();
            Row dpiRow = new Row("NetFlow_DPI");
            dpiRow.set("SENSOR_ID", sensorID);
            dpiRow.set("STATE", state);
            // The display name is copied from the sensor bean and stored both in the row and in
            // the in-memory entry.
            String dispName = SensorBean.getSensor(sensorID).getSensorName();
            dpiRow.set("DISPLAY_NAME", dispName);
            dataObject.addRow(dpiRow);
            //For Internal Collector setup
            if (NFAEEMigration.getInstance().isInternalColl()) {
                LOGGER.info("Adding dpi engine mapping for internal collector..!! ");
                Row row = new Row("DPIEngine_CollectorMap");
                row.set("SENSOR_ID", sensorID);
                row.set("COLLECTOR_ID", NFAEEConstants.collDetails.getCollID());
                dataObject.addRow(row);
            }
            dataObject = NetFlowPersistenceRemote.getPersistence().add(dataObject);
            DPIDetails dpiDet = new DPIDetails();
            dpiDet.setDPIProperties(sensorID, state, dispName);
            DPIDetails.addDPIDetails(dpiDet);
            LOGGER.log(Level.INFO, "DPI IPs after adding new Engine::" + SensorUtil.dpiIPs);
            IfInfo.getIfInfoInstance().incrementDPICount();
            counted = true;
            // Any successful add sets the DPI enable property to true, whatever state the new
            // engine has.
            DPIConfHandler.updateProp("DPI_ENABLE_DISABLE", "true");
            NetFlowExtendedUtil.dpiStateMap.put(sensorID, state);
            DPIDataDumper.getInstance().createRawTable(Long.valueOf(sensorID));
            // Adding an engine clears the pending DPI storage message; on a collector server the
            // change is pushed to the central server only if collectorToCentMessage does not
            // already hold it, and is then recorded there.
            if (MessageProvider.getInstance().getStatusForAction("NFA_Configure_DPI_storage")) {
                MessageProvider.getInstance().hideMessageForAction("NFA_Configure_DPI_storage");
                if (NFAEEUtil.getInstance().isCollectorServer()) {
                    if (!MessagingUtil.getInstance().collectorToCentMessage.contains("NFA_Configure_DPI_storage")) {
                        NFAEEUtil.getInstance().pushMsgChangeToCS("NFA_Configure_DPI_storage");
                        MessagingUtil.getInstance().collectorToCentMessage.add("NFA_Configure_DPI_storage");
                    }
                }
            }
        } catch (DataAccessException ex) {
            LOGGER.log(Level.INFO, "Error occurred while adding DPI Engine in DB ::" + ex.getMessage());
            if (counted) {
                IfInfo.getIfInfoInstance().decrementDPICount();
            }
            ex.printStackTrace();
        } catch (Exception ex) {
            LOGGER.log(Level.INFO, "Error occurred while adding DPI Engine ::" + ex.getMessage());
            ex.printStackTrace();
        }

    }

    /**
     * Loads every NetFlow_DPI row whose STATE is not DPI_DELETED, disabled engines included, into
     * the DPIDetails registry, replacing entries with the same sensor ID; on an exception it
     * prints the trace and keeps whatever was loaded so far.
     */
    public void populateAllDPIDetails() {
        try {
            String dpiTable = "NetFlow_DPI";
            SelectQueryImpl confSel = new SelectQueryImpl(new Table(dpiTable));
            confSel.addSelectColumn(new Column(dpiTable, "*"));
            Criteria c1 = new Criteria(new Column(dpiTable, "STATE"), new Long(DPIDetails.DPI_DELETED), 1);
            confSel.setCriteria(c1);

            DataObject confDataObj = NetFlowPersistenceRemote.getPersistence().get(confSel);
            Iterator confIter = confDataObj.getRows(dpiTable);
            // Finding at least one non-deleted row turns the dumper's enable flag on; with no rows
            // the flag is left as it was.
            if (confIter.hasNext()) {
                DPIDataDumper.getInstance().setDPIDisableEnable(true);
            }
            while (confIter.hasNext()) {
                Row propRow = (Row) confIter.next();
                // The boxed values are unboxed by setDPIProperties, so a null SENSOR_ID or STATE
                // throws and ends the loop through the catch.
                Long sensorID = (Long) propRow.get("SENSOR_ID");
                Long state = (Long) propRow.get("STATE");
                String dispName = (String) propRow.get("DISPLAY_NAME");
                DPIDetails dpiDet = new DPIDetails();
                dpiDet.setDPIProperties(sensorID, state, dispName);
                DPIDetails.addDPIDetails(dpiDet);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Appends one map per non-deleted engine to ret, sorted ascending by sensor ID; a sensorID of
     * -1 means all engines, otherwise only that engine.
     */
    public void getDPIInfo(long sensorID, ArrayList ret) {
        try {
            String dpiTable = "NetFlow_DPI";
            SelectQueryImpl confSel = new SelectQueryImpl(new Table(dpiTable));
            confSel.addSelectColumn(new Column(dpiTable, "*"));
            confSel.addSortColumn(new SortColumn(new Column(dpiTable, "SENSOR_ID"), true));
            Criteria stateCri = new Criteria(new Column(dpiTable, "STATE"), Long.valueOf(DPIDetails.DPI_DELETED), 1);
            // Restrict to the given sensor
            if (sensorID != -1) {
                stateCri = stateCri.and(new Criteria(new Column(dpiTable, "SENSOR_ID"), Long.valueOf(sensorID), 0));
            }
            confSel.setCriteria(stateCri);
            DataObject confDataObj = NetFlowPersistenceRemote.getPersistence().get(confSel);
            Iterator confIter = confDataObj.getRows(dpiTable);
            boolean createNewMemory = false;
            // When ret is empty on entry each row gets its own new map; otherwise every row writes
            // its keys into the existing first element, which is then appended to ret again.
            if (ret.isEmpty()) {
                createNewMemory = true;
            }
            while (confIter.hasNext()) {
                HashMap dpiDet = (createNewMemory == true) ? new HashMap() : (HashMap) ret.get(0);
                Row dpiRecord = (Row) confIter.next();

                dpiDet.put("id", (Long) dpiRecord.get("SENSOR_ID"));
                dpiDet.put("dpiID", (Long) dpiRecord.get("SENSOR_ID"));
                dpiDet.put("name", (String) dpiRecord.get("DISPLAY_NAME"));
                long dpiState = (Long) dpiRecord.get("STATE");
                // Only DPI_ENABLED reports true; DPI_NEW and DPI_DISABLED both report false.
                dpiDet.put("dataCollection", dpiState == DPIDetails.DPI_ENABLED);
                // On a reporting server the engine's collector ID and collector name are looked up
                // from collDetails and added to the map.
                if (NFAEEUtil.getInstance().isReportingServer()) {
                    long collID = NFAEEConstants.collDetails.getCollIDforInt((Long) dpiRecord.get("SENSOR_ID"));
                    dpiDet.put("collID", collID);
                    String collName = NFAEEConstants.collDetails.getCollDetails(collID).getCollectorName();
                    dpiDet.put("collName", collName);
                }

                // Each map carries the dumper's current retainDPIHrs value under this key.
                dpiDet.put("retianDPI", DPIDataDumper.retainDPIHrs);

                ret.add(dpiDet);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Changes the DPI count only on transitions into or out of DPI_ENABLED, then records the new
     * state, returning false if any step throws. Example: prevState 1 to state 0 increments only
     * if allowDPI() is true; 0 to 2 or 0 to 3 decrements; 2 to 3 leaves the count alone.
     */
    public boolean updateDPIStateInMem(long dpiID, long state, boolean notCS) {
        try {
            // Casting the map value to long unboxes it, so an ID absent from dpiStateMap throws
            // here and the method returns false before changing anything.
            long prevState = (long) NetFlowExtendedUtil.dpiStateMap.get(dpiID);
            if (state == DPIDetails.DPI_ENABLED && prevState != DPIDetails.DPI_ENABLED && IfInfo.getIfInfoInstance().allowDPI()) {
                IfInfo.getIfInfoInstance().incrementDPICount();
            }
            if ((state == DPIDetails.DPI_DISABLED || state == DPIDetails.DPI_DELETED) && prevState == DPIDetails.DPI_ENABLED) {
                IfInfo.getIfInfoInstance().decrementDPICount();
            }
            // With notCS false the DPIDetails registry is left as is and only the count and state
            // map change; with it true the sensor must already be registered.
            if (notCS) {
                DPIDetails.getDPIDetails(dpiID).setState(state);
            }
            NetFlowExtendedUtil.dpiStateMap.put(dpiID, state);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    public ArrayList getEngineList() {
        // Same as getEngineList(String) with no probe filter.
        return getEngineList(null);
    }

    /**
     * Returns maps of id, name and ip for engines in state DPI_ENABLED, sorted ascending by sensor
     * ID. A non-null probeID adds a join to DPIEngine_ProbeMap and keeps only engines mapped to
     * that probe; it must parse as a long, or the exception is printed and an empty list is
     * returned.
     */
    public ArrayList getEngineList(String probeID) {
        ArrayList dpiInfo = new ArrayList();
        try {
            String dpiTable = "NetFlow_DPI";
            String sensorTbl = "NetFlow_Sensor";
            String dpiProbeMapTbl = "DPIEngine_ProbeMap";
            SelectQueryImpl confSel = new SelectQueryImpl(new Table(dpiTable));
            confSel.addSelectColumn(new Column(dpiTable, "*"));
            confSel.addSelectColumn(new Column(sensorTbl, "*"));
            confSel.addSortColumn(new SortColumn(new Column(dpiTable, "SENSOR_ID"), true));
            confSel.addJoin(new Join(dpiTable, sensorTbl, new String[]{"SENSOR_ID"}, new String[]{"SENSOR_ID"}, 1));
            Criteria stateCri = new Criteria(new Column(dpiTable, "STATE"), Long.valueOf(DPIDetails.DPI_ENABLED), 0);
            if (probeID != null) {
                confSel.addJoin(new Join(sensorTbl, dpiProbeMapTbl, new String[]{"SENSOR_ID"}, new String[]{"SENSOR_ID"}, 1));
                stateCri = stateCri.and(new Criteria(new Column(dpiProbeMapTbl, "PROBE_ID"), Long.valueOf(probeID), 0));
            }
            confSel.setCriteria(stateCri);
            DataObject confDataObj = NetFlowPersistenceRemote.getPersistence().get(confSel);
            Iterator confIter = confDataObj.getRows(dpiTable);
            while (confIter.hasNext()) {
                HashMap dpiDet = new HashMap();
                Row propRow = (Row) confIter.next();
                dpiDet.put("id", (Long) propRow.get("SENSOR_ID"));
                dpiDet.put("name", (String) propRow.get("DISPLAY_NAME"));

                // The sensor row is picked out of the same result DataObject by filtering on
                // SENSOR_ID; if none matches, the map has no ip key.
                Iterator rowIter = confDataObj.getRows("NetFlow_Sensor", new Criteria(new Column("NetFlow_Sensor", "SENSOR_ID"), (Long) propRow.get("SENSOR_ID"), 0));
                if (rowIter.hasNext()) {
                    Row sensorRecord = (Row) rowIter.next();
                    dpiDet.put("ip", (String) sensorRecord.get("SENSOR_IP"));
                }

                dpiInfo.add(dpiDet);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return dpiInfo;
    }

    /**
     * Sorting ascending by SENSOR_ID makes the first enabled row the lowest ID; -99 means there is
     * no enabled engine or the query failed.
     */
    public Long getMinDPIEngineID() {
        try {
            String dpiTable = "NetFlow_DPI";
            SelectQueryImpl confSel = new SelectQueryImpl(new Table(dpiTable));
            confSel.addSelectColumn(new Column(dpiTable, "*"));
            confSel.addSortColumn(new SortColumn(new Column(dpiTable, "SENSOR_ID"), true));
            Criteria stateCri = new Criteria(new Column(dpiTable, "STATE"), Long.valueOf(DPIDetails.DPI_ENABLED), 0);
            confSel.setCriteria(stateCri);
            DataObject confDataObj = NetFlowPersistenceRemote.getPersistence().get(confSel);
            Iterator confIter = confDataObj.getRows(dpiTable);
            if (confIter.hasNext()) {
                Row propRow = (Row) confIter.next();
                return (Long) propRow.get("SENSOR_ID");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return -99L;
    }

    /**
     * Takes the sensor ID from the second-to-last underscore-separated token, e.g. "a_12_x.txt"
     * splits into a, 12 and x.txt and yields 12. A null name, a name without an underscore or a
     * non-numeric token returns 0.
     */
    public long parseFileName(String name) {
        try {
            String[] s = name.split("_");
            int size = s.length;
            long sensorID = Long.parseLong(s[size - 2]);
            LOGGER.finer("File name ::" + name + " sensorID="+sensorID);
            // IDs below the probe interface base are shifted into the probe's range
            if (NetFlowExtendedUtil.isOPMEE_Probe_NFAIDChange || NetFlowExtendedUtil.isNFADE_Probe_NFAIDChange) {
                long probeIntfID = NetFlowExtendedUtil.getInstance().getProbeInterfaceBaseID();
                if(sensorID < probeIntfID){
                    // Example: with a base of 10000, a parsed ID of 5 becomes 10005, while an ID
                    // at or above the base is kept unchanged.
                    sensorID = probeIntfID + sensorID;
                    LOGGER.finer("File name ::" + name + " sensorID="+sensorID+" probeIntfID="+probeIntfID);
                }                
            }
            return sensorID;
        } catch (Exception ex) {
            return 0L;
        }
    }

    /**
     * Returns the text after the last dot, or an empty string when there is no dot or the only dot
     * is the first character. For example, "a.b.txt" gives "txt", ".txt" gives "" and "file."
     * gives "".
     */
    public String getFileExtension(String fileName) {
        String extension = "";
        long i = fileName.lastIndexOf('.');
        if (i > 0) {
            extension = fileName.substring((int) i + 1);
        }
        LOGGER.info("File name ::" + fileName + " extension=" + extension);
        return extension;
    }
}
