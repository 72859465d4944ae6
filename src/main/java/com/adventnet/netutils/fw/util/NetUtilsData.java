/*
 * Loads key/value settings from the GeneralProperty and LocationProperty tables into one in-memory
 * map, and per-name thread pool settings from ThreadPoolByName into a static map of maps, when the
 * lazily created singleton is first built. Readers look values up in these caches. The store
 * methods update one database row through DataAccess and then patch the matching cache entry, so
 * reads agree without a reload. Load failures are logged or printed and can leave a map empty or
 * partly filled, while store failures are rethrown as RuntimeException.
 */
package com.adventnet.netutils.fw.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.netutils.fw.logging.NetUtilsLogManager;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class NetUtilsData {
	private Logger logger;
	/**
	 * Singleton instance, built by the first getInstance call.
	 */
	private static NetUtilsData netutilsdata = null ;
	/**
	 * Column 2 of each property row, keyed by column 1; a LocationProperty key that also exists in
	 * GeneralProperty overwrites the general value.
	 */
	private Map netUtilsMap; 
	/**
	 * Keyed by pool name; each value is a HashMap holding NAME, MAX_THREAD_COUNT and
	 * MIN_THREAD_COUNT.
	 */
	public static Map threadpoolMap;
	public static String APPEND ="APPEND";  
	public static String FILE_PATTERN ="FILE-PATTER";  
	public static String MAX_LIMIT ="MAX-LIMIT"; 
	public static String FILE_COUNT ="FILE-COUNT"; 
	public static String LEVEL ="LEVEL"; 
	public static String TOOLS_IN_MEMORY ="TOOLS_IN_MEMORY"; 
	public static String GC_INTERVAL ="GC_INTERVAL"; 
	public static String REPORTS_COUNT ="REPORTS_COUNT"; 
	public static String INSTALLATION_DATE ="INSTALLATION_DATE"; 
	public static String BUILD_NUMBER ="BUILD_NUMBER"; 
	public static String RELEASE_VERSION ="RELEASE_VERSION"; 
	public static String ENCODING ="ENCODING"; 
	public static String MIN_THREAD_COUNT_COMMON ="MIN_THREAD_COUNT_COMMON"; 
	public static String MAX_THREAD_COUNT_COMMON ="MAX_THREAD_COUNT_COMMON"; 
	public static String ISIDC ="ISIDC"; 
	public static String ISIDC_EXT ="ISIDC_EXT"; 
	public static String ACTIVETHREADCOUNT_PRINT_TO_FILE ="ACTIVETHREADCOUNT_PRINT_TO_FILE"; 
	public static String SUPPORT_ID ="SUPPORT_ID"; 
	public static String BROWSER_CLIENT ="BROWSER_CLIENT"; 
	public static String ROUTER ="ROUTER"; 
	public static String SUBNET ="SUBNET"; 
	public static String TFTPRoot ="TFTPRoot"; 
	public static String SPMHISTORYRoot ="SPMHISTORYRoot"; 
	public static final String SPMHISTORY_AS_HTML="SPMHISTORY_AS_HTML";
	public static String ipamPublishRoot ="IPAMPUBLISHRoot"; 
	public static String ip_IPHISTORY_AS_HTML ="IPHISTORY_AS_HTML";
	public static String ip_IPAMPUBLISH_DIR="IPAMPUBLISH_DIR";
	public static String ipamRoot ="IPAM_ROOT";
	public static final String ROGUE_ROOT="ROGUE_AUDIT_ROOT";
	public static String spmRoot ="SPM_ROOT";
	public static String dbBackUpDir ="FB_DB_BACKUP"; 
	public static String portHistoryDir ="PORT_HISTORY_DIR"; 
	public static String isFirstTimeLogin ="IS_FIRST_TIME_LOGIN"; 
	public static String isApiClient ="IS_API_CLIENT";
	public static String oputils_CFM_DIR ="OpUtils_CFM_DIR";
	
		

	
	/**
	 * General properties must load first: getNetutilsdatas replaces netUtilsMap with a new
	 * HashMap, so running it after getLocationdatas would discard the location entries.
	 */
	private NetUtilsData() {
		try{
			getNetutilsdatas();
			getLocationdatas();
			getThreadByNamedatas();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public static NetUtilsData getInstance() {

		if(netutilsdata == null){
			netutilsdata = new NetUtilsData();
		}
		return netutilsdata;
	}
	public  void getNetutilsdatas () {
		
		try{
	
			// A fresh map is built on every call, so calling this alone after construction drops
			// the location entries.
			netUtilsMap = new HashMap();
			DataObject data = getDataobject("GeneralProperty");
			// If getDataobject returned null, this throws NullPointerException, which the catch
			// below prints, leaving the map empty.
			java.util.Iterator itr = data.getRows("GeneralProperty");
			
			while (itr.hasNext()) {
				Row utilsRow = (Row) itr.next();
				// Row values are read by column position: position 1 is the key and position 2 is
				// the value.
				netUtilsMap.put(utilsRow.get(1),utilsRow.get(2));
			
			}			
		}catch(Exception e){
		e.printStackTrace();
		}
		
	}
	
			 
	public  void getLocationdatas(){
		try{
			// Lets this run even if getNetutilsdatas failed before creating the map.
			if(netUtilsMap == null){
				netUtilsMap = new HashMap();	
			}
			DataObject locdata = getDataobject("LocationProperty");
			
	
			java.util.Iterator itr = locdata.getRows("LocationProperty");
			while(itr.hasNext()){
				Row locRow = (Row) itr.next();
				netUtilsMap.put(locRow.get(1),locRow.get(2));
			}
			
			}catch(Exception e){
				getLogger().log(Level.INFO," Exception from NetUtilsData method"+e);
			}
	 }
	 	 
	public  void getThreadByNamedatas(){
			try{
				threadpoolMap = new HashMap();
		  		DataObject threaddata = getDataobject("ThreadPoolByName");
				
			 java.util.Iterator itr = threaddata.getRows("ThreadPoolByName");
			
		 		while(itr.hasNext()){
		 			HashMap threadMap = new HashMap();
					Row threadRow = (Row) itr.next();
					threadMap.put("NAME",threadRow.get(1));
					threadMap.put("MAX_THREAD_COUNT",threadRow.get(2));
					threadMap.put("MIN_THREAD_COUNT",threadRow.get(3));
					// A repeated pool name replaces the earlier entry.
					threadpoolMap.put(threadRow.get(1),threadMap);	
				
				 }
				}catch(Exception e){
								getLogger().log(Level.INFO," Exception from NetUtilsData method"+e);
								}
		
		}
	 
	
	 private DataObject getDataobject (String tableName) {
	
			try{
				
	 		SelectQuery query = new SelectQueryImpl(new Table(tableName));
	 		// A null table with "*" selects every column of the table.
	 		query.addSelectColumn(new Column(null,"*"));

	 		return DataAccess.get(query);
	 	}catch(Exception e){
			getLogger().log(Level.SEVERE," Exception from NetUtilsData method while reading table "+tableName, e);
		}
	// Callers then fail on getRows with NullPointerException, which their own catch handles.
	return null;
	}
			 
		public String getNetUtilsMap(String key) {
			
			// Returns null for an absent key, and throws ClassCastException if the stored value is
			// not a String.
			return (String)netUtilsMap.get(key);
		}
		
		public Object getTharedPoolMap(String threadName ,String key){
			// An unknown threadName yields null here, so the next line throws
			// NullPointerException.
			HashMap threadNameMap = (HashMap)threadpoolMap.get(threadName);
			return threadNameMap.get(key);
		}
		
		private void setNetUtilsMap(String key, String Value) {
			
			netUtilsMap.put(key,Value);
		}
		
		
		 public void storeNetutilsData(String tableName,String keyName,String setValue) {
			 try{
				 // Matches rows whose KEY column equals keyName; getRow below takes the first
				 // match.
				 Criteria keyCriteria = new Criteria(new Column(tableName,"KEY"),keyName,0);
	             DataObject dob = DataAccess.get(tableName,keyCriteria);
	             Row r = dob.getRow(tableName);
	             if(r == null){
	            	 getLogger().log(Level.WARNING," No "+keyName+" row in "+tableName+"; the value is not stored");
	            	 return;
	             }
	            		r.set("VALUE", setValue);
						dob.updateRow(r);
						DataAccess.update(dob);
				
				// The cache changes only after DataAccess.update returns, so a failed write leaves
				// the cached value as it was.
				setNetUtilsMap(keyName,setValue);
				
				}catch(Exception e){
					getLogger().log(Level.SEVERE," Exception from NetUtilsData method", e);
					throw new RuntimeException("Unable to store " + keyName + " in " + tableName, e);
				}
			}
		
		public void storeThreadpolData(String tableName, String threadName,String keyName,String setValue) {
			 try{
				 Criteria keyCriteria = new Criteria(new Column(tableName,"NAME"),threadName,0);
	             DataObject dob = DataAccess.get(tableName,keyCriteria);
	             // If no row matches threadName, r is null and the set call throws, which the
	             // catch rethrows as RuntimeException.
	             Row r = dob.getRow(tableName);
	             r.set(keyName,setValue);
						dob.updateRow(r);
						DataAccess.update(dob);
				
					HashMap tpMap = (HashMap)threadpoolMap.get(threadName);
					// A pool that was not loaded at startup gets a new entry holding only NAME and
					// the stored key.
					if(tpMap == null){
						tpMap = new HashMap();
						tpMap.put("NAME",threadName);
					}
					tpMap.put(keyName,setValue);
					threadpoolMap.put(threadName, tpMap);
		
				}catch(Exception e){
					getLogger().log(Level.SEVERE," Exception from NetUtilsData method", e);
					throw new RuntimeException("Unable to store " + keyName + " for " + threadName, e);
				}
		}
		 
		private Logger getLogger () {
			if(logger == null) {
			// getInstance is called before the named logger is fetched; that logger is then kept
			// in the field for later calls.
			NetUtilsLogManager.getInstance();
			logger = NetUtilsLogManager.getNetUtilsLogger("framework_util");
			}
			return logger;
		}
		 }
