package com.calvodex.opmanager.virtual.hyperv.util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import com.adventnet.db.api.RelationalAPI;
import com.zoho.framework.utils.crypto.CryptoUtil;

/**
 * Lookups over the stored Hyper-V inventory: HyperVEntityMOMap maps hosts and VMs (ENTITYID,
 * ENTITYTYPE Host or VM) to their managed objects; HyperVHostprops (HOSTID, UUID, ...) and
 * HyperVVMProps (VMID, HOSTID, UUID, ...) hold their properties. A host's WMI credential is the one
 * mapped to it in WMICredentialMap (MOID, CREDENTIALID), with WMICredentialDetails (CREDENTIALID,
 * DOMAINNAME, USERNAME, PASSWORD encrypted).
 */
public class HyperVUtil {
	private static final HyperVUtil INSTANCE = new HyperVUtil();
	private static final Logger LOGGER = Logger.getLogger("HyperV");//No I18N

	public static HyperVUtil getInstance() {
		return INSTANCE;
	}

	/** The host id of a Hyper-V host managed object, -1 when it is none. */
	public long getHyperVHostID(String moName) {
		List<Map> rows = query("SELECT em.ENTITYID FROM HyperVEntityMOMap em JOIN ManagedObject mo ON mo.MOID = em.MOID WHERE em.ENTITYTYPE = 'Host' AND mo.NAME = ?", moName);//No I18N
		return rows.isEmpty() ? -1L : ((Number) rows.get(0).get("ENTITYID")).longValue();
	}

	/** Properties of a host (HyperVHostprops columns, upper case), empty when it is none. */
	public Map getHyperVHostDetails(String moName) {
		List<Map> rows = query("SELECT h.*, mo.DISPLAYNAME FROM HyperVEntityMOMap em JOIN ManagedObject mo ON mo.MOID = em.MOID JOIN HyperVHostprops h ON h.HOSTID = em.ENTITYID WHERE em.ENTITYTYPE = 'Host' AND mo.NAME = ?", moName);//No I18N
		return rows.isEmpty() ? new HashMap() : rows.get(0);
	}

	/** Properties of a VM (HyperVVMProps columns, upper case) with HOSTNAME and HOSTDISPLAYNAME of its host, empty when it is none. */
	public Map getHyperVVMDetails(String moName) {
		List<Map> rows = query("SELECT v.*, hmo.NAME AS HOSTNAME, hmo.DISPLAYNAME AS HOSTDISPLAYNAME FROM HyperVEntityMOMap em JOIN ManagedObject mo ON mo.MOID = em.MOID JOIN HyperVVMProps v ON v.VMID = em.ENTITYID "//No I18N
				+ "LEFT JOIN HyperVEntityMOMap hem ON hem.ENTITYID = v.HOSTID AND hem.ENTITYTYPE = 'Host' LEFT JOIN ManagedObject hmo ON hmo.MOID = hem.MOID WHERE em.ENTITYTYPE = 'VM' AND mo.NAME = ?", moName);//No I18N
		return rows.isEmpty() ? new HashMap() : rows.get(0);
	}

	/** The VMs of a host (HyperVVMProps columns, upper case, with MONAME when discovered). */
	public List getHyperVVMListForHost(long hostId) {
		return query("SELECT v.*, mo.NAME AS MONAME FROM HyperVVMProps v LEFT JOIN HyperVEntityMOMap em ON em.ENTITYID = v.VMID AND em.ENTITYTYPE = 'VM' LEFT JOIN ManagedObject mo ON mo.MOID = em.MOID WHERE v.HOSTID = ? ORDER BY v.VMID", hostId);//No I18N
	}

	/** What a power task needs of a VM: hostmoname, ishostmanaged and vmUUID; empty when the VM or its host is unknown. */
	public Map<String, String> getVMDetails(String moName) {
		Map<String, String> details = new HashMap<String, String>();
		List<Map> rows = query("SELECT hmo.NAME, hmo.MANAGED, v.UUID FROM HyperVEntityMOMap em JOIN ManagedObject mo ON mo.MOID = em.MOID JOIN HyperVVMProps v ON v.VMID = em.ENTITYID "//No I18N
				+ "JOIN HyperVEntityMOMap hem ON hem.ENTITYID = v.HOSTID AND hem.ENTITYTYPE = 'Host' JOIN ManagedObject hmo ON hmo.MOID = hem.MOID WHERE em.ENTITYTYPE = 'VM' AND mo.NAME = ?", moName);//No I18N
		if (!rows.isEmpty()) {
			Map row = rows.get(0);
			details.put("hostmoname", String.valueOf(row.get("NAME")));
			details.put("ishostmanaged", String.valueOf(row.get("MANAGED")));
			details.put("vmUUID", String.valueOf(row.get("UUID")));
		}
		return details;
	}

	/** The WMI credential of a host (domainName, userName, password), null when none is mapped to it. */
	public Properties getAssociatedHyperVHostCredential(String hostMOName) {
		List<Map> rows = query("SELECT c.DOMAINNAME, c.USERNAME, c.PASSWORD FROM WMICredentialMap m JOIN ManagedObject mo ON mo.MOID = m.MOID JOIN WMICredentialDetails c ON c.CREDENTIALID = m.CREDENTIALID WHERE mo.NAME = ?", hostMOName);//No I18N
		if (rows.isEmpty()) {
			return null;
		}
		Map row = rows.get(0);
		Properties credential = new Properties();
		credential.setProperty("domainName", row.get("DOMAINNAME") == null ? "" : row.get("DOMAINNAME").toString());
		credential.setProperty("userName", String.valueOf(row.get("USERNAME")));
		try {
			credential.setProperty("password", CryptoUtil.decrypt(String.valueOf(row.get("PASSWORD")), 2));
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Cannot decrypt the WMI credential of " + hostMOName, e);//No I18N
			return null;
		}
		return credential;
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
			LOGGER.log(Level.WARNING, "Hyper-V inventory query failed for " + param, e);//No I18N
		}
		return rows;
	}
}
