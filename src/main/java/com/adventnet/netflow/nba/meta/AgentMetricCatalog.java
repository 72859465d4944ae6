/*
 * Holds a single, process-wide registry of agent metrics keyed by name, with a second index that
 * groups metric names by label, and answers lookups against both. A static initializer builds the
 * instance, whose constructor runs reinit(), so clear() and then load() fill the catalog with a
 * fixed set of metrics before any caller can reach getInstance(). Changes go through add and
 * remove, which keep metricMap and labelMap in step and drop the cached type-2 DB and log name
 * arrays. Read methods return null instead of empty arrays, and getNameListDB and getNameListLog
 * filter metrics by their DB or log type.
 */
package com.adventnet.netflow.nba.meta;

import com.adventnet.nba.meta.Catalog;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Singleton class for storing and retrieving the catagory of metrics.
 * <p/>
 * To add/remove any new metric,<br/>
 * - new category of metric, use <b>add</b>(AgentMetric) - to
 * create such metric, use constructor <i>public AgentMetric(name,label)</i>
 * <br/>
 * - modification for existing metrics, use
 * setter methods in AgentMetrics.
 * </p>
 */
public class AgentMetricCatalog implements Catalog {
  /* Stores the runtime catalog of metrics */
  private HashMap metricMap = null;
  /**
   * Maps each label to an ArrayList of metric names in the order they were added; created and
   * nulled together with metricMap, and both stay null rather than empty once the last metric is
   * removed.
   */
  private HashMap labelMap = null;

  /**
   * Cached result of getNameListDB(2), shared with every caller until add, remove or clear() sets
   * it back to null.
   */
  private String [] dbmetlist = null;
  /**
   * Cached result of getNameListLog(2), under the same rules as dbmetlist.
   */
  private String [] logmetlist = null;
  
  private static AgentMetricCatalog instance = null;
  
  static{
    // Runs once, when the class is initialized, so the catalog is already loaded by the first
    // getInstance() call.
    instance = new AgentMetricCatalog();
  }

  private AgentMetricCatalog(){
    // The maps start null, so reinit() clears and then loads; load's first add allocates fresh
    // maps.
    reinit();
  }

  public static AgentMetricCatalog getInstance()
  {
    // Returns the instance built in the static block; nothing is created lazily here.
    return instance;
  }
  
  /* (non-Javadoc)
   * @see com.adventnet.nba.meta.Catalog#size()
   */
  public long size(){
    // A null map counts as 0; remove() calls clear() once the last metric is gone, so an existing
    // map is never empty.
    return (metricMap==null ? 0 : metricMap.size());
  }

  /**
   * Returns the list of AgentMetric metric names
   * @return the list of metrics
   */
  public String[] getNameList(){
    // An empty catalog yields null, not a zero-length array, so callers must check for null.
    if (size()==0) return null;
    // The order of HashMap keys is not fixed and can differ from the order in which metrics were
    // added.
    Object [] keys = metricMap.keySet().toArray();
    String [] nameList = new String[keys.length];
    // The names go into a new array, so a caller that writes into it leaves the catalog unchanged.
    System.arraycopy(keys,0,nameList,0,keys.length);
    return nameList;
  }

  /**
   * Returns the list of metric names in the specified label
   * @param label
   * @return the list of metrics
   */
  public String[] getNameList(String label){
    // labelMap is non-null here because size() is non-zero only after add has created both maps.
    if (label==null || size()==0) return null;
    ArrayList mnameList = (ArrayList) labelMap.get(label);
    if (mnameList==null || mnameList.size()==0) return null;
    // The list keeps insertion order; after load, getNameList("Engine.Memory") gives MaxMemory,
    // OccupiedMemory, FreeMemory, UsedMemory, each prefixed with "Memory.".
    Object [] values = mnameList.toArray();
    String [] mnamelist = new String[values.length];
    System.arraycopy(values,0,mnamelist,0,values.length);
    return mnamelist;
  }
  
  /**
   * Returns the list of metric names which needs to be uploaded to db for the specified interval.
   * @param type 
   * @return the list of metrics to be uploaded to db
   */
  public String[] getNameListDB(long type){
	    if (size()==0) return null;
	    // Only type 2 results are cached. A type-2 call returns the cached array itself, so a
	    // caller that writes into it changes what every later caller sees. The cache is dropped
	    // by add, remove and clear(), so the next type-2 call after a change rebuilds it.
	    if(type == 2 && dbmetlist != null){
	    	return dbmetlist;
	    }
	    // Each call that misses the cache scans every metric in the catalog.
	    Object [] values = metricMap.values().toArray();
	    if(values == null || values.length == 0) return null;
	    ArrayList mnameList = new ArrayList();
	    for(int i=0;i<values.length;i++){
	    	// Example after load: type 1 matches only Memory.MaxMemory, NbaEngine.Sessions and
	    	// NbaEngine.LastStartOn, so three names come back, in HashMap order.
	    	if(((AgentMetric)values[i]).getDBType() == type){
	    		mnameList.add(((AgentMetric)values[i]).getName());
	    	}
	    }
	    // When nothing matches, dbmetlist stays null, so every later type-2 call repeats the scan.
	    if(mnameList.size() == 0) return null;
	    
	    Object [] mnamelist = mnameList.toArray();
	    // Type 2 stores the array in dbmetlist and hands out that same array.
	    if(type == 2){
	    	dbmetlist = new String[mnamelist.length];
	    	System.arraycopy(mnamelist,0,dbmetlist,0,mnamelist.length);
	    	return dbmetlist;
	    }
	    else if(type == 1){
	    	// Type 1 is not cached; each call builds a fresh array from a new scan.
	    	String [] dbmetlistOnce = new String[mnamelist.length];
	    	System.arraycopy(mnamelist,0,dbmetlistOnce,0,mnamelist.length);
	    	return dbmetlistOnce;
	    }
	    // Any type other than 1 or 2 ends here with null even when metrics matched; after load,
	    // type 0 matches NbaEngine.CurrentTime and NbaEngine.RunningPeriod, yet the result is
	    // null.
	    return null;
  	}
  
  /**
   * Returns the list of metric names to be logged for the specified interval.
   * @param type
   * @return the list of metrics to be logged
   */
  public String[] getNameListLog(long type){
	    if (size()==0) return null;
	    // The type-2 log list is built once and shared with every caller; add, remove and clear()
	    // drop it, so the next type-2 call after a change rebuilds it.
	    if(type == 2 && logmetlist != null){
	    	return logmetlist;
	    }
	    // Works the same way as getNameListDB, but compares getLogType() instead of getDBType().
	    Object [] values = metricMap.values().toArray();
	    if(values == null || values.length == 0) return null;
	    ArrayList mnameList = new ArrayList();
	    for(int i=0;i<values.length;i++){
	    	// After load no metric has log type 1, so getNameListLog(1) returns null until such a
	    	// metric is added.
	    	if(((AgentMetric)values[i]).getLogType() == type){
	    		mnameList.add(((AgentMetric)values[i]).getName());
	    	}
	    }
	    if(mnameList.size() == 0) return null;
	    
	    Object [] mnamelist = mnameList.toArray();
	    if(type == 2){
	    	// Only the type-2 array is kept in logmetlist and shared with later callers.
	    	logmetlist = new String[mnamelist.length];
	    	System.arraycopy(mnamelist,0,logmetlist,0,mnamelist.length);
	    	return logmetlist;
	    }
	    else if(type == 1){
	    	// Type 1 gets a fresh, uncached copy on each call.
	    	String [] logmetlistOnce = new String[mnamelist.length];
	    	System.arraycopy(mnamelist,0,logmetlistOnce,0,mnamelist.length);
	    	return logmetlistOnce;
	    }
	    // As in getNameListDB, any type other than 1 or 2 returns null after the scan.
	    return null;
}

  /**
   * Returns the list of labels
   * @return the list of metrics' labels
   */
  public String[] getLabelList(){
    // Each key is a label that has at least one metric, because add and remove drop labels whose
    // name list becomes empty.
    if (size()==0) return null;
    Object [] keys = labelMap.keySet().toArray();
    String [] labelList = new String[keys.length];
    System.arraycopy(keys,0,labelList,0,keys.length);
    return labelList;
  }

  /**
   * Returns the list of <b>ALL</b> AgentMetric metric objects
   * @return the list of metrics
   */
  public AgentMetric[] getList(){
    if (size()==0) return null;
    // The array holds the stored AgentMetric objects themselves, so setters called on its elements
    // change the catalog's metrics.
    Object [] values = metricMap.values().toArray();
    AgentMetric [] amlist = new AgentMetric[values.length];
    System.arraycopy(values,0,amlist,0,values.length);
    return amlist;
  }

  /**
   * Returns the specific AgentMetric metric
   * @param name the unique name of the metric
   * @return the agent metric or null if not found
   */
  public AgentMetric get(String name){
    if (name==null || size()==0) return null;
    // A missing name and an empty catalog both give null.
    return (AgentMetric) metricMap.get(name);
  }

  /**
   * Adds an agent metric. If the metric already exists, it is replaced
   * @param metric the new metric
   */
  public void add(AgentMetric metric){
    // A metric that fails the check is dropped silently, and the caches and maps are left as they
    // were.
    if (!AgentMetric.isValid(metric)) return;
    // The caches are dropped before the maps change, so the next type-2 call rebuilds from the new
    // contents.
    dbmetlist = null;
    logmetlist = null;
    ArrayList nameList = null;
    // The first add, whether after startup or after clear(), allocates both maps together.
    if (size()==0){
      metricMap = new HashMap();
      labelMap = new HashMap();
      nameList = new ArrayList();
    }
    else {
      // check for existing metric
      AgentMetric prevA = (AgentMetric) metricMap.get(metric.getName());
      // Replacing a metric first takes its name out of its old label's list, so a label change
      // does not leave the name listed under both labels.
      if (prevA!=null){
        ArrayList prevnamelist = (ArrayList) labelMap.get(prevA.getLabel());
        if (prevnamelist!=null) prevnamelist.remove(prevA.getName());
        // prevnamelist is null when the stored metric's label was changed through its setter.
        if (prevnamelist!=null && prevnamelist.size()==0) labelMap.remove(prevA.getLabel());
      }
      // When the label is the same, this is the list just edited, so the name moves to its end;
      // e.g. re-adding Memory.MaxMemory makes it last in Engine.Memory.
      nameList = (ArrayList) labelMap.get(metric.getLabel());
      // A null list here means the label is new, or its list was just emptied and its entry
      // removed above.
      if (nameList==null) nameList = new ArrayList();
    }
	 // add the metric
    metricMap.put(metric.getName(),metric);
    // update label
    nameList.add(metric.getName());
    // The put is needed when the list was created here; for an existing list it stores the same
    // object again.
    labelMap.put(metric.getLabel(),nameList);
  }

  /**
   * Removes the (specific) agent metric from the catalog.
   * @param name the unique name of the metric
   */
  public void remove(String name){
    // Removing from an empty catalog changes nothing, not even the caches.
    if (size()==0) return;
    // check for existing metric
    AgentMetric prevA = (AgentMetric) metricMap.remove(name);
    // The caches are dropped even when no metric had this name.
    dbmetlist = null;
    logmetlist = null;
    if (prevA!=null){
      ArrayList nameList = (ArrayList) labelMap.get(prevA.getLabel());
      if (nameList!=null) nameList.remove(name);
      // As in add, nameList is null when the stored metric's label was changed through its setter.
      if (nameList!=null && nameList.size()==0) labelMap.remove(prevA.getLabel());
    }
    // Nulling the maps keeps the rule that an existing map holds at least one metric; the next add
    // creates new maps.
    if (size()==0) clear();
  }

  /* (non-Javadoc)
   * @see com.adventnet.nba.meta.Catalog#clear()
   */
  public void clear(){
    // The two maps and the cached dbmetlist and logmetlist are reset.
    dbmetlist = null;
    logmetlist = null;
    // After this, size() reports 0 and every read method returns null until add or load runs
    // again.
    metricMap = null;
    labelMap = null;
  }

  /* (non-Javadoc)
   * @see com.adventnet.nba.meta.Catalog#isInit()
   */
  public boolean isInit(){
    // True once at least one metric exists; a catalog emptied by remove or clear() reports false.
    return (size() != 0);
  }

  /* (non-Javadoc)
   * @see com.adventnet.nba.meta.Catalog#reinit()
   */
  public void reinit(){
    // Clearing first drops any metrics added at runtime and starts load from fresh maps rather
    // than merging into old ones.
    clear();
    load();
  }

  /* (non-Javadoc)
   * @see com.adventnet.nba.meta.Catalog#load()
   */
  public void load(){
    // Each metric has its types set before add stores it; a setter called on a metric already
    // stored does not drop dbmetlist or logmetlist, so a cached type-2 array keeps its old
    // membership until the next add, remove or clear().
    AgentMetric maxmem = new AgentMetric("Memory.MaxMemory", "Engine.Memory");
    maxmem.setDBType(1);
    maxmem.setLogType(2);
    add(maxmem);

    AgentMetric occmem = new AgentMetric("Memory.OccupiedMemory", "Engine.Memory");
    occmem.setDBType(2);
    occmem.setLogType(2);
    add(occmem);

    // No DB type is set here, so getNameListDB includes this metric only when the requested type
    // equals whatever default AgentMetric gives it.
    AgentMetric freemem = new AgentMetric("Memory.FreeMemory", "Engine.Memory");
    freemem.setLogType(2);
    add(freemem);

    AgentMetric usedmem = new AgentMetric("Memory.UsedMemory", "Engine.Memory");
    usedmem.setDBType(2);
    usedmem.setLogType(2);
    add(usedmem);

    AgentMetric qurlaprox = new AgentMetric("Assorted.QueryURLApproximations", "Engine.Assorted");
    qurlaprox.setLogType(2);
    qurlaprox.setDBType(2);
    add(qurlaprox);

    AgentMetric tsflow = new AgentMetric("Assorted.TimeSwapedFlows", "Engine.Assorted");
    tsflow.setLogType(2);
    tsflow.setDBType(2);
    add(tsflow);

    AgentMetric isdekey = new AgentMetric("Assorted.isDropEventKeys", "Engine.Assorted");
    isdekey.setLogType(2);
    isdekey.setDBType(2);
    add(isdekey);

    AgentMetric flowdropped = new AgentMetric("Assorted.InvalidFlows","Engine.Assorted");
    flowdropped.setLogType(2);
    flowdropped.setDBType(2);
    add(flowdropped);
	
	AgentMetric geosize = new AgentMetric("Assorted.GeoLocationSize","Engine.Assorted");
    geosize.setLogType(2);
	add(geosize);

    // Labels are free-form strings; every metric added with "Engine.Conversion" is listed under
    // that label by getNameList("Engine.Conversion").
    AgentMetric egp = new AgentMetric("Assorted.EventGeneration%","Engine.Conversion");
    egp.setLogType(2);
    add(egp);

    AgentMetric eip = new AgentMetric("Assorted.EventInsertion%","Engine.Conversion");
    eip.setLogType(2);
    add(eip);

    AgentMetric ecp = new AgentMetric("Assorted.EventConversion%","Engine.Conversion");
    ecp.setLogType(2);
    add(ecp);

    AgentMetric eignored =new AgentMetric("Assorted.EventsIgnored","Engine.Filter");
    eignored.setLogType(2);
    eignored.setDBType(2);
    add(eignored);
    
	
	AgentMetric fdiscarded =new AgentMetric("Assorted.FlowsDiscarded","Engine.Filter");
    fdiscarded.setLogType(2);
    fdiscarded.setDBType(2);
    add(fdiscarded);

    AgentMetric discard_stmdis = new AgentMetric("Assorted.FlowsDiscarded (Stream Disabled)", "Engine.Filter");
    discard_stmdis.setLogType(2);
    discard_stmdis.setDBType(2);
    add(discard_stmdis);

    AgentMetric discard_rscdis = new AgentMetric("Assorted.FlowsDiscarded (Resource Disabled)", "Engine.Filter");
    discard_rscdis.setLogType(2);
    discard_rscdis.setDBType(2);
    add(discard_rscdis);

    AgentMetric discard_facts = new AgentMetric("Assorted.FlowsDiscarded (Discard Facts)", "Engine.Filter");
    discard_facts.setLogType(2);
    discard_facts.setDBType(2);
    add(discard_facts);
  	
  	// Each translator input metric gets its own label, so every label from V5Flows to IpFixFlows
  	// starts with a single name and later gains the matching laston metric.
  	AgentMetric v5flowsinput = new AgentMetric("Translator.v5flows.inputs","V5Flows");
    v5flowsinput.setLogType(2);
    v5flowsinput.setDBType(2);
    add(v5flowsinput);

    AgentMetric v9flowsinput =new AgentMetric("Translator.v9flows.inputs","V9Flows");
    v9flowsinput.setLogType(2);
    v9flowsinput.setDBType(2);
    add(v9flowsinput);

	AgentMetric sflowsinput =new AgentMetric("Translator.sflows.inputs","SFlows");
    sflowsinput.setLogType(2);
    sflowsinput.setDBType(2);
    add(sflowsinput);

	AgentMetric ipfixflowsinput =new AgentMetric("Translator.ipfixflows.inputs","IpFixFlows");
    ipfixflowsinput.setLogType(2);
    ipfixflowsinput.setDBType(2);
    add(ipfixflowsinput);

    AgentMetric v5flowslaston = new AgentMetric("Translator.v5flows.laston","V5Flows");
    v5flowslaston.setLogType(2);
    add(v5flowslaston);

  	AgentMetric v9flowslaston =new AgentMetric("Translator.v9flows.laston","V9Flows");
    v9flowslaston.setLogType(2);
    add(v9flowslaston);

  	AgentMetric sflowslaston =new AgentMetric("Translator.sflows.laston","SFlows");
    sflowslaston.setLogType(2);
    add(sflowslaston);

	AgentMetric ipfixflowslaston =new AgentMetric("Translator.ipfixflows.laston","IpFixFlows");
    ipfixflowslaston.setLogType(2);
    add(ipfixflowslaston);


    AgentMetric session = new AgentMetric("NbaEngine.Sessions","Engine.Status");
    session.setLogType(2);
    // Sessions and LastStartOn use DB type 1, so they are returned by getNameListDB(1) and not by
    // the cached type-2 list.
    session.setDBType(1);
    add(session);

    AgentMetric lstarton = new AgentMetric("NbaEngine.LastStartOn","Engine.Status");
    lstarton.setLogType(2);
    lstarton.setDBType(1);
    add(lstarton);

    AgentMetric currtime = new AgentMetric("NbaEngine.CurrentTime","Engine.Status");
    // Type 0 for both log and DB keeps this metric out of every non-null result from getNameListDB
    // and getNameListLog.
    currtime.setLogType(0);
    currtime.setDBType(0);
    add(currtime);

	AgentMetric runningperiod = new AgentMetric("NbaEngine.RunningPeriod","Engine.Status");
    runningperiod.setLogType(0);
    runningperiod.setDBType(0);
    add(runningperiod);

  	AgentMetric schruns = new AgentMetric("NbaEngine.SchedulerRuns","Engine.Status");
    schruns.setLogType(2);
    schruns.setDBType(2);
    add(schruns);

    // From here on the cache metrics follow one pattern: counts such as inserts, overflows and
    // currcnt get DB type 2, while the rest get log type 2 only.
    AgentMetric recins = new AgentMetric("RecordCache.Record.inserts", "RecordCache.Record");
    recins.setLogType(2);
    recins.setDBType(2);
    add(recins);

    AgentMetric recupd = new AgentMetric("RecordCache.Record.updates","RecordCache.Record");
    recupd.setLogType(2);
    add(recupd);

    AgentMetric recdel = new AgentMetric("RecordCache.Record.detetes","RecordCache.Record");
    recdel.setLogType(2);
    add(recdel);

    AgentMetric recclr = new AgentMetric("RecordCache.Record.clears","RecordCache.Record");
    recclr.setLogType(2);
    add(recclr);

    AgentMetric recoverflow = new AgentMetric("RecordCache.Record.overflows","RecordCache.Record");
    recoverflow.setLogType(2);
    recoverflow.setDBType(2);
    add(recoverflow);

    AgentMetric reccurrcnt = new AgentMetric("RecordCache.Record.currcnt","RecordCache.Record");
    reccurrcnt.setLogType(2);
    reccurrcnt.setDBType(2);
    add(reccurrcnt);
    
   	AgentMetric recisempty = new AgentMetric("RecordCache.Record.isEmpty","RecordCache.Record");
    recisempty.setLogType(2);
    add(recisempty);

    AgentMetric reclaston = new AgentMetric("RecordCache.Record.lastOn","RecordCache.Record");
    reclaston.setLogType(2);
    add(reclaston);

    // The TotRecord group uses its own label, so its four names are listed apart from the
    // RecordCache.Record metrics.
    AgentMetric rectprocessed = new AgentMetric("RecordCache.TotRecord.processed", "RecordCache.TotRecord");
    rectprocessed.setLogType(2);
    rectprocessed.setDBType(2);
    add(rectprocessed);
    
    AgentMetric rectskipped = new AgentMetric("RecordCache.TotRecord.skipped", "RecordCache.TotRecord");
    rectskipped.setLogType(2);
    rectskipped.setDBType(2);
    add(rectskipped);
    
    AgentMetric rectinserted = new AgentMetric("RecordCache.TotRecord.inserted", "RecordCache.TotRecord");
    rectinserted.setLogType(2);
    rectinserted.setDBType(2);
    add(rectinserted);
    
    AgentMetric rectdropped = new AgentMetric("RecordCache.TotRecord.dropped", "RecordCache.TotRecord");
    rectdropped.setLogType(2);
    rectdropped.setDBType(2);
    add(rectdropped);    

    AgentMetric ecinserts = new AgentMetric("EventCache.Event.inserts","EventCache.AggEvent");
    ecinserts.setLogType(2);
    ecinserts.setDBType(2);
    add(ecinserts);

    AgentMetric ecupdates = new AgentMetric("EventCache.Event.updates","EventCache.AggEvent");
    ecupdates.setLogType(2);
    add(ecupdates);

    AgentMetric ecdeletes = new AgentMetric("EventCache.Event.deletes","EventCache.AggEvent");
    ecdeletes.setLogType(2);
    add(ecdeletes);

    AgentMetric ecclears = new AgentMetric("EventCache.Event.clears","EventCache.AggEvent");
    ecclears.setLogType(2);
    add(ecclears);

    AgentMetric ecoverflow = new AgentMetric("EventCache.Event.overflows","EventCache.AggEvent");
    ecoverflow.setLogType(2);
    ecoverflow.setDBType(2);
    add(ecoverflow);

    AgentMetric eccurrcnt = new AgentMetric("EventCache.Event.currcnt","EventCache.AggEvent");
    eccurrcnt.setLogType(2);
    eccurrcnt.setDBType(2);
    add(eccurrcnt);

  	AgentMetric ecisempty = new AgentMetric("EventCache.Event.isEmpty","EventCache.AggEvent");
    ecisempty.setLogType(2);
    add(ecisempty);

    AgentMetric eclaston = new AgentMetric("EventCache.Event.lastOn","EventCache.AggEvent");
    eclaston.setLogType(2);
    add(eclaston);

    // These metrics use the "PendingEvent." name prefix but the "EventCache.PenEvent" label, and
    // grouping by label follows only the label string.
    AgentMetric peinserts = new AgentMetric("PendingEvent.Event.inserts","EventCache.PenEvent");
    peinserts.setLogType(2);
	peinserts.setDBType(2);
    add(peinserts);

    AgentMetric peupdates = new AgentMetric("PendingEvent.Event.updates","EventCache.PenEvent");
    peupdates.setLogType(2);
    add(peupdates);

    AgentMetric pedeletes = new AgentMetric("PendingEvent.Event.deletes","EventCache.PenEvent");
    pedeletes.setLogType(2);
    add(pedeletes);

    AgentMetric peclears = new AgentMetric("PendingEvent.Event.clears","EventCache.PenEvent");
    peclears.setLogType(2);
    add(peclears);

    AgentMetric peoverflow = new AgentMetric("PendingEvent.Event.overflows","EventCache.PenEvent");
    peoverflow.setLogType(2);
	peoverflow.setDBType(2);
    add(peoverflow);

    AgentMetric pecurrcnt = new AgentMetric("PendingEvent.Event.currcnt","EventCache.PenEvent");
    pecurrcnt.setLogType(2);
    pecurrcnt.setDBType(2);
    add(pecurrcnt);

    AgentMetric peisempty = new AgentMetric("PendingEvent.Event.isEmpty","EventCache.PenEvent");
    peisempty.setLogType(2);
    add(peisempty);

    AgentMetric pelaston = new AgentMetric("PendingEvent.Event.lastOn","EventCache.PenEvent");
    pelaston.setLogType(2);
    add(pelaston);
	
	AgentMetric ectprocessed = new AgentMetric("EventCache.TotEvent.proccesed","EventCache.TotEvent");
    ectprocessed.setLogType(2);
    ectprocessed.setDBType(2);
    add(ectprocessed);
	
    AgentMetric ectskipped = new AgentMetric("EventCache.TotEvent.skipped","EventCache.TotEvent");
    ectskipped.setLogType(2);
    ectskipped.setDBType(2);
    add(ectskipped);

	AgentMetric ectinserted = new AgentMetric("EventCache.TotEvent.inserted","EventCache.TotEvent");
    ectinserted.setLogType(2);
    ectinserted.setDBType(2);
    add(ectinserted);

	AgentMetric ectdropped = new AgentMetric("EventCache.TotEvent.dropped","EventCache.TotEvent");
    ectdropped.setLogType(2);
    ectdropped.setDBType(2);
    add(ectdropped);

    AgentMetric rkinserts = new AgentMetric("RecordCache.RecordKey.inserts","RecordCache.RecordKey");
    rkinserts.setLogType(2);
    rkinserts.setDBType(2);
    add(rkinserts);

    AgentMetric rkupdates = new AgentMetric("RecordCache.RecordKey.updates","RecordCache.RecordKey");
    rkupdates.setLogType(2);
    add(rkupdates);

    AgentMetric rkdeletes = new AgentMetric("RecordCache.RecordKey.deletes","RecordCache.RecordKey");
    rkdeletes.setLogType(2);
    add(rkdeletes);

    AgentMetric rkclears = new AgentMetric("RecordCache.RecordKey.clears","RecordCache.RecordKey");
    rkclears.setLogType(2);
    add(rkclears);

    AgentMetric rkoverflow = new AgentMetric("RecordCache.RecordKey.overflows","RecordCache.RecordKey");
    rkoverflow.setLogType(2);
    rkoverflow.setDBType(2);
    add(rkoverflow);

    AgentMetric rkcurrcnt = new AgentMetric("RecordCache.RecordKey.currcnt","RecordCache.RecordKey");
    rkcurrcnt.setLogType(2);
    rkcurrcnt.setDBType(2);
    add(rkcurrcnt);

    AgentMetric rkisempty = new AgentMetric("RecordCache.RecordKey.isEmpty","RecordCache.RecordKey");
    rkisempty.setLogType(2);
    add(rkisempty);

    AgentMetric rklaston = new AgentMetric("RecordCache.RecordKey.lastOn","RecordCache.RecordKey");
    rklaston.setLogType(2);
    add(rklaston);

  	AgentMetric ekinserts = new AgentMetric("EventCache.EventKey.inserts","EventCache.EventKey");
    ekinserts.setLogType(2);
    ekinserts.setDBType(2);
    add(ekinserts);

    AgentMetric ekupdate = new AgentMetric("EventCache.EventKey.updates","EventCache.EventKey");
    ekupdate.setLogType(2);
    add(ekupdate);

    AgentMetric ekdelete = new AgentMetric("EventCache.EventKey.deletes","EventCache.EventKey");
    ekdelete.setLogType(2);
    add(ekdelete);

    AgentMetric ekclear = new AgentMetric("EventCache.EventKey.clears","EventCache.EventKey");
    ekclear.setLogType(2);
    add(ekclear);

    AgentMetric ekoverflow = new AgentMetric("EventCache.EventKey.overflows","EventCache.EventKey");
    ekoverflow.setLogType(2);
    ekoverflow.setDBType(2);
    add(ekoverflow);

    AgentMetric ekcurrcnt = new AgentMetric("EventCache.EventKey.currcnt","EventCache.EventKey");
    ekcurrcnt.setLogType(2);
    ekcurrcnt.setDBType(2);
    add(ekcurrcnt);

    AgentMetric ekisempty = new AgentMetric("EventCache.EventKey.isEmpty","EventCache.EventKey");
    ekisempty.setLogType(2);
    add(ekisempty);

    AgentMetric eklaston = new AgentMetric("EventCache.EventKey.lastOn","EventCache.EventKey");
    eklaston.setLogType(2);
    add(eklaston);

    AgentMetric pesinsert = new AgentMetric("PendingEvent.Stream.inserts","PenEvent.Stream");
    pesinsert.setLogType(2);
    pesinsert.setDBType(2);
    add(pesinsert);

    AgentMetric pesupdate = new AgentMetric("PendingEvent.Stream.updates","PenEvent.Stream");
    pesupdate.setLogType(2);
    add(pesupdate);

    AgentMetric pesdelete = new AgentMetric("PendingEvent.Stream.deletes","PenEvent.Stream");
    pesdelete.setLogType(2);
    add(pesdelete);

    AgentMetric pesclear = new AgentMetric("PendingEvent.Stream.clears","PenEvent.Stream");
    pesclear.setLogType(2);
    add(pesclear);

    AgentMetric pesoverflow = new AgentMetric("PendingEvent.Stream.overflows","PenEvent.Stream");
    pesoverflow.setLogType(2);
    pesoverflow.setDBType(2);
    add(pesoverflow);

  	AgentMetric pescurrcnt = new AgentMetric("PendingEvent.Stream.currcnt","PenEvent.Stream");
    pescurrcnt.setLogType(2);
    pescurrcnt.setDBType(2);
    add(pescurrcnt);

    AgentMetric pesisempty = new AgentMetric("PendingEvent.Stream.isEmpty","PenEvent.Stream");
    pesisempty.setLogType(2);
    add(pesisempty);

    AgentMetric peslaston = new AgentMetric("PendingEvent.Stream.lastOn","PenEvent.Stream");
    peslaston.setLogType(2);
    add(peslaston);

    AgentMetric rcrinsert = new AgentMetric("ResourceCache.Resource.inserts","ResourceCache.Resource");
    rcrinsert.setLogType(2);
    rcrinsert.setDBType(2);
    add(rcrinsert);

    AgentMetric rcrupdate = new AgentMetric("ResourceCache.Resource.updates","ResourceCache.Resource");
    rcrupdate.setLogType(2);
    add(rcrupdate);

    AgentMetric rcrdelete = new AgentMetric("ResourceCache.Resource.deletes","ResourceCache.Resource");
    rcrdelete.setLogType(2);
    add(rcrdelete);

    AgentMetric rcrclear = new AgentMetric("ResourceCache.Resource.clears","ResourceCache.Resource");
    rcrclear.setLogType(2);
    add(rcrclear);

    AgentMetric rcroverflow = new AgentMetric("ResourceCache.Resource.overflows","ResourceCache.Resource");
    rcroverflow.setLogType(2);
    rcroverflow.setDBType(2);
    add(rcroverflow);

    AgentMetric rcrcurrcnt = new AgentMetric("ResourceCache.Resource.currcnt","ResourceCache.Resource");
    rcrcurrcnt.setLogType(2);
    rcrcurrcnt.setDBType(2);
    add(rcrcurrcnt);

    AgentMetric rcrisempty = new AgentMetric("ResourceCache.Resource.isEmpty","ResourceCache.Resource");
    rcrisempty.setLogType(2);
    add(rcrisempty);

    AgentMetric rcrlaston = new AgentMetric("ResourceCache.Resource.lastOn","ResourceCache.Resource");
    rcrlaston.setLogType(2);
    add(rcrlaston);

    // Each task label gets a runs metric with both types set to 2, plus lastOn and skips metrics
    // that have only a log type.
    AgentMetric ptruns = new AgentMetric("ProcessTask.runs","ProcessTask");
    ptruns.setLogType(2);
    ptruns.setDBType(2);
    add(ptruns);

    AgentMetric ptlaston = new AgentMetric("ProcessTask.lastOn","ProcessTask");
    ptlaston.setLogType(2);
    add(ptlaston);

    AgentMetric ptskip = new AgentMetric("ProcessTask.skips","ProcessTask");
    ptskip.setLogType(2);
    add(ptskip);

    AgentMetric itruns = new AgentMetric("InsertTask.runs","InsertTask");
    itruns.setLogType(2);
    itruns.setDBType(2);
    add(itruns);

    AgentMetric itlaston = new AgentMetric("InsertTask.lastOn","InsertTask");
    itlaston.setLogType(2);
    add(itlaston);

    AgentMetric itskip = new AgentMetric("InsertTask.skips","InsertTask");
    itskip.setLogType(2);
    add(itskip);


    AgentMetric dtrun = new AgentMetric("DequeueTask.runs","DequeueTask");
    dtrun.setLogType(2);
    dtrun.setDBType(2);
    add(dtrun);

    AgentMetric dtlaston = new AgentMetric("DequeueTask.lastOn","DequeueTask");
    dtlaston.setLogType(2);
    add(dtlaston);

  	AgentMetric dtskips = new AgentMetric("DequeueTask.skips","DequeueTask");
    dtskips.setLogType(2);
    add(dtskips);


    // This task label gets only runs and lastOn metrics, with no skips metric.
    AgentMetric smtrun = new AgentMetric("FlowEventDataMgmtTask.runs","FlowEventDataMgmtTask");
    smtrun.setLogType(2);
    smtrun.setDBType(2);
    add(smtrun);

    AgentMetric smtlaston = new AgentMetric("FlowEventDataMgmtTask.lastOn","FlowEventDataMgmtTask");
    smtlaston.setLogType(2);
    add(smtlaston);
  }

  /* (non-Javadoc)
   * @see java.lang.Object#toString()
   */
  @Override
  public String toString(){
    // An empty catalog gives null rather than an empty wrapper element.
    if (size()==0) return null;
    AgentMetric [] amList = getList();
    if (amList==null || amList.length==0) return null;
    StringBuffer content = new StringBuffer();
    content.append("<AgentMetricCatalog>\r\n");
    // Each metric's own toString() goes on its own line, indented by four spaces and ended with
    // CRLF, in HashMap order from getList().
    for (int i=0;i<amList.length;i++) content.append("    "+amList[i].toString()+"\r\n");
    // The closing tag has no trailing line break, unlike the metric lines before it.
    content.append("</AgentMetricCatalog>");
    return content.toString();
  }
}
