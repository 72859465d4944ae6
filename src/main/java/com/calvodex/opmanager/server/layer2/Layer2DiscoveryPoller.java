/*
 * Finds the neighbours of one SNMP device by walking its ARP, CDP, LLDP, route and forwarding
 * tables without blocking, and turns each response row into a map of link attributes.
 * executeSnmpPoller first loads lookup tables synchronously. It then starts one walk per enabled
 * table through an SnmpRequestServer, and each walk is driven by its own result listener. A
 * listener stores one page of rows, asks for the next page from the last returned OIDs and stops
 * once the walk leaves its table. Every walk writes into the one DataObject held by the poller,
 * and a shared countdown picks the finishing walk that commits it. When a bulk walk fails, a
 * second poller in get-next mode sends the walks again with GETNEXT requests.
 */
package com.calvodex.opmanager.server.layer2;

import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.WritableDataObject;
import com.adventnet.snmp.beans.ResultEvent;
import com.adventnet.snmp.beans.ResultListener;
import com.adventnet.snmp.beans.SnmpRequestServer;
import com.adventnet.snmp.beans.SnmpTarget;
import com.adventnet.snmp.snmp2.SnmpInt;
import com.adventnet.snmp.snmp2.SnmpOID;
import com.adventnet.snmp.snmp2.SnmpPDU;
import com.adventnet.snmp.snmp2.SnmpString;
import com.adventnet.snmp.snmp2.SnmpVarBind;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Layer2DiscoveryPoller {

    /**
     * Shared by every listener of this poller. Rows from all walks are added here through
     * updateCacheToDO, and the whole object goes to addDOToDB once completedCount drops to zero or
     * below.
     */
    private DataObject dObj = new WritableDataObject();
    /**
     * Number of walks still running. Each finished walk decrements it, and the walk that takes it
     * to zero or below does the commit. If it starts higher than the number of walks actually
     * started, that commit is never reached; if it starts lower, it happens before the last walks
     * finish.
     */
    private AtomicInteger completedCount;
    /**
     * Set once a fallback to get-next has begun. A bulk listener of this poller that sees it set
     * discards its response, and a poller built with the boolean constructor starts in this state.
     */
    private boolean isGetNext = false;
    /**
     * Seconds to sleep between sending the LLDP address walk and the LLDP neighbour walk; 0 skips
     * the pause.
     */
    private int lldpDelay = 0;

    public Layer2DiscoveryPoller(int pollerPerDevice) {
        completedCount = new AtomicInteger(pollerPerDevice);
    }

    public Layer2DiscoveryPoller(int pollerPerDevice, int lldpDelay) {
        completedCount = new AtomicInteger(pollerPerDevice);
        this.lldpDelay = lldpDelay;
    }

    //Constructor for GetNext
    public Layer2DiscoveryPoller(boolean isGetNext) {
        // completedCount stays null under this constructor. trySnmpGetNext assigns it right after
        // construction and before any request is sent; a listener that finished without it would
        // fail inside decCompletedCount.
        this.isGetNext = isGetNext;
    }
    
    
    /**
     * Runs on the calling thread only up to sending the requests. Responses arrive later through
     * the listeners, so returning from here does not mean discovery is over. level is recorded on
     * the device and copied into every stored row as "level". The entries of pollerPerDeviceList
     * switch walks on: 1 CDP, 2 LLDP (address walk, then neighbour walk), 3 route, 5 forwarding
     * table. The ARP walk is sent in every case.
     */
    public void executeSnmpPoller(int level, Layer2SnmpDevice l2SnmpDevice) throws Exception {
        OpManagerLogger.printLog(1, "Layer2DiscoveryPoller: startDiscoveryPoller MapId" + l2SnmpDevice.getMapId() + "::::" + " deviceName:::: " + l2SnmpDevice.getTargetHost());

        Layer2Util l2Util = Layer2Util.getInstance();

        // Fetched synchronously before any walk, so that storeLldpVarBinds can turn the local port
        // number of each LLDP row into a port description through getLLDPMapForDevice.
        l2Util.setLLDPPortMap(l2SnmpDevice.getMapId(), l2SnmpDevice.getTargetHost(), getLLDPLocalportID(l2SnmpDevice));

        // Set before the first send because the store methods read it from the device while
        // responses arrive on other threads.
        l2SnmpDevice.setPollingLevel(level);
        List<Integer> pollerPerDeviceList = l2Util.getMapIdVsPollerPerDevice(l2SnmpDevice.getMapId());

        // Site24x7 identity resolution: collect chassis identities inline when the chassis pre-pass
        // has not been done for this map.
        boolean identityResolution = Site24x7Layer2Util.getInstance().isIdentityResolutionEnabled();
        // The inline collection runs synchronously, before any walk is sent, and only when LLDP
        // polling is enabled for this map.
        if (identityResolution && pollerPerDeviceList.contains(2) && !l2Util.isChassisPrePassDone(l2SnmpDevice.getMapId())) {
            OpManagerLogger.printLog(1, "Layer2DiscoveryPoller: executeSnmpPoller: chassis pre-pass not done, collecting chassis identities inline for device :::: " + l2SnmpDevice.getTargetHost());
            Site24x7Layer2Util.getInstance().collectChassisIdentities(l2SnmpDevice);
        }

        // ARP poll
        sendSnmpBulkRequest(l2SnmpDevice, Layer2Constants.IPNETOIDLIST, new ArrayList<Map>(), 4);
        // CDP poll (identity OIDs when identity resolution is on)
        if (pollerPerDeviceList.contains(1)) {
            sendSnmpBulkRequest(l2SnmpDevice, identityResolution ? Layer2Constants.CDPIDENTITYOIDLIST : Layer2Constants.CDPOIDLIST, new ArrayList<Map>(), 1);
        }
        // LLDP poll: management addresses first, then the neighbour entries
        if (pollerPerDeviceList.contains(2)) {
            // The address walk is sent first so that its results reach the per-host cache, which
            // storeLldpVarBinds reads by row index. Both requests run asynchronously, so the
            // optional delay only gives the address walk a head start and does not wait for it to
            // end.
            sendSnmpBulkRequest(l2SnmpDevice, Layer2Constants.LLDPIPOIDLIST, new ArrayList<Map>(), 6);
            delay();
            sendSnmpBulkRequest(l2SnmpDevice, Layer2Constants.LLDPOIDLIST, new ArrayList<Map>(), 2);
        }

        if (pollerPerDeviceList.contains(3)) {
            sendSnmpBulkRequest(l2SnmpDevice, Layer2Constants.IPROUTEOIDLIST, new ArrayList<Map>(), 3);
        }

        // For device type 18 the bridge port to ifIndex map is loaded here, before the FDB walk is
        // sent.
        if (l2SnmpDevice.getType() == 18) {
            // A blocking walk, finished before the forwarding-table request goes out, so
            // storeFdbVarBinds can map bridge ports to interface indexes.
            l2Util.setPortVsIfIndexMap(l2SnmpDevice.getMapId(), l2SnmpDevice.getTargetHost(), getPortVsIfIndex(l2SnmpDevice));
        }

        if (pollerPerDeviceList.contains(5)) {
            sendSnmpBulkRequest(l2SnmpDevice, Layer2Constants.FDBOIDLIST, new ArrayList<Map>(), 5);
        }
    }

    private void delay() {
        // The delay is in seconds and multiplied by 1000 for Thread.sleep. An interruption or any
        // other exception is printed, and the remaining walks are still sent.
        if (lldpDelay != 0) {
            try {
                int delay = lldpDelay * 1000;
                Thread.sleep(delay);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Starts one walk of oidList with a listener bound to discType, which selects the store method
     * for its rows. A device whose SNMP version is 0 gets GETNEXT requests and a
     * GetNextResultListener; any other version gets GETBULK requests and a BulkResultListener.
     * mapsList is the buffer of pending rows that the walk reuses from its first page to its last.
     */
    void sendSnmpBulkRequest(Layer2SnmpDevice l2SnmpDevice, SnmpOID[] oidList, List<Map> mapsList, int discType) {

        SnmpRequestServer reqSvr = Layer2Util.getInstance().getSnmpRequestServer(l2SnmpDevice);

        // The request server is fetched per device and pointed at new OIDs for each walk, so the
        // OID list is set before the listener is attached and the request sent.
        reqSvr.setSnmpOIDList(oidList);

        ResultListener resultListener = null;
        int requestId;

        if (l2SnmpDevice.getVersion() == 0) {
            resultListener = new GetNextResultListener(reqSvr, oidList, l2SnmpDevice, mapsList, discType);
            reqSvr.addResultListener(resultListener);
            requestId = reqSvr.sendGetNextRequestList();
        } else {
            // Ten rows per column for each GETBULK page; the blocking walks in getBulkResultMap
            // ask for 50.
            reqSvr.setMaxRepetitions(10);
            resultListener = new BulkResultListener(reqSvr, oidList, l2SnmpDevice, mapsList, discType);
            reqSvr.addResultListener(resultListener);
            requestId = reqSvr.sendGetBulkRequestList();
        }
        // A request id of -1 means the send failed. The listener is detached and the walk is
        // counted as finished here, which keeps completedCount in step with the walks that are
        // really running.
        if (requestId == -1) {
            Layer2Util.getInstance().removeResultListener(resultListener, reqSvr);
            decCompletedCount();
            OpManagerLogger.printLog(4, "Layer2DiscoveryPoller: sendSnmpBulkRequest: Unable to send Bulk Request :::: " + l2SnmpDevice.getTargetHost());
        } else {
            OpManagerLogger.printLog(1, "Layer2DiscoveryPoller: sendSnmpBulkRequest: Bulk Request sent to :::: " + l2SnmpDevice.getTargetHost());
        }

    }

    /**
     * Handles each GETBULK response page of one walk. A page inside the table is stored and the
     * walk goes on from its last OIDs. The walk ends when processBulkVarBinds reports completion,
     * when the response is empty, null or carries an error status that is not retried, or when an
     * exception occurs. Ending a walk decrements completedCount. The walk that reaches zero or
     * below commits dObj, clears the host's LLDP address cache and lowers the map's level counter.
     */
    class BulkResultListener implements ResultListener {

        SnmpRequestServer reqSvr;
        SnmpOID[] oidList;
        Layer2SnmpDevice l2SnmpDevice;
        /**
         * Pending rows of this walk. Store methods append to it and clear it after each flush to
         * the DataObject.
         */
        List<Map> mapsList;
        /**
         * Picks the store method in storeDiscoveryVarBinds: 1 CDP, 2 LLDP, 3 route, 4 ARP, 5
         * forwarding table, 6 LLDP management addresses.
         */
        int discType;

        @SuppressWarnings("unchecked")
        public BulkResultListener(SnmpRequestServer reqSvr, SnmpOID[] oidList, Layer2SnmpDevice l2SnmpDevice, List<Map> mapsList, int discType) {
            this.reqSvr = reqSvr;
            this.oidList = oidList;
            this.l2SnmpDevice = l2SnmpDevice;
            this.mapsList = mapsList;
            this.discType = discType;
        }

        public void setNumericResult(long l) {
        }

        public void setResult(ResultEvent re) {

            // Starts true, so every early return and every exception falls through to the
            // completion step in finally. Only a walk that asked for another page sets it to
            // false.
            boolean isCompleted = true;
            // Set when this response hands the work over to get-next. The finally block then
            // neither counts this walk as finished nor detaches the listener, since the fallback
            // poller keeps its own count.
            boolean getNext = false;
            try {
                // Once any walk of this poller has fallen back, later bulk responses are dropped.
                // The finally block still counts these walks as finished and detaches their
                // listeners.
                if (isGetNext) {
                    return;
                }
                // An unsuccessful event starts the fallback; trySnmpGetNext acts only on the first
                // such call for this poller.
                if (!re.isSuccess()) {
                    getNext = true;
                    trySnmpGetNext(l2SnmpDevice, oidList, discType);
                    OpManagerLogger.printLog(1, "Layer2DiscoveryPoller: BulkResultListener: ResultEvent Failed for the device:::: " + l2SnmpDevice.getTargetHost() + " Error :: " + re.getErrorString());
                    return;
                }

                SnmpPDU pdu = (SnmpPDU) re.getResponse();
                // A nonzero error status is logged here and handled below: statuses 5 and 1 switch
                // to get-next, and any other nonzero status ends the walk through the finally
                // block.
                if (pdu != null && pdu.getErrstat() != 0) {
                    OpManagerLogger.printLog(1, "Layer2DiscoveryPoller: BulkResultListener: ResultEvent Errstat:::: " + pdu.getErrstat() + " For the device" + l2SnmpDevice.getTargetHost());
                    OpManagerLogger.printLog(1, "Layer2DiscoveryPoller: BulkResultListener: ResultEvent errindex:::: " + pdu.getErrindex() + " For the device" + l2SnmpDevice.getTargetHost());
                    OpManagerLogger.printLog(1, "Layer2DiscoveryPoller: BulkResultListener: ResultEvent getError:::: " + pdu.getError() + " For the device" + l2SnmpDevice.getTargetHost());
                }
                if (pdu != null) {
                    if (pdu.getErrstat() == 0) {
                        Vector varBindsVec = pdu.getVariableBindings();
                        // An empty page ends the walk without flushing rows still pending in
                        // mapsList.
                        if (varBindsVec == null || varBindsVec.isEmpty()) {
                            OpManagerLogger.printLog(1, "Layer2DiscoveryPoller: BulkResultListener: varBindsVec is Empty For the device:::: " + l2SnmpDevice.getTargetHost());
                            return;
                        }

                        try {
                            // false means another page was requested and this listener stays
                            // attached. An exception leaves isCompleted true, so the walk is
                            // closed rather than left waiting.
                            isCompleted = processBulkVarBinds(varBindsVec, oidList, l2SnmpDevice, mapsList, discType, reqSvr);
                        } catch (Exception ex) {
                            OpManagerLogger.printErr(1, "Layer2DiscoveryPoller: Error Occurred While Processing VarBinds For the device ::::" + l2SnmpDevice.getTargetHost(), ex);
                        }
                    } else if (pdu.getErrstat() == 5 || pdu.getErrstat() == 1) {
                        getNext = true;
                        trySnmpGetNext(l2SnmpDevice, oidList, discType);
                    }
                }
            } catch (Exception ex) {
                OpManagerLogger.printErr(1, "Layer2DiscoveryPoller: BulkResultListener: Error Occurred in the call back function: deviceName::::" + l2SnmpDevice.getTargetHost(), ex);
            } finally {
                // Completion step. A null PDU also reaches it with isCompleted true.
                if (isCompleted && !getNext) {
                    int i = decCompletedCount();
                    Layer2Util.getInstance().removeResultListener(this, reqSvr);
                    // decrementAndGet is atomic, so walks ending on different callback threads
                    // each get their own remaining count. The walk that takes it to zero or below
                    // writes the accumulated DataObject.
                    if (i <= 0) {
                        Layer2DBHandler.getInstance().addDOToDB(dObj);
                        Layer2Cache.getInstance().clearlldpIndexRemAddressMap(l2SnmpDevice.getTargetHost());
                        Layer2Util.getInstance().decLevelRemainingCount(l2SnmpDevice.getMapId());
                    }
                }
            }

        }

        public void setStringResult(String string) {
        }
    }

    /**
     * Stores one GETBULK page and either asks for the next page or ends the walk, returning true
     * when the walk is over. The page is first cut down to whole rows of oidLen values. Example:
     * with three columns, a count of 10 from getVarBindsCountInSubTree and 28 values received, 30
     * is lowered by 3 to 27 and the last value is removed. A page still inside the table is stored
     * and continued; otherwise the remaining rows are stored and all pending maps are flushed.
     */
    @SuppressWarnings("unchecked")
    private boolean processBulkVarBinds(Vector varBindsVec, SnmpOID[] oidList, Layer2SnmpDevice l2SnmpDevice, List<Map> mapsList, int discType, SnmpRequestServer reqSvr) {
        boolean processStatus;
        int subTreeVarBindLen = Layer2Util.getInstance().getVarBindsCountInSubTree(varBindsVec, oidList);
        int oidLen = oidList.length;
        boolean isInSubTree = Layer2Util.getInstance().isInSubTree(varBindsVec, oidList);

        int resVarBindLen = varBindsVec.size();
        int validResVarBindLen = subTreeVarBindLen * oidLen;

        if ((validResVarBindLen) > resVarBindLen) {

            validResVarBindLen = validResVarBindLen - oidLen;
            while (validResVarBindLen > resVarBindLen) {
                validResVarBindLen = validResVarBindLen - oidLen;
            }
        }
        if (validResVarBindLen < resVarBindLen) {
            varBindsVec.subList(validResVarBindLen, resVarBindLen).clear();
        }

        if (isInSubTree) {
            // The 50-map threshold is tested before this page is added, so the flush that follows
            // includes this page's rows. It fires on the first page that starts with 50 or more
            // maps pending.
            storeDiscoveryVarBinds(varBindsVec, l2SnmpDevice, mapsList, mapsList.size() >= 50, discType, oidList);
            // Continue the walk from the last returned OIDs.
            SnmpOID[] resendOids = Layer2Util.getInstance().getResendOidsList(varBindsVec, oidList);
            reqSvr.setSnmpOIDList(resendOids);
            int requestId;
            // The request server's own version decides the request type for the next page,
            // matching the choice made when the walk started.
            if (reqSvr.getSnmpVersion() == 0) {
                requestId = reqSvr.sendGetNextRequestList();
            } else {
                requestId = reqSvr.sendGetBulkRequestList();
            }
            // true only when the next request could not be sent; the walk then ends and is counted
            // in the listener's finally block.
            processStatus = requestId == -1;
            OpManagerLogger.printLog(4, "Layer2DiscoveryPoller: processBulkVarBinds: Bulk Request sent to :::: " + l2SnmpDevice.getTargetHost());
        } else {
            // Outside the table: the whole rows left after trimming are stored, and everything
            // pending is flushed as the walk ends.
            storeDiscoveryVarBinds(varBindsVec, l2SnmpDevice, mapsList, true, discType, oidList);
            processStatus = true;
        }
        return processStatus;
    }

    /**
     * Starts the get-next fallback at most once per poller. The first call sets isGetNext and
     * builds a second poller in get-next mode. It then sends the ARP walk and every enabled walk
     * again with GETNEXT, whichever walk failed. The fallback poller has its own DataObject and
     * its own pending buffers, so rows this poller's bulk walks have already stored stay in this
     * poller's DataObject. No LLDP delay is inserted between the address and neighbour walks here.
     */
    private void trySnmpGetNext(Layer2SnmpDevice l2SnmpDevice, SnmpOID[] oidList, int discType) {
        if (!isGetNext) {
            isGetNext = true;
            Layer2DiscoveryPoller l2Poller = new Layer2DiscoveryPoller(true);
            // Assigned directly because the boolean constructor leaves completedCount unset. The
            // value comes from getMapIdVsPollerCount, not from a count of the walks sent below.
            l2Poller.completedCount = new AtomicInteger(Layer2Util.getInstance().getMapIdVsPollerCount(Long.valueOf(l2SnmpDevice.getMapId())));
            List<Integer> pollerPerDeviceList = Layer2Util.getInstance().getMapIdVsPollerPerDevice(l2SnmpDevice.getMapId());
            // ARP Poll
            l2Poller.sendSnmpGetNext(l2SnmpDevice, Layer2Constants.IPNETOIDLIST, new ArrayList<Map>(), 4);
            // CDP Poll (identity OIDs when identity resolution is on)
            if (pollerPerDeviceList.contains(1)) {
                l2Poller.sendSnmpGetNext(l2SnmpDevice, Site24x7Layer2Util.getInstance().isIdentityResolutionEnabled() ? Layer2Constants.CDPIDENTITYOIDLIST : Layer2Constants.CDPOIDLIST, new ArrayList<Map>(), 1);
            }
            // LLDP Poll
            if (pollerPerDeviceList.contains(2)) {
                l2Poller.sendSnmpGetNext(l2SnmpDevice, Layer2Constants.LLDPIPOIDLIST, new ArrayList<Map>(), 6);
                l2Poller.sendSnmpGetNext(l2SnmpDevice, Layer2Constants.LLDPOIDLIST, new ArrayList<Map>(), 2);
            }

            //Ip Route Poll
            if (pollerPerDeviceList.contains(3)) {
                l2Poller.sendSnmpGetNext(l2SnmpDevice, Layer2Constants.IPROUTEOIDLIST, new ArrayList<Map>(), 3);
            }

            //Fdb Poll
            if (pollerPerDeviceList.contains(5)) {
                l2Poller.sendSnmpGetNext(l2SnmpDevice, Layer2Constants.FDBOIDLIST, new ArrayList<Map>(), 5);
            }

        }

    }

    /**
     * Attaches a GetNextResultListener, points the request server at the OIDs and sends the first
     * request. Unlike sendSnmpBulkRequest, it does not examine the returned request id.
     */
    private void sendSnmpGetNext(Layer2SnmpDevice l2SnmpDevice, SnmpOID[] oidList, List<Map> mapsList, int discType) {
        SnmpRequestServer reqSvr = Layer2Util.getInstance().getSnmpRequestServer(l2SnmpDevice);
        reqSvr.addResultListener(new GetNextResultListener(reqSvr, oidList, l2SnmpDevice, mapsList, discType));
        reqSvr.setSnmpOIDList(oidList);
        reqSvr.sendGetNextRequestList();
    }

    /**
     * Handles each GETNEXT response of one walk; used for version-0 devices and by the fallback
     * poller. A failed event, a null PDU, an error status or an empty response detaches the
     * listener and counts the walk as finished. A page inside the table is stored and the next
     * request is sent by processGetNextVarBinds, and the listener stays attached. The walk that
     * takes completedCount to zero or below commits dObj, clears the host's LLDP address cache,
     * lowers the map's level counter and detaches.
     */
    class GetNextResultListener implements ResultListener {

        SnmpRequestServer reqSvr;
        SnmpOID[] oidList;
        Layer2SnmpDevice l2SnmpDevice;
        List<Map> mapsList;
        int discType;

        @SuppressWarnings("unchecked")
        public GetNextResultListener(SnmpRequestServer reqSvr, SnmpOID[] oidList, Layer2SnmpDevice l2SnmpDevice, List<Map> mapsList, int discType) {
            this.reqSvr = reqSvr;
            this.oidList = oidList;
            this.l2SnmpDevice = l2SnmpDevice;
            this.mapsList = mapsList;
            this.discType = discType;
        }

        public void setNumericResult(long l) {
        }

        public void setResult(ResultEvent re) {
            // Starts true so that every early return below is counted as a finished walk in the
            // finally block.
            boolean isCompleted = true;
            try {
                if (!re.isSuccess()) {
                    OpManagerLogger.printLog(1, "Layer2DiscoveryPoller: GetNextResultListener: ResultEvent Failed for the device:::: " + l2SnmpDevice.getTargetHost() + " Error :: " + re.getErrorString());
                    Layer2Util.getInstance().removeResultListener(this, reqSvr);
                    return;
                }

                SnmpPDU pdu = (SnmpPDU) re.getResponse();

                if (pdu != null) {
                    OpManagerLogger.printLog(4, "Layer2DiscoveryPoller: GetNextResultListener: ResultEvent Errstat:::: " + pdu.getErrstat() + " For the device" + l2SnmpDevice.getTargetHost());
                    OpManagerLogger.printLog(4, "Layer2DiscoveryPoller: GetNextResultListener: ResultEvent errindex:::: " + pdu.getErrindex() + " For the device" + l2SnmpDevice.getTargetHost());
                    OpManagerLogger.printLog(4, "Layer2DiscoveryPoller: GetNextResultListener: ResultEvent getError:::: " + pdu.getError() + " For the device" + l2SnmpDevice.getTargetHost());
                }
                // Unlike the bulk listener there is no retry here; any nonzero status or a null
                // PDU ends the walk.
                if (pdu == null || pdu.getErrstat() != 0) {
                    Layer2Util.getInstance().removeResultListener(this, reqSvr);
                    return;
                }
                if (pdu.getErrstat() == 0) {
                    Vector varBindsVec = pdu.getVariableBindings();
                    if (varBindsVec == null || varBindsVec.isEmpty()) {
                        OpManagerLogger.printLog(1, "Layer2DiscoveryPoller: GetNextResultListener: varBindsVec is Empty For the device:::: " + l2SnmpDevice.getTargetHost());
                        Layer2Util.getInstance().removeResultListener(this, reqSvr);
                        return;
                    }
                    try {
                        // false means the walk goes on. If an exception is thrown, isCompleted
                        // keeps its starting value true, so the walk is counted as finished.
                        isCompleted = processGetNextVarBinds(varBindsVec, oidList, l2SnmpDevice, mapsList, discType, reqSvr, this);
                    } catch (Exception ex) {
                        OpManagerLogger.printErr(1, "Layer2DiscoveryPoller:GetNextResultListener: Error Occurred While Processing VarBinds For the device ::::" + l2SnmpDevice.getTargetHost(), ex);
                        Layer2Util.getInstance().removeResultListener(this, reqSvr);
                    }
                    // After a page that asked for more, the listener is still detached if the last
                    // value of this page lies outside the subtree of the last column. The count is
                    // not decremented on this path.
                    if (!isCompleted) {
                        SnmpOID rootOid = oidList[oidList.length - 1];
                        SnmpVarBind varBind = (SnmpVarBind) varBindsVec.lastElement();
                        SnmpOID lastOid = varBind.getObjectID();
                        if (!SnmpTarget.isInSubTree(rootOid, lastOid)) {
                            Layer2Util.getInstance().removeResultListener(this, reqSvr);
                        }
                    }
                }
            } catch (Exception ex) {
                OpManagerLogger.printErr(1, "Layer2DiscoveryPoller: GetNextResultListener: Error Occurred in the call back function: deviceName::::" + l2SnmpDevice.getTargetHost(), ex);
            } finally {
                // The listener is detached here only when the count reaches zero or below; the
                // early-return paths above detached it already.
                if (isCompleted) {
                    int i = decCompletedCount();
                    if (i <= 0) {
                        Layer2DBHandler.getInstance().addDOToDB(dObj);
                        Layer2Cache.getInstance().clearlldpIndexRemAddressMap(l2SnmpDevice.getTargetHost());
                        Layer2Util.getInstance().decLevelRemainingCount(l2SnmpDevice.getMapId());
                        Layer2Util.getInstance().removeResultListener(this, reqSvr);
                    }
                }
            }
        }

        @Override
        public void setStringResult(String string) {
        }

    }

    /**
     * Returns false when the page lies in the walked columns: the rows are stored, pending maps
     * are flushed once 50 or more are waiting, and the next GETNEXT is sent from the last OIDs. It
     * returns true otherwise. In that case the page is thrown away, because isInSubTreeForGetNext
     * judged it outside the walked columns, and the now-empty vector is still passed on so the
     * store method runs its final step.
     */
    @SuppressWarnings("unchecked")
    private boolean processGetNextVarBinds(Vector varBindsVec, SnmpOID[] oidList, Layer2SnmpDevice l2SnmpDevice, List<Map> mapsList, int discType, SnmpRequestServer reqSvr, GetNextResultListener getNextRL) {
        boolean processStatus;
        boolean isInSubTree = Layer2Util.getInstance().isInSubTreeForGetNext(varBindsVec, oidList);

        if (isInSubTree) {
            processStatus = false;
            boolean storeInDB = false;
            if (mapsList.size() >= 50) {
                storeInDB = true;
            }
            storeDiscoveryVarBinds(varBindsVec, l2SnmpDevice, mapsList, storeInDB, discType, oidList);
            SnmpOID[] resendOids = Layer2Util.getInstance().getResendOidsList(varBindsVec, oidList);
            reqSvr.setSnmpOIDList(resendOids);
            reqSvr.sendGetNextRequestList();
        } else {
            processStatus = true;
            // With the vector empty, the store method's row loop does nothing and only its flush
            // step, or for the LLDP address walk its counter step, takes effect.
            varBindsVec.clear();
            storeDiscoveryVarBinds(varBindsVec, l2SnmpDevice, mapsList, true, discType, oidList);
        }
        return processStatus;
    }

    @SuppressWarnings("static-access")
    private int decCompletedCount() {
        // Atomic, because several listeners of one poller may finish at the same time on different
        // callback threads.
        return completedCount.decrementAndGet();
    }

    /**
     * Chooses the table-specific store method by discType. A discType outside 1 to 6 stores and
     * flushes nothing.
     */
    @SuppressWarnings("unchecked")
    private void storeDiscoveryVarBinds(Vector varBindsVec, Layer2SnmpDevice l2SnmpDevice, List<Map> mapsList, boolean storeInDB, int discType, SnmpOID[] oidList) {
        switch (discType) {
            case 1:
                storeCdpVarBinds(varBindsVec, l2SnmpDevice, mapsList, storeInDB, oidList);
                break;
            case 2:
                storeLldpVarBinds(varBindsVec, l2SnmpDevice, mapsList, storeInDB, oidList);
                break;
            case 3:
                storeRouteVarBinds(varBindsVec, l2SnmpDevice, mapsList, storeInDB, oidList);
                break;
            case 4:
                storeArpVarBinds(varBindsVec, l2SnmpDevice, mapsList, storeInDB, oidList);
                break;
            case 5:
                storeFdbVarBinds(varBindsVec, l2SnmpDevice, mapsList, storeInDB, oidList);
                break;
            case 6:
                storeLldpIPVarBinds(varBindsVec, l2SnmpDevice, mapsList, storeInDB, oidList);
                break;
        }
    }

    /**
     * Reads the page as rows of oidLen values: cache address, port, capability and, with the
     * identity OID set, a device id at offset 3. Each usable neighbour gives one map per address
     * returned by getNextAddress, and the maps differ only in endNodeAddress. A row that throws is
     * logged and skipped. With storeInDB set, the pending list is added to the DataObject as type
     * 1 and cleared; decRemainingCount runs after each flush attempt, even a failed one.
     */
    @SuppressWarnings("unchecked")
    private void storeCdpVarBinds(Vector varBindsVec, Layer2SnmpDevice l2SnmpDevice, List<Map> cdpMapsList, boolean storeInDB, SnmpOID[] oidList) {

        int oidLen = oidList.length;
        int varBindsSize = varBindsVec.size();
        Layer2Util l2Util = Layer2Util.getInstance();
        List endNodeList = new ArrayList();
        // When identity resolution is on, the CDP identity OID set adds cdpCacheDeviceId at offset 3.
        boolean identityResolution = Site24x7Layer2Util.getInstance().isIdentityResolutionEnabled();

        // Only complete rows pass. With four columns and 10 values, rows start at 0 and 4, and the
        // trailing 2 values are ignored.
        for (int i = 0; (i + (oidLen - 1)) < varBindsSize; i += oidLen) {
            try {
                SnmpVarBind cdpCacheAddress = (SnmpVarBind) varBindsVec.elementAt(i + 0);
                SnmpVarBind cdpCachePort = (SnmpVarBind) varBindsVec.elementAt(i + 1);
                SnmpVarBind cdpCacheCapability = (SnmpVarBind) varBindsVec.elementAt(i + 2);

                // The address column's raw bytes are read with toByteString and turned into an IP
                // string by convertToIpAddress, then passed through getRouterIntfAddress for this
                // map.
                String ciscoNetworkAddress = ((SnmpString) cdpCacheAddress.getVariable()).toByteString();
                String address = null;
                if (ciscoNetworkAddress != null && !ciscoNetworkAddress.trim().equals("")) {
                    address = l2Util.convertToIpAddress(ciscoNetworkAddress);
                    address = l2Util.getRouterIntfAddress(l2SnmpDevice.getMapId(), address);
                    OpManagerLogger.printLog(4, "Layer2DiscoveryPoller: storeCdpVarBinds: " + l2SnmpDevice.getTargetHost() + " CDP neighbour resolved by advertised address :::: " + address);
                } else if (identityResolution && oidLen > 3) {
                    // No usable advertised address - try resolving the neighbour by its cdpCacheDeviceId.
                    String deviceId = NmsUtil.removeUnwantedChars(((SnmpVarBind) varBindsVec.elementAt(i + 3)).getVariable().toString());
                    String resolved = Site24x7Layer2Util.getInstance().resolveByName(l2SnmpDevice.getMapId(), deviceId);
                    if (resolved != null) {
                        address = resolved;
                        OpManagerLogger.printLog(1, "Layer2DiscoveryPoller: storeCdpVarBinds: " + l2SnmpDevice.getTargetHost() + " CDP neighbour resolved by cdpCacheDeviceId :::: " + deviceId + " -> " + resolved);
                    } else if (deviceId != null && !deviceId.trim().isEmpty()) {
                        OpManagerLogger.printLog(4, "Layer2DiscoveryPoller: storeCdpVarBinds: unresolved CDP neighbour reported by " + l2SnmpDevice.getTargetHost() + " deviceId :::: " + deviceId);
                    }
                }

                // Rows with no resolved address, or whose address isRouterInterface reports for
                // this map, produce no maps.
                if (address != null && !l2Util.isRouterInterface(l2SnmpDevice.getMapId(), address)) {
                    Map cdpMap = new HashMap();
                    cdpMap.put("mapId", l2SnmpDevice.getMapId());
                    cdpMap.put("level", l2SnmpDevice.getPollingLevel());
                    cdpMap.put("deviceAddress", l2SnmpDevice.getTargetHost());
                    // CDP rows carry no local bridge port, so devicePort is fixed at "-1".
                    cdpMap.put("devicePort", "-1");

                    cdpMap.put("endNodePortType", NmsUtil.removeUnwantedChars(cdpCachePort.getVariable().toString()));
                    // The interface index is the second-to-last component of the address value's
                    // OID. Example: an OID ending in ".7.1" first loses ".1", then "7" is kept. An
                    // OID without dots makes the substring calls throw, and the row is skipped by
                    // the catch.
                    String ifIndx = cdpCacheAddress.getObjectID().toString();
                    ifIndx = ifIndx.substring(0, ifIndx.lastIndexOf("."));
                    ifIndx = (ifIndx.substring(ifIndx.lastIndexOf(".") + 1)).trim();
                    if (ifIndx == null || ifIndx == "") {
                        ifIndx = "-1";
                    }
                    cdpMap.put("ifIndex", ifIndx);
                    Map<String, String> ifIndexVsName = l2Util.getIntfMapForDevice(l2SnmpDevice.getMapId(), l2SnmpDevice.getTargetHost());
                    // With no interface map cached for the device, the index itself serves as the
                    // name; with a map that lacks the index, the put below falls back to the index
                    // as well.
                    String ifName = ifIndexVsName != null ? ifIndexVsName.get(ifIndx) : ifIndx;
                    cdpMap.put("ifName", ifName != null ? ifName : ifIndx);
                    // The capability bytes are turned into a node type by
                    // getStringCapabilityForCdp, the same conversion the LLDP rows use.
                    cdpMap.put("endNodeType", l2Util.getStringCapabilityForCdp(((SnmpString) cdpCacheCapability.getVariable()).toByteString()));
                    // One address may expand into several through getNextAddress, and each gets
                    // its own copy of the shared attributes.
                    HashSet<String> addressLis = Layer2Util.getInstance().getNextAddress(address, l2SnmpDevice.getMapId());
                    for (String addr : addressLis) {
                        Map cdpMaptemp = new HashMap();
                        cdpMaptemp.putAll(cdpMap);
                        cdpMaptemp.put("endNodeAddress", addr);
                        cdpMapsList.add(cdpMaptemp);
                        endNodeList.add(addr);
                    }
                }
            } catch (Exception ex) {
                OpManagerLogger.printErr(1, "Layer2DiscoveryPoller: storeCdpVarBinds: Error Occurred While Storing Cdp Values in Map::::" + l2SnmpDevice.getTargetHost(), ex);
            }
        }

        if (storeInDB) {
            try {
                Layer2DBHandler.getInstance().updateCacheToDO(cdpMapsList, 1, l2SnmpDevice, dObj);
                OpManagerLogger.printLog(4, "Layer2DiscoveryPoller: storeCdpVarBinds: Cdp Var Binds Updated to DO For :::: " + l2SnmpDevice.getTargetHost() + " dobj :: " + dObj);
                cdpMapsList.clear();
            } catch (Exception ex) {
                OpManagerLogger.printErr(1, "Layer2DiscoveryPoller: storeCdpVarBinds: Error Occurred While Updating DO For ::::" + l2SnmpDevice.getTargetHost(), ex);
            } finally {
                // Runs once per flush whether updateCacheToDO succeeded or threw.
                Layer2Util.getInstance().decRemainingCount(l2SnmpDevice.getMapId());
            }
        }
    }

    /**
     * Reads rows of chassis-id subtype, chassis id, port description, system name, capability,
     * port-id subtype and port id at offsets 0 to 6, stepping by oidLen. The neighbour's addresses
     * are looked up in this order: management addresses cached by the address walk for the same
     * row index, the chassis id according to its subtype, identity resolution, and finally the
     * optional name or MAC fallback. Each address that is not a router interface yields maps as in
     * the CDP store. Flushes as type 2.
     */
    @SuppressWarnings({"unchecked", "static-access"})
    private void storeLldpVarBinds(Vector varBindsVec, Layer2SnmpDevice l2SnmpDevice, List<Map> lldpMapsList, boolean storeInDB, SnmpOID[] oidList) {
        int oidLen = oidList.length;
        int varBindsSize = varBindsVec.size();
        Layer2Util l2Util = Layer2Util.getInstance();
        List endNodeList = new ArrayList();

        // Rows are stepped by oidLen; a row missing its value at offset 5 or 6 throws on access
        // and is skipped by the per-row catch.
        for (int i = 0; (i + 4) < varBindsSize; i += oidLen) {
            try {

                int lldpRemChassisType = ((SnmpInt) ((SnmpVarBind) varBindsVec.elementAt(i + 0)).getVariable()).intValue();
                String lldpRemChassisID = ((SnmpString) ((SnmpVarBind) varBindsVec.elementAt(i + 1)).getVariable()).toByteString();
                SnmpVarBind lldpRemPortDesc = (SnmpVarBind) varBindsVec.elementAt(i + 2);
                SnmpVarBind lldpRemSysName = (SnmpVarBind) varBindsVec.elementAt(i + 3);
                SnmpVarBind lldpRemSysCapability = (SnmpVarBind) varBindsVec.elementAt(i + 4);
                // The local port number is the second-to-last component of the port-description
                // OID. It becomes ifIndex and the key into the per-device LLDP port map stored by
                // executeSnmpPoller.
                String lldpifIndex = lldpRemPortDesc.getObjectID().toString();
                lldpifIndex = lldpifIndex.substring(0, lldpifIndex.lastIndexOf("."));
                lldpifIndex = lldpifIndex.substring(lldpifIndex.lastIndexOf(".") + 1);
                if (lldpifIndex == null || lldpifIndex == "") {
                    lldpifIndex = "-1";
                }
                int lldpRemPortIDSubType = ((SnmpInt) ((SnmpVarBind) varBindsVec.elementAt(i + 5)).getVariable()).intValue();
                SnmpVarBind lldpRemPortID = (SnmpVarBind) varBindsVec.elementAt(i + 6);
                // Removing the port-description column's root OID leaves the row index suffix.
                // storeLldpIPVarBinds captures the same form as its key, so the two walks meet on
                // this string. Example: the root followed by ".0.3.1" leaves ".0.3.1".
                String index = lldpRemPortDesc.getObjectID().toString().replaceFirst(oidList[2].toString(), "");
                // A hit means the address walk already cached management addresses for this
                // neighbour. A miss also occurs when that walk has not yet reached this row, since
                // both walks run at the same time.
                List<String> addressList = Layer2Cache.getInstance().getlldpIndexRemAddressMap(l2SnmpDevice.getTargetHost()).get(index);
                String sysName = NmsUtil.removeUnwantedChars(lldpRemSysName.getVariable().toString());

                if (addressList != null) {
                    OpManagerLogger.printLog(4, "Layer2DiscoveryPoller: storeLldpVarBinds: " + l2SnmpDevice.getTargetHost() + " neighbour resolved by advertised management address :::: " + addressList + " index :::: " + index);
                }

                // The fallback lookups run only when nothing was cached; a cached list is used as
                // it stands.
                if (addressList == null) {
                    addressList = new ArrayList();

                    // Remote chassis ID: subtype 5 is a network address used directly as the IP,
                    // subtype 4 is a chassis MAC looked up in the ARP mac->IP cache.
                    if (lldpRemChassisType == 5) {
                        addressList.add(lldpRemChassisID);
                        OpManagerLogger.printLog(4, "Layer2DiscoveryPoller: storeLldpVarBinds: " + l2SnmpDevice.getTargetHost() + " neighbour resolved by chassis network-address (subtype 5) :::: " + lldpRemChassisID);
                    } else if (lldpRemChassisType == 4) {
                        Map<String, String> macVsIPCache = Layer2Cache.getInstance().getMacVsIPMap(l2SnmpDevice.getMapId());
                        if (macVsIPCache.containsKey(lldpRemChassisID)) {
                            addressList.add(macVsIPCache.get(lldpRemChassisID));
                            OpManagerLogger.printLog(4, "Layer2DiscoveryPoller: storeLldpVarBinds: " + l2SnmpDevice.getTargetHost() + " neighbour resolved by ARP mac-to-IP (subtype 4) :::: " + lldpRemChassisID + " -> " + macVsIPCache.get(lldpRemChassisID));
                        }
                    }

                    // Site24x7 identity resolution, tried only when the lookups above found nothing.
                    Site24x7Layer2Util s24Layer2Util = Site24x7Layer2Util.getInstance();
                    if (s24Layer2Util.isIdentityResolutionEnabled() && addressList.isEmpty()) {
                        long mapId = l2SnmpDevice.getMapId();
                        String resolvedIP = null;

                        // 1. Chassis MAC (subtype 4) against the chassis MAC index.
                        if (lldpRemChassisType == 4) {
                            resolvedIP = s24Layer2Util.resolveByChassisMac(mapId, lldpRemChassisID);
                            if (resolvedIP != null) {
                                OpManagerLogger.printLog(1, "Layer2DiscoveryPoller: storeLldpVarBinds: " + l2SnmpDevice.getTargetHost() + " neighbour resolved by chassis MAC index :::: " + lldpRemChassisID + " -> " + resolvedIP);
                            }
                        }

                        // 2. Advertised sysName.
                        if (resolvedIP == null) {
                            resolvedIP = s24Layer2Util.resolveByName(mapId, sysName);
                            if (resolvedIP != null) {
                                OpManagerLogger.printLog(1, "Layer2DiscoveryPoller: storeLldpVarBinds: " + l2SnmpDevice.getTargetHost() + " neighbour resolved by advertised sysName :::: " + sysName + " -> " + resolvedIP);
                            }
                        }

                        // 3. Chassis name (subtype 7).
                        if (resolvedIP == null && lldpRemChassisType == 7) {
                            resolvedIP = s24Layer2Util.resolveByName(mapId, lldpRemChassisID);
                            if (resolvedIP != null) {
                                OpManagerLogger.printLog(1, "Layer2DiscoveryPoller: storeLldpVarBinds: " + l2SnmpDevice.getTargetHost() + " neighbour resolved by chassis-name (subtype 7) :::: " + lldpRemChassisID + " -> " + resolvedIP);
                            }
                        }

                        if (resolvedIP != null) {
                            addressList.add(resolvedIP);
                        } else {
                            OpManagerLogger.printLog(4, "Layer2DiscoveryPoller: storeLldpVarBinds: unresolved LLDP neighbour reported by " + l2SnmpDevice.getTargetHost() + " - sysName :::: " + sysName + " chassisIdSubtype :::: " + lldpRemChassisType + " chassisId :::: " + lldpRemChassisID);
                        }
                    }

                    // When the ADD_LLDP_MAC parameter is "true" in any letter case, a neighbour
                    // still without an address gets a name in its place: the system name if not
                    // blank, otherwise a subtype-4 chassis id, each cut to 50 characters by
                    // trimString. setLLDPSysName records the list for the map even when nothing
                    // was added.
                    String addLLDPMacAndSysname = NmsUtil.getParameter("ADD_LLDP_MAC");
                    if ("true".equalsIgnoreCase(addLLDPMacAndSysname) && addressList.isEmpty()) {
                        if (sysName != null && !"".equals(sysName.trim())) {
                            addressList.add(Layer2DBHandler.getInstance().trimString(sysName, 50));
                        } else if (lldpRemChassisID != null && !"".equals(lldpRemChassisID.trim()) && lldpRemChassisType == 4) {
                            addressList.add(Layer2DBHandler.getInstance().trimString(lldpRemChassisID, 50));
                        }

                        l2Util.setLLDPSysName(l2SnmpDevice.getMapId(), addressList);
                    }
                }
                Map<String, String> LLDPifIndexVsName = l2Util.getLLDPMapForDevice(l2SnmpDevice.getMapId(), l2SnmpDevice.getTargetHost());
                // Same fallback as the CDP store: with no LLDP port map the port number is the
                // name, and with a map that lacks it the put below uses the number.
                String ifName = LLDPifIndexVsName != null ? LLDPifIndexVsName.get(lldpifIndex) : lldpifIndex;

                // Unlike the ARP and route stores, this method does not filter addresses that
                // repeat across rows.
                for (String address : addressList) {
                    if (!l2Util.isRouterInterface(l2SnmpDevice.getMapId(), address)) {
                        Map lldpMap = new HashMap();
                        lldpMap.put("mapId", l2SnmpDevice.getMapId());
                        lldpMap.put("level", l2SnmpDevice.getPollingLevel());
                        lldpMap.put("deviceAddress", l2SnmpDevice.getTargetHost());
                        lldpMap.put("devicePort", "-1");
                        lldpMap.put("endNodePortType", NmsUtil.removeUnwantedChars(lldpRemPortID.getVariable().toString()));
                        lldpMap.put("endNodePortSubType", lldpRemPortIDSubType);
                        lldpMap.put("ifIndex", lldpifIndex);
                        lldpMap.put("ifName", ifName != null ? ifName : lldpifIndex);
                        lldpMap.put("endNodeType", l2Util.getStringCapabilityForCdp(((SnmpString) lldpRemSysCapability.getVariable()).toByteString()));
                        HashSet<String> addrLis = Layer2Util.getInstance().getNextAddress(address, l2SnmpDevice.getMapId());
                        for (String addr : addrLis) {
                            Map lldpMaptemp = new HashMap();
                            lldpMaptemp.putAll(lldpMap);
                            lldpMaptemp.put("endNodeAddress", addr);
                            lldpMapsList.add(lldpMaptemp);
                            endNodeList.add(addr);
                        }
                    }
                }
            } catch (Exception ex) {
                OpManagerLogger.printErr(1, "Layer2DiscoveryPoller: storeLldpVarBinds: Error Occurred While Storing Lldp Values in Map::::" + l2SnmpDevice.getTargetHost(), ex);
            }
        }

        if (storeInDB) {
            try {
                Layer2DBHandler.getInstance().updateCacheToDO(lldpMapsList, 2, l2SnmpDevice, dObj);
                OpManagerLogger.printLog(4, "Layer2DiscoveryPoller: storeLldpVarBinds: Lldp Var Binds Updated to DO For :::: " + l2SnmpDevice.getTargetHost() + " dobj :: " + dObj);
                lldpMapsList.clear();
            } catch (Exception ex) {
                OpManagerLogger.printErr(1, "Layer2DiscoveryPoller: storeLldpVarBinds: Error Occurred While Updating DO For ::::" + l2SnmpDevice.getTargetHost(), ex);
            } finally {
                Layer2Util.getInstance().decRemainingCount(l2SnmpDevice.getMapId());
            }
        }
    }

    /**
     * Builds the per-host cache that maps an LLDP row index to neighbour addresses, from the
     * management-address walk. It makes no maps and never writes to the DataObject, so storeInDB
     * and lldpMapsList go unused. decRemainingCount runs at the end of every call, with or without
     * storeInDB. Each row reads two values, column 0 then column 1.
     */
    @SuppressWarnings({"unchecked", "static-access"})
    private void storeLldpIPVarBinds(Vector varBindsVec, Layer2SnmpDevice l2SnmpDevice, List<Map> lldpMapsList, boolean storeInDB, SnmpOID[] oidList) {
        OpManagerLogger.printLog(4, "Layer2DiscoveryPoller LLDP IP Response " + l2SnmpDevice.getTargetHost());
        int oidLen = oidList.length;
        int varBindsSize = varBindsVec.size();
        Layer2Util l2Util = Layer2Util.getInstance();
        List addressList = null;

        Map<String, List<String>> lldpIndexRemAddressMap = Layer2Cache.getInstance().getlldpIndexRemAddressMap(l2SnmpDevice.getTargetHost());
        try {
            // Stops when fewer than two values remain; steps by oidLen.
            for (int i = 0; (i + (1)) < varBindsSize; i += oidLen) {
                try {
                    SnmpVarBind lldpRemIfSubType = (SnmpVarBind) varBindsVec.elementAt(i + 0);
                    SnmpVarBind lldpRemIPAddress = (SnmpVarBind) varBindsVec.elementAt(i + 1);

                    String address = null;
                    boolean toSkip = false;
                    // Only a column-1 value inside its own subtree is used; its string form is
                    // both the address and part of the pattern.
                    if (SnmpTarget.isInSubTree(oidList[1], lldpRemIPAddress.getObjectID())) {
                        address = lldpRemIPAddress.getVariable().toString();
                        // The pattern is built from the address column's root OID, so the literal
                        // dots in the address act as regex wildcards.
                        Pattern p = Pattern.compile(oidList[1] + "([.\\w]+).\\d.4." + "(" + address + ")" + "$");
                        Matcher m = p.matcher(lldpRemIPAddress.getObjectID().toString());

                        if (m.find()) {
                            // A new key creates its list and sets toSkip, so the column-0 block
                            // below adds nothing for this row. For a key seen before, both blocks
                            // run and may add the same address twice.
                            if ((addressList = lldpIndexRemAddressMap.get(m.group(1))) == null) {
                                toSkip = true;
                                lldpIndexRemAddressMap.put(m.group(1), addressList = new ArrayList<String>());
                            }
                            addressList.add(l2Util.getRouterIntfAddress(l2SnmpDevice.getMapId(), address));
                            lldpIndexRemAddressMap.put(m.group(1), addressList);
                        }
                    }

                    if (!toSkip && SnmpTarget.isInSubTree(oidList[0], lldpRemIfSubType.getObjectID())) {
                        // Column 0 carries the address only in its OID index, so the address is
                        // read from the OID with a strict dotted-quad pattern instead of from the
                        // value.
                        Pattern p = Pattern.compile(oidList[0] + "([.\\w]+).\\d.4." + "("
                                + "(?:(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\.){3}(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)"
                                + ")$");
                        Matcher m = p.matcher(lldpRemIfSubType.getObjectID().toString());
                        if (m.find()) {
                            if ((addressList = lldpIndexRemAddressMap.get(m.group(1))) == null) {
                                lldpIndexRemAddressMap.put(m.group(1), addressList = new ArrayList<String>());
                            }
                            addressList.add(l2Util.getRouterIntfAddress(l2SnmpDevice.getMapId(), m.group(2)));
                            lldpIndexRemAddressMap.put(m.group(1), addressList);
                        }
                    }
                    // Written back after every row, so rows handled before an exception in a later
                    // row stay in the cache.
                    Layer2Cache.getInstance().setlldpIndexRemAddressMap(l2SnmpDevice.getTargetHost(), lldpIndexRemAddressMap);
                } catch (Exception e) {
                    OpManagerLogger.printErr(1, "Layer2DiscoveryPoller: storeLldpIPVarBinds: Error Occurred While Updating cache For ::::" + l2SnmpDevice.getTargetHost(), e);
                }
            }
            OpManagerLogger.printLog(4, "Layer2DiscoveryPoller: storeLldpIPVarBinds: Lldp Var Binds(IPAddress) Updated to Map For :::: " + l2SnmpDevice.getTargetHost() + " addresslist :: " + Layer2Cache.getInstance().getlldpIndexRemAddressMap(l2SnmpDevice.getTargetHost()));
        } catch (Exception ex) {
            OpManagerLogger.printErr(1, "Layer2DiscoveryPoller: storeLldpIPVarBinds: Error Occurred While Updating Map For ::::" + l2SnmpDevice.getTargetHost(), ex);
        } finally {
            Layer2Util.getInstance().decRemainingCount(l2SnmpDevice.getMapId());
        }
    }

    /**
     * Reads rows of five values: destination, interface index, next hop, route type and mask.
     * After getRouterIntfAddress, the next hop becomes routeNextHop. Rows whose next hop is a
     * router interface for the map, or repeat a next hop already taken in this call, are skipped.
     * A non-numeric ifIndex or route type makes Integer.parseInt throw, and that row is dropped by
     * the catch. Flushes as type 3.
     */
    @SuppressWarnings("unchecked")
    private void storeRouteVarBinds(Vector varBindsVec, Layer2SnmpDevice l2SnmpDevice, List<Map> ipRouteMapsList, boolean storeInDB, SnmpOID[] oidList) {
        int oidLen = oidList.length;
        int varBindsSize = varBindsVec.size();
        Layer2Util l2Util = Layer2Util.getInstance();
        List endNodeList = new ArrayList();
        for (int i = 0; (i + 4) < varBindsSize; i += oidLen) {
            try {
                SnmpVarBind routeDest = (SnmpVarBind) varBindsVec.elementAt(i + 0);
                SnmpVarBind ifIndex = (SnmpVarBind) varBindsVec.elementAt(i + 1);
                SnmpVarBind routeNextHop = (SnmpVarBind) varBindsVec.elementAt(i + 2);
                SnmpVarBind routeType = (SnmpVarBind) varBindsVec.elementAt(i + 3);
                SnmpVarBind routeMask = (SnmpVarBind) varBindsVec.elementAt(i + 4);

                String deviceAddress = l2SnmpDevice.getTargetHost();
                String ifIndexVal = ifIndex.getVariable().toString();
                Map<String, String> ifIndexVsName = l2Util.getIntfMapForDevice(l2SnmpDevice.getMapId(), deviceAddress);
                String ifName = ifIndexVsName != null ? ifIndexVsName.get(ifIndexVal) : ifIndexVal;
                String address = l2Util.getRouterIntfAddress(l2SnmpDevice.getMapId(), routeNextHop.getVariable().toString());

                // endNodeList lives only for this call, so the same next hop can still be stored
                // again from a later page.
                if (!l2Util.isRouterInterface(l2SnmpDevice.getMapId(), address) && !endNodeList.contains(address)) {
                    Map routeMap = new HashMap();
                    routeMap.put("mapId", l2SnmpDevice.getMapId());
                    routeMap.put("level", l2SnmpDevice.getPollingLevel());
                    routeMap.put("routerAddress", deviceAddress);
                    routeMap.put("ifIndex", Integer.parseInt(ifIndexVal));
                    routeMap.put("ifName", ifName != null ? ifName : ifIndexVal);
                    routeMap.put("routeNextHop", address);
                    routeMap.put("routeType", Integer.parseInt(routeType.getVariable().toString()));
                    routeMap.put("routeMask", routeMask.getVariable().toString());
                    routeMap.put("routeDest", routeDest.getVariable().toString());
                    ipRouteMapsList.add(routeMap);
                    endNodeList.add(address);
                }
            } catch (Exception ex) {
                OpManagerLogger.printErr(1, "Layer2DiscoveryPoller: storeRouteVarBinds: Error Occurred While Storing Router in Map::::" + l2SnmpDevice.getTargetHost(), ex);
            }
        }
        if (storeInDB) {
            try {
                Layer2DBHandler.getInstance().updateCacheToDO(ipRouteMapsList, 3, l2SnmpDevice, dObj);
                OpManagerLogger.printLog(4, "Layer2DiscoveryPoller: storeRouteVarBinds: IpRoute Var Binds Updated to DO For :::: " + l2SnmpDevice.getTargetHost());
                ipRouteMapsList.clear();
            } catch (Exception ex) {
                OpManagerLogger.printErr(1, "Layer2DiscoveryPoller: storeRouteVarBinds: Error Occurred While Updating DO For ::::" + l2SnmpDevice.getTargetHost(), ex);
            } finally {
                Layer2Util.getInstance().decRemainingCount(l2SnmpDevice.getMapId());
            }
        }

    }

    /**
     * Reads rows of four values: interface index, physical address, network address and type. It
     * drops rows whose network address is a router interface or already appeared in this call, and
     * uses -1 for a non-numeric index. Flushes as type 4. For device type 17, the map's router
     * interface properties are then read back through getRouterIntfProp and handed to Layer2Util
     * when present.
     */
    @SuppressWarnings("unchecked")
    private void storeArpVarBinds(Vector varBindsVec, Layer2SnmpDevice l2SnmpDevice, List<Map> arpMapsList, boolean storeInDB, SnmpOID[] oidList) {
        int oidLen = oidList.length;
        int varBindsSize = varBindsVec.size();
        Layer2Util l2Util = Layer2Util.getInstance();
        List endNodeList = new ArrayList();
        for (int i = 0; (i + 3) < varBindsSize; i += oidLen) {
            try {
                SnmpVarBind ifIndex = (SnmpVarBind) varBindsVec.elementAt(i + 0);
                SnmpVarBind phyAddress = (SnmpVarBind) varBindsVec.elementAt(i + 1);
                SnmpVarBind netAddress = (SnmpVarBind) varBindsVec.elementAt(i + 2);
                SnmpVarBind type = (SnmpVarBind) varBindsVec.elementAt(i + 3);

                String deviceAddress = l2SnmpDevice.getTargetHost();
                String ifIndexVal = ifIndex.getVariable().toString();
                Map<String, String> ifIndexVsName = l2Util.getIntfMapForDevice(l2SnmpDevice.getMapId(), deviceAddress);
                String ifName = ifIndexVsName != null ? ifIndexVsName.get(ifIndexVal) : ifIndexVal;
                String address = l2Util.getRouterIntfAddress(l2SnmpDevice.getMapId(), netAddress.getVariable().toString());

                if (!l2Util.isRouterInterface(l2SnmpDevice.getMapId(), address) && !endNodeList.contains(address)) {
                    Map macVsIpMap = new HashMap();
                    macVsIpMap.put("mapId", l2SnmpDevice.getMapId());
                    macVsIpMap.put("level", l2SnmpDevice.getPollingLevel());
                    macVsIpMap.put("deviceAddress", deviceAddress);
                    macVsIpMap.put("ifIndex", Layer2Util.getInstance().isNumeric(ifIndexVal) ? Integer.parseInt(ifIndexVal) : -1);
                    macVsIpMap.put("ifName", ifName != null ? ifName : ifIndexVal);
                    // The MAC is kept as the raw byte string of the value, not its display form.
                    macVsIpMap.put("endPhysAddress", ((SnmpString) phyAddress.getVariable()).toByteString());
                    macVsIpMap.put("endNetAddress", address);
                    macVsIpMap.put("type", type.getVariable().toString());
                    arpMapsList.add(macVsIpMap);
                    endNodeList.add(address);
                }
            } catch (Exception ex) {
                OpManagerLogger.printErr(1, "Layer2DiscoveryPoller: storeArpVarBinds: Error Occurred While Storing Arp Values in Map::::" + l2SnmpDevice.getTargetHost(), ex);
            }
        }
        if (storeInDB) {
            try {
                Layer2DBHandler.getInstance().updateCacheToDO(arpMapsList, 4, l2SnmpDevice, dObj);
                // Reached only when updateCacheToDO did not throw, since an exception jumps
                // straight to the catch.
                if (l2SnmpDevice.getType() == 17) {
                    Properties props = Layer2DBHandler.getInstance().getRouterIntfProp(l2SnmpDevice.getMapId());
                    if (props != null) {
                        Layer2Util.getInstance().setRouterIntfProps(l2SnmpDevice.getMapId(), props);
                    }
                }
                OpManagerLogger.printLog(4, "Layer2DiscoveryPoller: storeArpVarBinds: Arp Var Binds Updated to DO For :::: " + l2SnmpDevice.getTargetHost() + " dobj :: " + dObj);
                arpMapsList.clear();
            } catch (Exception ex) {
                OpManagerLogger.printErr(1, "Layer2DiscoveryPoller: storeArpVarBinds: Error Occurred While Updating DO For ::::" + l2SnmpDevice.getTargetHost(), ex);
            } finally {
                Layer2Util.getInstance().decRemainingCount(l2SnmpDevice.getMapId());
            }
        }
    }

    /**
     * Reads rows of three values: MAC, bridge port and status, with no duplicate or
     * router-interface filtering. The bridge port is mapped to an interface index through the
     * per-device port map loaded in executeSnmpPoller for type 18 devices, and the index to a name
     * through the interface map. Flushes as type 5.
     */
    @SuppressWarnings("unchecked")
    private void storeFdbVarBinds(Vector varBindsVec, Layer2SnmpDevice l2SnmpDevice, List<Map> fdbMapsList, boolean storeInDB, SnmpOID[] oidList) {
        int oidLen = oidList.length;
        int varBindsSize = varBindsVec.size();
        for (int i = 0; (i + 2) < varBindsSize; i += oidLen) {
            try {
                SnmpVarBind fdbAddress = (SnmpVarBind) varBindsVec.elementAt(i + 0);
                SnmpVarBind fdbPort = (SnmpVarBind) varBindsVec.elementAt(i + 1);
                SnmpVarBind fdbStatus = (SnmpVarBind) varBindsVec.elementAt(i + 2);
                String endPhysAddress;

                // When the value's byte string is blank, the MAC is derived from the varbind's tag
                // string by getFdbAddressValue.
                if (((SnmpString) fdbAddress.getVariable()).toByteString().trim().equalsIgnoreCase("")) {
                    endPhysAddress = Layer2Util.getInstance().getFdbAddressValue(fdbAddress.toTagString());
                } else {
                    endPhysAddress = ((SnmpString) fdbAddress.getVariable()).toByteString().trim();
                }

                String deviceAddress = l2SnmpDevice.getTargetHost();
                String devicePort = fdbPort.getVariable().toString();
                Map<String, String> portVsIfIndex = Layer2Util.getInstance().getPortVsIfIndexMapForDevice(l2SnmpDevice.getMapId(), deviceAddress);
                // With no port map, the bridge port itself serves as the ifIndex. With a map that
                // lacks the port, ifIndex becomes -1 and ifName stays "unknown".
                String ifIndexVal = portVsIfIndex != null ? portVsIfIndex.get(devicePort) : devicePort;
                Map fdbMap = new HashMap();
                fdbMap.put("mapId", l2SnmpDevice.getMapId());
                fdbMap.put("level", l2SnmpDevice.getPollingLevel());
                fdbMap.put("deviceAddress", l2SnmpDevice.getTargetHost());
                fdbMap.put("devicePort", devicePort);

                String ifName = "unknown";
                if (ifIndexVal != null) {
                    Map<String, String> ifIndexVsName = Layer2Util.getInstance().getIntfMapForDevice(l2SnmpDevice.getMapId(), deviceAddress);
                    ifName = ifIndexVsName != null ? ifIndexVsName.get(ifIndexVal) : ifIndexVal;
                } else {
                    ifIndexVal = "-1";
                }
                // A non-numeric index is stored as -1.
                fdbMap.put("ifIndex", Layer2Util.getInstance().isNumeric(ifIndexVal) ? Integer.parseInt(ifIndexVal) : -1);
                fdbMap.put("ifName", ifName != null ? ifName : ifIndexVal);
                fdbMap.put("endPhysAddress", endPhysAddress);
                fdbMap.put("portStatus", fdbStatus.getVariable().toString());
                fdbMapsList.add(fdbMap);
            } catch (Exception ex) {
                OpManagerLogger.printErr(1, "Layer2DiscoveryPoller: storeFdbVarBinds: Error Occurred While Storing Fdb Values in Map::::" + l2SnmpDevice.getTargetHost(), ex);
            }
        }
        if (storeInDB) {
            try {
                Layer2DBHandler.getInstance().updateCacheToDO(fdbMapsList, 5, l2SnmpDevice, dObj);
                OpManagerLogger.printLog(4, "Layer2DiscoveryPoller: storeFdbVarBinds: Fdb Var Binds Updated to DO For :::: " + l2SnmpDevice.getTargetHost() + " dobj :: " + dObj);
                fdbMapsList.clear();
            } catch (Exception ex) {
                OpManagerLogger.printErr(1, "Layer2DiscoveryPoller: storeFdbVarBinds: Error Occurred While Updating DO For ::::" + l2SnmpDevice.getTargetHost(), ex);
            } finally {
                Layer2Util.getInstance().decRemainingCount(l2SnmpDevice.getMapId());
            }
        }
    }

    /**
     * Walks the interface name columns synchronously and maps each column-0 value to the column-1
     * value. Version 0 uses snmpGetAllList rows and skips rows holding a null; other versions use
     * getBulkResultMap. An exception is printed and the map is returned as filled so far. On the
     * bulk path that map is empty, because the result is assigned only on return.
     */
    public Map<String, String> getIfIndexVsName(Layer2SnmpDevice l2SnmpDevice) {
        Map<String, String> ifIndexVsName = new HashMap<String, String>();
        try {
            SnmpTarget target = Layer2Util.getInstance().getSnmpTarget(l2SnmpDevice);
            target.setObjectIDList(Layer2Constants.IFMAPOIDLIST);
            if (target.getSnmpVersion() == 0) {
                String result[][] = target.snmpGetAllList();
                if (result == null) {
                    return ifIndexVsName;
                }
                for (int i = 0; i < result.length; i++) {
                    if (result[i][0] != null && result[i][1] != null) {
                        ifIndexVsName.put(result[i][0], result[i][1]);
                    }
                }
            } else {
                ifIndexVsName = getBulkResultMap(Layer2Constants.IFMAPOIDLIST, target);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return ifIndexVsName;
    }

    /**
     * Walks LLDPLOCALPORTOID synchronously and maps the last OID component of each row's first
     * value to that value's string. An empty or null result logs the target's error string and
     * returns an empty map; an exception is printed and the entries collected so far are returned.
     */
    public Map<String, String> getLLDPLocalportID(Layer2SnmpDevice l2SnmpDevice) {
        Map<String, String> PortIdvsDesc = new HashMap<String, String>();
        try {
            SnmpTarget target = Layer2Util.getInstance().getSnmpTarget(l2SnmpDevice);
            target.setSnmpOIDList(Layer2Constants.LLDPLOCALPORTOID);

            SnmpVarBind[][] varbinds = target.snmpGetAllVariableBindings();
            if (varbinds == null || varbinds.length == 0) {
                NmsLogMgr.MISCERR.log("Error while getting  lldpLocalPortID - " + target.getTargetHost() + " : " + target.getErrorString(), 2);
                return PortIdvsDesc;
            }
            for (int i = 0; i < varbinds.length; i++) {
                String indexOid = varbinds[i][0].getObjectID().toString();
                // Everything after the last dot is the key, for example "12" from an OID ending in
                // ".12".
                String portId = indexOid.substring(indexOid.lastIndexOf(".") + 1, indexOid.length()).trim();
                String portDesc = varbinds[i][0].getVariable().toString();
                PortIdvsDesc.put(portId, portDesc);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return PortIdvsDesc;
    }

    /**
     * Same shape as getIfIndexVsName over PORTVSIFINDEXOIDLIST. Column-0 values become keys and
     * column-1 values become values, which storeFdbVarBinds uses as bridge port to interface
     * index.
     */
    public Map getPortVsIfIndex(Layer2SnmpDevice l2SnmpDevice) {
        Map<String, String> portVsIfIndex = new HashMap<String, String>();
        try {
            SnmpTarget target = Layer2Util.getInstance().getSnmpTarget(l2SnmpDevice);
            target.setObjectIDList(Layer2Constants.PORTVSIFINDEXOIDLIST);
            if (target.getSnmpVersion() == 0) {
                String result[][] = target.snmpGetAllList();
                if (result == null) {
                    return portVsIfIndex;
                }
                for (int i = 0; i < result.length; i++) {
                    if (result[i][0] != null && result[i][1] != null) {
                        portVsIfIndex.put(result[i][0], result[i][1]);
                    }
                }
            } else {
                portVsIfIndex = getBulkResultMap(Layer2Constants.PORTVSIFINDEXOIDLIST, target);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return portVsIfIndex;
    }

    // Walks two columns with GETBULK; column 0 values become keys, column 1 values become values.
    public Map<String, String> getBulkResultMap(String[] oidList, SnmpTarget target) {
        target.setObjectIDList(oidList);
        // 50 rows per column for each blocking GETBULK page.
        target.setMaxRepetitions(50);
        Map<String, String> resultMap = new HashMap<String, String>();
        // rootOIDs keeps the original columns for the subtree checks while oidList is replaced by
        // continuation OIDs on each page.
        String rootOIDs[] = oidList;
        while (true) {
            boolean isInSubTree = true;
            // The result is indexed by column, then by row; the map keys come from column 0 and
            // the values from column 1.
            SnmpVarBind varBinds[][] = target.snmpGetBulkVariableBindings();
            int maxLen = 0;
            // A null result or any error code ends the walk and returns the rows from earlier
            // pages.
            if (varBinds == null || target.getErrorCode() != 0) {
                return resultMap;
            }
            // getCollectedRowCount gives the number of rows on this page; zero ends the walk.
            maxLen = Layer2Util.getInstance().getCollectedRowCount(varBinds, oidList.length);
            if (maxLen == 0) {
                return resultMap;
            }

            SnmpVarBind lastVarBind = varBinds[1][maxLen - 1];
            // When the last row of column 1 has no error and still lies under column 1's root,
            // every row of the page is taken, and the next request starts from the last OIDs of
            // both columns. Only column 1 is checked against its root.
            if (lastVarBind.getErrindex() == 0) {
                SnmpOID lastOID = varBinds[1][maxLen - 1].getObjectID();
                if (SnmpTarget.isInSubTree(new SnmpOID(rootOIDs[1]), lastOID)) {
                    for (int i = 0; i < maxLen; i++) {
                        resultMap.put(varBinds[0][i].getVariable().toString(), varBinds[1][i].getVariable().toString());
                    }
                    oidList = new String[2];
                    oidList[0] = varBinds[0][maxLen - 1].getObjectID().toString();
                    oidList[1] = varBinds[1][maxLen - 1].getObjectID().toString();
                    target.setObjectIDList(oidList);
                    continue;
                }
                // Otherwise rows are kept up to the first column-1 value outside its root or
                // carrying an error index, and the walk then stops.
                for (int j = 0; j < maxLen; j++) {
                    if (!SnmpTarget.isInSubTree(new SnmpOID(rootOIDs[1]), varBinds[1][j].getObjectID()) || varBinds[1]
                            [j].getErrindex() != 0) {
                        isInSubTree = false;
                        break;
                    }
                    resultMap.put(varBinds[0][j].getVariable().toString(), varBinds[1][j].getVariable().toString());
                }

            }
            else {
                // The same row-by-row scan, used when the last row reports an error index.
                for (int j = 0; j < maxLen; j++) {
                    if (!SnmpTarget.isInSubTree(new SnmpOID(rootOIDs[1]), varBinds[1][j].getObjectID()) || varBinds[1]
                            [j].getErrindex() != 0) {
                        isInSubTree = false;
                        break;
                    }
                    resultMap.put(varBinds[0][j].getVariable().toString(), varBinds[1][j].getVariable().toString());
                }
            }
            // A page that ended partway through the table ends the walk, and the map is returned.
            if (!isInSubTree) {
                break;
            }
        }
        return resultMap;
    }

}
