package com.adventnet.wifi.mediation.netgear;

import com.adventnet.wifi.mediation.Device;
import com.adventnet.wifi.mediation.beans.RadiusBean;
import com.adventnet.wifi.mediation.beans.SSIDBean;
import com.adventnet.wifi.mediation.beans.VLANBean;
import com.adventnet.wifi.mediation.exception.MediationException;
import com.adventnet.wifi.mediation.parser.TemplateDataFetcher;
import com.adventnet.wifi.mediation.relational.ConfigOperation;
import com.adventnet.wifi.mediation.relational.DataObject;
import com.adventnet.wifi.mediation.relational.Row;

import java.util.ArrayList;
import java.util.List;

/**
 * The Netgear access points' SSID, VLAN and RADIUS server rows: one SSID (with its security
 * tables) in SSIDConfigurationTemplate, the VLANs in VLANConfigurationTemplate, and a primary and
 * a backup RADIUS server in one row of RadiusTable.
 */
public class ConfigTemplateBuilder
{
	/**
	 * One RadiusTable row: the first server's values as they are, the second's (the backup) with
	 * the prefix "backup" ("backupIpAddress", "backupKey", ...). Servers after the second are not
	 * kept by the device.
	 */
	public Row createRadiusRow(Device agent, List beanList) throws MediationException
	{
		Row row = new Row("RadiusTable");
		if (beanList.size() > 2)
		{
			throw new MediationException("At most two RADIUS servers can be set on " + agent);
		}
		for (int i = 0; i < beanList.size(); i++)
		{
			Row server = (Row) ((RadiusBean) beanList.get(i)).getData();
			List columns = server.getColumns();
			for (int c = 0; c < columns.size(); c++)
			{
				String column = (String) columns.get(c);
				String name = (i == 0) ? column : "backup" + Character.toUpperCase(column.charAt(0)) + column.substring(1);
				row.set(name, server.get(column));
			}
		}
		return row;
	}

	/** The SSID row and its security and VLAN tables, set through SSIDConfigurationTemplate. */
	public ConfigOperation createSsidOperation(Device element, SSIDBean ssidBean) throws MediationException
	{
		DataObject data = new DataObject();
		data.add((DataObject) ssidBean.getAllData());
		Row changed = (Row) ssidBean.getData();
		Row ssidRow = data.getFirstRow("SSIDTable");
		if (ssidRow == null)
		{
			data.addRow(changed);
		}
		else
		{
			ssidRow.copyValues(changed);
		}
		return new ConfigOperation("SSIDConfigurationTemplate", data);
	}

	/** The SSID the device broadcasts, with its security and VLAN tables. */
	public List getSsidBeans(Device element) throws MediationException
	{
		List beans = new ArrayList(1);
		DataObject data = TemplateDataFetcher.fetch(element, "SSIDConfigurationTemplate");
		if (data.isRowsPresent("SSIDTable"))
		{
			beans.add(new SSIDBean(data));
		}
		return beans;
	}

	public List getVlanBeans(Device element) throws MediationException
	{
		List beans = new ArrayList(4);
		DataObject data = TemplateDataFetcher.fetch(element, "VLANConfigurationTemplate");
		List rows = data.getRows("VLANTable");
		for (int i = 0; rows != null && i < rows.size(); i++)
		{
			beans.add(new VLANBean(rows.get(i)));
		}
		return beans;
	}
}
