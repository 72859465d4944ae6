package com.adventnet.nms.topo.discovery.wf.ne.task;

import com.adventnet.nms.topo.TopoException;
import com.adventnet.nms.topo.discovery.util.DiscoveryUtil;
import com.adventnet.nms.topo.discovery.util.ModelingUtil;
import com.adventnet.nms.topo.discovery.wf.ne.model.NetworkElementDiscoveryContext;
import com.adventnet.nms.topo.mapper.MapperException;
import com.adventnet.nms.topo.mapper.util.MapperUtil;
import com.adventnet.persistence.DataObject;

import java.util.logging.Logger;

/** Util class to create the default Interface Object during the Discovery or Rediscovery. 
 */
public class DefaultInterfaceAddTask{

  private static Logger logger = Logger.getLogger(DefaultInterfaceAddTask.class.getName());

  /**
   * Maps the default IPInterface values and the remote host, copied into ADDRESS, into the
   * discovered object (with the configured mask when none was read), and returns that same object.
   */
  public static DataObject modelDefaultInterface(NetworkElementDiscoveryContext neCtxt) throws com.adventnet.nms.topo.TopoException{
    DataObject retDO = null;
     
      try{
        DataObject defDO = ModelingUtil.getDefaultDataObject("IPInterface");
        DataObject ipDO = neCtxt.getDiscoveredDO();
        // The mapper reads ADDRESS, so it has to be copied from REMOTEHOST before processResponse.
        neCtxt.getJCAProperties().put("ADDRESS", neCtxt.getJCAProperties().get("REMOTEHOST"));
        // Without a mask read from the device the interface takes the configured address's mask, by which the
        // network is found and rediscovery finds the element again (NetworkDiscoveryStartTask.getNEId).
        if (neCtxt.getJCAProperties().get("NETMASK") == null && neCtxt.getAddressRow() != null) {
          neCtxt.getJCAProperties().put("NETMASK", neCtxt.getAddressRow().get("NETMASK"));
        }
        // Called only for its effect; the result is not used.
        DiscoveryUtil.getMapper();
        MapperUtil.processResponse("IPInterface", null, ipDO, null, neCtxt.getJCAProperties(), defDO, null);
        return ipDO;
      }catch(MapperException e){
        throw new com.adventnet.nms.topo.TopoException(e.getMessage(), e); 
      }        
      finally{
        logger.exiting("DefaultInterfaceAddTask","modelDefaultInterface",retDO);
      }
  }
}
