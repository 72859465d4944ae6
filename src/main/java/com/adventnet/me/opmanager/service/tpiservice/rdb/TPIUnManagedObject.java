/*
 * Syncs selected switches and switch ports into service-desk asset records and returns a map of
 * element IDs to the CI IDs the service desk reports back. SDPOPAssetSyncFlow drives the work, and
 * only for the OPU application. OPUData keeps the switches and ports named in the input sets,
 * SDPOPAssetDataConversion turns each into an SDPAssetRecord, and SDPOPGetAsset looks each record
 * up by name, then updates it if found or adds it if not. SDPOPAdd and SDPOPUpdate call themselves
 * again whenever the handler reports it added missing fields after a matching error. Failures are
 * logged and end as empty records or a partial map, not as thrown exceptions.
 */
package com.adventnet.me.opmanager.service.tpiservice.rdb;

import com.adventnet.me.opmanager.service.tpiservice.constants.RDBConstants;
import com.adventnet.me.opmanager.service.tpiservice.exception.TPIException;
import com.adventnet.me.opmanager.service.tpiservice.handler.SDPTPIHandler;
import com.adventnet.me.opmanager.service.tpiservice.model.TPISettings;
import com.adventnet.me.opmanager.service.tpiservice.model.sdp.xml.SDPAssetRecord;
import com.adventnet.me.opmanager.service.tpiservice.model.sdp.xml.SDPRecordParameter;
import com.adventnet.me.opmanager.service.tpiservice.service.RDBService;
import com.adventnet.netutils.api.ipam.IPAMAPIUtil;
import com.adventnet.netutils.api.spm.spmrdb.SPMRDBDetailUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.logging.Level;

import org.json.JSONArray;
import org.json.JSONObject;

public class TPIUnManagedObject {

    /**
     * Any application other than OPU gets an empty map back. An exception partway through the loop
     * stops it, and the caller gets the pairs gathered before that point.
     */
    public Map<Object, Object> SDPOPAssetSyncFlow(RDBConstants.ITOMApplication application, Map<String, Set<Object>> data, RDBService service, Map<String, Long> rdbApplicationIDUniqueIDvsElementID) {

        Map<Object, Object> elementidvsCIID = new HashMap<>();
        try {
            if (application.equals(RDBConstants.ITOMApplication.OPU)) {
                List<UnManagedObject> OPUData = OPUData(data);
                List<SDPAssetRecord> assetRecords = SDPOPAssetDataConversion(OPUData);
                // The settings are read once, and the same server URL and API key are used for
                // every record.
                TPISettings settings = SDPTPIHandler.getInstance().getService().getTpiSettings();


                for (SDPAssetRecord record : assetRecords) {
                    record.setApplicationID(RDBDataStore.getInstance().getApplicationID(application));
                    // The lookup key is the application ID, an underscore and the record's moID.
                    // For example, application ID 5 and moID "aa:bb" give "5_aa:bb". A key that is
                    // not in the map sets a null element ID.
                    record.setElementid(rdbApplicationIDUniqueIDvsElementID.get(RDBDataStore.getInstance().getApplicationID(application) + "_" + record.getMoID()));
                    SDPAssetRecord asset = SDPOPGetAsset(record, settings.getServerURL(), settings.getApikey());
                    // A pair is kept only when the returned record has both an element ID and a CI
                    // ID.
                    if(asset.getElementid() != null && asset.getCiId() != null) {
                        elementidvsCIID.put(asset.getElementid(), asset.getCiId());
                    }
                }
            }
        } catch (Exception e) {
            if (e.getMessage() != null) {
                RDBHandler.getInstance().getService().getTpilogerr().log(Level.INFO, e.getMessage());
            }
        }
        return elementidvsCIID;
    }

    /**
     * A missing "SPMParent" or "SPMChild" key leaves that set empty, so nothing of that kind
     * matches. If the switch-port details are empty, the result is an empty list.
     */
    public List<UnManagedObject> OPUData (Map<String, Set<Object>> opuData) throws Exception{

        List<UnManagedObject> opuDataList = new ArrayList<>();
        LinkedHashMap<String, Object> switchPortData = new SPMRDBDetailUtil().getSPMSwitchPortDetailsforRDB();

        Set<Object> parentList = new HashSet<>();
        Set<Object> childList = new HashSet<>();

        if (opuData.containsKey("SPMParent")) {
            parentList = opuData.get("SPMParent");
        }

        if (opuData.containsKey("SPMChild")) {
            childList = opuData.get("SPMChild");
        }


        if (!switchPortData.isEmpty()) {

            IPAMAPIUtil ipamUtil = new IPAMAPIUtil();
            JSONObject jsonData = ipamUtil.createJsonObject(switchPortData);


            JSONArray resultArray = jsonData.getJSONArray("results");

            for (Object switchObj : resultArray) {
                JSONObject switchDetail = (JSONObject) switchObj;

                // The switch-id is compared in its string form, so the parent set must hold
                // strings to match.
                if (parentList.contains(switchDetail.get("switch-id").toString())) {
                    // The system-name fills both of the first two constructor arguments. The
                    // category "Switch" later selects the product name and drops the status
                    // parameter.
                    UnManagedObject parent = new UnManagedObject(switchDetail.get("system-name").toString(), switchDetail.get("system-name").toString(), switchDetail.get("mac-address").toString(), switchDetail.get("switch-id").toString(), "Switch");
                    parent.setTableName("SPMParent");

                    if (switchDetail.has("switch-name")) {
                        parent.setDnsName(switchDetail.get("switch-name").toString());
                    }
                    if (switchDetail.has("ip-address")) {
                        parent.setIpAddress(switchDetail.get("ip-address").toString());
                    }
                    opuDataList.add(parent);
                }
                // Ports are scanned for every switch, not only for selected parents, so a port can
                // be included even when its switch is not.
                JSONArray portsArray = switchDetail.getJSONArray("ports");

                for (Object portObj : portsArray) {
                    JSONObject portDetail = (JSONObject) portObj;
                    if (childList.contains(portDetail.get("mac-address").toString())) {
                        // The port's MAC address fills all four identifying fields, including the
                        // unique ID that later becomes the record's moID.
                        UnManagedObject child = new UnManagedObject(portDetail.get("mac-address").toString(), portDetail.get("mac-address").toString(), portDetail.get("mac-address").toString(), portDetail.get("mac-address").toString(), "Unknown");
                        child.setTableName("SPMChild");
                        if (portDetail.has("ip-address")) {
                            child.setIpAddress(portDetail.get("ip-address").toString());
                        }
                        if (portDetail.has("operational-status")) {
                            child.setStatus(portDetail.get("operational-status").toString());
                        }
                        opuDataList.add(child);
                    }
                }
            }
        }
        return opuDataList;
    }

    /**
     * Builds one record per object, in the same order. Every record gets an "IP Address"
     * parameter, even when the IP was never set. Only objects that are not switches also get a
     * "status" parameter.
     */
    public List<SDPAssetRecord> SDPOPAssetDataConversion(List<UnManagedObject> unManagedObjectsData) {

        List<SDPAssetRecord> sdpopData = new ArrayList<>();

        for (UnManagedObject data : unManagedObjectsData) {
            SDPAssetRecord record = new SDPAssetRecord();
            record.setCiName(data.getDisplayName());
            record.setCiType(data.getCategory());
            if (data.getCategory().equals("Switch")) {
                record.setProductName("Switch_Unknown Switch");
            }

            List<SDPRecordParameter> parameterList = new ArrayList<>();
            parameterList.add(new SDPRecordParameter("IP Address", data.getIPAddress()));

            if (!data.getCategory().equals("Switch")) {
                parameterList.add(new SDPRecordParameter("status", data.getStatus()));
            }
            record.setParameters(parameterList);
            record.setdeviceIP(data.getIPAddress());
            record.setTableName(data.getTableName());
            // The unique app ID becomes the moID that SDPOPAssetSyncFlow joins with the
            // application ID to find the element ID.
            record.setMoID(data.getUniqueappId());

            sdpopData.add(record);
        }
        return sdpopData;

    }

    public SDPAssetRecord SDPOPGetAsset(SDPAssetRecord record, String url, String key) {

        SDPAssetRecord recordData = new SDPAssetRecord();
        try {
            // The CI name is passed as both of the first two lookup arguments.
            HashMap assetDetails = SDPTPIHandler.getInstance().getService().getCIDetails(record.getCiName(), record.getCiName(), null, url, key);
            String category = null;
            String name = null;
            // When the lookup returns a type and a name, they overwrite the record's own values
            // before the update.
            if (assetDetails != null && !assetDetails.isEmpty()) {
                if (assetDetails.containsKey("citype")) {
                    category = assetDetails.get("citype").toString();
                    record.setCiType(category);
                }
                if (assetDetails.containsKey("name")) {
                    name = assetDetails.get("name").toString();
                    record.setCiName(name);
                }
            }
            // An update happens only when both the name and the type came back. Any other result,
            // including a null or empty map, leads to an add.
            if (assetDetails != null && Objects.nonNull(name) && Objects.nonNull(category)) {

                SDPTPIHandler.getInstance().getService().getTpilogout().log(Level.INFO, "SDP ASSET : Device already exists. Updating details");
                recordData = SDPOPUpdate(record, url, key);

            } else {
                recordData = SDPOPAdd(record, url, key);

            }


        } catch (TPIException ex) {
            // Error code 3000 from the lookup falls back to adding the asset. Other codes are only
            // logged, and the record returned is a new, empty SDPAssetRecord.
            if (ex.getErrorCode().intValue() == 3000) {
                RDBHandler.getInstance().getService().getTpilogerr().log(Level.INFO, "Exception occurred while getting devicedetails :: ", ex.getErrorCode());
                recordData = SDPOPAdd(record, url, key);
            } else {
                RDBHandler.getInstance().getService().getTpilogerr().log(Level.INFO, "Exception occurred while getting devicedetails :: " + ex.getErrorCode() + " " + ex.getMessage());
            }
        }
        return recordData;
    }

    /**
     * If addCI throws, the result stays a new, empty SDPAssetRecord unless a retry succeeds.
     */
    public SDPAssetRecord SDPOPAdd(SDPAssetRecord record, String url, String key) {
        SDPAssetRecord recordData = new SDPAssetRecord();
        try {
            recordData = SDPTPIHandler.getInstance().getService().addCI(record, url, key);
        } catch (TPIException ex) {
            if (ex.getMessage() != null) {
                RDBHandler.getInstance().getService().getTpilogerr().log(Level.INFO, ex.getMessage());
            }
            // A retry happens only for error code 3016 with that exact message text. It repeats
            // each time addMissingfieldsinthisXML returns true, so the recursion stops only when
            // the add succeeds, fails another way, or the handler returns false.
            if (ex.getErrorCode().intValue() == 3016 && ex.getMessage() != null && ex.getMessage().contains("Invalid column(s) specified")) {
                try {
                    if (SDPTPIHandler.getInstance().addMissingfieldsinthisXML(record)) {
                        recordData = SDPOPAdd(record, url, key);
                    }
                } catch (Exception e) {
                    if (e.getMessage() != null) {
                        RDBHandler.getInstance().getService().getTpilogerr().log(Level.INFO, e.getMessage());
                    }
                }
            }

        } catch (Exception e) {
            if (e.getMessage() != null) {
                RDBHandler.getInstance().getService().getTpilogerr().log(Level.INFO, e.getMessage());
            }
        }
        return recordData;
    }

    public SDPAssetRecord SDPOPUpdate(SDPAssetRecord record, String url, String key) {
        SDPAssetRecord recordData = new SDPAssetRecord();
        String ciType = "";

        try {
            // The type is captured before the update call so that it can be restored on the record
            // before missing fields are added.
            ciType = record.getCiType();
            recordData = SDPTPIHandler.getInstance().getService().updateCI(record, url, key);
        } catch (TPIException ex) {

            if (ex.getMessage() != null) {
                RDBHandler.getInstance().getService().getTpilogerr().log(Level.INFO, ex.getMessage());
            }
            // Error code 3025 triggers the same add-missing-fields-and-retry recursion as in
            // SDPOPAdd. Other codes are only logged.
            if (ex.getErrorCode().intValue() == 3025) {
                try {
                    record.setCiType(ciType);
                    if (SDPTPIHandler.getInstance().addMissingfieldsinthisXML(record)) {
                        recordData = SDPOPUpdate(record, url, key);
                    }
                } catch (Exception e) {
                    if (e.getMessage() != null) {
                        RDBHandler.getInstance().getService().getTpilogerr().log(Level.INFO, e.getMessage());
                    }
                }
            }
        } catch (Exception e) {
            if (e.getMessage() != null) {
                RDBHandler.getInstance().getService().getTpilogerr().log(Level.INFO, e.getMessage());
            }
        }
        return recordData;
    }
}
