/*
 * fetchClients runs GetWirelessClientTemplate with one empty VAPTable row and resolves the result
 * against that template. It then turns each VAPTable row whose ssid is present and not blank into
 * an SSIDBean, with the radio mode parsed by the A3comDOFetcher from the row's radio column.
 */
package com.adventnet.wifi.mediation.a3com;

import com.adventnet.wifi.mediation.Device;
import com.adventnet.wifi.mediation.beans.SSIDBean;
import com.adventnet.wifi.mediation.config.ConfigExecutor;
import com.adventnet.wifi.mediation.config.ConfigResolver;
import com.adventnet.wifi.mediation.exception.MediationException;
import com.adventnet.wifi.mediation.relational.DataObject;
import com.adventnet.wifi.mediation.relational.Row;

import java.util.ArrayList;
import java.util.List;

/**
 * The SSIDs of a 3Com 8760, whose wireless clients (virtual access points) each carry one: the
 * VAPTable rows of GetWirelessClientTemplate (vapIndex, ssid, radio "a" or "g"), those with an
 * SSID.
 */
public class WirelessClientFetcher
{
	public List fetchClients(A3comDOFetcher fetcher, Device device) throws MediationException
	{
		DataObject input = new DataObject();
		input.addRow(new Row("VAPTable"));
		DataObject result = ConfigResolver.resolve(device, "GetWirelessClientTemplate", ConfigExecutor.executeTemplate(device, "GetWirelessClientTemplate", input));
		List rows = result.getRows("VAPTable");
		List beans = new ArrayList(rows.size());
		for (int i = 0; i < rows.size(); i++)
		{
			Row row = (Row) rows.get(i);
			String ssid = row.getString("ssid");
			// A row whose ssid is null, empty or only spaces, such as "  ", yields no bean.
			if (ssid == null || ssid.trim().length() == 0)
			{
				continue;
			}
			Row ssidRow = (Row) row.clone();
			// The cloned row is renamed SSIDTable so the bean holds it as an SSID row, keeping its
			// other columns such as vapIndex.
			ssidRow.setTableName("SSIDTable");
			DataObject data = new DataObject();
			data.add(ssidRow);
			SSIDBean bean = new SSIDBean(data);
			// The radio text is turned into the mode number by the fetcher's parseIntValue.
			bean.setRadioMode(fetcher.parseIntValue(row.getString("radio")));
			beans.add(bean);
		}
		return beans;
	}
}
