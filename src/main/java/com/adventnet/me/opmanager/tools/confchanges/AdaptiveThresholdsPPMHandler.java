/*
 * Migrates adaptive-threshold data in a fixed order when executeUpdate runs. First it renames
 * three ATGlobalDeviation entries and deletes the disabled ones. Then it maps each remaining entry
 * name to its mapped threshold names, and that map drives the later steps. Those steps add missing
 * threshold links for AT-enabled CPU and memory device graphs, set DEVIATION_TYPE on ML_Threshold
 * rows, and set each group's REARMVALUE to its lowest threshold value. Any failure is logged and
 * rethrown as a RuntimeException.
 */
package com.adventnet.me.opmanager.tools.confchanges;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AdaptiveThresholdsPPMHandler implements DBMigrationIfc{
    private static final  Logger LOGGER = Logger.getLogger(AdaptiveThresholdsPPMHandler.class.getName());

    @Override
    public void executeUpdate(Hashtable args) {
        try {
            
            // Must run before the mapping is built, because later steps look up the new names "CPU
            // Utilization" and "Memory Utilization" as map keys.
            updateNameInGlobalDeviation();
            
            // Runs before the mapping so that disabled entries add no groups to the map.
            deleteATDisabledEntriesFromGlobalDeviation();
            
            Map<String, List<String>> nameVsThresholds = getGlobalDeviationThresholdsMapping();
            LOGGER.log(Level.INFO, "AdaptiveThresholdsPPMHandler.executeUpdate:: nameVsThresholds " + nameVsThresholds);
            
            syncATInDeviceTemplateTables(nameVsThresholds);
            
            updateDeviationTypeToValueForMLThresholds();
            
            if(!nameVsThresholds.isEmpty()) {
               updateRearmValueForMLThresholds(nameVsThresholds);
            }
            
            LOGGER.log(Level.INFO, "AdaptiveThresholdsPPMHandler.executeUpdate:: completed successfully");
            
        } catch (Exception ex) {
            LOGGER.log(Level.INFO, "AdaptiveThresholdsPPMHandler.executeUpdate::Exception ", ex);
            // Rethrows so the caller sees that the migration failed, instead of only a log line.
            throw new RuntimeException(ex);
        }
    }

    /**
     * Builds one UpdateQuery per group and sends them all in a single DataAccess.update call. For
     * example, if a group maps thresholds A with value 80.0 and B with value 90.5, both get
     * REARMVALUE 80.
     */
    private void updateRearmValueForMLThresholds(Map<String, List<String>> nameVsThresholds) throws Exception{
        List<UpdateQuery> updateQueries = new ArrayList();
        
        for(String perfgroupName: nameVsThresholds.keySet()) {
            List<String> thresholdNames = nameVsThresholds.get(perfgroupName);
            long value = getLowestSeverityValue(thresholdNames);
            updateRearmValueForThresholdObjects(thresholdNames, value, updateQueries);
        }
        
        if(!updateQueries.isEmpty()) {
            DataAccess.update(updateQueries);
            LOGGER.log(Level.INFO, "AdaptiveThresholdsPPMHandler.updateRearmValueForMLThresholds:: completed successfully");
        }
    }

    private void updateRearmValueForThresholdObjects(List<String> thresholdNames, long value, List<UpdateQuery> updateQueries) {
        UpdateQuery updateQuery=new UpdateQueryImpl("ThresholdObjects");
        // Selects ThresholdObjects rows by the group's list of threshold names, using the same
        // criteria form as getLowestSeverityValue.
        updateQuery.setCriteria(new Criteria(new Column("ThresholdObjects","NAME" ), thresholdNames.toArray(), 8));
        updateQuery.setUpdateColumn("REARMVALUE", value);
        updateQueries.add(updateQuery);
    }

    /**
     * Takes the minimum THRESHOLDVALUE as a double and truncates it with longValue, so 85.7
     * becomes 85. If no row matches the names, Optional.get throws NoSuchElementException, and
     * executeUpdate rethrows it.
     */
    private long getLowestSeverityValue(List<String> thresholdNames) throws DataAccessException {
        SelectQuery sq = new SelectQueryImpl(new Table("ThresholdObjects"));
        sq.addSelectColumn(new Column("ThresholdObjects", "NAME"));
        sq.addSelectColumn(new Column("ThresholdObjects", "THRESHOLDVALUE"));
        Criteria crit = new Criteria(new Column("ThresholdObjects", "NAME"), thresholdNames.toArray(), 8);
        sq.setCriteria(crit);
        
        DataObject dObj = DataAccess.get(sq);
        
        return dObj.getRowsAsStream("ThresholdObjects")
                .map(row -> row.getDouble("THRESHOLDVALUE"))
                .min(Comparator.naturalOrder())
                .get()
                .longValue();
    }

    /**
     * Updates every ThresholdObjects row whose CATEGORY is ML_Threshold, whatever its group.
     */
    private void updateDeviationTypeToValueForMLThresholds() throws DataAccessException {
        UpdateQuery updateQuery=new UpdateQueryImpl("ThresholdObjects");
        updateQuery.setCriteria(new Criteria(new Column("ThresholdObjects","CATEGORY" ), "ML_Threshold", 0));
        updateQuery.setUpdateColumn("DEVIATION_TYPE", 2);
        DataAccess.update(updateQuery);
        LOGGER.log(Level.INFO, "AdaptiveThresholdsPPMHandler.updateDeviationTypeToValueForMLThresholds:: completed successfully");
    }

    /**
     * Skips the graph query when neither the CPU group nor the memory group exists after the
     * deletion step.
     */
    private void syncATInDeviceTemplateTables(Map<String, List<String>> nameVsThresholds) throws Exception{
        if((nameVsThresholds.containsKey("CPU Utilization")
                || nameVsThresholds.containsKey("Memory Utilization"))) {
            addMissingThresholdsInTable(nameVsThresholds);
        }
    }

    /**
     * Reads AT-enabled device graphs together with their threshold links. For each device graph
     * that has no link at all, it adds one link per threshold of the matching group. All new rows
     * are gathered in one WritableDataObject and added in a single call.
     */
    private void addMissingThresholdsInTable(Map<String, List<String>> nameVsThresholds) throws DataAccessException {
        SelectQuery sq = new SelectQueryImpl(new Table("GRAPHDETAILS"));
        sq.addSelectColumn(new Column("GRAPHDETAILS", "*"));
        sq.addSelectColumn(new Column("DevicePackageToGraph", "*"));
        sq.addSelectColumn(new Column("DeviceToGraphToThreshold", "*"));

        sq.addJoin(new Join("GRAPHDETAILS","DevicePackageToGraph",new String[] {"GRAPHID"},new String[] {"GRAPHID"},2));
        sq.addJoin(new Join("DevicePackageToGraph","DeviceToGraphToThreshold",new String[] {"DEVICEGRAPHID"},new String[] {"DEVICEGRAPHID"},1));
        sq.setCriteria(new Criteria(new Column("DevicePackageToGraph","IS_AT_ENABLED" ), true, 0));
        DataObject dObj = DataAccess.get(sq);
        
        Iterator<Row> outputIter=dObj.getRows("DevicePackageToGraph"); 
        DataObject writeDO = new WritableDataObject();
        
        while(outputIter.hasNext()) {
            Row dpkgRow = outputIter.next();
            
            // Resolves the related row through the query's join, using the current
            // DevicePackageToGraph row.
            Row graphDetailsRow = dObj.getRow("GRAPHDETAILS", dpkgRow);
            
            Long deviceGraphID = dpkgRow.getLong("DEVICEGRAPHID");
            String graphName = graphDetailsRow.getString("GRAPHNAME");
            
            Row thresholdRow = dObj.getRow("DeviceToGraphToThreshold",dpkgRow);
            
            // A graph that already has any threshold link is left unchanged, even if some group
            // thresholds are missing.
            if(thresholdRow == null) {
                
                if(graphName.contains("CPUUtilization") && nameVsThresholds.containsKey("CPU Utilization") ) {
                    
                    addThresholds(deviceGraphID, nameVsThresholds.get("CPU Utilization"), writeDO);
                    // Skips the memory check, so a graph name that contains both markers gets only
                    // the CPU thresholds.
                    continue;
                }
                
                if(graphName.contains("MemoryUtilization")  && nameVsThresholds.containsKey("Memory Utilization")){
                    addThresholds(deviceGraphID, nameVsThresholds.get("Memory Utilization"), writeDO);
                    continue;
                }
            }
        }
        
        if(!writeDO.isEmpty()) {
            DataAccess.add(writeDO);
            LOGGER.log(Level.INFO, "AdaptiveThresholdsPPMHandler.addMissingThresholdsInTable:: completed successfully");
        }
    }

    /**
     * Adds one DeviceToGraphToThreshold row per name to the given DataObject, and nothing is
     * written to the database here.
     */
    private void addThresholds(Long deviceGraphID, List<String> thresholdNames, DataObject dObj) throws DataAccessException {
        for(String thresholdName : thresholdNames) {
            Row row = new Row("DeviceToGraphToThreshold");
            row.set("DEVICEGRAPHID", deviceGraphID);
            row.set("THRESHOLDNAME", thresholdName);
            dObj.addRow(row);
        }
    }

    /**
     * Keys the map by NAME, and each value lists that entry's THRESHOLDNAME values. Because
     * HashMap.put replaces, a repeated NAME keeps only the last entry's list.
     */
    private Map<String, List<String>> getGlobalDeviationThresholdsMapping() throws Exception{
        SelectQuery sq=new SelectQueryImpl(new Table("ATGlobalDeviation"));
        sq.addSelectColumn(new Column("ATGlobalDeviation", "*"));
        sq.addSelectColumn(new Column("ATGlobalDeviationToThresholdMap", "*"));
        sq.addJoin(new Join("ATGlobalDeviation","ATGlobalDeviationToThresholdMap",new String[] {"ID"},new String[] {"ID"},2));
        DataObject dObj = DataAccess.get(sq);
        LOGGER.log(Level.INFO, "AdaptiveThresholdsPPMHandler.getGlobalDeviationThresholdsMapping() :: dObj " + dObj);
        
        Iterator<Row> itr = dObj.getRows("ATGlobalDeviation");
        
        Map<String, List<String>> result = new HashMap();
        while(itr.hasNext()) {
            Row globalDeviation = itr.next();
            String name = globalDeviation.getString("NAME");
            
            Iterator<Row> thresholdItr = dObj.getRows("ATGlobalDeviationToThresholdMap", globalDeviation);
            List<String> thresholdMapped = new ArrayList();
            while(thresholdItr.hasNext()) {
                Row thresholdRow = thresholdItr.next();
                thresholdMapped.add(thresholdRow.getString("THRESHOLDNAME"));
            }
            
            result.put(name, thresholdMapped);
        }
        return result;
    }

    private void deleteATDisabledEntriesFromGlobalDeviation() throws DataAccessException {
        // Removes all ATGlobalDeviation rows whose IS_AT_ENABLED is false.
        Criteria crit = new Criteria(new Column("ATGlobalDeviation", "IS_AT_ENABLED"), false, 0);
        DataAccess.delete(crit);
        LOGGER.log(Level.INFO, "AdaptiveThresholdsPPMHandler.deleteATDisabledEntriesFromGlobalDeviation() :: completed");
    }

    /**
     * Each query matches an old key and renames it. Once renamed, a row no longer matches, so
     * running this again changes nothing. Response Time is marked as not a performance group,
     * unlike the CPU and memory entries.
     */
    private void updateNameInGlobalDeviation() throws DataAccessException {
        List<UpdateQuery> list = new ArrayList<>();
        
        UpdateQuery cpuUtilization = new UpdateQueryImpl("ATGlobalDeviation");
        cpuUtilization.setCriteria(new Criteria(new Column("ATGlobalDeviation", "NAME"), "webclient.vimonitor.snapshot.dial.CPUUtilization", 0));
        cpuUtilization.setUpdateColumn("NAME", "CPU Utilization");
        cpuUtilization.setUpdateColumn("IS_PERFGROUP", true);
        cpuUtilization.setUpdateColumn("CONSECUTIVE_TIMES", 1);
        list.add(cpuUtilization);
        
        UpdateQuery memoryutilization = new UpdateQueryImpl("ATGlobalDeviation");
        memoryutilization.setCriteria(new Criteria(new Column("ATGlobalDeviation", "NAME"), "webclient.vimonitor.snapshot.dial.MemoryUtilization", 0));
        memoryutilization.setUpdateColumn("NAME", "Memory Utilization");
        memoryutilization.setUpdateColumn("IS_PERFGROUP", true);
        memoryutilization.setUpdateColumn("CONSECUTIVE_TIMES", 1);
        list.add(memoryutilization);
        
        UpdateQuery responsetime = new UpdateQueryImpl("ATGlobalDeviation");
        responsetime.setCriteria(new Criteria(new Column("ATGlobalDeviation", "NAME"), "webclient.monitor.responsetime", 0));
        responsetime.setUpdateColumn("NAME", "Response Time");
        responsetime.setUpdateColumn("IS_PERFGROUP", false);
        responsetime.setUpdateColumn("CONSECUTIVE_TIMES", 1);
        list.add(responsetime);
        
        DataAccess.update(list);
        LOGGER.log(Level.INFO, "AdaptiveThresholdsPPMHandler.updateNameInGlobalDeviation() :: completed " + list);
        
        // Logs the whole contents of both tables after the rename, for tracing what the later
        // steps will read.
        LOGGER.log(Level.INFO, "AdaptiveThresholdsPPMHandler.updateNameInGlobalDeviation() :: ATGlobalDeviation is  " + DataAccess.get("ATGlobalDeviation",(Criteria)null));
        LOGGER.log(Level.INFO, "AdaptiveThresholdsPPMHandler.updateNameInGlobalDeviation() :: ATGlobalDeviationToThresholdMap is  " + DataAccess.get("ATGlobalDeviationToThresholdMap",(Criteria)null));
    }

    @Override
    public void executeRevert(Hashtable args) {
         
    }
}
