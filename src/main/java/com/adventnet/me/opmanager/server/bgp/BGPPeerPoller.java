/*
 * Category poller that hands BGP peer status polling to BGPPeerPollHandler's thread pool and
 * returns at once. Only SNMP devices that BGPMonitoringUtil marks as BGP are dispatched; any
 * events are raised later by the handler, not returned here.
 */
package com.adventnet.me.opmanager.server.bgp;

import com.adventnet.me.opmanager.server.DefaultCategoryPoller;
import com.adventnet.me.opmanager.topodb.OpManagerObject;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.nms.poll.CollectedInfo;
import com.adventnet.nms.poll.MultiplePolledData;
import com.adventnet.nms.poll.PolledData;

import java.util.Vector;

public class BGPPeerPoller extends DefaultCategoryPoller {

    @Override
    public void initialize(String category) {
    }

    @Override
    public Vector poll(OpManagerObject empObj, PolledData pdata, CollectedInfo info, MultiplePolledData mpd) {
        // Always returned empty.
        Vector evtVect = new Vector();
        if (empObj.getIsSNMP() && BGPMonitoringUtil.getInstance().isBGPDevice(empObj.getName())) {
            OpManagerLogger.printLog(4, "BGPPeerPoller.poll Status Polling  Device Name " + empObj.getName());
            // A new runnable is built for each poll; the handler runs it on its scheduler.
            BGPPeerPollHandler.BGPPeerStatusPoll poller = BGPPeerPollHandler.getInstance().new BGPPeerStatusPoll(empObj);
            BGPPeerPollHandler.getInstance().executeThread(poller);
        }
        return evtVect;
    }
}
