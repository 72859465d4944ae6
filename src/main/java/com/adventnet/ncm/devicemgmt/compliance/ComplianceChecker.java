/*
 * Checks device configuration text against compliance policies (policy, rule groups, rules, regex
 * criteria) and records the results per device. The stored path runs from
 * runMulDeviceComplianceCheck, which splits large id arrays into batches of 30, to
 * runOptimizedMultipleDeviceComplianceCheck, which loads policy and existing result data once and
 * calls checkComplianceForResource per device. That method picks the config texts and calls
 * checkPolicyForResource per policy, which evaluates each rule with validateSimpleCriteria or
 * validateAdvancedCriteria and edits result rows in a per-device DataObject; the caller then
 * writes it back. The adhoc entry points run the same validators and only return result maps.
 */
package com.adventnet.ncm.devicemgmt.compliance;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ncm.api.NCMPrioritizedScheduler;
import com.adventnet.ncm.api.NCMPushNotificationUtil;
import com.adventnet.ncm.devicemgmt.audit.NCMAudit;
import com.adventnet.ncm.devicemgmt.utils.DeviceMgmtUtils;
import com.adventnet.ncm.ncmee.NCMEEDataCollector;
import com.adventnet.ncm.ncmee.NCMEEUtil;
import com.adventnet.ncm.util.NCMLookupUtil;
import com.adventnet.ncm.util.SystemProperties;
import com.adventnet.ncm.versioning.utils.DraftUtils;
import com.adventnet.ncm.versioning.utils.VersionUtils;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.PersistenceInitializer;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.StringReader;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The fields are assigned only in the constructor; all per-run data lives in local variables and
 * in the DataObjects passed between the methods.
 */
public class ComplianceChecker {
    
    private static Logger logger = Logger.getLogger(ComplianceChecker.class.getName());
    
    /**
     * Created on the first getInstance call and returned by every later one.
     */
    private static ComplianceChecker complianceChecker = null;
    
    /**
     * Used for every read and, unless the DBName configuration value is mssql, for writing the
     * per-device result rows.
     */
    private Persistence persistence = null;
    /**
     * Obtained from getNewTxnPersistence; used only to write the per-device result rows when
     * usedDB is mssql.
     */
    private Persistence persistenceNT = null;
    /**
     * Supplies the policy-to-device mapping, the full policy data and the existing result rows
     * that the stored check works on.
     */
    private ComplianceUtil compUtil = null;
    private VersionUtils versionUtils = null;
    /**
     * Replaced in the constructor by the DBName configuration value; keeps the mysql default only
     * if an earlier step of the constructor throws.
     */
    private String usedDB = "mysql";
    
    /**
     * Stored in the result map under a resource id when no usable text configuration exists; such
     * a device is treated as compliant and, outside backup runs, its check is audited as a
     * failure.
     */
    public static final int  NO_CONFIG_AVAILABLE = 3;
    /**
     * Stored under a resource id that has no mapped policy; checkComplianceForResource may later
     * replace it with NO_CONFIG_AVAILABLE for the same id.
     */
    public static final int  NO_POLICY_ASSOCIATED = 9;
    
    /**
     * If any lookup throws, the exception is only logged and the fields not yet assigned keep
     * their null or mysql defaults.
     */
    private ComplianceChecker(){
        try{
            persistence = NCMLookupUtil.getInstance().getPersistence();
        	persistenceNT = NCMLookupUtil.getInstance().getNewTxnPersistence();
            compUtil = ComplianceUtil.getInstance();
            versionUtils = VersionUtils.getInstance();
            usedDB = (String)PersistenceInitializer.getConfigurationValue("DBName");
        }catch(Exception e){
            logger.log(Level.SEVERE, "Exception while initializing ComplianceChecker", e);
        }
    }
    
    /**
     * Lazily creates the shared instance on first use; later calls return the same object.
     */
    public static ComplianceChecker getInstance()
    {
        if(complianceChecker == null)
        {
            complianceChecker = new ComplianceChecker();
        }
        return complianceChecker;
    }
    
    /**
     * Checks one device right after a backup: the map tells checkComplianceForResource to read the
     * version just stored (VERSION_ID, of type FILE_TYPE) plus the latest version of the other
     * file type, and calledFromBackup set to true suppresses audit and operation-status records. A
     * true isBackupEnabledForConfiglet stops automatic remediation for this run.
     */
    public HashMap runComplianceCheckAfterBackup(Long resourceId, Long versionId, String fileType, String loginName, boolean isBackupEnabledForConfiglet) throws Exception
    {
        long[] resourceIds = { resourceId.longValue() };
        HashMap backupProp = new HashMap();
        
        backupProp.put("FILE_TYPE", fileType);
        backupProp.put("VERSION_ID", versionId);
        backupProp.put("isBackupEnabledForConfiglet", isBackupEnabledForConfiglet);
        return runMulDeviceComplianceCheck(resourceIds, loginName, true, backupProp);
    }

    /**
     * Same, with automatic remediation left to the ncm.compliance.autoRemediation property.
     */
    public HashMap runComplianceCheckAfterBackup(Long resourceId, Long versionId, String fileType, String loginName) throws Exception
    {
        return runComplianceCheckAfterBackup(resourceId, versionId, fileType, loginName, false);
    }
    
    /**
     * Checks only the given policies, intersected with each device's mapped ones, against the
     * latest stored configs, since backupProp is null.
     */
    public HashMap runMulDeviceComplianceCheck(long[] resourceIds, ArrayList policyList, String loginName, boolean calledFromBackup) throws Exception
    { 
        return runMulDeviceComplianceCheck(resourceIds, policyList, loginName, calledFromBackup, (HashMap)null);
    }
    
    /**
     * Checks every mapped policy of each device against its latest stored configs.
     */
    public HashMap runMulDeviceComplianceCheck(long[] resourceIds, String loginName, boolean calledFromBackup) throws Exception
    { 
        return runMulDeviceComplianceCheck(resourceIds, loginName, calledFromBackup, (HashMap)null);
    }
    
    /**
     * A null policy list means each device's mapped policies are not filtered.
     */
    public HashMap runMulDeviceComplianceCheck(long[] resourceIds, String loginName, boolean calledFromBackup, HashMap backupProp) throws Exception
    {
        return runMulDeviceComplianceCheck(resourceIds, null,loginName, calledFromBackup, backupProp);
    }
    
    /**
     * Splits large requests into batches of 30 devices, each run through
     * runOptimizedMultipleDeviceComplianceCheck, so policy and result data are loaded per batch.
     * Per-device codes from every batch are merged into one map, and VIOLATIONS_PRESENT is the OR
     * of the batch flags. Example: 65 ids give batches of 30, 30 and 5.
     */
    public HashMap runMulDeviceComplianceCheck(long[] resourceIds,ArrayList policyList, String loginName, boolean calledFromBackup, HashMap backupProp) throws Exception
    {
        int deviceIterationCount = 30;
        logger.log(Level.FINEST,"No of devices passed for ComplianceCheck : "+resourceIds.length);
        // Fewer than 30 ids skip batching; exactly 30 still go through the loop as a single batch.
        if(resourceIds.length < deviceIterationCount)
        {
            
            return runOptimizedMultipleDeviceComplianceCheck(resourceIds, policyList, loginName,calledFromBackup, backupProp);
        }
        HashMap resultMap = new HashMap();
        ArrayList resourceList = new ArrayList();
        int batchExeCount = 0;
        
        boolean violationPresent = false;
        
        for(int i = 0 ; i < resourceIds.length ; i++)
        {
            resourceList.add(new Long(resourceIds[i]));
            
            // A batch is flushed when it reaches 30 ids or at the last id, which catches the
            // remainder.
            if((resourceList.size() == deviceIterationCount) || (i == resourceIds.length-1))
            {
                batchExeCount++;
                logger.log(Level.FINEST,"Doing "+batchExeCount+" batch ComplianceCheck for the resources("+resourceList.size()+") : "+resourceList);
                
                // Copies the batch back into a primitive array because the batch method takes
                // long[].
                long[] newResourceIds = new long[resourceList.size()];
                int count = 0;
                for(; count < resourceList.size() ;)
                {
                    newResourceIds[count] = ((Long)resourceList.get(count)).longValue();
                    count++;
                }
                
                HashMap map = runOptimizedMultipleDeviceComplianceCheck(newResourceIds,policyList,loginName,calledFromBackup,backupProp);
                // Every batch map carries this key, so the unboxing never meets a missing value.
                boolean  violationsPresentInTheBatch = (Boolean) map.get("VIOLATIONS_PRESENT");
                if(violationsPresentInTheBatch)
                {
                    violationPresent = true;
                }
                
                // Apart from resource ids, batch maps share only the VIOLATIONS_PRESENT key, and
                // that key is overwritten below with the combined flag.
                resultMap.putAll(map);
                resourceList = new ArrayList();
            }
        }
        logger.log(Level.FINEST,"Total no of batch ComplianceCheck execution done : "+batchExeCount);
        
        // Replaces whatever value the last merged batch left under this key.
        resultMap.put("VIOLATIONS_PRESENT", new Boolean(violationPresent));
        return resultMap;
    }
    
    
    
    /**
     * Runs every mapped policy of each device in one pass, without batching.
     */
    public HashMap runOptimizedMultipleDeviceComplianceCheck(long[] resourceIds, String loginName, boolean calledFromBackup, HashMap backupProp) throws Exception
    {
        return runOptimizedMultipleDeviceComplianceCheck(resourceIds,null,loginName,calledFromBackup,backupProp);
    }
    
    /**
     * Checks a set of devices in one pass: mapped policies and existing result rows for all of
     * them are loaded first, then each device is checked in its own try block, so a failure only
     * affects that device. The returned map holds, per resource id, a NO_POLICY_ASSOCIATED or
     * NO_CONFIG_AVAILABLE code where one applies, plus VIOLATIONS_PRESENT.
     */
    public HashMap runOptimizedMultipleDeviceComplianceCheck(long[] resourceIds,ArrayList policyList, String loginName, boolean calledFromBackup, HashMap backupProp) throws Exception
    {
        logger.finest("runOptimizedMultipleDeviceComplianceCheck called "+calledFromBackup);
        HashMap returnMap = new HashMap();
        HashMap resPolicyListMap = new HashMap();
        ArrayList overallPolicyList = new ArrayList();
        
        // Fills resPolicyListMap with each device's policy ids and overallPolicyList with the ids
        // to load; devices absent from the map have no policy.
        compUtil.getMappedPolicies(resourceIds,resPolicyListMap,overallPolicyList);
        int size = overallPolicyList.size();
        long[] policyIdArr = new long[size];
        for(int i=0;i<size;i++)
        {
            policyIdArr[i] = ((Long)overallPolicyList.get(i)).longValue();
        }
        
        // One load of all policies and one of all existing results; the per-policy and per-device
        // slices are later taken from these two DataObjects.
        DataObject policyDO = compUtil.getCompletePolicyData(policyIdArr);
        DataObject compDataDO = compUtil.getExistingComplianceData(resourceIds);
        
        Iterator iter = resPolicyListMap.keySet().iterator();
        
        // Tables along which one policy's rows (policy, rule groups, rules, criteria) are sliced
        // out of policyDO.
        ArrayList tableList = new ArrayList();
        tableList.add("NCMCompliancePolicy");   
        tableList.add("NCMPolicyToRuleGrpMap");
        tableList.add("NCMCompRuleGroup");  
        tableList.add("NCMRuleGroupToRuleMap");
        tableList.add("NCMComplianceRule"); 
        tableList.add("NCMCompRuleCriteria");
        
        // Tables along which one device's stored result rows are sliced out of compDataDO; that
        // slice is what gets edited and written back.
        ArrayList compDataTableList = new ArrayList();
        compDataTableList.add("NCMResourcesInfo");
        compDataTableList.add("NCMResourcePolicyMap");
        compDataTableList.add("NCMResourceRGroupMap");
        compDataTableList.add("NCMResourceRuleMap");
        compDataTableList.add("NCMResourceCompStatus");
        
        DeviceMgmtUtils deviceMgmtUtils = DeviceMgmtUtils.getInstance();
        
        // Automatic remediation runs only when this property is exactly the string true.
        String autoRemediation = SystemProperties.getInstance().get("ncm.compliance.autoRemediation");

        boolean violationsPresent = false;
        
        ArrayList resPolicyList =null;
        
        int length = resourceIds.length;
        
        //checking each resource for compliance
        for(int i=0; i<length; i++)
        {
            Long resId = new Long(resourceIds[i]);
            // markAsFailure and errMsg decide the audit outcome after the check; they are reset
            // for every device.
            boolean markAsFailure = false;
            String errMsg = "";
            
            try
            {
                resPolicyList = null;
                
                // A device without mapped policies still goes through checkComplianceForResource
                // with an empty list, so that, when it has a config, its stored compliance status
                // row is removed there.
                if(!resPolicyListMap.containsKey(resId) || (resPolicyListMap.get(resId) == null))
                {
                    resPolicyList = new ArrayList();
                    returnMap.put(resId, new Integer(NO_POLICY_ASSOCIATED));
                    logger.finest("Cannot run compliance check. No policy associated with this device");
                    markAsFailure = true;
                    errMsg = NmsUtil.GetString("ncm.devicemgmt.compliance.error_NoPolicy");
                }
                else
                {
                    // A copy, because retainAll below must not shrink the mapped list that
                    // deleteOldPolicies later reads from resPolicyListMap; limiting a run to some
                    // policies therefore keeps the stored results of the others.
                    resPolicyList = new ArrayList((Collection) resPolicyListMap.get(resId));
                }
                
                // Example: mapped policies [1, 2, 3] with policyList [2, 5] leave only policy 2 to
                // check.
                if(policyList!=null && !policyList.isEmpty())
                {
                    
                    resPolicyList.retainAll(policyList);
                }
                
                
                Row resInfoRow = new Row("NCMResourcesInfo");
                resInfoRow.set("RESOURCEID", resId);
                DataObject compDataSubDO = null;
                // findRow matches on RESOURCEID; a device with no stored results gets an empty
                // DataObject to collect its new rows.
                resInfoRow = compDataDO.findRow(resInfoRow);
                if(resInfoRow != null)
                {
                    compDataSubDO = (DataObject) compDataDO.getDataObject(compDataTableList, resInfoRow);
                }
                else
                {
                    compDataSubDO = new WritableDataObject();
                }
                
                // The callee edits compDataSubDO in place and may write a NO_CONFIG_AVAILABLE code
                // into returnMap, which is why that code is read only after this call.
                HashMap resRemediationMap = (HashMap)checkComplianceForResource(resId,resPolicyList,policyDO,tableList,compDataSubDO,returnMap,backupProp,resPolicyListMap);
                boolean isResCompliant = ((Boolean)resRemediationMap.get("isResourceCompliant")).booleanValue();
                if(!isResCompliant)
                {
                    violationsPresent = true;
                }
                
                // A device lacking both configs is reported compliant by the callee; this code is
                // what turns it into an audited failure.
                Integer retValue = (Integer) returnMap.get(resId);
                if(retValue !=null && retValue.intValue() == NO_CONFIG_AVAILABLE)
                {
                    logger.finest("Cannot run compliance check. Device not backed up");
                    markAsFailure = true;
                    errMsg = NmsUtil.GetString("ncm.devicemgmt.compliance.error_NoBackup");
                }
                
                // Writes every row added, changed or deleted in the slice in one update; on mssql
                // the handle from getNewTxnPersistence is used instead.
                if(usedDB.equals("mssql"))
                {
                    persistenceNT.update(compDataSubDO);
                }
                else
                {
                    persistence.update(compDataSubDO);
                }
                
                // Backup-triggered runs write no audit or operation status; otherwise the outcome
                // follows markAsFailure.
                if(!markAsFailure && !calledFromBackup)
                {
                    String auditMsg = NmsUtil.GetString("ncm.devicemgmt.compliance.successMsg");
                    NCMAudit.getInstance().addOperationAuditRecord(resId, "Compliance Check", "SUCCESS", loginName, auditMsg);
                    deviceMgmtUtils.setOperationStatus_WorkOnSameThread(resId, "ComplianceCheck", "SUCCESS",  loginName,"MAIN_OPERATION");
                }
                else if(!calledFromBackup)
                {
                    NCMAudit.getInstance().addOperationAuditRecord(resId, "Compliance Check", "FAILURE", loginName, errMsg);
                    deviceMgmtUtils.setOperationStatus_WorkOnSameThread(resId, "ComplianceCheck", "FAILURE",  loginName,"MAIN_OPERATION");
                }
                
                boolean isBackupEnabledForConfiglet = false;

                // A backupProp built by runComplianceCheckAfterBackup always holds this Boolean; a
                // null backupProp leaves remediation allowed.
                if(backupProp != null)
                {
                    isBackupEnabledForConfiglet = ((Boolean)backupProp.get("isBackupEnabledForConfiglet")).booleanValue();
                }


                // Remediation needs a violating device, no configlet backup in progress and the
                // property enabled; each collected template id is queued separately through
                // NCMPrioritizedScheduler with the login name.
                if(!isResCompliant && !isBackupEnabledForConfiglet && autoRemediation != null && autoRemediation.equals("true"))
                {
                    //Remediating the device with its Violations
                    ArrayList remediationList = (ArrayList)resRemediationMap.get("resRemediationList");
                    for(int j=0; j<remediationList.size(); j++)
                    {
                        Properties resourceProps = new Properties();
                        resourceProps.put("loginName",loginName);
                        resourceProps.put("templateID", remediationList.get(j));
                        NCMPrioritizedScheduler.getScheduler(0).addResource(resId, resourceProps);
                    }
                    
                }
                
            }
            catch(Exception e)
            {
                // An exception thrown before the update leaves this device's slice unwritten and,
                // unless called from backup, audits a generic failure; the loop goes on with the
                // next device.
                logger.log(Level.SEVERE,"Exception while running compliance check for resource : "+resId,e);
                
                if(!calledFromBackup)
                {
                	String auditErrorMsg ="Error while running Compliance check";
                    NCMAudit.getInstance().addOperationAuditRecord(resId, "Compliance Check", "FAILURE", loginName, auditErrorMsg);
                    deviceMgmtUtils.setOperationStatus_WorkOnSameThread(resId, "ComplianceCheck", "FAILURE",  loginName,"MAIN_OPERATION");
                }
            }
        }
        
        // Shares the map with the Long resource-id keys, so callers walking the keys must skip
        // this String key.
        returnMap.put("VIOLATIONS_PRESENT", violationsPresent);
        
        ComplianceUtil.getInstance().getAllCompRuleId();
        
        return returnMap;
    }

    
    /**
     * Evaluates one device: picks the config texts, runs each listed policy whose config type is
     * available, records per-policy result rows, prunes rows of unmapped policies and writes the
     * overall status row, all inside compDataDO. Returns isResourceCompliant plus
     * resRemediationList, the de-duplicated remediation template ids of failed rules; the early
     * no-config returns carry only the flag.
     */
    private Map checkComplianceForResource(Long resourceId,ArrayList resPolicyList,DataObject policyDO,ArrayList tableList,DataObject compDataDO,HashMap returnMap,HashMap backupProp,HashMap resPolicyListMap) throws Exception
    {
        logger.finest("Checking compliance for resource : "+resourceId);
        HashMap map = new HashMap();
        ArrayList policyRemediationIDList = new ArrayList(); //RemediationID List for each Policy Associated to the Resource
        ArrayList resRemediationIDList = new ArrayList(); //RemediationID List for the Resource associated with multiple policies
        
        String runningConfig = null;
        String startupConfig = null;
        //getting the config
        if(backupProp==null)
        {
            // Without backup details, the latest text version of every file type of the device is
            // loaded in one query.
            DataObject configContentDO=getConfigContentsForResource(resourceId);
            
            // No text config at all: recorded as NO_CONFIG_AVAILABLE and reported compliant, so it
            // raises no violation.
            if(configContentDO.isEmpty())
            {
                returnMap.put(resourceId, new Integer(NO_CONFIG_AVAILABLE));
                map.put("isResourceCompliant", new Boolean(true));
                return map;
            }
            // Bytes are decoded with the platform default charset; a missing file type leaves that
            // config null.
            byte[] running=getFileContentFromDO(configContentDO,"Running");
            if(running!=null)
            {
                runningConfig=new String(running);
            }
            
            byte[] startup=getFileContentFromDO(configContentDO,"Startup");
            if(startup!=null)
            {
                startupConfig=new String(startup);
            }
            
        }
        else
        {
            // After a backup, the just-stored version is used for its type and the latest version
            // for the other type. Example: FILE_TYPE Startup makes fileTypeToGet Running, so the
            // backed-up startup version and the newest running version are read.
            String existingFileType = (String)backupProp.get("FILE_TYPE");
            Long existingVersionId = (Long)backupProp.get("VERSION_ID");
            
            String fileTypeToGet = "Running";
            if(existingFileType.equals("Running"))
            {
                fileTypeToGet = "Startup";
            }
            
            Long newVersionId = null;
            long[] verArr = null;
            try
            {
                newVersionId = VersionUtils.getInstance().getMaxVersionId(resourceId, fileTypeToGet);
                verArr = new long[]{existingVersionId.longValue(),newVersionId.longValue()};
            }
            catch (Exception e)
            {
                verArr = new long[]{existingVersionId.longValue()};
            }
            
            // The query is built from the id array; each needed row is then picked out of the
            // result by its own id.
            Column verCol = new Column("NCMVersion","VERSION_ID");
            Criteria verCri = new Criteria(verCol, verArr, 8);
            DataObject versionDO = persistence.get("NCMVersion", verCri);
            verCri = new Criteria(verCol, existingVersionId, 0);
            Row versionRow = versionDO.getRow("NCMVersion", verCri);
            
            byte[] contents = VersionUtils.getByteArrayFromStream((InputStream)versionRow.get("FILE_CONTENTS"));
            
            if(existingFileType.equals("Running"))
            {
                runningConfig = new String(contents);
            }
            else
            {
                startupConfig = new String(contents);
            }
            
            if(newVersionId != null)
            {
                verCri = new Criteria(verCol, newVersionId, 0);
                versionRow = versionDO.getRow("NCMVersion", verCri);
                contents = VersionUtils.getByteArrayFromStream((InputStream)versionRow.get("FILE_CONTENTS"));
                if(fileTypeToGet.equals("Running"))
                {
                    runningConfig = new String(contents);
                }
                else
                {
                    startupConfig = new String(contents);
                }
            }
        }
        
        // A non-empty config DataObject may still hold neither a Running nor a Startup file; that
        // case is treated like no config.
        if((runningConfig == null) && (startupConfig == null))
        {
            returnMap.put(resourceId, new Integer(NO_CONFIG_AVAILABLE));
            map.put("isResourceCompliant", new Boolean(true));
            return map;
        }
        
        int policyListSize = resPolicyList.size(); 
        
        // Starts true and is ANDed with each evaluated policy's result; a device whose policies
        // are all skipped stays compliant.
        boolean isResourceCompliant = true;
        Long policyId = null;
        Row policyRow = null;
        DataObject policyData = null;
        Row compPolicyRow = null;
        String compCri = null;
        String configToCheck = "Running";
        Row tempRow = null;
        // Ids of the policies actually evaluated; when it ends up empty the status row is deleted
        // instead of written.
        ArrayList currentlyAssociatedPolicy = new ArrayList();
        
        //checking each policy associated with the resource for compliance
        for(int k=0; k<policyListSize; k++)
        {
        	
        	boolean executeRemediation = true;
        	
            policyId = (Long) resPolicyList.get(k);
            
            //getting the policy data
            policyRow = new Row("NCMCompliancePolicy");
            policyRow.set("COMPPOLICY_ID", policyId);
            // Slices this policy's own rows out of the preloaded policyDO along tableList.
            policyData = policyDO.getDataObject(tableList, policyRow);
            
            //getting required policy fields
            compPolicyRow = policyData.getFirstRow("NCMCompliancePolicy");
            // CONFIG_TYPE selects which text the policy's rules are matched against.
            configToCheck = (String) compPolicyRow.get("CONFIG_TYPE");
            
            //checking for corresponding config availablity
            if((configToCheck.equals("Running") && (runningConfig == null)) ||
            		(configToCheck.equals("Startup") && (startupConfig == null)))
            {
                // A policy whose config type is missing is skipped without touching its stored
                // result row, because deleteOldPolicies prunes against the full mapped list, not
                // the evaluated one.
                continue;
            }
            
            compCri = (String) compPolicyRow.get("COMPLIANCE_CRITERIA");
            
            currentlyAssociatedPolicy.add(policyId);
            
            Row resourcePolicyMap = null;
            
            // Reuses the stored result row for this device and policy, or adds a new one to
            // compDataDO; checkPolicyForResource then fills its counts and status.
            Criteria resPolicyCri = new Criteria(new Column("NCMResourcePolicyMap","RESOURCEID"), resourceId, 0);
            resPolicyCri = resPolicyCri.and(new Criteria(new Column("NCMResourcePolicyMap","COMPPOLICY_ID"), policyId, 0));
            tempRow = compDataDO.getRow("NCMResourcePolicyMap", resPolicyCri);
            if(tempRow != null)
            {
                resourcePolicyMap = tempRow;
            }
            else
            {
                resourcePolicyMap = new Row("NCMResourcePolicyMap");
                resourcePolicyMap.set("RESOURCEID", resourceId);
                resourcePolicyMap.set("COMPPOLICY_ID", policyId);
                compDataDO.addRow(resourcePolicyMap);
            }
            
            HashMap resultMap = (HashMap)checkPolicyForResource(resourcePolicyMap, policyData, compDataDO, compCri, configToCheck, runningConfig, startupConfig);
            
            // On a backup run only policies checking the file type just backed up contribute
            // remediation templates; their compliance result still counts either way.
            if(backupProp != null)
            {
            	String backupConfigType = (String) backupProp.get("FILE_TYPE");
            	if(!backupConfigType.equalsIgnoreCase(configToCheck))
            	{
            		executeRemediation = false;
            	}
            }
            
            boolean policyResult = ((Boolean) resultMap.get("isResourceCompliant")).booleanValue();
            if(executeRemediation)
            {
            // Merges without duplicates: ids already collected are removed from the policy's list
            // before it is appended. Example: collected [5, 7] and a policy list [7, 9] give [5,
            // 7, 9].
            policyRemediationIDList = ((ArrayList) resultMap.get("remediationList"));
            if(policyRemediationIDList != null)
            {
            	if(resRemediationIDList != null)
            	{
            		policyRemediationIDList.removeAll(resRemediationIDList);
            	}
            	resRemediationIDList.addAll(policyRemediationIDList);
            	
            }
            }
            
            logger.finest("Result for policy is : "+policyResult);
            
            // Once a policy fails, the device stays in violation for the rest of the loop.
            if(isResourceCompliant)
            {
                
                    isResourceCompliant = policyResult;
                
            }
            
            // Marks the row updated so the caller's persistence update writes its new counts and
            // status.
            compDataDO.updateRow(resourcePolicyMap);
        }
        
        // Prunes result rows of policies no longer mapped to the device; a null mapping is handled
        // as an empty list.
        deleteOldPolicies(resourceId, (ArrayList)resPolicyListMap.get(resourceId), compDataDO);
        
        //setting COMPLIANCE_STATUS in NCMResourceCompStatus table
        //and updating last checked time
        
        String complianceStatus = "[NA]";
        
        // The status row is keyed by resource id alone, so findRow below locates the device's
        // existing row.
        Row resourceCompStatus = new Row("NCMResourceCompStatus"); 
        resourceCompStatus.set("RESOURCEID", resourceId);
        // Code sent to the central server with the row: 7 when the status was written, 8 when it
        // was deleted.
        int sendToCentralType = 7;
        
        if(currentlyAssociatedPolicy.size() > 0)
        {
        	tempRow = compDataDO.findRow(resourceCompStatus);
        	if( tempRow != null )
            {
            	resourceCompStatus = tempRow;
            }
            else
            {
            	compDataDO.addRow(resourceCompStatus);
            }
        	
        	if(isResourceCompliant)
        	{
                complianceStatus = "Compliant";
                resourceCompStatus.set("COMPLIANCE_STATUS", "Compliant");
        	}
        	else
        	{
                complianceStatus = "Violation";
                resourceCompStatus.set("COMPLIANCE_STATUS", "Violation");
        	}
        	
            // LAST_CHECKED_TIME is stamped only when a status is written.
            Timestamp timestamp = new Timestamp((new Date()).getTime());
            resourceCompStatus.set("LAST_CHECKED_TIME",timestamp);
        	compDataDO.updateRow(resourceCompStatus);
        }
        else
        {
        	logger.finest("No policies associated, removing existing data");
        	// Deletes the stored status by resource id; the row object, which is not in
        	// compDataDO, is still passed below with code 8.
        	compDataDO.deleteRows("NCMResourceCompStatus", resourceCompStatus);
        	sendToCentralType = 8;
        }
        
		// Sent only for server role 2 with a valid installation; a send failure is printed and
		// does not stop the check.
		if( (NmsUtil.getServerRole() == 2) && 
		    (NCMEEUtil.getInstance().isValidInstallation()) )
        {
            try
            {
				NCMEEDataCollector.getInstance().sendComplianceDataToCentral(resourceCompStatus,sendToCentralType);
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }
        
        try
        {
                 // Builds a one-row grid update carrying the status under two column ids; [NA] is
                 // sent when no policy was evaluated. A failure here is logged and leaves the
                 // result unchanged.
                 Map gridRow = new HashMap();
                  gridRow.put("id", resourceId);
                  List gridRows=new ArrayList();
                  List columns = new ArrayList();
                  Map column = new HashMap();
                  column.put("id", "COMPLIANCE_STATUS");
                  column.put("value", complianceStatus);

                  columns.add(column);
                  column = new HashMap();
                  column.put("id", "NCMResourceCompStatus__COMPLIANCE_STATUS");
                  column.put("value", complianceStatus);
                  columns.add(column);
                  gridRow.put("columns", columns);
                  gridRow.put("asList", true);
                  gridRows.add(gridRow);
                  Map obj = new HashMap();
                  obj.put("data", gridRows);
                  
                com.adventnet.ncm.api.NCMPushNotificationUtil.getInstance().alertInstantlyNCMGrid(obj, "NCMResourceCompStatus");
        }
        catch(Exception e)
        {
            logger.log(Level.SEVERE, "Error due to , ", e);
        }
        
        map.put("isResourceCompliant", new Boolean(isResourceCompliant));
        map.put("resRemediationList", resRemediationIDList);
        return map;
    }
    
    /**
     * Evaluates every rule of one policy against the chosen config and records results under
     * resourcePolicyMap: a STATUS row per rule, a row per rule group, failure counts by severity,
     * SUCCESS_COUNT and COMPLIANCE_STATUS. Rows of groups and rules no longer in the policy are
     * pruned. Returns isResourceCompliant and remediationList, the distinct non-zero remediation
     * template ids of failed rules.
     */
    private Map checkPolicyForResource(Row resourcePolicyMap, DataObject policyData, DataObject compDataDO, String compCri, String configToCheck, String runningConfig, String startupConfig) throws Exception
    {
        boolean isResourceCompliant = true;
                
        HashMap returnMap = new HashMap();
        
        ArrayList remediationIDList = new ArrayList();
        
        int critical_failure_count = 0;
        int major_failure_count = 0;
        int warning_failure_count = 0;
        
        int success_count = 0;
        
        // Parent key for this policy's rule group result rows, read from the row as it stands in
        // compDataDO, including a row just added.
        Object resourcePolicyId = resourcePolicyMap.get("RESOURCE_POLICY_ID");
        
        //getting the rule groups associated with the policy
        Iterator rgItr = policyData.getRows("NCMCompRuleGroup");
        
        Row rgRow = null;
        Long ruleGrpId = null;
        Row compRuleRow = null;
        Row resRGroupMap = null;
        Long currentRuleId = null;
        Row tempRow = null;
        ArrayList currentlyAssociatedRGs = new ArrayList();
        
        while( rgItr.hasNext() )
        {
            //going rule group by rule group
            rgRow = (Row)rgItr.next();
            
            ruleGrpId = (Long)rgRow.get("COMPRULEGROUP_ID");
            
            currentlyAssociatedRGs.add(ruleGrpId);
            
            compRuleRow = null;
            
            // Reuses or adds the device's row for this rule group under the resource-policy row.
            Criteria resRGroupCri = new Criteria(new Column("NCMResourceRGroupMap","RESOURCE_POLICY_ID"), resourcePolicyId, 0);
            resRGroupCri = resRGroupCri.and(new Criteria(new Column("NCMResourceRGroupMap","COMPRULEGROUP_ID"), ruleGrpId, 0));
            tempRow = compDataDO.getRow("NCMResourceRGroupMap", resRGroupCri);
            if(tempRow != null)
            {
                resRGroupMap = tempRow;
            }
            else
            {
                resRGroupMap = new Row("NCMResourceRGroupMap");
                resRGroupMap.set("RESOURCE_POLICY_ID", resourcePolicyId);
                resRGroupMap.set("COMPRULEGROUP_ID", ruleGrpId);
                compDataDO.addRow(resRGroupMap);
            }
            
            // Parent key of this group's rule result rows.
            Object resourceRGroupId = resRGroupMap.get("RESOURCE_RULEGROUP_ID");
            
            Row resRuleMap = null;
            
            ArrayList currentlyAssociatedRule = new ArrayList();
            
            currentRuleId = null;
            
            String criteriaType = "Simple";
            String ruleSeverity = "Critical";
            boolean ruleStatus = true;
            long remediationTemplateId = 0;
            
            //getting the rules associated with the rule group
            Iterator ruleItr = policyData.getRows("NCMRuleGroupToRuleMap", rgRow);
            
            while(ruleItr.hasNext())
            {
                compRuleRow = policyData.getRow("NCMComplianceRule", (Row)ruleItr.next());
                
                currentRuleId = (Long) compRuleRow.get("COMPRULE_ID");
                
                // Collected so that deleteOldRules keeps only the rows of rules still in the
                // group.
                currentlyAssociatedRule.add(currentRuleId);
                
                criteriaType = (String) compRuleRow.get("CRITERIA_TYPE");
                ruleSeverity = (String) compRuleRow.get("VIOLATION_SEVERITY");
                
                Iterator criteriaRows = policyData.getRows("NCMCompRuleCriteria", compRuleRow);
                
                boolean isSuccess = true;
                // A Simple rule is judged on its first criteria row only; an unknown CRITERIA_TYPE
                // leaves the rule passing.
                if(criteriaType.equals("Simple"))
                {
                    isSuccess = validateSimpleCriteria((Row)criteriaRows.next(), configToCheck, runningConfig, startupConfig);
                }
                else if(criteriaType.equals("Advanced") || criteriaType.equals("AdvancedBlockCriteria"))
                {
                    isSuccess = validateAdvancedCriteria(compRuleRow, criteriaRows, configToCheck, runningConfig, startupConfig);
                }
                
                // A failing rule whose severity is none of Critical, Major or Warning adds to no
                // count, so it cannot make the policy fail.
                if(isSuccess){
                    ruleStatus = true;
                    success_count++;}
                else{
                    ruleStatus = false;
                    if(ruleSeverity.equals("Critical")){
                        critical_failure_count++;
                    }else if(ruleSeverity.equals("Major")){
                        major_failure_count++;
                    }else if(ruleSeverity.equals("Warning")){
                        warning_failure_count++;
                    }
                    //Fetching remediationTemplateID for each Failed Rule
                    remediationTemplateId = ((Long) compRuleRow.get("REMEDIATION_TEMPLATE_ID")).longValue();
                    if((remediationTemplateId != 0) && (!(remediationIDList.contains(remediationTemplateId))))
                    {
                        remediationIDList.add(remediationTemplateId);
                    }
                }
                
                // The rule's result row under this group is reused or added, then its STATUS is
                // set and the row marked updated.
                Criteria resRuleCri = new Criteria(new Column("NCMResourceRuleMap","RESOURCE_RULEGROUP_ID"), resourceRGroupId, 0);
                resRuleCri = resRuleCri.and(new Criteria(new Column("NCMResourceRuleMap","COMPRULE_ID"), currentRuleId , 0));
                tempRow = compDataDO.getRow("NCMResourceRuleMap", resRuleCri);
                if(tempRow != null)
                {
                    resRuleMap = tempRow;
                }
                else
                {
                    resRuleMap = new Row("NCMResourceRuleMap");
                    resRuleMap.set("RESOURCE_RULEGROUP_ID",resourceRGroupId);
                    resRuleMap.set("COMPRULE_ID", currentRuleId);
                    compDataDO.addRow(resRuleMap);
                }
                resRuleMap.set("STATUS", new Boolean(ruleStatus));
                
                compDataDO.updateRow(resRuleMap);
            }
            
            // Removes result rows of rules that have left this group.
            deleteOldRules(resourceRGroupId, currentlyAssociatedRule, compDataDO);
            
        }
        
        //Compliant only when no rule of a severity counted by the policy criteria has failed
        if(compCri.equals("ANY_FAILURE"))
        {
            // Example: 0 critical, 0 major and 2 warning failures fail ANY_FAILURE but pass
            // CRITICAL_MAJOR_FAILURE.
            if((critical_failure_count == 0) && (major_failure_count == 0)
                    && (warning_failure_count == 0) )
            {
                resourcePolicyMap.set("COMPLIANCE_STATUS", new Boolean(true));
            }
            else
            {
                resourcePolicyMap.set("COMPLIANCE_STATUS", new Boolean(false));
                isResourceCompliant = false;
            }
        }else if(compCri.equals("CRITICAL_MAJOR_FAILURE")){
            if((critical_failure_count == 0) && (major_failure_count == 0))
            {
                resourcePolicyMap.set("COMPLIANCE_STATUS", new Boolean(true));
            }
            else
            {
                resourcePolicyMap.set("COMPLIANCE_STATUS", new Boolean(false));
                isResourceCompliant = false;
            }
        }
        else
        {
            // Any other criteria value marks the policy non-compliant regardless of the counts.
            resourcePolicyMap.set("COMPLIANCE_STATUS", new Boolean(false));
            isResourceCompliant = false;
        }
        returnMap.put("isResourceCompliant", new Boolean(isResourceCompliant));
        returnMap.put("remediationList", remediationIDList);
        // The counts are stored whether or not the policy passed.
        resourcePolicyMap.set("CRITICAL_COUNT", new Integer(critical_failure_count));
        resourcePolicyMap.set("MAJOR_COUNT", new Integer(major_failure_count));
        resourcePolicyMap.set("WARNING_COUNT", new Integer(warning_failure_count));
        resourcePolicyMap.set("SUCCESS_COUNT",new Integer(success_count));
        
        // Removes result rows of rule groups no longer in the policy, after all current groups
        // have been processed.
        deleteOldRuleGroups(resourcePolicyId, currentlyAssociatedRGs, compDataDO);
        
        return returnMap;
    }
    

    /**
     * Validates one Simple criterion with no line-number or match reporting.
     */
    public boolean validateSimpleCriteria(Row criteriaRow,String configToCheck, String runningConfig, String startupConfig) throws Exception
    {
    	return validateSimpleCriteria(criteriaRow,configToCheck,runningConfig,startupConfig, null);
    }
    
    /**
     * Passes a throwaway map, so only the boolean result reaches the caller.
     */
    public boolean validateSimpleCriteria(Row criteriaRow,String configToCheck, String runningConfig, String startupConfig, ArrayList failureLinesNos) throws Exception
    {
    	return validateSimpleCriteria(criteriaRow,configToCheck,runningConfig,startupConfig,failureLinesNos,new HashMap());
    }
    
    
    /**
     * Tests the text named by configToCheck against one criterion row: CONDITION picks one of four
     * checks, PATTERN holds regex lines and ALLOWED_COUNT, a numeric string, sets match counts for
     * conditions 10 and 30. Matches and misses go to SUCCESS_MAP and FAILURE_MAP in linesMap; when
     * failureLinesNos is given, failing pattern line numbers are added to it and the per-line
     * checks continue past a failure. An unknown CONDITION passes.
     */
    public boolean validateSimpleCriteria(Row criteriaRow,String configToCheck, String runningConfig, String startupConfig,ArrayList failureLinesNos,HashMap linesMap) throws Exception 
    {
        int condition = ((Integer)criteriaRow.get("CONDITION")).intValue();
        String pattern = (String)criteriaRow.get("PATTERN");
        
        boolean isRuleStatusSuccess = true;
        Pattern p = null;
        Matcher m = null;
        
        logger.finest("validateSimpleCriteria called : "+configToCheck+" "+condition);
        
        HashMap successMap = new HashMap();
        HashMap failureMap = new HashMap();
        // Stays empty when configToCheck is neither Running nor Startup.
        String configContents = "";
        if(configToCheck.equals("Running"))
        {
            configContents = runningConfig;
        }
        else if(configToCheck.equals("Startup"))
        {
            configContents = startupConfig;
        }
        
        switch (condition)
        {
            case 10: {  //every pattern line must be present
        		// Each non-blank pattern line is trimmed and tested on its own.
        		BufferedReader buffReader = new BufferedReader(new StringReader(pattern));
        		String line  = null;
        		// Counts only non-blank pattern lines, since blank ones continue before the
        		// increment; the reported numbers start at 1.
        		int lineNumber = 1;
        		
        		String allowedCountStr = (String) criteriaRow.get("ALLOWED_COUNT");
        		// ALLOWED_COUNT above 0 demands exactly that many matching config lines; 0 or less
        		// demands at least one.
        		int allowedCount = Integer.parseInt(allowedCountStr);
        		
        		while((line = buffReader.readLine()) != null){
        			line=line.trim();
        			if(line.length()==0)
        			{
        				continue;
        			}
        			
        			// The pattern line is used as a regex, anchored with MULTILINE to a whole
        			// config line with optional surrounding whitespace, so regex metacharacters in
        			// it keep their meaning.
        			p = Pattern.compile("^\\s*"+ line + "\\s*$",Pattern.MULTILINE);
                    
        			m = p.matcher(configContents);
                    
        			boolean result = true;
                    StringBuilder matchingLines = new StringBuilder();
                    
                    if(allowedCount > 0)
                    {
                    	int count = 0;
                    	// Example: allowedCount 2 and three matching lines: the third find makes
                    	// count 3, which exceeds 2, so the loop stops and the line fails; a single
                    	// match fails too because 1 differs from 2.
                    	while(m.find())
                    	{
                    		count++;
                    		matchingLines.append(m.group()).append("\n");
                    		if(allowedCount < count)
                    		{
                    			result = false;
                    			failureMap.put(line,matchingLines.toString());
                    			break;
                    		}
                    	}
                    	
                    	// After an early stop count is allowedCount plus one, so this branch
                    	// records the failure as well.
                    	if(count != allowedCount)
                    	{
                    		failureMap.put(line,matchingLines.toString());
                    		result = false;
                    		
                    	}
                    	else
                    	{
                    		successMap.put(line,matchingLines.toString());
                    	}
                    }
                    else
                    {
                    	if(!m.find())
                    	{
                    		failureMap.put(line,NmsUtil.GetString("jsp.commonstr.NotPresent"));
                    		result = false;
                    	}
                    	else
                    	{
                    		successMap.put(line,m.group());
                    	}
                    }
                    
                    if(!result)
                    {
                        isRuleStatusSuccess = false;
                        
                        // With a line-number list every pattern line is checked and the failure
                        // entry becomes the not-present message; without a list the first failing
                        // line ends the check.
                        if(failureLinesNos != null)
                        {
                        	failureMap.put(line,NmsUtil.GetString("jsp.commonstr.NotPresent"));
    						failureLinesNos.add(new Integer(lineNumber));
                        }
                        else
                        {
                        	break;
                        }
    				}
                    
                    lineNumber++;
        		}
        		break;
        	}
            case 20:{ //no pattern line may be present
                // Any config line matching any pattern line fails the rule; the first match is
                // recorded only when a line-number list is given.
                BufferedReader buffReader = new BufferedReader(new StringReader(pattern));
                
                String line  = null;
                int lineNumber = 1;
                while((line = buffReader.readLine()) != null){
                    line=line.trim();
                    if(line.length()==0)
                    {
                        continue;
                    }
                    
                    p = Pattern.compile("^\\s*"+ line + "\\s*$",Pattern.MULTILINE);
                    
                    m = p.matcher(configContents);
                    
                    boolean result = m.find();
                    if(result){
                        isRuleStatusSuccess = false;
                        
                        if(failureLinesNos != null)
                        {
                        	failureMap.put(line, m.group());
    						failureLinesNos.add(new Integer(lineNumber));
                        }
						else
						{
	                        break;
						}
                    }else{
                        successMap.put(line, NmsUtil.GetString("jsp.commonstr.NotPresent"));
                    }
                    
                    lineNumber++;
                }
                break;
            }
            case 30:  //pattern lines must appear as one contiguous block
                {
    			// The whole pattern becomes one regex over consecutive lines (see
    			// convertToRegExPattern) and is tested once instead of line by line.
    			String patternTemp = convertToRegExPattern(pattern.trim());
    			p = Pattern.compile(patternTemp,Pattern.MULTILINE);
    			m = p.matcher(configContents);
    			
    			StringBuilder matchingLines = new StringBuilder();
    			String allowedCountStr = (String) criteriaRow.get("ALLOWED_COUNT");
        		int allowedCount = Integer.parseInt(allowedCountStr);
        		
                boolean result = true;
                
                // Same count rule as condition 10, except that every match is counted without
                // stopping early.
                if(allowedCount > 0)
                {
                   	int count = 0;
                   	while(m.find())
                   	{
                   		count++;
                   		matchingLines.append(m.group()).append("\n");
                   		if(allowedCount < count)
                   		{
                   			failureMap.put(pattern,matchingLines.toString());
                   			result = false;
                   		}
                   	}
                   	
                   	if(count != allowedCount)
                   	{
                   		failureMap.put(pattern,matchingLines.toString());
                   		result = false;
                   		
                   	}
                   	else
                   	{
                   		successMap.put(pattern,matchingLines.toString());
                   	}
                }
                else
                {
                   	if(!m.find())
                   	{
                   		failureMap.put(pattern,NmsUtil.GetString("jsp.commonstr.NotPresent"));
                   		result = false;
                   	}
                   	else
                   	{
                   		successMap.put(pattern,m.group());
                   	}
                }
                
                if(!result){
                    isRuleStatusSuccess = false;
                    
                    if(failureLinesNos != null)
                    {
                    	// Finds which pattern lines break the block by matching ever longer
                    	// prefixes of it.
                    	getDetailsForContainExactSet(pattern.trim(),configContents,failureLinesNos, allowedCount,linesMap);
            		}
                }
                
            	break;
            }
            case 40:{ //pattern lines must not appear as one contiguous block
                // Here the pattern variable itself is replaced by the regex, so the map keys hold
                // the regex form rather than the raw pattern used in condition 30.
                pattern = convertToRegExPattern(pattern.trim());
                
                p = Pattern.compile(pattern,Pattern.MULTILINE);
                
                m = p.matcher((configContents));
                // A single occurrence of the block fails the rule; the allowed count and line
                // numbers play no part.
                boolean result = m.find();
                if(result){
                    failureMap.put(pattern, m.group());
                    isRuleStatusSuccess = false;
                }else{
                    successMap.put(pattern, NmsUtil.GetString("jsp.commonstr.NotPresent"));
                }
                break;
            }
        }
        // These maps replace any maps that getDetailsForContainExactSet put into linesMap earlier.
        linesMap.put("SUCCESS_MAP", successMap);
        linesMap.put("FAILURE_MAP", failureMap);
        return isRuleStatusSuccess;
    }
    
    /**
     * Joins pattern lines into one MULTILINE regex that matches them on consecutive config lines,
     * each trimmed line anchored with optional whitespace. Example: lines a and b give
     * ^\s*a\s*$\s*\r?\n\s*b\s*$. Because \s also matches line breaks, blank config lines between
     * the matched lines are tolerated.
     */
    private String convertToRegExPattern(String pattern) throws Exception 
    {
        StringBuffer buffer = null;
        String line  = null;
        BufferedReader buffReader = new BufferedReader(new StringReader(pattern));
        while((line = buffReader.readLine()) != null)
        {
            // The first line opens with ^; each later one is joined by an optional carriage return
            // and a line feed.
            if(buffer == null){
                buffer = new StringBuffer();
                buffer.append("^\\s*"+ line.trim() + "\\s*$");
            }else{
                buffer.append("\\s*\r?\n\\s*"+ line.trim() + "\\s*$");
            }
        }
        return buffer.toString();
    }
    
    /**
     * Same search without a map for the matched text.
     */
    private void getDetailsForContainExactSet(String pattern, String configContents,ArrayList failureLinesNos, int allowedCount) throws Exception
    {    			
    	getDetailsForContainExactSet(pattern, configContents,failureLinesNos, allowedCount,null);
    }
    
    /**
     * Locates the first pattern line at which the block stops matching: prefixes of 1, 2, and more
     * lines are tested in order with the same count rule as condition 30, and for the first
     * failing prefix of i+1 lines the numbers i+1 through the last line are all added. Example: a
     * 3-line pattern whose first two lines match but not all three adds 3; a missing first line
     * adds 1, 2 and 3.
     */
    private void getDetailsForContainExactSet(String pattern, String configContents,ArrayList failureLinesNos, int allowedCount,HashMap linesMap) throws Exception
    {
        ArrayList linesInPattern = null;
        BufferedReader buffReader = new BufferedReader(new StringReader(pattern));
        String line = null;
        Pattern p = null;
        Matcher m = null;

        // matchingLines is shared across prefixes, so later map entries also contain the matches
        // of earlier prefixes.
        StringBuilder matchingLines = new StringBuilder();
        HashMap successMap = new HashMap();
        HashMap failureMap = new HashMap();
        
        while((line = buffReader.readLine()) != null){
            if(linesInPattern == null)
            {
                linesInPattern = new ArrayList();
                // Fragments carry no closing $, so a prefix may match the start of a longer config
                // line.
                linesInPattern.add("^\\s*"+ line.trim());
            }
            else
            {
                linesInPattern.add("\\s*\r?\n\\s*"+ line.trim());
            }
        }
        
        StringBuffer buff = null;
        int size = linesInPattern.size();
        
        for(int i=0; i<size; i++)
        {
            buff = new StringBuffer();
            for(int j=0; j<=i; j++)
            {
                buff.append(linesInPattern.get(j));
            }
            
            p = Pattern.compile(buff.toString(),Pattern.MULTILINE);
            m = p.matcher((configContents));
            
            boolean result = true;
            if(allowedCount > 0)
            {
            	int count = 0;
            	while(m.find())
            	{
            		count++;
            		matchingLines.append(m.group()).append("\n");
            		if(allowedCount < count)
            		{
            			result = false;
            			failureMap.put(pattern,matchingLines.toString());
            			break;
            		}
            	}
            	
            	if(count != allowedCount)
            	{
            		failureMap.put(pattern,matchingLines.toString());
            		result = false;
            		
            	}
            	else
            	{
            		successMap.put(pattern,matchingLines.toString());
            	}
            }
            else
            {
            	if(!m.find())
            	{
            		failureMap.put(pattern,NmsUtil.GetString("jsp.commonstr.NotPresent"));
            		result = false;
            	}
            	else
            	{
            		successMap.put(pattern,m.group());
            	}
            }
            
            if(!result)
            {
                for(int k=i; k<size; k++)
                {
                	failureLinesNos.add(new Integer(k+1));
                }
                // Stops at the first failing prefix; if every prefix matches, nothing is added.
                break;
            }
        }
            
        linesMap.put("FAILURE_MAP", failureMap);
        linesMap.put("SUCCESS_MAP", successMap);
    }

    /**
     * Validates without collecting per-criterion results or match maps.
     */
    public boolean validateAdvancedCriteria(Row compRuleRow, Iterator criteriaRows,String configToCheck, String runningConfig, String startupConfig) throws Exception
    {
    	return validateAdvancedCriteria(compRuleRow, criteriaRows,configToCheck,runningConfig,startupConfig,null);
    }
    
    /**
     * Passes no linesMap; a fresh one is created inside.
     */
    public boolean validateAdvancedCriteria(Row compRuleRow, Iterator criteriaRows,String configToCheck, String runningConfig, String startupConfig, ArrayList conResultList) throws Exception
    {
    	return validateAdvancedCriteria(compRuleRow, criteriaRows,configToCheck,runningConfig,startupConfig,conResultList,null);
    }
    
    /**
     * Evaluates a multi-criterion rule. For AdvancedBlockCriteria the config is split into blocks,
     * each block is tested against the non-block criteria, and the rule passes only if every block
     * passes; for other types each criterion is tested on the whole config and the results are
     * combined left to right by their operators. conResultList receives per-criterion Booleans or
     * the BlockConfiguration objects, and linesMap the match maps or BLOCKS_LIST.
     */
    public boolean validateAdvancedCriteria(Row compRuleRow, Iterator criteriaRows,String configToCheck, String runningConfig, String startupConfig, ArrayList conResultList, HashMap linesMap) throws Exception
    {
        Row criteriaRow = null;
        int condition = -1;
        int advOccurence = 1;
        String operator = "NA";
        String pattern = null;
        boolean result = true; //to show whether the criteria is fulfilled or not
        
        HashMap successMap = new HashMap();
        HashMap failureMap = new HashMap();
        
        if(linesMap == null)
        {
    		linesMap = new HashMap();
    	}
        
        //AdvancedBlockCriteria rules evaluate their criteria on each configuration block,
        //other advanced rules evaluate them on the whole configuration
        
        String criteriaType = (String)compRuleRow.get("CRITERIA_TYPE");
        boolean isBlockConfig = criteriaType.equals("AdvancedBlockCriteria");
        
        ArrayList operatorList = new ArrayList();
        
        if(conResultList == null)
        {
            conResultList = new ArrayList();
        }
        
        // Any configToCheck other than Running selects the startup text.
        String configContents = configToCheck.equals("Running") ? runningConfig : startupConfig;
        
        if(isBlockConfig)
        {
            
            // Consumes criteriaRows; the block criteria decide which blocks are kept.
            List blockConfigList = getBlockConfigurationList(compRuleRow, criteriaRows, configContents);
            
            Iterator itr = blockConfigList.iterator();
            while(itr.hasNext())
            {
                BlockConfiguration blockConfiguration = (BlockConfiguration) itr.next();
                
                String blockContent = blockConfiguration.getBlockContent();
                
                logger.log(Level.FINEST, "Block Config Content : "+blockContent);

                Iterator criItr = blockConfiguration.getCriteriaList().iterator();
                
                while(criItr.hasNext())
                {
                    criteriaRow = (Row)criItr.next();

                    // Block-selection criteria were applied when the blocks were built and are
                    // skipped here.
                    boolean isBlockCriteria = Boolean.valueOf(String.valueOf(criteriaRow.get("IS_BLOCK_CRITERIA"))).booleanValue();

                    if(isBlockCriteria)
                        continue;
                    
                    operator  		= (String) criteriaRow.get("OPERATOR");
                    condition 		=  (Integer) criteriaRow.get("CONDITION");
                    pattern   		= (String) criteriaRow.get("PATTERN");
                    // ALLOWED_COUNT must parse as an integer for every non-block criterion.
                    advOccurence 	= Integer.parseInt((String) criteriaRow.get("ALLOWED_COUNT"));
                    
                    logger.finest("Block Config - operator : "+operator+" condition "+condition+" pattern "+pattern);
                    
                    result = true; 
                    

                    // DOTALL lets . cross line breaks inside the block, and MULTILINE lets ^ and $
                    // match at each line.
                    Pattern p = Pattern.compile(pattern.trim(),Pattern.MULTILINE|Pattern.DOTALL);

                    Matcher m = p.matcher(blockContent);

                    // Condition 90 fails the criterion if the pattern occurs in the block; 80
                    // requires it, exactly ALLOWED_COUNT times when that is above 0. Any other
                    // condition leaves the criterion true.
                    if(condition == 90)
                    {
                        
                        if(m.find())
                        {
                            result = false;
                            blockConfiguration.setFailureMap(pattern, m.group());
                        }
                        else
                        {
                            blockConfiguration.setSuccessMap(pattern, NmsUtil.GetString("jsp.commonstr.NotPresent"));
                        }
                    }
                    else if(condition == 80)
                    {
                        StringBuilder matchingLines = new StringBuilder();
                        
                                    if(advOccurence > 0)
                                    {
                                    	int count = 0;
                                    	while(m.find())
                                    	{
                                    		count++;
                                    		matchingLines.append(m.group()).append("\n");
                                    		if(advOccurence < count)
                                    		{
                                    			blockConfiguration.setFailureMap(pattern, matchingLines.toString());
                                    			result = false;
                                    			break;
                                    		}
                                    	}
                                    	
                                    	if(count != advOccurence)
                                    	{
                                    		result = false;
                                    		blockConfiguration.setFailureMap(pattern, matchingLines.toString());
                                    		
                                    	}
                                    	else
                                    	{
                                    		blockConfiguration.setSuccessMap(pattern, matchingLines.toString());
                                    	}
                                    }
                                    else
                                    {
                                    	if(!m.find())
                                    	{
                                    		result = false;
                                    		blockConfiguration.setFailureMap(pattern,NmsUtil.GetString("jsp.commonstr.NotPresent"));
                                    	}
                                    	else
                                    	{
                                    		blockConfiguration.setSuccessMap(pattern,m.group());
                                    	}
                                    }
                        
                    }

                    // Stored per criterion on the block for processBlockConfigurationResult.
                    blockConfiguration.setCriteriaStatus(criteriaRow, result);
                }
                
                processBlockConfigurationResult(blockConfiguration);
            }
            
            // conResultList now holds BlockConfiguration objects, which
            // evaluateAdvCriteriaForBlockConfig expects.
            conResultList.addAll(blockConfigList);
            
            linesMap.put("BLOCKS_LIST",conResultList);
            
        }
        else
        {
        		// Criteria are evaluated in row order, which is also the order in which their
        		// operators are applied.
        		while(criteriaRows.hasNext()){
        			criteriaRow    = (Row)criteriaRows.next();
        			operator  		= (String) criteriaRow.get("OPERATOR");
        			condition 		=  (Integer) criteriaRow.get("CONDITION");
        			pattern   		= (String) criteriaRow.get("PATTERN");
        			advOccurence 	= Integer.parseInt((String) criteriaRow.get("ALLOWED_COUNT"));
        			
        			result = true; 
        			Pattern p = null;
        			Matcher m = null;
        			
        			// Same regex flags as in block mode, applied to the whole config text.
        			p = Pattern.compile(pattern.trim(),Pattern.MULTILINE|Pattern.DOTALL);
        			m = p.matcher(configContents);


        			// Condition 90 here records only failures; a miss adds nothing to the success
        			// map.
        			if(condition == 90)
          			 {
          					if(m.find())
          					{
          						result = false;
          						failureMap.put(pattern, m.group());
          					}
          			}
        			else if(condition == 80)
    				{
    	                StringBuilder matchingLines = new StringBuilder();
    	                
    	                            if(advOccurence > 0)
    	                            {
    	                            	int count = 0;
    	                            	while(m.find())
    	                            	{
    	                            		count++;
    	                            		matchingLines.append(m.group()).append("\n");
    	                            		if(advOccurence < count)
    	                            		{
    	                            			result = false;
    	                            			// On overflow only the latest match is recorded,
    	                            			// whereas a merely wrong count records all
    	                            			// accumulated lines.
    	                            			failureMap.put(pattern, m.group());
    	                            			break;
    	                            		}
    	                            	}
    	                            	
    	                            	if(count != advOccurence)
    	                            	{
    	                            		failureMap.put(pattern,matchingLines.toString());
    	                            		result = false;
    	                            		
    	                            	}
    	                            	else
    	                            	{
    	                            		successMap.put(pattern,matchingLines.toString());
    	                            	}
    	                            }
    	                            else
    	                            {
    	                            	if(!m.find())
    	                            	{
    	                            		failureMap.put(pattern,NmsUtil.GetString("jsp.commonstr.NotPresent"));
    	                            		result = false;
    	                            	}
    	                            	else
    	                            	{
    	                            		successMap.put(pattern,m.group());
    	                            	}
    	                            }
    	                
    				}
                    
                    // operatorList and conResultList grow in step, so index i pairs a criterion's
                    // operator with its result.
                    operatorList.add(operator);
                    conResultList.add(Boolean.valueOf(result));
                
                linesMap.put("SUCCESS_MAP", successMap);
                linesMap.put("FAILURE_MAP", failureMap);
        }
   }
        
        if(isBlockConfig)
        {
           return evaluateAdvCriteriaForBlockConfig(conResultList);
        }
        else
        {
            return evaluateAdvCriteriaOp(operatorList,conResultList);
        }
    }
    
    /**
     * Combines a block's non-block criterion results strictly left to right with no precedence: NA
     * replaces the running value, and/or combine with it, any other operator leaves it unchanged.
     * The fold starts at false, so a leading and keeps the block failing. The outcome is stored
     * with setStatus.
     */
    private void processBlockConfigurationResult(BlockConfiguration blockConfiguration) throws Exception
    {
        boolean result = false;
        
        Iterator criItr = blockConfiguration.getCriteriaList().iterator();
        
        while(criItr.hasNext())
        {
            Row criteriaRow = (Row)criItr.next();
            
            boolean isBlockCriteria = Boolean.valueOf(String.valueOf(criteriaRow.get("IS_BLOCK_CRITERIA"))).booleanValue();
            if(isBlockCriteria)
                continue;
            
            String currOp = (String) criteriaRow.get("OPERATOR");
            int seqNo = ((Integer) criteriaRow.get("SEQUENCE_NO")).intValue();
            // Each criterion's result is looked up by its SEQUENCE_NO.
            boolean currResult = blockConfiguration.getCriteriaStatus(seqNo);
            
            logger.log(Level.FINEST,"BlockConfiguration Sequence No : {0}, Criteria Sequence No : {1}, Operator : {2}, Result : {3}",
                    new Object[]{new Integer(blockConfiguration.getBlockSequence()),new Integer(seqNo),currOp,new Boolean(currResult)});
            
            if(currOp.equals("and"))
            {
                result = (result && currResult);
            }
            else if(currOp.equals("or"))
            {
                result = (result || currResult);
            }
            else if(currOp.equals("NA"))
            {
                result = currResult;
            }
        }
        blockConfiguration.setStatus(result);
    }
    
    /**
     * Same left-to-right fold for whole-config rules, pairing operatorList[i] with
     * conResultList[i]. Example: operators NA, and, or with results true, false, true give true,
     * then false, then true. An empty result list gives false.
     */
    public boolean evaluateAdvCriteriaOp(ArrayList operatorList,ArrayList conResultList) throws Exception
    {
        logger.finest("Operator List : "+operatorList+" Result List : "+conResultList);
        
        boolean resultSoFar = false;
        int conCount = conResultList.size();
        
        for(int i=0; i<conCount; i++)
        {
            String currOp = (String) operatorList.get(i);
            boolean currResult = ((Boolean) conResultList.get(i)).booleanValue();
            
            if(currOp.equals("and"))
            {
                resultSoFar = (resultSoFar && currResult);
            }
            else if(currOp.equals("or"))
            {
                resultSoFar = (resultSoFar || currResult);
            }
            else if(currOp.equals("NA"))
            {
                resultSoFar = currResult; 
            }
        }
        
        return resultSoFar;
    }
    
    /**
     * A block rule passes only if every kept block passes. With no blocks it passes, unless
     * ncm.compliance.noblockviolation is true in any letter case, which makes an empty block list
     * a violation.
     */
    public boolean evaluateAdvCriteriaForBlockConfig(ArrayList conResultList) throws Exception
    {
        boolean resultSoFar = true;
        
		if((conResultList!=null)&&(conResultList.size() == 0)){
        	String noBlockViolation = SystemProperties.getInstance().get("ncm.compliance.noblockviolation");
        	if(noBlockViolation!=null && "true".equalsIgnoreCase(noBlockViolation))return false;
        }
        
        Iterator itr = conResultList.iterator();
        while(itr.hasNext())
        {
            BlockConfiguration blockConfiguration = (BlockConfiguration) itr.next();
            
            boolean currResult = blockConfiguration.getStatus();
            resultSoFar = (resultSoFar && currResult);
        }
        return resultSoFar;
    }
    
    /**
     * Deletes, inside compDataDO only, the device's policy result rows whose policy is outside the
     * given list; the caller's persistence update applies the deletion. A null list is treated as
     * empty.
     */
    private void deleteOldPolicies(Long resourceId,ArrayList currentlyAssociatedPolicy,DataObject compDataDO) throws Exception
    {
        int currentPolicyCount = 0;
        if( currentlyAssociatedPolicy != null )
        {
            currentPolicyCount = currentlyAssociatedPolicy.size();
        }
        
        long[] currentPolicyIds = new long[currentPolicyCount];
        
        for(int l=0; l<currentPolicyCount; l++)
        {
            currentPolicyIds[l] = ((Long) currentlyAssociatedPolicy.get(l)).longValue(); 
        }
        
        //deleting already associated existing policies which are no longer associated
        Criteria resPolicyDelCri = new Criteria(new Column("NCMResourcePolicyMap","RESOURCEID"), resourceId, 0);
        resPolicyDelCri = resPolicyDelCri.and(new Criteria(new Column("NCMResourcePolicyMap","COMPPOLICY_ID"), currentPolicyIds, 9));
        compDataDO.deleteRows("NCMResourcePolicyMap", resPolicyDelCri);
        
    }
    
    /**
     * Same pruning for the rule group rows under one resource-policy row; the list must not be
     * null.
     */
    private void deleteOldRuleGroups(Object resourcePolicyId,ArrayList currentlyAssociatedRGs,DataObject compDataDO) throws Exception
    {
        int currentRGCount = currentlyAssociatedRGs.size();
        
        long[] currentRGroupIds = new long[currentRGCount];
        
        for(int l=0; l<currentRGCount; l++)
        {
            currentRGroupIds[l] = ((Long) currentlyAssociatedRGs.get(l)).longValue(); 
        }
        
        Criteria resRGroupDelCri = new Criteria(new Column("NCMResourceRGroupMap","RESOURCE_POLICY_ID"), resourcePolicyId, 0);
        resRGroupDelCri = resRGroupDelCri.and(new Criteria(new Column("NCMResourceRGroupMap","COMPRULEGROUP_ID"), currentRGroupIds, 9));
        compDataDO.deleteRows("NCMResourceRGroupMap", resRGroupDelCri);
    }
    
    /**
     * Same pruning for the rule rows under one resource-rule-group row.
     */
    private void deleteOldRules(Object resourceRGroupId,ArrayList currentlyAssociatedRule,DataObject compDataDO) throws Exception
    {
        int currentRuleCount = currentlyAssociatedRule.size();
        
        long[] currentRuleIds = new long[currentRuleCount];
        
        for(int l=0; l<currentRuleCount; l++)
        {
            currentRuleIds[l] = ((Long) currentlyAssociatedRule.get(l)).longValue(); 
        }
        
        Criteria resRuleDelCri = new Criteria(new Column("NCMResourceRuleMap", "RESOURCE_RULEGROUP_ID"), resourceRGroupId, 0);
        resRuleDelCri = resRuleDelCri.and(new Criteria(new Column("NCMResourceRuleMap","COMPRULE_ID"), currentRuleIds, 9));
        compDataDO.deleteRows("NCMResourceRuleMap", resRuleDelCri);
    }
    
    /**
     * Evaluates a draft's text as running config against the given policies without storing
     * anything; the result, keyed by the resource id, is runComplianceCheck's map plus
     * RESOURCENAME.
     */
    public HashMap runComplianceCheckOnDraft(Long resourceId, String resName, Long draftId, DataObject policyDO) throws Exception
    {
        byte[] config = DraftUtils.getInstance().getDraftContents(draftId);
        String configContents = new String(config);
        
        HashMap completeResultMap = new HashMap();
        
        HashMap returnMap = runComplianceCheck(policyDO,configContents); 
        returnMap.put("RESOURCENAME", resName);
        
        completeResultMap.put(resourceId,returnMap);
        return completeResultMap;
    }
    
    /**
     * Same as the draft check, for a stored version's contents.
     */
    public HashMap runComplianceCheckOnVersion(Long resourceId, String resName, Long versionId, DataObject policyDO) throws Exception
    {
        byte[] config = VersionUtils.getInstance().getFileContentsForVersionId(versionId);
        String configContents = new String(config);
        
        HashMap completeResultMap = new HashMap();
        
        HashMap returnMap = runComplianceCheck(policyDO,configContents); 
        returnMap.put("RESOURCENAME", resName);
        
        completeResultMap.put(resourceId,returnMap);
        return completeResultMap;
    }
    
    
    /**
     * Loads full policy data for every policy mapped to one device, for the adhoc checks; the
     * per-device map is not needed and is discarded.
     */
    public DataObject getPolicyDataForResource(Long resourceId) throws Exception
    {
        long[] resourceIds = { resourceId.longValue() };
        
        ArrayList overallPolicyList = new ArrayList();
        
        ComplianceUtil.getInstance().getMappedPolicies(resourceIds,new HashMap(),overallPolicyList);
        int size = overallPolicyList.size();
        long[] policyIdArr = new long[size];
        for(int i=0;i<size;i++)
        {
            policyIdArr[i] = ((Long)overallPolicyList.get(i)).longValue();
        }
        
        DataObject policyDO = compUtil.getCompletePolicyData(policyIdArr);
        
        logger.finest("Policy Data DO for adhoc compliance check : "+policyDO);
        return policyDO;
    }
    
    
    /**
     * Evaluates every policy in policyDO against one text, always as running config, and
     * summarises without writing rows. A failed rule makes its policy and the overall result
     * non-compliant, except a Warning rule under CRITICAL_MAJOR_FAILURE; unlike
     * checkPolicyForResource, other criteria values do not fail a policy by themselves. Rules of
     * other severities are listed as warnings.
     */
    private HashMap runComplianceCheck(DataObject policyDO, String configContents) throws Exception
    {
        ArrayList tableList = new ArrayList();
        tableList.add("NCMCompliancePolicy");   
        tableList.add("NCMPolicyToRuleGrpMap");
        tableList.add("NCMCompRuleGroup");  
        tableList.add("NCMRuleGroupToRuleMap");
        tableList.add("NCMComplianceRule"); 
        tableList.add("NCMCompRuleCriteria");
        
        
        boolean isCompliant = true;
        
        int totalVioCriCount = 0;
        int totalVioMajCount = 0;
        int totalVioWarnCount = 0;
        
        HashMap policyList = new HashMap();
        
        Iterator policyItr = policyDO.getRows("NCMCompliancePolicy");
        
        Row policyRow = null;
        
        while(policyItr.hasNext())
        {
            policyRow = (Row) policyItr.next();
            
            boolean isCurrentPolicyCompliant = true;
            
            Long policyId = (Long) policyRow.get("COMPPOLICY_ID");
            String complianceCriteria = (String) policyRow.get("COMPLIANCE_CRITERIA");
            
            // Slices this policy's rows out of policyDO, as the stored check does.
            DataObject policyData = policyDO.getDataObject(tableList, policyRow);
            
            Iterator rgItr = policyData.getRows("NCMCompRuleGroup");
            Row rgRow = null;
            Long ruleGrpId = null;
            Row compRuleRow = null;
            Row resRGroupMap = null;
            Long currentRuleId = null;
            
            HashMap policyInfoMap = new HashMap();
            policyList.put(policyId, policyInfoMap);
            
            ArrayList failedCriticalList = new ArrayList();
            ArrayList failedMajorList = new ArrayList();
            ArrayList failedWarningList = new ArrayList();
            
            ArrayList successCriticalList = new ArrayList();
            ArrayList successMajorList = new ArrayList();
            ArrayList successWarningList = new ArrayList();
            
            while( rgItr.hasNext() )
            {
                rgRow = (Row)rgItr.next();
                
                ruleGrpId = (Long)rgRow.get("COMPRULEGROUP_ID");
                
                //getting the rules associated with the rule group
                Iterator ruleItr = policyData.getRows("NCMRuleGroupToRuleMap", rgRow);
                
                while(ruleItr.hasNext())
                {
                    compRuleRow = policyData.getRow("NCMComplianceRule", (Row)ruleItr.next());
                    
                    currentRuleId = (Long) compRuleRow.get("COMPRULE_ID");
                    
                    String criteriaType = (String) compRuleRow.get("CRITERIA_TYPE");
                    String ruleSeverity = (String) compRuleRow.get("VIOLATION_SEVERITY");
                    
                    Iterator criteriaRows = policyData.getRows("NCMCompRuleCriteria", compRuleRow);
                    
                    boolean isSuccess = true;
                    
                    if(criteriaType.equals("Simple"))
                    {
                        isSuccess = validateSimpleCriteria((Row)criteriaRows.next(), "Running", configContents, null);
                    }
                    else if(criteriaType.equals("Advanced") || criteriaType.equals("AdvancedBlockCriteria"))
                    {
                        isSuccess = validateAdvancedCriteria(compRuleRow, criteriaRows, "Running", configContents, null);
                    }
                    
                    // Example: a CRITICAL_MAJOR_FAILURE policy whose only failure is a Warning
                    // rule stays compliant, yet that rule still appears in FAILED_LIST and
                    // VIO_WARNING_COUNT.
                    if((!isSuccess) && !((complianceCriteria.equals("CRITICAL_MAJOR_FAILURE")) && (ruleSeverity.equals("Warning"))))
                    {
                        isCompliant = false;
                        isCurrentPolicyCompliant = false;
                    }
                    
                    AdhocTestRuleInfo ruleInfo = new AdhocTestRuleInfo(currentRuleId, ruleGrpId);
                    
                    if(ruleSeverity.equals("Critical"))
                    {
                        if(isSuccess)
                        {
                            successCriticalList.add(ruleInfo);
                        }
                        else
                        {
                            failedCriticalList.add(ruleInfo);
                        }
                    }
                    else if(ruleSeverity.equals("Major"))
                    {
                        if(isSuccess)
                        {
                            successMajorList.add(ruleInfo);
                        }
                        else
                        {
                            failedMajorList.add(ruleInfo);
                        }
                    }
                    else
                    {
                        if(isSuccess)
                        {
                            successWarningList.add(ruleInfo);
                        }
                        else
                        {
                            failedWarningList.add(ruleInfo);
                        }
                    }
                }
            }
            
            // Totals include warning failures even where they did not affect compliance.
            totalVioCriCount += failedCriticalList.size();
            policyInfoMap.put("VIO_CRITICAL_COUNT", failedCriticalList.size());
            totalVioMajCount += failedMajorList.size();
            policyInfoMap.put("VIO_MAJOR_COUNT", failedMajorList.size());
            totalVioWarnCount += failedWarningList.size();
            policyInfoMap.put("VIO_WARNING_COUNT", failedWarningList.size());
            
            // Failed and passed rules are each listed critical first, then major, then warning.
            ArrayList failedList = new ArrayList();
            failedList.addAll(0, failedCriticalList);
            failedList.addAll(failedList.size(), failedMajorList);
            failedList.addAll(failedList.size(), failedWarningList);
            
            policyInfoMap.put("FAILED_LIST", failedList);
            
            ArrayList successList = new ArrayList();
            successList.addAll(0, successCriticalList);
            successList.addAll(successList.size(), successMajorList);
            successList.addAll(successList.size(), successWarningList);
            
            policyInfoMap.put("SUCCESS_LIST", successList);
            
            policyInfoMap.put("POLICY_COMPLIANCE_STATUS",new Boolean(isCurrentPolicyCompliant));
        }
        
        HashMap resultMap = new HashMap();
        
        resultMap.put("POLICY_LIST", policyList);
        resultMap.put("COMPLIANCE_STATUS", new Boolean(isCompliant));
        resultMap.put("TOTAL_VIO_CRITICAL", new Integer(totalVioCriCount));
        resultMap.put("TOTAL_VIO_MAJOR", new Integer(totalVioMajCount));
        resultMap.put("TOTAL_VIO_WARNING", new Integer(totalVioWarnCount));
        
        logger.finest("Result Map for Adhoc Compliance Check : "+resultMap);
        
        return resultMap;
    }
    
    /**
     * Runs runComplianceCheck on the latest text config of configType for each device. Tested
     * devices map from their id to the result map and are listed in RESID_LIST; devices lacking
     * such a config are named in NOT_TESTED_LIST (id and name) and NOT_TESTED_DO. Nothing is
     * stored.
     */
    public HashMap runPolicyAdhocTest(long[] resourceIds, DataObject policyDO, String configType) throws Exception
    {
        HashMap completeReturnMap = new HashMap();
        
        DataObject configContentDO=getConfigContentsForResources(resourceIds, configType, true);
        
        Criteria criteria = null;
        
        ArrayList notTestedResources = new ArrayList();
        ArrayList testedResources = new ArrayList();
        
        String resName = null;
        
        ArrayList tableList = new ArrayList();
        tableList.add("NCMResourceConfigFile");
        tableList.add("NCMResource");
        tableList.add("NCMConfigFile");
        tableList.add("NCMConfigFileMaxVersion");
        tableList.add("NCMVersion");
        
        int noOfResources = resourceIds.length;
        
        for(int i=0; i<noOfResources; i++)
        {
            logger.finest("Testing for : "+resourceIds[i]);
            
            criteria = new Criteria(new Column("NCMResourceConfigFile","RESOURCEID"), new Long(resourceIds[i]), 0);
            
            // A device with no matching config row is set aside as not tested.
            Row resConfigRow = configContentDO.getRow("NCMResourceConfigFile", criteria);
            if(resConfigRow == null)
            {
                logger.finest("Config file not available");
                notTestedResources.add(new Long(resourceIds[i]));
            }
            else
            {
                // Slices the device's file, version and name rows; the first NCMVersion row
                // supplies the text.
                DataObject subDO = configContentDO.getDataObject(tableList,resConfigRow);
                resName = (String)subDO.getFirstValue("NCMResource","RESOURCENAME");
                
                Row versionRow = subDO.getFirstRow("NCMVersion");
                
                byte[] config = VersionUtils.getByteArrayFromStream((InputStream)versionRow.get("FILE_CONTENTS"));
                String configContents = new String(config);
                
                HashMap returnMap = runComplianceCheck(policyDO,configContents); 
                returnMap.put("RESOURCENAME", resName);
                
                testedResources.add(new Long(resourceIds[i]));
                
                // The long key is boxed to Long, beside the String keys added below.
                completeReturnMap.put(resourceIds[i],returnMap);
            }
        }
        
        // Names of untested devices need their own query, since those devices returned no rows
        // from the config query.
        if(notTestedResources.size() > 0)
        {
            Long[] notTestedIds = (Long[]) notTestedResources.toArray(new Long[notTestedResources.size()]);
            SelectQuery queryImpl = new SelectQueryImpl(new Table("NCMResource"));
            queryImpl.addSelectColumn(new Column("NCMResource", "RESOURCEID"));
            queryImpl.addSelectColumn(new Column("NCMResource", "RESOURCENAME"));
            
            criteria = new Criteria(new Column("NCMResource", "RESOURCEID"), notTestedIds, 8);
            queryImpl.setCriteria(criteria);
            
            DataObject notTestedDO = persistence.get(queryImpl);
            
            Row row = null;
            
            java.util.List notTesteList = new ArrayList();
            
            for(Iterator itr = notTestedDO.getRows("NCMResource"); itr.hasNext();)
            {
                row = (Row) itr.next();
                
                Map map = new java.util.HashMap();
                
                map.put("RESOURCEID", row.get("RESOURCEID"));
                map.put("RESOURCENAME", row.get("RESOURCENAME"));
                
                notTesteList.add(map);
                
            }
            
            completeReturnMap.put("NOT_TESTED_LIST", notTesteList);
            completeReturnMap.put("NOT_TESTED_DO", notTestedDO);
        }
        
        completeReturnMap.put("RESID_LIST",testedResources);
        
        return completeReturnMap;
    }
    
    /**
     * Tests chosen rules, or all rules of chosen rule groups when isRuleTest is false (ruleIds
     * then holds group ids), against each device's latest text config of configType. Per device
     * the result holds violation counts by severity, FAILED_LIST, SUCCESS_LIST and RESOURCENAME;
     * RULE_DATA_DO, RESID_LIST and the not-tested entries are added as in runPolicyAdhocTest.
     */
    public HashMap runRuleRGAdhocTest(long[] ruleIds, long[] resourceIds, String configType, boolean isRuleTest) throws Exception
    {
        //fetching all the data for the rules or the rules of the rule groups
        
        DataObject ruleDataDO = null;
        
        HashMap resultMap = new HashMap();
        
        if(isRuleTest)
        {
            ruleDataDO = compUtil.getCompRuleData(ruleIds);
            logger.finest("Rule Data for Adhoc Test : "+ruleDataDO);
        }
        else
        {
            ruleDataDO = compUtil.getRuleDataForRGs(ruleIds);
            logger.finest("Rule Group Adhoc Test Data : "+ruleDataDO);
        }
        
        DataObject configContentDO=getConfigContentsForResources(resourceIds,configType, true);
        
        ArrayList tableList = new ArrayList();
        tableList.add("NCMResourceConfigFile");
        tableList.add("NCMResource");
        tableList.add("NCMConfigFile");
        tableList.add("NCMConfigFileMaxVersion");
        tableList.add("NCMVersion");
        
        ArrayList resIdList = new ArrayList();
        
        ArrayList notTestedResources = new ArrayList();
        
        
        Criteria criteria = null;
        
        String resName = null;
        
        int noOfResources = resourceIds.length;
        
        for(int i=0; i<noOfResources; i++)
        {
            logger.finest("Testing for : "+resourceIds[i]);
            
            criteria = new Criteria(new Column("NCMResourceConfigFile","RESOURCEID"), new Long(resourceIds[i]), 0);
            
            Row resConfigRow = configContentDO.getRow("NCMResourceConfigFile", criteria);
            if(resConfigRow == null)
            {
                logger.finest("Config file not available");
                notTestedResources.add(new Long(resourceIds[i]));
            }
            else
            {
                DataObject subDO = configContentDO.getDataObject(tableList,resConfigRow);
                resName = (String)subDO.getFirstValue("NCMResource","RESOURCENAME");
                
                
                Row versionRow = subDO.getFirstRow("NCMVersion");
                
                
                
                byte[] config = VersionUtils.getByteArrayFromStream((InputStream)versionRow.get("FILE_CONTENTS"));
                String configContents = new String(config);
                
                //now we are ready to run compliance check for the config of this device
                HashMap resResultMap = new HashMap();
                ArrayList failedCriticalList = new ArrayList();
                ArrayList failedMajorList = new ArrayList();
                ArrayList failedWarningList = new ArrayList();
                
                ArrayList successCriticalList = new ArrayList();
                ArrayList successMajorList = new ArrayList();
                ArrayList successWarningList = new ArrayList();
                
                // The six lists travel in resResultMap so that the test helpers can append to
                // them.
                resResultMap.put("FAILED_CRITICAL", failedCriticalList);
                resResultMap.put("FAILED_MAJOR", failedMajorList);
                resResultMap.put("FAILED_WARNING", failedWarningList);
                
                resResultMap.put("SUCCESS_CRITICAL", successCriticalList);
                resResultMap.put("SUCCESS_MAJOR", successMajorList);
                resResultMap.put("SUCCESS_WARNING", successWarningList);
                
                if(isRuleTest)
                {
                    testAllRulesForResource(ruleDataDO,configContents, resourceIds[i], resResultMap, null);
                }
                else
                {
                    testAllRulesInRGForResource(ruleDataDO, configContents, resourceIds[i], resResultMap);
                }
                
                // Clearing loses nothing because the lists are still held by the local variables;
                // the map is then refilled in its summary form.
                resResultMap.clear();
                resResultMap.put("VIO_CRITICAL_COUNT", failedCriticalList.size());
                resResultMap.put("VIO_MAJOR_COUNT", failedMajorList.size());
                resResultMap.put("VIO_WARNING_COUNT", failedWarningList.size());
                
                ArrayList failedList = new ArrayList();
                failedList.addAll(0, failedCriticalList);
                failedList.addAll(failedList.size(), failedMajorList);
                failedList.addAll(failedList.size(), failedWarningList);
                
                resResultMap.put("FAILED_LIST", failedList);
                
                ArrayList successList = new ArrayList();
                successList.addAll(0, successCriticalList);
                successList.addAll(successList.size(), successMajorList);
                successList.addAll(successList.size(), successWarningList);
                
                resResultMap.put("SUCCESS_LIST", successList);
                
                resResultMap.put("RESOURCENAME", resName);
                
                resIdList.add(new Long(resourceIds[i]));
                
                resultMap.put(resourceIds[i], resResultMap);
            }
        }
        
        if(notTestedResources.size() > 0)
        {
            Long[] notTestedIds = (Long[]) notTestedResources.toArray(new Long[notTestedResources.size()]);
            SelectQuery queryImpl = new SelectQueryImpl(new Table("NCMResource"));
            queryImpl.addSelectColumn(new Column("NCMResource", "RESOURCEID"));
            queryImpl.addSelectColumn(new Column("NCMResource", "RESOURCENAME"));
            
            criteria = new Criteria(new Column("NCMResource", "RESOURCEID"), notTestedIds, 8);
            queryImpl.setCriteria(criteria);
            
            DataObject notTestedDO = persistence.get(queryImpl);
            
            Row row = null;
            
            java.util.List notTesteList = new ArrayList();
            
            for(Iterator itr = notTestedDO.getRows("NCMResource"); itr.hasNext();)
            {
                row = (Row) itr.next();
                
                Map map = new HashMap();
                
                map.put("RESOURCEID", row.get("RESOURCEID"));
                map.put("RESOURCENAME", row.get("RESOURCENAME"));
                notTesteList.add(map);
                
            }
            
            resultMap.put("NOT_TESTED_LIST", notTesteList);
            resultMap.put("NOT_TESTED_DO", notTestedDO);
        }
        
        resultMap.put("RULE_DATA_DO", ruleDataDO);
        resultMap.put("RESID_LIST",resIdList);
        
        return resultMap;
    }
    
    /**
     * Runs testAllRulesForResource on each group's slice, passing the group id so that every
     * AdhocTestRuleInfo names its group.
     */
    private void testAllRulesInRGForResource(DataObject rgRuleDataDO, String configContents, long resId, HashMap resResultMap) throws Exception
    {
        ArrayList tableList = new ArrayList();
        tableList.add("NCMCompRuleGroup");
        tableList.add("NCMRuleGroupToRuleMap");
        tableList.add("NCMComplianceRule");
        tableList.add("NCMCompRuleCriteria");
        
        Iterator rgItr = rgRuleDataDO.getRows("NCMCompRuleGroup");
        
        Row compRGRow = null;
        
        Long rgId = null;
        
        while(rgItr.hasNext())
        {
            compRGRow = (Row) rgItr.next();
            
            rgId = (Long) compRGRow.get("COMPRULEGROUP_ID");
            
            DataObject subDO = rgRuleDataDO.getDataObject(tableList, compRGRow);
            
            testAllRulesForResource(subDO, configContents, resId, resResultMap, rgId);
            
        }
    }
    
    /**
     * Tests every rule row in ruleDataDO against the text as running config and appends an
     * AdhocTestRuleInfo to the success or failure list of its severity; any severity other than
     * Critical or Major goes to the warning lists. ruleGroupId is null for plain rule tests. An
     * unknown CRITERIA_TYPE counts as a pass.
     */
    private void testAllRulesForResource(DataObject ruleDataDO, String configContents, long resId, HashMap resResultMap, Long ruleGroupId) throws Exception
    {
        ArrayList failedCriticalList = (ArrayList) resResultMap.get("FAILED_CRITICAL");
        ArrayList failedMajorList = (ArrayList) resResultMap.get("FAILED_MAJOR");
        ArrayList failedWarningList = (ArrayList) resResultMap.get("FAILED_WARNING");
        
        ArrayList successCriticalList = (ArrayList) resResultMap.get("SUCCESS_CRITICAL");
        ArrayList successMajorList = (ArrayList) resResultMap.get("SUCCESS_MAJOR");
        ArrayList successWarningList = (ArrayList) resResultMap.get("SUCCESS_WARNING");
        
        Iterator ruleItr = ruleDataDO.getRows("NCMComplianceRule");
        Row compRuleRow = null;
        
        String ruleName = null;
        String criteriaType = "Simple";
        String ruleSeverity = "Critical";
        
        Long ruleId = null;
        
        while(ruleItr.hasNext())
        {
            compRuleRow = (Row) ruleItr.next();
            
            ruleId = (Long) compRuleRow.get("COMPRULE_ID");
            criteriaType = (String) compRuleRow.get("CRITERIA_TYPE");
            ruleSeverity = (String) compRuleRow.get("VIOLATION_SEVERITY");
            
            boolean isSuccess = true;
            
            Iterator criteriaRows = ruleDataDO.getRows("NCMCompRuleCriteria", compRuleRow);
            
            if(criteriaType.equals("Simple"))
            {
                isSuccess = validateSimpleCriteria((Row)criteriaRows.next(), "Running", configContents, null);
            }
            else if(criteriaType.equals("Advanced") || criteriaType.equals("AdvancedBlockCriteria"))
            {
                isSuccess = validateAdvancedCriteria(compRuleRow, criteriaRows, "Running", configContents, null);
            }
            
            AdhocTestRuleInfo ruleInfo = new AdhocTestRuleInfo(ruleId, ruleGroupId);
            
            if(ruleSeverity.equals("Critical"))
            {
                if(isSuccess)
                {
                    successCriticalList.add(ruleInfo);
                }
                else
                {
                    failedCriticalList.add(ruleInfo);
                }
            }
            else if(ruleSeverity.equals("Major"))
            {
                if(isSuccess)
                {
                    successMajorList.add(ruleInfo);
                }
                else
                {
                    failedMajorList.add(ruleInfo);
                }
            }
            else
            {
                if(isSuccess)
                {
                    successWarningList.add(ruleInfo);
                }
                else
                {
                    failedWarningList.add(ruleInfo);
                }
            }
        }
    }
    
    /**
     * Fetches in one query each device's config file rows limited to Text format, with the version
     * named by MAX_VERSION_ID and its contents; a null configType keeps all file types, and
     * fetchResName adds device names. Devices without a matching file have no rows.
     */
    public DataObject getConfigContentsForResources(long[] resourceIds,String configType,boolean fetchResName) throws Exception
    {
        //fetching the latest text config version of the given resources
        SelectQueryImpl queryImpl = new SelectQueryImpl(new Table("NCMResourceConfigFile"));
        queryImpl.addSelectColumn(new Column("NCMResourceConfigFile", "*"));
        queryImpl.addSelectColumn(new Column("NCMConfigFile", "FILE_ID"));
        queryImpl.addSelectColumn(new Column("NCMConfigFile", "FILE_TYPE"));
        queryImpl.addSelectColumn(new Column("NCMConfigFileMaxVersion", "*"));
        queryImpl.addSelectColumn(new Column("NCMVersion", "VERSION_ID"));
        queryImpl.addSelectColumn(new Column("NCMVersion", "FILE_CONTENTS"));
        
        // Chains each file to its max-version row and that to the version row, so only the newest
        // version of each file is returned.
        Join join = new Join("NCMResourceConfigFile","NCMConfigFile",new String[] {"FILE_ID"},new String[] {"FILE_ID"},2);
        queryImpl.addJoin(join);
        
        join = new Join("NCMConfigFile","NCMConfigFileMaxVersion",new String[] {"FILE_ID"},new String[] {"FILE_ID"},2);
        queryImpl.addJoin(join);
        
        join = new Join("NCMConfigFileMaxVersion","NCMVersion",new String[] {"MAX_VERSION_ID"},new String[] {"VERSION_ID"},2);
        queryImpl.addJoin(join);

        if(fetchResName)
        {
            queryImpl.addSelectColumn(new Column("NCMResource", "RESOURCEID"));
            queryImpl.addSelectColumn(new Column("NCMResource", "RESOURCENAME"));
            
            join = new Join("NCMResourceConfigFile","NCMResource",new String[] {"RESOURCEID"},new String[] {"RESOURCEID"},2);
            queryImpl.addJoin(join);
        }
        
        // The id array becomes one criterion covering all requested devices.
        Criteria criteria = new Criteria(new Column("NCMResourceConfigFile","RESOURCEID"),resourceIds,8);        
        criteria = criteria.and(new Criteria(new Column("NCMConfigFile", "FILE_FORMAT"), "Text", 0));

        if(configType != null)
        {
            criteria = criteria.and(new Criteria(new Column("NCMConfigFile", "FILE_TYPE"), configType, 0));
        }

        queryImpl.setCriteria(criteria);
        DataObject dobj = persistence.get(queryImpl);
        logger.log(Level.FINEST, "Getting config contents for -->" + resourceIds.length + " <-- no.of resources,"+resourceIds[0]);
        return dobj;
    }
    
    public DataObject getConfigContentsForResource(Long resourceId) throws Exception
    {
        return getConfigContentsForResources(new long[]{resourceId.longValue()},null, false);
    }
    
    /**
     * Returns the newest contents of the first config file of the given type in configContentDO,
     * following the file row to its max-version row and then the version row; null when no file of
     * that type is present.
     */
    public byte[] getFileContentFromDO(DataObject configContentDO,String fileType) throws Exception
    {
        Criteria configCri = new Criteria(new Column("NCMConfigFile","FILE_TYPE"), fileType, 0);
        Row configFileRow = configContentDO.getRow("NCMConfigFile", configCri);
        byte[] contents = null;
        
        if(configFileRow != null)
        {
            Row maxVerRow = configContentDO.getRow("NCMConfigFileMaxVersion",configFileRow);
            Row versionRow = configContentDO.getRow("NCMVersion", maxVerRow);
            contents = VersionUtils.getByteArrayFromStream((InputStream)versionRow.get("FILE_CONTENTS"));
        }
        
        return contents;
    }
    
    /**
     * Splits the config into blocks for a block rule. A block starts at a line matching
     * BLOCK_START and, with an explicit BLOCK_END, runs through the first later line matching it;
     * a block still open at the end of the text is dropped. With IS_SINGLE_LINE each start line is
     * its own block; with an empty BLOCK_END a block ends before the next start line or at the
     * last line. Blocks failing isIncludeBlock are dropped; kept ones are numbered from 0.
     */
    private List getBlockConfigurationList(final Row compRuleRow,final Iterator criteriaRows,final String configContent) throws Exception
    {
        List list = new ArrayList();
        
        final String startBlock = "^\\s*"+(String)compRuleRow.get("BLOCK_START")+".*";
        final String endBlock   = "^\\s*"+(String)compRuleRow.get("BLOCK_END")+".*";
        final boolean isSingleLine = Boolean.valueOf(String.valueOf(compRuleRow.get("IS_SINGLE_LINE"))).booleanValue();
        // An empty BLOCK_END makes the next start line close the current block.
        final boolean isEndBlockEmpty = isSingleLine?true:String.valueOf(compRuleRow.get("BLOCK_END")).isEmpty();
        
        List criteriaList = new ArrayList();
        // All criteria rows are drained here; every kept block shares this one list.
        while(criteriaRows.hasNext())
        {
            criteriaList.add(criteriaRows.next());
        }
        
        if(configContent!=null && configContent.trim().length() > 0)
        {

            boolean isStartIdentified = false;
            boolean isEndIdentified = false;
            
            String blockContent = null;
            // Splitting on \n leaves any \r at the line ends; the start and end patterns end in
            // .*, which with DOTALL absorbs it.
            String[] configArray = configContent.split("\n");
            int blockCount = 0;
            
            for(int index=0;index<configArray.length;index++){
                String content = configArray[index];

                boolean addContent = false;

                if(isStartIdentified){

                    String configBlockEnd = endBlock.trim();

                    if(isEndBlockEmpty)
                        configBlockEnd = startBlock.trim();

                    Pattern p = Pattern.compile(configBlockEnd,Pattern.MULTILINE|Pattern.DOTALL);

                    Matcher m = p.matcher(content);

                    if(!isEndIdentified)
                    {
                        // matches() requires the whole line to fit, which the trailing .* allows
                        // after the keyword.
                        isEndIdentified = m.matches();

                        // With an empty end, the next start line is not part of the block it
                        // closes.
                        if(isEndIdentified && isEndBlockEmpty)
                            addContent = false;
                        else
                            addContent = true;
                        
                        // With an empty end, the last line closes the open block.
                        if((index == (configArray.length-1)) && isEndBlockEmpty)
                            isEndIdentified = true;
                    }
                    else
                    {
                        addContent = true;
                    }
                        
                    if(addContent)
                        blockContent = blockContent + "\n" + content;

                    boolean includeBlock = false;
                    
                    if(isEndIdentified){
                        
                        isStartIdentified = false;
                        isEndIdentified = false;

                        includeBlock = isIncludeBlock(criteriaList, blockContent);
                        
                        if(includeBlock)
                        {
                            BlockConfiguration blockConfiguration = new BlockConfiguration(blockCount++,blockContent,criteriaList);
                            list.add(blockConfiguration);
                        }
                        
                        
                        // Example with BLOCK_START interface and an empty end on the lines
                        // interface A, ip x, interface B, shut: interface B closes block one
                        // (interface A and ip x), is reread as a start, and the last line closes
                        // block two (interface B and shut).
                        if(isEndBlockEmpty)
                        {
                            index--;//Reusing the End as Start for the Next Block by Reducing Index by 1
                        }
                    }
                    else if(isEndBlockEmpty && !includeBlock && !addContent)
                    {
                        blockContent = blockContent + "\n" + content;
                    }
                }
                else{
                    // Outside a block the text is reset, so a new block begins with its start
                    // line.
                    blockContent = null;

                    Pattern p = Pattern.compile(startBlock.trim(),Pattern.MULTILINE|Pattern.DOTALL);
                    Matcher m = p.matcher(content);

                    isStartIdentified = m.matches();
                    if(isStartIdentified)
                    {
                        blockContent = content;
                        
                        // A start on the last line, or any start in single-line mode, closes its
                        // block at once.
                        if(isSingleLine || index == configArray.length-1)
                        {
                            isStartIdentified = false;
                            
                            boolean includeBlock = isIncludeBlock(criteriaList,blockContent);
                            
                            if(includeBlock)
                            {
                                BlockConfiguration blockConfiguration = new BlockConfiguration(blockCount++,blockContent,criteriaList);
                                list.add(blockConfiguration);
                            }
                            
                        }
                    }
                }
            }
        }
        
        logger.log(Level.FINEST, "Total no of BlockConfiguration obtained is "+list.size());
        
        return list;
    }
    
    /**
     * Decides whether a block is kept using only the IS_BLOCK_CRITERIA rows: each PATTERN is
     * wrapped in .* and matched over the whole block with DOTALL, so it succeeds if it occurs
     * anywhere. Condition 80 wants an occurrence, 90 wants none, any other gives false. Results
     * fold left to right from true, NA replacing and and/or combining; with no block criteria
     * every block is kept. Example: NA 80 shutdown, then and 90 description, keeps blocks
     * containing shutdown but no description.
     */
    private boolean isIncludeBlock(final List criteriaList,final String blockContent)
    {
        boolean includeBlock = true;

        Row blockCriteriaRow = null;
        String blockCondition = null; 
        String blockConditionValue = null;
        String blockComparator = null;

        Iterator blockCriteriaIterator = criteriaList.iterator();

        while(blockCriteriaIterator.hasNext())
        {
            blockCriteriaRow = (Row) blockCriteriaIterator.next();

            // CONDITION and OPERATOR are compared as strings, so an Integer column value still
            // matches 80 or 90.
            blockCondition = String.valueOf(blockCriteriaRow.get("CONDITION"));
            blockConditionValue = ".*"+String.valueOf(blockCriteriaRow.get("PATTERN"))+".*";
            blockComparator = String.valueOf(blockCriteriaRow.get("OPERATOR"));

            boolean isBlockCriteria = Boolean.valueOf(String.valueOf(blockCriteriaRow.get("IS_BLOCK_CRITERIA"))).booleanValue();

            if(isBlockCriteria)
            {
                final Pattern p = Pattern.compile(blockConditionValue.trim(),Pattern.MULTILINE|Pattern.DOTALL);
                Matcher m = p.matcher(blockContent);

                boolean containsCondition = m.matches();

                boolean currResult = (containsCondition && blockCondition.equals("80")) ||
                    (!containsCondition && blockCondition.equals("90"));

                if(blockComparator.equals("and"))
                {
                    includeBlock = (includeBlock && currResult);
                }
                else if(blockComparator.equals("or"))
                {
                    includeBlock = (includeBlock || currResult);
                }
                else if(blockComparator.equals("NA"))
                {
                    includeBlock = currResult;
                }
            }
        }

        return includeBlock;
    }
}
