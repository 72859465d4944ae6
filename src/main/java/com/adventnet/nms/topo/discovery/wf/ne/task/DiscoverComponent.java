/*
 * Discovers the components of one network element and stores them. It sends a data-retrieval or
 * mapper request, maps each returned protocol table row into a DataObject that holds the element's
 * already stored components, and writes that DataObject back through the Topo API. Both
 * startDiscovery entry points confirm the element exists, resolve its IPv4 address into the shared
 * ipAddress field, and seed a NetworkElementDiscoveryContext with that host and the previous
 * connection before sending the request. When no connection is established, deleteResources
 * removes stored components whose recorded connection matches one of the configured connections.
 * Otherwise processResponse fills in element ids, resource connections, index values, service
 * names and ports, and getUpdatedResources prunes components that were not refreshed on the same
 * connection.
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
import com.adventnet.nms.topo.discovery.wf.ne.model.DataRetrievalResponseRecord;
import com.adventnet.nms.topo.discovery.wf.ne.model.NetworkElementDiscoveryContext;
import com.adventnet.nms.topo.mapper.MapperException;
import com.adventnet.nms.topo.mapper.util.MapperUtil;
import com.adventnet.persistence.ActionInfo;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.protocol.connector.cci.CciConnectionSpec;
import com.adventnet.protocol.connector.cci.ProtocolConnectionSpec;
import com.adventnet.protocol.connector.cci.ProtocolResponseRecord;
import com.adventnet.protocol.connector.cci.ProtocolTableRecord;
import com.adventnet.workengine.message.ObjectStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.resource.ResourceException;

/**
 *
 * DiscoverComponent class helps to discover NEComponents for a particular NetworkElement on
 * the basis of the Table Indexes. The discovered NEComponent DataObject is updated through the Topo API.
 */
public class DiscoverComponent {

    /**
     * Set only by getIp, from the first IPv4Address row of the element. It becomes the context's
     * remote host, appears in log messages, and is the last part of the connection spec ids
     * rebuilt in deleteResources. It is null until getIp has run on this instance.
     */
    String ipAddress = null;
    /**
     * Maps a table name to the column names parsed from "table.column" index keys by
     * generateTableColumnMap, and is read by getIndexedDO. It is instance state, and its lists are
     * only appended to, so entries from one indexed processResponse call remain for later calls on
     * the same object.
     */
    HashMap tableColumnMap = new HashMap();
    private static Logger logger= Logger.getLogger(DiscoverComponent.class.getName());


    public DiscoverComponent()
    {

    }

    /**
     *
     * The discovery configuration is passed either as a DataObject (mapper) or as a Row.
     * For initiating the data discovery it checks whether the NetworkElement is present.
     * It gets the IP address for the NetworkElement and sets it to the context.
     * The object store is created and the NetworkElementDiscoveryContext
     * is added in that.
     *
     * Based on isMapper, it decides to call the required request. If there is a
     * connection id present in the context, it processes the response. This assigns the
     * Information recieved to DataObject. Otherwise the previously discovered resources are deleted.
     *
     * @param neId              The resource id of the network element.
     * @param discDO            The discovery configuration.
     * @param resourceType      The resource type.
     * @param isMapper          Whether the request is a mapper request.
     * @param serviceName       The service name.
     * @throws TopoException    Thrown to indicate a Data Discovery exception.
     * @see                     DataObject
     */
    public void startDiscovery(Long neId,Object discDO,String resourceType,boolean isMapper,
    String serviceName) throws TopoException
    {
        // checkIfNEPresent either returns true or throws a TopoException, so a missing element
        // ends the call with that exception rather than silently skipping the body.
        if(checkIfNEPresent(neId))
        {
            // Must run first, because the context's remote host, the failure logs and the
            // connection id rebuilt in deleteResources all read the ipAddress field that this call
            // fills.
            getIp(neId);
            NetworkElementDiscoveryContext neCtxt = new NetworkElementDiscoveryContext();
            neCtxt.setRemoteHost(ipAddress);
            ObjectStore store = new ObjectStore();
            try
            {
                // The element's stored connection spec id, at most one per
                // getPreviousConnectionList, is put on the context before the request is sent.
                neCtxt.setPreviousConnectionList(getPreviousConnectionList(neId));
                store.addObject("NetworkElementDiscoveryContext",neCtxt);
                if(isMapper)
                {
                    // In mapper mode discDO must be a DataObject carrying a
                    // DiscoveryMapperConfiguration row. Any other type fails the cast, and the
                    // final catch wraps that failure in a TopoException.
                    List respList = DataRetrievalTask.sendMapperRequest(store,(DataObject)discDO,neCtxt);
                    List connList = neCtxt.getConnectionList();
                    Row discConf = ((DataObject)discDO).getFirstRow("DiscoveryMapperConfiguration");
                    // The request fills the context's connection list. A null or empty list means
                    // no connection was made, so components previously discovered through the
                    // configured connections are deleted instead of updated, and the method
                    // returns.
                    if(connList == null || connList.size() == 0)
                    {
                        logger.log(Level.FINE,"Connection could not be established for discovering NEComponent with personality {0} for NetworkElement with RESOURCEID {1}", new Object[]{resourceType, neId});
                        deleteResources(neId,discConf,resourceType,null);
                        return;
                    }
                    // Only the first established connection id is used, for every response record.
                    // It is written into new ResourceConnection rows and used to look up the port
                    // for NMS_InetService rows.
                    String connectionId = (String)neCtxt.getConnectionList().get(0);
                    for(int i=0;i<respList.size();i++)
                    {
                        processResponse((DataRetrievalResponseRecord)respList.get(i),neId,resourceType,connectionId,
                        null,serviceName);
                    }
                }
                else
                {

                    // In non-mapper mode discDO must be a Row. deleteResources uses that row's
                    // table name to decide where to read the configured connections from.
                    Row discConf = (Row)discDO;
                    DataRetrievalResponseRecord drr = DataRetrievalTask.sendDataRetrievalRequest(store,discConf,neCtxt);
                    List connList = neCtxt.getConnectionList();
                    if(connList == null || connList.size() == 0)
                    {
                        logger.log(Level.FINE,"Connection could not be established for discovering NEComponent with personality {0} for NetworkElement with RESOURCEID {1}", new Object[]{resourceType, neId});
                        deleteResources(neId,discConf,resourceType,null);
                        return;
                    }
                    String connectionId = (String)neCtxt.getConnectionList().get(0);
                    processResponse(drr,neId,resourceType,connectionId,null,serviceName);
                }
            }
            catch(TopoException te)
            {
                // Each failure is rethrown as a TopoException with the original as its cause. A
                // TopoException from below is wrapped again here, so it arrives nested one level
                // deeper.
                throw new TopoException(te.getMessage(),te);
            }
            catch(ResourceException re)
            {
                throw new TopoException(re.getMessage(),re);
            }
            catch(DataAccessException dae)
            {
                throw new TopoException(dae.getMessage(),dae);
            }
            catch(MapperException me)
            {
                throw new TopoException(me.getMessage(),me);
            }
            catch(Exception re)
            {
                throw new TopoException(re.getMessage(),re);
            }
        }
    }

    /**
     *
     * The method is used to start the data discovery for the given personality.
     * It gets the IP address for the NetworkElement and sets it to the context.
     * The mapper response is retrieved and each response record is processed.
     * @param neId               The resource id of the network element.
     * @param personality        The personality of the components to discover.
     * @param operationType      The operation to perform.
     * @param protocol           The protocol to use.
     * @param indexColumns       The index columns as a map.
     * @param connectionList     The list of connectionspecs.
     * @throws TopoException     Thrown to indicate a Data Discovery exception.
     */
    public void startDiscovery(Long neId,String personality,String operationType,String protocol,
    HashMap indexColumns,List connectionList) throws TopoException
    {
        if(checkIfNEPresent(neId))
        {
            getIp(neId);
            boolean isRecordCustomizationRequired = false;
            List operations = new ArrayList();
            operations.add(operationType);
            NetworkElementDiscoveryContext neCtxt = new NetworkElementDiscoveryContext();
            neCtxt.setRemoteHost(ipAddress);
            // The same index map serves three purposes: it becomes the context's JCA properties,
            // it turns on record customization when it is non-empty, and it later narrows which
            // stored components are updated.
            neCtxt.setJCAProperties(indexColumns);
            ObjectStore store = new ObjectStore();
            if(indexColumns != null && indexColumns.size() > 0)
            {
                isRecordCustomizationRequired = true;
            }
            try
            {
                store.addObject("NetworkElementDiscoveryContext",neCtxt);
                neCtxt.setPreviousConnectionList(getPreviousConnectionList(neId));
                // The single operation type is passed as a one-element list. The result is a list
                // of DataRetrievalResponseRecord objects, each of which is processed below.
                List respList = DataRetrievalTask.getMapperResponse(store,neCtxt,personality,
                connectionList,operations,null,null,protocol,isRecordCustomizationRequired);
                List connections = neCtxt.getConnectionList();
                if(connections == null || connections.size() == 0)
                {
                    logger.log(Level.FINE,"Connection could not be established for discovering NEComponent with personality {0} for NetworkElement with RESOURCEID {1}", new Object[]{personality, neId});
                    //Get the resources matching the specified index and delete them
                    Row row = new Row("NCMDevices");
                    // A fresh NCMDevices row matches neither configuration table checked in
                    // deleteResources, so the caller's connectionList is used as given. Each entry
                    // of that list must therefore be a Row with a CONNECTIONID value.
                    deleteResources(neId,row,personality,connectionList);
                    return;
                }
                String connectionId = (String)connections.get(0);
                for(int i=0;i<respList.size();i++)
                {
                    // The personality is passed both as the resource type and as the service name.
                    // New NEService rows without a SERVICENAME therefore receive the personality
                    // string.
                    processResponse((DataRetrievalResponseRecord)respList.get(i),neId,personality,
                    connectionId,indexColumns,personality);
                }
            }
            catch(TopoException te)
            {
                throw new TopoException(te.getMessage(),te);
            }
            catch(ResourceException re)
            {
                throw new TopoException(re.getMessage(),re);
            }
            catch(DataAccessException dae)
            {
                throw new TopoException(dae.getMessage(),dae);
            }
            catch(MapperException me)
            {
                throw new TopoException(me.getMessage(),me);
            }
            catch(Exception re)
            {
                throw new TopoException(re.getMessage(),re);
            }
        }
    }


    /**
     *
     * The method is used to process the response recieved from the response record.
     * Each protocol response record is mapped into the discovered data object, which is
     * then updated through the Topo API.
     * @param           dRec                    The data retrieval response record.
     * @param           neId                    The resource id of the network element.
     * @param           currentpersonality      The current personality.
     * @param           tempConnectionID        The temporary connection ID.
     * @param           indexColumns            The index columns.
     * @param           serviceName             The service name.
     * @return boolean                          false if the response is null or a protocol response failed, true otherwise.
     * @throws TopoException                    Thrown to indicate a Data Discovery exception.
     * @throws ResourceException                This is general purpose exception raised for various reasons.
     * @throws MapperException                  Throws Mapper exception.
     * @throws DataAccessException              The DataAccess Exception is thrown if any of the column values is
     *                                          wrong.
     */
    private boolean processResponse(DataRetrievalResponseRecord dRec,Long neId,String currentpersonality,String tempConnectionID,HashMap indexColumns,String serviceName)throws ResourceException,MapperException,TopoException,DataAccessException
    {
        // A null record returns false before anything is read or stored.
        if(dRec == null)
        {
            return false;
        }

        // The response map is keyed by record id, and each value is a ProtocolResponseRecord. A
        // null map skips all work and the method still returns true.
        HashMap protocolMap =dRec.getResponseMap();
        if(protocolMap != null)
        {
            Iterator retIt= protocolMap.keySet().iterator();
            ProtocolResponseRecord protRespRec=null;
            ProtocolTableRecord protocolTableRecord=null;
            HashMap newMap=null;
            DataObject defDO=null;
            DataObject idenDO=null;
            String recordID= null;
            HashMap relationsMap=null;
            // Records whether stored components were found. Only in that case does the final step
            // prune components that this response did not refresh.
            boolean updateFinalResourceDO = true;

            // Existing components are loaded once, before any row is mapped. Every
            // MapperUtil.processResponse call below then works on this same DataObject, so all
            // records and rows accumulate into one result.
            idenDO =getDiscoveredDO(neId,currentpersonality,indexColumns);
            logger.log(Level.FINEST,"DiscoveredDO is ===== {0}", idenDO);
            if(idenDO == null)
            {
                logger.log(Level.FINEST,"NEComponent with personality ::{0} has not been discovered for NE with RESOURCEID ::{1}", new Object[]{currentpersonality, neId});
                try
                {
                    // With no stored components, mapping starts from an empty DataObject obtained
                    // from persistence. updateFinalResourceDO is set to false, so pruning is
                    // skipped for this first discovery.
                    idenDO = DiscoveryUtil.getPersistence().constructDataObject();
                    updateFinalResourceDO = false;
                }
                catch(Exception e)
                {
                    throw new TopoException(e.getMessage(),e);
                }
            }
            logger.log(Level.FINEST, "idenDO before processResponse {0}", idenDO);
            // This list is passed to every MapperUtil.processResponse call and then to
            // getUpdatedResources. Any resource whose RESOURCEID appears in one of its rows is
            // kept.
            List updatedResources = new ArrayList();
            while(retIt.hasNext())
            {

                recordID=(String)retIt.next();
                protRespRec=(ProtocolResponseRecord)protocolMap.get(recordID);
                // Any record whose status is other than 1 ends the whole response with false
                // before the Topo update. Rows already mapped from earlier records are not
                // written. Records are visited in HashMap order, so which records were mapped
                // before such a failure is not fixed.
                if(protRespRec.getStatus() != 1)
                {
                    logger.log(Level.FINEST, " ProtocolResponse Failed :: for host ::{0}", ipAddress);
                    return false;
                }
                protocolTableRecord=protRespRec.getTabularData();
                // A record without tabular data is skipped. This does not count as a failure, and
                // later records are still processed.
                if(protocolTableRecord == null)
                {
                    logger.log(Level.FINEST, " ProtocolTableRecord is null :: for host ::{0}", ipAddress);
                    continue;
                }

                logger.log(Level.FINEST, " personality {0} ", currentpersonality);
                while(protocolTableRecord.next())
                {
                    // A new default DataObject and a new relations map are built for each table
                    // row, so one row's defaults and relations are never reused for the next row.
                    defDO=null;
                    if(currentpersonality != null)
                    {
                        defDO=ModelingUtil.getDefaultDataObject(currentpersonality); 
                    }
                    relationsMap=new HashMap();
                    if(neId != null)
                    {
                        relationsMap.put("NetworkElementID",neId);
                    }
                    if(indexColumns != null)
                    {
                        // Each index entry is added after NetworkElementID, with one leading "$"
                        // removed from the key. An index key named NetworkElementID would replace
                        // the element id.
                        relationsMap = getIndexedRelationshipMap(relationsMap,indexColumns);

                    }
                    DiscoveryUtil.getMapper();
                    newMap=MapperUtil.processResponse(currentpersonality,protocolTableRecord,idenDO,recordID,relationsMap,defDO,updatedResources);
                }
                // The table record is closed only after all of its rows have been read.
                protocolTableRecord.close();
            }
            logger.log(Level.FINEST, "idenDO after processResponse {0}", idenDO);
            // Nothing is written unless mapping produced NEComponent rows. Without them the method
            // returns true with no update.
            if(idenDO.containsTable( "NEComponent"))
            {
                // Fills a missing NETWORKELEMENTID on each NEComponent row and adds a
                // ResourceConnection row with tempConnectionID for each resource that has no Long
                // RESOURCEID yet.
                idenDO = getComponentFilledDO(idenDO,neId,tempConnectionID);
                logger.log(Level.FINEST,"Contains table NEComponent is ===== {0}", idenDO);
                if(indexColumns != null)
                {
                    // The table/column map is built from the index keys and then used to copy each
                    // index value into the matching empty column of the first row of its table.
                    generateTableColumnMap(indexColumns);
                    idenDO = getIndexedDO(idenDO,indexColumns);
                }
                logger.log(Level.FINEST," DO here ==== is ===== {0}", idenDO);
                //Update the ServiceName
                if(idenDO.containsTable("NEService"))
                {
                    // Only NEService rows whose SERVICENAME is null receive serviceName. Names
                    // already present are left unchanged.
                    Iterator neServiceRows = idenDO.getRows("NEService");
                    while(neServiceRows.hasNext())
                    {
                        Row neServiceRow = (Row)neServiceRows.next();
                        String tempServiceName = (String)neServiceRow.get("SERVICENAME");
                        if(tempServiceName == null)
                        {
                            neServiceRow.set("SERVICENAME",serviceName);
                            logger.log(Level.FINEST,"Updating service ===== {0}", serviceName);
                            idenDO.updateRow(neServiceRow);
                        }
                    }
                    // NMS_InetService rows are handled only when NEService rows exist. A null PORT
                    // is filled from the remote port of the connection spec, or with -1 when
                    // tempConnectionID is null.
                    Iterator inetServiceRows = idenDO.getRows("NMS_InetService");
                    while(inetServiceRows.hasNext())
                    {
                        Row inetServiceRow = (Row)inetServiceRows.next();
                        Integer port = (Integer)inetServiceRow.get("PORT");
                        if(port == null)
                        {
                            inetServiceRow.set("PORT",new Integer(getPort(tempConnectionID)));
                            logger.log(Level.FINEST,"Updating port ===== {0}", port);
                            idenDO.updateRow(inetServiceRow);
                        }
                    }
                }
                if(updateFinalResourceDO)
                {
                    // Runs only when stored components were found. Stale components on the same
                    // connection are deleted from persistence and removed from idenDO before the
                    // update.
                    idenDO = getUpdatedResources(idenDO,tempConnectionID,updatedResources);
                }
                // The whole merged DataObject is written in a single Topo API call.
                DiscoveryUtil.getTopoAPI().updateResource(idenDO);
            }
        }
        return true;
    }

    /**
     * Looks up the element's NCMDevices row through the NetworkElement personality. It returns
     * true or throws. A DataAccessException is reported as a missing element, and any other
     * failure is wrapped with its own message.
     */
    private boolean checkIfNEPresent(Long neId) throws TopoException
    {
        try
        {
            DataObject networkElement = null;
            Row resourceRow = new Row("NCMDevices");
            resourceRow.set("RESOURCEID",neId);
            networkElement = DiscoveryUtil.getPersistence().getForPersonality("NetworkElement",resourceRow);
            networkElement.getFirstRow("NetworkElement");
            return true;
        }
        catch(DataAccessException dae)
        {
            throw new TopoException("NetworkElement with the specified " + neId + " does not exist");
        }
        catch(Exception re)
        {
            throw new TopoException(re.getMessage(),re);
        }
    }

    /**
     *
     * The address for a NetworkElement is selected by joining NEComponent, NEInterface and IPv4Address.
     * The address of the first matching row is set as the IP address.
     * @param neId            The resource id of the network element.
     * @throws TopoException  Thrown to indicate a Data Discovery exception.
     */
    private void getIp(Long neId) throws TopoException
    {
        String address = null;
        try
        {
            DataObject addressDO=null;
            // Starts from NEComponent rows of the element and follows the two joins to reach
            // IPv4Address rows. Only IPv4Address columns are selected.
            SelectQuery selectQuery = new SelectQueryImpl(new Table ("NEComponent"));
            String resourceId[] =new String[1];
            resourceId[0] ="RESOURCEID";
            String addressId[] =new String[1];
            addressId[0] ="ADDRESSID";
            String neInterfaceAddressId[] = new String[1];
            neInterfaceAddressId[0] ="NEINTERFACEADDRESSID";
            selectQuery.addJoin(new Join ("NEComponent","NEInterface",resourceId,resourceId,2));
            selectQuery.addJoin(new Join("NEInterface","IPv4Address",neInterfaceAddressId,addressId,2));
            selectQuery.addSelectColumn(new Column("IPv4Address","*"));
            selectQuery.setCriteria(new Criteria(new Column ("NEComponent","NETWORKELEMENTID"),neId,0));
            addressDO =DiscoveryUtil.getPersistence().get(selectQuery);
            // When several addresses match, the first row of the result determines the address.
            Row addressRow =addressDO.getFirstRow("IPv4Address");
            address =(String)addressRow.get("ADDRESS");
        }
        catch(DataAccessException dae)
        {
            throw new TopoException(dae.getMessage(),dae);
        }
        catch(TopoException te)
        {
            throw new TopoException(te.getMessage(),te);
        }
        catch(Exception re)
        {
            throw new TopoException(re.getMessage(),re);
        }
        // The field is assigned only after the query succeeds, so when the query fails ipAddress
        // keeps whatever value it had before.
        ipAddress = address;
    }



    /**
     * For each table in tableColumnMap that componentDO contains, only the first row is changed.
     * Each listed column that is null gets the value stored under "table.column" in indexColumns,
     * and non-null values are kept. For example, key "Tbl.COL" with value 5 sets COL to 5 on the
     * first Tbl row, but only when COL is empty there.
     */
    private DataObject getIndexedDO(DataObject componentDO,HashMap indexColumns)throws TopoException
    {

            Iterator it = tableColumnMap.keySet().iterator();
            try
            {
                while(it.hasNext())
                {
                    String tableName=(String)it.next();
                    if(componentDO.containsTable(tableName))
                    {
                        Row row = componentDO.getFirstRow(tableName);
                        List ls = (List)tableColumnMap.get(tableName);
                        for(int i=0;i<ls.size();i++)
                        {
                            String columnName=(String)ls.get(i);
                            if(row.get(columnName) == null)
                            {
                                row.set(columnName,indexColumns.get(tableName+"."+columnName));
                            }
                        }
                        componentDO.updateRow(row);
                    }
                }
                return componentDO;
        }
            catch(DataAccessException dae)
            {
                throw new TopoException(dae.getMessage(),dae);
            }
    }


    /**
     * Each index key is split at "." into a table token and a column token, and only the first two
     * tokens are used. For example, "A.B.C" adds column B under table A.
     */
    private void generateTableColumnMap(HashMap indexColumns)
    {
        Iterator it = indexColumns.keySet().iterator();
        while(it.hasNext())
        {
            String index = (String)it.next();
            StringTokenizer st = new StringTokenizer(index,".");
            if(st.hasMoreTokens())
            {
                String tableName = st.nextToken();
                String columnName = st.nextToken();
                if(!tableColumnMap.containsKey(tableName))
                {
                    List ls = new ArrayList();
                    ls.add(columnName);
                    tableColumnMap.put(tableName,ls);
                }
                else
                {
                    List ls = (List)tableColumnMap.get(tableName);
                    ls.add(columnName);
                    tableColumnMap.remove(tableName);
                    tableColumnMap.put(tableName,ls);
                }
            }
        }
    }



    /**
     * Fills a missing NETWORKELEMENTID on every NEComponent row. For every NCMDevices row whose
     * RESOURCEID is not a Long value, it adds one ResourceConnection row linking that resource to
     * connectionId. The same DataObject is returned after these changes.
     */
    private DataObject getComponentFilledDO(DataObject obj,Long neId,String connectionId) throws TopoException
    {
        try
        {
            Iterator necomponentRows = obj.getRows("NEComponent");
            while(necomponentRows.hasNext())
            {
                Row necomponentRow = (Row)necomponentRows.next();
                Long neId1=(Long)necomponentRow.get("NETWORKELEMENTID");
                if(neId1 == null)
                {
                    necomponentRow.set("NETWORKELEMENTID",neId);
                    obj.updateRow(necomponentRow);
                }
            }
            Iterator resourceRows = obj.getRows("NCMDevices");
            while(resourceRows.hasNext())
            {
                Row resourceRow = (Row)resourceRows.next();
				Object resourceId = resourceRow.get("RESOURCEID");
                if(!(resourceId instanceof Long))
                {
                    Row resourceConnectionRow = new Row("ResourceConnection");
                    resourceConnectionRow.set("RESOURCEID",resourceRow.get("RESOURCEID"));
                    resourceConnectionRow.set("CONNECTIONSPECID",connectionId);
                    obj.addRow(resourceConnectionRow);

                }
            }
            return obj;
         }
         catch(DataAccessException dae)
         {
             throw new TopoException(dae.getMessage(),dae);
         }
    }

    /**
     * Copies every index entry into relationsMap and returns that same map. One leading "$" is
     * removed from each key, so "$T.C" is stored as "T.C", while keys without "$" are stored
     * unchanged.
     */
    private HashMap getIndexedRelationshipMap(HashMap relationsMap,HashMap indexColumns)
    {
        if(indexColumns != null)
        {
            Iterator it=indexColumns.keySet().iterator();
                while(it.hasNext())
                {
                    String key =(String)it.next();
                    Object value =indexColumns.get(key);
                    if(key.startsWith("$"))
                    {
                        key = key.substring(1);
                    }
                    relationsMap.put(key,value);
                }
        }
        return relationsMap;
    }
    /**
     * Loads the stored components of the element that this response may update, or returns null
     * when none match. With index columns, the index values select the components. Without them,
     * the configured personality selects them.
     */
    private DataObject getDiscoveredDO(Long neId,String configuredPersonality,HashMap indexColumns )throws TopoException,DataAccessException
    {
        Criteria criteria = null;
        List tableNames = new ArrayList();
        String tableName=null;
        DataObject componentDO = null;
        try
        {
            // Builds one criterion per "table.column" index key, each comparing that column with
            // the key's value, and combines them with AND. Each distinct table is remembered once
            // so it is joined only once.
            if(indexColumns != null && indexColumns.size() > 0)
            {
                Iterator it = indexColumns.keySet().iterator();
                while(it.hasNext())
                {
                    String index = (String)it.next();
                    StringTokenizer st = new StringTokenizer(index,".");
                    if(st.hasMoreTokens())
                    {
                        tableName = st.nextToken();
                        if(!tableNames.contains(tableName))
                        {
                            tableNames.add(tableName);
                        }
                        String columnName=st.nextToken();
                        if(criteria == null)
                        {
                            criteria=new Criteria(new Column(tableName,columnName),indexColumns.get(index),0);
                        }
                        else
                        {
                            criteria=criteria.and(new Criteria(new Column(tableName,columnName),indexColumns.get(index),0));
                        }
                    }
                }
                String resourceId[] =new String[1];
                resourceId[0] ="RESOURCEID";
                SelectQuery selectQuery = new SelectQueryImpl(new Table("NEComponent"));
                selectQuery.addSelectColumn(new Column("NEComponent","*"));
                // Every table name seen from the index keys is joined, so each criterion has its
                // own join.
                for(int i=0;i<tableNames.size();i++)
                {
                    selectQuery.addJoin(new Join ("NEComponent",(String)tableNames.get(i),resourceId,resourceId,2));
                }
                // The element's NETWORKELEMENTID is added to the index criteria, so only
                // components of this element can match.
                Criteria criteria2 = criteria.and(new Criteria(new Column ("NEComponent","NETWORKELEMENTID"),neId,0));
                selectQuery.setCriteria(criteria2);
                DataObject requiredDO=null;
                requiredDO=DiscoveryUtil.getPersistence().get(selectQuery);
                Iterator neComponentIterator =requiredDO.getRows("NEComponent");
                while(neComponentIterator.hasNext())
                {
                    Row row = (Row)neComponentIterator.next();
                    Long resourceId1 = (Long)row.get("RESOURCEID");
                    Row resourceRow = new Row("NCMDevices");
                    resourceRow.set("RESOURCEID",resourceId1);
                    List personality = DiscoveryUtil.getPersistence().getDominantPersonalities(resourceRow);
                    // Each matching component is loaded under its first dominant personality.
                    // componentDO is replaced on every iteration, so with several matches only the
                    // last one is returned.
                    componentDO =DiscoveryUtil.getPersistence().getForPersonality((String)personality.get(0),resourceRow);
                }
                return componentDO;
            }
            else
            {
                String resourceId[] =new String[1];
                resourceId[0] ="RESOURCEID";
                SelectQuery selectQuery = new SelectQueryImpl(new Table("NCMDevices"));
                selectQuery.addSelectColumn(new Column("NCMDevices","*"));
                selectQuery.addJoin(new Join ("NCMDevices","NEComponent",resourceId,resourceId,2));
                // Without index columns, every component of the element is fetched through a join
                // of NCMDevices to NEComponent on RESOURCEID.
                Criteria criteria1 = new Criteria(new Column ("NEComponent","NETWORKELEMENTID"),neId,0);
                selectQuery.setCriteria(criteria1);
                DataObject neComponents=null;
                neComponents=DiscoveryUtil.getPersistence().get(selectQuery);
                Row resourceRow = null;
                Iterator resourcesIterator =neComponents.getRows("NCMDevices");
                while(resourcesIterator.hasNext())
                {
                    resourceRow = (Row)resourcesIterator.next();
                    List personalities = DiscoveryUtil.getPersistence().getDominantPersonalities(resourceRow);
                    String personality = (String)personalities.get(0);
                    // Only the first dominant personality of each resource is compared with the
                    // configured one.
                    if(personality.equals(configuredPersonality))
                    {
                        
                        if(componentDO == null)
                        {
                            componentDO=DiscoveryUtil.getPersistence().getForPersonality(personality,resourceRow);
                        }
                        else
                        {
                            // Matching components after the first are merged into one DataObject,
                            // so the caller updates all of them together.
                            componentDO.merge(DiscoveryUtil.getPersistence().getForPersonality(personality,resourceRow));
                        }
                    }
                }
                return componentDO;
            }
        }
        catch(Exception e)
        {
            // Every failure, including a DataAccessException, is rethrown as a TopoException with
            // the original as its cause.
            throw new TopoException(e.getMessage(),e);
        }

    }


    /**
     * Deletes the resources of the data object that were neither inserted nor updated
     * and that belong to the same connection.
     * @param updateDO
     * @param connectionId
     * @param updateResources
     * @throws TopoException
     * @throws DataAccessException
     * @return DataObject
     */
    public static DataObject getUpdatedResources(DataObject updateDO,String connectionId,List updateResources)throws TopoException,DataAccessException
    {
        try
        {
            logger.log(Level.FINE,"Incoming DO is {0}",updateDO);

            List tableNames=updateDO.getTableNames();
            Row row=null;
            String tableName=null;
            Iterator tableIterator=null;
            Object resourceId=null;
            List resourceIds = new ArrayList();
            // Collects each distinct Long RESOURCEID found in any row of any table of updateDO.
            // Rows whose RESOURCEID is not a Long are ignored.
            for(int i=0;i<tableNames.size();i++)
            {
                tableName=(String)tableNames.get(i);
                tableIterator=updateDO.getRows(tableName);
				
                while(tableIterator.hasNext())
                {
                    row=(Row)tableIterator.next();
					resourceId=row.get("RESOURCEID");
                    if(resourceId instanceof Long && !resourceIds.contains(resourceId))
                    {
                        resourceIds.add(resourceId);
                    }
                }
            }
            // Removes the RESOURCEID of every row recorded in the DataObject's operation list with
            // operation code 2.
            List operations=updateDO.getOperations();
            for(int j=0;j<operations.size();j++)
            {
                ActionInfo actionInfo=(ActionInfo)operations.get(j);
                int operation=actionInfo.getOperation();
                 if(operation==2)
                 {
                     row=actionInfo.getValue();
                     resourceId=(Long)row.get("RESOURCEID");
                     if(resourceIds.contains(resourceId))
                     {
                         resourceIds.remove(resourceId);
                     }
                 }
            }
            // Removes every RESOURCEID that appears in a row of updateResources. For example, with
            // ids {10, 11, 12}, where 10 has an operation-2 entry and 11 is in updateResources,
            // only 12 remains a candidate.
            for(int k=0;k<updateResources.size();k++)
            {
                row = (Row)updateResources.get(k);
                resourceId = row.get("RESOURCEID");
                if(resourceIds.contains(resourceId))
                {
                    resourceIds.remove(resourceId);
                }
            }
            // A remaining id is deleted only when updateDO has NMS_InetService rows and
            // shouldBeDeleted confirms that its connection matches.
            for(int k=0;k<resourceIds.size();k++)
            {
                resourceId=(Long)resourceIds.get(k);
                if(updateDO.containsTable("NMS_InetService"))
                {
                    boolean delete = shouldBeDeleted((Long)resourceId,updateDO,connectionId);
                    if(delete)
                    {
                        row = new Row("NCMDevices");
                        row.set("RESOURCEID",(Long)resourceId);
                        // The resource is deleted from persistence and also removed from updateDO,
                        // which processResponse then passes to updateResource.
                        DiscoveryUtil.getPersistence().delete(row);
                        updateDO.deleteRow(row);
                    }
                }
            }
            return updateDO;
        }
        catch(Exception e)
        {
            throw new TopoException(e.getMessage(),e);
        }
    }

    /**
     * 
     * @param resourceId
     * @param updateDO
     * @param connectionId
     * @throws TopoException
     * @throws DataAccessException
     * @return boolean
     */
    private static boolean shouldBeDeleted(Long resourceId,DataObject updateDO,String connectionId)throws TopoException,DataAccessException
    {
          // Returns true only when all three conditions hold: the resource row is in updateDO, the
          // sub-DataObject built from the four listed tables has a ResourceConnection row, and its
          // connection id matches connectionId after both are shortened by
          // getCustomizedConnectionId. For example, "7_SNMP_x" and "7_SNMP_y" both shorten to
          // "7_SNMP_" and match.
          boolean delete = false;
          try
          {
              DataObject tempDO = null;
              Row resourceRow = new Row("NCMDevices");
              resourceRow.set("RESOURCEID",resourceId);
              List tableNames=new ArrayList();
              tableNames.add("NCMDevices");
              tableNames.add("NEService");
              tableNames.add("InetService");
              tableNames.add("ResourceConnection");
              if(updateDO.findRow(resourceRow) != null)
              {
                  tempDO=updateDO.getDataObject(tableNames,resourceRow);
                  if(tempDO.containsTable("ResourceConnection"))
                  {
                      String tempConnectionId = (String)tempDO.getFirstValue("ResourceConnection","CONNECTIONSPECID");
                      if((getCustomizedConnectionId(tempConnectionId)).equals(getCustomizedConnectionId(connectionId)))
                      {
                          delete = true;
                      }
                  }
              }
              return delete;
          }
          catch(Exception e)
          {
              throw new TopoException(e.getMessage(),e);
          }

    }
    /**
     * This methods takes the connectionId and returns the part before its last "_" separated token
     */
    private static String getCustomizedConnectionId(String connectionId)
    {
        // Keeps the last token and cuts the string at that token's first occurrence. For example,
        // "A_B_C" gives "A_B_". A string without "_" gives an empty string.
        StringTokenizer st = new StringTokenizer(connectionId,"_");
        String tempConnId = null;
        String temp = null;
        while(st.hasMoreTokens())
        {
             temp= st.nextToken();
        }
        tempConnId = connectionId.substring(0,connectionId.indexOf(temp)); 
        return tempConnId;

    }
    /**
     * This methods returns the previous connection list for the network element
     * @param neId
     * @throws TopoException
     * @throws DataAccessException
     * @return List
     */
    private List getPreviousConnectionList(Long neId) throws TopoException, DataAccessException
	{
		// Returns a list holding at most one id: the CONNECTIONSPECID of the first
		// ResourceConnection row for the element's RESOURCEID. The list is empty when there is no
		// such row.
		List connectionList = new ArrayList();
		try
        {
			Criteria criteria = new Criteria(new Column("ResourceConnection","RESOURCEID"),neId,0);
			DataObject resourceConnection = DiscoveryUtil.getPersistence().get("ResourceConnection",criteria);
			String connectionID = null;
			if(resourceConnection.containsTable("ResourceConnection"))
			{
				connectionID = (String)resourceConnection.getFirstValue("ResourceConnection","CONNECTIONSPECID");
			}
			if(connectionID != null)
			{
				connectionList.add(connectionID);
			}
			return connectionList;
		}
		catch(Exception e)
		{
			throw new TopoException(e.getMessage(),e);
		}
    }

    /**
     *
     * Returns the port number of the corresponding connection Id
     * @param connectionId    The connection ID.
     * @throws TopoException  Thrown to indicate a Data Discovery exception.
     * @return int            The remote port, or -1 if the connection ID is null.
     */
    private int getPort(String connectionId) throws TopoException
    {
        // A null id gives -1 without a lookup. Otherwise the spec registered under the id is read
        // through the RA configuration API and treated as a CciConnectionSpec.
        if(connectionId == null)
        {
            return -1;
        }
        try
        {
            CciConnectionSpec conSpec = (CciConnectionSpec)DiscoveryUtil.getRAConfigurationAPI().getConnectionSpec(connectionId);
            return conSpec.getRemotePort();
        }
        catch(ResourceException fe)
        {
            throw new TopoException(fe.getMessage(),fe);
        }
        catch(Exception re)
        {
            throw new TopoException(re.getMessage(),re);
        }
    }

    /**
     * The source of the connection list depends on discConf's table. DiscoveryMapperConfiguration
     * reads the DiscoveryMapperConnection rows with the same MAPPERID. DataRetrievalRelation reads
     * the DataRetrievalConnectionSpec rows sorted on CONNECTIONORDER. Any other table keeps the
     * caller's list. Each entry must be a Row with CONNECTIONID.
     */
    private void deleteResources(Long neId,Row discConf, String resourceType,List connectionList) throws TopoException
    {
        try
        {
			if(discConf.getTableName().equals("DiscoveryMapperConfiguration"))
			{
				String tableName = "DiscoveryMapperConnection";
                Criteria tempCriteria = new Criteria(new Column(tableName,"MAPPERID"),discConf.get("MAPPERID"),0);
				DataObject connectionsDO=null;
				connectionsDO = DiscoveryUtil.getPersistence().get(tableName,tempCriteria);
				connectionList = DiscoveryUtil.getList(connectionsDO.getRows("DiscoveryMapperConnection"));
			}
			if(discConf.getTableName().equals("DataRetrievalRelation"))
			{
				Row drvlPk = new Row("DataRetrievalConfiguration");
				drvlPk.set("DATARETRIEVALID",discConf.get("DATARETRIEVALID"));
				DiscoveryUtil.getFirstConfRow(drvlPk);
				String tableName = "DataRetrievalConnectionSpec";
                Criteria tempCriteria = new Criteria(new Column(tableName,"DATARETRIEVALID"),discConf.get("DATARETRIEVALID"),0);
				DataObject drvlConnDO = null;
				SortColumn srt = new SortColumn(new Column(tableName,"CONNECTIONORDER"),true);
				drvlConnDO= DiscoveryUtil.getDO(tableName,tempCriteria,srt);
				connectionList = DiscoveryUtil.getList(drvlConnDO.getRows(tableName));
			}
            // The protocol is read from the first listed connection only, and that one protocol is
            // used to rebuild the id of every listed connection.
            String connectionID=(String)((Row)connectionList.get(0)).get("CONNECTIONID");
            ProtocolConnectionSpec conSpec = DiscoveryUtil.getRAConfigurationAPI().getConnectionSpec(connectionID);
            String protocol = conSpec.getProtocol();
            // No index columns are passed, so every component of the element whose first dominant
            // personality equals resourceType is loaded.
            DataObject discoveredDO = getDiscoveredDO(neId,resourceType,null);
            if(discoveredDO != null)
            {
                Iterator resourceConnectionRows =discoveredDO.getRows("ResourceConnection");
                while(resourceConnectionRows.hasNext())
                {
                    Row resourceConnection = (Row)resourceConnectionRows.next();
                    Long resourceId = (Long)resourceConnection.get("RESOURCEID");
                    String connId =(String)resourceConnection.get("CONNECTIONSPECID");
                    for(int i=0;i<connectionList.size();i++)
                    {
                        // Rebuilds the stored id as CONNECTIONID, protocol and ipAddress joined by
                        // "_". For example, connection "c1" with protocol "P" and host "h" gives
                        // "c1_P_h". A component whose CONNECTIONSPECID equals it is deleted.
                        String tempConnId =(String) ((Row)connectionList.get(i)).get("CONNECTIONID")+"_"+protocol+"_"+ipAddress;
                        if(tempConnId.equals(connId))
                        {
                            Row row = new Row("NCMDevices");
                            row.set("RESOURCEID",resourceId);
                            // The component is deleted directly in persistence through an
                            // NCMDevices row keyed by its id, not through the Topo API.
                            DiscoveryUtil.getPersistence().delete(row);

                        }
                    }
                }
            }
        }
        catch(DataAccessException dae)
        {
            throw new TopoException(dae.getMessage(),dae);
        }
        catch(ResourceException re)
        {
            throw new TopoException(re.getMessage(),re);
        }
        catch(Exception e)
        {
            throw new TopoException(e.getMessage(),e);
        }
    }

}
