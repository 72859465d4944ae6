/*
 * Tracks BGP peer flaps, counted as a peer's status moving to 5 from a lower value, in a per-peer
 * in-memory cache mirrored to the BGPPEERFLAPS table, and raises or clears a critical flap alarm.
 * The singleton's constructor reads default thresholds from BgpTrapSettings.xml before loading the
 * cache from the database. addBGPFlapRow registers new peers and updateFlapSettings changes
 * thresholds. checkBgpFlap runs on each status poll: it records flaps, expires those older than
 * the threshold window, persists the count, and fires or clears the alarm. checkBgpFlap ignores
 * peers missing from the cache.
 */
package com.adventnet.me.opmanager.server.bgp;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.me.opmanager.server.audit.AuditUtil;
import com.adventnet.me.opmanager.server.util.MODBUtil;
import com.adventnet.me.opmanager.server.util.OpManagerServerUtil;
import com.adventnet.me.opmanager.server.util.OpManagerUtil;
import com.adventnet.me.opmanager.server.util.XmlUtil;
import com.adventnet.me.opmanager.topodb.OpManagerObject;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.nms.alertdb.Alert;
import com.adventnet.nms.alertdb.AlertAPI;
import com.adventnet.nms.topodb.ManagedObject;
import com.adventnet.nms.util.FileConstants;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Queue;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class BGPFlapsHandler {
    private static BGPFlapsHandler flapHandler = null;
    /**
     * Defaults for new peers, and for getFlapProps when a peer is not cached; overwritten from XML
     * at construction.
     */
    private static int defaultFlapThresholdCount = 5;
    /**
     * Window length in minutes; checkBgpFlap multiplies it by 60,000 to get milliseconds.
     */
    private static int defaultFlapThresholdTime = 30;
    /**
     * Keyed by peer moid and shared by every caller of the singleton; a peer is only tracked once
     * it is loaded or added here.
     */
    private Map<Long, BGPFlapsHandler.PeerFlapInfo> peerFlapCache = new HashMap();

    public static synchronized BGPFlapsHandler getInstance() {
        if (flapHandler == null) {
            flapHandler = new BGPFlapsHandler();
        }

        return flapHandler;
    }

    private BGPFlapsHandler() {
        this.loadDefaultFlapThresholdFromXML();
        this.loadBGPFlapsCache();
        OpManagerLogger.printLog(4, "BGPFlapsHandler cache peerFlapCache " + this.peerFlapCache);
    }

    private void loadDefaultFlapThresholdFromXML() {
        try {
            Document doc = XmlUtil.getSafeDocumentBuilder().parse(FileConstants.CONF_DIR + "BgpTrapSettings.xml");
            doc.getDocumentElement().normalize();
            NodeList settingsNodeList = doc.getElementsByTagName("settings");
            Node settingsNode = settingsNodeList.item(0);
            NodeList settingsChildList = null;
            // Only an element node with children yields a child list; otherwise the list stays
            // null, the loop below throws, and the catch keeps the current defaults.
            if (settingsNode != null && settingsNode.getNodeType() == 1 && settingsNode.hasChildNodes()) {
                settingsChildList = settingsNode.getChildNodes();
            }

            for(int i = 0; i < settingsChildList.getLength(); ++i) {
                Node settingsChildNode = settingsChildList.item(i);
                // Type 1 is an element node, so whitespace text nodes between tags are skipped. A
                // non-numeric value throws out of the loop, leaving any earlier value already
                // applied.
                if (settingsChildNode.getNodeType() == 1) {
                    String tag = settingsChildNode.getNodeName().trim();
                    String value = settingsChildNode.getTextContent().trim();
                    if (tag.equals("flapCount")) {
                        defaultFlapThresholdCount = Integer.parseInt(value);
                    } else if (tag.equals("thresholdTime")) {
                        defaultFlapThresholdTime = Integer.parseInt(value);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        OpManagerLogger.printLog(4, "BGPFlapsHandler.loadDefaultFlapThresholdFromXML defaultFlapThresholdCount " + defaultFlapThresholdCount + " defaultFlapThresholdTime " + defaultFlapThresholdTime);
    }

    private void loadBGPFlapsCache() {
        DataObject selDo = null;

        try {
            // Joins peer details to their flap rows on PEERMOID so each peer's thresholds and
            // count are read together.
            SelectQueryImpl sq = new SelectQueryImpl(new Table("BGPPEERDETAILS"));
            sq.addSelectColumn(new Column("BGPPEERDETAILS", "*"));
            sq.addSelectColumn(new Column("BGPPEERFLAPS", "*"));
            sq.addJoin(new Join("BGPPEERDETAILS", "BGPPEERFLAPS", new String[]{"PEERMOID"}, new String[]{"PEERMOID"}, 2));
            selDo = DataAccess.get(sq);
            Iterator<Row> itr = selDo.getRows("BGPPEERDETAILS");

            while(itr.hasNext()) {
                Row peerRow = itr.next();
                Row flapRow = selDo.getRow("BGPPEERFLAPS", peerRow);
                long peerMoId = peerRow.getLong("PEERMOID");
                long startTime = flapRow.getLong("STARTTIME");
                int flapCount = flapRow.getInt("FLAPCOUNT");
                // Only one start time is stored per peer, so a stored count above 1 is cut to 1 in
                // both the database and the cache, leaving STARTTIME unchanged. For example, a
                // stored count of 4 reloads as 1 flap at STARTTIME.
                if (flapCount > 1) {
                    flapCount = 1;
                    this.updateFlapsInDB(peerMoId, flapCount, 0L, true);
                }

                int flapThresholdCount = flapRow.getInt("FLAPTHRESHOLDCOUNT");
                int flapThresholdTime = flapRow.getInt("FLAPTHRESHOLDTIME");
                Boolean flapALertEnable = flapRow.getBoolean("FLAPALERTENABLE");
                this.addFlapsTocache(peerMoId, flapCount, startTime, flapThresholdCount, flapThresholdTime, flapALertEnable);
            }
        } catch (Exception ex) {
            // Any failure ends loading for the remaining peers; those already read stay cached.
            ex.printStackTrace();
        }

    }

    /**
     * Writes a flap row with count 0, alerting enabled and the current default thresholds, then
     * caches the same values. If the database add throws, the peer is not cached either.
     */
    public void addBGPFlapRow(long peerMoid) {
        try {
            DataObject dataObj = DataAccess.constructDataObject();
            Row flapRow = new Row("BGPPEERFLAPS");
            flapRow.set("PEERMOID", peerMoid);
            flapRow.set("STARTTIME", System.currentTimeMillis());
            flapRow.set("FLAPCOUNT", 0);
            flapRow.set("FLAPTHRESHOLDCOUNT", defaultFlapThresholdCount);
            flapRow.set("FLAPTHRESHOLDTIME", defaultFlapThresholdTime);
            flapRow.set("FLAPALERTENABLE", true);
            dataObj.addRow(flapRow);
            DataAccess.add(dataObj);
            // The count is 0 here, so this second timestamp is not queued as a flap time.
            this.addFlapsTocache(peerMoid, 0, System.currentTimeMillis(), defaultFlapThresholdCount, defaultFlapThresholdTime, true);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Replaces any existing entry for the peer, dropping its queued flap times.
     */
    private void addFlapsTocache(Long peerMoid, int flapCount, long startTime, int flapThresholdCount, int flapThresholdTime, boolean flapALertEnable) {
        BGPFlapsHandler.PeerFlapInfo flapObj = new BGPFlapsHandler.PeerFlapInfo(peerMoid, flapCount, startTime, flapThresholdCount, flapThresholdTime, flapALertEnable);
        this.peerFlapCache.put(peerMoid, flapObj);
    }

    /**
     * Updates the cached settings first, then the database row, then writes an audit record naming
     * the peer's display name and the parent's moid. A peer missing from the cache throws at the
     * first field write, so nothing is persisted or audited.
     */
    public void updateFlapSettings(String parentMO, Long moid, boolean flapEnable, String flapThresholdValue, String flapThresholdTime) {
        Map auditOperations = OpManagerServerUtil.auditOperations;
        String peerMO = MODBUtil.getInstance().getMONameForId(new Long(moid));
        String peerDisplayName = MODBUtil.getInstance().getDisplayName(peerMO);

        try {
            BGPFlapsHandler.PeerFlapInfo flapObj = this.peerFlapCache.get(moid);
            // A non-numeric threshold throws before the cache entry is changed.
            int thresholdCount = Integer.parseInt(flapThresholdValue);
            int thresholdTime = Integer.parseInt(flapThresholdTime);
            flapObj.flapALertEnable = flapEnable;
            flapObj.flapThresholdCount = thresholdCount;
            flapObj.flapThresholdTime = thresholdTime;
            this.updateFlapsConfigInDB(moid, flapEnable, flapThresholdValue, flapThresholdTime);
            // The audit message key follows only the new enable flag; threshold changes are not
            // audited separately.
            if (flapEnable) {
                AuditUtil.getInstance().doAudit((Long)auditOperations.get("webclient.bgp.flap.enabled"), MessageFormat.format(NmsUtil.GetString("webclient.bgp.flap.enabled"), peerDisplayName), 3, "" + MODBUtil.getInstance().getMoID(parentMO));
            } else {
                AuditUtil.getInstance().doAudit((Long)auditOperations.get("webclient.bgp.flap.disabled"), MessageFormat.format(NmsUtil.GetString("webclient.bgp.flap.disabled"), peerDisplayName), 3, "" + MODBUtil.getInstance().getMoID(parentMO));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    private void updateFlapsConfigInDB(Long moid, boolean flapEnable, String flapThresholdValue, String flapThresholdTime) {
        try {
            UpdateQuery updObj = new UpdateQueryImpl("BGPPEERFLAPS");
            // Threshold columns are set from the raw strings the caller passed, after
            // updateFlapSettings has already parsed them as integers.
            updObj.setUpdateColumn("FLAPTHRESHOLDCOUNT", flapThresholdValue);
            updObj.setUpdateColumn("FLAPTHRESHOLDTIME", flapThresholdTime);
            updObj.setUpdateColumn("FLAPALERTENABLE", flapEnable);
            updObj.setCriteria(new Criteria(new Column("BGPPEERFLAPS", "PEERMOID"), moid, 0));
            DataAccess.update(updObj);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Reads from the cache only. An uncached peer reports alerting disabled with the default
     * thresholds, while a peer added through addBGPFlapRow reports it enabled.
     */
    public Map getFlapProps(Long peerMoid) {
        Map flapProps = new HashMap();

        try {
            BGPFlapsHandler.PeerFlapInfo flapObj = this.peerFlapCache.get(peerMoid);
            if (flapObj != null) {
                flapProps.put("flapEnable", flapObj.flapALertEnable);
                flapProps.put("flapThresholdValue", flapObj.flapThresholdCount);
                flapProps.put("flapThresholdTime", flapObj.flapThresholdTime);
            } else {
                flapProps.put("flapEnable", false);
                flapProps.put("flapThresholdValue", defaultFlapThresholdCount);
                flapProps.put("flapThresholdTime", defaultFlapThresholdTime);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return flapProps;
    }

    /**
     * Called on each status poll with the old and new status. With a threshold of 3 flaps in 30
     * minutes, flaps at minutes 0, 10 and 20 give a count of 3 and raise a critical alarm at
     * minute 20. At minute 35 the minute-0 flap is 35 minutes old, over the 1,800,000 ms window,
     * so it is dropped and the count becomes 2. No new alarm is raised.
     */
    public void checkBgpFlap(ManagedObject managedObject, BGPPeerObject peerObject, boolean isAlarmSuppressed, int previousMOStatus, int currentMOStatus) {
        try {
            long peerMoid = peerObject.getPeerMoid();
            // Peer indexes whose alarms are suppressed on this device; a missing list is treated
            // as empty.
            List<String> suppressedIndex = BGPMonitoringUtil.getInstance().getBGPSuppressedIndexFromCache(managedObject.getName());
            if (suppressedIndex == null) {
                suppressedIndex = new ArrayList();
            }

            if (this.peerFlapCache.get(peerMoid) != null) {
                BGPFlapsHandler.PeerFlapInfo flapInfo = this.peerFlapCache.get(peerMoid);
                long currentTime = System.currentTimeMillis();
                // Only a transition into status 5 from a lower value counts, so staying at 5
                // across polls adds nothing. The new time is written as STARTTIME so a restart
                // reloads it.
                if (previousMOStatus < 5 && currentMOStatus == 5) {
                    flapInfo.flapTimes.add(currentTime);
                    ++flapInfo.flapCount;
                    this.updateFlapsInDB(peerMoid, flapInfo.flapCount, currentTime, false);
                }

                // Drop flaps that fall outside the threshold window (minutes)
                while(!flapInfo.flapTimes.isEmpty() && currentTime - flapInfo.flapTimes.peek() > (long)(flapInfo.flapThresholdTime * 60 * 1000)) {
                    flapInfo.flapTimes.poll();
                    // Keeps the count from going negative.
                    if (flapInfo.flapCount > 0) {
                        --flapInfo.flapCount;
                    }
                }

                // Persists the count on every poll, including polls with no change, without
                // touching STARTTIME.
                this.updateFlapsInDB(peerMoid, flapInfo.flapCount, currentTime, true);
                // A count back at 0 clears an active alarm instead of raising one.
                if (flapInfo.flapCount == 0) {
                    this.reArmFlapAlert(managedObject, peerObject);
                } else if (!isAlarmSuppressed && !suppressedIndex.contains(peerObject.getPeerIndex()) && flapInfo.flapALertEnable && flapInfo.flapCount >= flapInfo.flapThresholdCount) {
                    AlertAPI alertAPI = (AlertAPI)NmsUtil.getAPI("AlertAPI");
                    Alert alert = alertAPI.getAlert("BGP_PEER_FLAP_" + peerObject.getMoID());
                    // A new event is generated only when no alarm exists or the existing one has
                    // severity 5, so an alarm already at another severity is not re-sent on every
                    // poll.
                    if (alert == null || alert.getSeverity() == 5) {
                        String alarmMsg = MessageFormat.format("Flap count for Peer {0} is {1}, threshold value for flapcount is {2}", peerObject.getPeerAddress(), flapInfo.flapCount, flapInfo.flapThresholdCount);
                        Properties evtPrp = new Properties();
                        evtPrp.put("EVENTTYPE", "BGP_PEER_FLAP");
                        evtPrp.put("displayName", managedObject.getDisplayName());
                        evtPrp.put("ALARMCODE", "BGP_PEER_FLAP_" + peerObject.getMoID());
                        OpManagerServerUtil.generateEvent(managedObject.getName(), OpManagerUtil.getInstance().getCriticalSeverity(), "BGP_PEER_FLAP_" + peerObject.getMoID(), ((OpManagerObject)managedObject).getCategory(), alarmMsg, evtPrp);
                        OpManagerLogger.printLog(4, "BGPFlapsHandler checkBgpFlap Flap Alert Triggered. Severity : " + OpManagerUtil.getInstance().getCriticalSeverity() + " Peer Moid : " + peerMoid);
                    }
                }

                this.peerFlapCache.put(peerMoid, flapInfo);
                OpManagerLogger.printLog(4, "BGPFlapsHandler checkBgpFlap Cache After Status Poll  " + flapInfo + " Peer Moid : " + peerMoid);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Sends a clear-severity event for the peer's alarm code only when an alarm exists with
     * severity below 5; otherwise it does nothing.
     */
    private void reArmFlapAlert(ManagedObject managedObject, BGPPeerObject peerObject) throws Exception {
        AlertAPI alertAPI = (AlertAPI)NmsUtil.getAPI("AlertAPI");
        Alert alert = alertAPI.getAlert("BGP_PEER_FLAP_" + peerObject.getMoID());
        if (alert != null && alert.getSeverity() < 5) {
            String alarmMsg = MessageFormat.format("Flap count for Peer {0} has reset to 0", peerObject.getPeerAddress());
            Properties evtPrp = new Properties();
            evtPrp.put("EVENTTYPE", "BGP_PEER_FLAP");
            evtPrp.put("displayName", managedObject.getDisplayName());
            evtPrp.put("ALARMCODE", "BGP_PEER_FLAP_" + peerObject.getMoID());
            OpManagerServerUtil.generateEvent(managedObject.getName(), OpManagerUtil.getInstance().getClearSeverity(), "BGP_PEER_FLAP_" + peerObject.getMoID(), ((OpManagerObject)managedObject).getCategory(), alarmMsg, evtPrp);
        }

    }

    /**
     * STARTTIME is written only when ignoreTimeUpdate is false, which in this class happens only
     * when a new flap is recorded.
     */
    private void updateFlapsInDB(Long peerMoid, int flapCount, Long flapTime, boolean ignoreTimeUpdate) {
        try {
            UpdateQuery updObj = new UpdateQueryImpl("BGPPEERFLAPS");
            updObj.setUpdateColumn("FLAPCOUNT", flapCount);
            if (!ignoreTimeUpdate) {
                updObj.setUpdateColumn("STARTTIME", flapTime);
            }

            updObj.setCriteria(new Criteria(new Column("BGPPEERFLAPS", "PEERMOID"), peerMoid, 0));
            DataAccess.update(updObj);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Cached flap state per peer. flapTimes holds flap timestamps oldest first, and checkBgpFlap
     * keeps flapCount in step with it by incrementing and decrementing the two together.
     */
    private static class PeerFlapInfo {
        long peerMoid = -1L;
        int flapCount = 0;
        int flapThresholdCount;
        int flapThresholdTime;
        Queue<Long> flapTimes = new LinkedList();
        boolean flapALertEnable = true;

        public PeerFlapInfo(Long peerMoid, int flapCount, long startTime, int flapThresholdCount, int flapThresholdTime, boolean flapALertEnable) {
            this.peerMoid = peerMoid;
            this.flapCount = flapCount;
            this.flapThresholdCount = flapThresholdCount;
            this.flapThresholdTime = flapThresholdTime;
            this.flapALertEnable = flapALertEnable;
            // The start time is queued as a flap time only for a non-zero count, so the loaded
            // count matches one timestamp in the window.
            if (flapCount > 0) {
                this.flapTimes.add(startTime);
            }
        }

        public String toString() {
            return "flapCount : " + this.flapCount + " flapThresholdCount : " + this.flapThresholdCount + " flapThresholdTime : " + this.flapThresholdTime + " flapTimes : " + this.flapTimes + "flapALertEnable " + this.flapALertEnable;
        }
    }
}
