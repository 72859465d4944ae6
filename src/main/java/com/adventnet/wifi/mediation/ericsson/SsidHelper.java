package com.adventnet.wifi.mediation.ericsson;

import com.adventnet.wifi.mediation.Device;
import com.adventnet.wifi.mediation.beans.AuthenticationSettings;
import com.adventnet.wifi.mediation.beans.EncryptionSettings;
import com.adventnet.wifi.mediation.beans.RadioBean;
import com.adventnet.wifi.mediation.beans.RadiusBean;
import com.adventnet.wifi.mediation.beans.SSIDBean;
import com.adventnet.wifi.mediation.config.ConfigLoader;
import com.adventnet.wifi.mediation.exception.MediationException;
import com.adventnet.wifi.mediation.parser.ResultParser;
import com.adventnet.wifi.mediation.relational.ConfigOperation;
import com.adventnet.wifi.mediation.relational.DataObject;
import com.adventnet.wifi.mediation.relational.Row;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * The SSIDs, WEP keys, RADIUS authentication templates and VLANs of an Ericsson ABS access point,
 * read from the replies of its command line ("key : value" lines and tables).
 */
public class SsidHelper
{
	/**
	 * The WEP settings of the access point (GetWEPTemplate, wep_details): { key type "64bit" or
	 * "128bit" (null without WEP), String[4] keys 1 to 4 ("Key 1" ...), Integer transmit key
	 * index from 0 ("Default Key" 1 to 4) }.
	 */
	public static Object[] fetchWepConfig(Device device) throws MediationException
	{
		String reply = (String) EricssonHelper.executeCommand(device, "GetWEPTemplate", "WEPTable", "wep_details");
		ResultParser wep = ResultParser.parse(reply, "WEP", ":");
		String[] keys = new String[4];
		String type = null;
		if (wep.isParsed())
		{
			for (int i = 0; i < keys.length; i++)
			{
				keys[i] = wep.getValue("Key " + (i + 1));
			}
			int length = wep.getIntValue("Key Length");
			type = (length == 64 || length == 40) ? "64bit" : (length == 128 || length == 104) ? "128bit" : null;
		}
		return new Object[] {type, keys, Integer.valueOf(wep.getIntValue("Default Key") - 1)};
	}

	/**
	 * The SSID of a transport's reply (ssid_details): SSID, Broadcast SSID, VLAN ID and, with
	 * fetchAll, its Authentication (open, shared) and whether it uses WEP (Privacy).
	 */
	public static SSIDBean parseSsidBean(String reply, Device device, boolean fetchAll)
	{
		ResultParser ssid = ResultParser.parse(reply, "SSID", ":");
		SSIDBean bean = new SSIDBean();
		if (!ssid.isParsed())
		{
			return bean;
		}
		bean.setSSID(ssid.getValue("SSID"));
		bean.setBroadcast(ssid.getBooleanValue("Broadcast SSID"));
		if (ssid.getIntValue("VLAN ID") > 0)
		{
			bean.setVLANID(ssid.getIntValue("VLAN ID"));
		}
		if (!fetchAll)
		{
			return bean;
		}
		String auth = ssid.getValue("Authentication");
		AuthenticationSettings settings = new AuthenticationSettings();
		if (auth != null && auth.toLowerCase().indexOf("shared") != -1)
		{
			settings.setSharedAuthenticationType(8);
		}
		else
		{
			settings.setOpenAuthenticationType(2);
		}
		bean.setAuthenticationDetails(settings);
		if (ssid.getBooleanValue("Privacy"))
		{
			bean.setEncryptionDetails(new EncryptionSettings());
		}
		return bean;
	}

	/** The radio mode of the radio of the index in the list of the access point's radios. */
	public static void applyRadioDetails(SSIDBean bean, List radios, int radioIndex)
	{
		for (int i = 0; radios != null && i < radios.size(); i++)
		{
			RadioBean radio = (RadioBean) radios.get(i);
			if (radio != null && radio.getRadioIndex() == radioIndex)
			{
				bean.setRadioMode(radio.getRadioMode());
			}
		}
	}

	/** Puts the access point's WEP keys (fetchWepConfig) into an SSID that uses WEP. */
	public static void applyWepConfig(Device device, SSIDBean bean, Object[] wep)
	{
		EncryptionSettings settings = bean.getEncryptionDetails();
		if (settings == null || wep == null || wep[0] == null)
		{
			return;
		}
		int length = "64bit".equals(wep[0]) ? EncryptionSettings.WEP_KEYLEN_64 : EncryptionSettings.WEP_KEYLEN_128;
		String[] keys = (String[]) wep[1];
		int transmit = ((Integer) wep[2]).intValue();
		for (int i = 0; i < keys.length; i++)
		{
			if (keys[i] != null && keys[i].length() > 0)
			{
				settings.enableWEPEncryption(i, ConfigLoader.regroup(keys[i], "-", 2, ""), length, i == transmit);
			}
		}
	}

	/** The names of the access point's RADIUS authentication templates (template_list, Name). */
	public static List fetchTemplateNames(Device device) throws MediationException
	{
		String reply = (String) EricssonHelper.executeCommand(device, "GetAuthTemplateList", "AuthTemplateTable", "template_list");
		return new ArrayList(EricssonHelper.splitByKey(reply, "Name").keySet());
	}

	/**
	 * The RADIUS servers of the authentication template (template_details): Radius Server, Port,
	 * Accounting Port and, with isAllFeature, Timeout and Retries.
	 */
	public static List fetchTemplateBeans(Device device, boolean isAllFeature, String templateName) throws MediationException
	{
		DataObject data = new DataObject();
		Row row = new Row("AuthTemplateTable");
		row.set("templateName", templateName);
		data.addRow(row);
		List replies = EricssonHelper.toResultList(EricssonHelper.executeOperation(new ConfigOperation("GetAuthTemplate", data), device, "template_details"));
		List beans = new ArrayList();
		for (int i = 0; i < replies.size(); i++)
		{
			ResultParser server = ResultParser.parse((String) replies.get(i), "Radius Server", ":");
			if (!server.isParsed())
			{
				continue;
			}
			RadiusBean bean = new RadiusBean();
			bean.setIPAddress(server.getValue("Radius Server"));
			bean.setAuthPort(server.getIntValue("Port"));
			bean.setAccountingPort(server.getIntValue("Accounting Port"));
			if (isAllFeature)
			{
				bean.setTimeout(server.getIntValue("Timeout"));
				bean.setRetries(server.getIntValue("Retries"));
			}
			beans.add(bean);
		}
		return beans;
	}

	/**
	 * The access point's VLANs (vlan_details, VLAN ID to name), those of the id and name given
	 * (null for any): a List of one map, or null when it has none.
	 */
	public static Object fetchVlanDetails(Device device, boolean isAllFeature, String vlanId, String vlanName) throws MediationException
	{
		String reply = (String) EricssonHelper.executeCommand(device, "GetVLANTemplate", "VLANTable", "vlan_details");
		HashMap vlans = EricssonHelper.splitByKey(reply, "VLAN ID");
		HashMap selected = new HashMap();
		for (Iterator it = vlans.keySet().iterator(); it.hasNext();)
		{
			Object id = it.next();
			Object value = vlans.get(id);
			String name = (value instanceof List) ? (String) ((List) value).get(0) : (String) value;
			if ((vlanId == null || vlanId.equals(id)) && (vlanName == null || vlanName.equals(name)))
			{
				selected.put(id, name);
			}
		}
		if (selected.isEmpty())
		{
			return null;
		}
		List list = new ArrayList(1);
		list.add(selected);
		return list;
	}
}
