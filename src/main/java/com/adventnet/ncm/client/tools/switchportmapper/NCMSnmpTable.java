/*
 * Fetches one SNMP table, or a set of column OIDs, from a switch and turns the result into rows of
 * strings. Callers set the connection and credential fields through the setters and then call
 * startTableListener. That method configures the SnmpTable through createSnmpTableObject and
 * blocks on a WaitThread until eof is set or the polls run out. Callers then read the rows with
 * collectTableAsVectorData. The eof flag is shared by the table's listener callback, the wait
 * thread and the setup error path, and one SnmpTable is kept and reconfigured across starts.
 */
package com.adventnet.ncm.client.tools.switchportmapper;

import com.adventnet.ncm.util.NCMServerUtil;
import com.adventnet.snmp.beans.SnmpTable;
import com.adventnet.snmp.beans.SnmpTableEvent;
import com.adventnet.snmp.beans.SnmpTableListener;
import com.adventnet.snmp.mibs.MibOperations;
import com.adventnet.snmp.snmp2.SnmpOID;
import com.adventnet.snmp.snmp2.SnmpVar;
import com.adventnet.snmp.snmp2.SnmpVarBind;

import java.util.Arrays;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Implements SnmpTableListener so that the SnmpTable it creates reports its fetch progress back to
 * tableChanged.
 */
public class NCMSnmpTable implements SnmpTableListener {
    /**
     * Created once in createSnmpTableObject and kept for later starts; methods that read it assume
     * that setup has already run.
     */
    SnmpTable snmpTable = null;
    /**
     * Holds the source of the latest table event, stored by tableChanged or by setResultTableObj.
     */
    SnmpTable resultTableObj = null;
    private String tableOID = null;
    private String[] oids = null;
    private String targetHost;
    /**
     * Comma-joined form of oids built by setOids, used only in log and error text.
     */
    String oidString = null;
    /**
     * version holds the numeric code chosen by setVersion (3, 0 or 1), not the text label.
     */
    private int targetPort, version;
    private String community, username, authProtocol;
    private String privProtocol = null;
    private String authPassword = null;
    private String privPassword = null;
    private String contextName = null;
    private String contextID = null;
    private byte securityLevel;
    private int timeOut, retries;
    /**
     * Passed to setMaxNumRows on every configure; the default is 10000.
     */
    private int maxRows = 10000;
    /**
     * Written by the listener thread, by createSnmpTableObject on failure and by setEof, and read
     * by WaitThread's thread, hence volatile.
     */
    private volatile boolean eof = false;
    private boolean debug = false;
    /**
     * Reset at each start; it gets host and OID text when the table reports a nonzero error code
     * or when setup throws.
     */
    private String snmpError = "No error";
    private Logger logger = Logger.getLogger(NCMSnmpTable.class.getName());

    /**
     * Starts with a timeout of 5, 3 retries and the host from SPMUtil; the port, version and
     * credentials stay at their defaults until the setters run.
     */
    public NCMSnmpTable() {
        this.timeOut = 5;
        this.retries = 3;
        this.targetHost = SPMUtil.getSwitchName();
    }

    /**
     * Resets eof and the error text, builds or reconfigures the table, then waits on WaitThread.
     * The wait ends when tableChanged reports end of table, when table setup fails, or after about
     * 20 one-second polls, whichever comes first. The error code is checked only after that wait.
     */
    public void startTableListener() {
        try {
            this.eof = false;
            this.snmpError = "NO ERROR";
            // Setup runs on the calling thread; if it throws, eof is already true, so the wait
            // ends at its first check.
            createSnmpTableObject();
            logger.log(Level.INFO, "snmpTable Object created for host {0}", targetHost);
            targetLog("NCMSnmpTable :: startTableListener() :: error code for Snmp {0} & error string for Snmp {1}", new Object[]{snmpTable.getErrorCode(), snmpTable.getErrorString()});
            // The WaitThread constructor starts its own thread, so join blocks this caller for the
            // whole poll loop.
            WaitThread wt = new WaitThread(this);
            wt.t.join();
            // A nonzero code only sets snmpError and logs it; the table is still left for
            // collectTableAsVectorData to read.
            if (snmpTable.getErrorCode() != 0) {
                snmpError = "No Response to snmp queries on HOST:" +snmpTable.getTargetHost()+"on oids---->"+oidString ;
                getLogger().log(Level.ALL,SPMUtil.getSwitchName()+":-.................................... error string for Snmp {0}....................", snmpError);
                getLogger().log(Level.ALL,snmpTable.getErrorString());
            }
            targetLog("NCMSnmpTable :: startTableListener() :: method ending here with snmpTable for host: {0}", new Object[]{snmpTable.getTargetHost()});
        } catch (InterruptedException ex) {
            getLogger().log(Level.ALL,SPMUtil.getSwitchName()+":-..................... INTERRUPT EXCEPTION IN NCMSNMPTABLE.................{0}",ex);
        }
    }

    /**
     * Builds one Vector of String cells per row, in table order, from the row and column counts at
     * call time; a zero row count yields an empty Vector. snmpTable must already exist, so call
     * this after startTableListener.
     */
    public Vector collectTableAsVectorData() {
        Vector tableVector = new Vector();
        Vector row = null;
        getLogger().log(Level.ALL,SPMUtil.getSwitchName()+":-SNMPTABLE TIMEOUT---->"+snmpTable.getTimeout()+",RETRIES---->"+snmpTable.getRetries());
        getLogger().log(Level.ALL,"NCMSnmptable :: collectTableAsVectorData() :: Collecting table values: Table OID: {0} or OIDs: {1} No of Rows: {2} No of Cols: {3}", new Object[]{snmpTable.getTableOID(), Arrays.deepToString(snmpTable.getObjectIDList()), snmpTable.getRowCount(), snmpTable.getColumnCount()});
        MibOperations mo = new MibOperations();
        int rowCount = snmpTable.getRowCount();
        int colCount = snmpTable.getColumnCount();
        for (int i = 0; i < rowCount; i++) {
            row = new Vector();
            for (int j = 0; j < colCount; j++) {
                Object object = snmpTable.getValueAt(i, j);
                String varObject = null;
                // A cell can be a varbind, a bare SnmpVar, or any other object, which is turned
                // into text by string concatenation.
                if (object != null && (object instanceof SnmpVarBind || object instanceof SnmpVar)) {
                    SnmpVar snmpVarObj = null;
                    if (object instanceof SnmpVarBind) {
                        SnmpVarBind snmpBind = (SnmpVarBind) snmpTable.getValueAt(i, j);
                        snmpVarObj = snmpBind.getVariable();
                        varObject = snmpVarObj.getVarObject() + "";
                        String typeString = snmpVarObj.getTypeString();
                        String moValue = null;
                        // Only STRING values inside a varbind are reformatted through
                        // MibOperations with their OID; other types keep their getVarObject text,
                        // so an INTEGER 5 becomes "5".
                        if (typeString.equals("STRING")) {
                            SnmpOID objID = snmpBind.getObjectID();
                            moValue = mo.toString(snmpVarObj, objID);
                            varObject = moValue;
                        }
                    } else if (object instanceof SnmpVar) {
                        snmpVarObj = (SnmpVar) snmpTable.getValueAt(i, j);
                        varObject = snmpVarObj.getVarObject() + "";
                    }
                } else {
                    // Concatenation turns a null cell into the text "null", which the check below
                    // maps to an empty cell.
                    varObject = snmpTable.getValueAt(i, j) + "";
                }
                // Text that is null or "null" in any case becomes "", so every row has exactly
                // colCount entries.
                if (varObject != null && !varObject.equalsIgnoreCase("null")) {
                    row.add(varObject);
                } else {
                    row.add("");
                }
            }
            tableVector.add(row);
        }
        // The listener is detached here, and createSnmpTableObject adds it again on the reused
        // table at the next start.
        this.snmpTable.removeSnmpTableListener(this);
        return tableVector;
    }

    /**
     * This is called by the SnmpTable on its own thread. eof changes only on end-of-table or on
     * event type 2, and it takes the isEndOfTable() value. eof is a volatile field read by
     * WaitThread, so a change is seen at the next poll.
     */
    public void tableChanged(SnmpTableEvent ste) {
        try {
            this.resultTableObj = (SnmpTable) ste.getSource();
            if (ste.isEndOfTable() || ste.getType() == 2) {
                this.eof = ste.isEndOfTable();
            }
        } catch (Exception e) {
            getLogger().log(Level.WARNING,SPMUtil.getSwitchName()+":-OpUtilsSnmpTable :: createTableObject() :: Exception {0}", e);
        }
    }

    /**
     * Reuses an existing SnmpTable and just re-applies the settings, so repeated starts do not
     * create a second table. tableOID takes precedence over oids when both are set. If neither is
     * set, no query target is configured. Exceptions are logged and end the wait at once, which
     * leaves snmpTable possibly half-configured.
     */
    public void createSnmpTableObject() {
        try {
            logger.log(Level.ALL,"Going to create snmptable for targetHost" + targetHost + ",timeout=" + timeOut + ",retries=" + retries);
            if(snmpTable == null) {
               this.snmpTable = new SnmpTable();
            }
            this.snmpTable.setTargetHost(targetHost);
            this.snmpTable.setTargetPort(this.targetPort);
            this.snmpTable.setSnmpVersion(this.version);
            this.snmpTable.setTimeout(timeOut);
            this.snmpTable.setRetries(retries);
            this.snmpTable.setMaxNumRows(maxRows);
            this.snmpTable.setRetrievalMode(false);
            // Any log level other than exactly "INFO" turns on table and PDU debug output; nothing
            // here turns it off on a reused table.
            if (!NCMServerUtil.getLogLevel().equals("INFO")) {
                this.snmpTable.setDebug(true);
                this.snmpTable.enableDebugForPDU(true);
            }
            // Version 3 takes the user, auth and priv settings; every other version takes only the
            // community string.
            if (version == 3) {
                set_v3_values();
                // 1 and -3 mean the v3 user table is usable; other codes are logged as failures
                int ret = snmpTable.create_v3_tables();
                if (ret == 1 || ret == -3) {
                    targetLog("NCMSnmpTable :: createTableObject() :: snmpping userTable is created Successfully. for Host--{0} port--{1}", new Object[]{snmpTable.getTargetHost(), snmpTable.getTargetPort()});
                } else if (ret == -1) {
                    targetLog("NCMSnmpTable :: createTableObject() :: snmpping using the V3 protocol. Discovery failed for Host--{0} port-->{1} errorString--{2}", new Object[]{snmpTable.getTargetHost(), snmpTable.getTargetPort(), snmpTable.getErrorString()});
                } else if (ret == -2) {
                    targetLog("NCMSnmpTable :: createTableObject() :: snmpping using the V3 protocol. TimeSynchronization failed for Host--{0} errorString-->{1}", new Object[]{snmpTable.getTargetHost(), snmpTable.getErrorString()});
                } else if (ret == 0) {
                    targetLog("NCMSnmpTable :: createTableObject() :: snmpping using the V3 protocol. Snmp version other than v3 Host--{0} errorString-->{1}", new Object[]{snmpTable.getTargetHost(), snmpTable.getErrorString()});
                } else {
                    targetLog("NCMSnmpTable :: createTableObject() :: SnmpPing create_v3_tables() does not return anything Host--{0} errorString-->{1}", new Object[]{snmpTable.getTargetHost(), snmpTable.getErrorString()});
                }
            } else {
                this.snmpTable.setCommunity(community);
            }
            logger.log(Level.FINE, SPMUtil.getSwitchName()+":-Going to set SNMPTABLELISTENER");
            this.snmpTable.setDataType(3);
            // Added on every configure; the only removal is at the end of
            // collectTableAsVectorData.
            this.snmpTable.addSnmpTableListener(this);
            if (tableOID != null) {
                logger.log(Level.FINE,SPMUtil.getSwitchName()+":-Going to set tableOID--->" + tableOID);
                this.snmpTable.setTableOID(tableOID);
                logger.log(Level.FINE,SPMUtil.getSwitchName()+":-oid set successfully to snnmptable");
            } else if (oids != null) {
                logger.log(Level.FINE,SPMUtil.getSwitchName()+":-Going to set oidList---->" + oidString);
                this.snmpTable.setObjectIDList(oids);
                logger.log(Level.FINE,SPMUtil.getSwitchName()+":-oids set successfullly");
            }
        } catch (Exception e) {
            getLogger().log(Level.WARNING,"...............................Excecption in creating snmptable.....................{0}", e);
            // Setting eof to true lets the wait thread stop at its next check instead of polling
            // the full count.
            this.snmpError = "Exception in creating snmptable for HOST:" + targetHost + " " + e;
            this.eof = true;
        }
    }

    /**
     * Copies the v3 settings onto snmpTable, so snmpTable must exist first; createSnmpTableObject
     * calls this after creating it. Any exception thrown here reaches that method's catch.
     */
    public void set_v3_values() throws Exception {
        snmpTable.setPrincipal(this.username);
        // auth protocol codes: 22 = SHA, 21 = MD5, 20 = no authentication
        if (this.authPassword != null) {
            // authProtocol must be non-null whenever authPassword is set, because it is compared
            // with equals here.
            if (this.authProtocol.equals("SHA")) {
                snmpTable.setAuthProtocol(22);
            } else if (this.authProtocol.equals("MD5")) {
                snmpTable.setAuthProtocol(21);
            } else {
                snmpTable.setAuthProtocol(20);
            }
        } else {
            snmpTable.setAuthProtocol(20);
        }
        snmpTable.setAuthPassword(this.authPassword);
        // Priv settings apply only when a priv password is set: AES-128 maps to 49 and DES to 50,
        // and any other name is logged without setting a priv protocol.
        if (this.privPassword != null) {
            snmpTable.setPrivPassword(this.privPassword);
            if (this.privProtocol != null) {
                if (this.privProtocol.equals("AES-128")) {
                    snmpTable.setPrivProtocol(49);
                } else if (this.privProtocol.equals("DES")) {
                    snmpTable.setPrivProtocol(50);
                } else {
                    getLogger().log(Level.WARNING,SPMUtil.getSwitchName()+":-NCMSNMPTable :: set_v3_values() :: Invalid PrivProtocol {0}", this.privProtocol);
                }
            }
        }
        if (this.contextName != null) {
            this.snmpTable.setContextName(this.contextName);
        }
        if (this.contextID != null) {
            this.snmpTable.setContextID(this.contextID);
        }
        // The security level is applied as given, whatever passwords were set.
        this.snmpTable.setSecurityLevel(this.securityLevel);
    }

    /**
     * Hands the table the MibOperations held statically by SwitchPortMapper; snmpTable must
     * already exist, so call this after setup.
     */
    public void setMibOperations() {
        MibOperations mibOps = SwitchPortMapper.mibOperations;
        this.snmpTable.setMibOperations(mibOps);
    }

    public void setAuthPassword(String authPassword) {
        this.authPassword = authPassword;
    }

    public void setAuthProtocol(String authProtocol) {
        this.authProtocol = authProtocol;
    }

    public void setCommunity(String community) {
        this.community = community;
    }

    public void setContextName(String contextName) {
        this.contextName = contextName;
    }

    /**
     * Also builds oidString; for example, {"a","b"} gives " ,a,b". oids must be non-null because
     * its length is read.
     */
    public void setOids(String[] oids) {
        this.oids = oids;
        String s = " ";
        for (int i = 0; i < oids.length; i++) {
            s += "," + oids[i];

        }
        this.oidString = s;
    }

    public void setContextID(String contextID) {
        this.contextID = contextID;
    }

    /**
     * Setting true ends a running wait at its next check.
     */
    public void setEof(boolean eof) {
        this.eof = eof;
    }

    public void setMaxRows(int maxRows) {
        this.maxRows = maxRows;
    }

    public void setPrivProtocol(String privProtocol) {
        this.privProtocol = privProtocol;
    }

    public void setResultTableObj(SnmpTable resultTableObj) {
        this.resultTableObj = resultTableObj;
    }

    public void setSecurityLevel(byte securityLevel) {
        this.securityLevel = securityLevel;
    }

    public void setPrivPassword(String privPassword) {
        this.privPassword = privPassword;
    }

    public void setTableOID(String tableOID) {
        this.tableOID = tableOID;
    }

    public void setTargetHost(String targetHost) {
        this.targetHost = targetHost;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    /**
     * Maps "v3" to 3, "v1" to 0 and any other text, such as "v2c", to 1, ignoring case; a null
     * argument throws.
     */
    public final void setVersion(String version) {
        if (version.equalsIgnoreCase("v3")) {
            this.version = 3;
        } else if (version.equalsIgnoreCase("v1")) {
            this.version = 0;
        } else {
            this.version = 1;
        }
    }

    public final void setRetries(int retries) {
        this.retries = retries;
    }

    public void setTargetPort(int targetPort) {
        this.targetPort = targetPort;
    }

    public final void setTimeOut(int timeOut) {
        this.timeOut = timeOut;
    }

     // Polls once a second, for up to 20 seconds, until the table listener reports end of table.
     class WaitThread implements Runnable {
        /**
         * Started by the constructor; startTableListener joins on it.
         */
        Thread t;
        NCMSnmpTable ncmSnmpTable;
        public WaitThread(NCMSnmpTable ncmSnmpTable) {
            t = new Thread(this);
            this.ncmSnmpTable = ncmSnmpTable;
            t.start();
        }

        @Override
        public void run() {
            try {
                int i = 0;
                // The check comes before each sleep, so a run ends within about a second of eof
                // being set, or after 20 sleeps.
                for (i = 0; i < 20; i++) {
                    // Reads eof from the enclosing instance rather than from ncmSnmpTable; the two
                    // are the same object when startTableListener creates the thread.
                    if (eof) {
                        NCMSnmpTable.targetLog("NCMSnmpTable :: WaitThread :: run() :: End of table reached.");
                        break;
                    }
                    NCMSnmpTable.targetLog("NCMSnmpTable :: WaitThread :: run() :: Waiting for {0} second for {1}..... ", new Object[]{i, ncmSnmpTable.targetHost});
                    logger.log(Level.FINEST, "NCMSnmpTable Waiting for {0} sec {1}, oid:- {2}", new Object[]{i, ncmSnmpTable.targetHost, oidString});
                    Thread.sleep(1000);
                }
                // i is 20 here when the loop ran out; otherwise it is the poll count at which eof
                // was seen.
                logger.log(Level.FINEST, "NCMSnmpTable :: WaitThread :: run() :: Ending after {0} second for {1}..... ", new Object[]{i, ncmSnmpTable.targetHost});
            } catch (InterruptedException e) {
                getLogger().log(Level.WARNING, "ncmSnmpTable :: WaitThread :: run() :: InterruptedException in Wait Thread() with host: {0} Exception: {1}", new Object[]{ncmSnmpTable.targetHost, e});
            } catch (Exception e) {
                getLogger().log(Level.WARNING, "ncmSnmpTable :: WaitThread :: run() :: Exception in Wait Thread() with host: {0} Exception: {1}", new Object[]{ncmSnmpTable.targetHost, e});
            }
        }
    }
/**
 * Recreates the logger only if the field is null; the field initializer normally sets it.
 */
private Logger getLogger() {
        if(logger == null) {
            logger = Logger.getLogger(NCMSnmpTable.class.getName());
        }
        return logger;
    }

    /**
     * Forwards to NetUtilsSnmpTargetFactory's static log, so these messages go to that factory's
     * log rather than to this class's logger.
     */
    public static void targetLog(String msg,Object[] arg) {
        NetUtilsSnmpTargetFactory.log(msg,arg);
    }

    public static void targetLog(String msg) {
        NetUtilsSnmpTargetFactory.log(msg);
    }


}
