/*
 * Stores Meraki discovery and polling results in relational tables through DataAccess and reads
 * them back for discovery, polling and credential lookup. Read methods build a Criteria or a
 * SelectQueryImpl join over the Meraki device, controller and network tables and the REST
 * credential tables, then return a DataObject, Properties or a map. Most write methods build a
 * WritableDataObject of new rows, delete the stored rows for the same device, network or poll, and
 * then add the new ones, so each table keeps only the latest snapshot. Local writes go through the
 * helpers at the end of the class; when NmsUtil.getServerRole() returns 2, those helpers also
 * forward the data through ITOMEEDataTransfer, either one call at a time or batched in a
 * Properties object that updateDataToCS sends. Most failures are printed and swallowed, so callers
 * get null, an empty result or no change instead of an exception.
 */
package com.adventnet.me.opmanager.wireless.meraki.discovery;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.me.itom.framework.ITOMSecurityUtil;
import com.adventnet.me.opmanager.server.discovery.DiscoveryUtil;
import com.adventnet.me.opmanager.topodb.OpManagerObject;
import com.adventnet.me.opmanager.utils.OpManagerLogger;
import com.adventnet.me.opmanager.wireless.meraki.jsonbeans.MerakiDevice;
import com.adventnet.me.opmanager.wireless.meraki.jsonbeans.MerakiDeviceClients;
import com.adventnet.me.opmanager.wireless.meraki.jsonbeans.MerakiMRSSID;
import com.adventnet.me.opmanager.wireless.meraki.jsonbeans.MerakiMSPorts;
import com.adventnet.me.opmanager.wireless.meraki.jsonbeans.MerakiNetwork;
import com.adventnet.me.opmanager.wireless.meraki.jsonbeans.MerakiNetworkRogueSSID;
import com.adventnet.me.opmanager.wireless.meraki.jsonbeans.MerakiSecurityMetrics;
import com.adventnet.me.opmanager.wireless.meraki.jsonbeans.MerakiTopologyMapping;
import com.adventnet.me.opmanager.wireless.topoobject.MerakiController;
import com.adventnet.nms.poll.PolledData;
import com.adventnet.nms.topodb.ManagedObject;
import com.adventnet.nms.util.NetWatchUtil;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.calvodex.opmanager.hardwaremonitoring.util.HardwareInformation;
import com.calvodex.opmanager.server.restapi.RESTAPIUtil;
import com.me.opmanager.extranet.remote.communication.fw.ITOMEEDataTransfer;

import java.sql.Connection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;

/**
 * Singleton with no instance state. All data lives in the database, so the one instance only
 * serves as the entry point that getInstance hands out.
 */
public class MerakiDiscoveryDBUtil {

    /**
     * Created lazily on the first getInstance call and shared by every caller after that.
     */
    private static MerakiDiscoveryDBUtil merakiDBUtil = null;

    /**
     * Private, so getInstance is the only way to obtain the object.
     */
    private MerakiDiscoveryDBUtil() {
    }

    /**
     * Synchronized, so two threads that both find the field null cannot each create a separate
     * instance.
     */
    public synchronized static MerakiDiscoveryDBUtil getInstance() {
        if (merakiDBUtil == null) {
            merakiDBUtil = new MerakiDiscoveryDBUtil();
        }
        return merakiDBUtil;
    }

    //Network
    public DataObject getNetworkDO(String controllerMOName) {
        // Returns every network row stored for the controller. An empty DataObject, meaning the
        // controller has no networks, is returned unchanged; null comes back only when DataAccess
        // gives no object or throws DataAccessException.
        DataObject dObj = null;
        try {
            //get the network details of the controller
            dObj = DataAccess.get("MerakiCtrlrNetworkDetails", new Criteria(new Column("MerakiCtrlrNetworkDetails", "CONTROLLERMONAME"), controllerMOName, QueryConstants.EQUAL));
            if (dObj != null) {
                return dObj;
            }
        } catch (DataAccessException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Builds one Properties object per device row whose model starts with MR, MS or CW and that
     * belongs to the controller. Each object holds the five columns read below. When DataAccess
     * throws, the list built so far is returned, which may be empty or partly filled.
     */
    public List<Properties> getMRAndMSDevicesList(String controllerMOName) {
        List<Properties> deviceList = new ArrayList<>();
        try {
            Criteria crit = new Criteria(new Column("MerakiDeviceDetails", "MODEL"), "MR*", QueryConstants.LIKE);
            crit = crit.or(new Criteria(new Column("MerakiDeviceDetails", "MODEL"), "MS*", QueryConstants.LIKE));
            crit = crit.or(new Criteria(new Column("MerakiDeviceDetails", "MODEL"), "CW*", QueryConstants.LIKE));
            // Applied last, so the controller filter covers all three model alternatives: (MR or
            // MS or CW) and controller name.
            crit = crit.and(new Criteria(new Column("MerakiDeviceDetails", "CONTROLLERMONAME"), controllerMOName, QueryConstants.EQUAL));
            DataObject dObj = DataAccess.get("MerakiDeviceDetails", crit);
            if (dObj == null) {
                // Null is returned only when DataAccess gives no object. When no rows match, the
                // method returns an empty list instead.
                return null;
            }
            Iterator<Row> itr = dObj.getRows("MerakiDeviceDetails");
            while (itr.hasNext()) {
                Row row = itr.next();
                Properties returnProps = new Properties();
                // Each of these five columns must hold a non-null String. Properties rejects null
                // values, and only DataAccessException is caught here. getUpdatedDeviceDetails
                // avoids this by going through setIfNotNull.
                returnProps.setProperty("NETWORKID", (String) row.get("NETWORKID"));
                returnProps.setProperty("MODEL", (String) row.get("MODEL"));
                returnProps.setProperty("SERIALNUMBER", (String) row.get("SERIALNUMBER"));
                returnProps.setProperty("DEVICEMONAME", (String) row.get("DEVICEMONAME"));
                returnProps.setProperty("ADVANCEMONITORING", (String) row.get("ADVANCEMONITORING"));
                deviceList.add(returnProps);
            }
        } catch (DataAccessException e) {
            e.printStackTrace();
        }
        return deviceList;
    }

    /**
     * Resolves the controller behind a polled-data agent. For "MerakiNetworksPD", pdAgent is a
     * network MO name and the network details are joined in. For any other pdName, pdAgent is
     * matched against the controller NAME. controllerID is filled whenever a controller row
     * matches; the three network keys are added only when a network row came back with it.
     */
    public Map<String, Object> getAgentPropsForPD(String pdName, String pdAgent) {
        try {
            SelectQueryImpl sq = new SelectQueryImpl(new Table("MerakiControllerDetails"));
            sq.addSelectColumn(new Column("MerakiControllerDetails", "*"));
            if ("MerakiNetworksPD".equals(pdName)) {
                sq.addSelectColumn(new Column("MerakiCtrlrNetworkDetails", "*"));
                // Inner join on controller NAME = CONTROLLERMONAME, so a network whose controller
                // row is missing yields no rows and the method returns null.
                sq.addJoin(new Join("MerakiControllerDetails", "MerakiCtrlrNetworkDetails", new String[]{"NAME"}, new String[]{"CONTROLLERMONAME"}, Join.INNER_JOIN));
                Criteria crit = new Criteria(new Column("MerakiCtrlrNetworkDetails", "NETWORKMONAME"), pdAgent, QueryConstants.EQUAL);
                sq.setCriteria(crit);
            } else {
                Criteria crit = new Criteria(new Column("MerakiControllerDetails", "NAME"), pdAgent, QueryConstants.EQUAL);
                sq.setCriteria(crit);
            }
            DataObject dObj = DataAccess.get(sq);
            if (dObj == null) {
                return null;
            }
            Map<String, Object> returnMap = new HashMap<>();
            // When no row matches, row is null and null is returned.
            Row row = dObj.getRow("MerakiControllerDetails");
            if (row == null) {
                return null;
            }
            returnMap.put("controllerID", (String) row.get("CONTROLLERORGID"));
            // In the non-network branch no network columns are selected, so this row is expected
            // to be null and the map carries only controllerID.
            row = dObj.getRow("MerakiCtrlrNetworkDetails");
            if (row != null) {
                returnMap.put("controllerMOName", (String) row.get("CONTROLLERMONAME"));
                returnMap.put("networkMoName", (String) row.get("NETWORKMONAME"));
                returnMap.put("networkId", (String) row.get("NETWORKID"));
            }
            return returnMap;
        } catch (DataAccessException ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Read-only lookup. Passing a null bean skips the refresh step in getUpdatedDeviceDetails.
     */
    public Properties getDeviceDetails(String deviceMOName, long moid) {
        return getUpdatedDeviceDetails(deviceMOName, moid, null, null);
    }

    /**
     * Finds the device row by MOID, or by deviceMOName when moid is -1; the name is ignored
     * whenever a MOID is given. If merakiDevice is non-null, the row is first refreshed and saved
     * through updateDeviceDetails, so the returned Properties hold the new values. IPADDRESS and
     * DISPLAYNAME are returned under the keys ipAddress and displayName. All other keys keep their
     * column names.
     */
    public Properties getUpdatedDeviceDetails(String deviceMOName, long moid, MerakiDevice merakiDevice, Map<String, String> serialVsIP) {
        try {
            Criteria crit = null;
            if (moid != -1) {
                crit = new Criteria(new Column("MerakiDeviceDetails", "MOID"), moid, QueryConstants.EQUAL);
            } else {
                crit = new Criteria(new Column("MerakiDeviceDetails", "DEVICEMONAME"), deviceMOName, QueryConstants.EQUAL);
            }
            DataObject dObj = DataAccess.get("MerakiDeviceDetails", crit);
            if (dObj == null) {
                return null;
            }
            if (merakiDevice != null) {
                // updateDeviceDetails changes the row inside this same dObj, so the getRow below
                // reads the values just written. If the query matched several rows, only the first
                // is refreshed and returned.
                updateDeviceDetails(dObj, merakiDevice, serialVsIP);
            }

            Row row = dObj.getRow("MerakiDeviceDetails");
            if (row == null) {
                return null;
            }

            Properties returnProps = new Properties();
            // Null columns are left out rather than stored, so a missing key means the column was
            // null. Every non-null value must be a String, because setIfNotNull casts it.
            setIfNotNull(returnProps, "CONTROLLERMONAME", row.get("CONTROLLERMONAME"));
            setIfNotNull(returnProps, "NETWORKMONAME", row.get("NETWORKMONAME"));
            setIfNotNull(returnProps, "NETWORKID", row.get("NETWORKID"));
            setIfNotNull(returnProps, "SERIALNUMBER", row.get("SERIALNUMBER"));
            setIfNotNull(returnProps, "DEVICEMONAME", row.get("DEVICEMONAME"));
            setIfNotNull(returnProps, "MODEL", row.get("MODEL"));
            setIfNotNull(returnProps, "ADVANCEMONITORING", row.get("ADVANCEMONITORING"));
            setIfNotNull(returnProps, "MACADDRESS", row.get("MACADDRESS"));
            setIfNotNull(returnProps, "FIRMWARE", row.get("FIRMWARE"));
            setIfNotNull(returnProps, "ipAddress", row.get("IPADDRESS"));
            setIfNotNull(returnProps, "displayName", row.get("DISPLAYNAME"));

            return returnProps;
        } catch (DataAccessException ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Maps a client to a known MO name. It first looks for a Meraki device with this MAC address
     * and returns its DEVICEMONAME. Failing that, it returns the NAME of the first TopoObject row
     * with this IP address. It gives null when neither matches or a DataAccessException occurs.
     */
    public String getMONameIfExist(String macAddress, String ipAddress) {
        try {
            DataObject dObj = DataAccess.get("MerakiDeviceDetails", new Criteria(new Column("MerakiDeviceDetails", "MACADDRESS"), macAddress, QueryConstants.EQUAL));
            if (dObj == null) {
                return null;
            }
            // getRow returns the first matching row, so if several devices share the MAC address,
            // the first one wins.
            Row row = dObj.getRow("MerakiDeviceDetails");
            if (row != null) {
                return (String) row.get("DEVICEMONAME");
            }

            // Reached only when no Meraki device row has the MAC address, so a Meraki match always
            // takes priority over an IP match.
            DataObject topoObj = DataAccess.get("TopoObject", new Criteria(new Column("TopoObject", "IPADDRESS"), ipAddress, QueryConstants.EQUAL));
            Row topoRow = topoObj.getRow("TopoObject");
            if (topoRow == null) {
                return null;
            }

            return (String) topoRow.get("NAME");

        } catch (DataAccessException ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Reads the stored APIKEY through the controller-to-credential join and decrypts it with the
     * module key for CREDENTIAL_RESTAPIKEYAUTH. If the controller has no mapped key credential,
     * row is null and the exception from row.get is caught, so the method returns null. Any
     * decryption failure also gives null.
     */
    public String getControllerAPIKey(String controllerMOName) {
        try {
            DataObject dObj = getControllerDetailsWithAPIKeyDO(controllerMOName);
            if (dObj == null) {
                return null;
            }
            Row row = dObj.getRow("RESTAPIKEYAUTH");
            String apiKey = (String) row.get("APIKEY");
            // The APIKEY column holds ciphertext. It becomes usable only after decryptWithKey with
            // this module-specific key.
            String key = ITOMSecurityUtil.getInstance().getModuleSpecificEARKey("CREDENTIAL_RESTAPIKEYAUTH");
            apiKey = ITOMSecurityUtil.getInstance().decryptWithKey(key, apiKey);
            return apiKey;

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Joins the controller to RESTAPICREDENTIALMAP on MOID, then to RESTAPIKEYAUTH on
     * CREDENTIALID. All are inner joins, so a controller without a mapped key credential gives an
     * empty result. getControllerAPIKey and getControllerDetailsWithAPIKey both read the key from
     * this query.
     */
    public DataObject getControllerDetailsWithAPIKeyDO(String controllerMOName) {
        try {
            SelectQueryImpl sq = new SelectQueryImpl(new Table("MerakiControllerDetails"));
            sq.addSelectColumn(new Column("RESTAPICREDENTIALMAP", "*"));
            sq.addSelectColumn(new Column("MerakiControllerDetails", "*"));
            sq.addSelectColumn(new Column("RESTAPIKEYAUTH", "*"));
            sq.addJoin(new Join("MerakiControllerDetails", "RESTAPICREDENTIALMAP", new String[]{"MOID"}, new String[]{"MOID"}, Join.INNER_JOIN));
            sq.addJoin(new Join("RESTAPICREDENTIALMAP", "RESTAPIKEYAUTH", new String[]{"CREDENTIALID"}, new String[]{"CREDENTIALID"}, Join.INNER_JOIN));
            Criteria crit = new Criteria(new Column("MerakiControllerDetails", "NAME"), controllerMOName, QueryConstants.EQUAL);
            sq.setCriteria(crit);
            return DataAccess.get(sq);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Unlike getControllerAPIKey, this tolerates a missing credential row: merakiAPIKey is then
     * absent, and the controller keys are still filled if a controller row exists. It returns null
     * only when the query gives no object. On an exception it returns whatever keys were set
     * before the failure.
     */
    public Properties getControllerDetailsWithAPIKey(String controllerMOName) {
        Properties props = new Properties();
        try {
            DataObject dObj = getControllerDetailsWithAPIKeyDO(controllerMOName);
            if (dObj == null) {
                return null;
            }
            Row row = dObj.getRow("RESTAPIKEYAUTH");
            if (row != null) {
                String apiKey = (String) row.get("APIKEY");
                String key = ITOMSecurityUtil.getInstance().getModuleSpecificEARKey("CREDENTIAL_RESTAPIKEYAUTH");
                apiKey = ITOMSecurityUtil.getInstance().decryptWithKey(key, apiKey);
                props.setProperty("merakiAPIKey", apiKey);
            }

            Row ctrlrRow = dObj.getRow("MerakiControllerDetails");
            if (ctrlrRow != null) {
                props.put("controllerID", (String) ctrlrRow.get("CONTROLLERORGID"));
                props.put("controllerMoName", (String) ctrlrRow.get("NAME"));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return props;
    }

    /**
     * Upserts the network row keyed by NETWORKMONAME. An existing row has only NWPRODUCTTYPES
     * refreshed; its name, IDs and controller columns stay as they were first stored. A new row
     * gets all seven columns. Query failures propagate to the caller as DataAccessException, but
     * failures inside the add and update helpers are swallowed there.
     */
    public void addOrUpdateNetworkDetails(OpManagerObject controllerMO, ManagedObject networkMO, MerakiNetwork networkObject) throws DataAccessException {
        String networkTableName = "MerakiCtrlrNetworkDetails";
        SelectQueryImpl sqi = new SelectQueryImpl(new Table(networkTableName));
        sqi.addSelectColumn(new Column(networkTableName, "*"));
        Criteria selCrit = new Criteria(new Column(networkTableName, "NETWORKMONAME"), networkMO.getName(), QueryConstants.EQUAL);
        sqi.setCriteria(selCrit);
        DataObject doj = DataAccess.get(sqi);
        Row dRow = doj.getRow(networkTableName);

        if (dRow != null) {
            dRow.set("NWPRODUCTTYPES", networkObject.getProductTypes());
            doj.updateRow(dRow);
            // updateDataObject writes a clone locally and forwards the original when the server
            // role is 2.
            MerakiDiscoveryDBUtil.getInstance().updateDataObject(doj);

        } else {
            DataObject nwDetailsDO = new WritableDataObject();
            Row row = new Row(networkTableName);
            row.set("NETWORKMONAME", networkMO.getName());
            row.set("NETWORKNAME", networkObject.getNetworkName());
            row.set("NETWORKMOID", networkMO.getMoID());
            row.set("CONTROLLERMONAME", controllerMO.getName());
            row.set("CONTROLLERMOID", controllerMO.getMoID());
            row.set("NETWORKID", networkObject.getNetworkID());
            row.set("NWPRODUCTTYPES", networkObject.getProductTypes());

            nwDetailsDO.addRow(row);
            MerakiDiscoveryDBUtil.getInstance().addDataObject(nwDetailsDO);
        }
    }

    //Meraki Devices
    public void updateDeviceDetails(DataObject doj, MerakiDevice merakiDevice, Map<String, String> serialVsIP) {
        // Refreshes the first MerakiDeviceDetails row in doj from the bean and saves it.
        // DISPLAYNAME is overwritten only when the rediscovery property DISPLAYNAME is "true",
        // compared case-insensitively; a missing property counts as false. If doj has no such row,
        // nothing happens.
        try {
            Row dRow = doj.getRow("MerakiDeviceDetails");
            if (dRow != null) {
                if (Boolean.valueOf(DiscoveryUtil.rediscProps.getProperty("DISPLAYNAME"))) {
                    dRow.set("DISPLAYNAME", merakiDevice.getDisplayName());
                }
                dRow.set("SERIALNUMBER", merakiDevice.getSerialNumber());
                dRow.set("MACADDRESS", merakiDevice.getMacAddress());
                if (serialVsIP != null && serialVsIP.containsKey(merakiDevice.getSerialNumber())) {
                    dRow.set("IPADDRESS", serialVsIP.get(merakiDevice.getSerialNumber()));
                } else {
                    dRow.set("IPADDRESS", merakiDevice.getIpAddress());
                }
                dRow.set("MODEL", merakiDevice.getModel());
                dRow.set("FIRMWARE", merakiDevice.getFirmware());
                doj.updateRow(dRow);
                // Hardware information is gathered only for devices whose ADVANCEMONITORING column
                // reads "true". The column is read as a String here.
                if ("true".equalsIgnoreCase((String) dRow.get("ADVANCEMONITORING"))) {
                    HardwareInformation.populateMerakiHardwareInformantion(dRow);
                }
                // Saved after the hardware step, so the changes from both steps go out in one
                // update.
                MerakiDiscoveryDBUtil.getInstance().updateDataObject(doj);

            }

        } catch (DataAccessException ex) {
            ex.printStackTrace();
        }
    }

    //Check for ADVANCEMONITORING while discovery
    public void addOrUpdateMerakiDeviceDetails(Map<String, Object> networkData, List<MerakiDevice> deviceList, Map<String, String> serialVsIP) {
        // Syncs the discovered devices of one network under a controller. networkData must carry
        // "ctrlrOPMObj", "networkMoName" and "networkId". Each bean is matched to a stored row by
        // its derived MO name. Unknown devices become new rows in addDO, with advance monitoring
        // off; known devices are updated in place in devDO. Both sets are written once at the end.
        // A DataAccessException for one device skips only that device.
        try {
            String merakiDeviceTable = "MerakiDeviceDetails";
            SelectQueryImpl sqi = new SelectQueryImpl(new Table(merakiDeviceTable));
            sqi.addSelectColumn(new Column(merakiDeviceTable, "*"));
            MerakiController ctrlrObj = (MerakiController) networkData.get("ctrlrOPMObj");
            Criteria selCrit = new Criteria(new Column(merakiDeviceTable, "CONTROLLERMONAME"), ctrlrObj.getName(), QueryConstants.EQUAL);
            sqi.setCriteria(selCrit);
            // Loads every stored device of the controller in one query. Devices not in deviceList
            // stay in devDO unchanged.
            DataObject devDO = DataAccess.get(sqi);
            DataObject addDO = new WritableDataObject();
            Properties merakiDeviceProps = null;
            for (MerakiDevice merakiDevice : deviceList) {
                try {
                    // The MO name depends only on the serial number, so the same device maps to
                    // the same row on every rediscovery.
                    String deviceName = getDeviceMOName(merakiDevice.getSerialNumber());
                    // Looked up in the in-memory devDO, so matching costs no extra query per
                    // device.
                    Row row = devDO.getRow(merakiDeviceTable, new Criteria(new Column(merakiDeviceTable, "DEVICEMONAME"), deviceName, QueryConstants.EQUAL));
                    if (row == null) {
                        row = new Row(merakiDeviceTable);
                        row.set("DEVICEMONAME", deviceName);
                        row.set("DISPLAYNAME", merakiDevice.getDisplayName());
                        row.set("CONTROLLERMONAME", ctrlrObj.getName());
                        row.set("NETWORKMONAME", (String) networkData.get("networkMoName"));
                        row.set("NETWORKID", (String) networkData.get("networkId"));
                        String serialNumber = merakiDevice.getSerialNumber();
                        row.set("SERIALNUMBER", serialNumber);
                        row.set("MACADDRESS", merakiDevice.getMacAddress());
                        if (serialVsIP != null && serialVsIP.containsKey(serialNumber)) {
                            row.set("IPADDRESS", serialVsIP.get(serialNumber));
                        } else {
                            row.set("IPADDRESS", merakiDevice.getIpAddress());
                        }
                        row.set("MODEL", merakiDevice.getModel());
                        row.set("FIRMWARE", merakiDevice.getFirmware());
                        // New devices start with advance monitoring off, which also keeps them out
                        // of the hardware and topology refresh in the other branch.
                        row.set("ADVANCEMONITORING", false);
                        addDO.addRow(row);
                    } else {
                        //rediscovery of an existing device
                        merakiDeviceProps = new Properties();
                        // The old IP address and display name are captured before the row is
                        // overwritten, so updateMerakiDevice receives both old and new values.
                        merakiDeviceProps.setProperty("deviceMOName", deviceName);
                        merakiDeviceProps.setProperty("oldIPAddr", (String) row.get("IPADDRESS"));
                        merakiDeviceProps.setProperty("oldDispName", (String) row.get("DISPLAYNAME"));
                        // Same DISPLAYNAME gate as in updateDeviceDetails. CONTROLLERMONAME and
                        // ADVANCEMONITORING are never changed for an existing row.
                        if (Boolean.valueOf(DiscoveryUtil.rediscProps.getProperty("DISPLAYNAME"))) {
                            row.set("DISPLAYNAME", merakiDevice.getDisplayName());
                        }
                        row.set("NETWORKMONAME", (String) networkData.get("networkMoName"));
                        row.set("NETWORKID", (String) networkData.get("networkId"));
                        String serialNumber = merakiDevice.getSerialNumber();
                        row.set("SERIALNUMBER", serialNumber);
                        row.set("MACADDRESS", merakiDevice.getMacAddress());

                        if (serialVsIP != null && serialVsIP.containsKey(serialNumber)) {
                            row.set("IPADDRESS", serialVsIP.get(serialNumber));
                            merakiDeviceProps.setProperty("newIPAddr", serialVsIP.get(serialNumber));
                        } else {
                            row.set("IPADDRESS", merakiDevice.getIpAddress());
                            merakiDeviceProps.setProperty("newIPAddr", merakiDevice.getIpAddress());
                        }
                        row.set("MODEL", merakiDevice.getModel());
                        row.set("FIRMWARE", merakiDevice.getFirmware());

                        // The row came from devDO, so updateRow marks it for the single batch
                        // update written after the loop.
                        devDO.updateRow(row);
                        String advMon = (String) row.get("ADVANCEMONITORING");
                        // Hardware information and the topology object are refreshed only for
                        // advance-monitored devices, using the old and new values gathered above.
                        if ("true".equalsIgnoreCase(advMon)) {
                            HardwareInformation.populateMerakiHardwareInformantion(row);
                            MerakiTopoUtil.getInstance().updateMerakiDevice(merakiDevice, merakiDeviceProps);

                        }

                    }
                } catch (DataAccessException ex) {
                    ex.printStackTrace();
                }
            }
            // New rows are added before the existing ones are updated. devDO is non-empty whenever
            // the controller already had devices, so the update runs even if none of them changed.
            if (!addDO.isEmpty()) {
                MerakiDiscoveryDBUtil.getInstance().addDataObject(addDO);
            }
            if (!devDO.isEmpty()) {
                MerakiDiscoveryDBUtil.getInstance().updateDataObject(devDO);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Builds "meraki-device-" plus the serial, passes it through NetWatchUtil.getRealName with the
     * domain from getDomainName(""), and lowercases the result. Because the result is lowercased,
     * serials that differ only in case map to the same row.
     */
    private String getDeviceMOName(String serialNumber) {
        String deviceMOName = "meraki-device-" + serialNumber;
        String domainName = NetWatchUtil.getDomainName("");
        deviceMOName = NetWatchUtil.getRealName(deviceMOName, domainName);
        deviceMOName = deviceMOName.toLowerCase();
        return deviceMOName;
    }

    /**
     * Replaces the rogue SSID snapshot of one network. A row that fails to build is skipped. The
     * delete matches NETWORKMONAME only, not the controller name.
     */
    public void addRogueSSIDDetails(String controllerMoName, String nwName, List<MerakiNetworkRogueSSID> rougeSSIDList) {
        try {
            String networkRogueSSIDtableName = "MerakiCtrlrNWRogueSSID";
            DataObject rogueDO = new WritableDataObject();
            for (MerakiNetworkRogueSSID rougeSSID : rougeSSIDList) {
                try {
                    Row row = new Row(networkRogueSSIDtableName);
                    row.set("BSSID", rougeSSID.getBssid());
                    row.set("NETWORKMONAME", nwName);
                    row.set("CONTROLLERMONAME", controllerMoName);
                    row.set("SSIDNAME", rougeSSID.getSsidName());
                    row.set("MAXRSSI", rougeSSID.getMaxRSSI());
                    row.set("CHANNELS", rougeSSID.getChannels());
                    row.set("DETECTEDTIME", rougeSSID.getDetectedTime());
                    rogueDO.addRow(row);
                } catch (DataAccessException dae) {
                    dae.printStackTrace();
                }
            }
            // The delete runs only when there is something to add, so an empty list, or one whose
            // rows all failed, keeps the previous rows.
            if (!rogueDO.isEmpty()) {
                MerakiDiscoveryDBUtil.getInstance().deleteBasedOnCriteria(new Criteria(new Column(networkRogueSSIDtableName, "NETWORKMONAME"), nwName, QueryConstants.EQUAL));
                MerakiDiscoveryDBUtil.getInstance().addDataObject(rogueDO);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Replaces the stored wireless clients of one device. Wired clients in the list are ignored.
     */
    public void addMRWirelessClients(String merakiDeviceMOName, List<MerakiDeviceClients> clients) {
        try {
            String wirelessClientsTable = "MerakiWirelessClients";
            DataObject wirelessClientsDO = new WritableDataObject();
            for (MerakiDeviceClients client : clients) {
                if (client.isWirelessDevice()) {
                    Row row = new Row(wirelessClientsTable);
                    row.set("CLIENTID", client.getClientID());
                    row.set("CONNECTEDDEVICEMONAME", merakiDeviceMOName);
                    row.set("CLIENTMACADDRESS", client.getClientMACAddress());
                    // A client without a user name is stored as "Guest".
                    String userName = client.getUserName() == null ? "Guest" : client.getUserName();
                    row.set("USERNAME", userName);
                    row.set("DESCRIPTION", client.getDescription());
                    row.set("IPADDRESS", client.getIpAddress());
                    row.set("VLAN", client.getVlan());
                    row.set("SSID", client.getSsid());
                    row.set("RXKILOBYTES", client.getRxKiloBytes());
                    row.set("TXKILOBYTES", client.getTxKiloBytes());
                    row.set("CONNECTEDTIME", client.getConnectedTime());
                    // SNR and AVGRSSI are set only when the client reports them; otherwise the
                    // columns are left unset in the new row.
                    if (client.getSNR() != null) {
                        row.set("SNR", client.getSNR());
                    }
                    if (client.getRSSI() != null) {
                        row.set("AVGRSSI", client.getRSSI());
                    }
                    wirelessClientsDO.addRow(row);
                }
            }
            // If the list holds no wireless client, nothing is deleted and the earlier rows stay.
            if (!wirelessClientsDO.isEmpty()) {
                MerakiDiscoveryDBUtil.getInstance().deleteBasedOnCriteria(new Criteria(new Column(wirelessClientsTable, "CONNECTEDDEVICEMONAME"), merakiDeviceMOName, QueryConstants.EQUAL));
                MerakiDiscoveryDBUtil.getInstance().addDataObject(wirelessClientsDO);
            }
        } catch (DataAccessException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Single-client variant. It deletes nothing, so each call adds to the rows already stored for
     * the device.
     */
    public void addMRWirelessClients(String merakiDeviceMOName, MerakiDeviceClients client) {
        try {
            String wirelessClientsTable = "MerakiWirelessClients";
            DataObject wirelessClientsDO = new WritableDataObject();
            if (client.isWirelessDevice()) {
                Row row = new Row(wirelessClientsTable);
                row.set("CLIENTID", client.getClientID());
                row.set("CONNECTEDDEVICEMONAME", merakiDeviceMOName);
                row.set("CLIENTMACADDRESS", client.getClientMACAddress());
                String userName = client.getUserName() == null ? "Guest" : client.getUserName();
                row.set("USERNAME", userName);
                row.set("DESCRIPTION", client.getDescription());
                row.set("IPADDRESS", client.getIpAddress());
                row.set("VLAN", client.getVlan());
                row.set("SSID", client.getSsid());
                row.set("RXKILOBYTES", client.getRxKiloBytes());
                row.set("TXKILOBYTES", client.getTxKiloBytes());
                row.set("CONNECTEDTIME", client.getConnectedTime());
                if (client.getSNR() != null) {
                    row.set("SNR", client.getSNR());
                }
                if (client.getRSSI() != null) {
                    row.set("AVGRSSI", client.getRSSI());
                }
                wirelessClientsDO.addRow(row);

            }
            if (!wirelessClientsDO.isEmpty()) {
                MerakiDiscoveryDBUtil.getInstance().addDataObject(wirelessClientsDO);
            }
        } catch (DataAccessException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Stores one page of clients. dataMap maps a device serial to its client list, and
     * additionalData must carry "networkMoName" and "networkId". On the first page, the devices
     * are found by network, and all of their stored wireless and wired client rows are deleted
     * before inserting. On a next page, the devices are found by the serials in this page and
     * nothing is deleted, so rows from earlier pages are kept.
     */
    public void addMerakiClients(Map dataMap, boolean isNextPageRequest, Map<String, Object> additionalData) {
        try {
            Criteria crit = null;
            String networkMOName = (String) additionalData.get("networkMoName");

            if (isNextPageRequest) {
                // The raw map's keys are taken as the serial numbers of the devices on this page.
                crit = new Criteria(new Column("MerakiDeviceDetails", "SERIALNUMBER"), dataMap.keySet().toArray(), QueryConstants.IN);
            } else {
                crit = new Criteria(new Column("MerakiDeviceDetails", "NETWORKMONAME"), networkMOName, QueryConstants.EQUAL);
            }

            // This one map decides which rows the first page clears and also turns each client's
            // connected-device serial into a device MO name.
            Map<String, String> devSerialVsMoName = getSerialNumberVsMoName(null, crit);
            if (!isNextPageRequest) {
                MerakiDiscoveryDBUtil.getInstance().deleteBasedOnCriteria(new Criteria(new Column("MerakiWirelessClients", "CONNECTEDDEVICEMONAME"), devSerialVsMoName.values().toArray(), QueryConstants.IN));
                MerakiDiscoveryDBUtil.getInstance().deleteBasedOnCriteria(new Criteria(new Column("MerakiWiredTopoDetails", "CONNECTEDDEVICEMONAME"), devSerialVsMoName.values().toArray(), QueryConstants.IN));
            }

            DataObject clientDO = new WritableDataObject();
            // Wireless and wired rows from every device on the page go into one DataObject and are
            // written with a single add.
            for (Object serialNumber : dataMap.keySet()) {
                List<MerakiDeviceClients> clients = (List) dataMap.get(serialNumber);
                clients.stream().forEach((client) -> {
                    addMRWirelessClientInDO(client, devSerialVsMoName, clientDO, additionalData);
                });
            }
            if (!clientDO.isEmpty()) {
                MerakiDiscoveryDBUtil.getInstance().addDataObject(clientDO);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Routes one client. A wireless client goes to MerakiWirelessClients; a wired client with a
     * switch port goes to MerakiWiredTopoDetails; any other client is skipped. If the connected
     * serial is not in the map, CONNECTEDDEVICEMONAME is null. An exception for one client is
     * printed, and that client is left out.
     */
    private void addMRWirelessClientInDO(MerakiDeviceClients client, Map<String, String> devSerialVsMoName, DataObject clientDO, Map<String, Object> additionalData) {
        try {

            if (client.isWirelessDevice()) {
                Row row = new Row("MerakiWirelessClients");
                row.set("CLIENTID", client.getClientID());
                row.set("CONNECTEDDEVICEMONAME", devSerialVsMoName.get(client.getConnectedDeviceSerial()));
                row.set("CLIENTMACADDRESS", client.getClientMACAddress());
                String userName = client.getUserName() == null ? "Guest" : client.getUserName();
                row.set("USERNAME", userName);
                row.set("DESCRIPTION", client.getDescription());
                row.set("IPADDRESS", client.getIpAddress());
                row.set("VLAN", client.getVlan());
                row.set("SSID", client.getSsid());
                row.set("RXKILOBYTES", client.getRxKiloBytes());
                row.set("TXKILOBYTES", client.getTxKiloBytes());
                // When the numeric connected time is missing, it is derived from the text form
                // below; if both are missing, null is stored.
                Long connectedTime = client.getConnectedTime();
                if (connectedTime == null) {
                    String connectedTimeString = client.getConnectedTimeString();
                    if (connectedTimeString != null) {
                        // Drops the last character of the text and turns the T separator into a
                        // space, so that the pattern below can parse it.
                        connectedTimeString = connectedTimeString.substring(0, connectedTimeString.length() - 1).replace("T", " ");
                        SimpleDateFormat dateformatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        // The text is read as UTC. Formatting and reparsing it in the default zone
                        // keeps the same instant.
                        dateformatter.setTimeZone(TimeZone.getTimeZone("UTC"));
                        Date date = dateformatter.parse(connectedTimeString);
                        dateformatter.setTimeZone(TimeZone.getDefault());
                        String formatedDate = dateformatter.format(date);
                        // Milliseconds are divided by 1000, so CONNECTEDTIME holds whole seconds
                        // since the epoch.
                        connectedTime = dateformatter.parse(formatedDate).getTime() / 1000;
                    }
                }
                row.set("CONNECTEDTIME", connectedTime);
                clientDO.addRow(row);
            } else if (!client.isWirelessDevice() && client.getSwitchPort() != null) {
                Row row = new Row("MerakiWiredTopoDetails");

                row.set("CLIENTID", client.getClientID());
                row.set("CONNECTEDDEVICEMONAME", devSerialVsMoName.get(client.getConnectedDeviceSerial()));
                // Queries once per wired client to link it to a known MO by MAC address, then by
                // IP address. The column is null when neither is known.
                row.set("CLIENTDEVICEMONAME", MerakiDiscoveryDBUtil.getInstance().getMONameIfExist(client.getClientMACAddress(), client.getIpAddress()));
                row.set("CLIENTMACADDRESS", client.getClientMACAddress());
                row.set("DESCRIPTION", client.getDescription());
                row.set("IPADDRESS", client.getIpAddress());
                row.set("VLAN", client.getVlan());
                row.set("SWITCHPORT", client.getSwitchPort());
                row.set("NETWORKID", (String) additionalData.get("networkId"));
                clientDO.addRow(row);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Maps SERIALNUMBER to DEVICEMONAME for the given rows, or for the rows loaded with crit when
     * dObj is null. If a serial appears twice, the later row wins. The method never returns null;
     * on failure it returns whatever was collected so far.
     */
    public Map<String, String> getSerialNumberVsMoName(DataObject dObj, Criteria crit) {
        Map<String, String> serialVsMoName = new HashMap();
        try {
            if (dObj == null) {
                dObj = getMerakiDeviceDO(crit);
            }

            if (dObj != null) {
                Iterator<Row> itr = dObj.getRows("MerakiDeviceDetails");
                while (itr.hasNext()) {
                    Row row = itr.next();
                    serialVsMoName.put((String) row.get("SERIALNUMBER"), (String) row.get("DEVICEMONAME"));
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return serialVsMoName;

    }

    /**
     * Returns the device rows that match crit, or null when DataAccess gives no object or throws.
     */
    public DataObject getMerakiDeviceDO(Criteria crit) {
        try {
            DataObject dObj = DataAccess.get("MerakiDeviceDetails", crit);
            if (dObj == null) {
                return null;
            }
            return dObj;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Replaces the wired-client rows of one device. Only non-wireless clients with a switch port
     * are kept; each one is linked through getMONameIfExist. The old rows are deleted only when at
     * least one row was built.
     */
    public void addWiredTopoDetails(String merakiDeviceMOName, String networkID, List<MerakiDeviceClients> clients) {
        try {
            String wiredClientsTable = "MerakiWiredTopoDetails";
            DataObject wiredClientsDO = new WritableDataObject();
            for (MerakiDeviceClients client : clients) {
                if (!client.isWirelessDevice() && client.getSwitchPort() != null) {
                    Row row = new Row(wiredClientsTable);

                    row.set("CLIENTID", client.getClientID());
                    row.set("CONNECTEDDEVICEMONAME", merakiDeviceMOName);
                    row.set("CLIENTDEVICEMONAME", MerakiDiscoveryDBUtil.getInstance().getMONameIfExist(client.getClientMACAddress(), client.getIpAddress()));
                    row.set("CLIENTMACADDRESS", client.getClientMACAddress());
                    row.set("DESCRIPTION", client.getDescription());
                    row.set("IPADDRESS", client.getIpAddress());
                    row.set("VLAN", client.getVlan());
                    row.set("SWITCHPORT", client.getSwitchPort());
                    row.set("NETWORKID", networkID);
                    wiredClientsDO.addRow(row);
                }
            }
            if (!wiredClientsDO.isEmpty()) {
                MerakiDiscoveryDBUtil.getInstance().deleteBasedOnCriteria(new Criteria(new Column(wiredClientsTable, "CONNECTEDDEVICEMONAME"), merakiDeviceMOName, QueryConstants.EQUAL));
                MerakiDiscoveryDBUtil.getInstance().addDataObject(wiredClientsDO);
            }

        } catch (DataAccessException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Replaces the SSID rows of one device. A row that fails to build is skipped. The delete and
     * add helpers catch their own errors, so this method needs no outer handler.
     */
    public void addSSIDDetails(String merakiDeviceMOName, List<MerakiMRSSID> ssidList) {
        String ssidcDetailsTableName = "MerakiMRSSIDDetails";
        DataObject ssidDO = new WritableDataObject();
        for (MerakiMRSSID ssidDetails : ssidList) {
            try {
                Row row = new Row(ssidcDetailsTableName);
                row.set("SSIDNUMBER", ssidDetails.getSsidNumber());
                row.set("DEVICEMONAME", merakiDeviceMOName);
                row.set("SSIDNAME", ssidDetails.getSsidName());
                row.set("ENABLED", ssidDetails.isEnabled());
                row.set("BSSID", ssidDetails.getBssid());
                row.set("BAND", ssidDetails.getBand());
                row.set("CHANNEL", ssidDetails.getChannel());
                ssidDO.addRow(row);
            } catch (DataAccessException ex) {
                ex.printStackTrace();
            }
        }
        if (!ssidDO.isEmpty()) {
            MerakiDiscoveryDBUtil.getInstance().deleteBasedOnCriteria(new Criteria(new Column(ssidcDetailsTableName, "DEVICEMONAME"), merakiDeviceMOName, QueryConstants.EQUAL));
            MerakiDiscoveryDBUtil.getInstance().addDataObject(ssidDO);
        }
    }

    /**
     * Batched form. ssidMap maps a serial to its SSIDs, and additionalData must carry
     * "devSerialVsMoName". Every device in ssidMap is cleared by a single IN delete once any row
     * exists. This includes a device whose own list is empty, which therefore loses its old rows.
     * A serial that is not in the map gives a null device name.
     */
    public void addSSIDDetails(Map<String, List<MerakiMRSSID>> ssidMap, Map<String, Object> additionalData) {
        DataObject ssidDO = new WritableDataObject();
        try {
            Map<String, String> devSerialVsMoName = (Map) additionalData.get("devSerialVsMoName");
            List<String> toDelete = new ArrayList();
            for (String serialNumber : ssidMap.keySet()) {
                List<MerakiMRSSID> ssidList = ssidMap.get(serialNumber);
                String deviceMOName = devSerialVsMoName.get(serialNumber);
                toDelete.add(deviceMOName);
                for (MerakiMRSSID ssid : ssidList) {
                    try {
                        Row row = new Row("MerakiMRSSIDDetails");
                        row.set("SSIDNUMBER", ssid.getSsidNumber());
                        row.set("DEVICEMONAME", deviceMOName);
                        row.set("SSIDNAME", ssid.getSsidName());
                        row.set("ENABLED", ssid.isEnabled());
                        row.set("BSSID", ssid.getBssid());
                        row.set("BAND", ssid.getBand());
                        row.set("CHANNEL", ssid.getChannel());
                        ssidDO.addRow(row);
                    } catch (DataAccessException ex) {
                        ex.printStackTrace();
                    }
                }
            }
            if (!ssidDO.isEmpty()) {
                MerakiDiscoveryDBUtil.getInstance().deleteBasedOnCriteria(new Criteria(new Column("MerakiMRSSIDDetails", "DEVICEMONAME"), toDelete.toArray(), QueryConstants.IN));
                MerakiDiscoveryDBUtil.getInstance().addDataObject(ssidDO);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Replaces the port rows of one device. A port row that fails to build is skipped. Old rows
     * are deleted only when at least one new row exists.
     */
    public void addPortDetails(String merakiDeviceMOName, List<MerakiMSPorts> portsList) {
        String portDetailsTableName = "MerakiDevicePortDetails";
        DataObject portsDO = new WritableDataObject();
        for (MerakiMSPorts msPortDetails : portsList) {
            try {
                Row row = new Row(portDetailsTableName);
                row.set("PORTID", msPortDetails.getPortID());
                row.set("DEVICEMONAME", merakiDeviceMOName);
                row.set("DISPLAYNAME", msPortDetails.getDisplayName());
                row.set("TYPE", msPortDetails.getType());
                row.set("VLAN", msPortDetails.getVlan());
                row.set("ENABLED", msPortDetails.isEnabled());
                row.set("POEENABLED", msPortDetails.isPoeEnabled());
                row.set("RSTPENABLED", msPortDetails.isRstpEnabled());
                row.set("LINK", msPortDetails.getLink());
                portsDO.addRow(row);
            } catch (DataAccessException ex) {
                ex.printStackTrace();
            }
        }
        if (!portsDO.isEmpty()) {
            MerakiDiscoveryDBUtil.getInstance().deleteBasedOnCriteria(new Criteria(new Column(portDetailsTableName, "DEVICEMONAME"), merakiDeviceMOName, QueryConstants.EQUAL));
            MerakiDiscoveryDBUtil.getInstance().addDataObject(portsDO);
        }
    }

    /**
     * Saves a REST API key credential named "MerakiAPI-" plus the organisation name, using fixed
     * https, port 443, a 30 timeout and key authentication, then maps it to the given MOID. The
     * mapping finds the credential by that name, so the name ties the two steps together.
     * Exceptions from either step reach the caller.
     */
    public void addMerakiRESTAPICredential(long moid, String orgName, String merakiAPIKey) throws Exception {
        Map<String, String> credProps = new HashMap();
        String credName = "MerakiAPI-" + orgName;
        credProps.put("credentialName", credName);
        credProps.put("desc", "");
        credProps.put("protocol", "https");
        credProps.put("port", "443");
        credProps.put("type", "RESTAPI");
        credProps.put("authType", "RESTAPIKeyAuth");
        credProps.put("timeout", "30");
        credProps.put("model", "MERAKI");
        credProps.put("apiKey", merakiAPIKey);
        RESTAPIUtil.getInstance().updateRESTAPICredential(credProps, false);
        // Runs after the credential is saved, so the lookup by credName in
        // addRestAPICredentialMapping can find it.
        addRestAPICredentialMapping(moid, credName);
    }

    /**
     * Looks up CREDENTIALID by credential name and stores a RESTAPICREDENTIALMAP row linking it to
     * the MOID. It writes through DataAccess.update directly rather than the helpers, so nothing
     * is forwarded. If no credential has that name, it does nothing.
     */
    public void addRestAPICredentialMapping(long moid, String credentialName) throws DataAccessException {
        DataObject dObj = new WritableDataObject();
        Row credRow = DataAccess.get("CredentialManager", new Criteria(new Column("CredentialManager", "CREDENTIALNAME"), credentialName, QueryConstants.EQUAL)).getRow("CredentialManager");
        if (credRow != null) {
            long credID = (long) credRow.get("CREDENTIALID");
            Row credMap = new Row("RESTAPICREDENTIALMAP");
            credMap.set("CREDENTIALID", credID);
            credMap.set("MOID", moid);
            dObj.addRow(credMap);
            DataAccess.update(dObj);
        }
    }

    /**
     * Rows are keyed by the poll ID; the previous rows for this poll are deleted, then the new
     * ones are added. If a device serial is unknown, that entry is skipped.
     */
    public void addMerakiAPLastPolledData(PolledData pd, Map<String, Properties> dataMap) {
        // Each instance's Properties must carry "deviceSerial", "ssid", "clientCount",
        // "downloadKbps" and "uploadKbps". The controller, network and device names are copied
        // from the device row, which costs one query per instance.
        DataObject pdDO = new WritableDataObject();
        long pollID = pd.getId();
        for (String instance : dataMap.keySet()) {
            try {
                Properties collectedData = dataMap.get(instance);
                String devSerialNum = collectedData.getProperty("deviceSerial");
                Row devRow = getDevDetailsForNetwork(devSerialNum);
                if (devRow == null) {
                    continue;
                }
                Row row = new Row("MerakiAPLastPolledData");
                row.set("POLLID", pd.getId());
                row.set("CONTROLLERMONAME", (String) devRow.get("CONTROLLERMONAME"));
                row.set("NETWORKMONAME", (String) devRow.get("NETWORKMONAME"));
                row.set("DEVICEMONAME", (String) devRow.get("DEVICEMONAME"));
                row.set("SSIDNUMBER", collectedData.getProperty("ssid"));
                // getLongValue needs a Long or null here; null and negative counts become 0.
                row.set("CLIENTCOUNT", getLongValue(collectedData.get("clientCount")));
                long rx = getLongValue(collectedData.get("downloadKbps"));
                long tx = getLongValue(collectedData.get("uploadKbps"));
                row.set("RXKILOBYTES", rx);
                row.set("TXKILOBYTES", tx);
                // TOTALUSAGE is the sum of both directions. For example, downloadKbps 120 and
                // uploadKbps 30 give RX 120, TX 30 and a total of 150; a missing or negative rate
                // counts as 0.
                row.set("TOTALUSAGE", tx + rx);
                row.set("LASTPOLLEDTIME", pd.getLastTimeValue());
                pdDO.addRow(row);
            } catch (DataAccessException ex) {
                ex.printStackTrace();
            }
        }
        if (!pdDO.isEmpty()) {
            Properties dataToSendCS = new Properties();
            // The delete, the add and the send share one Properties object, so the delete criteria
            // and the new rows are forwarded together in one batch.
            deleteMerakiBasedOnCriteria(new Criteria(new Column("MerakiAPLastPolledData", "POLLID"), pollID, QueryConstants.EQUAL), dataToSendCS);
            addMerakiDataObject(pdDO, dataToSendCS);
            updateDataToCS(dataToSendCS);
        }
    }

    /**
     * Counts the advance-monitored MX devices in the network through a raw RelationalAPI
     * connection. It returns true only when the count is above 0; no rows, a count of 0, or any
     * exception all give false.
     */
    public boolean isMXDevicePresentInNetwork(String networkMOName) {
        Connection conn = null;
        DataSet ds = null;
        try {
            RelationalAPI relAPI = RelationalAPI.getInstance();
            SelectQuery sq = new SelectQueryImpl(new Table("MerakiDeviceDetails"));
            Column mxDeviceCount = new Column("MerakiDeviceDetails", "SERIALNUMBER").count();
            mxDeviceCount.setColumnAlias("MXDeviceCount");
            sq.addSelectColumn(mxDeviceCount);
            sq.setCriteria(new Criteria(new Column("MerakiDeviceDetails", "NETWORKMONAME"), networkMOName, QueryConstants.EQUAL)
                    .and(new Criteria(new Column("MerakiDeviceDetails", "MODEL"), "MX*", QueryConstants.LIKE))
                    .and(new Criteria(new Column("MerakiDeviceDetails", "ADVANCEMONITORING"), "true", QueryConstants.EQUAL))
            );
            conn = relAPI.getConnection();
            ds = relAPI.executeQuery(sq, conn);
            int mxCount = 0;
            if (ds.next()) {
                // The count value is cast to int, so the column is read as an Integer.
                mxCount = (int) ds.getValue("MXDeviceCount");
                if (mxCount > 0) {
                    return true;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // The finally block also runs after the early return true, so the data set and
            // connection are closed on every path.
            try {
                if (ds != null) {
                    ds.close();
                }
                if (conn != null) {
                    conn.close();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }
        return false;
    }

    /**
     * Keeps one warm-spare row per network, replacing the stored one. If building the row fails,
     * warmSpareDO stays empty and the old row is kept.
     */
    public void addWarmSpareDetails(String networkMOName, MerakiSecurityMetrics mxWarmSpare) {
        DataObject warmSpareDO = new WritableDataObject();
        try {
            Row row = new Row("MerakiWarmSpareDetails");
            row.set("NETWORKMONAME", networkMOName);
            row.set("PRIMARY_SERIALNUMBER", mxWarmSpare.getPrimarySerialNumber());
            row.set("SPARE_SERIALNUMBER", mxWarmSpare.getSpareSerialNumber());
            row.set("UPLINKMODE", mxWarmSpare.getUplinkMode());
            warmSpareDO.addRow(row);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (!warmSpareDO.isEmpty()) {
            Properties dataToSendCS = new Properties();
            deleteMerakiBasedOnCriteria(new Criteria(new Column("MerakiWarmSpareDetails", "NETWORKMONAME"), networkMOName, QueryConstants.EQUAL), dataToSendCS);
            addMerakiDataObject(warmSpareDO, dataToSendCS);
            updateDataToCS(dataToSendCS);
        }

    }

    /**
     * Replaces the link rows and the non-Meraki node rows of one network. The "linkDetails" entry
     * is read without a null check; "nonMerakiDetails" may be absent. Rows for both tables go into
     * one DataObject.
     */
    public void addMerakiTopologyMap(String networkMOName, Map<String, List<MerakiTopologyMapping>> topoMappingDetails) {

        DataObject topoDB = new WritableDataObject();

        List<MerakiTopologyMapping> topoMapping = topoMappingDetails.get("linkDetails");
        for (MerakiTopologyMapping topomap : topoMapping) {
            try {
                Row row = new Row("MerakiTopology");
                row.set("NETWORKMONAME", networkMOName);
                row.set("SOURCE", topomap.getSource());
                row.set("DESTINATION", topomap.getDestination());
                row.set("ISROOT", topomap.isRoot());
                row.set("SOURCELLDPPORTID", topomap.getSourceLLPDPortId());
                row.set("SOURCELLDPPORTDESC", topomap.getSourceLLDPPortDesc());
                row.set("SOURCECDPPORTID", topomap.getSourceCDPPortId());
                row.set("SOURCECDPNATIVEVLAN", topomap.getSourceCDPNativeVlan());
                row.set("DESTINATIONLLDPPORTID", topomap.getDestLLDPPortId());
                row.set("DESTINATIONLLDPPORTDESC", topomap.getDestLLDPPortDesc());
                row.set("DESTINATIONCDPPORTID", topomap.getDestCDPPortId());
                row.set("DESTINATIONCDPNATIVEVLAN", topomap.getDestCDPNativeVlan());
                row.set("DISCOVEREDPROTOCOL", topomap.getDiscoveryProtocol());
                topoDB.addRow(row);

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        // Optional entry; when it is absent, only link rows are written.
        List<MerakiTopologyMapping> nonMerakiDetails = topoMappingDetails.get("nonMerakiDetails");
        if (nonMerakiDetails != null) {
            for (MerakiTopologyMapping topomap : nonMerakiDetails) {

                try {
                    Row row = new Row("NonMerakiNode");
                    row.set("NETWORKMONAME", networkMOName);
                    row.set("DERIVEDID", topomap.getDerivedID());
                    row.set("NAME", topomap.getName());
                    row.set("CAPABILITIES", topomap.getCapabilities());
                    row.set("MANAGEMENTADDRESS", topomap.getManagementAddress());
                    topoDB.addRow(row);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        // Both tables are cleared for the network only when at least one row was built.
        if (!topoDB.isEmpty()) {
            Properties dataToSendCS = new Properties();
            deleteMerakiBasedOnCriteria(new Criteria(new Column("MerakiTopology", "NETWORKMONAME"), networkMOName, QueryConstants.EQUAL), dataToSendCS);
            // A batch holds one delete, so the topology delete is sent before the second one is queued.
            updateDataToCS(dataToSendCS);
            dataToSendCS = new Properties();
            deleteMerakiBasedOnCriteria(new Criteria(new Column("NonMerakiNode", "NETWORKMONAME"), networkMOName, QueryConstants.EQUAL), dataToSendCS);
            // The rows of both tables are added in one call and forwarded with the second delete.
            addMerakiDataObject(topoDB, dataToSendCS);
            updateDataToCS(dataToSendCS);
        }

    }

    /**
     * Returns the advance-monitored MX devices of the controller joined with their ManagedObject
     * rows. If the query throws, it returns the initial empty WritableDataObject.
     */
    public DataObject getMXDeviceDO(String controllerMOName) {
        DataObject mxDO = new WritableDataObject();
        try {

            SelectQueryImpl sqi = new SelectQueryImpl(new Table("MerakiDeviceDetails"));
            sqi.addSelectColumn(new Column("MerakiDeviceDetails", "*"));
            sqi.addSelectColumn(new Column("ManagedObject", "*"));
            sqi.addJoin(new Join("MerakiDeviceDetails", "ManagedObject", new String[]{"MOID"}, new String[]{"MOID"}, Join.INNER_JOIN));
            Criteria crit = new Criteria(new Column("MerakiDeviceDetails", "CONTROLLERMONAME"), controllerMOName, QueryConstants.EQUAL)
                    .and(new Criteria(new Column("MerakiDeviceDetails", "ADVANCEMONITORING"), "true", QueryConstants.EQUAL))
                    .and(new Criteria(new Column("MerakiDeviceDetails", "MODEL"), "MX*", QueryConstants.LIKE));
            sqi.setCriteria(crit);
            mxDO = DataAccess.get(sqi);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return mxDO;
    }

    /**
     * Returns the uplink rows joined to their ManagedObject on MOID and to their parent device on
     * PARENTSERIALNUMBER = SERIALNUMBER, limited to the controller. A null serialNumber covers all
     * of its devices. If the query throws, it returns the initial empty object.
     */
    public DataObject getDiscoveredUplinkDO(String controllerMOName, String serialNumber) {
        DataObject uplinkDO = new WritableDataObject();
        try {

            SelectQueryImpl sqi = new SelectQueryImpl(new Table("MerakiUplinkDetails"));
            sqi.addSelectColumn(new Column("MerakiUplinkDetails", "*"));
            sqi.addSelectColumn(new Column("ManagedObject", "*"));
            sqi.addSelectColumn(new Column("MerakiDeviceDetails", "*"));
            sqi.addJoin(new Join("MerakiUplinkDetails", "ManagedObject", new String[]{"MOID"}, new String[]{"MOID"}, Join.INNER_JOIN));
            sqi.addJoin(new Join("MerakiUplinkDetails", "MerakiDeviceDetails", new String[]{"PARENTSERIALNUMBER"}, new String[]{"SERIALNUMBER"}, Join.INNER_JOIN));
            Criteria crit = new Criteria(new Column("MerakiDeviceDetails", "CONTROLLERMONAME"), controllerMOName, QueryConstants.EQUAL);
            if (serialNumber != null) {
                crit = crit.and(new Criteria(new Column("MerakiDeviceDetails", "SERIALNUMBER"), serialNumber, QueryConstants.EQUAL));
            }
            sqi.setCriteria(crit);
            uplinkDO = DataAccess.get(sqi);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return uplinkDO;
    }

    /**
     * Returns the ManagedObject names of uplinks under the same joins as getDiscoveredUplinkDO. If
     * both arguments are given, the MOID criterion replaces the controller criterion instead of
     * narrowing it. On failure, the names collected so far are returned.
     */
    public List<String> getUplinkMOName(String controllerMOName, Long deviceMOID) {
        List<String> uplinkMoNames = new ArrayList<>();
        DataObject uplinkDO = new WritableDataObject();
        try {

            SelectQueryImpl sqi = new SelectQueryImpl(new Table("MerakiUplinkDetails"));
            sqi.addSelectColumn(new Column("MerakiUplinkDetails", "*"));
            sqi.addSelectColumn(new Column("ManagedObject", "*"));
            sqi.addSelectColumn(new Column("MerakiDeviceDetails", "*"));
            sqi.addJoin(new Join("MerakiUplinkDetails", "ManagedObject", new String[]{"MOID"}, new String[]{"MOID"}, Join.INNER_JOIN));
            sqi.addJoin(new Join("MerakiUplinkDetails", "MerakiDeviceDetails", new String[]{"PARENTSERIALNUMBER"}, new String[]{"SERIALNUMBER"}, Join.INNER_JOIN));
            Criteria crit = null;
            if (controllerMOName != null) {
                crit = new Criteria(new Column("MerakiDeviceDetails", "CONTROLLERMONAME"), controllerMOName, QueryConstants.EQUAL);
            }
            if (deviceMOID != null) {
                crit = new Criteria(new Column("MerakiDeviceDetails", "MOID"), deviceMOID, QueryConstants.EQUAL);
            }
            sqi.setCriteria(crit);
            uplinkDO = DataAccess.get(sqi);
            if (uplinkDO != null) {
                Iterator<Row> itr = uplinkDO.getRows("ManagedObject");
                while (itr.hasNext()) {
                    Row row = itr.next();
                    uplinkMoNames.add((String) row.get("NAME"));
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return uplinkMoNames;
    }

    /**
     * Copies the WAN interface values into the uplink row and marks it updated in updatedDO.
     * Nothing is saved here; the caller must write updatedDO.
     */
    public void updateUplinkDataInDO(DataObject updatedDO, Row uplinkRow, MerakiSecurityMetrics wanIntf) {
        try {
            uplinkRow.set("IPADDRESS", wanIntf.getIpAddress());
            uplinkRow.set("PUBLICIP", wanIntf.getPublicIP());
            uplinkRow.set("GATEWAYIP", wanIntf.getGatewayIP());
            uplinkRow.set("UPLINKSTATE", wanIntf.getIntfStatus());
            updatedDO.updateRow(uplinkRow);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Loads devices with their ManagedObject, controller and REST key credential rows.
     * controllerMOName takes priority over moid. Inner joins drop any device whose controller has
     * no mapped key credential. Returns null on failure.
     */
    public DataObject getControllerDOForDevice(String controllerMOName, Long moid) {
        try {

            SelectQueryImpl sq = new SelectQueryImpl(new Table("MerakiDeviceDetails"));
            sq.addSelectColumn(new Column("MerakiDeviceDetails", "*"));
            sq.addSelectColumn(new Column("ManagedObject", "*"));
            sq.addSelectColumn(new Column("RESTAPICREDENTIALMAP", "*"));
            sq.addSelectColumn(new Column("MerakiControllerDetails", "*"));
            sq.addSelectColumn(new Column("RESTAPIKEYAUTH", "*"));
            sq.addJoin(new Join("MerakiDeviceDetails", "ManagedObject", new String[]{"MOID"}, new String[]{"MOID"}, Join.INNER_JOIN));
            sq.addJoin(new Join("MerakiDeviceDetails", "MerakiControllerDetails", new String[]{"CONTROLLERMONAME"}, new String[]{"NAME"}, Join.INNER_JOIN));
            sq.addJoin(new Join("MerakiControllerDetails", "RESTAPICREDENTIALMAP", new String[]{"MOID"}, new String[]{"MOID"}, Join.INNER_JOIN));
            sq.addJoin(new Join("RESTAPICREDENTIALMAP", "RESTAPIKEYAUTH", new String[]{"CREDENTIALID"}, new String[]{"CREDENTIALID"}, Join.INNER_JOIN));
            Criteria crit = null;
            if (controllerMOName != null) {
                crit = new Criteria(new Column("MerakiControllerDetails", "NAME"), controllerMOName, QueryConstants.EQUAL);
            } else if (moid != null) {
                crit = new Criteria(new Column("MerakiDeviceDetails", "MOID"), moid, QueryConstants.EQUAL);
            }
            sq.setCriteria(crit);
            return DataAccess.get(sq);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * First device row with this serial, or null. If the query gives no object, getRow is called
     * on null and the DataAccessException path does not apply.
     */
    private Row getDevDetailsForNetwork(String devSerialNum) throws DataAccessException {
        return DataAccess.get("MerakiDeviceDetails", new Criteria(new Column("MerakiDeviceDetails", "SERIALNUMBER"), devSerialNum, QueryConstants.EQUAL)).getRow("MerakiDeviceDetails");
    }

    /**
     * True when any controller row has this organisation ID. Query failures reach the caller.
     */
    public boolean isMerakiControllerExist(String controllerOrgID) throws DataAccessException {
        Row row = DataAccess.get("MerakiControllerDetails", new Criteria(new Column("MerakiControllerDetails", "CONTROLLERORGID"), controllerOrgID, QueryConstants.EQUAL)).getRow("MerakiControllerDetails");
        if (row == null) {
            return false;
        }
        return true;
    }

    /**
     * Null or negative becomes 0; for example -5 gives 0 and 42 stays 42. A non-null value must be
     * a Long, because of the cast.
     */
    private long getLongValue(Object value) {
        if (value == null) {
            return 0L;
        }
        long longVal = (long) value;
        if (longVal < 0) {
            return 0L;
        }
        return longVal;

    }

    /**
     * Skips nulls, which Properties would reject. Non-null values must be Strings.
     */
    private void setIfNotNull(Properties props, String key, Object value) {
        if (value != null) {
            props.setProperty(key, (String) value);
        }
    }

    //Utils
    private void addDataObject(DataObject dObj) {
        // Adds locally, then forwards with operation code 0 when the server role is 2. If the
        // local add throws, the data is not forwarded. Unlike updateDataObject, the caller's
        // object is passed to DataAccess.add directly.
        try {
            DataAccess.add(dObj);
            if (NmsUtil.getServerRole() == 2) {
                ITOMEEDataTransfer.getInstance().sendData(dObj, 373, 0, 2);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * The local update receives a clone, and the caller's own object is what gets forwarded, with
     * operation code 1 in place of the 0 used by addDataObject.
     */
    public void updateDataObject(DataObject dObj) {
        try {
            DataAccess.update((DataObject) dObj.clone());
            if (NmsUtil.getServerRole() == 2) {
                ITOMEEDataTransfer.getInstance().sendData(dObj, 373, 1, 2);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Deletes locally, then forwards the same criteria when the server role is 2. If the local
     * delete throws, nothing is forwarded.
     */
    public void deleteBasedOnCriteria(Criteria criteria) {
        try {
            DataAccess.delete(criteria);
            if (NmsUtil.getServerRole() == 2) {
                ITOMEEDataTransfer.getInstance().sendDeleteCriteria(criteria, 373, 1, null, null, null);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * True when at least one ManagedObject row has this NAME. A missing result or a
     * DataAccessException gives false.
     */
    public boolean isNetworkMOExist(String networkMOName) {
        try {
            DataObject dObj = DataAccess.get("ManagedObject", new Criteria(new Column("ManagedObject", "NAME"), networkMOName, QueryConstants.EQUAL));
            if (dObj == null) {
                return false;
            }
            if (dObj.size("ManagedObject") <= 0) {
                return false;
            }
            return true;
        } catch (DataAccessException ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Sends a batch filled by addMerakiDataObject and deleteMerakiBasedOnCriteria, which maps each
     * operation key to its DataObject or Criteria. It is wrapped in the transfer DataObject and
     * sent only when the server role is 2; otherwise it does nothing.
     */
    public void updateDataToCS(Properties operVsDO) {
        try {
            if (NmsUtil.getServerRole() == 2) {
                com.me.opmanager.extranet.remote.communication.fw.DataObject dObj = new com.me.opmanager.extranet.remote.communication.fw.DataObject();
                dObj.setObjectData(operVsDO);
                OpManagerLogger.printLog(1, "MerakiDiscoveryDBUtil.updateDataToCS :: Meraki Data update Process to cs");
                ITOMEEDataTransfer.getInstance().sendData(dObj, 382, 1);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Adds a clone locally and queues the caller's object under ADD_MERAKI_PD. Since a Properties
     * key holds one value, a second add into the same batch would replace the first.
     */
    private void addMerakiDataObject(DataObject dObj, Properties dataToSendCS) {
        try {
            DataAccess.add((DataObject) dObj.clone());
            if (NmsUtil.getServerRole() == 2) {
                dataToSendCS.put("ADD_MERAKI_PD", dObj);

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Deletes locally and, on server role 2, queues the criteria under "DELETE_MERAKI_PD" in the
     * caller's Properties. A second delete in the same batch would replace the first entry, so
     * addMerakiTopologyMap sends its two deletes in separate batches.
     */
    private void deleteMerakiBasedOnCriteria(Criteria criteria, Properties dataToSendCS) {
        try {
            DataAccess.delete(criteria);
            if (NmsUtil.getServerRole() == 2) {
                dataToSendCS.put("DELETE_MERAKI_PD", criteria);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
