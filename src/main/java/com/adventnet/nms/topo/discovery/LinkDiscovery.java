package com.adventnet.nms.topo.discovery;

import com.adventnet.nms.topo.TopoException;

/**
 * The <code>LinkDiscovery</code> interface is used to discover network links between Layer2 and Layer3 switches<br>
 * The implementation has to discover the network links only after determining the physical topology of the network in the layer 2 discovery module.
 */
public interface LinkDiscovery {
  
   /**
    * The implementation has to definie the discovery of layer 2 links here
    * @exception TopoException
    */
   public void discoverLayer2Links ()throws TopoException; 
   
   /**
    * The implementation has to definie the discovery of layer 3 links here
    * @exception TopoException
    */
   public void discoverLayer3Links ()throws TopoException;  
   
   /**
    * The implementation has to definie the operations needed for analyzing the discovered network.
    * @exception TopoException
    */
   public void analyzeDiscoveredDevices()throws TopoException;
     
}
