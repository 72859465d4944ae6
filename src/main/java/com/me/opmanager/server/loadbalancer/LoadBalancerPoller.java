/*
 * Category poller hook for load balancers: on each poll it starts a background Kemp or F5 poll
 * thread for a qualifying SNMP device. It always returns an empty event vector, since any events
 * come from those threads.
 */
package com.me.opmanager.server.loadbalancer;

import com.adventnet.me.opmanager.server.DefaultCategoryPoller;
import com.adventnet.me.opmanager.server.util.OpManagerUtil;
import com.adventnet.me.opmanager.topodb.OpManagerObject;
import com.adventnet.nms.poll.CollectedInfo;
import com.adventnet.nms.poll.MultiplePolledData;
import com.adventnet.nms.poll.PolledData;
import com.me.opmanager.server.loadbalancer.util.LoadBalancerTopoUtil;
import com.me.opmanager.server.loadbalancer.util.LoadBalancerUtil;

import java.util.Vector;

public class LoadBalancerPoller extends DefaultCategoryPoller {

    public LoadBalancerPoller() {
    }

    @Override
    public void initialize(final String keyAttribute) {
    }

    @Override
    public Vector poll(final OpManagerObject empObj, final PolledData pdata, final CollectedInfo info, final MultiplePolledData mpd) {
        final Vector evtVect = new Vector();
        // A Kemp device needs SNMP, this exact sysOID, a Kemp entry in the load-balancer cache and
        // an allowed edition.
        if (empObj.getIsSNMP() && ".1.3.6.1.4.1.12196.250.10".equals(empObj.getSysOID())
               && LoadBalancerUtil.getInstance().isKempLB(empObj.getName()) && LoadBalancerUtil.isAllowedEdition()) {
            final KempLoadBalancerPoller poller = new KempLoadBalancerPoller(empObj);
            LoadBalancerTopoUtil.getInstance().executeThread(poller);
        }
        if (empObj.getIsSNMP()) {
            OpManagerUtil.getInstance();
            // The F5 test is separate from the Kemp test, so a device that passed both would start
            // two threads in one poll.
            if ("F5 Networks".equalsIgnoreCase(OpManagerUtil.getVendorName(Long.valueOf(empObj.getVendorID()))) &&
                    LoadBalancerUtil.getInstance().isLBDevice(empObj.getName()) && LoadBalancerUtil.isAllowedEdition()) {
                final F5LoadBalancerPoller poller = new F5LoadBalancerPoller(empObj);
                LoadBalancerTopoUtil.getInstance().executeThread(poller);
            }
        }
        // Nothing is ever added, so the caller always receives an empty vector.
        return evtVect;
    }
}
