/*
 * Works out which configured type a network element is during discovery, for a work-engine task
 * that shares a NetworkElementDiscoveryContext with other tasks through the ObjectStore.
 * executeTask reads the context, gets the ordered TypeConfiguration rows for the element's type
 * group (falling back to the network's group), and runs IdentificationTask on each until one
 * matches. For a matching type it then tries that type's TypeRecordConfiguration rows; the first
 * record that identifies sets the personality, runs DefinitionTask, records TYPENAME and TYPE, and
 * fills in the personality tables the discovered DataObject lacks. The context is always written
 * back to the store on exit, including on early returns and failures.
 */
package com.adventnet.nms.topo.discovery.wf.ne.task;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.nms.topo.TopoException;
import com.adventnet.nms.topo.discovery.util.DiscoveryUtil;
import com.adventnet.nms.topo.discovery.util.ModelingUtil;
import com.adventnet.nms.topo.discovery.wf.common.task.DataRetrievalTask;
import com.adventnet.nms.topo.discovery.wf.common.task.DefinitionTask;
import com.adventnet.nms.topo.discovery.wf.common.task.IdentificationTask;
import com.adventnet.nms.topo.discovery.wf.ne.model.NetworkElementDiscoveryContext;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.PersistenceUtil;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.personality.PersonalityConfigurationUtil;
import com.adventnet.workengine.message.ObjectStore;
import com.adventnet.workengine.task.Task;
import com.adventnet.workengine.task.TaskExecutionException;
import com.adventnet.workengine.task.internal.TaskContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * <p/>
 * This class discovers the type of a NetworkElement.
 * It performs the following operations: <br>
 *  a.Get the list of TypeConfigurations for the TYPEGROUPNAME of the
 *    NetworkElementConfiguration, or of the NetworkConfiguration if none are found.<br>
 *  b.Identify each type on the NetworkElement.
 * <p/>
 * For an identified type, each of its TypeRecordConfigurations is identified; upon
 * success: <br>
 *  a.The PERSONALITY is set as current personality (NetworkElement if unknown).<br>
 *  b.TYPENAME and TYPE are set in the NE context.<br>
 *  c.Missing personality tables are added to the discovered DataObject.<br>
 */
public class TypeDiscoveryTask implements Task {

    /**
     * Stops both loops after the first TypeRecordConfiguration that identifies; nothing in this
     * class changes it, so only one record is ever applied per run.
     */
    private boolean exitFirst = true;
    private static Logger logger = Logger.getLogger(TypeDiscoveryTask.class.getName());

    @Override
    public void executeTask(TaskContext context) throws TaskExecutionException {

        // Holds the context and its task constants only so the entry trace can log them.
        Object[] param = {context, context.getTaskConstants()};

        logger.entering("TypeDiscoveryTask","executeTask",param);

        ObjectStore store = context.getObjectStore();
        NetworkElementDiscoveryContext neCtxt = null;

        try {
            // The context is shared through the ObjectStore under this key; the finally block puts
            // the same key back.
            neCtxt = (NetworkElementDiscoveryContext) store.getObject("NetworkElementDiscoveryContext");
            List typeList = getTypeConfigurationList(neCtxt); // get the typeconfiguration list

            // Null means no type group is configured for either the element or the network, so
            // there is nothing to discover; an element that was not identified (NEDefinitionTask
            // gave it no NETWORKELEMENTID) has nothing to type.
            if (typeList == null || neCtxt.getNEContext().get("NETWORKELEMENTID") == null) {
                return;
            }


            // Clears properties left by earlier tasks so a null below means this type's
            // identification set none.
            neCtxt.setCurrentDiscoveredProperties(null);
            boolean typediscovered = false;

            //Identify the type
            for (int j = 0; j < typeList.size(); j++) {// For each Type

                Row typeConf = (Row) typeList.get(j);      // get the typeconfiguration row

                // Publishes the TypeConfiguration being tried in the JCA properties before
                // identification runs against it; the inner loop later overwrites this entry with
                // each TypeRecordConfiguration.
                neCtxt.getJCAProperties().put("CURRENTCONFIGURATION", typeConf);

                logger.log(Level.FINEST,"Current Typeconfiguration is {0}",typeConf);

                //identify - for each type, identification will be done and jca properties will be set
                if (IdentificationTask.executeTask(store, typeConf)) {

                    String typeName = (String) typeConf.get("TYPENAME"); //get the typename

                    // Called once the type matches and before its records are tried, with the type
                    // row that matched.
                    DataRetrievalTask.clearConnection(neCtxt, typeConf);

                    //Identify the typeRecordConfiguration
                    HashMap typeProp = neCtxt.getCurrentDiscoveredProperties(); //get the discovered properties

                    // Identification may leave no property map, so an empty one is created and
                    // stored for the record checks that follow.
                    if (typeProp == null) {
                        typeProp = new HashMap();
                        neCtxt.setCurrentDiscoveredProperties(typeProp); // resets the discovered properties
                    }

                    logger.log(Level.FINEST,"TypeProperties is {0}:: for host ::{1}",new Object[]{typeProp,neCtxt.getRemoteHost()});
                    List typeRecConfList = getTypeRecConfList(typeName);    // get typeRecordConfiguration

                    // With no records for a matched type the method returns from executeTask, so
                    // no later TypeConfiguration is tried; the finally block still stores the
                    // context.
                    if (typeRecConfList == null || typeRecConfList.size() == 0) {

                        logger.log(Level.FINEST," TypeRecords not configured for {0}:: for host ::{1}",new Object[]{typeName,neCtxt.getRemoteHost()});
                        return;
                    }
                    for (int i = 0; i < typeRecConfList.size(); i++) {
                        Row currentTypeREConf = (Row) typeRecConfList.get(i);
                        neCtxt.getJCAProperties().put("CURRENTCONFIGURATION", currentTypeREConf); //set current typerecorconfiguration
                        // A failed record is only logged and the next record of the same type is
                        // tried.
                        if (!IdentificationTask.executeTask(store, currentTypeREConf)) {
                            logger.log(Level.FINEST,"Identification Failed {0} TypeRecordConfiguration is {1}",new Object[]{neCtxt.getRemoteHost(),currentTypeREConf});
                        } else {
                            logger.log(Level.FINER,"DiscoveredDO is {0}",neCtxt.getDiscoveredDO());
                            logger.log(Level.FINEST,"TypeDiscovered is {0}:: for host ::{1}",new Object[]{currentTypeREConf,neCtxt.getRemoteHost()});
                            // if discovery is successfull the PERSONALITY is set to CURRENTPERSONALITY
                            String currentPersonality = (String) currentTypeREConf.get("PERSONALITY");

                            // getDefaultDataObject serves as a check that the personality is
                            // known; any exception, including for a null PERSONALITY, falls back
                            // to "NetworkElement".
                            try{
                                ModelingUtil.getDefaultDataObject(currentPersonality);
                            } catch(Exception e){
                                currentPersonality = "NetworkElement";
                            }
                            logger.log(Level.FINEST,"CURRENTPERSONALITY set is {0}",currentPersonality);
                            neCtxt.setCurrentPersonality(currentPersonality);
                            // Runs the definition step for the identified record with the
                            // personality already set on the context.
                            DefinitionTask.executeTask(store, currentTypeREConf,true);

                            // The context is read again from the store after DefinitionTask, so
                            // TYPENAME and TYPE land on the object now stored rather than on a
                            // copy held before.
                            neCtxt = (NetworkElementDiscoveryContext) store.getObject("NetworkElementDiscoveryContext");

                            neCtxt.getNEContext().set("TYPENAME",currentTypeREConf.get("TYPENAME"));
                            neCtxt.getNEContext().set("TYPE",currentTypeREConf.get("TYPE"));

                            try{

                            DataObject dao = neCtxt.getDiscoveredDO();

                            // Tables listed for the personality but absent from the discovered
                            // DataObject each get an empty Row; for example constituents [A, B, C]
                            // against a DataObject holding only A yield new rows for B and C.
                            List tableListForPersonality = PersonalityConfigurationUtil.getConstituentTables(currentPersonality);
                            List resourceDOTableList = dao.getTableNames();

                            List tablesToBeAdded =  new ArrayList();
                            Iterator itr = tableListForPersonality.iterator();
                            while(itr.hasNext()){
                                String tableName = (String)itr.next();
                                if(!resourceDOTableList.contains(tableName)){
                                    Row toBeAdded = new Row(tableName);
                                    tablesToBeAdded.add(toBeAdded);
                                }
                            }
                            logger.log(Level.FINE,"New rows to be added are {0}",tablesToBeAdded);

                            // Nothing is added to an empty DataObject, nor when every constituent
                            // table is already present.
                            if(!dao.isEmpty()){
                                if(tablesToBeAdded.size()>0){
                                      // First discovery adds the blank rows as children of the
                                      // discovered data; rediscovery instead loads the rows
                                      // already saved for this resource in the personality table
                                      // and merges them in.
                                      if(!neCtxt.isRediscovery()){
                                        Iterator innerItr = tablesToBeAdded.iterator();
                                        while(innerItr.hasNext()){
                                            PersistenceUtil.addChildRowIntoDO(dao,(Row)innerItr.next());
                                        }
                                      }else{
                                        // The resource ID is taken from the column at index 1 of
                                        // the first NCMDevices row in the discovered data.
                                        Row resourceRow = dao.getFirstRow("NCMDevices");
                                        Object resourceID = resourceRow.get(1);
                                        SelectQuery sql = new SelectQueryImpl(new Table(currentPersonality));
                                        sql.addSelectColumn(new Column(currentPersonality, "*"));
                                        // Selects the personality table's rows whose RESOURCEID
                                        // equals that resource ID.
                                        Criteria crt = new Criteria(new Column(currentPersonality,"RESOURCEID"),resourceID,0);
                                        sql.setCriteria(crt);
                                        DataObject personalityDO = DiscoveryUtil.getPersistence().get(sql);
                                        logger.log(Level.FINE,"dddd = "+personalityDO);
                                        // An empty result is not merged, leaving the DataObject
                                        // unchanged.
                                        if(!personalityDO.isEmpty())dao.merge(personalityDO);
                                      }
                                      logger.log(Level.FINE,"DO with entries"+dao);
                                      neCtxt.setDiscoveredDO(dao);
                                }
                            }
                            }catch(DataAccessException dae){
                                 logger.logp(Level.WARNING, "TypeDiscoveryTask", "executeTask", dae.getMessage(), dae);
                            }

                            // Breaks out of the record loop; the check after the if/else breaks
                            // out of the type loop.
                            if (exitFirst) {
                                typediscovered = true;
                                break;
                            }
                        }
                    }


                } else { // Identification Failed for this type
                    logger.log(Level.FINEST, "Identification Failed {0}",neCtxt.getRemoteHost());
                }
                if (typediscovered) {
                    break;
                }

            }

        } catch (TopoException e) {
            // TopoException from any lookup is logged and rethrown wrapped so the work engine sees
            // a task failure.
            logger.logp(Level.WARNING, "TypeDiscoveryTask", "executeTask", e.getMessage(), e);
            throw new TaskExecutionException(e);
        } finally {
            // Runs on every exit path, so the context, possibly replaced after DefinitionTask, is
            // stored back even after an early return or exception.
            store.addObject("NetworkElementDiscoveryContext", neCtxt);
            logger.exiting("TypeDiscoveryTask","executeTask",store);
        }
    }

    /**
     * Loads every TypeRecordConfiguration row whose TYPENAME matches the given type through the
     * configuration-record lookup, wrapping DataAccessException as TopoException; the executeTask
     * check covers a null or empty result.
     */
    private List getTypeRecConfList(String typeName) throws TopoException {

        try {
            Table ent = new Table("TypeRecordConfiguration");
            SelectQuery selectquery = new SelectQueryImpl(ent);
            Column selectAtt = new Column("TypeRecordConfiguration", "*");
            selectquery.addSelectColumn(selectAtt);
            Column at = new Column("TypeRecordConfiguration", "TYPENAME");
            Criteria ct = new Criteria(at, typeName, 0);
            selectquery.setCriteria(ct);
            DataObject tempDO = DiscoveryUtil.getConfigurationRecord(selectquery);
            return DiscoveryUtil.getList(tempDO.getRows("TypeRecordConfiguration"));
        } catch (DataAccessException e) {
            throw new TopoException(e.getMessage(),e);
        }
    }

    /**
     * Does nothing; a started executeTask has no stop flag to check, so it runs to completion.
     */
    @Override
    public void stopTask() throws TaskExecutionException {
    }

    /**
     * Returns  the Type Configuration objects configured for the discovery
     *
     * @param neCtxt
     * @return List : TypeConfiguration objects.
     * @throws TopoException
     */
    private List getTypeConfigurationList(NetworkElementDiscoveryContext neCtxt) throws TopoException {

        // Both configuration rows are resolved from the element's context row; either may be null.
        Row neCtxtRow = neCtxt.getNEContext();
        Row netConf = DiscoveryUtil.getNetworkConfiguration(neCtxtRow);
        Row neConf = DiscoveryUtil.getNetworkElementConfiguration(neCtxtRow);
        List typeList = null;
        logger.log(Level.FINEST,"NetworkElementConfiguration :: {0}",neConf);
        // The element-level configuration takes precedence; the network-level one is consulted
        // only when the element has none or its type group yields no types.
        if (neConf != null) {
            typeList = getTypeList(neConf);

        }
        if ((typeList == null || typeList.size() == 0) && netConf != null) {
            typeList = getTypeList(netConf);
        }
        // Null rather than an empty list is returned when neither level yields types, which
        // executeTask treats as nothing to discover.
        if (typeList == null || typeList.size() == 0) {
            logger.log(Level.FINEST,"TypeConfiguration not configured for Network{0}:: for host ::{1}",new Object[]{netConf,neCtxt.getRemoteHost()});
            return null;
        }
        logger.log(Level.FINEST,"TypeList to be discovered are {0}:: for host ::{1}",new Object[]{typeList,neCtxt.getRemoteHost()});
        return typeList;
    }

    // gets the list of TypeConfiguration table objects
    private List getTypeConfigurationList(List typeRelList, NetworkElementDiscoveryContext neCtxt) throws TopoException {

        try {
            Table ent = new Table("TypeConfiguration");
            SelectQuery selectquery = new SelectQueryImpl(ent);
            Column selectAtt = new Column("TypeConfiguration", "*");
            selectquery.addSelectColumn(selectAtt);
            Column at = new Column("TypeConfiguration", "TYPENAME");

            Criteria ct = null;

            // Builds one TYPENAME criteria per relation row and ORs them together, so rows for
            // types t1 and t2 select TYPENAME t1 or t2 from TypeConfiguration.
            for (int i = 0; i < typeRelList.size(); i++) {
                Row relObj = (Row) typeRelList.get(i);
                String typeName = (String) relObj.get("TYPENAME");
                if (ct == null) {
                    ct = new Criteria(at, typeName, 0);
                } else {
                    Criteria ct2 = new Criteria(at, typeName, 0);
                    ct = ct.or(ct2);
                }
            }


            selectquery.setCriteria(ct);
            DataObject tempDO = DiscoveryUtil.getConfigurationRecord(selectquery);
            // Only TypeConfiguration rows are returned; the relation rows served just to supply
            // names.
            List typeList = DiscoveryUtil.getList(tempDO.getRows("TypeConfiguration"));
                logger.log(Level.FINEST,"TypeConfiguration configured are{0}:: for host ::{1}",new Object[]{typeList,neCtxt.getRemoteHost()});

            return typeList;

        } catch (DataAccessException e) {
            throw new TopoException(e.getMessage(), e);
        }
    }

    //This method gets the TypeList for the Rule.
    private List getTypeList(Row discConf) throws TopoException {
        Object[] param = {discConf};
        logger.entering("TypeDiscoveryRule","getTypeList",param);
        List retList = null;
        try {
            try{
                // A configuration without TYPEGROUPNAME yields null, which the caller treats like
                // an empty list.
                if (discConf.get("TYPEGROUPNAME") == null) {
                    return retList;
                }

                String tableName = "TypeRelation";
                Table ent = new Table(tableName);
                SelectQuery selectquery = new SelectQueryImpl(ent);
                Column selectAtt = new Column(tableName, "*");
                selectquery.addSelectColumn(selectAtt);
                Column at = new Column(tableName, "TYPEGROUPNAME");
                Criteria ct = new Criteria(at, discConf.get("TYPEGROUPNAME"), 0);
                selectquery.setCriteria(ct);
                // Joins each TypeRelation row of the group to its TypeConfiguration row by
                // TYPENAME so the TypeConfiguration rows come back from the same query.
                Join toTypeConfiguration = new Join("TypeRelation", "TypeConfiguration", new String[]{"TYPENAME"}, new String[]{"TYPENAME"}, 2);
                selectquery.addJoin(toTypeConfiguration);
                Column tConf = new Column("TypeConfiguration", "TYPENAME");
                selectquery.addSelectColumn(tConf);
                // Sorting on TypeRelation.ORDERID sets the order in which executeTask tries the
                // types and thus which match wins first.
                SortColumn srt = new SortColumn(new Column(tableName, "ORDERID"), true);
                selectquery.addSortColumn(srt);

                if (discConf.get("TYPEGROUPNAME") != null) {
                    // Reads through the cache persistence, unlike the record lookups, which go
                    // through getConfigurationRecord.
                    DataObject tempDO = DiscoveryUtil.getCachePersistence().get(selectquery);
                    logger.log(Level.FINEST,"TypeConfiguration and TypeRelation got is {0}",tempDO);
                    retList = DiscoveryUtil.getList(tempDO.getRows("TypeConfiguration"));
                }
                return retList;
            } catch(DataAccessException e){
                throw new TopoException(e.getMessage(), e);
            } catch(Exception e){
                throw new TopoException(e.getMessage(),e);
            }
        } finally{
               // Logs the returned list on every exit, including the null early return and thrown
               // exceptions.
               logger.exiting("TypeDiscoveryRule","getTypeList",retList);
      }
    }
}
