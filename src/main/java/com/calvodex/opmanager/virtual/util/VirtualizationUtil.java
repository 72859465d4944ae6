package com.calvodex.opmanager.virtual.util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.me.opmanager.server.api.APIDBUtil;

/**
 * Virtualization helpers shared by VMware, Hyper-V, Xen and Nutanix monitoring, over the stored
 * inventory (VwENTITYMOMAPPING/VwVCENTERPROPS for VMware, HyperVEntityMOMap for Hyper-V) and the
 * virtual type of each device (OpManagerObject.VIRTUALTYPE).
 */
public class VirtualizationUtil
{
	private static final Logger LOGGER = Logger.getLogger("Virtualization");//No I18N

	/** Virtual types whose serial number is not read from the device: a virtual machine reports the hypervisor's made-up one. */
	private static final List<String> SERIAL_EXCLUDED_VTYPES = Arrays.asList("VMware-VM", "HyperV-VM", "Xen-VM", "Nutanix-VM");//No I18N

	public static ArrayList getExcludedVTypetoFetchSerialNumber()
	{
		return new ArrayList(SERIAL_EXCLUDED_VTYPES);
	}

	/** Whether the vCenter (or standalone host) that discovered a VMware host/VM names its devices by the vSphere entity name. */
	public static boolean isEntityNameAsDisplayNameEnabled(String moName)
	{
		String sql = "SELECT vc.ENTITY_NAME_AS_DISPLAYNAME FROM VwENTITYMOMAPPING em JOIN VwVCENTERPROPS vc ON vc.VCENTER_ID = em.VCENTER_ID JOIN ManagedObject mo ON mo.MOID = em.MOID WHERE mo.NAME = ?";//No I18N
		try (Connection conn = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = conn.prepareStatement(sql))
		{
			ps.setString(1, moName);
			try (ResultSet rs = ps.executeQuery())
			{
				return rs.next() && rs.getBoolean(1);
			}
		}
		catch (Exception e)
		{
			LOGGER.log(Level.WARNING, "Cannot read the display name setting of " + moName, e);//No I18N
			return false;
		}
	}

	/**
	 * The managed object that carries out a power action on a virtual entity: for VMware the vCenter
	 * that manages the entity, for Hyper-V the host of the entity. Null when the entity is unknown.
	 */
	public static String getMONameForVirtualDevActions(Long entityID, String virtualType)
	{
		String sql;
		if (virtualType != null && virtualType.toLowerCase().startsWith("hyperv"))
		{
			sql = "SELECT mo.NAME FROM HyperVEntityMOMap em LEFT JOIN HyperVVMProps v ON v.VMID = em.ENTITYID JOIN HyperVEntityMOMap hem ON hem.ENTITYTYPE = 'Host' "//No I18N
					+ "AND hem.ENTITYID = CASE WHEN em.ENTITYTYPE = 'VM' THEN v.HOSTID ELSE em.ENTITYID END JOIN ManagedObject mo ON mo.MOID = hem.MOID WHERE em.ENTITYID = ?";//No I18N
		}
		else if (virtualType == null || virtualType.toLowerCase().startsWith("vmware"))
		{
			sql = "SELECT mo.NAME FROM VwENTITYMOMAPPING em JOIN VwVCENTERPROPS vc ON vc.VCENTER_ID = em.VCENTER_ID JOIN ManagedObject mo ON mo.MOID = vc.MOID WHERE em.ENTITY_ID = ?";//No I18N
		}
		else
		{
			return null;
		}
		try (Connection conn = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = conn.prepareStatement(sql))
		{
			ps.setLong(1, entityID);
			try (ResultSet rs = ps.executeQuery())
			{
				return rs.next() ? rs.getString(1) : null;
			}
		}
		catch (Exception e)
		{
			LOGGER.log(Level.WARNING, "Cannot find the managing device of " + virtualType + " entity " + entityID, e);//No I18N
			return null;
		}
	}

	/** Whether the user of this request may act on a virtual entity: the device that manages it must be in the user's scope. */
	public static boolean isUserAuthorizedForVirtualDevActions(Long entityID, String virtualType) throws Exception
	{
		String moName = getMONameForVirtualDevActions(entityID, virtualType);
		return moName != null && APIDBUtil.getInstance().isAuthorised(moName);
	}

	/**
	 * The VMware parent/child relations for the CMDB: "parentdetails" maps each vCenter name to its
	 * props (moID, vType, deviceName); "relationshipdetails" maps it to the list of its hosts and then
	 * its VMs, each with moID, vType, deviceName, and for a VM the hostName of its host.
	 */
	public static Map getVirtualizationCMDB()
	{
		Map parentDetails = new LinkedHashMap();
		Map relationshipDetails = new LinkedHashMap();
		String sql = "SELECT vcmo.NAME, vcmo.MOID, mo.NAME, mo.MOID, em.ENTITY_TYPE, hmo.NAME FROM VwENTITYMOMAPPING em "//No I18N
				+ "JOIN VwVCENTERPROPS vc ON vc.VCENTER_ID = em.VCENTER_ID JOIN ManagedObject vcmo ON vcmo.MOID = vc.MOID "//No I18N
				+ "JOIN ManagedObject mo ON mo.MOID = em.MOID "//No I18N
				+ "LEFT JOIN VwVMProps vm ON vm.VM_ID = em.ENTITY_ID AND em.ENTITY_TYPE = 'VirtualMachine' "//No I18N
				+ "LEFT JOIN VwENTITYMOMAPPING hem ON hem.ENTITY_ID = vm.VHOST_ID AND hem.ENTITY_TYPE = 'HostSystem' "//No I18N
				+ "LEFT JOIN ManagedObject hmo ON hmo.MOID = hem.MOID "//No I18N
				+ "WHERE em.ENTITY_TYPE IN ('HostSystem', 'VirtualMachine') AND em.MOID <> vc.MOID "//No I18N
				+ "ORDER BY vcmo.NAME, CASE WHEN em.ENTITY_TYPE = 'HostSystem' THEN 0 ELSE 1 END, mo.NAME";//No I18N
		try (Connection conn = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = conn.prepareStatement(sql); ResultSet rs = ps.executeQuery())
		{
			while (rs.next())
			{
				String vcName = rs.getString(1);
				if (!parentDetails.containsKey(vcName))
				{
					Map vcProps = new HashMap();
					vcProps.put("moID", rs.getLong(2));
					vcProps.put("vType", "VMware-vCenter");//No I18N
					vcProps.put("deviceName", vcName);
					parentDetails.put(vcName, vcProps);
					relationshipDetails.put(vcName, new ArrayList());
				}
				boolean isHost = "HostSystem".equals(rs.getString(5));//No I18N
				Map child = new HashMap();
				child.put("moID", rs.getLong(4));
				child.put("vType", isHost ? "VMware-Host" : "VMware-VM");//No I18N
				child.put("deviceName", rs.getString(3));
				if (!isHost && rs.getString(6) != null)
				{
					child.put("hostName", rs.getString(6));
				}
				((List) relationshipDetails.get(vcName)).add(child);
			}
		}
		catch (Exception e)
		{
			LOGGER.log(Level.WARNING, "Cannot read the virtualization relations", e);//No I18N
		}
		Map result = new HashMap();
		if (!parentDetails.isEmpty())
		{
			result.put("parentdetails", parentDetails);
			result.put("relationshipdetails", relationshipDetails);
		}
		return result;
	}
}
