package com.adventnet.nba.engine;

import com.adventnet.nba.data.RecordKey;

/**
 * Interface provided for external Utilities and UIs
 * to sample the engine states and statistics. Samples right away the current value.
 * Samples are at the best effort level; the value might not be
 * the same when the method is initiated and when it returns.
 * @see NbaEngine
 */
public class NbaStatsAgent {

    /**
     * Eager singleton, built when the class loads, so getInstance never returns null.
     */
    private static NbaStatsAgent nbastatsOne = null;

    static {
        nbastatsOne = new NbaStatsAgent();
    }

    private NbaStatsAgent(){
    }
/*
 * Instance Handle
 */
    public static NbaStatsAgent getInstance() {
        return nbastatsOne;
    }
/*
 * Timestamp the engine was started.
 * If not yet started returns ZERO.
 */
    public long getBootOn()
    {
        return NbaEngine.stats_booton;
    }
/*
 * Engine life time.
 * If not yet started returns ZERO.
 * @return milliseconds elapsed on startup
 *
 */
    public long getBootSpan()
    {
        // For example, with a boot time of 1000 and a current time of 61000, the span is 60000 ms.
        return getBootOn() == 0 ? 0 : System.currentTimeMillis() - getBootOn();
    }
/*
 * Output Count of the NbaEngine 
 */
    public long getOutputs(long fmt)
    {
        return Translator.getInstance().getOutputs(fmt);
    }
/*
 * Cumulative Count of Record Overflows.
 */
    public long getRecordOverflows()
    {
        return NbaEngine.stats_recdoverflows;
    }
/*
 * Cumulative Count of Resource Overflows.
 */
    public long getResourceOverflows()
    {
        return NbaEngine.stats_rsrcoverflows;
    }
/*
 * Cumulative Count of EventKey Overflows.
 */
    public long getEventKeyOverflows()
    {
        return NbaEngine.stats_ekeyoverflows;
    }
/*
 * Cumulative Count of Events inserted
 */
    public long getEventsInserted()
    {
        return NbaEngine.stats_eventsinserted;
    }
/*
 * Cumulative Count of Events Dropped on Cache Overflows.
 */
    public long getEventsDropped()
    {
        return NbaEngine.stats_eventsdropped;
    }
/*
 * Cumulative Count of Events assigned with approximate QURL.
 */
    public long getQueryUrlApproxd()
    {
        return NbaEngine.stats_qurlapproxd;
    }
/*
 * Statistical params
 */
    public long getMinEventsInserted()
    {
        return NbaEngine.stats_insertminevents;
    }
/*
 * Statistical params
 */
    public long getMaxEventsInserted()
    {
        return NbaEngine.stats_insertmaxevents;
    }
/*
 * Cumulative counts of inserts into DB
 */
    public long getInsertedCounts()
    {
        return NbaEngine.stats_insertcount;
    }
/*
 * Returns Recordcount sitting in sessions of this stream
 */
    public long getRecords(long stm)
    {
        // Any failure, such as no session list, makes this return 0 instead of a partial sum.
        // A session with no cache line for the stream adds nothing to the total.
        try
        {
            long records = 0;
            RecordKey rkey = new RecordKey(new Long(stm));
            NbaSession sesslist[] = NbaEngine.getInstance().getSessionList();
            for(int i=0;i<sesslist.length;i++)
            {
                // The counts are read from each session without locking, so the total is only
                // approximate while sessions change.
                if(sesslist[i].getStore().getRecordCache().get(rkey) != null)
                    records = records + sesslist[i].getStore().getRecordCache().get(rkey).size();
            }
            return records;
        }
        catch(Exception ex)
        {
            return 0;
        }
    }
/*
 * Returns Resourcecount across all sessions
 */
    public long getResources()
    {
        // Like the other totals, an exception makes this return 0 rather than a partial count.
        try
        {
            long size = 0;
            NbaSession sesslist[] = NbaEngine.getInstance().getSessionList();
            for(int i=0;i<sesslist.length;i++)
            {
                size = size + sesslist[i].getStore().getResourceCache().size();
            }
            return size;
        }
        catch(Exception ex)
        {
            return 0;
        }
    }
/*
 * Returns cumulative count of events present in the cache across sessions
 */
    public long getEvents()
    {
        try
        {
            long size = 0;
            NbaSession sesslist[] = NbaEngine.getInstance().getSessionList();
            for(int i=0;i<sesslist.length;i++)
            {
                // events() counts single events, whereas size() in getEventKeys counts distinct
                // stream and resource keys.
                size = size + sesslist[i].getStore().getEventCache().events();
            }
            return size;
        }
        catch(Exception ex)
        {
            return 0;
        }
    }
/*
 * Returns EventKeycount across all sessions
 * EventKey is an unique combination of EventStream and Resource.
 * This is different from the EventStream count.
 */
    public long getEventKeys()
    {
        try
        {
            long size = 0;
            NbaSession sesslist[] = NbaEngine.getInstance().getSessionList();
            for(int i=0;i<sesslist.length;i++)
            {
                size = size + sesslist[i].getStore().getEventCache().size();
            }
            return size;
        }
        catch(Exception ex)
        {
            return 0;
        }
    }
/*
 * Returns pending counts of the EventKeys across all sessions
 */
    public long getPendingStreams()
    {
        try
        {
            long size = 0;
            NbaSession sesslist[] = NbaEngine.getInstance().getSessionList();
            for(int i=0;i<sesslist.length;i++)
            {
                // pendingsize counts keys with pending work, and pendingevents below counts the
                // events themselves.
                size = size + sesslist[i].getStore().getEventCache().pendingsize();
            }
            return size;
        }
        catch(Exception ex)
        {
            return 0;
        }
    }
/*
 * Returns pending eventcount across all sessions
 */
    public long getPendingEvents()
    {
        try
        {
            long size = 0;
            NbaSession sesslist[] = NbaEngine.getInstance().getSessionList();
            for(int i=0;i<sesslist.length;i++)
            {
                size = size + sesslist[i].getStore().getEventCache().pendingevents();
            }
            return size;
        }
        catch(Exception ex)
        {
            return 0;
        }
    }

    public void showEventCache()
    {
        try
        {
            NbaSession sesslist[] = NbaEngine.getInstance().getSessionList();
            for(int i=0;i<sesslist.length;i++)
            {
                sesslist[i].getStore().getEventCache().toTestLog();
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }
/*
 * JVM Memory statistics
 */
    public long getMaxMemory()
    {
        return Runtime.getRuntime().maxMemory();
    }

    public long getTotalMemory()
    {
        return Runtime.getRuntime().totalMemory();
    }

    public long getFreeMemory()
    {
        return Runtime.getRuntime().freeMemory();
    }

    public long getNbaTasks()
    {
        try
        {
            // Returns 0 if no scheduler task or work is available.
            return NbaEngine.getInstance().getSchedulerTask().tasks();
        }
        catch(Exception ex)
        {
            return 0;
        }
    }

    public long getProcessRuns()
    {
        return NbaEngine.stats_processruns;
    }

    public long getInsertRuns()
    {
        return NbaEngine.stats_insertruns;
    }

    public long getProcessLastOn()
    {
        return NbaEngine.stats_processlaston;
    }

    public long getInsertLastOn()
    {
        return NbaEngine.stats_insertlaston;
    }

    public long getProcessElapsed()
    {
        // Returns 0 until a process run has been recorded, so a value of 0 never means a run has
        // just finished.
        return getProcessLastOn() == 0 ? 0 : System.currentTimeMillis() - getProcessLastOn();
    }

    public long getInsertElapsed()
    {
        return getInsertLastOn() == 0 ? 0 : System.currentTimeMillis() - getInsertLastOn();
    }

    public long getProcessExceptions()
    {
        return NbaEngine.stats_processexceptions;
    }

    public long getInsertExceptions()
    {
        return NbaEngine.stats_insertexceptions;
    }

    public long getEventsIgnored()
    {
        return NbaEngine.stats_eventsignored;
    }

    public long getFlowsDiscarded()
    {
        return NbaEngine.stats_flowsdiscarded;
    }
}
