/*
 * Reads, saves, enables or disables, and deletes alarm profiles stored in the AlarmProfile table,
 * together with their monitored-object links in AlarmProfileAssociation, and returns the results
 * as maps or Properties for API callers. Each profile is mirrored by a topology ManagedObject
 * named "AlarmProfile_<id>", and the same name keys the AlarmCache entry from which the list views
 * read the profile's current severity. Save, manage and delete write to the database first; on a
 * probe they then forward the change through ITOMEEDataTransfer, notify AlarmProfileHandler and
 * record an audit entry. One shared instance holds the TopoAPI handle used for the topology work.
 */
package com.calvodex.opmanager.fault.alarmprofile;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.me.opmanager.server.api.APIUtil;
import com.adventnet.me.opmanager.server.audit.AuditUtil;
import com.adventnet.me.opmanager.server.report.ReportUtil;
import com.adventnet.me.opmanager.server.util.OpManagerServerUtil;
import com.adventnet.me.opmanager.server.util.OpmanagerLogicalGroupCache;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.nms.severity.SeverityInfo;
import com.adventnet.nms.topodb.ManagedObject;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.opmanager.extranet.remote.communication.fw.DataObjectUtil;
import com.me.opmanager.extranet.remote.communication.fw.ITOMEEDataTransfer;
import com.me.opmanager.extranet.remote.communication.fw.NOCServerCommAPI;
import com.me.opmanager.extranet.utils.server.NmsWrapperUtil;
import com.me.opmanager.itomee.OpmeeHandler;
import com.me.opmanager.server.cache.AlarmCache;
import com.me.opmanager.server.cache.AlarmCacheHandler;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;

import org.json.JSONObject;

/**
 * Lazily created singleton; all callers share one instance and therefore one TopoAPI handle.
 */
public class AlarmProfileAPIHandler {

    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static AlarmProfileAPIHandler instanceObj = null;
    /**
     * Topology handle used to add, check out, update and unlock the profile ManagedObjects; filled
     * by setTopoHandle during construction.
     */
    private TopoAPI topoAPI = null;
    /**
     * Set to true only after the constructor has obtained a non-null TopoAPI handle.
     */
    boolean initialised = false;

    /**
     * Blocks until setTopoHandle returns a TopoAPI, so the first getInstance call can wait if that
     * API is not yet registered.
     */
    private AlarmProfileAPIHandler()  {
        topoAPI = this.setTopoHandle();
        initialised = true;
    }
    
    /**
     * Synchronized so concurrent first calls cannot build two instances, each polling for its own
     * TopoAPI.
     */
    public static synchronized AlarmProfileAPIHandler getInstance(){
        if(instanceObj == null){
            instanceObj = new AlarmProfileAPIHandler();
        }
        return instanceObj;
    }

    /**
     * Builds one summary map per profile, sorted by Name and then Manage. A customerID of -1
     * returns profiles of every customer; otherwise rows are filtered by CustomerId, and also by
     * RegionId when regionID is not -1. Any exception is logged and the rows gathered so far are
     * returned, which is usually an empty list.
     */
    public ArrayList<HashMap<String, Object>> getAlarmProfiles(long customerID, Long regionID) {
        ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
        try {
            SelectQueryImpl sqi = new SelectQueryImpl(new Table("AlarmProfile"));
            sqi.addSelectColumn(new Column("AlarmProfile", "*"));
            List<SortColumn> sortColumns = new ArrayList<>();
            sortColumns.add(new SortColumn("AlarmProfile", "Name", true));
            sortColumns.add(new SortColumn("AlarmProfile", "Manage", true));
            sqi.addSortColumns(sortColumns);
            Criteria criteria = null;
            // regionID is only looked at inside this branch, so a region filter without a customer
            // filter is ignored. A null regionID here fails when it is unboxed for the comparison,
            // and the catch returns an empty list.
            if(customerID != -1) {
                criteria = new Criteria(new Column("AlarmProfile", "CustomerId"), customerID, 0);
                if(regionID != -1) {
                    criteria.and(new Criteria(new Column("AlarmProfile", "RegionId"), regionID, 0));
                }
                sqi.setCriteria(criteria);
            }
            DataObject dObj = DataAccess.get(sqi);
            Iterator aplRows = dObj.getRows("AlarmProfile");
            while (aplRows.hasNext()) {
                Row alarmProfile = (Row) aplRows.next();
                HashMap<String, Object> toRet = new HashMap<String, Object>();
                long profileID = (Long)alarmProfile.get("ProfileId");
                toRet.put("profileID", profileID);
                toRet.put("name", alarmProfile.get("Name"));
                toRet.put("description", alarmProfile.get("Description"));
                toRet.put("manage", alarmProfile.get("Manage"));
                // Adds "intervalText" and "interval" (in seconds); see formatProfileInterval for
                // how TimeInterval and TimeUnit are combined.
                HashMap<String, Object> resMap = formatProfileInterval(alarmProfile.getInt("TimeInterval"), alarmProfile.getString("TimeUnit"));
                toRet.putAll(resMap);
                long triggerTime = alarmProfile.getLong("LastExecutedTime");
                // New profiles are stored with LastExecutedTime -1 by saveAlarmProfile, so a
                // profile that has never triggered shows "-" instead of a formatted time.
                if(triggerTime == -1) {
                    toRet.put("lastTriggerTime", "-");
                } else {
                    toRet.put("lastTriggerTime", ReportUtil.getInstance().formatDefaultTime(triggerTime));
                }
                // On a server that is neither central nor probe, the display-name and
                // customer-name keys carry the raw RegionId and CustomerId values. On central or
                // probe they are resolved to names through OpmeeHandler.
                if(!NmsUtil.isCentral && !NmsUtil.isProbe) {
                    toRet.put("regionID", alarmProfile.get("RegionId"));
                    toRet.put("probeDisplayName", alarmProfile.get("RegionId"));
                    toRet.put("customerID", alarmProfile.get("CustomerId"));
                    toRet.put("customerName", alarmProfile.get("CustomerId"));
                } else {
                    toRet.put("regionID", alarmProfile.get("RegionId"));
                    toRet.put("customerID", alarmProfile.get("CustomerId"));
                    toRet.put("probeDisplayName", OpmeeHandler.getInstance().getProbeDisplayName(((Long)alarmProfile.get("RegionId")).longValue()));
                    toRet.put("customerName", OpmeeHandler.getInstance().getCustomerName(alarmProfile.get("CustomerId").toString()));
                }
                // The cache key is the same "AlarmProfile_<id>" name given to the profile's
                // ManagedObject in addMOForAlarmProfile.
                AlarmCache enCache = AlarmCacheHandler.getInstance().getAlarmCache("AlarmProfile_" + profileID);
                if(enCache != null) {
                    toRet.put("statusNum", enCache.getSeverity());
                    toRet.put("statusStr", NmsUtil.GetString(SeverityInfo.getInstance().getName(enCache.getSeverity())));
                } else {
                    int clearSeverity = SeverityInfo.getInstance().getClear();
                    toRet.put("statusNum", clearSeverity);
                    toRet.put("statusStr", NmsUtil.GetString(SeverityInfo.getInstance().getName(clearSeverity)));
                }
                list.add(toRet);
            }
        } catch (Exception e) {
            OpManagerLogger.ALARMPROFILE_ERR.log(Level.SEVERE, "Error occurred while processing getAlarmProfiles : ", e);
        }
        return list;
    }
    
    /**
     * Builds a localized label and a length in seconds. Only the exact unit "minutes" counts as
     * minutes; any other unit is treated as hours. Example: (1, "minutes") gives "1 " plus the
     * singular minute text and interval 60; (2, "hours") gives "2 " plus the plural hours text and
     * interval 7200. A null unit throws on the equals call.
     */
    private HashMap<String, Object> formatProfileInterval(int timeInterval, String units) {
        HashMap<String, Object> resMap = new HashMap<String, Object>();
        // The singular resource keys apply only when the interval is exactly 1; every other value,
        // 0 included, uses the plural texts.
        if(timeInterval == 1){
           resMap.put("intervalText", timeInterval + " " + (units.equals("minutes") ? NmsUtil.GetString("webclient.discovery.reports.minute") : NmsUtil.GetString("webclient.discovery.reports.hour")));
        }else{
           resMap.put("intervalText", timeInterval + " " + (units.equals("minutes") ? NmsUtil.GetString("webclient.discovery.reports.minutes") : NmsUtil.GetString("webclient.map.filemonitor.fileage.hours")));
        }
        int seconds = units.equals("minutes") ? ( timeInterval * 60 ) : ( timeInterval * 60 * 60 );
        resMap.put("interval", seconds);
        return resMap;
    }
    
    /**
     * Deletes every profile that has an association row for this group MOID. Each deletion goes
     * through deleteAlarmProfile, so each one does its own probe sync, topology removal, handler
     * notification and audit. Errors are logged and not rethrown.
     */
    public void removeAssociatedAlarmProfileForGroup(long groupID) { 
        try {
            SelectQueryImpl sqi = new SelectQueryImpl(new Table("AlarmProfile"));
            sqi.addSelectColumn(new Column("AlarmProfile", "*"));
            sqi.addSelectColumn(new Column("AlarmProfileAssociation", "*"));
            sqi.addJoin(new Join("AlarmProfile", "AlarmProfileAssociation", new String[]{"ProfileId"}, new String[]{"ProfileId"}, 1));
            sqi.setCriteria(new Criteria(new Column("AlarmProfileAssociation", "Moid"), groupID, 0));
            DataObject dObj = DataAccess.get(sqi);
            Iterator aplRows = dObj.getRows("AlarmProfile");
            while (aplRows.hasNext()) {
                Row alarmProfile = (Row) aplRows.next();
                // A failure while deleting one profile is caught inside deleteAlarmProfile, so the
                // loop continues with the remaining profiles.
                deleteAlarmProfile(alarmProfile.getLong("ProfileId"));
            }
        } catch (Exception e) {
            OpManagerLogger.ALARMPROFILE_ERR.log(Level.SEVERE, "Error occurred while removing associated alarmProfile for group - id=" + groupID, e);
        }
    }
    
    /**
     * Uses the same join and MOID filter as removeAssociatedAlarmProfileForGroup but only reads.
     * It returns id, name and cache-derived status for each profile. Database errors reach the
     * caller instead of being logged here.
     */
    public ArrayList<HashMap<String, Object>> getAssociatedAlarmProfileForGroups(long groupID) throws DataAccessException  {
        ArrayList<HashMap<String, Object>> associatedProfiles = new ArrayList<>();
        SelectQueryImpl sqi = new SelectQueryImpl(new Table("AlarmProfile"));
        sqi.addSelectColumn(new Column("AlarmProfile", "*"));
        sqi.addSelectColumn(new Column("AlarmProfileAssociation", "*"));
        sqi.addJoin(new Join("AlarmProfile", "AlarmProfileAssociation", new String[]{"ProfileId"}, new String[]{"ProfileId"}, 1));
        sqi.setCriteria(new Criteria(new Column("AlarmProfileAssociation", "Moid"), groupID, 0));
        DataObject dObj = DataAccess.get(sqi);
        Iterator aplRows = dObj.getRows("AlarmProfile");
        while (aplRows.hasNext()) {
            Row alarmProfile = (Row) aplRows.next();
            HashMap<String, Object> map = new HashMap<>();
            map.put("profileID", alarmProfile.getLong("ProfileId"));
            map.put("name", alarmProfile.get("Name"));
            AlarmCache enCache = AlarmCacheHandler.getInstance().getAlarmCache("AlarmProfile_" + alarmProfile.getLong("ProfileId"));
            if(enCache != null) {
                map.put("statusNum", enCache.getSeverity());
                map.put("statusStr", NmsUtil.GetString(SeverityInfo.getInstance().getName(enCache.getSeverity())));
            } else {
                int clearSeverity = SeverityInfo.getInstance().getClear();
                map.put("statusNum", clearSeverity);
                map.put("statusStr", NmsUtil.GetString(SeverityInfo.getInstance().getName(clearSeverity)));
            }
            // Region and customer ids are included only on a central server.
            if(NmsUtil.isCentral) {
                map.put("regionID", alarmProfile.get("RegionId"));
                map.put("customerID", alarmProfile.get("CustomerId"));
            }
            associatedProfiles.add(map);
        }
        return associatedProfiles;
    }
    
    /**
     * Returns every stored field of one profile, plus its selected objects and its trigger and
     * rearm criteria converted to maps. The map is empty when the id does not exist. If an
     * exception occurs partway, the map keeps the keys already put and the error is logged.
     */
    public HashMap<String, Object> getAlarmProfile(long profileID) {
        HashMap<String, Object> resMap = new HashMap<String, Object>();
        try {
            SelectQueryImpl sqi = new SelectQueryImpl(new Table("AlarmProfile"));
            sqi.addSelectColumn(new Column("AlarmProfile", "*"));
            sqi.addSelectColumn(new Column("AlarmProfileAssociation", "*"));
            sqi.addJoin(new Join("AlarmProfile", "AlarmProfileAssociation", new String[]{"ProfileId"}, new String[]{"ProfileId"}, 1));
            sqi.setCriteria(new Criteria(new Column("AlarmProfile", "ProfileId"), profileID, 0));
            DataObject alarmProfileDObj = DataAccess.get(sqi);
            if(!alarmProfileDObj.isEmpty()) {
                Row alarmProfileRow = alarmProfileDObj.getFirstRow("AlarmProfile");
                // ModuleId decides below how each selected object's "type" label is derived.
                int moduleID = Integer.parseInt(alarmProfileRow.get("ModuleId").toString());
                resMap.put("profileName", alarmProfileRow.get("Name"));
                resMap.put("description", alarmProfileRow.get("Description"));
                resMap.put("manage", alarmProfileRow.get("Manage"));
                resMap.put("moduleType", alarmProfileRow.get("ModuleId"));
                resMap.put("timeInterval", alarmProfileRow.get("TimeInterval"));
                resMap.put("timeUnit", alarmProfileRow.get("TimeUnit"));
                resMap.put("timeWindow", alarmProfileRow.get("TimeWindow"));
                resMap.put("consecutiveTimes", alarmProfileRow.get("ConsecutiveTime"));
                resMap.put("triggerSeverity", alarmProfileRow.get("TriggerSeverity"));
                resMap.put("triggerMessage", alarmProfileRow.get("TriggerMessage"));
                resMap.put("alarmSource", alarmProfileRow.get("AlarmSource"));
                resMap.put("rearmSeverity", alarmProfileRow.get("RearmSeverity"));
                resMap.put("rearmMessage", alarmProfileRow.get("RearmMessage"));
                resMap.put("resetTrigger", alarmProfileRow.get("ResetTrigger"));
                resMap.put("triggerMatchCondition", alarmProfileRow.get("TriggerPattern"));
                resMap.put("rearmMatchCondition", alarmProfileRow.get("RearmPattern"));
                resMap.put("regionID", alarmProfileRow.get("RegionId"));
                resMap.put("customerID", alarmProfileRow.get("CustomerId"));
                resMap.put("triggerWorkflow", alarmProfileRow.get("TriggerWorkflowId"));
                resMap.put("rearmWorkflow", alarmProfileRow.get("RearmWorkflowId"));
                resMap.put("triggerNotification", alarmProfileRow.get("TriggerNotificationID"));
                resMap.put("rearmNotification", alarmProfileRow.get("RearmNotificationID"));
                ArrayList<Long> moids = new ArrayList<Long>();
                // Collects the MOIDs linked to this profile row; these drive the ManagedObject
                // lookup that follows.
                Iterator itr = alarmProfileDObj.getRows("AlarmProfileAssociation", alarmProfileRow);
                while(itr.hasNext()) {
                    Row row = (Row) itr.next();
                    moids.add((Long)row.get("Moid"));
                }
                ArrayList<HashMap<String, Object>> selectedItems = new ArrayList<HashMap<String, Object>>();
                SelectQuery sq = new SelectQueryImpl(new Table("ManagedObject"));
                sq.addSelectColumn(new Column("ManagedObject", "*"));
                sq.setCriteria(new Criteria(new Column("ManagedObject", "MOID"), moids.toArray(), 8));
                DataObject moDO = DataAccess.get(sq);
                Iterator it0 = moDO.getRows("ManagedObject");
                while(it0.hasNext()) {
                    Row moRow = (Row) it0.next();
                    HashMap<String, Object> moMap = new HashMap<String, Object>();
                    moMap.put("moid", moRow.get("MOID"));
                    moMap.put("displayName",moRow.get("DISPLAYNAME"));
                    moMap.put("name", moRow.get("NAME"));
                    // Module 1 labels each object "Interface" when its TYPE is exactly "Interface"
                    // and "Device" otherwise. Module 2 reads the logical-group cache entry for the
                    // MOID and labels it by its groupType property. Other module ids get no "type"
                    // key.
                    if (moduleID == 1) {
                        String type = "Interface".equals((String)moRow.get("TYPE")) ? "Interface" : "Device";
                        moMap.put("type", type);
                    } else if (moduleID == 2) {
                        Properties props = (Properties) OpmanagerLogicalGroupCache.getInstance().getObject((Long)moRow.get("MOID"));
                        String type = props.getProperty("groupType").equals("device") ? "Device Group" : "Interface Group";
                        moMap.put("type", type);
                    }
                    selectedItems.add(moMap);
                }
                // TriggerCriteria and RearmCriteria are stored as JSON text.
                // setSelectedMOIDDetails adds object details to these parsed objects in place
                // before they are converted to plain maps.
                JSONObject triggerJSON = new JSONObject((String)alarmProfileRow.get("TriggerCriteria"));
                this.setSelectedMOIDDetails(triggerJSON);
                JSONObject rearmJSON = new JSONObject((String)alarmProfileRow.get("RearmCriteria"));
                this.setSelectedMOIDDetails(rearmJSON);
                resMap.put("selectedItems", selectedItems);
                resMap.put("triggerCriteria", APIUtil.getInstance().JSONObjectToMap(triggerJSON));
                resMap.put("rearmCriteria", APIUtil.getInstance().JSONObjectToMap(rearmJSON));
            }
        } catch (Exception e) {
            OpManagerLogger.ALARMPROFILE_ERR.log(Level.SEVERE, "Error occurred while fetching alarmProfile details ", e);
        }
        return resMap;
    }
    
    /**
     * Creates or updates one profile from request values and returns Properties with "success" and
     * "profileName". The steps run in a fixed order: the profile row is written, the association
     * rows are written, the topology object is added or renamed, and the handler is notified. The
     * new id is only known after the insert. Every failure is caught, logged and audited as a
     * failed save.
     */
    public Properties saveAlarmProfile(HashMap<String, Object> profileReqMap) {
        String profileName = profileReqMap.get("profileName").toString();
        boolean res = false;
        try {
            Long profileID = -1L;
            // A missing profileID leaves -1, which the existence query is not expected to match,
            // so the request is handled as a new profile. A present profileID must be a numeric
            // String: another type, or non-numeric text, fails here and the save is reported as
            // failed.
            if(profileReqMap.get("profileID") != null) {
                profileID = Long.valueOf(((String) profileReqMap.get("profileID")));
            }
            boolean profileExists = false;
            SelectQuery sq = new SelectQueryImpl(new Table("AlarmProfile"));
            sq.addSelectColumn(new Column("AlarmProfile", "ProfileId"));
            sq.setCriteria(new Criteria(new Column("AlarmProfile", "ProfileId"), profileID, 0));
            DataObject dObj = DataAccess.get(sq);
            if (!dObj.isEmpty()) {
                profileExists = true;
            }
            // An update reuses the fetched row so that updateRow below changes that row in dObj
            // instead of adding a second one.
            Row alarmProfileRow = profileExists ? dObj.getRow("AlarmProfile") : (new Row("AlarmProfile"));
            alarmProfileRow.set("Name", profileName);
            alarmProfileRow.set("Description", profileReqMap.get("description"));
            alarmProfileRow.set("Manage", Boolean.valueOf(profileReqMap.get("manage").toString()));
            alarmProfileRow.set("ModuleId", Integer.valueOf(profileReqMap.get("moduleType").toString()));
            alarmProfileRow.set("TimeInterval", Integer.valueOf(profileReqMap.get("timeInterval").toString()));
            alarmProfileRow.set("TimeUnit", profileReqMap.get("timeUnit"));
            alarmProfileRow.set("TimeWindow", profileReqMap.get("timeWindow"));
            alarmProfileRow.set("ConsecutiveTime", Integer.valueOf(profileReqMap.get("consecutiveTimes").toString()));
            alarmProfileRow.set("TriggerSeverity", Integer.valueOf(profileReqMap.get("triggerSeverity").toString()));
            alarmProfileRow.set("TriggerMessage", profileReqMap.get("triggerMessage"));
            alarmProfileRow.set("AlarmSource", profileReqMap.get("alarmSource"));
            // RearmSeverity is always stored as 5; the request carries no value for it.
            alarmProfileRow.set("RearmSeverity", Integer.valueOf(5));
            alarmProfileRow.set("RearmMessage", profileReqMap.get("rearmMessage"));
            alarmProfileRow.set("ResetTrigger", Boolean.valueOf(profileReqMap.get("resetTrigger").toString()));
            alarmProfileRow.set("TriggerPattern", profileReqMap.get("triggerMatchCondition"));
            alarmProfileRow.set("RearmPattern", profileReqMap.get("rearmMatchCondition"));
            alarmProfileRow.set("TriggerCriteria", profileReqMap.get("triggerCriteria"));
            alarmProfileRow.set("RearmCriteria", profileReqMap.get("rearmCriteria"));
            alarmProfileRow.set("TriggerWorkflowId", Long.valueOf(profileReqMap.get("triggerWorkflow").toString()));
            alarmProfileRow.set("RearmWorkflowId", Long.valueOf(profileReqMap.get("rearmWorkflow").toString()));
            alarmProfileRow.set("TriggerNotificationID", Long.valueOf(profileReqMap.get("triggerNotification").toString()));
            alarmProfileRow.set("RearmNotificationID", Long.valueOf(profileReqMap.get("rearmNotification").toString()));
            // Outside probe mode both RegionId and CustomerId are stored as -1. On a probe they
            // come from the probe's own id and the customer mapped to it.
            long probeID = -1L;
            long customerID = -1L;
            if(NmsUtil.isProbe) {
                probeID = NOCServerCommAPI.getInstance().getProbeID();
                customerID = OpmeeHandler.getInstance().getCustomerIDForProbe(probeID);
            }
            alarmProfileRow.set("RegionId", probeID);
            alarmProfileRow.set("CustomerId", customerID);
            List<Long> selectedMoids = new ArrayList<Long>();
            // The MOIDs are parsed before any database write; the comment above the association
            // loop covers what a bad piece does.
            for (String moid : profileReqMap.get("selectedItems").toString().split(",")) {
                selectedMoids.add(Long.valueOf(moid));
            }
            if (profileExists) {
                dObj.updateRow(alarmProfileRow);
                // The copy is taken after updateRow and before DataAccess.update, and it is the
                // copy that is forwarded to the central side on a probe.
                DataObject cloneDOObj = (DataObject) dObj.clone();
                DataAccess.update(dObj);
                // Existing associations are removed here and rebuilt from selectedMoids below, so
                // the saved set replaces the old one instead of being merged with it.
                DataAccess.delete(new Criteria(new Column("AlarmProfileAssociation", "ProfileId"), profileID, 0));
                if (NmsUtil.isProbe) {
                    com.me.opmanager.extranet.remote.communication.fw.DataObject sendDo = DataObjectUtil.getDataObject(cloneDOObj);
                    sendDo.setOperationType(1);
                    ITOMEEDataTransfer.getInstance().sendData(sendDo, 563, 1); //NOI18N
                }
            } else {
                // Marks a new profile as never triggered; getAlarmProfiles shows this value as
                // "-".
                alarmProfileRow.set("LastExecutedTime", Integer.valueOf(-1));
                DataObject profileDO = DataAccess.constructDataObject();
                profileDO.addRow(alarmProfileRow);
                DataObject addedDO = DataAccess.add(profileDO);
                if (NmsUtil.isProbe) {
                    com.me.opmanager.extranet.remote.communication.fw.DataObject sendDo = DataObjectUtil.getDataObject(profileDO);
                    sendDo.setOperationType(0);
                    ITOMEEDataTransfer.getInstance().sendData(sendDo, 563, 1); //NOI18N
                }
                // The generated id is read from the DataObject returned by the add. The
                // association rows and the topology object below need it.
                profileID = addedDO.getFirstRow("AlarmProfile").getLong("ProfileId");
            }
            DataObject otherDOs = DataAccess.constructDataObject();
            // selectedItems arrives as one comma-separated string of MOIDs, for example "12,15"
            // gives two association rows. Each piece went through Long.valueOf before any write, so
            // an empty string or a non-numeric piece threw there, and the whole save was reported
            // as failed with nothing changed.
            for (Long moid : selectedMoids) {
                Row assocRow = new Row("AlarmProfileAssociation");
                assocRow.set("ProfileId", profileID);
                assocRow.set("Moid", moid);
                otherDOs.addRow(assocRow);
            }
            DataAccess.add(otherDOs);
            String operation = "add"; //NOI18N
            if (profileExists) {
                // An existing profile already has its topology object, so only its display name is
                // changed. A new profile gets a fresh unmanaged object.
                updateMOForAlarmProfile(profileID, profileName);
                operation = "update"; //NOI18N
            } else {
                addMOForAlarmProfile(profileID, profileName);
                operation = "add"; //NOI18N
            }
            // Reloads the profile, with its new associations, and passes it to the handler. The
            // returned profileName is then taken from that reloaded object.
            AlarmProfile alarmProfileObj = getAlarmProfileObject(profileID);
            AlarmProfileHandler.getInstance().notifyUpdate(alarmProfileObj, operation, false);
            profileName = alarmProfileObj.getProfileName();
            res = true;
        } catch (Exception dae) {
            OpManagerLogger.ALARMPROFILE_ERR.log(Level.SEVERE, "Error occurred while saving alarm profile : ", dae);
        }
        // The audit runs whether or not the save succeeded; res decides between the success and
        // failure messages.
        doAlarmAudit("save", profileName, res);
        Properties temp = new Properties();
        temp.setProperty("success", res + "");
        temp.setProperty("profileName", profileName);
        return temp;
    }

    /**
     * Changes only the Manage column of one profile. An unknown id returns "success" false with no
     * profileName and writes no audit entry.
     */
    public Properties manageAlarmProfile(long profileID, boolean manage) {
        AlarmProfile alarmProfile = getAlarmProfileObject(profileID);
        boolean res = false;
        if(alarmProfile == null){
            Properties resProp = new Properties();
            resProp.setProperty("success", res + "");
            return resProp;
        }
        try{
            UpdateQuery updateQry = new UpdateQueryImpl("AlarmProfile");
            updateQry.setUpdateColumn("Manage", manage);
            updateQry.setCriteria(new Criteria(new Column("AlarmProfile", "ProfileId"), profileID, 0));
            DataAccess.update(updateQry);
            // res becomes true as soon as the database update returns. An exception after that
            // point is still logged and audited as a failure, but the method returns success true.
            res = true;
            if (NmsUtil.isProbe) {
                com.me.opmanager.extranet.remote.communication.fw.DataObject sendDo = DataObjectUtil.getDataObject(updateQry);
                sendDo.setOperationType(2);
                ITOMEEDataTransfer.getInstance().sendData(sendDo, 563, 1); //NOI18N
            }
            // The handler receives the profile as it was loaded before the update, together with
            // the new manage flag.
            AlarmProfileHandler.getInstance().notifyUpdate(alarmProfile, "manage", manage); //NOI18N
            doAlarmAudit("manage", alarmProfile.getProfileName(), true);
        }catch(Exception ee){
            OpManagerLogger.ALARMPROFILE_ERR.log(Level.SEVERE, "Error occurred while managing an alarmProfile :: ", ee);
            doAlarmAudit("manage", alarmProfile.getProfileName(), false);
        }
        Properties temp = new Properties();
        temp.setProperty("success", res + "");
        temp.setProperty("profileName", alarmProfile.getProfileName());
        return temp;
    }

    /**
     * Deletes the profile row, removes its topology object, notifies the handler and audits the
     * result. An unknown id returns "success" false with no profileName and no audit entry.
     */
    public Properties deleteAlarmProfile(long profileID) {
        AlarmProfile alarmProfile = getAlarmProfileObject(profileID);
        boolean res = false;
        if(alarmProfile == null){
            Properties resProp = new Properties();
            resProp.setProperty("success", res + "");
            return resProp;
        }
        try{
            Criteria cri = new Criteria(new Column("AlarmProfile", "ProfileId"), profileID, 0);
            // Only the AlarmProfile table is named here, by ProfileId; this method issues no
            // separate delete for AlarmProfileAssociation rows.
            DataAccess.delete("AlarmProfile", cri);
            res = true;
            if (NmsUtil.isProbe) {
                com.me.opmanager.extranet.remote.communication.fw.DataObject sendDo = DataObjectUtil.getDataObject(cri);
                sendDo.setOperationType(4);
                ITOMEEDataTransfer.getInstance().sendData(sendDo, 563, 1); //NOI18N
            }
            // Removes the "AlarmProfile_<id>" object created by addMOForAlarmProfile. This uses
            // the TopoAPI from NmsWrapperUtil, not this instance's field.
            NmsWrapperUtil.getTopoAPI().deleteObjectAndSubElements("AlarmProfile_"+alarmProfile.getProfileID()); //NOI18N
            AlarmProfileHandler.getInstance().notifyUpdate(alarmProfile, "delete", false); //NOI18N
            doAlarmAudit("delete", alarmProfile.getProfileName(), true);
        }catch(Exception ee){
            OpManagerLogger.ALARMPROFILE_ERR.log(Level.SEVERE, "Error occurred while deleting an alarmProfile :: ", ee);
            doAlarmAudit("delete",alarmProfile.getProfileName(), false);
        }
        Properties temp = new Properties();
        temp.setProperty("success", res + "");
        temp.setProperty("profileName", alarmProfile.getProfileName());
        return temp;
    }
    
    /**
     * Loads one profile row with its association rows and builds an AlarmProfile from them through
     * AlarmProfileUtil. Returns null when the id is absent or the load fails, and the save, manage
     * and delete methods rely on that null.
     */
    private AlarmProfile getAlarmProfileObject(long profileID) {
        AlarmProfile alarmProfileObj = null;
        try {
            SelectQueryImpl sqi = new SelectQueryImpl(new Table("AlarmProfile"));
            sqi.addSelectColumn(new Column("AlarmProfile", "*"));
            sqi.addSelectColumn(new Column("AlarmProfileAssociation", "*"));
            sqi.addJoin(new Join("AlarmProfile", "AlarmProfileAssociation", new String[]{"ProfileId"}, new String[]{"ProfileId"}, 1));
            sqi.setCriteria(new Criteria(new Column("AlarmProfile", "ProfileId"), profileID, 0));
            DataObject alarmProfileDObj = DataAccess.get(sqi);
            if(!alarmProfileDObj.isEmpty()) {
                Row alarmProfileRow = alarmProfileDObj.getFirstRow("AlarmProfile");
                Iterator associateItr = alarmProfileDObj.getRows("AlarmProfileAssociation", alarmProfileRow);
                alarmProfileObj = AlarmProfileUtil.getInstance().getAlarmProfileObject(alarmProfileRow, associateItr);
            }
        } catch (Exception e) {
            OpManagerLogger.ALARMPROFILE_ERR.log(Level.SEVERE, "Error occurred while creating an alarmProfile object for execution :: ", e);
        }
        return alarmProfileObj;
    }
    
    /**
     * Adds the topology object that represents a profile. Its name is "AlarmProfile_<id>", the
     * same key the status lookups and deleteAlarmProfile use. Its display name is the profile
     * name, and it is created unmanaged. Errors are logged and not rethrown, so saveAlarmProfile
     * still reports success.
     */
    public void addMOForAlarmProfile(long profileID, String profileName){
        // Fetches the topology handle again if it is missing before the object is added.
        if(topoAPI == null) {
            topoAPI = this.setTopoHandle();
        }
        try{
            ManagedObject mo = new ManagedObject();
            mo.setName("AlarmProfile_"+profileID);
            mo.setDisplayName(profileName);
            mo.setType("AlarmProfile");
            mo.setTester("usertest"); //NOI18N
            mo.setUClass(null);
            mo.setManaged(false);
            topoAPI.addObject(mo);
        }catch(Exception ex){
            OpManagerLogger.ALARMPROFILE_ERR.log(Level.SEVERE, "AlarmProfile#Error occurred while adding Profile into ManagedObject : ", ex);
        }
    }
    
    /**
     * Renames an existing profile's topology object. The object is checked out, its display name
     * is changed and saved, and it is then unlocked in the finally block. Nothing is changed when
     * checkOut returns null.
     */
    public void updateMOForAlarmProfile(long profileID, String profileName){
        ManagedObject mo = null;
        try {
            mo = topoAPI.checkOut("AlarmProfile_"+profileID,5);
            if(mo != null){
                mo.setDisplayName(profileName);
                topoAPI.updateObject(mo, true,false);
            }
        } catch(Exception ex) {
            OpManagerLogger.ALARMPROFILE_ERR.log(Level.SEVERE, "AlarmProfile#Error Occurred while updating ManagedObject : "+ profileName, ex);
        }finally{
            // The unlock runs only for an object that was actually checked out, including when
            // updateObject threw. A failure to unlock is logged separately.
            try {
                if (mo != null) {
                    topoAPI.unlock(mo);
                }
            } catch (Exception ex) {
                OpManagerLogger.ALARMPROFILE_ERR.log(Level.SEVERE, "AlarmProfile#Error Occurred while unlocking ManagedObject : " + profileName, ex);
            }
        }
    }
    
    /**
     * Chooses an audit operation id, a localized message and a level from the action and the
     * outcome. Failures are written at level 1 and successes at the default level 3. An action
     * other than save, manage or delete keeps operationID -1 and a null description.
     */
    private void doAlarmAudit(String action, String profileName, boolean isSuccess) {
        Map auditOperations = OpManagerServerUtil.auditOperations;
        long operationID = -1L;
        String description = null;
        int level = 3;
        if(action.equals("save") && isSuccess) { //NOI18N
            // The operation id is looked up in OpManagerServerUtil.auditOperations by resource key
            // and then unboxed into a long.
            operationID = (Long) auditOperations.get("webclient.alarmprofile.save.success");
            description = MessageFormat.format(NmsUtil.GetString("webclient.alarmprofile.saveprofile.success"), profileName); //NOI18N
        } else if(action.equals("save") ) { //NOI18N
            operationID = (Long) auditOperations.get("webclient.alarmprofile.save.failure");
            description = MessageFormat.format(NmsUtil.GetString("webclient.alarmprofile.saveprofile.failure"), profileName); //NOI18N
            level = 1;
        } else if(action.equals("manage") && isSuccess) { //NOI18N
            operationID = (Long) auditOperations.get("webclient.alarmprofile.manage.success");
            description = MessageFormat.format(NmsUtil.GetString("webclient.alarmprofile.manage.success"), profileName); //NOI18N
        } else if(action.equals("manage") ) { //NOI18N
            operationID = (Long) auditOperations.get("webclient.alarmprofile.manage.failure");
            description = MessageFormat.format(NmsUtil.GetString("webclient.alarmprofile.manage.failure"), profileName); //NOI18N
            level = 1;
        } else if(action.equals("delete") && isSuccess) { //NOI18N
            operationID = (Long) auditOperations.get("webclient.alarmprofile.delete.success");
            description = MessageFormat.format(NmsUtil.GetString("webclient.alarmprofile.delete.success"), profileName); //NOI18N
        } else if(action.equals("delete") ) { //NOI18N
            operationID = (Long) auditOperations.get("webclient.alarmprofile.delete.failure");
            description = MessageFormat.format(NmsUtil.GetString("webclient.alarmprofile.delete.failure"), profileName); //NOI18N
            level = 1;
        }
        AuditUtil.getInstance().doAudit(Long.valueOf(operationID), description, level, null);
    }
    
    /**
     * Stores the current time in milliseconds as LastExecutedTime; getAlarmProfiles later formats
     * this value as the last trigger time. Errors are logged only.
     */
    public void updateLastTriggeredTime(long profileID) {
        try{
            UpdateQuery updateQry = new UpdateQueryImpl("AlarmProfile");
            updateQry.setUpdateColumn("LastExecutedTime", System.currentTimeMillis());
            updateQry.setCriteria(new Criteria(new Column("AlarmProfile", "ProfileId"), profileID, 0));
            DataAccess.update(updateQry);
        }catch(Exception e){
            OpManagerLogger.ALARMPROFILE_ERR.log(Level.SEVERE, "AlarmProfile#Error occurred while updating last triggered time : " + profileID, e);
        }
    }
    
    /**
     * Polls NmsUtil.getAPI("TopoAPI") every 100 ms until it returns a handle. It writes the
     * topoAPI field directly as well as returning the handle, and returns at once when the field
     * is already set.
     */
    private TopoAPI setTopoHandle() {
        while(topoAPI == null){
            topoAPI = (TopoAPI) NmsUtil.getAPI("TopoAPI"); //NOI18N
            try {
                // The sleep also runs after the attempt that succeeds, so every call that has to
                // fetch the handle waits at least 100 ms.
                Thread.sleep(100);
            } catch (Exception e) {
                OpManagerLogger.ALARMPROFILE_ERR.log(Level.SEVERE, "AlarmProfileAPIError : setTopoHandle error ", e);
            }
        }
        return topoAPI;
    }
    
    /**
     * Changes the given criteria JSON in place. Each top-level key must map to a JSON object. For
     * those whose scopeType parses to 1, the comma-separated MOIDs in scopeValue are looked up,
     * and an "Interface" or "Device" entry for each object found is stored under "selectedItems".
     * Example: scopeValue "7,9" leads to a lookup of two MOIDs. Parse or cast errors go to the
     * caller.
     */
    private void setSelectedMOIDDetails(JSONObject triggerJSON) throws Exception {
        if(triggerJSON.isEmpty()) {
            return;
        }
        for(String logicalKey : triggerJSON.keySet()) {
            JSONObject criteriaJSON = (JSONObject) triggerJSON.get(logicalKey);
            if(Integer.parseInt(criteriaJSON.getString("scopeType")) == 1) {
                ArrayList<Long> moids = new ArrayList<Long>();
                for (String moid : criteriaJSON.getString("scopeValue").split(",")) {
                    moids.add(Long.parseLong(moid));
                }
                ArrayList<HashMap<String, Object>> selectedItems = new ArrayList<HashMap<String, Object>>();
                SelectQuery sq = new SelectQueryImpl(new Table("ManagedObject"));
                sq.addSelectColumn(new Column("ManagedObject", "*"));
                sq.setCriteria(new Criteria(new Column("ManagedObject", "MOID"), moids.toArray(), 8));
                DataObject moDO = DataAccess.get(sq);
                Iterator it0 = moDO.getRows("ManagedObject");
                while (it0.hasNext()) {
                    Row moRow = (Row) it0.next();
                    HashMap<String, Object> moMap = new HashMap<String, Object>();
                    moMap.put("moid", moRow.get("MOID"));
                    moMap.put("displayName", moRow.get("DISPLAYNAME"));
                    moMap.put("name", moRow.get("NAME"));
                    // This label ignores the module type, unlike the module-dependent labels built
                    // in getAlarmProfile.
                    String type = "Interface".equals(moRow.get("TYPE")) ? "Interface" : "Device";
                    moMap.put("type", type);
                    selectedItems.add(moMap);
                }
                // Stored back into the same criteria object, so the caller's JSON gains the list
                // when it is later converted to a map.
                criteriaJSON.put("selectedItems", selectedItems);
            }
        }
    }
}
