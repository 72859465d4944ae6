package com.adventnet.netutils.networkmgmt;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.me.opmanager.server.util.CredentialsUtil;
import com.adventnet.netutils.fw.i18n.I18nUtil;
import com.adventnet.netutils.fw.util.SnmpUtilities;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.snmp.beans.SnmpTarget;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

/**
 * Page bean of the bandwidth monitor: its hosts (BandWidthHost) and interfaces (BWInterfaces), the
 * interfaces a device offers over SNMP, and the alert counts (BWMonitorAlerts).
 */
public class BWMonitorUseBean
{
	private static final Logger LOGGER = Logger.getLogger("OpUtilsAPI");

	/** ifIndex, ifDescr, ifSpeed, ifOperStatus of IF-MIB ifTable. */
	private static final String[] IF_TABLE_OIDS = {".1.3.6.1.2.1.2.2.1.1", ".1.3.6.1.2.1.2.2.1.2", ".1.3.6.1.2.1.2.2.1.5", ".1.3.6.1.2.1.2.2.1.8"};

	/** The monitored hosts by name: name to name (the address in brackets when it differs). */
	public Map populateHostAlertMap() throws Exception
	{
		Map hosts = new LinkedHashMap();
		SelectQuery query = new SelectQueryImpl(new Table("BandWidthHost"));
		query.addSelectColumn(new Column("BandWidthHost", "*"));
		query.addSortColumn(new SortColumn(new Column("BandWidthHost", "NAME"), true));
		Iterator rows = DataAccess.get(query).getRows("BandWidthHost");
		while (rows.hasNext())
		{
			Row row = (Row) rows.next();
			String name = (String) row.get("NAME");
			String ip = (String) row.get("IPADDRESS");
			hosts.put(name, (ip == null || ip.equals(name)) ? name : name + " (" + ip + ")");
		}
		return hosts;
	}

	/** The interface speeds (BAUDRATE_IFSPEED) of the monitored interfaces, each once, slowest first. */
	public List populateHostSpeedMap() throws Exception
	{
		SelectQuery query = new SelectQueryImpl(new Table("BWInterfaces"));
		query.addSelectColumn(new Column("BWInterfaces", "*"));
		query.addSortColumn(new SortColumn(new Column("BWInterfaces", "IFSPEED"), true));
		List speeds = new ArrayList();
		Iterator rows = DataAccess.get(query).getRows("BWInterfaces");
		while (rows.hasNext())
		{
			Object speed = ((Row) rows.next()).get("BAUDRATE_IFSPEED");
			if (speed != null && !speeds.contains(speed))
			{
				speeds.add(speed);
			}
		}
		return speeds;
	}

	/** The interfaces of the host of that name: interface name to its id, by ifIndex. */
	public Map populateInterfaceNamesListMap(String hostName) throws Exception
	{
		SelectQuery query = new SelectQueryImpl(new Table("BWInterfaces"));
		query.addJoin(new com.adventnet.ds.query.Join("BWInterfaces", "BandWidthHost", new String[] {"HOSTID"}, new String[] {"ID"}, com.adventnet.ds.query.Join.INNER_JOIN));
		query.addSelectColumn(new Column("BWInterfaces", "*"));
		query.setCriteria(new Criteria(new Column("BandWidthHost", "NAME"), hostName, QueryConstants.EQUAL));
		query.addSortColumn(new SortColumn(new Column("BWInterfaces", "IFINDEX"), true));
		Map interfaces = new LinkedHashMap();
		Iterator rows = DataAccess.get(query).getRows("BWInterfaces");
		while (rows.hasNext())
		{
			Row row = (Row) rows.next();
			interfaces.put((String) row.get("IFNAME"), (Long) row.get("ID"));
		}
		return interfaces;
	}

	/**
	 * Number of alerts per traffic direction (TRAFFIC_TYPE 1 in, else out) and alert type
	 * (ALERTTYPE 1 warning, 2 major, 3 critical): INWARNING, INMAJOR, INCRITICAL, INTOTAL and the
	 * same for OUT; of the host (BandWidthHost ID) and interface (BWInterfaces ID) when given.
	 */
	public Map getAlertGlobalSummaryData(HttpServletRequest request, String hostId, String hostName, String ifId, String ifName) throws Exception
	{
		Criteria criteria = null;
		if (hostId != null && hostId.trim().length() > 0)
		{
			criteria = new Criteria(new Column("BWMonitorAlerts", "HOSTID"), Long.valueOf(hostId.trim()), QueryConstants.EQUAL);
		}
		if (ifId != null && ifId.trim().length() > 0)
		{
			Criteria c = new Criteria(new Column("BWMonitorAlerts", "IFID"), Long.valueOf(ifId.trim()), QueryConstants.EQUAL);
			criteria = criteria == null ? c : criteria.and(c);
		}
		String[] types = {"WARNING", "MAJOR", "CRITICAL"};
		Map counts = new LinkedHashMap();
		for (String direction : new String[] {"IN", "OUT"})
		{
			for (String type : types)
			{
				counts.put(direction + type, Integer.valueOf(0));
			}
			counts.put(direction + "TOTAL", Integer.valueOf(0));
		}
		Iterator rows = DataAccess.get("BWMonitorAlerts", criteria).getRows("BWMonitorAlerts");
		while (rows.hasNext())
		{
			Row row = (Row) rows.next();
			Integer traffic = (Integer) row.get("TRAFFIC_TYPE");
			Integer alertType = (Integer) row.get("ALERTTYPE");
			if (alertType == null || alertType.intValue() < 1 || alertType.intValue() > types.length)
			{
				continue;
			}
			String direction = (traffic != null && traffic.intValue() == 1) ? "IN" : "OUT";
			String key = direction + types[alertType.intValue() - 1];
			counts.put(key, Integer.valueOf(((Integer) counts.get(key)).intValue() + 1));
			counts.put(direction + "TOTAL", Integer.valueOf(((Integer) counts.get(direction + "TOTAL")).intValue() + 1));
		}
		return counts;
	}

	/**
	 * The interfaces the device reports in its ifTable (SNMP, with the credential of that name):
	 * device to a map of "existingInterfacesMap" (those already monitored) and "newInterfacesMap",
	 * each ifIndex to a BWInterfaces row. An unanswered device sets the request's errorMessage.
	 */
	public HashMap getDeviceInterfaces(String ipOrHost, String credentialName, HttpServletRequest request) throws Exception
	{
		HashMap result = new HashMap();
		HashMap deviceMap = new HashMap();
		result.put(ipOrHost, deviceMap);
		SnmpTarget target = CredentialsUtil.getInstance().getTarget(ipOrHost, credentialName);
		Vector rows = SnmpUtilities.getInstance().getTableVector(target, IF_TABLE_OIDS);
		if (rows == null || rows.isEmpty())
		{
			request.setAttribute("errorMessage", I18nUtil.getMsg("opu.ql.NO_RESPONSE_SNMP"));
			return result;
		}
		Map<Integer, Row> existing = new HashMap<Integer, Row>();
		Row host = getHostRow(ipOrHost);
		if (host != null)
		{
			Iterator it = DataAccess.get("BWInterfaces", new Criteria(new Column("BWInterfaces", "HOSTID"), host.get("ID"), QueryConstants.EQUAL)).getRows("BWInterfaces");
			while (it.hasNext())
			{
				Row row = (Row) it.next();
				existing.put((Integer) row.get("IFINDEX"), row);
			}
		}
		HashMap existingInterfaces = new HashMap();
		HashMap newInterfaces = new HashMap();
		for (Object o : rows)
		{
			Vector cells = (Vector) o;
			Integer ifIndex = Integer.valueOf(cells.get(0).toString().trim());
			if (existing.containsKey(ifIndex))
			{
				existingInterfaces.put(ifIndex, existing.get(ifIndex));
				continue;
			}
			Row row = new Row("BWInterfaces");
			row.set("IFINDEX", ifIndex);
			row.set("IFNAME", cells.get(1).toString());
			long speed = cells.get(2).toString().trim().length() == 0 ? 0L : Long.parseLong(cells.get(2).toString().trim());
			row.set("IFSPEED", Long.valueOf(speed));
			row.set("BAUDRATE_IFSPEED", BandWidthUtil.getBaudRate(speed));
			String status = cells.get(3).toString().trim();
			row.set("IF_STATUS", status.length() == 0 ? null : Integer.valueOf(status));
			newInterfaces.put(ifIndex, row);
		}
		deviceMap.put("existingInterfacesMap", existingInterfaces);
		deviceMap.put("newInterfacesMap", newInterfaces);
		return result;
	}

	/**
	 * Adds to the monitor the new interfaces found for the request's device (ipOrHost) whose
	 * ifIndex the request lists (ifIndex, comma separated; all of them when it lists none), and the
	 * device itself when it is not monitored yet. Sets the request's errorMessage when the device's
	 * interfaces were not fetched first.
	 */
	public void addNewBWMInterfaces(HttpServletRequest request, HashMap deviceInterfaceMap) throws Exception
	{
		String ipOrHost = request.getParameter("ipOrHost");
		HashMap deviceMap = ipOrHost == null ? null : (HashMap) deviceInterfaceMap.get(ipOrHost);
		HashMap newInterfaces = deviceMap == null ? null : (HashMap) deviceMap.get("newInterfacesMap");
		if (newInterfaces == null)
		{
			request.setAttribute("errorMessage", I18nUtil.getMsg("opu.ql.NO_RESPONSE_SNMP"));
			return;
		}
		List<String> selected = new ArrayList<String>();
		String ifIndexes = request.getParameter("ifIndex");
		if (ifIndexes != null && ifIndexes.trim().length() > 0)
		{
			for (String ifIndex : ifIndexes.split(","))
			{
				selected.add(ifIndex.trim());
			}
		}
		Row host = getHostRow(ipOrHost);
		DataObject dataObject = DataAccess.constructDataObject();
		if (host == null)
		{
			host = new Row("BandWidthHost");
			host.set("NAME", ipOrHost);
			host.set("IPADDRESS", InetAddress.getByName(ipOrHost).getHostAddress());
			dataObject.addRow(host);
		}
		for (Object key : new TreeMap(newInterfaces).keySet())
		{
			if (!selected.isEmpty() && !selected.contains(key.toString()))
			{
				continue;
			}
			Row row = (Row) newInterfaces.get(key);
			Row added = new Row("BWInterfaces");
			for (String column : Arrays.asList("IFINDEX", "IFNAME", "IFSPEED", "BAUDRATE_IFSPEED", "IF_STATUS"))
			{
				added.set(column, row.get(column));
			}
			added.set("HOSTID", host.get("ID"));
			dataObject.addRow(added);
		}
		DataAccess.add(dataObject);
		LOGGER.log(Level.INFO, "Bandwidth monitor: interfaces of {0} added", ipOrHost);
	}

	private Row getHostRow(String name) throws Exception
	{
		DataObject hosts = DataAccess.get("BandWidthHost", new Criteria(new Column("BandWidthHost", "NAME"), name, QueryConstants.EQUAL));
		return hosts.getRow("BandWidthHost");
	}
}
