package com.calvodex.opmanager.virtual.xen.util;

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
 * Lookups over the stored XenServer inventory: XenEntityMOMap maps servers and VMs (ENTITYID,
 * ENTITYTYPE Server or VM) to their managed objects; XenServerProps (SERVERID, UUID, ...) and
 * XenVMProps (VMID, SERVERID, UUID, ...) hold their properties.
 */
public class XenUtil {
	private static final XenUtil INSTANCE = new XenUtil();
	private static final Logger LOGGER = Logger.getLogger("Xen");//No I18N

	public static XenUtil getInstance() {
		return INSTANCE;
	}

	/** The server id of a XenServer managed object, -1 when it is none. */
	public long getXenServerID(String moName) {
		List<Map> rows = query("SELECT em.ENTITYID FROM XenEntityMOMap em JOIN ManagedObject mo ON mo.MOID = em.MOID WHERE em.ENTITYTYPE = 'Server' AND mo.NAME = ?", moName);//No I18N
		return rows.isEmpty() ? -1L : ((Number) rows.get(0).get("ENTITYID")).longValue();
	}

	/** Properties of a server (XenServerProps columns, upper case), empty when it is none. */
	public Map getXenServerDetails(String moName) {
		List<Map> rows = query("SELECT s.*, mo.DISPLAYNAME FROM XenEntityMOMap em JOIN ManagedObject mo ON mo.MOID = em.MOID JOIN XenServerProps s ON s.SERVERID = em.ENTITYID WHERE em.ENTITYTYPE = 'Server' AND mo.NAME = ?", moName);//No I18N
		return rows.isEmpty() ? new HashMap() : rows.get(0);
	}

	/** Properties of a VM (XenVMProps columns, upper case) with HOSTNAME and HOSTDISPLAYNAME of its server, empty when it is none. */
	public Map getXenVMDetails(String moName) {
		List<Map> rows = query("SELECT v.*, smo.NAME AS HOSTNAME, smo.DISPLAYNAME AS HOSTDISPLAYNAME FROM XenEntityMOMap em JOIN ManagedObject mo ON mo.MOID = em.MOID JOIN XenVMProps v ON v.VMID = em.ENTITYID "//No I18N
				+ "LEFT JOIN XenEntityMOMap sem ON sem.ENTITYID = v.SERVERID AND sem.ENTITYTYPE = 'Server' LEFT JOIN ManagedObject smo ON smo.MOID = sem.MOID WHERE em.ENTITYTYPE = 'VM' AND mo.NAME = ?", moName);//No I18N
		return rows.isEmpty() ? new HashMap() : rows.get(0);
	}

	/** The VMs of a server (XenVMProps columns, upper case, with MONAME when discovered). */
	public List getVMListForServer(long serverId) {
		return query("SELECT v.*, mo.NAME AS MONAME FROM XenVMProps v LEFT JOIN XenEntityMOMap em ON em.ENTITYID = v.VMID AND em.ENTITYTYPE = 'VM' LEFT JOIN ManagedObject mo ON mo.MOID = em.MOID WHERE v.SERVERID = ? ORDER BY v.VMID", serverId);//No I18N
	}

	private List<Map> query(String sql, Object param) {
		List<Map> rows = new ArrayList<Map>();
		try (Connection conn = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = conn.prepareStatement(sql)) {
			ps.setObject(1, param);
			try (ResultSet rs = ps.executeQuery()) {
				ResultSetMetaData md = rs.getMetaData();
				while (rs.next()) {
					Map row = new HashMap();
					for (int i = 1; i <= md.getColumnCount(); i++) {
						row.put(md.getColumnLabel(i).toUpperCase(), rs.getObject(i));
					}
					rows.add(row);
				}
			}
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Xen inventory query failed for " + param, e);//No I18N
			throw new IllegalStateException("Xen inventory query failed for " + param, e);//No I18N
		}
		return rows;
	}
}
