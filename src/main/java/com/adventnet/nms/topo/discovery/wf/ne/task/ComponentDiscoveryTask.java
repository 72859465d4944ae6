/*
 * Runs discovery for each component configured for the element's type record.
 * getComponentConfigurationList reads the TypeRecordComponent rows from the cache persistence.
 * executeTask then loads the matching NetworkComponentConfiguration row for each one, makes it the
 * current personality and CURRENTCONFIGURATION in the shared context, and merges already modelled
 * components on rediscovery. It then runs identification and, only if that succeeds, subcomponent
 * discovery. A failed identification skips just that component, and every exception ends the task
 * as a TaskExecutionException.
 */
package com.adventnet.nms.topo.discovery.wf.ne.task;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.nms.topo.TopoException;
import com.adventnet.nms.topo.discovery.util.DiscoveryUtil;
import com.adventnet.nms.topo.discovery.util.ModelingUtil;
import com.adventnet.nms.topo.discovery.wf.common.task.IdentificationTask;
import com.adventnet.nms.topo.discovery.wf.ne.model.NetworkElementDiscoveryContext;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.workengine.message.ObjectStore;
import com.adventnet.workengine.task.Task;
import com.adventnet.workengine.task.TaskExecutionException;
import com.adventnet.workengine.task.internal.TaskContext;

import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**This class would get the list of components configured for the TypeRecord
  *and for each ComponentConf run the identification and
  *the subcomponent Discovery. 
  */ 
public class ComponentDiscoveryTask implements Task{

  private static Logger logger = Logger.getLogger(ComponentDiscoveryTask.class.getName());
  public ComponentDiscoveryTask(){
  }

  /**
   *getComponentConfigurationList() extracts the ConfigRows for all the
   *components (speced in TypeRecordComponent) of the discovered NetworkElement. 
   *Identification and SubComponent Discovery get executed for each component. 
   */
  public void executeTask(TaskContext context) throws TaskExecutionException {
    Object[] param = { context, context.getTaskConstants() };
    logger.entering("ComponentDiscoveryTask", "executeTask", param);
    ObjectStore store = context.getObjectStore();
    NetworkElementDiscoveryContext neCtxt = (NetworkElementDiscoveryContext) store.getObject("NetworkElementDiscoveryContext");
    
    try {
      List compConfList = getComponentConfigurationList( neCtxt );
      // Null covers both a missing type record and one with no components; the task then ends
      // quietly without changing the context.
      if(compConfList == null){
        return;
      }
      // Read once before the loop and cast to Long for ModelingUtil.getComponents on rediscovery.
      Object neId = neCtxt.getNEContext().get("NETWORKELEMENTID");
      logger.log(Level.FINEST,"ComponentDiscoveryTask :: Extracted Data are :: ComponentConfigurationList :: {0}:: for host ::{1}",new Object[]{compConfList, neCtxt.getRemoteHost() });
      Iterator it = compConfList.iterator();
      while(it.hasNext()){
        Row typeComp = (Row) it.next();
        // Components are matched by name, and only the first NetworkComponentConfiguration row
        // found is used.
        Criteria criteria = new Criteria(new Column("NetworkComponentConfiguration", "NETWORKCOMPONENTNAME"), typeComp.get("COMPONENTNAME"), QueryConstants.EQUAL);
        DataObject netCompDO = com.adventnet.nms.topo.discovery.util.DiscoveryUtil.getPersistence().get("NetworkComponentConfiguration", criteria);
        Row compConf =netCompDO.getFirstRow("NetworkComponentConfiguration") ;
        // These two values are overwritten on every pass, so after the loop they refer to the last
        // component handled.
        neCtxt.setCurrentPersonality((String) compConf.get("COMPONENTTYPE"));
        neCtxt.getJCAProperties().put("CURRENTCONFIGURATION", compConf);
          // On rediscovery, merge the already modelled components
          if (neCtxt.isRediscovery()) {
              DataObject compDO = null;
              try {
                  // A TopoException from this lookup is swallowed, so a component that has nothing
                  // modelled yet is still discovered.
                  compDO = ModelingUtil.getComponents((String) compConf.get("COMPONENTTYPE"), (Long) neId);
              }catch(com.adventnet.nms.topo.TopoException dae){
              //Ignore
              }
              try {
                  logger.log(Level.FINEST, "Component discovered {0}", compDO);
                  // The merge happens only when the lookup returned an NCMDevices row; a
                  // DataAccessException from the merge is ignored as well.
                  if (compDO != null && compDO.getFirstRow("NCMDevices") != null) {
                      neCtxt.getDiscoveredDO().merge(compDO);
                  }
              } catch (com.adventnet.persistence.DataAccessException dae) {
                  //ignore
              }
          }
          // On false the device did not answer as this component type, so subcomponent discovery
          // is skipped and the loop moves to the next component.
          if (!IdentificationTask.executeTask(store, compConf)) {
            logger.log(Level.FINEST, "Identification Failed {0}", neCtxt.getRemoteHost());
            continue;
           }
          SubComponentDiscovery.discoverSubComponents(store, compConf);
      }
    } catch (com.adventnet.nms.topo.TopoException e) {
      throw new TaskExecutionException(e);
    }catch(DataAccessException e){
      throw new TaskExecutionException(e.getMessage(),e);
    }
    catch(Exception e){
      throw new TaskExecutionException(e.getMessage(),e);
    }
    finally {
      logger.exiting("ComponentDiscoveryTask", "executeTask", store );
    }
  }

  /**
   * Does nothing, so a running executeTask always goes on to its end.
   */
  public void stopTask() throws TaskExecutionException {
  }

  /**
   * Returns the TypeRecordComponent rows for the element's type record, or null when there is no
   * type record configuration or it lists no components. Every exception is wrapped as a
   * TopoException.
   */
  private List getComponentConfigurationList(NetworkElementDiscoveryContext neCtxt) throws com.adventnet.nms.topo.TopoException{

    try{

      Row typeRecConf = com.adventnet.nms.topo.discovery.util.DiscoveryUtil.getTypeRecordConfiguration(neCtxt.getNEContext());
      logger.log(Level.FINEST,"typerecordconfiguration fetched is {0} :: NECONTEXT is {1}",new Object[]{typeRecConf,neCtxt.getNEContext() });

      if(typeRecConf == null){
         return null;
      }
      String tableName = "TypeRecordComponent";
      Criteria tempCriteria = new Criteria(new Column(tableName,"TYPERECORDNAME"),
                                           typeRecConf.get("TYPERECORDNAME"),
                                           QueryConstants.EQUAL);

      DataObject tempDO = (com.adventnet.nms.topo.discovery.util.DiscoveryUtil.getCachePersistence()).get(tableName,tempCriteria);
      List compDisc = com.adventnet.nms.topo.discovery.util.DiscoveryUtil.getList(tempDO.getRows(tableName));
      if(compDisc == null || compDisc.size() == 0){
        return null;
      }
      logger.log(Level.FINEST, "ComponentList is {0}:: for host ::{1}",new Object[]{compDisc, neCtxt.getRemoteHost() });
      return compDisc;
      
    }catch(DataAccessException dae){
      throw new com.adventnet.nms.topo.TopoException(dae.getMessage(), dae);
    }catch (Exception dae) { 
      throw new com.adventnet.nms.topo.TopoException(dae.getMessage(), dae);
    }
  }

}
