/*
 * Keeps the network path settings and monitor counts in memory and reads path details from the
 * database. The single instance is built on the first getInstance call. It loads every
 * NetworkPathSettings row into a map, then counts managed paths in total and per source agent. The
 * check, increment and decrement methods let callers hold those counts to the limits in
 * NetworkPathConstants. Other methods look up one path's properties, a display name for an
 * address, and the list of poll jobs sent to an agent; settings are read through synchronized
 * methods on the shared map.
 */
package com.adventnet.me.opmanager.networkpath.server;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.management.transaction.ConnectionPool;
import com.adventnet.me.opmanager.networkpath.poll.NetworkPathDataStore;
import com.adventnet.me.opmanager.server.discovery.DiscoveryUtil;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.calvodex.opmanager.agent.AgentConstants;
import com.calvodex.opmanager.agent.logger.AgentLogger;
import com.me.opmanager.server.cache.DeviceCache;
import com.me.opmanager.server.cache.DeviceCacheHandler;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class NetworkPathDBUtils {
    private static NetworkPathDBUtils dbUtils = null;
    /**
     * Cache from PROPNAME to PROPVAL for NetworkPathSettings, filled by initNetworkPathSettings
     * and changed afterward only by updateNetworkPathSettings.
     */
    private HashMap<String, String> networkPathSettingsProps;
    /**
     * Set only by populateNetworkPathCount; if that query fails it counts from 0, as the per-agent
     * counts do.
     */
    public static AtomicInteger networkPathCount;
    private static ConcurrentHashMap<String, AtomicInteger> agentVsPathCount;

    /**
     * Synchronized so that two threads on first use don't both run the constructor's database
     * queries.
     */
    public static synchronized NetworkPathDBUtils getInstance() {
        if (NetworkPathDBUtils.dbUtils == null) {
            NetworkPathDBUtils.dbUtils = new NetworkPathDBUtils();
        }
        return NetworkPathDBUtils.dbUtils;
    }

    /**
     * Settings are loaded before the counts, though the count query does not read them.
     */
    private NetworkPathDBUtils() {
        this.networkPathSettingsProps = new HashMap<String, String>();
        this.initNetworkPathSettings();
        populateNetworkPathCount();
    }

    /**
     * Returns true once 10 paths are counted. A caller checks this before adding and calls
     * incrementNetworkPathCount afterward, as two separate calls.
     */
    public boolean checkIfTotalMonitorCountExceeds() {
        return NetworkPathDBUtils.networkPathCount.get() >= NetworkPathConstants.MAX_NP_MONITOR_COUNT;
    }

    public void incrementNetworkPathCount() {
        NetworkPathDBUtils.networkPathCount.getAndIncrement();
    }

    public void decrementNetworkPathCount() {
        NetworkPathDBUtils.networkPathCount.decrementAndGet();
    }

    /**
     * An agent with no entry, or the loopback address, always passes. Example: an agent with 3
     * paths has count 3, and 3 >= 3, so a fourth path is refused.
     */
    public static boolean checkIfAgentVsPathCountExceeds(final String agentName) {
        if (!"127.0.0.1".equals(agentName) && NetworkPathDBUtils.agentVsPathCount.get(agentName) != null) {
            final int existingCount = NetworkPathDBUtils.agentVsPathCount.get(agentName).get();
            return existingCount >= NetworkPathConstants.MAX_NP_PER_AGENT;
        }
        return false;
    }

    /**
     * A first increment stores 1 directly instead of incrementing.
     */
    public static void incrementAgentVsPathCount(final String agentName) {
        if (!"127.0.0.1".equals(agentName)) {
            if (NetworkPathDBUtils.agentVsPathCount.get(agentName) != null) {
                NetworkPathDBUtils.agentVsPathCount.get(agentName).getAndIncrement();
            }
            else {
                // When two first adds for one agent meet, the later one counts on the kept entry.
                final AtomicInteger existing = NetworkPathDBUtils.agentVsPathCount.putIfAbsent(agentName, new AtomicInteger(1));
                if (existing != null) {
                    existing.getAndIncrement();
                }
            }
        }
    }

    /**
     * Loopback is skipped here, as in the check and increment.
     */
    public static void decrementAgentVsPathCount(final String agentName) {
        if (!"127.0.0.1".equals(agentName)) {
            // getAndDecrement returns the old value, so the entry is removed only when it was
            // already 0 and is now -1; an agent with no entry is left without one.
            final AtomicInteger agentCount = NetworkPathDBUtils.agentVsPathCount.get(agentName);
            if (agentCount == null) {
                return;
            }
            final int count = agentCount.getAndDecrement();
            if (count == 0) {
                NetworkPathDBUtils.agentVsPathCount.remove(agentName);
            }
        }
    }

    /**
     * A fresh map and counter are set before the query, so on failure the counts start empty. Each
     * NetworkPathDetails row joined to a ManagedObject whose MANAGED column matches "true" adds
     * one to the total and one to its SOURCE agent.
     */
    private static void populateNetworkPathCount() {
        try {
            int npCount = 0;
            NetworkPathDBUtils.agentVsPathCount = new ConcurrentHashMap<String, AtomicInteger>();
            NetworkPathDBUtils.networkPathCount = new AtomicInteger(0);
            final SelectQueryImpl sqi = new SelectQueryImpl(new Table("NetworkPathDetails"));
            sqi.addSelectColumn(new Column("NetworkPathDetails", "*"));
            sqi.addSelectColumn(new Column("ManagedObject", "*"));
            sqi.addJoin(new Join("NetworkPathDetails", "ManagedObject", new String[] { "MONAME" }, new String[] { "NAME" }, 2));
            final Criteria crit = new Criteria(new Column("ManagedObject", "MANAGED"), "true", 0);
            sqi.setCriteria(crit);
            final DataObject doj = DataAccess.get(sqi);
            for (Iterator<Row> itr = doj.getRows("NetworkPathDetails"); itr.hasNext();) {
                final Row row = itr.next();
                final String source = row.get("SOURCE").toString();
                ++npCount;
                incrementAgentVsPathCount(source);
            }
            // The total is published as a new counter only after the loop. A failure mid-loop
            // leaves the total at 0, while the per-agent counts keep the rows already read.
            NetworkPathDBUtils.networkPathCount = new AtomicInteger(npCount);
        }
        catch (final Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the one-way NETWORKPATH_ADDED flag in the database and the cache, and on that first
     * change creates today's data table through NetworkPathDataStore. If the stored value is
     * already "true" but the cache lacks it, nothing is cached and each later call queries again.
     * Errors are printed and the flag stays unset.
     */
    public synchronized void updateNetworkPathSettings() {
        final boolean networkPathAdded = Boolean.parseBoolean(this.networkPathSettingsProps.get("NETWORKPATH_ADDED"));
        if (networkPathAdded) {
            return;
        }
        final SelectQuery sq = new SelectQueryImpl(new Table("NetworkPathSettings"));
        sq.addSelectColumn(new Column("NetworkPathSettings", "*"));
        final Criteria crit = new Criteria(new Column("NetworkPathSettings", "PROPNAME"), "NETWORKPATH_ADDED", 0);
        sq.setCriteria(crit);
        try {
            final DataObject dObj = DataAccess.get(sq);
            final Row row = dObj.getRow("NetworkPathSettings");
            if (!"true".equals((String)row.get("PROPVAL"))) {
                row.set("PROPVAL", "true");
                dObj.updateRow(row);
                DataAccess.update(dObj);
                this.networkPathSettingsProps.put("NETWORKPATH_ADDED", "true");
                NetworkPathDataStore.getInstance().createTodaysTableIfNotExist();
            }
        }
        catch (final Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Puts every row into the cache, and a later row replaces an earlier one with the same name.
     * On failure the cache keeps whatever it held, possibly nothing.
     */
    private void initNetworkPathSettings() {
        final SelectQuery sq = new SelectQueryImpl(new Table("NetworkPathSettings"));
        sq.addSelectColumn(new Column("NetworkPathSettings", "*"));
        try {
            final DataObject dObj = DataAccess.get(sq);
            for (Iterator itr = dObj.getRows("NetworkPathSettings"); itr.hasNext();) {
                final Row row = (Row)itr.next();
                this.networkPathSettingsProps.put((String)row.get("PROPNAME"), (String)row.get("PROPVAL"));
            }
        }
        catch (final Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * An empty cache triggers one reload attempt, so a load that failed at construction is retried
     * here. A missing key throws instead of returning null.
     */
    public synchronized String getNetworkPathSettings(final String propName) {
        if (this.networkPathSettingsProps.isEmpty()) {
            this.initNetworkPathSettings();
        }
        final String propVal = this.networkPathSettingsProps.get(propName);
        if (propVal == null) {
            throw new RuntimeException("NetworkPathSettings not found for prop name " + propName);
        }
        return propVal;
    }

    /**
     * Looks up one path by MOID, or by managed object name when moID is -1. Values come from the
     * first ManagedObject and NetworkPathDetails rows. A null column throws inside the try, so any
     * failure returns null, the same as no match.
     */
    public Properties getNetworkPathProps(final String moName, final long moID) {
        try {
            final SelectQueryImpl networkPathDetialQuery = new SelectQueryImpl(new Table("NetworkPathDetails"));
            networkPathDetialQuery.addSelectColumn(new Column("NetworkPathDetails", "*"));
            networkPathDetialQuery.addSelectColumn(new Column("ManagedObject", "*"));
            networkPathDetialQuery.addJoin(new Join("NetworkPathDetails", "ManagedObject", new Criteria(new Column("NetworkPathDetails", "MONAME"), new Column("ManagedObject", "NAME"), 0), 2));
            Criteria crit = null;
            if (moID != -1L) {
                crit = new Criteria(new Column("ManagedObject", "MOID"), Long.valueOf(moID), 0);
            }
            else {
                crit = new Criteria(new Column("ManagedObject", "NAME"), moName, 0);
            }
            networkPathDetialQuery.setCriteria(crit);
            final DataObject dataObj = DataAccess.get(networkPathDetialQuery);
            if (dataObj.isEmpty()) {
                return null;
            }
            final Properties returnProps = new Properties();
            returnProps.setProperty("STATUS", dataObj.getRow("ManagedObject").get("STATUS").toString());
            returnProps.setProperty("DISPLAYNAME", dataObj.getRow("ManagedObject").get("DISPLAYNAME").toString());
            returnProps.setProperty("MOID", dataObj.getRow("ManagedObject").get("MOID").toString());
            returnProps.setProperty("PATHNAME", dataObj.getRow("NetworkPathDetails").get("MONAME").toString());
            returnProps.setProperty("DESTINATION", dataObj.getRow("NetworkPathDetails").get("DESTINATION").toString());
            returnProps.setProperty("SOURCE", dataObj.getRow("NetworkPathDetails").get("SOURCE").toString());
            returnProps.setProperty("PORT", dataObj.getRow("NetworkPathDetails").get("PORT").toString());
            if (NmsUtil.getServerRole() == 2) {
                returnProps.setProperty("PROBEID", dataObj.getRow("ManagedObject").get("PROBEID").toString());
            }
            return returnProps;
        }
        catch (final Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public String getDisplayName(final String ip) {
        final DeviceCache deviceCache = DeviceCacheHandler.getInstance().getDevice(DiscoveryUtil.getMOName(ip));
        if (deviceCache != null) {
            return deviceCache.getDisplayName();
        }
        final DeviceCache deviceCacheFromMoName = DeviceCacheHandler.getInstance().getDevice(ip);
        if (deviceCacheFromMoName != null) {
            return deviceCacheFromMoName.getDisplayName();
        }
        return ip;
    }

    /**
     * Builds one map per active PolledData row of the paths whose SOURCE is this agent, holding
     * what the agent needs to poll. It always returns a list, which is empty when the query or a
     * setting lookup or parse fails.
     */
    public List getAllNetworkPath_Agent(final String agentSrcMoName) {
        final List npMonitorList = new LinkedList();
        ResultSet rs = null;
        PreparedStatement stmt = null;
        try {
            final String npQuery = "SELECT np.DESTINATION, np.PORT, mobj.NAME, pd.NAME, pd.OID, pd.PERIOD from NetworkPathDetails np join ManagedObject mobj on np.MONAME=mobj.NAME join PolledData pd on mobj.NAME=pd.PARENTOBJ where np.SOURCE=? and pd.ACTIVE=?";
            stmt = ConnectionPool.getInstance().getPreparedStatement(npQuery);
            stmt.setString(1, agentSrcMoName);
            stmt.setString(2, "true");
            rs = stmt.executeQuery();
            if (rs != null) {
                final String maxHopCount = this.getNetworkPathSettings("TRACETCP_MAXHOPS");
                final boolean reverseDnsLookUp = Boolean.parseBoolean(this.getNetworkPathSettings("REVERSE_DNS_LOOK_UP"));
                // The stored timeout is divided by 1000 and raised to at least 100: 300000 gives
                // 300, and 60000 gives 100.
                int processTimeOutSec = Integer.parseInt(this.getNetworkPathSettings("PROCESS_TIME_OUT")) / 1000;
                final int requestCount = Integer.parseInt(this.getNetworkPathSettings("TRACETCP_REQUEST_COUNT"));
                if (processTimeOutSec < 100) {
                    processTimeOutSec = 100;
                }
                // Both option strings carry the same hop limit. With 30 hops and reverse lookup
                // off, they are "-4 -h 30" and "-m 30 -n".
                final String npTRQUERY = "-4 -h " + maxHopCount;
                String npTTQUERY = "-m " + maxHopCount;
                if (!reverseDnsLookUp) {
                    npTTQUERY = npTTQUERY + " -n";
                }
                int npCount = 0;
                while (rs.next()) {
                    try {
                        // Only the first 3 good rows are sent. A row that throws is logged and not
                        // counted toward the limit.
                        if (npCount >= NetworkPathConstants.MAX_NP_PER_AGENT) {
                            break;
                        }
                        final Map npMap = new LinkedHashMap();
                        npMap.put("Name", "NTWKPATH_DC");
                        // Tab-separated PolledData name, path MO name and OID, in that order.
                        npMap.put("PDName", rs.getString(4) + "\t" + rs.getString(3) + "\t" + rs.getString(5));
                        npMap.put("Destination", rs.getString(1));
                        npMap.put("Port", rs.getInt(2));
                        // PERIOD divided by 60 with integer division: 300 gives 5, and 90 gives 1.
                        npMap.put("interval", rs.getInt(6) / 60);
                        npMap.put("NPTTQUERY", npTTQUERY);
                        npMap.put("NPTRQUERY", npTRQUERY);
                        npMap.put("PROCESS_TIME_OUT", processTimeOutSec);
                        npMap.put("NP_REQUEST_COUNT", requestCount);
                        // Removing the MO name consumes its mark, so only the first sync after a
                        // path is added carries isSendImmediate.
                        if (AgentConstants.agent_NPMonitorAddSyncCache.remove(rs.getString(3))) {
                            npMap.put("isSendImmediate", true);
                        }
                        npMonitorList.add(npMap);
                        ++npCount;
                    }
                    catch (final Exception ex) {
                        AgentLogger.printErr(1, "[NTWKPATH MONITOR] :: Error Occured while parsing Network Path details", ex);
                    }
                }
                AgentLogger.printLog(3, "[NTWKPATH MONITOR] :: For Agent-NTWKPATH Sync, data has been collected successfully.");
            }
        }
        catch (final Exception e) {
            AgentLogger.printErr(1, "[NTWKPATH MONITOR] :: Error Occured on getting Network Path details List", e);
        }
        finally {
            // Each close has its own try, so a failure closing the result set still lets the
            // statement close.
            try {
                if (rs != null) {
                    rs.close();
                }
            }
            catch (final Exception re) {
                re.printStackTrace();
            }
            try {
                if (stmt != null) {
                    stmt.close();
                }
            }
            catch (final Exception se) {
                se.printStackTrace();
            }
        }
        return npMonitorList;
    }
}
