package com.adventnet.opmeenfa.service;

/**
 * The ID ranges of a probe (collector). Each collector owns a block of ten billion IDs starting at
 * its batch start ID (collector ID times 10000000000); inside the block routers, IDGen IDs and
 * network interfaces each have their own range, as Collector_Properties records them.
 */
public class ProbeDetailHandler {

    private ProbeDetailHandler() {
    }

    /**
     * The first ID of the router range, of the IDGen range and of the network-interface range of
     * the block. For batch start 30000000000: 30000050000, 30005000000 and 30500000000.
     */
    public static long[] calculateRangeForProbe(long batchStartID) {
        return new long[]{batchStartID + 50000L, batchStartID + 5000000L, batchStartID + 500000000L};
    }
}
