/*
 * Runs a show command on a device, parses its text into per-interface column maps keyed by
 * interface name, and writes those maps to the device's stored interface rows. Cisco and Foundry
 * share parseShowInterfaces, while Alaxala is parsed inline. All paths go through run, which
 * returns null on a failed command so nothing is stored. They also go through store, which
 * updates, adds and deletes rows in one update.
 */
package com.adventnet.ncm.devicemgmt.utils;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ncm.util.NCMLookupUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the interfaces of a device from its CLI into NCMResourceInterfaceInfo (INTERFACENAME,
 * IFADMINSTATUS and IFOPERSTATUS as "up"/"down", IPADDRESS, IFNETMASK, IFINSPEED and IFOUTSPEED
 * in bit/s, as text). Interfaces the device no longer shows are removed.
 * <br>Cisco and Foundry print "show interfaces" as blocks headed "&lt;name&gt; is &lt;state&gt;,
 * line protocol is &lt;state&gt;", with "Internet address is a.b.c.d/nn" and "BW n Kbit";
 * Alaxala lists "show interfaces summary" as lines "&lt;port&gt; : &lt;status&gt; &lt;link&gt;
 * &lt;media&gt;".
 */
public class CLIInterfacesInfoPopulator
{
	private static final Logger LOGGER = Logger.getLogger(CLIInterfacesInfoPopulator.class.getName());

	/**
	 * The header Gi0/1 is administratively down, line protocol is down gives name Gi0/1, admin
	 * down and oper down; [^,]* skips text such as (connected) after the state, and MULTILINE lets
	 * ^ match at every line.
	 */
	private static final Pattern HEADER = Pattern.compile("^(\\S+) is (administratively down|up|down|deleted)[^,]*, line protocol is (\\w+)", Pattern.MULTILINE);
	private static final Pattern ADDRESS = Pattern.compile("Internet address is (\\d+\\.\\d+\\.\\d+\\.\\d+)/(\\d+)");
	/**
	 * BW 100000 Kbit is stored as 100000000 bit/s.
	 */
	private static final Pattern BANDWIDTH = Pattern.compile("BW (\\d+) Kbit");
	private static final Pattern ALAXALA_PORT = Pattern.compile("^\\s*(\\d+/\\d+)\\s*:\\s*(\\w+)\\s+(\\w+)(?:\\s+(\\S+))?", Pattern.MULTILINE);
	/**
	 * The letter picks the unit: 10GBASE-SR is 10 times 10^9, while 100MBASE and 100BASE are both
	 * 100 times 10^6.
	 */
	private static final Pattern ALAXALA_SPEED = Pattern.compile("^(\\d+)(G|M)?BASE", Pattern.CASE_INSENSITIVE);

	private static CLIInterfacesInfoPopulator instance = null;

	private CLIInterfacesInfoPopulator()
	{
	}

	public static synchronized CLIInterfacesInfoPopulator getInstance()
	{
		if(instance == null)
		{
			instance = new CLIInterfacesInfoPopulator();
		}
		return instance;
	}

	public void populateCiscoInterfacesInfo(Long resourceId) throws Exception
	{
		String output = run(resourceId, "show interfaces");
		if(output != null)
		{
			store(resourceId, parseShowInterfaces(output));
		}
	}

	public void populateFoundryInterfacesInfo(Long resourceId, String personality, String protocol) throws Exception
	{
		String output = run(resourceId, "show interfaces");
		if(output != null)
		{
			store(resourceId, parseShowInterfaces(output));
		}
	}

	public void populateAlaxalaInterfacesInfo(Long resourceId) throws Exception
	{
		String output = run(resourceId, "show interfaces summary");
		if(output == null)
		{
			return;
		}
		Map<String, Map<String, Object>> interfaces = new LinkedHashMap<String, Map<String, Object>>();
		Matcher m = ALAXALA_PORT.matcher(output);
		while(m.find())
		{
			Map<String, Object> info = new HashMap<String, Object>();
			// Status active means admin up and any other status means down; only a link of up
			// counts as oper up.
			info.put("IFADMINSTATUS", m.group(2).equalsIgnoreCase("active") ? "up" : "down");
			info.put("IFOPERSTATUS", m.group(3).equalsIgnoreCase("up") ? "up" : "down");
			if(m.group(4) != null)
			{
				Matcher s = ALAXALA_SPEED.matcher(m.group(4));
				if(s.find())
				{
					long speed = Long.parseLong(s.group(1)) * ("G".equalsIgnoreCase(s.group(2)) ? 1000000000L : 1000000L);
					info.put("IFINSPEED", String.valueOf(speed));
					info.put("IFOUTSPEED", String.valueOf(speed));
				}
			}
			// A repeated port keeps the later line's values.
			interfaces.put(m.group(1), info);
		}
		store(resourceId, interfaces);
	}

	private String run(Long resourceId, String command)
	{
		String output = ShowCommandUtil.getInstance().executeShowCommand(resourceId, command);
		// Both null and the failure text return null, and the callers then skip store, so the
		// stored interfaces stay as they were.
		if(output == null || output.equals("Show Command '" + command + "' execution failed"))
		{
			LOGGER.log(Level.INFO, "{0} failed on the device {1}; its interfaces are kept", new Object[]{command, resourceId});
			return null;
		}
		return output.replace("\r\n", "\n");
	}

	/**
	 * The interfaces of "show interfaces" output by name.
	 */
	static Map<String, Map<String, Object>> parseShowInterfaces(String output)
	{
		Map<String, Map<String, Object>> interfaces = new LinkedHashMap<String, Map<String, Object>>();
		Matcher m = HEADER.matcher(output);
		List<int[]> spans = new ArrayList<int[]>();
		List<Map<String, Object>> infos = new ArrayList<Map<String, Object>>();
		// Each header ends the block of the one before it: headers at offsets 0 and 500 give one
		// block from the first header's end to 500 and another from the second header's end to the
		// end of the output.
		while(m.find())
		{
			Map<String, Object> info = new HashMap<String, Object>();
			String state = m.group(2);
			// administratively down and deleted count as admin down, while up and plain down both
			// count as admin up.
			info.put("IFADMINSTATUS", state.equals("administratively down") || state.equals("deleted") ? "down" : "up");
			info.put("IFOPERSTATUS", m.group(3).equalsIgnoreCase("up") ? "up" : "down");
			// A repeated name maps to the later block's info, although both blocks are still
			// parsed.
			interfaces.put(m.group(1), info);
			spans.add(new int[]{m.end(), output.length()});
			if(spans.size() > 1)
			{
				spans.get(spans.size() - 2)[1] = m.start();
			}
			infos.add(info);
		}
		for(int i = 0; i < spans.size(); i++)
		{
			String block = output.substring(spans.get(i)[0], spans.get(i)[1]);
			Map<String, Object> info = infos.get(i);
			Matcher a = ADDRESS.matcher(block);
			if(a.find())
			{
				info.put("IPADDRESS", a.group(1));
				info.put("IFNETMASK", netmask(Integer.parseInt(a.group(2))));
			}
			Matcher b = BANDWIDTH.matcher(block);
			if(b.find())
			{
				long speed = Long.parseLong(b.group(1)) * 1000L;
				info.put("IFINSPEED", String.valueOf(speed));
				info.put("IFOUTSPEED", String.valueOf(speed));
			}
		}
		return interfaces;
	}

	static String netmask(int prefix)
	{
		long mask = prefix == 0 ? 0 : (0xFFFFFFFFL << (32 - prefix)) & 0xFFFFFFFFL;
		return ((mask >> 24) & 255) + "." + ((mask >> 16) & 255) + "." + ((mask >> 8) & 255) + "." + (mask & 255);
	}

	private void store(Long resourceId, Map<String, Map<String, Object>> interfaces) throws Exception
	{
		Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
		DataObject dobj = persistence.get("NCMResourceInterfaceInfo", new Criteria(new Column("NCMResourceInterfaceInfo", "RESOURCEID"), resourceId, QueryConstants.EQUAL));
		Map<String, Row> existing = new HashMap<String, Row>();
		Iterator itr = dobj.getRows("NCMResourceInterfaceInfo");
		while(itr.hasNext())
		{
			Row row = (Row) itr.next();
			// Existing rows are indexed by name; each parsed interface removes its row, so
			// whatever is left afterwards is no longer shown by the device.
			existing.put(String.valueOf(row.get("INTERFACENAME")), row);
		}
		for(Map.Entry<String, Map<String, Object>> e : interfaces.entrySet())
		{
			Row row = existing.remove(e.getKey());
			boolean add = row == null;
			if(add)
			{
				row = new Row("NCMResourceInterfaceInfo");
				row.set("RESOURCEID", resourceId);
				row.set("INTERFACENAME", e.getKey());
			}
			for(Map.Entry<String, Object> c : e.getValue().entrySet())
			{
				// The map keys are used as column names; a column a parsed interface lacks, such
				// as IFINSPEED without a BW line, keeps its old value on an existing row.
				row.set(c.getKey(), c.getValue());
			}
			if(add)
			{
				dobj.addRow(row);
			}
			else
			{
				dobj.updateRow(row);
			}
		}
		// An output in which nothing parses gives an empty map, which deletes every stored
		// interface of the device.
		for(Row stale : existing.values())
		{
			dobj.deleteRow(stale);
		}
		persistence.update(dobj);
	}
}
