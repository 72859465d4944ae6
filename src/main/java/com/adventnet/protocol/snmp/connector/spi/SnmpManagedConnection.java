/*
 * Hosts one opened SnmpSession and hands out SnmpConnection handles that all share that session
 * and the MibOperations given at construction. The constructor builds and opens the session from
 * the request info's connection spec, applying protocol options, receive buffer size, thread
 * priority, inter-packet delay, local port and, for SNMP version 3, a named initializer class.
 * checkConnectionSpec decides whether another request may reuse this connection, and getConnection
 * then adds a new handle to the shared set. removeSnmpConnection drops a closed handle and, once
 * none remain, sends CONNECTION_CLOSED to the registered listener; destroy invalidates any
 * remaining handles and closes the session.
 */
package com.adventnet.protocol.snmp.connector.spi;

import com.adventnet.protocol.connector.cci.TransportParams;
import com.adventnet.protocol.snmp.connector.cci.IPParameters;
import com.adventnet.protocol.snmp.connector.cci.SnmpConnection;
import com.adventnet.protocol.snmp.connector.cci.SnmpConnectionSpec;
import com.adventnet.protocol.snmp.connector.cci.SnmpRAUtils;
import com.adventnet.protocol.snmp.connector.cci.SnmpSecurityModelParams;
import com.adventnet.protocol.snmp.connector.cci.SnmpV3ConnectionSpec;
import com.adventnet.protocol.snmp.connector.cci.SnmpV3Initializer;
import com.adventnet.protocol.util.ProtocolJMSSender;
import com.adventnet.snmp.mibs.MibOperations;
import com.adventnet.snmp.snmp2.ConnectionListener;
import com.adventnet.snmp.snmp2.ProtocolOptions;
import com.adventnet.snmp.snmp2.SnmpAPI;
import com.adventnet.snmp.snmp2.SnmpException;
import com.adventnet.snmp.snmp2.SnmpSession;
import com.adventnet.snmp.snmp2.UDPProtocolOptions;

import java.io.PrintWriter;
import java.util.HashSet;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.Logger;

import javax.resource.ResourceException;
import javax.resource.spi.ConnectionEvent;
import javax.resource.spi.ConnectionEventListener;
import javax.resource.spi.ConnectionRequestInfo;
import javax.resource.spi.LocalTransaction;
import javax.resource.spi.ManagedConnection;
import javax.resource.spi.ManagedConnectionMetaData;
import javax.security.auth.Subject;
import javax.transaction.xa.XAResource;

/** 
 * The SnmpManagedConnection is the ManagedConnection interface
 * implementation for the Snmp resource adapter. An instance of this class 
 * actually host the SnmpSession objects
 */
public class SnmpManagedConnection implements 
ManagedConnection, ConnectionListener {
    
    /**
     * Used by getConnection to check the caller's subject and returned to callers through
     * getManagedConnectionFactory.
     */
    private SnmpManagedConnectionFactory smcf;
    /**
     * Copied from the spec at construction; checkConnectionSpec never lets a dedicated connection
     * be shared.
     */
    private boolean isDedicatedConnection;

    private Subject subject;
    private SnmpConnectionRequestInfo cxRequestInfo;
    private SnmpConnectionSpec snmpCSpec;
    private ConnectionEventListener connEventListener;
    /**
     * Handles given out by getConnection. Its size is the sharing count that canShare compares
     * against the limit, and destroy empties it.
     */
    private HashSet snmpConnSet;
    private SnmpSession snmpSession = null;
    private MibOperations mibOps=null;
    /**
     * Set only by destroy. Afterwards getConnection and getMetaData refuse to work, and repeated
     * destroy calls do nothing.
     */
    boolean destroyed = false;
    /**
     * Created only when destroy fails, to turn the caught exception into a ResourceException.
     */
    private SnmpRAUtils snmpRAUtils = null;

    private transient LogManager logMgr;

    private transient Logger out;
    
    private transient Level level; 

    private transient ProtocolJMSSender protocolJMSSender = null; 
     
    /**
     * Debug output is switched off before createConnection, which may switch it back on at FINEST
     * logging. info must be an SnmpConnectionRequestInfo or the cast fails. An SnmpException from
     * session creation is rethrown as a ResourceException that carries only its message.
     */
    SnmpManagedConnection(SnmpManagedConnectionFactory smcf, 
    	Subject subject,
        ConnectionRequestInfo info, SnmpAPI snmpAPI, MibOperations mibOps) 
        throws ResourceException {
    	this.mibOps = mibOps;
        out = Logger.getLogger("SNMPOUT");
        if (out == null)
        	out = Logger.getLogger("global");


        snmpAPI.setDebug(false);
        
        this.smcf = smcf;
        this.subject = subject;
        this.cxRequestInfo =
        	(SnmpConnectionRequestInfo)info;
        this.snmpCSpec = cxRequestInfo.getConnectionSpec();
        this.isDedicatedConnection = snmpCSpec.isDedicatedConnection();
        snmpConnSet = new HashSet();
        try {
        	this.createConnection(snmpAPI);
        } catch (SnmpException snmpException) {
        	throw new ResourceException(snmpException.getMessage());
        }
    }
    
    boolean isDedicatedConnection() {
        return isDedicatedConnection;
    }
    
    /**
     * snmpSession is assigned only after open and the version 3 step both succeed, so on failure
     * the field stays unset and the opened session has been closed.
     */
    void createConnection(SnmpAPI snmpAPI) throws SnmpException {
        SnmpSession ss = new SnmpSession(snmpAPI);

        ProtocolOptions protoOptions = getProtocolOptions(snmpCSpec);

        // Overrides the default receive buffer size through the ConnectionSpec
        TransportParams tp = snmpCSpec.getTransportParams();
        // The buffer size is applied only when it is positive and the options are UDP; for example
        // a size of 0 keeps the session's default.
        if(tp instanceof IPParameters) {
            IPParameters ip = (IPParameters) tp;
            int bufferSize = ip.getReceiveBufferSize();
            if(bufferSize > 0 && (protoOptions instanceof UDPProtocolOptions)) {
                ((UDPProtocolOptions)protoOptions).setReceiveBufferSize(bufferSize);
            }
        }

	    // protoOptions is null when the transport object is not a ProtocolOptions (see
	    // getProtocolOptions).
	    ss.setProtocolOptions(protoOptions);
        // A priority of zero or below leaves the session's default, while any nonzero delay is
        // applied.
        int priority = snmpCSpec.getThreadPriority();
        if (priority > 0)
        	ss.setPriority(priority);
        int interPacketDelay = snmpCSpec.getInterPacketDelay();
        if (interPacketDelay != 0)
        	ss.setTimeToWait(interPacketDelay);
	    // The local port is taken only from UDP options.
	    if (protoOptions instanceof UDPProtocolOptions) {
	        int localPort = ((UDPProtocolOptions)protoOptions).getLocalPort();
	        ss.setLocalPort(localPort);
	    }
        // The session must be open before prepareForSnmpV3, because the initializer receives it;
        // if that step throws, the session is closed and the exception passes to the caller.
        ss.open();
        try {
        	prepareForSnmpV3(snmpCSpec, ss);
        } catch (SnmpException exp) {
        	ss.close();
        	throw exp;
        }
        snmpSession = ss;
        
        // Logging the API Creation Event
        out.log(Level.FINE, "SnmpManagedConnection Created "+" For CSPec={0}",snmpCSpec);
        // Debug is enabled only when the logger's own level is exactly FINEST; an unset (null)
        // level, inherited from a parent, leaves it off.
        Level level = out.getLevel();
        if (level != null) {
            if (level.toString().equals("FINEST")) {
            	out.finest("SnmpManagedConnection SETTING API Debug"+" To True");
            	snmpAPI.setDebug(true);
            }            
        }
        // End of Logging
    }
    
    /** 
     * To get the protocolJMSSender 
     * @return protocolJMSSender
     */
    public ProtocolJMSSender getProtocolJMSSender() {
        return this.protocolJMSSender;
    }

    /** 
     * To set the protocolJMSSender
     * @param protocolJMSSenderVal
     */
    public void setProtocolJMSSender(ProtocolJMSSender protocolJMSSenderVal) {
    	this.protocolJMSSender = protocolJMSSenderVal;
    } 
    
    /**
     * Acts only for version 3. The spec must be an SnmpV3ConnectionSpec with non-null security
     * params and initializer class name. The class is loaded by name, built with its no-argument
     * constructor and cast to SnmpV3Initializer, and any failure there is reported as an unknown
     * class name. initialize then sets up the session for that spec.
     */
    private void prepareForSnmpV3(SnmpConnectionSpec snmpCSpec, 
    	SnmpSession ss) throws SnmpException {
        if (snmpCSpec.getSnmpVersion() == 3) {
        	if (!(snmpCSpec instanceof SnmpV3ConnectionSpec))
        		throw new SnmpException("SnmpConnectionSpec is not " +
                	"an instance of SnmpV3ConnectionSpec.");
            SnmpV3ConnectionSpec v3 = 
                	(SnmpV3ConnectionSpec)snmpCSpec;
            if (v3.getSnmpSecurityModelParams() == null)
            	throw new SnmpException("SnmpSecurityModelParams" +
                	" is null.");
            SnmpSecurityModelParams ssp =
                	v3.getSnmpSecurityModelParams();
            String className = 
                	ssp.getSnmpSecurityModelInitializerClassName();
            if (className == null)
            	throw new SnmpException("SnmpV3Initializer class name" +
                	" is null.");
            SnmpV3Initializer si = null;
            try {
        		Class initializerClass = Class.forName(className);
        		si = (SnmpV3Initializer)initializerClass.newInstance();
            } catch (Exception exp) {
        		throw new SnmpException("Unknown class name: "+ className);
            }
            si.initialize(v3, ss);
        }
    }

    /**
     * Each handle gets the caller's own spec but wraps this connection's shared session and
     * MibOperations. The subject check and the destroyed check both run before the handle is
     * created and recorded.
     */
    public Object getConnection(Subject subject, 
    	ConnectionRequestInfo info) throws ResourceException {
        smcf.checkSubject(subject);
        SnmpConnectionRequestInfo snmpCRI = (SnmpConnectionRequestInfo)info;     

        SnmpConnection snmpConnection = null;
        SnmpConnection tempSC = null;
        checkIfDestroyed();
        SnmpConnectionSpec snmpCSpec = snmpCRI.getConnectionSpec();
        snmpConnection = new SnmpConnection(this, snmpCSpec, snmpSession, mibOps);
        addSnmpConnection(snmpConnection);

        return snmpConnection;
    }

    /**
     * Reuse needs neither spec to be dedicated. With IP transport the local ports must match and
     * the local hosts must both be null or be equal; for example local port 161 against 162
     * returns false. The incoming transport is then cast to IPParameters too. For other transports
     * the params must be equal. Both paths finish in canShare.
     */
    boolean checkConnectionSpec(SnmpConnectionSpec 
    	matchSnmpConnSpec, int sharedConnectionsCount) 
        throws ResourceException {
        if(snmpCSpec.isDedicatedConnection() || matchSnmpConnSpec.isDedicatedConnection()) {
            return false;
        } else {
            TransportParams tp = snmpCSpec.getTransportParams();
            if (tp instanceof IPParameters) {
                IPParameters localIP = (IPParameters) tp;
                IPParameters incomingIP = (IPParameters) 
                     matchSnmpConnSpec.getTransportParams();
                if (localIP.getLocalPort() != incomingIP.getLocalPort()) {
                    return false;
                }
                if (localIP.getLocalHost() == null) {
                    if (incomingIP.getLocalHost() != null) {
                        return false;
                    }  
                }
                else {
                    if (incomingIP.getLocalHost() == null ||
                        !localIP.getLocalHost().equals(
                        incomingIP.getLocalHost())) {
                        return false;
                    }
                }
                return canShare(matchSnmpConnSpec, sharedConnectionsCount);
            }
            else  if (snmpCSpec.getTransportParams().equals(
                matchSnmpConnSpec.getTransportParams())) {
                return canShare(matchSnmpConnSpec, sharedConnectionsCount);
            }
            else {
                return false;
            }
        }
    }
    
    /** The checks of both kinds of transport: the handle limit, the delay and the v3 set-up. */
    private boolean canShare(SnmpConnectionSpec matchSnmpConnSpec, int sharedConnectionsCount)
        throws ResourceException {
        // With a limit of 3, three existing handles reject the request, while two let the
        // remaining checks run.
        if (snmpConnSet.size() >= sharedConnectionsCount) {
            return false;
        }
        if(snmpCSpec.getInterPacketDelay() != matchSnmpConnSpec.getInterPacketDelay()) {
            return false;                    
        }
        // The new spec's version 3 initializer runs on the already shared session during matching.
        // A failure becomes a ResourceException with the SnmpException linked.
        if (matchSnmpConnSpec instanceof SnmpV3ConnectionSpec) {
            try {
                prepareForSnmpV3(matchSnmpConnSpec, snmpSession);
            } catch (SnmpException exp) {
                ResourceException reEx = new ResourceException(
                    "In checkConnectionSpec - prepareForSnmpV3");
                reEx.setLinkedException(exp);
                throw reEx;
            }
        }
        return true;
    }
    
    public void associateConnection(Object connecton) {        
        // No-op: connection handles are not re-associated
    }    
    
    public void destroy() throws ResourceException {
        // destroy method is called to allow the Managed connection implementation
        // to do any cleanups such as closing the session. This method
        // will also invalidate all the connection handles that are associated with this
        // managed connection.

        if(!destroyed) {
		    try {
                // Set before the cleanup steps, so a repeated call is skipped even if cleanup
                // below throws.
                destroyed = true;
                SnmpConnection snmpConnection = null;
                // Every handle is invalidated before the set is cleared and the session closed.
                Iterator it = snmpConnSet.iterator();
                while(it.hasNext()) {
                    snmpConnection = (SnmpConnection)it.next();
                    snmpConnection.invalidate();
                }

		        snmpConnSet.clear();
		        closeSession();
		        out.log(Level.FINE, "SnmpManagedConnection Destroyed "+" For CSPec={0}", snmpCSpec);
            } catch (Exception ex) {
		        if (snmpRAUtils == null) {
		            snmpRAUtils = new SnmpRAUtils();
		        }
		        // Any failure during cleanup reaches the caller as a ResourceException built by
		        // SnmpRAUtils.
		        snmpRAUtils.throwResourceException(ex);
		    }
	    }
    }
    
    /**
     * Because destroy runs, this connection counts as destroyed after cleanup, and later
     * getConnection calls throw.
     */
    public void cleanup() throws ResourceException {
        // Cleanup is handled the same way as destroy.
        destroy();
    }
    
    void addSnmpConnection(SnmpConnection snmpConnection) {
        snmpConnSet.add(snmpConnection);
    }
    
    /**
     * The log shows the size before removal. When the last handle goes, connEventListener is used
     * without a null check, so addConnectionEventListener must have been called first.
     */
    public void removeSnmpConnection(SnmpConnection snmpConnection) {
        // Below event happens when the Snmp Connection is closed.
        out.log(Level.FINE, "SnmpManagedConection: SnmpConnection "+
		        " Closed : CSPec={0}"+"Current SnmpConnections size={1}", 
		        new Object[]{snmpCSpec, new Integer(snmpConnSet.size())});
    	snmpConnSet.remove(snmpConnection);
        if (snmpConnSet.isEmpty()) {
            // This ConnectionEvent tells the pool manager that
            // this managed connection has no more connection handles.
    	    out.log(Level.FINE, "SnmpManagedConection: ALL SnmpConnection(s) "+
                " Closed : CSPec={0}"+" -- EVENT SET TO"+
                " JCA Pool Manager", snmpCSpec);
            ConnectionEvent connEvent = 
              	new ConnectionEvent(this, ConnectionEvent.CONNECTION_CLOSED);
            connEventListener.connectionClosed(connEvent);
        }
    }

    private void checkIfDestroyed() throws ResourceException {
        if(destroyed) {
            throw new IllegalStateException("Snmp Managed connection is closed");
        }
    }
    
    public void addConnectionEventListener(ConnectionEventListener 
    	listener) {
        // Only one listener is held; a later call replaces the earlier one.
        this.connEventListener = listener;
    }
    
    public void removeConnectionEventListener(ConnectionEventListener 
    	listener) {
        // Clears the held listener whichever listener is passed.
        connEventListener = null;
    }
    
    public ManagedConnectionMetaData getMetaData() throws 
    	ResourceException {
        checkIfDestroyed();
        return new SnmpManagedConnectionMetaData(this);
    }
    
    SnmpManagedConnectionFactory getManagedConnectionFactory() {
        return this.smcf;
    }
    
    /**
     * No local transaction, log writer or XA resource is offered; each getter returns null and
     * setLogWriter ignores its argument.
     */
    public LocalTransaction getLocalTransaction() {
        return null;
    }
    
    public PrintWriter getLogWriter() {
        return null;
    }
    
    public void setLogWriter(PrintWriter printWriter) {
    }
    
    public XAResource getXAResource() {
        return null;
    }
    
   
    /**
     * Connection up and down notifications from the session are ignored.
     */
    public void processConnectionDown
        (SnmpSession session, ProtocolOptions protocolOptions) {
    }
    
    public void processConnectionUp
        (SnmpSession session, ProtocolOptions protocolOptions) {
    }

    /**
     * The field is set to null after closing, so nothing keeps using the closed session.
     */
    private void closeSession() {
        snmpSession.close();
        snmpSession = null;
    }

    /**
     * Takes the options from the transport params' object, or null when that object is not a
     * ProtocolOptions; createConnection passes the result on to the session as it is.
     */
    private ProtocolOptions getProtocolOptions(SnmpConnectionSpec snmpCSpec) {
	ProtocolOptions protoOptions = null;
	TransportParams stp = snmpCSpec.getTransportParams();
	Object obj = stp.getObject();

	if ( obj instanceof ProtocolOptions) {
	    protoOptions = (ProtocolOptions)obj;
	}
	return protoOptions;
    }

    /**
     * Lists each handle's connection ID, numbered from 1. Numbers below 10 get one extra space so
     * that, for example, 9 and 10 line up.
     */
    public String toString() {
    	StringBuffer sb = new StringBuffer();
    	sb.append(super.toString());
    	sb.append(". Total connections in this SNMP MC = ");
	    sb.append(snmpConnSet.size());
    	sb.append("\n");
	    int i = 1;
	    Iterator it = snmpConnSet.iterator();
	    while (it.hasNext()) {
	        sb.append("           ");
	        if (i < 10) {
	            sb.append(" ");
	        }
	        sb.append(i++);
	        sb.append(". ConnectionID = ");
	        sb.append(((SnmpConnection)it.next()).getConnectionSpec().
			        getConnectionID());
	        sb.append("\n");
	    }
    	sb.append("\n");
	    return sb.toString();	    	    	
    	
    }
}
