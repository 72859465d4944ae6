/*
 * Runs IP discovery for one address configuration. executeTask loads the IPv4 address row and
 * takes the network path when a network configuration name is given, or the single-element path
 * otherwise. On each path it advances the Network record's DISCOVERYSTATE to a started value,
 * walks the candidate addresses, then writes the matching completed value. Every candidate goes
 * through checkAndAddIpAddress, which pings it and filters it, then hands a NEContext row to
 * startNetworkElementDiscovery to build and run a work-engine workflow. The instance fields
 * proceed and shallowDiscComp carry state between these calls, and the static isDhcp is
 * overwritten by several methods, so the order in which executeTask sets them before the address
 * walk matters.
 */
package com.adventnet.nms.topo.discovery.wf.network.task;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.nms.topo.TopoException;
import com.adventnet.nms.topo.discovery.util.DiscoveryUtil;
import com.adventnet.nms.topo.discovery.util.JobStatusUtil;
import com.adventnet.nms.topo.discovery.util.ModelingUtil;
import com.adventnet.nms.topo.discovery.wf.ne.model.NetworkElementDiscoveryContext;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.protocol.ip.IPException;
import com.adventnet.protocol.ip.internal.IpUtil;
import com.adventnet.workengine.WorkEngine;
import com.adventnet.workengine.WorkEngineException;
import com.adventnet.workengine.message.ObjectStore;
import com.adventnet.workengine.message.WorkFlowMessage;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class is used to execute the Network discovery Task.
 */
public class NetworkDiscoveryStartTask
{


    private static Logger logger = Logger.getLogger(NetworkDiscoveryStartTask.class.getName());
    private List triedIPList = new ArrayList();
    private Row netConf = null;
    /**
     * Holds the DISCOVERYSTATE the network had before a deep discovery (mode 11) overwrote it with
     * 3. checkAndAddIpAddress reads it, and a value of 2 (shallow completed) restricts deep
     * discovery to addresses that already map to a known element.
     */
    private Integer shallowDiscComp = null;
    /**
     * DHCP flag of the most recently read address configuration. It is written by executeTask,
     * modelNetwork and the element overload of getNetworkElements.
     */
    private static Boolean isDhcp = new Boolean(false);
    /**
     * When false, the element range walk stops before its next address, and
     * startNetworkElementDiscovery returns without launching a workflow. It starts as true.
     */
    private boolean proceed = true;

    /**
     * The range loop in the element overload of getNetworkElements reads this flag before every
     * address, and checkAndAddIpAddress passes it on to startNetworkElementDiscovery.
     */
    public void setProceed(boolean toProceed){
        this.proceed = toProceed;
    }

    /**
     * Integer.parseInt(mode) is not caught here, so a non-numeric mode propagates as
     * NumberFormatException. A non-null netConfName takes priority over neConfName, and when both
     * are null nothing is discovered. Each exit still runs the finally block, and each
     * DataAccessException is rethrown wrapped in a TopoException.
     */
    public void executeTask( String mode, Long addressID, String netConfName, String neConfName  ) throws TopoException
    {
        Object[] param = {mode, addressID, netConfName, neConfName};
        logger.entering("NetworkDiscoveryStartTask", "executeTask", param);
        logger.log(Level.INFO, "executeTask");
        try
        {
            Row netAddr = null;
            // Get the netAddress
            netAddr = DiscoveryUtil.getIPv4AddressConfiguration(addressID);
            if(netAddr == null)
            {
                logger.log(Level.FINEST, "The AddressConfiguration configured with DiscoveyTaskInput {0} is " +
                                         "not of type IPv4AddressConfiguration. ",  new Object[]{mode, addressID, netConfName } );
                return;
            }
            if( netConfName != null )
            {
                // Get the configuration.
                Row netPk = new Row( "NetworkConfiguration" );
                netPk.set( "NAME", netConfName );
                DataObject netConfDO = DiscoveryUtil.getConfigurationRecord( netPk );
                // This local row, not the field of the same name, is the configuration passed to
                // getNetworkElements.
                Row netConf = netConfDO.getFirstRow( "NetworkConfiguration" );
                // isDhcp is a static field, so this value is shared by every instance and every
                // concurrent task; the last writer wins. netAddr is not null here, since the check
                // above returns.
                isDhcp = (Boolean) netAddr.get("ISDHCP");
                // On the network path the address row is used as is to find its Network record;
                // the element path masks the address first.
                DataObject dao = DiscoveryUtil.getNetwork( netAddr );
                int parsedmode = Integer.parseInt(mode);
                // The started state is written only when a Network record exists for the address.
                if( dao.containsTable( "Network" ) )
                {
                    /*
                     * Update the Network State depending on Mode of Discovery.
                     */
                    if( parsedmode == 10 )
                    {
                        dao.set( "Network", "DISCOVERYSTATE", new Integer(1) );
                        logger.log(Level.INFO, "ShallowDiscovery started for Network {0}", new Object[]{netAddr});
                    }
                    else if(parsedmode == 11)
                    {
                        // The prior state is captured before it is replaced by 3, so that
                        // checkAndAddIpAddress can tell whether a shallow run had completed (state
                        // 2).
                        shallowDiscComp = (Integer) dao.getFirstValue("Network", "DISCOVERYSTATE");
                        dao.set( "Network", "DISCOVERYSTATE", new Integer(3) );
                        logger.log(Level.INFO, "DeepDiscovery started for Network {0}", new Object[]{netAddr});
                    }
                    else if(parsedmode == 12)
                    {
                        dao.set( "Network", "DISCOVERYSTATE", new Integer(5) );
                        logger.log(Level.INFO, "ReDiscovery started for Network {0}", new Object[]{netAddr});
                    }
                    // dao is replaced by the object returned from the update, so the completion
                    // update below works on the stored version.
                    dao = DiscoveryUtil.getTopoAPI().updateResourceInNewTransaction( dao );
                }

                // This resource id becomes NETWORKID in every NEContext row, and it selects
                // previously found interface addresses in getDiscoveredNEs.
                Long netID = (Long) dao.getFirstRow("Network").get("RESOURCEID");

                // Address configurations on this subnet are collected here, and their addresses
                // are excluded from the walk.
                List neList = getNEList(netAddr);
                // getNetworkElements may assign a new list to its own parameter, so this list
                // stays empty. Being non-null, it makes checkAndAddIpAddress ping each swept
                // address in its first filter.
                List bcList = new ArrayList();

                // The completion state below is written once this call returns, that is after
                // every candidate address has gone through checkAndAddIpAddress.
                getNetworkElements( parsedmode, netID, netConf, netAddr, bcList, neList );

                // The final else covers mode 12 and any other mode, so an unknown mode ends at
                // state 6 even though no start state was set for it.
                if( parsedmode == 10 )
                {
                    dao.set( "Network", "DISCOVERYSTATE", new Integer(2) );
                    logger.log(Level.INFO, "ShallowDiscovery completed for Network {0}", new Object[]{netAddr});
                }
                else if(parsedmode == 11)
                {
                    dao.set( "Network", "DISCOVERYSTATE", new Integer(4) );
                    logger.log(Level.INFO, "DeepDiscovery completed for Network {0}", new Object[]{netAddr});
                }
                else
                {
                    dao.set( "Network", "DISCOVERYSTATE", new Integer(6) );
                    logger.log(Level.INFO, "ReDiscovery completed for Network {0}", new Object[]{netAddr});
                }
                logger.log(Level.FINEST, "updating Network {0}", dao);
                DiscoveryUtil.getTopoAPI().updateResourceInNewTransaction( dao );
                Row addrConfRow = new Row("AddressConfiguration");
                addrConfRow.set("ADDRESSID", netAddr.get("ADDRESSID"));
                DiscoveryUtil.getPersistence().get("AddressConfiguration",addrConfRow);
            }
            else if( neConfName != null )
            {
                // Get the configuration.

                Row nePk = new Row( "NetworkElementConfiguration" );
                nePk.set( "NAME", neConfName );
                DataObject neConfDO = DiscoveryUtil.getConfigurationRecord( nePk );
                Row neConf = neConfDO.getFirstRow( "NetworkElementConfiguration" );
                // netAddr is not null here, since a non-IPv4 address configuration returns above.
                isDhcp = (Boolean) netAddr.get("ISDHCP");
                String netAddress = IpUtil.getNetAddr( (String) netAddr.get( "IPADDRESS" ), (String) netAddr.get( "NETMASK" ) );
                // A clone carries the masked address, so netAddr keeps the element's own address
                // for the walk and the workflow context.
                Row tempIpv4Addr = (Row) netAddr.clone();
                tempIpv4Addr.set( "IPADDRESS", netAddress );
                DataObject dao = DiscoveryUtil.getNetwork( tempIpv4Addr );
                int parsedmode = Integer.parseInt(mode);
                // True when the subnet itself appears as an address configuration. In that case
                // this path leaves the Network's DISCOVERYSTATE untouched and only discovers the
                // configured element addresses.
                boolean isNetworkConfigured = isNetworkConfigured( netAddr );
                if( dao.containsTable( "Network" ) && !isNetworkConfigured )
                {
                    /*
                     *  Start the state-machine for Network Discovery...  
                     */
                    if( parsedmode == 10 )
                    {
                        dao.set( "Network", "DISCOVERYSTATE", new Integer(1) );
                        logger.log(Level.INFO, "ShallowDiscovery started for NetworkElements {0}", new Object[]{netAddr});
                    }
                    else if(parsedmode == 11)
                    {
                        shallowDiscComp = (Integer) dao.getFirstValue("Network", "DISCOVERYSTATE");
                        dao.set( "Network", "DISCOVERYSTATE", new Integer(3) );
                        logger.log(Level.INFO, "DeepDiscovery started for NetworkElements {0}", new Object[]{netAddr});
                    }
                    else if(parsedmode == 12)
                    {
                        dao.set( "Network", "DISCOVERYSTATE", new Integer(5) );
                        logger.log(Level.INFO, "ReDiscovery started for NetworkElements {0}", new Object[]{netAddr});
                    }
                    dao = DiscoveryUtil.getTopoAPI().updateResourceInNewTransaction( dao );
                }
                Long netID = (Long) dao.getFirstRow("Network").get("RESOURCEID");

                // This overload walks only this element configuration's single address or its
                // inclusive range.
                getNetworkElements( parsedmode, netID, neConf, netAddr );
                // This mirrors the start guard, so the completion state is written only when this
                // path owns the network's state.
                if ( !isNetworkConfigured )
                {
                    /*
                     *  Mark the end of Network Discovery depending on Mode of Discovery.
                     */
                    if (parsedmode == 10) {
                        dao.set("Network", "DISCOVERYSTATE", new Integer(2));
                        logger.log(Level.INFO, "ShallowDiscovery completed for NetworkElements {0}", new Object[]{netAddr});
                    }
                    else if (parsedmode == 11) {
                        dao.set("Network", "DISCOVERYSTATE", new Integer(4));
                        logger.log(Level.INFO, "DeepDiscovery completed for NetworkElements {0}", new Object[]{netAddr});
                    }
                    else {
                        dao.set("Network", "DISCOVERYSTATE", new Integer(6));
                        logger.log(Level.INFO, "ReDiscovery completed for NetworkElements {0}", new Object[]{netAddr});

                    }
                    logger.log(Level.FINEST, "updating Network {0}", dao);
                    DiscoveryUtil.getTopoAPI().updateResourceInNewTransaction( dao );
                }
                Row addrConfRow = new Row("AddressConfiguration");
                addrConfRow.set("ADDRESSID", netAddr.get("ADDRESSID"));
                DiscoveryUtil.getPersistence().get("AddressConfiguration",addrConfRow);

            }

        }
        catch ( DataAccessException e )
        {
            // The failure is logged with its stack trace and rethrown wrapped, and the finally
            // block still runs.
            logger.logp(Level.WARNING, "NetworkDiscoveryStartTask", "executeTask", e.getMessage(), e);
            throw new TopoException(e.getMessage(), e);
        }
        finally
        {
            logger.exiting("NetworkDiscoveryStartTask", "executeTask");
            // This runs on every exit, including the early return for a non-IPv4 address and any
            // exception.
            DiscoveryUtil.remove(addressID);
        }

    }

    /**
     * For each address found on the network's interfaces, the resolved DNS name becomes the
     * element's NETWORKELEMENTNAME. When an update throws, the address, element id and name go to
     * modifyDuplicateNE. The outer catch swallows any other failure, which ends the loop with no
     * log.
     */
    private void updateDNS( Long netID )
    {
        try
        {
            HashMap discMap = getDiscoveredAddresses(netID);
            Iterator tempIt = discMap.keySet().iterator();
            String ipaddr,name;
            Long neId;
            DataObject dao;
            Row nePK;
            while (tempIt.hasNext()) {
                ipaddr = (String) tempIt.next();
                neId = (Long) discMap.get(ipaddr);
                name = IpUtil.getDNSName(ipaddr);
                // A resolved name equal to the address leaves the element unchanged.
                if (name.equals(ipaddr)) continue;
                nePK = new Row("NetworkElement");
                nePK.set("RESOURCEID", neId);
                dao = DiscoveryUtil.getPersistence().get(nePK.getTableName(), nePK);
                dao.set("NetworkElement", "NETWORKELEMENTNAME", name);
                try {
                    DiscoveryUtil.getTopoAPI().updateResourceInNewTransaction(dao);
                }
                catch(Exception e)
                {
                    modifyDuplicateNE(ipaddr,neId,name);
                }
            }
        }
        catch(Exception e)
        {}
    }
    
    /**
     * Looks up the element already carrying the given name. It repoints every NEComponent row of
     * the address to that element and copies the old element's NENetwork rows under the new id. It
     * then saves these changes in one transaction and deletes the old resource.
     */
    public void modifyDuplicateNE(String ipaddr, Long neId, String name)
   {
        
        logger.log(Level.INFO, "modifyDuplicateNE neId {0} name {1}", new Object[]{neId, name} );
        try
        {
            Thread.sleep(1000);
            Criteria ct = new Criteria(new Column("NetworkElement", "NETWORKELEMENTNAME"),name, 0);
            DataObject neDO = DiscoveryUtil.getPersistence().get("NetworkElement", ct);
            
            Row resPK = new Row("NCMDevices");
            resPK.set( "RESOURCEID", neId);
            
            DataObject oldNeDO = DiscoveryUtil.getTopoAPI().getResource(resPK);
            // If no element carries the name, getFirstRow gives null, and the resulting exception
            // is caught below with nothing changed.
            Long newNeId = (Long) neDO.getFirstRow("NetworkElement").get("RESOURCEID");
            Row newResPK = new Row("NCMDevices");
            newResPK.set( "RESOURCEID", newNeId);
            DataObject newNeDO = DiscoveryUtil.getTopoAPI().getResource(newResPK);
            
            
            DataObject neComp = DiscoveryUtil.getTopoAPI().getNEComponents(ipaddr);
            logger.log(Level.INFO, "modifyDuplicateNE oldNeDO {0} neComp {1}", new Object[]{oldNeDO, neComp} );

            Iterator tempIt = neComp.getRows("NEComponent");
            while(tempIt.hasNext())
            {
                Row tempRow = (Row) tempIt.next();
                // Each component of the address is moved to the surviving element in memory, and
                // is written by the single update further down.
                tempRow.set("NETWORKELEMENTID", newNeId);
                neComp.updateRow(tempRow);
            }
            
            tempIt = oldNeDO.getRows("NENetwork");
            while(tempIt.hasNext())
            {
                Row tempRow = (Row) tempIt.next();
                tempRow.set("RESOURCEID", newNeId);
                // Links the surviving element already has are skipped, so no duplicate NENetwork
                // row is added.
                if(newNeDO.findRow(tempRow) == null) 
                {
                    // New links are added to neComp, so that one update writes both the component
                    // moves and the links.
                    neComp.addRow(tempRow);
                }
            }
            DiscoveryUtil.getTopoAPI().updateResourceInNewTransaction(neComp);
            // The old resource is deleted only after the update succeeds; a failed update skips
            // the delete.
            DiscoveryUtil.getTopoAPI().deleteResource(resPK);
        }
        catch(Exception e)
        {
            // Any failure is printed to standard output and not rethrown, so callers cannot tell
            // whether the merge happened.
            System.out.println(" exception " +e);
            
        }

    }

    /**
     * Builds an unsaved IPNetwork DataObject from an address configuration. The address and mask
     * become address keys inside netDO, the network is named after the address, and the DHCP flag
     * is copied, which also overwrites the static isDhcp. The finally block logs netDO even when a
     * DataAccessException is being wrapped.
     */
    public static DataObject modelNetwork( Row ipaddrConf ) throws TopoException
    {
        Object[] param = {ipaddrConf};
        logger.entering("NetworkDiscoveryStartTask", "modelNetwork", param);
        DataObject netDO = ModelingUtil.getDefaultDataObject( "IPNetwork" );
        try
        {
            // Create the network.
            isDhcp = (Boolean) ipaddrConf.get("ISDHCP");
            Object ipaddrKey = ModelingUtil.getAddress( netDO, ipaddrConf.get( "IPADDRESS" ), ipaddrConf.get( "DOMAINNAME" ) );
            Object netmaskKey = ModelingUtil.getAddress( netDO, ipaddrConf.get( "NETMASK" ), ipaddrConf.get( "DOMAINNAME" ) );
            netDO.set( "NCMDevices", "DISPLAYTYPE", "IPNetwork" );
            netDO.set( "Network", "NETWORKNAME", ipaddrConf.get( "IPADDRESS" ) );
            netDO.set( "Network", "NETWORKADDRESSID", ipaddrKey );
            netDO.set( "IPNetwork", "SUBNETMASKID", netmaskKey );
            netDO.set( "IPNetwork", "DHCPENABLED", isDhcp);
            return netDO;
        }
        catch ( DataAccessException e )
        {
            throw new TopoException( e.getMessage(), e );
        }
        finally
        {
            logger.exiting("NetworkDiscoveryStartTask","modelNetwork",netDO);
        }
    }

    /**
     * Starts discovery for the addresses of the network, skipping the addresses
     * configured as network elements in neList. When DISCOVERBCRESPNES is set,
     * only the known or responding devices are used as bcList.
     */
    public void getNetworkElements( int parsedmode, Long netID, Row netConf, Row netAddr, List bcList, List neList ) throws TopoException, DataAccessException
    {
        logger.log( Level.INFO, "starting" );
        try
        {
            List notToDiscoverList = new ArrayList();
            // The network's DHCP flag is passed with every candidate, so each workflow's
            // DHCPENABLED property comes from the network's address row.
            Boolean netIsDhcp = (Boolean) netAddr.get("ISDHCP");
            if ( neList != null && neList.size() > 0 )
            {
                logger.log( Level.FINEST, "enumerating neList" );
                Iterator it = neList.iterator();
                while ( it.hasNext() )
                {
                    Object obj = it.next();
                    Row neConfig = ( Row ) obj;
                    // Add to do not discover list
                    String address = ( String ) neConfig.get( "IPADDRESS" );
                    String endAddress = ( String ) neConfig.get( "ENDIPADDRESS" );
                    if ( endAddress != null )
                    {
                        long rangecurrentIp = IpUtil.getAddrLong( address );
                        long endip = IpUtil.getAddrLong( endAddress );
                        while ( rangecurrentIp <= endip )
                        {

                            notToDiscoverList.add( IpUtil.convertAddr( rangecurrentIp ) );
                            rangecurrentIp++;
                        }
                    }
                    else
                    {
                        notToDiscoverList.add( address );
                    }
                }
            }

            // DISCOVERBCRESPNES must be non-null, since it is unboxed directly.
            if ( ( Boolean ) netConf.get( "DISCOVERBCRESPNES" ) )
            {
                // Interface addresses already found on this network are preferred, and a
                // live-device scan is used only when none exist. This assignment replaces the
                // parameter, not the caller's list.
                bcList = getDiscoveredNEs(  netID  );
                if( bcList == null )
                {
                    bcList = DiscoveryUtil.getIpAPI().getAliveDevices( ( String ) netAddr.get( "IPADDRESS" ), ( String ) netAddr.get( "NETMASK" ), ( Long ) netAddr.get("ADDRESSID") );
                }

            }
            if ( bcList != null && bcList.size() > 0 )
            {
                logger.log( Level.FINEST, "enumerating broadcast list}" );
                Iterator it = bcList.iterator();
                while ( it.hasNext() )
                {
                    String obj = ( String ) it.next();
                    logger.log( Level.FINEST, " currentIp in broadcast list is {0}:: ", new Object[]{obj} );
                    // Each entry comes from bcList, so the first reachability filter in
                    // checkAndAddIpAddress is passed, but the second ping still applies.
                    checkAndAddIpAddress( parsedmode, netID, netConf,netAddr, obj, bcList, null, netIsDhcp, notToDiscoverList, false);
                }
            }


            // In this mode only the list entries are tried, and the subnet sweep below is skipped.
            if ( ( Boolean ) netConf.get( "DISCOVERBCRESPNES" ) )
            {
                logger.log( Level.FINEST, "exceeding range as broadcast list is completed::" );
                return;
            }

            long lNet = IpUtil.getAddrLong(  ( String ) netAddr.get( "IPADDRESS" ) );
            long lNetMask = IpUtil.getAddrLong(( String ) netAddr.get( "NETMASK" ) );
            long currentIp = lNet + 1;
            while ( IpUtil.inNet( currentIp, lNet, lNetMask ) )
            {
                String ipaddr = IpUtil.convertAddr( currentIp );
                logger.log( Level.FINEST, " ipaddr is {0}", ipaddr );
                // The counter moves on before the check, so each iteration handles exactly the
                // address converted above.
                currentIp++;
                logger.log( Level.FINEST, "IP discovered using NetworkConfiguration " + ipaddr );
                // bcList here is the list from executeTask, which is empty, so the first filter in
                // checkAndAddIpAddress pings every swept address.
                checkAndAddIpAddress( parsedmode, netID, netConf, netAddr, ipaddr, bcList, null, netIsDhcp, notToDiscoverList, false );
            }
        }
        catch ( IPException ipe )
        {
            throw new TopoException( "IPException occured", ipe );
        }
        finally
        {
            logger.log( Level.INFO, "exiting" );
        }
    }


    /**
     * Discovers the address or inclusive address range of one element configuration. When DISCOVER
     * is false it returns before any job status is opened.
     */
    public void getNetworkElements( int parsedmode, Long netID, Row neConfig, Row netAddr ) throws TopoException, DataAccessException
    {

        logger.log( Level.INFO, "starting" );
        try
        {
            if ( !( ( Boolean ) neConfig.get( "DISCOVER" ) ).booleanValue() )
            {
                return;
            }
            String address = ( String ) netAddr.get( "IPADDRESS" );
            String endAddress = ( String ) netAddr.get( "ENDIPADDRESS" );
            // The DHCP flag goes to every candidate and also overwrites the static isDhcp.
            Boolean neIsDhcp = isDhcp = (Boolean) netAddr.get("ISDHCP");
            Long addressID = (Long) netAddr.get("ADDRESSID");
            // Job status is opened before the walk. allWorkflowStarted is reached only if no
            // exception escapes, and it is reached even after a stop.
            JobStatusUtil.addJobStatus(addressID);
            if ( endAddress != null )
            {
                long rangecurrentIp = IpUtil.getAddrLong( address );
                long endip = IpUtil.getAddrLong( endAddress );
                while ( rangecurrentIp <= endip )
                {
                    logger.log( Level.FINEST, "IP discovered using NetworkElementConfiguration " + IpUtil.convertAddr( rangecurrentIp ) );
                    // proceed is checked before each address, so a stop leaves the rest of the
                    // range untried.
                    if(!proceed) {
                        logger.log(Level.INFO, "Stopped discovery not proceeding for {0}", netAddr);
                        break;
                    }
                    // isRange true keeps skipped addresses from updating the job status one by
                    // one. bcList and the exclusion list are null, so neither filter applies.
                    checkAndAddIpAddress( parsedmode, netID, neConfig, netAddr, IpUtil.convertAddr( rangecurrentIp ), null, null, neIsDhcp, null, true );


                    rangecurrentIp++;
                }
            }
            else
            {
                // A single address passes isRange false, so a ping failure updates the job status
                // for it.
                checkAndAddIpAddress( parsedmode, netID, neConfig, netAddr, address, null, null, neIsDhcp, null, false );
            }
            JobStatusUtil.allWorkflowStarted(addressID);
        }
        finally
        {
            logger.log( Level.INFO, "exiting" );
        }
    }

    /**
     * Applies the filters in order: a reachability check against bcList, a ping, the exclusion
     * list, and a lookup of existing elements for modes 12 and 11. It then builds a NEContext row
     * and launches the element workflow. neConfigID is not read.
     */
    private void checkAndAddIpAddress( int parsedmode, Long netID, Row netConf, Row netAddr, String ipaddr, List bcList, Long neConfigID, Boolean isDHCP, List notToDiscoverList , boolean isRange ) throws TopoException, DataAccessException
    {
        try
        {

            Long addressID = (Long) netAddr.get("ADDRESSID");
            // With a bcList, an address outside it must answer a ping, or it is dropped without
            // any notification or job-status update.
            if ( bcList != null && !bcList.contains( ipaddr ) && !DiscoveryUtil.getIpAPI().evaluateResponse( "ping", ipaddr, addressID) )
            {
                logger.log( Level.INFO, "Device not reachable. Not scheduling discovery for {0}", ipaddr );
                return;
            }
            // Each remaining address is pinged. An unreachable one is published through
            // NetworkElementNotifier, and for single addresses the job status is updated.
            if( !DiscoveryUtil.getIpAPI().evaluateResponse("ping" ,ipaddr , addressID ) )
            {
                NetworkElementNotifier.publishMessage(ipaddr,3,addressID);
                if(!isRange) JobStatusUtil.updateJobStatus(addressID);
                return;
            }
            /*
             * Skip the Ip addresses configured as network elements.
             */
            if( notToDiscoverList != null && isInNotToDiscoverList( ipaddr , notToDiscoverList ) )
            {
                // Excluded addresses are dropped, and only single addresses update the job status.
                if(!isRange) JobStatusUtil.updateJobStatus(addressID);
                return;
            }
            Long neId = null;
            // In rediscovery an existing element id is looked up; null means the address is
            // treated as a new element.
            if( parsedmode == 12 ) {
                neId = alreadyDiscovered(ipaddr, netAddr);
            }
            // For deep discovery after a completed shallow run, only addresses mapping to an
            // existing element continue. Others return with no job-status update.
            if(shallowDiscComp != null && parsedmode == 11 && shallowDiscComp.intValue() == 2)
            {
                neId = alreadyDiscovered(ipaddr, netAddr);
                if(neId == null) return;
            }
            // Start the discovery of this Ip address.
            Row neCtxt = new Row("NEContext");
            neCtxt.set("NETWORKID", netID );
            // The configuration's NAME goes into the column matching its table, and
            // startNetworkElementDiscovery resolves the configuration back from these columns.
            if( netConf.getTableName().equals("NetworkConfiguration") )
            {
                neCtxt.set("NETWORKCONFIGNAME", netConf.get("NAME"));
            }
            else if( netConf.getTableName().equals("NetworkElementConfiguration") )
            {
                neCtxt.set("NECONFIGNAME", netConf.get("NAME"));
            }
            // A non-null id makes startNetworkElementDiscovery run the workflow as a rediscovery
            // of that element.
            neCtxt.set("NETWORKELEMENTID", neId );
            try {
                // The workflow is launched with sync false and newtrans true. Any launch failure
                // is swallowed, so one failed address does not stop the caller's loop.
                startNetworkElementDiscovery(neCtxt, ipaddr, netAddr , parsedmode, false, true,isDHCP, proceed);
            }
            catch(Exception e)
            {}
        }
        catch ( IPException e )
        {
            throw new TopoException( e.getMessage(), e );
        }
        catch(Exception ex)
        {
            // Every other exception is rethrown wrapped in a TopoException, including
            // TopoException and DataAccessException.
            throw new TopoException( ex.getMessage(), ex );
        }
    }

    /*
     *  Check this IP address in the not to discover list
     */
    private boolean isInNotToDiscoverList( String ipAddr, List notToDiscoverList ) throws TopoException
    {
        if ( notToDiscoverList != null && notToDiscoverList.size() > 0 )
        {
            int len = notToDiscoverList.size();
            for ( int i = 0; i < len; i++ )
            {
                if ( ipAddr.equals( notToDiscoverList.get( i ) ) )
                {
                    return true;
                }
            }
            return false;
        }
        else
        {
            return false;
        }
    }


    private List getNEList( Row ipv4AddrConf ) throws TopoException
    {
        Object[] param = {};
        logger.entering( "NetworkDiscoveryStartTask", "getNEList",param);
        List neList = new ArrayList();
        try
        {
            String netIPAddress = (String) ipv4AddrConf.get("IPADDRESS");
            String addressId[]={"ADDRESSID"};
            Table ent = new Table("AddressConfiguration");
            SelectQuery selectQuery = new SelectQueryImpl(ent);
            Column selectAtt = new Column("Ipv4AddressConfiguration","*");
            selectQuery.addSelectColumn(selectAtt);
            selectQuery.addJoin(new Join("AddressConfiguration", "Ipv4AddressConfiguration", addressId, addressId, 2));
            selectQuery.setCriteria(new Criteria(new Column("AddressConfiguration", "NETWORKNAME"), null, 0));
            DataObject neDO = DiscoveryUtil.getConfigurationRecord( selectQuery );
            Iterator neIt = neDO.getRows("Ipv4AddressConfiguration");

            while(neIt.hasNext())
            {
                Row ipv4AddRow = (Row) neIt.next();
                String address = (String) ipv4AddRow.get("IPADDRESS");
                String netmask = (String) ipv4AddRow.get("NETMASK");
                String netname = IpUtil.getNetAddr(address, netmask);
                if(netname.equals(netIPAddress))
                {
                    neList.add(ipv4AddRow);
                }
            }
        }
        catch ( DataAccessException e )
        {
            throw new TopoException( e.getMessage(), e );
        }
        finally
        {
            logger.exiting("NetworkDiscoveryStartTask", "getNEList", neList);
        }

        return neList;
    }


    /**
     * Masks the given address to its network address. It returns true when any
     * Ipv4AddressConfiguration row fetched under a NENAME criterion of null has exactly that
     * IPADDRESS, and false otherwise.
     */
    private boolean isNetworkConfigured( Row ipv4AddrConf ) throws TopoException
    {
        Object[] param = {};
        logger.entering( "NetworkDiscoveryStartTask", "isNetworkConfigured",param);
        try
        {
            String address = (String) ipv4AddrConf.get("IPADDRESS");
            String netmask = (String) ipv4AddrConf.get("NETMASK");
            String netname = IpUtil.getNetAddr(address, netmask);

            String addressId[]={"ADDRESSID"};
            Table ent = new Table("AddressConfiguration");
            SelectQuery selectQuery = new SelectQueryImpl(ent);
            Column selectAtt = new Column("Ipv4AddressConfiguration","*");
            selectQuery.addSelectColumn(selectAtt);
            selectQuery.addJoin(new Join("AddressConfiguration", "Ipv4AddressConfiguration", addressId, addressId, 2));
            selectQuery.setCriteria(new Criteria(new Column("AddressConfiguration", "NENAME"), null, 0));
            DataObject neDO = DiscoveryUtil.getConfigurationRecord( selectQuery );
            Iterator neIt = neDO.getRows("Ipv4AddressConfiguration");

            while (neIt.hasNext()) {
                Row ipv4AddRow = (Row) neIt.next();
                String ipaddress = (String) ipv4AddRow.get("IPADDRESS");
                if (netname.equals(ipaddress)) {
                    return true;
                }
            }
        }
        catch ( DataAccessException e )
        {
            throw new TopoException( e.getMessage(), e );
        }
        return false;
    }

    /**
     * Resolves the configuration named in the NEContext row: the network configuration first,
     * otherwise the element configuration. It builds a NetworkElementDiscoveryContext and its
     * properties, stores them in an ObjectStore and runs the workflow named by NEWORKFLOWNAME. If
     * neither configuration resolves, the null row fails and is rethrown wrapped in a
     * TopoException.
     */
    public static void startNetworkElementDiscovery( Row neCtxtRow, String ipaddr, Row netAddr, int mode, boolean sync, boolean newtrans, Boolean isDHCP, boolean proceed ) throws TopoException
    {
        // With proceed false nothing is logged as entered and no job count is incremented.
        if(!proceed)
        {
            logger.log(Level.INFO, "Stopped discovery not proceeding for {0}", netAddr);
            return;
        }
        Object[] param = {neCtxtRow, ipaddr, (new Boolean(sync))};
        logger.entering( "NetworkElementDiscovery", "startNetworkElementDiscovery",param );
        String tempAddr = ipaddr;
        String neWFName = null;
        Row netConf = null;
        try
        {
            netConf = DiscoveryUtil.getNetworkConfiguration( neCtxtRow );
            if( netConf == null )
            {
                netConf = DiscoveryUtil.getNetworkElementConfiguration( neCtxtRow );
            }

              // neWFName is always null at this point. Both branches read the same column, and a
              // table of any other name leaves it null.
              if( neWFName == null )
              {
                  if( netConf.getTableName().equals("NetworkConfiguration") )
                  {
                      neWFName	= DiscoveryUtil.getWorkFlowName( netConf, "NEWORKFLOWNAME" );
                  }
                  else if( netConf.getTableName().equals("NetworkElementConfiguration") )
                  {
                      neWFName = DiscoveryUtil.getWorkFlowName( netConf, "NEWORKFLOWNAME" );
                  }
              }
            WorkEngine we = DiscoveryUtil.getWorkEngine();
            WorkFlowMessage msg = new WorkFlowMessage();
            NetworkElementDiscoveryContext neCtxt = new NetworkElementDiscoveryContext();
            neCtxt.setRemoteHost(ipaddr);
            if(netAddr != null) neCtxt.setAddressRow( netAddr );
            logger.log(Level.FINEST, "NECONTEXT added is {0}", neCtxtRow);
            neCtxt.setNEContext(neCtxtRow);
            HashMap jcaMap = new HashMap();	
            jcaMap.put( "REMOTEHOST", ipaddr);
            // A DNS lookup is made for every launched address, before the workflow starts.
            jcaMap.put( "DNSNAME", IpUtil.getDNSName(ipaddr));
            jcaMap.put( "NETWORKID", neCtxtRow.get( "NETWORKID" ) );
            jcaMap.put( "DHCPENABLED", isDHCP);
            Integer discoveryState;
            // The target state follows the mode: 10 gives 2, 11 gives 4, anything else gives 6.
            // These are the completion values executeTask writes.
            if(mode == 10)
            {
                discoveryState = new Integer(2);
            }
            else if(mode == 11)
            {
                discoveryState = new Integer(4);
            }
            else
            {
                discoveryState = new Integer(6);
            }
            jcaMap.put( "DISCOVERYSTATE",discoveryState);

            neCtxt.setJCAProperties( jcaMap );
            // When an element id is present, the workflow is marked as a rediscovery and receives
            // that element's current stored resource.
            if( neCtxtRow.get( "NETWORKELEMENTID" ) != null )
            {
                neCtxt.setRediscovery(true);
                Row resPK = new Row("NCMDevices");
                resPK.set( "RESOURCEID", neCtxtRow.get( "NETWORKELEMENTID" ));
                DataObject discDao = DiscoveryUtil.getTopoAPI().getResource(resPK);
                neCtxt.setDiscoveredDO(discDao);
            }
            ObjectStore nestore = new ObjectStore();
            nestore.addObject( "NetworkElementDiscoveryContext", neCtxt );
            nestore.addObject( "NetworkDiscoveryMode", String.valueOf(mode) );
            if(netAddr != null)
            {
                Long addressID = (Long) netAddr.get("ADDRESSID");
                nestore.addObject("JOBID", addressID);
                // Each launched workflow increments the job's count once. A null netAddr launches
                // without a JOBID or count.
                JobStatusUtil.incrementWorkflowCount(addressID);
            }
            msg.setObjectStore( nestore );
            // The message is initialised for the workflow before the template variable is set on
            // it.
            we.initWorkFlowMessage( neWFName, msg );
            msg.setTemplateVariable( neWFName, "NetworkDiscoveryMode", (String) nestore.getObject( "NetworkDiscoveryMode" ) );


            if( sync )
            {
                WorkFlowMessage newMsg = null;
                try
                {
                    if( newtrans )
                    {
                        newMsg = we.executeWorkFlowInNewTransaction( msg );
                    }
                    else
                    {
                        newMsg = we.executeWorkFlow( msg );
                    }
                }
                catch ( Exception e )
                {
                    logger.logp(Level.WARNING, "NetworkElementDiscovery", "executeTask", e.getMessage(), e);
                    throw new TopoException(e.getMessage(), e);
                }
                finally
                {
                    // The notifier is told in every case, including after a failure, when newMsg
                    // is still null.
                    NetworkElementNotifier neNot = new NetworkElementNotifier( we );
                    neNot.notifyObserver(newMsg);
                }
            }
            else
            {
                // The engine receives a new NetworkElementNotifier together with the message.
                we.executeWorkFlowInNewTransaction( msg, ( new NetworkElementNotifier( we ) ) );
            }
        }
        catch ( WorkEngineException e )
        {
            logger.logp(Level.WARNING, "NetworkElementDiscovery", "executeTask", e.getMessage(), e);
            throw new TopoException( e.getMessage(), e );
        }
        catch ( Exception e )
        {
            logger.logp(Level.WARNING, "NetworkElementDiscovery", "executeTask", e.getMessage(), e);
            throw new TopoException( e.getMessage(), e );
        }
    }

    /**
     * Looks up an existing element, first by interface address and netmask, then by an element
     * whose NETWORKELEMENTNAME equals the address's DNS name. Every failure is swallowed, so null
     * means either not found or lookup failed.
     */
    private Long alreadyDiscovered( String ipaddr, Row neAddr )
    {
        // EXplore db to obtain if the NE is discovered with the given ip address

        Long neId = null;
        try
        {
            neId = getNEId( ipaddr, neAddr );
        }
        catch( TopoException e )
        {
            // No need handle
        }
        
        try
        {
            if( neId == null ) {
                String nename = IpUtil.getDNSName(ipaddr);
                SelectQuery ipquery = new SelectQueryImpl(new Table("NetworkElement"));
                ipquery.addSelectColumn(new Column("NetworkElement", "*"));
                Criteria ct = new Criteria(new Column("NetworkElement", "NETWORKELEMENTNAME"), nename, 0);
                ipquery.setCriteria(ct);
                DataObject retDO = DiscoveryUtil.getPersistence().get(ipquery);
                if( !retDO.isEmpty() ) {
                    neId = (Long) retDO.getFirstRow("NetworkElement").get("RESOURCEID");
                }
            }
        }
        catch ( Exception e )
        {
            // No need handle
        }        
        return neId;
    }

    /**
     * Joins NEComponent, NEInterface and IPInterface, then IPv4Address twice under the aliases IP1
     * (interface address) and IP2 (subnet mask). The criteria match the given address and the
     * address row's NETMASK. It returns the first matching component's NETWORKELEMENTID, or null.
     */
    private Long getNEId( String ipaddr, Row neAddr  ) throws TopoException
    {
        Long neId = null;
        try
        {
            // To obtain needs to write a sql query with joining tables
            // NEInterface, NEComponent, IPInterface, IPv4Address
            String base[] = {"RESOURCEID"};
            String intfaddress[] = { "NEINTERFACEADDRESSID"};
            String address[] = { "ADDRESSID"};
            String maskaddress[] = { "SUBNETMASKID"};

            SelectQuery ipquery = new SelectQueryImpl( new Table( "NEComponent" ) );
            ipquery.addSelectColumn( new Column( "NEComponent", "*" ) );
            ipquery.addJoin( new Join( "NEComponent", "NEInterface", base, base, 2 ) );
            ipquery.addJoin( new Join( "NEInterface", "IPInterface", base, base, 2 ) );
            // The aliases let IPv4Address be joined twice, once for the address and once for the
            // mask.
            ipquery.addJoin( new Join( "NEInterface", "IPv4Address", intfaddress, address, "NEInterface", "IP1", 2 ) );
            ipquery.addJoin( new Join( "IPInterface", "IPv4Address", maskaddress, address, "IPInterface", "IP2", 2 ) );

// Add Criteria for only with given ipv4address and subnetmask
            Criteria ct = new Criteria(new Column("IP1", "ADDRESS"), ipaddr, 0);
            ct = ct.and( new Criteria( new Column( "IP2", "ADDRESS" ), neAddr.get("NETMASK"), 0 ) );

            ipquery.setCriteria( ct );
            DataObject retDO = DiscoveryUtil.getPersistence().get( ipquery );
            logger.log(Level.FINEST,"DO returned is {0}",new Object[]{retDO});

            // With several matching components only the first is used.
            Row compRow = retDO.getFirstRow("NEComponent");
            if( compRow == null )
            {
                return neId;
            }
            neId = ( Long ) compRow.get( "NETWORKELEMENTID" );
            logger.log(Level.FINEST,"Network Element already discovered is {0}", neId);
        }
        catch ( DataAccessException dae )
        {
            throw new TopoException( dae.getMessage(), dae );
        }


        return neId;

    }

    /**
     * Returns the ADDRESS of each interface linked to the network through IPInterfaceNetwork. An
     * empty result gives null, never an empty list, and getNetworkElements relies on that null to
     * fall back to a live-device scan.
     */
    public static List getDiscoveredNEs( Long resourceID ) throws TopoException
    {
        try
        {
            //  Get the IPv4Address fom the NetworkIPInterface, and
            //  Get the IPv4Address fom the NEInterface.
            //  If Network is discovered, there is entry of RESOURCEID ,NETWORKID in NetworkIPInterface,
            //  For the same RESOUCE id ( NE ), it is used to get entry from NEInterface table.
            String ipintfjoin[] = { "RESOURCEID"};
            String neintfjoin[] = { "RESOURCEID"};
            String intfaddress[] = { "NEINTERFACEADDRESSID"};
            String address[] = { "ADDRESSID"};

            SelectQuery ipquery = new SelectQueryImpl(new Table("IPInterfaceNetwork"));
            ipquery.addSelectColumn(new Column("IPv4Address", "*"));
            ipquery.addJoin(new Join("IPInterfaceNetwork", "NEInterface", ipintfjoin, neintfjoin, 2 ));
            ipquery.addJoin(new Join("NEInterface", "IPv4Address", intfaddress, address, 2 ));

            Criteria ct = new Criteria(new Column("IPInterfaceNetwork", "NETWORKID"), resourceID, 0);

            ipquery.setCriteria(ct);
            DataObject retDO = DiscoveryUtil.getPersistence().get(ipquery);
            logger.log(Level.FINEST,"retDO is {0}",retDO);
            if( retDO.isEmpty() )
            {
                return null;
            }
            Iterator it = retDO.getRows( "IPv4Address" );
            List retList = new ArrayList();
            while( it.hasNext() )
            {
                Row tempRow = (Row) it.next();
                retList.add(tempRow.get("ADDRESS"));
            }
            return retList;
        }
        catch(DataAccessException e)
        {
            throw new TopoException(e.getMessage(),e);
        }
    }

    /**
     * Maps each interface address on the network to its element id, reading through RelationalAPI
     * with its own connection. Values are read by position in select order: 1 is ADDRESS and 2 is
     * NETWORKELEMENTID. A repeated address keeps the last id read.
     */
    private HashMap getDiscoveredAddresses( Long resourceID ) throws Exception
    {

       Connection dbConn = null;
       DataSet tempDataSet = null;
       try {
           HashMap retMap = new HashMap();
           SelectQuery ipquery = new SelectQueryImpl(new Table("IPInterfaceNetwork"));
           ipquery.addSelectColumn(new Column("IPv4Address", "ADDRESS"));
           ipquery.addSelectColumn(new Column("NEComponent", "NETWORKELEMENTID"));
           ipquery.addJoin(new Join("IPInterfaceNetwork", "NEInterface", new String[]{"RESOURCEID"}, new String[]{"RESOURCEID"}, 2 ));
           ipquery.addJoin(new Join("NEInterface", "IPv4Address", new String[]{"NEINTERFACEADDRESSID"}, new String[]{"ADDRESSID"}, 2 ));
           ipquery.addJoin(new Join("NEInterface", "NEComponent", new String[]{"RESOURCEID"}, new String[]{"RESOURCEID"}, 2 ));
           Criteria ct = new Criteria(new Column("IPInterfaceNetwork", "NETWORKID"), resourceID, 0);

           ipquery.setCriteria(ct);

           RelationalAPI relAPI = RelationalAPI.getInstance();
           dbConn = relAPI.getConnection();
           tempDataSet = relAPI.executeQuery(ipquery,dbConn);
           while(tempDataSet.next())
           {
               retMap.put(tempDataSet.getValue(1),tempDataSet.getValue(2));
           }
           return retMap;
       }
       catch(Exception e)
       {
           throw new TopoException(e.getMessage(),e);
       }
       finally{
           // The data set and the connection are closed on every exit, and a failure while closing
           // escapes the method unwrapped.
           if(tempDataSet != null) tempDataSet.close();
           if(dbConn != null) dbConn.close();
       }
    }
}
