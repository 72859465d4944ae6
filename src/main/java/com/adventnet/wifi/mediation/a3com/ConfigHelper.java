/*
 * Two paths use the A3comDOFetcher's radio list. buildSsidOperation turns one SSIDBean into a
 * single SSIDConfigurationTemplate operation, and every row of that operation carries the
 * interfaceIndex of the radio found for the bean's mode. fetchSsidBeans goes the other way: it
 * runs GetSSIDTemplate, wraps each resulting SSIDTable row in a bean, and takes the radio mode
 * back from the radio whose index matches.
 */
package com.adventnet.wifi.mediation.a3com;

import com.adventnet.wifi.mediation.Device;
import com.adventnet.wifi.mediation.beans.SSIDBean;
import com.adventnet.wifi.mediation.config.ConfigExecutor;
import com.adventnet.wifi.mediation.config.ConfigResolver;
import com.adventnet.wifi.mediation.config.RadioInterfaceInfo;
import com.adventnet.wifi.mediation.exception.MediationException;
import com.adventnet.wifi.mediation.relational.ConfigOperation;
import com.adventnet.wifi.mediation.relational.DataObject;
import com.adventnet.wifi.mediation.relational.Row;

import java.util.ArrayList;
import java.util.List;

/**
 * The SSIDs of a 3Com access point, one per wireless interface: SSIDTable rows keyed by
 * interfaceIndex, read with GetSSIDTemplate and changed with SSIDConfigurationTemplate (with the
 * rows of the bean's authentication, encryption and VLAN tables).
 */
public class ConfigHelper
{
	public static ConfigOperation buildSsidOperation(A3comDOFetcher fetcher, SSIDBean bean, Device device) throws MediationException
	{
		// findRadio gives the first RadioInterfaceInfo in the list with that mode and skips
		// elements of any other type; with no match the change is refused here.
		RadioInterfaceInfo radio = findRadio(fetcher.getRadioBeans(device), bean.getRadioMode());
		if (radio == null)
		{
			throw new MediationException("No wireless interface of radio mode " + bean.getRadioMode() + " on " + device);
		}
		DataObject data = new DataObject();
		DataObject all = (DataObject) bean.getAllData();
		List tables = all.getTableNames();
		// SSIDTable is skipped in this loop because its row is built separately below from
		// bean.getData().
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
				// interfaceIndex is set on the clone rather than on the row obtained from the
				// bean's data.
				Row row = (Row) ((Row) rows.get(r)).clone();
				row.set("interfaceIndex", Integer.valueOf(radio.getRadioIndex()));
				data.add(row);
			}
		}
		Row row = new Row("SSIDTable");
		// interfaceIndex is set after copyValues, so the radio's index replaces any interfaceIndex
		// copied from the bean.
		row.copyValues((Row) bean.getData());
		row.set("interfaceIndex", Integer.valueOf(radio.getRadioIndex()));
		data.add(row);
		ConfigOperation operation = new ConfigOperation("SSIDConfigurationTemplate", data);
		operation.setBean(bean);
		return operation;
	}

	/** An SSIDBean of each wireless interface's SSID, its radio mode that of the interface. */
	public List fetchSsidBeans(A3comDOFetcher fetcher, Device device) throws MediationException
	{
		DataObject input = new DataObject();
		input.addRow(new Row("SSIDTable"));
		// The template runs with a single empty SSIDTable row as input, and its output is resolved
		// against the same template name.
		DataObject result = ConfigResolver.resolve(device, "GetSSIDTemplate", ConfigExecutor.executeTemplate(device, "GetSSIDTemplate", input));
		List rows = result.getRows("SSIDTable");
		// The radio list is fetched only when there are rows; with none the loop below never runs.
		List radios = rows.isEmpty() ? null : fetcher.getRadioBeans(device);
		List beans = new ArrayList(rows.size());
		for (int i = 0; i < rows.size(); i++)
		{
			Row row = (Row) rows.get(i);
			DataObject data = new DataObject();
			data.add(row);
			SSIDBean bean = new SSIDBean(data);
			// Every radio is checked, so if several share the row's index the last one sets the
			// mode; if none matches, the bean keeps whatever mode it had. Example: interfaceIndex
			// 2 with radios of index 1 and 2 takes the mode of the second.
			for (int r = 0; r < radios.size(); r++)
			{
				Object radio = radios.get(r);
				if (radio instanceof RadioInterfaceInfo && ((RadioInterfaceInfo) radio).getRadioIndex() == row.getInt("interfaceIndex"))
				{
					bean.setRadioMode(((RadioInterfaceInfo) radio).getRadioMode());
				}
			}
			beans.add(bean);
		}
		return beans;
	}

	private static RadioInterfaceInfo findRadio(List radios, int radioMode)
	{
		for (int i = 0; i < radios.size(); i++)
		{
			Object radio = radios.get(i);
			if (radio instanceof RadioInterfaceInfo && ((RadioInterfaceInfo) radio).getRadioMode() == radioMode)
			{
				return (RadioInterfaceInfo) radio;
			}
		}
		return null;
	}
}
