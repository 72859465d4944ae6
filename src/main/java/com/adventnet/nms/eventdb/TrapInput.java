/*
 * Receives raw SNMP trap datagrams through a listener callback and queues them. On its own thread
 * it decodes each one into an SnmpPDU, authenticates and acknowledges it as configured, then
 * routes it through trap filters and trap parsers to build an Event for the event manager.
 * receivedData is the producer and appends to trapVector; run is the consumer and drains it in
 * arrival order, and the producer is held back while more than 250 items wait. initialize must
 * finish before start so that the notifier, filters, parsers and CommonTrapNotifier exist. Traps
 * that no parser matches are written as JSON files under the server's reports/traps folder, at
 * most once per hour for each source and OID.
 */
package com.adventnet.nms.eventdb;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.me.fileaccess.FileAccessUtil;
import com.adventnet.me.itom.framework.FrameworkUtil;
import com.adventnet.me.itom.framework.concurrent.ITOMThread;
import com.adventnet.me.opmanager.server.util.MODBUtil;
import com.adventnet.me.opmanager.server.util.SuppressAlarmDBUtil;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.netflow.utils.PortCheckApiHandler;
import com.adventnet.netutils.api.reports.ReportsAPIConstants;
import com.adventnet.netutils.fw.TrapSettingsUseBean;
import com.adventnet.netutils.fw.TrapViewer;
import com.adventnet.nms.eventdb.trapstore.TrapPDUDecode;
import com.adventnet.nms.eventdb.trapstore.TrapStore;
import com.adventnet.nms.store.Notifier;
import com.adventnet.nms.topodb.IpAddress;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.trap.SocketListener;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.PureServerUtils;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.snmp.beans.SnmpTarget;
import com.adventnet.snmp.sas.ProtocolDataUnit;
import com.adventnet.snmp.snmp2.SecurityProvider;
import com.adventnet.snmp.snmp2.Snmp3Message;
import com.adventnet.snmp.snmp2.SnmpMessage;
import com.adventnet.snmp.snmp2.SnmpOID;
import com.adventnet.snmp.snmp2.SnmpPDU;
import com.adventnet.snmp.snmp2.SnmpVar;
import com.adventnet.snmp.snmp2.usm.USMUserEntry;
import com.calvodex.opmanager.customization.MOCCustomizationInterface;

import java.io.File;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.sql.Timestamp;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This class is to receive the SNMPTraps.
 *
 */
public class TrapInput extends ITOMThread implements SocketListener {
    /**
     * When true, cleanUp leaves processFurther set, so run keeps draining queued traps after the
     * notifier is closed.
     */
    private boolean gracefulShutDown = false;
    /**
     * Cleared only by cleanUp on a non-graceful shutdown, which ends the run loop even if traps
     * are still queued.
     */
    private boolean processFurther = true;
    /**
     * Taken once when the class loads and shared by all instances; getSnmpPDU passes it to
     * Snmp3Message to decode incoming bytes.
     */
    private static SecurityProvider sp =  PureServerUtils.getSnmpTarget().getSecurityProvider();
    /**
     * Applied to every PDU in getSnmpPDU before the remote host and port are set on it.
     */
    TrapPDUDecode decoder = new TrapPDUDecode();
    private CommonTrapNotifier ctn;
    /**
     * Order matters: callback uses the first parser whose matchTrap succeeds. setTrapParsers
     * replaces the whole vector and updateParsers replaces one entry by name.
     */
    private Vector trapParsers	 =	new Vector();
    /**
     * Holds TrapFilterHolder entries that callback checks in order before any parser runs; every
     * filter that matches gets to parse the PDU.
     */
    private Vector filterList	=	new Vector();
    /**
     * Zero means not registered. registerForTraps does nothing at zero, and deRegisterForTraps
     * resets the port to zero.
     */
    private int port = 0;
    private MoTrapRelMaintainer moTrapRel = null;
    private TrapFilterReader trapRead = null;
    /**
     * When true, the decoded PDU is attached to each Event before it is added.
     */
    private boolean transientPDU = false ;
    private boolean dropTrapWhileUnmanaged = false;
    /**
     * Hand-off queue between receivedData and run. It is also the monitor that run waits on and
     * that receivedData and cleanUp notify.
     */
    private Vector trapVector = new Vector();
    public CommonTrapInput cti=null;
    private static SnmpTarget target;
    /**
     * Key is the remote host, "_" and the trap OID; the value is the time in millis of the last
     * file written for that key. It is static, so all instances share one dedupe window.
     */
    private static HashMap<String, Long> unsolicitatedTrapMap = new HashMap<>();
    /**
     * Created only in registerForTraps, so it stays null until traps are registered.
     */
    ScheduledExecutorService trapFloodDetectorService;
   
    
   
    /**
     * Port, the transient flag and the drop flag are read before initialize, because initialize
     * may call registerForTraps, which needs the port. The consumer thread is started only when
     * the server role is not 1 and the edition is not the lite one.
     */
    TrapInput(boolean graceShutDown) throws Exception{
        super("TRAPINPUT");
                port = TrapUtil.getInstance().getTrapPort();
                transientPDU = TrapUtil.getInstance().getTransientPDU();
                dropTrapWhileUnmanaged = TrapUtil.getInstance().getDropTrapWhileUnmanaged();
                gracefulShutDown = graceShutDown;
                
                initialize();        
                if (NmsUtil.getServerRole() != 1 && !NmsUtil.isOPMLiteEdition) {
                    start();
                }
    }

    /**
     * The notifier is created first and trapforwarder is added as its observer, so callback's
     * notify calls reach it. If loading filters or parsers fails, the error is logged and the
     * empty vectors set at construction are kept.
     */
    private void initialize(){
        trapNotifier = new Notifier();
        trapNotifier.addObserver(EventMgr.trapforwarder);
        moTrapRel = new MoTrapRelMaintainer();
        trapRead = new TrapFilterReader();
        try{
                filterList = trapRead.getTheTrapFilters();
        }catch(Exception ioExp){
            ioExp.printStackTrace();
                NmsLogMgr.trapLog.fail(NmsUtil.GetString("Exception while loading TrapFilters "), ioExp);
        }
        cti = new CommonTrapInput();
        try{
                setTrapParsers(cti.loadParsers());
        }catch(Exception ioExpp){
                NmsLogMgr.trapLog.fail(NmsUtil.GetString("Exception while loading TrapParsers "), ioExpp);
        }
        // ctn is created only when getApplicableProduct returns null or contains the current
        // product id; otherwise ctn stays null.
        if(getApplicableProduct() == null || getApplicableProduct().containsKey(FrameworkUtil.getProductId())){ // No I18N
	        ctn = new CommonTrapNotifier();
                ctn.setGraceShutDown(gracefulShutDown);
                if (NmsUtil.getServerRole() != 1) {
                ctn.start();        

	               // Registration happens here only when traps are enabled in TrapUtil;
	               // registerForTraps can still be called later.
	               if(TrapUtil.getInstance().getTrapEnabled()) {
                        registerForTraps();
                    }
	        }
		}
    }
    /**
     * Registers this object as the listener on the port through ctn and opens an inbound UDP
     * firewall rule for the configured trap port. Exceptions are logged and swallowed, and port
     * keeps its value.
     */
    void registerForTraps() {
        try{
            if(port != 0){
                ctn.registerForTrap(port, this);
                PortCheckApiHandler.getInstance().addFireWallPort("CalvoDex OpManager Trap Listener",String.valueOf(TrapUtil.getInstance().getTrapPort()),"OPM_IN","UDP","Block","Allow","IN",true);  
                    // Resets the trap rate limiter cache every hour
                    trapFloodDetectorService = Executors.newSingleThreadScheduledExecutor();
                    // With an initial delay of 0, the counters are reset at once and then every
                    // hour. The executor has a single thread, so resets never overlap.
                    trapFloodDetectorService.scheduleAtFixedRate(new Runnable() {
                    @Override
                        public void run() {
                            TrapUtil.getInstance().resetCache();
                            ctn.resetCount();
                        }
                    }, 0, 1, TimeUnit.HOURS);
                NmsLogMgr.trapLog.log("TrapInput >> Trap processing started successfully." ,1);
            }
        }catch(Exception ex){
            NmsLogMgr.trapLog.fail("TrapInput >> Exception in registering Trap processing : ",ex);
        }
    }
    /**
     * Reverses registerForTraps. After it succeeds, port is zero, so a later updatePort will not
     * deregister a second time. Exceptions are only printed; if one occurs before port is cleared,
     * the old port is kept.
     */
    void deRegisterForTraps(){
        try{
            ctn.deRegisterForTrap(port, this);
            port = 0;
            trapFloodDetectorService.shutdown();
            NmsLogMgr.trapLog.log("TrapInput >> Trap processing stopped successfully.",1);
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * If a port is registered, it is deregistered and the method pauses one second before the new
     * value is stored. It does not register on the new port; registerForTraps must be called for
     * that. Example: with 162 registered, updatePort("1620") deregisters 162, sleeps, then sets
     * port to 1620. A non-numeric string throws NumberFormatException.
     */
    void updatePort(String port) {
        if (this.port != 0) {
            deRegisterForTraps();
            try {
                Thread.sleep(1000L);
            } catch(Exception ex) {
                ex.printStackTrace();
            }
        }
        this.port = Integer.parseInt(port);
    }
        
    MoTrapRelMaintainer getMoTrapRelMaintainer() {
        return moTrapRel;
    }

    /**
     * The loop runs while the notifier is alive or items remain, so traps already queued still
     * drain after ctn closes unless processFurther is false. PDUs that fail to decode or
     * authenticate come back null and are skipped.
     */
    public void run() {
        while((ctn.alive() || trapVector.size() > 0) && processFurther) {
            if (trapVector.size() > 0) {   
                // remove(0) gives FIFO order, and Vector's own locking makes each removal atomic
                // with respect to receivedData.
                ProtocolDataUnit ppdu = (ProtocolDataUnit)trapVector.remove(0);
                if(ppdu != null){
                    SnmpPDU pdu = getSnmpPDU(ppdu);
                    if(pdu!=null)
                    {
                        callback(pdu);
                    }
                }
            } else {
                try {                
                    synchronized (trapVector) {
                        // The 10 second timeout lets the loop recheck ctn.alive() even if no
                        // notify arrives.
                        trapVector.wait(10000l);
                    }
                } 
                catch (InterruptedException e) {
                } 
            }
        }
    }
        
    /**
     * A private monitor used only for the 25 ms timed waits in receivedData; nothing notifies it.
     */
    private static Integer syncInt = new Integer(1);
    @Override
    public void receivedData(ProtocolDataUnit pdu){
        NmsLogMgr.trapLog.log("TrapInput >> receivedData : HOSTNAME  = "+pdu.getHostAddress(),4);
        while (trapVector.size() > 250 ) {
            try {
                synchronized(syncInt) {
                    syncInt.wait(25);
                }
            } 
            catch (InterruptedException e) {
            }
        }
        // Adding before notifyAll ensures that a woken run finds the new item.
        trapVector.addElement(pdu);
        synchronized(trapVector) {
            trapVector.notifyAll();
        }
        
    }
    CommonTrapNotifier getCommonTrapNotifier() {
            return ctn;
    }
    /**
     * Steps run in this order: ctn is closed first so no new data arrives; a non-graceful shutdown
     * then stops the loop; the inform socket is closed; run is woken; the scheduler is stopped.
     * join makes cleanUp return only after run finishes, which on a graceful shutdown means after
     * the queue has drained.
     */
    void cleanUp() {
            ctn.close();
            if(!gracefulShutDown){
                processFurther = false;
            }
            if(informSocket != null) {
                informSocket.close();
            }         
            synchronized(trapVector) {
                trapVector.notifyAll();
            }
            if(trapFloodDetectorService != null) {
                trapFloodDetectorService.shutdown();
            }
            try{
                this.join();
            }catch(Exception ex){

            }
            NmsLogMgr.trapLog.log("Trap Receiving Thread has been successfully Shut Down", 1);
    }
    /**
     * For v2c/v3 PDUs, varbind 1 must be an SnmpOID, because later code reads the trap OID from
     * that slot. v1 PDUs always pass.
     */
    private boolean checkForTrapValidity(SnmpPDU pdu) {
        if(Parsers.isSnmpV2_V3(pdu)) {
            SnmpVar var =  pdu.getVariable(1);
            if(!(var instanceof SnmpOID)) {
                    NmsLogMgr.trapLog.fail("Invalid V2c/V3trap PDU received. Dropping trap " + pdu.printVarBinds(), null);
                    return false;
            }
        }
        return true;
    }
    /**
     * Returns false when a TrapViewer filter matches, when the file path would leave the traps
     * folder, or on any exception. It returns true otherwise, including when a repeat within the
     * hour is skipped. It builds a summary object, trap, with a nested detail object, trapMsg,
     * stored under "trapData".
     */
    private boolean writeUnsolicitatedTrapsToFile(SnmpPDU pdu) {
        
        try {
             long collectionTime = System.currentTimeMillis();
             JSONObject trap = new JSONObject();
             // A matching viewer filter means the trap is not captured at all.
             if (TrapViewer.getInstance().checkFilters(pdu)) {
                 return false;
             }

             String ipx = pdu.getRemoteHost();
             String agentAddr = pdu.getAgentAddr();

             trap.put("oid", pdu.getEnterprise());

             JSONObject trapMsg = new JSONObject();
             trapMsg.put("oid", pdu.getEnterprise());
             
             Vector varbindVector = pdu.getVariableBindings();
             Vector convertedOidVec = TrapSettingsUseBean.getInstance().convertOidData(varbindVector, pdu);
             Vector convertDetailsVec = TrapSettingsUseBean.getInstance().convertTrapDetailsData(varbindVector);

             Vector details = new Vector();
             if (varbindVector != null) {
                 Enumeration varbindEnum = varbindVector.elements();
            
                 while(varbindEnum.hasMoreElements()){
                    details.add(""+varbindEnum.nextElement());
                 }
            
             }
             // For non-v1 PDUs, the OID is replaced by the second part of varbind 1's text split
             // on colons, trimmed. Example: "name : 1.3.6.1.2" gives "1.3.6.1.2".
             if(pdu.getVersion() != 0 ) {
                    String varOID = varbindVector.get(1)+"";
                    String varbindList[] = varOID.split(":");
                    trap.put("oid", varbindList[1].trim());
                    trapMsg.put("oid", varbindList[1].trim());
            }

          
            // This dedupe key is checked in isValidTrapToCapture and stored once the file is
            // written.
            String trapName = ipx+"_"+trap.get("oid");

            if(isValidTrapToCapture(trapName, collectionTime)){

                String trapFilename = "unsolicitated__"+collectionTime+".txt";
                if(trap.has("oid")) {
                    // The file name embeds the OID and the collection millis, so a later capture
                    // of the same trap gets a new file.
                    trapFilename = "unsolicitated_"+trap.get("oid")+"_"+collectionTime+".txt";

                    trap.put("source", ipx);
                    trap.put("agent", agentAddr);
                    
                    trap.put("version", pdu.getVersion());
                    pdu.getMsg();
                    trap.put("traptype", pdu.getTrapType());
                    trap.put("specific-type", pdu.getSpecificType());
                    trap.put("traptype", ReportsAPIConstants.TRAP_TYPE_MAP.get(pdu.getTrapType()));
                    trapMsg.put("traptype", ReportsAPIConstants.TRAP_TYPE_MAP.get(pdu.getTrapType()));
                    trapMsg.put("community", pdu.getCommunity());
                    trapMsg.put("enterprise-id", pdu.getEnterprise());
                    trapMsg.put("VarBinds", pdu.printVarBinds());
                    trapMsg.put("specific-type", pdu.getSpecificType());
                    trapMsg.put("version", pdu.getVersion());
                    trapMsg.put("agent", agentAddr);
                    Timestamp timestamp = new Timestamp(collectionTime);
                    trap.put("received-time", timestamp.toString());
                    trap.put("ct", collectionTime);
                    trapMsg.put("received-time", timestamp.toString());
                    trapMsg.put("ct", collectionTime);

                    // Entries are joined with "\n <br>" between them but not after the last; three
                    // varbinds give two separators. The loop expects each convertedOidVec entry to
                    // be a Vector with at least two elements.
                    StringBuffer detailsBuff = new StringBuffer();
                    StringBuffer descrBuff = new StringBuffer();

                    int size = details.size();
                    JSONArray varbindArr = new JSONArray();
                    for(int i=0 ; i< size; i++ ){
                        JSONObject varbind = new JSONObject();

                        detailsBuff.append(convertDetailsVec.get(i));

                        Vector deccrip = (Vector)convertedOidVec.get(i); 
                        String descriptionValue = deccrip.get(0) +" : "+deccrip.get(1); 
                        descrBuff.append(descriptionValue); 
                        varbind.put("message",  convertDetailsVec.get(i));
                        varbind.put("values", deccrip.get(0) +" : "+deccrip.get(1));
                        varbindArr.put(varbind);

                        if(i < size -1){
                            detailsBuff.append("\n <br>");
                            descrBuff.append("\n <br>");
                        }
                    }

                    trap.put("message",  varbindArr);
                    trapMsg.put("varbind-values", detailsBuff.toString());
                    trap.put("varbind-values", detailsBuff.toString());
                    trapMsg.put("varbind-desc", descrBuff.toString());

                    trap.put("trapData", trapMsg);
                    
                    NmsLogMgr.trapLog.log("TrapInput UnsolicitatedTrap captured >> callback : " + trap, 3);

                    if(!trap.isEmpty()) {
                        // The folder comes from the server.dir system property plus reports/traps.
                        String trapsDir = System.getProperty("server.dir") + File.separator + "reports" + File.separator + "traps";
                        String filePath = trapsDir + File.separator+ trapFilename;
                        // The OID text comes from the received PDU and is part of the file name,
                        // so a name that resolves outside the traps folder is logged and rejected.
                        if (!isInsideFolder(trapsDir, filePath)) {
                            NmsLogMgr.trapLog.log("TrapInput UnsolicitatedTrap rejected as file name is invalid : " + trapFilename, 3);
                            return false;
                        }
                        NmsLogMgr.trapLog.log("TrapInput UnsolicitatedTrap written to >> callback : " + filePath, 3);
                        FileAccessUtil.writeFileInServer(filePath, trap.toString().getBytes());
                        // The time is recorded only after the write returns. If the write throws,
                        // the catch skips this line and the same trap can be captured on its next
                        // arrival.
                        unsolicitatedTrapMap.put(trapName, collectionTime);
                    }else{
                        NmsLogMgr.trapLog.log("TrapInput UnsolicitatedTrap rejected as trapObj is empty : " + trap, 3);
                    }
                }
            }else{
                NmsLogMgr.trapLog.log("TrapInput UnsolicitatedTrap rejected as its already registered in trapMap : " + unsolicitatedTrapMap, 3);
            }
            
            return true;

        }catch (Exception ex) {
            ex.printStackTrace();
        }
      return false;
    }
    /**
     * Both paths are canonicalized, which resolves "." and ".." and, for existing files, symbolic
     * links. The target must start with the base plus a separator, so neither the folder itself
     * nor a sibling passes. Example: base /s/reports/traps and target /s/reports/traps2/x fail,
     * because "/s/reports/traps/" is not a prefix.
     */
    private static boolean isInsideFolder(String folder, String path) throws IOException {
        String base = new File(folder).getCanonicalPath();
        String target = new File(path).getCanonicalPath();
        return target.startsWith(base + File.separator);
    }
    /**
     * Returns true if the key has not been seen, or if its last write was more than 3600 whole
     * seconds ago. Integer division truncates: 3600999 ms gives 3600 and is rejected, while
     * 3601000 ms gives 3601 and passes.
     */
    private boolean isValidTrapToCapture(String trapName, long collectionTime){
        if (!unsolicitatedTrapMap.containsKey(trapName)) {
            return true;
        } else {
            Long lastReceivedTime = unsolicitatedTrapMap.get(trapName);
            long diffSeconds = (collectionTime - lastReceivedTime) / 1000;
            if (diffSeconds > 3600) {  // if its older than 1hr
                return true;
            }
        }
        return false;
    }
    /**
     * Runs validity check, filters, command check, notifier, parsers, unmanaged and IPMI check,
     * rate limit, then addEvent. It returns false only for commands outside the accepted set;
     * drops and exceptions return true. run ignores the return value.
     */
    private boolean callback(SnmpPDU pdu) {	
        	
            NmsLogMgr.trapLog.log("TrapInput >> callback : SrcAddr = "+pdu.getRemoteHost()+" AgentAddr = "+pdu.getAgentAddress()+"  Enterprise = "+pdu.getEnterprise()+"  TrapOID  ="+pdu.getTrapOID(),3);
            if(!checkForTrapValidity(pdu)) {                  
                  NmsLogMgr.trapLog.log("TrapInput >> callback : HOSTNAME = "+pdu.getRemoteHost()+" AgentAddr = "+pdu.getAgentAddress()+" Not mointored dropping trap" ,4);
                      return true;
            }
            try {
                Object filterObj=null;
                boolean trapFilterMatched = false;
                // A filter result that is an Event ends processing here. A result that is an
                // SnmpPDU replaces pdu for later filters and for the parser stage.
                for(int j=0;j<filterList.size();j++)
                {
                    TrapFilterHolder filterHolder = (TrapFilterHolder)filterList.elementAt(j);
                    if(filterHolder != null && filterHolder.matchTrap(pdu))
                    {
                       trapFilterMatched = true;
                       filterObj = filterHolder.parseTrapPdu(pdu);
                       if(filterObj == null) {
                           // the matched filter returned no object, so the trap is dropped
                           return true; 
                       }
                       if(filterObj instanceof Event) {
                            Event tempEvent=(Event)filterObj;
                            // On this filter path an unmanaged source is dropped outright, without
                            // the IPMI lookup used on the parser path.
                            if(!checkForDroppingEvent(tempEvent)) {
                                return true;
                            }
                            // Filter-built events skip the trap-processor-enabled check and the
                            // hourly rate limit that parser-built events go through.
                            if(trapNotifier != null){
                                trapNotifier.notify(pdu);
                            }
                            if(transientPDU) {
                                tempEvent.setSnmpPDU(pdu);
                            }
                            addEvent(tempEvent);
                            return true;
                       }
                       else if(filterObj instanceof SnmpPDU) 
                       {
                            pdu = (SnmpPDU)filterObj; // for further processing
                       }   
                       
                        
                    }
                }
                if(filterObj == null && trapFilterMatched) // if trap filter obj returned null but trapfilter matched then trap will be dropped 
                {
                    return true;
                }
                    // Commands are compared in their signed byte form. -89 is logged but still
                    // processed, -92 and -90 pass silently, and anything else returns false before
                    // the notifier sees it. -90 is also the command that checkForAuthentication
                    // acknowledges.
                    if(pdu.getCommand() == -89 ){
                          NmsLogMgr.trapLog.fail("Empty if: trap PDU received.", null);
                    }
                    else if(pdu.getCommand() == -92 || pdu.getCommand() == -90) {

                            // processed 
                    } else{
                         NmsLogMgr.trapLog.fail("Non trap PDU received.", null);
                        return false;
                    }
                
                // The notifier sees every accepted trap, even when the trap processor is disabled
                // just below.
                if(trapNotifier != null){
                       trapNotifier.notify(pdu);
                }  
                //Event Creation
                if(!TrapUtil.getInstance().isTrapProcessorEnabled())
                {
                    return true;
                }            
                Event event = new Event();
                event.setTime(System.currentTimeMillis());
                boolean parsed = false;
                NmsLogMgr.trapLog.log("TrapInput >> callback : Before Parser Filter : HOSTNAME = "+pdu.getRemoteHost()+" AgentAddr = "+pdu.getAgentAddress()+"  Enterprise = "+pdu.getEnterprise()+"  TrapOID  ="+pdu.getTrapOID(),4);
                Enumeration enumerate = trapParsers.elements();
                // The first parser whose matchTrap succeeds decides the outcome; matchTrap also
                // receives the event. If that parser is disabled, the trap is counted as not
                // processed and later parsers are not tried.
                while(enumerate.hasMoreElements()){
                        TrapParser tp = (TrapParser)enumerate.nextElement();
                        if(tp.matchTrap(pdu,event)){
                           String trapName =  tp.getTrapParserName();
                          if(!tp.getEnable()) {
                                  NmsLogMgr.trapLog.log("TrapInput >> callback : Trap processor disabled, Trap dropped : TrapProcessor name  = "+trapName,3);
                                  TrapStore.totalNotProcessedTraps++;
                                     return true;
                           }
                           event= tp.parseTrap(event,pdu);
                           parsed = true;
                           Properties p = new Properties();
                                       
                           // EVENTTYPE is captured before the append changes the buffer. Example:
                           // a parser named "linkDown" gives EVENTTYPE "Trap" and ALARMCODE
                           // "Trap-linkDown". event.getText() must be non-null after parseTrap.
                           StringBuffer ac = new StringBuffer("Trap");
                           p.put("EVENTTYPE",ac.toString());
                           p.put("ALARMCODE",ac.append("-").append(trapName).toString());
                           p.put("trapName",trapName);
                           String text = NmsUtil.removeUnwantedChars(event.getText().trim());
                           p.put("text",text);  
                                       
                           event.setProperties(p);
                           NmsLogMgr.trapLog.log("TrapInput >> callback : After Parser Filter : HOSTNAME = "+pdu.getRemoteHost()+" AgentAddr = "+pdu.getAgentAddress()+"  Enterprise = "+pdu.getEnterprise()+"  TrapOID  ="+pdu.getTrapOID()+" TrapName = "+p.getProperty("ALARMCODE"),4);
                           break;
                        }
                }
               
                // Unmatched traps are offered to the unsolicited capture file, counted as not
                // processed, and still return true.
                if(!parsed)
                {
                    NmsLogMgr.trapLog.log("TrapInput >> callback : No Trap processor found writting to file for unsolicited collection, Trap dropped",3);
                    writeUnsolicitatedTrapsToFile(pdu);
                    TrapStore.totalNotProcessedTraps++;
                    return true;
                }
                
                if(!checkForDroppingEvent(event)) { // unmanaged source: keep the trap only if it matches a configured IPMI address
                    String source = event.getSource();
                    NmsLogMgr.trapLog.log("TrapInput >> callback : Dropping event Check passed for source "+source, 2);
                    // doesIPExist may rewrite the event's source and category from the matching
                    // IPMI entry, so the event can be added under a different source than the
                    // trap's.
                    if (!doesIPExist(source, event)) {
                          NmsLogMgr.trapLog.log("TrapInput >> callback : Trap Dropped", 2);
                          return true;                           
                    }
                    
                }
                // A true result means this event pushed its hourly count over the limit, so it is
                // counted as not processed and dropped.
                if(TrapUtil.getInstance().updateTrapCollectedPerHour(event)){
                    TrapStore.totalNotProcessedTraps++;
                    return true;
                }
                if(transientPDU) {
                    event.setSnmpPDU(pdu);
                }
                addEvent(event);
                NmsLogMgr.trapLog.log("TrapInput >> callback : Event Created Successfully : "+event.getProperties() ,4);
                return true;                
            }
            catch(Exception ex) {
                // Any failure is logged with PDU details through printException, and the trap is
                // treated as handled.
                printException(ex,pdu);
            }
            return true;
    }
	/**
	 * Delegates to the topology implementation when one is set; otherwise returns the numeric
	 * address with no lookup.
	 */
	static String doDNSmod(InetAddress ipaddress) {
	    if(EventMgr.getEventToTopoImpl() != null){
	        return EventMgr.getEventToTopoImpl().doDNSmod(ipaddress);
	    }
	    return ipaddress.getHostAddress();
    }
    /**
     * Same as the InetAddress form: without a topology implementation the string is returned
     * unchanged.
     */
    static String doDNSmod(String ipaddressStr) {
	    if(EventMgr.getEventToTopoImpl() != null){
	        return EventMgr.getEventToTopoImpl().doDNSmod(ipaddressStr);
	    }
	    return ipaddressStr;
    }
    Vector getTrapParsers() {
            return trapParsers;
    }
    Vector getTrapFilters(){
      return filterList;
    }
    /**
     * Matches on the holder's filter name with equals, so that name must be non-null. Only the
     * first entry with the same name is replaced and keeps its position; otherwise the holder is
     * appended last.
     */
    private void checkForFilterName(TrapFilterHolder holder){
                        String filterName = holder.getFilterName();
                        for(int i=0; i<filterList.size(); i++){
                                if(filterName.equals(((TrapFilterHolder)filterList.elementAt(i)).getFilterName())){
                                        filterList.setElementAt(holder, i);
                                        NmsLogMgr.trapLog.log("TrapFilterName already exists replacing Trap Filter "+holder.getFilterName(),2);
                                        return;
                                }
                        }
                filterList.addElement(holder);
    }
    /**
     * A null argument is ignored, so filterList is never set to null here. The vector is stored by
     * reference, so later changes made through it are seen by callback.
     */
    public void setTrapFilters(Vector filters){
        if(filters!=null){
            filterList = filters;
        }
    }
    
    /**
     * Waits up to one second on this thread object's monitor; addEvent uses it as a poll interval.
     * Interrupts are ignored.
     */
    private synchronized void doWait() {
            try {
                this.wait(1000l);
            } 
            catch (InterruptedException e) {
            }
    }
    /**
     * Stored by reference with no null check, unlike setTrapFilters.
     */
    public void setTrapParsers(Vector parsers){
            trapParsers = parsers;
    }
    void setParser(TrapParser tp) {
        updateParsers(tp);
    }

    /*
    * Will compare with name and if match found will replace the parser
    */
    private void updateParsers(TrapParser parser){
        String parserName = parser.getTrapParserName();

         // A missing, empty or blank name is rejected here.
         if((parserName == null) || (parserName.trim().equals(""))){
            NmsLogMgr.trapLog.fail("Warning : TrapParser added without 'name' field.  Please specify valid Parser name.", null);
            return;
         }
        
        // A replaced parser keeps its index, so its priority in callback stays the same; a new
        // name is appended and is tried last.
        if(trapParsers.size()!=0){
            for(int i=0; i<trapParsers.size(); i++){
                TrapParser tp = (TrapParser) trapParsers.elementAt(i);
                if( (tp!=null) && (parserName.equals(tp.getTrapParserName())) ){                        
                    trapParsers.setElementAt(parser, i);
                  
                    return;
                }
            }
        }
        trapParsers.addElement(parser);
              
    }
    /**
     * v1 PDUs (version 0) get GT, ST and enterprise properties; any other version gets trapOid
     * taken from varbind 1.
     */
    Event addUserProperty(Event event,SnmpPDU pdu) {
        if(pdu.getVersion() == 0) {
            event.setUserProperty("GT",String.valueOf(pdu.getTrapType()));
            event.setUserProperty("ST",String.valueOf(pdu.getSpecificType()));
            event.setUserProperty("enterprise",TrapParser.getOIDString(pdu.getEnterprise()));
        }
        else {
            event.setUserProperty("trapOid",TrapParser.getOIDString(pdu.getVariable(1)));
        }
        return event;
    }

    /**
     * Returns true when the event should be kept. A null event returns false. With
     * dropTrapWhileUnmanaged set, an event whose source the topology reports as unmanaged returns
     * false; with no topology implementation it returns true.
     */
    private boolean checkForDroppingEvent(Event event) {
          if(event==null) {
               return false;
          }
          if(dropTrapWhileUnmanaged) {
              String fobj  = event.getSource();
              if(EventMgr.getEventToTopoImpl() != null && EventMgr.getEventToTopoImpl().isNodeUnmanaged(fobj)) {
                   return false;
              }
              else {
                   return true;
             }
          }
          else {
              return true;
          }
    }

    /**
     * Polls once a second while the event manager's input queue is over its limit, unless shutdown
     * has begun. Events whose source is in a suppression state are discarded without being added.
     */
    private void addEvent(Event event) {
            while(!EventMgr.emgr.shutDownFlag && EventMgr.emgr.is_inQ_SizeBeyondLimit()) {
                doWait();
            }
                	String eventSource = event.getSource();
		        if (!SuppressAlarmDBUtil.isDeviceInSuppressionState(eventSource,"Devices")) {
            	            EventMgr.emgr.addEvent(event);
		            try {
                                if(NmsUtil.getParameter("MOC_CUSTOMIZATION") != null && "true".equalsIgnoreCase(NmsUtil.getParameter("MOC_CUSTOMIZATION")) && NmsUtil.getParameter("MOC_CUSTOM_CLASSNAME") != null) {
                                    OpManagerLogger.OpManagerOutLogger.log("MOC_CUSTOMIZATION....Before TrapInput Invocation : ",4);
                                    // When customization is enabled, the named class is loaded and
                                    // a new instance is created for each event. Any failure is
                                    // logged and does not undo the event already added.
                                    Class<?> oc=Class.forName(NmsUtil.getParameter("MOC_CUSTOM_CLASSNAME").toString());
                                    MOCCustomizationInterface moc = (MOCCustomizationInterface)oc.newInstance();
                                    moc.addEvent(event);
                                    OpManagerLogger.OpManagerOutLogger.log("MOC_CUSTOMIZATION....After TrapInput Invocation : ",4);
                                    }

		            }
		            catch(Exception e) {
		            	NmsLogMgr.trapLog.fail("exception in MOC_CUSTOMIZATION",e);
		            }
		        }
    }
    private String getAgentAddress(InetAddress agentAddress) {
    // A null address passes through as null.
    if(agentAddress!=null) return agentAddress.getHostAddress();
    else return null;
    }
    void setDropTrapWhileUnmanaged(boolean bool){
        dropTrapWhileUnmanaged = bool;
    }
    /**
     * Decodes the bytes with the shared security provider and turns DNS lookup off, so the remote
     * host stays the numeric sender address. Any exception, or a failed authentication in
     * checkForAuthentication, yields null, which run skips.
     */
    private SnmpPDU getSnmpPDU(ProtocolDataUnit ppdu) {
        SnmpPDU  pdu = null;
        try {
            SnmpMessage msg = new Snmp3Message(ppdu.getData(), sp,ppdu.getHostAddress());
            pdu = msg.getPDU();
            decoder.decode(pdu);
            pdu.setDNSLookup( false);
            pdu.setRemoteHost(ppdu.getHostAddress());
            pdu.setRemotePort(ppdu.getRemotePort());  

            pdu = checkForAuthentication(pdu,msg);
                                
        }
        catch(Exception e) {
            NmsLogMgr.trapLog.fail("Exception caught in TrapInput while converting the received trap into SnmpPDU object. " , e);
            return null;
        }
        return pdu;
    }
    /**
     * When v3Auth is set, version 3 messages are authenticated through their USM entry, and a
     * negative status drops the trap by returning null. When needInformAck is set, version 1 or 3
     * PDUs with command -90 are queued for acknowledgement.
     */
    private SnmpPDU checkForAuthentication (SnmpPDU pdu, SnmpMessage msg) {
      if(v3Auth && pdu.getVersion() == 3) { 
          USMUserEntry userEntry =  (USMUserEntry)((Snmp3Message) msg).getSecurity();
          int status = userEntry.authenticateReceivedMessage((Snmp3Message)msg,null);
          if(status < 0) {
             NmsLogMgr.trapLog.log("Authentication failed for the received trap", 2);
             return null;
          }
      }
      if(needInformAck && (pdu.getVersion() == 3 || pdu.getVersion() == 1) && pdu.getCommand() == -90) {
            informMsg.addElement(pdu.copy());                                      
            // The socket and the acknowledgement task are created once, on the first queued
            // inform, and reused afterwards.
            if(ifFirstRequest) {
                try {
                    informSocket = new DatagramSocket();
                }
                catch (SocketException e) {
                    NmsLogMgr.trapLog.fail(NmsUtil.GetString("Socket Exception in sendAcknowledgement"), e);
                }
                ackRunnable = new Runnable() {
                                public void run() {
                                    sendAcknowledgement();
                                }
                            };            
                ifFirstRequest = false;                
            }                
           // Scheduled for the current time, so the scheduler runs the task as soon as it can.
           NmsUtil.scheduler.scheduleTask(ackRunnable,System.currentTimeMillis()+0l);
        }
     return pdu;
  }      

    /**
     * Logs details according to version, where 0 is v1 and 1 or 3 is v2c/v3. Its own exceptions
     * and Errors are caught, so it never throws out of callback's catch block.
     */
    private void printException(Exception ex ,SnmpPDU pdu){
                 try{
                        int version = pdu.getVersion();           
                        if(version == 0) {                                                
                            String enterpriseString = null;
                            if(pdu.getEnterprise() != null) enterpriseString = (pdu.getEnterprise()).toString();
                            NmsLogMgr.trapLog.fail("Trap Processing failed for v1 trap.  Enterprise : "+enterpriseString, null);
                            NmsLogMgr.trapLog.fail("GT: "+pdu.getTrapType()+" ST: "+pdu.getSpecificType(), null);
                            NmsLogMgr.trapLog.fail("Agent: "+pdu.getAgentAddr(), null);
                            NmsLogMgr.trapLog.fail("Varbinds: "+pdu.printVarBinds(), null);
                        }
                        else if(version == 1 || version == 3){
                        NmsLogMgr.trapLog.fail("Trap Processing for v2 / v2c trap failed : "+pdu.getVariable(1), null);
                        NmsLogMgr.trapLog.fail("Agent: "+pdu.getRemoteHost(), null);
                        NmsLogMgr.trapLog.fail("Varbinds: "+pdu.printVarBinds(), null);
                    }
                    else {
                        NmsLogMgr.trapLog.fail("Trap Processing failed for trap version other than v1, v2, v2c, V3 trap : ", null);
                        NmsLogMgr.trapLog.fail("Version: "+version, null);
                        NmsLogMgr.trapLog.fail("Agent: "+pdu.getRemoteHost(), null);
                        NmsLogMgr.trapLog.fail("Varbinds: "+pdu.printVarBinds(), null);
                    }
                    NmsLogMgr.trapLog.fail("",ex);
            }
                catch(Exception ex2){
                            NmsLogMgr.trapLog.fail(" PDU Processing failed. PDU Version : "+pdu.getVersion()+" : " , ex2);
                            
               }
               catch(Error ex3){
               NmsLogMgr.trapLog.fail("",ex3);
              }
   }
    
    /**
     * Sends each queued PDU back to its remote host and port. An IOException on one entry is
     * logged and the loop moves on to the next.
     */
    private void sendAcknowledgement() {
            if(informMsg.size() > 0) {
                // Each pass removes index 0 until the queue is empty, so one run sends all of the
                // queued informs.
                while(informMsg.size() > 0){
                  try {
                   SnmpPDU pdu = (SnmpPDU) informMsg.remove(0);
                   InetAddress address = InetAddress.getByName(pdu.getRemoteHost());
                   int port = pdu.getRemotePort();
                   // The command is set before getEncodedLength, so that getData returns bytes
                   // encoding the changed command.
                   pdu.setCommand((byte)0xA2);
                   pdu.getEncodedLength(null);
                   byte[] array = pdu.getData(); 
                   if(address != null) 
                   informSocket.send(new DatagramPacket(array,array.length,address,port));
                  }
                  catch (IOException e) {
                      NmsLogMgr.trapLog.fail("Error in sending Acknowledgement to Agent. IOException is occured",e);
                  }
                }
            } 
    }
    /**
     * Each call creates a new target and overwrites the static field, so cleanSnmpTarget releases
     * only the most recently created one.
     */
    static SnmpTarget getSnmpTarget () {
        target = new SnmpTarget();
        return target;
    }
    void cleanSnmpTarget() {
        if(target != null) {
            target.releaseResources();
            target = null;
        }
    }

    public static String getTrapSourceMO(String source) throws Exception {
        TopoAPI topoApi = ((TopoAPI)NmsUtil.getAPI("TopoAPI"));
        String trapSourceMO = topoApi.getNodeNameByIP(source);
        if(trapSourceMO == null) {
            IpAddress intf = topoApi.getInterface(source);
            if(intf != null)
                trapSourceMO = topoApi.getInterface(source).getParentNode();
        }
        return trapSourceMO == null ? source : trapSourceMO;
    }

    /**
     * Static, so this flag and v3Auth are shared by all instances; checkForAuthentication reads
     * both for every PDU.
     */
    static boolean needInformAck = false;
    static boolean v3Auth = false;
    private DatagramSocket   informSocket = null;
    private Runnable         ackRunnable;
    private boolean ifFirstRequest = true;
    /**
     * Filled on the consumer thread in checkForAuthentication and emptied by the scheduled
     * sendAcknowledgement task.
     */
    private Vector informMsg = new Vector();
    private Notifier trapNotifier;
    /**
     * Reads the CONFIGIPMI rows whose IPADDRESS equals the given address and returns false if
     * there are none. For each row it sets the event's source to the row's MO name and its
     * category to that MO's category, so with several rows the last row's values remain.
     */
    public boolean doesIPExist(String ipAddress,Event event) throws DataAccessException {
        DataObject dataObject = DataAccess.get("CONFIGIPMI", new Criteria(new Column("CONFIGIPMI", "IPADDRESS"), ipAddress, 0));
        boolean empty = dataObject.isEmpty();
        if (empty) {
            return false;
        }
        Iterator iterator = dataObject.getRows("CONFIGIPMI");
        while (iterator.hasNext()) {
            Row rowValue = (Row) iterator.next();
            long moID = (Long) rowValue.get("MOID");
            String moName = MODBUtil.getInstance().getMONameForId(moID);
            event.setSource(moName);
            String cateName = MODBUtil.getInstance().getCategoryByMoName(moName);
            event.setCategory(cateName);
        }
        return true;
    }    
}
