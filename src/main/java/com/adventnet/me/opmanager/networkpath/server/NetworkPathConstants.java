/*
 * Holds the fixed limits and names used for network path monitoring. At class load it reads the
 * local and remote poll modes from NetworkPathSettings through NetworkPathDBUtils and passes each
 * one to NmsUtil.setParameter under its own key.
 */
package com.adventnet.me.opmanager.networkpath.server;

import com.adventnet.nms.util.NmsUtil;

public class NetworkPathConstants {
    /**
     * Fields assigned in the static block are not compile-time constants, so other classes read
     * them at run time; fields with initializers are inlined wherever they are used.
     */
    public static final int SCHEDULER_MAX_TASKS;
    public static final int MAX_NP_MONITOR_COUNT;
    public static final int MAX_NP_PER_AGENT;
    public static final int TRACETCP_DEST_PACKET_COUNT = 1;
    public static final int TRACETCP_HOP_PACKET_COUNT = 3;
    public static final int TIME_INTERVAL;
    public static final String MO_TYPE = "NetworkPath";
    public static final String ALARM_CATEGORY = "NetworkPath";
    public static final String NETWORKPATH = "NETWORKPATH";
    public static final String MO_NAME = "networkpath";
    public static final String NETWORKPATHHOPDETAILS = "NetworkPathHopDetails";
    public static final String NETWORKPATHLINKDETAILS = "NetworkPathLinkDetails";
    public static final String PD_NAME = "NetworkPath";
    public static final String LATENCY_INSTANCE = "NETWORK_PATH_LATENCY";
    public static final String PACKETLOSS_INSTANCE = "NETWORK_PATH_PACKETLOSS";
    public static final String LOCAL_POLL_USING;
    public static final String REMOTE_POLL_USING;
    public static final boolean POLL_USING_TRACERT;
    public static final String LINK_LATENCY_INSTANCE = "NETWORK_PATH_LINK_LATENCY";
    public static final String LINK_PACKETLOSS_INSTANCE = "NETWORK_PATH_LINK_PACKETLOSS";

    static {
        MAX_NP_MONITOR_COUNT = 10;
        MAX_NP_PER_AGENT = 3;
        // Tied to the total path limit, so both are 10 and change together.
        SCHEDULER_MAX_TASKS = MAX_NP_MONITOR_COUNT;
        TIME_INTERVAL = 5;
        // getNetworkPathSettings throws when a key is absent, so a missing LOCAL_POLL_USING or
        // REMOTE_POLL_USING row makes this class fail to initialize.
        LOCAL_POLL_USING = NetworkPathDBUtils.getInstance().getNetworkPathSettings("LOCAL_POLL_USING");
        NmsUtil.setParameter("LOCAL_POLL_USING", LOCAL_POLL_USING);
        // The match ignores case, so "tracert" also sets this true; any other mode leaves it
        // false.
        POLL_USING_TRACERT = "TRACERT".equalsIgnoreCase(LOCAL_POLL_USING);
        REMOTE_POLL_USING = NetworkPathDBUtils.getInstance().getNetworkPathSettings("REMOTE_POLL_USING");
        NmsUtil.setParameter("REMOTE_POLL_USING", REMOTE_POLL_USING);
    }
}
