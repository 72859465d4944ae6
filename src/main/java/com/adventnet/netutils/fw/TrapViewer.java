/*
 * Collects incoming SNMP trap PDUs into an in-memory list of JSON rows and pushes each kept trap
 * to every subscribed session. One shared instance from getInstance holds the filter values, a
 * buffer of at most 1000 traps and the set of listening session IDs. Both setFilters and the first
 * setListening(true) reset the buffer. processPDU runs each PDU through checkFilters, which
 * returns true to mean drop it, then builds the JSON, appends it and calls sendTrap. getTrapwithID
 * maps a running trap ID back to a buffer slot.
 */
package com.adventnet.netutils.fw;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.netutils.api.ipam.IPAMAPIUtil;
import com.adventnet.netutils.api.reports.ReportsAPIConstants;
import com.adventnet.netutils.fw.util.NetUtilities;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.snmp.snmp2.SnmpPDU;
import com.calvodex.server.pns.PNSProvider;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class TrapViewer {

    private boolean listening = false;
    private static TrapViewer trapViewer = null;
    private Logger logger;
    /**
     * Filter values; each is null when its setFilters argument fails IPAMAPIUtil.isNotNull, and a
     * null filter is skipped in checkFilters.
     */
    private String ipOrHost = null;
    private String oid = null;
    private String version = null;
    private String commStr = null;
    private String credID = null;
    /**
     * Counts kept traps; setListening resets it, setFilters does not.
     */
    private int trapCount = 0;
    private JSONArray trapArr = new JSONArray();
    /**
     * Total traps appended since the last reset, so it keeps growing after the buffer stops at
     * 1000; processPDU uses it as the next trap's tid.
     */
    private int trapLength = 0;
    /**
     * Defaults to 162, the standard SNMP trap port.
     */
    private int port = 162;

    /**
     * A concurrent set, so sendTrap can iterate it while sessions are added or removed.
     */
    private Set<String> sessionList = ConcurrentHashMap.newKeySet();

    private TrapViewer() {}

    public static synchronized TrapViewer getInstance() {
        if (trapViewer == null) {
            trapViewer = new TrapViewer();
        }
        return trapViewer;
    }

    public boolean isListening() {
        return listening;
    }

    /**
     * The buffer is cleared only when the first session starts listening, so later sessions see
     * the traps already collected; listening stays true until the last session ID is removed.
     */
    public void setListening(boolean listening, String sessionID) {
        if (listening && sessionList.isEmpty()) {
            trapArr = new JSONArray();
            trapLength = 0;
            trapCount = 0;
        }
       if(listening)
        {
            sessionList.add(sessionID);
        }
        else
        {
            sessionList.remove(sessionID);
        }
        this.listening = !sessionList.isEmpty();
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    /**
     * Turns a tid into an array index by subtracting the number of traps already evicted; e.g.
     * trapLength 1005 with 1000 buffered gives an offset of 5, so tid 5 maps to index 0.
     */
    public JSONObject getTrapwithID(int trapID) {
        return trapArr.getJSONObject(trapID - (trapLength - trapArr.length()));
    }

    /**
     * Clears the buffer so that no trap kept under the old filters stays listed.
     */
    public void setFilters(String ipOrHost, String oid, String version, String commStr, String credID) {
    	trapArr = new JSONArray();
        trapLength = 0;
        
        if (IPAMAPIUtil.isNotNull(ipOrHost)) {
            this.ipOrHost = ipOrHost;
        } else {
            this.ipOrHost = null;
        }
        if (IPAMAPIUtil.isNotNull(oid)) {
            this.oid = oid;
        } else {
            this.oid = null;
        }
        if (IPAMAPIUtil.isNotNull(version)) {
            this.version = version;
        } else {
            this.version = null;
        }
        if (IPAMAPIUtil.isNotNull(commStr)) {
            this.commStr = commStr;
        } else {
            this.commStr = null;
        }
        if (IPAMAPIUtil.isNotNull(credID)) {
            this.credID = credID;
        } else {
            this.credID = null;
        }
        
    }

    /**
     * Returns true when the PDU should be dropped, either because a set filter does not match or
     * because an exception was thrown. Returns false when every check passes.
     */
    public boolean checkFilters(SnmpPDU pdu) {

        try {

            String ip=NetUtilities.getIP(ipOrHost);
             String ipx = pdu.getRemoteHost();
              if (IPAMAPIUtil.isNotNull(ipOrHost) && IPAMAPIUtil.isNotNull(ipx)) {
            	     // Checks only that the resolved filter address text contains the sender's
            	     // host string, so this is a substring match.
            	     if(!ip.contains(ipx))
                         return true;
            	  }

            if (IPAMAPIUtil.isNotNull(pdu.getVersion()+"") && IPAMAPIUtil.isNotNull(version)) {
            	    // The PDU version number is compared as text, e.g. a filter of "1" keeps PDUs
            	    // whose getVersion() is 1.
            	    if(!version.contains(pdu.getVersion()+""))
                        return true;
            	  }

             if (IPAMAPIUtil.isNotNull(pdu.getCommunity()) && IPAMAPIUtil.isNotNull(commStr)) {
                	 if(!commStr.contains(pdu.getCommunity()))
                         return true;
                }
                String oidx = null;
                // For version 0 (SNMPv1) the trap OID is the enterprise field. For later versions
                // it is taken from the second varbind, which in SNMPv2 traps is snmpTrapOID, as
                // the text after its first ':'.
                if (pdu.getVersion() != 0) {
                    Vector varbindVector = pdu.getVariableBindings();
                    String varOID = varbindVector.get(1) + "";
                    String[] varbindList = varOID.split(":");
                    oidx = varbindList[1];
                } else {
                    oidx = pdu.getEnterprise().toString();
                }
                if (IPAMAPIUtil.isNotNull(oid) && IPAMAPIUtil.isNotNull(oidx)) {
                	  if(!oidx.contains(oid))
                          return true;
                	}
             // Looks up the stored credential row and requires an exact match between its read
             // community and the PDU's community.
             if (IPAMAPIUtil.isNotNull(credID)) {
        			    Criteria criteria = new Criteria(new Column("SnmpCredentialDetails", "CREDENTIALID"), credID, 0);
                        DataObject snmpCredDO = DataAccess.get("SnmpCredentialDetails", criteria);
                        Row snmpRow = snmpCredDO.getRow("SnmpCredentialDetails", criteria);
                        String readCommu = (String) snmpRow.get("READCOMMUNITY");

                        String commu = pdu.getCommunity();
                        if (IPAMAPIUtil.isNotNull(readCommu) && IPAMAPIUtil.isNotNull(commu)) {
                        	 if(!commu.equals(readCommu))
                                 return true;
                        	}


                }

             // Reaching this point means no filter rejected the PDU, so the PDU is kept.
             if (IPAMAPIUtil.isNull(ipOrHost) && IPAMAPIUtil.isNull(version) && IPAMAPIUtil.isNull(commStr) && IPAMAPIUtil.isNull(oid)) {
                        return false;

                 }else if(IPAMAPIUtil.isNotNull(ipOrHost) || IPAMAPIUtil.isNotNull(version) || IPAMAPIUtil.isNotNull(commStr) || IPAMAPIUtil.isNotNull(oid))
                 {
                     return false;
                 }



        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return true;
    }

    /**
     * Rebuilds the array without index 0, the oldest trap.
     */
    private void removelastElement()
    {
        ArrayList<JSONObject> list = new ArrayList<JSONObject>();
         if(trapArr!=null)
        {
            for (int i = 0; i < trapArr.length(); i++) {
                list.add(trapArr.getJSONObject(i));
            }
        }
        list.remove(0);
        trapArr = new JSONArray(list);
    }

    /**
     * Drops filtered PDUs; otherwise it builds a summary row and a nested detail object, appends
     * the row and pushes it to listeners. Any exception is printed and the trap is discarded.
     */
    public void processPDU(SnmpPDU pdu) {
        JSONObject trap = new JSONObject();
        try {
            if (true == checkFilters(pdu)) {
                return;
            }

            // The tid is assigned before trapLength is incremented, so IDs run 0, 1, 2… from the
            // last reset.
            trap.put("tid", trapLength);

            String ipx = null;
            String agentAddr = null;
            ipx = pdu.getRemoteHost();
            agentAddr = pdu.getAgentAddr();
            trap.put("source", ipx);
            trap.put("agent", agentAddr);
            trap.put("version", pdu.getVersion());
            pdu.getMsg();
            trap.put("oid", pdu.getEnterprise());
            trap.put("specific-type", pdu.getSpecificType());

            JSONObject trapMsg = new JSONObject();

            trapMsg.put("oid", pdu.getEnterprise());
            trapMsg.put("community", pdu.getCommunity());
            trapMsg.put("enterprise-id", pdu.getEnterprise());
            trapMsg.put("VarBinds", pdu.printVarBinds());
            trapMsg.put("specific-type", pdu.getSpecificType());
            trapMsg.put("version", pdu.getVersion());
            trapMsg.put("agent", agentAddr);
            long currentTime = System.currentTimeMillis();
            Timestamp timestamp = new Timestamp(currentTime);
            trap.put("received-time", timestamp.toString());
            trapMsg.put("received-time", timestamp.toString());

            Vector varbindVector = pdu.getVariableBindings();

            Vector convertedOidVec = TrapSettingsUseBean.getInstance().convertOidData(varbindVector, pdu);
            Vector convertDetailsVec = TrapSettingsUseBean.getInstance().convertTrapDetailsData(varbindVector);

            //details
            Vector details = new Vector();
            if (null != varbindVector) {
                for (Enumeration e1 = varbindVector.elements(); e1.hasMoreElements();) {
                    details.add("" + e1.nextElement());
                }
            }

            // Replaces the enterprise OID set above with the snmpTrapOID value for non-v1 traps,
            // which have no generic trap type.
            if (pdu.getVersion() != 0) {
                String varOID = varbindVector.get(1) + "";
                String[] varbindList = varOID.split(":");
                trap.put("oid", varbindList[1].trim());
                trapMsg.put("oid", varbindList[1].trim());
                trapMsg.put("traptype", "-");
                trap.put("traptype", "-");

            } else {
                trapMsg.put("traptype", ReportsAPIConstants.TRAP_TYPE_MAP.get(Integer.valueOf(pdu.getTrapType())));
                trap.put("traptype", ReportsAPIConstants.TRAP_TYPE_MAP.get(Integer.valueOf(pdu.getTrapType())));
            }
            StringBuffer detailsBuff = new StringBuffer();
            StringBuffer descrBuff = new StringBuffer();
            // The loop assumes the two converted vectors have one entry per varbind, each
            // convertedOidVec entry being a vector of at least two values.
            int size = details.size();
            JSONArray varbindArr = new JSONArray();
            for (int i = 0; i < size; i++) {
                JSONObject varbind = new JSONObject();
                detailsBuff.append(convertDetailsVec.get(i));
                Vector deccrip = (Vector) convertedOidVec.get(i);
                String descriptionValue = deccrip.get(0) + " : " + deccrip.get(1);
                descrBuff.append(descriptionValue);
                varbind.put("message", convertDetailsVec.get(i));
                varbind.put("values", deccrip.get(0) + " : " + deccrip.get(1));

                varbindArr.put(varbind);


                // Separators go only between entries, so two varbinds give "a\n <br>b".
                if (i < size - 1) {
                    detailsBuff.append("\n <br>");
                    descrBuff.append("\n <br>");
                }

            }
            trap.put("message", varbindArr);
            trapMsg.put("varbind-values", detailsBuff.toString());
            trap.put("varbind-values", detailsBuff.toString());

            trapMsg.put("varbind-desc", descrBuff.toString());

            trap.put("trapData", trapMsg);

            // Caps the buffer at 1000 by evicting the oldest trap before appending once 1000 have
            // been added.
            if (trapLength >= 1000) {
                removelastElement();
                trapArr.put(trap);
            } else {
                trapArr.put(trap);
            }
            trapLength++;

            trapCount++;

    		if(isListening()) {
    			sendTrap(trap);
    		}
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /*
     * For sending the parsed Trap data per User Trap session
     */

	private void sendTrap(JSONObject trap) {
		// Wraps the row under a fixed key, and the same payload goes to every listening session
		// under the trapViewer module.
		JSONObject notifObj = new JSONObject();
		notifObj.put("getTrapRowforTrapViewer", trap);
		
		for(String sessionId : sessionList)
		{
			PNSProvider.sendToSessionByModule(notifObj.toString(), "trapViewer", sessionId);
		}
	}


}
