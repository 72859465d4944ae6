/*
 * Discovers network topology for a workflow engine. As a task, it runs identification and
 * definition for one network element under the NetworkTopology personality and prepares that
 * element's forwarding-database rows. As a LinkDiscovery, it derives links across all elements.
 * Layer 2 links come from SQL over NetFDBTable: end points from ports with a single learned MAC,
 * then switch-to-switch links from ports that learned another switch's bridge MAC, both written to
 * Layer2Connection. Layer 3 links chain NEConnection rows hop by hop from traceroute, and device
 * analysis stores HTTP and NetBIOS banners, then groups addresses whose banners match.
 */
package com.adventnet.nms.topo.discovery.wf.nettopo.task;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstructionException;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.nms.discovery.PersistenceUtil;
import com.adventnet.nms.topo.TopoException;
import com.adventnet.nms.topo.discovery.LinkDiscovery;
import com.adventnet.nms.topo.discovery.util.DiscoveryUtil;
import com.adventnet.nms.topo.discovery.wf.common.task.DataRetrievalTask;
import com.adventnet.nms.topo.discovery.wf.common.task.DefinitionTask;
import com.adventnet.nms.topo.discovery.wf.common.task.IdentificationTask;
import com.adventnet.nms.topo.discovery.wf.ne.model.DataRetrievalResponseRecord;
import com.adventnet.nms.topo.discovery.wf.ne.model.NetworkElementDiscoveryContext;
import com.adventnet.nms.topo.discovery.wf.network.task.NetworkDiscoveryStartTask;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.protocol.connector.cci.ProtocolResponseRecord;
import com.adventnet.protocol.connector.cci.ProtocolTableRecord;
import com.adventnet.protocol.ip.IPException;
import com.adventnet.protocol.ip.internal.IpUtil;
import com.adventnet.workengine.message.ObjectStore;
import com.adventnet.workengine.task.Task;
import com.adventnet.workengine.task.TaskExecutionException;
import com.adventnet.workengine.task.internal.TaskContext;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.channels.SocketChannel;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.resource.ResourceException;

/**
 * Implements both the workflow Task contract and LinkDiscovery; it has no instance fields, so the
 * same object can run executeTask and the link-discovery entry points independently, with every
 * SQL helper opening and closing its own connection.
 */
public class NetworkTopologyStartTask implements Task, LinkDiscovery {

    private static Logger logger = Logger.getLogger(NetworkTopologyStartTask.class.getName());
    private static int counter = 0;

    /**
     * Entry point called by the work engine: fetches the element's discovery context stored under
     * the key "NetworkElementDiscoveryContext" and hands it to discoverPortInfo; a TopoException
     * is wrapped in TaskExecutionException, while runtime failures such as a failed cast propagate
     * unwrapped.
     */
    public void executeTask(TaskContext ctxt) throws TaskExecutionException {
        Object[] param = {ctxt, ctxt.getTaskConstants()};
        logger.entering("NetworkTopologyStartTask", "executeTask", param);

        ObjectStore store = null;
        NetworkElementDiscoveryContext neCtxt = null;
        try {
            store = ctxt.getObjectStore();
            neCtxt = (NetworkElementDiscoveryContext) (store.getObject("NetworkElementDiscoveryContext"));
            discoverPortInfo(store, neCtxt);
        } catch (TopoException e) {
            throw new TaskExecutionException(e);
        } finally {
            logger.exiting("NetworkTopologyStartTask", "executeTask", store);
        }
    }

    /**
     * Configuration lookup, identification, definition and FDB post-processing run in that order,
     * and each step returns early without error when it yields nothing: no identifier, no stored
     * configuration, failed identification, or an empty definition result. Only a
     * DataAccessException is turned into a TopoException.
     */
    private void discoverPortInfo(ObjectStore store, NetworkElementDiscoveryContext neCtxt) throws TopoException {
        logger.entering("NetworkTopologyStartTask", "discoverPortInfo", new Object[]{store, neCtxt});

        try {
            String netTopoId = null;

            // Get the NetworkTopology generic configuration.
            Row netConf = DiscoveryUtil.getNetworkConfiguration(neCtxt.getNEContext());
            // The network-wide configuration takes precedence; the element-specific one is
            // consulted only when the network row is missing or holds a null NETTOPOIDENTIFIER.
            if (netConf != null) {
                netTopoId = (String) netConf.get("NETTOPOIDENTIFIER");
            }
            // Get the NetworkTopology ne specific configuration.
            if (netTopoId == null) {
                netConf = DiscoveryUtil.getNetworkElementConfiguration(neCtxt.getNEContext());
                if (netConf != null) {
                    netTopoId = (String) netConf.get("NETTOPOIDENTIFIER");
                }
            }
            if (netTopoId == null) {
                logger.log(Level.FINEST, "NetworkTopology not Configured");
                return;
            }

            // A row carrying only the key column acts as the primary-key template for the lookup
            // that follows.
            Row netTopoPk = new Row("NetTopoConfiguration");
            netTopoPk.set("NETTOPOIDENTIFIER", netTopoId);
            DataObject netTopoDO = DiscoveryUtil.getPersistence().get("NetTopoConfiguration", netTopoPk);
            if (netTopoDO.isEmpty()) {
                logger.log(Level.FINEST, "NetworkTopology Configuration is not defined hence returning");
                return;
            }
            Object neId = neCtxt.getNEContext().get("NETWORKELEMENTID");

            // The first configuration row is the one handed to both the identification and
            // definition tasks below.
            Row currConf = netTopoDO.getFirstRow("NetTopoConfiguration");

            // The personality is set before the context is stored again, so the identification and
            // definition tasks, which read the context from the store, run under NetworkTopology.
            neCtxt.setCurrentPersonality("NetworkTopology");
            store.addObject("NetworkElementDiscoveryContext", neCtxt);
            //executes the identification task for a particular device.
            if (!IdentificationTask.executeTask(store, currConf)) {
                //returns false if identification task fails.
                logger.log(Level.FINEST, "Identification Failed {0}", neCtxt.getRemoteHost());
                return;
            }
            // Read after identification and before definition; the map later supplies
            // BRIDGEADDRESS for the switch MAC, and a null map ends the method.
            HashMap tempMap = neCtxt.getCurrentDiscoveredProperties();

            //executes the Definition task for a particular device.
            DefinitionTask.executeTask(store, currConf, false);
            // The definition task leaves its result on the context, which is why the data object
            // is read from neCtxt rather than returned.
            DataObject idenDO = neCtxt.getDiscoveredDO();

            logger.log(Level.FINEST, "Properties collected is {0} {1}", new Object[]{tempMap, idenDO});
            if (idenDO == null || idenDO.isEmpty() || tempMap == null) {
                return;
            }

            //this portion deletes all the row in netfdb table except status = 3 i.e.learned devices
            Criteria ct = new Criteria(new Column("NetFDBTable", "STATUS"), new Long(3), 1);
            idenDO.deleteRows("NetFDBTable", ct);
            logger.log(Level.FINEST, "DataObject inside NetworkTopologyStart task variable after first delete idenDO is {0}", idenDO);
            //this portion deletes the fdb rows matching the port criterion
            ct = new Criteria(new Column("NetFDBTable", "PORT"), new Long(24), 5);
            idenDO.deleteRows("NetFDBTable", ct);

            Iterator tempIt1 = idenDO.getRows("NetFDBTable");

            logger.log(Level.FINEST, "DataObject inside NetworkTopologyStart task variable after second delete idenDO is {0}", idenDO);

            // Element id, switch address and switch MAC are written only when some NetFDBTable row
            // survives both deletes; SWITCHADDRESS and SWITCHMACADDRESS are the columns the Layer
            // 2 queries later group and join on.
            if (tempIt1.hasNext()) {
                idenDO.set("NetFDBTable", "NETWORKELEMENTID", neId);
                idenDO.set("NetFDBTable", "SWITCHADDRESS", neCtxt.getRemoteHost());
                idenDO.set("NetFDBTable", "SWITCHMACADDRESS", tempMap.get("BRIDGEADDRESS"));

            }
            logger.log(Level.FINEST, " :: discovered DO is {0} host {1}", new Object[]{idenDO, neCtxt.getRemoteHost()});
            // Unlike the FDB columns, the NetworkTopology row is stamped with the element id
            // whether or not any FDB row remained.
            idenDO.set("NetworkTopology", "NETWORKELEMENTID", neId);

        } catch (DataAccessException e) {
            throw new TopoException(e.getMessage(), e);
        } finally {
            logger.exiting("NetworkTopologyStartTask", "discoverPortInfo");
        }
    }

    /**
     * Adds a network element for the address; any exception is printed and swallowed, so both
     * callers repeat their lookup afterwards and a second failure there is what surfaces.
     */
    private void discoverDevice(String addr) {
        try {
            PersistenceUtil.addNetworkElement(addr);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts discovery of a single address as a new element: the context row is cloned with
     * NETWORKELEMENTID cleared, so the caller's row is left untouched and the started discovery
     * does not carry the old element id. Every failure, checked or runtime, is rethrown as
     * TopoException.
     */
    private void discoverNE(String address, String netmask, Row neCtxtRow, Row netAddr) throws TopoException {

        try {
            Row currentNeCtxtRow = (Row) neCtxtRow.clone();
            currentNeCtxtRow.set("NETWORKELEMENTID", null);
            Boolean isDhcp = new Boolean(false);

            // A configuration row matching both address and netmask overrides the DHCP flag
            // carried by netAddr; either source can yield null, which is passed on as is.
            Row ipv4AddrConf = getIPv4AddressConfiguration(address, netmask);
            if (ipv4AddrConf != null) {
                isDhcp = (Boolean) ipv4AddrConf.get("ISDHCP");
            } else {
                isDhcp = (Boolean) netAddr.get("ISDHCP");
            }
            NetworkDiscoveryStartTask nstart = new NetworkDiscoveryStartTask();
            nstart.startNetworkElementDiscovery(currentNeCtxtRow, address, netAddr,
                    10, true,
                    false,
                    isDhcp,
                    true);

        } catch (DataAccessException dae) {
            throw new TopoException(dae.getMessage(), dae);
        }catch (Exception dae) {
            throw new TopoException(dae.getMessage(), dae);
        }

    }

    /**
     * Searches an already loaded data object rather than the database; returns the IPADDRESS of
     * the first row with an equal MACADDRESS, or null when no row matches or the lookup throws
     * DataAccessException.
     */
    private String getIpAddress(String macAddress, DataObject macDO) {
        Criteria ct = new Criteria(new Column("MacIpMapping", "MACADDRESS"), macAddress, 0);
        Iterator tempIt;
        String retStr = null;
        try {
            tempIt = macDO.getRows("MacIpMapping", ct);
            if (tempIt.hasNext()) {
                Row tempRow = (Row) tempIt.next();
                retStr = (String) tempRow.get("IPADDRESS");
            }

        } catch (DataAccessException dae) {
            retStr = null;
        }
        return retStr;
    }

    /**
     * Returns the distinct switch addresses in NetFDBTable, or null rather than an empty list when
     * the table has no rows; discoverLayer2Links uses that null to stop early.
     */
    private List getSwitchList() throws SQLException {

        Connection conn = null;
        Statement stmt = null;
        ResultSet resSet = null;
        try {
            conn = RelationalAPI.getInstance().getConnection();
            stmt = conn.createStatement();
            resSet = stmt.executeQuery("select distinct(SWITCHADDRESS) from NetFDBTable");
            List retList = null;
            while (resSet.next()) {
                if (retList == null) {
                    retList = new ArrayList();
                }
                retList.add(resSet.getObject(1));
            }
            return retList;
        } finally {
            if (resSet != null) {
                resSet.close();
            }
            if (stmt != null) {
                stmt.close();
            }
            if (conn != null) {
                conn.close();
            }
        }

    }

    /**
     * Maps every switch address in NetFDBTable to its bridge MAC from one query over the whole
     * table; if one address appears with two different MACs, the later row overwrites the earlier
     * in the map.
     */
    private HashMap getSwitchMacMap(List switchList, String switchQuery) throws SQLException {
        Connection conn = null;
        Statement stmt = null;
        ResultSet resSet = null;
        try {
            conn = RelationalAPI.getInstance().getConnection();
            stmt = conn.createStatement();
            resSet = stmt.executeQuery("select distinct(SWITCHADDRESS), SWITCHMACADDRESS from NetFDBTable");
            HashMap retMap = new HashMap();
            while (resSet.next()) {
                retMap.put(resSet.getObject(1), resSet.getObject(2));
            }
            return retMap;
        } finally {
            if (resSet != null) {
                resSet.close();
            }
            if (stmt != null) {
                stmt.close();
            }
            if (conn != null) {
                conn.close();
            }
        }
    }

    /**
     * Returns the first IPADDRESS mapped to the MAC in MacIpMapping, or null when none exists; the
     * MAC is bound as text through String.valueOf, so a null argument is searched as the string
     * "null".
     */
    private Object getIpAddress(Object currentMac) throws SQLException {
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            conn = RelationalAPI.getInstance().getConnection();
            String query = "select IPADDRESS from MacIpMapping where MACADDRESS = ?";
            stmt = conn.prepareStatement(query);
            stmt.setString(1, String.valueOf(currentMac));
            rs = stmt.executeQuery();
            if (rs.next()) {
                return rs.getObject(1);
            }
            return null;
        } finally {
            if (rs != null) {
                rs.close();
            }
            if (stmt != null) {
                stmt.close();
            }
            if (conn != null) {
                conn.close();
            }
        }
    }

    /**
     * Records end points for one switch: learned entries (STATUS 3) are grouped by port and only
     * ports that learned exactly one MAC are kept, each becoming a Layer2Connection row to that
     * MAC. For example, port 5 with one learned MAC yields a row, while port 7 with three MACs is
     * skipped here and left to populateSwitchConnection. Rows are added in one call only when at
     * least one was built, and every failure is rethrown as SQLException carrying just the
     * message.
     */
    private void populateEndPoints(String switchaddress) throws TopoException, SQLException {
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            conn = RelationalAPI.getInstance().getConnection();
            // With HAVING count(PORT) = 1 each group holds a single row, so the non-aggregated
            // MACADDRESS column is that port's only learned MAC.
            String query = "select count(PORT), PORT, MACADDRESS from NetFDBTable where SWITCHADDRESS = ? AND STATUS = 3 GROUP BY PORT HAVING count(PORT) = 1";
            stmt = conn.prepareStatement(query);
            stmt.setString(1, switchaddress);
            rs = stmt.executeQuery();
            DataObject dao = DiscoveryUtil.getPersistence().constructDataObject();
            while (rs.next()) {
                Object currentPort = rs.getObject(2);
                Object currentMac = rs.getObject(3);
                // DESTINATIONADDRESS is null when MacIpMapping has no entry for the MAC; the row
                // is still written.
                Object ipaddr = getIpAddress(currentMac);
                Row r = new Row("Layer2Connection");
                r.set("SWITCHADDRESS", switchaddress);
                r.set("SWITCHPORT", currentPort);
                r.set("DESTINATIONADDRESS", ipaddr);
                r.set("DESTINATIONMAC", currentMac);
                dao.addRow(r);
                logger.log(Level.FINEST, "Connection between switch address {0} port {1} destinationip {2}", new Object[]{switchaddress, currentPort, ipaddr});
            }
            if (!dao.isEmpty()) {
                DiscoveryUtil.getPersistence().add(dao);
            }
        } catch (DataAccessException e) {
        	throw new SQLException(e.getMessage());
        } catch (Exception e) {
        	throw new SQLException(e.getMessage());
        } finally {
            if (rs != null) {
                rs.close();
            }
            if (stmt != null) {
                stmt.close();
            }
            if (conn != null) {
                conn.close();

            }
        }
    }

    /**
     * Handles ports of one switch that learned more than one MAC. For each such port, every
     * learned MAC that is itself some switch's bridge MAC, excluding this switch's own, goes to
     * evaluateConnection as a possible neighbour switch.
     */
    private void populateSwitchConnection(String switchaddress, String switchMacAddr, String switchMacQuery) throws TopoException, SQLException {
        logger.entering("NetworkTopologyStartTask", "populateSwitchConnection", new Object[]{switchaddress, switchMacAddr, switchMacQuery});
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ResultSet rs1 = null;
        Connection conn1 = null;
        PreparedStatement stmt1 = null;

        try {
            conn = RelationalAPI.getInstance().getConnection();
            String query = "select count(PORT), PORT from NetFDBTable where SWITCHADDRESS = ? AND STATUS = 3 GROUP BY PORT HAVING count(PORT) > 1";
            stmt = conn.prepareStatement(query);
            stmt.setString(1, switchaddress);
            // A second connection holds the inner statement, which is prepared once and rebound
            // for every port while the outer result set is still being read.
            conn1 = RelationalAPI.getInstance().getConnection();
            // switchMacQuery is spliced into the SQL text rather than bound, so it must be a
            // complete boolean expression; the caller passes a fixed subquery over
            // SWITCHMACADDRESS.
            String query1 = "select MACADDRESS from NetFDBTable where " + switchMacQuery + " AND STATUS = 3 AND PORT = ? AND MACADDRESS != ? AND SWITCHADDRESS = ?";
            stmt1 = conn1.prepareStatement(query1);
            rs = stmt.executeQuery();
            while (rs.next()) {
                Object currentPort = rs.getObject(2);
                // The port is bound as text through String.valueOf, whatever type the outer result
                // set returned.
                stmt1.setString(1, String.valueOf(currentPort));
                stmt1.setString(2, String.valueOf(switchMacAddr));
                stmt1.setString(3, switchaddress);
                rs1 = stmt1.executeQuery();
                while (rs1.next()) {
                    String tempMac = (String) (rs1.getObject(1));
                    evaluateConnection(switchaddress, switchMacAddr, tempMac, currentPort);
                }
            }
        } finally {
            if (rs1 != null) {
                rs1.close();
            }
            if (rs != null) {
                rs.close();
            }
            if (stmt1 != null) {
                stmt1.close();
            }
            if (stmt != null) {
                stmt.close();
            }
            if (conn1 != null) {
                conn1.close();
            }
            if (conn != null) {
                conn.close();
            }
        }
    }

    /**
     * Decides whether port sourcePort of switch sourceIP faces the switch whose bridge MAC is
     * destinationMac. The neighbour needs exactly one learned entry for the source's MAC, giving
     * its address and facing port. The link is written only if neither direction is recorded and
     * the ports share no learned MAC. Example: A learned B's MAC on port 3 and B learned A's only
     * on port 8; with no row for B towards A or for A port 3, and no MAC on both A:3 and B:8, A:3
     * to B:8 is added.
     */
    private void evaluateConnection(String sourceIP, String sourceMac, String destinationMac, Object sourcePort) throws TopoException, SQLException {
        logger.entering("NetworkTopologyStartTask", "evaluateConnection", new Object[]{sourceIP, sourceMac, destinationMac, sourcePort});
        // The first parameter is the neighbour's bridge MAC and the second the source's bridge
        // MAC, matching the SWITCHMACADDRESS and MACADDRESS conditions in that order.
        String currentQuery = "select count(SWITCHMACADDRESS), SWITCHMACADDRESS, SWITCHADDRESS, PORT from NetFDBTable where STATUS = 3 AND SWITCHMACADDRESS = ? AND MACADDRESS = ? GROUP BY SWITCHMACADDRESS HAVING count(SWITCHMACADDRESS) = 1";
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            conn = RelationalAPI.getInstance().getConnection();
            stmt = conn.prepareStatement(currentQuery);
            stmt.setString(1, destinationMac);
            stmt.setString(2, sourceMac);
            rs = stmt.executeQuery();
            if (rs.next()) {
                Object destinationIP = rs.getObject(3);
                Object destPort = rs.getObject(4);
                // verificationQuery looks for the reverse link, a row where the neighbour is the
                // switch and the source is the destination; verificationQuery1 looks for any row
                // already using the source port.
                String verificationQuery = "select * from Layer2Connection where SWITCHADDRESS = ? AND DESTINATIONADDRESS = ?";
                String verificationQuery1 = "select * from Layer2Connection where SWITCHADDRESS = ? AND SWITCHPORT = ?";

                PreparedStatement stmt2 = conn.prepareStatement(verificationQuery);
                PreparedStatement stmt3 = conn.prepareStatement(verificationQuery1);
                PreparedStatement stmt4 = null;
                logger.log(Level.FINEST, "verificationQuery is {0}", verificationQuery);
                stmt2.setString(1, String.valueOf(destinationIP));
                stmt2.setString(2, sourceIP);
                stmt3.setString(1, sourceIP);
                stmt3.setObject(2, sourcePort);
                ResultSet rs2 = stmt2.executeQuery();
                ResultSet rs3 = stmt3.executeQuery();
                ResultSet rs1 = null;
                try {
                    // Because of short-circuit evaluation, rs3 is not advanced when rs2 already
                    // has a row; either hit ends the method without writing.
                    if ((rs2.next())||(rs3.next())) {
                        logger.log(Level.FINEST, " connection already exist sourceIP :: {0} :: sourcePort :: {1} :: destinationMac :: {2} :: destPort :: {3}", new Object[]{sourceIP, sourcePort, destinationIP, destPort});
                        return;
                    }
                    // Pairs rows of the two facing ports that learned the same MAC; any such pair
                    // ends the method without writing a link.
                    String intersectionQuery = "select N1.MACADDRESS, N1.SWITCHMACADDRESS from NetFDBTable N1, NetFDBTable N2 where N1.SWITCHMACADDRESS = ? AND N1.PORT = ? AND N2.SWITCHMACADDRESS = ? AND N2.PORT = ? AND N1.MACADDRESS = N2.MACADDRESS";
                    stmt4 = conn.prepareStatement(intersectionQuery);
                    stmt4.setString(1, sourceMac);
                    stmt4.setObject(2, sourcePort);
                    stmt4.setString(3, destinationMac);
                    stmt4.setObject(4, destPort);
                    rs1 = stmt4.executeQuery();
                    if (rs1.next()) {
                        logger.log(Level.FINEST, " intersection mac is "+rs1.getString(1)+" ip is "+rs1.getString(2));
                        return;
                    }
                    rs1.close();
                    // Besides the end-point columns, the new row also carries DESTINATIONPORT,
                    // which rows from populateEndPoints leave unset.
                    DataObject dao = DiscoveryUtil.getPersistence().constructDataObject();
                    Row r = new Row("Layer2Connection");
                    r.set("SWITCHADDRESS", sourceIP);
                    r.set("SWITCHPORT", sourcePort);
                    r.set("DESTINATIONADDRESS", destinationIP);
                    r.set("DESTINATIONMAC", destinationMac);
                    r.set("DESTINATIONPORT", destPort);
                    dao.addRow(r);
                    logger.log(Level.FINEST, " Connection DO is {0}", dao);
                    // The row is persisted at once, so later evaluateConnection calls in the same
                    // pass see it in their verification queries.
                    DiscoveryUtil.getPersistence().add(dao);
                } finally {
                    if (rs3 != null) {
                        rs3.close();
                    }
                    if (rs2 != null) {
                        rs2.close();
                    }
                    if (rs1 != null) {
                        rs1.close();
                    }
                    if (stmt2 != null) {
                        stmt2.close();
                    }
                    if (stmt3 != null) {
                        stmt3.close();
                    }
                    if (stmt4 != null) {
                        stmt4.close();
                    }
                }
            }
        } catch (DataAccessException e) {
            throw new TopoException(e.getMessage(), e);
        } catch(Exception e) {
        	throw new TopoException(e.getMessage(), e);
        } finally {
            if (rs != null) {
                rs.close();
            }
            if (stmt != null) {
                stmt.close();
            }
            if (conn != null) {
                conn.close();
            }
        }
    }

    /* Algorithm for Layer 2 Discovery
     For each device we have an entry in the FDB table.
     discover the switch List
     create a map for switch ipaddress vs switchmac address
     create a query for all switchmac addresses
     For each device in the switchlist perform populateEndPoints(switchip)
     For each device in the switchlist perform populateSwitchConnection(switchip, switchmac, query)
     exit
     */
    @Override
    public void discoverLayer2Links() throws TopoException {
        // Every failure from the helpers arrives as SQLException and is logged and rethrown as
        // TopoException, so a failure for one switch stops the whole pass.
        try {
            logger.log(Level.FINEST, "Layer 2 Discovery starts");
            List switchList = getSwitchList();
            if (switchList == null) {
                logger.log(Level.FINEST, "No Switches discovered hence returning");
                return;
            }
            // Builds an IN list of quoted addresses; for switches s1 and s2 the loop yields
            // "IPADDRESS in ('s1','s2'," and the substring below drops the trailing comma before
            // the closing parenthesis. The list is non-null here, so it has at least one element
            // and the comma always exists.
            String switchQuery = "IPADDRESS in (";
            for (int i = 0; i < switchList.size(); i++) {
                switchQuery += "'" + switchList.get(i) + "',";
            }
            switchQuery = switchQuery.substring(0, switchQuery.length() - 1);
            switchQuery += ")";
            HashMap switchMacMap = getSwitchMacMap(switchList, switchQuery);
            logger.log(Level.FINEST, "Discover Linkss switchList {0} switchMacMap {1}", new Object[]{switchList, switchMacMap});

            // We first populate the end points
            for (int i = 0; i < switchList.size(); i++) {
                String currentSwitch = (String) switchList.get(i);

                populateEndPoints(currentSwitch);
            }
            // Restricts candidate MACs to those that appear as some switch's bridge MAC in
            // NetFDBTable.
            String switchMacQuery = "MACADDRESS in (select SWITCHMACADDRESS from NetFDBTable)";
            // The connection pass runs after every end point is stored; because evaluateConnection
            // skips ports and reverse pairs already in Layer2Connection, links written for earlier
            // switches in this loop suppress the mirrored link when the neighbour's turn comes.
            for (int i = 0; i < switchList.size(); i++) {
                String currentSwitch = (String) switchList.get(i);
                populateSwitchConnection(currentSwitch, (String) switchMacMap.get(currentSwitch), switchMacQuery);
            }
        } catch (SQLException e) {
            logger.logp(Level.WARNING, "NetworkTopologyStartTask", "discoverLinks", e.getMessage(), e);
            throw new TopoException(e.getMessage(), e);
        }
    }

    @Override
    public void discoverLayer3Links() throws TopoException {
        /* Algorithm for Layer 3 discovery.
         For each device get the ipaddress, networkelementid, netmask and the NEContext details,
         get this information from NEInterface joined with IPInterface, IPv4Address, NEComponent and NEContext.
         For each device execute traceroute and record the connections along the route.
         */

        try {
            // Selects one row per interface with its address and subnet mask plus the owning
            // element's NEContext fields; IPv4Address is joined twice under the aliases IPADDRESS
            // and NETMASK, which the select columns below refer to.
            Table ent = new Table("NEInterface");
            SelectQuery intfquery = new SelectQueryImpl(ent);
            intfquery.addJoin(new Join("NEInterface", "IPInterface", new String[]{"RESOURCEID"}, new String[]{"RESOURCEID"}, 2));
            intfquery.addJoin(new Join("NEInterface", "IPv4Address", new String[]{"NEINTERFACEADDRESSID"}, new String[]{"ADDRESSID"}, "NEInterface", "IPADDRESS", 2));
            intfquery.addJoin(new Join("IPInterface", "IPv4Address", new String[]{"SUBNETMASKID"}, new String[]{"ADDRESSID"}, "IPInterface", "NETMASK", 2));
            intfquery.addJoin(new Join("NEInterface", "NEComponent", new String[]{"RESOURCEID"}, new String[]{"RESOURCEID"}, 2));
            intfquery.addJoin(new Join("NEComponent", "NEContext", new String[]{"NETWORKELEMENTID"}, new String[]{"NETWORKELEMENTID"}, 2));

            Column selectAtt1 = new Column("IPADDRESS", "ADDRESS");
            Column selectAtt2 = new Column("NETMASK", "ADDRESS");
            Column selectAtt3 = new Column("NEContext", "NETWORKELEMENTID");
            Column selectAtt4 = new Column("NEContext", "NETWORKID");
            Column selectAtt5 = new Column("NEContext", "NECONFIGNAME");
            Column selectAtt6 = new Column("NEContext", "NETWORKCONFIGNAME");
            Column selectAtt7 = new Column("NEContext", "TYPENAME");
            Column selectAtt8 = new Column("NEContext", "TYPE");


            intfquery.addSelectColumn(selectAtt1);
            intfquery.addSelectColumn(selectAtt2);
            intfquery.addSelectColumn(selectAtt3);
            intfquery.addSelectColumn(selectAtt4);
            intfquery.addSelectColumn(selectAtt5);
            intfquery.addSelectColumn(selectAtt6);
            intfquery.addSelectColumn(selectAtt7);
            intfquery.addSelectColumn(selectAtt8);
            Connection connection = null;
            DataSet ds = null;
            try {
                RelationalAPI relApi = RelationalAPI.getInstance();
                connection = relApi.getConnection();
                System.out.println("Test Print=LAYER 3 sql==" + relApi.getSelectSQL(intfquery));
                ds = relApi.executeQuery(intfquery, connection);

                // DataSet values are read by 1-based position, matching the order of the
                // addSelectColumn calls above.
                while (ds.next()) {
                    String ipAddr = (String) ds.getValue(1);
                    String netmask = (String) ds.getValue(2);
                    logger.log(Level.FINEST, "IPADDRESS is {0} NETMASK is {1}", new Object[]{ipAddr, netmask});
                    Row neCtxtRow = new Row("NEContext");

                    neCtxtRow.set("NETWORKELEMENTID", ds.getValue(3));
                    neCtxtRow.set("NETWORKID", ds.getValue(4));
                    neCtxtRow.set("NECONFIGNAME", ds.getValue(5));
                    neCtxtRow.set("NETWORKCONFIGNAME", ds.getValue(6));
                    neCtxtRow.set("TYPENAME", ds.getValue(7));
                    neCtxtRow.set("TYPE", ds.getValue(8));
                    // Call discoverLayer3links for the above values.
                    try {
                        // A failure for one interface is logged and the loop continues with the
                        // next; only SQL or query-building failures abort the whole pass.
                        discoverLayer3Links(ipAddr, netmask, neCtxtRow);
                    } catch (TopoException e) {
                        logger.logp(Level.WARNING, "NetworkTopologyStartTask", "discoverLinks", e.getMessage(), e);
                    }
                }
            } finally {
                if (ds != null) {
                    ds.close();
                }
                if (connection != null) {
                    connection.close();
                }
            }
        } catch (SQLException e) {
            throw new TopoException(e.getMessage(), e);
        } catch (QueryConstructionException e) {
            throw new TopoException(e.getMessage(), e);
        }

    }

    /**
     * Local addresses are skipped. The chain starts at the local device's resource id, and each
     * traceroute hop becomes the destination of the previous node, so for hops h1 and h2 the links
     * considered are local to h1 and h1 to h2. New rows collect in connDO and are stored in one
     * new transaction at the end, so an exception partway leaves none of them stored.
     */
    private void discoverLayer3Links(String remoteHost, String netmask, Row neCtxtRow) throws TopoException {

        // Runs traceroute to the address and adds an NEConnection for every hop
        // not yet connected to the previous one.
        try {
            if (IpUtil.isLocalIP(remoteHost)) {
                logger.log(Level.INFO, "Not adding Connection for localIP {0}", remoteHost);
                return;
            }
            // Each entry of the parsed response is itself a list whose first element is read as
            // the hop's address.
            List retList = DiscoveryUtil.getIpAPI().getParsedResponse("traceroute", remoteHost);
            System.out.println("Test Print==traceroute parsedResponse list for " + remoteHost + "is" + retList);
            Long sourceID = null;
            Row neAddr = null;
	    // When the local device is not yet known, the first local address is added as an element
	    // and the id lookup is repeated; a second failure propagates.
	    try{
		sourceID = DiscoveryUtil.getLocalResourceID();
	    } catch (TopoException e){
		List tempList = DiscoveryUtil.getLocalDeviceAddress();
		discoverDevice((String)tempList.get(0));		
		sourceID = DiscoveryUtil.getLocalResourceID();

	    }
            logger.log(Level.FINEST, "traceroute output{0}localid {1}", new Object[]{retList, sourceID});
            DataObject connDO = DiscoveryUtil.getPersistence().constructDataObject();
            for (int i = 0; i < retList.size(); i++) {
                List tempList = (List) retList.get(i);
                Long destinationID = null;
                try {
                    // Every hop is resolved with the target interface's netmask; an unknown hop is
                    // added as an element and looked up once more, and a second failure
                    // propagates.
                    destinationID = DiscoveryUtil.getInterfaceID((String) tempList.get(0), netmask);
                } catch (TopoException e) {
                    discoverDevice((String) tempList.get(0));
                    destinationID = DiscoveryUtil.getInterfaceID((String) tempList.get(0), netmask);
                }
                Table ent = new Table("NEConnection");
                SelectQuery selectquery = new SelectQueryImpl(ent);
                Column selectAtt = new Column("NEConnection", "*");
                selectquery.addSelectColumn(selectAtt);
                Column at = new Column("NEConnection", "SOURCEID");
                Criteria ct = new Criteria(at, sourceID, 0);
                Column at1 = new Column("NEConnection", "DESTINATIONID");
                Criteria ct1 = new Criteria(at1, destinationID, 0);
                ct = ct.and(ct1);
                selectquery.setCriteria(ct);
                DataObject queryConnDO = DiscoveryUtil.getPersistence().get(selectquery);
                try {
                    // An existing link between the current pair is not added again, but the source
                    // still advances so the chain continues from this hop; a DataAccessException
                    // here is ignored and treated as no existing link.
                    Row queryConnRow = queryConnDO.getFirstRow("NEConnection");
                    if (queryConnRow != null) {
                        sourceID = destinationID;
                        continue;
                    }
                } catch (DataAccessException dae) {
                }


                // A new connection is made of three linked rows: a resource typed NEConnection, a
                // Link whose LINKID is the resource's RESOURCEID, and the NEConnection pointing at
                // that link with the current source and destination.
                Row resource = new Row("NCMDevices");

                resource.set("DISPLAYTYPE", "NEConnection");

                Row linkRow = new Row("Link");
                linkRow.set("LINKID", resource.get("RESOURCEID"));

                Row connRow = new Row("NEConnection");
                connRow.set("LINKID", linkRow.get("LINKID"));
                connRow.set("SOURCEID", sourceID);
                connRow.set("DESTINATIONID", destinationID);

                connDO.addRow(resource);
                connDO.addRow(linkRow);
                connDO.addRow(connRow);

                // The destination becomes the next source, producing the hop-by-hop chain.
                sourceID = destinationID;
            }

            DiscoveryUtil.getTopoAPI().addResourceInNewTransaction(connDO);
        } catch (IPException e) {
            throw new TopoException(e.getMessage(), e);
        } catch (DataAccessException e) {
            throw new TopoException(e.getMessage(), e);
        }

    }

    @Override
    public void analyzeDiscoveredDevices() throws TopoException {
        // Banners are gathered before analysis because both analysis passes read them back from
        // ServiceHeader.
        populateHTTPHeader();
        populateNetBIOSHeader();
        // For all the devices that provide http services, 
        // we make a query to get the header information.
        // We compare the header information with the header information for all the
        // devices.
        analyzeDiscoveredDevices("http");
        // "netbios" matches the PROTOCOL value populateNetBIOSHeader stores, not the service name
        // netbios-ssn used to find those devices.
        analyzeDiscoveredDevices("netbios");
    }

    /**
     * Groups addresses whose http banner equals a banner of the given protocol at another address.
     * For each group it then loads the members' device types and physical addresses, drops rows
     * repeating a MAC already seen, buckets the rest by display type and passes the buckets to
     * analyzeOtherPorts. SQLException becomes TopoException.
     */
    private void analyzeDiscoveredDevices(String protocol) throws TopoException {
        logger.log(Level.FINER, "analyzeDiscoveredDevices {0}", protocol);
        Connection conn = null;
        PreparedStatement stmt = null;
        PreparedStatement stmt1 = null;
        ResultSet resSet = null;
        ResultSet resSet1 = null;
        try {
            try {
                conn = RelationalAPI.getInstance().getConnection();
                // The first table is always filtered to 'http' and only the second to the given
                // protocol, so the "netbios" pass pairs http banners with netbios banners.
                stmt = conn.prepareStatement("select h1.IPADDRESS, h2.IPADDRESS from ServiceHeader h1, ServiceHeader h2 "
                        + "where h1.HEADER = h2.HEADER AND h1.PROTOCOL='http' AND h2.PROTOCOL = ? AND h1.IPADDRESS != h2.IPADDRESS");
                stmt.setString(1, protocol);
                resSet = stmt.executeQuery();
                // Create a hashmap, to avoid duplicate query execution
                HashMap retMap = new HashMap();
                String firstAddr;
                String secondAddr;
                // Merges pairs into groups keyed by one address. For rows (A,B), (B,A), (A,C): the
                // first creates A->[B]; for the second B has no entry but A does, so the pair is
                // swapped and B is already listed; the third appends C, giving A->[B,C]. When both
                // addresses of a pair are already keys, the second key's list is folded into the
                // first's and its key removed.
                while (resSet.next()) {
                    List retList = null;
                    firstAddr = (String) (resSet.getObject(1));
                    secondAddr = (String) (resSet.getObject(2));
                    retList = (List) retMap.get(firstAddr);
                    if (retList == null) {
                        retList = (List) retMap.get(secondAddr);
                        if (retList == null) {
                            retList = new ArrayList();
                        } else {
                            String temp = firstAddr;
                            firstAddr = secondAddr;
                            secondAddr = temp;
                        }
                    } else {
                        if (retMap.containsKey(secondAddr)) {
                            List tempList = (List) retMap.remove(secondAddr);
                            for (int i = 0; i < tempList.size(); i++) {
                                Object currObj = tempList.get(i);
                                if (!retList.contains(currObj)) {
                                    retList.add(currObj);
                                }
                            }
                        }
                    }
                    if (!retList.contains(secondAddr)) {
                        retList.add(secondAddr);
                    }
                    retMap.put(firstAddr, retList);
                }
                logger.log(Level.FINER, " retMap is {0}", retMap);
                Iterator keyIt = retMap.keySet().iterator();
                while (keyIt.hasNext()) {

                    HashMap macMap = new HashMap();
                    HashMap typeMap = new HashMap();
                    try {
                        String addr = (String) keyIt.next();
                        // The address set is the key plus each grouped address; the LEFT JOIN
                        // keeps interfaces with no NEInterfaceDetails row, giving a null physical
                        // address.
                        String query = "select NCMDevices.DISPLAYTYPE, IPv4Address.ADDRESS, NEInterfaceDetails.PHYSICALADDRESS from NCMDevices, NEComponent, "
                                + "NEInterface, IPv4Address LEFT JOIN NEInterfaceDetails ON NEInterface.RESOURCEID = NEInterfaceDetails.RESOURCEID where NEInterface.NEINTERFACEADDRESSID = IPv4Address.ADDRESSID "
                                + " AND NEInterface.RESOURCEID = NEComponent.RESOURCEID AND NEComponent.NETWORKELEMENTID = NCMDevices.RESOURCEID AND (IPv4Address.ADDRESS = ? ";
                        List tempList = (List) retMap.get(addr);
                        // One extra placeholder per grouped address, so a key with two grouped
                        // addresses gives three placeholders, bound at 1 for the key and at 2 and
                        // 3 for the list.
                        for (int i = 0; i < tempList.size(); i++) {
                            query += " OR IPv4Address.ADDRESS = ? ";
                        }
                        query += ")";
                        logger.log(Level.FINER, "Query framed is {0}", query);
                        stmt1 = conn.prepareStatement(query);
                        stmt1.setString(1, addr);
                        for (int i = 0; i < tempList.size(); i++) {
                            stmt1.setString(i + 2, String.valueOf(tempList.get(i)));
                        }
                        resSet1 = stmt1.executeQuery();

                        while (resSet1.next()) {
                            String devType = (String) resSet1.getObject(1);
                            // addr is reused for the address returned by the row, which may be any
                            // member of the group.
                            addr = (String) resSet1.getObject(2);
                            String macAddr = (String) resSet1.getObject(3);
                            // A non-blank MAC already recorded for an earlier row of this group
                            // causes the later address to be logged and left out of typeMap; rows
                            // with a null or blank MAC skip this check and are always bucketed.
                            if ((macAddr != null) && (!macAddr.trim().equals(""))) {
                                if (macMap.containsKey(macAddr)) {
                                    logger.log(Level.INFO, "Detected a simulated device :: {0} and {1}", new Object[]{addr, macMap.get(macAddr)});
                                    continue;
                                } else {
                                    macMap.put(macAddr, addr);

                                }
                            }
                            if (typeMap.containsKey(devType)) {
                                List neList = (List) typeMap.get(devType);
                                neList.add(addr);
                                typeMap.put(devType, neList);
                            } else {
                                List newList = new ArrayList();
                                newList.add(addr);
                                typeMap.put(devType, newList);
                            }
                        }
                        // Runs once per group, after typeMap holds every member found for it.
                        analyzeOtherPorts(typeMap, protocol);
                        logger.log(Level.FINER, "TypeMap {0}", typeMap);
                    } finally {
                        if (resSet1 != null) {
                            resSet1.close();
                        }
                        if (stmt1 != null) {
                            stmt1.close();
                        }
                    }
                }
            } finally {
                if (resSet != null) {
                    resSet.close();
                }
                if (stmt != null) {
                    stmt.close();
                }
                if (stmt1 != null) {
                    stmt1.close();
                }
                if (conn != null) {
                    conn.close();
                }
            }
        } catch (SQLException se) {
            throw new TopoException(se.getMessage(), se);
        }
    }

    /**
     * Returns the addresses from ipList, other than refIP, whose banner for the given protocol
     * equals refIP's http banner; one or no entries return an empty list without a query. Example:
     * refIP R with ipList [R, X, Y] gives "h1.IPADDRESS = ? AND ( h2.IPADDRESS = ? OR h2.IPADDRESS
     * = ? )", bound to protocol, R, X, Y in that order. An address can appear more than once if it
     * matches several rows.
     */
    private List analyzeDiscoveredDevices(Object refIP, String protocol, List ipList) throws SQLException {
        logger.entering("NetworkTopologyStartTask", "analyzeDiscoveredDevices", new Object[]{refIP, protocol, ipList});

        List similarIPs = new ArrayList();
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet resSet = null;
        try {

            if (ipList.size() <= 1) {
                logger.log(Level.FINER, "Port discovered for only one device hence returning");
                return similarIPs;
            }
            conn = RelationalAPI.getInstance().getConnection();
            List params = new ArrayList();
            String query = "select h1.IPADDRESS, h2.IPADDRESS from ServiceHeader h1, ServiceHeader h2 "
                    + "where h1.HEADER = h2.HEADER AND h1.PROTOCOL='http' AND h2.PROTOCOL = ? AND h1.IPADDRESS != h2.IPADDRESS";
            params.add(protocol);
            query += " AND h1.IPADDRESS = ?";
            params.add(String.valueOf(refIP));
            query += " AND (";
            boolean firstTime = true;
            // params collects values in the same order the placeholders are appended, so binding
            // by list index below lines them up.
            for (int j = 0; j < ipList.size(); j++) {
                Object currentIP = ipList.get(j);
                if (!(currentIP.equals(refIP))) {
                    if (firstTime) {
                        query += " h2.IPADDRESS = ? ";
                        firstTime = false;
                    } else {
                        query += " OR h2.IPADDRESS = ? ";
                    }
                    params.add(String.valueOf(currentIP));
                }
            }
            query += ")";
            stmt = conn.prepareStatement(query);
            for (int j = 0; j < params.size(); j++) {
                stmt.setString(j + 1, (String) params.get(j));
            }
            resSet = stmt.executeQuery();
            while (resSet.next()) {
                similarIPs.add(resSet.getObject(2));
            }
        } finally {
            if (resSet != null) {
                resSet.close();
            }
            if (stmt != null) {
                stmt.close();
            }
            if (conn != null) {
                conn.close();
            }
        }
        return similarIPs;
    }

    /**
     * For each display type, loads the services on that type's addresses and builds portMap from
     * service name to the addresses offering it, leaving out the service named like protocol. Each
     * address found in the netbios-ssn entry is then compared with the other addresses of that
     * entry through the three-argument analyzeDiscoveredDevices, and the result is logged per
     * address. A connection is opened and closed for each display type.
     */
    private void analyzeOtherPorts(HashMap typeMap, String protocol) throws SQLException {
        Iterator tempIt = typeMap.keySet().iterator();
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet resSet = null;
        while (tempIt.hasNext()) {
            try {
                conn = RelationalAPI.getInstance().getConnection();
                Object dispType = tempIt.next();
                List ipList = (List) typeMap.get(dispType);
                String query = "select NEService.SERVICENAME, NMS_InetService.PORT, IPv4Address.ADDRESS from NEService, NMS_InetService, NEComponent n1, NetworkElement, NEComponent n2, NEInterface, IPv4Address "
                        + "where NEService.RESOURCEID = NMS_InetService.RESOURCEID AND NMS_InetService.RESOURCEID = n1.RESOURCEID  AND n1.NETWORKELEMENTID = NetworkElement.RESOURCEID "
                        + "AND NetworkElement.RESOURCEID = n2.NETWORKELEMENTID AND n2.RESOURCEID = NEInterface.RESOURCEID AND NEInterface.NEINTERFACEADDRESSID = IPv4Address.ADDRESSID "
                        + "AND (IPv4Address.ADDRESS = ?";
                // The loop starts at 1 because the first placeholder is already in the text, so n
                // addresses give n placeholders, bound 1 to n below.
                for (int i = 1; i < ipList.size(); i++) {
                    query += " OR IPv4Address.ADDRESS = ? ";
                }
                query += ")";
                stmt = conn.prepareStatement(query);
                for (int i = 0; i < ipList.size(); i++) {
                    stmt.setString(i + 1, String.valueOf(ipList.get(i)));
                }
                resSet = stmt.executeQuery();
                HashMap portMap = new HashMap();
                Object port;
                Object servName;
                Object address;
                while (resSet.next()) {

                    port = resSet.getObject(2);
                    servName = resSet.getObject(1);
                    address = resSet.getObject(3);
                    // Only an exact name match is skipped: in the "http" pass the http service is
                    // left out, while in the "netbios" pass netbios-ssn does not equal "netbios"
                    // and stays in portMap.
                    if (servName.equals(protocol)) {
                        continue;
                    }
                    List tempList = (List) portMap.get(servName);
                    if (tempList == null) {
                        tempList = new ArrayList();
                    }
                    tempList.add(address);
                    portMap.put(servName, tempList);
                }
                logger.log(Level.FINER, "Port Map is {0}", portMap);
                HashMap ipMap = new HashMap();
                for (int i = 0; i < ipList.size(); i++) {
                    Object refIP = ipList.get(i);
                    List similarIPs = null;
                    Iterator innerTempIt = portMap.keySet().iterator();

                    while (innerTempIt.hasNext()) {
                        String tempprotocol = (String) innerTempIt.next();
                        List portIPList = (List) portMap.get(tempprotocol);
                        // Only the netbios-ssn service is compared, and only for addresses that
                        // offer it; other services in portMap are gathered and logged but not
                        // compared.
                        if ((portIPList.contains(refIP)) && (tempprotocol.equals("netbios-ssn"))) {
                            List similarIPsTemp = analyzeDiscoveredDevices(refIP, tempprotocol, portIPList);
                            if (similarIPs == null) {
                                similarIPs = similarIPsTemp;
                            } else {
                                similarIPs.addAll(similarIPsTemp);
                                for (int j = 0; j < portIPList.size(); j++) {
                                    Object currentIP = portIPList.get(j);
                                    if (!similarIPsTemp.contains(currentIP)) {
                                        if (similarIPs.contains(currentIP)) {
                                            similarIPs.remove(currentIP);
                                        }
                                    }
                                }
                            }

                        }
                    }
                    logger.log(Level.FINER, "Similar IPs are {0}", similarIPs);
                    if (similarIPs != null) {
                        ipMap.put(refIP, similarIPs);
                    }
                }
            } finally {
                if (conn != null) {
                    conn.close();
                }
                if (stmt != null) {
                    stmt.close();
                }
                if (resSet != null) {
                    resSet.close();
                }
            }
        }
    }

    /**
     * For every interface of an element offering http, fetches a banner with getHeader and keeps
     * the prefilled ServiceHeader row, tagged "http", when the banner is not blank. An IOException
     * for one address skips only that address; kept rows are stored together in one new
     * transaction.
     */
    private void populateHTTPHeader() throws TopoException {

        try {
            List discList = getDiscoveredDevices("http");
            logger.log(Level.INFO, "List of Devices that run http are {0}", discList);

            DataObject dao = DiscoveryUtil.getPersistence().constructDataObject();
            String addr = null;
            String neededstr = null;
            for (int i = 0; i < discList.size(); i++) {

                Row tempRow = (Row) discList.get(i);
                addr = (String) tempRow.get("IPADDRESS");
                try {
                    neededstr = getHeader(addr);
                } catch (IOException e) {
                    neededstr = null;
                }
                if ((neededstr != null) && (!neededstr.trim().equals(""))) {
                    tempRow.set("HEADER", neededstr);
                    tempRow.set("PROTOCOL", "http");
                    dao.addRow(tempRow);
                }

            }

            DiscoveryUtil.getTopoAPI().addDOInNewTransaction(dao);
        } catch (DataAccessException e) {
            throw new TopoException(e.getMessage(), e);
        } catch (SQLException e) {
            throw new TopoException(e.getMessage(), e);
        }
    }

    /**
     * Follows the same flow as populateHTTPHeader for elements offering netbios-ssn, with rows
     * tagged "netbios". Here a failure fetching one banner is not caught per address, so it aborts
     * the whole batch and surfaces as TopoException.
     */
    private void populateNetBIOSHeader() throws TopoException {

        try {
            List discList = getDiscoveredDevices("netbios-ssn");
            DataObject dao = DiscoveryUtil.getPersistence().constructDataObject();
            logger.log(Level.INFO, "List of Devices that run netbios-ssn are {0}", discList);
            String neededstr = null;

            for (int i = 0; i < discList.size(); i++) {
                Row tempRow = (Row) (discList.get(i));
                String addr = (String) (tempRow.get("IPADDRESS"));

                neededstr = getNetBIOSHeader(addr);
                if ((neededstr != null) && (!neededstr.trim().equals(""))) {
                    tempRow.set("HEADER", neededstr);
                    tempRow.set("PROTOCOL", "netbios");
                    logger.log(Level.FINER, "row added is {0}", tempRow);
                    dao.addRow(tempRow);
                }
            }


            DiscoveryUtil.getTopoAPI().addDOInNewTransaction(dao);
        } catch (DataAccessException e) {
            throw new TopoException(e.getMessage(), e);
        } catch (SQLException e) {
            throw new TopoException(e.getMessage(), e);
        } catch(Exception e) {
        throw new TopoException(e.getMessage(), e);
	}
    }

    /**
     * Retrieves a NetBIOS banner through the data-retrieval mapper, using a throwaway context and
     * store that carry only the remote host. Only the first response record is read. A protocol
     * record with a status other than 1, or without tabular data, reached before the banner is
     * found makes the method return null.
     */
    private String getNetBIOSHeader(String address) throws TopoException {

        String completebanner = null;
        try {
            NetworkElementDiscoveryContext neCtxt = new NetworkElementDiscoveryContext();
            neCtxt.setRemoteHost(address);
            ObjectStore store = new ObjectStore();
            store.addObject("NetworkElementDiscoveryContext", neCtxt);
            List connectionList = new ArrayList();
            connectionList.add("$osdiscovery");
            List operations = new ArrayList();
            operations.add("GET_NBH");
            List respList = DataRetrievalTask.getMapperResponse(store, neCtxt, "NetworkTopology",
                    connectionList, operations, null,
                    null, "PS", false);
            if ((respList != null) && (respList.size() != 0)) {
                logger.log(Level.FINER, "respList has data");
                DataRetrievalResponseRecord drr = (DataRetrievalResponseRecord) respList.get(0);
                if (drr != null) {
                    HashMap protocolMap = drr.getResponseMap();
                    Iterator retIt = protocolMap.keySet().iterator();
                    while (retIt.hasNext()) {
                        String recordID = (String) retIt.next();
                        ProtocolResponseRecord protRespRec = (ProtocolResponseRecord) protocolMap.get(recordID);
                        if (protRespRec.getStatus() != 1) {
                            logger.log(Level.FINEST, " ProtocolResponse Failed :: for host ::{0}", address);
                            return (null);
                        }
                        ProtocolTableRecord protocolTableRecord = protRespRec.getTabularData();
                        if (protocolTableRecord == null) {
                            logger.log(Level.FINEST, " ProtocolTableRecord is null :: for host ::{0}", address);
                            return (null);
                        }
                        while (protocolTableRecord.next()) {
                            String compban = (String) protocolTableRecord.getObject("completebanner");
                            String compban1 = (String) protocolTableRecord.getObjectByLabel("completebanner");
                            protocolTableRecord.getRow();
                            int columnCount = protocolTableRecord.getColumnCount();
                            // Each String cell overwrites completebanner with its trimmed value,
                            // and the method returns on reaching the column keyed completebanner.
                            // For columns [name:"srv", completebanner:" box "] it returns "box".
                            // If that column's value is not a String, the previous String is
                            // returned instead; with no such column, the last String seen in any
                            // row is returned.
                            for (int i = 0; i < columnCount; i++) {
                                String key = null;
                                try {
                                    // The column label is preferred; when reading it throws or
                                    // gives null, the column name is used.
                                    key = protocolTableRecord.getColumnLabel(i);
                                } catch (ResourceException e) {
                                }
                                if (key == null) {
                                    key = protocolTableRecord.getColumnName(i);
                                }
                                Object currentValue = protocolTableRecord.getObject(i);
                                if (currentValue instanceof String) {
                                    completebanner = ((String) currentValue).trim();
                                }
                                if (key.equals("completebanner")) {
                                    return (completebanner);
                                }
                            }

                        }
                    }
                }
            }
            return completebanner;
        } catch (ResourceException e) {
            throw new TopoException(e.getMessage(), e);
        }
    }

    /**
     * Returns prefilled ServiceHeader rows (PORT, IPADDRESS, INTERFACEID) for each interface
     * address of each element offering a service with the given name; an element with two
     * interface addresses yields two rows. The list is never null and is empty when nothing
     * matches.
     */
    private List getDiscoveredDevices(String serviceName) throws SQLException {
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet resSet = null;
        List retList = new ArrayList();
        try {
            String query = "select NMS_InetService.PORT, IPv4Address.ADDRESS, NEInterface.RESOURCEID from NEService, NMS_InetService, NEComponent n1, NetworkElement, NEComponent n2, NEInterface, IPv4Address "
                    + "where NEService.RESOURCEID = n1.RESOURCEID AND n1.NETWORKELEMENTID = NetworkElement.RESOURCEID AND NetworkElement.RESOURCEID = n2.NETWORKELEMENTID AND n2.RESOURCEID = NEInterface.RESOURCEID "
                    + "AND NEInterface.NEINTERFACEADDRESSID = IPv4Address.ADDRESSID AND NEService.RESOURCEID = NMS_InetService.RESOURCEID AND NEService.SERVICENAME = ?";
            conn = RelationalAPI.getInstance().getConnection();
            stmt = conn.prepareStatement(query);
            stmt.setString(1, serviceName);
            resSet = stmt.executeQuery();
            while (resSet.next()) {
                Row tempRow = new Row("ServiceHeader");
                tempRow.set("PORT", resSet.getObject(1));
                tempRow.set("IPADDRESS", resSet.getObject(2));
                tempRow.set("INTERFACEID", resSet.getObject(3));
                retList.add(tempRow);

            }
        } finally {
            if (resSet != null) {
                resSet.close();
            }
            if (stmt != null) {
                stmt.close();
            }
            if (conn != null) {
                conn.close();
            }
        }
        return retList;

    }

    /**
     * Reads the response to an OPTIONS request on port 80 of the host. Being static synchronized,
     * all banner fetches run one at a time across instances.
     */
    private static synchronized String getHeader(String host) throws IOException {
        logger.entering("NetworkDiscoveryStartTask", "getHeader", new Object[]{host});
        String neededstr = null;
        Socket testsocket = new Socket();
        SocketChannel sc = null;
        long startTime = System.currentTimeMillis();
        try {
            // A plain socket with a 2 millisecond connect timeout acts as a quick reachability
            // check; if it fails, the IOException ends the method before the channel is opened.
            testsocket.connect(new InetSocketAddress(InetAddress.getByName(host), 80), 2);
            sc = SocketChannel.open();
            // The channel connects in blocking mode and only then becomes non-blocking, so reads
            // return 0 instead of waiting when no data has arrived.
            sc.connect(new InetSocketAddress(InetAddress.getByName(host), 80));
            sc.configureBlocking(false);
            String msg = "OPTIONS / \r\n\r\n";
            // ISO-8859-1 maps each byte to exactly one char, so decoding never fails on arbitrary
            // bytes.
            Charset charset = Charset.forName("ISO-8859-1");
            CharsetDecoder decoder = charset.newDecoder();
            CharsetEncoder encoder = charset.newEncoder();
            ByteBuffer buffer = ByteBuffer.allocateDirect(1024);
            CharBuffer charBuffer = CharBuffer.allocate(1024);
            sc.write((encoder.encode(CharBuffer.wrap(msg))));
            // The loop spins until the server closes the connection (read returns -1) or 2000 ms
            // have passed since before the connect calls; each pass decodes what has arrived into
            // the reused char buffer.
            while (sc.read(buffer) != -1) {
                long timeout = (System.currentTimeMillis() - startTime);
                if (timeout >= 2000) {
                    break;
                }
                buffer.flip();
                decoder.decode(buffer, charBuffer, false);
                charBuffer.flip();
                buffer.clear();
                charBuffer.clear();
            }
            neededstr = charBuffer.toString();
            return neededstr;
        } finally {
            if (testsocket != null) {
                testsocket.close();
            }
            if (sc != null) {
                sc.close();
            }

        }
    }

    /**
     * Returns the first Ipv4AddressConfiguration row whose IPADDRESS and NETMASK both equal the
     * arguments, or null when the result contains no such table.
     */
    private Row getIPv4AddressConfiguration(String address, String netmask) throws TopoException, DataAccessException {
        Row addressRow = null;
        Criteria ct = new Criteria(new Column("Ipv4AddressConfiguration", "IPADDRESS"), address, 0);
        Criteria ct2 = ct.and(new Criteria(new Column("Ipv4AddressConfiguration", "NETMASK"), netmask, 0));

        DataObject addressDO = DiscoveryUtil.getPersistence().get("Ipv4AddressConfiguration", ct2);


        if (addressDO.containsTable("Ipv4AddressConfiguration")) {
            addressRow = addressDO.getFirstRow("Ipv4AddressConfiguration");
        }
        return addressRow;
    }

    /**
     * executeTask runs synchronously and keeps nothing running between calls, so there is nothing
     * to stop.
     */
    public void stopTask() throws TaskExecutionException {
    }
}
