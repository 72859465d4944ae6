/*
 * Discovers the services of one network element by reading the NetworkElementDiscoveryContext from
 * the workflow's object store, finding the service rows tied to the element's configuration, and
 * running identification, definition and connection cleanup for each service.
 * getServiceConfigurationList takes the service group from the element's own configuration first,
 * then the type record configuration, then the network configuration. getServiceList loads the
 * ServiceRelation rows for that group through the cache persistence. Each service's configuration
 * row and name are written into the shared context before the common tasks run, so they work on
 * the current service. A TopoException from any step is rethrown wrapped in
 * TaskExecutionException.
 */
package com.adventnet.nms.topo.discovery.wf.ne.task;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.nms.topo.TopoException;
import com.adventnet.nms.topo.discovery.util.DiscoveryUtil;
import com.adventnet.nms.topo.discovery.util.ModelingUtil;
import com.adventnet.nms.topo.discovery.wf.common.task.DataRetrievalTask;
import com.adventnet.nms.topo.discovery.wf.common.task.DefinitionTask;
import com.adventnet.nms.topo.discovery.wf.common.task.IdentificationTask;
import com.adventnet.nms.topo.discovery.wf.ne.model.NetworkElementDiscoveryContext;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.workengine.message.ObjectStore;
import com.adventnet.workengine.task.Task;
import com.adventnet.workengine.task.TaskExecutionException;
import com.adventnet.workengine.task.internal.TaskContext;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Task that discovers the service of a NetworkElement.
 * The services in this class may be the services configured in discovery rule.
 */
public class ServiceDiscoveryTask implements Task{
    
    /**
     * Logger variable.
     */
    private static Logger logger=Logger.getLogger(ServiceDiscoveryTask.class.getName());    
       
    /**
     * Task run to discover the service of a NetworkElement.
     * 
     * @param context the Task Context.
     * @throws TaskExecutionException  when error during execution.
     * @see Task 
     */
    public void executeTask(TaskContext context) throws TaskExecutionException{
        Object[] param={context,context.getTaskConstants()};
        logger.entering("ServiceDiscoveryTask","executeTask",param);
        ObjectStore store =null;
        List servConfList = null;
        DataObject ne = null;
        Object neId = null;
        NetworkElementDiscoveryContext neCtxt =null;
        try{
            store = context.getObjectStore();     
            neCtxt= (NetworkElementDiscoveryContext)store.getObject("NetworkElementDiscoveryContext");
            servConfList = getServiceConfigurationList(neCtxt);
            // When none of the three configurations yields a service relation, the task returns
            // without changing the context, and the finally block still logs the exit.
            if(servConfList == null){                
                return;
            }
            neId = neCtxt.getNEContext().get("NETWORKELEMENTID");
            logger.log(Level.FINEST,"ServiceDiscoveryTask :: Extracted Data are :: ServiceConfigurationList :: {0}:: for host ::{1}",new Object[]{servConfList,neCtxt.getRemoteHost()});
            int len=servConfList.size();
            for(int i=0;i<len;i++){
                Row discConf = (Row)servConfList.get(i);
                // Only SERVICEIDENTIFIER is copied from the ServiceRelation row, and the full
                // ServiceConfiguration row is then looked up by it through getFirstConfRow.
                Row servPK = new Row("ServiceConfiguration");                
                servPK.set("SERVICEIDENTIFIER",discConf.get("SERVICEIDENTIFIER"));
                Row servConf = DiscoveryUtil.getFirstConfRow(servPK);
                // CURRENTCONFIGURATION and the personality are set before identification, so the
                // following tasks read this service's configuration from the context rather than
                // the previous one.
                neCtxt.getJCAProperties().put("CURRENTCONFIGURATION",servConf);
                neCtxt.setCurrentPersonality((String)servConf.get("SERVICENAME"));
                // On rediscovery, the stored components of this service for the element are merged
                // into the discovered DataObject only when they contain an NCMDevices row. A
                // DataAccessException skips the merge and discovery goes on. The cast needs
                // NETWORKELEMENTID to be held as a Long.
                if(neCtxt.isRediscovery()){
                    DataObject servDO =null;
                    try{
                        logger.log(Level.FINEST,"rediscovery code of service called");
                        servDO = ModelingUtil.getComponents((String)servConf.get("SERVICENAME"),(Long)neId);
                        if(servDO.getFirstRow("NCMDevices")!=null){
                            neCtxt.getDiscoveredDO().merge(servDO);
                        }
                        logger.log(Level.FINEST,"service dooooo "+servDO+" discovered dooservice  "+neCtxt.getDiscoveredDO());
                    }catch(DataAccessException dae){
                    }
                }
                // A failed identification skips definition and clearConnection for this service
                // only, and the loop moves on to the next service.
                if(! IdentificationTask.executeTask(store,servConf)){
                    logger.log(Level.FINEST,"Identification Failed {0}",neCtxt.getRemoteHost());
                    continue;
                }
                DefinitionTask.executeTask(store,servConf,false);
                // The context is read again after DefinitionTask, so clearConnection and the later
                // iterations use whatever object the store holds after definition.
                neCtxt = (NetworkElementDiscoveryContext)store.getObject("NetworkElementDiscoveryContext");
                DataRetrievalTask.clearConnection(neCtxt,servConf);
            }
        }catch(TopoException e){
            throw new TaskExecutionException(e);
        }finally{
            logger.exiting("ServiceDiscoveryTask","executeTask",store);
        }        
    }
    
    /**
     * Task run to stop the discovery of the service of a NetworkElement.
     * 
     * @throws TaskExecutionException  when error during execution.
     * @see Task 
     */
    public void stopTask() throws TaskExecutionException{
    }
    
    /**
     * Falls back level by level. For example, if the element configuration's group gives an empty
     * list and the type record's group gives two relations, those two rows are returned and the
     * network configuration's group is not used. When all three levels give nothing, null is
     * returned rather than an empty list.
     */
    private List getServiceConfigurationList(NetworkElementDiscoveryContext neCtxt) throws TopoException{
        Row neConfig = DiscoveryUtil.getNetworkElementConfiguration(neCtxt.getNEContext());
        Row netConf = DiscoveryUtil.getNetworkConfiguration(neCtxt.getNEContext());
        Row typeRecConf = DiscoveryUtil.getTypeRecordConfiguration(neCtxt.getNEContext());
                
        logger.log(Level.FINEST,"ServiceDiscoveryRule :: Extracted Data are :: NetworkElementConfiguration ::{0}:: NetworkConfiguration ::{1}:: TypeRecordConfiguration ::{2}:: for host ::{3}",new Object[]{neConfig,netConf,typeRecConf,neCtxt.getRemoteHost()});
        List servDisc = null;
        if(neConfig != null){
            servDisc = getServiceList(neConfig);
        }
        if((servDisc == null || servDisc.size()==0) && typeRecConf != null){
            if(typeRecConf != null){
                servDisc = getServiceList(typeRecConf);
            }
        }
        if((servDisc == null || servDisc.size()==0) && netConf != null){
            servDisc = getServiceList(netConf);
        }
        
        if(servDisc == null || servDisc.size() == 0){
            return null;
        }
        logger.log(Level.FINEST,"ServiceList to be discovered are {0}:: for host ::{1}",new Object[]{servDisc,neCtxt.getRemoteHost()});//No I18N
        return servDisc;
    }
           
  /**
     * 
     * <p> This method is used to get the collection of service as in
     * <code>List</code> </p>
     *
     * @param discConf the row which describes the service Configuration .
     *
     * @return the collection of service as <code>List</code>.
     *
     * @exception TopoException if any Exception occurs
     */
    private List getServiceList(Row discConf) throws TopoException {
        Object[] param={discConf};
        logger.entering("ServiceDiscoveryRule", "getServiceList", param);
        List retList = null;        
        try {
            String tableName = "ServiceRelation";
            Criteria tempCriteria = new Criteria(new Column(tableName,"SERVICEGROUPID"),discConf.get("SERVICEGROUPID"),0);
            // The query runs only when the row has a SERVICEGROUPID. Otherwise null is returned,
            // which the caller treats like an empty list and falls through to the next
            // configuration.
            if(discConf.get("SERVICEGROUPID") != null)
            {
                DataObject tempDO = DiscoveryUtil.getCachePersistence().get(tableName,tempCriteria);
                retList = DiscoveryUtil.getList(tempDO.getRows(tableName));
            }
            return retList;
        } catch (DataAccessException e) {
            throw new TopoException(e.getMessage(),e);
        }catch (Exception e) {
            throw new TopoException(e.getMessage(),e);
        }finally{
            logger.exiting("ServiceDiscoveryRule", "getServiceList", retList);
        }
    }    
}
