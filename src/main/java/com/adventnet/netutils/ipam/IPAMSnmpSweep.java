/*
 * Runs SNMP and WMI discovery over a subnet's address rows on one background worker and passes
 * what it finds to a persistence queue. Callers add jobs through the singleton. The worker thread
 * started by getInstance takes jobs off a shared deque and runs each on its own IPAMSnmpSweep
 * instance. Each job fills a fresh DataObject from SNMP get responses and WMI lookups, then queues
 * an email alert and an optional publish step. Responses arrive through the ResultAdapterReadExt
 * callback, which writes under a monitor, while performSnmpSweep waits on a WaitThread until the
 * response count catches up or five seconds pass.
 */
package com.adventnet.netutils.ipam;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.me.opmanager.server.util.CredentialsUtil;
import com.adventnet.netutils.fw.OpUtilsLicenseManager;
import com.adventnet.netutils.fw.util.CommonUtil;
import com.adventnet.netutils.fw.util.GeneralUtil;
import com.adventnet.netutils.fw.util.IPMACCacheProcessor;
import com.adventnet.netutils.fw.util.IPResPersistQue;
import com.adventnet.netutils.fw.util.IPResourceUtil;
import com.adventnet.netutils.fw.util.NetUtilities;
import com.adventnet.netutils.fw.util.WMIMacFetch;
import com.adventnet.netutils.lanmgmt.RogueUtils;
import com.adventnet.netutils.networkmgmt.IPAMUtil;
import com.adventnet.netutils.networkmgmt.IPManagerInputData;
import com.adventnet.netutils.spm.util.SPMUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.snmp.beans.ResultAdapter;
import com.adventnet.snmp.beans.ResultEvent;
import com.adventnet.snmp.beans.SnmpRequestServer;
import com.adventnet.snmp.snmp2.SnmpOID;
import com.adventnet.snmp.snmp2.SnmpPDU;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Two roles share this class. The singleton owns the queue and the worker loop in run. Per-job
 * instances, created by the private constructor, hold the counters and DataObjects for one subnet
 * sweep, so two jobs never share request or response state.
 */
@SuppressWarnings( {"CallToThreadDumpStack"})
public class IPAMSnmpSweep implements Runnable {

        /** The logger. */
        private static Logger logger = Logger.getLogger("IPAM_Logger");
        
        // Set once by getInstance. Its presence means the worker thread has already been started.
        private static IPAMSnmpSweep ipamSweep=null;
        
        // Guards the job deque. The worker waits on it while the deque is empty, and
        // addToSnmpSweepWmiQue notifies it after adding a job.
        private final Object ipamSnmpSweepQueMonitor = new Object();
        // Serializes the SNMP result callbacks, so rows are added to dataObj and responseIPList
        // one response at a time.
        private final Object snmpGetResponseMonitor = new Object();
        
        // Static deque of pending jobs shared by every caller. Each entry is an Object array laid
        // out as job instance, input DataObject, input data, isSnmp, userName, isWmi, onDemand,
        // and run reads it back by those indexes.
        private static LinkedList que=new LinkedList();
        
        // Counts distinct addresses that gave a usable SNMP reply. It is incremented in the
        // callback and compared by WaitThread against requestCount.
        private int responseCount;
        // Counts get requests sent across all credentials. Each credential sends one request per
        // address, so two credentials over 10 addresses give 20.
        private int requestCount;
        // Output of one job: rows built from SNMP replies and WMI data, later handed to the
        // persistence queue.
        private DataObject dataObj=null;
        // Input of one job: the IPResources rows to probe. The callback also looks up the row for
        // each replying address here.
        private DataObject dataObjForSnmp=null;
        
        // Used both as the default SNMP timeout and as the number of one-second polls WaitThread
        // makes before giving up.
        private static final int SNMP_RESPONSE_WAITING_TIME = 5;
	// Row count of IPResources in the job's input. It stays 0 when no sweep ran, which makes
	// calculateSubnetUsage return 0.0.
	private Long noOfUsedIps=0L;

    /**
     * Gets the single instance of IPAMSnmpSweep.
     * @return single instance of IPAMSnmpSweep
     */
    public static synchronized IPAMSnmpSweep getInstance() {
        // The method is synchronized, so only the first call creates the instance and starts the
        // worker. The thread is non-daemon and its loop never ends, so it keeps the JVM alive.
        if (ipamSweep == null) {
            ipamSweep = new IPAMSnmpSweep();
            Thread queThread = new Thread(ipamSweep);
            queThread.setDaemon(false);
            queThread.start();
        }
        return ipamSweep;
    }

    // Starts no thread. Per-job instances built with it rely on the singleton's worker to run
    // them.
    private IPAMSnmpSweep(){}

    // Runs the chosen scans for one job and forwards the results. The SNMP callback and the WMI
    // scan both write into a new dataObj. The result is queued for persistence only if it gained
    // SNMPResources or IPResourcesExt rows, together with the DNS flag and the subnet size.
    private void performSnmpSweepAndWmi(boolean isSnmp,String userName,boolean isWmi,IPManagerInputData inputData,boolean onDemand) throws Exception{
                
                // Records how many addresses the job covers. calculateSubnetUsage later uses this
                // count as the used-address numerator.
                this.noOfUsedIps=new Integer(this.dataObjForSnmp.size("IPResources")).longValue();
                
                if(this.dataObjForSnmp!=null && noOfUsedIps>0) {

                        String subnetAddress=inputData.getSubnetInAction();

                        logger.log(Level.WARNING,"IPAMSnmpSweep : performSnmpSweepAndWmi() || For subnet --> {0}",subnetAddress);

                        String[] credName=inputData.getCredentialName();

                        // A fresh DataObject per job, so rows from an earlier subnet are never
                        // persisted again.
                        this.dataObj= DataAccess.constructDataObject();

                        if(isSnmp){

                                performSnmpSweep(userName,subnetAddress,credName);
                        }

						// WMI is attempted only on a Windows host, even when isWmi is set.
						if(isWmi && GeneralUtil.isWindowsOS()){

								performWmiScan(inputData.getADDomainDO());
						}
                                                
                        if(this.dataObj.size("SNMPResources")>0 || this.dataObj.size("IPResourcesExt")>0 ){
        					String scanDetails=inputData.getScanDetail(); 
                        	// A missing scan detail, or the text "null", falls back to "1111",
                        	// which turns the DNS flag on.
                        	if(scanDetails == null || scanDetails.equalsIgnoreCase("null")){
                    			scanDetails="1111";
                    		}
                    		// Only the third character matters here. For example, "1101" gives
                    		// false.
                    		boolean isDnsLookup = (scanDetails.charAt(2) == '1') ? true :false; 
       						String subnetMask=inputData.getNetMaskInAction();
                        	long[] ipRange = NetUtilities.getIPRange(subnetAddress, subnetMask);
                			// Inclusive size of the address range. If getIPRange returns first and
                			// last values 256 apart minus one, such as x and x+255, this is 256.
                			int totalIPs =  (int)(ipRange[1] - ipRange[0]+1);        						
                        
					addDOToPersistQUE(dataObj, isDnsLookup,onDemand, totalIPs);

                        }

                }

        }

    /**
     * Adds the to snmp sweep wmi que.
     * @param dataObjForSnmp
     * @param inputData
     * @param isSnmp
     * @param isWmi
     * @param userName
     * @param onDemand
     */
    public void addToSnmpSweepWmiQue(DataObject dataObjForSnmp, IPManagerInputData inputData, boolean isSnmp, boolean isWmi, String userName, boolean onDemand) {
                // Builds a separate job instance and queues it. On-demand jobs go to the tail and
                // scheduled jobs to the head. Since run always takes from the tail, on-demand jobs
                // run newest first, and scheduled jobs run oldest first once no on-demand job is
                // waiting.
                try{
                        synchronized(this.ipamSnmpSweepQueMonitor){
                                IPAMSnmpSweep ipamSnmpSweep = new IPAMSnmpSweep();
                                if (onDemand) {
                                     que.addLast(new Object[]{ipamSnmpSweep,dataObjForSnmp,inputData,isSnmp,userName,isWmi,onDemand});
                                } else {
                            	    que.addFirst(new Object[]{ipamSnmpSweep,dataObjForSnmp,inputData,isSnmp,userName,isWmi,onDemand});
                                }
                                logger.log(Level.WARNING,"==>> IPAMSnmpSweep : addToSnmpSweepWmiQue() || Que Size --> {0}",getQueSize());
                                // Wakes the worker if it is blocked in wait on the same monitor.
                                this.ipamSnmpSweepQueMonitor.notifyAll();
                        }
                }catch(Exception ex){
                        // Failures are only logged, so a caller gets no sign that the job was not
                        // queued.
                        logger.log(Level.WARNING, "Exception while adding data in que in addToSnmpSweepWmiQue() in IPAMSnmpSweep.java--> {0}",ex);
                }
        }

        private int getQueSize(){
                return que.size();
        }

        // Builds the SNMP server with six OIDs under a common prefix, protocol version code 0,
        // community "public" and the default timeout. The order of the OID list sets the index of
        // each value returned by getValues in the callback. Version, community, timeout, retries
        // and port are replaced per credential in performSnmpSweep.
        private SnmpRequestServer getSNMPRequestServer(){
		SnmpRequestServer serverRead = new SnmpRequestServer();
		serverRead.setObjectID(".1.3.6.1");
		SnmpOID snmpoidList[] = new SnmpOID[6];
                        snmpoidList[0] = new SnmpOID("1.1.0");
                        snmpoidList[1] = new SnmpOID("1.2.0");
                        snmpoidList[2] = new SnmpOID("1.4.0");
                        snmpoidList[3] = new SnmpOID("1.5.0");
                        snmpoidList[4] = new SnmpOID("1.6.0");
                        snmpoidList[5] = new SnmpOID("1.3.0");
                int snmpTimeOut=SNMP_RESPONSE_WAITING_TIME;
                String snmpCommunity="public";
                serverRead.setSnmpOIDList(snmpoidList);
                serverRead.setSnmpVersion(0);
                serverRead.setCommunity(snmpCommunity);
                serverRead.setTimeout(snmpTimeOut);
	return serverRead;
        }

    /**
     * Run.
     */
    @Override
        @SuppressWarnings("SleepWhileHoldingLock")
        public void run(){
                // Worker loop for the singleton. Nothing sets runQue to false, so it runs for the
                // life of the process. Exceptions from one job are logged and the loop moves on to
                // the next.
                boolean runQue=true;
                while(runQue){

                        try{
                                Object[] data = null;
                                synchronized(ipamSnmpSweepQueMonitor){
                                        // Waits only when the deque is empty. After waking, the
                                        // size is checked again, so a spurious wakeup leaves data
                                        // null and the loop simply goes around.
                                        if (que != null && getQueSize() == 0) {
                                                ipamSnmpSweepQueMonitor.notifyAll();
                                                ipamSnmpSweepQueMonitor.wait();
                                        }
                                        if (que != null && que.size() > 0) {
                                                // on-demand entries are added at the end and taken first
                                                data = (Object[]) que.removeLast();
                                        }
                                }
                                // The work runs outside the monitor, so callers can keep queuing
                                // while a long sweep is in progress.
                                if(data !=null && data[0] instanceof IPAMSnmpSweep) {
                                DataObject ipResDataObj=null;
									IPManagerInputData inputData=(IPManagerInputData)data[2];
									boolean onDemand=(Boolean)data[6];
                                        ipResDataObj=(DataObject)data[1];

					IPAMSnmpSweep ipamSnmpSweep= (IPAMSnmpSweep)data[0];
					// Binds the input rows to the job instance before the sweep, because both the
					// callback and performWmiScan read them from that field.
					ipamSnmpSweep.setDataObjectForSnmpAndWmi(ipResDataObj);
					if(ipResDataObj.size("IPResources")>0)
							ipamSnmpSweep.performSnmpSweepAndWmi((Boolean)data[3],(String)data[4],(Boolean)data[5],inputData,onDemand);

					// Runs even when the input had no IPResources rows. In that case noOfUsedIps
					// is still 0 and the alert reports 0.0 usage.
					ipamSnmpSweep.publishAndSendAlert(inputData,onDemand);

                                }
                        }catch (Exception e){

                                logger.log(Level.WARNING,"Exception in run() method in IPAMSnmpSweep.java : {0} ",e);
                                e.printStackTrace();
                        }

                }//end of while loop

        }//end of run()

        // Stores the rows to probe on this job instance.
        private void setDataObjectForSnmpAndWmi(DataObject dataObjForSnmp){
                this.dataObjForSnmp=dataObjForSnmp;
        }
        // Addresses already recorded from an SNMP reply. It keeps a second reply from the same
        // host, for example under a second credential, from adding rows or counting twice.
        // performWmiScan also uses it to tell which addresses already have rows in dataObj.
        private ArrayList responseIPList = new ArrayList();

        // Listener registered on the SnmpRequestServer. As a non-static inner class it writes into
        // the enclosing job's dataObj and counters through IPAMSnmpSweep.this.
        public class ResultAdapterReadExt extends ResultAdapter {

                public ResultAdapterReadExt(){
                }

                @Override
                public void setResult(ResultEvent resultEvent) {

                        try {
                                synchronized(snmpGetResponseMonitor){

                                        // Only replies with error status 0 produce rows. Other
                                        // replies are logged at INFO.
                                        SnmpPDU snmpPdu = (SnmpPDU) resultEvent.getResponse();

                                        int errStatus = snmpPdu.getErrstat();

                                        String[] snmpPingResult = resultEvent.getValues();
                                        String ipAddress=null;
                                        if (errStatus == 0) {
                                                ipAddress = snmpPdu.getAddress().getHostAddress();
                                                // Matches the reply's source address against column
                                                // 3 of the input rows. Replies from hosts outside
                                                // the job's input are ignored.
                                                Row ipResRow = IPAMSnmpSweep.this.dataObjForSnmp.getRow("IPResources" ,new Criteria(new Column("IPResources" ,3), ipAddress,0));
                                                if(ipResRow!=null && !responseIPList.contains(ipAddress)){

                                                        Row resRow=new Row("OpUtilsResources");
                                                        // OpUtilsResources, SNMPResources and IPResourcesExt
                                                        // rows all copy column 1 of the matching address row
                                                        // as their key.
                                                        resRow.set(1,ipResRow.get(1));

                                                        Row snmpResRow=new Row("SNMPResources");
                                                        snmpResRow.set(1,ipResRow.get(1));

                                                        // overlong values are truncated
                                                        snmpResRow.set(2,CommonUtil.removeHtmlCode(snmpPingResult[0].replaceAll("[^-.()A-Za-z0-9_ ]", " ")));
                                                        if (snmpPingResult[0] != null && snmpPingResult[0].length() > 999) {
                                                            snmpResRow.set(2, CommonUtil.removeHtmlCode(snmpPingResult[0].replaceAll("[^-.()A-Za-z0-9_ ]", " ").trim().substring(0, 999)));
                                                        }
                                                        // The second value is not character-filtered. When
                                                        // it is over 49 characters after runs of spaces
                                                        // collapse to one, it is cut to 49. It is also the
                                                        // value mapped to an OS type below.
                                                        snmpResRow.set(3,CommonUtil.removeHtmlCode(snmpPingResult[1]));
                                                        if (snmpPingResult[1] != null && CommonUtil.removeHtmlCode(snmpPingResult[1].replaceAll("( )+", " ").trim()).length() > 49) {
                                                            snmpResRow.set(3, CommonUtil.removeHtmlCode(snmpPingResult[1].replaceAll("( )+", " ").trim().substring(0, 49)));
                                                        }
                                                        // The third, fourth and fifth values get the same
                                                        // character filter, each capped at 99 characters.
                                                        snmpResRow.set(7,CommonUtil.removeHtmlCode(snmpPingResult[2].replaceAll("[^-.()A-Za-z0-9_ ]", " ")));
                                                        if (snmpPingResult[2] != null && snmpPingResult[2].length() > 99) {
                                                            snmpResRow.set(7, CommonUtil.removeHtmlCode(snmpPingResult[2].replaceAll("[^-.()A-Za-z0-9_ ]", " ").trim().substring(0, 99)));
                                                        }
                                                        snmpResRow.set(4,CommonUtil.removeHtmlCode(snmpPingResult[3].replaceAll("[^-.()A-Za-z0-9_ ]", " ")));
                                                        if (snmpPingResult[3] != null && snmpPingResult[3].length() > 99) {
                                                            snmpResRow.set(4, CommonUtil.removeHtmlCode(snmpPingResult[3].replaceAll("[^-.()A-Za-z0-9_ ]", " ").trim().substring(0, 99)));
                                                        }
                                                        snmpResRow.set(5,CommonUtil.removeHtmlCode(snmpPingResult[4].replaceAll("[^-.()A-Za-z0-9_ ]", " ")));
                                                        if (snmpPingResult[4] != null && snmpPingResult[4].length() > 99) {
                                                            snmpResRow.set(5, CommonUtil.removeHtmlCode(snmpPingResult[4].replaceAll("[^-.()A-Za-z0-9_ ]", " ").trim().substring(0, 99)));
                                                        }
                                                        // The sixth value is parsed as a text duration. The
                                                        // stored timestamp is the current time minus that
                                                        // duration, and the column stays unset when parsing
                                                        // fails.
                                                        Long time=getDateTimeInMillis(snmpPingResult[5]);
                                                        if(time!=null){

                                                                snmpResRow.set(6,new Timestamp((System.currentTimeMillis() - time)));

                                                        }

							Row ipResExt=null;

							// An IPResourcesExt row is built only when the second value is
							// non-blank and not the text "null", with its OSID mapped from that
							// value.
							if (snmpPingResult[1] != null && snmpPingResult[1].trim().length() > 0 && !snmpPingResult[1].equalsIgnoreCase("null")) {
							
								ipResExt = new Row("IPResourcesExt");
								ipResExt.set(1,resRow.get(1));
								ipResExt.set("OSID", IPAMUtil.getOsTypeVsOID(snmpPingResult[1]));
							}

                                                        // The address row itself is added to dataObj so it
                                                        // is persisted together with the new SNMP data.
                                                        IPAMSnmpSweep.this.dataObj.addRow(resRow);
                                                        IPAMSnmpSweep.this.dataObj.addRow(ipResRow);
							if(ipResExt!=null) {
								IPAMSnmpSweep.this.dataObj.addRow(ipResExt);
							}
                                                        IPAMSnmpSweep.this.dataObj.addRow(snmpResRow);

                                                        // The count goes up only after the rows are added,
                                                        // so WaitThread sees a reply as done only once its
                                                        // data is in place.
                                                        IPAMSnmpSweep.this.responseCount++;
                                                        IPAMSnmpSweep.this.responseIPList.add(ipAddress);
                                                }


                                        } else {

                                                logger.log(Level.INFO,"Response in setResult() in IPAMSnmpSweep.java ErrorStatus --> : {0} IpAddress : {1}",new Object[]{errStatus,ipAddress});
                                        }

                                }

                        } catch (Exception e) {
                                logger.log(Level.WARNING,"Exception in setResult in IPAMSnmpSweep.java : {0} ",e);
                                e.printStackTrace();
                        }

                }

        }

        // Polls once per second, up to SNMP_RESPONSE_WAITING_TIME times, and stops early when
        // every request has a counted reply. performSnmpSweep joins it, so a sweep waits at most
        // about five seconds after the last send. With several credentials requestCount exceeds
        // the number of addresses while responses are counted once per address, so the poll then
        // runs all five times.
        class WaitThread implements Runnable {

                Thread t;
                public WaitThread() {
                        t = new Thread(this, "Waiting Thread In Snmp Sweep");
                        t.start();
                }
                @Override
                public void run(){
                        try{
                                for(int i=0;i<SNMP_RESPONSE_WAITING_TIME;i++ ){
                                        if(responseCount == requestCount){
                                                logger.log(Level.INFO,"Result get at {0} th Sec",i+1);
                                                return;
                                        }

                                        Thread.sleep(1000);

                                }

                        }catch(Exception e){
                                logger.log(Level.WARNING,"Exception in Wait Thread in IPAMSnmpSweep.java : {0} ",e);
                        }

                }
        }

        // Fetches system details for one address over WMI, using the credentials in the ADDomain
        // row. The fetch runs on a single-thread executor with a 10-second limit. In the finally
        // block the future is cancelled and the executor shut down, so a hung fetch is interrupted
        // rather than left running. It returns an empty map when no domain data is given.
        // Hashtable rejects null values, so a property missing from the reply throws into the
        // outer catch, and the map comes back without the keys not yet added, including
        // SYS_DETAILS.
        private Map getSysInfoWMI(DataObject adDomainDo, final String ipAddress){

                Map sysDetailsMap =new Hashtable();
                try{

                        StringBuffer systemDetails=new StringBuffer();

                        if(adDomainDo != null && !adDomainDo.isEmpty()){
                                Row domainRow=adDomainDo.getRow("ADDomain");
                                if(domainRow !=null){
                                    // Column 4 supplies the domain name, column 2 the user name
                                    // and column 3 the password passed to the WMI fetch.
                                    final String domainName=(String) domainRow.get(4);
                                    final String adUserName=(String) domainRow.get(2);  //NO I18N
                                    final String password=(String) domainRow.get(3);

                                    ExecutorService executor = Executors.newSingleThreadExecutor();
                                    Map<String,List<Map<String,String>>> sysInfoMap = new HashMap<String,List<Map<String,String>>>();
                                    Callable task = new Callable(){
                                        @Override
                                        public Object call() {
                                            try {
                                                WMIMacFetch wmi = new WMIMacFetch();
                                                return wmi.getSystemInfoHashMap(ipAddress,domainName,adUserName,password);
                                            } catch (Exception ex) {
                                                logger.log(Level.WARNING,"Exception ::  getSystemInfoHashMap :: WMI fetch : {0}",ex);
                                            }
                                            return null;
                                        }
                                  };
                                  Future future = executor.submit(task);
                                   try {
                                        // A timeout is ignored silently. sysInfoMap then keeps its
                                        // empty initial value, and no details other than an empty
                                        // SYS_DETAILS are added.
                                        sysInfoMap = (HashMap<String,List<Map<String,String>>>) future.get(10, TimeUnit.SECONDS);
                                   } catch (TimeoutException e) {
                                   } catch (InterruptedException ex) {
                                        logger.log(Level.WARNING,"InterruptedException ::  WMI fetch : {0}",ex);
                                   } catch (ExecutionException ex) {
                                        logger.log(Level.WARNING,"ExecutionException ::  WMI fetch : {0}",ex);
                                   } finally {
                                    future.cancel(true);
                                    if(executor != null && !executor.isShutdown()){
                                        executor.shutdown();
                                    }
                                   }
                                  if(sysInfoMap != null && sysInfoMap.size() > 0){

                                    List<Map<String,String>> osPropertyList =sysInfoMap.get("5");

                                      if(osPropertyList != null){
                                          for(int i =0;i<osPropertyList.size();i++){
                                              Map<String,String> processorMap = osPropertyList.get(i);
                                              // Each manufacturer entry is followed by ", ". Only
                                              // the first processor entry is used, followed by
                                              // ",".
                                              systemDetails.append(processorMap.get("COMP_MANUFACTURER")).append(", ");
                                          }
                                    }

                                    osPropertyList =sysInfoMap.get("3");

                                    if(osPropertyList != null && osPropertyList.size()>0){
                                    Map<String,String> processorMap = osPropertyList.get(0);
                                        systemDetails.append(processorMap.get("PROCESSOR_NAME")).append(",");
                                    }

                                    osPropertyList =sysInfoMap.get("2");

                                    if(osPropertyList != null){

                                        for(int i =0;i<osPropertyList.size();i++){

                                            Map<String,String> processorMap = osPropertyList.get(i);
                                            // Every memory entry adds its size and " RAM,".
                                            // OS_INFO and SERIAL_NUMBER are overwritten on each
                                            // pass, so the last entry wins.
                                            String ramSize=IPAMUtil.getSpaceConversion((String)processorMap.get("VISIBLE_MEMORY"),1);
                                            systemDetails.append(ramSize).append(" RAM,");
                                            String osName=IPAMUtil.getOSDisplayName((String)processorMap.get("OPERATING_SYSTEM"));
                                            sysDetailsMap.put("OS_INFO", osName);
                                            sysDetailsMap.put("SERIAL_NUMBER", processorMap.get("SERIAL_NUMBER"));
                                        }
                                    }
                                    osPropertyList =sysInfoMap.get("4");
                                    if(osPropertyList != null){
                                    for(int i =0;i<osPropertyList.size();i++){
                                        Map<String,String> processorMap = osPropertyList.get(i);
                                        String hdSize=IPAMUtil.getSpaceConversion((String)processorMap.get("HARD_DISK_SIZE"),0);
                                        // Disk sizes are joined with "," and no separator follows
                                        // the last one.
                                        systemDetails.append(hdSize).append(" HDD");
                                        if(i < osPropertyList.size()-1){
                                            systemDetails.append(",");
                                        }
                                    }
                                    }
                                    osPropertyList =sysInfoMap.get("6");  //OS key
                                    if(osPropertyList != null && osPropertyList.size()>0){
                                    Map<String,String> osCdKeyMap = osPropertyList.get(0);
                                        sysDetailsMap.put("OS_CD_KEY",osCdKeyMap.get("OS_CD_KEY"));
                                    }
                                    osPropertyList =sysInfoMap.get("1");
                                    if(osPropertyList != null && osPropertyList.size()>0){
                                    Map<String,String> nwDetailsMap = osPropertyList.get(0);
                                        sysDetailsMap.put("MAC_ADDRESS",nwDetailsMap.get("MAC_ADDRESS"));
                                    }

                                }
                               }//domain row check
                                // Added whenever domain data is present, so SYS_DETAILS is an
                                // empty string when the ADDomain row was missing.
                                sysDetailsMap.put("SYS_DETAILS",systemDetails.toString());
                        }
                }catch(Exception e1){
                    logger.log(Level.WARNING,"Exception in getSysInfoWMI() in IPAMSnmpSweep.java ==> {0}",e1);
                }

        return sysDetailsMap;
        }

        // Converts a comma-separated duration text into milliseconds, choosing units by the number
        // of parts. For example, "2 days, 3 hours, 4 minutes, 5 seconds" gives 172800000 +
        // 10800000 + 240000 + 5000 = 183845000. Three or more parts other than four take the
        // hours-minutes-seconds path and read only the first three. A part missing its unit word
        // makes indexOf return -1, substring throws, and the method returns null. A null input
        // also returns null.
        private Long getDateTimeInMillis(String timeInString){

                try{
                        String[] noOfDaysHours=timeInString.split(",");
                        Long time=0L;
                        long noOfDays=0;
                        long noOfHours=0;
                        long  noOfMins=0;
                        long  noOfSecs=0;

                        if(noOfDaysHours.length==4){

                                noOfDays=Integer.parseInt(noOfDaysHours[0].substring(0,noOfDaysHours[0].indexOf("day")).trim());
                                noOfHours=Integer.parseInt(noOfDaysHours[1].substring(0,noOfDaysHours[1].indexOf("hour")).trim());
                                noOfMins=Integer.parseInt(noOfDaysHours[2].substring(0,noOfDaysHours[2].indexOf("minute")).trim());
                                noOfSecs=Integer.parseInt(noOfDaysHours[3].substring(0,noOfDaysHours[3].indexOf("second")).trim());
                                // noOfDays is long, so the products are computed in long and do
                                // not overflow int for large day counts.
                                time=time+noOfDays*24*60*60*1000;
                                time=time+noOfHours*60*60*1000;
                                time=time+noOfMins*60*1000;
                                time=time+noOfSecs*1000;

                        }else if(noOfDaysHours.length>=3){

                                noOfHours=Integer.parseInt(noOfDaysHours[0].substring(0,noOfDaysHours[0].indexOf("hour")).trim());
                                noOfMins=Integer.parseInt(noOfDaysHours[1].substring(0,noOfDaysHours[1].indexOf("minute")).trim());
                                noOfSecs=Integer.parseInt(noOfDaysHours[2].substring(0,noOfDaysHours[2].indexOf("second")).trim());
                                time=time+noOfHours*60*60*1000;
                                time=time+noOfMins*60*1000;
                                time=time+noOfSecs*1000;

                        }else if(noOfDaysHours.length>=2){

                                noOfMins=Integer.parseInt(noOfDaysHours[0].substring(0,noOfDaysHours[0].indexOf("minute")).trim());
                                noOfSecs=Integer.parseInt(noOfDaysHours[1].substring(0,noOfDaysHours[1].indexOf("second")).trim());
                                time=time+noOfMins*60*1000;
                                time=time+noOfSecs*1000;

                        }else if(noOfDaysHours.length>=1){

                                noOfSecs=Integer.parseInt(noOfDaysHours[0].substring(0,noOfDaysHours[0].indexOf("second")).trim());
                                time=time+noOfSecs*1000;

                        }

                        return time;

                }catch(Exception e){
                        logger.log(Level.WARNING,"Exception in getDateTimeInMillis() in IPAMSnmpSweep.java : {0} ",e);
                        return null;
                }
        }

        // Queries WMI for every address in the job's input, one at a time, so each address can add
        // up to about 10 seconds. Addresses with no WMI details are skipped. For the others it
        // makes sure the address rows are in dataObj, adds or updates the IPResourcesExt row with
        // OS type, key and serial, and stores a MAC when one is reported.
        private void performWmiScan(DataObject adDomainDo){
                try{

                        Iterator ipResRows=dataObjForSnmp.getRows("IPResources");

                        while(ipResRows.hasNext()){
                                boolean isResRowAndIpResRowExist=true;
                                boolean isFindMac=false;
                                Row resRow=null;
                                Row snmpResRow=null;

                                Row ipResRow=(Row)ipResRows.next();
                                String ipAddress=(String)ipResRow.get(3);
                                Map sysDetailsMap=getSysInfoWMI(adDomainDo,ipAddress);
                                 if(sysDetailsMap !=null && sysDetailsMap.size()>0){

                                 String osName=(String)sysDetailsMap.get("OS_INFO");

                                String macAddress =null;
                                // Addresses that answered SNMP already have their OpUtilsResources
                                // and address rows in dataObj from the callback. The others need
                                // those rows added here.
                                if(responseIPList.contains(ipAddress)){

                                snmpResRow=new Row("SNMPResources");
                                snmpResRow.set(1,ipResRow.get(1));
                                snmpResRow=dataObj.findRow(snmpResRow);

                                }else{

                                isResRowAndIpResRowExist=false;

                                resRow=new Row("OpUtilsResources");
                                resRow.set(1,ipResRow.get(1));

                                }
				boolean isIpResExtRowExist=true;
				Row ipResExt=null;

				if(osName!=null) {

					ipResExt=new Row("IPResourcesExt");
					ipResExt.set(1,ipResRow.get(1));
					
					// Reuses an IPResourcesExt row the SNMP callback may have added, so the WMI OS
					// data updates it instead of adding a duplicate key.
					ipResExt=dataObj.findRow(ipResExt);

					if(ipResExt==null){

						isIpResExtRowExist=false;
						ipResExt=new Row("IPResourcesExt");
								
					}
					ipResExt.set(1,ipResRow.get(1));
					ipResExt.set("OSID",IPAMUtil.getOsTypeID(osName));
					ipResExt.set("OS_CD_KEY",sysDetailsMap.get("OS_CD_KEY"));
					ipResExt.set("SERIAL_NUMBER",sysDetailsMap.get("SERIAL_NUMBER"));

				}
                                if(ipResRow !=null){

                                if(!isResRowAndIpResRowExist){
                                dataObj.addRow(resRow);
                                dataObj.addRow(ipResRow);
                                }
                                        // isFindMac starts false on every pass, so a MAC is looked
                                        // up for each address that reached this point.
                                        if(!isFindMac){
                                                macAddress = (String)sysDetailsMap.get("MAC_ADDRESS");
                                                if(macAddress!=null){
                                                
                                                isFindMac=true;
                                                IPAMUtil ipamUtil=new IPAMUtil();
                                                // Non-numeric characters are stripped from the MAC
                                                // before it is stored in column 5. updateRow then
                                                // records the change in dataObj.
                                                ipResRow.set(5, ipamUtil.removedNonNumericCharInMac(macAddress));

                                                }
                                        }
                                        if(isFindMac){
                                               dataObj.updateRow(ipResRow);
                                        }

					// New extension rows are added, and rows found in dataObj are updated.
					if(ipResExt!=null && !isIpResExtRowExist){

						dataObj.addRow(ipResExt);

					}else if(ipResExt!=null){
		
						dataObj.updateRow(ipResExt);

					}
                                }

                                 }//os info checking
                        }

                }catch(DataAccessException e){
                        logger.log(Level.WARNING,"Exception in performWmiScan() method in IPAMSnmpSweep.java -->{0}",e);
                }catch(Exception ex){
                        logger.log(Level.WARNING,"Exception in performWmiScan() method in IPAMSnmpSweep.java -->{0}",ex);
                        ex.printStackTrace();
                }
        }

    // Sends one get request per address for each named credential, reusing one server whose
    // settings are replaced per credential. It then blocks until WaitThread finishes. With no
    // credential names nothing is sent, both counters stay 0, and the wait ends on its first
    // check. The server is released in finally whatever happens.
    private void performSnmpSweep(String userName, String subnetInAction,String[] credName) {


        SnmpRequestServer server = getSNMPRequestServer();
        ResultAdapter listenRead = new ResultAdapterReadExt();
        server.addResultListener(listenRead);

        try {
            // Counters and the reply list are reset per sweep so WaitThread compares only this
            // sweep's numbers.
            this.responseCount = 0;
            this.responseIPList = new ArrayList();    
            Iterator ipResRows = this.dataObjForSnmp.getRows("IPResources");
            this.requestCount = 0;
            userName=(userName==null)?CommonUtil.getDefaultAdminUser():userName;

            String snmpCommunities = null;
            DataObject credObj = null;

            if (credName != null && credName.length > 0) {

                Hashtable snmpCredential = null;

                for (int j = 0; j < credName.length; j++) {

                    credObj = CredentialsUtil.getInstance().getSnmpCredentialDO(credName[j]);
                    // The row iterator is re-created for each credential, because the previous
                    // credential's loop used up the earlier one.
                    ipResRows = this.dataObjForSnmp.getRows("IPResources");
                    snmpCredential = SPMUtil.getSNMPCredentialDetails(credObj);
                    // Retries, timeout and port come from the credential details as text and are
                    // parsed. A non-numeric value throws, which ends the whole sweep through the
                    // outer catch.
                    int retries = Integer.parseInt(""+snmpCredential.get("retries"));
                    server.setRetries(retries);

                    int timeout = Integer.parseInt(""+snmpCredential.get("timeout"));
                    server.setTimeout(timeout);

                    int port = Integer.parseInt(""+snmpCredential.get("port"));
                    server.setTargetPort(port);

                    // A credential marked "v2" uses a community string. Any other version takes
                    // the SNMPv3 path with context, authentication and privacy settings.
                    if (snmpCredential != null && snmpCredential.get("snmpVersion").equals("v2")) {

                        snmpCommunities = ""+snmpCredential.get("community");
                        server.setSnmpVersion(1);
                        server.setCommunity(snmpCommunities);
                    }else{
                        server.setSnmpVersion(3);
                        server.setContextName(""+snmpCredential.get("coname"));

                        String authProtocol = (String)snmpCredential.get("authProtocol");
                        // Authentication is picked by name: MD5, SHA-256 and SHA-512 each have
                        // their own code, and any other name, including null, gets the remaining
                        // code.
                        if (authProtocol != null && authProtocol.equals("MD5")) { //if MD5
                            server.setAuthProtocol(21);
                        } else if(authProtocol != null && authProtocol.equals("SHA-256")) {
                            server.setAuthProtocol(23);
                        } else if(authProtocol !=null && authProtocol.equals("SHA-512")) {
                            server.setAuthProtocol(24);
                        } else {
                            server.setAuthProtocol(22);
                        }

                         String privProtocol = (String)snmpCredential.get("privProtocol");
                         // Privacy is DES only when the name is exactly "DES". Every other value,
                         // including null, gets the other code.
                         if (privProtocol != null && privProtocol.equals("DES")) { //if DES
                             server.setPrivProtocol(50);
                         } else {
                             server.setPrivProtocol(49);
                         }

                         server.setAuthPassword(""+snmpCredential.get("authPassword"));
                         server.setPrivPassword(""+snmpCredential.get("privPassword"));
                         int securityLevel = ((Integer)snmpCredential.get("securityLevel"));
                         server.setSecurityLevel(new Integer(securityLevel).byteValue());
                    }

                         while (ipResRows.hasNext()) {

                             Row ipResRow = (Row) ipResRows.next();
                             String ipAddress = (String) ipResRow.get(3);
                             server.setTargetHost(ipAddress);
                             server.sendGetRequest();

                             this.requestCount++;

                             // Pauses 100 ms after every 50 requests, so 200 addresses add about
                             // 400 ms of pauses.
                             if(this.requestCount % 50 == 0){
                                     Thread.sleep(100);
                             }

                         }
                 }
            }

            // The constructor starts the thread itself, and join blocks this worker until polling
            // ends.
            WaitThread wt = new WaitThread();

            wt.t.join();
            logger.log(Level.WARNING,"Snmp Request to subnet {0} Send :{1} ips || Snmp Response Received : {2} Responses",new Object[]{subnetInAction,this.requestCount,this.responseCount});

        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception in performSnmpSweep() method in IPAMSnmpSweep.java -->{0}", e);
            e.printStackTrace();
        } finally {
            server.releaseResources();
        }

    }

    // Hands the job's rows to the persistence queue with a new IPMACCacheProcessor, the DNS flag,
    // the on-demand flag and the subnet size. Failures are logged along with the DataObject and
    // are not rethrown.
    private void addDOToPersistQUE(DataObject dataObj,boolean isDnsLookup,boolean onDemand,int totalIPs) throws Exception{
                try{

                        if(dataObj!=null){

						IPResPersistQue.getInstance().addDataCheckQueSize(dataObj, new IPMACCacheProcessor(),isDnsLookup,1,null,onDemand,totalIPs);
                        }

                }catch(Exception ex){
                        logger.log(Level.WARNING,"Exception while adding DataObject in IpResPersistQue in addDOToPersistQUE() in IPAMSnmpSweep.java -->{0} || Data Object is : {1}",new Object[]{ex,dataObj});
                }

        }

        // Final step of every job. It queues an email alert built from the computed usage, then
        // calls RogueUtils.sendAlertMessage. For scheduled jobs whose publish map has
        // IPAM_BACKUP_HISTORY set to "1", it adds a publish request. Last, it refreshes the
        // license cache. An exception from any step skips the steps after it and is only logged.
        private void publishAndSendAlert(IPManagerInputData inputData,boolean onDemand){
                try{

                        SendEmailAlert sendEmailAlert=new SendEmailAlert(calculateSubnetUsage(inputData),inputData.getSubnetInAction());
                        IPResPersistQue.getInstance().executeInQueCheckQueSize(sendEmailAlert,onDemand);
						
						RogueUtils.sendAlertMessage();
                        Hashtable publishTable=inputData.getPulishMap();
						
						if(!onDemand && publishTable!=null && publishTable.size()>0 && publishTable.get("IPAM_BACKUP_HISTORY").equals("1")){

								IPResourceUtil.addToPublishQue(inputData.getNetID(),inputData.getPulishMap(),onDemand);
								
						}
                        
						OpUtilsLicenseManager.updateIPAMLicenseCache();

                }catch(Exception ex){
                        logger.log(Level.WARNING,"Exception in publishAndSendAlert() method in IPAMSnmpSweep.java ===>{0}",ex);
                        ex.printStackTrace();
                }

        }

	// Returns used addresses as a percentage of the subnet range. For example, 64 used in a range
	// of 256 gives 64 / 256 * 100 = 25.0. It returns 0.0 when nothing was counted, when the range
	// size is not positive, or when computing the range throws.
	private Double calculateSubnetUsage(IPManagerInputData inputData) {
		Double subnetUsage = 0.0;
		try {
			
			String subnetAddress = inputData.getSubnetInAction();
        		String subnetMask = inputData.getNetMaskInAction();
                	long[] ipRange = NetUtilities.getIPRange(subnetAddress, subnetMask);
                	double totalIPs =  new Long(ipRange[1] - ipRange[0]+1).doubleValue();

	
			if(noOfUsedIps == null || noOfUsedIps <= 0 || totalIPs <=0) {
				return subnetUsage;
			}

			subnetUsage = (  new Double(noOfUsedIps).doubleValue() / + totalIPs) *100;

		} catch(Exception ex){

			logger.log(Level.WARNING,"Exception occured while calculating Subnet Usage  ==>{0} ",ex);
			ex.printStackTrace();
			subnetUsage = 0.0;
		}
		return subnetUsage;
	}

}//end of class
