/*
 * Adapts the shared fetcher to one access-point model by overriding table names and the numeric
 * codes it uses for authentication and encryption. fetchRadioBeans adds to the parent's radio list
 * the MAC address taken from the first system bean. The remaining hooks answer which SSID and WEP
 * tables apply to a row, and which auth and encryption codes this model uses for a given mode or
 * cipher combination.
 */
package com.adventnet.wifi.mediation.dlink;

import com.adventnet.wifi.mediation.Device;
import com.adventnet.wifi.mediation.beans.DataBean;
import com.adventnet.wifi.mediation.beans.RadioBean;
import com.adventnet.wifi.mediation.exception.MediationException;
import com.adventnet.wifi.mediation.relational.DataObject;
import com.adventnet.wifi.mediation.relational.Row;

import java.util.List;

public class DLink_DWL2700_DOFetcher extends DLink_DWL_DOFetcher  {

    protected List fetchRadioBeans(Device device) throws MediationException {
        List radios = super.fetchRadioBeans(device);
        if(radios == null || radios.size() == 0) {
            return radios;
        }

        // Any failure while reading system beans is printed and swallowed, so the radios are still
        // returned, possibly some without a MAC address.
        try {
            List systemList = super.fetchSystemBeans(device);
            if(systemList == null || systemList.size() == 0) {
                return radios;
            }

            // Only the first system bean is read, so every radio receives the same MAC value.
            DataBean system = (DataBean) systemList.get(0);
            for(int i = 0; i < radios.size(); i++) {
                ((RadioBean) radios.get(i)).setRadioMac((String) system.getData("macAddress"));
            }
        } catch(Exception e) {
            e.printStackTrace();
        }

        return radios;
    }

    protected boolean isMainSsid(DataObject dataObject, Row ssidRow) {
        // SSIDTable rows count as the main SSID; rows from MultiSSIDTable, the other listed table,
        // do not.
        if("SSIDTable".equalsIgnoreCase(ssidRow.getTableName())) {
            return true;
        }

        return false;
    }

    protected String[] getSsidTableNames(){
        return new String[]{"SSIDTable", "MultiSSIDTable"};
    }

    protected String getWepTableName(DataObject dataObject, Row row) {
        String tableName = row.getTableName();
        String wepTable = "PrimaryWEPTable";
        // Only SSIDTable rows whose ssidIndex is not 1 use MultiWEPTable; every other row,
        // including all MultiSSIDTable rows, uses PrimaryWEPTable.
        if("SSIDTable".equalsIgnoreCase(tableName) && row.getInt("ssidIndex") != 1) {
            wepTable = "MultiWEPTable";
        }

        return wepTable;
    }

    /**
     * Open and shared codes shift by one outside multi mode: open is 1 or 2 and shared is 2 or 3,
     * so single-mode open equals multi-mode shared.
     */
    protected int getOpenAuthType(boolean multiMode) {
        int authType = 1;
        if (!multiMode) {
            authType = 2;
        }
        return authType;
    }

    protected int getSharedAuthType(boolean multiMode) {
        int authType = 2;
        if (!multiMode) {
            authType = 3;
        }
        return authType;
    }

    protected int[] getEapAuthTypes() {
        return new int[]{4,5,7,9};
    }

    protected int[] getPskAuthTypes() {
        return new int[]{6,8,10};
    }

    protected int getPskMixedAuthType(boolean tkip, boolean aes, boolean mixed){
        if (tkip && aes && mixed) {
            return 10;
        } else if (tkip && aes) {
            return 6;
        } else if (tkip && mixed) {
            return 8;
        }

        // Returns -1 when no listed combination holds, e.g. aes alone, mixed alone or all flags
        // false.
        return -1;
    }

    protected int getEncTypeForAuth(int authType, boolean multiMode) {
        // In multi mode this always returns 1. In single mode it returns 1 for any auth type
        // except open (2) and shared (3), which get -1.
        if(multiMode || (authType != getOpenAuthType(multiMode) &&
        authType != getSharedAuthType(multiMode))) {
            return 1;
        }

        return -1;
    }

    protected int getTkipType() {
        return 4;
    }

    protected int getAesType() {
        return 3;
    }

    protected int getMixedEncType() {
        return 2;
    }
    protected String getSsidTableName() {
        return "MultiSSIDTable";
    }

    protected int[] getAclStatusCodes(Device device) {
        return new int[]{2, 3, 1};
    }
    protected int getEncryptionEnabled(Row wepTable){
        int encryptionEnabled = -1;

        // Uses the enableEncry column when present. Otherwise a row that is not the main SSID and
        // whose authType is not 1 counts as enabled (1), and anything else yields -1.
        if (wepTable.isColumnPresent("enableEncry")) {
            encryptionEnabled = wepTable.getInt("enableEncry");
        } else if (!wepTable.isColumnPresent("enableEncry") &&
        !wepTable.getBoolean("mainSSID") && wepTable.getInt("authType") != 1) {
            encryptionEnabled = 1;
        }

        return encryptionEnabled;
    }
    protected int getFallbackEncType(boolean aes, boolean mixed) {
        int encType = 1;
        // Only mixed without aes yields 2; every other flag combination yields 1.
        if (!aes && mixed) {
            encType = 2;
        }

        return encType;
    }   
}
