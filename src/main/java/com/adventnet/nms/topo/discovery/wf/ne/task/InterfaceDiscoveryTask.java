/*
 * Discovers the element's interfaces. getInterfaceConfigurationList picks an interface group from
 * the element configuration, falling back to the type record and then to the network
 * configuration, and getInterfaceList turns that group ID into InterfaceRelation rows. When no
 * rows are found, stored NEInterface rows named after the remote host are merged into the
 * discovered object. Otherwise each row's InterfaceConfiguration is identified, defined and has
 * its connection cleared, with already modelled interfaces merged first on rediscovery. If the
 * discovered object still has no NEInterface table at the end, DefaultInterfaceAddTask adds one
 * default interface.
 */
package com.adventnet.nms.topo.discovery.wf.ne.task;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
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

/**This class would get the list of InterfaceConf configured via the InterfaceRelation table
  *and for each interface the Identification and Definition get executed. 
  */
public class InterfaceDiscoveryTask implements Task{

  private static Logger logger = Logger.getLogger(InterfaceDiscoveryTask.class.getName());

  public InterfaceDiscoveryTask(){
     
  }


  /**
   *getInterfaceConfigurationList() extracts the ConfigRows for all the Interfaces
   *(present in the InterfaceRelation table) of the Discovered NetworkElement. 
   *Interfaces to be discovered are fetched via the Interfacegroupid using the table "InterfaceRelation". 
   *If no interfaces are configured, the already modelled interfaces are merged.
   *DefaultInterface gets added if no interfaces are discovered.
   */
  public void executeTask(TaskContext context) throws TaskExecutionException {
    Object[] param = { context, context.getTaskConstants() };
    logger.entering("InterfaceDiscoveryTask", "executeTask", param);
    List intfConfList = null;
    ObjectStore store = context.getObjectStore();
    NetworkElementDiscoveryContext neCtxt = (NetworkElementDiscoveryContext) store.getObject("NetworkElementDiscoveryContext");
    // This is read before the try block, so a failure here reaches the caller unwrapped rather
    // than as TaskExecutionException.
    Object neId = neCtxt.getNEContext().get("NETWORKELEMENTID");
    try{
      intfConfList = getInterfaceConfigurationList( neCtxt );
      if(intfConfList == null){
        DataObject discDO = neCtxt.getDiscoveredDO();
        // Selects NEInterface rows whose INTERFACENAME equals the remote host address, so
        // interfaces stored earlier under that address are kept.
        DataObject interfaceDO = getDiscoveredNEInterface(neCtxt.getRemoteHost());
        if(discDO != null){
            discDO.merge(interfaceDO);
        } 
        else {
            logger.info("Should not come here");
        } 
      }
      else{
        logger.log(Level.FINEST,"InterfaceDiscoveryTask :: Extracted Data are :: InterfaceConfigurationList :: {0}:: for host ::{1}",new Object[]{ intfConfList,neCtxt.getRemoteHost() });
        Row intfConf;
        for(int i=0, len=intfConfList.size(); i<len; i++)
        {
          Row discConf = (Row) intfConfList.get(i);
          // A Row holding only the identifier works as the lookup key for the interface's
          // configuration row.
          Row intfPK = new Row("InterfaceConfiguration");
          intfPK.set("INTERFACEIDENTIFIER", discConf.get("INTERFACEIDENTIFIER"));
          intfConf = DiscoveryUtil.getFirstConfRow(intfPK);
          neCtxt.setCurrentPersonality((String) intfConf.get("INTERFACEPERSONALITY"));

          // On rediscovery, merge the already modelled interfaces
          if (neCtxt.isRediscovery()) {
              DataObject intfDO = null;
              try {
                  // A TopoException from this lookup is not caught here and ends the whole task
                  // through the outer handler; only a DataAccessException is logged and skipped.
                  intfDO = ModelingUtil.getComponents((String) intfConf.get("INTERFACEPERSONALITY"), (Long) neId);
                  if (intfDO.getFirstRow("NCMDevices") != null) {
                      neCtxt.getDiscoveredDO().merge(intfDO);
                  }
              } catch (com.adventnet.persistence.DataAccessException dae) {
                  logger.log(Level.WARNING, "Unable to merge the modelled interfaces for neId : " + neId, dae);
              }
          }
          // Stores the context again before identification and definition, which both work from
          // the store.
          store.addObject("NetworkElementDiscoveryContext", neCtxt);
          neCtxt.getJCAProperties().put("CURRENTCONFIGURATION", intfConf);
          // Definition runs only after a successful identification, but clearConnection runs in
          // both cases, releasing this configuration's connection before the next interface.
          if(IdentificationTask.executeTask(store, intfConf))
            DefinitionTask.executeTask(store, intfConf, false);
          DataRetrievalTask.clearConnection(neCtxt,intfConf);
        }
      }
      DataObject idenDO = neCtxt.getDiscoveredDO();
      // Falls back to one default interface only when nothing created the NEInterface table; an
      // element that was not identified has no discovered object to add it to.
      if(idenDO != null && !idenDO.containsTable("NEInterface"))
      {
        logger.log(Level.FINEST,"No Interfaces discovered for host :: {0}",neCtxt.getRemoteHost());
	DefaultInterfaceAddTask.modelDefaultInterface(neCtxt);
      }
    }
    catch (com.adventnet.nms.topo.TopoException e) {
        // Logs the message at WARNING and the full trace only at FINEST, then rethrows it wrapped.
        logger.log(Level.WARNING,"Exception occured while executing InterfaceDiscoveryTask for neId : {0} - {1}",new Object[] {neId, e.getMessage()});
        logger.log(Level.FINEST,"Exception trace : {0}",e);
        throw new TaskExecutionException(e);
    }catch(DataAccessException e){
        logger.logp(Level.WARNING,"InterfaceDiscoveryTask","executeTask", e.getMessage(),e);
        throw new TaskExecutionException(e);
    }
    finally {		 
         logger.exiting("InterfaceDiscoveryTask","executeTask", store );
    }
  }

  public void stopTask() throws TaskExecutionException {
  }

  /**
   * Example: if the element configuration's group yields an empty list rather than null, the type
   * record is skipped because the list is not null, but the network configuration is still tried
   * because the list is empty. Null is returned only when all three levels give nothing.
   */
  private List getInterfaceConfigurationList(NetworkElementDiscoveryContext neCtxt) throws com.adventnet.nms.topo.TopoException{
      Row netConf = com.adventnet.nms.topo.discovery.util.DiscoveryUtil.getNetworkConfiguration(neCtxt.getNEContext());
      Row neConf = com.adventnet.nms.topo.discovery.util.DiscoveryUtil.getNetworkElementConfiguration(neCtxt.getNEContext());
      Row typeRecConf = com.adventnet.nms.topo.discovery.util.DiscoveryUtil.getTypeRecordConfiguration(neCtxt.getNEContext());
      // Set before any lookup whatever the result; the loop in executeTask then replaces it with
      // each interface's own personality.
      neCtxt.setCurrentPersonality("IPInterface");
      List intfDisc = null;
      if(neConf != null){
        intfDisc = getInterfaceList(neConf);
      }
      if(typeRecConf != null && intfDisc == null){
        intfDisc = getInterfaceList(typeRecConf);
      }
      if((intfDisc == null || intfDisc.size() == 0) && netConf != null){
        intfDisc = getInterfaceList(netConf);
      }
      if(intfDisc == null || intfDisc.size() == 0){
        return null;
      } 
      else{
        logger.log(Level.FINEST,"InterfaceList to be discovered are {0}:: for host ::{1}",new Object[]{ intfDisc,neCtxt.getRemoteHost() }); 
      }
      return intfDisc;
  }

  private List getInterfaceList(Row discConf) throws com.adventnet.nms.topo.TopoException{
    Object[] param = { discConf };
    logger.entering("InterfaceDiscoveryTask", "getInterfaceList", param);
    List retList = null;
    try{
      String tableName = "InterfaceRelation";
      Criteria tempCriteria = new Criteria(new Column(tableName,"INTERFACEGROUPID"),discConf.get("INTERFACEGROUPID") ,QueryConstants.EQUAL);
      // The query runs only when the group ID is non-null; a null ID returns null, which sends the
      // caller on to the next configuration level.
      if(discConf.get("INTERFACEGROUPID") != null){
         DataObject tempDO = (DiscoveryUtil.getCachePersistence()).get(tableName,tempCriteria);
         retList = DiscoveryUtil.getList(tempDO.getRows(tableName));
      }
    }catch(DataAccessException e){
       throw new com.adventnet.nms.topo.TopoException(e.getMessage(), e);
    }catch(Exception e){
       throw new com.adventnet.nms.topo.TopoException(e.getMessage(), e);
    } finally{
      logger.exiting("InterfaceDiscoveryTask", "getInterfaceList", retList );
    }
    return retList;
  }
/**
 * The argument is the remote host. Any exception from the query is wrapped as a TopoException.
 */
private DataObject getDiscoveredNEInterface(String interfaceName) throws com.adventnet.nms.topo.TopoException{
        try {
            Column col = new Column("NEInterface", "INTERFACENAME");
            Criteria crit = new Criteria(col, interfaceName, QueryConstants.EQUAL);
            return DiscoveryUtil.getPersistence().get("NEInterface", crit);
        }
        catch (Exception ex) {
            throw new  com.adventnet.nms.topo.TopoException(ex.getMessage(), ex);
        }
    }
}
