/*
 * Reports tracker properties for the single NFA_flow_export module. It passes EvaluatorTrackerUtil
 * a one-entry map whose key and value are both that module name, and each call returns the
 * properties the util builds from it.
 */
package com.adventnet.me.metracker.nfa;

import com.adventnet.me.metracker.EvaluatorTrackerUtil;
import com.adventnet.me.metracker.METracker;

import java.util.HashMap;
import java.util.Properties;
import java.util.logging.Logger;

public class NFAFlowExportTracker implements METracker {

    private Properties evaluatorTrackerProps = new Properties();
    private Logger logger = Logger.getLogger(NFAFlowExportTracker.class.getName());

    /**
     * Built once in the constructor and reused by every call.
     */
    private HashMap<String, String> formColVsModuleMap = null;

    public NFAFlowExportTracker() {
        formColVsModuleMap = new HashMap<String, String>();
        formColVsModuleMap.put(NFATrackerConstants.NFAFLOWEXPORT_MODULE, NFATrackerConstants.NFAFLOWEXPORT_MODULE);
    }

    @Override
    public Properties getTrackerProperties() {
        logger.info("NFAFlowExportTracker implementation starts...");
        if (!evaluatorTrackerProps.isEmpty()) {
            evaluatorTrackerProps = new Properties();
        }

        //populate Network Flow Analyzer Tracker Properties
        logger.info("getting NFAFlowExportTracker data for NFA");
        // The field is replaced on every call, so callers get the util's latest result, not an
        // accumulated set.
        evaluatorTrackerProps = EvaluatorTrackerUtil.getInstance().getModuleTrackerProperties(formColVsModuleMap);

        logger.info("NFAFlowExportTracks :: " + evaluatorTrackerProps.toString());

        return evaluatorTrackerProps;
    }
}
