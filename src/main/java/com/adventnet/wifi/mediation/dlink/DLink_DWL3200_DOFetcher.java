/*
 * Builds placeholder SSID rows for each radio of this access-point family. Model 803 always gets
 * eight SSID indexes per radio. Other models first read the multi-SSID state through a template
 * fetch. If any row reports globalmSSIDEnable as 1, the method returns null; otherwise it builds a
 * single SSID index per radio.
 */
package com.adventnet.wifi.mediation.dlink;

import com.adventnet.wifi.mediation.Device;
import com.adventnet.wifi.mediation.config.RadioInterfaceInfo;
import com.adventnet.wifi.mediation.exception.MediationException;
import com.adventnet.wifi.mediation.parser.ColumnSelector;
import com.adventnet.wifi.mediation.parser.TemplateDataFetcher;
import com.adventnet.wifi.mediation.relational.DataObject;
import com.adventnet.wifi.mediation.relational.Row;

import java.util.List;

public class DLink_DWL3200_DOFetcher extends DLink_DWL_DOFetcher  {
    protected DataObject getSsidDataObject(Device device, List radios) throws MediationException {
        if(device.getModel() == 803) {
            int maxSsids = 8;
            DataObject dataObject = new DataObject();
            addSsidRows(dataObject, radios, maxSsids);

            return dataObject;
        }
        
        ColumnSelector sel = new ColumnSelector();
        sel.addTable("MultiSSIDStateTable");
        String template = "SSIDConfigurationTemplate";
        DataObject templateDO = TemplateDataFetcher.fetchData(device, template, sel);
        List rows= templateDO.getRows("MultiSSIDStateTable");
        for(int i=0;i<rows.size();i++)
        {
            Row row = (Row)rows.get(i);
            if(row.getInt("globalmSSIDEnable") == 1)
            {
                // The first enabled row ends the scan with null rather than an empty data object.
                return null;
            }
        }
        DataObject dataObject = new DataObject();
        addSsidRows(dataObject, radios, 1);
        return dataObject;
        
    }

    private static void addSsidRows(DataObject dataObject, List radios, int maxSsids) {
        // Rows are ordered by SSID index, then radio, e.g. 2 radios and 8 SSIDs give 16 rows:
        // (1,r0), (1,r1), (2,r0) and so on.
        for(int i = 1; i <= maxSsids; i++) {
            for(int j = 0; j < radios.size(); j++) {
                Row row = new Row("SSIDTable");

                row.set("radioIndex", ((RadioInterfaceInfo) radios.get(j)).getRadioIndex());
                row.set("ssidIndex", i);

                dataObject.addRow(row);
            }
        }
    }
}
