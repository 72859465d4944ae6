/*
 * A thin layer over the inherited DBUtil static queries. isCurrentNodeServing,
 * isCurrentNodeInStandbyMode, getServingNodeIP and isPeerServerIsLastServingNode log failures to
 * FOSLOGS and return null or false. getOtherNodeIP, getFOSDO, getHealthStatus and updateStatus
 * pass their exceptions on. Questions about this node use the ipaddr value from the FOS conf
 * properties, and the peer is picked by whether this node is primary.
 */
package com.adventnet.me.itom.framework.fos;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.management.log.LogMgr;
import com.adventnet.management.log.LogUser;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.calvodex.itom.upgrade.handlers.UpgradeManagerUtil;
import com.zoho.mickey.ha.DBUtil;
import com.zoho.mickey.ha.HAException;

import java.util.List;

public class ITOMFosDbUtil extends DBUtil {

    /**
     * Both fields are set when the class loads, so the ITOMFosUtil instance exists before any
     * method runs.
     */
    private static LogUser fosLogger = LogMgr.getLogUser("FOSLOGS");
    private static ITOMFosUtil itomFosUtil = ITOMFosUtil.getInstance();

    public static String getServingNodeIP() {
        try {
            return DBUtil.getServingNodeIP();
        } catch (Exception e) {
            fosLogger.logException(e, 3);
        }
        return null;
    }

    public static void updateStatus(String ipaddr, String status) throws DataAccessException {
        DBUtil.updateStatus(ipaddr, status);
        // After the row changes, the cached failover properties are refreshed so that readers of
        // the cache see the new status; if DBUtil.updateStatus throws, the refresh is skipped.
        UpgradeManagerUtil.getInstance().updateFailoverPropertiesCache();
    }

    public static boolean isCurrentNodeServing() {
        // Serving means a row matches both this node's ipaddr and STATUS "serving"; an interrupted
        // lookup is logged and counts as not serving.
        Criteria c1 = new Criteria(new Column("FOSNodeDetails", "IP"), itomFosUtil.getFosConfProps().getProperty("ipaddr"), 0);
        Criteria c2 = new Criteria(new Column("FOSNodeDetails", "STATUS"), "serving", 0);

        Criteria criteria = c1.and(c2);
        try {
            DataObject fosDO = getFOSDO(criteria);
            fosLogger.log("ITOMFOSDbUtil.isCurrentNodeServing() :: fosDO :: " + fosDO, 3);
            if (fosDO.isEmpty()) {
                return false;
            }
            return true;
        } catch (InterruptedException e) {
            fosLogger.logException(e, 3);
        }
        return false;
    }

    public static boolean isCurrentNodeInStandbyMode() {
        try {
            // Only the first element of the health status list is read; an empty list returns
            // false.
            List healthStatus = getHealthStatus(itomFosUtil.getFosConfProps().getProperty("ipaddr"));
            if (healthStatus.isEmpty()) {
                return false;
            }
            Object currentNodeStatus = healthStatus.get(0);
            fosLogger.log("ITOMFOSDbUtil.isCurrentNodeInStandbyMode() :: currentNodeStatus :: " + currentNodeStatus, 3);
            if (currentNodeStatus == null) {
                return false;
            } else {
                // Only the exact value "alive" counts as standby; any other status gives false.
                return "alive".equals(String.valueOf(currentNodeStatus));
            }
        } catch (HAException e) {
            fosLogger.logException(e, 3);
        }
        return false;
    }

    public static String getOtherNodeIP(boolean aliveNodesOnly) throws InterruptedException, DataAccessException, HAException {
        return DBUtil.getOtherNodeIP(aliveNodesOnly);
    }

    public static DataObject getFOSDO(Criteria c) throws InterruptedException {
        return DBUtil.getHADetails(c);
    }

    public static List getHealthStatus(String ipaddr) throws HAException {
        return DBUtil.getHealthStatus(ipaddr);
    }

    public static boolean isPeerServerIsLastServingNode() {
        try {
            // The peer is the secondary when this node is primary and the primary otherwise. The
            // comparison ignores case, and a null last serving IP raises an exception that is
            // logged and gives false.
            String peerIP = itomFosUtil.getFosConfProps().getProperty(itomFosUtil.isPrimary() ? "fos.secondary.server" : "fos.primary.server");
            fosLogger.log("ITOMFOSDbUtil.isPeerServerIsLastServingNode() :: getLastServingIP :: " + DBUtil.getLastServingIP(), 3);
            fosLogger.log("ITOMFOSDbUtil.isPeerServerIsLastServingNode() :: Peer IP :: " + peerIP, 3);
            return DBUtil.getLastServingIP().equalsIgnoreCase(peerIP);
        } catch (Exception e) {
            fosLogger.logException(e, 3);
        }
        return false;
    }
}
