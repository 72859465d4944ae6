/*
 * Stores hosts found by discovery in the persistence layer, keyed by IP address. addNetworkElement
 * first calls getDiscoveredDO, which matches an interface whose name equals the address. For a
 * known host it makes sure the host's /24 network exists and updates the stored element. For a new
 * host it may ask a HostAdditionListener for approval, then makes sure the network exists and adds
 * an element and its IP interface in one object. Every method uses the shared static Persistence
 * handle that the static initializer looks up once.
 */
package com.adventnet.nms.discovery;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.nms.topo.discovery.util.ModelingUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.protocol.ip.internal.IpUtil;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PersistenceUtil {

    /**
     * If the lookup below throws, the exception is only logged and this field stays null.
     */
    public static Persistence persistence = null;
    private static Logger log = Logger.getLogger(PersistenceUtil.class.getName());

    static {
        try {
            if (persistence == null) {
                persistence = (Persistence) BeanUtil.lookup("Persistence");
            }

        } catch (Exception ex) {
            log.log(Level.SEVERE,ex.getMessage(),ex);
        }
    }

    /**
     * A null colValue applies no criteria at all, so every row of the table comes back, not just
     * rows where the column is null.
     */
    public static DataObject getObjects(String tabName, String colName, Object colValue) throws Exception {
        Column col = new Column(tabName, colName);
        if (colValue != null) {
            Criteria crit = new Criteria(col, colValue, 0);
            return persistence.get(tabName, crit);
        } else {
            return persistence.get(tabName, (Criteria) null);
        }

    }

    public static Long checkAndAddNetwork(String ipaddr) throws Exception {
        String netOfipaddr = IpUtil.getNetAddr(ipaddr, "255.255.255.0");

        DataObject dobj = getObjects("Network", "NETWORKNAME", netOfipaddr);
        // A missing Network table in the result means no row matched the network name.
        if (!dobj.containsTable("Network")) {
            DataObject netDO = ModelingUtil.getDefaultDataObject("IPNetwork");
            // The address and mask are registered in netDO, and the keys returned are stored as
            // the network address and subnet mask references below.
            Object ipaddrKey = ModelingUtil.getAddress(netDO, netOfipaddr, null);
            Object netmaskKey = ModelingUtil.getAddress(netDO, "255.255.255.0", null);
            netDO.set("NCMDevices", "DISPLAYTYPE", "IPNetwork");
            netDO.set("Network", "NETWORKNAME", netOfipaddr);
            netDO.set("Network", "NETWORKADDRESSID", ipaddrKey);
            netDO.set("Network", "DISCOVERYSTATE", new Integer(3));

            netDO.set("IPNetwork", "SUBNETMASKID", netmaskKey);


            netDO.set("NCMDevices", "RESOURCENAME", netOfipaddr);
            netDO.set("NCMDevices", "CREATIONTIME", System.currentTimeMillis());

            dobj = persistence.add(netDO);
        }

        // RESOURCEID is read from whichever object is in hand: the fetched one, or the one
        // returned by add.
        return (Long) dobj.getFirstValue("Network", "RESOURCEID");
    }

    /**
     * No listener is passed here, so the veto branch never runs and the null boolObj is never
     * used.
     */
    public static DataObject addNetworkElement(String ipaddr) throws Exception
    {
        return addNetworkElement(ipaddr, null, null , null);
    }

    /**
     * Returns null only when the listener refuses a new host, after setting boolObj.value to
     * false, so a caller that passes a listener must also pass a non-null boolObj. Otherwise it
     * returns an object holding the NCMDevices, ManagedResource and NetworkElement rows.
     */
    public static DataObject addNetworkElement(String ipaddr, WrapperBoolean boolObj, HostAdditionListener hostAddListener, Long discoveryId) throws Exception {
        // The host name is resolved on every call, even for known hosts. getHostName falls back to
        // the textual IP when no name is found.
        String dnsname = InetAddress.getByName(ipaddr).getHostName();
        DataObject dobj = null;
        DataObject discoveredDO = getDiscoveredDO(ipaddr);
        // A known host is never passed to the listener. Its network is still ensured (the id is
        // discarded) and its display type is reset to "Unknown".
        if (discoveredDO != null) {
            checkAndAddNetwork(ipaddr);
            discoveredDO.set("NCMDevices", "DISPLAYTYPE", "Unknown");
            dobj = persistence.update(discoveredDO);
        } else {

            if(hostAddListener != null && ! hostAddListener.canAddHost(ipaddr, discoveryId) )
            {
                boolObj.value = false;
                return null;
            }

            Long netid = checkAndAddNetwork(ipaddr);
            DataObject netelementDO = ModelingUtil.getDefaultDataObject("NetworkElement");
            netelementDO.set("NCMDevices", "DISPLAYTYPE", "Unknown");
            // The row is taken before the merge so that its RESOURCEID can link the interface to
            // this element through NEComponent.NETWORKELEMENTID.
            Row neRow = netelementDO.getFirstRow("NetworkElement");
            Object ipaddrKey = ModelingUtil.getAddress(netelementDO, ipaddr, null);
            // The mask is registered in the object but its key is not used.
            ModelingUtil.getAddress(netelementDO, "255.255.255.0", null);
            netelementDO.set("NetworkElement", "NETWORKELEMENTNAME", dnsname);

            netelementDO.set("NCMDevices", "RESOURCENAME", dnsname);
            netelementDO.set("NCMDevices", "CREATIONTIME", System.currentTimeMillis());

            netelementDO.set("NENetwork", "NETWORKID", netid);

            DataObject ipintDo = ModelingUtil.getDefaultDataObject("IPInterface");
            // The interface name is the raw IP, which is exactly what getDiscoveredDO matches on
            // in later calls.
            ipintDo.set("NEInterface", "INTERFACENAME", ipaddr);
            ipintDo.set("IPInterface", "DNSNAME", dnsname);
            ipintDo.set("NCMDevices", "RESOURCENAME", "IF_" + ipaddr);
            ipintDo.set("NCMDevices", "CREATIONTIME", System.currentTimeMillis());

            // The merge puts the interface rows into the element object, so one add stores both.
            netelementDO.merge(ipintDo);

            netelementDO.set("NEComponent", "NETWORKELEMENTID", neRow.get("RESOURCEID"));
            netelementDO.set("NEInterface", "NEINTERFACEADDRESSID", ipaddrKey);
            netelementDO.set("IPInterfaceNetwork", "NETWORKID", netid);
            dobj = persistence.add(netelementDO);

            List tables = new ArrayList();
            tables.add("NCMDevices");
            tables.add("ManagedResource");
            tables.add("NetworkElement");
            // The row is read again from the added object, and the result is narrowed to the same
            // three tables that getDiscoveredDO returns.
            neRow = dobj.getFirstRow("NetworkElement");
            dobj = dobj.getDataObject(tables, neRow);
        }
        return dobj;
    }

    /**
     * Joins NetworkElement to NEComponent (RESOURCEID to NETWORKELEMENTID), then to NEInterface,
     * and also NetworkElement to NCMDevices to ManagedResource. The whole result is filtered on
     * the interface name being equal to ipaddr.
     */
    public static DataObject getDiscoveredDO(String ipaddr) throws Exception {
        Table baseTable = new Table("NetworkElement");
        SelectQuery query = new SelectQueryImpl(baseTable);
        Column col = new Column("NetworkElement", "*");
        query.addSelectColumn(col);
        col = new Column("NEComponent", "*");
        query.addSelectColumn(col);
        col = new Column("NEInterface", "*");
        query.addSelectColumn(col);
        col = new Column("NCMDevices", "*");
        query.addSelectColumn(col);
        col = new Column("ManagedResource", "*");
        query.addSelectColumn(col);


        String[] ridCol = {"RESOURCEID"};
        String[] neidCol = {"NETWORKELEMENTID"};
        Join join = new Join("NetworkElement", "NEComponent", ridCol, neidCol, 2);
        query.addJoin(join);
        join = new Join("NEComponent", "NEInterface", ridCol, ridCol, 2);
        query.addJoin(join);

        join = new Join("NetworkElement", "NCMDevices", ridCol, ridCol, 2);
        query.addJoin(join);

        join = new Join("NCMDevices", "ManagedResource", ridCol, ridCol, 2);
        query.addJoin(join);

        col = new Column("NEInterface", "INTERFACENAME");
        Criteria crit = new Criteria(col, ipaddr, 0);
        query.setCriteria(crit);
        DataObject dobj = persistence.get(query);
        // No NEInterface rows means the address is unknown, so null is returned. If several
        // elements match, only the first NetworkElement row is kept.
        if (dobj.containsTable("NEInterface")) {
            List tables = new ArrayList();
            tables.add("NCMDevices");
            tables.add("ManagedResource");
            tables.add("NetworkElement");
            Row neRow = dobj.getFirstRow("NetworkElement");
            return dobj.getDataObject(tables, neRow);

        } else {
            return null;
        }

    }
}
