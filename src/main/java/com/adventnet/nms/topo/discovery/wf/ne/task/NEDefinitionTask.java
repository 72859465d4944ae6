/*
 * Defines the network element itself. executeTask uses the element configuration, or the network
 * configuration when there is none. It first calls updatePreviousConnectionList, which, when
 * NETWORKELEMENTID is known, loads the stored resource and its connection IDs. It then runs
 * identification and definition with that configuration. If definition left no discovered object,
 * one is built from the NetworkElement defaults and the JCA properties. The NCMDevices RESOURCEID
 * of the result becomes NETWORKELEMENTID in both the NE context row and the JCA properties, and
 * the finally block writes the context back to the store.
 */
package com.adventnet.nms.topo.discovery.wf.ne.task;

import com.adventnet.nms.topo.TopoException;
import com.adventnet.nms.topo.discovery.util.DiscoveryUtil;
import com.adventnet.nms.topo.discovery.util.ModelingUtil;
import com.adventnet.nms.topo.discovery.wf.common.task.DataRetrievalTask;
import com.adventnet.nms.topo.discovery.wf.common.task.DefinitionTask;
import com.adventnet.nms.topo.discovery.wf.common.task.IdentificationTask;
import com.adventnet.nms.topo.discovery.wf.ne.model.NetworkElementDiscoveryContext;
import com.adventnet.nms.topo.mapper.MapperException;
import com.adventnet.nms.topo.mapper.util.MapperUtil;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.workengine.message.ObjectStore;
import com.adventnet.workengine.task.Task;
import com.adventnet.workengine.task.TaskExecutionException;
import com.adventnet.workengine.task.internal.TaskContext;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
  *This task gets the attributes of the NetworkElement from the remote Device.
*/
public class NEDefinitionTask implements Task {

  private static Logger logger = Logger.getLogger(NEDefinitionTask.class.getName());

  public NEDefinitionTask() { }

  /**
   *Fetches the networkElementConf (or the networkConf if none) and runs the Identification, Definition and Retrieval.
   *The discovered DO would have the NetworkElement attributes. 
  */
  public void executeTask(TaskContext ctxt) throws TaskExecutionException {
    Object[] param = { ctxt, ctxt.getTaskConstants() };
    logger.entering("NEDefinitionTask", "executeTask", param);

    ObjectStore store = null; 
    String address = null;
    NetworkElementDiscoveryContext neCtxt = null;
    try {
      store = ctxt.getObjectStore();
      neCtxt = (NetworkElementDiscoveryContext) store.getObject("NetworkElementDiscoveryContext");
      Row discConf = DiscoveryUtil.getNetworkElementConfiguration(neCtxt.getNEContext());
      if(discConf == null){
        discConf = DiscoveryUtil.getNetworkConfiguration(neCtxt.getNEContext());
      }
      // Must run before identification, so that on rediscovery the previous connection list and
      // the stored resource are already in the context.
      updatePreviousConnectionList( neCtxt );
      neCtxt.getJCAProperties().put("CURRENTCONFIGURATION", discConf);
      if(!IdentificationTask.executeTask(store, discConf))
      {
        logger.log(Level.FINEST,"Identification Failed {0}",neCtxt.getRemoteHost());
        // This return skips definition and leaves NETWORKELEMENTID unchanged; the finally block
        // still stores the context.
        return;
      }
      DefinitionTask.executeTask(store, discConf, false);
      // Fetched again because DefinitionTask works through the store and may have stored a
      // different context object.
      neCtxt = (NetworkElementDiscoveryContext) store.getObject("NetworkElementDiscoveryContext");
      address = neCtxt.getRemoteHost();
      DataRetrievalTask.clearConnection(neCtxt,discConf);
      DataObject neDO = null;
      Object neId = null; 
      neId =  neCtxt.getNEContext().get("NETWORKELEMENTID");
      neDO = neCtxt.getDiscoveredDO();
      logger.log(Level.FINEST,"DiscoveryDO in NEDefinitionTask is {0}",neDO);
      // Null when neither definition nor the rediscovery lookup produced an object; the new one is
      // filled by mapping the JCA properties over the NetworkElement defaults.
      if (neDO == null) {
           DataObject defDO = ModelingUtil.getDefaultDataObject("NetworkElement");
           neDO = DiscoveryUtil.getPersistence().constructDataObject();
           DiscoveryUtil.getMapper();
           MapperUtil.processResponse("NetworkElement", null, neDO, null, neCtxt.getJCAProperties(), defDO, null);
      }
      neCtxt.setDiscoveredDO(neDO);
      // The discovered object must contain an NCMDevices row. Writing the same ID to both places
      // lets later tasks find it from either the context row or the properties.
      neCtxt.getNEContext().set("NETWORKELEMENTID",neDO.getFirstRow("NCMDevices").get("RESOURCEID"));  
      neCtxt.getJCAProperties().put("NETWORKELEMENTID",neDO.getFirstRow("NCMDevices").get("RESOURCEID"));
      
    } catch(DataAccessException e){
        logger.logp(Level.WARNING,"NEDefinitionTask","executeTask", e.getMessage(), e);
        throw new TaskExecutionException(e);
    } catch(MapperException e){
        logger.logp(Level.WARNING, "NEDefinitionTask","executeTask", e.getMessage(), e);
        throw new TaskExecutionException(e);
    } catch(com.adventnet.nms.topo.TopoException e){
        logger.logp(Level.WARNING, "NEDefinitionTask","executeTask", e.getMessage(), e);
        throw new TaskExecutionException(e);
    }
    finally {
      // Runs on every exit, including the early return and the error paths, so the store holds the
      // latest context reference.
      store.addObject("NetworkElementDiscoveryContext", neCtxt);
      logger.exiting("NEDefinitionTask", "executeTask", store);
    }
  }
	
  /**
   * Loads the connection list at most once. It returns at once if a list is already set, even an
   * empty one, or if there is no element ID yet, as on first discovery. Otherwise it fetches the
   * stored resource, makes it the discovered object, and collects the CONNECTIONSPECID of every
   * ResourceConnection row; for example, two such rows give a two-entry list. A
   * DataAccessException from the fetch is ignored and leaves the list null, while other exceptions
   * are wrapped as TopoException.
   */
  public void updatePreviousConnectionList( NetworkElementDiscoveryContext neCtxt ) throws com.adventnet.nms.topo.TopoException
  {
    try{
      List connList = neCtxt.getPreviousConnectionList();
      if( connList != null )
        return;
      Object neID = neCtxt.getNEContext().get("NETWORKELEMENTID");
      if( neID == null )
        return;
      try{
        Row nePK = new Row("NCMDevices");
        nePK.set("RESOURCEID", neID);
        DataObject neDO = DiscoveryUtil.getTopoAPI().getResource(nePK);
        neCtxt.setDiscoveredDO(neDO);
        Iterator connIt = neDO.getRows("ResourceConnection");
        connList = new ArrayList();
        while( connIt.hasNext() )
        {
          String connStr = (String) ((Row)connIt.next()).get("CONNECTIONSPECID");
          connList.add( connStr );
        }
        logger.log(Level.FINEST, "Connectionlist added in is {0}",connList);
        neCtxt.setPreviousConnectionList( connList );
      }catch( com.adventnet.persistence.DataAccessException dae ){
        //ignore
      }
    }catch(Exception e){
       throw new com.adventnet.nms.topo.TopoException(e.getMessage(), e);
    }

  }

  /**
   * Does nothing, so a running executeTask always goes on to its end.
   */
  public void stopTask() throws TaskExecutionException {
  }
}
