/*
 * Maps SSID settings between SSIDBean objects and the device's SSID configuration rows, using
 * Symbol4131Helper to find and fetch those rows. On the write side getTemplate accepts only a
 * modify request: it finds the existing SSID row, rejects unsupported security, and fills that row
 * and an SSIDInfoTable row. When WEP is requested it also adds four WEPTable rows, then wraps
 * everything in an SSIDConfigurationTemplate operation. On the read side fetchBeans handles
 * feature types 3 and 8 itself, building one SSIDBean from the first SSID rows or DataBeans from
 * neighbour AP rows, and passes every other type to the parent. The WEP length codes written by
 * wepKeyLengthCode are turned back into key lengths by setWepEncryption.
 */
package com.adventnet.wifi.mediation.intel;

import com.adventnet.wifi.mediation.Device;
import com.adventnet.wifi.mediation.beans.AbstractBean;
import com.adventnet.wifi.mediation.beans.AuthenticationSettings;
import com.adventnet.wifi.mediation.beans.DataBean;
import com.adventnet.wifi.mediation.beans.EncryptionSettings;
import com.adventnet.wifi.mediation.beans.SSIDBean;
import com.adventnet.wifi.mediation.config.BeanFlagChecker;
import com.adventnet.wifi.mediation.config.MacAddressFormatter;
import com.adventnet.wifi.mediation.exception.MediationException;
import com.adventnet.wifi.mediation.parser.TemplateDataFetcher;
import com.adventnet.wifi.mediation.relational.ConfigOperation;
import com.adventnet.wifi.mediation.relational.DataObject;
import com.adventnet.wifi.mediation.relational.Row;
import com.adventnet.wifi.mediation.symbol.Symbol4131DOFetcher;
import com.adventnet.wifi.mediation.symbol.Symbol4131Helper;
import com.adventnet.wifi.mediation.util.Util;

import java.util.ArrayList;
import java.util.List;

public class Intel2011DOFetcher extends Symbol4131DOFetcher {

    public ConfigOperation configureSsid(Device dev, SSIDBean inputParam) throws MediationException {
        return null;
    }

    /**
     * Dispatches on the operation type: 3 and 1 are rejected with deletion and addition messages,
     * 2 builds a modify template, and any other value returns null, so callers must handle a null
     * operation.
     */
    public static ConfigOperation getTemplate(Device dev,
            SSIDBean inputParam) throws MediationException {
        if (inputParam.getOperationType() == 3) {
            throw new MediationException("SSID deletion is not supported in Intel 2011 APs");
        }
        else if (inputParam.getOperationType() == 1) {
            throw new MediationException("SSID Addition is not supported in Intel 2011 APs");
        } else if (inputParam.getOperationType() == 2) {
            return findAndBuildTemplate(dev, inputParam);
        }
        return null;
    }

    /**
     * Works only on an SSID the device already has; a name that Symbol4131Helper cannot match ends
     * the call with a MediationException naming the SSID.
     */
    private static ConfigOperation findAndBuildTemplate(Device dev,
            SSIDBean bean) throws MediationException {
        Row ssidRow = Symbol4131Helper.findSsidRow(dev, bean);
        if (ssidRow == null) {
            throw new MediationException("SSID " + bean.getSSID() + " not present");
        }
        return buildTemplate(dev, bean, ssidRow);
    }

    /**
     * Security is validated before any row is touched, so a rejected bean leaves ssidRow
     * unchanged. The SSIDInfoTable row is added even when guestMode was not set, and in that case
     * it carries no values.
     */
    private static ConfigOperation buildTemplate(Device dev,
            SSIDBean bean, Row ssidRow) throws MediationException {
        validateSecurity(bean);
        
        ssidRow.set("ssidName", bean.getSSID());
        
        Row ssidInfoTableRow = new Row("SSIDInfoTable");
        // guestMode is taken from the bean's broadcast flag, and dummyRadioMode is written as 0
        // together with it.
        if (BeanFlagChecker.isParameterSet("guestMode", bean)) {
            ssidInfoTableRow.set("guestMode", bean.isBroadcastEnabled());
            ssidInfoTableRow.set("dummyRadioMode", 0);
        }
        
        DataObject templateDO = new DataObject();
        templateDO.add(ssidRow);
        templateDO.add(ssidInfoTableRow);
        // Must run after both rows are in templateDO, because configureWep looks them up there by
        // table name.
        configureWep(dev, bean, templateDO);
        return new ConfigOperation("SSIDConfigurationTemplate", templateDO);
    }

    /**
     * A bean without authentication settings passes. With network EAP enabled it passes only when
     * encryption settings exist and none of WEP, TKIP or AES-CCMP is on. WPA-PSK is rejected
     * whatever the EAP setting.
     */
    private static void validateSecurity(SSIDBean bean) throws MediationException {
        AuthenticationSettings authenticationDetails = bean.getAuthenticationDetails();
        EncryptionSettings encryptionDetails = bean.getEncryptionDetails();
        if (authenticationDetails == null) {
            return;
        }
        if (authenticationDetails.isNetworkEAPEnabled()) {
            if (encryptionDetails == null) {
                throw new MediationException
                        ("802.1x/WPA authentication not supported by Intel 2011 APs");
            }
            if (encryptionDetails.isWEPEnabled()) {
                throw new MediationException
                        ("802.1x authentication not supported by Intel 2011 APs");
            }
            if (encryptionDetails.isTKIPEnabled() || encryptionDetails.isAESCCMPEnabled()) {
                throw new MediationException
                        ("WPA authentication not supported by Intel 2011 APs");
            }
        }
        if (authenticationDetails.isWPAPSKEnabled()) {
            throw new MediationException
                    ("WPA-PSK authentication not supported by Intel 2011 APs");
        }
    }

    /**
     * Does nothing without encryption settings or when the WEP parameter was not explicitly set.
     * WEP off writes wepEnable 2 and stops; WEP on writes wepEnable 1 and handles the four key
     * slots.
     */
    private static void configureWep(Device dev, SSIDBean wlan,
            DataObject templateDO) throws MediationException {
        Row ssidTableRow = templateDO.getFirstRow("SSIDTable");
        Row ssidInfoTableRow = templateDO.getFirstRow("SSIDInfoTable");

        EncryptionSettings encryptionDetails = wlan.getEncryptionDetails();
        if(encryptionDetails == null)
        {
            return;
        }
        if (BeanFlagChecker.isParameterSet("WEP", wlan)) {
            if (!encryptionDetails.isWEPEnabled()) {
                ssidTableRow.set("wepEnable", 2);
                return;
            }
            ssidTableRow.set("wepEnable", 1);
            for (int i = 0; i < 4; i++) {
                // A WEPTable row is added for every slot, including slots skipped below, so the
                // template holds four WEPTable rows whenever WEP is enabled.
                Row wepKeyRow = new Row("WEPTable");
                templateDO.addRow(wepKeyRow);

                String key = encryptionDetails.getWEPKeyValue(i);
                int size = encryptionDetails.getWEPKeyLength(i);
                // Slots with length -1 or no key stay as empty rows.
                if (size == -1 || key == null) {
                    continue;
                }
                // Only 40bit and 128bit key lengths are accepted
                if (size == -2
                        || size == 1
                        || size == 0
                        || size == 3) {
                    // wepKeyLen is a single column shared by all slots, so the last accepted key
                    // decides it. Example: slot 0 with length 1 and slot 2 with length 0 leave
                    // wepKeyLen at 2.
                    ssidInfoTableRow.set("wepKeyLen", wepKeyLengthCode(size));
                    wepKeyRow.set("WEPKeyVal", key);
                    wepKeyRow.set("keyIndex", i);
                    if (encryptionDetails.getTransmitWEPKey() == i) {
                        // transmitKey is stored 1-based: if slot 2 is the transmit key, 3 is
                        // written.
                        ssidTableRow.set("transmitKey", (i+1));
                    }
                } else {
                    // Any other length stops the whole operation, even if earlier slots were
                    // already filled.
                    throw new MediationException("WEP Key Size " +
                        EncryptionSettings.getWEPKeyLenStr(size)+
                        " not supported, Keys should be "+
                        "either of 40bit or 128bit length");
                }
            }
        }
    }

    /**
     * Lengths 0 and 3 map to code 2 and every other length to 1. configureWep calls this only with
     * -2, 1, 0 or 3, so -2 and 1 give 1.
     */
    private static int wepKeyLengthCode(int size) {
        if (size == 0 || size == 3) {
            return 2;
        }
        return 1;
    }

    /**
     * Returns the fixed string "1" whatever the device.
     */
    protected String getDecimalMacAddress(Device dev) {
        return "1";
    }

    /**
     * Feature type 3 builds an SSID bean from the device's SSID configuration and 8 builds
     * neighbour AP beans; every other type is served by the parent fetchBeans.
     */
    public AbstractBean[] fetchBeans(Device dev,int featureType) throws MediationException {
        List beans = null;
        if(featureType == 3){
             beans = fetchRadioBeans(dev);
        }
        else if(featureType == 8){
            beans = fetchMobileClientBeans(dev);
        }
        else {
            return super.fetchBeans(dev, featureType);
        }

        return Util.returnAsArray(beans);
    }

    /**
     * Builds exactly one SSIDBean from the first SSIDTable and SSIDInfoTable rows, so a successful
     * fetch returns a one-element list. The radio index is read from the radioMode column, while
     * the radio mode itself is fixed at 0.
     */
    public List fetchRadioBeans(Device dev) throws MediationException {
        List radios = new ArrayList(10);
        DataObject templateDo = Symbol4131Helper.fetchSsidConfig(dev);
        Row ssidTableRow = templateDo.getFirstRow("SSIDTable");
        Row ssidInfoTableRow = templateDo.getFirstRow("SSIDInfoTable");
        templateDo.getRows("WEPTable");

        SSIDBean ssid = new SSIDBean();
        radios.add(ssid);
        ssid.setRadioMode(0);
        ssid.setRadioIndex(ssidTableRow.getInt("radioMode"));
        ssid.setSSID(ssidTableRow.getString("ssidName"));
        ssid.setBroadcast(ssidInfoTableRow.getBoolean("guestMode"));

        setAuthType(ssid, ssidTableRow);
        setWepEncryption(ssid, ssidTableRow, ssidInfoTableRow);
        return radios;
    }

    /**
     * authType 1 sets open authentication type 2; any other value sets shared authentication type
     * 8.
     */
    private void setAuthType(SSIDBean ssid, Row ssidTableRow) {
        AuthenticationSettings authenticationDetails = Symbol4131Helper.getAuthenticationSettings(ssid);
        int authType = ssidTableRow.getInt("authType");
        if (authType == 1) {
            authenticationDetails.setOpenAuthenticationType(2);
        } else {
            authenticationDetails.setSharedAuthenticationType(8);
        }
    }

    /**
     * Reverses the codes written by configureWep: wepKeyLen 2 becomes key length 0 and any other
     * code becomes length 1. Key values are not read from the device, so each of the four slots is
     * enabled with an empty key and the same length.
     */
    private void setWepEncryption(SSIDBean ssid, Row ssidTableRow, Row ssidInfoTableRow) {
        EncryptionSettings encryptionDetails = Symbol4131Helper.getEncryptionSettings(ssid);
        if (ssidTableRow.getBoolean("wepEnable")) {
            int transmitKeyNum = ssidTableRow.getInt("transmitKey");
            int wepKeyLenCode = ssidInfoTableRow.getInt("wepKeyLen");
            int keyLen = 1;
            if (wepKeyLenCode == 2) {
                keyLen = 0;
            }
            for (int i = 0; i < 4; i++) {
                boolean transmitKey = false;
                // transmitKey is stored 1-based by configureWep, so it is compared with the
                // 0-based slot plus one.
                if (transmitKeyNum == i + 1) {
                    transmitKey = true;
                }
                encryptionDetails.enableWEPEncryption(i, "", keyLen, transmitKey);
            }
        } else {
            encryptionDetails.disableWEP();
        }
    }

    /**
     * Each NeighbourAPTable row is changed in place: its MAC address is reformatted by
     * MacAddressFormatter and its IP address is replaced by its string form. The row is then
     * wrapped in a DataBean, and an empty table gives an empty list.
     */
    public List fetchMobileClientBeans(Device dev) throws MediationException {
        List mobileClients = new ArrayList(5);
        DataObject neighbourApDO = TemplateDataFetcher.fetchDataObject(dev, "GetNeighbourAPTemplate");
        Util.printLog("Neighbour AP DO is " + neighbourApDO);
        List neighbourAps = neighbourApDO.getRows("NeighbourAPTable");
        for(int i = 0; i < neighbourAps.size(); i++) {
            Row neighbourAp = (Row) neighbourAps.get(i);
            neighbourAp.set("macAddress", MacAddressFormatter.format(neighbourAp.getAsString("macAddress")));
            neighbourAp.set("ipAddress", neighbourAp.getAsString("ipAddress"));
            DataBean mobileClient = new DataBean(neighbourAp);
            mobileClients.add(mobileClient);
        }
        return mobileClients;
    }

    /**
     * Rewrites every row in both ACL delete tables in place, setting macIndex to 1 and macAddress
     * to a fixed quoted address string. Rows are not removed, and a table with no rows is left as
     * it is.
     */
    protected void resetMacTables(DataObject dataObj){
        String[] deleteTable = {"AllowedMacDeleteTable","DisAllowedMacDeleteTable"};
        for(int j =0;j< deleteTable.length;j++){
            String temp = deleteTable[j];
            List rows = dataObj.getRows(temp);
            for(int i = 0;i<rows.size();i++){
                Row ta = (Row)rows.get(i);
                Util.printLog("Deleting Intel MAC in ACL " + ta);
                ta.set("macIndex", 1);
                ta.set("macAddress", "'00:00:00:00:00:00'");
            }
        }
    }
}
