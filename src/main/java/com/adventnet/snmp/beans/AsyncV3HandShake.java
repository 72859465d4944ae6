/*
 * Runs SNMPv3 discovery and time synchronization for one principal against one agent without
 * blocking, then reports the outcome to the server's listeners. The caller configures the instance
 * through the setters and calls performDiscoveryTimeSync. If no engine ID is known, it sends a
 * discovery request and waits for callback; otherwise it goes straight to performTimeSync.
 * callback matches each response or timeout against discovMsgID or timeSyncMsgID and, on a first
 * time-sync timeout, allows one performTimeSyncSecondAttempt. Every finishing path detaches this
 * client from the session and starts a thread whose run() sends a V3HandShakeResultEvent built
 * from error and result.
 */
package com.adventnet.snmp.beans;

import com.adventnet.snmp.snmp2.ASN1Parser;
import com.adventnet.snmp.snmp2.ProtocolOptions;
import com.adventnet.snmp.snmp2.SASProtocolOptions;
import com.adventnet.snmp.snmp2.Snmp3Message;
import com.adventnet.snmp.snmp2.SnmpAPI;
import com.adventnet.snmp.snmp2.SnmpClient;
import com.adventnet.snmp.snmp2.SnmpEngineEntry;
import com.adventnet.snmp.snmp2.SnmpEngineTable;
import com.adventnet.snmp.snmp2.SnmpOID;
import com.adventnet.snmp.snmp2.SnmpPDU;
import com.adventnet.snmp.snmp2.SnmpSession;
import com.adventnet.snmp.snmp2.TcpProtocolOptionsImpl;
import com.adventnet.snmp.snmp2.UDPProtocolOptions;
import com.adventnet.snmp.snmp2.usm.USMUserEntry;
import com.adventnet.snmp.snmp2.usm.USMUserTable;
import com.adventnet.utils.LogManager;
import com.adventnet.utils.SnmpUtils;

import java.net.InetAddress;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.Enumeration;
import java.util.Hashtable;

/* The class which is used to perform the HandShake mechanism asynchronously.
* The result is passed to the registered V3HandShakeResultListeners.
*/

class AsyncV3HandShake implements SnmpClient, Runnable 
{

	/** 
	 * Target Host of the Agent.
	 */

	String targetHost = null;

	/**
	 * TargetPort of the Agent. Default is 161.
	 */
	int targetPort = 161;

	/**
	 * Protocol options of the Agent.
	 */
	ProtocolOptions options = null;

	/** 
	 * The Principal value.
	 */
	String principal = "";

	/**
	 * The engine ID value.
	 */
	byte[] engineID = new byte[0];

	/** 
	 * The Authorization Password. 
	 */
	String authPassword = "";

	/**
	 * The Privacy Password.
	 */
	String privPassword = "";

	/**
	 * The Authorization Protocol.
	 */
	int authProtocol = 20;

	/**
	 * The Privacy Protocol.
	 */
	int privProtocol;

	/** 
	 * We use this variable to find the time taken for a PDU to reach the 
	 * Agent and the corresponding response.
	 */
	long time1 = 0;

	/** 
	 * Default EngineBoots value and EngineTime value.
	 */
	int oldboots = 0, oldtime = 0;  

	/**
	 * We store the old properties of the USM user entry so that
	 * they can be restored if the timesync fails.
	 */


	int oldauthProtocol = 20;
	/**
	 * oldauthPassword stays null until a user entry's settings are captured;
	 * performTimeSyncSecondAttempt treats null as "nothing saved yet".
	 */
	String oldauthPassword = null, oldprivPassword = null;
	/**
	 * These hold an existing user entry's settings from before server.updateEntry overwrites them;
	 * every failure path writes them back when newEntry is false.
	 */
	int oldprivProtocol = 51;

	/**
	 * This is to know if a new user is created.
	 */
	boolean newEntry = false;

	/** 
	 * Structure to store the host and the port number.
	 */

	Hashtable Hostport = null; 

	/**
	 * Engine table to check if this principal has ever
	 * performed discovery.
	 */
	SnmpEngineTable engineTable = null;

	/**
	 * The USM Table to look for the entry.
	 */

	USMUserTable usmTable = null;

	/**
	 * Storing the engine entry and the user entry.
	 */
	SnmpEngineEntry engineEntry = null;
	/**
	 * user is looked up or created in a time-sync step and is the entry that callback updates or
	 * rolls back.
	 */
	USMUserEntry user = null;

	/** 
	 * Snmp Server instance.
	 */
	SnmpServer server ;

	/**
	 * SNMP session 
	 */
	SnmpSession session  ;

	/**
	 * Discovery message id 
	 */
	int discovMsgID = 0 ;    

	/**
	 * Time sync message id 
	 */

	int timeSyncMsgID = 0  ;

	/**
	 * The result event to be thrown at the end.
	 */
	String result = null , error = null;

	/**
	 * The report OIDs. Because these are not modified elsewhere, they are
	 * defined as static variables.
	 */
	static final  SnmpOID NOT_TIME_WINDOWS_OID = new 
	SnmpOID (".1.3.6.1.6.3.15.1.1.2.0");
	/**
	 * Any of these four report OIDs in a time-sync reply counts as success, since the report's
	 * security parameters carry the agent's boots and time.
	 */
	static final  SnmpOID UNSUPPORTED_SEC_LEVEL = new
	SnmpOID (".1.3.6.1.6.3.15.1.1.1.0");
	static final  SnmpOID UKN_USERNAMES_OID = new 
	SnmpOID (".1.3.6.1.6.3.15.1.1.3.0");
	static final SnmpOID DECRYPT_ERROR_OID = new
	SnmpOID (".1.3.6.1.6.3.15.1.1.6.0");

	/**
	 * Permits exactly one retry after a time-sync timeout; it is cleared before the second attempt
	 * is sent.
	 */
	private boolean firstTime = true ;

	/**
	 * All shared tables and the session come from the server, so updates made here are visible to
	 * the server's other users of those tables.
	 */
	AsyncV3HandShake(SnmpServer server) {
		this.server = server;
		engineTable = server.getSnmpEngineTable();  
		usmTable = server.getUSMTable();
		session = server.session;
		Hostport = new Hashtable();
	}

	/**
	 * Overriding the SnmpClient method from the interface.
	 */

	public void debugPrint(String s) {
		// Debug output from the SNMP layer goes to the error log, or to standard output when there
		// are no log clients.
		logErrorMessage(s);
	}

	public boolean authenticate(SnmpPDU pdu, String rem) {
		// Accepts every incoming PDU without checks.
		return true;
	}

	/** 
	 * The important part of the class. The responses of the discovery and
	 * time sync messages are posted to this method.
	 * Depending on the MsgID, the corresponding actions are taken.
	 */

	public boolean callback(SnmpSession session, SnmpPDU pdu, int msgID) {
		// host and port are filled only for a time-sync message found in Hostport; otherwise they
		// stay null and print as "null" in the messages.
		String host = null;
		String port = null;    

		if (msgID == timeSyncMsgID) {
			// Splits the stored value at its first '|', so "agent|161" gives host "agent" and port
			// "161".
			if (Hostport.containsKey(msgID+"")) { 
				String hostport = (String) Hostport.get(msgID+"");
				host = hostport.substring(0,hostport.indexOf("|"));
				port = hostport.substring(hostport.indexOf("|")+1,hostport.length());
			}
			Hostport.remove(timeSyncMsgID+"");
		}          

		/**
		 * If pdu is null, timeout has occured.
		 */

		if (pdu == null) {
			// Timeouts of requests this instance did not send are left unhandled by returning
			// false.
			if (msgID != discovMsgID && msgID != timeSyncMsgID) {
				return false;
			}

			if (msgID == discovMsgID) {
				// A discovery timeout leaves the engine entry in the table with its empty engine
				// ID.
				error = SnmpUtils.getString("Discovery failed for address :") + " " 
				+ engineEntry.getRemoteHost() +", " +
				SnmpUtils.getString("port :") + " " + engineEntry.getRemotePort()
				+" PDU Null"; 
			}
			else {
				// The first timeout resends the time sync and returns false without notifying
				// listeners; only a second timeout reaches the failure and rollback below.
				if(firstTime){
					/* perform second attempt	 */
					performTimeSyncSecondAttempt();
					firstTime = false;
					/* returning false as the boolean indicates request processed or not*/
					return false;
				}
				error = SnmpUtils.getString("Time synchronization failed for user : " 
						+ principal +" "+ SnmpUtils.getString("to host :") + " " + 
						engineEntry.getRemoteHost() + ", " + 
						SnmpUtils.getString("port :") + " " + 
						engineEntry.getRemotePort());
				// Restores the boots and time captured just before the time sync was sent.
				engineEntry.setEngineBoots(oldboots);
				engineEntry.setEngineTime(oldtime);
				// The user entry is keyed by the configured engine ID, or by the discovered one
				// when none was configured.
				byte[] syncEngineID = this.engineID;
				if (syncEngineID == null || syncEngineID.length == 0)
					syncEngineID = engineEntry.getEngineID();
				if (newEntry) {
					usmTable.removeEntry(principal.getBytes(), syncEngineID, engineEntry.getRemoteHost());
				} else {
					server.updateEntry(user, syncEngineID, oldauthProtocol, oldauthPassword
							, oldprivPassword, oldprivProtocol);
					user.setEngineEntry(engineEntry);
				}
			}
			// On failure result carries the same text as error, so listeners see it in either
			// field.
			result = error;
			// Detaching first stops further callbacks for this instance; listeners are then called
			// on a separate thread instead of inside callback.
			session.removeSnmpClient(this);
			new Thread(this).start();
			return true;
		}

		/**
		 * Discovery message. If an engine ID is received, go ahead with time synchronization.
		 */

		if (msgID == discovMsgID){

			// The discovery reply's security parameters hold the agent's engine ID.
			Snmp3Message msg = (Snmp3Message) pdu.getMsg();
			byte[] engineID = msg.getSecurity().getEngineID();
			// With a nonempty ID the entry is completed, saved to the database when the V3
			// database flag is set, and time sync starts with that ID.
			if (engineID != null && engineID.length > 0) {
				engineEntry.setEngineID(engineID); 
				if (server.isV3DatabaseFlag()){
					updateEngineID (engineID, engineEntry.getHashKey());
				}
				performTimeSync();
				return true;
			}
			else {
				// An empty ID drops the engine entry from the table and ends the handshake with an
				// error.
				engineTable.removeEntry(engineEntry);
				error = SnmpUtils.getString("Discovery failed for address :") + " " + 
				engineEntry.getRemoteHost() +", " + SnmpUtils.getString("port :") + " "
				+ engineEntry.getRemotePort()+ " Engine ID is null"; 
				result = error; 
				session.removeSnmpClient(this);
				new Thread(this).start();
				return true;
			}
		}

		/** 
		 * TimeSync message. If correct, find out the variable bindings. 
		 * If successful, update the engine time and boots, else restore the old values.
		 */

		if (msgID == timeSyncMsgID ){

			user.getSnmpEngineTime();
			long time2 = System.currentTimeMillis();
			int diff = (int) (time2 - time1);
			diff = diff/1000;

			if (pdu == null) {
				error = SnmpUtils.getString("TimeSynchronization failed for user : ") + 
				" " + principal +" " +SnmpUtils.getString(" to host :") + " " + host +", " + 
				SnmpUtils.getString("port :")  + " " + port;
				result = error;
				if (engineEntry == null){
					user.setSnmpEngineTime(oldtime);
					user.setEngineBoots(oldboots);
				}
				else{    
					engineEntry.setEngineBoots(oldboots);
					engineEntry.setEngineTime(oldtime);
				}

				byte[] engineID = this.engineID;
				if (engineID == null || engineID.length == 0)
				{
					if (engineEntry == null)
						engineID = user.getEngineID();
					else
						engineID = engineEntry.getEngineID();    
				}    

				if (newEntry) {
					String hostAddress = pdu.getRemoteHost();
					if (engineEntry != null){ 
						hostAddress = engineEntry.getRemoteHost();
					}
					else{
						if (pdu.getProtocolOptions() instanceof UDPProtocolOptions){
							UDPProtocolOptions udpOptions = (UDPProtocolOptions) pdu.getProtocolOptions();
							hostAddress = udpOptions.getRemoteAddressAsString();
						}   
					}  
					usmTable.removeEntry(principal.getBytes(), engineID, hostAddress);

				} else {
					server.updateEntry(user, engineID, oldauthProtocol,oldauthPassword
							, oldprivPassword, oldprivProtocol);
					user.setEngineEntry(engineEntry);
				}

			}   
			else if (pdu.getVariableBindings().size() > 0 &&
					pdu.getObjectID(0) != null) {
				// The first binding's OID decides success or failure.
				SnmpOID oid = pdu.getObjectID(0);
				Object obj = null;

				if (oid.equals(NOT_TIME_WINDOWS_OID) == true ||
						oid.equals(UKN_USERNAMES_OID) == true ||
						oid.equals(UNSUPPORTED_SEC_LEVEL) == true ||
						oid.equals(DECRYPT_ERROR_OID) == true) 
				{
					result = SnmpUtils.getString("TimeSynchronization succeeded for user : ")
					+ " " + principal +" " +SnmpUtils.getString("to host :") + " " + host 
					+ ", " + SnmpUtils.getString("port :")  + " " + port;
					// The boots and time from the report's security parameters become the user's;
					// e.g. boots 3 and time 500 are copied to both user and engine entry.
					int stime = ((USMUserEntry)((Snmp3Message)pdu.getMsg()).getSecurity())
					.getSnmpEngineTime();
					int boots = ((USMUserEntry)((Snmp3Message)pdu.getMsg()).getSecurity())
					.getEngineBoots();		
					user.setSnmpEngineTime(stime);
					user.setEngineBoots(boots);
					SnmpEngineEntry eentry = user.getEngineEntry();
					if (eentry != null){
						eentry.setEngineTime(stime);
						eentry.setEngineBoots(boots);
					}
					// With the database flag set, the engine entry and user are re-added; the host
					// is the engine entry's host, else the UDP remote address, else the PDU's
					// remote host.
					if (server.isV3DatabaseFlag()){
						server.getSnmpEngineTable().addEntry(eentry);
						String hostAddress = pdu.getRemoteHost();
						if (engineEntry != null)
							hostAddress = engineEntry.getRemoteHost();
						else if (pdu.getProtocolOptions() instanceof UDPProtocolOptions){
							UDPProtocolOptions udpOptions = (UDPProtocolOptions) pdu.getProtocolOptions();
							hostAddress = udpOptions.getRemoteAddressAsString();
						}
						server.getUSMTable().addEntry(user, hostAddress);
					}
				}
				else {
					// Any other OID, such as an ordinary response, is treated as failure and
					// rolled back the same way as a timeout.
					error = SnmpUtils.getString("TimeSynchronization failed for user : ") + " " + 
					principal + " "+ SnmpUtils.getString(" to host :") + " " + host + ", " + 
					SnmpUtils.getString("port :") + " " + port;
					result = error;

					if (engineEntry == null) {
						user.setSnmpEngineTime(oldtime);          
						user.setEngineBoots(oldboots);
					}
					else {    
						engineEntry.setEngineBoots(oldboots);
						engineEntry.setEngineTime(oldtime);
					}

					byte[] engineID = this.engineID;
					if (engineID == null || engineID.length == 0)
					{
						if (engineEntry == null)
							engineID = user.getEngineID();
						else
							engineID = engineEntry.getEngineID();    
					}    

					if (newEntry) {
						String hostAddress = pdu.getRemoteHost();
						if (engineEntry != null){
							hostAddress = engineEntry.getRemoteHost();
						}
						else if (pdu.getProtocolOptions() instanceof UDPProtocolOptions){
							UDPProtocolOptions udpOptions = (UDPProtocolOptions) pdu.getProtocolOptions();
							hostAddress = udpOptions.getRemoteAddressAsString();
						}   

						usmTable.removeEntry(principal.getBytes(), engineID, hostAddress);

					} else {
						server.updateEntry(user, engineID, oldauthProtocol,
								oldauthPassword,oldprivPassword, oldprivProtocol);
						user.setEngineEntry(engineEntry);
					}
				}
			}
			session.removeSnmpClient(this);
			new Thread(this).start();
			return true; 
		}
		// Responses to other message IDs are not consumed here.
		return false; 
	}


	/* perform the second attempt of time sync */

	void performTimeSyncSecondAttempt() {
		// Retry of performTimeSync that sends through sendTimeSyncSecondAttempt; it returns
		// silently when neither a configured engine ID nor an engine entry exists, and a send
		// error reports failure at once.
		byte[] engineID = this.engineID;

		if (engineID == null || engineID.length == 0)
		{
			if (engineEntry == null)
				return;
			else {
				engineID = engineEntry.getEngineID();
			}    
		}
		// The user is found by principal bytes, engine ID and the engine entry's host; if absent,
		// a new entry is built from the configured credentials.
		user = usmTable.getEntry(principal.getBytes(), engineID, engineEntry.getRemoteHost());

		if (user == null)
		{
			user= new USMUserEntry(principal.getBytes(), engineID);
			server.updateEntry(user, engineID, authProtocol, authPassword,
					privPassword,privProtocol);
			user.setEngineEntry(engineEntry);
			usmTable.addEntry(user, engineEntry.getRemoteHost());
			newEntry = true;
		}
		else {           
			// Previous settings saved by the first attempt are kept, so a failed
			// synchronization can put them back.
			if (oldauthPassword == null) {
				oldauthProtocol = user.getAuthProtocol();
				oldauthPassword = new String(user.getAuthPassword());
				oldprivPassword = new String(user.getPrivPassword());
				oldprivProtocol = user.getPrivProtocol();
			}
			server.updateEntry(user, engineID, authProtocol, authPassword,
					privPassword,privProtocol);
			user.setEngineEntry(engineEntry);
		}

		// A nonzero securityLevel needs a time sync; at 0 the handshake ends after discovery.
		if (server.securityLevel != 0) {
			ProtocolOptions protocolOpt = options;
			// Without protocol options, a UDP target is built from targetHost and targetPort.
			if (options == null) {
				protocolOpt = new UDPProtocolOptions (targetHost, targetPort);
			}
			// The engine entry's boots and time are preferred over the user's when saving values
			// for rollback.
			oldboots = user.getEngineBoots();
			oldtime = user.getSnmpEngineTime();
			if (engineEntry != null){
				oldboots = engineEntry.getEngineBoots();
				oldtime = engineEntry.getEngineTime();
			}
			// time1 records when the time-sync request was sent.
			time1 = System.currentTimeMillis();
			try {
				// A fresh request ID is passed in, and the ID returned by the send is stored and
				// used as the Hostport key.
				timeSyncMsgID = session.getSnmpAPI().genReqID();
				timeSyncMsgID = user.sendTimeSyncSecondAttempt(session,protocolOpt, timeSyncMsgID);
				Hostport.put(timeSyncMsgID + "", targetHost + "|" + targetPort + "");
			}
			catch (Exception e) {
				// On a send error the ID is cleared and failure is reported at once, since no
				// reply will arrive.
				timeSyncMsgID = 0;
				timeSyncFailed();
			}
		}
		else {
			session.removeSnmpClient (this);
			// "Discovery succeeded" is reported only when no engine ID was configured; otherwise
			// result stays null.
			if (this.engineID == null || this.engineID.length == 0){ 
				result = SnmpUtils.getString("Discovery succeeded for user : ") +
				" " + principal +" " + SnmpUtils.getString("to host :") + " " + 
				engineEntry.getRemoteHost() + ", " + SnmpUtils.getString("port :")
				+ " " + engineEntry.getRemotePort();
			}
			new Thread(this).start();
		}

	}


	/**
	 * Here the discovery and time Sync takes place. 
	 **/
	void performDiscoveryTimeSync()	{
		// Discovery is needed only when no engine ID was configured and the engine table has no
		// entry with a nonempty ID.
		if (engineID == null || engineID.length == 0)
		{
			// When server.protocol is 1 the engine table is keyed by host and port; otherwise by
			// the protocol options' session ID, with -1 as the port.
			if (server.protocol == 1)
				engineEntry = engineTable.getEntry(targetHost, targetPort);        
			else 
				engineEntry = engineTable.getEntry(options.getSessionId(), -1);

			if (engineEntry == null || engineEntry.getEngineID().length <= 0)  {
				if (engineEntry == null) {
					if (server.protocol == 1)
						engineEntry = new SnmpEngineEntry(targetHost, targetPort);         
					else 
						engineEntry = new SnmpEngineEntry(options.getSessionId());
					// The new entry goes into the table before discovery so the reply can complete
					// it in callback.
					engineTable.addEntry(engineEntry);
				}
				// The send is synchronized on the shared session object.
				synchronized (session) {
					discovMsgID = engineEntry.sendDiscoverMsg(session);
				}
				// Processing continues in callback when the discovery reply or timeout arrives.
				return;
			}
		}

		/** 
		 * If engine entry is present or if engine id is specified initially,
		 * we can go ahead with time synchronization.
		 */ 
		performTimeSync();
	}

	/**
	 * Here the time Sync takes place for NOAUTH/AUTH/AUTHPRIV 
	 * security levels
	 **/

	void performTimeSync(byte[] enginId){
		// Same flow as performTimeSync() but takes the engine ID as an argument and also writes it
		// into the engine entry.
		byte[] engineID = enginId;

		if (engineID == null || engineID.length == 0)
		{
			if (engineEntry == null)
				return;
			else {
				engineID = engineEntry.getEngineID();
			}    
		}
		user = usmTable.getEntry(principal.getBytes(), engineID, engineEntry.getRemoteHost());

		if (user == null)
		{
			user= new USMUserEntry(principal.getBytes(), engineID);
			server.updateEntry(user, engineID, authProtocol, authPassword,
					privPassword,privProtocol);
			engineEntry.setEngineID(engineID);
			user.setEngineEntry(engineEntry);
			usmTable.addEntry(user, engineEntry.getRemoteHost());
			newEntry = true;
		}
		else {           
			// Current settings are saved before updateEntry overwrites them, for rollback in
			// callback.
			oldauthProtocol = user.getAuthProtocol();
			oldauthPassword = new String(user.getAuthPassword());
			oldprivPassword = new String(user.getPrivPassword());
			oldprivProtocol = user.getPrivProtocol();
			server.updateEntry(user, engineID, authProtocol, authPassword,
					privPassword,privProtocol);
			engineEntry.setEngineID(engineID);
			user.setEngineEntry(engineEntry);
		}

		if (server.securityLevel != 0) {
			ProtocolOptions protocolOpt = options;
			if (options == null) {
				protocolOpt = new UDPProtocolOptions (targetHost, targetPort);
			}
			oldboots = user.getEngineBoots();
			oldtime = user.getSnmpEngineTime();
			if (engineEntry != null){
				oldboots = engineEntry.getEngineBoots();
				oldtime = engineEntry.getEngineTime();
			}
			time1 = System.currentTimeMillis();
			try {
				timeSyncMsgID = session.getSnmpAPI().genReqID();
				timeSyncMsgID = user.sendTimeSync(session,protocolOpt, timeSyncMsgID);
				Hostport.put(timeSyncMsgID + "", targetHost + "|" + targetPort + "");
			}
			catch (Exception e) {
				timeSyncMsgID = 0;
			}
		}
		else {
			session.removeSnmpClient (this);
			if (this.engineID == null || this.engineID.length == 0){ 
				result = SnmpUtils.getString("Discovery succeeded for user : ") +
				" " + principal +" " + SnmpUtils.getString("to host :") + " " + 
				engineEntry.getRemoteHost() + ", " + SnmpUtils.getString("port :")
				+ " " + engineEntry.getRemotePort();
			}
			new Thread(this).start();
		}
	}

	/** Tells the listeners that the time synchronization failed. */
	private void timeSyncFailed() {
		// Reports failure with the configured target host and port, since no reply exists to take
		// them from.
		error = SnmpUtils.getString("Time synchronization failed for user : ") + " " + principal
		+ " " + SnmpUtils.getString("to host :") + " " + targetHost + ", "
		+ SnmpUtils.getString("port :") + " " + targetPort;
		result = error;
		session.removeSnmpClient(this);
		new Thread(this).start();
	}

	/**
	 * Main time-sync step, called after a successful discovery and when discovery can be skipped.
	 */
	void performTimeSync(){
		byte[] engineID = this.engineID;

		// Without an engine entry there is no host to key the user by, so failure is reported
		// immediately.
		if (engineEntry == null) {
			timeSyncFailed();
			return;
		}

		if (engineID == null || engineID.length == 0)
		{
			if (engineEntry == null)
				return;
			else {
				engineID = engineEntry.getEngineID();
			}    
		}
		// The looked-up or created user gets the configured protocols and passwords through
		// server.updateEntry before the request is sent.
		user = usmTable.getEntry(principal.getBytes(), engineID, engineEntry.getRemoteHost());

		if (user == null)
		{
			user= new USMUserEntry(principal.getBytes(), engineID);
			server.updateEntry(user, engineID, authProtocol, authPassword,
					privPassword,privProtocol);
			user.setEngineEntry(engineEntry);
			usmTable.addEntry(user, engineEntry.getRemoteHost());
			newEntry = true;
		}
		else {           
			oldauthProtocol = user.getAuthProtocol();
			oldauthPassword = new String(user.getAuthPassword());
			oldprivPassword = new String(user.getPrivPassword());
			oldprivProtocol = user.getPrivProtocol();
			// The existing entry is changed in place; the saved old values are the only way back.
			server.updateEntry(user, engineID, authProtocol, authPassword,
					privPassword,privProtocol);
			user.setEngineEntry(engineEntry);
		}

		if (server.securityLevel != 0) {
			ProtocolOptions protocolOpt = options;
			if (options == null) {
				protocolOpt = new UDPProtocolOptions (targetHost, targetPort);
			}
			oldboots = user.getEngineBoots();
			oldtime = user.getSnmpEngineTime();
			if (engineEntry != null){
				oldboots = engineEntry.getEngineBoots();
				oldtime = engineEntry.getEngineTime();
			}
			// time1 is stamped before the send so it precedes any reply.
			time1 = System.currentTimeMillis();
			try {
				timeSyncMsgID = session.getSnmpAPI().genReqID();
				timeSyncMsgID = user.sendTimeSync(session,protocolOpt, timeSyncMsgID);
				Hostport.put(timeSyncMsgID + "", targetHost + "|" + targetPort + "");
			}
			catch (Exception e) {
				// Resetting the ID means no later reply can match this failed request.
				timeSyncMsgID = 0;
				timeSyncFailed();
			}
		}
		else {
			session.removeSnmpClient (this);
			if (this.engineID == null || this.engineID.length == 0){ 
				result = SnmpUtils.getString("Discovery succeeded for user : ") +
				" " + principal +" " + SnmpUtils.getString("to host :") + " " + 
				engineEntry.getRemoteHost() + ", " + SnmpUtils.getString("port :")
				+ " " + engineEntry.getRemotePort();
			}
			new Thread(this).start();
		}

	}


	/* Calls the listener for the results , by creating V3HandShakeResultEvent
	 */
	public void run() {
		// Each registered listener is called in enumeration order with the same event; with none
		// registered, only the cleanup runs.
		int size = server.discoveryTimeSyncListener.size();
		V3HandShakeResultEvent evt = new V3HandShakeResultEvent(error,result);
		evt.principal = principal;    
		evt.targetHost = targetHost;
		evt.targetPort = targetPort;
		if ( size > 0 ) {
			Enumeration e =  server.discoveryTimeSyncListener.elements();
			while (e.hasMoreElements() == true) {
				V3HandShakeResultListener ls =  (V3HandShakeResultListener) e.nextElement();
				ls.receiveHandShakeResult(evt );
			}
		}
		// The references are dropped after notification, so this instance cannot run another
		// handshake.
		engineTable = null;
		usmTable = null;
		engineEntry = null;
		user = null;
		server = null;
		session = null;
	}



	// *************************** Setting methods ********************

	void setTargetHost(String targetHost) {
		// The setters must be called before performDiscoveryTimeSync; targetHost and targetPort
		// key the engine table when server.protocol is 1 and fill Hostport.
		this.targetHost=targetHost;
	}

	void setTargetPort(int targetPort) {
		this.targetPort=targetPort;
	}


	/**
	 * The options supply the session ID when server.protocol is not 1 and carry the time sync;
	 * null means UDP to targetHost and targetPort.
	 */
	void setProtocolOptions(ProtocolOptions options) {
		this.options=options;
	}


	void setPrincipal(String principal) {
		this.principal=principal;   
	}

	void setAuthPassword(String authPassword) {
		this.authPassword=authPassword;
	}

	void setPrivPassword(String privPassword) {
		this.privPassword=privPassword;
	}

	/**
	 * A nonempty engine ID skips discovery and keys the user entry directly.
	 */
	void setEngineID(byte[] engineID) {
		this.engineID=engineID;
	}

	void setAuthProtocol(int authProtocol) {
		// authProtocol, privProtocol and the two passwords are applied to the user entry through
		// server.updateEntry before each time sync.
		this.authProtocol=authProtocol;
	}


	void setPrivProtocol(int privProtocol) {
		this.privProtocol=privProtocol;   
	}

	/**
	 * Message logging method
	 */
	void logErrorMessage (String message) {
		// Without log clients, messages go to standard output.
		if (LogManager.getLogClients() != null) {
			LogManager.logErrorMessage(message);
		}
		else {
			System.out.println(message);
		}
	}

	/**
	 * Logs info message
	 */
	void logInfoMessage(String message) {
		// Same fallback as logErrorMessage, at info level.
		if (LogManager.getLogClients() != null) {
			LogManager.logInfoMessage(message); 		
		} else {
			System.out.println(message);
		}
	}

	/**
	 * Updates the Engine ID of the entry with the given key in the database.
	 */

	private void updateEngineID (byte[] engineID, Object dbKey) 
	{ 

		session.getSnmpAPI();
		// The connection comes from SnmpAPI's static accessor; with no connection nothing is
		// written.
		Connection con = SnmpAPI.getConnection(); 

		if (con != null) {
			// The engine ID is stored as lowercase hex and bound as a statement parameter, keyed
			// by the engine entry's hash key.
			String engineIdHexString = getByteString(engineID, 0, engineID.length);    
			String strUpdateQry = "UPDATE ENGINETABLE SET ENGINEID = ? WHERE DBKEY = ?";  

			PreparedStatement st = null;
			try { 

				st = con.prepareStatement(strUpdateQry);    
				st.setString(1, engineIdHexString);
				st.setString(2, String.valueOf(dbKey));
				st.executeUpdate();
			} 
			catch(Exception ex) {
				System.out.println(SnmpUtils.getString(" Exception while updating the EngineID in EngineTable.  ") + ex);
			}
			finally {
				// The statement is closed even when the update throws, and close errors are
				// ignored.
				if (st != null) {
					try { st.close(); } catch (Exception e) { }
				}
			}
		}
	}

	/**
	 * Updates the EngineID in the database with the engine ID taken from
	 * the encoded PDU.
	 **/
	private byte[] updateEngineID(SnmpPDU pdu, SnmpSession session) 
	{   
			// Builds the key "address##port" from UDP, TCP or SAS options, e.g. host address h and
			// port 161 give "h##161"; it returns the engine ID written, or null with no connection
			// or on error.
			session.getSnmpAPI();
			Connection con = SnmpAPI.getConnection();
			byte[] eng = null;

			if (con != null) {
				String dbKey = null;   
				try {
					if (pdu.getProtocolOptions() instanceof UDPProtocolOptions) {
						UDPProtocolOptions udpOps = (UDPProtocolOptions)pdu.
						getProtocolOptions();
						String address = udpOps.getRemoteAddress().getHostAddress();
						String port = Integer.toString(udpOps.getRemotePort());
						dbKey = address+"##"+port;
					}   
					else if (pdu.getProtocolOptions() instanceof TcpProtocolOptionsImpl) {
						TcpProtocolOptionsImpl tcpOps = (TcpProtocolOptionsImpl)pdu.
						getProtocolOptions();
						String address = tcpOps.getRemoteAddress().getHostAddress();
						String port = Integer.toString(tcpOps.getRemotePort());
						dbKey = address+"##"+port;
					}
					else if (pdu.getProtocolOptions() instanceof SASProtocolOptions) {
						SASProtocolOptions sasOps = (SASProtocolOptions)pdu.
						getProtocolOptions();
						// SAS options give a host name, resolved here to its numeric address so
						// the key has the same form as the UDP and TCP cases.
						String address = (InetAddress.getByName(sasOps.getRemoteHost())).getHostAddress();
						String port = Integer.toString(sasOps.getRemotePort());
						dbKey = address+"##"+port;
					}

					// The ID is read from the PDU's raw encoded bytes, not from the decoded
					// message.
					byte[] engineID = getEngineIDFromPDU(pdu);
					String engineIdHexString = this.getByteString(engineID, 0,
							engineID.length);
					String strUpdateQry = "UPDATE  ENGINETABLE  SET  ENGINEID  = ? WHERE  DBKEY = ?";
					eng = engineID;
					PreparedStatement st = con.prepareStatement(strUpdateQry);
					st.setString(1, engineIdHexString);
					// With another options type dbKey stays null, and String.valueOf makes it the
					// text "null".
					st.setString(2, String.valueOf(dbKey));
					st.executeUpdate();
				} 
				catch(Exception ex) {
					System.out.println(SnmpUtils.getString(" Exception while " +
							"updating the EngineID in EngineTable.  ") + ex);
				}
			}
			return eng;
	}

	/**
	 * This method returns the engineID from the encoded SNMP PDU.
	 **/

	private byte[] getEngineIDFromPDU(SnmpPDU pdu) {       
		// Walks the SNMPv3 message layout: outer sequence, version, header sequence with its
		// integers and flags octet string, security model, the security-parameters octet string,
		// and its inner sequence; the first octet string inside is the engine ID.
		byte[] data   = pdu.getData();
		byte[] engineID = null;

		try {
			ASN1Parser asn1Parser = new ASN1Parser(data);
			// Each element is consumed only if its tag matches, so a missing element is skipped
			// instead of failing.
			if(asn1Parser.isMessageSequence()) {
				asn1Parser.decodeLength();
			}
			if(asn1Parser.isInteger()) {
				asn1Parser.decodeInteger();
			}
			if(asn1Parser.isMessageSequence()) {
				asn1Parser.decodeLength();
			}
			if(asn1Parser.isInteger()) {
				asn1Parser.decodeInteger();
			}
			if(asn1Parser.isInteger()) {
				asn1Parser.decodeInteger();
			}
			if(asn1Parser.isOctetString()) {
				asn1Parser.decodeOctetString();
			}
			if(asn1Parser.isInteger()) {
				asn1Parser.decodeInteger();
			}
			// Only the length of the security-parameters octet string is read, so parsing steps
			// into its contents.
			if(asn1Parser.isOctetString()) {
				asn1Parser.decodeLength();
			}
			if(asn1Parser.isMessageSequence()) {
				asn1Parser.decodeLength();
			}
			if(asn1Parser.isOctetString()) {
				// If this element is not an octet string, null is returned without an exception.
				engineID = asn1Parser.decodeOctetString();
			}
		}
		catch(Exception ex) {
			System.out.println(SnmpUtils.getString(" Unable to get the EngineID from the PDU. Invalid PDU ")+ex);
			return null;
		}
		return engineID;
	}

	/**    
	 * This method is used to convert the specified part of the byte array to  
	 * its hexadecimal string. 
	 */

	private String getByteString(byte[] data,int start,int len)  {   

		// Returns "" for a null array, a start outside the array (including any empty array), or a
		// length that runs past the end.
		if(data == null) {
			return "";
		}
		if((start < 0) || (start >= data.length)) {
			return "";
		}
		if((len< 0) || (len > (data.length - start))) {
			return "";
		}

		StringBuffer buf=new StringBuffer();    

		for(int i=start;i<start+len;i++) {
			// Masking turns the signed byte into 0 to 255; e.g. -1 gives 255, printed "ff", and 10
			// gets a leading zero to give "0a".
			int x = data[i] & 0xFF;
			if (x < 16) {
				buf.append("0");
			}
			buf.append(Integer.toHexString(x));
		}
		return buf.toString();
	}

}


// end of class AsyncV3HandShake
