package com.adventnet.wifi.mediation.symbol;

import com.adventnet.wifi.mediation.Device;
import com.adventnet.wifi.mediation.beans.AuthenticationSettings;
import com.adventnet.wifi.mediation.beans.EncryptionSettings;
import com.adventnet.wifi.mediation.beans.SSIDBean;
import com.adventnet.wifi.mediation.exception.MediationException;
import com.adventnet.wifi.mediation.parser.TemplateDataFetcher;
import com.adventnet.wifi.mediation.relational.ConfigOperation;
import com.adventnet.wifi.mediation.relational.DataObject;
import com.adventnet.wifi.mediation.relational.Row;

import java.util.ArrayList;
import java.util.List;

/**
 * The SSID of the Symbol 4131 family (and the Intel 2011 built on it): SSIDConfigurationTemplate
 * with an SSIDTable row (ssidName, authType, wepEnable, transmitKey), an SSIDInfoTable row
 * (guestMode, wepKeyLen) and the WEPTable key rows.
 */
public class Symbol4131Helper
{
	public static DataObject fetchSsidConfig(Device device) throws MediationException
	{
		return TemplateDataFetcher.fetch(device, "SSIDConfigurationTemplate");
	}

	/** The device's SSIDTable row of the bean's SSID, or null when the device has no such SSID. */
	public static Row findSsidRow(Device device, SSIDBean bean) throws MediationException
	{
		List rows = fetchSsidConfig(device).getRows("SSIDTable");
		for (int i = 0; i < rows.size(); i++)
		{
			Row row = (Row) rows.get(i);
			if (bean.getSSID() != null && bean.getSSID().equals(row.getString("ssidName")))
			{
				return row;
			}
		}
		return null;
	}

	/** The SSIDs of the device: one bean per SSIDTable row, with its name and broadcast setting. */
	public static List fetchBeanList(Device device) throws MediationException
	{
		DataObject data = fetchSsidConfig(device);
		List rows = data.getRows("SSIDTable");
		Row info = data.getFirstRow("SSIDInfoTable");
		List beans = new ArrayList(rows.size());
		for (int i = 0; i < rows.size(); i++)
		{
			Row row = (Row) rows.get(i);
			SSIDBean bean = new SSIDBean();
			bean.setSSID(row.getString("ssidName"));
			if (info != null && info.isColumnPresent("guestMode"))
			{
				bean.setBroadcast(info.getBoolean("guestMode"));
			}
			beans.add(bean);
		}
		return beans;
	}

	/** Sets the bean's SSID name and broadcast setting on the device's SSID. */
	public static ConfigOperation createSsidOperation(Device device, SSIDBean bean) throws MediationException
	{
		Row ssidRow = new Row("SSIDTable");
		ssidRow.set("ssidName", bean.getSSID());
		DataObject data = new DataObject();
		data.addRow(ssidRow);
		Row changed = (Row) bean.getData();
		if (changed.isColumnPresent("guestMode"))
		{
			Row info = new Row("SSIDInfoTable");
			info.set("guestMode", Boolean.valueOf(bean.isBroadcastEnabled()));
			data.addRow(info);
		}
		return new ConfigOperation("SSIDConfigurationTemplate", data);
	}

	/** The bean's authentication settings, new ones set on it when it has none. */
	public static AuthenticationSettings getAuthenticationSettings(SSIDBean bean)
	{
		AuthenticationSettings settings = bean.getAuthenticationDetails();
		if (settings == null)
		{
			settings = new AuthenticationSettings();
			bean.setAuthenticationDetails(settings);
		}
		return settings;
	}

	/** The bean's encryption settings, new ones set on it when it has none. */
	public static EncryptionSettings getEncryptionSettings(SSIDBean bean)
	{
		EncryptionSettings settings = bean.getEncryptionDetails();
		if (settings == null)
		{
			settings = new EncryptionSettings();
			bean.setEncryptionDetails(settings);
		}
		return settings;
	}
}
