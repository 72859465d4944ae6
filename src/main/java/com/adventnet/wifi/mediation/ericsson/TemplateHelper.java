package com.adventnet.wifi.mediation.ericsson;

import com.adventnet.wifi.mediation.Device;
import com.adventnet.wifi.mediation.beans.SSIDBean;
import com.adventnet.wifi.mediation.beans.VLANBean;
import com.adventnet.wifi.mediation.exception.MediationException;
import com.adventnet.wifi.mediation.relational.ConfigOperation;
import com.adventnet.wifi.mediation.relational.DataObject;
import com.adventnet.wifi.mediation.relational.Row;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * The SSID and VLAN rows of an Ericsson ABS access point's configuration templates.
 */
public class TemplateHelper
{
	/**
	 * SSIDConfigurationTemplate: the SSIDConfigurationTable row (ssid, broadcastSSID "true" or
	 * "false", vlan, radioIndex, operationType) with the rows of the bean's authentication and
	 * encryption tables.
	 */
	public static ConfigOperation buildSsidOperation(Device device, SSIDBean bean) throws MediationException
	{
		if (bean.getSSID() == null)
		{
			throw new MediationException("No SSID given for " + device);
		}
		DataObject data = new DataObject();
		Row row = new Row("SSIDConfigurationTable");
		row.set("ssid", bean.getSSID());
		row.set("broadcastSSID", String.valueOf(bean.isBroadcastEnabled()));
		if (bean.getVLANBean() != null)
		{
			row.set("vlan", Integer.valueOf(bean.getVLANID()));
		}
		row.set("radioIndex", Integer.valueOf(bean.getRadioIndex()));
		row.set("operationType", Integer.valueOf(bean.getOperationType()));
		data.addRow(row);
		DataObject all = (DataObject) bean.getAllData();
		String[] tables = {"AuthenticationTable", "EncryptionTable", "WEPTable"};
		for (int t = 0; t < tables.length; t++)
		{
			data.addRows(tables[t], all.getRows(tables[t]));
		}
		ConfigOperation operation = new ConfigOperation("SSIDConfigurationTemplate", data);
		operation.setBean(bean);
		return operation;
	}

	/**
	 * VLANDeleteTable rows (vlanID, vlanName) of the access point's VLANs: the bean's VLAN, or
	 * every VLAN with all.
	 */
	public static void addDeviceVlanRows(Device device, VLANBean bean, DataObject data, boolean all) throws MediationException
	{
		Object found = SsidHelper.fetchVlanDetails(device, false, all ? null : String.valueOf(bean.getVLANID()), null);
		if (found == null)
		{
			throw new MediationException("VLAN " + bean.getVLANID() + " is not configured on " + device);
		}
		HashMap vlans = (HashMap) ((List) found).get(0);
		for (Iterator it = vlans.keySet().iterator(); it.hasNext();)
		{
			String id = (String) it.next();
			Row row = new Row("VLANDeleteTable");
			row.set("vlanID", Integer.valueOf(id));
			row.set("vlanName", vlans.get(id));
			data.addRow(row);
		}
	}

	/**
	 * The VLANTable row of the bean (vlanID, vlanName) and a VLANTransportTable row (vlanID,
	 * transportName) for each transport given; with tagged the transports carry the VLAN tagged.
	 */
	public static void addVlanRows(DataObject data, VLANBean bean, List transports, boolean tagged)
	{
		Row row = new Row("VLANTable");
		row.set("vlanID", Integer.valueOf(bean.getVLANID()));
		if (bean.getVLANName() != null)
		{
			row.set("vlanName", bean.getVLANName());
		}
		data.addRow(row);
		for (int i = 0; transports != null && i < transports.size(); i++)
		{
			Row transport = new Row("VLANTransportTable");
			transport.set("vlanID", Integer.valueOf(bean.getVLANID()));
			transport.set("transportName", transports.get(i));
			transport.set("tagged", String.valueOf(tagged));
			data.addRow(transport);
		}
	}
}
