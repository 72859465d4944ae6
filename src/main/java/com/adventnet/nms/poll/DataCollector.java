/*
 * Sends SNMP polls for one collection cycle and stores the collected data once every poll has
 * reported back. Each constructor sets noOfPollsSend and hands each poll this collector. The
 * setResult call whose atomic increment reaches noOfPollsSend stores colinfo. Unless
 * NmsUtil.leeEnabled is set, the id-based constructors first claim polled data ids in the static
 * idsVec, which all collectors share, so the same polled data is not collected twice at once.
 * myIds holds this instance's claims until setResult releases them.
 */
package com.adventnet.nms.poll;

import com.adventnet.me.opmanager.server.audit.DataCollectionAudit;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.nms.util.NmsUtil;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

 /**
  * Counts the polls a collection cycle sends and the replies it gets back; the last call to
  * setResult stores the data and releases the claimed ids.
  */
 public class DataCollector {
	
	/**
	 * Number of setResult calls this collector waits for; it is fixed while the constructor runs.
	 */
	protected int noOfPollsSend;
	protected AtomicInteger noOfPollsReceived = new AtomicInteger();

    protected CollectedInfo colinfo;
        
    /**
     * Ids of polled data currently claimed by any collector in the process; it is a concurrent set
     * because claims and releases come from different collectors.
     */
    protected static Set<Long> idsVec = ConcurrentHashMap.newKeySet();
    /**
     * Ids this instance has claimed; a repeated id in its own input is let through, and these are
     * the claims released later.
     */
    Set<Long> myIds = ConcurrentHashMap.newKeySet();
    
    public DataCollector(){
    	
    	
    }
    
    /**
     * One send is counted per poll in the vector. An empty vector leaves the count at 0, which
     * incrementAndGet never returns, so nothing is stored.
     */
    public DataCollector(CollectedInfo colinfo,Vector polls){
        this.colinfo=colinfo;
        noOfPollsSend=polls.size();
        for(Enumeration enumeration=polls.elements();enumeration.hasMoreElements();){
            SnmpPoll poll=(SnmpPoll)enumeration.nextElement();
            poll.init(colinfo);
            poll.run(this);
        }
    } 
    
    public DataCollector(CollectedInfo colinfo,Vector polls,boolean realTimePD){
        this.colinfo=colinfo;
        noOfPollsSend=polls.size();
        for(Enumeration enumeration=polls.elements();enumeration.hasMoreElements();){
            RealTimeSnmpPoll poll=(RealTimeSnmpPoll)enumeration.nextElement();
            poll.init(colinfo);
            poll.run(this);
        }
    } 
    
   public DataCollector(CollectedInfo colinfo,HashMap tableOidHash) {
    	
    	// The map is polled only if the lee flag is set or checkForExistence could claim every id
    	// in it; otherwise no poll is sent and colinfo stays unset.
    	if (NmsUtil.leeEnabled || !(checkForExistence(tableOidHash))){
    		this.colinfo = colinfo;
    		// Starts at 1 so replies cannot match the count while polls are still being sent; the
    		// setResult call after the loop accounts for it.
    		noOfPollsSend = 1;

    		long currentTime = colinfo.getTime();
    		Iterator itr = tableOidHash.keySet().iterator();
    		while(itr.hasNext()){
    			String tableoid =  (String)itr.next();
    			Vector temp = (Vector)tableOidHash.get(tableoid);

    			int tempSize = temp.size();

    			// When multiple requests are enabled, a table with at least MAX_OIDS_IN_ONE_POLL
    			// entries is split. With 25 entries and a limit of 10, iter is 2 with remainder 5,
    			// so it becomes 3 and the batches hold 10, 10 and 5. The inner loop removes
    			// entries from temp, which leaves the map's vector empty.
    			if(DataCollectionConstants.SEND_MULTIPLE_REQUEST && (tempSize >= DataCollectionConstants.MAX_OIDS_IN_ONE_POLL)){
    				int maxSize = DataCollectionConstants.MAX_OIDS_IN_ONE_POLL;

    				int iter = tempSize/maxSize;
    				int remain = tempSize%maxSize;

    				if(remain != 0){
    					iter++;
    				}

    				for(int i=0;i<iter;i++){
    					Vector v = new Vector();
    					for(int j=0;j<maxSize;j++){
    						if(temp.size() != 0){
    							v.addElement(temp.remove(0));
    						}
    					}
    					noOfPollsSend++;
    					MultipleSnmpPoll mspoll=new MultipleSnmpPoll(v, tableoid, colinfo, currentTime);
    					mspoll.run(this);
    				}
    			}
    			else{
    				noOfPollsSend++;
    				MultipleSnmpPoll mspoll=new MultipleSnmpPoll(temp, tableoid, colinfo, currentTime);
    				mspoll.run(this);
    			}
    		}
    		// This call accounts for the starting 1 only if a poll was sent; with an empty map
    		// setResult is never called and nothing is stored.
    		if (noOfPollsSend > 1){
    			setResult();
    		}
    	}
    }
   
   /**
    * Uses the same claiming, batching and counting as the constructor above, but sends real-time
    * polls.
    */
   public DataCollector(CollectedInfo colinfo,HashMap tableOidHash, boolean realTimePD) {
		    	
		    	if (NmsUtil.leeEnabled || !(checkForExistence(tableOidHash))){
		    		this.colinfo = colinfo;
		    		noOfPollsSend = 1;

		    		long currentTime = colinfo.getTime();
		    		Iterator itr = tableOidHash.keySet().iterator();
		    		while(itr.hasNext()){
		    			String tableoid =  (String)itr.next();
		    			Vector temp = (Vector)tableOidHash.get(tableoid);

		    			int tempSize = temp.size();

		    			if(DataCollectionConstants.SEND_MULTIPLE_REQUEST && (tempSize >= DataCollectionConstants.MAX_OIDS_IN_ONE_POLL)){
		    				int maxSize = DataCollectionConstants.MAX_OIDS_IN_ONE_POLL;

		    				int iter = tempSize/maxSize;
		    				int remain = tempSize%maxSize;

		    				if(remain != 0){
		    					iter++;
		    				}

		    				for(int i=0;i<iter;i++){
		    					Vector v = new Vector();
		    					for(int j=0;j<maxSize;j++){
		    						if(temp.size() != 0){
		    							v.addElement(temp.remove(0));
		    						}
		    					}
		    					noOfPollsSend++;
		    					RealTimeMultipleSnmpPoll mspoll=new RealTimeMultipleSnmpPoll(v, tableoid, colinfo, currentTime);
		    					mspoll.run(this);
		    				}
		    			}
		    			else{
		    				noOfPollsSend++;
		    				RealTimeMultipleSnmpPoll mspoll=new RealTimeMultipleSnmpPoll(temp, tableoid, colinfo, currentTime);
		    				mspoll.run(this);
		    			}
		    		}
		    		if (noOfPollsSend > 1){
		    			setResult();
		    		}
		    	}
		    }
   
    public DataCollector(CollectedInfo colinfo,String tableoid,Vector pds){
    	
    	// Without the lee flag, entries whose ids another collector holds are dropped; if none
    	// remain, no poll is sent and colinfo stays unset.
    	if (!NmsUtil.leeEnabled){
    		pds = getUpdatedVec(pds);
    		if (pds.isEmpty()){
    			return;
    		}
    	}
    	
    	this.colinfo = colinfo;
        // The count starts at 1: for the single poll, or, when expressions are each sent as their
        // own poll, for the setResult call made here once all of them are sent.
        noOfPollsSend =1;
        
        boolean isExpression = false;
        
        for(int i=0;i < pds.size(); i++ ){
        	MultiplePolledData mpd = (MultiplePolledData)pds.get(i);
        	ExpressionParser eParser = new ExpressionParser();
        	// An expression OID gets its own single-entry poll and one more counted send. For two
        	// expressions the count goes 1, 2, 3, and the setResult call below supplies one of the
        	// three.
        	if(eParser.getIsExpression(mpd.getOid())){
        		isExpression = true;
        		noOfPollsSend++;
        		Vector mpdVector = new Vector();
        		mpdVector.add(mpd);
        		MultipleSnmpPoll mspoll=new MultipleSnmpPoll(mpdVector,tableoid,colinfo,colinfo.getTime());
        		mspoll.run(this);
        	}
        }
        
        if(!isExpression){
        	MultipleSnmpPoll mspoll=new MultipleSnmpPoll(pds,tableoid,colinfo,colinfo.getTime());
        	mspoll.run(this);
        }
        else{
        	setResult();
        }
        	
        
    } 
    
    public DataCollector(CollectedInfo colinfo,String tableoid,Vector pds, boolean realTimePD){
    	
    	if (!NmsUtil.leeEnabled){
    		pds = getUpdatedVec(pds);
    		if (pds.isEmpty()){
    			return;
    		}
    	}
    	
    	this.colinfo = colinfo;
        noOfPollsSend =1;
        RealTimeMultipleSnmpPoll mspoll=new RealTimeMultipleSnmpPoll(pds,tableoid,colinfo,colinfo.getTime());
        mspoll.run(this);
    } 
    
   /**
    * Tries to claim every id in all vectors of the map and returns true if any id is held by
    * another collector. An id already in myIds counts as claimed here, so duplicates within the
    * map pass. On success the ids stay in both myIds and idsVec.
    */
   protected boolean checkForExistence(HashMap tableOidHash) {
    	
    	Long id;
    	DataCollectionAudit audit = DataCollectionAudit.getInstance();
    	Iterator itr = tableOidHash.values().iterator();
		while(itr.hasNext()){
			Vector mpds = (Vector)itr.next();
			Enumeration en = mpds.elements();
			while (en.hasMoreElements()){
    			PolledData pd = (PolledData)en.nextElement();
    			id = new Long(pd.getId());
    			// idsVec.add returns false only when the id is already present. The rejected id
    			// never enters myIds, so the release below leaves the other collector's claim
    			// alone.
    			if (!myIds.contains(id) && !idsVec.add(id)){
    				OpManagerLogger.printLog(4,"Data Collection is still pending for ... "+id+"  key--> "+(pd.getKey()));
    				OpManagerLogger.printLog(4,"idsVec.size() "+idsVec.size());
    				audit.logFailure(mpds, "Data Collection still pending");
    				// Releases ids already claimed in this pass so that a rejected map leaves no
    				// claims behind.
    				for(Long id1:myIds) {
    					idsVec.remove(id1);
    				}
    				myIds.clear();
    				return true;
    			}
    			else {
    				myIds.add(id);
    			}
    		}
		}
		for(Long id1:myIds) {
			idsVec.add(id1);
		}
		return false;
	}
    
    /**
     * Returns, in their original order, the entries whose ids could be claimed and logs each
     * rejected entry to the audit. Unlike checkForExistence, it keeps the claims for accepted
     * entries even when some are rejected.
     */
    private Vector getUpdatedVec(Vector pds){
    	
    	Vector toRet = new Vector();
    	Long id;
    	DataCollectionAudit audit = DataCollectionAudit.getInstance();
    	Enumeration en = pds.elements();
		while(en.hasMoreElements()){
			PolledData pd = (PolledData)en.nextElement();
			id = new Long(pd.getId());
			if (!myIds.contains(id) && !idsVec.add(id)) {
				OpManagerLogger.printLog(4,"Data Collection is still pending for 2... "+id+"  key--> "+(pd.getKey()));
				OpManagerLogger.printLog(4,"keysVec.size() "+idsVec.size());
				audit.logFailure(pd, "Data Collection still pending");
			}
			else {
				myIds.add(id);
				toRet.add(pd);
			}
		}
		for(Long id1: myIds) {
			idsVec.add(id1);
		}
		return toRet;
    }
    
    /**
     * This function is used to store down the collected data,
     * after the last poll has returned
     */
    void setResult() {
        // Only the call that brings the received count up to the number sent stores and releases
        // the ids; the atomic increment ensures exactly one caller sees the match.
        if (noOfPollsSend == noOfPollsReceived.incrementAndGet() ) {
        	DataCollectionAudit.getInstance().logFailure(colinfo);
        	if (!NmsUtil.leeEnabled){
	        	// Ids are released only without the lee flag, because the constructors claim ids
	        	// only in that case.
	        	for(Long id:myIds){
	        		idsVec.remove(id);
	        	}
	        	myIds.clear();
        	}
        	colinfo.setStoreTime(System.currentTimeMillis());
            // The SNMP store path applies only when the first polled data in colinfo uses the
            // "SNMP" protocol, so colinfo must hold at least one polled data here.
            if(PollMgr.isSNMPPoll) {
            	Vector cInfoPds = colinfo.getAllPolledData();
        		PolledData pd = (PolledData)cInfoPds.get(0);
        		if(pd.getProtocol().equals("SNMP")){
        			StoreData sd=new StoreData();
        			sd.setColinfo(colinfo);
        			sd.storeData();
        			return;
        		}
            }
        	new StoreData(colinfo);
        }
    }

}
