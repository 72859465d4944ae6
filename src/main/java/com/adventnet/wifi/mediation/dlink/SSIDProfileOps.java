package com.adventnet.wifi.mediation.dlink;

import com.adventnet.wifi.mediation.ConfigResult;
import com.adventnet.wifi.mediation.Device;
import com.adventnet.wifi.mediation.beans.SSIDBean;
import com.adventnet.wifi.mediation.config.ConfigExecutor;
import com.adventnet.wifi.mediation.config.ConfigReader;
import com.adventnet.wifi.mediation.exception.MediationException;
import com.adventnet.wifi.mediation.relational.ConfigOperation;
import com.adventnet.wifi.mediation.relational.DataObject;
import com.adventnet.wifi.mediation.relational.Row;

import java.util.ArrayList;
import java.util.List;

/**
 * The service profiles of a wireless switch (DWS-1008): an SSID with its authentication,
 * encryption and VLAN settings under a service name, given to the access points of a port list
 * ("1,3-5").
 * <ul>
 * <li>ServiceProfileConfigurationTemplate: the bean's tables, its SSIDTable row with serviceName
 * and operationType 1 (add), 2 (update) or 3 (delete);</li>
 * <li>ServiceProfileTemplate: the profiles, SSIDTable rows (serviceName, ssid, ...) with the
 * rows of their other tables carrying the serviceName;</li>
 * <li>ServiceProfileAssociationTemplate, table APServiceTable: portIndex, serviceName and
 * operationType 1 (add), 3 (remove); ServiceProfileClearTable: portIndex, to clear a port's
 * profiles first.</li>
 * </ul>
 */
public class SSIDProfileOps
{
	static final String PROFILE_CONFIG_TEMPLATE = "ServiceProfileConfigurationTemplate";
	static final String PROFILE_TEMPLATE = "ServiceProfileTemplate";
	static final String ASSOCIATION_TEMPLATE = "ServiceProfileAssociationTemplate";

	public static ConfigResult createProfile(Device device, SSIDBean ssidBean, String serviceName) throws MediationException
	{
		return ConfigExecutor.execute(profileOperation(ssidBean, serviceName, 1), device);
	}

	public static ConfigResult updateProfile(Device device, SSIDBean ssidBean, String serviceName) throws MediationException
	{
		return ConfigExecutor.execute(profileOperation(ssidBean, serviceName, 2), device);
	}

	public static ConfigResult deleteProfile(Device device, String serviceName) throws MediationException
	{
		return deleteProfile(device, serviceName, false);
	}

	/**
	 * Deletes the profile; with deleteAssociatedAPs the ports that carry it are taken off it first,
	 * as the switch refuses to delete a profile in use.
	 */
	public static ConfigResult deleteProfile(Device device, String serviceName, boolean deleteAssociatedAPs) throws MediationException
	{
		DataObject data = new DataObject();
		if (deleteAssociatedAPs)
		{
			List ports = ConfigReader.fetch(device, ASSOCIATION_TEMPLATE, null).getRows("APServiceTable");
			for (int i = 0; i < ports.size(); i++)
			{
				Row port = (Row) ports.get(i);
				if (serviceName.equals(port.getString("serviceName")))
				{
					data.add(associationRow(port.getInt("portIndex"), serviceName, 3));
				}
			}
		}
		Row row = new Row("SSIDTable");
		row.set("serviceName", serviceName);
		row.set("operationType", Integer.valueOf(3));
		data.add(row);
		return ConfigExecutor.execute(new ConfigOperation(PROFILE_CONFIG_TEMPLATE, data), device);
	}

	/** The service names of the switch's profiles. */
	public static List getProfiles(Device device) throws MediationException
	{
		List rows = ConfigReader.fetch(device, PROFILE_TEMPLATE, null).getRows("SSIDTable");
		List names = new ArrayList(rows.size());
		for (int i = 0; i < rows.size(); i++)
		{
			String name = ((Row) rows.get(i)).getString("serviceName");
			if (name != null && !names.contains(name))
			{
				names.add(name);
			}
		}
		return names;
	}

	/** The profile as an SSIDBean, or null when the switch has no such profile. */
	public static SSIDBean getProfileAsSSIDBean(Device device, String serviceName) throws MediationException
	{
		List beans = toBeans(ConfigReader.fetch(device, PROFILE_TEMPLATE, null), serviceName);
		return beans.isEmpty() ? null : (SSIDBean) beans.get(0);
	}

	/** An SSIDBean of each profile of the switch. */
	public static List fetchSsidBeans(Device device) throws MediationException
	{
		return toBeans(ConfigReader.fetch(device, PROFILE_TEMPLATE, null), null);
	}

	/**
	 * Gives the profiles to the ports of the list; replace true clears the ports' profiles first so
	 * that they carry just these, false adds these to what they carry.
	 */
	public static ConfigResult associateProfiles(Device device, List serviceNames, String portList, boolean replace) throws MediationException
	{
		int[] ports = parsePortList(portList);
		DataObject data = new DataObject();
		for (int p = 0; p < ports.length; p++)
		{
			if (replace)
			{
				Row clear = new Row("ServiceProfileClearTable");
				clear.set("portIndex", Integer.valueOf(ports[p]));
				data.add(clear);
			}
			for (int s = 0; s < serviceNames.size(); s++)
			{
				data.add(associationRow(ports[p], (String) serviceNames.get(s), 1));
			}
		}
		return ConfigExecutor.execute(new ConfigOperation(ASSOCIATION_TEMPLATE, data), device);
	}

	public static ConfigResult disassociateProfile(Device device, String serviceName, String portList) throws MediationException
	{
		int[] ports = parsePortList(portList);
		DataObject data = new DataObject();
		for (int p = 0; p < ports.length; p++)
		{
			data.add(associationRow(ports[p], serviceName, 3));
		}
		return ConfigExecutor.execute(new ConfigOperation(ASSOCIATION_TEMPLATE, data), device);
	}

	/** The ports of a list such as "1,3-5" (1, 3, 4, 5). */
	static int[] parsePortList(String portList) throws MediationException
	{
		List ports = new ArrayList();
		String[] parts = portList.split(",");
		try
		{
			for (int i = 0; i < parts.length; i++)
			{
				String part = parts[i].trim();
				if (part.length() == 0)
				{
					continue;
				}
				int dash = part.indexOf('-');
				int from = Integer.parseInt((dash == -1 ? part : part.substring(0, dash)).trim());
				int to = (dash == -1) ? from : Integer.parseInt(part.substring(dash + 1).trim());
				if (to < from)
				{
					throw new MediationException("Invalid port range " + part + " in " + portList);
				}
				for (int port = from; port <= to; port++)
				{
					ports.add(Integer.valueOf(port));
				}
			}
		}
		catch (NumberFormatException ex)
		{
			throw new MediationException("Invalid port list " + portList);
		}
		int[] result = new int[ports.size()];
		for (int i = 0; i < result.length; i++)
		{
			result[i] = ((Integer) ports.get(i)).intValue();
		}
		return result;
	}

	private static Row associationRow(int port, String serviceName, int operationType)
	{
		Row row = new Row("APServiceTable");
		row.set("portIndex", Integer.valueOf(port));
		row.set("serviceName", serviceName);
		row.set("operationType", Integer.valueOf(operationType));
		return row;
	}

	private static ConfigOperation profileOperation(SSIDBean ssidBean, String serviceName, int operationType)
	{
		DataObject data = new DataObject();
		DataObject all = (DataObject) ssidBean.getAllData();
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
				row.set("serviceName", serviceName);
				data.add(row);
			}
		}
		Row row = new Row("SSIDTable");
		row.copyValues((Row) ssidBean.getData());
		row.set("serviceName", serviceName);
		row.set("operationType", Integer.valueOf(operationType));
		data.add(row);
		ConfigOperation operation = new ConfigOperation(PROFILE_CONFIG_TEMPLATE, data);
		operation.setBean(ssidBean);
		return operation;
	}

	/** The profiles' SSIDBeans, each with the rows of its service name; all when name is null. */
	private static List toBeans(DataObject profiles, String serviceName)
	{
		List beans = new ArrayList();
		List ssids = profiles.getRows("SSIDTable");
		List tables = profiles.getTableNames();
		for (int i = 0; i < ssids.size(); i++)
		{
			Row ssid = (Row) ssids.get(i);
			String name = ssid.getString("serviceName");
			if (serviceName != null && !serviceName.equals(name))
			{
				continue;
			}
			DataObject data = new DataObject();
			data.add(ssid);
			for (int t = 0; t < tables.size(); t++)
			{
				String table = (String) tables.get(t);
				if ("SSIDTable".equals(table))
				{
					continue;
				}
				List rows = profiles.getRows(table);
				for (int r = 0; r < rows.size(); r++)
				{
					Row row = (Row) rows.get(r);
					if (name != null && name.equals(row.getString("serviceName")))
					{
						data.add(row);
					}
				}
			}
			beans.add(new SSIDBean(data));
		}
		return beans;
	}
}
