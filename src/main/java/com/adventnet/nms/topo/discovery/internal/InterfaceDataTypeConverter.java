/*
 * Ties a discovered IP interface to a network while resources are modeled. convertData reads
 * ADDRESS and NETMASK from the property map and gets or creates the matching Network through
 * checkAndAddNetwork. It then links the interface, the network element and the network in the
 * resource data object, and fills in missing address and subnet mask references. When no usable
 * network comes back, removeRows strips that interface's rows from the object and convertData
 * returns false. checkAndAddNetwork reuses a stored network when its query finds one; otherwise it
 * models a new network and saves it in its own transaction.
 */
package com.adventnet.nms.topo.discovery.internal;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.nms.topo.TopoException;
import com.adventnet.nms.topo.discovery.util.DiscoveryUtil;
import com.adventnet.nms.topo.discovery.util.ModelingUtil;
import com.adventnet.nms.topo.discovery.wf.network.task.NetworkDiscoveryStartTask;
import com.adventnet.nms.topo.mapper.DataTypeConverter;
import com.adventnet.nms.topo.mapper.MapperException;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.protocol.ip.internal.IpUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class InterfaceDataTypeConverter implements DataTypeConverter{
	
	private static Logger logger = Logger.getLogger(InterfaceDataTypeConverter.class.getName());
	  /**
	   * Constructor for the InterfaceDataTypeConverter
	   */
	  
	  public InterfaceDataTypeConverter()
	  {
	  }
	        
	  /**
	   * convert the data in the input dataobject for mapping to models.
	   * param resourceDO , Data Object containing the resource details to be modeled.
	   * param prop , HashMap containing the property list read from the mapping table.
	   * param relRow , Current Object to be modeled in the Data Object
	   * param converterRow , Converter row read from the mapping table.
	   */
	  public boolean convertData(DataObject resourceDO, HashMap prop, Row relRow, Row converterRow)
		    throws MapperException
	  {    
		    Object [] param =  {prop ,relRow,converterRow};
		    logger.entering("InterfaceDataTypeConverter","convertData",param);
		    try{
                // Each interface has to have a netmask , injecting default netmask.
			if(prop.get("NETMASK") == null)
			{
			    prop.put("NETMASK","255.255.255.0");
			}
			String address = (String) prop.get("ADDRESS");
			String netmask = (String) prop.get("NETMASK");
			if(address == null)
			{
			    //Not an ip interface
			    return false;    
			}

                        logger.log(Level.FINEST,"address :: {0} :: Netmask :: {1}",new Object[]{address,netmask});
			Criteria addrCt = new Criteria(new Column("IPv4Address","ADDRESS"),address,0);

			Iterator addrList = resourceDO.getRows("IPv4Address",addrCt);
			if(addrList.hasNext())
			{ 
				// Interface was already discovered , not of our interest.
				return true;    
			}
			DataObject netDO = null;
			try
			{
			    netDO = checkAndAddNetwork(address,netmask);
			}
			catch(TopoException e)
			{
			    // Only this exact message means the network was filtered out; the interface is
			    // then dropped and false is returned. Any other TopoException becomes a
			    // MapperException in the outer catch. checkAndAddNetwork rewraps failures with
			    // their message, so the match survives that wrapping.
			    if(e.getMessage() != null && e.getMessage().equals("Null value returned from filters"))
			    {
                    // removeRows deletes in place, so the caller's object loses the rows even
                    // though the reassignment here is local.
                    resourceDO = removeRows(resourceDO,relRow);
                    return false; 
			    }
			    else
			    {
			        throw e;
			    }
			}
			    
			// A result with no Network table is handled like the filtered case: the interface's
			// rows are removed and false is returned.
			if(!netDO.containsTable("Network"))
			{
			    // discard this discovery
			    resourceDO = removeRows(resourceDO,relRow);
			    return false;
			}
			Object networkID = netDO.getFirstRow("Network").get("RESOURCEID");
			
			// Every IPInterfaceNetwork row of this interface is pointed at the chosen network.
			Criteria ipIntfCt = new Criteria(new Column("IPInterfaceNetwork","RESOURCEID"), relRow.get("RESOURCEID"),0);
			Iterator  intfNetIt = resourceDO.getRows("IPInterfaceNetwork",ipIntfCt);
			while(intfNetIt.hasNext())
			{
			    Row tempRow = (Row)intfNetIt.next();
			    tempRow.set("NETWORKID",networkID);
			    resourceDO.updateRow(tempRow);
			}
				
			// The element in NETWORKELEMENTID is linked to the network only when resourceDO has no
			// NENetwork row for that network yet.
			Criteria neNetCt = new Criteria( new Column("NENetwork", "NETWORKID"), networkID,0);
			try
			{
			    Iterator neNetIt = resourceDO.getRows("NENetwork",neNetCt);
			    if(!neNetIt.hasNext())
			    {
			        logger.log(Level.FINEST,"Error in get{0}",neNetCt);
			        Row neNet = new Row("NENetwork");
			        neNet.set("NETWORKID",networkID);
			        neNet.set("RESOURCEID",prop.get("NETWORKELEMENTID"));
			        resourceDO.addRow(neNet);
			    }
		    }
		    catch(DataAccessException dae)
		    {
		        // A failed lookup is handled like an empty result and adds the same link row.
		        logger.log(Level.FINEST,"Error in get{0}",neNetCt);
			Row neNet = new Row("NENetwork");
			neNet.set("NETWORKID",networkID);
			neNet.set("RESOURCEID",prop.get("NETWORKELEMENTID"));
			resourceDO.addRow(neNet);
		    }
			    
			//Add an address for this interface
			Row intfPK = new Row("NEInterface");
			intfPK.set("RESOURCEID", relRow.get("RESOURCEID"));
			Row intfRow = resourceDO.findRow(intfPK);
			// Address rows are built only when the interface has no address reference yet, so an
			// existing link is kept.
			Long neInterfaceId = (Long) intfRow.get("NEINTERFACEADDRESSID");
			if (neInterfaceId == null )
			{
			    // The returned rows are merged into resourceDO, and the first Address row's
			    // ADDRESSID becomes the interface's reference.
			    DataObject addrDO = ModelingUtil.getAddress(address,prop.get("DOMAINNAME"));
			    resourceDO.merge(addrDO);
			    intfRow.set("NEINTERFACEADDRESSID",addrDO.getFirstRow("Address").get("ADDRESSID"));
			    // An interface whose name differs from REMOTEHOST is marked not primary; a
			    // matching one keeps its ISPRIMARY value.
			    if(!intfRow.get("INTERFACENAME").equals(prop.get("REMOTEHOST")))
			    {
			        intfRow.set("ISPRIMARY",new Boolean(false));
			    }
				resourceDO.updateRow(intfRow);
			}

			Row ipIntfPK = new Row("IPInterface");
			ipIntfPK.set("RESOURCEID", relRow.get("RESOURCEID"));
			Row ipIntfRow = resourceDO.findRow(ipIntfPK);
			Long subnetmaskId = (Long) ipIntfRow.get("SUBNETMASKID");
			if (subnetmaskId == null )
			{
			    // The mask is stored as an Address row the same way, and its ADDRESSID is also
			    // written into prop.
			    DataObject maskDO = ModelingUtil.getAddress(netmask,prop.get("DOMAINNAME"));
			    prop.put("SUBNETMASKID",maskDO.getFirstRow("Address").get("ADDRESSID"));
			    resourceDO.merge(maskDO);
			    ipIntfRow.set("SUBNETMASKID",maskDO.getFirstRow("Address").get("ADDRESSID"));
				resourceDO.updateRow(ipIntfRow);
			}
		} catch (DataAccessException  dae){
		    // Both failure kinds are logged under the name executeTask and wrapped in a
		    // MapperException that keeps the cause.
		    logger.logp(Level.WARNING,"InterfaceDataTypeConverter","executeTask",dae.getMessage(),dae);
		    throw new MapperException(dae.getMessage(),dae);
		}catch (TopoException  dae){
		    logger.logp(Level.WARNING,"InterfaceDataTypeConverter","executeTask",dae.getMessage(),dae);
		    throw new MapperException(dae.getMessage(),dae);
		} 
		
		return true;
	}
	  
	public static DataObject checkAndAddNetwork(String address, String netMask)
		    throws TopoException
	{
	    // The default state 7 also makes a newly created network's NCMDevices row simulated.
	    Integer discState = new Integer(7);
	    return checkAndAddNetwork(address, netMask, discState);
	}
	      
	/**
	 * Derives the network address from the trimmed address and mask and queries the stored
	 * networks for it. On a hit, the fetched object is returned as is, whatever discState is. On a
	 * miss, a new network is modeled from an Ipv4AddressConfiguration row, gets DISCOVERYSTATE set
	 * to discState and MANAGED set to false, and is saved through the topology API in a new
	 * transaction.
	 */
	public static DataObject checkAndAddNetwork(String address, String netMask, Integer discState)
		    throws TopoException
	{
	    try
	    {
	        Boolean MANAGED = new Boolean(false);
	        String netName =  IpUtil.getNetAddr(address.trim(), netMask.trim());
				
		SelectQuery selectquery = ModelingUtil.getNetworkQuery(netName);
		DataObject net = DiscoveryUtil.getPersistence().get(selectquery);

		Iterator netIt = net.getRows("Network");
		Object[] logParam =  {netIt,selectquery,net,address,netMask};
		logger.log(Level.FINEST," List of Networks {0} :: selectquery {1} DO {2} :: address :: {3} :: netMask :: {4}",logParam);
		if(netIt != null && netIt.hasNext())
			return net;
			Row ipAddress = new Row("Ipv4AddressConfiguration");
			ipAddress.set("IPADDRESS", netName);
			ipAddress.set("NETMASK",netMask);
			DataObject netOfIfc = NetworkDiscoveryStartTask.modelNetwork(ipAddress);
			//Set the discovery state of the new network
		        netOfIfc.set("Network","DISCOVERYSTATE",discState);
			netOfIfc.set("ManagedStateHolder","MANAGED",MANAGED);
			// Integer.equals compares values, so any discState equal to 7 matches, not only the
			// instance made by the two-argument overload.
			if(discState.equals(new Integer(7)))
				netOfIfc.set("NCMDevices","SIMULATED",Boolean.TRUE);
			netOfIfc = DiscoveryUtil.getTopoAPI().addResourceInNewTransaction(netOfIfc);
			return netOfIfc;
		    
		} catch (DataAccessException e) {
		    throw new TopoException(e.getMessage(), e);
		} catch (Exception e) {
		    // Every other failure, including a TopoException from modeling or adding the network,
		    // is wrapped again with its message and cause.
		    throw new TopoException(e.getMessage(), e);
		}
	}
	    
	/**
	 * Deletes, from each table in resourceDO, the rows whose RESOURCEID equals relRow's, so that
	 * resource's rows go from every table. The same object is returned after the in-place
	 * deletion.
	 */
	public static DataObject removeRows(DataObject resourceDO, Row relRow)
		    throws TopoException
	{
	    try
	    {
	        List tables = resourceDO.getTableNames();
	        logger.log(Level.FINEST,"resourceDO before updated is {0}",resourceDO);
	        for(int i= 0 ;i < tables.size(); i++ )
	        {
	            String tableName = (String) tables.get(i);
	            Criteria resCt = new Criteria(new Column(tableName,"RESOURCEID"), relRow.get("RESOURCEID"),0);
	            logger.log(Level.FINEST,"tableName {0} criteria is {1}",new Object[]{tableName,resCt});
	            resourceDO.deleteRows(tableName,resCt);
	        }
	        logger.log(Level.FINEST,"resourceDO updated is {0}",resourceDO);
	        return resourceDO;
	    }
	    catch(DataAccessException dae)
	    {
	        throw new TopoException(dae.getMessage(),dae);
	    }
	}
}
