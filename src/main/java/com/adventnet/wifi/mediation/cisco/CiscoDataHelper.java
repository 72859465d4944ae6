/*
 * buildConfigObject and buildDeleteObject both get the radioIndex from the device's fetcher, which
 * ConfigBase supplies, for the bean's radio mode. The config object holds the bean's SSIDTable
 * values and copies of its other tables' rows, each keyed by the bean's ssid and that radioIndex.
 * The delete object holds only an SSIDTable row with those two key columns.
 */
package com.adventnet.wifi.mediation.cisco;

import com.adventnet.wifi.mediation.Device;
import com.adventnet.wifi.mediation.beans.SSIDBean;
import com.adventnet.wifi.mediation.config.ConfigBase;
import com.adventnet.wifi.mediation.config.RadioInterfaceInfo;
import com.adventnet.wifi.mediation.exception.MediationException;
import com.adventnet.wifi.mediation.relational.DataObject;
import com.adventnet.wifi.mediation.relational.Row;

import java.util.List;

/**
 * The rows of an SSID change of a Cisco access point: its SSIDTable row (the bean's values with
 * the radioIndex of the radio of its radio mode) and the rows of its authentication, encryption
 * and VLAN tables, each with that radioIndex.
 */
public class CiscoDataHelper
{
	/**
	 * The class has no fields, so the one shared instance carries no state between calls.
	 */
	private static final CiscoDataHelper INSTANCE = new CiscoDataHelper();

	public static CiscoDataHelper getInstance()
	{
		return INSTANCE;
	}

	public DataObject buildConfigObject(SSIDBean bean, Device device) throws MediationException
	{
		// The index is looked up once so that every row built below gets the same radioIndex.
		int radio = radioIndex(bean, device);
		DataObject data = new DataObject();
		Row ssid = new Row("SSIDTable");
		ssid.copyValues((Row) bean.getData());
		// ssid and radioIndex are set after copyValues, so they replace the values copied from the
		// bean's row.
		ssid.set("ssid", bean.getSSID());
		ssid.set("radioIndex", Integer.valueOf(radio));
		data.add(ssid);
		DataObject all = (DataObject) bean.getAllData();
		List tables = all.getTableNames();
		for (int t = 0; t < tables.size(); t++)
		{
			String table = (String) tables.get(t);
			// The bean's own SSIDTable rows are skipped here; the SSIDTable row is already built
			// above.
			if ("SSIDTable".equals(table))
			{
				continue;
			}
			List rows = all.getRows(table);
			for (int r = 0; r < rows.size(); r++)
			{
				Row row = (Row) ((Row) rows.get(r)).clone();
				// Each copied row gets the same ssid and radioIndex as the SSIDTable row, tying it
				// to that SSID.
				row.set("ssid", bean.getSSID());
				row.set("radioIndex", Integer.valueOf(radio));
				data.add(row);
			}
		}
		return data;
	}

	public DataObject buildDeleteObject(SSIDBean bean, Device device) throws MediationException
	{
		// Only the key columns ssid and radioIndex are set; none of the bean's other values go
		// into the delete.
		Row row = new Row("SSIDTable");
		row.set("ssid", bean.getSSID());
		row.set("radioIndex", Integer.valueOf(radioIndex(bean, device)));
		DataObject data = new DataObject();
		data.add(row);
		return data;
	}

	private static int radioIndex(SSIDBean bean, Device device) throws MediationException
	{
		// The radio is chosen by the bean's radio mode through the fetcher that ConfigBase returns
		// for this device.
		RadioInterfaceInfo radio = ConfigBase.getFetcher(device).getRadioInterfaceInfo(device, bean.getRadioMode());
		return radio.getRadioIndex();
	}
}
