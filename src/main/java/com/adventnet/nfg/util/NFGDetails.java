/*
 * Holds one NetFlow generator's id, state, listener port, flow count and display name, and keeps a
 * process-wide cache of these objects keyed by id. Callers fill an instance with setNFGProperties
 * and then register it with addNFGDetails, which keys it by getNfgID, so the id must be set first.
 * Lookups and removals box the long id to Long, which matches the key used when adding.
 */
package com.adventnet.nfg.util;

import java.util.LinkedHashMap;

/**
 *
 * This class deals with updating or fetching the NetFlow Generators
 * and maintaining the relavant information.
 * 
 */
public class NFGDetails {
    
    //State 
    public static final long NFG_ENABLED = 0;
    /**
     * State codes held in the STATE column; NFG_ENABLED (0) is also the default state of a new
     * instance.
     */
    public static final long NFG_NEW   = 1;
    public static final long NFG_DISABLED = 2;
    public static final long NFG_DELETED = 3;
    
    /**
     * Shared by all instances; adds, lookups and removals synchronize on it, and re-adding an
     * existing id replaces the value but keeps its original insertion position.
     */
    private static LinkedHashMap nfgDetMap = new LinkedHashMap();
    /**
     * Stays -1 until set, so an instance registered before setting the id is cached under key -1.
     */
    private long   nfgID = -1;
    private long   state = NFG_ENABLED;
    private String listenerPort = null;
    /**
     * Same default flow count that addNewNFG stores for a newly created generator row.
     */
    private long flowCount = 2000;
    private String displayName = null;
    
    public NFGDetails () {

    }
    
    /**
     * Replaces any entry already cached under the same id.
     */
    public static void addNFGDetails(NFGDetails nfgDet) {
        synchronized(nfgDetMap) {
            nfgDetMap.put(nfgDet.getNfgID(),nfgDet);
        }
    }
    
    public static void removeNFGDetails(Long nfgID) {    
        // Removing an absent id returns at once.
        synchronized (nfgDetMap) {                     
            if(!nfgDetMap.containsKey(nfgID)) {
                return;
            }
            NFGDetails det = (NFGDetails)nfgDetMap.remove(nfgID);   
        }
    }
    
    public void setNFGProperties(long nfgID, long state, String listenerPort, long flowCount, String dispName) {        
        this.nfgID = nfgID;
        this.state = state;
        this.listenerPort = listenerPort;
        this.flowCount = flowCount;
        this.displayName = dispName;
    }    
       
    /**
     * Returns the shared map itself rather than a copy, so changes made through it alter the
     * cache.
     */
    public static LinkedHashMap getAllNFGDetails() {
        return nfgDetMap;
    }
    
    public static NFGDetails getNFGDetails(long nfgID) {
        synchronized (nfgDetMap) {
            return (NFGDetails)nfgDetMap.get(nfgID);
        }
    }
    
    public void setState(long state){
        this.state = state;
    }
    
    public long getState(){
        return state;
    }
    
    public void setNfgID(long nfgID){
        this.nfgID = nfgID;
    }
    
    public long getNfgID(){
        return nfgID;
    }
    
    public void setNfgListenerPort(String port){
        this.listenerPort = port;
    }
    
    public String getNfgListenerPort(){
        return listenerPort;
    }
    
    public void setFlowCount(long flowCount){
        this.flowCount = flowCount;
    }
    
    public long getFlowCount(){
        return flowCount;
    }
    
    public void setDisplayName(String name){
        this.displayName = name;
    }
    
    public String getDisplayName(){
        return displayName;
    }
    
    /**
     * Prints only the id and the state, each on its own line.
     */
    public String toString() {
        return "\n NFG Id = "+nfgID+"\n NFG State =  "+state;
    }
}
