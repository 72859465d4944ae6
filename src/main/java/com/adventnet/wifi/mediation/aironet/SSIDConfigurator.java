package com.adventnet.wifi.mediation.aironet;

import com.adventnet.wifi.mediation.Device;
import com.adventnet.wifi.mediation.beans.AuthenticationSettings;
import com.adventnet.wifi.mediation.beans.RadiusBean;
import com.adventnet.wifi.mediation.beans.SSIDBean;
import com.adventnet.wifi.mediation.exception.MediationException;
import com.adventnet.wifi.mediation.parser.TemplateDataFetcher;
import com.adventnet.wifi.mediation.relational.ConfigOperation;
import com.adventnet.wifi.mediation.relational.DataObject;
import com.adventnet.wifi.mediation.relational.Row;

import java.util.ArrayList;
import java.util.List;

/**
 * The SSID of one radio of an Aironet access point (its MainSSIDTable row, keyed by radioIndex)
 * with the tables of its authentication and encryption settings, its VLAN, and the RADIUS servers
 * its EAP and MAC authentication use, in the SSIDConfiguration template.
 * <p>
 * The access point keeps its RADIUS servers in RadiusServerTable (RadiusServerConfiguration
 * template): hostName, authPort, acctPort, timeOut, key, retries by index, a blank hostName being
 * a free entry, and the SNMP truth values eapAuth and macAuth (1 true, 2 false) saying what a
 * server is used for. A server of the bean that the access point does not have yet takes a free
 * index.
 */
public class SSIDConfigurator
{
	static final String TEMPLATE = "SSIDConfiguration";
	static final String RADIUS_TEMPLATE = "RadiusServerConfiguration";

	private final SSIDBean bean;
	private final int radioIndex;
	private AironetDOFetcher fetcher;

	public SSIDConfigurator(Device device, SSIDBean bean, int radioIndex)
	{
		this.bean = bean;
		this.radioIndex = radioIndex;
	}

	/** The driver that builds the RADIUS server rows. */
	public void setDOFetcher(AironetDOFetcher fetcher)
	{
		this.fetcher = fetcher;
	}

	public ConfigOperation configure(Device d) throws MediationException
	{
		DataObject data = new DataObject();
		Row ssid = new Row("MainSSIDTable");
		ssid.copyValues((Row) bean.getData());
		ssid.set("radioIndex", Integer.valueOf(radioIndex));
		data.add(ssid);

		DataObject all = (DataObject) bean.getAllData();
		String[] tables = {"AuthenticationTable", "EncryptionTable", "WEPTable"};
		for (int t = 0; t < tables.length; t++)
		{
			List rows = all.getRows(tables[t]);
			for (int r = 0; r < rows.size(); r++)
			{
				Row row = (Row) ((Row) rows.get(r)).clone();
				row.set("radioIndex", Integer.valueOf(radioIndex));
				data.add(row);
			}
		}
		if (bean.getVLANBean() != null)
		{
			data.add(AironetDOFetcher.buildVLANRow(bean.getVLANBean(), bean.getOperationType()));
		}
		AuthenticationSettings auth = bean.getAuthenticationDetails();
		if (auth != null && (auth.getEAPRadiusServers() != null || auth.getMACRadiusServers() != null))
		{
			addRadiusServers(d, data, auth);
		}
		ConfigOperation operation = new ConfigOperation(TEMPLATE, data);
		operation.setBean(bean);
		return operation;
	}

	/**
	 * Marks the servers of the EAP and MAC lists as used for that authentication, each on the
	 * access point's entry of its address or on a free entry.
	 */
	private void addRadiusServers(Device d, DataObject data, AuthenticationSettings auth) throws MediationException
	{
		if (fetcher == null)
		{
			throw new MediationException("No driver given to build the RADIUS servers of " + d);
		}
		List current = TemplateDataFetcher.fetchDataObject(d, RADIUS_TEMPLATE).getRows("RadiusServerTable");
		List used = new ArrayList();
		List rows = new ArrayList();
		List[] lists = {auth.getEAPRadiusServers(), auth.getMACRadiusServers()};
		String[] flags = {"eapAuth", "macAuth"};
		for (int l = 0; l < lists.length; l++)
		{
			if (lists[l] == null)
			{
				continue;
			}
			for (int i = 0; i < lists[l].size(); i++)
			{
				RadiusBean server = (RadiusBean) lists[l].get(i);
				Row row = findRow(rows, server.getIPAddress());
				if (row == null)
				{
					int index = findIndex(current, server.getIPAddress(), used);
					if (index == -1)
					{
						throw new MediationException("No free RADIUS server entry on " + d + " for " + server.getIPAddress());
					}
					used.add(Integer.valueOf(index));
					row = fetcher.buildRadiusRow(server, index);
					rows.add(row);
				}
				row.set(flags[l], Integer.valueOf(1));
			}
		}
		data.addRows(rows);
	}

	private static Row findRow(List rows, String host)
	{
		for (int i = 0; i < rows.size(); i++)
		{
			Row row = (Row) rows.get(i);
			if (host != null && host.trim().equals(row.getString("hostName")))
			{
				return row;
			}
		}
		return null;
	}

	/** The index of the entry of the host, else the first free entry not used yet, else -1. */
	private static int findIndex(List current, String host, List used)
	{
		int free = -1;
		for (int i = 0; i < current.size(); i++)
		{
			Row row = (Row) current.get(i);
			String hostName = row.getString("hostName");
			Integer index = row.getInteger("index");
			if (index == null || used.contains(index))
			{
				continue;
			}
			if (hostName != null && host != null && hostName.trim().equals(host.trim()))
			{
				return index.intValue();
			}
			if (free == -1 && (hostName == null || hostName.trim().length() == 0))
			{
				free = index.intValue();
			}
		}
		return free;
	}

	/**
	 * The RADIUS servers of the access point as RadiusBeans, in two lists: those used for EAP
	 * authentication (and those that do not say), and those used for MAC authentication. Free
	 * entries are left out.
	 */
	public static List getRadiusServerRows(DataObject radiusDO)
	{
		List eap = new ArrayList();
		List mac = new ArrayList();
		List rows = radiusDO.getRows("RadiusServerTable");
		for (int i = 0; i < rows.size(); i++)
		{
			Row row = (Row) rows.get(i);
			String host = row.getString("hostName");
			if (host == null || host.trim().length() == 0)
			{
				continue;
			}
			Row data = new Row("RadiusTable");
			data.copyValues(row);
			data.set("ipAddress", host.trim());
			if (row.isColumnPresent("timeOut"))
			{
				data.set("timeout", row.get("timeOut"));
			}
			RadiusBean server = new RadiusBean(data);
			if (!row.isColumnPresent("eapAuth") || isTrue(row.get("eapAuth")))
			{
				eap.add(server);
			}
			if (isTrue(row.get("macAuth")))
			{
				mac.add(server);
			}
		}
		List lists = new ArrayList(2);
		lists.add(eap);
		lists.add(mac);
		return lists;
	}

	/**
	 * The SSIDBean of each radio's main SSID (the MainSSIDTable rows with an ssid), with the rows
	 * of the other tables that have its radioIndex.
	 */
	public static List extractSSIDBeans(Device device, DataObject ssidDO)
	{
		List beans = new ArrayList();
		List rows = ssidDO.getRows("MainSSIDTable");
		List tables = ssidDO.getTableNames();
		for (int i = 0; i < rows.size(); i++)
		{
			Row row = (Row) rows.get(i);
			String ssid = row.getString("ssid");
			if (ssid == null || ssid.trim().length() == 0)
			{
				continue;
			}
			Row ssidRow = (Row) row.clone();
			ssidRow.setTableName("SSIDTable");
			ssidRow.set("mainSSID", Boolean.TRUE);
			DataObject data = new DataObject();
			data.add(ssidRow);
			if (row.isColumnPresent("radioIndex"))
			{
				Row key = new Row("MainSSIDTable");
				key.set("radioIndex", row.get("radioIndex"));
				for (int t = 0; t < tables.size(); t++)
				{
					String table = (String) tables.get(t);
					if (!"MainSSIDTable".equals(table))
					{
						data.addRows(table, ssidDO.getRows(table, key));
					}
				}
			}
			beans.add(new SSIDBean(data));
		}
		return beans;
	}

	private static boolean isTrue(Object value)
	{
		return value != null && ("1".equals(value.toString().trim()) || "true".equalsIgnoreCase(value.toString().trim()));
	}
}
