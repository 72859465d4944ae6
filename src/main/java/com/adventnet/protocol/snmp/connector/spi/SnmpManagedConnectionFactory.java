/*
 * Builds the JCA managed-connection factory for SNMP. The constructor starts one SnmpAPI and
 * creates one MIBLoader and one MibOperations, and every managed connection this factory creates
 * shares them. Bean-style setters store the JMS, MIB-loading and configuration settings. They must
 * run before createConnectionFactory(ConnectionManager), because that call reads them to open the
 * JMS sender and to attach protoConfigFactory. The pool then calls createManagedConnection for new
 * connections and matchManagedConnections to reuse a pooled one whose spec fits; setMIBDeployer
 * can swap the shared MibOperations for the loader's own.
 */
package com.adventnet.protocol.snmp.connector.spi;

import com.adventnet.protocol.config.ProtocolConfigurationFactory;
import com.adventnet.protocol.snmp.connector.cci.SnmpConnectionFactory;
import com.adventnet.protocol.snmp.connector.cci.SnmpConnectionSpec;
import com.adventnet.protocol.snmp.connector.cci.SnmpRAUtils;
import com.adventnet.protocol.snmp.connector.cci.SnmpVarbindToTableUtil;
import com.adventnet.protocol.util.ProtocolJMSSender;
import com.adventnet.snmp.mibs.MibOperations;
import com.adventnet.snmp.snmp2.SnmpAPI;

import java.io.PrintWriter;
import java.io.Serializable;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;
import java.util.logging.LogManager;
import java.util.logging.Logger;

import javax.resource.ResourceException;
import javax.resource.spi.ConnectionManager;
import javax.resource.spi.ConnectionRequestInfo;
import javax.resource.spi.ManagedConnection;
import javax.resource.spi.ManagedConnectionFactory;
import javax.security.auth.Subject;

public class SnmpManagedConnectionFactory 
    implements ManagedConnectionFactory , Serializable {
     ConnectionManager   connManager;
     SnmpAPI             snmpAPI;
     MIBLoader           mibLoader = null;
     MibOperations       mibOps;
     String              mibsDir = "conf/mibs/";
     private SnmpRAUtils snmpRAUtils = null;
     private transient LogManager logMgr;
     private transient Logger out;
     private String jmsSenderName = null;
     String model = "queue";
     String jmsConnectionFactoryJndiName = "java:/ConnectionFactory";
     String jmsDestJndiName = "queue/jmsqueue1";
     /**
      * Stays -1 unless setAcknowledgementMode is called, and is passed unchanged to the JMS sender
      * setup.
      */
     int acknowledgementMode = -1;
     ProtocolJMSSender protocolJMSSender = null;
     boolean jmsMessaging = false;
     /**
      * Limit handed to checkConnectionSpec during matching; defaults to 20 unless
      * setSharedConnectionsCount changes it.
      */
     private int sharedConnectionsCount = 20;

    /**
     * Starting SnmpAPI here means every managed connection built later receives this same running
     * instance.
     */
    public SnmpManagedConnectionFactory () throws ResourceException {
        snmpAPI    = new SnmpAPI();
        snmpAPI.start();
        mibLoader  = new MIBLoader();
        mibOps     = new MibOperations();

   }

   public void setSharedConnectionsCount(int count){
        sharedConnectionsCount = count;
    }

    public ProtocolJMSSender getProtocolJMSSender(){
        return this.protocolJMSSender;
    }

    public Object createConnectionFactory(ConnectionManager connManager) throws ResourceException {
	this.connManager = connManager;

        // The sender is built only after setJmsMessaging(true); otherwise protocolJMSSender stays
        // null and createManagedConnection attaches nothing.
        if(jmsMessaging) {
            try{
                this.protocolJMSSender = new ProtocolJMSSender();
                this.protocolJMSSender.initializeProtocolJMSSenderConnection(model,jmsConnectionFactoryJndiName,jmsDestJndiName,acknowledgementMode);
            }catch(Exception e) {
                // Any failure becomes a ResourceException that carries the cause's stack trace and
                // links the cause itself.
                ResourceException rex = new ResourceException(" Exception In Creating JMS Sender Connection");
                rex.setStackTrace(e.getStackTrace());
                rex.setLinkedException(e);
                throw rex;
            }
        }
        SnmpConnectionFactory snmpConnFactory = new SnmpConnectionFactory(this,connManager);
        // protoConfigFactory is still null here unless setProtocolConfigurationFactory ran before
        // this call.
        snmpConnFactory.setProtocolConfigurationFactory(protoConfigFactory);
        return snmpConnFactory;
    }

    public Vector getLoadedMibs(){
        return mibLoader.getLoadedMibs();
    }

    public Vector getLoadedMibFiles(){
        return mibLoader.getLoadedMibFiles();
    }

    public Hashtable getFileModuleMapping(){
        return mibLoader.getFileModuleMapping();
    }

    /**
     * This variant builds no JMS sender and gives the new factory neither this object nor a
     * connection manager.
     */
    public Object createConnectionFactory() {
        return new SnmpConnectionFactory();
    }

    public ManagedConnection createManagedConnection(Subject subject , ConnectionRequestInfo cxRequestInfo) throws ResourceException {
        // checkSubject returns false without inspecting the subject, and its result is not used.
        checkSubject(subject);
        SnmpManagedConnection smc =  new SnmpManagedConnection ( this , subject , cxRequestInfo , snmpAPI , mibOps );
        if(protocolJMSSender != null ) {
        smc.setProtocolJMSSender(protocolJMSSender);
        }
        return smc;
   }

    /**
     * Returns the first pooled connection from this factory that accepts the requested spec;
     * returning null tells the JCA pool that nothing matched and a new connection is needed.
     */
    public  ManagedConnection matchManagedConnections(Set connSet,Subject subject,ConnectionRequestInfo info) throws ResourceException {
        checkSubject(subject);
        SnmpManagedConnection  smc  = null;
        // The cast assumes the pool passes an SnmpConnectionRequestInfo; any other type throws
        // ClassCastException.
        SnmpConnectionRequestInfo snmpCRI = (SnmpConnectionRequestInfo)info ;
        SnmpConnectionSpec      snmpCSpec = snmpCRI.getConnectionSpec();
        Iterator                it        = connSet.iterator();
        Object                  obj       = null;
        SnmpManagedConnectionFactory smcf = null;
        SnmpManagedConnection   tmpSMC  = null;
        while (it.hasNext()) {
            obj = it.next();
            if  ( !( obj instanceof SnmpManagedConnection ) ) {
                // Only SNMP managed connections are considered for matching
                continue;
            }
            tmpSMC  =  (SnmpManagedConnection) obj;
            smcf    = tmpSMC.getManagedConnectionFactory();
            // This class does not override equals, so only connections created by this exact
            // factory instance can match.
            if ( smcf.equals(this) && (tmpSMC).checkConnectionSpec(snmpCSpec,sharedConnectionsCount) ) {
                smc = tmpSMC;
                break;
            }
        }
        return smc;
    }

    public void   setLogWriter(PrintWriter out) throws ResourceException{
    }

    public PrintWriter getLogWriter() throws ResourceException{
        return null;
    }

    boolean checkSubject(Subject subject) throws SecurityException{
        return false;
    }

    MIBDeployer mibDeployer = null;

    /**
     * Also sets the same MibOperations statically on SnmpVarbindToTableUtil, so varbind-to-table
     * conversion uses it too.
     */
    public void setMibOperations(MibOperations mo){
        this.mibOps = mo;
        SnmpVarbindToTableUtil.setMibOperations(mibOps);
    }

    public MibOperations getMibOperations(){
	    return this.mibOps;
    }

    /**
     * Instantiates the named class by reflection, which needs a public no-argument constructor. It
     * hands the deployer the shared loader and then switches mibOps to the loader's MibOperations.
     */
    public void setMIBDeployer(String mibdeployer) throws Exception{
	Class clas = Class.forName(mibdeployer);
	mibDeployer = (MIBDeployer)clas.newInstance();
	mibDeployer.setMibLoader(mibLoader);
	setMibOperations(mibLoader.getMibOperations());

    }

    public void setMIBLoadingOption(String loadingOption) throws Exception{
	// This setter and the database setters below only forward their values to the shared
	// MIBLoader.
	mibLoader.setLoadingOption(loadingOption);
    }

    public void setDB_Driver(String driver) throws Exception{
	mibLoader.setDB_Driver(driver);
    }

    public void setDB_URL(String url) throws Exception{
	mibLoader.setDB_URL(url);
    }

    public void setDB_UserName(String userName) throws Exception{
	mibLoader.setDB_UserName(userName);
    }

    public void setDB_Password(String password) throws Exception{
	mibLoader.setDB_Password(password);
    }

    public void setDBName(String dbName) throws Exception{
	mibLoader.setDBName(dbName);
    }

    public void setJmsMessaging(boolean jmsMessagingVal){
        jmsMessaging = jmsMessagingVal;
    }

    public void setJmsModelType(String modelVal) {
        model = modelVal;
    }

    public void setJmsConnectionfactoryJndiName(String connectionFactoryJndiNameVal){
        jmsConnectionFactoryJndiName = connectionFactoryJndiNameVal;
    }

    public void setJmsDestinationName(String jmsDestJndiNameVal){
        jmsDestJndiName = jmsDestJndiNameVal;
    }

    public void setAcknowledgementMode(int acknowledgementModeVal){
        acknowledgementMode = acknowledgementModeVal;
    }

    /**
     * Reflection again needs a public no-argument constructor; the instance is used only at the
     * next createConnectionFactory call.
     */
    public void setProtocolConfigurationFactory(String protoConfigFactoryName) throws Exception{
        Class clas = Class.forName(protoConfigFactoryName);
        protoConfigFactory = (ProtocolConfigurationFactory)clas.newInstance();
    }

    ProtocolConfigurationFactory protoConfigFactory = null;
}
