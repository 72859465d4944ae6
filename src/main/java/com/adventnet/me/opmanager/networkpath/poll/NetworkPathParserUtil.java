/*
 * Parses the raw output of trace-TCP runs for one network path, whether the runs come from an
 * agent as a map or from a local poll, and stores the results. Each run is parsed into one shared
 * output object, from which per-link details are computed; hop, link and packet-loss/latency data
 * are then stored and the path's availability is updated. One of the two setPollDetails methods
 * must be called first, because parsing and failure logging use the polled data, path details and
 * store time they set. Every failure is audited, and parse and timeout failures also remove the
 * poll from the poll cache.
 */
package com.adventnet.me.opmanager.networkpath.poll;

import com.adventnet.me.opmanager.networkpath.server.NetworkPathDetails;
import com.adventnet.me.opmanager.server.audit.DataCollectionAudit;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.nms.poll.CollectedInfo;
import com.adventnet.nms.poll.PollAPI;
import com.adventnet.nms.poll.PolledData;
import com.adventnet.nms.util.NmsUtil;
import com.calvodex.opmanager.agent.logger.AgentLogger;

import java.util.List;
import java.util.Map;
import java.util.Properties;

public class NetworkPathParserUtil {
    /**
     * Looked up on the first agent-side call and then shared by all instances;
     * getMatchedPolledData depends on it being set.
     */
    private static PollAPI pollAPI= null;
    private NetworkPathDetails pathDetails;
    private PolledData networkPathPD;
    /**
     * A single timestamp is used for every store of one poll. The local path takes the time
     * setPollDetails ran, and the agent path takes the time its caller supplies.
     */
    private long storeTime = 0L;

    public void setPollDetails(PolledData pdToPoll, NetworkPathDetails pathDetails) {
        this.networkPathPD = pdToPoll;
        this.pathDetails = pathDetails;
        storeTime = System.currentTimeMillis();
    }

    /**
     * Finds the polled data named by the key and derives the path details from that data's agent.
     * It returns false, with no fields changed, when there is no match or any exception occurs.
     */
    public boolean setPollDetails(String npPDName, long storeTime) {
        try {
                if(pollAPI == null) {
                    pollAPI = (PollAPI)NmsUtil.getAPI("PollAPI");
                }
                PolledData pdToPoll =  getMatchedPolledData(npPDName);
                if(pdToPoll == null) {
                    AgentLogger.printErr(4,"[NTWKPATH MONITOR] :: PD not found for the Monitor :: "+npPDName);
                    return false;
                }
                this.networkPathPD = pdToPoll;
                pathDetails = NetworkPathDetails.getNetworkPathDetails(pdToPoll.getAgent());
                this.storeTime = storeTime;
                return true;
            } catch (Exception npAgt) {
                AgentLogger.printErr(1,"[NTWKPATH MONITOR] :: NP Polling failed for PD :: "+npPDName+" ERROR :: "+npAgt);
                return false;
            }
    }

    /**
     * Reads the keys PDName, ERRORMSG and OUTPUTDATA. An agent error on its own does not stop
     * parsing if output data is also present. When both an error and empty data occur, only the
     * error is audited, so each failure is logged once. Neither case removes the poll key.
     */
    public boolean npDataSaver_Agent(Map npOutput) {
        String npPDName = (String)npOutput.get("PDName");
        String errMsg_Agent = (String)npOutput.get("ERRORMSG");
        List collectedData = (List) npOutput.get("OUTPUTDATA");
        boolean errReceived = false;
        if(errMsg_Agent != null) {
            AgentLogger.printErr(1,"[NTWKPATH MONITOR] :: NP Polling failed for PD :: "+npPDName+" ERROR :: "+errMsg_Agent);
            logDataCollectionFailure("ERROR received from Agent :: " + errMsg_Agent, false);
            errReceived = true;
        }
        if(collectedData == null || collectedData.isEmpty()) {
            AgentLogger.printErr(1,"[NTWKPATH MONITOR] :: NP Polling failed for PD :: "+npPDName+" ERROR :: data not received from agent source");
            if(!errReceived) {
                logDataCollectionFailure("Output Data not received from agent source", false);
            }
            return false;
        }
        return parseAndStoreData(collectedData);
    }

    /**
     * Each element is parsed as run number i+1 into the same TraceTCPCMDOutput, so the runs
     * accumulate. The first TraceTCPError or parser exception stops the loop, leaves later entries
     * unparsed, audits the failure, removes the poll and returns false.
     */
    public boolean parseAndStoreData(List npResultData) {
        String pathStr = pathDetails.getSource()+"_"+pathDetails.getDestination()+":"+pathDetails.getPort();
        TraceTCPCMDOutput traceTCPCMDOutput = new TraceTCPCMDOutput(pathDetails.getDestination(), pathDetails.getPort());
        for(int i=0;i<npResultData.size();i++) {
            try {
                TraceTCPParser.parseOutput(i+1, (String)npResultData.get(i), traceTCPCMDOutput);
            } catch (TraceTCPError e) {
                OpManagerLogger.printErr(1, "NetworkPathParserUtil: PATH: " + pathStr + " TRACE_TCP_ERROR: " + (String) npResultData.get(i), e);
                e.printStackTrace();
                logDataCollectionFailure(e.getMessage(),true);
                return false;
            } catch(TraceTCPParserException e) {
                OpManagerLogger.printErr(1, "NetworkPathParserUtil: PATH: " + pathStr + " TRACE_TCP_PARSER_ERROR: " + (String) npResultData.get(i), e);
                e.printStackTrace();
                logDataCollectionFailure(e.getMessage(),true);
                return false;
            }
            OpManagerLogger.printLog(4, "NetworkPathParserUtil: " + "OUTPUT: " + (String) npResultData.get(i));
        }
        Map<String,TraceTCPLinkDetails> linkDetails = TraceTCPComputation.computePathDetails(pathDetails, traceTCPCMDOutput);
        Double overAllAvgLatency = traceTCPCMDOutput.getOverAllAvgLatency();
        // A missing overall average latency is treated as partial, timed-out output, and nothing
        // is stored for this poll.
        if(overAllAvgLatency == null) {
            OpManagerLogger.printLog(1, "NetworkPathParserUtil.java :: parseAndStoreData : "+networkPathPD.getParentObj()+" overAllAvgLatency : "+overAllAvgLatency);
            logDataCollectionFailure("Partial output. Timedout",true);
            return false;
        }
        // All three stores, and then the availability update, use the same storeTime, so the data
        // of one poll share one timestamp.
        NetworkPathDataStore dataStore = NetworkPathDataStore.getInstance();
        dataStore.storeHopDetails(storeTime, networkPathPD, traceTCPCMDOutput.getAllHopDetailsList());
        dataStore.storeLinkDetails(storeTime, networkPathPD, linkDetails);
        dataStore.storePacketLossAndLatency(storeTime, networkPathPD, traceTCPCMDOutput);

        NetworkPathFaultUtil faultUtil = NetworkPathFaultUtil.getInstance();
        faultUtil.updateAvailabilityStatus(pathDetails, traceTCPCMDOutput, storeTime, networkPathPD, linkDetails);

        return true;
    }

    /**
     * Records the message against the current polled data in the data collection audit. When
     * removePollKey is true it also drops the poll from NetworkPathPollCache. It needs
     * networkPathPD to be set already.
     */
    private void logDataCollectionFailure(String message, boolean removePollKey) {
        CollectedInfo cinfo = new CollectedInfo();
        cinfo.addPolledData(networkPathPD);
        cinfo.setErrorMessage(networkPathPD, message);
        DataCollectionAudit.getInstance().logFailure(cinfo);
        if(removePollKey) {
            NetworkPathPollCache.getInstance().removePoll(networkPathPD);
        }
    }

    /**
     * The key must be tab-separated with the parent object in the second field, so "a\tpath1" is
     * matched by parentObj "path1". A key without a tab, or a query with no result, throws, and
     * that exception yields null. When several objects match, the first is used.
     */
    private static PolledData getMatchedPolledData(String pollDataKey) {
        try {
            Properties matchProps = new Properties();
            matchProps.setProperty("name", "NetworkPath");
            matchProps.setProperty("parentObj", pollDataKey.split("\t")[1]);
            return (PolledData) pollAPI.getObjects("PolledData", matchProps).elementAt(0);
        } catch(Exception ex) {
            AgentLogger.printErr(1,"[NTWKPATH MONITOR] :: getMatchPolledData - couldn't get polleddata for "+pollDataKey+" : error : ",ex);
            return null;
        }
    }
}
