/*
 * Raises NetFlow self-monitoring alarms and UI banners for bulk-copy (bcp) dump failures, a busy
 * listener port, malformed flow packets and devices that exceed their interface count. Bcp error
 * text is matched against substrings in bcpErrorsDefaultMap to pick a case name, and that name
 * selects both the SMConfiguration and the localized message. The alarm is then sent through a
 * warning/clear path that throttles on the configuration's stored time. Per-device flow errors are
 * kept in static maps guarded by flowTemplateErrorLock: addToTemplateError writes them and
 * getFlowErrorDevices reads and expires them. getInstance must run first, because it fills the
 * error map and reads the SHOW_TEMPLATE_ERRORS system property.
 */
package com.adventnet.netflow.help;

import com.adventnet.me.opmanager.message.MessageProvider;
import com.adventnet.me.opmanager.server.SystemPerformanceDetails;
import com.adventnet.me.opmanager.server.api.APIUtil;
import com.adventnet.me.opmanager.server.sm.SMConfiguration;
import com.adventnet.me.opmanager.server.util.OpManagerServerUtil;
import com.adventnet.me.opmanager.server.util.OpManagerUtil;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.netflow.api.ApiDBUtil;
import com.adventnet.netflow.dbutils.PortCheckerUtil;
import com.adventnet.netflow.flow.util.NetFlowUtil;
import com.adventnet.netflow.meta.NFAI18NUtil;
import com.adventnet.nfaee.cs.NFAEEMigration;
import com.adventnet.nfaee.util.NFAEEConstants;
import com.adventnet.nfaee.util.NFAEEUtil;
import com.adventnet.nms.util.FileConstants;
import com.adventnet.nms.util.NmsUtil;
import com.calvodex.opmanager.server.info.OpManagerInfoFetcher;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Vector;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

public class HelpUtil {
    /**
     * Lazily created by getInstance, which also does the one-time static setup.
     */
    public static HelpUtil helpUtil=null;
    /**
     * Held for the whole of addErrorMessageToBcp, so one bcp error is classified and reported at a
     * time.
     */
    private static Lock bcpDumpErrorLock=new ReentrantLock();
    /**
     * Guards lastEventTimeMap, severityMap and lastFlowErrorTimeMap across addToTemplateError and
     * getFlowErrorDevices.
     */
    private static Lock flowTemplateErrorLock=new ReentrantLock();
    /**
     * IPs that have already had an interface-count alert; pushErrorIntfCountExceeded returns early
     * for any IP found here.
     */
    private static ArrayList devIntfCountExceedError = new ArrayList();
    private HelpUtil() {
    }
    
    /**
     * Only the call that finds helpUtil null fills the error map and reads the property. Any value
     * other than "false" (case-insensitive) leaves no-template errors shown, and the default is
     * "true".
     */
    public static  HelpUtil getInstance(){
        if(helpUtil==null){
            helpUtil= new HelpUtil();
            populateErrorMap();
            String templateErrorProp = System.getProperty("SHOW_TEMPLATE_ERRORS","true");
            if(templateErrorProp.equalsIgnoreCase("false")) {
            showTemplateErrors = false;
            }
        }
        return helpUtil;
    }
    /**
     * If smConfiguration is null, the logged message is followed by an exception on the first
     * dereference inside the try, and the catch below logs that exception.
     */
    public void pushInstantNotificationForNFACS(String altEntity, SMConfiguration smConfiguration){
        if(smConfiguration == null){
            OpManagerLogger.DAIO_ERR.log("smConfiguration for NFA Central server is null for entity = "+altEntity, 3);
        }
        try {
            Properties dataProps =new Properties();
              // replaceAll treats the monitor name as a regular expression and replaces each match
              // with the alert entity.
              String mesg = smConfiguration.getInstantNotificationMessage().replaceAll(smConfiguration.getMonitorName(), altEntity);
            // The collector ID is the last underscore-separated token; for "X_Y_42" it is "42". A
            // non-numeric token makes parseLong throw, and the catch below handles it.
            String coll_ID = altEntity.split("_")[altEntity.split("_").length-1];
            String coll_Name = NFAEEUtil.getInstance().getCollInfo(Long.parseLong(coll_ID))[0];
            
            if(coll_Name != null) {
            	// Splices the collector name in after the first 16 characters. For the
            	// 20-character text "abcdefghijklmnopqrst" and the name "C1", the result is
            	// "abcdefghijklmnopC1: qrst". A message shorter than 16 characters throws, and the
            	// catch handles it.
            	mesg = mesg.substring(0,16)+coll_Name+": "+mesg.substring(16);
            }
            
            dataProps.put("showInstantNotification", mesg);
            JSONObject jsonObj = APIUtil.getInstance().propertiesToJSONObject(dataProps);
            Map notifProps = new Properties();
            notifProps.put("data", jsonObj.toString());
            notifProps.put("showAdminOnly", smConfiguration.isAdminOnly());
            // DataArchiving, and any monitor whose name contains "BCP", notify once; every other
            // monitor repeats at its notify interval.
            if(smConfiguration.getMonitorName().equals("DataArchiving") || smConfiguration.getMonitorName().contains("BCP")){
                notifProps.put("oneTimeNotification", true);
            }
            else{
                 notifProps.put("notifyInterval", smConfiguration.getNotifyInterval());
            }
            OpManagerInfoFetcher.getInstance().addInstantAlert(smConfiguration.getMonitorName(), notifProps);
        } catch (Exception ex) {
            OpManagerLogger.DAIO_ERR.logException(ex, 3);
        }
    }
    
    /**
     * Keys are substrings searched for in bcp output. Values are case names, which are used both
     * as SMConfiguration names and as the suffix of "bcphelp.errmsg." resource keys.
     * "UnClassified" is the fallback entry.
     */
    private static void  populateErrorMap(){
        bcpErrorsDefaultMap.put("is not recognized as an internal or external command","BCPFileCheck");
        bcpErrorsDefaultMap.put("Login failed for user","BCPPasswordCheck");
        bcpErrorsDefaultMap.put("SQL Native Client is not installed correctly","BCPVersionMismatch");
        bcpErrorsDefaultMap.put("is not compatible with the version of Windows you're running","BCPVersionMismatch");
        bcpErrorsDefaultMap.put("The transaction log for database","BCPLogFull");
        bcpErrorsDefaultMap.put("Unable to complete login process due to delay in opening server connection","BCPTimeout");
        
        bcpErrorsDefaultMap.put("UnClassified", "BCPUnClassified");
    }
    /**
     * Warning severity takes the throttled down path; any other severity is treated as a clear.
     */
    public static void pushAlertToUI(String mesg,SMConfiguration smConfiguration,long severity){
         if(StringUtils.isEmpty(mesg) || smConfiguration==null || !smConfiguration.isEnabled() ) return;
         
         if(severity == OpManagerUtil.getInstance().getWarningSeverity()){
                pushServiceDownAlertToUI(mesg, smConfiguration);
         }
         else{
                pushClearAlertToUI(mesg, smConfiguration);
         }
         
    }
    
    /**
     * A clear is sent only after a down alert has set lastCollectedTime and while severity is not
     * clear. Nulling the time lets the next warning fire at once, even though the severity is left
     * as the down path set it.
     */
    private static void pushClearAlertToUI(String msg, SMConfiguration smConfiguration){
        if(smConfiguration.getLastCollectedTime() == null || smConfiguration.getSeverity().intValue() == OpManagerUtil.getInstance().getClearSeverity()) return;
        smConfiguration.setLastCollectedTime(null);
        // On a collector server the clear is also forwarded to the central server, along with the
        // monitor's notification flag.
        if(NFAEEUtil.getInstance().isCollectorServer()) {
           NFAEEUtil.getInstance().pushToCS("localhost", OpManagerUtil.getInstance().getClearSeverity(), smConfiguration.getMonitorName(), NmsUtil.GetString("webclient.settings.selfmonitoring"), msg, "SM_THRESHOLD_CLEAR_"+smConfiguration.getMonitorName(),"System", "SelfMonitoring Alarm", System.currentTimeMillis(), smConfiguration.isNotificationEnabled());
        }
        OpManagerServerUtil.generateEvent("localhost", OpManagerUtil.getInstance().getClearSeverity(), smConfiguration.getMonitorName(), NmsUtil.GetString("webclient.settings.selfmonitoring"), msg, "SM_THRESHOLD_CLEAR_"+smConfiguration.getMonitorName(), "System", "SelfMonitoring Alarm",System.currentTimeMillis());
    }
    /**
     * Fires when the severity is clear, when no earlier alert was recorded, or when alertInterval
     * ms have passed since the last one. For example, with an interval of 3600000 and a last alert
     * at t, a call at t+1800000 is skipped and a call at t+3600000 fires.
     */
    private static void pushServiceDownAlertToUI(String msg,SMConfiguration smConfiguration){
          
        Long lastCollectedTime = smConfiguration.getLastCollectedTime();
        Long alertInterval = smConfiguration.getAlertInterval();
        if(smConfiguration.getSeverity().intValue() == OpManagerUtil.getInstance().getClearSeverity() || lastCollectedTime==null || alertInterval <= System.currentTimeMillis()-lastCollectedTime){
            smConfiguration.setLastCollectedTime(System.currentTimeMillis());
            smConfiguration.setSeverity(OpManagerUtil.getInstance().getWarningSeverity());
            OpManagerServerUtil.generateEvent("localhost", OpManagerUtil.getInstance().getWarningSeverity(), smConfiguration.getMonitorName(), NmsUtil.GetString("webclient.settings.selfmonitoring"), msg, "SM_THRESHOLD_DOWN_"+smConfiguration.getMonitorName(), "System", "SelfMonitoring Alarm",System.currentTimeMillis());
            if(NFAEEUtil.getInstance().isCollectorServer()) {
               NFAEEUtil.getInstance().pushToCS("localhost", OpManagerUtil.getInstance().getWarningSeverity(), smConfiguration.getMonitorName(), NmsUtil.GetString("webclient.settings.selfmonitoring"), msg, "SM_THRESHOLD_DOWN_"+smConfiguration.getMonitorName(),"System", "SelfMonitoring Alarm", System.currentTimeMillis(), smConfiguration.isNotificationEnabled());
            }
        }
        else{
            return;
        }
    }

   
   /**
    * Probing continues only when err is empty and dbType is 1; every other case hides the bcp
    * banner and returns.
    */
   public void checkErrorMessageInNonEnglish(String err){
       if(!StringUtils.isEmpty(err) || NetFlowUtil.dbType != 1){
           if(MessageProvider.getInstance().getStatusForAction("NFA_Bcp_Down"))
           {
               MessageProvider.getInstance().hideMessageForAction("NFA_Bcp_Down");
              }
           return;
       }
       // getBCPVersion runs only if checkBcpRun fails. Each probe starts a bcp process and can
       // wait about ten seconds.
       if(!checkBcpRun() && StringUtils.isEmpty(getBCPVersion())){
           addErrorMessageToBcp("bcp is not compatible with the version of Windows you're running");       
       }else if(MessageProvider.getInstance().getStatusForAction("NFA_Bcp_Down")){
           MessageProvider.getInstance().hideMessageForAction("NFA_Bcp_Down");
              }
   }
   
   /**
    * An empty err is replaced by the version-mismatch text only when both probes find bcp
    * unusable. That text contains a map key, so it classifies as BCPVersionMismatch.
    */
   public void addErrorMessageToBcp(String err) {
       if(StringUtils.isEmpty(err)){
            err = (!checkBcpRun() && StringUtils.isEmpty(getBCPVersion())) ? "bcp is not compatible with the version of Windows you're running" : null;  
       }
       if(StringUtils.isEmpty(err) || NetFlowUtil.dbType != 1){
           return;
       }
       
          bcpDumpErrorLock.lock();
          try {

              //classify the error, raise the alert and show the bcp message
              String bcpCase=checkException(err);
              // An unclassified error appends the raw text to the generic alarm string, while a
              // classified one uses its localized message. The SMConfiguration is looked up by the
              // case name, and the alarm goes through the throttled warning path.
              pushAlertToUI(bcpCase.equals("BCPUnClassified") ? bundle.getString("bcphelp.errmsg.bcpalarm")+err :bundle.getString("bcphelp.errmsg." + bcpCase.toLowerCase()), SystemPerformanceDetails.getInstance().getConfiguration(bcpCase), OpManagerUtil.getInstance().getWarningSeverity());
              // The banner text follows the same split, using the raw error for unclassified cases
              // and the localized text otherwise.
              MessagingUtil.getInstance().addToBcpErrorString(bcpCase.equals("BCPUnClassified") ? err :bundle.getString("bcphelp.errmsg."+bcpCase.toLowerCase()));
              MessageProvider.getInstance().unhideMessageForAction("NFA_Bcp_Down");

           } catch(Exception e) {
               // Any failure is only printed; the finally block still releases the lock.
               e.printStackTrace();
              }
      finally
      {
          bcpDumpErrorLock.unlock();
      }

   }
   
    /**
     * Returns the case for the first key found as a substring of err. HashMap order is
     * unspecified, so text containing two keys may classify either way. For example, "Login failed
     * for user 'sa'" gives BCPPasswordCheck.
     */
    private String checkException(String err){
       for(Map.Entry<String, String>e:bcpErrorsDefaultMap.entrySet()){
            if(err.contains(e.getKey())) return e.getValue();   
       }
       return bcpErrorsDefaultMap.get("UnClassified");
   }
    
    /**
     * Returns false when the bcp file is absent, when no output is ready within the polling
     * window, or when the process cannot be started. It returns true as soon as bcp -? has output
     * to read.
     */
    private boolean checkBcpRun(){
        boolean isBcpRun = true;
        if(!NmsUtil.isBCPFilePresent()){
            return false;
        }
        BufferedReader in=null;
        Process p=null;
        try {
            ArrayList<String>cmds= new ArrayList<>();
            cmds.add(FileConstants.BCP_EXECUTABLE);
            cmds.add("-?");

            ProcessBuilder pb = new ProcessBuilder(cmds);
            p = pb.start();
            in = new BufferedReader(new InputStreamReader(p.getInputStream()));
            long i=0;
            // Polls every 100 ms, and after 100 polls (about ten seconds) without readable output
            // gives up with false.
            while ((!in.ready())) {
                 if(i==100){
                     isBcpRun = false;
                     break;
                 }
                 Thread.sleep(100);
                 i++;
            }
        }catch (Exception ex) {
            isBcpRun = false;
            OpManagerLogger.DAIO_ERR.logException(ex, 3);
        } finally {
            try {
                if(in != null) in.close();
                // Destroying the process keeps a hung bcp from outliving the probe.
                if(p != null) p.destroy();
            } catch (Exception ex) {
                OpManagerLogger.DAIO_ERR.logException(ex, 3);
            }
        }
        return isBcpRun;
    }
    
    /**
     * Runs bcp -v and returns the trimmed text after the first colon on the last line that
     * contains "Version", so "Version: 15.0" gives "15.0". A line with no colon is returned whole,
     * and the result is null if no such line appears or on any exception.
     */
    private String getBCPVersion() {
        Process p = null;
        String bcpOut = null;
        BufferedReader in=null;
        try {
            ArrayList<String> cmds = new ArrayList<>();
            cmds.add(FileConstants.BCP_EXECUTABLE);
            cmds.add("-v");
            String line="";
            ProcessBuilder pb = new ProcessBuilder(cmds);
            p = pb.start();
            in = new BufferedReader(new InputStreamReader(p.getInputStream()));
            // Waits at most about ten seconds, as checkBcpRun does. A tool that has not exited by
            // then gives null and is destroyed below.
            if(!p.waitFor(10, TimeUnit.SECONDS)) return null;
            while((line = in.readLine()) != null) {
                if(line.contains("Version")){
                    line=line.substring(line.indexOf(":")+1);
                    bcpOut=line.trim();
                }
              }
            } catch(Exception ex) {
                OpManagerLogger.DAIO_ERR.logException(ex, 3);
            } finally {
            try {
                if(in != null) in.close();
                if(p != null) p.destroy();
            } catch (Exception ee) {
                OpManagerLogger.DAIO_ERR.logException(ee, 3);
            }
        }
        return bcpOut;
    }
    
   /**
    * Runs the port check on its own thread and returns at once. A failed check leaves
    * unAvailablePorts null, which hides the banner just as an all-free result does.
    */
   public void checkNFAPort(){
       Thread thr=new Thread()
       {
           @Override
           public void run(){
               String unAvailablePorts=null;
               try{
              String nfaPort= PortCheckerUtil.getNetFlowPort();
              unAvailablePorts=PortCheckerUtil.checkPorts(nfaPort);
               }catch(Exception e){
                  e.printStackTrace();
               }
              if(!StringUtils.isEmpty(unAvailablePorts)){
                  MessagingUtil.getInstance().setUnAvailablePorts(unAvailablePorts);
                 MessageProvider.getInstance().unhideMessageForAction("NFA_Devices_Listener_Port_Is_Occupied");
              }else{
                  MessageProvider.getInstance().hideMessageForAction("NFA_Devices_Listener_Port_Is_Occupied");
              }
           }
          
       };
       thr.start();
   }
   
    /**
     * Filled by populateErrorMap on the first getInstance call and read by checkException.
     */
    public static HashMap<String, String>bcpErrorsDefaultMap=new HashMap<>();

    public static Vector<Long>rawErrorRouterIDs=new  Vector<Long>(); 
    
    /**
     * Per-IP baseline for the next template alert, first set to the time the first error was seen;
     * a stored value of -1 blocks alerts for that IP.
     */
    public static HashMap<String, Long> lastEventTimeMap = new HashMap<String, Long>();
    /**
     * Per-IP time of the latest flow error, which getFlowErrorDevices uses to decide whether a
     * device is still current.
     */
    public static HashMap<String, Long> lastFlowErrorTimeMap = new HashMap<String, Long>();
    public static HashMap<String, Long> templateErrorSeverityMap = new HashMap<String, Long>();
   /**
    * Per-IP state: clear after the first error, attention once an alert has fired.
    */
   public static HashMap<String, Long> severityMap = new HashMap<String, Long>();
    public static HashMap<String, Long> templateErrorCountMap = new HashMap<String, Long>();
    Locale loc = new Locale(NetFlowUtil.Localevalue);
    /**
     * Loaded once per instance, using the locale in NetFlowUtil.Localevalue at construction time.
     */
    public ResourceBundle bundle = ResourceBundle.getBundle("resources/ApplicationResources", loc);
    private static boolean showTemplateErrors = true;
        /**
         * The first error from an IP only records a baseline. A later error alerts once
         * TEMPLATE_INTERVAL has passed since that baseline, and then stores
         * now+EVENT_INTERVAL−TEMPLATE_INTERVAL. The next check needs now2−stored ≥
         * TEMPLATE_INTERVAL, which spaces repeat alerts EVENT_INTERVAL apart.
         */
        public void addToTemplateError(String ip,long error){
		if(StringUtils.isEmpty(ip)) return;
		// error code 3 is the "no template" error
		if(!showTemplateErrors && error == 3){
			return;
		}
                flowTemplateErrorLock.lock();
		try{
                        if(lastEventTimeMap.containsKey(ip)){
                            long lastEventTime = lastEventTimeMap.get(ip);
                            if(lastEventTime != -1 && HelpConstants.TEMPLATE_INTERVAL <= System.currentTimeMillis()-lastEventTime){
                                lastEventTimeMap.put(ip, System.currentTimeMillis()+HelpConstants.EVENT_INTERVAL-HelpConstants.TEMPLATE_INTERVAL);
                                severityMap.put(ip, (long)OpManagerUtil.getInstance().getAttentionSeverity());
                                Object[] obj={ip};
                                String message="";
                                // Codes 1 to 7 select specific messages, and any other code uses
                                // the generic template-error text.
                                switch((int)error) {
                                case 1:
                                    message=NFAI18NUtil.getInstance().getNbaString("nfa.flowerror.incompleteheader",obj);
                                    break;
                                case 2:
                                    message=NFAI18NUtil.getInstance().getNbaString("nfa.flowerror.corruptedpacket",obj);
                                    break;
                                case 3:
                                    message=NFAI18NUtil.getInstance().getNbaString("nfa.flowerror.notemplate",obj);
                                    break;
                                case 4:
                                    message=NFAI18NUtil.getInstance().getNbaString("nfa.flowerror.shortpacket",obj);
                                    break;
                                case 5:
                                    message=NFAI18NUtil.getInstance().getNbaString("nfa.flowerror.unsupportedversion",obj);
                                    break;
                                case 6:
                                    message=NFAI18NUtil.getInstance().getNbaString("nfa.flowerror.notemplate1",obj);
                                    break;
                                case 7:
                                    message=NFAI18NUtil.getInstance().getNbaString("nfa.flowerror.notemplate2",obj);
                                    break;
		default:
                                    message=NFAI18NUtil.getInstance().getNbaString("nfa.template.error", obj);
                                    break;
		}
                                MessageProvider.getInstance().unhideMessageForAction("NFA_Incorrect_Flow_Format_Received");
                                generateAlert(ip,message,OpManagerUtil.getInstance().getAttentionSeverity());
                                generateNotification(ip, message);
                            }
                        }
                        else{
			   lastEventTimeMap.put(ip, System.currentTimeMillis());
			   severityMap.put(ip, (long)OpManagerUtil.getInstance().getClearSeverity());
                        }
		}finally{
			// Updated on every call that gets past the early returns, including calls that raise
			// no alert, so the device stays listed in getFlowErrorDevices.
			lastFlowErrorTimeMap.put(ip, System.currentTimeMillis());
                        flowTemplateErrorLock.unlock();
		}
	}
	
	public String getFlowErrorDevices(){
		String flowErrorDevices="";
               flowTemplateErrorLock.lock();
		try{
			Iterator mapIterator = severityMap.keySet().iterator();
			while (mapIterator.hasNext()) {
				String str = (String) mapIterator.next();
				// Lists attention-severity devices whose last error is under 120000 ms (two
				// minutes) old.
				if(severityMap.get(str) == OpManagerUtil.getInstance().getAttentionSeverity() && (System.currentTimeMillis() - lastFlowErrorTimeMap.get(str)) <120000){
					// Once the text passes 50 characters, each further device adds nothing beyond
					// a single "..., " marker.
					if(flowErrorDevices.length() > 50) {
                                            if(!flowErrorDevices.contains("..., ")){
						flowErrorDevices = flowErrorDevices+"..., ";
                                            }
                                    }else {
					String deviceName = null;
					// Uses the router name when the IP maps to a known ID, and falls back to the
					// IP otherwise.
					if (NetFlowUtil.ipVsId.containsKey(str)) {
						Long rId = (Long)NetFlowUtil.ipVsId.get(str);
						deviceName = ApiDBUtil.getInstance().getRName(rId.toString());
					}
					if(deviceName == null){
						deviceName = str;
					}
					flowErrorDevices = flowErrorDevices + deviceName+", " ;
				}
				}else{
					// A stale attention device is dropped from all three maps, so its next error
					// starts over as a first, silent error. Entries still at clear severity are
					// kept.
					if(severityMap.get(str) == OpManagerUtil.getInstance().getAttentionSeverity()){
						lastFlowErrorTimeMap.remove(str);
						lastEventTimeMap.remove(str);
                                                // Removing through the iterator avoids a
                                                // ConcurrentModificationException during the loop.
                                                mapIterator.remove();
						// The banner is hidden once no remaining device is at attention severity.
						if(!severityMap.containsValue(Long.valueOf(OpManagerUtil.getInstance().getAttentionSeverity()))) {
							MessageProvider.getInstance().hideMessageForAction("NFA_Incorrect_Flow_Format_Received");
                                                }
					}

				}
		}}finally{
			flowTemplateErrorLock.unlock();
		}
		return (flowErrorDevices.equals("")?flowErrorDevices:flowErrorDevices.substring(0,flowErrorDevices.length() - 2));
	}
	private void generateAlert(String rip, String message,long severity){
            generateAlert(rip,message, severity, "NFATemplate");
            }

    private void generateAlert(String rip, String message, long severity, String entity) {
            if(StringUtils.isEmpty(rip) || StringUtils.isEmpty(message)) return;
            long id = NetFlowUtil.ipVsId.containsKey(rip) ? (long) NetFlowUtil.ipVsId.get(rip) : 0l;
            long collID=-1;
            if(NFAEEUtil.getInstance().isCollectorServer() || NFAEEMigration.getInstance().isInternalColl()) {
              collID=NFAEEConstants.collDetails.getCollID();
            }
            OpManagerServerUtil.generateEvent(Long.toString(id), (int) severity, entity + rip + "_" + 16L + "_0_0_0_" + collID, NmsUtil.GetString("System"), message, "NFA_" + rip, rip, "NFA_ALERTS", System.currentTimeMillis());
		if(NFAEEUtil.getInstance().isCollectorServer()) {
	            NFAEEUtil.getInstance().pushToCS(Long.toString(id), severity, entity + rip, NmsUtil.GetString("System"), message, "NFA_" + rip, rip, "NFA_ALERTS", System.currentTimeMillis(),false,16L);
		}
    }

    /**
     * Sends a one-time instant notification keyed by the device IP and visible to non-admins;
     * failures are only printed.
     */
    public void generateNotification(String rip, String message) {
        if(StringUtils.isEmpty(rip) || StringUtils.isEmpty(message)) return;
        try{
        Properties dataProps =new Properties();
                dataProps.put("showInstantNotification", message);
                JSONObject jsonObj = APIUtil.getInstance().propertiesToJSONObject(dataProps);
                Map notifProps = new Properties();
                notifProps.put("data", jsonObj.toString());
                notifProps.put("showAdminOnly", false);
                notifProps.put("oneTimeNotification", true);
        OpManagerInfoFetcher.getInstance().addInstantAlert(rip, notifProps);
        }catch(Exception e){
                    e.printStackTrace();
                }
   }
	
	
	/**
	 * Alerts at most once per IP for the life of the process. The IP must be present in ipVsId,
	 * because otherwise the name lookup throws to the caller before the IP is recorded.
	 */
	public void pushErrorIntfCountExceeded(String ip) {
		if(devIntfCountExceedError.indexOf(ip)!=-1) return;
		Object[] obj = {ApiDBUtil.getInstance().getRName(((Long)NetFlowUtil.ipVsId.get(ip)).toString())};
		String message=NFAI18NUtil.getInstance().getNbaString("nfa.intfcount.exceeded",obj);
		generateAlert(ip, message, OpManagerUtil.getInstance().getCriticalSeverity(),"NFAINTERFACECOUNT");
		generateNotification(ip, message);
		// Recorded only after the alert and notification are sent, so an earlier exception allows
		// a retry on the next call.
		devIntfCountExceedError.add(ip);
	}
}
