/*
 * Keeps an in-memory view of per-thread auto thread settings and supplies the measurements used to
 * decide whether a data-collection thread pool may be resized. The single instance loads the
 * AUTOTHREADCONFIG rows that pass the edition license check into threadProps when it is first
 * built, and getters and updaters read that map, with some updaters also writing the change back
 * to the table. Collection-rate figures from getDataCollectionStatsPercentage feed
 * checkPollingLoad, while isCPUAvailable, isHeapAvailable and isDBConnectionCountAvailable test
 * server resources and record the observed values in a caller-supplied audit Properties.
 * auditAutoThreadUpdateLog expects that same Properties once all the keys it parses are filled in,
 * and cleanUpAutoThreadUpdateLog trims old audit rows.
 */
package com.adventnet.nms.poll;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.InsertQueryImpl;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.me.opmanager.server.DataCollLogger;
import com.adventnet.me.opmanager.server.api.APIDBUtil;
import com.adventnet.me.opmanager.server.audit.DataCollectionAudit;
import com.adventnet.me.opmanager.server.util.LicenseUtil;
import com.adventnet.me.opmanager.server.util.MonitoringUtil;
import com.adventnet.me.opmanager.server.util.OpManagerDBUtil;
import com.adventnet.me.opmanager.server.util.OpmCommonUtil;
import com.adventnet.nms.util.FileConstants;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.sun.management.OperatingSystemMXBean;

import java.io.File;
import java.io.FileInputStream;
import java.lang.management.ManagementFactory;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * DataCollectionThreadManagerUtil class.
 * Handles Auto Thread Count Mgmt Details.
 */
public class DataCollectionThreadManagerUtil {

	/**
	 * Lazily created single instance, set only inside the synchronized getInstance.
	 */
	private static DataCollectionThreadManagerUtil dctmu = null;
	
	/**
	 * Chosen once at construction; it decides between TOP and LIMIT syntax in
	 * getDataCollectionStatsPercentage.
	 */
	private boolean isPgsqlDB=false;
	private Runtime rt = null;
	private OperatingSystemMXBean osBean = null;
	
	/**
	 * Keyed by thread name; each value holds only string properties (isEnabled, threadId,
	 * protocol, allowedLoadFactor, minThread, maxThread, currentThreads, delta,
	 * incrementThreshold, decrementThreshold) that readers parse on demand.
	 */
	private Map<String, Properties> threadProps = null;
	/**
	 * Holds at most one entry per sysInfo ("CPU" or "DBConnectionCount"), so a request for a new
	 * time range replaces the earlier result for that key.
	 */
	private Map<String, Properties> avgMaxValueCache = null;
	/**
	 * Thread counts read from the conf file; getThreadCountFromConfFile reads values from it as
	 * Integers.
	 */
	private Properties threadsFromConfFile = null;
	/**
	 * Filled by initializeRecommendedPollingLoad under the keys SPOLL, WMI, SNMP and CLI; it stays
	 * empty until that method runs.
	 */
	private Map<String,Integer> defaultPollsPerMinMap = null;
	
	/**
	 * Private so that instances are created only through getInstance; building one runs a database
	 * query and reads the conf file.
	 */
	private DataCollectionThreadManagerUtil() {
		threadProps = new HashMap<>();
		avgMaxValueCache = new HashMap<>();
		defaultPollsPerMinMap = new HashMap<>();
		isPgsqlDB = OpmCommonUtil.getInstance().isPgsqlDB();
		rt = Runtime.getRuntime();
		osBean = ManagementFactory.getPlatformMXBean(OperatingSystemMXBean.class);
		
		// Rows are loaded once here; later changes to the table are not reflected in threadProps
		// except through this class's own updaters.
		loadAutoThreadConfigProps();
		threadsFromConfFile = OpmCommonUtil.getInstance().readTheConfFile();
	}
	
	/**
	 * method to used to enable/disable Auto thread Management
	 * @param enable: pass true to enable , false to disable
	 */
	public static void enableAutoThreadManagement(boolean enable) {
		// Writes the flag as the text "true" or "false" to the AutoThreadMgmt_Enable settings row;
		// the per-thread ISENABLED values in threadProps are not changed.
		try {
			UpdateQueryImpl uq = new UpdateQueryImpl("MONITORSETTINGS");
			uq.setUpdateColumn("VALUE", String.valueOf(enable));
			uq.setCriteria(new Criteria(new Column("MONITORSETTINGS", "NAME"), "AutoThreadMgmt_Enable", 0));
			DataAccess.update(uq);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * method to disable Auto Thread Count Mgmt for all protocol.
	 */
	public static void disableAutoThreadManagementForAllProtocols() {
		try {
			// No criteria is set, so every AUTOTHREADCONFIG row gets ISENABLED false; the cached
			// threadProps keep their loaded isEnabled values, so isAutoThreadManagementEnabled and
			// getEnabledThreads still report them.
			UpdateQueryImpl uq = new UpdateQueryImpl("AUTOTHREADCONFIG");
			uq.setUpdateColumn("ISENABLED", Boolean.FALSE);
			DataAccess.update(uq);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * do license check for lite & standard editions.
	 * @param name : name of the thread
	 * @return
	 */
	public boolean doLicenseCheck(String name) {
		// Null or empty names are rejected, so a row with a missing THREADNAME (stored as the text
		// "null") still reaches the edition checks below.
		if(name == null || name.equals("") ) {
			return false;
		}
		
		// Lite edition allows only statuspoll; Standard edition allows every name except the six
		// listed pollers; any other edition allows all names.
		if(NmsUtil.isOPMLiteEdition) {
			if(!name.equalsIgnoreCase("statuspoll")) {
				return false;
			}			
		} else if(NmsUtil.isOPMStandardEdition) {
			if((name.equalsIgnoreCase("viwebservice_poll") ||
						name.equalsIgnoreCase("viwmi_poll") ||
						name.equalsIgnoreCase("UCSPoller") ||
						name.equalsIgnoreCase("XenService") ||
						name.equalsIgnoreCase("NutanixPoll") ||
						name.equalsIgnoreCase("VIWMI_EXEC"))) {
				return false;
			}
		}
		
		return true;
	}
	
	/**
	 * gets discoveryProperties
	 * @return
	 */
	public Properties getDiscoveryProperties() {
		String confFilePath = FileConstants.DISCOVERY_PROPERTIES;
        Properties prop = new Properties();
        try {
            // A missing or unreadable file yields an empty Properties, so callers fall back to
            // their defaults. The stream is closed after loading.
            try (FileInputStream fis = new FileInputStream(new File(confFilePath))) {
                prop.load(fis);
            }
        } catch (Exception e) {
        	DataCollLogger.printErr(1, "DCTM util :: getDiscoveryProperties exception occured",e);
        }
        return prop;
	}
	
	/**
	 * Initializes the Recommended Polling load
	 */
	public void initializeRecommendedPollingLoad () {
		try {
			// These starting values equal the Lite/Standard/Professional branch, so any edition
			// that matches neither branch also ends up with 200, 1000, 300 and 150.
			int SPollPollsPerMin=200;
			int SNMPPollsPerMin=1000;
			int WMIPollsPerMin=300;
			int CLIPollsPerMin=150;

			if(NmsUtil.isOPMLiteEdition || NmsUtil.isOPMStandardEdition || "Professional".equalsIgnoreCase(LicenseUtil.getInstance().getLicenseTypeString())) {
				SPollPollsPerMin = 200;
				SNMPPollsPerMin = 1000;
				WMIPollsPerMin = 300;
				CLIPollsPerMin = 150;
				
			} else if(NmsUtil.isOPMProbe_OR_OPMPlusProbe || NmsUtil.isMSPProbe) {
				// On probe servers the status poll load depends on the useDllGlobal discovery
				// property: 500 when it is true, otherwise 300, and a missing or unreadable
				// properties file counts as false.
				if(Boolean.parseBoolean(getDiscoveryProperties().getProperty("useDllGlobal","false"))) {
					SPollPollsPerMin = 500;
				} else {
					SPollPollsPerMin = 300;
				}
				SNMPPollsPerMin = 2000;
				WMIPollsPerMin = 400;
				CLIPollsPerMin = 250;
			}
			// The keys match the protocol names that checkPollingLoad looks up, where INTF is
			// mapped to SNMP before the lookup.
			defaultPollsPerMinMap.put("SPOLL", SPollPollsPerMin);
			defaultPollsPerMinMap.put("WMI", WMIPollsPerMin);
			defaultPollsPerMinMap.put("SNMP", SNMPPollsPerMin);
			defaultPollsPerMinMap.put("CLI", CLIPollsPerMin);
			DataCollLogger.printLog(1, "DCTM util :: default Polls Per Min Load details:" + defaultPollsPerMinMap);

		} catch (Exception e) {
			DataCollLogger.printErr(1, "DCTM util :: initializeRecommendedPollingLoad exception occured",e);
		}
	}
	
	/**
	 * getter for defaultPollsPerMinMap
	 * @return
	 */
	public Map<String,Integer> getDefaultPollsPerMinMap() {
		// Returns the live map rather than a copy, so changes made by callers affect later
		// checkPollingLoad results.
		return defaultPollsPerMinMap;
	}

	/**
	 * loads the properties from AUTOTHREADCONFIG, threadProps
	 */
    private void loadAutoThreadConfigProps() {
		try {
            SelectQueryImpl selQ = new SelectQueryImpl(new Table("AUTOTHREADCONFIG"));
            selQ.addSelectColumn(new Column("AUTOTHREADCONFIG", "*"));
            DataObject resDO = DataAccess.get(selQ);
            // Rows that fail doLicenseCheck are skipped, so the edition decides which threads are
            // managed at all.
            Iterator resItr = resDO.getRows("AUTOTHREADCONFIG");
            Row resRow = null;
            String isEnabled = "", threadName = "";
            while (resItr.hasNext()) {
                resRow = (Row) resItr.next();
                
                // String.valueOf turns a null column into the text "null"; parsing such a value
                // later throws, and the getters catch that and return -1.
                threadName = String.valueOf(resRow.get("THREADNAME"));
                if(!doLicenseCheck(threadName)) {
                	DataCollLogger.printLog(1, "DCTM util :: " + threadName + " cannot be loaded as license is not available.");
                	continue;
                }
                
                isEnabled = String.valueOf(resRow.get("ISENABLED"));
                Properties p = new Properties();
                p.setProperty("isEnabled", isEnabled);
                p.setProperty("threadId", String.valueOf(resRow.get("THREADID")));
                p.setProperty("protocol", String.valueOf(resRow.get("PROTOCOL")));
                p.setProperty("allowedLoadFactor", String.valueOf(resRow.get("ALLOWEDLOADFACTOR")));
                // default min and max threads
                p.setProperty("minThread", String.valueOf(resRow.get("MINTHREAD")));
                p.setProperty("maxThread", String.valueOf(resRow.get("MAXTHREAD")));
                
                p.setProperty("currentThreads", String.valueOf(resRow.get("CURRENTTHREADS")));
                p.setProperty("delta", String.valueOf(resRow.get("DELTA")));
                p.setProperty("incrementThreshold", String.valueOf(resRow.get("INCREMENTTHRESHOLD")));
                p.setProperty("decrementThreshold", String.valueOf(resRow.get("DECREMENTTHRESHOLD")));
                
                
                threadProps.put(threadName, p);
            }

        } catch (Exception e) {
            DataCollLogger.printErr(1, "DCTM util :: loadAutoThreadConfig exception occured",e);
        }
    }
   
    /**
     * singleton instance creation
     * @return
     */
    public static synchronized DataCollectionThreadManagerUtil getInstance() {
        // Only the first call builds the instance and loads the configuration; synchronization
        // keeps concurrent first calls from creating two instances.
        if (dctmu == null) {
            dctmu = new DataCollectionThreadManagerUtil();
        }
        return dctmu;
    }
    
    /**
	 * checks if Auto Thread Management is enabled or not
	 * @return
	 */
	public boolean isAutoThreadManagementEnabled(String threadName) {
		// Unknown thread names and any isEnabled value other than exactly "true" give false.
		boolean res = false;
		try {
			Properties p = threadProps.get(threadName);
			if(p != null && "true".equals(p.getProperty("isEnabled"))) {
				res = true;
			} 
		} catch (Exception e) {
			DataCollLogger.printErr(1, "DCTM util :: isAutoThreadManagementEnabled exception occured",e);
		}
		return res;
	}
    
    /**
	 * gets all enabled threads
	 * @return
	 */	
	@SuppressWarnings("rawtypes")
	public List<String> getEnabledThreads() {
		// Results come back in HashMap iteration order, which is not sorted or fixed.
		Properties temp = null;
		String threadName = "";
		List<String> enabledThreadsList = new ArrayList<>();
		for(Map.Entry entry : threadProps.entrySet()) {
			threadName = (String) entry.getKey();
			temp = (Properties) entry.getValue();
			if(temp != null && "true".equals(temp.getProperty("isEnabled"))) {
				enabledThreadsList.add(threadName);
			}
		}
		return enabledThreadsList;
	}
    
	public long getThreadId(String name) {
		// -1 is returned both when the name is unknown and when the stored threadId is not a
		// parsable long.
		long threadId = -1 ;
		try{
			Properties p = threadProps.get(name);
			
			if(p != null ) {
				threadId = Long.parseLong(p.getProperty("threadId"));
			}
		} catch (Exception e) {
			DataCollLogger.printErr(1, "DCTM util :: getThreadId exception occured",e);
		}		
		return threadId;
	}
	
    /**
	 * gets current thread count from Map , conf file
	 * @return
	 */
	public int getCurrentThreadCount(String threadName) {
		// Example with maxThread 20: a conf file value of 25 is returned as is; otherwise a stored
		// currentThreads of 30 is capped to 20, and 15 stays 15. A missing conf entry reads as -1
		// and so never exceeds the maximum.
		int threadCount = -1, threadCountFromConf = -1, maxThread=-1;
		try {
			Properties p = threadProps.get(threadName);
			if(p != null ) {
				threadCount = Integer.parseInt(p.getProperty("currentThreads"));
				// check with conf file value and max thread limit
				threadCountFromConf = getThreadCountFromConfFile(threadName);
				maxThread = Integer.parseInt(p.getProperty("maxThread"));
				if(threadCountFromConf > maxThread) {
					threadCount=threadCountFromConf;
				}else if(threadCount > maxThread) {
					threadCount=maxThread;
				}
			}
			
		} catch (Exception e) {
			DataCollLogger.printErr(1, "DCTM util :: getCurrentThreadCount exception occured",e);
		}
		return threadCount;
	}
	
	
	/**
	 * get the scheduler for given thread name
	 * @param name
	 * @return
	 */
	public Object getScheduler(String name) {
		// A ThreadPoolExecutor registered under the name takes precedence, and the Scheduler
		// registry is used only when none exists.
		Object sch = PollNameScheduler.getThreadPoolExecutor(name); 
		if(sch != null) {
			return sch;
		}
		sch = com.adventnet.management.scheduler.Scheduler.getScheduler(name);
		return sch;
	}
	
	/**
	 * gets threadCount from scheduler pool as integer for given thread
	 * @param threadName
	 * @return
	 */
	public int getThreadCountFromScheduler(String threadName) {
		// Returns -1 when no scheduler is found for the name.
		Object schObj = getScheduler(threadName);
		return getThreadCountFromScheduler(schObj, threadName);
	}
	
	/**
	 * gets threadCount from the given scheduler object
	 * @param schObj
	 * @param threadName
	 * @return
	 */
	public int getThreadCountFromScheduler(Object schObj, String threadName) {
		// An executor reports its maximum pool size and a Scheduler its thread count; an object of
		// any other type gives -1.
		int threadCount=-1;
		if(schObj != null) {
			if(schObj instanceof ThreadPoolExecutor) {
				ThreadPoolExecutor tpe = ((ThreadPoolExecutor)schObj);
				threadCount = tpe.getMaximumPoolSize();
			}else if(schObj instanceof com.adventnet.management.scheduler.Scheduler) {
				com.adventnet.management.scheduler.Scheduler sch = ((com.adventnet.management.scheduler.Scheduler)schObj);
				threadCount = sch.getNumThreads();
			}
		}
		return threadCount;
	}
	
	/**
	 * gets threadCount from scheduler pool for an array of protocols
	 * @param protocols
	 * @return
	 */
	public Map<String, Integer> getThreadCountForDCRate(String []protocols) {
		// Every protocol in the array gets an entry, with -1 where its thread has no scheduler.
		Map<String, Integer> toRet = new HashMap<>();
		for(String protocol : protocols) {
			toRet.put(protocol, getThreadCountForDCRate(protocol));
		}
		return toRet;
	}
	
	/**
	 * gets threadCount from scheduler pool for given protocol
	 * @param protocol
	 * @return
	 */
	public int getThreadCountForDCRate(String protocol) {
		int threadCount = -1;
		String threadName = "";
		// A null protocol makes the String switch throw NullPointerException; a protocol not
		// listed leaves the name empty, so the lookup is done with an empty name.
		switch (protocol) {
			case "SNMP":
				threadName = "snmp_poll";
				break;
			case "SNMP_BULK":
				threadName = "datapoll";
				break;
			case "WMI":
				threadName = "WMI_EXEC";
				break;
			case "SPOLL":
				threadName = "statuspoll";
				break;
			case "CLI":
				threadName = "cli_poll";
				break;
			case "INTF":
				threadName = "intf_poll";
				break;
			case "XenService":
				threadName = "XenService";
				break;
			case "VIWMI":
				threadName = "VIWMI_EXEC";
				break;
			case "VIWebService":
			// Both VMware protocols share the viwebservice_poll thread, and all three real-time
			// graph protocols share the REALTIME thread.
			case "HWMON_VMWARE":
				threadName = "viwebservice_poll";
				break;
			case "PrismAPI":
				threadName = "NutanixPoll";
				break;
			case "SCRIPT":
				threadName = "script_poll";
				break;
			case "URL":
				threadName = "url_poll";
				break;
			case "HWMON_SNMP":
				threadName = "HardwareMonitoring_EXEC";
				break;
			case "Service":
				threadName = "SERV_EXEC";
				break;
			case "RealTimeGraph_WMI":
			case "RealTimeGraph_CLI":
			case "RealTimeGraph_SNMP":
				threadName = "REALTIME";
				break;
			case "IPMI":
				threadName = "IPMIMonitoring_EXEC";
				break;
		}
		threadCount = getThreadCountFromScheduler(threadName);
		return threadCount;
	}
	
	/**
	 * gets min or max thread count
	 * @param threadName
	 * @param oper
	 * @return
	 */
	public int getMinOrMaxThreadCount(String threadName, String oper) {
		int threadCount = -1;
		try {
			// Only "min" or "max" in any letter case select a limit; any other oper returns -1.
			Properties p = threadProps.get(threadName);
			if(p != null ) {
				if(oper.equalsIgnoreCase("min")) {
					threadCount = Integer.parseInt(p.getProperty("minThread"));
				} else if (oper.equalsIgnoreCase("max")) {
					threadCount = Integer.parseInt(p.getProperty("maxThread"));
				}
			}
			
		} catch (Exception e) {
			DataCollLogger.printErr(1, "DCTM util :: getMinOrMaxThreadCount exception occured",e);
		}
		return threadCount;
	}
	
	
	/**
	 * gets thread count from conf file
	 * @param name
	 * @return
	 */
	public int getThreadCountFromConfFile(String name) {
		int threadCount = -1;
		try {
    		// The cast unboxes an Integer value, so a missing name (null) or a value of another
    		// type throws, which is caught and turns into -1.
    		threadCount = (int) threadsFromConfFile.get(name);
		} catch (Exception e) {
			DataCollLogger.printErr(1, "DCTM util :: getThreadCountFromConfFile exception occured",e);
		}
		return threadCount;
	}
    
	/**
	 * updates threadProps values
	 * @param threadName
	 * @param key
	 * @param value
	 */
    public void updateThreadProps(String threadName, String key, String value) {
		try {
			// Only threads already in the map are changed; the put stores the same object again.
			Properties p = threadProps.get(threadName);
			if(p != null ) {
				p.setProperty(key, value);
				threadProps.put(threadName, p);
			}
		} catch (Exception e) {
			DataCollLogger.printErr(1, "DCTM util :: updateThreadProps exception occured",e);
		}
		
	}
    
    /**
     * Updates the minThread limit after checking it against currentThreads and maxThread.
     */
    public void updateMinThreadsLimit(String name, int value) {
		// The change is kept only if the new minimum is strictly below both currentThreads and
		// maxThread, e.g. with current 10 and max 20 the value 5 is stored and 10 is not.
		// Unparsable stored values throw out of this method, since there is no catch here.
		Properties p = threadProps.get(name);
		// value should be less than currentThreads and max threads
		if(p != null && value <  Integer.parseInt(p.getProperty("currentThreads")) && value <  Integer.parseInt(p.getProperty("maxThread"))) {
			p.setProperty("minThread", String.valueOf(value));
			threadProps.put(name, p);
			updateAutoThreadConfigInDB(name, "MINTHREAD", new Integer(value));
		} else {
			DataCollLogger.printLog(1, "DCTM util :: updateMinThreadsLimit cannot be updated threadName:"+name +", minThread:"+value);
		}
	}
	
	/**
	 * Updates the maxThread limit after checking it against currentThreads and maxThread.
	 */
	public void updateMaxThreadsLimit(String name, int value) {
		Properties p = threadProps.get(name);
		// The new maximum must be strictly above currentThreads and strictly below the stored
		// maxThread, e.g. with current 10 and max 20 the value 15 is stored while 10 or 20 is not.
		if(p != null && value >  Integer.parseInt(p.getProperty("currentThreads")) && value <  Integer.parseInt(p.getProperty("maxThread"))) {
			p.setProperty("maxThread", String.valueOf(value));
			threadProps.put(name, p);
			updateAutoThreadConfigInDB(name, "MAXTHREAD", new Integer(value));
		} else {
			DataCollLogger.printLog(1, "DCTM util :: updateMaxThreadsLimit cannot be updated threadName:"+name +", maxThread:"+value);
		}
	}
    


    
    /**
     * adds the thread props to threadProps Map
     * @param threadName
     * @param p
     * @param addToDB
     */
    public void addThreadProps (String threadName, Properties p, boolean addToDB) {
		// An empty name or null Properties is ignored; when addToDB is set, the insert runs after
		// the map entry is stored.
		if(p != null && !"".equals(threadName)) {
			threadProps.put(threadName, p);
			if(addToDB) {
				addToAutoThreadConfigInDB(threadName, p);
			}
		}
	}
	
    /**
     * getter for thread props
     * @param name
     * @return Properties instance
     */
	public Properties getThreadProps(String name) {
		// Returns the stored object itself, so changes to it change the cached settings directly.
		return threadProps.get(name);		
	}
	
	/**
	 * setter based on threadName & Properties instance
	 * @param name
	 * @param p
	 */
	public void setThreadProps(String name, Properties p) {
		// Replaces any existing entry without writing to the database.
		if(p != null && !"".equals(name)) {
			threadProps.put(name, p);
		}
	}
	

	
	/**
	 * update the params in AutoThreadConfig Table
	 * @param key
	 * @param columnName
	 * @param value
	 */
	public void updateAutoThreadConfigInDB(String key, String columnName, Object value){
		try {
			
        	// Only rows whose THREADNAME equals key are changed; the in-memory threadProps is left
        	// as it is.
        	UpdateQueryImpl upQry = new UpdateQueryImpl("AutoThreadConfig");
        	upQry.setCriteria(new Criteria(new Column("AutoThreadConfig", "THREADNAME"), key, 0));
        	// Integer, String and Boolean values set the column; a value of any other type sets no
        	// update column before the update runs.
        	if(value instanceof Integer) {
        		upQry.setUpdateColumn(columnName, (Integer) value);
        	} else if (value instanceof String) {
        		upQry.setUpdateColumn(columnName, (String) value);
        	} else if (value instanceof Boolean) {
        		upQry.setUpdateColumn(columnName, (Boolean) value);
        	}
            DataAccess.update(upQry);
		} catch (Exception e) {
			DataCollLogger.printErr(1, "DCTM util :: updateAutoThreadConfigInDB exception occured",e);
		}		
	}
	
	
	/**
	 * adds the threadProps to AutoThreadConfig table
	 * @param threadName
	 * @param p
	 * @return status
	 */
	public boolean addToAutoThreadConfigInDB(String threadName, Properties p) {
		// A null threadName passes this check; only the empty string and a null Properties are
		// rejected here.
		if("".equals(threadName) || p == null) {
			DataCollLogger.printLog(1, "DCTM util :: addToAutoThreadConfigInDB input params cannot be empty");
			return false;
		}
		boolean result = false;
		try {
			InsertQueryImpl iq = new InsertQueryImpl("AutoThreadConfig", 1);			
			Row r = new Row("AutoThreadConfig");
			r.set("THREADNAME", threadName);
			r.set("PROTOCOL", p.getProperty("protocol"));
			r.set("ISENABLED", Boolean.valueOf(p.getProperty("isEnabled")));
			// Each numeric property is parsed here, so a missing or non-numeric value throws, is
			// caught, and the method returns false with no row added.
			r.set("MINTHREAD", new Integer(p.getProperty("minThread")));
			r.set("MAXTHREAD", new Integer(p.getProperty("maxThread")));
			r.set("CURRENTTHREADS", new Integer(p.getProperty("currentThreads")));
			r.set("DELTA", new Integer(p.getProperty("delta")));
			r.set("INCREMENTTHRESHOLD", new Integer(p.getProperty("incrementThreshold")));
			r.set("DECREMENTTHRESHOLD", new Integer(p.getProperty("decrementThreshold")));
			iq.addRow(r);
			DataAccess.add(iq);	
			result = true;
		} catch (Exception e) {
			DataCollLogger.printErr(1, "DCTM util :: addToAutoThreadConfigInDB exception occured",e);
		}
		return result;
	}
	
	
	/**
	 * Audits the auto thread update log into AutoThreadUpdateLog table.
	 */
	public void auditAutoThreadUpdateLog(Properties p) {
		try {
		    DataObject dataObj = DataAccess.constructDataObject();
		    Row row = new Row("AutoThreadUpdateLog");	
		    // Every key read here must be present and parsable; otherwise the parse throws, the
		    // exception is caught and nothing is written. operationTime is read as epoch
		    // milliseconds.
		    row.set("THREADID", Long.valueOf(Long.parseLong(p.getProperty("threadId"))));
		    row.set("OPERATIONTIME", new java.sql.Timestamp(Long.parseLong(p.getProperty("operationTime"))));
		    row.set("NOTPOLLED_PERCENTAGE", Float.valueOf(Float.parseFloat(p.getProperty("notPolledPercentage"))));
		    row.set("PREVIOUSTHREAD", Integer.valueOf(Integer.parseInt(p.getProperty("previousThread"))));
		    row.set("UPDATEDTHREAD", Integer.valueOf(Integer.parseInt(p.getProperty("updatedThread"))));
		    row.set("CPU", Float.valueOf(Float.parseFloat(p.getProperty("cpu"))));
		    row.set("HEAP", Float.valueOf(Float.parseFloat(p.getProperty("heap"))));
		    row.set("DBCONNECTIONCOUNT", Integer.valueOf(Integer.parseInt(p.getProperty("DBConnectionCount"))));
		    dataObj.addRow(row);
		    DataAccess.add(dataObj);
		}catch (Exception e) {
			DataCollLogger.printErr(1, "DCTM util :: auditAutoThreadUpdateLog exception occured", e);
		}
	}
	
		/**
		 * 
		 * @param protocol
		 * @param startTime
		 * @param endTime
		 * @return prepared statement counting pending data collections
		 */
		public PreparedStatement getPrepStmtDCPendingCount (String protocol, Timestamp startTime, Timestamp endTime) {
			// The table list holds the DataCollectionLog tables for the time range, and the query
			// adds up one count per table, e.g. two tables give "Select (count A) + (count B) AS
			// TOTALDCPENDINGCOUNT;".
			java.util.List tableList = DataCollectionAudit.getInstance().getTableList("DataCollectionLog", "twohour", startTime.getTime(), endTime.getTime());
			StringBuilder query = new StringBuilder();
			query.append("Select ");
			// Logs that failed only as still pending or as skipped because the poll queue was full
			// are left out of the count.
			String excludeFailureReasons = "dcl.FAILUREREASON NOT in ('Data Collection still pending', 'Poll skipped due to poll queue size reached threshold limit')";
			for (int i = 0; i < tableList.size(); i++) {
				if (i > 0) {
					query.append(" + ");
				}
				query.append("(Select count(*) from " + tableList.get(i) + " dcl inner join polleddata pd on pd.id=dcl.pollid where protocol =? and polltime >= ? and polltime <= ? and " + excludeFailureReasons + ")");
			}
			query.append(" AS TOTALDCPENDINGCOUNT;");
			PreparedStatement stmt = null;
			try {
				stmt = NmsUtil.relapi.getConnectionPool().getConnection().prepareStatement(query.toString());
				int index = 1;
				// Each table subquery has three placeholders, bound in the order protocol, start
				// time, end time, so two tables use six parameters.
				for (int j = 0; j < tableList.size(); j++) {
					stmt.setString(index++, protocol);
					stmt.setTimestamp(index++, startTime);
					stmt.setTimestamp(index++, endTime);
				}
				DataCollLogger.printLog(1, "DCTM util :: getPrepStmtDCPendingCount is :: " +stmt.toString() + ", protocol"+protocol+", fromTime:"+startTime+", toTime:"+endTime);
				
			} catch (Exception e) {
				DataCollLogger.printErr(1, "DCTM util :: getPrepStmtDCPendingCount exception occured",e);
			} 
			// Returns null if preparing or binding throws; the caller is responsible for closing
			// the statement.
			return stmt;
		}

	
	/**
     * computes average DCRate in last N hours for a given protocol - success, failure, not polled
     * @param protocol
     * @param hours
     * @return
     */
	public HashMap<String, String> getDataCollectionStatsPercentage(String protocol, int hours) {
		// Fetches the newest hours rows for the protocol: SQL Server syntax puts the row limit
		// first as TOP (?), PostgreSQL puts it last as LIMIT ?, which is why the bind order below
		// differs.
		String query = "Select " + (!isPgsqlDB ? "TOP (?) " : "") + "* from datacollectionrate where protocol=? order by collectiontime desc " + (isPgsqlDB ? " limit ?" : "") + ";";
		PreparedStatement ps1 = null;
		PreparedStatement ps2 = null;
		ResultSet rs1 = null;
		ResultSet rs2 = null;
		int expectedPolls = 0, successCount = 0, failureCount = 0, notPolledCount = 0, actualPolls = 0, dcPendingCount = 0, i = 0;
		double successPollPercentage = 0, failurePollPercentage = 0, notPolledPercentage = 0;
		
		HashMap<String, String> toRet = new HashMap<>();
		
		try {
			ps1 = NmsUtil.relapi.getConnectionPool().getConnection().prepareStatement(query);
			if (!isPgsqlDB) {
				ps1.setInt(++i, hours);
				ps1.setString(++i, protocol);
			} else {
				ps1.setString(++i, protocol);
				ps1.setInt(++i, hours);
			}
			DataCollLogger.printLog(1, "DCTM util :: getDataCollectionStatsPercentage query1: "+ps1.toString());
			rs1 = ps1.executeQuery();
			// select &add the rows based on hours
			Timestamp collectiontime = null;
			boolean collectiontimeCollected = false;
			// Columns 4 to 8 are summed as expected, success, failure, not-polled and actual poll
			// counts; the first row is the newest, so its collection time (column 3) is the end of
			// the window.
			while (rs1.next()) {
				expectedPolls += rs1.getInt(4);
				successCount += rs1.getInt(5);
				failureCount += rs1.getInt(6);
				notPolledCount += rs1.getInt(7);
				actualPolls += rs1.getInt(8);
				if(!collectiontimeCollected) {
					collectiontime = rs1.getTimestamp(3);
					collectiontimeCollected = true;
				}
				
			}
		
			// With no rows or zero expected polls, the method returns an empty map and callers
			// treat the statistics as missing.
			if(expectedPolls > 0) {
				// get the hours before timestamps for DC failures in that hour
				Calendar calendar = Calendar.getInstance();
				// The window start is the newest collection time minus hours, e.g. 6 hours yields
				// a window ending at that time and starting 6 hours earlier.
				calendar.setTimeInMillis(collectiontime.getTime());
				calendar.add(Calendar.HOUR_OF_DAY, -hours);
				Timestamp nHourBeforeTimestamp = new Timestamp(calendar.getTimeInMillis());
				// Pending log counts are looked up only for SNMP, WMI and CLI; for other protocols
				// dcPendingCount stays 0.
				if(protocol.equals("SNMP") || protocol.equals("WMI") || protocol.equals("CLI")) {
					ps2 = getPrepStmtDCPendingCount(protocol, nHourBeforeTimestamp, collectiontime);
					rs2 = ps2.executeQuery();
					if(rs2.next()) {
						dcPendingCount = rs2.getInt(1);
					}
				}
				
				if(successCount > 0) {
					successPollPercentage = (successCount*100.0)/expectedPolls;
				}
				if(failureCount > 0) {
					// Pending collections are taken out of the failures and added to not-polled.
					// Example: expected 1000, success 900, failure 60, not polled 40, pending 20
					// give 90.0, 4.0 and 6.0 percent.
					failurePollPercentage = ((failureCount - dcPendingCount)*100.0)/expectedPolls;
				}
				// pending data collections are counted as not polled
				if((notPolledCount > 0) || (dcPendingCount > 0)) {
					notPolledPercentage = ((notPolledCount + dcPendingCount)*100.0)/expectedPolls;
				}
				
				
				DataCollLogger.printLog(1, "DCTM util :: getDataCollectionStatsPercentage successCount:"+successCount+ ", failureCount:"+failureCount+ ", notPolledCount:"+notPolledCount+ ", dcPendingCount:"+dcPendingCount + ", expectedPolls:"+expectedPolls);
				toRet.put("successPollPercentage", String.valueOf(successPollPercentage));
				toRet.put("failurePollPercentage", String.valueOf(failurePollPercentage));
				toRet.put("notPolledPercentage", String.valueOf(notPolledPercentage));
				toRet.put("fromTime", String.valueOf(nHourBeforeTimestamp));
				toRet.put("toTime", String.valueOf(collectiontime));
				toRet.put("dcPendingCount", String.valueOf(dcPendingCount));
				toRet.put("hours", String.valueOf(hours));
				toRet.put("expectedPolls", String.valueOf(expectedPolls));
				toRet.put("actualPolls", String.valueOf(actualPolls));
				toRet.put("protocol", protocol);
				DataCollLogger.printLog(1, "DCTM util :: getDataCollectionStatsPercentage:"+toRet);
			}
			
		} catch (Exception e) {
			DataCollLogger.printErr(1, "DCTM util :: getDataCollectionStatsPercentage exception occured",e);
		} finally {
			OpManagerDBUtil.getInstance().closeResultSetAndPreparedStmt(rs1, ps1);
			OpManagerDBUtil.getInstance().closeResultSetAndPreparedStmt(rs2, ps2);
		}
		return toRet;
	}
	
	/**
	 * TO Check if the required space is available for polling load for the thread.
	 * @param threadName
	 * @param dataCollectionRate
	 * @return
	 */
	public boolean checkPollingLoad(String threadName, HashMap<String, String> dataCollectionRate) {
		boolean result = false;
		try {
			// Missing inputs or an unknown thread give false, meaning the load check fails.
			if(threadName == null || dataCollectionRate == null || dataCollectionRate.get("actualPolls") == null) {
				return result;
			}
			Properties p = getThreadProps(threadName);
			if(p == null) {
				return result;
			}
			// A missing allowedLoadFactor defaults to -1.0, and any value up to 0 passes the check
			// unconditionally.
			float allowedLoadFactor = Float.parseFloat(p.getProperty("allowedLoadFactor","-1.0"));
			if(allowedLoadFactor <= 0) {
				return true; // if allowedLoadFactor is not initialized
			}
		
			String protocol = dataCollectionRate.getOrDefault("protocol","");
			if(protocol.equals("INTF")) {
				protocol = "SNMP";
			}
			// A protocol not in defaultPollsPerMinMap, or a call made before
			// initializeRecommendedPollingLoad, gives -1, which makes the result false.
			int defaultPollsPerMin = defaultPollsPerMinMap.getOrDefault(protocol, -1);
			int actualPolls = Integer.parseInt(dataCollectionRate.getOrDefault("actualPolls","-1")); //overall
			int hours = Integer.parseInt(dataCollectionRate.getOrDefault("hours","-1"));
			
			int allowedPollPerMin = -1;
			int actualPollsPerMin = -1;
			if(defaultPollsPerMin > 0 && actualPolls > 0 && hours > 0) {
				// Example: SNMP default 1000 with factor 0.8 allows 800 per minute; 720000 actual
				// polls over 6 hours give 120000 per hour and 2000 per minute, so the result is
				// false. Both divisions are integer divisions and round down.
				allowedPollPerMin = (int) (defaultPollsPerMin * allowedLoadFactor);
				actualPollsPerMin = (actualPolls / hours) / 60;
				if(actualPollsPerMin <= allowedPollPerMin) {
					result = true;
				}
			}
			DataCollLogger.printLog(1, "DCTM util :: checkPollingLoad allowedPollPerMin:"+allowedPollPerMin+", actualPollsPerMin:"+actualPollsPerMin+", result:"+result);
		} catch (Exception e) {
			DataCollLogger.printErr(1, "DCTM util :: checkPollingLoad exception occured",e);
		}
		return result;
	}
	
	/**
     * builds a date based table name for the given prefix
     * @param prefix
     * @return tableName
     */
	private String getTableName(String prefix) {
		String suffix = null;
		Calendar cal = Calendar.getInstance();
		cal.setTime(new Date());
		// Calendar.MONTH is zero-based, hence the +1; month, day and year are joined by
		// underscores with no zero padding.
		suffix = (cal.get(Calendar.MONTH) + 1) + "_" + cal.get(Calendar.DATE) + "_" + cal.get(Calendar.YEAR);
		// For server role 2 the probe key is appended after another underscore.
		if(NmsUtil.getServerRole() == 2) {
			suffix += "_" + NmsUtil.getProbeKey();
		}
		return prefix + suffix;
	}
	
	/**
	 * checks for AvgAndMaxValue cache
	 * @param sysInfo
	 * @param fromTime
	 * @param toTime
	 * @return
	 */
	private HashMap<String,Double> checkAvgAndMaxValueCache (String sysInfo, long fromTime, long toTime) {
		HashMap<String,Double> toRet = null;
		try {
			Properties p = avgMaxValueCache.get(sysInfo);
			if(p != null) {
				// Cached values are stored as boxed long and double objects, and the casts unbox
				// them.
				long tempFromTime= (long) p.get("fromTime");
				long tempToTime = (long) p.get("toTime") ;
				// Only an exact match of both bounds counts as a hit; otherwise null is returned
				// and the caller runs the queries.
				if(fromTime == tempFromTime && toTime == tempToTime) {
					toRet = new HashMap<>();
					toRet.put("AVG_VALUE", (double) p.get("averageValue"));
					toRet.put("MAX_VALUE", (double) p.get("maxValue"));
					DataCollLogger.printLog(1, "DCTM util :: checkAvgAndMaxValueCache:"+toRet);
				}
			}
		} catch (Exception e) {
			DataCollLogger.printErr(1, "DCTM util :: checkAvgAndMaxValueCache exception occured",e);
		}
		
		return toRet;
	}
	
	/**
     * Fetches the Average and Max values of the given sysinfo between given time range from the stats data tables.
     */
	public HashMap<String, Double> getAvgAndMaxValue(String sysInfo, long fromTime, long toTime) {
		HashMap<String, Double> toRet = null;
		try {
			// do cache check - based on fromTime & toTime
			if((toRet = checkAvgAndMaxValueCache(sysInfo, fromTime, toTime)) != null) {
				return toRet;
			}
			// When no stats tables cover the range, nothing is queried and null is returned.
			List<String> tableList = APIDBUtil.getInstance().getStatsDataTableList(fromTime, toTime, null, null, false);
			if(!tableList.isEmpty()) {
				String queryPrefix = "Select AVG(sd.val),MAX(sd.val) from ";
				String querySuffix = " sd inner join PolledData pd on pd.ID = sd.POLLID where pd.NAME in (";
				// sysInfo selects the polled data name to average: JavaCpuUtilization for CPU,
				// DBConnectionCount for the connection count.
				if (sysInfo.equalsIgnoreCase("CPU")) {
					querySuffix += "'JavaCpuUtilization'";
				} else if (sysInfo.equalsIgnoreCase("DBConnectionCount")) {
					querySuffix += "'DBConnectionCount'";
				}
				querySuffix += ") and ttime >= ? and ttime <= ?";
		
				toRet = new HashMap<>();
				String query = "";
				int tableCount = 0;
				double averageValue = 0.0, maxValue = 0.0;
				// Each table is queried separately, and a failure in one table is logged without
				// stopping the others.
				for(int i = 0 ; i < tableList.size() ; i++) {
					query = queryPrefix + tableList.get(i) + querySuffix;
					PreparedStatement ps = null;
					ResultSet rs = null;
					try {
						ps = NmsUtil.relapi.getConnectionPool().getConnection().prepareStatement(query);
						ps.setLong(1, fromTime);
						ps.setLong(2, toTime);
						DataCollLogger.printLog(1, "DCTM util :: getAvgAndMaxValue query:"+ps.toString());
						rs = ps.executeQuery();
						if (rs.next()) {
							// The overall average is the plain mean of the per-table averages, not
							// weighted by row count, e.g. tables averaging 20 and 40 give 30; the
							// maximum is the largest per-table maximum, starting from 0.0.
							averageValue += rs.getDouble(1);
							maxValue = Math.max(rs.getDouble(2), maxValue);
							tableCount++;
						}
					} catch(Exception e) {
						DataCollLogger.printErr(1, "DCTM util :: getAvgAndMaxValue exception occured while executing query:"+query,e);
					} finally {
						OpManagerDBUtil.getInstance().closeResultSetAndPreparedStmt(rs, ps);
					}
				}
				// Only results from at least one table are cached; otherwise an empty map is
				// returned and the cache is left unchanged.
				if(tableCount > 0) {
					averageValue = averageValue/tableCount;
					toRet.put("AVG_VALUE", averageValue);
					toRet.put("MAX_VALUE", maxValue);
					Properties p = new Properties();
					p.put("fromTime", fromTime);
					p.put("toTime", toTime);
					p.put("averageValue", averageValue);
					p.put("maxValue", maxValue);
					avgMaxValueCache.put(sysInfo,p);

				}
				DataCollLogger.printLog(1, "DCTM util :: getAvgAndMaxValue:"+toRet);
			}
		} catch (Exception e) {
			DataCollLogger.printErr(1, "DCTM util :: getAvgAndMaxValue exception occured",e);
		}
        return toRet;
    }
	
	/**
     * checks whether CPU is available or not based on the average CPU value in the given time range.
     * 
     * @return true/false
     */
	public boolean isCPUAvailable(long fromTime, long toTime, Properties auditProps) {
		boolean result = false;
		try {
			HashMap<String,Double> selfMap = getAvgAndMaxValue("CPU", fromTime, toTime);
			if(selfMap != null) {
				// Only the average is compared with the AutoThreadMgmt_CPU_Threshold setting; the
				// maximum value is not used.
				double cpuThreshold = (double) MonitoringUtil.getInstance().getMonitorSettingsValue("AutoThreadMgmt_CPU_Threshold", "double", false);
				if(selfMap.get("AVG_VALUE") <= cpuThreshold) {
					result =  true;
				}
				// The cpu audit value is set only when statistics were found, so
				// auditAutoThreadUpdateLog cannot parse cpu after a null result.
				auditProps.setProperty("cpu", String.format("%.2f", selfMap.get("AVG_VALUE")));
			}
		} catch (Exception e) {
			DataCollLogger.printErr(1, "DCTM util :: isCpuAvailable exception occured",e);
		}
		return result;
	}

	/**
     * checks whether Heap is available or not
     * 
     * @return true/false
     */
	public boolean isHeapAvailable(Properties auditProps) {
		boolean result = false;
		try {
			// maxMemory is the heap ceiling, while totalMemory is the heap currently reserved by
			// the JVM, which includes free space. "Used" here is reserved minus free. Example:
			// max 4096 MB and 3072 MB used give 25% free.
			double maxMemory = rt.maxMemory();
			double totalMemory = rt.totalMemory();
			double totalJVMHeapSize = maxMemory/(1024.0*1024.0);
			double usedJvmHeap = (totalMemory - rt.freeMemory())/(1024.0*1024.0);
			double freeJvmHeapPercentage = ((totalJVMHeapSize - usedJvmHeap)/(totalJVMHeapSize))*100;

			double heapThreshold = (double) MonitoringUtil.getInstance().getMonitorSettingsValue("AutoThreadMgmt_Heap_Threshold", "double", false);

			// Returns true while the free percentage is at or above the threshold.
			if(freeJvmHeapPercentage >= heapThreshold) {
				result =  true;
			}
			// The audited heap value is the used share of the ceiling, the complement of
			// freeJvmHeapPercentage. Example: 3072 of 4096 MB is 75.00.
			auditProps.setProperty("heap", String.format("%.2f", (usedJvmHeap * 100) / totalJVMHeapSize ));
		} catch(Exception e) {
			DataCollLogger.printErr(1, "DCTM util :: isHeapAvailable exception occured", e);
		}
		return result;
	}

	
	/**
     * checks the Average of DBConnectionCount in the given time range against the threshold
     * 
     * @return true/false
     */
	public boolean isDBConnectionCountAvailable(long fromTime, long toTime, Properties auditProps) {
		boolean result = false;
		try {
			HashMap<String,Double> selfMap = getAvgAndMaxValue("DBConnectionCount", fromTime, toTime);				
			if(selfMap != null) {
				// A threshold of -1 accepts any connection count.
				int dbConnCountThreshold = (int) MonitoringUtil.getInstance().getMonitorSettingsValue("AutoThreadMgmt_DBConCount_Threshold", "integer", false);
				if(dbConnCountThreshold==-1 || selfMap.get("AVG_VALUE") <= dbConnCountThreshold) {
					result =  true;
				}
				// The audited count is the average truncated to an int, e.g. 12.7 is recorded as
				// 12.
				auditProps.setProperty("DBConnectionCount", String.valueOf(selfMap.get("AVG_VALUE").intValue()));
			}
		} catch (Exception e) {
			DataCollLogger.printErr(1, "DCTM util :: isDBConnCountAvail exception occured",e);
		}
		return result;
	}

	/**
     * Clean up AutoThreadUpdateLog Table.
     * Based on the given AutoThreadMgmt_RetainLogInDays  operationTime column value, old rows will be removed
     */
	public void cleanUpAutoThreadUpdateLog() {
		String deleteQuery =  "DELETE FROM AUTOTHREADUPDATELOG WHERE OPERATIONTIME < ?";
		PreparedStatement ps = null;
		try {
			Calendar calendar = Calendar.getInstance();
			// Rows older than the current time minus the AutoThreadMgmt_RetainLogInDays setting
			// are deleted, e.g. 7 days removes rows whose operation time is more than a week old.
			int days = (int) MonitoringUtil.getInstance().getMonitorSettingsValue("AutoThreadMgmt_RetainLogInDays", "integer", false);
			calendar.add(Calendar.DAY_OF_MONTH, -days);
			Timestamp tstamp = new Timestamp(calendar.getTimeInMillis());
			DataCollLogger.printLog(1, "DCTM util :: cleanUpAutoThreadUpdateLog deleting autothreadUpdateLog if operation time < "+tstamp);
			ps = NmsUtil.relapi.getConnectionPool().getConnection().prepareStatement(deleteQuery);
			ps.setTimestamp(1, tstamp);
			DataCollLogger.printLog(4, "DCTM util :: cleanUpAutoThreadUpdateLog query is:"+ps.toString());
			int rowsAffected = ps.executeUpdate();
			DataCollLogger.printLog(1, "DCTM util :: cleanUpAutoThreadUpdateLog deleted "+rowsAffected+" rows.");				
		}catch (Exception e) {
			DataCollLogger.printErr(1, "DCTM util :: cleanUpAutoThreadUpdateLog exception occured", e);
		} finally {
			// There is no result set here, so only the statement is passed for closing.
			OpManagerDBUtil.getInstance().closeResultSetAndPreparedStmt(null, ps);
		}
	}

}
