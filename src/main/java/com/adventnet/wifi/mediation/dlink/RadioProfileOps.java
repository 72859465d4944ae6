package com.adventnet.wifi.mediation.dlink;

import com.adventnet.wifi.mediation.ConfigResult;
import com.adventnet.wifi.mediation.Device;
import com.adventnet.wifi.mediation.beans.RadioBean;
import com.adventnet.wifi.mediation.config.ConfigExecutor;
import com.adventnet.wifi.mediation.config.ConfigReader;
import com.adventnet.wifi.mediation.config.RadioConfigHelper;
import com.adventnet.wifi.mediation.exception.MediationException;
import com.adventnet.wifi.mediation.relational.ConfigOperation;
import com.adventnet.wifi.mediation.relational.DataObject;
import com.adventnet.wifi.mediation.relational.Row;

import java.util.ArrayList;
import java.util.List;

/**
 * The radio profiles of a wireless switch (DWS-1008): named sets of radio settings that the
 * switch's access points (by their port index) take.
 * <ul>
 * <li>RadioProfileConfigurationTemplate, table RadioProfileTable: a profile's settings under its
 * profileName, with operationType 1 (add), 2 (update) or 3 (delete);</li>
 * <li>RadioProfileTemplate, table RadioProfileTable: the profiles (profileName and settings);</li>
 * <li>RadioProfileAssociationTemplate, table APRadioTable: portIndex, radioIndex, profileName;</li>
 * <li>APConfigTemplate, table APConfigTable: an access point's settings by its portIndex;</li>
 * <li>RadioConfigurationTemplate, table RadioConfigurationTable: the radios of the switch's access
 * points.</li>
 * </ul>
 */
public class RadioProfileOps
{
	static final String PROFILE_CONFIG_TEMPLATE = "RadioProfileConfigurationTemplate";
	static final String PROFILE_TABLE = "RadioProfileTable";

	public static ConfigResult createProfile(Device device, String profileName, RadioBean radioBean) throws MediationException
	{
		return ConfigExecutor.execute(profileOperation(profileName, radioBean, 1), device);
	}

	public static ConfigResult updateProfile(Device device, String profileName, RadioBean radioBean) throws MediationException
	{
		return ConfigExecutor.execute(profileOperation(profileName, radioBean, 2), device);
	}

	public static ConfigResult deleteProfile(Device device, String profileName) throws MediationException
	{
		return deleteProfile(device, profileName, false);
	}

	/**
	 * Deletes the profile. The access points that use it are moved off it first (their
	 * APRadioTable rows with operationType 3) when deleteAssociatedAPs is true; otherwise the switch
	 * refuses the delete of a profile in use.
	 */
	public static ConfigResult deleteProfile(Device device, String profileName, boolean deleteAssociatedAPs) throws MediationException
	{
		DataObject data = new DataObject();
		if (deleteAssociatedAPs)
		{
			DataObject aps = new DataObject();
			boolean inUse = false;
			List radios = ConfigReader.fetch(device, "RadioConfigurationTemplate", null).getRows("RadioConfigurationTable");
			for (int i = 0; i < radios.size(); i++)
			{
				Row radio = (Row) radios.get(i);
				if (profileName.equals(radio.getString("profileName")))
				{
					Row row = new Row("APRadioTable");
					row.copyValues(radio);
					row.set("operationType", Integer.valueOf(3));
					aps.add(row);
					inUse = true;
				}
			}
			if (inUse)
			{
				ConfigExecutor.execute(new ConfigOperation("RadioProfileAssociationTemplate", aps), device);
			}
		}
		Row row = new Row(PROFILE_TABLE);
		row.set("profileName", profileName);
		row.set("operationType", Integer.valueOf(3));
		data.add(row);
		return ConfigExecutor.execute(new ConfigOperation(PROFILE_CONFIG_TEMPLATE, data), device);
	}

	/** The names of the switch's radio profiles. */
	public static List getProfiles(Device device) throws MediationException
	{
		List rows = ConfigReader.fetch(device, "RadioProfileTemplate", null).getRows(PROFILE_TABLE);
		List names = new ArrayList(rows.size());
		for (int i = 0; i < rows.size(); i++)
		{
			String name = ((Row) rows.get(i)).getString("profileName");
			if (name != null && !names.contains(name))
			{
				names.add(name);
			}
		}
		return names;
	}

	/** The settings of the profile, or null when the switch has no such profile. */
	public static Row getProfileDetails(Device device, String profileName) throws MediationException
	{
		DataObject input = new DataObject();
		Row asked = new Row(PROFILE_TABLE);
		asked.set("profileName", profileName);
		input.add(asked);
		List rows = ConfigReader.fetch(device, "RadioProfileTemplate", input).getRows(PROFILE_TABLE);
		for (int i = 0; i < rows.size(); i++)
		{
			Row row = (Row) rows.get(i);
			if (profileName.equals(row.getString("profileName")))
			{
				return row;
			}
		}
		return null;
	}

	/** The settings of the access point on the port. */
	public static DataObject getApDataObject(Device device, int portIndex) throws MediationException
	{
		DataObject input = new DataObject();
		Row row = new Row("APConfigTable");
		row.set("portIndex", Integer.valueOf(portIndex));
		input.add(row);
		return ConfigReader.fetch(device, "APConfigTemplate", input);
	}

	/**
	 * Gives the profile to the radios of the access points on the ports; radioConfigItems says
	 * which of their radios (1 the first, 2 the second, 3 both).
	 */
	public static ConfigResult associateProfile(Device device, String profileName, int[] portIndexes, int radioConfigItems) throws MediationException
	{
		DataObject data = new DataObject();
		for (int i = 0; i < portIndexes.length; i++)
		{
			for (int radio = 1; radio <= 2; radio++)
			{
				if ((radioConfigItems & radio) == 0)
				{
					continue;
				}
				Row row = new Row("APRadioTable");
				row.set("portIndex", Integer.valueOf(portIndexes[i]));
				row.set("radioIndex", Integer.valueOf(radio));
				row.set("profileName", profileName);
				data.add(row);
			}
		}
		return ConfigExecutor.execute(new ConfigOperation("RadioProfileAssociationTemplate", data), device);
	}

	public static List getRadioBeans(Device device) throws MediationException
	{
		return fetchRadioBeans(device);
	}

	/** A RadioBean of each radio of the switch's access points. */
	public static List fetchRadioBeans(Device device) throws MediationException
	{
		return RadioConfigHelper.createRadioBeans(device, null, null);
	}

	/** The settings of the bean for the radio it names (radioIndex). */
	public static ConfigOperation buildRadioConfig(Device device, RadioBean radioBean) throws MediationException
	{
		Row row = new Row("RadioConfigurationTable");
		row.copyValues((Row) radioBean.getData());
		RadioConfigHelper.applyRadioLimits(device, row);
		DataObject data = new DataObject();
		data.add(row);
		ConfigOperation operation = new ConfigOperation("RadioConfigurationTemplate", data);
		operation.setBean(radioBean);
		return operation;
	}

	private static ConfigOperation profileOperation(String profileName, RadioBean radioBean, int operationType)
	{
		Row row = new Row(PROFILE_TABLE);
		row.copyValues((Row) radioBean.getData());
		RadioConfigHelper.prepareRadioRow(null, row);
		RadioConfigHelper.completeRadioRow(null, row);
		row.set("profileName", profileName);
		row.set("operationType", Integer.valueOf(operationType));
		DataObject data = new DataObject();
		data.add(row);
		ConfigOperation operation = new ConfigOperation(PROFILE_CONFIG_TEMPLATE, data);
		operation.setBean(radioBean);
		return operation;
	}
}
