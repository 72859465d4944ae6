/*
 * Treats every SSID of this model as a main SSID. For each radio it builds one SSIDTable row and
 * four PrimaryWEPTable key rows with key indexes 1 to 4. The auth hooks return fixed codes
 * whatever flags they receive.
 */
package com.adventnet.wifi.mediation.dlink;

import com.adventnet.wifi.mediation.Device;
import com.adventnet.wifi.mediation.beans.SSIDBean;
import com.adventnet.wifi.mediation.config.RadioInterfaceInfo;
import com.adventnet.wifi.mediation.exception.MediationException;
import com.adventnet.wifi.mediation.relational.ConfigOperation;
import com.adventnet.wifi.mediation.relational.DataObject;
import com.adventnet.wifi.mediation.relational.Row;

import java.util.List;

public class DLink_DWL7200_DOFetcher extends DLink_DWL_DOFetcher  {
    //
    // Every ssid is a main ssid
    //
    public ConfigOperation buildSsidConfig(Device device, SSIDBean bean) throws MediationException {
        // Sets the main-SSID flag on the caller's bean before delegating, so the bean stays
        // changed after the call.
        bean.setMainSSID(true);
        return super.buildSsidConfig(device, bean);
    }

    protected DataObject getSsidDataObject(Device device, List radios) throws MediationException {
        DataObject dataObject = new DataObject();
        for(int i = 0; i < radios.size(); i++) {
            RadioInterfaceInfo radio = (RadioInterfaceInfo) radios.get(i);
            Row ssidRow = new Row("SSIDTable");
            ssidRow.set("radioIndex", radio.getRadioIndex());

            // A radio's four key rows are added before its SSID row, e.g. two radios give 10 rows:
            // four keys, SSID, four keys, SSID.
            for(int j = 1; j <= 4; j++) {
                Row wepTableRow = new Row("PrimaryWEPTable");
                wepTableRow.set("radioIndex", radio.getRadioIndex());
                wepTableRow.set("keyIndex", j);

                dataObject.addRow(wepTableRow);
            }

            dataObject.addRow(ssidRow);
        }

        return dataObject;
    }

    protected int[] getEapAuthTypes() {
        return new int[]{5};
    }

    protected int[] getPskAuthTypes() {
        return new int[]{4};
    }

    /**
     * Ignores all three flags and always returns 5.
     */
    protected int getCombinedAltCode(boolean auto, boolean aes, boolean eap) {
        return 5;
    }

    /**
     * Returns 4 for every flag combination, so unlike the parent's hook it never signals an
     * unsupported mix.
     */
    protected int getPskMixedAuthType(boolean tkip, boolean aes, boolean mixed){
        return 4;        
    }

}
