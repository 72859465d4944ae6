/*
 * Migrates performance group data by reconciling the PERFGROUP and PERFGROUPTOMONITOR tables with
 * the group-to-policy pairs listed in PerfGroupToMonitor.xml. executeUpdate runs six ordered
 * steps. First it loads a GRAPHNAME-to-GRAPHID map and the parsed XML once, then clears DB
 * mappings for graphs the XML also lists. Next it refreshes the CPU, Memory and Disk groups that
 * are still default and demotes every other default group to non-default. It then creates fresh
 * default groups for the remaining CPU, Memory and Disk names and for every other XML group,
 * renaming a clashing non-default group first, and finally rewrites the Y-axis text of graphs in
 * six percentage groups. Each private helper runs its own query through DataAccess and catches and
 * logs its own exceptions, so a failed step hands later steps an empty or partial result instead
 * of stopping the run.
 */
package com.adventnet.me.opmanager.tools.confchanges;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DeleteQuery;
import com.adventnet.ds.query.DeleteQueryImpl;
import com.adventnet.ds.query.DerivedColumn;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.me.opmanager.server.util.XmlUtil;
import com.adventnet.nms.util.FileConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class PerfGroupHandler implements DBMigrationIfc
{
    private static final Logger LOGGER = Logger.getLogger(PerfGroupHandler.class.getName());

    /**
     * Drives steps 2 and 4 and is removed from the default set in step 3; step 5 skips the same
     * three names with string literals, so changing an entry here needs those literals changed
     * too.
     */
    private static final String[] CPU_MEM_DISK_PERF_GROUPS = new String[] {"CPU Utilization", "Memory Utilization", "Disk Utilization"};

    /**
     * Values stored in PERFGROUPTYPE: groups are queried and created as default with 1, and groups
     * demoted in step 3 get 2, which is also the value getAllNonDefaultPerfGroupNamesFromDB
     * filters on.
     */
    private static final Long DEFAULT_PERF_GROUP = 1L;
    private static final Long NON_DEFAULT_PERF_GROUP = 2L;

    /**
     * Appended by renamePerfGroup to move an existing group out of the way of a newly added one,
     * e.g. "UPS Load" becomes "UPS Load_1".
     */
    private static final String RENAME_SUFFIX = "_1";

    @Override
    public void executeUpdate(Hashtable ht)
    {
        try
        {
            // Loaded once before any change, so every add step maps XML policy names to graph ids
            // as GRAPHDETAILS stood at the start of the run.
            Map<String, Long> policyNameVsGraphID = getAllGraphDetails();

            // delete monitor mappings already present in the DB which are also listed in PerfGroupToMonitor.xml
            Set<Long> monitorsFromDB = getAllPerfGroupMonitorsPresentInDB();
            // The one parsed XML map feeds steps 1, 2, 4 and 5; if parsing fails it is empty, so
            // step 1 deletes nothing, step 4 creates the three groups without monitors and step 5
            // does nothing.
            String perfGroupToMonitorXML = FileConstants.CONF_DIR + "devicepackage" + File.separator + "PerfGroupToMonitor.xml";
            Map<String,Set<String>> xmlData = readPerfGroupXML(perfGroupToMonitorXML);
            Set<Long> monitorsFromXML = getAllPerfGroupMonitorsPresentInXML(xmlData);
            // Only graph ids found both in some existing mapping and among the XML's policies are
            // removed, so graphs the XML never mentions keep the groups they are already in.
            deleteSimilarMonitorsPresentInDBAndXML(monitorsFromXML,monitorsFromDB);
            LOGGER.log(Level.INFO, "PerfGroupHandler.executeUpdate::Step 1 completed successfully");

            // Records which of the three groups were still default and refreshed in place, so step
            // 4 skips them instead of adding them a second time.
            List<String> defaultPerfGroupsThatCustomerHasNotModified = new ArrayList<>();
            // Delete and add new monitors in XML in Default Perf Group,without disturbing the custom monitors added by customer for modified perf groups
            Set<String> defaultPerfGroups = getDefaultPerfGroupsInDB();
            // Example: with default groups CPU Utilization and Swap Memory Utilization in the DB,
            // only CPU Utilization is refreshed here; Memory and Disk are left for step 4 and Swap
            // for step 3.
            for (String perfGroupName : CPU_MEM_DISK_PERF_GROUPS)
            {
                if (defaultPerfGroups.contains(perfGroupName)) // Handling for default perf group is different
                {
                    // The delete removes this group's mappings selected through the CustomGraph
                    // subquery before the XML mappings are inserted into the same group.
                    deleteNonCustomMonitorsAddedByCustomerInPerfGroup(perfGroupName);
                    addMonitorsPresentInXMLForThisDefaultPerfGroup(perfGroupName,xmlData,policyNameVsGraphID);
                    defaultPerfGroupsThatCustomerHasNotModified.add(perfGroupName);
                }
            }
            LOGGER.log(Level.INFO, "PerfGroupHandler.executeUpdate::Step 2 completed successfully");

            // remaining default perf groups other than CPU, Memory and Disk become non default
            defaultPerfGroups.removeAll(Arrays.asList(CPU_MEM_DISK_PERF_GROUPS));
            for (String perfGroupName : defaultPerfGroups)
            {
                updatePerfGroupTypeToNonDefault(perfGroupName);
            }
            LOGGER.log(Level.INFO, "PerfGroupHandler.executeUpdate::Step 3 completed successfully");

            // Read after step 3, so groups just demoted are included: a formerly default Swap
            // Memory Utilization listed in the XML ends up as non-default "Swap Memory
            // Utilization_1" plus a new default "Swap Memory Utilization" after step 5.
            Set<String> perfGroupNamesInDB = getAllNonDefaultPerfGroupNamesFromDB();
            // CPU, Memory and Disk perf groups that are no longer default are recreated here
            for (String perfGroupName : CPU_MEM_DISK_PERF_GROUPS)
            {
                if(! defaultPerfGroupsThatCustomerHasNotModified.contains(perfGroupName))
                {
                    // Renaming before the add keeps the name unique, because getPerfGroupID
                    // returns the first row matching the name and might otherwise attach the XML
                    // monitors to the old group.
                    if(perfGroupNamesInDB.contains(perfGroupName))
                    {
                        renamePerfGroup(perfGroupName);
                    }
                    // A group with no entry in the XML is still created here, but the following
                    // add finds no policy list for it and inserts nothing.
                    addPerfGroup(perfGroupName, DEFAULT_PERF_GROUP);
                    addMonitorsPresentInXMLForThisDefaultPerfGroup(perfGroupName,xmlData,policyNameVsGraphID);
                }
            }
            LOGGER.log(Level.INFO, "PerfGroupHandler.executeUpdate::Step 4 completed successfully");

            // Covers every XML group except the three handled above; groups that were default
            // before the run were demoted in step 3, so they too are renamed and recreated here.
            for (String perfGroupName : xmlData.keySet())
            {
                if( ! perfGroupName.equals("CPU Utilization") && ! perfGroupName.equals("Memory Utilization") && ! perfGroupName.equals("Disk Utilization")) // Already Handled
                {
                    if(perfGroupNamesInDB.contains(perfGroupName))
                    {
                        renamePerfGroup(perfGroupName);
                    }
                    addPerfGroup(perfGroupName,DEFAULT_PERF_GROUP);
                    addMonitorsPresentInXMLForThisDefaultPerfGroup(perfGroupName,xmlData,policyNameVsGraphID);
                }
            }
            LOGGER.log(Level.INFO, "PerfGroupHandler.executeUpdate::Step 5 completed successfully");

            // Runs last so its update also reaches the mappings inserted by steps 2, 4 and 5.
            standardizeUnitsForPercentagePerfGroups();
            LOGGER.log(Level.INFO, "PerfGroupHandler.executeUpdate::Step 6 completed successfully");
        }
        catch (Exception ex)
        {
            // Helpers catch their own exceptions, so this catch mostly sees failures in the loop
            // code itself, and the method returns normally either way.
            LOGGER.log(Level.INFO, "PerfGroupHandler.executeUpdate::Exception while populating perfgroups",ex);
        }
    }

    /**
     * Deletes mappings of the named group whose GRAPHID is compared against a GRAPHDETAILS
     * subquery built from CustomGraph ids; the join to PERFGROUP lets the criteria filter by group
     * name rather than by id.
     */
    private void deleteNonCustomMonitorsAddedByCustomerInPerfGroup(String perfGroupName)
    {
        try
        {
            DeleteQuery dq = new DeleteQueryImpl("PERFGROUPTOMONITOR");
            dq.addJoin(new Join("PERFGROUPTOMONITOR", "PERFGROUP", new String[]{"PERFGROUPID"}, new String[]{"PERFGROUPID"}, 2));
            SelectQuery subQuery = new SelectQueryImpl(new Table("CustomGraph"));
            subQuery.addSelectColumn(new Column("CustomGraph", "GRAPHID"));
            // The inner subquery lists CustomGraph ids, this criteria compares GRAPHDETAILS ids
            // against them, and subQuery1 then supplies the resulting GRAPHDETAILS ids to the
            // outer criteria on PERFGROUPTOMONITOR.
            Criteria crit = new Criteria(new Column("GRAPHDETAILS", "GRAPHID"), new DerivedColumn("GRAPHID", subQuery), 9);
            SelectQuery subQuery1 = new SelectQueryImpl(new Table("GRAPHDETAILS"));
            subQuery1.addSelectColumn(new Column("GRAPHDETAILS","GRAPHID"));
            subQuery1.setCriteria(crit);
            Criteria crit1 = new Criteria(new Column("PERFGROUPTOMONITOR", "GRAPHID"), new DerivedColumn("GRAPHID", subQuery1), 8);
            crit1 = crit1.and(new Criteria(new Column("PERFGROUP", "PERFGROUPNAME"), perfGroupName, 0));
            dq.setCriteria(crit1);
            DataAccess.delete(dq);
        }
        catch (Exception ex)
        {
            LOGGER.log(Level.INFO, "PerfGroupHandler.deleteNonCustomMonitorsAddedByCustomerInPerfGroup::Exception ",ex);
        }
    }

    /**
     * Rewrites YAXISTEXT to "%" on GRAPHDETAILS rows reached through PERFGROUPTOMONITOR and
     * PERFGROUP, limited by three combined criteria: group name matched against the six names,
     * YAXISTEXT compared with "%", and GRAPHID compared against the CustomGraph subquery.
     */
    private void standardizeUnitsForPercentagePerfGroups()
    {
        try
        {
            // Extends the three groups handled in earlier steps with Swap Memory Utilization, UPS
            // Load and UPS Charge.
            String[] perfGroupNames = {"CPU Utilization", "Memory Utilization", "Disk Utilization", "Swap Memory Utilization", "UPS Load", "UPS Charge"};
            UpdateQuery perfGroupUpdateQuery = new UpdateQueryImpl("GRAPHDETAILS");
            perfGroupUpdateQuery.addJoin(new Join("GRAPHDETAILS","PERFGROUPTOMONITOR",new String[]{"GRAPHID"},new String[]{"GRAPHID"}, 2));
            perfGroupUpdateQuery.addJoin(new Join("PERFGROUPTOMONITOR","PERFGROUP",new String[]{"PERFGROUPID"},new String[]{"PERFGROUPID"}, 2));
            Criteria crit = new Criteria(new Column("PERFGROUP", "PERFGROUPNAME"), perfGroupNames, 8);
            crit = crit.and(new Criteria(new Column("GRAPHDETAILS","YAXISTEXT"), "%", 1));
            SelectQuery subQuery = new SelectQueryImpl(new Table("CustomGraph"));
            subQuery.addSelectColumn(new Column("CustomGraph", "GRAPHID"));
            crit = crit.and(new Criteria(new Column("GRAPHDETAILS", "GRAPHID"), new DerivedColumn("GRAPHID", subQuery), 9));
            perfGroupUpdateQuery.setCriteria(crit);
            perfGroupUpdateQuery.setUpdateColumn("YAXISTEXT", "%");
            // The affected count is only logged; zero rows is an ordinary outcome when no graph
            // matches the criteria.
            int rowsAffected = DataAccess.update(perfGroupUpdateQuery);
            LOGGER.log(Level.INFO, "PerfGroupHandler.standardizeUnitsForCPUAndMemPerfGroups:: rowsAffected " + rowsAffected);
        }
        catch (Exception e)
        {
            LOGGER.log(Level.INFO, "PerfGroupHandler.standardizeUnitsForCPUAndMemPerfGroups:: Exception ", e);
        }
    }

    /**
     * Inserts one PERFGROUPTOMONITOR row per XML policy of the group whose graph id is known, all
     * in a single add call; policies with no GRAPHDETAILS entry, or a group whose id lookup
     * failed, are logged and skipped.
     */
    private void addMonitorsPresentInXMLForThisDefaultPerfGroup(String perfGroupName, Map<String, Set<String>> xmlData, Map<String, Long> policyNameVsGraphID) {
        try
        {
            // Looked up by name, so the caller must add or keep the group under this exact name
            // before calling.
            Long perfGroupID = getPerfGroupID(perfGroupName);
            // Null when the XML has no entry for this group; the loop then throws and the catch
            // below logs it without inserting anything.
            Set<String> policyNames = xmlData.get(perfGroupName);
            DataObject perfGroupDataObject = new WritableDataObject();
            for(String policyName : policyNames)
            {
                Long graphID = policyNameVsGraphID.get(policyName);
                if(perfGroupID !=null && graphID != null)
                {
                    Row perfGroupRow = new Row("PERFGROUPTOMONITOR");
                    perfGroupRow.set("PERFGROUPID", perfGroupID);
                    perfGroupRow.set("GRAPHID", graphID);
                    perfGroupDataObject.addRow(perfGroupRow);
                }
                else
                {
                    LOGGER.log(Level.INFO, graphID + "\t" + perfGroupID + " name is " + perfGroupName + " policyname is " + policyName);
                }
            }
            // Skips the add call when every policy was skipped and no row was built.
            if(!perfGroupDataObject.isEmpty())
            {
                DataAccess.add(perfGroupDataObject);
                LOGGER.log(Level.INFO, "PerfGroupHandler.addMonitorsPresentInXMLForThisDefaultPerfGroup() :: name is " + perfGroupName);
            }
        }
        catch (Exception ex)
        {
            LOGGER.log(Level.INFO, "PerfGroupHandler.addMonitorsPresentInXMLForThisDefaultPerfGroup() :: Exception ",ex);
        }
    }

    /**
     * Returns the PERFGROUPID of the first row whose name matches, or null when none matches or
     * the query fails; the caller treats null as a reason to skip the mapping.
     */
    private Long getPerfGroupID(String perfGroupName)
    {
        Long perfGroupID = null;
        try
        {
            SelectQuery sq = new SelectQueryImpl(new Table("PERFGROUP"));
            sq.addSelectColumn(new Column("PERFGROUP", "*"));
            Criteria crit = new Criteria(new Column("PERFGROUP", "PERFGROUPNAME"), perfGroupName, 0);
            sq.setCriteria(crit);
            DataObject dObj = DataAccess.get(sq);
            if (dObj != null && !dObj.isEmpty())
            {
                Iterator outputIter = dObj.getRows("PERFGROUP");
                if(outputIter.hasNext())
                {
                    Row perfGroup = (Row)outputIter.next();
                    perfGroupID = perfGroup.getLong("PERFGROUPID");
                }
            }
            LOGGER.log(Level.INFO, "PerfGroupHandler.getPerfGroupID() :: perfGroupID " + perfGroupID + " name is " + perfGroupName);
        }
        catch (Exception ex)
        {
            LOGGER.log(Level.INFO, "PerfGroupHandler.getPerfGroupID() :: Exception ",ex);
        }
        return perfGroupID;
    }

    /**
     * Inserts one PERFGROUP row with only name and type set; its id is read back later through
     * getPerfGroupID. A failed insert is only logged, so the following monitor add finds no group
     * unless another row still has that name.
     */
    private void addPerfGroup(String perfGroupName,Long perfGroupType)
    {
        try
        {
            DataObject perfGroupDataObject = new WritableDataObject();
            Row perfGroupRow = new Row("PERFGROUP");
            perfGroupRow.set("PERFGROUPNAME", perfGroupName);
            perfGroupRow.set("PERFGROUPTYPE", perfGroupType);
            perfGroupDataObject.addRow(perfGroupRow);
            DataAccess.add(perfGroupDataObject);
        }
        catch (Exception ex)
        {
            LOGGER.log(Level.INFO, "PerfGroupHandler.addPerfGroup() :: Exception ",ex);
        }
    }

    /**
     * Collects names of rows whose type is NON_DEFAULT_PERF_GROUP; no rows or a failure gives an
     * empty set, which makes steps 4 and 5 skip every rename.
     */
    private Set<String> getAllNonDefaultPerfGroupNamesFromDB() {
        Set<String> perfGroupInDB = new HashSet<>();
        try
        {
            SelectQuery sq = new SelectQueryImpl(new Table("PERFGROUP"));
            sq.addSelectColumn(new Column("PERFGROUP", "*"));
            Criteria crit = new Criteria(new Column("PERFGROUP","PERFGROUPTYPE"),NON_DEFAULT_PERF_GROUP,0);
            sq.setCriteria(crit);
            DataObject dObj = DataAccess.get(sq);
            if (dObj != null && !dObj.isEmpty())
            {
                Iterator outputIter = dObj.getRows("PERFGROUP");
                while(outputIter.hasNext())
                {
                    Row perfGroup = (Row)outputIter.next();
                    String perfGroupName = perfGroup.getString("PERFGROUPNAME");
                    perfGroupInDB.add(perfGroupName);
                }
            }
            LOGGER.log(Level.INFO, "PerfGroupHandler.getAllNonDefaultPerfGroupNamesFromDB() :: perfGroupInDB ",perfGroupInDB);
        }
        catch (Exception ex)
        {
            LOGGER.log(Level.INFO, "PerfGroupHandler.getAllNonDefaultPerfGroupNamesFromDB() :: Exception ",ex);
        }
        return perfGroupInDB;
    }

    /**
     * Appends RENAME_SUFFIX to every PERFGROUP row with exactly this name, e.g. "Disk Utilization"
     * becomes "Disk Utilization_1"; the group's id and mappings are left as they were.
     */
    private void renamePerfGroup(String perfGroupName)
    {
        try
        {
            UpdateQuery perfGroupUpdateQuery = new UpdateQueryImpl("PERFGROUP");
            Criteria crit = new Criteria(new Column("PERFGROUP","PERFGROUPNAME"),perfGroupName,0);
            perfGroupUpdateQuery.setCriteria(crit);
            perfGroupUpdateQuery.setUpdateColumn("PERFGROUPNAME",perfGroupName+RENAME_SUFFIX);
            int rowsAffected = DataAccess.update(perfGroupUpdateQuery);
            LOGGER.log(Level.INFO, "PerfGroupHandler.renamePerfGroup() :: rowsAffected " + rowsAffected + " for " + perfGroupName);
        }
        catch (Exception ex)
        {
            LOGGER.log(Level.INFO, "PerfGroupHandler.renamePerfGroup() :: Exception ",ex);
        }
    }

    /**
     * Sets PERFGROUPTYPE to NON_DEFAULT_PERF_GROUP on every row with this name without touching
     * its mappings, so the group keeps its monitors after demotion.
     */
    private void updatePerfGroupTypeToNonDefault(String perfGroupName)
    {
        try
        {
            UpdateQuery perfGroupUpdateQuery = new UpdateQueryImpl("PERFGROUP");
            Criteria crit = new Criteria(new Column("PERFGROUP","PERFGROUPNAME"),perfGroupName,0);
            perfGroupUpdateQuery.setCriteria(crit);
            perfGroupUpdateQuery.setUpdateColumn("PERFGROUPTYPE",NON_DEFAULT_PERF_GROUP);
            int rowsAffected = DataAccess.update(perfGroupUpdateQuery);
            LOGGER.log(Level.INFO, "PerfGroupHandler.updatePerfGroupTypeToNonDefault() :: rowsAffected " + rowsAffected + " for " + perfGroupName);
        }
        catch (Exception ex)
        {
            LOGGER.log(Level.INFO, "PerfGroupHandler.updatePerfGroupTypeToNonDefault() :: Exception ",ex);
        }
    }

    /**
     * Returns names of groups whose type is DEFAULT_PERF_GROUP; the capacity of 3 is only a sizing
     * hint. The set is mutable because executeUpdate removes entries from it in step 3.
     */
    private Set<String> getDefaultPerfGroupsInDB()
    {
        Set<String> defaultPerfGroupsInDB = new HashSet<>(3);
        try
        {
            SelectQuery sq = new SelectQueryImpl(new Table("PERFGROUP"));
            sq.addSelectColumn(new Column("PERFGROUP", "*"));
            sq.setCriteria(new Criteria(new Column("PERFGROUP","PERFGROUPTYPE"),DEFAULT_PERF_GROUP,0));
            DataObject dObj = DataAccess.get(sq);
            if (dObj != null && !dObj.isEmpty())
            {
                Iterator outputIter = dObj.getRows("PERFGROUP");
                while(outputIter.hasNext())
                {
                    Row perfGroup = (Row)outputIter.next();
                    String perfGroupName = perfGroup.getString("PERFGROUPNAME");
                    defaultPerfGroupsInDB.add(perfGroupName);
                }
            }
            LOGGER.log(Level.INFO, "PerfGroupHandler.getDefaultPerfGroupsInDB() :: result " + defaultPerfGroupsInDB);
        }
        catch (Exception ex)
        {
            LOGGER.log(Level.INFO, "PerfGroupHandler.getDefaultPerfGroupsInDB() :: Exception ",ex);
        }
        return defaultPerfGroupsInDB;
    }

    /**
     * retainAll turns the caller's monitorsFromXML set into the intersection, e.g. XML ids {10,
     * 11, 12} and DB ids {11, 12, 40} leave {11, 12}, whose mappings are deleted in one call; an
     * empty intersection skips the delete.
     */
    private void deleteSimilarMonitorsPresentInDBAndXML(Set<Long> monitorsFromXML, Set<Long> monitorsFromDB) {
        try
        {
            monitorsFromXML.retainAll(monitorsFromDB);
            if (!monitorsFromXML.isEmpty())
            {
                Criteria crit = new Criteria(new Column("PERFGROUPTOMONITOR", "GRAPHID"), monitorsFromXML.toArray(new Long[monitorsFromXML.size()]), 8);
                DataAccess.delete(crit);
            }
        } catch (Exception e)
        {
            LOGGER.log(Level.INFO, "PerfGroupHandler.deleteSimilarMonitorsPresentInDBAndXML() :: Exception ", e);
        }
    }

    /**
     * Builds a map from PERFGROUPNAME to the set of POLICYNAME values over all PERFGROUPTOMONITOR
     * elements, so repeated pairs collapse into one entry. A parse or file error returns the map
     * filled so far and logs only the exception text.
     */
    private Map<String,Set<String>> readPerfGroupXML(String file)
    {
        Map<String,Set<String>> xmlData = new HashMap<>();
        try
        {
            Document doc = XmlUtil.getSafeDocumentBuilder().parse(new File(file));
            Element rootElem = doc.getDocumentElement();
            NodeList perfGroupToMonitorList = rootElem.getElementsByTagName("PERFGROUPTOMONITOR");
            int len = perfGroupToMonitorList.getLength();
            for (int i = 0; i < len; i++)
            {
                Element data = (Element) perfGroupToMonitorList.item(i);
                // The DOM getAttribute returns an empty string for a missing attribute, so such
                // elements are grouped under an empty name rather than skipped.
                String perfGroupName = data.getAttribute("PERFGROUPNAME");
                String policyName = data.getAttribute("POLICYNAME");
                // getOrDefault does not put the new set into the map, so the put below is what
                // stores it the first time a group name appears.
                Set<String> policyNames = xmlData.getOrDefault(perfGroupName,new HashSet<>());
                policyNames.add(policyName);
                xmlData.put(perfGroupName,policyNames);
            }
        }
        catch (Exception e)
        {
            LOGGER.log(Level.INFO, "PerfGroupHandler.readPerfGroupXML() :: Exception " + e);
        }
        return xmlData;
    }

    /**
     * Flattens the policy names of all groups into one list, which may repeat a name listed under
     * two groups, and fetches the GRAPHIDs of GRAPHDETAILS rows whose GRAPHNAME matches it.
     */
    private Set<Long> getAllPerfGroupMonitorsPresentInXML(Map<String, Set<String>> xmlData)
    {

        Set<Long> monitorsInXML = new HashSet<>();
        try
        {
            List<String> policyNames = new ArrayList<>();
            for (Map.Entry<String,Set<String>> entry : xmlData.entrySet())
            {
                policyNames.addAll(entry.getValue());
            }
            SelectQuery sq = new SelectQueryImpl(new Table("GRAPHDETAILS"));
            sq.addSelectColumn(new Column("GRAPHDETAILS","GRAPHID"));
            sq.addSelectColumn(new Column("GRAPHDETAILS","GRAPHNAME"));
            sq.setCriteria(new Criteria(new Column("GRAPHDETAILS","GRAPHNAME"),policyNames.toArray(), 8));
            DataObject dObj = DataAccess.get(sq);
            if (dObj != null && !dObj.isEmpty())
            {
                Iterator outputIter = dObj.getRows("GRAPHDETAILS");
                while(outputIter.hasNext())
                {
                    Row graphDetails = (Row)outputIter.next();
                    Long graphID = graphDetails.getLong("GRAPHID");
                    monitorsInXML.add(graphID);
                }
            }
        }
        catch (Exception ex)
        {
            LOGGER.log(Level.INFO, "PerfGroupHandler.getAllPerfGroupMonitorsPresentInXML() :: Exception ",ex);
        }
        return monitorsInXML;
    }

    /**
     * Reads every mapping row and keeps only the distinct GRAPHIDs, whatever their group, as the
     * DB side of step 1's intersection.
     */
    private Set<Long> getAllPerfGroupMonitorsPresentInDB()
    {
        Set<Long> monitorsInDB = new HashSet<>();
        try
        {
            SelectQuery sq = new SelectQueryImpl(new Table("PERFGROUPTOMONITOR"));
            sq.addSelectColumn(new Column("PERFGROUPTOMONITOR", "*"));
            DataObject dObj = DataAccess.get(sq);
            if (dObj != null && !dObj.isEmpty())
            {
                Iterator outputIter = dObj.getRows("PERFGROUPTOMONITOR");
                while(outputIter.hasNext())
                {
                    Row perfGroupToMonitor = (Row)outputIter.next();
                    Long graphID = perfGroupToMonitor.getLong("GRAPHID");
                    monitorsInDB.add(graphID);
                }
            }
            LOGGER.log(Level.INFO, "PerfGroupHandler.getAllPerfGroupMonitorsPresentInDB() :: monitorsInDB  " + monitorsInDB);
        }
        catch (Exception ex)
        {
            LOGGER.log(Level.INFO, "PerfGroupHandler.getAllPerfGroupMonitorsPresentInDB() :: Exception " + ex);
        }
        return monitorsInDB;
    }

    /**
     * Maps each GRAPHNAME to its GRAPHID across all GRAPHDETAILS rows; when two rows share a name,
     * the later one in iteration order wins. An exception returns the entries gathered so far and
     * is logged.
     */
    public Map<String,Long> getAllGraphDetails()
    {
        Map<String,Long> graphDetails = new HashMap<>();
        try
        {
            SelectQuery sq = new SelectQueryImpl(new Table("GRAPHDETAILS"));
            sq.addSelectColumn(new Column("GRAPHDETAILS", "*"));
            DataObject devToGraphDO = DataAccess.get(sq);
            Iterator gItr = devToGraphDO.getRows("GRAPHDETAILS");
            while (gItr.hasNext())
            {
                Row gRow = (Row) gItr.next();
                String policyName = gRow.getString("GRAPHNAME");
                Long graphID = gRow.getLong("GRAPHID");
                graphDetails.put(policyName,graphID);
            }
        }
        catch (Exception ex)
        {
            LOGGER.log(Level.INFO, "PerfGroupHandler.getAllGraphDetails:: Exception", ex);
        }
        return (graphDetails);
    }

    @Override
    public void executeRevert(Hashtable ht)
    {
    }
}
