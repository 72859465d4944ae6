package com.adventnet.snmp.snmp2;

import com.adventnet.utils.DatabaseTableParams;
import com.adventnet.utils.SnmpUtils;

import java.io.Serializable;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.sql.SQLException;

/**
 * This class represents an SNMP engine entry. It is used to store and change
 * the engine ID, engine time and boot count of an SNMP engine, identified either
 * by its remote host and port or by its engine name.
 */


public class SnmpEngineEntry implements Serializable {
	String remoteHost;
	int remotePort;
    String engineName=null;
    boolean transportProvider=false;

	byte[] engineID;
	private int engineTime;
	private int lastReceivedEngineTime;
	
	public String getRemoteHost(){
		return remoteHost;
	}
	public int getRemotePort() {
		return remotePort;
	}

	public byte[] getEngineID(){
		return engineID;
	}
	public void setEngineID(byte[] eid){
		// A null ID is always accepted, but a non-null ID is kept only when it is 5 to 32 bytes
		// long; any other length is silently ignored and the old ID stays.
		if(eid == null) this.engineID = eid;
		else if(eid.length > 4 && eid.length <33) this.engineID = eid;
	}

	public int getEngineTime(){
		// Before any setEngineTime or setLocalTime call there is no reference point, so the time
		// reads as 0 rather than growing from the epoch.
		if(localTime == 0) return 0;
		// The stored time advances by the whole seconds elapsed locally, e.g. engineTime 100 set
		// 2500 ms ago gives 102.
		return (int) ((System.currentTimeMillis() - localTime)/1000) +
			engineTime;
	}

	public void setEngineTime(int time){
		// Negative times are ignored so that getEngineTime never counts from a negative base; the
		// local reference is reset only together with the engine time.
		if(time >= 0) {
			engineTime = time;
			localTime = System.currentTimeMillis();
		}
	}

	public int getLatestReceived(){
		return lastReceivedEngineTime;
	}

	public void setLatestReceived(int time){
		if(time >= 0) {
			lastReceivedEngineTime = time;
		}
	}

	private long localTime = 0;
	private int engineBoots;

	public void setLocalTime(long t){
		if(t >= 0) localTime = t;
	}

	public long getLocalTime(){
		return localTime;
	}

	public int getEngineBoots(){
		return engineBoots;
	}

	public void setEngineBoots(int eb){
		if (eb >= 0) engineBoots = eb;
	}

	SnmpEngineEntry(){
	}

	public SnmpEngineEntry(String remoteHost, int remotePort){
		try {
			// Resolved hosts are stored as a numeric address, so the table key is the same whether
			// a name or an address was given.
			this.remoteHost = InetAddress.getByName(remoteHost).getHostAddress();
		}catch(UnknownHostException uhe){
			// An unresolvable or forbidden host is kept as given, which can give a different key
			// from its resolved address.
			this.remoteHost = remoteHost;
		}catch(SecurityException se){
			this.remoteHost = remoteHost;
		}
		this.remotePort = remotePort;
		engineID = new byte[0];
	}
	
	/**
	 * Entries built by name use the name alone as their key; port -1 marks that no remote port is
	 * used.
	 */
	public SnmpEngineEntry(String engineName){
		this.transportProvider=true;
		this.engineName=engineName;
		remotePort = -1;
		engineID = new byte[0];
	}
	
    public Object getHashKey() {
	   if(!transportProvider)
	       return SnmpEngineTable.getKey(remoteHost,remotePort);
	   else
	       return getKey(engineName);
    }

	/**
	 * Must stay consistent with getHashKey: host and port for address entries, the name for named
	 * entries.
	 */
	public int hashCode(){
		if(!transportProvider)
		    return hash(remoteHost, remotePort);
		else
			return hash(engineName);
	}

    
	static Object getKey(String transportName){
	   return transportName;
	}
	
	static int hash(String remoteHost, int remotePort){
		StringBuffer sb;
		sb = new StringBuffer(remoteHost);
		sb.append(remotePort);
		return sb.toString().hashCode();
	}

	int hash(String transportname){
	   return transportname.hashCode();
	}


	/** 
	 * Sends a discovery message to the remotehost to get the engine ID.
	 * @param s Session to be used to query engine id.
	 * @return the message-id generated, if the message is sent successfully.
	 *         Returns 0 if the session is null and -1 if sending fails.
	 *         Note: This function only sends a message to get the engine-id.
	 */

	public synchronized int sendDiscoverMsg(SnmpSession s) {	
		boolean isPerfLog=SnmpAPI.isPerformanceLog(1);
		boolean isLog = SnmpAPI.isDebugLog(1);
		long start = 0;
		if(isPerfLog)
		    start=System.currentTimeMillis();
	    if(isLog)
	        SnmpAPI.debugLogging("sendDiscoverMsg", "SnmpEngineEntry", SnmpAPI.i18n("entering"));
		if (s == null) {
		    if(isLog)
		        SnmpAPI.debugLogging("sendDiscoverMsg", "SnmpEngineEntry", new StringBuffer(SnmpAPI.i18n("SnmpSession instance is null."))
			                                .append(" ").append(SnmpAPI.i18n("Returning")).append(" : ").append("0.").toString());
		    return 0;
		}
		// The report flag is turned off only for this send and restored afterwards, also on a
		// send failure.
		boolean rpt = s.getReport();
		s.setReport(false);
		SnmpMessage m = new Snmp3Message();	        
		m.setMsgVersion(3);
		if(!transportProvider)
		{
		   m.pdu.setRemoteHost(remoteHost);
		   m.pdu.setRemotePort(remotePort);
		}
		else
		{
		  m.pdu.setProtocolOptions(s.getProtocolOptions());
		}
		// -96 as a byte is 0xA0, the GET request PDU tag.
		m.pdu.setCommand((byte) -96);
		m.pdu.setSecurityModel(3);
		int msgid = 0;
		try{
			m.pdu.setUserName(SnmpAPI.v3EngineIDUserName.getBytes());
			msgid = s.send(m.pdu);
		}	
		catch (SnmpException e) {
		    if(isLog)
	            SnmpAPI.debugLogging("sendDiscoverMsg", "SnmpEngineEntry", new StringBuffer(SnmpUtils.getString("Failed discovering EngineId :"))
                                                                 .append(e.getMessage()).append(" ").append(SnmpAPI.i18n("Returning")).append(" -1.").toString());
			s.setReport(rpt);
			return -1;
		}	
		s.setReport(rpt);

		if(isPerfLog)
		    SnmpAPI.performanceLogging("sendDiscoverMsg", "SnmpEngineEntry",(System.currentTimeMillis()-start));
		if(isLog)
		    SnmpAPI.debugLogging("sendDiscoverMsg", "SnmpEngineEntry", new StringBuffer("Returning.").append(" ").append("message ID")
		                                                        .append(" : ").append(""+msgid).toString());
		return msgid;
	}   

     /*
	 * Discovers the engineID for the given session and stores it in this entry.
	 * Does nothing if the session is null.
	 */
	public synchronized void discoverEngineID(SnmpSession s){
		boolean isPerfLog=SnmpAPI.isPerformanceLog(1);
		boolean isLog = SnmpAPI.isDebugLog(1);
		long start=0;
		if(isPerfLog)
		    start=System.currentTimeMillis();
		if(isLog)
	        SnmpAPI.debugLogging("discoverEngineID", "SnmpEngineEntry", "");
		if (s == null) {
		    if(isLog)
		        SnmpAPI.debugLogging("discoverEngineID", "SnmpEngineEntry",
		                             new StringBuffer("SnmpSession is null.").append(" ").append(SnmpAPI.i18n("Returning")).append(" 0.")
		                                                          .toString());
			return;
		}
		boolean rpt = s.getReport();
		// Reports are enabled because the engine ID arrives in a report reply; the flag is
		// restored afterwards, also on a send failure.
		s.setReport(true);
		SnmpAPI api = s.getSnmpAPI();
		Object hk=null;
		
		SnmpMessage m = new Snmp3Message();	
		m.setMsgVersion(3);
		if(!transportProvider){
		   m.pdu.setRemoteHost(remoteHost);
		   m.pdu.setRemotePort(remotePort);
		   if(api.isV3DatabaseFlag())
		      hk = SnmpEngineTable.getKey(remoteHost,remotePort);
		}
		else
		{
		  if(api.isV3DatabaseFlag())
		      hk = getKey(engineName);
		  m.pdu.setProtocolOptions(s.getProtocolOptions());
		}

		m.pdu.setCommand((byte) -96);
		m.pdu.setSecurityModel(3);
		SnmpPDU p = null;
		try{
			m.pdu.setUserName(SnmpAPI.v3EngineIDUserName.getBytes());
			p = s.syncSend(m.pdu);
		}	
		catch (SnmpException e) {
			String ex = new StringBuffer(SnmpUtils.getString("Failed discovering EngineId")).append(" : ")
			                 .append(e.getMessage()).toString();
			s.setReport(rpt);
		    if(isLog)
	            SnmpAPI.debugLogging("discoverEngineID", "SnmpEngineEntry", ex);				
			return;
		}	
		
		if(p!=null) 
		{
		 engineID = ((Snmp3Message)p.msg).security.getEngineID();
		 if( api.isV3DatabaseFlag()) {
			 // Only a non-empty discovered ID is written to the database; SQL errors are ignored
			 // so discovery still sets engineID.
			 if(engineID != null && engineID.length >0)
				 try {
					 updateEngineID(api.getSnmpEngine(),engineID,hk);		
				 }catch(SQLException e) {}		
		 }
		}
		       // Runs even when no reply came, leaving engineID unchanged in that case.
		       s.setReport(rpt);	
		
		if(isPerfLog)
		    SnmpAPI.performanceLogging("discoverEngineID", "SnmpEngineEntry",(System.currentTimeMillis()-start));
		if(isLog)
	        SnmpAPI.debugLogging("discoverEngineID", "SnmpEngineEntry",
	                             new StringBuffer("engineID").append(" : ").append(""+engineID).toString());
		return;
	}

	/** This method gets the engine id from the remote host and returns the byte[]
	 * 	representation of it. 
	 * @param s SnmpSession to be used for SYNC mode, to communicate with the remote host.
	*/

	public synchronized byte[] discoverSnmpEngineID(SnmpSession s) throws SnmpException, SQLException {
		return discoverSnmpEngineID(s, 0, 0);
	}

	/** This method gets the engine id from the remote host and returns the byte[]
	 * 	representation of it. 
	 * @param s SnmpSession to be used for SYNC mode, to communicate with the remote host.
	 * @param timeout the timeout for the discovery request; ignored if negative.
	 * @param retries the retries for the discovery request; ignored if negative.
	 */

	public synchronized byte[] discoverSnmpEngineID(SnmpSession s, int timeout, int retries) throws SnmpException, SQLException {
		// With a null session both stay null; the null check below returns before they are used.
		SnmpAPI api = (s != null) ? s.getSnmpAPI() : null;
		SnmpEngineTable engtable = (api != null) ? api.getSnmpEngine() : null;
		boolean isPerfLog=SnmpAPI.isPerformanceLog(1);
		boolean isLog = SnmpAPI.isDebugLog(1);
		long start = 0;
		if(isPerfLog)
		    start=System.currentTimeMillis();
		if(isLog)
	        SnmpAPI.debugLogging("discoverSnmpEngineID", "SnmpEngineEntry", "");
		if (s == null) {
		    if(isLog)
		        SnmpAPI.debugLogging("discoverSnmpEngineID", "SnmpEngineEntry", new StringBuffer("SnmpSession is null.").append(" ")
		                             .append(SnmpAPI.i18n("Returning")).append(" 0.").toString());
		    return null;
		}
		boolean rpt = s.getReport();
		s.setReport(true);
		Object hk=null;
		SnmpMessage m = new Snmp3Message();
		
		m.setMsgVersion(3);
		// Zero values from the one-argument overload are applied as given; only negatives leave
		// the session defaults.
		if(timeout >= 0) m.pdu.setTimeout(timeout);
		if(retries >= 0) m.pdu.setRetries(retries);
		if(!transportProvider){
		   m.pdu.setRemoteHost(remoteHost);
		   m.pdu.setRemotePort(remotePort);
		   if(api.isV3DatabaseFlag())
		      hk = SnmpEngineTable.getKey(remoteHost,remotePort);
		}
		else
		{
		  if(api.isV3DatabaseFlag())
		      hk = getKey(engineName);
		  m.pdu.setProtocolOptions(s.getProtocolOptions());
		}

		m.pdu.setCommand((byte) -96);
		m.pdu.setSecurityModel(3);
		m.pdu.setUserName(SnmpAPI.v3EngineIDUserName.getBytes());

		// Register this entry in the engine table before sending the discovery request.
		if(!engtable.addEntry(this))
		    throw new SnmpException(SnmpUtils.getString("Unable to add SnmpEngineEntry to SnmpEngineTable."));

		// If syncSend throws SnmpException, this entry is removed from the table and the report
		// flag is restored before the exception is passed on.
		SnmpPDU p = null;
		try {
			p = s.syncSend(m.pdu);
		} catch(SnmpException e) {
			engtable.removeEntry(this);
			s.setReport(rpt);
			throw e;
		}
		if(p!=null) 
		{
		 engineID = ((Snmp3Message)p.msg).security.getEngineID();
		 if(engineID != null && engineID.length >0)
		 {
			 if(api.isV3DatabaseFlag())
		         updateEngineID(engtable,engineID,hk);
			s.setReport(rpt);
			if(isPerfLog)
			    SnmpAPI.performanceLogging("discoverSnmpEngineID", "SnmpEngineEntry",(System.currentTimeMillis() - start));
			if(isLog)
		        SnmpAPI.debugLogging("discoverSnmpEngineID", "SnmpEngineEntry",
		                             new StringBuffer("engineID").append(" : ").append(""+engineID).toString());
			return engineID;
		 }
		      else
		 { 
		         // An empty or missing engine ID undoes the registration so the table holds no
		         // entry without an ID.
		         engtable.removeEntry(this);		//This entry shld be removed
		         s.setReport(rpt);
		         throw new SnmpException("Discovery Failed");
		 }
		
		}
		else
		 { 
		         engtable.removeEntry(this);		//This entry shld be removed
		         s.setReport(rpt);
		         throw new SnmpException("Discovery Failed");
		 }
	}

	private void updateEngineID(SnmpEngineTable engineTable,byte[] engineID, Object hk) throws SQLException {

		DatabaseTableParams engParam = engineTable.engParams;

		// The column holds the hex-like string form of the ID rather than raw bytes.
		String engineIDStr = SnmpEngineTable.getByteString(engineID,0,engineID.length);

		// Quotes in the values are doubled so they stay inside the SQL string literals.
		StringBuffer updateQuery = new StringBuffer("UPDATE ");
		updateQuery.append(engParam.getTableName()).append(" SET ");
		updateQuery.append(engParam.getColumnName(4)).append(" = '");
		updateQuery.append(String.valueOf(engineIDStr).replace("'", "''")).append("' ");
		updateQuery.append("WHERE ");
		updateQuery.append(engParam.getColumnName(0)).append(" = '");
		// hk matches column 0, the key built from host and port or from the engine name.
		updateQuery.append(String.valueOf(hk).replace("'", "''")).append("'");

		engineTable.getDbOps().updateDB(updateQuery.toString());
		return;
	}

	public SnmpEngineEntry copy(){
		// The copy starts with a null engineID, which stays null when the source has none; the
		// transportProvider flag is carried over.
		SnmpEngineEntry cpy = new SnmpEngineEntry();
		cpy.transportProvider = transportProvider;
		if(!transportProvider){
		  cpy.remoteHost = remoteHost;
		  cpy.remotePort = remotePort;
		}
		else
		   cpy.engineName=engineName;
		// The ID bytes are cloned so changes to the copy never alter this entry.
		if(engineID != null) cpy.engineID = (byte[])engineID.clone();
		cpy.engineTime = engineTime;
		cpy.lastReceivedEngineTime = lastReceivedEngineTime;
		cpy.localTime = localTime;
		cpy.engineBoots = engineBoots;
		return cpy;
	}

	public String getEngineName(){
	    return engineName;
	}
}
