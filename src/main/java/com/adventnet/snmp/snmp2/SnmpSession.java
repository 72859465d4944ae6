package com.adventnet.snmp.snmp2;

import com.adventnet.utils.LogManager;
import com.adventnet.utils.SnmpUtils;

import java.applet.Applet;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.URL;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;

/**
  * This is the SNMP session mechanism.  SnmpSession is where sending
  * and receiving of SnmpPDUs occurs.  Sending PDUs may be done either
  * synchronously, or asynchronously.  To perform an action asynchronously,
  * the requester should provide a client to notify upon completion.
  * @see         SnmpClient
  * @see         SnmpPDU
  * @see         SnmpVarBind
  */


public class SnmpSession extends Thread implements Serializable{

    /**
     * flag used for sending PDUs with broad cast property. if a PDU is set with BroadCast property
     * and its version is SNMP_V3 then the PDU will not be sent with broadcast property.
     **/
    private boolean broadCastFeatureEnable = true;

    /**
     * broadCastFeatureEnable = false will disable broadcast feature ,which means
     * all the pdu which has broadCast property will be sent as simple pdu.
     * @param broadCastFeatureEnable
     */
    public void setBroadcastFeatureEnable(boolean broadCastFeatureEnable){
         this.broadCastFeatureEnable = broadCastFeatureEnable;
    }

    /**
     * flag used to disable authentication trap.
     * by default this value is false, if some one need that to be true
     * call setDisableAuthTraps(boolean disableAuthTrap) function
     */
    public boolean disableAuthTrap =false;

    /**
     * Set to true to disable authentication failure trap. 
     * @param disableAuthTrap
     */
    public void setDisableAuthTraps(boolean disableAuthTrap){
        this.disableAuthTrap = disableAuthTrap;
    }

    /**
     * checks whether this session enabled for broadcast,which means its possible
     * to send broadcast pdu for this session.
     * @return
     */
    public boolean isBroadcastFeatureEnable(){
        return broadCastFeatureEnable;
    }
    private static final SnmpOID unsupported_security_level_oid = new SnmpOID(".1.3.6.1.6.3.15.1.1.1.0");
    private static final SnmpOID not_in_time_windows_oid = new SnmpOID(".1.3.6.1.6.3.15.1.1.2.0");

    private ConnectionListener connListener=null;
    private int version=0;
    private Hashtable snmpClients = null;

    private int id=1000000;
    private int waitTime=0;
    private SimpleDateFormat dateFormat=null;
    private String getDate(){
     SimpleDateFormat df=dateFormat;
     if(df==null)
        dateFormat = df = new SimpleDateFormat("EEE MMM dd HH:mm:ss:SSS z yyyy");
     return ((SimpleDateFormat)df.clone()).format(new Date());
    }

    /**
     * Sets the simpleDateFormat.
     * @param dateFormat
     */
    public void setSimpleDateFormat(SimpleDateFormat dateFormat) {
      this.dateFormat = dateFormat;
      if(packetSender!=null)
       packetSender.setSimpleDateFormat(this.dateFormat);
    }

    /**
     * Gets the simpledateFormat.
     * @return
     */
    public SimpleDateFormat getSimpleDateFormat() {
        return dateFormat;
    }

    /**
     * Returns the version of this session. The return value is one of 
     * SnmpAPI.SNMP_V1,  SnmpAPI.SNMP_V2 or SnmpAPI.SNMP_V3.
     */
  public int getVersion() {
		return version;
	}


    /**
     * Sets the version of this session. Valid values are SnmpAPI.SNMP_V1  SnmpAPI.SNMP_V2 and SnmpAPI.SNMP_V3.
     * @param version the protocol version for this session,
     *        which should be one of the following values:
     *        <UL>
     *        <LI> SnmpAPI.SNMP_V1
     *        <LI> SnmpAPI.SNMP_V2
     *        <LI> SnmpAPI.SNMP_V3
     *        </UL>
     */
    public void setVersion(int version) {
        if (version == SnmpAPI.SNMP_V1 || version == SnmpAPI.SNMP_V2 || version == SnmpAPI.SNMP_V3) {
            this.version = version;
        }
    }

    private boolean disableEcho=true;

    /**
     * Disables echoing back received messages that fail community authentication. The echo is disabled by default.
     * @param disableEcho disable request echo
     */
    public void disableReqEcho(boolean disableEcho){
      this.disableEcho=disableEcho;
    }

    private int socketReceiveBufferSize=0;
	/**
     * Gets the default receive buffer size for this session.
     * @return the default receive buffer size for this session
     * @exception SocketException if an I/O error occurs
     */
    public int getReceiveBufferSize() throws SocketException {
        return socketReceiveBufferSize;
    }

	 /**
    * Sets the default Receive Buffer size for this session.
    * the value set here will be used by underlying DatagramSocket object
    * to size the buffer used to receive incoming datagram.
    * @param size the value of receive buffer size
    * @exception IllegalArgumentException if value of receive buffer is incorrect
    * @exception SocketException if an I/O error occurs
    */
   public void setReceiveBufferSize(int size) throws IllegalArgumentException,SocketException {
      // The size is stored only when the transport is UDP and already open. Before open() the call
      // has no effect.
      if (transportProvider!=null && transportProvider instanceof UDPTransportImpl){
         ((UDPTransportImpl)transportProvider).setReceiveBufferSize(size);
         this.socketReceiveBufferSize=size;
      }
    }


    private boolean CALLBACK_THREAD=false;

    /**
     * Sets the callback thread. 
     * @param value set to true to use different threads to process incoming requests and in callback; set to false to use the same thread for callback
     */
    public void setCallbackthread(boolean value) {
        CALLBACK_THREAD=value;
    }

    private String community="public";

    /**
     * Gets the getCommunity name used in this session.
     * @return the community name
     */
    public String getCommunity() {
        return community;
    }

    /**
     * Sets the getCommunity name for this session.
     * @param community the getCommunity name to set.
     * @see SnmpPDU
     */
    public void setCommunity(String community) {
        this.community = community;
    }

    String writeCommunity=null;
    /**
     * Gets the community name used for set operations.
     */
    public String getWriteCommunity() {
        return writeCommunity;
    }

    /**
     * Sets the community name used for set operations.
     * @param writeCommunity
     */
    public void setWriteCommunity(String writeCommunity) {
      this.writeCommunity=writeCommunity;
    }

    private boolean setSocketParams(){
		   boolean success=false;
		   try{
		   		success=true;
		   }catch(Exception e){
		   }
		   return success;
	}
    int retries=0;

    /**
     * Gets the number of retries used in this session.
     * The maximum number of attempts that the client will send requests if a response
     * is not received is retries +1.
     * @return the value
     */
    public int getRetries() {
        return retries;
    }

    /**
     * Sets the number of retries for this session. The maximum number of attempts that the client will send requests if a response
     * is not received is retries +1.
     * @param value  retry value
     * @see SnmpPDU
     */
    public void setRetries(int value) {
        if(value>=0)
        this.retries = value;
    }

    static int sasProtocol = 1;
    /**
     * Sets the SAS protocol of this session. Supported values are 1 and 2.
     * @param protocol either 1 or 2
     */
    public void setSASProtocol(int protocol) {
        if(protocol == 1 || protocol == 2)
            sasProtocol = protocol;
    }
    /**
     * Gets the SAS protocol set for this session. 
     */
    public int getSASProtocol() {
        return sasProtocol;
    }


    int timeout=5000;

    /**
     * Gets the time out period in milliseconds for this session.
     * A normal time out value is 5000 ( 5second ). The exponential back
     * off mechanism is adopted for all retries. What this means is that the
     * retries increase the timeout interval exponentially.
     * @return the value
     */
    public int getTimeout() {
        return timeout;
    }

    /**
     * Sets the time out value for this SNMPsession in milliseconds.
     * A normal time out value is 5000 ( 5seconds ). The exponential back
     * off mechanism is adopted for all retries. What this means is that the
     * retries increase the timeout interval exponentially.
     * @param value time out
     * @see SnmpPDU through which time out values can be set for individual pdus
     */
    public void setTimeout(int value) {
        if(value>=0)
        this.timeout = value;
    }

    byte secLevelForTimeSync=1;

    /**
     * <P>This method is used to set the security level for sending Time Sync Message. By default the value is 1.</P>
     * <P>The valid security levels for this method are 1 and 3.</P>
     * @param level the security level
     */
    public void setSecLevelForTimeSync(byte level){
        if(level==3 || level==1)
          this.secLevelForTimeSync=level;
    }

    /**
     * Gets the security level for Time Synchronization Message. 
     * @return level the security level
     */
    public byte getSecLevelForTimeSync(){
        return this.secLevelForTimeSync;
    }

    byte[] userName;
    byte[] contextName;

    /**
     * Gets the SNMPv3 user name of this session.
     * @return value the user name
     */
    public byte[] getUserName() {
        return userName;
    }

    /**
     * Sets the SNMPv3 user name of this session.
     * @param value the userName value
     */
    public void setUserName(byte[] value) {
        userName = value;
    }

    /**
     * Sets the context name.
     * @param value the context
     */
    public void setContextName(byte[] value) {
        contextName = value;
    }

    /**
     * Gets the context name.
     * @return value the context name
     */
    public byte[] getContextName() {
        return contextName;
    }

    boolean isTrapAuthEnabled=false;

    /**
     * Specifies whether the trap should be authenticated.
     * By default, it is not set.
     * @param isTrapAuthEnabled true if trap authentication is enabled
     */
    public void setTrapAuthEnable(boolean isTrapAuthEnabled){
        this.isTrapAuthEnabled= isTrapAuthEnabled;

    }

    /**
     * Checks whether trap authentication is enabled.
     * @return true if enabled otherwise false
     */
    public boolean isTrapAuthEnable(){
       return this.isTrapAuthEnabled;
    }



    int packetBufferSize = 65535;

    String peername;

    /** Gets the size of the internal byte buffer.
     * @return the size of the buffer
     */
    public int getPacketBufferSize() {
        return packetBufferSize;
    }

    /**
     * Sets the size of the internal byte buffer. By default, this is set to 64k.
     * @param value the packet buffer size
     *
     */
    public void setPacketBufferSize(int value) {
		// Sizes of 8000 or less are ignored, so the buffer never drops to 8000 bytes or below.
		if(value > 8000){
			this.packetBufferSize = value;
		}
    }

    /** Gets the ip address of the host.
     * This is either the IP address or hostname.
     * @return the hostname
     */
    public String getPeername() {
        return peername;
    }

    /**
     * Sets the IP address or hostname.
     * In the case of SAS client, this the address/hostname of the 
     * SasServer, which will receive requests from this session and 
     * indirectly send to the device having the IP given in remoteHost.
     * @param value the remote host
     */
    public void setPeername(String value) {
        peername = value;
        if(protocolOptions != null) {
          if(sasFlag) {
            ((SASProtocolOptions) protocolOptions).setRemoteHost(value);
          }
          else if(udpFlag) {
            ((UDPProtocolOptions) protocolOptions).setRemoteHost(value);
          }
          else if(tcpFlag) {
            ((TcpProtocolOptionsImpl) protocolOptions).setRemoteHost(value);
          }
        }
    }









    int remote_port=0;

    /** 
     * Gets the remote port.
     * @return the port
     */
    public int getRemotePort() {
        return remote_port;
    }

    /**
     * Sets the remote port. If it is not set, the port is SnmpAPI.SNMP_PORT.
     * In the case of SAS client, this the port where
     * the SasServer will be listening for requests from this session.
     * @param value port
     */
    public void setRemotePort(int value) {
        if(value >=0 && value<65536){
        this.remote_port = value; 
        if(protocolOptions != null) {
          if(sasFlag) {
            ((SASProtocolOptions) protocolOptions).setRemotePort(value);
          }
          else if(udpFlag) {
            ((UDPProtocolOptions) protocolOptions).setRemotePort(value);
          }
        }
          
        }
    }

    private boolean report_reportPDU=false;
    /**
     * Gets whether the received response is a report PDU
     * @return true if it is a report PDU; false otherwise
     */
    public boolean getReport(){
      return report_reportPDU;
    }

    /**
     * Has no effect.
     * @param value
     * @see #getReport()
     */
    public void setReport(boolean value){
    }

    String[] local_addrs;
    /**
     * This returns the local IP address which is used by this session for sending PDUs.
     * @return String
     */
    public String[] getLocalAddresses() {
        return local_addrs;
    }

    /**
     * This method sets the local address which is to be used for sending PDUs.
     * @param value local addresses
     */
    public void setLocalAddresses(String [] value){
        local_addrs = value;


    }

    int local_port = 0;
    /**
     * Gets the local port. Once the session is opened, this is the port used by it.
     */
    public int getLocalPort() {

        return local_port;
    }

    /**
     * Sets the local port to be used for sending PDUs.
     * @param value the value for local port
     */
    public void setLocalPort(int value) {
        if(value >= 0 && value<65536)
            local_port = value;
    }

    static int startLocalPort=6000;
    /**
     * Gets the start local port in the range of ephemeral ports. 
     * It's the minimum value of the ephemeral ports.
     * @return startLocalPort
     */
    public int getStartLocalPort(){
      return startLocalPort;
    }

    /**
     * Sets the start local port in the range of ephemeral ports. It's the minimum value of the ephemeral ports.
     * @param startLocal the start local port
     */
    public void setStartLocalPort(int startLocal){
      startLocalPort=startLocal;
    }

    SASClient sasclient=null;

    /**
     * Returns the SASClient instance that is being used by this SNMP session.
     * Returns null if no SASClient is assosciated with this session. 
     * 
     * @return sasclient the sasclient object.
     */
    public SASClient getSASClient(){
      return sasclient;
    }

    Vector clients=null;

    /**
     * Gets all SnmpClients added to this session.
     * @return Vector
     */
    public Vector getSnmpClients(){
		return clients;
	}

	 /**
    * Gets the size of the SnmpClients added to this session.
    * @return the snmpClients size
    */
    public int getSnmpClientsSize() {
        return clients.size();
    }

    /**
     * Retrieves the SnmpClients to which the individual PDUs are sent.
     * @return Hashtable
     */
    public Hashtable getSnmpClientsWithID(){
        return snmpClients;
    }

    /**
     * Adds a new client to this session. Received PDUs without a client id are passed to all clients added this way.
     * @param c a new client
     */
    public void addSnmpClient(SnmpClient c) {
        if (c != null)
            clients.addElement(c);
    }

    /**
     * Adds a new client to this session and returns an id for this client. When the <code>clientId</code> is set in an individual pdu, the response for this pdu is passed to this client only.
     * @param c a new client
     * @return the client id
     */
    public synchronized int addSnmpClientWithID(SnmpClient c) {
        int cid = 0;
        if (c != null){
            // Client ids start at 1000000 and increase, under the session lock. The value 0 is
            // returned when the client is null, and it means "no client" on a PDU.
            cid=id++;
            snmpClients.put(new Integer(cid), c);
        }
        return cid;
    }

    /**
     * Removes the specified client.
     * @param client client to remove
     */
    public void removeSnmpClient(SnmpClient client) {
        if (client != null)
			    clients.removeElement(client);
    }

    /**
     * Removes all of the clients from this session.
     */
    public void removeAllSnmpClients(){
        clients.removeAllElements();
    }

    /**
     * Removes the client with the specified id.
     * @param clientId id of the client to remove
     * @see #addSnmpClientWithID(SnmpClient)
     */
    public void removeSnmpClientWithID(int clientId){
        snmpClients.remove(new Integer(clientId));
    }


    int socketTimeout = 250;
    int socketDelay = 0;
	private String cachedPeername;
	private InetAddress cachedAddress;


    /** Protocol IP. */
    public final static int IP = 1;

    /** Protocol transport provider. */
    public final static int TRANSPORT_PROVIDER= 2;

    int protocol=IP;

    private String errStr;

    /**
     * sets the protocol for this session which is used to send PDUs
     * @param protocol protocol
     */
    public void setProtocol(int protocol) {
        this.protocol = protocol;
    }

    boolean autoInformResponse= true;

    /**
     * Set the autoResponse (for an INFORM_REQ pdu) flag. if true is set here, all the session's INFORM_REQs receives automatic response.
     * if false no automatic response will be sent.
     * @param autoInformResponse true/false
    */
     public void setAutoInformResponse(boolean autoInformResponse) {
          this.autoInformResponse = autoInformResponse;
     }


     public boolean isSetAutoInformResponse() {
         return autoInformResponse;
     }

     /**
	* <p>Creates a new session which is used for sending and receiving
    * @param api SnmpAPI
	*/

    public SnmpSession(SnmpAPI api) {
        this.API = api;
        remote_port = this.API.SNMP_PORT;
        timeoutPolicy = new ExponentialTimeoutPolicy();
        clients = new Vector(1);
        snmpClients = new Hashtable(1);
        if (this.API.DEBUG)
            this.API.logMessage("\n" + SnmpProperties.getProductName());
    }

    /**
     * Returns the SnmpAPI which has created this session.
     * @return the SnmpAPI object
     */
    public SnmpAPI getSnmpAPI(){
       return API;
    }

    /**
     * Gets called when a thread for a particular SnmpSession is started
     * and is meant to do the job of receiving packets.
     */
    public void run(){
        String Info=null;
		if(SnmpAPI.isDebugLog(1))
		   Info=SnmpUtils.getString("Starting Receiver on this session");
        if (API.DEBUG){
			if(Info==null) Info=SnmpUtils.getString("Starting Receiver on this session");
            API.debugPrintLow(Info);
        }
		if(receiverThreadFlag) receiveFromTransportProvider();
    }

    /**
     * Protocol options of this session.
     */
    ProtocolOptions protocolOptions=null;

    private boolean openFlag=false;

    private String groupAddr=null;

    /**
     * Opens the session.
     * @throws SnmpException if fails to open this session
     */
    public void open() throws SnmpException {
		// A session can be opened only once. openFlag is never cleared, even by close().
		boolean debug=SnmpAPI.isDebugLog(1);

		String Info=null;
		if(openFlag) {
			Info=SnmpAPI.i18n("Cannot reopen a SnmpSession.");
			if(debug)SnmpAPI.debugLogging("open","SnmpSess",Info);
			throw new SnmpException(Info);
		}

		boolean performance=SnmpAPI.isPerformanceLog(1);
		long time_taken=0;
		if(performance)time_taken=System.currentTimeMillis();

		int protonopts=0;
		UDPProtocolOptions protop = null;
		TcpProtocolOptionsImpl tcpprotop = null;
		// With no options set and protocol IP, UDP options are built from the session fields. With
		// protocol TRANSPORT_PROVIDER and no options, the options are left null for the configured
		// provider.
		if(protocolOptions==null) {
			if(protocol==IP){
			   protonopts=1;
			   protocolOptions = new UDPProtocolOptions();
			   ((UDPProtocolOptions)protocolOptions).setRemoteHost(peername);
			   ((UDPProtocolOptions)protocolOptions).setRemotePort(remote_port);
			   ((UDPProtocolOptions)protocolOptions).setLocalAddresses(local_addrs);
			   ((UDPProtocolOptions)protocolOptions).setLocalPort(local_port);
			   ((UDPProtocolOptions)protocolOptions).setGCJFlag(GCJ_FLAG != 0);
			   protop = (UDPProtocolOptions)protocolOptions;
			}
		} else {
			if(protocolOptions instanceof UDPProtocolOptions) {
				protop=(UDPProtocolOptions)protocolOptions;
				protop.setGCJFlag(GCJ_FLAG != 0);
				protonopts=1;
				
			} else if(protocolOptions instanceof SASProtocolOptions){
				sasFlag = true;
				protonopts=2;
			}else if(protocolOptions instanceof TcpProtocolOptionsImpl){
				tcpprotop = (TcpProtocolOptionsImpl)protocolOptions;
				protonopts=3;
			}

		}

		if (debug){
            if(protonopts != 0) {
               StringBuffer sb= new StringBuffer(SnmpAPI.i18n("entering")).append("\n");
               sb.append(SnmpAPI.i18n("Protocol Option")).append(" : ");
               String remoteHost="";
               String remotePort = "";
               String localPort = "";
               if( protonopts==2){
                    sb.append(SnmpAPI.i18n("SAS"));
               } else if(protonopts==1) {
                    sb.append(SnmpAPI.i18n("UDP"));
                    remoteHost = protop.getRemoteHost();
                    remotePort = ""+protop.getRemotePort();
                    localPort = ""+protop.getLocalPort();
               } else if(protonopts==3) {
                    sb.append(SnmpAPI.i18n("TCP"));
                    remoteHost = tcpprotop.getRemoteHost();
                    remotePort = ""+tcpprotop.getRemotePort();
                    localPort = ""+tcpprotop.getLocalPort();
               }
               sb.append(" ").append(SnmpAPI.i18n("RemoteHost")).append(" : ")
                 .append(remoteHost).append(" ")
                 .append(SnmpAPI.i18n("Remote Port")).append(" : ")
                 .append(""+remotePort).append("\n")
                 .append(remotePort).append(" : ")
                 .append(SnmpAPI.i18n("Local Port")).append(" : ")
                 .append(localPort);
               SnmpAPI.debugLogging("open", "SnmpSess", sb.toString());
            }

		}
		transportProvider=openTransportProvider();
		if(transportProvider != null) {
			if(transportProvider instanceof UDPTransportImpl){
				udpFlag = true;
			}		
			else if(transportProvider instanceof TcpTransportImpl){
				tcpFlag = true;
			}		
			else if(transportProvider instanceof SASTransportImpl) {
				sasFlag = true;
			}
		}
		if(protocolOptions instanceof SASProtocolOptions){
			sasclient=((SASProtocolOptions)protocolOptions).getSASClient();
			sasProtocol = ((SASProtocolOptions)protocolOptions).getProtocol();
		}
		Object groupKey=null;
		if(protop != null) {
			socketReceiveBufferSize=protop.getReceiveBufferSize();
			local_addrs = protop.getLocalAddresses();
			local_port = protop.getLocalPort();
			int addr_ind = protop.getLocalAddressIndex();
			// A negative address index means no local address could be bound, so the open is
			// refused before any group or thread is registered.
			if(addr_ind < 0 )
			{
				String msg = SnmpUtils.getString("Cannot create socket.");
				if(debug)SnmpAPI.debugLogging("open","SnmpSess",msg);
				try{ transportProvider.close(); }catch(IOException ioe){}
				isSessionEstablished=false;
				throw new SnmpException(msg);
			}
			groupAddr=local_addrs[addr_ind];
			groupKey=API.getGroupKey(groupAddr,local_port);
		} else if(tcpprotop != null) {
			socketReceiveBufferSize=tcpprotop.getReceiveBufferSize();
			local_addrs = tcpprotop.getLocalAddresses();
			local_port = tcpprotop.getLocalPort();
			int addr_ind = tcpprotop.getLocalAddressIndex();
			if(addr_ind < 0 )
			{
				String msg = SnmpUtils.getString("Cannot create socket.");
				if(debug)SnmpAPI.debugLogging("open","SnmpSess",msg);
				throw new SnmpException(msg);
			}
			if(local_addrs != null)
			{
				groupAddr = local_addrs[addr_ind];
				groupKey = API.getGroupKey(groupAddr,local_port);
			}
			else
			{

				groupAddr = "127.0.0.1";
				groupKey = API.getGroupKey(groupAddr,local_port);
			}
		}	else { groupAddr="127.0.0.1"; groupKey=API.getGroupKey(groupAddr,local_port); }

		group=new SnmpGroup();
		API.addElement(groupKey,group);
		openFlag = true;
		closeSocket = false;
		// The receiver thread is started only after the transport and group exist, because run()
		// reads from the transport at once.
		start();

		API.sessionList.addElement(this);
		if(performance)SnmpAPI.performanceLogging("open","SnmpSess",System.currentTimeMillis() - time_taken);
		if(debug) SnmpAPI.debugLogging("open","SnmpSess",new StringBuffer(SnmpAPI.i18n("returning")).append(" : ").append(SnmpAPI.i18n("session opened")).toString());
	}


	private String providerClassName;

    public void setTransportProvider(String s) {
        providerClassName = s;
    }

    public String getTransportProvider() {
        return providerClassName;
    }

	private SnmpTransportProvider openTransportProvider() throws SnmpException{
		boolean performance=SnmpAPI.isPerformanceLog(2);
		boolean debug=SnmpAPI.isDebugLog(2);
		long time_taken=0;
		if(performance)time_taken=System.currentTimeMillis();

		if(debug) SnmpAPI.debugLogging("openTransProv","SnmpSess",new StringBuffer(SnmpAPI.i18n("entering")).toString());

		String errorMsg=null;
		SnmpTransportProvider transportProvider=null;
		try{
			transportProvider = initTransportProvider();
		}catch(Exception e){
			errorMsg = SnmpUtils.getString("Transport provider not configured");
			if(debug)	SnmpAPI.debugLogging("openTransProv","SnmpSess",errorMsg);
			SnmpAPI.debugPrintHigh(errorMsg);
			throw new SnmpException(errorMsg);
		}
		try{
			transportProvider.open(protocolOptions);
			isSessionEstablished=true;
			if(performance)SnmpAPI.performanceLogging("openTransProv","SnmpSess",System.currentTimeMillis() - time_taken);
			if(debug) SnmpAPI.debugLogging("openTransProv","SnmpSess",new StringBuffer(SnmpAPI.i18n("returning")).append(" : ").toString());
			return transportProvider;
		}catch(Exception e){
			errorMsg = SnmpUtils.getString("Error in open : ")+" "+e.getMessage();
			if(debug) SnmpAPI.debugLogging("openTransProv","SnmpSess",errorMsg);
			SnmpAPI.debugPrintHigh(errorMsg);
			throw new SnmpException(errorMsg);

		}
	}
	private boolean sasFlag=false;
	private boolean udpFlag=false;
    private boolean tcpFlag=false;
	/** Opens a new session for Applet. 
	 * @param applet applet instance
	 */
	public void open(Applet applet) throws SnmpException {
		boolean performance=SnmpAPI.isPerformanceLog(1);
		boolean debug=SnmpAPI.isDebugLog(1);
		long time_taken=0;
		if(performance)time_taken=System.currentTimeMillis();
		String Info=null;

		if(debug) SnmpAPI.debugLogging("open(Applet)","SnmpSess",new StringBuffer(SnmpAPI.i18n("entering")).append(" : ").toString());

		sasFlag = true;
		if(GCJ_FLAG != 0){
			Info=SnmpUtils.getString("Applet not supported");
			if(debug) SnmpAPI.debugLogging("open(Applet)","SnmpSess",Info);
			throw new SnmpException(Info);
		}
		SASProtocolOptions sasopts = null;
		if(protocolOptions == null){
			sasopts = new SASProtocolOptions();
			sasopts.setLocalPort(local_port);
			sasopts.setProtocol(sasProtocol);
			sasopts.setApplet(applet);
			protocolOptions = sasopts;
		} else {
			if(!(protocolOptions instanceof SASProtocolOptions)) {
				Info = new StringBuffer(SnmpUtils.getString("Invalid ProtocolOptions")).append(" : ")
 				.append(SnmpUtils.getString("SASProtocolOption only supported for applet")).toString();
				if(debug) SnmpAPI.debugLogging("open(Applet)","SnmpSess",Info);
				throw new SnmpException(Info);
			}
			sasopts = (SASProtocolOptions)protocolOptions;
		}
		try{
			transportProvider=openTransportProvider();
		}catch(SnmpException se){
			Info = SnmpUtils.getString("Unable to create SASClient");
			if(debug) SnmpAPI.debugLogging("open(Applet)","SnmpSess",Info);
			// The SAS flag is cleared only when the failure was the SAS client itself.
			if(se.getMessage().indexOf(Info) != -1)
			 sasFlag = false;
		 throw se;
		}
		sasclient = sasopts.getSASClient();
		sasProtocol = sasopts.getProtocol();
		if(local_addrs == null) {
			local_addrs = new String[1];
			local_addrs[0] = "127.0.0.1";
		}

		// The applet path keys the group by the last local address, and close() removes it under
		// the same address.
		groupAddr=local_addrs[local_addrs.length -1];
		Object groupKey=API.getGroupKey(groupAddr,local_port);
		group=new SnmpGroup();
		API.addElement(groupKey,group);
		try {
			API.setDatabaseOperations();
		} catch (SQLException  sqle){
				 throw new SnmpException(sqle.getMessage());
		}
		closeSocket = false;
		start();
        API.sessionList.addElement(this);
		String msg = new StringBuffer(SnmpAPI.i18n("Returning")).append(" ")
           .append(SnmpUtils.getString("session opened")).toString();

		if(debug) SnmpAPI.debugLogging("open(Applet)","SnmpSess",msg);
	}

	boolean closeSocket=false;

    private TimeoutPolicy timeoutPolicy;


    /**
     * Sets the user-defined timeout policy to be used instead of the default TimeoutPolicy
	 * @param timeoutpolicy the user-defined timeout policy
     */
    public void setTimeoutPolicy(TimeoutPolicy timeoutpolicy) {
        timeoutPolicy = timeoutpolicy;
    }

    /**
     * Restores the default timeout policy
     */
    public void restoreDefaultTimeoutPolicy() {
        timeoutPolicy = new ExponentialTimeoutPolicy();
    }

    /**
     * Whether the receiver thread is enabled for this session.
     * The default value is true.
    */
    public boolean receiverThreadFlag = true;

    /**
     * This enables or disables the receiver thread for this session.
     * The default value is true.
     * @param value set to false to disable receiver thread.
     */
    public void setReceiverThread(boolean value){
      receiverThreadFlag=value;
    }

    /**
     * Closes the session. It causes the receiver thread to stop.
     */
    public void close() {
        // A session that never opened, or is already closed, is ignored. This also makes a second
        // close() call do nothing.
        if(!isSessionEstablished)
            return;
        API.sessionList.removeElement(this);
        synchronized(this) {
            // Set under the lock, so the lazy creation of the callback thread sees it and does not
            // start a new thread.
            closeSocket = true;
        }
        
		if(packetSender!=null){
			packetSender.close();
			packetSender=null;
		}
		if(snmpcallback != null){
			snmpcallback.close();
			snmpcallback=null;
		}
		if(groupAddr!=null)
			API.removeElement(groupAddr,local_port);
		try{
			if(transportProvider != null)
				transportProvider.close();
			isSessionEstablished=false;
		} catch (IOException ioe){
			String msg = ioe.getMessage();
			if(SnmpAPI.isDebugLog(2))
				SnmpAPI.debugLogging("close","SnmpSess",msg);
			API.debugPrintHigh(msg);
		}

        clients.removeAllElements();
        snmpClients.clear();
    }

    /**
     * Sends a PDU. The variable bindings must be set before using this method
     * (see {@link SnmpPDU#addVariableBinding(SnmpVarBind)}).

     * @param pdu {@link SnmpPDU}
     * @return the request id
     * @exception SnmpException  if fails to send PDU
     */
    public int send(SnmpPDU pdu) throws SnmpException{
		if(!isSessionEstablished)
			throw new SnmpException(SnmpUtils.getString("The Session has not been established."));
		if(pdu==null)
			throw new SnmpException(SnmpUtils.getString("The SnmpPDU argument is null."));

		boolean performance=SnmpAPI.isPerformanceLog(1);
		boolean debug=SnmpAPI.isDebugLog(1);
		long time_taken=0;
		if(performance)time_taken=System.currentTimeMillis();
		if(debug) SnmpAPI.debugLogging("send","SnmpSess",SnmpAPI.i18n("entering"));
		if(pdu.getVersion()==SnmpAPI.SNMP_V3){
			// A v3 PDU sent under the engine-discovery user name is marked as a discovery request.
			// Its engine entry is then cleared when the request completes or times out.
			byte[] user_name=pdu.getUserName();
			if(user_name != null)//if the user name is set for this pdu
				if(new String(user_name).equals(SnmpAPI.v3EngineIDUserName)) //if the user name equals to the v3 userName for synchronizing
					pdu.isDiscoveryRequest = true;
		}
		setPDUParams(pdu);
		// Must run after setPDUParams, which assigns the request id, and before encoding, so the
		// encoded message carries the rewritten ids.
		if((pdu.msg.msgVersion == SnmpAPI.SNMP_V3) && (sasclient!=null) && (sasclient.protocol == 2)){
			setUniqueRequestID(pdu);
		}
		encodeThisPDU(pdu);
		if(group != null)
			group.processOutPackets(pdu);
		SimplePDU simplepdu=getSimplePDUForThisPDU(pdu);
		sendSnmpData(pdu.asnParser.d_data,simplepdu,waitTime);
		if(performance)SnmpAPI.performanceLogging("send","SnmpSess",System.currentTimeMillis() - time_taken);
		if(debug) SnmpAPI.debugLogging("send","SnmpSess",new StringBuffer(SnmpAPI.i18n("entering")).append(" ").append("requestId").append(" : ").append(""+pdu.requestID).toString());
		return pdu.requestID;
	}

	private void sendSnmpData(byte[] snmpPDUData,SimplePDU simplepdu,int waitTime) throws SnmpException{
		boolean performance=SnmpAPI.isPerformanceLog(2);
		boolean debug=SnmpAPI.isDebugLog(2);
		long time_taken=0;
		String Info=null;
		if(performance)time_taken=System.currentTimeMillis();
		try {
			SnmpTransportPacket sndPkt=new SnmpTransportPacket();

			sndPkt.setProtocolData(snmpPDUData);
			sndPkt.setProtocolOptions(simplepdu.protocolOptions);

			// waitTime 0 sends directly. Any other value hands the packet to PacketSender, which
			// paces the sends and takes over enqueueing and expiry.
			if(waitTime==0){
				setTimeExpiresValue(simplepdu);
				if (simplepdu.enqueue) enQ(requestList,simplepdu);
				if (API.DEBUG||simplepdu.debugEnabled) printBeforeSending(snmpPDUData,simplepdu);
				// The SAS transport is given the remaining lifetime of the request, which is its
				// expiry time minus its send time.
				if(isSAS()) ((SASTransportImpl)transportProvider).write(sndPkt,simplepdu.time_expires - simplepdu.time_sent);
				else transportProvider.write(sndPkt);
			} else {
				if(packetSender==null){
					   packetSender=new PacketSender(transportProvider,requestList,clients,snmpClients,timeoutPolicy,dateFormat);
				}
				packetSender.send(sndPkt,simplepdu,waitTime);
			}
		} catch(Exception e) {
            // A request that failed to send is removed from the request list, so it is never
            // retried or reported as timed out.
            if(waitTime==0 && simplepdu.enqueue) deQ(requestList,simplepdu);
			Info=SnmpUtils.getString("IO error sending PDU.")+" "+SnmpUtils.getString("Send Error: ")+" "+e.getMessage();
			if (API.DEBUG) API.debugPrintMedium(Info);
			if(debug)
				SnmpAPI.debugLogging("sendSnmpData","SnmpSess",Info);
			throw new SnmpException(Info);
		}
		if(performance)SnmpAPI.performanceLogging("sendSnmpData","SnmpSess",System.currentTimeMillis() - time_taken);
		if(debug) SnmpAPI.debugLogging("sendSnmpData","SnmpSess",SnmpAPI.i18n("returning"));
  }

	//Sets the send time and the expiry time of the request.
    private void setTimeExpiresValue(SimplePDU simplepdu) {
		simplepdu.time_sent=System.currentTimeMillis();
		// A broadcast request that still carries the session's default timeout waits a fixed 2
		// minutes (2*60*1000 = 120000 ms), because replies may arrive from many agents. A per-PDU
		// timeout overrides this.
		if(simplepdu.broadCast && simplepdu.timeout==simplepdu.sessionTimeout){
			simplepdu.time_expires = simplepdu.time_sent+(2*60*1000);
		} else{
			// The attempt number passed to the timeout policy is originalRetriesValue minus the
			// retries left, so the first send uses 0 and each resend uses the next back-off step.
			simplepdu.time_expires = simplepdu.time_sent + timeoutPolicy.calculateTimeout(simplepdu.timeout,(simplepdu.originalRetriesValue-simplepdu.retries));
		}
	}

	/**
	 * The order matters. The version must be set before the request id and community are decided,
	 * and the v3 processing runs last, on the fully set up PDU, and only when it is about to be
	 * encoded.
	 */
	private void setPDUParams(SnmpPDU pdu) throws SnmpException{
       setSnmpVersionOnPDU(pdu);
       setRequestIDOnPDU(pdu);
	   setRemotePortOnPDU(pdu);
	   if((pdu.getProtocolOptions()==null)) {
            setProtocolOptionsOnPDU(pdu);
	   }
       setCommunityOnPDU(pdu);
       setWriteCommunityOnPDU(pdu);
       // syncSend has already applied the session defaults, before it computed its deadline.
       if(!pdu.syncSendFlag)
       setTimeoutAndRetriesOnPDU(pdu);
	   if(pdu.msg.alwaysEncode || pdu.asnParser.data==null)
	   processPDUForVersion3(pdu);
	}

	private boolean isUDP(){
		return (transportProvider instanceof UDPTransportImpl);
	}
	private boolean isUDP(ProtocolOptions protocolOptions){
		return (protocolOptions instanceof UDPProtocolOptions);
	}
	private boolean isTCP(){
		return (transportProvider instanceof TcpTransportImpl);
	}
	private boolean isTCP(ProtocolOptions protocolOptions){
		return (protocolOptions instanceof TcpProtocolOptionsImpl);
	}
	private boolean isSAS(){
		return (transportProvider instanceof SASTransportImpl);
	}
	private boolean isSAS(ProtocolOptions protocolOptions){
		return (protocolOptions instanceof SASProtocolOptions);
	}

	/**
	 * Makes the lightweight record kept for timeout and retry matching. Broadcast applies only
	 * when the feature is on and the message is not SNMPv3. The encoded bytes are kept only when
	 * retries remain, since only resends need them.
	 */
	private SimplePDU getSimplePDUForThisPDU(SnmpPDU pdu){
		byte[] data = null;
		boolean broadCast = false;
		if(broadCastFeatureEnable && pdu.msg.msgVersion != SnmpAPI.SNMP_V3){
				broadCast = pdu.isBroadCastEnabled();
		}
		if(pdu.retries > 0) {
			data = pdu.asnParser.d_data;
		}
		ProtocolOptions protocolOptions = pdu.getProtocolOptions();
		// The options are copied so that later changes to the PDU's options do not alter the
		// address used for resends.
		if(isUDP(protocolOptions)){
			protocolOptions = ((UDPProtocolOptions)protocolOptions).copy();
		} else if(isSAS(protocolOptions)){
			protocolOptions = ((SASProtocolOptions)protocolOptions).copy();
		} else if(isTCP(protocolOptions)){
			protocolOptions = ((TcpProtocolOptionsImpl)protocolOptions).copy();
		}
		SimplePDU simplepdu=new SimplePDU(protocolOptions, data, pdu.getVersion(), pdu.command, pdu.requestID, pdu.timeout, pdu.retries, pdu.callBackClient, pdu.getClientID(),broadCast,pdu.isDiscoveryRequest);
		simplepdu.sessionTimeout=timeout;
		pdu.broadCast = simplepdu.broadCast;
		// Only commands that expect a reply are queued for matching. -91 is included together with
		// the GET, GETNEXT, INFORM and SET requests.
		if((pdu.command==SnmpAPI.GETREQ)||(pdu.command==SnmpAPI.GETNEXTREQ)||
				(pdu.command==-91)||(pdu.command==SnmpAPI.INFORM_REQ)||(pdu.command==SnmpAPI.SETREQ)) simplepdu.enqueue=true;
				simplepdu.syncSendFlag = pdu.syncSendFlag ;
				simplepdu.debugEnabled = pdu.getDebug();
				// syncSendFlag is moved onto the SimplePDU and cleared on the PDU, so the same PDU
				// object can be sent again later as asynchronous.
				pdu.syncSendFlag=false;
		return simplepdu;
	}

	private void encodeThisPDU(SnmpPDU pdu) throws SnmpException{
		boolean debug=SnmpAPI.isDebugLog(2);
		if(pdu.msg.alwaysEncode || pdu.asnParser.data==null){
		if(!pdu.encode(this)) {
			if(pdu.asnParser.dataLength>=pdu.asnParser.PROTOCOL_MSG_LENGTH) {
				String Info=SnmpUtils.getString("Trying to allocate a VERY BIG PDU");
				SnmpAPI.debugPrintHigh(Info);
				if(debug) SnmpAPI.debugLogging("encodePDU","SnmpSess",Info);

				throw new SnmpException(Info);
			}
			String encodeError=SnmpUtils.getString("Unable to encode PDU.")+" "+pdu.getEncodeError();
			SnmpAPI.debugPrintHigh(encodeError);
			if(debug) SnmpAPI.debugLogging("encodePDU","SnmpSession",encodeError);
			throw new SnmpException(encodeError);
		}
		}
	}


	private void processPDUForVersion3(SnmpPDU pdu) throws SnmpException{
		if(pdu.msg.msgVersion == SnmpAPI.SNMP_V3) {
		   if(pdu.getUserName() == null) pdu.setUserName(userName);
		   ((Snmp3Message)pdu.msg).processMessage(this);
		}
	}

	private void setCommunityOnPDU(SnmpPDU pdu){
		if(pdu.msg.community == null) pdu.msg.community = community;
	}

	private void setWriteCommunityOnPDU(SnmpPDU pdu){
		if(pdu.getWriteCommunity()==null) pdu.setWriteCommunity(writeCommunity);
	}

	private void setRemotePortOnPDU(SnmpPDU pdu){
		if(pdu.remotePort == 0) {
			// The session port is filled in only for IP, or for the named TCP provider class.
			// Other transport providers keep port 0.
			if(protocol == IP || (protocol == TRANSPORT_PROVIDER && "com.adventnet.snmp.snmp2.TcpTransportImpl".equals(providerClassName))){
				pdu.remotePort = remote_port;
			}
		}
	}

	private void setProtocolOptionsOnPDU(SnmpPDU pdu) throws SnmpException {
		boolean debug=SnmpAPI.isDebugLog(1);
		if(sasFlag) {
			if(pdu.getRemoteHost()==null) {
				if(peername==null) pdu.setProtocolOptions(protocolOptions);
				else {
					pdu.setRemoteHost(peername);
					pdu.setProtocolOptions(new SASProtocolOptions(pdu.getRemoteHost(), pdu.getRemotePort()));
				}
			} else pdu.setProtocolOptions(new SASProtocolOptions(pdu.getRemoteHost(), pdu.getRemotePort()));//since remotehost exists, we use it
		} else if(udpFlag) {
				// When the PDU has a host name but no resolved address, the host could not be
				// resolved, and the send fails rather than going to the session peer.
				if(pdu.getAddress() == null) {
						if(pdu.getRemoteHost()!=null) {
							throw new SnmpException(SnmpUtils.getString("Session Remote Host Unknown"));
						}
						if(peername == null) pdu.setProtocolOptions(protocolOptions);
						else {
							pdu.setRemoteHost(peername);
							InetAddress inetAddr =pdu.getAddress();
							if (inetAddr == null){
								String Info=SnmpUtils.getString("Invalid address.");
								if(debug) SnmpAPI.debugLogging("setTransAddr","SnmpSess",Info);
								throw new SnmpException(Info);
							} else pdu.setProtocolOptions(new UDPProtocolOptions(pdu.getAddress(), pdu.getRemotePort()));
						}
				} else {
					pdu.setProtocolOptions(new UDPProtocolOptions(pdu.getAddress(), pdu.getRemotePort()));//since the remote address is known
				}
		} else if(tcpFlag) {
				if(pdu.getAddress() == null) {
						if(pdu.getRemoteHost()!=null) {
							throw new SnmpException(SnmpUtils.getString("Session Remote Host Unknown"));
						}
						if(peername == null) pdu.setProtocolOptions(protocolOptions);
						else {
							pdu.setRemoteHost(peername);
							InetAddress inetAddr =pdu.getAddress();
							if (inetAddr == null){
								String Info=SnmpUtils.getString("Invalid address.");
								if(debug) SnmpAPI.debugLogging("setTransAddr","SnmpSess",Info);
								throw new SnmpException(Info);
							} 
								pdu.setProtocolOptions(new TcpProtocolOptionsImpl(pdu.getAddress(), pdu.getRemotePort()));
						}
				} else {
					pdu.setProtocolOptions(new TcpProtocolOptionsImpl(pdu.getAddress(), pdu.getRemotePort()));//since the remote address is known
				}
		} else {
			pdu.setProtocolOptions(protocolOptions);
		}
	}

	private void setRequestIDOnPDU(SnmpPDU pdu){
		// Responses and reports keep the request id they were received with, so the reply matches
		// the original request.
		if((pdu.command != SnmpAPI.GETRESP) && (pdu.command != SnmpAPI.REPORT) && (pdu.reqid == 0)) pdu.reqid=API.genReqID();
		pdu.requestID = pdu.reqid;
	}

	private void setSnmpVersionOnPDU(SnmpPDU pdu){
		// A messageVersion of -1 means no version was set explicitly. errorSend marks an echoed
		// error PDU, whose version is kept as received. The flag is cleared after one use.
		if(pdu.msg.messageVersion == -1) {
			if(pdu.errorSend) pdu.errorSend = false;
			else pdu.msg.msgVersion = version;
		}
	}

	private void setTimeoutAndRetriesOnPDU(SnmpPDU pdu){
		// A value of 0 on the PDU means "use the session value", so a PDU cannot ask for zero
		// retries while the session has more.
		if(pdu.retries == 0)       pdu.retries = this.retries;
		if(pdu.timeout == 0)       pdu.timeout = this.timeout;
	}

	/**
	 * Sums the policy timeout for attempts 0..retries, giving the whole window a synchronous send
	 * may wait. For example, with timeout 5000, 2 retries and a doubling policy, the total is
	 * 5000+10000+20000 = 35000 ms.
	 */
	private long getTimeoutForSyncSend(int timeout, int retries){
		long totalTimeout = 0l;
		for(int i=0;i<=retries;i++){
        	totalTimeout += timeoutPolicy.calculateTimeout(timeout, i);
		}
		return totalTimeout;
	}

    /**
     * Sends the PDU synchronously. Waits for time out and retries after this method depending on the session/pdu values timeout and retries. The implementation of syncSend is not synchronized.
     * @param pdu {@link SnmpPDU}
     * @return the snmpPDU response
     * @exception SnmpException if fails to send PDU
     */
    public SnmpPDU syncSend(SnmpPDU pdu) throws SnmpException {
		if(!isSessionEstablished)
			throw new SnmpException(SnmpUtils.getString("The Session has not been established."));
		if(pdu==null)
			throw new SnmpException(SnmpUtils.getString("The SnmpPDU argument is null."));

		boolean performance=SnmpAPI.isPerformanceLog(1);
		boolean debug=SnmpAPI.isDebugLog(1);
		long time_taken=0;
		if(performance)time_taken=System.currentTimeMillis();
		pdu.syncSendFlag=true;
        setTimeoutAndRetriesOnPDU(pdu);
		// The deadline is computed before send(), so encoding and queueing time count against it.
		long totalTimeOute = System.currentTimeMillis()+ getTimeoutForSyncSend(pdu.timeout,pdu.retries);
		this.send(pdu);
		SnmpPDU respdu = getResponse(pdu.requestID,totalTimeOute,debug);
		// A notInTimeWindow report means the agent's time was stale. The request is re-sent once
		// with a fresh request id, unless the request was itself a time-sync probe on that OID.
		if(isNotInTimeWindow(pdu,respdu)){
			respdu = sendRequestAgain(pdu,debug);
		}
		if(performance)SnmpAPI.performanceLogging("syncSend","SnmpSess",System.currentTimeMillis() - time_taken);
		return respdu;
    }

	private SnmpPDU sendRequestAgain(SnmpPDU pdu,boolean debug) throws SnmpException{
		// Request id 0 makes setRequestIDOnPDU generate a new id. For v3 the message id is reset
		// too, so the retry is not matched to the stale exchange.
		setReqid(pdu,0);
		long timeout = System.currentTimeMillis()+ getTimeoutForSyncSend(pdu.getTimeout(),pdu.getRetries());
		pdu.syncSendFlag=true;
		int reqid = this.send(pdu);
		return getResponse(reqid,timeout,debug);
	}

	/**
	 * Returns true only when the single varbind in the response is the not-in-time-windows
	 * counter, and the sent PDU was not a GET of that counter or a GETNEXT of the
	 * unsupported-security-level counter. Those two are the sync probes, and re-sending them would
	 * loop.
	 */
	private boolean isNotInTimeWindow(SnmpPDU sendpdu,SnmpPDU recvpdu){
		boolean sendNewPDU = false;
		if( recvpdu != null &&
		recvpdu.getVariableBindings().size()==1 &&
			recvpdu.getObjectID(0).equals(not_in_time_windows_oid)){
			byte command = sendpdu.getCommand();
			Vector vec = sendpdu.getVariableBindings();
			if(vec.size() == 1){
				SnmpOID oid = sendpdu.getObjectID(0);
				if(!((command == SnmpAPI.GETREQ) && oid.equals(not_in_time_windows_oid)) &&
				!((command == SnmpAPI.GETNEXTREQ) && oid.equals(unsupported_security_level_oid))){
				   sendNewPDU = true;
				}
			} else if(vec.size() > 1){
			   sendNewPDU = true;
			}

		}
		return sendNewPDU;
	}

	private void setReqid(SnmpPDU pdu,int reqid){
		pdu.reqid = reqid;
		if(pdu.getVersion() == SnmpAPI.SNMP_V3)
		((Snmp3Message)pdu.getMsg()).setMsgID(reqid);
	}

	private SnmpPDU getResponse(int reqid,long timeout,boolean debug) throws SnmpException{
		SnmpPDU respdu=null;
		int receivedResFlag=0;
		while(true){
			receivedResFlag = checkSyncResponse(reqid);
			if(receivedResFlag == -1) {
					if(debug)
						SnmpAPI.debugLogging("syncSend","SnmpSess",
								new StringBuffer(SnmpAPI.i18n("Returning null.")).append(" ").append(
							SnmpAPI.i18n("Request timed out for the request id :"))
							.append(""+reqid).toString());
					return null;
			} else {
				if(receivedResFlag > 0) {
					if(debug)
						SnmpAPI.debugLogging("syncSend","SnmpSess",
								new StringBuffer(SnmpAPI.i18n("Returning.")).append(" ").append(
								SnmpAPI.i18n("request id")).append(" : ").append(""+reqid).toString());
					respdu=deQFromResponseList(reqid);
					return respdu;
				}
			}
			// This is a fallback only. The normal exit is checkSyncResponse returning -1 once
			// monitorRequests records the timeout. The extra 1000 ms gives the monitor time to act
			// first. When waitTime is not 0, this loop has no deadline of its own.
			if(waitTime == 0 && System.currentTimeMillis() > timeout + 1000) {
					String Info=null;
					if(SnmpAPI.isDebugLog(1)){
						Info=SnmpUtils.getString("SyncSend request Failed: ")+" "+""+reqid;
						SnmpAPI.debugLogging("syncSend","SnmpSess",Info);
					}
					if (API.DEBUG) {
						if(Info==null) {
							Info=SnmpUtils.getString("SyncSend request Failed: ")+" "+""+reqid;
							SnmpAPI.debugLogging("syncSend","SnmpSess",Info);
						}
						API.debugPrintMedium(Info);
					}
					return respdu;
			}
		}
	}

	/**
	 * Returns 1 if a response with this id is queued, -1 if the id was recorded as timed out
	 * (consuming that record), and otherwise 0 after waiting up to 100 ms. It holds the session
	 * monitor so that enQ/deQ can wake it early through notifyAll.
	 */
	synchronized int checkSyncResponse(int reqId) throws SnmpException{
		int[] resps = checkResponses();
		if(resps != null){
			for(int i=0;i<resps.length;i++){
				if(reqId==resps[i]){
					return 1;
				}
			}
		}
		if(checkTimeout(reqId)) return -1;
		else{
			 try {
				wait(100);
			 } catch(InterruptedException e) {
				Thread.currentThread().interrupt();
				throw new SnmpException(SnmpUtils.getString("Interrupted while waiting for response"));
			 }
		}
		return 0;
	}



    /**
     * Initiates a synchronous get request.
     * @param string the OID
     * @return a SnmpVar var containing the result
     * @exception SnmpException if a fatal SNMP or network error occurs
     * @see SnmpVarBind
     */
    public SnmpVar get(String string) throws SnmpException {
        SnmpOID oid;
        oid=new SnmpOID(string);
        if(oid.toValue()==null){
			String msg=SnmpUtils.getString("Invalid OID String")+" : "+string;
			API.debugPrintMedium(msg);
			if(SnmpAPI.isDebugLog(2)) SnmpAPI.debugLogging("get","SnmpSess",msg);
			throw new SnmpException(msg);
		}
		return snmpRequest(SnmpAPI.GETREQ,oid,null);
    }

  /** Initiates a synchronous get request.
	 *	@param	oid		the SnmpOID instance
	 *	@return		a SnmpVar containing the requested variable
	 *	@see		SnmpVarBind
	*/
    public SnmpVar get(SnmpOID oid) throws SnmpException {
      return snmpRequest(SnmpAPI.GETREQ,oid,null);
    }

    /**
     * Initiates a synchronous getnext request.
     * @param string OID
     * @return a SnmpVar containing the variable following the requested variable in the MIB.
     * @exception SnmpException if a fatal SNMP or network error occurs
     * @see SnmpVarBind
     */
    public SnmpVar getnext(String string) throws SnmpException {
        SnmpOID oid;
        oid=new SnmpOID(string);
        if(oid.toValue()==null){
			String msg=SnmpUtils.getString("Invalid OID String")+" : "+string;
			API.debugPrintMedium(msg);
			if(SnmpAPI.isDebugLog(2))
				SnmpAPI.debugLogging("getnext","SnmpSess",msg);
			throw new SnmpException(msg);
		}
		return snmpRequest(SnmpAPI.GETNEXTREQ,oid,null);
    }

  /** Initiates a synchronous getnext request.
	 *	@param	oid		the SnmpOID instance
	 *	@return		a SnmpVar containing the variable following the requested variable in the MIB.
	 *	@see		SnmpVarBind
	*/
	public SnmpVar getnext(SnmpOID oid) throws SnmpException {
    return snmpRequest(SnmpAPI.GETNEXTREQ,oid,null);
  }

    /**
     * Initiates a synchronous set request.
     * @param string the OID
     * @param value the value
     * @param type the type of the value
     * @return a SnmpVar containing the result
     * @exception SnmpException if a fatal SNMP or network error occurs
     * @see SnmpVarBind
     */
 public SnmpVar set(String string, String value,
                       byte type) throws SnmpException {
        SnmpOID oid;

        oid=new SnmpOID(string);

        if(oid.toValue()==null){
			String msg=SnmpUtils.getString("Invalid OID String")+" : "+string;
			API.debugPrintMedium(msg);
			if(SnmpAPI.isDebugLog(2)) SnmpAPI.debugLogging("set","SnmpSess",msg);
			throw new SnmpException(msg);
		}
        SnmpVar snmpVar = SnmpVar.createVariable(value, type);
        return snmpRequest(SnmpAPI.SETREQ,oid,snmpVar);
    }

 /** Initiates a synchronous set request.
       *	@param	oid		an instance of SnmpOID
         *	@param	value		an instance of SnmpVar
       *	@return		a SnmpVar containing the result
       *	@see		SnmpVarBind
      */
  public SnmpVar set(SnmpOID oid,SnmpVar value) throws SnmpException {
    return snmpRequest(SnmpAPI.SETREQ,oid,value);
  }

    /**
     * Sets the values for the OIDs.
     * The variable bindings that could not be set are returned in a hashtable. The key for the hashtable is the relative variable binding position and the value is the error status.
     *
     * @param oids the OIDs instance
     * @param values the SnmpVar
     * @return the partialSet response
     * @exception SnmpException if a failure occurs
     */
    public Hashtable partialSet(SnmpOID[] oids,SnmpVar[] values)  throws SnmpException{
		boolean debug=SnmpAPI.isDebugLog(2);
		String Info=null;
		if(oids != null && values != null ){
			if (oids.length != values.length){
				Info=SnmpUtils.getString("Incorrect no of OIDs and Vars");
				if(debug) SnmpAPI.debugLogging("partialSet1","SnmpSess",Info);
				throw new SnmpException(Info);
			}
			SnmpPDU pdu=new SnmpPDU();
			for(int i=0,len=oids.length;i<len;i++) {
				pdu.addVariableBinding(new SnmpVarBind(oids[i],values[i]));
			}
			pdu.setCommand(SnmpAPI.SETREQ);
			if(version==SnmpAPI.SNMP_V3 && userName!=null) {
				pdu.setUserName(userName);
			}
			return partialSet(pdu);
		}
		Info=SnmpUtils.getString("Null value for OIDs or Vars");
		if(debug) SnmpAPI.debugLogging("partialSet1","SnmpSess",Info);
		throw new SnmpException(Info);
	}

	/**
	 * Sends the set request of the pdu and retries without the failed variable bindings.
   * @param pdu 
	 * @return hashtable of the failed variable binding positions and their error status
	 * @exception SnmpException
	 */
	public Hashtable partialSet(SnmpPDU pdu)
	throws SnmpException{
		
		//OIDs for snmpV3 compliance
		String upSupportedSecurityLevel = 	".1.3.6.1.6.3.15.1.1.1.0";
		String upUsmStatsNotInTimeWindows = ".1.3.6.1.6.3.15.1.1.2.0";
		String upUsmSStatsUnknownUserNames = ".1.3.6.1.6.3.15.1.1.3.0";
		String upUsmStatsUnknownEngineIDs = ".1.3.6.1.6.3.15.1.1.4.0";
		String upUsmStatsWrongDigests = ".1.3.6.1.6.3.15.1.1.5.0";
		String upUsmStatsDecryptionErrors = ".1.3.6.1.6.3.15.1.1.6.0";

		boolean debug=SnmpAPI.isDebugLog(1);
		String Info=null;
		Hashtable errorCodes = new Hashtable();
		int variables=0;
		int i = 0;
		Vector originalVbs = (Vector)pdu.getVariableBindings().clone();
		// Each pass removes the varbind the agent rejected and re-sends the rest, until the set
		// succeeds or no varbinds remain.
		for(;pdu.getVariableBindings().size() != 0;) {
			// Request id and error fields are cleared before every pass. Otherwise the old error
			// index would be sent again and the old id would be reused.
			pdu.setReqid(0);//since we need different request id to send pdu
			pdu.setErrindex(0);
			pdu.setErrstat(0);

			SnmpPDU response = syncSend(pdu);
			// A timeout at any pass makes the whole call return null, and any errors already
			// gathered are discarded.
			if(response==null) return null;
			if(pdu.getVersion() == SnmpAPI.SNMP_V3){
				String oid = (response.getObjectID(0)).toString();

				if(oid.equals(upSupportedSecurityLevel)){
					Info = SnmpUtils.getString("usmStatsUnsupportedSecurityLevel");
					if(debug) SnmpAPI.debugLogging("partialSet2","SnmpSess",Info);
					throw new SnmpException(Info);
				} else if(oid.equals(upUsmStatsNotInTimeWindows)){
					Info = SnmpUtils.getString("usmStatsNotInTimeWindows");
					if(debug) SnmpAPI.debugLogging("partialSet2","SnmpSess",Info);
					throw new SnmpException(Info);
				} else if(oid.equals(upUsmSStatsUnknownUserNames)){
					Info = SnmpUtils.getString("usmStatsUnknownUserNames");
					if(debug) SnmpAPI.debugLogging("partialSet2","SnmpSess",Info);
					throw new SnmpException(Info);
				} else if(oid.equals(upUsmStatsWrongDigests)){
					Info = SnmpUtils.getString("usmStatsWrongDigests");
					if(debug)
					  SnmpAPI.debugLogging("partial2","SnmpSess",Info);
					throw new SnmpException(Info);
				} else if(oid.equals(upUsmStatsDecryptionErrors)){
					Info = SnmpUtils.getString("usmStatsDecryptionErrors");
					if(debug)
					  SnmpAPI.debugLogging("partial2","SnmpSess",Info);
					throw new SnmpException(Info);
				}
			}

			if(response.getErrstat()==0){
				 return errorCodes;
			}
			variables = response.getErrindex();
			if (variables!=0){
				pdu.setErrindex(response.getErrindex());//sending proper index
				pdu.fix();
				// The key is the position in the original PDU. errindex is 1-based and counts only
				// the varbinds still present, so i (the number removed so far) is added back. For
				// example, if the second failure is reported at errindex 2 after one earlier
				// removal, the key is 2+1-1 = 2.
				errorCodes.put(new Integer(variables+i-1),new Integer(response.getErrstat()));
				i++;
			} else {
				// error index = 0; that is why we need to check the errstat of all vars
				for(int j = 0; j < pdu.getVariableBindings().size() ; j++) {
					SnmpPDU pds = pdu.copyWithoutVarbinds();
					pds.setReqid(0);
					pds.setErrstat(0);
					pds.setErrindex(0);
					pds.setCommand(pdu.command);
					pds.addVariableBinding(pdu.getVariableBinding(j));
					// each single-varbind request is built on a fresh copy, not on the previous
					// response PDU.
					SnmpPDU resp = syncSend(pds);
					if(resp==null) return null;
					if(resp.getErrstat() == 0) {
						pds.removeVariableBinding(0);
					} else {
						pds.removeVariableBinding(0);
						errorCodes.put(new Integer(originalVbs.indexOf(pdu.getVariableBinding(j))),new Integer(resp.getErrstat()));
					}
				}
				return errorCodes;
			}
		}
		return errorCodes;
    }

     /**
     * Sends a synchronous get, getnext or set request for a single OID
     * and returns the resulting variable.
     * @param command
     * @param oid
     * @param var
     * @return a SnmpVar
     * @exception SnmpException
     */
     SnmpVar snmpRequest(byte command,SnmpOID oid,SnmpVar var) throws SnmpException{
		if (oid==null || oid.toValue() == null )
			throw new SnmpException(SnmpUtils.getString("The SnmpOID passed is null or invalid."));

		SnmpPDU pdu = new SnmpPDU();

		pdu.command = command;
		if (command == SnmpAPI.SETREQ) {
			SnmpVarBind vb = new SnmpVarBind();
			vb.oid = oid;
			vb.variable = var;
			pdu.variables.addElement(vb);
		} else
			pdu.addNull(oid);
		SnmpPDU inpdu = syncSend(pdu);
		if(inpdu==null) return null;
		if (inpdu.msg.msgVersion == SnmpAPI.SNMP_V1){
			if (inpdu.errstat != 0){
				String msg=SnmpUtils.getString("Response had a non-zero errorStatus value")+" : "
						+""+inpdu.errstat+". "
						+SnmpUtils.getString("ErrorString is ")+" "
						+SnmpException.exceptionString(inpdu.errstat);
				SnmpAPI.debugPrintMedium(msg);
				if(SnmpAPI.isDebugLog(1))
					SnmpAPI.debugLogging("snmpRequest","SnmpSess",msg);
				throw new SnmpException(
					SnmpException.exceptionString(inpdu.errstat));
			}
			try {
				return ((SnmpVarBind)inpdu.variables.firstElement()).variable;
			} catch (NoSuchElementException e) {
				String Info=SnmpUtils.getString("No elements in varbind.")+"Returning"+" "+"null";
				SnmpAPI.debugPrintMedium(Info);
				if(SnmpAPI.isDebugLog(1))
				 SnmpAPI.debugLogging("snmpRequest","SnmpSess",Info);
				return null;
			}
		}
		if(inpdu.msg.msgVersion >= SnmpAPI.SNMP_V2){
			int varbindErrIndex=0;
			String msg=null;
			if(inpdu.errstat!=0){
			 msg=SnmpUtils.getString("Response had a non-zero errorStatus value")
					+" : "+""+inpdu.errstat+". "
					+SnmpUtils.getString("ErrorString is")+"  "
					+SnmpException.exceptionString(inpdu.errstat);
				SnmpAPI.debugPrintMedium(msg);
				if(SnmpAPI.isDebugLog(1))
				  SnmpAPI.debugLogging("snmpRequest","SnmpSess",msg);
				  throw new SnmpException(SnmpException.exceptionString(inpdu.errstat));
			}
			int i=0;

			SnmpVarBind vb=(SnmpVarBind) inpdu.variables.firstElement();

			if((varbindErrIndex=vb.varbindErrindex)!=0){
					msg=SnmpUtils.getString("Response from the agent had a non-zero errorIndex value")
						+" : "+varbindErrIndex+". "
						+SnmpUtils.getString("Exception string is ")+" "
						+SnmpException.exceptionString((byte)varbindErrIndex);
					SnmpAPI.debugPrintMedium(msg);
					if(SnmpAPI.isDebugLog(1))
						SnmpAPI.debugLogging("snmpRequest","SnmpSess",msg);
					throw new SnmpException
					(SnmpException.exceptionString((byte)varbindErrIndex));
			}
			return vb.variable;
		}
		return null;
	}



 /**
  * Returns the received response with the given request id, or the first
  * received response if the id is 0; null if there is none.
  */
	public SnmpPDU receive(int reqid) {
        Thread.yield();
		return deQFromResponseList(reqid);
	}

	public boolean checkTimeout(int id){
		boolean rc = false;
		// The id is removed on a match, so each timeout is reported only once.
		if(timeouts.contains(new Integer(id)) && timeouts.removeElement(new Integer(id)))
			rc = true;
		return rc;

	}

   public synchronized int[] checkResponses (){
		int[] reqIds=null;
		int count=responseList.size();
		if(count>0){
			reqIds=new int[count];
			for(int index=0;index<reqIds.length;index++) {
			    SnmpPDU pdu=(SnmpPDU)responseList.elementAt(index);
				if(pdu!=null)
					reqIds[index]=pdu.requestID;
			}
		}
		return reqIds;
	}

	synchronized void enQ(Vector vector,SnmpPDU val) {
		vector.addElement(val);
		notifyAll();
	}

	synchronized void enQ(Vector vector,SimplePDU val) {
		vector.addElement(val);
		notifyAll();
	}

	synchronized void deQ(Vector vector,Object val){
	   vector.removeElement(val);
	   notifyAll();
	}

	synchronized void deQ(Vector vector,int i){
		vector.removeElementAt(i);
		notifyAll();
	}

	synchronized SimplePDU getRequest(int reqid){
		int size=requestList.size();
		SimplePDU rec_msg=null;
		SimplePDU pdu=null;
		for(int in=0;in<size;in++){
			pdu=(SimplePDU)requestList.elementAt(in);
			if(pdu.reqid==reqid){
				rec_msg=pdu;
				break;
			}
		}
		// When a wait before retry is set, a response that arrives after the request expired is
		// not matched, and monitorRequests decides the outcome instead.
		if((waitTimeToRetry>0) && (rec_msg!=null)){//an expired request is not matched when waiting before retries
			if (System.currentTimeMillis() > rec_msg.time_expires) {
				rec_msg = null;
			}
		}
		return rec_msg;
	}

		  /*
			 * Dequeue a SnmpPDU from the message queue. One wouldn't normally call
			 * this; "receive()" is appropriate here.
			 */
		synchronized SnmpPDU deQFromResponseList(int reqid) {
			int size = responseList.size();
			SnmpPDU pdu=null;
			for(int i = 0; i < size; i++) {
				SnmpPDU candidate = (SnmpPDU)responseList.elementAt(i);
				// An id of 0 takes the oldest queued response.
				if(reqid==0||candidate.requestID==reqid){
				    responseList.removeElementAt(i);
				    pdu=candidate;
					notifyAll();
					break;
				}
			  }
			return pdu;
		}

		/**
		 * For a discovery request, the engine table entry for that peer is removed too. UDP peers
		 * are keyed by host and port, and other transports by session id with port -1.
		 */
		synchronized SimplePDU deQFromRequestList(int reqid) {
			int size = requestList.size();
			SimplePDU pdu=null;
			for(int i = 0; i < size; i++) {
				 pdu = (SimplePDU)requestList.elementAt(i);
				if(pdu.reqid==reqid){
					if(pdu.discovery){
					
					SnmpEngineTable et=API.getSnmpEngine();
					ProtocolOptions options=pdu.protocolOptions;
					if(options instanceof UDPProtocolOptions) {
						UDPProtocolOptions udpOptions=(UDPProtocolOptions)options;
						et.removeEntry(udpOptions.getRemoteHost(),udpOptions.getRemotePort());
				}
				else et.removeEntry(options.getSessionId(),-1); //other protocol options are keyed by session id
				}
				requestList.removeElementAt(i);
				notifyAll();
				break;
				}
			  }
			return pdu;
		}

  /**
   * Starts the callback thread lazily under the lock, and does nothing if the session is closing.
   */
  private void notifyCallbackWithNullPDU(SnmpClient callback, int rid)
  {
	if(callback!=null){
		if(snmpcallback == null  ){
			synchronized(this){
				if(closeSocket) return;
				snmpcallback = new SnmpCallback(this);
				snmpcallback.start();
			}
		}
		snmpcallback.enQ(callback, null, rid);
  }
}

	private int waitTimeToRetry=0;

	/**
	 * To set <code>waitTimeToRetry</code>. The default value is 0.
	 * It is the <code>time</code> that will be allowed to pass after <code>timeout</code>, 
	 * in order to receive the <code>response</code> to a particular request, before retrying.
	 * @param wait
	 */
	public void setWaitTimeToRetry(int wait){
		this.waitTimeToRetry=wait;
	}


	/**
	 * Called periodically, and holds the session lock. It resends expired requests that have
	 * retries left, once waitTimeToRetry has also passed. Requests that have no retries left are
	 * moved to the timeout list, and async clients receive a null PDU. It then trims the response
	 * queue to RESP_QUEUE_SIZE.
	 */
	synchronized void monitorRequests(){
		// Retransmit requests
		int n=0;
		for (int count = 0; count < requestList.size(); count++) {
			try {
				SimplePDU pdu = (SimplePDU) requestList.elementAt(count);

				if (System.currentTimeMillis() > pdu.time_expires) {
					if (pdu.retries <= 0) {
						// deQFromRequestList removes the element at count, so the next element
						// moves into this index and is skipped in this pass. It is checked again
						// on the next call.
						deQFromRequestList(pdu.reqid);
						// The timeout list is a bounded FIFO of TIMEOUT_QUEUE_SIZE. The oldest id
						// is dropped, so a caller that polls very late may miss its timeout.
						if(timeouts.size()>=TIMEOUT_QUEUE_SIZE)
							timeouts.removeElementAt(0);
						timeouts.addElement(new Integer(pdu.reqid));
						if (!pdu.syncSendFlag){
							if(pdu.clientId!=0)
							   informClientsWithNullPDU(true,(SnmpClient)snmpClients.get(new Integer(pdu.clientId)),pdu.reqid);
							else
							   informClientsWithNullPDU(true,null,pdu.reqid);
						}
						if (API.DEBUG) printNoMoreRetries(pdu);
					} else {
                  		// A resent request is already in the request list, and clearing enqueue
                  		// stops sendSnmpData from adding it a second time.
                  		pdu.enqueue = false;
						if(System.currentTimeMillis()> waitTimeToRetry + pdu.time_expires){
                            pdu.retries--;
                            try{
                               sendSnmpData(pdu.data,pdu,0);
                             }catch(SnmpException se){
                                String Info=SnmpUtils.getString("IO error resending to ")+" "
                                            +pdu.protocolOptions.getSessionId();
                               if(SnmpAPI.isDebugLog(2))
                                  SnmpAPI.debugLogging("monitorReq","SnmpSess",Info);
                               API.debugPrintHigh(Info);
                            }
                       }
					}
				}

			} catch (Exception e) {
			}
		}

		// Garbage collect the queues
		n = responseList.size() - RESP_QUEUE_SIZE ;
		// The oldest responses that were never picked up are evicted and recorded as timed out, so
		// a synchronous waiter for them returns null.
		for(int count=0;count<n;count++)
			try{
				SnmpPDU pdu=(SnmpPDU)responseList.elementAt(0);
				responseList.removeElement(pdu);
				if(pdu!=null){
					if(timeouts.size()>=TIMEOUT_QUEUE_SIZE)
						timeouts.removeElementAt(0);
					timeouts.addElement(new Integer(pdu.requestID));
				}
			}
			catch(Exception e){ }

	}


	boolean authenticationFailed=false;

    SnmpAPI API;
    SnmpGroup group;
    private final static char[] hexUnits =
    {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
    private static int SOCK_TIMEOUT_FLAG;
    static{
        SOCK_TIMEOUT_FLAG=1;
    }

    private static int RSP_Q_SIZE=100;
    private static int TIMEOUT_Q_SIZE=50;
    
	private String messageTag=null;
	private String getMessageTag(int version){
		if(messageTag!=null) return messageTag;
		messageTag="RequestID:";
		if(version == SnmpAPI.SNMP_V3)
			messageTag="MessageID:";
		messageTag = SnmpUtils.getString(messageTag)+" ";
		return messageTag;
	}

	private void printReceivedPacket(SnmpPDU recv_msg){
		int dataLen=recv_msg.asnParser.d_data.length;
		String defaultOctets=printOctets(recv_msg.asnParser.d_data,dataLen);
		String msgTag = getMessageTag(recv_msg.getVersion())+recv_msg.requestID;
		String msg="\n"+SnmpUtils.getString("Packet from: ")+" "
						+recv_msg.protocolOptions.getSessionId()+" "+msgTag+"\n"
						+SnmpUtils.getString("Received Time:")+" "+getDate()+"\n"
						+SnmpUtils.getString("Length of SNMP DATA:")+" "+dataLen+"\n"
						+SnmpUtils.getString("DATA:")+"\n"+defaultOctets+"\n";

		if(SnmpAPI.isDebugLog(1))
		  SnmpAPI.debugLogging("printRecvdPkt","SnmpSess",msg);
		debugPrint(msg,recv_msg.clientID,recv_msg.syncSendFlag);
	}
	
	private void printLog(SnmpPDU recv_msg,String logMsg){
		String msgTag = getMessageTag(recv_msg.getVersion())+recv_msg.requestID;
		ProtocolOptions pOpts=recv_msg.getProtocolOptions();
		String host="NONE";
		if(pOpts!=null) host=pOpts.getSessionId();
		String msg=""+SnmpUtils.getString("SNMPSession :: Host : ")+" "+host+" "+msgTag+". "
						+SnmpUtils.getString("Log Time:")+" "+getDate()
						+SnmpUtils.getString(". Log Message:")+" "+logMsg+"\n";

		if(SnmpAPI.isDebugLog(1))
		  SnmpAPI.debugLogging("printRecvdPkt","SnmpSess",msg);
		debugPrint(msg,0,true);
	}

	private void printNoMoreRetries(SimplePDU pdu){
			String msgTag=getMessageTag(pdu.version)+pdu.reqid;
			String msg="\n"+SnmpUtils.getString("Timed out. No more retries to")+" \""
						+pdu.protocolOptions.getSessionId()+"\".  "+msgTag
						+"\nTime:"+" "+getDate();
			if(SnmpAPI.isDebugLog(1))
			 SnmpAPI.debugLogging("printNoRetries","SnmpSession",msg);
			debugPrint(msg,pdu.clientId,pdu.syncSendFlag);
	}


  public void setSocketParms(int wait,int delay) {
     if(SOCK_TIMEOUT_FLAG==1) {
        this.socketTimeout=wait;
        this.socketDelay=delay;
      }
  }

	Vector requestList = new Vector();
	Vector responseList = new Vector();
	Vector timeouts = new Vector();
	int RESP_QUEUE_SIZE=RSP_Q_SIZE;
	int TIMEOUT_QUEUE_SIZE=TIMEOUT_Q_SIZE;

	SnmpCallback snmpcallback=null;



	private void	sleepForThisTime(int time){
		if(time>0){
			try{
				Thread.sleep(time);
			}catch(Exception e){
			}
		}
	}

	/**
	 * Decodes one received message, authenticates it, and delivers it. A callback client on the
	 * request comes first, then the client registered by id, then all general clients. A message
	 * no callback consumed goes to the response queue. A message that fails to decode, or is
	 * discarded, is reported to the clients as a null PDU.
	 */
	void processPacket(SnmpPDU recv_msg){
		int origRequestID=recv_msg.requestID;
		int clientID=recv_msg.clientID; //initializing for informing null pdus
		int secStatus=0;
		if(group!=null)group.snmpInPkts++;

		String Info=null;
		if(API.DEBUG || recv_msg.getDebug())printReceivedPacket(recv_msg);
			try{
				printLog(recv_msg,"Going to decode ASN header");
				boolean success = recv_msg.decode();
				if(!success){
					if(group!=null)group.snmpInASNParseErrs++;
					if(SnmpAPI.isDebugLog(2))
					{
					    Info=SnmpUtils.getString("Unable to decode PDU.");
					    SnmpAPI.debugLogging("processPacket","SnmpSess",Info);
					}
					if (API.DEBUG){
						if(Info==null) Info=SnmpUtils.getString("Unable to decode PDU.");
						API.debugPrintHigh(Info);
					}
					// When decoding fails, the original request id is marked as timed out so that
					// a waiting syncSend returns null at once instead of waiting for its deadline.
					synchronized(timeouts){
						if(origRequestID!=0)
							timeouts.addElement(new Integer(origRequestID));
						recv_msg = null;
					}
				}
			} catch(SnmpException se){
				if(group!=null)group.snmpInASNParseErrs++;
				Info=null;
				if(SnmpAPI.isDebugLog(2))
				{
				     Info=SnmpUtils.getString("Error decoding Packet:")+" "+se.getMessage();
				     SnmpAPI.debugLogging("processPacket","SnmpSession",Info);
				}
				if (API.DEBUG)
				{
					if(Info==null ) Info=SnmpUtils.getString("Error decoding Packet:")+" "+se.getMessage();
						API.debugPrintHigh(Info);
				}
				synchronized(timeouts){
					if(origRequestID!=0)
						timeouts.addElement(new Integer(origRequestID));
					recv_msg = null;
				}
			}
			
		// a message that could not be decoded is reported to the clients as a null pdu below
		if(recv_msg != null){
			boolean authenticated = false;
			
			// For v1/v2c messages with community authentication on, authentication goes through
			// the security entry. A result of -1 ends processing here: the message is echoed back
			// only when echo is enabled, and nothing is delivered.
			if( (recv_msg.getVersion() != SnmpAPI.SNMP_V3) && (API.commAuthFlag == true)) {	
				SecurityModelEntry secEntry = ((Snmp3Message)recv_msg.getMsg()).getSecurity();
				// With no security entry the message is dropped silently, and no client is
				// informed.
				if(secEntry == null) return;
				int status = 0;
				printLog(recv_msg,"SNMP version : "+recv_msg.getVersion()+", going to authenticate message");
				status = secEntry.authenticateReceivedMessage((Snmp3Message)recv_msg.getMsg(),this);
				printLog(recv_msg,"SNMP version : "+recv_msg.getVersion()+", authentication completed");
				authenticated = true;
				if(status == -1)
				{
					try{
						recv_msg.errorSend = true;
						recv_msg.syncSendFlag=false;
						if(!disableEcho) {
							this.send(recv_msg);
						}
					}
					catch(SnmpException sne) {
						String errorMsg = "Error Sending PDU" + " : " + sne.getMessage();
						if(SnmpAPI.isDebugLog(1))
							SnmpAPI.debugLogging("processPacket","SnmpSess",errorMsg);
						SnmpAPI.logErrorMessage(errorMsg);
					}
					return;
				}
			}
			
			if((sasclient!=null)){
			   // On v1 traps relayed through a SAS server, an empty or 0.0.x agent address is
			   // replaced by the SAS remote host, so the trap names a reachable source.
			   if((recv_msg.command==-92) && (recv_msg.getVersion()==SnmpAPI.SNMP_V1)) {
				   String agentIP=recv_msg.getAgentAddr();
				   if((agentIP==null) || (agentIP.startsWith("0.0"))) recv_msg.setAgentAddr(sasclient.remoteHost);
			   }
			}
			if(group!=null){
			   group.processInErrors(recv_msg);
			   group.processInCommands(recv_msg);
			}

		if(((recv_msg.getVersion() == SnmpAPI.SNMP_V3) && (authenticated == false))){
			// A v3 report with no varbinds is dropped, and its request is marked as timed out so
			// that a synchronous caller does not hang.
			if(recv_msg.command == SnmpAPI.REPORT && recv_msg.variables.size() == 0) {
				Info=null;
				if(SnmpAPI.isDebugLog(2))
				{
				    Info=SnmpUtils.getString("Discarding the SNMPv3 Report message with empty varBindList received from "+recv_msg.protocolOptions.getSessionId());
				    SnmpAPI.debugLogging("processPacket","SnmpSess",Info);
				}
				if (API.DEBUG){
				    if(Info==null) Info=SnmpUtils.getString("Discarding the SNMPv3 Report message with empty varBindList received from "+recv_msg.protocolOptions.getSessionId());

					API.debugPrintHigh(Info);
				}
				recv_msg = null;
				synchronized(timeouts){
					if(origRequestID!=0)
						timeouts.addElement(new Integer(origRequestID));
				}
			} else {
				printLog(recv_msg,"SNMP version : "+recv_msg.getVersion()+", going to authenticate message. SNMP Message class : "+recv_msg.msg.getClass());
				secStatus = recv_msg.msg.authenticate(this);
				printLog(recv_msg,"SNMP version : "+recv_msg.getVersion()+", authentication completed");
				// Status 1 from authenticate means the packet is discarded. Negative values go on
				// and are shown to the general clients as debug messages below.
				if(secStatus == 1) return; //discarding the packet
			}
		}
		}
			
		if(recv_msg != null){
			boolean syncSendPDU = recv_msg.syncSendFlag;
			// The flag is cleared on the received PDU. The local copy decides whether client
			// callbacks are skipped, so a synchronous response goes only to the response queue.
			recv_msg.syncSendFlag=false;
			if(recv_msg.callBackClient != null){
               try{
				   if ( recv_msg.callBackClient.callback(this,recv_msg,origRequestID))
				       return;
			   } catch(Exception e){ }
			} else {
                 if(!syncSendPDU){
                 if(recv_msg.clientID != 0){
                    SnmpClient tclient = (SnmpClient)snmpClients.get(new Integer(recv_msg.getClientID()));
                    if(tclient!=null) {
                       try{
                       		printLog(recv_msg,"SNMP version : "+recv_msg.getVersion()+", going to authenticate message for callback client ID :"+recv_msg.clientID+". SNMP Message class : "+recv_msg.msg.getClass());
                       		boolean auth = recv_msg.msg.authenticate(this,tclient);
                       		if(auth){
                       		    printLog(recv_msg,"SNMP version : "+recv_msg.getVersion()+", authentication completed for callback client ID :"+recv_msg.clientID);
                       			boolean callbacksuccess = tclient.callback(this,recv_msg,origRequestID);
                           		// The inform response is sent after the callback, whether or not
                           		// the callback consumed the PDU.
                           		sendInformResponse(recv_msg);
                       			if (callbacksuccess)
                       			{
                           		  return;
                       			}
                       		 }
                        } catch(Exception e){ }
                    }
                  } else if (clients.size()>0){
						boolean isFirst = true;
						String dbgMsg = null;
						if(secStatus < 0) {
							if(secStatus == -1)
								dbgMsg = "Digest Failed : RemoteHost = "+recv_msg.getRemoteHost()+" : RemotePort = "+recv_msg.getRemotePort()+" : UserName = "+(new String(recv_msg.getUserName()));
							else if(secStatus == -2)
								dbgMsg = "Not In Time : RemoteHost = "+recv_msg.getRemoteHost()+" : RemotePort = "+recv_msg.getRemotePort()+" : UserName = "+(new String(recv_msg.getUserName()));
							else if(secStatus == -3)
								dbgMsg = "Unsupported Security Level : RemoteHost = "+recv_msg.getRemoteHost()+" : RemotePort = "+recv_msg.getRemotePort()+" : UserName = "+(new String(recv_msg.getUserName()));
							else if(secStatus == -4)
								dbgMsg = "Unknown UserName : RemoteHost = "+recv_msg.getRemoteHost()+" : RemotePort = "+recv_msg.getRemotePort()+" : UserName = "+(new String(recv_msg.getUserName()));
						}
						for(Enumeration e= clients.elements();e.hasMoreElements();){
							SnmpClient client = (SnmpClient)e.nextElement();
							//if the status is unsuccessful then inform all the clients about the debug message
							if(dbgMsg != null) 
								client.debugPrint(dbgMsg);
							printLog(recv_msg,"SNMP version : "+recv_msg.getVersion()+", going to authenticate message for callback multiple clients, client ID :"+client+". SNMP Message class : "+recv_msg.msg.getClass());
                       		boolean auth = recv_msg.msg.authenticate(this,client);
                       		if(auth){
                       		    printLog(recv_msg,"SNMP version : "+recv_msg.getVersion()+", authentication completed for callback multiple clients client ID :"+client);
                       			boolean callbacksuccess = client.callback(this,recv_msg,origRequestID);
								// With several general clients, the automatic inform response is
								// sent once, after the first client that authenticates, not once
								// per client.
								if(isFirst){
									isFirst = false;
									sendInformResponse(recv_msg);
								}
                           		if (callbacksuccess){
                           			return;  
                       			}
							}
	    	            }
                    }
               }
			}
			// A PDU that no callback returned true for is queued for syncSend/receive. Traps are
			// never queued (see putInResponseQueue).
			putInResponseQueue(recv_msg);
		} else {//pdu is null due to decode failure or a discarded report
				if(clientID==0) informClientsWithNullPDU(false,null,origRequestID);
				else	informClientsWithNullPDU(false,(SnmpClient)snmpClients.get(new Integer(clientID)),origRequestID);
		}
	 return;
	}



  /**
   * The timeout path (threadFlag true) may hand callbacks to the callback thread. Decode failures
   * always call the clients directly on the receiver thread. Exceptions thrown by clients are
   * ignored.
   */
  private void informClientsWithNullPDU(boolean threadFlag,SnmpClient client,int reqid){
	try{
		final SnmpPDU pdu=null;
		if(client==null) {
			for(int i=0;i<clients.size();i++){
				try{
					SnmpClient tclient=(SnmpClient)clients.elementAt(i);
					if(CALLBACK_THREAD && threadFlag)
					   notifyCallbackWithNullPDU(tclient,reqid);
					else tclient.callback(this,pdu,reqid);
				} catch(Exception e){}
			}
		} else {
			
			try{
			   if(CALLBACK_THREAD && threadFlag)
			      notifyCallbackWithNullPDU(client,reqid);
			   else client.callback(this,pdu,reqid);
			} catch(Exception e){}
		}
	}catch(Exception e){}
  }
  /**
   * Turns the received INFORM into a GET RESPONSE in place, sends it, and then restores the
   * command and error fields, so later callbacks still see the original inform.
   */
  private boolean sendInformResponse(SnmpPDU recv_msg)
  {
      int cmd = recv_msg.getCommand();
      boolean isInformResponseSent = false;
      if (cmd == SnmpAPI.INFORM_REQ && isSetAutoInformResponse() )
      {
           //send GetResponsePDU
           int errStat = recv_msg.getErrstat();
           int errIndex = recv_msg.getErrindex();
           recv_msg.setCommand(SnmpAPI.GETRESP);
           recv_msg.setErrstat(0);
           recv_msg.setErrindex(0);
           try
           {
	       //no callback is set on the GetResponsePDU pdu. So the responsePDU cannot be received back again.
			   send(recv_msg);
               isInformResponseSent = true;
           }
           catch (Exception snmpE)
           {
	           String errorMsg = SnmpUtils.getString("Error in sending response for INFORM_REQ PDU") + "\n";
               if(SnmpAPI.isDebugLog(2))
			     SnmpAPI.debugLogging("sendInformResp","SnmpSess",errorMsg);
		       API.debugPrintHigh(errorMsg);
           }
           //resetting back to the old values
           recv_msg.setCommand(SnmpAPI.INFORM_REQ);
           recv_msg.setErrstat(errStat);
           recv_msg.setErrindex(errIndex);
       }
       return isInformResponseSent;
  }


  /**
   * Formats bytes as two-digit hex separated by spaces, with a newline after every 20th byte. The
   * last byte is written outside the loop so there is no trailing separator. For example, 3 bytes
   * give "30 82 01", 8 chars = 3*3-1. buflen must be at least 1.
   */
  private String printOctets(byte[] buf,int buflen){
       char[] cbuf=new char[(buflen*3)-1];
	   int k=0; int i;
       buflen=buflen-1;
       for(i=0; i < buflen; i++) {
       	try{
       		cbuf[k++] = hexUnits[(buf[i] & 0xF0) >>> 4];
	   		cbuf[k++] = hexUnits[buf[i] & 0x0F ];
       		if((i+1)%20==0) cbuf[k++]='\n';
       		else cbuf[k++]=' ';
       	}catch(Exception e){
		}
       }
       cbuf[k++] = hexUnits[(buf[i] & 0xF0) >>> 4];
       cbuf[k++] = hexUnits[buf[i] & 0x0F ];
	   return (new String(cbuf));
  }

   static final String cmdStr[]={
	   "GET. ","GETNEXT. ","GET RESPONSE. ",
       "SET. ","TRAP. ","GETBULK. ","INFORM. ",
       "TRP2. ","REPORT. "
   };

   //request id will be printed
   private void printBeforeSending(byte[] data,SimplePDU recv_msg){
		String peer=recv_msg.protocolOptions.getSessionId();

		int reqid=recv_msg.reqid;
		String msgTag=null;
		String Info=null;
		if(recv_msg.originalRetriesValue==recv_msg.retries){
		    msgTag=getMessageTag(recv_msg.version)+recv_msg.reqid;
			Info=SnmpUtils.getString("Sent Type:")+" "
					+cmdStr[recv_msg.command-SnmpAPI.GETREQ]
					+msgTag+" "+SnmpUtils.getString("to")+" \""+peer+"\".\n"
					+SnmpUtils.getString("Sent Time:")+" "+getDate()+"\n"
					+SnmpUtils.getString("Length of SNMP DATA:")+" "+data.length+"\n"
					+SnmpUtils.getString("DATA")+"\n"
					+printOctets(data,data.length);
		} else{
			msgTag=SnmpUtils.getString(" Request ID");
			Info=SnmpUtils.getString("Timed out: Resent to ")+" "
					+peer+". "
					+msgTag+" : "+reqid+"\n"
					+SnmpUtils.getString("Sent Time:")+" "+getDate();
		}
		if(SnmpAPI.isDebugLog(1))
		  SnmpAPI.debugLogging("printBeforeSending","SnmpSess",Info);
		debugPrint(Info,recv_msg.clientId,recv_msg.syncSendFlag);
	}


	private void debugSyncSend(String Info,int clientID){
		if(clientID!=0 && LogManager.getLogClients()!=null)//if there is some client send to log clients
			LogManager.logMessage(Info,clientID);
		else SnmpAPI.debugPrintHigh(Info);
	}

	private void debugAsyncSend(String Info,int clientID){
		if(clientID!=0){
			SnmpClient client=(SnmpClient)snmpClients.get(new Integer(clientID));
			if(client!=null) client.debugPrint(Info);
			else{
				if(LogManager.getLogClients()!=null) //if not found in client vector, send to log clients
					LogManager.logMessage(Info,clientID);
			}
		} else {
			if(clients.size()>0){
				SnmpClient client=null;
				for(Enumeration enumeration=clients.elements();enumeration.hasMoreElements();){
					client=(SnmpClient)enumeration.nextElement();
					client.debugPrint(Info);
				}
			} else SnmpAPI.debugPrintHigh(Info);
		}
	}



	private void debugPrint(String Info,int clientID,boolean syncSendFlag){
		if(syncSendFlag)debugSyncSend(Info,clientID);
		else debugAsyncSend(Info,clientID);
	}


	/**
	 * A broadcast request stays in the request list after its first reply, so the replies from
	 * other agents still match it until it expires.
	 */
	private void setParamsInResponsePDU(SnmpPDU pdu,SimplePDU simplepdu){
		pdu.broadCast = simplepdu.broadCast;
		//Dequeue only when its not broadCast Pdu
		if(!simplepdu.broadCast) deQ(requestList,simplepdu);

		pdu.callBackClient = simplepdu.caller;
		pdu.time_sent = simplepdu.time_sent;
		pdu.clientID = simplepdu.clientId;
		// Write-community validation is marked only for SET requests of version 0 or 1 (v1/v2c),
		// and only when a write community is configured.
		if(simplepdu.command==SnmpAPI.SETREQ && writeCommunity!=null && simplepdu.version<=1)
			pdu.useWriteValidate=true;
		pdu.syncSendFlag=simplepdu.syncSendFlag;
		pdu.setDebug(simplepdu.debugEnabled);
	}


	/**
	 * Every incoming datagram is parsed as an Snmp3Message whatever its version. For v1/v2c,
	 * community authentication attaches the API security provider with model 1 or 2.
	 */
	private SnmpMessage getSnmpMessage(byte[] data,ProtocolOptions protocolOptions) throws SnmpException,NullPointerException {
		SimplePDU simplepdu=null;
		if(data==null){
			String Info=SnmpUtils.getString("Data is null");
			if(SnmpAPI.isDebugLog(2))
			 SnmpAPI.debugLogging("getSnmpMsg","SnmpSess",Info);
			SnmpAPI.debugPrintHigh(Info);
			throw new NullPointerException("");
		}
	    SnmpMessage message=null;
		message=new Snmp3Message(data,protocolOptions);
		if(message.msgVersion == SnmpAPI.SNMP_V1 && API.commAuthFlag == true) { 
				((Snmp3Message)message).setSecurityProvider(API.getSecurityProvider());
				((Snmp3Message)message).setSecurityModel(1);
		} else if(message.msgVersion == SnmpAPI.SNMP_V2 && API.commAuthFlag == true) {
				((Snmp3Message)message).setSecurityProvider(API.getSecurityProvider());
				((Snmp3Message)message).setSecurityModel(2);
		}
		message.pdu.time_received=System.currentTimeMillis();
		SnmpPDU pdu=message.pdu;
		simplepdu=getRequest(pdu.requestID);
		if(simplepdu!=null) setParamsInResponsePDU(pdu,simplepdu);
		else if(pdu.command==SnmpAPI.GETRESP) throw new NullPointerException("");
		return message;
   }


 /**
  * The receiver thread loop. Each datagram is read into a fresh buffer of packetBufferSize bytes.
  * A SocketException ends the thread. Other I/O errors notify the connection listener and retry
  * after socketDelay, unless the session is closing.
  */
 private void receiveFromTransportProvider(){
		UDPProtocolOptions udpOptions=null;
		UDPProtocolOptions udpOptionsForRcvBuf=null;
		if(transportProvider instanceof UDPTransportImpl){

		//To add the UDP options into the packet
			udpOptions = new UDPProtocolOptions();
			udpOptionsForRcvBuf=(UDPProtocolOptions)protocolOptions;
		}
       int numBytes;
	   byte[] data =new byte[0];
       while(true){
		  if(transportProvider!=null){
            data =new byte[packetBufferSize];
			SnmpTransportPacket packet = new SnmpTransportPacket(udpOptions,data);
            while(true) {
	          boolean debug=SnmpAPI.isDebugLog(1);
	          // The receive buffer size may be changed on the session's options after opening, so
	          // it is copied onto the read options before every read.
	          if(udpOptions!=null&&udpOptionsForRcvBuf!=null){
				  int ReceiveBufS=udpOptionsForRcvBuf.getReceiveBufferSize();
				  if(ReceiveBufS > 0)
					  udpOptions.setReceiveBufferSize(ReceiveBufS);
			  }

              try {
		          packet.setProtocolOptions(udpOptions);
				  numBytes= transportProvider.read(packet);
			  } catch (IOException e) {
				  if (e instanceof SocketException) {
							return;
				  }
				  if(connListener!=null) connListener.processConnectionDown(this,packet.getProtocolOptions());
				  if(closeSocket){
					String Info=SnmpAPI.i18n("Returning from the receiver thread.");
					if(debug) SnmpAPI.debugLogging("recvFromTransProv","SnmpSess",Info);
					return;
				  }
				  sleepForThisTime(socketDelay);
				  packet.setProtocolData(data);
				  continue;
			  }
			 if(closeSocket){
				String Info=SnmpAPI.i18n("\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\tReturning from the receiver thread.");
				if(SnmpAPI.isDebugLog(1)) SnmpAPI.debugLogging("recvFromTransProv","SnmpSess",Info);
				return;
			 }

			 ProtocolOptions protocolOption = null;
			 SnmpMessage msg = null;
			 SnmpPDU recv_msg = null;
			 try {
			  if(numBytes > 0){
				byte[] rdata = null;
				if(sasFlag)	
					rdata=packet.getProtocolData();
				else{// this is not sas so just take a copy of exact data array
					// Non-SAS data is copied to exactly numBytes, so the parser does not see the
					// unused tail of the buffer.
					rdata=new byte[numBytes];
					for(int ind=0;ind<rdata.length;ind++) rdata[ind]=data[ind];
				} 
			    protocolOption = packet.getProtocolOptions();
			  	msg = getSnmpMessage(rdata,protocolOption);
				recv_msg = msg.pdu;
				//to get the remote address and port info
				if(protocolOption instanceof UDPProtocolOptions){
				  UDPProtocolOptions udpOpts=(UDPProtocolOptions)protocolOption;
				  recv_msg.remoteAddress=udpOpts.getRemoteAddress();
				  recv_msg.remotePort=udpOpts.getRemotePort();
				  recv_msg.protocolOptions=udpOpts;
			    } else if(protocolOption instanceof SASProtocolOptions){
				  SASProtocolOptions sasOpts=(SASProtocolOptions)protocolOption;
				  recv_msg.remoteHost=sasOpts.getRemoteHost();
				  recv_msg.remotePort=sasOpts.getRemotePort();
				  recv_msg.protocolOptions=sasOpts;
			    } else if(protocolOption instanceof TcpProtocolOptionsImpl){
				  TcpProtocolOptionsImpl tcpOpts=(TcpProtocolOptionsImpl)protocolOption;
				  recv_msg.remoteHost=tcpOpts.getRemoteHost();
				  recv_msg.remotePort=tcpOpts.getRemotePort();
				  recv_msg.protocolOptions=tcpOpts;
			    } else {
				  recv_msg.setProtocolOptions(protocolOption);
			    }
			  } else {
			  	packet.setProtocolData(data);
			  	sleepForThisTime(1);
				break;
			  }
			 // When callback threading is on, the decoded PDU is handed to SnmpCallback, and
			 // processPacket is not called on this thread.
			 if(CALLBACK_THREAD){
				   if(snmpcallback == null  ){
					   // The lazy start is synchronized with the close check, so no callback
					   // thread is created after close() has set closeSocket.
					   synchronized(this){
							if(closeSocket) return;
							snmpcallback = new SnmpCallback(this);
							snmpcallback.start();
					   }
				   }
				   snmpcallback.enQ(recv_msg);
				   break;
			 }
			}catch(NullPointerException npe){
				break;
			}catch(SnmpException se){
				if(se.getMessage().startsWith(SnmpUtils.getString("Parse Header: Incorrect Scoped data"))) {
					String errMsg = se.getMessage();
					// The user name is taken as the text after the last '=' in the parse error
					// message.
					String userName = errMsg.substring(errMsg.lastIndexOf("=") + 1); 
					Vector clientV = getSnmpClients();
					for(int i = 0; i < clientV.size(); i++) {
						if(protocolOption instanceof UDPProtocolOptions)
							((SnmpClient)clientV.elementAt(i)).debugPrint("Decryption Failed :: RemoteHost :: "+((UDPProtocolOptions)protocolOption).getRemoteHost()+" :: RemotePort :: "+((UDPProtocolOptions)protocolOption).getRemotePort()+" : UserName = "+userName);
						else if(protocolOption instanceof SASProtocolOptions)
							((SnmpClient)clientV.elementAt(i)).debugPrint("Decryption Failed :: RemoteHost :: "+((SASProtocolOptions)protocolOption).getRemoteHost()+" :: RemotePort :: "+((SASProtocolOptions)protocolOption).getRemotePort()+" : UserName = "+userName);
						else if(protocolOption instanceof TcpProtocolOptionsImpl)
							((SnmpClient)clientV.elementAt(i)).debugPrint("Decryption Failed :: RemoteHost :: "+((TcpProtocolOptionsImpl)protocolOption).getRemoteHost()+" :: RemotePort :: "+((TcpProtocolOptionsImpl)protocolOption).getRemotePort()+" : UserName = "+userName);
					}
				}
				if(closeSocket){
					String Info=SnmpAPI.i18n("Returning from the receiver thread.");
					if(SnmpAPI.isDebugLog(1)) SnmpAPI.debugLogging("recvFromTransProv","SnmpSess",Info);
					return;
				}
				StringBuffer rHost=new StringBuffer();
				ProtocolOptions pOpts=packet.getProtocolOptions();
				if(pOpts!=null&&pOpts instanceof UDPProtocolOptions){
				   rHost.append(" ").append(SnmpUtils.getString("received from")).append(" ");
				   rHost.append(((UDPProtocolOptions)pOpts).getRemoteHost().toString());
				} else if(pOpts!= null&&pOpts instanceof SASProtocolOptions){
				   rHost.append(" ").append(SnmpUtils.getString("received from")).append(" ");
				   rHost.append(((SASProtocolOptions)pOpts).getRemoteHost().toString());
				}
				String Info=new StringBuffer(SnmpUtils.getString("Exception while constructing message")).append(" ")
						.append(SnmpAPI.i18n("after receiving PDU. Dropping this PDU"))
						.append(rHost.toString()).append(". ")
						.append(se.getMessage()).toString();
				if(SnmpAPI.isDebugLog(1))
				 SnmpAPI.debugLogging("recvFromTransProv","SnmpSess",Info);
				API.debugPrintHigh(Info);
				if(se.getMessage().startsWith(SnmpUtils.getString("Parse Error: Wrong SNMP Version:"))){
				  if(group!=null)group.snmpInBadVersions++;				
				}else if(group!=null)group.snmpInASNParseErrs++;
				packet.setProtocolData(data);
				break;
			}
			processPacket(recv_msg);
			// the next message is read into a fresh buffer and packet
			break;
		 }
	   } else {
			Thread.yield();
		}
      }//while(true)
  }
	
  private SnmpTransportProvider transportProvider=null;
  private String transportProviderFileName="/snmpTransport.config";

  /**
   * Order of choice: an explicitly set class name first. Then, for TRANSPORT_PROVIDER or options
   * that are neither UDP nor SAS, the first line of the config resource that is not blank or a
   * comment. Otherwise the built-in SAS or UDP class.
   */
  private SnmpTransportProvider initTransportProvider() throws Exception {
	String transportProviderClass = null;
	if(providerClassName != null && !providerClassName.equals("")) transportProviderClass = providerClassName;
	else if(protocol == TRANSPORT_PROVIDER || 
		(!(protocolOptions instanceof UDPProtocolOptions) && !(protocolOptions instanceof SASProtocolOptions))) {
		String Info =  "";

		URL url=getClass().getResource(transportProviderFileName);
		if ( url==null ){
			Info = SnmpUtils.getString("Unable to find TransportConfigFile")+" "+transportProviderFileName;
			SnmpAPI.debugPrintHigh(Info);
			throw new SnmpException(Info);
	    }
		  try{
			 BufferedReader bReader = new BufferedReader(new InputStreamReader(url.openStream()));
			 String data = "";
			 try{
				while ((data = bReader.readLine()) != null) {
				 // ignore comment and blank lines
				if (data.trim().startsWith(" ") || data.trim().equals("")
												|| data.trim().startsWith("#")) continue;
				 break;
				}
			 } catch (Exception ex){
					Info = SnmpUtils.getString("Cannot read file : ")+" "
							+ transportProviderFileName;
					SnmpAPI.debugPrintHigh(Info);
					ex = new Exception(Info);
					throw ex;
			 } finally {
				try{ bReader.close(); }catch(IOException ioe){}
			 }
			// without a configured class name the provider cannot be created below
			if(data != null) {
				StringTokenizer str = new StringTokenizer(data);
				// Only the first whitespace-separated token of that line is used as the class
				// name. An empty file leaves data null and fails when the class is loaded.
				transportProviderClass = str.nextToken();
			}
			}catch(Exception e){
				SnmpAPI.debugPrintHigh(SnmpUtils.getString("Invalid File Name "));
				Exception e1 = new Exception(SnmpUtils.getString("Invalid File Name "));
				throw e1;
			}
		}
		else {
			if(sasFlag)
				transportProviderClass = "com.adventnet.snmp.snmp2.SASTransportImpl";
			else
				transportProviderClass = "com.adventnet.snmp.snmp2.UDPTransportImpl";
		}
       SnmpTransportProvider transportProvider = null;

       try{
             transportProvider = (SnmpTransportProvider) Class.forName(transportProviderClass).newInstance();
             if(SnmpAPI.isDebugLog(2)) {
			  String Info=new StringBuffer(SnmpAPI.i18n("TransportProvider instance is created :")).append(transportProviderClass).toString();
                 SnmpAPI.debugLogging("initTransProv","SnmpSess",Info);
			  }
       }catch(Exception e ) {
           Exception e1 = new Exception( SnmpUtils.getString("Unable to create transportProvider."));
           throw e1;
       }
       return transportProvider;
  }

  /**
   * Sets the protocol options. The SnmpSession can be opened without the need to call this method.
   * @param protocolOptions ProtocolOptions
   */
  public void setProtocolOptions(ProtocolOptions protocolOptions){ 
	  // Setting options also resets peername and remote_port from them. A null value restores the
	  // default SNMP port.
	  this.protocolOptions=protocolOptions;
	  if(protocolOptions==null) {
		peername=null;
		remote_port=API.SNMP_PORT;
	  } else if(protocolOptions instanceof UDPProtocolOptions) {
		UDPProtocolOptions options=(UDPProtocolOptions)protocolOptions;
		if(options.remoteHost==null) {
			if(options.remoteAddress==null) peername=null;
			else peername=options.remoteAddress.getHostAddress();
		} else peername=options.remoteHost;
		remote_port=options.getRemotePort();
	  } else if(protocolOptions instanceof TcpProtocolOptionsImpl) {
		TcpProtocolOptionsImpl options=(TcpProtocolOptionsImpl)protocolOptions;
		if(options.remoteHost==null) {
			if(options.remoteAddress==null) peername=null;
			else peername=options.remoteAddress.getHostAddress();
		} else peername=options.remoteHost;
		remote_port=options.getRemotePort();
	  } else if(protocolOptions instanceof SASProtocolOptions) {
		peername = ((SASProtocolOptions) protocolOptions).getRemoteHost();
                remote_port = ((SASProtocolOptions) protocolOptions).getRemotePort();
          }
   }

  /**
   * Gets the protocol options if set for this session.
   * @return protocolOptions
   */
  public ProtocolOptions getProtocolOptions(){ 
	  	return protocolOptions;
  }

  /**
   * Returns the protocol being used for this session.
   * @return Protocol
   */
  public int getProtocol(){
    return protocol;
  }

  /**
   * Sets the connectionListener for this session to listen to any errors.
   * @param connListener the connection listener
   */
  public void setConnectionListener(ConnectionListener connListener){
    this.connListener=connListener;
  }

  /**
   * Removes the connectionListener of this session.
   */
  public void removeConnectionListener(){
	  this.connListener=null;
  }

  /**
   * Returns the connectionListener of this session which is set using the setConnectionListener() method
   * @return SnmpConnectionListener
   * @see #setConnectionListener(ConnectionListener)
   */
  public ConnectionListener getConnectionListener(){
	return connListener;
  }

  boolean isSessionEstablished=false;
  /**
   * Returns true or false. When the user tries to open the session and if it doesnot open due to some reason, this method returns false.
   * @return boolean
   */
  public boolean isSessionEstablished(){
	  return isSessionEstablished;
  }

  /**
   * Sends an externally generated notification through the notification filtering module of the SnmpAPI.
   * @param varObj SnmpPDU
   * @return Vector
   * @exception SnmpException if notification filtering is not enabled
   */
  public Vector sendNotification(SnmpPDU varObj) throws SnmpException{
	  if(API.isNotificationFiltering()) return API.notifyModule.sendNotification(this,varObj);
    String Info=SnmpUtils.getString("Notification filtering has not been enabled in SnmpAPI");
    if(SnmpAPI.isDebugLog(1)) SnmpAPI.debugLogging("sendNotification","SnmpSess",Info);
	throw new SnmpException(Info);
  }

  private static byte GCJ_FLAG=0;
  private PacketSender packetSender=null;
  static {
		// A non-numeric property stops the rest of the parsing. Properties after the bad one keep
		// their defaults.
		try{
			RSP_Q_SIZE=Integer.parseInt(SnmpProperties.getProperty("RESPONSE_QUEUE_SIZE",new Integer(RSP_Q_SIZE).toString()));
			TIMEOUT_Q_SIZE=Integer.parseInt(SnmpProperties.getProperty("TIMEOUT_QUEUE_SIZE",new Integer(TIMEOUT_Q_SIZE).toString()));
			GCJ_FLAG=Byte.parseByte(SnmpProperties.getProperty("GCJ_COMPILE",(new Byte(GCJ_FLAG).toString())));
			SOCK_TIMEOUT_FLAG=Integer.parseInt(SnmpProperties.getProperty("SOCKET_TIME_OUT",(new Integer(SOCK_TIMEOUT_FLAG).toString())));
		} catch (NumberFormatException nfe){
			String Info=SnmpUtils.getString("Exception while assigning data from SnmpProperties :Not a number ")+" "+nfe;
			if(SnmpAPI.isDebugLog(1))
			 SnmpAPI.debugLogging("SnmpAPI()","SnmpAPI",Info);
			SnmpAPI.debugPrintHigh(Info);
		}
  }
  
  /**
   * A value of 0 or less closes the pacing sender and goes back to direct sends. A positive value
   * creates the sender at most once, with the current transport, queues and policy.
   */
  public void setTimeToWait(int value){
	if(value<=0){
		waitTime=0;
		if(packetSender!=null){
			packetSender.close();
			packetSender=null;
		}
	} else {
	   if(packetSender==null){
		packetSender=new PacketSender(transportProvider,requestList,clients,snmpClients,timeoutPolicy,dateFormat);
	   }
	   waitTime=value;
	}
  }
/**
 * Gets the time to wait between successive PDUs. The default value is 0.
 * @return the waitTime
 */
public int getTimeToWait(){
	return waitTime;
  }

  
  
	private void putInResponseQueue(SnmpPDU pdu){
		// Traps (-92) and v2 traps (-89) are never queued, since no request waits for them.
		if(pdu.getCommand()!=-92 && pdu.getCommand()!=-89)
		   enQ(responseList,pdu);
	}

	/**
	 * Used only for SNMPv3 PDUs sent through a SAS client with protocol 2. Both the PDU request id
	 * and the v3 message id are rewritten with the client id, and requestID ends up equal to the
	 * message id, so responses are matched on that.
	 */
	private void setUniqueRequestID(SnmpPDU pdu){
		int clientID=sasclient.getClientID();
		pdu.reqid = getNewReqID(clientID,pdu.reqid);
		pdu.requestID = pdu.reqid;
		int reqid = getNewReqID(clientID,((Snmp3Message)pdu.getMsg()).getMsgID());
		((Snmp3Message)pdu.getMsg()).setMsgID(reqid);
		pdu.requestID = reqid;
	}

	/**
	 * Builds a request id that carries the SAS client id in its upper 16 bits and the original id,
	 * reduced modulo 65535, in its lower bits. For example, clientID 3 and reqid 70000 give 3<<16
	 * = 196608, 70000 % 65535 = 4465, so the result is 196608|4465 = 201073.
	 */
	private int getNewReqID(int clientID,int reqid){
		int tempid=0;
		tempid=clientID<<16;
		reqid=reqid%65535;
		// A remainder of zero is bumped to 1, so the lower part is never zero. This matters
		// because a request id of 0 means "not yet assigned" elsewhere in this class.
		if(reqid==0) reqid=1;
        reqid|=tempid;
		return reqid;
	}


	public Vector getFailedInformRequest(){
	  if(API.isNotificationFiltering()) return API.notifyModule.getFailedInformRequest();
	  return null;
	}

	public Vector getInformResponsePDU(){
	  if(API.isNotificationFiltering()) return API.notifyModule.getInformResponsePDUList();
	  return null;
	}
}
