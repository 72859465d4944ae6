/*
 * Maps a module name to a new NCMStratusData subclass and fills it from the server before
 * returning it.
 */
package com.adventnet.ncm.api;

import com.adventnet.ncm.devicemgmt.firmwarevulnerability.downloader.NCMFirmVulnCveFixCreatorData;
import com.adventnet.ncm.devicemgmt.firmwarevulnerability.downloader.NCMFirmVulnDumpCreatorData;
import com.adventnet.ncm.devicemgmt.firmwarevulnerability.downloader.NCMFirmVulnVendorCreatorData;

import java.util.logging.Logger;

public class NCMStratusDataManager{

    private static final Logger LOGGER = Logger.getLogger(NCMStratusDataManager.class.getName());

    public static NCMStratusData getData(final String module) throws Exception {
        NCMStratusData data = null;

        // A null module throws NullPointerException in the switch, and an unknown name returns
        // null.
        switch (module) {
            case NCMStratusSyncConstants.FIRM_DUMP_MODULE:
                data = new NCMFirmVulnDumpCreatorData();
                break;
            case NCMStratusSyncConstants.FIRM_VENDOR_MODULE:
                data = new NCMFirmVulnVendorCreatorData();
                break;
            case NCMStratusSyncConstants.FIRM_CVE_FIX_MODULE:
                data = new NCMFirmVulnCveFixCreatorData();
                break;
        }

        if(data!= null){
            // updateData logs failures instead of throwing, so the returned object may be empty;
            // check isEmpty.
            data.updateData();
        }

        return data ;
    }

}
