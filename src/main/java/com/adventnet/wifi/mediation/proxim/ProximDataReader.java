package com.adventnet.wifi.mediation.proxim;

import com.adventnet.wifi.mediation.Device;
import com.adventnet.wifi.mediation.beans.RadiusBean;
import com.adventnet.wifi.mediation.beans.SSIDBean;
import com.adventnet.wifi.mediation.config.RadioInterfaceInfo;
import com.adventnet.wifi.mediation.exception.MediationException;
import com.adventnet.wifi.mediation.parser.TemplateDataFetcher;
import com.adventnet.wifi.mediation.relational.ConfigOperation;
import com.adventnet.wifi.mediation.relational.DataObject;
import com.adventnet.wifi.mediation.relational.Row;

import java.util.List;

/**
 * The SSIDs and RADIUS servers of the Proxim access points. An SSID is an SSIDTable row of
 * SSIDConfigurationTemplate, with the rows of its security tables; the row's radioMode column
 * holds the index of the radio interface the SSID is on.
 */
class ProximDataReader
{
	private final Device device;
	private final ProximDOFetcher fetcher;
	private SSIDBean bean;
	private int radioIndex;

	ProximDataReader(Device device, SSIDBean bean, int radioIndex, ProximDOFetcher fetcher)
	{
		this(device, fetcher);
		this.bean = bean;
		this.radioIndex = radioIndex;
	}

	ProximDataReader(Device device, ProximDOFetcher fetcher)
	{
		this.device = device;
		this.fetcher = fetcher;
	}

	/** The operation that sets the bean's SSID, with its security tables, on the radio. */
	ConfigOperation build()
	{
		DataObject data = new DataObject();
		Row ssidRow = new Row("SSIDTable");
		ssidRow.copyValues((Row) bean.getData());
		ssidRow.set("ssid", bean.getSSID());
		ssidRow.set("radioMode", Integer.valueOf(radioIndex));
		data.addRow(ssidRow);
		DataObject all = (DataObject) bean.getAllData();
		List tables = all.getTableNames();
		for (int t = 0; t < tables.size(); t++)
		{
			String table = (String) tables.get(t);
			if ("SSIDTable".equals(table))
			{
				continue;
			}
			List rows = all.getRows(table);
			for (int r = 0; r < rows.size(); r++)
			{
				Row row = (Row) ((Row) rows.get(r)).clone();
				row.set("radioMode", Integer.valueOf(radioIndex));
				data.addRow(row);
			}
		}
		return new ConfigOperation("SSIDConfigurationTemplate", data);
	}

	/** One bean per SSIDTable row, with its radio's mode and index. */
	SSIDBean[] fetchSsidBeans() throws MediationException
	{
		DataObject data = TemplateDataFetcher.fetchDataObject(device, "SSIDConfigurationTemplate");
		List ssidRows = data.getRows("SSIDTable");
		List radios = fetcher.getRadioInterfaces(device);
		SSIDBean[] beans = new SSIDBean[ssidRows.size()];
		for (int i = 0; i < beans.length; i++)
		{
			Row ssidRow = (Row) ssidRows.get(i);
			int index = ssidRow.getInt("radioMode");
			DataObject ssidData = new DataObject();
			ssidData.addRow(ssidRow);
			List tables = data.getTableNames();
			for (int t = 0; t < tables.size(); t++)
			{
				String table = (String) tables.get(t);
				List rows = data.getRows(table);
				for (int r = 0; !"SSIDTable".equals(table) && r < rows.size(); r++)
				{
					Row row = (Row) rows.get(r);
					if (row.getInt("radioMode") == index)
					{
						ssidData.addRow(row);
					}
				}
			}
			beans[i] = new SSIDBean(ssidData);
			beans[i].setRadioIndex(index);
			for (int r = 0; r < radios.size(); r++)
			{
				RadioInterfaceInfo radio = (RadioInterfaceInfo) radios.get(r);
				if (radio.getRadioIndex() == index)
				{
					beans[i].setRadioMode(radio.getRadioMode());
				}
			}
		}
		return beans;
	}

	/** The RADIUS server of a RadiusServerTable row; null for an empty entry (no or 0.0.0.0 address). */
	static RadiusBean toRadiusBean(Row row)
	{
		String address = row.getString("ipAddress");
		if (address == null || address.trim().length() == 0 || "0.0.0.0".equals(address.trim()))
		{
			return null;
		}
		return new RadiusBean(row.clone());
	}
}
