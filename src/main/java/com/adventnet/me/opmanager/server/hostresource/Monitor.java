/*
 * Collects host resource metrics by running one command per category on a device, parsing the text
 * output and storing the values. getCollectedData(Vector, HRDetails) groups the polled data by
 * category, looks up each category's command, and runs the protocol class for the OS type. On the
 * synchronous path it then calls getCollectedDataViaSync, processOutput,
 * checkDataCollectionFailure and saveData in that order; on the asynchronous path it fills a data
 * store and schedules a poll. Parsing is driven by search objects for process-presence categories
 * and by entity objects for the rest. Every configuration lookup tries HostResourceUtil first and
 * falls back to HostResourceUtilV2.
 */
package com.adventnet.me.opmanager.server.hostresource;

import com.adventnet.cli.transport.ConnectException;
import com.adventnet.cli.transport.LoginException;
import com.adventnet.me.opmanager.server.MonitoringLogger;
import com.adventnet.me.opmanager.server.audit.DataCollectionAudit;
import com.adventnet.me.opmanager.server.poll.OpManagerDataDecoder;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.me.opmanager.watchdog.dc.FailedPDConstants;
import com.adventnet.me.opmanager.watchdog.dc.FailedPDLogger;
import com.adventnet.nms.appln.hostresource.datacollection.common.model.EntityObject;
import com.adventnet.nms.appln.hostresource.datacollection.common.model.SearchObject;
import com.adventnet.nms.applnfw.datacollection.server.AbstractAsyncOperDataStore;
import com.adventnet.nms.applnfw.datacollection.server.PerformDataCollectionIfc;
import com.adventnet.nms.extranet.utils.server.ExpressionParser;
import com.adventnet.nms.poll.CollectedInfo;
import com.adventnet.nms.poll.MultiplePolledData;
import com.adventnet.nms.poll.PollMgr;
import com.adventnet.nms.poll.PolledData;
import com.adventnet.nms.poll.PollingInfo;
import com.adventnet.nms.poll.StoreData;
import com.adventnet.nms.util.NmsUtil;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

public class Monitor{

	/**
	 * Shared by all lookups: each configuration query asks hrUtil first and uses hrUtilv2 only
	 * when hrUtil returns null. Both are assigned in the constructor, so getInstance must run
	 * before any collection method.
	 */
	private static HostResourceUtil hrUtil=null;
    private static HostResourceUtilV2 hrUtilv2=null;
	/**
	 * Lazily created singleton returned by getInstance.
	 */
	private static Monitor monitor=null;
	/**
	 * Per-agent strings for the top CPU and memory processes. The getters remove the entry, so
	 * each stored value can be read once.
	 */
	private static Map<String, String> top3CpuMap;
	private static Map<String, String> top3MemMap;
	/**
	 * Category ids whose output lines are split only on tab, newline, carriage return and form
	 * feed, not on spaces. This keeps a value that contains spaces in one token.
	 */
	private static ArrayList<String> toTokenizeWithoutSpace = new ArrayList<String>();
	
	/**
	 * Reassigns the static fields. Each call adds the three category names to the shared list
	 * again and replaces both top-3 maps with empty ones.
	 */
	public Monitor(){
		hrUtil=HostResourceUtil.getInstance();
        hrUtilv2=HostResourceUtilV2.getInstance();
		top3CpuMap=new HashMap<>();
		top3MemMap=new HashMap<>();
		toTokenizeWithoutSpace.add("WMI Mounted Partition of the Device");
		toTokenizeWithoutSpace.add("WMI Free Mounted Partition Space in GB");
		toTokenizeWithoutSpace.add("WMI Used Mounted Partition Space in GB");
	}

	/**
	 * Synchronized on the class, so concurrent first calls build only one instance.
	 */
	public static synchronized Monitor getInstance(){
		if (monitor==null)monitor=new Monitor();
        return monitor;
    }

    /**
     * Returns null for a plain category without '#'. Otherwise it returns the '#'-separated
     * tokens, with the process id first: "1#BACKUP" gives ["1","BACKUP"]. Empty tokens are
     * dropped, so "1##X" gives ["1","X"].
     */
    private Vector getProcessList(String catId){
        if (catId.indexOf("#")==-1)return null;
        StringTokenizer strtkr= new StringTokenizer(catId,"#");
        Vector processList= new Vector();
        while(strtkr.hasMoreTokens()){
            processList.add(strtkr.nextToken());
        }
        return processList;
    }
    
    
	/**
	 * Builds category to command for the categories in catVsPDs. A plain category is looked up by
	 * its own id. A process category is looked up by its first token, so "1#BACKUP" and "1#DB"
	 * both get the command stored under "1". Categories with no command in either map are left
	 * out, so nothing is run for them.
	 */
	private Properties getCatIdVsCmdForThisHost(String osType, Properties catVsPDs) {
		// we will get mainly value like this
		// if we want only processing Id like NO.OF.PROCESSES process Id will be 1
		// otherwise it would be 1#BACKUP like this
		Properties allCatVsCmd = hrUtil.getCategoryIdVsCmdForOs(osType);
		Properties allCatVsCmdV2 = hrUtilv2.getCategoryIdVsCmdForOs(osType);
		Properties hostCatVsCmd = new Properties();
		// When neither util knows the OS type, an empty map is returned and no command is run.
		if (allCatVsCmd == null && allCatVsCmdV2==null) {
			System.err.println("Entries not present in HostResource.xml for type -->" + osType);
			return hostCatVsCmd;
		}
		Enumeration en = catVsPDs.keys();
		while (en.hasMoreElements()) {
			String category = (String) en.nextElement();
			Vector processList = getProcessList(category);
			String cmd = null;
			if (processList == null) {
				if(allCatVsCmd != null) {
					cmd = allCatVsCmd.getProperty(category);
					if(cmd == null && allCatVsCmdV2 != null) {
						cmd = allCatVsCmdV2.getProperty(category);
                    }
				}
				else {
					// allCatVsCmd is null here, and the check above guarantees allCatVsCmdV2 is
					// not.
					cmd = allCatVsCmdV2.getProperty(category);
				}
			} else {
				String processId = (String) processList.elementAt(0);
				if(allCatVsCmd != null) {
					cmd = allCatVsCmd.getProperty(processId);
				}
				if(cmd == null && allCatVsCmdV2 != null) {
					cmd = allCatVsCmdV2.getProperty(processId);
				}
			}
			if (cmd != null) {
				hostCatVsCmd.setProperty(category, cmd);
			}
		}
		return hostCatVsCmd;
	}
    
    /**
     * Always returns null. Results reach storage through saveData on the synchronous path, or
     * through the scheduled protocol on the asynchronous path. The PD list is registered with
     * WMIUtil first and deregistered on every failure path, unless the first PD marks the run as a
     * test.
     */
    public CollectedInfo getCollectedData(Vector polledList,HRDetails hostDls){
    	// The first PD decides whether the whole batch is a test run. Test runs skip WMIUtil
    	// registration and removal.
    	boolean isTestMonitor = polledList.size()>0 ? ((PolledData)polledList.get(0)).testDataInSync(): false;
    	List<Long> addedIds  = new ArrayList<>();
    	// updatePDList returns the ids it added. collectDataViaAsync uses them to deregister
    	// exactly those PDs if scheduling fails.
    	if(!isTestMonitor) {
    	 addedIds  = com.adventnet.me.opmanager.server.hostresource.WMIUtil.getInstance().updatePDList(polledList);
    	 }
    	
    	// An empty list is checked only after registration, since updatePDList received the same
    	// empty list.
    	if(polledList.isEmpty()) {
    		return null;
    	}
    	
        String osType=hostDls.getType();
        String agent = null;
        String dnsName = null;
        // One timestamp is used as each PD's schedule time, as the CollectedInfo time, and as the
        // PollingInfo schedule time.
        long dcTime = System.currentTimeMillis();
        try{
            // catVsPDs maps category (the PD oid) to a Properties of entity name to PD.
            // catIdVsNumericType keeps the numeric type of the first PD seen per category, through
            // putIfAbsent.
            Properties catVsPDs= new Properties();
            Hashtable<String, Integer> catIdVsNumericType = new Hashtable<>();
            // Whether statistics are collected for the host is taken from the first PD only.
            boolean iscollStats = ((PolledData)polledList.get(0)).isStatsEnabled();
            for(int i=0;i<polledList.size();i++){
                PolledData pd=(PolledData)polledList.get(i);
                String entityName=pd.getName();
                String category=pd.getOid();
                int numericType = pd.getNumericType();
                catIdVsNumericType.putIfAbsent(category, numericType);
                Properties entityVsPD=null;
                // Stats-enabled PDs are stamped with the collection time and a "protocol-threadId"
                // string. saveData copies these into the PollingInfo.
                if(pd.isStatsEnabled()) {
                	pd.setScheduleTime(dcTime);
                	pd.setThreadProcessID(pd.getProtocol()+"-"+Thread.currentThread().getId());
                }
                if(catVsPDs.get(category)!=null){
                    entityVsPD=(Properties)catVsPDs.get(category);
                }else{
                    entityVsPD=new Properties();
                    catVsPDs.put(category,entityVsPD);
                }
                // A PD flagged as multiple but not typed as MultiplePolledData is replaced by a
                // new MultiplePolledData that copies its id, stats flag, owner, properties,
                // schedule time and thread id. Values are then set on the copy. Two PDs with the
                // same entity name in one category share a key, so the later one replaces the
                // earlier.
                if(pd.getIsMultiplePolledData() && !(pd instanceof MultiplePolledData)){
                    MultiplePolledData mpd = new MultiplePolledData();
                    mpd.setId(pd.getId());
                    mpd.enableStats(pd.isStatsEnabled());
                    mpd.setOwnerName(pd.getOwnerName());
                    mpd.setProperties(pd.getProperties());
                    mpd.setScheduleTime(pd.getScheduleTime());
                    mpd.setThreadProcessID(pd.getThreadProcessID());
                    entityVsPD.put(entityName,mpd);
                }else
                	entityVsPD.put(entityName,pd);
                // Agent and DNS name end up as those of the last PD in the list.
                agent = pd.getAgent();
                dnsName = pd.getDnsName();
            }
            Properties catIdVsCmd = getCatIdVsCmdForThisHost(osType, catVsPDs);
            Properties hostProps  = hostDls.getProperties(); 
            // Properties rejects null values, so a null DNS name throws here, and the catch below
            // deregisters the PD list.
            hostProps.setProperty("dnsName", dnsName);            
            hostProps.setProperty("iscollStats", iscollStats ? "true" : "false");
            PolledData pd = (PolledData)polledList.get(0);
            // Real-time polling is flagged when the first PD has a real-time listener.
            hostProps.setProperty("isRealTimePoll", (pd.rt_listener != null ? "true" : "false"));
            // With no protocol class for the OS type, nothing is collected, and the PDs are
            // deregistered unless this is a test run.
            PerformDataCollectionIfc pdcifc  = hrUtil.getProtocolClass(osType) != null ? hrUtil.getProtocolClass(osType) :hrUtilv2.getProtocolClass(osType);
            if(pdcifc != null) {
                if(!pdcifc.doesSupportAsync()) {
                    // Order matters: the failure audit reads the ResultProperties before saveData
                    // turns them into stored values.
                    ResultProperties resultProps = getCollectedDataViaSync(catIdVsCmd, hostProps,pdcifc,osType,catIdVsNumericType);                    
                    checkDataCollectionFailure( polledList, resultProps);
                    saveData( agent,  dcTime,  catVsPDs,  resultProps);
                }
                else {

                    // The data store receives everything that saveData would otherwise need:
                    // agent, time, category map, commands, host properties and the PD list. It is
                    // filled before collectDataViaAsync schedules the poll.
                    AbstractAsyncOperDataStore aaods = pdcifc.getDataStore();
                    aaods.agent = agent;
                    aaods.dcTime = dcTime;
                    aaods.catVsPDs = catVsPDs;           
                    aaods.catIdVsCmd = catIdVsCmd;
                    aaods.hostProps = hostProps;
                    aaods.polledDataList = polledList;
                    
                    
                    collectDataViaAsync(catIdVsCmd, hostProps,pdcifc,osType, aaods, addedIds);
                	}
                	}
            else if(!isTestMonitor) {
            	WMIUtil.getInstance().removeUsingPDList(polledList);
            }
        }
        catch(Exception ex){
        	OpManagerLogger.printErr(1, "Monitor-getCollectedData CLI Polling got interrupted hence removing the poll lists",ex);
    		if(!isTestMonitor)
    			WMIUtil.getInstance().removeUsingPDList(polledList);
        }finally{
            hostDls = null;
        }
        
        return null;
    }

	/**
	 * Has two cases. If the whole collection failed with a message, every PD is audited with that
	 * message. Otherwise, each PD whose category and entity are absent from the collected values
	 * is audited as "No data received from the device". A failed status without a message falls
	 * into the second case. Exceptions are logged and never escape.
	 */
	private void checkDataCollectionFailure(Vector polledList, ResultProperties resultProps) {
		try {
			String errorMsg = null;
			if(FailedPDConstants.isAdditionalLog && !resultProps.getCollectedStatus()) {
				FailedPDLogger.printAdditionalLog(4, "Monitor :: checkDataCollectionFailure :: PD size :"+polledList.size()+",CollectedStatus::"+resultProps.getCollectedStatus());
			}
			if(!resultProps.getCollectedStatus() && (errorMsg = resultProps.getErrorMessage()) != null) {
				PolledData pd = null;
				for(Iterator itr = polledList.iterator();itr.hasNext();){
					pd=(PolledData)itr.next();
					DataCollectionAudit.getInstance().logFailure(pd, errorMsg, true);
	            }
				if(FailedPDConstants.isAdditionalLog) {
					// pd is the last PD audited, or null when the list was empty.
					FailedPDLogger.printAdditionalLog(1, "Monitor :: checkDataCollectionFailure :: DataCollection Completely Failed "+
							(pd==null?"":"for-"+pd.getAgent()+"::"+pd.getProtocol())+" due to "+errorMsg);
				}
			}
			else {
				Properties categoryLists = resultProps.getCollectedValuesProps();
				for(Iterator itr = polledList.iterator();itr.hasNext();){
					PolledData pd =(PolledData)itr.next();
					if(!isDataCollectedForEntity(categoryLists, pd.getOid(),pd.getPolicyName(), pd.getName())) {
						if(FailedPDConstants.isAdditionalLog) {
							FailedPDLogger.printAdditionalLog(1, "Monitor :: checkDataCollectionFailure :: Stats Not available for Monitor for ::"+pd.getId());
						}
						DataCollectionAudit.getInstance().logFailure(pd, "No data received from the device", true);
					}
				}
			}
		}
		catch(Exception e) {
			FailedPDLogger.printErr(1, "Monitor :: Exception :: checkDataCollectionFailure ::"+e.getMessage(),e);
		}
	}

	/**
	 * Builds one CollectedInfo for the agent at dcTime. For each category it releases each PD from
	 * WMIUtil and records either that category's error or a value per PD. It then attaches the
	 * PollingInfo and hands the result to StoreData. Numeric type 1 and unknown types are stored
	 * as long, 2 as string, and 3 as decimal.
	 */
	void saveData(String agent,  long dcTime,  Properties catVsPDs, ResultProperties resultProps) {		
		CollectedInfo cinfo= new CollectedInfo();
		cinfo.setAgent(agent);
		cinfo.setTime(dcTime);
		Map pollInfoMap = resultProps.getpollInfoMap();
		Vector pollV = new Vector();
		for(Enumeration en=catVsPDs.keys();en.hasMoreElements();){
			String categoryId = (String)en.nextElement();
			Properties pds = (Properties)catVsPDs.get(categoryId);
			// Id, protocol, thread id and period come from whichever PD the Properties enumeration
			// returns first, which need not be the first in the polled list.
			long minID = 0;
			boolean minMaxFirst = Boolean.TRUE;
			String proto = null;
			String threadID = null;
			int timePeriod = 0;
			// Counts the PDs in this category. It is passed to setMaxID, so a category with 3 PDs
			// gets a max id of 3, not a PD id.
			int ctr=0;
			for(Enumeration pdEnum=pds.keys();pdEnum.hasMoreElements();){
				ctr++;
				String pdName= (String)pdEnum.nextElement();
				PolledData pd=(PolledData)pds.get(pdName);
				if(minMaxFirst){
					minMaxFirst = Boolean.FALSE;
					minID = pd.getId();
					proto = pd.getProtocol();
					threadID = pd.getThreadProcessID();
					timePeriod = pd.getPeriod();
				}
				boolean isTestMonitor = pd.testDataInSync();
				if(!isTestMonitor)
				WMIUtil.getInstance().removePD(new Long(pd.getId()));
				String errMsg=resultProps.getErrorMessage(categoryId);
				// A category-level error is applied to every PD of that category, and no value is
				// read for them.
				if(errMsg != null) {
					cinfo.setErrorMessage(pd, errMsg);						
					continue;
				}
				if(!pd.getIsMultiplePolledData()) {
					try{
						switch(pd.getNumericType()) {
						case 1 :
							long value = resultProps.getCategoryParsingValueLong(categoryId, pdName);
							// -1 is the value that getApplnForProcess also treats as unset. Such a
							// PD gets neither a value nor an error here.
							if(value != -1) {										
								cinfo.setValue(pd, value,"-1");
							}							
							break;
						case 2 :
							cinfo.setValue(pd, resultProps.getCategoryParsingValueString(categoryId, pdName),"-1");
							break;
						case 3 :
							cinfo.setValue(pd,resultProps.getCategoryParsingValueDecimal(categoryId, pdName),"-1");
							break;
						default :
							// Unknown numeric types are handled like type 1.
							value = resultProps.getCategoryParsingValueLong(categoryId, pdName);
							if(value != -1) {										
								cinfo.setValue(pd, value,"-1");
							}
						}
					}
					catch(NumberFormatException nfe){
						MonitoringLogger.printErr(4,"Monitor :: saveData :: NumberFormatException occurred for PD :: "+pd.getKey()+" :: "+pd.getNumericType()+" :: Value ::"+
						resultProps.getCategoryParsingValueString(categoryId, pdName)+" :: "+nfe.getMessage(),null);
						cinfo.setErrorMessage(pd, "String values has been retured by the Monitor");
					}
					catch(Exception ex){
						MonitoringLogger.printErr(4,"Monitor :: saveData :: Exception for occurred PD :: "+pd.getKey()+" :: "+pd.getNumericType()+" :: Value ::"+
								resultProps.getCategoryParsingValueString(categoryId, pdName)+" :: "+ex.getMessage(),null);
							cinfo.setErrorMessage(pd, "Problem in collecting/processing data from the device");
					}
				}else{
					// A multiple PD receives one value per entity in the category's entity values,
					// with the entity name as instance. There is no -1 filter here, and a failure
					// for any one entity sets an error on the whole PD.
					Properties p=resultProps.getEntityValues(categoryId);
					for(Enumeration e=p.keys();e.hasMoreElements();){
						try{
							String entity = (String)e.nextElement();
							switch(pd.getNumericType()) {
							case 1 :
								cinfo.setValue(pd, resultProps.getCategoryParsingValueLong(categoryId, entity),entity);									
								break;
							case 2 :
								cinfo.setValue(pd, resultProps.getCategoryParsingValueString(categoryId, entity),entity);
								break;
							case 3 :
								cinfo.setValue(pd,resultProps.getCategoryParsingValueDecimal(categoryId, entity),entity);
								break;
							default :
								cinfo.setValue(pd, resultProps.getCategoryParsingValueLong(categoryId, entity),entity);
							}
						}
						catch(NumberFormatException nfe){
							MonitoringLogger.printErr(4,"Monitor :: saveData :: NumberFormatException occurred for MPD :: "+pd.getKey()+" :: "+pd.getNumericType()+" ::"+
									resultProps.getCategoryParsingValueString(categoryId, pdName)+" :: "+nfe.getMessage(),null);
							cinfo.setErrorMessage(pd, "String values has been retured by the Monitor");
						}
						catch(Exception ex){
							MonitoringLogger.printErr(4,"Monitor :: saveData :: Exception for occurred MPD :: "+pd.getKey()+" :: "+pd.getNumericType()+" ::"+
									resultProps.getCategoryParsingValueString(categoryId, pdName)+" :: "+ex.getMessage(),null);
							cinfo.setErrorMessage(pd, "Problem in collecting/processing data from the device");
						}							
					}
				}							
			}
			PollingInfo pinfo = null;
			// Only categories for which processOutput returned a PollingInfo get one here.
			// Response processing time is the current time minus the device response time.
			if(pollInfoMap != null && (pinfo = (PollingInfo) pollInfoMap.get(categoryId)) != null){
				pinfo.setCategory(categoryId);
				pinfo.setMinID(minID);
				pinfo.setMaxID(ctr);
				pinfo.setAgent(cinfo.getAgent());
				pinfo.setThreadProcessID(threadID);
				pinfo.setProtocol(proto);
				pinfo.setPeriod(timePeriod);
				pinfo.setScheduleTime(dcTime);
				pinfo.setRespCrTime(System.currentTimeMillis() - pinfo.getRespFromDevTime(), 0);
				pollV.add(pinfo);
			}
		}		
		
		try{
			// The decoder cache is updated before the audit and the store, so it reflects this
			// collection even if storing fails.
			if(NmsUtil.leeEnabled) {
				OpManagerDataDecoder.updateCacheWithLatestCollectedValues(cinfo);
			}
			DataCollectionAudit.getInstance().logFailure(cinfo);
			if(cinfo != null){	
				if(pollV.size()>0){
					cinfo.setPollingInfoList(pollV);	
				}
				cinfo.setStoreTime(System.currentTimeMillis());
				// The CLI poll setting decides between storing through the StoreData constructor
				// and an explicit setColinfo plus storeData call.
				if(!PollMgr.isCLIPoll){
					new StoreData(cinfo);
				}else{
					StoreData storeURLData= new StoreData();
					storeURLData.setColinfo(cinfo);
					storeURLData.storeData();
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	
	
	/**
	 * Synchronous entry point for a prebuilt category to command map. The OS type comes from the
	 * "type" property, but any vendor named "microsoft" (in any case) is treated as "Windows".
	 * Every category is parsed with numeric type 1.
	 */
	public ResultProperties getCollectedData(Properties catIdVsCmd,Properties hostProps){
		String osType=hostProps.getProperty("type");
        String vendorName = hostProps.getProperty("VendorName");
        if(vendorName != null && vendorName.equalsIgnoreCase("microsoft")){
            osType = "Windows";
        }
    
        PerformDataCollectionIfc ifc = hrUtil.getProtocolClass(osType) != null ? hrUtil.getProtocolClass(osType) :hrUtilv2.getProtocolClass(osType);
        
        ResultProperties tempRes = getCollectedDataViaSync(catIdVsCmd,hostProps,ifc,osType);
        hostProps=null;
        
        return tempRes;
      }
	
	/**
	 * An empty numeric-type table makes processOutput fall back to type 1 for every category.
	 */
	private ResultProperties getCollectedDataViaSync(Properties catIdVsCmd,Properties hostProps,PerformDataCollectionIfc pdcifc,String osType) {
		return getCollectedDataViaSync(catIdVsCmd, hostProps, pdcifc, osType, new Hashtable());
	}
    /**
     * Turns the commands into a table of command to empty Vector and adds the session settings to
     * hostProps, which is the caller's object and is changed in place. The protocol class then
     * runs the commands. An "ErrorMsg" entry in its result marks the whole run as failed;
     * otherwise the outputs are parsed into a new ResultProperties.
     */
    private ResultProperties getCollectedDataViaSync(Properties catIdVsCmd,Properties hostProps,PerformDataCollectionIfc pdcifc,String osType, Hashtable catIdVsNumericType) {
        ResultProperties resultProps= new ResultProperties();
        Hashtable cmdVsOutputVec=getCmdVsOutput(catIdVsCmd);
        updateHostProps(hostProps, osType);
        Hashtable outputs= pdcifc.doAndGetResult(hostProps, cmdVsOutputVec);
        String errMsg=(String)outputs.get("ErrorMsg");
        if(errMsg!=null){
        	MonitoringLogger.printLog(4,"Monitor.getCollectedDataViaSync() : errMsg -> "+errMsg+" , device -> "+hostProps.getProperty("agentName")+" , catIdVsCmd -> "+catIdVsCmd);
            resultProps.setCollectedStatus(false);
            resultProps.setErrorMessage(errMsg);
        }else{
        	processOutput(outputs, resultProps,catIdVsCmd,osType, catIdVsNumericType);
        }
        hostProps=null;
        return resultProps;
      }
    
    /**
     * Prepares the data store like the synchronous path. Instead of collecting, it asks the
     * protocol class to schedule the poll. On a failed schedule, only the PD ids added by this
     * call are deregistered.
     */
    private void collectDataViaAsync(Properties catIdVsCmd,Properties hostProps,PerformDataCollectionIfc pdcifc,String osType, AbstractAsyncOperDataStore aaods, List<Long> addedIds) {
        
        Hashtable cmdVsOutputVec=getCmdVsOutput(catIdVsCmd);
        aaods.cmdVsOutputVec = cmdVsOutputVec;
        updateHostProps(hostProps, osType);
        hostProps=null;
        boolean isScheduledSuccess = pdcifc.schedulePoll(aaods);
        if(!isScheduledSuccess )
        {
        	WMIUtil.getInstance().removeUsingIDList(addedIds);
        }
        
      }
    
    /**
     * Keys are commands, not categories. Categories that share a command, such as "1#A" and "1#B"
     * both mapping to the command of "1", produce a single entry. A null map gives an empty table.
     */
    private Hashtable getCmdVsOutput(Properties catIdVsCmd){
        Hashtable cmdVsOutputVec =new Hashtable();
                
        if ( catIdVsCmd != null) {
            for (Enumeration en = catIdVsCmd.keys(); en.hasMoreElements();) {
                String str = (String) en.nextElement();
                cmdVsOutputVec.put((String) catIdVsCmd.get(str), new Vector());
            }
        }
        return cmdVsOutputVec;
    }
    
    /**
     * Sets "initialCommand" and "maxSessions" in hostProps from the first util that defines them
     * for the OS type. Each is left untouched when neither util defines it.
     */
    private void updateHostProps(Properties hostProps, String osType){
        String initCmd=null;
        if((hrUtil.getInitialCommand(osType))!=null){
            initCmd= hrUtil.getInitialCommand(osType);
        }
        else{
            initCmd=hrUtilv2.getInitialCommand(osType);
        }
        if ( initCmd != null){
            hostProps.setProperty("initialCommand",initCmd);
        }

        String maxSessions=null;
        if ((hrUtil.getMaxSessions(osType))!=null){
            maxSessions = hrUtil.getMaxSessions(osType);
        }
        else{
            maxSessions = hrUtilv2.getMaxSessions(osType);
        }
        if( maxSessions != null){
            hostProps.setProperty("maxSessions",maxSessions);
        }
        hostProps=null;
    }

	/**
	 * Parses every category with numeric type 1.
	 */
	void processOutput(Hashtable outputs, ResultProperties resultProps, Properties catIdVsCmd,String osType) {
		processOutput(outputs, resultProps,catIdVsCmd, osType, new Hashtable());
	}
    
    //cmd output processing
    void processOutput(Hashtable outputs,ResultProperties resultProps, Properties catIdVsCmd, String osType, Hashtable catIdVsNumericType) {
        // Works in two passes. First, process categories ("id#name" with a known process id) are
        // checked against their search objects and then removed from catIdVsCmd, which is the
        // caller's map. Second, each remaining category is parsed through its entity objects and
        // its PollingInfo is collected.
        Vector removedCmd=new Vector();
        for(Enumeration en=catIdVsCmd.keys();en.hasMoreElements();) 
        {
        	String catId=(String)en.nextElement();
        	String processId=null;
        	Vector processList=getProcessList(catId);
        	// Plain categories and ids that neither util recognizes as a process id are left for
        	// the entity pass.
        	if (processList==null)continue;
            processId=(String)processList.elementAt(0);
            if ((!hrUtil.isProcessId(processId))&& !(hrUtilv2.isProcessId(processId)))continue;
            Vector searchObjects=hrUtil.getSearchObjects(osType, processId,processList)!=null?hrUtil.getSearchObjects(osType, processId,processList):hrUtilv2.getSearchObjects(osType, processId,processList);
            for(Enumeration sobjs= searchObjects.elements();sobjs.hasMoreElements();)
            {
                SearchObject so=(SearchObject)sobjs.nextElement();
                String cmd = so.getCommand();
                //array, as a command may have multiple entities(disk)
                Vector outputForProcess =(Vector)outputs.get(cmd);
                // Records the process id, not the command. The removal loop below uses it to drop
                // every category built on that id.
                removedCmd.add(processId);
                // The full category id, such as "1#BACKUP", is passed as the key, so each process
                // category gets its own result.
                resultProps=getApplnForProcess(catId, so, outputForProcess, resultProps);
            }
        }
		// Removing the process categories ensures the entity pass below does not parse them again.
		for(Enumeration catsEnum = catIdVsCmd.keys(); catsEnum.hasMoreElements();){
			String cats=(String)catsEnum.nextElement();
			for(Enumeration enPro = removedCmd.elements();enPro.hasMoreElements();){
				String id=(String)enPro.nextElement();
	            // This matches the process id alone or followed by "#", so "1" removes "1" and
	            // "1#X" but not "10#X". The removal happens while iterating keys, which Hashtable
	            // enumerations tolerate.
	            if (cats.equals(id) || cats.startsWith(id+"#")) catIdVsCmd.remove(cats);
	         }
         }
        
        // The polling-info entry is removed from outputs so it is not mistaken for command output.
        // Its entries are keyed by command and removed on first use, so when two categories share
        // a command, only the first one enumerated gets the PollingInfo.
        Hashtable pinfoMap = (Hashtable)outputs.remove("POLLING_INFO");
        HashMap pollInfoMap = new HashMap();
        for (Enumeration catIdEnum = catIdVsCmd.keys(); catIdEnum.hasMoreElements(); ) {
        	String categoryId = (String)catIdEnum.nextElement();
            String cmd = (String)catIdVsCmd.get(categoryId);
            ProcessOutput outputObj = (ProcessOutput)outputs.get(cmd);
            // Categories missing from the table default to numeric type 1.
            int numericType = (Integer)catIdVsNumericType.getOrDefault(categoryId, 1);
            PollingInfo pInfo = pinfoMap!=null?(PollingInfo)pinfoMap.remove(cmd):null;
            boolean isPollErr = Boolean.TRUE;
            // A missing output and a failed output both set a category error and mark the whole
            // result as not collected. A missing output gets a generic message; a failed output
            // gets its own message.
            if (outputObj == null) {
            	resultProps.setErrorMessage(categoryId, "Error in datacollection");
            	resultProps.setCollectedStatus(false);
            } else if (outputObj != null && outputObj.getCollectedStatus()) {
            	isPollErr = Boolean.FALSE;
                Vector outputForCmd = outputObj.getOutputData();
                // Each entity object of the category parses the same output lines and adds its
                // values to resultProps.
                Vector entityobjectsList=hrUtil.getEntitiyObjectsForOsAndCategory(osType, categoryId) != null ? hrUtil.getEntitiyObjectsForOsAndCategory(osType, categoryId) : hrUtilv2.getEntitiyObjectsForOsAndCategory(osType, categoryId);
                for(Enumeration entityList=entityobjectsList.elements();entityList.hasMoreElements();)
                {
                	EntityObject entityObj=(EntityObject)entityList.nextElement();
                    resultProps=processOutputAndGetApplnDataForEntity(categoryId, entityObj, outputForCmd, resultProps, numericType);
                }
        	} else {
                resultProps.setErrorMessage(categoryId, outputObj.getErrorMessage());
                resultProps.setCollectedStatus(false);
            }
            
            // The PollingInfo is marked as an error unless the command output was collected
            // successfully.
            if(pInfo != null){
            	pInfo.setCategory(categoryId);
            	pInfo.setIsError(isPollErr);
            	pollInfoMap.put(categoryId, pInfo);
            }
        }
        resultProps.setpollInfoMap(pollInfoMap);
    }

    /**
     * Reads the configured token from each line, trims it, and compares it by match criterion: 0
     * equals, 4 equals ignoring case, 1 contains, 2 starts with, 3 ends with. Any other criterion
     * never matches. For example, with criterion 2 and match value "java", a token "javaw" sets 1.
     * A category with no matching line is set to 0, so the result is 1 for found and 0 for not
     * found.
     */
    private ResultProperties getApplnForProcess(String processId,SearchObject so, Vector outout, ResultProperties resultProps){

        int matchCriteria=so.getMatchCriteria();
        String matchValue=so.getMatchValue();
        int token=so.getToken();
        for(int i=0;i<outout.size();i++)
        {
            String value=getStringAtToken(token,i,outout);
            // Lines with too few tokens are skipped. Blank lines come back as "", which matches
            // only an empty match value under criteria 0 and 4.
            if(value==null)continue;
            value=value.trim();

            if (matchCriteria==0){
                if(value.equals(matchValue))
                    resultProps.setCategoryParsingValue(processId,so.getSearchId(),1L);
            }
            else if (matchCriteria==4){
                if(value.equalsIgnoreCase(matchValue))
                    resultProps.setCategoryParsingValue(processId,so.getSearchId(),1L);
            }
            else if (matchCriteria==2)
            {
                if(value.startsWith(matchValue)){
                    resultProps.setCategoryParsingValue(processId,so.getSearchId(),1L);
                }
            }
            else if (matchCriteria==1)
            {
                if(value.indexOf(matchValue)!=-1){
                    resultProps.setCategoryParsingValue(processId,so.getSearchId(),1L);
                }
            }
            else if (matchCriteria==3)
            {
                if(value.endsWith(matchValue)){
                    resultProps.setCategoryParsingValue(processId,so.getSearchId(),1L);
                }
            }
        }
        if(resultProps.getCategoryParsingValue(processId,so.getSearchId())==-1)
            resultProps.setCategoryParsingValue(processId,so.getSearchId(),0L);
                
        return resultProps;
    }
    
    /**
     * Parses with numeric type 1.
     */
    private ResultProperties processOutputAndGetApplnDataForEntity(String categoryId,EntityObject entityobj,Vector outout,ResultProperties resultProps) {
    	return processOutputAndGetApplnDataForEntity(categoryId, entityobj, outout, resultProps, 1);
    }
    
    /**
     * Has two modes. In parse-all mode, each line after the skipped lines is one instance, named
     * by its entity token, and the parse items are read from the same line by token. Otherwise,
     * each parse item sits at a fixed line and token, and the single value is stored under the
     * entity id. Type 2 stores raw strings; other types parse numbers and store the result of the
     * store-value expression. Any exception is printed and the results gathered so far are
     * returned.
     */
    private ResultProperties processOutputAndGetApplnDataForEntity(String categoryId,EntityObject entityobj,Vector outout,ResultProperties resultProps, int numericType) {
        try {
            String entityId = entityobj.getEntityId();
            double result = -1;
            String tokanizer = null;
            // Listed categories split only on tab and line-break characters, so a name with spaces
            // stays one token.
            if(categoryId != null && toTokenizeWithoutSpace.contains(categoryId)) {
            	tokanizer ="\t\n\r\f";
            }
            if (entityobj.getParseAll()) {
            	for(int lineOfOutput=entityobj.getLinesToSkip();lineOfOutput<outout.size();lineOfOutput++){
                	String entity=getStringAtToken(entityobj.getEntityToken(), lineOfOutput, outout, tokanizer);
                	// A line whose entity token is missing is logged and skipped.
                	if(entity != null){
                    String name, valueObtainedString = null;
                    int tokenNumber = -1;
                    Hashtable expressionTable = new Hashtable();
                    boolean lineCorrupted = false;
                    for (int i = 0; i < entityobj.getParseListCount(); i++) {
                        name = entityobj.getName(i);
                        tokenNumber = entityobj.getToken(i);
                        // The item that names the entity is the instance key itself and is not
                        // added to the expression table.
                        if(!name.equals(entityobj.getEntityName())){
                        valueObtainedString =  "";
                        valueObtainedString = getStringAtToken(tokenNumber,lineOfOutput, outout, tokanizer);
                        // Option 0 (ignore) cuts the value at the first occurrence of the option
                        // text, so "45%" with "%" becomes "45". Option 1 (extract) evaluates the
                        // option as an expression with the value bound to the item name. Failures
                        // keep the value as it was.
                        if (entityobj.doesOptionExist(name)) {
                            if (valueObtainedString != null) {
                            try {
                                String igOption = entityobj.getParseOption(name,
                                    0); // 0-Ignore;
                                if (igOption != null) {
                                    valueObtainedString =
                                            parseOptionForString(name, valueObtainedString,
                                            0, igOption);
                                }
                                String exOption = entityobj.getParseOption(name,
                                    1); // 1-Extract;
                                if (exOption != null) {
                                    valueObtainedString =
                                            parseOptionForString(name, valueObtainedString,
                                            1, exOption);
                                }
                            } catch (Exception e) {}
                            }
                        }
                        
                        // For non-string types, one unreadable or missing item marks the whole
                        // line as corrupted, and that instance gets no value. For type 2, a
                        // missing item is stored as "".
                        if (valueObtainedString != null) {
                        	if(numericType == 2) {
                                expressionTable.put(name, valueObtainedString);
                                continue;
                        	}
                            double value = -1;
                            try {
                                value = Double.parseDouble(valueObtainedString);
                            } catch (NumberFormatException nfe) {
                                    MonitoringLogger.printErr(1, "NumberFormatException occurred for the instance " + entity +" for the monitor "+categoryId,nfe);
                                    lineCorrupted = true;
                                break;
                            }
                            expressionTable.put(name, String.valueOf(value));
                        } else {
                        	if(numericType == 2) {
                                expressionTable.put(name, "");
                                continue;
                        	}
                            lineCorrupted = true;
                            break;
                        }
                        }
                    }
                    if (lineCorrupted) {
                        continue;
                    } else {
                    	// For type 2, the stored string is the raw item named by the store value.
                    	// For other types, the store-value expression is evaluated over the item
                    	// table.
                    	if(numericType == 2) {
                            resultProps.setCategoryParsingValueString(categoryId,entity, (expressionTable.get(entityobj.getStoreValue())).toString());
                    	}
                        else {
                        	resultProps.setCategoryParsingValueDouble(categoryId,entity, evaluateExpression(entityobj.getStoreValue(),expressionTable));
                        }
                        result = -1;
                        if (entityobj.getApplyThresholdOver() != null &&
                                entityobj.getApplyThresholdOver() != "") {
							result = evaluateExpression(entityobj.getApplyThresholdOver(), expressionTable);
                        }
                }
            	}
            	else{
            		// Logs the line index whose entity token was missing.
            		OpManagerLogger.printErr(3,NmsUtil.GetString("No entity(Element) present at token ") + entityobj.getToken(entityobj.getEntityToken()) + NmsUtil.GetString(" for ") + entityobj.getCategory() + NmsUtil.GetString(". O/P =")+lineOfOutput,null);
            	}
            }
            } else {
                String name, valueObtainedString = null;
                int lineNumber = -1;
                int tokenNumber = -1;
                Hashtable exprTable = new Hashtable();
                // Stores inside the loop, after each item that parsed. Each later item overwrites
                // the stored value with a table that has grown by one entry, so the final store
                // uses all items that parsed.
                for (int i = 0; i < entityobj.getParseListCount(); i++) {
                    name = entityobj.getName(i);
                    lineNumber = entityobj.getLine(i);
                    tokenNumber = entityobj.getToken(i);
                    // Item lines are 1-based here. A line of -1 yields the whole output.
                    valueObtainedString = getValueForLineToken(lineNumber,tokenNumber, outout);
                    double value = 0;
                    
                    if (entityobj.doesOptionExist(name)) {
                        if (valueObtainedString != null) {
                        try {
                            String igOption = entityobj.getParseOption(name,
                                0); //0-Ignore;
                            if (igOption != null) {
                                valueObtainedString =
                                        parseOptionForString(name,valueObtainedString, 0, igOption);
                            }
                            String exOption = entityobj.getParseOption(name,
                                1); //1-Extract;
                            if (exOption != null) {
                                valueObtainedString =
                                        parseOptionForString(name, valueObtainedString,
                                        1, exOption);
                            }
                        } catch (Exception e) {}
                        }
                    }
                    if (valueObtainedString != null) {
                    	try {
                            if(numericType == 2) {
                                exprTable.put(name, valueObtainedString);
                		}
                    	else {
                            // A blank numeric item is skipped, which also skips the store for that
                            // item.
                            if("".equals(valueObtainedString.trim()))
                            {
                        			MonitoringLogger.printLog(1,"Empty string received as output for the monitor "+categoryId);
                        			continue;
                        	}
                    		value = Double.parseDouble(valueObtainedString);
                            exprTable.put(name, new Double(value).toString());
                    	}
                        } catch (NumberFormatException nfe) {
                            		MonitoringLogger.printErr(1,"NumberFormatException occurred for the monitor "+categoryId,nfe);
                            continue;
                        }

                    } else {
                    	if(numericType == 2) {
                            exprTable.put(name,"");
                    	}
                        else {
                        	MonitoringLogger.printLog(1,"Empty string received as output");
                        	continue;
                        }
                    }
                    if(numericType == 2) {
                        // For type 2, the stored string is the table entry whose name equals the
                        // entity id.
                        resultProps.setCategoryParsingValueString(categoryId, entityId, exprTable.get(entityId).toString());
                }                    
                else {
                         resultProps.setCategoryParsingValueDouble(categoryId, entityId, evaluateExpression(entityobj.getStoreValue(),exprTable));
                    }
                    result = -1;
                    if (entityobj.getApplyThresholdOver() != null &&
                                entityobj.getApplyThresholdOver() != "") {
                        result = evaluateExpression(entityobj.getApplyThresholdOver(),exprTable);
                        }
                }
            }
        } catch (Exception enEx) {
            enEx.printStackTrace();
        }
        return resultProps;
    }

    private String getValueForLineToken(int lineNumber,int tokenNumber,Vector stream) {
    String fromOutput =null;
    
    if(stream.size() < lineNumber){
    	return null;
    }
    
    if(lineNumber == -1 ){		
		StringBuffer buff = new StringBuffer();
		for (Object line : stream.toArray()) {
			buff.append(line.toString()+"\n");
		}
		
		return buff.toString();
	}
	   fromOutput = (String) stream.elementAt(lineNumber-1);
       StringTokenizer outTok = new StringTokenizer(fromOutput);
       if (outTok.countTokens() < tokenNumber)return null;
       for(int j = 0; j < (tokenNumber-1); j++) outTok.nextToken();
       return outTok.nextToken();
    }

    /**
     * Type 0 returns the text before the first occurrence of optionValue, or the whole value when
     * it is absent. Type 1 evaluates optionValue with the value bound to name, truncates the
     * result to a long, and returns null for -1. Other types and a null value return null.
     */
    private String parseOptionForString(String name,String valueObtainedString,int optionType,String optionValue) {
        String value = null;
        if (valueObtainedString == null)
          return null;
        if (optionType == 0) {
          if (valueObtainedString.indexOf(optionValue) != -1) {
            value = valueObtainedString.substring(0,
                valueObtainedString.indexOf(optionValue));
            return value;
          } else
            return valueObtainedString;
        } else if (optionType == 1) {
          Hashtable exprTable = new Hashtable();
          exprTable.put(name, valueObtainedString);
          long result = (long) evaluateExpression(optionValue, exprTable);
          if (result != -1)
            return (new Long(result)).toString();
          else
            return null;
        } else
          return null;
    }

    /**
     * Converts the expression to postfix and evaluates it with the table as variables. A null
     * expression or any parsing or evaluation error returns -1, which callers treat as no result.
     */
    private double evaluateExpression(String expression,Hashtable exprTable) {
        if (expression == null) {
          return -1;
        }
        double result = -1;
        try {
          ExpressionParser expParser = new ExpressionParser();
          String postfixForm = expParser.convertToPostFix(expression);
          expParser.setVariablesHash(exprTable);
          result = expParser.evaluateExpr(postfixForm);
        } catch (Exception e) {}
        return result;

      }

    private String getStringAtToken(int tokenToRetrieve,int lineOfOutput, Vector stream) {
    	return getStringAtToken(tokenToRetrieve, lineOfOutput, stream, null);
	}
    /**
     * Here the line is a 0-based index, unlike getValueForLineToken, and the token is 1-based. A
     * blank line returns "", and too few tokens returns null. For example, "  1234 java " with
     * token 2 gives "java". With the tab-only delimiters, "Data Disk\t20" with token 1 gives "Data
     * Disk".
     */
    private String getStringAtToken(int tokenToRetrieve,int lineOfOutput, Vector stream, String tokenizer) {

        String currentLineOfOutput = (String) stream.elementAt(lineOfOutput);
        if(currentLineOfOutput.trim().length() == 0) return "";
        StringTokenizer outTok = null;
        if(tokenizer != null) {
        	
        	outTok = new StringTokenizer(currentLineOfOutput, tokenizer);
        }
        else {
	        outTok = new StringTokenizer(currentLineOfOutput);
        }
        if (outTok.countTokens() < tokenToRetrieve)return null;
        for(int j = 0; j < (tokenToRetrieve - 1); j++) {
        	outTok.nextToken();
        }
        return outTok.nextToken();
    }
    
    /**
     * Removes the entry as it returns it, so a second call for the same agent returns null until a
     * new value is set.
     */
    public String getTop3ProcessForCPU(String agentName){		
		return top3CpuMap.remove(agentName);
	}
    /**
     * Replaces any earlier value for the agent.
     */
    public void setTop3ProcessCPUInMemory(String agentName,String result){
        top3CpuMap.remove(agentName);
        top3CpuMap.put(agentName, result);
    }
    public String getTop3ProcessForMemory(String agentName){
        return top3MemMap.remove(agentName);
    }
    public void setTop3ProcessMemInMemory(String agentName,String result){
        top3MemMap.remove(agentName);
        top3MemMap.put(agentName, result);
    }
    /**
     * True when the category (oid) has collected values and either the policy name equals the
     * entity name or the entity name is a key among them. A PD whose policy name equals its own
     * name counts as collected as soon as its category is present. Null inputs end in false,
     * either directly or through the catch.
     */
    public boolean isDataCollectedForEntity(Properties categoryLists, String oid, String policyName, String name) {
		try{
			if(categoryLists == null) {
				return false;
			}
			
			Properties multiNodeEntities = null;
			if((multiNodeEntities = (Properties)categoryLists.get(oid)) == null) {
				return false;
			}
			
			if(policyName.equals(name) || multiNodeEntities.containsKey(name)) {
				return true;
			}
			
			return false;
					
		}
		catch(Exception e) {
			FailedPDLogger.printErr(1, "Monitor :: Exception :: isDataCollectedForEntity ::"+e.getMessage(),e);
			return false;
		}
	}
    
    /**
     * Maps the exception to a localized message key. Connection failure is used for any
     * ConnectException, and for a LoginException whose message contains the transport negotiation
     * failure text. Every other case, including a null message, falls back to login failure.
     */
    public String parseCLIException(Exception e){
    	String message="webclient.map.testcredential.loginfailure";
    	String exceptionMsg = e.getMessage();
    	if(e instanceof LoginException && exceptionMsg != null && exceptionMsg.contains("Failed to negotiate a transport component")) {
    		message="webclient.map.testcredential.connectionfailure";
		}
		else if(e instanceof ConnectException){
			message="webclient.map.testcredential.connectionfailure";
		}
        return NmsUtil.GetString(message);
    	
    }
}
