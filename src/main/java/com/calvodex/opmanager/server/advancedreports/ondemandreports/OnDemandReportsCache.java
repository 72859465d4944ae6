package com.calvodex.opmanager.server.advancedreports.ondemandreports;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * State of one on-demand report generation kept while its probes answer: how it was asked for
 * (generation type 3 is a scheduled report, whose schedule props carry scheduleId), by which user,
 * which probes are still to respond and whether some part could not be generated.
 */
public class OnDemandReportsCache {

    private final int generationType;
    private final long userId;
    private final Map scheduleProps;
    private final List<String> probesToRespond = new ArrayList<String>();
    private volatile boolean partiallyGenerated;

    public OnDemandReportsCache(int generationType, long userId, Map scheduleProps) {
        this.generationType = generationType;
        this.userId = userId;
        this.scheduleProps = scheduleProps;
    }

    public int getGenerationType() {
        return generationType;
    }

    public long getUserId() {
        return userId;
    }

    public Map getScheduleProps() {
        return scheduleProps;
    }

    public synchronized void setProbesToRespond(Collection<String> probeNames) {
        probesToRespond.clear();
        if (probeNames != null) {
            probesToRespond.addAll(probeNames);
        }
    }

    public void setPartiallyGenerated(boolean partiallyGenerated) {
        this.partiallyGenerated = partiallyGenerated;
    }
}
