/*
 * Runs SNMP scans of switches in two stages. scanSwitch walks the SPMInputConfig rows and resolves
 * each address. It reserves a slot in the static scanList, which is capped by the "spm" thread
 * pool size, then loads credentials into an SNMPDCContext, SNMP-pings and validates the switch,
 * and queues a Worker on SPMAddJobQue. Worker.run waits while another scan holds the same MAC key,
 * then collects the data, and post-processes and persists it under the static postScanLock before
 * rebuilding SPMSummary and setting the final status. The scanList and scanListMap entries
 * reserved per switch are released on the error paths or in Worker.run's finally block, where the
 * last Worker of a task may queue the master CSV.
 */
package com.adventnet.netutils.spm;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.me.opmanager.server.api.APIUtil;
import com.adventnet.me.opmanager.server.discovery.NetworkDiscovery;
import com.adventnet.me.opmanager.server.discovery.OPMDiscoveryNotifier;
import com.adventnet.me.opmanager.server.util.CredentialsUtil;
import com.adventnet.me.opmanager.server.util.OpManagerDBUtil;
import com.adventnet.netutils.api.spm.SPMAPIUtil;
import com.adventnet.netutils.distribution.OputilsDistributionUtil;
import com.adventnet.netutils.fw.ErrorUtil;
import com.adventnet.netutils.fw.GeneralSettings;
import com.adventnet.netutils.fw.GlobalAlertPersist;
import com.adventnet.netutils.fw.OpUtilsLicenseManager;
import com.adventnet.netutils.fw.StandardErrorCodes;
import com.adventnet.netutils.fw.i18n.I18nUtil;
import com.adventnet.netutils.fw.threadpool.TaskRunnable;
import com.adventnet.netutils.fw.util.CommonUtil;
import com.adventnet.netutils.fw.util.DataPersister;
import com.adventnet.netutils.fw.util.IPResPersistQue;
import com.adventnet.netutils.fw.util.InputValidator;
import com.adventnet.netutils.fw.util.NetUtilities;
import com.adventnet.netutils.fw.util.SnmpPing;
import com.adventnet.netutils.spm.util.SPMUtil;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.OpManagerPing;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.snmp.beans.ResultAdapter;
import com.adventnet.snmp.beans.ResultEvent;
import com.calvodex.server.pns.PNSProvider;
import com.me.opmanager.extranet.remote.communication.di.probe.RegionalLicenseListener;
import com.me.opmanager.extranet.utils.common.LicenseQueryUtil;
import com.me.opmanager.itomee.fw.EEWSNotifier;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * Instance state (isCompleted, pns_sessionid, portUtlTable, continueAction, community) is shared
 * by every Worker this bean creates, while scanList, scanListMap, macVsConfigId and postScanLock
 * are static and shared by all beans.
 */
public class SPMDataFetchBean
{

    private static Logger logger = Logger.getLogger(SPMDataFetchBean.class.getName());

    /**
     * Step-by-step scan progress goes to the separate "SWITCH_Scan_Logger" logger; most errors and
     * diagnostics go to logger.
     */
    private Logger scanLogger = Logger.getLogger("SWITCH_Scan_Logger");

    /**
     * Static set of addresses whose scans are in progress across all beans. scanSwitch blocks
     * while its size has reached the spm pool's maximum thread count, and removeScanIP removes an
     * entry and wakes the waiters; both the additions and the size wait happen under syncInt.
     */
    private static Vector scanList = new Vector();

    /**
     * Monitor for scanList: scanSwitch waits on it while scanList is full, and removeScanIP calls
     * notifyAll on it after each removal.
     */
    private static Integer syncInt = new Integer(1);

    //synchronize obj
    private Integer syncInt3 = new Integer(1);

    /**
     * Set by the caller through setIsCompleted. Worker.run's finally block queues the master CSV
     * only when this is true and no address of the same task is left in scanListMap, so if the
     * last Worker finishes before the caller sets it, no master CSV is queued.
     */
    private boolean isCompleted = false;

    /**
     * Filled by getStaticProperty with the LOW_PORT_UTILIZATION_SL and HIGH_PORT_UTILIZATION_GL
     * values as strings. Until then both lookups in updateSPMSummaryTable return null and no
     * utilization alert is raised.
     */
    private Hashtable portUtlTable = new Hashtable();

    /**
     * Replaced from the "pns_session" entry at the start of each scanSwitch call and read by
     * updateStatus when a Worker finishes, so a later scanSwitch call on the same bean changes the
     * session that still-running Workers notify.
     */
    private String pns_sessionid = null;

    /**
     * Static map from a task id string to a Vector of that task's addresses still being scanned;
     * getGroupScanListSize reports how many remain.
     */
    private static Map scanListMap = new HashMap();

    /**
     * Creates the task's Vector when it is missing or empty, then appends the address. Vector
     * permits duplicates, so adding one address twice gives size 2 and needs two removals before
     * the task counts as finished.
     */
    public static synchronized void addToScanListMap(String spmGroupTaskId, String ipAddress)
    {
        Vector groupListVector = (Vector)scanListMap.get(spmGroupTaskId);
        if (groupListVector == null || groupListVector.size() == 0)
        {
            groupListVector = new Vector();
        }
        groupListVector.add(ipAddress);
        scanListMap.put(spmGroupTaskId, groupListVector);
    }
    
    /**
     * Removes one occurrence of the address. An emptied Vector stays in the map and is reported as
     * size 0. Any exception is logged and not rethrown, so the callers' cleanup continues.
     */
    public static synchronized void removeToScanListMap(String spmGroupTaskId, String ipAddress)
    {
    	try {
    		logger.log(Level.WARNING, "SPMDataFetchBean removeToScanListMap spmGroupTaskId ==>{0} ipAddress ==>{1}", new Object[] { spmGroupTaskId, ipAddress });
        	Vector groupListVector = (Vector)scanListMap.get(spmGroupTaskId);
    		if (groupListVector != null && groupListVector.size() > 0)
    	    {
    	    	groupListVector.remove(ipAddress);
    	    }
    	}
    	catch (Exception ex) {
    		logger.log(Level.WARNING, " Exception occured while removeToScanListMap ===>", ex);
    	}
    }

    /**
     * Returns 0 for an unknown task id or an empty Vector; Worker.run takes a 0 here to mean it
     * was the last scan of its task.
     */
    public static synchronized int getGroupScanListSize(String spmGroupTaskId)
    {
    	logger.log(Level.WARNING, "SPMDataFetchBean removeToScanListMap spmGroupTaskId ==>{0} scanListMap==>{1}", new Object[] { spmGroupTaskId, scanListMap.size() });
        Vector groupListVector = (Vector)scanListMap.get(spmGroupTaskId);
        if (groupListVector == null || groupListVector.size() == 0)
        {
            return 0;
        }
        else
        {
            return groupListVector.size();
        }
    }

    /**
     * Gets data for the specified switches and updates the repository using the DAO/BO methods.
     *
     * @param spmInputConfig The switches to scan as a <code>DataObject</code>.
     * @param listener Listener to get information about the scan.
     * @param validateRouter validate router or not
     * @throws Exception if error occurs
     */
    public void scanSwitch(DataObject spmInputConfig, SPMDataUpdateListener listener, boolean validateRouter, Map spmBackupcsvDetails) throws Exception
    {
        // Wraps a single listener in a list (a null listener gives an empty list) and delegates,
        // which ends in the five-argument scanSwitch with isEndOfScanTask false.
        List listenerList = new ArrayList();
        if (listener != null)
        {
            listenerList.add(listener);
        }
        scanSwitch(spmInputConfig, listenerList, validateRouter, spmBackupcsvDetails);
    }
    
    /**
     * Same wrapping as the variant above, but isEndOfScanTask is passed through to the Workers
     * this call queues.
     */
    public void scanSwitch(DataObject spmInputConfig, SPMDataUpdateListener listener, boolean validateRouter, Map spmBackupcsvDetails,boolean isEndOfScanTask) throws Exception
    {
        List listenerList = new ArrayList();
        if (listener != null)
        {
            listenerList.add(listener);
        }
        scanSwitch(spmInputConfig, listenerList, validateRouter, spmBackupcsvDetails,isEndOfScanTask);
    }

    public void setIsCompleted(boolean val)
    {
        isCompleted = val;
    }

    public boolean getIsCompleted()
    {
        return isCompleted;
    }
    /**
     * Instance defaults. community is overwritten by getAllSettingValues for non-v3 credentials
     * and then passed to pingTheSwitch, so its value carries over to later rows scanned by the
     * same bean. port, timeOut and snmpRetries appear only in getAllSettingValues' log message.
     */
    String community = "public";
    int port = 161;
    int timeOut = 4;
    int snmpRetries = 0;

    /**
     * Checks SNMP reachability. Version 3 gets one ping that receives only v3Credentials. Other
     * versions try the configured version and then the other one (2 gives 1, anything else gives
     * 2), writing the version that worked into the row's SNMP_VERSION. If SNMP fails,
     * checkAlivenessNew picks the error key, an SPMAlerts row and a global alert are persisted,
     * alerts are sent, and SwitchPortMapperException is thrown. Example: configured 2, v2 fails,
     * v1 answers, so SNMP_VERSION becomes 1 and nothing is thrown.
     */
    private void pingTheSwitch(DataObject spmInputConfig, Row row, String ipOrHost, String community, int snmpVersion, int port, int snmpRetries, int timeOut, Hashtable v3Credentials,String ipAddress) throws Exception
    {
        String errorKey = null;
        String spmAlertMsgKey = null;
        SnmpPing snmpPing = new SnmpPing();
        // A successful v3 ping skips both branches, leaving errorKey null.
        if ((snmpVersion == 3) && !snmpPing.snmpping(port, snmpRetries, timeOut, v3Credentials))
        {
            logger.logp(Level.WARNING, "SPMDataFetchBean", "ScanSwitch SNMP V3 Protocol ", "SNMP v3 Ping check failed for ip {0}", new Object[]
                {
                    ipOrHost
                });
            // A null result means the ping check succeeded but SNMP did not answer, so the
            // no-SNMP-response keys are used. A non-null result is itself the error key and only
            // chooses between the unknown-host and unreachable alert keys.
            errorKey = InputValidator.checkAlivenessNew(ipOrHost);
            if (errorKey == null)
            {
                logger.logp(Level.WARNING, "SPMDataFetchBean", "ScanSwitch", "Ping check succeeded for ip {0}", new Object[]
                    {
                        ipOrHost
                    });
                errorKey = "opu.ql.NO_RESPONSE_SNMP";
                spmAlertMsgKey = "opu.alert.SPM_SWITCH_DOWN_NO_RESPONSE_TO_SNMP";
            }
            else if (errorKey.equals("opu.common.UnknownHost"))
            {
                spmAlertMsgKey = "opu.alert.SPM_SWITCH_DOWN_UNKNOWN_HOST";
            }
            else
            {
                spmAlertMsgKey = "opu.alert.SPM_SWITCH_DOWN_UNREACHABLE_HOST";
            }
        }
        else if ((snmpVersion != 3) && !snmpPing.snmpping(ipOrHost, community, port, snmpRetries, timeOut, snmpVersion))
        {
            // Alternate version for the retry: 2 becomes 1, and any other non-3 version becomes 2.
            // The row is changed only if the retry succeeds.
            if (snmpVersion == 2)
            {
                snmpVersion = 1;
            }
            else
            {
                snmpVersion = 2;
            }
            logger.logp(Level.WARNING, "SPMDataFetchBean", "ScanSwitch SNMP Version V1 or V2", "SNMP Ping check failed for ip {0} and tring with snmp version {1} again", new Object[]
                {
                    ipOrHost, snmpVersion
                });
            if (!snmpPing.snmpping(ipOrHost, community, port, snmpRetries, timeOut, snmpVersion))
            {
                logger.logp(Level.WARNING, "SPMDataFetchBean", "ScanSwitch SNMP Version V1 or V2", "SNMP Ping check failed for ip {0}", new Object[]
                    {
                        ipOrHost
                    });
                errorKey = InputValidator.checkAlivenessNew(ipOrHost);
                if (errorKey == null)
                {
                    logger.logp(Level.WARNING, "SPMDataFetchBean", "ScanSwitch", "Ping check succeeded for ip {0}", new Object[]
                        {
                            ipOrHost
                        });
                    errorKey = "opu.ql.NO_RESPONSE_SNMP";
                    spmAlertMsgKey = "opu.alert.SPM_SWITCH_DOWN_NO_RESPONSE_TO_SNMP";
                }
                else if (errorKey.equals("opu.common.UnknownHost"))
                {
                    spmAlertMsgKey = "opu.alert.SPM_SWITCH_DOWN_UNKNOWN_HOST";
                }
                else
                {
                    spmAlertMsgKey = "opu.alert.SPM_SWITCH_DOWN_UNREACHABLE_HOST";
                }
            }
            else
            {
                // scanSwitch compares this row value with the version it captured before the call
                // and copies a changed version into the context.
                row.set("SNMP_VERSION", snmpVersion);
            }
        }
        logger.log(Level.WARNING, "SPMDataFetchBean ScanSwitch  errorMsg-->{0}", errorKey);
        if (errorKey != null)
        {
            // English text for the error key followed by " - " and the host; it serves as both the
            // alert condition and the global alert description.
            String enMsg = I18nUtil.getENMsg(errorKey) + " - " + ipOrHost;
            // configID is null here, so updateEmailAlert takes SWITCHCONFIGID from the row's
            // CONFIG_ID.
            Row emailAlertRow = updateEmailAlert(null, enMsg, new Integer(8), row, spmAlertMsgKey, ipOrHost);
            DataObject data = DataAccess.constructDataObject();
            data.addRow(emailAlertRow);
            GlobalAlertPersist.addAlertIntoGlobalAlert(data, "SWITCH_PORT_MAPPER", enMsg, spmAlertMsgKey, ipOrHost, "opu.alert.SWITCH_IS_DOWN", System.currentTimeMillis(), "GlobalAlertToSPM", emailAlertRow.get("ALERTID"));
            // The DataObject holding the SPMAlerts row, which was also passed to
            // addAlertIntoGlobalAlert, is persisted with one DataAccess.add.
            DataAccess.add(data);
            SPMUtil.checkAndSendNewAlerts(spmInputConfig, ipOrHost);
            // The exception's message is the error key. scanSwitch's catch stores it through
            // updateStatus as REMARKS_I18NKEY and releases the switch's scan slot.
            throw new SwitchPortMapperException(errorKey);
        }

    }

    //for update Status for NMS invocation	

    private void updateSwitchScanningStarted(Row row) throws Exception
    {
        // Sets status 1 only for an existing switch (SWITCH_ID present) whose STATUS is set and
        // not already 1. updateStatus sends no push notification for this status, because it
        // notifies only for 2 and 3, and the switch name passed here is empty.
        if (row.get("SWITCH_ID") != null && row.get("STATUS") != null && ((Integer)row.get("STATUS")).intValue() != 1)
        {
            updateStatus(row.get("CONFIG_ID"), 1, null, null, "");
            scanLogger.logp(Level.WARNING, "SPMDataFetchBean", "updateSwitchScanningStarted", " switch status updated as scanning processing --> {0}", new Object[]
                {
                    row.get("SWITCHNAME")
                });
        }
    }

    /**
     * Loads the row's SNMP credential and copies it, with the per-call options, into dcContext. A
     * row without CREDENTIALID, or whose credential yields no map, fails with the error string for
     * 2008. Port, timeout and retries are parsed from the map's string forms, so a missing entry
     * becomes "null" and Integer.valueOf throws NumberFormatException, which reaches scanSwitch's
     * catch.
     */
    private void getAllSettingValues(DataObject spmInputConfig, GeneralSettings settings, Row row, SNMPDCContext dcContext, Map spmBackupcsvDetails) throws Exception
    {
        String ipOrHost = (String)row.get("SWITCHNAME");
        String taskID = row.get("TASK_ID")+"";
        //snmp validation
        scanLogger.log(Level.WARNING, "in scanSwitch method SNMP validation is happening for the switch ===>{0}", ipOrHost);

        Hashtable v3Credentials = new Hashtable();
        int snmpVersion = (Integer)row.get("SNMP_VERSION");

        Hashtable credMap = null;

        {
            if (row.get("CREDENTIALID") != null)
            {
                // CREDENTIALID is converted through its string form, so any numeric type stored in
                // the row is accepted.
                credMap = SPMUtil.getSNMPCredentialDetails(CredentialsUtil.getInstance().getSNMPCredentialDO(Long.valueOf(row.get("CREDENTIALID") + "")));
                
                if (credMap != null)
                {
                    // The v3 ping in pingTheSwitch receives only this map and no host, so the
                    // switch address travels inside it under switchIP.
                    credMap.put("switchIP", ipOrHost);
                    v3Credentials = credMap;
                    if (snmpVersion != 3)
                    {
                        // The community is set on the context and mirrored into the bean's
                        // community field, which scanSwitch passes to pingTheSwitch for v1/v2.
                        dcContext.setCommunity(credMap.get("community") + "");
                        community = dcContext.getCommunity();
                        dcContext.setCommunity(community);
                    }

                    dcContext.setPort(Integer.valueOf(credMap.get("port") + ""));
                    dcContext.setTimeOut(Integer.valueOf(credMap.get("timeout") + ""));
                    dcContext.setRetries(Integer.valueOf(credMap.get("retries") + ""));
                    
                    logger.log(Level.INFO, "v3Credentials in SPMDataFetchBean v3Credentials is null-->{0} snmpVersion -->{1}", new Object[]{v3Credentials == null, snmpVersion});
                    dcContext.setSpmInputConfigRow(row);
                    dcContext.setSnmpVersion(snmpVersion);
                    dcContext.setSnmpV3Credentials(v3Credentials);

                    dcContext.setIpOrHost(ipOrHost);
                    dcContext.setOwner(row.get("OWNER")+"");
                    dcContext.setIsSnmpSweep((Integer)row.get("SNMPSWEEPENABLED"));
                    
                    // Values taken with +"" become the string "null" when the key is missing from
                    // spmBackupcsvDetails.
                    dcContext.setstackedPortCount(spmBackupcsvDetails.get("STACKED_PORT_COUNT")+"");
                    dcContext.setExcludeTrunkPort(spmBackupcsvDetails.get("isTrunkPortNeeded")+"");
                    dcContext.setSPMParentNode(spmBackupcsvDetails.get("SPMPrarentName")+"");
                    // Without an addSwitchFlag entry the context keeps its own default, which
                    // scanSwitch later reads through getAddSwitchFlag.
                    Object getFlag = spmBackupcsvDetails.get("addSwitchFlag");
                    if(getFlag != null)
                    {
                    	dcContext.setAddSwitchFlag((Boolean)getFlag);
                    }
                    dcContext.setIfIndexInterface((Boolean)spmBackupcsvDetails.get("isIfIndexInteface"));

                    // port, timeOut and snmpRetries in this message are the bean's fields, not the
                    // values just set on dcContext.
                    logger.logp(Level.WARNING, "SPMDataFetchBean", "ScanSwitch SPMDataFetchBean logs", "settings port {0} , timeOut {1} , snmpRetries {2} snmpVersion-->{3} ipOrHost-->{4}"
                            , new Object[]
                            {
                                port + "", timeOut + "", snmpRetries + "", snmpVersion, ipOrHost
                            });
                }
                else
                {
                    // Both failure branches throw the same error string, built from code 2008 and
                    // the host.
                    logger.log(Level.WARNING, "in scanSwitch . SNMP CredentialID " + " \"" + row.get("CREDENTIALID") + "\" is not available in OPM for switch", ipOrHost);
                    throw new SwitchPortMapperException(StandardErrorCodes.getErrorString(2008, ipOrHost));
                }
            }
            else
            {
                logger.log(Level.WARNING, "in scanSwitch . SNMP CredentialID is NULL for switch ", ipOrHost);
                throw new SwitchPortMapperException(StandardErrorCodes.getErrorString(2008, ipOrHost));
            }
        }

    }
    
    /**
     * Collects every SPMSubnets row of the whole input DataObject into an address-to-mask table
     * for the context. A repeated address keeps the last mask, and a null address or mask makes
     * Hashtable.put throw NullPointerException.
     */
    private void setSubnets(DataObject spmInputConfig, SNMPDCContext dcContext) throws Exception
    {
    	    Hashtable subnetAddMask = new Hashtable();			
            Iterator iterateSubnet = spmInputConfig.getRows("SPMSubnets");
            while (iterateSubnet.hasNext())
            {
                Row rowSubnet = (Row)iterateSubnet.next();
                String subnetAddress = (String)rowSubnet.get("SUBNETADDRESS");
                String subnetMask = (String)rowSubnet.get("SUBNETMASK");
                subnetAddMask.put(subnetAddress, subnetMask);
            }

            dcContext.setSubnetAddressAndMask(subnetAddMask);        
    }
    
    /**
     * With split true, the context gets a DataObject built from this row over the SPMInputConfig,
     * VLANInput and SPMSubnets tables, holding only this one input config row, so Worker.run's
     * getRow("SPMInputConfig") finds this switch. Otherwise the whole input is shared.
     */
    private void setInputDataObject(DataObject spmInputConfig, SNMPDCContext dcContext, Row row, boolean split) throws Exception
    {
        DataObject rowDO= null;
        if (split)
        {
            List tables = new ArrayList();
            tables.add("SPMInputConfig");
            tables.add("VLANInput");
            tables.add("SPMSubnets");
            //get individual row, so that we can send DO with only one Input config row.
            rowDO = spmInputConfig.getDataObject(tables, row);
        }
        else
        {
            rowDO = spmInputConfig;
        }

        dcContext.setSpmInputConfig(rowDO);
    }

    /**
     * Gets data for the specified switches and updates the repository using the DAO/BO methods.
     *
     * @param spmInputConfig The switches to scan as a <code>DataObject</code>.
     * @param listenerList The list of listeners to fire events.
     * @throws Exception if error occurs
     */
    public void scanSwitch(DataObject spmInputConfig, List listenerList, boolean validateRouter,Map spmBackupcsvDetails) throws Exception
    {
    	// Same as the five-argument form with isEndOfScanTask false.
    	scanSwitch(spmInputConfig,listenerList,validateRouter,spmBackupcsvDetails,false);
    }
    
    
    /**
     * API call for scanning IPs
     * 
     * @param spmInputConfig
     * @param listenerList
     * @param validateRouter
     * @param spmBackupcsvDetails
     * @param isEndOfScanTask
     * @throws Exception
     */
    public void scanSwitch(DataObject spmInputConfig, List listenerList, boolean validateRouter, Map spmBackupcsvDetails,boolean isEndOfScanTask) throws Exception
    {
        // Phase one validates each row and collects (collector, context) pairs; phase two queues
        // one Worker per pair. A row is skipped without error when no address is found, when the
        // switch does not answer ping, or when its address is already in scanList. An exception on
        // any row updates that row's status, releases its scan slot and is rethrown, which ends
        // the call before any Worker is queued.
        logger.entering(SPMDataFetchBean.class.getName(), "scanSwitch", new Object[]
            {
                spmInputConfig, listenerList, validateRouter + ""
            });
		
        GeneralSettings settings = (GeneralSettings)DataPersister.getInstance().getHistoryObject(CommonUtil.getDefaultAdminUser(), "GENERAL_SETTINGS");

        // Shared with Workers still running from earlier calls on this bean.
        pns_sessionid =(String) spmBackupcsvDetails.get("pns_session");

        List dcs = new LinkedList();
        String ipAddress =null;
        // Tells setInputDataObject whether each context gets its own one-row DataObject.
        boolean split = spmInputConfig.size("SPMInputConfig") > 0;
        Iterator iterator = spmInputConfig.getRows("SPMInputConfig");
        while (iterator.hasNext())
        {
            Row row = (Row)iterator.next();
            SNMPDCContext dcContext = null;
            try
            {
                String ipOrHost = (String)row.get("SWITCHNAME");
                // License checks apply only when addSwitchFlag's string form is "true". A
                // free-version install refuses the add if the license is exceeded, if any switch
                // was already scanned, or if any scan is in progress; any install refuses when the
                // license is exceeded. return ends the whole call, so later rows are not
                // processed.
                if((spmBackupcsvDetails.get("addSwitchFlag") != null) && ((spmBackupcsvDetails.get("addSwitchFlag")+"").equals("true")))
                {
                    if (OpUtilsLicenseManager.isSPMFreeVersion() && (OpUtilsLicenseManager.isSPMLicenceExceeded() || (SPMUtil.getScannedSwitchCount() > 0) || (scanList.size() > 0)))
                    {
                         logger.log(Level.WARNING, "SPMDataFetchBean :: ERROR :: Switch {0} is not added due to SPM free user", new Object[] { ipOrHost });
                         return;
                    }
                    if(OpUtilsLicenseManager.isSPMLicenceExceeded())
                    {
                         logger.log(Level.WARNING, "SPMDataFetchBean :: ERROR :: Switch {0} is not added due license exceeded", new Object[] { ipOrHost });
                         return;
                    }
                }
                
                String taskID = row.get("TASK_ID")+"";
                // When name resolution fails, the fallback pings the host and, for a switch being
                // added, looks for an address already stored for it.
                ipAddress = NetUtilities.getIP(ipOrHost);
                if (ipAddress == null)
                {
                	scanLogger.log(Level.WARNING,ipOrHost+" scanSwitch method switch ip is null  ==>{0}",ipAddress);
                	boolean isDeviceRunning = OpManagerPing.ping(ipOrHost);
                	scanLogger.log(Level.WARNING,ipOrHost+" scanSwitch method switch ip isDeviceRunning ==>{0}",isDeviceRunning);
                	// An unreachable switch is skipped with no status update and no exception.
                	if(!isDeviceRunning)
                	{
                		scanLogger.log(Level.WARNING,ipOrHost+" The switch is not reachable so scan will not invoke. Exception..");
                		continue;
                	}
                	else
                	{
                		scanLogger.log(Level.WARNING,"The switch {0} is reachable but ip not resolve",ipOrHost);
                	}
                	Object getFlag = spmBackupcsvDetails.get("addSwitchFlag");
                    // Only a switch being added uses the stored address, and only if
                    // CommonUtil.validateIP accepts it.
                    if (getFlag != null && (Boolean)getFlag)
                    {
                    	String existingIPAddress = getSwitchIPAddressFromDB(ipOrHost,row);
                		if ((existingIPAddress != null) && CommonUtil.validateIP(existingIPAddress))
                		{
                			ipAddress = existingIPAddress;
                		}
                    }
                	scanLogger.log(Level.WARNING," The ipaddress :: "+ipAddress+" of switch :: "+ipOrHost);
                	// No address from any source, so the row is skipped.
                	if (ipAddress == null)
                	{
                		scanLogger.log(Level.WARNING," Error/Exception in scanswitch method. IP not available in DB/OPM for "+ipOrHost);
                		continue;
                	}
				}
				
                logger.logp(Level.WARNING, "SPMDataFetchBean", "ScanSwitch", "Thread pool by Name \"spm\" thread count : is  {0}  before Adding scanList ", new Object[]
                    {
                        CommonUtil.getThreadPoolByName("spm").getMaxThreadCount()
                    });

                logger.logp(Level.WARNING, "SPMDataFetchBean", "ScanSwitch", " scanList {0}, Host - {1}", new Object[]
                    {
                        scanList, ipOrHost
                    });


                // Unlocked pre-check. The same check is repeated inside the lock because another
                // thread may add the address between the two.
                if (!scanList.contains(ipAddress))
                {
                    synchronized (syncInt)
                    {

                        // Throttle example: with a pool maximum of 5 and 5 addresses in scanList,
                        // this thread waits until removeScanIP frees a slot and notifies, then
                        // re-tests the size in the loop.
                        int queThreshold = CommonUtil.getThreadPoolByName("spm").getMaxThreadCount();
                        while (scanList.size() >= queThreshold)
                        {
                            logger.logp(Level.INFO, "SPMDataFetchBean", "scanSwitch", "Before waiting ");
                            syncInt.wait();
                            logger.logp(Level.INFO, "SPMDataFetchBean", "scanSwitch", "After waiting ");
                        }
                        if (scanList.contains(ipAddress))
                        {
                            // Another thread reserved this address while this one waited; continue
                            // leaves the synchronized block and skips the row.
                            continue;
                        }
                        scanLogger.log(Level.WARNING," scanSwitch method switch is added in scanlist ==>{0}",ipOrHost);
                        // From here the address is held in both scanList and the task's
                        // scanListMap entry. Every exit path must remove both, so that waiting
                        // callers and master-CSV detection can proceed.
                        scanList.add(ipAddress);
                        addToScanListMap(taskID, ipAddress);
                        
                    } 
                    
                    // start validation from here
                    //snmp validation
                    scanLogger.log(Level.WARNING,"in scanSwitch method SNMP validation is happening for the switch ===>{0}",ipOrHost);
                    SPMUtil.writeSPMAccessLogger(ipOrHost, "########Switch Scanning Started ########## ", System.currentTimeMillis());

                    // A new DefaultSNMPDataCollector is created reflectively for each row, and it
                    // builds a fresh context.
                    DataCollector dataCollector = (DataCollector)Class.forName("com.adventnet.netutils.spm.DefaultSNMPDataCollector").newInstance();
                    dcContext = dataCollector.generateDCContext();
                    getAllSettingValues(spmInputConfig, settings, row, dcContext, spmBackupcsvDetails);                  

                    Hashtable v3Credentials = null;
                    Hashtable credMap = dcContext.getSnmpV3Credentials();                    

                    // Only credentials whose snmpVersion entry is "v3" are handed to
                    // pingTheSwitch. Otherwise null is passed and the ping uses the community.
                    if (credMap != null && credMap.get("snmpVersion").equals("v3"))
                    {
                        v3Credentials = credMap;
                    }
                    // The row is marked as scanning before the SNMP ping, so a ping failure moves
                    // it straight to status 3 in the catch.
                    updateSwitchScanningStarted(row);
                    
                    // Only existing switches (addSwitchFlag false) get the MOID mapping check.
                    if(!dcContext.getAddSwitchFlag())
					{
                    	checkAndAddMOIDConfigIDMapping((Long)row.get("CONFIG_ID"),ipAddress);
					}
                    
                    SPMUtil.writeSPMAccessLogger(ipOrHost, "Switch SNMP Validating Started", System.currentTimeMillis());
                    // Captured before the ping because pingTheSwitch may rewrite the row's
                    // SNMP_VERSION after a fallback; the comparison below copies a changed version
                    // into the context.
                    int snmpv = dcContext.getSnmpVersion();
                    
                    pingTheSwitch(spmInputConfig, row, ipOrHost, community, dcContext.getSnmpVersion(), dcContext.getPort(), dcContext.getRetries(), dcContext.getTimeOut(), v3Credentials, ipAddress);
                    SPMUtil.writeSPMAccessLogger(ipOrHost, "Switch SNMP Validating Completed", System.currentTimeMillis());
                    
                    if(snmpv != ((Integer) row.get("SNMP_VERSION")).intValue())
                    	dcContext.setSnmpVersion((Integer)row.get("SNMP_VERSION"));

                    
                    // Worker.run and updateErrorMessage read IPADDRESS back from the context to
                    // release this switch's scan entries.
                    dcContext.addKeyValue(SPMConstant.IPADDRESS, ipAddress);
                    dcContext.addKeyValue(SPMConstant.LISTENER_LIST, listenerList);
                    dcContext.setIsValidateRouter(validateRouter);
                    scanLogger.log(Level.WARNING," scanSwitch method dataObject preparing and property set for the switch ==>{0}",ipOrHost);      
                    setSubnets(spmInputConfig,dcContext);
                    setInputDataObject(spmInputConfig,dcContext,row,split);
                    SPMUtil.writeSPMAccessLogger(ipOrHost, "Switch Validating Started ", System.currentTimeMillis());
                    // A switch that fails the collector's validity check raises the error string
                    // for 1003, which the catch handles like a ping failure.
                    if (dataCollector.checkValidity(dcContext))
                    {
                    	Object[] dcData = { dataCollector, dcContext };
                    	dcs.add(dcData);
                    	SPMUtil.writeSPMAccessLogger(ipOrHost, "Switch Validating Completed", System.currentTimeMillis());
                                            	
                    }
                    else
                    {
                        SPMUtil.writeSPMAccessLogger(ipOrHost, "is not a switch :: Error", System.currentTimeMillis());
                        throw new SwitchPortMapperException(StandardErrorCodes.getErrorString(1003, ipOrHost));
                    }                   
                }
                else
                {
                    // The address is already being scanned, so the row is skipped without touching
                    // its status.
                    logger.logp(Level.WARNING, "SPMDataFetchBean", "ScanSwitch", " scanList : {0} Contains IP Address : {1} is : true ", new Object[]
                        {
                            scanList.size(), ipAddress
                        });
                    continue;
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
                logger.logp(Level.WARNING, "SPMDataFetchBean", "ScanSwitch Log for issues ", "ipOrHost : {0} Exception  {1} ", new Object[]
                    {
                        ipAddress, e
                    });

                // Only rows of existing switches (Long SWITCH_ID and Long CONFIG_ID) get status 3
                // with the exception, plus the collected data when a context was created.
                if (row.get("SWITCH_ID") != null && row.get("SWITCH_ID") instanceof Long)
                {
                    Object spmConfigID = row.get("CONFIG_ID");
                    if (spmConfigID != null && spmConfigID instanceof Long)
                    {
                        if (dcContext != null)
                        {
                            updateStatus(spmConfigID, 3, dcContext.getSPMData(), e, (String)row.get("SWITCHNAME")); //FAILED
                        }
                        else
                        {
                            updateStatus(spmConfigID, 3, null, e, (String)row.get("SWITCHNAME")); //FAILED
                        }
                    }
                    SPMUtil.writeSPMAccessLogger((String)row.get("SWITCHNAME"), "Switch got Error", System.currentTimeMillis());
                }
                scanLogger.log(Level.WARNING," scanSwitch() method Exception occurred for a switch is ==>{0} ex ==>{1}",new Object[]{ipAddress,e});
                // Releasing the slot wakes callers waiting in the throttle; the task entry is
                // removed too, and the exception is then rethrown to the caller.
                SPMDataFetchBean.removeScanIP(ipAddress);
                removeToScanListMap(row.get("TASK_ID")+"", ipAddress);
                throw e;
            }

        }

        List workerList = new LinkedList();

        iterator = dcs.iterator();

        while (iterator.hasNext())
        {
            Object[] dcData = (Object[])iterator.next();
            DataCollector collector = (DataCollector)dcData[0];
            SNMPDCContext context = (SNMPDCContext)dcData[1];
            // Each Worker runs later from SPMAddJobQue and shares this call's spmBackupcsvDetails
            // and isEndOfScanTask.
            Worker worker = new Worker(collector, context,spmBackupcsvDetails, isEndOfScanTask);
            SPMAddJobQue.getInstance().addJob(worker);            
        }
    }

    /**
     * Removes one occurrence of the address from scanList and wakes all threads waiting in
     * scanSwitch's throttle, which then re-check the size. A null address is accepted by
     * Vector.remove, and failures are only logged.
     */
    private static void removeScanIP(Object ipAddress)
    {
    	logger.log(Level.WARNING, "removeScanIP  method ipAddress ======>{0}", ipAddress );
    	try
        {
            synchronized (syncInt)
            {
                scanList.remove(ipAddress);
                logger.logp(Level.INFO, "SPMDataFetchBean", "removeScanIP", "Before notifyAll");
                syncInt.notifyAll();
                logger.logp(Level.INFO, "SPMDataFetchBean", "removeScanIP", "After notifyAll ");
                logger.log(Level.WARNING,"DEBUG  SPMDataFetchBean removeScanIP() scanList =======> {0} scanList==>{1}", new Object[]{scanList.size(), scanList});
            }
        }
        catch (Exception e)
        {
            logger.logp(Level.WARNING, "SPMDataFetchBean", "removeScanIP", "unable to remove ip address in static list", e);
        }
    }

    /**
     * Cleared by Worker.stopRunnable and shared by every Worker of this bean. One stop call makes
     * each Worker that has not yet reached its check skip collection and go straight to its
     * finally cleanup.
     */
    boolean continueAction = true;

    /**
     * Begin and commit bracket persistCollectedSwitchDataToDB through DataAccess's transaction
     * manager.
     */
    private void beginTx() throws Exception
    {        
        DataAccess.getTransactionManager().begin();
    }

    private void commitTx() throws Exception
    {
        DataAccess.getTransactionManager().commit();
    }

    /**
     * Rollback errors are logged and swallowed, so the original persistence exception is the one
     * reported.
     */
    private void rollbackTx()
    {
        try
        {
            DataAccess.getTransactionManager().rollback();
        }
        catch (Exception ex)
        {
            logger.logp(Level.WARNING, "DefaultSNMPDataCollector", "rollbackTx", "Exception while rollback  : ", ex);
        }
    }

    /**
     * Static list of keys of switches currently collecting (the MAC address, or the IP address
     * when no MAC is known). Two Workers that reach the same device under different names
     * therefore run one after the other.
     */
    private static Vector macVsConfigId = new Vector();

    /**
     * Monitor guarding macVsConfigId for addAndCheckMacScan and removeCheckMacScan.
     */
    private static Integer syncInt2 = new Integer(2);

    /**
     * Static lock that makes post-processing and persistence run for one switch at a time across
     * all beans and Workers.
     */
    private static final Object postScanLock = new Object();

    /**
     * Blocks while the key is in macVsConfigId, then adds it. The do-while re-tests after each
     * notifyAll because another waiter may take the key first. Example: two names for one switch
     * share a MAC, so the second waits until the first calls removeCheckMacScan. An
     * InterruptedException propagates to Worker.run, which records the error. Each successful call
     * must be paired with removeCheckMacScan.
     */
    public static void addAndCheckMacScan(SNMPDCContext context) throws Exception
    {
        Object macAddress = context.getValue(SPMConstant.MACADDRESS) != null ? context.getValue(SPMConstant.MACADDRESS) : context.getValue(SPMConstant.IPADDRESS);
        synchronized (syncInt2)
        {
            if (macVsConfigId.contains(macAddress))
            {
                do
                {
                    logger.logp(Level.INFO, "SPMDataFetchBean", "addAndCheckMacScan", "waiting since same mac is under scan {0}", macAddress);
                    syncInt2.wait();
                }
                while (macVsConfigId.contains(macAddress));
                macVsConfigId.add(macAddress);
            }
            else
            {
                macVsConfigId.add(macAddress);
            }
        }
    }
     /**
      * setResult ignores every ResultEvent it receives.
      */
     public class ResultAdapterReadExt extends ResultAdapter
	{
		public void setResult(ResultEvent re)
		{
		}
    }


    /**
     * Recomputes the key with the same MAC-or-IP rule, so it matches the added entry only if the
     * context's MAC value has not changed since addAndCheckMacScan. notifyAll wakes all waiters to
     * re-test, and errors are only logged.
     */
    public static void removeCheckMacScan(SNMPDCContext context)
    {
        try
        {
            Object macAddress = context.getValue(SPMConstant.MACADDRESS) != null ? context.getValue(SPMConstant.MACADDRESS) : context.getValue(SPMConstant.IPADDRESS);
            synchronized (syncInt2)
            {
                macVsConfigId.remove(macAddress);
                syncInt2.notifyAll();
            }
        }
        catch (Exception e)
        {
            logger.logp(Level.WARNING, "SPMDataFetchBean", "removeCheckMacScan", "Exception while removeCheckMacScan", e);
        }
    }

    /**
     * Represents a worker performing the actions needed to fetch data using an instance of DataCollector.
     */
    class Worker implements TaskRunnable
    {

        SNMPDCContext context = null;

        DataCollector collector = null;
        
        Map spmBackupcsvDetails;
        
        boolean isEndOfScanTask = false;

        Worker(DataCollector collector, SNMPDCContext context, Map spmBackupcsvDetails,boolean isEndOfScanTask)
        {
            this.context = context;
            this.collector = collector;
            this.spmBackupcsvDetails = spmBackupcsvDetails;
            this.isEndOfScanTask = isEndOfScanTask;
        }        

        /**
         * Processes one validated switch. AddSwitchDetails runs first, and its failure is only
         * logged. Then the MAC guard is taken; if that fails, updateErrorMessage releases the scan
         * entries and run returns. The main try collects data, post-processes and persists it,
         * rebuilds the summary, queues CSV tasks and sets status 2, and any exception there sets
         * status 3 instead. The finally block releases the MAC guard, the scanList slot and the
         * task entry, and for a task's last switch it queues the master CSV.
         */
        public void run()
        {
            try
            {
            	scanLogger.log(Level.WARNING, " AddSwitchDetails method started for the switch ==>{0}",context.getIpOrHost());
            	// The AddSwitchDetails constructor does its work on creation; a failure there does
            	// not stop the scan.
            	new AddSwitchDetails(context,collector,context.getIsValidateRouter());
            	scanLogger.log(Level.WARNING, " AddSwitchDetails method Finished for the switch ==>{0}",context.getIpOrHost());
            } 
            catch (Exception e)
            {
                logger.logp(Level.WARNING, "SPMDataFetchBean_Worker", "run", "Exception while AddSwitchDetails class invoke for ipOrHost : " + context.getIpOrHost(), e);
            }
            try
            {
                scanLogger.log(Level.WARNING, " Data collection started for the switch ==>{0}",context.getIpOrHost());
                addAndCheckMacScan(context);
            }
            catch (Exception e)
            {
                logger.logp(Level.WARNING, "SPMDataFetchBean_Worker", "run", "Exception while addAndCheckMacScan or AddSwitchDetails method", e);
                updateErrorMessage(context, e);
                // The MAC key was never added, so returning here also skips the main finally
                // block, which would otherwise remove it.
                return;
            }

            DataObject data = context.getSPMData();
            Object spmConfigID = null;
            String originalName = null;
            try
            {
                // With continueAction false nothing in this block runs, but the finally cleanup
                // still does.
                if (continueAction)
                {
                    spmConfigID = data.getFirstValue("SPMInputConfig", "CONFIG_ID");
                    try
                    {
                        // checkAccess throws SecurityException when renaming the thread is not
                        // allowed. originalName then stays null, and the finally block leaves the
                        // thread name alone.
                        Thread.currentThread().checkAccess();
                        originalName = Thread.currentThread().getName();
                        // " : " and the host are appended to the thread name so that concurrent
                        // scans can be told apart in logs.
                        Thread.currentThread().setName(originalName + " : " + context.getIpOrHost());
                        SPMUtil.setSwitchName(context.getIpOrHost());
                    }
                    catch (SecurityException se)
                    {
                        logger.logp(Level.WARNING, "SPMDataFetchBean_Worker", "run", "unable to set switch name in thread due thread Access is not  provided");
                    }
                    // When SNMP sweep is enabled (value 1), the ping sweep runs on the data before
                    // collection.
                    if (context.getIsSnmpSweep() == 1)
                    {
                        SPMNmapPingSweep spmNmapPingSweep = new SPMNmapPingSweep();
                        spmNmapPingSweep.pingSweep(data);
                    }

                        logger.log(Level.WARNING, "SPMDataFetchBean_Worker control going for data collection");
                        scanLogger.log(Level.WARNING,"fillSPMData method called for the switch is ==>{0}", SPMUtil.getSwitchName());
                        SPMUtil.writeSPMAccessLogger(context.getIpOrHost(), "fillSPMData method Started", System.currentTimeMillis());
                        // fillSPMData fills the context's data, which every later step reads.
                        collector.fillSPMData(context, data);
                        SPMUtil.writeSPMAccessLogger(context.getIpOrHost(), "fillSPMData method Completed", System.currentTimeMillis());
                        
                        logger.log(Level.WARNING, "\nFor the Switch ''{0}'' , performPostScanSwitchOperationsSynchronically method going to be called in SwitchScanPostProcessor.java is called", SPMUtil.getSwitchName());
                        // Post-processing and persistence run under the shared locks. A
                        // persistence failure is thrown as RuntimeException after status 3 is set,
                        // and it lands in the catch below.
                        performSwitchScanPostOperationsAndPersistDOToDB(context,spmConfigID,data);
                        
                        try
                        {
                        	SPMUtil.writeSPMAccessLogger(context.getIpOrHost(), "Summary creation Started ", System.currentTimeMillis());
                            // Runs after persistence so that its queries count the newly stored
                            // ports. updateSPMSummaryTable logs most of its own errors; anything
                            // that escapes is rethrown to the catch below.
                            updateSPMSummaryTable(spmConfigID, context.getIpOrHost(), (String)context.getValue(SPMConstant.IPADDRESS));
                            SPMUtil.writeSPMAccessLogger(context.getIpOrHost(), "Summary creation Completed ", System.currentTimeMillis());
                            scanLogger.log(Level.WARNING,"updateSPMSummaryTable summary update has been completed for the switch is ==>{0}", SPMUtil.getSwitchName());
                        }
                        catch (Exception e)
                        {
                        	throw e;
                        }

                       // The switch data goes to the central server through
                       // OputilsDistributionUtil only when getServerRole returns 2.
                       if(NmsUtil.getServerRole()==2)
                	       {
                		       new OputilsDistributionUtil().sendSPMDataToCentral(spmConfigID,context.getAddSwitchFlag());
                	       }
                    
                        DataObject portDO = context.getSPMData();
                        // Port/MAC data and new alerts are processed after the summary has been
                        // rebuilt.
                        SPMUtil.addUpPortMacInDB(portDO);
                        DataObject spmInputDO = context.getSpmInputConfig();
                        SPMUtil.checkAndSendNewAlerts(spmInputDO,context.getIpOrHost());
                                                    
                        scanLogger.log(Level.WARNING,"arp collection started(but it commented) for the switch is ==>{0}", SPMUtil.getSwitchName());
                        Integer isGetArpDetails = (Integer) data.getFirstValue("SPMInputConfig", "ARPDETAILS");
                        // The ARP lookup runs only when ARPDETAILS is 1. Its failures are logged,
                        // and the scan still completes.
                        if (isGetArpDetails != null && isGetArpDetails.equals(new Integer(1)))
                        {
                            try
                            {
                            	SPMUtil.writeSPMAccessLogger(context.getIpOrHost(), "ARP data collection Started ", System.currentTimeMillis());
                                SPMUtil.getMACIPfromArp(context.getIpOrHost(), context.getCommunity(), context.getPort(), context.getRetries(), context.getTimeOut(), context.getSnmpVersion(), context.getSnmpV3Credentials(),(Map)context.getValue(SPMConstant.VLAN_INDEX),true);
                            	SPMUtil.writeSPMAccessLogger(context.getIpOrHost(), "ARP data collection Completed ", System.currentTimeMillis());
                            } 
                            catch (Exception e)
                            {
                                logger.logp(Level.WARNING, "SPMDataFetchBean_Worker", "run", SPMUtil.getSwitchName() + " : Exception while macip fetch from switch {0} and exception is {1}", new Object[]
                                {
                                    context.getIpOrHost(), e.getMessage()
                                });
                                logger.logp(Level.INFO, "SPMDataFetchBean_Worker", "run", SPMUtil.getSwitchName() + " : Exception while macip fetch from switch", e);
                            }
                        }
                        
                        SPMUtil.writeSPMAccessLogger(context.getIpOrHost(), "########Switch Scanning Completed########## ", System.currentTimeMillis());
                        
                        // Unboxes isBackupHistory; a missing entry throws NullPointerException,
                        // which the catch turns into status 3.
                        boolean isBackUpSpmHistory = (Boolean)spmBackupcsvDetails.get("isBackupHistory");
                        logger.logp(Level.INFO, "SPMDataFetchBean_Worker", "run", SPMUtil.getSwitchName() + " : Back up History  {0}", new Object[]{new Boolean(isBackUpSpmHistory)});
                        Integer isGetSysDetails = (Integer) data.getFirstValue("SPMInputConfig", "SYSDETAILS");
                        
                        logger.logp(Level.INFO, "SPMDataFetchBean_Worker", "run", SPMUtil.getSwitchName() + " : Get System Details   {0}", new Object[]{isGetSysDetails});
                        // SYSDETAILS of 1 queues a system-details task with no IP resource row and
                        // no backup map.
                        if (isGetSysDetails != null) {
                        	if (isGetSysDetails.equals(new Integer(1))){
                        		scanLogger.log(Level.WARNING,"System data collection started for the switch is ==>{0}", SPMUtil.getSwitchName());
                                CreateSPMCSVFile createSPMCSVFile = new CreateSPMCSVFile(data.getRow("SPMInputConfig"),null, null,false,true,false); 
                                IPResPersistQue.getInstance().executeInQue(createSPMCSVFile);
                        	}
                        }
                        
                        // A per-switch history CSV task is queued only when history backup is
                        // requested.
                        if (isBackUpSpmHistory) {
                        	scanLogger.log(Level.WARNING,"CSV creation started for the switch is ==>{0}", SPMUtil.getSwitchName());
                            CreateSPMCSVFile createSPMCSVFile = new CreateSPMCSVFile(data.getRow("SPMInputConfig"),data.getRow("IPResources"), spmBackupcsvDetails,false,false,false);
                            IPResPersistQue.getInstance().executeInQue(createSPMCSVFile);
                        }
                        
                        scanLogger.log(Level.WARNING,"virtual ip collection started for the switch is ==>{0}", SPMUtil.getSwitchName());
                        // The virtual IP task is queued on every scan that gets this far.
                        CreateSPMCSVFile storeVirtualIP = new CreateSPMCSVFile(data.getRow("SPMInputConfig"),data.getRow("IPResources"), spmBackupcsvDetails,false,false,true);
                        IPResPersistQue.getInstance().executeInQue(storeVirtualIP);                       
                        // Status 2 is set last. The queued CSV tasks run asynchronously and may
                        // finish after it.
                        updateStatus(spmConfigID, 2, data, null, context.getIpOrHost()); //COMPLETED
                    
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
                logger.logp(Level.WARNING, "SPMDataFetchBean_Worker", "run", SPMUtil.getSwitchName() + " : Worker run - Exception while scanning switch {0}", context.getIpOrHost());
                logger.logp(Level.WARNING, "SPMDataFetchBean_Worker", "run", SPMUtil.getSwitchName() + " : Worker run - root exception stack  ", e);

                try
                {
                    // data is passed as null, so the in-memory DataObject's STATUS is not updated,
                    // and no exception text is recorded.
                    updateStatus(spmConfigID, 3, null, null, context.getIpOrHost()); //FAILED
                }
                catch (Exception ex)
                {
                    logger.logp(Level.WARNING, "SPMDataFetchBean_Worker", "run", "Exception while notifying finish scan", ex);
                }
            }
            finally
            {
                logger.logp(Level.INFO, "SPMDataFetchBean_Worker", "run", SPMUtil.getSwitchName() + " : finished  scanning  {0}", SPMUtil.getSwitchName());
                // Cleanup order: the MAC key is released first so that a Worker waiting on the
                // same device can start, then the thread name is restored.
                SPMUtil.setSwitchName(null);
                    SPMDataFetchBean.removeCheckMacScan(context);
                if (originalName != null)
                {
                    Thread.currentThread().setName(originalName);
                }

                try
                {
                    // Taken from the context's input DataObject, which holds only this switch's
                    // row when scanSwitch split the input.
                    DataObject spmInputDO = context.getSpmInputConfig();
                    Row spmInputConfigRow = spmInputDO.getRow("SPMInputConfig");
                    SPMDataFetchBean.removeScanIP(context.getValue(SPMConstant.IPADDRESS));
                    removeToScanListMap(spmInputConfigRow.get("TASK_ID")+"", context.getValue(SPMConstant.IPADDRESS)+"");
                    boolean isBackUpSpmHistory = (Boolean)spmBackupcsvDetails.get("isBackupHistory");
                    boolean isBackupMasterFile = (Boolean)spmBackupcsvDetails.get("isBackupMarterHistory");
                    logger.logp(Level.WARNING, "SPMDataFetchBean_Worker", "run", SPMUtil.getSwitchName() + " : Back up History  {0} and Master File Creation : {1} Is Task Completed : {2} Scan List {3} , Group Scan List {4}", new Object[]
                            {
                                new Boolean(isBackUpSpmHistory), new Boolean(isBackupMasterFile), new Boolean(getIsCompleted()), new Integer(scanList.size()), spmInputConfigRow.get("TASK_ID")
                            });
                    // Example: task 7 scanned A and B. When A finishes the size is 1 and nothing
                    // is created; when B finishes it is 0.
                    int groupScanListSize = getGroupScanListSize(spmInputConfigRow.get("TASK_ID")+"");
                    logger.log(Level.WARNING, "SPMDataFetchBean control is going for master file creation scanSwitch() groupScanListSize -->{0} getIsCompleted-->{1}", new Object[]{groupScanListSize, getIsCompleted()});
                    // The master CSV needs history and master backup both requested,
                    // setIsCompleted(true) already called on this bean, and no other address of
                    // this task left in scanListMap.
                    if(isBackUpSpmHistory && isBackupMasterFile && getIsCompleted() && groupScanListSize == 0)
                    {
                        scanLogger.log(Level.WARNING,"###### Master Csv file creation started ###########");
                        CreateSPMCSVFile createSPMCSVFile = new CreateSPMCSVFile(data.getRow("SPMInputConfig"), data.getRow("IPResources"), spmBackupcsvDetails,true,false,false);
                        IPResPersistQue.getInstance().executeInQue(createSPMCSVFile);
                        // The task's group name is looked up only for the end-of-scan log line.
                        String groupName = new SPMUtil().getGroupName((Long) spmInputConfigRow.get("TASK_ID"));
                        scanLogger.log(Level.WARNING,"Scheduled scan for switch group : {0},Ended",groupName);
                    }

                }
                catch (Exception e)
                {
                    logger.logp(Level.WARNING, "SPMDataFetchBean_Worker", "run", "Exception while While removing IP from Scanning List : ", e);
                }
            }
        }
        
        
         
        /**
         * Locks this Worker and then the static postScanLock, so only one switch across all beans
         * is post-processed and persisted at a time. SwitchScanPostProcessor runs before
         * persistCollectedSwitchDataToDB. Exceptions from either are not caught here and propagate
         * to run.
         */
        private synchronized void performSwitchScanPostOperationsAndPersistDOToDB(SNMPDCContext context, Object spmConfigID, DataObject data)
        {
          synchronized (postScanLock)
          {
        	long initTime = System.currentTimeMillis();
    		logger.log(Level.WARNING, "\n=========================Sychronization Part Started for the Switch :: {0}==============================", SPMUtil.getSwitchName());
    		scanLogger.log(Level.WARNING,"\n<<<< =========Start Sychronization Part Called for the Switch ''{0}'' ===========>>>>", SPMUtil.getSwitchName());
    		SwitchScanPostProcessor switchScanPostProcessor = new SwitchScanPostProcessor();
    		switchScanPostProcessor.startSwitchScanPostOperationsSynchronically(context);
	       logger.log(Level.WARNING,"Time Taken to Perform Synchronize Operations for the Switch :: {0} is {1} Milliseconds", new Object[] {SPMUtil.getSwitchName(), (System.currentTimeMillis() - initTime)});
		scanLogger.log(Level.WARNING, "The Collected Switch Data for ''{0}'' is going to Persist in DB via persistNewlyCollectedSwitchData in SPMDataFetchBean.java", SPMUtil.getSwitchName());
		long currentTime = System.currentTimeMillis();
		persistCollectedSwitchDataToDB(context,spmConfigID,data);
	       logger.log(Level.WARNING,"Time Taken to Persist Switch Data for the Switch :: {0} is {1} Milliseconds", new Object[] {SPMUtil.getSwitchName(), (System.currentTimeMillis() - currentTime)});
		
    		scanLogger.log(Level.WARNING,"\n<<<< =========Finished Sychronization Part Called for the Switch ''{0}'' ===========>>>>", SPMUtil.getSwitchName());
    		logger.log(Level.WARNING, "\n=========================Sychronization Part Finished for the Switch :: {0} in {1} MilliSeconds==============================", new Object[]{SPMUtil.getSwitchName(), (System.currentTimeMillis() - initTime)});
    		logger.log(Level.WARNING, "Total Time Taken for Deleting Duplicate, Perform Alert, Persist Switch Data for the Switch :: {0} is {1} Milliseconds", new Object[]{SPMUtil.getSwitchName(), (System.currentTimeMillis() - initTime)});
          }
	}
	
	

        /**
         * Sets the bean-wide continueAction flag, which affects every Worker of this bean, not
         * just this one.
         */
        public void stopRunnable()
        {
            continueAction = false;
        }

        /**
         * Records status 3 with the exception for existing switches (Long SWITCH_ID and
         * CONFIG_ID), then releases the scanList slot and the task entry. It is called when the
         * MAC guard could not be taken, so the guard itself is not touched. Errors are logged and
         * swallowed.
         */
        private void updateErrorMessage(SNMPDCContext dcContext, Exception e)
        {
            try
            {
                Row row = dcContext.getSpmInputConfigRow();
                Object ipAddress = dcContext.getValue(SPMConstant.IPADDRESS);
                if (row.get("SWITCH_ID") != null && row.get("SWITCH_ID") instanceof Long)
                {
                    Object spmConfigID = row.get("CONFIG_ID");
                    if (spmConfigID != null && spmConfigID instanceof Long)
                    {
                        if (dcContext != null)
                        {
                            updateStatus(spmConfigID, 3, dcContext.getSPMData(), e, (String)row.get("SWITCHNAME")); //FAILED
                        }
                        else
                        {
                            updateStatus(spmConfigID, 3, null, e, (String)row.get("SWITCHNAME")); //FAILED
                        }
                    }
                }
                scanLogger.log(Level.WARNING," scanSwitch() method Exception occurred for a switch is ==>{0} ex ==>{1}",new Object[]{ipAddress,e});
                SPMDataFetchBean.removeScanIP(ipAddress);
                removeToScanListMap(row.get("TASK_ID")+"", ipAddress+"");
            }
            catch (Exception ex)
            {
                logger.log(Level.WARNING, "updateErrorMessage in SPMDataFetchBean$ : Exception-->{0} ", ex);
            }
        }
    }

    
    /*method for backup spm Csv file 
    */

    class CreateSPMCSVFile implements Runnable
    {

        Row spmConfigRow;

        Row ipRes;
        
        Map spmBackupcsvDetails;
        
        boolean isMasterFileGeneration;
        
        boolean isSystemDetailsCollection;
        
        boolean isAddVirtualIP;

        /**
         * Flag combinations used by Worker.run: system details (false, true, false) with no IP row
         * or map; per-switch history (all false); virtual IPs (isAddVirtualIP true); and the
         * master file (isMasterFileGeneration true).
         */
        public CreateSPMCSVFile(Row spmConfigRow, Row ipRes, Map spmBackupcsvDetails, boolean isMasterFileGeneration, boolean isSystemDetailsCollection, boolean isAddVirtualIP)
        {
            this.spmConfigRow = spmConfigRow;
            this.ipRes = ipRes;
            this.spmBackupcsvDetails = spmBackupcsvDetails;
            this.isMasterFileGeneration = isMasterFileGeneration;
            this.isSystemDetailsCollection = isSystemDetailsCollection;
            this.isAddVirtualIP = isAddVirtualIP;
        }

        /**
         * Runs from IPResPersistQue, but only wraps its fields in SPMCreateCSVHistory and hands
         * that to SPMCSVHistoryCreationQue, where the file work happens.
         */
        public void run()
        {
            logger.logp(Level.INFO, "SPMDataFetchBean_CreateSPMCSVFile", "run", " run method called for switch : {0}", new Object[]
                {
                    spmConfigRow.get("SWITCHNAME")
                });
            SPMCreateCSVHistory spmCreateCSVHistory = new SPMCreateCSVHistory(spmConfigRow, ipRes,spmBackupcsvDetails, isMasterFileGeneration, isSystemDetailsCollection, isAddVirtualIP);
            SPMCSVHistoryCreationQue.getInstance().addToCreateCSV(spmCreateCSVHistory);

        }
    }
    
    

    /**
     * Rebuilds the switch's SPMSummary row. A port query grouped by availability description and a
     * VLAN count query are built with the query API and run over a plain JDBC connection. The
     * method derives TOTAL and PORTUSAGE, raises a low or high utilization alert when usage
     * changed, saves summary and alert in one update, and then refreshes license data. Errors
     * inside the try are logged, not thrown.
     */
    private void updateSPMSummaryTable(Object spmConfigID, String ipOrHost, String ipAddress) throws Exception
    {
        logger.log(Level.INFO, "updateSPMSummaryTable : spmconfigID-->{0} ipOrHost--{1}", new Object[]{spmConfigID, ipOrHost});
        Connection conn = null;
        Statement stmt = null;
        ResultSet rs = null;
        RelationalAPI relAPI = RelationalAPI.getInstance();
        // The connection is taken before the try, so a failure to get it propagates to the caller;
        // failures while closing in finally propagate as well.
        conn = relAPI.getConnection();
        try
        {
            Row spmSummaryRow = new Row("SPMSummary");
            spmSummaryRow.set("CONFIG_ID", spmConfigID);
            stmt = conn.createStatement();
            SelectQuery selquery = new SelectQueryImpl(new Table("SwitchPort"));
            selquery.addSelectColumn(new Column(null, "*").count());
            selquery.addSelectColumn(new Column("IntegerCategorySet", "DESCRIPTION"));
            selquery.addJoin(new Join("SwitchPort", "SPMInputConfig", new String[]
                {
                    "RESOURCEID"
                }, new String[]
                {
                    "SWITCH_ID"
                }, 2));
            // The join criteria tie each port's AVAILABILITY to an IntegerCategorySet row of set
            // SwitchPort_AVAILABILITY, whose DESCRIPTION becomes the second result column, and
            // also test the port's STATUS against "1".
            Criteria joinCriteria = new Criteria(new Column("IntegerCategorySet", "SETNAME"), "SwitchPort_AVAILABILITY", 0);
            joinCriteria = joinCriteria.and(new Criteria(new Column("IntegerCategorySet", "INTVAL"), new Column("SwitchPort", "AVAILABILITY"), 0));
            joinCriteria = joinCriteria.and(new Criteria(new Column("SwitchPort", "STATUS"), "1", 0));
            selquery.addJoin(new Join("SwitchPort", "IntegerCategorySet", joinCriteria, 2));
            selquery.setCriteria(new Criteria(new Column("SPMInputConfig", "CONFIG_ID"), spmConfigID, 0));
            List groupList = new ArrayList();
            groupList.add(new Column("IntegerCategorySet", "DESCRIPTION"));
            groupList.add(new Column("SwitchPort", "AVAILABILITY"));
            groupList.add(new Column("SPMInputConfig", "SWITCHNAME"));
            groupList.add(new Column("SPMInputConfig", "CONFIG_ID"));
            groupList.add(new Column("SwitchPort", "RESOURCEID"));
            selquery.setGroupByClause(new GroupByClause(groupList));
            // Only SQL text is produced here; both statements run later on the JDBC statement.
            String query1 = RelationalAPI.getInstance().getSelectSQL(selquery);

            // Vlan count

            selquery = new SelectQueryImpl(new Table("SPMVlan"));
            selquery.addSelectColumn(new Column(null, "*").count());
            selquery.addJoin(new Join("SPMVlan", "SPMInputConfig", new String[]
                {
                    "RESOURCEID"
                }, new String[]
                {
                    "SWITCH_ID"
                }, 2));
            Criteria cri = new Criteria(new Column("SPMVlan", "VLAN"), null, 1);
            cri = cri.and(new Criteria(new Column("SPMInputConfig", "CONFIG_ID"), spmConfigID, 0));
            selquery.setCriteria(cri);
            groupList = new ArrayList();
            groupList.add(new Column("SPMInputConfig", "CONFIG_ID"));
            groupList.add(new Column("SPMInputConfig", "SWITCH_ID"));
            selquery.setGroupByClause(new GroupByClause(groupList));
            String query2 = RelationalAPI.getInstance().getSelectSQL(selquery);
            logger.log(Level.INFO, "updateSPMSummaryTable : Query for Port count  {0}", new Object[]
                {
                    query1
                });
            logger.log(Level.INFO, "updateSPMSummaryTable : Query for Vlan Count {0}", new Object[]
                {
                    query2
                });
            rs = stmt.executeQuery(query1);
            ResultSetMetaData rsmd = rs.getMetaData();
            rsmd.getColumnCount();
            // Descriptions are compared by hash code with "Available", "Transient" and "Used"; any
            // other description is ignored.
            int availHC = "Available".hashCode();
            int transHC = "Transient".hashCode();
            int navailHC = "Used".hashCode();
            while (rs.next())
            {
                // Each result row writes its count into the summary column that matches its
                // description.
                int count = rs.getInt(1);
                String availability = rs.getString(2);
                int hc = availability.hashCode();
                if (hc == availHC)
                {
                    spmSummaryRow.set("AVAILABLE", new Integer(count));
                }
                else if (hc == transHC)
                {
                    spmSummaryRow.set("TRANSIENT", new Integer(count));
                }
                else if (hc == navailHC)
                {
                    spmSummaryRow.set("USED", new Integer(count));
                }

            }
            rs.close();
            // TOTAL sums three counters read by column position, so it depends on the column order
            // of SPMSummary.
            int totalCount = ((Integer)spmSummaryRow.get(3)).intValue() + ((Integer)spmSummaryRow.get(4)).intValue() + ((Integer)spmSummaryRow.get(2)).intValue();
            spmSummaryRow.set("TOTAL", new Integer(totalCount));
            Row emailAlertRow = null;

            Float currentPortUsage = new Float("0");
            try
            {
                Integer usedCnt = (Integer)spmSummaryRow.get(2);
                Object portUtilise = new Double(0);
                // Usage is 0 when nothing is used or the total is 0, which avoids dividing by
                // zero; otherwise it is used/total*100. Example: 12 used of 48 gives 25.0,
                // formatted as "25.00".
                if (usedCnt.intValue() != 0 && totalCount > 0)
                {
                    portUtilise = new Double(new Double(usedCnt.toString()).doubleValue() / new Double(new Integer(totalCount).toString()).doubleValue()) * 100;

                }
                // The English locale keeps the decimal point a '.', so the formatted text parses
                // back with new Float. A formatting or parsing failure is logged, and PORTUSAGE
                // stays unset.
                NumberFormat nf = NumberFormat.getNumberInstance(Locale.ENGLISH);
                DecimalFormat dcf = (DecimalFormat)nf;
                dcf.applyPattern("#####0.00");
                String portUtilization = dcf.format(portUtilise);
                currentPortUsage = new Float(portUtilization);
                spmSummaryRow.set("PORTUSAGE", currentPortUsage);
            }
            catch (Exception e)
            {
                e.printStackTrace();
                logger.log(Level.WARNING, "updateSPMSummaryTable : NumberFormateException may occur{0}", e);
            }

            rs = stmt.executeQuery(query2);
            rsmd = rs.getMetaData();
            Integer vlanCount = null;
            // VLAN_COUNT is set only when the query returns a row.
            if (rs.next())
            {
                vlanCount = Integer.parseInt("" + rs.getObject(1));
                spmSummaryRow.set("VLAN_COUNT", vlanCount);
            }
            rs.close();
            // Reads the stored summary for this config, to compare against the previous usage and
            // to keep EXCLUDEPORTCNT.
            SelectQuery selectquery = new SelectQueryImpl(new Table("SPMSummary"));
            selectquery.addSelectColumn(new Column(null, "*"));
            Criteria criteria = new Criteria(new Column("SPMSummary", "CONFIG_ID"), spmConfigID, 0);
            selectquery.setCriteria(criteria);
            DataObject dataObject = DataAccess.get(selectquery);
            Row portUtilRow = dataObject.getRow("SPMSummary");
            String defaultLowPortUsage = (String)portUtlTable.get("LOW_PORT_UTILIZATION_SL");
            String defaultHighPortUsage = (String)portUtlTable.get("HIGH_PORT_UTILIZATION_GL");
            logger.log(Level.INFO, "updateSPMSummaryTable : currentPortUsage-->{0} defaultLowPortUsage--{1} defaultHighPortUsage-->{2}", new Object[]
                {
                    currentPortUsage, defaultLowPortUsage, defaultHighPortUsage
                });
            // An alert needs a stored summary, a threshold present in portUtlTable, and a usage
            // different from the stored one; the low threshold is checked first. Example: low 10,
            // high 80, stored 50, now 85.00 gives a high alert with severity 10.
            if (portUtilRow != null)
            {
                Integer excludePortCnt = (Integer)portUtilRow.get("EXCLUDEPORTCNT");
                Float previousPortUtl = (Float)portUtilRow.get("PORTUSAGE");
                currentPortUsage = (Float)spmSummaryRow.get("PORTUSAGE");
                String condition = "";
                if ((defaultLowPortUsage != null) && !currentPortUsage.equals(previousPortUtl) && ((currentPortUsage).floatValue() < new Float(defaultLowPortUsage).floatValue()))
                {
                    condition = "Port utilization is " + currentPortUsage + " %";
                    String description_i18nKey = "opu.alert.PORT_UTILIZATION_IS_LOW";
                    String description_i18nArgs = ipOrHost;
                    // The SPMAlerts row takes the config id as a string, and the global alert is
                    // added to the same DataObject that is saved below.
                    emailAlertRow = updateEmailAlert(spmConfigID.toString(), condition, new Integer(9), null ,description_i18nKey, description_i18nArgs);
                    String description = ("Port utilization is low in " + ipOrHost);
                    GlobalAlertPersist.addAlertIntoGlobalAlert(dataObject, "SWITCH_PORT_MAPPER", description, description_i18nKey, description_i18nArgs, "opu.alert.PORT_UTILIZATION", System.currentTimeMillis(), "GlobalAlertToSPM", emailAlertRow.get("ALERTID"));
                }
                else if ((defaultHighPortUsage != null) && !currentPortUsage.equals(previousPortUtl) &&(currentPortUsage).floatValue() > new Float(defaultHighPortUsage).floatValue())
                {
                    condition = "High Port utilization is " + currentPortUsage + " %";
                    String description = ("Port utilization is high in " + ipOrHost);
                    String description_i18nKey = "opu.alert.PORT_UTILIZATION_IS_HIGH";
                    String description_i18nArgs = ipOrHost;
                    emailAlertRow = updateEmailAlert(spmConfigID.toString(), condition, new Integer(10), null, description_i18nKey, description_i18nArgs);
                    GlobalAlertPersist.addAlertIntoGlobalAlert(dataObject, "SWITCH_PORT_MAPPER", description, description_i18nKey, description_i18nArgs, "opu.alert.PORT_UTILIZATION", System.currentTimeMillis(), "GlobalAlertToSPM", emailAlertRow.get("ALERTID"));
                }

                // The new summary row is built from scratch, so the stored exclude count is copied
                // in to survive the update.
                spmSummaryRow.set("EXCLUDEPORTCNT", excludePortCnt);

            }
            // Replaces the stored summary row and adds any alert row, so both reach the database
            // in the single DataAccess.update.
            if (dataObject != null && dataObject.size("SPMSummary") > -1)
            {
                dataObject.updateRow(spmSummaryRow);

                if (emailAlertRow != null)
                {
                    dataObject.addRow(emailAlertRow);
                }
            }
            else
            {
                dataObject.addRow(spmSummaryRow);
                if (emailAlertRow != null)
                {
                    dataObject.addRow(emailAlertRow);
                }

            }
            logger.log(Level.INFO, "updateSPMSummaryTable : Resultant Data Objec-->{0}", new Object[]{dataObject});
            DataAccess.update(dataObject);
            // Role 2 reports license data through RegionalLicenseListener; other roles refresh the
            // local SPM license cache. Both happen after the summary is stored.
            if(NmsUtil.getServerRole()==2)
            {
            	int requestId = LicenseQueryUtil.getInstance().getRequestId();
            	RegionalLicenseListener.getInstance().sendLicenseDataToNOC(9,requestId,14);
            }
            else
            {
            	OpUtilsLicenseManager.updateSPMLicenseCache();
            }
        }

        catch (Exception e)
        {
            e.printStackTrace();
            logger.log(Level.WARNING, "updateSPMSummaryTable : exception occure", e);
        }
        finally
        {

            if (rs != null)
            {
                rs.close();
            }

            if (stmt != null)
            {
                stmt.close();
            }

            if (conn != null)
            {
                conn.close();
            }

        }

    }

    /**
     * Writes STATUS and the remarks columns of SPMInputConfig for the config id and mirrors STATUS
     * into data when it is given. For status 2 or 3 it also sends a scan-status notification tied
     * to the bean's session. The exception message is stored as REMARKS_I18NKEY and switchName as
     * REMARKS_I18NARGS, while ErrorUtil.getRemarksENMsg derives REMARKS from both.
     */
    private void updateStatus(Object spmConfigID, int status, DataObject data, Exception e, String switchName) throws Exception
    {
        String errorMessage = "";
        if (e != null)
        {
            errorMessage = e.getMessage();
            logger.log(Level.WARNING, "SPMDataFetchBean scan switch updateStatus() errorMessage -->{0}", errorMessage);
        }
        // getMessage can return null, which is normalized to an empty string.
        errorMessage = errorMessage == null ? "" : errorMessage;
        Criteria criteria = new Criteria(new Column("SPMInputConfig", "CONFIG_ID"), spmConfigID, 0);
        UpdateQuery query = new UpdateQueryImpl("SPMInputConfig");
        Integer value = new Integer(status);
        query.setUpdateColumn("STATUS", value);
        query.setUpdateColumn("REMARKS",ErrorUtil.getRemarksENMsg(errorMessage,switchName));
        query.setUpdateColumn("REMARKS_I18NKEY",errorMessage);
        query.setUpdateColumn("REMARKS_I18NARGS",switchName);

        query.setCriteria(criteria);
        logger.logp(Level.INFO, "SPMDataFetchBean", "updateStatus", SPMUtil.getSwitchName() + " : Update status query  {0}", query);
        DataAccess.update(query);

        if (data != null)
        {
            // Keeps the in-memory DataObject consistent, so a later update of it does not write an
            // older status back.
            data.set("SPMInputConfig", "STATUS", value);
        }
        
        
        JSONObject sprop = new JSONObject();
        sprop.put("switchname", ""+switchName);
        sprop.put("key","refreshPage_"+switchName);
        sprop.put("status",status);
        if(status == 2)//Completed
        {
        	scanLogger.log(Level.INFO, "{0}, Ended", SPMUtil.getSwitchName());
        	// Status 2 carries the summary counters read back from SPMSummary, which Worker.run
        	// rebuilds before setting this status.
        	Row switchR = getSwitchSummayRow(spmConfigID);
        	if(switchR!=null)
        	{
        		sprop.put("used", switchR.get("USED"));
        		sprop.put("available", switchR.get("AVAILABLE"));
        		sprop.put("transient", switchR.get("TRANSIENT"));
        		sprop.put("total", switchR.get("TOTAL"));
        		sprop.put("usage", switchR.get("PORTUSAGE"));
        		if(data!=null)
        		{
        			sprop.put("lastscantime", SPMAPIUtil.getCorrectDate(data.getFirstValue("SPMInputConfig","LAST_SCAN_TIME")+""));
        		}
        	}
        }
        // The literal string "null" is treated like a missing session, and no notification is
        // sent.
        if((status == 2 || status == 3)&&(pns_sessionid != null) &&(!pns_sessionid.equals("null")))
        {
        	// Roles 1 and 2 notify only this session under the module "opuSPM"; other roles
        	// broadcast to all connected sessions.
        	if(NmsUtil.getServerRole() == 2 || NmsUtil.getServerRole() == 1)
        	{
        		JSONObject notifObj = new JSONObject();        		
        		notifObj.put("switchScanStatusRevAjax", sprop.toString());
        		PNSProvider.sendToSessionByModule(notifObj.toString(),"opuSPM",pns_sessionid);
        	}
        	else
        	{
        		Properties notifObj = new Properties();        		
        		notifObj.put("switchScanStatusRevAjax", sprop.toString());
        		JSONObject dataObj = APIUtil.getInstance().propertiesToJSONObject(notifObj);
        		PNSProvider.sendToAllConnectedSessions(dataObj.toString());
        	}
        	// Counts finished switches per session, so 3 becomes 2. When the count is 1 and no
        	// network discovery is in progress, it becomes 0 and the central session id is
        	// removed. During discovery it still becomes 0, but the session is kept.
        	if(SPMUtil.pns_sessiionIDVsSwitchCount != null && SPMUtil.pns_sessiionIDVsSwitchCount.containsKey(pns_sessionid) ){
            	int switchcount = ((Integer)SPMUtil.pns_sessiionIDVsSwitchCount.get(pns_sessionid)).intValue();
            	if(switchcount == 1 && !NetworkDiscovery.getInstance().isDiscoveryInProgress)
            	{
            		SPMUtil.pns_sessiionIDVsSwitchCount.put(pns_sessionid,switchcount-1);
            		EEWSNotifier.getInstance().removeCentralSessionID("opuSPM", pns_sessionid);
            	}
            	else
            	{
            		SPMUtil.pns_sessiionIDVsSwitchCount.put(pns_sessionid,switchcount-1);
            	}
        	}
        }
    }
    
    /**
     * Builds an SPMAlerts row without persisting it; callers add it to their own DataObject.
     * configID takes precedence over the row's CONFIG_ID. A condition longer than 1500 characters
     * is cut to its first 1480, so 1600 characters become 1480. Errors are logged, and the partly
     * filled row is still returned.
     */
    private Row updateEmailAlert(String configID, String condition, Integer severity,Row spmInputConfigRow, String i18nKey, String i18nArgs)
    {
        Row emailAlertRow = new Row("SPMAlerts");
        try
        {
            if (configID != null)
            {
                emailAlertRow.set("SWITCHCONFIGID", configID);
            }
            else if (spmInputConfigRow != null)
            {
                emailAlertRow.set("SWITCHCONFIGID", spmInputConfigRow.get("CONFIG_ID"));
            }
            if (condition != null && condition.length() > 1500)
            	condition = condition.substring(0, 1480);
            emailAlertRow.set("CONDITION", condition);
            emailAlertRow.set("LASTUPDATETIME", new Timestamp(System.currentTimeMillis()));
            emailAlertRow.set("SEVERITY", severity);
            emailAlertRow.set("DESCRIPTION_I18NKEY", i18nKey);
            emailAlertRow.set("DESCRIPTION_I18NARGS", i18nArgs);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            logger.log(Level.WARNING, "updateEmailAlert : Exception while updating the email alerts", e);
        }

        return emailAlertRow;
    }
    
    /**
     * Loads the two port-utilization thresholds from StaticProperty into portUtlTable. Call it
     * before scans whose summaries should raise utilization alerts. A missing row leaves its key
     * absent, and errors are only logged.
     */
    public void getStaticProperty()
    {
        try
        {
            String[] keys = new String[]
            {
                "LOW_PORT_UTILIZATION_SL",
                "HIGH_PORT_UTILIZATION_GL"};
            SelectQuery selectquery = new SelectQueryImpl(new Table("StaticProperty"));
            selectquery.addSelectColumn(new Column(null, "*"));
            Criteria criteria = new Criteria(new Column("StaticProperty", "KEY"), keys, 8);
            selectquery.setCriteria(criteria);
            DataObject dataObject = DataAccess.get(selectquery);
            Iterator iter = dataObject.getRows("StaticProperty");
            while (iter.hasNext())
            {
                Row row = (Row)iter.next();
                String key = (String)row.get("KEY");
                String value = (String)row.get("VALUE");
                portUtlTable.put(key, value);
            }
        }
        catch (Exception ex)
        {
            logger.log(Level.WARNING, "getStaticValue() in SPMDataFetchBean$ : Exception-->{0} ", ex);
        }
    }
    
    /**
     * Persist Newly Collected Switch Data to DB
     * @param context
     * @param spmConfigID
     * @param data 
     */
    private synchronized void persistCollectedSwitchDataToDB(SNMPDCContext context, Object spmConfigID, DataObject data)
    {   
        // Works in one transaction: it resets multi-MAC flags, updates the base data and the port
        // data, sets multi-MAC port status, reorders multi-MAC ports (a failure there is only
        // logged), updates the port data again, deletes if-index-only data when the context's
        // if-index flag is false, and commits. Any other failure rolls back, sets status 3 and is
        // rethrown as RuntimeException for Worker.run.
        try
        {
        	SPMUtil.writeSPMAccessLogger(context.getIpOrHost(), "persistCollectedSwitchDataToDB method started",System.currentTimeMillis());
        	DataObject portDO =  context.getSPMData();
        	beginTx();
        	SPMUtil.setMultiMacFalse(portDO);
        	DataAccess.update(context.getSPMBaseData());
        	DataAccess.update(portDO);
        	SPMUtil.setMultiMacPortStatus(context, portDO);
            logger.log(Level.INFO, "Data Objects in persistCollectedSwitchDataToDB() For the Switch :: {0} ||\n ====================Base Data ==================== /n{1}====================Newly Collected Switch Details Data ====================\n {2} \n ====================End of Newly Collected Switch Details Data ==================== ", new Object[]{SPMUtil.getSwitchName(),context.getSPMBaseData(),data});
        	try
        	{
        		SPMAPIUtil.updateSPMMultiMACPortsOrder(portDO);
        	}
        	catch(Exception ex)
        	{
        		logger.log(Level.WARNING, "Exception Occured while updating multi mac port order FAILED due to Exception in persistCollectedSwitchDataToDB() in updateSPMMultiMACPortsOrder For the Switch : {0}: Exception  : {1}", new Object[]{SPMUtil.getSwitchName(), ex});
        	}
        	// The second update stores portDO after the multi-MAC steps that received it.
        	DataAccess.update(portDO);
        	if(!context.getIfIndexInterface())
    		{
    			SPMUtil.deleteOnlyIfIndexEnabledData(context,portDO);
    		}
        	commitTx();
        	SPMUtil.writeSPMAccessLogger(context.getIpOrHost(), "persistCollectedSwitchDataToDB method Completed",System.currentTimeMillis());
        }
        
        catch(Exception ex)
        {
        	rollbackTx();
        	try
            {
                updateStatus(spmConfigID, 3, data, ex, context.getIpOrHost()); //FAILED
            }
        	catch(Exception e)
            {        		
        		logger.log(Level.WARNING, "Exception Occured while updating Switch Scan Status to FAILED due to Exception in persistCollectedSwitchDataToDB() in DefaultSNMPDataCollector For the Switch : {0}: Exception  : {1}", new Object[]{SPMUtil.getSwitchName(), e});   	            	        
                
            }
        	logger.log(Level.WARNING, "Exception Occured in persistCollectedSwitchDataToDB() in DefaultSNMPDataCollector For the Switch : {0}: Exception  : {1}", new Object[]{SPMUtil.getSwitchName(), ex});
        	throw new RuntimeException(ex);
        }
    }
    
    /**
     * Returns the stored SPMSummary row, or null when there is none or the query fails.
     */
    private Row getSwitchSummayRow(Object spmConfigID)
    {
    	try
    	{
    		SelectQuery selectquery = new SelectQueryImpl(new Table("SPMSummary"));
            selectquery.addSelectColumn(new Column(null, "*"));
            Criteria criteria = new Criteria(new Column("SPMSummary", "CONFIG_ID"), spmConfigID, 0);
            selectquery.setCriteria(criteria);
            DataObject dataObject = DataAccess.get(selectquery);
            return dataObject.getRow("SPMSummary");
    	}
    	catch(Exception ex)
    	{
    		logger.log(Level.WARNING, "Exception  in getSwitchSummayRow : {0}: Exception  : {1}", new Object[]{SPMUtil.getSwitchName(), ex});
    		return null;
    	}
    }
    
    /**
     * Looks for a known address in three places, in order: the switch's IP resource, then
     * getIPAddressFromOPM by CONFIG_ID, then the ping output text. Errors are logged, and whatever
     * was found so far, possibly null, is returned.
     */
    private String getSwitchIPAddressFromDB(String ipOrHost,Row row)
	{
		String existingIPAddress = null;
		try
		{
			existingIPAddress =	SPMUtil.getIPAddressFromIPResource((Long)row.get("SWITCH_ID"),ipOrHost);
								
			scanLogger.log(Level.WARNING,ipOrHost + " The exising switch IP is {0} ",existingIPAddress); 
			
			if (existingIPAddress == null)
			{
				existingIPAddress = new SPMAPIUtil().getIPAddressFromOPM((Long)row.get("CONFIG_ID"));
				scanLogger.log(Level.WARNING,ipOrHost + " The exising switch IP is {0} from OPM table",existingIPAddress);
			}
			if (existingIPAddress == null)
            {
				String output = OpManagerPing.getPingResultFromSnapShotPage(ipOrHost);
				scanLogger.log(Level.WARNING,ipOrHost + " the switch ping result :: " + output);
				if (output != null && output.indexOf("from") > 0)
				{
					// Takes the text between "from" and the first ':'. For output of the form
					// "Reply from <ip>: ..." this gives the address with its leading space, which
					// is used only if CommonUtil.validateIP accepts it. A ':' before "from" makes
					// substring throw, and the catch logs it.
					String ipAddrfromPing = output.substring(output.indexOf("from") + 4,output.indexOf(":"));
					scanLogger.log(Level.WARNING,ipOrHost+" :: IP address from ping result  "+ipAddrfromPing); 
					if(CommonUtil.validateIP(ipAddrfromPing))
					{
						existingIPAddress = ipAddrfromPing;
					}
				}
				scanLogger.log(Level.WARNING,ipOrHost + " The exising switch IP is {0} from Ping response .",existingIPAddress);
			}
			
		}
		catch(Exception ex)
    	{
			ex.printStackTrace();
    		logger.log(Level.WARNING, "Exception  in getSwitchIPAddressFromDB  : {0}: Exception  : {1}", new Object[]{ipOrHost, ex});
    	}
		return existingIPAddress;
	}
    
    /**
     * Runs only when NmsUtil.isOpUtils is false. If OPMToSPMMapping has no row for the config, it
     * looks up the MOID for the address and adds the mapping. An existing mapping or an address
     * with no MOID leaves the table unchanged, and errors are only logged.
     */
    private void checkAndAddMOIDConfigIDMapping(Long configid,String ipaddress)
	{
		try
		{
			if(!NmsUtil.isOpUtils)
			{
				//check in database first
				Criteria criteria = new Criteria(new Column("OPMToSPMMapping", "CONFIGID"), configid, 0);
				 DataObject dataObj = DataAccess.get("OPMToSPMMapping", criteria);
				 if(dataObj == null || dataObj.size("OPMToSPMMapping") < 1)//if not available add new entry
				 {
					 logger.log(Level.WARNING, "SPMDataFetchBean checkAndAddMOIDConfigIDMapping NO entry in OPMTOSPMMAPPING table for configid :: {0}|| ipaddress :: {1}",new Object[]{configid,ipaddress});
					 Long moID = OpManagerDBUtil.getInstance().getMOIDForIP(ipaddress);
					if (moID != null)
					{
						logger.log(Level.WARNING, "SPMDataFetchBean checkAndAddMOIDConfigIDMapping MOID :: {0}|| for ipaddress :: {1}",new Object[]{moID,ipaddress});
						new OPMDiscoveryNotifier().addOPMToSPMMapping(moID,configid);
					}
					else
					{
						logger.log(Level.WARNING, "SPMDataFetchBean checkAndAddMOIDConfigIDMapping is not available for ipaddress :: {0}", new Object[]{ipaddress});
					}
				 }
				 else
				 {
					logger.log(Level.WARNING, "SPMDataFetchBean checkAndAddMOIDConfigIDMapping :: MOID is available for ipaddress :: {0}", new Object[]{ipaddress});
				 }
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
    		logger.log(Level.WARNING, "Exception  in checkAndAddMOIDConfigIDMapping  : {0}: Exception  : {1}", new Object[]{ipaddress, ex});
		}
	}
    
        
    
  }
