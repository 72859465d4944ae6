package com.adventnet.wifi.mediation.config;

import com.adventnet.wifi.mediation.Device;
import com.adventnet.wifi.mediation.beans.AbstractBean;
import com.adventnet.wifi.mediation.beans.DataBean;
import com.adventnet.wifi.mediation.exception.MediationException;
import com.adventnet.wifi.mediation.parser.TemplateDataFetcher;
import com.adventnet.wifi.mediation.relational.DataObject;
import com.adventnet.wifi.mediation.relational.Row;

import java.util.ArrayList;
import java.util.List;

/**
 * What a bean asks to change, and the radio interfaces the change can go to.
 */
public class BeanFlagChecker
{
	/** True when the caller set the parameter on the bean (it is in the bean's changed values). */
	public static boolean isParameterSet(String parameter, AbstractBean bean)
	{
		Object data = bean.getData();
		return (data instanceof Row) && ((Row) data).isColumnPresent(parameter);
	}

	/**
	 * The radio interfaces of the given radio indexes, in their order (all of the device's radio
	 * interfaces for null); an index the device does not have gets an interface without channel.
	 */
	public static List checkBeanFlags(Device device, int[] radioIndexes) throws MediationException
	{
		List radios = findRadioInterfaces(device, false);
		if (radioIndexes == null)
		{
			return radios;
		}
		List selected = new ArrayList(radioIndexes.length);
		for (int i = 0; i < radioIndexes.length; i++)
		{
			RadioInterfaceInfo found = new RadioInterfaceInfo(radioIndexes[i], 0);
			for (int r = 0; r < radios.size(); r++)
			{
				if (((RadioInterfaceInfo) radios.get(r)).getRadioIndex() == radioIndexes[i])
				{
					found = (RadioInterfaceInfo) radios.get(r);
					break;
				}
			}
			selected.add(found);
		}
		return selected;
	}

	/**
	 * The device's radio interfaces as drivers read them whose radio rows name the channel by the
	 * physical layer (DSSSChannel, FHSSChannel or OFDMChannel, the one with a value) and whose index
	 * column may be radioMode: the rows of RadioConfigurationTable of RadioConfigurationTemplate.
	 */
	public static List fetchRadioInterfaces(Device device) throws MediationException
	{
		List rows = TemplateDataFetcher.fetchWith(device, "RadioConfigurationTemplate", null, null, false).getRows("RadioConfigurationTable");
		String[] channelColumns = {"FHSSChannel", "DSSSChannel", "OFDMChannel"};
		int[] phyTypes = {RadioInterfaceInfo.PHY_FHSS, RadioInterfaceInfo.PHY_DSSS, RadioInterfaceInfo.PHY_OFDM};
		List radios = new ArrayList(rows.size());
		for (int i = 0; i < rows.size(); i++)
		{
			Row row = (Row) rows.get(i);
			int index = row.isColumnPresent("radioIndex") ? row.getInt("radioIndex") : row.getInt("radioMode");
			RadioInterfaceInfo radio = null;
			for (int c = 0; c < channelColumns.length && radio == null; c++)
			{
				if (row.get(channelColumns[c]) != null && row.getInt(channelColumns[c]) > 0)
				{
					radio = new RadioInterfaceInfo(index, row.getInt(channelColumns[c]), phyTypes[c]);
				}
			}
			radios.add((radio != null) ? radio : new RadioInterfaceInfo(index, row.getInt("channel")));
		}
		return radios;
	}

	/** A DataBean of the device's system values (SystemTable of its SystemTemplate, over SNMP). */
	public static List fetchSystemBeans(Device device) throws MediationException
	{
		List rows = TemplateDataFetcher.fetch(device, "SystemTemplate").getRows("SystemTable");
		List beans = new ArrayList(rows.size());
		for (int i = 0; i < rows.size(); i++)
		{
			beans.add(new DataBean((Row) rows.get(i)));
		}
		return beans;
	}

	/** The device's radio interfaces (RadioInterfaceInfo) as its driver reads them. */
	public static List getConfigs(Device device) throws MediationException
	{
		return ConfigBase.getFetcher(device).fetchRadioInterfaces(device);
	}

	/** The radio interface of the index in the list, or null when none has it. */
	public static RadioInterfaceInfo findByRadioIndex(List radios, int radioIndex)
	{
		for (int i = 0; i < radios.size(); i++)
		{
			RadioInterfaceInfo radio = (RadioInterfaceInfo) radios.get(i);
			if (radio.getRadioIndex() == radioIndex)
			{
				return radio;
			}
		}
		return null;
	}

	/**
	 * The device's radio interfaces (RadioInterfaceInfo): the rows of RadioConfigurationTable in
	 * its RadioConfigurationTemplate, each with its radioIndex and channel.
	 *
	 * @param failIfNone true: a device without radio interfaces is an error
	 */
	public static List findRadioInterfaces(Device device, boolean failIfNone) throws MediationException
	{
		DataObject data = TemplateDataFetcher.fetch(device, "RadioConfigurationTemplate");
		List rows = data.getRows("RadioConfigurationTable");
		List radios = new ArrayList(rows.size());
		for (int i = 0; i < rows.size(); i++)
		{
			Row row = (Row) rows.get(i);
			radios.add(new RadioInterfaceInfo(row.getInt("radioIndex"), row.getInt("channel")));
		}
		if (failIfNone && radios.isEmpty())
		{
			throw new MediationException("No radio interface found on " + device);
		}
		return radios;
	}
}
