/*
 * Handles the requests that a central server pushes to this regional server, and sends this
 * server's outgoing data back through the same transfer layer. setRequest picks a branch from the
 * incoming DataObject's data type and notification type. Data type 0 carries a Java payload such
 * as Properties, a Map, a persistence DataObject, an UpdateQuery or a Criteria; the other data
 * types carry an XML Element root. Most branches pass the payload to a dedicated handler.
 * Data-type-0 notifications that no branch names fall through to a generic add, update or delete
 * chosen by the operation type. Every return in setRequest builds its reply with
 * EEFrameworkUtil.sendACKResponse, and the reply carries a message when a branch or the outer
 * catch turns an exception into an error reply.
 */
package com.adventnet.me.opmanager.server.util;

import com.adventnet.ds.query.AlterTableQuery;
import com.adventnet.ds.query.AlterTableQueryImpl;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.management.i18n.AdventNetResourceBundle;
import com.adventnet.me.appmanager.AppManagerAuthUtil;
import com.adventnet.me.appmanager.AppManagerRequestUtil;
import com.adventnet.me.itom.framework.msp.MSPAllocatedLicenseQueryUtil;
import com.adventnet.me.itom.framework.oauth.OAuthUtil;
import com.adventnet.me.itom.framework.usermgmnt.DownloadUserMgmntDOUtil;
import com.adventnet.me.itom.framework.usermgmnt.ITOMAAAUtil;
import com.adventnet.me.opmanager.adaptivethresholds.AdaptiveThresholdUtil;
import com.adventnet.me.opmanager.aiops.forecastalert.ForecastAlertUtil;
import com.adventnet.me.opmanager.certificate.OPMCertificateManager;
import com.adventnet.me.opmanager.rebrand.RebrandingUtil;
import com.adventnet.me.opmanager.server.MonitoringLogger;
import com.adventnet.me.opmanager.server.api.APIDBUtil;
import com.adventnet.me.opmanager.server.api.APIUtil;
import com.adventnet.me.opmanager.server.api.MSPRequestProcessor;
import com.adventnet.me.opmanager.server.audit.AuditUtil;
import com.adventnet.me.opmanager.server.cache.ITOMCacheUtil;
import com.adventnet.me.opmanager.server.category.CategoryHandler;
import com.adventnet.me.opmanager.server.commlayer.RequestDispatcher;
import com.adventnet.me.opmanager.server.dataarchiver.historic.DumpHistoricDataUtil;
import com.adventnet.me.opmanager.server.devicetype.ApplyDeviceType;
import com.adventnet.me.opmanager.server.devicetype.DevicePackageHandler;
import com.adventnet.me.opmanager.server.intfmonitoring.IntfTemplatesDBUtil;
import com.adventnet.me.opmanager.server.script.ScriptUtil;
import com.adventnet.me.opmanager.server.service.NTServicesDBUtil;
import com.adventnet.me.opmanager.server.service.ServicesUtil;
import com.adventnet.me.opmanager.server.sms.SMSUtility;
import com.adventnet.me.opmanager.server.syslog.SysLogDBUtil;
import com.adventnet.me.opmanager.server.wineventlog.EventLogDBUtil;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.netflow.flow.util.NetFlowPersistenceRemote;
import com.adventnet.netflow.flow.util.NetFlowUtil;
import com.adventnet.netutils.fw.i18n.I18nUtil;
import com.adventnet.netutils.ipam.LoggedOnUserHandler;
import com.adventnet.nms.admin.ShutDownServer;
import com.adventnet.nms.eventdb.EventMgr;
import com.adventnet.nms.netwatch.DiscoveryAPI;
import com.adventnet.nms.store.NmsStorageException;
import com.adventnet.nms.util.FileConstants;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.PureUtils;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.Row;
import com.adventnet.start.opm.StartupHandlerUtil;
import com.calvodex.itom.healthchecker.standalone.base.HealthCheckService;
import com.calvodex.itom.upgrade.handlers.RegionalPPMDownloadManager;
import com.calvodex.itom.upgrade.handlers.UpgradeManagerUtil;
import com.calvodex.opmanager.agent.AgentMsiHandler;
import com.calvodex.opmanager.fault.util.FaultSettingsHandler;
import com.calvodex.opmanager.lama.archive.LaMaArchiver;
import com.calvodex.opmanager.server.adauthentication.WinDomainDiscoveryUtil;
import com.calvodex.opmanager.server.monitor.MonitorHandler;
import com.me.opmanager.extranet.remote.communication.fw.DataObject;
import com.me.opmanager.extranet.remote.communication.fw.DataObjectUtil;
import com.me.opmanager.extranet.remote.communication.fw.EESettingsHandler;
import com.me.opmanager.extranet.remote.communication.fw.ITOMEEDataTransfer;
import com.me.opmanager.extranet.remote.communication.fw.NOCServerCommAPI;
import com.me.opmanager.extranet.remote.communication.fw.probe.SPPRegionalCommHandler;
import com.me.opmanager.extranet.remote.communication.fw.probe.SPPRegionalHandler;
import com.me.opmanager.extranet.remote.communication.fw.probe.SPPRegionalSession;
import com.me.opmanager.extranet.remote.services.noc.CustomerHandler;
import com.me.opmanager.extranet.remote.services.noc.RegionalServerHandler;
import com.me.opmanager.extranet.remote.services.probe.DistributedProbeUtil;
import com.me.opmanager.extranet.utils.common.XmlParseUtil;
import com.me.opmanager.itomee.EESettingsSyncUtil;
import com.me.opmanager.itomee.OpmeeHandler;
import com.me.opmanager.itomee.fw.EEFrameworkUtil;
import com.me.opmanager.itomee.fw.EEWhitelistHNVUtil;
import com.me.opmanager.itomee.fw.sync.EEDataSyncHandler;
import com.me.opmanager.server.util.CustomFieldsDDGeneratorUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.security.cert.Certificate;
import java.sql.PreparedStatement;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Listener for the regional side of the admin module. It reports module ID 0 and keeps no state of
 * its own, so each request depends only on the incoming DataObject and on the singleton handlers
 * it calls.
 */
public class RegionalModuleListener extends AbstractAdminModuleListener {


    /**
     * Stamps the DataObject with the operation name, the module ID as its notification type and
     * this server's region ID, then queues it with ITOMEEDataTransfer at the given priority. The
     * probe argument is not read here.
     */
    @Override
    public void sendData(String operation, DataObject dataObj, int moduleID, String probe, int priority) {
        try {
            Properties userProps = dataObj.getUserProperties();
            // The receiving side reads the "Operation" user property, so a Properties object is
            // created when none is attached; this keeps the property present on every outgoing
            // object.
            if (userProps == null) {
                userProps = new Properties();
            }
            userProps.setProperty("Operation", operation);
            dataObj.setUserProperties(userProps);
            dataObj.setNotificationType(moduleID);
            // The region ID comes from NOCServerCommAPI at send time, so it follows any change to
            // the regional configuration made before this call.
            dataObj.setRegionID(NOCServerCommAPI.getInstance().getRegionID());
            // The three trailing nulls go to the transfer layer's optional arguments unchanged;
            // the DataObject itself carries everything the receiver needs.
            ITOMEEDataTransfer.getInstance().sendData(dataObj, moduleID, priority, null, null, null);

        } catch (Exception e) {
            // Any failure is printed and rethrown unchecked, so the caller sees that sending
            // failed instead of a silent loss.
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    /**
     * Applies one request from central and returns the acknowledgement Properties. Notification
     * codes under data type 0 are checked in order in one long if/else chain, and the first match
     * wins. Type 219 appears in two places: under data type 0 with operation type 2 it is an
     * UpdateQuery rename, and under any other data type it is an XML template import. Work done
     * before an exception is not rolled back; the outer catch only turns the exception into an
     * error reply.
     */
    public Properties setRequest(DataObject dataObject) {
        try {
            // Data type 0 means the payload is read with getObjectData. Every other data type is
            // handled further down through getElementData as XML.
            if (dataObject.getDataType() == 0) {

                // Each branch casts this payload to the type it expects. A payload of any other
                // type raises ClassCastException, which the outer catch turns into an error
                // acknowledgement.
                Object incomingDO = dataObject.getObjectData();
                Properties userProps = dataObject.getUserProperties();
                // The operation name is the one sendData stores on the sending side. Branches
                // compare it with literals such as "ADD", "UPDATE", "DELETE" and "RESTORE", and
                // ignore values they do not list.
                String operation = userProps.getProperty("Operation");

                if (dataObject.getNotificationType() == 218) {
                    EESettingsHandler.getInstance().updateSettingsProps((Properties) incomingDO); //updating in regional with central props
                } else if (dataObject.getNotificationType() == 530) {
                    MSPRequestProcessor.getInstance().processRequest(dataObject);
                } else if (dataObject.getNotificationType() == 532) {
                    String message = userProps.getProperty("content");
                    MSPRequestProcessor.getInstance().getRequestDetailsFromCS(message);
                } else if (dataObject.getNotificationType() == 531) {
                    updateCustomerDetails((HashMap) incomingDO);
                } else if (dataObject.getNotificationType() == 550) {
                    // Notification types 550, 551, 552 and 553 each pass the Properties to
                    // RequestDispatcher with their own fixed code (233, 234, 235 and 265) and 0 as
                    // the last argument.
                    RequestDispatcher.getInstance().getResultForRequest((Properties) incomingDO, 233, 0);

                } else if (dataObject.getNotificationType() == 551) {
                    RequestDispatcher.getInstance().getResultForRequest((Properties) incomingDO, 234, 0);

                }else if (dataObject.getNotificationType() == 552) {
                    RequestDispatcher.getInstance().getResultForRequest((Properties) incomingDO, 235, 0);

                }else if(dataObject.getNotificationType() == 553) {
                    RequestDispatcher.getInstance().getResultForRequest((Properties) incomingDO, 265, 0);

                } else if (dataObject.getNotificationType() == 219 && dataObject.getOperationType() == 2) {
                    UpdateQuery dObj = (UpdateQuery) incomingDO; //Handling changes in Device Template name from central.
                    Criteria existingCriteria = dObj.getCriteria();
                    Map updateColumnMap = dObj.getUpdateColumns();

                    // The new name is keyed by the DevicePackage.DEVICETYPE column. It is null
                    // when the query does not change that column, and then no device rows are
                    // renamed.
                    String newDeviceTypeName = (String) updateColumnMap.get(new Column("DevicePackage", "DEVICETYPE"));

                    // The lookup uses the query's own criteria and runs before DataAccess.update
                    // below, so the old name and ID come from the row as it stands before the
                    // rename.
                    Properties deviceTypeProps = DevicePackageHandler.getInstance().getDeviceTypeDetails(existingCriteria);
                    //If DeviceType, means its a Device Template Name Change. If its included in the UpdateQuery, then DeviceTypeProps will be fetched from the criteria given in the Update Query.
                    if (deviceTypeProps != null && !deviceTypeProps.isEmpty()) {
                        String oldDeviceTypeName = (String) deviceTypeProps.get("DeviceType");
                        Long deviceTypeID = (Long) deviceTypeProps.get("DeviceTypeID");

                        // The devices are listed by the numeric type ID, so renaming the package
                        // row does not affect which devices are found.
                        List deviceList = DevicePackageHandler.getInstance().getDeviceListForType(deviceTypeID);   //Get all devices belonging to DeviceType

                        DevicePackageHandler.getInstance().updateDeviceTypeNameForDevice(deviceList, newDeviceTypeName); //update the device table in regional
                    }
                    // The DevicePackage row is updated even when no matching type details were
                    // found.
                    DataAccess.update(dObj); //Update DevicePackage Table
                } else if(dataObject.getNotificationType() == 554){
                    // Notification 554 creates a logical group pushed from central. A probe
                    // ignores a group it has already synced. A name clash with a local display
                    // name is acknowledged without action on non-probe servers, while a probe
                    // renames the group to the lowercase name plus "#noc". For example, "Core"
                    // that already exists locally becomes "core#noc". The group is then enriched,
                    // added, and mapped back to its central name.
                    Properties prop = (Properties) incomingDO;
                    String groupName = (String)prop.get("groupName");
                    OpManagerLogger.printLog(1,"Processing Group Creation request from Central :: groupName : "+groupName);
                    try{
                        // isOPMProbe_OR_OPMPlusProbe is a static NmsUtil flag. Synced names and
                        // display names are compared in lowercase here, so names that differ only
                        // in case count as the same group.
                        if(NmsUtil.isOPMProbe_OR_OPMPlusProbe && LogicalGroupSyncUtil.getInstance().isGroupSyncedFromCentral(groupName.toLowerCase())){
                            OpManagerLogger.printLog(1,"Add Group request received for already synced Group. So ignoring the request. GroupName : "+groupName);
                            return EEFrameworkUtil.sendACKResponse();
                        }else if(LogicalGroupUtil.getInstance().isDisplayNameExist(groupName.toLowerCase())){
                            if(!NmsUtil.isOPMProbe_OR_OPMPlusProbe){
                                return EEFrameworkUtil.sendACKResponse();
                            }
                            prop.put("groupName", groupName.toLowerCase()+"#noc");
                        }
                        String groupType = (String) prop.get("groupType");
                        // Groups of type "group" get their sub-group names resolved. Other types
                        // get probe-specific data only when this server is a probe; otherwise the
                        // props are used as received.
                        if("group".equalsIgnoreCase(groupType)){
                            prop = LogicalGroupUtil.getInstance().setSubGroupNamesForGroups(prop);
                        }else{
                            if(NmsUtil.isOPMProbe_OR_OPMPlusProbe){
                                prop = LogicalGroupSyncUtil.getInstance().setApplicableDataInPropsForProbe(prop);
                            }
                        }
                        // new JSONObject(prop) copies the same entries, because Properties is a
                        // Map, so the handler receives the data both as Properties and as JSON.
                        LogicalGroupUtil.getInstance().addLogicalGroup(prop, new JSONObject(prop));
                        //After adding group for the first time, do the mapping for central groupName and probe groupName
                        LogicalGroupSyncUtil.getInstance().addSyncedGroupMapping(prop);
                    }catch (Exception e) {
                        // The catch covers the whole creation, including a null group name, so the
                        // failure is only logged and the method still ends with a plain
                        // acknowledgement.
                        OpManagerLogger.printErr(1, "Exception while processing addLogicalGroup request from Central for group : "+groupName, e);

                        // Cleanup resolves the probe-side name through the central-to-probe map
                        // before deleting, so a group renamed with "#noc" is removed under its
                        // local name.
                        HashMap map = LogicalGroupUtil.getInstance().getCentralVsProbeSyncedGroupNameMap();
                        if(groupName != null){
                            LogicalGroupUtil.getInstance().deleteFailedLogicalGroup(LogicalGroupUtil.getInstance().getProbeGroupName(groupName,map));
                        }
                    }
                } else if(dataObject.getNotificationType() == 555){
                    // Notification 555 updates a synced group. The central name is resolved to the
                    // probe-side name first. When no mapping exists the request is acknowledged
                    // and dropped, so only groups created through sync are updated.
                    Properties prop = (Properties) incomingDO;
                    String groupName = (String) prop.get("groupName");
                    HashMap map = LogicalGroupUtil.getInstance().getCentralVsProbeSyncedGroupNameMap();

                    String grpName = LogicalGroupUtil.getInstance().getProbeGroupName(groupName,map);
                    if (grpName == null){
                        return EEFrameworkUtil.sendACKResponse();
                    }
                    OpManagerLogger.printLog(1,"Processing Group update request from Central :: groupName : "+grpName);
                    prop.put("groupName",grpName);

                    String groupType = (String) prop.get("groupType");
                    // The flag is cast to Boolean and is false when absent. A display-name update
                    // strips the flag and uses the one-argument update, skipping the sub-group and
                    // probe enrichment done for other updates.
                    boolean isDisplayNameUpdate = prop.containsKey("sync_isDisplayNameUpdate") ? (Boolean) prop.get("sync_isDisplayNameUpdate") : false;
                    if(isDisplayNameUpdate) {
                        prop.remove("sync_isDisplayNameUpdate");
                        LogicalGroupUtil.getInstance().updateLogicalGroup(prop);
                    } else {
                        if ("group".equalsIgnoreCase(groupType)) {
                            prop = LogicalGroupUtil.getInstance().setSubGroupNamesForGroups(prop);
                        } else {
                            if(NmsUtil.isOPMProbe_OR_OPMPlusProbe){
                                prop = LogicalGroupSyncUtil.getInstance().setApplicableDataInPropsForProbe(prop);
                            }
                        }
                        LogicalGroupUtil.getInstance().updateLogicalGroup(prop, new JSONObject(prop));
                    }
                }else if (dataObject.getNotificationType() == 562) {
                    // Notification 562 carries device and interface group names as two strings,
                    // which go unchanged into the archiver's query.
                    Map groupNamesMap = (Map) incomingDO;
                    String deviceGroupNames = (String) groupNamesMap.get("deviceGroupNames");
                    String interfaceGroupNames = (String) groupNamesMap.get("interfaceGroupNames");

                    LaMaArchiver.getInstance().updateGroupNamesInQuery(deviceGroupNames,interfaceGroupNames);
                } else if(dataObject.getNotificationType() == 556){
                    // Notification 556 deletes one group or a comma-separated list. Each name is
                    // mapped to its probe-side name before deletion.
                    Properties prop = (Properties) incomingDO;
                    String groupName = (String) prop.get("groupName");

                    OpManagerLogger.printLog(1,"Processing Group delete request from Central :: groupName : "+groupName);
                    HashMap map = LogicalGroupUtil.getInstance().getCentralVsProbeSyncedGroupNameMap();
                    String[] groupNameArray = groupName.split(",");
                    int groupsCount = groupNameArray.length;
                    String grpName = "";
                    // For several names the loop prepends ",name" on each pass and then drops the
                    // leading comma. For example, central "a,b" mapped to "pa" and "pb" gives
                    // ",pa", then ",pb,pa", and finally "pb,pa".
                    if(groupsCount > 1){
                        for(String grp : groupNameArray){
                            String temp = LogicalGroupUtil.getInstance().getProbeGroupName(grp,map);
                            grpName = ","+temp+grpName;
                        }
                        grpName = grpName.substring(1);
                    }else{
                        grpName = LogicalGroupUtil.getInstance().getProbeGroupName(groupName,map);
                    }
                    // On a probe, deletion happens only when syncDeleteActionFromCentral is the
                    // string "true". Boolean.valueOf gives false for null or any other text, and
                    // the groups are then converted into probe-specific groups using the central
                    // names instead of being deleted.
                    if(NmsUtil.isOPMProbe_OR_OPMPlusProbe) {
                        boolean syncDeleteActionFromCentral = Boolean.valueOf((String) prop.get("syncDeleteActionFromCentral"));
                        if (!syncDeleteActionFromCentral) {
                            for (String grp : groupNameArray) {
                                LogicalGroupUtil.getInstance().convertToProbeSpecificGroup(grp);
                            }
                        } else if (grpName != null && !grpName.isEmpty()) {
                            LogicalGroupUtil.getInstance().deleteLogicalGroup(grpName, prop);
                        }
                    } else{
                        // Non-probe servers delete whenever a probe-side name was resolved,
                        // regardless of the sync-delete flag.
                        if (grpName != null && !grpName.isEmpty()) {
                            LogicalGroupUtil.getInstance().deleteLogicalGroup(grpName, prop);
                        }
                    }
                } else if(dataObject.getNotificationType() == 594){
                    // Notification 594 is a bulk creation. The map's keys are the group names,
                    // logged here, and the whole map goes to the sync utility in one call.
                    Map groupSyncData = (Map) incomingDO;
                    Set<String> groupNamesTobeSynced = groupSyncData.keySet();
                    OpManagerLogger.printLog(1,"Processing Bulk Group Creation request from Central :: groupNames : "+groupNamesTobeSynced);
                    LogicalGroupSyncUtil.getInstance().syncLogicalGroupsFromCentral(groupSyncData);
                } else if(dataObject.getNotificationType() == 533) {
                    // Notification 533 carries only the domain name. deleteDomain rethrows any
                    // failure, so it reaches the outer catch and produces an error
                    // acknowledgement.
                    String domainName = (String) incomingDO;
                    deleteDomain(domainName);
                } else if (dataObject.getNotificationType() == 534) {
                    Map paramsMap = (Map) incomingDO;
                    WinDomainDiscoveryUtil.getInstance().editDomainDetails(paramsMap);
                } else if (dataObject.getNotificationType() == 557) {

                    // Notification 557 reads the NAT port, name and protocol from the user
                    // properties, not from the payload. The three trailing nulls are passed
                    // unchanged to updateCentralServerDetails.
                    String natPort = userProps.getProperty("natPort");
                    String natName = userProps.getProperty("natName");
                    String natProtocol = userProps.getProperty("natProtocol");
                    new DistributedProbeUtil().updateCentralServerDetails(natPort, natProtocol, natName, null, null, null);
                } else if(dataObject.getNotificationType() == 535) {
                    Map<String, Object> passwordPolicies = (Map) incomingDO;

                    // The casts unbox the map values, so a missing numeric or boolean key throws
                    // NullPointerException and ends in an error acknowledgement. badAttempt and
                    // lockPeriod go through toString, so any value type is accepted for them.
                    int minLength = (int) passwordPolicies.get("minLength");
                    int preventReuseFor = (int) passwordPolicies.get("preventReuseFor");
                    boolean isComplexPwd = (boolean) passwordPolicies.get("isComplexPwd");
                    boolean loginRestrictionEnabled = (boolean) passwordPolicies.get("loginRestriction");
                    String badAttempt = passwordPolicies.get("badAttempt").toString();
                    String lockPeriod = passwordPolicies.get("lockPeriod").toString();
                    boolean loginName_indepndt = (boolean) passwordPolicies.get("loginName_indepndt");
                    boolean showForgotPassword = (boolean) passwordPolicies.get("showForgotPassword");

                    PasswordPolicyUtil.getInstance().addOrUpdatePasswordPolicy(minLength, preventReuseFor, isComplexPwd, loginRestrictionEnabled, badAttempt, lockPeriod, loginName_indepndt, showForgotPassword);
                } else if(dataObject.getNotificationType() == 536) {
                    // Notification 536 applies a user's language choice. The resource bundle for
                    // the locale is loaded first. The user's web-client state is then either
                    // created with only the language or updated with the supplied props, and the
                    // locale is stored per user.
                    Map<String, Object> dataMap = (Map) incomingDO;
                    long userId = (Long)dataMap.get("userID");
                    String lang = (String) dataMap.get("lang");
                    Properties prop = (Properties) dataMap.get("prop");
                    String action = (String) dataMap.get("action");
                    boolean isAPMModuleEnabled = (boolean) dataMap.get("isAPMModuleEnabled");
                    AdventNetResourceBundle.getInstance().loadBundleForLocale(lang);
                    com.adventnet.persistence.DataObject dObj = DataAccess.get("USERWEBCLIENTSTATEPROPS" , new Criteria(Column.getColumn("USERWEBCLIENTSTATEPROPS","USERID"), userId, 0));
                    // A size of -1 is taken to mean no stored state rows for this user. In that
                    // case defaults are created holding just the language, and active sessions are
                    // not touched.
                    if(dObj.size("USERWEBCLIENTSTATEPROPS") == -1 ) {
                        Properties langProps = new Properties();
                        langProps.setProperty("language", lang);
                        APIDBUtil.getInstance().setDefaultWebClientStateProps(userId, langProps);
                    } else {
                        APIDBUtil.getInstance().updateWebClientStateProps(prop, userId);
                        RMMUtil.getInstance().updateLanguageForActiveSessions(userId, lang); // Called for updating user preference
                    }
                    I18nUtil.setUserLocaleInDB(userId, lang);
                    // The APM sync has its own try, so a failure there is only logged. The
                    // language change above has already been applied and the request still gets a
                    // plain acknowledgement.
                    try {
                        if (AppManagerAuthUtil.isAppManagerInstalled() && isAPMModuleEnabled && AppManagerAuthUtil.isAuthTokenBasedAPMPlugin) {
                            String userName = APIUtil.getInstance().getUserNameWithDomainName(userId);
                            AppManagerRequestUtil.updateAPMClientSettings(lang, userName);
                        }
                    } catch (Exception e) {
                        OpManagerLogger.printErr(1, "RegionalModuleListener : Exception occurred in syncing the language to apm", e);
                    }
                } else if(dataObject.getNotificationType() == 537) {
                    Map data = (HashMap) incomingDO;
                    MSPAllocatedLicenseQueryUtil.getInstance().updateLicenseCountInProbe(data);
                } else if(dataObject.getNotificationType() == 450) {
                    // Notification 450 applies changed probe details. The managed-object change is
                    // applied and the cache is rebuilt first. The display name is then pushed to
                    // an APM MAS plugin when one applies, and finally used for the agent package
                    // name.
                    Properties probeDetails = (Properties) incomingDO;
                    RegionalServerHandler.getInstance().doAndNotifyMOChange(probeDetails);
                    OpmeeHandler.getInstance().reInitializeCache();
                    if (NmsUtil.isOPMPlusProbe && AppManagerAuthUtil.isAppManagerInstalled() && AppManagerAuthUtil.isAuthTokenBasedAPMPlugin
                            && "MAS".equalsIgnoreCase(AppManagerAuthUtil.apmServerType)) {
                        String apmMasName = (String) probeDetails.get("displayName");
                        // An empty or missing display name is not synced to APM, but
                        // setZipFileName below receives it as it is.
                        if (apmMasName!=null && !"".equals(apmMasName)) {
                            AppManagerRequestUtil.syncProbeName(apmMasName);
                        }
                    }
                    AgentMsiHandler.getInstance().setZipFileName(probeDetails.getProperty("displayName"), false);
                } else if (dataObject.getNotificationType() == 223) {

                    String category = userProps.getProperty("category");
                    String parentCategory = userProps.getProperty("parentCategory");
                    // The category ID is parsed from the user properties, so a missing or
                    // non-numeric value throws NumberFormatException and ends in an error
                    // acknowledgement.
                    Long categoryId = Long.parseLong(userProps.getProperty("categoryID"));
                    DiscoveryAPI.println(4,"#SM# RegModLis.setRequest() >> category :: " + category);
                    // An existing category is acknowledged without change, so repeated add
                    // requests do not create duplicates.
                    if (CategoryHandler.getInstance().isCategoryPresent(category)) {
                        return EEFrameworkUtil.sendACKResponse();
                    } else {

                        CategoryHandler.getInstance().addCategory(category, parentCategory, categoryId);
                        DiscoveryAPI.println(1,"#SM# RegModLis.setRequest() >> added category :: " + category);
                    }
                } else if (dataObject.getNotificationType() == 400) {
                    // User changes are dropped with a plain acknowledgement until the first full
                    // user sync from central has completed. Notifications 401, 402, 403, 404, 407
                    // and 422 use the same guard.
                    if (!DownloadUserMgmntDOUtil.getInstance().isCentralUserSyncCompleted()) {
                        return EEFrameworkUtil.sendACKResponse();
                    }
                    // Only "ADD", "UPDATE" and "DELETE" are acted on; any other operation for this
                    // type is acknowledged without change.
                    if ("ADD".equals(operation)) {
                        UserUtil.getInstance().handleAddUserFromCentral(dataObject);
                    } else if ("UPDATE".equals(operation)) {
                        UserUtil.getInstance().handleUpdateUserFromCentral(dataObject);
                    } else if ("DELETE".equals(operation)) {
                        UserUtil.getInstance().handleDeleteUserFromCentral(dataObject);
                    }
                } else if (dataObject.getNotificationType() == 349) {
                    // Notification 349 re-runs archiving. selectedArchives is a comma-separated
                    // string split into a list, so "a,b" becomes ["a","b"]. The times are unboxed
                    // from Long and isDaily from Boolean.
                    HashMap requestMap = (HashMap) incomingDO;
                    String selectedArchives = requestMap.get("selectedArchives").toString();
                    long startTime = (long) requestMap.get("startTime");
                    long endTime = (long) requestMap.get("endTime");
                    boolean isDaily = (boolean) requestMap.get("isDaily");
                    List archiveList = new ArrayList();
                    for(String selected:selectedArchives.split(",")){
                        archiveList.add(selected);
                    }
                    OpManagerDBUtil.getInstance().startReRunArchiveFromCentral(archiveList,startTime,endTime,isDaily);
                } else if (dataObject.getNotificationType() == 224) {
                    String category = userProps.getProperty("category");
                    // Removal is by category name alone, taken from the user properties; there is
                    // no existence check here.
                    CategoryHandler.getInstance().removeCategory(category);
                    DiscoveryAPI.println(1,"#SM# RegModLis.setRequest() >> deleted category :: " + category);
                } else if (dataObject.getNotificationType() == 341) {

                    // Notification 341 only adds. A template whose graph name already exists is
                    // left as it is, while notification 229 below updates it instead.
                    Map templateMap = (HashMap) dataObject.getObjectData();
                    Properties graphDetails = (Properties) templateMap.get("GRAPHDETAILS");
                    String graphName = graphDetails.getProperty("GRAPHNAME");
                    if (!GraphInfoDBUtil.getInstance().doesGraphExist(graphName)) {
                        ScriptUtil.getInstance().addTemplateFromRemote(templateMap);
                    }
                } else if (dataObject.getNotificationType() == 229) {

                    Map templateMap = (HashMap) dataObject.getObjectData();
                    Properties graphDetails = (Properties) templateMap.get("GRAPHDETAILS");
                    String graphName = graphDetails.getProperty("GRAPHNAME");
                    // Notification 229 is an upsert keyed by the graph name in GRAPHDETAILS: it
                    // updates when the graph exists and adds otherwise.
                    if (GraphInfoDBUtil.getInstance().doesGraphExist(graphName)) {
                        ScriptUtil.getInstance().updateTemplateFromRemote(templateMap);
                    } else {
                        ScriptUtil.getInstance().addTemplateFromRemote(templateMap);
                    }
                } else if(dataObject.getNotificationType() == 1503) {
                    Properties loggedOnUserProperties = (Properties) dataObject.getObjectData();
                    LoggedOnUserHandler.getInstance().processLoggedOnUserOutputInProbe(loggedOnUserProperties);
                } else if (dataObject.getNotificationType() == 228) {

                    Properties temp = (Properties) dataObject.getObjectData();
                    // Both IDs are parsed with Long.valueOf, so a missing ScriptID or GraphID
                    // raises NumberFormatException and ends in an error acknowledgement.
                    ScriptUtil.getInstance().deleteTemplate(Long.valueOf(temp.getProperty("ScriptID")), Long.valueOf(temp.getProperty("GraphID")));
                } else if (dataObject.getNotificationType() == 402) {
                    if (!DownloadUserMgmntDOUtil.getInstance().isCentralUserSyncCompleted()) {
                        return EEFrameworkUtil.sendACKResponse();
                    }
                    Map paramsMap = (Map) incomingDO;
                    // autoLogin is removed from the map before it is stored, so that flag is never
                    // saved for the domain on this server.
                    paramsMap.remove("autoLogin");
                    String domainName = (String) paramsMap.get("domainName");
                    // Only operation type 0, an add, is handled. The existence check uses the
                    // upper-case domain name, so case variants of an existing domain are skipped
                    // without an audit entry.
                    if(dataObject.getOperationType() == 0) {
                        boolean isDomainExists = WinDomainDiscoveryUtil.getInstance().isDomainExists(domainName.toUpperCase());
                        if(!isDomainExists) {
                            OpManagerLogger.printLog(1, "Processing add request from central for the domain ::::"+domainName.toUpperCase());
                            WinDomainDiscoveryUtil.getInstance().addDomainDetails(paramsMap);
                            AuditUtil.getInstance().userMgmtAuditEntry(MessageFormat.format(NmsUtil.GetString("webclient.audit.adddomain.probe.success"), paramsMap.get("domainName")), 3, "webclient.audit.adddomain");
                        }
                    }
                } else if(dataObject.getNotificationType() == 403) {
                    if (!DownloadUserMgmntDOUtil.getInstance().isCentralUserSyncCompleted()) {
                        return EEFrameworkUtil.sendACKResponse();
                    }
                    // radiusUserEnabled is set on the NetFlowUtil singleton after the update.
                    // Later RADIUS requests in the same process are skipped while it stays true.
                    if(!NetFlowUtil.getInstance().radiusUserEnabled) {
                        OpManagerLogger.printLog(1, "Processing radius configuration request from central");
                        com.adventnet.persistence.DataObject dObj = (com.adventnet.persistence.DataObject) incomingDO;
                        NetFlowPersistenceRemote.getPersistence().update(dObj);

                        NetFlowUtil.getInstance().radiusUserEnabled = true;
                        AuditUtil.getInstance().userMgmtAuditEntry(NmsUtil.GetString("webclient.audit.radiusserver.probe.success"), 3, "webclient.audit.nfa.radiusServer");
                    }
                } else if(dataObject.getNotificationType() == 401) {
                    if (!DownloadUserMgmntDOUtil.getInstance().isCentralUserSyncCompleted()) {
                        return EEFrameworkUtil.sendACKResponse();
                    }
                    Map<String, Object> userMap = (Map) incomingDO;
                    Properties contactProps = (Properties) userMap.get("contacts");
                    // When central renames the user, the new name gets the "_noc" suffix and is
                    // marked as coming from central. For example, a newUserName of "admin" is
                    // stored as "admin_noc".
                    if (contactProps!= null && contactProps.containsKey("newUserName")) {
                        contactProps.setProperty("reqFromCentral", "true");
                        contactProps.setProperty("newUserName", contactProps.getProperty("newUserName")+"_noc");
                    }
                    UserContactInfoUtil uciUtil = UserContactInfoUtil.getInstance();
                    String userName = contactProps.getProperty("userName");
                    String domainName = contactProps.getProperty("domainName");
                    OpManagerLogger.printLog(1, "Processing update contact details request from central for the user ::::"+userName);
                    // If the local ID for this name and domain differs from central's userId, the
                    // local account with that name is another user. The central user is then
                    // addressed as name plus "_noc". equals compares the boxed IDs, so both must
                    // be Long for a match.
                    if (!MickeyLiteUtil.getUserId(userName, domainName).equals(userMap.get("userId"))) {
                        userName = userName+"_noc";
                    }
                    uciUtil.modifyLoginDetails(userName, domainName, contactProps);

                    Map imageMap = (HashMap)userMap.get("userImage");
                    if(imageMap != null) {
                        UserUtil.getInstance().updateUserImageinProbes(imageMap);
                    }
                    // After a rename, the cached entry is loaded by user ID. The new name is set
                    // on it and it is stored again under both its user ID and its API key, so
                    // lookups by either key return the new name.
                    if (contactProps.containsKey("newUserName")) {
                        String newUserName = contactProps.getProperty("newUserName");
                        long userId = (Long)userMap.get("userId");
                        ITOMCacheUtil cacheUtil = ITOMCacheUtil.getInstance();
                        OpManagerAPICache curApicache = (OpManagerAPICache) cacheUtil.get("userIdcache", userId);
                        curApicache.setUserName(newUserName);
                        cacheUtil.put("userIdcache", curApicache.getUserId(), curApicache);
                        cacheUtil.put("apicache", curApicache.getAPIKey(), curApicache);
                    }
                    // Push the user detail changes to the probe's apm plugin
                    if (AppManagerAuthUtil.isAppManagerInstalled() && AppManagerAuthUtil.isAuthTokenBasedAPMPlugin) {
                        // APM user details travel nested inside the contact properties and are
                        // pushed only when that nested set is present and non-empty.
                        Properties apmUpdateProps = (Properties) contactProps.get("apmUpdateProps");
                        if(apmUpdateProps != null && !apmUpdateProps.isEmpty()){
                            AppManagerRequestUtil.addModifyUserDetails(apmUpdateProps, true);
                        }
                    }
                } else if (dataObject.getNotificationType() == 404) {
                    if (!DownloadUserMgmntDOUtil.getInstance().isCentralUserSyncCompleted()) {
                        return EEFrameworkUtil.sendACKResponse();
                    }
                    // The password change is passed to UserUtil as a prepared persistence
                    // DataObject together with the user name, domain and ID that identify the
                    // account.
                    Map<String, Object> passwordMap = (Map) incomingDO;
                    com.adventnet.persistence.DataObject passwordDO = (com.adventnet.persistence.DataObject)passwordMap.get("passwordUpdateDO");
                    String username = (String)passwordMap.get("username");
                    String domainName = (String)passwordMap.get("domainName");
                    Long userId = (Long) passwordMap.get("userId");
                    OpManagerLogger.printLog(1, "Processing change password request from central for the user ::::"+username);
                    UserUtil.getInstance().updatePasswordForUser(passwordDO, username, domainName, userId);
                } else if (dataObject.getNotificationType() == 405) {
                    // Notifications 405 and 406 are not gated on the user sync, unlike the user
                    // and password branches around them.
                    Map<String, Object> keyMap = (Map) incomingDO;
                    com.adventnet.persistence.DataObject keyDO = (com.adventnet.persistence.DataObject)keyMap.get("externalKeys");
                    UserUtil.getInstance().populateKeyDOinProbes(keyDO);
                } else if (dataObject.getNotificationType() == 406) {
                    Map<String, Object> certMap = (Map) incomingDO;
                    List<Certificate> certs = (ArrayList)certMap.get("trustedCerts");
                    // The certificate list is copied into an array because addTrustedCertificates
                    // takes an array.
                    OPMCertificateManager.getInstance().addTrustedCertificates(certs.toArray(new Certificate[0]));
                } else if (dataObject.getNotificationType() == 407) {
                    if (!DownloadUserMgmntDOUtil.getInstance().isCentralUserSyncCompleted()) {
                        return EEFrameworkUtil.sendACKResponse();
                    }
                    // For roles, "ADD" and "UPDATE" carry a persistence DataObject. "DELETE"
                    // carries only the Long role ID, so the payload cast depends on the operation.
                    if ("ADD".equals(operation) || "UPDATE".equals(operation)) {
                        com.adventnet.persistence.DataObject dObj = (com.adventnet.persistence.DataObject) incomingDO;
                        new ITOMAAAUtil().synchNewRoleToProbe(dObj, operation);
                    } else if ("DELETE".equals(operation)) {
                        long roleId = (Long) incomingDO;
                        int response = ITOMAAAUtil.deleteRole(roleId, true);
                        // The log treats response 3 as the role still being in use. The role is
                        // kept, and the request is still acknowledged normally.
                        if (response == 3) {
                            OpManagerLogger.printLog(1, "Unable to process role deletion request from Central. Role in use ::::" + ITOMAAAUtil.getRoleName(roleId));
                        }
                    }
                } else if(dataObject.getNotificationType() == 423 ) {
                    HashMap<String, Object> reqMap = (HashMap<String, Object>) incomingDO;
                    // The cast to primitive long unboxes the value, so a missing userId raises
                    // NullPointerException and ends in an error acknowledgement.
                    long userId = (long)reqMap.get("userId");

                    UserUtil.getInstance().updateUserVisibleModuleMap(userId,(Map) reqMap.get("visibleModuleMap"));
                    OpManagerLogger.printLog(1, "Visible modules data update has been synced from Central.");
                } else if (dataObject.getNotificationType() == 420) {
                    HashMap<String, Object> reqMap = (HashMap<String, Object>) incomingDO;
                    // String.valueOf accepts either a Boolean or a String "true". In that case no
                    // data is applied: a new 420 request asking central to start the user sync
                    // again is sent back at priority 1.
                    if(reqMap.containsKey("triggerUsersResync") && "true".equals(String.valueOf(reqMap.get("triggerUsersResync")))) {
                        Map<String, Object> centralReqMap = new HashMap<>();
                        centralReqMap.put("reInitiateUserSyncFromCentral", "true");
                        ITOMEEDataTransfer.getInstance().sendData(DataObjectUtil.getDataObject(centralReqMap),420,1);
                    } else {
                        // Otherwise the map is the downloaded user data. The result is only
                        // logged, so a failed update still gets a plain acknowledgement.
                        boolean isSuccess = DownloadUserMgmntDOUtil.getInstance().updateDBWithDownloadedData(reqMap);
                        OpManagerLogger.printLog(1, "Migration users data from OPM Central for Probe processed. Success Status ::::"+isSuccess);
                    }
                } else if (dataObject.getNotificationType() == 421) {
                    // Notification 421 always runs as "ADD" and is not gated on the user sync,
                    // unlike 422 below.
                    UserScopeSyncUtil.getInstance().addOrUpdateUserEntity("ADD",dataObject);
                    OpManagerLogger.printLog(1, "User Entities data migrated from Central to Probe");
                } else if (dataObject.getNotificationType() == 422) {
                    if (!DownloadUserMgmntDOUtil.getInstance().isCentralUserSyncCompleted()) {
                        return EEFrameworkUtil.sendACKResponse();
                    }
                    if ("ADD".equals(operation) || "UPDATE".equals(operation)) {
                        UserScopeSyncUtil.getInstance().addOrUpdateUserEntity(operation,dataObject);
                    } else if ("DELETE".equals(operation)) {
                        UserScopeSyncUtil.getInstance().deleteUserEntity(operation, dataObject);
                    }
                }   else if (dataObject.getNotificationType() == 410) {
                    // Each settings-sync branch (410 to 414) acts only when settings sync is
                    // allowed for its settings type. It marks the props with isSettingsSync=true
                    // before passing them on.
                    if (EESettingsSyncUtil.getInstance().isSettingsSyncAllowed("MailServerSettings")) {
                        Properties mailServerProps = (Properties) dataObject.getObjectData();
                        mailServerProps.setProperty("isSettingsSync",  "true");
                        if (operation.equals("ADD")) {
                            OpManagerLogger.printLog(1, "RegionalModuleListener.setRequest() :: Going to sync Mail Server settings received from central.");
                            // If saving the mail server settings returns false, the request is
                            // acknowledged without calling postMailServerConfig.
                            if (!RelationalMailServer.getInstance().updateMailServerSettings(mailServerProps, false)){
                                return EEFrameworkUtil.sendACKResponse();
                            }
                            RelationalMailServer.getInstance().postMailServerConfig(mailServerProps);
                        } else if (operation.equals("DELETE")) {
                            OpManagerLogger.printLog(1, "RegionalModuleListener.setRequest() :: Going to delete mail server settings because of settings sync command from central.");
                            // On "DELETE", only the secondary mail server is removed, and only
                            // when isDeleteSecondaryMailServer is "true". The post-delete handler
                            // runs only if the deletion reports success.
                            if(mailServerProps.getProperty("isDeleteSecondaryMailServer").equalsIgnoreCase("true")) {
                                boolean status = RelationalMailServer.getInstance().deleteMailServerSettings(2,true);
                                if(status) {
                                    RelationalMailServer.getInstance().postDeleteSecondaryMailServerHandler();
                                }
                            }
                        }
                    }
                } else if (dataObject.getNotificationType() == 411) {
                    if (EESettingsSyncUtil.getInstance().isSettingsSyncAllowed("SMSServerSettings")) {
                        Properties smsSettingsProps = (Properties) dataObject.getObjectData();
                        smsSettingsProps.setProperty("isSettingsSync",  "true");
                        // On "ADD", the SMS settings are saved and the configuration is reloaded
                        // before being pushed to an APM plugin, so the in-memory settings match
                        // the stored ones.
                        if (operation.equals("ADD")) {
                            OpManagerLogger.printLog(1, "RegionalModuleListener.setRequest() :: Going to sync SMS settings received from central.");
                            SMSUtility.getInstance().addOrUpdateSMSSettings(smsSettingsProps);
                            SMSUtility.getInstance().loadSMSSettingsConfigurations();
                            if (AppManagerAuthUtil.isAppManagerInstalled() && AppManagerAuthUtil.isAuthTokenBasedAPMPlugin) {
                                OpManagerLogger.printLog(1, "RegionalModuleListener.setRequest() :: Going to sync SMS settings received from central to probe's apm plugin");
                                AppManagerRequestUtil.pushSmsServerConfiguration(smsSettingsProps.getProperty("smsType"));
                            }
                        } else if (operation.equals("DELETE")) {
                            OpManagerLogger.printLog(1, "RegionalModuleListener.setRequest() :: Going to reset SMS server settings because of settings sync command from central.");
                            String smsType = smsSettingsProps.getProperty("smsType");
                            // A "DELETE" without an smsType is acknowledged with no change.
                            if(smsType == null || "".equals(smsType)) {
                                return EEFrameworkUtil.sendACKResponse();
                            }
                            boolean deleted = false;
                            String label = smsType;

                            // "Custom" resets the gateway settings and "SMPP" resets the SMPP
                            // settings. Any other type is deleted only if it is a supported
                            // inbuilt gateway. The APM deletion below runs whatever these return.
                            if ("Custom".equalsIgnoreCase(smsType)) {
                                deleted = SMSUtility.getInstance().resetSMSSettings("GatewaySMSSettings", label = "SMS Gateway", true);
                            } else if ("SMPP".equalsIgnoreCase(smsType)) {
                                deleted = SMSUtility.getInstance().resetSMSSettings("SMPPSettings", label = "SMPP", true);
                            } else if (SMSUtility.getInstance().isGatewaySupported(smsType)) {
                                deleted = SMSUtility.getInstance().deleteInbuiltSMSSettings(smsType, true, true);
                            }
                            if (AppManagerAuthUtil.isAppManagerInstalled() && AppManagerAuthUtil.isAuthTokenBasedAPMPlugin){
                                OpManagerLogger.printLog(1, "RegionalModuleListener.setRequest() :: Going to delete SMS settings in probe's apm plugin");
                                AppManagerRequestUtil.deleteSmsServer(smsType);
                            }
                        }
                    }
                } else if (dataObject.getNotificationType() == 412) {
                    if (EESettingsSyncUtil.getInstance().isSettingsSyncAllowed("ProxyServerSettings")) {
                        Properties proxyServerProps = (Properties) dataObject.getObjectData();
                        proxyServerProps.setProperty("isSettingsSync",  "true");
                        // For proxy settings, "ADD" calls configureProxySettings with false.
                        // "UPDATE" calls it with true, which the log describes as disabling the
                        // proxy.
                        if (operation.equals("ADD")) {
                            OpManagerLogger.printLog(1, "RegionalModuleListener.setRequest() :: Going to sync Proxy server settings received from central.");
                            APIUtil.getInstance().configureProxySettings(proxyServerProps, false);
                        } else if (operation.equals("UPDATE")) {
                            OpManagerLogger.printLog(1, "RegionalModuleListener.setRequest() :: Going to disable Proxy server settings because of settings sync command from central.");
                            APIUtil.getInstance().configureProxySettings(proxyServerProps, true);
                        }
                    }
                } else if (dataObject.getNotificationType() == 413) {
                    if (EESettingsSyncUtil.getInstance().isSettingsSyncAllowed("Rebranding")) {
                        // On "ADD", the rebranding map drives file-level changes and then the
                        // rebrand properties file before the audit entry. On "RESTORE", the stored
                        // rebrand properties are restored to their defaults.
                        if (operation.equals("ADD")) {
                            OpManagerLogger.printLog(1, "RegionalModuleListener.setRequest() :: Going to sync rebranding data received from central.");
                            Map<String, Object> rebrandData = (HashMap) dataObject.getObjectData();
                            RebrandingUtil.getInstance().handleFileLevelChanges(rebrandData);
                            RebrandingUtil.getInstance().updateRebrandFile((Properties) rebrandData.get("rebrandProps"));
                            RebrandingUtil.getInstance().doAudit(true);
                        } else if (operation.equals("RESTORE")) {
                            OpManagerLogger.printLog(1, "RegionalModuleListener.setRequest() :: Going to restore rebranding data to default because of settings sync command from central.");
                            String productName = (String) dataObject.getObjectData();
                            APIDBUtil.getInstance().restoreRebrandProps();
                            RebrandingUtil.getInstance().doAudit(true);
                        }
                    }
                } else if (dataObject.getNotificationType() == 414) {
                    if (EESettingsSyncUtil.getInstance().isSettingsSyncAllowed("OAuthProvider")) {
                        Properties oauthProps  = (Properties) dataObject.getObjectData();
                        oauthProps.setProperty("isSettingsSync", "true");
                        // oauthID is parsed before the operation is checked, so every OAuth
                        // request needs a numeric oauthID.
                        long oauthID = Long.parseLong(oauthProps.getProperty("oauthID"));
                        // Any operation starting with "ADD" is an add-or-update. "ADD_MAIL" also
                        // requires mail server sync to be allowed; if it is not, the request is
                        // acknowledged without change.
                        if (operation.startsWith("ADD")) {
                            if(operation.equals("ADD_MAIL") && !EESettingsSyncUtil.getInstance().isSettingsSyncAllowed("MailServerSettings")) {
                                return EEFrameworkUtil.sendACKResponse();
                            }
                            if (!OAuthUtil.isOAuthProfileExist(oauthID)) {
                                OpManagerLogger.printLog(1, "RegionalModuleListener.setRequest() :: Going to add OAuth provider details received from central.");
                                // A missing status in the add result defaults to "failed", so only
                                // an explicit non-failed status lets the branch continue.
                                if (OAuthUtil.addOAuthProvider(oauthProps).getProperty("status", "failed").equalsIgnoreCase("failed")) {
                                    return EEFrameworkUtil.sendACKResponse();
                                }
                            } else {
                                OpManagerLogger.printLog(1, "RegionalModuleListener.setRequest() :: Going to update OAuth provider details received from central.");
                                if (!OAuthUtil.updateOAuthProvider(oauthProps)) {
                                    return EEFrameworkUtil.sendACKResponse();
                                }
                            }
                        } else if (operation.equals("DELETE")) {
                            OpManagerLogger.printLog(1, "RegionalModuleListener.setRequest() :: Going to delete OAuth provider details received from central.");
                            // A provider still used by some module is kept and marked as not
                            // synced with central, and the modules using it are logged.
                            String usedModules = OAuthUtil.isOAuthProfileUsed(oauthID);
                            if (usedModules != null && !usedModules.equals("")) {
                                OpManagerLogger.printLog(1, "RegionalModuleListener.setRequest() :: Can't delete OAuth provider as it is used in "+ usedModules);
                                OAuthUtil.updateSyncedWithCentral(oauthID, false);
                                return EEFrameworkUtil.sendACKResponse();
                            }
                            if (!OAuthUtil.deleteOAuthProvider(oauthID)) {
                                return EEFrameworkUtil.sendACKResponse();
                            }
                        }
                    }
                } else if (dataObject.getNotificationType() == 408) {
                    EEDataSyncHandler.getInstance().handleSync(dataObject);
                } else if (dataObject.getNotificationType() == 560) {
                    GraphInfoDBUtil.getInstance().dumpPerfGroupDataInProbe(dataObject.getObjectData());
                } else if(dataObject.getNotificationType() == 569){
                    GraphInfoDBUtil.getInstance().syncCustomFieldsToGraphMap(dataObject.getObjectData());
                } else if(dataObject.getNotificationType() == 565){
                    GraphInfoDBUtil.getInstance().handleMonitorAssociationForCentral(dataObject.getObjectData(),dataObject.getUserProperties());
                } else if(dataObject.getNotificationType() == 570){
                    AdaptiveThresholdUtil.getInstance().deleteAdaptiveThresholdsForPerfgroup(dataObject.getUserProperties().getProperty("perfGroupName"));
                } else if (dataObject.getNotificationType() == 581) {
                    ForecastAlertUtil.getInstance().updateGlobalForecastRule(dataObject.getObjectData(), dataObject.getUserProperties());
                    return EEFrameworkUtil.sendACKResponse();
                } else if (incomingDO != null && (dataObject.getNotificationType() == 582
                                                 || dataObject.getNotificationType() == 591
                                                 || dataObject.getNotificationType() == 592)) {
                    com.adventnet.persistence.DataObject dObj = (com.adventnet.persistence.DataObject) incomingDO;
                    if(!dObj.isEmpty()) {
                        MickeyLiteUtil.getPersistence().add(dObj);
                    }
                    return EEFrameworkUtil.sendACKResponse();
                } else if (dataObject.getNotificationType() == 596) {
                    DumpHistoricDataUtil.initiateSyncProbeFromCentral(dataObject.getObjectData());
                    return EEFrameworkUtil.sendACKResponse();

                }else if(dataObject.getNotificationType() == 583){
                    // Severity colours are applied only on a probe that qualifies for severity
                    // settings sync, but the request is acknowledged either way.
                    if(EESettingsSyncUtil.getInstance().isValidProbeForSeveritySettingsSync()) {
                        Properties faultSeverityColors = (Properties) dataObject.getObjectData();
                        FaultSettingsHandler.getInstance().updateSeverityColors(faultSeverityColors);
                    }
                    return EEFrameworkUtil.sendACKResponse();
                } else if (dataObject.getNotificationType() == 390) {
                    // Notification 390 only acts on "DELETE". Each missing field or a non-custom
                    // monitor is logged and acknowledged without change.
                    if (operation.equals("DELETE")) {
                        Map<String, Object> custMonMap = (Map) incomingDO;
                        String policyName = (String) custMonMap.get("policyName");
                        String protocol = (String) custMonMap.get("protocol");
                        if(policyName == null) {
                            MonitoringLogger.printLog(1, "Delete Custom monitor is dropped due to PolicyName is null. Details of the object is " + incomingDO);
                            return EEFrameworkUtil.sendACKResponse();
                        }
                        if(protocol == null) {
                            MonitoringLogger.printLog(1, "Delete Custom monitor is dropped due to protocol is null. Details of the object is " + incomingDO);
                            return EEFrameworkUtil.sendACKResponse();
                        }
                        // -1 means no custom graph exists with this policy name.
                        long graphID = GraphInfoDBUtil.getInstance().doesGraphExistAndCustom(policyName);
                        if(graphID == -1) {
                            MonitoringLogger.printLog(1, "Delete Custom monitor is dropped due to monitor doesn't exists. Details of the object is " + incomingDO);
                            return EEFrameworkUtil.sendACKResponse();
                        }
                        // The custom monitor record is removed only after its graph has been
                        // deleted successfully.
                        boolean isgraphdeleted = DevicePackageHandler.getInstance().deleteCustomGraph(graphID, true);
                        if (isgraphdeleted) {
                            APIDBUtil.getInstance().deleteCustomMonitor(policyName, protocol, true);
                            MonitoringLogger.printLog(1, "Deleted the Custom monitor in the Probe due to request initiated from the Central. Details of the object is " + incomingDO);
                        }
                    }
                } else {
                    // This is the generic path. A few types are checked first, and some return
                    // early. Whatever is left goes into the operation-type switch, and some types
                    // get cache refreshes afterwards.
                    if (dataObject.getNotificationType() == 320) {
                        // performGraphOperation returns null when the graph name already exists,
                        // so an existing graph is acknowledged without change instead of being
                        // added again.
                        incomingDO = performGraphOperation(operation, dataObject);
                        if (incomingDO == null) {
                            return EEFrameworkUtil.sendACKResponse();
                        }
                    }else if (dataObject.getNotificationType() == 322 && operation.equals("add") ) {
                        incomingDO =checkSyslogAvailability(operation,dataObject);
                        if (incomingDO == null) {
                            return EEFrameworkUtil.sendACKResponse();
                        }
                    } else if (dataObject.getNotificationType() == 220) {
                        incomingDO = setSyslogRuleSelection(operation, dataObject);
                    } else if(dataObject.getNotificationType() == 230) {
                        // The PPM download manager is initialised with the list of properties from
                        // central, and the generic switch is skipped.
                        List<Properties> ppmProps = (List<Properties>) dataObject.getObjectData();
                        OpManagerLogger.DISTOUT.log("PPM Download request is receviced from Central Server with property - "+ ppmProps.toString(), 2);
                        RegionalPPMDownloadManager.getInstance().initialize(ppmProps);
                        return EEFrameworkUtil.sendACKResponse();
                    } else if (dataObject.getNotificationType() == 578) {
                        String value = (String) dataObject.getObjectData();
                        OpManagerLogger.DISTOUT.log("The skip failover switch request is received from central server for Probe with value as [ " + value
                                + " ]", 2);
                        boolean isSkipFailOverSwitchAction = false;
                        try {
                            // Boolean.parseBoolean gives true only for "true" in any case; null or
                            // any other text gives false.
                            isSkipFailOverSwitchAction = Boolean.parseBoolean(value);
                        } catch (Exception e) {
                            OpManagerLogger.DISTOUT.log("Exception occurred while parsing. Hence taking the default value as [ " + isSkipFailOverSwitchAction
                                    + " ]", 2);
                        }
                        SPPRegionalCommHandler.setSkipFailOverSwitchAction(isSkipFailOverSwitchAction);

                        return EEFrameworkUtil.sendACKResponse();
                    } else if (dataObject.getNotificationType() == 573) {
                        String serverMode = (String) dataObject.getObjectData();
                        OpManagerLogger.DISTOUT.log("The service restart request is received from central server for Probe [ " + serverMode + " ] server.", 2);
                        AuditUtil.getInstance().userMgmtAuditEntry(NmsUtil.GetString("webclient.wf.task.restartservice"), 3, "webclient.upgrade.audit.restartservice");
                        // The requested mode is compared with this server's role. A matching
                        // server restarts itself; otherwise a health-check FOS request with
                        // subTaskCode 200 goes to the peer.
                        String currentServerMode = (StartupHandlerUtil.getInstance().isPrimaryServer()) ? "PRIMARY" : "STANDBY";
                        if (currentServerMode.equalsIgnoreCase(serverMode)) {
                            ShutDownServer.restartService();
                        } else {
                            Properties properties = new Properties();
                            properties.setProperty("subTaskCode", String.valueOf(200));
                            UpgradeManagerUtil.getInstance().sendHealthCheckFOSRequest(properties);
                        }
                        return EEFrameworkUtil.sendACKResponse();
                    } else if (dataObject.getNotificationType() == 574) {
                        Properties properties = (Properties) dataObject.getObjectData();
                        OpManagerLogger.DISTOUT.log("The PPM download cancel request is received from central server with properties : "+properties, 2);
                        // doCompleteCleanup defaults to false. Only the audit step is wrapped, so
                        // an audit failure is logged and the PPM download is still stopped.
                        boolean doCompleteCleanup = Boolean.parseBoolean(properties.getProperty("doCompleteCleanup", "false"));
                        try {
                            if(doCompleteCleanup) {
                                AuditUtil.getInstance().userMgmtAuditEntry(NmsUtil.GetString("webclient.admin.upgrade.reset"), 3, "webclient.upgrade.audit.reset");
                            } else {
                                String auditMsg = MessageFormat.format(NmsUtil.GetString("webclient.admin.upgrade.stopspdownload"), properties.getProperty("probeName", ""));
                                AuditUtil.getInstance().userMgmtAuditEntry(auditMsg, 3, "webclient.upgrade.audit.stopspdownload");
                            }
                        } catch (Exception e) {
                            OpManagerLogger.DISTOUT.log("Exception occurred while auditing the request :: "+e.getMessage(), 2);
                        }
                        RegionalPPMDownloadManager.getInstance().stopPPMDownload(doCompleteCleanup);
                        return EEFrameworkUtil.sendACKResponse();
                    } else if (dataObject.getNotificationType() == 575) {
                        OpManagerLogger.DISTOUT.log("The PPM download refresh request has been received from central server", 2);
                        // Notification 575 asks the download manager to check the current PPM file
                        // status again, passing true.
                        RegionalPPMDownloadManager.getInstance().checkCurrentPPMFileStatus(true);
                        return EEFrameworkUtil.sendACKResponse();
                    } else if (dataObject.getNotificationType() == 577) {
                        OpManagerLogger.DISTOUT.log("The PPM download retry request has been received from central server", 2);
                        // Notification 577 asks the download manager to retry the PPM download.
                        RegionalPPMDownloadManager.getInstance().retryPPMDownload();
                        return EEFrameworkUtil.sendACKResponse();
                    } else if (dataObject.getNotificationType() == 572) {
                        String serverMode = (String) dataObject.getObjectData();
                        OpManagerLogger.DISTOUT.log("The health check retry request is received from central server for Probe [ " + serverMode + " ] server.", 2);
                        String currentServerMode = (StartupHandlerUtil.getInstance().isPrimaryServer()) ? "PRIMARY" : "STANDBY";
                        // A matching server runs the health check itself with the stored PPM_NAME,
                        // or an empty name if none is stored. Otherwise the regional props are
                        // reloaded and the check is started in the peer.
                        if (currentServerMode.equalsIgnoreCase(serverMode)) {
                            HealthCheckService.getInstance().startHealthCheckService(UpgradeManagerUtil.getInstance().getStoredPPMProps().getProperty("PPM_NAME", ""));
                        } else {
                            HealthCheckService.getInstance().initializeRegionalProps();
                            UpgradeManagerUtil.getInstance().startHealthCheckInPeer();
                        }
                        return EEFrameworkUtil.sendACKResponse();
                    } else if (dataObject.getNotificationType() == 345) {
                        // The whole DataObject goes to processMaxIdsFromCentral, and the generic
                        // switch is skipped.
                        GraphInfoDBUtil.getInstance().processMaxIdsFromCentral(dataObject);
                        return EEFrameworkUtil.sendACKResponse();
                    }
                    // Operation types 0 and 1 expect a persistence DataObject to add or update.
                    // Type 2 expects an UpdateQuery, and types 3 and 4 expect a Criteria to delete
                    // by. Other types change nothing, but the refresh steps after the switch still
                    // run.
                    switch (dataObject.getOperationType()) {
                        case 0: {
                            com.adventnet.persistence.DataObject dObj = (com.adventnet.persistence.DataObject)incomingDO;
                            DataAccess.add(dObj);
                            // After custom-field rows are added, each RelationshipTable row's
                            // CUSTOMFIELDID is put into the field cache. The monitor-to-field
                            // mapping is rebuilt once per row.
                            if(dataObject.getNotificationType() == 321) {
                                if(dObj.getTableNames().contains("RelationshipTable")) {
                                    Iterator itr = dObj.getRows("RelationshipTable");
                                    while(itr.hasNext()){
                                        Row relationshipTableRow = (Row)itr.next();
                                        int cfId = ((Integer)relationshipTableRow.get("CUSTOMFIELDID")).intValue();
                                        CustomFieldCacheHandler.getInstance().addFieldToCache(cfId);
                                        CustomFieldsMonitorHandler.getInstance().initMonitorToCustomFields(Boolean.TRUE, null);
                                    }
                                }
                            }
                            break;
                        }
                        case 1: {
                            com.adventnet.persistence.DataObject dObj = (com.adventnet.persistence.DataObject)incomingDO;
                            DataAccess.update(dObj);
                            break;
                        }
                        case 2: {
                            UpdateQuery dObj = (UpdateQuery) incomingDO;
                            DataAccess.update(dObj);
                            break;
                        }
                        case 3:
                        case 4: {
                            Criteria dObj = (Criteria) incomingDO;
                            // For a custom-field delete keyed on OccupiedCFs, the criteria value
                            // is the field ID, and it is removed from the cache before the rows
                            // are deleted.
                            if(dataObject.getNotificationType() == 321
                                    && dObj.getColumn().getTableAlias().equals("OccupiedCFs")) {
                                CustomFieldCacheHandler.getInstance().removeFieldFromCacheUsingID( ((Integer)dObj.getValue()).intValue() );
                            }
                            // Removing the monitor cache for a RelationshipTable CUSTOMFIELDID
                            // delete is wrapped, so a cache failure is logged and the delete below
                            // still runs.
                            try {
                                if(dataObject.getNotificationType() == 321
                                        && dObj.getColumn().getTableAlias().equals("RelationshipTable")
                                        && dObj.getColumn().getColumnName().equals("CUSTOMFIELDID") ) {
                                    DiscoveryAPI.println(1,"#SM# RegModLis.setRequest()::CFMH-REMCFMONCACHE for cust field "+((Integer)dObj.getValue()).intValue());
                                    CustomFieldsMonitorHandler.getInstance().removeMonCacheForCustField(((Integer)dObj.getValue()).intValue());
                                }
                            }
                            catch(Exception ee1) {
                                DiscoveryAPI.println(1,"Exception while cache reload of the custom field to monitor");
                            }

                            DataAccess.delete(dObj);
                            break;
                        }
                        default:
                            break;
                    }
                    // After changes of type 325, 326 or 222, the trap parsers are reloaded from
                    // the parser source so new definitions take effect without a restart.
                    if(dataObject.getNotificationType() == 325 || dataObject.getNotificationType() == 326  || dataObject.getNotificationType() == 222) {

                        EventMgr.emgr.getTrapInput().setTrapParsers(EventMgr.emgr.getTrapInput().cti.loadParsers());
                    }
                    // Syslog rule changes (322 and 220) refresh the rules cache only when there
                    // was a payload to apply.
                    if (incomingDO != null && (dataObject.getNotificationType() == 322 || dataObject.getNotificationType() == 220)) {
                        SysLogDBUtil.getInstance().updateSyslogRulesCache();
                    }
                    // After a graph add, the lookup values are reloaded when the
                    // GRAPHTOLOOKUPVALUES row has LOOKUPENTRIES. Any exception here, such as a
                    // missing row, is only logged.
                    if(dataObject.getNotificationType() == 320 && dataObject.getOperationType() == 0){
                        try{
                            com.adventnet.persistence.DataObject dataObject1 = (com.adventnet.persistence.DataObject) incomingDO;
                            Row lookupRow = dataObject1.getRow("GRAPHTOLOOKUPVALUES");
                            String lookupEntries = (String)lookupRow.get("LOOKUPENTRIES");
                            if (lookupEntries != null) {
                                APIDBUtil.getInstance().loadLookupValueForMonitors();
                            }
                        }catch(Exception ex){
                            DiscoveryAPI.println(1,"Exception while cache reload of the lookupvalues");
                        }
                    }
                }
            } else if (dataObject.getNotificationType() == 321) {

                DiscoveryAPI.println(4,"#SM# RegModLis.setRequest() CUSTOMFIELD_ADD");
                Element root = dataObject.getElementData();
                    if (root.getNodeName().equals("AlterTable")) {
                        AlterTableQuery alterQuery = null;
                        Element elem = XmlParseUtil.getFirstChild(root);
                        String aliasName = elem.getAttribute("aliasName");
                        String fieldLength = elem.getAttribute("fieldLength");
                        String dataType = elem.getAttribute("dataType");
                        String tableName = elem.getAttribute("tableName");
                        String Level = elem.getAttribute("Level");
                        DiscoveryAPI.println(1,"#SM# RegModLis.setRequest() aliasName :: "+aliasName +">>fieldLength::"+fieldLength + ">>dataType::"+dataType + ">>tableName::"+tableName +">>Level::"+Level );
                        // "NewColumn" adds a nullable column: DOUBLE for "Numeric", otherwise CHAR
                        // sized by fieldLength, so "100" gives a maximum length of 100. The data
                        // dictionary is updated after the table is altered.
                        if(Level.equals("NewColumn")) {
                            alterQuery = new AlterTableQueryImpl(tableName, aliasName, 1);
                            alterQuery.setColumnName(aliasName);
                            if(dataType.equals("Numeric")) {
                                alterQuery.setDataType("DOUBLE");
                            } else {
                                alterQuery.setDataType("CHAR");
                                alterQuery.setMaxLength(Integer.parseInt(fieldLength));
                            }
                            alterQuery.setNullable(true);
                            DiscoveryAPI.println(4,"#SM# RegModLis.setRequest() NewColumn alterQuery :: "+alterQuery);
                            DataAccess.alterTable(alterQuery);
                            CustomFieldsDDGeneratorUtil.getInstance().addNewColumnInDD(aliasName, dataType, fieldLength, tableName);

                        } else if(Level.equals("ObjectLevel")) {
                            alterQuery = new AlterTableQueryImpl(tableName, aliasName, 2);
                            alterQuery.setColumnName(aliasName);
                            alterQuery.setDataType("CHAR");
                            alterQuery.setMaxLength(Integer.parseInt(fieldLength));
                            DataAccess.alterTable(alterQuery);
                            DiscoveryAPI.println(4,"#SM# RegModLis.setRequest() ObjLevel alterQuery :: "+alterQuery);
                            CustomFieldsDDGeneratorUtil.getInstance().updateFieldLengthInDD(aliasName, fieldLength, tableName);
                        }
                    }
            } else if ((dataObject.getNotificationType() == 319) || (dataObject.getNotificationType() == 219)) {

                // Types 319 and 219 under an XML payload import a whole device template, using the
                // user properties as import options.
                DiscoveryAPI.println(4, "#SM# RegModLis.setRequest() DT ADD or Edit :: ");
                Element root = dataObject.getElementData();
                Properties prop = dataObject.getUserProperties();
                DevicePackageHandler.getInstance().importDeviceTemplate(root, prop);
            } else if (dataObject.getNotificationType() == 409) {
                // Notification 409 applies performance-monitor associations from central. With
                // applyToDevices set, it associates monitors with the listed devices and can
                // dissociate one graph from others. Without it, each Graph element is saved as a
                // monitor template together with its thresholds.
                Element root = dataObject.getElementData();
                Properties prop = dataObject.getUserProperties();
                boolean applyToDevices = "true".equalsIgnoreCase(prop.getProperty("applyToDevices"));
                MonitoringLogger.printLog(4, "RegionalModuleListener :: PERFORMANCE_MONITOR_ASSOCIATION : GraphList Element :- "+DevicePackageHandler.getInstance().getDevicePackageContentString(root));
                MonitoringLogger.printLog(4, "RegionalModuleListener :: PERFORMANCE_MONITOR_ASSOCIATION : Monitor Association Properties :- "+prop);
                // Audit entries use the user and client address from the API thread context when
                // either is present; otherwise they record "System" and this host's canonical
                // name. Any exception here is printed, and processing continues with whatever
                // identity was set.
                Properties auditMap = (Properties) APIThreadLocal.get();
                Properties userNameAndClientAddr = new Properties();
                try {
                    if (auditMap != null && (auditMap.containsKey("USERNAME") || auditMap.containsKey("clientAddress"))) {
                        userNameAndClientAddr.setProperty("USERNAME", auditMap.getProperty("USERNAME"));
                        userNameAndClientAddr.setProperty("clientAddress", auditMap.getProperty("clientAddress"));
                    } else {
                        userNameAndClientAddr.setProperty("USERNAME", "System");
                        userNameAndClientAddr.setProperty("clientAddress", InetAddress.getLocalHost().getCanonicalHostName());
                    }
                } catch (Exception rex) {
                    rex.printStackTrace();
                }
                if (applyToDevices) {
                    String deviceNames = prop.getProperty("selectedDevicesInProbe");
                    if (deviceNames != null && !"".equalsIgnoreCase(deviceNames)) {
                        // toReplace is "true" only for that exact string in any case. It is passed
                        // to every device association so that all devices are treated the same
                        // way.
                        boolean toReplace = "true".equalsIgnoreCase(prop.getProperty("toReplace"));
                        String[] devicesList = deviceNames.split(",");
                        for (String device : devicesList) {
                            MonitorHandler.getInstance().associateMonitorsFromCentral(root, device, toReplace, userNameAndClientAddr);
                        }
                    }

                    // Handling Dissociation
                    String devicesToBeDissociated = prop.getProperty("toBeDissociatedDevices");
                    String graphName = prop.getProperty("dissociatedGraphName");
                    // Dissociation needs both a device list and a graph name. Each device loses
                    // that graph and gets its own audit entry against its managed-object ID.
                    if(devicesToBeDissociated != null && !"".equals(devicesToBeDissociated) && graphName != null) {
                        MonitoringLogger.printLog(4, "RegionalModuleListener :: devicesToBeDissociated : "+devicesToBeDissociated+ " | Monitor Association Properties :- "+prop);
                        String[] devices = devicesToBeDissociated.split(",");
                        ApplyDeviceType adt = new ApplyDeviceType();
                        for (String device : devices) {
                            adt.deleteGraphForDevice(device, graphName);
                            AuditUtil.getInstance().doAudit((Long) OpManagerServerUtil.getAllAuditOperations().get("webclient.api.perfmonitors.association.status"),
                                                            NmsUtil.GetString("webclient.api.monitor.association.central") + " - " + NmsUtil.GetString("webclient.monitor.dissociate.success") + " : " + NmsUtil.GetString("webclient.reports.tags.monitorname")
                                                            + " - " + graphName, 1, MODBUtil.getInstance().getMoID(device) + "", null, userNameAndClientAddr);
                        }
                    }
                } else {
                    NodeList graphList = root.getElementsByTagName("Graph");
                    int length = graphList.getLength();
                    MonitoringLogger.printLog(4, "RegionalModuleListener :: graphList length : "+length);
                    for (int i = 0; i < length; i++) {
                        try {
                            Element graphElm = (Element) graphList.item(i);
                            MonitoringLogger.printLog(4, "RegionalModuleListener :: graphElm : "+graphElm);
                            Properties graphProp = MonitorHandler.getInstance().getMonitorPropsFromCentralElement(graphElm);
                            String graphName = graphProp.getProperty("name");
                            MonitoringLogger.printLog(4, "RegionalModuleListener :: PERFORMANCE_MONITOR_ASSOCIATION : Monitor Configuration to be pushed for :- "+graphName+" | Properties :- "+graphProp);
                            // vendorID defaults to -1 when missing, and addSingleGraphInfoTemplate
                            // is called with that value.
                            Long vendorID = Long.parseLong(graphProp.getProperty("vendorID", "-1"));
                            Long graphID = GraphInfoDBUtil.getInstance().addSingleGraphInfoTemplate(graphProp, null, vendorID, Boolean.FALSE);
                            // If graph already exists
                            if (graphID == null) {
                                graphProp.put("isToReplace", Boolean.toString("true".equalsIgnoreCase(prop.getProperty("toReplace"))));
                                graphID = GraphInfoDBUtil.getInstance().editSingleGraphInfo(graphProp);
                            }
                            MonitorHandler.getInstance().saveThresholdFromCentral(graphElm, graphID);
                        }catch (Exception ex) {
                            ex.printStackTrace();
                            return EEFrameworkUtil.sendACKResponse("Graph Data pushed from Central to Probe :: "+ex.getMessage());
                        }
                    }
                }
            } else if (dataObject.getNotificationType() == 323) {
                // Notification 323 adds an event log file or rule unless it already exists. For a
                // rule, the first child's Query attribute is turned into a prepared statement for
                // addRuleInDE.
                Element root = dataObject.getElementData();
                String regionID = root.getAttribute("regionID");
                String attrib = root.getAttribute("Attribute");
                String value = root.getAttribute("Value");
                Element elem = XmlParseUtil.getFirstChild(root);
                String sql = elem.getAttribute("Query");

                if (attrib.equals("File") && EventLogDBUtil.getInstance().isLogFileExists(value)) {
                    //Pre defn file
                } else {
                    if (attrib.equals("Rule") && EventLogDBUtil.getInstance().isEventRulePresent(value)) {
                        //pre defn event id.
                    } else {
                        try {
                            if (attrib.equals("File")) {
                                EventLogDBUtil.getInstance().addLogFileInDE(value);
                            } else if (attrib.equals("Rule")) {
                                PreparedStatement ps = NmsUtil.relapi.getPreparedStatement(sql);
                                EventLogDBUtil.getInstance().addRuleInDE(ps);
                            }
                        } catch (NmsStorageException nmsex) {
                            nmsex.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                            return EEFrameworkUtil.sendACKResponse("362 :: Exception while eventlog addition : "+e.getMessage());
                        }
                    }
                }
            } else if (dataObject.getNotificationType() == 362) {
                // Notification 362 does the same existence checks as 323, but builds a rule from
                // the child element's attributes as Properties. It has no local try, so failures
                // go to the outer catch.
                Element root = dataObject.getElementData();
                String regionID = root.getAttribute("regionID");
                String type = root.getAttribute("OperationType");
                Element elem = XmlParseUtil.getFirstChild(root);
                Properties details = XmlParseUtil.loadAttributes(elem);
                String name = details.getProperty("name");
                if (type.equals("File") && EventLogDBUtil.getInstance().isLogFileExists(name)) {
                    //Pre defn file
                } else {
                    if (type.equals("Rule") && EventLogDBUtil.getInstance().isEventRulePresent(name)) {
                        //pre defn event id.
                    } else {
                        if (type.equals("File")) {
                            EventLogDBUtil.getInstance().addLogFileInDE(name);
                        } else if (type.equals("Rule")) {
                            EventLogDBUtil.getInstance().addRuleInDE(details);
                        }
                    }
                }
            } else if (dataObject.getNotificationType() == 221) {
                Element root = dataObject.getElementData();
                String regionID = root.getAttribute("regionID");
                String attrib = root.getAttribute("Attribute");
                String value = root.getAttribute("Value");
                Element elem = XmlParseUtil.getFirstChild(root);
                Properties eventLogDetails = XmlParseUtil.loadAttributes(elem);
                PreparedStatement ps = null;
                // The eleven placeholders are bound in order from the child's attributes, with ID
                // last for the WHERE clause. A missing numeric attribute raises
                // NumberFormatException and ends in an error acknowledgement starting with "221
                // ::".
                try {
                    String sql = "update EventLogRule set logFileID=?, eventID=?, source=?, category=?, userName=?, message=?, eventType=?, status=?, FAILURETHRESHOLD=?, THRESHOLDINTERVAL=? where ID=?";
                    ps = NmsUtil.relapi.getPreparedStatement(sql);
                    ps.setInt(1,Integer.valueOf(eventLogDetails.getProperty("logFileID")).intValue());
                    ps.setString(2,eventLogDetails.getProperty("eventID"));
                    ps.setString(3,eventLogDetails.getProperty("source"));
                    ps.setString(4,eventLogDetails.getProperty("category"));
                    ps.setString(5,eventLogDetails.getProperty("userName"));
                    ps.setString(6,eventLogDetails.getProperty("message"));
                    ps.setInt(7,(Integer.valueOf(eventLogDetails.getProperty("eventType"))).intValue());
                    ps.setInt(8,(Integer.valueOf(eventLogDetails.getProperty("status"))).intValue());
                    ps.setInt(9,(Integer.valueOf(eventLogDetails.getProperty("FAILURETHRESHOLD"))).intValue());
                    ps.setLong(10,(Long.valueOf(eventLogDetails.getProperty("THRESHOLDINTERVAL"))).longValue());
                    ps.setInt(11,(Integer.valueOf(eventLogDetails.getProperty("ID"))).intValue());
                    ps.executeUpdate();
                    // The rule cache is updated with the rule ID and log file ID only after the
                    // SQL update has run.
                    EventLogDBUtil.getInstance().updateCache((Integer.valueOf(eventLogDetails.getProperty("ID"))).intValue(), (Integer.valueOf(eventLogDetails.getProperty("logFileID"))).intValue());
                } catch (Exception ex) {
                    ex.printStackTrace();
                    return EEFrameworkUtil.sendACKResponse("221 :: Eventlog edit : "+ex.getMessage());
                }finally{
                    // The statement is closed in finally. An exception from close is not caught
                    // locally and reaches the outer catch.
                    if(ps != null){
                        ps.close();
                    }
                }
            } else if (dataObject.getNotificationType() == 324) {
                Element root = dataObject.getElementData();
                String regionID = root.getAttribute("regionID");
                String attrib = root.getAttribute("Attribute");
                String value = root.getAttribute("Value");
                Element elem = XmlParseUtil.getFirstChild(root);
                // The first child's Query attribute is run as an update statement. A failure
                // returns an error acknowledgement whose message starts with "363 ::".
                String sql = elem.getAttribute("Query");
                PreparedStatement ps = null;
                try {
                    ps = NmsUtil.relapi.getPreparedStatement(sql);
                    ps.executeUpdate();
                } catch (Exception ex) {

                    ex.printStackTrace();
                    return EEFrameworkUtil.sendACKResponse("363 :: Eventlog deletion : "+ex.getMessage());
                } finally {
                    if (ps != null) {
                        ps.close();
                    }
                }
            } else if (dataObject.getNotificationType() == 363) {
                int eventLogOperType = -1;
                Element root = dataObject.getElementData();
                String regionID = root.getAttribute("regionID");
                Element elem = XmlParseUtil.getFirstChild(root);
                Properties eventLogDetails = XmlParseUtil.loadAttributes(elem);
                try {
                    // A missing or non-numeric EventLogOperationType ends the request with an
                    // error acknowledgement before anything is deleted.
                    eventLogOperType = Integer.parseInt(root.getAttribute("EventLogOperationType"));

                } catch (Exception ex) {
                    OpManagerLogger.printErr(1, "Exception while getting operation type for EventLog delete notif at Regional ModuleListener", ex);

                    return EEFrameworkUtil.sendACKResponse("363 :: Eventlog deletion : "+ex.getMessage());
                }

                // Operation type 2 deletes rules by ID and 3 deletes device-to-rule mappings by
                // rule ID. Any other value does nothing and is acknowledged normally.
                switch(eventLogOperType){
                    case 2  :
                        EventLogDBUtil.getInstance().deleteFromEventLogRuleUsingID(eventLogDetails);
                        break;
                    case 3 :
                        EventLogDBUtil.getInstance().deleteFromDeviceToEventLogRuleMapUsingRuleID(eventLogDetails);
                        break;
                }

            } else if (dataObject.getNotificationType() == 328) {
                Element root = dataObject.getElementData();
                String probeID = root.getAttribute("probeID");
                String regionID = root.getAttribute("regionID");
                Element elem = XmlParseUtil.getFirstChild(root);
                String serviceName = elem.getAttribute("serviceName");
                // The numeric attributes are parsed with Integer.parseInt, so a missing or bad
                // value throws and ends in an error acknowledgement.
                int port = Integer.parseInt(elem.getAttribute("port"));
                int timeOut = Integer.parseInt(elem.getAttribute("timeOut"));
                int failureThreshold = Integer.parseInt(elem.getAttribute("failureThreshold"));
                boolean autoDisc = Boolean.parseBoolean(elem.getAttribute("autoDisc"));
                int downSeverity = Integer.parseInt(elem.getAttribute("downSeverity"));
                Map services = ServicesUtil.getInstance().getServiceDetails();
                // A service whose name is already known is acknowledged without change.
                if (services.containsKey(serviceName)) {
                    return EEFrameworkUtil.sendACKResponse();
                } else {
                    ServicesUtil.getInstance().addService(serviceName, port, timeOut, failureThreshold, autoDisc, downSeverity);
                    Properties addServProp = new Properties();
                    // The notification list entry maps the service name to name_port, so service
                    // "HTTP" on port 80 is registered as "HTTP_80". The rules are updated after
                    // that.
                    addServProp.setProperty(serviceName, serviceName+"_"+port);
                    NotificationHandler.getInstance().insertServicesList(addServProp);
                    CriteriaUtil.getInstance().updateRules();
                }
            } else if (dataObject.getNotificationType() == 329) {
                Element root = dataObject.getElementData();
                String probeID = root.getAttribute("probeID");
                String regionID = root.getAttribute("regionID");
                String type = root.getAttribute("Operation");
                Element elem = XmlParseUtil.getFirstChild(root);
                String id = elem.getAttribute("ID");
                String name = elem.getAttribute("name");
                String serviceName = elem.getAttribute("serviceName");

                // A Windows service that is already present is acknowledged without change.
                // Otherwise it is added with 0 as the last argument, its ID is registered for
                // notifications, and the rules are updated.
                if (NTServicesDBUtil.getInstance().isServicePresent(name, serviceName)) {
                    return EEFrameworkUtil.sendACKResponse();
                } else {
                    NTServicesDBUtil.getInstance().addService(id, name, serviceName, 0);
                    Vector v = new Vector();
                    v.addElement(id);
                    NotificationHandler.getInstance().insertNTServicesList(v);
                    CriteriaUtil.getInstance().updateRules();
                }
            } else if (dataObject.getNotificationType() == 225) {
                Element root = dataObject.getElementData();
                String operation = root.getAttribute("Operation");
                // "RemoveStandby" deletes the standby central host and port and resets the
                // interval to "120" and retries to "1" in the stored details. The DB copy is
                // blanked, and then the details are reloaded.
                if (operation.equals("RemoveStandby")) { //NO I18N
                    NOCServerCommAPI.getInstance().updateNOCDetails("Details", "StandByNOCServerName", "", "Delete"); //NO I18N
                    NOCServerCommAPI.getInstance().updateNOCDetails("Details", "StandByNOCServerPort", "", "Delete"); //NO I18N
                    NOCServerCommAPI.getInstance().updateNOCDetails("Details", "SwitchOverInterval", "120", "Delete"); //NO I18N
                    NOCServerCommAPI.getInstance().updateNOCDetails("Details", "Retries", "1", "Delete"); //NO I18N
                    NOCServerCommAPI.getInstance().updateNOCDetailsInDB("", "", "0", "0");
                    NOCServerCommAPI.getInstance().update();
                    // The session is looked up by the primary central server's name and port.
                    // Failover is turned off on it, and the standby host is removed from the
                    // whitelist.
                    SPPRegionalSession session = SPPRegionalHandler.getInstance().getSession(NOCServerCommAPI.getInstance().getNOCServerName(), NOCServerCommAPI.getInstance().getNOCServerPort());
                    session.setFailoverFlag(false);
                    EEWhitelistHNVUtil.getInstance().removeStandyHostFromWhitelisting("CENTRAL_SECONDARY");
                } else {
                    String standbyHost = root.getAttribute("StandbyHost");
                    String standbyPort = root.getAttribute("StandbyPort");
                    String hostFromNocFile = NOCServerCommAPI.getInstance().getStandByNOCServerName();
                    // The standby host and port are written to the stored details only when none
                    // is stored yet. The DB copy is always overwritten with the new standby and
                    // the "120" and "1" values.
                    if (hostFromNocFile == null || hostFromNocFile.equals("")) {
                        NOCServerCommAPI.getInstance().updateNOCDetails("Details", "StandByNOCServerName", standbyHost); //NO I18N
                        NOCServerCommAPI.getInstance().updateNOCDetails("Details", "StandByNOCServerPort", standbyPort); //NO I18N
                        NOCServerCommAPI.getInstance().updateNOCDetails("Details", "SwitchOverInterval", "120"); //NO I18N
                        NOCServerCommAPI.getInstance().updateNOCDetails("Details", "Retries", "1"); //NO I18N
                    }
                    NOCServerCommAPI.getInstance().updateNOCDetailsInDB(standbyHost, standbyPort, "120", "1");
                    NOCServerCommAPI.getInstance().update();
                    SPPRegionalSession session = SPPRegionalHandler.getInstance().getSession(NOCServerCommAPI.getInstance().getNOCServerName(), NOCServerCommAPI.getInstance().getNOCServerPort());
                    // After the details are reloaded, failover is turned on for the session with
                    // the primary central server.
                    session.setFailoverFlag(true);
                }

            } else if(dataObject.getNotificationType() == 359){
                Element root = dataObject.getElementData();
                Properties prop = dataObject.getUserProperties();
                // The XML root and user properties go to the interface template handler, which
                // applies the template on this probe.
                IntfTemplatesDBUtil.getInstance().applyInterfaceTemplateToProbe(root,prop);
            }
        } catch (Exception e) {
            // Any exception not handled by a branch is printed and returned as an error
            // acknowledgement with its message. Changes made before the failure stay in place.
            e.printStackTrace();
            return EEFrameworkUtil.sendACKResponse("Exception while processing the request in regionalmodulelistener : " + e.getMessage());
        }
        return EEFrameworkUtil.sendACKResponse();
    }

    public int getModuleID() {
        // Reports module ID 0 for this listener.
        return 0;
    }

    /**
     * The class holds no fields, so there is nothing to release when it shuts down.
     */
    public void shutDown() {
    }

    /**
     * Returns the payload when no graph with its GRAPHDETAILS.GRAPHNAME exists yet, and null when
     * one does. An exception is printed and the payload is returned, so the generic add still goes
     * ahead. The operation argument is not read.
     */
    public static com.adventnet.persistence.DataObject performGraphOperation(String operation, DataObject dataObj) {

        com.adventnet.persistence.DataObject dObj = (com.adventnet.persistence.DataObject) dataObj.getObjectData();
        try {
            Row graphRow = dObj.getRow("GRAPHDETAILS");
            String graphName = (String) graphRow.get("GRAPHNAME");
            boolean flag = GraphInfoDBUtil.getInstance().doesGraphExist(graphName);
            if(!flag){
                return dObj;
            }
            else{
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dObj;
    }

    /**
     * Returns the payload when CheckForRuleNames finds no rule named by SYSLOGRULESLIST.RULENAME,
     * and null when the returned DataObject holds a match. An exception is printed and the payload
     * is returned, so the add still goes ahead.
     */
    public static com.adventnet.persistence.DataObject checkSyslogAvailability(String operation, DataObject dataObj) {

        com.adventnet.persistence.DataObject dObj = (com.adventnet.persistence.DataObject) dataObj.getObjectData();
        try {
            Row syslogRow = dObj.getRow("SYSLOGRULESLIST");
            String syslogRule = (String) syslogRow.get("RULENAME");
            com.adventnet.persistence.DataObject ruledo = SysLogDBUtil.getInstance().CheckForRuleNames(syslogRule);
            if (ruledo.isEmpty()) {
                return dObj;
            } else {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dObj;
    }

    // Re-applies the syslog rule row's values so the row is updated in the data object
    private com.adventnet.persistence.DataObject setSyslogRuleSelection(String operation, DataObject dataObj) {
        com.adventnet.persistence.DataObject dObj = (com.adventnet.persistence.DataObject) dataObj.getObjectData();
        try {
            // The row is taken from the payload itself, so the changes below apply to the
            // DataObject that the generic switch later writes.
            Row syslogRow = dObj.getRow("SYSLOGRULESLIST");
            List values = syslogRow.getValues();
            syslogRow.setAll(values);
            dObj.updateRow(syslogRow);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dObj;
    }

    /**
     * Applies customer details from central, writes the header image as the report logo, and
     * stores the report header as productName in the MSP brand properties. Each step has its own
     * error handling, so one failing step does not stop the later ones.
     */
    private void updateCustomerDetails(Map data) {
        byte[] fileContent = (byte[]) data.get("headerImage");
        String productName = (String) data.get("reportHeader");
        // customerID is unboxed from Long, so a missing value throws NullPointerException. The
        // exception is not caught here and leads to an error acknowledgement in setRequest.
        long customerID = (Long) data.get("customerID");
        Hashtable<String, String> details = (Hashtable<String, String>) data.get("customerDetails");
        try {
            CustomerHandler.getInstance().updateCustomerDetails(customerID, details, false, null, false, null);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // copyFile does nothing when the image bytes are null, so a request without a header image
        // keeps the existing logo file.
        copyFile(fileContent, new File(PureUtils.rootDir + FileConstants.FLUIDICV2_IMG_DIR + "opmanager_logo_report.gif"));

        FileInputStream in = null;
        FileOutputStream out = null;
        Properties props = new Properties();
        try {
            in = new FileInputStream(new File(FileConstants.CONF_DIR + "brandProps_msp.properties"));
            // The existing brand properties are loaded first, so storing them again keeps their
            // other keys. If loading fails, the store below writes only what props holds.
            props.load(in);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        try {
            out = new FileOutputStream(new File(FileConstants.CONF_DIR + "brandProps_msp.properties"));
            // productName is replaced only when the header is non-empty; otherwise the file is
            // rewritten with its loaded values.
            if (productName != null && !productName.equals("")) {
                props.setProperty("productName", productName);
            }
            props.store(out, null);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Writes the whole byte array to dest, replacing any existing file, and returns without
     * writing when either argument is null. Errors are printed and not rethrown, and the stream is
     * closed in finally.
     */
    private static void copyFile(byte arr[], File dest) {
        if (dest == null || arr == null) {
            return;
        }
        BufferedOutputStream bos = null;
        try {
            bos = new BufferedOutputStream(new FileOutputStream(dest));
            bos.write(arr, 0, arr.length);
            bos.flush();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                if (bos != null) {
                    bos.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Deletes ActiveDirectoryInfo rows whose DEFAULTDOMAIN matches the name. Any failure is
     * rethrown unchecked, so setRequest reports it as an error acknowledgement.
     */
    private void deleteDomain(String domainName) {
        try {
            DataAccess.delete(new Criteria(new Column("ActiveDirectoryInfo", "DEFAULTDOMAIN"), domainName, 0, false));
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new RuntimeException(ex);
        }
    }
}
