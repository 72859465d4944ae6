package com.adventnet.wifi.mediation.cisco;

import com.adventnet.wifi.mediation.CmdResult;
import com.adventnet.wifi.mediation.ConfigResult;
import com.adventnet.wifi.mediation.Device;
import com.adventnet.wifi.mediation.beans.RadiusBean;
import com.adventnet.wifi.mediation.beans.SSIDBean;
import com.adventnet.wifi.mediation.config.ConfigExecutor;
import com.adventnet.wifi.mediation.exception.MediationException;
import com.adventnet.wifi.mediation.relational.ConfigOperation;
import com.adventnet.wifi.mediation.relational.DataObject;
import com.adventnet.wifi.mediation.relational.Row;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads an IOS access point's running configuration ("show running-config"): its RADIUS servers
 * (radius-server host lines, with the global radius-server timeout and retransmit) and its SSIDs
 * as IOS before 12.3 writes them, inside the radio interfaces:
 * <pre>
 * interface Dot11Radio0
 *  ssid lab
 *     vlan 10
 *     guest-mode
 *     max-associations 20
 * </pre>
 * Dot11Radio0 is the 2.4 GHz radio (radio mode 0), Dot11Radio1 the 5 GHz one (mode 1).
 */
public class CiscoParser
{
	/** Block header ("interface Dot11Radio0") to the lines under it, in the order of the config. */
	protected LinkedHashMap blocks = new LinkedHashMap();
	private final List radiusBeans = new ArrayList();
	protected final List ssidBeans = new ArrayList();

	public void parse(String config)
	{
		blocks = toBlocks(config);
		parseRadius();
		parseSsids();
	}

	/** The RADIUS servers of the config (RadiusBean). */
	public List getBeanList()
	{
		return radiusBeans;
	}

	/** The SSIDs of the radios (SSIDBean). */
	public List getSsidBeans()
	{
		return ssidBeans;
	}

	/**
	 * The VLANs of the device's radio subinterfaces (interface Dot11RadioN.V with encapsulation
	 * dot1Q V): VLAN id to the bridge-group of its subinterface, read from its running config.
	 */
	public static java.util.HashMap getVlanMap(Device device) throws MediationException
	{
		LinkedHashMap blocks = toBlocks(fetchRunningConfig(device));
		java.util.HashMap vlans = new java.util.HashMap();
		Pattern sub = Pattern.compile("^interface\\s+Dot11Radio\\d+\\.(\\d+)");
		for (Iterator it = blocks.keySet().iterator(); it.hasNext();)
		{
			String header = (String) it.next();
			Matcher m = sub.matcher(header);
			if (!m.find())
			{
				continue;
			}
			String vlan = m.group(1);
			String bridgeGroup = vlan;
			List lines = (List) blocks.get(header);
			for (int i = 0; i < lines.size(); i++)
			{
				String[] words = words((String) lines.get(i));
				if (words.length >= 3 && "encapsulation".equals(words[0]) && words[1].equalsIgnoreCase("dot1Q"))
				{
					vlan = words[2];
				}
				else if (words.length == 2 && "bridge-group".equals(words[0]))
				{
					bridgeGroup = words[1];
				}
			}
			vlans.put(vlan, bridgeGroup);
		}
		return vlans;
	}

	/** The reply of the device to the show_running_config command of GetConfigurationTemplate. */
	static String fetchRunningConfig(Device device) throws MediationException
	{
		ConfigResult result = ConfigExecutor.execute(new ConfigOperation("GetConfigurationTemplate", new DataObject()), device);
		List replies = result.getResultList();
		for (int i = 0; i < replies.size(); i++)
		{
			CmdResult reply = (CmdResult) replies.get(i);
			if (reply.getCommand() != null && reply.getCommand().indexOf("show_running_config") != -1 && reply.getCommandOutput() != null)
			{
				return reply.getCommandOutput();
			}
		}
		throw new MediationException("Failed to retrieve the configuration of " + device.getDeviceName());
	}

	/**
	 * The config's blocks: each line that does not start with a blank is a header, the lines
	 * that do belong to it (kept with their indentation). "!" lines end a block.
	 */
	static LinkedHashMap toBlocks(String config)
	{
		LinkedHashMap blocks = new LinkedHashMap();
		if (config == null)
		{
			return blocks;
		}
		String[] lines = config.split("\r?\n|\r");
		List current = null;
		for (int i = 0; i < lines.length; i++)
		{
			String line = lines[i];
			if (line.trim().length() == 0 || line.trim().startsWith("!"))
			{
				current = null;
				continue;
			}
			if (!Character.isWhitespace(line.charAt(0)))
			{
				String header = line.trim();
				current = (List) blocks.get(header);
				if (current == null)
				{
					current = new ArrayList();
					blocks.put(header, current);
				}
			}
			else if (current != null)
			{
				current.add(line);
			}
		}
		return blocks;
	}

	static String[] words(String line)
	{
		String text = line.trim();
		return (text.length() == 0) ? new String[0] : text.split("\\s+");
	}

	static int indent(String line)
	{
		int i = 0;
		while (i < line.length() && Character.isWhitespace(line.charAt(i)))
		{
			i++;
		}
		return i;
	}

	/** The radio index of a header "interface Dot11RadioN", else -1. */
	static int radioIndex(String header)
	{
		Matcher m = Pattern.compile("^interface\\s+Dot11Radio(\\d+)$").matcher(header);
		return m.find() ? Integer.parseInt(m.group(1)) : -1;
	}

	private void parseRadius()
	{
		radiusBeans.clear();
		int timeout = -1;
		int retries = -1;
		for (Iterator it = blocks.keySet().iterator(); it.hasNext();)
		{
			String[] w = words((String) it.next());
			if (w.length == 3 && "radius-server".equals(w[0]) && "timeout".equals(w[1]))
			{
				timeout = Integer.parseInt(w[2]);
			}
			else if (w.length == 3 && "radius-server".equals(w[0]) && "retransmit".equals(w[1]))
			{
				retries = Integer.parseInt(w[2]);
			}
		}
		for (Iterator it = blocks.keySet().iterator(); it.hasNext();)
		{
			String[] w = words((String) it.next());
			if (w.length < 3 || !"radius-server".equals(w[0]) || !"host".equals(w[1]))
			{
				continue;
			}
			RadiusBean bean = new RadiusBean();
			bean.setIPAddress(w[2]);
			bean.setTimeout(timeout);
			bean.setRetries(retries);
			for (int i = 3; i + 1 < w.length; i++)
			{
				if ("auth-port".equals(w[i]))
				{
					bean.setAuthPort(Integer.parseInt(w[++i]));
				}
				else if ("acct-port".equals(w[i]))
				{
					bean.setAccountingPort(Integer.parseInt(w[++i]));
				}
				else if ("timeout".equals(w[i]))
				{
					bean.setTimeout(Integer.parseInt(w[++i]));
				}
				else if ("retransmit".equals(w[i]))
				{
					bean.setRetries(Integer.parseInt(w[++i]));
				}
				else if ("key".equals(w[i]))
				{
					// "key 7 <encrypted>" or "key <text>"
					bean.setSecretKey(w[w.length - 1]);
					break;
				}
			}
			radiusBeans.add(bean);
		}
	}

	/** The SSID blocks inside the radio interfaces. */
	protected void parseSsids()
	{
		ssidBeans.clear();
		for (Iterator it = blocks.keySet().iterator(); it.hasNext();)
		{
			String header = (String) it.next();
			int radio = radioIndex(header);
			if (radio == -1)
			{
				continue;
			}
			List lines = (List) blocks.get(header);
			for (int i = 0; i < lines.size(); i++)
			{
				String line = (String) lines.get(i);
				String[] w = words(line);
				if (w.length != 2 || !"ssid".equals(w[0]))
				{
					continue;
				}
				List settings = new ArrayList();
				int depth = indent(line);
				while (i + 1 < lines.size() && indent((String) lines.get(i + 1)) > depth)
				{
					settings.add(lines.get(++i));
				}
				ssidBeans.add(toSsidBean(w[1], settings, radio));
			}
		}
	}

	/** An SSIDBean of the SSID's setting lines (vlan, guest-mode, max-associations). */
	protected static SSIDBean toSsidBean(String ssid, List settings, int radio)
	{
		Row row = new Row("SSIDTable");
		row.set("ssid", ssid);
		row.set("guestMode", Boolean.FALSE);
		for (int i = 0; i < settings.size(); i++)
		{
			String[] w = words((String) settings.get(i));
			if (w.length == 2 && "vlan".equals(w[0]))
			{
				row.set("vlan", Integer.valueOf(w[1]));
			}
			else if (w.length == 1 && "guest-mode".equals(w[0]))
			{
				row.set("guestMode", Boolean.TRUE);
			}
			else if (w.length == 2 && "max-associations".equals(w[0]))
			{
				row.set("associationLimit", Integer.valueOf(w[1]));
			}
		}
		row.set("radioIndex", Integer.valueOf(radio));
		DataObject data = new DataObject();
		data.add(row);
		SSIDBean bean = new SSIDBean(data);
		bean.setRadioMode((radio == 1) ? 1 : 0);
		return bean;
	}
}
