package com.calvodex.opmanager.virtual.vmware.util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.me.opmanager.server.api.APIDBUtil;

/**
 * Lookups over the stored VMware inventory. VwENTITYMOMAPPING maps each discovered entity (host, VM,
 * datastore) to its managed object and to the vCenter it came from; VwVCENTERPROPS, VwHOSTPROPS and
 * VwVMProps hold the properties of vCenters, hosts and VMs; VwVSANDISKPROPS the vSAN disks of a vCenter.
 */
public class VMwareUtil
{
	private static final Logger LOGGER = Logger.getLogger("VMware");//No I18N

	private static final VMwareUtil INSTANCE = new VMwareUtil();

	/** The vCenter managed object name of the datastore entities given by a managed object criterion. */
	private static final String DS_VCENTER_SQL = "SELECT DISTINCT vcmo.NAME FROM VwENTITYMOMAPPING em JOIN VwVCENTERPROPS vc ON vc.VCENTER_ID = em.VCENTER_ID JOIN ManagedObject vcmo ON vcmo.MOID = vc.MOID JOIN ManagedObject dsmo ON dsmo.MOID = em.MOID WHERE em.ENTITY_TYPE = 'Datastore' AND ";//No I18N

	public static VMwareUtil getInstance()
	{
		return INSTANCE;
	}

	/** Name of the vCenter device whose datastore has this managed object name, null when none. */
	public String getVcNameForDsMoName(String dsMoName)
	{
		List<String> names = queryStrings(DS_VCENTER_SQL + "dsmo.NAME = ?", dsMoName);//No I18N
		return names.isEmpty() ? null : names.get(0);
	}

	/** Name of the vCenter device whose datastore has this managed object id, null when none. */
	public String getVcNameForDsMoid(Long dsMoid)
	{
		List<String> names = queryStrings(DS_VCENTER_SQL + "dsmo.MOID = ?", dsMoid);//No I18N
		return names.isEmpty() ? null : names.get(0);
	}

	/**
	 * Name of the one vCenter that owns every datastore of a comma-separated managed object id list; null
	 * when an id is no datastore or the datastores belong to more than one vCenter.
	 */
	public String getVcNameForDsMOIDList(String dsMoids)
	{
		if (dsMoids == null || dsMoids.trim().isEmpty())
		{
			return null;
		}
		Set<String> vcNames = new LinkedHashSet<String>();
		for (String id : dsMoids.split(","))
		{
			String vcName;
			try
			{
				vcName = getVcNameForDsMoid(Long.valueOf(id.trim()));
			}
			catch (NumberFormatException e)
			{
				return null;
			}
			if (vcName == null)
			{
				return null;
			}
			vcNames.add(vcName);
		}
		return vcNames.size() == 1 ? vcNames.iterator().next() : null;
	}

	/** Name of the vCenter device that a vSAN disk belongs to, null when unknown. */
	public String getvCenterMOForVSANDisk(Long diskID)
	{
		List<String> names = queryStrings("SELECT vcmo.NAME FROM VwVSANDISKPROPS d JOIN VwVCENTERPROPS vc ON vc.VCENTER_ID = d.VCENTER_ID JOIN ManagedObject vcmo ON vcmo.MOID = vc.MOID WHERE d.DISK_ID = ?", diskID);//No I18N
		return names.isEmpty() ? null : names.get(0);
	}

	/** Whether the user of this request may see the vCenter of a vSAN disk. */
	public boolean isUserAuthorizedForVSANDisk(Long diskID) throws Exception
	{
		String vcName = getvCenterMOForVSANDisk(diskID);
		return vcName != null && APIDBUtil.getInstance().isAuthorised(vcName);
	}

	/** Properties of a VMware host by its managed object id (VwHOSTPROPS columns, upper case), empty when not a host. */
	public static Map getHostDetails(long moid)
	{
		List<Map> rows = queryRows("SELECT h.*, mo.NAME AS MONAME, mo.DISPLAYNAME AS DISPLAYNAME FROM VwENTITYMOMAPPING em JOIN VwHOSTPROPS h ON h.VHOST_ID = em.ENTITY_ID JOIN ManagedObject mo ON mo.MOID = em.MOID WHERE em.ENTITY_TYPE = 'HostSystem' AND em.MOID = ?", moid);//No I18N
		return rows.isEmpty() ? new HashMap() : rows.get(0);
	}

	/**
	 * Properties of a VMware VM (or the vCenter appliance) by its managed object id (VwVMProps columns,
	 * upper case) with HOSTNAME and HOSTDISPLAYNAME of the host it runs on; empty when not found.
	 */
	public static Map getVMDetails(long moid)
	{
		List<Map> rows = queryRows("SELECT vm.*, hmo.NAME AS HOSTNAME, hmo.DISPLAYNAME AS HOSTDISPLAYNAME FROM VwENTITYMOMAPPING em JOIN VwVMProps vm ON vm.VM_ID = em.ENTITY_ID LEFT JOIN VwENTITYMOMAPPING hem ON hem.ENTITY_ID = vm.VHOST_ID AND hem.ENTITY_TYPE = 'HostSystem' LEFT JOIN ManagedObject hmo ON hmo.MOID = hem.MOID WHERE em.ENTITY_TYPE = 'VirtualMachine' AND em.MOID = ?", moid);//No I18N
		return rows.isEmpty() ? new HashMap() : rows.get(0);
	}

	/** Number of hosts, VMs and datastores of a vCenter by its managed object id, one map per entity type (ENTITY_TYPE, COUNT). */
	public static List getvCenterPropsCount(long vcMoid)
	{
		return queryRows("SELECT em.ENTITY_TYPE, COUNT(*) AS COUNT FROM VwENTITYMOMAPPING em JOIN VwVCENTERPROPS vc ON vc.VCENTER_ID = em.VCENTER_ID WHERE vc.MOID = ? GROUP BY em.ENTITY_TYPE ORDER BY em.ENTITY_TYPE", vcMoid);//No I18N
	}

	/** The host entity id of a VMware host managed object name, null when it is no host. */
	public static Long getHostID(String moName)
	{
		List<Map> rows = queryRows("SELECT em.ENTITY_ID FROM VwENTITYMOMAPPING em JOIN ManagedObject mo ON mo.MOID = em.MOID WHERE em.ENTITY_TYPE = 'HostSystem' AND mo.NAME = ?", moName);//No I18N
		return rows.isEmpty() ? null : Long.valueOf(String.valueOf(rows.get(0).get("ENTITY_ID")));
	}

	/** The VMs on a host (VwVMProps columns, upper case); with managedOnly, only those discovered as managed objects. */
	public static List<Map> getVMDetailsForHost(Long hostID, boolean managedOnly)
	{
		String sql = "SELECT vm.*, mo.NAME AS MONAME, mo.DISPLAYNAME AS DISPLAYNAME FROM VwVMProps vm " + (managedOnly ? "JOIN" : "LEFT JOIN") + " VwENTITYMOMAPPING em ON em.ENTITY_ID = vm.VM_ID AND em.ENTITY_TYPE = 'VirtualMachine' LEFT JOIN ManagedObject mo ON mo.MOID = em.MOID WHERE vm.VHOST_ID = ? ORDER BY vm.VM_ID";//No I18N
		return queryRows(sql, hostID);
	}

	private static List<String> queryStrings(String sql, Object param)
	{
		List<String> result = new ArrayList<String>();
		for (Map row : queryRows(sql, param))
		{
			Object value = row.values().iterator().next();
			if (value != null)
			{
				result.add(value.toString());
			}
		}
		return result;
	}

	private static List<Map> queryRows(String sql, Object param)
	{
		List<Map> rows = new ArrayList<Map>();
		try (Connection conn = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = conn.prepareStatement(sql))
		{
			ps.setObject(1, param);
			try (ResultSet rs = ps.executeQuery())
			{
				ResultSetMetaData md = rs.getMetaData();
				while (rs.next())
				{
					Map row = new HashMap();
					for (int i = 1; i <= md.getColumnCount(); i++)
					{
						row.put(md.getColumnLabel(i).toUpperCase(), rs.getObject(i));
					}
					rows.add(row);
				}
			}
		}
		catch (Exception e)
		{
			LOGGER.log(Level.WARNING, "VMware inventory query failed: " + sql, e);//No I18N
		}
		return rows;
	}
}
