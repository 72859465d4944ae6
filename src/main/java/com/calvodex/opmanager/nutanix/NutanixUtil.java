package com.calvodex.opmanager.nutanix;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import com.adventnet.db.api.RelationalAPI;

/**
 * Lookups over the stored Nutanix inventory: NXEntityProps holds every cluster, host and VM
 * (ENTITY_ID, ENTITY_UUID, ENTITY_NAME, ENTITY_TYPE, PARENT_ID - the cluster of a host, the host of a
 * VM) and NXCLUSTERTOMOMAP, NXHOSTTOMOMAP, NXVMTOMOMAP map them to their managed objects. Entity lists
 * are maps of the entity's columns (lower case keys of NXEntityProps, plus moName, and hostName for a
 * VM); with all, every entity of the kind is listed, else only the one of the given id.
 */
public class NutanixUtil {
	private static final NutanixUtil INSTANCE = new NutanixUtil();
	private static final Logger LOGGER = Logger.getLogger("Nutanix");//No I18N

	public static NutanixUtil getInstance() {
		return INSTANCE;
	}

	/** The cluster id of a cluster managed object, -1 when it is none. */
	public Long getClusterId(String moName) {
		return idOf("SELECT m.CLUSTER_ID FROM NXCLUSTERTOMOMAP m JOIN ManagedObject mo ON mo.MOID = m.MOID WHERE mo.NAME = ?", moName);//No I18N
	}

	/** The host id of a host managed object, -1 when it is none. */
	public Long getHostId(String moName) {
		return idOf("SELECT m.HOST_ID FROM NXHOSTTOMOMAP m JOIN ManagedObject mo ON mo.MOID = m.MOID WHERE mo.NAME = ?", moName);//No I18N
	}

	/** The VM id of a VM managed object, -1 when it is none. */
	public Long getVMId(String moName) {
		return idOf("SELECT m.VM_ID FROM NXVMTOMOMAP m JOIN ManagedObject mo ON mo.MOID = m.MOID WHERE mo.NAME = ?", moName);//No I18N
	}

	public List getNxClusterList(boolean all, Long clusterId) {
		return entities("NXCLUSTERTOMOMAP", "CLUSTER_ID", "Cluster", all, clusterId, null);//No I18N
	}

	public List getNxHostList(boolean all, Long hostId) {
		return entities("NXHOSTTOMOMAP", "HOST_ID", "Host", all, hostId, null);//No I18N
	}

	public List getNxVmList(boolean all, Long vmId) {
		return entities("NXVMTOMOMAP", "VM_ID", "VM", all, vmId, null);//No I18N
	}

	/** The VMs of a host; with managedOnly, only those discovered as managed objects. */
	public List<Map> getVMDetailsForHost(Long hostId, boolean managedOnly) {
		List<Map> vms = entities("NXVMTOMOMAP", "VM_ID", "VM", true, null, hostId);//No I18N
		if (managedOnly) {
			vms.removeIf(vm -> vm.get("moName") == null);
		}
		return vms;
	}

	private List<Map> entities(String moMap, String idColumn, String type, boolean all, Long id, Long parentId) {
		StringBuilder sql = new StringBuilder("SELECT e.*, mo.NAME AS MONAME, pe.ENTITY_NAME AS PARENTNAME FROM NXEntityProps e LEFT JOIN ")//No I18N
				.append(moMap).append(" m ON m.").append(idColumn).append(" = e.ENTITY_ID LEFT JOIN ManagedObject mo ON mo.MOID = m.MOID ")//No I18N
				.append("LEFT JOIN NXEntityProps pe ON pe.ENTITY_ID = e.PARENT_ID WHERE e.ENTITY_TYPE = ?");//No I18N
		List<Object> params = new ArrayList<Object>();
		params.add(type);
		if (!all && id != null) {
			sql.append(" AND e.ENTITY_ID = ?");//No I18N
			params.add(id);
		}
		if (parentId != null) {
			sql.append(" AND e.PARENT_ID = ?");//No I18N
			params.add(parentId);
		}
		sql.append(" ORDER BY e.ENTITY_ID");//No I18N
		List<Map> rows = new ArrayList<Map>();
		try (Connection conn = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = conn.prepareStatement(sql.toString())) {
			for (int i = 0; i < params.size(); i++) {
				ps.setObject(i + 1, params.get(i));
			}
			try (ResultSet rs = ps.executeQuery()) {
				ResultSetMetaData md = rs.getMetaData();
				while (rs.next()) {
					Map row = new HashMap();
					for (int i = 1; i <= md.getColumnCount(); i++) {
						row.put(md.getColumnLabel(i).toLowerCase(), rs.getObject(i));
					}
					row.put("moName", row.remove("moname"));//No I18N
					Object parentName = row.remove("parentname");//No I18N
					if ("VM".equals(type)) {//No I18N
						row.put("hostName", parentName);//No I18N
					}
					rows.add(row);
				}
			}
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Cannot read the Nutanix " + type + " list", e);//No I18N
		}
		return rows;
	}

	private Long idOf(String sql, String moName) {
		try (Connection conn = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = conn.prepareStatement(sql)) {
			ps.setString(1, moName);
			try (ResultSet rs = ps.executeQuery()) {
				return rs.next() ? rs.getLong(1) : -1L;
			}
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Nutanix lookup failed for " + moName, e);//No I18N
			return -1L;
		}
	}
}
