/*
 * Picks which configured targets should receive a notification and sends it to each as a trap or
 * an inform request. sendNotification first walks the notify table and resolves each entry's tag
 * to target addresses. It keeps only targets whose params name leads to a filter profile with a
 * filter entry matching the trap OID. It then gives each kept target its own copy of the PDU with
 * that target's version and security settings: a community for version 0/1, user security plus an
 * access check for version 3. It converts between the version-0 and newer trap layouts when needed
 * and sends. Inform replies and failed host:port targets are stored in fields that the two getters
 * expose after the call, and smt carries the version-3 security table from setup into the inform
 * path.
 */
package com.adventnet.snmp.snmp2;

import com.adventnet.snmp.snmp2.security.community.SnmpCommunityEntry;
import com.adventnet.snmp.snmp2.security.community.SnmpCommunityTable;
import com.adventnet.snmp.snmp2.usm.USMUserEntry;
import com.adventnet.snmp.snmp2.vacm.SnmpVacm;
import com.adventnet.utils.SnmpUtils;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

class SnmpNotifyModule {
  /**
   * Shared with filterProfileTable, which the constructor builds around this same instance.
   */
  SnmpTargetParamsTable paramsTable = null;
  SnmpNotifyTable notifyTable = null;
  SnmpNotifyFilterTable filterTable = null;
  SnmpNotifyFilterProfileTable filterProfileTable = null;
  /**
   * Holds the security model table of the version-3 target being handled; the inform branch of
   * sendNotification reads it after the version-3 setup has set it for that target.
   */
  SecurityModelTable smt = null;
  
  /**
   * Each module starts with fresh, empty tables, and the filter profile table refers to the params
   * table created here.
   */
  SnmpNotifyModule() {
    if (paramsTable == null)
      paramsTable = new SnmpTargetParamsTable();
    notifyTable = new SnmpNotifyTable();
    filterTable = new SnmpNotifyFilterTable();
    filterProfileTable = new SnmpNotifyFilterProfileTable(paramsTable);
  }
  
  /**
   * Returns copies of every PDU handed to the session, or null when no target matched or nothing
   * was sent. It throws only when a version-3 target names an unregistered security model, which
   * stops the remaining targets too; other per-target failures are logged or recorded in
   * failedInformRequest.
   */
  Vector sendNotification(SnmpSession session, SnmpPDU trapPDU) throws SnmpException {
    Hashtable targetTable = null;
    Vector targetHosts = null;
    int version = trapPDU.getVersion();
    
    Enumeration notifyEntries = notifyTable.getEnumeration();
    SnmpNotifyEntry nEntry = null;
    SnmpAPI snmpAPI = session.getSnmpAPI();
    SnmpOID trapOID = null;
    
    while (notifyEntries.hasMoreElements()) {
      nEntry = (SnmpNotifyEntry)notifyEntries.nextElement();
      targetHosts = null;
      byte[] nTag = nEntry.getNotifyTag();
      // get trap oid. if it is v2, oid from variable bindings list[1]
      // object.
      if (trapPDU.getVersion() == 0)
        trapOID = trapPDU.getEnterprise();
      else
        trapOID = (SnmpOID)trapPDU.getVariable(1);
      
      //get target list for this tag
      Enumeration en = snmpAPI.getTargetAddrTable().getMatchingTagEntries(nTag);
      
      int[] prevFSubTreeOID = new int[0];
      if (en != null) {
        SnmpAPI.debugPrintHigh("\n"+(SnmpUtils.getString("Entries found in SnmpTargetAddrTable with tag"))+" : "+(new String(nTag)));
        // A fresh vector for each notify entry. If the tag matches no targets, targetHosts stays
        // null and nothing is stored under this entry.
        targetHosts = new Vector();
        while(en.hasMoreElements()) {
          SnmpTargetAddrEntry entry = (SnmpTargetAddrEntry)en.nextElement();
          byte[] pName = entry.getTargetAddrParams().getParamsName();
          // A target whose params name has no filter profile entry, or whose profile has no filter
          // entries, is left out, so within this method an unfiltered target receives nothing.
          SnmpNotifyFilterProfileEntry profileEntry = filterProfileTable.getMatchingEntry(pName);
          if( profileEntry != null ){
            SnmpAPI.debugPrintHigh("\n"+SnmpUtils.getString("Entry found in SnmpNotifyFilterProfileTable with paramsName")+" : "+new String(pName));
            byte[] filterName = profileEntry.getFilterProfileName();
            Enumeration filterEntries = filterTable.getMatchingFilterEntries(filterName);
            if (filterEntries != null && filterEntries.hasMoreElements()) {
              SnmpAPI.debugPrintHigh("\n"+SnmpUtils.getString("Entry found in SnmpNotifyFilterTable with profileName")+" : "+new String(filterName));
              boolean flag = false;
              int[] OID = trapOID.toIntArray();
              while(filterEntries.hasMoreElements()) {
                SnmpNotifyFilterEntry filterEntry = (SnmpNotifyFilterEntry)filterEntries.nextElement();
                // One matching filter entry is enough to accept the target; the loop still visits
                // every entry.
                if(filterEntry.viewStatus(OID)){
                  flag = true;
                  // keep the longest matching filter subtree
                  if(prevFSubTreeOID.length < filterEntry.filterSubTree.length)
                    prevFSubTreeOID = filterEntry.filterSubTree;
                }
              }
              if(flag){
                SnmpAPI.debugPrintHigh("\n"+(SnmpUtils.getString("Given OID matches the filterSubTree")));
                targetHosts.addElement(entry);
              }
            }
          }
        }
      }
      if(targetHosts!=null ){
        if(targetHosts.size()!= 0){
          if(targetTable == null){
            targetTable = new Hashtable();
          }
          // Keyed by notify entry so the sending phase can read each entry's notify type;
          // Hashtable keys come back in no fixed order, so notify entries may be served in any
          // order.
          targetTable.put(nEntry, targetHosts);
        }
      }
    }
    
    //send notifications. reply for inform requests will be added to the vector
    if(targetTable != null) {
      Enumeration keys = targetTable.keys();
      nEntry =null;
      SnmpTargetAddrEntry tEntry = null;
      SnmpTargetParamsEntry pEntry = null;
      // Collects a copy of each PDU actually sent; this becomes the return value.
      Vector v = new Vector();
      SnmpPDU origPDU = trapPDU;
      // The result vectors are replaced only here, so a call that matches no targets leaves the
      // previous call's lists readable through the getters.
      informResponsePDU = new Vector();
      failedInformRequest = new Vector();
      
      while(keys.hasMoreElements()){
        nEntry = (SnmpNotifyEntry) keys.nextElement();
        Enumeration targets = ((Vector)targetTable.get(nEntry)).elements();
        
        byte[] ctxName     = null;        
        
        while(targets.hasMoreElements()){
          tEntry = (SnmpTargetAddrEntry) targets.nextElement();
          trapPDU = origPDU.copy();
          ctxName = null;
          byte[] pName = tEntry.getTargetAddrParams().getParamsName();
          // Looked up by name in the API's params table; a missing entry sends the target to the
          // else branch at the end of this loop body, which only logs.
          pEntry = snmpAPI.getTargetParamsTable().getEntry(pName);
          
          if(pEntry != null) {
            int verValid = 0;
            int Version = pEntry.getParamsMPModel();
            // Each target gets its own copy of the caller's PDU, so version, host, community,
            // command and conversion set here do not carry over to the next target.
            trapPDU.setVersion(Version);
            
            String targetAddress = tEntry.getTargetHost();
            int port = tEntry.getTargetPort();
            tEntry.getTargetAddrTDomain();
            trapPDU.setRemoteHost(targetAddress);
            trapPDU.setRemotePort(port);
            
            byte[] paramSecName = pEntry.getParamsSecurityName();
            Enumeration communities = ((SnmpCommunityTable)snmpAPI.getSecurityProvider().getTable(1)).getEnumeration();
            int accessStatus = 0;
            SnmpCommunityEntry ce = null;
            // The first community entry whose security name equals the params security name byte
            // for byte supplies the community and context name, and verValid allows a version 0/1
            // send. With no match, version 0/1 traps are skipped and version 0/1 informs end up
            // recorded as failed.
            while(communities.hasMoreElements()) {
              ce = (SnmpCommunityEntry)communities.nextElement();
              if(compareByteArray(ce.getSecurityName(),paramSecName)) {
                trapPDU.setCommunity(new String(ce.getCommunityName()));
                ctxName = ce.getContextName();
                verValid = 1; //snmp v1 or v2
                break;
              }
              ce = null;
            }
            SnmpVacm vacm = (SnmpVacm)snmpAPI.getACMProvider().getAccessControlModel(3);
            if( Version == 3) {
              trapPDU.setUserName(paramSecName);
              trapPDU.setContextName(ctxName);
              byte secLevel = pEntry.getParamsSecurityLevel();
              // Levels below 3 are lowered by one before becoming message flags: 1 becomes 0, 2
              // becomes 1, and 3 is kept unchanged.
              if(secLevel < 3) secLevel--;
              ((Snmp3Message)trapPDU.getMsg()).setMsgFlags(secLevel);
              byte secModel = (byte)pEntry.getParamsSecurityModel();
              trapPDU.setSecurityModel(secModel);
              
              smt = snmpAPI.getSecurityProvider().getTable(secModel);
              if (smt == null) {
                // An unregistered model aborts the whole call, including targets not yet
                // processed.
                throw new SnmpException(SnmpUtils.getString("Given Security model")+" "+secModel+" "+SnmpUtils.getString("has not been registered."));
              }
              // The user is looked up under name##hexLocalEngineID; without such a user the target
              // is skipped silently and nothing is recorded.
              SecurityModelEntry sEntry = smt.getEntry(getKey(paramSecName,snmpAPI.getSnmpEngineID()));
              if (sEntry == null)
                continue;
              ((Snmp3Message)trapPDU.getMsg()).setSecurity(sEntry,3);  //snmp3
              accessStatus = vacm.isAccessAllowed(trapPDU,trapOID);
            }
            // accessStatus stays 0 for version 0/1 targets, so only version-3 targets can be
            // refused by the check below.
            int notifyType = nEntry.getNotifyType();
            
            // A refused target is skipped; for an inform its host:port is also recorded as failed.
            if(accessStatus < 0) {
              if (notifyType == 2) { // inform request
                String addr = trapPDU.getRemoteHost();
                int p = trapPDU.getRemotePort();
                String userPort =addr+":"+String.valueOf(p) ;
                failedInformRequest.addElement(userPort);
              }
              continue;
            }
            
            if(notifyType == 1) { // trap
              SnmpAPI.debugPrintHigh("\n"+(SnmpUtils.getString("Sending trap message to host"))+" : "+trapPDU.getRemoteHost()+"\n");
              // The conversion compares the target's version with the caller's original version: a
              // version-0 target gets the v2-to-v1 conversion only if the original was not version
              // 0, and a version 1 or 3 target gets v1-to-v2 only if the original was version 0.
              if(trapPDU.getVersion() == 0 ) {
                if( version != 0 ) {
                  trapPDU = convertV2TrapToV1Trap(trapPDU);
                }
                trapPDU.setCommand((byte)-92);
              } else if(trapPDU.getVersion() == 1 || trapPDU.getVersion()==3) {
                if(version == 0) {
                  trapPDU = convertV1TrapToV2Trap(trapPDU);
                }
                trapPDU.setCommand((byte)-89);
              }
              try {
                // Version 0/1 targets need a matched community, while version 3 relies on the
                // security set above. A failed send is only logged: nothing is recorded and no
                // copy is added to v.
                if( ((trapPDU.getVersion() == 0) || (trapPDU.getVersion() == 1))  ) {
                  if( verValid != 0) {
                    session.send(trapPDU);
                    v.addElement(trapPDU.copy());
                  }
                } else if (trapPDU.getVersion() == 3) {
                  session.send(trapPDU);
                  v.addElement(trapPDU.copy());
                }
              } catch(SnmpException snmpe) {
                SnmpAPI.debugPrintHigh("\n"+(SnmpUtils.getString("Error in sending pdu"))+" : "+snmpe.getMessage());
              }
              
            } else if(notifyType == 2) { // inform request
              SnmpPDU sentPDU = null;
              
              SnmpAPI.debugPrintHigh("\n"+(SnmpUtils.getString("Sending inform request to host"))+" : "+trapPDU.getRemoteHost()+"\n");
              // Informs are converted whenever the caller's PDU was version 0, whatever the
              // target's version.
              if(version == 0) {
                trapPDU = convertV1TrapToV2Trap(trapPDU);
              }
              trapPDU.setCommand((byte)-90); //InformRequest-PDU
              // Used only by the time synchronization calls in the version-3 path.
              UDPProtocolOptions options = new UDPProtocolOptions(targetAddress,port);
              // A version 0/1 inform without a matched community is not sent; sentPDU stays null
              // and the target is recorded as failed further down.
              if( ((trapPDU.getVersion() == 0) || (trapPDU.getVersion() == 1) ) && (verValid != 0)){
                try {
                  sentPDU = session.syncSend(trapPDU);
                  v.addElement(trapPDU.copy());
                } catch(SnmpException snmpe) {
                  SnmpAPI.debugPrintHigh("\n"+(SnmpUtils.getString("Error in sending pdu"))+" : "+snmpe.getMessage());
                  String addr = trapPDU.getRemoteHost();
                  int p = trapPDU.getRemotePort();
                  String userPort =addr+":"+String.valueOf(p) ;
                  failedInformRequest.addElement(userPort);
                  continue;
                }
              }
              if(trapPDU.getVersion() == 3) {
                byte[] engID= null;
                USMUserEntry uEntry = null;
                // The remote engine ID comes from the engine table when known. Otherwise it is
                // discovered and the user is time-synchronized before use, and any exception
                // there, including one from a missing user, records the target as failed.
                SnmpEngineEntry engineEntry = snmpAPI.getSnmpEngine().getEntry(targetAddress,port);
                if( engineEntry !=null){
                  engID = engineEntry.getEngineID();
                  uEntry = (USMUserEntry)smt.getEntry(getKey(paramSecName,engID));
                }else{
                  try{
                    engID = new SnmpEngineEntry(targetAddress,port).discoverSnmpEngineID(session);
                    uEntry = (USMUserEntry)smt.getEntry(getKey(paramSecName,engID));
                    uEntry.timeSynchronize(session,options);
                  }catch(Exception e){
                    String addr = trapPDU.getRemoteHost();
                    int p = trapPDU.getRemotePort();
                    String userPort =addr+":"+String.valueOf(p) ;
                    failedInformRequest.addElement(userPort);
                    continue;
                  }
                }
                try {
                  // With a known engine but no user under name##hexRemoteEngineID, nothing is sent
                  // and the null reply below marks the target as failed.
                  if(uEntry != null) {
                    ((Snmp3Message)trapPDU.getMsg()).setSecurity(uEntry,3);
                    sentPDU = session.syncSend(trapPDU);
                    v.addElement(trapPDU.copy());
                  }
                  if(sentPDU != null) {
                    // A reply with command -88 triggers one time synchronization and one resend;
                    // the second reply replaces the first, and no extra copy goes into v.
                    if(sentPDU.getCommand() == -88) {
                      uEntry.timeSynchronize(session,options);
                      ((Snmp3Message)trapPDU.getMsg()).setSecurity(uEntry,3);
                      sentPDU = session.syncSend(trapPDU);
                    }
                  }
                  
                } catch(Exception e) {
                  String addr = trapPDU.getRemoteHost();
                  int p = trapPDU.getRemotePort();
                  String userPort =addr+":"+String.valueOf(p) ;
                  failedInformRequest.addElement(userPort);
                  
                  continue;
                }
              }
              // A null reply means a timeout or an inform that was never sent; otherwise a copy of
              // the reply is kept for getInformResponsePDUList.
              if(sentPDU == null) {
                SnmpAPI.debugPrintHigh(SnmpUtils.getString("Inform request timed out for host") +" : "+trapPDU.getRemoteHost());
                String addr = trapPDU.getRemoteHost();
                int p = trapPDU.getRemotePort();
                String userPort =addr+":"+String.valueOf(p) ;
                failedInformRequest.addElement(userPort);
              }
              else{
                SnmpPDU data = sentPDU.copy();
                informResponsePDU.addElement(data);
              }
            }
            
          } else {
            // Reached when the target's params name has no entry in the API's params table; the
            // target is only logged.
            SnmpAPI.debugPrintHigh(SnmpUtils.getString("Wrong notifyType for host") +  " : "+trapPDU.getRemoteHost()+ " with version : "+trapPDU.getVersion());
          }
        }
      }
      // An empty v, for example when every target was refused or every send failed, returns null
      // just as the no-target case does.
      if(v.size() == 0)
        return null;
      return v;
    }
    
    return null;
    
  }
  
  /**
   * For a standard trap the enterprise is the value of the .1.3.6.1.6.3.1.1.4.3.0 binding if
   * present, else a fixed prefix. Otherwise the last sub-identifier is dropped, plus the one
   * before it when that is 0: .1.3.6.1.4.1.9.0.5 and .1.3.6.1.4.1.9.5 both give .1.3.6.1.4.1.9.
   * The trap OID needs at least two sub-identifiers.
   */
  private SnmpOID getEnterpriseOIDFromTrapOID(SnmpPDU snmpPDU) {
    SnmpOID enterprise = null;
    SnmpOID trapOID = snmpPDU.getTrapOID();
    
    if(isStandardTrap(trapOID)){
      SnmpVar var = snmpPDU.getVariable(new SnmpOID(".1.3.6.1.6.3.1.1.4.3.0"));
      if ( var != null )
        enterprise = (SnmpOID)var;
      else
        enterprise = new SnmpOID(".1.3.6.1.6.3.1.1.5");
    }else{
      int[] trapOIDIntArray = trapOID.toIntArray();
      int[] enterpriseIntArray = null;
      int len = trapOIDIntArray.length;
      if(trapOIDIntArray[len-2] == 0) {
        enterpriseIntArray = new int[len-2];
      } else {
        enterpriseIntArray = new int[len-1];
      }
      for(int i=0; i<enterpriseIntArray.length; i++) {
        enterpriseIntArray[i] = trapOIDIntArray[i];
      }
      enterprise = new SnmpOID(enterpriseIntArray);
    }
    return enterprise;
  }
  
  /**
   * Matches the six OIDs of stdTrapOIDs, each with or without a trailing .0, by OID equality; all
   * twelve OIDs are rebuilt on every call.
   */
  private boolean isStandardTrap(SnmpOID trapOID) {
    
    boolean isStandardTrap = false;
    SnmpOID coldStart = new SnmpOID(".1.3.6.1.6.3.1.1.5.1.0");
    SnmpOID coldStartTrap = new SnmpOID(".1.3.6.1.6.3.1.1.5.1");
    SnmpOID warmStart = new SnmpOID(".1.3.6.1.6.3.1.1.5.2.0");
    SnmpOID warmStartTrap = new SnmpOID(".1.3.6.1.6.3.1.1.5.2");
    SnmpOID linkDown = new SnmpOID(".1.3.6.1.6.3.1.1.5.3.0");
    SnmpOID linkDownTrap = new SnmpOID(".1.3.6.1.6.3.1.1.5.3");
    SnmpOID linkUp = new SnmpOID(".1.3.6.1.6.3.1.1.5.4.0");
    SnmpOID linkUpTrap = new SnmpOID(".1.3.6.1.6.3.1.1.5.4");
    SnmpOID authFailure = new SnmpOID(".1.3.6.1.6.3.1.1.5.5.0");
    SnmpOID authFailureTrap =  new SnmpOID(".1.3.6.1.6.3.1.1.5.5");
    SnmpOID egpFailure = new SnmpOID(".1.3.6.1.6.3.1.1.5.6.0");
    SnmpOID egpFailureTrap = new SnmpOID(".1.3.6.1.6.3.1.1.5.6");
    if(trapOID.equals(coldStart)|| trapOID.equals(coldStartTrap)||
       trapOID.equals(warmStart)||trapOID.equals(warmStartTrap)||
       trapOID.equals(linkDown) || trapOID.equals(linkDownTrap)||
       trapOID.equals(linkUp )|| trapOID.equals(linkUpTrap)||
       trapOID.equals(authFailure) || trapOID.equals(authFailureTrap)||
       trapOID.equals(egpFailure )|| trapOID.equals(egpFailureTrap)){
      isStandardTrap = true;
    }
    return isStandardTrap;
  }
  
  /**
   * Array position equals the generic trap type: convertV2TrapToV1Trap stores the matching index
   * as the trap type and convertV1TrapToV2Trap indexes by trap type, so types 0 to 5 map here and
   * type 6 is handled separately.
   */
  private static String[]  stdTrapOIDs = {
    ".1.3.6.1.6.3.1.1.5.1", //coldStart
    ".1.3.6.1.6.3.1.1.5.2", //warmStart
    ".1.3.6.1.6.3.1.1.5.3", //linkDown
    ".1.3.6.1.6.3.1.1.5.4", //linkUp
    ".1.3.6.1.6.3.1.1.5.5", //authenticationFailure
    ".1.3.6.1.6.3.1.1.5.6" //egpNeighborLoss
  };
  
  /**
   * Builds the security table key from the name, "##", then the engine ID in hex, for example name
   * admin with engine bytes 0x80 0x0A gives admin##800a. The engine ID must not be null, since its
   * length is read here before getByteString can check it.
   */
  private String getKey(byte[] secName, byte secEngID[]) {
    StringBuffer sb1 = new StringBuffer(new String(secName));
    sb1.append("##");
    sb1.append(getByteString(secEngID,0,secEngID.length));
    return sb1.toString();
  }
  
  /**
   * Returns "" for a null array, an offset outside the array (so for any empty array) or a length
   * running past the end. Otherwise each byte becomes two lowercase hex digits, for example {0x05,
   * (byte)0xFF} gives 05ff.
   */
  static String getByteString(byte[] b,int off,int len) {
    if (b==null) return "";
    if(off <0 || off >= b.length) return "";
    if(len<0 || len > b.length-off ) return "";
    StringBuffer sb = new StringBuffer();
    int i;
    for (i=off;i<(off+len);++i) {
      int ch = b[i] & 0xff;
      // Pads values below 0x10 so every byte takes exactly two characters.
      if (ch<0x10) sb.append("0");
      sb.append(Integer.toHexString(ch));
    }
    return sb.toString();
  }
  
  /**
   * Changes the given PDU in place and returns it. A non-standard trap OID gives trap type 6, with
   * its last sub-identifier parsed as the specific type, so .1.3.6.1.4.1.9.0.5 gives specific type
   * 5.
   */
  private SnmpPDU convertV2TrapToV1Trap(SnmpPDU v2TrapPDU){
    SnmpOID trapOID = v2TrapPDU.getTrapOID();
    
    if( v2TrapPDU.getEnterprise() == null)
      v2TrapPDU.setEnterprise(getEnterpriseOIDFromTrapOID(v2TrapPDU));
    if(trapOID != null) {
      if(isStandardTrap(trapOID)) {
        v2TrapPDU.setSpecificType(0);
        for(int i =0; i< stdTrapOIDs.length; i++) {
          // This compares by string, with or without a trailing ".0".
          if( (trapOID.toString()).equals(stdTrapOIDs[i]) || (trapOID.toString()).equals(stdTrapOIDs[i]+".0")){
            v2TrapPDU.setTrapType(i);
            break;
          }
        }
      } else {
        v2TrapPDU.setTrapType(6);
        String trapOIDStr = trapOID.toString().trim();
        int pos = trapOIDStr.lastIndexOf(".");
        String specificTypeStr = trapOIDStr.substring(pos+1,trapOIDStr.length());
        v2TrapPDU.setSpecificType(Integer.parseInt(specificTypeStr));
      }
    }
    // The uptime binding's value must be a Long for the cast to succeed.
    SnmpVar var = v2TrapPDU.getVariable(new SnmpOID(".1.3.6.1.2.1.1.3.0"));
    if (var != null) {
      v2TrapPDU.setUpTime(((Long)var.toValue()).longValue());
    }
    // Removing index 0 twice drops the first two bindings, which hold the uptime and trap OID
    // where convertV1TrapToV2Trap inserts them; the PDU needs at least two bindings.
    v2TrapPDU.removeVariableBinding(0);
    v2TrapPDU.removeVariableBinding(0);
    
    return v2TrapPDU;
  }
  
  /**
   * Changes the given PDU in place: it clears the agent address, then inserts the uptime binding
   * at index 0 and the trap OID binding at index 1 unless they already exist, which is where
   * sendNotification reads the trap OID.
   */
  private SnmpPDU convertV1TrapToV2Trap(SnmpPDU v1TrapPDU){
    
    v1TrapPDU.setAgentAddress(null);
    SnmpOID enterprice = v1TrapPDU.getEnterprise();
    
    SnmpOID sysUptimeOID = new SnmpOID(".1.3.6.1.2.1.1.3.0");
    if(v1TrapPDU.getVariable(sysUptimeOID) == null) {
      long upTime = v1TrapPDU.getUpTime();
      SnmpVar var = null;
      try {
        var = SnmpVar.createVariable((upTime)+"",(byte)67);
      } catch(Exception e) {
        SnmpAPI.debugPrintHigh("\n"+(SnmpUtils.getString("Could not create SysUpTime variable")));
      }
      v1TrapPDU.addVariableBinding(0, new SnmpVarBind(sysUptimeOID, var));
    }
    
    SnmpOID snmpTrapOID = new SnmpOID(".1.3.6.1.6.3.1.1.4.1.0");
    if(v1TrapPDU.getVariable(snmpTrapOID) == null) {
      SnmpOID newTrapOID = null;
      int trapType = v1TrapPDU.getTrapType();
      // Enterprise-specific traps get enterprise.0.specific, so enterprise .1.3.6.1.4.1.9 with
      // specific type 5 gives .1.3.6.1.4.1.9.0.5, which getEnterpriseOIDFromTrapOID turns back
      // into the same enterprise. Generic types index stdTrapOIDs, so trap types must lie in 0 to
      // 6.
      if( trapType == 6) {
        StringBuffer sb = new StringBuffer(enterprice.toString());
        sb.append(".");
        sb.append("0");
        sb.append(".");
        sb.append(""+v1TrapPDU.getSpecificType());
        newTrapOID = new SnmpOID(sb.toString());
      } else {
        newTrapOID = new SnmpOID(stdTrapOIDs[trapType]);
      }
      v1TrapPDU.addVariableBinding(1, new SnmpVarBind(snmpTrapOID,newTrapOID));
    }
    return v1TrapPDU;
  }
  
  /**
   * Byte-wise equality: the same array or two nulls match, while a single null or differing
   * lengths do not.
   */
  boolean compareByteArray(byte[] a, byte[] b) {
    if (a==b)
      return true;
    if ((a==null) || (b==null))
      return false;
    if (a.length != b.length)
      return false;
    for (int i=0; i < a.length; i++)
      if (a[i] != b[i])
        return false;
    return true;
  }
  
  /**
   * Copies of inform replies from the last call that had matched targets; null before any such
   * call.
   */
  Vector informResponsePDU = null;
  public Vector getInformResponsePDUList() {
    return informResponsePDU;
  }
  /**
   * host:port strings of inform targets that were refused, could not be sent to, failed engine
   * discovery or got no reply in the last call that had matched targets.
   */
  Vector failedInformRequest = null;
  public Vector getFailedInformRequest() {
    return failedInformRequest;
  }
}
