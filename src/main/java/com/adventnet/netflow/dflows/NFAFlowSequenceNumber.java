package com.adventnet.netflow.dflows;

/**
 * Names of the per-router discard-flow (DF) data tables that DF_MetaTable lists, one table per
 * router, named after the router's ID.
 */
public class NFAFlowSequenceNumber {

    private static final NFAFlowSequenceNumber INSTANCE = new NFAFlowSequenceNumber();

    private NFAFlowSequenceNumber() {
    }

    public static NFAFlowSequenceNumber getInstance() {
        return INSTANCE;
    }

    /** The DF data table of the router, for example DF_30000050000 for router 30000050000. */
    public String getTableName(Long routerID) {
        return "DF_" + routerID;
    }
}
