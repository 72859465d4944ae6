/*
 * Finds hosts on a network by running nmap, stores each new host through PersistenceUtil, then
 * runs OS detection for each new host in parallel and reports progress through the listeners.
 * start() hands a DiscoverTask (explicit address list) or a DiscoverRangeTask (from/to range) to a
 * shared two-thread pool. That task parses nmap output into alive addresses, persists them, and
 * queues one DeepDiscoverTask per new host on a shared five-thread pool. hostCount,
 * completedJobCount and allJobsStarted, guarded by objForSync, let checkAndNotify send
 * discoveryCompleted once every queued deep task has finished. The public fields are read while
 * the tasks run, so they must be set before start().
 */
package com.adventnet.nms.discovery;

import com.adventnet.persistence.DataObject;
import com.adventnet.snmp.snmp2.SnmpAPI;
import com.adventnet.snmp.snmp2.SnmpOID;
import com.adventnet.snmp.snmp2.SnmpPDU;
import com.adventnet.snmp.snmp2.SnmpSession;
import com.adventnet.snmp.snmp2.SnmpVar;
import com.adventnet.snmp.snmp2.SnmpVarBind;
import com.adventnet.snmp.snmp2.UDPProtocolOptions;

import java.io.BufferedReader;
import java.io.File;
import java.io.StringReader;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

//
// Every time you call start() inside discovery engine we'll create new main task
// and new set of child tasks and wait for completion of all. When all the jobs are completed
// we notify on the listener. So you need to create a new instance of DiscoveryEngine everytime

public class DiscoveryEngine {

  /**
   * Static, so this pool is shared by every engine: at most two main tasks run at once across all
   * instances, and further start() calls wait in its queue.
   */
  private static ExecutorService mainScheduler = Executors.newFixedThreadPool(2);
  /**
   * Also shared by all engines: at most five OS detection jobs run at once. In this class only
   * main shuts either pool down.
   */
  private static ExecutorService deepDiscScheduler = Executors.newFixedThreadPool(5);
  static Logger log = Logger.getLogger( DiscoveryEngine.class.getName() );

  /**
   * Connect timeout handed to pingHost for each port that windowsPing tries.
   */
  public int TCP_CONNECT_TIMEOUT = 3000; // ms
  /**
   * Used only as the -w value of the ping command in windowsPing; the nmap commands ignore it.
   */
  public int ICMP_TIMEOUT = 100; // ms

  /**
   * Elements must be Integers: getTCPPortsCommaSeparated and windowsPing cast each one, so any
   * other type throws ClassCastException. With an empty list, the -PA flag gets no port text.
   */
  public List tcpPortsList = new ArrayList();

  /**
   * Gates only OS detection; host finding always runs nmap.
   */
  public boolean useNMap = true;
  /**
   * The SNMP lookup runs only when nmap detection gave null, "Unknown" or "NetworkElement".
   */
  public boolean useSnmp = true;

  public String defaultCommunity = "public";
  public int snmpPort = 161;
  /**
   * Session timeout passed to snmpGet during SNMP OS detection.
   */
  public int UDP_TIMEOUT = 1000; // ms

  /**
   * Also picks the nmap -sL listing in getBaseNmapCmd and the -P0 template in detectOSUsingNMap.
   */
  public boolean alwaysPing = true; // Do we need to check anything if host is alive
                                    // if we dont care about status of the host then set this
                                    // to false and then we will just use nmap -sL to find out ips
  public boolean useTCPPing = false;
  /**
   * Read only by windowsPing; the nmap host checks ignore it.
   */
  public boolean useICMPPing = true;
  /**
   * Number of deep discovery jobs queued. Along with completedJobCount and allJobsStarted, it is
   * read and written only while holding objForSync.
   */
  int hostCount;

  /**
   * Incremented by every deep task that gets past its stop check, whether detection succeeded or
   * threw.
   */
  int completedJobCount;
  /**
   * Set once the main task has queued every host. Until then, equal counts (for example 2 finished
   * of 2 queued while a third host is still being persisted) must not count as completion.
   */
  boolean allJobsStarted;
  

  /**
   * Polled between hosts by the main task and once at the start of each deep task; a deep task
   * already past that check runs to the end.
   */
  boolean stopRequested = false;

  Long discoveryId = null;
  /**
   * Lock for the three counters. Each engine creates its own Integer instance, so each engine has
   * its own lock.
   */
  Integer objForSync = new Integer(10);
  /**
   * start() uses this list when it is set and falls back to from/to only when it is null.
   */
  List ipAddresses = null;
  String from = null;
  String to = null;
  DiscoveryCompletionListener listener = null;
  DiscoveryStatusListener statListener = null;
  HostAdditionListener hostAdditionListener = null;

  /**
   * List form; hostAdditionListener stays null and is passed to addNetworkElement as null.
   */
  public DiscoveryEngine(Long discoveryId, List ipAddresses, DiscoveryCompletionListener listener,
      DiscoveryStatusListener statListener)
  {
    this.discoveryId = discoveryId;
    this.ipAddresses = ipAddresses;
    this.listener = listener;
    this.statListener = statListener;
  }

  /**
   * Range form; from and to must be dotted four-part IPv4 strings for getNmapCmd(from, to) to
   * split.
   */
  public DiscoveryEngine(Long discoveryId, String from, String to, DiscoveryCompletionListener listener,
      DiscoveryStatusListener statListener)
  {
    this.discoveryId = discoveryId;
    this.from = from;
    this.to = to;
    this.listener = listener;
    this.statListener = statListener;
  }

  public DiscoveryEngine(Long discoveryId, List ipAddresses, DiscoveryCompletionListener listener,
      DiscoveryStatusListener statListener, HostAdditionListener hostAdditionListener)
  {
    this.discoveryId = discoveryId;
    this.ipAddresses = ipAddresses;
    this.listener = listener;
    this.statListener = statListener;
    this.hostAdditionListener = hostAdditionListener;
  }

  public DiscoveryEngine(Long discoveryId, String from, String to, DiscoveryCompletionListener listener,
      DiscoveryStatusListener statListener, HostAdditionListener hostAdditionListener)
  {
    this.discoveryId = discoveryId;
    this.from = from;
    this.to = to;
    this.listener = listener;
    this.statListener = statListener;
    this.hostAdditionListener = hostAdditionListener;
  }

  /**
   * If neither the list nor both range ends are set, nothing is scheduled and no listener is ever
   * called. A second call on the same engine runs another task on the same counters.
   */
  public void start(){
    if(ipAddresses != null){
      Runnable mainTh = new DiscoverTask(ipAddresses);
      mainScheduler.execute(mainTh);
    }else if(from != null && to != null){
      Runnable mainTh = new DiscoverRangeTask(from, to);
      mainScheduler.execute(mainTh);
    }
  }

  /**
   * Only sets a flag. A running nmap process is not interrupted, and because a stopped main task
   * never sets allJobsStarted, no discoveryCompleted follows.
   */
  public void stop(){
    stopRequested = true;
  }

  /**
   * Fires when allJobsStarted is set and the counts match. With no new hosts, hostCount stays 0,
   * so the main task's own call reports completion.
   */
  private void checkAndNotify(){
    synchronized(objForSync){
      if(allJobsStarted && hostCount == completedJobCount){
        log.log(Level.INFO, "Discovery Completed for {0} ", discoveryId);
        if(listener != null){
          listener.discoveryCompleted(discoveryId);
        }
      }
    }
  }

  private void notifyDownHosts(List ipAddresses, List aliveHosts){
    // Copies into a separate list so the caller's list, of whatever List type, stays unchanged.
    ArrayList downHosts = new ArrayList(ipAddresses);
    downHosts.removeAll(aliveHosts);
    for(Iterator it=downHosts.iterator();it.hasNext();){
      String ipAddr = (String)it.next();
      log.log(Level.INFO, "Host Down {0}", ipAddr);
      sendStatusMessage("Host Down: "+ ipAddr);
      if(listener != null){
        listener.hostDown(discoveryId, ipAddr);
      }
    }
  }

  /**
   * Does nothing when no status listener was given.
   */
  private void sendStatusMessage(String msg){
    if(statListener != null){
      statListener.statusMessage(discoveryId, msg);
    }
  }


  /**
   * Runs discovery for an explicit address list on mainScheduler.
   */
  class DiscoverTask implements Runnable{

    List ipAddresses;

    DiscoverTask(List ips){
      ipAddresses = ips;
    }

    public void run(){
      try{
        List aliveHosts = null;
        // With alwaysPing, nmap -sP keeps only live hosts and every other address gets hostDown.
        // Otherwise -sL lists all addresses and none is reported down.
        if(alwaysPing){
          aliveHosts = getAliveHosts(ipAddresses);
          notifyDownHosts(ipAddresses, aliveHosts);
        }
        else{
          aliveHosts = iterateHosts(ipAddresses);
        }

        for(Iterator it = aliveHosts.iterator(); it.hasNext();){
          if(stopRequested){
            log.log(Level.INFO, "Stop Requested. Returning");
            return;
          }
          String ipAddr = (String)it.next();
          sendStatusMessage("Host alive: "+ipAddr);
          DataObject dobj = null;
          WrapperBoolean boolObj = new WrapperBoolean(true);
          // The flag starts true and is read back after the call to decide whether this host is
          // new.
          dobj = PersistenceUtil.addNetworkElement(ipAddr, boolObj, hostAdditionListener, discoveryId);
          if(!boolObj.value)
          {
            continue; // we already have this host
          }
          if(listener != null){
            listener.hostAdded(discoveryId, dobj);
          }
          log.log(Level.INFO, "Going to schedule deep discovery for {0}", ipAddr);
          // Queued before hostCount is raised. The deep task cannot end discovery early, because
          // allJobsStarted is still false.
          deepDiscScheduler.execute(new DeepDiscoverTask(ipAddr, dobj));
          synchronized(objForSync){
            hostCount ++;
          }
        }
        // Set under the lock, so a deep task's checkAndNotify sees it together with the final
        // hostCount.
        synchronized(objForSync){
          allJobsStarted = true;
        }
        checkAndNotify();
      }
      catch(Exception ex){
        log.log(Level.SEVERE, ex.getMessage(), ex);
      }
    }
  }


  /**
   * Same flow as DiscoverTask over a from/to range. It sends no hostDown, since it has no input
   * list to subtract the alive hosts from.
   */
  class DiscoverRangeTask implements Runnable{
    String from;
    String to;

    DiscoverRangeTask(String from, String to){
      this.from = from;
      this.to = to;
    }

    public void run(){
      try{
        List aliveHosts = null;
        if(alwaysPing)
          aliveHosts = getAliveHosts(from, to);
        else
          aliveHosts = iterateHosts(from, to);

        for(Iterator it = aliveHosts.iterator(); it.hasNext();){
          if(stopRequested){
            log.log(Level.INFO, "Stop Requested. Returning");
            return;
          }
          String ipAddr = (String)it.next();
          sendStatusMessage("Host Alive: "+ipAddr);
          DataObject dobj = null;
          WrapperBoolean boolObj = new WrapperBoolean(true);
          dobj = PersistenceUtil.addNetworkElement(ipAddr, boolObj, hostAdditionListener, discoveryId);
          if(!boolObj.value)
          {
            continue; // we already have this host
          }
          if(listener != null){
            listener.hostAdded(discoveryId, dobj);
          }
          log.log(Level.INFO, "Going to schedule deep discovery for {0}", ipAddr);
          deepDiscScheduler.execute(new DeepDiscoverTask(ipAddr, dobj));
          synchronized(objForSync){
            hostCount ++;
          }
        }
        synchronized(objForSync){
          allJobsStarted = true;
        }
        checkAndNotify();
      }
      catch(Exception ex){
        log.log(Level.SEVERE, ex.getMessage(), ex);
      }
    }
  }


  /**
   * OS detection for one newly added host, run on deepDiscScheduler; it always ends by counting
   * itself and calling checkAndNotify unless stopped first.
   */
  class DeepDiscoverTask implements Runnable{

    String ipAddr;
    DataObject networkElementDO;

    DeepDiscoverTask(String ipAddr, DataObject dobj){
      this.ipAddr = ipAddr;
      this.networkElementDO = dobj;
    }

    public void run(){
      // Returns without raising completedJobCount, so after a stop the counts stay unequal.
      if(stopRequested){
        log.log(Level.INFO, "Stop Requested. Returning");
        return;
      }
      try{
        log.log(Level.INFO, "Deep Discovery Started for {0}", ipAddr);
        // detectOS returns "Unknown" rather than null when nothing is found.
        String os = detectOS(ipAddr);
        networkElementDO.set("NCMDevices","DISPLAYTYPE",os);
        // The object returned by update replaces the field, so discoverHostCompleted receives the
        // stored version.
        networkElementDO = PersistenceUtil.persistence.update(networkElementDO);
        log.log(Level.FINER, "updated DO {0}", networkElementDO);
      }
      catch(Exception ex){
        log.log(Level.SEVERE, ex.getMessage(), ex);
      }
      // Counted outside the try, so a failed detection still counts toward completion.
      synchronized(objForSync){
        completedJobCount ++;
      }
      log.log(Level.INFO, "Discovery Completion notification for {0}", ipAddr);
      if(listener != null){
        listener.discoverHostCompleted(discoveryId, networkElementDO);
      }
      checkAndNotify();
    }
  }


  /**
   * Uses getBaseNmapCmd, so the probe type follows alwaysPing and useTCPPing. True only if the
   * output contains one of the two phrases. Any exception, including an address rejected by
   * checkHostArg, gives false.
   */
  public boolean isHostAlive(String ipAddress){
    try{
      String nmapCmd = getNmapCmd(ipAddress);
      String result = ProcUtil.execProcess(nmapCmd);
      if(Pattern.matches("(?s).*(appears to be up|Host is up).*", result)){
        log.log(Level.INFO, "Host Alive: {0}", ipAddress);
        return true;
      }
    }
    catch(Exception ex){
      log.log(Level.SEVERE, ex.getMessage(), ex);
    }
    return false;
  }

  /**
   * Runs the -sL template when alwaysPing is false. On any failure it returns an empty list.
   */
  public List iterateHosts(List addresses){
    List hostList = new ArrayList();
    try{
      String nmapCmd = getNmapCmd(addresses);
      String result = ProcUtil.execProcess(nmapCmd);
      hostList = iterateHosts(result);
    }
    catch(Exception ex){
      log.log(Level.SEVERE, ex.getMessage(), ex);
    }
    return hostList;
  }

  public List iterateHosts(String from, String to){
    List hostList = new ArrayList();
    try{
      String nmapCmd = getNmapCmd(from, to);
      String result = ProcUtil.execProcess(nmapCmd);
      hostList = iterateHosts(result);
    }
    catch(Exception ex){
      log.log(Level.SEVERE, ex.getMessage(), ex);
    }
    return hostList;
  }

  public List iterateHosts(String nmapResult){
    List hostList = new ArrayList();
    try{
      String line = null;
      BufferedReader br = new BufferedReader(new StringReader(nmapResult));

      String ipAddress;
      Matcher m; Pattern p;
      for(line = br.readLine();line != null; line = br.readLine())
      {
        // line contains ip address
        p = Pattern.compile("Host ([0-9]+\\.[0-9]+\\.[0-9]+\\.[0-9]+).*not scanned.*");
        m = p.matcher(line);
        if(m.find()){
          ipAddress = m.group(1);
          hostList.add(ipAddress);
        }
        else{
          p = Pattern.compile("Host.*\\(([0-9]+\\.[0-9]+\\.[0-9]+\\.[0-9]+).*not scanned.*");
          m = p.matcher(line);
          if(m.find()){
            ipAddress = m.group(1);
            hostList.add(ipAddress);
          }
        }
      }
    }
    catch(Exception ex){
      log.log(Level.SEVERE, ex.getMessage(), ex);
    }
    return hostList;
  }

  /**
   * Runs the ping template for the list and parses the output with getAliveHosts(String); any
   * failure yields an empty list.
   */
  public List getAliveHosts(List addresses){
    List hostList = new ArrayList();
    try{
      String nmapCmd = getNmapCmd(addresses);
      String result = ProcUtil.execProcess(nmapCmd);
      hostList = getAliveHosts(result);
    }
    catch(Exception ex){
      log.log(Level.SEVERE, ex.getMessage(), ex);
    }
    return hostList;
  }

  /**
   * Range form of the above. A malformed from/to throws inside getNmapCmd and gives an empty list.
   */
  public List getAliveHosts(String from, String to){
    List hostList = new ArrayList();
    try{
      String nmapCmd = getNmapCmd(from, to);
      String result = ProcUtil.execProcess(nmapCmd);
      hostList = getAliveHosts(result);
    }
    catch(Exception ex){
      log.log(Level.SEVERE, ex.getMessage(), ex);
    }
    return hostList;
  }


  /**
   * Same two-pattern parse as the list variant, but a host counts only on lines that say "appears
   * to be up", or (newer nmap) on a "Host is up" line after its "Nmap scan report for" line. Any
   * read error gives back the hosts found so far.
   */
  public List getAliveHosts(String nmapResult){
    List hostList = new ArrayList();
    try{
      String line = null;
      BufferedReader br = new BufferedReader(new StringReader(nmapResult));

      String ipAddress;
      String reported = null;
      Matcher m; Pattern p;
      for(line = br.readLine();line != null; line = br.readLine())
      {
        m = Pattern.compile("Nmap scan report for .*?\\(?([0-9]+\\.[0-9]+\\.[0-9]+\\.[0-9]+)\\)?$").matcher(line);
        if(m.find()){
          reported = m.group(1);
        }
        else if(reported != null && line.startsWith("Host is up")){
          hostList.add(reported);
          // Cleared, so a second "Host is up" line cannot add the same host twice.
          reported = null;
        }
        // line contains ip address
        p = Pattern.compile("Host ([0-9]+\\.[0-9]+\\.[0-9]+\\.[0-9]+).*appears to be up.*");
        m = p.matcher(line);
        if(m.find()){
          ipAddress = m.group(1);
          hostList.add(ipAddress);
        }
        else{
          p = Pattern.compile("Host.*\\(([0-9]+\\.[0-9]+\\.[0-9]+\\.[0-9]+).*appears to be up.*");
          m = p.matcher(line);
          if(m.find()){
            ipAddress = m.group(1);
            hostList.add(ipAddress);
          }
        }
      }
    }
    catch(Exception ex){
      log.log(Level.SEVERE, ex.getMessage(), ex);
    }
    return hostList;
  }

  /**
   * With NMAPDIR=/opt/nmap the result is "/opt/nmap/nmap ". The trailing space lets the templates
   * put flags right after $nmap.
   */
  private static String getNmapCmd(){
    String nmapDir = System.getenv("NMAPDIR");
    if(nmapDir == null){
      return "nmap ";
    }
    return nmapDir + File.separator + "nmap ";
  }


  /**
   * Picks the template: list-only -sL when alwaysPing is false, ICMP echo plus TCP ACK probes on
   * tcpPortsList when useTCPPing is true, and plain -sP otherwise. $hostList is left for the
   * caller to fill.
   */
  private String getBaseNmapCmd(){
    String nmapCmd = "";
    // Do we need to check anything if host is alive
    // if we dont care about status of the host then set this
    // to false and then we will just use nmap -sL to find out ips
    if(!alwaysPing){
      nmapCmd = NMAP_ITERATEHOST;
      nmapCmd = nmapCmd.replace("$nmap", getNmapCmd());
    }
    else if(useTCPPing){
      // nmap -sP -PE -PA$port $hostList
      nmapCmd = NMAP_TCP_PING;
      nmapCmd = nmapCmd.replace("$nmap", getNmapCmd());
      nmapCmd = nmapCmd.replace("$portList", getTCPPortsCommaSeparated());
    }
    else{
      nmapCmd = NMAP_PING;
      nmapCmd = nmapCmd.replace("$nmap", getNmapCmd());
    }
    return nmapCmd;

  }

  /**
   * [25, 80] gives "25,80 " and [25] gives "25 ". An empty list gives "".
   */
  private String getTCPPortsCommaSeparated(){

    String str = "";
    int size = tcpPortsList.size();
    for(int i=0; i<size; i++){
      Integer port = (Integer)tcpPortsList.get(i);
      if(i==size-1){
        str += port + " ";
      }
      else{
        str += port + ",";
      }
    }
    return str;
  }

  /**
   * The first character must be a letter or digit, so an argument cannot start with '-' and be
   * read as an nmap option. Spaces, quotes and characters such as ; or | fail the match.
   */
  private static final Pattern HOST_ARG_PATTERN = Pattern.compile("[A-Za-z0-9][A-Za-z0-9._:/,*%\\-]*");

  /**
   * The IllegalArgumentException reaches each caller's generic catch, which logs it and returns an
   * empty list, false or "Unknown".
   */
  private static String checkHostArg(String host){
    if(host == null || !HOST_ARG_PATTERN.matcher(host).matches()){
      throw new IllegalArgumentException("Invalid host address: " + host);
    }
    return host;
  }

  private String getNmapCmd(String ipAddress){
    String nmapCmd = "";
    nmapCmd = getBaseNmapCmd();
    return nmapCmd.replace("$hostList", checkHostArg(ipAddress));
  }

  /**
   * The A and B parts of `to` are skipped. An address with fewer than four parts throws
   * NoSuchElementException.
   */
  private String getNmapCmd(String from, String to){
    String nmapCmd = "";
    nmapCmd = getBaseNmapCmd();
          /* to = 192.168.12.20; From = 192.168.12.02
     * from : A.B.C.D to : A.B.C1.D1; where C is equal to C1
     * addr = from-D1
     *
     * to : A.B.C1.D1; from : A.B.C.D where C is not equal to C1
     * addr = from_A.from_B.from_C-to_C.from_D-D1
     */
    checkHostArg(from);
    checkHostArg(to);
    StringTokenizer tok = new StringTokenizer(to,".");
    StringTokenizer fromtok = new StringTokenizer(from , ".");
    String fromA,fromB,fromC,fromD;
    fromA = fromtok.nextToken();
    fromB = fromtok.nextToken();
    fromC = fromtok.nextToken();
    fromD = fromtok.nextToken();
    tok.nextToken();
    tok.nextToken();
    String toC = tok.nextToken();
    String lastAddr = tok.nextToken() ;
    String addr = null;
    if(fromC.equals(toC)){
      addr = from + "-" + lastAddr;
    }else{
      addr = fromA+"."+fromB+"."+fromC+"-"+toC+"."+fromD+"-"+lastAddr;
    }
    // The built range also goes to standard output, not only to the log.
    System.out.println("address >>>"+addr);
    return nmapCmd.replace("$hostList", addr);
  }

  /**
   * Every element passes through checkHostArg, so one bad entry rejects the whole command. An
   * empty list leaves the command with no hosts.
   */
  private String getNmapCmd(List addresses){
    String str="";
    for(Iterator itr = addresses.iterator() ; itr.hasNext() ; ){

      String ipaddr =  itr.next().toString();
      str = str + checkHostArg(ipaddr) + " ";
    }
    String nmapCmd = "";
    nmapCmd = getBaseNmapCmd();
    return nmapCmd.replace("$hostList", str);
  }

  /**
   * Tries one ICMP echo, counting any "Reply from" in the output as success, then a TCP connect to
   * each port in list order; the first success returns true. If all fail, hostDown goes to the
   * listener.
   */
  public boolean windowsPing(String ipAddress){
    try{
      if(useICMPPing){
        String pingcmd = "ping -n 1 -w " + ICMP_TIMEOUT + " " + checkHostArg(ipAddress);
        String result = ProcUtil.execProcess(pingcmd);
        if(Pattern.matches("(?s).*Reply from .*", result)){
          return true;
        }
      }

      if(useTCPPing){
        for(Iterator it = tcpPortsList.iterator(); it.hasNext();){
          Integer port = (Integer)it.next();
          if(pingHost(ipAddress, port, TCP_CONNECT_TIMEOUT)){
            return true;
          }
        }
      }
    }
    catch(Exception ex){
      log.log(Level.SEVERE, ex.getMessage(), ex);
    }
    log.log(Level.INFO, "Host Down {0}", ipAddress);
    if(listener != null){
      listener.hostDown(discoveryId, ipAddress);
    }
    return false;
  }


  /**
   * Only a successful connect or a ConnectException (refused) reaches the final return. A timeout,
   * an unknown host or any other error returns false from the second catch.
   */
  public static boolean pingHost(String host, int port, int timeout){

    boolean b = false;
    Socket s = new Socket(Proxy.NO_PROXY);
    try{
    s.connect(new InetSocketAddress(host, port), timeout);
    }
    catch(ConnectException e){
      // connection refused: the host still answered, so it is treated as alive
    }
    catch(Exception e1){
      return b;
    }
    finally{
      if(s != null){try{s.close();}catch(Exception ex){log.log(Level.FINEST, ex.getMessage(), ex);}}
    }
    // port connected. Host seems to be alive
    b = true;
    return true;
  }




  /**
   * Tries nmap first, then SNMP if nmap gave nothing useful. For example, nmap "Unknown" with
   * useSnmp set leads to an SNMP lookup, and an empty SNMP answer ends as "Unknown".
   */
  private String detectOS(String ipAddress){
    sendStatusMessage("[ Started ] OS Detection for "+ ipAddress);
    String os = null;
    if(useNMap){
      os = detectOSUsingNMap(ipAddress);
    }
    else{
      log.info("Not using NMap for OS Detection");
    }

    if(os==null || "Unknown".equals(os) || "NetworkElement".equals(os)){
      if(useSnmp)
        os = detectOSUsingSnmp(ipAddress);
    }

    // Also catches the "" that snmpGet returns on timeout or error.
    if(os == null || "Unknown".equals(os) || "NetworkElement".equals(os) || os.equals("")){
      os = "Unknown";
    }
    sendStatusMessage("[ Completed ] OS Detection for "+ ipAddress);
    return os;
  }

  //
  // It will get sysDescr
  private String detectOSUsingSnmp(String ipAddress){
    String os = "Unknown";
    // snmpGet never returns null, so the empty string is the only failure value to map.
    os = snmpGet(ipAddress, snmpPort, "1.1.0", defaultCommunity, UDP_TIMEOUT);
    if(os.equals("")){
      os = "Unknown";
      return os;
    }
    return os;
  }



  /**
   * Uses its own templates rather than getBaseNmapCmd, and without -n. The text after the first
   * "OS details:" line is returned.
   */
  public String detectOSUsingNMap(String ipAddress){
    try{
      String nmapCmd = "";
     // Do we need to check anything if host is alive
    // if we dont care about status of the host then set this
    // to false and then we will just use nmap .... -O without passing any port
      if(!alwaysPing){
       nmapCmd = OSDETECT_NOPING;
      }
      else{
        // nmap -PE -PA$port -O $host
        nmapCmd = NMAP_OS_DETECT;
        nmapCmd = nmapCmd.replace("$portList", getTCPPortsCommaSeparated());
      }

      // Placeholders are filled after the template is chosen. OSDETECT_NOPING has no $portList, so
      // skipping that replacement leaves nothing behind.
      nmapCmd = nmapCmd.replace("$nmap", getNmapCmd());
      nmapCmd = nmapCmd.replace("$host", checkHostArg(ipAddress));

      String result = ProcUtil.execProcess(nmapCmd);
      BufferedReader br = new BufferedReader(new StringReader(result));
      String str = br.readLine();
      Pattern osPattern = Pattern.compile("OS details: (.*)");
      for(;str != null;){
        Matcher m = osPattern.matcher(str);
        if(m.find()){
          String os = m.group(1);
          log.log(Level.INFO, "OS Detected for {0} is {1}", new Object[]{ipAddress, os});
          return os;
        }
        str = br.readLine();
      }
    }
    catch(Exception ex){
      log.log(Level.SEVERE, ex.getMessage(), ex);
    }
    log.log(Level.INFO, "OS Unknown for {0}", ipAddress);
    return "Unknown";
  }


  /**
   * Placeholders are filled with String.replace. Since "$host" is a prefix of "$hostList", the OS
   * templates use $host and the host-list templates use $hostList; mixing them would leave "List"
   * in the command. The templates are public static and non-final, so a change affects every
   * engine.
   */
  public static String NMAP_TCP_PING = "$nmap -n -sP -PE -PA$portList $hostList";
  public static String NMAP_PING = "$nmap -n -sP $hostList";
  public static String NMAP_OS_DETECT = "$nmap -PE -PA$portList -O $host";
  public static String NMAP_ITERATEHOST = "$nmap -n -sL $hostList";
  public static String OSDETECT_NOPING = "$nmap -P0 -O $host";


  /**
   * One argument scans 19 fixed addresses under the network prefix, and two arguments scan the
   * range 1 to 50. Any other count starts nothing.
   */
  public static void main(String args[]) throws Exception{
    // { Testing purpose only: the network it tries is the setting discovery.test.network, this machine by default
    String net = System.getProperty("discovery.test.network", "127.0.0.");
    if(args.length == 1){
      List ipAddresses = new ArrayList();
      ipAddresses.add(net + "1");
      ipAddresses.add(net + "2");
      ipAddresses.add(net + "3");
      ipAddresses.add(net + "4");
      ipAddresses.add(net + "5");
      ipAddresses.add(net + "6");
      ipAddresses.add(net + "7");
      ipAddresses.add(net + "8");
      ipAddresses.add(net + "9");
      ipAddresses.add(net + "10");
      ipAddresses.add(net + "11");
      ipAddresses.add(net + "12");
      ipAddresses.add(net + "13");
      ipAddresses.add(net + "14");
      ipAddresses.add(net + "15");
      ipAddresses.add(net + "22");
      ipAddresses.add(net + "30");
      ipAddresses.add(net + "31");
      ipAddresses.add(net + "38");

      DiscoveryEngine eng = new DiscoveryEngine(new Long(1), ipAddresses, null, null);
      eng.ICMP_TIMEOUT = 1000;
      eng.useTCPPing = true;
      List portList = new ArrayList();
      portList.add(new Integer(25));
      portList.add(new Integer(80));
      eng.tcpPortsList = portList;
      eng.start();
    }

    if(args.length == 2){
      DiscoveryEngine eng = new DiscoveryEngine(new Long(1), net + "1", net + "50", null, null);
      eng.ICMP_TIMEOUT = 1000;
      eng.useTCPPing = true;
      List portList = new ArrayList();
      portList.add(new Integer(25));
      portList.add(new Integer(80));
      eng.tcpPortsList = portList;
      eng.start();
    }
    // The tool ends with its discovery: the main task has handed every alive host on when it ends.
    mainScheduler.shutdown();
    mainScheduler.awaitTermination(1, java.util.concurrent.TimeUnit.HOURS);
    // shutdown lets queued deep jobs finish but does not wait for them.
    deepDiscScheduler.shutdown();
  }

  /**
   * Sends one GET for the given OID and returns the first binding's value as text. It returns ""
   * on timeout, on an error, or when the value is null, and closes the session and API in every
   * case.
   */
  public static String snmpGet(String ipAddress, int port, String oid, String community, int timeout){
      String result = ""; // NO I18N
    SnmpAPI api = new SnmpAPI();
    SnmpSession session = new  SnmpSession(api);
    try{
      session.setTimeout(timeout);
      session.open();
      SnmpPDU pdu     = new  SnmpPDU();

      pdu.setProtocolOptions(new UDPProtocolOptions(ipAddress));
      pdu.setCommand(SnmpAPI.GET_REQ_MSG);
      pdu.addNull(new SnmpOID(oid));
      pdu.setCommunity(community);
      pdu.setRemotePort(port);
      // Blocks until a reply arrives or the session timeout set above runs out.
      SnmpPDU response_pdu = session.syncSend(pdu);
      if(response_pdu == null) {
        log.log(Level.FINER, "Snmp Request Timed out"); // NO I18N
      }
      else {
        SnmpVarBind varBind = response_pdu.getVariableBinding(0);
        SnmpVar var = varBind.getVariable();
        response_pdu.getError();
        if (var != null)  {
          result = var.toString();
          log.log(Level.FINER,"Result of snmpget {0}", result);
        }
      }
    }
    catch(Exception ex){
      log.log(Level.SEVERE, ex.getMessage(), ex);
    }
    finally{
      if(session != null){
        session.close();
      }
      if(api != null){
        api.close();
      }
    }
    return result;
  }

}
