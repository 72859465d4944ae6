/*
 * Enriches a discovered network element, held as a DataObject in the task's object store, with
 * interface and port details read over SNMP, and decides whether the element is a router.
 * executeTask acts only on an ADD operation. When the object has interface-details and Router
 * tables it calls addNEIntf, and when it has port and Switch tables it calls addNEPort; each opens
 * its own SNMP connection through the RA configuration beans and closes it through
 * closeConnection. For objects without a Router table, updateResourceType then marks the element's
 * NCMDevices row as a Router. That happens when isInRouterList finds one of its addresses in a
 * statically cached list, or when the element forwards IP and has more than one network. All
 * changes are made in the same DataObject, which is put back into the store when the task ends.
 */
package com.adventnet.nms.topo.discovery;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.nms.topo.discovery.util.DiscoveryUtil;
import com.adventnet.nms.topo.discovery.util.ModelingUtil;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.protocol.config.RAConfigurationAPI;
import com.adventnet.protocol.connector.cci.ProtocolConnectionFactory;
import com.adventnet.protocol.connector.cci.ProtocolResponseRecord;
import com.adventnet.protocol.connector.cci.ProtocolTableRecord;
import com.adventnet.protocol.ip.internal.IpUtil;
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

import javax.resource.cci.Connection;
import javax.resource.cci.Interaction;
import javax.resource.cci.InteractionSpec;
import javax.resource.cci.Record;

public class RouterDiscoveryTask implements Task
{
    private static Logger logger = Logger.getLogger(RouterDiscoveryTask.class.getName());
    private static List routerList=null;
    /**
     * Treats a stored "Object" that is not a DataObject as null; the finally block puts the same
     * object back under "Object" on every exit, early returns included, so the store keeps the
     * object with the changes made to it in place.
     */
    public void executeTask(TaskContext context) throws TaskExecutionException
    {
    	Object[] param = new Object[]{context, context.getTaskConstants()};
        logger.entering("RouterDiscoveryTask", "executeTask", param);
        
		ObjectStore store = context.getObjectStore();
		Object obj = store.getObject("Object");
		DataObject dao = obj instanceof DataObject ? (DataObject)obj : null;
		try 
		{
			String topoOper = (String)context.getWorkFlowTemplateVariable("TopoOperation");
			logger.log(Level.FINEST,"topoOper {0}",topoOper);
			if((!(topoOper.equals("ADD"))) || dao==null)//to add only when it is not a rediscovery
			{
				logger.log(Level.FINEST,"retruning not any desired operation  {0}",topoOper);
				return;
			}
			boolean rediscovery = false;
			if(topoOper.equals("UPDATE"))
			{
				logger.log(Level.FINEST,"Inside update  {0}",topoOper);
			    rediscovery = true;//to determine the table should be populated directly or updated
			}
			if(dao.containsTable("NEInterfaceDetails") && dao.containsTable("Router"))
			{
				logger.log(Level.FINEST,"DO contains neinterface and Router  {0}",dao);
				
				// The spec id comes from ResourceConnection through a criteria on CONNECTIONSPECID
				// with the "$nediscovery_SNMP*" value; if none is found no SNMP read is made for
				// this step.
				String cspec = (String)dao.getValue("ResourceConnection","CONNECTIONSPECID",new Criteria(new Column("ResourceConnection","CONNECTIONSPECID"), "$nediscovery_SNMP*",2));
			    logger.log(Level.FINEST,"cspec   {0}",cspec);
			    if(cspec != null)
			    {
			        // A TaskExecutionException from here is not caught by the DataAccessException
			        // handler below, so it ends the task, after the finally block has stored the
			        // object.
			        addNEIntf(dao,cspec,rediscovery);
			    }
			    
			}
			// Independent of the interface step above, so an object holding all four tables gets
			// both SNMP reads.
			if(dao.containsTable("NEPort") && dao.containsTable("Switch"))
			{
				logger.log(Level.FINEST,"DO contains switch and NEPortRouter  {0}",dao);
				
				String cspec = (String)dao.getValue("ResourceConnection","CONNECTIONSPECID",new Criteria(new Column("ResourceConnection","CONNECTIONSPECID"), "$nediscovery_SNMP*",2));
			    logger.log(Level.FINEST,"cspec switch  {0}",cspec);
			    if(cspec != null)
			    {
			        addNEPort(dao,cspec,rediscovery);
			    }
			    
			}
			
			logger.log(Level.FINEST,"DataObject whose Resource name is modified is {0}",dao);	
			//if the teable is Router then it is aRouter.No need to check further
			if(dao.containsTable("Router"))
			{
			    return;
			}
			if(dao.containsTable("NetworkElement"))
			{
			    // Only the first qualifying NetworkElement row is marked; the loop returns right
			    // after marking it.
			    Iterator neIt = dao.getRows("NetworkElement");
			    while(neIt.hasNext())
			    {
			        Row neRow = (Row)neIt.next();
			        // First test: any interface address of this element appears in the cached
			        // list.
			        if(isInRouterList(neRow,dao))
			        {
			            updateResourceType(neRow,dao);
			            return;  
			        }    
			        // Second test, by Integer.equals so a null value never matches: IPFORWARDING 1
			        // and more than one related NENetwork row, e.g. an element forwarding on two
			        // networks is marked, one with a single network is not.
			        if(new Integer(1).equals(neRow.get("IPFORWARDING")))
			        {
			            Iterator neNetIt = dao.getRows("NENetwork",neRow);
			            List tempList = DiscoveryUtil.getList(neNetIt);
			            if(tempList.size()>1)
			            {
			                updateResourceType(neRow,dao);
				            return;  
			            }
			        }
			    }
			}
        }
        catch(DataAccessException e)
        {
            // Data access errors are logged and swallowed, so the task still returns normally.
            logger.logp(Level.WARNING,"RouterDiscoveryTask","executeTask",e.getMessage(),e);
        }
		finally
        {
            store.addObject("Object",obj);
        }
    }
    
    /**
     * Follows each NEComponent row of the element to its NEInterface row by RESOURCEID, then to
     * the IPv4Address row whose ADDRESSID equals NEINTERFACEADDRESSID, and returns true at the
     * first ADDRESS found in routerList. A component whose lookup fails or finds no row is
     * skipped, and a failure reading the components gives false.
     */
    private boolean isInRouterList(Row neRow,DataObject dao)
    {
        if(routerList==null)
        {
            routerList = IpUtil.getBroadcastRespDevices("224.0.0.1");
            logger.log(Level.FINE,"Routerlist is {0}",routerList);
        }
        Iterator neCompIt=null;
        try
        {
            neCompIt = dao.getRows("NEComponent",neRow);
        }catch(DataAccessException e){return false;}
         
        while(neCompIt.hasNext())
        {
            Row neCompRow = (Row)neCompIt.next();
            Row intfPk = new Row("NEInterface");
            intfPk.set("RESOURCEID",neCompRow.get("RESOURCEID"));
            try
            {
                intfPk = dao.getFirstRow("NEInterface",intfPk);
            }catch(DataAccessException e){continue;}
            if(intfPk == null){continue;}
            Row ipv4Pk = new Row("IPv4Address");
            ipv4Pk.set("ADDRESSID",intfPk.get("NEINTERFACEADDRESSID"));
            try
            {
                ipv4Pk = dao.getFirstRow("IPv4Address",ipv4Pk);
            }catch(DataAccessException e){continue;}
            if(ipv4Pk == null){continue;}
            if(routerList.contains(ipv4Pk.get("ADDRESS")))
            {
                logger.log(Level.WARNING,"IP {0} is in RouterList {1}",new Object[]{ipv4Pk,routerList});
                return true;
            }  
        }
        return false;
    }
    
    /**
     * Finds the NCMDevices row with the element's RESOURCEID and updates it in the same DataObject
     * with DISPLAYTYPE Router.
     */
    private void updateResourceType(Row neRow,DataObject dao) throws DataAccessException
    {
        
        Row resPk = new Row("NCMDevices");
        resPk.set("RESOURCEID",neRow.get("RESOURCEID"));
        resPk = dao.getFirstRow("NCMDevices",resPk);
        resPk.set("DISPLAYTYPE","Router");
        dao.updateRow(resPk);
    }
    
    public void stopTask() throws TaskExecutionException
    {
    }
    
    /**
     * Each close has its own try, so a failure closing the interaction still lets the connection
     * close; either argument may be null when setup failed before it was created.
     */
    private static void closeConnection(Interaction ixn, Connection conn)
    {
        try
        {
            if(ixn != null) ixn.close();
        }catch(Exception e){logger.log(Level.FINE,"Error closing interaction",e);}
        try
        {
            if(conn != null) conn.close();
        }catch(Exception e){logger.log(Level.FINE,"Error closing connection",e);}
    }
    
	/**
	 * Fills NEPortDetails and the status columns of ManagedResource for ports already in the
	 * DataObject, from the interface table of the "ip2-snmp-get" record. Any failure, including
	 * SNMP errors or failed casts of table columns, is wrapped in TaskExecutionException, and the
	 * connection is closed in finally.
	 */
	public void addNEPort(DataObject dao , String cspec, boolean rediscovery) throws TaskExecutionException
	{
	    logger.log(Level.FINEST,"DataObject {0}, Cspec {1}, rediscovery{2}",new Object[]{dao,cspec,new Boolean(rediscovery)});
	    Connection conn = null;
	    Interaction ixn = null;
	    try{
	        ProtocolConnectionFactory connFactory=null;
			RAConfigurationAPI raConfAPI=null;
	        connFactory = (ProtocolConnectionFactory)BeanUtil.lookup("SNMP");
			raConfAPI = (RAConfigurationAPI)BeanUtil.lookup("RAConfigurationAPI");
			conn = connFactory.getConnection(raConfAPI.getConnectionSpec(cspec));
			ixn = conn.createInteraction();
			InteractionSpec iSpec = raConfAPI.getInteractionSpec("NETableGet");
		    Record ipAddrTableRecord1 = raConfAPI.getRecord("ip2-snmp-get");
	        ProtocolResponseRecord responseRecord1 = (ProtocolResponseRecord) ixn.execute(iSpec,ipAddrTableRecord1);
	        ProtocolTableRecord ifTableRec = responseRecord1.getTabularData();
	   
		// Columns are read by position: 0 index, 1 descriptor, 2 speed, 3 type, 5 admin and 6
		// operational status; the casts fail if the record returns other types.
		while(ifTableRec.next())
		{
			// For the if Table Entry
			Integer ifIndexVal = null;
			String intfDescr = null;
			ifIndexVal = (Integer)ifTableRec.getObject(0);
			intfDescr = (String)ifTableRec.getObject(1);
			Long intfSpeed = (Long)ifTableRec.getObject(2);
			String intfPhy = (String)ifTableRec.getObject(4);
			Integer intfType = (Integer) ifTableRec.getObject(3);
			Integer admin = (Integer)ifTableRec.getObject(5);
			Integer oper = (Integer)ifTableRec.getObject(6);
			// The port is selected by a criteria on NEPort.INTERFACEINDEX with this table index;
			// table rows that select no port are skipped.
			Criteria ctr = new Criteria(new Column("NEPort","INTERFACEINDEX"),ifIndexVal,0);
			Row port = dao.getRow("NEPort",ctr);
			if(port!= null)
			{
				Row neport =  new Row("NEPortDetails");
				neport.set("RESOURCEID",port.get("RESOURCEID"));
				neport.set("INTERFACEINDEX", new Integer(ifIndexVal.intValue()));
				neport.set("INTERFACEDESCRIPTOR", intfDescr);
			    neport.set("INTERFACESPEED", intfSpeed);
			    neport.set("INTERFACETYPE", intfType);
			    Row mr = new Row("ManagedResource");
			    mr.set("RESOURCEID",port.get("RESOURCEID"));
			    mr.set("OPERATIONALSTATUS",oper);
			    mr.set("ADMINISTRATIVESTATUS", admin);
			    // On rediscovery both rows are only updated, so they must already exist; on first
			    // discovery the details row is always added.
			    if(rediscovery)
			    {
			        dao.updateRow(neport);
			        dao.updateRow(mr);
			    }
			    else
			    {
			        dao.addRow(neport);
			        // The port's own ManagedResource row, when the element brings it, takes the status.
			        if(dao.findRow(mr) != null)
			            dao.updateRow(mr);
			        else
			            dao.addRow(mr);
			    }
			}
			
			}
			}
			catch(Exception e)
			{
			    throw new TaskExecutionException(e);
			}
			finally
			{
			    closeConnection(ixn, conn);
			}
	}
	/**
	 * Creates a full set of interface rows for each SNMP interface index not yet in
	 * NEInterfaceDetails, using two reads on one interaction: "ip1-snmp-get" for addresses and
	 * masks, "ip2-snmp-get" for the interface table. Errors are wrapped in TaskExecutionException
	 * and the connection is closed in finally, as in addNEPort.
	 */
	public void addNEIntf(DataObject dao,String cspec, boolean rediscovery) throws TaskExecutionException
	{
	    logger.log(Level.FINEST,"DataObject {0}, Cspec {1}, rediscovery{2}",new Object[]{dao,cspec,new Boolean(rediscovery)});
		Connection conn = null;
		Interaction ixn = null;
		try{
		ProtocolConnectionFactory connFactory=null;
		RAConfigurationAPI raConfAPI=null;
		connFactory = (ProtocolConnectionFactory)BeanUtil.lookup("SNMP");
		raConfAPI = (RAConfigurationAPI)BeanUtil.lookup("RAConfigurationAPI");
		conn = connFactory.getConnection(raConfAPI.getConnectionSpec(cspec));
		ixn = conn.createInteraction();   
		InteractionSpec iSpec = raConfAPI.getInteractionSpec("NETableGet");
		Record ipAddrTableRecord = raConfAPI.getRecord("ip1-snmp-get");
		Record ipAddrTableRecord1 = raConfAPI.getRecord("ip2-snmp-get");
		ProtocolResponseRecord responseRecord = (ProtocolResponseRecord) ixn.execute(iSpec,ipAddrTableRecord);
		ProtocolResponseRecord responseRecord1 = (ProtocolResponseRecord) ixn.execute(iSpec,ipAddrTableRecord1);
		ProtocolTableRecord ipAddrTableRec = responseRecord.getTabularData();
		ProtocolTableRecord ifTableRec = responseRecord1.getTabularData();
		HashMap ipAddrEntries = new HashMap();
		ArrayList addList = new ArrayList();
		ArrayList tempList = new ArrayList();
		// Indexes already present in NEInterfaceDetails are collected first so existing interfaces
		// are not created again.
		Iterator neifdet = dao.getRows("NEInterfaceDetails");
		while(neifdet.hasNext())
		{
		    Row neifdetRow = (Row)neifdet.next();
		    Integer ifval = (Integer)neifdetRow.get("INTERFACEINDEX");
		    addList.add(ifval); 
		}
		while(ipAddrTableRec.next())
		{
		   	String ipAddress = null;
		   	String ipAddressMask = null;
		   	Integer ipAdIfIndex = null;
		   	ipAddress = (String)ipAddrTableRec.getObject(0);
			ipAddressMask = (String)ipAddrTableRec.getObject(2);
			ipAdIfIndex = (Integer)ipAddrTableRec.getObject(1);
			ArrayList addrList = new ArrayList();
			addrList.add(ipAddress);
			addrList.add(ipAddressMask);
			ipAddrEntries.put(ipAdIfIndex,addrList);
		}
		while(ifTableRec.next())
		{
			// For the if Table Entry
			Integer ifIndexVal = null;
			String intfDescr = null;
			ifIndexVal = (Integer)ifTableRec.getObject(0);
			intfDescr = (String)ifTableRec.getObject(1);
			Long intfSpeed = (Long)ifTableRec.getObject(2);
			String intfPhy = (String)ifTableRec.getObject(4);
			Integer intfType = (Integer) ifTableRec.getObject(3);
			Integer admin = (Integer)ifTableRec.getObject(5);
			Integer oper = (Integer)ifTableRec.getObject(6);
			// With no address entry for this index, addrList is null and the NEInterface and
			// IPInterface rows are built without address references.
			ArrayList addrList = (ArrayList)ipAddrEntries.get(ifIndexVal);
			String addr = null;
			String mask = null;
			if(addrList != null)
			{
			 addr = (String)addrList.get(0);
			 mask = (String)addrList.get(1);
			}
			if(!addList.contains(ifIndexVal))
			{
			 // The rows below copy RESOURCEID from this NCMDevices row, so all of them share the
			 // interface's key.
			 Row resources = new Row("NCMDevices");
			 resources.set("DISPLAYTYPE","INTERFACE");
			 resources.set("CREATIONTIME",new Long(System.currentTimeMillis()));
			 
			 Row mresources = new Row("ManagedResource");
			 mresources.set("RESOURCEID",resources.get("RESOURCEID"));
			 mresources.set("OPERATIONALSTATUS",oper);
			 mresources.set("ADMINISTRATIVESTATUS", admin);
			 
			 Row necomp = new Row("NEComponent");
			 necomp.set("RESOURCEID",resources.get("RESOURCEID"));
			 // NETWORKELEMENTID is taken from the first NEComponent row already in the DataObject,
			 // tying the new interface to that element.
			 necomp.set("NETWORKELEMENTID",dao.getFirstValue("NEComponent", "NETWORKELEMENTID"));
			 
			 Row msh = new Row("ManagedStateHolder");
			 msh.set("RESOURCEID",resources.get("RESOURCEID"));
			 
			 Row ash = new Row("AlarmStateHolder");
			 ash.set("RESOURCEID",resources.get("RESOURCEID"));
			 ash.set("ALARMSTATUS",new Integer(1000));
			 
			 Row neifRow = new Row("NEInterface");
			 neifRow.set("RESOURCEID",resources.get("RESOURCEID"));
			 neifRow.set("INTERFACENAME",intfDescr);
			 
			 Row ipifRow = new Row("IPInterface");
			 ipifRow.set("RESOURCEID",resources.get("RESOURCEID"));
			 // The address and mask read for the interface are stored as address rows that the
			 // interface and its IPInterface row point to.
			 if(addrList != null)
			 {
			     DataObject addrDO = ModelingUtil.getAddress(addr,null);
			     dao.merge(addrDO);
			     neifRow.set("NEINTERFACEADDRESSID",addrDO.getFirstValue("Address","ADDRESSID"));
			     DataObject maskDO = ModelingUtil.getAddress(mask,null);
			     dao.merge(maskDO);
			     ipifRow.set("SUBNETMASKID",maskDO.getFirstValue("Address","ADDRESSID"));
			 }
			 
			 Row neifdetailsRow = new Row("NEInterfaceDetails");
			    neifdetailsRow.set("RESOURCEID", resources.get("RESOURCEID"));
			    neifdetailsRow.set("INTERFACEINDEX", new Integer(ifIndexVal.intValue()));
			    neifdetailsRow.set("INTERFACEDESCRIPTOR", intfDescr);
			    neifdetailsRow.set("INTERFACESPEED", intfSpeed);
			    neifdetailsRow.set("INTERFACETYPE", intfType);
			    
			    // Rediscovery updates the same rows, in the same order, that first discovery adds.
			    if(rediscovery)
			    {
			        dao.updateRow(resources);
			        dao.updateRow(mresources);
			        dao.updateRow(necomp);
			        dao.updateRow(msh);
			        dao.updateRow(ash);
			        dao.updateRow(neifRow);
			        dao.updateRow(ipifRow);
			        dao.updateRow(neifdetailsRow);
			    }
			    else
			    {
			 
			    dao.addRow(resources);
			    dao.addRow(mresources);
			    dao.addRow(necomp);
			    dao.addRow(msh);  
			    dao.addRow(ash);
			    dao.addRow(neifRow);
			    dao.addRow(ipifRow);
			    dao.addRow(neifdetailsRow);  
			    }
			}	 
	 }
	   
	}
		        
	catch (Exception e)
	{
	    throw new TaskExecutionException(e);
	}
	finally
	{
	    closeConnection(ixn, conn);
	}
	}	

}
