/*
 * Serves the device inventory lists and one device's details for the calling user, and refreshes a
 * device's interface and VLAN data. Each list handler builds a predicate over resource ids from
 * one lookup: end-of-life rows, startup/running conflict flags, or a baseline/running comparison.
 * It passes the predicate to sendDevices, which filters the user's allowed devices, pages the ids,
 * then loads device rows for just that page. updateNCMInterfaceDetails and discoverVlanDetails go
 * to the device itself, using SNMP when a profile is associated, and discoverVlanDetails writes
 * the VLANs it reads back to the database.
 */
package com.adventnet.ncm.api.impl;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ncm.api.ApiRequestParams;
import com.adventnet.ncm.api.JQGridRequestParams;
import com.adventnet.ncm.api.NCMInterfaceDetails;
import com.adventnet.ncm.api.RESTApiQueryUtil;
import com.adventnet.ncm.devicemgmt.utils.DeviceMgmtUtils;
import com.adventnet.ncm.snmp.NCMSnmpTarget;
import com.adventnet.ncm.snmp.NCMSnmpTargetFactory;
import com.adventnet.ncm.snmp.NCMSnmpUtil;
import com.adventnet.ncm.util.NCMLookupUtil;
import com.adventnet.ncm.util.NCMUserMgmtUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.snmp.snmp2.SnmpVarBind;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The inventory part of the module's REST API (/api/json/ncmsettings/...): device lists of the
 * caller's devices (all, with or without end-of-life data, with or without startup/running and
 * baseline/running conflicts), one device's details, and the interface refresh of a device.
 * Grid replies carry page, total, records and rows of {id, cell: [id, name, address, model,
 * series, OS version]}.
 */
public class InventoryRESTApiModule extends DefaultApiHandler
{
	private static final Logger LOGGER = Logger.getLogger(InventoryRESTApiModule.class.getName());

	public void listAllDevices(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception
	{
		sendDevices(params, id -> true);
	}

	public void eolDevices(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception
	{
		final List<Object> eol = getIds("NCMDeviceEOL");
		// The filter is List.contains, so each allowed device is checked by a linear scan of the
		// end-of-life ids.
		sendDevices(params, eol::contains);
	}

	public void eolDataNotAvailable(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception
	{
		final List<Object> eol = getIds("NCMDeviceEOL");
		sendDevices(params, id -> !eol.contains(id));
	}

	public void configConflicts(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception
	{
		final Map<Object, Object> conflicts = getStartupConflicts();
		// A device absent from NCMResourcesConfConflict gets null from the map. Null equals
		// neither TRUE nor FALSE, so that device appears in neither configConflicts nor
		// configNoConflicts.
		sendDevices(params, id -> Boolean.TRUE.equals(conflicts.get(id)));
	}

	public void configNoConflicts(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception
	{
		final Map<Object, Object> conflicts = getStartupConflicts();
		sendDevices(params, id -> Boolean.FALSE.equals(conflicts.get(id)));
	}

	public void baseRunningConflict(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception
	{
		final Map<Object, Boolean> conflicts = getBaselineConflicts();
		// Only devices with a baseline Running file are in the map, so devices without a baseline
		// are left out of both baseline lists.
		sendDevices(params, id -> Boolean.TRUE.equals(conflicts.get(id)));
	}

	public void baseRunningNoConflict(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception
	{
		final Map<Object, Boolean> conflicts = getBaselineConflicts();
		sendDevices(params, id -> Boolean.FALSE.equals(conflicts.get(id)));
	}

	/**
	 * Collects the RESOURCEID of every row in the given table. The table must have that column,
	 * and an id repeats if the table holds several rows for one device.
	 */
	private List<Object> getIds(String table) throws Exception
	{
		SelectQuery sq = new SelectQueryImpl(new Table(table));
		sq.addSelectColumn(new Column(table, "*"));
		DataObject dobj = NCMLookupUtil.getInstance().getPersistence().get(sq);
		List<Object> ids = new ArrayList<>();
		Iterator itr = dobj.getRows(table);
		while(itr.hasNext())
		{
			ids.add(((Row) itr.next()).get("RESOURCEID"));
		}
		return ids;
	}

	/**
	 * Device to whether its startup and running configurations differ
	 * (NCMResourcesConfConflict.ISCONFLICT).
	 */
	private Map<Object, Object> getStartupConflicts() throws Exception
	{
		SelectQuery sq = new SelectQueryImpl(new Table("NCMResourcesConfConflict"));
		sq.addSelectColumn(new Column("NCMResourcesConfConflict", "*"));
		DataObject dobj = NCMLookupUtil.getInstance().getPersistence().get(sq);
		Map<Object, Object> map = new HashMap<>();
		Iterator itr = dobj.getRows("NCMResourcesConfConflict");
		while(itr.hasNext())
		{
			Row row = (Row) itr.next();
			// Stores the raw ISCONFLICT value. The filters compare it with Boolean constants, so a
			// value of another type matches neither filter.
			map.put(row.get("RESOURCEID"), row.get("ISCONFLICT"));
		}
		return map;
	}

	/**
	 * Device to whether its latest running configuration differs from its baseline version; only
	 * devices with a baseline are in the map.
	 */
	private Map<Object, Boolean> getBaselineConflicts() throws Exception
	{
		SelectQuery sq = new SelectQueryImpl(new Table("NCMResourceConfigFile"));
		sq.addSelectColumn(new Column("NCMResourceConfigFile", "*"));
		sq.addSelectColumn(new Column("NCMConfigFile", "*"));
		sq.addSelectColumn(new Column("NCMConfigFileBaselineVersion", "*"));
		sq.addSelectColumn(new Column("NCMConfigFileMaxVersion", "*"));
		sq.addJoin(new Join("NCMResourceConfigFile", "NCMConfigFile", new String[]{"FILE_ID"}, new String[]{"FILE_ID"}, Join.INNER_JOIN));
		sq.addJoin(new Join("NCMConfigFile", "NCMConfigFileBaselineVersion", new String[]{"FILE_ID"}, new String[]{"FILE_ID"}, Join.INNER_JOIN));
		sq.addJoin(new Join("NCMConfigFile", "NCMConfigFileMaxVersion", new String[]{"FILE_ID"}, new String[]{"FILE_ID"}, Join.INNER_JOIN));
		// Only Running files take part, and the inner joins keep just the files that have both a
		// baseline and a max version.
		sq.setCriteria(new Criteria(new Column("NCMConfigFile", "FILE_TYPE"), "Running", QueryConstants.EQUAL));
		DataObject dobj = NCMLookupUtil.getInstance().getPersistence().get(sq);
		Map<Object, Object> baseline = new HashMap<>();
		Iterator b = dobj.getRows("NCMConfigFileBaselineVersion");
		while(b.hasNext())
		{
			Row row = (Row) b.next();
			baseline.put(row.get("FILE_ID"), row.get("VERSION_ID"));
		}
		Map<Object, Object> latest = new HashMap<>();
		Iterator m = dobj.getRows("NCMConfigFileMaxVersion");
		while(m.hasNext())
		{
			Row row = (Row) m.next();
			latest.put(row.get("FILE_ID"), row.get("MAX_VERSION_ID"));
		}
		Map<Object, Boolean> conflicts = new HashMap<>();
		Iterator f = dobj.getRows("NCMResourceConfigFile");
		while(f.hasNext())
		{
			Row row = (Row) f.next();
			Object file = row.get("FILE_ID");
			if(baseline.containsKey(file))
			{
				// Version ids are compared as text, so equal ids held as different number types
				// still count as equal. Example: baseline 42 and max 42 give false (no conflict),
				// while baseline 42 and max 57 give true. If one device has several Running files,
				// the last one iterated sets its entry.
				conflicts.put(row.get("RESOURCEID"), !String.valueOf(baseline.get(file)).equals(String.valueOf(latest.get(file))));
			}
		}
		return conflicts;
	}

	/**
	 * Sends the caller's devices that pass the filter as one page of a grid, ordered by name.
	 */
	private void sendDevices(ApiRequestParams params, Predicate<Object> filter) throws Exception
	{
		Map<String, Object> result = new HashMap<>();
		try
		{
			LinkedHashMap allowed = NCMUserMgmtUtil.getInstance().getAvailableResourcesInfoForUser(params.csUId);
			List<Object> ids = new ArrayList<>();
			// Devices are taken in the order sortByHostName returns, and filtering keeps that
			// order, so pages are cut from the name-sorted list.
			for(Object id : RESTApiQueryUtil.sortByHostName(allowed).keySet())
			{
				if(filter.test(id))
				{
					ids.add(id);
				}
			}
			// Clamps the same way as ConfigRESTApiModule.page, so an offset past the end gives an
			// empty page instead of an index error. records counts every filtered id, not just
			// those on the page.
			int from = 0;
			int to = ids.size();
			if(params instanceof JQGridRequestParams)
			{
				JQGridRequestParams jq = (JQGridRequestParams) params;
				jq.ctx.processPagingContext(ids.size());
				from = Math.min(ids.size(), jq.ctx.getRange().getOffset());
				to = Math.min(ids.size(), from + jq.ctx.pageSize);
				result.put("page", jq.ctx.pageNumber);
				result.put("total", jq.ctx.totalPages);
			}
			result.put("records", String.valueOf(ids.size()));
			List<Object> page = ids.subList(from, to);
			Map<Object, Row> rows = new HashMap<>();
			// Only the page's ids are queried, and an empty page skips the query.
			if(!page.isEmpty())
			{
				SelectQuery sq = NCMUserMgmtUtil.getInstance().getResourceSelectQuery();
				sq.setCriteria(new Criteria(new Column("NCMResource", "RESOURCEID"), page.toArray(), QueryConstants.IN));
				Iterator itr = NCMLookupUtil.getInstance().getPersistence().get(sq).getRows("NCMResource");
				while(itr.hasNext())
				{
					Row row = (Row) itr.next();
					// Rows are keyed by RESOURCEID so they can be emitted in page order. The
					// lookup needs these values to equal the ids from allowed, boxed type
					// included.
					rows.put(row.get("RESOURCEID"), row);
				}
			}
			List<Map<String, Object>> gridRows = new ArrayList<>();
			for(Object id : page)
			{
				Row row = rows.get(id);
				// An id with no NCMResource row is dropped, so a page can hold fewer rows than the
				// page size while records still counts that id.
				if(row == null)
				{
					continue;
				}
				List<Object> cell = new ArrayList<>();
				cell.add(id);
				cell.add(row.get("RESOURCENAME"));
				cell.add(row.get("ADDRESS"));
				cell.add(row.get("MODEL"));
				cell.add(row.get("SERIES"));
				cell.add(row.get("OSVERSION"));
				Map<String, Object> gridRow = new HashMap<>();
				gridRow.put("id", id);
				gridRow.put("cell", cell);
				gridRows.add(gridRow);
			}
			result.put("rows", gridRows);
		}
		catch(Exception e)
		{
			LOGGER.log(Level.SEVERE, "Unable to list the devices", e);
			result.put("isSuccess", false);
			result.put("statusMsg", e.getMessage());
		}
		params.resp.sendMapResponse(params, result);
	}

	/**
	 * The details of one device: name, address, model, series, OSVersion, the management
	 * PROTOCOL and the ENDOFSUPPORTDATE of its end-of-life data; empty for an unknown device.
	 */
	public Map getNCMDetails(Long resourceId, Long loginId) throws Exception
	{
		Map details = new HashMap();
		// A null or negative id returns the empty map without a query.
		if(resourceId == null || resourceId < 0)
		{
			return details;
		}
		SelectQuery sq = NCMUserMgmtUtil.getInstance().getResourceSelectQuery();
		sq.addSelectColumn(new Column("NCMDeviceEOL", "*"));
		// The left join keeps the device when it has no end-of-life row, and containsTable then
		// tells whether one came back.
		sq.addJoin(new Join("NCMResource", "NCMDeviceEOL", new String[]{"RESOURCEID"}, new String[]{"RESOURCEID"}, Join.LEFT_JOIN));
		sq.setCriteria(new Criteria(new Column("NCMResource", "RESOURCEID"), resourceId, QueryConstants.EQUAL));
		DataObject dobj = NCMLookupUtil.getInstance().getPersistence().get(sq);
		if(dobj.isEmpty())
		{
			return details;
		}
		Row resource = dobj.getFirstRow("NCMResource");
		details.put("RESOURCENAME", resource.get("RESOURCENAME"));
		details.put("ADDRESS", resource.get("ADDRESS"));
		details.put("MODEL", resource.get("MODEL"));
		details.put("SERIES", resource.get("SERIES"));
		// A missing OS version, protocol or end-of-support date becomes an empty string. Name,
		// address, model and series pass through as stored, possibly null.
		details.put("OSVersion", resource.get("OSVERSION") == null ? "" : String.valueOf(resource.get("OSVERSION")));
		String protocol = DeviceMgmtUtils.getInstance().getMgmtProtocolName(resourceId);
		details.put("PROTOCOL", protocol == null ? "" : protocol);
		Object eos = dobj.containsTable("NCMDeviceEOL") ? dobj.getFirstValue("NCMDeviceEOL", "ENDOFSUPPORTDATE") : null;
		details.put("ENDOFSUPPORTDATE", eos == null ? "" : String.valueOf(eos));
		return details;
	}

	/**
	 * Refreshes the interfaces of a device (NCMInterfaceDetails: over REST where the device has REST
	 * credentials, else over SNMP with its SNMP profile, else with the device's commands), or, without a
	 * profile, with the device's commands for the protocol and personality given (looked up when null);
	 * then the inventory of a Cisco device (its "show inventory").
	 */
	public static void updateNCMInterfaceDetails(Long resourceId, String protocol, String personality, boolean useSnmp) throws Exception
	{
		// With useSnmp false the profile stays null, so the command path is taken even when the
		// device has a profile.
		String profile = useSnmp ? RESTApiQueryUtil.getInstance().getAssociatedSNMPProfile(resourceId) : null;
		String address = RESTApiQueryUtil.getInstance().ipAddrforResId(resourceId);
		if(profile != null && address != null)
		{
			// The profile name carries a "Snmp_" prefix, which is stripped before it is passed on.
			// A missing address also falls back to the command path.
			new NCMInterfaceDetails(address, profile.substring("Snmp_".length()), resourceId).run();
		}
		else
		{
			NCMInterfaceDetails.addInterfaceDetailsUsingCommand(resourceId, protocol, personality);
		}
		// This is called after either branch.
		NCMInterfaceDetails.updateCiscoInventory(resourceId, personality);
	}

	/** dot1qVlanStaticName (Q-BRIDGE-MIB), indexed by the VLAN id. */
	static final String VLAN_STATIC_NAME_OID = ".1.3.6.1.2.1.17.7.1.4.3.1.1";
	/** vtpVlanName (CISCO-VTP-MIB), indexed by management domain and VLAN id. */
	static final String VTP_VLAN_NAME_OID = ".1.3.6.1.4.1.9.9.46.1.3.1.1.4";

	/**
	 * Reads the VLANs of a device over SNMP with its SNMP profile (the standard VLAN table, else
	 * the Cisco VTP one) and stores them as its NCMResourceVlanInfo rows (VLANID, name in
	 * COLUMNVALUE): new VLANs added, names updated, VLANs gone deleted. A device without a profile,
	 * or one that answers with no VLAN table, keeps its rows.
	 */
	public static void discoverVlanDetails(long resourceId) throws Exception
	{
		String profile = RESTApiQueryUtil.getInstance().getAssociatedSNMPProfile(resourceId);
		String address = RESTApiQueryUtil.getInstance().ipAddrforResId(resourceId);
		if(profile == null || address == null)
		{
			return;
		}
		HashMap credentials = RESTApiQueryUtil.getInstance().getCredentialMapFromSNMPProfile(profile.substring("Snmp_".length()));
		if(credentials == null)
		{
			return;
		}
		Map<String, String> vlans = new LinkedHashMap<>();
		NCMSnmpTarget target = null;
		try
		{
			target = NCMSnmpTargetFactory.getInstance().getSnmpTarget();
			// The port is turned into text and parsed. A missing port becomes the text "null", so
			// parsing throws and the method exits after the target is returned.
			int port = Integer.valueOf(String.valueOf(credentials.get(NCMSnmpUtil.SNMP_PORT)));
			// Version "3" builds a v3 target from the full credential map. Any other value builds
			// a v1 target with the read community.
			if("3".equals(credentials.get(NCMSnmpUtil.SNMP_VERSION)))
			{
				NCMSnmpUtil.getInstance().initSnmpV3Target(target, address, port, 5, 1, credentials);
			}
			else
			{
				NCMSnmpUtil.getInstance().initSnmpV1Target(target, address, port, (String) credentials.get(NCMSnmpUtil.READ_COMMUNITY), 5, 1);
			}
			// The VTP table is read only when the standard table yields no VLANs.
			for(String oid : new String[]{VLAN_STATIC_NAME_OID, VTP_VLAN_NAME_OID})
			{
				target.setObjectIDList(new String[]{oid});
				SnmpVarBind[][] table = target.snmpGetAllVariableBindings();
				if(table == null)
				{
					continue;
				}
				for(SnmpVarBind[] row : table)
				{
					if(row == null || row.length == 0 || row[0] == null)
					{
						continue;
					}
					int[] sub = row[0].getObjectID().toIntArray();
					// The VLAN id is the last sub-identifier of the returned OID. Example: a
					// standard-table row ending in .10 gives key "10", and a VTP row for domain 1
					// and VLAN 20 ends in .1.20 and gives "20". A repeated id keeps the last name
					// read, and a null value is stored as an empty name.
					vlans.put(String.valueOf(sub[sub.length - 1]), row[0].getVariable() == null ? "" : row[0].getVariable().toString());
				}
				if(!vlans.isEmpty())
				{
					break;
				}
			}
		}
		finally
		{
			// The target goes back to the factory even when setup or a table walk throws.
			NCMSnmpTargetFactory.getInstance().returnSnmpTarget(target);
		}
		// Returning before any database access means a device that yields no VLANs keeps its
		// stored rows.
		if(vlans.isEmpty())
		{
			LOGGER.log(Level.INFO, "No VLAN table read from {0}", address);
			return;
		}
		Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
		DataObject dobj = persistence.get("NCMResourceVlanInfo", new Criteria(new Column("NCMResourceVlanInfo", "RESOURCEID"), resourceId, QueryConstants.EQUAL));
		List<Row> stale = new ArrayList<>();
		Iterator itr = dobj.getRows("NCMResourceVlanInfo");
		while(itr.hasNext())
		{
			Row row = (Row) itr.next();
			// Each stored VLAN found on the device is removed from vlans, so only new VLANs remain
			// afterwards. VLANID goes through String.valueOf to match the text keys.
			String name = vlans.remove(String.valueOf(row.get("VLANID")));
			if(name == null)
			{
				stale.add(row);
			}
			else if(!name.equals(row.get("COLUMNVALUE")))
			{
				row.set("COLUMNVALUE", name);
				dobj.updateRow(row);
			}
		}
		// Stale rows are gathered during the walk and deleted after it. Example: stored rows are 1
		// "default" and 10 "old", and the device reports 1 "default", 10 "users" and 20 "voice".
		// VLAN 1 is untouched, 10 is renamed, 20 is added and nothing is deleted.
		for(Row row : stale)
		{
			dobj.deleteRow(row);
		}
		for(Map.Entry<String, String> vlan : vlans.entrySet())
		{
			Row row = new Row("NCMResourceVlanInfo");
			row.set("RESOURCEID", resourceId);
			row.set("VLANID", vlan.getKey());
			row.set("COLUMNVALUE", vlan.getValue());
			dobj.addRow(row);
		}
		// Additions, updates and deletions are all written by this one update call on the
		// DataObject.
		persistence.update(dobj);
	}
}
