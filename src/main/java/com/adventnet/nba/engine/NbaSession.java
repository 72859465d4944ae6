package com.adventnet.nba.engine;

import com.adventnet.nba.data.Event;
import com.adventnet.nba.data.EventKey;
import com.adventnet.nba.data.Record;
import com.adventnet.nba.data.RecordKey;
import com.adventnet.nba.data.Resource;
import com.adventnet.nba.data.Streamizable;
import com.adventnet.nba.meta.FilterKey;
import com.adventnet.nba.meta.NbaRule;
import com.adventnet.nba.meta.RexistMap;
import com.adventnet.nba.meta.Stream;
import com.adventnet.nba.meta.StreamCatalog;
import com.adventnet.nba.rules.Rule;
import com.adventnet.nba.rules.RulesEngine;
import com.adventnet.nba.store.EventCache;
import com.adventnet.nba.store.EventLine;
import com.adventnet.nba.store.NbaStore;
import com.adventnet.nba.store.RecordLine;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.ArrayList;
import java.util.TreeMap;

/**
 * Provides Correlation Processing to take place on Event
 * Streams and Record Streams respectively.
 * <p>
 * A session object binds the NbaStore with NbaEngine
 * and serves as connector between input streams and output streams.
 * Inputs are cached in the NbaStore and processed output rows are
 * added to the DataObject of the current InsertTask.
 */
public class NbaSession 
{
/**
 * Keeps track of new NbaSession objects created
 */
    public static long news = 0;
	/**
	 * Keeps track of NbaSession objects garbage collected
	 */
    public static long gcs = 0;

/**
 * Unique identifier of this Session instance
 */
    private Long id = null;
/**
 * Sessionname of this Session instance
 */
    private String name = null;
/**
 * Is this session accepting inputs
 */
    private boolean isinput = true;
/**
 * Serves the purpose of storing input and restoring
 * from its cache/storage for processing.
 */
    private NbaStore nbaStoreOne = null;
/**
 * Support for rulesengine integrated for co-relation processing
 */
    private RulesEngine rulengi = null;
/**
 * Provides transformation methods.
 * All streams are cataloged.<br/>
 */
    private StreamCatalog stmcati = null;
/**
 * Translates custom input objects into records
 */
    private Translator trntori = null;
/** 
 * Internal instance of mandatory filter key used for flow controlling
 * on Resource Streams.
 */
    private FilterKey disablerscfkey = null;
/**
 * Internal instance of mandatory filter key used for input record
 * flow controlling.
 */
    private FilterKey dfactsfkey = null;

/**
 * Handle to be called only by NbaEngine while instantiating a new NbaSession.
 * @param id Session ID
 * @param name Session Name
 */
    NbaSession(Long id, String name)
    {
        this.id = id;
        this.name = name;

        nbaStoreOne = new com.adventnet.nba.store.NbaStore(this);
        rulengi = com.adventnet.nba.rules.RulesEngine.getInstance();
        stmcati = StreamCatalog.getInstance();
        trntori = Translator.getInstance();

        news++;
    }

/**
 * Invoked by JVM when a NbaSession instance is garbage collected
 */
    @Override
    protected void finalize()
    {
        gcs++;
    }
/**
 * Returns unique ID of the NbaSession instance
 * @return session unique Id
 */
    public Long getId()
    {
        return id;
    }
/**
 * Returns session name of the NbaSession instance
 * @return session name
 */
    public String getName()
    {
        return name;
    }
/**
 * Returns the NbaStore instance associated for the session.
 * @return NbaStore of the session
 */
    public NbaStore getStore()
    {
        return (nbaStoreOne);
    }
/**
 * Returns the input flow state of the session.
 * Inputs are dropped if not input enabled.
 * @return flowstate of the input flow.
 */
    public boolean isInput()
    {
        return isinput;
    }
/**
 * Sets the input flow state of the session.
 * @param isinput flowstate of the input flow.
 */
    public void setInput(boolean isinput)
    {
        this.isinput = isinput;
    }
/**
 * Caches the input object that may be an event,record or a custom java object.
 * If a custom java object is set as input, then the custom object is translated
 * to records. Records matching the discard-facts filter are dropped.
 */
    public boolean input(Object rawdata)
    {
        if(isInput() && rawdata != null)
        {
            if(rawdata instanceof Record)
            {
				// A record is dropped as soon as any filter id is returned under the discard-facts
				// key, before it reaches the store.
				Long fids[] = FilterEngine.getInstance().lookup((Record)rawdata,getDiscardFactsFkey());
				if(fids != null && fids.length > 0)
				{
					NbaEngine.stats_discarded_disFacts++;
					return false;
				}
                // The record is stored before its state becomes 1, so the state marks it as cached
                // in this session.
                nbaStoreOne.add((Record)rawdata);
                ((Record)rawdata).setState(1L);
            }
            else if(rawdata instanceof Event)
            {
                nbaStoreOne.add((Event)rawdata);
                ((Event)rawdata).setState(1L);
            }
            else
            {
                // Custom objects are first turned into records by the translator; if none come
                // back, the input counts as rejected.
                Record reclist[] = trntori.translate(rawdata,this);
                if(reclist == null || reclist.length == 0)
                    return false;
                // Each translated record is filtered on its own; a discarded one is skipped and
                // the loop goes on, so the call still returns true when every record was dropped.
                for(int i=0;i<reclist.length;i++)
				{
					Long fids[] = FilterEngine.getInstance().lookup(reclist[i],getDiscardFactsFkey());
					if(fids != null && fids.length > 0)
					{
						NbaEngine.stats_discarded_disFacts++;
						continue;
					}
                    nbaStoreOne.add(reclist[i]);
                    reclist[i].setState(1L);
				}
            }
            // True means the input was accepted, though some translated records may have been
            // discarded.
            return true;
        }
        else
            return false;
    }
/**
 * Processes the Record/Event cached in the NbaStore.
 * <br/>
 * Processing involves lookup of respective rules for the input.
 * If rules are applicable for the input, then multiplexes the input to
 * one or more Resource Streams and/or Record Streams.
 * <p>
 * On Resource Stream input, rules are post-filtered before forwarding it
 * to the Resource Stream. Discarding is done based on flowstate
 * of the Stream and/or Stream Resources.
 * <br/>
 * On Record Stream input, simply forwards the input and output records are pooled in
 * the Session cache.
 * @param data Event or Record from cache
 */
    public void process(Streamizable data)
    {
	    if(data == null)
            return;
        try
        {
            // Only rule ids that match the input go further; without a match nothing is forwarded.
            Long ids[] = rulengi.lookup(data);
            if(ids == null || ids.length == 0)
                return;
            NbaRule nbarules[] = postFilter(data, ids);
            if(nbarules == null || nbarules.length == 0)
                return;
            // The map is keyed by EventKey, so the same stream and resource pair reached through
            // several rules or contexts is transformed only once.
            TreeMap mapOne = new TreeMap(new EventKey(2L));
            for(int i=0;i<nbarules.length;i++)
            {
                NbaRule nbarule = nbarules[i];
                if(nbarule == null)
                    continue;
                Long contexts[] = nbarule.getContextList();
                if(contexts == null || contexts.length == 0)
                    continue;
                for(int j=0;j<contexts.length;j++)
                {
                    // A context of -1 marks record-stream targets, which are handled in the second
                    // pass below.
                    if(contexts[j].longValue() == -1)
                        continue;
                    else
                    {
                        Stream resstrm = stmcati.getResolvedStream(data.getStream());
                        // The resources are mapped for each context, so one input can fan out to
                        // many resources for every stream in the rule.
                        Resource rsclist[] = resstrm.getRsrcMaplet().mapResourceList(data,contexts[j],this);
                        Long stms[] = nbarule.getStreamList(contexts[j]);
                        if(rsclist == null || stms == null)
                            continue;
                        for(int k=0;k<rsclist.length;k++)
                        {
                            for(int m=0;m<stms.length;m++)
                            {
                                EventKey ekey = new EventKey(stms[m],rsclist[k]);
                                mapOne.put(ekey,ekey);
                            }
                        }
                    }
                }
            }
			Object akeylist[] = mapOne.keySet().toArray();
			for(int i=0;i<akeylist.length;i++)
			{
				EventKey ekey = (EventKey)akeylist[i];
                Stream stm = stmcati.getResolvedStream(ekey.getStream());
				// Only type 1 streams are transformed here; other stream types in the map are
				// skipped.
				if(stm != null && stm.getType().longValue() == 1L) {
                    Transformlet trlet = stm.getTransformlet();
                    if(trlet == null)
                        continue;
					// A disabled stream still counts its discards, on the stream and in the engine
					// totals.
					if(stm.getState().longValue() != 1L) {
						stm.discards_stmDis++;
						NbaEngine.stats_discarded_stmDis++;
					}
					else {
						// A resource that matches the disable-resource filter key is dropped for
						// this stream before the transform runs.
						Long rids[] = FilterEngine.getInstance().lookup(ekey.getResource(),getDisableRscFkey());
						if(rids != null && rids.length > 0) {
							NbaEngine.stats_discarded_rscDis++;
							continue;
						}
                    	Event elist[] = trlet.transform(data,ekey,this);
                    	if(elist == null || elist.length == 0)
                        	continue;
                    	for(int j=0;j<elist.length;j++){
                        	Event eve = (Event)elist[j];
                        	// Only events with state 0 are stored, so an event the transformlet
                        	// returns a second time is not added to the store again.
                        	if(eve.getState() == 0L){
                        		nbaStoreOne.add(eve);
                        		eve.setState(1L);
							}
						}
					}
                }
            }
            // Record-stream targets use only the stream id, so duplicate streams across rules
            // collapse to one transform.
            TreeMap mapTwo = new TreeMap();
            for(int i=0;i<nbarules.length;i++)
            {
                NbaRule nbarule = nbarules[i];
                if(nbarule == null)
                    continue;
                // A context of -1 selects the rule's record-stream list.
                Long stms[] = nbarule.getStreamList(new Long(-1));
                if(stms == null || stms.length == 0)
                    continue;
                for(int m=0;m<stms.length;m++)
                {
                    RecordKey rkey = new RecordKey(stms[m]);
                    mapTwo.put(rkey,rkey);
                }
            }
			akeylist = mapTwo.keySet().toArray();
			for(int i=0;i<akeylist.length;i++)
			{
				RecordKey rkey = (RecordKey)akeylist[i];
                Stream stm = stmcati.getResolvedStream(rkey.getStream());
                // Only type 2 streams that are enabled (state 1) and have a transformlet are run;
                // nothing is counted as discarded here.
                if(stm != null && stm.getType().longValue() == 2L) {
                    Transformlet trlet = stm.getTransformlet();
                    if(trlet != null && stm.getState().longValue() == 1L) {
                        Record rlist[] = trlet.transform(data,rkey,this);
                        if(rlist == null || rlist.length == 0)
                            continue;
                        for(int j=0;j<rlist.length;j++)
                        {
                            Record rec = (Record)rlist[j];
							// The state check stops a record from being stored twice when it is
							// already cached.
							if(rec.getState() == 0L)
							{
                            	nbaStoreOne.add(rec);
                            	rec.setState(1L);
							}
                        }
                    }
                }
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }
/**
 * Retrieves the NbaRules for the Streamizable input and
 * filters them based on the context, resources and requisite of existence.
 * @param data Streamizable input
 * @param ids rule ids matched for the input
 * @return filtered rule list of the input
 */
    private NbaRule[] postFilter(Streamizable data, Long ids[])
    {
        ArrayList nbarulelist = new ArrayList();
        for(int i=0;i<ids.length;i++)
        {
            // Rule ids that are missing or not NbaRule instances are left out of the result.
            Rule rule = rulengi.get(data.getCtgy(),ids[i]);
            if(rule == null || (rule instanceof NbaRule) == false)
                continue;
            NbaRule nbarule = (NbaRule)rule;
            RexistMap rxstlist[] = nbarule.getRexistMapList();
            // A rule with no requisite-of-existence maps always passes.
            if(rxstlist == null || rxstlist.length == 0)
            {
                nbarulelist.add(nbarule);
                continue;
            }
            boolean isadd = true;
            for(int j=0;j<rxstlist.length;j++)
            {
                RexistMap rxstmap = rxstlist[j];
                Stream resstrm = stmcati.getResolvedStream(data.getStream());
                Resource rsclist[] = resstrm.getRsrcMaplet().mapResourceList(data,rxstmap.getContext(),this);
                // When no resources map for the context, an exist requirement fails the rule and a
                // non-exist requirement is skipped.
                if(rsclist == null)
                {
                    if(rxstmap.isExist())
                    {
                        isadd = false;
                        break;
                    }
                    else
                    {
                        continue;
                    }
                }
                EventCache ecache = nbaStoreOne.getEventCache();
                for(int k=0;k<rsclist.length;k++)
                {
                    EventLine eline = ecache.get(new EventKey(rxstmap.getStream(),rsclist[k]));
                    // Each mapped resource must agree with the requirement: an event line must be
                    // present when isExist is true and absent when it is false.
                    if((eline != null) != rxstmap.isExist())
                    {
                        isadd = false;
                        break;
                    }
                }
                if(isadd == false)
                    break;
            }
            if(isadd)
                nbarulelist.add(nbarule);
        }
        // The result is never null; when no rule passes it is an empty array.
        Object one[] = nbarulelist.toArray();
        NbaRule nbarules[] = new NbaRule[one.length];
        System.arraycopy(one,0,nbarules,0,one.length);
        return nbarules;
    }
/**
 * Called by InsertTask threads.
 * Involves maplet to resolve table names and respective Row values.
 * Populates the DO of the current InsertTask with all rowvalues.
 */
    public void insert(Streamizable data)
	{
        if(data == null)
            return;
		try
		{
        	Stream resstrm = stmcati.getResolvedStream(data.getStream());
        	if(resstrm == null || resstrm.getState().longValue() != 1L)
            	return;
			DbMaplet dmlet = resstrm.getDbMaplet();
			// This works only on threads whose group is an NbaWork and whose thread id is
			// registered as an InsertTask; otherwise a cast or null error reaches the catch below.
			NbaWork nbawork = (NbaWork)Thread.currentThread().getThreadGroup();
			long itaskid = Thread.currentThread().getId();		
			InsertTask itask = (InsertTask)nbawork.getTask(new Long(itaskid));
			DataObject dobj = itask.getDO();
		
			String tnamelist[] = dmlet.mapTableList(data,this);
            // Alert ids are looked up only for Event inputs; Record inputs map their rows without them.
            Long profIds[] = (data instanceof Event) ? AttackProfile.getInstance().getAlertIds((Event)data) : null;
			for(int i=0;i<tnamelist.length;i++)
			{								
				Row rowlist[] = dmlet.mapRowList(data,tnamelist[i],this, profIds); 
			    if(rowlist == null || rowlist.length == 0)
				    continue;
			    for(int j=0;j<rowlist.length;j++)
				{
					// Null rows from the maplet are skipped; all others go into the current task's
					// DataObject.
					if(rowlist[j] != null)				
   					    dobj.addRow(rowlist[j]);
				}
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
    }
/**
 * Drop the Event/Record from cache/storage.
 */
    public void deQueue(Streamizable data)
    {
        if(data == null)
            return;
        if(data instanceof Record)
            nbaStoreOne.remove((Record)data);
        else if(data instanceof Event)
            nbaStoreOne.remove((Event)data);
        else
            return;
    }

    /**
     * Fast removal needs the cache line that holds the data; calls with a mismatched pair are
     * ignored.
     */
    public void deQueueFast(Streamizable data,Object nbaLine)
    {
		if(data == null || nbaLine == null)
       		return;
		if(data instanceof Record && (nbaLine instanceof RecordLine))
			nbaStoreOne.removeFast((Record)data,(RecordLine)nbaLine);
		else if(data instanceof Event && (nbaLine instanceof EventLine))
			nbaStoreOne.removeFast((Event)data,(EventLine)nbaLine);
		else
			return;
	}

    /**
     * Only enabled streams (state 1) that have a rationalizelet are handled; errors are printed
     * and not rethrown.
     */
    public void rationalize(Streamizable data)
    {
        try
        {
            if(data == null)
                return;
            Stream resstrm = stmcati.getResolvedStream(data.getStream());
            if(resstrm == null || resstrm.getState().longValue() != 1L)
                return;

            Rationalizelet rtzlet = resstrm.getRationalizelet();
            if(rtzlet == null)
                return;
            rtzlet.rationalize(data,this);
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    public void clear()
    {
        nbaStoreOne.clear();
    }

    /**
     * Created lazily and cached. The key pairs filter type 4 with -1 and is used for the
     * resource-disable check.
     */
    private FilterKey getDisableRscFkey()
	{
        if(disablerscfkey != null)
            return disablerscfkey;
		disablerscfkey = new FilterKey(Long.valueOf(4L),Long.valueOf(-1));
		return disablerscfkey;
	}

    /**
     * Created lazily and cached. The key pairs filter type 3 with -1 and is used for the
     * discard-facts check.
     */
    private FilterKey getDiscardFactsFkey()
    {
        if(dfactsfkey != null)
            return dfactsfkey;
        dfactsfkey = new FilterKey(Long.valueOf(3L),Long.valueOf(-1));
        return dfactsfkey;
    }
}
