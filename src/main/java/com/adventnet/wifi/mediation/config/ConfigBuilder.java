package com.adventnet.wifi.mediation.config;

import com.adventnet.wifi.mediation.beans.AbstractBean;
import com.adventnet.wifi.mediation.beans.RadiusBean;
import com.adventnet.wifi.mediation.beans.RadiusBeanList;
import com.adventnet.wifi.mediation.exception.MediationException;
import com.adventnet.wifi.mediation.relational.ConfigOperation;
import com.adventnet.wifi.mediation.relational.DataObject;
import com.adventnet.wifi.mediation.relational.Row;

import java.util.List;

/**
 * RADIUS server changes of a device that names its servers by address (RadiusServerConfigurationTemplate):
 * a RadiusTable row (the bean's values) for a server added or changed, a DeleteRadiusTable row
 * (ipAddress) for a server removed. A server added that the device has already is changed; a
 * server removed that it does not have is refused.
 */
public class ConfigBuilder
{
	public static ConfigOperation buildRadiusOperation(RadiusBeanList changes, RadiusBeanList current) throws MediationException
	{
		DataObject data = new DataObject();
		List beans = changes.getRadiusBeanList();
		for (int i = 0; beans != null && i < beans.size(); i++)
		{
			RadiusBean bean = (RadiusBean) beans.get(i);
			String address = bean.getIPAddress();
			boolean present = find(current, address) != null;
			if (bean.getOperationType() == 3)
			{
				if (!present)
				{
					throw new MediationException("RADIUS server " + address + " is not configured on the device");
				}
				Row row = new Row("DeleteRadiusTable");
				row.set("ipAddress", address);
				data.add(row);
				continue;
			}
			Row row = new Row("RadiusTable");
			row.copyValues((Row) bean.getData());
			row.set("ipAddress", address);
			row.set("operationType", Integer.valueOf(present ? 2 : 1));
			data.add(row);
		}
		return new ConfigOperation("RadiusServerConfigurationTemplate", data);
	}

	/** The RadiusBeans of the array in a list. */
	public static RadiusBeanList toRadiusBeanList(AbstractBean[] beans)
	{
		RadiusBeanList list = new RadiusBeanList();
		for (int i = 0; beans != null && i < beans.length; i++)
		{
			if (beans[i] instanceof RadiusBean)
			{
				list.addRadiusBean((RadiusBean) beans[i]);
			}
		}
		return list;
	}

	private static RadiusBean find(RadiusBeanList list, String address)
	{
		List beans = (list == null) ? null : list.getRadiusBeanList();
		for (int i = 0; beans != null && i < beans.size(); i++)
		{
			RadiusBean bean = (RadiusBean) beans.get(i);
			if (address != null && address.equals(bean.getIPAddress()))
			{
				return bean;
			}
		}
		return null;
	}
}
