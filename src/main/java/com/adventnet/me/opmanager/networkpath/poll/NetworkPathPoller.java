/*
 * Polls one network path as a Runnable. Each run executes the trace command up to
 * TRACETCP_REQUEST_COUNT times, collects the outputs and passes them to NetworkPathParserUtil for
 * parsing and storage, then removes the poll from NetworkPathPollCache. The constructor records
 * the time of scheduling so that run can measure how long the task waited before it started.
 */
package com.adventnet.me.opmanager.networkpath.poll;

import com.adventnet.me.opmanager.networkpath.server.NetworkPathDBUtils;
import com.adventnet.me.opmanager.networkpath.server.NetworkPathDetails;
import com.adventnet.me.opmanager.server.audit.DataCollectionAudit;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.nms.poll.CollectedInfo;
import com.adventnet.nms.poll.PolledData;

import java.util.ArrayList;
import java.util.List;

public class NetworkPathPoller implements Runnable{

    private NetworkPathDetails pathDetails;
    private PolledData networkPathPD;
    /**
     * Taken at construction and compared with the start of run, to measure queue delay.
     */
    long scheduledTime =0L;

    public NetworkPathPoller(PolledData pdToPoll) {
        this.networkPathPD = pdToPoll;
        this.pathDetails = NetworkPathDetails.getNetworkPathDetails(pdToPoll.getAgent());
        scheduledTime = System.currentTimeMillis();
    }

    @Override
    public void run() {
        long waitingTime = System.currentTimeMillis()-scheduledTime;
        String pathStr = pathDetails.getSource()+"_"+pathDetails.getDestination()+":"+pathDetails.getPort();
        // A wait of more than 60000 ms is also logged at level 1. Every wait is logged at level 4.
        if(waitingTime >60*1000L) {
            OpManagerLogger.printLog(1, "NetworkPathPoller.run: PATH : "+pathStr+" Waiting time more than one minute: " + waitingTime );
        }
        OpManagerLogger.printLog(4, "NetworkPathPoller.run: PATH : " + pathStr+" Waiting time: "+waitingTime );
        CMDExecutor cmdExecutor = new TraceTCPCMDExecutor(pathDetails);
        // The setting is parsed on each run. Values above 2 abort the poll. A value of zero or
        // less skips the loop and passes an empty list to the parser.
        int requestCount = Integer.parseInt(NetworkPathDBUtils.getInstance().getNetworkPathSettings("TRACETCP_REQUEST_COUNT"));
        if(requestCount > 2) {
            OpManagerLogger.printErr(1,"NetworkPathPoller.run: TRACETCP_REQUEST_COUNT is greater than 2. So NetworkPath poll skipped",null);
            logDataCollectionFailure("TRACE TCP REQUEST COUNT is greater than 2",true);
            return;
        }
        List resultList = new ArrayList();
        // Any command failure ends the whole poll, and outputs already collected are discarded. A
        // security failure keeps the poll key in the cache because collection is suspended, while
        // other failures remove it.
        for(int i=0;i<requestCount; i++) {
            String outputStr = null;
            try {
                outputStr = cmdExecutor.executeCMD();
            } catch (RunCMDException e) {
                OpManagerLogger.printErr(1, "NetworkPathPoller.run: PATH : " + pathStr + " RUN_CMD_ERROR: " + outputStr, e);
                e.printStackTrace();
                logDataCollectionFailure(e.getMessage(),true);
                return;
            } catch(RunCMDSecurityException e) {
                OpManagerLogger.printErr(1, "NetworkPathPoller.run: PATH : " + pathStr + " RUN_CMD_SECURITY_ERROR: " + outputStr, e);
                e.printStackTrace();
                logDataCollectionFailure(e.getMessage()+", Data collection suspended.",false);
                return;
            }
            OpManagerLogger.printLog(1, "NetworkPathPoller.run: PATH : " + pathStr + " OUTPUT: " + outputStr );
            resultList.add(outputStr);
        }
        NetworkPathParserUtil parserUtil = new NetworkPathParserUtil();
        parserUtil.setPollDetails(networkPathPD, pathDetails);
        // The poll is removed from the cache whatever the parse result is; a parse failure has
        // already removed it once.
        parserUtil.parseAndStoreData(resultList);
        NetworkPathPollCache.getInstance().removePoll(networkPathPD);
    }

    /**
     * This has the same audit-and-optional-removal logic as the parser utility, keyed on this
     * poller's polled data.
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
}
