package com.adventnet.wifi.mediation;

import com.adventnet.wifi.mediation.config.ConfigCommandResult;
import com.adventnet.wifi.mediation.config.ConfigResultData;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

/**
 * ConfigResult is an encapsulation class of the configuration result data.
 *
 * <p>The Configuration operation status (or result) is any of
 * <ul>
 *   <li>Success as {@link #SUCCESS}, Failure as {@link #FAILURE},
 *        Partial Success as {@link #PARTIAL_SUCCESS}, In Progress as {@link #IN_PROGRESS},
 *        Not Executed as {@link #NOT_EXECUTED} or {@link #NOT_SUPPORTED}.
 * </ul>
 *
 * <p>
 * @see     #getResult()
 * @see     #getErrorDescription()
 * @see     #getAttributeResult()
 * @see     #getFailedResults()
 * @see     MediationAPI#configureAccessPoint(Device,AbstractBean)
 *
 */
public class ConfigResult {

    /**
     * These codes are compared by value against what ConfigResultData and ConfigCommandResult
     * report, so the numbers must not change.
     */
    public static final int SUCCESS = 0;
    public static final int FAILURE = 1;
    public static final int PARTIAL_SUCCESS = 2;

    public static final int IN_PROGRESS = 3;
    public static final int NOT_EXECUTED = 4;

    public static final int NOT_SUPPORTED = 5;

    private ConfigResultData resultData;

    /**
     * Takes Object but casts at once; a wrong type throws ClassCastException here.
     */
    public ConfigResult(Object resultData) {
        this.resultData = (ConfigResultData)resultData;
    }

    /**
     * Returns the operation status or result.
     * <ul>
     *  <li>{@link #SUCCESS} - Operation is successful
     *  <li>{@link #FAILURE} - Operation failed
     *  <li>{@link #PARTIAL_SUCCESS} - Few operations in the total request have failed
     *  <li>{@link #NOT_SUPPORTED} - Feature or attribute not supported.
     *  <li>{@link #IN_PROGRESS} - Current status is in progress (until the final status is determined)
     *  <li>{@link #NOT_EXECUTED} - Rest of the command operations after command failures.
     * </ul>
     * @return      status code of resource request
     */
    public int getStatus() {
        return resultData.getStatus();
    }

    /**
     * Returns the operation status or result.
     * <ul>
     *  <li>{@link #SUCCESS} - Operation is successful
     *  <li>{@link #FAILURE} - Operation failed
     *  <li>{@link #PARTIAL_SUCCESS} - Few operations in the total request have failed
     *  <li>{@link #NOT_SUPPORTED} - Feature or attribute not supported.
     *  <li>{@link #IN_PROGRESS} - Current status is in progress (until the final status is determined)
     *  <li>{@link #NOT_EXECUTED} - Rest of the command operations after command failures.
     * </ul>
     * @return      status code of resource request
     */
    public int getResult() {
        // Same value as getStatus; both read the one status field.
        return resultData.getStatus();
    }

    /**
     * Returns a String message with the error information,
     * which can be used to further drill down the probable reasons
     * for the operation failure.
     * @return      error message of the operation.
     */
    public String getErrorDescription() {
        return resultData.getErrorDescription();
    }

    /**
     * Returns a LinkedHashMap with all the attributes
     * as key and its corresponding result (or result list) as value.
     * Each command result is held either as a <code>CmdResult</code> or a list of <code>CmdResult</code> in the return map;
     * other values are kept as they are.
     * @return            LinkedHashMap of all the attributes, as key with its corresponding result as value.
     * @see ConfigResult#getResultList()
     * @see ConfigResult#getFailedResults()
     */
    public LinkedHashMap getAttributeResult() {
        // A fresh map is built on each call, so changes to the returned map do not reach the
        // result data.
        LinkedHashMap attrVsResult = resultData.getAttributeResults();
        LinkedHashMap returnMap = new LinkedHashMap(10);
        // No attribute results gives an empty map rather than null.
        if(attrVsResult == null) {
            return returnMap;
        }
        Set attributes = attrVsResult.keySet();
        Iterator itr = attributes.iterator();
        while(itr.hasNext()) {
            String attr = (String)itr.next();
            Object cmdRes = attrVsResult.get(attr);
            // A single command result becomes one CmdResult, and a list becomes a list of
            // CmdResults with their indexes set. Other non-null values pass through unchanged.
            if (cmdRes instanceof ConfigCommandResult) {
                cmdRes = new CmdResult(cmdRes);
            } else if(cmdRes instanceof List) {
                cmdRes = toCmdResults((List)cmdRes);
            }
            // Attributes whose value is null are left out, so the map may have fewer keys than the
            // source.
            if (cmdRes != null) {
                returnMap.put(attr, cmdRes);
            }
        }

        return returnMap;
    }

    /**
     * Returns a List of all the Configuration Operation results on all attributes
     * of the Access Point.
     * @return            Returns a List of all the Configuration Operation results on all attributes
     *                    {@link ConfigResult#getAttributeResult()}
     */
    public List getResultList() {
        // Flattens the same data getAttributeResult exposes. An attribute with three list results
        // contributes three entries here, in map order.
        LinkedHashMap attrVsResult = resultData.getAttributeResults();
        List returnList = new ArrayList(10);
        if(attrVsResult == null) {
            return returnList;
        }
        Set attributes = attrVsResult.keySet();
        Iterator itr = attributes.iterator();
        while(itr.hasNext()) {
            String attr = (String)itr.next();
            Object cmdRes = attrVsResult.get(attr);
            if (cmdRes instanceof ConfigCommandResult) {
                cmdRes = new CmdResult(cmdRes);
            } else if(cmdRes instanceof List) {
                cmdRes = toCmdResults((List)cmdRes);
            }
            // Null values are skipped, as in getAttributeResult.
            if (cmdRes == null) {
                continue;
            }

            if (cmdRes instanceof List) {
                returnList.addAll((List)cmdRes);
            } else {
                returnList.add(cmdRes);
            }
        }
        return returnList;
    }

    /**
     * Every element must be a ConfigCommandResult or the CmdResult cast fails. For a list of
     * three, the indexes are 0, 1 and 2.
     */
    private List toCmdResults(List list) { // wraps each command result, recording its position in the list
        List treeCmdResults = new ArrayList();
        int resultCount = list.size();
        for (int i = 0; i < resultCount; i++) {
            CmdResult result = new CmdResult(list.get(i));
            result.setIndex(i);
            treeCmdResults.add(result);
        }

        return treeCmdResults;
    }

    /**
     * Returns all the Configuration Operation failure results
     * of the Access Point.
     * @return    Array of all Configuration Operation failed <code>CmdResults</code>
     * @see #getAttributeResult()
     * @see MediationAPI
     */
    public CmdResult[] getFailedResults() {
        // There is no null check, so this relies on the result data returning an array, possibly
        // empty, rather than null.
        ConfigCommandResult[] results = resultData.getFailedResults();
        int len = results.length;
        CmdResult[] cmdResults = new CmdResult[len];
        for(int i = 0; i < len; i++) {
            cmdResults[i] = new CmdResult(results[i]);
        }

        return cmdResults;
    }

    public String toString() {
        return resultData.toString();
    }

}
