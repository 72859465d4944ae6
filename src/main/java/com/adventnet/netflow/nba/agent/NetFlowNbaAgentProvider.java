/*
 * Serves runtime statistics of a flow-analysis engine to a monitoring agent through one lookup,
 * get, which maps a metric name to a value. Values come from public static counters in the engine,
 * cache and translator classes, from JVM memory figures, or from sums taken over the engine's
 * current session list. The row and string builders take metric names from AgentMetricCatalog,
 * call get for each name, and wrap the results as NbaEngineWatchBoard rows or as plain-text and
 * XML-like reports. The single instance is created eagerly in a static initializer and reached
 * through getInstance. The class keeps no statistics of its own, so every value is read at call
 * time and two calls can return different numbers.
 */
package com.adventnet.netflow.nba.agent;

import com.adventnet.nba.agent.AgentProvider;
import com.adventnet.nba.data.GenEvent;
import com.adventnet.nba.engine.DequeueTask;
import com.adventnet.nba.engine.FlowEventDataMgmtTask;
import com.adventnet.nba.engine.GenLedger;
import com.adventnet.nba.engine.GenTransformlet;
import com.adventnet.nba.engine.InsertTask;
import com.adventnet.nba.engine.NbaEngine;
import com.adventnet.nba.engine.NbaSession;
import com.adventnet.nba.engine.ProcessTask;
import com.adventnet.nba.engine.SchedulerTask;
import com.adventnet.nba.engine.Translator;
import com.adventnet.nba.meta.Format;
import com.adventnet.nba.meta.FormatCatalog;
import com.adventnet.nba.meta.StreamCatalog;
import com.adventnet.nba.meta.WorkLoadCatalog;
import com.adventnet.nba.store.EventCache;
import com.adventnet.nba.store.RecordCache;
import com.adventnet.nba.store.ResourceCache;
import com.adventnet.netflow.nba.meta.AgentMetricCatalog;
import com.adventnet.netflow.nba.meta.GeoLocationCatalog;
import com.adventnet.persistence.Row;

import java.sql.Timestamp;
import java.util.ArrayList;

/**
 * Implements AgentProvider as a read-only view; its only field is the shared instance, and each
 * method reads state owned by other classes.
 */
public class NetFlowNbaAgentProvider implements AgentProvider
{
    /**
     * Static initializers run in source order, so this null initializer runs before the static
     * block below assigns the instance. If the block were moved above this declaration, the field
     * would be reset to null after the block ran.
     */
    public static NetFlowNbaAgentProvider aProviderOne = null;

    /**
     * Private, so the static block is the only place that creates an instance.
     */
    private NetFlowNbaAgentProvider()
    {
    }

    /**
     * Returns the instance built during class initialization; there is no lazy creation, so
     * callers never see null once the class has loaded.
     */
    public static NetFlowNbaAgentProvider getInstance()
    {
        return aProviderOne;
    }

    static
    {
        aProviderOne = new NetFlowNbaAgentProvider();
    }

    /**
     * Dispatches by exact, case-sensitive string equality down a long else-if chain, so cost grows
     * with a name's position in the chain. A null or blank name returns null. After that check the
     * untrimmed name is compared, so a name with surrounding spaces matches nothing and also falls
     * through to null. Results are boxed as Long, Double, Timestamp or Boolean, or as a String for
     * the running period.
     */
    public Object get(String metric)
    {
        if(metric == null || metric.trim().equals(""))
        {
            return null;
        }

        // Heap figures come from Runtime: maxMemory is the ceiling the heap may grow to,
        // totalMemory is what is currently reserved, and freeMemory is the unused part of that
        // reservation.
        if(metric.equals("Memory.MaxMemory"))
        {
            return new Long(Runtime.getRuntime().maxMemory());
        }
        else if(metric.equals("Memory.OccupiedMemory"))
        {
            return new Long(Runtime.getRuntime().totalMemory());
        }
        else if(metric.equals("Memory.FreeMemory"))
        {
            return new Long(Runtime.getRuntime().freeMemory());
        }
        else if(metric.equals("Memory.UsedMemory"))
        {
            // Used memory is derived as reserved minus free; for example, 512 MB reserved with 200
            // MB free reports 312 MB. The two calls are separate reads, so a collection between
            // them can skew the difference slightly.
            return new Long(Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory());
        }

        else if(metric.equals("Assorted.QueryURLApproximations"))
        {
            // This and the following counters are copied straight from public static fields of the
            // engine classes, with no computation here.
            return new Long(GenEvent.qurlapproximations);
        }
        else if(metric.equals("Assorted.TimeSwapedFlows"))
        {
            return new Long(Translator.timeswappedflows);
        }
        
        else if(metric.equals("Assorted.isDropEventKeys"))
        {
            return new Long(GenLedger.isdropekeys);
        }
        
        else if(metric.equals("Assorted.InvalidFlows"))
        {
            return new Long(Translator.flowsdropped);
        }
        
        else if(metric.equals("Assorted.EventGeneration%"))
        {
            // Generation percentage is all events handled (inserted plus dropped) divided by the
            // translator outputs summed over every format, times 100. For example, 300 inserted
            // plus 100 dropped gives 400 events; formats with 600 and 200 outputs give 800;
            // 400/800*100 = 50.0.
            long eventsInserted = EventCache.eventsinserted;
            long eventsDropped = EventCache.eventsdropped;

            long totevents = eventsInserted + eventsDropped;

            long totoutputs = 0;
            Format fmtlist[] = FormatCatalog.getInstance().getList();
            // A null format list, or one that holds only null entries, leaves the total at 0, and
            // the zero guard below then yields 0.
            if(fmtlist != null)
            {
                for(int i = 0; i < fmtlist.length; i++)
                {
                    if(fmtlist[i] != null)
                    {
                        long outputs = Translator.getInstance().getOutputs(fmtlist[i].getId());
                        totoutputs += outputs;
                    }
                }
            }

            // Casting to double before dividing matters: long division would truncate 400/800 to
            // 0. The zero check avoids a result of NaN or Infinity when no outputs exist.
            double egpercent = (totoutputs == 0) ? 0 : (((double)totevents/(double)totoutputs)*100.0);

            return new Double(egpercent);
        }
        else if(metric.equals("Assorted.EventInsertion%"))
        {
            // Insertion percentage is the inserted share of all events. With 300 inserted and 100
            // dropped, the result is 300/400*100 = 75.0; with no events at all it is 0.
            long eventsInserted = EventCache.eventsinserted;
            long eventsDropped = EventCache.eventsdropped;

            long totevents = eventsInserted + eventsDropped;

            double eipercent = (totevents == 0) ? 0 : (((double)eventsInserted/(double)totevents)*100.0);

            return new Double(eipercent);
        }
        else if(metric.equals("Assorted.EventConversion%"))
        {
            // Conversion percentage compares only inserted events with the summed format outputs.
            // Using the numbers above, 300/800*100 = 37.5, reusing the same per-format summation
            // as the generation metric.
            long eventsInserted = EventCache.eventsinserted;
            
            long totoutputs = 0;
            Format fmtlist[] = FormatCatalog.getInstance().getList();
            if(fmtlist != null)
            {
                for(int i = 0; i < fmtlist.length; i++)
                {
                    if(fmtlist[i] != null)
                    {
                        long outputs = Translator.getInstance().getOutputs(fmtlist[i].getId());
                        totoutputs += outputs;
                    }
                }
            }

            double ecpercent = (totoutputs == 0) ? 0 : (((double)eventsInserted/(double)totoutputs)*100.0);

            return new Double(ecpercent);
        }
        else if(metric.equals("Assorted.EventsIgnored"))
        {
            return new Long(GenEvent.eventsignored);
        }
        else if(metric.equals("Assorted.FlowsDiscarded"))
        {
            return new Long(GenTransformlet.flowsdiscarded);
        }
        else if(metric.equals("Assorted.FlowsDiscarded (Stream Disabled)"))
        {
            return new Long(NbaEngine.stats_discarded_stmDis);
        }
        else if(metric.equals("Assorted.FlowsDiscarded (Resource Disabled)"))
        {
            return new Long(NbaEngine.stats_discarded_rscDis);
        }
        else if(metric.equals("Assorted.FlowsDiscarded (Discard Facts)"))
        {
            return new Long(NbaEngine.stats_discarded_disFacts);
        }
        else if(metric.equals("Assorted.GeoLocationSize"))
        {
            // Reports the entry count of the GeoLocationCatalog singleton, widened to Long.
            return new Long(GeoLocationCatalog.getInstance().size());
        }
        
        else if(metric.equals("Translator.v5flows.inputs"))
        {
            // The stream id is looked up by its catalog name. If the stream is not registered, the
            // metric reports 0 instead of failing. The count is read with getOutputs, keyed here
            // by the stream id rather than a format id.
            Long sid = StreamCatalog.getInstance().getId("NetFlow_V5_Flow");
            long inputs = (sid == null) ? 0 : Translator.getInstance().getOutputs(sid.longValue());
            return new Long(inputs);
        }
        else if(metric.equals("Translator.v9flows.inputs"))
        {
            Long sid = StreamCatalog.getInstance().getId("NetFlow_V9_Flow");
            long inputs = (sid == null) ? 0 : Translator.getInstance().getOutputs(sid.longValue());
            return new Long(inputs);
        }
        else if(metric.equals("Translator.sflows.inputs"))
        {
            Long sid = StreamCatalog.getInstance().getId("SFlow");
            long inputs = (sid == null) ? 0 : Translator.getInstance().getOutputs(sid.longValue());
            return new Long(inputs);
        }
        else if(metric.equals("Translator.ipfixflows.inputs"))
        {
            Long sid = StreamCatalog.getInstance().getId("IpFix");
            long inputs = (sid == null) ? 0 : Translator.getInstance().getOutputs(sid.longValue());
            return new Long(inputs);
        }
        else if(metric.equals("Translator.v5flows.laston"))
        {
            // As with the inputs metrics, a stream absent from the catalog does not fail; the
            // lastOn metrics then report null.
            Long sid = StreamCatalog.getInstance().getId("NetFlow_V5_Flow");
            return (sid == null) ? null : new Timestamp(Translator.getInstance().getLastOn(sid.longValue()));
        }
        else if(metric.equals("Translator.v9flows.laston"))
        {
            Long sid = StreamCatalog.getInstance().getId("NetFlow_V9_Flow");
            return (sid == null) ? null : new Timestamp(Translator.getInstance().getLastOn(sid.longValue()));
        }
        else if(metric.equals("Translator.sflows.laston"))
        {
            Long sid = StreamCatalog.getInstance().getId("SFlow");
            return (sid == null) ? null : new Timestamp(Translator.getInstance().getLastOn(sid.longValue()));
        }
        else if(metric.equals("Translator.ipfixflows.laston"))
        {
            Long sid = StreamCatalog.getInstance().getId("IpFix");
            return (sid == null) ? null : new Timestamp(Translator.getInstance().getLastOn(sid.longValue()));
        }

        else if(metric.equals("NbaEngine.Sessions"))
        {
            // Session count as reported by the engine singleton, boxed as Long.
            return new Long(NbaEngine.getInstance().sessions());
        }
        else if(metric.equals("NbaEngine.LastStartOn"))
        {
            // Returned as raw epoch milliseconds in a Long, unlike the lastOn metrics, which are
            // wrapped in Timestamp.
            return new Long(NbaEngine.laststarton);
        }
        else if(metric.equals("NbaEngine.CurrentTime"))
        {
            return new Timestamp(System.currentTimeMillis());
        }
        else if(metric.equals("NbaEngine.RunningPeriod"))
        {
            // Builds a text value of milliseconds followed by whole hours and leftover whole
            // minutes, using integer division. For example, ms = 5,430,000 gives 5430000/3600000 =
            // 1 hour; the remainder 1,830,000 divided by 60,000 gives 30 minutes, producing
            // "5430000 ( 1 hours,30 minuts plus)".
            long ms = System.currentTimeMillis() - NbaEngine.laststarton;
            return ms + " ( " + (ms / (1000 * 60 * 60)) + " hours," + ((ms % ((1000 * 60 * 60))) / (1000 * 60)) + " minuts plus)";
        }
        else if(metric.equals("NbaEngine.SchedulerRuns"))
        {
            // Scheduler run count read from SchedulerTask's static counter.
            return new Long(SchedulerTask.runs);
        }

	else if(metric.equals("ProcessTask.runs"))
        {
            return new Long(ProcessTask.runs);
        }
	else if(metric.equals("ProcessTask.lastOn"))
        {
            // Each task's laston value is treated as epoch milliseconds and wrapped in a
            // Timestamp; runs and skips are plain counters read alongside it.
            return new Timestamp(ProcessTask.laston);
        }
        else if(metric.equals("ProcessTask.skips"))
        {
            return new Long(ProcessTask.skips);
        }

	else if(metric.equals("InsertTask.runs"))
        {
            return new Long(InsertTask.runs);
        }
	else if(metric.equals("InsertTask.lastOn"))
        {
            return new Timestamp(InsertTask.laston);
        }
        else if(metric.equals("InsertTask.skips"))
        {
            return new Long(InsertTask.skips);
        }

	else if(metric.equals("DequeueTask.runs"))
        {
            return new Long(DequeueTask.runs);
        }
	else if(metric.equals("DequeueTask.lastOn"))
        {
            return new Timestamp(DequeueTask.laston);
        }
        else if(metric.equals("DequeueTask.skips"))
        {
            return new Long(DequeueTask.skips);
        }

        else if(metric.equals("FlowEventDataMgmtTask.runs"))
        {
            return new Long(FlowEventDataMgmtTask.runs);
        }
	else if(metric.equals("FlowEventDataMgmtTask.lastOn"))
        {
            return new Timestamp(FlowEventDataMgmtTask.laston);
        }

        else if(metric.equals("EventCache.EventKey.inserts"))
        {
            return new Long(EventCache.ekeyinserts);
        }
        else if(metric.equals("EventCache.EventKey.updates"))
        {
            return new Long(EventCache.ekeyupdates);
        }
        else if(metric.equals("EventCache.EventKey.deletes"))
        {
            return new Long(EventCache.ekeydeletes);
        }
        else if(metric.equals("EventCache.EventKey.clears"))
        {
            return new Long(EventCache.ekeyclears);
        }
        else if(metric.equals("EventCache.EventKey.overflows"))
        {
            return new Long(EventCache.ekeyoverflows);
        }
        else if(metric.equals("EventCache.EventKey.currcnt"))
        {
            // Sums key counts (size) across all sessions and skips sessions without an event
            // cache. Any exception, including a null session list failing on length, is swallowed,
            // and the metric reports 0.
            try
            {
                long ekeysize = 0;
                NbaSession[] sessionlist = NbaEngine.getInstance().getSessionList();
                for(int i = 0; i < sessionlist.length; i++)
                {
                    EventCache ecache = sessionlist[i].getStore().getEventCache();
                    if(ecache != null)
                    {
                        ekeysize += ecache.size();
                    }
                }
                return new Long(ekeysize);
            }
            catch(Exception ex)
            {
                return new Long(0);
            }
        }
        else if(metric.equals("EventCache.EventKey.isEmpty"))
        {
            // Scans sessions in order and stops early. A session with no event cache answers TRUE
            // at once, even if a later session's cache holds entries. The first non-empty cache
            // answers FALSE.
            try
            {
                EventCache ecache = null;
                NbaSession[] sessionlist = NbaEngine.getInstance().getSessionList();
                for(int i = 0; i < sessionlist.length; i++)
                {
                    ecache = sessionlist[i].getStore().getEventCache();
                    if(ecache == null)
                    {
                        return Boolean.TRUE;
                    }
                    if(!ecache.isEmpty())
                    {
                        return Boolean.FALSE;
                    }
                }
                
                // Reached only when every session's cache was non-null and empty. An empty session
                // list leaves ecache null, the dereference throws, and the catch reports TRUE.
                return ecache.isEmpty();
            }
            catch(Exception ex)
            {
                return Boolean.TRUE;
            }
        }
        else if(metric.equals("EventCache.EventKey.lastOn"))
        {
            // Timestamp built from the static last-activity millis for event keys.
            return new Timestamp(EventCache.ekeylaston);
        }

        else if(metric.equals("EventCache.Event.inserts"))
        {
            return new Long(EventCache.eventinserts);
        }
        else if(metric.equals("EventCache.Event.updates"))
        {
            return new Long(EventCache.eventupdates);
        }
        else if(metric.equals("EventCache.Event.deletes"))
        {
            return new Long(EventCache.eventdeletes);
        }
        else if(metric.equals("EventCache.Event.clears"))
        {
            return new Long(EventCache.eventclears);
        }
        else if(metric.equals("EventCache.Event.overflows"))
        {
            return new Long(EventCache.eventoverflows);
        }
        else if(metric.equals("EventCache.Event.currcnt"))
        {
            try
            {
                // Same summation pattern as the key count, but it adds each cache's events()
                // rather than its key size, so the two currcnt metrics can differ.
                long events = 0;
                NbaSession[] sessionlist = NbaEngine.getInstance().getSessionList();
                for(int i = 0; i < sessionlist.length; i++)
                {
                    EventCache ecache = sessionlist[i].getStore().getEventCache();
                    if(ecache != null)
                    {
                        events += ecache.events();
                    }
                }
                return new Long(events);
            }
            catch(Exception ex)
            {
                return new Long(0);
            }
        }
        else if(metric.equals("EventCache.Event.isEmpty"))
        {
            try
            {
                // Same early-exit scan as the event-key check, using the identical isEmpty call on
                // each session's event cache.
                EventCache ecache = null;
                NbaSession[] sessionlist = NbaEngine.getInstance().getSessionList();
                for(int i = 0; i < sessionlist.length; i++)
                {
                    ecache = sessionlist[i].getStore().getEventCache();
                    if(ecache == null)
                    {
                        return Boolean.TRUE;
                    }
                    if(!ecache.isEmpty())
                    {
                        return Boolean.FALSE;
                    }
                }

                // Same rule as the event-key check: any non-empty cache gives FALSE, and an empty
                // session list falls through to the catch and yields TRUE.
                return ecache.isEmpty();
            }
            catch(Exception ex)
            {
                return Boolean.TRUE;
            }
        }
        else if(metric.equals("EventCache.Event.lastOn"))
        {
            return new Timestamp(EventCache.eventlaston);
        }

        else if(metric.equals("PendingEvent.Event.inserts"))
        {
            // Pending-event counters are static fields of EventCache, not of a separate class.
            return new Long(EventCache.peinserts);
        }
        else if(metric.equals("PendingEvent.Event.updates"))
        {
            return new Long(EventCache.peupdates);
        }
        else if(metric.equals("PendingEvent.Event.deletes"))
        {
            return new Long(EventCache.pedeletes);
        }
        else if(metric.equals("PendingEvent.Event.clears"))
        {
            return new Long(EventCache.peclears);
        }
        else if(metric.equals("PendingEvent.Event.overflows"))
        {
            return new Long(EventCache.peoverflows);
        }
        else if(metric.equals("PendingEvent.Event.currcnt"))
        {
            try
            {
                // Adds each session's pendingevents() figure; sessions without a cache contribute
                // nothing, and failures report 0.
                long pevents = 0;
                NbaSession[] sessionlist = NbaEngine.getInstance().getSessionList();
                for(int i = 0; i < sessionlist.length; i++)
                {
                    EventCache ecache = sessionlist[i].getStore().getEventCache();
                    if(ecache != null)
                    {
                        pevents += ecache.pendingevents();
                    }
                }

                return new Long(pevents);
            }
            catch(Exception ex)
            {
                return new Long(0);
            }
        }
        else if(metric.equals("PendingEvent.Event.isEmpty"))
        {
            try
            {
                // Tests isPendingEmpty rather than isEmpty, so a cache with stored events but
                // nothing pending still counts as empty here.
                EventCache ecache = null;
                NbaSession[] sessionlist = NbaEngine.getInstance().getSessionList();
                for(int i = 0; i < sessionlist.length; i++)
                {
                    ecache = sessionlist[i].getStore().getEventCache();
                    if(ecache == null)
                    {
                        return Boolean.TRUE;
                    }
                    if(!ecache.isPendingEmpty())
                    {
                        return Boolean.FALSE;
                    }
                }

                // Any session with pending entries gives FALSE. With no sessions, ecache
                // stays null and the resulting exception turns into TRUE.
                return ecache.isPendingEmpty();
            }
            catch(Exception ex)
            {
                return Boolean.TRUE;
            }
        }
        else if(metric.equals("PendingEvent.Event.lastOn"))
        {
            return new Timestamp(EventCache.pelaston);
        }

        else if(metric.equals("PendingEvent.Stream.inserts"))
        {
            return new Long(EventCache.pestrminserts);
        }
        else if(metric.equals("PendingEvent.Stream.updates"))
        {
            return new Long(EventCache.pestrmupdates);
        }
        else if(metric.equals("PendingEvent.Stream.deletes"))
        {
            return new Long(EventCache.pestrmdeletes);
        }
        else if(metric.equals("PendingEvent.Stream.clears"))
        {
            return new Long(EventCache.pestrmclears);
        }
        else if(metric.equals("PendingEvent.Stream.overflows"))
        {
            return new Long(EventCache.pestrmoverflows);
        }
        else if(metric.equals("PendingEvent.Stream.currcnt"))
        {
            try
            {
                long pestrms = 0;
                NbaSession[] sessionlist = NbaEngine.getInstance().getSessionList();
                for(int i = 0; i < sessionlist.length; i++)
                {
                    EventCache ecache = sessionlist[i].getStore().getEventCache();
                    if(ecache != null)
                    {
                        // Sums pendingsize() per session, a different accessor from the
                        // pendingevents() used by the event-level pending count.
                        pestrms += ecache.pendingsize();
                    }
                }

                return new Long(pestrms);
            }
            catch(Exception ex)
            {
                return new Long(0);
            }
        }
        else if(metric.equals("PendingEvent.Stream.isEmpty"))
        {
            try
            {
                // Calls the same isPendingEmpty as the PendingEvent.Event.isEmpty branch, so both
                // metrics always return the same answer for the same state.
                EventCache ecache = null;
                NbaSession[] sessionlist = NbaEngine.getInstance().getSessionList();
                for(int i = 0; i < sessionlist.length; i++)
                {
                    ecache = sessionlist[i].getStore().getEventCache();
                    if(ecache == null)
                    {
                        return Boolean.TRUE;
                    }
                    if(!ecache.isPendingEmpty())
                    {
                        return Boolean.FALSE;
                    }
                }
                
                // Reached only when every session had a non-null cache with nothing pending. With
                // no sessions, ecache is still null, and the catch turns the failure into TRUE.
                return ecache.isPendingEmpty();
            }
            catch(Exception ex)
            {
                return Boolean.TRUE;
            }
        }
        else if(metric.equals("PendingEvent.Stream.lastOn"))
        {
            return new Timestamp(EventCache.pestrmlaston);
        }

        else if(metric.equals("EventCache.TotEvent.proccesed"))
        {
            // Lifetime event totals; the inserted and dropped values here are the same fields used
            // by the percentage metrics above.
            return new Long(EventCache.eventsprocessed);
        }
        else if(metric.equals("EventCache.TotEvent.skipped"))
        {
            return new Long(EventCache.eventsskipped);
        }
        else if(metric.equals("EventCache.TotEvent.inserted"))
        {
            return new Long(EventCache.eventsinserted);
        }
        else if(metric.equals("EventCache.TotEvent.dropped"))
        {
            return new Long(EventCache.eventsdropped);
        }

        else if(metric.equals("RecordCache.RecordKey.inserts"))
        {
            // Record-cache counters mirror the event-cache ones but are read from RecordCache's
            // static fields.
            return new Long(RecordCache.rkeyinserts);
        }
        else if(metric.equals("RecordCache.RecordKey.updates"))
        {
            return new Long(RecordCache.rkeyupdates);
        }
        else if(metric.equals("RecordCache.RecordKey.deletes"))
        {
            return new Long(RecordCache.rkeydeletes);
        }
        else if(metric.equals("RecordCache.RecordKey.clears"))
        {
            return new Long(RecordCache.rkeyclears);
        }
        else if(metric.equals("RecordCache.RecordKey.overflows"))
        {
            return new Long(RecordCache.rkeyoverflows);
        }
        else if(metric.equals("RecordCache.RecordKey.currcnt"))
        {
            // Totals key counts via size() on each session's record cache; the record-level count
            // below uses records() instead.
            try
            {
                long rkeys = 0;
                NbaSession[] sessionlist = NbaEngine.getInstance().getSessionList();
                for(int i = 0; i < sessionlist.length; i++)
                {
                    RecordCache reccache = sessionlist[i].getStore().getRecordCache();
                    if(reccache != null)
                    {
                        rkeys += reccache.size();
                    }
                }

                return new Long(rkeys);
            }
            catch(Exception ex)
            {
                return new Long(0);
            }
        }
        else if(metric.equals("RecordCache.RecordKey.isEmpty"))
        {
            try
            {
                // A session whose store has no record cache makes the result TRUE immediately,
                // before later sessions are checked.
                RecordCache reccache = null;
                NbaSession[] sessionlist = NbaEngine.getInstance().getSessionList();
                for(int i = 0; i < sessionlist.length; i++)
                {
                    reccache = sessionlist[i].getStore().getRecordCache();
                    if(reccache == null)
                    {
                        return Boolean.TRUE;
                    }
                    if(!reccache.isEmpty())
                    {
                        return Boolean.FALSE;
                    }
                }

                // Any non-empty record cache gives FALSE. An empty session list
                // ends in the catch and returns TRUE.
                return reccache.isEmpty();
            }
            catch(Exception ex)
            {
                return Boolean.TRUE;
            }
        }
        else if(metric.equals("RecordCache.RecordKey.lastOn"))
        {
            return new Timestamp(RecordCache.rkeylaston);
        }

        else if(metric.equals("RecordCache.Record.inserts"))
        {
            return new Long(RecordCache.recdinserts);
        }
        else if(metric.equals("RecordCache.Record.updates"))
        {
            return new Long(RecordCache.recdupdates);
        }
        else if(metric.equals("RecordCache.Record.detetes"))
        {
            return new Long(RecordCache.recddeletes);
        }
        else if(metric.equals("RecordCache.Record.clears"))
        {
            return new Long(RecordCache.recdclears);
        }
        else if(metric.equals("RecordCache.Record.overflows"))
        {
            return new Long(RecordCache.recdoverflows);
        }
        else if(metric.equals("RecordCache.Record.currcnt"))
        {
            // Adds records() per session; errors anywhere in the walk yield 0 instead of a partial
            // sum.
            try
            {
                long recdsize = 0;
                NbaSession[] sessionlist = NbaEngine.getInstance().getSessionList();
                for(int i = 0; i < sessionlist.length; i++)
                {
                    RecordCache reccache = sessionlist[i].getStore().getRecordCache();
                    if(reccache != null)
                    {
                        recdsize += reccache.records();
                    }
                }
                return new Long(recdsize);
            }
            catch(Exception ex)
            {
                return new Long(0);
            }
        }
        else if(metric.equals("RecordCache.Record.isEmpty"))
        {
            try
            {
                RecordCache reccache = null;
                NbaSession[] sessionlist = NbaEngine.getInstance().getSessionList();
                for(int i = 0; i < sessionlist.length; i++)
                {
                    reccache = sessionlist[i].getStore().getRecordCache();
                    if(reccache == null)
                    {
                        return Boolean.TRUE;
                    }
                    if(!reccache.isEmpty())
                    {
                        return Boolean.FALSE;
                    }
                }

                // Reached only when every session's record cache exists and is empty. An empty
                // session list ends in the catch and returns TRUE.
                return reccache.isEmpty();
            }
            catch(Exception ex)
            {
                return Boolean.TRUE;
            }
        }
        else if(metric.equals("RecordCache.Record.lastOn"))
        {
            return new Timestamp(RecordCache.recdlaston);
        }

        else if(metric.equals("RecordCache.TotRecord.processed"))
        {
            // Lifetime record totals, copied directly from RecordCache counters.
            return new Long(RecordCache.recdsprocessed);
        }
        else if(metric.equals("RecordCache.TotRecord.skipped"))
        {
            return new Long(RecordCache.recdsskipped);
        }
        else if(metric.equals("RecordCache.TotRecord.inserted"))
        {
            return new Long(RecordCache.recdsinserted);
        }
        else if(metric.equals("RecordCache.TotRecord.dropped"))
        {
            return new Long(RecordCache.recdsdropped);
        }

        else if(metric.equals("ResourceCache.Resource.inserts"))
        {
            return new Long(ResourceCache.rsrcinserts);
        }
        else if(metric.equals("ResourceCache.Resource.updates"))
        {
            return new Long(ResourceCache.rsrcupdates);
        }
        else if(metric.equals("ResourceCache.Resource.deletes"))
        {
            return new Long(ResourceCache.rsrcdeletes);
        }
        else if(metric.equals("ResourceCache.Resource.clears"))
        {
            return new Long(ResourceCache.rsrclears);
        }
        else if(metric.equals("ResourceCache.Resource.overflows"))
        {
            return new Long(ResourceCache.rsrcoverflows);
        }
        else if(metric.equals("ResourceCache.Resource.currcnt"))
        {
            try
            {
                // Resource currency is counted in segments() per cache rather than in entries.
                long rsrcsize = 0;
                NbaSession[] sessionlist = NbaEngine.getInstance().getSessionList();
                for(int i = 0; i < sessionlist.length; i++)
                {
                    ResourceCache rescache = sessionlist[i].getStore().getResourceCache();
                    if(rescache != null)
                    {
                        rsrcsize += rescache.segments();
                    }
                }

                return new Long(rsrcsize);
            }
            catch(Exception ex)
            {
                return new Long(0);
            }
        }
        else if(metric.equals("ResourceCache.Resource.isEmpty"))
        {
            try
            {
                // Same early-exit rule over resource caches: a missing cache answers TRUE, and the
                // first non-empty one answers FALSE.
                ResourceCache rescache = null;
                NbaSession[] sessionlist = NbaEngine.getInstance().getSessionList();
                for(int i = 0; i < sessionlist.length; i++)
                {
                    rescache = sessionlist[i].getStore().getResourceCache();
                    if(rescache == null)
                    {
                        return Boolean.TRUE;
                    }
                    if(!rescache.isEmpty())
                    {
                        return Boolean.FALSE;
                    }
                }

                // Any non-empty resource cache gives FALSE. With no sessions, the
                // exception path returns TRUE.
                return rescache.isEmpty();
            }
            catch(Exception ex)
            {
                return Boolean.TRUE;
            }
        }
        else if(metric.equals("ResourceCache.Resource.lastOn"))
        {
            return new Timestamp(ResourceCache.rsrclaston);
        }
        // Every unmatched name ends here. The row builders then store a null MVALUE, and the
        // string builders print "null" for it.
        return null;
    }

    /**
     * Only one table is offered. The row builders check tname only for null and always build rows
     * of this table, whatever name is passed.
     */
    public String[] getTableList()
    {
        return new String[]{"NbaEngineWatchBoard"};
    }

    /**
     * Builds one row per metric name from the DB name list selected by 2L. All rows share a single
     * timestamp taken before the loop, so one call's rows carry the same LOGON. Blank names are
     * skipped. The name is trimmed for lookup, but METRIC stores it untrimmed. An empty catalog
     * list returns null rather than an empty array, and any exception is printed and also produces
     * null.
     */
    public Row[] getRowList(String tname)
    {
        if(tname == null)
        {
            return null;
        }

        try
        {
            String namelist[] = AgentMetricCatalog.getInstance().getNameListDB(2L);
            if(namelist == null || namelist.length == 0)
            {
                return null;
            }

            Timestamp time = new Timestamp(System.currentTimeMillis());

            ArrayList rowlist = new ArrayList();
            for(int i = 0; i < namelist.length; i++)
            {
                if(namelist[i] == null || namelist[i].trim().equals(""))
                {
                    continue;
                }
                
                Row row = new Row("NbaEngineWatchBoard");
                row.set("LOGON", time);
                row.set("METRIC", namelist[i]);
                row.set("MVALUE", get(namelist[i].trim()));
                rowlist.add(row);
            }
            
            // Converts the raw list into a typed Row array. Every element added is a Row, so the
            // array copy cannot hit a type mismatch.
            Object[] values = rowlist.toArray();
            Row[] rowList = new Row[values.length];
            System.arraycopy(values, 0, rowList, 0, values.length);
            return rowList;
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Identical to getRowList except that it reads the DB name list selected by 1L, so the two
     * methods can report different metric sets into the same table.
     */
    public Row[] getFirstRowList(String tname)
    {
        if(tname == null)
        {
            return null;
        }

        try
        {
            String namelist[] = AgentMetricCatalog.getInstance().getNameListDB(1L);
            if(namelist == null || namelist.length == 0)
            {
                return null;
            }

            Timestamp time = new Timestamp(System.currentTimeMillis());
            ArrayList rowlist = new ArrayList();

            for(int i = 0; i < namelist.length; i++)
            {
                if(namelist[i] == null || namelist[i].trim().equals(""))
                {
                    continue;
                }

                Row row = new Row("NbaEngineWatchBoard");
                row.set("LOGON", time);
                row.set("METRIC", namelist[i]);
                row.set("MVALUE", get(namelist[i].trim()));
                rowlist.add(row);
            }

            Object[] values = rowlist.toArray();
            Row[] rowList = new Row[values.length];
            System.arraycopy(values, 0, rowList, 0, values.length);
            return rowList;
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Reads the log name list selected by 2L. Format 0 writes one "name : value" line per metric,
     * each ending in CRLF. Format 1 writes an AgentMetricCatalog element with one self-closing
     * AgentMetric per name. Every other format returns null. Unlike the row builders, names are
     * neither trimmed nor checked for blanks here.
     */
    public String getString(long format)
    {
        StringBuffer content = new StringBuffer();
         String namelist[] = AgentMetricCatalog.getInstance().getNameListLog(2L);
        if(namelist == null || namelist.length == 0)
        {
            return null;
        }

        if(format == 0L)
        {
            for(int i = 0; i < namelist.length; i++)
            {
                content.append(namelist[i] + " : " + get(namelist[i]) + "\r\n");
            }
            return content.toString();
        }
        else if(format == 1L)
        {
            // The report begins with a lone carriage return before the opening element; format 0
            // has no such prefix.
            content.append("\r<AgentMetricCatalog>\r\n");
            for(int i = 0; i < namelist.length; i++)
            {
                content.append("   <AgentMetric");
                content.append(" name=\"" + namelist[i] + "\"");
                // The label comes from the catalog entry for the same name, so each name in the
                // log list is expected to have a catalog entry with a label.
                content.append(" label=\"" + AgentMetricCatalog.getInstance().get(namelist[i]).getLabel() + "\"");
                content.append(" value=\"" + get(namelist[i]) + "\"");
                content.append(" />\r\n");
            }
            content.append("</AgentMetricCatalog>");
            return content.toString();
        }
        else if(format == 2L)
        {
            return null;
        }
        else
        {
            // Unknown format
            return null;
        }
    }

    /**
     * Same as getString but uses the log list selected by 1L. Format 0 places CRLF before each
     * entry instead of after it, so two metrics a and b give "\r\na : 1\r\nb : 2", with a leading
     * break and no trailing one.
     */
    public String getFirstString(long format)
    {
        StringBuffer content = new StringBuffer();
        String namelist[] = AgentMetricCatalog.getInstance().getNameListLog(1L);
        if(namelist == null || namelist.length == 0)
        {
            return null;
        }

        if(format == 0L)
        {
            for(int i = 0; i < namelist.length; i++)
            {
                content.append("\r\n" + namelist[i] + " : " + get(namelist[i]));
            }
            return content.toString();
        }
        else if(format == 1L)
        {
            content.append("\r<AgentMetricCatalog>\r\n");
            for(int i = 0; i < namelist.length; i++)
            {
                content.append("   <AgentMetric");
                content.append(" name=\"" + namelist[i] + "\"");
                content.append(" label=\"" + AgentMetricCatalog.getInstance().get(namelist[i]).getLabel() + "\"");
                content.append(" value=\"" + get(namelist[i]) + "\"");
                content.append(" />\r\n");
            }
            content.append("</AgentMetricCatalog>");
            return content.toString();
        }
        else if(format == 2L)
        {
            return null;
        }
        else
        {
            // Unknown format
            return null;
        }
    }

    /**
     * Reports by label. Format 0 lists the metrics the catalog files under the trimmed label.
     * Format 1 dumps whole structures instead: per-session cache text for the three cache labels,
     * or a catalog's own string for StreamCatalog and WorkLoadCatalog. A blank label, an unknown
     * label, or any other format gives null.
     */
    public String getString(long format, String label)
    {
        StringBuffer content = new StringBuffer();
        if(label == null || label.trim().equals(""))
        {
            return null;
        }

        if(format == 0L)
        {
            String namelist[] = AgentMetricCatalog.getInstance().getNameList(label.trim());
            if(namelist == null || namelist.length == 0)
            {
                return null;
            }

            for(int i = 0; i < namelist.length; i++)
            {
                content.append(namelist[i] + " : " + get(namelist[i]) + "\r\n");
            }
            return content.toString();
        }
        else if(format == 1L)
        {
            if(label.trim().equals("EventCache"))
            {
                // With no sessions, a fixed message string is returned instead of null. Otherwise,
                // each session's event-cache log string is appended with no separator. A session
                // lacking an event cache makes the whole result null and discards text already
                // gathered from earlier sessions.
                NbaSession[] sessionlist = NbaEngine.getInstance().getSessionList();
                if(sessionlist == null || sessionlist.length == 0)
                {
                    return "No session created";
                }

                for(int i = 0; i < sessionlist.length; i++)
                {
                    EventCache ecache = sessionlist[i].getStore().getEventCache();
                    if(ecache == null)
                    {
                        return null;
                    }

                    content.append(ecache.getLogString());
                }
            }
            else if(label.trim().equals("RecordCache"))
            {
                // Same walk for record caches, using toString instead of a log-specific method.
                NbaSession[] sessionlist = NbaEngine.getInstance().getSessionList();
                if(sessionlist == null || sessionlist.length == 0)
                {
                    return "No session created";
                }

                for(int i = 0; i < sessionlist.length; i++)
                {
                    RecordCache reccache = sessionlist[i].getStore().getRecordCache();
                    if(reccache == null)
                    {
                        return null;
                    }

                    content.append(reccache.toString());
                }
            }
            else if(label.trim().equals("ResourceCache"))
            {
                // Same walk for resource caches, also built from each cache's toString.
                NbaSession[] sessionlist = NbaEngine.getInstance().getSessionList();
                if(sessionlist == null || sessionlist.length == 0)
                {
                    return "No session created";
                }

                for(int i = 0; i < sessionlist.length; i++)
                {
                    ResourceCache rsccache = sessionlist[i].getStore().getResourceCache();
                    if(rsccache == null)
                    {
                        return null;
                    }

                    content.append(rsccache.toString());
                }
            }
            else if(label.trim().equals("StreamCatalog"))
            {
                // Catalog labels return at once and never touch the content buffer.
                return StreamCatalog.getInstance().getString();
            }
            else if(label.trim().equals("WorkLoadCatalog"))
            {
                return WorkLoadCatalog.getInstance().toString();
            }
            else
            {
                return null;
            }
            // Reached only from the three cache branches, after every session's text has been
            // appended.
            return content.toString();
        }
        else if(format == 2L)
        {
            return null;
        }
        else
        {
            // Unknown format
            return null;
        }
    }
}
