/*
 * Holds connections without duplicates, ordered by their numeric keys, and derives from them
 * either the distinct source or the distinct destination endpoints. Connections live in a
 * synchronized TreeMap that maps each connection to itself. add, remove and clear change that map
 * and drop the cached endpoint arrays, so the next getIpPortList call rebuilds them. Which side is
 * wanted is chosen by comparing a field id with the ids FieldCatalog gives for two fixed names;
 * each id is looked up once and then cached.
 */
package com.adventnet.netflow.nba.data;

import com.adventnet.nba.meta.FieldCatalog;

import java.util.Collections;
import java.util.SortedMap;
import java.util.TreeMap;

public class ConnectionSet {

    /**
     * Created on the first add and set back to null by clear, so null means empty; adding a
     * connection whose key equals an existing one replaces that entry.
     */
    private SortedMap connMap = null;

    /**
     * Endpoint arrays built by getIpPortList; null means not yet built, or discarded after a
     * change.
     */
    private IpPort[] sepList = null;
    private IpPort[] depList = null;

    private Long sepfid = null;
    private Long depfid = null;

    public ConnectionSet() {
    }

    public long size() {
        return connMap == null ? 0L : connMap.size();
    }

    public Connection[] getConnectionList() {
        // Returns null rather than an empty array when there are no connections.
        if (size() == 0L) {
            return null;
        }
        // The values come out in key order because the map is sorted.
        Object[] values = connMap.values().toArray();
        Connection[] connlist = new Connection[values.length];
        System.arraycopy(values, 0, connlist, 0, values.length);
        return connlist;
    }

    public IpPort[] getIpPortList(Long fid) {
        // The field ids are compared by value, so an equal but distinct Long instance also
        // matches the id that FieldCatalog returned.
        if ((fid != null) && fid.equals(getSepField())) {
            if (sepList != null) {
                return sepList;
            }
            // Each IpPort is put into a TreeMap as both key and value, so endpoints that IpPort's
            // ordering treats as equal merge; three connections from one source address and port
            // yield one entry.
            TreeMap sepMap = new TreeMap();
            IpPort sep = null;
            Connection[] connlist = getConnectionList();
            if ((connlist == null) || (connlist.length == 0)) {
                return null;
            }
            for (int i = 0; i < connlist.length; i++) {
                sep = new IpPort(connlist[i].getSip(), connlist[i].getSipv6(), connlist[i].getSport());
                sepMap.put(sep, sep);
            }
            Object[] sepvalues = sepMap.values().toArray();
            if ((sepvalues == null) || (sepvalues.length == 0)) {
                return null;
            }
            sepList = new IpPort[sepvalues.length];
            System.arraycopy(sepvalues, 0, sepList, 0, sepvalues.length);
            return sepList;
        } else if ((fid != null) && fid.equals(getDepField())) {
            if (depList != null) {
                return depList;
            }
            TreeMap depMap = new TreeMap();
            IpPort dep = null;
            Connection[] connlist = getConnectionList();
            if ((connlist == null) || (connlist.length == 0)) {
                return null;
            }
            for (int i = 0; i < connlist.length; i++) {
                dep = new IpPort(connlist[i].getDip(), connlist[i].getDipv6(), connlist[i].getDport());
                depMap.put(dep, dep);
            }
            Object[] depvalues = depMap.values().toArray();
            if ((depvalues == null) || (depvalues.length == 0)) {
                return null;
            }
            depList = new IpPort[depvalues.length];
            System.arraycopy(depvalues, 0, depList, 0, depvalues.length);
            return depList;
        } else {
            // Any other id, including null, yields null.
            return null;
        }
    }

    public void add(Connection conn) {
        if (conn == null) {
            return;
        }
        if (connMap == null) {
            // The TreeMap orders connections by Connection.compareTo, so every added connection
            // needs a complete key.
            connMap = Collections.synchronizedSortedMap(new TreeMap());
        }
        connMap.put(conn, conn);
        // A change may add or drop endpoints, so both cached arrays are discarded.
        sepList = null;
        depList = null;
    }

    public void remove(Connection conn) {
        if ((size() == 0L) || (conn == null)) {
            return;
        }
        connMap.remove(conn);
        sepList = null;
        depList = null;
    }

    public void clear() {
        // Dropping the map rather than emptying it lets size report 0 and makes the next add
        // create a fresh map.
        connMap = null;
        sepList = null;
        depList = null;
    }

    private Long getSepField() {
        if (sepfid != null) {
            return sepfid;
        }
        // If FieldCatalog returns null, sepfid stays null and the lookup repeats on the next call.
        sepfid = FieldCatalog.getInstance().getId("LDIST_SEP");
        return sepfid;
    }

    private Long getDepField() {
        if (depfid != null) {
            return depfid;
        }
        depfid = FieldCatalog.getInstance().getId("LDIST_DEP");
        return depfid;
    }
}
