package com.adventnet.wifi.mediation.netgear;

import com.adventnet.wifi.mediation.Device;
import com.adventnet.wifi.mediation.beans.SSIDBean;
import com.adventnet.wifi.mediation.exception.MediationException;
import com.adventnet.wifi.mediation.parser.TemplateDataFetcher;
import com.adventnet.wifi.mediation.relational.DataObject;
import com.adventnet.wifi.mediation.relational.Row;

import java.util.ArrayList;
import java.util.List;

/**
 * The SSIDs of the Netgear models with several of them (WG302): every row of SSIDTable is one
 * SSID, with the rows of the other tables that carry the same ssidIndex.
 */
public class SsidHelper extends ConfigTemplateBuilder
{
	public List getSsidBeans(Device element) throws MediationException
	{
		DataObject data = TemplateDataFetcher.fetch(element, "SSIDConfigurationTemplate");
		List ssidRows = data.getRows("SSIDTable");
		List beans = new ArrayList();
		for (int i = 0; ssidRows != null && i < ssidRows.size(); i++)
		{
			Row ssidRow = (Row) ssidRows.get(i);
			DataObject ssidData = new DataObject();
			ssidData.addRow(ssidRow);
			List tables = data.getTableNames();
			for (int t = 0; t < tables.size(); t++)
			{
				String table = (String) tables.get(t);
				if ("SSIDTable".equals(table))
				{
					continue;
				}
				List rows = data.getRows(table);
				for (int r = 0; r < rows.size(); r++)
				{
					Row row = (Row) rows.get(r);
					Object index = row.get("ssidIndex");
					if (index == null || index.equals(ssidRow.get("ssidIndex")))
					{
						ssidData.addRow(row);
					}
				}
			}
			beans.add(new SSIDBean(ssidData));
		}
		return beans;
	}
}
